/*
 * Holds one relation-class mapping per environment (index 0 and 1, from the constructor's first
 * and second arguments) and answers questions about it for the generator. The owned-object
 * accessors expose the relation's M1 native relationship, its VPLM relation class and the
 * m1Relationship field, and accept hands the object to a visitor. The remaining helpers read one
 * end of the VPLM relation class, chosen by entitySide, and translate its scope, flags,
 * cardinality, actions and propagation settings into M1 values, with null standing for an
 * undefined setting.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.calnera.vplm.m1mapping.IMappingHoldingM1RelationshipType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONCLASS;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_RELATIONCLASS
    extends MappingDiff_VPLM_ENTITY
{
    /**
     * Indexed by envId. getScopeMapping, hasAllTypeFlag and hasAllRelFlag accept a null slot and
     * return an empty list or false, while the other accessors dereference the slot and so need it
     * non-null.
     */
    private final Mapping_VPLM_RELATIONCLASS[] map = new Mapping_VPLM_RELATIONCLASS[2];

    /**
     * Not assigned in this class; getM1Relationship, getM1Entity and getOwnedM1AdminObjects all
     * return its current value, null until something sets it.
     */
    M1Relationship m1Relationship;

    MappingDiff_VPLM_RELATIONCLASS(MQLGenerator gen,
                                   Mapping_VPLM_RELATIONCLASS first,
                                   Mapping_VPLM_RELATIONCLASS second)
    {
        super(gen);
        map[0] = first;
        map[1] = second;
    }

    M1Relationship getM1Relationship() { return m1Relationship; }

    @Override
    void accept(MappingDiffVisitor visitor) {
        visitor.visit_MappingDiff_VPLM_RELATIONCLASS(this);
    }

    @Override
    Mapping getMapping(int envId) { return map[envId]; }

    @Override
    ErrorObject<?>[] getOwnedM1NativeObjects(int envId) {
        // Casts the mapping to IMappingHoldingM1RelationshipType to reach its M1 relationship,
        // returned as a single-element array.
        return new ErrorObject<?>[] { ((IMappingHoldingM1RelationshipType)getMapping(envId)).getM1Relationship(NCTX) };
    }

    @Override
    IVPLMCoreDictionaryBaseObject getOwnedVplmObject(int envId) {
        return map[envId].getVplmRelationClass(NCTX);
    }

    @Override
    M1AdminObject[] getOwnedM1AdminObjects() {
        return new M1AdminObject[] { m1Relationship };
    }

    @Override
    M1Relationship getM1Entity() { return m1Relationship; }

    @Override
    protected M1Id processHierarchy_getM1HierarchicalEntityId(Mapping mapping) {
        // Takes the M1 relationship from the mapping passed in, not from map, and resolves its
        // M1Id through the generator.
        return gen.getM1Id(
            ((IMappingHoldingM1RelationshipType)mapping).getM1Relationship(NCTX) );
    }

    // entitySide == 2 selects the "from" end, any other value the "to" end
    List<Mapping_VPLM_ENTITY> getScopeMapping(final int envId, final int entitySide) {
        // Collects, for the chosen end, the allowed entity types followed by the allowed relation
        // types, then looks up each one's entity mapping in that environment's MappingManager; a
        // null slot yields an empty list.
        List<Mapping_VPLM_ENTITY> entityMapping = new ArrayList<> ();
        if(null != map[envId]) {
            IVPLMCoreDictionaryRelationType type = map[envId].getVplmRelationClass(NCTX);
            MappingManager mapping_db = gen.env[envId].mappingManager;

            List<IVPLMCoreDictionaryBaseClass> classes = new ArrayList<IVPLMCoreDictionaryBaseClass>();
            try {
                classes.addAll(entitySide == 2 ? type.getFromType(NCTX, false) : type.getToType(NCTX, false));
                classes.addAll(entitySide == 2 ? type.getFromRelation(NCTX, false) : type.getToRelation(NCTX, false));
            }
            catch(Exception e) {
                // Any failure while reading the dictionary is rethrown wrapped in
                // MQLGeneratorException, so callers see one exception type.
                throw new MQLGeneratorException(e);
            }

            for(IVPLMCoreDictionaryBaseClass vplmClass : classes) {
                Mapping_VPLM_ENTITY mapping = (Mapping_VPLM_ENTITY)mapping_db.getEntityMapping(NCTX, vplmClass);
                // A class without an entity mapping aborts the whole lookup instead of being
                // skipped, and the message names the class kind and its dictionary name.
                if(null != mapping)
                    entityMapping.add(mapping);
                else
                    throw new MQLGeneratorException(this + " : cannot retrieve mapping of " +
                        vplmClass.getClass().getSimpleName() + " \"" + vplmClass.getName(NCTX) + "\"");
            }
        }
        return entityMapping;
    }

    M1RelationshipEnd.Cardinality getCardinality(final int envId, final int entitySide) {
        // map[envId] must be non-null here, as in the other end-property getters below.
        IVPLMCoreDictionaryRelationType type = map[envId].getVplmRelationClass(NCTX);
        M1RelationshipEnd.Cardinality rc = null;
        // ONE and MANY map across directly; any other cardinality value yields null.
        switch(entitySide==2 ? type.getFromCardinality(NCTX, false) : type.getToCardinality(NCTX, false) ) {
            case ONE:        rc = M1RelationshipEnd.Cardinality.ONE; break;
            case MANY:       rc = M1RelationshipEnd.Cardinality.MANY; break;
            default:         rc = null; break;
        }
        return rc;
    }

    boolean hasAllTypeFlag(final int envId, final int entitySide) {
        if(null != map[envId]) {
            IVPLMCoreDictionaryRelationType type = map[envId].getVplmRelationClass(NCTX);
            // True only when a mapping exists and the chosen end is flagged as accepting all
            // types; a missing mapping gives false.
            return entitySide == 2 ? type.isFromTypeAll(NCTX, false) : type.isToTypeAll(NCTX, false);
        }
        return false;
    }

    boolean hasAllRelFlag(final int envId, final int entitySide) {
        if(null != map[envId]) {
            IVPLMCoreDictionaryRelationType type = map[envId].getVplmRelationClass(NCTX);
            return entitySide == 2 ? type.isFromRelationAll(NCTX, false) : type.isToRelationAll(NCTX, false);
        }
        return false;
    }

    boolean isCompositional(final int envId) {
        return map[envId].getVplmRelationClass(NCTX).isCompositional(NCTX, false);
    }

    M1RelationshipEnd.Action getRevisionAction(final int envId, final int entitySide) {
        IVPLMCoreDictionaryRelationType type = map[envId].getVplmRelationClass(NCTX);
        M1RelationshipEnd.Action rc = null;
        // With no default branch, UNDEFINED and any constant not listed leave rc null.
        switch(entitySide==2 ? type.getFromRevisionAction(NCTX, false) : type.getToRevisionAction(NCTX, false) ) {
            case NONE:        rc = M1RelationshipEnd.Action.NONE; break;
            case FLOAT:       rc = M1RelationshipEnd.Action.FLOAT; break;
            case REPLICATE:   rc = M1RelationshipEnd.Action.REPLICATE; break;
            case UNDEFINED:   rc = null; break;
        }
        return rc;
    }

    M1RelationshipEnd.Action getCloneAction(final int envId, final int entitySide) {
        IVPLMCoreDictionaryRelationType type = map[envId].getVplmRelationClass(NCTX);
        M1RelationshipEnd.Action rc = null;
        // Same translation as getRevisionAction, applied to the clone action of the chosen end.
        switch(entitySide==2 ? type.getFromCloneAction(NCTX, false) : type.getToCloneAction(NCTX, false) ) {
            case NONE:        rc = M1RelationshipEnd.Action.NONE; break;
            case FLOAT:       rc = M1RelationshipEnd.Action.FLOAT; break;
            case REPLICATE:   rc = M1RelationshipEnd.Action.REPLICATE; break;
            case UNDEFINED:   rc = null; break;
        }
        return rc;
    }

    Boolean getPropagateModify(final int envId, final int entitySide) {
        IVPLMCoreDictionaryRelationType type = map[envId].getVplmRelationClass(NCTX);
        Boolean rc = null;
        // Produces a three-state result: NO gives FALSE, YES gives TRUE, UNDEFINED and any
        // unlisted value give null, so callers must handle null.
        switch(entitySide==2 ? type.getFromPropagateModify(NCTX, false) : type.getToPropagateModify(NCTX, false) ) {
            case NO:         rc = Boolean.FALSE; break;
            case YES:        rc = Boolean.TRUE; break;
            case UNDEFINED:  rc = null; break;
        }
        return rc;
    }

    Boolean getPropagateConnection(final int envId, final int entitySide) {
        IVPLMCoreDictionaryRelationType type = map[envId].getVplmRelationClass(NCTX);
        Boolean rc = null;
        // Same three-state translation as getPropagateModify, for the propagate-connection setting
        // of the chosen end.
        switch(entitySide==2 ? type.getFromPropagateConnection(NCTX, false) : type.getToPropagateConnection(NCTX, false) ) {
            case NO:         rc = Boolean.FALSE; break;
            case YES:        rc = Boolean.TRUE; break;
            case UNDEFINED:  rc = null; break;
        }
        return rc;
    }
}
