package com.calnera.vplm.mqljgenerator;

import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;

/**
 * Subclasses describe relationship entities; the end index passed to getPointedVplmTypeMapping
 * selects one side of the relationship.
 */
abstract class MappingDiff_VPLM_ENTITY_REL extends MappingDiff_VPLM_ENTITY
{
	/**
	 * Starts null and is not set in this class.
	 */
	M1Relationship m1Relationship	= null;

	MappingDiff_VPLM_ENTITY_REL(MQLGenerator gen)
	{
		super(gen);
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_ENTITY_REL(this);
	}

	abstract Mapping_VPLM_ENTITY getPointedVplmTypeMapping(int ver, int end);
}
