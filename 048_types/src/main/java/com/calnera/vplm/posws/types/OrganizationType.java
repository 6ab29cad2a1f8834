/*
 * Holds one organization as a single attribute map plus five StringList fields (children, child
 * titles, two user lists, managers) that are also stored in that map under literal keys.
 * Constructors and the two bulk loaders fill the map, either from positional arguments or from a
 * map keyed by select expressions such as "attribute[City]". The accessors reshape the map into
 * grouped sub-maps, into Matrix attribute names, or into two parallel arrays of select expressions
 * and values. Scalar get and set accept only the twelve constant keys, and the list setters write
 * both the field and the map entry.
 */
package com.calnera.vplm.posws.types;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

/**
 * Mutable value holder. Nothing is copied on the way in or out, so callers and this object share
 * the same list and map instances.
 */
public class OrganizationType {

	/**
	 * These twelve constants are both the keys of mapAttributes and the whitelist checked by
	 * getAttributeValue and setAttributeValue.
	 */
	public static final String 		PLM_ExternalID = "PLM_ExternalID";
	public static final String 		V_name = "V_name";
	public static final String 		Street = "Street";
	public static final String 		City = "City";
	public static final String 		State = "State";
	public static final String 		PostalCode = "PostalCode";
	public static final String 		Country= "Country";
	public static final String 		V_distinguished_name = "V_distinguished_name";
	public static final String 		Org_Type = "Org_Type";
	public static final String 		Org_Parent = "Org_Parent";
	public static final String 		Title = "Title";
	public static final String 		Org_Parent_Title = "Org_Parent_Title";
	
	/**
	 * Raw map holding Strings under the twelve constant keys and StringLists under "Org_Child",
	 * "Org_Child_Title", "Users_Op", "Users_Hier" and "Managers".
	 */
	private Map 						mapAttributes = new HashMap();

	@SuppressWarnings("unchecked")
	public OrganizationType(){

		// The lists must be created before the map entries below read them through the getters;
		// otherwise those map entries would be null.
		this.Org_Child = new StringList();
		this.Org_Child_Title = new StringList();
		this.Users_Op = new StringList();
		this.Users_Hier = new StringList();
		this.Managers = new StringList();

		// Every scalar key starts as "", so a fresh object returns "" rather than null from
		// getAttributeValue.
		this.mapAttributes.put(PLM_ExternalID, "");
		this.mapAttributes.put(Title,"");
		this.mapAttributes.put(V_name,"");
		this.mapAttributes.put(Street,"");
		this.mapAttributes.put(City,"");
		this.mapAttributes.put(State,"");
		this.mapAttributes.put(PostalCode,"");
		this.mapAttributes.put(Country,"");
		this.mapAttributes.put(V_distinguished_name,"");
		this.mapAttributes.put(Org_Type,"");
		this.mapAttributes.put(Org_Parent,"");
		this.mapAttributes.put(Org_Parent_Title,"");
		// The map holds the same list instances as the fields, so adding to a list obtained from a
		// getter shows up in both.
		this.mapAttributes.put("Org_Child",this.getOrgChildList());
		this.mapAttributes.put("Org_Child_Title",this.getOrgChildTitleList());
		this.mapAttributes.put("Users_Op",this.getUsersOpList());
		this.mapAttributes.put("Users_Hier",this.getUsersHierList());
		this.mapAttributes.put("Managers",this.getManagersList());
		
	}
	
