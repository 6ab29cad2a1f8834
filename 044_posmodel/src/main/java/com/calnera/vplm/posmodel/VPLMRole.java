package com.calnera.vplm.posmodel;

import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringItr;
import matrix.util.StringList;

/**
 * A role is stored as an administration role of type "Role". New roles are attached below the VPLM
 * Matrix User role when that role exists.
 */
public class  VPLMRole 
    extends VPLMPeople 
    implements DomainConstants
{

	/**
	 * This role name is also matched as a substring in isMatrixRole, so the text must stay in step
	 * with that test.
	 */
	static public final String ROLE_VPLM_MATRIX_USER          = "VPLM Matrix User";

	static public final String ROLE_VPLM_MATRIX_ADMINISTRATOR = "VPLM Matrix Administrator";

    public VPLMRole() 
    {
        super();
    }

    
    public VPLMRole(String aName) throws Exception 
    {
        super(aName);
    }

     /**
     * Deletes this object, unless security contexts are still assigned to it
     * 
     * @param aContext
     *            the context
     */
    public void delete(Context aContext) throws FrameworkException 
    {
        /* Only delete this role if no security context is assigned anymore */
        MapList theSecurityContexts = 
            getSecurityContexts(aContext, "*", new StringList(), null);
        if(theSecurityContexts != null && theSecurityContexts.size() != 0)
        {
            return;
        }

        /* Delete the role */
        deleteAdminRole(aContext, _name);
    }

    /**
     * Renames this object
     */
    public void rename(Context aContext, String aNewName) 
        throws FrameworkException 
    {
        /* In case there are role names in any security contexts, rename
         * the role name in all security contexts */
        try 
        {
            MapList theSecurityContexts = getSecurityContexts(aContext, "*", new StringList("name"), null);
            if(theSecurityContexts != null && theSecurityContexts.size() != 0)
            {
                Iterator theIter = theSecurityContexts.iterator();
                while(theIter.hasNext())
                {
                    Map theSC = (Map)theIter.next();
                    VPLMSecurityContext theSCObj = new VPLMSecurityContext((String)theSC.get("name"));
                    theSCObj.setRoleName(aContext, aNewName);
                }
            }
        }
        catch(Exception anExp)
        {
            throw new FrameworkException(anExp);
        }
        
        /* Rename the role */
        renameAdminRole(aContext, _name, aNewName);
    }

    /**
     * Does role under given name exists?
     * 
     * @param aContext      The context
     * @param aRoleName     The name
     * 
     * @return true or false
     */
    public static boolean doesRoleExists(Context aContext, String aRoleName) 
        throws FrameworkException 
    {
        return doesAdminRoleExists(aContext, aRoleName);
    }
    
    /**
     * Create an administration object in Collab-Space
     * 
     * @param aContext      The context
     * @param aName         The name
     * @param aDescription  The description
     * @param aRevision     The revision
     * @param anAttributes  The other attributes
     */
    public void create(Context aContext, String aName, String aDescription,
            String aRevision, Map anAttributes) 
        throws FrameworkException 
    {
        /* Create me */
        create(aContext, aName, "Role", aDescription, aRevision, anAttributes);
        
        /* And use the name as physical id */
        _name = aName;

        
        // Create relationship with VPLM Matrix User
        setMatrixParentRoles(aContext);
    }

    /**
     * Set the parent role of the role
     */
    public void setParentRole(Context aContext, String aParentRole) 
        throws FrameworkException 
    {
        setParentAdminRole(aContext, _name, aParentRole);
    }


    /**
     * Attaches this role as child of the VPLM Matrix User role, if that role exists
     * 
     */
    private void setMatrixParentRoles(Context aContext) 
    throws FrameworkException 
    {
        // Get the VPLM Matrix User role
        StringList selects = new StringList(1);
	    selects.addElement("name");
        // If VPLM Matrix User does not exist, the list is empty and the new role stays without
        // that parent. If several entries match, only the first is used.
        MapList theList = 
            VPLMPosUtil.getMatrixRoles(aContext, ROLE_VPLM_MATRIX_USER, selects);

        /* Use the first parent, if available */
        if(0 < theList.size()) 
        {
            VPLMRole aParentRole;
            try 
            {
                aParentRole = new VPLMRole((String)theList.get(0).get("name"));
                aParentRole.open(aContext);
            }
            catch (Exception aException) 
            {
                throw new FrameworkException(aException.getMessage());
            }
	
            // Add the new role as child
            aParentRole.addChildRoles(aContext, new StringList(_name));
        }
    }

    /**
     * Retrieves all administration objects of a certain type optionally limited
     * to a certain name pattern
     * 
     * @param aContext
     *            the context
     * @param aSelectables
     *            the selectables to fetch
     * @param aNamePattern
     *            the name pattern to fetch
     * 
     * @return All instances in MapLists
     */
    public static MapList getRoles(Context aContext, String aNamePattern, 
            StringList aSelectables, String aWhereClause) 
        throws FrameworkException 
    {
        return getAdminRoles(aContext, "Role", aNamePattern, aSelectables, aWhereClause);
    }

    /**
     * Get the parent administration objects of this instance of connected
     * administration of a certain type recursively till a certain level of
     * recursion.
     * 
     * @param aContext
     *            the context
     * @param anExpandLevel
     *            the level of recursion
     * @param aSelectables
     *            the selectables to fetch
     * @param aWhereClause
     *            optional where clause
     * 
     * @return MapList containing all found instances
     */
    public MapList getParentRoles(Context aContext, int anExpandLevel,
            StringList aSelectables, String aWhereClause) 
        throws FrameworkException 
    {
        /* Get the parent roles */
        MapList theList = getParentAdminRoles(aContext, _name, "Role", 
            anExpandLevel, aSelectables, aWhereClause);
        
        /* Remove entries from the list which are internal matrix administration roles */
        for(int i=theList.size()-1; i>=0; i--)
        {
            Map theMap = theList.get(i);
            if(theMap != null)
            {
                if(VPLMPosUtil.isInternalMatrixRole(aContext, (String)theMap.get("name")))
                    theList.remove(i);
            }
        }
        return theList;
    }

    /**
     * Get the parent administration object of this instance of connected
     * administration of a certain type
     * 
     * @param aContext
     *            the context
     * 
     * @return The parent role, or null if there is none
     */
    public VPLMRole getParentRole(Context aContext) throws FrameworkException 
    {
        /* Get the parent roles */
        VPLMRole aParentRole = null;
        // getParentRoles is used, not getParentAdminRoles, so internal matrix roles are never
        // returned as the parent.
        MapList theList = getParentRoles(aContext, 1, 
            getTypeSelectables(aContext, "Role"), null);

        /* Return the first parent, if available */
        try 
        {
            if(0 < theList.size()) 
            {
                aParentRole = new VPLMRole((String)theList.get(0).get("name"));
                aParentRole.open(aContext);
            }
            return aParentRole;
        }
        catch (Exception aException) 
        {
            throw new FrameworkException(aException.getMessage());
        }
    }

    /**
     * Add child administration objects of this instance of external
     * administration type
     * 
     * @param aContext
     *            the context
     * @param aChildIDs
     *            the physical ids of the child instances
     */
    public void addChildRoles(Context aContext, StringList aChildIDs) 
        throws FrameworkException 
    {
        addChildAdminRoles(aContext, _name, aChildIDs);
    }

    /**
     * Remove child administration objects of this instance of external
     * administration type
     * 
     * @param aContext
     *            the context
     * @param aChildIDs
     *            the physical ids of the instances to remove the child instance
     */
    public void removeChildRoles(Context aContext, StringList aChildIDs) 
        throws FrameworkException 
    {
        removeChildAdminRoles(aContext, _name, aChildIDs);
    }

    /**
     * Get child administration objects of this instance of connected
     * administration of a certain type
     * 
     * @param aContext
     *            the context
     * @param anExpandLevel
     *            the level of recursion
     * @param aSelectables
     *            the selectables to fetch
     * @param aWhereClause
     *            optional where clause
     * 
     * @return The child instances in a MapList
     */
    public MapList getChildRoles(Context aContext, int anExpandLevel,
            StringList aSelectables, String aWhereClause) 
        throws FrameworkException 
    {
        return getChildAdminRoles(aContext, _name, "Role", anExpandLevel,
            aSelectables, aWhereClause);
    }
    
    /**
     * Extracts a list of SecurityContext's linked to this instance of
     * connected administration
     * 
     * @param aContext
     *            The context
     * @param aSCName
     *            The name filter, if desired
     * @param someSelectables
     *            The Map keys to be returned, null if default is desired
     * @param aWhereClause
     *            The clause to filter the WSCs, can be null
     * 
     * @return null or empty list if no SCs are found, otherwise a map of maps
     *         containing SC objects
     */
    public MapList getSecurityContexts(Context aContext, String aSCName,
            StringList someSelectables, String aWhereClause) 
        throws FrameworkException 
    {
        return getSecurityContexts(aContext, _name, aSCName, someSelectables, aWhereClause);
    }
	
	/**
	 * Adds the given role as child to each of the given roles.
	 * 
	 * @param context the Context
	 * @param roleName the role to add as child
	 * @param rootAdmins the roles to become parents
	 * @throws FrameworkException
	 */
	public static void addParentAdminRoles(
			Context context,
			String roleName,
			StringList rootAdmins)
	throws FrameworkException 
	{
		if (roleName == null)
			throw new IllegalArgumentException("Role name must not be null");
		
		// $1 is the parent and $2 the child. Swapping the arguments would make each root a child
		// of roleName instead. The names go in as parameters, not into the command text.
		String cmd = "modify role $1 child $2";
		StringItr iter = new StringItr(rootAdmins);
		// One MQL command runs per parent. An empty list runs none, and a failing command stops
		// the loop, leaving earlier parents linked.
		while (iter.next()) {
			List<String> args = new ArrayList<>();
			args.add(iter.obj());
			args.add(roleName);
			mqlCommand(context, cmd, args.toArray(new String[0]));
		} 	
	}

	/**
	 * Removes the given role as child from each of the given roles.
	 * 
	 * @param context the Context
	 * @param roleName the child role to remove
	 * @param rootAdmins the parent roles
	 * @throws FrameworkException
	 */
	public static void removeParentAdminRoles(
			Context context,
			String roleName,
			StringList rootAdmins)
	throws FrameworkException 
	{
		if (roleName == null)
			throw new IllegalArgumentException("Role name must not be null");
		
		// Same argument order as addParentAdminRoles: $1 is the parent, and $2 is the child
		// removed from it.
		String cmd = "modify role $1 remove child $2";
		StringItr iter = new StringItr(rootAdmins);
		while (iter.next()) {
			List<String> args = new ArrayList<>();
			args.add(iter.obj());
			args.add(roleName);
			mqlCommand(context, cmd, args.toArray(new String[0]));
		} 		
	}

	/**
	 * Returns the ancestor roles of the given role, keeping only matrix roles.
	 * 
	 * @param context the Context
	 * @param roleName the role
	 * @return the ancestor roles
	 * @throws FrameworkException
	 */
	public static StringList getAncestorMatrixRoles(
			Context context,
			String roleName)
	throws FrameworkException   
	{
		if (roleName == null)
			throw new IllegalArgumentException("Role name must not be null");
			
		return getHierarchyAdminRoles(context, roleName, "ancestor", true);
	}

	/**
	 * Returns the parent roles of the given role, keeping only matrix roles.
	 * 
	 * @param context the Context
	 * @param roleName the role
	 * @return the parent roles
	 * @throws FrameworkException
	 */
	public static StringList getParentMatrixRoles(
			Context context,
			String roleName)
	throws FrameworkException 
	{
		if (roleName == null)
			throw new IllegalArgumentException("Role name must not be null");

		return getHierarchyAdminRoles(context, roleName, "parent", true);
	}
	
	/**
	 * hierarchyMode is the MQL selectable to print, "ancestor" or "parent", and the result is
	 * dumped with "|" between names.
	 */
	private static StringList getHierarchyAdminRoles(Context context, String roleName, String hierarchyMode, boolean keepMatrixRolesOnly)
	throws FrameworkException
	{
		String res = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3", new String[]{roleName, hierarchyMode, "|"});
		StringList roles = VPLMRole.split(res, "|");
		if (keepMatrixRolesOnly)
		{
			Iterator itr = roles.iterator();
			// Entries are removed through the iterator, because removing from the list while
			// iterating over it would throw. Each remaining name costs one more MQL query in
			// isMatrixRole.
			while (itr.hasNext()) {
				String name = (String)itr.next();
				if (name != null && !isMatrixRole(context, name))
					itr.remove();
			}
		}

		return roles;
	}

	/**
	 * A role counts as matrix role if it does not descend from the VPLM Matrix User role.
	 */
	public static boolean isMatrixRole(Context context, String roleName)
	throws FrameworkException
	{
		if (roleName == null)
			throw new IllegalArgumentException("Role name must not be null");
			
			
		String res = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3", new String[]{roleName, "ancestor", "|"});
		return 0 > res.indexOf(VPLMRole.ROLE_VPLM_MATRIX_USER);
	}

}
