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
import matrix.db.JPO;
import matrix.util.StringItr;
import matrix.util.StringList;

/**
 * <b>Class</b> PeopleUtil<br>
 * Helpers for people accreditation, LCA tables and administrator persons.<br>
 */
public final class PeopleUtil {

	/** Table Name. */
    private static final String		TABLE_NAME						= "tn";

    /** Row Name. */
    private static final String		ROW_NAME						= "rn";

    /** Row Value. */
    private static final String		ROW_VAL							= "rv";

    /** JPO Name. */
    private static final String		JPO_NAME						= "VPLMPosTableUtil";

    /** JPO Method checkTable. */
    private static final String		JPO_METH_checkTable				= "checkTable";
    
    /** JPO Method checkFamilyForSolution. */
    private static final String		JPO_METH_checkFamilyForSolution		= "checkFamilyForSolution";

    /** JPO Method get security value name. */
    private static final String		VAL_TO_NAME						= "getSecurityLevelName";

    /** JPO Method get security level value. */
    private static final String		NAME_TO_VAL						= "getSecurityLevelValue";

    /** Table Confidentiality. */
    public static final String		TABLE_CONFIDENTIALITY			= "Confidentiality";

  /** Table Solution. */
  public static final String TABLE_SOLUTION = "Solution";

    /** Table Family. */
    public static final String		TABLE_FAMILY				= "Family";

    /** Table Visibility. */
    public static final String		TABLE_PROJECT_TEAM_VISIBILITY	= "Visibility";

    /** Solution Team. */
    public static final String		SOLUTION_TEAM					= "Team";

    /** Family Administrator. */
    public static final String		FAMILY_ADMIN					= "Admin";
    
    /** Family Local Administrator. */
    public static final String        FAMILY_LOCAL_ADMIN                  = "LocalAdmin";

    /**
     * Check the given row exists in the speficied LCA table.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sTableName
     *            the name of the table to check.
     * @param sRowName
     *            the name of the item.
     * @return <i>true</i> if the item exists, <i>false</i> otherwise.
     */
    public static boolean checkTable(Context context, String sTableName, String sRowName)
                    throws FrameworkException {
        // Starts false so that any failure of the JPO call below leaves the answer as "row not
        // found".
        boolean bSTC = false;
        
        // The JPO reads its arguments by these short keys, so the key constants must stay in sync
        // with the JPO side.
        Map map = new HashMap();
        map.put(TABLE_NAME, sTableName);
        map.put(ROW_NAME, sRowName);

        try {
            // The packed arguments are passed twice: once as the constructor arguments and once as
            // the method arguments of the JPO.
            String[] stab = JPO.packArgs(map);
            // The boxed Boolean is unboxed here; a null return would throw, and the catch turns
            // that into false as well.
            bSTC = (boolean) ((Boolean) JPO.invoke(context, JPO_NAME,
            		stab, JPO_METH_checkTable, stab, Boolean.class));
        } catch (Throwable t) {
            // any failure is reported as a missing row
        }
        // Callers cannot tell a missing row from a JPO or database error, since both yield false.
        return bSTC;
    }

    /**
     * Get the current person's accreditation.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param person
     *            the person.
     * @return a string corresponding the person's accrediation.
     */
    public static String getPersonAccreditation(Context context, Person person)
                    throws FrameworkException {
        // Stays null when the person has no stored accreditation value.
        String sLevelName = null;

        // The stored accreditation is a raw level value; the Confidentiality table maps it to its
        // display name.
        String sLevelValue = VPLMPosUtil.getPersonAccreditation(context, person);
        // An empty or null value skips the lookup, so no level and an empty level both return
        // null.
        if (sLevelValue != null && sLevelValue.length() != 0) {
            Map map = new HashMap();
            map.put(TABLE_NAME, TABLE_CONFIDENTIALITY);
            map.put(ROW_VAL, sLevelValue);

            try {
                String[] stab = JPO.packArgs(map);
                // Value to name direction of the table lookup; setPersonAccreditation uses the
                // reverse method.
                sLevelName = (String) JPO.invoke(context, JPO_NAME, 
                		stab, VAL_TO_NAME, stab, String.class);
            } catch (Throwable t) {
                // Unlike checkTable, lookup failures here are raised rather than swallowed,
                // keeping only the message.
                throw new FrameworkException(t.getMessage());
            }
        }
        
        return sLevelName;
    }

