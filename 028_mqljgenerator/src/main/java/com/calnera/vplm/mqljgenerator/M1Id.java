/*
 * Identifies an admin object by a numeric admin type and a pair of names, old and new, which
 * differ when the object is being renamed. It builds string keys of the form "type@name" from the
 * new name and derives symbolic names lazily. Identifiers are ordered by admin type and then by
 * new name.
 */
package com.calnera.vplm.mqljgenerator;

class M1Id implements Comparable<M1Id> {
	static final int OLD = 0;
	static final int NEW = 1;

	static final int PACKAGE     = 0;
	static final int DIMENSION   = 1;
	static final int ATTRIBUTE   = 2;
	static final int TYPE        = 3;
	static final int RELATIONSHIP= 4;
	static final int INTERFACE   = 5;
	static final int APPLICATION = 6;
	static final int INDEX       = 7;
	static final int UNIQUEKEY   = 8;
	static final int COMMAND     = 9;
	static final int MENU        = 10;
	static final int PROGRAM     = 11;

	/**
	 * Command, menu and program are reported as unsupported, and any code outside 0 to 11 throws.
	 */
	static private boolean isSupportedBySchemaInstaller(int adminType) {
		switch (adminType) {
			case PACKAGE:
			case DIMENSION:
			case ATTRIBUTE:
			case TYPE:
			case RELATIONSHIP:
			case INTERFACE:
			case APPLICATION:
			case INDEX:
			case UNIQUEKEY:
				return true;
			case COMMAND:
			case MENU:
			case PROGRAM:
				return false;
			default:
				throw new MQLGeneratorException("isSupportedBySchemaInstaller : " + adminType + " is invalid");
		}
	}

	/**
	 * For example, TYPE with the name "X" gives "type@X".
	 */
	static String getKey(int adminType, String name) {
		return getAdminTypeName(adminType) + '@' + name;
	}

	static String getAdminTypeName(int adminType) {
		switch (adminType) {
			case PACKAGE:      return "package";
			case DIMENSION:    return "dimension";
			case ATTRIBUTE:    return "attribute";
			case TYPE:         return "type";
			case RELATIONSHIP: return "relationship";
			case INTERFACE:    return "interface";
			case APPLICATION:  return "application";
			case INDEX:        return "index";
			case UNIQUEKEY:    return "uniquekey";
			case COMMAND:      return "command";
			case MENU:         return "menu";
			case PROGRAM:      return "program";
			default:
				throw new MQLGeneratorException("Unknown M1AdminType " + adminType);
		}
	}

	M1Id(int adminType, String name) {
		this(adminType, name, null);
	}

	/**
	 * A single name fills both slots, so an id built this way is not a renaming.
	 */
	M1Id(int adminType, String name, String symbolicName) {
		this.adminType = adminType;
		this.name[OLD] = this.name[NEW] = name;
		this.symbolicName[OLD] = symbolicName;
		this.symbolicName[NEW] = symbolicName;
	}

	M1Id(int adminType, String[] name) {
		this(adminType, name, null);
	}

	/**
	 * Copies both entries out of the given array, which must hold at least two names.
	 */
	M1Id(int adminType, String[] name, String symbolicName) {
		this.adminType = adminType;
		this.name[OLD] = name[OLD];
		this.name[NEW] = name[NEW];
		this.symbolicName[OLD] = symbolicName;
		this.symbolicName[NEW] = symbolicName;
	}

	int getAdminType() {
		return adminType;
	}

	String getName(int which) {
		return name[which];
	}

	void setName(int which, String n) {
		name[which] = n;
	}

	/**
	 * For attributes the qualifier up to the last dot is dropped, so "A.b" becomes "b"; other
	 * admin types keep the name as is.
	 */
	static String toLocalName(final M1Id id, final String qualifiedName) {
		String res = qualifiedName;
		if (id.getAdminType() == M1Id.ATTRIBUTE) {
			final int i = res.lastIndexOf('.');
			if (i != -1) res = res.substring(i+1);
		}
		return res;
	}

	String getKey() {
		return getKey(this.adminType, this.name[NEW]);
	}

	String getAdminTypeName() {
		return getAdminTypeName(this.adminType);
	}

	String getSymbolicName() {
		return getSymbolicName(NEW);
	}

	/**
	 * When no symbolic name was given, builds one the first time and caches it per slot: "type_"
	 * plus the name, with slashes turned into @. For example, TYPE "a/b" gives "type_a@b".
	 */
	String getSymbolicName(int which) {
		if (symbolicName[which] == null) {
			symbolicName[which] = (getAdminTypeName() + '_' + name[which]).replace('/', '@');
		}
		return symbolicName[which];
	}
	boolean renaming() {
		return !name[OLD].equals(name[NEW]);
	}

	/**
	 * Shows the new key and, only during a renaming, the old key in parentheses.
	 */
	public String toString() {
		String s = getKey();
		if (!name[OLD].equals(name[NEW])) {
			s += " (previously " + getKey(this.adminType, this.name[OLD]) + ')';
		}
		return s;
	}

	boolean isSupportedBySchemaInstaller() {
		return isSupportedBySchemaInstaller(adminType);
	}

	/**
	 * Sorts by admin type code first, so packages come before dimensions, then by new name within
	 * a type; equal type and name compare as 0.
	 */
	public int compareTo(M1Id other) {
		if (this.adminType == other.adminType) {
			return this.name[NEW].compareTo(other.name[NEW]);
		}
		return (this.adminType < other.adminType) ? -1 : 1;
	}

	// ------------------------------------------------------------------------------------------
	private final int adminType;
	private final String name[] = new String[2];
	private final String symbolicName[] = new String[2];
}
