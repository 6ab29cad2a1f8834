// Stand-in for the platform's expand services: type kinds answered from the dictionary stand-in.
package com.calnera.vplm.ENOVPLMModel;

import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDicoServices;

import matrix.db.Context;

public class ENOVDrivenExpandServices {

    public static boolean IsAKindOf(Context context, String kind, String type) {
        return IPLMDicoServices.isAKindOf(context, type, kind);
    }
}