    /**
     * Set the given person's accreditation.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param person
     *            the person.
     * @param sLevelName
     *            the name of the level, may be <code>null</code>.
     */
    public static void setPersonAccreditation(Context context, Person person, String sLevelName)
                    throws FrameworkException {
        // Both null and the "_NONE_" marker mean clearing the accreditation, stored as an empty
        // value.
        if (sLevelName == null || sLevelName.equals("_NONE_")) {
            sLevelName = "";
        }

        String sLevelValue = "";

        // The empty name is never looked up, so clearing always writes an empty value.
        if (!sLevelName.isEmpty()) {
            Map map = new HashMap();
            map.put(TABLE_NAME, TABLE_CONFIDENTIALITY);
            map.put(ROW_NAME, sLevelName);

            try {
                String[] stab = JPO.packArgs(map);
                // Name to value direction of the table lookup; a name missing from the table
                // yields whatever the JPO returns.
                sLevelValue = (String) JPO.invoke(context, JPO_NAME,
                        stab, NAME_TO_VAL, stab, String.class );
            } catch (Throwable t) {
                throw new FrameworkException(t.getMessage());
            }
        }
        
        // Writes only when the value changes, avoiding a needless modification of the person. A
        // null stored accreditation always leads to a write.
        String sCurrentValue = VPLMPosUtil.getPersonAccreditation(context, person);
        if(sCurrentValue == null || !sCurrentValue.equals(sLevelValue)) {
            VPLMPosUtil.setPersonAccreditation(context, person, sLevelValue);           
        }
    }

    /**
     * Check the given person is an administrator.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sPerson
     *            the name of the person.
     * @lca.businessinterface
     */
    public static boolean isAdministratorPerson(Context context,
            String sPerson) throws FrameworkException {
        // Thin delegation kept so callers depend only on this class.
        return (boolean)VPLMAdminUtil.isAdministratorPerson(context,
                                                 sPerson);
    }

    /**
     * Set the given person is an administrator.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sPerson
     *            the name of the person.
     * @lca.businessinterface
     */
    public static void setAdministratorPerson(Context context, String sPerson)
                    throws FrameworkException {
        VPLMAdminUtil.setAdministratorPerson(context, sPerson);
    }

    /**
     * Unset the given person as an administrator.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sPerson
     *            the name of the person.
     * @lca.businessinterface
     */
    public static void unsetAdministratorPerson(Context context,
            String sPerson) throws FrameworkException {
        VPLMAdminUtil.unsetAdministratorPerson(context, sPerson);
    }

    /**
     * Enable email and iconMail for the given administrator.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sPerson
     *            the name of the person.
     * @lca.businessinterface
     */
    public static void enableAdminPersonMail(Context context, String sPerson)
                    throws FrameworkException {
        // Arguments go through $n placeholders rather than being concatenated, so the person name
        // is passed as a value. The iconmail language property is set to "kernel" alongside
        // enabling mail.
        VPLMAdminUtil.mqlCommand(context, "modify person $1 enable email enable iconmail property $2 value $3",
                new String[] {sPerson, "IconMailLanguagePreference", "kernel"});
    }

    /**
     * Disable email and iconMail for the given administrator.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sPerson
     *            the name of the person.
     * @lca.businessinterface
     */
    public static void disableAdminPersonMail(Context context, String sPerson)
                    throws FrameworkException {
        // Mirrors enableAdminPersonMail, also setting the same language property, so both paths
        // leave the property identical.
        VPLMAdminUtil.mqlCommand(context, "modify person $1 disable email disable iconmail property $2 value $3",
                new String[] {sPerson, "IconMailLanguagePreference", "kernel"});
    }

