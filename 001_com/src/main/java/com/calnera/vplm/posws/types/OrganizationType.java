/*
 * Holds one organization's ten scalar attributes in a string-keyed map, plus four string lists for
 * children, two user lists and managers. Each list is kept both in a field and under a map entry
 * of the same name. setAttributeValues and setAttributesValuesFromDB read values keyed by database
 * attribute names such as "attribute[City]". getAttributesToSetMatrixAttributes and the two
 * parallel arrays turn the scalars back into database names and values. Other getters regroup the
 * map into address, element and XML-attribute maps, and the list setters update field and map
 * entry together.
 */
package com.calnera.vplm.posws.types;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

public class OrganizationType {
	/*** About Organization Object Type Declaration ***/

	/* XML Attributes */
	public static final String PLM_ExternalID = "PLM_ExternalID";

	/* XML_Elements */
	public static final String V_name = "V_name";

	public static final String Street = "Street";

	public static final String City = "City";

	public static final String State = "State";

	public static final String PostalCode = "PostalCode";

	public static final String Country = "Country";

	public static final String V_distinguished_name = "V_distinguished_name";

	public static final String Org_Type = "Org_Type";

	public static final String Org_Parent = "Org_Parent";

	/**
	 * Keys are the ten constants above plus "Org_Child", "Users_Op", "Users_Hier" and "Managers";
	 * scalar values are strings and list values are StringLists.
	 */
	private Map mapAttributes = new HashMap();

	/* XML Lists */
	private StringList Org_Child;

	private StringList Users_Op;

	private StringList Users_Hier;

	private StringList Managers;

	/**
	 * The lists are created first because the map entries below read them through the getters; in
	 * the other order the map would hold nulls.
	 */
	public OrganizationType() {
		Org_Child = new StringList();
		Users_Op = new StringList();
		Users_Hier = new StringList();
		Managers = new StringList();

		mapAttributes.put(PLM_ExternalID, "");
		mapAttributes.put(V_name, "");
		mapAttributes.put(Street, "");
		mapAttributes.put(City, "");
		mapAttributes.put(State, "");
		mapAttributes.put(PostalCode, "");
		mapAttributes.put(Country, "");
		mapAttributes.put(V_distinguished_name, "");
		mapAttributes.put(Org_Type, "");
		mapAttributes.put(Org_Parent, "");
		mapAttributes.put("Org_Child", getOrgChildList());
		mapAttributes.put("Users_Op", getUsersOpList());
		mapAttributes.put("Users_Hier", getUsersHierList());
		mapAttributes.put("Managers", getManagersList());

	}

	/**
	 * Absent keys become null entries and null list fields, and a value of the wrong type throws
	 * ClassCastException at its cast. The fields and map entries reference the very lists found in
	 * the argument.
	 */
	public OrganizationType(Map orgAttributes) {

		mapAttributes.put(PLM_ExternalID, (String) orgAttributes
				.get(PLM_ExternalID));
		mapAttributes.put(V_name, (String) orgAttributes.get(V_name));
		mapAttributes.put(Street, (String) orgAttributes.get(Street));
		mapAttributes.put(City, (String) orgAttributes.get(City));
		mapAttributes.put(State, (String) orgAttributes.get(State));
		mapAttributes.put(PostalCode, (String) orgAttributes.get(PostalCode));
		mapAttributes.put(Country, (String) orgAttributes.get(Country));
		mapAttributes.put(V_distinguished_name, (String) orgAttributes
				.get(V_distinguished_name));
		mapAttributes.put(Org_Type, (String) orgAttributes.get(Org_Type));
		mapAttributes.put(Org_Parent, (String) orgAttributes.get(Org_Parent));
		mapAttributes.put("Org_Child", (StringList) orgAttributes.get("Org_Child"));
		mapAttributes.put("Users_Op", (StringList) orgAttributes.get("Users_Op"));
		mapAttributes.put("Users_Hier", (StringList) orgAttributes.get("Users_Hier"));
		mapAttributes.put("Managers", (StringList) orgAttributes.get("Managers"));
		this.Org_Child = (StringList) orgAttributes.get("Org_Child");
		this.Users_Op = (StringList) orgAttributes.get("Users_Op");
		this.Users_Hier = (StringList) orgAttributes.get("Users_Hier");
		this.Managers = (StringList) orgAttributes.get("Managers");
	}

