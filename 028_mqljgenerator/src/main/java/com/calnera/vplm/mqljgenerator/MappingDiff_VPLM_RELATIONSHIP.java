package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP;

import matrix.db.ErrorObject;

/**
 * Diff of one relationship mapping; m1Relationship stays null until a later step assigns it.
 */
class MappingDiff_VPLM_RELATIONSHIP extends MappingDiff
{
  private final Mapping_VPLM_RELATIONSHIP[] map;
  M1Relationship m1Relationship;

  MappingDiff_VPLM_RELATIONSHIP(MQLGenerator gen, Mapping_VPLM_RELATIONSHIP map0, Mapping_VPLM_RELATIONSHIP map1)
  {
    super(gen);
    map = new Mapping_VPLM_RELATIONSHIP[2];
    map[0] = map0;
    map[1] = map1;
    m1Relationship = null;
  }

  /**
   * A relationship (pattern 10) becoming a relation class (pattern 18): this diff holds
   * relationship mappings on both sides only, so the conversion is refused.
   */
  MappingDiff_VPLM_RELATIONSHIP(MQLGenerator gen, Mapping_VPLM_RELATIONSHIP map0, com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONCLASS map1)
  {
    this(gen, map0, (Mapping_VPLM_RELATIONSHIP) null);
    throw new MQLGeneratorNotSupported(map0 + " : conversion to relation class " + map1 + " is not supported");
  }

  void accept(MappingDiffVisitor visitor) {
    visitor.visit_MappingDiff_VPLM_RELATIONSHIP(this);
  }

  Mapping_VPLM_RELATIONSHIP getMapping(int i) {
    return map[i];
  }

  ErrorObject[] getOwnedM1NativeObjects(int i) {
    ErrorObject[] ret = new ErrorObject[1];
    ret[0] = map[i].getM1Relationship(NCTX);
    return ret;
  }

  IVPLMCoreDictionaryDefinedRelation getOwnedVplmObject(int i) {
    return map[i].getVplmRelationship(NCTX);
  }

  M1AdminObject[] getOwnedM1AdminObjects() {
    M1AdminObject[] ret = new M1AdminObject[1];
    // The single slot may hold null while m1Relationship is still unset.
    ret[0] = m1Relationship;
    return ret;
  }

  /**
   * Compositional only when the relationship is named "V_Owner" and its owning type is
   * "PLMConnection" or "PLMPort"; any other combination returns false.
   */
  boolean isCompositional(int i)
  {
    if ("V_Owner".equals(getOwnedVplmObject(i).getName(NCTX))) {
      if (("PLMConnection".equals(getOwnedVplmObject(i).getType(NCTX).getName(NCTX))) ||
              ("PLMPort".equals(getOwnedVplmObject(i).getType(NCTX).getName(NCTX))))
        return true;
    }
    return false;
  }
}
