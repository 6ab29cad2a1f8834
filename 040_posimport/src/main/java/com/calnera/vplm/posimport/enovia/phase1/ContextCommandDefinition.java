/*
 * Defines the "context" create-or-update and delete commands and the add/remove commands for a
 * context person, for removing all persons and for a context mask. The context, person and
 * all-persons definitions extend DeprecatedPhase1CommandDefinition and forward their values to
 * replacement commands through internalExecuteReplacementCommand, always with the constant 203L.
 * The mask definition extends UnsupportedPhase1CommandDefinition and overrides no execute method.
 * Both "context" classes inherit from one base that builds the reported identifier from the role,
 * organization and project values. The delete command receives those three parts as one dotted
 * identifier and splits it before forwarding, reporting an error and throwing when the split
 * fails.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.InvalidValueException;
import com.calnera.vplm.posimport.util.Report;

/**
 * This class implements the ENOVIA context creation, modification and deletion commands, as well as the context person
 * and context mask add and remove commands.
 *
 */
public class ContextCommandDefinition {

    /** Command "context". */
    public static final String COMMAND_CONTEXT = "context";

    /** Command "contextallpersons". */
    public static final String COMMAND_CONTEXTALLPERSONS = "contextallpersons";

    /** Command "contextmask". */
    public static final String COMMAND_CONTEXTMASK = "contextmask";

    /** Command "contextperson". */
    public static final String COMMAND_CONTEXTPERSON = "contextperson";


    /** Keyword CTX. */
    public static final String KEYWORD_CONTEXT = "CTX";

    /** Keyword ALL. */
    public static final String KEYWORD_CONTEXTALLPERSONS = "ALL";

    /** Keyword MASK. */
    public static final String KEYWORD_CONTEXTMASK = "MASK";

    /** Keyword PERSON. */
    public static final String KEYWORD_CONTEXTPERSON = "PERSON";


    /** Attribute "context.id". */
    public static final String ATTRIBUTE_CONTEXT_ID = "context.id";

    /** Attribute "context.organizationid". */
    public static final String ATTRIBUTE_CONTEXT_ORGANIZATIONID = "context.organizationid";

    /** Attribute "context.projectid". */
    public static final String ATTRIBUTE_CONTEXT_PROJECTID = "context.projectid";

    /** Attribute "context.roleid". */
    public static final String ATTRIBUTE_CONTEXT_ROLEID = "context.roleid";

    /** Attribute "context.mask.name". */
    public static final String ATTRIBUTE_CONTEXTMASK_NAME = "context.mask.name";

    /** Attribute "context.person.id". */
    public static final String ATTRIBUTE_CONTEXTPERSON_ID = "context.person.id";


    /** Replacement for command "context". */
    public static final String COMMAND_REPLACEMENT_CONTEXT = "context";


    /** Replacement keyword CTX. */
    public static final String KEYWORD_REPLACEMENT_CONTEXT = "CTX";

    /** Replacement keyword ALL. */
    public static final String KEYWORD_REPLACEMENT_CONTEXTALLPERSONS = "ALL";

    /** Replacement keyword PERSON. */
    public static final String KEYWORD_REPLACEMENT_CONTEXTPERSON = "PERSON";


    /**
     * Defines the common base class for command definitions related to context.
     *
     * <p><i>See {@linkplain ContextCommandDefinition.CreateUpdateContextCommandDefinition CreateUpdate "context"} definition.</i></p>
     */
    public static abstract class ContextBaseCommandDefinition extends DeprecatedPhase1CommandDefinition {

        /**
         * Constructor.
         *
         * @param command The command.
         * @param keywords Keywords of the command.
         * @param operations Allowed operations of the command.
         * @param modifiers Allowed modifiers of the command.
         */
        public ContextBaseCommandDefinition(final String command, final String[] keywords, final Operation[] operations, final String[] modifiers) {
            // Adds nothing to construction; what both "context" subclasses take from this base is
            // the getId below.
            super(command, keywords, operations, modifiers);
        }