	@SuppressWarnings("unchecked")
	public OrganizationType(Map mapAttr){
		
		// A missing key in mapAttr stores null, and a non-String value under one of these keys
		// throws ClassCastException.
		this.mapAttributes.put(PLM_ExternalID, (String) mapAttr.get(PLM_ExternalID));
		this.mapAttributes.put(Title, (String) mapAttr.get(Title));
		this.mapAttributes.put(V_name, (String) mapAttr.get(V_name));
		this.mapAttributes.put(Street, (String) mapAttr.get(Street));
		this.mapAttributes.put(City, (String) mapAttr.get(City));
		this.mapAttributes.put(State, (String) mapAttr.get(State));
		this.mapAttributes.put(PostalCode,(String) mapAttr.get(PostalCode));
		this.mapAttributes.put(Country,(String) mapAttr.get(Country));
		this.mapAttributes.put(V_distinguished_name, (String) mapAttr.get(V_distinguished_name));
		this.mapAttributes.put(Org_Type, (String) mapAttr.get(Org_Type));
		this.mapAttributes.put(Org_Parent, (String) mapAttr.get(Org_Parent));
		this.mapAttributes.put(Org_Parent_Title, (String) mapAttr.get(Org_Parent_Title));
		// Each list entry is cast to StringList; absent lists become null entries.
		this.mapAttributes.put("Org_Child", (StringList) mapAttr.get("Org_Child"));
		this.mapAttributes.put("Org_Child_Title", (StringList) mapAttr.get("Org_Child_Title"));
		this.mapAttributes.put("Users_Op", (StringList) mapAttr.get("Users_Op"));
		this.mapAttributes.put("Users_Hier", (StringList) mapAttr.get("Users_Hier"));
		this.mapAttributes.put("Managers", (StringList) mapAttr.get("Managers"));
			
		// The fields read the same mapAttr entries as the map lines above, so field and map entry
		// reference one instance.
		this.Org_Child = (StringList) mapAttr.get("Org_Child");
		this.Org_Child_Title = (StringList) mapAttr.get("Org_Child_Title");
		this.Users_Op = (StringList) mapAttr.get("Users_Op");
		this.Users_Hier = (StringList) mapAttr.get("Users_Hier");
		this.Managers = (StringList) mapAttr.get("Managers");
		
	}

	
	@SuppressWarnings("unchecked")
	public OrganizationType(String solution_externalID , String V_name, String Street, String City, String State, String PostalCode, 
			String Country, String V_distinguished_name, String Org_Type, String Org_Parent, StringList Org_Child, 
			StringList Users_Op, StringList Users_Hier, StringList Managers){
		
		// parameters shadow the key constants, so the keys are qualified with the class name
		this.mapAttributes.put(PLM_ExternalID, solution_externalID);
		// This overload stores no Title, Org_Parent_Title or Org_Child_Title entries and leaves
		// the Org_Child_Title field null. As a result getAttributeValue(Title) returns null for
		// objects built here.
		this.mapAttributes.put(OrganizationType.V_name, V_name);
		this.mapAttributes.put(OrganizationType.Street, Street);
		this.mapAttributes.put(OrganizationType.City, City);
		this.mapAttributes.put(OrganizationType.State, State);
		this.mapAttributes.put(OrganizationType.PostalCode, PostalCode);
		this.mapAttributes.put(OrganizationType.Country, Country);
		this.mapAttributes.put(OrganizationType.V_distinguished_name, V_distinguished_name);
		this.mapAttributes.put(OrganizationType.Org_Type, Org_Type);
		this.mapAttributes.put(OrganizationType.Org_Parent, Org_Parent);
		this.mapAttributes.put("Org_Child", Org_Child);
		this.mapAttributes.put("Users_Op", Users_Op);
		this.mapAttributes.put("Users_Hier", Users_Hier);
		this.mapAttributes.put("Managers", Managers);
		
		this.Org_Child = Org_Child;
		this.Users_Op = Users_Op;
		this.Users_Hier = Users_Hier;
		this.Managers = Managers;
	}
	
	
	
