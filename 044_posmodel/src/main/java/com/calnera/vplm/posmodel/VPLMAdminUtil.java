package com.calnera.vplm.posmodel;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.Pattern;
import matrix.util.StringItr;
import matrix.util.StringList;

public abstract class VPLMAdminUtil implements DomainConstants {

	// role
	/** <code>SELECT_ID</code> Role name used as id */
	public static final String SELECT_ID = "name";
	public static final String MX_PID_SELECTABLE = "physicalid";
	public static final String MX_LID_SELECTABLE = "logicalid";
	/** <code>SELECT_PROPERTY_TYPE</code> Type property */
	public static final String SELECT_PROPERTY_TYPE = "property[type].value";
	/** <code>SELECT_PROPERTY_STARTUP</code> Startup property */
	public static final String SELECT_PROPERTY_STARTUP = "property[startup].value";
	/** <code>SELECT_PROPERTY_ACCREDITATION</code> Accreditation property */
	public static final String SELECT_PROPERTY_ACCREDITATION = "property[ACCREDITATION].value";
	public static final String SELECT_PROPERTY_FAMILY = "property[FAMILY].value";
	public static final String SELECT_PROPERTY_SOLUTION = "property[SOLUTION].value";
	public static final String SELECT_PROPERTY_VISIBILITY = "maturity";
	public static final String SELECT_PROPERTY_VISIBILITY_LEGACY = "property[vplm_readAbility].value";

	/** <code>SELECT_PARENT</code> Parent relationship */
	public static final String SELECT_PARENT = "parent";
	/** <code>SELECT_CHILD</code> Children relationship */
	public static final String SELECT_CHILD = "child";
	/** <code>SELECT_ANCESTOR</code> Parents relationship */
	public static final String SELECT_ANCESTOR = "ancestor";
	/** <code>SELECT_HIDDEN</code> Hidden flag */
	public static final String SELECT_HIDDEN = "hidden";
	/** <code>SELECT_ISANORG</code> Organization attribute */
	public static final String SELECT_ISANORG = "isanorg";
	/** <code>SELECT_ISAPRJ</code> Project attribute */
	public static final String SELECT_ISAPRJ = "isaproject";
	/** <code>SELECT_BUSINESS</code> Business attribute */
	public static final String SELECT_BUSINESS = "business";
	/** <code>SELECT_NOTBUSINESS</code> Opposite of Business attribute */
	public static final String SELECT_NOTBUSINESS = "!" + SELECT_BUSINESS;
	/** <code>SELECT_ASSIGNMENT</code> Assignment relationship */
	public static final String SELECT_ASSIGNMENT = "assignment";
	public static final String SELECT_ASSIGNED_PROJECT = SELECT_ASSIGNMENT + ".project";

	/** <code>SELECT_PERSON</code> Person agent */
	public static final String SELECT_PERSON = "person";

	/** <code>SELECT_PROPERTY_PREFERRED_CONTEXT</code> property Preferred Context */
	public static final String SELECT_PROPERTY_PREFERRED_CONTEXT = "preferred";
	/** <code>SELECT_PROPERTY_PREFERRED_CONTEXT_VALUE</code> property Preferred Context */
	public static final String SELECT_PROPERTY_PREFERRED_CONTEXT_VALUE
	= "property[preference_VPLMIntegVPLMContext].value";

	/** <code>PROPERTY_STARTUP</code> Startup property name */
	private static final String PROPERTY_STARTUP = "startup";
	/** <code>PROPERTY_VISIBILITY_LEGACY</code> Visibility property name */
	private static final String PROPERTY_VISIBILITY_LEGACY = "vplm_readAbility";
	/** <code>PROPERTY_ACCREDITATION</code> Accreditation property name */
	protected static final String PROPERTY_ACCREDITATION = "ACCREDITATION";
	private static final String PROPERTY_FAMILY = "FAMILY";
	private static final String PROPERTY_SOLUTION = "SOLUTION";
	/** <code>PROPERTY_PREFERRED_CONTEXT</code> Preferred Context property name */
	public static final String PROPERTY_PREFERRED_CONTEXT = "preference_VPLMIntegVPLMContext";

	public static final String PROPERTY_VISIBILITY_PUBLIC = "Public";
	public static final String PROPERTY_VISIBILITY_PROTECTED = "Protected";
	public static final String PROPERTY_VISIBILITY_PRIVATE = "Private";
	public static final String PROPERTY_VISIBILITY_NONE = "";

	private static final String MATURITY_PUBLIC = "public";
	private static final String MATURITY_PROTECTED = "protected";
	private static final String MATURITY_PRIVATE = "private";
	private static final String MATURITY_NONE = "";

	private static final List maturities;

	private static final List visibilities;

	private static final StringList selectables;

	/** <code>VPM</code> VPM solution */
	private static final String VPM = "VPM";
	/** <code>Team</code> Team solution */
	protected static final String Team = "Team";
	/** <code>Corp</code> Suffix of the corporate roles */
	private static final String Corp = "Corporate";
	/** <code>PROPERTY_TITLE</code> Title property name */
	public static final String PROPERTY_TITLE = "Title";
	public static final String SELECT_PROPERTY_TITLE = "property[" + PROPERTY_TITLE + "].value";

	public static final String SELECT_ROLE_ID = "name";
	public static final String SELECT_ROLE_NAME = "name";
	public static final String SELECT_ROLE_DESC = "description";
	public static final String SELECT_ROLE_TYPE = "property[type].value";
	public static final String SELECT_ROLE_STARTUP = "property[startup].value";
	public static final String SELECT_ROLE_ORIGINATED = "originated";
	public static final String SELECT_ROLE_MODIFIED = "modified";
	public static final String SELECT_ROLE_PARENT = "parent";
	public static final String SELECT_ROLE_CHILD = "child";
	public static final String SELECT_ROLE_ASSIGNMENT = "assignment";
	public static final String SELECT_ROLE_ACCREDITATION = "property[ACCREDITATION].value";

    public static final String SELECT_PRJ_ID = "name";
    public static final String SELECT_PRJ_NAME = "name";
    public static final String SELECT_PRJ_DESC = "description";
    public static final String SELECT_PRJ_TYPE = "property[type].value";
    public static final String SELECT_PRJ_STARTUP = "property[startup].value";
    public static final String SELECT_PRJ_ORIGINATED = "originated";
    public static final String SELECT_PRJ_MODIFIED = "modified";
    public static final String SELECT_PRJ_PARENT = "parent";
    public static final String SELECT_PRJ_CHILD = "child";
    public static final String SELECT_PRJ_ASSIGNMENT = "assignment";
    public static final String SELECT_PRJ_ACCREDITATION = "property[ACCREDITATION].value";
	public static final String SELECT_PRJ_VISIBILITY = "maturity";
	public static final String SELECT_PRJ_VISIBILITY_LEGACY = "property[vplm_readAbility].value";

    public static final String SELECT_CTX_ID = "name";
    public static final String SELECT_CTX_NAME = "name";
    public static final String SELECT_CTX_DESC = "description";
    public static final String SELECT_CTX_TYPE = "property[type].value";
    public static final String SELECT_CTX_STARTUP = "property[startup].value";
    public static final String SELECT_CTX_ORIGINATED = "originated";
    public static final String SELECT_CTX_MODIFIED = "modified";
    public static final String SELECT_CTX_PARENT = "parent";
    public static final String SELECT_CTX_CHILD = "child";
    public static final String SELECT_CTX_ASSIGNMENT = "assignment";
    public static final String SELECT_CTX_ACCREDITATION = "property[ACCREDITATION].value";

    public static final String TYPE_PRJ = "Project";
    public static final String TYPE_ROLE = "Role";
    public static final String TYPE_CTX = "Security Context";
    public static final String TYPE_ORG = "Organization";
    public static final String TYPE_PLANT;

