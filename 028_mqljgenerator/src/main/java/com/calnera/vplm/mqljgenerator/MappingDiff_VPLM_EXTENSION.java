/*
 * Pairs the old (0) and new (1) mapping of a dictionary extension, backed by a native interface
 * object. It gives the entity base class typed answers for attributes, volatiles, supertype,
 * abstractness and the M1Id of the mapped interface. It adds three scope queries that read the
 * extension's all-type, all-relationship and all-path flags per side. The m1Interface slot starts
 * null and serves both as the owned admin object and as the hierarchical entity.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_EXTENSION;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_EXTENSION extends MappingDiff_VPLM_ENTITY
{
	private final Mapping_VPLM_EXTENSION[] map = new Mapping_VPLM_EXTENSION[2];
	M1Interface m1Interface;

	MappingDiff_VPLM_EXTENSION(MQLGenerator gen, Mapping_VPLM_EXTENSION mappingOld, Mapping_VPLM_EXTENSION mappingNew)
	{
		super(gen);
		map[0] = mappingOld;
		map[1] = mappingNew;
		m1Interface = null;
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_EXTENSION(this);
	}

	@Override
	Mapping_VPLM_EXTENSION getMapping(int ver)
	{
		return map[ver];
	}

	@Override
	ErrorObject[] getOwnedM1NativeObjects(int ver)
	{
		return new ErrorObject[] { map[ver].getM1Interface(NCTX) };
	}

	@Override
	IVPLMCoreDictionaryExtensionType getOwnedVplmObject(int ver)
	{
		return map[ver].getVplmExtension(NCTX);
	}

	@Override
	M1AdminObject[] getOwnedM1AdminObjects()
	{
		return new M1AdminObject[] { m1Interface };
	}

	/**
	 * Empty list for a side without mapping. Otherwise the flag comes from
	 * doProcessInheritedAttributes, which compares this extension's pattern with its supertype's.
	 */
	@Override
	protected List<IVPLMCoreDictionaryAttribute>  getAttributes(int ver)
	{
		return map[ver] != null ? map[ver].getVplmExtension(NCTX).getAttributes(NCTX, doProcessInheritedAttributes(ver)) : new ArrayList<IVPLMCoreDictionaryAttribute> ();
	}

	@Override
	protected List<IVPLMCoreDictionaryVolatile> getVolatiles(int ver)
	{
		return map[ver] != null ? map[ver].getVplmExtension(NCTX).getVolatiles(NCTX, doProcessInheritedAttributes(ver)) : new ArrayList<IVPLMCoreDictionaryVolatile> ();
	}

	/**
	 * Whether the extension applies to all types, all relationships, all path types; false on a
	 * side without mapping.
	 */
	boolean hasAllTypeFlag(int ver)
	{
		return map[ver] != null && map[ver].getVplmExtension(NCTX).isAllTypeScope(NCTX);
	}

	/**
	 * Same rule as hasAllTypeFlag: false without a mapping on that side, otherwise the
	 * relationship scope flag.
	 */
	boolean hasAllRelFlag(int ver)
	{
		return map[ver] != null && map[ver].getVplmExtension(NCTX).isAllRelationScope(NCTX);
	}

	boolean hasAllPathFlag(int ver)
	{
		return map[ver] != null && map[ver].getVplmExtension(NCTX).isAllPathScope(NCTX);
	}

	@Override
	M1Interface getM1Entity()
	{
		return m1Interface;
	}

	/**
	 * Unlike the scope flags, these two hierarchy hooks expect a mapping on that side.
	 */
	@Override
	protected IVPLMCoreDictionaryExtensionType processHierarchy_getSuperType(int ver)
	{
		return map[ver].getVplmExtension(NCTX).getSuperType(NCTX);
	}

	@Override
	protected boolean processHierarchy_isAbstract(int ver)
	{
		return map[ver].getVplmExtension(NCTX).isAbstract(NCTX);
	}

	/**
	 * The mapping passed in is cast to an extension mapping, so it must be one; the result is the
	 * generator's M1Id for its interface.
	 */
	@Override
	protected M1Id processHierarchy_getM1HierarchicalEntityId(Mapping mapping)
	{
		return gen.getM1Id(((Mapping_VPLM_EXTENSION) mapping).getM1Interface(NCTX));
	}
}
