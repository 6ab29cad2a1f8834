/*
 * Defines import command definitions for contexts, all derived from
 * DeprecatedPhase2CommandDefinition, so the commands they create are DeprecatedCommand instances.
 * Each internalExecuteCommand forwards to internalExecuteReplacementCommand with a replacement
 * keyword, an operation, the VERSION_REPLACEMENT_HIGHEST version, an optional replacement parent
 * and an array of attribute values. Create/update and delete share ContextBaseCommandDefinition,
 * whose id is built from role, organization and project. Two child definitions with parent
 * "context" add or remove one person, or remove all persons.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

/**
 * Base classes for context commands.
 *
 * @see Phase2CommandDefinition
 */
public class ContextCommandDefinition
{
    // -----------------------
    // Command/keyword symbols
    // -----------------------

    public static final String COMMAND_CONTEXT                = "context";
    /**
     * Child command names; both child definitions pass { COMMAND_CONTEXT } as their parents.
     */
    public static final String COMMAND_CONTEXTALLPERSONS      = "contextallpersons";
    public static final String COMMAND_CONTEXTPERSON          = "contextperson";

    /**
     * The context keyword is "CTX"; the replacement keyword defined further down is "CONTEXT".
     */
    public static final String KEYWORD_CONTEXT                = "CTX";
    public static final String KEYWORD_CONTEXTALLPERSONS      = "ALL";
    public static final String KEYWORD_CONTEXTPERSON          = "PERSON";

    // -----------------
    // Attribute symbols
    // -----------------

    public static final String ATTRIBUTE_CONTEXT_ORGANIZATIONID       = "context.organization";
    /**
     * Unlike the other attribute names, these three omit a ".id" suffix, e.g.
     * "context.organization". Together they form the context id.
     */
    public static final String ATTRIBUTE_CONTEXT_PROJECTID            = "context.project";
    public static final String ATTRIBUTE_CONTEXT_ROLEID               = "context.role";
    public static final String ATTRIBUTE_CONTEXT_USAGE                = "context.usage";
    public static final String ATTRIBUTE_CONTEXT_DESCRIPTION          = "context.description";

    /**
     * The only attribute of the add/remove person child; it also forms that child's id.
     */
    public static final String ATTRIBUTE_CONTEXTPERSON_ID             = "context.person.id";

    // ------------------------------------------
    // Corresponding replacement symbols
    // ------------------------------------------

    public static final String COMMAND_REPLACEMENT_CONTEXT                = "context";
    /**
     * Replacement symbols passed to internalExecuteReplacementCommand. The command name equals
     * COMMAND_CONTEXT, while the keyword for the context itself changes from "CTX" to "CONTEXT".
     */
    public static final String KEYWORD_REPLACEMENT_CONTEXT                = "CONTEXT";
    /**
     * The person and all-persons keywords are aliases of the original ones, so only the context
     * keyword actually differs in the replacement.
     */
    public static final String KEYWORD_REPLACEMENT_CONTEXTALLPERSONS      = KEYWORD_CONTEXTALLPERSONS;
    public static final String KEYWORD_REPLACEMENT_CONTEXTPERSON          = KEYWORD_CONTEXTPERSON;

