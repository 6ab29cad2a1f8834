/*
 * Defines the import commands for the corporate resource node: a top-level "corporate" command
 * fetches that node from the project resource manager, and "corporate.resource" child commands
 * bind or unbind a resource set on it. The parent stores the node with setObject and then commits
 * and restarts the transaction. The children read it back through getParentObject, so they depend
 * on a corporate command having run first. The handlers that execute report through Report and
 * trace through _monitor. Any exception caught in them is reported as ERROR and rethrown as an
 * ExecutionException.
 */
package com.calnera.vplm.posimport.matrix;

import com.lanvebex.pos.resource.interfaces.IPLMxPosResourceNode;
import com.lanvebex.pos.resource.interfaces.PLMxPosManagerAccess;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.Report;

import matrix.db.Context;

/**
 * Declares only the command names, keywords and attribute names used by the nested corporate
 * definitions.
 */
public class CorporateCommandDefinition extends ObjectCommandDefinition {
    
    public static final String  COMMAND_CORPORATE       = "corporate";

    public static final String  KEYWORD_CORPORATE       = "CORPORATE";

    /**
     * Child command name; both the add and the remove definition register under it with the
     * RESOURCE keyword and corporate as parent.
     */
    public static final String  COMMAND_CORPORATERESOURCE = "corporate.resource";

    public static final String  KEYWORD_CORPORATERESOURCE = "RESOURCE";
    
    /**
     * The resource id is the value bound or unbound and also the report id; the discipline id is
     * registered by both child definitions.
     */
    public static final String  ATTRIBUTE_CORPORATE_RESOURCEID= "corporate.resource.id";

    public static final String  ATTRIBUTE_CORPORATE_DISCIPLINEID= "corporate.discipline.id";

    /**
     * Handles CREATEUPDATE for the corporate command; it reads no attributes and only fetches the
     * existing corporate node.
     */
    public static class UpdateCorporateCommandDefinition extends MatrixCommandDefinition {

        public UpdateCorporateCommandDefinition() {
            super(COMMAND_CORPORATE, new String[]{KEYWORD_CORPORATE}, new Operation[]{Operation.CREATEUPDATE}, null);
        }
        
        /**
         * Returns an empty array rather than null, so there are no unmanaged attributes.
         */
        public String[] getUnmanagedAttributes() {
            return new String[0];
        }
        
        // Returns a meaningful object ID given a command
        @Override
        protected String getId(Command command) throws ImportException {
            // The id is the constant "corporate", whatever the command contains.
            return COMMAND_CORPORATE;
        }
        
        /**
         * Empty because the command takes no attributes.
         */
        @Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
        }
        
        // Executes a command.
        @Override
        protected void internalExecuteCommand(Command command) throws ImportException {
            
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null) {
                                
                // get the corporate resource node
                
                final Context context = command.getEngine().getContext();
                
                try {
                    
                    // The node is fetched, not created; a null result throws an ExecutionException
                    // that the catch below turns into an ERROR report.
                    final IPLMxPosResourceNode corporateResourceNode = PLMxPosManagerAccess.getProjectResourceManager().getCorporateResourceNode(context);
                    if (corporateResourceNode == null) {
                        throw new ExecutionException("Couldn't get Corporate object");
                    }
                    // Success is reported as "Unchanged - value already added", since nothing on
                    // the node is modified.
                    Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value already added"));
                    
                    // store the corporate node for child commands
                    
                    command.setObject(corporateResourceNode);
                    
                    // commit and start a new transaction
                    context.commit();
                    // Runs after the node is stored: commit ends the current transaction and
                    // start(true) opens a new one for the child resource commands, so the two
                    // calls must stay in this order.
                    context.start(true);
                    
                } catch (final Exception e) {
                    
                    // The catch takes every Exception, including the ExecutionException thrown for
                    // a null node, so that case is also traced, reported as ERROR and rethrown
                    // with the same message.
                    _monitor.traceText("Error: couldn't update corporate: " + e.getMessage());
                    
                    Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not create or update object: /P01", new String[] {e.getMessage()}));
                    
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
     * Handles ADD of a resource set to the corporate node stored by the parent corporate command.
     */
    public static class AddCorporateResourceCommandDefinition extends MatrixCommandDefinition {
        
        public AddCorporateResourceCommandDefinition() {
            super(COMMAND_CORPORATERESOURCE, new String[]{KEYWORD_CORPORATERESOURCE}, new Operation[]{Operation.ADD}, new String[]{COMMAND_CORPORATE});
            setBeginVersion(417);
        }
        
        // Returns a meaningful object ID given a command
        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_CORPORATE_RESOURCEID, false);
        }
        
        @Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Both attributes are registered; the discipline id passes false as the second
            // argument and the resource id true.
            addAttributeDefinition(ATTRIBUTE_CORPORATE_DISCIPLINEID, false, null, true);
            addAttributeDefinition(ATTRIBUTE_CORPORATE_RESOURCEID, true, null, true);
        }
        
