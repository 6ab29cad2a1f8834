package com.calnera.vplm.posbusinessmodel;

import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.PropertyUtil;

/**
 * <b>Class</b> PeopleConstants<br>
 * Schema names and selects of the People and Organization model.<br>
 */
public interface PeopleConstants {

	// VPM
    /** VPDM Vault. */
	String VAULT			= PropertyUtil.getSchemaProperty("vault_eServiceProduction");

	/** Relationship Sub project. */
    String RELATIONSHIP_SUB_PROJECT		= PropertyUtil.getSchemaProperty("relationship_SubProject");
    /** Relationship Sub role. */
    String RELATIONSHIP_SUB_ROLE		= PropertyUtil.getSchemaProperty("relationship_SubRole");
    /** Relationship Security Context. */
    String RELATIONSHIP_SECURITY_CONTEXT_ROLE			= PropertyUtil.getSchemaProperty("relationship_SecurityContextRole");
    /**
     * Security context to project and to organization relationships, alongside the role one above;
     * each name is resolved once from the schema properties when the interface is loaded.
     */
    String RELATIONSHIP_SECURITY_CONTEXT_PROJECT		= PropertyUtil.getSchemaProperty("relationship_SecurityContextProject");
    String RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION	= PropertyUtil.getSchemaProperty("relationship_SecurityContextOrganization");
    /** Relationship AssignedSecurityContext. */
    String RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT		= PropertyUtil.getSchemaProperty("relationship_AssignedSecurityContext");
    /** Relationship BusinessRoleApplicability. */
    String RELATIONSHIP_BUSINESS_ROLE_APPLICABILITY		= PropertyUtil.getSchemaProperty("relationship_BusinessRoleApplicability");
    /** Relationship Required Skill. */
    String RELATIONSHIP_REQUIRED_SKILL = PropertyUtil.getSchemaProperty("relationship_RequiredSkills");

    /** Type Security Context. */
    String TYPE_SECURITY_CONTEXT 		= PropertyUtil.getSchemaProperty("type_SecurityContext");
    /** Type PnO Project. */
    String TYPE_PNO_PROJECT 			= PropertyUtil.getSchemaProperty("type_PnOProject");
    /** Type Business Role. */
    String TYPE_BUSINESS_ROLE 			= PropertyUtil.getSchemaProperty("type_BusinessRole");

    /** Policy PnO Project. */
    String POLICY_PNO_PROJECT 			= PropertyUtil.getSchemaProperty("policy_PnOProject");
    /** Policy Business Role. */
    String POLICY_BUSINESS_ROLE 		= PropertyUtil.getSchemaProperty("policy_BusinessRole");
    /** Policy Security Context. */
    String POLICY_SECURITY_CONTEXT 		= PropertyUtil.getSchemaProperty("policy_SecurityContext");

    /** Attribute Security Level. */
    String ATTRIBUTE_SECURITY_LEVEL 	= PropertyUtil.getSchemaProperty("attribute_SecurityLevel");
    /** Attribute PnO Solution. */
    String ATTRIBUTE_SOLUTION			= PropertyUtil.getSchemaProperty("attribute_PnOSolution");
    /** Attribute PnO Family. */
    String ATTRIBUTE_FAMILY				= PropertyUtil.getSchemaProperty("attribute_PnOFamily");
    /** Attribute PnO Visibility. */
    String ATTRIBUTE_VISIBILITY			= PropertyUtil.getSchemaProperty("attribute_PnOVisibility");
    
    /** Attribute Assignment Start Date. */
    String ATTRIBUTE_ASSIGNMENT_START_DATE	= PropertyUtil.getSchemaProperty("attribute_AssignmentStartDate");
    
  /** Attribute Assignment End Date. */
  String ATTRIBUTE_ASSIGNMENT_END_DATE	= PropertyUtil.getSchemaProperty("attribute_AssignmentEndDate");
    
    /** Select Security Level. */
    String SELECT_SECURITY_LEVEL		= DomainObject.getAttributeSelect(ATTRIBUTE_SECURITY_LEVEL);
    /** Select PnO Solution. */
    String SELECT_SOLUTION			= DomainObject.getAttributeSelect(ATTRIBUTE_SOLUTION);
    /** Select PnO Family. */
    String SELECT_FAMILY				= DomainObject.getAttributeSelect(ATTRIBUTE_FAMILY);
    /** Select PnO Visibility. */
    String SELECT_VISIBILITY			= DomainObject.getAttributeSelect(ATTRIBUTE_VISIBILITY);

