package com.calnera.vplm.posbusinessmodel;

import com.lanvebex.i3dx.pno.group.GroupProxyService;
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

import jakarta.servlet.http.HttpSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * Implementation of Business Object Security Context.
 *
 *  <br>
 */

public class SecurityContext extends People {

    /**
     * Constructor.
     * @param somObj a handle to an open matrix business object
     */
    public SecurityContext(BusinessObject somObj) {
        super(somObj);
    }

    /**
     * Constructor.
     * @param objectId String representing a valid PPO BO
     * @throws Exception when something went wrong
     */
    public SecurityContext(String objectId) throws Exception {
        super(objectId);
    }

    /**
     * Constructor.
     */
    public SecurityContext() { }

    /**
     * Delete this SecurityContext
     * @param context the eMatrix Context object
     * @exception FrameworkException If operation fails
     */
    public void delete(Context context) throws FrameworkException {
        try {
            deleteObject(context);
        }
        catch (Exception excep) {
            throw new FrameworkException(excep);
        }
    }

    /**
     * Standart API: set Object name
     * Be aware that setting directly the name of a SecurityContext is not allowed.
     * @param context the eMatrix Context object
     * @param name Value to set the object name
     * @exception FrameworkException always
     */
    @Override
    public void setName(Context context, String name) throws FrameworkException {
        // Names are derived from role, organization and project, so direct renaming is refused;
        // the package setters go through super.setName.
        throw new FrameworkException("Illegal call of method");
    }

    /** set role name part of the context name (format X.Y.Z):
     * X is canonical role name, Y is a real Organization name and Z is canonical project name
     * @param context the eMatrix Context object
     * @param val New value for role name
     * @exception FrameworkException If operation fails
     */
    void setRoleName(Context context, String val)  throws FrameworkException {
        // The name is rebuilt from the current role, organization and project links, so it must be
        // called while the other two links exist; a missing link contributes an empty segment.
        super.setName(context, val + "." + getOrganizationName(context) + "." + getProjectName(context));
    }

    /**
     * set project name part of the context name (format X.Y.Z):
     * X is canonical role name
     * Y is a real Organization name
     * Z is canonical project name
     * @param context the eMatrix Context object
     * @param val New value for project name
     * @exception FrameworkException If operation fails
     */
    void setProjectName(Context context, String val)  throws FrameworkException {
        super.setName(context, getRoleName(context) + "." + getOrganizationName(context) + "." + val);
    }

    /**
     * set organization name part of the context name (format X.Y.Z):
     * X is canonical role name
     * Y is a real Organization name
     * Z is canonical project name
     * @param context the eMatrix Context object
     * @param val New value for Organization Name
     * @exception FrameworkException If operation fails
     */
    public void setOrganizationName(Context context, String val)  throws FrameworkException {
        super.setName(context, getRoleName(context) + "." + val + "." + getProjectName(context));
    }

    /**
     * find if a securityContext already exists whith that name
     * @param context the eMatrix Context object
     * @param securityContextName String representing searched Name
     * @return true when security context already exists, false elsewhere
     * @exception FrameworkException If operation fails
     */
    public static boolean doesSecurityContextExists(Context context, String securityContextName) throws FrameworkException {
        return doesObjectExists(context, TYPE_SECURITY_CONTEXT, securityContextName);
    }

    /**
     * get a securityContext from name context
     * @param context the eMatrix Context object
     * @param strContextName
     * @return the opened security context
     * @exception FrameworkException If not exactly one security context is found or operation fails
     */
    static public SecurityContext getSecurityContext(Context context, String strContextName) throws FrameworkException {
    	SecurityContext securityContext = null;
    		
		MapList securityContexts = getSecurityContexts(context, strContextName, new StringList(//
																			   				SELECT_ID), "");
		// Both zero and several matches are reported as not found; only a unique name opens an
		// object.
		if (securityContexts != null && securityContexts.size() == 1 ) {
    		try {
				securityContext = new SecurityContext((String) securityContexts.get(0).get(SELECT_ID));
    		} catch (Exception excep) {
    			throw new FrameworkException("Security Context not found: " + strContextName);
    		}
			securityContext.openObject(context);
			return securityContext;
		}
		else {
			throw new FrameworkException("Security Context not found: " + strContextName);
		}
    }
    
