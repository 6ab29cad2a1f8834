/*
 * Routes an in-process call to one of several directory services (people, contexts, organizations,
 * roles, projects, passwords and user state), chosen by the string under the "method" key of a
 * parameter map. serviceCall is the only entry point. It builds the chosen service around the MQL
 * context given to the constructor, uses MapFillingWithoutWS to turn the request's maps into typed
 * request objects, calls the service and turns the reply back into a map. Create, update, reset
 * and state-change calls report only their integer status under "resultat", while query calls
 * return the map the converter builds from the result. The same context is held for the object's
 * lifetime and handed to every service it creates.
 */
package com.calnera.vplm.posws.stubsaccess;

import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posws.holders.ListOfOrganizationTypeHolder;
import com.calnera.vplm.posws.holders.ListOfPersonTypeHolder;
import com.calnera.vplm.posws.holders.ListOfProjectTypeHolder;
import com.calnera.vplm.posws.holders.ListOfRoleTypeHolder;
import com.calnera.vplm.posws.stubs.ChangePasswordService;
import com.calnera.vplm.posws.stubs.ContextService;
import com.calnera.vplm.posws.stubs.OrgService;
import com.calnera.vplm.posws.stubs.PersonService;
import com.calnera.vplm.posws.stubs.ProjectService;
import com.calnera.vplm.posws.stubs.RoleService;
import com.calnera.vplm.posws.stubs.UsersStateService;
import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.ListOfProjectType;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.MixedType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.ProjectType;
import com.calnera.vplm.posws.types.RoleType;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Java stub implementation for access web methods without the use of Web Service protocol (eg : Soap) 
 */

public class ClientWithoutWS 
{

	/**
	 * MQL context set once by the constructor and passed to every service built in serviceCall; it
	 * is not checked for null here.
	 */
	private Context _context;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            MQL context
	 */
	public ClientWithoutWS(Context context) 
	{
		this._context = context;
	}// Constructor

