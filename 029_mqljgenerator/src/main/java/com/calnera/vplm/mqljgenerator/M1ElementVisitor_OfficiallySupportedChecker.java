/*
 * Validates M1 elements against what the generator officially supports. It throws
 * MQLGeneratorNotSupported for forbidden operations and MQLGeneratorException for malformed values
 * or names. Each visit_ override first calls the superclass visit, then checks its own element.
 * Checks cover value formats against per-type regular expressions, admin object and property names
 * against byte limits, flat table names against SQL-like patterns, and changes that MODIFY
 * commands may not make. Deletion checks go through the inner DeleteChecker, which reads this
 * instance's authorization flags, so attributes and other admin objects can be allowed separately.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

class M1ElementVisitor_OfficiallySupportedChecker extends M1ElementVisitor {
    /**
     * Indexes passed to M1Id.getName: OLD selects the name before a change, NEW the name after it,
     * as isRenamingValid compares them.
     */
    final static int OLD = 0, NEW = 1;

    /**
     * Byte limits for validateByteSize: going over in UTF-8 throws, going over in UTF-16 only
     * traces a warning.
     */
    final static int ADMINOBJECT_NAME_MAX_BYTES = 128;
    final static int PROPERTY_NAME_MAX_BYTES = 255;

    /**
     * Regex sources are kept as strings so that error messages can quote them; a value type with
     * no entry here has its values rejected as unsupported.
     */
    private final static EnumMap<M1ValueType, String> validValuesRegExp = new EnumMap<M1ValueType, String>(M1ValueType.class);

    private final MQLGenerator gen;
    private final boolean attributeDeleteAuthorized;
    private final boolean otherDeleteAuthorized;
    private final boolean inheritanceChangeAuthorized;

    /**
     * Compiled from validValuesRegExp in the constructor, once per checker instance.
     */
    private final EnumMap<M1ValueType, Pattern> m1ValueValidPattern = new EnumMap<M1ValueType, Pattern>(M1ValueType.class);
    /**
     * A letter followed by at most 25 letters or digits, so names are 1 to 26 ASCII alphanumerics:
     * "Tab_1" fails on the underscore, and a 27-character name fails on length.
     */
    private final Pattern sqlColumnPattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9]{0,25}");
    private final Pattern sqlTablePattern = Pattern.compile("[a-zA-Z][a-zA-Z0-9]{0,25}");

    /**
     * Unique key fields that may be neither added nor removed; matched exactly and
     * case-sensitively.
     */
    private final static Set<String> forbiddenSelectablesInUK;

    static {
        // Loose formats that values of each type must match; string values may not contain an unescaped double quote or backslash
        validValuesRegExp.put(M1ValueType.INTEGER, "[+-]?\\d+");
        // A value is any run of characters other than '"' and '\', where those two may appear only
        // escaped by a backslash: a\"b passes, but a bare quote or a lone trailing backslash
        // fails.
        validValuesRegExp.put(M1ValueType.STRING, "([^\"\\\\]|(\\\\[\"\\\\]))*");
        validValuesRegExp.put(M1ValueType.BINARY, "([^\"\\\\]|(\\\\[\"\\\\]))*");
        // Accepts "1", "-.5", "3." and "2.5E-3"; rejects "." because every branch needs a digit,
        // and rejects "1e" because an exponent needs digits.
        validValuesRegExp.put(M1ValueType.REAL, "[+-]?(\\d*\\.?\\d+|\\d+\\.?\\d*)([Ee][+-]?\\d+)?");
        validValuesRegExp.put(M1ValueType.BOOLEAN, "(TRUE|FALSE)");
        // Only the shape is checked (digit counts, '@', ':GMT' suffix), not ranges, so a month of
        // 13 still passes.
        validValuesRegExp.put(M1ValueType.DATE, "\\d{4}/\\d{2}/\\d{2}@\\d{2}:\\d{2}:\\d{2}:GMT");

        forbiddenSelectablesInUK = new HashSet<String>();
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

    M1ElementVisitor_OfficiallySupportedChecker(MQLGenerator gen, boolean attributeDeleteAuthorized, boolean otherDeleteAuthorized, boolean inheritanceChangeAuthorized) {
        this.gen = gen;
        this.attributeDeleteAuthorized = attributeDeleteAuthorized;
        this.otherDeleteAuthorized = otherDeleteAuthorized;
        this.inheritanceChangeAuthorized = inheritanceChangeAuthorized;

        // Types without a regex get no pattern, which makes checkValueType reject any value of
        // that type.
        for (M1ValueType t : M1ValueType.values()) {
            final String regExp = validValuesRegExp.get(t);
            if (null != regExp) {
                m1ValueValidPattern.put(t, Pattern.compile(regExp));
            }
        }
    }

    /**
     * Uses matches(), which requires the whole value to fit the pattern, so "12abc" fails for
     * INTEGER even though it starts with digits; role only labels the value in the message.
     */
    private void checkValueType(M1ValueType t, String value, M1Object object, String role) {
        final Pattern pattern = m1ValueValidPattern.get(t);

        if (null == pattern) {
            throw new MQLGeneratorException(object + " : " + role + " Values are not supported for \"" + t + "\" type");
        }

        if (!pattern.matcher(value).matches()) {
            throw new MQLGeneratorException(object + " : " + role + " Value \"" + value + "\" of \"" + t + "\" type has an invalid format (does not match \""
                    + validValuesRegExp.get(t) + "\")");
        }
    }

    /**
     * Maps the attribute type to an M1ValueType and delegates; the flat table column overload
     * below does the same.
     */
    private void checkValueType(M1Attribute.Type type, String value, M1Object object, String role) {
        checkValueType(M1ValueType.get(type), value, object, role);
    }

    private void checkValueType(M1FlatTableColumn.Type type, String value, M1Object object, String role) {
        checkValueType(M1ValueType.get(type), value, object, role);
    }

    @Override
    void visit_M1Attribute(M1Attribute attr) {
        super.visit_M1Attribute(attr);

        // A null or empty default is skipped, so an empty string is never tested against the
        // type's format.
        String defaultValue = attr.getDefaultValue();
        if ((null != defaultValue) && (defaultValue.length() > 0)) {
            checkValueType(attr.getDefaultValueType(), defaultValue, attr, "Default");
        }
        // Parameters of both added and removed ranges are checked, each one separately, against
        // the range's own type.
        for (M1ValueRange vr : attr.getAddedValueRanges()) {
            for (String p : vr.getParam()) {
                // /!\ The following check only works if M1Attribute.Type and M1ValueRangeDataType agree on the Java Valuetypes
                checkValueType(vr.getType(), p, attr, "Range");
            }
        }
        for (M1ValueRange vr : attr.getRemovedValueRanges()) {
            for (String p : vr.getParam()) {
                // /!\ The following check only works if M1Attribute.Type and M1ValueRangeDataType agree on the Java Valuetypes
                checkValueType(vr.getType(), p, attr, "Range");
            }
        }
    }

    // A renaming is valid when the old name ends with the new name, dots replaced by slashes
    private boolean isRenamingValid(M1Id id) {
        // Example: old "pkg/Foo/Bar" with new "Foo.Bar" gives suffix "/Foo/Bar" and is valid; old
        // "pkg/Foo" with new "Baz" is not.
        return id.getName(OLD).endsWith("/" + id.getName(NEW).replace('.', '/'));
    }

    /**
     * Java's UTF-16 encoder prepends a 2-byte byte order mark, so 64 ASCII characters take 64
     * bytes in UTF-8 (within 128) but 130 in UTF-16, giving only a warning.
     */
    void validateByteSize(final String s, final int maxBytes, M1Element context, String role) {
        try {
            final byte[] utf8 = s.getBytes("UTF8");
            final byte[] utf16 = s.getBytes("UTF16");
            if (utf8.length > maxBytes) {
                throw new MQLGeneratorException(context + " : " + role + " \"" + s + "\" takes " + utf8.length + " bytes when converted in UTF-8; M1 limitation is " + maxBytes
                        + " bytes");
            }
            if (utf16.length > maxBytes) {
                // Exceeding the limit in UTF-16 only gives a warning
                gen.traceln("Warning : " + context + " : " + role + " \"" + s + "\" takes " + utf16.length + " bytes when converted in UTF-16; M1 limitation is " + maxBytes
                        + " bytes");
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 and UTF-16 are charsets every Java platform must support, so this path is not
            // expected to run.
            throw new MQLGeneratorException(e); // should not happen
        }
    }

    @Override
    void visit_M1AdminObject(M1AdminObject o) {
        super.visit_M1AdminObject(o);

        // Check for renaming
        final M1Id id = o.getM1Id();
        // Checks run in order (renaming, deletion through deleteChecker, name size, property
        // names), and the first failure throws and stops the rest; the name size is measured on
        // the local form of the NEW name.
        if ((id.renaming()) && (!isRenamingValid(id))) {
            throw new MQLGeneratorNotSupported("Not supported operation : renaming of " + o);
        }

        // Check for deletions
        o.accept(deleteChecker);

        // Check admin names are not too long
        validateByteSize(M1Id.toLocalName(id, id.getName(NEW)), ADMINOBJECT_NAME_MAX_BYTES, o, "name");

        // Only added properties are measured; properties that already exist are not re-validated.
        for (M1Property p : o.getAddedProperties()) {
            validateByteSize(p.getName(), PROPERTY_NAME_MAX_BYTES, o, "property name");
        }
    }

    @Override
    void visit_M1HierarchicalEntity(M1HierarchicalEntity e) {
        super.visit_M1HierarchicalEntity(e);

        // Check for inheritance modifications
        if ((!inheritanceChangeAuthorized) && (e.getCommand() == M1Object.Command.MODIFY) && e.isSuperEntityUpdated()) {
            throw new MQLGeneratorNotSupported("Not supported operation : super type modification for " + e);
        }

        // Unlike the supertype check just above, which inheritanceChangeAuthorized can lift, any
        // non-null composed value on a MODIFY is rejected whatever the flags.
        if ((e.getCommand() == M1Object.Command.MODIFY) && (e.isComposed() != null)) {
            throw new MQLGeneratorNotSupported("Not supported operation : 'composed' field cannot be changed for " + e);
        }
    }

    @Override
    void visit_M1Relationship(M1Relationship r) {
        super.visit_M1Relationship(r);

        // As for 'composed', any non-null compositional value on a MODIFY is rejected, with no
        // flag to allow it.
        if ((r.getCommand() == M1Object.Command.MODIFY) && (r.isCompositional() != null)) {
            throw new MQLGeneratorNotSupported("Not supported operation : 'compositional' field cannot be changed for " + r);
        }
    }

    @Override
    void visit_M1UniqueKey(M1UniqueKey k) {
        super.visit_M1UniqueKey(k);

        // Added and removed fields are both tested, so a forbidden selectable can be neither put
        // into nor taken out of a key.
        for (String s : k.getAddedFields()) {
            if (forbiddenSelectablesInUK.contains(s)) {
                throw new MQLGeneratorNotSupported("Not supported operation : adding \"" + s + "\" in uniquekey " + k);
            }
        }
        for (String s : k.getRemovedFields()) {
            if (forbiddenSelectablesInUK.contains(s)) {
                throw new MQLGeneratorNotSupported("Not supported operation : removing \"" + s + "\" in uniquekey " + k);
            }
        }
        // A target is accepted on other commands; on MODIFY any non-empty target is rejected.
        if (k.getCommand() == M1Object.Command.MODIFY) {
            if (!k.getTarget().isEmpty()) {
                throw new MQLGeneratorNotSupported("Not supported operation : changing target in uniquekey " + k);
            }
        }
    }

    @Override
    void visit_M1Dimension(M1Dimension dim) {
        super.visit_M1Dimension(dim);

        // Units of an ADD or MODIFY are checked together as one list of added plus modified units;
        // other commands skip this block.
        if ((dim.getCommand() == M1Object.Command.ADD) || (dim.getCommand() == M1Object.Command.MODIFY)) {
            List<M1Unit> unitsToCheck = new ArrayList<M1Unit>();
            unitsToCheck.addAll(dim.getAddedUnits());
            unitsToCheck.addAll(dim.getModifiedUnits());
            for (M1Unit unit : unitsToCheck) {
                // Parallel arrays indexed by i: the multiplier pairs with default 1.0 and the
                // offset with 0.0; a null parameter is skipped.
                String[] testedParameter = new String[] { unit.getMultiplier(), unit.getOffset(), };
                String[] parameterLabel = new String[] { "multiplier", "offset", };
                double[] parameterDefault = new double[] { 1.0, 0.0, };
                for (int i = 0; i < testedParameter.length; i++) {
                    String paramStr = testedParameter[i];
                    if (null != paramStr) {
                        checkValueType(M1Attribute.Type.REAL, paramStr, dim, "Unit(" + unit.getName() + ")." + parameterLabel[i]);
                        // For a default unit the parsed value must equal the default numerically:
                        // "1", "1.0" and "1e0" pass as a multiplier, while "1.5" throws.
                        if (Boolean.TRUE.equals(unit.getIsDefault())) {
                            double paramDbl;
                            try {
                                paramDbl = Double.parseDouble(paramStr);
                            } catch (NumberFormatException nfe) {
                                throw new MQLGeneratorException(dim + " : Unable to parse Unit(" + unit.getName() + ").multiplier = " + paramStr, nfe);
                            }
                            if (paramDbl != parameterDefault[i]) {
                                throw new MQLGeneratorNotSupported(dim + " : Unit(" + unit.getName() + "), flagged as default, cannot have " + parameterLabel[i] + " = "
                                        + paramStr);
                            }
                        }
                    }
                }
            }
        }

        // Runs after the format loop, so a malformed multiplier on a modified unit is reported as
        // a format error before any "changing multiplier" error.
        if (dim.getCommand() == M1Object.Command.MODIFY) {
            for (M1Unit unit : dim.getModifiedUnits()) {
                if (null != unit.getNewName()) {
                    throw new MQLGeneratorNotSupported("Not supported operation : changing name of unit \"" + unit.getName() + "\" in " + dim);
                }
                if (null != unit.getLabel()) {
                    throw new MQLGeneratorNotSupported("Not supported operation : changing label of unit \"" + unit.getName() + "\" in " + dim);
                }
                if (null != unit.getMultiplier()) {
                    throw new MQLGeneratorNotSupported("Not supported operation : changing multiplier of unit \"" + unit.getName() + "\" in " + dim);
                }
                if (null != unit.getOffset()) {
                    throw new MQLGeneratorNotSupported("Not supported operation : changing offset of unit \"" + unit.getName() + "\" in " + dim);
                }
                if (null != unit.getIsDefault()) {
                    throw new MQLGeneratorNotSupported("Not supported operation : changing defaultness of unit \"" + unit.getName() + "\" in " + dim);
                }
            }
        }
    }

    @Override
    void visit_M1Unit(M1Unit unit) {
        super.visit_M1Unit(unit);
        // Property names on units use the same 255-byte limit as those on admin objects.
        for (M1Property p : unit.getAddedProperties()) {
            validateByteSize(p.getName(), PROPERTY_NAME_MAX_BYTES, unit, "property name");
        }
    }

    /**
     * A null name or a null pattern skips the check; otherwise the whole name must match.
     */
    void validateSQLness(String s, Pattern p, M1Element context) {
        if ((null != s) && (null != p) && (!p.matcher(s).matches())) {
            throw new MQLGeneratorException(context + " : name \"" + s + "\" contains unsupported characters or is too long" //
                    + " (it does not match: " + p + ")");
        }
    }

    @Override
    void visit_M1FlatTableType(M1FlatTableType fttype) {
        super.visit_M1FlatTableType(fttype);

        // (1) Check valid command
        if (fttype.getCommand() == M1Object.Command.MODIFY) {
            // On MODIFY, renaming, a masterdetail value, and any non-empty column or index list
            // are each rejected; null lists count as empty here.
            if (fttype.getM1Id().renaming()) {
                throw new MQLGeneratorNotSupported(fttype + ": not supported operation : renaming");
            }
            if (fttype.isMasterDetail() != null) {
                throw new MQLGeneratorNotSupported(fttype + ": not supported operation : changing masterdetail");
            }
            if ((null != fttype.getAddedColumns() && 0 < fttype.getAddedColumns().size()) //
                    || (null != fttype.getModifiedColumns() && 0 < fttype.getModifiedColumns().size()) //
                    || (null != fttype.getDeletedColumns() && 0 < fttype.getDeletedColumns().size())) {
                throw new MQLGeneratorNotSupported(fttype + ": not supported operation : changing columns");
            }
            if ((null != fttype.getAddedIndexes() && 0 < fttype.getAddedIndexes().size()) //
                    || (null != fttype.getModifiedIndexes() && 0 < fttype.getModifiedIndexes().size()) //
                    || (null != fttype.getDeletedIndexes() && 0 < fttype.getDeletedIndexes().size())) {
                throw new MQLGeneratorNotSupported(fttype + ": not supported operation : changing indexes");
            }
        }

        // (2) Check SQLness of table and column names
        final M1Id id = fttype.getM1Id();
        // The table name is checked in its local form derived from the NEW name; added columns are
        // checked by name and modified columns by their new name, where a null new name is
        // skipped.
        validateSQLness(M1Id.toLocalName(id, id.getName(NEW)), sqlTablePattern, fttype);
        for (M1FlatTableColumn c : fttype.getAddedColumns()) {
            validateSQLness(c.getName(), sqlColumnPattern, c);
        }
        for (M1FlatTableColumn c : fttype.getModifiedColumns()) {
            validateSQLness(c.getNewName(), sqlColumnPattern, c);
        }

        // (3) Check value types
        List<M1FlatTableColumn>[] columnLists = (List<M1FlatTableColumn>[]) new List[] { //
                fttype.getAddedColumns(), //
                fttype.getModifiedColumns(), //
        };
        // Defaults of added and modified columns are checked against each column's declared type,
        // with failures reported on the table; deleted columns are not checked.
        for (List<M1FlatTableColumn> columns : columnLists) {
            for (M1FlatTableColumn c : columns) {
                final String defaultValue = c.getDefaultValue();
                if ((null != defaultValue) && (defaultValue.length() > 0)) {
                    checkValueType(c.getDefaultValueType(), defaultValue, fttype, "Default");
                }
            }
        }
    }

    /**
     * One DeleteChecker is shared and reused for every admin object this checker visits.
     */
    private final DeleteChecker deleteChecker = new DeleteChecker();

    /**
     * An inner, non-static class so that it reads the enclosing checker's flags: elements
     * dispatched to visit_M1Attribute use attributeDeleteAuthorized, and those dispatched to
     * visit_M1AdminObject use otherDeleteAuthorized.
     */
    class DeleteChecker extends M1ElementVisitor {
        private void deleteCheck(M1AdminObject o, boolean deleteAuthorized) {
            // Only DELETE commands not flagged noWarning are examined; when authorized, a warning
            // is printed to stderr and processing continues, otherwise the deletion throws.
            if ((o.getCommand() == M1Object.Command.DELETE) && (!o.isNoWarning())) {
                if (!deleteAuthorized) {
                    throw new MQLGeneratorNotSupported("Not supported operation : deletion of " + o);
                } else {
                    System.err.println("WARNING: Allowing deletion of " + o);
                }
            }
            return;
        }

        @Override
        void visit_M1Attribute(M1Attribute a) {
            deleteCheck(a, attributeDeleteAuthorized);
        }

        @Override
        void visit_M1AdminObject(M1AdminObject o) {
            deleteCheck(o, otherDeleteAuthorized);
        }
    }
}
