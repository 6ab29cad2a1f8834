package com.calnera.vplm.posbusinessmodel;

import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.vplm.posmodel.VPLMAdminUtil;
import com.calnera.vplm.posmodel.VPLMPosUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringItr;
import matrix.util.StringList;

/**
 * This class is an utility which provides some features regarding to the people
 * (accreditation, administrator role)
 */
public final class PeopleUtil {
	// JPO argument key for the table name
	private static final String TABLE_NAME = "tn";

	// JPO argument key for the row name
	private static final String ROW_NAME = "rn";

	// JPO argument key for the row value
	private static final String ROW_VAL = "rv";

	// JPO name
	private static final String JPO_NAME = "VPLMPosTableUtil";

	// JPO method name to query table
	private static final String JPO_METH_checkTable = "checkTable";
	
	// JPO method name to check a family against a solution
	private static final String JPO_METH_checkFamilyForSolution = "checkFamilyForSolution";

	// JPO method name to convert an accreditation value to its name
	private static final String VAL_TO_NAME = "getSecurityLevelName";

	// JPO method name to convert an accreditation name to its value
	private static final String NAME_TO_VAL = "getSecurityLevelValue";

	/**
	 * Product configuration and Options confidentiality levels table name
	 */
	public static final String TABLE_CONFIDENTIALITY = "Confidentiality";

	/**
	 * Product configuration and Options solution table name
	 */
	public static final String TABLE_SOLUTION = "Solution";
	
	/**
	 * Product configuration and Options family table name
	 */
	public static final String TABLE_FAMILY = "Family";

	/**
	 * Project All visibility table name
	 */
	public static final String TABLE_PROJECT_TEAM_VISIBILITY = "Visibility";

	/**
	 * Team solution value
	 */
	public static final String SOLUTION_TEAM = "Team";

	/**
	 * VPLM solution value
	 */
	public static final String SOLUTION_VPM = "VPM";
	
	/**
	 * VPLM solution to be applied value
	 */
	public static final String PREFERRED_SOLUTION_VPM = "VPLM";

	/**
	 * Team solution to be applied value
	 */
	public static final String PREFERRED_SOLUTION_TEAM = "TEAM";
	
	/**
	 * Product configuration and Options administrator role
	 */
	public static final String FAMILY_ADMIN = "Admin";

	/**
	 * Product configuration and Options local administrator role
	 */
	public static final String FAMILY_LOCAL_ADMIN = "LocalAdmin";

