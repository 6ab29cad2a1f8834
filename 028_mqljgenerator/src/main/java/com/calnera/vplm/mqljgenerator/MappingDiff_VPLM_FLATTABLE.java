/*
 * Pairs two flat-table mappings, one per slot, so that a diff over them can be handled by a
 * MappingDiffVisitor. For either slot it exposes the M1 flat table as the single native object and
 * the dictionary flat table as the VPLM object. The one admin object is m1FlatTable, which starts
 * as null. Two queries read the slot's dictionary table: whether any column is a sub-table column
 * (master-detail) and whether the table is add-only.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTable;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;
import com.calnera.vplm.m1mapping.Mapping_VPLM_FLATTABLE;

import java.util.List;

import matrix.db.ErrorObject;

class MappingDiff_VPLM_FLATTABLE extends MappingDiff
{
  /**
   * Exactly two slots; getMapping and the owned-object accessors index into it directly, so an
   * index other than 0 or 1 throws.
   */
  private final Mapping_VPLM_FLATTABLE map [] = new Mapping_VPLM_FLATTABLE [2];

  M1FlatTableType m1FlatTable;


  MappingDiff_VPLM_FLATTABLE (final MQLGenerator gen, final Mapping_VPLM_FLATTABLE mvplmflattable, final Mapping_VPLM_FLATTABLE mvplmflattable2)
  {
    super (gen);
    this.map [0] = mvplmflattable;
    this.map [1] = mvplmflattable2;
    this.m1FlatTable = null;
  }


  @Override
  void accept (final MappingDiffVisitor v)
  {
    v.visit_MappingDiff_VPLM_FLATTABLE (this);
  }


  @Override
  Mapping_VPLM_FLATTABLE getMapping (final int i)
  {
    return this.map [i];
  }


  @SuppressWarnings ("boxing")
  @Override
  ErrorObject <?> [] getOwnedM1NativeObjects (final int i)
  {
    // Each slot yields one native object: its M1 flat table type, cast to ErrorObject.
    return new ErrorObject <?> [] {(ErrorObject <?>) this.map [i].getM1FlatTableType (NCTX)};
  }


  @SuppressWarnings ("boxing")
  @Override
  IVPLMCoreDictionaryFlatTable getOwnedVplmObject (final int i)
  {
    return this.map [i].getVplmFlatTable (NCTX);
  }


  @Override
  M1AdminObject [] getOwnedM1AdminObjects ()
  {
    // The array always has one element, which is null until m1FlatTable is assigned.
    return new M1AdminObject [] {this.m1FlatTable};
  }


  protected boolean isMasterDetail (final int index)
  {
    // Stops at the first sub-table column; a table with no columns counts as not master-detail. A
    // mapping must exist in that slot.
    for (final IVPLMCoreDictionaryFlatTableColumn c : getMapping (index).getVplmFlatTable (NCTX).getColumns (NCTX))
    {
      if (c.isSubTableColumn (NCTX))
        return true;
    }
    return false;
  }


  protected boolean isAddOnly (final int index)
  {
    return getMapping (index).getVplmFlatTable (NCTX).isAddOnly (NCTX);
  }


}
