/*
 * Defines deprecated phase 1 project commands for create-or-update and delete, both under keyword
 * PRJ. Neither runs on its own: each execution hands a replacement command to
 * internalExecuteReplacementCommand with keyword PRJ, the same operation, the constant 203 and an
 * ordered array of this command's attribute values.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class ProjectCommandDefinition {
    public static final String COMMAND_PROJECT = "project";

    public static final String KEYWORD_PROJECT = "PRJ";

    /**
     * These project attribute names carry no command prefix, unlike the other families here, which
     * use names such as role.id.
     */
    public static final String ATTRIBUTE_PROJECT_DESCRIPTION = "description";

    public static final String ATTRIBUTE_PROJECT_ID = "id";

    public static final String ATTRIBUTE_PROJECT_PARENTID = "parent";

    public static final String ATTRIBUTE_PROJECT_SECURITYLEVELID = "securitylevel";

    /**
     * The replacement reuses the same keyword PRJ as the deprecated command.
     */
    public static final String KEYWORD_REPLACEMENT_PROJECT = KEYWORD_PROJECT;

    public static class CreateUpdateProjectCommandDefinition extends
            DeprecatedPhase1CommandDefinition {
        public CreateUpdateProjectCommandDefinition() {
            super(COMMAND_PROJECT, new String[] {KEYWORD_PROJECT},
                    new Operation[] {Operation.CREATEUPDATE}, null);
        }

        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PROJECT_ID, false);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PROJECT_ID, true, null, false);
            addAttributeDefinition(ATTRIBUTE_PROJECT_PARENTID, false, null,
                    false);
            addAttributeDefinition(ATTRIBUTE_PROJECT_DESCRIPTION, false, null,
                    true);
        }

        /**
         * Forwards values in the fixed order id, parent, description, read with the two-argument
         * getValue; reordering them changes which value lands at each position of the
         * replacement's argument array.
         */
        @Override
        protected void internalExecuteCommand(Command command)
                throws ImportException {
            internalExecuteReplacementCommand(
                    command,
                    KEYWORD_REPLACEMENT_PROJECT,
                    Operation.CREATEUPDATE,
                    203L,
                    null,
                    new String[] {getValue(command, ATTRIBUTE_PROJECT_ID),
                            getValue(command, ATTRIBUTE_PROJECT_PARENTID),
                            getValue(command, ATTRIBUTE_PROJECT_DESCRIPTION)});
        }
    }

    /**
     * Delete registers only the id attribute and forwards a one-element array holding it, with
     * operation DELETE and the same constant 203.
     */
    public static class DeleteProjectCommandDefinition extends
            DeprecatedPhase1CommandDefinition {
        public DeleteProjectCommandDefinition() {
            super(COMMAND_PROJECT, new String[] {KEYWORD_PROJECT},
                    new Operation[] {Operation.DELETE}, null);
        }

        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PROJECT_ID, false);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PROJECT_ID, true, null, false);
        }

        @Override
        protected void internalExecuteCommand(Command command)
                throws ImportException {
            internalExecuteReplacementCommand(command,
                    KEYWORD_REPLACEMENT_PROJECT, Operation.DELETE,
                    203L, null, new String[] {getValue(command,
                            ATTRIBUTE_PROJECT_ID)});
        }
    }
}
