/*
 * Defines the import commands that act on projects, each as a nested MatrixCommandDefinition
 * registered under a command name, keywords, operations and, for sub-commands, the parent command
 * project. Every definition declares its attributes, reads their values from the Command, works on
 * the engine's database context, reports a status line through Report and, on failure, reports an
 * error before throwing ExecutionException. The project command creates, updates or deletes a
 * Project and stores it with command.setObject. The discipline, accreditation, visibility,
 * resource and title commands take a Project from command.getParentObject and change it. The
 * resource definitions set a current project on the resource manager from PLMxPosManagerAccess and
 * reset it in a finally block. The discipline definition commits and restarts the transaction
 * after each command.
 */
package com.calnera.vplm.posimport.matrix;

import com.lanvebex.pos.resource.interfaces.IPLMxPosDiscipline;
import com.lanvebex.pos.resource.interfaces.IPLMxPosProjectResourceManager;
import com.lanvebex.pos.resource.interfaces.IPLMxPosResourceNode;
import com.lanvebex.pos.resource.interfaces.PLMxPosDisciplineServices;
import com.lanvebex.pos.resource.interfaces.PLMxPosManagerAccess;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.EngineServices;
import com.calnera.vplm.posimport.util.Report;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Project command definition: 
 * 
 * Command: project
 * Keywords: PROJECT, PRJ
 *  
 * Operations:
 * 
 *    - CreateUpdate: creates a project or updates its attributes
 *      
 *      Attributes: 
 *               {project.id|M}{project.parentid}{project.description}
 *                {project.solution}{project.family}
 *               (solution and family are only set when creating a root project)
 *      
 *   - Delete: deletes a project
 *   
 *   	Attributes: {project.id|M}
 *   
 * Command: projectdiscipline
 * Keywords: DISCIPLINE
 * 
 * Operations:
 * 
 *    - Add: adds a discipline to the project
 *    
 *   	Attributes: {project.discipline.id}
 *    
 *    - Remove: removes a discipline from the project
 *   
 *      Attributes: {project.discipline.id}
 *      
 * Command: projectaccreditation
 * Keyword: ACCREDITATION
 * 
 * Operations:
 * 
 *    - Add: adds an accreditation to the project
 *    
 *      Attributes: {project.accreditation.value}
 *      
 * Command: projectvisibility
 * Keyword: VISIBILITY
 * 
 * Operations:
 * 
 *    - Add: adds a visibility to the project
 *    
 *      Attributes: {project.visibility}
 */
public class ProjectCommandDefinition extends ObjectCommandDefinition
{
	// Command names
	
	public static final String COMMAND_PROJECT = "project";
	/**
	 * Sub-command names; each is the first constructor argument of its definition below, and each
	 * of those definitions passes COMMAND_PROJECT as its only parent command.
	 */
	public static final String COMMAND_PROJECTDISCIPLINE = "projectdiscipline";
	/**
	 * Used only by AddProjectAccreditationCommandDefinition, which registers the Add operation
	 * alone.
	 */
	public static final String COMMAND_PROJECTACCREDITATION = "projectaccreditation";
	/**
	 * Used only by AddProjectVisibilityCommandDefinition, which, like accreditation, registers Add
	 * alone.
	 */
	public static final String COMMAND_PROJECTVISIBILITY = "projectvisibility";
	/**
	 * Shared by AddProjectResourceCommandDefinition (Add) and
	 * RemoveProjectResourceCommandDefinition (Remove), which register the same name and keyword
	 * with different operations and begin versions.
	 */
	public static final String COMMAND_PROJECTRESOURCE = "projectresource";
    /**
     * Used by AddProjectTitleCommandDefinition; its attribute project.title appears among the
     * unmanaged attributes of the project command.
     */
    public static final String COMMAND_PROJECTTITLE = "projecttitle";
	
	// 
	// Class project
	//
	
	// Keywords
	
    /**
     * Project keywords
     */
    public static final String KEYWORD_PROJECT_1 = "PROJECT";
    /**
     * Both keywords select the project command; the create/update and delete definitions register
     * the same pair and differ in the operation they accept.
     */
    public static final String KEYWORD_PROJECT_2 = "PRJ";
    
    // Keyword exceptions for class project
    
    public static final String KEYWORD_PROJECTDISCIPLINE = "DISCIPLINE";
    /**
     * Sub-command keywords, one per definition, except RESOURCE, which both resource definitions
     * register.
     */
    public static final String KEYWORD_PROJECTACCREDITATION = "ACCREDITATION";
    public static final String KEYWORD_PROJECTVISIBILITY = "VISIBILITY";
    public static final String KEYWORD_PROJECTRESOURCE = "RESOURCE";
    public static final String KEYWORD_PROJECT_TITLE = "TITLE";

    // Attributes 
    
    /**
     * Project attributes
     */
    public static final String ATTRIBUTE_PROJECT_DESCRIPTION = "project.description";
    /**
     * Mandatory for both project definitions and used as their report id; on creation it becomes
     * the project name and the initial title, and it must not contain a period.
     */
    public static final String ATTRIBUTE_PROJECT_ID = "project.id";
    /**
     * Optional; when given it must name an existing project, or create/update fails before any
     * change. On update a value that differs from the current parent re-parents the project.
     */
    public static final String ATTRIBUTE_PROJECT_PARENTID = "project.parentid";
    
    /**
     * Mandatory for the discipline command, but optional for the resource commands, where a
     * non-empty value selects a discipline resource node instead of the project's own node.
     */
    public static final String ATTRIBUTE_PROJECT_DISCIPLINEID = "project.discipline.id";
    /**
     * Mandatory for the accreditation command; the value is written unchanged with
     * setAccreditation and is also the report id.
     */
    public static final String ATTRIBUTE_PROJECT_ACCREDITATION_NAME = "project.accreditation.value";
    /**
     * Mandatory for the visibility command, declared with the values Public, Protected and
     * Private.
     */
    public static final String ATTRIBUTE_PROJECT_VISIBILITY = "project.visibility";
    /**
     * Mandatory for both resource commands; it names the resource set bound to or unbound from the
     * chosen node and serves as the report id.
     */
    public static final String ATTRIBUTE_PROJECT_RESOURCEID = "project.resource.id";
    /**
     * Read only when a root project is created; an absent or empty value falls back to
     * VALUE_PROJECT_SOLUTION_DEFAULT, and the update path does not read it.
     */
    public static final String ATTRIBUTE_PROJECT_SOLUTION = "project.solution";
    /**
     * Read only when a root project is created and applied only when non-empty; unlike solution it
     * has no default.
     */
    public static final String ATTRIBUTE_PROJECT_FAMILY = "project.family";
    /**
     * Not declared by the project command, whose getUnmanagedAttributes lists it;
     * AddProjectTitleCommandDefinition declares it as mandatory.
     */
    public static final String ATTRIBUTE_PROJECT_TITLE = "project.title";

    
    // Attribute values
    
