// Stand-in for the platform's dictionary unique key: a unique key over the attributes of a type or extension, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryUK extends IVPLMCoreDictionaryBaseObject {
    IVPLMCoreDictionaryType getType(Context ctx);

    IVPLMCoreDictionaryExtensionType getExtension(Context ctx);

    List<IVPLMCoreDictionaryAttribute> getAttributes(Context ctx);

    boolean includesComposer(Context ctx);
}