        /*
         * (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            // Joins the role, organization and project values with dots, e.g. role "R",
            // organization "O" and project "P" give "R.O.P", the same shape the delete command
            // expects in its context.id value.
            StringBuffer id = new StringBuffer();
            id.append(this.getValue(command, ATTRIBUTE_CONTEXT_ROLEID, false));
            id.append(".");
            id.append(this.getValue(command, ATTRIBUTE_CONTEXT_ORGANIZATIONID, false));
            id.append(".");
            id.append(this.getValue(command, ATTRIBUTE_CONTEXT_PROJECTID, false));
            return id.toString();
        }
    }

    /**
     * Creates the "context" command definition.
     */
    public static class CreateUpdateContextCommandDefinition extends ContextBaseCommandDefinition {

        /**
         * Constructor.
         */
        public CreateUpdateContextCommandDefinition() {
            // Accepts only CREATEUPDATE and no modifiers; the delete class below shares this
            // command name and keyword.
            super(COMMAND_CONTEXT, new String[] { KEYWORD_CONTEXT }, new Operation[] { Operation.CREATEUPDATE }, null);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Each of the three parts is declared with true as second and false as fourth
            // argument, and internalExecuteCommand reads all of them.
            this.addAttributeDefinition(ATTRIBUTE_CONTEXT_ROLEID, true, null, false);
            this.addAttributeDefinition(ATTRIBUTE_CONTEXT_ORGANIZATIONID, true, null, false);
            this.addAttributeDefinition(ATTRIBUTE_CONTEXT_PROJECTID, true, null, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalExecuteCommand(com.calnera.vplm.posimport.Command)
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            // Forwards the three parts in the order role, organization, project with no modifier
            // name, e.g. {"R", "O", "P"}.
            this.internalExecuteReplacementCommand(command, KEYWORD_REPLACEMENT_CONTEXT, Operation.CREATEUPDATE, 203L, null, new String[] { this.getValue(command, ATTRIBUTE_CONTEXT_ROLEID), this.getValue(command, ATTRIBUTE_CONTEXT_ORGANIZATIONID), this.getValue(command, ATTRIBUTE_CONTEXT_PROJECTID) });
        }
    }

    /**
     * Defines the "context" command definition.
     *
     * <p><i>See {@linkplain ContextCommandDefinition.CreateUpdateContextCommandDefinition CreateUpdate "context"} definition.</i></p>
     */
    public static class DeleteContextCommandDefinition extends ContextBaseCommandDefinition {

        /**
         * Constructor.
         */
        public DeleteContextCommandDefinition() {
            // Same command name and keyword as the create-or-update class, with DELETE as its only
            // operation.
            super(COMMAND_CONTEXT, new String[] { KEYWORD_CONTEXT }, new Operation[] { Operation.DELETE }, null);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Only context.id is declared; the three parts the replacement command needs are
            // obtained by splitting it in internalExecuteCommand.
            this.addAttributeDefinition(ATTRIBUTE_CONTEXT_ID, true, null, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalExecuteCommand(com.calnera.vplm.posimport.Command)
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            // The identifier has the form "role.organization.project".
            String value = this.getValue(command, ATTRIBUTE_CONTEXT_ID);
            // indexOf returns -1 when there is no dot, and the search for the second dot then
            // starts at index 0, so a value without any dot also yields secondDot -1 and fails the
            // check below.
            int firstDot = value.indexOf(".");
            int secondDot = value.indexOf(".", firstDot + 1);
            // Both dots must exist: "R.O" has firstDot 1 but no second dot, so it skips the split
            // and reaches the error.
            if (firstDot >= 0 && secondDot >= 0) {
                String role = value.substring(0, firstDot);
                String organization = value.substring(firstDot + 1, secondDot);
                // The project takes everything after the second dot, so "R.O.P.X" splits into role
                // "R", organization "O" and project "P.X".
                String project = value.substring(secondDot + 1, value.length());
                // Empty parts are rejected: "R..P" finds both dots but gives an empty
                // organization, and ".O.P" an empty role, so both fall through to the error.
                if (0 < role.length() && 0 < organization.length() && 0 < project.length()) {
                    // Returns right after forwarding, so only values that failed the split or the
                    // length checks reach the report and exception below.
                    this.internalExecuteReplacementCommand(command, KEYWORD_REPLACEMENT_CONTEXT, Operation.DELETE, 203L, null, new String[] { role, organization, project });
                    return;
                }
            }
            // The error is always reported here, with no report flag, naming the rejected value
            // and the context.id attribute, and InvalidValueException then stops the command.
            Report.report(command.getEngine(), this.getName(), this.getId(command), Status.ERROR, Report.getMessage("Could not process command: Invalid value \"/P01\" for attribute '/P02'", new String[] { value, Report.getAttributeMessage(ATTRIBUTE_CONTEXT_ID) }));
            throw new InvalidValueException("Invalid context identifier " + value);
        }
    }

