// Stand-in for the platform's dictionary relation type: a relation class between types, read by the metadata dictionary stand-in.
package com.lanvebex.vplmcoredictionaryinterfaces;

import java.util.List;
import matrix.db.Context;

public interface IVPLMCoreDictionaryRelationType extends IVPLMCoreDictionaryBaseClass {
    enum IVPLMCoreDictionaryRelationTypeCardinality { ONE, MANY, UNDEFINED }

    enum IVPLMCoreDictionaryRelationTypeRevisionAction { NONE, FLOAT, REPLICATE, UNDEFINED }

    enum IVPLMCoreDictionaryRelationTypePropagate { YES, NO, UNDEFINED }

    IVPLMCoreDictionaryRelationType getSuperType(Context ctx);

    List<IVPLMCoreDictionaryBaseClass> getFromType(Context ctx, boolean inherited);

    List<IVPLMCoreDictionaryBaseClass> getToType(Context ctx, boolean inherited);

    List<IVPLMCoreDictionaryBaseClass> getFromRelation(Context ctx, boolean inherited);

    List<IVPLMCoreDictionaryBaseClass> getToRelation(Context ctx, boolean inherited);

    boolean isFromTypeAll(Context ctx, boolean inherited);

    boolean isToTypeAll(Context ctx, boolean inherited);

    boolean isFromRelationAll(Context ctx, boolean inherited);

    boolean isToRelationAll(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypeCardinality getFromCardinality(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypeCardinality getToCardinality(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypeRevisionAction getFromRevisionAction(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypeRevisionAction getToRevisionAction(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypeRevisionAction getFromCloneAction(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypeRevisionAction getToCloneAction(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypePropagate getFromPropagateModify(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypePropagate getToPropagateModify(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypePropagate getFromPropagateConnection(Context ctx, boolean inherited);

    IVPLMCoreDictionaryRelationTypePropagate getToPropagateConnection(Context ctx, boolean inherited);

    boolean isCompositional(Context ctx, boolean inherited);

    String getPublicResourceURI(Context ctx);
}