	/**
	 * Check whether a row exists in a table
	 *
	 * @param cxt
	 *            the context
	 * @param tableName
	 *            the table name
	 * @param rowName
	 *            the row name
	 * @return <b>true</b> if the row is found or P&O resources are not
	 *         available, <b>false</b> otherwise or on error
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static boolean checkTable(Context cxt, String tableName, String rowName) throws FrameworkException {

		// When P&O is disabled every row counts as present, so callers never block on a table that
		// is absent.
		if (!arePnOResourcesInDB(cxt)) {
			return true;
		}
		
		// initialization
		boolean result = false;
		Map params = new HashMap();
		params.put(TABLE_NAME, tableName);
		params.put(ROW_NAME, rowName);

		try {
			// invoke JPO method
			String[] args = JPO.packArgs(params);
			// A null result or any failure of the JPO lands in the catch and yields false, so
			// false does not tell a missing row apart from an error.
			result = ((Boolean) JPO.invoke(cxt, JPO_NAME, args, JPO_METH_checkTable, args, Boolean.class)).booleanValue();
		} catch (Throwable throwable) {
			// Every Throwable, Errors included, is swallowed here; only arePnOResourcesInDB's
			// result and the JPO lookup decide the outcome.
			result = false;
		}

		return result;
	}

	/**
	 * Get a person accreditation
	 *
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person
	 * @return only one value which is the name (not the alias) of the
	 *         accreditation
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static String getPersonAccreditation(Context cxt, Person person) throws FrameworkException {
		String result = null;

		// get the accreditation value
		String val = VPLMPosUtil.getPersonAccreditation(cxt, person);
		// A null or empty accreditation skips the JPO and returns null, not an empty name.
		if (val != null && val.length() != 0) {
			Map params = new HashMap();
			params.put(TABLE_NAME, TABLE_CONFIDENTIALITY);
			params.put(ROW_VAL, val);
			try {
				// invoke JPO method
				String[] args = JPO.packArgs(params);
				result = (String) JPO.invoke(cxt, JPO_NAME, args, VAL_TO_NAME, args, String.class);
			} catch (Throwable throwable) {
				// Unlike checkTable, a lookup failure here propagates as FrameworkException and
				// keeps only the message, not the cause.
				throw new FrameworkException(throwable.getMessage());
			}
		}

		return result;
	}

	/**
	 * Assign a security level to a person
	 * 
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person
	 * @param name
	 *            the name (not the alias) of the security level to assign
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static void setPersonAccreditation(Context cxt, Person person, String name) throws FrameworkException {
		// define the default accreditation
		if (name == null || name.equals("_NONE_")) {
			// Null and "_NONE_" both map to the empty accreditation, which skips the JPO lookup
			// and clears the person's value below.
			name = "";
		}

		String acc = "";
		if (!name.isEmpty()) {
			// get the value of the accreditation
			Map params = new HashMap();
			params.put(TABLE_NAME, TABLE_CONFIDENTIALITY);
			params.put(ROW_NAME, name);

			try {
				// invoke JPO method
				String[] args = JPO.packArgs(params);
				acc = (String) JPO.invoke(cxt, JPO_NAME, args, NAME_TO_VAL, args, String.class);
			} catch (Throwable throwable) {
				// A failed name-to-value lookup aborts before the current accreditation is read or
				// changed.
				throw new FrameworkException(throwable.getMessage());
			}
		}

		// skip if the accreditation is unchanged
		String val = VPLMPosUtil.getPersonAccreditation(cxt, person);
		// The call is skipped when the stored value already equals the target, including when both
		// are empty; a null stored value always leads to the assignment.
		if (val != null && val.equals(acc))
			return;

		// assign new accreditation
		VPLMPosUtil.setPersonAccreditation(cxt, person, acc);
	}

	/**
	 * Test if a person is POS administrator
	 *
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person to check
	 * @return <b>true</b> if the person is administrator, <b>false</b>
	 *         otherwise
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static boolean isAdministratorPerson(Context cxt, String person) throws FrameworkException {
		return VPLMAdminUtil.isAdministratorPerson(cxt, person);
	}

	/**
	 * Set a person as POS administrator
	 *
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person to set
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static void setAdministratorPerson(Context cxt, String person) throws FrameworkException {
		VPLMAdminUtil.setAdministratorPerson(cxt, person);
	}

	/**
	 * Unset a person as POS administrator
	 *
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person to set
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static void unsetAdministratorPerson(Context cxt, String person) throws FrameworkException {
		VPLMAdminUtil.unsetAdministratorPerson(cxt, person);
	}

	/**
	 * Enable the mail feature
	 * 
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static void enableAdminPersonMail(Context cxt, String person) throws FrameworkException {
		// The person name is passed as a bound $1 argument, not concatenated into the command.
		VPLMAdminUtil.mqlCommand(cxt, "modify person $1 enable email", new String[] { person });
	}

	/**
	 * Disable the mail feature
	 * 
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static void disableAdminPersonMail(Context cxt, String person) throws FrameworkException {
		VPLMAdminUtil.mqlCommand(cxt, "modify person $1 disable email", new String[] { person });
	}

	/**
	 * Change the password
	 * 
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person
	 * @param pw
	 *            the password
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static void changeAdminPersonPassword(Context cxt, String person, String pw) throws FrameworkException {
		// The password travels as a bound $2 argument, so it is not spliced into the command text.
		VPLMAdminUtil.mqlCommand(cxt, "modify person $1 password $2", new String[] { person, pw });
	}

	/**
	 * Test if a role exists
	 *
	 * @param cxt
	 *            the context
	 * @param role
	 *            the role to check
	 * @return <b>true</b> if the role exists, <b>false</b> otherwise
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static boolean doesAdminRoleExists(Context cxt, String role) throws FrameworkException {
		return VPLMAdminUtil.doesAdminRoleExists(cxt, role);
	}

	/**
	 * Assign roles to a person
	 * 
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person
	 * @param roles
	 *            the roles to assign
	 */
	public static void assignAdminPersonRoles(Context cxt, String person, StringList roles) throws FrameworkException {
		// create request
		StringBuffer mqlCommand = new StringBuffer("modify person $1");
		List lst = new ArrayList();
		lst.add(person);

		int id = 2;
		// Role placeholders are numbered from $2 because $1 holds the person, so {"A","B"} gives
		// "modify person $1 assign role $2 assign role $3" with arguments [person, A, B].
		for (StringItr itr = new StringItr(roles); itr.next();) {
			mqlCommand.append(" assign role $").append(Integer.toString(id++));
			lst.add((String) itr.obj());
		}

		// With an empty role list the command is just "modify person $1", run with the person as
		// its only argument.
		VPLMAdminUtil.mqlCommand(cxt, mqlCommand.toString(), (String[]) lst.toArray(new String[0]));
	}

