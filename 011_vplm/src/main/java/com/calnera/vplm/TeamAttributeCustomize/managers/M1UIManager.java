package com.calnera.vplm.TeamAttributeCustomize.managers;

import com.calnera.vplm.TeamAttributeCustomize.AttributeCollection;
import com.calnera.vplm.TeamAttributeCustomize.AttributeCustomizeException;
import com.calnera.vplm.TeamAttributeCustomize.AttributeProperties;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.parameterizationUtilities.StringUtilities;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

public class M1UIManager implements IManager {

    private final IM1UIManager[] _M1UIManagers;
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("TeamAttributeCustomize"); // $NON-NLS-0$

    private static void debug(String text) {
        _trace.traceText("M1AttributeManager::" + text);
    }

    /**
     * Create the « M1UIManager » object.
     * 
     * @param context
     *            Matrix context
     * @param collection
     *            AttributeCollection
     * @param unused
     *            not used
     * @throws AttributeCustomizeException
     *             Report customization error
     */
    public M1UIManager(final Context context, final AttributeCollection collection, final String unused)
            throws AttributeCustomizeException {
        super();

        debug("M1AttributeManager"); // $NON-NLS-0$

        if (context == null) {
            debug("M1AttributeManager - Context is null."); // $NON-NLS-0$
            throw new AttributeCustomizeException("M1AttributeManager - Context is null."); // $NON-NLS-0$
        }

        // The sub-managers run in this order on update and remove: editable forms, read-only
        // forms, then tables.
        _M1UIManagers = new IM1UIManager[] { new FormsManager(context, collection),
                new ReadOnlyFormsManager(context, collection), new TablesManager(context, collection) };
    }

    private AttributeProperties[] _listUpdated = null;
    private AttributeProperties[] _listRemoved = null;

    @Override
    public int update(final AttributeProperties[] attributesList) {

        // Only the first list passed in is kept for rollback; later calls do not replace it.
        if (_listUpdated == null) {
            _listUpdated = attributesList;
        }

        //
        // Loop on each U/I to update
        //
        int result = 0;
        // Managers whose doIt() is false are skipped. The sum counts failures, since each manager
        // returns 0 for success and 1 for error.
        for (final IM1UIManager m1ui : _M1UIManagers) {
            //
            // Loop on each attribute to create
            //
            for (final AttributeProperties attr : attributesList) {
                if (m1ui.doIt()) {
                    result += m1ui.update(attr);
                }
            }
        }

        return result;
    }

    @Override
    public int remove(final AttributeProperties[] attributes) {

        if (_listRemoved == null) {
            _listRemoved = attributes;
        }

        //
        // Loop on each attribute to modify
        //
        int result = 0;
        for (final AttributeProperties attr : attributes) {
            //
            // Loop on each U/I to delete
            //
            for (final IM1UIManager m1ui : _M1UIManagers) {
                if (m1ui.doIt()) {
                    result += m1ui.remove(attr);
                }
            }
        }

        return result;
    }

    @Override
    public int deploy() {
        return 0;
    }

    /**
     * Rollback undoes the recorded calls: attributes that were updated are removed, and attributes
     * that were removed are added back.
     */
    @Override
    public int rollback() {
        int result = 0;
        final AttributeProperties[] removed = _listRemoved;

        if (_listUpdated != null) {
            result += remove(_listUpdated);
        }
        if (removed != null) {
            result += update(removed);
        }

        return result;
    }

    @Override
    public AttributeProperties[] checkDone(final AttributeProperties[] done) {
        return done;
    }

    /** Basis for all M1 external classes */
    public static interface IM1UIManager {

        /**
         * Must we do the action for this M1 UI.
         * 
         * @return TRUE if we do something for this M1 UI, FALSE otherwise
         */
        boolean doIt();

        /**
         * Add an attribute to this M1 UI
         * 
         * @return Process result ({@link M1UIManagerBase#OK} or {@link M1UIManagerBase#ERROR}).
         */
        int update(AttributeProperties prop);

        /**
         * Remove an attribute from this M1 UI
         * 
         * @return Process result ({@link M1UIManagerBase#OK} or {@link M1UIManagerBase#ERROR}).
         */
        int remove(AttributeProperties prop);

    }

