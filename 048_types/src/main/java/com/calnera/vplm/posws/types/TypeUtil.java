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

public abstract class TypeUtil
{
  private static final String SELECT_OBJECT_ID="id";
  private static final String SELECT_OBJECT_NAME="name";
  private static final String ACTIVE="Active";
  private static final String TYPE_ORG="Organization";
  private static final String TYPE_BU="Business Unit";
  private static final String TYPE_DEPT="Department";
  private static final String TYPE_COMP="Company";
  /**
   * the string interpreted in star for character "*"
   */
  private static final String _STAR="*";
  private static final String QUOTE="\"";
  private static final String SPACE=" ";
  private static final String COMMA=",";
  private static final String ToSEP="~~";
  private static final String _Empty="";
  private static final String COM=";";
  private static final String _AND="AND";
  private static final String _OR="OR";
  private static final String ACCOLLADEG="(";
  private static final String ACCOLLADED=")";
  private static final String NOORG="Organization does not exist";
  private static final String ORG="Organization";
  private static final String OnlineInstance="ENOVIA_OnlineInstanceID";
  private static final String OneTimeTicket="OneTimeTicket";
  private static final String SELECT_OBJECT_TITLE="attribute[Title].value";
  private static final Logger _trace=Logger.getLogger("UtilWSrv"); 
  
  public TypeUtil()
  {
  }

  private static void debug(String s)
  {
	  _trace.traceText(s);
  }
  
  /**
   * Method returns true if an object with the given name exists
   * and also is of given type, else returns false.
   * 
   * @param context
   * @param name
   * @param type
   * @param vault
   * @return
   * @throws FrameworkException
   */
  public static boolean doesObjectExists(Context context,String name,String type,String vault)
    throws FrameworkException
  {
    MapList objectList=new MapList();
    StringList select = new StringList();
    //Adding select for name and ID
    select.addElement(SELECT_OBJECT_NAME);
    select.addElement(SELECT_OBJECT_ID);
    objectList = DomainObject.findObjects(context,type,name,_STAR,_STAR,vault,_Empty,true,select);
    boolean absent = false;
    //process objectList
    if(!objectList.isEmpty())
    {
      Iterator iter = objectList.iterator();
      //while not null
      while(iter.hasNext())
      {
        Map objectMap = (Map)iter.next();
        String retrieved = (String)objectMap.get(SELECT_OBJECT_NAME);
        if(retrieved.equals(name))
          absent = true;
          else
          absent = false;
      }
    }
    else
    {
      absent = false;
    }
    return absent;
  }

  /**
   * Method to create an organization.
   * 
   * @param context
   * @param name
   * @param type
   * @param policy
   * @param vault
   * @param values
   * @throws TypeException
   * @throws FrameworkException
   * @throws MatrixException
   * @throws Exception
   */
  public static void createOrganization(Context context,String name,String type,String policy,String vault,Map values)
    throws TypeException, FrameworkException, MatrixException, Exception
  {
    if(name!=null && (name.length()>0))
    {
      DomainObject domOb = new DomainObject();
      String revision = _Empty;
      //if not company type, revision is kept empty
      if(type.equals(DomainConstants.TYPE_COMPANY))
      {
        revision = "-";
      }
      //create object
      domOb.createObject(context,type,name,revision,policy,vault);
      //get the object just created
      DomainObject tempObj = DomainObject.getObject(context, TypeUtil.getId(context,type,name,vault));
      //open it
      tempObj.open(context);
      //now set all attribtes
      tempObj.setAttributeValues(context,values);
    }
    else
    {
      throw new TypeException("Could not create the Organization");
    }
  }
  
  /**
   * Method to get id of an organization object
   * 
   * @param context
   * @param type
   * @param name
   * @param vault
   * @return
   * @throws FrameworkException
   * @throws TypeException
   */
  public static String getId(Context context,String type,String name,String vault)
    throws FrameworkException,TypeException
  {
    //initialize all the values required to invoke the findObjects method
    String rev = _STAR;
    String owner = _STAR;
    String where = _Empty;
    boolean expandType = true;
    StringList select = new StringList();
    MapList objectList = new MapList();
    //add values for given selects
    select.addElement(SELECT_OBJECT_NAME);
    select.addElement(SELECT_OBJECT_ID);
    //now invoke findObjects to get object's attributes.
    objectList = DomainObject.findObjects(context, type, name, rev, owner, vault, where, expandType, select);
    if(objectList.isEmpty())
    {
      throw new TypeException("ID or Object does not exist");
    }
    else
    {
      //get ID from objectList.
      Map object = (Map)objectList.get(0);
      String objectID = (String)object.get(SELECT_OBJECT_ID);
      return objectID;
    }
  }
  
