/*
 * Pairs two relationship-class mappings, one per side (index 0 or 1), and answers the
 * relation-class diff's questions for them, with each side's lookups going through gen.env[i].
 * Attributes, volatiles, super type and abstract flag are read from each side's VPLM class. End
 * scopes come from the relationship-end mappings of the side's M1 relationship, while the other
 * end properties are constants. The inherited m1Relationship field is what getM1Relationship,
 * getM1Entity and getOwnedM1AdminObjects all return.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONSHIP_END;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;
import matrix.db.RelationshipType;

class MappingDiff_VPLM_REL extends MappingDiff_VPLM_RELATIONCLASS
{
  private final Mapping_VPLM_REL[] map;

  /**
   * Either argument may be null; getAttributes, getVolatiles and getScopeMapping then give empty
   * results for that side instead of failing.
   */
  MappingDiff_VPLM_REL(MQLGenerator gen, Mapping_VPLM_REL map0, Mapping_VPLM_REL map1)
  {
    super(gen, null, null);
    map = new Mapping_VPLM_REL[2];
    map[0] = map0;
    map[1] = map1;
  }

  /**
   * A relationship class (pattern 2) becoming a relation class (pattern 18): this diff holds
   * relationship-class mappings on both sides only, so the conversion is refused.
   */
  MappingDiff_VPLM_REL(MQLGenerator gen, Mapping_VPLM_REL map0, com.calnera.vplm.m1mapping.Mapping_VPLM_RELATIONCLASS map1)
  {
    this(gen, map0, (Mapping_VPLM_REL) null);
    throw new MQLGeneratorNotSupported(map0 + " : conversion to relation class " + map1 + " is not supported");
  }

  M1Relationship getM1Relationship() {
    return m1Relationship;
  }

  void accept(MappingDiffVisitor visitor) {
    visitor.visit_MappingDiff_VPLM_REL(this);
  }

  Mapping_VPLM_REL getMapping(int i) {
    return map[i];
  }

  /**
   * Uses map[i] without a null check, so side i must have a mapping; the single element is that
   * side's M1 relationship type.
   */
  ErrorObject[] getOwnedM1NativeObjects(int i) {
    ErrorObject[] ret = new ErrorObject[1];
    ret[0] = map[i].getM1Relationship(NCTX);
    return ret;
  }

  IVPLMCoreDictionaryType getOwnedVplmObject(int i) {
    return map[i].getVplmClass(NCTX);
  }

  M1AdminObject[] getOwnedM1AdminObjects() {
    M1AdminObject[] ret = new M1AdminObject[1];
    ret[0] = m1Relationship;
    return ret;
  }

  @Override
  protected List<IVPLMCoreDictionaryAttribute> getAttributes(int i)
  {
    // A missing side yields a new empty list rather than null, so callers can loop over both sides
    // alike; inherited attributes are included only when doProcessInheritedAttributes(i) says so.
    if (map[i] != null)
      return map[i].getVplmClass(NCTX).getAttributes(NCTX, doProcessInheritedAttributes(i));
    return new ArrayList<IVPLMCoreDictionaryAttribute>();
  }

  @Override
  protected List<IVPLMCoreDictionaryVolatile> getVolatiles(int i)
  {
    if (map[i] != null)
      return map[i].getVplmClass(NCTX).getVolatiles(NCTX, doProcessInheritedAttributes(i));
    return new ArrayList<IVPLMCoreDictionaryVolatile>();
  }

  @Override
  M1Relationship getM1Entity() {
    return m1Relationship;
  }

  @Override
  IVPLMCoreDictionaryType processHierarchy_getSuperType(int i)
  {
    return map[i].getVplmClass(NCTX).getSuperType(NCTX);
  }

  @Override
  protected boolean processHierarchy_isAbstract(int i)
  {
    return map[i].getVplmClass(NCTX).isAbstract(NCTX);
  }

  @Override
  protected M1Id processHierarchy_getM1HierarchicalEntityId(Mapping m)
  {
    // The cast holds only for relationship-class mappings; any other Mapping subtype throws
    // ClassCastException.
    return gen.getM1Id(((Mapping_VPLM_REL)m).getM1Relationship(NCTX));
  }

  /**
   * The ends come from the relationship-end mappings: 2 the from end, 3 the to end; an end
   * inherited unchanged from the super relationship gives an empty list.
   */
  @Override
  List<Mapping_VPLM_ENTITY> getScopeMapping(final int i, final int entitySide) {
    List<Mapping_VPLM_ENTITY> ret = new ArrayList<Mapping_VPLM_ENTITY>();
    Mapping_VPLM_ENTITY m = getPointedVplmTypeMapping(i, entitySide);
    if (m != null)
      ret.add(m);
    return ret;
  }

  /** Relationship-class ends are many-to-many, with no propagation and no revision or clone action. */
  @Override
  M1RelationshipEnd.Cardinality getCardinality(final int i, final int entitySide) {
    return M1RelationshipEnd.Cardinality.MANY;
  }

  @Override
  boolean isCompositional(final int i) {
    return false;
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
    return Boolean.FALSE;
  }

  @Override
  Boolean getPropagateConnection(final int i, final int entitySide) {
    return Boolean.FALSE;
  }

  /**
   * Reads the target type of the end endNum mapping of this side's M1 relationship. When the super
   * type's mapping has the same pattern, it compares that target by UUID with the super's target
   * at the same end. Example: end 3 targets type T both here and in the super relationship, so tm
   * becomes null and the method returns null. A null side also gives null.
   */
  Mapping_VPLM_ENTITY getPointedVplmTypeMapping(int i, int endNum) {
    if (map[i] != null) {
      Mapping_VPLM_REL mapvr = map[i];
      MappingManager manager = gen.env[i].mappingManager;
      RelationshipType m1Rel = mapvr.getM1Relationship(NCTX);
      // The cast assumes the mapping manager holds a relationship-end mapping for this end; any
      // other kind throws ClassCastException.
      Mapping_VPLM_RELATIONSHIP_END endm = (Mapping_VPLM_RELATIONSHIP_END) manager.getRelationshipMapping(NCTX, m1Rel, endNum);
      IVPLMCoreDictionaryBaseObject tm = endm.getVplmRelationship(NCTX).getTargetType(NCTX);
      IVPLMCoreDictionaryType st = processHierarchy_getSuperType(i);
      if (st != null) {
        Mapping superMap = manager.getEntityMapping(NCTX, st);
        // a target type inherited unchanged from the super relationship is not reported
        if (mapvr.getPattern(NCTX) == superMap.getPattern(NCTX)) {
          // Only equal patterns make this cast of the super mapping to a relationship-class
          // mapping hold.
          m1Rel = ((Mapping_VPLM_REL)superMap).getM1Relationship(NCTX);
          endm = (Mapping_VPLM_RELATIONSHIP_END) manager.getRelationshipMapping(NCTX, m1Rel, endNum);
          IVPLMCoreDictionaryBaseObject stm = endm.getVplmRelationship(NCTX).getTargetType(NCTX);
          if (tm.getUuid(NCTX).equals(stm.getUuid(NCTX)))
            tm = null;
        }
      }
      if (tm != null)
        return (Mapping_VPLM_ENTITY) manager.getEntityMapping(NCTX, tm);
    }
    return null;
  }
}
