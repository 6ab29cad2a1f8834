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
 * The <code>PeopleUtil</code> class is a starter utility for People & Organization.
 */
public final class PeopleUtil
{
	/**
	 * Keys of the argument map packed for the VPLMPosTableUtil JPO; the JPO reads its inputs by
	 * these keys.
	 */
	private static final String TABLE_NAME = "tn";
	private static final String ROW_NAME = "rn";
	private static final String ROW_VAL = "rv";
	private static final String JPO_NAME = "VPLMPosTableUtil";
	/**
	 * JPO method that maps a stored security level value to its row name.
	 */
	private static final String VAL_TO_NAME  = "getSecurityLevelName";
	/**
	 * JPO method that maps a row name to its stored security level value.
	 */
	private static final String NAME_TO_VAL  = "getSecurityLevelValue";
	
	/**
	 * Positional MQL query: $1 type, $2 name, $3 revision, $4 where clause, $5 select, $6 dump
	 * separator.
	 */
	private static final String MQL_COMMAND = "temp query bus $1 $2 $3 where $4 select $5 dump $6";
	/**
	 * $1 and $2 are put into the quoted literals by plain text replacement, so callers must reject
	 * values holding a single quote first.
	 */
	private static final String WHERE_CLAUSE = "attribute[PLMEntity.PLM_ExternalID] == '$1' && attribute[PLMPosAbstractTableRef.V_row_name] == '$2'";
	/**
	 * Selects the row names of the table instances under the matched table reference; this is used
	 * to list families for a solution.
	 */
	private static final String SELECT = "from[PLMPosAbstractTableInst].to.attribute[PLMPosAbstractTableRef.V_row_name].value";

	/**
	* Indicates if a table exists and contains a row.
	* 
	* @param context
	*            Current context.
	* @param tableName
	*            Name of the config table to check.
	* @param rowName
	*            Name of the row.
	* @return True if the table exists and contains the row, false otherwise.
	* @throws FrameworkException
	*            Exception if problems occured during the validation.
	*/
	public static boolean checkTable(Context context, String tableName, String rowName) throws FrameworkException {
		// When the resources are not in the database, every table check passes, so callers do not
		// fail on a light stack.
		if ( !arePnOResourcesInDB(context)) {
			return true;
		}
		boolean ret = false;
		// A quote would end the quoted literal early; such names are reported as absent instead.
		if (containsQuote(tableName) || containsQuote(rowName)) {
			return ret;
		}
		try {
			String table = tableName;
			// The table name is replaced first. A table name holding the text "$2" would then also
			// be replaced by the row name.
			String where = WHERE_CLAUSE.replace("$1", table).replace("$2", rowName);
			// Selects only ids; any non-empty dump means at least one matching table reference
			// exists.
			String result = (VPLMAdminUtil.mqlCommand(context, MQL_COMMAND, new String[] { "PLMPosAbstractTableRef", "*", "---", where, "id", "|" }));
			if (!result.isEmpty()) {
				ret = true;
			}
		}
		catch(FrameworkException e){
		}
		// Query failures are swallowed above, so an error reads as "table or row absent" rather
		// than throwing.
		return ret;
	}

	/**
	 * For a given person, finds its security level from the
	 * Abstract Tables.
	 * @param context
	 *            Current context.
	 * @param person
	 *            Person to find security level.
	 * @return The security level of the person.
	 * @throws FrameworkException
	 *            Exception if problems occured during the query.
	 */
	public static String getPersonAccreditation(Context context, Person person) throws FrameworkException {
		// Stays null when the person has no stored accreditation.
		String ret = null;
		String sec = VPLMPosUtil.getPersonAccreditation(context, person);
		// A null or empty stored value skips the JPO lookup and returns null.
		if ( sec != null && sec.length() != 0 ) {
			Map programMap = new HashMap();
			programMap.put(TABLE_NAME, TABLE_CONFIDENTIALITY);
			programMap.put(ROW_VAL, sec);
			try {
				String[] args = JPO.packArgs(programMap);
				// The packed args are passed both as the constructor args and as the method args.
				String resultStr = (String)JPO.invoke(context, JPO_NAME, args, VAL_TO_NAME, args, String.class);
				ret = resultStr;
			}
			catch ( Throwable e ) {
				// Any failure in the JPO call, including errors, is rethrown with its message
				// only; the cause is not attached.
				throw new FrameworkException(e.getMessage());
			}
		}
		return  ret;
	}