  /**
   * Method to get id of an organization.
   * @param context
   * @param type
   * @param name
   * @param vault
   * @return
   * @throws FrameworkException
   * @throws Exception
   */
  public static Organization getOrganizationObject(Context context,String type,String name,String vault)
    throws FrameworkException,Exception
  {
    String id = TypeUtil.getId(context,type,name,vault);
    if(id.equals(null))
    {
      throw new MatrixException();
    }
    else
    {
      Organization org = new Organization(id);
      org.open(context);
      return org;
    }
  }
  
  /**
   * Method returns the where clause according to all selectable attributes and the given division name
   * and mx owner of the organization.
   * @param type
   * @param divisionName
   * @param owner
   * @return
   * @throws TypeException
   */
  public static StringBuffer getWhereClauseForOrganization(OrganizationType type,String divisionName,String owner)
    throws TypeException
  {
    //get selectable attributes.
    String[] selectAttr = type.getStringArrayOfSelectableAttributes();
    //get values of selectable attributes.
    String[] selectAttrValues = type.getStringArrayOfAttributesValues();
    StringBuffer where = new StringBuffer();
    for(int i=0; i<selectAttrValues.length; i++)
    {
      //process the attribute value and select name of attribute into the where clause
      if((selectAttrValues[i]!=null) && !(selectAttrValues[i].equals("null")) && !(selectAttrValues[i].equals(_Empty))
          && !(selectAttrValues[i].equals(_STAR)))
      {
        if((where.toString()).equals(_Empty))
        {
          where.append(selectAttr[i]);
          where.append(SPACE);
          where.append(ToSEP);
          where.append(SPACE);
          where.append(QUOTE);
          where.append(selectAttrValues[i]);
          where.append(QUOTE);
        }
        else
        {
          where.append(SPACE);
          where.append(_AND);
          where.append(SPACE);
          where.append(selectAttr[i]);
          where.append(SPACE);
          where.append(ToSEP);
          where.append(SPACE);
          where.append(QUOTE);
          where.append(selectAttrValues[i]);
          where.append(QUOTE);
        }
      }
    }
    //now verify divisionName
    if((divisionName!=null) && !(divisionName.equals(_Empty)) && !(divisionName.equals("null")) && !(divisionName.equals(_STAR)))
    {
      if(!( (where.toString()).equals(_Empty)) )
      {
        where.append(SPACE);
        where.append(_AND);
        where.append(SPACE);
      }
      where.append("to[Division].businessobject.name");
      where.append(SPACE);
      where.append(ToSEP);
      where.append(SPACE);
      where.append(QUOTE);
      where.append(divisionName);
      where.append(QUOTE);
    }
    //now for owner
    if((owner!=null) && !(owner.equals(_Empty)) && !(owner.equals("null")) && !(owner.equals(_STAR)))
    {
      if(!( (where.toString()).equals(_Empty)) )
      {
        where.append(SPACE);
        where.append(_AND);
        where.append(SPACE);
      }
      where.append("owner");
      where.append(SPACE);
      where.append(ToSEP);
      where.append(SPACE);
      where.append(QUOTE);
      where.append(owner);
      where.append(QUOTE);
    }
    if((!(where.toString()).equals(_Empty)))
    {
      where.append(SPACE);
      where.append(_AND);
      where.append(SPACE);
    }
    where.append("current == '"+ACTIVE+"'");
    return where;
  }
  