    protected static final String TYPE_ADMIN_PERSON = "person";
    protected static final String TYPE_GROUP = "group";

    protected static final String ASAPRJ = " asaproject ";
    protected static final String ASAPRJGRP = " asaprojectgroup ";

    /**
     * Roles are the entries that are neither projects nor organizations and whose parent is not
     * both. That last part leaves out security contexts.
     */
    protected static final String ISAROLE = " ( isaproject==FALSE && isanorg==FALSE"
											+ " && !(parent.isanorg==TRUE && parent.isaproject==TRUE) ) ";
    protected static final String ISAPRJ = " ( isaproject==TRUE ) ";
    protected static final String ISANORG = " ( isanorg==TRUE ) ";
    protected static final String ISACTX = " ( parent.isanorg==TRUE && parent.isaproject==TRUE ) ";

    protected static final String SET_ROLE_TYPE = " property type value ";
    protected static final String SET_ROLE_STARTUP = " property " + PROPERTY_STARTUP + " value ";
	protected static final String SET_ROLE_FAMILY = " property " + PROPERTY_FAMILY + " value ";
	protected static final String SET_ROLE_VISIBILITY = " maturity ";
	protected static final String SET_ROLE_VISIBILITY_LEGACY = " property " + PROPERTY_VISIBILITY_LEGACY + " value ";
	protected static final String SET_ROLE_SOLUTION = " property " + PROPERTY_SOLUTION + " value ";

    protected static final String SET_USER_ACCREDITATION = " property " + PROPERTY_ACCREDITATION + " value ";
    protected static final String REM_USER_ACCREDITATION = " remove property " + PROPERTY_ACCREDITATION + " ";

    protected static final String REMOVE = " remove ";
    protected static final String REM_ROLE_CHILD = REMOVE + SELECT_CHILD + " ";

    protected static final String ASSIGN_PERSON = " assign " + SELECT_PERSON + " ";
    protected static final String UNASSIGN_PERSON = " remove assign person ";
    protected static final String ASSIGN_ROLE = " assign role ";
    protected static final String UNASSIGN_ROLE = " remove assign role ";

	public static final String CTX = "ctx::";

	// syntax
	protected static final String PIPE = "|";
	public static final String DOT = ".";
	protected static final String WHITELIST = "[^a-zA-Z0-9_:%#!/<>\\+\\-\\$\\(\\)]";
	protected static final String QUOTE = "\"";
	protected static final String SPACE = " ";
	protected static final String COMMA = ",";
	protected static final String SEP = "^";
	protected static final String TRUE = "TRUE";
	protected static final String FALSE = "FALSE";
	protected static final String ANDOP = " && ";
	protected static final String EQOP = " == ";
	protected static final String CONST = " const ";
	protected static final String LEFT = " ( ";
	protected static final String RIGHT = " ) ";
	protected static final String SIMPLE = "'";
	private static final String DOLLAR = "$";

	// mql
    public static final String LIST = " list role ";
    protected static final String PRINT = " print role ";
    protected static final String MODIFY = " modify role ";
    protected static final String CREATE = " add role ";
    protected static final String DELETE = " delete role ";

    protected static final String LISTP = " list person ";
    protected static final String PRINTP = " print person ";
    protected static final String MODIFYP = " modify person ";

    protected static final String QUERYCNX = " query connection ";
    protected static final String MODIFYCNX = " modify connection ";

    protected static final String TYPE = " type ";
    protected static final String SELECT = " select ";
    protected static final String WHERE = " where ";
    protected static final String DUMP = " dump | ";
    protected static final String TCL = " tcl ";
    protected static final String DUMPSEP = " dump | recordseparator ^";

	protected static final String ILLROLE = "Role name must not be null";
	protected static final String ILLATTR = "Attribute map must not be null";
	protected static final String ILLEVEL = "Level must not be negative";
	protected static final String ILLTYPE = "Unknown type";
	protected static final String NOROLE = "Role does not exist";
	protected static final String NOPRJ = "Project does not exist";
	protected static final String NOORG = "Organization does not exist";
	protected static final String VIZ_OUT_OF_RANGE = "Visibility is out of range {" + PROPERTY_VISIBILITY_PUBLIC
			+ ", " + PROPERTY_VISIBILITY_PROTECTED + ", " + PROPERTY_VISIBILITY_PRIVATE + "}";
	protected static final String VIZ_NOT_LEGAL = "Visibility cannot be wider than parent visibility";
	protected static final String VIZ_NOT_DOWN = "Visibility cannot be downgraded";

	static {
		StringList selParams = new StringList();
	    selParams.addElement(DomainConstants.SELECT_ID);
	    selParams.addElement(SELECT_NAME);
	    selParams.addElement(SELECT_DESCRIPTION);
	    selParams.addElement(SELECT_PROPERTY_TYPE);
	    selParams.addElement(SELECT_PROPERTY_STARTUP);
	    selParams.addElement(SELECT_ORIGINATED);
	    selParams.addElement(SELECT_MODIFIED);
	    selParams.addElement(SELECT_PROPERTY_ACCREDITATION);
	    selParams.addElement(SELECT_PROPERTY_FAMILY);
	    selParams.addElement(SELECT_PROPERTY_SOLUTION);
	    selParams.addElement(SELECT_PROPERTY_VISIBILITY);
	    selParams.addElement(SELECT_PROPERTY_VISIBILITY_LEGACY);
	    selParams.addElement(SELECT_PROPERTY_TITLE);

	    selectables = selParams.unmodifiableCopy();
	}

	static {
		List<String> visibility = new ArrayList<>();
		visibility.add(PROPERTY_VISIBILITY_PUBLIC);
		visibility.add(PROPERTY_VISIBILITY_PROTECTED);
		visibility.add(PROPERTY_VISIBILITY_PRIVATE);
		visibility.add(PROPERTY_VISIBILITY_NONE);

		visibilities = Collections.unmodifiableList(visibility);

		List<String> maturity = new ArrayList<>();
		maturity.add(MATURITY_PUBLIC);
		maturity.add(MATURITY_PROTECTED);
		maturity.add(MATURITY_PRIVATE);
		maturity.add(MATURITY_NONE);

		maturities = Collections.unmodifiableList(maturity);
	}

	static {
		// Resolved once, when the class loads, from the schema property.
		TYPE_PLANT = PropertyUtil.getSchemaProperty("type_Plant");
	}

    /**
     * <code>getSecurityContexts</code> Given the name of an assigned Role, returns
     * the Security Contexts for that Role. Users of this API will need to convert the
     * MapList results into whatever formats are needed in their implementations. POS objects
     * need to be contructed using the returned name, for example.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value - Role name
	 * @param pattern a <code>String</code> value - Security Context name pattern
     *  (* wildcard is supported) or null if no filtering is to be
     *  applied to the name.
	 * @param selectables a <code>StringList</code> value - List of selectables including
     *  objectId.
	 * @param filter a <code>String</code> value - Filter expression used to locate a
     *  single Security Context; otherwise, returns all
     *  Security Contexts.
	 * @return a <code>MapList</code> value
	 * @exception FrameworkException if operation fails
	 */
    protected static MapList getSecurityContexts(final Context context,
            final String role, String pattern, StringList selectables,
            final String filter) throws FrameworkException {
    	// A null pattern becomes an empty Pattern, which is relied on to match every context name.
    	MapList list = new MapList();
        if (pattern == null) pattern = "";
        Pattern name = new Pattern(pattern);
        // Works on a copy without duplicates, so adding name does not change the caller's list.
        // Name is always selected because callers build their results from it.
        if (selectables == null) selectables = new StringList();
        selectables = removedups( selectables );
        if (!selectables.contains( SELECT_NAME )) {
            selectables.addElement( SELECT_NAME );
        }
        String command = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
											new String[] { role, SELECT_CHILD, PIPE });
        StringList ctx = split( command, PIPE );
        for (StringItr cx = new StringItr( ctx ); cx.next(); ) {
            String ctxname = cx.obj();
            if (name.match( ctxname )) {
                // A separate list query is run for each child that matches. A parse failure drops
                // only that child.
                command = MqlUtil.mqlCommand(context, "list role $1 where $2 select "
											 + SELECT_PARAMS( selectables, 3 )
											 + " tcl ",
											 SELECT_VALUES(ctxname, WHERE( TYPE_CTX, filter ),
														   selectables));

                try {
                    MapList maplist = TclParser.parse( command );
                    list.addAll( maplist );
                } catch (Throwable ignore) {
					// parse failed
				}
            }
        }

