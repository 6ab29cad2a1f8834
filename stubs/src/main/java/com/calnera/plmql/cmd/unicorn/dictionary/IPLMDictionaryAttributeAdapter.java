// Stand-in for the query engine's dictionary attribute adapter: a dictionary attribute of the dictionary stand-in.
package com.calnera.plmql.cmd.unicorn.dictionary;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import matrix.db.Context;

public class IPLMDictionaryAttributeAdapter {

    private final IVPLMCoreDictionaryAttribute _attribute;

    public IPLMDictionaryAttributeAdapter(IVPLMCoreDictionaryAttribute attribute) {
        _attribute = attribute;
    }

    public String getName(Context context) {
        return _attribute.getName(context);
    }
}
