/*
 * Declares the privilege command and its attribute names for phase 1 import, where privilege
 * create-or-update is no longer carried out and is only reported as unsupported.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class PrivilegeCommandDefinition {
    public static final String COMMAND_PRIVILEGE = "privilege";

    public static final String KEYWORD_PRIVILEGE = "PRIV";

    public static final String ATTRIBUTE_PRIVILEGE_AUTHORIZATION = COMMAND_PRIVILEGE
            + ".authorization";

    public static final String ATTRIBUTE_PRIVILEGE_DATAGROUP = COMMAND_PRIVILEGE
            + ".datagroup";

    public static final String ATTRIBUTE_PRIVILEGE_DATAGROUPTYPE = COMMAND_PRIVILEGE
            + ".datagrouptype";

    public static final String ATTRIBUTE_PRIVILEGE_GRANTEE = COMMAND_PRIVILEGE
            + ".grantee";

    public static final String ATTRIBUTE_PRIVILEGE_PROCESS = COMMAND_PRIVILEGE
            + ".process";

    /**
     * Accepts only CREATEUPDATE with keyword PRIV and no previous commands; execution is inherited
     * from UnsupportedPhase1CommandDefinition, which only writes a warning.
     */
    public static class CreateUpdatePrivilegeCommandDefinition extends
            UnsupportedPhase1CommandDefinition {
        public CreateUpdatePrivilegeCommandDefinition() {
            super(COMMAND_PRIVILEGE, new String[] {KEYWORD_PRIVILEGE},
                    new Operation[] {Operation.CREATEUPDATE}, null);
        }

        /**
         * Reads no attribute and returns a constant empty id, so every privilege warning in the
         * report carries the same id.
         */
        @Override
        protected String getId(Command command) throws ImportException {
            return "";
        }

        /**
         * Registers five attributes: authorization, grantee and process with a true second
         * argument, data group type and data group with false; the final flag is true only for
         * process and data group.
         */
        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PRIVILEGE_AUTHORIZATION, true,
                    null, false);
            addAttributeDefinition(ATTRIBUTE_PRIVILEGE_GRANTEE, true, null,
                    false);
            addAttributeDefinition(ATTRIBUTE_PRIVILEGE_PROCESS, true, null,
                    true);
            addAttributeDefinition(ATTRIBUTE_PRIVILEGE_DATAGROUPTYPE, false,
                    null, false);
            addAttributeDefinition(ATTRIBUTE_PRIVILEGE_DATAGROUP, false, null,
                    true);
        }
    }
}
