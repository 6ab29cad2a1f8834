/*
 * Compares one attribute mapping between the old environment (side 0) and the new one (side 1),
 * and derives the M1 attribute settings from the dictionary attribute on each side. Subclasses
 * supply three things per side: the native attribute, whether it is local, and the dictionary
 * attribute. The methods here combine these with gen.env[side] to resolve dimensions, rules,
 * owners, types and lengths. Most derivations are first gated by isUnicornFeatureActive for that
 * side. The m1Attribute field, when non-null, is the only admin object this diff reports as owned.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.calnera.vplm.m1mapping.Mapping_VPLM_DIMENSION;

import java.util.ArrayList;
import java.util.List;

import matrix.db.AttributeType;
import matrix.db.ErrorObject;

abstract class MappingDiff_VPLM_ATTRIBUTE extends MappingDiff
{
	/**
	 * Stays null until assigned from outside this class; while it is null, getOwnedM1AdminObjects
	 * returns an empty array.
	 */
	M1Attribute m1Attribute = null;

	MappingDiff_VPLM_ATTRIBUTE(MQLGenerator _gen)
	{
		super(_gen);
	}

	@Override
	void accept(MappingDiffVisitor visitor)
	{
		visitor.visit_MappingDiff_VPLM_ATTRIBUTE(this);
	}

	@Override
	ErrorObject<?>[] getOwnedM1NativeObjects(int side)
	{
		AttributeType at = getM1NativeAttribute(side);

		// Returns a zero-length array rather than null when the side has no native attribute, so
		// callers can loop over the result without a check.
		return (at == null) ? new ErrorObject<?>[0] : new ErrorObject<?>[] { at };
	}

	@Override
	IVPLMCoreDictionaryAttribute getOwnedVplmObject(int side)
	{
		return getVplmSimple(side);
	}

	@Override
	M1AdminObject[] getOwnedM1AdminObjects()
	{
		return (m1Attribute == null) ? new M1AdminObject[0] : new M1AdminObject[] { m1Attribute };
	}

	protected abstract AttributeType getM1NativeAttribute(int side);

	protected abstract boolean _isM1NativeAttributeLocal(int side);

	protected abstract IVPLMCoreDictionaryAttribute getVplmSimple(int side);

	/**
	 * Resolves the attribute's magnitude to a dictionary dimension and then to the id of its
	 * mapped M1 dimension. Returns null when feature 7 is off or the magnitude is null or empty,
	 * and throws when either lookup finds nothing.
	 */
	M1Id getM1Dimension(int side)
	{
		if (isUnicornFeatureActive(side, 7))
		{
			String magnitude = getVplmSimple(side).getMagnitude(NCTX);

			if (magnitude != null && magnitude.length() > 0)
			{
				IVPLMCoreDictionaryDimension dimension = gen.env[side].dictionary.getDimension(NCTX, magnitude);
				if (dimension == null)
					throw new MQLGeneratorException(this + " : Could not find dimension \"" + magnitude + "\" in dictionary");

				Mapping_VPLM_DIMENSION dimensionMapping = (Mapping_VPLM_DIMENSION) gen.env[side].mappingManager.getDimensionMapping(NCTX, dimension);
				if (dimensionMapping == null)
					throw new MQLGeneratorException(this + " : Could not find dimension \"" + magnitude + "\" in mapping");
				
				// This check comes after both lookups, so a dimension or mapping that cannot be
				// found still throws, even for the one attribute whose result is replaced here.
				if("V6R2024x".equals(gen.getVersionName())) {
					// Specific hack: "Area" dimension hardcoded for one attribute with dictionary V6R2024x
					if ("179076D0434642ED9AE954C72271346E".equals(getVplmSimple(side).getUuid(NCTX))) {
						M1Id dimension_area = gen.getM1Id(M1Id.AdminType.DIMENSION, "DSDim_AREA");
						System.out.println("WARNING: hardcoding " + dimension_area + " for " + getVplmSimple(side).getUuid(NCTX));
						return dimension_area;
					}
				}
								
				return gen.getM1Id(dimensionMapping.getM1Dimension(NCTX));
			}
		}

		return null;
	}

	/**
	 * Returns a new list holding at most one entry, the generator's CD rule. The list stays empty
	 * unless feature 24 is on, feature 39 is off, the attribute is not extended-enterprise, and
	 * its modeler's WithoutLocationControl is not "yes" in any letter case.
	 */
	List<M1Id> getM1RuleList(int side)
	{
		List<M1Id> m1IdRules = new ArrayList<>();

		if (isUnicornFeatureActive(side, 24) && !isUnicornFeatureActive(side, 39))
		{
			IVPLMCoreDictionaryAttribute atr = getVplmSimple(side);
			IVPLMCoreDictionaryModeler modeler = gen.env[side].getModeler(atr);
			if (!atr.isExtendedEnterprise(NCTX) && !"yes".equalsIgnoreCase(modeler.getPropertyValue(NCTX, "WithoutLocationControl")))
			{
				// Because this is an OR, the rule is withheld only when the attribute's own
				// WithoutLocationControl is "yes" and it also has this exact UUID; either
				// condition alone still adds the rule.
				if (!"yes".equalsIgnoreCase(atr.getPropertyValue(NCTX, "WithoutLocationControl")) || !"487A10208D05437F8ED66CFAE83C2228".equals(atr.getUuid(NCTX)))
				{
					m1IdRules.add(gen.getM1CDRule());
				}
			}
		}

		return m1IdRules;
	}

	/**
	 * Returns true only when the attribute is deleted, was local on the old side, and its owner,
	 * found by base-class UUID, still exists in the new dictionary. The attribute is always read
	 * from side 0 and the owner is always looked up in env[1].
	 */
	protected boolean deletedWithoutOwnerDeleted()
	{
		if (getState() == State.DELETED && _isM1NativeAttributeLocal(0))
		{
			final IVPLMCoreDictionaryBaseClass baseClass = getVplmSimple(0).getBaseClass(NCTX);
			final String baseUuid = baseClass != null ? baseClass.getUuid(NCTX) : "";
			final Object obj;

			// looks up the owner in the new dictionary, according to the parent mapping pattern
			switch (getMapping(0).getParent(NCTX).getPattern(NCTX))
			{
			case 0:
			case 2:
				obj = gen.env[1].dictionary.getTypeByUuid(NCTX, baseUuid);
				break;

			case 1:
				obj = gen.env[1].dictionary.getExtensionTypeByUuid(NCTX, baseUuid);
				break;

			case 18:
				obj = gen.env[1].dictionary.getRelationTypeByUuid(NCTX, baseUuid);
				break;

			case 19:
				obj = gen.env[1].dictionary.getPathTypeByUuid(NCTX, baseUuid);
				break;

			// Parent patterns other than 0, 1, 2, 18 and 19 stop generation with an exception.
			default:
				throw new MQLGeneratorException(this + " : unsupported local attribute owner mapping pattern " + getMapping(0).getParent(NCTX).getPatternName(NCTX));
			}

			return obj != null;
		}

		return false;
	}

	/**
	 * For a local attribute, the owner name is everything before the last dot of the full native
	 * name, so "A.B.C" gives owner "A.B". The parent pattern then picks the admin kind of the
	 * returned id. A non-local attribute returns null.
	 */
	protected M1Id getM1NativeAttributeOwner(int side)
	{
		if (_isM1NativeAttributeLocal(side))
		{
			final String fullname = getM1NativeAttribute(side).getName();
			final int lastDotIndex = fullname.lastIndexOf('.');

			// A name with no dot (index -1) or a leading dot (index 0) has no usable owner prefix.
			if (lastDotIndex <= 0)
				throw new MQLGeneratorException(this + " : wrong local attribute format, '.' character expected");

			final String ownername = fullname.substring(0, lastDotIndex);

			switch (getMapping(side).getParent(NCTX).getPattern(NCTX))
			{
			case 0:
				return gen.getM1Id(M1Id.AdminType.TYPE, ownername);

			case 18:
			case 2:
				return gen.getM1Id(M1Id.AdminType.RELATIONSHIP, ownername);

			case 1:
				return gen.getM1Id(M1Id.AdminType.INTERFACE, ownername);

			case 19:
				return gen.getM1Id(M1Id.AdminType.PATHTYPE, ownername);

			default:
				throw new MQLGeneratorException(this + " : unsupported local attribute owner mapping pattern " + getMapping(side).getParent(NCTX).getPatternName(NCTX));
			}
		}

		return null;
	}

	/**
	 * Maps the dictionary type name to an M1 storage type: Enumeration is stored as INTEGER,
	 * Binary as STRING and Clob as BINARY. Matching is exact, so any other name, including one
	 * that differs only in letter case, throws.
	 */
	M1Attribute.Type getM1AttType(int side)
	{
		String attType = getVplmSimple(side).getAttributeType(NCTX);
		switch (attType)
		{
		case "String":
			return M1Attribute.Type.STRING;
		case "Boolean":
			return M1Attribute.Type.BOOLEAN;
		case "Date":
			return M1Attribute.Type.DATE;
		case "Double":
			return M1Attribute.Type.REAL;
		case "Integer":
			return M1Attribute.Type.INTEGER;
		case "Enumeration":
			return M1Attribute.Type.INTEGER;
		case "Binary":
			return M1Attribute.Type.STRING;
		case "Clob":
			return M1Attribute.Type.BINARY;
		default:
			throw new MQLGeneratorException(this + " : unsupported type " + attType);
		}
	}

	/**
	 * Reads the declared max length only for STRING or BINARY M1 types with feature 1 on. Binary
	 * sizes are doubled, so a MaxLength of "40" on a Binary attribute gives 80. A missing, empty
	 * or non-positive value gives 0.
	 */
	int getM1MaxLength(int side)
	{
		IVPLMCoreDictionaryAttribute atr = getVplmSimple(side);
		String vplmType = atr.getAttributeType(NCTX);
		M1Attribute.Type m1Type = getM1AttType(side);
		if ((m1Type == M1Attribute.Type.STRING || m1Type == M1Attribute.Type.BINARY) && isUnicornFeatureActive(side, 1))
		{
			String strMaxLength = atr.getMaxLength(NCTX);
			if (strMaxLength != null && strMaxLength.length() > 0)
			{
				try
				{
					int maxLength = Integer.parseInt(strMaxLength);

					if ("Binary".equals(vplmType))
						maxLength = maxLength * 2;

					return (maxLength > 0) ? maxLength : 0;
				}
				catch (Throwable t)
				{
					throw new MQLGeneratorException(this + " : cannot parse MaxLength of " + atr.getUuid(NCTX) + ": \"" + strMaxLength + "\"", t);
				}
			}
		}
		return 0;
	}

	/**
	 * An attribute that is multi-valued in the dictionary is multi-valued in M1 unless its own
	 * mapping pattern is 6.
	 */
	boolean isM1MultiValuated(int side)
	{
		return getVplmSimple(side).isMultiValuated(NCTX) && (getMapping(side).getPattern(NCTX) != 6);
	}
}
