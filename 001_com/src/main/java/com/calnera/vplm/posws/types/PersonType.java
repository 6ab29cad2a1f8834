package com.calnera.vplm.posws.types;

import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

public class PersonType
{
	
	/**
	 * Static variables for keys 
	 */
	public static final String PLM_ExternalID= "PLM_ExternalID";
	public static final String	First_Name			= "V_first_name";
	public static final String	Last_Name			= "V_last_name";
	public static final String	V_email			= "V_email";
	public static final String	Street				= "Street";
	public static final String	City				= "City";
	public static final String	State				= "State";
	public static final String	PostalCode			= "PostalCode";
	public static final String	Country				= "Country";
	public static final String	Phone				= "V_phone";
	public static final String	Distinguished_name	= "V_distinguished_name";
	public static final String	Photo				= "V_photo";
	public static final String	Org_Id				= "Org_id";
	public static final String Accreditation = "Accreditation";
	public static final String IsActive = "IsActive";
	public static final String Preferences = "Preferences"; 
	public static final String Work_Phone_Number = "Work_Phone_Number"; 

	public static final String Password = "Password";
	public static final String Contractor = "Contractor";
	public static final String CasualHour = "CasualHour";

	/**
	 * Keys The Object ID (Its "PLM_ExternalID") is the identifier
	 */
	private Map mapAttributes = new HashMap();
	/**
	 * Secondary Keys (X end) :
	 * 	Person/Contexts: V_Id attribute of the object
	 * 		(contexts to which person is assigned) 
	 */
	private StringList Ctx_id = new StringList();
	/**
	 * Secondary Keys (X end) :
	 * 	Person/Organizations: V_Id attribute of the object
	 * 		(org to which person is assigned) 
	 */
	private StringList List_Org = new StringList();
	/**
	 * Titles of the contexts in Ctx_id (read from the database only)
	 */
	private StringList Ctx_Title = null;



