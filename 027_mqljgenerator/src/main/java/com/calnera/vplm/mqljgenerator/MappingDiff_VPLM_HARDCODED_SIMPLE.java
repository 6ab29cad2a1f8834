/*
 * Attribute diff whose two sides are fixed Desc records instead of dictionary attributes; both the
 * state and every M1 setting are read directly from the Desc for the side. Nothing stands behind
 * it in the dictionary or the mapping, so getVplmSimple and getMapping return null and the
 * attribute is never local.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.calnera.vplm.m1mapping.Mapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import matrix.db.AttributeType;

class MappingDiff_VPLM_HARDCODED_SIMPLE extends MappingDiff_VPLM_ATTRIBUTE
{
	/**
	 * Fixed description of one native attribute on one side: its M1 type, its reset-on-clone and
	 * reset-on-revision flags, the hidden flag, the package id, and whether it carries the CD
	 * rule.
	 */
	static class Desc
	{
		@Override
		public String toString()
		{
			return nativeM1.getName();
		}

		Desc(AttributeType _nativeM1, M1Attribute.Type _type, boolean _resetOnClone, boolean _resetOnRevision, boolean _hidden, M1Id _packageId, boolean _hasM1CDRule)
		{
			nativeM1 = _nativeM1;
			type = _type;
			resetonclone = _resetOnClone;
			resetonrevision = _resetOnRevision;
			hidden = _hidden;
			packageId = _packageId;
			m1CDRule = _hasM1CDRule;
		}

		AttributeType	nativeM1;
		M1Attribute.Type type;
		boolean			resetonclone;
		boolean			resetonrevision;
		boolean			hidden;
		M1Id			packageId;
		boolean			m1CDRule;
	}

	/**
	 * Index 0 is the old side and index 1 the new side; a null entry means the attribute is absent
	 * on that side.
	 */
	private final Desc[]		desc	= new Desc[2];

	MappingDiff_VPLM_HARDCODED_SIMPLE(MQLGenerator _gen, Desc d0, Desc d1)
	{
		super(_gen);
		desc[0] = d0;
		desc[1] = d1;
	}

	@Override
	Mapping getMapping(int side)
	{
		return null;
	}

	@Override
	public String toString()
	{
		return this.getClass().getSimpleName() + " { old = " + getM1NativeAttribute(0) + ", new = " + getM1NativeAttribute(1) + " }";
	}

	/**
	 * The state follows from which sides have a Desc: only new means ADDED, only old means
	 * DELETED, both means UPDATED. Both null is rejected.
	 */
	@Override
	State getState()
	{
		Desc d0 = desc[0];
		Desc d1 = desc[1];

		if (d0 == null && d1 != null)
			return State.ADDED;

		if (d0 != null && d1 == null)
			return State.DELETED;

		if (d0 != null && d1 != null)
			return State.UPDATED;

		throw new MQLGeneratorException("at least one mapping must be not null");
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_HARDCODED_SIMPLE(this);
	}

	@Override
	protected AttributeType getM1NativeAttribute(int side)
	{
		return desc[side] != null ? desc[side].nativeM1 : null;
	}

	@Override
	protected boolean _isM1NativeAttributeLocal(int side)
	{
		return false;
	}

	@Override
	protected IVPLMCoreDictionaryAttribute getVplmSimple(int side)
	{
		return null;
	}

	/**
	 * Takes the rule flag from the Desc without checking any feature flags. desc[side] must be
	 * non-null. The one-rule list comes from Arrays.asList and is therefore fixed-size.
	 */
	@Override
	List<M1Id> getM1RuleList(int side)
	{
		return (desc[side].m1CDRule) ? Arrays.asList(gen.getM1CDRule()) : new ArrayList<>();
	}

	/**
	 * This getter and the ones below read desc[side] directly, so they must only be called for a
	 * side that has a Desc.
	 */
	protected M1Attribute.Type getM1NativeAttributeType(int side)
	{
		return desc[side].type;
	}

	protected boolean getM1NativeResetOnClone(int side)
	{
		return desc[side].resetonclone;
	}

	protected boolean getM1NativeResetOnRevision(int side)
	{
		return desc[side].resetonrevision;
	}

	protected boolean getHidden(int side)
	{
		return desc[side].hidden;
	}

	protected M1Id getM1PackageId(int side)
	{
		return desc[side].packageId;
	}

}
