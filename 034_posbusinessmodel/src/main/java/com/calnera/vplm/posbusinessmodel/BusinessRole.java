package com.calnera.vplm.posbusinessmodel;

import com.calnera.apps.common.Organization;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.vplm.posmodel.VPLMRole;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.List;
import matrix.util.StringList;

public class BusinessRole extends People {

    public BusinessRole(BusinessObject busObj)
    {
        super(busObj);
    }

    public BusinessRole(String busId)
        throws Exception
    {
        super(busId);
    }

    public BusinessRole()
    {
        super();
    }

    // Attributes
    
    /**
     * Returns the BusinessRole's VPMPos.ATTRIBUTE_SOLUTION attribute value
     * @param ctx the ENOVIA <code>Context</code> object
     * @return the VPMPos.ATTRIBUTE_SOLUTION attribute value
     */
    public String getSolution(Context ctx) throws FrameworkException
    {
        return super.getSolution(ctx);
    }

    /**
     * Sets the BusinessRole's VPMPos.ATTRIBUTE_SOLUTION attribute value
     * @param ctx the ENOVIA <code>Context</code> object
     * @param value the new VPMPos.ATTRIBUTE_SOLUTION attribute value
     */
    public void setSolution(Context ctx, String value) throws FrameworkException
    {
        super.setSolution(ctx, value);
    }

    /**
     * Returns the BusinessRole's VPMPos.ATTRIBUTE_FAMILY attribute value
     * @param ctx the ENOVIA <code>Context</code> object
     * @return the VPMPos.ATTRIBUTE_FAMILY attribute value
     */
    public String getFamily(Context ctx) throws FrameworkException
    {
        return super.getFamily(ctx);
    }

    /**
     * Sets the BusinessRole's VPMPos.ATTRIBUTE_FAMILY attribute value
     * @param ctx the ENOVIA <code>Context</code> object
     * @param value the new VPMPos.ATTRIBUTE_FAMILY attribute value
     */
    public void setFamily(Context ctx, String value) throws FrameworkException
    {
        super.setFamily(ctx, value);
    }

    /**
     * Returns the BusinessRole's VPMPos.ATTRIBUTE_SECURITY_LEVEL attribute value
     * @param ctx the ENOVIA <code>Context</code> object
     * @return the ATTRIBUTE_SECURITY_LEVEL attribute value
     */
    public String getAccreditation(Context ctx) throws FrameworkException
    {
        return super.getAccreditation(ctx);
    }
    
    /**
     * Sets the BusinessRole's VPMPos.ATTRIBUTE_SECURITY_LEVEL attribute value
     * @param ctx the ENOVIA <code>Context</code> object
     * @param value the new ATTRIBUTE_SECURITY_LEVEL attribute value
     */
    public void setAccreditation(Context ctx, String value) throws FrameworkException
    {
        super.setAccreditation(ctx, value);
    }

     /**
     * Sets several attribute values
     * @param context the ENOVIA <code>Context</code> object
     * @throws FrameworkException
     */
    public void setAttributeValues(Context context, Map attributes)
            throws FrameworkException
    {
        if (attributes != null && !attributes.isEmpty()) {
            Map tmpAttr = new HashMap(attributes);

            boolean poppedContext = false;

            try {
                if (!ContextUtil.isTransactionActive(context)) {
                    poppedContext = true;
                }

                if (poppedContext) {
                    ContextUtil.startTransaction(context, true);
                }

                if (tmpAttr.containsKey(ATTRIBUTE_SECURITY_LEVEL)) {
                    setAccreditation(context, (String) tmpAttr.get(ATTRIBUTE_SECURITY_LEVEL));
                    tmpAttr.remove(ATTRIBUTE_SECURITY_LEVEL);
                }

                if (tmpAttr.containsKey(ATTRIBUTE_SOLUTION)) {
                    setSolution(context, (String) tmpAttr.get(ATTRIBUTE_SOLUTION));
                    tmpAttr.remove(ATTRIBUTE_SOLUTION);
                }

                if (tmpAttr.containsKey(ATTRIBUTE_FAMILY)) {
                    setFamily(context, (String) tmpAttr.get(ATTRIBUTE_FAMILY));
                    tmpAttr.remove(ATTRIBUTE_FAMILY);
                }

                super.setAttributeValues(context, tmpAttr);

                if (poppedContext) {
                    ContextUtil.commitTransaction(context);
                }
            } catch (Exception ex) {
                if (poppedContext) {
                    ContextUtil.abortTransaction(context);
                }

                throw new FrameworkException(ex);
            }
        }
    }

