package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import java.io.IOException;
import java.io.Writer;

import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Vault;

/**
 * Mapping -> VPLM_CLASS
 */
public class Mapping_VPLM_CLASS extends Mapping_VPLM_ENTITY
      implements IMappingHoldingVPLMType,
                 IMappingHoldingM1BusinessType
{
   protected final String m1BusinessTypeName;

   protected final boolean mxtnrSubmitted;

   /**
    * Constructor.
    * @param vplmClass Dictionary Entity Class
    * @param m1Type M1 type of the class
    * @param parent parent ObjectMapping
    * @param mxtnrSubmitted Specify if the business type m1Type can be submit with MxTNR Model
    */
   Mapping_VPLM_CLASS(MappingManager mappingManager, IVPLMCoreDictionaryType vplmClass, String m1Type, Mapping parent, boolean mxtnrSubmitted)
   {
      super(mappingManager, vplmClass, parent, getM1Id(m1Type));
      this.m1BusinessTypeName = m1Type;
      this.mxtnrSubmitted = mxtnrSubmitted;
   }

   /**
    * Build a Identifier used by super class Mapping as key.
    * @param m1Type M1 Type Name
    * @return the Identifier
    */
   static String getM1Id(String m1Type)
   {
      return ("typ" + "@" + m1Type);
   }

   /**
    * Dump the Mapping data (created for mapping loader) on Writer.
    */
   void dump(Context context, Writer val, String spacer) throws IOException
   {
      // Get EntityType from VPLM side
      String coreType = getVplmClass(context).getCoreType(context);
      // A class with no core type is written as a "vplm.Class" element.
      if (coreType == null)
         coreType = "Class"; // default class
      // Inheritance context
      int inheritance = getM1Inheritance();
      String mapping_where_clause = getM1WhereClause(context); // for this mapping
      Boolean readOnly = getReadOnly(); // for this mapping

      Mapping_VPLM_ENTITY superMap = getSuperClassMapping(context);
      // A value equal to the super class's value is written as absent, so the loader is expected
      // to take it by inheritance; differing values are still written out.
      if (superMap != null) // if inherited, skip where clause & readOnly equal to the super class ones
      {
         // The null check comes first because equals is called on this mapping's own where clause.
         if (mapping_where_clause != null && mapping_where_clause.equals(superMap.getM1WhereClause()))
            mapping_where_clause = null;
         if (readOnly != null && readOnly.equals(superMap.getReadOnly()))
            readOnly = null;
      }
      val.write(spacer + "<!-- Class -->" + "\n");
      val.write(spacer + "<pattern.VPLM_CLASS>" + "\n");
      val.write(spacer + "  <vplm." + coreType + " name=\"" + getVplmClass(context).getName(context) + "\"");
      // Inheritance 1 writes "yes" and 2 writes "no"; any other value writes no keep_inheritance
      // attribute.
      if (inheritance == 1)
         val.write(" keep_inheritance=\"yes\"");
      else if (inheritance == 2)
         val.write(" keep_inheritance=\"no\"");
      if (readOnly != null)
         val.write(" read_only=\"" + (readOnly.booleanValue() ? "yes" : "no") + "\"");
      if (sdFormat != null)
         val.write(" sd_format=\"" + sdFormat + "\"");
      val.write(" />" + "\n");
      val.write(spacer + "  <m1.type name=\"" + m1BusinessTypeName + "\"");
      // The attribute is only written when the type is not submitted, so its absence means
      // submitted.
      if (!mxtnrSubmitted)
         val.write(" mxtnr_submitted=\"no\"");
      if (mapping_where_clause != null)
         val.write(" where_clause=\"" + mapping_where_clause + "\"");
      val.write(" />" + "\n\n");

      // Nested elements are written after the type line and before externals, and both are
      // indented two more spaces than this pattern.
      dumpOtherElems(context, val, spacer + "  ");
      dumpExternals(val, spacer + "  ");

      val.write(spacer + "</pattern.VPLM_CLASS>" + "\n\n");
   }


   /**
    * Get the Pattern identifier from Mapping, it should be unique for all endian data file.
    */
   public int getPattern(Context context) { return (Mapping.VPLM_CLASS); }
   /**
    * Get the Pattern name from Mapping, it should be unique for all endian data file.
    */
   public String getPatternName(Context context) { return ("VPLM_CLASS"); }

   /**
    * Get the VPM Class for this Mapping.
    */
   public IVPLMCoreDictionaryType getVplmClass(Context context) { return ((IVPLMCoreDictionaryType) vplmObj); }


   // [M1 Data]

   /**
    * Get the MatrixOne type for this mapping.
    */
   public BusinessType getM1Type(Context context) { return (new BusinessType(m1BusinessTypeName, new Vault(""))); }

   /**
    * True If the M1 type name is associated in MxTNR with a submitted Model.
    */
   public boolean isM1TypeMxTNRSubmitted(Context context) { return mxtnrSubmitted; }

   /**
    * Accept to external mapping visitor.
    */
   public void accept(MappingVisitor visitor)
   {
      visitor.visit_Mapping_VPLM_CLASS(this);
   }

   // Mapping Data

   /**
    * Get the where Clause for this mapping, considering inheritance or needed heritage.
    */
   public String getM1WhereClause(Context context)
   {
      // This only forwards to the no-argument form in Mapping_VPLM_ENTITY, so the context is
      // unused here.
      return (super.getM1WhereClause());
   }
   /**
    * Get the SDFormat for this mapping, considering inheritance or needed heritage.
    */
   public int getSDFormat(Context context)
   {
      return (super.getSDFormat());
   }

}
