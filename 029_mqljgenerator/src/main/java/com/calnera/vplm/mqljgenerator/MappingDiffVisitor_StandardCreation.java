/*
 * Turns each OLD/NEW mapping diff into M1 admin-object commands. Every visit method picks the
 * native M1 object from the NEW mapping when one exists, otherwise from the OLD one. It builds an
 * M1 object whose command comes from the diff state (0 add, 1 modify, 2 delete) and stores that
 * object on the diff. It runs process_Basics before the super visit, for renames, UUID and
 * dictionary properties and package moves. It then compares the OLD and NEW sides, records only
 * what differs, and queues follow-up commands in numbered subsets of the object's schema
 * definition. Every dictionary and mapping lookup is passed the null context NCTX.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseClass;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryFlatTableColumn;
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
import com.calnera.vplm.m1mapping.Mapping_VPLM_PACKAGE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED;
import com.calnera.vplm.m1mapping.Mapping_VPLM_UNIT;
import com.calnera.vplm.m1mapping.PackageType;
import com.calnera.vplm.m1mapping.UniqueKeyType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Dimension;
import matrix.db.PathType;
import matrix.db.RelationshipType;

/**
 * Holds the generator that every M1 object, property and id is built against, plus the update flag
 * that relaxes the local-attribute removal check in visit_MappingDiff_VPLM_ENTITY.
 */
class MappingDiffVisitor_StandardCreation extends MappingDiffVisitor {

	/**
	 * Context passed to every dictionary and mapping accessor in this class; it is null
	 * throughout.
	 */
	static final Context NCTX = null;

	/**
	 * Side indices: OLD and NEW select the two sides of a diff and the slots of two-element
	 * arrays, and they are also passed as subset numbers to newSubSet.
	 */
	static final int OLD = 0;
	static final int NEW = 1;
	/**
	 * Generator that supplies both environments (env[OLD], env[NEW]), the getM1Id lookups, the
	 * hardcoding rules and the unit and column comparator; every M1 object built here is bound to
	 * it.
	 */
	protected final MQLGenerator gen;
	/**
	 * When true, a local attribute that disappears from a non-deleted entity only triggers a
	 * printed warning instead of an exception.
	 */
	private final boolean isLocalAttributeDeleteSafe;


	/**
	 * The isUpdate flag is stored as isLocalAttributeDeleteSafe, so update runs tolerate the
	 * removal of local attributes.
	 */
	MappingDiffVisitor_StandardCreation(MQLGenerator gen, boolean isUpdate) {
		this.gen = gen;
		this.isLocalAttributeDeleteSafe = isUpdate;
	}

	


	/**
	 * Copies value and inserts replacement before every character that appears in chars; e.g. a"b
	 * with chars {'"', '\\'} and replacement '\\' gives a\"b. The break stops the inner scan at
	 * the first match, so at most one replacement is inserted per character. value must not be
	 * null.
	 */
	static final String escape(String value, char[] chars, char replacement) {

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {

			char c = value.charAt(i);
			for (int j = 0; j < chars.length; j++)
				if (c == chars[j]) {
					buffer.append(replacement);
					break;
				}
			buffer.append(c);

		}
		return buffer.toString(); 
	}

	/**
	 * Maps diff state 0, 1 and 2 to ADD, MODIFY and DELETE; any other value throws, so every visit
	 * that calls it rejects an unknown state before building anything.
	 */
	static M1Object.Command getCommand(int state) {
		switch (state) {
		case 0:
			return M1Object.Command.ADD;
		case 1:
			return M1Object.Command.MODIFY;
		case 2:
			return M1Object.Command.DELETE;
		default:
			throw new MQLGeneratorException("unexpected state value : " + state);
		}
	}

	/**
	 * Only "List" and "Set" are accepted: List counts as ordered, so the multivalue migration gets
	 * a RANK attribute, and Set counts as unordered. Anything else throws with the attribute UUID.
	 */
	private boolean isOrdered(IVPLMCoreDictionaryAttribute vplmSimple, String vplmCollection) {
		if ("List".equals(vplmCollection))
			return true;
		if ("Set".equals(vplmCollection))
			return false;
		throw new MQLGeneratorException(
				"Unsupported collection type \"" + vplmCollection + "\" on object " + vplmSimple.getUuid(NCTX));
	}

	/**
	 * Collects the dictionary object's properties as M1 properties whose names carry the "IPML."
	 * prefix; e.g. key Color with value Red becomes IPML.Color = Red. It returns an empty list
	 * when that side has no mapping, no object or unicorn feature 4 inactive, so
	 * manageDicoProperties then treats every property of the other side as added or removed. A
	 * property whose value is null throws.
	 */
	private List<M1Property> getDicoProperties(MappingDiff diff, int i,
			IVPLMCoreDictionaryBaseObject dicoObj) {
		List<M1Property> props = new ArrayList<M1Property>();
		if (diff.getMapping(i) != null && dicoObj != null && diff.isUnicornFeatureActive(i, 4)) {
			for (String key : (List<String>) (List) dicoObj.getPropertiesNames(NCTX)) {
				String val = dicoObj.getPropertyValue(NCTX, key);
				if (val != null) {
					props.add(new M1Property(gen, "IPML." + key, val));
				} else {
					throw new MQLGeneratorException(
							diff + " : cannot retrieve property \"" + key + "\" on " + dicoObj.getName(NCTX));
				}
			}
		}
		return props;
	}

	/**
	 * Pairs the old and new IPML properties and applies the difference to element. A property
	 * found only on the old side is removed, one found only on the new side is added, and one on
	 * both sides is modified only when its value text differs. Returns true when at least one
	 * change was recorded; the unit and column code uses this result to decide whether a modify
	 * command is needed at all.
	 */
	private boolean manageDicoProperties(
			MappingDiff diff, M1Element element,
			IVPLMCoreDictionaryBaseObject[] dicoObj) {
		boolean nodifPerformed = false;
		List<M1Property> oldProps = getDicoProperties(diff, OLD, dicoObj[OLD]);
		List<M1Property> newProps = getDicoProperties(diff, NEW, dicoObj[NEW]);
		for (Iterator<DoubleList.Couple> it = new DoubleList<M1Property>(oldProps, newProps).iterator(); it.hasNext();) {
			DoubleList.Couple couple = (DoubleList.Couple) it.next();
			// A couple with a single side set means the property exists only on that side; a
			// couple with both sides null is reported as an internal error.
			if (couple.obj1 == null || couple.obj2 == null) {
				if (couple.obj1 != null) {
					element.removeProperty((M1Property) couple.obj1);
					nodifPerformed = true;
				} else if (couple.obj2 != null) {
					element.addProperty( (M1Property) couple.obj2);
					nodifPerformed = true;
				} else
					throw new MQLGeneratorException("internal error");
			} else {
				M1Property oldProp = (M1Property) couple.obj1;
				M1Property newProp = (M1Property) couple.obj2;
				if (!oldProp.getValue().equals(newProp.getValue())) {
					element.modifyProperty(newProp);
					nodifPerformed = true;
				}
				
			}
		}
		return nodifPerformed;
	}

	/**
	 * Overload for admin objects: takes both dictionary objects from the diff's owned VPLM objects
	 * and leaves a side null when the diff has no mapping there.
	 */
	private boolean manageDicoProperties(
			MappingDiff diff, M1Element element) {
		IVPLMCoreDictionaryBaseObject[] dicoObj = new IVPLMCoreDictionaryBaseObject[2];
		dicoObj[OLD] = diff.getMapping(OLD) != null ? (IVPLMCoreDictionaryBaseObject) diff.getOwnedVplmObject(OLD) : null;
		dicoObj[NEW] = diff.getMapping(NEW) != null ? (IVPLMCoreDictionaryBaseObject) diff.getOwnedVplmObject(NEW) : null;
		return manageDicoProperties(diff, element, dicoObj);
	}


	/**
	 * Shorthand that runs the full basics processing.
	 */
	void process_Basics(MappingDiff diff, M1AdminObject m1obj) {
		process_Basics(diff, m1obj, false);
	}

	/**
	 * Common first step of every visit: hands the object to gen.push and then applies the rename,
	 * UUID, OriginModeler, dictionary-property and package-membership handling. With
	 * manageDicoPropsOnly true it returns right after the push, so no dictionary properties are
	 * handled either.
	 */
	void process_Basics(MappingDiff diff, M1AdminObject m1obj, boolean manageDicoPropsOnly) {

		gen.push(m1obj);
		if (manageDicoPropsOnly)
			return;


		// When the M1 id reports a renaming, the new-side name is turned into a local name and set
		// on the object. A later owner change may move this name into a separate command.
		if (m1obj.getM1Id().renaming()) {
			M1Id m1ref = m1obj.getM1Id();

			m1obj.setName(M1Id.toLocalName(m1ref, m1ref.getName(NEW)));
		}

		switch (m1obj.getCommand()) {
		case ADD : {
			// A newly added object is stamped with a UUID property taken from the new dictionary
			// object, when one exists.
			IVPLMCoreDictionaryBaseObject newObj = (IVPLMCoreDictionaryBaseObject) diff.getOwnedVplmObject(NEW);
			if (newObj != null) {
				m1obj.addProperty(new M1Property(gen, "UUID", newObj.getUuid(NCTX)));
			}
			break;
		}
		case MODIFY : {
			IVPLMCoreDictionaryBaseObject oldObj = (IVPLMCoreDictionaryBaseObject) diff.getOwnedVplmObject(OLD);
			if (oldObj != null) {
				// Both environments are asked for the modeler of the old object. When the old
				// environment has no package mapping for that modeler but the new one has, the
				// OriginModeler property is removed.
				IVPLMCoreDictionaryModeler oldModeler = gen.env[OLD].getModeler(oldObj);
				IVPLMCoreDictionaryModeler newModeler = gen.env[NEW].getModeler(oldObj);

				Mapping_VPLM_PACKAGE oldMapping = (Mapping_VPLM_PACKAGE) gen.env[OLD].mappingManager.getModelerMapping(NCTX, oldModeler);

				Mapping_VPLM_PACKAGE newMapping = (Mapping_VPLM_PACKAGE) gen.env[NEW].mappingManager.getModelerMapping(NCTX, newModeler);
				if (oldMapping == null && newMapping != null) {
					m1obj.removeProperty(new M1Property(gen, "OriginModeler", null));
				}
			}
			break;
		}
		}




		// Deleted objects skip dictionary-property diffing; for all other commands the IPML
		// properties are added, modified or removed.
		if (m1obj.getCommand() != M1Object.Command.DELETE) {
			manageDicoProperties(diff, m1obj);
		}
		
		M1Id oldPackage = diff.getM1Package(OLD);
		M1Id newPackage = diff.getM1Package(NEW);

		// Package membership counts as changed when the two package ids compare unequal or exactly
		// one side is null; e.g. old package P1 with no new package counts as a change.
		if ((oldPackage != null && newPackage != null && oldPackage.compareTo(newPackage) != 0) ||
				(oldPackage == null && newPackage != null) ||
				(oldPackage != null && newPackage == null)) {

			// A delete whose applyDeletes() is true emits no membership commands. Otherwise the
			// old package gets a remove-member and the new package an add-member, each as a MODIFY
			// package command.
			if (m1obj.getCommand() != M1Object.Command.DELETE ||
					!m1obj.applyDeletes()) {
				List newSubSets = new ArrayList();

				if (oldPackage != null) {
					M1Package p = new M1Package(gen, oldPackage, M1Object.Command.MODIFY);
					p.removeMember(m1obj.getM1Id());
					newSubSets.add(p);
				}

				if (newPackage != null) {
					M1Package p = new M1Package(gen, newPackage, M1Object.Command.MODIFY);
					p.addMember(m1obj.getM1Id());
					newSubSets.add(p);
				}
				// The membership commands go into subset 1 for add and modify, and into subset 0
				// for delete.
				int mainSubSet = m1obj.getCommand() != M1Object.Command.DELETE ? 1 : 0;
				m1obj.getSchemaDefinition().newSubSet(mainSubSet).append(newSubSets);
			}
		}

		// A non-deleted object that loses its package is rejected. This check runs after the
		// membership commands have already been appended.
		if (m1obj.getCommand() != M1Object.Command.DELETE && oldPackage != null && newPackage == null) {
			throw new MQLGeneratorException(diff + " : object not attached to any package");
		}

	}

	/**
	 * Does nothing in this visitor; visit_MappingDiff_VPLM_HARDCODED_SIMPLE calls it explicitly.
	 */
	@Override
	void visit_MappingDiff(MappingDiff diff) {
		

	}