	/**
	 * Every attribute key is present with an empty string, and both link keys start as empty
	 * lists. The Ctx_id and List_Org fields hold separate empty lists from the ones stored in the
	 * map.
	 */
	public PersonType()
	{
		/**
		 * Persons Attributes & Links 
		 */
		//primary Key
		mapAttributes.put(PLM_ExternalID,""); 
		//attributes
		mapAttributes.put(IsActive,"");
		mapAttributes.put(Preferences,"");
		mapAttributes.put(Password,"");
		mapAttributes.put(Accreditation,"");
		mapAttributes.put(Work_Phone_Number,"");
		mapAttributes.put(First_Name,"");
		mapAttributes.put(Last_Name,"");
		mapAttributes.put(V_email,"");
		mapAttributes.put(Street,"");
		mapAttributes.put(City,"");
		mapAttributes.put(State,"");
		mapAttributes.put(PostalCode,"");
		mapAttributes.put(Country,"");
		mapAttributes.put(Phone,"");
		mapAttributes.put(Distinguished_name,"");
		mapAttributes.put(Photo,"");
		mapAttributes.put(Org_Id,"");
		//Links (2 links)
		mapAttributes.put("Ctx_id", new StringList());
		mapAttributes.put("List_Org", new StringList());
		
	}
	/**
	 * Constructs a Person reading a map of its attributes and links
	 * @param mapAttributes
	 */
	public PersonType(Map hashmap)
	{
		// Values are copied without casts, so each key holds whatever type the input map has. A
		// missing key becomes null.
		mapAttributes.put(PLM_ExternalID, hashmap.get(PLM_ExternalID)); 
			//attributes
		mapAttributes.put(IsActive, hashmap.get(IsActive));
		mapAttributes.put(Preferences, hashmap.get(Preferences));
		mapAttributes.put(Password, hashmap.get(Password));
		mapAttributes.put(Accreditation, hashmap.get(Accreditation));
		mapAttributes.put(Work_Phone_Number, hashmap.get(Work_Phone_Number));
		mapAttributes.put(First_Name, hashmap.get(First_Name));
		mapAttributes.put(Last_Name, hashmap.get(Last_Name));
		mapAttributes.put(V_email, hashmap.get(V_email));
		mapAttributes.put(Street, hashmap.get(Street));
		mapAttributes.put(City, hashmap.get(City));
		mapAttributes.put(State, hashmap.get(State));
		mapAttributes.put(PostalCode, hashmap.get(PostalCode));
		mapAttributes.put(Country, hashmap.get(Country));
		mapAttributes.put(Phone, hashmap.get(Phone));
		mapAttributes.put(Distinguished_name, hashmap.get(Distinguished_name));
		mapAttributes.put(Photo, hashmap.get(Photo));
		mapAttributes.put(Org_Id, hashmap.get(Org_Id));
		mapAttributes.put(Contractor, hashmap.get(Contractor));
		mapAttributes.put(CasualHour, hashmap.get(CasualHour));
		//Links
		Ctx_id = (StringList) hashmap.get("Ctx_id");
		this.List_Org = (StringList) hashmap.get("List_Org");
		mapAttributes.put("Ctx_id", hashmap.get("Ctx_id"));
		mapAttributes.put("List_Org", hashmap.get("List_Org"));
	}
	/**
	 * Constructs a person from its attribute values
	 * @param Id, the PLM_ExternalID of a person
	 * @param isActive, active state
	 * @param Fn, first name
	 * @param Ln, last name
	 * @param E, email address
	 * @param St, street
	 * @param C, city
	 * @param S, state
	 * @param Pc, postalCode
	 * @param Co, country
	 * @param Ph,  Phone number
	 * @param Dn, distinguishedName
	 * @param Pht, photo
	 * @param OrgId, Orgnization ID
	 * @param Context_list, list of contexts to which person is assigned
	 * @param Organizations_list, organizations to which person belongs
	 * @param preferences, preferences
	 * @param password, password
	 * @param accreditation, accreditation
	 * @param workPhoneNumber, work phone number
	 */
	public PersonType(String Id,
			Boolean isActive, 
			String Fn, 
			String Ln,
			String E,
			String St,
			String C,
			String S,
			String Pc,
			String Co,
			String Ph,
			String Dn,
			String Pht,
			String OrgId,
			StringList Context_list,
			StringList Organizations_list,
			String preferences,
			String password,
			String accreditation,
			String workPhoneNumber)
	{
		/**
		 * Persons Attributes & Links 
		 */
		//primary Key
		mapAttributes.put(PLM_ExternalID,Id); 
		
		//Mandatory Attributes
		mapAttributes.put(IsActive,isActive == null ? null : isActive.toString());
		// IsActive is stored here as the String form of the Boolean passed in. Every other attribute is a String.
		mapAttributes.put(Password,password);
		mapAttributes.put(Preferences,preferences);
		mapAttributes.put(Accreditation,accreditation);
		mapAttributes.put(Work_Phone_Number,workPhoneNumber);
		//attributes
		mapAttributes.put(First_Name,Fn);
		mapAttributes.put(Last_Name,Ln);
		mapAttributes.put(V_email,E);
		mapAttributes.put(Street,St);
		mapAttributes.put(City,C);
		mapAttributes.put(State,S);
		mapAttributes.put(PostalCode,Pc);
		mapAttributes.put(Country,Co);
		mapAttributes.put(Phone,Ph);
		mapAttributes.put(Distinguished_name,Dn);
		mapAttributes.put(Photo,Pht);
		mapAttributes.put(Org_Id,OrgId);
		//Links (2 links)
		this.Ctx_id = Context_list;
		this.List_Org = Organizations_list;
		mapAttributes.put("Ctx_id", Context_list);
		mapAttributes.put("List_Org", Organizations_list);
		
	}

