package com.calnera.vplm.posws.types;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;
import com.calnera.vplm.posbusinessmodel.SecurityContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public abstract class TypeUtil {
	
	private static final String SELECT_OBJECT_ID = "id";
	private static final String SELECT_OBJECT_NAME = "name";
	private static final String ACTIVE           = "Active";
	private static final String TYPE_ORG         = "Organization";
	private static final String TYPE_BU          = "Business Unit";
    private static final String TYPE_DEPT        = "Department";
	private static final String TYPE_COMP	     = "Company";
	private static final String _STAR            = "*";
	private static final String QUOTE            = "\"";
	private static final String SPACE            = " ";
    private static final String COMMA            = ",";

	private static final String ToSEP            = "~~";
	private static final String _Empty           = "";
	private static final String COM              = ";";
	private static final String _AND             = "AND";
	private static final String _OR              = "OR";

	private static final String ACCOLLADEG       = "(";
	private static final String ACCOLLADED       = ")";
	private static final String NOORG            = "Organization does not exist";
	private static final String ORG              = "Organization";

	private static final String OnlineInstance  = "ENOVIA_OnlineInstanceID";
	private static final String OneTimeTicket   = "OneTimeTicket";

	private static final String SELECT_OBJECT_TITLE = "attribute[Title].value"; //Organization Title attribute
	
	private static final Logger _trace = Logger.getLogger("UtilWSrv");
	
	/**
	 * Trace method.
	 * @param text The text to be traced
	 */
    private static void debug(String text) {
          _trace.traceText(text);
    }

	
	/**
	*This function is used to know whether the Organization exists on ENOVIA 
	*Searches the objects by name to know the existence of an object.
	*@param context		the context of the request
	*@param objectName	Name of the Object 
	*@param type 		Type of the Object
	*@param vault			Vault 
	*
	*/
	
	public static boolean doesObjectExists(Context context, String objectName, String type, String vault) throws FrameworkException {

		MapList result  = new MapList();
		boolean doesItExists = false;
		StringList busSelect = new StringList();
 		    
		busSelect.addElement(DomainConstants.SELECT_NAME);
		busSelect.addElement(DomainConstants.SELECT_ID);
		
		result = DomainObject.findObjects(context,type,objectName,_STAR,_STAR,vault,_Empty, true, busSelect);
 		if(result.isEmpty()==false)
		{
 			   
			Iterator iterator = result.iterator();
			while (iterator.hasNext()) {  
				Map item = (Map) iterator.next();                        
				if( ((String)item.get(DomainConstants.SELECT_NAME)).equals(objectName)) {
					doesItExists = true;
				} else {
					doesItExists = false;
				}
			}
	
		}else{
			   doesItExists = false;	
		}

		return doesItExists;
	}
	
	/**
	 * This funcion is used to create the organization on ENOVIA session mode
	 * @param context				the context of the request
	 * @param objectName			Organization Name
	 * @param type					Organization Type
	 * @param policy				Organization Policy
	 * @param vault					Vault
	 * @param Map					This map contains all the informations on the organization
	 * @exception TypeException
	 * @exception FrameworkException
	 * @exception MatrixException
	 * @exception Exception
	 */
	public static void createOrganization(Context context, String objectName, String type, String policy, String vault, Map Map)
	throws TypeException, FrameworkException, MatrixException, Exception {

		if((objectName != null) && (objectName.length() > 0)) 
		{
			DomainObject domainObject = new DomainObject();
			
			String strId = "";
			String revision = "";

			if(type.equals(DomainConstants.TYPE_COMPANY))
					revision = "-";
					
			domainObject.createObject(context, type, objectName, revision, policy, vault);

			strId = getId(context,type, objectName, vault);
		    DomainObject domResult = DomainObject.getObject(context, strId);
        		
			domResult.open(context);
			domResult.setAttributeValues(context, Map);	
		} else {
			throw new TypeException("Could not create the Organization");    
		}
	}

	/**
	 *This function is used to find the Organization Id for a given name and type
	 *@param context			the context of the request
	 *@param type				Type of the Object whose ID is needed
	 *@param param				Name of the Object  
	 *@param vault				Vault
	 *@exception FrameworkException 
	 *@exception TypeException 
	 */
		
	public static String getId(Context context, String type,String param, String vault) throws FrameworkException, TypeException {

		MapList result;
		StringList busSelect = new StringList();
		String id = "";    		    
		busSelect.addElement(DomainConstants.SELECT_NAME);
		busSelect.addElement(DomainConstants.SELECT_ID);
 		        
		result = DomainObject.findObjects(context, type, param, _STAR, _STAR, vault, _Empty, true, busSelect);
		
		if(result.isEmpty()==false) {
			id = (String) ((Map) result.get(0)).get(DomainConstants.SELECT_ID);
		}
		else {
		throw new  TypeException("ID or Object does not exist");
		}
 		return  id;
	}

	/**
	 *This function returns a DomainObject using the Organization Name
	 *@param context			the context of the request
	 *@param type				Type of the Organization
	 *@param name				Name of the Organization  
	 *@param vault				Vault
	 *@exception FrameworkException 
	 *@exception Exception 
	 */
	public static Organization getOrganizationObject(Context context, String type, String name, String vault) throws FrameworkException, Exception {

		        Organization org;
		        String id = getId(context,type, name, vault);
		        //Check To See if Organization exists
		        if(id.equals(null))
		        {
		      	  throw new MatrixException();
		        }
		        else
		        {
		                org = new Organization(id);
		                org.open(context);
		                return org;
		        }
	}

    /**
	 *This function returns a StringBuffer with all the where clause the query will use
	 *@param ot				Type of the ListOfOrganizationType
	 *@param divisionName   Division name
	 *@param managerUserName   Manager User Name
	 *@exception TypeException 
	 */
	public static StringBuffer getWhereClauseForOrganization(
				OrganizationType ot,String divisionName,String managerUserName)
		throws TypeException{
		
		String[] selectableAttributes = ot.getStringArrayOfSelectableAttributes();
		String[] values = ot.getStringArrayOfAttributesValues();
 		 	
		StringBuffer whereClause = new StringBuffer();
		for(int i=0 ; i< values.length ; i++){
			if((values[i] != null) &&  (!values[i].equals("null")) && (!values[i].equals(_Empty))){
					if (whereClause.toString().equals(_Empty)){
						whereClause.append(selectableAttributes[i]);
						whereClause.append(SPACE);
						whereClause.append(ToSEP);
						whereClause.append(SPACE);
						whereClause.append(QUOTE);
						whereClause.append(values[i]);
						whereClause.append(QUOTE);
					}else{
						whereClause.append(SPACE);
						whereClause.append(_AND);
						whereClause.append(SPACE);
						
						whereClause.append(selectableAttributes[i]);
						whereClause.append(SPACE);
						whereClause.append(ToSEP);
						whereClause.append(SPACE);
						whereClause.append(QUOTE);
						whereClause.append(values[i]);
						whereClause.append(QUOTE);
					}
			}
		}
		
		if (divisionName!= null && ! divisionName.equals(_Empty)&& (!divisionName.equals("null")))
		{
			if (! whereClause.toString().equals(_Empty))
			{
						whereClause.append(SPACE);
						whereClause.append(_AND);
						whereClause.append(SPACE);
			}
					
			whereClause.append("to[Division].businessobject.name");
			whereClause.append(SPACE);
			whereClause.append(ToSEP);
			whereClause.append(SPACE);
			whereClause.append(QUOTE);
			whereClause.append(divisionName);
			whereClause.append(QUOTE);
		}
		
		if (managerUserName!= null && ! managerUserName.equals(_Empty) && (!managerUserName.equals("null")))
		{
				if (! whereClause.toString().equals(_Empty))
				{
			          whereClause.append(SPACE);
					  whereClause.append(_AND);
			    	  whereClause.append(SPACE);
				}
				whereClause.append("owner");
				whereClause.append(SPACE);
				whereClause.append(ToSEP);
				whereClause.append(SPACE);
				whereClause.append(QUOTE);
				whereClause.append(managerUserName);
				whereClause.append(QUOTE);
		}

		if (! whereClause.toString().equals(_Empty))
	    	{
				whereClause.append(SPACE);
				whereClause.append(_AND);
				whereClause.append(SPACE);
		    }
	    whereClause.append("current == 'Active'");
		
		return whereClause;
	}

	
	/**
	 *This function returns a StringBuffer with all the where clause the query will use
	 *@param pt				Type of the ListOfPersonType
	 *@param  memberNames	Organization Names Array
	 *@param  employeeName	Employee Organization Name 
	 *@exception TypeException 
	 */
	public static StringBuffer getWhereClauseForPerson(
				PersonType pt, StringList memberNames, String employeeName)
		throws TypeException{

		String[] selectableAttributes = pt.getStringArrayOfSelectableAttributes();
		String[] values = pt.getStringArrayOfAttributesValues();
 				
		StringBuffer whereClause = new StringBuffer();
		for(int i=0 ; i< values.length ; i++){
			if((values[i] != null)  && (!values[i].equals("null")) && (!values[i].equals(_Empty))){
				if (whereClause.toString().equals(_Empty)){
						whereClause.append(selectableAttributes[i]);
						whereClause.append(SPACE);
						whereClause.append(ToSEP);
						whereClause.append(SPACE);
						whereClause.append(QUOTE);
						whereClause.append(values[i]);
						whereClause.append(QUOTE);
				}else{
						whereClause.append(SPACE);
						whereClause.append(_AND);
						whereClause.append(SPACE);
					
						whereClause.append(selectableAttributes[i]);
						whereClause.append(SPACE);
						whereClause.append(ToSEP);
						whereClause.append(SPACE);
						whereClause.append(QUOTE);
						whereClause.append(values[i]);
						whereClause.append(QUOTE);
				}
			}
		}
		
		boolean addParents = false;
		for (int i = 0; i < memberNames.size(); i++)
		{
			if (i == 0)
			{
				if(! (whereClause.toString().equals(_Empty)))
				{
				whereClause.append(SPACE);
				whereClause.append(_AND);
				whereClause.append(SPACE);
				}
				whereClause.append(ACCOLLADEG);
				addParents = true;
			}
			whereClause.append("to[Member].businessobject.name");
			whereClause.append(SPACE);
			whereClause.append(ToSEP);
			whereClause.append(SPACE);
			whereClause.append(QUOTE);
			whereClause.append((String)memberNames.get(i));
			whereClause.append(QUOTE);
			
			if (i != memberNames.size() - 1) //if it is not the last Organization
				{
				whereClause.append(SPACE);
				whereClause.append(_OR);
				whereClause.append(SPACE);
				}
			if (i ==  memberNames.size() - 1) //it is the last Organization
				if (addParents) whereClause.append(ACCOLLADED);
	
		} 

		if (employeeName!= null && ! employeeName.equals("null") && ! employeeName.equals(_Empty) )
		{
                    if (! whereClause.toString().equals(_Empty))
                         {
                           whereClause.append(SPACE);
                           whereClause.append(_AND);
			    	  	   whereClause.append(SPACE);
				 }
                    whereClause.append("to[Employee].businessobject.name");
                    whereClause.append(SPACE);
                    whereClause.append(ToSEP);
                    whereClause.append(SPACE);
                    whereClause.append(QUOTE);
                    whereClause.append(employeeName);
                    whereClause.append(QUOTE);
         }
		return whereClause;
	}


	/**
	 *This function will query the list of Organizations corresponding to the whereClause
	 *@param context			the context of the request
	 *@param name				Name of the Organization  
	 *@param vault				Vault
	 *@param whereClause		Where Clause of the Organization
	 *@param parOpt				Options
	 *@exception FrameworkException 
	 */
	public static ListOfOrganizationType queryOrganization(Context context,String name,String vault, String whereClause, StringList parOpt) throws FrameworkException{

		ListOfOrganizationType listOfOrganizationType = new ListOfOrganizationType();
		MapList orgList;
		StringList objectsection4attributes = new StringList();
		
	    objectsection4attributes.addElement(DomainConstants.SELECT_NAME);
 		objectsection4attributes.addElement("attribute[Organization ID]");
 		objectsection4attributes.addElement("attribute[Organization Name]");
 		objectsection4attributes.addElement("attribute[Address]");
 		objectsection4attributes.addElement("attribute[City]");
 		objectsection4attributes.addElement("attribute[State/Region]");
		objectsection4attributes.addElement("attribute[Postal Code]");
		objectsection4attributes.addElement("attribute[Country]");		
 		objectsection4attributes.addElement("attribute[Organization Phone Number]");
 		objectsection4attributes.addElement("attribute[Distinguished Name]");
 		objectsection4attributes.addElement("attribute[Title]");
 		objectsection4attributes.addElement(DomainConstants.SELECT_TYPE);
 		objectsection4attributes.addElement("owner");
        //Select the parent/child relationships if the option is "ParentChild"

        if (parOpt.contains("ParentChild")){

        	objectsection4attributes.addElement("from[Division].businessobject.name");
        	objectsection4attributes.addElement("to[Division].businessobject.name");
		    
        	objectsection4attributes.addElement("from[Company Department].businessobject.name");
        	objectsection4attributes.addElement("to[Company Department].businessobject.name");

        	objectsection4attributes.addElement("from[Subsidiary].businessobject.name");
        	objectsection4attributes.addElement("to[Subsidiary].businessobject.name");
        }
        
	    if (parOpt.contains("Person"))
		{
        	objectsection4attributes.addElement("from[Employee].businessobject.name");
        	objectsection4attributes.addElement("from[Member].businessobject.name");
		}

		orgList = DomainObject.findObjects(context,ORG,name,_STAR,_STAR,vault,whereClause,true,objectsection4attributes);

		if (!orgList.isEmpty()){
			listOfOrganizationType = setMapToOrganizationType(orgList);
		}
		
		return listOfOrganizationType;
	}

	/**
	 *This function will expand the list of Organizations connected to the given one
	 *@param context			the context of the request
	 *@param organization		Organization from which we find its connections
	 *@param relName			Name of the relation (not used, all relationships are expanded)
	 *@param level				Expand Level
	 *@param getTo				to Direction of the relation
	 *@param getFrom			from Direction of the relation
	 *@param exclude			External IDs of the Organizations to leave out
	 *@param parOpt				Options
	 *@exception TypeException 
	 *@exception FrameworkException 
	 *@exception MatrixException 
	 */
	public static ListOfOrganizationType expandOrganization(Context context, Organization organization, String relName, int level, boolean getTo, boolean getFrom, StringList exclude, StringList parOpt ) throws FrameworkException, MatrixException, TypeException {

		ListOfOrganizationType listOfOrganizationType = new ListOfOrganizationType();
		MapList orgList;
        StringList relSlct = new StringList();
		StringList objectsection4attributes = new StringList();
  
	    objectsection4attributes.addElement(DomainConstants.SELECT_NAME);
 		objectsection4attributes.addElement("attribute[Organization ID]");
 		objectsection4attributes.addElement("attribute[Organization Name]");
 		objectsection4attributes.addElement("attribute[Address]");
 		objectsection4attributes.addElement("attribute[City]");
 		objectsection4attributes.addElement("attribute[State/Region]");
		objectsection4attributes.addElement("attribute[Postal Code]");
		objectsection4attributes.addElement("attribute[Country]");		
 		objectsection4attributes.addElement("attribute[Organization Phone Number]");
 		objectsection4attributes.addElement("attribute[Distinguished Name]");
 		objectsection4attributes.addElement("attribute[Title]");
 		objectsection4attributes.addElement(DomainConstants.SELECT_TYPE);
 		objectsection4attributes.addElement("owner");
        //Select the parent/child relationships if the option is "ParentChild"
        if (parOpt.contains("ParentChild")){
			
         	objectsection4attributes.addElement("from[Division].businessobject.name");
        	objectsection4attributes.addElement("to[Division].businessobject.name");
		    
        	objectsection4attributes.addElement("from[Company Department].businessobject.name");
        	objectsection4attributes.addElement("to[Company Department].businessobject.name");

        	objectsection4attributes.addElement("from[Subsidiary].businessobject.name");
        	objectsection4attributes.addElement("to[Subsidiary].businessobject.name");
        }
        
	    if (parOpt.contains("Person")){
			objectsection4attributes.addElement("from[Employee].businessobject.name");
			objectsection4attributes.addElement("from[Member].businessobject.name");
		}        

		orgList = organization.getRelatedObjects
		(context, // context
		"*", // pattern to match relationships
		ORG, // pattern to match types
		getTo,//to direction
		getFrom,//from direction
		level, // expand level
		objectsection4attributes, // object selects
		relSlct, // relationship selects
		"", // object where clause
		"", // relationship where clause
		"","",null); 

		if (!orgList.isEmpty()) {
			listOfOrganizationType = setResultToOrganizationList(orgList,exclude);
		}
		
		return listOfOrganizationType;
	}

	/** Set all the results of the query for Organization in a ListOfOrganizationType
	 * @param blm	The query results, one map per organization
	 * @return ListOfOrganizationType Contains all the informations on the organization
	 */
	public static ListOfOrganizationType setMapToOrganizationType(MapList blm){
	
		ListOfOrganizationType listOfOrganizationType = new ListOfOrganizationType();
	
		Iterator iterator = blm.iterator();
		while (iterator.hasNext()) {
			Map item = (Map) iterator.next();
			OrganizationType oT = new OrganizationType();
			oT.setAttributesValuesFromDB(item);

			// Set Users OP List
			String strUsersList1 = (String) item.get("from[Employee].businessobject.name");
			if(strUsersList1 != null)
			{
					StringList usersList1 = new StringList();
					StringTokenizer stUsersList1 = new StringTokenizer(strUsersList1,"\u0007");
					while(stUsersList1.hasMoreTokens())	{
						String strTmp = stUsersList1.nextToken();
						usersList1.addElement(strTmp);
					}
					oT.setUsersOpList(usersList1);
			}
			// Set Users Hier List
			String strUsersList2 = (String) item.get("from[Member].businessobject.name");
			if(strUsersList2 != null){
					StringList usersList2 = new StringList();
					StringTokenizer stUsersList2 = new StringTokenizer(strUsersList2,"\u0007");	
					while(stUsersList2.hasMoreTokens())	{
						String strTmp = stUsersList2.nextToken();
						usersList2.addElement(strTmp);
					}
					oT.setUsersHierList(usersList2);
			}
			// Set Organization Children List
			StringList orgChildList = new StringList();
			String strOrgList = (String) item.get("from[Division].businessobject.name");
			if(strOrgList != null){
						StringTokenizer stOrgList = new StringTokenizer(strOrgList,"\u0007");
						while(stOrgList.hasMoreTokens()){
							String strTmp = stOrgList.nextToken();
							orgChildList.addElement(strTmp);
						}
			}
			strOrgList = (String) item.get("from[Company Department].businessobject.name");
			if(strOrgList != null){
				StringTokenizer stOrgList = new StringTokenizer(strOrgList,"\u0007");
				while(stOrgList.hasMoreTokens()){
					String strTmp = stOrgList.nextToken();
					orgChildList.addElement(strTmp);
				}
			}
			strOrgList = (String) item.get("from[Subsidiary].businessobject.name");
			if(strOrgList != null){
				StringTokenizer stOrgList = new StringTokenizer(strOrgList,"\u0007");
				while(stOrgList.hasMoreTokens()){
					String strTmp = stOrgList.nextToken();
					orgChildList.addElement(strTmp);
				}
			}
			oT.setOrgChildList(orgChildList);

			// Set Organization Managers List
			StringList managerList = new StringList();
			String strManagerList = (String) item.get("owner");
			managerList.addElement(strManagerList);
			oT.setManagersList(managerList);
		
			//Add Organization To the List
			listOfOrganizationType.addOrganizationToList(oT);
		}
		return listOfOrganizationType;
	}

	/** Set all the results of the expand for Organization in a ListOfOrganizationType
	 * @param blm				The expand results, one map per organization
	 * @param excludeOrgList	External IDs of the Organizations to leave out
	 * @return ListOfOrganizationType Contains all the informations on the organization
	 */

	public static ListOfOrganizationType setResultToOrganizationList(MapList blm, StringList excludeOrgList)
			throws TypeException{
	
		ListOfOrganizationType listOfOrganizationType = new ListOfOrganizationType();
	
		Iterator iterator = blm.iterator();
		StringList excludeOList = excludeOrgList;
		
		StringList orgList = new StringList();
		while (iterator.hasNext()) {
		
			Map item = (Map) iterator.next();
			OrganizationType oT = new OrganizationType();
			oT.setAttributesValuesFromDB(item);
	
			if(!excludeOList.contains((String) oT.getAttributeValue("PLM_ExternalID"))){
						// Set Users OP List
						StringList usersList1 = new StringList();
						if (item.containsKey("from[Employee].businessobject.name"))
						{
								Object itemIter = item.get("from[Employee].businessobject.name");
								if (itemIter != null) {
								String className = itemIter.getClass().toString();
								 if (className.equals("class java.lang.String")){
									   usersList1.addElement((String) item.get("from[Employee].businessobject.name"));
									   oT.setUsersOpList(usersList1);
								 } else if (className.equals("class matrix.util.StringList"))
								 {
 									oT.setUsersOpList((StringList) item.get("from[Employee].businessobject.name"));
 								 }
								}
						}
						// Set Users Hier List
		                StringList usersList2 = new StringList();
						if (item.containsKey("from[Member].businessobject.name"))
						{
								Object itemIter = item.get("from[Member].businessobject.name");
								if (itemIter != null) {
								String className = itemIter.getClass().toString();
								 if (className.equals("class java.lang.String")){
										 usersList2.addElement((String) item.get("from[Member].businessobject.name"));
	  									 oT.setUsersHierList(usersList2);
								 } else if (className.equals("class matrix.util.StringList"))
								 {
									  oT.setUsersHierList((StringList) item.get("from[Member].businessobject.name"));
								 }
								}
						}	
		
						// Set Organization Children List
						StringList orgChildList = new StringList();
						if (item.containsKey("from[Division].businessobject.name"))
						{
								Object itemIter = item.get("from[Division].businessobject.name");
								if (itemIter != null) {
								String className = itemIter.getClass().toString();
								 if (className.equals("class java.lang.String")){
									   orgChildList.addElement((String) item.get("from[Division].businessobject.name"));
									   oT.setOrgChildList(orgChildList);
								 } else if (className.equals("class matrix.util.StringList"))
								 {
 									 orgChildList = (StringList) item.get("from[Division].businessobject.name");
									 oT.setOrgChildList(orgChildList);
 								 }
								}
						}
						if (item.containsKey("from[Subsidiary].businessobject.name"))
						{
								Object itemIter = item.get("from[Subsidiary].businessobject.name");
								if (itemIter != null) {
								String className = itemIter.getClass().toString();
								 if (className.equals("class java.lang.String")){
									   orgChildList.addElement((String) item.get("from[Subsidiary].businessobject.name"));
									   oT.setOrgChildList(orgChildList);
								 } else if (className.equals("class matrix.util.StringList"))
								 {
 									 StringList subList = (StringList) item.get("from[Subsidiary].businessobject.name");
 									 for (int k = 0; k < subList.size(); k++) orgChildList.addElement((String) subList.get(k));
									 oT.setOrgChildList(orgChildList);
 								 }
								}
						}
						if (item.containsKey("from[Company Department].businessobject.name"))
						{
								Object itemIter = item.get("from[Company Department].businessobject.name");
								if (itemIter != null) {
								String className = itemIter.getClass().toString();
								 if (className.equals("class java.lang.String")){
									   orgChildList.addElement((String) item.get("from[Company Department].businessobject.name"));
									   oT.setOrgChildList(orgChildList);
								 } else if (className.equals("class matrix.util.StringList"))
								 {
 									 StringList deptList = (StringList) item.get("from[Company Department].businessobject.name");
 									 for (int k = 0; k < deptList.size(); k++) orgChildList.addElement((String) deptList.get(k));
 									 oT.setOrgChildList(orgChildList);
 								 }
								}
						}
						
						// Set Organization Managers List
			
						orgList = new StringList();
						String strOrgList = (String) item.get("owner");
						orgList.addElement(strOrgList);
						oT.setManagersList(orgList);

						listOfOrganizationType.addOrganizationToList(oT);
			}
		}
		return listOfOrganizationType;
	}

	/**
	 *This function will query the list of Person corresponding to the whereClause
	 *@param context			the context of the request
	 *@param name				Name of the Person
	 *@param vault				Vault
	 *@param whereClause		Where Clause of the Person
	 *@param parOpt				Options
	 *@exception FrameworkException 
	 *@exception TypeException 
	 *@exception MatrixException 
	 */
	public static ListOfPersonType queryPerson(Context context, String name, String vault, String whereClause, StringList parOpt) throws FrameworkException, TypeException, MatrixException {

		ListOfPersonType listOfPersonType = new ListOfPersonType();
		MapList blm;
		StringList objectsection4attributes = new StringList();

		objectsection4attributes.addElement(DomainConstants.SELECT_NAME);
		objectsection4attributes.addElement("attribute[First Name]");
		objectsection4attributes.addElement("attribute[Last Name]");
		objectsection4attributes.addElement("attribute[Email Address]");
		objectsection4attributes.addElement("attribute[Address]");
		objectsection4attributes.addElement("attribute[City]");
		objectsection4attributes.addElement("attribute[State/Region]");
		objectsection4attributes.addElement("attribute[Postal Code]");
		objectsection4attributes.addElement("attribute[Country]");
		objectsection4attributes.addElement("attribute[Home Phone Number]");
		objectsection4attributes.addElement("attribute[Work Phone Number]");
		objectsection4attributes.addElement("attribute[Distinguished Name]");
		objectsection4attributes.addElement("attribute[Title]");
		objectsection4attributes.addElement("attribute[" + PeopleConstants.ATTRIBUTE_CASUAL_HOUR + "]");
       		
		if (parOpt.contains("ORGANIZATIONS")){
			objectsection4attributes.addElement("to[Member].businessobject.name");
			objectsection4attributes.addElement("to[Member].businessobject.type");
			objectsection4attributes.addElement("to[Employee].businessobject.name");
			objectsection4attributes.addElement("to[Employee].attribute[Employment Type].value");
		}
		//Select the current state of the person
		objectsection4attributes.addElement("current");

		blm = DomainObject.findObjects(context,DomainConstants.TYPE_PERSON,name,_STAR,_STAR,vault,whereClause,true,objectsection4attributes);
		boolean removePOD = false;

		Iterator iterator = blm.iterator();

		while (iterator.hasNext()) {
			
			StringList orgList = new StringList();
			StringList selectedSContextsList = new StringList();
			Map item = (Map) iterator.next();
			PersonType pt = new PersonType();
			//Build the person
			pt.setAttributesValuesFromDB(item);

			String assoName = (String) pt.getAttributeValue("PLM_ExternalID");
			if(!(assoName.equals("Service Creator") ||assoName.equals("Administration User")))
              {
			
			//Read the user preferences
			if(context.getCustomData("PODDefinition") != null && context.getCustomData("PODDefinition").equals("PDSLogin") )
			{
			  String pquery = MqlUtil.mqlCommand(context,"print person $1 select $2",new String[]{pt.getAttributeValue("PLM_ExternalID"),"property["+ OnlineInstance + "]"});
			  if (pquery.indexOf("value") != -1)
				pt.setAttributeValue("Preferences",pquery.substring(pquery.indexOf("value")+6,pquery.length()));
			}
			else
			{
			String defaultpref = SecurityContext.getPreferredSecurityContext(context, pt.getAttributeValue("PLM_ExternalID"));
			if (!defaultpref.equals(_Empty) && !defaultpref.equals(null))
				pt.setAttributeValue("Preferences",defaultpref);
			}

			if (parOpt.contains("ORGANIZATIONS")){
			
				//Search for list of organizations linked to the Person
				String orgListRaw = (String) item.get("to[Member].businessobject.name");
				if(orgListRaw!= null)
				{
					StringTokenizer strLine = new StringTokenizer(orgListRaw,"\u0007");
					StringList launchOrg = new StringList();
					
					while(strLine.hasMoreTokens())	{
						String string = strLine.nextToken();
						launchOrg.addElement(string);
					}
						
					String orgListRawType = (String) item.get("to[Member].businessobject.type");
					
					if(orgListRawType!= null)
					{
						int i = 0; // the number of the Org in the list launchOrg;
						StringTokenizer strLineType = new StringTokenizer(orgListRawType,"\u0007");
					
						while(strLineType.hasMoreTokens()) {
							String string = strLineType.nextToken();
							if ( (string.equals(TYPE_COMP)) ||
								 (string.equals(TYPE_BU))   ||
								 (string.equals(TYPE_DEPT)) ||
								 (string.equals(TYPE_ORG))  ){
								orgList.addElement(launchOrg.get(i));
							}
							i++;
						}
					}
				} //End Of Search for the list of organizations the person belongs to..
			}
			pt.setOrgList(orgList);

			StringList ctxTitles = new StringList();
			if(parOpt.contains("SECCONTEXTS") || (parOpt.contains("ACCREDITATION"))){
				Person p = Person.getPerson(context, (String) pt.getAttributeValue("PLM_ExternalID"));

				if(parOpt.contains("SECCONTEXTS")){

					if(context.getCustomData("PODDefinition") != null && context.getCustomData("PODDefinition").equals("PDSLogin"))
				     {
				        StringList iSeclist = p.getRoleAssignments(context);
				        for(int i = 0; i<iSeclist.size();i++)
				        {
						String tabSlug = PropertyUtil.getSchemaProperty(context,(String)iSeclist.get(i));
                        if (!tabSlug.startsWith("ctx::"))
						{
						  selectedSContextsList .addElement(tabSlug);
		      	 	  }
				        }
				       removePOD = true;
			       }
				   	else
				    {
 						StringList temp = new StringList();
						temp.addElement(DomainConstants.SELECT_NAME);
							temp.addElement(SELECT_OBJECT_TITLE);
						MapList tempList = SecurityContext.getSecurityContexts(context, p, _STAR, temp, _Empty);
						Iterator it = tempList.iterator();
						while (it.hasNext())
						{
							Map tempMap = (Map) it.next();
							selectedSContextsList.addElement((String) tempMap.get(DomainConstants.SELECT_NAME));
							ctxTitles.add((String) tempMap.get(SELECT_OBJECT_TITLE));
						}
					}

				}   //End of if(parOpt.contains("SECCONTEXTS"))

		        pt.setContextList(selectedSContextsList);
				pt.setContextTitleList(ctxTitles);

                if (parOpt.contains("ACCREDITATION")){
					//Set the accreditation for the user.
					String accValue = PeopleUtil.getPersonAccreditation(context, p);
					if (accValue != null && accValue.length() > 0)
						pt.setAttributeValue("Accreditation",accValue);
				}
			} //End of if((parOpt.contains("SECCONTEXTS")) || (parOpt.contains("ACCREDITATION")))
			
			listOfPersonType.addPersonToList(pt);
			
		} //End of the block run only if the person is not Service Creator or Administration User
      }//End Of Loop Person
      if (removePOD) context.removeFromCustomData("PODDefinition");
      return listOfPersonType;
	}

    /**
	 *This function will return a StringList with the corresponding security contexts, the ctx:: prefix removed
	 *@param listWithCtx list of all Security contexts that start or not with ctx
	 */
	public static StringList getContextsWithoutCtx(
			StringList listWithCtx){
		
		StringList result = new StringList();
		for (int i = 0; i < listWithCtx.size(); i++) {
			String item = (String)listWithCtx.get(i);
			if (item.indexOf("ctx::") == -1)
				result.add(item);
			else
				result.add(item.substring(5));
					
			} 
			return result;
	}

    public static Map getParentOrganization(Context context, Organization organization, String factoryName) throws FrameworkException{
        StringList objectsections = new StringList();
    	objectsections.addElement(DomainConstants.SELECT_NAME);
    	objectsections.addElement("id");

		StringList relSlct = new StringList();
		Map workingMap = new HashMap();
		
		MapList parentOrganizationList = organization.getRelatedObjects
                     (context,
                     DomainConstants.RELATIONSHIP_SUBSIDIARY + COMMA + DomainConstants.RELATIONSHIP_DIVISION + COMMA + DomainConstants.RELATIONSHIP_COMPANY_DEPARTMENT,
                     ORG,
                     true,//get to direction
                     false,//don't get from direction
                     1,//one level
                     objectsections,
                     relSlct,
                     "",
					 "","","",null);        
               
         if(!parentOrganizationList.isEmpty())
         {
                   // the last parent found is returned
                   for(Iterator siblingsIterator = parentOrganizationList.iterator(); siblingsIterator.hasNext();){
                            workingMap = (Map)siblingsIterator.next();
                   }
         }  
		
		return workingMap;

	}


    public static StringList getPersonAssignedToSecurityCtxs(Context context, StringList lstSecCtxNames) throws MatrixException, Exception{
		StringList personNamesList = new StringList();
		StringList objectselect = new StringList();
		objectselect.addElement("id");
		objectselect.addElement("name");
		StringBuffer strblList = new StringBuffer();
		Iterator iterator = lstSecCtxNames.iterator();
		while (iterator.hasNext())
		{
			strblList.append(iterator.next());
			if (iterator.hasNext()) strblList.append(",");
		}
		MapList listOfSecContext = SecurityContext.getSecurityContexts( context,strblList.toString(),objectselect,"");
		iterator = listOfSecContext.iterator();
		while (iterator.hasNext()){
            Map aSecContext =(Map) iterator.next();
			SecurityContext securityContext = new SecurityContext((String) aSecContext.get("id"));
            try{
				securityContext.open(context);
            } catch (MatrixException me)
			{
				continue;
			}
			MapList listOfAssignedPersons = securityContext.getPersonAssignments(context,_STAR,objectselect,_Empty);
			Iterator iter = listOfAssignedPersons.iterator();
			while (iter.hasNext()){
				Map assignedPerson = (Map)iter.next();
				String personName = (String) assignedPerson.get("name");
				if (! personNamesList.contains(personName)) personNamesList.addElement(personName);
			}
		}
	
	   return personNamesList;	
	}
	
	public static Context addRoleOnContext(Context ctx, int mode) throws Exception{
                                String role = ctx.getRole();
				// on initialise l'application du context si elle ne l'est pas deja.
				if (null == ctx.getApplication())
				{
						ctx.setApplication("VPLM");
				}

                        if (role.equals(""))
                        {
                                // No role yet: pick one according to the mode
                                setContext(ctx, mode);
                        }
                        return ctx;
                }


	public static Context setContext(Context ctx, int mode) throws Exception{
                if (mode == 1 || mode == 2)
		{
			//On regarde si l'utilisateur a le role Admin
			Person user = Person.getPerson(ctx);
			String defaultpref = SecurityContext.getPreferredSecurityContext(ctx, user.getName());
			SecurityContext preferredSCtx = SecurityContext.getSecurityContext(ctx, defaultpref);
			String role = preferredSCtx.getRole(ctx).getFamily(ctx);
			if (role.equals("Admin") || role.equals("LocalAdmin"))
				ctx.resetRole(PLMUtil.ContextToM1Role(defaultpref));
			else
			{
			MapList adminRoleList = SecurityContext.getSecurityContexts(ctx, user, "*Admin*",new StringList("name"),"");
			if (mode == 1)
			{
				if (adminRoleList.size() == 0)
				{
					adminRoleList = SecurityContext.getSecurityContexts(ctx, user, "*",new StringList("name"),"");
					if (adminRoleList.size() == 0)
					{
						throw new Exception("Person does not have any Security Context");
					}
				}
			}
			else if (mode == 2)
			{
				if (adminRoleList.size() == 0)
				{
					throw new Exception("Not Autorized To create");
				}
			}
			ctx.resetRole(PLMUtil.ContextToM1Role((String) ((Map) adminRoleList.get(0)).get("name")));
			}
		}
		return ctx;
	}


}