    /**
     * Defines the "contextperson" add/remove command.
     *
     * <p><i>See {@linkplain ContextCommandDefinition.CreateUpdateContextCommandDefinition CreateUpdate "context"} definition.</i></p>
     */
    public static class AddRemoveContextPersonCommandDefinition extends DeprecatedPhase1CommandDefinition {

        /**
         * Constructor.
         */
        public AddRemoveContextPersonCommandDefinition() {
            // Accepts ADD and REMOVE and is only allowed with "context" as modifier.
            super(COMMAND_CONTEXTPERSON, new String[] { KEYWORD_CONTEXTPERSON }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_CONTEXT });
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            // The person id names this command in reports.
            return this.getValue(command, ATTRIBUTE_CONTEXTPERSON_ID, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // The person id is the only attribute, declared with true as second and false as
            // fourth argument.
            this.addAttributeDefinition(ATTRIBUTE_CONTEXTPERSON_ID, true, null, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalExecuteCommand(com.calnera.vplm.posimport.Command)
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            // A null command is rejected up front, because its operation is read before any value
            // is fetched.
            if (command != null) {
                // Passes the command's own operation through unchanged together with the "context"
                // name and a one-element array holding the person id; unlike the buddy command, it
                // calls internalExecuteReplacementCommand on the command itself rather than on its
                // parent.
                this.internalExecuteReplacementCommand(command, KEYWORD_REPLACEMENT_CONTEXTPERSON, command.getOperation(), 203L, COMMAND_CONTEXT, new String[] { this.getValue(command, ATTRIBUTE_CONTEXTPERSON_ID) });
            }
            else {
                throw new IllegalArgumentException("Command must not be null");
            }
        }
    }

    /**
     * Defines the "contextallpersons" remove command.
     *
     * <p><i>See {@linkplain ContextCommandDefinition.CreateUpdateContextCommandDefinition CreateUpdate "context"} definition.</i></p>
     */
    public static class RemoveAllContextPersonsCommandDefinition extends DeprecatedPhase1CommandDefinition {

        /**
         * Constructor.
         */
        public RemoveAllContextPersonsCommandDefinition() {
            // Only REMOVE is accepted, and "context" is the only allowed modifier.
            super(COMMAND_CONTEXTALLPERSONS, new String[] { KEYWORD_CONTEXTALLPERSONS }, new Operation[] { Operation.REMOVE }, new String[] { COMMAND_CONTEXT });
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            // Returns an empty identifier, since this command declares no attribute that could
            // name it.
            return "";
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // No attributes
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalExecuteCommand(com.calnera.vplm.posimport.Command)
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            // Passes an empty values array because the command declares no attributes; the
            // replacement keyword is ALL and the operation is fixed to REMOVE.
            this.internalExecuteReplacementCommand(command, KEYWORD_REPLACEMENT_CONTEXTALLPERSONS, Operation.REMOVE, 203L, COMMAND_CONTEXT, new String[0]);
        }
    }

    /**
     * Defines the "contextmask" add/remove command.
     *
     * <p><i>See {@linkplain ContextCommandDefinition.CreateUpdateContextCommandDefinition CreateUpdate "context"} definition.</i></p>
     */
    public static class AddRemoveContextMaskCommandDefinition extends UnsupportedPhase1CommandDefinition {

        /**
         * Constructor.
         */
        public AddRemoveContextMaskCommandDefinition() {
            // Accepts ADD and REMOVE with "context" as modifier, but as an
            // UnsupportedPhase1CommandDefinition with no execute override of its own.
            super(COMMAND_CONTEXTMASK, new String[] { KEYWORD_CONTEXTMASK }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_CONTEXT });
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            // The mask name, the only declared attribute, identifies the command.
            return this.getValue(command, ATTRIBUTE_CONTEXTMASK_NAME, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            // Declared with true as second and false as fourth argument, like the person id.
            this.addAttributeDefinition(ATTRIBUTE_CONTEXTMASK_NAME, true, null, false);
        }
    }
}