  /**
   * Method returns the where clause according to all selectable attributes and the given list of
   * member names and employee name of organization.
   * @param type
   * @param members
   * @param empName
   * @return
   * @throws TypeException
   */
  public static StringBuffer getWhereClauseForPerson(PersonType type,StringList members,String empName)
    throws TypeException
  {
    //get selectable attributes.
    String[] selectAttr = type.getStringArrayOfSelectableAttributes();
    //get values of selectable attributes.
    String[] selectAttrValues = type.getStringArrayOfAttributesValues();
    StringBuffer where = new StringBuffer();
    for(int i=0; i<selectAttrValues.length; i++)
    {
      //process the attribute value and select name of attribute into the where clause
      if((selectAttrValues[i]!=null) && !(selectAttrValues[i].equals("null")) && !(selectAttrValues[i].equals(_Empty))
          && !(selectAttrValues[i].equals(_STAR)))
      {
        if((where.toString()).equals(_Empty))
        {
          where.append(selectAttr[i]);
          where.append(SPACE);
          where.append(ToSEP);
          where.append(SPACE);
          where.append(QUOTE);
          where.append(selectAttrValues[i]);
          where.append(QUOTE);
        }
        else
        {
          where.append(SPACE);
          where.append(_AND);
          where.append(SPACE);
          where.append(selectAttr[i]);
          where.append(SPACE);
          where.append(ToSEP);
          where.append(SPACE);
          where.append(QUOTE);
          where.append(selectAttrValues[i]);
          where.append(QUOTE);
        }
      }
    }
    //member names are joined with OR and grouped in parentheses
    boolean accFlg = false;
    for(int j=0;j<members.size(); j++)
    {
      if(j==0)
      {
        if(!((where.toString()).equals(_Empty)))
        {
          where.append(SPACE);
          where.append(_AND);
          where.append(SPACE);
        }
        where.append(ACCOLLADEG);
        accFlg = true;
      }
      where.append("to[Member].businessobject.name");
      where.append(SPACE);
      where.append(ToSEP);
      where.append(SPACE);
      where.append(QUOTE);
      where.append((String)members.get(j));
      where.append(QUOTE);
      if(j!=(members.size()-1))
      {
        where.append(SPACE);
        where.append(_OR);
        where.append(SPACE);
      }
      if((j==members.size()-1) && (accFlg))
      {
        where.append(ACCOLLADED);
      }
    }
    //now for employee
    if((empName!=null) && !(empName.equals("null")) && !(empName.equals(_Empty)))
    {
      if(!( (where.toString()).equals(_Empty)) )
      {
        where.append(SPACE);
        where.append(_AND);
        where.append(SPACE);
      }
      where.append("to[Employee].businessobject.name");
      where.append(SPACE);
      where.append(ToSEP);
      where.append(SPACE);
      where.append(QUOTE);
      where.append(empName);
      where.append(QUOTE);
    }
    return where;
  }
  
  /**
   * Returns the List of Organizations of queried organizations
   * @param context, name, vault, where, include
   * @return List of Organizations
   */

  public static ListOfOrganizationType queryOrganization(Context context,String name,String vault,String where,StringList include)
    throws FrameworkException
  {
    ListOfOrganizationType orgList = new ListOfOrganizationType();
    StringList select = new StringList();
    select.addElement("name");
    select.addElement("attribute[Organization ID]");
    select.addElement("attribute[Organization Name]");
    select.addElement("attribute[Address]");
    select.addElement("attribute[City]");
    select.addElement("attribute[State/Region]");
    select.addElement("attribute[Postal Code]");
    select.addElement("attribute[Country]");
    select.addElement("attribute[Organization Phone Number]");
    select.addElement("attribute[Distinguished Name]");
    select.addElement("attribute[Title]");
    select.addElement("type");
    select.addElement("owner");
    if(include.contains("ParentChild"))
    {
      select.addElement("from[Division].businessobject.name");
      select.addElement("from[Company Department].businessobject.name");
      select.addElement("from[Subsidiary].businessobject.name");
      
      select.addElement("from[Division].to.attribute[Title]");
      select.addElement("from[Company Department].to.attribute[Title]");
      select.addElement("from[Subsidiary].to.attribute[Title]");
    }
    if(include.contains("Person"))
    {
      select.addElement("from[Employee].businessobject.name");
      select.addElement("from[Member].businessobject.name");
    }
    String vaultPattern = _STAR;
    String owner = _STAR;
    boolean expandType = true;
    MapList result = DomainObject.findObjects(context,ORG,name,vaultPattern,owner,vault,where,expandType,select);
    if(!result.isEmpty())
    {
      orgList = setMapToOrganizationType(result);
    }
    return orgList;
  }

  /**
   * Method find object flavour returns the List of all Organizations(including sub-organizations)
   * according to the given level and organization
   * @param Context,organization,table,level,to,from,Exclude,include
   * @return List of Organizations
   */
  
