// Stand-in for the query engine's dictionary entity adapter: a dictionary type or relation type, read from the dictionary stand-in.
package com.calnera.plmql.cmd.unicorn.dictionary;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;

import matrix.db.Context;

public class IPLMDictionaryEntityAdapter {

    private final IVPLMCoreDictionaryBaseClass _class;

    IPLMDictionaryEntityAdapter(IVPLMCoreDictionaryBaseClass dictionaryClass) {
        _class = dictionaryClass;
    }

    public String getName(Context context) {
        return _class.getName(context);
    }

    /** The class's attribute of that name (inherited ones too), else null. */
    public IPLMDictionaryAttributeAdapter getAttribute(Context context, String name) {
        for (IVPLMCoreDictionaryAttribute attribute : _class.getAttributes(context, true))
            if (attribute.getName(context).equals(name))
                return new IPLMDictionaryAttributeAdapter(attribute);
        return null;
    }

    /** Reroutable by the command unless the class's property "NotReroutableBy" names it. */
    public boolean isReroutable(Context context, String command) {
        String refused = _class.getPropertyValue(context, "NotReroutableBy");
        return refused == null || !java.util.Arrays.asList(refused.split("[ ,;]")).contains(command);
    }
}