    /** Basis for all M1 external classes */
    public static abstract class M1UIManagerBase implements IM1UIManager {

        protected static final int OK = 0;
        protected static final int ERROR = 1;

        protected final Context _context;
        protected final String _M1Application;
        protected final String[] _M1FormNames;
        protected final String[] _M1TableNames;
        protected final String[] _M1FormReadOnlyNames;
        protected final String[] _M1FormReadOnlyFields;
        protected final String[] _M1FormReadOnlySettings;

        /**
         * Create the « M1UIManagerBase » object.
         * 
         * @param context
         *            Matrix context
         * @param collection
         *            AttributeCollection
         * @throws AttributeCustomizeException
         *             Report customization error
         */
        public M1UIManagerBase(final Context context, final AttributeCollection collection)
                throws AttributeCustomizeException {
            this._context = context;

            //
            // Read M1 application name & forms & tables names
            //
            _M1Application = collection.getRegSuite();
            _M1FormNames = collection.getM1FormNames();
            _M1TableNames = collection.getM1TableNames();
            _M1FormReadOnlyNames = collection.getM1FormReadOnlyNames();
            _M1FormReadOnlyFields = collection.getM1FormReadOnlyFields();
            _M1FormReadOnlySettings = collection.getM1FormReadOnlySettings();
        }

    }

    /** Manager for Matrix M1 Forms */
    public static class FormsManager extends M1UIManagerBase {

        /** Name of the section separator field added to forms. */
        private static final String SECTION_SEPARATOR = "SectionSeparatorAttributeCustomize"; // $NON-NLS-0$

        /**
         * Create the « FormsManager » object.
         * 
         * @param context
         *            Matrix context
         * @param collection
         *            AttributeCollection
         * @throws AttributeCustomizeException
         *             Report customization error
         */
        public FormsManager(final Context context, final AttributeCollection collection)
                throws AttributeCustomizeException {
            super(context, collection);
        }

        @Override
        public boolean doIt() {
            return (_M1FormNames.length > 0);
        }

