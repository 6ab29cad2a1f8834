/*
 * Shared base for diffs of dictionary entities that have attributes, volatiles and a supertype.
 * The defaults read these through getOwnedVplmObject, cast to a base class, and only for a side
 * whose getMapping is non-null; subclasses override them with typed versions. getM1Attributes
 * walks one side's attributes, then its volatiles, then any hardcoded attributes, and turns each
 * mapped one into an M1Id. doProcessInheritedAttributes derives the boolean handed to the
 * dictionary's attribute and volatile queries from whether the supertype is mapped with a
 * different pattern.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_VOLATILE;

import java.util.ArrayList;
import java.util.List;

abstract class MappingDiff_VPLM_ENTITY extends MappingDiff
{
	MappingDiff_VPLM_ENTITY(MQLGenerator gen)
	{
		super(gen);
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_ENTITY(this);
	}

	/**
	 * Returns a new empty list when the side has no mapping, so callers can iterate either side.
	 */
	protected List<IVPLMCoreDictionaryAttribute> getAttributes(int ver)
	{
		if (getMapping(ver) != null)
			return ((IVPLMCoreDictionaryBaseClass) getOwnedVplmObject(ver)).getAttributes(NCTX, doProcessInheritedAttributes(ver));
		return new ArrayList<IVPLMCoreDictionaryAttribute>();
	}

	protected List<IVPLMCoreDictionaryVolatile> getVolatiles(int ver)
	{
		if (getMapping(ver) != null)
			return ((IVPLMCoreDictionaryBaseClass) getOwnedVplmObject(ver)).getVolatiles(NCTX, doProcessInheritedAttributes(ver));
		return new ArrayList<IVPLMCoreDictionaryVolatile>();
	}

	abstract M1HierarchicalEntity getM1Entity();

	/**
	 * Expects a side whose mapping exists, since the owned object is cast and dereferenced
	 * directly.
	 */
	IVPLMCoreDictionaryBaseObject processHierarchy_getSuperType(int ver)
	{
		return ((IVPLMCoreDictionaryBaseClass) getOwnedVplmObject(ver)).getSuperType(NCTX);
	}

	protected boolean processHierarchy_isAbstract(int ver)
	{
		return ((IVPLMCoreDictionaryBaseClass) getOwnedVplmObject(ver)).isAbstract(NCTX);
	}

	/**
	 * Typed wrappers over the processHierarchy_ hooks, so a subclass override of a hook decides
	 * what these return.
	 */
	IVPLMCoreDictionaryBaseClass getSuperType(int ver)
	{
		return (IVPLMCoreDictionaryBaseClass) processHierarchy_getSuperType(ver);
	}

	boolean isAbstract(int ver)
	{
		return processHierarchy_isAbstract(ver);
	}

	/**
	 * Defaults are never a low object count and, in isComposed, Trilean.FALSE.
	 * MappingDiff_VPLM_CLASS replaces isComposed with the dictionary's aggregated flag.
	 */
	boolean isLowObjectCount(int ver, boolean useFlatModel)
	{
		return false;
	}

	protected abstract M1Id processHierarchy_getM1HierarchicalEntityId(Mapping supermappingOld);

	protected Trilean isComposed(int ver, boolean useFlatModel)
	{
		return Trilean.FALSE;
	}

	/**
	 * Fills up to three caller-owned lists for one side, and passing null for a list skips it.
	 * Each mapped attribute or volatile adds its M1Id to m1AttributeIds and to either the local or
	 * the external list, chosen by isM1AttributeLocal. Lists are appended to, never cleared, and
	 * nothing is deduplicated. Nothing is added when the side has no mapping.
	 */
	void getM1Attributes(int ver, List<M1Id> m1AttributeIds, List<M1Id> localM1AttributeIds, List<M1Id> externalM1AttributeIds)
	{
		Mapping_VPLM_ENTITY mappingOld = (Mapping_VPLM_ENTITY) getMapping(ver);
		if (mappingOld != null)
		{
			List<IVPLMCoreDictionaryAttribute> lsAttributes = getAttributes(ver);
			for(IVPLMCoreDictionaryAttribute vplmAtt : lsAttributes)
			{
				// Attributes with no mapping or with another pattern are skipped silently;
				// volatiles below follow the same rule.
				Mapping mpAtt = mappingOld.getAttributeMapping(NCTX, vplmAtt);
				// pattern 5: simple attribute mapping
				if (mpAtt!= null && mpAtt.getPattern(NCTX) == Mapping.VPLM_SIMPLE)
				{
					Mapping_VPLM_SIMPLE mappingAtt = (Mapping_VPLM_SIMPLE) mpAtt;
					M1Id m1AttId = gen.getM1Id(mappingAtt.getM1Attribute(NCTX));
					if (m1AttributeIds != null)
						m1AttributeIds.add(m1AttId);
					if (localM1AttributeIds != null && mappingAtt.isM1AttributeLocal(NCTX))
						localM1AttributeIds.add(m1AttId);
					if (externalM1AttributeIds != null && !mappingAtt.isM1AttributeLocal(NCTX))
						externalM1AttributeIds.add(m1AttId);
				}
			}

			List<IVPLMCoreDictionaryVolatile> lsVolatiles = getVolatiles(ver);
			for (IVPLMCoreDictionaryVolatile vplmVol : lsVolatiles)
			{
				Mapping mpVol = mappingOld.getVolatileMapping(NCTX, vplmVol);
				// pattern 14: volatile attribute mapping
				if (mpVol != null && mpVol.getPattern(NCTX) == Mapping.VPLM_VOLATILE)
				{
					Mapping_VPLM_VOLATILE mappingVol = (Mapping_VPLM_VOLATILE) mpVol;
					M1Id m1AttId = gen.getM1Id(mappingVol.getM1Attribute(NCTX));
					if (m1AttributeIds != null)
						m1AttributeIds.add(m1AttId);
					if (localM1AttributeIds != null && mappingVol.isM1AttributeLocal(NCTX))
						localM1AttributeIds.add(m1AttId);
					if (externalM1AttributeIds != null && !mappingVol.isM1AttributeLocal(NCTX))
						externalM1AttributeIds.add(m1AttId);
				}
			}

			// Hardcoded attributes come after the dictionary ones and count as external, never as
			// local. With no Hardcoding object this step adds nothing.
			Hardcoding hardcoding = gen.getHardcoding();
			if (hardcoding != null)
			{
				List<M1Id> hardcodedAtts = hardcoding.getM1Attributes(this, ver);
				if (m1AttributeIds != null)
					m1AttributeIds.addAll(hardcodedAtts);
				if (externalM1AttributeIds != null)
					externalM1AttributeIds.addAll(hardcodedAtts);
			}
		}
	}

	/**
	 * False when this side has no mapping or no supertype. Otherwise it compares this mapping's
	 * pattern with the pattern of the supertype's mapping, looked up in the same side's
	 * environment gen.env[ver]. For example, a class whose supertype is mapped by a different
	 * pattern gives true.
	 */
	boolean hasSuperTypeAnotherMappingPattern(int ver)
	{
		Mapping mapping = getMapping(ver);
		if (mapping != null)
		{
			IVPLMCoreDictionaryBaseObject superType = processHierarchy_getSuperType(ver);
			if (superType != null)
			{
				Mapping superTypeMapping = gen.env[ver].mappingManager.getEntityMapping(NCTX, superType);
				return mapping.getPattern(NCTX) != superTypeMapping.getPattern(NCTX);
			}
		}
		return false;
	}

	/**
	 * Its result is the boolean passed to the dictionary's getAttributes and getVolatiles by the
	 * default and subclass queries.
	 */
	protected final boolean doProcessInheritedAttributes(int ver)
	{
		return hasSuperTypeAnotherMappingPattern(ver);
	}
}
