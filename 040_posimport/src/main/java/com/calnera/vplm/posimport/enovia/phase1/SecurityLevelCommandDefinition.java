/*
 * Defines deprecated phase 1 security level commands for create-or-update and delete under keyword
 * LEVEL. Each execution builds an ordered array of this command's values and hands it, with
 * keyword LEVEL, the same operation and the constant 203, to internalExecuteReplacementCommand.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class SecurityLevelCommandDefinition {
    public static final String COMMAND_SECURITYLEVEL = "securitylevel";

    public static final String KEYWORD_SECURITYLEVEL = "LEVEL";

    public static final String ATTRIBUTE_SECURITYLEVEL_DESCRIPTION = "securitylevel.description";

    public static final String ATTRIBUTE_SECURITYLEVEL_ID = "securitylevel.id";

    public static final String ATTRIBUTE_SECURITYLEVEL_PARENTID = "securitylevel.parentid";

    /**
     * Reuses the original keyword, so security levels keep the LEVEL keyword when replaced.
     */
    public static final String KEYWORD_REPLACEMENT_SECURITYLEVEL = KEYWORD_SECURITYLEVEL;

    /**
     * Accepts only CREATEUPDATE and has no previous commands.
     */
    public static class CreateUpdateSecurityLevelCommandDefinition extends
            DeprecatedPhase1CommandDefinition {
        public CreateUpdateSecurityLevelCommandDefinition() {
            super(COMMAND_SECURITYLEVEL, new String[] {KEYWORD_SECURITYLEVEL},
                    new Operation[] {Operation.CREATEUPDATE}, null);
        }

        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_SECURITYLEVEL_ID, false);
        }

        /**
         * Id uses a true second argument, parent and description use false; description alone sets
         * the final flag.
         */
        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_SECURITYLEVEL_ID, true, null,
                    false);
            addAttributeDefinition(ATTRIBUTE_SECURITYLEVEL_PARENTID, false,
                    null, false);
            addAttributeDefinition(ATTRIBUTE_SECURITYLEVEL_DESCRIPTION, false,
                    null, true);
        }

        /**
         * Forwards id, parent id and description in that order; these are the same three
         * attributes that are registered, so every registered value reaches the replacement.
         */
        @Override
        protected void internalExecuteCommand(Command command)
                throws ImportException {
            internalExecuteReplacementCommand(
                    command,
                    KEYWORD_REPLACEMENT_SECURITYLEVEL,
                    Operation.CREATEUPDATE,
                    203L,
                    null,
                    new String[] {
                            getValue(command, ATTRIBUTE_SECURITYLEVEL_ID),
                            getValue(command, ATTRIBUTE_SECURITYLEVEL_PARENTID),
                            getValue(command,
                                    ATTRIBUTE_SECURITYLEVEL_DESCRIPTION)});
        }
    }

    /**
     * Deletion needs only the id, which is registered with a true second argument.
     */
    public static class DeleteSecurityLevelCommandDefinition extends
            DeprecatedPhase1CommandDefinition {
        public DeleteSecurityLevelCommandDefinition() {
            super(COMMAND_SECURITYLEVEL, new String[] {KEYWORD_SECURITYLEVEL},
                    new Operation[] {Operation.DELETE}, null);
        }

        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_SECURITYLEVEL_ID, false);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_SECURITYLEVEL_ID, true, null,
                    false);
        }

        /**
         * Forwards a one-element array holding the id with operation DELETE; null goes in the same
         * argument position as for create-or-update.
         */
        @Override
        protected void internalExecuteCommand(Command command)
                throws ImportException {
            internalExecuteReplacementCommand(command,
                    KEYWORD_REPLACEMENT_SECURITYLEVEL, Operation.DELETE,
                    203L, null, new String[] {getValue(command,
                            ATTRIBUTE_SECURITYLEVEL_ID)});
        }
    }
}
