/*
 * Turns each mapping diff into property changes on its M1 admin object, one named property at a
 * time for sixteen properties. visit_MappingDiff hands the same diff to every getter in turn. Each
 * getter clears its two value slots, then calls diff.accept with itself, so the diff calls back
 * the visit method for its own kind. The getter's override of that method reads the property from
 * the dictionary object on each side. It then calls processProperty, which compares the old and
 * new slots and adds, removes or modifies the property. All getters share the enclosing visitor's
 * generator, which is passed into every M1Property they build.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryExtensionType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;

import matrix.db.Context;

/**
 * Holds the getter list and the generator that the inner getters use to build properties; it does
 * no reading or comparing of its own.
 */
class MappingDiffVisitor_Unicorn extends MappingDiffVisitor
{
   /**
    * Null context passed as the Context argument of every dictionary and mapping query made by the
    * getters.
    */
   static final Context NCTX = null;
   
   static final int OLD = 0;
   static final int NEW = 1;
   
   /**
    * Getters are inner instances bound to this visitor, which is how processProperty reaches gen;
    * array order is the order in which properties are handled for a diff.
    */
   PropertyGetter[] getters;
   protected MQLGenerator gen;
   
   MappingDiffVisitor_Unicorn(MQLGenerator generator)
   {
      this.getters = new PropertyGetter[] { new CAADerivableGetter(), new CustomerExpositionGetter(), new ExtensibleGetter(), new MandatoryGetter(), new PLMImpactingGetter(), new ProtectionGetter(), new _3DXMLExposedGetter(), new SpecializationGetter(), new DeploymentGetter(), new SpecializableGetter(), new CustomerExtensibleGetter(), new CreateInstNameGetter(), new DisciplineGetter(), new FacetedGetter(), new ExtendedEnterpriseGetter(), new TNRRemovableGetter() };

      this.gen = generator;
   }

   /**
    * Getters do not affect each other, because each keeps its own value slots and resets them
    * before handling the diff.
    */
   void visit_MappingDiff(MappingDiff diff)
   {
      for (int i = 0; i < this.getters.length; i++)
         this.getters[i].process(diff);
   }

   // Collects one property value for the old (0) and new (1) side and emits the matching property change.
   abstract class PropertyGetter extends MappingDiffVisitor
   {
      /**
       * Slot 0 holds the old side and slot 1 the new side; null means the side has no mapping, the
       * feature is off, the pattern was skipped, or the value was empty.
       */
      private String[] val = { null, null };
      final String propertyName;
      /**
       * Feature number passed to isUnicornFeatureActive; a side where it is inactive keeps a null
       * slot, so the property looks absent on that side.
       */
      final int unicornFeature;

      PropertyGetter(String propertyName, int unicornFeature)
      {
         this.propertyName = propertyName;
         this.unicornFeature = unicornFeature;
      }

      boolean active(MappingDiff mappingDiff, int side)
      {
         return mappingDiff.isUnicornFeatureActive(side, this.unicornFeature);
      }

      /**
       * The reset is required because one getter instance is reused for every diff; without it, a
       * side that is not set this time would keep the previous diff's value and produce false
       * changes.
       */
      void process(MappingDiff diff) {
         this.val[0] = (this.val[1] = null);
         diff.accept(this);
      }

      protected void setValue(int side, String v) {
         // Empty strings become null, so "" on one side and null on the other count as equal and
         // emit nothing.
         this.val[side] = ((v != null) && (v.length() > 0) ? v : null);
      }

      /**
       * Decision table: old null and new "TRUE" adds; old "TRUE" and new null removes; old "TRUE"
       * and new "FALSE" modifies; two equal values or two nulls emit nothing. Nothing is emitted
       * when there is no admin object or when its command is 2. Each property is built with the
       * new value.
       */
      protected void processProperty(M1AdminObject adminObject)
      {
         if ((adminObject == null) || (adminObject.getCommand() == 2))
            return;
         boolean oldNotNull = this.val[0] != null;
         boolean newNotNull = this.val[1] != null;
         if ((!oldNotNull) && (newNotNull))
            adminObject.addProperty(new M1Property(MappingDiffVisitor_Unicorn.this.gen, this.propertyName, this.val[1]));
         else if ((oldNotNull) && (!newNotNull))
            adminObject.removeProperty(new M1Property(MappingDiffVisitor_Unicorn.this.gen, this.propertyName, this.val[1]));
         else if ((oldNotNull) && (newNotNull) && (!this.val[0].equals(this.val[1])))
            adminObject.modifyProperty(new M1Property(MappingDiffVisitor_Unicorn.this.gen, this.propertyName, this.val[1]));
      }
   }

   /**
    * Reads the attribute's protection as a string; it is emitted only when the two sides differ
    * after empty values are turned into null.
    */
   class ProtectionGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      ProtectionGetter()
      {
         super("Protection", 15);
      }