    /**
     * Id value for the Default project
     */
    public static final String VALUE_PROJECT_ID_DEFAULT = "Default";
    
    /**
     * Default project solution
     */
    public static final String VALUE_PROJECT_SOLUTION_DEFAULT = "VPM";
    
    // 
    // Project command
    //
    
    /**
     * CreateUpdate operation definition for class project
     */
    public static class CreateUpdateProjectCommandDefinition extends MatrixCommandDefinition
    {
        public CreateUpdateProjectCommandDefinition()
        {
            // Registers the project command for CreateUpdate only; the null fourth argument gives
            // it no parent command, while the sub-commands below pass project there.
            super(COMMAND_PROJECT,
                  new String[] {KEYWORD_PROJECT_1, KEYWORD_PROJECT_2},
                  new Operation[] {Operation.CREATEUPDATE}, 
                  null);
        }
        
        // Attributes not managed by this definition
        public String[] getUnmanagedAttributes()
        {
            // Lists the security level, family, solution and visibility attributes of Project
            // together with project.title. Solution and family are still set during root creation,
            // but from the separate command attributes project.solution and project.family;
            // visibility and title are handled by their own sub-commands.
            return new String[] {Project.ATTRIBUTE_SECURITY_LEVEL, 
                                 Project.ATTRIBUTE_FAMILY, 
                                 Project.ATTRIBUTE_SOLUTION, 
                                 Project.ATTRIBUTE_VISIBILITY, 
                                 ATTRIBUTE_PROJECT_TITLE}; 
        }

        protected String getId(Command command) throws ImportException
        {
               // Report id for every status line of this definition: the project.id value, read
               // with the three-argument getValue form and false.
               return getValue(command, ATTRIBUTE_PROJECT_ID, false);
        }

        protected void internalInitializeAttributeDefinitions() throws ImportException
        {
               // Only project.id passes true as the second argument, matching the |M marker of the
               // class comment; every declaration here passes null as the third argument and true
               // as the fourth.
               addAttributeDefinition(ATTRIBUTE_PROJECT_ID, true, null, true);
               addAttributeDefinition(ATTRIBUTE_PROJECT_PARENTID, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PROJECT_DESCRIPTION, false, null, true);
            // Declared for every project, yet read only in the root-creation branch, so on updates
            // and subprojects the value is accepted and ignored.
            addAttributeDefinition(ATTRIBUTE_PROJECT_SOLUTION, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PROJECT_FAMILY, false, null, true);
        }

        /**
         * Resolves the optional parent first, then looks the project up by id: absent means
         * create, present means update. Both paths open the project, apply changes, call update
         * and close, report Created or Updated, and finally store the project on the command so
         * the sub-commands can reach it. A MatrixException from any database call in the try is
         * reported as an error and rethrown as ExecutionException with the same message.
         */
        protected void internalExecuteCommand(Command command) throws ImportException
        {
               _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
               
               if (command != null)
               {
                      // Get attribute values
                      
                      String id = getValue(command, ATTRIBUTE_PROJECT_ID);
                      // The code treats null as "not given": parent and description are only
                      // tested for null, so an empty description string is still written.
                      String parentId = getValue(command, ATTRIBUTE_PROJECT_PARENTID);
                      String description = getValue(command, ATTRIBUTE_PROJECT_DESCRIPTION);
                      
                      // Traces show the raw values, including null for attributes that were not
                      // given.
                      _monitor.traceText("Id = [" + id + "]");
                      _monitor.traceText("Parent id [= " + parentId + "]");
                      _monitor.traceText("Description [= " + description + "]");
                     
                      // Get context
                      
                      Context context = command.getEngine().getContext();
                      
                      // Create or update project   
                      
                      try
                      {
                             // Get parent if any
                             
                             Project parent = null;
                             
                             // The parent is resolved before the existence check, so an unknown
                             // parent stops both creation and update before anything is changed.
                             if (parentId != null)
                             {
                                 // A null result means no project of that name was found, which
                                 // the next check turns into an error.
                                 parent = EngineServices.searchProject(context, parentId);
                                 
                                 if (parent == null)
                                 {
                                     // Couldn't find parent
                                     
                                     _monitor.traceText("Error: couldn't get parent project [" + parentId + "]");
                                     throw new ExecutionException("Couldn't get parent project " + parentId);
                                 }
                             }
                             
                             // Check if project already exists
                             
                             Project project = EngineServices.searchProject(context, id);
                             
                             // Nothing found by name means the project is new; a project found
                             // under the same id takes the update branch, so rerunning the same
                             // line updates rather than fails.
                             if (project == null)
                             {
                                 // Creation
                                 
                                 // Project names must not contain '.'
                                 
                                 if (id.indexOf(".") > -1)
                                 {
                                     // The period check applies only on creation. Example: id A.B
                                     // gives indexOf 1, greater than -1, and fails; id Alpha gives
                                     // -1 and passes.
                                     _monitor.traceText("Error: Name [" + id + "] contains invalid character");
                                     throw new ExecutionException("Name " + id + " contains invalid character");
                                 }
                                 
                                 Map map = new HashMap();
                                 // The initial attribute map sets the project title equal to the
                                 // id; AddProjectTitleCommandDefinition can change it later.
                                 map.put(Project.ATTRIBUTE_TITLE, id);
                                     
                                 project = new Project();                            
                                 // Created with the project policy name resolved through
                                 // PropertyUtil.getSchemaProperty, in the parent's vault for a
                                 // subproject and in the engine's vault for a root project.
                                 project.create(context, id, PropertyUtil.getSchemaProperty(context, Project.POLICY_PNO_PROJECT), parent != null ? parent.getVault() : command.getEngine().getVault(), map);
                                 // The object is opened before the setters and updated then closed
                                 // after them; the update branch keeps the same open, set, update,
                                 // close order.
                                 project.open(context);
                                 
                                 // Set parent if any
                                 
                                 if (parent != null)
                                 {
                                     // Create subproject
                                     
                                     project.setParentProject(context, parentId);
                                 }
                                 else
                                 {
                                     // Create root project
                                     
                                     // Set solution if any
                                     
                                     String solution = getValue(command, ATTRIBUTE_PROJECT_SOLUTION);
                                     
                                     // Only root projects reach this block, and each of them gets
                                     // a solution: an absent or empty value gives
                                     // VALUE_PROJECT_SOLUTION_DEFAULT. Subprojects get neither
                                     // solution nor family here.
                                     if (solution != null && solution.length() > 0)
                                     {
                                         project.setSolution(context, solution);
                                     }
                                     else
                                     {
                                         project.setSolution(context, VALUE_PROJECT_SOLUTION_DEFAULT);
                                     }
                                     
                                     // Set family if any
                                     
                                     String family = getValue(command, ATTRIBUTE_PROJECT_FAMILY);
                                     
                                     // Unlike solution, an absent or empty family leaves the
                                     // attribute unset.
                                     if (family != null && family.length() > 0)
                                     {
                                         project.setFamily(context, family);
                                     }
                                 }      
                                 
                                 // Set description if any
                                 
                                 if (description != null)
                                 {
                                     // Only a null description is skipped, so an empty string from
                                     // the command is written as the description.
                                     project.setDescription(context, description);
                                 }
                                 
                                 // Update project
                                 
                                 project.update(context);
                                 
                                 // Close project
                                 
                                 project.close(context);
                                 
                                 // Report

                                 Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Created"));
                                 
                                 // Exit traced with the created project; after the try the method
                                 // traces a second exit with null, so a successful call leaves two
                                 // exit traces.
                                 _monitor.traceExit("internalExecuteCommand", project);
                             }
                             else
                             {
                                 // Update
                              
                                 _monitor.traceObject("Project", project);
                                 
                                 // Get project parent
                                 
                                 Project projectParent = project.getParentProject(context);
                                 
                                 // Open project
                                 
                                 project.open(context);
                                 
                                 // Set description if any
                                 
                                 if (description != null)
                                 {
                                     // As on creation, only a null description is skipped;
                                     // solution and family are not read on this path.
                                     project.setDescription(context, description);
                                 }
                                 
                                 // Set parent if necessary
                                 
                                 if ((parent == null && projectParent != null) || 
                                     (parent != null && projectParent == null) || 
                                     (parent != null && projectParent != null && !projectParent.getInfo(context, "name").equals(parentId)))
                                 {
                                     // Runs when exactly one of the requested and current parent
                                     // is null, or both exist with different names. Example:
                                     // current parent P1 and parentId P2 re-parents; parentId P1
                                     // leaves it; no parentId with current parent P1 calls this
                                     // with a null parentId.
                                     project.setParentProject(context, parentId);
                                 }
                                 
                                 // Update project
                                 
                                 project.update(context);
                                 
                                 // Close project
                                 
                                 project.close(context);
                                 
                                 // Report
                                 
                                 Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Updated"));

                                 // Same exit trace as the creation branch; the setObject call
                                 // below runs for both branches.
                                 _monitor.traceExit("internalExecuteCommand", project);
                             }
                             
                             // Set object on command
                             
                             command.setObject(project);
                      }
                      catch (MatrixException ex)
                      {
                             // Any MatrixException from search, create, setters, update or close
                             // lands here; the exception message is passed as the argument for the
                             // /P01 marker of the report message.
                             _monitor.traceText("Error: couldn't create/update project: " + ex.getMessage());
                             
                             // Report error
                             
                             Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not create or update object: /P01", new String[] {ex.getMessage()}));
                         
                             // Traced here because the throw below skips the exit trace at the end
                             // of the method.
                             _monitor.traceExit("internalExecuteCommand", null);
                         
                             // Throw exception
                             
                             throw new ExecutionException(ex.getMessage());
                      }
                      
                      _monitor.traceExit("internalExecuteCommand", null);
               }
               else
               {
                      // Report error
                      
                      Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                      
                      throw new IllegalArgumentException("Command must not be null");
               }
        }
    }