	/**
	 * All values are stored as given, with no checks or copies, so the caller's lists are shared
	 * with this object.
	 */
	public OrganizationType(String sPLM_ExternalID, String sV_name,
			String sStreet, String sCity, String sState, String sPostalCode,
			String sCountry, String sV_ditinguished_name, String sOrg_Type,
			String sOrg_Parent, StringList lOrg_Child, StringList lUsers_Op,
			StringList lUsers_Hier, StringList lManagers) {

		mapAttributes.put(PLM_ExternalID, sPLM_ExternalID);
		mapAttributes.put(V_name, sV_name);
		mapAttributes.put(Street, sStreet);
		mapAttributes.put(City, sCity);
		mapAttributes.put(State, sState);
		mapAttributes.put(PostalCode, sPostalCode);
		mapAttributes.put(Country, sCountry);
		mapAttributes.put(V_distinguished_name, sV_ditinguished_name);
		mapAttributes.put(Org_Type, sOrg_Type);
		mapAttributes.put(Org_Parent, sOrg_Parent);
		mapAttributes.put("Org_Child", lOrg_Child);
		mapAttributes.put("Users_Op", lUsers_Op);
		mapAttributes.put("Users_Hier", lUsers_Hier);
		mapAttributes.put("Managers", lManagers);

		Org_Child = lOrg_Child;
		Users_Op = lUsers_Op;
		Users_Hier = lUsers_Hier;
		Managers = lManagers;
	}

	/**
	 * Only the ten scalar keys are readable; a list key throws TypeException and a null key throws
	 * NullPointerException. The result is null when the stored entry is null.
	 */
	public String getAttributeValue(String key) throws TypeException {

		String result = "";

		if (key.equals(PLM_ExternalID) || key.equals(V_name)
				|| key.equals(Street) || key.equals(City) || key.equals(State)
				|| key.equals(Country) || key.equals(PostalCode)
				|| key.equals(V_distinguished_name) || key.equals(Org_Type)
				|| key.equals(Org_Parent)) {
			result = (String) mapAttributes.get(key);
		} else {
			throw new TypeException(
					"Object Key Not Found, Operation Failed");
		}
		return result;
	}

	/**
	 * Returns three nested maps under "Attributes", "Elements" and "Adsress"; callers must use
	 * that last key exactly as spelled here.
	 */
	public Map getOrganizationValues() {
		Map returnMap = new HashMap();

		returnMap.put("Attributes", getOrgXMLAttributesNames());
		returnMap.put("Elements", getOrgXMLElementsNames());
		returnMap.put("Adsress", getOrgAddressAttributesName());

		return returnMap;
	}

	/**
	 * Builds a new map of the five address values, so adding to or removing from it leaves this
	 * object unchanged.
	 */
	public Map getOrgAddressAttributesName() {

		Map returnMap = new HashMap();

		returnMap.put(State, mapAttributes.get(State));
		returnMap.put(Street, mapAttributes.get(Street));
		returnMap.put(PostalCode, mapAttributes.get(PostalCode));
		returnMap.put(Country, mapAttributes.get(Country));
		returnMap.put(City, mapAttributes.get(City));
		return returnMap;
	}

	/*******************************************************************************************
	 * 
	 * This method retrieves all organization elements and stores them into a
	 * Map
	 * 
	 * @return Map
	 *******************************************************************************************/
	public Map getOrgXMLElementsNames() {
		// The four lists come from the fields, not the map entries; the two hold the same list
		// whenever it was set through a constructor or setter.
		Map returnMap = new HashMap();
		returnMap.put(V_name, mapAttributes.get(V_name));
		returnMap.put(V_distinguished_name, mapAttributes
				.get(V_distinguished_name));
		returnMap.put(Org_Type, mapAttributes.get(Org_Type));
		returnMap.put(Org_Parent, mapAttributes.get(Org_Parent));
		returnMap.put("Org_Child", this.Org_Child);
		returnMap.put("Users_Op", this.Users_Op);
		returnMap.put("Users_Hier", this.Users_Hier);
		returnMap.put("Managers", this.Managers);
		return returnMap;
	}

	/**
	 * Only the external ID is returned as an XML attribute; the remaining scalars are split
	 * between the element and address maps.
	 */
	public Map getOrgXMLAttributesNames() {

		Map returnMap = new HashMap();

		returnMap.put(PLM_ExternalID, mapAttributes.get(PLM_ExternalID));

		return returnMap;

	}

