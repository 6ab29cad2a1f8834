// Stand-in for the platform's semantic path element: the object one step of a semantic relation points to.
package com.calnera.vplm.SemanticRelation;

import com.calnera.plmql.cmd.PLMID;

public class ENOVPathElement {

    private final PLMID _object;

    public ENOVPathElement(PLMID object) {
        _object = object;
    }

    public PLMID object() {
        return _object;
    }
}