    // Properties

    public void setName(Context context, String name)
            throws FrameworkException
    {
        super.setName(context, name);
        MapList list = getSecurityContexts(context, "*", new StringList(SELECT_ID), "");
        if (list != null && list.size() > 0) {
            Iterator i = list.iterator();
            try {
                while (i.hasNext()) {
                    Map map = (Map) i.next();
                    String id = (String) map.get(SELECT_ID);
                    SecurityContext securityContext = new SecurityContext(id);
                    securityContext.setRoleName(context, name);
                }
            } catch (Exception ex) {
                throw new FrameworkException(ex);
            }
        }
    }

    public void delete(Context context)
            throws FrameworkException
    {
        MapList list = getSecurityContexts(context, "*", new StringList(), "");
        if (list != null && list.size() > 0) {
            throw new FrameworkException("Remove related Security Contexts first");
        }

        try {
            deleteObject(context);
        } catch (Exception ex) {
            throw new FrameworkException(ex);
        }

    }

    public static boolean doesRoleExists(Context context, String name)
            throws FrameworkException
    {
        return doesObjectExists(context, TYPE_BUSINESS_ROLE, name);
    }

    public static BusinessRole getRole(Context context, String name)
            throws FrameworkException
    {
        BusinessRole role = null;
        MapList list = getRoles(context, name, new StringList(SELECT_ID), "");
        if (list != null && list.size() == 1) {
            try {
                Map map = list.get(0);
                String id = (String) map.get(SELECT_ID);
                role = new BusinessRole(id);
                role.openObject(context);
            } catch (Exception ex) {
                throw new FrameworkException("Business Role not found: " + name);
            }
        } else {
            throw new FrameworkException("Business Role not found: " + name);
        }

        return role;
    }

    public void create(Context context, String name, String policy, String description, Map attributes)
            throws FrameworkException
    {
        if (policy == null || policy.length() == 0) {
            policy = POLICY_BUSINESS_ROLE;
        }

        create(context, TYPE_BUSINESS_ROLE, name, policy, description, attributes);
    }

    // Hierarchy

    public DomainRelationship setParentRole(Context context, String parentName)
            throws FrameworkException
    {
        BusinessRole parent = null;
        String family = null;
        String solution = null;
        DomainRelationship result = null;

        boolean hasFamily = false;
        boolean hasSolution = false;

        // If the parent is specified, we will:
        // 1) Make sure the parent exists
        // 2) If the parent is family-enabled, we will make sure that the
        // new child object joins the same family
        // 3) We will inherit the solution value from the parent
        if (parentName != null) {
            parent = getRole(context, parentName);
            if (parent == null) {
                throw new FrameworkException("Business Role not found: " + parentName);
            }

            family = parent.getFamily(context);
            if (family != null && family.length() > 0) {
                hasFamily = true;
            }

            solution = parent.getSolution(context);
            if (solution != null && solution.length() > 0) {
                hasSolution = true;
            } else if (parentName.equals("VPLMAdmin")){
            	// Children of VPLMAdmin default to the VPM solution
            	solution = "VPM";
            	hasSolution= true;
            }

        }

        result = setParentObject(context, RELATIONSHIP_SUB_ROLE, TYPE_BUSINESS_ROLE, parentName);
        if (result != null) {
            if (parent != null) {
                if (hasSolution) {
                    setSolution(context, solution);
                }

                if (hasFamily) {
                    setFamily(context, family);
                }
            }
        }

        return result;
    }