    /** Select Sub Projects. */
    String SELECT_SUB_PROJECT_IDS		= "from[" + RELATIONSHIP_SUB_PROJECT + "].to.id";
    /** Select Sub Roles. */
    String SELECT_SUB_ROLE_IDS		= "from[" + RELATIONSHIP_SUB_ROLE + "].to.id";
    
    /** Select Person Assignment Start Date. */
    String SELECT_PERSON_ASSIGNMENT_START_DATE	= "to[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].attribute[" + ATTRIBUTE_ASSIGNMENT_START_DATE + "]";
    /** Select Person Assignment End Date. */
    String SELECT_PERSON_ASSIGNMENT_END_DATE	= "to[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].attribute[" + ATTRIBUTE_ASSIGNMENT_END_DATE + "]";
    /** Select Person Assignment to Context Id. */
    String SELECT_PERSON_ASSIGNMENT_ID	= "to[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].id";

    /** Select Context Assignment Start Date. */
    String SELECT_CONTEXT_ASSIGNMENT_START_DATE	= "from[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].attribute[" + ATTRIBUTE_ASSIGNMENT_START_DATE + "]";
    /** Select Context Assignment End Date. */
    String SELECT_CONTEXT_ASSIGNMENT_END_DATE	= "from[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].attribute[" + ATTRIBUTE_ASSIGNMENT_END_DATE + "]";
    /** Select Context Assignment to Person Id. */
    String SELECT_CONTEXT_ASSIGNMENT_ID	= "from[" + RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT + "].id";
    // Select to get the parent id of the corresponding organization.
    String SELECT_COMPANY_DEPARTMENT_PARENT					= "to["+ DomainObject.RELATIONSHIP_COMPANY_DEPARTMENT +"].from.id";
    /**
     * Same pattern for divisions and subsidiaries: walking the relationship backwards yields the
     * parent organization id, which can be multi-valued if an object has several parents.
     */
    String SELECT_DIVISION_PARENT							= "to["+ DomainObject.RELATIONSHIP_DIVISION +"].from.id";
    String SELECT_SUBSIDIARY_PARENT							= "to["+ DomainObject.RELATIONSHIP_SUBSIDIARY +"].from.id";
    // Select to get children names of the corresponding organization.
    String SELECT_COMPANY_DEPARTMENT_NAME					= "from["+ DomainObject.RELATIONSHIP_COMPANY_DEPARTMENT +"].to.name";
    /**
     * Children names through division and subsidiary relationships; the "from" direction returns
     * every child, so callers get a list, not a single value.
     */
    String SELECT_DIVISION_NAME								= "from["+ DomainObject.RELATIONSHIP_DIVISION +"].to.name";
    String SELECT_SUBSIDIARY_NAME							= "from["+ DomainObject.RELATIONSHIP_SUBSIDIARY +"].to.name";
    // Select to get children ids of the corresponding organization.
    String SELECT_COMPANY_DEPARTMENT_ID						= "from["+ DomainObject.RELATIONSHIP_COMPANY_DEPARTMENT +"].to.id";
    /**
     * Children ids through division and subsidiary relationships, matching the name selects above
     * so names and ids can be read together.
     */
    String SELECT_DIVISION_ID								= "from["+ DomainObject.RELATIONSHIP_DIVISION +"].to.id";
    String SELECT_SUBSIDIARY_ID								= "from["+ DomainObject.RELATIONSHIP_SUBSIDIARY +"].to.id";

    /** PnO Visibility: Public. */
    String ATTRIBUTE_VISIBILITY_PUBLIC		= "Public";
    /** PnO Visibility: Protected. */
    String ATTRIBUTE_VISIBILITY_PROTECTED		= "Protected";
    /** PnO Visibility: Private. */
    String ATTRIBUTE_VISIBILITY_PRIVATE		= "Private";
    /** PnO Visibility: NONE. */
    String ATTRIBUTE_VISIBILITY_NONE	= "";


}
