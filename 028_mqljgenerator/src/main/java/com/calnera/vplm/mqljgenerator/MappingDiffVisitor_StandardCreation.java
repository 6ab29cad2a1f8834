/*
 * Turns each mapping difference between an OLD side (index 0) and a NEW side (index 1) into M1
 * admin-object commands for the MQL generator. Each visit method follows the same steps: pick the
 * M1 id from the NEW mapping if there is one, otherwise from the OLD one; build the M1 object with
 * a command taken from the diff state; run process_Basics; call the superclass visit; then record
 * only the settings that differ between the sides. Old and new lists are paired through DoubleList
 * couples, and one-sided couples become additions or removals. Renames, package moves, unique-key
 * updates, markers and data migrations go into separate schema-definition sub-sets. Changes the
 * generator does not handle raise MQLGeneratorException.
 */
package com.calnera.vplm.mqljgenerator;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryBaseObject;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDefinedRelation;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryDimension;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryEnum;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryEnumerator;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryUnit;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryVolatile;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_DIMENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_EXTENSION;
import com.calnera.vplm.m1mapping.Mapping_VPLM_PACKAGE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED;
import com.calnera.vplm.m1mapping.Mapping_VPLM_UNIT;
import com.calnera.vplm.m1mapping.PackageType;
import com.calnera.vplm.m1mapping.UniqueKeyType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.AttributeType;
import matrix.db.BusinessInterface;
import matrix.db.BusinessType;
import matrix.db.Context;
import matrix.db.Dimension;
import matrix.db.RelationshipType;

/**
 * Visitor over the mapping diff tree. Each override fills the M1 object stored on its diff
 * (m1Attribute, m1Type, m1Interface, m1Relationship, m1Package, m1UniqueKey, m1Dimension) and
 * hands it to gen through process_Basics.
 */
class MappingDiffVisitor_StandardCreation extends MappingDiffVisitor {
	/**
	 * Null Context passed as the context argument to the dictionary and mapping getters throughout
	 * this class, so none of those calls here is given a live session.
	 */
	static final Context NCTX = null;
	/**
	 * Generator shared by every visit. It receives pushed admin objects, resolves M1Ids, holds the
	 * two environments in env[OLD] and env[NEW], and answers the applyDeletes and version-name
	 * queries used below.
	 */
	protected MQLGenerator gen;

	/**
	 * Side indexes used with getMapping, env, getVplmSimple and newSubSet: OLD selects the state
	 * before the change and NEW the state after it.
	 */
	static final int OLD = 0;
	static final int NEW = 1;

	/**
	 * Maps a dictionary attribute type name to an M1 attribute type code. The codes follow the
	 * comments in vplmDicValueToM1Value: 0 integer, 1 string, 2 real, 3 boolean, 4 date. The map
	 * is filled per instance in the constructor.
	 */
	HashMap<String, Integer> vplmAttTypeToM1AttType = new HashMap<String, Integer>();

	/**
	 * Keeps the generator and loads the type table before any visit can call
	 * vplmDicAttTypeToM1AttType.
	 */
	MappingDiffVisitor_StandardCreation(MQLGenerator gen) {
		this.gen = gen;
		// Enumeration shares the integer code 0 with Integer, so enum defaults, which are read
		// through getIntDefaultValue, go through the integer branch. Binary shares the string code
		// 1 with String, which is why getMaxLength handles Binary inside its string branch.
		vplmAttTypeToM1AttType.put("Integer", new Integer(0));
		vplmAttTypeToM1AttType.put("Enumeration", new Integer(0));
		vplmAttTypeToM1AttType.put("Double", new Integer(2));
		vplmAttTypeToM1AttType.put("String", new Integer(1));
		vplmAttTypeToM1AttType.put("Boolean", new Integer(3));
		vplmAttTypeToM1AttType.put("Binary", new Integer(1));
		vplmAttTypeToM1AttType.put("Date", new Integer(4));
	}

	/**
	 * Name of the system rank attribute. It is attached to relationships whose collection type is
	 * List and is passed to the multivalue data migration when the old collection was ordered.
	 */
	private static final String RANK = Mapping.SYS_ATT_RANK;

	/**
	 * in a String, escape the given characters
	 * 
	 * @param src         - string to escape
	 * @param escapedChar - chars to escape in a string.
	 * @param escapeChar  - char put before each escaped char.
	 * @return the escaped string.
	 */
	static final String escape(String src, char[] escapedChar, char escapeChar) {
		// Scans src one character at a time and puts escapeChar before each character that occurs
		// in escapedChar. For example, escaping the text say "hi" with {'"','\\'} and '\\' gives
		// say \"hi\". An empty src returns an empty string; a null src fails on length().
		final StringBuffer reply = new StringBuffer();
		int i = 0;
		char c;
		boolean escapeit;
		while (i < src.length()) {
			c = src.charAt(i);

			escapeit = false;
			// The labeled break stops at the first match, so a source character gets at most one
			// escape char even if it appears twice in escapedChar.
			scanloop: for (int j = 0; j < escapedChar.length; j++) {
				if (c == escapedChar[j]) {
					escapeit = true;
					break scanloop;
				}
			}

			// The escape char goes in before the character itself, and every character is copied,
			// whether or not it was escaped.
			if (escapeit) {
				reply.append(escapeChar);
			}

			reply.append(c);

			i++;
		}

		return reply.toString();
	}