    public static MapList getRoles(Context context, String pattern, StringList selects, String where)
            throws FrameworkException
    {
        return getObjects(context, TYPE_BUSINESS_ROLE, pattern, selects, where);
    }

    public MapList getParentRoles(Context context, int maxLevel, StringList selects, String where)
            throws FrameworkException
    {
        return getParentObjects(context, this, RELATIONSHIP_SUB_ROLE, TYPE_BUSINESS_ROLE, null, maxLevel, selects, where);
    }

    public BusinessRole getParentRole(Context context)
            throws FrameworkException
    {
        BusinessRole role = null;

        MapList list = getParentRoles(context, 1, new StringList(SELECT_ID), "");
        if (list == null || list.size() == 0) {
            return null;
        }

        try {
            role = new BusinessRole((String) list.get(0).get(SELECT_ID));
        } catch (Exception ex) {
            throw new FrameworkException(ex);
        }

        if (role != null) {
            role.openObject(context);
        }

        return role;
    }

    public Map addChildRoles(Context context, StringList names)
            throws FrameworkException
    {
        Map result;
        if (names == null || names.size() == 0) {
            return new HashMap();
        }

        if ((names.contains(getInfo(context, SELECT_NAME)) || names.contains(getInfo(context, SELECT_ID)))) {
            throw new FrameworkException("Circular hierarchy not allowed");
        }

        String where = buildWhereClause(names);
        if (where == null || where.length() == 0) {
            throw new FrameworkException("Invalid name: " + names);
        }

        MapList list = getParentRoles(context, 0, null, where);
        if (list != null && list.size() > 0) {
            throw new FrameworkException("Circular hierarchy not allowed");
        }

        Map attributes = new HashMap();

        String attr = getFamily(context);
        if (attr != null && attr.length() > 0) {
            attributes.put(ATTRIBUTE_FAMILY, attr);
        }

        attr = getSolution(context);
        if (attr != null && attr.length() > 0) {
            attributes.put(ATTRIBUTE_SOLUTION, attr);
        }

        result = addChildObjects(context, this, RELATIONSHIP_SUB_ROLE, TYPE_BUSINESS_ROLE, names, attributes);

        return result;
    }

    public void removeChildRoles(Context context, StringList names)
            throws FrameworkException
    {
        removeChildObjects(context, this, RELATIONSHIP_SUB_ROLE, TYPE_BUSINESS_ROLE, names);
    }

    public MapList getChildRoles(Context context, int maxLevel, StringList selects, String where)
            throws FrameworkException
    {
        return getChildObjects(context, this, RELATIONSHIP_SUB_ROLE, TYPE_BUSINESS_ROLE, null, maxLevel, selects, where);
    }

    public MapList getSecurityContexts(Context context, String pattern, StringList selects, String where)
            throws FrameworkException
    {
        return getParentObjects(context, this, RELATIONSHIP_SECURITY_CONTEXT_ROLE, TYPE_SECURITY_CONTEXT, pattern, 1, selects, where);
    }

    // Required Skills

    public Map addRequiredSkills(Context context, StringList names)
            throws FrameworkException
    {
        return addChildObjects(context, this, RELATIONSHIP_REQUIRED_SKILL, TYPE_BUSINESS_SKILL, names, null);
    }

    public void removeRequiredSkills(Context context, StringList names)
            throws FrameworkException
    {
        removeChildObjects(context, this, RELATIONSHIP_REQUIRED_SKILL, TYPE_BUSINESS_SKILL, names);
    }

    public MapList getRequiredSkills(Context context, String pattern, StringList selects, String where)
            throws FrameworkException
    {
        return getChildObjects(context, this, RELATIONSHIP_REQUIRED_SKILL, TYPE_BUSINESS_SKILL, pattern, 1, selects, where);
    }

