/*
 * Turns each mapping difference between an OLD and a NEW dictionary side into M1 admin commands
 * (ADD, MODIFY, DELETE, plus DISABLE/ENABLE wrappers) for attributes, classes, entities,
 * extensions, relation classes, path types, packages, volatiles, unique keys, dimensions and flat
 * tables. Most visit methods build their admin object from the diff state, then run
 * process_Basics, then the superclass visit, then compare the two sides field by field. Only
 * changes are recorded. Side indexes OLD=0 and NEW=1 select values from diff getters and from
 * gen.env. Commands that must run before or after the main one go into separate schema-definition
 * subsets or are prepended or appended to the main subset. Unsupported changes raise
 * MQLGeneratorException.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableIndex;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnit;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.FlatTableType;
import com.calnera.vplm.m1mapping.IMappingHoldingM1RelationshipType;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_COLUMN;
import com.calnera.vplm.m1mapping.Mapping_VPLM_DIMENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_EXTENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_FLATTABLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_INDEX;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PACKAGE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED;
import com.calnera.vplm.m1mapping.Mapping_VPLM_UNIT;
import com.calnera.vplm.m1mapping.PackageType;
import com.calnera.vplm.m1mapping.UniqueKeyType;
import com.calnera.vplm.mqljgenerator.DicEnvironment.PostProcess;
import com.calnera.vplm.mqljgenerator.Hardcoding.PropKind;
import com.calnera.vplm.mqljgenerator.M1Id.AdminType;
import com.calnera.vplm.mqljgenerator.M1Object.Command;
import com.calnera.vplm.mqljgenerator.MappingDiff.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Dimension;
import matrix.db.PathType;
import matrix.db.RelationshipType;

/**
 * Visitor that fills the M1 objects hung on each diff (m1Attribute, m1Type, m1Package and so on)
 * and registers them with the shared generator. Any later step reads them from there.
 */
class MappingDiffVisitor_StandardCreation extends MappingDiffVisitor {

   /**
    * Null context, passed as the context argument to every dictionary and mapping getter in this
    * class.
    */
   static final Context NCTX = null;

   /**
    * Index of the old side in diff getters, in gen.env and in the two-element arrays built here.
    */
   static final int OLD = 0;
   /**
    * Index of the new side, paired with OLD.
    */
   static final int NEW = 1;
   /**
    * Gap between 1.0 and the next double, 2^-52 (about 2.22e-16). getDblDiff treats relative
    * changes under three times this, about 6.66e-16, as no change.
    */
   static final double EPSILON = Math.ulp(1D);
   /**
    * Generator that supplies M1 ids, both dictionary environments, hardcoding rules and the stack
    * of pushed admin objects.
    */
   final protected MQLGenerator gen;
   /**
    * When true, dropping a local attribute from a surviving entity only prints a warning. When
    * false it aborts generation.
    */
   private final boolean isLocalAttributeDeleteSafe;

   MappingDiffVisitor_StandardCreation(MQLGenerator gen, boolean isLocalAttributeDeleteSafe) {
      super();
      this.gen = gen;
      this.isLocalAttributeDeleteSafe = isLocalAttributeDeleteSafe;
   }

   /**
    * Copies str and puts escapeChar before every character listed in escaped. With escaped
    * {'"','\\'} and escapeChar '\\', the input a"b becomes a\"b and a single backslash becomes
    * two. An empty string returns empty.
    */
   static final String escape(String str, char[] escaped, char escapeChar) {
      StringBuffer out = new StringBuffer();
      for (int strIdx = 0; strIdx < str.length(); strIdx++) {
         char chr = str.charAt(strIdx);
         for (int charIdx = 0; charIdx < escaped.length; charIdx++) {
            if (chr == escaped[charIdx]) {
               out.append(escapeChar);
               break;
            }
         }
         out.append(chr);
      }
      return out.toString();
   }

   /**
    * Maps ADDED to ADD, UPDATED to MODIFY and DELETED to DELETE. Any other state throws an
    * IncompatibleClassChangeError.
    */
   static Command getCommand(State state) {
      Command cmd;
      switch (state) {
      case ADDED:
         cmd = Command.ADD;
         break;
      case UPDATED:
         cmd = Command.MODIFY;
         break;
      case DELETED:
         cmd = Command.DELETE;
         break;
      default:
         throw new IncompatibleClassChangeError();
      }
      return cmd;
   }

   /**
    * A List collection keeps order, so a RANK attribute is needed during migration, and the method
    * returns true. A Set returns false. Any other collection type stops generation with the
    * attribute UUID in the message.
    */
   private boolean isOrdered(IVPLMCoreDictionaryAttribute att, String cType) {
      boolean retVal;
      if ("List".equals(cType)) {
         retVal = true;
      } else if ("Set".equals(cType)) {
         retVal = false;
      } else {
         throw new MQLGeneratorException("Unsupported collection type \"" + cType + "\" on object " + att.getUuid(NCTX));
      }
      return retVal;
   }

   /**
    * Returns an empty list unless the side has a mapping, the object is non-null and the side
    * enables UF_VPMDICPROPERTIES. Otherwise it reads every dictionary property, lets the
    * hardcoding rules add, change or null entries for this UUID and side, and wraps each entry as
    * an M1 property named with the "IPML." prefix. A property whose value is null after hardcoding
    * aborts with its name.
    */
   private List<M1Property> getDicoProperties(MappingDiff diff, int papaIndex, IVPLMCoreDictionaryBaseObject vplmObj) {
      List<M1Property> propList = new ArrayList();
      if (diff.getMapping(papaIndex) != null && vplmObj != null && diff.isUnicornFeatureActive(papaIndex, Mapping.UF_VPMDICPROPERTIES)) {
         Map<String, String> propMap = new HashMap();
         List<String> propNameList = vplmObj.getPropertiesNames(NCTX);
         for (String propName : propNameList) {
            propMap.put(propName, vplmObj.getPropertyValue(NCTX, propName));
         }

         gen.getHardcoding().applyHardcodedProperties(vplmObj.getUuid(NCTX), PropKind.DICO, papaIndex, propMap);

         for (Map.Entry<String, String> entry : propMap.entrySet()) {
            String propName = entry.getKey();
            String propValue = entry.getValue();
            if (propValue != null) {
               propList.add(new M1Property(this.gen, "IPML." + propName, propValue));
            } else {
               throw new MQLGeneratorException(diff + " : cannot retrieve property \"" + propName + "\" on " + vplmObj.getName(NCTX));
            }
         }
      }

      return propList;
   }

   /**
    * Walks the couples DoubleList forms from the old and new property lists. A couple with both
    * sides and different values gives a modify with the new property. An old-only couple gives a
    * remove and a new-only couple gives an add. For example, a couple holding values 1 and 2 emits
    * a modify carrying 2. Returns true if any command was recorded, which lets callers skip an
    * otherwise empty modify.
    */
   private boolean manageDicoProperties(MappingDiff diff, M1Element elem, IVPLMCoreDictionaryBaseObject[] vplmObj) {
      boolean hasUpdate = false;
      List<M1Property> oldList = this.getDicoProperties(diff, 0, vplmObj[0]);
      List<M1Property> newList = this.getDicoProperties(diff, 1, vplmObj[1]);

      for (DoubleList.Couple couple : new DoubleList<>(oldList, newList)) {
         if (couple.obj1 != null && couple.obj2 != null) {
            M1Property oldProp = (M1Property)couple.obj1;
            M1Property newProp = (M1Property)couple.obj2;
            if (!oldProp.getValue().equals(newProp.getValue())) {
               elem.modifyProperty(newProp);
               hasUpdate = true;
            }
         } else if (couple.obj1 != null) {
            elem.removeProperty((M1Property)couple.obj1);
            hasUpdate = true;
         } else {
            // A couple with neither side set is not expected from DoubleList.
            if (couple.obj2 == null) {
               throw new MQLGeneratorException("internal error");
            }

            elem.addProperty((M1Property)couple.obj2);
            hasUpdate = true;
         }
      }

      return hasUpdate;
   }

   /**
    * Takes each side's owned dictionary object only when that side has a mapping, so a one-sided
    * diff compares against an empty property list.
    */
   private boolean manageDicoProperties(MappingDiff diff, M1Element elem) {
      IVPLMCoreDictionaryBaseObject[] vplm = new IVPLMCoreDictionaryBaseObject[]{null, null};
      vplm[OLD] = diff.getMapping(OLD) != null ? diff.getOwnedVplmObject(OLD) : null;
      vplm[NEW] = diff.getMapping(NEW) != null ? diff.getOwnedVplmObject(NEW) : null;
      return this.manageDicoProperties(diff, elem, vplm);
   }

   /**
    * Full processing: symbolic names, rename, UUID and origin properties, dictionary properties
    * and package attachment.
    */
   void process_Basics(MappingDiff diff, M1AdminObject m1Obj) {
      this.process_Basics(diff, m1Obj, false);
   }

   /**
    * With attachmentDiffOnly true, only the symbolic-name rewrite and the push to the generator
    * happen.
    */
   void process_Basics(MappingDiff diff, M1AdminObject m1Obj, boolean attachmentDiffOnly) {

      for (int side = OLD; side <= NEW; ++side) {
         if (diff.getMapping(side) != null) {

            M1Id id = m1Obj.getM1Id();
            String admName = id.getName(side);
            // Example: a name a/b becomes <adminType>_a%b when the side enables UF_NEWSYMBNAME,
            // and <adminType>_a@b otherwise. Each side is rewritten independently, so the two
            // sides can differ.
            if (id.getSymbolicName(side).indexOf("/") > -1) {
               // '/' is not allowed in symbolic names, the replacement char depends on the unicorn feature
               char replacer = diff.isUnicornFeatureActive(side, Mapping.UF_NEWSYMBNAME) ? '%' : '@';
               id.setSymbolicName(side, id.getAdminType() + "_" + admName.replace('/', replacer));
            }
         }
      }

      // Pushed after the symbolic names are fixed, so the generator sees the final names.
      this.gen.push(m1Obj);
      if (!attachmentDiffOnly) {
         // On a rename the object carries the NEW name in local form, and later commands refer to
         // it by its M1Id.
         if (m1Obj.getM1Id().renaming()) {
            M1Id id = m1Obj.getM1Id();
            m1Obj.setName(M1Id.toLocalName(id, id.getName(NEW)));
         }

         IVPLMCoreDictionaryBaseObject basicsOwner;

         // An ADD records the new object's UUID. A MODIFY removes the OriginModeler property when
         // the modeler of the old owned object has no package mapping in the OLD environment but
         // has one in the NEW environment. The same old object is looked up in both environments.
         switch (m1Obj.getCommand()) {
         case ADD:
            basicsOwner = diff.getOwnedVplmObject(NEW);
            if (basicsOwner != null) {
               m1Obj.addProperty(new M1Property(this.gen, "UUID", basicsOwner.getUuid(NCTX)));
            }
            break;
         case MODIFY:
            basicsOwner = diff.getOwnedVplmObject(OLD);
            if (basicsOwner != null) {
               IVPLMCoreDictionaryModeler oldModeler = this.gen.env[OLD].getModeler(basicsOwner);
               IVPLMCoreDictionaryModeler newModeler = this.gen.env[NEW].getModeler(basicsOwner);
               Mapping_VPLM_PACKAGE oldMap = (Mapping_VPLM_PACKAGE) this.gen.env[OLD].mappingManager.getModelerMapping(NCTX, oldModeler);
               Mapping_VPLM_PACKAGE newMap = (Mapping_VPLM_PACKAGE) this.gen.env[NEW].mappingManager.getModelerMapping(NCTX, newModeler);
               if (oldMap == null && newMap != null) {
                  m1Obj.removeProperty(new M1Property(this.gen, "OriginModeler", null));
               }
            }
            break;
         default:
            break;
         }

         // A deleted object gets no property updates.
         if (m1Obj.getCommand() != Command.DELETE) {
            this.manageDicoProperties(diff, m1Obj);
         }

         M1Id oldPackageId = diff.getM1Package(OLD);
         M1Id newPackageId = diff.getM1Package(NEW);
         // Attachment changes when the two package ids differ or exactly one is null. A deletion
         // that applies its deletes needs no detach, so it is skipped. The object is removed from
         // the old package and added to the new package through separate MODIFY commands on each
         // package.
         if ((oldPackageId != null && newPackageId != null && oldPackageId.compareTo(newPackageId) != 0 || oldPackageId == null && newPackageId != null || oldPackageId != null && newPackageId == null) && (m1Obj.getCommand() != Command.DELETE || !m1Obj.applyDeletes())) {
            List attachmentList = new ArrayList();
            M1Package pkgObject;
            if (oldPackageId != null) {
               pkgObject = new M1Package(this.gen, oldPackageId, Command.MODIFY);
               pkgObject.removeMember(m1Obj.getM1Id());
               attachmentList.add(pkgObject);
            }

            if (newPackageId != null) {
               pkgObject = new M1Package(this.gen, newPackageId, Command.MODIFY);
               pkgObject.addMember(m1Obj.getM1Id());
               attachmentList.add(pkgObject);
            }

            // For a kept object the package moves go into subset 1. For a deletion that is not
            // applied they go into subset 0.
            int setIndex = m1Obj.getCommand() != Command.DELETE ? 1 : 0;
            m1Obj.getSchemaDefinition().newSubSet(setIndex).append(attachmentList);
         }

         // Checked after the detach command is built: a surviving object that loses its package
         // without gaining one is rejected.
         if (m1Obj.getCommand() != Command.DELETE && oldPackageId != null && newPackageId == null) {
            throw new MQLGeneratorException(diff + " : object not attached to any package");
         }
      }
   }