  public static ListOfOrganizationType expandOrganization(Context context,Organization org,String table,int level,boolean to,boolean from,StringList Exclude,StringList include)
    throws FrameworkException, MatrixException, TypeException
  {
    ListOfOrganizationType orgList = new ListOfOrganizationType();
    StringList rel2Nec = new StringList();
    StringList select = new StringList();
    select.addElement("name");
    select.addElement("attribute[Organization ID]");
    select.addElement("attribute[Organization Name]");
    select.addElement("attribute[Address]");
    select.addElement("attribute[City]");
    select.addElement("attribute[State/Region]");
    select.addElement("attribute[Postal Code]");
    select.addElement("attribute[Country]");
    select.addElement("attribute[Organization Phone Number]");
    select.addElement("attribute[Distinguished Name]");
    select.addElement("attribute[Title]");
    select.addElement("type");
    select.addElement("owner");
    if(include.contains("ParentChild") )
    {
      select.addElement("from[Division].businessobject.name");
      select.addElement("from[Company Department].businessobject.name");
      select.addElement("from[Subsidiary].businessobject.name");
      
      select.addElement("from[Division].to.attribute[Title]");
      select.addElement("from[Company Department].to.attribute[Title]");
      select.addElement("from[Subsidiary].to.attribute[Title]");
    }
    if(include.contains("Person"))
    {
      select.addElement("from[Employee].businessobject.name");
      select.addElement("from[Member].businessobject.name");
    }
    MapList result = org.getRelatedObjects(context, _STAR, ORG, to, from, level, select, rel2Nec, "","","","",null);
    if(!result.isEmpty())
    {
      orgList = setResultToOrganizationList(result,Exclude);
    }
    return orgList;
  }
  
  /**
   * Method returns ListOfOrganizationType according to given MapList (result of findObjects)
   * @param result
   * @return
   */
  public static ListOfOrganizationType setMapToOrganizationType(MapList result)
  {
    ListOfOrganizationType orgList = new ListOfOrganizationType();
    Iterator iter = result.iterator();
    while(iter.hasNext())
    {
      StringList userOpList = new StringList();
      Map row = (Map)iter.next();
      OrganizationType newOrg = new OrganizationType();
      newOrg.setAttributesValuesFromDB(row);
      //now fill respective lists with attribute Values from Map
      String usersOp = (String)row.get("from[Employee].businessobject.name");
      //if not null split into userOpList
      if(usersOp != null)
      {
        StringTokenizer st = new StringTokenizer(usersOp,"\u0007");
        while(st.hasMoreTokens())
        {
          userOpList.addElement(st.nextToken());
        }
        newOrg.setUsersOpList(userOpList);
      }
      //now fill users hierarychal list
      StringList usersHier = new StringList();
      String usersHiern = (String)row.get("from[Member].businessobject.name");
      if(usersHiern!=null)
      {
        StringTokenizer st1 = new StringTokenizer(usersHiern,"\u0007");
        while(st1.hasMoreTokens())
        {
          usersHier.addElement(st1.nextToken());
        }
        newOrg.setUsersHierList(usersHier);
      }
      //now for org children
      StringList orgChild = new StringList();
      String div = (String)row.get("from[Division].businessobject.name");
      if(div != null)
      {
        StringTokenizer st1 = new StringTokenizer(div,"\u0007");
        while(st1.hasMoreTokens())
        {
          orgChild.addElement(st1.nextToken());
        }
      }
      String comp = (String)row.get("from[Company Department].businessobject.name");
      if(comp != null)
      {
        StringTokenizer st2 = new StringTokenizer(comp,"\u0007");
        while(st2.hasMoreTokens())
        {
          orgChild.addElement(st2.nextToken());
        }
      }
      String sub = (String)row.get("from[Subsidiary].businessobject.name");
      if(sub != null)
      {
        StringTokenizer st3 = new StringTokenizer(sub,"\u0007");
        while(st3.hasMoreTokens())
        {
          orgChild.addElement(st3.nextToken());
        }
      }
      newOrg.setOrgChildList(orgChild);
      //now get the Titles of the above children
      StringList orgChildTitle = new StringList();
      String divT = (String)row.get("from[Division].to.attribute[Title]");
      if(divT != null)
      {
        StringTokenizer st1 = new StringTokenizer(divT,"\u0007");
        while(st1.hasMoreTokens())
        {
          orgChildTitle.addElement(st1.nextToken());
        }
      }
      String compT = (String)row.get("from[Company Department].to.attribute[Title]");
      if(compT != null)
      {
        StringTokenizer st2 = new StringTokenizer(compT,"\u0007");
        while(st2.hasMoreTokens())
        {
          orgChildTitle.addElement(st2.nextToken());
        }
      }
      String subT = (String)row.get("from[Subsidiary].to.attribute[Title]");
      if(subT != null)
      {
        StringTokenizer st3 = new StringTokenizer(subT,"\u0007");
        while(st3.hasMoreTokens())
        {
          orgChildTitle.addElement(st3.nextToken());
        }
      }
      newOrg.setOrgChildTitleList(orgChildTitle);
      //now for org Managers
      StringList orgMan = new StringList();
      String owner = (String)row.get("owner");
      orgMan.addElement(owner);
      newOrg.setManagersList(orgMan);
      orgList.addOrganizationToList(newOrg);
    }
    return orgList;
  }
  
