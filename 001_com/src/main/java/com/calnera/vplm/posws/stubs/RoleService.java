/*
 * Creates and queries business roles through BusinessRole and SecurityContext, using a context
 * taken from the request with a role added by TypeUtil. createRole checks the request's external
 * ID, then the parent, then the children, and returns a distinct nonzero code at the first
 * failure. It then creates the role and sets its description, its parent or its solution and
 * family, its children and its accreditation. queryRole turns the requested roles into a
 * comma-separated ID list and an attribute where-clause and fetches the matching roles. It then
 * opens each role to add parent, child and other data according to the select groups.
 */
package com.calnera.vplm.posws.stubs;

import com.lanvebex.plmsecurity.util.Logger;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posbusinessmodel.BusinessRole;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.RoleType;
import com.calnera.vplm.posws.types.TypeException;
import com.calnera.vplm.posws.types.TypeUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Web-service stub for creating and querying business roles. Each public method obtains its own
 * context from the request and disconnects it only when returning without an exception.
 */
public class RoleService extends BaseService {
    /**
     * COMMA, EMPTY and STAR are each refused as a whole role ID by createRole; COMMA also
     * separates the IDs in the list that queryRole passes to BusinessRole.getRoles.
     */
    private static final java.lang.String COMMA = ",";
    private static final java.lang.String EMPTY = "";
    private static final java.lang.String STAR = "*";
    /**
     * Selectables read from every fetched role map and child map; the id value is used to build
     * the BusinessRole, while the name value is what the result reports.
     */
    private static final java.lang.String SELECT_OBJECT_ID = "id";
    private static final java.lang.String SELECT_OBJECT_NAME = "name";
    private static final java.lang.String SELECT_OBJECT_DESP = "description";
    private static final Logger _trace = Logger.getLogger("RoleWSrv");	
	
	private static void debug(String s){
		_trace.traceText(s);
	}