    /** create a new SecurityContext among Context of create Context event
     * Verify that needed informations are in DB to describe the
     * new SecurityContext.
     * - BusinessRole.name
     * - Organization.name
     * - Project.name
     * are mandatory.
     * throws an exception if one information is missing.
     * @param context the eMatrix Context object
     * @param roleName String representing valid PPO business Role
     * @param organizationName String representing valid PPO Organization
     * @param projectName String representing valid PPO Project
     * @param strPolicy String representing valid PPO Policy
     * @param description String description of object
     * @param attrValue Map representing Attribute/Value
     * @exception FrameworkException If operation fails
     */
    public void create(Context context, String roleName, String organizationName, String projectName, //
    							String strPolicy, String description, Map attrValue) throws FrameworkException {
    	StringList selectStr = new StringList();
    	selectStr.addElement(SELECT_ID);
    	MapList roles = BusinessRole.getRoles(context, roleName, selectStr, "");
    	if (roles != null && roles.size() != 0) {
    		if (roles.size() > 1) {
    			throw new FrameworkException("Too many Business Roles: " + roleName);
    		}

        	String roleId = (String) roles.get(0).get(SELECT_ID);
        	MapList organizations = findObjects(context, TYPE_ORGANIZATION, organizationName, "*", "*", "*", "", true, selectStr);
        	if (organizations != null && organizations.size() != 0) {
        		if (organizations.size() > 1) {
        			throw new FrameworkException("Too many Organizations: " + organizationName);
        		}

            	String organizationId = (String) organizations.get(0).get(SELECT_ID);
            	// Title is added after the role and organization lookups, so only the project
            	// query selects it.
            	selectStr.addElement(Project.SELECT_ATTRIBUTE_TITLE);
            	MapList projects = Project.getProjects(context, projectName, selectStr, "");
            	if (projects != null && projects.size() != 0) {
            		if (projects.size() > 1) {
            			throw new FrameworkException("Too many Projects: " + projectName);
            		}

                	String projectId = (String) projects.get(0).get(SELECT_ID);

                	if (strPolicy == null || strPolicy.length() == 0) {
                		strPolicy = POLICY_SECURITY_CONTEXT;
                	}
                	// Set only when no transaction is active, so a caller's transaction is never
                	// committed or aborted here.
                	boolean doLocalCommit = false;

					// the Title attribute may not be provided at creation
					if(null != attrValue && !attrValue.isEmpty()) {
						if (attrValue.containsKey(ATTRIBUTE_TITLE)) {
							throw new FrameworkException("Error:: For Security Context attribute Title is provided" + attrValue.get(ATTRIBUTE_TITLE)) ;
						}
					}

                	try {

	                		PLMSecurityManager sm = new PLMSecurityManager(context);
	                		// Non-admin users may not create a context with an Admin family role
	                		// other than Local Administrator, nor one whose role does not apply to
	                		// the organization.
	                		if(!sm.checkAdminAccess()) {
	                			BusinessRole br = new BusinessRole(roleId);
	                    		if((roleName.equals("Local Administrator") == false && br.getFamily(context).equals("Admin")) || !br.isApplicable(context, organizationName)) {
	                    			throw new Exception("Role Applicability violation: " + roleName + "/" + organizationName);
	                    		}
	                    	}
	                    	if (!ContextUtil.isTransactionActive(context)) {
	                            doLocalCommit = true;
	                        }
	                        if (doLocalCommit) {
	                            ContextUtil.startTransaction(context, true);
	                        }
	                        // The name is always role.organization.project, e.g.
	                        // "Designer.OrgA.ProjX"; the three links below must match these parts.
	                        create(context, TYPE_SECURITY_CONTEXT, roleName + "." + organizationName + "." + projectName, strPolicy, description, attrValue);
	                        setRelatedObject(context, RELATIONSHIP_SECURITY_CONTEXT_ROLE, true, roleId);
	                        setRelatedObject(context, RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION, true, organizationId);
	                        setRelatedObject(context, RELATIONSHIP_SECURITY_CONTEXT_PROJECT, true, projectId);
	                    	if (doLocalCommit) {
	                            ContextUtil.commitTransaction(context);
	                    	}
	                    	return;

                	}
	                catch (Exception excep) {
	                    // Only a transaction started here is aborted; within a caller's
	                    // transaction the failure propagates and the caller decides.
	                    if (doLocalCommit) {
	                        ContextUtil.abortTransaction(context);
	                    }
	                    throw new FrameworkException(excep);
	                }
            	}
            	// Each lookup must return exactly one match: none reports "not found" here, more
            	// than one reports "Too many" above.
            	throw new FrameworkException("Project not found: " + projectName);
        	}
        	throw new FrameworkException("Organization not found: " + organizationName);
    	}
    	else {
    		throw new FrameworkException("Business Role not found: " + roleName);
    	}
    }

    /**
     * get Securities Contexts from select List
     * @param context the eMatrix Context object
     * @param strContextName String SQL querry filter
     * @param objSelects StringList list of human filters
     * @param strFilter String SQL querry filter
     * @return MapList of access
     * @exception FrameworkException If operation fails
     */
    static public MapList getSecurityContexts(Context context, String strContextName, StringList objSelects, String strFilter) throws FrameworkException {
    	return getObjects(context, TYPE_SECURITY_CONTEXT, strContextName, objSelects, strFilter);
    }