  /**
   * Method returns ListOfOrganizationType according toi given MapList (result of Find Object Flavour)
   * @param result,Exclude
   * @return
   */
  
  public static ListOfOrganizationType setResultToOrganizationList(MapList result,StringList Exclude)
    throws TypeException
  {
    ListOfOrganizationType orgList = new ListOfOrganizationType();
    Iterator iter = result.iterator();
    StringList excl = Exclude;
    StringList to = new StringList();
    while(iter.hasNext())
    {
      Map row = (Map)iter.next();
      OrganizationType newOrg = new OrganizationType();
      newOrg.setAttributesValuesFromDB(row);
      boolean mark = false;
      if(excl.contains(newOrg.getAttributeValue("PLM_ExternalID")))
      {
        mark = true;
      }
      if(mark == false)
      {
        //now fill respective lists with attribute Values from Map
        StringList usersOp = new StringList();
        if(row.containsKey("from[Employee].businessobject.name"))
        {
          Object obj = row.get("from[Employee].businessobject.name");
          if(obj != null)
          {
            String className = obj.getClass().toString();
            if(className.equals("class java.lang.String"))
            {
              usersOp.addElement((String)row.get("from[Employee].businessobject.name"));
              newOrg.setUsersOpList(usersOp);
            }
            else if(className.equals("class matrix.util.StringList"))
            {
              newOrg.setUsersOpList((StringList)(row.get("from[Employee].businessobject.name")));
            }
          }
        }
        //now fill users hierarychal list
        StringList usersHier = new StringList();
        if(row.containsKey("from[Member].businessobject.name"))
        {
          Object obj1 = row.get("from[Member].businessobject.name");
          if(obj1 != null)
          {
            String className1 = obj1.getClass().toString();
            if(className1.equals("class java.lang.String"))
            {
              usersHier.addElement((String)row.get("from[Member].businessobject.name"));
              newOrg.setUsersHierList(usersHier);
            }
            else if(className1.equals("class matrix.util.StringList"))
            {
              newOrg.setUsersHierList((StringList)(row.get("from[Member].businessobject.name")));
            }
          }
        }
        //now for org children
        StringList orgChild = new StringList();
        if(row.containsKey("from[Division].businessobject.name"))
        {
          Object obj2 = row.get("from[Division].businessobject.name");
          if(obj2 != null)
          {
            String className2 = obj2.getClass().toString();
            if(className2.equals("class java.lang.String"))
            {
              orgChild.addElement((String)row.get("from[Division].businessobject.name"));
            }
            else if(className2.equals("class matrix.util.StringList"))
            {
              orgChild.addAll((StringList)(row.get("from[Division].businessobject.name")));
            }
          }          
        }
        if(row.containsKey("from[Subsidiary].businessobject.name"))
        {
          Object obj3 = row.get("from[Subsidiary].businessobject.name");
          if(obj3 != null)
          {
            String className3 = obj3.getClass().toString();
            if(className3.equals("class java.lang.String"))
            {
              orgChild.addElement((String)row.get("from[Subsidiary].businessobject.name"));
            }
            else if(className3.equals("class matrix.util.StringList"))
            {
              orgChild.addAll((StringList)(row.get("from[Subsidiary].businessobject.name")));
            }
          }          
        }
        if(row.containsKey("from[Company Department].businessobject.name"))
        {
          Object obj4 = row.get("from[Company Department].businessobject.name");
          if(obj4 != null)
          {
            String className4 = obj4.getClass().toString();
            if(className4.equals("class java.lang.String"))
            {
              orgChild.addElement((String)row.get("from[Company Department].businessobject.name"));
              newOrg.setOrgChildList(orgChild);
            }
            else if(className4.equals("class matrix.util.StringList"))
            {
              orgChild.addAll((StringList)(row.get("from[Company Department].businessobject.name")));
              newOrg.setOrgChildList(orgChild);
            }
          }
          
        }
        
        //now get the Titles of organization children
        StringList orgChildTitle = new StringList();
        if(row.containsKey("from[Division].to.attribute[Title]"))
        {
          Object objT1 = row.get("from[Division].to.attribute[Title]");
          if(objT1 != null)
          {
            String className5 = objT1.getClass().toString();
            if(className5.equals("class java.lang.String"))
            {
              orgChildTitle.addElement((String)row.get("from[Division].to.attribute[Title]"));
            }
            else if(className5.equals("class matrix.util.StringList"))
            {
              orgChildTitle.addAll((StringList)(row.get("from[Division].to.attribute[Title]")));
            }
          }          
        }
        if(row.containsKey("from[Subsidiary].to.attribute[Title]"))
        {
          Object objT2 = row.get("from[Subsidiary].to.attribute[Title]");
          if(objT2 != null)
          {
            String className6 = objT2.getClass().toString();
            if(className6.equals("class java.lang.String"))
            {
              orgChildTitle.addElement((String)row.get("from[Subsidiary].to.attribute[Title]"));
            }
            else if(className6.equals("class matrix.util.StringList"))
            {
              orgChildTitle.addAll((StringList)(row.get("from[Subsidiary].to.attribute[Title]")));
            }
          }          
        }
        if(row.containsKey("from[Company Department].to.attribute[Title]"))
        {
          Object objT3 = row.get("from[Company Department].to.attribute[Title]");
          if(objT3 != null)
          {
            String className7 = objT3.getClass().toString();
            if(className7.equals("class java.lang.String"))
            {
              orgChildTitle.addElement((String)row.get("from[Company Department].to.attribute[Title]"));
              newOrg.setOrgChildTitleList(orgChildTitle);
            }
            else if(className7.equals("class matrix.util.StringList"))
            {
              orgChildTitle.addAll((StringList)(row.get("from[Company Department].to.attribute[Title]")));
              newOrg.setOrgChildTitleList(orgChildTitle);
            }
          }
          
        }
        
        //now for org Managers
        StringList orgMan = new StringList();
        String owner = (String)row.get("owner");
        orgMan.addElement(owner);
        newOrg.setManagersList(orgMan);
        orgList.addOrganizationToList(newOrg);
      }
      
    }
    return orgList;
  }


