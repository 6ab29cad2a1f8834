package com.calnera.vplm.posmodel;

import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * A project is stored as an administration role of type "Project", so the create, rename, delete
 * and hierarchy calls all go through the shared admin-role helpers of VPLMPeople.
 */
public class VPLMProject extends VPLMPeople implements DomainConstants {

    public VPLMProject() 
    {
        super();
    }

    
    public VPLMProject(String aName) throws Exception 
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
        /* Only delete this project if no security context is assigned anymore */
        MapList theSecurityContexts = 
            getSecurityContexts(aContext, "*", new StringList(), null);
        // Any security context still naming this project blocks the delete. The method then
        // returns without an error, so callers cannot tell a skipped delete from a done one.
        if(theSecurityContexts != null && theSecurityContexts.size() != 0)
        {
            return;
        }

        /* Delete the project */
        deleteAdminRole(aContext, _name);
    }

    /**
     * Renames this object and its name in all assigned security contexts
     * 
     * @param aContext
     *            the context
     */
    public void rename(Context aContext, String aNewName) 
        throws FrameworkException 
    {
        /* In case there are project names in any security contexts, rename
         * the project name in all security contexts */
        try 
        {
            // The security contexts are found through the current name in _name, so they are
            // updated before the role itself is renamed by renameAdminRole below.
            MapList theSecurityContexts = getSecurityContexts(aContext, "*", new StringList("name"), null);
            if(theSecurityContexts != null && theSecurityContexts.size() != 0)
            {
                Iterator theIter = theSecurityContexts.iterator();
                while(theIter.hasNext())
                {
                    Map theSC = (Map)theIter.next();
                    // Every exception here is rewrapped as a FrameworkException, including one
                    // from the constructor. That constructor declares a plain Exception.
                    VPLMSecurityContext theSCObj = new VPLMSecurityContext((String)theSC.get("name"));
                    theSCObj.setProjectName(aContext, aNewName);
                }
            }
        }
        catch(Exception anExp)
        {
            throw new FrameworkException(anExp);
        }
        
        /* Rename the project */
        renameAdminRole(aContext, _name, aNewName);
    }

    /**
     * Does project under given name exists?
     * 
     * @param aContext      The context
     * @param aProjectName  The name
     * 
     * @return true or false
     */
    public static boolean doesProjectExists(Context aContext, String aProjectName) throws FrameworkException 
    {
        return doesAdminRoleExists(aContext, aProjectName);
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
    public void create(Context aContext, String aName, String aDescription, String aRevision, Map anAttributes) throws FrameworkException 
    {
        /* Check the attributes */
        Map theAttributes = new HashMap();
        // The caller's map is copied, so the default added below never appears in it. A null map
        // is treated as empty.
        if(anAttributes != null) theAttributes.putAll(anAttributes);

        /* Check the maturity anyway */
        if(!theAttributes.containsKey("maturity") && 
            !theAttributes.containsKey("property[vplm_readAbility].value"))
        {
            // "Public" is set only when the caller gave neither a maturity nor a vplm_readAbility
            // property value. Either key leaves the visibility entirely to the caller.
            theAttributes.put("maturity", "Public");
        }
        
        /* Create me */
        create(aContext, aName, "Project", aDescription, aRevision, theAttributes);
        
        /* And use the name as physical id */
        _name = aName;
    }

    /**
     * Set a parent administration object to this instance
     * 
     * @param aContext  The context
     * @param aParent   The parent
     */
    public void setParentProject(Context aContext, String aParent) 
        throws FrameworkException 
    {
        setParentAdminRole(aContext, _name, aParent);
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
    public static MapList getProjects(Context aContext, String aNamePattern, 
            StringList aSelectables, String aWhereClause) throws FrameworkException 
    {
        return getAdminRoles(aContext, "Project", aNamePattern, aSelectables, aWhereClause);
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
    public MapList getParentProjects(Context aContext, int anExpandLevel,
            StringList aSelectables, String aWhereClause) throws FrameworkException 
    {
        return getParentAdminRoles(aContext, _name, "Project", 
            anExpandLevel, aSelectables, aWhereClause);

    }

    /**
     * Get the parent administration object of this instance of connected
     * administration of a certain type
     * 
     * @param aContext
     *            the context
     * 
     * @return The parent project, or null if there is none
     */
    public VPLMProject getParentProject(Context aContext) 
        throws FrameworkException 
    {
        /* Get the parent projects */
        VPLMProject aParentProject = null;
        // Only direct parents are fetched (level 1). Unlike the role variant, nothing is filtered
        // out of the list.
        MapList theList = getParentAdminRoles(aContext, _name, "Project", 1, 
            getTypeSelectables(aContext, "Project"), null);

        /* Return the first parent, if available */
        try 
        {
            if(0 < theList.size()) 
            {
                // Only the first parent is returned, even when there are several. It is opened so
                // its data is loaded before the caller sees it.
                aParentProject = new VPLMProject((String)theList.get(0).get("name"));
                aParentProject.open(aContext);
            }
            return aParentProject;
        }
        catch (Exception aException) 
        {
            // Only the message of the caught exception is carried into the FrameworkException.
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
    public void addChildProjects(Context aContext, StringList aChildIDs) 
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
     *            the physical ids of the instances to remove as child instance
     */
    public void removeChildProjects(Context aContext, StringList aChildIDs) 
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
     * @return The child instances in MapLists
     */
    public MapList getChildProjects(Context aContext, int anExpandLevel,
            StringList aSelectables, String aWhereClause) throws FrameworkException 
    {
        return getChildAdminRoles(aContext, _name, "Project", anExpandLevel,
            aSelectables, aWhereClause);
    }

    /**
     * Extracts a list of SecurityContext's linked to this instance as an object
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
     * Get the solution this project belongs to, "Team" if none is set
     * 
     * @param aContext
     *            the context
     * 
     * @return String
     */
    @Override
    public String getSolution(Context aContext) throws FrameworkException 
    {
        String theSolution = super.getSolution(aContext);
        // A null or empty solution both fall back to "Team", so this never returns null or "".
        if (theSolution == null || theSolution.isEmpty()) {
            theSolution = "Team";
        }
        return theSolution;
    }

    /**
     * Sets the title (optional administration description) of the administration
     * object
     * 
     * @param aContext
     *            the context
     * @param aTitle
     *            the title
     */
    public void setTitle(Context aContext, String aTitle) 
        throws FrameworkException 
    {
        // The title is keyed by getName() here, not by _name as in the other methods.
        VPLMAdminUtil.setTitle(aContext, getName(), aTitle);
    }

    /**
     * Gets the title (optional administration description) of the
     * administration object
     * 
     * @param aContext
     *            the context
     * 
     * @return The title
     */
    public String getTitle(Context aContext) throws FrameworkException 
    {
        return VPLMAdminUtil.getTitle(aContext, getName());
    }
}