        @Override
        public int update(final AttributeProperties prop) {
            String admin = prop.getM1AdminName();
            // When no admin name is given, the field selects the attribute by its M1 name and no
            // "Admin Type" setting is written.
            boolean byRef = true;
            if (admin == null || "".equals(admin)) { // $NON-NLS-0$
                admin = prop.getM1Name();
                byRef = false;
            }

            //
            // Loop on each form to modify
            //
            for (final String formName : _M1FormNames) {
                //
                // Verify if the attribute symbolic name doesn't already exist in form
                //
                String fieldDump = MatrixUtilities.executeMQL(_context, "print form $1 select field dump $2", // $NON-NLS-0$
                        new String[] { formName, "|" }); // $NON-NLS-0$
                String[] fields = StringUtilities.splitString(fieldDump, "|"); // $NON-NLS-0$
                // t starts at the current field count, so each added field gets the next order
                // number: with 4 existing fields the separator takes order 5 and the attribute
                // field order 6.
                int t = fields.length;

                //
                // Add the custom header if it does not exist.
                //
                if (!StringUtilities.stringIsIn(SECTION_SEPARATOR, fields)) {
                    t++;
                    MatrixUtilities
                            .executeMQL(
                                    _context,
                                    "modify form $1 field add name $2 order $3 setting $4 $5 setting $6 $7", new String[] { //$NON-NLS-0$
                                            formName, SECTION_SEPARATOR, ((Integer) (t)).toString(), "Field Type", //$NON-NLS-0$
                                            "Section Separator", "Registered Suite", _M1Application }); //$NON-NLS-0$ //$NON-NLS-0$
                }

                // An attribute whose name is already a field of the form is skipped, so a repeated
                // update does not add a second field.
                if (!StringUtilities.stringIsIn(prop.getM1Name(), fields)) {

                    //
                    // Creation of fields
                    //
                    t++;
                    String cmd = "modify form $1 field add name $2 label $3 select $4 order $5"; // $NON-NLS-0$
                    List<String> arg = new ArrayList<String>();
                    arg.add(formName);
                    arg.add(prop.getM1Name());
                    arg.add(MatrixUtilities.getFirstNLSString(_M1Application) + ".Attribute." + prop.getM1Name()); // $NON-NLS-0$
                    arg.add("$<attribute[" + admin + "].value>"); // $NON-NLS-0$ //$NON-NLS-1$ //$NON-NLS-2$
                    arg.add(((Integer) (t)).toString());

                    //
                    // List of value
                    //
                    String[] list = prop.getValuesList();
                    boolean authorized = prop.getAuthorizedValues();
                    // Arguments $1 to $5 are already taken by the fixed part of the command; each
                    // setting pair then takes the next two placeholders, in step with the values
                    // added to arg.
                    int n = 6;
                    if ("Boolean".equalsIgnoreCase(prop.getAttributeType())) { // $NON-NLS-0$
                        cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        arg.add("Input Type"); // $NON-NLS-0$
                        arg.add("combobox"); // $NON-NLS-0$
                    } else if ("Date".equalsIgnoreCase(prop.getAttributeType())) { // $NON-NLS-0$
                        cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        arg.add("Input Type"); // $NON-NLS-0$
                        arg.add("textbox"); // $NON-NLS-0$

                        cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        arg.add("format"); // $NON-NLS-0$
                        arg.add("date"); // $NON-NLS-0$

                        cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        arg.add("Show Clear Button"); // $NON-NLS-0$
                        arg.add("true"); // $NON-NLS-0$
                    } else if (list == null || list.length == 0) {
                        cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        arg.add("Input Type"); // $NON-NLS-0$
                        arg.add("textbox"); // $NON-NLS-0$
                    } else if (authorized) {
                        cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        arg.add("Input Type"); // $NON-NLS-0$
                        arg.add("combobox"); // $NON-NLS-0$
                    } else {
                        cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        arg.add("Input Type"); // $NON-NLS-0$
                        arg.add("textbox"); // $NON-NLS-0$
                    }

                    //
                    // Read Only
                    //
                    cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                    cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                    arg.add("Editable"); // $NON-NLS-0$
                    String b;
                    if (prop.getReadOnly()) {
                        b = "false";
                    } else {
                        b = "true";
                    }
                    arg.add(b);

                    //
                    // Attribute type
                    //
                    cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                    cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                    arg.add("Field Type"); // $NON-NLS-0$
                    arg.add("attribute"); // $NON-NLS-0$

                    //
                    // Registered Suite
                    //
                    cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                    cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                    arg.add("Registered Suite"); // $NON-NLS-0$
                    arg.add(_M1Application);

                    //
                    // Required
                    //
                    cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                    cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                    arg.add("Required"); // $NON-NLS-0$
                    b = "false";
                    if (prop.getMandatory()) {
                        b = "true";
                    }
                    arg.add(b);

                    //
                    // Admin Type (if applied)
                    //
                    if (byRef) {
                        cmd += " setting $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        cmd += " $" + ((Integer) (n++)).toString(); // $NON-NLS-0$
                        arg.add("Admin Type"); // $NON-NLS-0$
                        arg.add(admin);
                    }

                    //
                    // Execution of the command
                    //
                    MatrixUtilities.executeMQL(_context, cmd, arg.toArray(new String[] {}));

                    //
                    // Verify if task was successful
                    //
                    fieldDump = MatrixUtilities.executeMQL(_context, "print form $1 select field dump $2", // $NON-NLS-0$
                            new String[] { formName, "|" }); // $NON-NLS-0$
                    fields = StringUtilities.splitString(fieldDump, "|"); // $NON-NLS-0$
                    // The first form where the field is still missing after the modify ends the
                    // method with ERROR; later forms are not processed.
                    if (!StringUtilities.stringIsIn(prop.getM1Name(), fields)) {
                        return ERROR;
                    }
                }
            }

            return OK;
        }

