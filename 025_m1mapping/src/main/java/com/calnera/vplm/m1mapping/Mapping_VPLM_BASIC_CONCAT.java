package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;

import java.io.IOException;
import java.io.Writer;
import java.util.List;

import matrix.db.Context;

/**
 * Mapping -> VPLM_BASIC_CONCAT
 */
public class Mapping_VPLM_BASIC_CONCAT extends Mapping implements IMappingHoldingM1Basic {
   protected final String m1Basic;
   protected final IVPLMCoreDictionaryAttribute[] vplmList; // List of IVPLMCoreDictionaryAttribute
   protected final IVPLMCoreDictionaryAttribute[] vplmContextList; // List of IVPLMCoreDictionaryAttribute; this list can be null

   /**
    * Constructor.
    * @param mappingManager Mapping Manager
    * @param vplmList List of Attribute
    * @param vplmContextList List of Context; this list can be null
    * @param m1Basic Basic name
    * @param parent parent Mapping
    */
   Mapping_VPLM_BASIC_CONCAT(MappingManager mappingManager, List<IVPLMCoreDictionaryAttribute> vplmList, List<IVPLMCoreDictionaryAttribute> vplmContextList, String m1Basic, Mapping parent)
   {
      // The key is "bas@" plus the basic name, so two concat mappings onto the same M1 basic share
      // one identifier whatever their VPLM attribute lists hold.
      super(mappingManager, null, parent, getM1Id(m1Basic));
      this.m1Basic = m1Basic;
      // Lists are copied into arrays here, so later changes to the caller's lists do not reach
      // this mapping; a null vplmList throws here, unlike the context list.
      this.vplmList = vplmList.toArray(new IVPLMCoreDictionaryAttribute[vplmList.size()]);
      // A null context list stays null rather than becoming empty, and dump, toString and
      // VplmConcat all test for that null.
      this.vplmContextList = vplmContextList != null ? vplmContextList.toArray(new IVPLMCoreDictionaryAttribute[vplmContextList.size()]) : null;
   }

   /**
    * Build a Identifier used by super class Mapping as key.
    * @param m1Basic Basic name
    * @return identifier
    */
   static String getM1Id(String m1Basic)
   {
      return ("bas" + "@" + m1Basic);
   }

   /**
    * Dump the Mapping data (created for mapping loader) on Writer.
    */
   void dump(Context context, Writer val, String spacer) throws IOException {
      val.write(spacer + "<!-- Basic Concat -->" + "\n");
      val.write(spacer + "<pattern.VPLM_BASIC_CONCAT>" + "\n");
      // Context attributes are written before the local attributes, keeping the order they had in
      // the constructor lists.
      if (vplmContextList != null)
         for (int i = 0; i < vplmContextList.length; i++)
            val.write(spacer + "  <vplm.Context.Simple name=" + "\"" + vplmContextList[i].getName(context) + "\" />" + "\n");
      for (int i = 0; i < vplmList.length; i++)
         val.write(spacer + "  <vplm.Simple name=" + "\"" + vplmList[i].getName(context) + "\" />" + "\n");
      val.write(spacer + "  <m1.basic name=" + "\"" + getM1Basic(context) + "\" />" + "\n");
      val.write(spacer + "</pattern.VPLM_BASIC_CONCAT>" + "\n\n");
   }

   /**
    * Format this mapping, as clear string.
    */
   public String toString()
   {
      StringBuffer sb = new StringBuffer(256);
      sb.append("Mapping(");
      sb.append("pattern=");
      sb.append(getPatternName(null));
      sb.append(",");
      sb.append("vplmname=");
      sb.append("(");
      // With a context list, the context group closes with "),"; for example contexts a,b and
      // local x gives "(context=(a,b),x))".
      if (vplmContextList != null)
      {
         sb.append("context=");
         sb.append("(");
         for (int i = 0; i < vplmContextList.length; i++)
         {
            sb.append(vplmContextList[i].getName(null));
            if (i < vplmContextList.length - 1)
               sb.append(",");
            else
               sb.append("),");
         }
      }
      // If vplmList is empty the closing "))" is never appended, so the text is left unbalanced.
      for (int i = 0; i < vplmList.length; i++)
      {
         sb.append(vplmList[i].getName(null));
         if (i < vplmList.length - 1)
            sb.append(",");
         else
            sb.append("))");
      }
      return (sb.toString());
   }

   /**
    * Get the Pattern identifier from Mapping, it should be unique for all endian data file.
    */
   public int getPattern(Context context) { return (Mapping.VPLM_BASIC_CONCAT); }
   /**
    * Get the Pattern name from Mapping, it should be unique for all endian data file.
    */
   public String getPatternName(Context context) { return ("VPLM_BASIC_CONCAT"); }

   // [M1 Data]

   /**
    * Get the M1 Basic data for this Mapping.
    */
   public String getM1Basic(Context context) { return (m1Basic); }


   /**
    * Accept to external mapping visitor.
    */
   public void accept(MappingVisitor visitor)
   {
      visitor.visit_Mapping_VPLM_BASIC_CONCAT(this);
   }


   // Mapping Data

   /**
    * public class dedicated to access VPLM data.
    */
   public class VplmConcat {
      public final IVPLMCoreDictionaryAttribute[] localList;
      public final IVPLMCoreDictionaryAttribute[] contextList;
      private VplmConcat(IVPLMCoreDictionaryAttribute[] localList, IVPLMCoreDictionaryAttribute[] contextList)
      {
         // Each array is cloned, so a caller replacing entries in localList or contextList cannot
         // alter the mapping's own arrays.
         this.localList = localList != null ? localList.clone() : null;
         this.contextList = contextList != null ? contextList.clone() : null;
      }
   }

   /**
    * Get the VPLM data for this Mapping.
    */
   public VplmConcat getVplmConcat(Context context) { return (new VplmConcat(vplmList, vplmContextList)); }

}