	/**
	 * Escapes double quotes and backslashes, then drops a value equal to the type's default unless
	 * keepDefaultValue is set. For example INTEGER "0", REAL "0.0" or STRING "" become null, while
	 * "5" stays "5". The comparison is on the text, so REAL "0" is kept. BOOLEAN values are
	 * upper-cased: "true" gives "TRUE", and "false" gives null without keepDefaultValue. Null
	 * input returns null before the type is examined, and unsupported types throw.
	 */
	String vplmDicValueToM1Value(String vplmValue, M1ValueType m1Type, boolean keepDefaultValue) {

		if (vplmValue == null)
			return null;

		String m1Value = escape(vplmValue, new char[] {'"', '\\'}, '\\');
		switch (m1Type) {
		case INTEGER:
			if (keepDefaultValue || !"0".equals(m1Value))
				break;
			return null;

		case REAL:
			if (keepDefaultValue || !"0.0".equals(m1Value))
				break;
			return null;
		case BOOLEAN:
			if (keepDefaultValue || !"FALSE".equalsIgnoreCase(m1Value))
				return m1Value.toUpperCase();
			return null;
		case STRING:
		case BINARY:
		case DATE:
			if (keepDefaultValue || !"".equals(m1Value))
				break;
			return null;

		default:
			throw new MQLGeneratorException("unsupported type " + m1Type);

		}
		return m1Value;

	}

	/**
	 * These overloads first convert the attribute or column type to M1ValueType and then delegate
	 * to the core conversion.
	 */
	String vplmDicValueToM1Value(String vplmValue, M1Attribute.Type m1Type, boolean keepDefaultValue) {
		return vplmDicValueToM1Value(vplmValue, M1ValueType.get(m1Type), keepDefaultValue);
	}

	String vplmDicValueToM1Value(String vplmValue, M1FlatTableColumn.Type m1Type, boolean keepDefaultValue) {
		return vplmDicValueToM1Value(vplmValue, M1ValueType.get(m1Type), keepDefaultValue);
	}



	/**
	 * Writes the attribute's default value for the add and modify states; enum attributes use
	 * their integer default. On add, a default that converts to null, such as INTEGER "0", is not
	 * written. On modify, the new value is written only when it differs from the old converted
	 * value. When the new default converts to null but the old one did not, the default is reset
	 * to ""; e.g. INTEGER old "5" and new "0". The delete state does nothing.
	 */
	void process_DefaultValue(MappingDiff_VPLM_ATTRIBUTE attDiff) {

		if (attDiff.getState() == 0) {
			IVPLMCoreDictionaryAttribute newVplmAttr = attDiff.getVplmSimple(NEW);
			M1Attribute.Type newM1Type = attDiff.getM1AttType(NEW);
			String newVplmVal = newVplmAttr.isEnumType(NCTX) ? newVplmAttr.getIntDefaultValue(NCTX) : newVplmAttr.getDefaultValue(NCTX);
			String newM1Val = vplmDicValueToM1Value(newVplmVal, newM1Type, false);
			if (newM1Val != null)
				attDiff.m1Attribute.setDefaultValue(newM1Val, newM1Type);
		} else if (attDiff.getState() == 1) {
			IVPLMCoreDictionaryAttribute oldVplmAttr = attDiff.getVplmSimple(OLD);
			IVPLMCoreDictionaryAttribute newVplmAttr = attDiff.getVplmSimple(NEW);
			M1Attribute.Type oldM1Type = attDiff.getM1AttType(OLD);
			M1Attribute.Type newM1Type = attDiff.getM1AttType(NEW);

			String oldVplmVal = oldVplmAttr.isEnumType(NCTX) ? oldVplmAttr.getIntDefaultValue(NCTX) : oldVplmAttr.getDefaultValue(NCTX);
			String newVplmVal = newVplmAttr.isEnumType(NCTX) ? newVplmAttr.getIntDefaultValue(NCTX) : newVplmAttr.getDefaultValue(NCTX);
			String oldM1Val = vplmDicValueToM1Value(oldVplmVal, oldM1Type, false);
			String newM1Val = vplmDicValueToM1Value(newVplmVal, newM1Type, false);

			if (newM1Val != null) {
				if (!newM1Val.equals(oldM1Val)) {
					attDiff.m1Attribute.setDefaultValue(newM1Val, newM1Type);
				}
			} else {
				if (oldM1Val != null) {
					attDiff.m1Attribute.setDefaultValue("", newM1Type);
				}
			}
		}
	}

	/**
	 * Builds EQUALS value ranges for side i from the dictionary equals-values, but only when that
	 * side has a mapping and unicorn feature 5 is active; otherwise the list is empty. An enum
	 * attribute with any range throws, and so does any not-equals range. Values are converted with
	 * keepDefaultValue true, so a range value "0" is kept.
	 */
	private List<M1ValueRange> getValueRange(MappingDiff_VPLM_ATTRIBUTE attDiff, int i) {
		List<M1ValueRange> valueRanges = new ArrayList<M1ValueRange>();
		if (attDiff.getMapping(i) != null) {
			IVPLMCoreDictionaryAttribute dicoAtt = attDiff.getVplmSimple(i);



			if (attDiff.isUnicornFeatureActive(i, 5)) {
				M1Attribute.Type m1Type = attDiff.getM1AttType(i);

				List<String> equalsRange = dicoAtt.getEqualsValues(NCTX);
				List<String> notEqualsRange = dicoAtt.getNotEqualsValues(NCTX);
				if (dicoAtt.isEnumType(NCTX)) {
					if (!equalsRange.isEmpty() || !notEqualsRange.isEmpty())
						throw new MQLGeneratorException(attDiff + " ranges not supported on enum types");

				}
				if (!notEqualsRange.isEmpty()) {
					throw new MQLGeneratorException(attDiff + " NotEquals ranges not supported");
				}


				for (Iterator<String> it = equalsRange.iterator(); it.hasNext();) {
					String vplmDicVal = it.next();
					String m1Val = vplmDicValueToM1Value(vplmDicVal, m1Type, true);
					M1ValueRange r = new M1ValueRange(gen, m1Type, M1ValueRange.Operator.EQUALS, m1Val);
					valueRanges.add(r);

				}
			}

		}
		return valueRanges;
	}

	/**
	 * The reset-on-cloning and reset-on-new-version flags are read only when unicorn feature 0 is
	 * active on that side; otherwise they count as false.
	 */
	private boolean getResetOnCloning(MappingDiff_VPLM_ATTRIBUTE attDiff, int i) {
		if (!attDiff.isUnicornFeatureActive(i, 0))
			return false;
		IVPLMCoreDictionaryAttribute dicoAtt = attDiff.getVplmSimple(i);
		return dicoAtt.isResetOnCloning(NCTX);
	}
	private boolean getResetOnNewVersion(MappingDiff_VPLM_ATTRIBUTE attDiff, int i) {
		if (!attDiff.isUnicornFeatureActive(i, 0))
			return false;
		IVPLMCoreDictionaryAttribute dicoAtt = attDiff.getVplmSimple(i);
		return dicoAtt.isResetOnNewVersion(NCTX);
	}
	/**
	 * Hidden is false when unicorn feature 26 is inactive. Otherwise the attribute is hidden
	 * unless its PLM exposition is "External" or "Free", so a null exposition counts as hidden.
	 */
	private boolean getHidden(MappingDiff_VPLM_ATTRIBUTE attDiff, int i) {
		if (!attDiff.isUnicornFeatureActive(i, 26))
			return false;
		String plmExpo = attDiff.getVplmSimple(i).getPLMExposition(NCTX);
		return !"External".equals(plmExpo) && !"Free".equals(plmExpo);
	}
	/**
	 * Read directly with no feature check, so side i must have a dictionary attribute.
	 */
	private boolean getMultiLine(MappingDiff_VPLM_ATTRIBUTE attDiff, int i) {
		return attDiff.getVplmSimple(i).isMultiline(NCTX);
	}
	
	/**
	 * Composition is false unless unicorn feature 29 is active on side i; local is passed through
	 * to the diff's own isComposed.
	 */
	private boolean isComposed(MappingDiff_VPLM_ENTITY typeOrRelDiff, int i, boolean local) {
		boolean composed = false;
		if (typeOrRelDiff.isUnicornFeatureActive(i, 29))
			composed = ((MappingDiff_VPLM_ENTITY) typeOrRelDiff).isComposed(i, local);
		return composed;
	}

	/**
	 * Inheritance is honoured only when the entity mapping and the super-entity mapping have the
	 * same pattern; otherwise the super-entity update is skipped without an error.
	 */
	private boolean validInheritance(int oldPattern, int newPattern) {
		return oldPattern == newPattern;
	}



