// Stand-in for the platform's dictionary dimension: a magnitude and its units, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryDimension extends IVPLMCoreDictionaryBaseObject {
    List<IVPLMCoreDictionaryUnit> getUnits(Context ctx);

    IVPLMCoreDictionaryUnit getUnit(Context ctx, String name);

    IVPLMCoreDictionaryUnit getDefaultUnit(Context ctx);

    IVPLMCoreDictionaryUnit getMKSUnit(Context ctx);

    String getAliasOf(Context ctx);

    String getEpsilon(Context ctx);

    String getMKSFactors(Context ctx);
}