	/**
	 * Dispatches on parameter.get("method") with case-sensitive comparisons written as
	 * literal.equals(method), so a missing or null method matches no branch and the empty default
	 * map is returned, as for any unknown name. Every branch catches all exceptions and prints the
	 * trace, so failures never reach the caller as exceptions; apart from queryPerson, which adds
	 * an "Error" entry, a failed call looks like a map with no "resultat" key.
	 */
	public Map serviceCall (Map parameter)
	{
		String transactionId ="";

		// Create and update branches add to this map, while query branches replace it with the
		// converter's map.
		Map mapToReturn = new HashMap();

		// A fresh converter per call, used both to build typed arguments from maps and to turn
		// query results back into maps.
		MapFillingWithoutWS java2Browser = new MapFillingWithoutWS();

		String method = (String)parameter.get("method");

		/* Create Person */
		if("createPerson".equals(method))
		{
			try
			{

				PersonService personService	 = new PersonService(_context);

				// Unlike the other branches, createPerson hands the whole top-level parameter map
				// to each filler, so person, context and organization fields come from one flat
				// map. The presence of ctx_id, list_Org or org_id decides whether that section is
				// filled at all.
				PersonType personInfo = java2Browser.PersonMapFilling(parameter);

				// Sections the request omits are sent as empty objects rather than null.
				ListOfContextType iCtx = new ListOfContextType();
				ListOfOrganizationType iOrg2Add = new ListOfOrganizationType();
				OrganizationType iOrgFrom = new OrganizationType();
				if(parameter.containsKey("ctx_id"))
				{
					iCtx = java2Browser.ListOfContextMapFilling(parameter);
				}
				if(parameter.containsKey("list_Org"))
				{
					iOrg2Add = java2Browser.ListOfOrganizationMapFilling(parameter);
				}
				if(parameter.containsKey("org_id"))
				{
					iOrgFrom = java2Browser.OrganizationMapFilling(parameter);
				}

				// The null first argument and a new IntHolder follow the pattern used in this
				// class; only the returned int is reported, and the holder's contents are not
				// passed back.
				int status = personService.createPerson(null,personInfo,iCtx,iOrg2Add,iOrgFrom,new IntHolder());

				// The int is autoboxed to an Integer, so a status of 0 becomes the entry
				// resultat=0.
				mapToReturn.put ("resultat",status);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}


		else if ("queryPerson".equals(method))
		{
			try
			{


				PersonService personService	 = new PersonService(_context);
				ListOfPersonTypeHolder iPersonHolder = new ListOfPersonTypeHolder();

				ListOfPersonType iPerson = new ListOfPersonType();
				ListOfContextType iCtx = new ListOfContextType();
				ListOfOrganizationType iOrg = new ListOfOrganizationType();
				OrganizationType iOrgEmp = new OrganizationType();
				StringList strSelectList = new StringList();

				// Query branches expect each section as its own nested Map under its key; a value
				// of another type fails the cast and ends in the catch.
				if(parameter.containsKey("iPerson"))
				{
					iPerson = java2Browser.ListOfPersonMapFilling((Map)parameter.get("iPerson"));
				}
				if(parameter.containsKey("iContext"))
				{
					iCtx = java2Browser.ListOfContextMapFilling((Map)parameter.get("iContext"));
				}
				if(parameter.containsKey("iOrganisation"))
				{
					iOrg = java2Browser.ListOfOrganizationMapFilling((Map)parameter.get("iOrganisation"));
				}
				if(parameter.containsKey("iOrganizationEmp"))
				{
					iOrgEmp = java2Browser.OrganizationMapFilling((Map)parameter.get("iOrganizationEmp"));
				}
				if(parameter.containsKey("iSelectableList"))
				{
					// The select list arrives as a String[] under iSelectableList here and in
					// queryContext, but under iSelectList in queryOrg, queryRole and queryProject.
					String[] attributes = (String[])parameter.get("iSelectableList");
					strSelectList = java2Browser.ListOfStringMapFilling(attributes);
				}


				// The StringList is wrapped once more by TableOfListOfStringType before the call,
				// and the returned list is what gets converted into the reply map.
				ListOfPersonType status = personService.queryPerson(null,iPerson,iCtx,iOrg,iOrgEmp,java2Browser.TableOfListOfStringType(strSelectList),iPersonHolder);

				mapToReturn = java2Browser.MapOfListOfPersonType(status);
			}
			catch(Exception e)
			{
				e.printStackTrace();

				// Only this branch reports failure in the reply, storing the exception message
				// under "Error"; getMessage may return null, so the value can be null.
				mapToReturn.put ("Error", e.getMessage());
			}
		}

		else if("updatePerson".equals(method))
		{

			try
			{

				PersonService personService	 = new PersonService(_context);

				// Person and both context lists default to empty objects, so an update missing
				// iCtx2Add or iCtx2Rem sends an empty list for that side.
				PersonType iPersonInfo = new PersonType();
				ListOfContextType iCtx2Add = new ListOfContextType();
				ListOfContextType iCtx2Rem = new ListOfContextType();
				ListOfOrganizationType iOrg2Update = new ListOfOrganizationType();

				if(parameter.containsKey("iPersonInfo"))
				{
					iPersonInfo = java2Browser.PersonMapFilling((Map)parameter.get("iPersonInfo"));
				}
				if(parameter.containsKey("iCtx2Add"))
				{
					iCtx2Add = java2Browser.ListOfContextMapFilling((Map)parameter.get("iCtx2Add"));
				}
				if(parameter.containsKey("iCtx2Rem"))
				{

					iCtx2Rem = java2Browser.ListOfContextMapFilling((Map)parameter.get("iCtx2Rem"));
				}
				if(parameter.containsKey("iOrg"))
				{
					iOrg2Update = java2Browser.ListOfOrganizationMapFilling((Map)parameter.get("iOrg"));
				}

				int status = personService.updatePerson(null,iPersonInfo,iCtx2Add,iCtx2Rem,iOrg2Update,new IntHolder());

				mapToReturn.put ("resultat",status);

			}
			catch(Exception e)
			{
				e.printStackTrace();

			}
		}

		/* Create Context	*/
		else if ("createContext".equals(method))
		{
			try
			{

				ContextService contextService = new ContextService(_context);

				// All four sections are read without a containsKey check, so a missing key hands
				// null to the filler.
				RoleType role2Add = java2Browser.RoleMapFilling((Map)parameter.get("iRoleInfo"));
				ContextType ctx2Create = java2Browser.ContextMapFilling((Map)parameter.get("iContextInfo"));
				ProjectType proj2Add = java2Browser.ProjectMapFilling((Map)parameter.get("iProjectInfo"));
				OrganizationType org2Add = java2Browser.OrganizationMapFilling((Map)parameter.get("iOrganizationInfo"));

				// Arguments go in context, organization, project, role order, which differs from
				// the order the maps are read above.
				int status = contextService.createContext(null,ctx2Create,org2Add,proj2Add,role2Add);


				mapToReturn.put ("resultat",status);

			}
			catch (Exception e)
			{ 
				e.printStackTrace();

			}
		}

		else if ("queryContext".equals(method))
		{
			try
			{


				ContextService contextService = new ContextService(_context);

				ListOfContextType iCtx = new ListOfContextType();
				ListOfOrganizationType iOrg =  new ListOfOrganizationType();
				ListOfProjectType iPrj =new ListOfProjectType ();
				ListOfRoleType iRole= new ListOfRoleType();
				StringList strSelectList = new StringList();

				if(parameter.containsKey("iContextInfo"))
				{
					iCtx = java2Browser.ListOfContextMapFilling((Map)parameter.get("iContextInfo"));
				}
				if(parameter.containsKey("iOrganizationInfo"))
				{
					iOrg = java2Browser.ListOfOrganizationMapFilling((Map)parameter.get("iOrganizationInfo"));
				}
				if(parameter.containsKey("iProjectInfo"))
				{
					iPrj = java2Browser.ListOfProjectMapFilling((Map)parameter.get("iProjectInfo"));
				}
				if(parameter.containsKey("iRoleInfo"))
				{
					iRole = java2Browser.ListOfRoleMapFilling((Map)parameter.get("iRoleInfo"));
				}
				if(parameter.containsKey("iSelectableList"))
				{
					String[] attributes = (String[])parameter.get("iSelectableList");
					strSelectList = java2Browser.ListOfStringMapFilling(attributes);
				}

				// queryContext returns a MixedType rather than a list, so it has its own
				// converter, MapOfMixedType.
				MixedType status = contextService.queryContext(null,iCtx,iOrg,iPrj,iRole,java2Browser.TableOfListOfStringType(strSelectList));

				mapToReturn = java2Browser.MapOfMixedType(status);


			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		else if("createOrg".equals(method))
		{

			/*  Create Organization */
			try
			{

				OrgService orgService = new OrgService(_context);

				PersonType iResp = new PersonType();
				OrganizationType iOrg = new OrganizationType();
				OrganizationType iParent = new OrganizationType();

				if(parameter.containsKey("iResp"))
				{
					iResp = java2Browser.PersonMapFilling((Map)parameter.get("iResp"));
				}
				if(parameter.containsKey("iOrgInfo"))
				{
					iOrg = java2Browser.OrganizationMapFilling((Map)parameter.get("iOrgInfo"));
				}
				if(parameter.containsKey("iParent"))
				{
					iParent =java2Browser.OrganizationMapFilling((Map)parameter.get("iParent"));
				}

				// Organization, parent and responsible are passed in that order, though the
				// responsible person is read first.
				int status = orgService.createOrg(null,iOrg,iParent,iResp,new IntHolder());

				mapToReturn.put ("resultat",status);

			}
			catch (Exception e)
			{
				e.printStackTrace();

			}

		}

		else if("queryOrg".equals(method))
		{

			/*  Query Organization  */
			try 
			{


				OrgService orgService = new OrgService(_context);

				ListOfOrganizationType listoforg = new ListOfOrganizationType();
				ListOfOrganizationType listofparent = new ListOfOrganizationType ();
				PersonType newperson = new PersonType();
				ListOfPersonType listofpersontype= new ListOfPersonType();
				StringList strSelectList = new StringList();

				if(parameter.containsKey("iOrgId"))
				{
					listoforg =java2Browser.ListOfOrganizationMapFilling((Map)parameter.get("iOrgId"));
				}
				if(parameter.containsKey("iOrgParents"))
				{
					listofparent = java2Browser.ListOfOrganizationMapFilling((Map)parameter.get("iOrgParents"));
				}
				if(parameter.containsKey("iPerson"))
				{
					newperson = java2Browser.PersonMapFilling((Map)parameter.get("iPerson"));
				}
				if(parameter.containsKey("iMembers"))
				{
					listofpersontype =java2Browser.ListOfPersonMapFilling((Map)parameter.get("iMembers"));
				}
				if(parameter.containsKey("iSelectList"))
				{
					String[] attributes = (String[])parameter.get("iSelectList");
					strSelectList = java2Browser.ListOfStringMapFilling(attributes);
				}
				// The output holder is created inline and not kept; the returned list is what gets
				// converted.
				ListOfOrganizationType status = orgService.queryOrg(null,listoforg,listofparent,newperson,listofpersontype,java2Browser.TableOfListOfStringType(strSelectList),new ListOfOrganizationTypeHolder());
				mapToReturn = java2Browser.MapOfListOfOrganizationType (status);

			}

			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		/*	Create Role	*/
		else if ("createRole".equals(method))
		{
			try
			{


				RoleService roleService = new RoleService(_context);

				// As in createContext, iRoleInfo is read without a presence check.
				RoleType role2Create = java2Browser.RoleMapFilling((Map)parameter.get("iRoleInfo"));


				int status = roleService.createRole(null, role2Create, new IntHolder());


				mapToReturn.put ("resultat",status);

			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
		}//createRole

		/*	Query Role	*/
		else if ("queryRole".equals(method))
		{
			try
			{


				RoleService roleService = new RoleService(_context);

				ListOfRoleType iRole = new ListOfRoleType ();
				ListOfContextType iCtx = new ListOfContextType();
				StringList strSelectList = new StringList();

				if(parameter.containsKey("iRoleInfo"))
				{
					iRole = java2Browser.ListOfRoleMapFilling((Map)parameter.get("iRoleInfo"));
				}
				if(parameter.containsKey("iCtxInfo"))
				{
					iCtx = java2Browser.ListOfContextMapFilling((Map)parameter.get("iCtxInfo"));
				}
				if(parameter.containsKey("iSelectList"))
				{
					String[] attributes = (String[])parameter.get("iSelectList");
					strSelectList = java2Browser.ListOfStringMapFilling(attributes);
				}
				ListOfRoleType status = roleService.queryRole(null,iRole,iCtx,java2Browser.TableOfListOfStringType(strSelectList),new ListOfRoleTypeHolder());

				mapToReturn = java2Browser.MapOfListOfRoleType(status);


			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}//QueryRole

		else if("createProject".equals(method))
		{

			/*	Create Project	*/
			try
			{


				ProjectService projectService = new ProjectService(_context);

				// The auto flag is only switched on, never off, and only for the exact string
				// "true"; a value of another type fails the String cast and ends the branch before
				// the project is built.
				if (parameter.containsKey("auto"))
				{

					if (((String)parameter.get("auto")).equals("true"))
					{
						projectService.isAuto=true;
					}
					// Removing auto changes the caller's map, so a second call with the same map
					// no longer sets isAuto; the key is removed whether or not its value was
					// "true".
					parameter.remove("auto");
				}

				ProjectType project2Create = new ProjectType();
				ProjectType parentProject = new ProjectType();
				PersonType person2Create = new PersonType();

				if(parameter.containsKey("iProjectInfo"))
				{
					project2Create = java2Browser.ProjectMapFilling((Map)parameter.get("iProjectInfo"));
				}
				if(parameter.containsKey("iProjectParent"))
				{
					parentProject = java2Browser.ProjectMapFilling((Map)parameter.get("iProjectParent"));
				}
				if(parameter.containsKey("iRespId"))
				{
					person2Create = java2Browser.PersonMapFilling((Map)parameter.get("iRespId"));
				}

				int status = projectService.createProject(null,project2Create,parentProject,person2Create,new IntHolder());

				// hand the external ID of the created project back to the caller
				String extId = project2Create.getAttributeValue("PLM_ExternalID");
				// The value goes into the caller's own nested iProjectInfo map, since the reply
				// carries only resultat; when iProjectInfo was absent, the ID read from the empty
				// default project is not stored anywhere.
				if(parameter.containsKey("iProjectInfo"))
				{
					((Map)parameter.get("iProjectInfo")).put("PLM_ExternalID",extId);
				}

				mapToReturn.put ("resultat",status);
			}
			catch (Exception e)
			{
				e.printStackTrace();

			}

		}

		else if("queryProject".equals(method))
		{

			/*	Query Project	 */
			try
			{


				ProjectService projectService = new ProjectService(_context);

				ListOfProjectType iProject = new ListOfProjectType();
				if(parameter.containsKey("iProjectInfo"))
				{
					iProject =java2Browser.ListOfProjectMapFilling((Map)parameter.get("iProjectInfo"));
				}

				ListOfProjectType iParent = new ListOfProjectType();
				if(parameter.containsKey("iProjectParent"))
				{
					iParent = java2Browser.ListOfProjectMapFilling((Map)parameter.get("iProjectParent"));
				}

				ListOfPersonType iResp = new ListOfPersonType();
				if(parameter.containsKey("iRespId"))
				{
					// Here iRespId is read as a list of persons, whereas createProject reads the
					// same key as a single person.
					iResp = java2Browser.ListOfPersonMapFilling((Map)parameter.get("iRespId"));
				}

				StringList strSelectList = new StringList();
				if(parameter.containsKey("iSelectList"))
				{
					String[] attributes = (String[])parameter.get("iSelectList");
					strSelectList = java2Browser.ListOfStringMapFilling(attributes);
				}

				ListOfProjectType status = projectService.queryProject(null,iProject,iParent,iResp,java2Browser.TableOfListOfStringType(strSelectList),new ListOfProjectTypeHolder());

				mapToReturn = java2Browser.MapOfListOfProjectType (status);

			}
			catch (Exception e)
			{ 
				e.printStackTrace();
			}

		}

		else if("updateProject".equals(method))
		{

			/*	Update Project  */

			try
			{


				ProjectService projectService = new ProjectService(_context);

				PersonType resp2Update=new PersonType();
				ProjectType project2Update=new ProjectType();


				if(parameter.containsKey("iResp2Update"))
				{
					resp2Update = java2Browser.PersonMapFilling((Map)parameter.get("iResp2Update"));
				}
				if(parameter.containsKey("iProject2Update"))
				{
					project2Update = java2Browser.ProjectMapFilling((Map)parameter.get("iProject2Update"));
				}

				// Project and responsible default to empty objects, so an update can send a
				// project with no responsible fields set.
				int status = projectService.updateProject(null,project2Update,resp2Update,new IntHolder());

				mapToReturn.put ("resultat",status);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}

		else if("updateOrg".equals(method))
		{

			/* Update Organization  */

			try
			{
				OrgService orgService = new OrgService(_context);

				OrganizationType orgInfo=new OrganizationType();
				OrganizationType orgParent=new OrganizationType();
				ListOfPersonType listPerson2Add=new ListOfPersonType();
				ListOfPersonType listPerson2Rem=new ListOfPersonType();
				PersonType person=new PersonType();


				if(parameter.containsKey("iOrgInfo"))
				{
					orgInfo = java2Browser.OrganizationMapFilling((Map)parameter.get("iOrgInfo"));
				}
				if(parameter.containsKey("iParent"))
				{
					orgParent =  java2Browser.OrganizationMapFilling((Map)parameter.get("iParent"));
				}
				if(parameter.containsKey("iMembers2Add"))
				{
					listPerson2Add = java2Browser.ListOfPersonMapFilling((Map)parameter.get("iMembers2Add"));
				}
				if(parameter.containsKey("iMembers2Rem"))
				{
					listPerson2Rem =java2Browser.ListOfPersonMapFilling((Map)parameter.get("iMembers2Rem"));
				}
				if(parameter.containsKey("iResponsible"))
				{
					person = java2Browser.PersonMapFilling((Map)parameter.get("iResponsible"));
				}

				// Members to add and to remove travel as separate lists; a person listed in both
				// is sent in both, with no check here.
				int status = orgService.updateOrg(null,orgInfo,orgParent,listPerson2Add,listPerson2Rem,person,new IntHolder());

				mapToReturn.put ("resultat",status);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}


		else if("resetPassword".equals(method))
		{

			/* Reset Password  */
			try 
			{
				ChangePasswordService ChangePasswordService = new ChangePasswordService(_context);

				// User ID and new password are taken as plain Strings straight from the top-level
				// map, with no nested map and no filler; a missing key sends null.
				int status = ChangePasswordService.resetPassword(null,(String)parameter.get("iUserID"),(String)parameter.get("iNewPassword"),new IntHolder());

				mapToReturn.put ("resultat",status);

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

		}


		else if("changeUsersState".equals(method))
		{

			/*	Activate/Inactivate user  */
			try
			{

				UsersStateService usersStateService = new UsersStateService(_context);

				// iActiveInactive must be an Integer and iPersonsList a String[]; if either cast
				// fails, the branch ends in the catch with no resultat.
				Integer activeInactive =(Integer) parameter.get("iActiveInactive");
				String[]persons =(String[]) parameter.get("iPersonsList");

				int status = usersStateService.changeUsersState(null,persons,activeInactive);

				mapToReturn.put ("resultat",status);

			}

			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Returns the default map, the map a query converter produced, or the default with
		// resultat or Error added.
		return mapToReturn;
	}



}//end of class ClientWithoutWS