	@SuppressWarnings("unchecked")
	public OrganizationType(String solution_externalID , String title, String V_name, String Street, String City, String State, String PostalCode, 
			String Country, String V_distinguished_name, String Org_Type, String Org_Parent, String Org_Parent_Title, StringList Org_Child, StringList Org_Child_Title,
			StringList Users_Op, StringList Users_Hier, StringList Managers){
		
		// parameters shadow the key constants, so the keys are qualified with the class name
		mapAttributes.put(PLM_ExternalID, solution_externalID);
		// Unlike the shorter overload, this one fills every scalar key and all five lists, so the
		// map ends with all seventeen entries.
		mapAttributes.put(Title, title);
		mapAttributes.put(OrganizationType.V_name, V_name);
		mapAttributes.put(OrganizationType.Street, Street);
		mapAttributes.put(OrganizationType.City, City);
		mapAttributes.put(OrganizationType.State, State);
		mapAttributes.put(OrganizationType.PostalCode, PostalCode);
		mapAttributes.put(OrganizationType.Country, Country);
		mapAttributes.put(OrganizationType.V_distinguished_name, V_distinguished_name);
		mapAttributes.put(OrganizationType.Org_Type, Org_Type);
		mapAttributes.put(OrganizationType.Org_Parent, Org_Parent);
		mapAttributes.put(OrganizationType.Org_Parent_Title, Org_Parent_Title);
		mapAttributes.put("Org_Child", Org_Child);
		mapAttributes.put("Org_Child_Title", Org_Child_Title);
		mapAttributes.put("Users_Op", Users_Op);
		mapAttributes.put("Users_Hier", Users_Hier);
		mapAttributes.put("Managers", Managers);
		
		this.Org_Child = Org_Child;
		this.Org_Child_Title = Org_Child_Title;
		this.Users_Op = Users_Op;
		this.Users_Hier = Users_Hier;
		this.Managers = Managers;
	}

	
	
	
	/**
	 * Only the twelve scalar keys pass. For example, getAttributeValue("City") returns the stored
	 * city, while getAttributeValue("Managers") throws TypeException even though the map has that
	 * entry. A null key throws NullPointerException at key.equals.
	 */
	public String getAttributeValue(String key) throws TypeException {
		
		if (key.equals(PLM_ExternalID) || key.equals(V_name) || key.equals(Street) || 
			key.equals(City) || key.equals(State) || key.equals(Country) || key.equals(PostalCode) || 
			key.equals(V_distinguished_name) || key.equals(Title) || key.equals(Org_Parent_Title) || 
			key.equals(Org_Type) || key.equals(Org_Parent))
			
			return (String) this.mapAttributes.get(key);
		else 
			throw new TypeException("Object Key Not Found, Operation Failed");
	
	}
	
	
	/**
	 * Groups values for output: "Attributes", "Elements" and "Address" are the sub-maps built
	 * below.
	 */
	@SuppressWarnings("unchecked")
	public Map getOrganizationValues(){
		// Builds a fresh two-level map on each call from the three grouping methods below. Edits
		// to the outer map do not reach this object, but the inner values and lists are shared
		// references.
		Map tempMap = new HashMap();
		
		tempMap.put("Attributes", getOrgXMLAttributesNames());
		tempMap.put("Elements", getOrgXMLElementsNames());
		tempMap.put("Address",getOrgAddressAttributesName());
				
		return tempMap;
		
	}


	/**
	 * @return HashMap contains Organization Address attributes, not a single value
	 */
	@SuppressWarnings("unchecked")
	public Map getOrgAddressAttributesName(){
				
		// Collects only the five address keys, under the same constant names as in mapAttributes.
		Map tempMap = new HashMap();

		tempMap.put(State,this.mapAttributes.get(State));
		tempMap.put(Street,this.mapAttributes.get(Street));
		tempMap.put(PostalCode,this.mapAttributes.get(PostalCode));
		tempMap.put(Country,this.mapAttributes.get(Country));
		tempMap.put(City,this.mapAttributes.get(City));
		
		return tempMap;
	}
	
	
	@SuppressWarnings("unchecked")
	/**
	 * @return  HashMap contains Organization XML element names, not a single value
	 */
	public Map getOrgXMLElementsNames(){

		// Collects names, type, parent and parent title, plus the five lists.
		Map tempMap = new HashMap();

		tempMap.put(V_name,this.mapAttributes.get(V_name));
		tempMap.put(V_distinguished_name,this.mapAttributes.get(V_distinguished_name));
		tempMap.put(Org_Type,this.mapAttributes.get(Org_Type));
		tempMap.put(Org_Parent,this.mapAttributes.get(Org_Parent));
		tempMap.put(Org_Parent_Title,this.mapAttributes.get(Org_Parent_Title));
		// The lists come from the fields rather than from mapAttributes. The two agree as long as
		// lists are changed through the setters or constructors.
		tempMap.put("Org_Child",this.Org_Child);
		tempMap.put("Org_Child_Title",this.Org_Child_Title);
		tempMap.put("Users_Op",this.Users_Op);
		tempMap.put("Users_Hier",this.Users_Hier);
		tempMap.put("Managers",this.Managers);
		
		return tempMap;
				
	}
	
	
	