    	return list;
    }

	/**
	 * <code>doesAdminRoleExists</code> Checks whether a Role of the given name exists.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value - Role name
	 *
	 * @return boolean true if object exists
	 * @exception FrameworkException if operation fails
	 */
    public static boolean doesAdminRoleExists(Context context, String role) throws FrameworkException {
    	boolean flag = false;
    	if(role == null) {
    		throw new IllegalArgumentException( ILLROLE );
    	}

    	String command = MqlUtil.mqlCommand(context, "list role $1",
										new String[]{role});

        // Listing by exact name returns that name only when the role exists. Any other output,
        // including an empty one, counts as absent.
        if(command.equals(role)) {
        	flag = true;
        }
        return flag;
    }

    /**
     * <code>deleteAdminRole</code> Delete the role
     *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value - Role name
	 * @exception FrameworkException if operation fails
     */
    protected static void deleteAdminRole(final Context context, final String role) throws FrameworkException {
    	if(role == null) {
    		throw new IllegalArgumentException( ILLROLE );
    	}
    	mqlCommand(context, "delete role $1", role);
    }

	/**
	 * <code>renameAdminRole</code> Rename the admin role
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value - Role name
	 * @param newroleName a <code>String</code> value - New Role name
	 * @exception FrameworkException if operation fails
	 */
    protected static void renameAdminRole(Context context, String role, String newroleName) throws FrameworkException {
    	if (role == null || newroleName == null) {
    		throw new IllegalArgumentException( ILLROLE );
    	} else if (doesAdminRoleExists(context, newroleName)) {
    		throw new FrameworkException( ILLROLE );
    	}
    	mqlCommand(context, "modify role $1 name $2", role, newroleName);
    }

    public static String getAssignedProjects(final Context context, final String personName) throws FrameworkException {
    	// The result is wrapped in pipes, so a caller can test for "|name|" and match whole
    	// project names only.
    	String assignedProjects = PIPE + MqlUtil.mqlCommand(context, "print person $1 select $2 dump $3",
															new String[] {
																personName,
																SELECT_ASSIGNED_PROJECT, PIPE
															}) + PIPE;
    	return assignedProjects;
    }

    /**
     * <code>create</code> Create the Admin Role, Project Space, or Context.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value - Role name
	 * @param type a <code>String</code> value - Role or Project do declare type of
     *  administration entity
	 * @param parent a <code>String</code> value - not used
	 * @param base a <code>String</code> value - not used
	 * @param values a <code>Map</code> value - map of attribute name and value pairs;
     *  keys called "description" ...
	 * @exception FrameworkException if operation fails
	 */
    protected static void create(final Context context, String role, final String type, final String parent,
			final String base, final Map values) throws FrameworkException {
    	// Null or empty names are rejected before anything is sent.
    	if(role == null || role.length() <= 0) {
    		throw new IllegalArgumentException( ILLROLE );
    	}
    	if (!check( type )) {
    		throw new IllegalArgumentException( ILLTYPE );
    	}

		// The command and the out list grow together. Placeholder $n must match element n-1 of
		// out. For example, with a description and a startup value the command is "add role $1
		// description $2 property $3 value $4".
		List out = new ArrayList();
		StringBuilder cmd = new StringBuilder("add role $1");
		out.add(role);
		int parm = 2;
		if (values != null) {
			String desc = (String)values.get( SELECT_DESCRIPTION );
			if (desc != null && desc.length() > 0) {
				cmd.append(" description $" + Integer.toString(parm++));
				out.add(desc);
			}
			String startup = (String)values.get( SELECT_PROPERTY_STARTUP );
			if (startup != null && startup.length() > 0) {
				cmd.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
				out.add(PROPERTY_STARTUP);
				out.add(startup);
			}
			String visibility = (String)values.get( SELECT_PROPERTY_VISIBILITY );
			if (visibility != null && visibility.length() > 0) {
				// Only the four entries of visibilities are accepted, and the empty one never
				// reaches this point. The value is written both as the legacy property and as the
				// lower-case maturity.
				if (visibilities.contains(visibility)) {
					cmd.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
					out.add(PROPERTY_VISIBILITY_LEGACY);
					out.add(visibility);
					cmd.append(" maturity $" + Integer.toString(parm++));
					out.add(visibility.toLowerCase());
				} else {
					throw new FrameworkException( VIZ_OUT_OF_RANGE );
				}
			} else {
				// The legacy key is only read when the maturity key is absent or empty.
				visibility = (String)values.get( SELECT_PROPERTY_VISIBILITY_LEGACY );
				if (visibility != null && visibility.length() > 0) {
					if (visibilities.contains(visibility)) {
						cmd.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
						out.add(PROPERTY_VISIBILITY_LEGACY);
						out.add(visibility);
						cmd.append(" maturity $" + Integer.toString(parm++));
						out.add(visibility.toLowerCase());
					} else {
						throw new FrameworkException( VIZ_OUT_OF_RANGE );
					}
				}
			}
			String family = (String)values.get( SELECT_PROPERTY_FAMILY );
			if (family != null && family.length() > 0) {
				cmd.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
				out.add(PROPERTY_FAMILY);
				out.add(family);
			}
			String solution = (String)values.get( SELECT_PROPERTY_SOLUTION );
			if (solution != null && solution.length() > 0) {
				cmd.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
				out.add(PROPERTY_SOLUTION);
				out.add(solution);
			}
			String accreditation = (String)values.get( SELECT_PROPERTY_ACCREDITATION );
			// A non-numeric accreditation is skipped, and the role is still created without it.
			if (accreditation != null && accreditation.length() > 0) {
				try {
					// make sure the value is numeric
					Integer.parseInt(accreditation);

					cmd.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
					out.add(PROPERTY_ACCREDITATION);
					out.add(accreditation);
				} catch (NumberFormatException ignore) {
					// not a number, ignore it
				}
			}
			String title = (String)values.get( SELECT_PROPERTY_TITLE );
			// A title made only of whitespace is treated as absent, unlike the other values, which
			// are only checked for zero length.
			if (title != null && !title.trim().isEmpty()) {
				cmd.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
				out.add(PROPERTY_TITLE);
				out.add(title);
			}
		}

		// The project or project group keyword is appended after all placeholders. Any other
		// supported type creates a plain role.
		if (TYPE_PRJ.equals(type)) {
			cmd.append(ASAPRJ);
		} else if (TYPE_GROUP.equals(type)) {
			cmd.append(ASAPRJGRP);
		}

		mqlCommand(context, cmd.toString(), (String[]) out.toArray(new String[] {}));
    }

    /**
     * <code>setParentAdminRole</code> Applies alternative Role parent; note if parent is null,
     * previously assigned parent is removed.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value - alternative Role parent name
	 * @param parent a <code>String</code> value - parent Role; if parent is null,
     *  then disconnect from existing parent.
	 * @exception FrameworkException if operation fails
	 */
    public static void setParentAdminRole(Context context, final String role, final String parent)
	throws FrameworkException {
    	if(role == null) {
    		throw new IllegalArgumentException( ILLROLE );
    	}
    	if (parent != null) { // not the root Role here
    		String responsibility = getVisibility( context, parent );
    		String visibility = null;
    		if (responsibility != null && responsibility.length() > 0) { // there is a parent responsibility
				visibility = getVisibility( context, role );
				if (visibility != null && visibility.length() > 0) {
					// Visibility order is the index in visibilities: Public 0, Protected 1,
					// Private 2. A lower index is wider. A role with Public (0) under a Protected
					// (1) parent is rejected, because 0 < 1.
					if ( visibilities.indexOf( visibility )
						 < visibilities.indexOf( responsibility ) )	// we cannot do this
						throw new FrameworkException( VIZ_NOT_LEGAL );
				} else setVisibility( context, role, responsibility );
    		}
		}
    	if (parent == null)
			mqlCommand(context, "modify role $1 remove $2", role, SELECT_PARENT);
		else {// assign parent responsibility
			// Any existing parent is removed before the new link is made, so the role ends up with
			// just this one parent.
			mqlCommand(context, "modify role $1 remove $2", role, SELECT_PARENT);
			mqlCommand(context, "modify role $1 child $2", parent, role);
		}
		// there may be family or solution - check parent and set role's
		if (parent != null) { // not the root Role here
			String family = getFamily( context, parent );
			if (family != null && family.length() > 0)
				setFamily( context, role, family );
			String solution = getSolution( context, parent );
			if (solution != null && solution.length() > 0)
				setSolution( context, role, solution );
		}
    }

    /**
     * <code>setAttributeValues</code> Apply mulitple attribute values to a Role.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @param values a <code>Map</code> value - Map of attribute values
	 * @exception FrameworkException if operation fails
	 */