	/**
	 * Get the value of an attribute
	 * @param key , attribute name
	 * @return the value of a non-link attribute
	 * @throws TypeException
	 */
	public String getAttributeValue(String key) throws TypeException
	{
		// Keys are checked against a fixed set. A null key throws NullPointerException, and link
		// keys or unknown keys throw TypeException. The value is cast to String.
		String attributeValue = "";
		if (key.equals(PersonType.PLM_ExternalID) 
				|| key.equals(PersonType.First_Name) 
				|| key.equals(PersonType.Last_Name) 
				|| key.equals(PersonType.V_email) 
				|| key.equals(PersonType.Street) 
				|| key.equals(PersonType.City) 
				|| key.equals(PersonType.State) 
				|| key.equals(PersonType.PostalCode) 
				|| key.equals(PersonType.Country) 
				|| key.equals(PersonType.Phone) 
				|| key.equals(PersonType.Distinguished_name) 
				|| key.equals(PersonType.Photo) 
				|| key.equals(PersonType.Org_Id)
				|| key.equals(PersonType.IsActive)
				|| key.equals(PersonType.Preferences)
				|| key.equals(PersonType.Password)
				|| key.equals(PersonType.Accreditation) 
				|| key.equals(PersonType.Work_Phone_Number)
				|| key.equals(PersonType.Contractor)
				|| key.equals(PersonType.CasualHour))
		{
			attributeValue = (String) mapAttributes.get(key); 

		}
		else
			throw new TypeException ("Object Key Not Found, Operation Failed");
		return attributeValue;
	}
	/**
	 * Method to set the values of attributes
	 * @param key , name of the attribute to set
	 * @param value, value of the attribute 
	 * 
	 * @throws TypeException 
	 */	
	public void setAttributeValue(String key, String value) throws TypeException
	{
		// IsActive is not in this set, so it can only be changed through the constructors,
		// setAttributesValues is not one of them, and setAttributesValuesFromDB.
		if (key.equals(PersonType.PLM_ExternalID) 
				|| key.equals(PersonType.First_Name) 
				|| key.equals(PersonType.Last_Name) 
				|| key.equals(PersonType.V_email) 
				|| key.equals(PersonType.Street) 
				|| key.equals(PersonType.City) 
				|| key.equals(PersonType.State) 
				|| key.equals(PersonType.PostalCode) 
				|| key.equals(PersonType.Country) 
				|| key.equals(PersonType.Phone) 
				|| key.equals(PersonType.Distinguished_name) 
				|| key.equals(PersonType.Photo) 
				|| key.equals(PersonType.Org_Id)
				|| key.equals(PersonType.Preferences)
				|| key.equals(PersonType.Password)
				|| key.equals(PersonType.Accreditation)
				|| key.equals(PersonType.Work_Phone_Number)
				|| key.equals(PersonType.Contractor)
				|| key.equals(PersonType.CasualHour))
		{
			mapAttributes.remove(key);
			mapAttributes.put(key, value); 
		}
		else
			throw new TypeException ("Object Key Not Found or Can't Be Set, Operation Failed");
	}
	/**
	 * Get the list of all attributes set 
	 * 		(keys are the attribute's names)
	 * 		(values are the attribute's values)
	 * @return
	 */
	public Map getAttributesValues()
	{
		return mapAttributes;
	}	
	/**
	 * Get the non-null attributes API can modify, keyed by their database attribute names
	 * @return
	 */
	public Map getAttributesToSetMatrixAttributes() 
	{
		// Translates internal keys to database attribute names, for example Street to "Address",
		// Phone to "Home Phone Number" and Photo to "Title". Null values are left out so they are
		// not written, but empty strings are kept.
		Map mapPersonsAttributes = new HashMap();
		
			//attributes
		if(mapAttributes.get(First_Name) != null)
			mapPersonsAttributes.put("First Name", mapAttributes.get(First_Name));
		if(mapAttributes.get(Last_Name) != null)
			mapPersonsAttributes.put("Last Name", mapAttributes.get(Last_Name));
		if(mapAttributes.get(V_email) != null)
			mapPersonsAttributes.put("Email Address", mapAttributes.get(V_email));
		if(mapAttributes.get(Street) != null)
			mapPersonsAttributes.put("Address", mapAttributes.get(Street));
		if(mapAttributes.get(City) != null)
			mapPersonsAttributes.put("City", mapAttributes.get(City));
		if(mapAttributes.get(State) != null)
			mapPersonsAttributes.put("State/Region", mapAttributes.get(State));
		if(mapAttributes.get(PostalCode) != null)
			mapPersonsAttributes.put("Postal Code", mapAttributes.get(PostalCode));
		if(mapAttributes.get(Country) != null)
			mapPersonsAttributes.put("Country", mapAttributes.get(Country));
		if(mapAttributes.get(Phone) != null)
			mapPersonsAttributes.put("Home Phone Number", mapAttributes.get(Phone));
		
		//Work Phone Number	
		if(mapAttributes.get(Work_Phone_Number) != null)
			mapPersonsAttributes.put("Work Phone Number", mapAttributes.get(Work_Phone_Number));
		
		if(mapAttributes.get(Distinguished_name) != null)
			mapPersonsAttributes.put("Distinguished Name", mapAttributes.get(Distinguished_name)); 
		if(mapAttributes.get(Photo) != null)
			mapPersonsAttributes.put("Title", mapAttributes.get(Photo));
		
		
		return mapPersonsAttributes;
	}	
	/**
	 * Method to set the attributes of this PersonType.
	 * 
	 * @param mapAttributes HashMap
	 */
	public void setAttributesValues(Map hashmap)
	{
		// Any key missing from the input map overwrites the stored value with null. IsActive is
		// not touched here.
		mapAttributes.put(PLM_ExternalID, hashmap.get(PLM_ExternalID)); 
		//attributes
		mapAttributes.put(First_Name, hashmap.get(First_Name));
		mapAttributes.put(Last_Name, hashmap.get(Last_Name));
		mapAttributes.put(V_email, hashmap.get(V_email));
		mapAttributes.put(Street, hashmap.get(Street));
		mapAttributes.put(City, hashmap.get(City));
		mapAttributes.put(State, hashmap.get(State));
		mapAttributes.put(PostalCode, hashmap.get(PostalCode));
		mapAttributes.put(Country, hashmap.get(Country));
		mapAttributes.put(Phone, hashmap.get(Phone));
		
		mapAttributes.put(Preferences, hashmap.get(Preferences));
		mapAttributes.put(Password, hashmap.get(Password));
		mapAttributes.put(Work_Phone_Number, hashmap.get(Work_Phone_Number));
		mapAttributes.put(Accreditation, hashmap.get(Accreditation));
		
		/**
		 * Other Attributes that can't be modified by the user
		 */
		mapAttributes.put(Distinguished_name, hashmap.get(Distinguished_name));
		mapAttributes.put(Photo, hashmap.get(Photo));
		mapAttributes.put(Org_Id, hashmap.get(Org_Id));
		mapAttributes.put(Contractor, hashmap.get(Contractor));
		mapAttributes.put(CasualHour, hashmap.get(CasualHour));
		//Links
		Ctx_id = (StringList) hashmap.get("Ctx_id");
		this.List_Org = (StringList) hashmap.get("List_Org");
		// The map entries are refreshed from the fields just assigned, so both hold the same list
		// references.
		mapAttributes.remove("Ctx_id");
		mapAttributes.remove("List_Org");
		mapAttributes.put("Ctx_id", this.getContextList());
		mapAttributes.put("List_Org", this.getOrgList());
	}
	/**
	 * Set values of considered attributes 
	 * @param mapAttributes HashMap
	 */
	public void setAttributesValuesFromDB(Map hashmap)
	{
		// Reads the result of a database select. "name" becomes PLM_ExternalID, the Employee
		// relationship's object name becomes Org_Id, and "current" becomes IsActive. Preferences,
		// Password, Accreditation and the link lists are left unchanged.
		mapAttributes.put(PLM_ExternalID, hashmap.get("name")); 
			//attributes
		mapAttributes.put(First_Name, hashmap.get("attribute[First Name]"));
		mapAttributes.put(Last_Name, hashmap.get("attribute[Last Name]"));
		mapAttributes.put(V_email, hashmap.get("attribute[Email Address]"));
		mapAttributes.put(Street, hashmap.get("attribute[Address]"));
		mapAttributes.put(City, hashmap.get("attribute[City]"));
		mapAttributes.put(State, hashmap.get("attribute[State/Region]"));
		mapAttributes.put(PostalCode, hashmap.get("attribute[Postal Code]"));
		mapAttributes.put(Country, hashmap.get("attribute[Country]"));
		mapAttributes.put(Phone, hashmap.get("attribute[Home Phone Number]"));
		
		//Work Phone Number	
		mapAttributes.put(Work_Phone_Number, hashmap.get("attribute[Work Phone Number]"));
		
		mapAttributes.put(Distinguished_name, hashmap.get("attribute[Distinguished Name]"));
		mapAttributes.put(Photo, hashmap.get("attribute[Title]"));
		//Links
		mapAttributes.put(Org_Id, hashmap.get("to[Employee].businessobject.name"));
		mapAttributes.put(IsActive,hashmap.get("current") );
	}
/**
 * set the list of 0.* contextIds (primary keys) to set to the person (secondary keys)  
 * 
 * @param ListOfCtxIds List of valid context names 
 */
	public void setContextList(StringList ListOfCtxIds) 
	{
		// The field and the map entry share this reference, and it may be null.
		this.Ctx_id = ListOfCtxIds; 
		mapAttributes.remove("Ctx_id");
		mapAttributes.put("Ctx_id", this.getContextList());
	}
	
