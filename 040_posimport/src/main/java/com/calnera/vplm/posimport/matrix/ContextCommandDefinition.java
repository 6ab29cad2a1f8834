/*
 * Defines import-command handlers that create or update security contexts and manage which persons
 * are assigned to them; a security context is identified by a role, organization and project
 * triple. A "context" command (keywords CONTEXT or CTX) looks up or creates the SecurityContext,
 * then stores it on the command with setObject. The "contextperson" and "contextallpersons"
 * commands name "context" as their parent and read that object back through getParentObject, so
 * they depend on being nested under a context command that has already run. The handlers that
 * execute report their outcome through Report with an id built by getId, and trace through
 * _monitor. When a caught library exception occurs, they report an ERROR status and rethrow it as
 * ExecutionException.
 */
package com.calnera.vplm.posimport.matrix;

import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posbusinessmodel.BusinessRole;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.EngineServices;
import com.calnera.vplm.posimport.util.Report;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Declares only constants and nested static classes; the nested classes are the command
 * definitions, and the constants are the names they share.
 */
public class ContextCommandDefinition extends ObjectCommandDefinition {
    
    /**
     * Command name registered by both the create/update and the delete definitions, and the parent
     * name that both person commands declare.
     */
    public static final String  COMMAND_CONTEXT         = "context";

    public static final String  KEYWORD_CONTEXT_1       = "CONTEXT";

    public static final String  KEYWORD_CONTEXT_2       = "CTX";

    /**
     * Command name for clearing every person assignment of the parent context; its single keyword
     * is ALL.
     */
    public static final String  COMMAND_CONTEXTALLPERSONS= "contextallpersons";

    public static final String  KEYWORD_CONTEXTALLPERSONS= "ALL";

    // Command: contextperson
    // Description:
    // Add/remove person from security context
    
    public static final String  COMMAND_CONTEXTPERSON   = "contextperson";

    /**
     * Keyword for contextperson, which accepts the ADD and REMOVE operations.
     */
    public static final String  KEYWORD_CONTEXTPERSON   = "PERSON";

    /**
     * The role, organization and project id attributes together identify a security context; the
     * description is the only other value written onto it, and only when supplied.
     */
    public static final String  ATTRIBUTE_CONTEXT_DESCRIPTION = "context.description";

    public static final String  ATTRIBUTE_CONTEXT_ORGANIZATIONID = "context.organizationid";

    public static final String  ATTRIBUTE_CONTEXT_PROJECTID = "context.projectid";

    public static final String  ATTRIBUTE_CONTEXT_ROLEID = "context.roleid";

    /**
     * Identifier passed to searchPerson for contextperson commands; it is also the id shown in
     * their reports.
     */
    public static final String  ATTRIBUTE_CONTEXTPERSON_ID = "context.person.id";

    /**
     * Listed by getUnmanagedAttributes of the create/update context definition.
     */
    public static final String  ATTRIBUTE_TITLE         = "context.person.title";
    
    // Defines the base class for security context command definitions.
    public static abstract class ContextBaseCommandDefinition extends MatrixCommandDefinition {
        
        /**
         * Passes the command name, accepted keywords, allowed operations and parent command names
         * straight to MatrixCommandDefinition; the context commands pass null as parent list, the
         * person commands pass the context command name.
         */
        public ContextBaseCommandDefinition(String commandName, String keywords[], Operation validOperations[], String[] parentCommand) {
            super(commandName, keywords, validOperations, parentCommand);
        }

        // Returns a meaningful object ID given a command
        @Override
        protected String getId(Command command) throws ImportException {
            // Builds "role.organization.project" from the three id attributes; for example role
            // Leader, organization Org1 and project Proj1 give "Leader.Org1.Proj1", the same
            // dotted form that internalExecuteCommand searches with.
            final StringBuffer buffer = new StringBuffer();
            buffer.append(getValue(command, ATTRIBUTE_CONTEXT_ROLEID, false));
            buffer.append(".");
            buffer.append(getValue(command, ATTRIBUTE_CONTEXT_ORGANIZATIONID, false));
            buffer.append(".");
            buffer.append(getValue(command, ATTRIBUTE_CONTEXT_PROJECTID, false));
            return buffer.toString();
        }

    }

    /**
     * Handles CREATEUPDATE for context commands: it finds the security context by its dotted id,
     * then either creates it or updates its description, and finally hands it to child commands.
     */
    public static class CreateUpdateContextCommandDefinition extends ContextBaseCommandDefinition {
        
        public CreateUpdateContextCommandDefinition() {
            super(COMMAND_CONTEXT, new String[]{KEYWORD_CONTEXT_1,KEYWORD_CONTEXT_2}, new Operation[]{Operation.CREATEUPDATE}, null);
        }
        