protected static void setAttributeValues(final Context context, final String role, final Map values)
	throws FrameworkException {
		if (values == null)
			throw new IllegalArgumentException( ILLATTR );

		// Visibility is applied first in a separate command. If it is out of range or wider than
		// the parent, the exception stops the method before any other attribute changes.
		String visibility = (String)values.get( SELECT_PROPERTY_VISIBILITY );
		if (visibility != null && visibility.length() > 0) {
			setVisibility(context, role, visibility); // do it first and fail if necessary
		} else { // check old visibility
			visibility = (String)values.get( SELECT_PROPERTY_VISIBILITY_LEGACY );
			if (visibility != null && visibility.length() > 0) {
				setVisibility(context, role, visibility); // do it first and fail if necessary
			}
		}

		// Placeholders are numbered in the order values are added to out. $1 is the role, so parm
		// starts at 2, and each pair of $n uses two numbers.
		StringBuilder command = new StringBuilder("modify role $1");
		List out = new ArrayList();
		out.add(role);
		int parm = 2;
		String name = (String)values.get( SELECT_NAME );
		if (name != null && name.length() > 0) {
			command.append(" name " + "$"  + Integer.toString(parm++));
			out.add(name);
		}
		String description = (String) values.get( SELECT_DESCRIPTION );
		if (null != description && description.length() > 0) {
			command.append(" description $" + Integer.toString(parm++));
			out.add(description);
		}
		String startup = (String)values.get( SELECT_PROPERTY_STARTUP );
		if (startup != null && startup.length() > 0) {
			command.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
			out.add(PROPERTY_STARTUP);
			out.add(startup);
		}
		String solution = (String)values.get( SELECT_PROPERTY_SOLUTION );
		if (solution != null && solution.length() > 0) {
			command.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
			out.add(PROPERTY_SOLUTION);
			out.add(solution);
		}
		String family = (String)values.get( SELECT_PROPERTY_FAMILY );
		if (family != null && family.length() > 0) {
			command.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
			out.add(PROPERTY_FAMILY);
			out.add(family);
		}
		// An accreditation that is not an integer is dropped without error, and the other
		// attributes are still written.
		String accreditation = (String)values.get( SELECT_PROPERTY_ACCREDITATION );
		if (accreditation != null && accreditation.length() > 0) {
			try {
				// make sure the value is numeric
				Integer.parseInt(accreditation);

				command.append(" property $" + Integer.toString(parm++) + " value $" + Integer.toString(parm++));
				out.add(PROPERTY_ACCREDITATION);
				out.add(accreditation);
			} catch (NumberFormatException ignore) {
				// not a number
			}
		}
		mqlCommand(context, command.toString(), (String[]) out.toArray(new String[] {}));
	}

