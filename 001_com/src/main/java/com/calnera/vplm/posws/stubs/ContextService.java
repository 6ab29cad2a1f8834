package com.calnera.vplm.posws.stubs;

import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyDeserializer;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.vplm.posbusinessmodel.BusinessRole;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posws.interfaces.IContextService;
import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfProjectType;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.MixedType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.ProjectType;
import com.calnera.vplm.posws.types.RoleType;
import com.calnera.vplm.posws.types.TypeException;
import com.calnera.vplm.posws.types.TypeUtil;
import com.calnera.vplm.posws.xml.ContextTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfContextTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfOrganizationTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfProjectTypeDeserializer;
import com.calnera.vplm.posws.xml.ListOfRoleTypeDeserializer;
import com.calnera.vplm.posws.xml.OrganizationTypeDeserializer;
import com.calnera.vplm.posws.xml.ProjectTypeDeserializer;
import com.calnera.vplm.posws.xml.RoleTypeDeserializer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The class defines the methods to implement in a web service to manage
 * security context objects in V6.
 */

public class ContextService extends BaseService implements IContextService {

  // empty value
  private static final String EMPTY = "";
  // * character
  private static final String STAR = "*";
  // , character
  private static final String COMMA = ",";
  // . character
  private static final String DOT = ".";

  // bus select for object id
  private static final String SELECT_OBJECT_ID = "id";
  // bus select for object name
  private static final String SELECT_OBJECT_NAME = "name";
  // bus select for object description
  private static final String SELECT_OBJECT_DESP = "description";

  // type for organization object
  private static final String ORG = "Organization";

  // select keyword requesting the organizations
  private static final String org = "organization";

  // select keyword requesting the roles
  private static final String role = "role";

  // select keyword requesting the projects
  private static final String project = "project";

  // all vaults
  private static final String Vault = "*";

  // bus select for object title
  private static final String SELECT_OBJECT_TITLE = "attribute[Title].value";

  /**
   * Constructor.
   * 
   * @param context
   *            The context
   */
  public ContextService() {
  }

  public ContextService(Context context) {
    super( context );
  }

  // web service call: the context comes from the service key when the runtime gave none
  private void contextFromKey(ServiceKey plmKey) {
    // A context given at construction wins, and the key is then ignored. A failure to build one
    // becomes a client fault with code 1.
    try {
      if (_context == null)
        _context = TypeUtil.createContextFromPLMKey(plmKey, 0);
    } catch (Exception e) {
      throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
    }
  }

  /**
   * The inputs are read in the fixed order of the operation: key, context, organization, project,
   * role. The context must come from the key before the typed call runs.
   */
  public void createContext(IMethodData methodData) throws XmlDeserializationException, XmlSerializationException {
    ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
    ContextType ctx = (ContextType) methodData.readNextInputParam(new ContextTypeDeserializer());
    OrganizationType org = (OrganizationType) methodData.readNextInputParam(new OrganizationTypeDeserializer());
    ProjectType prj = (ProjectType) methodData.readNextInputParam(new ProjectTypeDeserializer());
    RoleType role = (RoleType) methodData.readNextInputParam(new RoleTypeDeserializer());
    contextFromKey(plmKey);
    // Starts at 1, so an exception from the typed call is reported as status 1 rather than as a
    // fault. This is the same code that means the admin role could not be added.
    Integer status = new Integer(1);
    try {
      status = new Integer(createContext(plmKey, ctx, org, prj, role));
    } catch (Exception e) {
      e.printStackTrace();
    }
    methodData.writeNextOutputParam(status);
  }

  public void queryContext(IMethodData methodData) throws XmlDeserializationException, XmlSerializationException {
    ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
    ListOfContextType ctxs = (ListOfContextType) methodData.readNextInputParam(new ListOfContextTypeDeserializer());
    ListOfOrganizationType orgs = (ListOfOrganizationType) methodData.readNextInputParam(new ListOfOrganizationTypeDeserializer());
    ListOfProjectType prjs = (ListOfProjectType) methodData.readNextInputParam(new ListOfProjectTypeDeserializer());
    ListOfRoleType roles = (ListOfRoleType) methodData.readNextInputParam(new ListOfRoleTypeDeserializer());
    // The select list is read without a deserializer and may be null. The typed method treats null
    // like an empty list.
    String[] selects = (String[]) methodData.readNextInputParam();
    contextFromKey(plmKey);
    // Serialization errors pass through unchanged. Any other failure becomes a server fault with
    // code 1.
    try {
      methodData.writeNextOutputParam(queryContext(plmKey, ctxs, orgs, prjs, roles, selects));
    } catch (XmlSerializationException e) {
      throw e;
    } catch (Exception e) {
      throw new ErrorType(IXmlFault.SoapCode.SERVER, 1, e.getMessage());
    }
  }