	/**
	 * Wraps a value in single quotes for the where-clause and puts a backslash before each
	 * backslash or quote inside it; for example a'b becomes 'a\'b'.
	 */
	private static String quoteWhereValue(String value) {
		StringBuffer sb = new StringBuffer("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\' || c == '\'') {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.append('\'').toString();
	}

    public RoleService(Context c) {
        super(c);
    }    
    
    /**
     * Creates a business role; returns 0 on success or an error code.
     */
    public int createRole(Object context, RoleType role) throws MatrixException, TypeException, IOException {
        
    	debug("createRole()");
    	    	
        Context MyContext = null;
        try{
            // addRoleOnContext is called with 2 here and with 1 in queryRole; any failure getting
            // the context is reported as code 1, before there is anything to disconnect.
            MyContext = TypeUtil.addRoleOnContext(getContextFromRequest(), 2); 
        } catch (Exception e) {
        	return 1;
        }

        // validate role Id
        String val = role.getAttributeValue("PLM_ExternalID");
        // A missing or empty ID, or one that is exactly '*' or ',', gives code 2; IDs that merely
        // contain these characters pass.
        if ((val == null) || val.equals(EMPTY) || val.equals(STAR) || val.equals(COMMA)) {
        	debug(" | RETURN(2) : Role ID is invalid");
            MyContext.disconnect();
            return 2;
        }
        
        String roleId = val;
        debug(" | Role ID: "+roleId);

        int roleCreateStatus = 0;
        boolean roleExists;
            

        // check role existence
        debug(" | == Check role existence");
        // Past this check roleExists is false, and it stays false unless the parent check below
        // sets it; that value later decides whether a parent is written.
        roleExists = BusinessRole.doesRoleExists(MyContext, roleId);
        if (roleExists) {
        	debug(" | RETURN(3) : role already exists in ENOVIA");
            MyContext.disconnect();
            return 3;
        }

        // check parent role existence
        val = role.getAttributeValue("Role_Parent");
        String roleParentId = val;
        debug(" | == Check role parent existence");
        debug(" | === Role parent ID: "+roleParentId);
        // An absent or empty parent, or one containing '*', skips the check and leaves roleExists
        // false; a named parent that does not exist gives code 4.
        if ((roleParentId != null) && !(roleParentId.equals(EMPTY))) {
            if (roleParentId.indexOf(STAR) < 0) {
                roleExists = BusinessRole.doesRoleExists(MyContext, roleParentId);
                if (!roleExists) {
                	debug(" | RETURN(4) : parent role does not exist");
                    MyContext.disconnect();
                    return 4;
                }
            }

        }

        // check child existence
        StringList child = role.getRoleChildList();
        debug(" | == Check role child existence");
        // Entries are checked in list order and the first bad one decides: a name with no existing
        // role gives code 5, and a null, empty or '*' entry gives code 6.
        if ((child != null) && !child.isEmpty()) {
            for (Iterator iter = child.iterator(); iter.hasNext();) {
                String s = (String) iter.next();
                if ((s != null) && !(s.equals(EMPTY)) && !s.equals(STAR)) {
                    boolean childExists = BusinessRole.doesRoleExists(MyContext, s);
                    debug(" | === role child ID: "+s);
                    if (!childExists) {
                    	debug(" | RETURN(5) : child does not exist");
                        MyContext.disconnect();
                        return 5;
                    }
                } else {
                    MyContext.disconnect();
                    return 6;
                }
            }
        }
        // create role
        java.util.HashMap attrMap = new java.util.HashMap();
        BusinessRole busRole = new BusinessRole();
        busRole.create(MyContext, roleId, BusinessRole.POLICY_BUSINESS_ROLE, PropertyUtil.getSchemaProperty("vault_eServiceProduction"), attrMap);
        
        // set description
        debug(" | == Set role ("+roleId+") description");
        val = role.getAttributeValue("V_id");
        String description = val;
        if ((description != null) && !description.equals(EMPTY)) {
            busRole.setDescription(MyContext, description);
        }

        // set parent
        if (roleExists) {
            busRole.setParentRole(MyContext, roleParentId);
        } else {
            // set solution
            val = role.getAttributeValue("Solution");
            String solution = val;
            debug(" | == Set role ("+roleId+") solution: ("+solution+")");
            if ((solution != null) && (solution.length() > 0)) {
                busRole.setSolution(MyContext, solution);
            }
            // set family
            val = role.getAttributeValue("Family");
            String family = val;
            debug(" | == Set role ("+roleId+") family: ("+family+")");
            if ((family != null) && (family.length() > 0)) {
                busRole.setFamily(MyContext, family);
            }
        }
        // add child
        debug(" | == add role ("+roleId+") child");
        // Children are added as given; every entry has already been checked to be the name of an
        // existing role.
        if ((child != null) && !child.isEmpty()) {
            busRole.addChildRoles(MyContext, child);
        }
        // set accreditation
        val = role.getAttributeValue("Accreditation");
        String accreditation = val;
        if ((accreditation != null) && (accreditation.length() > 0)) {
            busRole.setAccreditation(MyContext, accreditation);
        }

        // Reached only on success; the early returns above disconnect MyContext themselves.
        MyContext.disconnect();
    	debug(" | OK");
        return roleCreateStatus;
    }

    /**
     * Queries business roles matching the request; returns an empty list if the context cannot be obtained.
     */
    public ListOfRoleType queryRole(Object context, ListOfRoleType roleTypeRequest, ListOfContextType securityContextList, String[] select) throws    MatrixException, TypeException, Exception {
    	
        // Returned empty, with no query run, when the context cannot be obtained.
        ListOfRoleType listOfRole = new ListOfRoleType();
        Context MyContext = null;
        try{
            MyContext = TypeUtil.addRoleOnContext(getContextFromRequest(), 1);
        } catch (Exception e) {
        	return listOfRole;
        }
        
        debug("queryRole()");
        
        StringList selectable = new StringList();
        // An empty select array stands for all four groups; the result loop tests only PARENT,
        // CHILD and OTHERS, and a group left out gives empty values for that part.
        if (select.length > 0) {
            for (int i = 0; i < select.length; i++) {
                debug(" | Select: "+select[i]);
                selectable.addElement(select[i]);
            }
        } else {
            // The user wants returns all VPLM role information.
        	debug(" | Select: ALL");
            selectable.addElement("BASICS");
            selectable.addElement("PARENT");
            selectable.addElement("CHILD");
            selectable.addElement("OTHERS");
        }

        // copy context array in string list object for role service
        // with check that context exists
        StringList contextExternalIdList = new StringList();
        String contextExternalId;
        boolean ctxExists;
        // Keeps the external IDs of requested security contexts that exist and skips null, empty
        // or the literal text "null"; each remaining ID costs one existence lookup.
        Iterator ctxIt = securityContextList.iterator();
        while (ctxIt.hasNext()) {
            contextExternalId = ((ContextType) ctxIt.next()).getAttributeValue("PLM_ExternalID");
            if (contextExternalId == null || EMPTY.equals(contextExternalId) || "null".equals(contextExternalId)) {
                continue;
            }
            ctxExists = SecurityContext.doesSecurityContextExists(MyContext, contextExternalId);
            debug(" | context: "+contextExternalId);
            if (ctxExists) {
                contextExternalIdList.addElement(contextExternalId);
            }
        }

        // create list mandatory to query
        StringList roleObjSelList = new StringList();

        // create query where-clause in case request contains one solution or
        // one family
        StringBuffer roleObjWhereClause = new StringBuffer();
        RoleType role;
        // create selectable
        roleObjSelList.addElement(SELECT_OBJECT_NAME);
        roleObjSelList.addElement(SELECT_OBJECT_ID);
        roleObjSelList.addElement(SELECT_OBJECT_DESP);
        // create role object id list
        StringBuffer roleObjIdList = new StringBuffer();
        // iterate on request

        for (Iterator roleRequestIt = roleTypeRequest.iterator(); roleRequestIt.hasNext();) {
            role = (RoleType) roleRequestIt.next();
            // Both halves reduce to "the list is already nonempty", so a comma goes before every
            // ID after the first: requests A, B, C give "A,B,C".
            if ((roleRequestIt.hasNext()) && !(roleObjIdList.toString()).equals(EMPTY) || (!(roleRequestIt.hasNext()) && !(roleObjIdList.toString()).equals(EMPTY))) {
                roleObjIdList.append(COMMA);
            }
            Map attributeValues = role.getAttributesValues();
            String solutionValue = (String) attributeValues.get("Solution");
            String familyValue = (String) attributeValues.get("Family");
            // A Solution or Family key present in a role's attribute map adds a term on that
            // attribute, joined by || to the terms of all requested roles; an empty value gives a
            // term compared with ''.
            if (solutionValue != null) {
                if (!(roleObjWhereClause.toString()).equals(EMPTY)) {
                    roleObjWhereClause.append("||");
                }
                if (!(role.getAttributeValue("Solution")).equals(EMPTY)) {
                    roleObjWhereClause.append("(attribute[PnO Solution] ~~ ");
                    roleObjWhereClause.append(quoteWhereValue(role.getAttributeValue("Solution")));
                    roleObjWhereClause.append(")");
                } else {
                    roleObjWhereClause.append("(attribute[PnO Solution] ~~ '");
                    roleObjWhereClause.append(EMPTY);
                    roleObjWhereClause.append("')");
                }
            }
            if (familyValue != null) {
                if (!(roleObjWhereClause.toString()).equals(EMPTY)) {
                    roleObjWhereClause.append("||");
                }
                if (!(role.getAttributeValue("Family")).equals(EMPTY)) {
                    roleObjWhereClause.append("(attribute[PnO Family] ~~ ");
                    roleObjWhereClause.append(quoteWhereValue(role.getAttributeValue("Family")));
                    roleObjWhereClause.append(")");
                } else {
                    roleObjWhereClause.append("(attribute[PnO Family] ~~ '");
                    roleObjWhereClause.append(EMPTY);
                    roleObjWhereClause.append("')");
                }
            }
            roleObjIdList.append(role.getAttributeValue("PLM_ExternalID"));
        }
        // For example, one role with Solution S and another with Family F give ((attribute[PnO
        // Solution] ~~ 'S')||(attribute[PnO Family] ~~ 'F'))&&(policy == 'Business Role'); with
        // neither key, only the policy term remains.
        if (!roleObjWhereClause.toString().equals(EMPTY)) {
            roleObjWhereClause.insert(0, "(");
            roleObjWhereClause.append(")&&");
        }
        roleObjWhereClause.append("(policy == 'Business Role')");
        
        // The ID list, the three selectables and the where-clause go to BusinessRole.getRoles
        // together; each returned map yields one RoleType.
        MapList attrMapList = BusinessRole.getRoles(MyContext, roleObjIdList.toString(), roleObjSelList, roleObjWhereClause.toString());

        Map currentMap;
        String roleName;
        BusinessRole busRole;
        String roleParent;
        String accreditation;
        String solution;
        String family;
        String roleDescription;
        StringList child;
        MapList listOfAttributes;
        for (Iterator mapIterator = attrMapList.iterator(); mapIterator.hasNext();) {
            currentMap = (Map) mapIterator.next();
            // get role id
            roleName = (String) currentMap.get(SELECT_OBJECT_ID);
            busRole = new BusinessRole(roleName);
            // role name
            roleName = (String) currentMap.get(SELECT_OBJECT_NAME);
            debug(" |= role Name: "+roleName);
            roleDescription = (String) currentMap.get(SELECT_OBJECT_DESP);
            if ((roleDescription != null) && (roleDescription.indexOf('&') >= 0)) {
                // discard descriptions containing '&'
                roleDescription = EMPTY;
            }
            // The role is opened before any PARENT, CHILD or OTHERS lookup; the parent role is
            // opened the same way before its name is read.
            busRole.open(MyContext);
            // childs
            child = new StringList();
            // parents
            roleParent = EMPTY;
            // set parent information
            if (selectable.contains("PARENT")) {
                BusinessRole parentRole = busRole.getParentRole(MyContext);
                if (parentRole != null) {
                	parentRole.open(MyContext);
                    roleParent = parentRole.getName(MyContext);
                    debug(" |== role ("+roleName+")  parent: "+roleParent);
                }
            }
            if (selectable.contains("CHILD")) {
                // get child role
                listOfAttributes = busRole.getChildRoles(MyContext, 1, roleObjSelList, EMPTY);
                String roleChildName;
                debug(" |== role ("+roleName+") get child");
                for (Iterator childRoleIt = listOfAttributes.iterator(); childRoleIt.hasNext();) {
                    currentMap = (Map) childRoleIt.next();
                    roleChildName = (String) currentMap.get(SELECT_OBJECT_NAME); // role name
                    if (roleChildName != null) {
                        child.addElement(roleChildName);
                    }
                }
            }
            // solution, family and accreditation
            accreditation = EMPTY;
            solution = EMPTY;
            family = EMPTY;
            if (selectable.contains("OTHERS")) {
                solution = busRole.getSolution(MyContext);
                debug(" |== role ("+roleName+") solution: "+solution);
                family = busRole.getFamily(MyContext);
                debug(" |== role ("+roleName+") family: "+family);
                accreditation = busRole.getAccreditation(MyContext);
                debug(" |== role ("+roleName+") accreditation: "+accreditation);
            }
            // add object in result list
            listOfRole.addRoleToList(new RoleType(roleName, roleDescription, roleParent, child, accreditation, solution, family));
        }

        // Reached only after every role has been built; an exception thrown earlier skips this
        // disconnect.
        MyContext.disconnect();
        
        return listOfRole;
    }
}
