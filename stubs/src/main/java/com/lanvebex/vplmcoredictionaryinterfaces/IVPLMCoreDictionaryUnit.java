// Stand-in for the platform's dictionary unit: a unit of a dimension, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import matrix.db.Context;

public interface IVPLMCoreDictionaryUnit extends IVPLMCoreDictionaryBaseObject {
    String getLabel(Context ctx);

    String getMultiplier(Context ctx);

    String getOffset(Context ctx);
}