  /**
   * @param context,name,vault,where,include
   * @return Returns the List of Persons
   */

  public static ListOfPersonType queryPerson(Context context,String name,String vault,String where,StringList include)
    throws FrameworkException, TypeException, MatrixException
  {
    ListOfPersonType persons = new ListOfPersonType();
    StringList select = new StringList();
    select.addElement("name");
    select.addElement("attribute[First Name]");
    select.addElement("attribute[Last Name]");
    select.addElement("attribute[Email Address]");
    select.addElement("attribute[Address]");
    select.addElement("attribute[City]");
    select.addElement("attribute[State/Region]");
    select.addElement("attribute[Postal Code]");
    select.addElement("attribute[Country]");
    select.addElement("attribute[Home Phone Number]");
    select.addElement("attribute[Work Phone Number]");
    select.addElement("attribute[Distinguished Name]");
    select.addElement("attribute[Title]");
    select.addElement("attribute["+PeopleConstants.ATTRIBUTE_CASUAL_HOUR+"]");
    if(include.contains("ORGANIZATIONS"))
    {
      select.addElement("to[Member].businessobject.name");
      select.addElement("to[Member].businessobject.type");
      select.addElement("to[Employee].businessobject.name");
      //employment type of the employee relationship
      select.addElement("to[Employee].attribute[Employment Type].value");
    }
    select.addElement("current");
    String type = DomainConstants.TYPE_PERSON;
    String vaultPattern = _STAR;
    String owner = _STAR;
    boolean expandType = true;
    MapList result = DomainObject.findObjects(context,type,name,vaultPattern,owner,vault,where,expandType,select);
    boolean clearPod = false;
    Iterator iter = result.iterator();
    while(iter.hasNext())
    {
      
      StringList orgList = new StringList();
      StringList roleList = new StringList();
      Map row = (Map)iter.next();
      PersonType newPerson = new PersonType();
      newPerson.setAttributesValuesFromDB(row);
      String exID = newPerson.getAttributeValue("PLM_ExternalID");
      String Admin = "Administration User";
      String ServiceCreator = "Service Creator";
      //discard the administration user and service
      if(!(exID.equals(ServiceCreator)) && !(exID.equals(Admin)))
      {
        //set employees Online Instance ID in respective place
        if(context.getCustomData("PODDefinition") != null && context.getCustomData("PODDefinition").equals("PDSLogin"))
        {
          String mql = "print person $1 select $2";
          String[] mqlArgs = new String[]{newPerson.getAttributeValue("PLM_ExternalID"),"property["+OnlineInstance+"]"};
          String res = MqlUtil.mqlCommand(context,mql,mqlArgs);
          //get the value
          if(res.indexOf("value")!=-1)
          {
            res = res.substring((res.indexOf("value")+6),res.length());
            newPerson.setAttributeValue("Preferences",res);
          }
        }
        else
        {
          String onlineInstance = SecurityContext.getPreferredSecurityContext(context,newPerson.getAttributeValue("PLM_ExternalID"));
          if(!onlineInstance.equals("") && !onlineInstance.equals(null))
          {
            newPerson.setAttributeValue("Preferences",onlineInstance);
          }
        }
        //now verify include and set organization list
        if(include.contains("ORGANIZATIONS"))
        {
          //get all the organizations and set respective attribute of person
          String memberName = (String)row.get("to[Member].businessobject.name");
          if(memberName != null)
          {
            StringTokenizer st = new StringTokenizer(memberName,"\u0007");
            StringList names = new StringList();
            while(st.hasMoreTokens())
            {
              names.addElement(st.nextToken());
            }
            //Get memberships according to type
            String memType = (String)row.get("to[Member].businessobject.type");
            if(memType != null)
            {
              int i=0;
              StringTokenizer st1 = new StringTokenizer(memType,"\u0007");
              while(st1.hasMoreTokens())
              {
                String ttT = st1.nextToken();
                if(ttT.equals(TYPE_COMP) || ttT.equals(TYPE_BU) || ttT.equals(TYPE_DEPT) || ttT.equals(TYPE_ORG))
                {
                  orgList.addElement(names.get(i));//add according to org type
                }
                i++;//increment counter i
              }
            }
          }
        }
        newPerson.setOrgList(orgList);
        StringList contTitle = new StringList();
        //check for Security Contexts attribute to be included in PersonType
        if(include.contains("SECCONTEXTS") || include.contains("ACCREDITATION"))
        {
          //need to fill this Stringlist with attributes of Organization Object
          Person tempPer = Person.getPerson(context,newPerson.getAttributeValue("PLM_ExternalID"));
          if(include.contains("SECCONTEXTS"))
          {
          	if(context.getCustomData("PODDefinition") != null && context.getCustomData("PODDefinition").equals("PDSLogin"))
          	{
          		StringList roleAssign = tempPer.getRoleAssignments(context);
          		for(int i=0;i<roleAssign.size();i++)
          		{
          			String schROLE = PropertyUtil.getSchemaProperty(context,(String)roleAssign.get(i));
          			if(!schROLE.startsWith("ctx::"))
          			{
          				roleList.addElement(schROLE);
          			}
          		}
          		clearPod = true;
          	}
          	else
          	{
		          MapList roles = SecurityContext.getSecurityContexts(context,tempPer,_STAR,new StringList(new String[]{"name","attribute[Title].value"}),_Empty);
		          	for(Iterator iter2 = roles.iterator();iter2.hasNext();)
			        {
			        	Map row2 = (Map)iter2.next();
				        roleList.addElement((String)row2.get("name"));
				        contTitle.add((String)row2.get("attribute[Title].value"));
			        }
          	}
          }
          newPerson.setContextList(roleList);
          newPerson.setContextTitleList(contTitle);
          if(include.contains("ACCREDITATION"))
          {
            String accreditation=PeopleUtil.getPersonAccreditation(context,tempPer);
              
            if(accreditation!=null && accreditation.length()>0)
            {
              newPerson.setAttributeValue("Accreditation",accreditation);
            }
          }  
        }
        persons.addPersonToList(newPerson);
      }
    }
    if(clearPod)
    {
      context.removeFromCustomData("PODDefinition");
    }
    return persons;
  }