    public static MapList getBusinessRolesForSkill(Context context, String skillName, String relWhere,
            StringList selects, String where)
            throws FrameworkException
    {
        try {
            MapList list = findObjects(context, TYPE_BUSINESS_SKILL, skillName, "*", "*", "*", "", true, new StringList(SELECT_ID));
            if (list == null || list.size() == 0) {
                throw new FrameworkException("Organization not found: " + skillName);
            } else if (list.size() > 1) {
                throw new FrameworkException("Too many Business Skills: " + skillName);
            }
            String id = (String) list.get(0).get(SELECT_ID);
            DomainObject obj = new DomainObject(id);
            return getParentObjects(context, obj, RELATIONSHIP_REQUIRED_SKILL, TYPE_BUSINESS_ROLE, relWhere, 1, selects, where);
        } catch (Exception e) {
            throw new FrameworkException(e);
        }
    }

    // Applicable Organizations

    public boolean isApplicable(Context context, String organizationName)
            throws FrameworkException
    {
        // If the Applicable Organization list is empty, then the Role is
        // applicable to any Organization (this is the default behavior)
        MapList list = getApplicableOrganizations(context, "*", new StringList(SELECT_NAME), "");

        if (list == null || list.size() == 0) {
            return true;
        }

        Iterator i = list.iterator();
        boolean stopSign = false;
        while (i.hasNext() && !stopSign) {
            Map map = (Map) i.next();
            String applicableOrganizationName = (String) map.get(SELECT_NAME);
            if (applicableOrganizationName.equals(organizationName)) {
                stopSign = true;
            }
        }

        if (stopSign) {
            return true;
        } else {
            return false;
        }
    }

    public Map addApplicableOrganizations(Context context, StringList names)
            throws FrameworkException
    {
        if (names == null || names.size() == 0) {
            return null;
        }

        StringList selects = new StringList(SELECT_NAME);
        selects.addElement(SELECT_COMPANY_DEPARTMENT_PARENT);
        selects.addElement(SELECT_DIVISION_PARENT);
        selects.addElement(SELECT_SUBSIDIARY_PARENT);
        String where = buildWhereClause(names);
        MapList list = getObjects(context, TYPE_ORGANIZATION, "*", selects, where);

        if (list == null || list.size() == 0) {
            return null;
        }

        // Text form of the currently applicable organizations
        String parentList = "";
        MapList rawList = getApplicableOrganizations(context, "*", new StringList(SELECT_ID), "");
        if (rawList != null) {
            parentList = rawList.toString();
        }

        // Remove the names whose parent organization is not already
        // applicable from the "names" parameter
        StringList clean = new StringList(names);
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            Map map = (Map) i.next();
            String rootName = (String) map.get(SELECT_COMPANY_DEPARTMENT_PARENT);
            if (rootName == null) {
                rootName = (String) map.get(SELECT_DIVISION_PARENT);
            }
            if (rootName == null) {
                rootName = (String) map.get(SELECT_SUBSIDIARY_PARENT);
            }

            if (rootName == null || (parentList.indexOf(rootName) != -1)) {
                continue;
            }

            clean.remove(map.get(SELECT_NAME));
        }