	/**
	 * Get the list of 0.* contexts (secondary keys) to which person is assigned (primary keys)
	 * @return the list of Context IDs links from the person
	 */
	public StringList getContextList() 
	{
		return this.Ctx_id;
	}

	/**
	 * Set the titles of the contexts to which person is assigned (same order as the context list)
	 * @param ListOfCtxTitles List of context titles
	 */
	public void setContextTitleList(StringList ListOfCtxTitles) 
	{
		this.Ctx_Title = ListOfCtxTitles; 
	}

	/**
	 * Get the titles of the contexts to which person is assigned
	 * @return the list of context titles, null when not read
	 */
	public StringList getContextTitleList() 
	{
		return this.Ctx_Title;
	}
	/**
	 * Get a Map containing the person's values exported as XML attributes:
	 * 	PLM_ExternalID, Accreditation, Preferences, Work_Phone_Number
	 * @return
	 */
	public Map getPersonXMLAttributesNames() 
	{
		Map mapXMLAttributes = new HashMap(); 
			//attributes
		mapXMLAttributes.put(PLM_ExternalID, mapAttributes.get(PLM_ExternalID));
		mapXMLAttributes.put(Accreditation, mapAttributes.get(Accreditation));
		mapXMLAttributes.put(Preferences, mapAttributes.get(Preferences));
		mapXMLAttributes.put(Work_Phone_Number, mapAttributes.get(Work_Phone_Number));
		return mapXMLAttributes;
	}
	/**
	 * Get a Map containing the person's address values:
	 * 	State, Street, PostalCode, Country, City
	 * @return
	 */
	public Map getPersonAddressAttributesName() 
	{
		Map mapAddressAttributes = new HashMap(); 
			//attributes
		mapAddressAttributes.put(State, mapAttributes.get(State));
		mapAddressAttributes.put(Street, mapAttributes.get(Street));
		mapAddressAttributes.put(PostalCode, mapAttributes.get(PostalCode));
		mapAddressAttributes.put(Country, mapAttributes.get(Country));
		mapAddressAttributes.put(City, mapAttributes.get(City));
		return mapAddressAttributes;
	}
	/**
	 * Get a Map containing the person's values exported as XML elements,
	 * 	including the context and organization lists
	 * @return
	 */
	public Map getPersonXMLElementsNames()
	{
		// The link lists come from the fields, not from the map.
		HashMap mapXMLElements = new HashMap(); 
			//attributes
		mapXMLElements.put(First_Name, mapAttributes.get(First_Name));
		mapXMLElements.put(Last_Name, mapAttributes.get(Last_Name));
		mapXMLElements.put(V_email, mapAttributes.get(V_email));
		mapXMLElements.put(Phone, mapAttributes.get(Phone));
		mapXMLElements.put(Distinguished_name, mapAttributes.get(Distinguished_name));
		mapXMLElements.put(Photo, mapAttributes.get(Photo));
		mapXMLElements.put(Org_Id, mapAttributes.get(Org_Id));
		mapXMLElements.put("Ctx_id", this.Ctx_id);
		mapXMLElements.put("List_Org", this.List_Org);
		return mapXMLElements;
	}
	/**
	 * Get the Map containing the values of the person to be exported in The "Person Object Type" Export File  
	 *  
	 * @return Map.put("Attributes", mapXMLAttributes)
	 * 			Map.put("Elements", mapXMLElements)
	 * 			Map.put("Address", mapAddressAttributes)
	 *  
	 */
	public Map getPersonXMLValues() 
	{
		// Groups the values into three submaps under "Attributes", "Elements" and "Address", each
		// built fresh on every call.
		Map mapXMLValues = new HashMap(); 
			//attributes
		mapXMLValues.put("Attributes", this.getPersonXMLAttributesNames());
		mapXMLValues.put("Elements", this.getPersonXMLElementsNames());
		mapXMLValues.put("Address", this.getPersonAddressAttributesName());
		return mapXMLValues;
	}
	/**
	 * set the list of the Organizations this person belongs to ...
	 * @param listOrganizations stringList containing Organizations' PLM_ExternalIDs
	 */
	public void setOrgList(StringList listOrganizations) 
	{
		this.List_Org = listOrganizations; 
		mapAttributes.remove("List_Org");
		mapAttributes.put("List_Org", this.getOrgList());
	}
	/**
	 * get the list of the Organizations this person belongs to ...
	 * @return a List containing Organizations' PLM_ExternalIDs
	 */
	public StringList getOrgList() {
		return this.List_Org;
	}
	
	
	/**
	 * The order must match getStringArrayOfAttributesValues index by index, since the two arrays
	 * are used as selectables and their values in pairs. Change both together.
	 */
	public String[] getStringArrayOfSelectableAttributes() 
	{
		String [] attributesStringArray = new String [15];
		attributesStringArray[0] = "attribute[First Name]";
		attributesStringArray[1] = "attribute[Last Name]";
		attributesStringArray[2] = "attribute[Email Address]";
		attributesStringArray[3] = "attribute[Address]";
		attributesStringArray[4] = "attribute[City]";
		attributesStringArray[5] = "attribute[State/Region]";
		attributesStringArray[6] = "attribute[Postal Code]";
		attributesStringArray[7] = "attribute[Country]";
		attributesStringArray[8] = "attribute[Home Phone Number]";
		attributesStringArray[9] = "attribute[Distinguished Name]";
		attributesStringArray[10] = "attribute[Title]";
		attributesStringArray[11] = "property[Preferences].value";
		attributesStringArray[12] = "property[ACCREDITATION].value";
		attributesStringArray[13] = "current";
		//Work Phone Number
		attributesStringArray[14] = "attribute[Work Phone Number]";
		return attributesStringArray;
	}
	
