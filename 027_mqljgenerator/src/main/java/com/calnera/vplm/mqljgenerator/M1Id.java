/*
 * Identifies a schema admin object by its admin type plus a two-slot array of names and symbolic
 * names, where slot OLD (0) holds the previous value and slot NEW (1) the current one, so a rename
 * is an id whose two names differ. Every constructor fills both slots alike, and only setName and
 * setSymbolicName can make them diverge. Keys, default symbolic names and ordering all read the
 * NEW slot. toString also shows the OLD key while a rename is pending.
 */
package com.calnera.vplm.mqljgenerator;

class M1Id implements Comparable<M1Id> {

    /**
     * Indexes into the name and symbolicName arrays: toString prints slot OLD as the "previously"
     * name, and getKey and compareTo use slot NEW.
     */
    static final int OLD = 0;
    static final int NEW = 1;

    enum AdminType {
        PACKAGE,
        DIMENSION,
        ATTRIBUTE,
        TYPE,
        RELATIONSHIP,
        INTERFACE,
        INDEX,
        UNIQUEKEY,
        COMMAND,
        MENU,
        PROGRAM,
        PATHTYPE,
        FLATTABLETYPE,
        RULE;

        /**
         * Lower-cases the constant name, so TYPE prints as "type"; getKey and the default symbolic
         * name are built from this form.
         */
        @Override
        public String toString () {
            return super.toString().toLowerCase();
        }
    }

    /**
     * COMMAND, MENU and PROGRAM are the only types that return false. The error after the switch
     * is reached only if AdminType gains a constant without a case here.
     */
    private static boolean isSupportedBySchemaInstaller (AdminType type) {
        switch (type) {
        case ATTRIBUTE:
        case DIMENSION:
        case TYPE:
        case RELATIONSHIP:
        case INTERFACE:
        case INDEX:
        case UNIQUEKEY:
        case PACKAGE:
        case PATHTYPE:
        case FLATTABLETYPE:
        case RULE:
            return true;
        case COMMAND:
        case MENU:
        case PROGRAM:
            return false;
        }
        throw new IncompatibleClassChangeError();
    }

    /**
     * Joins the lower-case type and the name with an at sign, e.g. ATTRIBUTE with "Weight" gives
     * "attribute@Weight".
     */
    static String getKey (AdminType adminType, String name) {
        return adminType + "@" + name;
    }

    //data
    private final AdminType adminType;
    private final String[] name;
    private final String[] symbolicName;

    //constructor(s)
    M1Id (AdminType adminType, String name) {
        this(adminType, name, null);
    }

    /**
     * Both slots get the same name and symbolic name, so a fresh id is not renaming; a null
     * symbolicName makes getSymbolicName derive one.
     */
    M1Id (AdminType adminType, String name, String symbolicName) {
        this.name = new String[2];
        this.symbolicName = new String[2];
        this.adminType = adminType;
        this.name[0] =  name;
        this.name[1] =  name;
        this.symbolicName[0] =  symbolicName;
        this.symbolicName[1] =  symbolicName;
    }
    
    M1Id (AdminType adminType, String[] name) {
        this(adminType, name, null);
    }
    
    /**
     * Copies the first two entries into fresh storage, so later setName calls do not write into
     * the caller's array; the array must hold at least two entries.
     */
    M1Id (AdminType adminType, String[] name, String symbolicName) {
        this.name = new String[2];
        this.symbolicName = new String[2];
        this.adminType = adminType;
        this.name[0] = name[0];
        this.name[1] = name[1];
        this.symbolicName[0] =  symbolicName;
        this.symbolicName[1] =  symbolicName;
    }
    
    //package access
    AdminType getAdminType () {
        return this.adminType;
    }

    String getAdminTypeName () {
        return this.adminType.toString();
    }

    /**
     * i is OLD or NEW; any other index throws ArrayIndexOutOfBoundsException.
     */
    String getName (int i) {
        return this.name[i];
    }
    
    void setName (int i, String n) {
        this.name[i] = n;
    }

    /**
     * For attributes and path types, drops everything up to and including the last dot, e.g.
     * "Owner.Weight" becomes "Weight". Other types, and names without a dot, come back unchanged.
     */
    static String toLocalName (M1Id id, String name) {
        String locName = name;
        switch (id.getAdminType()) {
        case ATTRIBUTE:
        case PATHTYPE:
            {
                int idx = locName.lastIndexOf('.');
                if (idx != -1) {
                    locName = locName.substring(idx + 1);
                }
            }
            break;
        default:
            break;
        }
        return locName;
    }

    /**
     * Keyed by the NEW name, so a renamed object is found under its new name.
     */
    String getKey () {
        return getKey(this.adminType, this.name[NEW]);
    }

    String getSymbolicName () {
        return getSymbolicName(NEW);
    }

    /**
     * With no symbolic name in slot i, falls back to type, underscore and name, e.g. TYPE "Part"
     * gives "type_Part".
     */
    String getSymbolicName (int i) {
        return this.symbolicName[i] == null
            ? this.adminType + "_" + this.name[i]
            : this.symbolicName[i]; 
    }

    void setSymbolicName (int i, String sn) {
        this.symbolicName[i] = sn;
    }

    boolean renaming () {
        return !this.name[0].equals(this.name[1]);
    }

    @Override
    public String toString () {
        String key = getKey();
        // Appends the OLD key only when the names differ, e.g. "type@B (previously type@A)".
        if (!this.name[0].equals(this.name[1])) {
            key = key + " (previously " + getKey(this.adminType, this.name[0]) + ")";
        }
        return key;
    }

    boolean isSupportedBySchemaInstaller () {
        return isSupportedBySchemaInstaller(this.adminType);
    }

    @Override
    public int compareTo (M1Id compared) {
        // Orders by the declaration order of AdminType first, then alphabetically by NEW name, so
        // ids of one type sort together.
        return (this.adminType == compared.adminType)
            ? this.name[NEW].compareTo(compared.name[NEW])
            : this.adminType.compareTo(compared.adminType);
    }
}
