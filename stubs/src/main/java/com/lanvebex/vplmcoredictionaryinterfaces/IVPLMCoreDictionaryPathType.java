// Stand-in for the platform's dictionary path type: a path type, global or owned by a class, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryPathType extends IVPLMCoreDictionaryBaseClass {
    IVPLMCoreDictionaryBaseClass getOwner(Context ctx);

    List<IVPLMCoreDictionaryBaseClass> getFromType(Context ctx, boolean inherited);

    List<IVPLMCoreDictionaryBaseClass> getToType(Context ctx, boolean inherited);

    List<IVPLMCoreDictionaryBaseClass> getFromRelation(Context ctx, boolean inherited);

    List<IVPLMCoreDictionaryBaseClass> getToRelation(Context ctx, boolean inherited);

    boolean isFromTypeAll(Context ctx, boolean inherited);

    boolean isToTypeAll(Context ctx, boolean inherited);

    boolean isFromRelationAll(Context ctx, boolean inherited);

    boolean isToRelationAll(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality getFromCardinality(Context ctx, boolean inherited);

    String getOrientation(Context ctx);

    String getProtection(Context ctx);

    String getSemantics(Context ctx);

    String getSynchroSensitivity(Context ctx);

    IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypePropagate getAdaptativeToMinor(Context ctx);

    IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypePropagate getRerouteOnEffectivityChange(Context ctx);
}