	/**
	 * @return HashMap contains Organization XML attribute names, not a single value
	 */
	@SuppressWarnings("unchecked")
	public Map getOrgXMLAttributesNames(){

		Map tempMap = new HashMap();

		// Only the external ID and title go into this group.
		tempMap.put(PLM_ExternalID,this.mapAttributes.get(PLM_ExternalID));
		tempMap.put(Title,this.mapAttributes.get(Title));
		
		return tempMap;
				
	}

	/**
	 * @param 	key is the required mapAttributes to define
	 * @param 	value the new attribute value to be assigned to the key
	 * @throws 	TypeException if the key is unknown or can't be set
	 */
	@SuppressWarnings("unchecked")
	public void setAttributeValue(String key, String value) throws TypeException{
		
		// Uses the same twelve-key whitelist as getAttributeValue, so list entries cannot be
		// replaced here; the list setters are the way to do that.
		if (key.equals(PLM_ExternalID) || key.equals(V_name)|| key.equals(Street)|| key.equals(City)|| key.equals(State)|| key.equals(PostalCode)|| key.equals(Country)||
				key.equals(V_distinguished_name) || key.equals(Org_Type)|| key.equals(Org_Parent)||key.equals(Title)|| key.equals(Org_Parent_Title))
			
				this.mapAttributes.put(key, value);
	
		else 
			throw new TypeException("Object Key Not Found or Can't Be Set, Operation Failed");
		
	}
	
