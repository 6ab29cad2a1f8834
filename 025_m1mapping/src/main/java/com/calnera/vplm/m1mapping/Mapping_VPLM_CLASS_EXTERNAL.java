package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;

/**
 * Mapping -> VPLM_CLASS_EXTERNAL
 */
public class Mapping_VPLM_CLASS_EXTERNAL extends Mapping_VPLM_ENTITY
      implements IMappingHoldingVPLMType
{
   /**
    * Constructor.
    * @param vplmClass Dictionary Entity Class
    * @param parent parent Mapping
    */
   Mapping_VPLM_CLASS_EXTERNAL(MappingManager mappingManager, IVPLMCoreDictionaryType vplmClass, Mapping parent)
   {
      // A null M1 identifier is passed because an external class maps to no M1 type, so nothing is
      // keyed for it on the M1 side.
      super(mappingManager, vplmClass, parent, null);
   }

   /**
    * Dump the Mapping data (created for mapping loader) on Writer.
    */
   void dump(Context context, Writer val, String spacer) throws IOException
   {
      // Get EntityType from VPLM side
      String coreType = getVplmClass(context).getCoreType(context);
      // As for VPLM_CLASS, a missing core type is written as a "vplm.Class" element.
      if (coreType == null)
         coreType = "Class"; // default class

      val.write(spacer + "<!-- External Class -->" + "\n");
      val.write(spacer + "<pattern.VPLM_CLASS_EXTERNAL>" + "\n");
      val.write(spacer + "  <vplm." + coreType + " name=\"" + getVplmClass(context).getName(context) + "\" />" + "\n");
      // Only externals are written; unlike VPLM_CLASS there are no other nested elements and no M1
      // element.
      dumpExternals(val, spacer + "  ");
      val.write(spacer + "</pattern.VPLM_CLASS_EXTERNAL>" + "\n\n");
   }


   /**
    * Get the Pattern identifier from Mapping, it should be unique for all endian data file.
    */
   public int getPattern(Context context) { return (Mapping.VPLM_CLASS_EXTERNAL); }
   /**
    * Get the Pattern name from Mapping, it should be unique for all endian data file.
    */
   public String getPatternName(Context context) { return ("VPLM_CLASS_EXTERNAL"); }

   /**
    * Get the VPM Class for this Mapping.
    */
   public IVPLMCoreDictionaryType getVplmClass(Context context) { return ((IVPLMCoreDictionaryType) vplmObj); }


   // [M1 Data]

   // Does not share any type with M1.


   /**
    * Accept to external mapping visitor.
    */
   public void accept(MappingVisitor visitor)
   {
      visitor.visit_Mapping_VPLM_CLASS_EXTERNAL(this);
   }

}