	/**
	 * Sets the security level on a user.
	 * @param context
	 *            Current context.
	 * @param person
	 *            Person to change accreditation.
	 * @param sec
	 *            New security level of the person.
	 * @throws FrameworkException
	 */
	public static void setPersonAccreditation(Context context, Person person, String sec) throws FrameworkException {
		// "_NONE_" and null both mean clearing the accreditation, which is stored as an empty
		// value.
		if (sec == null || sec.equals("_NONE_")) {
			sec = "";
		}
		String secValue = "";
		// The empty value is stored as is, without a table lookup.
		if ( !sec.isEmpty() ) {
			Map programMap = new HashMap();
			programMap.put(TABLE_NAME, TABLE_CONFIDENTIALITY);
			programMap.put(ROW_NAME, sec);
			try {
				String[] args = JPO.packArgs(programMap);
				secValue = (String) JPO.invoke(context, JPO_NAME, args, NAME_TO_VAL, args, String.class);
			}
			catch ( Throwable e ) {
				throw new FrameworkException(e.getMessage());
			}
		}
		String currentValue = VPLMPosUtil.getPersonAccreditation(context, person);
		// Skips the write when the stored value already matches, which avoids needless
		// modifications. A null current value always leads to a write.
		if ( currentValue != null && currentValue.equals(secValue) ) { // Attribute already set
			return;
		}
		VPLMPosUtil.setPersonAccreditation(context, person, secValue); 
	}

	/**
	 * Indicates if a person is administrator.
	 * 
	 * @param context
	 *            Current context.
	 * @param personName
	 *            Name of the person to check.
	 * @return True if person is administrator, false otherwise.
	 * @throws FrameworkException
	 */
	public static boolean isAdministratorPerson(Context context, String personName) throws FrameworkException {
		return VPLMAdminUtil.isAdministratorPerson(context, personName);
	}
	
	/**
	 * Sets the administrator flag to true of the given person.
	 * @param context
	 *            Current context.
	 * @param personName
	 *            Name of the person to set administrator.
	 * @throws FrameworkException if any error in processing the data
	 */
	public static void setAdministratorPerson(Context context, String personName) throws FrameworkException {
		VPLMAdminUtil.setAdministratorPerson(context, personName);
	}
	
	/**
	 * Sets the administrator flag to false of the given person.
	 * @param context
	 *            Current context.
	 * @param personName
	 *            Name of the person to set not administrator.
	 * @throws FrameworkException if any error in processing
	 */
	public static void unsetAdministratorPerson(Context context, String personName) throws FrameworkException {
		VPLMAdminUtil.unsetAdministratorPerson(context, personName);
	}
	
	/**
	 * Enables administrator person email.
	 * 
	 * @param context
	 *            Current context.
	 * @param personName
	 *            Name of the person to change email state.
	 * @throws FrameworkException if any error in executing MQL command
	 */
	public static void enableAdminPersonMail(Context context, String personName) throws FrameworkException {
		VPLMAdminUtil.mqlCommand(context, "modify person $1 enable email", new String[] { personName });
	}
	
	/**
	 * Disables administrator person email.
	 * 
	 * @param context
	 *            Current context.
	 * @param personName
	 *            Name of the person to change email state.
	 * @throws FrameworkException
	 */
	public static void disableAdminPersonMail(Context context, String personName) throws FrameworkException {
		VPLMAdminUtil.mqlCommand(context, "modify person $1 disable email", new String[] { personName });
	}
	
	/**
	 * Changes the password of an administrator person.
	 * 
	 * @param context
	 *            Current context.
	 * @param personName
	 *            Name of the person to change password.
	 * @param password
	 *            New password.
	 * @throws FrameworkException
	 */
	public static void changeAdminPersonPassword(Context context, String personName, String password) throws FrameworkException {
		VPLMAdminUtil.mqlCommand(context, "modify person $1 password $2", new String[] { personName, password });
	}

	/**
	 * Indicates if a role exist.
	 * 
	 * @param context
	 *            Current context.
	 * @param roleName
	 *            Name of the role to check
	 * @return True if role exists, false otherwise.
	 * @throws FrameworkException
	 *            Exception if problems occured during the validation.
	 */
	public static boolean doesAdminRoleExists(Context context, String roleName) throws FrameworkException {
		return VPLMAdminUtil.doesAdminRoleExists(context, roleName);
	}
	
	/**
	 * Changes the assignment of an administrator person roles.
	 * 
	 * @param context
	 *            Current context.
	 * @param personName
	 *            Name of the person to change roles.
	 * @param roles
	 *            New roles.
	 * @throws FrameworkException if any error in executing MQL command
	 */
	public static void assignAdminPersonRoles(Context context, String personName, StringList roles) throws FrameworkException {
		// Builds one "assign role $n" clause per role, numbered from $2 because $1 is the person
		// name. For example, two roles give "modify person $1 assign role $2 assign role $3".
		StringBuilder command = new StringBuilder( "modify person $1" );
		List args = new ArrayList();
		args.add(personName);
		int i = 2;
		StringItr itr = new StringItr (roles);
		while ( itr.next() ) {
			command.append(" assign role $").append(Integer.toString(i++));
			args.add(itr.obj());
		}
		// With an empty role list the command is just "modify person $1".
		VPLMAdminUtil.mqlCommand(context, command.toString(), (String[])args.toArray(new String[0]));
	}
	
	/**
	 * Creates an administrator person.
	 * 
	 * @param context
	 *            Current context.
	 * @param personName
	 *            Name of the person.
	 * @param vaultName
	 *            Name of the default person vault.
	 * @throws FrameworkException if any error in executing MQL command
	 */
	public static void createAdminPerson(Context context, String personName, String vaultName) throws FrameworkException {
		// The new person is created with email enabled and all access, in the given vault.
		VPLMAdminUtil.mqlCommand(context, "add person $1 enable email access all vault $2", new String[] { personName, vaultName });
	}
	