  /**
   * Creates a security context in V6.<br>
   * The name is formed by <role>.<org>.<project>.<br>
   * 
   * @param oid
   *            not used
   * @param context_TO
   *            Transfer object containing information about context to create
   * @param org_TO
   *            Transfer object containing information about organization
   *            corresponding to context to create
   * @param project_TO
   *            Transfer object containing information about project
   *            corresponding to context to create
   * @param role_TO
   *            Transfer object containing information about role corresponding
   *            to context to create
   * @return 0 if the creation was successful, 1 if the admin role cannot be
   *         added on the context, 2 if the context is not specified, 3 if the
   *         organization is not specified, 4 if the role is not specified, 5
   *         if the project is not specified, 6 if the context name is not
   *         correctly formed, 7 if the security context already exists, 8 if
   *         the organization does not exist, 10 if the role does not exist, 11
   *         if the project does not exist.
   * @throws Exception
   *             If the operation is not successful
   * @throws TypeException
   *             If the operation is not successful
   * @throws FrameworkException
   *             If problem in V6
   * @throws MatrixException
   *             If problem in V6
   */
  public int createContext(Object oid, ContextType context_TO, OrganizationType org_TO, ProjectType project_TO,
          RoleType role_TO) throws Exception, TypeException, FrameworkException, MatrixException {

    Object roleAdmin = null;
    Context adminContext = null;

    try {
      // This is checked before any input, so a role failure returns 1 even when the inputs are
      // also invalid.
      adminContext = TypeUtil.addRoleOnContext( getContextFromRequest(), 2 );
    } catch (Exception e) {
      e.printStackTrace();
      return 1;
    }

    // Retrieve context in XRC
    String contextExternalId = context_TO.getAttributeValue( "PLM_ExternalID" );
    // All four ids follow the same rule: null, empty, or containing '*' or ',' is rejected. The
    // checks run context, organization, role, project, so the lowest failing code among 2 to 5
    // wins.
    if (contextExternalId == null || contextExternalId.equals( EMPTY ) || contextExternalId.indexOf( STAR ) >= 0 || contextExternalId.indexOf( COMMA ) >= 0) {
      return 2;
    }

    // Context name = role.org.project
    String E6WContextName = PLMUtil.M1RoleToContext( contextExternalId );

    // Retreive organization in XRC
    String orgExternalId = org_TO.getAttributeValue( "PLM_ExternalID" );
    if (orgExternalId == null || orgExternalId.equals( EMPTY ) || orgExternalId.indexOf( STAR ) >= 0 || orgExternalId.indexOf( COMMA ) >= 0) {
      return 3;
    }

    // Retreive role in XRC
    String roleExternalId = role_TO.getAttributeValue( "PLM_ExternalID" );
    if (roleExternalId == null || roleExternalId.equals( EMPTY ) || roleExternalId.indexOf( STAR ) >= 0 || roleExternalId.indexOf( COMMA ) >= 0) {
      return 4;
    }

    // Retreive project in XRC
    String projectExternalId = project_TO.getAttributeValue( "PLM_ExternalID" );
    if (projectExternalId == null || projectExternalId.equals( EMPTY ) || projectExternalId.indexOf( STAR ) >= 0 || projectExternalId.indexOf( COMMA ) >= 0) {
      return 5;
    }

    // Check the context name matches role, org and project
    if (!E6WContextName.equals( roleExternalId + DOT + orgExternalId + DOT + projectExternalId )) {
      return 6;
    }

    // Check if security context already exist in V6
    if (SecurityContext.doesSecurityContextExists( adminContext, E6WContextName )) {
      return 7;
    }

    // Check if org exists in V6
    if (!TypeUtil.doesObjectExists( adminContext, orgExternalId, ORG, STAR )) {
      return 8;
    }

    // Check if role exists in V6
    if (!BusinessRole.doesRoleExists( adminContext, roleExternalId )) {
      return 10;
    }

    // Check if project exists in V6
    if (!Project.doesProjectExists( adminContext, projectExternalId )) {
      return 11;
    }

    // Security context creation
    Map projectInfo = new HashMap();
    SecurityContext cs = new SecurityContext();

    // The context is created before its description and members are set. If a member lookup fails
    // afterwards, the exception propagates and the created context stays without members.
    cs.create( adminContext, roleExternalId, orgExternalId, projectExternalId, SecurityContext.POLICY_SECURITY_CONTEXT,
            PropertyUtil.getSchemaProperty( "vault_eServiceProduction" ), projectInfo );

    // Add description to security context if any
    String description = context_TO.getAttributeValue( "V_id" );
    if (description != null && !description.equals( EMPTY )) {
      cs.setDescription( adminContext, description );
    }

    // Add user to security context
    StringList userNameList = context_TO.getMembersList();
    if (userNameList != null) {
      try {
        StringList toAssign = new StringList();
        // All persons are resolved before the single assignPersons call, so one unknown user name
        // means nobody is assigned.
        for (int i = 0; i < userNameList.size(); i++) {
          String userName = userNameList.get( i );
          Person person = Person.getPerson( adminContext, userName );
          toAssign.add( person.getId() );
        }
        cs.assignPersons( adminContext, toAssign );
      } catch (Exception e) {
        e.printStackTrace();
        throw e;
      }
    }
    return 0;
  }

