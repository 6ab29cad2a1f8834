/*
 * Provides web-service calls that create, query and update organization objects in the database
 * through a per-request context. Each call gets a context from the request, adds a role with
 * TypeUtil.addRoleOnContext (2 for the write calls, 1 for the query), and disconnects it in a
 * finally block once that context exists. The write calls check their inputs in a fixed order and
 * return a distinct integer status for the first check that fails, with 0 on success. Parent links
 * depend on the child's type: a Business Unit hangs from its parent by the division relationship,
 * a Department by company-department, and a Company by subsidiary.
 */
package com.calnera.vplm.posws.stubs;

import com.lanvebex.plmsecurity.util.Logger;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.TypeException;
import com.calnera.vplm.posws.types.TypeUtil;

import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class OrgService extends BaseService
{
  private static final String EMPTY = "";
  private static final String STAR = "*";
  private static final String COMMA = ",";
  private static final String SPACE = " ";
  private static final String COM = ";";
  private static final String ACCOLLADEG = "(";
  private static final String ACCOLLADED = ")";
  private static final String SELECT_OBJECT_ID = "id";
  private static final String SELECT_OBJECT_NAME = "name";
  private static final String SELECT_OBJECT_TYPE = "type";
  private static final String OR = "OR";
  private static final String ACTIVE = "Active";
  private static final String ORG = "Organization";
  private static final String DEP = "Department";
  private static final String BU = "Business Unit";
  private static final String COMP = "Company";
  private static final String PARENT = "parent";
  private static final String PARENTS = "parents";
  private static final String CHILD = "child";
  private static final String CHILDS = "childs";
  private static final String RELATIONSHIP = "relationship";
  private static final String MEMBER = "Member";
  private static final String NULL = "null.null.null";
  private static final String Vault = "*";
  private static final String VALUE_COMPANY_SECONDARYVAULT = "vault_vplm";

  /**
   * A single trace logger shared by every instance; debug() sends its text here.
   */
  private static final Logger _trace = Logger.getLogger("OrgWSrv");

  private static void debug(String msg)
  {
    _trace.traceText(msg);
  }

  /**
   * The context is handed to BaseService, but each service method below obtains its own context
   * through getContextFromRequest.
   */
  public OrgService(Context context) {
    super(context);
  }

  /**
   * Returns 1 if no context could be set up, then in check order: 2 bad ID, 3 missing type, 4
   * unknown type, 5 already exists, 6 parent missing, 7 parent and child types don't fit, 8
   * responsible person missing, and 0 once the organization is created, linked and activated.
   */
  public int createOrg(Object javaRequest, OrganizationType targetOrganizationType, OrganizationType parentOrganizationType, PersonType responsibleType)
    throws TypeException, MatrixException, Exception
  {
    debug("createOrganization()");
    int out = 0;

    Context context = null;
    try
    {
      Context temp = getContextFromRequest();
      context = TypeUtil.addRoleOnContext(temp, 2);
    }
    catch (Exception e)
    {
      // This return sits outside the second try, so the finally block never runs with a null
      // context.
      return 1;
    }
    try
    {
    String sTargerOrgId = targetOrganizationType.getAttributeValue("PLM_ExternalID");
    // A "*" in the ID is refused because the lookups below pass IDs as name patterns.
    if ((sTargerOrgId == null) || (sTargerOrgId.equals("")) || (sTargerOrgId.indexOf("*") >= 0)) {
      debug(" | RETURN(2) : organization ID is invalid");
      return 2;
    }
    debug(" | Org ID: " + sTargerOrgId);

    String sOrganizationType = targetOrganizationType.getAttributeValue("Org_Type");
    if ((sOrganizationType == null) || (sOrganizationType.equals("")) || (sOrganizationType.indexOf("*") >= 0)) {
      debug(" | RETURN(3) : organization Type is invalid");
      return 3;
    }

    // Only these four type names pass. For example, "Division" returns 4, while an empty type
    // already returned 3 above.
    if ((!sOrganizationType.equals("Organization")) && 
      (!sOrganizationType.equals("Business Unit")) && 
      (!sOrganizationType.equals("Company")) && 
      (!sOrganizationType.equals("Department"))) {
      debug(" | RETURN(4) : organization Type is invalid");
      return 4;
    }
    debug(" | Org Type: " + sOrganizationType);

    boolean bExists = false;

    debug(" | == Check organization existence");
    // The lookup matches on type Organization with "*" as the last argument, so an object with
    // this name anywhere counts as existing.
    boolean bTargetOrgExist = TypeUtil.doesObjectExists(context, sTargerOrgId, "Organization", "*");
    if (bTargetOrgExist) {
      debug(" | RETURN(5) : organization already exists in ENOVIA");
      return 5;
    }

    debug(" | == Check organization parent existence");
    bExists = false;
    Organization organizationParent = new Organization();
    String sParentId = parentOrganizationType.getAttributeValue("PLM_ExternalID");
    // The parent is optional. A null or empty ID, or one containing "*" or a comma, skips this
    // block without an error, and the organization is then created without a parent link because
    // bExists stays false.
    if ((sParentId != null) && (!sParentId.equals("")) && (sParentId.indexOf("*") < 0) && (sParentId.indexOf(",") < 0)) {
      bExists = TypeUtil.doesObjectExists(context, sParentId, "Organization", "*");
      if (!bExists) {
        debug(" | RETURN(6) : organization parent" + sParentId + "does not exist");
        return 6;
      }
      debug(" | Org Parent: " + sParentId);

      organizationParent = TypeUtil.getOrganizationObject(context, "Organization", sParentId, "*");
      organizationParent.open(context);
      String sOrgParentType = organizationParent.getTypeName();
      // Allowed parent→child pairs are BU→BU, Company→BU, Company→Department, BU→Department and
      // Company→Company. For example, a Department under a Department returns 7 here, and so does
      // any child of type Organization.
      if (((sOrgParentType.equals("Business Unit")) && (sOrganizationType.equals("Business Unit"))) || (
        (sOrgParentType.equals("Company")) && (sOrganizationType.equals("Business Unit"))) || (
        (sOrgParentType.equals("Company")) && (sOrganizationType.equals("Department"))) || (
        (sOrgParentType.equals("Business Unit")) && (sOrganizationType.equals("Department"))) || (
        (sOrgParentType.equals("Company")) && (sOrganizationType.equals("Company")))) {
        bExists = true;
      }
      else {
        debug(" | RETURN(7) : organization parent type and organization type do not match");
        return 7;
      }
    }

    debug(" | == Check organization responsible existence");
    boolean bPersonExist = true;
    String sResponsibleId = "";
    sResponsibleId = responsibleType.getAttributeValue("PLM_ExternalID");
    // The responsible person is optional; an empty or null ID skips the existence check.
    if ((sResponsibleId != null) && (!sResponsibleId.equals("")))
    {
      bPersonExist = Person.doesPersonExists(context, sResponsibleId);
      if (!bPersonExist) {
        debug(" | RETURN(8) : organization responsible does not exist");
        return 8;
      }
    }

    // The attribute map is read before creation so it can be passed to createOrganization with the
    // new object.
    Map objAttMap = targetOrganizationType.getAttributesToSetMatrixAttributes();

    debug(" | == Create organization (" + sTargerOrgId + ") in Company vault");

    // The vault comes from the schema property vault_eServiceProduction, whatever the debug text
    // above says.
    TypeUtil.createOrganization(context, sTargerOrgId, sOrganizationType, "Organization", PropertyUtil.getSchemaProperty("vault_eServiceProduction"), objAttMap);

    // The new object is looked up again by name to get an Organization that can be opened and
    // linked.
    Organization organizationTarget = TypeUtil.getOrganizationObject(context, "Organization", sTargerOrgId, "*");
    organizationTarget.open(context);

    debug(" | == Set organization attributes");

    // bExists is true only when a parent passed the type check, so the child type here is BU,
    // Department or Company and exactly one of the branches below runs.
    if (bExists)
    {
      if (sOrganizationType.equals("Business Unit"))
      {
         organizationTarget.addFromObjects(context, DomainConstants.RELATIONSHIP_DIVISION, organizationParent);
      }

      if (sOrganizationType.equals("Department"))
      {
         organizationTarget.addFromObjects(context, DomainConstants.RELATIONSHIP_COMPANY_DEPARTMENT, organizationParent);
      }

      if (sOrganizationType.equals("Company")) {
        organizationTarget.addFromObjects(context, DomainConstants.RELATIONSHIP_SUBSIDIARY, organizationParent);
      }

    }

    debug(" | Set Organization parent ");

    debug(" | Activate Organization ");
    // The state is set only after the parent link, so a failure while linking leaves the
    // organization in its initial state.
    organizationTarget.setState(context, "Active");

    debug(" | Set organization secondary vault");

    if (sOrganizationType.equals("Company"))
    {
      // Only Company objects get the secondary vault attribute.
      organizationTarget.setAttributeValue(context, Organization.ATTRIBUTE_SECONDARY_VAULTS, "vault_vplm");
    }

    return out;
    }
    finally
    {
      context.disconnect();
    }
  }

  /**
   * Returns the matching organizations, optionally extended by their parents or children, or an
   * empty list if no context could be set up.
   */
  public ListOfOrganizationType queryOrg(Object javaRequest, ListOfOrganizationType slctOrgType, ListOfOrganizationType slctParentType, PersonType slctPerson, ListOfPersonType slctMember, String[] selectList)
    throws MatrixException, TypeException, Exception
  {
    debug("queryOrganization()");

    ListOfOrganizationType out = new ListOfOrganizationType();
    StringList outSelectList = new StringList();

    Context context = null;
    try
    {
      Context temp = getContextFromRequest();
      context = TypeUtil.addRoleOnContext(temp, 1);
    }
    catch (Exception e)
    {
      return out;
    }
    try
    {

    StringBuffer sbWhere = new StringBuffer();

    StringBuffer sbWhereFinal = new StringBuffer();
    StringBuffer sbName = new StringBuffer();
    StringList slNameToFilter = new StringList();
    StringList slExpandToManipulate = new StringList();

    int i = 0;
    // A null selectList counts as empty; the copy lets the code below use contains() on the
    // requested keys.
    for (i = 0; selectList != null && i < selectList.length; i++) {
      debug(" | SelectList: " + selectList[i]);
      outSelectList.addElement(selectList[i]);
    }

    String sOwner = slctPerson.getAttributeValue("PLM_ExternalID");
    debug(" | owner: " + sOwner);

    String sParentName = "";
    // Each parent overwrites sParentName, so only the last one is used. For example, parents A and
    // B give "B", and an empty list leaves "".
    for (OrganizationType organizationParentTemp : (Iterable<OrganizationType>) slctParentType) {
      sParentName = organizationParentTemp.getAttributeValue("PLM_ExternalID");
      debug(" | parent Name: " + sParentName);
    }

    debug(" |== Organizations Name to Filter");

    Iterator orgIter = slctOrgType.iterator();
    while (orgIter.hasNext()) {
      OrganizationType orgType = (OrganizationType)orgIter.next();
      String orgName = orgType.getAttributeValue("PLM_ExternalID");

      StringBuffer sbOpt = new StringBuffer();
      // TypeUtil builds a clause from this organization, the parent and the owner. Non-empty
      // clauses are wrapped in parentheses and joined, so two of them give "(c1) OR (c2)".
      sbOpt = TypeUtil.getWhereClauseForOrganization(orgType, sParentName, sOwner);
      if (!"".equals(sbOpt.toString()))
      {
        StringBuffer sbNewOpt = 
          new StringBuffer();
        sbNewOpt.append("(");
        sbNewOpt.append(sbOpt.toString());
        sbNewOpt.append(")");

        if ("".equals(sbWhere.toString()))
          sbWhere.append(sbNewOpt.toString());
        else {
          sbWhere.append(" ");
          sbWhere.append("OR");
          sbWhere.append(" ");
          sbWhere.append(sbNewOpt.toString());
        }
      }
      else
      {
        // An entry with no clause and no name ends the whole query and returns the still-empty
        // list.
        if ((orgName == null) || (orgName.equals(""))) {
          return out;
        }
        if ((orgIter.hasNext()) || (sbWhere.toString().equals("")));
      }

      // A null orgName is appended as the wildcard "*". The comma is added only while more entries
      // follow, which gives "A,B,C".
      sbName.append(orgName == null ? STAR : orgName);
      if ((!sbName.equals("")) && 
        (orgIter.hasNext())) {
        sbName.append(",");
      }
    }

    StringList typeToFilter = new StringList();

    debug(" | Name To Filter : " + sbName);
    // The "person" and "parentchild" keys become type filters, which go to both the query and the
    // expansion.
    if (outSelectList.contains("person")) {
      typeToFilter.addElement("Person");
    }
    if (outSelectList.contains("parentchild")) {
      typeToFilter.addElement("ParentChild");
    }
    debug(" | Organization Where Clause : " + sbWhere.toString());
    // The query receives the comma-separated name list, a "*" pattern and the combined where
    // clause.
    out = TypeUtil.queryOrganization(context, sbName.toString(), "*", sbWhere.toString(), typeToFilter);

    // Result names go into two lists. slExpandToManipulate keeps only the queried organizations to
    // expand, while slNameToFilter grows during the expansion below.
    for (OrganizationType organizationTemp : (Iterable<OrganizationType>) out)
    {
      String sTempName = organizationTemp.getAttributeValue("PLM_ExternalID");
      if ((sTempName != null) && (!sTempName.equals("")))
      {
        slNameToFilter.addElement(sTempName);
        slExpandToManipulate.addElement(sTempName);
      }
    }

    // Expansion runs only when the select list has one of the four direction keys.
    if ((selectList != null) && (selectList.length != 0) && ((outSelectList.contains("parent")) || (outSelectList.contains("parents")) || (outSelectList.contains("child")) || (outSelectList.contains("childs"))))
    {
      for (Iterator iter = slExpandToManipulate.iterator(); iter.hasNext();) {
        String orgName = (String)iter.next();
        String orgIdTemp = TypeUtil.getId(context, "Organization", orgName, "*");

        Organization organization = new Organization(orgIdTemp);
        organization.open(context);

        boolean getParent = false;
        boolean getChild = false;
        int limit = 0;

        // Only one direction is used, with priority parent, parents, child, childs. The limit is 1
        // for the singular keys and 0 for the plural ones, so a list with both "parent" and
        // "child" expands parents only.
        if (outSelectList.contains("parent")) {
          getParent = true;
          limit = 1;
        }
        else if (outSelectList.contains("parents")) {
          getParent = true;
          limit = 0;
        }
        else if (outSelectList.contains("child")) {
          getChild = true;
          limit = 1;
        }
        else if (outSelectList.contains("childs")) {
          getChild = true;
          limit = 0;
        }

        ListOfOrganizationType organizationList = new ListOfOrganizationType();
        // The name list is passed in and then extended with each expanded result, so later
        // expansions receive the names found by earlier ones.
        organizationList = TypeUtil.expandOrganization(context, organization, "*", limit, getParent, getChild, slNameToFilter, typeToFilter);

        for (OrganizationType organizationTemp : (Iterable<OrganizationType>) organizationList) {
          slNameToFilter.addElement(organizationTemp.getAttributeValue("PLM_ExternalID"));
          out.addOrganizationToList(organizationTemp);
        }

      }

    }

    return out;
    }
    finally
    {
      context.disconnect();
    }
  }

  /**
   * Returns 1 if no context could be set up, then in check order: 2 empty name, 3 new parent
   * equals the organization, 4 organization missing, 5 new parent missing, 6 lookup empty, 7 types
   * don't fit, 8 owner missing, 9 person to remove not found, 10 person already a member, 11
   * person to add not found, and 0 on success.
   */
  public int updateOrg(Object javaRequest, OrganizationType slctOrgType, OrganizationType slctParentType, ListOfPersonType slctMemberAdd, ListOfPersonType slctMemberRemove, PersonType slctOwnerType)
    throws MatrixException, TypeException, Exception
  {
    int out = 0;

    Context context = null;
    try
    {
      Context temp = getContextFromRequest();
      context = TypeUtil.addRoleOnContext(temp, 2);
    }
    catch (Exception e)
    {
      return 1;
    }
    try
    {

    String sOrgName = slctOrgType.getAttributeValue("PLM_ExternalID");
    String sNewParentOrg = slctParentType.getAttributeValue("PLM_ExternalID");

    if ((sOrgName == null) || (sOrgName.equals(""))) {
      return 2;
    }
    // A null new parent makes this comparison false, so a call without a parent goes on to the
    // owner and member steps.
    if (sOrgName.equals(sNewParentOrg)) {
      return 3;
    }

    boolean bExistsOrganization = TypeUtil.doesObjectExists(context, sOrgName, "Organization", "*");
    if (!bExistsOrganization) {
      return 4;
    }

    Organization organization = new Organization(TypeUtil.getId(context, "Organization", sOrgName, "*"));
    organization.open(context);

    String sNewParentOrgId = "";
    // Re-parenting happens only when a new parent name is given.
    if ((sNewParentOrg != null) && (!sNewParentOrg.equals(""))) {
      bExistsOrganization = TypeUtil.doesObjectExists(context, sNewParentOrg, "Organization", "*");
      if (!bExistsOrganization) {
        return 5;
      }

      StringList slBuSelectList = new StringList();
      slBuSelectList.addElement("name");
      slBuSelectList.addElement("id");
      slBuSelectList.addElement("type");
      String whereClause = "";

      // Both names are looked up in one call as a comma list, and each result map is matched back
      // by name to get the parent's type and ID and the organization's type.
      MapList mapList = DomainObject.findObjects(context, "Organization", sNewParentOrg + "," + sOrgName, "*", "*", "*", whereClause, true, slBuSelectList);

      String newParentOrgType = "";
      String orgType = "";
      if (!mapList.isEmpty())
      {
        for (Iterator iterator = mapList.iterator(); iterator.hasNext(); ) {
          Map map = (Map)iterator.next();
          String name = (String)map.get("name");
          if (name.equals(sNewParentOrg)) {
            newParentOrgType = (String)map.get("type");
            sNewParentOrgId = (String)map.get("id");
          }
          if (name.equals(sOrgName)) {
            orgType = (String)map.get("type");
          }
        }
      }
      else if (mapList.isEmpty()) {
        return 6;
      }

      // The allowed pairs are those of createOrg plus Department→Department. The empty if-body
      // lets the listed pairs through, and every other pair returns 7. For example, a Company
      // under a Business Unit returns 7.
      if (((newParentOrgType.equals("Business Unit")) && (orgType.equals("Business Unit"))) || (
        (newParentOrgType.equals("Company")) && (orgType.equals("Business Unit"))) || (
        (newParentOrgType.equals("Company")) && (orgType.equals("Department"))) || (
        (newParentOrgType.equals("Business Unit")) && (orgType.equals("Department"))) || (
        (newParentOrgType.equals("Company")) && (orgType.equals("Company"))) || ((newParentOrgType.equals("Department")) && (orgType.equals("Department"))));
      else {
        return 7;
      }

      // The current parent link, if there is one, is disconnected using its relationship ID before
      // the new link is added.
      Map mParent = TypeUtil.getParentOrganization(context, organization, "*");

      if (!mParent.isEmpty()) {
        String slParentRelationshipIdTemp = (String)mParent.get("relationship");
        RelationshipType relChild = new RelationshipType(slParentRelationshipIdTemp);

        String sCurrentParentId = (String)mParent.get("id");
        Organization orgCurrentParent = new Organization(sCurrentParentId);
        orgCurrentParent.open(context);
        organization.disconnect(context, relChild, false, orgCurrentParent);

      }

      // The ID comes from the lookup above; the relationship is chosen by the child's type, as in
      // createOrg.
      Organization newParentOrg = new Organization(sNewParentOrgId);
      newParentOrg.open(context);
      if (orgType.equals("Business Unit")) {
        organization.addFromObjects(context, DomainConstants.RELATIONSHIP_DIVISION, newParentOrg);
      }
      if (orgType.equals("Department")) {
        organization.addFromObjects(context, DomainConstants.RELATIONSHIP_COMPANY_DEPARTMENT, newParentOrg);
      }
      if (orgType.equals("Company")) {
        organization.addFromObjects(context, DomainConstants.RELATIONSHIP_SUBSIDIARY, newParentOrg);
      }
    }

    boolean bExist = true;
    // The owner is optional. When given, it must exist and is then set on the organization.
    String sOwner = slctOwnerType.getAttributeValue("PLM_ExternalID");
    if ((sOwner != null) && (!sOwner.equals(""))) {
      bExist = Person.doesPersonExists(context, sOwner);
      if (!bExist) {
        return 8;
      }
      organization.setOwner(context, sOwner);
    }

    // Removals run before additions, person by person, so a missing person stops the loop after
    // the earlier removals have already been made.
    if (!slctMemberRemove.isEmpty()) {
      Iterator iterMemberRemove = slctMemberRemove.iterator();
      while (iterMemberRemove.hasNext()) {
        PersonType personTypeRemove = (PersonType)iterMemberRemove.next();
        String sPersonToRemove = personTypeRemove.getAttributeValue("PLM_ExternalID");
        Person personToRemove = Person.getPerson(context, sPersonToRemove);
        personToRemove.open(context);
        // A person whose string form equals the NULL constant's value is treated as not found and
        // returns 9.
        if (!"null.null.null".equals(personToRemove.toString())) {
          RelationshipType relMember = new RelationshipType(DomainObject.RELATIONSHIP_MEMBER);
          organization.disconnect(context, relMember, true, personToRemove);
        }
        else {
          return 9;
        }
      }
    }
    if (!slctMemberAdd.isEmpty()) {
      Iterator iterMemberAdd = slctMemberAdd.iterator();
      while (iterMemberAdd.hasNext()) {
        PersonType personTypeAdd = (PersonType)iterMemberAdd.next();
        String sPersonToAdd = personTypeAdd.getAttributeValue("PLM_ExternalID");
        Person personToAdd = Person.getPerson(context, sPersonToAdd);

        personToAdd.open(context);
        if (!"null.null.null".equals(personToAdd.toString())) {
          StringList slBusSelect = new StringList();
          slBusSelect.addElement("name");
          StringList slRelSelect = new StringList();
          slRelSelect.addElement(DomainObject.RELATIONSHIP_MEMBER);
          // The person's directly related Organizations, one level in both directions, are read
          // with their relationship names. A match on this organization's name with relationship
          // "Member" returns 10, and members added earlier in the list stay added.
          MapList memberOrganization = personToAdd.getRelatedObjects(context, "*", "Organization", true, true, 1, slBusSelect, slRelSelect, "", "", "", "", null);
          Iterator iterOrganization = memberOrganization.iterator();
          while (iterOrganization.hasNext()) {
            Map relatedObjectsMap = (Map)iterOrganization.next();
            String sOrganizationName = (String)relatedObjectsMap.get("name");
            String sOrganizationRelationship = (String)relatedObjectsMap.get("relationship");
            if ((sOrganizationName.equals(sOrgName)) && (sOrganizationRelationship.equals("Member"))) {
              return 10;
            }
          }
          // The person is linked as a member only after the duplicate check above found no
          // existing membership.
          organization.addToObjects(context, DomainObject.RELATIONSHIP_MEMBER, personToAdd);
        }
        else
        {
          return 11;
        }
      }
    }

    // Attributes are written last, so every earlier status return skips them. Like the other
    // methods, this one disconnects the context before returning.
    organization.setAttributeValues(context, slctOrgType.getAttributesToSetMatrixAttributes());

    return out;
    }
    finally
    {
      context.disconnect();
    }
  }
}