	/**
	 * This method set an Organization attribute value to the attribute include
	 * in the Map object.
	 * 
	 * @param String
	 *            The name of the attribute
	 * @param String
	 *            The value of the attribute
	 */
	public void setAttributeValue(String key, String value)
			throws TypeException {

		if (key.equals(PLM_ExternalID) || key.equals(V_name)
				|| key.equals(Street) || key.equals(City) || key.equals(State)
				|| key.equals(PostalCode) || key.equals(Country)
				|| key.equals(V_distinguished_name) || key.equals(Org_Type)
				|| key.equals(Org_Parent)) {
			// Only the ten scalar keys are replaced here, and a list key throws TypeException like
			// any unknown key.
			mapAttributes.put(key, value);
		} else {

			throw new TypeException(
					"Object Key Not Found or Can't Be Set, Operation Failed");
		}
	}

	/**
	 * Get the map of attributes of the current Organization object
	 */
	public Map getAttributesValues() {
		// Returns the live map, so changes a caller makes to it change this object.
		return mapAttributes;
	}

	/**
	 * Maps seven values to database attribute names, for example V_name to "Organization ID" and
	 * V_distinguished_name to "Organization Name". The external ID, type and parent are not
	 * included.
	 */
	public Map getAttributesToSetMatrixAttributes() {

		Map matrixAttributes = new HashMap();

		matrixAttributes.put("Organization ID",
				mapAttributes.get(V_name));
		matrixAttributes.put("Address",
				mapAttributes.get(Street));
		matrixAttributes.put("City",
				mapAttributes.get(City));
		matrixAttributes.put("State/Region",
				mapAttributes.get(State));
		matrixAttributes.put("Postal Code",
				mapAttributes.get(PostalCode));
		matrixAttributes.put("Country",
				mapAttributes.get(Country));
		matrixAttributes.put("Organization Name",
				mapAttributes.get(V_distinguished_name));

		return matrixAttributes;
	}

	/**
	 * Reads a selected-values map: "name" becomes the external ID and each "attribute[...]" key
	 * fills its scalar. Org_Type and Org_Parent are left unchanged, and the "Ctx_id" and
	 * "List_Org" entries are dropped from the map.
	 */
	public void setAttributeValues(Map elementAttributes) {
		this.mapAttributes.put(PLM_ExternalID, elementAttributes
				.get("name"));
		this.mapAttributes.put(V_name, elementAttributes
				.get("attribute[Organization ID]"));
		this.mapAttributes
				.put(Street, elementAttributes.get("attribute[Address]"));
		this.mapAttributes.put(City, elementAttributes
				.get("attribute[City]"));
		this.mapAttributes.put(State, elementAttributes
				.get("attribute[State/Region]"));
		this.mapAttributes.put(PostalCode, elementAttributes
				.get("attribute[Postal Code]"));
		this.mapAttributes.put(Country, elementAttributes
				.get("attribute[Country]"));
		this.mapAttributes.put(V_distinguished_name, elementAttributes
				.get("attribute[Organization Name]"));

		this.mapAttributes.remove("Ctx_id");
		this.mapAttributes.remove("List_Org");
		this.mapAttributes.put("Org_Child", (StringList) elementAttributes
				.get("Org_Child"));
		this.mapAttributes.put("Users_Op",
				(StringList) elementAttributes.get("Users_Op"));
		this.mapAttributes.put("Users_Hier", (StringList) elementAttributes
				.get("Users_Hier"));
		this.mapAttributes.put("Managers",
				(StringList) elementAttributes.get("Managers"));

		// The list fields get the same objects just stored in the map, keeping both views in step.
		this.Org_Child = (StringList) elementAttributes.get("Org_Child");
		this.Users_Op = (StringList) elementAttributes.get("Users_Op");
		this.Users_Hier = (StringList) elementAttributes.get("Users_Hier");
		this.Managers = (StringList) elementAttributes.get("Managers");
	}

