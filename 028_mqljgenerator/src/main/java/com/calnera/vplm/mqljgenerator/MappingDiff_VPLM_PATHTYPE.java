/*
 * Pairs two path-type mappings for diffing, building on the entity diff it extends and dispatching
 * to its own visitor method. For each slot it exposes the M1 path type and the dictionary path
 * type. It also reads the from and to ends: their scope types and relations resolved to entity
 * mappings through that slot's mapping manager, their cardinality, and their "all" flags. For a
 * local path type it derives the owning M1 type or relationship from the name prefix and the
 * parent mapping's pattern.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryPathType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryRelationType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PATHTYPE;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_PATHTYPE extends MappingDiff_VPLM_ENTITY
{
  private final Mapping_VPLM_PATHTYPE map [] = new Mapping_VPLM_PATHTYPE [2];

  /**
   * Serves as both the admin object and the M1 entity; the constructor does not set it, so it is
   * null until assigned.
   */
  M1PathType m1PathType;


  MappingDiff_VPLM_PATHTYPE (final MQLGenerator gen, final Mapping_VPLM_PATHTYPE m1, final Mapping_VPLM_PATHTYPE m2)
  {
    super (gen);
    this.map [0] = m1;
    this.map [1] = m2;
  }


  M1PathType getM1PathType ()
  {
    return this.m1PathType;
  }


  @Override
  void accept (final MappingDiffVisitor v)
  {
    v.visit_MappingDiff_VPLM_PATHTYPE (this);
  }


  @Override
  Mapping_VPLM_PATHTYPE getMapping (final int i)
  {
    return this.map [i];
  }


  @SuppressWarnings ("boxing")
  @Override
  ErrorObject <?> [] getOwnedM1NativeObjects (final int i)
  {
    return new ErrorObject <?> [] {(ErrorObject <?>) getMapping (i).getM1PathType (NCTX)};
  }


  @SuppressWarnings ("boxing")
  @Override
  IVPLMCoreDictionaryPathType getOwnedVplmObject (final int i)
  {
    return this.map [i].getVplmPathType (NCTX);
  }


  @Override
  M1AdminObject [] getOwnedM1AdminObjects ()
  {
    return new M1AdminObject [] {this.m1PathType};
  }


  @Override
  M1PathType getM1Entity ()
  {
    return this.m1PathType;
  }


  @Override
  protected M1Id processHierarchy_getM1HierarchicalEntityId (final Mapping m)
  {
    // The cast means only path-type mappings may be passed here.
    return this.gen.getM1Id (((Mapping_VPLM_PATHTYPE) m).getM1PathType (NCTX));
  }


  // m1e == 2 selects the "from" side of the path type, anything else the "to" side
  List <Mapping_VPLM_ENTITY> getScopeMapping (final int i, final int m1e)
  {
    final List <Mapping_VPLM_ENTITY> scopeMappings = new ArrayList <> ();
    // A slot without a mapping gives an empty list rather than failing.
    if (this.map [i] == null)
      return scopeMappings;

    final IVPLMCoreDictionaryPathType pt = this.map [i].getVplmPathType (NCTX);
    // The mapping manager comes from the same slot's environment, so scope classes are resolved
    // against that slot's dictionary.
    final MappingManager mgr = this.gen.env [i].mappingManager;
    final List <IVPLMCoreDictionaryBaseClass> scopeclasses = new ArrayList <> ();
    try
    {
      if (m1e == 2)
      {
        // Types are added before relations, so the result lists type mappings first.
        scopeclasses.addAll (pt.getFromType (NCTX, false));
        scopeclasses.addAll (pt.getFromRelation (NCTX, false));
      }
      else
      {
        scopeclasses.addAll (pt.getToType (NCTX, false));
        scopeclasses.addAll (pt.getToRelation (NCTX, false));
      }
    }
    catch (final Exception e)
    {
      // Any failure in the dictionary queries is rethrown as an MQLGeneratorException.
      throw new MQLGeneratorException (e);
    }

    for (final IVPLMCoreDictionaryBaseClass scopeclass : scopeclasses)
    {
      final Mapping_VPLM_ENTITY eM = (Mapping_VPLM_ENTITY) mgr.getEntityMapping (NCTX, scopeclass);
      if (eM != null)
      {
        scopeMappings.add (eM);
      }
      else
      {
        // Every scope class must have an entity mapping; the first missing one stops the whole
        // lookup with its class kind and name.
        throw new MQLGeneratorException (this + " : cannot retrieve mapping of " + scopeclass.getClass ().getSimpleName () + " \"" + scopeclass.getName (NCTX) + "\"");
      }
    }

    return scopeMappings;
  }


  M1RelationshipEnd.Cardinality getCardinality (final int i, final int m1e)
  {
    M1RelationshipEnd.Cardinality res = null;
    final IVPLMCoreDictionaryPathType pt = this.map [i].getVplmPathType (NCTX);
    // Only the from end is read from the dictionary; any other m1e gets UNDEFINED, so the method
    // returns null.
    IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality c = (m1e == 2) ? pt.getFromCardinality (NCTX, false)
        : IVPLMCoreDictionaryRelationType.IVPLMCoreDictionaryRelationTypeCardinality.UNDEFINED;
    // Only ONE and MANY are translated; every other value leaves the result null.
    switch (c)
    {
    case ONE:
      res = M1RelationshipEnd.Cardinality.ONE;
      break;
    case MANY:
      res = M1RelationshipEnd.Cardinality.MANY;
      break;
    default:
    }
    return res;
  }


  boolean hasAllTypeFlag (final int i, final int m1e)
  {
    // A missing slot reports false instead of failing.
    if (this.map [i] != null)
    {
      final IVPLMCoreDictionaryPathType pt = this.map [i].getVplmPathType (NCTX);
      final boolean b = (m1e == 2) ? pt.isFromTypeAll (NCTX, false) : pt.isToTypeAll (NCTX, false);
      return b;
    }
    return false;
  }


  boolean hasAllRelFlag (final int i, final int m1e)
  {
    if (this.map [i] != null)
    {
      final IVPLMCoreDictionaryPathType pt = this.map [i].getVplmPathType (NCTX);
      return ((m1e == 2) ? pt.isFromRelationAll (NCTX, false) : pt.isToRelationAll (NCTX, false));
    }
    return false;
  }


  protected M1Id getM1NativePathTypeOwner (final int i)
  {
    // Non-local path types have no native owner, so the method returns null for them.
    if (getMapping (i).isM1PathTypeLocal (NCTX))
    {
      final String name = getMapping (i).getM1PathType (NCTX).getName ();
      // For "Part.Link" the owner name is "Part"; a name without a dot or starting with one
      // (position 0) is rejected.
      final int LastDotPos = name.lastIndexOf ('.');
      if (LastDotPos <= 0)
        throw new MQLGeneratorException (this + " : wrong local pathtype format, '.' character expected");
      final String ownerName = name.substring (0, LastDotPos);
      final Mapping p = getMapping (i).getParent (NCTX);
      final M1Id.AdminType aType;
      // the owner kind depends on the mapping pattern of the parent
      switch (p.getPattern (NCTX))
      {
      // Pattern 0 gives a type owner and patterns 2 and 18 a relationship owner; any other pattern
      // throws.
      case 0:
        aType = M1Id.AdminType.TYPE;
        break;
      case 2:
      case 18:
        aType = M1Id.AdminType.RELATIONSHIP;
        break;
      default:
        throw new MQLGeneratorException (this + " : unsupported local pathtype owner mapping pattern " + getMapping (i).getParent (NCTX).getPatternName (NCTX));
      }
      return this.gen.getM1Id (aType, ownerName);
    }
    return null;
  }
}