    /**
     * Delete operation definition for class project
     */
    public static class DeleteProjectCommandDefinition extends MatrixCommandDefinition
    {
        public DeleteProjectCommandDefinition()
        {
            // Registers the project command a second time with the same name and keywords,
            // accepting only the Delete operation.
            super(COMMAND_PROJECT,
                  new String[] {KEYWORD_PROJECT_1, KEYWORD_PROJECT_2},
                  new Operation[] {Operation.DELETE}, 
                  null);
            
            // Same begin version value as RemoveProjectResourceCommandDefinition passes.
            setBeginVersion(0x01a6L);
        }
        
        protected String getId(Command command) throws ImportException
        {
               // As for create/update, the report id is the project.id value.
               return getValue(command, ATTRIBUTE_PROJECT_ID, false);
        }

        protected void internalInitializeAttributeDefinitions() throws ImportException
        {
               // Only the id is declared for Delete; parent, description, solution and family are
               // not attributes of this definition.
               addAttributeDefinition(ATTRIBUTE_PROJECT_ID, true, null, true);
        }

        /**
         * Deletes in a fixed order while the project still exists: settings of each person of each
         * security context, then that context, then environment settings and resource management
         * objects named after the project, the image holder connection, the project field of
         * related connections, and last the project itself. Failures in these steps become a
         * MatrixException, which the outer handler reports and rethrows as ExecutionException. On
         * success the deleted Project object is still stored on the command.
         */
        protected void internalExecuteCommand(Command command) throws ImportException
        {
               _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
               
               if (command != null)
               {
                      // Get attribute values
                      
                      String id = getValue(command, ATTRIBUTE_PROJECT_ID);
                      
                      _monitor.traceText("Id = [" + id + "]");
                     
                      // Get context
                      
                      Context context = command.getEngine().getContext();
                      
                      // Find and delete project   
                      
                      try
                      {
                          // Find project
                          
                          Project project = EngineServices.searchProject(context, id);
                             
                          // Deleting an unknown project is an error, whereas the discipline Remove
                          // reports an absent value as Unchanged.
                          if (project == null)
                          {
                              _monitor.traceText("Error: couldn't find project [" + id + "]");
                              throw new ExecutionException("Couldn't find project " + id);
                          }
                          
                          // The project name is read inside the inner try before any deletion,
                          // since every query below matches on it and the project object is
                          // deleted last.
                          _monitor.traceObject("Project", project);
                     
                          // Every step in this inner try has its failure rewrapped as a
                          // MatrixException with the same message, so the outer handler sees MQL
                          // errors and unchecked exceptions alike.
                          try
                          {
                              // Also remove settings related to the project security contexts,
                              // the project resource management objects, the image holder
                              // connection and the connections attached to the project
                        	  
                        	  // get the project name
                        	  String strProjectName = project.getInfo(context, "name");
                        	  
                              // get the security contexts on the project
                              MapList slAllSCList = project.getSecurityContexts(context, "*", new StringList("id"), "");

                              // Security contexts are listed with id as the only selected field; a
                              // null or empty list skips straight to the environment settings.
                              if ( slAllSCList != null && slAllSCList.size() > 0 )
                              {
                                  // loop on all Security contexts
                                  for ( int i = 0; i < slAllSCList.size(); i ++)
                                  {
                                      // Get the Map
                                      Map mapSC = slAllSCList.get(i);
                                      // Null maps and maps without an id are skipped instead of
                                      // failing the delete.
                                      if ( mapSC != null )
                                      {
                                          String strSCId = (String) mapSC.get("id");
                                          if ( strSCId != null )
                                          {
                                              // A failure for one security context is wrapped in
                                              // FrameworkException, caught again by the enclosing
                                              // handler and rewrapped as MatrixException, which
                                              // ends the loop at that context.
                                              try
                                              {
                                                  // Each context is built from its id; its person
                                                  // assignments are read with name as the only field,
                                                  // and the context is deleted after the settings of
                                                  // all its persons.
                                                  SecurityContext securityContext = new SecurityContext(strSCId);
                                              
                                                  // get all persons related to this security context
                                                  MapList slAllPersonList = securityContext.getPersonAssignments(context, "*", new StringList("name"), "");
                                              
                                                  // A context with no assigned persons deletes no
                                                  // settings but is still deleted itself.
                                                  if ( slAllPersonList != null && slAllPersonList.size() > 0 )
                                                  {
                                                      // loop on all persons 
                                                      for ( int j = 0; j < slAllPersonList.size(); j++ )
                                                      {
                                                          // get the map
                                                          Map mapPerson = slAllPersonList.get(j);
                                                      
                                                          if ( mapPerson != null )
                                                          {
                                                              // Settings objects are matched by type
                                                              // PLMPosSettingsRef, name person/project and
                                                              // revision ---. Example: person userA and project P1
                                                              // query the name userA/P1.
                                                              String strPersonName = (String) mapPerson.get("name");
                                                          
                                                              // Delete all related settings; the id is the fourth field of each record
                                                              String strSettingsId = MqlUtil.mqlCommand(context, 
                                                                                                        "temp query bus $1 $2 $3 select $4 dump $5 recordsep $6", 
                                                                                                        new String [] {"PLMPosSettingsRef", strPersonName + "/" + strProjectName, "---", "id", "|", "^"});
                                                          
                                                              // Records are separated by ^ and fields by |; both
                                                              // are escaped because split takes a regular
                                                              // expression in which ^ and | are special. An empty
                                                              // result splits into one empty record, which fails
                                                              // the length check and deletes nothing.
                                                              String[] astrLines = strSettingsId.split("\\^");
                                                              for ( int k = 0; k < astrLines.length; k ++ )
                                                              {
                                                                  String[] astrParts = astrLines[k].split("\\|");
                                                                  // A record of the form type|name|revision|id has
                                                                  // four fields, so astrParts[3] is the object id;
                                                                  // shorter records are skipped.
                                                                  if ( astrParts.length >= 4 )
                                                                  {
                                                                      String strTheSetting = astrParts[3];
                                                                      // Each matching settings object is deleted by id,
                                                                      // one MQL call per object.
                                                                      MqlUtil.mqlCommand(context, "delete bus $1", new String[] {strTheSetting});
                                                                  }
                                                              }
                                                          }
                                                      }
                                                  }
                                              
                                                  // delete the security context
                                                  securityContext.delete(context);
                                              }    
                                              catch (Exception objE)
                                              {
                                                  throw new FrameworkException(objE);
                                              }    
                                          }
                                      }
                                  }
                              }    
                        
                              // Also remove environment settings and resource management objects of the project
                              String strSettingsIdEnv = MqlUtil.mqlCommand(context, 
									                                "temp query bus $1 $2 $3 select $4 dump $5 recordsep $6", 
									                                new String [] {"PLMPosSettingsEnvironmentRef,PLMPosProjectResourceMngtRef", strProjectName, "---", "id", "|", "^"});
	
                              // Same query shape, with two types in one comma-separated pattern
                              // and the bare project name as name pattern; the same four-field
                              // parsing yields the ids to delete.
                              String[] astrLinesEnv = strSettingsIdEnv.split("\\^");
                              for ( int i = 0; i < astrLinesEnv.length; i ++ )
                              {
                                  String[] astrParts = astrLinesEnv[i].split("\\|");
                                  // Records with fewer than four fields, including the single
                                  // empty record of an empty result, are skipped.
                                  if ( astrParts.length >= 4 )
                                  {
                                      String strTheSetting = astrParts[3];
                                      MqlUtil.mqlCommand(context, "delete bus $1", new String[] {strTheSetting});
                                  }
                              }
                              
                              // Also remove connection between image holder & project
                              String strImageHolderId = project.getInfo(context, "to[Image Holder].id");
                              // The select returns the id of the Image Holder connection pointing
                              // to the project; only a non-empty value leads to a delete, so
                              // projects without one pass through.
                              if ( strImageHolderId != null && !strImageHolderId.isEmpty())
                              {
                                  MqlUtil.mqlCommand(context, "delete connection $1", new String[] {strImageHolderId});
                              }    
                              
                              // Also detach the connections attached to the project
                              
                              String[] astrLinesDocuments = MqlUtil.mqlCommand(context, 
                                                                               "query connection type $1 select $2 $3 dump $4 recordsep $5", 
                                                                               new String [] {Project.RELATIONSHIP_GROUP_MEMBER + "," +
                                                                                              Project.RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT + "," +
                                                                                              Project.RELATIONSHIP_SECURITY_CONTEXT_ROLE + "," +
                                                                                              Project.RELATIONSHIP_SECURITY_CONTEXT_PROJECT + "," +
                                                                                              Project.RELATIONSHIP_SECURITY_CONTEXT_ORGANIZATION + "," +
                                                                                              Project.RELATIONSHIP_ASSIGNED_SECURITY_CONTEXT, 
                                                                                              "id", "project", "|", "^"}).split("\\^");
                              
                              // loop on the lines and keep the connections of the project
                              for ( int i = 0; i < astrLinesDocuments.length; i ++ )
                              {
                                  // The query lists connections of the six listed relationship
                                  // types with id and project selected; the limit of 3 keeps any
                                  // further | inside the third field. Example: record X|c1|P1
                                  // splits into X, c1 and P1, and c1 is changed when the project
                                  // is P1.
                                  String[] astrParts = astrLinesDocuments[i].split("\\|", 3);
                                  // Only connections whose third field equals this project's name
                                  // are touched; a null project name matches nothing.
                                  if ( astrParts.length >= 3 && strProjectName != null && strProjectName.equals(astrParts[2]) )
                                  {
                                      // The connection is kept and only its project value is set
                                      // to an empty string.
                                      String strTheConnection = astrParts[1];
                                      // Clear the project of the connection
                                      MqlUtil.mqlCommand(context, "modify connection $1 project $2", new String[] {strTheConnection, ""});
                                  }
                              }
                              
                              // delete project                         
                              project.delete(context);
                          }
                          catch (Exception objE)
                          {
                              // Only the message survives the rewrap, so the reported error text
                              // is the inner exception's message.
                              throw new MatrixException(objE.getMessage());
                          }
                          
                          // Report
                          
                          Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Deleted"));
                                                  
                          // Set object on command
                          
                          command.setObject(project);
                      }
                      catch (MatrixException ex)
                      {
                             // Errors from the deletion steps arrive here; the report uses the
                             // Could not delete object message with the exception text as its
                             // argument.
                             _monitor.traceText("Error: couldn't delete project: " + ex.getMessage());
                             
                             // Report error
                             
                             Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not delete object: /P01", new String[] {ex.getMessage()}));
                         
                             // Traced before the throw, which skips the exit trace at the end of
                             // the method.
                             _monitor.traceExit("internalExecuteCommand", null);
                         
                             // Throw exception
                             
                             throw new ExecutionException(ex.getMessage());
                      }
                      
                      _monitor.traceExit("internalExecuteCommand", null);
               }
               else
               {
                      // Report error
                      
                      Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                      
                      _monitor.traceExit("internalExecuteCommand", null);
                      
                      // Throw exception
                      
                      throw new IllegalArgumentException("Command must not be null");
               }
        }
    }
    
   
    //
    // Class projectdiscipline
    //
    