    /**
     * A base class for context commands.
     *
     * @see Phase2CommandDefinition
     */
    public abstract static class ContextBaseCommandDefinition
    extends DeprecatedPhase2CommandDefinition
    {
        //---------------
        // Initialization
        //---------------

        /**
         * Constructs a new command definition with the given settings.
         *
         * @param name The command name.
         * @param keywords The keywords supported by this command.
         * @param operations The operations supported by this command.
         * @param parents The parent commands required by this command.
         */
        public ContextBaseCommandDefinition(String name,
                                            String[] keywords,
                                            Operation[] operations,
                                            String[] parents)
        {
            // Passes the settings through unchanged. The class adds the composite getId below,
            // shared by the create/update and delete definitions; it is not used by the two child
            // definitions, which extend DeprecatedPhase2CommandDefinition directly.
            super(name, keywords, operations, parents);
        }

        // The id is built as "role.organization.project".
        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // Appends role, organization and project, in that order, separated by dots. For
            // example, role "R", organization "O" and project "P" give "R.O.P". If a getValue call
            // returned null, StringBuffer would append the text "null" in its place.
            StringBuffer idBuffer = new StringBuffer();

            // Role comes first here, matching the order in which the subclasses register the three
            // attributes.
            idBuffer.append(getValue(command, ATTRIBUTE_CONTEXT_ROLEID, false));
            idBuffer.append(".");
            idBuffer.append(getValue(command, ATTRIBUTE_CONTEXT_ORGANIZATIONID, false));
            idBuffer.append(".");
            idBuffer.append(getValue(command, ATTRIBUTE_CONTEXT_PROJECTID, false));

            return idBuffer.toString();
        }
    }

    // ---------------------------------------------------------
    // This type of command creates or updates a context.
    // ---------------------------------------------------------
    public static class CreateUpdateContextCommandDefinition
    extends ContextBaseCommandDefinition
    {
        //------------------
        // Command context-->CTX
        //------------------

        public CreateUpdateContextCommandDefinition()
        {
            // Top-level (null parents) definition for CREATEUPDATE with keyword "CTX".
            super(COMMAND_CONTEXT, new String[] { KEYWORD_CONTEXT }, new Operation[] { Operation.CREATEUPDATE }, null);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // Role, organization and project pass true as the second argument and false as the
            // last; these are the three parts of the id. Usage and description pass false then
            // true.
            addAttributeDefinition(ATTRIBUTE_CONTEXT_ROLEID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_CONTEXT_ORGANIZATIONID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_CONTEXT_PROJECTID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_CONTEXT_USAGE,
                                   false,
                                   null,
                                   true);

            addAttributeDefinition(ATTRIBUTE_CONTEXT_DESCRIPTION,
                                   false,
                                   null,
                                   true);
        }

        @Override
        protected void internalExecuteCommand(Command command)
        throws ImportException
        {
            // Runs the replacement under the keyword "CONTEXT" with CREATEUPDATE, the highest
            // version and null as the replacement parent. It passes four values in the order role,
            // organization, project, description, using the two-argument getValue.
            internalExecuteReplacementCommand(command,
                                              KEYWORD_REPLACEMENT_CONTEXT,
                                              Operation.CREATEUPDATE,
                                              VERSION_REPLACEMENT_HIGHEST,
                                              null,
                                              new String[] { getValue(command, ATTRIBUTE_CONTEXT_ROLEID),
                                                             getValue(command, ATTRIBUTE_CONTEXT_ORGANIZATIONID),
                                                             getValue(command, ATTRIBUTE_CONTEXT_PROJECTID),
                                                             getValue(command, ATTRIBUTE_CONTEXT_DESCRIPTION) });
        }
    }

    // ---------------------------------------------------------
    // This type of command deletes a context.
    // ---------------------------------------------------------
    public static class DeleteContextCommandDefinition
    extends ContextBaseCommandDefinition
    {
        //---------------------
        // Command context-->CTX (delete)
        //---------------------

        public DeleteContextCommandDefinition()
        {
            // Same name and keyword as the create/update definition, but only DELETE is passed.
            super(COMMAND_CONTEXT, new String[] { KEYWORD_CONTEXT }, new Operation[] { Operation.DELETE }, null);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // Delete registers only the three id parts, so getId resolves to the same
            // "role.organization.project" string as for create/update.
            addAttributeDefinition(ATTRIBUTE_CONTEXT_ROLEID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_CONTEXT_ORGANIZATIONID,
                                   true,
                                   null,
                                   false);

            addAttributeDefinition(ATTRIBUTE_CONTEXT_PROJECTID,
                                   true,
                                   null,
                                   false);
        }

        @Override
        protected void internalExecuteCommand(Command command)
        throws ImportException
        {
            // Same replacement keyword, version and null parent as create/update, but with DELETE
            // and only the three id values, in the order role, organization, project.
            internalExecuteReplacementCommand(command,
                                              KEYWORD_REPLACEMENT_CONTEXT,
                                              Operation.DELETE,
                                              VERSION_REPLACEMENT_HIGHEST,
                                              null,
                                              new String[] { getValue(command, ATTRIBUTE_CONTEXT_ROLEID),
                                                             getValue(command, ATTRIBUTE_CONTEXT_ORGANIZATIONID),
                                                             getValue(command, ATTRIBUTE_CONTEXT_PROJECTID) });
        }
    }


    // ---------------------------------------------------------
    // This type of command adds or removes a person to/from the
    // context's indirect access list.
    // ---------------------------------------------------------
    public static class AddRemoveContextPersonCommandDefinition
    extends DeprecatedPhase2CommandDefinition
    {
        //---------------------------
        // Command context-->contextperson-->PERSON
        //---------------------------

        public AddRemoveContextPersonCommandDefinition()
        {
            // Person child: keyword "PERSON", operations ADD and REMOVE, parent "context"; it
            // extends DeprecatedPhase2CommandDefinition directly, so it has its own getId.
            super(COMMAND_CONTEXTPERSON, new String[] { KEYWORD_CONTEXTPERSON }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_CONTEXT });
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            addAttributeDefinition(ATTRIBUTE_CONTEXTPERSON_ID,
                                   true,
                                   null,
                                   false);
        }

        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // The person id alone forms the id of this child.
            return getValue(command, ATTRIBUTE_CONTEXTPERSON_ID, false);
        }

        @Override
        protected void internalExecuteCommand(Command command)
        throws ImportException
        {
            // The command is read before any forwarding because its own operation is passed on; a
            // null command raises IllegalArgumentException instead.
            if(command != null)
            {
                // Passes the incoming operation (ADD or REMOVE) through unchanged, with the
                // replacement parent "context" and the person id as the one value.
                internalExecuteReplacementCommand(command,
                                                  KEYWORD_REPLACEMENT_CONTEXTPERSON,
                                                  command.getOperation(),
                                                  VERSION_REPLACEMENT_HIGHEST,
                                                  COMMAND_REPLACEMENT_CONTEXT,
                                                  new String[] { getValue(command, ATTRIBUTE_CONTEXTPERSON_ID) });
            }
            else
            {
                throw new IllegalArgumentException("Command must not be null");
            }
        }
    }

    // ---------------------------------------------------------
    // This type of command replaces a context's indirect access
    // list with an empty list.
    // ---------------------------------------------------------
    public static class RemoveAllContextPersonsCommandDefinition
    extends DeprecatedPhase2CommandDefinition
    {
        //---------------------------------
        // Command context-->contextallpersons-->ALL
        //---------------------------------

        public RemoveAllContextPersonsCommandDefinition()
        {
            // All-persons child: keyword "ALL", with REMOVE as its only operation and "context" as
            // its parent.
            super(COMMAND_CONTEXTALLPERSONS, new String[] { KEYWORD_CONTEXTALLPERSONS }, new Operation[] { Operation.REMOVE }, new String[] { COMMAND_CONTEXT });
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
        throws ImportException
        {
            // No attributes are supported.
        }

        /**
         * Every command of this kind gets the same constant id, since it registers no attributes.
         */
        @Override
        protected String getId(Command command)
        throws ImportException
        {
            // No IDs are needed.
            return "";
        }

        @Override
        protected void internalExecuteCommand(Command command)
        throws ImportException
        {
            // Forwards a fixed REMOVE with the keyword "ALL" and the replacement parent "context".
            // It passes an empty value array because the command carries no attributes.
            internalExecuteReplacementCommand(command,
                                              KEYWORD_REPLACEMENT_CONTEXTALLPERSONS,
                                              Operation.REMOVE,
                                              VERSION_REPLACEMENT_HIGHEST,
                                              COMMAND_REPLACEMENT_CONTEXT,
                                              new String[0]);
        }
    }
}
