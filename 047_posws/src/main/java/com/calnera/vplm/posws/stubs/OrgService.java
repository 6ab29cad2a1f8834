/*
 * Exposes three organization web-service operations over the PLM database: create, query and
 * update. Each operation is a pair of methods: an IMethodData entry point and a typed overload.
 * The entry point reads its inputs in a fixed order through deserializers, calls the overload and
 * writes the single output; the overload does the work. Each typed method first gets a Context,
 * from the current request when BaseService supplies one and otherwise from the ServiceKey, and
 * disconnects it in a finally block once it was obtained. Create and update report an integer
 * status code through an IntHolder, where 0 is success and each failed check has its own code;
 * query hands back a list of organizations through a holder.
 */
package com.calnera.vplm.posws.stubs;

import com.lanvebex.plmsecurity.util.Logger;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyDeserializer;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posws.holders.ListOfOrganizationTypeHolder;
import com.calnera.vplm.posws.interfaces.IOrgService;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.TypeException;
import com.calnera.vplm.posws.types.TypeUtil;
import com.calnera.vplm.posws.xml.ListOfOrganizationTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfPersonTypeDeserializer;
import com.calnera.vplm.posws.xml.OrganizationTypeDeserializer;
import com.calnera.vplm.posws.xml.PersonTypeDeserializer;

import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Each typed create or update path sets its IntHolder to the same number it returns. A caller that
 * goes through IMethodData therefore still receives the code when the typed method throws a client
 * ErrorType after setting it.
 */
public class OrgService extends BaseService implements IOrgService {
  public OrgService() {
  }

  public OrgService(Context context) {
    super(context);
  }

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
  /**
   * createOrg writes this value into the secondary vaults attribute of each new organization of
   * type Company.
   */
  private static final String VALUE_COMPANY_SECONDARYVAULT = "vault_vplm";
  /**
   * Logger named "OrgWSrv" that debug writes to; createOrg and queryOrg call debug, updateOrg does
   * not.
   */
  private static final com.lanvebex.plmsecurity.util.Logger _trace = com.lanvebex.plmsecurity.util.Logger.getLogger("OrgWSrv");

  private static void debug(String msg) {
      _trace.traceText(msg);
    }

  /**
   * Reads four inputs in this order: service key, the organization to create, its parent and the
   * responsible person; the order must match the request. A failure that is not an ErrorType
   * becomes a SERVER fault and no output is written.
   */
  public void createOrg(IMethodData methdata)
    throws XmlDeserializationException, XmlSerializationException, ErrorType
  {
    ServiceKeyDeserializer serviceKeyDeserializer = new ServiceKeyDeserializer();
    OrganizationTypeDeserializer organizationTypeDeserializer = new OrganizationTypeDeserializer();
    OrganizationTypeDeserializer organizationTypeDeserializer2 = new OrganizationTypeDeserializer();
    PersonTypeDeserializer personTypeDeserializer = new PersonTypeDeserializer();
    ServiceKey serviceKey = (ServiceKey)methdata.readNextInputParam(serviceKeyDeserializer);
    OrganizationType organizationType = (OrganizationType)methdata.readNextInputParam(organizationTypeDeserializer);
    OrganizationType organizationType2 = (OrganizationType)methdata.readNextInputParam(organizationTypeDeserializer2);
    PersonType personType = (PersonType)methdata.readNextInputParam(personTypeDeserializer);
    IntHolder intHolder = new IntHolder();
    try {
      // A client ErrorType (no context) leaves its status code to answer; any other failure is a
      // server fault.
      createOrg(serviceKey, organizationType, organizationType2, personType, intHolder);
    } catch (Exception exception) {
      exception.printStackTrace();
      if (!(exception instanceof ErrorType)) throw new ErrorType(IXmlFault.SoapCode.SERVER, 1, exception.getMessage());
    }
    // The status code is written even when the typed call threw a client ErrorType.
    methdata.writeNextOutputParam(intHolder.getValue());
  }