    /**
     * AddRemove operation definition for class discipline
     */
    public static class AddRemoveProjectDisciplineCommandDefinition extends MatrixCommandDefinition
    {
        public AddRemoveProjectDisciplineCommandDefinition()
        {
            // One definition registers both Add and Remove; the command's operation selects the
            // branch at run time, and project is named as parent command.
            super(ProjectCommandDefinition.COMMAND_PROJECTDISCIPLINE,
                  new String[] {ProjectCommandDefinition.KEYWORD_PROJECTDISCIPLINE},
                  new Operation[] {Operation.ADD, Operation.REMOVE},
                  new String[] {COMMAND_PROJECT});
            // Begin version value for this definition; the accreditation and visibility
            // definitions pass the next two values.
            setBeginVersion(0xd0L);
        }
        
        protected String getId(Command command) throws ImportException
        {
            return getValue(command, ATTRIBUTE_PROJECT_DISCIPLINEID, false);
        }

        protected void internalInitializeAttributeDefinitions() throws ImportException
        {
            // The single mandatory attribute is the discipline id, which is also the report id.
            addAttributeDefinition(ATTRIBUTE_PROJECT_DISCIPLINEID, true, null, true);
        }

        /**
         * Finds the discipline among root disciplines, takes the project from the parent command
         * and reads the projects the discipline already belongs to. Add attaches it only when the
         * project name is missing from that list, Remove detaches it only when present, and the
         * other cases report Unchanged with status OK. The transaction is then committed and
         * restarted, so the change is committed before the next command runs.
         */
        protected void internalExecuteCommand(Command command) throws ImportException
        {
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null)
            {
                // Get attribute values
                
                String disciplineId = getValue(command, ATTRIBUTE_PROJECT_DISCIPLINEID);
                
                _monitor.traceText("Discipline id = [" + disciplineId + "]");
               
                // Get context
                
                Context context = command.getEngine().getContext();
                
                // Operation to perform
                
                Operation operation = command.getOperation();
                
                // Find discipline and add/remove it to/from project
                
                try
                {
                    // Find root discipline
                    
                    IPLMxPosDiscipline discipline = EngineServices.searchRootDiscipline(context, disciplineId);
                       
                    // Only root disciplines are searched, so a sub-discipline id ends here. The
                    // ExecutionException is caught by the catch-all handler below, reported and
                    // rethrown with the same message.
                    if (discipline == null)
                    {
                        _monitor.traceText("Error: couldn't find discipline [" + disciplineId + "] as Root discipline");
                        throw new ExecutionException("Couldn't find discipline " + disciplineId + " as Root discipline");
                    }
                    
                    _monitor.traceObject("Discipline", discipline);
                    
                    // Get parent object (should be a project)
                    
                    Project projectParent = (Project) command.getParentObject();
                    
                    // A null parent object fails like a missing discipline; a parent that is not a
                    // Project fails earlier at the cast with ClassCastException, which the same
                    // handler catches.
                    if (projectParent == null)
                    {
                        throw new ExecutionException("Couldn't get parent command object");
                    }
                    
                    _monitor.traceObject("Project", projectParent);
                    
                    // Find project name
                    String projectName = projectParent.getName(context);
                    
                    // Membership is decided by project name against the discipline's project list;
                    // a null list counts as no membership, so Add adds and Remove reports
                    // Unchanged.
                    StringList disciplineProjects = PLMxPosDisciplineServices.getProjectsForDiscipline(context, discipline);
                                                                                                                                  
                    // Add
                    if (operation == Operation.ADD)
                    {
                        // Example: list P1, P2 with project P2 reports Unchanged for Add; with
                        // project P3 the discipline is added to P3.
                        if (disciplineProjects != null && disciplineProjects.contains(projectName))
                        {
                            // Already added
                            
                            // Report
                            
                            Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value already added"));
                        }
                        else
                        {
                            // add Discipline on project
                        	IPLMxPosDiscipline[] disciplineToAdd = new IPLMxPosDiscipline[1];
                        	// The service takes an array, so the single discipline is wrapped in a
                        	// one-element array; removal below does the same.
                        	disciplineToAdd[0] = discipline;
                        	PLMxPosDisciplineServices.addDisciplinesToProject(context, projectName, disciplineToAdd);
                            
                            // Report
                            
                            Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));                        	

                        }
                    }
                    else
                    {
                        // Removal happens only when the project name is in the list; otherwise
                        // nothing is changed and Unchanged is reported.
                        if (disciplineProjects != null && disciplineProjects.contains(projectParent.getName(context)))
                        {
                        	IPLMxPosDiscipline[] disciplineToRemove = new IPLMxPosDiscipline[1];
                        	disciplineToRemove[0] = discipline;
                        	PLMxPosDisciplineServices.removeDisciplinesFromProject(context, projectName, disciplineToRemove);
                         
                            // Report
                            
                            Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
                        }
                        else
                        {
                            // No such discipline...
                            
                            // Report
                            
                            Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value not found"));                        
                        }
                    }
                    
