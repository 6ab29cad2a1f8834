package com.calnera.vplm.posbusinessmodel;

import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.PropertyUtil;

/**
 * This class is used by People JPOs
 */
public interface PeopleConstants
{
	/**
	 * Hard coded Vault name.
	 */
	public static String VAULT= PropertyUtil.getSchemaProperty("vault_eServiceProduction");

	// used by People JPOs
	/**
	 * Relationship name used to connect Projects to sub Projects
	 */
	public static String RELATIONSHIP_SUB_PROJECT = PropertyUtil.getSchemaProperty("relationship_SubProject");
	/**
	 * Relationship name used to connect Project or Organization Roles to sub Roles
	 */
	public static String RELATIONSHIP_SUB_ROLE = PropertyUtil.getSchemaProperty("relationship_SubRole");
	/**
	 * Relationship name used to connect Security Contexts to Roles
	 */
	public static String RELATIONSHIP_SECURITY_CONTEXT_ROLE = PropertyUtil.getSchemaProperty("relationship_SecurityContextRole");
	/**
	 * Relationship name used to connect Security Contexts to Projects
	 */
	public static String RELATIONSHIP_SECURITY_CONTEXT_PROJECT = PropertyUtil.getSchemaProperty("relationship_SecurityContextProject");
	/**
	 * Relationship name used to connect Security Contexts to Organizations
	 */
	public static String RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION = PropertyUtil.getSchemaProperty("relationship_SecurityContextOrganization");
	/**
	 * Relationship name used to connect Persons to Security Contexts
	 */
	public static String RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT = PropertyUtil.getSchemaProperty("relationship_AssignedSecurityContext");
	/**
	 * Relationship name used to connect Persons to Business Roles
	 */
	public static String RELATIONSHIP_BUSINESS_ROLE_APPLICABILITY = PropertyUtil.getSchemaProperty("relationship_BusinessRoleApplicability");
	/**
	 * Relationship name used for required skills
	 */
	public static String RELATIONSHIP_REQUIRED_SKILL = PropertyUtil.getSchemaProperty("relationship_RequiredSkills");
	
	/**
	 * Type name used for Security Contexts
	 */
	public static String TYPE_SECURITY_CONTEXT = PropertyUtil.getSchemaProperty("type_SecurityContext");
	/**
	 * Type name used for Projects
	 */
	public static String TYPE_PNO_PROJECT = PropertyUtil.getSchemaProperty("type_PnOProject");
	/**
	 * Policy name used by Projects
	 */
	public static String POLICY_PNO_PROJECT = PropertyUtil.getSchemaProperty("policy_PnOProject");
	/**
	 * Policy name used by Organization and Project Roles
	 */
	public static String POLICY_BUSINESS_ROLE = PropertyUtil.getSchemaProperty("policy_BusinessRole");
	/**
	 * Policy name used by Security Contexts
	 */
	public static String POLICY_SECURITY_CONTEXT = PropertyUtil.getSchemaProperty("policy_SecurityContext");
	/**
	 * Attribute name used to store the role security level on Organization and Project Roles
	 */
	public static String ATTRIBUTE_SECURITY_LEVEL = PropertyUtil.getSchemaProperty("attribute_SecurityLevel");
	/**
	 * Attribute name used to store Projects solution
	 */	
	public static String ATTRIBUTE_SOLUTION = PropertyUtil.getSchemaProperty("attribute_PnOSolution");
	/**
	 * Attribute name used to store Project family.
	 */	
	public static String ATTRIBUTE_FAMILY = PropertyUtil.getSchemaProperty("attribute_PnOFamily");
	/**
	 * Attribute name used to store Project visibility
	 */	
	public static String ATTRIBUTE_VISIBILITY = PropertyUtil.getSchemaProperty("attribute_PnOVisibility");

	/**
	 * Attribute name used to store Assignment start date on Persons or Security Contexts
	 */	
	public static String ATTRIBUTE_ASSIGNMENT_START_DATE = PropertyUtil.getSchemaProperty("attribute_AssignmentStartDate");
	/**
	 * Attribute name used to store Assignment end date on Persons or Security Contexts
	 */	
	public static String ATTRIBUTE_ASSIGNMENT_END_DATE =PropertyUtil.getSchemaProperty("attribute_AssignmentEndDate");
	/**
	 * Attribute name used to store Person casual hour
	 */	
	public static String ATTRIBUTE_CASUAL_HOUR = PropertyUtil.getSchemaProperty("attribute_LicensedHours");
	
