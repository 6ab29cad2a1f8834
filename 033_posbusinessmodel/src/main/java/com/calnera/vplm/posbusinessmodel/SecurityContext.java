/*
 * Models a security context as a business object whose name is always built as
 * role.organization.project and which links to one Business Role, one Organization and one
 * Project. The create method looks up each of those three objects, checks the caller's right to
 * use the role in the organization, then creates the object and its three links inside a
 * transaction. Static finders locate contexts by name, by assigned person or by organization.
 * Instance readers follow the links back to the role, organization and project objects or their
 * names, and the rename methods use those names to rebuild the composite name. Person assignment
 * is kept through a separate assignment relationship, readable from either the person or the
 * context side.
 */
package com.calnera.vplm.posbusinessmodel;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.common.BusinessUnit;
import com.calnera.apps.common.Company;
import com.calnera.apps.common.Department;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.vplm.posmodel.VPLMSecurityContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

public class SecurityContext extends People
{
    public SecurityContext(BusinessObject busObj)
    {
        super(busObj);
    }

    public SecurityContext(String objectId) throws Exception
    {
        super(objectId);
    }

    public SecurityContext()
    {
    }

    /**
     * Any failure from deleteObject, checked or not, reaches the caller as a FrameworkException
     * wrapping the original exception.
     */
    public void delete(Context context) throws FrameworkException
    {
    	try
    	{
    		deleteObject(context);
    	}
    	catch(Exception e)
    	{
    		throw new FrameworkException(e);
    	}
    }

    /**
     * The name is derived from the linked role, organization and project, so a free-form rename is
     * refused outright; use setRoleName, setOrganizationName or setProjectName instead.
     */
    public void setName(Context context, String name) throws FrameworkException
    {
        throw new FrameworkException("Illegal call of method");
    }

    /**
     * Rebuilds the composite name with a new role part and reads the other two parts from the
     * current links; for example, "Reviewer" with linked organization "OrgA" and project "Proj1"
     * gives "Reviewer.OrgA.Proj1". Only the name is rewritten here, and no link is changed. If a
     * link is absent its getter returns "", so a missing organization gives "Reviewer..Proj1".
     */
    void setRoleName(Context context, String roleName) throws FrameworkException
    {
        super.setName(context, roleName + "." + getOrganizationName(context) + "." + getProjectName(context));
    }

    /**
     * Same scheme as setRoleName, replacing only the third, project, part of the name.
     */
    void setProjectName(Context context, String projectName) throws FrameworkException
    {
        super.setName(context, getRoleName(context) + "." + getOrganizationName(context) + "." + projectName);
    }

    /**
     * Same scheme as setRoleName, replacing only the middle, organization, part of the name.
     */
    public void setOrganizationName(Context context, String orgName) throws FrameworkException
    {
        super.setName(context, getRoleName(context) + "." + orgName + "." + getProjectName(context));
    }

    public static boolean doesSecurityContextExists(Context context, String securityContextName) throws FrameworkException
    {
        return(doesObjectExists(context, TYPE_SECURITY_CONTEXT, securityContextName));
    }

    /**
     * The name is used as a search pattern, and exactly one match is required: zero or several
     * matches both raise "Security Context not found". The returned object has already been opened
     * against the context.
     */
    public static SecurityContext getSecurityContext(Context context, String securityContextName) throws FrameworkException
    {
        SecurityContext securityContext = null;

        StringList objectSelects = new StringList(SELECT_ID);

        MapList objectList = getSecurityContexts(context, securityContextName, objectSelects, "");

        if((objectList != null) && (objectList.size() == 1))
        {
            try
            {
                // A failure while constructing from the id is reported as not found, discarding
                // the original cause.
                securityContext = new SecurityContext((String) ((Map) objectList.get(0)).get(SELECT_ID));
            }
            catch(Exception e)
            {
                throw new FrameworkException("Security Context not found: " + securityContextName);
            }

            securityContext.openObject(context);
        }
        else
        {
            throw new FrameworkException("Security Context not found: " + securityContextName);
        }

        return(securityContext);
    }

