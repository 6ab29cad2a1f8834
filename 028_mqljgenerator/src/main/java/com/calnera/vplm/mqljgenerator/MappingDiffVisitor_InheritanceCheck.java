/*
 * Rejects super-type changes that the generator cannot apply. It runs for every diff whose visit
 * forwards to the entity visit, including classes, extensions, path types and the relationship
 * kinds, and only when the M1 entity's command is MODIFY. A change is accepted when either
 * super-type is missing or both have the same UUID. Otherwise the new super-type must inherit from
 * the nearest old ancestor that still exists in the new dictionary.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;

import matrix.db.Context;

class MappingDiffVisitor_InheritanceCheck extends MappingDiffVisitor {
	static final Context NCTX = null;
	static final int OLD = 0;
	static final int NEW = 1; 
        
	private final MQLGenerator gen;
	
	MappingDiffVisitor_InheritanceCheck(MQLGenerator gen) {
    	this.gen = gen;
    }
	
	@Override
	void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY mdVplmEntity) {
		M1HierarchicalEntity entity = mdVplmEntity.getM1Entity();
	    if (M1Object.Command.MODIFY == entity.getCommand()) {
		    IVPLMCoreDictionaryBaseClass oldSuperType = mdVplmEntity.getSuperType(OLD);
		    IVPLMCoreDictionaryBaseClass newSuperType = mdVplmEntity.getSuperType(NEW);
		    // The flag starts true, so a null super-type on either side, or an unchanged UUID,
		    // passes the check.
		    boolean supportedInheritanceModification = true;
		    // A modification of inheritance is supported if:
	    	// *	old and new super-type are not null
	    	// * 	AND old and new super-type are not the same
	    	// * 	AND they share the same common new super-type
	    	if ((oldSuperType != null) && (newSuperType != null)
	    			&& ! oldSuperType.getUuid(NCTX).equals(newSuperType.getUuid(NCTX))) {
	    		IVPLMCoreDictionaryBaseClass commonNewSuperType = null;
	    		IVPLMCoreDictionaryBaseClass commonOldSuperType = oldSuperType;
	    		// Walks up the old super-type chain until it finds an ancestor whose UUID exists
	    		// in the new dictionary. For example, if old super B extends A, and B is absent
	    		// from the new dictionary while A is present, the common type becomes A in the new
	    		// dictionary.
	    		while ((commonOldSuperType != null) && (null == (commonNewSuperType = gen.env[NEW].dictionary.getBaseClassByUuid(NCTX, commonOldSuperType.getUuid(NCTX)))))
	    			commonOldSuperType = commonOldSuperType.getSuperType(NCTX);
	    		// When no ancestor of the old super-type survives into the new dictionary, the
	    		// change cannot be checked and is refused.
	    		if ((commonOldSuperType == null) || (commonNewSuperType == null))
	    			supportedInheritanceModification = false;
	    		else {
	    			// The new super-type must be the common type or inherit from it. In the
	    			// example, a new super-type that is not a kind of A is rejected.
	    			if (! newSuperType.isKindOf(NCTX, commonNewSuperType))
	    				supportedInheritanceModification = false;
	    		}
	    	}
		    if (! supportedInheritanceModification)
		    	throw new MQLGeneratorException(mdVplmEntity + " : super-type modification not supported");
	    }
	}
}
