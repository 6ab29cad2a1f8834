/*
 * Holds the old and new mappings of an external class but owns nothing: it reports no native
 * objects, no admin objects and no dictionary object, and its processing step does nothing. Its
 * attribute, volatile and hierarchy queries all throw MQLGeneratorException, so callers must keep
 * external classes away from them.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS_EXTERNAL;

import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_CLASS_EXTERNAL extends MappingDiff_VPLM_ENTITY
{
	/**
	 * Index 0 is the old mapping and 1 the new; getMapping is the only accessor that reads them.
	 */
	private final Mapping_VPLM_CLASS_EXTERNAL[] map = new Mapping_VPLM_CLASS_EXTERNAL[2];

	MappingDiff_VPLM_CLASS_EXTERNAL(MQLGenerator gen, Mapping_VPLM_CLASS_EXTERNAL mappingOld, Mapping_VPLM_CLASS_EXTERNAL mappingNew)
	{
		super(gen);
		map[0] = mappingOld;
		map[1] = mappingNew;
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_CLASS_EXTERNAL(this);
	}

	void process()
	{
		// intentionally does nothing
		return;
	}

	@Override
	ErrorObject[] getOwnedM1NativeObjects(int ver)
	{
		return new ErrorObject[0];
	}

	/**
	 * Null on both sides. The base-class defaults that cast this object are overridden below to
	 * throw instead.
	 */
	@Override
	IVPLMCoreDictionaryBaseObject getOwnedVplmObject(int ver)
	{
		return null;
	}

	@Override
	M1AdminObject[] getOwnedM1AdminObjects()
	{
		return new M1AdminObject[0];
	}

	@Override
	Mapping_VPLM_CLASS_EXTERNAL getMapping(int ver)
	{
		return map[ver];
	}

	/**
	 * Throws on any call. As a result, the inherited getM1Attributes and
	 * hasSuperTypeAnotherMappingPattern also throw for a side whose mapping is non-null.
	 */
	@Override
	protected List<IVPLMCoreDictionaryAttribute> getAttributes(int ver)
	{
		throw new MQLGeneratorException("method not implemented");
	}

	@Override
	protected List<IVPLMCoreDictionaryVolatile> getVolatiles(int ver)
	{
		throw new MQLGeneratorException("method not implemented");
	}

	@Override
	M1HierarchicalEntity getM1Entity()
	{
		throw new MQLGeneratorException("method not implemented");
	}

	@Override
	IVPLMCoreDictionaryBaseObject processHierarchy_getSuperType(int ver)
	{
		throw new MQLGeneratorException("method not implemented");
	}

	@Override
	protected boolean processHierarchy_isAbstract(int ver)
	{
		throw new MQLGeneratorException("method not implemented");
	}

	@Override
	protected M1Id processHierarchy_getM1HierarchicalEntityId(Mapping mapping)
	{
		throw new MQLGeneratorException("method not implemented");
	}
}