    /**
     * Resolves role, organization and project in that order, and each lookup must find exactly one
     * object: none gives a "not found" error and more than one gives a "Too many" error, so later
     * lookups run only when earlier ones succeed.
     */
    public void create(Context Context, String rolName, String organizationName, String projectName, String policy, String revision, Map attributesMap) throws FrameworkException
    {
        StringList objectSelects = new StringList();
        objectSelects.addElement(SELECT_ID);

        MapList objectList = BusinessRole.getRoles(Context, rolName, objectSelects, "");

        if((objectList != null) && (objectList.size() != 0))
        {
            String roleId;

            if(objectList.size() > 1)
            {
                throw new FrameworkException("Too many Business Roles: " + rolName);
            }

            roleId = (String) ((Map) objectList.get(0)).get(SELECT_ID);

            // Organizations are searched with findObjects on the organization type, whereas role
            // and project go through their own classes' finders; the same select list, holding
            // only the id, is reused for all three lookups.
            objectList = findObjects(Context, TYPE_ORGANIZATION, organizationName, "*", "*", "*", "", true, objectSelects);

            if((objectList != null) && (objectList.size() != 0))
            {
                String organizationId;

                if(objectList.size() > 1)
                {
                    throw new FrameworkException("Too many Organizations: " + organizationName);
                }

                organizationId = (String) ((Map) objectList.get(0)).get(SELECT_ID);

                objectList = Project.getProjects(Context, projectName, objectSelects, "");

                if((objectList != null) && (objectList.size() != 0))
                {
                    String projectId;

                    if(objectList.size() > 1)
                    {
                        throw new FrameworkException("Too many Projects: " + projectName);
                    }

                    projectId = (String) ((Map) objectList.get(0)).get(SELECT_ID);

                    // A null or empty policy falls back to the default security context policy;
                    // revision and attributesMap are passed through unchanged.
                    if((policy == null) || (policy.length() == 0))
                    {
                        policy = POLICY_SECURITY_CONTEXT;
                    }

                    // true when this method opens (and must close) the transaction itself
                    boolean isTransactionActive = false;

                    try
                    {
                        // Callers without admin access may use a role only if the role is
                        // applicable to the organization and either is named "Local Administrator"
                        // or is not in the "Admin" family. So a non-admin can create "Local
                        // Administrator.OrgA.Proj1" when that role is applicable to OrgA, but not
                        // a context for another Admin-family role.
                        if(!(new PLMSecurityManager(Context)).checkAdminAccess())
                        {
                            BusinessRole role = new BusinessRole(roleId);

                            if((rolName.equals("Local Administrator") || (!(role.getFamily(Context).equals("Admin")))) && role.isApplicable(Context, organizationName))
                            {
                                // role may be used in this organization
                            }
                            else
                            {
                                // Thrown before any transaction has been started, so the catch
                                // below only wraps it and has nothing to abort.
                                throw new Exception("Role Applicability violation: " + rolName + "/" + organizationName);
                            }
                        }

                        // When the caller already has a transaction open, this method neither
                        // starts, commits nor aborts one, leaving the outcome of all writes to
                        // that caller.
                        if(!(ContextUtil.isTransactionActive(Context)))
                        {
                            isTransactionActive = true;
                        }

                        if(isTransactionActive)
                        {
                            ContextUtil.startTransaction(Context, true);
                        }

                        // Creates the object itself under the composite role.organization.project
                        // name, matching the scheme the rename methods rebuild; the three links
                        // are attached afterwards because they hang off this newly created object.
                        create(Context, TYPE_SECURITY_CONTEXT, rolName + "." + organizationName + "." + projectName, policy, revision, attributesMap);
                        setRelatedObject(Context, RELATIONSHIP_SECURITY_CONTEXT_ROLE, true, roleId);
                        setRelatedObject(Context, RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION, true, organizationId);
                        setRelatedObject(Context, RELATIONSHIP_SECURITY_CONTEXT_PROJECT, true, projectId);

                        if(isTransactionActive)
                        {
                            ContextUtil.commitTransaction(Context);
                        }
                    }
                    catch(Exception e)
                    {
                        // Any failure in the access check, creation or linking rolls back the
                        // transaction this method opened, so a context is never left partly
                        // linked; the error is rethrown wrapped.
                        if(isTransactionActive)
                        {
                            ContextUtil.abortTransaction(Context);
                        }

                        throw new FrameworkException(e);
                    }
                }
                else
                {
                    throw new FrameworkException("Project not found: " + projectName);
                }
            }
            else
            {
                throw new FrameworkException("Organization not found: " + organizationName);
            }
        }
        else
        {
            throw new FrameworkException("Business Role not found: " + rolName);
        }
    }

    /**
     * Pattern and where clause are passed straight through and restricted to the security context
     * type.
     */
    public static MapList getSecurityContexts(Context context, String securityContextPattern, StringList objectSelects, String objectWhere) throws FrameworkException
    {
        return(getObjects(context, TYPE_SECURITY_CONTEXT, securityContextPattern, objectSelects, objectWhere));
    }

    /**
     * Follows the role link one level down and returns the first role found, opened; returns null
     * when no role is linked.
     */
    public BusinessRole getRole(Context context) throws FrameworkException
    {
        BusinessRole businessRole = null;

        StringList objectSelects = new StringList();
        objectSelects.addElement(SELECT_ID);

        MapList objectList = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_ROLE, TYPE_BUSINESS_ROLE, null, 1, objectSelects, "");