	/**
	 * Query attribute clause for the ATTRIBUTE_SECURITY_LEVEL attribute.
	 */
	public static String SELECT_SECURITY_LEVEL = DomainObject.getAttributeSelect(ATTRIBUTE_SECURITY_LEVEL);
	/**
	 * Query attribute clause for the ATTRIBUTE_SOLUTION attribute.
	 */
	public static String SELECT_SOLUTION = DomainObject.getAttributeSelect(ATTRIBUTE_SOLUTION);
	/**
	 * Query attribute clause for the ATTRIBUTE_FAMILY attribute.
	 */
	public static String SELECT_FAMILY = DomainObject.getAttributeSelect(ATTRIBUTE_FAMILY);
	/**
	 * Query attribute clause for the ATTRIBUTE_VISIBILITY attribute.
	 */
	public static String SELECT_VISIBILITY = DomainObject.getAttributeSelect(ATTRIBUTE_VISIBILITY);
	
	/**
	 * Query relationship clause to get sub-project IDs.
	 */
	public static String SELECT_SUB_PROJECT_IDS = "from[" + RELATIONSHIP_SUB_PROJECT + "].to.id";
	/**
	 * Query relationship clause to get sub-role IDs.
	 */
	public static String SELECT_SUB_ROLE_IDS = "from[" + RELATIONSHIP_SUB_ROLE + "].to.id";


	/**
	 * Query relationship clause to get the minimum assignment date of a person to a context.
	 */
	public static String SELECT_PERSON_ASSIGNMENT_START_DATE = "to[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].attribute[" + ATTRIBUTE_ASSIGNMENT_START_DATE + "]";
	/**
	 * Query relationship clause to get the maximum assignment date of a person to a context.
	 */
	public static String SELECT_PERSON_ASSIGNMENT_END_DATE =  "to[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].attribute[" + ATTRIBUTE_ASSIGNMENT_END_DATE + "]";
	/**
	 * Query relationship clause to get the ID of the security context assignement relationship.
	 */
	public static String SELECT_PERSON_ASSIGNMENT_ID = "to[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].id";


	/**
	 * Query relationship clause to get the minimum assignment date of a security context to a person.
	 */
	public static String SELECT_CONTEXT_ASSIGNMENT_START_DATE = "from[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].attribute[" + ATTRIBUTE_ASSIGNMENT_START_DATE + "]";
	/**
	 * Query relationship clause to get the maximum assignment date of a security context to a person.
	 */
	public static String SELECT_CONTEXT_ASSIGNMENT_END_DATE = "from[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].attribute[" + ATTRIBUTE_ASSIGNMENT_END_DATE + "]";
	/**
	 * Query relationship clause to get the ID of the security context assignement relationship from a security context to a person.
	 */
	public static String SELECT_CONTEXT_ASSIGNMENT_ID = "from[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].id";
	
	
	/**
	 * Query relationship clause to get the ID of the parent Project from a Company Department.
	 */
	public static String SELECT_COMPANY_DEPARTMENT_PARENT = "to[" + DomainObject.RELATIONSHIP_COMPANY_DEPARTMENT + "].from.id";
	/**
	 * Query relationship clause to get the ID of the parent Organization from a Company Division.
	 */
	public static String SELECT_DIVISION_PARENT = "to[" + DomainObject.RELATIONSHIP_DIVISION + "].from.id";
	/**
	 * Query relationship clause to get the ID of the parent Project or Organization from a sub Organization.
	 */
	public static String SELECT_SUBSIDIARY_PARENT = "to[" + DomainObject.RELATIONSHIP_SUBSIDIARY + "].from.id";

	/**
	 * Query relationship clause to get the names of the sub Project from a Company Department.
	 */
	public static String SELECT_COMPANY_DEPARTMENT_NAME = "from[" + DomainObject.RELATIONSHIP_COMPANY_DEPARTMENT + "].to.name";
	/**
	 * Query relationship clause to get the names of the sub Organization from a Company Division.
	 */
	public static String SELECT_DIVISION_NAME = "from[" + DomainObject.RELATIONSHIP_DIVISION + "].to.name";
	/**
	 * Query relationship clause to get the names of the sub Organization from a Company Organization.
	 */
	public static String SELECT_SUBSIDIARY_NAME = "from[" + DomainObject.RELATIONSHIP_SUBSIDIARY + "].to.name";

	/**
	 * Query relationship clause to get the IDs of the sub Project from a Company Department.
	 */
	public static String SELECT_COMPANY_DEPARTMENT_ID = "from[" + DomainObject.RELATIONSHIP_COMPANY_DEPARTMENT + "].to.id";
	/**
	 * Query relationship clause to get the IDs of the sub Organization from a Company Division.
	 */
	public static String SELECT_DIVISION_ID = "from[" + DomainObject.RELATIONSHIP_DIVISION + "].to.id";
	/**
	 * Query relationship clause to get the IDs of the sub Organization from an Organization.
	 */
	public static String SELECT_SUBSIDIARY_ID = "from[" + DomainObject.RELATIONSHIP_SUBSIDIARY + "].to.id";

