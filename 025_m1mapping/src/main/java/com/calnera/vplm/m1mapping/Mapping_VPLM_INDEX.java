/*
 * Leaf mapping between one VPLM flat-table index and an M1 index name; it holds no children. Its
 * key is "idx@" plus the index name, which is how Mapping_VPLM_FLATTABLE finds it from the M1
 * side. dump writes a fixed VPLM_INDEX block with the two names and no externals.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableIndex;

import java.io.IOException;
import java.io.Writer;

import matrix.db.Context;

public class Mapping_VPLM_INDEX extends Mapping implements IMappingHoldingM1FlatTableIndex, IMappingHoldingVPLMIndex {
   final protected String m1IndexName;

   /*package*/ Mapping_VPLM_INDEX(MappingManager mgr, IVPLMCoreDictionaryFlatTableIndex vplmIndex, String m1IndexName, Mapping parent) {
      super(mgr, vplmIndex, parent, getM1Id(m1IndexName));
      this.m1IndexName = m1IndexName;
   }

   static String getM1Id(String m1IndexName) {
      return ("idx@" + m1IndexName);
   }

   /*override*/ /*package*/ void dump(Context context, Writer writer, final String indent) throws IOException {
      writer.write(indent + "<!-- Index -->\n");
      writer.write(indent + "<pattern.VPLM_INDEX>\n");
      writer.write(indent + "  <vplm.Index name=\"" + getVplmIndex(context).getName(context) + "\" />\n");
      writer.write(indent + "  <m1.index name=\"" + m1IndexName + "\" />\n");

      writer.write(indent + "</pattern.VPLM_INDEX>\n\n");
   }

   @Override
   public int getPattern(Context context) {
      return Mapping.VPLM_INDEX;
   }

   @Override
   public String getPatternName(Context context) {
      return "VPLM_INDEX";
   }

   public FlatTableIndexType getM1Index(Context context) {
      // Builds a new FlatTableIndexType on each call.
      return new FlatTableIndexType(m1IndexName);
   }

   public IVPLMCoreDictionaryFlatTableIndex getVplmIndex(Context context) {
      return (IVPLMCoreDictionaryFlatTableIndex) vplmObj;
   }

   /*override*/ public void accept(MappingVisitor visitor) {
      visitor.visit_Mapping_VPLM_INDEX(this);
   }   
}
