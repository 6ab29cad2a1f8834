/*
 * Holds one license entry as a name, a grant date and a list of assigned user names. These are
 * stored in an attribute map under Name, Grant_Date and Assigned_Users, and the user list is also
 * kept in its own field. Constructors and setters write the map and the field together. The XML
 * helper methods split the values into an attribute map and an element map.
 */
package com.lanvebex.vplm.posws.types;

import com.calnera.vplm.posws.types.TypeException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

public class LicenseType {

	// Members
	private Map mapAttributes = new HashMap();

	private StringList Assigned_Users;

	// Constants

	public static final String Name = "Name";

	public static final String Grant_Date = "Grant_Date";

	// Constructors

	public LicenseType() {
		// The field and the map entry start as two separate empty lists, so adding to one does not
		// show in the other.
		mapAttributes.put(Name, "");
		mapAttributes.put(Grant_Date, new Date());
		Assigned_Users = new StringList();
		mapAttributes.put("Assigned_Users", new StringList());
	}

	public LicenseType(Map mapAttributesValues) {
		mapAttributes.put(Name, (String) mapAttributesValues.get(Name));
		mapAttributes.put(Grant_Date, mapAttributesValues
				.get(Grant_Date));
		Assigned_Users = new StringList();
		Assigned_Users = (StringList) mapAttributesValues.get("Assigned_Users");
		mapAttributes.put("Assigned_Users",
				(StringList) mapAttributesValues.get("Assigned_Users"));
	}

	public LicenseType(String CurrentLicense, Date GranDate,
			StringList Assigned_Users) {
		mapAttributes.put(Name, CurrentLicense);
		System.out.println("-----------" + GranDate);
		mapAttributes.put(Grant_Date, GranDate);
		this.Assigned_Users = Assigned_Users;
		mapAttributes.put("Assigned_Users", Assigned_Users);
	}

	// Methods

	public String getAttributeValue(String sAttributeKey) throws TypeException {
		// Only the Name key is readable here; any other key, including Grant_Date, throws
		// TypeException.
		if (sAttributeKey.equals(Name))
			return (String) mapAttributes.get(sAttributeKey);
		else
			throw new TypeException(
					"Object Key Not Found or Can't Be Set, Operation Failed");
	}

	/**
	 * Returns the internal map itself, so changes made by the caller alter this license.
	 */
	public Map getAttributesValues() {
		return mapAttributes;
	}

	public void setAttributesValues(Map attributesValues) {
		mapAttributes.put(Name, (String) attributesValues.get(Name));
		mapAttributes.put(Grant_Date, (Date) attributesValues.get(Grant_Date));
		Assigned_Users = (StringList) attributesValues.get("Assigned_Users");
		mapAttributes.put("Assigned_Users",
				(StringList) attributesValues.get("Assigned_Users"));
	}

	public void setAttributeValue(String attributeName, String attributeValue)
			throws TypeException {
		if (attributeName.equals(Name)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else
			throw new TypeException(
					"Object Key Not Found or Can't Be Set, Operation Failed");
	}

	public StringList getAssignedUsersList() {
		return Assigned_Users;
	}

	public void setMembersList(StringList members) {
		Assigned_Users = members;
		mapAttributes.remove("Assigned_Users");
		mapAttributes.put("Assigned_Users", getAssignedUsersList());
	}

	public Map getLicenseXMLAttributesNames() {
		Map map = new HashMap();
		map.put(Name, mapAttributes.get(Name));
		return map;
	}

	/**
	 * Assigned_Users is taken from the field, which after the default constructor is a different
	 * list from the one in the map.
	 */
	public Map getLicenseXMLElementsNames() {
		Map Tmap = new HashMap();
		Tmap.put(Grant_Date, mapAttributes.get(Grant_Date));
		Tmap.put("Assigned_Users", Assigned_Users);
		return Tmap;
	}

}