  /**
   * Checks run in a fixed order and the first failure returns its code. The codes are: 1 no
   * context, 2 bad external ID, 3 bad type value, 4 type outside the four allowed, 5 organization
   * already exists, 6 parent missing, 7 parent and child types not an allowed pair, 8 responsible
   * person missing, and 0 created. No creation call is made until every check has passed.
   */
  public int createOrg(ServiceKey serviceKey, OrganizationType organizationType, OrganizationType organizationType2, PersonType personType, IntHolder intHolder)
    throws ErrorType, TypeException, MatrixException, Exception
  {
    debug("createOrganization()");
    Context context = null;
    try {
      // A context carried by the request is preferred; the service key is used only when there is
      // none.
      Context requestContext = getContextFromRequest();
      if (requestContext == null)
        context = TypeUtil.createContextFromPLMKey(serviceKey, 2);
      else
        context = TypeUtil.addRoleOnContext(requestContext, 2);
    }
    catch (ErrorType errorType) {
      // An ErrorType from context setup sets code 1 and is rethrown as a CLIENT fault. Any other
      // exception quietly returns 1. Context acquisition sits outside the try-finally below, so
      // disconnect is never called on a null context.
      intHolder.setValue(new Integer(1));
      throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, errorType.getMessage());
    } catch (Exception exception) {
      intHolder.setValue(new Integer(1));
      return 1;
    }