  /**
   * Queries security contexts in V6 : all attributes are listed (organization,
   * role, project) and optionally some objects (organization or project or role
   * according to what has been specified in the select list as parameter) for
   * each context.
   * 
   * @param oid
   *            not used
   * @return An object of class MixedType containing list of contexts, list of
   *         projects, list of organizations and list of roles that match the
   *         request.
   * @throws FrameworkException
   *             If problem in V6
   * @throws MatrixException
   *             If problem in V6
   * @throws TypeException
   *             If the operation is not successful
   */
  public MixedType queryContext(Object oid, ListOfContextType context_TO, ListOfOrganizationType org_TO,
          ListOfProjectType project_TO, ListOfRoleType role_TO, String[] listBusSelect) throws FrameworkException,
          MatrixException, TypeException, Exception {
    // Final result (to be returned)
    MixedType result = new MixedType();
    StringList Listselects = new StringList();
    Object adminRole = null;
    Context adminContext = null;

    try {
      // A role failure returns an empty MixedType instead of throwing.
      adminContext = TypeUtil.addRoleOnContext( getContextFromRequest(), 1 );
    } catch (Exception e) {
      e.printStackTrace();
      return result;
    }
    StringList objectSelects = new StringList();
    objectSelects.addElement( SELECT_OBJECT_NAME );
    objectSelects.addElement( SELECT_OBJECT_ID );
    objectSelects.addElement( SELECT_OBJECT_DESP );

    for (int i = 0; listBusSelect != null && i < listBusSelect.length; i++) {
      Listselects.addElement( listBusSelect[i] );
    }

    MapList securityContextList = new MapList();
    MapList personMapList;

    // Retrieve Ex6 IDs from XRCs
    StringList Ex6IDs = new StringList();
    // Entries with a null or empty PLM_ExternalID are skipped. Ids and titles are gathered in two
    // independent passes, so their positions need not line up.
    Iterator iterator = context_TO.iterator();
    ContextType currentXRC;

    while (iterator.hasNext()) {
      currentXRC = (ContextType) iterator.next();
      String exId = currentXRC.getAttributeValue( "PLM_ExternalID" );
      if (exId != null && !exId.isEmpty()) {
        Ex6IDs.addElement( exId );
      }
    }

    StringList Title = new StringList();
    iterator = context_TO.iterator();

    while (iterator.hasNext()) {
      currentXRC = (ContextType) iterator.next();
      String title = currentXRC.getAttributeValue( "V_Name" );
      if (title != null && !title.isEmpty()) {
        Title.addElement( title );
      }
    }

    StringList selecteble = new StringList();
    selecteble.addAll( objectSelects );

    // The title is added so every returned map carries SELECT_OBJECT_TITLE. The same list is
    // reused for the child projects below.
    selecteble.addElement( SELECT_OBJECT_TITLE );

    // Call to SecurityContext method to get the list of objects
    securityContextList = SecurityContext.getSecurityContextsTitleFilter( adminContext, Ex6IDs, Title, selecteble, "" );

    // The description is dropped only after the context query, so the person and child-role
    // lookups request just name and id.
    objectSelects.removeElement( SELECT_OBJECT_DESP );
    Iterator contextIterator = securityContextList.iterator();
    while (contextIterator.hasNext()) {
      // A new list for each context. It stays empty unless "person" is selected.
      StringList AssinedTo = new StringList(); // In case user is not assigned
      MapList personList = new MapList();
      Map objectSecurityContext = (Map) contextIterator.next();
      String securityContextId = (String) objectSecurityContext.get( SELECT_OBJECT_ID );
      String securityContextName = (String) objectSecurityContext.get( SELECT_OBJECT_NAME );
      String securityContextDescription = (String) objectSecurityContext.get( SELECT_OBJECT_DESP );
      String securityContextTitle = (String) objectSecurityContext.get( SELECT_OBJECT_TITLE );
      SecurityContext sc = new SecurityContext( securityContextId );

      // No select specified : only name, title and description are returned
      // for each context
      if (listBusSelect == null || listBusSelect.length == 0) {
        result.addContextToContextList( new ContextType( securityContextName, securityContextDescription, AssinedTo, securityContextTitle ) );
        continue;
      }
      try {
        // A context that cannot be opened is skipped entirely and is not even listed.
        sc.open( adminContext );
      } catch (MatrixException ex) {
        continue;
      }
      boolean containsOrg = false; // To know if the organization has to be
      // specified

      // Check is user has been specified
      if (Listselects.contains( "person" )) {
        personMapList = sc.getPersonAssignments( adminContext, STAR, objectSelects, "" );
        Iterator itPersonList = personMapList.iterator();
        while (itPersonList.hasNext()) {
          Map md = (Map) itPersonList.next();
          String personPartialName = ((String) md.get( SELECT_OBJECT_NAME ));
          AssinedTo.addElement( personPartialName );
        }
      }
      // The context is added before the organization, project and role lookups. An exception in
      // any of them aborts the whole query.
      result.addContextToContextList( new ContextType( securityContextName, securityContextDescription, AssinedTo, securityContextTitle ) );
      // Check is organization has been specified
      if (Listselects.contains( org )) {
        containsOrg = true;
      }

      // Organizations are appended once per context, so an organization shared by several contexts
      // appears several times.
      if (containsOrg) {
        // No name specified for organization
        for (OrganizationType organization : (Iterable<OrganizationType>) TypeUtil.queryOrganization( adminContext,
                sc.getOrganizationName( adminContext ), STAR, EMPTY, new StringList() )) {
          result.addOrganizationToOrganizationList( organization );
        }
      }

      // Check is project has been specified
      if (Listselects.contains( project )) {
        Project project = sc.getProject( adminContext );
        project.open( adminContext );
        String projectExId = project.getName( adminContext );
        String projectDescription = project.getDescription( adminContext );

        String projectTitle = project.getProjectTitle( adminContext );
        String parentProjId = EMPTY;
        String parentProjtitle = EMPTY;
        Project parentProject = project.getParentProject( adminContext );

        if (parentProject != null) {
          parentProject.open( adminContext );
          parentProjId = parentProject.getName( adminContext );
          parentProjtitle = parentProject.getProjectTitle( adminContext );
        }

        // Child names and titles are collected separately and nulls are skipped, so the two lists
        // can differ in length and alignment.
        StringList childIds = new StringList();
        StringList childTitles = new StringList();
        MapList childList = project.getChildProjects( adminContext, 1, selecteble, EMPTY );
        String solutionName = project.getSolution( adminContext );
        String familyName = project.getFamily( adminContext );
        String visibility = project.getVisibility( adminContext );
        Iterator itChildList = childList.iterator();

        while (itChildList.hasNext()) {
          Map md = (Map) itChildList.next();

          String childId = (String) md.get( SELECT_OBJECT_NAME );
          if (null != childId) {
            childIds.addElement( childId );
          }
          String childTitle = (String) md.get( SELECT_OBJECT_TITLE );
          if (null != childTitle) {
            childTitles.addElement( childTitle );
          }
        }
        String status = project.getAccreditation( adminContext );

        // Add project to result
        result.addProjectToProjectList( new ProjectType( projectExId, projectTitle, projectDescription, parentProjId,
                parentProjtitle, null, childIds, childTitles, null, status, solutionName, familyName, visibility ) );
        // The project and its parent are closed only after every value has been read from them.
        if (project.isOpen())
          project.close( adminContext );
        if (parentProject != null && parentProject.isOpen())
          parentProject.close( adminContext );
      }

      // Check whether role is contained in result
      if (Listselects.contains( role )) {
        BusinessRole role = sc.getRole( adminContext );
        role.open( adminContext );
        String RoleId = role.getName( adminContext );
        String RoleDescription = role.getDescription( adminContext );

        String parentRoleId = EMPTY;
        BusinessRole parentRole = role.getParentRole( adminContext );
        if (parentRole != null) {
          parentRole.open( adminContext );
          parentRoleId = parentRole.getName( adminContext );
        }

        StringList childIds = new StringList();
        // objectSelects no longer holds the description here, so each child map has only name and
        // id.
        MapList childList = role.getChildRoles( adminContext, 1, objectSelects, EMPTY );
        Iterator itChildList = childList.iterator();
        while (itChildList.hasNext()) {
          Map md = (Map) itChildList.next();
          String name = (String) md.get( SELECT_OBJECT_NAME );
          if (null != name) {
            childIds.addElement( name );
          }
        }

        String solutionName = role.getSolution( adminContext );
        String familyName = role.getFamily( adminContext );
        String status = role.getAccreditation( adminContext );

        // Add role to result
        result.addRoleToRoleList( new RoleType( RoleId, RoleDescription, parentRoleId, childIds, status, solutionName, familyName ) );

        if (role.isOpen())
          role.close( adminContext );
      }

    } // Next security context
    return result;
  }

} // end of class ContextService