protected static Map getAttributeMap(final Context context, final String role)
	throws FrameworkException {
		Map results = new HashMap();
		String attr = MqlUtil.mqlCommand(context, "print role $1 select "
										 + SELECT_PARAMS( selectables, 2 )
										 + " tcl ",
										 SELECT_VALUES(role, selectables));
		// Only the first record is returned. A parse failure or no record gives an empty map.
		try {
			MapList mattr = TclParser.parse( attr );
			if (mattr.size() > 0) {
				results = mattr.get( 0 );
			}
		} catch (Throwable err) {
			// parsing failed; just return an empty map
		}

	return results;
}

    /**
     * <code>getDescription</code> Get attribute value.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @return a <code>String</code> value - Description value
	 * @exception FrameworkException if operation fails
	 */
    protected static String getDescription(Context context, String role)
    throws FrameworkException {
    	return MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
                           new String[] { role, SELECT_DESCRIPTION, PIPE });
    }

    /**
     * <code>setDescription</code> Set the description of the Role.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @param desc a <code>String</code> value
	 * @exception FrameworkException if operation fails
	 */
    protected static void setDescription(Context context, String role, String desc)
    throws FrameworkException {
    	mqlCommand(context, "modify role $1 description $2",
                           new String[] { role, desc });
    }

    /**
     * <code>getAccreditation</code> Get attribute value.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @return a <code>String</code> value - Accreditation value
	 * @exception FrameworkException if operation fails
	 */
    protected static String getAccreditation(Context context, String role)
    throws FrameworkException {
    	return MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
                           new String[] { role, SELECT_PROPERTY_ACCREDITATION, PIPE });
    }

    /**
     * <code>setAccreditation</code> Set the accreditation of the Role, or remove it.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @param value a <code>String</code> value
	 * @exception FrameworkException if operation fails
	 */
    protected static void setAccreditation(Context context, String role, String value)
    throws FrameworkException {
    	// A value is written when one is given or when the role has no accreditation yet.
    	// Otherwise an empty or null value removes the existing property. The value is parsed as
    	// an integer first.
    	if ((value != null && !value.isEmpty()) || getAccreditation( context, role ).isEmpty()) {
	 		// make sure the value is numeric
    		try { Integer.parseInt(value); } catch (NumberFormatException e) { throw new FrameworkException( e );}
			mqlCommand(context, "modify role $1 property $2 value $3",
					new String[] { role, PROPERTY_ACCREDITATION, value });
    	} else {
			mqlCommand(context, "modify role $1 remove property $2",
					new String[] { role, PROPERTY_ACCREDITATION });
    	}
    }

    /**
     * <code>getVisibility</code> Get attribute value.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @return a <code>String</code> value - Visibility value
	 * @exception FrameworkException if operation fails
	 */
    protected static String getVisibility(Context context, String role)
			throws FrameworkException {
    	// Maturity is stored in lower case, such as "protected". Its index in maturities is used
    	// to return the capitalised visibilities entry, so "protected" comes back as "Protected".
    	// If maturity is empty, the legacy property value is returned as stored.
    	String visibility = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
								new String[] { role, SELECT_PROPERTY_VISIBILITY, PIPE });
    	if (visibility != null && visibility.length() > 0)
    		visibility = (String) visibilities.get( maturities.indexOf(visibility) );
    	else visibility = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
								new String[] { role, SELECT_PROPERTY_VISIBILITY_LEGACY, PIPE });
		return visibility;
	}

    /**
     * <code>setVisibility</code> Set the visibility for the Role.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value - Role name
	 * @param value a <code>String</code> value - Visibility (Public, Protected, Private)
	 * @exception FrameworkException if operation fails
	 */
    protected static void setVisibility(Context context, String role, String value)
    throws FrameworkException {
		if (value == null || value.length() <= 0 || !visibilities.contains(value))
				throw new FrameworkException( VIZ_OUT_OF_RANGE );

		// the visibility must not be wider than the parent project's visibility
		StringList parentSelectables = new StringList();
		parentSelectables.addElement( SELECT_PROPERTY_VISIBILITY );
		parentSelectables.addElement( SELECT_PROPERTY_VISIBILITY_LEGACY );
		// Only the first parent of type Project, one level up, limits the visibility.
		MapList parents= getParentAdminRoles(context, role, TYPE_PRJ, 1, parentSelectables, "");
		if (parents!= null && parents.size() > 0) {
			Map parent= parents.get(0);
			if (parent != null) {
				String parentVisibility = (String)parent.get( SELECT_PROPERTY_VISIBILITY );
				if (parentVisibility != null && parentVisibility.length() > 0) {
					// The new value's index in visibilities is compared with the parent's maturity
					// index in maturities. Both lists share the same order, so "Protected" (1)
					// under a parent with maturity "public" (0) is allowed.
					if (visibilities.indexOf(value)
						< maturities.indexOf(parentVisibility)) // we can not do this
						throw new FrameworkException( VIZ_NOT_LEGAL );
				} else { // check old visibility
					parentVisibility = (String)parent.get( SELECT_PROPERTY_VISIBILITY_LEGACY );
					if (parentVisibility != null && parentVisibility.length() > 0) {
						// The legacy property holds capitalised names, so both sides are looked up
						// in visibilities.
						if (visibilities.indexOf(value)
							< visibilities.indexOf(parentVisibility)) // we can not do this
							throw new FrameworkException( VIZ_NOT_LEGAL );
					}
				}
			}
		}
		// we can do this - set legacy & maturity
		String maturity = value.toLowerCase();
		// The legacy property and maturity are written in one command, so readers of either value
		// see the same setting.
		mqlCommand(context, "modify role $1 property $2 value $3 maturity $4",
                           new String[] {
                           	role,
                           	PROPERTY_VISIBILITY_LEGACY,
                           	value,
                           	maturity
                           });
	}

    /**
     * <code>getFamily</code> Get attribute value.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @return a <code>String</code> value - Family value
	 * @exception FrameworkException if operation fails
	 */
    protected static String getFamily(Context context, String role)
    throws FrameworkException {
    	return MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
                           new String[] { role, SELECT_PROPERTY_FAMILY, PIPE });
	}

    /**
     * <code>setFamily</code> Set the family for the Role.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value - Role name
	 * @param value a <code>String</code> value - Family
	 * @exception FrameworkException if operation fails
	 */
    protected static void setFamily(Context context, String role, String value)
    throws FrameworkException {
    	mqlCommand(context, "modify role $1 property $2 value $3",
                           new String[] {
                           	role,
                           	PROPERTY_FAMILY,
                           	value
                           });
	}

    /**
     * <code>getSolution</code> Get attribute value.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @return a <code>String</code> value - Solution value
	 * @exception FrameworkException if operation fails
	 */
    protected static String getSolution(Context context, String role)
    throws FrameworkException {
    	// The corporate roles TeamCorporate and VPMCorporate take their solution from their name,
    	// and no query is made for them.
    	String solution = null;

    	// the corporate roles carry their solution in their name
    	if (role.equals(Team + Corp))
			solution = Team;
    	else if (role.equals(VPM + Corp))
			solution = VPM;
    	else
			solution = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
									 new String[] { role, SELECT_PROPERTY_SOLUTION, PIPE });
		return solution;
	}

    /**
     * <code>setSolution</code> Set attribute value.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @param value a <code>String</code> value
	 * @exception FrameworkException if operation fails
	 */
    protected static void setSolution(Context context, String role, String value)
    throws FrameworkException {
    	mqlCommand(context, "modify role $1 property $2 value $3",
                           new String[] { role, PROPERTY_SOLUTION, value });
    }

    /**
     * <code>getParentAdminRoles</code> Return the immediate parent objects.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @param type a <code>String</code> value - Role, Project, or Security Context
	 * @param level an <code>int</code> - Levels of separation; must not be negative
	 * @param selectables a <code>StringList</code> value - List of selectables to return
	 * @param filter a <code>String</code> value - Filter to be applied to the results
	 * @return a <code>MapList</code> value - List of maps (dictionaries) of results.
	 * @exception FrameworkException if operation fails
	 */
protected static MapList getParentAdminRoles(final Context context, final String role,
			final String type, final int level, StringList selectables,
	final String filter) throws FrameworkException {
		// Level is checked for being non-negative but is not otherwise used for parents, which
		// always come from a single parent select.
		if (level < 0) {
			throw new IllegalArgumentException( ILLEVEL );
		}

		if(role == null) {
			throw new IllegalArgumentException( ILLROLE );
		}

		if (!check(type)) {
			throw new IllegalArgumentException( ILLTYPE );
		}

		MapList maplist = new MapList();
        if (selectables == null) selectables = new StringList();
        selectables = removedups( selectables );
        if (!selectables.contains( SELECT_NAME )) {
            selectables.addElement( SELECT_NAME );
        }
        // Each parent is queried with the type clause, so only parents of the requested type are
        // returned.
        String command = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
											new String[] { role, SELECT_PARENT, PIPE });
        StringList ctx = split( command, PIPE );
        for (StringItr cx = new StringItr( ctx ); cx.next(); ) {
            String ctxname = cx.obj();
			command = MqlUtil.mqlCommand(context, "list role $1 where $2 select "
											 + SELECT_PARAMS( selectables, 3 )
											 + " tcl ",
											 SELECT_VALUES(ctxname, WHERE( type, filter ), selectables));

			try {
				MapList maplist2 = TclParser.parse( command );
				maplist.addAll( maplist2 );
			} catch (Throwable ignore) {
				// parse failed
			}
        }

    	return maplist;
	}

    /**
     * <code>getChildAdminRoles</code> Return the children objects, down the hierarchy.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @param type a <code>String</code> value - Role, Project, or Security Context
	 * @param level an <code>int</code> - Levels of separation (0 for all
     *  descendents, else the number of levels)
	 * @param selectables a <code>StringList</code> value - List of selectables to return
	 * @param filter a <code>String</code> value - Filter to be applied to the results
	 * @return a <code>MapList</code> value - List of maps (dictionaries) of results.
	 * @exception FrameworkException if operation fails
	 */