    try {
    String orgExternalId = organizationType.getAttributeValue("PLM_ExternalID");
    String orgType = null;
    // An ID that is null, empty or contains * skips everything and falls through to code 2 near
    // the end of the method.
    if ((orgExternalId != null) && (!orgExternalId.equals(""))&& (orgExternalId.indexOf("*") < 0))
    {
      debug(" | Org ID: " + orgExternalId);
      orgType = organizationType.getAttributeValue("Org_Type");
      if ((orgType != null) && (!orgType.equals(""))&& (orgType.indexOf("*") < 0))
      {
        // Only Organization, Business Unit, Company and Department pass here; for example, an
        // Org_Type of "Plant" returns 4.
        if ((!orgType.equals("Organization")) &&
          (!orgType.equals("Business Unit")) &&
          (!orgType.equals("Company")) &&
          (!orgType.equals("Department")))
        {
          intHolder.setValue(new Integer(4));
          debug(" | RETURN(4) : organization Type is invalid");
          return 4;
        }
        debug(" | Org Type: " + orgType);
        boolean orgExists = false;

        debug(" | == Check organization existence");

        // The existence check searches all vaults, so a name taken in any vault returns 5.
        if (TypeUtil.doesObjectExists(context, orgExternalId, "Organization", "*"))
        {
          debug(" | RETURN(5) : organization already exists in ENOVIA");

          intHolder.setValue(new Integer(5));
          return 5;
        }

        debug(" | == Check organization parent existence");
        boolean parentExists = false;
        Organization parentOrg = new Organization();
        String parentOrgExternalId = organizationType2.getAttributeValue("PLM_ExternalID");

        // The parent is optional. If its ID is null, empty, or contains * or a comma, the parent
        // is skipped: parentExists stays false and the organization is created with no parent link
        // instead of being rejected.
        if ((parentOrgExternalId != null) && (!parentOrgExternalId.equals(""))
          &&( parentOrgExternalId.indexOf("*") < 0) &&
          (parentOrgExternalId.indexOf(",") < 0))
        {
          parentExists = TypeUtil.doesObjectExists(context, parentOrgExternalId, "Organization", "*");

          if (!parentExists)
          {
            debug(" | RETURN(6) : organization parent" +
              parentOrgExternalId + "does not exist");

            intHolder.setValue(new Integer(6));
            return 6;
          }

          debug(" | Org Parent: " + parentOrgExternalId);
          // The placeholder Organization is replaced by the stored parent and opened so that its
          // type name can be read for the pairing check.
          parentOrg = TypeUtil.getOrganizationObject(context,"Organization",parentOrgExternalId,"*");
          parentOrg.open(context);
          String parentTypeName = parentOrg.getTypeName();
          // only these parent/child type combinations are allowed
          if (((!parentTypeName.equals("Business Unit")) || (!orgType.equals("Business Unit")))&&
            (((!parentTypeName.equals("Company")) || (!orgType.equals("Business Unit")))) && (((!parentTypeName.equals("Company")) || (!orgType.equals("Department")))) &&
            (((!parentTypeName.equals("Business Unit")) || (!orgType.equals("Department")))) &&
            (((!parentTypeName.equals("Company")) || (!orgType.equals("Company"))))) {
            // Reached when the pair matches none of the five allowed parent-to-child pairs: BU to
            // BU, Company to BU, Company to Department, BU to Department and Company to Company.
            // For example, a Company parent with orgType Organization returns 7, so a given parent
            // never takes an Organization child.
            debug(" | RETURN(7) : organization parent type and organization type do not match");

            intHolder.setValue(new Integer(7));
            return 7;
          }

        }

        debug(" | == Check organization responsible existence");

        boolean responsibleExists = false;
        // The responsible person is optional; a null or empty ID skips the existence check.
        String responsibleId = personType.getAttributeValue("PLM_ExternalID");
        if ((responsibleId != null) && (!responsibleId.equals("")) && 
          (!Person.doesPersonExists(context, responsibleId))) {
          debug(" | RETURN(8) : organization responsible does not exist");

          intHolder.setValue(new Integer(8));
          return 8;
        }

        // Attribute values are taken from the request before creation and passed into
        // createOrganization.
        Map attributes = organizationType.getAttributesToSetMatrixAttributes();

        debug(" | == Create organization (" + orgExternalId + ") in Company vault");
       // Nothing returned by createOrganization is used, so the new object is looked up again by
       // name across all vaults and opened before links, state and attributes are set on it.
       TypeUtil.createOrganization(context,orgExternalId,orgType,"Organization", PropertyUtil.getSchemaProperty("vault_eServiceProduction"), attributes);
        Organization newOrg = TypeUtil.getOrganizationObject(context, "Organization", orgExternalId, "*");

        newOrg.open(context);

        debug(" | == Set organization attributes");

        // The relationship depends on the child type: Business Unit uses Division, Department uses
        // Company Department and Company uses Subsidiary. An Organization child never reaches this
        // with a parent, because check 7 already rejected that pair.
        if (parentExists) {
          if (orgType.equals("Business Unit")) {
            newOrg.addFromObjects(context, DomainConstants.RELATIONSHIP_DIVISION, parentOrg);
          }
          if (orgType.equals("Department")) {
            newOrg.addFromObjects(context, DomainConstants.RELATIONSHIP_COMPANY_DEPARTMENT, parentOrg);
          }

          if (orgType.equals("Company")) {
            newOrg.addFromObjects(context, DomainConstants.RELATIONSHIP_SUBSIDIARY, parentOrg);
          }

        }

        debug(" | Set Organization parent ");

		debug(" | Activate Organization ");
		// The state is set to Active only after the parent link has been made.
		newOrg.setState(context, "Active");
        debug(" | Set organization secondary vault");
        if(orgType.equals("Company")){
			newOrg.setAttributeValue(context, Organization.ATTRIBUTE_SECONDARY_VAULTS, VALUE_COMPANY_SECONDARYVAULT);
        }

          intHolder.setValue(new Integer(0));
          return 0;
      }
      // Reached when Org_Type is null, empty or contains *.
      intHolder.setValue(new Integer(3));
      debug(" | RETURN(3) : organization Type is invalid");
      return 3;
    }
    // Reached when PLM_ExternalID is null, empty or contains *.
    intHolder.setValue(new Integer(2));
    debug(" | RETURN(2) : organization ID is invalid");
    return 2;
    } finally {
      // Runs for every return after the context was obtained, including the validation codes 2 to
      // 8.
      context.disconnect();
    }
  }

  /**
   * Reads the service key, organization list, parent list, owner, person list and a String array
   * of select keywords, in that order; the array is read without a deserializer. Unlike createOrg,
   * an ErrorType is rethrown here, so no output is written for it.
   */
  public void queryOrg(IMethodData methdata)
    throws XmlDeserializationException, XmlSerializationException, ErrorType
  {
    ServiceKeyDeserializer serviceKeyDeserializer = new ServiceKeyDeserializer();

    ListOfOrganizationTypeDeserializer orgListDeserializer = new ListOfOrganizationTypeDeserializer();
    ListOfOrganizationTypeDeserializer parentListDeserializer = new ListOfOrganizationTypeDeserializer();
    PersonTypeDeserializer personTypeDeserializer = new PersonTypeDeserializer();

    ListOfPersonTypeDeserializer personListDeserializer = new ListOfPersonTypeDeserializer();

    ServiceKey serviceKey = (ServiceKey)methdata.readNextInputParam(serviceKeyDeserializer);
    ListOfOrganizationType orgList = (ListOfOrganizationType)methdata.readNextInputParam(orgListDeserializer);
    ListOfOrganizationType parentList = (ListOfOrganizationType)methdata.readNextInputParam(parentListDeserializer);
    PersonType ownerType = (PersonType)methdata.readNextInputParam(personTypeDeserializer);
    ListOfPersonType personList = (ListOfPersonType)methdata.readNextInputParam(personListDeserializer);
    String[] selects = (String[])methdata.readNextInputParam();
    ListOfOrganizationTypeHolder holder = new ListOfOrganizationTypeHolder();
    try {
      queryOrg(serviceKey, orgList, parentList, ownerType, personList, selects, holder);
    } catch (Exception exception) {
      exception.printStackTrace();
      throw (exception instanceof ErrorType) ? (ErrorType) exception : new ErrorType(IXmlFault.SoapCode.SERVER, 1, exception.getMessage());
    }
    methdata.writeNextOutputParam(holder.getValue());
  }
  /**
   * Builds a name filter and a where clause from orgList and runs one organization query. It can
   * then expand each hit up or down the hierarchy and append those organizations to the same
   * result list.
   */
  public ListOfOrganizationType queryOrg(ServiceKey serviceKey, ListOfOrganizationType orgList, ListOfOrganizationType parentList, PersonType ownerType, ListOfPersonType personList, String[] selects, ListOfOrganizationTypeHolder holder)
    throws ErrorType, MatrixException, TypeException, Exception
  {
    debug("queryOrganization()");
    ListOfOrganizationType emptyResult = new ListOfOrganizationType();
    ListOfOrganizationType result = null;
    StringList selectList = new StringList();
    Context context = null;
    try
    {
      Context requestContext = getContextFromRequest();
      if (requestContext == null)
        context = TypeUtil.createContextFromPLMKey(serviceKey, 1);
      else
        context = TypeUtil.addRoleOnContext(requestContext, 1);
    } catch (ErrorType errorType) {
      // On any context failure the holder receives an empty list. An ErrorType becomes a CLIENT
      // fault; anything else returns the empty list without a fault.
      holder.setValue(emptyResult);
      throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, errorType.getMessage());
    }
    catch (Exception exception) {
      holder.setValue(emptyResult);
      return emptyResult;
    }

    try {
    StringBuffer whereClause = new StringBuffer();
    StringBuffer nameFilter = new StringBuffer();
    StringBuffer extraBuffer = new StringBuffer();
    StringList foundNames = new StringList();
    StringList namesToExpand = new StringList();
    // selects may be null, which leaves selectList empty and turns off every expansion below.
    for (int i = 0; selects != null && i < selects.length; i++) {
      debug(" | SelectList: " + selects[i]);
      selectList.addElement(selects[i]);
    }
    // ownerType, parentList and orgList are dereferenced with no null check, so each must be
    // present in the request.
    String owner = ownerType.getAttributeValue("PLM_ExternalID");

    debug(" | owner: " + owner);
    String parentName = "";

    // Only the last parent's ID survives this loop. For example, parents P1 and P2 leave
    // parentName = "P2", and that single name is used for every organization's clause.
    Iterator orgIterator = parentList.iterator();
    while (orgIterator.hasNext()) {
      OrganizationType parentType = (OrganizationType)orgIterator.next();
      parentName = parentType.getAttributeValue("PLM_ExternalID");
      debug(" | parent Name: " + parentName);
    }

    debug(" |== Organizations Name to Filter");
    orgIterator = orgList.iterator();
    while (orgIterator.hasNext()) {
      OrganizationType orgType = (OrganizationType)orgIterator.next();

      String orgName = orgType.getAttributeValue("PLM_ExternalID");

      // TypeUtil builds the clause for one organization from its attributes plus the chosen parent
      // name and owner; an empty clause means the organization is matched by name only.
      StringBuffer orgWhereClause = TypeUtil.getWhereClauseForOrganization(orgType, parentName, owner);

      // A non-empty clause is wrapped in parentheses and joined to the others with OR. The
      // organization's name in the filter becomes *, so the where clause does the selecting. For
      // example, clauses c1 and c2 give "(c1) OR (c2)" with the name filter "*,*".
      if (!"".equals(orgWhereClause.toString())) {
        String clause = "(" + orgWhereClause.toString() + ")";
        if ("".equals(whereClause.toString())) {
          whereClause.append(clause);
        } else {
          whereClause.append(" ");
          whereClause.append("OR");
          whereClause.append(" ");
          whereClause.append(clause);
        }

        orgName = "*";
      } else {
        // An organization with no clause and no ID aborts the whole query with an empty result,
        // even if other organizations in the list were valid.
        if ((orgName == null) || (orgName.equals(""))) {
          holder.setValue(emptyResult);
          return emptyResult;
        }
        // For the last organization, a semicolon is appended when earlier ones produced a clause.
        // For example, X with clause c1 followed by Y without one gives "(c1);" and the name
        // filter "*,Y".
        if ((!orgIterator.hasNext()) && 
          (!whereClause.toString().equals(""))) {
          whereClause.append(";");
        }
      }
      nameFilter.append(orgName);

      // A comma is appended whenever another organization follows; for example, A and B give
      // "A,B".
      if ((!nameFilter.equals("")) && (orgIterator.hasNext())) {
        nameFilter.append(",");
      }
    }

    StringList expandOptions = new StringList();
    debug(" | Name To Filter : " + nameFilter);

    // The keywords "person" and "parentchild" become expand options, and these are passed both to
    // the main query and to every expansion below.
    if (selectList.contains("person")) {
      expandOptions.addElement("Person");
    }

    if (selectList.contains("parentchild")) {
      expandOptions.addElement("ParentChild");
    }

    debug(" | Organization Where Clause : " + whereClause.toString());
    // Searches all vaults with the combined name filter and where clause.
    result = TypeUtil.queryOrganization(context, nameFilter.toString(), "*", whereClause.toString(), expandOptions);
    orgIterator = result.iterator();

    // Each hit with a non-empty external ID goes into two lists. foundNames keeps growing during
    // expansion, while namesToExpand is not changed afterwards. Organizations added by expansion
    // are therefore never expanded themselves.
    while (orgIterator.hasNext()) {
      OrganizationType foundOrg = (OrganizationType)orgIterator.next();
      String externalId = foundOrg.getAttributeValue("PLM_ExternalID");
      if ((externalId != null) && (!externalId.equals(""))) {
        foundNames.addElement(externalId);
        namesToExpand.addElement(externalId);
      }
    }

    if (selects != null) {
      if (selects.length != 0) {
        if ((selectList.contains("parent")) || (selectList.contains("parents")) || (selectList.contains("child")) || (selectList.contains("childs")))
        {
          orgIterator = namesToExpand.iterator();
          String orgName = "";
          ListOfOrganizationType expanded = null;
          while (orgIterator.hasNext())
          {
            orgName = (String)orgIterator.next();
            // Each name is turned into an object ID and opened before it is expanded.
            Organization organization = new Organization(TypeUtil.getId(context, "Organization", orgName, "*"));
            organization.open(context);

            boolean expandParents = false;
            boolean expandChildren = false;
            // Only the first keyword present, checked in the order parent, parents, child, childs,
            // takes effect. For example, selects {"child", "parents"} expand parents through all
            // levels and expand no children.
            int level = 0;

            // "parent"/"child" expand one level, "parents"/"childs" expand all levels
            if (selectList.contains("parent")) {
              expandParents = true;
              level = 1;
            }
            else if (selectList.contains("parents")) {
              expandParents = true;
              level = 0;
            }
            else if (selectList.contains("child")) {
              expandChildren = true;
              level = 1;
            }
            else if (selectList.contains("childs")) {
              expandChildren = true;
              level = 0;
            }

            expanded = new ListOfOrganizationType();
            // foundNames is passed in and then extended with each expanded organization's ID, so
            // each later expansion in this loop receives every name gathered so far.
            expanded = TypeUtil.expandOrganization(context, organization, "*", level, expandParents, expandChildren, foundNames, expandOptions);

            Iterator expandedIterator = expanded.iterator();
            while (expandedIterator.hasNext()) {
              OrganizationType expandedOrg = (OrganizationType)expandedIterator.next();
              String externalId = expandedOrg.getAttributeValue("PLM_ExternalID");
              foundNames.addElement(externalId);
              // Expanded organizations are appended to the result from the main query, so the
              // holder and the return value carry both.
              result.addOrganizationToList(expandedOrg);
            }
          }
        }
      }
    }
    holder.setValue(result);
    return result;
    } finally {
      // Runs for every return after the context was obtained, including the empty-result return
      // inside the loop.
      context.disconnect();
    }
  }

  /**
   * Reads the service key, the organization, its new parent, the persons to add, the persons to
   * remove and the responsible person, in that order. Errors are handled as in createOrg: an
   * ErrorType still lets the status code be written.
   */
  public void updateOrg(IMethodData methdata)
    throws XmlDeserializationException, XmlSerializationException, ErrorType
  {
    ServiceKeyDeserializer serviceKeyDeserializer = new ServiceKeyDeserializer();

    OrganizationTypeDeserializer organizationTypeDeserializer = new OrganizationTypeDeserializer();

    OrganizationTypeDeserializer organizationTypeDeserializer2 = new OrganizationTypeDeserializer();

    ListOfPersonTypeDeserializer personListDeserializer = new ListOfPersonTypeDeserializer();
    ListOfPersonTypeDeserializer personListDeserializer2 = new ListOfPersonTypeDeserializer();
    PersonTypeDeserializer personTypeDeserializer = new PersonTypeDeserializer();

    ServiceKey serviceKey = (ServiceKey)methdata.readNextInputParam(serviceKeyDeserializer);
    OrganizationType organizationType = (OrganizationType)methdata.readNextInputParam(organizationTypeDeserializer);
    OrganizationType parentType = (OrganizationType)methdata.readNextInputParam(organizationTypeDeserializer2);
    ListOfPersonType addedPersons = (ListOfPersonType)methdata.readNextInputParam(personListDeserializer);
    ListOfPersonType removedPersons = (ListOfPersonType)methdata.readNextInputParam(personListDeserializer2);
    PersonType responsibleType = (PersonType)methdata.readNextInputParam(personTypeDeserializer);

    IntHolder intHolder = new IntHolder();
    try {
      updateOrg(serviceKey, organizationType, parentType, addedPersons, removedPersons, responsibleType, intHolder);
    } catch (Exception exception) {
      exception.printStackTrace();
      if (!(exception instanceof ErrorType)) throw new ErrorType(IXmlFault.SoapCode.SERVER, 1, exception.getMessage());
    }
    methdata.writeNextOutputParam(intHolder.getValue());
  }

  /**
   * Returns 1 no context, 2 empty ID, 3 organization named as its own parent, 4 organization
   * missing, 5 parent missing, 6 lookup found nothing, 7 type pair not allowed, 8 responsible
   * person missing, 9 a removed person not found, 10 an added person already a member, 11 an added
   * person not found, or 0. Changes are applied step by step, so a later error code returns after
   * the earlier changes are already made.
   */
  public int updateOrg(ServiceKey serviceKey, OrganizationType organizationType, OrganizationType parentType, ListOfPersonType addedPersons, ListOfPersonType removedPersons, PersonType responsibleType, IntHolder intHolder)
    throws ErrorType, MatrixException, TypeException, Exception
  {
    Context context = null;
    try {
      Context requestContext = getContextFromRequest();
      if (requestContext == null)
        context = TypeUtil.createContextFromPLMKey(serviceKey, 2);
      else
        context = TypeUtil.addRoleOnContext(requestContext, 2);
    }
    catch (ErrorType errorType) {
      intHolder.setValue(new Integer(1));
      throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, errorType.getMessage());
    } catch (Exception exception) {
      intHolder.setValue(new Integer(1));
      return 1;
    }

    try {
    String orgExternalId = organizationType.getAttributeValue("PLM_ExternalID");
    String parentExternalId = parentType.getAttributeValue("PLM_ExternalID");

    if ((orgExternalId != null) && (!orgExternalId.equals(""))) {
      // Checked before any lookup. A null parent ID is fine here because equals returns false for
      // null.
      if (orgExternalId.equals(parentExternalId)) {
        intHolder.setValue(new Integer(3));
        return 3;
      }
      boolean orgExists = false;

      orgExists = TypeUtil.doesObjectExists(context, orgExternalId, "Organization", "*");

      if (!orgExists)
      {
        intHolder.setValue(new Integer(4));

        return 4;
      }

      Organization organization = new Organization(TypeUtil.getId(context, "Organization", orgExternalId, "*"));

      organization.open(context);

      String parentId = "";

      // The parent is optional; when no parent ID is given, the current parent link is left alone.
      if ((parentExternalId != null) && (!parentExternalId.equals(""))) {
        boolean parentExists = false;
        parentExists = TypeUtil.doesObjectExists(context, parentExternalId, "Organization", "*");

        if (!parentExists)
        {
          intHolder.setValue(new Integer(5));

          return 5;
        }

        StringList selects = new StringList();
        selects.addElement("name");
        selects.addElement("id");
        selects.addElement("type");

        // One findObjects call fetches both objects through a comma-separated name list, for
        // example "BU1,DEPT1", so their types can be compared in one pass.
        MapList foundOrgs = DomainObject.findObjects(context, "Organization", parentExternalId + "," + orgExternalId, "*", "*", "*", "", true, selects);

        String orgTypeName = "";
        String parentTypeName = "";

        if (!foundOrgs.isEmpty()) {
          Iterator orgIterator = foundOrgs.iterator();
          while (orgIterator.hasNext()) {
            Map orgMap = (Map)orgIterator.next();
            String name = (String)orgMap.get("name");

            // The parent's ID is kept for the new link below. If a name is missing from the
            // results, its type stays "" and check 7 fails.
            if (name.equals(parentExternalId)) {
              parentTypeName = (String)orgMap.get("type");

              parentId = (String)orgMap.get("id");
            }
            if (name.equals(orgExternalId)) {
              orgTypeName = (String)orgMap.get("type");
            }
          }
          // only these parent/child type combinations are allowed
          if (!(
            ((parentTypeName.equals("Business Unit")) && (orgTypeName.equals("Business Unit"))) || (((parentTypeName.equals("Company")) && (orgTypeName.equals("Business Unit")))) || (((parentTypeName.equals("Company")) && (orgTypeName.equals("Department")))) || (((parentTypeName.equals("Business Unit")) && (orgTypeName.equals("Department")))) || (((parentTypeName.equals("Company")) && (orgTypeName.equals("Company")))) || (((orgTypeName.equals("Company")) && (parentTypeName.equals("Company"))))))
          {
            // Any pair outside the allowed parent-to-child pairs returns 7. This includes a type
            // left empty because its name was not found.
            intHolder.setValue(new Integer(7));

            return 7;
          }

        }
        else if (foundOrgs.isEmpty()) {
          // Reached only when findObjects returns an empty list, since the branch above handles
          // every non-empty one.
          intHolder.setValue(new Integer(6));

          return 6;
        }

        // The current parent link, if any, is removed first, using the relationship name and ID in
        // parentMap. The old link is gone before the new one is made.
        Map parentMap = TypeUtil.getParentOrganization(context, organization, "*");

        if (!parentMap.isEmpty()) {
          RelationshipType relationshipType = new RelationshipType((String)parentMap.get("relationship"));

          Organization oldParent = new Organization((String)parentMap.get("id"));
          oldParent.open(context);

          organization.disconnect(context, relationshipType, false, oldParent);
        }

        // The relationship depends on the type, as in createOrg. An organization of type
        // Organization cannot reach this point, because check 7 rejects it.
        Organization newParent = new Organization(parentId);
        newParent.open(context);
        if (orgTypeName.equals("Business Unit")) {
          organization.addFromObjects(context, DomainConstants.RELATIONSHIP_DIVISION, newParent);
        }
        if (orgTypeName.equals("Department")) {
          organization.addFromObjects(context, DomainConstants.RELATIONSHIP_COMPANY_DEPARTMENT, newParent);
        }
        if (orgTypeName.equals("Company")) {
          organization.addFromObjects(context, DomainConstants.RELATIONSHIP_SUBSIDIARY, newParent);
        }

      }

      // The responsible person is optional; when given and found, that person becomes the
      // organization's owner.
      String responsibleId = responsibleType.getAttributeValue("PLM_ExternalID");

      if ((responsibleId != null) && (!responsibleId.equals(""))) {
        if (!Person.doesPersonExists(context, responsibleId)) {
          intHolder.setValue(new Integer(8));

          return 8;
        }
        organization.setOwner(context, responsibleId);
      }

      // Removals run before additions. A person whose string form is "null.null.null" counts as
      // not found and returns 9, and removals earlier in the list stay in effect.
      if (!removedPersons.isEmpty()) {
        Iterator removedIterator = removedPersons.iterator();
        while (removedIterator.hasNext())
        {
          PersonType personType = (PersonType)removedIterator.next();

          Person person = Person.getPerson(context, personType.getAttributeValue("PLM_ExternalID"));
          person.open(context);
          if (!"null.null.null".equals(person.toString())) {
            organization.disconnect(context, new RelationshipType(DomainObject.RELATIONSHIP_MEMBER), true, person);
          }
          else
          {
            intHolder.setValue(new Integer(9));
            return 9;
          }
        }
      }

      if (!addedPersons.isEmpty()) {
        Iterator addedIterator = addedPersons.iterator();
        while (addedIterator.hasNext()) {
          PersonType personType = (PersonType)addedIterator.next();
          Person person = Person.getPerson(context, personType.getAttributeValue("PLM_ExternalID"));
          person.open(context);
          if (!"null.null.null".equals(person.toString())) {
            StringList objectSelects = new StringList();
            objectSelects.addElement("name");

            StringList relationshipSelects = new StringList();
            relationshipSelects.addElement(DomainObject.RELATIONSHIP_MEMBER);

            // Reads organizations one level away from the person, in both directions, with their
            // names and relationship names. The person's add returns 10 if this organization is
            // already linked by a relationship named Member; otherwise the Member relationship is
            // added through addToObjects.
            MapList memberOrgs = person.getRelatedObjects(context, "*", "Organization", true, true, 1, objectSelects, relationshipSelects, "", "", "", "", null);

            Iterator memberIterator = memberOrgs.iterator();
            while (memberIterator.hasNext()) {
              Map memberMap = (Map)memberIterator.next();
              String memberOrgName = (String)memberMap.get("name");
              String relationshipName = (String)memberMap.get("relationship");
              if ((memberOrgName.equals(orgExternalId)) && (relationshipName.equals("Member"))) {
                intHolder.setValue(new Integer(10));
                return 10;
              }
            }

            organization.addToObjects(context, DomainObject.RELATIONSHIP_MEMBER, person);
          }
          else {
            intHolder.setValue(new Integer(11));
            return 11;
          }
        }
      }
      // Attributes from the request are written last, only after every earlier step succeeded.
      organization.setAttributeValues(context, organizationType.getAttributesToSetMatrixAttributes());

      intHolder.setValue(new Integer(0));
      return 0;
    }
    // Reached when the organization's PLM_ExternalID is null or empty.
    intHolder.setValue(new Integer(2));
    return 2;
    } finally {
      // Runs for every return after the context was obtained, including codes 2 to 11.
      context.disconnect();
    }
  }
}