        /**
         * Returns a fresh array on each call, holding only the person title attribute.
         */
        public String[] getUnmanagedAttributes() {
            return new String[]{ATTRIBUTE_TITLE};
        }
        
        @Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Registers the attributes read below; the three ids pass true as the second argument
            // and the description passes false.
            addAttributeDefinition(ATTRIBUTE_CONTEXT_ROLEID, true, null, true);
            addAttributeDefinition(ATTRIBUTE_CONTEXT_ORGANIZATIONID, true, null, true);
            addAttributeDefinition(ATTRIBUTE_CONTEXT_PROJECTID, true, null, true);
            addAttributeDefinition(ATTRIBUTE_CONTEXT_DESCRIPTION, false, null, true);
        }
        
        // Executes a command.
        @Override
        protected void internalExecuteCommand(Command command) throws ImportException {
            
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null) {
                
                // Get attribute values
                
                final String roleID = getValue(command, ATTRIBUTE_CONTEXT_ROLEID);
                
                final String organizationID = getValue(command, ATTRIBUTE_CONTEXT_ORGANIZATIONID);
                
                final String projectID = getValue(command, ATTRIBUTE_CONTEXT_PROJECTID);
                
                final String description = getValue(command, ATTRIBUTE_CONTEXT_DESCRIPTION);
                
                // Trace attribute values
                
                _monitor.traceText("Role id = [" + roleID + "]");
                
                _monitor.traceText("Organization id = [" + organizationID + "]");
                
                _monitor.traceText("Project id = [" + projectID + "]");
                
                _monitor.traceText("Description = [" + description + "]");
                
                // Declared before the try so both the create and the update branch fill the same
                // variable before it is stored on the command.
                SecurityContext securityContext = null;
                
                // create or update context
                
                final Context context = command.getEngine().getContext();
                
                try {
                    
                    // Role, organization and project are looked up before the existence check, but
                    // their results are only checked when the security context must be created.
                    final BusinessRole role = EngineServices.searchRole(context, roleID);
                    
                    final Organization organization = EngineServices.searchOrganization(context, organizationID);
                    
                    final Project project = EngineServices.searchProject(context, projectID);
                    
                    // Same dotted key as getId, e.g. "Leader.Org1.Proj1", used to find an existing
                    // security context.
                    final String id = new StringBuffer(roleID).append(".").append(organizationID).append(".").append(projectID).toString();
                    securityContext = EngineServices.searchSecurityContext(context, id);
                    if (securityContext == null) {
                        
                        // Creating needs all three referenced objects; if several are missing, the
                        // message names the first one in the order role, organization, project, so
                        // a found role with no organization Org1 gives "Couldn't get organization
                        // Org1".
                        if (role == null || organization == null || project == null) {
                            
                            _monitor.traceText("Error: couldn't get " + (role == null ? "role" : organization == null ? "organization" : "project") + " [" + (role == null ? roleID : organization == null ? organizationID : projectID) + "]");
                            throw new ExecutionException("Couldn't get " + (role == null ? "role" : organization == null ? "organization" : "project") + " " + (role == null ? roleID : organization == null ? organizationID : projectID));
                        }
                        
                        securityContext = new SecurityContext();
                        
                        // The new context gets the policy resolved from the
                        // SecurityContext.POLICY_SECURITY_CONTEXT schema property and the engine's
                        // vault.
                        securityContext.create(context, roleID, organizationID, projectID, PropertyUtil.getSchemaProperty(context, SecurityContext.POLICY_SECURITY_CONTEXT), command.getEngine().getVault(), null);
                        
                        // Both branches run open, setDescription, update and close in that order;
                        // setDescription is only called when a description was supplied.
                        securityContext.open(context);
                        
                        if (description != null) {
                            securityContext.setDescription(context, description);
                        }
                        
                        securityContext.update(context);
                        
                        securityContext.close(context);
                        
                        // Reported as OK with "Created" here and "Updated" on the other branch,
                        // both keyed by getId.
                        Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Created"));
                    } else {
                        
                        _monitor.traceObject("Security context", securityContext);
                        
                        securityContext.open(context);
                        
                        if (description != null) {
                            securityContext.setDescription(context, description);
                        }
                        
                        securityContext.update(context);
                        
                        securityContext.close(context);
                        
                        Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Updated"));
                        
                        _monitor.traceExit("internalExecuteCommand", securityContext);
                    }
                    
                    // store the security context for child commands
                    
                    command.setObject(securityContext);
                    
                } catch (final MatrixException e) {
                    
                    // A MatrixException from the lookups or the create/update steps is traced,
                    // reported as ERROR with its message substituted for /P01, and rethrown as
                    // ExecutionException carrying the same message.
                    _monitor.traceText("Error: couldn't create/update security context: " + e.getMessage());
                    
                    Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not create or update object: /P01", new String[] {e.getMessage()}));
                    
                    _monitor.traceExit("internalExecuteCommand", null);
                    
                    throw new ExecutionException(e.getMessage());
                }
                
                _monitor.traceExit("internalExecuteCommand", null);
                
            } else {
                
                Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                
                _monitor.traceExit("internalExecuteCommand", null);

                throw new IllegalArgumentException("Command must not be null");
            }
        }
        
    }

    /**
     * Registers the DELETE operation under the same context command name and keywords; how it
     * executes comes from its base class.
     */
    public static class DeleteContextCommandDefinition extends NotYetImplementedMatrixCommandDefinition {
        public DeleteContextCommandDefinition() {
            super(COMMAND_CONTEXT, new String[]{KEYWORD_CONTEXT_1,KEYWORD_CONTEXT_2}, new Operation[]{Operation.DELETE}, null);
        }
        
        // Returns a meaningful object ID given a command
        @Override
        protected String getId(Command command) throws ImportException {
            // Same dotted role.organization.project id as ContextBaseCommandDefinition, repeated
            // because this class extends a different base class.
            final StringBuffer buffer = new StringBuffer();
            buffer.append(getValue(command, ATTRIBUTE_CONTEXT_ROLEID, false));
            buffer.append(".");
            buffer.append(getValue(command, ATTRIBUTE_CONTEXT_ORGANIZATIONID, false));
            buffer.append(".");
            buffer.append(getValue(command, ATTRIBUTE_CONTEXT_PROJECTID, false));
            return buffer.toString();
        }


        
        @Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Only the three id attributes are registered; no description is declared for a
            // delete.
            addAttributeDefinition(ATTRIBUTE_CONTEXT_ROLEID, true, null, true);
            addAttributeDefinition(ATTRIBUTE_CONTEXT_ORGANIZATIONID, true, null, true);
            addAttributeDefinition(ATTRIBUTE_CONTEXT_PROJECTID, true, null, true);
        }
    }

    /**
     * Abstract base that adds nothing to MatrixCommandDefinition beyond forwarding the constructor
     * arguments.
     */
    public static abstract class ContextModifierCommandDefinition extends MatrixCommandDefinition {
        
        public ContextModifierCommandDefinition(String commandName, String keywords[], Operation[] validOperations, String[] parentCommand) {
            super(commandName, keywords, validOperations, parentCommand);
        }
        
    }

    /**
     * Handles ADD and REMOVE of a single person on the security context produced by the enclosing
     * context command; it overrides getId so reports show the person id.
     */
    public static class AddRemoveContextPersonCommandDefinition extends ContextBaseCommandDefinition {
        
        public AddRemoveContextPersonCommandDefinition() {
            // The parent list names the context command, whose stored object this handler reads
            // back as a SecurityContext.
            super(COMMAND_CONTEXTPERSON, new String[]{KEYWORD_CONTEXTPERSON}, new Operation[]{Operation.ADD, Operation.REMOVE}, new String[]{COMMAND_CONTEXT});
        }
        
        // Returns a meaningful object ID given a command
        @Override
        protected String getId(Command command) throws ImportException {
            // Reports are keyed by the person id alone, not by the context triple.
            return getValue(command, ATTRIBUTE_CONTEXTPERSON_ID, false);
        }
        
        @Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_CONTEXTPERSON_ID, true, null, true);
        }
        
        // Executes a command.
        @Override
        protected void internalExecuteCommand(Command command) throws ImportException {
            
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null) {
                
                // Get attribute values
                
                final String personID = getValue(command, ATTRIBUTE_CONTEXTPERSON_ID);
                
                // Trace attribute values
                
                _monitor.traceText("Person id = [" + personID + "]");
                
                // add/remove member
                
                final Context context = command.getEngine().getContext();
                
                // Captured before the try so the catch block can choose between the add and the
                // remove error message.
                final Operation operation = command.getOperation();
                
                try {

                    // The person must exist for both operations; a missing person is traced and
                    // ends the command with an ExecutionException naming the id.
                    final Person person = EngineServices.searchPerson(context, personID); 
                    if (person != null) {
                        
                        _monitor.traceObject("Person", person);
                        
                        // Reads the SecurityContext that the context command stored with
                        // setObject; a null here ends the command with an ExecutionException.
                        final SecurityContext securityContext = (SecurityContext)command.getParentObject();
                        if (securityContext != null) {
                            
                            _monitor.traceObject("Security context", securityContext);
                            
                            // Fetches the existing assignments for this person id only; their
                            // count decides whether anything changes, so a repeated ADD or REMOVE
                            // reports "Unchanged" with status OK.
                            final MapList personAssignments = securityContext.getPersonAssignments(context, personID, null, null);
                            
                            if (operation == Operation.ADD) {
                                
                                // ADD assigns only when no assignment exists yet, passing a
                                // one-element list holding the object id from person.getId().
                                if (personAssignments.size() == 0) {
                                    
                                    final StringList personIDs = new StringList(1);
                                    
                                    personIDs.addElement(person.getId());
                                    
                                    securityContext.assignPersons(context, personIDs);
                                    
                                    Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
                                } else {
                                    
                                    Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value already added"));
                                }
                            } else {
                                
                                // Every operation other than ADD lands here, and the declared
                                // operations leave only REMOVE; it unassigns only when at least
                                // one assignment was found.
                                if (0 < personAssignments.size()) {
                                    
                                    final StringList personIDs = new StringList(1);
                                    
                                    personIDs.addElement(person.getId());
                                    
                                    securityContext.unassignPersons(context, personIDs);
                                    
                                    Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
                                } else {
                                    
                                    Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value not found"));
                                }
                            }
                        } else {
                            
                            throw new ExecutionException("Couldn't get parent command object");
                        }
                    } else {

                        _monitor.traceText("Error: couldn't find person [" + personID + "]");
                        
                        throw new ExecutionException("Couldn't find person " + personID);
                    }
                } catch (final FrameworkException e) {

                    _monitor.traceText("Error: couldn't assign/unassign person: " + e.getMessage());
                    
                    // The error text depends on the operation, "Could not add item" for ADD and
                    // "Could not remove item" otherwise, with the exception message in /P01.
                    Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage(operation == Operation.ADD ? "Could not add item: /P01" : "Could not remove item: /P01", new String[] {e.getMessage()}));
                    
                    _monitor.traceExit("internalExecuteCommand", null);
                    
                    throw new ExecutionException(e.getMessage());
                }
                
                _monitor.traceExit("internalExecuteCommand", null);
                
            } else {
                
                Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                throw new IllegalArgumentException("Command must not be null");
            }
        }
        
    }

    /**
     * Handles REMOVE under the ALL keyword, unassigning every listed person from the parent
     * security context in one call.
     */
    public static class RemoveAllContextPersonsCommandDefinition extends ContextBaseCommandDefinition {
        
        public RemoveAllContextPersonsCommandDefinition() {
            super(COMMAND_CONTEXTALLPERSONS, new String[]{KEYWORD_CONTEXTALLPERSONS}, new Operation[]{Operation.REMOVE}, new String[]{COMMAND_CONTEXT});
        }
        
        // Returns a meaningful object ID given a command
        @Override
        protected String getId(Command command) throws ImportException {
            // No attribute identifies this command, so its reports carry an empty id.
            return "";
        }
        
        /**
         * Registers no attributes, since the command acts on all persons of the parent context.
         */
        @Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
        }
        
        // Executes a command.
        @Override
        protected void internalExecuteCommand(Command command) throws ImportException {
            
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null) {
                                
                final Context context = command.getEngine().getContext();
                
                try {

                    final SecurityContext securityContext = (SecurityContext)command.getParentObject();
                    if (securityContext != null) {
                        
                        _monitor.traceObject("Security context", securityContext);
                        final StringList selectables = new StringList(1);
                        selectables.addElement("name");
                        // Passes "*" where the person command passes a single id, with "name" as
                        // the only selectable; each returned map is read below for its "name"
                        // value.
                        final MapList personAssignments = securityContext.getPersonAssignments(context, "*", selectables, null);
                        
                        if (0 < personAssignments.size()) {
                            // Sized to the number of assignments; three assignments yield three
                            // names, all passed to a single unassignPersons call.
                            final StringList personIDs = new StringList(personAssignments.size());
                            
                            for (int i = 0; i < personAssignments.size(); i++) {
                                personIDs.add((String)personAssignments.get(i).get("name"));
                            } 
                            securityContext.unassignPersons(context, personIDs);
                            
                            Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
                        } else {
                            
                            // With no assignments the command still reports OK, as "Unchanged -
                            // value not found".
                            Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value not found"));
                        }
                    } else {
                        
                        throw new ExecutionException("Couldn't get parent command object");
                    }
                } catch (final FrameworkException e) {

                    _monitor.traceText("Error: couldn't add/remove member: " + e.getMessage());
                    
                    // Only FrameworkException is caught here; it is reported as a remove failure
                    // and rethrown as ExecutionException.
                    Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not remove item: /P01", new String[] {e.getMessage()}));
                    
                    _monitor.traceExit("internalExecuteCommand", null);
                    
                    throw new ExecutionException(e.getMessage());
                }
                
                _monitor.traceExit("internalExecuteCommand", null);
                
            } else {
                
                Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
                
                throw new IllegalArgumentException("Command must not be null");
            }
        }
        
    }

}