	/**
	 * Builds the M1Attribute for a simple attribute diff and runs the basics before the super
	 * visit. It then applies the add or modify specifics, records the origin owner, diffs the
	 * value ranges and checks the rule against multivalued binaries.
	 */
	@Override
	void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE attDiff) {
		int state = attDiff.getState();
		M1Id m1Ref;
		M1Id m1AttrOwnerId;
		{
			// The native attribute comes from the new mapping when one exists, else from the old
			// one, so deletes still resolve an id. The suppressed flag marks an attribute that is
			// deleted while its owner is kept.
			AttributeType natAtt = (attDiff.getMapping(NEW) != null) ? attDiff.getM1NativeAttribute(NEW)
					: attDiff
					.getM1NativeAttribute(OLD);
			m1Ref = gen.getM1Id(natAtt);
			boolean isSuppressedAttr = attDiff.deletedWithoutOwnerDeleted();
			attDiff.m1Attribute = new M1Attribute(gen, m1Ref, getCommand(state), isSuppressedAttr);
		}
		
		process_Basics(attDiff, (M1AdminObject) attDiff.m1Attribute);
		
		super.visit_MappingDiff_VPLM_ATTRIBUTE(attDiff);
		
		switch (attDiff.getState()) {
		case 0 : {
			IVPLMCoreDictionaryAttribute vplmSimpleAtt = attDiff.getVplmSimple(NEW);
			M1Attribute.Type m1AttType = attDiff.getM1AttType(NEW);

			// On add the type is always set. The other settings are written only when they differ
			// from their unset state (a positive length, a true flag, a non-null dimension), so
			// only non-default settings are recorded on the add.
			attDiff.m1Attribute.setType(m1AttType);
			int m1MaxLength = attDiff.getM1MaxLength(NEW);
			if (m1MaxLength > 0) {
				attDiff.m1Attribute.setMaxLength(m1MaxLength);
			}
			boolean resetOnCloning = getResetOnCloning(attDiff, NEW);
			if (resetOnCloning) {
				attDiff.m1Attribute.setResetOnCloning(resetOnCloning);
			}
			boolean resetOnNewVersion = getResetOnNewVersion(attDiff, NEW);
			if (resetOnNewVersion) {
				attDiff.m1Attribute.setResetOnNewVersion(resetOnNewVersion);
			}
			boolean hidden = getHidden(attDiff, NEW);
			if (hidden) {
				attDiff.m1Attribute.setHidden(hidden);
			}

			boolean multiValued = attDiff.isM1MultiValuated(NEW);
			if (multiValued) {
				attDiff.m1Attribute.setMultiValue(multiValued);
			}
			boolean multiLine = getMultiLine(attDiff, NEW);
			if (multiLine) {
				attDiff.m1Attribute.setMultiLine(multiLine);
			}

			M1Id m1Dim = attDiff.getM1Dimension(NEW);
			if (m1Dim != null) {
				attDiff.m1Attribute.setDimension(m1Dim, M1Attribute.DimensionOperation.ADD);
			}
			// Multivalued attributes get no default value.
			if (!vplmSimpleAtt.isMultiValuated(NCTX))
				process_DefaultValue(attDiff);
			m1AttrOwnerId = attDiff.getM1NativeAttributeOwner(NEW);
			if (m1AttrOwnerId != null) {
				attDiff.m1Attribute.setOwner(m1AttrOwnerId);
			}
			// Every rule listed for the new side is attached to the attribute.
			for (Iterator<M1Id> it = attDiff.getM1RuleList(NEW).iterator(); it.hasNext();) {
				M1Id ruleId = (M1Id) it.next();
				attDiff.m1Attribute.addRule(ruleId);

			}
			break;
		}
		case 1 : {
			IVPLMCoreDictionaryAttribute vplmSimpleOldAtt = attDiff.getVplmSimple(OLD);
			IVPLMCoreDictionaryAttribute vplmSimpleNewAtt = attDiff.getVplmSimple(NEW);
			String oldDicAttrType = vplmSimpleOldAtt.getAttributeType(NCTX);
			String newDicAttrType = vplmSimpleNewAtt.getAttributeType(NCTX);

			M1Attribute.Type m1OldAttType = attDiff.getM1AttType(OLD);
			M1Attribute.Type m1NewAttType = attDiff.getM1AttType(NEW);
			// Type and maximum length are written only when they differ between the two sides.
			if (m1OldAttType != m1NewAttType) {
				attDiff.m1Attribute.setType(m1NewAttType);
			}
			int m1OldMaxLength = attDiff.getM1MaxLength(OLD);
			int m1NewMaxLength = attDiff.getM1MaxLength(NEW);
			if (m1OldMaxLength != m1NewMaxLength) {
				attDiff.m1Attribute.setMaxLength(m1NewMaxLength);
			}
			// Changes of dictionary type are limited: String or Binary may become String, Binary
			// or Clob, and Enumeration may become Integer. Any other change, e.g. Integer to
			// String, throws.
			if (!oldDicAttrType.equals(newDicAttrType)) {
				boolean isM1StringChange = false;
				if ("Binary".equals(oldDicAttrType) || "String".equals(oldDicAttrType)) {
					if ("Binary".equals(newDicAttrType) || "String".equals(newDicAttrType) || "Clob".equals(newDicAttrType)) {
						isM1StringChange = true;
					}
				}

				boolean isM1EnumChange = false;
				if ("Enumeration".equals(oldDicAttrType)) {
					if ("Integer".equals(newDicAttrType)) {
						isM1EnumChange = true;
					}
				}
				if (!isM1StringChange && !isM1EnumChange) {
					throw new MQLGeneratorException(attDiff + " : Simple Type Changes Not Supported");
				}
			}
			boolean oldResetOnCloning = getResetOnCloning(attDiff, OLD);
			boolean newResetOnCloning = getResetOnCloning(attDiff, NEW);
			if (oldResetOnCloning != newResetOnCloning) {
				attDiff.m1Attribute.setResetOnCloning(newResetOnCloning);
			}
			boolean oldResetOnNewVersion = getResetOnNewVersion(attDiff, OLD);
			boolean newResetOnNewVersion = getResetOnNewVersion(attDiff, NEW);
			if (oldResetOnNewVersion != newResetOnNewVersion) {
				attDiff.m1Attribute.setResetOnNewVersion(newResetOnNewVersion);
			}
			boolean oldHidden = getHidden(attDiff, OLD);
			boolean newHidden = getHidden(attDiff, NEW);
			if (oldHidden != newHidden) {
				attDiff.m1Attribute.setHidden(newHidden);
			}

			boolean oldMultiValued = attDiff.isM1MultiValuated(OLD);
			boolean newMultiValued = attDiff.isM1MultiValuated(NEW);
			if (oldMultiValued != newMultiValued) {
				attDiff.m1Attribute.setMultiValue(newMultiValued);
			}
			boolean oldMultiLine = getMultiLine(attDiff, OLD);
			boolean newMultiLine = getMultiLine(attDiff, NEW);
			if (oldMultiLine != newMultiLine) {
				attDiff.m1Attribute.setMultiLine(newMultiLine);
			}

			M1Id oldM1Dim = attDiff.getM1Dimension(OLD);
			M1Id newM1Dim = attDiff.getM1Dimension(NEW);
			// Dimension: set on both sides but different gives MODIFY with the new id, appearing
			// gives ADD with the new id, and disappearing gives REMOVE with the old id.
			if ((oldM1Dim != null && newM1Dim != null) && oldM1Dim.compareTo(newM1Dim) != 0) {
				attDiff.m1Attribute.setDimension(newM1Dim, M1Attribute.DimensionOperation.MODIFY);
			} else if (oldM1Dim == null && newM1Dim != null) {
				attDiff.m1Attribute.setDimension(newM1Dim, M1Attribute.DimensionOperation.ADD);
			} else if (oldM1Dim != null && newM1Dim == null) {
				attDiff.m1Attribute.setDimension(oldM1Dim, M1Attribute.DimensionOperation.REMOVE);
			}
			// Switching between single-valued and multivalued is rejected before any default-value
			// processing.
			if (vplmSimpleOldAtt.isMultiValuated(NCTX) != vplmSimpleNewAtt.isMultiValuated(NCTX)) {
				throw new MQLGeneratorException(attDiff + " : Simple MultiValuated Tag Changes Not Supported");
			}
			if (!vplmSimpleNewAtt.isMultiValuated(NCTX))
				process_DefaultValue(attDiff);

			M1Id oldOwner = attDiff.getM1NativeAttributeOwner(OLD);
			M1Id newOwner = attDiff.getM1NativeAttributeOwner(NEW);

			// An owner change sets the new owner, which may be null. When process_Basics also set
			// a new local name, the name is cleared on this command and re-emitted in subset NEW
			// through a separate MODIFY on the same id, so the rename is queued apart from the
			// owner change.
			if ((oldOwner != null && newOwner != null && oldOwner.compareTo(newOwner) != 0) || (oldOwner == null && newOwner != null) ||
					(oldOwner != null && newOwner == null)) {
				attDiff.m1Attribute.setOwner(newOwner);
				String localName = attDiff.m1Attribute.getName();
				if (localName != null) {
					attDiff.m1Attribute.setName(null);

					M1AdminObject dummyM1Attr = new M1Attribute(gen, m1Ref, M1Object.Command.MODIFY);
					dummyM1Attr.setName(localName);
					attDiff.m1Attribute.getSchemaDefinition().newSubSet(NEW).append(dummyM1Attr);
				}
			}

			List oldRules = attDiff.getM1RuleList(OLD);
			List newRules = attDiff.getM1RuleList(NEW);
			// Rules present only on the old side are removed and rules present only on the new
			// side are added; rules on both sides are left alone.
			for (Iterator it = new DoubleList(oldRules, newRules).iterator(); it.hasNext();) {
				DoubleList.Couple nextSpawn = (DoubleList.Couple) it.next();

				if (nextSpawn.obj1 != null && nextSpawn.obj2 == null) {
					attDiff.m1Attribute.removeRule((M1Id) nextSpawn.obj1);
				} else if (nextSpawn.obj1 == null && nextSpawn.obj2 != null) {
					attDiff.m1Attribute.addRule((M1Id) nextSpawn.obj2);
				}
			}



			break;
		}
		}


		// The origin owner is registered for every state and prefers the old side whenever an old
		// mapping exists; e.g. a modify that moves the owner records the owner it had before.
		m1AttrOwnerId = attDiff.getMapping(OLD) != null ? attDiff.getM1NativeAttributeOwner(OLD) : attDiff.getM1NativeAttributeOwner(NEW);
		if (m1AttrOwnerId != null)
			gen.setAttributeOriginOwner(m1Ref, m1AttrOwnerId);


		// Value ranges are diffed only for add and modify. A range present on both sides is kept
		// as is, an old-only range is removed and a new-only range is added.
		if (attDiff.getState() != 2) {
			List oldValueRanges = getValueRange(attDiff, OLD);
			List newValueRanges = getValueRange(attDiff, NEW);
			for (Iterator it = new DoubleList(oldValueRanges, newValueRanges).iterator(); it.hasNext();) {
				DoubleList.Couple couple = (DoubleList.Couple) it.next();
				if (couple.obj1 == null || couple.obj2 == null) {
					if (couple.obj1 != null) {
						attDiff.m1Attribute.removeValueRange((M1ValueRange) couple.obj1);
					} else if (couple.obj2 != null) {
						attDiff.m1Attribute.addValueRange( (M1ValueRange) couple.obj2);
					} else
						throw new MQLGeneratorException("internal error");
				}
			}

		}


		// Multivalued binary attributes are rejected for add and modify.
		if (attDiff.getState() != 2) {
			if (attDiff.isM1MultiValuated(NEW) && attDiff.getM1AttType(NEW) == M1Attribute.Type.BINARY)
				throw new MQLGeneratorException(attDiff + " : M1 binary attributes cannot be multivaluated");
		}
	}

	/**
	 * After the regular visit, a diff flagged for multivalue migration gets the extra migration
	 * commands.
	 */
	@Override
	void visit_MappingDiff_VPLM_SIMPLE(MappingDiff_VPLM_SIMPLE diff) {
		super.visit_MappingDiff_VPLM_SIMPLE(diff);

		if(diff.multivalMigration) {

			process_AttributeMigration(diff);
		}

	}

	/**
	 * Queues migration commands for an attribute diff flagged multivalMigration; only the add
	 * state is valid. The schema definition is switched to a MODIFY logical command. The existing
	 * attribute, named after the old mapping's M1 attribute, is renamed to that name plus "~1" at
	 * the head of the main subset. Subset NEW then receives a data migration and deletes of the
	 * old relationship and of the renamed attribute.
	 */
	void process_AttributeMigration(MappingDiff_VPLM_SIMPLE simpleDiff) {
		if(simpleDiff.multivalMigration) {
			if(simpleDiff.getState() != 0) {
				throw new MQLGeneratorException("internal error");
			}
			// Resolves the id of the attribute being added and the two ids derived from the old
			// mapping's M1 attribute name: the plain name and the same name with "~1" appended.
			M1Id forkAttrId = simpleDiff.m1Attribute.getM1Id();
			SchemaDefinition def = simpleDiff.m1Attribute.getSchemaDefinition();
			def.setLogicalCommand(M1Object.Command.MODIFY);
			String forkLocalName = simpleDiff.getOriginalMapping(OLD).getM1Attribute(NCTX).getName(); 
			M1Id oldAttrId = gen.getM1Id(M1Id.AdminType.ATTRIBUTE, forkLocalName);
			M1Id newAttrId = gen.getM1Id(M1Id.AdminType.ATTRIBUTE, forkLocalName + "~1");

			// the existing attribute is first renamed to the "~1" name
			M1Attribute temp = new M1Attribute(gen, oldAttrId, M1Object.Command.MODIFY);
			temp.setName(M1Id.toLocalName(newAttrId, newAttrId.getName(NEW)));
			// Notification is turned off for this temporary rename.
			temp.setNotificationState(false);
			def.getMainSubSet().prepend(temp);
			List debris = new ArrayList();


			M1Id forkRelId = newAttrId;
			M1Id to = null;
			// With to left null, the migration base is the attribute being added.
			M1Id baseId = (to != null) ? to : forkAttrId;
			// The old mapping is the multivalued one; its M1 relationship is handed to the
			// migration and later deleted.
			Mapping_VPLM_SIMPLE_MULTIVALUATED multiMapping = (Mapping_VPLM_SIMPLE_MULTIVALUATED) (Object) simpleDiff.getOriginalMapping(OLD); 
			M1Id rel2typeId =  gen.getM1Id(M1Id.AdminType.RELATIONSHIP, multiMapping.getM1Relationship(NCTX).getName());
			M1Id rankAttId = null;
			// RANK is passed only for List collections; Set passes null, and other collection
			// types throw in isOrdered.
			if (isOrdered(multiMapping.getVplmSimple(NCTX), multiMapping.getVplmSimple(NCTX).getCollectionType(NCTX)))
				rankAttId = gen.getM1Id(M1Id.AdminType.ATTRIBUTE, "RANK");
			M1DataMigration dm = new M1AttributeMultivalMigration(gen, rel2typeId, forkRelId, rankAttId, baseId, Boolean.TRUE);
			M1Relationship forkRel = new M1Relationship(gen, rel2typeId, M1Object.Command.DELETE);
			M1Attribute forkAttr = new M1Attribute(gen, forkRelId, M1Object.Command.DELETE);
			// The migration and both deletes are postponed, the two deletes suppress warnings, and
			// debris keeps the order migration, relationship delete, attribute delete.
			dm.setPostponed(true);
			forkRel.setPostponed(true);
			forkAttr.setPostponed(true);
			forkRel.setNoWarning(true);
			forkAttr.setNoWarning(true);
			debris.add(dm);
			debris.add(forkRel);
			debris.add(forkAttr);





			
			// All three commands go together into subset NEW of the definition.
			def.newSubSet(NEW).append(debris);
			
		}
	}


	@Override
	void visit_MappingDiff_VPLM_SIMPLE_BASIC(MappingDiff_VPLM_SIMPLE_BASIC diff) {
		

	}

	/**
	 * Hardcoded attributes take their type, reset flags and hidden flag from native values on the
	 * diff instead of from a dictionary attribute. Unlike the other visitors this one calls
	 * visit_MappingDiff, which is empty here, instead of its super visit.
	 */
	@Override
	void visit_MappingDiff_VPLM_HARDCODED_SIMPLE(MappingDiff_VPLM_HARDCODED_SIMPLE attDiff) {
		int state = attDiff.getState();

		M1Id m1Ref;
		{
			// The native attribute of the new side is used when it is non-null, else the old one.
			// Unlike the simple-attribute visit, the test is on the attribute itself rather than
			// on the mapping, and no suppressed flag is passed.
			AttributeType natAtt = (attDiff.getM1NativeAttribute(NEW) != null) ? attDiff.getM1NativeAttribute(NEW)
					: attDiff
					.getM1NativeAttribute(OLD);
			m1Ref = gen.getM1Id(natAtt);
			attDiff.m1Attribute = new M1Attribute(gen, m1Ref, getCommand(state));
		}

		process_Basics(attDiff, (M1AdminObject) attDiff.m1Attribute);
		visit_MappingDiff(attDiff);
		
		switch (state) {
		case 0 : {
			M1Attribute.Type m1NewAttrType = attDiff.getM1NativeAttributeType(NEW);
			attDiff.m1Attribute.setType(m1NewAttrType);
			if (attDiff.getM1NativeResetOnClone(NEW)) {
				attDiff.m1Attribute.setResetOnCloning(true);
			}
			if (attDiff.getM1NativeResetOnRevision(NEW)) {
				attDiff.m1Attribute.setResetOnNewVersion(true);
			}
			if (attDiff.getHidden(NEW)) {
				attDiff.m1Attribute.setHidden(true);
			}

			// Package membership for a new hardcoded attribute is added explicitly, through a
			// MODIFY package command in subset NEW.
			M1Id m1ObjId = attDiff.getM1PackageId(NEW);
			M1Package m1Package = new M1Package(gen, m1ObjId, M1Object.Command.MODIFY);
			m1Package.addMember(attDiff.m1Attribute.getM1Id());
			attDiff.m1Attribute.getSchemaDefinition().newSubSet(NEW).append(m1Package);
			break;
		}
		case 1 : {
			M1Attribute.Type m1OldAttrType = attDiff.getM1NativeAttributeType(OLD);
			M1Attribute.Type m1NewAttrType = attDiff.getM1NativeAttributeType(NEW);

			// Any change of native type throws; the hidden flag is the only setting that can
			// change on modify.
			if (m1OldAttrType != m1NewAttrType) {
				throw new MQLGeneratorException(attDiff + " : Simple Type Changes Not Supported");
			}
			boolean oldHidden = attDiff.getHidden(OLD);
			boolean newHidden = attDiff.getHidden(NEW);
			if (oldHidden != newHidden) {
				attDiff.m1Attribute.setHidden(newHidden);
			}
			break;
		}
		}

	}

	/**
	 * Shared step for types and relationships: handles super entity, abstract flag, composed flag
	 * and attribute changes on the entity already attached to the diff. The class and relationship
	 * visitors here build that entity before calling their super visit. Delete commands skip the
	 * three switches but still go through the attribute loop.
	 */
	@Override
	void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY typeOrRelDiff) {

		// The entity is fetched before the super visit runs.
		M1HierarchicalEntity m1Entity = typeOrRelDiff.getM1Entity();
		super.visit_MappingDiff_VPLM_ENTITY(typeOrRelDiff);
		boolean superTypeChanged = false;
		IVPLMCoreDictionaryBaseClass oldSuperDicClass = null;
		IVPLMCoreDictionaryBaseClass newSuperDicClass = null;
		switch (m1Entity.getCommand()) {
		case ADD : {
			newSuperDicClass = typeOrRelDiff.getSuperType(NEW);
			if (newSuperDicClass != null) {
				superTypeChanged = true;
			}
			break;
		}
		case MODIFY : {
			oldSuperDicClass = typeOrRelDiff.getSuperType(OLD);
			newSuperDicClass = typeOrRelDiff.getSuperType(NEW);
			// The super type counts as changed when both sides have one with different UUIDs, or
			// when exactly one side has a super type.
			if ((oldSuperDicClass != null && newSuperDicClass != null) && !oldSuperDicClass.getUuid(NCTX).equals(newSuperDicClass.getUuid(NCTX)) ||
					(oldSuperDicClass == null && newSuperDicClass != null) || (oldSuperDicClass != null && newSuperDicClass == null)) {
				superTypeChanged = true;
			}
			break;
		}
		}

		if (superTypeChanged) {
			// A new super type is looked up in the new environment and set by its M1 id; a missing
			// id throws.
			if (newSuperDicClass != null) {
				Mapping superMapping = gen.env[NEW].mappingManager.getEntityMapping(NCTX, newSuperDicClass);
				if (validInheritance(typeOrRelDiff.getMapping(NEW).getPattern(NCTX), superMapping.getPattern(NCTX))) {
					M1Id superTypeM1Id = typeOrRelDiff.processHierarchy_getM1HierarchicalEntityId(superMapping);
					if (superTypeM1Id == null) {
						throw new MQLGeneratorException(typeOrRelDiff + " : Impossible to get M1Id of " + superMapping);
					} else {
						m1Entity.setSuperEntity(superTypeM1Id);
					}
				}
			} else if (oldSuperDicClass != null) {
				// Removing a super type looks up the old super mapping in the old environment and
				// clears the super entity when the pattern check passes.
				Mapping superMapping = gen.env[OLD].mappingManager.getEntityMapping(NCTX, oldSuperDicClass);
				if (validInheritance(typeOrRelDiff.getMapping(NEW).getPattern(NCTX), superMapping.getPattern(NCTX))) {
					m1Entity.setSuperEntity(null);
				}
			}
		}

		switch (m1Entity.getCommand()) {
		case ADD : {
			// On add the abstract flag is always written, even when it is false.
			boolean newAbstract = typeOrRelDiff.isAbstract(NEW);
			m1Entity.setAbstract(newAbstract);
			break;
		}
		case MODIFY : {
			boolean oldAbstract = typeOrRelDiff.isAbstract(OLD);
			boolean newAbstract = typeOrRelDiff.isAbstract(NEW);
			if (oldAbstract != newAbstract) {
				m1Entity.setAbstract(newAbstract);
			}
			break;
		}
		}

		switch (m1Entity.getCommand()) {
		case ADD : {
			boolean newComposed = isComposed(typeOrRelDiff, NEW, true);
			if (newComposed) {
				m1Entity.setComposed(newComposed);
			}
			break;
		}
		case MODIFY : {
			boolean oldComposed = isComposed(typeOrRelDiff, OLD, true);
			boolean newComposed = isComposed(typeOrRelDiff, NEW, true);
			if (oldComposed != newComposed) {
				m1Entity.setComposed(newComposed);
			}
			break;
		}
		}

		// getM1Attributes fills the target attributes and, separately, the attributes local to the
		// entity.
		List oldLocalAttrs = new ArrayList();
		List newLocalAttrs = new ArrayList();
		List oldTargetAttrs = new ArrayList();
		List newTargetAttrs = new ArrayList();
		typeOrRelDiff.getM1Attributes(OLD, oldTargetAttrs, oldLocalAttrs, null);
		typeOrRelDiff.getM1Attributes(NEW, newTargetAttrs, newLocalAttrs, null);
		for (Iterator it = new DoubleList(oldTargetAttrs, newTargetAttrs).iterator(); it.hasNext();) {
			DoubleList.Couple couple = (DoubleList.Couple) it.next();
			// An attribute only in the old list is removed unless it is local. A local one may
			// vanish silently only when the entity itself is deleted; otherwise update runs print
			// a warning and other runs throw. A new-only attribute is added unless it is local,
			// and attributes found on both sides are untouched.
			if (couple.obj1 == null || couple.obj2 == null) {
				if (couple.obj1 != null) {
					if (!oldLocalAttrs.contains(couple.obj1)) {
						m1Entity.removeAttribute((M1Id) couple.obj1);
					} else if (m1Entity.getCommand() != M1Object.Command.DELETE) {
						if(isLocalAttributeDeleteSafe) {
							System.err.println("WARNING : accept to remove local attribute " + ((M1Id) couple.obj1).getName(OLD));
						} else
						throw new MQLGeneratorException(
								typeOrRelDiff + " : cannot remove local attribute " + ((M1Id) couple.obj1).getName(OLD));
					}
				} else if (couple.obj2 != null) {
					if (!newLocalAttrs.contains(couple.obj2)) {
						m1Entity.addAttribute( (M1Id) couple.obj2);
					}
				} else
					throw new MQLGeneratorException("internal error");
			}
		}
	}

	/**
	 * Creates the M1Type for a class diff and then toggles the type's membership in the unique key
	 * named mxTNR when composition changes. Becoming composed removes the type, ceasing to be
	 * composed adds it back, and a new type that is composed is removed from the start.
	 */
	@Override
	void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS mdvplmclass) {
		int state = mdvplmclass.getState();

		M1Id m1Ref;
		{
			BusinessType natCla = (mdvplmclass.getMapping(NEW) != null) ? mdvplmclass.getMapping(NEW).getM1Type(NCTX)
					: mdvplmclass
					.getMapping(OLD).getM1Type(NCTX);
			m1Ref = gen.getM1Id(natCla);
			mdvplmclass.m1Type = new M1Type(gen, m1Ref, getCommand(state));
		}
		process_Basics(mdvplmclass, (M1AdminObject) mdvplmclass.m1Type);
		super.visit_MappingDiff_VPLM_CLASS(mdvplmclass);
		boolean uniKey_disable = false;
		boolean uniKey_enable = false;
		switch (mdvplmclass.m1Type.getCommand()) {
		case ADD : {
			if (isComposed(mdvplmclass, NEW, false)) {
				uniKey_disable = true;
			}
			break;
		}
		case MODIFY : {
			boolean oldComposed = isComposed(mdvplmclass, OLD, false);
			boolean newComposed = isComposed(mdvplmclass, NEW, false);

			if (oldComposed != newComposed) {
				if (newComposed) {
					uniKey_disable = true;
				} else
					uniKey_enable = true;
			}
			break;
		}
		}
		if (uniKey_disable || uniKey_enable) {
			// The unique-key change is a MODIFY command placed in subset NEW of the type's schema
			// definition.
			M1Id utnrUkId = gen.getM1Id(M1Id.AdminType.UNIQUEKEY, "mxTNR");
			M1UniqueKey utnrUk = new M1UniqueKey(gen, utnrUkId, M1Object.Command.MODIFY);


			if (uniKey_disable)
				utnrUk.removeType(m1Ref);
			else
				utnrUk.addType(m1Ref);
			
			mdvplmclass.m1Type.getSchemaDefinition().newSubSet(NEW).append(utnrUk);
		}
	}
	@Override
	void visit_MappingDiff_VPLM_CLASS_EXTERNAL(MappingDiff_VPLM_CLASS_EXTERNAL mdvplmclassext) {
		

	}

	/**
	 * Creates the M1Interface and, for add and modify, fills its target scope from both mappings
	 * and their all-type, all-relationship and all-path flags.
	 */
	@Override
	void visit_MappingDiff_VPLM_EXTENSION(MappingDiff_VPLM_EXTENSION inthierDiff) {
		int state = inthierDiff.getState();
		M1Id m1Ref;
		{
			BusinessInterface natInt = (inthierDiff.getMapping(NEW) != null) ? inthierDiff.getMapping(NEW)
					.getM1Interface(NCTX) : inthierDiff.getMapping(OLD).getM1Interface(NCTX);
			m1Ref = gen.getM1Id(natInt);
			inthierDiff.m1Interface = new M1Interface(gen, m1Ref, getCommand(state));
		}
		process_Basics(inthierDiff, (M1AdminObject) inthierDiff.m1Interface);
		super.visit_MappingDiff_VPLM_EXTENSION(inthierDiff);
		
		if (state != 2) {
			// The path flags are passed only here; the last two arguments are null.
			inthierDiff.fillScopeRef(inthierDiff.getMapping(OLD), inthierDiff.getMapping(NEW), inthierDiff.hasAllTypeFlag(OLD), inthierDiff
					.hasAllTypeFlag(NEW), inthierDiff.hasAllRelFlag(OLD), inthierDiff.hasAllRelFlag(NEW), inthierDiff.hasAllPathFlag(OLD),
					inthierDiff.hasAllPathFlag(NEW), inthierDiff.m1Interface.getTarget(), null, null);
		}
	}

	/**
	 * Creates the M1Relationship and diffs its compositional flag. It then builds fresh from and
	 * to ends and fills each one from the scope mappings and per-end settings of both sides.
	 */
	@Override
	void visit_MappingDiff_VPLM_RELATIONCLASS(MappingDiff_VPLM_RELATIONCLASS relDiff) {
		int state = relDiff.getState();

		M1Id m1Ref;
		{
			RelationshipType natRel = (relDiff.getMapping(NEW) != null) ? ((IMappingHoldingM1RelationshipType) relDiff.getMapping(NEW))
					.getM1Relationship(NCTX) : ((IMappingHoldingM1RelationshipType) relDiff.getMapping(OLD)).getM1Relationship(
							NCTX);
			m1Ref = gen.getM1Id(natRel);
			relDiff.m1Relationship = new M1Relationship(gen, m1Ref, getCommand(state));
		}
		process_Basics(relDiff, (M1AdminObject) relDiff.m1Relationship);
		super.visit_MappingDiff_VPLM_RELATIONCLASS(relDiff);
		
		switch (state) {
		case 0 : {
			boolean newCompositional = relDiff.isCompositional(NEW);
			if (newCompositional) {
				relDiff.m1Relationship.setCompositional(newCompositional);
			}
			break;
		}
		case 1 : {
			boolean oldCompositional = relDiff.isCompositional(OLD);
			boolean newCompositional = relDiff.isCompositional(NEW);
			if (oldCompositional != newCompositional) {
				relDiff.m1Relationship.setCompositional(newCompositional);
			}
			break;
		}
		}

		M1RelationshipEnd from = new M1RelationshipEnd(gen);
		M1RelationshipEnd to = new M1RelationshipEnd(gen);
		// Each end gets its own post process from the hardcoding, which is passed to fillScopeRef.
		DicEnvironment.PostProcess fromPostProcess = gen.getHardcoding().getPostProcessForInternalMaterial(relDiff);
		DicEnvironment.PostProcess toPostProcess = gen.getHardcoding().getPostProcessForMCADModel(relDiff);
		// Direction 2 fills the from end and direction 3 the to end; the three arrays are paired
		// by index.
		int[] directions = {2, 3};
		DicEnvironment.PostProcess[] processes = {fromPostProcess, toPostProcess};
		M1RelationshipEnd[] ends = {from, to};
		for (int index = 0; index < directions.length; index++) {
			int dir = directions[index];
			M1RelationshipEnd relEnd = ends[index];
			DicEnvironment.PostProcess savedPostProcess = processes[index];
			relDiff.fillScopeRef(relDiff.getScopeMapping(OLD, dir), relDiff.getScopeMapping(NEW, dir), relDiff.hasAllTypeFlag(OLD, dir),
					relDiff
					.hasAllTypeFlag(NEW,
							dir),
							relDiff
							.hasAllRelFlag(OLD, dir),
							relDiff
							.hasAllRelFlag(NEW,
									dir), false,
									false, relEnd,
									null, savedPostProcess);
			// Every per-end setting follows the same rule: on add it is written only when defined,
			// and on modify a changed value is written while a change to undefined throws.
			switch (state) {
			case 0 : {
				M1RelationshipEnd.Cardinality newCard = relDiff.getCardinality(NEW,
						dir);
				if (newCard != null)
					relEnd.setCardinality(newCard);
				break;
			}
			case 1 : {
				M1RelationshipEnd.Cardinality oldCard = relDiff.getCardinality(OLD,
						dir);
				M1RelationshipEnd.Cardinality newCard = relDiff.getCardinality(NEW,
						dir);
				if (oldCard != newCard) {
					if (newCard != null) {
						relEnd.setCardinality(newCard);
					} else
						throw new MQLGeneratorException(relDiff + " : cardinality cannot be updated to unset");
				}
				break;
			}
			}
			switch (state) {
			case 0 : {
				Boolean newPropagateConnection = relDiff.getPropagateConnection(
						NEW, dir);
				if (newPropagateConnection != null)
					relEnd.setPropagateConnection(newPropagateConnection.booleanValue());
				break;
			}
			case 1 : {
				Boolean oldPropagateConnection = relDiff.getPropagateConnection(
						OLD, dir);
				Boolean newPropagateConnection = relDiff.getPropagateConnection(
						NEW, dir);
				if (oldPropagateConnection != newPropagateConnection) {
					if (newPropagateConnection != null) {
						relEnd.setPropagateConnection(newPropagateConnection.booleanValue());
					} else
						throw new MQLGeneratorException(
								relDiff + " : propagate connection cannot be updated to unset");
				}
				break;
			}
			}
			switch (state) {
			case 0 : {
				Boolean newPropagateModify = relDiff.getPropagateModify(NEW, dir);
				if (newPropagateModify != null)
					relEnd.setPropagateModify(newPropagateModify.booleanValue());
				break;
			}
			case 1 : {
				Boolean oldPropagateModify = relDiff.getPropagateModify(OLD, dir);
				Boolean newPropagateModify = relDiff.getPropagateModify(NEW, dir);
				if (oldPropagateModify != newPropagateModify) {
					if (newPropagateModify != null) {
						relEnd.setPropagateModify(newPropagateModify.booleanValue());
					} else
						throw new MQLGeneratorException(relDiff + " : propagate modify cannot be updated to unset");
				}
				break;
			}
			}
			switch (state) {
			case 0 : {
				M1RelationshipEnd.Action newCloneAction = relDiff.getCloneAction(NEW,
						dir);
				if (newCloneAction != null)
					relEnd.setCloneAction(newCloneAction);
				break;
			}
			case 1 : {
				M1RelationshipEnd.Action oldCloneAction = relDiff.getCloneAction(OLD,
						dir);
				M1RelationshipEnd.Action newCloneAction = relDiff.getCloneAction(NEW,
						dir);
				if (oldCloneAction != newCloneAction) {
					if (newCloneAction != null) {
						relEnd.setCloneAction(newCloneAction);
					} else
						throw new MQLGeneratorException(relDiff + " : clone action cannot be updated to undefined");
				}
				break;
			}
			}
			switch (state) {
			case 0 : {
				M1RelationshipEnd.Action newRevAction = relDiff.getRevisionAction(NEW,
						dir);
				if (newRevAction != null)
					relEnd.setRevisionAction(newRevAction);
				break;
			}
			case 1 : {
				M1RelationshipEnd.Action oldRevAction = relDiff.getRevisionAction(OLD,
						dir);
				M1RelationshipEnd.Action newRevAction = relDiff.getRevisionAction(NEW,
						dir);
				if (oldRevAction != newRevAction) {
					if (newRevAction != null) {
						relEnd.setRevisionAction(newRevAction);
					} else
						throw new MQLGeneratorException(relDiff + " : revision action cannot be updated to undefined");
				}
				break;
			}
			}
		}

		// The ends are attached only for add and modify; a delete leaves them off.
		if (state == 0 || state == 1) {

			relDiff.m1Relationship.from = from;
			relDiff.m1Relationship.to = to;
		}
	}

	/**
	 * Follows the relationship visitor, but adds owner handling like attributes, and its ends
	 * carry only cardinality and get no post process.
	 */
	@Override
	void visit_MappingDiff_VPLM_PATHTYPE(MappingDiff_VPLM_PATHTYPE mdvplmpathtype) {
		int state = mdvplmpathtype.getState();

		M1Id m1Ref;
		{
			PathType pathRel = (mdvplmpathtype.getMapping(NEW) != null) ? mdvplmpathtype.getMapping((NEW)).getM1PathType(NCTX)
					: mdvplmpathtype.getMapping(OLD).getM1PathType(NCTX);
			m1Ref = gen.getM1Id(pathRel);
			mdvplmpathtype.m1PathType = new M1PathType(gen, m1Ref, getCommand(state));
		}
		process_Basics(mdvplmpathtype, (M1AdminObject) mdvplmpathtype.m1PathType);

		super.visit_MappingDiff_VPLM_PATHTYPE(mdvplmpathtype);

		if (state != 2) {
			// Owners are read only from sides that have a mapping.
			M1Id oldOwner = mdvplmpathtype.getMapping(OLD) != null ? mdvplmpathtype.getM1NativePathTypeOwner(OLD) : null;
			M1Id newOwner = mdvplmpathtype.getMapping(NEW) != null ? mdvplmpathtype.getM1NativePathTypeOwner(NEW) : null;

			if ((oldOwner != null && newOwner != null && oldOwner.compareTo(newOwner) != 0) || (oldOwner == null && newOwner != null) ||
					(oldOwner != null && newOwner == null)) {
				// When the owner changes and a local name is pending, the rename is split off into
				// a separate MODIFY command in subset NEW, as for attributes.
				mdvplmpathtype.m1PathType.setOwner(newOwner);
				String localName = mdvplmpathtype.m1PathType.getName();
				if (localName != null) {
					mdvplmpathtype.m1PathType.setName(null);

					M1AdminObject dummyM1Attr = new M1PathType(gen, m1Ref, M1Object.Command.MODIFY);
					dummyM1Attr.setName(localName);
					mdvplmpathtype.m1PathType.getSchemaDefinition().newSubSet(NEW).append(dummyM1Attr);
				}
			}
		}

		M1RelationshipEnd from = new M1RelationshipEnd(gen);
		M1RelationshipEnd to = new M1RelationshipEnd(gen);
		int[] directions = {2, 3};
		M1RelationshipEnd[] ends = {from, to};
		for (int index = 0; index < directions.length; index++) {
			int dir = directions[index];
			M1RelationshipEnd relEnd = ends[index];
			mdvplmpathtype.fillScopeRef(mdvplmpathtype.getScopeMapping(OLD, dir), mdvplmpathtype.getScopeMapping(NEW, dir),
					mdvplmpathtype.hasAllTypeFlag(OLD, dir), mdvplmpathtype.hasAllTypeFlag(NEW, dir), mdvplmpathtype.hasAllRelFlag(OLD,
							dir), mdvplmpathtype.hasAllRelFlag(NEW, dir), false, false, relEnd, null, null);

			switch (state) {
			case 0 : {
				M1RelationshipEnd.Cardinality newCard = mdvplmpathtype.getCardinality(NEW, dir);
				if (newCard != null) {
					relEnd.setCardinality(newCard);
				}
				break;
			}
			case 1 : {
				M1RelationshipEnd.Cardinality oldCard = mdvplmpathtype.getCardinality(OLD, dir);
				M1RelationshipEnd.Cardinality newCard = mdvplmpathtype.getCardinality(NEW, dir);
				if (oldCard != newCard) {
					if (newCard != null) {
						relEnd.setCardinality(newCard);
					} else
						throw new MQLGeneratorException(mdvplmpathtype + " : cardinality cannot be updated to unset");
				}
				break;
			}
			}
		}

		if (state == 0 || state == 1) {

			mdvplmpathtype.m1PathType.from = from;
			mdvplmpathtype.m1PathType.to = to;
		}
	}

	@Override
	void visit_MappingDiff_VPLM_RELATIONSHIP_END(MappingDiff_VPLM_RELATIONSHIP_END mdvplmrelend) {


	}

	/**
	 * Creates the M1Package, sets or diffs its custom flag, and diffs the used-package ids.
	 */
	@Override
	void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE packageDiff) {
		int state = packageDiff.getState();

		M1Id m1Ref;
		{
			PackageType natPkg = (packageDiff.getMapping(NEW) != null) ? packageDiff.getMapping(NEW).getM1Package(NCTX) : packageDiff
					.getMapping(OLD).getM1Package(NCTX);
			m1Ref = gen.getM1Id(natPkg);
			packageDiff.m1Package = new M1Package(gen, m1Ref, getCommand(state));
		}
		process_Basics(packageDiff, (M1AdminObject) packageDiff.m1Package);
		super.visit_MappingDiff_VPLM_PACKAGE(packageDiff);
		
		switch (state) {
		case 0 : {
			boolean newCustom = packageDiff.isCustom(NEW);
			// On add the custom flag is always written, even when it is false.
			packageDiff.m1Package.setCustom(newCustom);
			break;
		}
		case 1 : {
			boolean oldCustom = packageDiff.isCustom(OLD);
			boolean newCustom = packageDiff.isCustom(NEW);
			if (oldCustom != newCustom) {
				packageDiff.m1Package.setCustom(newCustom);
			}
			break;
		}
		}

		// Used-package ids present only on the old side are removed and those only on the new side
		// are added; a couple with both sides null is an internal error.
		for (Iterator it = new DoubleList(packageDiff.getUsedM1PackageIds(OLD), packageDiff.getUsedM1PackageIds(NEW)).iterator(); it
				.hasNext();) {
			DoubleList.Couple nextSpawn = (DoubleList.Couple) it.next();
			if (nextSpawn.obj1 == null || nextSpawn.obj2 == null) {
				if (nextSpawn.obj1 != null) {
					packageDiff.m1Package.removeUsedPackage((M1Id) nextSpawn.obj1);
				} else if (nextSpawn.obj2 != null) {
					packageDiff.m1Package.addUsedPackage((M1Id) nextSpawn.obj2);
				} else
					throw new MQLGeneratorException("internal error");
			}
		}
	}

	/**
	 * Volatile attributes are always STRING attributes, described by their Accessor, TypeName and
	 * AccessMode properties and an optional owner.
	 */
	@Override
	void visit_MappingDiff_VPLM_VOLATILE(MappingDiff_VPLM_VOLATILE mdvplmvolatile) {
		int state = mdvplmvolatile.getState();

		M1Id m1Ref;
		{
			AttributeType natAtt = (mdvplmvolatile.getMapping(NEW) != null) ? mdvplmvolatile.getM1NativeAttribute(NEW)
					: mdvplmvolatile
					.getM1NativeAttribute(OLD);
			m1Ref = gen.getM1Id(natAtt);
			mdvplmvolatile.m1Attribute = new M1Attribute(gen, m1Ref, getCommand(state));
		}
		process_Basics(mdvplmvolatile, (M1AdminObject) mdvplmvolatile.m1Attribute);
		super.visit_MappingDiff_VPLM_VOLATILE(mdvplmvolatile);

		switch (state) {
		case 0 : {
			IVPLMCoreDictionaryVolatile newVprAttr = mdvplmvolatile.getVplmVolatile(NEW);
			String newAccessor = newVprAttr.getAccessor(NCTX);
			String newTypeName = newVprAttr.getTypeName(NCTX);
			String newAccessMode = newVprAttr.getAccessMode(NCTX);
			mdvplmvolatile.m1Attribute.setType(M1Attribute.Type.STRING);
			M1Id m1AttrOwnerId = mdvplmvolatile.getM1NativeAttributeOwner(NEW);
			if (m1AttrOwnerId != null) {
				mdvplmvolatile.m1Attribute.setOwner(m1AttrOwnerId);
			}
			mdvplmvolatile.m1Attribute.addProperty(new M1Property(gen, "Accessor", newAccessor));
			mdvplmvolatile.m1Attribute.addProperty(new M1Property(gen, "TypeName", newTypeName));
			mdvplmvolatile.m1Attribute.addProperty(new M1Property(gen, "AccessMode", newAccessMode));

			break;
		}
		case 1 : {
			// Both sides are read into two-slot arrays indexed by OLD and NEW; each property is
			// then modified only when its text changed.
			IVPLMCoreDictionaryVolatile[] dicVprAtts = new IVPLMCoreDictionaryVolatile[2];
			String[] dicAccessors = new String[2];
			String[] dicTypeNames = new String[2];
			String[] dicAccessModes = new String[2];
			for (int i = OLD; i <= NEW; ++i) {
				dicVprAtts[i] = mdvplmvolatile.getVplmVolatile(i);

				dicAccessors[i] = dicVprAtts[i].getAccessor(NCTX);
				dicTypeNames[i] = dicVprAtts[i].getTypeName(NCTX);
				dicAccessModes[i] = dicVprAtts[i].getAccessMode(NCTX);
			}

			if (!dicAccessors[OLD].equals(dicAccessors[NEW])) {
				mdvplmvolatile.m1Attribute.modifyProperty(new M1Property(gen, "Accessor", dicAccessors[NEW]));
			}

			if (!dicTypeNames[OLD].equals(dicTypeNames[NEW])) {
				mdvplmvolatile.m1Attribute.modifyProperty(new M1Property(gen, "TypeName", dicTypeNames[NEW]));
			}

			M1Id oldOwner = mdvplmvolatile.getM1NativeAttributeOwner(OLD);
			M1Id newOwner = mdvplmvolatile.getM1NativeAttributeOwner(NEW);
			// An owner change works as for simple attributes, including moving a pending local
			// name into a separate MODIFY command in subset NEW.
			if ((oldOwner != null && newOwner != null && oldOwner.compareTo(newOwner) != 0) || (oldOwner == null && newOwner != null) ||
					(oldOwner != null && newOwner == null)) {
				mdvplmvolatile.m1Attribute.setOwner(newOwner);
				String localName = mdvplmvolatile.m1Attribute.getName();
				if (localName != null) {
					mdvplmvolatile.m1Attribute.setName(null);

					M1AdminObject dummyM1Attr = new M1Attribute(gen, m1Ref, M1Object.Command.MODIFY);
					dummyM1Attr.setName(localName);
					mdvplmvolatile.m1Attribute.getSchemaDefinition().newSubSet(NEW).append(dummyM1Attr);
				}
			}

			if (!dicAccessModes[OLD].equals(dicAccessModes[NEW])) {
				mdvplmvolatile.m1Attribute.modifyProperty(new M1Property(gen, "AccessMode", dicAccessModes[NEW]));
			}
			break;
		}
		}
	}

	/**
	 * Creates the M1UniqueKey and derives its scope, interface, attribute and field changes, then
	 * surrounds the key with DISABLE and ENABLE commands.
	 */
	@Override
	void visit_MappingDiff_VPLM_UNIQUEKEY(MappingDiff_VPLM_UNIQUEKEY uniDiff) {
		int state = uniDiff.getState();

		M1Id m1Ref;
		{
			UniqueKeyType mppUkt = (uniDiff.getMapping(NEW) != null) ? uniDiff.getMapping(NEW).getM1UniqueKey(NCTX) : uniDiff
					.getMapping(OLD)
					.getM1UniqueKey(NCTX);
			m1Ref = gen.getM1Id(mppUkt);
			uniDiff.m1UniqueKey = new M1UniqueKey(gen, m1Ref, getCommand(state));
		}
		process_Basics(uniDiff, (M1AdminObject) uniDiff.m1UniqueKey);
		super.visit_MappingDiff_VPLM_UNIQUEKEY(uniDiff);
		
		// Newly added keys are global.
		if (state == 0) {
			uniDiff.m1UniqueKey.setGlobal(true);
		}

		// For add and modify, the key's target is filled from the types or relationships it points
		// to on each side.
		Mapping_VPLM_ENTITY oldKeyOwner = uniDiff.getPointedVplmTypeOrRelMapping(OLD);
		Mapping_VPLM_ENTITY newKeyOwner = uniDiff.getPointedVplmTypeOrRelMapping(NEW);
		if (state != 2) {
			uniDiff.fillScopeRef(oldKeyOwner, newKeyOwner, uniDiff.m1UniqueKey.getTarget(), null, null);
		}
		Mapping_VPLM_EXTENSION oldKeyInterface = uniDiff.getPointedVplmExtensionMapping(OLD);
		Mapping_VPLM_EXTENSION newKeyInterface = uniDiff.getPointedVplmExtensionMapping(NEW);
		// The interface counts as changed unless both sides exist with the same extension UUID.
		// With one side missing, only that side's remove or add is issued; with both missing
		// nothing happens.
		boolean interfaceHasChanged = true;
		if (oldKeyInterface != null && newKeyInterface != null) {
			if (oldKeyInterface.getVplmExtension(NCTX).getUuid(NCTX).equals(newKeyInterface.getVplmExtension(NCTX).getUuid(NCTX)))
				interfaceHasChanged = false;
		}
		if (interfaceHasChanged) {
			if (oldKeyInterface != null)
				uniDiff.m1UniqueKey.removeInterface(gen.getM1Id(oldKeyInterface.getM1Interface(NCTX)));
			if (newKeyInterface != null)
				uniDiff.m1UniqueKey.addInterface(gen.getM1Id(newKeyInterface.getM1Interface(NCTX)));
		}
		// Additions go straight onto the key. Removals are collected first so they can be moved to
		// another command.
		List oldRemovedAttributes = new ArrayList();
		for (Iterator it = new DoubleList(uniDiff.getM1Attributes(OLD), uniDiff.getM1Attributes(NEW)).iterator(); it.hasNext();) {
			DoubleList.Couple nextSpawn = (DoubleList.Couple) it.next();
			if (nextSpawn.obj1 == null || nextSpawn.obj2 == null) {
				if (nextSpawn.obj1 != null) {
					oldRemovedAttributes.add(nextSpawn.obj1);
				} else if (nextSpawn.obj2 != null) {
					uniDiff.m1UniqueKey.addAttribute( (M1Id) nextSpawn.obj2);
				} else
					throw new MQLGeneratorException("internal error");
			}
		}
		List oldRemovedFields = new ArrayList();
		for (Iterator it = new DoubleList(uniDiff.getM1Basics(OLD), uniDiff.getM1Basics(NEW)).iterator(); it.hasNext();) {
			DoubleList.Couple nextSpawn = (DoubleList.Couple) it.next();
			if (nextSpawn.obj1 == null || nextSpawn.obj2 == null) {
				if (nextSpawn.obj1 != null) {
					oldRemovedFields.add(nextSpawn.obj1);
				} else if (nextSpawn.obj2 != null) {
					uniDiff.m1UniqueKey.addField((String) nextSpawn.obj2);
				} else
					throw new MQLGeneratorException("internal error");
			}
		}

		SchemaDefinition def = uniDiff.m1UniqueKey.getSchemaDefinition();
		M1UniqueKey updateUk = uniDiff.m1UniqueKey;
		// When removals come together with additions, or attribute removals come with a removed
		// interface, the removals go onto a separate MODIFY key prepended to the main subset. For
		// example, swapping attribute A for B gives a prepended command removing A while the key
		// itself adds B. Only the modify state can reach this branch; any other state is an
		// internal error.
		if ((oldRemovedAttributes.size() + oldRemovedFields.size()) > 0 && 
				(uniDiff.m1UniqueKey.getAddedAttributes().size() + uniDiff.m1UniqueKey.getAddedFields().size()) > 0 ||
				(oldRemovedAttributes.size() > 0 && uniDiff.m1UniqueKey.getRemovedInterface() != null)) {
			if (getCommand(state) != M1Object.Command.MODIFY)
				throw new MQLGeneratorException("internal error");
			updateUk = new M1UniqueKey(gen, m1Ref, M1Object.Command.MODIFY);
			def.getMainSubSet().prepend(updateUk);
		}
		for (Iterator it = oldRemovedAttributes.iterator(); it.hasNext();) {
			M1Id removedAttribute = (M1Id) it.next();
			updateUk.removeAttribute(removedAttribute);
		}
		for (Iterator it = oldRemovedFields.iterator(); it.hasNext();) {
			String removedField = (String) it.next();
			updateUk.removeField(removedField);
		}




		// Modify and delete first DISABLE the key. For a delete whose applyDeletes() is false the
		// DISABLE goes into subset OLD; otherwise it heads the main subset.
		if (state == 1 || state == 2) {
			M1UniqueKey dummyUk = new M1UniqueKey(gen, m1Ref, M1Object.Command.DISABLE);
			if (state == 2 && !uniDiff.m1UniqueKey.applyDeletes()) {
				def.newSubSet(OLD).prepend(dummyUk);
			} else
				def.getMainSubSet().prepend(dummyUk);
		}

		// Add and modify end with a postponed ENABLE at the tail of the main subset.
		if (state == 1 || state == 0) {
			M1UniqueKey dummyUk = new M1UniqueKey(gen, m1Ref, M1Object.Command.ENABLE);
			dummyUk.setPostponed(true);
			def.getMainSubSet().append(dummyUk);

			IVPLMCoreDictionaryType relationshipType = (IVPLMCoreDictionaryType) uniDiff.getOwnedVplmObject(NEW).getType(NCTX);
			// The ENABLE is marked as commented when the type of the key's owned object has
			// exactly this fixed UUID.
			if (relationshipType != null && "2F68003325E840B5A0947177920EBDA1".equals(relationshipType.getUuid(NCTX))) {



				dummyUk.setCommented(true);
			}

		}

		// Keys in the add or modify state may not include Clob attributes.
		if (state != 2) {
			List<IVPLMCoreDictionaryAttribute> ukAttributes = uniDiff.getOwnedVplmObject(NEW).getAttributes(NCTX);
			for (IVPLMCoreDictionaryAttribute curAtt : ukAttributes) {
				if ("Clob".equals(curAtt.getAttributeType(NCTX)))
					throw new MQLGeneratorException(uniDiff + " : UK cannot contain Clob attributes");
			}

		}
	}

	/**
	 * Null or zero-length strings count as empty.
	 */
	private boolean isEmpty(String str) {
		return (str == null || str.length() <= 0);
	}

	/**
	 * Returns the value to write for a change, or null when nothing changed. A non-null new value
	 * that differs from the old one is returned. An unset new value with an old value other than
	 * defaultVal returns defaultVal. For example ("a","b","") gives "b", ("a","a","") gives null,
	 * ("a",null,"") gives "" and (null,null,"") gives null.
	 */
	private <T> T getDiff(T o1, T o2, T defaultVal) {
		T result = null;
		if (o2 != null) {
			if (!o2.equals(o1))
				result = o2;
		} else if (o1 != null) {
			if (!o1.equals(defaultVal))
				result = defaultVal;
		}
		return result;
	}

	/**
	 * Rejects duplicate unit names within one list; a null list passes.
	 */
	private void checkNameUniqueness(MappingDiff_VPLM_DIMENSION vplmDimDiff,
			List<IVPLMCoreDictionaryUnit> units) {
		if (units != null) {

			Set<String> names = new HashSet<String>(units.size());
			for (IVPLMCoreDictionaryUnit curUnit : units) {
				if (!names.add(curUnit.getName(NCTX)))
					throw new MQLGeneratorException(
							vplmDimDiff + " : Unit name \"" + curUnit.getName(NCTX) + "\" is not unique");
			}
		}
	}

	/**
	 * Creates the M1Dimension and diffs its dimension-level properties for add and modify. It then
	 * pairs old and new units with gen.dicObjectComparator and emits add, modify or remove unit
	 * commands.
	 */
	@Override
	void visit_MappingDiff_VPLM_DIMENSION(MappingDiff_VPLM_DIMENSION dimDiff) {
		int updateCode = dimDiff.getState();

		M1Id dimId;
		Dimension dim = dimDiff.getMapping(NEW) != null ? dimDiff.getMapping(NEW).getM1Dimension(NCTX) : dimDiff.getMapping(OLD)
				.getM1Dimension(
						NCTX);
		// The dimension id comes from the new mapping when one exists, else from the old one.
		dimId = gen.getM1Id(dim);

		Mapping_VPLM_DIMENSION mppDim_old = dimDiff.getMapping(OLD);
		Mapping_VPLM_DIMENSION mppDim_new = dimDiff.getMapping(NEW);
		dimDiff.m1Dimension = new M1Dimension(gen, dimId, getCommand(updateCode));
		process_Basics(dimDiff, (M1AdminObject) dimDiff.m1Dimension);
		super.visit_MappingDiff_VPLM_DIMENSION(dimDiff);
		IVPLMCoreDictionaryDimension oldDicDim = null;
		IVPLMCoreDictionaryDimension newDicDim = null;
		IVPLMCoreDictionaryUnit oldDimMksUnit = null;
		IVPLMCoreDictionaryUnit newDimMksUnit = null;
		IVPLMCoreDictionaryUnit oldDimRefUnit = null;
		IVPLMCoreDictionaryUnit newDimRefUnit = null;
		if (dimDiff.getState() != 2) {
			oldDicDim = mppDim_old != null ? (IVPLMCoreDictionaryDimension) dimDiff.getOwnedVplmObject(OLD) : null;
			newDicDim = mppDim_new != null ? (IVPLMCoreDictionaryDimension) dimDiff.getOwnedVplmObject(NEW) : null;
			oldDimMksUnit = oldDicDim != null ? oldDicDim.getMKSUnit(NCTX) : null;
			newDimMksUnit = newDicDim != null ? newDicDim.getMKSUnit(NCTX) : null;
			oldDimRefUnit = oldDicDim != null ? oldDicDim.getDefaultUnit(NCTX) : null;
			newDimRefUnit = newDicDim != null ? newDicDim.getDefaultUnit(NCTX) : null;

			// The default unit must keep the same UUID across both sides.
			if (oldDimRefUnit != null && newDimRefUnit != null && !oldDimRefUnit.getUuid(NCTX).equals(newDimRefUnit.getUuid(NCTX)))
				throw new MQLGeneratorException(dimDiff + " : cannot change default unit");


			// Pairs a property name with its OLD and NEW values, so the four dimension properties
			// are diffed the same way.
			class Prop {
				final String name;
				final String[] val = new String[2];

				Prop(String name, String oldVal, String newVal) {
					this.name = name;
					this.val[OLD] = oldVal;
					this.val[NEW] = newVal;
				}
			};

			List<Prop> specList = new ArrayList<Prop>();

			specList.add(new Prop("AliasOf", oldDicDim != null ? oldDicDim.getAliasOf(NCTX) : null, newDicDim != null ? newDicDim
					.getAliasOf(NCTX)
					: null));

			specList.add(new Prop("Epsilon", oldDicDim != null ? oldDicDim.getEpsilon(NCTX) : null, newDicDim != null ? newDicDim
					.getEpsilon(NCTX)
					: null));
			specList.add(new Prop("MKSFactors", oldDicDim != null ? oldDicDim.getMKSFactors(NCTX) : null, newDicDim != null ? newDicDim
					.getMKSFactors(NCTX)
					: null));
			specList.add(new Prop("MKSUnit", (oldDimMksUnit != null) ? oldDimMksUnit.getName(NCTX) : null, (newDimMksUnit != null)
					? newDimMksUnit.getName(NCTX) : null));

			// Empty means null or zero length. Old-only values are removed, new-only values are
			// added, and differing non-empty values are modified.
			for (Prop prop : specList) {
				if (!isEmpty(prop.val[OLD]) && isEmpty(prop.val[NEW])) {
					dimDiff.m1Dimension.removeProperty(new M1Property(gen, prop.name, null));
				} else if (isEmpty(prop.val[OLD]) && !isEmpty(prop.val[NEW])) {
					dimDiff.m1Dimension.addProperty(new M1Property(gen, prop.name, prop.val[NEW]));
				} else if (!isEmpty(prop.val[OLD]) && !isEmpty(prop.val[NEW]) && !prop.val[OLD].equals(prop.val[NEW])) {
					dimDiff.m1Dimension.modifyProperty(new M1Property(gen, prop.name, prop.val[NEW]));
				}
			}
		}

		// Units are read whenever a side has a mapping, deletes included; a side without a mapping
		// becomes an empty list. Only the names on the new side are checked for uniqueness.
		List oldUnits = (mppDim_old != null) ? dimDiff.getOwnedVplmObject(OLD).getUnits(NCTX) : new ArrayList();
		List newUnits = (mppDim_new != null) ? dimDiff.getOwnedVplmObject(NEW).getUnits(NCTX) : new ArrayList();
		checkNameUniqueness(dimDiff, newUnits);
		for (Iterator it = new DoubleList(oldUnits, newUnits, gen.dicObjectComparator).iterator(); it.hasNext();) {
			DoubleList.Couple couple = (DoubleList.Couple) it.next();
			IVPLMCoreDictionaryUnit oldUnit = (IVPLMCoreDictionaryUnit) couple.obj1;
			IVPLMCoreDictionaryUnit newUnit = (IVPLMCoreDictionaryUnit) couple.obj2;
			Mapping_VPLM_UNIT oldMppUnit = (mppDim_old != null) ? (Mapping_VPLM_UNIT) (Object) mppDim_old.getUnitMapping(NCTX, oldUnit) : null;
			Mapping_VPLM_UNIT newMppUnit = (mppDim_new != null) ? (Mapping_VPLM_UNIT) (Object) mppDim_new.getUnitMapping(NCTX, newUnit) : null;
			// New unit: built with the new M1 name, label, multiplier and offset, and flagged as
			// default when its UUID equals the default unit's UUID. It is then stamped with a UUID
			// property and its IPML properties.
			if (oldMppUnit == null && newMppUnit != null) {

				String newMUnitName = newMppUnit.getM1Unit(NCTX).getName();

				String newMUnitLabel = newUnit.getLabel(NCTX);

				String newUUID = newUnit.getUuid(NCTX);

				String newMultiplier = newUnit.getMultiplier(NCTX);

				String newOffset = newUnit.getOffset(NCTX);

				Boolean default_ = newDimRefUnit != null && newUUID.equals(newDimRefUnit.getUuid(NCTX)) ? Boolean.TRUE : Boolean.FALSE;
				M1Unit m1Unit = new M1Unit(gen, newMUnitName, null, newMUnitLabel, default_, newMultiplier, newOffset);
				m1Unit.addProperty(new M1Property(gen, "UUID", newUUID));
				manageDicoProperties(dimDiff, m1Unit, new IVPLMCoreDictionaryBaseObject[] {null, newUnit});
				dimDiff.m1Dimension.addUnit(m1Unit);
			} else if (oldMppUnit != null && newMppUnit != null) {
				String oldMUnitName = oldMppUnit.getM1Unit(NCTX).getName();
				String newMUnitName = getDiff(oldMppUnit.getM1Unit(NCTX).getName(), newMppUnit.getM1Unit(NCTX).getName(), "");
				String newMUnitLabel = getDiff(oldUnit.getLabel(NCTX), newUnit.getLabel(NCTX), "");
				String oldUUID = oldUnit.getUuid(NCTX);
				String newUUID = getDiff(oldUUID, newUnit.getUuid(NCTX), "");
				String newMultiplier = getDiff(oldUnit.getMultiplier(NCTX), newUnit.getMultiplier(NCTX), "");
				String newOffset = getDiff(oldUnit.getOffset(NCTX), newUnit.getOffset(NCTX), "");
				if (newUUID != null)
					throw new MQLGeneratorException(dimDiff + " : internal error UUID cannot change");
				M1Unit m1Unit = new M1Unit(gen, oldMUnitName, newMUnitName, newMUnitLabel, null, newMultiplier, newOffset);
				boolean nDicoPropUpdate = manageDicoProperties(dimDiff, m1Unit, new IVPLMCoreDictionaryBaseObject[] {oldUnit, newUnit});
				if (newMUnitName != null || newMUnitLabel != null || newMultiplier != null || newOffset != null || nDicoPropUpdate) {
					dimDiff.m1Dimension.modifyUnit(m1Unit);
				}
			} else if (oldMppUnit != null && newMppUnit == null) {
				String oldMUnitName = oldMppUnit.getM1Unit(NCTX).getName();
				M1Unit m1Unit = new M1Unit(gen, oldMUnitName);
				dimDiff.m1Dimension.removeUnit(m1Unit);
			}
		}
	}
	/**
	 * Rejects duplicate column names within one list; a null list passes.
	 */
	private void checkNameUniqueness(MappingDiff_VPLM_FLATTABLE vplmFTDiff, List<IVPLMCoreDictionaryFlatTableColumn> columns) {
		if (columns != null) {

			Set<String> names = new HashSet<String>(columns.size());
			for (IVPLMCoreDictionaryFlatTableColumn curFTColumn : columns) {
				if (!names.add(curFTColumn.getName(NCTX)))
					throw new MQLGeneratorException(
							vplmFTDiff + " : FlatTableColumn name \"" + curFTColumn.getName(NCTX) + "\" is not unique");
			}
		}
	}

	/**
	 * Maps dictionary column types to M1 types. Double becomes REAL, Clob becomes BINARY and
	 * Identifier becomes REFERENCE; unknown types throw.
	 */
	private M1FlatTableColumn.Type getM1FlatTableColumnType(IVPLMCoreDictionaryFlatTableColumn ftCol) {
		String type = ftCol.getColumnType(NCTX);
		switch (type) {
		case "String" :
			return M1FlatTableColumn.Type.STRING;
		case "Boolean" :
			return M1FlatTableColumn.Type.BOOLEAN;
		case "Integer" :
			return M1FlatTableColumn.Type.INTEGER;
		case "Double" :
			return M1FlatTableColumn.Type.REAL;
		case "Date" :
			return M1FlatTableColumn.Type.DATE;
		case "Clob" :

			return M1FlatTableColumn.Type.BINARY;
		case "Identifier" :
			return M1FlatTableColumn.Type.REFERENCE;
		default :
			throw new MQLGeneratorException(this + " : unsupported type " + type);
		}
	}

	/**
	 * Builds column[col].sel from the default select column and the selectable as renamed by the
	 * hardcoding for that side; e.g. column X and selectable y give column[X].y. Both null gives
	 * null, and exactly one of them set throws.
	 */
	private String getM1FlatTableColumnSelectable(int oldOrNew, IVPLMCoreDictionaryFlatTableColumn ftCol) {
		String selectColumn = ftCol.getDefaultSelectColumn(NCTX);
		String selectable = ftCol.getDefaultSelectable(NCTX);
		selectable = gen.getHardcoding().renameSelectable(oldOrNew, selectable);
		if (selectColumn != null && selectable != null) {
			return "column[" + selectColumn + "]." + selectable;
		} else if (selectColumn != null || selectable != null) {
			throw new MQLGeneratorException("Column \"" + ftCol.getName(NCTX) + "\" (UUID=" + ftCol.getUuid(NCTX) +
					") has only valuated one of DefaultSelectColumn and DefaultSelectable");
		}
		return null;
	}

	/**
	 * Sub-table columns map to DETAIL and all others to MASTER.
	 */
	private M1FlatTableColumn.SubTable getM1FlatTableColumnSubTable(IVPLMCoreDictionaryFlatTableColumn ftCol) {
		return ftCol.isSubTableColumn(NCTX) ? M1FlatTableColumn.SubTable.DETAIL : M1FlatTableColumn.SubTable.MASTER;
	}

	/**
	 * A null indexing counts as NONE.
	 */
	private M1FlatTableIndex.Indexing getM1FlatTableColumnIndexing(IVPLMCoreDictionaryFlatTableColumn ftCol) {
		IVPLMCoreDictionaryFlatTableColumn.IVPLMCoreDictionaryFlatTableColumnIndexing index = ftCol.getIndexing(NCTX);
		if (index != null) {
			switch (index) {
			case NONE :
				return M1FlatTableIndex.Indexing.NONE;
			case UNIQUE :
				return M1FlatTableIndex.Indexing.UNIQUE;
			case NOTUNIQUE :
				return M1FlatTableIndex.Indexing.NOTUNIQUE;
			default :
				throw new MQLGeneratorException(this + " : unsupported indexing " + index);
			}
		}
		return M1FlatTableIndex.Indexing.NONE;
	}

	/**
	 * Creates the M1FlatTableType, diffs its masterDetail and addOnly flags, and pairs old and new
	 * columns to emit column and index commands. It then surrounds the table with DISABLE and
	 * ENABLE commands, as for unique keys.
	 */
	@Override
	void visit_MappingDiff_VPLM_FLATTABLE(MappingDiff_VPLM_FLATTABLE flattableDiff) {
		int updateCode = flattableDiff.getState();

		M1Id flattableId;
		FlatTableType flattable = flattableDiff.getMapping(NEW) != null ? flattableDiff.getMapping(NEW).getM1FlatTableType(NCTX) : flattableDiff.getMapping(OLD)
				.getM1FlatTableType(
						NCTX);
		flattableId = gen.getM1Id(flattable);

		Mapping_VPLM_FLATTABLE mppFT_old = flattableDiff.getMapping(OLD);
		Mapping_VPLM_FLATTABLE mppFT_new = flattableDiff.getMapping(NEW);
		flattableDiff.m1FlatTable = new M1FlatTableType(gen, flattableId, getCommand(updateCode));
		process_Basics(flattableDiff, (M1AdminObject) flattableDiff.m1FlatTable);
		super.visit_MappingDiff_VPLM_FLATTABLE(flattableDiff);
		
		switch (flattableDiff.m1FlatTable.getCommand()) {
		case ADD : {
			boolean newMasterDetail = flattableDiff.isMasterDetail(NEW);
			if (newMasterDetail) {
				flattableDiff.m1FlatTable.setMasterDetail(newMasterDetail);
			}
			break;
		}
		case MODIFY : {
			boolean oldMasterDetail = flattableDiff.isMasterDetail(OLD);
			boolean newMasterDetail = flattableDiff.isMasterDetail(NEW);
			if (oldMasterDetail != newMasterDetail) {
				flattableDiff.m1FlatTable.setMasterDetail(newMasterDetail);
			}
			break;
		}
		}
		switch (flattableDiff.m1FlatTable.getCommand()) {
		case ADD : {
			boolean newOnInsertOnly = flattableDiff.isAddOnly(NEW);
			if (newOnInsertOnly) {
				flattableDiff.m1FlatTable.setAddOnly(newOnInsertOnly);
			}
			break;
		}
		case MODIFY : {
			boolean oldOnInsertOnly = flattableDiff.isAddOnly(OLD);
			boolean newOnInsertOnly = flattableDiff.isAddOnly(NEW);
			if (oldOnInsertOnly != newOnInsertOnly) {
				flattableDiff.m1FlatTable.setAddOnly(newOnInsertOnly);
			}
			break;
		}
		}

		// Columns are read whenever a side has a mapping, deletes included. Only new-side names
		// must be unique, and pairing uses gen.dicObjectComparator.
		List oldColumns = (mppFT_old != null) ? flattableDiff.getOwnedVplmObject(OLD).getColumns(NCTX) : new ArrayList();
		List newColumns = (mppFT_new != null) ? flattableDiff.getOwnedVplmObject(NEW).getColumns(NCTX) : new ArrayList();
		checkNameUniqueness(flattableDiff, newColumns);
		for (Iterator it = new DoubleList(oldColumns, newColumns, gen.dicObjectComparator).iterator(); it.hasNext();) {
			DoubleList.Couple couple = (DoubleList.Couple) it.next();
			IVPLMCoreDictionaryFlatTableColumn oldColumn = (IVPLMCoreDictionaryFlatTableColumn) couple.obj1;
			IVPLMCoreDictionaryFlatTableColumn newColumn = (IVPLMCoreDictionaryFlatTableColumn) couple.obj2;
			Mapping_VPLM_COLUMN oldMppColumn = (mppFT_old != null) ? (Mapping_VPLM_COLUMN) (Object) mppFT_old.getColumnMapping(NCTX, oldColumn) :
					null;
			Mapping_VPLM_COLUMN newMppColumn = (mppFT_new != null) ? (Mapping_VPLM_COLUMN) (Object) mppFT_new.getColumnMapping(NCTX, newColumn) :
					null;
			if (oldMppColumn == null && newMppColumn != null) {

				String newMColumnName = newMppColumn.getM1Column(NCTX).getName();

				String newUUID = newColumn.getUuid(NCTX);

				M1FlatTableColumn.Type newType = getM1FlatTableColumnType(newColumn);

				Integer newMaxLength = newColumn.getMaxLength(NCTX);

				String newDefaultValue = newColumn.getDefaultValue(NCTX);

				M1FlatTableColumn.Type newDefaultValueType = newType;

				String newSelectable = getM1FlatTableColumnSelectable(NEW, newColumn);

				M1FlatTableColumn.SubTable newSubTable = getM1FlatTableColumnSubTable(newColumn);

				// Mandatory is passed only when nulls are disallowed, and the MASTER sub-table is
				// passed as null, so only non-default values are given for the new column.
				Boolean newMandatory = null;
				if (!newColumn.isNullAllowed(NCTX))
					newMandatory = Boolean.TRUE;

				if (newSubTable == M1FlatTableColumn.SubTable.MASTER)
					newSubTable = null;

				// Column defaults keep zero values because keepDefaultValue is true.
				newDefaultValue = vplmDicValueToM1Value(newDefaultValue, newDefaultValueType, true);

				M1FlatTableColumn m1FlatTableColumn = new M1FlatTableColumn(gen, newMColumnName, null, newType, newMaxLength,
						newDefaultValue, newDefaultValueType, newSelectable, newSubTable, newMandatory);
				m1FlatTableColumn.addProperty(new M1Property(gen, "UUID", newUUID));
				manageDicoProperties(flattableDiff, m1FlatTableColumn, new IVPLMCoreDictionaryBaseObject[] {null, newColumn});
				flattableDiff.m1FlatTable.addColumn(m1FlatTableColumn);

				// An index is added only for UNIQUE or NOTUNIQUE indexing.
				M1FlatTableIndex.Indexing newIndexing = getM1FlatTableColumnIndexing(newColumn);
				if (newIndexing != M1FlatTableIndex.Indexing.NONE) {
					M1FlatTableIndex m1FlatTableIndex = new M1FlatTableIndex(gen, newMColumnName, newIndexing);
					flattableDiff.m1FlatTable.addIndex(m1FlatTableIndex);
				}
			} else if (oldMppColumn != null && newMppColumn != null) {
				String oldMColumnName = oldMppColumn.getM1Column(NCTX).getName();
				String newMColumnName = getDiff(oldMppColumn.getM1Column(NCTX).getName(), newMppColumn.getM1Column(NCTX).getName(), "");

				M1FlatTableColumn.Type oldType = getM1FlatTableColumnType(oldColumn);
				M1FlatTableColumn.Type newType = getM1FlatTableColumnType(newColumn);

				// Each field is reduced to its change with getDiff, using these defaults: type
				// null, max length 0, default value and selectable "", sub-table MASTER and
				// mandatory FALSE. For example, a max length of 40 that becomes unset gives 0.
				M1FlatTableColumn.Type updatedType = getDiff(oldType, newType, null);

				Integer oldMaxLength = oldColumn.getMaxLength(NCTX);
				Integer newMaxLength = newColumn.getMaxLength(NCTX);

				Integer updatedMaxLength = getDiff(oldMaxLength, newMaxLength, 0);

				String oldDefaultValue = oldColumn.getDefaultValue(NCTX);
				String newDefaultValue = newColumn.getDefaultValue(NCTX);
				String updatedDefaultValue = getDiff(oldDefaultValue, newDefaultValue, "");
				String oldSelectable = getM1FlatTableColumnSelectable(OLD, oldColumn);
				String newSelectable = getM1FlatTableColumnSelectable(NEW, newColumn);
				String updatedSelectable = getDiff(oldSelectable, newSelectable, "");

				M1FlatTableColumn.SubTable newSubTable = getDiff(getM1FlatTableColumnSubTable(oldColumn), getM1FlatTableColumnSubTable(
						newColumn), M1FlatTableColumn.SubTable.MASTER);

				Boolean newMandatory = getDiff(!oldColumn.isNullAllowed(NCTX), !newColumn.isNullAllowed(NCTX), Boolean.FALSE);

				// The default-value type is set only when getDiff reports a change of the default
				// value.
				M1FlatTableColumn.Type updatedDefaultValueType = null;
				if (updatedDefaultValue != null)
					updatedDefaultValueType = getM1FlatTableColumnType(newColumn);
				updatedDefaultValue = vplmDicValueToM1Value(updatedDefaultValue, updatedDefaultValueType, true);
				M1FlatTableColumn m1FlatTableColumn = new M1FlatTableColumn(gen, oldMColumnName, newMColumnName, updatedType, updatedMaxLength,
						updatedDefaultValue, updatedDefaultValueType, updatedSelectable, newSubTable, newMandatory);
				boolean nDicoPropUpdate = manageDicoProperties(flattableDiff, m1FlatTableColumn, new IVPLMCoreDictionaryBaseObject[] {
						oldColumn, newColumn});
				// modifyColumn is emitted only when some field or IPML property changed.
				if (newMColumnName != null || updatedType != null || updatedMaxLength != null || updatedDefaultValue != null ||
						updatedSelectable != null || newSubTable != null || newMandatory != null || nDicoPropUpdate) {
					flattableDiff.m1FlatTable.modifyColumn(m1FlatTableColumn);
				}

				// Index commands use the new M1 column name. Going from NONE to another indexing
				// adds an index, going to NONE removes it, and a switch between UNIQUE and
				// NOTUNIQUE modifies it.
				String m1ColumnName = newMppColumn.getM1Column(NCTX).getName();
				M1FlatTableIndex.Indexing oldIndexing = getM1FlatTableColumnIndexing(oldColumn);
				M1FlatTableIndex.Indexing newIndexing = getM1FlatTableColumnIndexing(newColumn);
				if (oldIndexing == M1FlatTableIndex.Indexing.NONE && newIndexing == M1FlatTableIndex.Indexing.NONE) {
					// no index before nor after: nothing to do
				} else if (oldIndexing == M1FlatTableIndex.Indexing.NONE && newIndexing != M1FlatTableIndex.Indexing.NONE) {
					M1FlatTableIndex m1FlatTableIndex = new M1FlatTableIndex(gen, m1ColumnName, newIndexing);
					flattableDiff.m1FlatTable.addIndex(m1FlatTableIndex);
				} else if (oldIndexing != M1FlatTableIndex.Indexing.NONE && newIndexing == M1FlatTableIndex.Indexing.NONE) {
					M1FlatTableIndex m1FlatTableIndex = new M1FlatTableIndex(gen, m1ColumnName, newIndexing);
					flattableDiff.m1FlatTable.removeIndex(m1FlatTableIndex);
				} else if (oldIndexing != newIndexing) {
					M1FlatTableIndex m1FlatTableIndex = new M1FlatTableIndex(gen, m1ColumnName, newIndexing);
					flattableDiff.m1FlatTable.modifyIndex(m1FlatTableIndex);
				}
			} else if (oldMppColumn != null && newMppColumn == null) {
				String oldMColumnName = oldMppColumn.getM1Column(NCTX).getName();
				M1FlatTableColumn m1FlatTableColumn = new M1FlatTableColumn(gen, oldMColumnName);
				flattableDiff.m1FlatTable.removeColumn(m1FlatTableColumn);
			}
		}

		SchemaDefinition def = flattableDiff.m1FlatTable.getSchemaDefinition();
		// Modify and delete DISABLE the table first. For a delete whose applyDeletes() is false
		// the DISABLE goes into subset OLD; otherwise it heads the main subset.
		if (updateCode == 1 || updateCode == 2) {
			M1FlatTableType dummyFT = new M1FlatTableType(gen, flattableId, M1Object.Command.DISABLE);
			if (updateCode == 2 && !flattableDiff.m1FlatTable.applyDeletes()) {
				def.newSubSet(OLD).prepend(dummyFT);
			} else
				def.getMainSubSet().prepend(dummyFT);
		}

		// Add and modify ENABLE the table at the end of the main subset; unlike for unique keys,
		// this ENABLE is not postponed.
		if (updateCode == 1 || updateCode == 0) {
			M1FlatTableType dummyFT = new M1FlatTableType(gen, flattableId, M1Object.Command.ENABLE);
			def.getMainSubSet().append(dummyFT);
		}
	}

	
}
