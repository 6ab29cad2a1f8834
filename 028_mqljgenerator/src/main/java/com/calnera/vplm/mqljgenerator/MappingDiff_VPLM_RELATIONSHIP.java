/*
 * Pairs two defined-relation mappings, one per side, for the relation-class diff. Each side's VPLM
 * object is the relation itself rather than a class. The two ends are derived from the relation's
 * owning type and its target type, and the mapping's M1 direction decides which of end 2 and end 3
 * is the owner. Cardinality and propagation flags come from the relation, and are left null when
 * the generator's hardcoding keeps that relation's fields undefined.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_RELATIONSHIP extends MappingDiff_VPLM_RELATIONCLASS
{
  private final Mapping_VPLM_RELATIONSHIP[] map;

  MappingDiff_VPLM_RELATIONSHIP(MQLGenerator gen, Mapping_VPLM_RELATIONSHIP map0, Mapping_VPLM_RELATIONSHIP map1)
  {
    super(gen, null, null);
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
    ret[0] = m1Relationship;
    return ret;
  }

  /**
   * True only for a relation named V_Owner whose owning type is named PLMConnection or PLMPort; a
   * V_Owner relation on any other type is not compositional.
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

  /** A defined relation has no attributes, super type or abstract flag of its own. */
  @Override
  void getM1Attributes(int ver, List<M1Id> m1AttributeIds, List<M1Id> localM1AttributeIds, List<M1Id> externalM1AttributeIds) {
  }

  @Override
  IVPLMCoreDictionaryBaseObject processHierarchy_getSuperType(int i) {
    return null;
  }

  @Override
  protected boolean processHierarchy_isAbstract(int i) {
    return false;
  }

  /**
   * End 2 is the type owning the relation, end 3 its target; a direction other than from-to
   * swaps them. A relation without target gives an empty list.
   */
  @Override
  List<Mapping_VPLM_ENTITY> getScopeMapping(final int i, final int entitySide) {
    List<Mapping_VPLM_ENTITY> ret = new ArrayList<Mapping_VPLM_ENTITY>();
    if (map[i] != null) {
      IVPLMCoreDictionaryDefinedRelation rel = getOwnedVplmObject(i);
      IVPLMCoreDictionaryBaseObject end = isOwnerEnd(i, entitySide) ? rel.getType(NCTX) : rel.getTargetType(NCTX);
      // Otherwise the end type is looked up in side i's mapping manager, and the result is cast to
      // an entity mapping.
      if (end != null)
        ret.add((Mapping_VPLM_ENTITY) gen.env[i].mappingManager.getEntityMapping(NCTX, end));
    }
    return ret;
  }

  /**
   * Trace: with direction 0, side 2 gives true and side 3 gives false; any other direction flips
   * both. Any side other than 2 counts as the far end, and map[i] must be non-null.
   */
  private boolean isOwnerEnd(final int i, final int entitySide) {
    return (entitySide == 2) == (map[i].getM1Direction(NCTX) == 0);
  }

  /** The owner end is one for a composition, the target end many for a multi-valuated relation. */
  @Override
  M1RelationshipEnd.Cardinality getCardinality(final int i, final int entitySide) {
    IVPLMCoreDictionaryDefinedRelation rel = getOwnedVplmObject(i);
    // A null cardinality leaves the end unset for relations the hardcoding marks as undefined, and
    // it takes precedence over the semantics below.
    if (gen.getHardcoding().keepRelFieldsUndefined(rel))
      return null;
    // Example: a composition that is not multi-valuated, with direction 0, gives ONE at end 2 and
    // ONE at end 3; a non-composition multi-valuated relation gives MANY at both ends.
    boolean many = isOwnerEnd(i, entitySide) ? !"Composition".equals(rel.getSemantics(NCTX)) : rel.isMultiValuated(NCTX);
    return many ? M1RelationshipEnd.Cardinality.MANY : M1RelationshipEnd.Cardinality.ONE;
  }

  @Override
  M1RelationshipEnd.Action getRevisionAction(final int i, final int entitySide) {
    return null;
  }

  @Override
  M1RelationshipEnd.Action getCloneAction(final int i, final int entitySide) {
    return null;
  }

  @Override
  Boolean getPropagateModify(final int i, final int entitySide) {
    // Gives null rather than FALSE for relations whose fields the hardcoding keeps undefined;
    // getPropagateConnection follows the same rule.
    return gen.getHardcoding().keepRelFieldsUndefined(getOwnedVplmObject(i)) ? null : Boolean.FALSE;
  }

  @Override
  Boolean getPropagateConnection(final int i, final int entitySide) {
    return gen.getHardcoding().keepRelFieldsUndefined(getOwnedVplmObject(i)) ? null : Boolean.FALSE;
  }
}