	/**
	 * Returns the internal map itself, so a caller's put or remove changes this object directly.
	 */
	public Map getAttributesValues(){
		return this.mapAttributes;
	}
	
	
	@SuppressWarnings("unchecked")
	public Map getAttributesToSetMatrixAttributes(){
		
		// Renames keys to Matrix attribute names: V_name becomes "Organization ID" and
		// V_distinguished_name becomes "Organization Name". PLM_ExternalID, Title, Org_Type and
		// Org_Parent are not included.
		Map tempMap = new HashMap();

		//Assigning Object Organization Values with Matrix Attributes
		tempMap.put("Organization ID",mapAttributes.get(V_name));
		tempMap.put("Address",mapAttributes.get(Street));
		tempMap.put("City",mapAttributes.get(City));
		tempMap.put("State/Region",mapAttributes.get(State));
		tempMap.put("Postal Code",mapAttributes.get(PostalCode));
		tempMap.put("Country",mapAttributes.get(Country));
		tempMap.put("Organization Name",mapAttributes.get(V_distinguished_name));
		
		return tempMap;

	}
	
	
	/**
	 * @param 	attMap is used to set object mapAttributes
	 */
	@SuppressWarnings("unchecked")
	public void setAttributeValues(Map attMap){

		// attMap is keyed by select expressions: "name" feeds PLM_ExternalID and "attribute[X]"
		// feeds the matching field. A key missing from attMap stores null.
		this.mapAttributes.put(PLM_ExternalID, attMap.get("name"));
		this.mapAttributes.put(Title, attMap.get("attribute[Title]"));
		this.mapAttributes.put(V_name, attMap.get("attribute[Organization ID]"));
		this.mapAttributes.put(Street, attMap.get("attribute[Address]"));
		this.mapAttributes.put(City,  attMap.get("attribute[City]"));
		this.mapAttributes.put(State, attMap.get("attribute[State/Region]"));
		this.mapAttributes.put(PostalCode,  attMap.get("attribute[Postal Code]"));
		this.mapAttributes.put(Country, attMap.get("attribute[Country]"));
		this.mapAttributes.put(V_distinguished_name, attMap.get("attribute[Organization Name]"));

		this.mapAttributes.remove("Ctx_id");
		this.mapAttributes.remove("List_Org");

		//Assigning Organization ( Childs , Users and Manager ) lists
		this.mapAttributes.put("Org_Child",(StringList) attMap.get("Org_Child"));
		this.mapAttributes.put("Org_Child_Title",(StringList) attMap.get("Org_Child_Title"));
		this.mapAttributes.put("Users_Op",(StringList) attMap.get("Users_Op"));
		this.mapAttributes.put("Users_Hier",(StringList) attMap.get("Users_Hier"));
		this.mapAttributes.put("Managers",(StringList) attMap.get("Managers"));
		
		this.Org_Child = (StringList) attMap.get("Org_Child");
		this.Org_Child_Title = (StringList) attMap.get("Org_Child_Title");
		this.Users_Op = (StringList) attMap.get("Users_Op");
		this.Users_Hier = (StringList) attMap.get("Users_Hier");
		this.Managers = (StringList) attMap.get("Managers");

	}
	
	
	/**
	 * @param 	attMap is used to set object mapAttributes
	 */
	@SuppressWarnings("unchecked")
	public void setAttributesValuesFromDB(Map attMap){

		// Same nine mappings as setAttributeValues, plus "type" into Org_Type. The list fields and
		// list entries are left unchanged, so lists loaded earlier remain.
		this.mapAttributes.put(PLM_ExternalID, attMap.get("name"));
		this.mapAttributes.put(Title, attMap.get("attribute[Title]"));
		this.mapAttributes.put(V_name, attMap.get("attribute[Organization ID]"));
		this.mapAttributes.put(Street, attMap.get("attribute[Address]"));
		this.mapAttributes.put(City,  attMap.get("attribute[City]"));
		this.mapAttributes.put(State, attMap.get("attribute[State/Region]"));
		this.mapAttributes.put(PostalCode,  attMap.get("attribute[Postal Code]"));
		this.mapAttributes.put(Country, attMap.get("attribute[Country]"));
		this.mapAttributes.put(V_distinguished_name, attMap.get("attribute[Organization Name]"));
		this.mapAttributes.put(Org_Type, attMap.get("type"));
		
		// The parent is taken from the first of Company Department, Division and Subsidiary whose
		// name is non-null and non-empty. For example, a department name of "" and a division name
		// "D1" gives Org_Parent "D1". The Subsidiary value is stored even when it is null or
		// empty.
		if(attMap.get("to[Company Department].businessobject.name") != null && ((String) attMap.get("to[Company Department].businessobject.name")).length() != 0)
			this.mapAttributes.put(Org_Parent, attMap.get("to[Company Department].businessobject.name"));
		else if (attMap.get("to[Division].businessobject.name") != null && ((String) attMap.get("to[Division].businessobject.name")).length() != 0)
			this.mapAttributes.put(Org_Parent, attMap.get("to[Division].businessobject.name"));
		else
			this.mapAttributes.put(Org_Parent, attMap.get("to[Subsidiary].businessobject.name"));

		// The title is chosen by the same order but independently of the name. If a department has
		// a non-empty name but an empty title, Org_Parent comes from the department while
		// Org_Parent_Title comes from Division or Subsidiary.
		if(attMap.get("to[Company Department].from.attribute[Title]") != null && ((String) attMap.get("to[Company Department].from.attribute[Title]")).length() != 0)
			this.mapAttributes.put(Org_Parent_Title, attMap.get("to[Company Department].from.attribute[Title]"));
		else if (attMap.get("to[Division].from.attribute[Title]") != null && ((String) attMap.get("to[Division].from.attribute[Title]")).length() != 0)
			this.mapAttributes.put(Org_Parent_Title, attMap.get("to[Division].from.attribute[Title]"));
		else
			this.mapAttributes.put(Org_Parent_Title, attMap.get("to[Subsidiary].from.attribute[Title]"));

	}
	
	/**
	 * 
	 * Organization Management Extension Item Members
	 * 
	 */
	
	
	private StringList Org_Child;
	/**
	 * These fields duplicate the map entries of the same names. They stay null unless a
	 * constructor or setter supplies a list.
	 */
	private StringList Org_Child_Title;
	private StringList Users_Op;
	private StringList Users_Hier;
	private StringList Managers;
	
	

	/**
	 * @return StringList contains Organization childs
	 */
	public StringList getOrgChildList(){
		return this.Org_Child;
	}

	
	/**
	 * @return StringList contains Organization child titles
	 */
	public StringList getOrgChildTitleList(){
		return this.Org_Child_Title;
	}
	
