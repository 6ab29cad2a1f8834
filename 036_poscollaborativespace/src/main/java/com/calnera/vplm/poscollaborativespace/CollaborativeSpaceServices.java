package com.calnera.vplm.poscollaborativespace;

import com.lanvebex.i3dx.log.I3DXAuditLog;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.common.Company;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posbusinessmodel.GroupProxy;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posbusinessmodel.SecurityContext;

import jakarta.servlet.http.HttpSession;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.ExpansionIterator;
import matrix.db.Relationship;
import matrix.db.RelationshipType;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringItr;
import matrix.util.StringList;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class CollaborativeSpaceServices
{
	private static final String COMMAND_ENOVIA_COLLABORATIVESPACE_CREATE = "vplm::ENOVIA_CollaborativeSpace_Create";
	private static final String SYMBOLICNAME_ATTRIBUTE_FAMILY = "attribute_PnOFamily";
	private static final String SYMBOLICNAME_ATTRIBUTE_TITLE = "attribute_Title";
	private static final String SYMBOLICNAME_RELATIONSHIP_ASSIGNEDSECURITYCONTEXT = "relationship_AssignedSecurityContext";
	private static final String SYMBOLICNAME_RELATIONSHIP_SECURITYCONTEXTORGANIZATION = "relationship_SecurityContextOrganization";
	private static final String SYMBOLICNAME_RELATIONSHIP_SECURITYCONTEXTPROJECT = "relationship_SecurityContextProject";
	private static final String SYMBOLICNAME_RELATIONSHIP_SECURITYCONTEXTROLE = "relationship_SecurityContextRole";
	private static final String SYMBOLICNAME_ROLE_COMPANYNAME = "role_CompanyName";
	private static final String SYMBOLICNAME_ROLE_VPLMCREATOR = "role_VPLMCreator";
	private static final String SYMBOLICNAME_ROLE_ESERVICEPRODUCTION = "vault_eServiceProduction";
	private static final String SYMBOLICNAME_ROLE_VPLMADMIN = "role_VPLMAdmin";
	private static final String SYMBOLICNAME_ROLE_VPLMEXPERIMENTER = "role_VPLMExperimenter";
	private static final String SYMBOLICNAME_ROLE_VPLMPROJECTLEADER = "role_VPLMProjectLeader";
	private static final String SYMBOLICNAME_ROLE_VPLMPROJECTADMINISTRATOR = "role_VPLMProjectAdministrator";
	private static final String SYMBOLICNAME_ROLE_VPLMVIEWER = "role_VPLMViewer";
	private static final String SYMBOLICNAME_TYPE_SECURITYCONTEXT = "type_SecurityContext";
	private static final String NOT_UNIQUE = "Object not unique: ";
	private static final String VARIABLE_LIGHT_EVP_STACK ="LIGHT_EVP_STACK";
	
	private static final XLogger LOGGER_AUDIT = XLoggerFactory.getXLogger("i3DXAuditLog");

	private final DeploymentType DEPLOYMENTTYPE_DEFAULT = DeploymentType.OneClick;
	private final String SOLUTION_TEAM = "Team";
	private final String SOLUTION_VPLM = "VPLM";
	private static final List<String> RESTRICTED_ROLES = Arrays
			.asList(new String[] { "3DSRestrictedOwner","3DSRestrictedLeader","3DSRestrictedAuthor",
					"3DSRestrictedContributor", "3DSRestrictedReader" });
	private static final String PRINT_ROLE = "print role $1 select $2 dump";
	
	CollaborativeSpaceServices()
	{
	}

	public Project createCollaborativeSpace(Context context, String collaborativeSpaceName, String collaborativeSpaceDescription, Map attributes) throws FrameworkException
	{
		if (hasCollaborativeSpaceCreationOrAdministrationPrivilege(context))
		{
			String collaborativeSpaceOwner = context.getUser();
			PLMSecurityManager plmsecurity = new PLMSecurityManager(context);
			try {
				plmsecurity.pushUserAgentContext();
			} catch (MatrixException e1) {
				throw new FrameworkException(e1);
			}
			try {
				return createCollaborativeSpace2( context,
												  collaborativeSpaceName, 
												  collaborativeSpaceDescription, 
												  attributes, 
												  collaborativeSpaceOwner);
			}
			finally {
				try {
					plmsecurity.popUserAgentContext();
				} catch (MatrixException e) {
					throw new FrameworkException(e);
				}
			}
		}
		else
			{
				throw new FrameworkException("User is not assigned Collaborative Space creation privileges");
			}
	}

	public Project createCollaborativeSpace(Context context,  
											String collaborativeSpaceName,
											String collaborativeSpaceDescription, 
											Map attributes, 
											String collaborativeSpaceOwner) throws FrameworkException
	{
		if (hasAdministrationPrivilege(context))
		{
			return createCollaborativeSpace2( context,
					collaborativeSpaceName, 
					collaborativeSpaceDescription, 
					attributes,
					collaborativeSpaceOwner);
		}

		throw new FrameworkException("User is not assigned Collaborative Space creation privileges");
	}
	
	private Project createCollaborativeSpace2(Context context, String collaborativeSpaceName, String collaborativeSpaceDescription, Map attributes, String collaborativeSpaceOwner) throws FrameworkException
	{
		String vaultName = PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ROLE_ESERVICEPRODUCTION);

		
		String verifiedCollaborativeSpaceName = collaborativeSpaceName;
		Project collaborativeSpace = new Project();
		try 
		{
			// compute correct project name
			verifiedCollaborativeSpaceName = Pattern.compile("[\\\\*$?\"',;\\n\\r.]").matcher(
					verifiedCollaborativeSpaceName).replaceAll("_");

			String podDefinitionName = Environment.getValue(context, "PodDefinitionName");
			if ((null != podDefinitionName ) && (!podDefinitionName.isEmpty()))
			{
			}
			// check if the verified name is unique
			String existingNames = MqlUtil.mqlCommand(context,
					"temp query bus $1 $2 $3 where $4 select $5 dump $6 recordsep $7",
					new String[] { "PnOProject", "*", "-",
							"name ~~ const'" + verifiedCollaborativeSpaceName + "'", "name", "|", "^" });
			if ((existingNames.isEmpty() == false)) // name exists
			{
				throw new FrameworkException(NOT_UNIQUE);
			}
			// create the project
			collaborativeSpace.create(context,
									  verifiedCollaborativeSpaceName,
									  PropertyUtil.getSchemaProperty(context, Project.POLICY_PNO_PROJECT),
									  vaultName,
									  null);
		} 
		catch (FrameworkException exception)
		{
			if (exception.getMessage().startsWith(NOT_UNIQUE))
			{
				collaborativeSpace.create(context,
										  verifiedCollaborativeSpaceName + UUID.getNewUUIDHEXString(),
										  PropertyUtil.getSchemaProperty(context, Project.POLICY_PNO_PROJECT),
										  vaultName,
										  null);
			} 
			else
				{
					throw exception;
				}
		}
		catch(Exception e)
		{
			throw new FrameworkException(e.getMessage());
		}
		
		String collaborativeSpacePhysicalId = null;
		try
		{
			collaborativeSpace.setOwner(context, collaborativeSpaceOwner);
			collaborativeSpace.setDescription(context, collaborativeSpaceDescription);
			collaborativeSpace.setAttributeValue(context, PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ATTRIBUTE_TITLE), collaborativeSpaceName);
			collaborativeSpace.setAttributeValues(context, attributes);
			collaborativeSpace.update(context);
			collaborativeSpacePhysicalId = collaborativeSpace.getInfo(context, "name");
		}
		catch (MatrixException exception)
		{
			throw new FrameworkException(exception);
		}
		
		Set<String> organizations = getPersonCompanyOrganizations(context, Person.getPerson(context,
				collaborativeSpaceOwner));
		for (String organization : organizations) {
			SecurityContext securityContext = new SecurityContext();

			securityContext.create(context, PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ROLE_VPLMCREATOR),
					organization, collaborativeSpacePhysicalId,
					PropertyUtil.getSchemaProperty(context, SecurityContext.POLICY_SECURITY_CONTEXT), vaultName, null);
			try {
				securityContext.setOwner(context, collaborativeSpaceOwner);
				securityContext.update(context);
			} catch (MatrixException e) {
				throw new FrameworkException(e);
			}
			
		    String evpStr = System.getenv(VARIABLE_LIGHT_EVP_STACK);
		    if ((evpStr != null) && (evpStr.equals("true"))) 
		    {
		    	continue;
		    }

			SecurityContext securityContext2 = new SecurityContext();

			securityContext2.create(context, PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ROLE_VPLMPROJECTLEADER), organization, collaborativeSpacePhysicalId, PropertyUtil.getSchemaProperty(context, SecurityContext.POLICY_SECURITY_CONTEXT), vaultName, null);
			try
			{
				securityContext2.setOwner(context, collaborativeSpaceOwner);
				securityContext2.update(context);
			} catch (MatrixException e) {
				throw new FrameworkException(e);
			}
			SecurityContext securityContext3 = new SecurityContext();
			securityContext3.create(context, PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ROLE_VPLMPROJECTADMINISTRATOR), organization, collaborativeSpacePhysicalId, PropertyUtil.getSchemaProperty(context, SecurityContext.POLICY_SECURITY_CONTEXT), vaultName, null);
			try
			{
				securityContext3.setOwner(context, collaborativeSpaceOwner);
				securityContext3.update(context);
			} catch (MatrixException e) {
				throw new FrameworkException(e);
			}
			StringList personList = new StringList();
			personList.addElement(collaborativeSpaceOwner);
			String mergevalue = MqlUtil.mqlCommand(context, "print page $1 select $2 dump", new String[]{"3DSpaceControlCenter","property[mergeprojectroles].value"});
			if (mergevalue.isEmpty() || mergevalue.equalsIgnoreCase("true"))
			{
				securityContext2.assignPersons(context, personList);
			}
			securityContext3.assignPersons(context, personList);

			SecurityContext securityContext4 = new SecurityContext();

			securityContext4.create(context, PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ROLE_VPLMVIEWER), organization, collaborativeSpacePhysicalId, PropertyUtil.getSchemaProperty(context, SecurityContext.POLICY_SECURITY_CONTEXT), vaultName, null);
			try
			{
				securityContext4.setOwner(context, collaborativeSpaceOwner);
				securityContext4.update(context);
			} catch (MatrixException e) {
				throw new FrameworkException(e);
			}

			SecurityContext securityContext5 = new SecurityContext();

			securityContext5.create(context, PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ROLE_VPLMEXPERIMENTER), organization, collaborativeSpacePhysicalId, PropertyUtil.getSchemaProperty(context, SecurityContext.POLICY_SECURITY_CONTEXT), vaultName, null);
			try
			{
				securityContext5.setOwner(context, collaborativeSpaceOwner);
				securityContext5.update(context);
			} catch (MatrixException e) {
				throw new FrameworkException(e);
			}
		}
		return collaborativeSpace;
	}

	public StringList getAssignedRoleNames(Context context, String userName, String organizationName, String projectName) throws MatrixException
	{
		Person person = Person.getPerson(context, userName);
		if (person == null)
		{
			return null;
		}
		boolean contextPushed = context.isTransactionActive();
		if (!contextPushed)
		{
			context.start(false);
		}
		String selectRoleNameOfSecurityContext = "from["
				+ PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name";

		ExpansionIterator expansionIterator = person.getExpansionIterator(
				context, PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT
						+ ","
						+ PeopleConstants.RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT
						+ "," + PeopleConstants.RELATIONSHIP_GROUP_MEMBER,
				PeopleConstants.TYPE_SECURITY_CONTEXT + ","
						+ PeopleConstants.TYPE_GROUP_PROXY,
				new StringList(new String[] { "id", "name", "type",
						selectRoleNameOfSecurityContext }), new StringList(),
				true, true, (short) 2,
				"[((from["
						+ PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT
						+ "].to.name==const'" + projectName + "') || "
						+ "(from[Group Assigned Security Context].to.from["
						+ PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT
						+ "].to.name==const'" + projectName + "')) && "
						+ "((from["
						+ PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION
						+ "].to.name==const'" + organizationName + "') || "
						+ "(from[Group Assigned Security Context].to.from["
						+ PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION
						+ "].to.name==const'" + organizationName + "'))]", "",
				(short) 0, false, false, (short) 0);

		StringList roles = new StringList();
		try {
			while (expansionIterator.hasNext()) {
				RelationshipWithSelect relationshipWithSelect = expansionIterator
						.next();

				BusinessObjectWithSelect objectWithSelect = null;
				String objectType = null;
				String role = null;

				switch (relationshipWithSelect.getLevel()) {
				case 1:
					if (relationshipWithSelect.getTypeName().equals(
							PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT)) {
						objectWithSelect = relationshipWithSelect.getTarget();
						role = objectWithSelect
								.getSelectData(selectRoleNameOfSecurityContext);
						if ((role != null) && (!role.isEmpty())
								&& (!roles.contains(role))) {
							roles.addElement(role);
						}
					}
					break;
				case 2:
					objectWithSelect = relationshipWithSelect.getTarget();
					objectType = objectWithSelect.getSelectData("type");
					if ((objectType != null)
							&& (!objectType.isEmpty())
							&& (objectType
									.equals(PeopleConstants.TYPE_SECURITY_CONTEXT))) {
						role = objectWithSelect
								.getSelectData(selectRoleNameOfSecurityContext);
						if ((role != null) && (!role.isEmpty())
								&& (!roles.contains(role))) {
							roles.addElement(role);
						}
					}
					break;
				}

			}

		} finally {
			expansionIterator.close();
		}
		if (!contextPushed)
		{
			context.commit();
		}
		return roles;
	}
	
	public Map getAssignedRoleNames(Context context, String userName, String collaborativeSpace) throws MatrixException
	{
		Person person = Person.getPerson(context, userName);
		if (person == null)
		{
			return null;
		}
		boolean contextPushed = context.isTransactionActive();
		if (!contextPushed)
		{
			context.start(false);
		}
		String selectRoleNameOfSecurityContext
			= "from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name";
		String selectOrganizationNameOfSecurityContext
			= "from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "].to.name";

		ExpansionIterator expansionIterator 
			= person.getExpansionIterator(
					context,
					PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + ","
						+ PeopleConstants.RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT + ","
						+ PeopleConstants.RELATIONSHIP_GROUP_MEMBER,
					PeopleConstants.TYPE_SECURITY_CONTEXT + "," + PeopleConstants.TYPE_GROUP_PROXY,
					new StringList(new String[] {
						"id", "name", "type",
						selectRoleNameOfSecurityContext, selectOrganizationNameOfSecurityContext
						}),
					new StringList(),
					true, true, (short) 2,
					"[("
						+ "(from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "].to.name==const'" + collaborativeSpace + "') || "
						+ "(from[Group Assigned Security Context].to.from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "].to.name==const'" + collaborativeSpace + "')"
						+ ")]",
					"",
					(short) 0, false, false, (short) 0);

		Map roles = new HashMap();
		try {
			while (expansionIterator.hasNext()) {
				RelationshipWithSelect relationshipWithSelect = expansionIterator.next();

				BusinessObjectWithSelect objectWithSelect = null;
				String objectType = null;
				String role = null;
				String organization = null;

				switch (relationshipWithSelect.getLevel()) {
				case 1:
					if (relationshipWithSelect.getTypeName().equals(
							PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT)) {
						objectWithSelect = relationshipWithSelect.getTarget();
						role = objectWithSelect.getSelectData(selectRoleNameOfSecurityContext);
						organization = objectWithSelect.getSelectData(selectOrganizationNameOfSecurityContext);
						if ((role != null) && (!role.isEmpty()) && (organization != null) && (!organization.isEmpty())) {
							if (roles.containsKey(role)) {
								StringList list = (StringList)roles.get(role);
								if (list != null && !list.contains(organization)) {
									list.addElement(organization);
									roles.put(role, list);
								}
							} else {
								StringList list = new StringList();
								list.addElement(organization);
								roles.put(role, list);
							}
						}
					}
					break;
				case 2:
					objectWithSelect = relationshipWithSelect.getTarget();
					objectType = objectWithSelect.getSelectData("type");
					if ((objectType != null)
							&& (!objectType.isEmpty())
							&& (objectType
									.equals(PeopleConstants.TYPE_SECURITY_CONTEXT))) {
						role = objectWithSelect.getSelectData(selectRoleNameOfSecurityContext);
						organization = objectWithSelect.getSelectData(selectOrganizationNameOfSecurityContext);
						if ((role != null) && (!role.isEmpty()) && (organization != null) && (!organization.isEmpty())) {
							if (roles.containsKey(role)) {
								StringList list = (StringList)roles.get(role);
								if (list != null && !list.contains(organization)) {
									list.addElement(organization);
									roles.put(role, list);
								}
							} else {
								StringList list = new StringList();
								list.addElement(organization);
								roles.put(role, list);
							}
						}
					}
					break;
				}

			}

		} finally {
			expansionIterator.close();
		}
		if (!contextPushed)
		{
			context.commit();
		}
		return roles;
	}
	
	public Map getDirectAssignedRoleNames(Context context, String userName, String collaborativeSpace) throws MatrixException
	{
		Person person = Person.getPerson(context, userName);
		if (person == null)
		{
			return null;
		}
		boolean contextPushed = context.isTransactionActive();
		if (!contextPushed)
		{
			context.start(false);
		}
		String selectRoleNameOfSecurityContext
			= "from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name";
		String selectOrganizationNameOfSecurityContext
			= "from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "].to.name";

		ExpansionIterator expansionIterator 
			= person.getExpansionIterator(
					context,
					PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT,
					PeopleConstants.TYPE_SECURITY_CONTEXT,
					new StringList(new String[] {
						"id", "name", "type",
						selectRoleNameOfSecurityContext, selectOrganizationNameOfSecurityContext
						}),
					new StringList(),
					true, true, (short) 1,
					"from["
						+ PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT
						+ "].to.name==const'" + collaborativeSpace + "'",
					"",
					(short) 0, false, false, (short) 0);

		Map roles = new HashMap();
		try {
			while (expansionIterator.hasNext()) {
				RelationshipWithSelect relationshipWithSelect = expansionIterator.next();

				BusinessObjectWithSelect objectWithSelect = null;
				String objectType = null;
				String role = null;
				String organization = null;

				switch (relationshipWithSelect.getLevel()) {
				case 1:
					if (relationshipWithSelect.getTypeName().equals(
							PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT)) {
						objectWithSelect = relationshipWithSelect.getTarget();
						role = objectWithSelect.getSelectData(selectRoleNameOfSecurityContext);
						organization = objectWithSelect.getSelectData(selectOrganizationNameOfSecurityContext);
						if ((role != null) && (!role.isEmpty()) && (organization != null) && (!organization.isEmpty())) {
							if (roles.containsKey(role)) {
								StringList list = (StringList)roles.get(role);
								if (list != null && !list.contains(organization)) {
									list.addElement(organization);
									roles.put(role, list);
								}
							} else {
								StringList list = new StringList();
								list.addElement(organization);
								roles.put(role, list);
							}
						}
					}
					break;
				}

			}

		} finally {
			expansionIterator.close();
		}
		if (!contextPushed)
		{
			context.commit();
		}
		return roles;
	}
	
	public DeploymentType getDeploymentType(Context context) throws MatrixException
	{
		DeploymentType deploymentType = DEPLOYMENTTYPE_DEFAULT;
		
		String result = MqlUtil.mqlCommand(context,  "print person $1 select $2", new String[] { context.getUser(), "property[preference_Solution]" });
		String valueTag = "value";
		int tagIndex = result.indexOf(valueTag);
		if (tagIndex != -1)
		{
			result = result.split("preference_Solution value ")[1];
			if (result.equals(SOLUTION_TEAM))
			{
				deploymentType = DeploymentType.OneClick;
			}
			else if (result.equals(SOLUTION_VPLM))
			{
				deploymentType = DeploymentType.CSE;
			}
		}
		
		return deploymentType;
	}
	
	public String getPersonEmploymentType(Context context, Person person) throws MatrixException
	{
		String selectEmploymentType = "to[" + DomainConstants.RELATIONSHIP_EMPLOYEE + "].attribute[Employment Type].value";
		BusinessObjectWithSelect personWithSelect = person.select(context, new StringList(selectEmploymentType));
		return personWithSelect.getSelectData(selectEmploymentType);
	}
	
	public void grantCollaborativeSpaceCreationPrivilege(Context context, String userName) throws FrameworkException
	{
		if (hasCollaborativeSpaceCreationPrivilege(context, userName))
		{
			return;
		}

		if (hasCollaborativeSpaceCreationAssignmentPrivilege(context))
		{
			PLMSecurityManager plmsecurity = new PLMSecurityManager(context);
			try {
				plmsecurity.pushUserAgentContext();
			} catch (MatrixException e1) {
				throw new FrameworkException(e1);
			}
			try {
				MqlUtil.mqlCommand(context,  "modify command $1 add user $2", new String[] { COMMAND_ENOVIA_COLLABORATIVESPACE_CREATE, userName });
				if (LOGGER_AUDIT.isInfoEnabled()) {
					I3DXAuditLog.logEvent("GRANTING_COLLAB_SPACE_CREATION", Stream.of(
							new AbstractMap.SimpleEntry<>("targetUser_id", userName))
							.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
				}
			}
			finally {
				try {
					plmsecurity.popUserAgentContext();
				} catch (MatrixException e) {
					throw new FrameworkException(e);
				}
			}
		}
		else
			{
				throw new FrameworkException("User is not assigned Collaborative Space creation management privileges");
			}
	}
	
	public boolean hasAdministrationPrivilege(Context context) throws FrameworkException
	{
		String user = context.getUser();
		
		String selectAssignedSecurityContext = "from[" + PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_RELATIONSHIP_ASSIGNEDSECURITYCONTEXT) + "]";
		String selectSecurityContextRole = "from[" + PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_RELATIONSHIP_SECURITYCONTEXTROLE) + "]";
		String selectPnOFamily = "attribute[" + PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ATTRIBUTE_FAMILY) + "]";
		String selectFamily = selectAssignedSecurityContext + ".to." + selectSecurityContextRole + ".to." + selectPnOFamily + ".value";
		
		MapList personList = DomainObject.findObjects(context, DomainConstants.TYPE_PERSON, "*", "name == '" + user + "'", new StringList(
				new String[] { selectFamily }));
		if (personList.size() == 1)
		{
			Map person = personList.get(0);
			if (person != null)
			{
				String families = (String) person.get(selectFamily);
				if (families != null)
				{
					String[] familyList = families.split("\u0007");
					for (int index = 0; index < familyList.length; index++)
					{
						if (familyList[index].equals("Admin"))
						{
							return true;
						}
					}
				}
				return false;
			}
			throw new FrameworkException("Couldn't find person object: " + user);
		}
		throw new FrameworkException("Unexpected number of person(s) (" + personList.size() + ")");
	}
	
	private boolean hasCollaborativeSpaceAdministrationPrivilege(Context context) throws FrameworkException {
		String role = context.getRole();
		if (role.startsWith("ctx::"))
		{
			role = role.substring("ctx::".length());
		}
		SecurityContext securityContext = SecurityContext.getSecurityContext(context, role);
		return securityContext.getRoleName(context).equals(PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ROLE_VPLMADMIN));
	}
	
	private boolean hasCollaborativeSpaceCreationAssignmentPrivilege(Context context) throws FrameworkException
	{
		return hasCollaborativeSpaceAdministrationPrivilege(context);
	}
	
	public boolean hasCollaborativeSpaceCreationPrivilege(Context context, String userName) throws FrameworkException
	{
	    String evpStr = System.getenv(VARIABLE_LIGHT_EVP_STACK);
	    if ((evpStr != null) && (evpStr.equals("true"))) 
	    {
	    	return false;
	    }
		String result = MqlUtil.mqlCommand(context, "print command $1 select $2 dump $3", new String[]{ COMMAND_ENOVIA_COLLABORATIVESPACE_CREATE, "user[" + userName + "].name", "|" });
		if (result.equals(userName))
		{
			return true;
		}
		return false;
	}
	
	public boolean hasCollaborativeSpaceCreationOrAdministrationPrivilege(Context context) throws FrameworkException
	{
		boolean isEnoviaSimulationReady = this.hasCollaborativeSpaceCreationPrivilege(context, context.getUser());
		if (!isEnoviaSimulationReady)
		{
			return this.hasAdministrationPrivilege(context);
		}
		return isEnoviaSimulationReady;
	}
	
	public boolean isSecurityContextAssigned(Context context, String userName, String role, String organizationName, String project)
	   throws MatrixException
	 {
	   boolean isExists = false;
	
	   Person person = Person.getPerson(context, userName);
	   if (person == null)
	     return isExists;
	   boolean contextPushed = context.isTransactionActive();
	   if (!contextPushed)
	     context.start(false);
	   String selectRoleNameOfSecurityContext = "from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name";
	   String selectRoleNameOfSecurityContextOfGroup = 
	     "from[" + PeopleConstants.RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT + "].to.from[" +
	     PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name";
	
	   ExpansionIterator expansionIterator = person.getExpansionIterator(context, 
	     PeopleConstants.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "," + 
	     PeopleConstants.RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT + "," + 
	     PeopleConstants.RELATIONSHIP_GROUP_MEMBER, 
	     PeopleConstants.TYPE_SECURITY_CONTEXT + "," + 
	     PeopleConstants.TYPE_GROUP_PROXY, 
	     new StringList(new String[] { selectRoleNameOfSecurityContext, 
	     selectRoleNameOfSecurityContextOfGroup }), new StringList(), true, true, 
	     (short)2, "[((from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name==const'" + 
	     role + "') || (from[Group Assigned Security Context].to.from[" + 
	     PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name==const'" + 
	     role + "')) && " + 
	     "((from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "].to.name==const'" + 
	     project + "') || (from[Group Assigned Security Context].to.from[" + 
	     PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "].to.name==const'" + 
	     project + "')) && ((from[" + 
	     PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "].to.name==const'" + 
	     organizationName + "') || (from[Group Assigned Security Context].to.from[" + 
	     PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "].to.name==const'" + 
	     organizationName + "'))]", "", (short)0, false, false, (short)0);
	   isExists = expansionIterator.hasNext();
	   expansionIterator.close();
	   if (!contextPushed)
	     context.commit();
	   return isExists;
	 }

	 public void revokeCollaborativeSpaceCreationPrivilege(Context context, String userName)
	   throws FrameworkException
	 {
	   if (!hasCollaborativeSpaceCreationPrivilege(context, userName))
	   {
	     return;
	   }

	   if (hasCollaborativeSpaceCreationAssignmentPrivilege(context))
	   {
	     PLMSecurityManager pm = new PLMSecurityManager(context);
	     try {
	       pm.pushUserAgentContext();
	     } catch (MatrixException e) {
	       throw new FrameworkException(e);
	     }
	     boolean revoked = false;
	     try
	     {
	       MqlUtil.mqlCommand(context, "modify command $1 remove user $2", new String[] { COMMAND_ENOVIA_COLLABORATIVESPACE_CREATE, userName });
	       if (LOGGER_AUDIT.isInfoEnabled()) {
	         I3DXAuditLog.logEvent("REVOKING_COLLAB_SPACE_CREATION", 
	           Stream.of(
	           new AbstractMap.SimpleEntry<String, String>("targetUser_id", userName))
	           .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
	       }
	       revoked = true;
	     }
	     finally
	     {
	       try
	       {
	         pm.popUserAgentContext();
	       }
	       catch (MatrixException e) {
	         // a failing pop only surfaces when no earlier error is pending
	         if (revoked) {
	           throw new FrameworkException(e);
	         }
	       }
	     }
	   }
	   else {
	     throw new FrameworkException("User is not assigned Collaborative Space creation management privileges");
	   }
	 }

	 public void setCollaborativeSpaceOwner(Context context, Project collaborativeSpace, String collaborativeSpaceOwner)
	   throws FrameworkException
	 {
	   if (!hasCollaborativeSpaceAdministrationPrivilege(context)) {
	     boolean contextPushed;
	     contextPushed = collaborativeSpace.isOpen();
	     try {
	       if (!contextPushed) {
	         collaborativeSpace.open(context);
	       }
	       Person person = collaborativeSpace.getOwner(context);
	       String personName = person.getName();
	       if (!contextPushed) {
	         collaborativeSpace.close(context);
	       }
	       if (!personName.equals(context.getUser())) {
	         throw new FrameworkException("User is not the owner of the Collaborative Space");
	       }
	     }
	     catch (MatrixException exception) {
	       throw new FrameworkException(exception);
	     }
	   }
	   PLMSecurityManager plmsecurity = new PLMSecurityManager(context);
	   try {
	     plmsecurity.pushUserAgentContext();
	   } catch (MatrixException e1) {
	     throw new FrameworkException(e1);
	   }
	   boolean ownerChanged = false;
	   try {
	     collaborativeSpace.setOwner(context, collaborativeSpaceOwner);
	     try {
	       collaborativeSpace.update(context);
	     } catch (MatrixException e) {
	       throw new FrameworkException(e);
	     }
	     if (LOGGER_AUDIT.isInfoEnabled())
	       I3DXAuditLog.logEvent("CHANGING_COLLAB_SPACE_MAIN_OWNER", Stream.of(
	         new AbstractMap.SimpleEntry<String, String>("targetUser_id", collaborativeSpaceOwner))
	         .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
	     ownerChanged = true;
	   } finally {
	     try {
	       plmsecurity.popUserAgentContext();
	     } catch (MatrixException e) {
	       // a failing pop only surfaces when no earlier error is pending
	       if (ownerChanged) {
	         throw new FrameworkException(e);
	       }
	     }
	   }
	 }

	 public void setPersonEmployment(Context context, Person person, Company company)
	   throws MatrixException
	 {
	   Company employer = person.getCompany(context);

	   if (employer == null) {
	     person.addRelatedObject(context, new RelationshipType(DomainConstants.RELATIONSHIP_EMPLOYEE), true, company.getId(context));
	   }
	   else if (!company.getName().equals(employer.getName()))
	     throw new MatrixException("Person " + person.getName() + " is already an employee of company " + employer.getName());
	 }

	public void setPersonEmploymentType(Context context, Person person, String employmentType)
			throws MatrixException {
		String selectEmployee = "to[" + DomainConstants.RELATIONSHIP_EMPLOYEE + "].id";
		BusinessObjectWithSelect personWithSelect = person.select(context, new StringList(selectEmployee));
		String relationshipId = personWithSelect.getSelectData(selectEmployee);
		Relationship relationship = new Relationship(relationshipId);

		AttributeList attributeList = new AttributeList(1);
		Attribute employementTypeAttribute = new Attribute(new AttributeType("Employment Type"), employmentType);
		attributeList.addElement(employementTypeAttribute);
		relationship.setAttributes(context, attributeList);
	}

	public String getCollaborativeSpaceTitle(Context context, Project project) throws FrameworkException
	{
		String collaborativeSpaceTitle = null;
		if (project != null)
			collaborativeSpaceTitle = project.getAttributeValue(context, PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ATTRIBUTE_TITLE));
		if (((collaborativeSpaceTitle == null) || (collaborativeSpaceTitle.isEmpty())) && (project != null))
			collaborativeSpaceTitle = project.getName(context);
		return collaborativeSpaceTitle;
	}

	public void setCollaborativeSpaceTitle(Context context, Project collaborativeSpace, String collaborativeSpaceTitle) throws FrameworkException
	{
		if ((collaborativeSpace != null) && (collaborativeSpaceTitle != null) && (!collaborativeSpaceTitle.isEmpty()))
			collaborativeSpace.setAttributeValue(context, PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ATTRIBUTE_TITLE), collaborativeSpaceTitle);
	}

	public void deleteCollaborativeSpace(Context context, Project collaborativeSpace) throws FrameworkException
	{
		if (collaborativeSpace == null)
		{
			return;
		}

		boolean contextPushed = false;

		boolean hasAccess = false;
		try
		{
			hasAccess = collaborativeSpace.checkAccess(context, (short) 2);
		} 
		catch (MatrixException exception)
		{
			throw new FrameworkException(exception);
		}

		if (!hasAccess)
		{
			throw new FrameworkException("Current user is not authorized to delete Collaborative Space: "
					+ getCollaborativeSpaceTitle(context, collaborativeSpace));
		}

		try
		{
			ContextUtil.pushContext(context, null, null, null);
			context.resetRole("");
			contextPushed = true;
		} catch (MatrixException exception)
		{
			throw new FrameworkException(exception);
		}
		
	    boolean deleted = false;
	    try {

	      String projectName = collaborativeSpace.getInfo(context, "name");

	      MapList securityContextes = collaborativeSpace.getSecurityContexts(context, "*", new StringList("id"), "");
	      if ((securityContextes != null) && (securityContextes.size() > 0)) {
	        for (int securityContextIndex = 0; securityContextIndex < securityContextes.size(); securityContextIndex++) {
	          Map securityContextParameters = securityContextes.get(securityContextIndex);
	          if (securityContextParameters != null) {
	            String securityContextObjectId = (String)securityContextParameters.get("id");
	            if (securityContextObjectId != null) {
	              try {
	                SecurityContext securityContext = new SecurityContext(securityContextObjectId);
	                securityContext.delete(context);
	              } catch (Exception e2) {
	                throw new FrameworkException(e2);
	              }
	            }

	          }

	        }

	      }

	      String pnoSettingsRefList = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 select $4 dump $5 recordsep $6", 
	        new String[] { "PLMPosSettingsRef", "*/" + projectName, "---", "id", "|", "^" });
	      String[] pnoSettingsRefEntries = pnoSettingsRefList.split("\\^");
	      for (int pnoScopeRefIndex = 0; pnoScopeRefIndex < pnoSettingsRefEntries.length; pnoScopeRefIndex++) {
	        String[] pnoSettingsRefParameters = pnoSettingsRefEntries[pnoScopeRefIndex].split("\\|");
	        if (pnoSettingsRefParameters.length >= 4) {
	          String oid = pnoSettingsRefParameters[3];

	          MqlUtil.mqlCommand(context, "delete bus $1", new String[] { oid });
	        }

	      }

	      String plmPosSettingsEnvironmentRefList = MqlUtil.mqlCommand(context, "temp query bus $1 $2 $3 select $4 dump $5 recordsep $6", 
	        new String[] { "PLMPosSettingsEnvironmentRef,PLMPosProjectResourceMngtRef", projectName, "---", "id", "|", "^" });
	      String[] plmPosSettingsEnvironmentRefEntries = plmPosSettingsEnvironmentRefList.split("\\^");
	      for (int plmPosSettingsEnvironmentRefIndex = 0; plmPosSettingsEnvironmentRefIndex < plmPosSettingsEnvironmentRefEntries.length; plmPosSettingsEnvironmentRefIndex++) {
	        String[] plmPosSettingsEnvironmentRefParameters = plmPosSettingsEnvironmentRefEntries[plmPosSettingsEnvironmentRefIndex].split("\\|");
	        if (plmPosSettingsEnvironmentRefParameters.length >= 4) {
	          String oid = plmPosSettingsEnvironmentRefParameters[3];

	          MqlUtil.mqlCommand(context, "delete bus $1", new String[] { oid });
	        }

	      }

	      String imagetoConnectionId = collaborativeSpace.getInfo(context, "to[Image Holder].id");
	      if ((imagetoConnectionId != null) && (!imagetoConnectionId.isEmpty())) {
	        MqlUtil.mqlCommand(context, "delete connection $1", new String[] { imagetoConnectionId });
	      }

	      String relationships = Project.RELATIONSHIP_GROUP_MEMBER + "," + Project.RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT + "," + Project.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "," + Project.RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "," + Project.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "," + Project.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT;
	      String projectRelidsList = MqlUtil.mqlCommand(context, "query connection type $1 where $2 select $3 dump $4 recordsep $5", 
	        new String[] { relationships, "project == '" + projectName + "'", "id", "|", "^" });
	      String[] projectRelidsEntries = projectRelidsList.split("\\^");
	      for (int projectRelidsIndex = 0; projectRelidsIndex < projectRelidsEntries.length; projectRelidsIndex++) {
	        String[] projectRelidsParameters = projectRelidsEntries[projectRelidsIndex].split("\\|");
	        if (projectRelidsParameters.length >= 2) {
	          String oid = projectRelidsParameters[1];

	          MqlUtil.mqlCommand(context, "modify connection $1 project $2", new String[] { oid, "" });
	        }

	      }

	      collaborativeSpace.delete(context);
	      deleted = true;
	    }
	    finally
	    {
	      try {
	        ContextUtil.popContext(context);
	        context.resetRole("");
	      } catch (MatrixException exception) {
	        // a failing pop only surfaces when no earlier error is pending
	        if (deleted) {
	          throw new FrameworkException(exception);
	        }
	      }
	    }
	  }

	public Set<String> getPersonOrganizations(Context context, Person person) throws FrameworkException
	{
		return getPersonOrganizations(context, person, false);
	}
	private Set<String> getPersonOrganizations(Context context, Person person, boolean useMember) throws FrameworkException
	{
		Set<String> memberOrganizations = new HashSet<String>();
		Set<String> employeeOrganizations = new HashSet<String>();
		try
		{
			boolean contextStarted = context.isTransactionActive();
			if (!contextStarted)
			{
				context.start(false);
			}
			ExpansionIterator expansionIterator = person.getExpansionIterator(
			    context,
			    DomainConstants.RELATIONSHIP_MEMBER + "," + DomainConstants.RELATIONSHIP_EMPLOYEE,
			    DomainConstants.TYPE_ORGANIZATION,
			    new StringList(new String[]{"name"}), // objects
			    new StringList(new String[]{"name"}),
			    true, false, (short)0, "", "", (short)0, false, false, (short)0);

			String relationshipName;
			String objectName;
			try {
				while (expansionIterator.hasNext()) {
					RelationshipWithSelect relationshipWithSelect = expansionIterator.next();
					objectName = relationshipWithSelect.getTarget().getSelectData("name");
					relationshipName = relationshipWithSelect.getSelectData("name");
					if (DomainConstants.RELATIONSHIP_EMPLOYEE.equals(relationshipName)) {
						employeeOrganizations.add(objectName);
					}
					if (DomainConstants.RELATIONSHIP_MEMBER.equals(relationshipName)) {
						memberOrganizations.add(objectName);
					}
				}
			} finally {
				expansionIterator.close();
			}
			if (!contextStarted)
			{
				context.commit();
			}
		} catch (MatrixException exception)
		{
			throw new FrameworkException(exception);
		}
	    if (useMember) {
	    	memberOrganizations.addAll(employeeOrganizations); 
		} else {
			memberOrganizations.removeAll(employeeOrganizations);
			if (memberOrganizations.isEmpty()) {
				memberOrganizations.addAll(employeeOrganizations);
			}
		}
	    return memberOrganizations;
	}
	
	public Set<String> getPersonCompanyOrganizations(Context context, Person person) throws FrameworkException
	{
		Set<String> companyOrganizations = new HashSet<String>();
		Set<String> departments = new HashSet<String>();
		Map<String, String> employeeOrganizations = new HashMap<String, String>();
		HashSet<String> divisions = new HashSet<String>();
		
		try
		{
			boolean contextStarted = context.isTransactionActive();
			if (!contextStarted)
			{
				context.start(false);
			}
			ExpansionIterator expansionIterator = person.getExpansionIterator(
			    context,
			    DomainConstants.RELATIONSHIP_MEMBER + "," + DomainConstants.RELATIONSHIP_EMPLOYEE,
			    DomainConstants.TYPE_COMPANY + "," + DomainConstants.TYPE_BUSINESS_UNIT + "," + DomainConstants.TYPE_DEPARTMENT,
			    new StringList(new String[]{"name", "id"}), // objects
			    new StringList(new String[]{"name"}),
			    true, false, (short)1, "", "", (short)0, false, false, (short)0);

			String relationshipName;
			String objectName;
			String objectId;
			try {
				while (expansionIterator.hasNext()) {
					RelationshipWithSelect relationshipWithSelect = expansionIterator.next();
					BusinessObjectWithSelect target = relationshipWithSelect.getTarget();
					objectId = target.getSelectData("id");
					objectName = target.getSelectData("name");
					relationshipName = relationshipWithSelect.getSelectData("name");
					if (DomainConstants.RELATIONSHIP_EMPLOYEE.equals(relationshipName)) {
						employeeOrganizations.put(objectId, objectName);
					}
					if (DomainConstants.RELATIONSHIP_MEMBER.equals(relationshipName)) {
						departments.add(objectName);
					}
				}
			} finally {
				expansionIterator.close();
			}
			employeeOrganizations.forEach((BiConsumer<String, String>) (id, name) -> {
				try {
					Organization company = new Organization(id);
					ExpansionIterator divisionExpansionIterator = company.getExpansionIterator(
						context,
						DomainConstants.RELATIONSHIP_DIVISION
								+ "," + DomainConstants.RELATIONSHIP_COMPANY_DEPARTMENT,
						DomainConstants.TYPE_BUSINESS_UNIT + "," + DomainConstants.TYPE_DEPARTMENT,
						new StringList(new String[]{"name"}), // objects
						new StringList(),
						false, true, (short)0, "", "", (short)0, false, false, (short)0);
					try {
						while (divisionExpansionIterator.hasNext()) {
							RelationshipWithSelect relationshipWithSelect = divisionExpansionIterator.next();
							divisions.add(relationshipWithSelect.getTarget().getSelectData("name"));
						}
					} finally {
						divisionExpansionIterator.close();
					}
				} catch (Exception exception) {
					// ignore
				}
			});

			departments.forEach((Consumer<String>) item -> {
				if (divisions.contains(item)) {
					companyOrganizations.add(item);
				}
			});
			
			if (companyOrganizations.isEmpty()) {
				companyOrganizations.addAll(employeeOrganizations.values()); 
			}

			if (companyOrganizations.isEmpty()) {
				companyOrganizations.add(PropertyUtil.getSchemaProperty(context, SYMBOLICNAME_ROLE_COMPANYNAME));
			}

			if (!contextStarted)
			{
				context.commit();
			}
			
			return companyOrganizations;
		} catch (MatrixException exception)
		{
			throw new FrameworkException(exception);
		}
	}
	
	public boolean addMember(Context aCtx, String topicId, String userId, StringList roleListP)
			throws FrameworkException
		{
			return addMember(aCtx, topicId, userId, roleListP, null);
		}
	
	public boolean addMember(Context aCtx, String topicId, String userId, StringList roleListP, StringList orgListP)
		throws FrameworkException {
	  	  Project clsPrjInst = Project.getProject(aCtx, topicId);
	  	  String projectOwner = null;
	  	  try {
	  		  clsPrjInst.open(aCtx);
	  		  projectOwner = clsPrjInst.getOwner(aCtx).getName();
	  		  clsPrjInst.close(aCtx);
	  	  } catch (MatrixException exp) {
	  		  throw new FrameworkException(exp);
	  	  }
	  

	      Person personObj = Person.getPerson(aCtx,userId);
	      boolean isRestrictedOwner = false;
	      
	        String role = aCtx.getRole();
	        String selectedRole;
			selectedRole = MqlUtil.mqlCommand(aCtx,PRINT_ROLE,new String[]{ role, "role"});
	        String selectedOrg = MqlUtil.mqlCommand(aCtx,PRINT_ROLE,new String[]{ role, "org"});
	        String selectedProj = MqlUtil.mqlCommand(aCtx,PRINT_ROLE,new String[]{ role, "project"});
	        if(selectedRole.equals("3DSRestrictedOwner")) {
	        	isRestrictedOwner = true;
	        }
	        
	        if(isRestrictedOwner == true && !topicId.equals(selectedProj)) {
	        	throw new FrameworkException("Restricted Owner: login collab space vs managed collab space mismatch");
	        }
	        
	        StringList securityContextListP = new StringList();
	        Set<String> organizations = null;
	        if(orgListP == null || orgListP.size() == 0) {
		         organizations =
		    	          getPersonCompanyOrganizations(aCtx,  personObj);
	        } else {
	        	organizations = new HashSet<String>();
	        	StringItr itr = new StringItr(orgListP);
				while (itr.next()) {
					String orgName = itr.obj();
					if (orgName != null && !orgName.isEmpty()) {
						organizations.add(orgName);
					}
				}
	        }
	        String vaultName = PropertyUtil.getSchemaProperty(aCtx, SYMBOLICNAME_ROLE_ESERVICEPRODUCTION);
			for (String organization : organizations) {
				if(isRestrictedOwner == true && !organization.equals(selectedOrg)) continue;
				StringItr strItr = new StringItr(roleListP);				   
			    while(strItr.next())
			    {
			    	String roleName = strItr.obj();
			    	if(roleName != null && !roleName.isEmpty())
			    	{
			    		if(isRestrictedOwner == true && !RESTRICTED_ROLES.contains(roleName)) continue;
			    		SecurityContext securityContext = null;
				    	String secContextName = roleName + "." + organization + "." + topicId;
				    	if(!SecurityContext.doesSecurityContextExists(aCtx, secContextName))
				    	{
				    		PLMSecurityManager pm = new PLMSecurityManager(aCtx);
				    		try {
				    			pm.pushUserAgentContext();
				    			securityContext = new SecurityContext();
				    			String policyName = SecurityContext.POLICY_SECURITY_CONTEXT;
				    			securityContext.create(aCtx, roleName, organization, topicId, policyName, vaultName, null);
				    			securityContext.setOwner(aCtx, projectOwner);
				    			securityContext.update(aCtx);
				    		} catch (MatrixException exception) {
				    			throw new FrameworkException(exception);
				    		} finally {
				    			try {
				    				pm.popUserAgentContext();
				    			} catch (MatrixException exception) {
				    				throw new FrameworkException(exception);
				    			}
				    		}
				    	}
				    	else
				    	{
				    		securityContext = SecurityContext.getSecurityContext(aCtx, secContextName);
				    	}
				    	if (securityContext != null)
						{
				    		securityContextListP.addElement(secContextName);
						}
			    	}
			     }
				}

				SecurityContext.addSecurityContexts(aCtx, personObj, securityContextListP);
				
				MapList scMapList = SecurityContext.getSecurityContexts(aCtx, personObj, null, null, null, true);
		        return (scMapList.size() > 100);
	}
	
	public void removeMember(Context aCtx, String topicId, String userId)
			throws FrameworkException
	      {
			removeMember(aCtx,topicId,userId,null);
	      }
	
	public void removeMember(Context aCtx, String topicId, String userId, String name) throws FrameworkException
	{
		removeMember(aCtx, topicId, userId, name, null);
	}
	
	public void removeMember(Context aCtx, String topicId, String userId, String name, String orgName) throws FrameworkException
	{
		  Person personObj = Person.getPerson(aCtx,userId);
	      boolean isRestrictedOwner = false;
	      
	        String role = aCtx.getRole();
	        String selectedRole;

			selectedRole = MqlUtil.mqlCommand(aCtx,"print role $1 select $2 dump",new String[]{ role, "role"});
	        String selectedOrg = MqlUtil.mqlCommand(aCtx,"print role $1 select $2 dump",new String[]{ role, "org"});
	        String selectedProj = MqlUtil.mqlCommand(aCtx,"print role $1 select $2 dump",new String[]{ role, "project"});
	        if(selectedRole.equals("3DSRestrictedOwner")) {
	        	isRestrictedOwner = true;
	        }
	        
	        if(isRestrictedOwner == true && !topicId.equals(selectedProj)) {
	        	throw new FrameworkException("Restricted Owner: login collab space vs managed collab space mismatch");
	        }
	        if(isRestrictedOwner && name != null && !(RESTRICTED_ROLES.contains(name))) {
		    	return;
		    }
	       if(isRestrictedOwner == true && orgName != null && !orgName.equals(selectedOrg)) {
	        	throw new FrameworkException("Restricted Owner: login organization vs managed organization mismatch");
	        }
	        
			String where = "from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "].to.name == const '" + topicId + "'";
			StringList objectSelects = new StringList("name");
			
			if(name != null){
				where += " && from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name == const '" + name + "'";
			}
			if(isRestrictedOwner == true) {
				where += " && from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "].to.name == const '" + selectedOrg + "'";
			} else if(orgName != null){
				where += " && from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "].to.name == const '" + orgName + "'";
			}
		    
		    StringList removeList = new StringList();
		    MapList SecurityContextList = SecurityContext.getSecurityContexts(aCtx, personObj, "*", objectSelects, where);
		    if (SecurityContextList != null)
		    {
		    	if (SecurityContextList.size() > 0)
		    	{
		    		for (int nCounter = 0; nCounter < SecurityContextList.size(); nCounter++)
		    		{
		    			Map infoMap = SecurityContextList.get(nCounter);
		    			if (infoMap != null)
					    {
		    				String strMQLName = (String)infoMap.get("name");
		    				if(strMQLName!= null && !strMQLName.isEmpty())
		    				{
		    					if(isRestrictedOwner && name == null && !strMQLName.startsWith("3DSRestricted"))
		    					{
		    						continue;
		    					}
		    					removeList.addElement(strMQLName);
		    				}
		    					
					    }
				    }
			    }
		    }
		    SecurityContext.removeSecurityContexts(aCtx, personObj, removeList);

	}

	public SecurityContext getSecurityContext(Context context, String topicId,
			String userName, String name) throws FrameworkException {
		Person personObj = Person.getPerson(context, userName);
		String strPersonEmployerName =personObj.getInfo(context, "to[" + DomainConstants.RELATIONSHIP_EMPLOYEE + "].from.name"); 
		String securityContextName = null;
		MapList SecurityContextList = SecurityContext.getSecurityContexts(context, personObj, "*", new StringList(new String[]{ "name", "from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION+"].to.name"}), "from["+ PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name == const '" + name + "' && from[" + PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "].to.name == const '" + topicId + "'", false);
		if (SecurityContextList != null)
		{
			if (SecurityContextList.size() > 0)
			{
				for (int nCounter = 0; nCounter < SecurityContextList.size(); nCounter++)
				{
					Map infoMap = SecurityContextList.get(nCounter);
					if (infoMap != null)
					{
						String aSecurityContextName =(String)infoMap.get("name");
						if(aSecurityContextName != null && !aSecurityContextName.isEmpty())
						{
							String organizationName = (String)infoMap.get("from["+ PeopleConstants.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "].to.name");
							if(organizationName != null && organizationName.equals(strPersonEmployerName)) 
							{
								securityContextName = aSecurityContextName;
								break;
							} 
							else if(nCounter == SecurityContextList.size()-1)
							{
								securityContextName = aSecurityContextName;
							}
						}
					}
				}
			}
		}
		SecurityContext utSC=null;
		if(securityContextName != null)
		{
			utSC = SecurityContext.getSecurityContext(context, securityContextName);
		}
		return utSC;
	}

	public void addMemberGroup(Context aCtx, String topicId, String groupId, StringList roleListP, StringList orgListP,
		    HttpSession session) throws FrameworkException
	{
		GroupProxy groupProxy = null;
		Project clsPrjInst = null;
		try 
		{
			if(groupId != null && !groupId.isEmpty())
			{
				StringList groupIds = new StringList();
				groupIds.add(groupId);
				StringList groupUrIs = GroupProxy.getRDFCompatibleGroupURI(groupIds);
				groupId = groupUrIs.firstElement();
				if(!GroupProxy.doesGroupExist(aCtx, groupId)) {
				
					SecurityContext sc = new SecurityContext();
					sc.processGroupProxiesAvailability(aCtx, groupIds, session);
				}
				groupProxy = GroupProxy.getGroup(aCtx, groupId);
				if(groupProxy == null) {
					throw new FrameworkException("Error: Failed to retrieve the specified Group");
				}
				groupId = groupProxy.getName(aCtx);
			}
			else
			{
				throw new FrameworkException("Error: Invalid Group URI");
			}
			
			clsPrjInst = null;
			String owner = "";
			try 
			{
				clsPrjInst = Project.getProject(aCtx, topicId);
				if(clsPrjInst != null)
				{
					owner = clsPrjInst.getOwner(aCtx).getName();
				}
				else
				{
					throw new MatrixException("Error: Could not get the Collaborative Space object");
				}
			}
			catch (MatrixException exception) 
			{
				throw new FrameworkException(exception);
			}
			if(roleListP == null || roleListP.isEmpty() || orgListP == null || orgListP.isEmpty()) return;

			boolean isRestrictedOwner = false;
		      
			String role = aCtx.getRole();
			String selectedRole;
			selectedRole = MqlUtil.mqlCommand(aCtx,PRINT_ROLE,new String[]{ role, "role"});
		    String selectedOrg = MqlUtil.mqlCommand(aCtx,PRINT_ROLE,new String[]{ role, "org"});
		    String selectedProj = MqlUtil.mqlCommand(aCtx,PRINT_ROLE,new String[]{ role, "project"});
		    if(selectedRole.equals("3DSRestrictedOwner")) {
		    	isRestrictedOwner = true;
		    }
		    if(isRestrictedOwner == true && !topicId.equals(selectedProj)) {
		    	throw new FrameworkException("Restricted Owner: login collab space vs managed collab space mismatch");
		    }
			List<SecurityContext> secContextList = new ArrayList<SecurityContext>();
			String vaultName = PropertyUtil.getSchemaProperty(aCtx, SYMBOLICNAME_ROLE_ESERVICEPRODUCTION);
			Iterator<String> roleListItr = roleListP.iterator();
			PLMSecurityManager pm = new PLMSecurityManager(aCtx);
			try {
	    		pm.pushUserAgentContext();
				while(roleListItr.hasNext()) 
					{
					String role1 = roleListItr.next();
					if(role1 != null && !role1.isEmpty())
					{
						if(isRestrictedOwner == true && !RESTRICTED_ROLES.contains(role1)) continue;
					
				    	Iterator<String> orgListItr = orgListP.iterator();
				    	while(orgListItr.hasNext())
				    	{
				    		String organizationName = orgListItr.next();
				    		if(organizationName != null && !organizationName.isEmpty())
				    		{
				    			if(isRestrictedOwner == true && !organizationName.equals(selectedOrg)) continue;
				    			SecurityContext sc = null;
				    			String secContextName = role1 + "." + organizationName + "." + topicId;
				    			if(!SecurityContext.doesSecurityContextExists(aCtx, secContextName))
								{
									try {
										sc = new SecurityContext();
										sc.create(aCtx, role1, organizationName, topicId, PeopleConstants.POLICY_SECURITY_CONTEXT , vaultName, null);
										sc.setOwner(aCtx, owner);
										sc.update(aCtx);
									}catch (MatrixException exp) {
										throw new FrameworkException(exp);
									}
								}
								else
								{
									sc = SecurityContext.getSecurityContext(aCtx, secContextName);
								}
								if (sc != null)
								{
									secContextList.add(sc);
								}
				    		}
				    	}
				    }
				}
			} catch (MatrixException exp) {
				throw new FrameworkException(exp);
			} finally {
				try {
					if(pm != null) pm.popUserAgentContext();
				} catch (MatrixException exp) {
					throw new FrameworkException(exp);
				}
	        
			}
			StringList groupList = new StringList();
			groupList.add(groupId);
			for (SecurityContext secCtx : secContextList)
			{
				SecurityContext.assignGroups(aCtx, secCtx, groupList);
			}
			
	}
	catch(FrameworkException exp)
	{
		throw exp;
	}
	finally
	{
		if(groupProxy != null && groupProxy.isOpen())
		{
			try 
			{
				groupProxy.close(aCtx);
			} catch (MatrixException e) 
			{
				e.printStackTrace();
			}
		}
	}
  }
		
	public void removeMemberGroup(Context aCtx, String topicId, String groupId) throws FrameworkException
	{
		removeMemberGroup(aCtx, topicId, groupId, null);
	}

	public void removeMemberGroup(Context aCtx, String topicId, String groupId, String orgName) throws FrameworkException
	{
		
		GroupProxy groupProxy = null;
		try 
		{
			boolean isProjectExists = false;
			
			if(topicId != null && !topicId.isEmpty())
			{
				isProjectExists = Project.doesProjectExists(aCtx, topicId);
			}
			if(!isProjectExists)
			{
				return;
			}
			if(groupId != null && !groupId.isEmpty())
			{
				StringList groupIds = new StringList();
				groupIds.add(groupId);
				StringList groupUrIs = GroupProxy.getRDFCompatibleGroupURI(groupIds);
				groupId = groupUrIs.firstElement();
				groupProxy = GroupProxy.getGroup(aCtx, groupId);
				if(groupProxy == null) return;
			}
			else
			{
				return;
			}
			
			boolean isRestrictedOwner = false;
		    String role = aCtx.getRole();
		    String selectedRole;
			selectedRole = MqlUtil.mqlCommand(aCtx,PRINT_ROLE,new String[]{ role, "role"});
		    String selectedOrg = MqlUtil.mqlCommand(aCtx,PRINT_ROLE,new String[]{ role, "org"});
		    String selectedProj = MqlUtil.mqlCommand(aCtx,PRINT_ROLE,new String[]{ role, "project"});
		    if(selectedRole.equals("3DSRestrictedOwner")) {
		    	isRestrictedOwner = true;
		    }
		    if(isRestrictedOwner == true && !topicId.equals(selectedProj)) {
		    	throw new FrameworkException("Restricted Owner: login collab space vs managed collab space mismatch");
		    }
		    if(isRestrictedOwner == true && orgName != null && !orgName.equals(selectedOrg)) {
		    	throw new FrameworkException("Restricted Owner: login organization vs managed organization mismatch");
		    }
			
			String suffix = "[(name matchlist const'*.*" + "." +topicId+"' ',')]";
			StringList objectSelects = new StringList(3);
			objectSelects.add("id");
			objectSelects.add("name");
			if(isRestrictedOwner == true)
			{
				suffix = "[(name matchlist const'3DSRestricted*"+ "." + selectedOrg  + "." + topicId + "' ',')]";
			} else if(orgName != null) 
			{
				suffix = "[(name matchlist const'*"+ "." + orgName  + "." + topicId + "' ',')]";
			}
			StringList groupIdList = new StringList();
			StringList securityContextList = new StringList();
			ExpansionIterator expIter = null;
			boolean push = true;
			try
			{
				push = aCtx.isTransactionActive();
				if(!push)
				aCtx.start(false);
				expIter = groupProxy.getExpansionIterator(aCtx, PeopleConstants.RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT, PeopleConstants.TYPE_SECURITY_CONTEXT, objectSelects, new StringList(), false, true, (short)1, suffix, "", (short)0, false, false, (short)0);

				while(expIter.hasNext())
				{
					RelationshipWithSelect relWithSelect = expIter.next();

					if (relWithSelect.getTypeName().equals(PeopleConstants.RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT))
					{
						BusinessObjectWithSelect bws = relWithSelect.getTarget();
						String groupManage = bws.getSelectData("name");
						String manageId = bws.getSelectData("id");
						if(groupManage != null && !groupManage.isEmpty() && manageId != null && !manageId.isEmpty())
						{
							if(!securityContextList.contains(groupManage))
							{
								securityContextList.addElement(groupManage);
							}
						}
					}
				}
			} catch (MatrixException e) {
				throw e;
			}	finally {
				if(expIter != null) expIter.close();
				if(!push) aCtx.abort(); 
			}
			if(!securityContextList.isEmpty()) {
				groupProxy.unassignSecurityContexts(aCtx, securityContextList);
			}
			
		}
		catch(MatrixException exp)
		{
			throw new FrameworkException(exp);
		}
		finally
		{
			if(groupProxy != null && groupProxy.isOpen())
			{
				try 
				{
					groupProxy.close(aCtx);
				} catch (MatrixException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}

}