	/**
	 * Deletes an administrator person.
	 * 
	 * @param context
	 *            Current context.
	 * @param personName
	 *            Name of the person to delete.
	 * @throws FrameworkException if any error in executing MQL command
	 */
	public static void deleteAdminPerson(Context context, String personName) throws FrameworkException {
		VPLMAdminUtil.mqlCommand(context, "delete person $1", new String[] { personName });
	}

	/**
	 * Indicates if a solution table exists and contains a row.
	 * 
	 * @param context
	 *            Current context.
	 * @param tableValue
	 *            Name of the init table to check.
	 * @param rowName
	 *            Name of the row.
	 * @return True if the table exists and contains the row, false otherwise.
	 */
	public static boolean checkFamilyForSolution(Context context, String tableValue, String rowName)
	{
		// Same light-stack shortcut as checkTable: the check always passes.
		if ( !arePnOResourcesInDB(context)) {
			return true;
		}
		boolean ret = false;
		// tableValue is not checked for quotes because it is only compared against the results,
		// never put into the query.
		if (containsQuote(rowName)) {
			return ret;
		}
		try {
			// The query always targets the Solution table; rowName picks the solution row.
			String table = TABLE_SOLUTION;
			String where = WHERE_CLAUSE.replace("$1", table).replace("$2", rowName);
			String result = VPLMAdminUtil.mqlCommand(context, MQL_COMMAND, new String[] { "PLMPosAbstractTableRef", "*", "---", where, SELECT, "|" });
			if (!result.isEmpty()) {
				String resultStr = result;
				// The dump holds the family names under that solution, separated by "|". For
				// example, "Admin|LocalAdmin" contains the family "LocalAdmin".
				List<String> families = VPLMAdminUtil.split( resultStr, "|" );
				if ( families.contains(tableValue) ) {
					ret = true;
				}
			}
		}
		catch(FrameworkException e){
		}
		return ret;
	}

	/**
	 * Indicates if People & Organization module is ready.
	 * Test if resources are in the database: init table Family.
	 * @param context
	 * @return True is People & Organization module is ready.
	 * @throws FrameworkException
	 */
	public static boolean initialize(Context context) throws FrameworkException {
		// The module counts as ready when the Family table holds the Admin row, or when the
		// resources are not in the database at all.
		return PeopleUtil.checkTable(context, TABLE_FAMILY, FAMILY_ADMIN);
	}

	/**
	 * Indicates if a value contains a single quote, which cannot appear in a quoted where clause literal.
	 */
	private static boolean containsQuote(String value) {
		// Null counts as holding no quote.
		return value != null && value.indexOf('\'') >= 0;
	}
	
	/**
	 * Indicates if People & Organization resources are in the database.
	 * @param context
	 * @return false if the LIGHT_EVP_STACK environment value is "true", true otherwise.
	 */
	public static boolean arePnOResourcesInDB( Context context )
	{
            boolean ret = true;
            try {
                // Only a case-insensitive "true" marks a light stack; an unset or other value
                // keeps the resources present.
                String isLightStack = Environment.getValue(context, "LIGHT_EVP_STACK");
                if (isLightStack != null && isLightStack.equalsIgnoreCase("true")) {
					ret = false;
				}
             } catch ( MatrixException e ) {
                // If the environment cannot be read, the resources are taken to be present, which
                // keeps the table checks active.
                return true;
             }
		return  ret;
	}
	
	// Solution constants
	/**
	 * Table name for the table Confidentiality.
	 */
	public static final String TABLE_CONFIDENTIALITY	= "Confidentiality";
	/**
	 * Table name for the table Solution.
	 */
	public static final String TABLE_SOLUTION				= "Solution";
	/**
	 * Table name for the table Family.
	 */
	public static final String TABLE_FAMILY					= "Family";
	/**
	 * Table name for the table Visibility.
	 */
	public static final String TABLE_PROJECT_TEAM_VISIBILITY = "Visibility";
	
	/**
	 * Solution value for the table Solution.
	 * Indicates Team solution.
	 */
	public static final String SOLUTION_TEAM						= "Team";
	/**
	 * Solution value for the table Solution.
	 * Indicates VPM solution.
	 */
	public static final String SOLUTION_VPM							= "VPM";
	
	/**
	 * Preferred solution values.
	 */
	public static final String PREFERRED_SOLUTION_VPM						= "VPLM";
	/**
	 * Preferred solution value for Team.
	 */
	public static final String PREFERRED_SOLUTION_TEAM						= "TEAM";
	
	/**
	 * Family value for the table Family.
	 * Indicates Admin family.
	 */
	public static final String FAMILY_ADMIN					= "Admin";
	/**
	 * Family value for the table Family.
	 * Indicates LocalAdmin family.
	 */
	public static final String FAMILY_LOCAL_ADMIN			= "LocalAdmin";

}
