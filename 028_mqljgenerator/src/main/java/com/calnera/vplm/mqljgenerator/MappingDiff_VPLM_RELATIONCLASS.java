/*
 * Describes, for one VPLM relation class, how its definition compares between two mapping slots,
 * and turns each end's settings into the generator's own terms. Each query takes a slot index and
 * a side: side 2 reads the from end, and any other value reads the to end. getScopeMapping
 * resolves allowed end types and relations into entity mappings through that slot's mapping
 * manager. The cardinality, action and propagation readers convert dictionary enums, returning
 * null where the dictionary value is undefined. accept dispatches the object to its visitor
 * method.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypePropagate;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeRevisionAction;
import com.calnera.vplm.m1mapping.IMappingHoldingM1RelationshipType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONCLASS;
import com.calnera.vplm.mqljgenerator.M1RelationshipEnd.Action;
import com.calnera.vplm.mqljgenerator.M1RelationshipEnd.Cardinality;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_RELATIONCLASS extends MappingDiff_VPLM_ENTITY {
	/**
	 * Slot _idx pairs with gen.env[_idx] in getScopeMapping. A slot may be null: getScopeMapping,
	 * hasAllTypeFlag and hasAllRelFlag check for this, while the other readers dereference the
	 * slot directly.
	 */
	private final Mapping_VPLM_RELATIONCLASS[] map = new Mapping_VPLM_RELATIONCLASS[2];

	MappingDiff_VPLM_RELATIONCLASS(MQLGenerator _gen, Mapping_VPLM_RELATIONCLASS _map0, Mapping_VPLM_RELATIONCLASS _map1) {
		super(_gen);
		map[0] = _map0;
		map[1] = _map1;
	}

	/**
	 * Never assigned in this class; getM1Relationship, getM1Entity and getOwnedM1AdminObjects
	 * return it as is, so they give null (or an array holding null) until it is set.
	 */
	M1Relationship m1Relationship;

	M1Relationship getM1Relationship() {
		return this.m1Relationship;
	}

	@Override
	void accept(MappingDiffVisitor _v) {
		_v.visit_MappingDiff_VPLM_RELATIONCLASS(this);
	}

	@Override
	Mapping getMapping(int _idx) {
		return map[_idx];
		
	}

	@Override
	ErrorObject<?>[] getOwnedM1NativeObjects(int _idx) {
		// The cast requires the slot's mapping to implement IMappingHoldingM1RelationshipType; the
		// result is a one-element array holding its M1 relationship.
		return new ErrorObject<?>[] {((IMappingHoldingM1RelationshipType)getMapping(_idx)).getM1Relationship(NCTX)};
	}

	@Override
	IVPLMCoreDictionaryBaseObject getOwnedVplmObject(int _idx) {
		return map[_idx].getVplmRelationClass(NCTX);
	}

	@Override
	M1AdminObject[] getOwnedM1AdminObjects() {
		return new M1AdminObject[] {this.m1Relationship};
	}

	@Override
	M1Relationship getM1Entity() {
		return this.m1Relationship;
	}

	@Override
	protected M1Id processHierarchy_getM1HierarchicalEntityId(Mapping _map) {
		return gen.getM1Id(((IMappingHoldingM1RelationshipType)_map).getM1Relationship(NCTX));
	}

	/**
	 * Builds the list from the end's allowed types first, then its allowed relations, keeping that
	 * order. A null slot gives an empty list rather than an error.
	 */
	List<Mapping_VPLM_ENTITY> getScopeMapping(int _idx, int _side) {
		final List<Mapping_VPLM_ENTITY> tanns = new ArrayList<>();
		if(map[_idx] != null) {
			IVPLMCoreDictionaryRelationType vplmRelationType = map[_idx].getVplmRelationClass(NCTX);
			MappingManager mm = gen.env[_idx].mappingManager;
			final List<IVPLMCoreDictionaryBaseClass> baseTypes = new ArrayList<>();
			try {
				// Any dictionary exception from these four lookups is rethrown wrapped in
				// MQLGeneratorException, so callers see one exception type.
				baseTypes.addAll(_side==2 ?vplmRelationType.getFromType(NCTX,false):vplmRelationType.getToType(NCTX,false));
				baseTypes.addAll(_side==2?vplmRelationType.getFromRelation(NCTX,false):vplmRelationType.getToRelation(NCTX,false));
			} catch (Exception e) {
				throw new MQLGeneratorException(e);
			}
			for(final IVPLMCoreDictionaryBaseClass baseType:baseTypes) {
				// This local map shadows the field; each base class must have an entity mapping in
				// the same slot's manager, otherwise the whole lookup fails with a message naming
				// the class kind and name.
				final Mapping_VPLM_ENTITY map = (Mapping_VPLM_ENTITY)mm.getEntityMapping(NCTX, baseType);
				if(map != null) {
					tanns.add(map);
				}else {
					throw new MQLGeneratorException(this + " : cannot retrieve mapping of " + baseType.getClass().getSimpleName() + " \"" + baseType.getName(NCTX) + "\"");
				}
			}
		}
		return tanns;
	}
	
	Cardinality getCardinality(int _idx, int _side) {
		IVPLMCoreDictionaryRelationType vplmRelationType = map[_idx].getVplmRelationClass(NCTX);
		IVPLMCoreDictionaryRelationTypeCardinality vplmCardinality = _side==2 ? vplmRelationType.getFromCardinality(NCTX,false) : vplmRelationType.getToCardinality(NCTX,false);
		// Only ONE and MANY are translated; any other dictionary cardinality yields null instead
		// of an exception.
		switch(vplmCardinality) {
		case ONE : return Cardinality.ONE;
		case MANY : return Cardinality.MANY;
		default : return null;
		}
	}
	
	/**
	 * Returns false for an empty slot, so a missing mapping reads the same as an unset flag.
	 */
	boolean hasAllTypeFlag(int _idx, int _side) {
		if(map[_idx] != null) {
			IVPLMCoreDictionaryRelationType vplmRelation = map[_idx].getVplmRelationClass(NCTX);
			return _side==2?vplmRelation.isFromTypeAll(NCTX,false):vplmRelation.isToTypeAll(NCTX,false);
		}
		return false;
	}
	
	/**
	 * Same slot and side rules as hasAllTypeFlag, reading the relation-scope flag instead of the
	 * type-scope flag.
	 */
	boolean hasAllRelFlag(int _idx, int _side) {
		if(map[_idx] != null) {
			IVPLMCoreDictionaryRelationType vplmRelation = map[_idx].getVplmRelationClass(NCTX);
			return _side==2 ? vplmRelation.isFromRelationAll(NCTX,false):vplmRelation.isToRelationAll(NCTX,false);
		}
		return false;
	}

	boolean isCompositional(int _idx) {
		return map[_idx].getVplmRelationClass(NCTX).isCompositional(NCTX,false);
	}
	
	Action getRevisionAction(int _idx, int _side) {
		IVPLMCoreDictionaryRelationType vplmRelation = map[_idx].getVplmRelationClass(NCTX);
		IVPLMCoreDictionaryRelationTypeRevisionAction vplmAction = _side==2?vplmRelation.getFromRevisionAction(NCTX,false):vplmRelation.getToRevisionAction(NCTX,false);
		// UNDEFINED becomes null so callers can tell an unset action from an explicit NONE; any
		// value beyond the four listed throws.
		switch(vplmAction) {
		case NONE: return Action.NONE;
		case FLOAT : return Action.FLOAT;
		case REPLICATE:return Action.REPLICATE;
		case UNDEFINED:return null;
		default: throw new MQLGeneratorException("Unexpected Action \"" + vplmAction + "\"");
		}
	}
	
	Action getCloneAction(int _idx, int _side) {
		IVPLMCoreDictionaryRelationType vplmRelation = map[_idx].getVplmRelationClass(NCTX);
		// The clone action shares the revision-action enum type, so the translation matches
		// getRevisionAction case for case.
		IVPLMCoreDictionaryRelationTypeRevisionAction vplmAction = _side==2?vplmRelation.getFromCloneAction(NCTX,false):vplmRelation.getToCloneAction(NCTX,false);
		switch(vplmAction) {
		case NONE: return Action.NONE;
		case FLOAT : return Action.FLOAT;
		case REPLICATE:return Action.REPLICATE;
		case UNDEFINED:return null;
		default: throw new MQLGeneratorException("Unexpected Action \"" + vplmAction + "\"");
		}
	}

	Boolean getPropagateModify(int _idx, int _side) {
		IVPLMCoreDictionaryRelationType vplmRelation = map[_idx].getVplmRelationClass(NCTX);
		IVPLMCoreDictionaryRelationTypePropagate propagate = _side==2?vplmRelation.getFromPropagateModify(NCTX,false):vplmRelation.getToPropagateModify(NCTX,false);
		// Three-valued result: NO gives FALSE, YES gives TRUE, UNDEFINED gives null, and anything
		// else throws.
		switch(propagate) {
		case NO: return Boolean.FALSE;
		case YES : return Boolean.TRUE;
		case UNDEFINED:return null;
		default: throw new MQLGeneratorException("Unexpected PropagateModify \"" + propagate + "\"");
		}
	}
	
	Boolean getPropagateConnection(int _idx, int _side) {
		IVPLMCoreDictionaryRelationType vplmRelation = map[_idx].getVplmRelationClass(NCTX);
		IVPLMCoreDictionaryRelationTypePropagate propagate = _side==2?vplmRelation.getFromPropagateConnection(NCTX,false):vplmRelation.getToPropagateConnection(NCTX,false);
		// Same three-valued translation as getPropagateModify, applied to the
		// connection-propagation setting of the chosen end.
		switch(propagate) {
		case NO: return Boolean.FALSE;
		case YES : return Boolean.TRUE;
		case UNDEFINED:return null;
		default: throw new MQLGeneratorException("Unexpected PropagateConnection \"" + propagate + "\"");
		}
	}

}
