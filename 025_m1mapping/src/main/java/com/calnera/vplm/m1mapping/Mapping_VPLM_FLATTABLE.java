/*
 * Maps one VPLM flat table to an M1 flat table type and holds its column and index mappings.
 * addMapping indexes each child by VPLM id and by M1 id; lookups from either side check these
 * maps, then fall back to mappingManager.dynamicMappingManager when it is set. dump writes the
 * VPLM_FLATTABLE block with the table names followed by the sorted children. Unlike the entity
 * mappings, no super class is consulted.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTable;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableIndex;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class Mapping_VPLM_FLATTABLE extends Mapping implements IMappingHoldingVPLMFlatTable, IMappingHoldingM1FlatTableType {
   final protected String m1FlatTableName;

   Map vplmHash        = new HashMap(); // K=vplm obj id, V=Mapping_VPLM_COLUMN | Mapping_VPLM_INDEX
   Map m1Hash          = new HashMap(); // K=m1 id, V=Mapping_VPLM_COLUMN | Mapping_VPLM_INDEX

   /*package*/ Mapping_VPLM_FLATTABLE(MappingManager mgr, IVPLMCoreDictionaryFlatTable vplmFlatTable, String m1FlatTableName, Mapping parent) {
      super(mgr, vplmFlatTable, parent, getM1Id(m1FlatTableName));
      this.m1FlatTableName = m1FlatTableName;
   }

   static String getM1Id(String m1FlatTableName) {
      // A table named T gets the key "ftb@T".
      return ("ftb@" + m1FlatTableName);
   }

   /*override*/ /*package*/ void dump(Context context, Writer writer, final String indent) throws IOException {
      writer.write(indent + "<!-- FlatTable -->\n");
      writer.write(indent + "<pattern.VPLM_FLATTABLE>\n");
      writer.write(indent + "  <vplm.FlatTable name=\"" + getVplmFlatTable(context).getName(context) + "\" />\n");
      writer.write(indent + "  <m1.flattabletype name=\"" + m1FlatTableName + "\" />\n\n");

      dumpOtherElems(context, writer, indent + "  ");

      writer.write(indent + "</pattern.VPLM_FLATTABLE>\n\n");
   }

   /*package*/ void dumpOtherElems(Context context, Writer writer, String indent) throws IOException {
      // Only vplmHash values are written, so a child added with a null VPLM id is in m1Hash alone
      // and never dumped.
      List mappingList = new ArrayList(vplmHash.values());
      // Sorting makes the output order independent of hash map iteration.
      Collections.sort(mappingList, new MappingComparator(context, mappingManager));

      Iterator it = mappingList.iterator();
      while (it.hasNext()) {
         Mapping mapping = (Mapping) it.next();
         mapping.dump(context, writer, indent);
      }
   }

   /*package*/ void addMapping(Context context, Mapping mapping) {
      // Every child goes into the same two maps with no pattern switch; a repeated VPLM id throws
      // after put has already replaced the earlier entry.
      String id = mapping.getVplmId(context);
      if (id != null) {
         if (vplmHash.put(id, mapping) != null)
            throw new DuplicatedMappingEntryException("Duplicated VPLM Mapping Entry \"" + id + "\"");
      }

      // A repeated M1 id silently replaces the earlier child.
      id = mapping.getM1Id();
      if (id != null) {
         m1Hash.put(id, mapping);
      }
   }

   /*package*/ Mapping getMappingForVplm(Context context, IVPLMCoreDictionaryBaseObject obj) {
      // The manager turns the object into the string used as the vplmHash key.
      String id = mappingManager.getVplmId(context, obj);
      return getMappingForVplm(id);
   }

   /*package*/ Mapping getMappingForVplm(String vplmId) {
      return (Mapping) vplmHash.get(vplmId);
   }

   Mapping getMappingForM1(String m1Id) {
      return (Mapping) m1Hash.get(m1Id);
   }

   @Override
   public int getPattern(Context context) {
      return Mapping.VPLM_FLATTABLE;
   }

   @Override
   public String getPatternName(Context context) {
      return "VPLM_FLATTABLE";
   }

   public IVPLMCoreDictionaryFlatTable getVplmFlatTable(Context context) {
      return (IVPLMCoreDictionaryFlatTable) vplmObj;
   }

   public FlatTableType getM1FlatTableType(Context context) {
      // Builds a new FlatTableType on each call.
      return new FlatTableType(m1FlatTableName);
   }

   /**
    * Local vplmHash first, then the dynamic manager; the index lookup by VPLM object follows the
    * same order.
    */
   public Mapping getColumnMapping(Context context, IVPLMCoreDictionaryFlatTableColumn jobject) {
      Mapping ret = getMappingForVplm(context, jobject);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicColumnMapping(context, this, jobject);
         }
      }
      return ret;
   }

   public Mapping getColumnMapping(Context context, Column m1Obj) {
      // Columns and indexes share one m1Hash, so a hit depends on the key string produced by each
      // class's own getM1Id.
      String id = Mapping_VPLM_COLUMN.getM1Id(m1Obj.getName());
      Mapping ret = getMappingForM1(id);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicColumnMapping(context, this, m1Obj);
         }
      }
      return ret;
   }

   public Mapping getIndexMapping(Context context, IVPLMCoreDictionaryFlatTableIndex jobject) {
      Mapping ret = getMappingForVplm(context, jobject);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicIndexMapping(context, this, jobject);
         }
      }
      return ret;
   }

   public Mapping getIndexMapping(Context context, FlatTableIndexType m1Obj) {
      // Uses the "idx@" key built by Mapping_VPLM_INDEX, the same form the index mapping registers
      // under.
      String id = Mapping_VPLM_INDEX.getM1Id(m1Obj.getName());
      Mapping ret = getMappingForM1(id);
      if (ret == null) {
         MappingManager vplmMgr = mappingManager;
         if (vplmMgr.dynamicMappingManager != null) {
            ret = vplmMgr.dynamicMappingManager.getDynamicIndexMapping(context, this, m1Obj);
         }
      }
      return ret;
   }

   /*override*/ public void accept(MappingVisitor visitor) {
      visitor.visit_Mapping_VPLM_FLATTABLE(this);
   }   
}