protected static MapList getChildAdminRoles(final Context context, final String role,
		final String type, final int level, StringList selectables,
		final String filter) throws FrameworkException {
		if (level < 0) {
			throw new IllegalArgumentException( ILLEVEL );
		}

		if(role == null) {
			throw new IllegalArgumentException( ILLROLE );
		}

		if (!check(type)) {
			throw new IllegalArgumentException( ILLTYPE );
		}

		MapList maplist = new MapList();
        if (selectables == null) selectables = new StringList();
        selectables = removedups( selectables );
        if (!selectables.contains( SELECT_NAME )) {
            selectables.addElement( SELECT_NAME );
        }
        // Without level 0, one print selects child, child.child and so on, down to the requested
        // depth.
        String command = MqlUtil.mqlCommand(context, "print role $1 select "
			+ SELECT_PARAMS( level, 2 ),
			SELECT_VALUES(role, SELECT_CHILD, level));

        StringList ctx = split( command, PIPE );

        // level 0: collect all descendants
        if (level == 0) {
         	StringList lvl = new StringList( ctx );
         	StringList nxt = new StringList();
         	do {
         		for (StringItr them = new StringItr( lvl ); them.next(); ) {
					String r = them.obj();
					command = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
						new String[] { r, SELECT_CHILD, PIPE });
					nxt.addAll( split( command, PIPE ) );
         		}
         		lvl.clear();
         		if (nxt.size() > 0) {
         			ctx.addAll( nxt );
         			lvl.addAll( nxt );
         			nxt.clear();
         		}
         	} while (lvl.size() > 0);
        }

		// Each descendant is queried on its own with the type and filter clause. Names that do not
		// match give no record, and a parse failure only drops that one name.
		for (StringItr cx = new StringItr( ctx ); cx.next(); ) {
            String ctxname = cx.obj();
			command = MqlUtil.mqlCommand(context, "list role $1 where $2 select "
											 + SELECT_PARAMS( selectables, 3 )
											 + " tcl ",
											 SELECT_VALUES(ctxname, WHERE( type, filter ), selectables));
			try {
				MapList maplist2 = TclParser.parse( command );
				maplist.addAll( maplist2 );
			} catch (Throwable ignore) {
				// parse failed
			}
        }

		return maplist;
	}

    /**
     * <code>addChildAdminRoles</code> Connect to child without assignment.
	 *
	 * @param context a <code>Context</code> value
	 * @param role a <code>String</code> value
	 * @param connect a <code>StringList</code> value - List of children
	 * @exception FrameworkException if operation fails
	 */
    protected static void addChildAdminRoles(Context context, String role, StringList connect)
    throws FrameworkException {
		String family = getFamily(context, role);
		boolean doFamily = (family != null) && family.length() > 0;
		String solution = getSolution(context, role);
		boolean doSolution = (solution != null) && solution.length() > 0;
		String visibility = getVisibility( context, role );
		boolean doVisibility;
		if (visibility == null || visibility.length() <= 0) {
			doVisibility = false;
		} else doVisibility = true; // parent's visibility needs to be applied

    	StringBuffer command = new StringBuffer("modify role $1");
		List out = new ArrayList();
		out.add(role);
		int parm = 2;
		// All children are attached in a single modify command, with one placeholder each from $2
		// on.
		for (StringItr them = new StringItr( connect ); them.next(); ) {
			command.append(" child "  + "$" + Integer.toString(parm++));
			out.add(them.obj());
		}
    	mqlCommand(context, command.toString(), (String[]) out.toArray(new String[] {}));

		// apply the parent's visibility, family and solution to the children
		for (StringItr them = new StringItr( connect ); them.next(); ) {
			String me = them.obj();
			if (doVisibility) {
				String responsibility = getVisibility( context, me );
				if (responsibility != null && responsibility.length() > 0) { // there is a child responsibility
					if ( visibilities.indexOf( responsibility )
						 < visibilities.indexOf( visibility ) ) // child is wider than parent, skip it
						continue;
				} else setVisibility( context, me, visibility );
			}
			if (doFamily) setFamily(context, me, family);
			if (doSolution) setSolution(context, me, solution);
		}
    }

    protected static void removeChildAdminRoles(Context context, String role, StringList disconnect) throws FrameworkException {
        StringList list = split( MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
				new String[] { role, SELECT_CHILD, PIPE }), PIPE );
        // Entries that are not current children are removed from the caller's list in place. A
        // null entry is kept. The caller sees the pruned list afterwards.
        ListIterator it = disconnect.listIterator();
        while (it.hasNext()) {
        	String check = (String)it.next();
			if (check == null || list.contains( check )) {
				continue;
			}
			it.remove();
        }
        // When nothing is left to remove, no command is sent.
        if (disconnect.size() > 0) {
        	StringBuffer command = new StringBuffer("modify role $1");
    		List out = new ArrayList();
    		out.add(role);
    		int parm = 2;
    		for (StringItr them = new StringItr( disconnect ); them.next(); ) {
    			command.append(REM_ROLE_CHILD + "$" + Integer.toString(parm++));
    			out.add(them.obj());
    		}
    	    mqlCommand(context, command.toString(), (String[]) out.toArray(new String[] {}));
        }
    }

    /**
     * <code>getAdminRoles</code> Get all Roles for the defined Administration type; filtering
     * may be used as well.
	 *
	 * @param context a <code>Context</code> value
	 * @param type a <code>String</code> value - Either Role or Project
	 * @param role a <code>String</code> value for name filter (* wildcard is
     *  supported).
	 * @param selectables a <code>StringList</code> value - return list attributes.
	 * @param filter a <code>String</code> value - Expression to be applied to results.
	 * @return a <code>MapList</code> value - Results
	 * @exception FrameworkException if operation fails
	 */
    protected static MapList getAdminRoles(final Context context, final String type, final String role,
			StringList selectables, final String filter) throws FrameworkException {
		if (!check(type)) {
			throw new IllegalArgumentException( ILLTYPE );
		}

		MapList maplist = new MapList();
        if (selectables == null) selectables = new StringList();
        selectables = removedups( selectables );
        if (!selectables.contains( SELECT_NAME )) {
            selectables.addElement( SELECT_NAME );
        }
    	String command = MqlUtil.mqlCommand(context, "list role $1 where $2 select "
										+ SELECT_PARAMS( selectables, 3 )
										+ " tcl ",
										SELECT_VALUES(role, WHERE( type, filter ), selectables));
		try {
			maplist.addAll( TclParser.parse( command ) );
		} catch (Throwable ignore) {
			// parse failed
		}
		return maplist;
	}

	/**
	 * <code>setOrgProjectOwnership</code> Does nothing.
	 * @param context a <code>Context</code> value
	 * @param people a <code>VPLMPeople</code> value
	 * @exception FrameworkException if operation fails
	 */
public static void setOrgProjectOwnership(final Context context, final VPLMPeople people) throws FrameworkException {
		return;
	}

	/**
	 * <code>getTypeSelectables</code> Defines the role-based attributes for a given type (Person,
     * Organization, Project)
	 *
	 * @param context a <code>Context</code> value
	 * @param type a <code>String</code> value - Person, Organization, Project
	 * @return a <code>StringList</code> value
	 */
	public static StringList getTypeSelectables(final Context context, final String type) {
		// The type is ignored. Every type gets the same shared list, which cannot be modified.
		return selectables;
	}

	/**
	 * <code>removedups</code> Remove duplicate entries from a list.
	 * @param selectables a <code>StringList</code> value
	 * @return a <code>StringList</code> value
	 */