	/**
	 * Fills the scalars from a selected-values map and also sets Org_Type from "type"; the four
	 * lists are not touched.
	 */
	public void setAttributesValuesFromDB(Map elementAttributes) {

		this.mapAttributes.put(PLM_ExternalID, elementAttributes
				.get("name"));
		this.mapAttributes.put(V_name, elementAttributes
				.get("attribute[Organization ID]"));
		this.mapAttributes
				.put(Street, elementAttributes.get("attribute[Address]"));
		this.mapAttributes.put(City, elementAttributes
				.get("attribute[City]"));
		this.mapAttributes.put(State, elementAttributes
				.get("attribute[State/Region]"));
		this.mapAttributes.put(PostalCode, elementAttributes
				.get("attribute[Postal Code]"));
		this.mapAttributes.put(Country, elementAttributes
				.get("attribute[Country]"));
		this.mapAttributes.put(V_distinguished_name, elementAttributes
				.get("attribute[Organization Name]"));
		this.mapAttributes.put(Org_Type, elementAttributes
				.get("type"));

		// The parent is the first non-empty name among the Company Department, Division and
		// Subsidiary relations. For example, department "" and division "D1" give "D1". When both
		// of the first two are empty, the Subsidiary value is used even if it is null or empty. A
		// non-String value for either of the first two keys throws ClassCastException.
		if (elementAttributes.get("to[Company Department].businessobject.name") != null
				&& ((String) elementAttributes
						.get("to[Company Department].businessobject.name"))
						.length() != 0)
			this.mapAttributes.put(Org_Parent, elementAttributes
					.get("to[Company Department].businessobject.name"));
		else if (elementAttributes.get("to[Division].businessobject.name") != null
				&& ((String) elementAttributes
						.get("to[Division].businessobject.name")).length() != 0)
			this.mapAttributes.put(Org_Parent, elementAttributes
					.get("to[Division].businessobject.name"));
		else
			this.mapAttributes.put(Org_Parent, elementAttributes
					.get("to[Subsidiary].businessobject.name"));

	}

	/**
	 * Get the list of strings that reference the Children Organization objects
	 * list element XML
	 * 
	 * @return StringList
	 */
	public StringList getOrgChildList() {
		return this.Org_Child;
	}

	/**
	 * Set the list of strings that reference the Children Organization objects
	 * list element XML
	 * 
	 */
	public void setOrgChildList(StringList lOrg_Child) {
		// Keeps field and map entry pointing at the same list so the element view and the
		// attribute map agree.
		this.Org_Child = lOrg_Child;
		mapAttributes.put("Org_Child", this.getOrgChildList());

	}

	/**
	 * Get the list of strings that reference the Owner users list element XML
	 * 
	 * @return StringList
	 */
	public StringList getUsersOpList() {
		return this.Users_Op;
	}

	/**
	 * Set the list of strings that reference the Owner users list element XML
	 * 
	 */
	public void setUsersOpList(StringList lUsers_Op) {
		this.Users_Op = lUsers_Op;
		mapAttributes.put("Users_Op", this.getUsersOpList());
	}

	/**
	 * Get the list of strings that reference the Inherted owner users list
	 * element XML
	 * 
	 * @return StringList
	 */
	public StringList getUsersHierList() {
		return this.Users_Hier;
	}

	/**
	 * Set the list of strings that reference the Inherted owner users list
	 * element XML
	 * 
	 */
	public void setUsersHierList(StringList lUsers_Hier) {
		this.Users_Hier = lUsers_Hier;
		mapAttributes.put("Users_Hier", this.getUsersHierList());

	}

	/**
	 * Get the list of strings that reference the Managers of an Organization
	 * object list element
	 * 
	 * @return StringList
	 */
	public StringList getManagersList() {
		return this.Managers;
	}

	/**
	 * Set the list of strings that reference the Managers of an Organization
	 * object list element
	 * 
	 */
	public void setManagersList(StringList lManagers) {
		this.Managers = lManagers;
		mapAttributes.put("Managers", this.getManagersList());

	}

	/**
	 * Seven names in a fixed order that getStringArrayOfAttributesValues repeats, so index i of
	 * one array pairs with index i of the other. For example, index 3 is "attribute[State/Region]"
	 * here and the State value there.
	 */
	public String[] getStringArrayOfSelectableAttributes() {

		String[] returnValue = new String[7];

		int index = 0;
		returnValue[index++] = "attribute[Organization ID]";
		returnValue[index++] = "attribute[Address]";
		returnValue[index++] = "attribute[City]";
		returnValue[index++] = "attribute[State/Region]";
		returnValue[index++] = "attribute[Postal Code]";
		returnValue[index++] = "attribute[Country]";
		returnValue[index++] = "attribute[Organization Name]";

		return returnValue;
	}

	/**
	 * Every key passed is one getAttributeValue accepts, so no TypeException arises from these
	 * calls; entries are null wherever the stored value is null.
	 */
	public String[] getStringArrayOfAttributesValues() throws TypeException {

		String[] returnValue = new String[7];

		int index = 0;
		returnValue[index++] = getAttributeValue(V_name);
		returnValue[index++] = getAttributeValue(Street);
		returnValue[index++] = getAttributeValue(City);
		returnValue[index++] = getAttributeValue(State);
		returnValue[index++] = getAttributeValue(PostalCode);
		returnValue[index++] = getAttributeValue(Country);
		returnValue[index++] = getAttributeValue(V_distinguished_name);

		return returnValue;
	}

} // OrganizationType
