/*
 * Holds one context's scalar attributes (external ID, id and title) in a string-keyed map. A
 * member list is kept both in a field and under the map key "Members". Constructors fill the map
 * from separate arguments or from another map, and setMembersList points the field and the map
 * entry at the same list. getAttributeValue and setAttributeValue accept only the three scalar
 * keys and reject any other key with TypeException.
 */
package com.calnera.vplm.posws.types;

import com.calnera.apps.domain.DomainConstants;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

public class ContextType {

	public static final String PLM_ExternalID = "PLM_ExternalID";

	public static final String V_id = "V_id";

	public static final String ATTRIBUTE_TITLE = DomainConstants.ATTRIBUTE_TITLE;

	public static final String SELECT_ATTRIBUTE_TITLE = DomainConstants.SELECT_ATTRIBUTE_TITLE;

	/**
	 * The title is stored under this key, which getContextTitle, setContextTitle and the two
	 * key-checked accessors use.
	 */
	public static final String TITLE = "V_Name";

	private Map mapAttributes = new HashMap();

	private StringList Members;

	/**
	 * Field and map entry start as two separate empty lists; they share one list only after
	 * setMembersList.
	 */
	public ContextType() {

		mapAttributes.put(PLM_ExternalID, "");
		mapAttributes.put(V_id, "");
		Members = new StringList();
		mapAttributes.put("Members", new StringList());
		mapAttributes.put(TITLE, "");

	}

	/**
	 * Keys absent from the source map become null entries, and a value of the wrong type throws
	 * ClassCastException at its cast.
	 */
	public ContextType(Map Ctx_object) {
		mapAttributes.put(PLM_ExternalID, (String) Ctx_object
				.get(PLM_ExternalID));
		mapAttributes.put(V_id, (String) Ctx_object.get(V_id));
		Members = new StringList();
		Members = (StringList) Ctx_object.get("Members");
		mapAttributes.put("Members", (StringList) Ctx_object.get("Members"));
		mapAttributes.put(TITLE, (String) Ctx_object.get(TITLE));
	}

	/**
	 * The title entry is not written here, so getContextTitle returns null until a title is set.
	 */
	public ContextType(String sPLM_ExternalID, String sV_id,
			StringList lMembers_List) {

		mapAttributes.put(PLM_ExternalID, sPLM_ExternalID);
		mapAttributes.put(V_id, sV_id);
		Members = lMembers_List;
		mapAttributes.put("Members", lMembers_List);

	}

	/******************************************** Title Constructor ****************************************/
	public ContextType(String sPLM_ExternalID, String sV_id,
			StringList lMembers_List, String sTitle) {

		this(sPLM_ExternalID, sV_id, lMembers_List);
		mapAttributes.put(TITLE, sTitle);
	}

	/**
	 * Only the three scalar keys are readable; "Members" or any other key throws TypeException,
	 * and a null key throws NullPointerException.
	 */
	public String getAttributeValue(String key) throws TypeException {

		String result = "";

		if (key.equals(PLM_ExternalID) || key.equals(V_id) || key.equals(TITLE)) {
			result = (String) mapAttributes.get(key);
		} else {
			throw new TypeException(
					"Object Key Not Found or Can't Be Set, Operation Failed");
		}
		return result;
	}

	/**
	 * Returns the live map, so changes a caller makes to it change this object.
	 */
	public Map getAttributesValues() {

		return mapAttributes;
	}

	public void setAttributesValues(Map mapAttributes) {

		// Each known key is copied from the argument, so a key missing there overwrites the
		// current value with null.
		this.mapAttributes.put(PLM_ExternalID, (String) mapAttributes
				.get(PLM_ExternalID));
		this.mapAttributes.put(V_id, (String) mapAttributes.get(V_id));
		this.Members = (StringList) mapAttributes.get("Members");
		this.mapAttributes.put("Members",
				(StringList) mapAttributes.get("Members"));
		this.mapAttributes.put(TITLE, (String) mapAttributes.get(TITLE));
	}

	public void setAttributeValue(String key, String value)
			throws TypeException {

		if (key.equals(PLM_ExternalID) || key.equals(V_id) || key.equals(TITLE)) {
			mapAttributes.remove(key);
			mapAttributes.put(key, value);
		} else {
			throw new TypeException(
					"Object Key Not Found or Can't Be Set, Operation Failed");
		}
	}

	public StringList getMembersList() {
		return this.Members;
	}

	public void setMembersList(StringList lMembers_List) {
		this.Members = lMembers_List;
		mapAttributes.remove("Members");
		mapAttributes.put("Members", this.getMembersList());
	}

	/*******************************************************************************************
	 * 
	 * This method retrives the title of a Context Object
	 * 
	 * @return String
	 *******************************************************************************************/
	public String getContextTitle() {
		return (String) mapAttributes.get(TITLE);
	}

	/*******************************************************************************************
	 * 
	 * This method set the title of a Context Object
	 * 
	 * @param String
	 *******************************************************************************************/
	public void setContextTitle(String title) throws Exception {

		// A null or empty title is ignored and the previous title stays.
		if (title != null && !title.isEmpty()) {
			mapAttributes.put(TITLE, title);
		}

	}

}
