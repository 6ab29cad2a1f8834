package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnit;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Dimension;
import matrix.db.Vault;

/**
 * Mapping -> VPLM_DIMENSION and associated SubMapping
 */
public class Mapping_VPLM_DIMENSION extends Mapping
      implements IMappingHoldingVPLMDimension,
                 IMappingHoldingM1Dimension
{
   protected final String m1DimensionName;

   /** Hash list of Mapping associated (simple VPLM ID as key) to this Dimension */
   Map<String, Mapping> vplmHash = new HashMap<String, Mapping>();
   /** Hash list of Mapping associated (simple M1 ID as key) to this Dimension */
   Map<String, Mapping> m1Hash = new HashMap<String, Mapping>();

   /**
    * Constructor.
    * @param vplmDimension Dictionary Dimension
    * @param m1DimensionName The M1 UOM Dimension name
    * @param parent parent Mapping
    */
   Mapping_VPLM_DIMENSION(MappingManager mappingManager, IVPLMCoreDictionaryDimension vplmDimension, String m1DimensionName, Mapping parent)
   {
      super(mappingManager, vplmDimension, parent, getM1Id(m1DimensionName));
      this.m1DimensionName = m1DimensionName;
   }

   /**
    * Build a Identifier used by super class Mapping as key.
    * @param m1DimensionName M1 UOM Dimension name
    * @return identifier
    */
   static String getM1Id(String m1DimensionName)
   {
      return ("dim" + "@" + m1DimensionName);
   }

   /**
    * Dump the Mapping data (created for mapping loader) on Writer.
    */
   void dump(Context context, Writer val, String spacer) throws IOException
   {
      val.write(spacer + "<!-- Dimension -->" + "\n");
      val.write(spacer + "<pattern.VPLM_DIMENSION>" + "\n");
      val.write(spacer + "  <vplm.Dimension name=" + "\"" + getVplmDimension(context).getName(context) + "\" />" + "\n");
      val.write(spacer + "  <m1.dimension name=" + "\"" + m1DimensionName + "\" />" + "\n\n");
      dumpOtherElems(context, val, spacer + "  ");
      val.write(spacer + "</pattern.VPLM_DIMENSION>" + "\n\n");
   }

   /**
    * Dump VPM Mapping hold by this class if applicable (create Pattern traduction), to Writer.
    * @param context context
    * @param val Writer to save traduction data
    * @param spacer padding string
    * @throws IOException I/O error
    */
   void dumpOtherElems(Context context, Writer val, String spacer) throws IOException
   {
      ArrayList<Mapping> allMap = new ArrayList<Mapping>(vplmHash.values());
      // Sorting gives a stable dump order whatever the HashMap iteration order is.
      Collections.sort(allMap, new MappingComparator(context, mappingManager));
      for (Mapping map : allMap)
         map.dump(context, val, spacer);
   }

   /**
    * Add a Mapping into Mapping List (sub elements hold by this Mapping object), usefull for UOM.
    */
   void addMapping(Context context, Mapping mapping)
   {
      String key = mapping.getVplmId(context);
      // A null VPLM id skips the VPLM table, so such a mapping can still be found by its M1 id.
      if (key != null)
         if (vplmHash.put(key, mapping) != null)
            throw new DuplicatedMappingEntryException("Duplicated VPLM Mapping Entry \"" + key + "\"");
      key = mapping.getM1Id();
      if (key != null)
         m1Hash.put(key, mapping);
   }

   /**
    * Get VPM UOM Mapping associated Mapping, using IVPLMCoreDictionaryBaseObject.
    */
   Mapping getMappingForVplm(Context context, IVPLMCoreDictionaryBaseObject vplmObject)
   {
      return (getMappingForVplm(mappingManager.getVplmId(context, vplmObject)));
   }

   /**
    * Get VPM UOM Mapping associated Mapping, using VPM Entity ID (simple format).
    */
   Mapping getMappingForVplm(String vplmSimpleId)
   {
      return (vplmHash.get(vplmSimpleId));
   }

   /**
    * Get M1 UOM Mapping associated Mapping, using M1 UOM ID (simple format).
    */
   Mapping getMappingForM1(String m1SimpleId)
   {
      return (m1Hash.get(m1SimpleId));
   }

   /**
    * Get the Pattern identifier from Mapping, it should be unique for all endian data file.
    */
   public int getPattern(Context context) { return (Mapping.VPLM_DIMENSION); }
   /**
    * Get the Pattern name from Mapping, it should be unique for all endian data file.
    */
   public String getPatternName(Context context) { return ("VPLM_DIMENSION"); }

   /**
    * Get the VPM Dimension for this Mapping.
    */
   public IVPLMCoreDictionaryDimension getVplmDimension(Context context) { return ((IVPLMCoreDictionaryDimension) vplmObj); }


   // [M1 Data]

   /**
    * Get the M1 UOM Dimension for this mapping.
    */
   public Dimension getM1Dimension(Context context) { return (new Dimension(m1DimensionName, new Vault(""))); }


   /**
    * Get the Unit Mapping associated to this dimension, from VPM Unit, using dynamic mapping management.
    */
   public Mapping getUnitMapping(Context context, IVPLMCoreDictionaryUnit vplmUnit)
   {
      Mapping umap = getMappingForVplm(context, vplmUnit);
      // Falls back to the dynamic manager only on a miss and only when one is set; otherwise null
      // is returned.
      if (umap == null && mappingManager.dynamicMappingManager != null)
         umap = mappingManager.dynamicMappingManager.getDynamicUnitMapping(context, this, vplmUnit);
      return (umap);
   }

   /**
    * Get the Unit Mapping associated to this dimension, from M1 Unit, using dynamic mapping management.
    */
   public Mapping getUnitMapping(Context context, Unit m1Unit)
   {
      // The lookup key is built with the unit pattern's own id rule, so it must match the ids
      // stored by addMapping.
      Mapping umap = getMappingForM1(Mapping_VPLM_UNIT.getM1Id(m1Unit.getName()));
      if (umap == null && mappingManager.dynamicMappingManager != null)
         umap = mappingManager.dynamicMappingManager.getDynamicUnitMapping(context, this, m1Unit);
      return (umap);
   }

   /**
    * Accept to external mapping visitor.
    */
   public void accept(MappingVisitor visitor)
   {
      visitor.visit_Mapping_VPLM_DIMENSION(this);
   }

}