                    // Commit and restart transaction
                    
                    context.commit();    
                    // Commits this command's work and starts a new transaction for the following
                    // commands. Not reached when an exception occurs, since the handler throws
                    // first and the transaction is left as it was.
                    context.start(true);                    
                }
                catch (Exception ex)
                {
                    // Catches every exception, including those thrown above for a missing
                    // discipline or parent; operation was read before the try so the handler can
                    // choose the add or remove message.
                    _monitor.traceText("Error: couldn't add/remove discipline: " + ex.getMessage());
                    
                    // Report error
                    
                    Report.report(command.getEngine(), 
                                  getName(), 
                                  getId(command), 
                                  Status.ERROR, 
                                  Report.getMessage(operation == Operation.ADD ? "Could not add item: /P01" : "Could not remove item: /P01", new String[] {ex.getMessage()}));
                
                    _monitor.traceExit("internalExecuteCommand", null);
                
                    // Throw exception
                    
                    throw new ExecutionException(ex.getMessage());
                }
                
                _monitor.traceExit("internalExecuteCommand", null);
            }
            else
            {
                // Report error
                
                Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                
                throw new IllegalArgumentException("Command must not be null");
            }
        }
    }
    
    //
    // Class projectaccreditation
    //

    /**
     * Add operation definition for class accreditation
     */
    public static class AddProjectAccreditationCommandDefinition extends MatrixCommandDefinition
    {
        public AddProjectAccreditationCommandDefinition()
        {
            // Registers Add only, with project as parent command.
            super(ProjectCommandDefinition.COMMAND_PROJECTACCREDITATION,
                  new String[] {ProjectCommandDefinition.KEYWORD_PROJECTACCREDITATION},
                  new Operation[] {Operation.ADD},
                  new String[] {COMMAND_PROJECT});
            setBeginVersion(0xd1L);
        }

        protected String getId(Command command) throws ImportException
        {
            return getValue(command, ATTRIBUTE_PROJECT_ACCREDITATION_NAME, false);
        }

        protected void internalInitializeAttributeDefinitions() throws ImportException
        {
            // The single mandatory attribute is the accreditation value, also used as the report
            // id.
            addAttributeDefinition(ATTRIBUTE_PROJECT_ACCREDITATION_NAME, true, null, true);
        }

        /**
         * Reads the accreditation of the parent project and writes the new value when none is set
         * or when it differs; an equal value reports Unchanged with status INFO. A
         * FrameworkException from reading or writing is reported and rethrown as
         * ExecutionException.
         */
        protected void internalExecuteCommand(Command command) throws ImportException
        {
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null)
            {
                // Get attribute values
                
                String accreditationName = getValue(command, ATTRIBUTE_PROJECT_ACCREDITATION_NAME);
                
                _monitor.traceText("Accreditation Name = [" + accreditationName + "]");
               
                // Get context
                
                Context context = command.getEngine().getContext();
                
                // Find project and add accreditation to it
                
                try
                {
                    // Get parent object (should be a project)
                    
                    Project projectParent = (Project) command.getParentObject();
                    
                    _monitor.traceObject("Project", projectParent);
                    
                    // Get current accreditation
                    String acc = projectParent.getAccreditation(context);
                    
                    // Null and empty both count as no accreditation. Example: current empty and
                    // value A writes A (Added); current A and value A reports Unchanged; current A
                    // and value B replaces A with B, still reported as Added.
                    if (acc == null || acc.length() <= 0)
                    {
                        // Add
                        
                        projectParent.setAccreditation(context, accreditationName);
                        
                        // Report
                        
                        Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
                    }
                    else
                    {
                        if (acc.equals(accreditationName))
                        {
                            // Status INFO here, whereas the discipline command reports its
                            // Unchanged cases as OK.
                            Report.report(command.getEngine(), getName(), getId(command), Status.INFO, Report.getMessage("Unchanged - value already added"));
                        }
                        else
                        {
                            // A different existing value is overwritten, so Add behaves as a set;
                            // the report still says Added.
                            projectParent.setAccreditation(context, accreditationName);
                            
                            // Report
                            
                            Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
                        }
                    }
                }
                catch (FrameworkException ex)
                {
                    // Only FrameworkException is caught here, unlike the discipline and resource
                    // handlers, which catch every Exception.
                    _monitor.traceText("Error: couldn't set accreditation: " + ex.getMessage());
                    
                    // Report error
                    
                    Report.report(command.getEngine(), 
                                  getName(), 
                                  getId(command), 
                                  Status.ERROR, 
                                  Report.getMessage("Could not add item: /P01", new String[] {ex.getMessage()}));
                
                    _monitor.traceExit("internalExecuteCommand", null);
                
                    // Throw exception
                    
                    throw new ExecutionException(ex.getMessage());
                }
                
                _monitor.traceExit("internalExecuteCommand", null);
            }
            else
            {
                // Report error
                
                Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                
                throw new IllegalArgumentException("Command must not be null");
            }
        }
    }
    
    //
    // Class projectvisibility
    //
    
    /**
     * Add operation definition for class visibility
     */
    public static class AddProjectVisibilityCommandDefinition extends MatrixCommandDefinition
    {
        public AddProjectVisibilityCommandDefinition()
        {
            // Registers Add only, with project as parent command.
            super(ProjectCommandDefinition.COMMAND_PROJECTVISIBILITY,
                  new String[] {ProjectCommandDefinition.KEYWORD_PROJECTVISIBILITY},
                  new Operation[] {Operation.ADD},
                  new String[] {COMMAND_PROJECT});
            setBeginVersion(0xd2L);
        }
        
        protected String getId(Command command) throws ImportException
        {
            return getValue(command, ATTRIBUTE_PROJECT_VISIBILITY, false);
        }

        protected void internalInitializeAttributeDefinitions() throws ImportException
        {
            // The third argument lists Public, Protected and Private for this mandatory attribute.
            addAttributeDefinition(ATTRIBUTE_PROJECT_VISIBILITY, true, new String[] {"Public", "Protected", "Private"}, true);
        }

        /**
         * Follows the same compare-then-set flow as the accreditation command, applied to the
         * project's visibility.
         */
        protected void internalExecuteCommand(Command command) throws ImportException
        {
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
           
            if (command != null)
            {
                // Get attribute values
                
                String visibility = getValue(command, ATTRIBUTE_PROJECT_VISIBILITY);
                
                _monitor.traceText("Visibility = [" + visibility + "]");
               
                // Get context
                
                Context context = command.getEngine().getContext();
                
                // Find project and set visibility on it
                
                try
                {
                    // Get parent object (should be a project)
                    
                    Project projectParent = (Project) command.getParentObject();
                    
                    _monitor.traceObject("Project", projectParent);
                    
                    // Get current visibility
                    String vis = projectParent.getVisibility(context);
                    
                    // Example: no visibility and value Private sets Private; Public over Private
                    // replaces it and reports Added; Private over Private reports Unchanged with
                    // INFO.
                    if (vis == null || vis.length() <= 0)
                    {
                        // Add
                        
                        projectParent.setVisibility(context, visibility);    
                        
                        // Report
                        
                        Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
                    }
                    else
                    {
                        if (vis.equals(visibility))
                        {
                            Report.report(command.getEngine(), getName(), getId(command), Status.INFO, Report.getMessage("Unchanged - value already added"));
                        }
                        else
                        {
                            // A different value is overwritten; no separate update operation
                            // exists for visibility.
                            projectParent.setVisibility(context, visibility); 
                            
                            // Report
                            
                            Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
                        }
                    }
                }
                catch (FrameworkException ex)
                {
                    _monitor.traceText("Error: couldn't set visibility: " + ex.getMessage());
                    
                    // Report error
                    
                    Report.report(command.getEngine(), 
                                  getName(), 
                                  getId(command), 
                                  Status.ERROR, 
                                  Report.getMessage("Could not add item: /P01", new String[] {ex.getMessage()}));
                
                    _monitor.traceExit("internalExecuteCommand", null);
                
                    // Throw exception
                    
                    throw new ExecutionException(ex.getMessage());
                }
                
                _monitor.traceExit("internalExecuteCommand", null);
            }
            else
            {
                // Report error
                
                Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                
                throw new IllegalArgumentException("Command must not be null");
            }
        }
    }
  
    //
    // Class projectresource
    //
    
    /**
     * Add operation definition for class projectresource
     */
    public static class AddProjectResourceCommandDefinition extends MatrixCommandDefinition
    {
        public AddProjectResourceCommandDefinition()
        {
            // Registers Add for the resource command; Remove is a separate definition with the
            // same name and keyword.
            super(ProjectCommandDefinition.COMMAND_PROJECTRESOURCE,
                  new String[] {ProjectCommandDefinition.KEYWORD_PROJECTRESOURCE},
                  new Operation[] {Operation.ADD},
                  new String[] {COMMAND_PROJECT});
            setBeginVersion(0x01A1L);
        }
        
        protected String getId(Command command) throws ImportException
        {
            return getValue(command, ATTRIBUTE_PROJECT_RESOURCEID, false);
        }

        protected void internalInitializeAttributeDefinitions() throws ImportException
        {
            // Discipline is optional and resource id mandatory; the declarations match
            // RemoveProjectResourceCommandDefinition.
            addAttributeDefinition(ATTRIBUTE_PROJECT_DISCIPLINEID, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PROJECT_RESOURCEID, true, null, true);
        }

        /**
         * Picks a resource node, either the named discipline within the parent project or the
         * project itself, and binds the resource set given by project.resource.id to it. Every
         * failure, including a wrong parent object or a missing node, is reported as an error and
         * rethrown as ExecutionException. The manager's current project is reset in finally
         * whether the binding succeeds or fails.
         */
        protected void internalExecuteCommand(Command command) throws ImportException
        {
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null)
            {
                // Get attribute values
                
                String strDiscipline = getValue(command, ATTRIBUTE_PROJECT_DISCIPLINEID);
                String strResource = getValue(command, ATTRIBUTE_PROJECT_RESOURCEID);
                
                _monitor.traceText("Discipline ID = [" + strDiscipline + "]");
                _monitor.traceText("Resource ID = [" + strResource + "]");
               
                // Get context
                
                Context context = command.getEngine().getContext();
                
                // Fetched outside the try so that the finally block can reach the manager even
                // when the try fails early.
                IPLMxPosProjectResourceManager prjResourceMgr = PLMxPosManagerAccess.getProjectResourceManager();
                
                // Find project and add Resource Tree Set to it
                
                try
                {
                    // Get parent object (should be a project)
                    
                    Project projectParent = null;
                    
                    Object object = command.getParentObject();
                    
                    // Unlike the accreditation, visibility and title commands, the parent object
                    // is type-checked instead of cast, so a null or non-Project parent yields the
                    // Invalid parent object error.
                    if (object != null)
                    {
                        if (object instanceof Project)
                        {
                            projectParent = (Project) object;
                        }
                    }
                    
                    if (projectParent == null)
                    {
                        throw new Exception("Invalid parent object");
                    }
                    
                    IPLMxPosResourceNode prjResRoot = null;
                    
                    // Example: discipline D1 sets the current project to the parent's name and
                    // looks up node D1; an absent or empty discipline looks up the node named
                    // after the project and sets no current project.
                    if (strDiscipline != null && !strDiscipline.isEmpty())
                    {
                        // set current project for the discipline
                        prjResourceMgr.setCurrentProjectForDiscipline(projectParent.getName());
                        
                        // get resource node
                        prjResRoot = prjResourceMgr.getResourceNodeByName(context, strDiscipline);
                    }
                    else
                    {
                        // get resource node
                        prjResRoot = prjResourceMgr.getResourceNodeByName(context, projectParent.getName());
                    }
                    
                    // The error names the project even when the lookup was by discipline name.
                    if (prjResRoot == null)
                    {
                    	throw new Exception("Unable to get resource node for project " + projectParent.getName());
                    }
                    
                    // The resource id is passed as given; Added is reported without checking
                    // whether the set was already bound.
                    prjResRoot.bindResourceSet(context, strResource);
                    
                    Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
                }
                catch (Exception ex)
                {
                    // After this handler rethrows, the finally block still resets the current
                    // project.
                    _monitor.traceText("Error: couldn't add resource: " + ex.getMessage());
                    
                    // Report error
                    
                    Report.report(command.getEngine(), 
                                  getName(), 
                                  getId(command), 
                                  Status.ERROR, 
                                  Report.getMessage("Could not add item: /P01", new String[] {ex.getMessage()}));
                
                    _monitor.traceExit("internalExecuteCommand", null);
                
                    // Throw exception
                    
                    throw new ExecutionException(ex.getMessage());
                }
                finally
                {
                    // Reset current project
                    prjResourceMgr.setCurrentProjectForDiscipline(null);
                }
                
                _monitor.traceExit("internalExecuteCommand", null);
            }
            else
            {
                // Report error
                
                Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                
                throw new IllegalArgumentException("Command must not be null");
            }
        }
    }
    
    /**
     * Remove operation definition for class projectresource
     */
    public static class RemoveProjectResourceCommandDefinition extends MatrixCommandDefinition
    {
        public RemoveProjectResourceCommandDefinition()
        {
            // Same name, keyword and parent as the add definition, accepting only Remove.
            super(ProjectCommandDefinition.COMMAND_PROJECTRESOURCE,
                  new String[] {ProjectCommandDefinition.KEYWORD_PROJECTRESOURCE},
                  new Operation[] {Operation.REMOVE},
                  new String[] {COMMAND_PROJECT});
            // Same begin version value as the project Delete definition passes.
            setBeginVersion(0x01a6L);
        }
        
        protected String getId(Command command) throws ImportException
        {
            return getValue(command, ATTRIBUTE_PROJECT_RESOURCEID, false);
        }

        protected void internalInitializeAttributeDefinitions() throws ImportException
        {
            addAttributeDefinition(ATTRIBUTE_PROJECT_DISCIPLINEID, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PROJECT_RESOURCEID, true, null, true);
        }

        /**
         * Mirrors the add definition step for step, but calls unbindResourceSet on the chosen
         * node, reports Removed, and resets the manager's current project in finally in the same
         * way.
         */
        protected void internalExecuteCommand(Command command) throws ImportException
        {
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null)
            {
                // Get attribute values
                
                String strDiscipline = getValue(command, ATTRIBUTE_PROJECT_DISCIPLINEID);
                String strResource = getValue(command, ATTRIBUTE_PROJECT_RESOURCEID);
                
                _monitor.traceText("Discipline ID = [" + strDiscipline + "]");
                _monitor.traceText("Resource ID = [" + strResource + "]");
               
                // Get context
                
                Context context = command.getEngine().getContext();
                
                IPLMxPosProjectResourceManager prjResourceMgr = PLMxPosManagerAccess.getProjectResourceManager();
                
                // Find project and remove Resource Tree Set from it
                
                try
                {
                    // Get parent object (should be a project)
                    
                    Project projectParent = null;
                    
                    // A null or non-Project parent leaves projectParent null and produces the
                    // Invalid parent object error below.
                    Object object = command.getParentObject();
                    
                    if (object != null)
                    {
                        if (object instanceof Project)
                        {
                            projectParent = (Project) object;
                        }
                    }
                    
                    if (projectParent == null)
                    {
                        throw new Exception("Invalid parent object");
                    }
                    
                    IPLMxPosResourceNode prjResRoot = null;
                    
                    // With a non-empty discipline, the current project is set before the lookup so
                    // that the discipline node is resolved within the parent project.
                    if (strDiscipline != null && !strDiscipline.isEmpty())
                    {
                        // set current project for the discipline
                        prjResourceMgr.setCurrentProjectForDiscipline(projectParent.getName());
                        
                        // get resource node
                        prjResRoot = prjResourceMgr.getResourceNodeByName(context, strDiscipline);
                    }
                    else
                    {
                        // Without a discipline the node named after the parent project is used and
                        // no current project is set.
                        prjResRoot = prjResourceMgr.getResourceNodeByName(context, projectParent.getName());
                    }
                    
                    if (prjResRoot == null)
                    {
                    	throw new Exception("Unable to get resource node for project " + projectParent.getName());
                    }

                    // Unbind resource
                    prjResRoot.unbindResourceSet(context, strResource);
                    
                    // Reported as Removed without checking that the resource set was bound to the
                    // node.
                    Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
                }
                catch (Exception ex)
                {
                    // Any exception lands here, including the two thrown above; the message
                    // becomes the /P01 argument of Could not remove item.
                    _monitor.traceText("Error: couldn't remove resource: " + ex.getMessage());
                    
                    // Report error
                    
                    Report.report(command.getEngine(), 
                                  getName(), 
                                  getId(command), 
                                  Status.ERROR, 
                                  Report.getMessage("Could not remove item: /P01", new String[] {ex.getMessage()}));
                
                    _monitor.traceExit("internalExecuteCommand", null);
                
                    // Throw exception
                    
                    throw new ExecutionException(ex.getMessage());
                }
                finally
                {
                    // Reset current project
                    prjResourceMgr.setCurrentProjectForDiscipline(null);
                }
                
                _monitor.traceExit("internalExecuteCommand", null);
            }
            else
            {
                // Report error
                
                Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                
                throw new IllegalArgumentException("Command must not be null");
            }
        }
    }
    
    //
    // Class projecttitle
    //
    
    /**
     * Add operation definition for class project title
     */
    public static class AddProjectTitleCommandDefinition extends MatrixCommandDefinition
    {
        public AddProjectTitleCommandDefinition()
        {
           // Registers Add only for project titles, with project as parent command.
           super(ProjectCommandDefinition.COMMAND_PROJECTTITLE,
                 new String[] {ProjectCommandDefinition.KEYWORD_PROJECT_TITLE},
                 new Operation[] {Operation.ADD},
                 new String[] {COMMAND_PROJECT});
           setBeginVersion(0x1a5L);
        }
        
        protected String getId(Command command) throws ImportException
        {
            return getValue(command, ATTRIBUTE_PROJECT_TITLE, false);
        }

        protected void internalInitializeAttributeDefinitions() throws ImportException
        {
            // The single mandatory attribute is the title, also used as the report id.
            addAttributeDefinition(ATTRIBUTE_PROJECT_TITLE, true, null, true);
        }

        /**
         * Compares the given title with the project's current title: an empty given value reports
         * INFO with no change, an unset or different current title is overwritten and reported
         * Added, and an equal one reports Unchanged.
         */
        protected void internalExecuteCommand(Command command) throws ImportException
        {
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null)
            {
                // Get attribute values
                
                String titre = getValue(command, ATTRIBUTE_PROJECT_TITLE);
                
                _monitor.traceText("Title = [" + titre + "]");
               
                // Get context
                
                Context context = command.getEngine().getContext();
                
                try
                {
                    // Get parent object (should be a project)
                    
                    Project projectParent = (Project) command.getParentObject();
                    
                    _monitor.traceObject("Project", projectParent);
                    
                    // Get current title
                    String title = projectParent.getProjectTitle(context);
                    
                    // The given value is checked before the current one, so an empty title never
                    // clears an existing title. Example: an empty value reports INFO with Could
                    // not add item and no argument; T over no title sets T; T over T is Unchanged.
                    if (titre == null || titre.isEmpty())
                    {
                        Report.report(command.getEngine(), getName(), getId(command), Status.INFO, Report.getMessage("Could not add item: /P01"));
                    }
                    else if (title == null || title.isEmpty())
                    {
                        projectParent.setProjectTitle(context, titre);
                        // Report success                            
                        Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
                    }
                    else
                    {
                        // The comparison is case-sensitive: t over T counts as different, and T is
                        // overwritten.
                        if (title.equals(titre))
                        {
                            // value already set
                            Report.report(command.getEngine(), getName(), getId(command), Status.INFO, Report.getMessage("Unchanged - value already added"));
                        }
                        else 
                        {
                            projectParent.setProjectTitle(context, titre);
                            // Report success
                            Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
                        }    
                    }
                }
                catch (FrameworkException ex)
                {
                    // Only FrameworkException is handled; its message is passed as the /P01
                    // argument of the error report.
                    _monitor.traceText("Error: couldn't set title: " + ex.getMessage());
                    
                    // Report error
                    
                    Report.report(command.getEngine(), 
                                  getName(), 
                                  getId(command), 
                                  Status.ERROR, 
                                  Report.getMessage("Could not add item: /P01", new String[] {ex.getMessage()}));
                
                    _monitor.traceExit("internalExecuteCommand", null);
                
                    // Throw exception
                    
                    throw new ExecutionException(ex.getMessage());
                }
                
                _monitor.traceExit("internalExecuteCommand", null);
            }
            else
            {
                // Report error
                
                Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                
                throw new IllegalArgumentException("Command must not be null");
            }
        }
    }
}