   /**
    * Hook for the generic diff type. It records nothing, and the hardcoded-simple visit calls it
    * instead of a superclass method.
    */
   void visit_MappingDiff(MappingDiff diff) {
   }

   /**
    * Escapes quotes and backslashes, then drops the type's implicit default unless keepDefault is
    * set. The defaults are "0" for INTEGER, "0.0" for REAL, FALSE in any case for BOOLEAN, and the
    * empty string for STRING, BINARY and DATE. Booleans come back upper-cased. Examples: ("true",
    * BOOLEAN, false) gives TRUE, ("0", INTEGER, false) gives null, ("0", INTEGER, true) gives "0".
    * "0.00" is not a REAL default and is kept. A null value returns null before the switch, so
    * type may be null only then.
    */
   String vplmDicValueToM1Value(String vplmValue, M1ValueType type, boolean keepDefault) {
      String m1Value = null;
      if (vplmValue != null) {
         // The default comparisons below run on the escaped text.
         m1Value = escape(vplmValue, new char[]{'"', '\\'}, '\\');
         switch (type) {
         case INTEGER:
            if (keepDefault || !"0".equals(m1Value)) {
               return m1Value;
            }
            break;
         case REAL:
            if (keepDefault || !"0.0".equals(m1Value)) {
               return m1Value;
            }
            break;
         case BOOLEAN:
            if (keepDefault || !"FALSE".equalsIgnoreCase(m1Value)) {
               return m1Value.toUpperCase();
            }
            break;
         case STRING:
         case BINARY:
         case DATE:
            if (keepDefault || !"".equals(m1Value)) {
               return m1Value;
            }
            break;
         default:
            throw new MQLGeneratorException("unsupported type " + type);
         }

         // Reached only when the value equals its type default and keepDefault is false.
         m1Value = null;
      }

      return m1Value;
   }

   /**
    * Attribute-type overload. The type is converted through M1ValueType.get.
    */
   String vplmDicValueToM1Value(String vplmValue, M1Attribute.Type type, boolean keepDefault) {
      return this.vplmDicValueToM1Value(vplmValue, M1ValueType.get(type), keepDefault);
   }

   /**
    * Flat-table column overload. The type is converted through M1ValueType.get.
    */
   String vplmDicValueToM1Value(String vplmValue, M1FlatTableColumn.Type type, boolean keepDefault) {
      return this.vplmDicValueToM1Value(vplmValue, M1ValueType.get(type), keepDefault);
   }

   /**
    * Enumerations use their integer default and all others their plain default. Both are passed
    * with keepDefault false, so a type default counts as having no default. ADDED writes a default
    * only when one remains. UPDATED writes the new default when it differs, or the empty string
    * when only the old side had one. Example: old "5" and new "0" on INTEGER give newDef null and
    * oldDef "5", so the default is cleared with "". DELETED records nothing.
    */
   void process_DefaultValue(MappingDiff_VPLM_ATTRIBUTE diff) {
      if (diff.getState() == State.ADDED) {
         IVPLMCoreDictionaryAttribute newVplm = diff.getVplmSimple(NEW);
         M1Attribute.Type newType = diff.getM1AttType(NEW);
         String newDef = this.vplmDicValueToM1Value(newVplm.isEnumType(NCTX) ? newVplm.getIntDefaultValue(NCTX) : newVplm.getDefaultValue(NCTX), newType, false);
         if (newDef != null) {
            diff.m1Attribute.setDefaultValue(newDef, newType);
         }
      } else if (diff.getState() == State.UPDATED) {
         IVPLMCoreDictionaryAttribute oldVplm = diff.getVplmSimple(OLD);
         IVPLMCoreDictionaryAttribute newVplm = diff.getVplmSimple(NEW);
         M1Attribute.Type oldType = diff.getM1AttType(OLD);
         M1Attribute.Type newType = diff.getM1AttType(NEW);
         String oldDef = this.vplmDicValueToM1Value(oldVplm.isEnumType(NCTX) ? oldVplm.getIntDefaultValue(NCTX) : oldVplm.getDefaultValue(NCTX), oldType, false);
         String newDef = this.vplmDicValueToM1Value(newVplm.isEnumType(NCTX) ? newVplm.getIntDefaultValue(NCTX) : newVplm.getDefaultValue(NCTX), newType, false);
         if (newDef != null) {
            if (!newDef.equals(oldDef)) {
               diff.m1Attribute.setDefaultValue(newDef, newType);
            }
         } else if (oldDef != null) {
            diff.m1Attribute.setDefaultValue("", newType);
         }
      }

   }

   /**
    * Empty unless the side has a mapping and enables UF_VALUERANGE. Any range on an enumeration
    * aborts, and so does any NotEquals range. Each Equals value becomes an EQUALS range converted
    * with keepDefault true, so a "0" range is kept rather than dropped.
    */
   private List<M1ValueRange> getValueRange(MappingDiff_VPLM_ATTRIBUTE diff, int side) {
      List list = new ArrayList();
      if (diff.getMapping(side) != null) {
         IVPLMCoreDictionaryAttribute vplmSimple = diff.getVplmSimple(side);
         if (diff.isUnicornFeatureActive(side, Mapping.UF_VALUERANGE)) {
            M1Attribute.Type type = diff.getM1AttType(side);
            List<String> equals = vplmSimple.getEqualsValues(NCTX);
            List<String> notEquals = vplmSimple.getNotEqualsValues(NCTX);
            if (vplmSimple.isEnumType(NCTX) && (!equals.isEmpty() || !notEquals.isEmpty())) {
               throw new MQLGeneratorException(diff + " ranges not supported on enum types");
            }

            if (!notEquals.isEmpty()) {
               throw new MQLGeneratorException(diff + " NotEquals ranges not supported");
            }

            for (String eq : equals) {
               String value = this.vplmDicValueToM1Value(eq, type, true);
               list.add(new M1ValueRange(this.gen, type, M1ValueRange.Operator.EQUALS, value));
            }
         }
      }

      return list;
   }

   /**
    * Reports false when the side lacks UF_ATTRESETFLAGS, so turning the feature on or off can
    * itself produce a change.
    */
   private boolean getResetOnCloning(MappingDiff_VPLM_ATTRIBUTE diff, int side) {
      if (!diff.isUnicornFeatureActive(side, Mapping.UF_ATTRESETFLAGS)) {
         return false;
      } else {
         IVPLMCoreDictionaryAttribute dico = diff.getVplmSimple(side);
         return dico.isResetOnCloning(NCTX);
      }
   }

   /**
    * Same feature gate as getResetOnCloning, for the reset-on-new-version flag.
    */
   private boolean getResetOnNewVersion(MappingDiff_VPLM_ATTRIBUTE diff, int side) {
      if (!diff.isUnicornFeatureActive(side, Mapping.UF_ATTRESETFLAGS)) {
         return false;
      } else {
         IVPLMCoreDictionaryAttribute dico = diff.getVplmSimple(side);
         return dico.isResetOnNewVersion(NCTX);
      }
   }

   /**
    * Without UF_HIDDENATTR the attribute is visible. With it, any exposition other than External
    * or Free hides it, including a null exposition.
    */
   private boolean getHidden(MappingDiff_VPLM_ATTRIBUTE diff, int side) {
      if (!diff.isUnicornFeatureActive(side, Mapping.UF_HIDDENATTR)) {
         return false;
      } else {
         IVPLMCoreDictionaryAttribute dico = diff.getVplmSimple(side);
         String exposition = dico.getPLMExposition(NCTX);
         return !"External".equals(exposition) && !"Free".equals(exposition);
      }
   }

   private boolean getMultiLine(MappingDiff_VPLM_ATTRIBUTE diff, int side) {
      IVPLMCoreDictionaryAttribute dico = diff.getVplmSimple(side);
      return dico.isMultiline(NCTX);
   }

   private boolean getHasDefault(MappingDiff_VPLM_ATTRIBUTE diff, int side) {
      IVPLMCoreDictionaryAttribute dico = diff.getVplmSimple(side);
      return dico.hasDefault(NCTX);
   }

   /**
    * hasDefault is only compared and written for single-valued attributes that are not BINARY.
    */
   private boolean _isHasDefaultRelevant(M1Attribute.Type type, boolean isMultiValued) {
      return type != M1Attribute.Type.BINARY && !isMultiValued;
   }

   /**
    * FALSE unless the side enables UF_COMPOSITION. Otherwise the diff's three-valued answer is
    * returned, with inheritance considered as the caller asks.
    */
   private Trilean isComposed(MappingDiff_VPLM_ENTITY diff, int side, boolean considerInheritance) {
      Trilean retVal = Trilean.FALSE;
      if (diff.isUnicornFeatureActive(side, Mapping.UF_COMPOSITION)) {
         retVal = diff.isComposed(side, considerInheritance);
      }

      return retVal;
   }

   /**
    * False unless the side enables UF_LOWOBJECTCOUNT.
    */
   private boolean isLowObjectCount(MappingDiff_VPLM_ENTITY diff, int side, boolean considerInheritance) {
      boolean retVal = false;
      if (diff.isUnicornFeatureActive(side, Mapping.UF_LOWOBJECTCOUNT)) {
         retVal = diff.isLowObjectCount(side, considerInheritance);
      }

      return retVal;
   }

   /**
    * A super entity is linked or unlinked only when its mapping pattern equals the pattern of the
    * entity's new mapping.
    */
   private boolean validInheritance(int oldPattern, int newPattern) {
      return oldPattern == newPattern;
   }

