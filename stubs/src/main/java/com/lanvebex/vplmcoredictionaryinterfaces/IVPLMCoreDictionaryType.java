// Stand-in for the platform's dictionary type: a type of a modeler, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryType extends IVPLMCoreDictionaryBaseClass {
    IVPLMCoreDictionaryType getSuperType(Context ctx);

    IVPLMCoreDictionaryAttribute getContextKeyAttribute(Context ctx);

    IVPLMCoreDictionaryType getOwnedByType(Context ctx);

    List<IVPLMCoreDictionaryRelation> getRelations(Context ctx, boolean inherited);

    boolean isAggregated(Context ctx, boolean inherited);

    boolean isMayBeAggregated(Context ctx, boolean inherited);

    String getPublicResourceURI(Context ctx);
}
