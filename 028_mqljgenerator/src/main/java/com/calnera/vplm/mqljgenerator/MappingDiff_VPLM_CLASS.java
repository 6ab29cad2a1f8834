/*
 * Pairs the old (index 0) and new (index 1) mapping of a dictionary class and answers the diff
 * engine's questions about either side: the native type object, the dictionary class, its
 * attributes, volatiles, supertype, abstractness and aggregation. A visitor reaches it through
 * accept. The attribute and volatile queries pass the result of doProcessInheritedAttributes to
 * the dictionary. It also decides whether a class's identifier set consists only of names from the
 * two fixed sets ordinaryTNR_N_Att and ordinaryTNR_R_Att, and isMxTNRSubmitted builds on that
 * answer.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryIdentifierSet;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_CLASS extends MappingDiff_VPLM_ENTITY
{
	/**
	 * Either slot may be null when the class exists on one side only. The attribute and volatile
	 * queries check for that, while the other accessors expect a side whose mapping is present.
	 */
	private final Mapping_VPLM_CLASS[] map = new Mapping_VPLM_CLASS[2];
	/**
	 * Starts null. getM1Entity and getOwnedM1AdminObjects hand back whatever it holds when called,
	 * so until it is assigned they give null or a one-element array holding null.
	 */
	M1Type									m1Type;

	MappingDiff_VPLM_CLASS(MQLGenerator gen, Mapping_VPLM_CLASS mappingOld, Mapping_VPLM_CLASS mappingNew)
	{
		super(gen);
		map[0] = mappingOld;
		map[1] = mappingNew;
		m1Type = null;
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_CLASS(this);
	}

	@Override
	Mapping_VPLM_CLASS getMapping(int ver)
	{
		return map[ver];
	}

	@Override
	ErrorObject[] getOwnedM1NativeObjects(int ver)
	{
		return new ErrorObject[] { map[ver].getM1Type(NCTX) };
	}

	@Override
	IVPLMCoreDictionaryType getOwnedVplmObject(int ver)
	{
		return map[ver].getVplmClass(NCTX);
	}

	@Override
	M1AdminObject[] getOwnedM1AdminObjects()
	{
		return new M1AdminObject[] { m1Type };
	}

	@Override
	protected List<IVPLMCoreDictionaryAttribute> getAttributes(int ver)
	{
		return map[ver] != null ? map[ver].getVplmClass(NCTX).getAttributes(NCTX, doProcessInheritedAttributes(ver)) : new ArrayList<IVPLMCoreDictionaryAttribute>();
	}

	@Override
	protected List<IVPLMCoreDictionaryVolatile> getVolatiles(int ver)
	{
		return map[ver] != null ? map[ver].getVplmClass(NCTX).getVolatiles(NCTX, doProcessInheritedAttributes(ver)) : new ArrayList<IVPLMCoreDictionaryVolatile>();
	}

	@Override
	M1Type getM1Entity()
	{
		return m1Type;
	}

	@Override
	IVPLMCoreDictionaryType processHierarchy_getSuperType(int ver)
	{
		return map[ver].getVplmClass(NCTX).getSuperType(NCTX);
	}

	@Override
	protected boolean processHierarchy_isAbstract(int ver)
	{
		return map[ver].getVplmClass(NCTX).isAbstract(NCTX);
	}

	@Override
	protected M1Id processHierarchy_getM1HierarchicalEntityId(Mapping mapping)
	{
		return gen.getM1Id(((Mapping_VPLM_CLASS) mapping).getM1Type(NCTX));
	}

	/**
	 * Only TRUE or FALSE ever comes back, taken from the dictionary's aggregated flag for that
	 * side.
	 */
	@Override
	protected Trilean isComposed(int ver, boolean useFlatModel)
	{
		IVPLMCoreDictionaryType cls = getOwnedVplmObject(ver);
		return cls.isAggregated(NCTX, useFlatModel) ? Trilean.TRUE : Trilean.FALSE;
	}

	/**
	 * The type's identity is submitted to the kernel's type/name/revision when its identifier set
	 * is the ordinary one.
	 */
	boolean isMxTNRSubmitted(int ver)
	{
		return Boolean.TRUE.equals(isOrdinaryIDSet(ver));
	}

	/**
	 * Returns null when the class has no identifier set, otherwise whether every attribute of that
	 * set is ordinary. isMxTNRSubmitted turns null into false.
	 */
	Boolean isOrdinaryIDSet(int ver)
	{
		IVPLMCoreDictionaryType cls = getOwnedVplmObject(ver);
		Boolean ordinaryTNR = null;
		IVPLMCoreDictionaryIdentifierSet identifierSet = cls.getIdentifierSet(NCTX);
		if (identifierSet != null)
			ordinaryTNR = isOrdinaryIDSet(identifierSet) ? Boolean.TRUE : Boolean.FALSE;
		return ordinaryTNR;
	}

	/**
	 * Stops at the first attribute found in neither set. For example, {PLM_ExternalID, V_version}
	 * gives true, {PLM_ExternalID, Foo} gives false at Foo, and an empty set gives true because
	 * the loop never runs.
	 */
	static boolean isOrdinaryIDSet(IVPLMCoreDictionaryIdentifierSet identifierSet)
	{
		boolean res = true;
		List<IVPLMCoreDictionaryAttribute> attributes = identifierSet.getAttributes(NCTX);
		for (IVPLMCoreDictionaryAttribute att : attributes)
		{
			if (!ordinaryTNR_N_Att.contains(att.getName(NCTX)) && !ordinaryTNR_R_Att.contains(att.getName(NCTX)))
			{
				res = false;
				break;
			}
		}
		return res;
	}

	/**
	 * True only for the names in ordinaryTNR_R_Att, so PLM_ExternalID gives false.
	 */
	static boolean isRevisionIncluded(String idSetAttName)
	{
		return ordinaryTNR_R_Att.contains(idSetAttName);
	}

	private static final HashSet<String> ordinaryTNR_N_Att = new HashSet<String>();
	private static final HashSet<String> ordinaryTNR_R_Att = new HashSet<String>();
	static
	{
		ordinaryTNR_N_Att.add("PLM_ExternalID");
		ordinaryTNR_R_Att.add("V_version");
		ordinaryTNR_R_Att.add("revision");
		ordinaryTNR_R_Att.add("majorrevision");
		ordinaryTNR_R_Att.add("minorrevision");
	}
}