    /**
     * get the BR from context
     * @param context the eMatrix Context object
     * @return a BR, or null if none is connected
     * @exception FrameworkException If operation fails
     */
    public BusinessRole getRole(Context context) throws FrameworkException {
    	BusinessRole businessRole = null;
    	StringList selectStr = new StringList();
    	selectStr.addElement(SELECT_ID);
		// Only the first connected role is used if more than one is linked.
		MapList roles = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_ROLE, TYPE_BUSINESS_ROLE, null, 1, selectStr, "");
		if (roles != null && roles.size() != 0) {
 	   		try {
				businessRole = new BusinessRole((String) roles.get(0).get(SELECT_ID));
 	   		} catch (Exception excep) {
 	   			throw new FrameworkException(excep);
 	   		}
			if (businessRole != null) {
				businessRole.openObject(context);
			}
			return businessRole;
		}
		return null;
    }

    /**
     * get the organization from context
     * @param context the eMatrix Context object
     * @return an Organization, or null unless exactly one is connected
     * @exception FrameworkException If operation fails
     */
    public Organization getOrganization(Context context) throws FrameworkException {
    	Organization organization = null;
    	StringList selectStr = new StringList();
    	selectStr.addElement(SELECT_ID);
    	selectStr.addElement(SELECT_TYPE);
		MapList companys = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION, TYPE_ORGANIZATION, null, 1, selectStr, "");
		// Unlike role and project, more than one linked organization returns null.
		if (companys != null && companys.size() == 1) {
 	   		try {
 	   			String organizationId = (String) companys.get(0).get(SELECT_ID);
 	   			String organizationType = (String) companys.get(0).get(SELECT_TYPE);

 	   			// The subclass is chosen from the stored type so callers get BusinessUnit, Company
 	   			// or Department when applicable; any other type gives a plain Organization.
 	   			if (organizationType.equals(TYPE_BUSINESS_UNIT)) {
 	   				organization = new BusinessUnit(organizationId);
 	   			}
 	   			else if (organizationType.equals(TYPE_COMPANY)) {
 	   				organization = new Company(organizationId);
 	   			}
 	   			else if (organizationType.equals(TYPE_DEPARTMENT)) {
 	   				organization = new Department(organizationId);
 	   			}
 	   			else {
 	   				organization = new Organization(organizationId);
 	   			}
 	   		} catch (Exception excep) {
 	   			throw new FrameworkException(excep);
 	   		}
			if (organization != null) {
				organization.openObject(context);
			}
			return organization;
		}
		return null;
    }

    /**
     * get the project from context
     * @param context the eMatrix Context object
     * @return a Project, or null if none is connected
     * @exception FrameworkException If operation fails
     */
    public Project getProject(Context context) throws FrameworkException {
    	Project project = null;
    	StringList selectStr = new StringList();
    	selectStr.addElement(SELECT_ID);
		MapList projects = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_PROJECT, TYPE_PNO_PROJECT, null, 1, selectStr, "");
		if (projects != null && projects.size() != 0) {
 	   		try {
				project = new Project((String) projects.get(0).get(SELECT_ID));
 	   		} catch (Exception excep) {
 	   			throw new FrameworkException(excep);
 	   		}
			if (project != null) {
				project.openObject(context);
			}
			return project;
		}
		return null;
    }

    /**
     * get the Role Name from context
     * @param context the eMatrix Context object
     * @return the role name, or an empty String if none
     * @exception FrameworkException If operation fails
     */
    public String getRoleName(Context context) throws FrameworkException {
    	StringList selectStr = new StringList();
    	selectStr.addElement(SELECT_NAME);
		MapList roles = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_ROLE, TYPE_BUSINESS_ROLE, null, 1, selectStr, "");
		if (roles != null && roles.size() != 0) {
			return (String) roles.get(0).get(SELECT_NAME);
		}
		return "";
	}

    /**
     * get the Organization Name from context
     * @param context the eMatrix Context object
     * @return the organization name, or an empty String if none
     * @exception FrameworkException If operation fails
     */
    public String getOrganizationName(Context context) throws FrameworkException {
    	StringList selectStr = new StringList();
    	selectStr.addElement(SELECT_NAME);
		MapList Organizations = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION, TYPE_ORGANIZATION, null, 1, selectStr, "");
		if (Organizations != null && Organizations.size() != 0) {
			return (String) Organizations.get(0).get(SELECT_NAME);
		}
		return "";
    }

    /**
     * get the Project Name from context
     * @param context the eMatrix Context object
     * @return the project name, or an empty String if none
     * @exception FrameworkException If operation fails
     */
    public String getProjectName(Context context) throws FrameworkException {
    	StringList selectStr = new StringList();
    	selectStr.addElement(SELECT_NAME);
		MapList projects = getChildObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_PROJECT, TYPE_PNO_PROJECT, null, 1, selectStr, "");
		if (projects != null && projects.size() != 0) {
			return (String) projects.get(0).get(SELECT_NAME);
		}
		return "";
    }

    /**
     * Assign persons to this SecurityContext
     * @param context the eMatrix Context object
     * @param person the OIDs of persons.
     * @return map representing SUCCEEDED/FAILED persons.
     * @throws FrameworkException If an operation fails.
     */
    public Map assignPersons(Context context, StringList person) throws FrameworkException {
    	return addParentObjects(context, this, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_PERSON, person);
    }

    /**
     * Unassign persons from this SecurityContext
     * @param context the eMatrix Context object
     * @param person the OIDs of persons.
     * @throws FrameworkException If an operation fails.
     */
    public void unassignPersons(Context context, StringList  person) throws FrameworkException {
    	removeParentObjects(context, this, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_PERSON, person);
    }

    /**
     * Gets persons assigned to this SecurityContext.
     * @param context the eMatrix Context object.
     * @param whereClause the optional SubType and Policy based whereClause
     * @param resultSelects the optional select parameters.
     * @param sRelWhere object SQL Clause path criteria. Pass empty String if no criteria.
     * @return MapList of assigned persons.
     * @throws FrameworkException If an operation fails.
     */
    public MapList getPersonAssignments(Context context, //
    						String whereClause, //
    						StringList resultSelects, //
    						String sRelWhere) throws FrameworkException {

    	return getParentObjects(context, this, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, //
    							TYPE_PERSON, whereClause, 1, resultSelects, sRelWhere);
    }

    // ----------------- Person part --------------------------------------

    /**
     * Add SecurityContext
     * @param context the eMatrix Context object
     * @param person business object of person
     * @param securityContextoids the OIDs of SecurityContext.
     * @return map representing SUCCEEDED/FAILED SecurityContexts.
     * @throws FrameworkException If an operation fails.
     */
    static public Map addSecurityContexts(Context context, //
									  Person person, //
									  StringList securityContextoids) throws FrameworkException {

    	return addChildObjects(context, person, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_SECURITY_CONTEXT, securityContextoids, null);
    }

    /**
     * Remove SecurityContext
     * @param context the eMatrix Context object
     * @param person business object of person
     * @param securityContextoids the OIDs of SecurityContext.
     * @throws FrameworkException If an operation fails.
     */
    static public void removeSecurityContexts(Context context, //
    										  Person person, //
    										  StringList securityContextoids) throws FrameworkException {

    	removeChildObjects(context, person, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, TYPE_SECURITY_CONTEXT, securityContextoids);
    }

    /**
     * Get SecurityContext
     * This method can be used to get the securityContexts MapList.
     * @param context the eMatrix Context object
     * @param person business object of person
     * @param whereClause the optional SubType and Policy based whereClause.
     * @param resultSelects the optional select parameters.
     * @param sRelWhere object SQL Clause path criteria. Pass empty String if no criteria.
     * @return MapList of SecurityContexts.
     * @throws FrameworkException If an operation fails.
     */
    static public MapList getSecurityContexts(Context context, //
    										Person person, //
    										String whereClause, //
    										StringList resultSelects, //
    										String sRelWhere) throws FrameworkException {

    	return getChildObjects(context, person, RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, //
    							TYPE_SECURITY_CONTEXT, whereClause, 1, resultSelects, sRelWhere);
    }

