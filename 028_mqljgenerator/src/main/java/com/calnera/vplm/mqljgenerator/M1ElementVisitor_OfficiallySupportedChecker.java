/*
 * Validates a parsed model of M1 admin objects by visiting each kind of element and throwing when
 * a change is malformed or outside what is officially supported. Each visit method first runs the
 * base visitor's handling, then applies its own checks: value formats against per-type regular
 * expressions, UTF-8 byte limits on names, and rules that reject deletions, renamings, maxlength
 * changes and supertype changes unless the matching constructor flag allows them. Format problems
 * raise MQLGeneratorException, while forbidden operations raise MQLGeneratorNotSupported; a name
 * that is too long only in UTF-16 produces a trace warning instead.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

class M1ElementVisitor_OfficiallySupportedChecker extends M1ElementVisitor {
	/**
	 * Indexes into M1Id name pairs, with the same values as M1Id.OLD and M1Id.NEW.
	 */
	static final int OLD = 0;
	static final int NEW = 1;

	/**
	 * Byte limits checked against the UTF-8 encoding in validateByteSize: an admin object's local
	 * name may take at most 128 bytes, a property name at most 255.
	 */
	static final int ADMINOBJECT_NAME_MAX_BYTES = 128;
	static final int PROPERTY_NAME_MAX_BYTES = 255;

	private final MQLGenerator gen;
	private final boolean deleteAuthorized;
	private final boolean maxlengthChangeAuthorized;
	private final boolean inheritanceChangeAuthorized;

	M1ElementVisitor_OfficiallySupportedChecker(MQLGenerator gen, boolean deleteAuthorized, boolean maxlengthChangeAuthorized, boolean inheritanceChangeAuthorized) {
		this.gen = gen;
		this.deleteAuthorized = deleteAuthorized;
		this.maxlengthChangeAuthorized = maxlengthChangeAuthorized;
		this.inheritanceChangeAuthorized = inheritanceChangeAuthorized;

		// Compiles one pattern for each attribute type code from 0 to 4 out of the shared static
		// expressions. A null expression leaves a null pattern, which checkAttributeType reports
		// as an unsupported type.
		for (int i = 0; i < 5; i++) {
			m1AttributeValueValidPattern[i] = validValuesRegExp[i] != null ? Pattern.compile(validValuesRegExp[i]) : null;
		}
	}

	/**
	 * Regular expressions indexed by attribute type code, each matched against the whole value: 0
	 * is an optionally signed integer; 1 is text whose quotes and backslashes must each be escaped
	 * by a backslash; 2 is a real such as "-1.5e3", ".5" or "5."; 3 is TRUE or FALSE in capitals;
	 * 4 is a timestamp of the form dddd/dd/dd@dd:dd:dd:GMT.
	 */
	private static final String [] validValuesRegExp = new String[5];
	static {
		for (int i = 0; i < validValuesRegExp.length; i++) {
			validValuesRegExp[i] = null;
		}
		validValuesRegExp[0] = "[+-]?\\d+";
		validValuesRegExp[1] = "([^\"\\\\]|(\\\\[\"\\\\]))*";
		validValuesRegExp[2] = "[+-]?(\\d*\\.?\\d+|\\d+\\.?\\d*)([Ee][+-]?\\d+)?";
		validValuesRegExp[3] = "(TRUE|FALSE)";
		validValuesRegExp[4] = "\\d{4}/\\d{2}/\\d{2}@\\d{2}:\\d{2}:\\d{2}:GMT";
	}

	private final Pattern[] m1AttributeValueValidPattern = new Pattern[5];

	/**
	 * Throws if the value does not fully match the pattern for attributeType, and the type code
	 * must lie in 0 to 4 or the array access fails. The prefix, such as "Default" or "Range",
	 * tells the message which value failed.
	 */
	private void checkAttributeType(int attributeType, String value, M1Object element, String prefix) {
		final Pattern p = m1AttributeValueValidPattern[attributeType];
		if (p == null) throw new MQLGeneratorException(element + " : " + prefix + " Values are not supported for \"" + M1Attribute.getTypeName(attributeType) + "\" type");
		if (!p.matcher(value).matches()) throw new MQLGeneratorException(element + " : " + prefix + " Value \"" + value + "\" of \"" + M1Attribute.getTypeName(attributeType) + "\" type has an invalid format (does not match \"" + validValuesRegExp[attributeType] + "\")");
	}

	@Override
	void visit_M1Attribute(M1Attribute object) {
		super.visit_M1Attribute(object);
		final String defVal = object.getDefaultValue();
		// A null or empty default counts as no default and is not checked.
		if (defVal != null && defVal.length() > 0) {
			checkAttributeType(object.getDefaultValueType(), defVal, object, "Default");
		}
		// Parameters of both added and removed ranges must match the range's own type, so removing
		// a range that has a malformed value is rejected too.
		for (M1ValueRange mvr : object.getAddedValueRanges()) {
			for (String ps : mvr.getParam()) {
				checkAttributeType(mvr.getType(), ps, object, "Range");
			}
		}
		for (M1ValueRange mvr : object.getRemovedValueRanges()) {
			for (String ps : mvr.getParam()) {
				checkAttributeType(mvr.getType(), ps, object, "Range");
			}
		}
		// A maxlength set on a modified attribute counts as a maxlength change, while an added
		// attribute may set it freely.
		if (!maxlengthChangeAuthorized && object.getCommand() == M1Object.MODIFY && object.getMaxLength() != null) {
			throw new MQLGeneratorNotSupported("Not supported operation : changing maxlength of " + object);
		}
	}

	@Override
	void visit_M1AttributeConvertMigration(M1AttributeConvertMigration object) {
		super.visit_M1AttributeConvertMigration(object);
		int sourceType = object.getSourceAttributeType();
		int targetType = object.getTargetAttributeType();

		// Every mapping entry is checked on both sides: the key against the source attribute type
		// and the value against the target type.
		for (Map.Entry<String, String> entry : object.getMappingTable().entrySet()) {
			final String source = entry.getKey();
			final String target = entry.getValue();
			checkAttributeType(sourceType, source, object, "Range");
			checkAttributeType(targetType, target, object, "Range");
		}
	}

	/**
	 * A renaming is accepted only when the new name, with dots turned into slashes, forms the end
	 * of the old name after a slash. For example, old "P/A/b" and new "A.b" give "/A/b", which
	 * "P/A/b" ends with.
	 */
	private boolean isRenamingValid(M1Id id) {
		return id.getName(OLD).endsWith('/' + id.getName(NEW).replace('.', '/'));
	}

	/**
	 * Rejects a name whose UTF-8 form exceeds maxBytes, but only traces a warning when the UTF-16
	 * form does. For example, a 100-character name made of two-byte UTF-8 characters takes 200
	 * bytes and fails the 128-byte admin-object limit.
	 */
	void validateByteSize(String streamName, int maxBytes, M1Element object, String prefix) {
		try {
			byte[] utf8Bytes = streamName.getBytes("UTF8");
			byte[] utf16Bytes = streamName.getBytes("UTF16");

			if (utf8Bytes.length > maxBytes) {
				throw new MQLGeneratorException(object + " : " + prefix + " \"" + streamName + "\" takes " + utf8Bytes.length + " bytes when converted in UTF-8; M1 limitation is " + maxBytes + " bytes");
			}
			if (utf16Bytes.length > maxBytes) {
				gen.traceln("Warning : " + object + " : " + prefix + " \"" + streamName + "\" takes " + utf16Bytes.length + " bytes when converted in UTF-16; M1 limitation is " + maxBytes + " bytes");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new MQLGeneratorException(e.getMessage());
		}
	}

	@Override
	void visit_M1AdminObject(M1AdminObject object) {
		super.visit_M1AdminObject(object);
		M1Id id = object.getM1Id();

		// Renaming is checked before the deletion and size rules, so an invalid rename is reported
		// first.
		if (id.renaming() && !isRenamingValid(id)) {
			throw new MQLGeneratorNotSupported("Not supported operation : renaming of " + object);
		}
		// Deletions flagged noWarning skip both the authorization check and the warning.
		if (object.getCommand() == M1Object.DELETE && !object.isNoWarning()) {
			if (!deleteAuthorized) {
				throw new MQLGeneratorNotSupported("Not supported operation : deletion of " + object);
			}
			System.err.println("WARNING : deletion of " + object);
		}

		// The limit applies to the new name after toLocalName, so for attributes only the part
		// after the last dot counts.
		validateByteSize(M1Id.toLocalName(id, id.getName(NEW)), ADMINOBJECT_NAME_MAX_BYTES, object, "name");

		// Only added property names are size-checked here; visit_M1Unit applies the same rule to
		// units.
		for (M1Property mp : object.getAddedProperties()) {
			validateByteSize(mp.getName(), PROPERTY_NAME_MAX_BYTES, object, "property name");
		}
	}

	@Override
	void visit_M1HierarchicalEntity(M1HierarchicalEntity object) {
		super.visit_M1HierarchicalEntity(object);
		// Changing the supertype of an entity being modified needs the inheritance flag, whereas
		// the composed setting may never change on modify, whatever the flags.
		if (!inheritanceChangeAuthorized && object.getCommand() == M1Object.MODIFY && object.isSuperEntityUpdated()) {
			throw new MQLGeneratorNotSupported("Not supported operation : super type modification for " + object);
		}
		if (object.getCommand() == M1Object.MODIFY && object.isComposed() != null) {
			throw new MQLGeneratorNotSupported("Not supported operation : 'composed' field cannot be changed for " + object);
		}
	}

	@Override
	void visit_M1Relationship(M1Relationship object) {
		super.visit_M1Relationship(object);
		// Any compositional value on a modified relationship is rejected, with no flag to allow
		// it.
		if (object.getCommand() == M1Object.MODIFY && object.isCompositional() != null) {
			throw new MQLGeneratorNotSupported("Not supported operation : 'compositional' field cannot be changed for " + object);
		}
	}

	/**
	 * Selectables that may be neither added to nor removed from a unique key; the match is exact
	 * and case-sensitive against the field strings.
	 */
	private static final HashSet<String> forbiddenSelectablesInUK = new HashSet<>();
	static {
		forbiddenSelectablesInUK.add("minorrevision");
		forbiddenSelectablesInUK.add("minorrevisions");
		forbiddenSelectablesInUK.add("minororder");
		forbiddenSelectablesInUK.add("previousminor");
		forbiddenSelectablesInUK.add("nextminor");
		forbiddenSelectablesInUK.add("firstminor");
		forbiddenSelectablesInUK.add("lastminor");
		forbiddenSelectablesInUK.add("ispublished");
		forbiddenSelectablesInUK.add("lastpublished");
		forbiddenSelectablesInUK.add("isbestsofar");
		forbiddenSelectablesInUK.add("bestsofar");
		forbiddenSelectablesInUK.add("majorrevision");
	};

	@Override
	void visit_M1UniqueKey(M1UniqueKey object) {
		super.visit_M1UniqueKey(object);
		for (String s : object.getAddedFields()) {
			if (forbiddenSelectablesInUK.contains(s)) {
				throw new MQLGeneratorNotSupported("Not supported operation : adding \"" + s + "\" in uniquekey " + object);
			}
		}
		for (String s : object.getRemovedFields()) {
			if (forbiddenSelectablesInUK.contains(s)) {
				throw new MQLGeneratorNotSupported("Not supported operation : removing \"" + s + "\" in uniquekey " + object);
			}
		}
		// A modified unique key may not carry any target; keys with other commands are not checked
		// here.
		if (object.getCommand() == M1Object.MODIFY && !object.getTarget().isEmpty()) {
			throw new MQLGeneratorNotSupported("Not supported operation : changing target in uniquekey " + object);
		}
	}

	@Override
	void visit_M1Dimension(M1Dimension object) {
		super.visit_M1Dimension(object);

		// Units added or modified under an added or modified dimension are format-checked first,
		// so a malformed multiplier on a modified unit is reported before the later rule that
		// forbids modifying it.
		if (object.getCommand() == M1Object.ADD || object.getCommand() == M1Object.MODIFY) {
			List<M1Unit> units = new ArrayList<>();
			units.addAll(object.getAddedUnits());
			units.addAll(object.getModifiedUnits());
			for (M1Unit unit : units) {
				// multiplier and offset must be reals; a default unit must keep the neutral values
				final String[] values = new String[]{ unit.getMultiplier(), unit.getOffset() };
				final String[] names = new String[]{ "multiplier", "offset" };
				final double[] defaults = new double[]{ 1.0, 0.0 };
				for (int i = 0; i < values.length; i++) {
					final String v = values[i];
					if (v != null) {
						checkAttributeType(2, v, object, "Unit(" + unit.getName() + ")." + names[i]);

						// For a default unit the parsed value must equal the neutral value
						// exactly: "1.00" parses to 1.0 and passes as a multiplier, while "2" is
						// rejected. A null value counts as unset and is skipped.
						if (Boolean.TRUE.equals(unit.getIsDefault())) {
							double d;
							try {
								d = Double.parseDouble(v);
							} catch (NumberFormatException e) {
								throw new MQLGeneratorNotSupported(object + " : Unable to parse Unit(" + unit.getName() + ").multiplier = " + v);
							}
							if (d != defaults[i]) {
								throw new MQLGeneratorNotSupported(object + " : Unit(" + unit.getName() + "), flagged as default, cannot have " + names[i] + " = " + v);
							}
						}
					}
				}
			}
		}

		// On modify, a listed unit may carry no change at all: any non-null new name, label,
		// multiplier, offset or default flag is rejected.
		if (object.getCommand() == M1Object.MODIFY) {
			for (M1Unit unit : object.getModifiedUnits()) {
				if (unit.getNewName() != null) throw new MQLGeneratorNotSupported("Not supported operation : changing name of unit \"" + unit.getName() + "\" in " + object);
				if (unit.getLabel() != null) throw new MQLGeneratorNotSupported("Not supported operation : changing label of unit \"" + unit.getName() + "\" in " + object);
				if (unit.getMultiplier() != null) throw new MQLGeneratorNotSupported("Not supported operation : changing multiplier of unit \"" + unit.getName() + "\" in " + object);
				if (unit.getOffset() != null) throw new MQLGeneratorNotSupported("Not supported operation : changing offset of unit \"" + unit.getName() + "\" in " + object);
				if (unit.getIsDefault() != null) throw new MQLGeneratorNotSupported("Not supported operation : changing defaultness of unit \"" + unit.getName() + "\" in " + object);
			}
		}
	}

	@Override
	void visit_M1Unit(M1Unit object) {
		super.visit_M1Unit(object);
		for (M1Property mp : object.getAddedProperties()) {
			validateByteSize(mp.getName(), PROPERTY_NAME_MAX_BYTES, object, "property name");
		}
	}

}
