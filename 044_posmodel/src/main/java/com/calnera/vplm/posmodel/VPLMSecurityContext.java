package com.calnera.vplm.posmodel;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.lanvebex.vplmsecurity.model.PLMPosPerson;
import com.calnera.apps.common.BusinessUnit;
import com.calnera.apps.common.Company;
import com.calnera.apps.common.Department;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PersonUtil;
import com.calnera.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.Pattern;
import matrix.util.StringItr;
import matrix.util.StringList;

/**
 * VPLMSecurityContext is the API which manages security contexts.
 * A security context binds a role, an organization and a project.
 * 
 * <h3>The administration model</h3>
 * 
 * From an administration perspective a security context is an admin role whose parents are:
 * <ul>
 * <li>A role ({@link VPLMRole}),
 * <li>An organization ({@link Organization}),
 * <li>A project ({@link VPLMProject}).
 * </ul>
 */
public class VPLMSecurityContext
	extends VPLMPeople
{
	private String _roleName = null;
	private String _orgId = null;
	private String _orgName = null;
	private String _orgType = null;
	private String _orgTitle = null;
	private String _prjName = null;
	private String _prjTitle = null;
	
	private VPLMRole _role = null;
	private Organization _org = null;
	private VPLMProject _prj = null;

	private boolean _isOpen = false;
	
	/**
	 * Constructor 1.
	 */
	public VPLMSecurityContext()
	{
		super();
	}

	/**
	 * Constructor 2.
	 * @param name The name of the Security Context.
	 * @throws Exception
	 */
	public VPLMSecurityContext(String name) throws Exception
	{
		// A bare name gets the "ctx::" prefix, e.g. "Designer.Acme.P1" becomes
		// "ctx::Designer.Acme.P1"; names already prefixed, or of the form "Grant.<x>_PRJ", are
		// kept unchanged.
		super(name.startsWith("ctx::") ? name 
				                       : (name.startsWith("Grant.") && name.endsWith("_PRJ") ? name : "ctx::"+name));
	}
	
	/**
	 * Delete the Security Context.
	 * @param context The Context.
	 * @throws FrameworkException
	 */
	public void delete(Context context) 
		throws FrameworkException
	{
		deleteAdminRole(context, _name);
	}
	
	/**
	 * Set the Project name. The Project name used in the name of the Security Context role is changed.
	 * @param context The Context.
	 * @param name The project name.
	 * @throws FrameworkException
	 */
	void setProjectName(Context context, String name)
		throws FrameworkException
	{
		// The new name is rebuilt as "ctx::<role>.<org>.<project>" from the current parts, so the
		// getters open this object first if it is not already open.
		rename(context, "ctx::" + getRoleName(context) + "." + getOrganizationName(context) + "." + name);
	}
	
	/**
	 * Set the Role name. The Role name used in the name of the Security Context role is changed.
	 * @param context The Context.
	 * @param name The role name.
	 * @throws FrameworkException
	 */
	void setRoleName(Context context, String name)
		throws FrameworkException
	{
		rename(context, "ctx::" + name + "." + getOrganizationName(context) + "." + getProjectName(context));
	}
	
	/**
	 * Set the organization name. The organization name used in the name of the Security Context role is changed.
	 * @param context The Context.
	 * @param name The organization name.
	 * @throws FrameworkException
	 */
	public void setOrganizationName(Context context, String name)
		throws FrameworkException
	{
		rename(context, "ctx::" + getRoleName(context) + "." + name + "." + getProjectName(context));
	}

	
	/**
	 * Renames the admin role, then moves every person preference and business object assignment
	 * from the old name to the new one; _name holds the old name until the end of this method.
	 */
	private void rename(Context context, String name)
		throws FrameworkException
	{
		boolean isSelf = false;
		String mxRole = context.getRole();
		// When the context is currently running under this role, the role is renamed in place and
		// the context switched to the new name, so the session keeps a valid role.
		if (_name.equals(mxRole))
		{
			isSelf = true;
		}
		if (isSelf)
		{
			// The role in use by the context is renamed directly and then reset on the context.
			try
			{
				MqlUtil.mqlCommand(context,"modify role $1 name $2",
						   new String []{_name, name});
				context.resetRole(name);
			}
			catch (Exception e)
			{
				throw new FrameworkException(e);
			}
		}
		else
		{
			renameAdminRole(context, _name, name);
		}
		
		// Now we update preferred Security Context information if needed.
		MapList persons = getPersonsPreferringMe(context,
			 		                             "*",
			 		                             new StringList ("name"),
				 		                         "");
		// Preferences are rewritten only after the rename, so the stored preference always names a
		// role that exists.
		if (persons != null && persons.size() > 0)
		{
			Iterator it = persons.iterator();
			while (it.hasNext())
			{
				Map m = (Map)it.next();
				setPreferredSecurityContext(context,
					                        (String)m.get("name"),
					                        name);
			}
		}
		
		// Now update Assignments information on Business Objects.
		PersonUtil.updateSecurityContextAssignments(context,
				                                    context.getUser(),
				                                    _name,
				                                    name);
		
		// Point this object at the new name; the parts are looked up again on next access.
		_name = name;
		_isOpen = false;
		_role = null;
		_org = null;
		_prj = null;
		_roleName = null;
		_orgName = null;
		_orgType = null;
		_prjName = null;
	}
	
	/**
	 * Open the Security Context provided at construction time.
	 */
	public void open(Context context)
		throws MatrixException
	{
		// Open fills _role, _org and _prj; any lookup failure is rethrown as MatrixException and
		// leaves _isOpen false, so the next getter call tries again.
		super.open(context);
		try
		{
			// fill _role, _org and _prj fields
			getRole(context);
			getOrganization(context);
			getProject(context);
		}
		catch (FrameworkException fe)
		{
			throw new MatrixException(fe);
		}
		// Set only after all three parents load without error.
		_isOpen = true;
	}
	
	/**
	 * Check whether a Security Context with the given name exists.
	 * @param context The Context.
	 * @param name The name of the security context.
	 * @return true or false.
	 * @throws FrameworkException
	 */
	static public boolean doesSecurityContextExists(Context context, String name)
		throws FrameworkException
	{
		return doesAdminRoleExists(context, name);
	}
	
	/**
	 * Create the Security Context and connect it to the role, organization and project provided.
	 * @param context The Context.
	 * @param role The role, valid name.
	 * @param org The organization, valid name.
	 * @param prj The project, valid name.
	 * @param description The description.
	 * @param policy The policy.
	 * @param lcProperties The list of properties to be set at creation time.
	 * @throws FrameworkException
	 */
	public void create(Context context, String role, String org, String prj, String description, String policy, Map lcProperties)
		throws FrameworkException
	{
		// First we verify that the role exists.
		if (!VPLMRole.doesRoleExists(context, role))
		{
			throw new FrameworkException("Role does not exist");
		}

		// Next we verify that the project exists.
		if (!VPLMProject.doesProjectExists(context, prj))
		{
			throw new FrameworkException("Project does not exist");
		}
		
		// Now we verify that the organization exists.
		if (!VPLMSecurityContext.doesAdminRoleExists(context, org))
		{
			throw new FrameworkException("Organization does not exist");
		}
		
		// Now we can create the new role with no parents.
		String name = "ctx::" + role + "." + org + "." + prj;
		// The role is created without parents first; the parents are attached in a second command
		// once the role exists.
		VPLMSecurityContext.create(context,
				                   name,
				                   "Security Context",
				                   description,
				                   policy,
				                   lcProperties);
		
		// Now we update the hierarchy.
		VPLMSecurityContext.mqlCommand(context,
				                       "modify role $1 parent $2,$3,$4",
				                       name,
				                       role,
				                       org,
				                       prj);
		
		// Update fields
		_name = name;
		// Names are cached but _role, _org and _prj stay null, so the getters resolve them later
		// on first use.
		_roleName = role;
		_orgName = org;
		_prjName = prj;
	}

	
	/**
	 * Create the Security Context with the name provided.
	 * @param context The Context.
	 * @param name The name of the Security Context.
	 * @param description The description.
	 * @param policy The policy.
	 * @param lcProperties The list of properties to be set at creation time.
	 * @throws FrameworkException
	 */
	public void create(Context context, String name, String description, String policy, Map lcProperties)
		throws FrameworkException
	{
		VPLMSecurityContext.create(context,
				                   name,
				                   "Security Context",
				                   description,
				                   policy,
				                   lcProperties);
		// Only the name is set here; the parent names are looked up from the role hierarchy on
		// first access.
		_name = name;
	}

	
	/**
	 * Get the list of Security Context compliant with the criterions provided.
	 * @param context The Context.
	 * @param pattern A naming criterion using a regular expression syntax.
	 * @param sels The list of selectables.
	 * @param state The state of the returned Security Contexts.
	 * @return A list of results retrieved.
	 * @throws FrameworkException
	 */
	static public MapList getSecurityContexts(Context context, String pattern, StringList sels, String state)
		throws FrameworkException
	{
		return getAdminRoles(context, "Security Context", pattern, sels, state);
	}
	
	/**
	 * Get the role associated to this Security Context.
	 * @param context The Context.
	 * @return The role or null if none.
	 * @throws FrameworkException
	 */
	public VPLMRole getRole(Context context) throws FrameworkException
	{
		if (null == _role)
		{
			// Since we can already manipulate the VPLMRole, first we get the role name.
			if (null == _roleName)
			{
				// Only the first Role parent is used; if there is none, the method returns null
				// and leaves the cache empty.
				MapList parents = getParentAdminRoles(context,
						                              _name,
						                              "Role",
						                              1,
						                              getTypeSelectables(context, "Role"),
						                              null);
				if (parents.size() > 0)
				{
					_roleName = (String)parents.get(0).get("name");
				}
				else
					return null;
			}
			try
			{
				_role = new VPLMRole(_roleName);
				_role.open(context);
			}
			catch(Exception e)
			{
				throw new FrameworkException(e.getMessage());
			}
		}
		return _role;
	}

	/**
	 * Get the organization associated to this Security Context.
	 * @param context The Context.
	 * @return The organization or null if none.
	 * @throws FrameworkException
	 */
	public Organization getOrganization(Context context)
		throws FrameworkException
	{
		if (null == _org)
		{
			// Since we cannot manipulate yet VPLMOrganization, first we get the organization name.
			if (null == _orgName || null == _orgType)
			{
				MapList parents;
				parents = getParentAdminRoles(context,
                                              _name,
                                              "Organization",
                                              1,
                                              getTypeSelectables(context, "Organization"),
                                              null);
				String orgName;
				if (parents.size() > 0)
				{
					orgName = (String)parents.get(0).get("name");
				}
				else
					return null;
				// Since we cannot manipulate yet VPLMOrganization, first we get the organization id and type.
				StringList list = new StringList (1);
				list.addElement("id");
				list.addElement(DomainConstants.SELECT_ATTRIBUTE_TITLE);
				list.addElement("type");
				list.addElement("physicalid");
				list.addElement("logicalid");
				// The organization business object is found by the parent admin role's name; only
				// the first match is used.
				MapList lst = Organization.findObjects(context,
                                                       DomainConstants.TYPE_ORGANIZATION,
                                                       orgName,
                                                       "*",
                                                       "*",
                                                       "*",
                                                       null,
                                                       true,
                                                       list);
				if (lst.size() > 0)
				{
					Map m = lst.get(0);
					_orgId = (String)m.get("id");
					_orgName = orgName;
					_orgType = (String)m.get("type");
					_orgTitle = (String)m.get(DomainConstants.SELECT_ATTRIBUTE_TITLE);
					// A missing or empty Title falls back to the organization name, so
					// getOrganizationTitle returns a non-empty value once loaded.
					if (_orgTitle == null || _orgTitle.isEmpty())
					{
						_orgTitle = _orgName;
					}
				}
				else
				{
					// An organization admin role without a matching business object is treated as
					// an error, not as null.
					throw new FrameworkException("No Business Object Organization found for this context");
				}

			}
			try
			{
				// The concrete class follows the organization type; Plant and unknown types both
				// use the plain Organization class.
				if (_orgType.equals(VPLMAdminUtil.TYPE_BUSINESS_UNIT))
				{
					_org = new BusinessUnit(_orgId);
				}
				else if (_orgType.equals(VPLMAdminUtil.TYPE_COMPANY))
				{
					_org = new Company(_orgId);
				}
				else if (_orgType.equals(VPLMAdminUtil.TYPE_DEPARTMENT))
				{
					_org = new Department(_orgId);
				}
				else if (_orgType.equals(VPLMAdminUtil.TYPE_PLANT))
				{
					_org = new Organization(_orgId);
				}
				else
				{
					_org = new Organization(_orgId);
				}
				_org.open(context);
			}
			catch (Exception e)
			{
				throw new FrameworkException(e);
			}
		}
		return _org;
	}

	/**
	 * Get the project associated to this Security Context.
	 * @param context The Context.
	 * @return The project or null if none.
	 * @throws FrameworkException
	 */
	public VPLMProject getProject(Context context) throws FrameworkException
	{
		if (null == _prj)
		{
			// Since we can already manipulate the VPLMProject, first we get the project name.
			if (null == _prjName)
			{
				MapList parents;
				parents = getParentAdminRoles(context,
                                              _name,
                                              "Project",
                                              1,
                                              getTypeSelectables(context, "Project"),
                                              null);
				if (parents.size() > 0)
				{
					Map map = parents.get(0);
					_prjName = (String)map.get("name");
					// The project title comes from the Title property, with the project name used
					// when it is missing or empty.
					_prjTitle = (String)map.get("property[Title].value");
					if (_prjTitle == null || _prjTitle.isEmpty())
					{
						_prjTitle = _prjName;
					}
				}
				else
					return null;
			}
			try
			{
				_prj = new VPLMProject(_prjName);
				_prj.open(context);
			}
			catch(Exception e)
			{
				throw new FrameworkException(e.getMessage());
			}
		}
		return _prj;
	}
	
	/**
	 * Get the role name of this Security Context.
	 * @return The role name or null if none.
	 * @throws FrameworkException
	 */
	public String getRoleName(Context context) throws FrameworkException
	{
		try
		{
			// Lazy open; a failure here comes back as FrameworkException.
			if (!_isOpen)
			{
				open(context);
			}
		}
		catch(MatrixException me)
		{
			throw new FrameworkException(me);
		}
		return _roleName;
	}

	/**
	 * Get the organization name of this Security Context.
	 * @param context The Context.
	 * @return The organization name or null if none.
	 * @throws FrameworkException
	 */
	public String getOrganizationName(Context context)
		throws FrameworkException
	{
		try
		{
			if (!_isOpen)
			{
				open(context);
			}
		}
		catch(MatrixException me)
		{
			throw new FrameworkException(me);
		}
		return _orgName;
	}

	/**
	 * Get the organization title of this Security Context.
	 * @param context The Context.
	 * @return The organization title.
	 * @throws FrameworkException
	 */
	public String getOrganizationTitle(Context context)
		throws FrameworkException
	{
		try
		{
			if (!_isOpen)
			{
				open(context);
			}
		}
		catch(MatrixException me)
		{
			throw new FrameworkException(me);
		}
		return _orgTitle;
	}
	
	
	
	/**
	 * Get the project name of this Security Context.
	 * @param context The Context.
	 * @return The project name or null if none.
	 * @throws FrameworkException
	 */
	public String getProjectName(Context context) throws FrameworkException
	{
		try
		{
			if (!_isOpen)
			{
				open(context);
			}
		}
		catch(MatrixException me)
		{
			throw new FrameworkException(me);
		}
		return _prjName;
	}

	/**
	 * Get the project title of this Security Context.
	 * @param context The Context.
	 * @return The project title or null if none.
	 * @throws FrameworkException
	 */
	public String getProjectTitle(Context context) throws FrameworkException
	{
		try
		{
			if (!_isOpen)
			{
				open(context);
			}
		}
		catch(MatrixException me)
		{
			throw new FrameworkException(me);
		}
		return _prjTitle;
	}

	
	/**
	 * Assign the Persons identified by the list of names to this Security Context.
	 * @param context The Context.
	 * @param persons A list of Person names.
	 * @throws FrameworkException
	 */
	public void assignPersons(Context context, StringList persons)
		throws FrameworkException
	{
		StringBuffer cmd = new StringBuffer ("modify role $1");
		List argV = new ArrayList();
		argV.add(_name);
		// Argument $1 is the role name, so person placeholders start at $2.
		int iTmpArg = 2;
		// Example: modify role $1 assign person $2 assign person $3
		for (StringItr it = new StringItr(persons); it.next();)
		{
			String pName;
			// Fails if the person cannot be opened.
			try
			{
				// Each entry is opened as a Person to check it exists and to use its stored name;
				// one bad entry aborts the whole call before any MQL runs.
				Person p = new Person(it.obj());
				boolean pf = p.openObject(context);
				pName = p.getName();
				p.closeObject(context, pf);
			}
			catch (Exception e)
			{
				throw new FrameworkException(e.getMessage());
			}
			cmd.append(" assign person $").append(Integer.toString(iTmpArg++));
			argV.add(pName);
		}
		// One MQL command assigns every person at once; with an empty list it becomes "modify role
		// $1" with no clauses.
		mqlCommand(context, cmd.toString(), (String [])argV.toArray(new String [0]));
	}
	
	/**
	 * Unassign the Persons corresponding to the list of names provided from this Security Context.
	 * @param context The Context.
	 * @param persons A list of string representing Persons.
	 * @throws FrameworkException
	 */
	public void unassignPersons(Context context, StringList persons)
		throws FrameworkException
	{
		StringBuffer cmd = new StringBuffer ("modify role $1");
		List argV = new ArrayList();
		argV.add(_name);
		int iTmpArg = 2;
		// Example: modify role $1 remove assign person $2 remove assign person $3
		for (StringItr it = new StringItr(persons); it.next();)
		{
			String pName;
			// Fails if the person cannot be opened.
			try
			{
				Person p = new Person(it.obj());
				boolean pf = p.openObject(context);
				pName = p.getName();
				p.closeObject(context, pf);
			}
			catch (Exception e)
			{
				throw new FrameworkException(e.getMessage());
			}
			cmd.append(" remove assign person $").append(Integer.toString(iTmpArg++));
			argV.add(pName);
			// Remove preference if the assignment is removed.
			String prefSecCtx = getPreferredSecurityContext(context, pName);
			// Matched by suffix, since the preference may be stored without the "ctx::" prefix. A
			// preference is removed before the MQL command runs, so it is already gone if that
			// command later fails.
			if (_name.endsWith(prefSecCtx))
			{
				PropertyUtil.removeAdminProperty(context,
                                                 "person",
                                                 pName,
                                                 "preference_VPLMIntegVPLMContext");
			}
		}
		mqlCommand(context, cmd.toString(), (String [])argV.toArray(new String [0]));
	}
		
	public MapList getPersonAssignments(Context context, String pattern, StringList sels, String state)
		throws FrameworkException
	{
		// Get person assignments of this Security Context.
		String prn = MqlUtil.mqlCommand(context,"print role $1 select $2 dump $3",
				                         new String [] {_name,
				                                        "person","|"});
		StringList raw = split(prn, "|");

		// Filter
		if (pattern == null) pattern = "";
		Pattern p = new Pattern(pattern);
		StringItr it = new StringItr(raw);
		// We use a where CLAUSE including all names to return.
		StringList subLists = new StringList();
		int cnt = 0;
		StringBuffer clause = new StringBuffer();
		while (it.next())
		{
			String raw1 = it.obj();
			if (p.match(raw1))
			{
				// Add to list.
				clause.append(",").append(raw1);
				cnt ++;
				// Names are grouped 1000 to a comma-separated name clause, so each findObjects
				// query stays bounded; e.g. 2500 matches give three queries of 1000, 1000 and 500.
				if (cnt == 1000)
				{
					clause.deleteCharAt(0);
                    subLists.addElement(clause.toString()); 
					cnt = 0;
					clause = new StringBuffer ();
				}
			}
		}
		// No matches returns an empty list; otherwise the leading comma is removed before the last
		// group is stored.
		if (clause.length() == 0 && subLists.size() == 0) 
			return new MapList();
		// If the match count was an exact multiple of 1000, clause is empty here and nothing more
		// is added.
		if (clause.length() > 0)
		{
			clause.deleteCharAt(0);
	        subLists.addElement(clause.toString());
		}
        // Add selectors if null.
        if (sels == null)
        {
        	sels = new StringList (2);
        }
        // The id and name selectables are always added; a list passed by the caller is changed in
        // place.
        if (!sels.contains(DomainConstants.SELECT_ID))
        	sels.addElement(DomainConstants.SELECT_ID);
        if (!sels.contains(DomainConstants.SELECT_NAME))
        	sels.addElement(DomainConstants.SELECT_NAME);
        MapList results = new MapList();
        for (StringItr it1 = new StringItr(subLists); it1.next();)
        {
        	results.addAll(DomainObject.findObjects(context,
                                                    DomainConstants.TYPE_PERSON,
                                                    it1.obj(),
                                                    "*",
                                                    "*",
                                                    "*",
                                                    state,
                                                    false,
                                                    sels));
        }
        return results;
	}


	/**
	 * Connect the person provided to the Security Contexts identified by the list of names provided.
	 * @param context The Context.
	 * @param person The Person.
	 * @param securityContexts A list of names.
	 * @throws FrameworkException
	 */
	public static void addSecurityContexts(Context context, Person person, StringList securityContexts)
		throws FrameworkException
	{
		StringBuffer cmd = new StringBuffer ("modify person $1");
		List argV = new ArrayList();
		argV.add(person.getName());
		// $1 is the person name, so the roles start at $2.
		int iTmpArg = 2;
		// Example: modify person $1 assign role $2 assign role $3
		for (StringItr it = new StringItr(securityContexts); it.next();)
		{
			cmd.append(" assign role $").append(Integer.toString(iTmpArg++));
			String ctx = it.obj();
			// Names are prefixed with "ctx::" when missing, matching the role names that create
			// produces.
			argV.add(ctx.startsWith("ctx::") ? ctx : "ctx::"+ctx);
		}
		mqlCommand(context, cmd.toString(), (String [])argV.toArray(new String [0]));
	}
	
	/**
	 * Disconnect the Person provided from the Security Contexts.
	 * @param context The Context.
	 * @param person The Person.
	 * @param securityContexts A list of names.
	 * @throws FrameworkException
	 */
	public static void removeSecurityContexts(Context context, Person person, StringList securityContexts)
		throws FrameworkException
	{
		String pName = person.getName();
		
		// Get preferred Security Context.
		String prefSecCtx = getPreferredSecurityContext(context, pName);
		
		StringBuffer cmd = new StringBuffer ("modify person $1");
		List argV = new ArrayList();
		argV.add(pName);
		int iTmpArg = 2;
		// Example: modify person $1 remove assign role $2 remove assign role $3
		for (StringItr it = new StringItr(securityContexts); it.next();)
		{
			cmd.append(" remove assign role $").append(Integer.toString(iTmpArg++));
			String ctx = it.obj();
			argV.add(ctx.startsWith("ctx::") ? ctx : "ctx::"+ctx);
			// Remove preference if the assignment is removed.
			if (ctx.endsWith(prefSecCtx))
			{
				PropertyUtil.removeAdminProperty(context,
                                                 "person",
                                                 pName,
                                                 "preference_VPLMIntegVPLMContext");
			}
		}
		mqlCommand(context, cmd.toString(), (String [])argV.toArray(new String [0]));
	}
	
	/**
	 * Get a list of Persons preferring this Security Context (provided as reference) as their default Security Context.
	 * @param context The Context.
	 * @param pattern A naming criterion using a regular expression syntax.
	 * @param sels The list of selectables.
	 * @param state The Business Object state.
	 * @return A MapList containing Business Objects found.
	 * @throws FrameworkException
	 */
	public MapList getPersonsPreferringMe(Context context,
			                              String pattern,
			                              StringList sels,
			                              String state)
		throws FrameworkException
	{
		// Get person having this Security Context as a preferred one.
		String prn = MqlUtil.mqlCommand(context,
				                        "list person $1 where $2 select $3 dump $4 recordseparator $5",
				                        new String [] {pattern,
				                        		       CLAUSE("property[preference_VPLMIntegVPLMContext].value", _name.substring("ctx::".length())),
				                                       "name", "|", "^"});
		// Records are separated by "^" because the field separator "|" is already in use.
		StringList raw = split(prn, "^");

		// Filter
		if (pattern == null) pattern = "";
		Pattern p = new Pattern(pattern);
		StringItr it = new StringItr(raw);
		// We use a where CLAUSE including all names to return.
		StringList subLists = new StringList();
		int cnt = 0;
		StringBuffer clause = new StringBuffer();
		while (it.next())
		{
			String raw1 = it.obj();
			if (p.match(raw1))
			{
				// Add to list.
				clause.append(",").append(raw1);
				cnt ++;
				if (cnt == 1000)
				{
					clause.deleteCharAt(0);
                    subLists.addElement(clause.toString()); 
					cnt = 0;
					clause = new StringBuffer ();
				}
			}
		}
		if (clause.length() == 0 && subLists.size() == 0) 
			return new MapList();
		if (clause.length() > 0)
		{
			clause.deleteCharAt(0);
	        subLists.addElement(clause.toString());
		}
        // Add selectors if null.
        if (sels == null)
        {
        	sels = new StringList (2);
        }
        if (!sels.contains(DomainConstants.SELECT_ID))
        	sels.addElement(DomainConstants.SELECT_ID);
        if (!sels.contains(DomainConstants.SELECT_NAME))
        	sels.addElement(DomainConstants.SELECT_NAME);
        MapList results = new MapList();
        for (StringItr it1 = new StringItr(subLists); it1.next();)
        {
        	results.addAll(DomainObject.findObjects(context,
                                                    DomainConstants.TYPE_PERSON,
                                                    it1.obj(),
                                                    "*",
                                                    "*",
                                                    "*",
                                                    state,
                                                    false,
                                                    sels));
        }
        return results;
	}
	
	/**
	 * Set the security context provided as argument as the preferred Security Context of this Person.
	 * @param context The Context.
	 * @param personName The Person name.
	 * @param securityContext The name (valid) of the Security Context to handle.
	 * @throws FrameworkException
	 */
	public static void setPreferredSecurityContext(Context context, String personName, String securityContext)
		throws FrameworkException
	{	
		// First use vplmsecurity JAVA API.
		PLMSecurityManager manager = new PLMSecurityManager(context);
		try
		{
			// The security manager is updated first; the person property is written only if that
			// succeeds.
			manager.setPreferredSecurityContext(personName,securityContext);
			// Now set the preference property on the person.
			PropertyUtil.updateAdminProperty(context,
                                             "person",
                                             personName,
                                             "preference_VPLMIntegVPLMContext",
                                             securityContext);
		}
		catch (Exception e)
		{
			throw new FrameworkException(e);
		}
	}

	/**
	 * Get the preferred Security Context name of this Person.
	 * @param context The Context.
	 * @param personName A Person name.
	 * @return The role name corresponding to the preferred Security Context of this Person.
	 * @throws FrameworkException
	 */
	public static String getPreferredSecurityContext(Context context, String personName)
		throws FrameworkException
	{
		try
		{
			// First use vplmsecurity JAVA API.
			PLMPosPerson user = new PLMPosPerson (context,personName);
			return user.getPreferredSecurityContext();
		}
		catch (Exception e)
		{
			throw new FrameworkException(e);
		}
	}
	
	/**
	 * Get the list of Security Contexts which are assigned to this Person.
	 * The Persons is provided as reference. A filter can be passed in argument. 
	 * @param context The Context.
	 * @param person The Person.
	 * @param pattern A naming criterion using a regular expression syntax.
	 * @param others The list of selectables to use when searching for Security Contexts.
	 * @param state The state of the Security Context.
	 * @return A MapList containing Business Objects found. 
	 * A Boolean value identifying if the context is preferred is returned also, using the key name 'preferred'.
	 * @throws FrameworkException
	 */

	public static MapList getSecurityContexts(Context context, Person person, String pattern, StringList others, String state)
		throws FrameworkException
	{
		// The result which will be returned at the end.
		MapList results = new MapList();
		
		// Use calculated pattern for filtering.
		if (pattern == null) pattern = "";
		Pattern p = new Pattern(pattern);
		
		// Prepare others.
		if (null == others)
			others = new StringList();
		// Duplicates are removed before the select list is built so each selectable appears once;
		// "name" is always included.
		others = removedups(others);
		if (!others.contains("name"))
			others.addElement("name");
		
		// Get preferred Security Context.
		String prefSecCtx = getPreferredSecurityContext(context, person.getName());
		
		// Get the assignments of the Person:
		String prn = MqlUtil.mqlCommand(context, "print person $1 select $2 dump $3", 
				                        new String[]{person.getName(), "assignment", "|"});
		// Convert this into a list of String.
		StringList ctx = split(prn, "|");
		
		// Compare with given pattern.
		StringItr it = new StringItr(ctx);
		while (it.next())
		{
			String obj = it.obj();
			if (!p.match(obj))
				continue;
			// Get here the current Security Context.
			prn = MqlUtil.mqlCommand(context,"list role $1 where $2 select " + SELECT_PARAMS(others, 3) + " tcl ",
                                     SELECT_VALUES(obj, WHERE("Security Context", state), others));

			// Parse the output TCL generated.
			try
			{
				MapList l = TclParser.parse(prn);
				if (l.size() > 0)
				{				
					Map m = l.get(0);
					// Check if it is preferred.
					if (obj.endsWith(prefSecCtx))
					{
						m.put("preferred", "TRUE");
					}
					else
						m.put("preferred", "FALSE");
					results.add(m);
				}
			}
			catch (Throwable t)
			{
			}
		}
		return results;
	}

	/**
	 * Get the list of Security Contexts compliant with the arguments provided.
	 * @param context The Context.
	 * @param organization The organization to use.
	 * @param pattern A naming criterion using a regular expression syntax.
	 * @param sels The list of selectables.
	 * @param state The state of the returned Security Contexts.
	 * @return A list of results retrieved.
	 * @throws FrameworkException
	 */
	public static MapList getSecurityContexts(Context context, Organization organization, String pattern, StringList sels, String state)
		throws FrameworkException
	{
		return VPLMAdminUtil.getSecurityContexts(context, organization.getName(), pattern, sels, state);
	}

	/**
	 * Get the list of Security Contexts compliant with the arguments provided.
	 * @param context The Context.
	 * @param organization The organization to use. Identified by its name.
	 * @param pattern A naming criterion using a regular expression syntax.
	 * @param sels The list of selectables to use when searching for Security Contexts.
	 * @param state The state of the returned Security Contexts.
	 * @return A list of results retrieved.
	 * @throws FrameworkException
	 */
	static public MapList getSecurityContexts(Context context, String organization, String pattern, StringList sels, String state)
		throws FrameworkException
	{
		return VPLMAdminUtil.getSecurityContexts(context, organization, pattern, sels, state);
	}

	/**
	 * Administer a Security Context: connect it to the parent Role given.
	 * @param context The Context.
	 * @param rolename The child role.
	 * @param secondRolename The parent role to connect.
	 * @throws FrameworkException
	 */
	public static void addParentAdminRole(Context context, String rolename, String secondRolename)
		throws FrameworkException
	{
		if (null == rolename)
			throw new IllegalArgumentException("Role name must not be null");
		if (!doesAdminRoleExists(context,rolename))
			throw new FrameworkException("Role does not exist");
		if (null == secondRolename)
			throw new IllegalArgumentException("Role name must not be null");
		if (!doesAdminRoleExists(context,secondRolename))
			throw new FrameworkException("Role does not exist");
		// Connect the new role to the secondRolename.
		mqlCommand(context,
                   "modify role $1 child $2",
                   secondRolename,
				   rolename);
	}

	/**
	 * Set the title of this Security Context.
	 * @param context The Context.
	 * @param title The title to set.
	 * @throws FrameworkException
	 */
	public void setTitle(Context context, String title) throws FrameworkException
	{
		VPLMAdminUtil.setTitle(context,
				               getName(),
				               title);
	}

	/**
	 * Get the title of this Security Context.
	 * @param context The Context.
	 * @throws FrameworkException
	 */
	public String getTitle(Context context) throws FrameworkException
	{
		return VPLMAdminUtil.getTitle(context, getName());
	}

	/**
	 * Are the parent Organization, Project, Role attached to the Security Context?
	 * @param context The Context.
	 * @param name The name of the Security Context.
	 * @return true if yes.
	 * @throws FrameworkException
	 */
	public static boolean isParentsAssigned(Context context, String name) throws FrameworkException
	{
		int count = 0;
		String[] types = {"Role", "Organization", "Project"};
		for (int i = 0; i < types.length; i++)
		{
			MapList parents = getParentAdminRoles(context, name, types[i], 1, null, null);
			if (parents != null && parents.size() > 0)
				count++;
		}
		// Counts as assigned only when a role, an organization and a project parent are all found
		// with depth 1.
		if (count == 3)
		{
			return true;
		}
		return false;
	}
}
