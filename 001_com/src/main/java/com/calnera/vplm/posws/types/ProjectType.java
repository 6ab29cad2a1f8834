package com.calnera.vplm.posws.types;

import com.calnera.apps.domain.DomainConstants;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

/**
 * Holds a project's values in one map keyed by the constants below, plus separate fields for the
 * member, child and manager lists that are kept in step with the map by the list setters.
 */
public class ProjectType {
	public static final String PLM_ExternalID = "PLM_ExternalID";
	public static final String V_id = "V_id";
	public static final String Project_Parent = "Project_Parent";
	public static final String Accreditation = "Accreditation";
	public static final String Solution = "Solution";
	public static final String Family = "Family";
	public static final String Visibility = "Visibility";
	/**
	 * Taken from DomainConstants; neither title constant is read anywhere in this class, which
	 * stores the title under TITLE instead.
	 */
	public static final String ATTRIBUTE_TITLE 		  = DomainConstants.ATTRIBUTE_TITLE;
	public static final String SELECT_ATTRIBUTE_TITLE = DomainConstants.SELECT_ATTRIBUTE_TITLE;
	/**
	 * The project title is stored under the key "V_Name", not under the Title attribute name.
	 */
	public static final String TITLE 				 = "V_Name";
	public static final String Project_Parent_Title  = "Project_Parent_V_Name";
	public static final String Project_Child_Title   = "Project_Child_V_Name";
	
	/**
	 * The three lists are stored here under literal keys ("Members", "Project_Child", "Managers")
	 * that have no constants of their own.
	 */
	private Map mapAttributes = new HashMap();
	private StringList Members = new StringList();
	private StringList Project_Child = new StringList();
	private StringList Managers	= new StringList();

	/**
	 * ProjectType Constructor.
	 */
	public ProjectType() {
		// Seeds every key with an empty string or an empty list, so the getters return "" or an
		// empty list rather than null on a fresh object.
		mapAttributes.put(PLM_ExternalID, "");
		mapAttributes.put(Accreditation, "");
		mapAttributes.put(Solution, "");
		mapAttributes.put(Family, "");
		mapAttributes.put(Visibility, "");
		mapAttributes.put(V_id, "");
		mapAttributes.put(Project_Parent, "");
		// These list entries are separate objects from the fields of the same name, so they only
		// become the same reference once a list setter runs.
		mapAttributes.put("Members", new StringList());
		mapAttributes.put("Project_Child", new StringList());
		mapAttributes.put("Managers", new StringList());
		mapAttributes.put(TITLE, "");
		mapAttributes.put(Project_Parent_Title, "");
		mapAttributes.put(Project_Child_Title, new StringList());
	}

	/**
	 * ProjectType Constructor.
	 * 
	 * @param mapValues Contains all information received from request
	 */
	public ProjectType(Map mapValues) {
		// A key missing from mapValues yields null both here and in the map below, and a value of
		// the wrong type throws ClassCastException.
		Members = (StringList) mapValues.get("Members");
		Project_Child = (StringList) mapValues.get("Project_Child");
		Managers = (StringList) mapValues.get("Managers");
		
		mapAttributes.put(PLM_ExternalID, (String) mapValues.get(PLM_ExternalID));
		mapAttributes.put(Accreditation, (String) mapValues.get(Accreditation));
		mapAttributes.put(Solution, (String) mapValues.get(Solution));
		mapAttributes.put(Family, (String) mapValues.get(Family));
		mapAttributes.put(Visibility, (String) mapValues.get(Visibility));
		
		mapAttributes.put(V_id, (String) mapValues.get(V_id));
		mapAttributes.put(Project_Parent, (String) mapValues.get(Project_Parent));
		
		// The map and the fields hold the same list references as mapValues, so changes made to
		// those lists through the caller's map are seen here too.
		mapAttributes.put("Members", (StringList) mapValues.get("Members"));
		mapAttributes.put("Project_Child", (StringList) mapValues.get("Project_Child"));
		mapAttributes.put("Managers", (StringList) mapValues.get("Managers"));
		
		mapAttributes.put(TITLE, (String) mapValues.get(TITLE));
		mapAttributes.put(Project_Parent_Title, (String) mapValues.get(Project_Parent_Title));
		mapAttributes.put(Project_Child_Title, (StringList) mapValues.get(Project_Child_Title));
	}