        @Override
        public int remove(final AttributeProperties prop) {

            //
            // Loop on each form to modify
            //
            for (final String formName : _M1FormNames) {
                String res = MatrixUtilities.executeMQL(_context, "print form $1 select $2 dump", new String[] { //$NON-NLS-0$
                        formName, "field[" + prop.getM1Name() + "].number" }); //$NON-NLS-0$,//$NON-NLS-1$

                // An empty answer means the form has no field of that name; the delete is then
                // skipped and the form is still checked below.
                if (!"".equalsIgnoreCase(res.trim())) { //$NON-NLS-0$
                    MatrixUtilities.executeMQL(_context, "modify form $1 field delete $2", new String[] { //$NON-NLS-0$
                            formName, res });
                }

                //
                // Remove the section separator if it is the last field
                //
                String fieldDump = MatrixUtilities.executeMQL(_context, "print form $1 select field dump $2", // $NON-NLS-0$
                        new String[] { formName, "|" });// $NON-NLS-0$
                String[] fields = StringUtilities.splitString(fieldDump, "|"); // $NON-NLS-0$

                res = MatrixUtilities.executeMQL(_context, "print form $1 select $2 dump;", new String[] { //$NON-NLS-0$
                        formName, "field[" + SECTION_SEPARATOR + "].number" }); //$NON-NLS-0$,//$NON-NLS-1$

                // The separator is deleted only when its field number equals the field count from
                // the dump taken after the attribute's field was deleted, i.e. when it is now the
                // last field. Example: a form with fields A, separator and X; after deleting X the
                // dump has 2 entries and the separator's number is 2, so it goes.
                if (String.valueOf(fields.length).equals(res)) {
                    MatrixUtilities.executeMQL(_context, "modify form $1 field delete $2", new String[] { //$NON-NLS-0$
                            formName, res });
                }

                //
                // Test if task successful.
                //
                if (StringUtilities.stringIsIn(prop.getM1Name(), fields)) {
                    return ERROR;
                }
            }

            return OK;
        }

    }

    /** Manager for Matrix M1 Tables */
    public static class TablesManager extends M1UIManagerBase {

        /**
         * Create the « TablesManager » object.
         * 
         * @param context
         *            Matrix context
         * @param collection
         *            AttributeCollection
         * @throws AttributeCustomizeException
         *             Report customization error
         */
        public TablesManager(final Context context, final AttributeCollection collection)
                throws AttributeCustomizeException {
            super(context, collection);
        }

        @Override
        public boolean doIt() {
            return (_M1TableNames.length > 0);
        }

        @Override
        public int update(final AttributeProperties prop) {
            String command = null;
            final String symb = prop.getM1Name();

            //
            // Loop on each table to modify
            //
            for (final String tableName : _M1TableNames) {
                //
                // Verify if the attribute symbolic name doesn't already exist in table
                //
                final String columnDump = MatrixUtilities.executeMQL(_context,
                        "print table $1 system select column dump $2", new String[] { tableName, "|" }); // $NON-NLS-0$//$NON-NLS-1$
                final String[] columns = StringUtilities.splitString(columnDump, "|");
                // A table that already has a column of this name is left alone.
                if (!StringUtilities.stringIsIn(symb, columns)) {
                    command = "mod table $1 system column name $2 label $3 businessobject $4"; // $NON-NLS-0$
                    command += " setting $5 $6"; // $NON-NLS-0$
                    command += " setting $7 $8"; // $NON-NLS-0$
                    MatrixUtilities.executeMQL(_context, command, new String[] { tableName, symb,
                            MatrixUtilities.getFirstNLSString(_M1Application) + ".Attribute." + prop.getM1Name(), // $NON-NLS-0$
                            prop.getM1Name(), "Column Type", "businessobject", "Registered Suite", _M1Application }); // $NON-NLS-$

                    //
                    // Verify if task was successful
                    //
                    final String columnDump2 = MatrixUtilities.executeMQL(_context,
                            "print table $1 system select column dump $2", new String[] { tableName, "|" }); // $NON-NLS-0$//$NON-NLS-1$
                    final String[] columns2 = StringUtilities.splitString(columnDump2, "|"); // $NON-NLS-0$
                    if (!StringUtilities.stringIsIn(symb, columns2)) {
                        return ERROR;
                    }
                }
            }

            return OK;
        }

