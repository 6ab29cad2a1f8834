package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;

/**
 * Mapping -> VPLM_COLUMN
 */
public class Mapping_VPLM_COLUMN extends Mapping
      implements IMappingHoldingM1Column,
                 IMappingHoldingVPLMColumn
{
   protected final String m1ColumnName;

   /**
    * Constructor.
    * @param vplmColumn Dictionary Flat Table Column
    * @param m1ColumnName The M1 Column name
    * @param parent parent pattern, supported are VPLM_CLASS, VPLM_ATTRIBUTES
    */
   Mapping_VPLM_COLUMN(MappingManager mappingManager, IVPLMCoreDictionaryFlatTableColumn vplmColumn, String m1ColumnName, Mapping parent)
   {
      // The key is "col@" plus the column name, so two mappings onto one M1 column share an
      // identifier.
      super(mappingManager, vplmColumn, parent, getM1Id(m1ColumnName));
      this.m1ColumnName = m1ColumnName;
   }

   /**
    * Build a Identifier used by super class Mapping as key.
    * @param m1ColumnName The M1 Column name
    * @return identifier
    */
   static String getM1Id(String m1ColumnName)
   {
      return ("col" + "@" + m1ColumnName);
   }

   /**
    * Dump the Mapping data (created for mapping loader) on Writer.
    */
   void dump(Context context, Writer val, String spacer) throws IOException {
      val.write(spacer + "<!-- Column -->" + "\n");
      val.write(spacer + "<pattern.VPLM_COLUMN>" + "\n");
      val.write(spacer + "  <vplm.Column name=" + "\"" + getVplmColumn(context).getName(context) + "\" />" + "\n");
      // The column name is written as given, with no escaping of quotes.
      val.write(spacer + "  <m1.column name=" + "\"" + m1ColumnName + "\" />" + "\n");
      val.write(spacer + "</pattern.VPLM_COLUMN>" + "\n\n");
   }

   /**
    * Get the Pattern identifier from Mapping, it should be unique for all endian data file.
    */
   public int getPattern(Context context) { return (Mapping.VPLM_COLUMN); }
   /**
    * Get the Pattern name from Mapping, it should be unique for all endian data file.
    */
   public String getPatternName(Context context) { return ("VPLM_COLUMN"); }

   // [M1 Data]

   /**
    * Get the M1 Column for this mapping.
    */
   public Column getM1Column(Context context) { return (new Column(m1ColumnName)); }

   /**
    * Get the VPM Column for this mapping.
    */
   public IVPLMCoreDictionaryFlatTableColumn getVplmColumn(Context context) { return ((IVPLMCoreDictionaryFlatTableColumn) vplmObj); }

   /**
    * Accept to external mapping visitor.
    */
   public void accept(MappingVisitor visitor)
   {
      visitor.visit_Mapping_VPLM_COLUMN(this);
   }

}
