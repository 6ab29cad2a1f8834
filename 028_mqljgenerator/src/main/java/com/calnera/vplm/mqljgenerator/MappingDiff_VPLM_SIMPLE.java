/*
 * Pairs two simple-attribute mappings, one per side, and reads each side's M1 attribute, its
 * locality and its VPLM attribute through getMapping.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;

import matrix.db.AttributeType;

class MappingDiff_VPLM_SIMPLE extends MappingDiff_VPLM_ATTRIBUTE
{
  private final Mapping_VPLM_SIMPLE[] map;
  /**
   * Keeps the constructor's mappings even after hideMapping, so getOriginalMapping still returns a
   * hidden side.
   */
  private final Mapping_VPLM_SIMPLE[] oriMap;
  /**
   * Both flags start false, and no code in this class changes them.
   */
  boolean enumRangeMigration = false;
  boolean multivalMigration = false;

  MappingDiff_VPLM_SIMPLE(MQLGenerator gen, Mapping_VPLM_SIMPLE map0, Mapping_VPLM_SIMPLE map1)
  {
    super(gen);
    map = new Mapping_VPLM_SIMPLE[2];
    oriMap = new Mapping_VPLM_SIMPLE[2];
    map[0] = oriMap[0] = map0;
    map[1] = oriMap[1] = map1;
  }

  void accept(MappingDiffVisitor visitor) {
    visitor.visit_MappingDiff_VPLM_SIMPLE(this);
  }

  protected AttributeType getM1NativeAttribute(int i) {
    return getMapping(i).getM1Attribute(NCTX);
  }

  protected IVPLMCoreDictionaryAttribute getVplmSimple(int i) {
    return getMapping(i).getVplmSimple(NCTX);
  }

  protected boolean _isM1NativeAttributeLocal(int i) {
    return getMapping(i).isM1AttributeLocal(NCTX);
  }

  Mapping_VPLM_SIMPLE getMapping(int i) {
    return map[i];
  }

  Mapping_VPLM_SIMPLE getOriginalMapping(int i) {
    return oriMap[i];
  }

  /**
   * After this call getMapping(i) returns null, and the accessors above throw NullPointerException
   * for side i; oriMap is left unchanged.
   */
  void hideMapping(int i) {
    map[i] = null;
  }
}
