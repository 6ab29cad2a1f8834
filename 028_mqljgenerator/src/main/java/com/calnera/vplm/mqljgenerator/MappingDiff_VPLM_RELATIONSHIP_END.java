/*
 * Holds a pair of relationship-end mappings, one per side, so a visitor can reach them through
 * getMapping, but it generates nothing: processing does nothing, and it owns no M1 native or admin
 * objects and no VPLM object.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP_END;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_RELATIONSHIP_END extends MappingDiff
{
  private final Mapping_VPLM_RELATIONSHIP_END[] map;
  MappingDiff_VPLM_RELATIONSHIP_END(MQLGenerator gen, Mapping_VPLM_RELATIONSHIP_END m0, Mapping_VPLM_RELATIONSHIP_END m1) {
    super(gen);
    map = new Mapping_VPLM_RELATIONSHIP_END[2];
    map[0] = m0;
    map[1] = m1;
  }

  void accept(MappingDiffVisitor visitor) {
    visitor.visit_MappingDiff_VPLM_RELATIONSHIP_END(this);		
  }
  
  void process() {
    //do nothing ...
  }

  ErrorObject[] getOwnedM1NativeObjects(int i) {
    return new ErrorObject[0];
  }

  /**
   * Returns null for either side, so callers must not expect a VPLM object from this diff.
   */
  IVPLMCoreDictionaryBaseObject getOwnedVplmObject(int i) {
    return null;
  }

  Mapping_VPLM_RELATIONSHIP_END getMapping(int i) {
    return map[i];
  }

  M1AdminObject[] getOwnedM1AdminObjects() {
    return new M1AdminObject[0];
  }
}