protected static StringList removedups(StringList selectables) {
		// Keeps the first occurrence of each entry in its original order and returns a new list.
		// The input is left unchanged.
		StringList sl = new StringList();
		for (int si = 0; si < selectables.size(); si++) {
			String sel = selectables.get(si);
			if (!sl.contains( sel )) {
				sl.addElement( sel );
			}
		}
		return sl;
	}

	/**
	 * <code>S</code> Returns a string in spaces for MQL.
	 *
	 * @param clause a <code>String</code> value
	 * @return a <code>String</code> value
	 */
    protected static String S(String clause) {
		return SPACE + clause + SPACE;
	}

	/**
	 * <code>Q</code> Returns the string placed inside quotes.
	 *
	 * @param parm a <code>String</code> value
	 * @return a <code>String</code> value
	 */
    protected static String Q(String parm) {
		return new StringBuilder(QUOTE).append(parm).append(QUOTE).toString();
	}

	/**
	 * <code>check</code> Check type to be one of the supported ones: Security Context,
     * Organization, Project, Role, or group.
	 *
	 * @param type a <code>String</code> value
	 * @return a <code>boolean</code> - true if type is supported
	 */
    protected static boolean check(String type)
    {
    	// Type must not be null, or equals throws. Only these five exact strings are accepted.
    	boolean ok = type.equals(TYPE_CTX) || // "Security Context"
    				 type.equals(TYPE_ORG) ||
    				 type.equals(TYPE_PRJ) ||
    				 type.equals(TYPE_ROLE)
    				 || type.equals(TYPE_GROUP)// "group"
		;
    	return ok;
    }

	/**
	 * <code>WHERE</code> Returns either type clause or type and custom filter.
	 *
	 * @param type a <code>String</code> value
     * @param filter a <code>String</code> value
	 * @return a <code>String</code> value
	 */
    protected static String WHERE(String type, String filter) {
        // A non-empty filter is put in parentheses and joined with && before the type clause. For
        // example, ("Project", "x") gives " ( x )  &&  ( isaproject==TRUE ) ". The group type adds
        // no clause of its own.
        StringBuilder sb = new StringBuilder( "" );
        if (filter != null && filter.length() > 0) {
		    sb.append( LEFT ).append( filter ).append( RIGHT ).append( ANDOP );
        }
        if (type.equals( TYPE_CTX )) {
        	sb.append( ISACTX );
        } else if (type.equals( TYPE_ORG )) {
            sb.append( ISANORG );
        } else if (type.equals( TYPE_PRJ )) {
            sb.append( ISAPRJ );
        } else if (type.equals( TYPE_ROLE )) {
        	sb.append( ISAROLE );
        }
        return sb.toString();
    }

	/**
	 * <code>CLAUSE</code> Returns: attribute == const 'value'
	 *
	 * @param attribute a <code>String</code> value
	 * @param value a <code>String</code> value
	 * @return a <code>String</code> value
	 */
    protected static String CLAUSE(String attribute, String value) {
        // For example, ("name", "A") gives "name ==  const 'A'". The value is not escaped.
        StringBuilder sb = new StringBuilder( attribute );
        sb.append( EQOP ).append( CONST ).append( SIMPLE).append( value ).append( SIMPLE);
        return sb.toString();
    }

	/**
	 * <code>SELECT</code> Add selectable.
	 *
	 * @param selectable a <code>String</code> value
	 * @return a <code>String</code> value
	 */
    protected static String SELECT(String selectable) {
        return SELECT + selectable;
    }

	/**
	 * <code>TYPE</code> Add type designator to queries.
	 *
	 * @param type a <code>String</code> value
	 * @return a <code>String</code> value
	 */
    protected static String TYPE(String type) {
        return TYPE + type;
    }

	/**
	 * <code>SELECT</code> Add options to query.
	 *
	 * @param listToBuild a <code>StringList</code> value
	 * @return a <code>String</code> value
	 */
    protected static String SELECT(StringList listToBuild) {
        StringBuilder x = new StringBuilder( SELECT );
        for (StringItr names = new StringItr( listToBuild ); names.next(); ) {
            x.append( names.obj() ).append( SPACE );
        }
        return x.toString();
    }

	/**
	 * <code>SELECT_PARAMS</code> Add count worth of $index placeholders.
	 *
	 * @param count an <code>int</code> value
	 * @param index an <code>int</code> value
	 * @return a <code>String</code> value
	 */
    protected static String SELECT_PARAMS(int count, int index) {
		// A count of 0 is treated as 1, matching SELECT_VALUES. For example, count 2 with index 2
		// gives "$2 $3 dump $4".
		if (count == 0) count = 1;
 		int i = index;
		StringBuilder sb = new StringBuilder("");
		for (int j = 1; j <= count; j++) {
			sb.append(DOLLAR).append(Integer.toString(i++)).append(SPACE);
		}
		sb.append("dump $").append(Integer.toString(i));
		return sb.toString();
    }

	/**
	 * <code>SELECT_VALUES</code> Constructst the actual values for the placeholders.
	 *
	 * @param role a <code>String</code> value
	 * @param attr a <code>String</code> value
	 * @param count an <code>int</code> value
	 * @return a <code>String[]</code> value
	 */
    protected static String[] SELECT_VALUES(String role, String attr, int count) {
    	List sl = new ArrayList();
    	sl.add(role);
    	// This makes count+2 values: the role, then attr, attr.attr and so on up to count levels,
    	// then the pipe for dump. For example, ("r", "child", 2) gives ["r", "child",
    	// "child.child", "|"], which fills $1 to $4 from SELECT_PARAMS(2, 2).
    	if (count == 0) count = 1;
		StringBuffer sb = new StringBuffer( attr );
		for (int j = 1; j <= count; j++) {
            sl.add(sb.toString());
            sb.append(DOT).append( attr );
		}
		sl.add(PIPE);
		return (String[])sl.toArray(new String[]{});
    }
    /**
	 * <code>SELECT_PARAMS</code> Add values for list at index.
	 *
	 * @param listToBuild a <code>StringList</code> value
	 * @param index an <code>int</code> value
	 * @return a <code>String</code> value
	 */
    protected static String SELECT_PARAMS(StringList listToBuild, int index) {
    	return SELECT_PARAMS(listToBuild, index, false);
    }

	/**
	 * <code>SELECT_VALUES</code> Values for attrributes in list.
	 * @param role a <code>String</code> value
	 * @param where a <code>String</code> value
	 * @param listToBuild a <code>StringList</code> value
	 * @return a <code>String[]</code> value
	 */
    protected static String[] SELECT_VALUES(String role, String where,
    		StringList listToBuild) {
    	return SELECT_VALUES(role, where, listToBuild, false);
    }

    /**
     * <code>SELECT_VALUES</code> Values for attrributes in list.
     * @param list a <code>String</code> value for first parameter
     * @param listToBuild a <code>StringList</code> value for other parameters
     * @return a <code>String[]</code> value
     */
    protected static String[] SELECT_VALUES(String list,
            StringList listToBuild) {
        return SELECT_VALUES(list, listToBuild, false);
    }

    /**
	 * <code>SELECT_PARAMS</code> Add values for list at index.
	 *
	 * @param listToBuild a <code>StringList</code> value
	 * @param index an <code>int</code> value
	 * @param dump a <code>boolean</code> value - When true, then add dump & recordsep
	 * @return a <code>String</code> value
	 */
    protected static String SELECT_PARAMS(StringList listToBuild, int index, boolean dump) {
        StringBuilder x = new StringBuilder("");
 		int i = index;
        // Each selectable takes one placeholder starting at index. With three selectables and
        // index 3 this gives "$3 $4 $5". With dump it adds "dump $6 recordsep $7".
        for (StringItr names = new StringItr( listToBuild ); names.next(); ) {
			x.append(DOLLAR).append(Integer.toString(i++)).append(SPACE);
        }
		if (dump) {
			x.append("dump $").append(Integer.toString(i++))
										.append(" recordsep $").append(Integer.toString(i));
		}
        return x.toString();
    }

	/**
	 * <code>SELECT_VALUES</code> Values for attrributes in list.
	 * @param role a <code>String</code> value
	 * @param where a <code>String</code> value
	 * @param listToBuild a <code>StringList</code> value
     * @param dump a <code>boolean</code> value
	 * @return a <code>String[]</code> value
	 */
    protected static String[] SELECT_VALUES(String role, String where,
    		StringList listToBuild, boolean dump) {
    	// The order must match the placeholders: role is $1, where is $2, then the selectables
    	// from $3. With dump, the pipe and the record separator come last.
    	List sl = new ArrayList();
    	sl.add(role);
    	sl.add(where);
        for (StringItr names = new StringItr( listToBuild ); names.next(); ) {
			sl.add(names.obj());
        }
        if(dump) {
            sl.add(PIPE);
            sl.add(SEP);
        }
		return (String[])sl.toArray(new String[]{});
    }

    /**
     * <code>SELECT_VALUES</code> Values for attrributes in list.
     * @param list a <code>String</code> value
     * @param listToBuild a <code>StringList</code> value
     * @param dump a <code>boolean</code> value
     * @return a <code>String[]</code> value
     */
    protected static String[] SELECT_VALUES(String list,
            StringList listToBuild, boolean dump) {
        // Same as above but without a where clause, so the selectables start at $2.
        List sl = new ArrayList();
        sl.add(list);
        for (StringItr names = new StringItr( listToBuild ); names.next(); ) {
            sl.add(names.obj());
        }
        if(dump) {
            sl.add(PIPE);
            sl.add(SEP);
        }
        return (String[])sl.toArray(new String[]{});
    }

 	/**
	 * <code>SELECT_</code> Add option to query.
	 *
	 * @param selectable a <code>String</code> value
	 * @param index an <code>int</code> value
	 * @return a <code>String</code> value
	 */
    protected static String SELECT(String selectable, int index) {
        // An index of 0 gives one plain select. Otherwise it gives index selectables, each one
        // level deeper. For example, ("child", 2) gives " select  child child.child".
        if (index == 0) {
        	return SELECT+selectable;
        }
        StringBuilder mql = new StringBuilder(SELECT);
        StringBuffer id = new StringBuffer(selectable);
        for (int i = 1; i <= index; i++) {
        	mql.append(SPACE);
        	mql.append(id.toString());
        	id.append(DOT).append(selectable);
        }
        return mql.toString();
    }

	/**
	 * <code>COMMA_LIST</code> Accepts a list of inputs, optionally quotes each and joins
     * them into one pattern.
	 * @param list a <code>StringList</code> value
	 * @param quoted a <code>boolean</code> value - surround each entry with double
     * quotes
	 * @return a <code>String</code> value
	 */
    public static String COMMA_LIST(StringList list, boolean quoted) {
        Pattern pattern = null;
        // Nulls, empty strings and entries containing * are skipped. The method returns null when
        // nothing is left.
        for (StringItr input = new StringItr( list ); input.next(); ) {
            String role = input.obj();
            if(null == role) continue; // skip nulls
            role = role.trim();
            if(role.length() == 0 || role.indexOf("*") >= 0) {
                continue; // skip empties and patterns
            }
			if (quoted) role = Q(role);
            if (pattern == null) {
                pattern = new Pattern( role );
            } else {
                pattern.addPattern( role );
            }
        }
        return (null == pattern) ? null : pattern.getPattern();
    }

	/**
	 * <code>split</code> Returns a StringList.
     * Tokenizes on the delimiter, PIPE if no parm is set.
	 *
	 * @param str a <code>String</code> value
	 * @param delimiter a <code>String</code> value
	 * @return a <code>StringList</code> value
	 */
	public static StringList split(String str, String delimiter)
	{
		// A null or empty input gives an empty list, not a list holding one empty string.
		if ((str == null) || (str.length() <= 0)) {
			return new StringList(0);
		}
		// handle null delimiters and empties
		if(delimiter == null) delimiter = PIPE;

		// The tokenizer returns delimiters as tokens, so runs of delimiters can be detected. Two
		// delimiters in a row give an empty entry. For example, "a||b|" gives ["a", "", "b", ""]
		// and "|a" gives ["", "a"].
		final StringTokenizer st = new StringTokenizer( str, delimiter, true );
		StringList sl = new StringList( st.countTokens() );

		// Starting with the delimiter makes a leading delimiter produce an empty first entry.
		String lastToken = delimiter;
		while( st.hasMoreTokens() )
		{
		    String token = st.nextToken();
			if(delimiter.equals(token)) {
				if(true == delimiter.equals(lastToken)) {
					// add empties
					sl.add("");
				}
			} else {
				sl.add(token);
			}
			lastToken = token;
		}
		// check for trailing delimiters
		if(true == delimiter.equals(lastToken)) {
			// add empties
			sl.add("");
		}

		return sl;
	}

	public static String getObjectId(final Context context, final String role) throws FrameworkException {
    	return MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
								  new String[] {role, DomainConstants.SELECT_ID, PIPE});
    }

    public static boolean isAdministratorPerson(final Context context, final String person) throws FrameworkException {
        // Only the first value of the business selectable is used. "TRUE" becomes true, and any
        // other text becomes false.
        return Boolean.valueOf((split(MqlUtil.mqlCommand(context, "print person $1 select $2 dump $3",
                new String[] { person, SELECT_BUSINESS, PIPE }), PIPE).get(0)).toLowerCase());
    }

    public static void setAdministratorPerson(final Context context, final String person) throws FrameworkException {
        // Setting the business type marks the person as an administrator. The negated form clears
        // it.
        mqlCommand(context, "modify person $1 type $2", person, SELECT_BUSINESS);
    }

    public static void unsetAdministratorPerson(final Context context, final String person) throws FrameworkException {
        mqlCommand(context, "modify person $1 type $2", person, SELECT_NOTBUSINESS);
    }


    /**
     * Every write goes through here so it runs under the user agent context. The finally block
     * pops that context even when the command throws, so later calls never run with it still
     * pushed.
     */
    public static String mqlCommand(final Context context, final String command, final String... args) throws FrameworkException {
        PLMSecurityManager mgr = new PLMSecurityManager(context);
        String result = "";
        push(mgr);
        try {
            result = MqlUtil.mqlCommand(context, command, args);
        } finally {
            pop(mgr); // in any case restore the previous context
        }
        return result;
    }

    /**
     * Wraps the MatrixException from the push so callers only need to handle FrameworkException.
     */
    private static void push(final PLMSecurityManager mgr) throws FrameworkException {
        try {
            mgr.pushUserAgentContext();
		} catch (MatrixException ex) {
            throw new FrameworkException(ex);
        }
    }

    /**
     * Like push, this turns a MatrixException into a FrameworkException. If it throws from the
     * finally block in mqlCommand, that exception replaces any exception from the command itself.
     */
    private static void pop(final PLMSecurityManager mgr) throws FrameworkException {
        try {
            mgr.popUserAgentContext();
		} catch (MatrixException ex) {
            throw new FrameworkException(ex);
        }
    }

	public static MapList getAllAdminRoles(final Context context, StringList selectables) throws FrameworkException {
		MapList maplist = new MapList();
        if (selectables == null) {
            selectables = new StringList();
        }
        // Unlike the other queries, this adds name to the caller's own list, because removedups is
        // not used here.
        if (!selectables.contains(SELECT_NAME)) {
            selectables.addElement(SELECT_NAME);
        }
        final String command = mqlCommand(context, "list role $1 select " + SELECT_PARAMS(selectables, 2) + " tcl ", SELECT_VALUES("*", selectables));
        try {
            // On a parse failure an empty MapList is returned.
            maplist = TclParser.parse(command);
        } catch (final Throwable ignore) {
			// parse failed
        }
		return maplist;
	}

	protected static void setTitle(final Context context, final String role, final String title) throws FrameworkException {
		mqlCommand(context, "modify role $1 property $2 value $3", role, PROPERTY_TITLE, title);
	}

	protected static String getTitle(final Context context, final String role) throws FrameworkException {
		return MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3", new String[] { role, SELECT_PROPERTY_TITLE, PIPE });
	}

}