      void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff) {
         for (int side = 0; side < 2; side++) {
            // A side is read only when it has a mapping and the feature is active on it, so a diff
            // with only one mapped side gives a one-sided add or remove.
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               setValue(side, diff.getVplmSimple(side).getProtection(MappingDiffVisitor_Unicorn.NCTX));
            }
         }
         processProperty(diff.m1Attribute);
      }
   }

   class MandatoryGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      MandatoryGetter()
      {
         super("Mandatory", 13);
      }

      void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               // Booleans become "TRUE" or "FALSE", so an active side always has a value. A change
               // is emitted when the flag flips, or when the feature is active on only one side;
               // for example, inactive old and new "FALSE" gives an add.
               setValue(side, diff.getVplmSimple(side).isMandatory(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
            }
         }
         processProperty(diff.m1Attribute);
      }
   }

   class PLMImpactingGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      PLMImpactingGetter()
      {
         super("PLMImpacting", 14);
      }

      void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               setValue(side, diff.getVplmSimple(side).isPLMImpacting(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
            }
         }
         processProperty(diff.m1Attribute);
      }
   }

   /**
    * Applies to entity diffs only; the owned object is cast according to the mapping pattern of
    * that side.
    */
   class CAADerivableGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      CAADerivableGetter()
      {
         super("CAADerivable", 10);
      }

      void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side))) {
               IVPLMCoreDictionaryBaseObject obj = diff.getOwnedVplmObject(side);
               // Pattern 1 leaves the slot null, so no CAADerivable value exists for that side.
               // Every other pattern treats the owned object as an IVPLMCoreDictionaryType.
               switch (diff.getMapping(side).getPattern(MappingDiffVisitor_Unicorn.NCTX))
               {
                  case 1:
                     break;
                  default:
                     setValue(side, ((IVPLMCoreDictionaryType)obj).isCAADerivable(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
               }
            }
         }
         processProperty(diff.getM1Entity());
      }
   }

   class ExtensibleGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      ExtensibleGetter()
      {
         super("Extensible", 12);
      }

      void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side))) {
               IVPLMCoreDictionaryBaseObject obj = diff.getOwnedVplmObject(side);
               switch (diff.getMapping(side).getPattern(MappingDiffVisitor_Unicorn.NCTX))
               {
                  case 1:
                     break;
                  default:
                     // Same rule as CAADerivable: pattern 1 gives no value, and other patterns
                     // read isExtensible from the type.
                     setValue(side, ((IVPLMCoreDictionaryType)obj).isExtensible(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
               }
            }
         }
         processProperty(diff.getM1Entity());
      }
   }

   /**
    * The only getter that handles attribute, entity and package diffs; each visit fills the slots
    * from a different dictionary object and compares against a different M1 object.
    */
   class CustomerExpositionGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      CustomerExpositionGetter()
      {
         super("CustomerExposition", 11);
      }

      void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               setValue(side, diff.getVplmSimple(side).getCustomerExposition(MappingDiffVisitor_Unicorn.NCTX));
            }
         }
         processProperty(diff.m1Attribute);
      }

      void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side))) {
               switch (diff.getMapping(side).getPattern(MappingDiffVisitor_Unicorn.NCTX))
               {
                  // Pattern 1 owns an extension type and other patterns own a type, so the getter
                  // is read from whichever interface matches the pattern.
                  case 1:
                     setValue(side, ((IVPLMCoreDictionaryExtensionType)diff.getOwnedVplmObject(side)).getCustomerExposition(MappingDiffVisitor_Unicorn.NCTX));
                     break;
                  default:
                     setValue(side, ((IVPLMCoreDictionaryType)diff.getOwnedVplmObject(side)).getCustomerExposition(MappingDiffVisitor_Unicorn.NCTX));
               }
            }
         }
         processProperty(diff.getM1Entity());
      }

      void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               // For packages, the owned dictionary object supplies the exposition directly, with
               // no cast.
               setValue(side, diff.getOwnedVplmObject(side).getCustomerExposition(MappingDiffVisitor_Unicorn.NCTX));
            }
         }
         processProperty(diff.m1Package);
      }
   }

   class _3DXMLExposedGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      _3DXMLExposedGetter()
      {
         super("3DXMLExposed", 9);
      }

      void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               setValue(side, diff.getVplmSimple(side).is3DXMLExposed(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
            }
         }
         processProperty(diff.m1Attribute);
      }

      void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               // Pattern 1 reads the flag from the extension type, and every other pattern reads
               // it from the type.
               switch (diff.getMapping(side).getPattern(MappingDiffVisitor_Unicorn.NCTX))
               {
                  case 1:
                     setValue(side, ((IVPLMCoreDictionaryExtensionType)diff.getOwnedVplmObject(side)).is3DXMLExposed(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
                     break;
                  default:
                     setValue(side, ((IVPLMCoreDictionaryType)diff.getOwnedVplmObject(side)).is3DXMLExposed(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
               }
            }
         }
         processProperty(diff.getM1Entity());
      }
   }

   class SpecializationGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      SpecializationGetter()
      {
         super("Specialization", 16);
      }

      void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               // Package-only flag, compared against the diff's m1Package.
               setValue(side, diff.getOwnedVplmObject(side).isSpecialization(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
            }
         }
         processProperty(diff.m1Package);
      }
   }

   class DeploymentGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      DeploymentGetter()
      {
         super("Deployment", 17);
      }

      void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               setValue(side, diff.getOwnedVplmObject(side).isDeployment(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
            }
         }
         processProperty(diff.m1Package);
      }
   }

   class SpecializableGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      SpecializableGetter()
      {
         super("Specializable", 18);
      }

      void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side))) {
               // Patterns 0 and 2 read from the type and pattern 1 from the extension type; any
               // other pattern leaves the slot null.
               switch (diff.getMapping(side).getPattern(MappingDiffVisitor_Unicorn.NCTX))
               {
                  case 0:
                  case 2:
                     setValue(side, ((IVPLMCoreDictionaryType)diff.getOwnedVplmObject(side)).isSpecializable(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
                     break;
                  case 1:
                     setValue(side, ((IVPLMCoreDictionaryExtensionType)diff.getOwnedVplmObject(side)).isSpecializable(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
               }
            }
         }
         processProperty(diff.getM1Entity());
      }
   }

   class CustomerExtensibleGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      CustomerExtensibleGetter()
      {
         super("CustomerExtensible", 19);
      }

      void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side))) {
               // Only patterns 0 and 2 produce a value. A pattern 1 side stays null, so if one
               // side changes pattern between old and new, the property is added or removed.
               switch (diff.getMapping(side).getPattern(MappingDiffVisitor_Unicorn.NCTX))
               {
                  case 0:
                  case 2:
                     setValue(side, ((IVPLMCoreDictionaryType)diff.getOwnedVplmObject(side)).isCustomerExtensible(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
               }
            }
         }
         processProperty(diff.getM1Entity());
      }
   }

   class CreateInstNameGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      CreateInstNameGetter()
      {
         super("CreateInstName", 20);
      }

      void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side))) {
               switch (diff.getMapping(side).getPattern(MappingDiffVisitor_Unicorn.NCTX))
               {
                  case 0:
                  case 2:
                     // The instance name is a string, so an empty name is treated the same as no
                     // name.
                     setValue(side, ((IVPLMCoreDictionaryType)diff.getOwnedVplmObject(side)).getInstName(MappingDiffVisitor_Unicorn.NCTX));
               }
            }
         }
         processProperty(diff.getM1Entity());
      }
   }

   class DisciplineGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      DisciplineGetter()
      {
         super("Discipline", 21);
      }

      void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side))) {
               switch (diff.getMapping(side).getPattern(MappingDiffVisitor_Unicorn.NCTX))
               {
                  case 0:
                  case 2:
                     setValue(side, ((IVPLMCoreDictionaryType)diff.getOwnedVplmObject(side)).isDiscipline(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
                     break;
                  case 1:
                     setValue(side, ((IVPLMCoreDictionaryExtensionType)diff.getOwnedVplmObject(side)).isDiscipline(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
               }
            }
         }
         processProperty(diff.getM1Entity());
      }
   }

   class FacetedGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      FacetedGetter()
      {
         super("Faceted", 22);
      }

      void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               // The Faceted property is taken from isParametric on the attribute.
               setValue(side, diff.getVplmSimple(side).isParametric(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
            }
         }
         processProperty(diff.m1Attribute);
      }
   }

   class ExtendedEnterpriseGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      ExtendedEnterpriseGetter()
      {
         super("ExtendedEnterprise", 23);
      }

      void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) != null) && (active(diff, side)))
            {
               setValue(side, diff.getVplmSimple(side).isExtendedEnterprise(MappingDiffVisitor_Unicorn.NCTX) ? "TRUE" : "FALSE");
            }
         }
         processProperty(diff.m1Attribute);
      }
   }

   class TNRRemovableGetter extends MappingDiffVisitor_Unicorn.PropertyGetter
   {
      TNRRemovableGetter()
      {
         super("TNRRemovable", 24);
      }

      /**
       * Only class diffs carry this property, and it is compared against m1Type.
       */
      void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS diff) {
         for (int side = 0; side < 2; side++) {
            if ((diff.getMapping(side) == null) || (!active(diff, side)))
               continue;
            // A side gets "FALSE" only when isOrdinaryIDSet returns the Boolean.FALSE instance;
            // TRUE or null leaves the slot null. So the property is added when that state appears,
            // removed when it goes, and never modified.
            setValue(side, diff.isOrdinaryIDSet(side) == Boolean.FALSE ? "FALSE" : null);
         }
         processProperty(diff.m1Type);
      }
   }
}
