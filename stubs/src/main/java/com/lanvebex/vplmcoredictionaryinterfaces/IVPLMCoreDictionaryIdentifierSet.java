// Stand-in for the platform's dictionary identifier set: the attributes that identify the objects of a type, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryIdentifierSet extends IVPLMCoreDictionaryBaseObject {
    List<IVPLMCoreDictionaryAttribute> getAttributes(Context ctx);

    List<IVPLMCoreDictionaryAttribute> getAttributes(Context ctx, boolean inherited);

    /** The names of the identifying attributes. */
    default List<String> getAttributesNames(Context ctx) {
        List<String> names = new java.util.ArrayList<>();
        for (IVPLMCoreDictionaryAttribute attribute : getAttributes(ctx)) {
            names.add(attribute.getName(ctx));
        }
        return names;
    }
}
