package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;

import matrix.db.Context;

/**
 * Marks the attribute-to-type migration case before generation and detaches the old mapping so it
 * is not processed as a removal.
 */
class MappingDiffVisitor_MigrationDetection extends MappingDiffVisitor {
	static final Context NCTX = null;
	static final int OLD = 0;
	static final int NEW = 1;

	final protected MQLGenerator gen;

	MappingDiffVisitor_MigrationDetection( MQLGenerator gen )
	{
		this.gen = gen;
	}

	@Override
	void visit_MappingDiff_VPLM_SIMPLE( MappingDiff_VPLM_SIMPLE diff )
	{
		if( diff.getState() == MappingDiff.State.UPDATED )
		{
			Mapping_VPLM_SIMPLE oldMapping = diff.getMapping(OLD);
			IVPLMCoreDictionaryAttribute oldSimple = diff.getVplmSimple(OLD);
			IVPLMCoreDictionaryAttribute newSimple = diff.getVplmSimple(NEW);

			// Changing from a non-multivalued attribute mapping to a multivalued type mapping
			if( diff.getMapping(OLD).getPattern(NCTX) == 6 && diff.getMapping(NEW).getPattern(NCTX) == 5
					&& newSimple.isMultiValuated( NCTX ) )
			{
				diff.multivalMigration = true;
			}

			// The flag may already be set elsewhere, so it is tested on its own and not only after
			// the detection above.
			if( diff.multivalMigration )
			{
				Mapping_VPLM_ENTITY oldEntity = (Mapping_VPLM_ENTITY) oldMapping.getParent( NCTX );

				oldEntity.removeAttributeMapping( NCTX, oldSimple, true );	// Remove the old non-multivalued attribute mapping when creating a new multivalued type mapping using a migration
				diff.hideMapping(OLD);		// Old null-mapping becomes a zombi : warn the framework
			}
		}
	}

}
