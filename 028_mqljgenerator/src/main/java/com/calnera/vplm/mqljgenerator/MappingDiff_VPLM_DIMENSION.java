/*
 * Pairs the old (0) and new (1) mapping of a dictionary dimension and exposes, per side, its
 * native dimension object and its dictionary dimension, with visitors reaching it through accept.
 * Both accessors dereference the mapping, so they need a side whose mapping is present.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.calnera.vplm.m1mapping.Mapping_VPLM_DIMENSION;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_DIMENSION extends MappingDiff
{
	private final Mapping_VPLM_DIMENSION[] map = new Mapping_VPLM_DIMENSION[2];
	/**
	 * Null from construction; getOwnedM1AdminObjects returns a one-element array holding its
	 * current value.
	 */
	M1Dimension			m1Dimension;
	MappingDiff_VPLM_DIMENSION(MQLGenerator gen, Mapping_VPLM_DIMENSION mappingOld, Mapping_VPLM_DIMENSION mappingNew)
	{
		super(gen);
		map[0] = mappingOld;
		map[1] = mappingNew;
		m1Dimension = null;
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_DIMENSION(this);
	}

	@Override
	Mapping_VPLM_DIMENSION getMapping(int ver)
	{
		return map[ver];
	}

	@Override
	ErrorObject[] getOwnedM1NativeObjects(int ver)
	{
		return new ErrorObject[] { map[ver].getM1Dimension(NCTX) };
	}

	@Override
	IVPLMCoreDictionaryDimension getOwnedVplmObject(int ver)
	{
		return map[ver].getVplmDimension(NCTX);
	}

	@Override
	M1AdminObject[] getOwnedM1AdminObjects()
	{
		return new M1AdminObject[] { m1Dimension };
	}
}