	/**
	 * There are 15 entries, aligned with getStringArrayOfSelectableAttributes. Any non-IsActive
	 * key it reads throws ClassCastException if its stored value is not a String.
	 */
	public String[] getStringArrayOfAttributesValues() throws TypeException 
	{
		String [] attributesValues = new String [15];
		attributesValues[0] = this.getAttributeValue(First_Name);
		attributesValues[1] = this.getAttributeValue(Last_Name);
		attributesValues[2] = this.getAttributeValue(V_email);
		attributesValues[3] = this.getAttributeValue(Street);
		attributesValues[4] = this.getAttributeValue(City);
		attributesValues[5] = this.getAttributeValue(State);
		attributesValues[6] = this.getAttributeValue(PostalCode);
		attributesValues[7] = this.getAttributeValue(Country);
		attributesValues[8] = this.getAttributeValue(Phone);
		attributesValues[9] = this.getAttributeValue(Distinguished_name);
		attributesValues[10] = this.getAttributeValue(Photo);
		attributesValues[11] = this.getAttributeValue(Preferences);
		attributesValues[12] = this.getAttributeValue(Accreditation);
		// Index 13 pairs with "current". "true" gives "Active", any other non-empty value gives
		// "Inactive", and null or "" gives "". For example, "false" yields "Inactive".
		if(this.getAttributeValue(IsActive) != null && !this.getAttributeValue(IsActive).equals("")) {
			if (this.getAttributeValue(IsActive).equals("true"))
				attributesValues[13] = "Active";
			else
				attributesValues[13] ="Inactive";
		}else
			attributesValues[13] = "";
		//Work Phone Number
		attributesValues[14] = this.getAttributeValue(Work_Phone_Number);
		return attributesValues;
	}
	
}
