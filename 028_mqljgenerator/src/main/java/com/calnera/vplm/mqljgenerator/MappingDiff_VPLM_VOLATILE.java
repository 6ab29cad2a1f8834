/*
 * Pairs two volatile-attribute mappings, one per side, and exposes each side's M1 attribute, its
 * locality and its VPLM volatile. For a local attribute it derives the owning M1 object's id from
 * the attribute's name and the pattern of the volatile's parent mapping.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.Mapping_VPLM_VOLATILE;

import matrix.db.AttributeType;
import matrix.db.ErrorObject;

class MappingDiff_VPLM_VOLATILE extends MappingDiff
{
  private final Mapping_VPLM_VOLATILE[] map;
  M1Attribute m1Attribute;

  MappingDiff_VPLM_VOLATILE(MQLGenerator gen, Mapping_VPLM_VOLATILE m0, Mapping_VPLM_VOLATILE m1) {
    super(gen);
    map = new Mapping_VPLM_VOLATILE[2];
    map[0] = m0;
    map[1] = m1;
    m1Attribute = null;
  }

  void accept(MappingDiffVisitor visitor) {
    visitor.visit_MappingDiff_VPLM_VOLATILE(this);		
  }

  Mapping_VPLM_VOLATILE getMapping(int i) {
    return map[i];
  }

  ErrorObject[] getOwnedM1NativeObjects(int i) {
    ErrorObject[] ret = new ErrorObject[1];
    ret[0] = map[i].getM1Attribute(NCTX);
    return ret;
  }

  IVPLMCoreDictionaryVolatile getOwnedVplmObject(int i) {
    return map[i].getVplmVolatile(NCTX);
  }

  /**
   * The element is the m1Attribute field, which is null from construction until something assigns
   * it.
   */
  M1AdminObject[] getOwnedM1AdminObjects() {
    M1AdminObject[] ret = new M1AdminObject[1];
    ret[0] = m1Attribute;
    return ret;
  }

  protected AttributeType getM1NativeAttribute(int i) {
    return map[i].getM1Attribute(NCTX);
  }

  protected boolean _isM1NativeAttributeLocal(int i) {
    return map[i].isM1AttributeLocal(NCTX);
  }

  protected IVPLMCoreDictionaryVolatile getVplmVolatile(int i) {
    return map[i].getVplmVolatile(NCTX);
  } 

  /**
   * Returns null when the attribute is not local. Otherwise the owner name is everything before
   * the last '.': 'Part.Weight' gives 'Part', and 'a.b.c' gives 'a.b'. A name with no '.', or one
   * starting with '.', throws. The parent's pattern picks the first argument to getM1Id: pattern 2
   * gives 4, 1 gives 5, 0 gives 3, and any other pattern throws.
   */
  protected M1Id getM1NativeAttributeOwner(int i) {
    M1Id ret = null;
    if (_isM1NativeAttributeLocal(i)) {
      String fullName = getM1NativeAttribute(i).getName();
      int pointOff = fullName.lastIndexOf('.');
      if (pointOff <= 0)
        throw new MQLGeneratorException(this+" : wrong local attribute format, '.' character expected");
      String ownerName = fullName.substring(0, pointOff);
      switch (getMapping(i).getParent(NCTX).getPattern(NCTX)) {
        case 2: 
          ret = gen.getM1Id(4, ownerName);
          break;
        case 1: 
          ret = gen.getM1Id(5, ownerName);
          break;
        case 0: 
          ret = gen.getM1Id(3, ownerName);
          break;
        default: 
          throw new MQLGeneratorException(this+" : unsupported local attribute owner mapping pattern " + getMapping(i).getParent(NCTX).getPatternName(NCTX));
      }
    }
    return ret;
  }
}
