/*
 * Defines two phase 1 commands: a process group, and a process added to a process group, which
 * names processgroup as its previous command. Both are unsupported, so their ids only label the
 * warning written on execution. The process entry builds its id from up to three attribute values.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class ProcessGroupCommandDefinition {
    public static final String COMMAND_PROCESSGROUP = "processgroup";

    public static final String COMMAND_PROCESSGROUPPROCESS = "processgroupprocess";

    public static final String KEYWORD_PROCESSGROUP = "PGROUP";

    /**
     * Same keyword as the standalone process definition; this entry differs by its name
     * processgroupprocess, its ADD operation and its previous list.
     */
    public static final String KEYWORD_PROCESSGROUPPROCESS = "PROCESS";

    public static final String ATTRIBUTE_PROCESSGROUP_ENTITY = COMMAND_PROCESSGROUP
            + ".entity";

    public static final String ATTRIBUTE_PROCESSGROUP_NAME = COMMAND_PROCESSGROUP
            + ".name";

    public static final String ATTRIBUTE_PROCESSGROUPPROCESS_APPLICATION = COMMAND_PROCESSGROUPPROCESS
            + ".application";

    public static final String ATTRIBUTE_PROCESSGROUPPROCESS_FUNCTION = COMMAND_PROCESSGROUPPROCESS
            + ".function";

    public static final String ATTRIBUTE_PROCESSGROUPPROCESS_COMMAND = COMMAND_PROCESSGROUPPROCESS
            + ".command";

    /**
     * Accepts CREATEUPDATE under keyword PGROUP, with no previous commands; its id is the group
     * name.
     */
    public static class CreateUpdateProcessGroupCommandDefinition extends
            UnsupportedPhase1CommandDefinition {
        public CreateUpdateProcessGroupCommandDefinition() {
            super(COMMAND_PROCESSGROUP, new String[] {KEYWORD_PROCESSGROUP},
                    new Operation[] {Operation.CREATEUPDATE}, null);
        }

        @Override
        protected String getId(Command command) throws ImportException {
            return getValue(command, ATTRIBUTE_PROCESSGROUP_NAME, false);
        }

        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PROCESSGROUP_NAME, true, null,
                    true);
            addAttributeDefinition(ATTRIBUTE_PROCESSGROUP_ENTITY, false, null,
                    true);
        }
    }

    /**
     * Accepts only ADD and passes the processgroup command name as its single previous entry.
     */
    public static class AddProcessGroupProcessCommandDefinition extends
            UnsupportedPhase1CommandDefinition {
        public AddProcessGroupProcessCommandDefinition() {
            super(COMMAND_PROCESSGROUPPROCESS,
                    new String[] {KEYWORD_PROCESSGROUPPROCESS},
                    new Operation[] {Operation.ADD},
                    new String[] {COMMAND_PROCESSGROUP});
        }

        /**
         * Joins application and function with a dot, and appends the command after another dot
         * only when getValue returns a non-null command. Example: application A, function F,
         * command C gives A.F.C; with no command value it gives A.F. A null application or
         * function is appended by StringBuffer as the text null.
         */
        @Override
        protected String getId(Command command) throws ImportException {
            StringBuffer buffer = new StringBuffer();

            buffer.append(getValue(command,
                    ATTRIBUTE_PROCESSGROUPPROCESS_APPLICATION, false));
            buffer.append(".");
            buffer.append(getValue(command,
                    ATTRIBUTE_PROCESSGROUPPROCESS_FUNCTION, false));
            String processCommand = getValue(command,
                    ATTRIBUTE_PROCESSGROUPPROCESS_COMMAND, false);
            if (processCommand != null) {
                buffer.append(".");
                buffer.append(processCommand);
            }

            return buffer.toString();
        }

        /**
         * Application and function use a true second argument and command uses false; getId treats
         * only command as possibly absent.
         */
        @Override
        protected void internalInitializeAttributeDefinitions()
                throws ImportException {
            addAttributeDefinition(ATTRIBUTE_PROCESSGROUPPROCESS_APPLICATION,
                    true, null, true);
            addAttributeDefinition(ATTRIBUTE_PROCESSGROUPPROCESS_FUNCTION,
                    true, null, true);
            addAttributeDefinition(ATTRIBUTE_PROCESSGROUPPROCESS_COMMAND,
                    false, null, true);
        }
    }
}
