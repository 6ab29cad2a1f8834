/*
 * Pairs the old (0) and new (1) mapping of a dictionary modeler that is mapped to a native
 * package. Besides the owned-object accessors, it resolves the modelers a package uses into
 * package M1Ids through that side's dictionary and mapping manager. It also classifies the package
 * as custom by its modeler type.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PACKAGE;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_PACKAGE extends MappingDiff
{
	private final Mapping_VPLM_PACKAGE[] map = new Mapping_VPLM_PACKAGE[2];
	M1Package											m1Package;

	MappingDiff_VPLM_PACKAGE(MQLGenerator gen, Mapping_VPLM_PACKAGE mappingOld, Mapping_VPLM_PACKAGE mappingNew)
	{
		super(gen);
		map[0] = mappingOld;
		map[1] = mappingNew;
		m1Package = null;
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_PACKAGE(this);
	}

	@Override
	Mapping_VPLM_PACKAGE getMapping(int ver)
	{
		return map[ver];
	}

	@Override
	ErrorObject[] getOwnedM1NativeObjects(int ver)
	{
		return new ErrorObject[] { map[ver].getM1Package(NCTX) };
	}

	@Override
	IVPLMCoreDictionaryModeler getOwnedVplmObject(int ver)
	{
		return map[ver].getVplmPackage(NCTX);
	}

	@Override
	M1AdminObject[] getOwnedM1AdminObjects()
	{
		return new M1AdminObject[] { m1Package };
	}

	/**
	 * Null whatever the side.
	 */
	@Override
	M1Id getM1Package(int ver)
	{
		return null;
	}

	/**
	 * Empty list when the side has no mapping. Each used modeler name is looked up in
	 * gen.env[ver]'s dictionary and then in its mapping manager. Names with no modeler or no
	 * mapping are skipped, so the result can be shorter than the name list, and its order follows
	 * getUseModelerNames.
	 */
	List<M1Id> getUsedM1PackageIds(int ver)
	{
		List<M1Id> r = new ArrayList<M1Id>();
		Mapping_VPLM_PACKAGE m = getMapping(ver);
		if (m != null)
		{
			List<String> lsUsedPackageModelerNames = m.getVplmPackage(NCTX).getUseModelerNames(NCTX);
			for (String modelerName : lsUsedPackageModelerNames)
			{
				IVPLMCoreDictionaryModeler modeler = gen.env[ver].dictionary.getModeler(NCTX, modelerName);
				if (modeler != null)
				{
					Mapping_VPLM_PACKAGE mp = (Mapping_VPLM_PACKAGE) gen.env[ver].mappingManager.getEntityMapping(NCTX, modeler);
					if (mp != null)
					{
						r.add(gen.getM1Id(mp.getM1Package(NCTX)));
					}
				}
			}
		}
		return r;
	}

	/**
	 * True when the modeler is a kind of any of the three named modeler types. The side must have
	 * a mapping, because map[ver] is read directly.
	 */
	boolean isCustom(int ver)
	{
		IVPLMCoreDictionaryModeler vplmPackage = map[ver].getVplmPackage(NCTX);
		boolean isCustom =
				vplmPackage.isKindOfModelerType(NCTX, "Custo") ||
				vplmPackage.isKindOfModelerType(NCTX, "Specialization") ||
				vplmPackage.isKindOfModelerType(NCTX, "Deployment");
		return isCustom;
	}
}