	// used by other JPOs
	/**
	 * Attribute value for the ATTRIBUTE_VISIBILITY attribute.
	 * Indicates that the project is public.
	 */
	public static String ATTRIBUTE_VISIBILITY_PUBLIC = "Public";	
	/**
	 * Attribute value for the ATTRIBUTE_VISIBILITY attribute.
	 * Indicates that the project is protected.
	 */
	public static String ATTRIBUTE_VISIBILITY_PROTECTED = "Protected";	
	/**
	 * Attribute value for the ATTRIBUTE_VISIBILITY attribute.
	 * Indicates that the project is private.
	 */
	public static String ATTRIBUTE_VISIBILITY_PRIVATE = "Private";	
	/**
	 * Attribute value for the ATTRIBUTE_VISIBILITY attribute.
	 * Indicates that the project has no visibility.
	 */
	public static String ATTRIBUTE_VISIBILITY_NONE = "";	
	
	/**
	 * Attribute name for the employment type of Persons
	 */
	public static String ATTRIBUTE_EMPLOYMENTTYPE = "Employment Type";

	/**
	 * Employment type value for contractors
	 */
	static String ATTRIBUTE_EMPLOYMENTTYPE_CONTRACTOR = "Contractor";

	/** Employment type value for employees. */
	public static String ATTRIBUTE_EMPLOYMENTTYPE_EMPLOYEE = "Employee";
	
	/**
	 * Default employment type; holds the same value as ATTRIBUTE_EMPLOYMENTTYPE_EMPLOYEE, so
	 * changing one does not change the other.
	 */
	String ATTRIBUTE_EMPLOYMENTTYPE_DEFAULT = "Employee";
	/**
	 * Bad characters not allowed in Templates, Teams, Folders names, titles...
	 */
	String badCharsRegex = "[\\\\*$?\"',;\\n\\r]";
	/**
	 * Bad characters not allowed in version names, state ranks...
	 */
	String badCharsRegexWithDot = "[\\\\*$?\"',;\\n\\r.]";
	
	/**
	 * Schema names in this block are resolved once, when the interface is first loaded, like the
	 * constants above.
	 */
	String TYPE_GROUP_PROXY = PropertyUtil.getSchemaProperty("type_GroupProxy");
	String TYPE_GROUP  		= PropertyUtil.getSchemaProperty("type_Group");
	
	
	/**
	 * Group attributes resolved from their symbolic schema names.
	 */
	String ATTRIBUTE_GROUP_URI 	   	= PropertyUtil.getSchemaProperty("attribute_GroupURI");
	String ATTRIBUTE_GROUP_CESTAMP 	= PropertyUtil.getSchemaProperty("attribute_GroupCEStamp");
	String ATTRIBUTE_GROUP_OFFSET  	= PropertyUtil.getSchemaProperty("attribute_GroupOffset");
	
	/**
	 * Relationship linking groups to their members.
	 */
	String RELATIONSHIP_GROUP_MEMBER 	  = PropertyUtil.getSchemaProperty("relationship_GroupMember");
	/**
	 * Relationship linking groups to their assigned security contexts.
	 */
	String RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT  = PropertyUtil.getSchemaProperty("relationship_GroupAssignedSecurityContext");
	
	/**
	 * Literal relationship name, not looked up through the schema property table, so a renamed
	 * relationship is not followed here.
	 */
	String RELATIONSHIP_SHARING_ACCESS = "Sharing Access";
	
	/**
	 * Policy used by group proxy objects.
	 */
	String POLICY_GROUP_PROXY = PropertyUtil.getSchemaProperty("policy_GroupProxy");
	
	/**
	 * Select clauses that run from a Security Context to its role, organization and project names.
	 */
	String SELECT_CONTEXT_ROLE_NAME = "from[" + RELATIONSHIP_SECURITY_CONTEXT_ROLE + "].to.name";
	String SELECT_CONTEXT_ORGANIZATION_NAME = "from[" + RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "].to.name";
	String SELECT_CONTEXT_PROJECT_NAME = "from[" + RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "].to.name";
	/**
	 * Reads the Title attribute value of the project attached to a Security Context, rather than
	 * its name.
	 */
	String SELECT_CONTEXT_PROJECT_TITLE = "from[" + RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "].to.attribute[Title].value";
	/**
	 * Separator used when building dotted select expressions.
	 */
	String DOT = ".";
}
