/*
 * Maps one VPLM extension type to an M1 business interface, keyed in the parent by "itf@" plus the
 * interface name. Lookups and child handling come from the entity base class. dump writes the
 * VPLM_EXTENSION block: the extension name, an optional read_only flag, the interface, then child
 * mappings and externals.
 */
package com.calnera.vplm.m1mapping;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;

import java.io.IOException;
import java.io.Writer;

import matrix.db.BusinessInterface;
import matrix.db.Context;
import matrix.db.Vault;

public class Mapping_VPLM_EXTENSION extends Mapping_VPLM_ENTITY implements IMappingHoldingVPLMExtensionType, IMappingHoldingM1BusinessInterface {
   final protected String m1BusinessInterfaceName;

   /*package*/ Mapping_VPLM_EXTENSION(MappingManager mgr, IVPLMCoreDictionaryExtensionType vplmExtension, String m1BusinessInterfaceName, Mapping parent) {
      // The id is built before the field is set because the super constructor needs it; for an
      // interface named X the key is "itf@X".
      super(mgr, vplmExtension, parent, getM1Id(m1BusinessInterfaceName));
      this.m1BusinessInterfaceName = m1BusinessInterfaceName;
   }

   static String getM1Id(String m1BusinessInterfaceName) {
      return ("itf@" + m1BusinessInterfaceName);
   }

   /*override*/ /*package*/ void dump(Context context, Writer writer, final String indent) throws IOException {
      // read_only is written only when it differs from the super class value; for example super
      // yes and this yes omits it, while super unset and this no writes "no".
      Boolean readOnly = getReadOnly();
      Mapping_VPLM_ENTITY superClassMapping = getSuperClassMapping(context);
      if (superClassMapping != null) {
         if (readOnly != null && readOnly.equals(superClassMapping.getReadOnly())) {
            readOnly = null;
         }
      }

      writer.write(indent + "<!-- Extension -->\n");
      writer.write(indent + "<pattern.VPLM_EXTENSION>\n");
      writer.write(indent + "  <vplm.Extension name=\"" + getVplmExtension(context).getName(context) + "\""); 

      if (readOnly != null) {
         writer.write(" read_only=\"" + (readOnly.booleanValue() ? "yes" : "no") + "\"");
      }

      writer.write(" />\n");

      writer.write(indent + "  <m1.interface name=\"" + m1BusinessInterfaceName + "\" />\n\n");

      // Children come before externals, both one indent level deeper.
      dumpOtherElems(context, writer, indent + "  ");
      dumpExternals(writer, indent + "  ");

      writer.write(indent + "</pattern.VPLM_EXTENSION>\n\n");
   }

   @Override
   public int getPattern(Context context) {
      return Mapping.VPLM_EXTENSION;
   }

   @Override
   public String getPatternName(Context context) {
      return "VPLM_EXTENSION";
   }

   public IVPLMCoreDictionaryExtensionType getVplmExtension(Context context) {
      return (IVPLMCoreDictionaryExtensionType) vplmObj;
   }

   public BusinessInterface getM1Interface(Context context) {
      // Builds a new BusinessInterface on each call.
      return new BusinessInterface(m1BusinessInterfaceName, new Vault(""));
   }

   /*override*/ public void accept(MappingVisitor visitor) {
      visitor.visit_Mapping_VPLM_EXTENSION(this);
   }
}