        // Executes a command.
        @Override
        protected void internalExecuteCommand(Command command) throws ImportException {
            
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null) {
                
                // Get attribute values
                
                final String resourceID = getValue(command, ATTRIBUTE_CORPORATE_RESOURCEID);
                
                // Trace attribute values
                
                _monitor.traceText("Resource ID = [" + resourceID + "]");
                
                // add resource
                
                final Context context = command.getEngine().getContext();
                
                try {

                    // The parent object must implement IPLMxPosResourceNode; a missing or
                    // different parent throws a plain Exception that the catch turns into an ERROR
                    // report and an ExecutionException.
                    final Object parentObject = command.getParentObject();
                    
                    IPLMxPosResourceNode corpResourceNode = null;
                    
                    if (parentObject != null && parentObject instanceof IPLMxPosResourceNode) {
                        
                        corpResourceNode = (IPLMxPosResourceNode) parentObject;
                        
                        // Binds the resource set named by the resource id to the node; the command
                        // reports "Added" once the call returns.
                        corpResourceNode.bindResourceSet(context, resourceID);
                        
                        Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
                    } else {
                        
                        throw new Exception("Invalid parent object");
                    }
                    
                } catch (final Exception e) {
                    
                    // Failures from bindResourceSet and from the parent check share this path and
                    // are reported with "Could not add item" plus the message in /P01.
                    _monitor.traceText("Error: couldn't add resource: " + e.getMessage());
                    
                    Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not add item: /P01", new String[] {e.getMessage()}));
                    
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
     * Mirror of the add definition for REMOVE: same command name, keyword, parent and attributes,
     * but it unbinds the resource set.
     */
    public static class RemoveCorporateResourceCommandDefinition extends MatrixCommandDefinition {
        
        public RemoveCorporateResourceCommandDefinition() {
            super(COMMAND_CORPORATERESOURCE, new String[]{KEYWORD_CORPORATERESOURCE}, new Operation[]{Operation.REMOVE}, new String[]{COMMAND_CORPORATE});
            setBeginVersion(422);
        }
        
        // Returns a meaningful object ID given a command
        @Override
        protected String getId(Command command) throws ImportException {
            // The report id is the resource id, as in the add definition.
            return getValue(command, ATTRIBUTE_CORPORATE_RESOURCEID, false);
        }
        
        @Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            addAttributeDefinition(ATTRIBUTE_CORPORATE_DISCIPLINEID, false, null, true);
            addAttributeDefinition(ATTRIBUTE_CORPORATE_RESOURCEID, true, null, true);
        }
        
        // Executes a command.
        @Override
        protected void internalExecuteCommand(Command command) throws ImportException {
            
            _monitor.traceEntry("internalExecuteCommand", new Object[] {command});
            
            if (command != null) {
                
                // Get attribute values
                
                final String resourceID = getValue(command, ATTRIBUTE_CORPORATE_RESOURCEID);
                
                // Trace attribute values
                
                _monitor.traceText("Resource ID = [" + resourceID + "]");
                
                // remove resource
                
                final Context context = command.getEngine().getContext();
                
                try {

                    final Object parentObject = command.getParentObject();
                    
                    IPLMxPosResourceNode projectResourceNode = null;
                    
                    if (parentObject != null && parentObject instanceof IPLMxPosResourceNode) {
                        
                        projectResourceNode  = (IPLMxPosResourceNode) parentObject;
                        
                        // Unbinds the resource set named by the resource id from the parent node;
                        // the command reports "Removed" once the call returns.
                        projectResourceNode.unbindResourceSet(context, resourceID);
                        
                        Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
                    } else {
                        
                        throw new Exception("Invalid parent object");
                    }
                    
                } catch (final Exception e) {
                    
                    // Any exception, including the invalid parent case, is reported with "Could
                    // not remove item" and rethrown as ExecutionException.
                    _monitor.traceText("Error: couldn't remove resource: " + e.getMessage());
                    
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
