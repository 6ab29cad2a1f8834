// Stand-in for the query engine's policy condition: a type and attribute values to choose a policy for.
package com.calnera.plmql.cmd.save;

import java.util.Map;

import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDictionaryEntityAdapter;
import com.lanvebex.vplmsecurity.PLMSecurityToken;

import matrix.db.Context;

public class SimpleConditionObject {

    private final IPLMDictionaryEntityAdapter _type;
    private final Map _attributes;

    public SimpleConditionObject(Context context, PLMSecurityToken token, IPLMDictionaryEntityAdapter type, Map attributes) {
        _type = type;
        _attributes = attributes;
    }

    public String getTypeName(Context context) {
        return _type == null ? null : _type.getName(context);
    }

    /** The names of the attributes given that the type does not have, one a line. */
    public StringBuffer checkAttributes(Context context) {
        StringBuffer check = new StringBuffer();
        if (_type != null && _attributes != null)
            for (Object name : _attributes.keySet())
                if (_type.getAttribute(context, String.valueOf(name)) == null)
                    check.append(name).append('\n');
        return check;
    }
}