        if((objectList != null) && (objectList.size() != 0))
        {
            try
            {
                businessRole = new BusinessRole((String) ((Map) objectList.get(0)).get(SELECT_ID));
            }
            catch(Exception e)
            {
                throw new FrameworkException(e);
            }

            if(businessRole != null)
            {
                businessRole.openObject(context);
            }
        }

        return(businessRole);
    }

    /**
     * Unlike getRole and getProject, this requires exactly one linked organization and returns
     * null when there are none or several.
     */
    public Organization getOrganization(Context context) throws FrameworkException
    {
        String objectId = null;
        String objectType = null;
        Organization organization = null;

        StringList objectSelects = new StringList();
        objectSelects.addElement(SELECT_ID);
        objectSelects.addElement(SELECT_TYPE);

        MapList objectList = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION, TYPE_ORGANIZATION, null, 1, objectSelects, "");

        if((objectList != null) && (objectList.size() == 1))
        {
            try
            {
                objectId = (String) ((Map) objectList.get(0)).get(SELECT_ID);
                objectType = (String) ((Map) objectList.get(0)).get(SELECT_TYPE);

                // Builds the most specific wrapper for the linked object's type; any other type
                // raises an error that the catch below wraps again.
                if(objectType.equals(TYPE_BUSINESS_UNIT))
                {
                    organization = new BusinessUnit(objectId);
                }
                else if(objectType.equals(TYPE_COMPANY))
                {
                    organization = new Company(objectId);
                }
                else if(objectType.equals(TYPE_DEPARTMENT))
                {
                    organization = new Department(objectId);
                }
                else if(objectType.equals(TYPE_ORGANIZATION))
                {
                    organization = new Organization(objectId);
                }
                else
                {
                    throw new FrameworkException("Organization not found: " + objectId);
                }
            }
            catch(Exception e)
            {
                throw new FrameworkException(e);
            }

            if(organization != null)
            {
                organization.openObject(context);
            }
        }

        return(organization);
    }

    /**
     * Returns the first linked project, opened, or null when none is linked.
     */
    public Project getProject(Context context) throws FrameworkException
    {
        Project project = null;

        StringList objectSelects = new StringList();
        objectSelects.addElement(SELECT_ID);

        MapList objectList = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_PROJECT, TYPE_PNO_PROJECT, null, 1, objectSelects, "");

        if((objectList != null) && (objectList.size() != 0))
        {
            try
            {
                project = new Project((String) ((Map) objectList.get(0)).get(SELECT_ID));
            }
            catch(Exception e)
            {
                throw new FrameworkException(e);
            }

            if(project != null)
            {
                project.openObject(context);
            }
        }

        return(project);
    }

    /**
     * Returns "" rather than null when no role is linked; the rename methods rely on this to build
     * names without null checks.
     */
    public String getRoleName(Context context) throws FrameworkException
    {
        String roleName = "";

        StringList objectSelects = new StringList();
        objectSelects.addElement(SELECT_NAME);

        MapList objectList = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_ROLE, TYPE_BUSINESS_ROLE, null, 1, objectSelects, "");

        if((objectList != null) && (objectList.size() != 0))
        {
            roleName = (String) ((Map) objectList.get(0)).get(SELECT_NAME);
        }

        return(roleName);
    }

    /**
     * Returns "" when no organization is linked; when several are linked, the first one's name is
     * used.
     */
    public String getOrganizationName(Context context) throws FrameworkException
    {
        String organizationName = "";

        StringList objectSelects = new StringList();
        objectSelects.addElement(SELECT_NAME);

        MapList objectList = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION, TYPE_ORGANIZATION, null, 1, objectSelects, "");

        if((objectList != null) && (objectList.size() != 0))
        {
            organizationName = (String) ((Map) objectList.get(0)).get(SELECT_NAME);
        }

        return(organizationName);
    }

    /**
     * Returns "" when no project is linked, otherwise the first linked project's name.
     */
    public String getProjectName(Context context) throws FrameworkException
    {
        String projectName = "";

        StringList objectSelects = new StringList();
        objectSelects.addElement(SELECT_NAME);

        MapList objectList = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_PROJECT, TYPE_PNO_PROJECT, null, 1, objectSelects, "");

        if((objectList != null) && (objectList.size() != 0))
        {
            projectName = (String) ((Map) objectList.get(0)).get(SELECT_NAME);
        }

        return(projectName);
    }

    /**
     * Persons sit on the parent side of the assignment relationship, with this context as the
     * child; the returned map is whatever addParentObjects produces.
     */
    public Map assignPersons(Context context, StringList personIdList) throws FrameworkException
    {
        return(addParentObjects(context, this, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_PERSON, personIdList));
    }

    public void unassignPersons(Context context, StringList personIdList) throws FrameworkException
    {
        removeParentObjects(context, this, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_PERSON, personIdList);
    }

    /**
     * Searches only persons directly assigned to this context, one level up, filtered by name
     * pattern and where clause.
     */
    public MapList getPersonAssignments(Context context, String personPattern, StringList objectSelects, String personWhere) throws FrameworkException
    {
        return(getParentObjects(context, this, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_PERSON, personPattern, 1, objectSelects, personWhere));
    }

    /**
     * The reverse of assignPersons: links the named contexts under the given person through the
     * same assignment relationship.
     */
    public static Map addSecurityContexts(Context context, Person person, StringList securityContextNameList) throws FrameworkException
    {
        return(addChildObjects(context, person, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_SECURITY_CONTEXT, securityContextNameList, null));
    }

    public static void removeSecurityContexts(Context context, Person person, StringList securityContextNameList) throws FrameworkException
    {
        removeChildObjects(context, person, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_SECURITY_CONTEXT, securityContextNameList);
    }

    public static MapList getSecurityContexts(Context context, Person person, String securityContextPattern, StringList objectSelects, String securityContextWhere) throws FrameworkException
    {
        return(getChildObjects(context, person, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_SECURITY_CONTEXT, securityContextPattern, 1, objectSelects, securityContextWhere));
    }

    /**
     * Finds the contexts pointing at the organization through the context-to-organization link, so
     * it returns the contexts built on that organization.
     */
    public static MapList getSecurityContexts(Context context, Organization organization, String securityContextPattern, StringList objectSelects, String securityContextWhere) throws FrameworkException
    {
        return(getParentObjects(context, organization, RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION, TYPE_SECURITY_CONTEXT, securityContextPattern, 1, objectSelects, securityContextWhere));
    }

    /**
     * Maps each assigned context's name to its assignment relationship for the person, or returns
     * null when the person has none.
     */
    public static Map getAssignments(Context context, Person person, String securityContextWhere) throws FrameworkException
    {
        Map contexts = null;

        StringList objectSelect = new StringList(SELECT_CONTEXT_ASSIGNMENT_ID);
        objectSelect.addElement(SELECT_NAME);

        // The securityContextWhere argument is passed as the name pattern, and the where clause
        // sent is "".
        MapList objectList = getSecurityContexts(context, person, securityContextWhere, objectSelect, "");

        if((objectList != null) && (objectList.size() > 0))
        {
            contexts = new HashMap();

            for(Iterator iterator = objectList.iterator(); iterator.hasNext();)
            {
                Map contextMap = (Map) iterator.next();
                // Entries are keyed by name, so if two results share a name only the last one kept
                // by the iteration remains.
                contexts.put(contextMap.get(SELECT_NAME), DomainRelationship.newInstance(context, (String) contextMap.get(SELECT_CONTEXT_ASSIGNMENT_ID), "VPMCentral"));
            }
        }

        return(contexts);
    }

    /**
     * Mirror of the static getAssignments from the context side: maps each assigned person's name
     * to its assignment relationship, or returns null when nobody is assigned.
     */
    public Map getAssignments(Context context, String personWhere) throws FrameworkException
    {
        Map persons = null;

        StringList objectSelect = new StringList(SELECT_PERSON_ASSIGNMENT_ID);
        objectSelect.addElement(SELECT_NAME);

        // The personWhere argument is used as the person name pattern, and an empty where clause
        // is sent.
        MapList objectList = getPersonAssignments(context, personWhere, objectSelect, "");

        if((objectList != null) && (objectList.size() > 0))
        {
            persons = new HashMap();

            for(Iterator iterator = objectList.iterator(); iterator.hasNext();)
            {
                Map personMap = (Map) iterator.next();
                persons.put(personMap.get(SELECT_NAME), DomainRelationship.newInstance(context, (String) personMap.get(SELECT_PERSON_ASSIGNMENT_ID), "VPMCentral"));
            }
        }

        return(persons);
    }

    /**
     * Stores and reads the person's preferred context through VPLMSecurityContext; this class adds
     * no checks of its own.
     */
    public static void setPreferredSecurityContext(Context context, String personName, String securityContextName) throws FrameworkException
    {
        VPLMSecurityContext.setPreferredSecurityContext(context, personName, securityContextName);
    }

    public static String getPreferredSecurityContext(Context context, String personName) throws FrameworkException
    {
        return(VPLMSecurityContext.getPreferredSecurityContext(context, personName));
    }
}