  /**
   * @param contexts 
   * @return the name of contexts without ctx::  prefix 
   */
  public static StringList getContextsWithoutCtx(StringList contexts)
  {
	  StringList result = new StringList();
	  for(int i=0;i<contexts.size();i++)
	  {
		  String ctx = (String)contexts.get(i);
		  if(ctx.indexOf("ctx::")==-1)
		  {
			  result.add(ctx);
		  }
		  else
		  {
			  result.add(ctx.substring(5));
		  }
		}
	  return result;
  }

  /**
   * @param context,organization,id
   * @return a map with information related to parent organization
   */

  public static Map getParentOrganization(Context context,Organization org,String id)
    throws FrameworkException
  {
    String rel1Spec = DomainObject.RELATIONSHIP_SUBSIDIARY + COMMA +DomainObject.RELATIONSHIP_DIVISION + COMMA +DomainObject.RELATIONSHIP_COMPANY_DEPARTMENT;
    String type = ORG;
    boolean getToRelation = true;
    boolean getFromRelation = false;
    int iLimit = 1;
    StringList select = new StringList();
    select.addElement("name");
    select.addElement("id");
    StringList select2Nec = new StringList();
    String rel2Nec = _Empty;
    String rel2NecStr = _Empty;
    StringList rel2NecList = null;
    String attrSel = _Empty;
    String AttrSelStr = _Empty;
    MapList resultMap = org.getRelatedObjects(context, rel1Spec, type, getToRelation, getFromRelation, iLimit, select, select2Nec, rel2Nec,rel2NecStr, attrSel, AttrSelStr, rel2NecList);
    Map resultList = new HashMap();
    if(!resultMap.isEmpty())
    {
      Iterator iter = resultMap.iterator();
      while(iter.hasNext())
      {
        resultList = (Map)iter.next();
      }
    }
    return resultList;
  }
  