	/**
	 * ProjectType Constructor.
	 * 
	 * @param externalID ProjectType External ID value
	 * @param vId 		 ProjectType vId value
	 * @param parent	 ProjectType parent value
	 * @param members	 ProjectType members value
	 * @param child 	 ProjectType child value
	 * @param managers   ProjectType managers value
	 * @param accreditation ProjectType accreditation value
	 * @param solution	ProjectType solution value
	 * @param family	ProjectType family value
	 * @param visibility	ProjectType visibility value
	 */
	public ProjectType(String externalID, String vId, String parent,
			StringList members, StringList child, StringList managers, String accreditation, String solution, String family, String visibility)
	{
		// The lists are kept by reference rather than copied, so a caller that changes them
		// afterwards changes this object too.
		Members = members;
		Project_Child = child;
		Managers = managers;
		
		// This constructor never sets TITLE, Project_Parent_Title or Project_Child_Title, so those
		// keys are absent and their getters return null.
		mapAttributes.put(PLM_ExternalID, externalID);
		mapAttributes.put(Accreditation, accreditation);
		mapAttributes.put(Solution, solution);
		mapAttributes.put(Family, family);
		mapAttributes.put(Visibility, visibility);
		
		mapAttributes.put(V_id, vId);
		mapAttributes.put(Project_Parent, parent);
		
		mapAttributes.put("Members", members);
		mapAttributes.put("Project_Child", child);
		mapAttributes.put("Managers", managers);
	}

	/**
	 * ProjectType Other Constructor.
	 * 
	 * @param externalID ProjectType External ID value
	 * @param vId 		 ProjectType vId value
	 * @param parent	 ProjectType parent value
	 * @param members	 ProjectType members value
	 * @param child 	 ProjectType child value
	 * @param managers   ProjectType managers value
	 * @param accreditation ProjectType accreditation value
	 * @param solution	ProjectType solution value
	 * @param family	ProjectType family value
	 * @param visibility	ProjectType visibility value
	 * @param title	ProjectType title value
	 * @param parentTitle	ProjectType parent title value
	 * @param childTitle	ProjectType child title value
	 */
	public ProjectType(String externalID, String title, String vId, String parent, String parentTitle,
			StringList members, StringList child, StringList childTitle, StringList managers, String accreditation, String solution, String family, String visibility)
	{
		// Delegates the shared fields first, then adds the three title keys that the shorter
		// constructor leaves unset.
		this(externalID, vId, parent, members, child, managers, accreditation, solution, family, visibility);
		
		mapAttributes.put(TITLE, title);
		mapAttributes.put(Project_Parent_Title, parentTitle);
		mapAttributes.put(Project_Child_Title, childTitle);
	}
	
