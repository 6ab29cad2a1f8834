/*
 * Common base for attribute diffs. Subclasses supply, for each side, the native attribute, whether
 * it is local, and the dictionary attribute. This class derives from those the owned object
 * arrays, the M1 dimension id and the owner id of a local attribute. accept dispatches to
 * visit_MappingDiff_VPLM_ATTRIBUTE, which is how the property getters reach m1Attribute.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.calnera.vplm.m1mapping.Mapping_VPLM_DIMENSION;

import matrix.db.AttributeType;
import matrix.db.ErrorObject;

abstract class MappingDiff_VPLM_ATTRIBUTE extends MappingDiff
{
  M1Attribute m1Attribute;
  M1Relationship m1Relationship;

  MappingDiff_VPLM_ATTRIBUTE(MQLGenerator generator)
  {
    super(generator);
    this.m1Attribute = null;
    this.m1Relationship = null;
  }

  void accept(MappingDiffVisitor visitor)
  {
    visitor.visit_MappingDiff_VPLM_ATTRIBUTE(this);
  }

  ErrorObject[] getOwnedM1NativeObjects(int side)
  {
    AttributeType nativeAttribute = getM1NativeAttribute(side);
    // Returns an empty array rather than null, so callers can loop over the result without
    // checking.
    return nativeAttribute != null ? new ErrorObject[] { nativeAttribute } : new ErrorObject[0];
  }

  IVPLMCoreDictionaryAttribute getOwnedVplmObject(int side)
  {
    return getVplmSimple(side);
  }

  M1AdminObject[] getOwnedM1AdminObjects()
  {
    return this.m1Attribute != null ? new M1AdminObject[] { this.m1Attribute } : new M1AdminObject[0];
  }

  protected abstract AttributeType getM1NativeAttribute(int side);

  protected abstract boolean _isM1NativeAttributeLocal(int side);

  protected abstract IVPLMCoreDictionaryAttribute getVplmSimple(int side);

  /**
   * Returns null unless feature 8 is active and the magnitude is non-empty. Otherwise it resolves
   * magnitude to dictionary dimension, then to dimension mapping, then to an M1 id, and a missing
   * dimension or mapping throws.
   */
  M1Id getM1Dimension(int side)
  {
    if (isUnicornFeatureActive(side, 8)) {
      String magnitude = getVplmSimple(side).getMagnitude(NCTX);
      if (magnitude != null && magnitude.length() > 0) {
        IVPLMCoreDictionaryDimension dimension = this.gen.env[side].dictionary.getDimension(NCTX, magnitude);
        if (dimension == null) {
          throw new MQLGeneratorException(this + " : Could not find dimension \"" + magnitude + "\" in dictionary");
        }
        Mapping_VPLM_DIMENSION dimensionMapping = (Mapping_VPLM_DIMENSION) this.gen.env[side].mappingManager.getDimensionMapping(NCTX, dimension);
        if (dimensionMapping == null) {
          throw new MQLGeneratorException(this + " : Could not find dimension \"" + magnitude + "\" in mapping");
        }
        return this.gen.getM1Id(dimensionMapping.getM1Dimension(NCTX));
      }
    }
    return null;
  }

  // Local attributes are named "<owner>.<attribute>"; the owner kind follows the parent's mapping pattern.
  protected M1Id getM1NativeAttributeOwner(int side)
  {
    if (_isM1NativeAttributeLocal(side)) {
      String name = getM1NativeAttribute(side).getName();
      int lastIndexOf = name.lastIndexOf('.');
      // Rejects names with no dot and names starting with a dot, since either would give an empty
      // owner. For "a.b.c" the last dot is at index 3, so the owner is "a.b".
      if (lastIndexOf <= 0) {
        throw new MQLGeneratorException(this + " : wrong local attribute format, '.' character expected");
      }
      String ownerName = name.substring(0, lastIndexOf);
      // The owner kind comes from the parent mapping's pattern, not from the attribute's own
      // pattern; patterns 0, 1 and 2 map to id kinds 3, 5 and 4.
      switch (getMapping(side).getParent(NCTX).getPattern(NCTX)) {
        case 0:
          return this.gen.getM1Id(3, ownerName);
        case 1:
          return this.gen.getM1Id(5, ownerName);
        case 2:
          return this.gen.getM1Id(4, ownerName);
        default:
          throw new MQLGeneratorException(this + " : unsupported local attribute owner mapping pattern " + getMapping(side).getParent(NCTX).getPatternName(NCTX));
      }
    }
    return null;
  }
}