        @Override
        public int remove(final AttributeProperties prop) {
            final String symb = prop.getM1Name();

            //
            // Loop on each table to modify
            //
            for (final String tableName : _M1TableNames) {
                //
                // Removal of columns
                //
                final String columnDump = MatrixUtilities.executeMQL(_context,
                        "print table $1 system select column dump $2", new String[] { tableName, "|" }); // $NON-NLS-0$//$NON-NLS-1$
                final String[] columns = StringUtilities.splitString(columnDump, "|");
                // Column positions from the dump are 0-based and the delete command expects
                // 1-based numbers, hence s + 1. Each delete is done with positions from the single
                // dump taken before any delete, so a second match in the same table would be
                // numbered from before the first removal.
                for (int s = 0; s < columns.length; s++) {
                    if (columns[s].equals(symb)) {
                        MatrixUtilities.executeMQL(_context, "mod table $1 system column delete $2", new String[] {
                                tableName, ((Integer) (s + 1)).toString() }); // $NON-NLS-0$
                    }
                }

                //
                // Verify if task was successful
                //
                final String columnDump2 = MatrixUtilities.executeMQL(_context,
                        "print table $1 system select column dump $2", new String[] { tableName, "|" }); // $NON-NLS-0$//$NON-NLS-1$
                final String[] columns2 = StringUtilities.splitString(columnDump2, "|"); // $NON-NLS-0$
                // The first table that still holds the column ends the method with ERROR; later
                // tables are not processed.
                if (StringUtilities.stringIsIn(symb, columns2)) {
                    return ERROR;
                }
            }

            return OK;
        }

    }

    /** Manager for Matrix M1 Forms - in ReadOnly mode */
    public static class ReadOnlyFormsManager extends M1UIManagerBase {

        /**
         * Create the « ReadOnlyFormsManager » object.
         * 
         * @param context
         *            Matrix context
         * @param collection
         *            AttributeCollection
         * @throws AttributeCustomizeException
         *             Report customization error
         */
        public ReadOnlyFormsManager(final Context context, final AttributeCollection collection)
                throws AttributeCustomizeException {
            super(context, collection);
        }

        @Override
        public boolean doIt() {
            // Always enabled; an empty list of read-only forms makes update and remove do nothing.
            return true;
        }

        @Override
        public int update(final AttributeProperties prop) {

            // Only read-only attributes are added to the read-only lists; update is a no-op for
            // the rest.
            if (!prop.getReadOnly()) {
                return OK;
            }

            //
            // Attribute name
            //
            String admin = prop.getM1AdminName();
            if (admin == null || "".equals(admin)) { // $NON-NLS-0$
                admin = prop.getM1Name();
            }

            int t;
            // The three read-only arrays are read with the same index, so they must have the same
            // length and line up entry for entry: form, field in that form, setting on that field.
            for (t = 0; t < _M1FormReadOnlyNames.length; t++) {
                final String num = MatrixUtilities.executeMQL(_context, "print form $1 select $2 dump", new String[] { // $NON-NLS-0$
                        _M1FormReadOnlyNames[t], "field[" + _M1FormReadOnlyFields[t] + "].number" }); // $NON-NLS-0$//$NON-NLS-1$

                final String values = MatrixUtilities
                        .executeMQL(
                                _context,
                                "print form $1 select $2 dump", new String[] { //$NON-NLS-0$
                                        _M1FormReadOnlyNames[t],
                                        "field[" + _M1FormReadOnlyFields[t] + "].setting[" + _M1FormReadOnlySettings[t] + "].value" }); // $NON-NLS-0$//$NON-NLS-1$ //$NON-NLS-2$

                String newvalues;
                // The admin name is appended without checking whether it is already in the list,
                // so a second update adds a duplicate entry.
                if (values != null && !"".equals(values)) {
                    newvalues = values + "," + admin; // $NON-NLS-0$
                } else {
                    newvalues = admin;
                }
                MatrixUtilities
                        .executeMQL(
                                _context,
                                "modify form $1 field modify $2 setting $3 $4", new String[] { // $NON-NLS-0$
                                        _M1FormReadOnlyNames[t], num, _M1FormReadOnlySettings[t], newvalues });
            }

            return OK;
        }

