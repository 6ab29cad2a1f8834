package com.calnera.vplm.posws.types;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

/**
 * Holds a role's values in one map plus a child list field that the setters keep in step with the
 * map entry "Role_Child".
 */
public class RoleType {
	public static final String PLM_ExternalID = "PLM_ExternalID";
	public static final String Solution = "Solution";
	public static final String Family = "Family";
	public static final String Accreditation = "Accreditation";
	public static final String V_id = "V_id";
	public static final String Role_Parent = "Role_Parent";
	private Map mapAttributes = new HashMap();
	private StringList Role_Child;

	/**
	 * RoleType Constructor.
	 */  
	public RoleType() {
		mapAttributes.put(PLM_ExternalID, "");
		mapAttributes.put(Solution, "");
		mapAttributes.put(Family, "");
		mapAttributes.put(Accreditation, "");
		mapAttributes.put(V_id, "");
		mapAttributes.put(Role_Parent, "");
		// The field and the map entry are two separate empty lists until setRoleChildList or
		// setAttributesValues gives them the same reference.
		Role_Child = new StringList();
		mapAttributes.put("Role_Child", new StringList());
	}
	
	/**
	 * RoleType Other Constructor.
	 * 
	 * @param mapValues Contains All information received from request
	 */ 
	public RoleType(Map mapValues) {
		mapAttributes.put(PLM_ExternalID, (String) mapValues.get(PLM_ExternalID));
		mapAttributes.put(Solution, (String) mapValues.get(Solution));
		mapAttributes.put(Family, (String) mapValues.get(Family));
		mapAttributes.put(Accreditation, (String) mapValues.get(Accreditation));
		mapAttributes.put(V_id, (String) mapValues.get(V_id));
		mapAttributes.put(Role_Parent, (String) mapValues.get(Role_Parent));
		// The empty list is replaced at once; if "Role_Child" is missing from mapValues, both the
		// field and the map entry end up null.
		Role_Child = new StringList();
		Role_Child = (StringList) mapValues.get("Role_Child");
		mapAttributes.put("Role_Child", (StringList) mapValues.get("Role_Child"));
	}

	/**
	 * RoleType Other Constructor.
	 * 
	 * @param externalID RoleType External ID value
	 * @param vId 		 RoleType vId value
	 * @param parent	 RoleType parent value
	 * @param child 	 RoleType child value
	 * @param accreditation RoleType accreditation value
	 * @param solution	RoleType solution value
	 * @param family	RoleType family value
	 */  
	public RoleType(String externalID,String vId, String parent, StringList child, String accreditation, String solution, String family) {
		// Values are stored as given, so null arguments become null entries.
		mapAttributes.put(PLM_ExternalID, externalID);
		mapAttributes.put(Solution, solution);
		mapAttributes.put(Family, family);
		mapAttributes.put(Accreditation, accreditation);
		mapAttributes.put(V_id, vId);
		mapAttributes.put(Role_Parent, parent);
		Role_Child = new StringList();
		// The caller's list is kept by reference, not copied, and the same reference goes into the
		// map.
		Role_Child = child;
		mapAttributes.put("Role_Child", child);
	}

	/**
	 * RoleType getAttributeValue Method.
	 * 
	 * @param attributeName the name of attribute you want to get his corresponding value
	 * @return String the value of the attribute
	 * @exception TypeException if the attribute is not supported by this class or operation otherwise fails
	 */  
	public String getAttributeValue(String attributeName) throws TypeException {
		
		// Only the six single-valued keys are accepted; "Role_Child" throws TypeException, so read
		// it with getRoleChildList.
		if (attributeName.equals(PLM_ExternalID))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(V_id))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(Role_Parent))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(Accreditation))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(Family))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(Solution))
			return (String) mapAttributes.get(attributeName);
		else {
			throw new TypeException("Object Key Not Found, Operation Failed");
		}
	}

	/**
	 * RoleType getAttributesValues Method.
	 * 
	 * @return Map mapAttributes Map containing all attributes of the current object
	 */
	public Map getAttributesValues() {
		// Returns the live internal map rather than a copy.
		return mapAttributes;
	}

	//Take only XML Attributes Names into a separate Map
	/**
	 * RoleType getRoleXMLAttributesNames Method.
	 * 
	 * @return Map mapAttributes Map containing all Role corresponding attribute 
	 */
	public Map getRoleXMLAttributesNames() {

		Map<Object,Object> tempMap = new HashMap<Object,Object>();

		tempMap.put(PLM_ExternalID, mapAttributes.get(PLM_ExternalID));
		tempMap.put(Accreditation, mapAttributes.get(Accreditation));
		tempMap.put(Solution, mapAttributes.get(Solution));
		tempMap.put(Family, mapAttributes.get(Family));

		return tempMap;

	}
	
	//Take only XML Elements (Particular Entities) Names into a separate Map
	/**
	 * RoleType getRoleXMLElementsNames Method.
	 * 
	 * @return Map mapAttributes Map containing all Role corresponding element names
	 */
	public Map getRoleXMLElementsNames() {

		Map<Object,Object> tempMap = new HashMap<Object,Object>();

		tempMap.put(V_id, mapAttributes.get(V_id));
		tempMap.put(Role_Parent, mapAttributes.get(Role_Parent));
		// Read from the field, not the map, so this matches getAttributesValues only after the
		// setters have synchronised them.
		tempMap.put("Role_Child", Role_Child);

		return tempMap;

	}

	/**
	 * RoleType setAttributesValues Method.
	 * 
	 * @param mapValues Map containing the values to be set
	 */
	public void setAttributesValues(Map mapValues) {
		
		mapAttributes.put(PLM_ExternalID, (String) mapValues.get(PLM_ExternalID));
		mapAttributes.put(Solution, (String) mapValues.get(Solution));
		mapAttributes.put(Family, (String) mapValues.get(Family));
		mapAttributes.put(Accreditation, (String) mapValues.get(Accreditation));
		
		mapAttributes.put(V_id, (String) mapValues.get(V_id));
		mapAttributes.put(Role_Parent, (String) mapValues.get(Role_Parent));
		
		// The field and the map entry receive the same reference taken from mapValues.
		Role_Child = (StringList) mapValues.get("Role_Child");
		mapAttributes.remove("Role_Child");
		mapAttributes.put("Role_Child", (StringList) mapValues.get("Role_Child"));
	}

	/**
	 * RoleType setAttributeValue Method.
	 * 
	 * @param attributeName  the name of attribute you want to set his corresponding value
	 * @param attributeValue the value of the attribute you want to set
	 * @exception TypeException if the attribute is not supported by this class or operation otherwise fails
	 */  
	public void setAttributeValue(String attributeName, String attributeValue)
			throws TypeException {
		if (attributeName.equals(PLM_ExternalID)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(V_id)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Role_Parent)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Accreditation)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Family)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Solution)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else {
			throw new TypeException(
					"Object Key Not Found or Can't Be Set, Operation Failed");
		}
	}
	
	/**
	 * RoleType setRoleChildList Method.
	 * 
	 * @param child StringList containing all values of RoleType child value
	 */
	public void setRoleChildList(StringList child) {
		// Keeps the field and the map entry pointing at the same list.
		Role_Child = child;
		mapAttributes.remove("Role_Child");
		mapAttributes.put("Role_Child", getRoleChildList());
	}

	/**
	 * RoleType getRoleChildList Method.
	 * 
	 * @return StringList Role_Child containing all values of RoleType child value
	 */
	public StringList getRoleChildList() {
		return Role_Child;
	}
}