/**
 * get SecurityContext list from one organization
 * @param context the eMatrix Context object
 * @param organization business object of organization
 * @param whereClause the optional SubType and Policy based whereClause.
 * @param resultSelects the optional select parameters.
 * @param sRelWhere object SQL Clause path criteria. Pass empty String if no criteria.
 * @return MapList of SecurityContexts.
 * @throws FrameworkException If an operation fails.
 */
static public MapList getSecurityContexts(Context context, //
									Organization organization, //
									String whereClause, //
									StringList resultSelects, //
									String sRelWhere) throws FrameworkException {
	return getParentObjects(context, organization, RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION, //
							TYPE_SECURITY_CONTEXT, whereClause, 1, resultSelects, sRelWhere);
}

	/**
	 * get list of assigned SC of <person>
	 * @param context
	 * @param person
	 * @param whereClause
	 * @return map of SC name to assignment relationship, null if none
	 * @throws FrameworkException
	 */
    static public Map getAssignments(Context context, //
							       Person person, //
							       String whereClause) throws FrameworkException {
            Map results = null;
            StringList selects = new StringList(SELECT_CONTEXT_ASSIGNMENT_ID);
            selects.addElement(SELECT_NAME);

            MapList connectedSecurityContexts = getSecurityContexts(context, person, whereClause, selects, "");
            if (connectedSecurityContexts != null && connectedSecurityContexts.size() > 0) {
            	results = new HashMap();
                for (Iterator itr = connectedSecurityContexts.iterator(); itr.hasNext();) {
                    Map securityContext = (Map)itr.next();
                    // Keyed by context name, so two assignments with the same name keep only the
                    // last relationship.
                    results.put(securityContext.get(SELECT_NAME), //
                    			DomainRelationship.newInstance(context, //
                    									   (String)securityContext.get(SELECT_CONTEXT_ASSIGNMENT_ID),
                                                           "VPMCentral"));
                }
            }
            return results;
     }

    /**
     * get list of assigned Person <this>
     * @param context
     * @param strSelectedRel where clause on the assigned persons
     * @return map of person name to assignment relationship, null if none
     * @throws FrameworkException
     */
    public Map getAssignments(Context context, String strSelectedRel) throws FrameworkException {
    	Map results = null;
    	StringList slSelect = new StringList(SELECT_PERSON_ASSIGNMENT_ID);
    	slSelect.addElement(SELECT_NAME);

    	MapList connectedPersons = getPersonAssignments(context, strSelectedRel, slSelect, "");
    	if (connectedPersons != null && connectedPersons.size() > 0) {
    		results = new HashMap();
    		for (Iterator itr = connectedPersons.iterator(); itr.hasNext();) {
    			Map assignedPerson = (Map)itr.next();
    			// Keyed by person name, so duplicate names keep only the last relationship.
    			results.put(assignedPerson.get(SELECT_NAME), //
    							DomainRelationship.newInstance(context, //
    													   (String)assignedPerson.get(SELECT_PERSON_ASSIGNMENT_ID),
    													   "VPMCentral"));
    		}
    	}
    	return results;
    }

    /**
     * set Preffered context of one assigned person
     * @param context
     * @param personOId
     * @param prefferedContextOId
     * @throws FrameworkException
     */
    public static void setPreferredSecurityContext(Context context, //
										       String personOId, //
										       String prefferedContextOId) throws FrameworkException {
    	VPLMSecurityContext.setPreferredSecurityContext(context, personOId, prefferedContextOId);
    }

    /**
     * get Preffered context of one assigned person
     * @param context
     * @param personOId
     * @throws FrameworkException
     */
    public static String getPreferredSecurityContext(Context context, //
					       String personOId) throws FrameworkException {
    	return VPLMSecurityContext.getPreferredSecurityContext(context, personOId);
    }
    
    
    /**
     * Gets the related Group Definition Objects of this SecurityContext.
     * @param context the eMatrix Context object.
     * @param resultSelects the optional select parameters.
     * @param sRelWhere object SQL Clause path criteria. Pass empty String if no criteria.
     * @return MapList containing the Group Definition objects associated to this SecurityContext.
     * @throws FrameworkException thrown by search.
     */
    public MapList getAssignedGroups(Context context, StringList resultSelects, String sRelWhere) throws FrameworkException {
    	String strTypePattern = null;
		String strType =GroupProxy.getGroupTypeBasedOnEnv();
    	return getParentObjects(context, this, RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT, strType, strTypePattern, 1, resultSelects, sRelWhere);
    }
    
    
    /**
     * Assign Groups to this SecurityContext
     * @param context the eMatrix Context object
     * @param strGroupReferenceList the Group URIs.
     * @throws FrameworkException If an operation fails.
     */
    public void assignGroups(Context context, StringList strGroupReferenceList) throws FrameworkException {
    	if(strGroupReferenceList ==null || strGroupReferenceList.size()==0)
    		throw new FrameworkException("The Group Definition URI is invalid");
           
    	StringList slGroupReferenceListRDFCompatible = GroupProxy.getRDFCompatibleGroupURI(strGroupReferenceList);
    	String strType =GroupProxy.getGroupTypeBasedOnEnv();
		StringList slGroupReferenceList = new StringList();
		slGroupReferenceList.addElement(SELECT_NAME);
		slGroupReferenceList.addElement(GroupProxy.SELECT_ATTR_GROUP_URI);
	    
		/** construct query builder with group URI attribute */
		String sWhereGroup =	GroupProxy.buildWhereClause(GroupProxy.SELECT_ATTR_GROUP_URI, slGroupReferenceListRDFCompatible);
		            
		// Some where expressions need the "escape" prefix for the query to parse; it must be added
		// after the clause is built.
		if(GroupProxy.isEscapeEnabledExpression(sWhereGroup)) {
			sWhereGroup = "escape "+sWhereGroup;
		}
		
        MapList groupList = GroupProxy.getGroups(context,slGroupReferenceList, sWhereGroup);
    	
        /** every requested URI must have been found */
        if(groupList!= null && groupList.size() == slGroupReferenceListRDFCompatible.size()) {
        		
        	slGroupReferenceList.clear();
        		
    		if(groupList!=null && groupList.size()>0) {
				Iterator itrTypeProcess = groupList.iterator();
				while (itrTypeProcess.hasNext()) {
					Map mapGroupObject =  (Map) itrTypeProcess.next();
						
					if(mapGroupObject == null){
						throw new FrameworkException("Group is not found for provided Group URI: ");
					}
					String strGroupName = (String) mapGroupObject.get(SELECT_NAME);

    	    		if(strGroupName !=null && !strGroupName.isEmpty()) {
    	    	    	// Group names are deduplicated so each group is linked to this context
    	    	    	// once even if several rows share a name.
    	    	    	if(slGroupReferenceList.contains(strGroupName))
    	    	           	continue;
    	    	        slGroupReferenceList.add(strGroupName);
    	    		}else {
    	    			throw new FrameworkException("Failure in Group information retrieval");
    	    		}
				}
			}	
			if(slGroupReferenceList!=null && slGroupReferenceList.size()>0) {	
				addParentObjects(context, this, RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT, strType, slGroupReferenceList);
			}
        }else {
        	throw new FrameworkException("Failure in Group information retrieval");
        }
    }
    
    /**
     * Creates the missing Group Proxies for the given Group URIs
     * @param context the eMatrix Context object
     * @param strGroupReferenceList the Group URIs.
     * @param klSession the HTTP session
     * @throws FrameworkException If an operation fails.
     */
    @SuppressWarnings("unchecked")
	public void processGroupProxiesAvailability(Context context, StringList strGroupReferenceList, HttpSession klSession) throws FrameworkException {
    	// Null or empty input is a no-op here, whereas assignGroups throws on the same input.
    	if(strGroupReferenceList == null || strGroupReferenceList.isEmpty())
    		return;
    	
    	StringList slGroupReferenceListRDFCompatible = GroupProxy.getRDFCompatibleGroupURI(strGroupReferenceList);
		StringList slSelectGroupProxy = new StringList();
		MapList groupProxyList = new MapList();
		slSelectGroupProxy.addElement(SELECT_NAME);
		slSelectGroupProxy.addElement(GroupProxy.SELECT_ATTR_GROUP_URI);
	    
		/** construct query builder with group URI attribute */
		String sWhereGroup =	GroupProxy.buildWhereClause(GroupProxy.SELECT_ATTR_GROUP_URI, slGroupReferenceListRDFCompatible);
		            
		if(GroupProxy.isEscapeEnabledExpression(sWhereGroup)) {
			sWhereGroup = "escape "+sWhereGroup;
		}
		
        groupProxyList = GroupProxy.getGroups(context,slSelectGroupProxy, sWhereGroup);
        StringList slGroupProxyURIExists = new StringList();
        StringList slGroupProxyURINotExists = new StringList();

        if(groupProxyList != null && !groupProxyList.isEmpty()) {
			Iterator itr = groupProxyList.iterator();
			while (itr.hasNext()) {
				Map mapGroupProxy =  (Map) itr.next();
				if(mapGroupProxy != null && !mapGroupProxy.isEmpty()){
					String groupUri = (String) mapGroupProxy.get(GroupProxy.SELECT_ATTR_GROUP_URI);
					if(groupUri != null && !groupUri.isEmpty()) {
						if(slGroupReferenceListRDFCompatible.contains(groupUri) && !slGroupProxyURIExists.contains(groupUri))
							slGroupProxyURIExists.addElement(groupUri);
					}
				}
			}
		}
        /** check out groupURI not exists */
		for (Object obj : slGroupReferenceListRDFCompatible) {
            String groupUri = (String) obj;
            // Collects URIs with no existing proxy, each once, in request order; only these are
            // sent for creation.
            if(!slGroupProxyURIExists.contains(groupUri) &&
            	!slGroupProxyURINotExists.contains(groupUri)) {
            	slGroupProxyURINotExists.addElement(groupUri);
            }
        }   
		try {
			GroupProxyService groupService = new GroupProxyService();
			groupService.setUGServiceUrl(null);
			groupService.prepareClientParams(0,null,null);
			
			// toArray never returns null, so this branch always runs, even with an empty array
			// when all proxies already exist.
			String[] groupUriArray = slGroupProxyURINotExists.toArray(new String[slGroupProxyURINotExists.size()]);
			if(groupUriArray != null) {
				try {
					groupService.createGroupProxies(context, groupUriArray, klSession);
				}
				catch(Exception ex) {
					ex.printStackTrace();
					throw new FrameworkException("Failure in Group instantiation for provided Group URI: ");
				}
			}else {
				throw new FrameworkException("Failure in Group instantiation for provided Group URI: ");
			}
	        
			groupProxyList.clear();
		    // The same where clause is re-run after creation; success requires the result count to
		    // equal the number of requested URIs.
		    groupProxyList = GroupProxy.getGroups(context,slSelectGroupProxy, sWhereGroup);
		
	        /** return if every requested URI is now found */
	        if(groupProxyList!= null && groupProxyList.size() == slGroupReferenceListRDFCompatible.size()) {     		
	    		return;
	        }else {
	        	throw new FrameworkException("Failure in Group instantiation for provided Group URI: ");
	        }
		} catch (Exception ex) {
			throw new FrameworkException("Failure in Group instantiation for provided Group URI: ");
		}      	      
    }

    @Deprecated
    private void processGroupAvailabilityX(Context context, MapList slGroupProxyDocumentObject , StringList slGroupProxyURINotExists) throws FrameworkException {
    	throw new FrameworkException("Failure in Group instantiation for provided Group URI: ");
    }

    @Deprecated
	protected List<Map<String, Object>> getGroupsDefintionX(List<String> slGroupPath) throws FrameworkException{
		return null;
	}

    @Deprecated
    private List<Map<String, Object>> populateGroupProxiesX(Context context, List<String> slGroupReferenceListRDFCompatible) throws FrameworkException{
    	return null;
    }

    /**
     * Unassign Groups from this SecurityContext
     * @param context the eMatrix Context object
     * @param strGroupReferenceList the Group URIs.
     * @throws FrameworkException If an operation fails.
     */
    public void unassignGroups(Context context, StringList strGroupReferenceList) throws FrameworkException {
    	if(strGroupReferenceList ==null || strGroupReferenceList.size()==0)
    		return;
    		
    	StringList slGroupReferenceListRDFCompatible = GroupProxy.getRDFCompatibleGroupURI(strGroupReferenceList);
    	String strType =GroupProxy.getGroupTypeBasedOnEnv();
		StringList slGroupReferenceList = new StringList();
		slGroupReferenceList.addElement(SELECT_NAME);
	    
		/** construct query builder with group URI attribute */
		String sWhereGroup =	GroupProxy.buildWhereClause(GroupProxy.SELECT_ATTR_GROUP_URI, slGroupReferenceListRDFCompatible);
		            
		if(GroupProxy.isEscapeEnabledExpression(sWhereGroup)) {
			sWhereGroup = "escape "+sWhereGroup;
		}
		
        MapList groupList = GroupProxy.getGroups(context,slGroupReferenceList, sWhereGroup);
    	
        /** every requested URI must have been found */
        if(groupList!= null && groupList.size() == slGroupReferenceListRDFCompatible.size()) {
        		
        	slGroupReferenceList.clear();
        	// This reuses the select list as the name list after clearing it; the two names refer
        	// to the same list.
        	StringList slGroupName = slGroupReferenceList;
    		if(groupList!=null && groupList.size()>0) {
				Iterator itrTypeProcess = groupList.iterator();
				while (itrTypeProcess.hasNext()) {
					Map mapGroupObject =  (Map) itrTypeProcess.next();
						
					if(mapGroupObject == null){
						throw new FrameworkException("Group is not found for provided Group URI: ");
					}
					String strGroupName = (String) mapGroupObject.get(SELECT_NAME);

    	    		if(strGroupName !=null && !strGroupName.isEmpty()) {
    	    	    	if(slGroupName.contains(strGroupName))
    	    	           	continue;
    	    	        slGroupName.addElement(strGroupName);
    	    		}else {
    	    			throw new FrameworkException("Failure in Group information retrieval");
    	    		}
				}
			}	
			if(slGroupName!=null && slGroupName.size()>0) {	
				removeParentObjects(context, this, RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT, strType, slGroupName);
			}
        }else {
        	throw new FrameworkException("Failure in Group information retrieval");
        }
    }
    
    
    /**
     * Gets the security contexts assigned to a person directly and,
     * unless getTo is set, also through the person's groups.
     */
    public static MapList getSecurityContexts(Context context, Person rootPerson,
			  String whereClause, StringList resultSelect, String relationshipPattern, boolean  getTo) throws FrameworkException{
    	
    	// A null person yields null, not an empty list; callers must check for both.
    	if (rootPerson == null) {
    		return null;
    	}

    	MapList personSC =  new MapList();

		StringList resultSelects = new StringList();
		if(resultSelect !=null && !resultSelect.isEmpty())
			resultSelects.addAll(resultSelect);
		
		if(!resultSelects.contains(SELECT_ID))
			resultSelects.addElement(SELECT_ID);
		
		if(!resultSelects.contains(SELECT_NAME))
			resultSelects.addElement(SELECT_NAME);
		
		if(!resultSelects.contains(SELECT_TYPE))
			resultSelects.addElement(SELECT_TYPE);
		
		// The walk depth is needed below to tell direct assignments from those reached through a
		// group; it is removed from each kept row before returning.
		resultSelects.addElement("level");
		
		String strHookBegin = "(";
		String strHookEnd =")";
		StringBuilder sbNameWhere = new StringBuilder();

		
		// An empty or "*" filter means all names; otherwise the value is split on commas, so "A,B"
		// matches either name.
		if (whereClause!= null && (whereClause.trim().length()> 0 && !whereClause.trim().equals("*"))){
			String sWhereCondition =	buildWhereClause(SELECT_NAME, new StringList(whereClause.split(",")));
			if(sWhereCondition!=null && !sWhereCondition.isEmpty()) {
				sbNameWhere.append(strHookBegin);
				sbNameWhere.append(sWhereCondition);
				sbNameWhere.append(strHookEnd);
			}
		}
		// Groups and Group Proxies pass the filter unconditionally so the walk can go through
		// them; the name and relationship filters apply only to Security Context rows.
		String baseQuery = "[((type==const'Security Context') %1 %2 ) || (type matchlist 'Group,Group Proxy' ',')]";
		String sWhereName = null;
		if(sbNameWhere.toString()!=null && !sbNameWhere.toString().isEmpty()) {
			// %1 is replaced before %2, and each placeholder gets either a leading " && " clause
			// or nothing, so the bracketed expression stays well formed when a filter is absent.
			sWhereName = baseQuery.replace("%1", " && " + sbNameWhere.toString());
		}else {
			sWhereName = baseQuery.replace("%1","");
		}
		if(relationshipPattern!=null && !relationshipPattern.isEmpty()) {
			sWhereName = sWhereName.replace("%2", " && " + relationshipPattern);
		}else {
			sWhereName = sWhereName.replace("%2","");
		}

		if(GroupProxy.isEscapeEnabledExpression(sWhereName)) {
			sWhereName = "escape "+sWhereName;
		}
		
		int steps = 1;
		String groupRecurseType = RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT;
		String groupTypePattern = TYPE_SECURITY_CONTEXT;
		if (!getTo) {
			groupRecurseType = RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + ","+RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT+ "," +RELATIONSHIP_GROUP_MEMBER;
			groupTypePattern = TYPE_SECURITY_CONTEXT + "," + TYPE_GROUP_PROXY;
			// Without getTo the walk goes two steps so that Person to Group to Security Context
			// paths are reached alongside direct assignments; with getTo only one step of direct
			// assignment is followed.
			steps = 2;
		}
		MapList rootObjectSC = rootPerson.getRelatedObjects(context, //
																	groupRecurseType, //
																	groupTypePattern, //
																	resultSelects, //
																	new StringList(), //
																	true, //
																	true, //
																	(short)steps, //
																	sWhereName, //
																	"", //
																	(short)0, //
																	false, //
																	true, //
																	(short)0, //
																	null, //
																	null, //
																	null, //
																	null);
		
		if(rootObjectSC!=null && !rootObjectSC.isEmpty()) {
			Iterator iterator = rootObjectSC.iterator();
			StringList slSCName = new StringList();
			while(iterator.hasNext()) {

				Map childSC = (Map) iterator.next();
				if(childSC != null && !childSC.isEmpty()) {
					String type =(String) childSC.get(SELECT_TYPE);
					String level =(String) childSC.get("level");
					String id =(String) childSC.get(SELECT_ID);
					String name =(String) childSC.get(SELECT_NAME);
					String relationship =(String) childSC.get("relationship");
					// Rows missing type, level, id, name or relationship cannot be classified and
					// are skipped rather than failing the whole lookup.
					if(type == null || type.isEmpty() ||
						level == null || level.isEmpty() ||
						id == null || id.isEmpty() ||
						name == null || name.isEmpty() ||
						relationship == null || relationship.isEmpty()
					  ){
						continue;
					}
					// The level is read as a string, so only "1" and "2" are matched; any other
					// depth falls to the default and is dropped.
					switch(level) {
						case "1" :
							if(type.equals(TYPE_SECURITYCONTEXT) && 
									relationship.equals(RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT)) {
								// Ids seen at either level are kept in one list, so a context
								// reached both directly and through a group is returned once, from
								// whichever row comes first.
								if(slSCName.contains(id)) {
									continue;
								}
								slSCName.addElement(id);
								childSC.remove("level");
								childSC.remove("relationship");
								personSC.add(childSC);
							}
						    break;
						case "2" :
							if(type.equals(TYPE_SECURITYCONTEXT) && 
									relationship.equals(RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT)) {
								if(slSCName.contains(id)) {
									continue;
								}
								slSCName.addElement(id);
								childSC.remove("level");
								childSC.remove("relationship");
								personSC.add(childSC);
							}
						// Level 2 rows fall through into this default once handled; the continue
						// moves to the next row either way.
						default:
							continue;
					}
				}
			}
		}
		return personSC;
    }
    /**
     * Assign Groups to the given SecurityContext
     * @param context the eMatrix Context object
     * @param securityContext the security context
     * @param strGroupReferenceList the Group names
     * @throws FrameworkException If an operation fails.
     */
    public static void assignGroups(Context context, SecurityContext securityContext, StringList strGroupReferenceList) throws FrameworkException {
    	
    	if(strGroupReferenceList ==null || strGroupReferenceList.size()==0)
    		throw new FrameworkException("The Group Definition URI is invalid");

    	String strType =GroupProxy.getGroupTypeBasedOnEnv();
		// Unlike the instance method, no URI conversion or lookup is done; the list is passed on
		// as group names directly.
		addParentObjects(context, securityContext, RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT, strType, strGroupReferenceList);
    }

    /**
     * get SecurityContext list from one project
     * @param context the eMatrix Context object
     * @param project business object of project
     * @param whereClause the optional SubType and Policy based whereClause.
     * @param resultSelects the optional select parameters.
     * @param sRelWhere object SQL Clause path criteria. Pass empty String if no criteria.
     * @return MapList of Security Context.
     * @throws FrameworkException If an operation fails.
     */
    static public MapList getSecurityContexts(Context context, //
	Project project, 
    String whereClause, //
	StringList resultSelects, 
	String sRelWhere) throws FrameworkException {
		return getParentObjects(context, project, RELATIONSHIP_SECURITY_CONTEXT_PROJECT, //
		TYPE_SECURITY_CONTEXT, whereClause, 1, resultSelects, sRelWhere);
    }
    
	public String getSecContextTitle(Context context)throws FrameworkException
	{
		return getAttributeValue(context, ATTRIBUTE_TITLE);
	}
	
	/**
	 * Gets security contexts filtered by name and Title.
	 * @param context context.
	 * @param slSCName Security Context names.
	 * @param slOrganizationName Security Context titles.
	 * @param resultSelects additional selects.
	 * @param sWhereAdditional any additional condition.
	 * @return MapList.
	 * @throws FrameworkException.
	 */

    public static MapList getSecurityContextsTitleFilter(Context context, //
    														StringList slSCName, //
    														StringList slOrganizationName, //
    														StringList resultSelects, //
    														String sWhereAdditional) throws FrameworkException{


    	MapList mlSecurityContext = new MapList();

    	try {
    	
	    	StringList slSelect = new StringList(new String[]{SELECT_ID,SELECT_NAME,SELECT_ATTRIBUTE_TITLE+".value"});
	    	if(resultSelects!=null && !resultSelects.isEmpty()) {
	    		// These are removed from the caller's list itself, since id, name and Title value
	    		// are always selected first.
	    		if(resultSelects.contains(SELECT_ID)) 
	    			resultSelects.remove(SELECT_ID);
	    		if(resultSelects.contains(SELECT_NAME)) 
	    			resultSelects.remove(SELECT_NAME);
	    		if(resultSelects.contains(SELECT_ATTRIBUTE_TITLE)) 
	    			resultSelects.remove(SELECT_ATTRIBUTE_TITLE);
	    		
	    		slSelect.addAll(resultSelects);
	    	}
	    	
	    	String strSCNames = "(name matchlist const '*' ',')";
	    	String strOrganizationTitles = "(attribute[Title].value matchlist const '*' ',')";
	    	
	    	if(slSCName != null && !slSCName.isEmpty()) { 
	    		// A single "*" means no filtering on names; several values build a matchlist
	    		// clause.
	    		if(slSCName.size()==1 && slSCName.get(0).equals("*"))
	    			strSCNames = "(name matchlist const '*' ',')";
	    		else
	    			strSCNames = buildWhereClause(SELECT_NAME, slSCName);
	    		
	    	}
	    	
	    	if(slOrganizationName != null && !slOrganizationName.isEmpty()) {
	    		StringList slOrganizationTitles = slOrganizationName;
	    		
	    		if(slOrganizationTitles.size()==1 && slOrganizationTitles.get(0).equals("*"))
	    			strOrganizationTitles = "(attribute[Title].value matchlist const '*' ',')";
	    		else
	    			strOrganizationTitles =  Project.buildWhereClause(SELECT_ATTRIBUTE_TITLE, slOrganizationTitles);

	    	}

	    	// Names and titles are always both required; %3 adds the extra condition with " && "
	    	// only when one is given.
	    	String sBaseWhereCondition = "[ (%1 && %2) %3 ]";
	    	String sWhereCondition = sBaseWhereCondition.replace("%1", "(" + strSCNames + ")" + " ");
	    	sWhereCondition = sWhereCondition.replace("%2", "(" + strOrganizationTitles + ")");
	    	if(sWhereAdditional!=null && !sWhereAdditional.isEmpty()) {
	    		sWhereCondition = sWhereCondition.replace("%3", " && " + "(" + sWhereAdditional + ")");
	    	}else {
	    		sWhereCondition = sWhereCondition.replace("%3", "");
	    	}
	    	System.out.println("## Where Clause Security Context  " + sWhereCondition);
	    	if(sWhereCondition == null || sWhereCondition.isEmpty())
	    		return mlSecurityContext;
	    	
	        // A null name pattern is passed, so the filtering rests entirely on the where clause
	        // built here.
	        mlSecurityContext = SecurityContext.getSecurityContexts(context, null, slSelect, sWhereCondition);
	        
    	}
    	catch(FrameworkException ex) {
    		throw ex;
    	}

        return mlSecurityContext;
    }
}
