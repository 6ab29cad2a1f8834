/*
 * Stops MQL generation for any entity diff whose owning modeler has a non-empty "CBP" property.
 * Each side that has a mapping is checked against its own environment, and the first match throws
 * an MQLGeneratorException naming the modeler.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.calnera.vplm.m1mapping.Mapping;

import matrix.db.Context;

class MappingDiffVisitor_VPMCheck extends MappingDiffVisitor
{
   static final Context NCTX = null;
   
   static final int OLD = 0;
   static final int NEW = 1;
   
   private final MQLGenerator gen;
   
   MappingDiffVisitor_VPMCheck(MQLGenerator generator)
   {
      this.gen = generator;
   }

   void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff)
   {
      for (int i = 0; i < 2; i++) {
         Mapping mapping = diff.getMapping(i);
         if (mapping == null) {
            continue;
         }
         // env[i] selects the old or new environment, so each side's modeler is resolved in that
         // side's own dictionary.
         IVPLMCoreDictionaryModeler modeler = this.gen.env[i].getModeler(diff.getOwnedVplmObject(i));
         String propertyValue = modeler.getPropertyValue(NCTX, "CBP");
         if ((propertyValue != null) && (propertyValue.length() > 0))
            throw new MQLGeneratorException("Error: MQL structures cannot be generated for CBP modeler \"" + modeler.getName(NCTX) + "\"");
      }
   }
}
