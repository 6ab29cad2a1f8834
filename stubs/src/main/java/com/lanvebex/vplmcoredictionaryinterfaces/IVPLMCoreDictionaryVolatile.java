// Stand-in for the platform's dictionary volatile: a computed attribute of a class, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import matrix.db.Context;

public interface IVPLMCoreDictionaryVolatile extends IVPLMCoreDictionaryBaseObject {
    IVPLMCoreDictionaryBaseClass getBaseClass(Context ctx);

    String getTypeName(Context ctx);

    String getAccessor(Context ctx);

    String getAccessMode(Context ctx);
}
