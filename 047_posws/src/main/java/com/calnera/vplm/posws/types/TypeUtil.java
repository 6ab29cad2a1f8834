package com.calnera.vplm.posws.types;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmsecurity.PLMSecurityLogin;
import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyBlackBoxFactory;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;
import com.calnera.vplm.posbusinessmodel.SecurityContext;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public abstract class TypeUtil {
	private static final String SELECT_OBJECT_ID = "id";
	private static final String SELECT_OBJECT_NAME = "name";
	private static final String ACTIVE = "Active";
	private static final String TYPE_ORG = "Organization";
	private static final String TYPE_BU = "Business Unit";
	private static final String TYPE_DEPT = "Department";
	private static final String TYPE_COMP = "Company";
	private static final String _STAR = "*";
	private static final String QUOTE = "\"";
	private static final String SPACE = " ";
	private static final String COMMA = ",";
	private static final String ToSEP = "~~";
	private static final String _Empty = "";
	private static final String COM = ";";
	private static final String _AND = "AND";
	private static final String _OR = "OR";
	private static final String ACCOLLADEG = "(";
	private static final String ACCOLLADED = ")";
	private static final String NOORG = "Organization does not exist";
	private static final String ORG = "Organization";

	private static final String OnlineInstance = "ENOVIA_OnlineInstanceID";
	private static final String OneTimeTicket = "OneTimeTicket";

	private static final Logger _trace = Logger.getLogger("UtilWSrv");

	private static void debug(String iMsg) {
		_trace.traceText(iMsg);
	}

	/**
	 * Used to check whether the object already exists or not
	 *
	 * @param context
	 *            The ENOVIA context object
	 * @param busName
	 *            ENOVIA bus name
	 * @param busType
	 *            ENOVIA bus type
	 * @param busVault
	 *            ENOVIA bus vault
	 * @return true if the last object found has the requested name
	 * @throws FrameworkException
	 */

	public static boolean doesObjectExists(Context context, String busName, String busType, String busVault) throws FrameworkException {

		MapList mapResult = new MapList();
		StringList objectSelect = new StringList();
		objectSelect.addElement(SELECT_OBJECT_NAME);
		objectSelect.addElement(SELECT_OBJECT_ID);

		mapResult = DomainObject.findObjects(context, busType, busName, _STAR, _STAR, busVault, _Empty, true, objectSelect);

		Iterator itrObjs = null;
		Map objElements = null;
		String name;
		boolean status = false;
		if (mapResult.isEmpty() == false) {
			for (itrObjs = mapResult.iterator(); itrObjs.hasNext();) {
				objElements = (Map) itrObjs.next();
				name = (String) objElements.get(SELECT_OBJECT_NAME);
				if (name.equals(busName)) {
					status = true;
				} else {
					status = false;
				}
			} // end for()
		} else {
			status = false;
		} // end if()

		return status;
	}

	/**
	 * Used to create an Organization
	 *
	 * @param context
	 *            The ENOVIA context object
	 * @param name
	 *            ENOVIA bus name
	 * @param itrType
	 *            ENOVIA bus type
	 * @param policy
	 *            ENOVIA bus policy
	 * @param vault
	 *            ENOVIA bus vault
	 * @param attributeMap
	 *            ENOVIA attributeMap
	 * @throws FrameworkException
	 */
	public static void createOrganization(Context context, String name, String itrType, String policy, String vault, Map attributeMap)
			throws TypeException, FrameworkException, MatrixException, Exception {

		if ((name != null) && name.length() > 0) {
			DomainObject orgObj = new DomainObject();
			DomainObject orgObject = null;

			String revision = "";
			// If type is Company, then pass revision as -
			if (itrType.equals(DomainConstants.TYPE_COMPANY)) {
				revision = "-";
			}

			// Call the Core API to create an object
			orgObj.createObject(context, itrType, name, revision, policy, vault);

			orgObject = DomainObject.getObject(context, getId(context, itrType, name, vault));
			orgObject.open(context);

			orgObject.setAttributeValues(context, attributeMap);
		} else {
			throw new TypeException("Could not create the Organization");
		}
	}

	/**
	 * Used to get the Organization ID
	 *
	 * @param context
	 *            The ENOVIA context object
	 * @param type
	 *            ENOVIA bus type
	 * @param orgName
	 *            ENOVIA organization Name
	 * @param strVault
	 *            ENOVIA bus vault
	 * @return String: The result Id
	 * @throws FrameworkException
	 */

	public static String getId(Context context, String type, String orgName, String strVault) throws FrameworkException, TypeException {

		String objectId = null;
		StringList objectSelect = new StringList();
		objectSelect.addElement(SELECT_OBJECT_NAME);
		objectSelect.addElement(SELECT_OBJECT_ID);

		MapList mapResult = DomainObject.findObjects(context, type, orgName, _STAR, _STAR, strVault, _Empty, true, objectSelect);
		if (mapResult != null & !mapResult.isEmpty()) {
			objectId = (String) mapResult.get(0).get("id");
		} else
			throw new TypeException("ID or Object does not exist");

		return objectId;
	}

	/**
	 * Used to get and open the Organization object
	 *
	 * @param context
	 *            The ENOVIA context object
	 * @param type
	 *            ENOVIA bus type
	 * @param orgname
	 *            ENOVIA organization Name
	 * @param strVault
	 *            ENOVIA bus vault
	 * @return the opened Organization
	 */

	public static Organization getOrganizationObject(Context context, String type, String orgname, String strVault) throws FrameworkException, Exception {

		String strOId = getId(context, type, orgname, strVault);

		if (strOId.equals(null))
			throw new MatrixException();

		Organization orgObj = new Organization(strOId);

		orgObj.open(context);

		return orgObj;
	}

	/**
	 * Buil Where clause for organization
	 *
	 * @param orgObj
	 *            requested Organization
	 * @param manager
	 *            name of the parent organization (Division)
	 * @param owner
	 *            owner of the organization
	 */

	public static StringBuffer getWhereClauseForOrganization(OrganizationType orgObj, String manager, String owner)
			throws TypeException {

		String attributeNames[] = orgObj.getStringArrayOfSelectableAttributes();
		String attributeValues[] = orgObj.getStringArrayOfAttributesValues();
		StringBuffer where = new StringBuffer();
		for (int i = 0; i < attributeValues.length; i++) {

			if (attributeValues[i] != null && !attributeValues[i].equals("null") && !attributeValues[i].equals(_Empty)) {
				if (where.toString().equals(_Empty)) {
					where.append(attributeNames[i]);
					where.append(SPACE).append(ToSEP).append(SPACE).append(QUOTE).append(attributeValues[i]).append(QUOTE);
				} else {
					where.append(SPACE).append(_AND).append(SPACE).append(attributeNames[i]);
					where.append(SPACE).append(ToSEP).append(SPACE).append(QUOTE).append(attributeValues[i]).append(QUOTE);
				}
			}
		}
		if (manager != null && !manager.equals(_Empty) && !manager.equals("null")) {
			if (!where.toString().equals(_Empty))
				where.append(SPACE).append(_AND).append(SPACE);
			where.append("to[Division].businessobject.name").append(SPACE).append(ToSEP).append(SPACE).append(QUOTE).append(manager).append(QUOTE);
		}
		if (owner != null && !owner.equals(_Empty) && !owner.equals("null")) {
			if (!where.toString().equals(_Empty))
				where.append(SPACE).append(_AND).append(SPACE);
			where.append("owner").append(SPACE).append(ToSEP).append(SPACE).append(QUOTE).append(owner).append(QUOTE);
		}

		return where;
	}

	/**
	 * Buil Where clause for Person
	 *
	 * @param personObj
	 *            requested Person
	 * @param requestedOrg
	 *            requested Organizations
	 * @param employeeOf
	 *            ENOVIA Employee
	 */

	public static StringBuffer getWhereClauseForPerson(PersonType personObj, StringList requestedOrg, String employeeOf) throws TypeException {

		String attributeNames[] = personObj.getStringArrayOfSelectableAttributes();
		String attributeValues[] = personObj.getStringArrayOfAttributesValues();
		StringBuffer where = new StringBuffer();

		for (int i = 0; i < attributeValues.length; i++) {
			if ((attributeValues[i] != null) && !attributeValues[i].equals("null") && !attributeValues[i].equals(_Empty)) {
				if (where.toString().equals(_Empty)) {
					where.append(attributeNames[i]);
					where.append(SPACE).append(ToSEP).append(SPACE).append(QUOTE).append(attributeValues[i]).append(QUOTE);
				} else {
					where.append(SPACE).append(_AND).append(SPACE).append(attributeNames[i]);
					where.append(SPACE).append(ToSEP).append(SPACE).append(QUOTE).append(attributeValues[i]).append(QUOTE);

				}
			}
		} // end for()
		boolean once = false;
		for (int i = 0; i < requestedOrg.size(); i++) {
			if (i == 0) {
				if (!where.toString().equals(_Empty))
					where.append(SPACE).append(_AND).append(SPACE);
				where.append(ACCOLLADEG);
				once = true;
			}
			where.append("to[Member].businessobject.name").append(SPACE).append(ToSEP).append(SPACE).append(QUOTE).append(requestedOrg.get(i))
					.append(QUOTE);
			if (i != requestedOrg.size() - 1) {
				where.append(SPACE).append(_OR).append(SPACE);
			}
			if (i == requestedOrg.size() - 1 && once == true)
				where.append(ACCOLLADED);
		}

		if (employeeOf != null && !employeeOf.equals("null") && !employeeOf.equals("")) {
			if (!where.toString().equals(_Empty))
				where.append(SPACE).append(_AND).append(SPACE);
			where.append("to[Employee].businessobject.name").append(SPACE).append(ToSEP).append(SPACE).append(QUOTE).append(employeeOf).append(QUOTE);
		}

		return where;
	}

	/**
	 * Used to query all the organization from the Database of current context
	 *
	 * @param context
	 *            The ENOVIA context object
	 * @param componentName
	 *            ENOVIA bus name
	 * @param vaultName
	 *            ENOVIA bus vault
	 * @param where
	 *            Clause
	 * @param selectArray
	 *            of result information required
	 * @return ListOfOrganizationType internal class containing list of Organization Types
	 * @throws FrameworkException
	 */

	public static ListOfOrganizationType queryOrganization(Context context, String componentName, String vaultName, String where,
			StringList selectArray) throws FrameworkException {

		MapList mapResult = null;
		ListOfOrganizationType org = new ListOfOrganizationType();
		StringList objectSelect = new StringList();

		objectSelect.addElement(SELECT_OBJECT_NAME);
		objectSelect.addElement("attribute[Organization ID]");
		objectSelect.addElement("attribute[Organization Name]");
		objectSelect.addElement("attribute[Address]");
		objectSelect.addElement("attribute[City]");
		objectSelect.addElement("attribute[State/Region]");
		objectSelect.addElement("attribute[Postal Code]");
		objectSelect.addElement("attribute[Country]");
		objectSelect.addElement("attribute[Organization Phone Number]");
		objectSelect.addElement("attribute[Distinguished Name]");
		objectSelect.addElement("attribute[Title]");
		objectSelect.addElement("type");
		objectSelect.addElement("owner");

		if (selectArray.contains("ParentChild")) {
			objectSelect.addElement("from[Division].businessobject.name");
			objectSelect.addElement("to[Division].businessobject.name");
			objectSelect.addElement("from[Company Department].businessobject.name");
			objectSelect.addElement("to[Company Department].businessobject.name");

			objectSelect.addElement("from[Subsidiary].businessobject.name");
			objectSelect.addElement("to[Subsidiary].businessobject.name");

		}

		if (selectArray.contains("Person")) {
			objectSelect.addElement("from[Employee].businessobject.name");
			objectSelect.addElement("from[Member].businessobject.name");
		}

		mapResult = DomainObject.findObjects(context, ORG, componentName, _STAR, _STAR, vaultName, where, true, objectSelect);
		if (!mapResult.isEmpty()) {
			org = TypeUtil.setMapToOrganizationType(mapResult);
		}

		return org;

	}

	/**
	 * Used to expand from a Business object the sub Organization list Organization
	 *
	 * @param context
	 *            The ENOVIA context object
	 * @param orgObj
	 *            Business object Org
	 * @param Name
	 *            ENOVIA Relationship name
	 * @param excludelvl
	 *            Recursion level always in case of -1
	 * @param getTo
	 *            Expansion direction to if true
	 * @param getFrom
	 *            Expansion direction from if true
	 * @param excludedExternalId
	 *            to avoid the loop
	 * @param selectArray
	 *            of result information required
	 * @return ListOfOrganizationType internal class containing list of Organization Types
	 * @throws FrameworkException,
	 *             MatrixException, TypeException
	 */

	public static ListOfOrganizationType expandOrganization(Context context, Organization orgObj, String Name, int excludelvl, boolean getTo,
			boolean getFrom, StringList excludedExternalId, StringList selectArray) throws FrameworkException, MatrixException, TypeException {

		ListOfOrganizationType org = new ListOfOrganizationType();

		StringList busSelects = new StringList();
		StringList relSelects = new StringList();

		busSelects.addElement(SELECT_OBJECT_NAME);
		busSelects.addElement("attribute[Organization ID]");
		busSelects.addElement("attribute[Organization Name]");
		busSelects.addElement("attribute[Address]");
		busSelects.addElement("attribute[City]");
		busSelects.addElement("attribute[State/Region]");
		busSelects.addElement("attribute[Postal Code]");
		busSelects.addElement("attribute[Country]");
		busSelects.addElement("attribute[Organization Phone Number]");
		busSelects.addElement("attribute[Distinguished Name]");
		busSelects.addElement("attribute[Title]");
		busSelects.addElement("type");
		busSelects.addElement("owner");

		if (selectArray.contains("ParentChild")) {
			busSelects.addElement("from[Division].businessobject.name");
			busSelects.addElement("to[Division].businessobject.name");
			busSelects.addElement("from[Company Department].businessobject.name");
			busSelects.addElement("to[Company Department].businessobject.name");

			busSelects.addElement("from[Subsidiary].businessobject.name");
			busSelects.addElement("to[Subsidiary].businessobject.name");

		}

		if (selectArray.contains("Person")) {
			busSelects.addElement("from[Employee].businessobject.name");
			busSelects.addElement("from[Member].businessobject.name");
		}
		MapList mpres = orgObj.getRelatedObjects(context, _STAR, ORG, getTo, getFrom, excludelvl, busSelects, relSelects, "", "", "", "", null);
		if (!mpres.isEmpty()) {
			org = setResultToOrganizationList(mpres, excludedExternalId);
		}

		return org;

	}

	/**
	 * Mapping ENOVIA Query to Organization List
	 *
	 * @param mapInpt
	 *            MapList result
	 * @return ListOfOrganizationType internal class containing list of Organization Types
	 */

	public static ListOfOrganizationType setMapToOrganizationType(MapList mapInpt) {

		ListOfOrganizationType orgs = new ListOfOrganizationType();

		Iterator itrOrgs = mapInpt.iterator();
		StringList userOpList;
		StringList allUsers;
		String str;
		while (itrOrgs.hasNext()) {
			userOpList = new StringList();
			Map orgEle = (Map) itrOrgs.next();

			OrganizationType org = new OrganizationType();
			org.setAttributesValuesFromDB(orgEle);

			// multi-valued selects come back as one string separated by BEL characters
			str = (String) orgEle.get("from[Employee].businessobject.name");
			StringTokenizer tokens = null;
			if (str != null) {

				tokens = new StringTokenizer(str, "\u0007");
				while (tokens.hasMoreTokens()) {
					userOpList.addElement(tokens.nextToken());
				}
				org.setUsersOpList(userOpList);
			}

			allUsers = new StringList();
			str = (String) orgEle.get("from[Member].businessobject.name");
			if (str != null) {

				tokens = new StringTokenizer(str, "\u0007");
				while (tokens.hasMoreTokens()) {
					allUsers.addElement(tokens.nextToken());
				}
				org.setUsersHierList(allUsers);
			}

			StringList orgelements = new StringList();
			str = (String) orgEle.get("from[Division].businessobject.name");
			if (str != null) {

				tokens = new StringTokenizer(str, "\u0007");
				while (tokens.hasMoreTokens()) {
					orgelements.addElement(tokens.nextToken());
				}

			}

			str = (String) orgEle.get("from[Company Department].businessobject.name");

			if (str != null) {

				tokens = new StringTokenizer(str, "\u0007");
				while (tokens.hasMoreTokens()) {
					orgelements.addElement(tokens.nextToken());
				}

			}

			str = (String) orgEle.get("from[Subsidiary].businessobject.name");

			if (str != null) {

				tokens = new StringTokenizer(str, "\u0007");
				while (tokens.hasMoreTokens()) {
					orgelements.addElement(tokens.nextToken());
				}

			}

			if (orgelements != null) {
				org.setOrgChildList(orgelements);
			}

			StringList managerlist = new StringList();

			str = (String) orgEle.get("owner");
			managerlist.addElement(str);
			org.setManagersList(managerlist);

			orgs.addOrganizationToList(org);

		}
		return orgs;
	}

	/**
	 * Mapping ENOVIA Organization query result to Organization List
	 *
	 * @param mapInpt
	 *            MapList result
	 * @param excepList
	 *            excluded list to avoid any Loop
	 * @return ListOfOrganizationType internal class containing list of Organization Types
	 */

	public static ListOfOrganizationType setResultToOrganizationList(MapList mapInpt, StringList excepList) throws TypeException {

		ListOfOrganizationType orgs = new ListOfOrganizationType();
		Iterator itrOrgs = mapInpt.iterator();
		StringList excludElist = excepList;
		StringList usersOpList = new StringList();

		while (itrOrgs.hasNext()) {

			Map orgEle = (Map) itrOrgs.next();

			OrganizationType org = new OrganizationType();
			org.setAttributesValuesFromDB(orgEle);

			if (!excludElist.contains(org.getAttributeValue("PLM_ExternalID")))
			{

				StringList usersOp = new StringList();
				Object usersOpStr;
				if (orgEle.containsKey("from[Employee].businessobject.name")) {
					usersOpStr = orgEle.get("from[Employee].businessobject.name");

					if (usersOpStr != null) {
						String classe = usersOpStr.getClass().toString();
						if (classe.equals("class java.lang.String")) {
							usersOp.addElement((String) orgEle.get("from[Employee].businessobject.name"));
							org.setUsersOpList(usersOp);
						} else if (classe.equals("class matrix.util.StringList")) {
							usersOp = (StringList) orgEle.get("from[Employee].businessobject.name");
							org.setUsersOpList(usersOp);
						}
					}

				}

				StringList allUsers = new StringList();
				Object usersHierStr;
				if (orgEle.containsKey("from[Member].businessobject.name")) {
					usersHierStr = orgEle.get("from[Member].businessobject.name");

					if (usersHierStr != null) {
						String classe = usersHierStr.getClass().toString();
						if (classe.equals("class java.lang.String")) {
							allUsers.addElement((String) orgEle.get("from[Member].businessobject.name"));
							org.setUsersHierList(allUsers);
						} else if (classe.equals("class matrix.util.StringList")) {
							allUsers = (StringList) orgEle.get("from[Member].businessobject.name");
							org.setUsersHierList(allUsers);
						}
					}

				}

				StringList orgelements = new StringList();
				Object orgElementStr;
				if (orgEle.containsKey("from[Division].businessobject.name")) {
					orgElementStr = orgEle.get("from[Division].businessobject.name");
					if (orgElementStr != null) {
						String classe = orgElementStr.getClass().toString();
						if (classe.equals("class java.lang.String")) {
							orgelements.addElement((String) orgEle.get("from[Division].businessobject.name"));
							org.setOrgChildList(orgelements);
						} else if (classe.equals("class matrix.util.StringList")) {
							orgelements.addAll((StringList) orgEle.get("from[Division].businessobject.name"));
							org.setOrgChildList(orgelements);
						}
					}
				}

				if (orgEle.containsKey("from[Subsidiary].businessobject.name")) {
					orgElementStr = orgEle.get("from[Subsidiary].businessobject.name");
					if (orgElementStr != null) {
						String classe = orgElementStr.getClass().toString();
						if (classe.equals("class java.lang.String")) {
							orgelements.addElement((String) orgEle.get("from[Subsidiary].businessobject.name"));
							org.setOrgChildList(orgelements);
						} else if (classe.equals("class matrix.util.StringList")) {
							orgelements.addAll((StringList) orgEle.get("from[Subsidiary].businessobject.name"));
							org.setOrgChildList(orgelements);
						}
					}
				}

				if (orgEle.containsKey("from[Company Department].businessobject.name")) {
					orgElementStr = orgEle.get("from[Company Department].businessobject.name");
					if (orgElementStr != null) {
						String classe = orgElementStr.getClass().toString();
						if (classe.equals("class java.lang.String")) {
							orgelements.addElement((String) orgEle.get("from[Company Department].businessobject.name"));
							org.setOrgChildList(orgelements);
						} else if (classe.equals("class matrix.util.StringList")) {
							orgelements.addAll((StringList) orgEle.get("from[Company Department].businessobject.name"));
							org.setOrgChildList(orgelements);
						}
					}
				}

				StringList managerlist = new StringList();

				managerlist.addElement((String) orgEle.get("owner"));
				org.setManagersList(managerlist);
				orgs.addOrganizationToList(org);
			}
		} // end while()
		return orgs;
	}

	/**
	 * Used to query all the Person from the Database
	 *
	 * @param context
	 *            The ENOVIA context object
	 * @param componentName
	 *            ENOVIA bus name
	 * @param vaultName
	 *            ENOVIA bus vault
	 * @param where
	 *            Clause
	 * @param selectArray
	 *            of result information required
	 * @return ListOfPersonType internal class containing list of Person Types
	 * @throws FrameworkException
	 */

	public static ListOfPersonType queryPerson(Context context, String componentName, String vaultName, String where, StringList selectArray)
			throws FrameworkException, TypeException, MatrixException {
		ListOfPersonType mbrs = new ListOfPersonType();
		StringList objectSelect = new StringList();
		MapList mabl;
		Map lstEle;

		objectSelect.addElement(SELECT_OBJECT_NAME);
		objectSelect.addElement("attribute[First Name]");
		objectSelect.addElement("attribute[Last Name]");
		objectSelect.addElement("attribute[Email Address]");
		objectSelect.addElement("attribute[Address]");
		objectSelect.addElement("attribute[City]");
		objectSelect.addElement("attribute[State/Region]");
		objectSelect.addElement("attribute[Postal Code]");
		objectSelect.addElement("attribute[Country]");
		objectSelect.addElement("attribute[Home Phone Number]");
		objectSelect.addElement("attribute[Work Phone Number]");
		objectSelect.addElement("attribute[Distinguished Name]");
		objectSelect.addElement("attribute[Title]");
		objectSelect.addElement("attribute[" + PeopleConstants.ATTRIBUTE_CASUAL_HOUR + "]");

		if (selectArray.contains("ORGANIZATIONS")) {
			objectSelect.addElement("to[Member].businessobject.name");
			objectSelect.addElement("to[Member].businessobject.type");
			objectSelect.addElement("to[Employee].businessobject.name"); // company
			objectSelect.addElement("to[Employee].attribute[Employment Type].value");
		}

		objectSelect.addElement("current"); // status of the object

		mabl = DomainObject.findObjects(context, DomainConstants.TYPE_PERSON, componentName, _STAR, _STAR, vaultName, where, true, objectSelect);
		Iterator itrLst = mabl.iterator();

		while (itrLst.hasNext()) {
			StringList dataIT = new StringList();
			String oData;
			int k;
			StringList oas = new StringList();
			StringList selectedOas = new StringList();
			lstEle = (Map) itrLst.next();
			PersonType mbr = new PersonType();
			mbr.setAttributesValuesFromDB(lstEle);

			if (context.getCustomData("PODDefinition") != null && context.getCustomData("PODDefinition").equals("PDSLogin")) {

				String res = MqlUtil.mqlCommand(context, "print person $1 select $2",
						new String[] { mbr.getAttributeValue("PLM_ExternalID"), "property[" + OnlineInstance + "]" });

				if (res.indexOf("value") != -1)
					mbr.setAttributeValue("Preferences", res.substring(res.indexOf("value") + 6, res.length()));

			} else {
				String res = SecurityContext.getPreferredSecurityContext(context, mbr.getAttributeValue("PLM_ExternalID"));

				if (res.equals("") || res.equals(null))
					;
				else
					mbr.setAttributeValue("Preferences", res);
			}

			Object ogas;
			if (selectArray.contains("ORGANIZATIONS")) {
				ogas = lstEle.get("to[Member].businessobject.name");
				if (ogas != null) {

					StringTokenizer tokens = new StringTokenizer((String) ogas, "\u0007");

					while (tokens.hasMoreTokens()) {
						oas.addElement(tokens.nextToken());
					}

					ogas = lstEle.get("to[Member].businessobject.type");
					if (ogas != null) {
						k = 0;
						tokens = new StringTokenizer((String) ogas, "\u0007");

						// keep only the members whose related object is an organization
						while (tokens.hasMoreTokens()) {
							oData = tokens.nextToken();

							if (oData.equals(TYPE_COMP) || oData.equals(TYPE_BU) || oData.equals(TYPE_DEPT) || oData.equals(TYPE_ORG))
								selectedOas.addElement(oas.get(k));
							k++;
						}
					}

				}
			}

			mbr.setOrgList(selectedOas);

			if (selectArray.contains("SECCONTEXTS") || selectArray.contains("ACCREDITATION")) {
				Person person = Person.getPerson(context, mbr.getAttributeValue("PLM_ExternalID"));

				if (selectArray.contains("SECCONTEXTS")) {

					if (context.getCustomData("PODDefinition") != null && context.getCustomData("PODDefinition").equals("PDSLogin")) {
						StringList sc = person.getRoleAssignments(context);
						for (int i = 0; i < sc.size(); i++) {

							String role = PropertyUtil.getSchemaProperty(context, sc.get(i));
							if (role.startsWith("ctx::") == false)
								dataIT.addElement(role);
						}

					} else {

						for (Iterator it = SecurityContext.getSecurityContexts(context, person, _STAR, new StringList("name"), "").iterator(); it
								.hasNext();) {
							Map innerMap = (Map) it.next();
							dataIT.addElement((String) innerMap.get(SELECT_OBJECT_NAME));
						}

					}
				}

				mbr.setContextList(dataIT);

				if (selectArray.contains("ACCREDITATION")) {
					String accreditation = PeopleUtil.getPersonAccreditation(context, person);
					if (accreditation != null && accreditation.length() > 0) {
						mbr.setAttributeValue("Accreditation", accreditation);
					}
				}
			}
			mbrs.addPersonToList(mbr);

		} // end while()

		if (selectArray.contains("SECCONTEXTS") && !mabl.isEmpty() && context.getCustomData("PODDefinition") != null
				&& context.getCustomData("PODDefinition").equals("PDSLogin"))
			context.removeFromCustomData("PODDefinition");

		return mbrs;

	}

	public static StringList getContextsWithoutCtx(StringList context) {
		StringList SetRole = new StringList();
		for (int i = 0; i < context.size(); i++) {
			String role = context.get(i);
			if (role.indexOf("ctx::") == -1)
				SetRole.add(role);
			else
				SetRole.add(role.substring("ctx::".length()));
		}
		return SetRole;
	}

	/**
	 * Used to expand from a Business object
	 *
	 * @param matrixCTX
	 *            The ENOVIA context object
	 * @param substObj
	 *            subsititute object
	 * @param relName
	 *            ENOVIA Relationship name
	 * @return map result
	 */

	public static Map getParentOrganization(Context matrixCTX, Organization substObj, String relName) throws FrameworkException {

		MapList mpres; // To handle output resules in the form of Map
		// Used for defining the select List
		StringList busSelects = new StringList();
		StringList relSelects = new StringList();
		busSelects.addElement(SELECT_OBJECT_NAME);
		busSelects.addElement(SELECT_OBJECT_ID);
		Map mpreturn = new HashMap();

		relSelects.addElement(DomainConstants.RELATIONSHIP_DIVISION);
		relSelects.addElement(DomainConstants.RELATIONSHIP_COMPANY_DEPARTMENT);
		mpres = substObj.getRelatedObjects(matrixCTX, _STAR, ORG, true, false, 1, busSelects, relSelects, "", "", "", "", null);

		if (!mpres.isEmpty()) {
			Map mpres_map = null;
			Iterator itr = mpres.iterator();
			while (itr.hasNext()) {
				mpres_map = (Map) itr.next();
				mpreturn = mpres_map;
			}
		}
		return mpreturn;
	}

	/**
	 * Used to get Persons assigned to the security contexts
	 *
	 * @param matMatrixCtx
	 *            The ENOVIA context object
	 * @param selectedOperation
	 *            security context names
	 * @return list result
	 */

	public static StringList getPersonAssignedToSecurityCtxs(Context matMatrixCtx, StringList selectedOperation) throws MatrixException, Exception {
		StringList assignedPersons = new StringList();
		StringList members = new StringList();

		StringList objectSelectCont = new StringList();

		objectSelectCont.addElement("id");
		objectSelectCont.addElement("name");

		StringBuffer contextes = new StringBuffer();
		for (Iterator it = selectedOperation.iterator(); it.hasNext();) {

			contextes.append(it.next());
			if (it.hasNext())
				contextes.append(",");
		}

		for (Iterator iterator = SecurityContext.getSecurityContexts(matMatrixCtx, contextes.toString(), objectSelectCont, "").iterator(); iterator
				.hasNext();) {
			Map map = (Map) iterator.next();
			SecurityContext sctx = new SecurityContext((String) map.get("id"));
			try {
				sctx.open(matMatrixCtx);
			} catch (MatrixException m) {
				continue;
			}
			for (Iterator iterator2 = sctx.getPersonAssignments(matMatrixCtx, _STAR, objectSelectCont, "").iterator(); iterator2.hasNext();) {
				Map map2 = (Map) iterator2.next();
				String memberName = (String) map2.get("name");

				if (!members.contains(memberName)) {
					members.addElement(memberName);
				}
			}
		}
		assignedPersons = members;

		return assignedPersons;
	}

	public static boolean isCloudLoginKey(ServiceKey k) throws Exception {

		try {
			Hashtable keyCredentials;
			String appID;

			keyCredentials = (Hashtable) ServiceKeyBlackBoxFactory.getBBInstance().getCredentialsFromKey(k);

			appID = (String) keyCredentials.get("infra:appID");
			debug(" | == Check Application ID : " + appID);

			if (appID.indexOf("CLOUDLOGIN") == -1)
				return (false);
			else
				return (true);

		} catch (Exception e) {
			return (false);
		}

	}

	public static boolean manageOneTimeTicket(ServiceKey k, Context matrixCTX) throws Exception {

		try {
			Hashtable keyCredentials;
			keyCredentials = (Hashtable) ServiceKeyBlackBoxFactory.getBBInstance().getCredentialsFromKey(k);

			String oneTimeTicket = (String) keyCredentials.get(OneTimeTicket);
			debug(" | == OneTimeTicket present in the key: " + ((null != oneTimeTicket) && !oneTimeTicket.equals("")));

			String userName = (String) keyCredentials.get("User");
			debug(" | == User Value (from the key): " + userName);

			String systemTicket;
			if ((null != oneTimeTicket) && !oneTimeTicket.equals("")) {
				systemTicket = MqlUtil.mqlCommand(matrixCTX, "print person $1 select $2 dump $3",
						new String[] { userName, "property[" + OneTimeTicket + "]", "|" });
				debug(" | == OneTimeTicket read from the DB");

				if (systemTicket.contains(oneTimeTicket)) {

					debug(" | == OK : OneTimeTickets are identical");
					return (true);

				} else {
					debug(" | == KO : OneTimeTickets are differents");
					return (false);
				}

			} else {

				debug(" | == OK : There is no OneTimeTicket To check");
				return (true);
			}
		} 
		
		catch (Exception e) {
			e.printStackTrace();
			return (false);
		}
	}

	public static boolean removeOneTimeTicket(ServiceKey k, Context matrixCTX, String userName) throws Exception {

		try {
			Hashtable keyCredentials;
			keyCredentials = (Hashtable) ServiceKeyBlackBoxFactory.getBBInstance().getCredentialsFromKey(k);

			String oneTimeTicket = (String) keyCredentials.get(OneTimeTicket);

			if (null!=oneTimeTicket && !oneTimeTicket.equals("")) {
				MqlUtil.mqlCommand(matrixCTX, "mod person $1 rem property $2",
						new String[] { userName, OneTimeTicket });
			} else
			{

				return (true);
			}
		} 
		
		catch (Exception e) {
		
			e.printStackTrace();
			return (false);
		}
		return (true);
	}

	public static Context setContext(Context matrixCtx, int mode) throws Exception {

		if (mode == 1 || mode == 2) {
			Person person = Person.getPerson(matrixCtx);

			String currentSecurityCtx = SecurityContext.getPreferredSecurityContext(matrixCtx, person.getName());

			String family = SecurityContext.getSecurityContext(matrixCtx, currentSecurityCtx).getRole(matrixCtx).getFamily(matrixCtx);
			if (family.equals("Admin") || family.equals("LocalAdmin"))
				matrixCtx.resetRole(PLMUtil.ContextToM1Role(currentSecurityCtx));
			else {

				MapList mpres = SecurityContext.getSecurityContexts(matrixCtx, person, "*Admin*", new StringList(DomainObject.SELECT_NAME), "");
				if (mode == 1) {
					if (mpres.size() == 0) {
						mpres = SecurityContext.getSecurityContexts(matrixCtx, person, "*", new StringList(DomainObject.SELECT_NAME), "");
						if (mpres.size() == 0)
							throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, "Person does not have any Security Context");
					}

				} else if (mode == 2) {
					if (mpres.size() == 0)
						throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, "Not Autorized To create");
				}

				matrixCtx.resetRole(PLMUtil.ContextToM1Role((String) mpres.get(0).get(DomainObject.SELECT_NAME)));
			}

		}

		return matrixCtx;
	}

	public static Context addRoleOnContext(Context matrixCTX, int mode) throws Exception {
		String role = matrixCTX.getRole();
		if (null == matrixCTX.getApplication())
			matrixCTX.setApplication("VPLM");
		if (role.equals("")) {

			setContext(matrixCTX, mode);

		}
		return matrixCTX;
	}

	public static Context createContextFromPLMKey(ServiceKey k, int mode) throws Exception {

		Hashtable keyCredentials = null;
		String appID = null;
		debug("createContextFromPLMKey");

		if (k != null) {
			Object request = k.getRequest();

			if (request != null) {
				Context matrixCTX = new PLMSecurityLogin().getLoggedInContext(request);

				if (matrixCTX != null) {
					matrixCTX.setApplication("VPLM");
					return (matrixCTX);
				}

			}
		}

		Context matrixCTX = null;

		try {

			debug(" | Key Value : " + k);
			matrixCTX = (Context) ServiceKeyBlackBoxFactory.getBBInstance().getContextFromKey(k);
			keyCredentials = (Hashtable) ServiceKeyBlackBoxFactory.getBBInstance().getCredentialsFromKey(k);
			debug(" | Key Credentials  : " + (keyCredentials == null ? null : keyCredentials.keySet()));

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

		debug(" | Context connected   : " + matrixCTX.isConnected());
		debug(" | Context Application   : " + matrixCTX.getApplication());
		debug(" | Context Vault   : " + matrixCTX.getVault());

		if (!matrixCTX.isConnected()) {

			matrixCTX.setApplication("VPLM");
			matrixCTX.setVault("vplm");

			appID = (String) keyCredentials.get("infra:appID");

			try {
				if (appID.indexOf("PDSLOGIN") != -1) {
					matrixCTX.setOnlineInstanceId((String) keyCredentials.get("OnlineInstance"));
					matrixCTX.setCustomData("PODDefinition", "PDSLogin");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			matrixCTX.connect();

		} else {

			if (null == matrixCTX.getApplication())
				matrixCTX.setApplication("VPLM");
			matrixCTX.setVault("vplm");

		}

		setContext(matrixCTX, mode);

		return matrixCTX;

	} // end createContextFromPLMKey()

}