	/**
	 * Create a person and give access to a single vault
	 * 
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person
	 * @param vault
	 *            the vault
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static void createAdminPerson(Context cxt, String person, String vault) throws FrameworkException {
		// The new person gets email enabled and access to all of the given vault in a single
		// command.
		VPLMAdminUtil.mqlCommand(cxt, "add person $1 enable email access all vault $2", new String[] { person, vault });
	}

	/**
	 * Delete a person
	 * 
	 * @param cxt
	 *            the context
	 * @param person
	 *            the person
	 * @exception FrameworkException
	 *                throw by POS API
	 */
	public static void deleteAdminPerson(Context cxt, String person) throws FrameworkException {
		VPLMAdminUtil.mqlCommand(cxt, "delete person $1", new String[] { person });
	}
	
	/**
	 * Check whether a configuration options family fits a person family
	 *
	 * @param cxt
	 *            the context
	 * @param congigurationOptionsFamily
	 *            the configuration options family
	 * @param personFamily
	 *            the person family
	 * @return <b>true</b> if the families match or P&O resources are not
	 *         available, <b>false</b> otherwise or on error
	 */
	public static boolean checkFamilyForSolution(Context cxt, String congigurationOptionsFamily, String personFamily) {

		// Same rule as checkTable: with P&O disabled any pair of families is accepted.
		if (!arePnOResourcesInDB(cxt)) {
			return true;
		}
		
		// initialization
		boolean result = false;
		Map params = new HashMap();
		// The person family goes under the table-name key and the configuration options family
		// under the row-name key; keep this order to match the JPO argument names.
		params.put(ROW_NAME, congigurationOptionsFamily);
		params.put(TABLE_NAME, personFamily);

		// invoke JPO method
		try {
			String[] args = JPO.packArgs(params);
			// Only checkTable unboxes with booleanValue(); here auto-unboxing applies, and a null
			// return throws NullPointerException, which the catch turns into false.
			result = ((Boolean) JPO.invoke(cxt, JPO_NAME, args, JPO_METH_checkFamilyForSolution, args, Boolean.class));
		} catch (Throwable throwable) {
			// An error gives false, so the families are treated as not matching.
			result = false;
		}

		return result;
	}
	
	// checks that the family table holds the administrator row
	public static boolean initialize(Context cxt) throws FrameworkException {
		// Returns true whenever P&O is disabled, even though no table is read.
		return checkTable(cxt, PeopleUtil.TABLE_FAMILY, PeopleUtil.FAMILY_ADMIN);
	}
	
	/**
	 * Check if P&O features are available
	 *
	 * @param iContext
	 *            the context
	 * 
	 * @return <b>true</b> if P&O resources are available, <b>false</b> if
	 *         LIGHT_EVP_STACK is set to true
	 */
    public static boolean arePnOResourcesInDB (Context iContext) {
		boolean atStart = true;  // By default we authorize P&O
		try {
			// Only the exact text "true", ignoring case, disables P&O; any other value or an unset
			// variable leaves it enabled.
			String value = Environment.getValue(iContext, "LIGHT_EVP_STACK");
			if (null!=value && value.equalsIgnoreCase("true"))
				atStart = false; // If LIGHT_EVP_STACK==true then we disable P&O
		} catch (MatrixException ex) {
			// On failure the variable is read as unset, so a lookup error keeps P&O enabled.
			atStart = true;  // on error, P&O is considered available
		}
		return atStart;
	}
}
