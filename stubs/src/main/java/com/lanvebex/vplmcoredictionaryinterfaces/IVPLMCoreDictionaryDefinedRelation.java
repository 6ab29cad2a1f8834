// Stand-in for the platform's dictionary defined relation: a relation a type defines towards a target, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import matrix.db.Context;

public interface IVPLMCoreDictionaryDefinedRelation extends IVPLMCoreDictionaryRelation {
    /** The type that defines the relation. */
    IVPLMCoreDictionaryType getType(Context ctx);

    IVPLMCoreDictionaryBaseClass getTargetType(Context ctx);

    String getScope(Context ctx);

    String getSemantics(Context ctx);

    boolean isMultiValuated(Context ctx);
}