	// maps a diff state (added, modified, removed) to the M1 command with the same code
	static int getCommand(int vplmDiffState) {
		// Identity mapping for 0, 1 and 2, so state codes and command codes stay numerically
		// equal. Any other state value throws rather than passing through, so a new state needs
		// its own case here.
		switch (vplmDiffState) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		default:
			throw new MQLGeneratorException("unexpected state value : " + vplmDiffState);
		}
	}

	/**
	 * "List" means ordered and "Set" means unordered. Any other string, including a different
	 * letter case such as "list", throws with the owner's UUID. A null collectionType fails on
	 * equals.
	 */
	private boolean isOrdered(IVPLMCoreDictionaryBaseObject parent, String collectionType) {
		if (collectionType.equals("List"))
			return true;
		if (collectionType.equals("Set"))
			return false;
		throw new MQLGeneratorException("Unsupported collection type \"" + collectionType + "\" on object " + parent.getUuid(NCTX));
	}

	/**
	 * Collects the dictionary properties of one side as M1Property objects. The list is empty when
	 * that side has no mapping or when isUnicornFeatureActive(side, 4) is false. Each property
	 * name gets the "IPML." prefix, so key "Color" with value "red" becomes IPML.Color=red.
	 */
	private List<M1Property> getDicoProperties(MappingDiff mappingDiff, int side) {
		List<M1Property> p = new ArrayList<M1Property>();
		if (mappingDiff.getMapping(side) != null) {
			boolean propertiesEnable = mappingDiff.isUnicornFeatureActive(side, 4);
			if (propertiesEnable) {
				IVPLMCoreDictionaryBaseObject object = mappingDiff.getOwnedVplmObject(side);
				// Raw double cast because getPropertiesNames returns an untyped list; its elements
				// are read as String names.
				List<String> keys = (List<String>) (List) object.getPropertiesNames(NCTX);
				for (String key : keys) {
					String value = object.getPropertyValue(NCTX, key);
					// A null value is not skipped: one unreadable property aborts the whole diff
					// with an exception that names the key.
					if (value != null) {
						p.add(new M1Property(gen, "IPML." + key, value));
					} else {
						throw new MQLGeneratorException(mappingDiff + " : cannot retrieve property \"" + key + "\"");
					}
				}
			}
		}
		return p;
	}

	// MappingDiffVisitor_StandardCreation treatment for ADDED/MODIFIED/REMOVED
	// states
	void process_Basics(MappingDiff mappingDiff, M1AdminObject m1AdminObject) {
		// Convenience form for the visits; it always runs the full tail.
		process_Basics(mappingDiff, m1AdminObject, false);
	}

	/**
	 * Shared first step of every visit. It pushes the object to gen. Unless tailEmpty is set, it
	 * then applies a pending rename, adds a UUID on create or drops OriginModeler on alter, diffs
	 * the dictionary properties, and moves the object between packages. Visits call it right after
	 * building the M1 object and before the superclass visit.
	 */
	void process_Basics(MappingDiff mappingDiff, M1AdminObject m1AdminObject, boolean tailEmpty) {
		// The push happens before the tailEmpty check, so even a bare object with no tail
		// processing reaches the generator.
		gen.push(m1AdminObject);
		if (tailEmpty)
			return;

		// When the id reports a rename, the object is given the NEW name reduced to a local name
		// through M1Id.toLocalName.
		if (m1AdminObject.getM1Id().renaming()) {
			M1Id m1Id = m1AdminObject.getM1Id();
			m1AdminObject.setName(M1Id.toLocalName(m1Id, m1Id.getName(NEW)));
		}
		// The switch uses command codes, not diff states; the two coincide because of getCommand.
		switch (m1AdminObject.getCommand()) {
		case 0: // create
			// A created object records the NEW dictionary object's UUID as a "UUID" property. It
			// is skipped when the diff owns no dictionary object on the NEW side.
			IVPLMCoreDictionaryBaseObject obj2 = mappingDiff.getOwnedVplmObject(NEW);
			if (obj2 != null)
				m1AdminObject.addProperty(new M1Property(gen, "UUID", obj2.getUuid(NCTX)));
			break;
		case 1: // alter
			// Both modeler lookups use the OLD dictionary object, each against its own
			// environment. Each result is then mapped to a package mapping by that environment's
			// mapping manager.
			IVPLMCoreDictionaryBaseObject obj = mappingDiff.getOwnedVplmObject(OLD);
			if (obj != null) {
				IVPLMCoreDictionaryModeler vplmModelerOld = gen.env[OLD].getModeler(obj);
				IVPLMCoreDictionaryModeler vplmModelerNew = gen.env[NEW].getModeler(obj);
				Mapping_VPLM_PACKAGE m1ModelerOld = (Mapping_VPLM_PACKAGE) gen.env[OLD].mappingManager
						.getEntityMapping(NCTX, vplmModelerOld);
				Mapping_VPLM_PACKAGE m1ModelerNew = (Mapping_VPLM_PACKAGE) gen.env[NEW].mappingManager
						.getEntityMapping(NCTX, vplmModelerNew);
				// Only the unmapped-to-mapped transition acts here. A modeler that loses its
				// mapping gets no OriginModeler property added by this method.
				if ((m1ModelerOld == null) && (m1ModelerNew != null)) {
					// the modeler became mapped: drop the OriginModeler property
					m1AdminObject.removeProperty(new M1Property(gen, "OriginModeler", null));
				}
			}

			break;
		default:
			break;
		}

		// Dictionary properties are not diffed for command 2, which getCommand produces for the
		// removed state. For others, each paired couple is compared by value: old IPML.A=1 with
		// new IPML.A=2 gives modifyProperty with 2, equal values give nothing, old-only is removed
		// and new-only is added.
		if (m1AdminObject.getCommand() != 2) {
			List<M1Property> oldDicoProps = getDicoProperties(mappingDiff, OLD);
			List<M1Property> newDicoProps = getDicoProperties(mappingDiff, NEW);
			DoubleList<M1Property> properties = new DoubleList<M1Property>(oldDicoProps, newDicoProps);
			for (DoubleList.Couple<M1Property> couple : properties) {
				if ((couple.obj1 != null) && (couple.obj2 != null)) {
					M1Property obj1 = (M1Property) couple.obj1;
					M1Property obj2 = (M1Property) couple.obj2;
					if (!obj1.getValue().equals(obj2.getValue()))
						m1AdminObject.modifyProperty(obj2);
				} else {
					if (couple.obj1 != null) {
						m1AdminObject.removeProperty((M1Property) couple.obj1);
					} else {
						if (couple.obj2 != null) {
							m1AdminObject.addProperty((M1Property) couple.obj2);
						} else {
							// A couple with neither side set does not fit any branch and is
							// reported as an internal error.
							throw new MQLGeneratorException("internal error");
						}
					}
				}
			}
		}

		// Package ids on each side; either may be null when the object has no package on that
		// side.
		M1Id oldPackageId = mappingDiff.getM1Package(OLD);
		M1Id newPackageId = mappingDiff.getM1Package(NEW);

		// The package membership changes when the id differs, appears or disappears, unless the
		// object is being removed and gen applies deletes. For example, a move from P1 to P2
		// queues an alter on P1 removing the member and an alter on P2 adding it.
		if ((((oldPackageId != null) && (newPackageId != null) && (oldPackageId.compareTo(newPackageId) != 0))
				|| ((oldPackageId == null) && (newPackageId != null)) || ((oldPackageId != null) && (newPackageId == null)))
				&& !(m1AdminObject.getCommand() == 2 && gen.applyDeletes())) {
			List<M1Package> packages = new ArrayList<M1Package>();
			if (oldPackageId != null) {
				// Command 1 is alter, following the switch above; the package itself is altered,
				// not created.
				M1Package oldPackage = new M1Package(gen, oldPackageId, 1);
				oldPackage.removeMember(m1AdminObject.getM1Id());
				packages.add(oldPackage);
			}
			if (newPackageId != null) {
				M1Package newPackage = new M1Package(gen, newPackageId, 1);
				newPackage.addMember(m1AdminObject.getM1Id());
				packages.add(newPackage);
			}

			// Membership changes of an object being removed go into the OLD sub-set; all others go
			// into the NEW sub-set, after the object's main command.
			int index = (m1AdminObject.getCommand() != 2) ? NEW : OLD;
			m1AdminObject.getSchemaDefinition().newSubSet(index).append(packages);
		}
		// a kept object must stay attached to a package
		if (m1AdminObject.getCommand() != 2 && oldPackageId != null && newPackageId == null)
			throw new MQLGeneratorException(mappingDiff + " : object not attached to any package");
	}

	/**
	 * Generic hook left empty. visit_MappingDiff_VPLM_HARDCODED_SIMPLE calls it directly instead
	 * of its superclass visit, so nothing generic runs for that diff here.
	 */
	@Override
	void visit_MappingDiff(MappingDiff mappingDiff) {
	}

	/**
	 * Looks the type name up in vplmAttTypeToM1AttType; "Double" gives 2. An unknown or null name
	 * throws and names the attribute id, so a dictionary type missing from the table stops
	 * generation.
	 */
	int vplmDicAttTypeToM1AttType(M1Id m1AttId, String vplmDictionaryAttributeType) {
		Integer i = vplmAttTypeToM1AttType.get(vplmDictionaryAttributeType);
		if (i == null) {
			throw new MQLGeneratorException("unsupported type " + vplmDictionaryAttributeType + " on " + m1AttId);
		}
		return i;
	}

	/**
	 * Converts a dictionary value to M1 text. Null or empty input returns null. Otherwise quotes
	 * and backslashes are escaped, then per type: string and date pass through; boolean "false" in
	 * any case becomes null and other values are upper-cased, so "true" gives "TRUE"; integer "0"
	 * and real "0.0" become null. forceNonNull keeps those defaults; for example real "0.0" stays
	 * "0.0" when forced. A real "0" or "0.00" is never dropped, because only the exact text "0.0"
	 * is tested.
	 */
	String vplmDicValueToM1Value(final String vplmDicValue, int vplmDicValueType, boolean forceNonNull) {
		if ((vplmDicValue != null) && (vplmDicValue.length() > 0)) {
			String value = null;
			// Escaping runs before the default tests; the default texts contain neither a quote
			// nor a backslash, so escaping does not change those comparisons.
			value = escape(vplmDicValue, new char[] { '"', '\\' }, '\\');
			switch (vplmDicValueType) {
			case 1: // string
			case 4: // date
				break;
			case 3: { // boolean
				// the default 'false' is dropped unless forced
				if (!forceNonNull && value.equalsIgnoreCase("FALSE"))
					value = null;
				else
					value = value.toUpperCase();
			}
				break;
			case 0: { // integer
				// the default '0' is dropped unless forced
				if (!forceNonNull && value.equals("0"))
					value = null;
			}
				break;
			case 2: { // real
				// the default '0.0' is dropped unless forced
				if (!forceNonNull && value.equals("0.0"))
					value = null;
			}
				break;
			default:
				// An unknown code throws with its type name, so only the five codes from the type
				// table reach the return.
				throw new MQLGeneratorException("unsupported type " + M1Attribute.getTypeName(vplmDicValueType));
			}
			return value;
		}

		return null;
	}

	/**
	 * Sets the default value on attDiff.m1Attribute. For added attributes the converted NEW
	 * default is set if non-null. For modified ones the converted defaults are compared: a changed
	 * non-null new value is set, and a new null with an old non-null is cleared with "". Removed
	 * attributes get nothing. Example: Integer default "5" changed to "0" converts to "5" and
	 * null, so setDefaultValue("", 0) runs.
	 */
	void process_DefaultValue(M1Id m1AttId, MappingDiff_VPLM_ATTRIBUTE attDiff) {
		if (attDiff.getState() == 0) {
			IVPLMCoreDictionaryAttribute vplmDicAtt = attDiff.getVplmSimple(NEW);
			int m1AttType = vplmDicAttTypeToM1AttType(m1AttId, vplmDicAtt.getAttributeType(NCTX));
			// Enum attributes take their default through getIntDefaultValue, in line with the
			// Enumeration-to-integer entry of the type table.
			String vplmDicValue = vplmDicAtt.isEnumType(NCTX) ? vplmDicAtt.getIntDefaultValue(NCTX)
					: vplmDicAtt.getDefaultValue(NCTX);
			// forceNonNull is false, so a default equal to the type's zero value produces no
			// default clause.
			String m1AttValue = vplmDicValueToM1Value(vplmDicValue, m1AttType, false);
			if (m1AttValue != null)
				attDiff.m1Attribute.setDefaultValue(m1AttValue, m1AttType);
		} else {
			if (attDiff.getState() == 1) {
				IVPLMCoreDictionaryAttribute vplmDicAttOld = attDiff.getVplmSimple(OLD);
				IVPLMCoreDictionaryAttribute vplmDicAttNew = attDiff.getVplmSimple(NEW);
				int m1AttTypeOld = vplmDicAttTypeToM1AttType(m1AttId, vplmDicAttOld.getAttributeType(NCTX));
				int m1AttTypeNew = vplmDicAttTypeToM1AttType(m1AttId, vplmDicAttNew.getAttributeType(NCTX));
				String vplmDicValueOld = vplmDicAttOld.isEnumType(NCTX) ? vplmDicAttOld.getIntDefaultValue(NCTX)
						: vplmDicAttOld.getDefaultValue(NCTX);
				String vplmDicValueNew = vplmDicAttNew.isEnumType(NCTX) ? vplmDicAttNew.getIntDefaultValue(NCTX)
						: vplmDicAttNew.getDefaultValue(NCTX);
				String m1AttValueOld = vplmDicValueToM1Value(vplmDicValueOld, m1AttTypeOld, false);
				String m1AttValueNew = vplmDicValueToM1Value(vplmDicValueNew, m1AttTypeNew, false);

				// The comparison uses converted strings, so old "true" and new "TRUE" both become
				// "TRUE" and produce no change.
				if (m1AttValueNew != null) {
					if (!m1AttValueNew.equals(m1AttValueOld)) {
						attDiff.m1Attribute.setDefaultValue(m1AttValueNew, m1AttTypeNew);
					}
				} else { // m1AttValueNew == null
					if (m1AttValueOld != null) {
						// An empty string clears the default, typed with the NEW code; old "7"
						// with new "0" lands here.
						attDiff.m1Attribute.setDefaultValue("", m1AttTypeNew);
					}
				}
			}
		}
	}

	/**
	 * Builds the Equals value ranges of one side. The list is empty when the side is unmapped or
	 * isUnicornFeatureActive(side, 5) is false. Enum attributes may have no range at all, and
	 * other attributes no NotEquals range; either case throws. Each Equals value is converted with
	 * forceNonNull true, so Integer equals {"0","1"} gives two ranges, "0" and "1", with the zero
	 * kept.
	 */
	private List<M1ValueRange> getValueRange(MappingDiff_VPLM_ATTRIBUTE attributeDiff, int side, M1Id m1AttributeId) {
		List<M1ValueRange> ranges = new ArrayList<M1ValueRange>();
		if (attributeDiff.getMapping(side) != null) {
			IVPLMCoreDictionaryAttribute att = attributeDiff.getVplmSimple(side);
			boolean constraintsEnable = attributeDiff.isUnicornFeatureActive(side, 5);
			if (constraintsEnable) {
				int m1AttType = vplmDicAttTypeToM1AttType(m1AttributeId, att.getAttributeType(NCTX));
				List<String> equalsValues = att.getEqualsValues(NCTX);
				List<String> notEqualsValues = att.getNotEqualsValues(NCTX);
				if (att.isEnumType(NCTX)) {
					if ((equalsValues.size() > 0) || (notEqualsValues.size() > 0)) {
						throw new MQLGeneratorException(attributeDiff + " ranges not supported on enum types");
					}

				} else {
					if (notEqualsValues.size() > 0) {
						throw new MQLGeneratorException(attributeDiff + " NotEquals ranges not supported");
					}
				}
				// Values are turned into equals ranges in list order, each typed with the
				// attribute's own M1 code.
				for (String value : equalsValues) {
					String m1AttValue = vplmDicValueToM1Value(value, m1AttType, true);
					M1ValueRange m1vr = new M1ValueRange(gen, m1AttType, M1ValueRange.Operator.equals, m1AttValue);
					ranges.add(m1vr);
				}
			}
		}
		return ranges;
	}

	/**
	 * Returns the M1 max length of one side, or 0 when there is none. Only M1 string code 1, which
	 * covers String and Binary, is read. The value is dropped when isUnicornFeatureActive(side, 1)
	 * is false. Binary lengths are doubled, so "100" gives 200, and non-positive results give 0.
	 * Callers treat 0 as no max length.
	 */
	private int getMaxLength(MappingDiff_VPLM_ATTRIBUTE attributeDiff, int side, M1Id m1AttributeId) {
		IVPLMCoreDictionaryAttribute att = attributeDiff.getVplmSimple(side);
		String vplmDicAttType = att.getAttributeType(NCTX);
		int m1AttType = vplmDicAttTypeToM1AttType(m1AttributeId, vplmDicAttType);
		if (m1AttType == 1) { // string
			String mxValueS = att.getMaxLength(NCTX);
			boolean constraintsEnable = attributeDiff.isUnicornFeatureActive(side, 1);
			if (!constraintsEnable) {
				mxValueS = null;
			}
			if ((mxValueS != null) && (mxValueS.length() > 0)) {
				int mxValue = 0;
				try {
					mxValue = Integer.parseInt(mxValueS);
					if ("Binary".equals(vplmDicAttType))
						mxValue = mxValue * 2;
					return (mxValue > 0) ? mxValue : 0;
				} catch (Throwable e) {
					throw new MQLGeneratorException(
							attributeDiff + " : cannot parse MaxLength of " + att.getUuid(NCTX) + ": " + e.getMessage());
				}
			}
		}
		return 0;
	}

	/**
	 * False unless isUnicornFeatureActive(side, 0) is true; then the dictionary's reset-on-cloning
	 * flag is returned.
	 */
	private boolean getResetOnCloning(MappingDiff_VPLM_ATTRIBUTE attributeDiff, int side) {
		boolean resetOnCloning = false;
		boolean constraintsEnable = attributeDiff.isUnicornFeatureActive(side, 0);
		if (constraintsEnable) {
			resetOnCloning = attributeDiff.getVplmSimple(side).isResetOnCloning(NCTX);
		}
		return resetOnCloning;
	}

	/**
	 * Same gate as getResetOnCloning, with the same feature number 0, reading the
	 * reset-on-new-version flag instead.
	 */
	private boolean getResetOnNewVersion(MappingDiff_VPLM_ATTRIBUTE attributeDiff, int index) {
		boolean resetOnNewVersion = false;
		boolean constraintsEnable = attributeDiff.isUnicornFeatureActive(index, 0);
		if (constraintsEnable) {
			resetOnNewVersion = attributeDiff.getVplmSimple(index).isResetOnNewVersion(NCTX);
		}
		return resetOnNewVersion;
	}

	/**
	 * With isUnicornFeatureActive(index, 25) true, any exposition other than "External" or "Free"
	 * hides the attribute. So "Internal" gives true and a null exposition also gives true. With
	 * the feature off the result is false.
	 */
	private boolean getHidden(MappingDiff_VPLM_ATTRIBUTE attributeDiff, int index) {
		boolean hidden = false;
		boolean constraintsEnable = attributeDiff.isUnicornFeatureActive(index, 25);
		if (constraintsEnable) {
			// hidden unless exposed as 'External' or 'Free'
			String exposition = attributeDiff.getVplmSimple(index).getPLMExposition(NCTX);
			hidden = (!"External".equals(exposition) && !"Free".equals(exposition));
		}
		return hidden;
	}

	/**
	 * True only when the dictionary attribute is multivaluated and the side's mapping pattern is
	 * not 6. The mapping of that side must exist, since getPattern is called on it directly.
	 */
	private boolean getMultiValue(MappingDiff_VPLM_ATTRIBUTE attributeDiff, int index) {
		return (attributeDiff.getVplmSimple(index).isMultiValuated(NCTX)
				&& (attributeDiff.getMapping(index).getPattern(NCTX) != 6));
	}

	/**
	 * Gated by isUnicornFeatureActive(index, 28). merge is passed through to the diff's own
	 * isComposed: true from the entity visit and false from the class visit.
	 */
	private boolean isComposed(MappingDiff_VPLM_ENTITY entityDiff, int index, boolean merge) {
		boolean isComposed = false;
		boolean processHierarchyEnable = entityDiff.isUnicornFeatureActive(index, 28);
		if (processHierarchyEnable) {
			isComposed = entityDiff.isComposed(index, merge);
		}
		return isComposed;
	}

	/**
	 * Gated by the same feature number 28 as isComposed, then asks the relationship diff for its
	 * compositional flag.
	 */
	private boolean isCompositional(MappingDiff_VPLM_RELATIONSHIP rel, int index) {
		boolean isCompositional = false;
		boolean compositionalEnable = rel.isUnicornFeatureActive(index, 28);
		if (compositionalEnable) {
			isCompositional = rel.isCompositional(index);
		}
		return isCompositional;
	}

	/**
	 * Inheritance is accepted only when the two mapping pattern codes are equal; for example 0 and
	 * 0 is valid and 0 and 1 is not.
	 */
	private boolean validInheritance(int vplmType, int m1Type) {
		boolean validInheritance = false;
		if (vplmType == m1Type) {
			validInheritance = true;
		}
		return validInheritance;
	}

	/**
	 * Builds the M1 attribute for a simple attribute diff. For added attributes it sets the type
	 * and only the flags that are true. For modified ones it emits each changed setting, checks
	 * type and multivalue changes, and splits an owner change from a rename. For every state it
	 * records the original owner, and unless the attribute is removed it diffs the value ranges.
	 */
	@Override
	void visit_MappingDiff_VPLM_ATTRIBUTE(MappingDiff_VPLM_ATTRIBUTE attributeDiff) {
		int vplmState = attributeDiff.getState();
		// The NEW native attribute is used whenever a NEW mapping exists, so modified diffs use
		// the current id. Removed diffs only have the OLD one.
		AttributeType att = attributeDiff.getMapping(NEW) != null ? attributeDiff.getM1NativeAttribute(NEW)
				: attributeDiff.getM1NativeAttribute(OLD);
		M1Id m1AttId = gen.getM1Id(att);
		attributeDiff.m1Attribute = new M1Attribute(gen, m1AttId, getCommand(vplmState));
		process_Basics(attributeDiff, attributeDiff.m1Attribute);

		// The superclass visit runs only after m1Attribute is assigned and pushed by
		// process_Basics.
		super.visit_MappingDiff_VPLM_ATTRIBUTE(attributeDiff);

		switch (vplmState) {
		case 0: { // added
			IVPLMCoreDictionaryAttribute vplmDicAtt = attributeDiff.getVplmSimple(NEW);
			// MappingDiffVisitor_StandardCreation M1Attribute Type
			int m1AttType = vplmDicAttTypeToM1AttType(m1AttId, vplmDicAtt.getAttributeType(NCTX));
			// The type is set only on creation; the modified branch checks for a type change
			// instead of re-setting it.
			attributeDiff.m1Attribute.setType(m1AttType);
			// MappingDiffVisitor_StandardCreation M1Attribute MaxLength
			int m1AttMaxLength = getMaxLength(attributeDiff, NEW, m1AttId);
			// Only a positive length is emitted; 0 from getMaxLength means no max-length clause.
			if (m1AttMaxLength > 0)
				attributeDiff.m1Attribute.setMaxLength(m1AttMaxLength);
			// MappingDiffVisitor_StandardCreation M1Attribute ResetOnCloning
			boolean m1AttResetOnCloning = getResetOnCloning(attributeDiff, NEW);
			// The boolean settings below are set only when true, since a freshly created attribute
			// needs no false clause.
			if (m1AttResetOnCloning)
				attributeDiff.m1Attribute.setResetOnCloning(m1AttResetOnCloning);
			// MappingDiffVisitor_StandardCreation M1Attribute ResetOnNewVersion
			boolean resetNewVersion = getResetOnNewVersion(attributeDiff, NEW);
			if (resetNewVersion)
				attributeDiff.m1Attribute.setResetOnNewVersion(resetNewVersion);
			// MappingDiffVisitor_StandardCreation M1Attribute Hidden
			boolean m1AttHiddenTag = getHidden(attributeDiff, NEW);
			if (m1AttHiddenTag)
				attributeDiff.m1Attribute.setHidden(m1AttHiddenTag);
			// MappingDiffVisitor_StandardCreation M1Attribute MultiValue
			boolean isMultiVal = getMultiValue(attributeDiff, NEW);
			if (isMultiVal)
				attributeDiff.m1Attribute.setMultiValue(isMultiVal);
			// MappingDiffVisitor_StandardCreation M1Attribute Dimension
			M1Id m1Dimension = attributeDiff.getM1Dimension(NEW);
			// The second argument follows the pattern used in the modified branch: 0 when a
			// dimension is attached where there was none.
			if (m1Dimension != null) {
				attributeDiff.m1Attribute.setDimension(m1Dimension, 0);
			}

			// works with or without enumeration type :)
			if (!vplmDicAtt.isMultiValuated(NCTX))
				process_DefaultValue(m1AttId, attributeDiff);

			// MappingDiffVisitor_StandardCreation M1Attribute Owner
			M1Id m1AttributeOwner = attributeDiff.getM1NativeAttributeOwner(NEW);
			// The owner is set only when the NEW native owner exists.
			if (m1AttributeOwner != null)
				attributeDiff.m1Attribute.setOwner(m1AttributeOwner);
		} // ADDED
			break;
		case 1: { // modified
			IVPLMCoreDictionaryAttribute vplmDicAttOld = attributeDiff.getVplmSimple(OLD);
			IVPLMCoreDictionaryAttribute vplmDicAttNew = attributeDiff.getVplmSimple(NEW);
			// MappingDiffVisitor_StandardCreation M1Attribute Type
			String typeOld = vplmDicAttOld.getAttributeType(NCTX);
			String typeNew = vplmDicAttNew.getAttributeType(NCTX);
			// MappingDiffVisitor_StandardCreation M1Attribute MaxLength
			int m1AttMaxLengthOld = getMaxLength(attributeDiff, OLD, m1AttId);
			int m1AttMaxLengthNew = getMaxLength(attributeDiff, NEW, m1AttId);
			// only a non-shrinking change between Binary and String is allowed
			if (!typeOld.equals(typeNew)) {
				if (typeOld.equals("Binary") || typeOld.equals("String")) {
					if (typeNew.equals("Binary") || typeNew.equals("String")) {
						if (m1AttMaxLengthNew < m1AttMaxLengthOld)
							throw new MQLGeneratorException(attributeDiff + " : Simple Type Changes Not Supported");
					} else
						throw new MQLGeneratorException(attributeDiff + " : Simple Type Changes Not Supported");
				} else
					throw new MQLGeneratorException(attributeDiff + " : Simple Type Changes Not Supported");
			}
			// MappingDiffVisitor_StandardCreation M1Attribute MaxLength
			if (m1AttMaxLengthOld != m1AttMaxLengthNew)
				attributeDiff.m1Attribute.setMaxLength(m1AttMaxLengthNew);
			// MappingDiffVisitor_StandardCreation M1Attribute ResetOnCloning
			boolean m1AttResetOnCloningOld = getResetOnCloning(attributeDiff, OLD);
			// Each setting is compared between sides and only the NEW value of a changed one is
			// emitted.
			boolean m1AttResetOnCloningNew = getResetOnCloning(attributeDiff, NEW);
			if (m1AttResetOnCloningOld != m1AttResetOnCloningNew)
				attributeDiff.m1Attribute.setResetOnCloning(m1AttResetOnCloningNew);
			// MappingDiffVisitor_StandardCreation M1Attribute ResetOnNewVersion
			boolean m1AttResetOnNewVersionOld = getResetOnNewVersion(attributeDiff, OLD);
			boolean m1AttResetOnNewVersionNew = getResetOnNewVersion(attributeDiff, NEW);
			if (m1AttResetOnNewVersionOld != m1AttResetOnNewVersionNew)
				attributeDiff.m1Attribute.setResetOnNewVersion(m1AttResetOnNewVersionNew);
			// MappingDiffVisitor_StandardCreation M1Attribute Hidden
			boolean m1AttHiddenTagOld = getHidden(attributeDiff, OLD);
			boolean m1AttHiddenTagNew = getHidden(attributeDiff, NEW);
			if (m1AttHiddenTagOld != m1AttHiddenTagNew)
				attributeDiff.m1Attribute.setHidden(m1AttHiddenTagNew);
			// MappingDiffVisitor_StandardCreation M1Attribute MultiValue
			boolean isMultiValOld = getMultiValue(attributeDiff, OLD);
			boolean isMultiValNew = getMultiValue(attributeDiff, NEW);
			if (isMultiValOld != isMultiValNew)
				attributeDiff.m1Attribute.setMultiValue(isMultiValNew);
			// MappingDiffVisitor_StandardCreation M1Attribute Dimension
			M1Id m1DimensionOld = attributeDiff.getM1Dimension(OLD);
			M1Id m1DimensionNew = attributeDiff.getM1Dimension(NEW);
			// Changed dimension gives the new id with 1, an added dimension gives the new id with
			// 0, and a dropped one gives the old id with 2, so the removal names the dimension
			// being detached.
			if ((m1DimensionOld != null) && (m1DimensionNew != null) && (m1DimensionOld.compareTo(m1DimensionNew) != 0)) {
				attributeDiff.m1Attribute.setDimension(m1DimensionNew, 1);
			} else if ((m1DimensionOld == null) && (m1DimensionNew != null)) {
				attributeDiff.m1Attribute.setDimension(m1DimensionNew, 0);
			}

			else if ((m1DimensionOld != null) && (m1DimensionNew == null)) {
				attributeDiff.m1Attribute.setDimension(m1DimensionOld, 2);
			}

			// A change of the multivalue flag throws. Otherwise the default value is re-diffed
			// only for single-valued attributes.
			if (vplmDicAttOld.isMultiValuated(NCTX) != vplmDicAttNew.isMultiValuated(NCTX))
				throw new MQLGeneratorException(attributeDiff + " : Simple MultiValuated Tag Changes Not Supported");
			else if (!vplmDicAttNew.isMultiValuated(NCTX))
				process_DefaultValue(m1AttId, attributeDiff); // works with or without enumeration type :)
			// MappingDiffVisitor_StandardCreation M1Attribute Owner
			M1Id m1AttributeOwnerOld = attributeDiff.getM1NativeAttributeOwner(OLD);
			M1Id m1AttributeOwnerNew = attributeDiff.getM1NativeAttributeOwner(NEW);
			// The owner counts as changed when it differs, appears or disappears; setOwner then
			// receives the NEW owner, which may be null.
			if (((m1AttributeOwnerOld != null) && (m1AttributeOwnerNew != null)
					&& (m1AttributeOwnerOld.compareTo(m1AttributeOwnerNew) != 0))
					|| ((m1AttributeOwnerOld == null) && (m1AttributeOwnerNew != null))
					|| ((m1AttributeOwnerOld != null) && (m1AttributeOwnerNew == null))) {
				attributeDiff.m1Attribute.setOwner(m1AttributeOwnerNew);
				// the rename is moved to a separate alter
				String vplmM1Name = attributeDiff.m1Attribute.getName();
				if (vplmM1Name != null)
				{
					attributeDiff.m1Attribute.setName(null);
					M1Attribute m1AttributeRenamed = new M1Attribute(gen, m1AttId, 1);
					m1AttributeRenamed.setName(vplmM1Name);
					attributeDiff.m1Attribute.getSchemaDefinition().newSubSet(NEW).append(m1AttributeRenamed);
				}

			}
		} // MODIFIED
			break;
		default:
			break;
		} // (vplmState)

		// record the original owner of the attribute
		M1Id atOwnerId = attributeDiff.getMapping(OLD) != null ? attributeDiff.getM1NativeAttributeOwner(OLD)
				: attributeDiff.getM1NativeAttributeOwner(NEW);
		// The OLD owner is preferred when an OLD mapping exists, so a modified attribute records
		// its owner before the change. This runs for added, modified and removed diffs alike.
		if (atOwnerId != null)
			gen.setAttributeOriginOwner(m1AttId, atOwnerId);

		// MappingDiffVisitor_StandardCreation M1ValueRanges
		if (vplmState != 2) {
			// For an added attribute the OLD mapping is null, so the old list is empty and every
			// new range is added. Only one-sided couples produce commands: a range only on the old
			// side is removed, and one only on the new side is added.
			List<M1ValueRange> oldM1ValueRanges = getValueRange(attributeDiff, OLD, m1AttId);
			List<M1ValueRange> newM1ValueRanges = getValueRange(attributeDiff, NEW, m1AttId);
			final DoubleList<M1ValueRange> valueRanges = new DoubleList<M1ValueRange>(oldM1ValueRanges, newM1ValueRanges);
			for (final Iterator<DoubleList.Couple<M1ValueRange>> it = valueRanges.iterator(); it.hasNext();) {
				final DoubleList.Couple<M1ValueRange> couple = it.next();
				if ((couple.obj1 == null) || (couple.obj2 == null)) {
					if (couple.obj1 != null) {
						attributeDiff.m1Attribute.removeValueRange((M1ValueRange) couple.obj1);
					} else {
						if (couple.obj2 != null) {
							attributeDiff.m1Attribute.addValueRange((M1ValueRange) couple.obj2);
						} else {
							// A couple with neither side set does not fit either branch and is
							// reported as an internal error.
							throw new MQLGeneratorException("internal error");
						}
					}
				}
			}
		}

	} // visit_MappingDiff_VPLM_ATTRIBUTE()

	/**
	 * Fills the from and to ends of a relationship from the scope entity (kind 2) and the pointed
	 * entity (kind 3) of each mapped side. The to end is given a Hardcoding post-process hook; the
	 * from end gets none. The ends are attached only for added and modified diffs.
	 */
	void process_RelationshipEnds(MappingDiff_VPLM_ENTITY_REL relDiff, int vplmState) {
		Mapping_VPLM_ENTITY[] relEntities = new Mapping_VPLM_ENTITY[2];
		Mapping_VPLM_ENTITY[] endEntities = new Mapping_VPLM_ENTITY[2];
		// An unmapped side leaves its slots null, and fillScopeRef receives that null as the old
		// or new entity.
		for (int side = 0; side < 2; side++) {
			if (relDiff.getMapping(side) != null) {
				relEntities[side] = relDiff.getPointedVplmTypeMapping(side, 2); // scope
				endEntities[side] = relDiff.getPointedVplmTypeMapping(side, 3); // pointed
			}
		}

		M1RelationshipEnd from = new M1RelationshipEnd(gen);
		relDiff.fillScopeRef(relEntities[OLD], relEntities[NEW], from, null, null);
		// New relationships whose super entity is not reported as updated get cardinality 2 on
		// this end and both propagation flags off; relationships with an updated super entity keep
		// what fillScopeRef set.
		if ((vplmState == 0) && !relDiff.m1Relationship.isSuperEntityUpdated()) {
			from.setCardinality(2);
			from.setPropagateModify(Boolean.FALSE);
			from.setPropagateConnection(Boolean.FALSE);
		}
		M1RelationshipEnd to = new M1RelationshipEnd(gen);
		Hardcoding.PostProcessForMCADModel postProcess = new Hardcoding.PostProcessForMCADModel(gen);
		relDiff.fillScopeRef(endEntities[OLD], endEntities[NEW], to, null, postProcess);
		if ((vplmState == 0) && !relDiff.m1Relationship.isSuperEntityUpdated()) {
			to.setCardinality(2);
			to.setPropagateModify(Boolean.FALSE);
			to.setPropagateConnection(Boolean.FALSE);
		}
		// A removed relationship never gets its ends attached, even though they were filled above.
		if (vplmState == 1/* MODIFIED */ || vplmState == 0/* ADDED */) {
			relDiff.m1Relationship.from = from;
			relDiff.m1Relationship.to = to;
		}
	}

	@Override
	void visit_MappingDiff_VPLM_SIMPLE(MappingDiff_VPLM_SIMPLE att) {
		// The superclass visit runs first, so att.m1Attribute exists before the migration reads
		// its id and schema definition.
		super.visit_MappingDiff_VPLM_SIMPLE(att);
		if (att.enumRangeMigration || att.multivalMigration) {
			process_AttributeMigration(att);
		}
	}

	/**
	 * Builds the data migration for an attribute that was re-created. Precondition: state 0
	 * (added); otherwise it throws. The old M1 attribute X is renamed X~1. If both flags are set,
	 * an intermediate multivalued X~2 is created. The multivalue migration moves values from the
	 * old relationship into X~2, or into the new attribute, then drops the relationship and X~1.
	 * The enum conversion rewrites values from X~2, or X~1, into the new attribute and drops that
	 * source.
	 */
	void process_AttributeMigration(MappingDiff_VPLM_SIMPLE att) {
		if (att.enumRangeMigration || att.multivalMigration) {
			if (att.getState() != 0) {
				throw new MQLGeneratorException("internal error");
			}
			M1Id m1Id = att.m1Attribute.getM1Id();
			SchemaDefinition schemaDef = att.m1Attribute.getSchemaDefinition();
			// The schema definition is marked with logical command 1, the code this file uses for
			// alter, although the attribute itself is created.
			schemaDef.setLogicalCommand(1);
			Mapping_VPLM_SIMPLE oldMapping = att.getOriginalMapping(OLD);
			String mxName = oldMapping.getM1Attribute(NCTX).getName();
			M1Id mxTnrId = gen.getM1Id(2, mxName);
			// The old attribute is looked up under its old name, and a second id is built under
			// that name with "~1" appended; for example "Color" gives "Color~1".
			M1Id mxId = gen.getM1Id(2, mxName + "~1");
			// the existing attribute is first renamed to the "~1" name
			M1Attribute m1Att = new M1Attribute(gen, mxTnrId, 1);
			m1Att.setName(M1Id.toLocalName(mxId, mxId.getName(NEW)));
			m1Att.setNotificationState(false);
			// Prepending puts the rename ahead of everything else in the main sub-set, including
			// the creation of the new attribute.
			schemaDef.getMainSubSet().prepend(m1Att);

			// Defaults for the two migrations: multivalue data comes from X~1 and ends in the new
			// attribute, unless an intermediate X~2 is created.
			M1Id mxMultivalId = mxId;
			M1Id mindId = m1Id;
			M1Id mxScalarId = null;

			List<M1AdminObject> arrayOfAdded = new ArrayList<M1AdminObject>();
			// The intermediate attribute exists only when both migrations apply. The multivalue
			// step then writes into X~2 and the enum step reads from X~2.
			if (att.multivalMigration && att.enumRangeMigration) {
				M1Id mindOwner = att.getM1NativeAttributeOwner(NEW);
				// Without a NEW native owner, X~2 is attached to an alter of the old parent
				// entity, built with the same kind as that parent's mapping. Both objects are
				// postponed.
				if (mindOwner == null) {
					// intermediate "~2" attribute added to the owning entity
					mxScalarId = gen.getM1Id(2, mxName + "~2");
					M1Attribute obj1 = new M1Attribute(gen, mxScalarId, 0);
					obj1.setType(vplmDicAttTypeToM1AttType(mxScalarId,
							oldMapping.getVplmSimple(NCTX).getAttributeType(NCTX)));
					obj1.setMultiValue(true);
					Mapping oldVplmEntity = oldMapping.getParent(NCTX);
					M1Entity m1Entity;
					switch (oldVplmEntity.getPattern(NCTX)) {
					case 0: // class
						m1Entity = new M1Type(gen, gen.getM1Id(3,
								((Mapping_VPLM_CLASS) oldVplmEntity).getM1Type(NCTX).getName()), 1);
						break;
					case 1: // extension
						m1Entity = new M1Interface(gen, gen.getM1Id(5,
								((Mapping_VPLM_EXTENSION) oldVplmEntity).getM1Interface(NCTX).getName()), 1);
						break;
					case 2: // relationship
						m1Entity = new M1Relationship(gen, gen.getM1Id(4,
								((Mapping_VPLM_REL) oldVplmEntity).getM1Relationship(NCTX).getName()), 1);
						break;
					default:
						// Any parent pattern other than the three handled cases stops the
						// migration with its pattern name.
						throw new MQLGeneratorException(
								this + " unsupported attribute owner mapping pattern " + oldMapping
										.getParent(NCTX).getPatternName(NCTX));
					}

					m1Entity.addAttribute(obj1.getM1Id());
					obj1.setPostponed(true);
					m1Entity.setPostponed(true);

					arrayOfAdded.add(obj1);
					arrayOfAdded.add(m1Entity);
				} else {
					// intermediate "~2" attribute with its own owner
					String attName = att.getM1NativeAttribute(NEW).getName();
					mxScalarId = gen.getM1Id(2, attName + "~2");
					M1Attribute obj1 = new M1Attribute(gen, mxScalarId, 0);
					obj1.setType(vplmDicAttTypeToM1AttType(mxScalarId,
							oldMapping.getVplmSimple(NCTX).getAttributeType(NCTX)));
					obj1.setMultiValue(true);
					obj1.setOwner(mindOwner);
					obj1.setPostponed(true);
					arrayOfAdded.add(obj1);
				}
			}
			if (att.multivalMigration) {
				// migrate the values held by the multivaluation relationship
				M1Id mxMultiValId = mxMultivalId;
				// Values go to X~2 when it exists, otherwise to the new attribute. Example with
				// only the multivalue flag: the migration goes from the relationship via Color~1
				// into the new attribute, then the relationship and Color~1 are dropped.
				M1Id mxOwnerId = (mxScalarId != null) ? mxScalarId : mindId;

				Mapping_VPLM_SIMPLE_MULTIVALUATED simpleMapping = (Mapping_VPLM_SIMPLE_MULTIVALUATED) (Object) att
						.getOriginalMapping(OLD);
				M1Id m1RelationshipFromUsageId = gen.getM1Id(4,
						simpleMapping.getM1Relationship(NCTX).getName());
				// The rank attribute is passed only when the old collection type is "List"; "Set"
				// passes null, and other types throw in isOrdered.
				M1Id rankAttributeId = this.isOrdered(simpleMapping.getVplmSimple(NCTX),
						simpleMapping.getVplmSimple(NCTX).getCollectionType(NCTX)) ? gen.getM1Id(2, RANK) : null;
				M1DataMigration obj2 = new M1AttributeMultivalMigration(gen, m1RelationshipFromUsageId, mxMultiValId,
						rankAttributeId, mxOwnerId, true);

				// The relationship and source attribute are dropped after the migration; noWarning
				// is set on both drops and all three objects are postponed.
				M1Relationship m1Relationship = new M1Relationship(gen, m1RelationshipFromUsageId, 2);
				M1Attribute m1AttributeDrop = new M1Attribute(gen, mxMultiValId, 2);
				obj2.setPostponed(true);
				m1Relationship.setPostponed(true);
				m1AttributeDrop.setPostponed(true);
				m1Relationship.setNoWarning(true);
				m1AttributeDrop.setNoWarning(true);

				arrayOfAdded.add(obj2);
				arrayOfAdded.add(m1Relationship);
				arrayOfAdded.add(m1AttributeDrop);
			}

			if (att.enumRangeMigration) {
				// convert the enumeration values into their range names
				M1Id attId = (mxScalarId != null) ? mxScalarId : mxMultivalId;
				M1Id owId = m1Id;
				// Insertion order follows the old enum's enumerators. Each enumerator value maps
				// to its name, converted with the NEW attribute type and forced non-null. For
				// example, value "1" named "Red" maps "1" to "Red".
				Map<String, String> enumValues = new LinkedHashMap<String, String>();
				IVPLMCoreDictionaryEnum oldEnum = att.getOriginalMapping(OLD).getVplmSimple(NCTX).getEnum(NCTX);
				IVPLMCoreDictionaryAttribute attAfterRangeAndsAdjustmentNew = att.getVplmSimple(NEW);
				List<?> newRangeEqual = attAfterRangeAndsAdjustmentNew.getEqualsValues(NCTX);

				int attributeTypeNEW = vplmDicAttTypeToM1AttType(m1Id,
						attAfterRangeAndsAdjustmentNew.getAttributeType(NCTX));

				Set<String> newRangeEqualSet = new HashSet<String>(newRangeEqual.size());
				for (String eqValue : (List<String>) newRangeEqual)
					newRangeEqualSet.add(eqValue);

				List<IVPLMCoreDictionaryEnumerator> enumerators = (List<IVPLMCoreDictionaryEnumerator>) (List) oldEnum
						.getEnumerators();
				for (final Iterator<IVPLMCoreDictionaryEnumerator> it2 = enumerators.iterator(); it2.hasNext();) {
					IVPLMCoreDictionaryEnumerator elem = it2.next();
					String key = elem.getValue();
					String labelOLD = elem.getName(NCTX);
					String label = vplmDicValueToM1Value(labelOLD, attributeTypeNEW, true);
					// Each old enumerator name must appear, unconverted, among the NEW Equals
					// range values, or the migration throws; the map stores the escaped, converted
					// form.
					if (!newRangeEqualSet.contains(labelOLD))
						throw new MQLGeneratorException(att + "cannot find \"" + labelOLD + "\" in Range <Equals> values");

					enumValues.put(key, label);
				}

				IVPLMCoreDictionaryAttribute vplmSimpleNew = att.getVplmSimple(NEW);
				int mdfColumn = 0;
				int m1AttTypeNew = vplmDicAttTypeToM1AttType(owId, vplmSimpleNew.getAttributeType(NCTX));
				M1DataMigration obj3 = new M1AttributeConvertMigration(gen, attId, owId, mdfColumn, m1AttTypeNew,
						enumValues);
				M1Attribute m1AttributeDrop = new M1Attribute(gen, attId, 2);
				obj3.setPostponed(true);
				m1AttributeDrop.setPostponed(true);
				m1AttributeDrop.setNoWarning(true);

				arrayOfAdded.add(obj3);
				arrayOfAdded.add(m1AttributeDrop);
			}

			// Everything gathered is appended to one NEW sub-set in build order: intermediate
			// attribute and owner, multivalue migration with its drops, then enum conversion with
			// its drop.
			schemaDef.newSubSet(NEW).append(arrayOfAdded);
		}
	}

	@Override
	void visit_MappingDiff_VPLM_SIMPLE_BASIC(MappingDiff_VPLM_SIMPLE_BASIC att) {
		// Processing goes ahead only when some side has both a mapping and a native M1 attribute.
		// Otherwise the diff yields no M1 object at all.
		boolean unbounded = (((att.getMapping(OLD) != null) && (att.getM1NativeAttribute(OLD) != null))
				|| ((att.getMapping(NEW) != null) && (att.getM1NativeAttribute(NEW) != null)));
		if (unbounded)
			super.visit_MappingDiff_VPLM_SIMPLE_BASIC(att);
	}

	@Override
	void visit_MappingDiff_VPLM_HARDCODED_SIMPLE(MappingDiff_VPLM_HARDCODED_SIMPLE longAtt) {
		// Builds the M1 attribute of a hardcoded simple attribute. The NEW native attribute is
		// used whenever it exists, rather than testing the NEW mapping as the other visits do.
		int vplmState = longAtt.getState();
		AttributeType at;
		at = longAtt.getM1NativeAttribute(NEW) != null ? longAtt.getM1NativeAttribute(NEW)
				: longAtt.getM1NativeAttribute(OLD);
		M1Id m1AttId = gen.getM1Id(at);
		longAtt.m1Attribute = new M1Attribute(gen, m1AttId, getCommand(vplmState));
		process_Basics(longAtt, longAtt.m1Attribute);

		// The empty generic hook is called instead of the superclass visit, so no nested visiting
		// happens for this diff here.
		visit_MappingDiff(longAtt);

		switch (vplmState) {
		case 0: { // added
			// On creation the type and flags come from the native attribute, not from the
			// dictionary, and each flag is set only when true.
			int m1AttType = longAtt.getM1NativeAttributeType(NEW);
			longAtt.m1Attribute.setType(m1AttType);

			boolean resetOnClone = longAtt.getM1NativeResetOnClone(NEW);
			if (resetOnClone)
				longAtt.m1Attribute.setResetOnCloning(resetOnClone);

			boolean resetOnRev = longAtt.getM1NativeResetOnRevision(NEW);
			if (resetOnRev)
				longAtt.m1Attribute.setResetOnNewVersion(resetOnRev);

			boolean hidden = longAtt.getHidden(NEW);
			if (hidden)
				longAtt.m1Attribute.setHidden(hidden);

			// add the hardcoded attribute to its package
			M1Id m1Package = longAtt.getM1PackageId(NEW);
			M1Package m1Pkg = new M1Package(gen, m1Package, 1);
			m1Pkg.addMember(longAtt.m1Attribute.getM1Id());
			longAtt.m1Attribute.getSchemaDefinition().newSubSet(NEW).append(m1Pkg);

		}
			break;
		case 1: { // modified
			// A change of native type throws; of the other settings, only the hidden flag is
			// re-diffed on modification.
			int m1AttTypeO = longAtt.getM1NativeAttributeType(OLD);
			int m1AttTypeN = longAtt.getM1NativeAttributeType(NEW);
			if (m1AttTypeN != m1AttTypeO)
				throw new MQLGeneratorException(longAtt + " : Simple Type Changes Not Supported");
			boolean hiddenOld = longAtt.getHidden(OLD);
			boolean hiddenNew = longAtt.getHidden(NEW);
			if (hiddenOld != hiddenNew)
				longAtt.m1Attribute.setHidden(hiddenNew);
		}
			break;
		default:
			break;
		}
	} // visit_MappingDiff_VPLM_HARDCODED_SIMPLE

	/**
	 * Common entity step. It sets or clears the super entity, sets the abstract and composed
	 * flags, and diffs the owned attribute lists on the M1 entity taken from the diff. The
	 * superclass visit runs before any of it.
	 */
	@Override
	void visit_MappingDiff_VPLM_ENTITY(MappingDiff_VPLM_ENTITY entityDiff) {
		M1HierarchicalEntity m1HEntity = entityDiff.getM1Entity();

		super.visit_MappingDiff_VPLM_ENTITY(entityDiff);

		boolean updateSuperEntityFlag = false;
		IVPLMCoreDictionaryBaseObject oldBaseSuperEntity = null;
		IVPLMCoreDictionaryBaseObject newBaseSuperEntity = null;
		// On create a super entity is set when one exists. On alter it is re-set when the super's
		// UUID differs, appears or disappears.
		switch (m1HEntity.getCommand()) {
		case 0: // create
			newBaseSuperEntity = entityDiff.processHierarchy_getSuperType(NEW);
			if (newBaseSuperEntity != null) {
				updateSuperEntityFlag = true;
			}
			break;
		case 1: // alter
			oldBaseSuperEntity = entityDiff.processHierarchy_getSuperType(OLD);
			newBaseSuperEntity = entityDiff.processHierarchy_getSuperType(NEW);

			if (((oldBaseSuperEntity != null) && (newBaseSuperEntity != null)
					&& !(oldBaseSuperEntity.getUuid(NCTX).equals(newBaseSuperEntity.getUuid(NCTX))))
					|| ((oldBaseSuperEntity == null) && (newBaseSuperEntity != null))
					|| ((oldBaseSuperEntity != null) && (newBaseSuperEntity == null))) {
				updateSuperEntityFlag = true;
			}
			break;
		default:
			break;
		}
		if (updateSuperEntityFlag) {
			// The super is applied only when validInheritance holds for the NEW mapping pattern
			// and the super's pattern. For example, a class whose super moves from class A to
			// class B gets setSuperEntity with B's id. A super of another pattern is passed over
			// without error.
			if (newBaseSuperEntity != null) {
				M1Id m1HEntityId = null;

				Mapping entity = gen.env[NEW].mappingManager.getEntityMapping(NCTX, newBaseSuperEntity);
				if (validInheritance(entityDiff.getMapping(NEW).getPattern(NCTX), entity.getPattern(NCTX))) {
					m1HEntityId = entityDiff.processHierarchy_getM1HierarchicalEntityId(entity);

					if (m1HEntityId != null) {
						m1HEntity.setSuperEntity(m1HEntityId);
					} else {
						// A valid super whose M1 id cannot be resolved stops generation.
						throw new MQLGeneratorException(entityDiff + " : Impossible to get M1Id of " + entity);
					}
				}
			} else { // newBaseSuperEntity == null
				if (oldBaseSuperEntity != null) {
					Mapping entity = gen.env[OLD].mappingManager.getEntityMapping(NCTX, oldBaseSuperEntity);
					// When the super is dropped, the old super's mapping comes from the OLD
					// environment but is checked against the NEW mapping pattern before the super
					// is cleared with null.
					if (validInheritance(entityDiff.getMapping(NEW).getPattern(NCTX), entity.getPattern(NCTX))) {
						// remove the super entity
						m1HEntity.setSuperEntity(null);
					}
				}
			}
		}


		// Creation sets the abstract flag whether it is true or false; alter sets it only when it
		// changed.
		switch (m1HEntity.getCommand()) {
		case 0: {
			boolean abstractTag = entityDiff.processHierarchy_isAbstract(NEW);
			m1HEntity.setAbstract(abstractTag);

		}
			break;
		case 1: {
			boolean abstractTagOld = entityDiff.processHierarchy_isAbstract(OLD);
			boolean abstractTagNew = entityDiff.processHierarchy_isAbstract(NEW);
			if (abstractTagOld != abstractTagNew)
				m1HEntity.setAbstract(abstractTagNew);
		}
			break;
		default:
			break;
		}

		// Composed is computed with merge true. On alter, a change is skipped with a warning for
		// the two entity names listed when gen reports the version name tested here; otherwise the
		// NEW flag is set.
		switch (m1HEntity.getCommand()) {
		case 0: {
			boolean vplmIsComposed = isComposed(entityDiff, NEW, true);
			// isComposed
			if (vplmIsComposed)
				m1HEntity.setComposed(vplmIsComposed);
		}
			break;
		case 1: {
			// isComposed
			boolean vplmIsComposedOld = isComposed(entityDiff, OLD, true);
			boolean vplmIsComposedNew = isComposed(entityDiff, NEW, true);
			if (vplmIsComposedOld != vplmIsComposedNew){
			 if ("V6R2015x".equals(gen.getVersionName())
			      && (	m1HEntity.toString().equals("type@PLMConnection(mod)") ||
			    		m1HEntity.toString().equals("type@PLMPort(mod)")   ) 
			    ) {
                   System.err.println(    "WARNING : Composed change for "
			            + m1HEntity
			            + " is filtered out !"
			        );				 
			} else {
			  m1HEntity.setComposed(vplmIsComposedNew);
			}
			}
		}
			break;
		default:
			break;

		}
		// The first list of each pair holds the owned member attribute ids that are diffed. The
		// second holds the entity's local attribute ids, used only to veto changes.
		List<M1Id> ownedMemberTauAttributesOld = new ArrayList<M1Id>();
		List<M1Id> ownedMemberTauAttributesNew = new ArrayList<M1Id>();
		List<M1Id> allOwnedMemberLocalAttributesOld = new ArrayList<M1Id>();
		List<M1Id> allOwnedMemberLocalAttributesNew = new ArrayList<M1Id>();


		entityDiff.getM1Attributes(OLD, ownedMemberTauAttributesOld, allOwnedMemberLocalAttributesOld,
				null/* allAndInheritedAttributes */);
		entityDiff.getM1Attributes(NEW, ownedMemberTauAttributesNew, allOwnedMemberLocalAttributesNew,
				null/* allAndInheritedAttributes */);


		final DoubleList<M1Id> m1Taus = new DoubleList<M1Id>(ownedMemberTauAttributesOld, ownedMemberTauAttributesNew);
		for (final Iterator<DoubleList.Couple<M1Id>> it = m1Taus.iterator(); it.hasNext();) {
			final DoubleList.Couple<M1Id> couple = it.next();

			// An attribute only on the OLD side is removed, unless it is still local on the NEW
			// side, which throws. An attribute only on the NEW side is added, unless it is local
			// there. The nine listed attribute names are exempt from removal, with a warning,
			// under the version name tested here.
			if ((couple.obj1 == null) || (couple.obj2 == null)) {
				if (couple.obj1 != null) {
					if ("V6R2015x".equals(gen.getVersionName())) {	
			         if (((M1Id)couple.obj1).toString()
			            .equals("attribute@VPLMatt/DIFView/V_DIF3DMatrix") ||
			            ((M1Id)couple.obj1).toString()
			            .equals("attribute@VPLMatt/DIFView/V_DIFFrame") ||
			            ((M1Id)couple.obj1).toString()
			            .equals("attribute@VPLMatt/DIFViewInstance/V_DIFAPCutMode") || 
			            ((M1Id)couple.obj1).toString()
			            .equals("attribute@VPLMatt/DIFViewInstance/V_DIFAPHideShowMode") || 
			            ((M1Id)couple.obj1).toString()
			            .equals("attribute@VPLMatt/DIFViewInstance/V_DIFAPViewSelectionMode") ||
			            ((M1Id)couple.obj1).toString()				            			            
			            .equals("attribute@VPLMatt/DIFViewInstance/V_DIFAngle") || 
			            ((M1Id)couple.obj1).toString()
			            .equals("attribute@VPLMatt/DIFViewInstance/V_DIFPosX") ||
			            ((M1Id)couple.obj1).toString()
			            .equals("attribute@VPLMatt/DIFViewInstance/V_DIFPosY") ||
			            ((M1Id)couple.obj1).toString()
			            .equals("attribute@VPLMatt/DIFViewInstance/V_DIFScale")
			          ) {
                           System.err.println(    "WARNING : Removing of "
			            + m1HEntity + "::"
                       + couple.obj1                    			            
			            + " is filtered out !"
			        );				  
		              // continue skips both the local-attribute check and the removal for these
		              // attributes.
		              continue;  		
			         }
			        }
				}
				if (!allOwnedMemberLocalAttributesNew.contains(couple.obj1)) {
					m1HEntity.removeAttribute((M1Id) couple.obj1);
				} else {
					throw new MQLGeneratorException(
							entityDiff + " : cannot remove local attribute " + ((M1Id) couple.obj1).getName(OLD));
				}
			}

			else if (couple.obj2 != null) {
				if (!allOwnedMemberLocalAttributesNew.contains(couple.obj2)) {
					m1HEntity.addAttribute((M1Id) couple.obj2);
				}
			}

			else {
				// A couple with neither side set does not fit either branch and is reported as an
				// internal error.
				throw new MQLGeneratorException("internal error");
			}
		}

	} // visit_MappingDiff_VPLM_ENTITY

	/**
	 * Builds the M1 type of a class, runs the shared and superclass steps, then keeps the unique
	 * key named "mxTNR" in step with the composed flag. Composed is computed with merge false
	 * here.
	 */
	@Override
	void visit_MappingDiff_VPLM_CLASS(MappingDiff_VPLM_CLASS classDiff) {
		int vplmState = classDiff.getState();
		BusinessType bo;
		bo = classDiff.getMapping(NEW) != null ? classDiff.getMapping(NEW).getM1Type(NCTX)
				: classDiff.getMapping(OLD).getM1Type(NCTX);
		M1Id m1TypeId = gen.getM1Id(bo);
		classDiff.m1Type = new M1Type(gen, m1TypeId, getCommand(vplmState));
		process_Basics(classDiff, classDiff.m1Type);

		super.visit_MappingDiff_VPLM_CLASS(classDiff);

		boolean composedOld = false;
		boolean composedNew = false;
		switch (classDiff.m1Type.getCommand()) {
		case 0:
			composedNew = isComposed(classDiff, NEW, false);
			break;
		case 1:
			// isComposed
			composedOld = isComposed(classDiff, OLD, false);
			composedNew = isComposed(classDiff, NEW, false);
			break;
		default:
			break;
		}
		// composed types are removed from the unique key, no longer composed ones are added back
		boolean addTypeToUK = false;
		boolean removeTypeFromUK = false;
		// On create, a composed type is taken off the key. On alter, a type that becomes composed
		// is removed and one that stops being composed is added back. For example, composedOld
		// false and composedNew true gives removeType.
		switch (classDiff.m1Type.getCommand()) {
		case 0:
			removeTypeFromUK = composedNew;
			break;
		case 1:
			removeTypeFromUK = !composedOld && composedNew;
			addTypeToUK = composedOld && !composedNew;
			break;
		default:
			break;
		}
		if (removeTypeFromUK || addTypeToUK) {
			M1Id id = gen.getM1Id(8, "mxTNR");
			// The key is altered, not created, and the change lands in the type's NEW sub-set.
			M1UniqueKey uniqueKey = new M1UniqueKey(gen, id, 1);
			if (removeTypeFromUK)
				uniqueKey.removeType(m1TypeId);
			else
				uniqueKey.addType(m1TypeId);
			classDiff.m1Type.getSchemaDefinition().newSubSet(NEW).append(uniqueKey);
		}


	} // visit_MappingDiff_VPLM_CLASS


	/**
	 * External classes produce no M1 object; with no superclass call, nothing nested is visited
	 * either.
	 */
	@Override
	void visit_MappingDiff_VPLM_CLASS_EXTERNAL(MappingDiff_VPLM_CLASS_EXTERNAL classDiff) {
	}

	@Override
	void visit_MappingDiff_VPLM_EXTENSION(MappingDiff_VPLM_EXTENSION extensionDiff)
	{
		// Builds the M1 interface; unless the extension is removed, its target scope is filled
		// from the two extension mappings.
		int vplmState = extensionDiff.getState();
		BusinessInterface bi;
		bi = extensionDiff.getMapping(NEW) != null ? extensionDiff.getMapping(NEW).getM1Interface(NCTX)
				: extensionDiff.getMapping(OLD).getM1Interface(NCTX);
		M1Id m1InterfaceId = gen.getM1Id(bi);
		extensionDiff.m1Interface = new M1Interface(gen, m1InterfaceId, getCommand(vplmState));
		process_Basics(extensionDiff, extensionDiff.m1Interface);

		super.visit_MappingDiff_VPLM_EXTENSION(extensionDiff);

		if (vplmState != 2) {
			extensionDiff.fillScopeRef(extensionDiff.getMapping(OLD), extensionDiff.getMapping(NEW),
					extensionDiff.m1Interface.getTarget(), null, null);
		}
	}

	@Override
	void visit_MappingDiff_VPLM_REL(MappingDiff_VPLM_REL relDiff) {
		// Builds the M1 relationship. The ends are filled by process_RelationshipEnds only after
		// the superclass visit.
		int vplmState = relDiff.getState();
		RelationshipType rel;
		rel = relDiff.getMapping(NEW) != null ? relDiff.getMapping(NEW).getM1Relationship(NCTX)
				: relDiff.getMapping(OLD).getM1Relationship(NCTX);
		M1Id m1RelationshipId = gen.getM1Id(rel);
		relDiff.m1Relationship = new M1Relationship(gen, m1RelationshipId, getCommand(vplmState));
		process_Basics(relDiff, relDiff.m1Relationship);

		super.visit_MappingDiff_VPLM_REL(relDiff);

		process_RelationshipEnds(relDiff, vplmState);
	}

	@Override
	void visit_MappingDiff_VPLM_RELATIONSHIP(MappingDiff_VPLM_RELATIONSHIP relationshipDiff) {
		// Builds the M1 relationship of a defined relation. It handles the compositional flag, the
		// end cardinalities from the dictionary semantics, the direction, and the rank attribute
		// for ordered collections.
		int vplmState = relationshipDiff.getState();
		RelationshipType bo;
		bo = relationshipDiff.getMapping(NEW) != null ? relationshipDiff.getMapping(NEW).getM1Relationship(NCTX)
				: relationshipDiff.getMapping(OLD).getM1Relationship(NCTX);
		M1Id m1RelationshipId = gen.getM1Id(bo);
		relationshipDiff.m1Relationship = new M1Relationship(gen, m1RelationshipId, getCommand(vplmState));
		process_Basics(relationshipDiff, relationshipDiff.m1Relationship);

		super.visit_MappingDiff_VPLM_RELATIONSHIP(relationshipDiff);

		switch (relationshipDiff.getState()) {
		case 0: {
			boolean vplmIsCompositional = isCompositional(relationshipDiff, NEW);
			if (vplmIsCompositional)
				relationshipDiff.m1Relationship.setCompositional(vplmIsCompositional);
		}
			break;
		case 1: {
			boolean vplmIsCompositionalOld = isCompositional(relationshipDiff, OLD);
			boolean vplmIsCompositionalNew = isCompositional(relationshipDiff, NEW);
			// Compositional changes follow the same version-name filter as composed entities, for
			// the two listed relationship names.
			if (vplmIsCompositionalOld != vplmIsCompositionalNew) {
			 if ("V6R2015x".equals(gen.getVersionName())
			    && (    
			    relationshipDiff.m1Relationship.toString().equals("relationship@VPLMrel/PLMConnection/V_Owner(mod)") ||
			    relationshipDiff.m1Relationship.toString().equals("relationship@VPLMrel/PLMPort/V_Owner(mod)")
			    ) ) {
			      System.err.println(    "WARNING : Compositional change for "
			            + relationshipDiff.m1Relationship
			            + " is filtered out !"
			        );				  
			} else {
			 relationshipDiff.m1Relationship.setCompositional(vplmIsCompositionalNew);
		    }
	    }
		}
			break;
		default:
			break;
		}

		// Per-side values start at 0, null or false, so a side without a mapping always differs
		// from a mapped one in the comparisons below.
		int[] roleC = { 0, 0 };
		int[] roleM = { 0, 0 };
		Mapping_VPLM_ENTITY[] relEntity = { null, null };
		Mapping_VPLM_ENTITY[] endEntity = { null, null };
		boolean[] endEntitySyntaxAlias = { false, false };
		boolean[] endEntitySyntaxAliasOld = { false, false };
		boolean[] isOrdered = { false, false };

		for (int side = 0; side < 2; side++) {
			if (relationshipDiff.getMapping(side) != null) {
				MappingManager mappingManager = gen.env[side].mappingManager;

				IVPLMCoreDictionaryDefinedRelation vplmDicRel = relationshipDiff
						.getMapping(side).getVplmRelationship(NCTX);

				relEntity[side] = (Mapping_VPLM_ENTITY) mappingManager.getEntityMapping(NCTX, vplmDicRel.getType(NCTX));
				// cardinalities: 1 = one, 2 = many
				roleC[side] = (vplmDicRel.getSemantics(NCTX).equals("Composition")) ? 1 : 2;
				endEntity[side] = (Mapping_VPLM_ENTITY) mappingManager.getEntityMapping(NCTX,
						vplmDicRel.getTargetType(NCTX));
				roleM[side] = (vplmDicRel.isMultiValuated(NCTX)) ? 2 : 1;

				// Both alias arrays receive the same value: true when the relation has no target
				// type. fillScopeRef is given both pairs.
				endEntitySyntaxAlias[side] = endEntitySyntaxAliasOld[side] = vplmDicRel.getTargetType(NCTX) == null;

				// Only multivaluated relations read a collection type, so a single-valued relation
				// counts as unordered.
				if (vplmDicRel.isMultiValuated(NCTX)) {
					isOrdered[side] = this.isOrdered(vplmDicRel, vplmDicRel.getCollectionType(NCTX));
				}

			}
		}

		M1RelationshipEnd relEnd1 = new M1RelationshipEnd(gen);
		relationshipDiff.fillScopeRef(relEntity[OLD]/* scp */, relEntity[NEW], relEnd1, null/* pnt */, null);


		// Cardinality and propagation are set only when the side values differ. For an added
		// relation roleC[OLD] is 0 and the NEW value is 1 or 2, so the scope end always gets its
		// cardinality set.
		if (roleC[OLD] != roleC[NEW]) {
			relEnd1.setCardinality(roleC[NEW]);
			relEnd1.setPropagateModify(Boolean.FALSE);
			relEnd1.setPropagateConnection(Boolean.FALSE);
		}

		M1RelationshipEnd relEnd2 = new M1RelationshipEnd(gen);
		relationshipDiff.fillScopeRef(endEntity[OLD]/* pnt */, endEntity[NEW], endEntitySyntaxAlias[OLD],
				endEntitySyntaxAlias[NEW], endEntitySyntaxAliasOld[OLD], endEntitySyntaxAliasOld[NEW], relEnd2,
				null/* pnt */, null);
		if (roleM[OLD] != roleM[NEW]) {
			relEnd2.setCardinality(roleM[NEW]);
			relEnd2.setPropagateModify(Boolean.FALSE);
			relEnd2.setPropagateConnection(Boolean.FALSE);
		}
		// On modification, a change of direction throws.
		if (vplmState == 1 && relationshipDiff.getMapping(OLD).getM1Direction(NCTX) != relationshipDiff.getMapping(NEW)
				.getM1Direction(NCTX)) {
			throw new MQLGeneratorException(relationshipDiff + " : Cannot swap M1 relationship direction ");
		}
		if (vplmState == 1 || vplmState == 0)
		{
			// Direction 0 makes the scope end the from end and the target end the to end; any
			// other value swaps them. The ends are attached only for added and modified diffs.
			relationshipDiff.m1Relationship.from = relationshipDiff.getMapping(NEW).getM1Direction(NCTX) == 0 ? relEnd1
					: relEnd2;
			relationshipDiff.m1Relationship.to = relationshipDiff.getMapping(NEW).getM1Direction(NCTX) == 0 ? relEnd2
					: relEnd1;
		}

		// The rank attribute follows the ordering change: becoming ordered adds RANK and ceasing
		// to be ordered removes it. An added List relation goes from false to true and so gets
		// RANK.
		if (isOrdered[OLD] != isOrdered[NEW]) {

			if (isOrdered[NEW]) {
				M1Id rId = gen.getM1Id(2, RANK);
				relationshipDiff.m1Relationship.addAttribute(rId);
			} else {
				M1Id rId = gen.getM1Id(2, RANK);
				relationshipDiff.m1Relationship.removeAttribute(rId);
			}
		}
	}

	/**
	 * Relationship ends produce nothing on their own, and no superclass visit runs.
	 */
	@Override
	void visit_MappingDiff_VPLM_RELATIONSHIP_END(MappingDiff_VPLM_RELATIONSHIP_END relationshipEndDiff) {
	}

	@Override
	void visit_MappingDiff_VPLM_PACKAGE(MappingDiff_VPLM_PACKAGE packageDiff) {
		// Builds the M1 package, sets the custom flag, and diffs the used packages.
		int vplmState = packageDiff.getState();
		PackageType pkg;
		pkg = packageDiff.getMapping(NEW) != null ? packageDiff.getMapping(NEW).getM1Package(NCTX)
				: packageDiff.getMapping(OLD).getM1Package(NCTX);
		M1Id m1PackageId = gen.getM1Id(pkg);
		packageDiff.m1Package = new M1Package(gen, m1PackageId, getCommand(vplmState));
		process_Basics(packageDiff, packageDiff.m1Package);

		super.visit_MappingDiff_VPLM_PACKAGE(packageDiff);

		boolean customOld = false;
		boolean customNew = false;
		switch (vplmState) {
		case 0:
			customNew = packageDiff.isCustom(NEW);
			// Creation always sets the custom flag; alter sets it only when it changed.
			packageDiff.m1Package.setCustom(customNew);
			break;
		case 1:
			customOld = packageDiff.isCustom(OLD);
			customNew = packageDiff.isCustom(NEW);
			if (customOld != customNew)
				packageDiff.m1Package.setCustom(customNew);
			break;
		default:
			break;
		}
		// used packages
		final DoubleList<M1Id> p = new DoubleList<M1Id>(packageDiff.getUsedM1PackageIds(OLD),
				packageDiff.getUsedM1PackageIds(NEW));
		// A used package only on the old side is removed and one only on the new side is added;
		// couples present on both sides produce nothing.
		for (final Iterator<DoubleList.Couple<M1Id>> it = p.iterator(); it.hasNext();) {
			final DoubleList.Couple<M1Id> couple = it.next();

			if (couple.obj1 != null && couple.obj2 != null) {
				// unchanged
			} else {
				if (couple.obj1 != null) {
					packageDiff.m1Package.removeUsedPackage((M1Id) couple.obj1);
				} else {
					if (couple.obj2 != null) {
						packageDiff.m1Package.addUsedPackage((M1Id) couple.obj2);
					} else {
						throw new MQLGeneratorException("internal error");
					}
				}
			}
		}
	} // visit_MappingDiff_VPLM_PACKAGE

	@Override
	void visit_MappingDiff_VPLM_VOLATILE(MappingDiff_VPLM_VOLATILE mappingDiffVolatile) {
		// Builds the string-typed M1 attribute of a volatile. On creation it carries Accessor,
		// TypeName and AccessMode properties. On modification each changed property is modified
		// and an owner change is split from a rename.
		int vplmState = mappingDiffVolatile.getState();
		AttributeType at = null;
		at = mappingDiffVolatile.getMapping(NEW) != null ? mappingDiffVolatile.getM1NativeAttribute(NEW)
				: mappingDiffVolatile.getM1NativeAttribute(OLD);
		M1Id m1AttributeId = gen.getM1Id(at);
		mappingDiffVolatile.m1Attribute = new M1Attribute(gen, m1AttributeId, getCommand(vplmState));
		process_Basics(mappingDiffVolatile, mappingDiffVolatile.m1Attribute);

		super.visit_MappingDiff_VPLM_VOLATILE(mappingDiffVolatile);

		switch (vplmState) {
		case 0: {
			IVPLMCoreDictionaryVolatile volatil = mappingDiffVolatile.getVplmVolatile(NEW);
			String accessor = volatil.getAccessor(NCTX);
			String typeName = volatil.getTypeName(NCTX);
			String accessMode = volatil.getAccessMode(NCTX);
			/* string computed field */ int m1AttributeType = 1;
			mappingDiffVolatile.m1Attribute.setType(m1AttributeType);
			M1Id m1AttributeOwner = mappingDiffVolatile.getM1NativeAttributeOwner(NEW);
			if (m1AttributeOwner != null)
				mappingDiffVolatile.m1Attribute.setOwner(m1AttributeOwner);
			// On creation all three properties are added, including when their values are null or
			// empty.
			mappingDiffVolatile.m1Attribute.addProperty(new M1Property(gen, "Accessor", accessor));
			mappingDiffVolatile.m1Attribute.addProperty(new M1Property(gen, "TypeName", typeName));
			mappingDiffVolatile.m1Attribute.addProperty(new M1Property(gen, "AccessMode", accessMode));

		}
			break;

		case 1: {
			IVPLMCoreDictionaryVolatile[] volatil = new IVPLMCoreDictionaryVolatile[2];
			String[] accessor = new String[2], typeName = new String[2], accessMode = new String[2];
			// Reads both sides; each side must have a volatile, since accessors are called on it
			// directly.
			for (int side = OLD; side <= NEW; side++) {
				volatil[side] = mappingDiffVolatile.getVplmVolatile(side);
				accessor[side] = volatil[side].getAccessor(NCTX);
				typeName[side] = volatil[side].getTypeName(NCTX);
				accessMode[side] = volatil[side].getAccessMode(NCTX);
			}
			if (!accessor[OLD].equals(accessor[NEW])) {
				mappingDiffVolatile.m1Attribute
						.modifyProperty(new M1Property(gen, "Accessor", accessor[NEW]));
			}
			if (!typeName[OLD].equals(typeName[NEW])) {
				mappingDiffVolatile.m1Attribute
						.modifyProperty(new M1Property(gen, "TypeName", typeName[NEW]));
			}

			M1Id m1AttributeOwnerOld = mappingDiffVolatile.getM1NativeAttributeOwner(OLD);
			M1Id m1AttributeOwnerNew = mappingDiffVolatile.getM1NativeAttributeOwner(NEW);
			// Same owner-change rule as simple attributes: the NEW owner is set and any rename
			// moves to a second alter in the NEW sub-set.
			if (((m1AttributeOwnerOld != null) && (m1AttributeOwnerNew != null)
					&& (m1AttributeOwnerOld.compareTo(m1AttributeOwnerNew) != 0))
					|| ((m1AttributeOwnerOld == null) && (m1AttributeOwnerNew != null))
					|| ((m1AttributeOwnerOld != null) && (m1AttributeOwnerNew == null))) {
				mappingDiffVolatile.m1Attribute.setOwner(m1AttributeOwnerNew);
				// the rename is moved to a separate alter
				String vplmM1Name = mappingDiffVolatile.m1Attribute.getName();
				if (vplmM1Name != null) {
					mappingDiffVolatile.m1Attribute.setName(null);
					M1Attribute m1AttributeRenamed = new M1Attribute(gen, m1AttributeId, 1);
					m1AttributeRenamed.setName(vplmM1Name);
					mappingDiffVolatile.m1Attribute.getSchemaDefinition().newSubSet(NEW)
							.append(m1AttributeRenamed);
				}
			}

			if (!accessMode[OLD].equals(accessMode[NEW])) {
				mappingDiffVolatile.m1Attribute
						.modifyProperty(new M1Property(gen, "AccessMode", accessMode[NEW]));
			}
		}
			break;
		default:
			break;

		}
	}

	@Override
	void visit_MappingDiff_VPLM_UNIQUEKEY(MappingDiff_VPLM_UNIQUEKEY uniqueKeyDiff) {
		// Builds the M1 unique key. It fills the target, swaps interfaces, diffs attributes and
		// fields, and places the markers. Removals are split into a separate alter when they mix
		// with additions.
		int vplmState = uniqueKeyDiff.getState();
		String uuid;

		UniqueKeyType uk;
		uk = uniqueKeyDiff.getMapping(NEW) != null ? uniqueKeyDiff.getMapping(NEW).getM1UniqueKey(NCTX)
				: uniqueKeyDiff.getMapping(OLD).getM1UniqueKey(NCTX);
		M1Id m1UniqueKeyId = gen.getM1Id(uk);
		uniqueKeyDiff.m1UniqueKey = new M1UniqueKey(gen, m1UniqueKeyId, getCommand(vplmState));
		process_Basics(uniqueKeyDiff, uniqueKeyDiff.m1UniqueKey);

		super.visit_MappingDiff_VPLM_UNIQUEKEY(uniqueKeyDiff);

		if (vplmState == 0) {
			// Only newly created keys are made global; modified keys keep their global setting.
			uniqueKeyDiff.m1UniqueKey.setGlobal(true);
		}

		Mapping_VPLM_ENTITY typeOLD = uniqueKeyDiff.getPointedVplmTypeMapping(OLD);
		Mapping_VPLM_ENTITY typeNEW = uniqueKeyDiff.getPointedVplmTypeMapping(NEW);
		if (vplmState != 2) {
			uniqueKeyDiff.fillScopeRef(typeOLD, typeNEW, uniqueKeyDiff.m1UniqueKey.getTarget(), null, null);
		}

		Mapping_VPLM_EXTENSION interfaceOld = uniqueKeyDiff.getPointedVplmExtensionMapping(OLD);
		Mapping_VPLM_EXTENSION interfaceNew = uniqueKeyDiff.getPointedVplmExtensionMapping(NEW);
		// The interface is left alone when both sides point to extensions with the same UUID.
		// Otherwise the old interface is removed and the new one added, and either may be absent.
		boolean processInterfaceEnable = true;
		if ((interfaceOld != null) && (interfaceNew != null)) {
			IVPLMCoreDictionaryBaseObject obsOLD = interfaceOld.getVplmExtension(NCTX);
			IVPLMCoreDictionaryBaseObject obsNEW = interfaceNew.getVplmExtension(NCTX);
			if (obsOLD.getUuid(NCTX).equals(obsNEW.getUuid(NCTX))) {
				processInterfaceEnable = false;
			}
		}
		if (processInterfaceEnable) {
			if (interfaceOld != null) {
				BusinessInterface bi = interfaceOld.getM1Interface(NCTX);
				M1Id id = gen.getM1Id(bi);
				uniqueKeyDiff.m1UniqueKey.removeInterface(id);
			}
			if (interfaceNew != null) {
				BusinessInterface bi = interfaceNew.getM1Interface(NCTX);
				M1Id id = gen.getM1Id(bi);
				uniqueKeyDiff.m1UniqueKey.addInterface(id);
			}
		}

		final DoubleList<M1Id> attributeIds = new DoubleList<M1Id>(uniqueKeyDiff.getM1Attributes(OLD),
				uniqueKeyDiff.getM1Attributes(NEW));
		List<M1Id> removedAttributes = new ArrayList<M1Id>();
		// Added attributes go straight onto the key. Removed ones are only collected, so they can
		// be sent through a separate alter.
		for (final Iterator<DoubleList.Couple<M1Id>> it = attributeIds.iterator(); it.hasNext();) {
			final DoubleList.Couple<M1Id> couple = it.next();

			if ((couple.obj1 == null) || (couple.obj2 == null)) {
				if (couple.obj1 != null) {
					removedAttributes.add((M1Id) couple.obj1);
				} else if (couple.obj2 != null) {
					uniqueKeyDiff.m1UniqueKey.addAttribute((M1Id) couple.obj2);
				} else { // both null
					throw new MQLGeneratorException("internal error");
				}
			}

		}

		final DoubleList<String> fieldNames = new DoubleList<String>(uniqueKeyDiff.getM1Basics(OLD),
				uniqueKeyDiff.getM1Basics(NEW));
		List<String> removedFields = new ArrayList<String>();
		// Fields follow the same rule as attributes: additions applied at once, removals
		// collected.
		for (final Iterator<DoubleList.Couple<String>> it = fieldNames.iterator(); it.hasNext();) {
			final DoubleList.Couple<String> couple = it.next();

			if ((couple.obj1 == null) || (couple.obj2 == null)) {
				if (couple.obj1 != null) {
					removedFields.add((String) couple.obj1);
				} else if (couple.obj2 != null) {
					uniqueKeyDiff.m1UniqueKey.addField((String) couple.obj2);
				}

				else { // both null
					throw new MQLGeneratorException("internal error");
				}
			}
		}

		SchemaDefinition schemaDef = uniqueKeyDiff.m1UniqueKey.getSchemaDefinition();

		// removals are done on a separate alter when mixed with additions
		M1UniqueKey obj = uniqueKeyDiff.m1UniqueKey;
		// A separate alter for the removals is prepended when removals mix with additions, or when
		// attribute removals meet an interface removal. Example: old attributes {a,b} and new
		// {b,c} give one alter removing a, placed before the main alter adding c. Only the alter
		// command may need this split; any other command throws.
		if (((removedAttributes.size() + removedFields.size() > 0)
				&& (uniqueKeyDiff.m1UniqueKey.getAddedAttributes().size()
						+ uniqueKeyDiff.m1UniqueKey.getAddedFields().size() > 0))
				|| ((removedAttributes.size() > 0) && (uniqueKeyDiff.m1UniqueKey.getRemovedInterface() != null))) {
			if (getCommand(vplmState) != 1)
				throw new MQLGeneratorException("internal error");
			obj = new M1UniqueKey(gen, m1UniqueKeyId, 1);
			schemaDef.getMainSubSet().prepend(obj);
		}

		// Removals go to whichever object was chosen above: the split alter or the main key.
		for (final Iterator<M1Id> it = removedAttributes.iterator(); it.hasNext();) {
			M1Id id = it.next();
			obj.removeAttribute(id);
		}
		for (final Iterator<String> it = removedFields.iterator(); it.hasNext();) {
			String id = it.next();
			obj.removeField(id);
		}

		if ((vplmState == 1) || (vplmState == 2)) {
			// Modified and removed keys get a command-4 marker at the front of the main sub-set. A
			// removal when gen does not apply deletes puts the marker in the OLD sub-set instead.
			M1UniqueKey renameMarker = new M1UniqueKey(gen, m1UniqueKeyId, 4);
			if ((vplmState == 2) && !gen.applyDeletes())
				schemaDef.newSubSet(OLD).prepend(renameMarker);
			else
				schemaDef.getMainSubSet().prepend(renameMarker);
		}

		if ((vplmState == 1) || (vplmState == 0)) {
			// Added and modified keys get a postponed command-3 marker at the end of the main
			// sub-set.
			M1UniqueKey addMarker = new M1UniqueKey(gen, m1UniqueKeyId, 3);
			addMarker.setPostponed(true);
			schemaDef.getMainSubSet().append(addMarker);

			uuid = uniqueKeyDiff.getOwnedVplmObject(NEW).getType(NCTX).getUuid(NCTX);
			// Keys whose dictionary type UUID is one of the three listed values have this marker
			// set as commented.
			if ("83A8641F6C23445195B4B4EB70FC03D6".equals(uuid)
					|| "57F07681DF9E4772AD2315526364EB3B".equals(uuid)) {
				addMarker.setCommented(true);
			}

			uuid = uniqueKeyDiff.getOwnedVplmObject(NEW).getType(NCTX).getUuid(NCTX);
			if ("2F68003325E840B5A0947177920EBDA1".equals(uuid)) {
				addMarker.setCommented(true);
			}
		}
	}

	/**
	 * Treats null and "" alike, so the dimension property diff below does not tell an absent value
	 * from an empty one.
	 */
	private boolean isEmpty(String s) {
		return ((s == null) || (s.length() <= 0));
	}

	// null when both values are equal, otherwise the new value
	private String getDiff(String vO, String vN) {
		return ((vO != null) && (vN != null) && (vO.equals(vN)))
				? null
				: vN;
	}

	/**
	 * Throws on the first repeated unit name; a null list is skipped. It is applied to the NEW
	 * units only.
	 */
	private void checkNameUniqueness(MappingDiff_VPLM_DIMENSION dimension, List<IVPLMCoreDictionaryUnit> units) {
		if (units != null) {
			Set<String> names = new HashSet<String>(units.size());
			for (final Iterator<IVPLMCoreDictionaryUnit> it = units.iterator(); it.hasNext();) {
				IVPLMCoreDictionaryUnit unit = it.next();
				if (!names.add(unit.getName(NCTX))) {
					throw new MQLGeneratorException(
							dimension + " : Unit name \"" + unit.getName(NCTX) + "\" is not unique");
				}
			}
		}
	}

	@Override
	void visit_MappingDiff_VPLM_DIMENSION(MappingDiff_VPLM_DIMENSION dimensionDiff) {
		// Builds the M1 dimension, diffs its four properties and its default unit unless it is
		// removed, then diffs its units in every state.
		int vplmState = dimensionDiff.getState();
		Dimension dimension;
		dimension = dimensionDiff.getMapping(NEW) != null ? dimensionDiff.getMapping(NEW).getM1Dimension(NCTX)
				: dimensionDiff.getMapping(OLD).getM1Dimension(NCTX);
		M1Id m1DimensionId = gen.getM1Id(dimension);
		Mapping_VPLM_DIMENSION dimOLD = dimensionDiff.getMapping(OLD);
		Mapping_VPLM_DIMENSION dimNEW = dimensionDiff.getMapping(NEW);
		dimensionDiff.m1Dimension = new M1Dimension(gen, m1DimensionId, getCommand(vplmState));
		process_Basics(dimensionDiff, dimensionDiff.m1Dimension);

		super.visit_MappingDiff_VPLM_DIMENSION(dimensionDiff);

		IVPLMCoreDictionaryUnit newDefaultUnit = null;
		if (dimensionDiff.getState() != 2) {
			IVPLMCoreDictionaryDimension oldDim = dimOLD != null ? dimensionDiff.getOwnedVplmObject(OLD) : null;
			IVPLMCoreDictionaryDimension newDim = dimNEW != null ? dimensionDiff.getOwnedVplmObject(NEW) : null;
			IVPLMCoreDictionaryUnit oldMKSUnit = oldDim != null ? oldDim.getMKSUnit(NCTX) : null;
			IVPLMCoreDictionaryUnit newMKSUnit = newDim != null ? newDim.getMKSUnit(NCTX) : null;

			IVPLMCoreDictionaryUnit oldDefaultUnit = oldDim != null ? oldDim.getDefaultUnit(NCTX) : null;
			newDefaultUnit = newDim != null ? newDim.getDefaultUnit(NCTX) : null;
			// If both sides have a default unit, their UUIDs must match; otherwise generation
			// stops. A default unit on only one side is accepted.
			if (!((oldDefaultUnit == null) || (newDefaultUnit == null)
					|| (oldDefaultUnit.getUuid(NCTX).equals(newDefaultUnit.getUuid(NCTX))))) {
				throw new MQLGeneratorException(dimensionDiff + " : cannot change default unit");
			}

			// Property name with its OLD and NEW values, held in val by side index.
			class Prop {
				final String name;
				final String[] val = new String[2];

				Prop(final String name, final String vO, final String vN) {
					this.name = name;
					this.val[OLD] = vO;
					this.val[NEW] = vN;
				}
			}
			List<Prop> dimP = new ArrayList<Prop>();
			dimP.add(new Prop("AliasOf", oldDim != null ? oldDim.getAliasOf(NCTX) : null,
					newDim != null ? newDim.getAliasOf(NCTX) : null));
			dimP.add(new Prop("Epsilon", oldDim != null ? oldDim.getEpsilon(NCTX) : null,
					newDim != null ? newDim.getEpsilon(NCTX) : null));
			dimP.add(new Prop("MKSFactors", oldDim != null ? oldDim.getMKSFactors(NCTX) : null,
					newDim != null ? newDim.getMKSFactors(NCTX) : null));
			dimP.add(new Prop("MKSUnit", oldMKSUnit != null ? oldMKSUnit.getName(NCTX) : null,
					newMKSUnit != null ? newMKSUnit.getName(NCTX) : null));

			for (int i = 0, len = dimP.size(); i < len; i++) {
				Prop prop = (Prop) (dimP.get(i));
				// Old set and new empty gives remove; old empty and new set gives add; both set
				// and different gives modify. For example, Epsilon "1e-6" changed to "" gives
				// removeProperty.
				if (!(isEmpty(prop.val[OLD])) && isEmpty(prop.val[NEW])) {
					dimensionDiff.m1Dimension.removeProperty(new M1Property(gen, prop.name, null));
				} else if (isEmpty(prop.val[OLD]) && !isEmpty(prop.val[NEW])) {
					dimensionDiff.m1Dimension.addProperty(new M1Property(gen, prop.name, prop.val[NEW]));
				} else if (!(isEmpty(prop.val[OLD])) && !(isEmpty(prop.val[NEW]))) {
					if (false == prop.val[OLD].equals(prop.val[NEW]))
						dimensionDiff.m1Dimension.modifyProperty(new M1Property(gen, prop.name, prop.val[NEW]));
				}

			}
		}

		// An unmapped side contributes an empty unit list. So a removed dimension turns each
		// mapped old unit into a removeUnit, and an added one turns each new unit into an addUnit.
		final List<IVPLMCoreDictionaryUnit> oldUnits = dimOLD != null
				? dimensionDiff.getOwnedVplmObject(OLD).getUnits(NCTX)
				: new ArrayList<IVPLMCoreDictionaryUnit>();

		final List<IVPLMCoreDictionaryUnit> newUnits = dimNEW != null
				? dimensionDiff.getOwnedVplmObject(NEW).getUnits(NCTX)
				: new ArrayList<IVPLMCoreDictionaryUnit>();

		checkNameUniqueness(dimensionDiff, newUnits);

		// Units are paired with the generator's dictionary-object comparator, not by list
		// position.
		final DoubleList<IVPLMCoreDictionaryUnit> units = new DoubleList<IVPLMCoreDictionaryUnit>(oldUnits, newUnits,
				gen.dicObjectComparator);
		for (final Iterator<DoubleList.Couple<IVPLMCoreDictionaryUnit>> it = units.iterator(); it.hasNext();) {
			final DoubleList.Couple<IVPLMCoreDictionaryUnit> couple = it.next();
			IVPLMCoreDictionaryUnit oldUnit = (IVPLMCoreDictionaryUnit) couple.obj1;
			IVPLMCoreDictionaryUnit newUnit = (IVPLMCoreDictionaryUnit) couple.obj2;
			Mapping_VPLM_UNIT oldMapping = (dimOLD != null)
					? (Mapping_VPLM_UNIT) (Object) dimOLD.getUnitMapping(NCTX, oldUnit) : null;
			Mapping_VPLM_UNIT newMapping = (dimNEW != null)
					? (Mapping_VPLM_UNIT) (Object) dimNEW.getUnitMapping(NCTX, newUnit) : null;
			// A unit mapped on neither side fits no branch and yields nothing.
			if ((oldMapping == null) && (newMapping != null)) { /* adding unit */

				// The default flag is TRUE when the unit's UUID equals the NEW default unit's
				// UUID; the unit also records its UUID as a property.
				M1Unit m1Unit = new M1Unit(gen, newMapping.getM1Unit(NCTX).getName(), null/* alt */,
						newUnit.getLabel(NCTX),
						((newDefaultUnit != null) && newUnit.getUuid(NCTX).equals(newDefaultUnit.getUuid(NCTX))) ? Boolean.TRUE : Boolean.FALSE,
						newUnit.getMultiplier(NCTX), newUnit.getOffset(NCTX));
				m1Unit.addProperty(new M1Property(gen, "UUID", newUnit.getUuid(NCTX)));

				dimensionDiff.m1Dimension.addUnit(m1Unit);
			} else if ((oldMapping != null) && (newMapping != null)) { /* modifying unit */
				String name = oldMapping.getM1Unit(NCTX).getName();
				String nameDiff = getDiff(oldMapping.getM1Unit(NCTX).getName(), newMapping.getM1Unit(NCTX).getName());
				String labelDiff = getDiff(oldUnit.getLabel(NCTX), newUnit.getLabel(NCTX));
				String uuidDiff = getDiff(oldUnit.getUuid(NCTX), newUnit.getUuid(NCTX));
				String multDiff = getDiff(oldUnit.getMultiplier(NCTX), newUnit.getMultiplier(NCTX));
				String offDiff = getDiff(oldUnit.getOffset(NCTX), newUnit.getOffset(NCTX));

				// A paired unit whose UUID differs stops generation.
				if (uuidDiff != null) {
					throw new MQLGeneratorException(dimensionDiff + " : internal error UUID cannot change");
				}
				// A unit whose name, label, multiplier and offset all match produces no command.
				if ((nameDiff == null) && (labelDiff == null) && (multDiff == null) && (offDiff == null)) {
					continue; // no change, let's continue with the loop...
				}

				// Only the differing fields are passed, keyed by the old name. For example, a
				// change of label alone gives (oldName, null, newLabel, null, null, null).
				M1Unit m1Unit = new M1Unit(gen, name, nameDiff, labelDiff, null, multDiff, offDiff);
				dimensionDiff.m1Dimension.modifyUnit(m1Unit);
			} else if ((oldMapping != null) && (newMapping == null)) { /* removing unit */
				String name = oldMapping.getM1Unit(NCTX).getName();
				// A removal needs only the old M1 unit name.
				M1Unit m1Unit = new M1Unit(gen, name);
				dimensionDiff.m1Dimension.removeUnit(m1Unit);
			}

		}
	} // visit_MappingDiff_VPLM_DIMENSION

} // MappingDiffVisitor_StandardCreation