   /**
    * Builds the M1 attribute from the native attribute of NEW, or of OLD when NEW is absent. It
    * runs the basics before the superclass visit and then emits per-state field changes.
    * Afterwards it records the origin owner, diffs the value ranges and rejects multivalued
    * binaries.
    */
   void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE diff) {

      State state = diff.getState();
      AttributeType nativeAtt = diff.getMapping(NEW) != null ? diff.getM1NativeAttribute(NEW) : diff.getM1NativeAttribute(OLD);
      M1Id m1Id = gen.getM1Id(nativeAtt);
      // A deletion that leaves its owner in place produces an attribute command marked as applying
      // only to the added-discipline case.
      final boolean isOnlyForAddedDiscipline = diff.deletedWithoutOwnerDeleted();
      diff.m1Attribute = new M1Attribute(this.gen, m1Id, getCommand(state), isOnlyForAddedDiscipline);
      this.process_Basics(diff, diff.m1Attribute);

      super.visit_MappingDiff_VPLM_ATTRIBUTE(diff);
      switch (state) {
      // Boolean flags are written only when true and hasDefault only when false. Unset properties
      // keep whatever the M1 attribute defaults to.
      case ADDED: {
         IVPLMCoreDictionaryAttribute addedSimple = diff.getVplmSimple(NEW);
         M1Attribute.Type type = diff.getM1AttType(NEW);
         diff.m1Attribute.setType(type);
         int maxlength = diff.getM1MaxLength(NEW);
         // A maximum length of zero or less means none is written.
         if (maxlength > 0) {
            diff.m1Attribute.setMaxLength(maxlength);
         }

         boolean resetOnCloning = this.getResetOnCloning(diff, NEW);
         if (resetOnCloning) {
            diff.m1Attribute.setResetOnCloning(resetOnCloning);
         }

         boolean resetOnRevision = this.getResetOnNewVersion(diff, NEW);
         if (resetOnRevision) {
            diff.m1Attribute.setResetOnNewVersion(resetOnRevision);
         }

         boolean hidden = this.getHidden(diff, NEW);
         if (hidden) {
            diff.m1Attribute.setHidden(hidden);
         }

         boolean m1MultiValuated = diff.isM1MultiValuated(NEW);
         if (m1MultiValuated) {
            diff.m1Attribute.setMultiValue(m1MultiValuated);
         }

         boolean multiLine = this.getMultiLine(diff, NEW);
         if (multiLine) {
            diff.m1Attribute.setMultiLine(multiLine);
         }

         if (this._isHasDefaultRelevant(type, m1MultiValuated)) {
            boolean hasRelevantDefault = this.getHasDefault(diff, NEW);
            if (!hasRelevantDefault) {
               diff.m1Attribute.setHasDefault(hasRelevantDefault);
            }
         }

         M1Id dimension = diff.getM1Dimension(NEW);
         if (dimension != null) {
            diff.m1Attribute.setDimension(dimension, M1Attribute.DimensionOperation.ADD);
         }

         // Multivalued attributes get no default value.
         if (!addedSimple.isMultiValuated(NCTX)) {
            this.process_DefaultValue(diff);
         }

         M1Id owner = diff.getM1NativeAttributeOwner(NEW);
         if (owner != null) {
            diff.m1Attribute.setOwner(owner);
         }

         // Every rule of the new side is attached to a new attribute.
         for (M1Id rule : diff.getM1RuleList(NEW)) {
            diff.m1Attribute.addRule(rule);
         }
         break;
      }
      // Each property is compared between sides and written only when it differs.
      case UPDATED: {
         IVPLMCoreDictionaryAttribute oldSimple = diff.getVplmSimple(OLD);
         IVPLMCoreDictionaryAttribute newSimple = diff.getVplmSimple(NEW);
         String oldRealType = oldSimple.getAttributeType(NCTX);
         String newRealType = newSimple.getAttributeType(NCTX);
         M1Attribute.Type oldM1Type = diff.getM1AttType(OLD);
         M1Attribute.Type newM1Type = diff.getM1AttType(NEW);
         if (oldM1Type != newM1Type) {
            diff.m1Attribute.setType(newM1Type);
         }

         int oldMaxLength = diff.getM1MaxLength(OLD);
         int newMaxLength = diff.getM1MaxLength(NEW);
         if (oldMaxLength != newMaxLength) {
            diff.m1Attribute.setMaxLength(newMaxLength);
         }

         // Allowed storage conversions are Binary or String to Binary, String or Clob, and
         // Enumeration to Integer. Example: String to Clob passes, Integer to String aborts. The
         // M1 type and length changes above are already recorded when this check runs.
         if (!oldRealType.equals(newRealType)) {
            boolean isConvertion = ("Binary".equals(oldRealType) || "String".equals(oldRealType)) && ("Binary".equals(newRealType) || "String".equals(newRealType) || "Clob".equals(newRealType)) || "Enumeration".equals(oldRealType) && "Integer".equals(newRealType);
            if (!isConvertion) {
               throw new MQLGeneratorException(diff + " : Simple Type Changes Not Supported");
            }
         }

         boolean oldResetOnCloning = this.getResetOnCloning(diff, OLD);
         boolean newResetOnCloning = this.getResetOnCloning(diff, NEW);
         if (oldResetOnCloning != newResetOnCloning) {
            diff.m1Attribute.setResetOnCloning(newResetOnCloning);
         }

         boolean oldResetOnRevision = this.getResetOnNewVersion(diff, OLD);
         boolean newResetOnRevision = this.getResetOnNewVersion(diff, NEW);
         if (oldResetOnRevision != newResetOnRevision) {
            diff.m1Attribute.setResetOnNewVersion(newResetOnRevision);
         }

         boolean oldHidden = this.getHidden(diff, OLD);
         boolean newHidden = this.getHidden(diff, NEW);
         if (oldHidden != newHidden) {
            diff.m1Attribute.setHidden(newHidden);
         }

         boolean oldIsM1MultiValuated = diff.isM1MultiValuated(OLD);
         boolean newIsM1MultiValuated = diff.isM1MultiValuated(NEW);
         if (oldIsM1MultiValuated != newIsM1MultiValuated) {
            // A multivalue switch is not set on the main command. It goes into a postponed MODIFY
            // in subset 1.
            this.process_AttributeMultivalModification(diff, newIsM1MultiValuated);
         }

         boolean oldMultiLine = this.getMultiLine(diff, OLD);
         boolean newMutiLine = this.getMultiLine(diff, NEW);
         if (oldMultiLine != newMutiLine) {
            diff.m1Attribute.setMultiLine(newMutiLine);
         }

         // Relevance is judged on the new type and multiplicity, so a switch to multivalued or
         // BINARY stops hasDefault updates.
         if (this._isHasDefaultRelevant(newM1Type, newIsM1MultiValuated)) {
            boolean oldHasRelevantDefault = this.getHasDefault(diff, OLD);
            boolean newHasRelevantDefault = this.getHasDefault(diff, NEW);
            if (oldHasRelevantDefault != newHasRelevantDefault) {
               diff.m1Attribute.setHasDefault(newHasRelevantDefault);
            }
         }

         M1Id oldDimension = diff.getM1Dimension(OLD);
         M1Id newDimension = diff.getM1Dimension(NEW);
         // Three cases: both present with different ids gives MODIFY, a new-only dimension gives
         // ADD, an old-only dimension gives REMOVE with the old id.
         if (oldDimension != null && newDimension != null && oldDimension.compareTo(newDimension) != 0) {
            diff.m1Attribute.setDimension(newDimension, M1Attribute.DimensionOperation.MODIFY);
         } else if (oldDimension == null && newDimension != null) {
            diff.m1Attribute.setDimension(newDimension, M1Attribute.DimensionOperation.ADD);
         } else if (oldDimension != null && newDimension == null) {
            diff.m1Attribute.setDimension(oldDimension, M1Attribute.DimensionOperation.REMOVE);
         }

         if (!newSimple.isMultiValuated(NCTX)) {
            this.process_DefaultValue(diff);
         }

         M1Id owner = diff.getM1NativeAttributeOwner(OLD);
         M1Id newOwner = diff.getM1NativeAttributeOwner(NEW);
         // Owner counts as changed when the ids compare unequal or exactly one side is null. A
         // null new owner is written as such.
         if (owner != null && newOwner != null && owner.compareTo(newOwner) != 0 || owner == null && newOwner != null || owner != null && newOwner == null) {
            diff.m1Attribute.setOwner(newOwner);
            // a pending rename is moved to a separate modify command
            String name = diff.m1Attribute.getName();
            if (name != null) {
               diff.m1Attribute.setName(null);
               M1Attribute attributeUpdate = new M1Attribute(this.gen, m1Id, Command.MODIFY);
               attributeUpdate.setName(name);
               diff.m1Attribute.getSchemaDefinition().newSubSet(1).append(attributeUpdate);
            }
         }

         // Rules present on both sides are left alone; only one-sided rules are removed or added.
         for (DoubleList.Couple couple : new DoubleList<>(diff.getM1RuleList(OLD), diff.getM1RuleList(NEW))) {
            if (couple.obj1 != null && couple.obj2 == null) {
               diff.m1Attribute.removeRule((M1Id)couple.obj1);
            } else if (couple.obj1 == null && couple.obj2 != null) {
               diff.m1Attribute.addRule((M1Id)couple.obj2);
            }
         }
         break;
      }
      default:
         break;
      }

      // The owner recorded as origin comes from the OLD side whenever one exists, so an updated
      // attribute keeps its first owner here.
      M1Id origin;
      if (diff.getMapping(OLD) != null) {
         origin = diff.getM1NativeAttributeOwner(OLD);
      } else {
         origin = diff.getM1NativeAttributeOwner(NEW);
      }

      if (origin != null) {
         this.gen.setAttributeOriginOwner(m1Id, origin);
      }

      // Ranges present on both sides need no command, and deletions skip range handling entirely.
      if (state != State.DELETED) {
         List<M1ValueRange> oldVrList = this.getValueRange(diff, OLD);
         List<M1ValueRange> newVrList = this.getValueRange(diff, NEW);

         for (DoubleList.Couple couple : new DoubleList<>(oldVrList, newVrList)) {
            if (couple.obj1 != null && couple.obj2 != null) {
               continue;
            }

            if (couple.obj1 != null) {
               diff.m1Attribute.removeValueRange((M1ValueRange)couple.obj1);
            } else {
               if (couple.obj2 == null) {
                  throw new MQLGeneratorException("internal error");
               }

               diff.m1Attribute.addValueRange((M1ValueRange)couple.obj2);
            }
         }
      }

      // Checked after all commands are built, so any failure aborts the whole diff.
      if (state != State.DELETED && diff.isM1MultiValuated(NEW) && diff.getM1AttType(NEW) == M1Attribute.Type.BINARY) {
         throw new MQLGeneratorException(diff + " : M1 binary attributes cannot be multivaluated");
      }
   }

   /**
    * The migration step runs after the superclass visit, so the M1 attribute built there already
    * exists.
    */
   void visit_MappingDiff_VPLM_SIMPLE(MappingDiff_VPLM_SIMPLE diff) {
      super.visit_MappingDiff_VPLM_SIMPLE(diff);

      if (diff.multivalMigration) {
         this.process_AttributeMigration(diff);
      }
   }

   /**
    * Only an ADDED diff may carry a multivalue migration. Its logical command becomes MODIFY. A
    * MODIFY that renames the existing attribute, for example X to X%1, is prepended to the main
    * subset with notifications off. Subset 1 then receives, all postponed and in this order, a
    * multivalue data migration, a silent delete of the old storage relationship and a silent
    * delete of the renamed attribute. The migration is built with the relationship id, the renamed
    * attribute id, RANK when the collection is a List, and the added attribute's id as owner.
    */
   void process_AttributeMigration(MappingDiff_VPLM_SIMPLE diff) {

      if (diff.multivalMigration) {
         if (diff.getState() != State.ADDED) {
            throw new MQLGeneratorException("internal error");
         } else {
            M1Id oldId = diff.m1Attribute.getM1Id();
            SchemaDefinition schemaDefinition = diff.m1Attribute.getSchemaDefinition();
            schemaDefinition.setLogicalCommand(Command.MODIFY);
            String oldAttributeName = diff.getOriginalMapping(OLD).getM1Attribute(NCTX).getName();
            M1Id tmpId = this.gen.getM1Id(AdminType.ATTRIBUTE, oldAttributeName);
            M1Id newId = this.gen.getM1Id(AdminType.ATTRIBUTE, oldAttributeName + "%1");
            // the existing attribute is first renamed out of the way
            M1Attribute move = new M1Attribute(this.gen, tmpId, Command.MODIFY);
            move.setName(M1Id.toLocalName(newId, newId.getName(NEW)));
            move.setNotificationState(false);
            schemaDefinition.getMainSubSet().prepend(move);
            List objets = new ArrayList();
            M1Id dataMigrationRelId = null;
            M1DataMigration adminObject;
            if (diff.multivalMigration) {
               M1Id attId = newId;
               M1Id attOwnerId = dataMigrationRelId != null ? dataMigrationRelId : oldId;
               Mapping_VPLM_SIMPLE_MULTIVALUATED mapping_m = (Mapping_VPLM_SIMPLE_MULTIVALUATED)diff.getOriginalMapping(OLD);
               M1Id relId = this.gen.getM1Id(AdminType.RELATIONSHIP, mapping_m.getM1Relationship(NCTX).getName());
               M1Id rankAttId = this.isOrdered(mapping_m.getVplmSimple(NCTX), mapping_m.getVplmSimple(NCTX).getCollectionType(NCTX)) ? this.gen.getM1Id(AdminType.ATTRIBUTE, "RANK") : null;
               adminObject = new M1AttributeMultivalMigration(this.gen, relId, attId, rankAttId, attOwnerId, true);
               M1Relationship rel = new M1Relationship(this.gen, relId, Command.DELETE);
               M1Attribute att = new M1Attribute(this.gen, attId, Command.DELETE);
               adminObject.setPostponed(true);
               rel.setPostponed(true);
               att.setPostponed(true);
               rel.setNoWarning(true);
               att.setNoWarning(true);
               objets.add(adminObject);
               objets.add(rel);
               objets.add(att);
            }

            schemaDefinition.newSubSet(1).append(objets);
         }
      }
   }

   /**
    * Writes the new multivalue flag in a separate postponed MODIFY in subset 1 instead of on the
    * main attribute command.
    */
   void process_AttributeMultivalModification(MappingDiff_VPLM_ATTRIBUTE diff, boolean newIsM1MultiValuated) {
      M1Attribute modifAtt = new M1Attribute(this.gen, diff.m1Attribute.getM1Id(), Command.MODIFY);
      modifAtt.setMultiValue(newIsM1MultiValuated);
      modifAtt.setPostponed(true);
      diff.m1Attribute.getSchemaDefinition().newSubSet(1).append(modifAtt);
   }

   void visit_MappingDiff_VPLM_SIMPLE_BASIC(MappingDiff_VPLM_SIMPLE_BASIC diff) {
   }

   /**
    * Hardcoded attributes take their type, reset flags, hidden flag, package and rules from the
    * diff's native-attribute getters. Native presence rather than mapping presence decides which
    * side names the attribute.
    */
   void visit_MappingDiff_VPLM_HARDCODED_SIMPLE(MappingDiff_VPLM_HARDCODED_SIMPLE diff) {

      State state = diff.getState();
      AttributeType nativeAtt = diff.getM1NativeAttribute(NEW) != null ? diff.getM1NativeAttribute(NEW) : diff.getM1NativeAttribute(OLD);
      M1Id m1NativeId = this.gen.getM1Id(nativeAtt);
      diff.m1Attribute = new M1Attribute(this.gen, m1NativeId, getCommand(state));
      this.process_Basics(diff, diff.m1Attribute);

      this.visit_MappingDiff(diff);
      switch (state) {
      case ADDED: {
         M1Attribute.Type newM1Type = diff.getM1NativeAttributeType(NEW);
         diff.m1Attribute.setType(newM1Type);
         if (diff.getM1NativeResetOnClone(NEW)) {
            diff.m1Attribute.setResetOnCloning(true);
         }

         if (diff.getM1NativeResetOnRevision(NEW)) {
            diff.m1Attribute.setResetOnNewVersion(true);
         }

         if (diff.getHidden(NEW)) {
            diff.m1Attribute.setHidden(true);
         }

         // Package membership for a new hardcoded attribute is added explicitly in subset 1.
         M1Id m1PackageId = diff.getM1PackageId(NEW);
         M1Package packageOperation = new M1Package(this.gen, m1PackageId, Command.MODIFY);
         packageOperation.addMember(diff.m1Attribute.getM1Id());
         diff.m1Attribute.getSchemaDefinition().newSubSet(1).append(packageOperation);

         for (M1Id rule : diff.getM1RuleList(NEW)) {
            diff.m1Attribute.addRule(rule);
         }
         break;
      }
      case UPDATED: {
         M1Attribute.Type oldM1Type = diff.getM1NativeAttributeType(OLD);
         M1Attribute.Type newM1TypeMod = diff.getM1NativeAttributeType(NEW);
         // Unlike mapped attributes, no type conversion is accepted here.
         if (oldM1Type != newM1TypeMod) {
            throw new MQLGeneratorException(diff + " : Simple Type Changes Not Supported");
         }

         boolean oldHidden = diff.getHidden(OLD);
         boolean newHidden = diff.getHidden(NEW);
         if (oldHidden != newHidden) {
            diff.m1Attribute.setHidden(newHidden);
         }

         for (DoubleList.Couple couple : new DoubleList<>(diff.getM1RuleList(OLD), diff.getM1RuleList(NEW))) {
            if (couple.obj1 != null && couple.obj2 == null) {
               diff.m1Attribute.removeRule((M1Id)couple.obj1);
            } else if (couple.obj1 == null && couple.obj2 != null) {
               diff.m1Attribute.addRule((M1Id)couple.obj2);
            }
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Works on the entity object already held by the diff. Per command it derives the super entity,
    * the abstract flag, composition, low object count and the attribute list.
    */
   void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY diff) {
      M1HierarchicalEntity m1Entity = diff.getM1Entity();

      super.visit_MappingDiff_VPLM_ENTITY(diff);
      boolean updateSuper = false;
      IVPLMCoreDictionaryBaseClass oldSuper = null;
      IVPLMCoreDictionaryBaseClass newSuper = null;
      switch (m1Entity.getCommand()) {
      case ADD:
         newSuper = diff.getSuperType(NEW);
         updateSuper = newSuper != null;
         break;
      case MODIFY:
         oldSuper = diff.getSuperType(OLD);
         newSuper = diff.getSuperType(NEW);
         // Supertypes are compared by UUID; a change also covers gaining or losing a supertype.
         updateSuper = oldSuper != null && newSuper != null && !oldSuper.getUuid(NCTX).equals(newSuper.getUuid(NCTX)) || oldSuper == null && newSuper != null || oldSuper != null && newSuper == null;
         break;
      default:
         break;
      }

      if (updateSuper) {
         Mapping superM;
         M1Id newSuperId;
         if (newSuper != null) {
            superM = this.gen.env[NEW].mappingManager.getEntityMapping(NCTX, newSuper);
            if (this.validInheritance(diff.getMapping(NEW).getPattern(NCTX), superM.getPattern(NCTX))) {
               newSuperId = diff.processHierarchy_getM1HierarchicalEntityId(superM);
               if (newSuperId == null) {
                  throw new MQLGeneratorException(diff + " : Impossible to get M1Id of " + superM);
               }

               m1Entity.setSuperEntity(newSuperId);
            }
         } else if (oldSuper != null) {
            superM = this.gen.env[OLD].mappingManager.getEntityMapping(NCTX, oldSuper);
            // Removing the super entity is also gated on the pattern of the entity's NEW mapping,
            // against the old super's mapping.
            if (this.validInheritance(diff.getMapping(NEW).getPattern(NCTX), superM.getPattern(NCTX))) {
               newSuperId = null;
               m1Entity.setSuperEntity(newSuperId);
            }
         }
      }

      boolean newAbstract;
      boolean oldAbstract;
      switch (m1Entity.getCommand()) {
      case ADD:
         // ADD writes the abstract flag whether true or false.
         newAbstract = diff.isAbstract(NEW);
         m1Entity.setAbstract(newAbstract);
         break;
      case MODIFY:
         oldAbstract = diff.isAbstract(OLD);
         newAbstract = diff.isAbstract(NEW);
         if (oldAbstract != newAbstract) {
            m1Entity.setAbstract(newAbstract);
         }
         break;
      default:
         break;
      }

      switch (m1Entity.getCommand()) {
      case ADD: {
         Trilean addedComposed = this.isComposed(diff, NEW, true);
         // A new entity writes composition only when it is TRUE or the third Trilean value.
         if (addedComposed != Trilean.FALSE) {
            m1Entity.setComposed(addedComposed);
         }
         break;
      }
      case MODIFY: {
         Trilean oldComposed = this.isComposed(diff, OLD, true);
         Trilean newComposed = this.isComposed(diff, NEW, true);
         if (oldComposed != newComposed) {
            m1Entity.setComposed(newComposed);
         }
         break;
      }
      default:
         break;
      }

      boolean addedReduced;
      boolean oldReduced;
      boolean newReduced;
      switch (m1Entity.getCommand()) {
      case ADD:
         addedReduced = this.isLowObjectCount(diff, NEW, true);
         if (addedReduced) {
            m1Entity.setLowObjectCount(addedReduced);
         }
         break;
      case MODIFY:
         oldReduced = this.isLowObjectCount(diff, OLD, true);
         newReduced = this.isLowObjectCount(diff, NEW, true);
         if (oldReduced != newReduced) {
            m1Entity.setLowObjectCount(newReduced);
         }
         break;
      default:
         break;
      }

      ArrayList<M1Id> oldAttList = new ArrayList();
      ArrayList<M1Id> newAttList = new ArrayList();
      List<M1Id> oldListLocal = new ArrayList();
      List<M1Id> newListLocal = new ArrayList();
      // Each call fills the full attribute id list and the list of ids local to the entity.
      diff.getM1Attributes(OLD, oldAttList, oldListLocal, null);
      diff.getM1Attributes(NEW, newAttList, newListLocal, null);

      // Only one-sided couples act. Local attributes are never detached or attached through the
      // entity; they belong to their own attribute command.
      for (DoubleList.Couple couple : new DoubleList<>(oldAttList, newAttList)) {
         if (couple.obj1 != null && couple.obj2 != null) {
            continue;
         }

         if (couple.obj1 != null) {
            if (!oldListLocal.contains(couple.obj1)) {
               m1Entity.removeAttribute((M1Id)couple.obj1);
            } else if (m1Entity.getCommand() != Command.DELETE) {
               if (!this.isLocalAttributeDeleteSafe) {
                  throw new MQLGeneratorException(diff + " : cannot remove local attribute " + ((M1Id)couple.obj1).getName(OLD));
               }

               System.out.println("WARNING: accept to remove local attribute " + ((M1Id)couple.obj1).getName(OLD));
            }
         } else {
            if (couple.obj2 == null) {
               throw new MQLGeneratorException("internal error");
            }

            if (!newListLocal.contains(couple.obj2)) {
               m1Entity.addAttribute((M1Id)couple.obj2);
            }
         }
      }

   }

   /**
    * Creates the M1 type, then keeps the type's membership in the mxTNR unique key in step with
    * the submission flag. A new class that is not submitted gets removeType. On MODIFY, turning
    * the flag off gives removeType and turning it on gives addType. The key change goes into
    * subset 1.
    */
   void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS diff) {

      State state = diff.getState();
      BusinessType type = diff.getMapping(NEW) != null ? diff.getMapping(NEW).getM1Type(NCTX) : diff.getMapping(OLD).getM1Type(NCTX);
      M1Id m1TypeId = this.gen.getM1Id(type);
      diff.m1Type = new M1Type(this.gen, m1TypeId, getCommand(state));
      this.process_Basics(diff, diff.m1Type);

      super.visit_MappingDiff_VPLM_CLASS(diff);
      boolean isAdded = false;
      boolean isRemoved = false;
      switch (diff.m1Type.getCommand()) {
      case ADD:
         if (!diff.isMxTNRSubmitted(NEW)) {
            isAdded = true;
         }
         break;
      case MODIFY:
         boolean oldType = diff.isMxTNRSubmitted(OLD);
         boolean newType = diff.isMxTNRSubmitted(NEW);
         if (oldType != newType) {
            if (!newType) {
               isAdded = true;
            } else {
               isRemoved = true;
            }
         }
         break;
      default:
         break;
      }

      if (isAdded || isRemoved) {
         M1Id tnrKeyId = this.gen.getM1Id(AdminType.UNIQUEKEY, "mxTNR");
         M1UniqueKey addTypeOperation = new M1UniqueKey(this.gen, tnrKeyId, Command.MODIFY);
         if (isAdded) {
            addTypeOperation.removeType(m1TypeId);
         } else {
            addTypeOperation.addType(m1TypeId);
         }

         diff.m1Type.getSchemaDefinition().newSubSet(1).append(addTypeOperation);
      }

   }

   void visit_MappingDiff_VPLM_CLASS_EXTERNAL(MappingDiff_VPLM_CLASS_EXTERNAL diff) {
   }

   /**
    * Creates the M1 interface. For a kept extension the diff fills the interface target from both
    * mappings and their all-type, all-relationship and all-path flags.
    */
   void visit_MappingDiff_VPLM_EXTENSION(MappingDiff_VPLM_EXTENSION diff) {

      State state = diff.getState();
      BusinessInterface type = diff.getMapping(NEW) != null ? diff.getMapping(NEW).getM1Interface(NCTX) : diff.getMapping(OLD).getM1Interface(NCTX);
      M1Id m1InterfaceId = this.gen.getM1Id(type);
      diff.m1Interface = new M1Interface(this.gen, m1InterfaceId, getCommand(state));
      this.process_Basics(diff, diff.m1Interface);

      super.visit_MappingDiff_VPLM_EXTENSION(diff);
      if (state != State.DELETED) {
         diff.fillScopeRef(diff.getMapping(OLD), diff.getMapping(NEW), diff.hasAllTypeFlag(OLD), diff.hasAllTypeFlag(NEW), diff.hasAllRelFlag(OLD), diff.hasAllRelFlag(NEW), diff.hasAllPathFlag(OLD), diff.hasAllPathFlag(NEW), diff.m1Interface.getTarget(), null, null);
      }

   }

   /**
    * Creates the M1 relationship, updates the compositional flag, and builds both ends from scope
    * indexes 2 and 3. Each end gets hardcoded post-processing for its side. Each end property is
    * set on ADD when present. On UPDATE it is set when changed, and a change to unset aborts. The
    * ends are attached only for ADDED or UPDATED.
    */
   void visit_MappingDiff_VPLM_RELATIONCLASS(MappingDiff_VPLM_RELATIONCLASS diff) {

      State state = diff.getState();
      RelationshipType type = diff.getMapping(NEW) != null ? ((IMappingHoldingM1RelationshipType)diff.getMapping(NEW)).getM1Relationship(NCTX) : ((IMappingHoldingM1RelationshipType)diff.getMapping(OLD)).getM1Relationship(NCTX);
      M1Id m1RelId = this.gen.getM1Id(type);
      diff.m1Relationship = new M1Relationship(this.gen, m1RelId, getCommand(state));
      this.process_Basics(diff, diff.m1Relationship);

      super.visit_MappingDiff_VPLM_RELATIONCLASS(diff);
      switch (state) {
      case ADDED: {
         boolean addedCompositional = diff.isCompositional(NEW);
         if (addedCompositional) {
            diff.m1Relationship.setCompositional(addedCompositional);
         }
         break;
      }
      case UPDATED: {
         boolean oldCompositional = diff.isCompositional(OLD);
         boolean newCompositional = diff.isCompositional(NEW);
         if (oldCompositional != newCompositional) {
            diff.m1Relationship.setCompositional(newCompositional);
         }
         break;
      }
      default:
         break;
      }

      M1RelationshipEnd fromEnd = new M1RelationshipEnd(this.gen);
      M1RelationshipEnd toEnd = new M1RelationshipEnd(this.gen);
      PostProcess fromPP = this.gen.getHardcoding().getPostProcessForPLMConnectionFromTypeClauseExtension(diff);
      PostProcess toPP = this.gen.getHardcoding().getPostProcessForMCADModel(diff);
      // scope indexes of the from and to ends
      int[] scopes = new int[]{2, 3};
      PostProcess[] ppList = new PostProcess[]{fromPP, toPP};
      M1RelationshipEnd[] m1EndList = new M1RelationshipEnd[]{fromEnd, toEnd};

      for (int side = 0; side < scopes.length; ++side) {
         int scopeIdx = scopes[side];
         M1RelationshipEnd m1End = m1EndList[side];
         PostProcess pp = ppList[side];
         // The path flags are passed as false because relationship ends carry no path scope.
         diff.fillScopeRef(diff.getScopeMapping(OLD, scopeIdx), diff.getScopeMapping(NEW, scopeIdx), diff.hasAllTypeFlag(OLD, scopeIdx), diff.hasAllTypeFlag(NEW, scopeIdx), diff.hasAllRelFlag(OLD, scopeIdx), diff.hasAllRelFlag(NEW, scopeIdx), false, false, m1End, null, pp);

         switch (state) {
         case ADDED: {
            M1RelationshipEnd.Cardinality newCar = diff.getCardinality(NEW, scopeIdx);
            if (newCar != null) {
               m1End.setCardinality(newCar);
            }
            break;
         }
         case UPDATED: {
            M1RelationshipEnd.Cardinality oldCar = diff.getCardinality(OLD, scopeIdx);
            M1RelationshipEnd.Cardinality newCar = diff.getCardinality(NEW, scopeIdx);
            if (oldCar != newCar) {
               if (newCar == null) {
                  throw new MQLGeneratorException(diff + " : cardinality cannot be updated to unset");
               }

               m1End.setCardinality(newCar);
            }
            break;
         }
         default:
            break;
         }

         switch (state) {
         case ADDED: {
            Boolean newPropagateConnection = diff.getPropagateConnection(NEW, scopeIdx);
            if (newPropagateConnection != null) {
               m1End.setPropagateConnection(newPropagateConnection);
            }
            break;
         }
         case UPDATED: {
            Boolean oldPropagateConnection = diff.getPropagateConnection(OLD, scopeIdx);
            Boolean newPropagateConnection = diff.getPropagateConnection(NEW, scopeIdx);
            if (oldPropagateConnection != newPropagateConnection) {
               if (newPropagateConnection == null) {
                  throw new MQLGeneratorException(diff + " : propagate connection cannot be updated to unset");
               }

               m1End.setPropagateConnection(newPropagateConnection);
            }
            break;
         }
         default:
            break;
         }

         switch (state) {
         case ADDED: {
            Boolean newPropagateModify = diff.getPropagateModify(NEW, scopeIdx);
            if (newPropagateModify != null) {
               m1End.setPropagateModify(newPropagateModify);
            }
            break;
         }
         case UPDATED: {
            Boolean oldPropagateModify = diff.getPropagateModify(OLD, scopeIdx);
            Boolean newPropagateModify = diff.getPropagateModify(NEW, scopeIdx);
            if (oldPropagateModify != newPropagateModify) {
               if (newPropagateModify == null) {
                  throw new MQLGeneratorException(diff + " : propagate modify cannot be updated to unset");
               }

               m1End.setPropagateModify(newPropagateModify);
            }
            break;
         }
         default:
            break;
         }

         switch (state) {
         case ADDED: {
            M1RelationshipEnd.Action newCloneAction = diff.getCloneAction(NEW, scopeIdx);
            if (newCloneAction != null) {
               m1End.setCloneAction(newCloneAction);
            }
            break;
         }
         case UPDATED: {
            M1RelationshipEnd.Action oldCloneAction = diff.getCloneAction(OLD, scopeIdx);
            M1RelationshipEnd.Action newCloneAction = diff.getCloneAction(NEW, scopeIdx);
            if (oldCloneAction != newCloneAction) {
               if (newCloneAction == null) {
                  throw new MQLGeneratorException(diff + " : clone action cannot be updated to undefined");
               }

               m1End.setCloneAction(newCloneAction);
            }
            break;
         }
         default:
            break;
         }

         switch (state) {
         case ADDED: {
            M1RelationshipEnd.Action newRevisionAction = diff.getRevisionAction(NEW, scopeIdx);
            if (newRevisionAction != null) {
               m1End.setRevisionAction(newRevisionAction);
            }
            break;
         }
         case UPDATED: {
            M1RelationshipEnd.Action oldRevisionAction = diff.getRevisionAction(OLD, scopeIdx);
            M1RelationshipEnd.Action newRevisionAction = diff.getRevisionAction(NEW, scopeIdx);
            if (oldRevisionAction != newRevisionAction) {
               if (newRevisionAction == null) {
                  throw new MQLGeneratorException(diff + " : revision action cannot be updated to undefined");
               }

               m1End.setRevisionAction(newRevisionAction);
            }
            break;
         }
         default:
            break;
         }
      }

      // A deleted relationship keeps no end definitions.
      if (state == State.UPDATED || state == State.ADDED) {
         diff.m1Relationship.from = fromEnd;
         diff.m1Relationship.to = toEnd;
      }
   }

   /**
    * Creates the M1 path type, handles an owner change as for attributes, and builds from and to
    * ends on scope indexes 2 and 3. Only their cardinality is compared.
    */
   void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE diff) {

      State state = diff.getState();
      PathType type = diff.getMapping(NEW) != null ? diff.getMapping(NEW).getM1PathType(NCTX) : diff.getMapping(OLD).getM1PathType(NCTX);
      M1Id m1PathTypeId = this.gen.getM1Id(type);
      diff.m1PathType = new M1PathType(this.gen, m1PathTypeId, getCommand(state));
      this.process_Basics(diff, diff.m1PathType);

      super.visit_MappingDiff_VPLM_PATHTYPE(diff);
      if (state != State.DELETED) {
         M1Id oldOwner = diff.getMapping(OLD) != null ? diff.getM1NativePathTypeOwner(OLD) : null;
         M1Id newOwner = diff.getMapping(NEW) != null ? diff.getM1NativePathTypeOwner(NEW) : null;
         // A pending rename is moved out of the owner-changing command into a separate MODIFY in
         // subset 1.
         if (oldOwner != null && newOwner != null && oldOwner.compareTo(newOwner) != 0 || oldOwner == null && newOwner != null || oldOwner != null && newOwner == null) {
            diff.m1PathType.setOwner(newOwner);
            String name = diff.m1PathType.getName();
            if (name != null) {
               diff.m1PathType.setName(null);
               M1Attribute attributeUpdate = new M1Attribute(this.gen, m1PathTypeId, Command.MODIFY);
               attributeUpdate.setName(name);
               diff.m1PathType.getSchemaDefinition().newSubSet(1).append(attributeUpdate);
            }
         }
      }

      M1RelationshipEnd fromEnd = new M1RelationshipEnd(this.gen);
      M1RelationshipEnd toEnd = new M1RelationshipEnd(this.gen);
      // scope indexes of the from and to ends
      int[] scopes = new int[]{2, 3};
      M1RelationshipEnd[] m1EndList = new M1RelationshipEnd[]{fromEnd, toEnd};

      for (int side = 0; side < scopes.length; ++side) {
         int scopeIdx = scopes[side];
         M1RelationshipEnd m1End = m1EndList[side];
         diff.fillScopeRef(diff.getScopeMapping(OLD, scopeIdx), diff.getScopeMapping(NEW, scopeIdx), diff.hasAllTypeFlag(OLD, scopeIdx), diff.hasAllTypeFlag(NEW, scopeIdx), diff.hasAllRelFlag(OLD, scopeIdx), diff.hasAllRelFlag(NEW, scopeIdx), false, false, m1End, null, null);
         switch (state) {
         case ADDED: {
            M1RelationshipEnd.Cardinality newCar = diff.getCardinality(NEW, scopeIdx);
            if (newCar != null) {
               m1End.setCardinality(newCar);
            }
            break;
         }
         case UPDATED: {
            M1RelationshipEnd.Cardinality oldCar = diff.getCardinality(OLD, scopeIdx);
            M1RelationshipEnd.Cardinality newCar = diff.getCardinality(NEW, scopeIdx);
            if (oldCar != newCar) {
               if (newCar == null) {
                  throw new MQLGeneratorException(diff + " : cardinality cannot be updated to unset");
               }

               m1End.setCardinality(newCar);
            }
            break;
         }
         default:
            break;
         }
      }

      if (state == State.UPDATED || state == State.ADDED) {
         diff.m1PathType.from = fromEnd;
         diff.m1PathType.to = toEnd;
      }

   }

   void visit_MappingDiff_VPLM_RELATIONSHIP_END(MappingDiff_VPLM_RELATIONSHIP_END diff) {
   }

   /**
    * Creates the M1 package. On ADD it always writes the custom flag, and on UPDATE it writes it
    * when it differs. Used packages are removed or added for one-sided couples only.
    */
   void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE diff) {

      State state = diff.getState();
      PackageType type = diff.getMapping(NEW) != null ? diff.getMapping(NEW).getM1Package(NCTX) : diff.getMapping(OLD).getM1Package(NCTX);
      M1Id m1PackageId = this.gen.getM1Id(type);
      diff.m1Package = new M1Package(this.gen, m1PackageId, getCommand(state));
      this.process_Basics(diff, diff.m1Package);

      super.visit_MappingDiff_VPLM_PACKAGE(diff);
      boolean oldCustom;
      boolean newCustom;
      switch (state) {
      case ADDED:
         boolean addedCustom = diff.isCustom(NEW);
         diff.m1Package.setCustom(addedCustom);
         break;
      case UPDATED:
         oldCustom = diff.isCustom(OLD);
         newCustom = diff.isCustom(NEW);
         if (oldCustom != newCustom) {
            diff.m1Package.setCustom(newCustom);
         }
         break;
      default:
         break;
      }

      for (DoubleList.Couple couple : new DoubleList<>(diff.getUsedM1PackageIds(OLD), diff.getUsedM1PackageIds(NEW))) {
         if (couple.obj1 == null || couple.obj2 == null) {
            if (couple.obj1 != null) {
               diff.m1Package.removeUsedPackage((M1Id)couple.obj1);
            } else {
               if (couple.obj2 == null) {
                  throw new MQLGeneratorException("internal error");
               }

               // One specific used-package pairing under one generator version name is skipped
               // with a warning instead of being added.
               if ("V6R2024x".equals(this.gen.getVersionName()) && "package@DELAsmAssemblyModelDisciplines(mod)".equals(diff.m1Package.toString()) && "package@FormulaSpecification".equals(couple.obj2.toString())) {
                  System.out.println("WARNING: remove FormulaSpecification for DELAsmAssemblyModelDisciplines used packages");
               } else {
                  diff.m1Package.addUsedPackage((M1Id)couple.obj2);
               }
            }
         }
      }

   }

   /**
    * Volatile attributes are stored as STRING M1 attributes whose accessor, type name and access
    * mode are kept as properties. On UPDATE, each property is modified only when it differs, and
    * the OLD values must be non-null because equals is called on them.
    */
   void visit_MappingDiff_VPLM_VOLATILE(MappingDiff_VPLM_VOLATILE diff) {

      State state = diff.getState();
      AttributeType nativeAtt = diff.getMapping(NEW) != null ? diff.getM1NativeAttribute(NEW) : diff.getM1NativeAttribute(OLD);
      M1Id m1Id = this.gen.getM1Id(nativeAtt);
      diff.m1Attribute = new M1Attribute(this.gen, m1Id, getCommand(state));
      this.process_Basics(diff, diff.m1Attribute);

      super.visit_MappingDiff_VPLM_VOLATILE(diff);
      switch (state) {
      case ADDED: {
         IVPLMCoreDictionaryVolatile addedVolatile = diff.getVplmVolatile(NEW);
         String accessor = addedVolatile.getAccessor(NCTX);
         String typeName = addedVolatile.getTypeName(NCTX);
         String accessMode = addedVolatile.getAccessMode(NCTX);
         diff.m1Attribute.setType(M1Attribute.Type.STRING);
         M1Id owner = diff.getM1NativeAttributeOwner(NEW);
         if (owner != null) {
            diff.m1Attribute.setOwner(owner);
         }

         diff.m1Attribute.addProperty(new M1Property(this.gen, "Accessor", accessor));
         diff.m1Attribute.addProperty(new M1Property(this.gen, "TypeName", typeName));
         diff.m1Attribute.addProperty(new M1Property(this.gen, "AccessMode", accessMode));
         break;
      }
      case UPDATED: {
         IVPLMCoreDictionaryVolatile[] vplmVolatiles = new IVPLMCoreDictionaryVolatile[]{null, null};
         String[] accessors = new String[]{null, null};
         String[] typeNames = new String[]{null, null};
         String[] accessModes = new String[]{null, null};

         for (int side = OLD; side <= NEW; ++side) {
            vplmVolatiles[side] = diff.getVplmVolatile(side);
            accessors[side] = vplmVolatiles[side].getAccessor(NCTX);
            typeNames[side] = vplmVolatiles[side].getTypeName(NCTX);
            accessModes[side] = vplmVolatiles[side].getAccessMode(NCTX);
         }

         if (!accessors[OLD].equals(accessors[NEW])) {
            diff.m1Attribute.modifyProperty(new M1Property(this.gen, "Accessor", accessors[NEW]));
         }

         if (!typeNames[OLD].equals(typeNames[NEW])) {
            diff.m1Attribute.modifyProperty(new M1Property(this.gen, "TypeName", typeNames[NEW]));
         }

         M1Id owner = diff.getM1NativeAttributeOwner(OLD);
         M1Id newOwner = diff.getM1NativeAttributeOwner(NEW);
         // Owner change and rename split follow the same rule as for mapped attributes.
         if (owner != null && newOwner != null && owner.compareTo(newOwner) != 0 || owner == null && newOwner != null || owner != null && newOwner == null) {
            diff.m1Attribute.setOwner(newOwner);
            String name = diff.m1Attribute.getName();
            if (name != null) {
               diff.m1Attribute.setName(null);
               M1Attribute attributeUpdate = new M1Attribute(this.gen, m1Id, Command.MODIFY);
               attributeUpdate.setName(name);
               diff.m1Attribute.getSchemaDefinition().newSubSet(1).append(attributeUpdate);
            }
         }

         if (!accessModes[OLD].equals(accessModes[NEW])) {
            diff.m1Attribute.modifyProperty(new M1Property(this.gen, "AccessMode", accessModes[NEW]));
         }
         break;
      }
      default:
         break;
      }
   }

   /**
    * Creates the M1 unique key, global when added. It syncs the scope, the pointed interface, and
    * the attribute and field lists, then wraps the work in DISABLE and ENABLE commands. A kept key
    * must not contain Clob attributes.
    */
   void visit_MappingDiff_VPLM_UNIQUEKEY(MappingDiff_VPLM_UNIQUEKEY diff) {

      State state = diff.getState();
      UniqueKeyType type = diff.getMapping(NEW) != null ? diff.getMapping(NEW).getM1UniqueKey(NCTX) : diff.getMapping(OLD).getM1UniqueKey(NCTX);
      M1Id m1UniqueKeyId = this.gen.getM1Id(type);
      diff.m1UniqueKey = new M1UniqueKey(this.gen, m1UniqueKeyId, getCommand(state));
      this.process_Basics(diff, diff.m1UniqueKey);

      super.visit_MappingDiff_VPLM_UNIQUEKEY(diff);
      if (state == State.ADDED) {
         diff.m1UniqueKey.setGlobal(true);
      }

      Mapping_VPLM_ENTITY oldPointed = diff.getPointedVplmTypeOrRelMapping(OLD);
      Mapping_VPLM_ENTITY newPointed = diff.getPointedVplmTypeOrRelMapping(NEW);
      if (state != State.DELETED) {
         diff.fillScopeRef(oldPointed, newPointed, diff.m1UniqueKey.getTarget(), null, null);
      }

      Mapping_VPLM_EXTENSION oldExtension = diff.getPointedVplmExtensionMapping(OLD);
      Mapping_VPLM_EXTENSION newExtension = diff.getPointedVplmExtensionMapping(NEW);
      // The interface counts as changed unless both sides point at extensions with the same UUID.
      // When it has changed, the old interface is removed and the new one added, each only when
      // present.
      boolean isInterfaceModified = true;
      if (oldExtension != null && newExtension != null && oldExtension.getVplmExtension(NCTX).getUuid(NCTX).equals(newExtension.getVplmExtension(NCTX).getUuid(NCTX))) {
         isInterfaceModified = false;
      }

      if (isInterfaceModified) {
         M1Id id;
         if (oldExtension != null) {
            id = this.gen.getM1Id(oldExtension.getM1Interface(NCTX));
            diff.m1UniqueKey.removeInterface(id);
         }

         if (newExtension != null) {
            id = this.gen.getM1Id(newExtension.getM1Interface(NCTX));
            diff.m1UniqueKey.addInterface(id);
         }
      }

      // Removals are collected rather than applied, because their target command is decided below.
      List<M1Id> attributesToRemove = new ArrayList();
      for (DoubleList.Couple couple : new DoubleList<>(diff.getM1Attributes(OLD), diff.getM1Attributes(NEW))) {
         if (couple.obj1 != null && couple.obj2 != null) {
            continue;
         }

         if (couple.obj1 != null) {
            attributesToRemove.add((M1Id)couple.obj1);
         } else {
            if (couple.obj2 == null) {
               throw new MQLGeneratorException("internal error");
            }

            diff.m1UniqueKey.addAttribute((M1Id)couple.obj2);
         }
      }

      List<String> fieldsToRemove = new ArrayList();
      for (DoubleList.Couple couple : new DoubleList<>(diff.getM1Basics(OLD), diff.getM1Basics(NEW))) {
         if (couple.obj1 != null && couple.obj2 != null) {
            continue;
         }

         if (couple.obj1 != null) {
            fieldsToRemove.add((String)couple.obj1);
         } else {
            if (couple.obj2 == null) {
               throw new MQLGeneratorException("internal error");
            }

            diff.m1UniqueKey.addField((String)couple.obj2);
         }
      }

      SchemaDefinition schemaDefinition = diff.m1UniqueKey.getSchemaDefinition();
      M1UniqueKey removeBlock = diff.m1UniqueKey;
      // removals that cannot share the main command are put in a separate modify command before it
      if (getCommand(state) != Command.DELETE && (attributesToRemove.size() + fieldsToRemove.size() > 0 && diff.m1UniqueKey.getAddedAttributes().size() + diff.m1UniqueKey.getAddedFields().size() > 0 || attributesToRemove.size() > 0 && diff.m1UniqueKey.getRemovedInterface() != null)) {
         if (getCommand(state) != Command.MODIFY) {
            throw new MQLGeneratorException("internal error");
         }

         removeBlock = new M1UniqueKey(this.gen, m1UniqueKeyId, Command.MODIFY);
         schemaDefinition.getMainSubSet().prepend(removeBlock);
      }

      for (M1Id idx : attributesToRemove) {
         removeBlock.removeAttribute(idx);
      }

      for (String field : fieldsToRemove) {
         removeBlock.removeField(field);
      }

      // Updated and deleted keys are disabled first. For a deletion that is not applied, the
      // disable sits alone in subset 0.
      if (state == State.UPDATED || state == State.DELETED) {
         M1UniqueKey disableSet = new M1UniqueKey(this.gen, m1UniqueKeyId, Command.DISABLE);
         if (state == State.DELETED && !diff.m1UniqueKey.applyDeletes()) {
            schemaDefinition.newSubSet(0).prepend(disableSet);
         } else {
            schemaDefinition.getMainSubSet().prepend(disableSet);
         }
      }

      // The ENABLE is postponed and appended after the main work. For one fixed dictionary type
      // UUID it is emitted commented out.
      if (state == State.UPDATED || state == State.ADDED) {
         M1UniqueKey enableSet = new M1UniqueKey(this.gen, m1UniqueKeyId, Command.ENABLE);
         enableSet.setPostponed(true);
         schemaDefinition.getMainSubSet().append(enableSet);
         IVPLMCoreDictionaryType vplmType = diff.getOwnedVplmObject(NEW).getType(NCTX);
         if (vplmType != null && "2F68003325E840B5A0947177920EBDA1".equals(vplmType.getUuid(NCTX))) {
            enableSet.setCommented(true);
         }
      }

      if (state != State.DELETED) {
         List<IVPLMCoreDictionaryAttribute> attributes = diff.getOwnedVplmObject(NEW).getAttributes(NCTX);
         for (IVPLMCoreDictionaryAttribute att : attributes) {
            if ("Clob".equals(att.getAttributeType(NCTX))) {
               throw new MQLGeneratorException(diff + " : UK cannot contain Clob attributes");
            }
         }

      }
   }

   /**
    * Treats null and the empty string alike.
    */
   private boolean isEmpty(String str) {
      return str == null || str.length() <= 0;
   }

   /**
    * Returns the value to write, or null for no change. A differing non-null new value is returned
    * as is. A null new value returns dfl when the old value was set to something other than dfl.
    * Examples: ("a", null, "") gives "", ("", null, "") gives null, (5, 5, 0) gives null.
    */
   private <T> T getDiff(T oldV, T newV, T dfl) {
      if (newV != null) {
         if (!newV.equals(oldV)) {
            return newV;
         }
      } else if (oldV != null && !oldV.equals(dfl)) {
         return dfl;
      }

      return null;
   }

   /**
    * Numeric-aware variant for unit factors. Examples: "1.0" to "1.00" parses equal and gives
    * null. 1.0 to 1.0000000000000002 has delta about 2.2e-16, below 3 ulps, and gives null. "abc"
    * to "abd" gives "abd". Unlike getDiff, a null new value never resets and gives null.
    */
   private String getDblDiff(String oldV, String newV) {
      if (newV != null && !newV.equals(oldV)) {
         if (oldV != null) {
            try {
               double oldD = Double.parseDouble(oldV);
               double newD = Double.parseDouble(newV);
               if (oldD == newD) {
                  return null;
               }

               // A zero old value would make the relative delta divide by zero, so only exact
               // equality counts there.
               if (oldD != 0.0D && newD != 0.0D) {
                  // relative differences of a few ulps are considered equal
                  double delta = (newD - oldD) / oldD;
                  if (Math.abs(delta) < 3.0D * EPSILON) {
                     return null;
                  }
               }
            } catch (NumberFormatException e) {
               // not numeric: the new value is returned as is
            }
         }

         return newV;
      } else {
         return null;
      }
   }

   /**
    * Rejects the first repeated name in the list and names the offending value. A null list is
    * accepted.
    */
   private <T extends IVPLMCoreDictionaryBaseObject> void checkNameUniqueness(MappingDiff diff, List<T> vList, String vKind) {
      if (vList != null) {
         Set<String> names = new HashSet(vList.size());

         for (IVPLMCoreDictionaryBaseObject v : vList) {
            if (!names.add(v.getName(NCTX))) {
               throw new MQLGeneratorException(diff + " : " + vKind + " name \"" + v.getName(NCTX) + "\" is not unique");
            }
         }

      }
   }

   /**
    * Creates the M1 dimension and diffs its properties and units. For a kept dimension, a change
    * of default unit between two set units aborts. AliasOf, Epsilon, MKSFactors and the MKS unit
    * name become property add, remove or modify commands. Units are paired with the generator's
    * dictionary comparator and added, modified or removed one by one.
    */
   void visit_MappingDiff_VPLM_DIMENSION(MappingDiff_VPLM_DIMENSION diff) {

      State state = diff.getState();
      Dimension type = diff.getMapping(NEW) != null ? diff.getMapping(NEW).getM1Dimension(NCTX) : diff.getMapping(OLD).getM1Dimension(NCTX);
      M1Id m1DimensionId = this.gen.getM1Id(type);
      Mapping_VPLM_DIMENSION oldMapping = diff.getMapping(OLD);
      Mapping_VPLM_DIMENSION newMapping = diff.getMapping(NEW);
      diff.m1Dimension = new M1Dimension(this.gen, m1DimensionId, getCommand(state));
      this.process_Basics(diff, diff.m1Dimension);

      super.visit_MappingDiff_VPLM_DIMENSION(diff);
      IVPLMCoreDictionaryUnit newDefault = null;
      if (diff.getState() != State.DELETED) {
         IVPLMCoreDictionaryDimension oldVplm = oldMapping != null ? diff.getOwnedVplmObject(OLD) : null;
         IVPLMCoreDictionaryDimension newVplm = newMapping != null ? diff.getOwnedVplmObject(NEW) : null;
         IVPLMCoreDictionaryUnit oldMKS = oldVplm != null ? oldVplm.getMKSUnit(NCTX) : null;
         IVPLMCoreDictionaryUnit newMKS = newVplm != null ? newVplm.getMKSUnit(NCTX) : null;
         IVPLMCoreDictionaryUnit oldDefault = oldVplm != null ? oldVplm.getDefaultUnit(NCTX) : null;
         newDefault = newVplm != null ? newVplm.getDefaultUnit(NCTX) : null;
         if (oldDefault != null && newDefault != null && !oldDefault.getUuid(NCTX).equals(newDefault.getUuid(NCTX))) {
            throw new MQLGeneratorException(diff + " : cannot change default unit");
         }

         // a dimension property with its old and new value
         record Prop(String name, String... val) {
         }

         List<Prop> dPropList = new ArrayList();
         // Each Prop holds the OLD value at index 0 and the NEW value at index 1, matching the
         // side constants.
         dPropList.add(new Prop("AliasOf", oldVplm != null ? oldVplm.getAliasOf(NCTX) : null, newVplm != null ? newVplm.getAliasOf(NCTX) : null));
         dPropList.add(new Prop("Epsilon", oldVplm != null ? oldVplm.getEpsilon(NCTX) : null, newVplm != null ? newVplm.getEpsilon(NCTX) : null));
         dPropList.add(new Prop("MKSFactors", oldVplm != null ? oldVplm.getMKSFactors(NCTX) : null, newVplm != null ? newVplm.getMKSFactors(NCTX) : null));
         dPropList.add(new Prop("MKSUnit", oldMKS != null ? oldMKS.getName(NCTX) : null, newMKS != null ? newMKS.getName(NCTX) : null));

         for (Prop prop : dPropList) {
            // Null and empty count as absent. For example, "" to "x" is an add and "x" to null is
            // a remove.
            if (!this.isEmpty(prop.val()[OLD]) && this.isEmpty(prop.val()[NEW])) {
               diff.m1Dimension.removeProperty(new M1Property(this.gen, prop.name(), null));
            } else if (this.isEmpty(prop.val()[OLD]) && !this.isEmpty(prop.val()[NEW])) {
               diff.m1Dimension.addProperty(new M1Property(this.gen, prop.name(), prop.val()[NEW]));
            } else if (!this.isEmpty(prop.val()[OLD]) && !this.isEmpty(prop.val()[NEW]) && !prop.val()[OLD].equals(prop.val()[NEW])) {
               diff.m1Dimension.modifyProperty(new M1Property(this.gen, prop.name(), prop.val()[NEW]));
            }
         }
      }

      List<IVPLMCoreDictionaryUnit> oldUnitList;
      if (oldMapping != null) {
         oldUnitList = diff.getOwnedVplmObject(OLD).getUnits(NCTX);
      } else {
         oldUnitList = new ArrayList();
      }

      List<IVPLMCoreDictionaryUnit> newUnitList;
      if (newMapping != null) {
         newUnitList = diff.getOwnedVplmObject(NEW).getUnits(NCTX);
      } else {
         newUnitList = new ArrayList();
      }

      // Only the new side must have unique unit names.
      this.checkNameUniqueness(diff, newUnitList, "Unit");

      for (DoubleList.Couple couple : new DoubleList<>(oldUnitList, newUnitList, this.gen.dicObjectComparator)) {
         IVPLMCoreDictionaryUnit oldUnit = (IVPLMCoreDictionaryUnit)couple.obj1;
         IVPLMCoreDictionaryUnit newUnit = (IVPLMCoreDictionaryUnit)couple.obj2;
         Mapping_VPLM_UNIT oldUnitMap = oldMapping != null ? (Mapping_VPLM_UNIT) oldMapping.getUnitMapping(NCTX, oldUnit) : null;
         Mapping_VPLM_UNIT newUnitMap = newMapping != null ? (Mapping_VPLM_UNIT) newMapping.getUnitMapping(NCTX, newUnit) : null;
         String name;
         String label;
         String uuid;
         String multiplier;
         String offset;
         // An added unit is marked default when its UUID matches the new default unit. It carries
         // its UUID and all new-side dictionary properties.
         if (oldUnitMap == null && newUnitMap != null) {
            name = newUnitMap.getM1Unit(NCTX).getName();
            label = newUnit.getLabel(NCTX);
            uuid = newUnit.getUuid(NCTX);
            multiplier = newUnit.getMultiplier(NCTX);
            offset = newUnit.getOffset(NCTX);
            // The default unit is read only on this path, and newDefault is null when the state is
            // DELETED or when the new side has no default unit.
            Boolean isDefault = newDefault != null && uuid.equals(newDefault.getUuid(NCTX)) ? Boolean.TRUE : Boolean.FALSE;
            M1Unit m1Unit = new M1Unit(this.gen, name, null, label, isDefault, multiplier, offset);
            m1Unit.addProperty(new M1Property(this.gen, "UUID", uuid));
            this.manageDicoProperties(diff, m1Unit, new IVPLMCoreDictionaryBaseObject[]{null, newUnit});
            diff.m1Dimension.addUnit(m1Unit);
         } else if (oldUnitMap != null && newUnitMap != null) {
            name = oldUnitMap.getM1Unit(NCTX).getName();
            // Each changed field is computed as a delta, so the modify carries only what changed.
            // A non-null uuid delta means the UUID changed, which aborts.
            String newName = this.getDiff(oldUnitMap.getM1Unit(NCTX).getName(), newUnitMap.getM1Unit(NCTX).getName(), "");
            label = this.getDiff(oldUnit.getLabel(NCTX), newUnit.getLabel(NCTX), "");
            uuid = this.getDiff(oldUnit.getUuid(NCTX), newUnit.getUuid(NCTX), "");
            multiplier = this.getDblDiff(oldUnit.getMultiplier(NCTX), newUnit.getMultiplier(NCTX));
            offset = this.getDblDiff(oldUnit.getOffset(NCTX), newUnit.getOffset(NCTX));
            if (uuid != null) {
               throw new MQLGeneratorException(diff + " : internal error UUID cannot change");
            }

            M1Unit m1Unit = new M1Unit(this.gen, name, newName, label, null, multiplier, offset);
            boolean hasUpdate = this.manageDicoProperties(diff, m1Unit, new IVPLMCoreDictionaryBaseObject[]{oldUnit, newUnit});
            // An unchanged unit records no command.
            if (newName != null || label != null || multiplier != null || offset != null || hasUpdate) {
               diff.m1Dimension.modifyUnit(m1Unit);
            }
         } else if (oldUnitMap != null && newUnitMap == null) {
            name = oldUnitMap.getM1Unit(NCTX).getName();
            M1Unit m1Unit = new M1Unit(this.gen, name);
            diff.m1Dimension.removeUnit(m1Unit);
         }
      }
   }

   /**
    * Maps dictionary column types to M1: Double to REAL, Identifier to REFERENCE and Clob to
    * BINARY; Integer, String, Boolean and Date keep their names. Any other type aborts.
    */
   private M1FlatTableColumn.Type getM1FlatTableColumnType(IVPLMCoreDictionaryFlatTableColumn vplmLiteral) {
      String columnType = vplmLiteral.getColumnType(NCTX);
      M1FlatTableColumn.Type type;
      switch (columnType) {
      case "Integer":
         type = M1FlatTableColumn.Type.INTEGER;
         break;
      case "Double":
         type = M1FlatTableColumn.Type.REAL;
         break;
      case "String":
         type = M1FlatTableColumn.Type.STRING;
         break;
      case "Boolean":
         type = M1FlatTableColumn.Type.BOOLEAN;
         break;
      case "Date":
         type = M1FlatTableColumn.Type.DATE;
         break;
      case "Identifier":
         type = M1FlatTableColumn.Type.REFERENCE;
         break;
      case "Clob":
         type = M1FlatTableColumn.Type.BINARY;
         break;
      default:
         throw new MQLGeneratorException(this + " : unsupported type " + columnType);
      }

      return type;
   }

   /**
    * The dictionary selectable is renamed per side by the hardcoding rules before the check. Both
    * values set gives column[X].Y for column X and selectable Y. Neither set gives null, and
    * exactly one set aborts with the column's name and UUID.
    */
   private String getM1FlatTableColumnSelectable(int side, IVPLMCoreDictionaryFlatTableColumn vplmLiteral) {
      String defaultSelectColumn = vplmLiteral.getDefaultSelectColumn(NCTX);
      String defaultSelectable = vplmLiteral.getDefaultSelectable(NCTX);
      String m1Value = this.gen.getHardcoding().renameSelectable(side, defaultSelectable);
      String retVal;
      if (defaultSelectColumn != null && m1Value != null) {
         retVal = "column[" + defaultSelectColumn + "]." + m1Value;
      } else {
         if (defaultSelectColumn != null || m1Value != null) {
            throw new MQLGeneratorException("Column \"" + vplmLiteral.getName(NCTX) + "\" (UUID=" + vplmLiteral.getUuid(NCTX) + ") has only valuated one of DefaultSelectColumn and DefaultSelectable");
         }

         retVal = null;
      }

      return retVal;
   }

   /**
    * Subtable columns go to DETAIL and all others to MASTER.
    */
   private M1FlatTableColumn.SubTable getM1FlatTableColumnSubTable(IVPLMCoreDictionaryFlatTableColumn vplmLiteral) {
      M1FlatTableColumn.SubTable retVal;
      if (vplmLiteral.isSubTableColumn(NCTX)) {
         retVal = M1FlatTableColumn.SubTable.DETAIL;
      } else {
         retVal = M1FlatTableColumn.SubTable.MASTER;
      }

      return retVal;
   }

   /**
    * Resolves each index column to the M1 column name held by the index's parent flat-table
    * mapping, keeping index order.
    */
   private List<M1FlatTableColumn> getIndexColumnList(int side, Mapping_VPLM_INDEX indexMap) {
      List<M1FlatTableColumn> retVal = new ArrayList();
      Mapping_VPLM_FLATTABLE flatTableMap = (Mapping_VPLM_FLATTABLE)indexMap.getParent(NCTX);
      List<IVPLMCoreDictionaryFlatTableColumn> columns = indexMap.getVplmIndex(NCTX).getColumns(NCTX);

      for (IVPLMCoreDictionaryFlatTableColumn col : columns) {
         retVal.add(new M1FlatTableColumn(this.gen, ((Mapping_VPLM_COLUMN)flatTableMap.getColumnMapping(NCTX, col)).getM1Column(NCTX).getName()));
      }

      return retVal;
   }

   /**
    * Creates the M1 flat table. It updates the master-detail and add-only flags, diffs columns and
    * indexes paired by the generator's dictionary comparator, and wraps the changes in DISABLE and
    * ENABLE commands like unique keys.
    */
   void visit_MappingDiff_VPLM_FLATTABLE(MappingDiff_VPLM_FLATTABLE diff) {

      State state = diff.getState();
      FlatTableType type = diff.getMapping(NEW) != null ? diff.getMapping(NEW).getM1FlatTableType(NCTX) : diff.getMapping(OLD).getM1FlatTableType(NCTX);
      final M1Id m1FlatTableId = this.gen.getM1Id(type);
      Mapping_VPLM_FLATTABLE oldMapping = diff.getMapping(OLD);
      Mapping_VPLM_FLATTABLE newMapping = diff.getMapping(NEW);
      diff.m1FlatTable = new M1FlatTableType(this.gen, m1FlatTableId, getCommand(state));
      this.process_Basics(diff, diff.m1FlatTable);

      super.visit_MappingDiff_VPLM_FLATTABLE(diff);
      boolean oldMasterDetail;
      boolean newMasterDetail;
      switch (diff.m1FlatTable.getCommand()) {
      case ADD:
         newMasterDetail = diff.isMasterDetail(NEW);
         if (newMasterDetail) {
            diff.m1FlatTable.setMasterDetail(newMasterDetail);
         }
         break;
      case MODIFY:
         oldMasterDetail = diff.isMasterDetail(OLD);
         newMasterDetail = diff.isMasterDetail(NEW);
         if (oldMasterDetail != newMasterDetail) {
            diff.m1FlatTable.setMasterDetail(newMasterDetail);
         }
         break;
      default:
         break;
      }

      boolean oldAddOnly;
      boolean newAddOnly;
      switch (diff.m1FlatTable.getCommand()) {
      case ADD:
         newAddOnly = diff.isAddOnly(NEW);
         if (newAddOnly) {
            diff.m1FlatTable.setAddOnly(newAddOnly);
         }
         break;
      case MODIFY:
         oldAddOnly = diff.isAddOnly(OLD);
         newAddOnly = diff.isAddOnly(NEW);
         if (oldAddOnly != newAddOnly) {
            diff.m1FlatTable.setAddOnly(newAddOnly);
         }
         break;
      default:
         break;
      }

      List<IVPLMCoreDictionaryFlatTableColumn> oldColList;
      if (oldMapping != null) {
         oldColList = diff.getOwnedVplmObject(OLD).getColumns(NCTX);
      } else {
         oldColList = new ArrayList();
      }

      List<IVPLMCoreDictionaryFlatTableColumn> newColList;
      if (newMapping != null) {
         newColList = diff.getOwnedVplmObject(NEW).getColumns(NCTX);
      } else {
         newColList = new ArrayList();
      }

      this.checkNameUniqueness(diff, newColList, "FlatTable Column");

      for (DoubleList.Couple couple : new DoubleList<>(oldColList, newColList, this.gen.dicObjectComparator)) {
         IVPLMCoreDictionaryFlatTableColumn oldCol = (IVPLMCoreDictionaryFlatTableColumn)couple.obj1;
         IVPLMCoreDictionaryFlatTableColumn newCol = (IVPLMCoreDictionaryFlatTableColumn)couple.obj2;
         Mapping_VPLM_COLUMN oldColMap = oldMapping != null ? (Mapping_VPLM_COLUMN) oldMapping.getColumnMapping(NCTX, oldCol) : null;
         Mapping_VPLM_COLUMN newColMap = newMapping != null ? (Mapping_VPLM_COLUMN) newMapping.getColumnMapping(NCTX, newCol) : null;

         String m1Name;
         if (oldColMap == null && newColMap != null) {
            m1Name = newColMap.getM1Column(NCTX).getName();
            String uuid = newCol.getUuid(NCTX);
            M1FlatTableColumn.Type colType = this.getM1FlatTableColumnType(newCol);
            Integer tSize = newCol.getMaxLength(NCTX);
            String original_m1Default = newCol.getDefaultValue(NCTX);
            M1FlatTableColumn.Type mType = colType;
            String m1SelectColumn = this.getM1FlatTableColumnSelectable(NEW, newCol);
            M1FlatTableColumn.SubTable m1SubTable = this.getM1FlatTableColumnSubTable(newCol);
            Boolean notNull = null;
            // Only a column that disallows null writes notNull; otherwise it stays unset.
            if (!newCol.isNullAllowed(NCTX)) {
               notNull = Boolean.TRUE;
            }

            // MASTER is the implicit subtable, so it is left unset on a new column.
            if (m1SubTable == M1FlatTableColumn.SubTable.MASTER) {
               m1SubTable = null;
            }

            // keepDefault is true so that a default such as "0" is written explicitly on creation.
            String m1Default = this.vplmDicValueToM1Value(original_m1Default, mType, true);
            M1FlatTableColumn newM1Column = new M1FlatTableColumn(this.gen, m1Name, null, colType, tSize, m1Default, mType, m1SelectColumn, m1SubTable, notNull);
            newM1Column.addProperty(new M1Property(this.gen, "UUID", uuid));
            this.manageDicoProperties(diff, newM1Column, new IVPLMCoreDictionaryBaseObject[]{null, newCol});
            diff.m1FlatTable.addColumn(newM1Column);
         } else if (oldColMap != null && newColMap != null) {
            m1Name = oldColMap.getM1Column(NCTX).getName();
            String diffName = this.getDiff(oldColMap.getM1Column(NCTX).getName(), newColMap.getM1Column(NCTX).getName(), "");
            M1FlatTableColumn.Type diffType = this.getDiff(this.getM1FlatTableColumnType(oldCol), this.getM1FlatTableColumnType(newCol), null);
            // Reset values used by getDiff when a new side drops a setting: size 0, default "",
            // select column "", subtable MASTER and notNull false. Example: old max length 64 with
            // new null gives 0.
            Integer diffSize = this.getDiff(oldCol.getMaxLength(NCTX), newCol.getMaxLength(NCTX), 0);
            String diffDefault = this.getDiff(oldCol.getDefaultValue(NCTX), newCol.getDefaultValue(NCTX), "");
            String diffSelectColumn = this.getDiff(this.getM1FlatTableColumnSelectable(OLD, oldCol), this.getM1FlatTableColumnSelectable(NEW, newCol), "");
            M1FlatTableColumn.SubTable diffSubTable = this.getDiff(this.getM1FlatTableColumnSubTable(oldCol), this.getM1FlatTableColumnSubTable(newCol), M1FlatTableColumn.SubTable.MASTER);
            Boolean diffNotNull = this.getDiff(!oldCol.isNullAllowed(NCTX), !newCol.isNullAllowed(NCTX), false);
            // The value type is derived only when the default changed. Otherwise both the type and
            // the converted default stay null.
            M1FlatTableColumn.Type mType = diffDefault != null ? this.getM1FlatTableColumnType(newCol) : null;
            String m1Default = this.vplmDicValueToM1Value(diffDefault, mType, true);
            M1FlatTableColumn newM1Column = new M1FlatTableColumn(this.gen, diffName != null ? diffName : m1Name, null, diffType, diffSize, m1Default, mType, diffSelectColumn, diffSubTable, diffNotNull);
            boolean diffProp = this.manageDicoProperties(diff, newM1Column, new IVPLMCoreDictionaryBaseObject[]{oldCol, newCol});
            // The rename is a separate command from old to new name, while the modify carries the
            // new name.
            if (diffName != null) {
               M1FlatTableColumn renamedM1Column = new M1FlatTableColumn(this.gen, m1Name, diffName, null, null, null, null, null, null, null);
               diff.m1FlatTable.renameColumn(renamedM1Column);
            }

            if (diffType != null || diffSize != null || m1Default != null || diffSelectColumn != null || diffSubTable != null || diffNotNull != null || diffProp) {
               diff.m1FlatTable.modifyColumn(newM1Column);
            }
         } else if (oldColMap != null && newColMap == null) {
            m1Name = oldColMap.getM1Column(NCTX).getName();
            M1FlatTableColumn oldM1Column = new M1FlatTableColumn(this.gen, m1Name);
            diff.m1FlatTable.removeColumn(oldM1Column);
         }
      }

      List<IVPLMCoreDictionaryFlatTableIndex> oldIdxList;
      if (oldMapping != null) {
         oldIdxList = diff.getOwnedVplmObject(OLD).getIndexes(NCTX);
      } else {
         oldIdxList = new ArrayList();
      }

      List<IVPLMCoreDictionaryFlatTableIndex> newIdxList;
      if (newMapping != null) {
         newIdxList = diff.getOwnedVplmObject(NEW).getIndexes(NCTX);
      } else {
         newIdxList = new ArrayList();
      }

      this.checkNameUniqueness(diff, newIdxList, "FlatTable Index");

      for (DoubleList.Couple couple : new DoubleList<>(oldIdxList, newIdxList, this.gen.dicObjectComparator)) {
         IVPLMCoreDictionaryFlatTableIndex oldIdx = (IVPLMCoreDictionaryFlatTableIndex)couple.obj1;
         IVPLMCoreDictionaryFlatTableIndex newIdx = (IVPLMCoreDictionaryFlatTableIndex)couple.obj2;
         Mapping_VPLM_INDEX oldIdxMap = oldMapping != null ? (Mapping_VPLM_INDEX) oldMapping.getIndexMapping(NCTX, oldIdx) : null;
         Mapping_VPLM_INDEX newIdxMap = newMapping != null ? (Mapping_VPLM_INDEX) newMapping.getIndexMapping(NCTX, newIdx) : null;
         boolean drop = false;
         boolean create = false;
         if (oldIdxMap == null && newIdxMap != null) {
            create = true;
         } else if (oldIdxMap != null && newIdxMap == null) {
            drop = true;
         } else if (oldIdxMap != null && newIdxMap != null) {
            String oM1Name = this.getDiff(oldIdxMap.getM1Index(NCTX).getName(), newIdxMap.getM1Index(NCTX).getName(), null);
            Boolean uDiff = this.getDiff(oldIdx.isUniqueIndex(NCTX), newIdx.isUniqueIndex(NCTX), null);
            Boolean mDiff = this.getDiff(oldIdx.isSubTableIndex(NCTX), newIdx.isSubTableIndex(NCTX), null);
            boolean cDiff = false;
            List oColList = oldIdx.getColumns(NCTX);
            List nColList = newIdx.getColumns(NCTX);
            if (oColList.size() != nColList.size()) {
               cDiff = true;
            } else {
               // Columns are compared by UUID in order, so the same columns reordered count as a
               // change.
               for (int colIdx = 0; colIdx < oColList.size() && !cDiff; ++colIdx) {
                  if (!((IVPLMCoreDictionaryFlatTableColumn)oColList.get(colIdx)).getUuid(NCTX).equals(((IVPLMCoreDictionaryFlatTableColumn)nColList.get(colIdx)).getUuid(NCTX))) {
                     cDiff = true;
                  }
               }
            }

            // any change on an index is done by dropping and recreating it
            if (oM1Name != null || uDiff != null || mDiff != null || cDiff) {
               drop = true;
               create = true;
            }
         }

         // A drop refers to the old M1 index name only.
         if (drop) {
            String oM1Name = oldIdxMap.getM1Index(NCTX).getName();
            M1FlatTableIndex oldM1Index = new M1FlatTableIndex(this.gen, oM1Name, null, null);
            diff.m1FlatTable.removeIndex(oldM1Index);
         }

         if (create) {
            String nM1Name = newIdxMap.getM1Index(NCTX).getName();
            Boolean isUnique = null;
            if (newIdx.isUniqueIndex(NCTX)) {
               isUnique = Boolean.TRUE;
            }

            M1FlatTableIndex.SubTable m1SubTable = null;
            // The index subtable is written only when the new table is master-detail.
            if (diff.isMasterDetail(NEW)) {
               m1SubTable = newIdx.isSubTableIndex(NCTX) ? M1FlatTableIndex.SubTable.DETAIL : M1FlatTableIndex.SubTable.MASTER;
            }

            M1FlatTableIndex newM1Index = new M1FlatTableIndex(this.gen, nM1Name, isUnique, m1SubTable);
            for (M1FlatTableColumn c : this.getIndexColumnList(NEW, newIdxMap)) {
               newM1Index.addColumn(c);
            }

            diff.m1FlatTable.addIndex(newM1Index);
         }
      }

      SchemaDefinition schemaDefinition = diff.m1FlatTable.getSchemaDefinition();
      M1FlatTableType mType;
      // Updated and deleted tables are disabled first. For a deletion that is not applied, the
      // disable sits alone in subset 0. Added and updated tables are re-enabled by a command
      // appended at the end of the main subset.
      if (state == State.UPDATED || state == State.DELETED) {
         mType = new M1FlatTableType(this.gen, m1FlatTableId, Command.DISABLE);
         if (state == State.DELETED && !diff.m1FlatTable.applyDeletes()) {
            schemaDefinition.newSubSet(0).prepend(mType);
         } else {
            schemaDefinition.getMainSubSet().prepend(mType);
         }
      }

      if (state == State.UPDATED || state == State.ADDED) {
         mType = new M1FlatTableType(this.gen, m1FlatTableId, Command.ENABLE);
         schemaDefinition.getMainSubSet().append(mType);
      }
   }
}