        return addChildObjects(context, this, RELATIONSHIP_BUSINESS_ROLE_APPLICABILITY, TYPE_ORGANIZATION, clean, null);
    }

    public StringList removeApplicableOrganizations(Context context, StringList names)
            throws FrameworkException
    {
        StringList removeList = new StringList();
        if ((names == null) || (names.isEmpty())) {
            return removeList;
        }

        Map map = getOrgChildren(context, names, true);
        if ((map == null) || (map.isEmpty())) {
            return removeList;
        }

        // Build the Set of organization names that can be removed
        Set removeSet = new HashSet();
        for (String name : (Set<String>) map.keySet()) {
            StringList tmpList = (StringList) map.get(name);
            if (tmpList == null) {
                continue;
            }
            tmpList.addElement(name);
            removeSet.addAll(tmpList);
        }

        removeList.addAll(removeSet);

        if (!removeList.isEmpty()) {
            removeChildObjects(context, this, RELATIONSHIP_BUSINESS_ROLE_APPLICABILITY, TYPE_ORGANIZATION, removeList);
        }

        return removeList;
    }

    public MapList getApplicableOrganizations(Context context, String pattern, StringList selects, String where)
            throws FrameworkException
    {
        return getChildObjects(context, this, RELATIONSHIP_BUSINESS_ROLE_APPLICABILITY, TYPE_ORGANIZATION, pattern, 1, selects, where);
    }
    
    // Driving Methods

    public static Map addApplicableRoles(Context context, Organization organization, StringList names)
        throws FrameworkException
    {
        if ((names == null) || (names.size() == 0) || (organization == null)) {
            return null;
        }

        StringList selects = new StringList(SELECT_COMPANY_DEPARTMENT_PARENT);
        selects.addElement(SELECT_DIVISION_PARENT);
        selects.addElement(SELECT_SUBSIDIARY_PARENT);

        String organizationName = organization.getInfo(context, SELECT_NAME);


		MapList list = getObjects(context, TYPE_ORGANIZATION, organizationName, selects, null);

		if (list == null || list.size() == 0) {
			return null;
		}

		StringList roleNames = new StringList();

        for (Iterator i = list.iterator(); i.hasNext(); ) {
            Map map = (Map) i.next();
			String parentOrganizationId = (String) map.get(SELECT_COMPANY_DEPARTMENT_PARENT);
			if (parentOrganizationId == null) {
				parentOrganizationId = (String) map.get(SELECT_DIVISION_PARENT);
			}
			if (parentOrganizationId == null) {
				parentOrganizationId = (String) map.get(SELECT_SUBSIDIARY_PARENT);
			}
			// A root organization accepts every requested role
			if (parentOrganizationId == null) {
				roleNames.addAll((List) names);
				continue;
			}
			 
			try {
				MapList applicableRoles = getApplicableRoles(context, new Organization(parentOrganizationId), "*",
					new StringList(SELECT_NAME), "");

				for (Iterator it = applicableRoles.iterator(); it.hasNext();)
				{
					Map tmpMap = (Map) it.next();
					if(tmpMap == null){
						continue;
					}
					String name = (String) tmpMap.get(SELECT_NAME);
					if (names.contains(name)){
						roleNames.addElement(name);
					}
				}
			} catch (Exception ex) {
				throw new FrameworkException(ex);
			}
        }

		return addParentObjects(context, organization, RELATIONSHIP_BUSINESS_ROLE_APPLICABILITY, TYPE_BUSINESS_ROLE, roleNames);
    }
    

    public static StringList removeApplicableRoles(Context context, Organization organization, StringList names)
            throws FrameworkException
    {
        StringList removeList = new StringList();
        if ((names == null) || (names.isEmpty()) || (organization == null)) {
            return removeList;
        }

        StringList orgList = new StringList(organization.getObjectId());
        Map map = getOrgChildren(context, orgList, false);
        if ((map == null) || (map.isEmpty())) {
            return removeList;
        }

        // Add the ids of all the child organizations
        for (Collection tmp : (Collection<Collection>) map.values()) {
            orgList.addAll(tmp);
        }

        // Now we know the organizations to be completely cleansed...
        removeList.addAll((List) names);

        for (Iterator i = orgList.iterator(); i.hasNext(); ) {
            String id = (String) i.next();
            Organization org = null;
            try {

                org = new Organization(id);
            } catch (Exception ex) {
                continue;
            }


            removeParentObjects(context, org, RELATIONSHIP_BUSINESS_ROLE_APPLICABILITY, TYPE_BUSINESS_ROLE, removeList);
        }

        return removeList;
    }

    public static MapList getApplicableRoles(Context context, Organization organization, String pattern, StringList selects, String where)
        throws FrameworkException
    {
        return getParentObjects(context, organization, RELATIONSHIP_BUSINESS_ROLE_APPLICABILITY,
                TYPE_BUSINESS_ROLE, pattern, 1, selects, where);
    }

    public void addRolePrivileges(Context context, StringList names)
            throws FrameworkException
    {
        if (names == null || names.size() == 0) {
            return;
        }

        StringList cleanNames = keepMatrixRoles(context, names);
        // Remove Names that are already associated
        String roleName = getInfo(context, SELECT_NAME);
        cleanNames.removeAll(VPLMRole.getAncestorMatrixRoles(context, roleName));

        VPLMRole.addParentAdminRoles(context, roleName, cleanNames);
    }

    public void removeRolePrivileges(Context context, StringList names)
            throws FrameworkException
    {
        if (names == null || names.size() == 0) {
            return;
        }

        StringList cleanNames = keepMatrixRoles(context, names);
        String roleName = getInfo(context, SELECT_NAME);
        cleanNames.retainAll(VPLMRole.getParentMatrixRoles(context, roleName));

        VPLMRole.removeParentAdminRoles(context, roleName, cleanNames);
    }

    public StringList getRolePrivileges(Context context)
            throws FrameworkException
    {
        return VPLMRole.getAncestorMatrixRoles(context, getInfo(context, SELECT_NAME));
    }

    // OTHER METHODS

    // Get the list of Organizations Children, Returns a Map having Organization
    // Names (or ids) as keys, and a StringList of children Names (or ids) as
    // value
    private static Map getOrgChildren(Context context, StringList list, boolean isName)
            throws FrameworkException
    {
        if ((list == null) || (list.isEmpty())) {
            return null;
        }

        StringList selects = new StringList(isName ? SELECT_NAME : SELECT_ID);
        selects.addElement(isName ? SELECT_COMPANY_DEPARTMENT_NAME : SELECT_COMPANY_DEPARTMENT_ID);
        selects.addElement(isName ? SELECT_DIVISION_NAME : SELECT_DIVISION_ID);
        selects.addElement(isName ? SELECT_SUBSIDIARY_NAME : SELECT_SUBSIDIARY_ID);
        String where = buildWhereClause(isName ? SELECT_NAME : SELECT_ID, list);
        MapList objList = getObjects(context, TYPE_ORGANIZATION, "*", selects, where);
        if (objList == null || objList.isEmpty()) {
            return null;
        }

        Map result = new HashMap();
        for (Iterator i = objList.iterator(); i.hasNext();) {
            Map map = (Map) i.next();
            String key = (String) map.get(isName ? SELECT_NAME : SELECT_ID);
            StringList tmpList = (StringList) result.get(key);
            if (tmpList == null) {
                tmpList = new StringList();
                result.put(key, tmpList);
            }
            String s = (String) map.get(isName ? SELECT_COMPANY_DEPARTMENT_NAME : SELECT_COMPANY_DEPARTMENT_ID);
            StringTokenizer st;
            if (s != null) {
                st = new StringTokenizer(s, "\u0007");
                while (st.hasMoreTokens()) {
                    tmpList.addElement(st.nextToken());
                }
            }

            s = (String) map.get(isName ? SELECT_DIVISION_NAME : SELECT_DIVISION_ID);
            if (s != null) {
                st = new StringTokenizer(s, "\u0007");
                while (st.hasMoreTokens()) {
                    tmpList.addElement(st.nextToken());
                }
            }

            s = (String) map.get(isName ? SELECT_SUBSIDIARY_NAME : SELECT_SUBSIDIARY_ID);
            if (s != null) {
                st = new StringTokenizer(s, "\u0007");
                while (st.hasMoreTokens()) {
                    tmpList.addElement(st.nextToken());
                }
            }

            // Dig deeper
            Map tmpMap = getOrgChildren(context, tmpList, isName);
            if (tmpMap != null) {
                Collection tmp;

                for (Iterator ii = tmpMap.values().iterator(); ii.hasNext();) {
                    tmp = (Collection) ii.next();
                    tmpList.addAll(tmp);
                }
            }

        }

        return result;
    }

    // Returns the subset of "list" made of Matrix roles (null entries are kept)
    private StringList keepMatrixRoles(Context context, StringList list)
            throws FrameworkException
    {
        StringList result = new StringList(list);
        for (Iterator i = result.iterator(); i.hasNext();) {
            String s = (String) i.next();

            if (s != null && !VPLMRole.isMatrixRole(context, s)) {
                i.remove();
            }
        }

        return result;
    }

}