	/**
	 * ProjectType getAttributeValue Method.
	 *  
	 * @param attributeName the name of attribute you want to get his corresponding value
	 * @return String the value of the attribute
	 * @exception TypeException if the attribute is not supported by this class or operation otherwise fails
	 */
	public String getAttributeValue(String attributeName) throws TypeException {
		
		// Only the nine single-valued keys are accepted; asking for a list key such as "Members"
		// or Project_Child_Title throws TypeException. A null attributeName throws
		// NullPointerException.
		if (attributeName.equals(PLM_ExternalID))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(V_id))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(Project_Parent))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(Accreditation))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(Family))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(Visibility))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(Solution))
			return (String) mapAttributes.get(attributeName);
		else if (attributeName.equals(TITLE))
			return (String) mapAttributes.get(TITLE);
		else if (attributeName.equals(Project_Parent_Title))
			return (String) mapAttributes.get(Project_Parent_Title);
		else {
			throw new TypeException("Object Key Not Found, Operation Failed");
		}
	}

	/**
	 * ProjectType getAttributesValues Method.
	 * 
	 * @return Map mapAttributes Map containing all attributes of the current object
	 */
	public Map getAttributesValues() {
		// Returns the live internal map, so changes made through it bypass the setters and can
		// leave the list fields out of step.
		return mapAttributes;
	}

	/**
	 * ProjectType setAttributesValues Method.
	 * 
	 * @param mapValues Map containing the values to be set
	 */
	public void setAttributesValues(Map mapValues) {
		// Assigns the fields first, because the puts below read them back through the getters.
		Members = (StringList) mapValues.get("Members");
		Project_Child = (StringList) mapValues.get("Project_Child");
		Managers = (StringList) mapValues.get("Managers");
		
		mapAttributes.put(PLM_ExternalID, (String) mapValues.get(PLM_ExternalID));
		mapAttributes.put(Accreditation, (String) mapValues.get(Accreditation));
		mapAttributes.put(Solution, (String) mapValues.get(Solution));
		mapAttributes.put(Family, (String) mapValues.get(Family));
		mapAttributes.put(Visibility, (String) mapValues.get(Visibility));
		
		mapAttributes.put(V_id, (String) mapValues.get(V_id));
		mapAttributes.put(Project_Parent, (String) mapValues.get(Project_Parent));
		
		// Removing before putting has the same result as a plain put on a HashMap.
		mapAttributes.remove("Members");
		mapAttributes.remove("Project_Child");
		mapAttributes.remove("Managers");
		
		mapAttributes.put("Members", getMembersList());
		mapAttributes.put("Project_Child", getProjectChildList());
		mapAttributes.put("Managers", getManagersList());
		
		mapAttributes.put(TITLE, (String) mapValues.get(TITLE));
		mapAttributes.put(Project_Parent_Title, (String) mapValues.get(Project_Parent_Title));
		
		mapAttributes.remove(Project_Child_Title);
		mapAttributes.put(Project_Child_Title, (StringList) mapValues.get(Project_Child_Title));
	}

	//Take only XML Attributes Names into a separate Map
	/**
	 * ProjectType getProjectXMLAttributesNames Method.
	 * 
	 * @return Map mapAttributes Map containing all Project corresponding attribute 
	 */	
	public Map getProjectXMLAttributesNames() {

		// A new map is built on each call, but the values in it are shared with this object.
		Map<Object,Object> tempMap = new HashMap<Object,Object>();

		tempMap.put(PLM_ExternalID, mapAttributes.get(PLM_ExternalID));
		tempMap.put(Accreditation, mapAttributes.get(Accreditation));
		tempMap.put(Solution, mapAttributes.get(Solution));
		tempMap.put(Family, mapAttributes.get(Family));
		tempMap.put(Visibility, mapAttributes.get(Visibility));

		return tempMap;

	}
	
	//Take only XML Elements (Particular Entities) Names into a separate Map
	/**
	 * ProjectType getProjectXMLElementsNames Method.
	 * 
	 * @return Map mapAttributes Map containing all Project corresponding element names
	 */
	public Map getProjectXMLElementsNames() {

		Map<Object,Object> tempMap = new HashMap<Object,Object>();

		// The lists are taken from the fields rather than the map; the two agree only while every
		// list change goes through the setters.
		tempMap.put(V_id, mapAttributes.get(V_id));
		tempMap.put(Project_Parent, mapAttributes.get(Project_Parent));
		tempMap.put("Members", Members);
		tempMap.put("Managers", Managers);
		tempMap.put("Project_Child", Project_Child);

		return tempMap;

	}

	/**
	 * ProjectType setAttributeValue Method.
	 * 
	 * @param attributeName  the name of attribute you want to set his corresponding value
	 * @param attributeValue the value of the attribute you want to set
	 * @exception TypeException if the attribute is not supported by this class or operation otherwise fails
	 */  
	public void setAttributeValue(String attributeName, String attributeValue)
			throws TypeException {
		// Accepts the same nine keys as getAttributeValue; lists must be set through their own
		// setters.
		if (attributeName.equals(PLM_ExternalID)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(V_id)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Project_Parent)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Accreditation)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Family)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Visibility)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Solution)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(TITLE)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} else if (attributeName.equals(Project_Parent_Title)) {
			mapAttributes.remove(attributeName);
			mapAttributes.put(attributeName, attributeValue);
		} 
		else {
			throw new TypeException(
					"Object Key Not Found or Can't Be Set, Operation Failed");
		}
	}

	/**
	 * ProjectType setMembersList Method.
	 * 
	 * @param members StringList containing all values of ProjectType members value
	 */
	public void setMembersList(StringList members) {
		// Updates both the field and its map entry so that getAttributesValues and
		// getProjectXMLElementsNames return the same list.
		Members = members;
		mapAttributes.remove("Members");
		mapAttributes.put("Members", getMembersList());
	}

	/**
	 * ProjectType getMembersList Method.
	 * 
	 * @return StringList Members containing all values of ProjectType members value
	 */
	public StringList getMembersList() {
		return Members;
	}

	/**
	 * ProjectType setProjectChildList Method.
	 * 
	 * @param child StringList containing all values of ProjectType child value
	 */
	public void setProjectChildList(StringList child) {
		Project_Child = child;
		mapAttributes.remove("Project_Child");
		mapAttributes.put("Project_Child", getProjectChildList());
	}

	/**
	 * ProjectType getProjectChildList Method.
	 * 
	 * @return StringList Project_Child containing all values of ProjectType child value
	 */  
	public StringList getProjectChildList() {
		return Project_Child;
	}

	/**
	 * ProjectType setManagersList Method.
	 * 
	 * @param managers StringList containing all values of ProjectType manager value
	 */  
	public void setManagersList(StringList managers) {
		Managers = managers;
		mapAttributes.remove("Managers");
		mapAttributes.put("Managers", getManagersList());
	}

	/**
	 * ProjectType getManagersList Method.
	 * 
	 * @return StringList Managers containing all values of ProjectType managers value
	 */  
	public StringList getManagersList() {
		return Managers;
	}

	/**
	 * ProjectType getProjectTitle Method.
	 * 
	 * @return String the value of ProjectType title
	 */  
	public String getProjectTitle() {
		return (String) mapAttributes.get(TITLE);
	}
	
	/**
	 * ProjectType setProjectTitle Method.
	 * 
	 * @param title String the value of ProjectType title
	 */  
	public void setProjectTitle(String title) throws Exception {
		// Null or empty titles are ignored, so the previous title stays. Unlike the other setters
		// this never throws, despite its declaration.
		if (title != null && !title.isEmpty())
			mapAttributes.put(TITLE, title);
	}
	
	/**
	 * ProjectType getProjectParentTitle Method.
	 * 
	 * @return String the value of ProjectType parent title
	 */
	public String getProjectParentTitle() {
		return (String) mapAttributes.get(Project_Parent_Title);
	}
	
	/**
	 * ProjectType getProjectChildTitles Method.
	 * 
	 * @return StringList the list of ProjectType Children titles
	 */
	public StringList getProjectChildTitles() {
		return (StringList) mapAttributes.get(Project_Child_Title);
	}
	
	/**
	 * ProjectType setProjectParentTitle Method.
	 * 
	 * @param parentTitle String the value of ProjectType parent title
	 */
	public void setProjectParentTitle(String parentTitle) {
		// No null or empty check here, unlike setProjectTitle.
		mapAttributes.put(Project_Parent_Title, parentTitle);
	}
	
	/**
	 * ProjectType setProjectChildTitles Method.
	 * 
	 * @param childTitles StringList the list of ProjectType Children titles
	 */
	public void setProjectChildTitles(StringList childTitles){
		mapAttributes.put(Project_Child_Title, childTitles);
	}
}
