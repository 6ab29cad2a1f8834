/*
 * Defines the phase 1 process command, accepted for CREATEUPDATE under keyword PROCESS and
 * reported as unsupported when executed.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class ProcessCommandDefinition {
    public static final String COMMAND_PROCESS = "process";

    public static final String KEYWORD_PROCESS = "PROCESS";

    public static final String ATTRIBUTE_PROCESS_APPLICATION = COMMAND_PROCESS
            + ".application";

    public static final String ATTRIBUTE_PROCESS_COMMAND = COMMAND_PROCESS
            + ".command";

    public static final String ATTRIBUTE_PROCESS_DATAGROUPREQUIRED = COMMAND_PROCESS
            + ".datagrouprequired";

    public static final String ATTRIBUTE_PROCESS_FUNCTION = COMMAND_PROCESS
            + ".function";

    public static class CreateUpdateProcessCommandDefinition extends
            UnsupportedPhase1CommandDefinition {
        public CreateUpdateProcessCommandDefinition() {
            super(COMMAND_PROCESS, new String[] {KEYWORD_PROCESS},
                    new Operation[] {Operation.CREATEUPDATE}, null);
        }

        /**
         * Uses the application value as the id shown in the unsupported-command warning; function
         * and command do not contribute, so two processes of one application report the same id.
         */
        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PROCESS_APPLICATION, false);
        }

        /**
         * Application and function are registered with a true second argument, command and
         * datagrouprequired with false; all four set the final flag to true.
         */
        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PROCESS_APPLICATION, true, null,
                    true);
            addAttributeDefinition(ATTRIBUTE_PROCESS_FUNCTION, true, null, true);
            addAttributeDefinition(ATTRIBUTE_PROCESS_COMMAND, false, null, true);
            addAttributeDefinition(ATTRIBUTE_PROCESS_DATAGROUPREQUIRED, false,
                    null, true);
        }
    }
}