	/**
	 * @param 	tempList list replacing the current Organization childs
	 */
	@SuppressWarnings("unchecked")
	public void setOrgChildList(StringList tempList){

		// The field is set first, and then the map entry is taken through the getter, so both end
		// up referencing tempList.
		this.Org_Child = tempList;
		this.mapAttributes.put("Org_Child", this.getOrgChildList());
	}
	
	
	
	/**
	 * @param 	tempList list replacing the current Organization child titles
	 */
	@SuppressWarnings("unchecked")
	public void setOrgChildTitleList(StringList tempList){

		// Same pattern as setOrgChildList: field first, then the map entry reads it back.
		this.Org_Child_Title = tempList;
		this.mapAttributes.put("Org_Child_Title", this.getOrgChildTitleList());
	}


	/**
	 * @return StringList contains Organization User
	 */
	public StringList getUsersOpList(){
		return this.Users_Op;		
	}

	
	/**
	 * @param 	tempList list replacing the current Organization users
	 */
	@SuppressWarnings("unchecked")
	public void setUsersOpList(StringList tempList){

		// Assigns the field and then mirrors it into the map under "Users_Op".
		this.Users_Op = tempList;
		this.mapAttributes.put("Users_Op", this.getUsersOpList());
		
	}
	
	

	/**
	 * @return StringList contains Organization Hierarachy
	 */
	public StringList getUsersHierList(){
		return this.Users_Hier;		
	}

	
	/**
	 * @param 	tempList list replacing the current Organization hierarchy users
	 */
	@SuppressWarnings("unchecked")
	public void setUsersHierList(StringList tempList){
		
		// Assigns the field and then mirrors it into the map under "Users_Hier".
		this.Users_Hier = tempList;
		this.mapAttributes.put("Users_Hier", this.getUsersHierList());
		
	}
	
	
	/**
	 * @return StringList contains Organization Manager
	 */
	public StringList getManagersList(){
		return this.Managers;		
	}

	
	/**
	 * @param 	tempList list replacing the current Organization managers
	 */
	@SuppressWarnings("unchecked")
	public void setManagersList(StringList tempList){

		// Assigns the field and then mirrors it into the map under "Managers".
		this.Managers = tempList;
		this.mapAttributes.put("Managers", this.getManagersList());
		
	}
	
	/**
	 * @return String array contains Organization Attributes needs to be Selected from Matrix 
	 */
	public String[] getStringArrayOfSelectableAttributes(){
		
		// Nine select expressions. Index i here pairs with index i of
		// getStringArrayOfAttributesValues, so reordering one array requires reordering the other.
		String attArray[] = new String[9];	
		
		//Building Organization Attribute Array to be used as Select in case of getting organizaton
		attArray[0] = "attribute[Organization ID]";
		attArray[1] = "attribute[Address]";
		attArray[2] = "attribute[City]";
		attArray[3] = "attribute[State/Region]";
		attArray[4] = "attribute[Postal Code]";
		attArray[5] = "attribute[Country]";
		attArray[6] = "attribute[Organization Name]";
		attArray[7] = "attribute[Title]";

		// "name" sits last and pairs with the PLM_ExternalID value at index 8.
		attArray[8] = "name";
		
		return attArray;
		
	}
	
	/**
	 * @return String array contains Organization Attributes values, in the order of getStringArrayOfSelectableAttributes
	 */
	public String[] getStringArrayOfAttributesValues() throws TypeException{
		
		// Every key used below is on the getAttributeValue whitelist, so no TypeException arises
		// here. Entries that were stored as null come back as null elements.
		String attArray[] = new String[9];	
		
		//Building Object Organization Attribute Array
		attArray[0] = this.getAttributeValue(V_name);
		attArray[1] = this.getAttributeValue(Street);
		attArray[2] = this.getAttributeValue(City);
		attArray[3] = this.getAttributeValue(State);
		attArray[4] = this.getAttributeValue(PostalCode);
		attArray[5] = this.getAttributeValue(Country);
		attArray[6] = this.getAttributeValue(V_distinguished_name);
		attArray[7] = this.getAttributeValue(Title);

		// Index 8 carries the external ID to line up with "name".
		attArray[8] = this.getAttributeValue(PLM_ExternalID);

		return attArray;
		
	}
	
}