        @Override
        public int remove(final AttributeProperties prop) {

            //
            // Attribute name
            //
            String admin = prop.getM1AdminName();
            if (admin == null || "".equals(admin)) { // $NON-NLS-0$
                admin = prop.getM1Name();
            }

            int t;
            for (t = 0; t < _M1FormReadOnlyNames.length; t++) {
                final String num = MatrixUtilities.executeMQL(_context, "print form $1 select $2 dump;", new String[] { //$NON-NLS-0$
                        _M1FormReadOnlyNames[t], "field[" + _M1FormReadOnlyFields[t] + "].number" }); //$NON-NLS-0$ //$NON-NLS-1$ //$NON-NLS-2$

                final String values = MatrixUtilities
                        .executeMQL(
                                _context,
                                "print form $1 select $2 dump;", new String[] { //$NON-NLS-0$
                                        _M1FormReadOnlyNames[t],
                                        "field[" + _M1FormReadOnlyFields[t] + "].setting[" + _M1FormReadOnlySettings[t] + "].value" }); // $NON-NLS-0$//$NON-NLS-1$//$NON-NLS-2$
                // An empty setting ends the whole method with OK, so forms later in the list are
                // not visited.
                if (values == null || "".equals(values)) {
                    return OK;
                }

                //
                // Rewrite values
                //
                String result;
                if (values.trim().equalsIgnoreCase(admin)) {
                    result = ""; // $NON-NLS-0$
                } else {
                    result = values;

                    int count = 0;
                    boolean contin = true;
                    do {
                        count++;
                        int index = result.indexOf("," + admin + ","); // $NON-NLS-0$ //$NON-NLS-1$
                        if (index >= 0) {
                            result = result.substring(0, index)
                                    + result.substring(index + ("," + admin).length(), result.length()); // $NON-NLS-0$
                        } else if (result.startsWith(admin + ",")) { // $NON-NLS-0$
                            result = result.substring((admin + ",").length(), result.length()); // $NON-NLS-0$
                        } else {
                            index = result.length() - ("," + admin).length(); // $NON-NLS-0$
                            if (result.endsWith("," + admin)) { // $NON-NLS-0$
                                result = result.substring(0, index);
                            } else {
                                contin = false;
                            }
                        }
                    } while (contin && count < 100);
                }

                MatrixUtilities
                        .executeMQL(
                                _context,
                                "modify form $1 field modify $2 setting $3 $4", new String[] { // $NON-NLS-0$
                                        _M1FormReadOnlyNames[t], num, _M1FormReadOnlySettings[t], result });
            }

            return OK;
        }

    }

    /**
     * Convert the string passed in parameter in Real format. This string is only an adaptation for MATRIX This method must be used for every values which represent real numbers. The real format in MATRIX is the following :
     * xxxxxx.xxxxxx Conversion examples : 5 => 5.000000; 0.5 => 0.500000; .5 => 0.500000; -32 => -32.000000; What we must have : [-]xxxxxx.xxxxxx format, with six digits after the coma.
     * 
     * @param realValue
     *            the attribute value which will be converted
     * @return the converted value
     */
    public static final String getMatrixCompatibleRealValue(final String realValue) {
        // null or blank value gives zero
        if (null == realValue || "".equals(realValue.trim())) { // $NON-NLS-0$
            return "0.000000"; // $NON-NLS-0$
        }

        int decimalSeparatorLocation = realValue.indexOf('.');

        // no '.' -> this is an integer, the six decimal zeros are appended
        if (decimalSeparatorLocation < 0) {
            return realValue + ".000000"; // $NON-NLS-0$
        }

        // we go until the coma
        final StringBuffer result = new StringBuffer(decimalSeparatorLocation == 0 ? "0." // $NON-NLS-0$
                : realValue.substring(0, decimalSeparatorLocation + 1));

        // we add .00000 until there are six numbers after the coma
        for (int i = 0; i < 6; i++) {
            if (realValue.length() > decimalSeparatorLocation + i + 1) {
                result.append(realValue.charAt(decimalSeparatorLocation + i + 1));
            } else {
                result.append('0');
            }
        }

        return result.toString();
    }

}