    /**
     * Set the given password for the given administrator.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sPerson
     *            the name of the person.
     * @param sPassword
     *            the password.
     * @lca.businessinterface
     */
    public static void changeAdminPersonPassword(Context context,
            String sPerson, String sPassword)
            throws FrameworkException {
        // The password is a placeholder argument, not part of the command text.
        VPLMAdminUtil.mqlCommand(context, "modify person $1 password $2",
                new String[] {sPerson, sPassword});
    }

    /**
     * Check if the given role M1 administration exists.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sRole
     *            the name of the role.
     * @lca.businessinterface
     */
    public static boolean doesAdminRoleExists(Context context,
            String sRole) throws FrameworkException {
        return (boolean)VPLMAdminUtil.doesAdminRoleExists(context,
                                                     sRole);
    }

    /**
     * Associates a list of role to a given administrator.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sPerson
     *            the name of the person.
     * @param sRoles
     *            the list of roles to assign.
     * @lca.businessinterface
     */
    public static void assignAdminPersonRoles(Context context,
                    String sPerson, StringList sRoles)
            throws FrameworkException {
        // Builds one command with a placeholder per role. For example, roles A and B give "modify
        // person $1 assign role $2 assign role $3" with arguments person, A, B.
        StringBuffer sbMQL = new StringBuffer("modify person $1");
        List<String> laMQL = new ArrayList<String>();
        laMQL.add(sPerson);
        // Placeholder $1 is the person, so role numbering starts at 2 and must advance in step
        // with laMQL.
        int idx = 2;

        // An empty role list still issues "modify person $1" with no assignments.
        for (StringItr it = new StringItr(sRoles); it.next();) {
            sbMQL.append(" assign role $").append(Integer.toString(idx++));
            laMQL.add(it.obj());
        }
        VPLMAdminUtil.mqlCommand(context, sbMQL.toString(), laMQL.toArray(new String[] {}));
    }

    /**
     * Create an M1 administrator
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sName
     *            the name of the M1 admin person to create
     * @param sVault
     *            the vault of the M1 admin person to create
     * @lca.businessinterface
     */
    public static void createAdminPerson(Context context, String sName,
                    String sVault) throws FrameworkException {
        // The person is created with iconmail enabled and all access in the given vault in one
        // command.
        VPLMAdminUtil.mqlCommand(context, "add person $1 enable iconmail access all vault $2",
                new String[] {sName, sVault});
    }

    /**
     * Delete an M1 administrator
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sName
     *            the name of the M1 admin person to delete
     * @lca.businessinterface
     */
    public static void deleteAdminPerson(Context context, String sName)
            throws FrameworkException {
        // Deletes the administrative person by name.
        VPLMAdminUtil.mqlCommand(context, "delete person $1", new String[] {sName});
    }

    /**
     * Check If the role is associated to the Solution.
     * 
     * @param context
     *            the eMatrix <code>Context</code> object.
     * @param sSolution the solution (Not NULL)
     * @param sFamily the name of the family containing the role to check.
     * @lca.businessinterface
     */
    public static boolean checkFamilyForSolution(Context context, String sSolution, String sFamily) {
        // False is both the negative answer and the result of any failure below.
        boolean bSTC = false;

        Map map = new HashMap();
        // Here the solution goes in the row key and the family in the table key, the reverse of
        // how checkTable is called.
        map.put(ROW_NAME, sSolution);
        map.put(TABLE_NAME, sFamily);
        
        try {
            String[] stab = JPO.packArgs(map);
            // As in checkTable, a null or failed result is swallowed and reported as not
            // associated.
            bSTC = (boolean) ((Boolean) JPO.invoke(context, JPO_NAME, 
            		stab, JPO_METH_checkFamilyForSolution, stab, Boolean.class));
        } catch (Throwable t) {
            // any failure is reported as not associated
        }
        // Returns whether the family is associated with the solution.
        return bSTC;
    }
    
    /**
     * Check the security model Administrator "Role.Admin" exists.
     * 
     * @param context an eMatrix <code>Context</code> object.
     * @return <i>true</i> if the row exists, <i>false</i> otherwise.
     */
    public static boolean initialize(Context context) throws FrameworkException {
        // get "Role.Admin" from "Table.Family"
        return checkTable(context, TABLE_FAMILY, FAMILY_ADMIN);
    }
}
