/*
 * Walks the M1 elements and rejects anything outside the supported subset. Malformed values and
 * names raise MQLGeneratorException, and changes the target cannot apply to an existing object
 * raise MQLGeneratorNotSupported. Each overridden visit method first calls the superclass, then
 * applies its own rules. Value formats come from one regular expression per M1ValueType, compiled
 * in the constructor. Deletion is judged by the inner DeleteChecker, which visit_M1AdminObject
 * dispatches to, using the delete flags given at construction; inheritanceChangeAuthorized relaxes
 * only the super-type rule.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

class M1ElementVisitor_OfficiallySupportedChecker extends M1ElementVisitor {
	/**
	 * Indexes passed to M1Id.getName to read the name before (OLD) and after (NEW) a change.
	 */
	final static int OLD = 0;
	final static int NEW = 1;

	/**
	 * Byte limits for admin object and property names; the visit methods pass the same numbers as
	 * literals.
	 */
	final static int ADMINOBJECT_NAME_MAX_BYTES = 128;
	final static int PROPERTY_NAME_MAX_BYTES = 255;

	final private MQLGenerator gen;
	final private boolean attributeDeleteAuthorized;
	final private boolean otherDeleteAuthorized;
	final private boolean inheritanceChangeAuthorized;

	private final EnumMap<M1ValueType, Pattern> m1ValueValidPattern = new EnumMap<M1ValueType, Pattern>(M1ValueType.class);

	/**
	 * A letter followed by up to 25 letters or digits, so at most 26 characters; "Col_1" fails on
	 * the underscore and "1abc" on the leading digit.
	 */
	private final Pattern sqlColumnPattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9]{0,25}");
	private final Pattern sqlIndexPattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9]{0,25}");
	private final Pattern sqlTablePattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9]{0,25}");
	private final Pattern adminObjectNamePattern = Pattern.compile("[a-zA-Z0-9:.<>+-_$%!/() #]+");
	private final Pattern propertyNamePattern = Pattern.compile("[a-zA-Z0-9:.<>+-_$%!/() #]+");
	final private DeleteChecker deleteChecker = new DeleteChecker();

	private static final EnumMap<M1ValueType, String> validValuesRegExp = new EnumMap<M1ValueType, String>(M1ValueType.class);

	static {
		// Integer: optional sign, then one or more digits, e.g. "-42".
		validValuesRegExp.put(M1ValueType.INTEGER, "[+-]?\\d+");
		// String and binary: any character except a double quote or backslash, or either of those
		// two escaped with a backslash.
		validValuesRegExp.put(M1ValueType.STRING, "([^\"\\\\]|(\\\\[\"\\\\]))*");
		validValuesRegExp.put(M1ValueType.BINARY, "([^\"\\\\]|(\\\\[\"\\\\]))*");
		// Real: optional sign, digits with an optional point, and an optional exponent; "-1.5E3",
		// ".5" and "5." all match.
		validValuesRegExp.put(M1ValueType.REAL, "[+-]?(\\d*\\.?\\d+|\\d+\\.?\\d*)([Ee][+-]?\\d+)?");
		// Only the uppercase words match; "true" is rejected.
		validValuesRegExp.put(M1ValueType.BOOLEAN, "(TRUE|FALSE)");
		// Date: digits in the layout yyyy/mm/dd@hh:mm:ss followed by the literal ":GMT".
		validValuesRegExp.put(M1ValueType.DATE, "\\d{4}/\\d{2}/\\d{2}@\\d{2}:\\d{2}:\\d{2}:GMT");
	}

	M1ElementVisitor_OfficiallySupportedChecker(MQLGenerator gen, final boolean attributeDeleteAuthorized, final boolean otherDeleteAuthorized, final boolean inheritanceChangeAuthorized) {
		this.gen = gen;
		this.attributeDeleteAuthorized = attributeDeleteAuthorized;
		this.otherDeleteAuthorized = otherDeleteAuthorized;
		this.inheritanceChangeAuthorized = inheritanceChangeAuthorized;
		// A type with no entry in validValuesRegExp gets no pattern, so checkValueType later
		// reports its values as unsupported.
		for (M1ValueType key : M1ValueType.values()) {
			final String validRegExp = validValuesRegExp.get(key);
			if (validRegExp != null) {
				this.m1ValueValidPattern.put(key, Pattern.compile(validRegExp));
			}
		}
	}

	/**
	 * Needs a whole-string match. A missing pattern and a mismatch both throw, and context names
	 * the value that failed.
	 */
	private void checkValueType(M1ValueType type, String value, M1Object object, String context) {
		final Pattern pattern = this.m1ValueValidPattern.get(type);
		if (pattern == null)
			throw new MQLGeneratorException(object + " : " + context + " Values are not supported for \"" + type + "\" type");
		if (!pattern.matcher(value).matches()) {
			throw new MQLGeneratorException(object + " : " + context + " Value \"" + value + "\" of \"" + type + "\" type has an invalid format (does not match \"" + validValuesRegExp.get(type) + "\")");
		}
	}

	/**
	 * Maps the attribute type onto the shared value-type enum, so a single pattern table serves
	 * attributes, ranges and columns.
	 */
	private void checkValueType(M1Attribute.Type type, String value, M1Object object, String context) {
		checkValueType(M1ValueType.get(type), value, object, context);
	}

	private void checkValueType(M1FlatTableColumn.Type type, String value, M1Object object, String context) {
		checkValueType(M1ValueType.get(type), value, object, context);
	}

	@Override
	void visit_M1Attribute(M1Attribute a) {
		super.visit_M1Attribute(a);
		// A null or empty default skips the format check.
		final String s_default = a.getDefaultValue();
		if (s_default != null && s_default.length() > 0) {
			checkValueType(a.getDefaultValueType(), s_default, a, "Default");
		}
		{
			// Each parameter of every added and removed range is checked against that range's own
			// type.
			for (M1ValueRange range : a.getAddedValueRanges()) {
				for (String param : range.getParam()) {
					checkValueType(range.getType(), param, a, "Range");
				}
			}
		}
		{
			for (M1ValueRange range : a.getRemovedValueRanges())
				for (String param : range.getParam()) {
					checkValueType(range.getType(), param, a, "Range");
				}
		}
		// For an existing attribute, switching hasdefault on or multivalue off is refused; a null
		// flag means no change and passes.
		if (a.getCommand() == M1Object.Command.MODIFY && a.getHasDefault() == Boolean.TRUE)
			throw new MQLGeneratorNotSupported("Not supported operation : hasdefault flag changed to TRUE for " + a);
		if (a.getCommand() == M1Object.Command.MODIFY && a.getMultiValue() == Boolean.FALSE)
			throw new MQLGeneratorNotSupported("Not supported operation : multival flag changed to FALSE for " + a);

	}

	/**
	 * Accepts a rename only when the old name ends with a slash followed by the new name with dots
	 * turned into slashes. For example, old "a/b/c" with new "b.c" gives the suffix "/b/c" and
	 * passes, while new "d" fails.
	 */
	private boolean isRenamingValid(M1Id objectId) {
		final String pname = objectId.getName(OLD);
		final String nname = objectId.getName(NEW);
		final String pnameMinusLastPiece = pname.endsWith("/" + nname.replace('.', '/')) ? pname : "";
		return pnameMinusLastPiece.length() > 0;
	}

	void validateByteSize(final String name, final int limit, final M1Element element, final String context) {
		try {
			// Java's "UTF16" encoding adds a two-byte byte-order mark, so "ab" takes 2 bytes in
			// UTF-8 and 6 in UTF-16.
			final byte[] utf8 = name.getBytes("UTF8");
			final byte[] utf16 = name.getBytes("UTF16");
			// Going over the limit in UTF-8 throws; going over it in UTF-16 only traces a warning.
			if (utf8.length > limit)
				throw new MQLGeneratorException(element + " : " + context + " \"" + name + "\" takes " + utf8.length + " bytes when converted in UTF-8; M1 limitation is " + limit + " bytes");
			if (utf16.length > limit)
				gen.traceln("WARNING: " + element + " : " + context + " \"" + name + "\" takes " + utf16.length + " bytes when converted in UTF-16; M1 limitation is " + limit + " bytes");
		} catch (UnsupportedEncodingException ex) {
			throw new MQLGeneratorException(ex);
		}
	}

	@Override
	void visit_M1AdminObject(M1AdminObject o) {
		super.visit_M1AdminObject(o);
		final M1Id id = o.getM1Id();
		// A rename on MODIFY passes only when isRenamingValid accepts the old and new names.
		if (o.getCommand() == M1Object.Command.MODIFY && id.renaming() && isRenamingValid(id) == false)
			throw new MQLGeneratorNotSupported("Not supported operation : renaming of " + o);
		// Double dispatch: an attribute reaches DeleteChecker.visit_M1Attribute and is judged by
		// the attribute flag, while DeleteChecker.visit_M1AdminObject uses the other flag.
		o.accept(this.deleteChecker);
		// The new local name must match the allowed characters and fit in 128 UTF-8 bytes. Added
		// property names get the same checks with a 255-byte limit.
		final String s = M1Id.toLocalName(id, id.getName(NEW));
		validateName(s, this.adminObjectNamePattern, o, "name");
		validateByteSize(s, 128, o, "name");
		for (M1Property property : o.getAddedProperties()) {
			validateName(property.getName(), this.propertyNamePattern, o, "property name");
			validateByteSize(property.getName(), 255, o, "property name");
		}
	}

	@Override
	void visit_M1HierarchicalEntity(M1HierarchicalEntity ho) {
		super.visit_M1HierarchicalEntity(ho);
		// On MODIFY, super-type changes are refused unless inheritanceChangeAuthorized is set.
		// 'composed' may only be left null or set to MAYBE.
		if (!this.inheritanceChangeAuthorized && ho.getCommand() == M1Object.Command.MODIFY && ho.isSuperEntityUpdated())
			throw new MQLGeneratorNotSupported("Not supported operation : super type modification for " + ho);
		if (ho.getCommand() == M1Object.Command.MODIFY && ho.isComposed() != null && ho.isComposed() != Trilean.MAYBE)
			throw new MQLGeneratorNotSupported("Not supported operation : 'composed' field cannot be changed to " + ho.isComposed() + " for " + ho);
	}

	@Override
	void visit_M1Relationship(M1Relationship rel) {
		super.visit_M1Relationship(rel);
		// Any non-null compositional value on MODIFY counts as a change and is refused.
		if (rel.getCommand() == M1Object.Command.MODIFY && rel.isCompositional() != null)
			throw new MQLGeneratorNotSupported("Not supported operation : 'compositional' field cannot be changed for " + rel);
	}

	/**
	 * Selectables a unique key may neither gain nor lose; lookup is an exact, case-sensitive
	 * string match.
	 */
	private static final Set<String> forbiddenSelectablesInUK = new HashSet<String>();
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
	}

	@Override
	void visit_M1UniqueKey(M1UniqueKey uk) {
		super.visit_M1UniqueKey(uk);
		for (String selectable : uk.getAddedFields()) {
			if (forbiddenSelectablesInUK.contains(selectable))
				throw new MQLGeneratorNotSupported("Not supported operation : adding \"" + selectable + "\" in uniquekey " + uk);
		}
		for (String selectable : uk.getRemovedFields()) {
			if (forbiddenSelectablesInUK.contains(selectable))
				throw new MQLGeneratorNotSupported("Not supported operation : removing \"" + selectable + "\" in uniquekey " + uk);
		}
		// On MODIFY, a non-empty target or added type list is refused; the types are listed in the
		// message as {t1,t2}.
		if (uk.getCommand() == M1Object.Command.MODIFY && !uk.getTarget().isEmpty())
			throw new MQLGeneratorNotSupported("Not supported operation : changing target in uniquekey " + uk);
		if (uk.getCommand() == M1Object.Command.MODIFY && !uk.getAddedTypes().isEmpty())
			throw new MQLGeneratorNotSupported("Not supported operation : adding type list " + uk.getAddedTypes().stream().map(t -> t.toString()).collect(Collectors.joining(",", "{", "}")) + " to " + uk);
	}

	@Override
	void visit_M1Dimension(M1Dimension md) {
		super.visit_M1Dimension(md);
		// Added and modified units are checked together; a null multiplier or offset is skipped.
		if (md.getCommand() == M1Object.Command.ADD || md.getCommand() == M1Object.Command.MODIFY) {
			final List<M1Unit> unitList = new ArrayList<M1Unit>();
			unitList.addAll(md.getAddedUnits());
			unitList.addAll(md.getModifiedUnits());
			for (M1Unit mu : unitList) {
				final String[] param = { mu.getMultiplier(), mu.getOffset() };
				final String[] desc = { "multiplier", "offset" };
				// Values required of a unit flagged as default, by index: multiplier 1.0 and
				// offset 0.0.
				final double[] def = { 1.0d, 0.0d };
				for (int i = 0; i < param.length; i++) {
					final String s = param[i];
					if (s != null) {
						checkValueType(M1Attribute.Type.REAL, s, md, "Unit(" + mu.getName() + ")." + desc[i]);
						// The comparison uses the parsed double, so a multiplier of "1.000" passes
						// while "2" is refused.
						if (Boolean.TRUE.equals(mu.getIsDefault())) {
							final double d;
							try {
								d = Double.parseDouble(s);
							} catch (NumberFormatException ex) {
								throw new MQLGeneratorException(md + " : Unable to parse Unit(" + mu.getName() + ").multiplier = " + s, ex);
							}
							if (d != def[i])
								throw new MQLGeneratorNotSupported(md + " : Unit(" + mu.getName() + "), flagged as default, cannot have " + desc[i] + " = " + s);
						}
					}
				}
			}
		}
		// On MODIFY, any field set on a modified unit is refused; the format checks above run
		// first.
		if (md.getCommand() == M1Object.Command.MODIFY) {
			for (M1Unit mu : md.getModifiedUnits()) {
				if (mu.getNewName() != null)
					throw new MQLGeneratorNotSupported("Not supported operation : changing name of unit \"" + mu.getName() + "\" in " + md);
				if (mu.getLabel() != null)
					throw new MQLGeneratorNotSupported("Not supported operation : changing label of unit \"" + mu.getName() + "\" in " + md);
				if (mu.getMultiplier() != null)
					throw new MQLGeneratorNotSupported("Not supported operation : changing multiplier of unit \"" + mu.getName() + "\" in " + md);
				if (mu.getOffset() != null)
					throw new MQLGeneratorNotSupported("Not supported operation : changing offset of unit \"" + mu.getName() + "\" in " + md);
				if (mu.getIsDefault() != null)
					throw new MQLGeneratorNotSupported("Not supported operation : changing defaultness of unit \"" + mu.getName() + "\" in " + md);
			}
		}
	}

	@Override
	void visit_M1Unit(M1Unit unit) {
		super.visit_M1Unit(unit);
		// Unit properties follow the same character and 255-byte rules as admin object properties.
		for (M1Property property : unit.getAddedProperties()) {
			validateName(property.getName(), this.propertyNamePattern, unit, "property name");
			validateByteSize(property.getName(), 255, unit, "property name");
		}
	}

	/**
	 * A null name or null pattern skips the check; otherwise the whole name must match.
	 */
	void validateSQLness(final String name, final Pattern pattern, final M1Element element) {
		if (name != null && pattern != null && pattern.matcher(name).matches() == false)
			throw new MQLGeneratorException(element + " : name \"" + name + "\" contains unsupported characters or is too long (it does not match: " + pattern + ")");
	}

	void validateName(final String target, final Pattern pattern, final M1Element element, final String context) {
		if (target != null && pattern != null && pattern.matcher(target).matches() == false)
			throw new MQLGeneratorException(element + " : " + context + " \"" + target + "\" contains unsupported characters or is too long (it does not match: " + pattern + ")");
	}

	@Override
	void visit_M1FlatTableType(M1FlatTableType type) {
		super.visit_M1FlatTableType(type);
		if (type.getCommand() == M1Object.Command.MODIFY) {
			// For an existing flat table, masterdetail and the index list may not change.
			if (type.isMasterDetail() != null)
				throw new MQLGeneratorNotSupported(type + ": not supported operation : changing masterdetail");
			if (type.getModifiedIndexes() != null && type.getModifiedIndexes().size() > 0)
				throw new MQLGeneratorNotSupported(type + ": not supported operation : changing indexes");
		}
		// check table name validity
		{
			final M1Id id = type.getM1Id();
			// The table's new local name must satisfy the 26-character SQL pattern.
			final String name = M1Id.toLocalName(id, id.getName(NEW));
			validateSQLness(name, this.sqlTablePattern, type);
		}
		// check columns name validity
		{
			for (M1FlatTableColumn column : type.getAddedColumns())
				validateSQLness(column.getName(), this.sqlColumnPattern, column);
			// Modified columns are checked by their new name, so a null new name (no rename) skips
			// the check.
			for (M1FlatTableColumn column : type.getModifiedColumns())
				validateSQLness(column.getNewName(), this.sqlColumnPattern, column);
		}
		// check indexes name validity
		{
			for (M1FlatTableIndex index : type.getAddedIndexes())
				validateSQLness(index.getName(), this.sqlIndexPattern, index);
			for (M1FlatTableIndex index : type.getModifiedIndexes())
				validateSQLness(index.getName(), this.sqlIndexPattern, index);
		}
		// check columns modified type
		{
			// Any non-null type on a modified column means a type change, which is refused.
			for (M1FlatTableColumn column : type.getModifiedColumns()) {
				if (column.getType() != null)
					throw new MQLGeneratorNotSupported(type + ": not supported operation : changing type of column \"" + column.getName() + "\"");
			}
		}
		// check columns default value
		{
			// One loop covers the defaults of both added and modified columns; null or empty
			// defaults are skipped.
			final List[] list_column = { type.getAddedColumns(), type.getModifiedColumns() };
			for (int i = 0; i < list_column.length; i++) {
				for (Iterator columns = list_column[i].iterator(); columns.hasNext();) {
					final M1FlatTableColumn column = (M1FlatTableColumn) columns.next();
					final String s_default = column.getDefaultValue();
					if (s_default != null && s_default.length() > 0) {
						checkValueType(column.getDefaultValueType(), s_default, type, "Default");
					}
				}
			}
		}
	}

	/**
	 * Inner visitor that only judges DELETE commands, reading the outer instance's delete flags.
	 */
	class DeleteChecker extends M1ElementVisitor {

		private void deleteCheck(M1AdminObject o, boolean authorized) {
			// Deletions flagged no-warning pass silently. Authorized ones print a warning to
			// standard output instead of going through gen.traceln, and all others are refused.
			if (o.getCommand() == M1Object.Command.DELETE && !o.isNoWarning()) {
				if (!authorized)
					throw new MQLGeneratorNotSupported("Not supported operation : deletion of " + o);
				else
					System.out.println("WARNING: Allowing deletion of " + o);
			}
		}

		@Override
		void visit_M1Attribute(M1Attribute a) {
			deleteCheck(a, attributeDeleteAuthorized);
		}

		@Override
		void visit_M1AdminObject(M1AdminObject a) {
			deleteCheck(a, otherDeleteAuthorized);
		}

	}

}
