/*
 * Pairs two basic-attribute mappings, one per side. It reports each side's default M1 attribute
 * and default M1 relationship as the native objects that side owns, and it never treats the
 * default attribute as local. Both owned-object methods build an array holding only the non-null
 * members, with the attribute first.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;

import matrix.db.AttributeType;
import matrix.db.ErrorObject;
import matrix.db.RelationshipType;

class MappingDiff_VPLM_SIMPLE_BASIC extends MappingDiff_VPLM_ATTRIBUTE
{
  private final Mapping_VPLM_SIMPLE_BASIC[] map;

  MappingDiff_VPLM_SIMPLE_BASIC(MQLGenerator gen, Mapping_VPLM_SIMPLE_BASIC map0, Mapping_VPLM_SIMPLE_BASIC map1)
  {
    super(gen);
    map = new Mapping_VPLM_SIMPLE_BASIC[2];
    map[0] = map0;
    map[1] = map1;
  }

  void accept(MappingDiffVisitor visitor) {
    visitor.visit_MappingDiff_VPLM_SIMPLE_BASIC(this);		
  }

  protected AttributeType getM1NativeAttribute(int i) {
    return map[i].getDefaultM1Attribute(NCTX);
  }

  /**
   * The answer depends neither on the side nor on its mapping.
   */
  protected boolean _isM1NativeAttributeLocal(int i) {
    return false;
  }

  protected RelationshipType getM1NativeRelationship(int i) {
    return map[i].getDefaultM1Relationship(NCTX);
  }

  protected IVPLMCoreDictionaryAttribute getVplmSimple(int i) {
    return map[i].getVplmSimple(NCTX);
  }

  Mapping_VPLM_SIMPLE_BASIC getMapping(int i) {
    return map[i];
  }

  /**
   * The array length is the count of non-null objects. An attribute with a null relationship gives
   * a one-element array holding the attribute; both present give [attribute, relationship];
   * neither gives an empty array. map[i] must be non-null.
   */
  ErrorObject[] getOwnedM1NativeObjects(int i) {
    ErrorObject[] ret;

    AttributeType m1Attribute = getM1NativeAttribute(i);
    RelationshipType m1Relationship = getM1NativeRelationship(i);

    if ((m1Attribute == null) && (m1Relationship == null))
    {
      ret = new ErrorObject[0];
    }
    else if ((m1Attribute != null) && (m1Relationship == null))
    {
      ret = new ErrorObject[1];
      ret[0] = m1Attribute;
    }
    else if ((m1Attribute == null) && (m1Relationship != null))
    {
      ret = new ErrorObject[1];
      ret[0] = m1Relationship;
    }
    else {
      ret = new ErrorObject[2];
      ret[0] = m1Attribute;
      ret[1] = m1Relationship;
    }
    return ret;
  }

  /** The relationship a basic attribute maps onto, when one is generated for it. */
  M1Relationship m1Relationship = null;

  /**
   * Applies the same four cases as getOwnedM1NativeObjects, but to the m1Attribute field and the
   * m1Relationship field declared just above, not to the mapping's defaults.
   */
  M1AdminObject[] getOwnedM1AdminObjects() {
    M1AdminObject[] ret;

    if ((m1Attribute == null) && (m1Relationship == null))
    {
      ret = new M1AdminObject[0];
    }
    else if ((m1Attribute != null) && (m1Relationship == null))
    {
      ret = new M1AdminObject[1];
      ret[0] = m1Attribute;
    }
    else if ((m1Attribute == null) && (m1Relationship != null))
    {
      ret = new M1AdminObject[1];
      ret[0] = m1Relationship;
    }
    else {
      ret = new M1AdminObject[2];
      ret[0] = m1Attribute;
      ret[1] = m1Relationship;
    }
    return ret;
  }

  /**
   * Only clears the current mapping; afterwards every accessor for side i dereferences null.
   */
  void hideMapping(int i) {
    map[i] = null;
  }
}
