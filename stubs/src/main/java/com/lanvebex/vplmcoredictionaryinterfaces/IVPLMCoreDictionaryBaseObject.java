// Stand-in for the platform's dictionary object: a named object of a modeler, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryBaseObject {
    String getName(Context ctx);

    String getUuid(Context ctx);

    IVPLMCoreDictionaryModeler getModeler(Context ctx);

    String getPropertyValue(Context ctx, String name);

    List<String> getPropertiesNames(Context ctx);
}
