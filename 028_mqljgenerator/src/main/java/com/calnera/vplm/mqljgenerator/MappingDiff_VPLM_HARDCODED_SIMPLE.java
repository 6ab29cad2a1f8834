/*
 * Describes an attribute that has no dictionary mapping. Each side carries a Desc with the native
 * attribute and its settings, and the getters here read those settings for the attribute-diff
 * base. getState derives a state code from which Desc is present. getMapping and getVplmSimple
 * always return null, and the attribute is never reported as local.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.calnera.vplm.m1mapping.Mapping;

import matrix.db.AttributeType;

class MappingDiff_VPLM_HARDCODED_SIMPLE extends MappingDiff_VPLM_ATTRIBUTE
{
	/**
	 * Plain holder for one side's native attribute and its settings; toString shows only the
	 * native attribute's name.
	 */
	static class Desc
	{
						Desc(AttributeType nativeM1,
								int type,
								int access,
								boolean resetonclone,
								boolean resetonrevision,
								boolean hidden,
								M1Id packageId)
		{
			this.nativeM1 = nativeM1;
			this.type = type;
			this.access = access;
			this.resetonclone = resetonclone;
			this.resetonrevision = resetonrevision;
			this.hidden = hidden;
			this.packageId = packageId;
		}

		AttributeType	nativeM1;
		int				type;
		int				access;
		boolean			resetonclone;
		boolean			resetonrevision;
		boolean			hidden;
		M1Id			packageId;

		@Override
		public String toString()
		{
			return nativeM1.getName();
		}
	}

	private final Desc[] desc = new Desc[2];

	MappingDiff_VPLM_HARDCODED_SIMPLE(MQLGenerator gen, Desc descOld, Desc descNew )
	{
		super(gen);
		desc[0] = descOld;
		desc[1] = descNew;
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " { old = " + getM1NativeAttribute(0) + ", new = " + getM1NativeAttribute(1) + " }";
	}

	/**
	 * Codes by presence: only new gives 0, both give 1, only old gives 2, and neither throws
	 * MQLGeneratorException.
	 */
	@Override
	int getState()
	{
		Desc descOld = desc[0];
		Desc descNew = desc[1];
		if (descOld == null && descNew != null)
			return 0;
		if (descOld != null && descNew == null)
			return 2;
		if (descOld != null && descNew != null)
			return 1;
		throw new MQLGeneratorException("at least one mapping must be not null");
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_HARDCODED_SIMPLE(this);
	}

	@Override
	protected IVPLMCoreDictionaryAttribute getVplmSimple(int ver)
	{
		return null;
	}

	@Override
	protected AttributeType getM1NativeAttribute(int ver)
	{
		return desc[ver] != null ? desc[ver].nativeM1 : null;
	}

	@Override
	protected boolean _isM1NativeAttributeLocal(int ver)
	{
		return false;
	}

	@Override
	Mapping getMapping(int ver)
	{
		return null;
	}

	/**
	 * These getters read desc[ver] directly, so they apply only to a side whose Desc is present:
	 * new for state 0, old for state 2, either for state 1.
	 */
	protected  int getM1NativeAttributeType(int ver)
	{
		return desc[ver].type;
	}

	protected int getM1NativeAttributeAccess(int ver)
	{
		return desc[ver].access;
	}

	protected boolean getM1NativeResetOnClone(int ver)
	{
		return desc[ver].resetonclone;
	}

	protected boolean getM1NativeResetOnRevision(int ver)
	{
		return desc[ver].resetonrevision;
	}

	protected boolean getHidden(int ver)
	{
		return desc[ver].hidden;
	}

	protected M1Id getM1PackageId(int ver)
	{
		return desc[ver].packageId;
	}
}