  public static StringList getPersonAssignedToSecurityCtxs(Context context, StringList strctx)
  throws MatrixException, Exception
  {
    StringList res=new StringList();  
    StringList stl=new StringList();
    
    stl.addElement("id");
    stl.addElement("name");
    
    
    StringBuffer strOid=new StringBuffer();
    
    
    
    for(Iterator iter=strctx.iterator();iter.hasNext();)
    {
      strOid.append(iter.next());

      
      if(iter.hasNext())
      {
        strOid.append(",");
      }
    }
    
    MapList rem=SecurityContext.getSecurityContexts(context,strOid.toString(),stl,"");
    
    for(Iterator iter=rem.iterator();iter.hasNext();)
    {
      Map ml=(Map)iter.next();
      
      SecurityContext sc=new SecurityContext((String)ml.get("id"));
      
      try
      {
          sc.open(context);
          
          
          
      }
      catch(MatrixException e)
      {
          continue;
      }
      
      MapList ppll=sc.getPersonAssignments(context,"*",stl,"");
      
      for(Iterator iter2=ppll.iterator();iter2.hasNext();)
      {
        Map m=(Map)iter2.next();
        
        String strPersonName=(String)m.get("name"); 
        
        if(!res.contains(strPersonName))
        {
          res.addElement(strPersonName);
        }
      }
    }
    return res;
  }
  
  
  /**
   * set the context to perform request 
   * mode 1 lists contexts, mode 2 edits contexts
   * @param context
   * @param mode
   * @throws Exception
   */
  public static Context setContext(Context context,int mode) throws Exception
  {
          
      if(mode == 1 || mode == 2)
      {
      	Person person=Person.getPerson(context);
      
          String psc = SecurityContext.getPreferredSecurityContext(context,person.getName());// get preferred sc 
          
          String family= SecurityContext.getSecurityContext(context,psc).getRole(context).getFamily(context);//get prefered sc family
          
          MapList result=null;
          
          if(family.equals("Admin") || family.equals("LocalAdmin"))
          {
        	  context.resetRole(PLMUtil.ContextToM1Role(psc));
        	  return context;
          }
        
          result = SecurityContext.getSecurityContexts(context,person,"*Admin*",new StringList("name"),"");
          
          if(mode==2)
          {
          if(result.size() == 0)
              throw new Exception("Not Autorized To create");
          }
          else
          {
      if(result.size() == 0){
        
        result = SecurityContext.getSecurityContexts(context,person,"*",new StringList("name"),"");
        
                          
        if(result.size() == 0)
        {
              throw new Exception("Person does not have any Security Context");
          }
      }
          }
          context.resetRole(PLMUtil.ContextToM1Role((String)((Map)result.get(0)).get("name")));
      }
      return context;
  }

  
  public static Context addRoleOnContext(Context context,int mode) throws Exception
  {
      String role=context.getRole();
      
      String app=context.getApplication();
      
      if(null==app)
      {
          context.setApplication("VPLM");
      }
      if(role.equals(""))
      {
          setContext(context,mode);
      }
      
      return context;
  }
}
