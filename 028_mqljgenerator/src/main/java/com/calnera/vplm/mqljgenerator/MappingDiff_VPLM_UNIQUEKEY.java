/*
 * Pairs two unique-key mappings, one per side, and turns each side's VPLM unique key into the M1
 * pieces a key is built from. For each key attribute it finds the attribute mapping: through the
 * key's extension mapping when the attribute belongs to an extension, and through its type mapping
 * otherwise. Simple attributes yield M1 attribute ids, basic attributes yield basic names, and the
 * composer flag adds one more basic. The m1UniqueKey field starts null and is what
 * getOwnedM1AdminObjects returns.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUK;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_EXTENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_BASIC;
import com.calnera.vplm.m1mapping.Mapping_VPLM_UNIQUEKEY;

import java.util.ArrayList;
import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_UNIQUEKEY extends MappingDiff
{
  private final Mapping_VPLM_UNIQUEKEY[] map;
  M1UniqueKey m1UniqueKey;

  MappingDiff_VPLM_UNIQUEKEY(MQLGenerator gen, Mapping_VPLM_UNIQUEKEY map0, Mapping_VPLM_UNIQUEKEY map1)
  {
    super(gen);
    map = new Mapping_VPLM_UNIQUEKEY[2];
    map[0] = map0;
    map[1] = map1;
    m1UniqueKey = null;
  }

  void accept(MappingDiffVisitor visitor) {
    visitor.visit_MappingDiff_VPLM_UNIQUEKEY(this);
  }

  Mapping_VPLM_UNIQUEKEY getMapping(int i) {
    return map[i];
  }

  ErrorObject[] getOwnedM1NativeObjects(int i) {
    ErrorObject[] ret = new ErrorObject[1];
    ret[0] = map[i].getM1UniqueKey(NCTX);
    return ret;
  }

  IVPLMCoreDictionaryUK getOwnedVplmObject(int i) {
    return map[i].getVplmUniqueKey(NCTX);
  }

  M1AdminObject[] getOwnedM1AdminObjects() {
    M1AdminObject[] ret = new M1AdminObject[1];
    ret[0] = m1UniqueKey;
    return ret;
  }

  /**
   * Returns null for a missing side. Otherwise the key's type is looked up in side i's mapping
   * manager and cast to an entity mapping.
   */
  Mapping_VPLM_ENTITY getPointedVplmTypeMapping(int i) {
    Mapping_VPLM_ENTITY ret = null;
    Mapping_VPLM_UNIQUEKEY mapuk = map[i];
    if (mapuk != null) {
      IVPLMCoreDictionaryType vt = mapuk.getVplmUniqueKey(NCTX).getType(NCTX);
      ret = (Mapping_VPLM_ENTITY) gen.env[i].mappingManager.getEntityMapping(NCTX, vt);
    }
    return ret;
  }

  /** The unique key's type in the dictionary is a type (the dictionary gives no relation here). */
  Mapping_VPLM_ENTITY getPointedVplmTypeOrRelMapping(int i) {
    return getPointedVplmTypeMapping(i);
  }

  Mapping_VPLM_EXTENSION getPointedVplmExtensionMapping(int i) {
    Mapping_VPLM_EXTENSION ret = null;
    Mapping_VPLM_UNIQUEKEY mapuk = map[i];
    if (mapuk != null) {
      IVPLMCoreDictionaryExtensionType vt = mapuk.getVplmUniqueKey(NCTX).getExtension(NCTX);
      ret = (Mapping_VPLM_EXTENSION) gen.env[i].mappingManager.getEntityMapping(NCTX, vt);
    }
    return ret;
  }

  /**
   * Keeps, in key order and as M1 ids, only the attributes mapped with pattern VPLM_SIMPLE;
   * unmapped and basic attributes are skipped. The pointed type or extension mapping must exist,
   * because it is dereferenced without a check.
   */
  List<M1Id> getM1Attributes(int i) {
    List<M1Id> ret = new ArrayList<M1Id>();
    Mapping_VPLM_UNIQUEKEY mapuk = map[i];
    if (mapuk != null) {
      IVPLMCoreDictionaryUK vt = mapuk.getVplmUniqueKey(NCTX);
      // The raw cast retypes the dictionary's list so its elements can be read as attributes; it
      // checks none of them.
      List<IVPLMCoreDictionaryAttribute> attrs = (List<IVPLMCoreDictionaryAttribute>) (List) vt.getAttributes(NCTX);
      for (IVPLMCoreDictionaryAttribute a : attrs) {
        Mapping ma = (a.getExtensionType(NCTX) == null ? getPointedVplmTypeMapping(i) : getPointedVplmExtensionMapping(i)).getAttributeMapping(NCTX, a);
        if ((ma != null) && (ma.getPattern(NCTX) == Mapping.VPLM_SIMPLE)) {
          ret.add(gen.getM1Id(((Mapping_VPLM_SIMPLE) ma).getM1Attribute(NCTX)));
        }
      }
    }
    return ret;
  }

  /**
   * Example: a key over basic attributes b1 and b2 plus the composer flag gives [b1, b2,
   * composer]. A simple attribute in the key adds nothing here, since getM1Attributes covers it. A
   * missing side gives an empty list, without the composer entry.
   */
  List<String> getM1Basics(int i) {
    List<String> ret = new ArrayList<String>();
    Mapping_VPLM_UNIQUEKEY mapuk = map[i];
    if (mapuk != null) {
      IVPLMCoreDictionaryUK vt = mapuk.getVplmUniqueKey(NCTX);
      List<IVPLMCoreDictionaryAttribute> attrs = (List<IVPLMCoreDictionaryAttribute>) (List) vt.getAttributes(NCTX);
      for (IVPLMCoreDictionaryAttribute a : attrs) {
        Mapping ma = (a.getExtensionType(NCTX) == null ? getPointedVplmTypeMapping(i) : getPointedVplmExtensionMapping(i)).getAttributeMapping(NCTX, a);
        if ((ma != null) && (ma.getPattern(NCTX) == Mapping.VPLM_SIMPLE_BASIC)) {
          ret.add(((Mapping_VPLM_SIMPLE_BASIC) ma).getM1Basic(NCTX));
        }
      }
      if (hasComposerFlag(i))
        ret.add("composer");
    }
    return ret;
  }

  /**
   * Dereferences map[i], so side i must have a mapping; getM1Basics calls it only after checking
   * that.
   */
  boolean hasComposerFlag(int i)
  {
    return getOwnedVplmObject(i).includesComposer(NCTX);
  }
}
