package com.calnera.vplm.posimport.common;

import com.calnera.vplm.posimpexp.Environment;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.Report;

/**
 * This class defines the "null" command.
 *
 */
public class NullCommandDefinition {

    /** Command "null". */
    public static final String COMMAND_NULL = "null";

    /** Keyword NULL. */
    public static final String KEYWORD_NULL = "NULL";

    /** Attribute "value". */
    public static final String ATTRIBUTE_NULL_VALUE = "value";

    /** Class for CreateUpdate "null" command. */
    public static class CreateUpdateNullCommandDefinition extends SyntaxCommandDefinition {
     
        /**
         * Constructor.
         */
        public CreateUpdateNullCommandDefinition() {
            // Zero to Integer.MAX_VALUE values are accepted, so the count of values is not limited
            // by this definition; no modifiers are allowed.
            super(COMMAND_NULL, 0, Integer.MAX_VALUE, new String[] { KEYWORD_NULL }, new Operation[] { Operation.CREATEUPDATE }, null);
            // Set so that reading this command's own value does not treat the current null marker
            // as a null value; otherwise a "null" command could not name the marker already in
            // force.
            this.setIgnoreNull(true);
        }

        /*
         * (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            // Passing false as the third argument to getValue is done the same way in every getId
            // in these files.
            return this.getValue(command, ATTRIBUTE_NULL_VALUE, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            this.addAttributeDefinition(ATTRIBUTE_NULL_VALUE, true, null, true);
        }

        /**
         * Common internal method. This method updates the null value of the environment and, depending on the
         * 'report' flag, reports an unchanged value.
         *
         * @param command The command.
         * @param report Whether to report the unchanged status.
         *
         * @throws ImportException if any import exception occurs.
         */
        protected void internalPreloadOrExecuteCommand(final Command command, final boolean report) throws ImportException {
            // Only the first value is read; any further values are ignored. Empty values would
            // fail here with an index exception rather than an import exception.
            if (command != null) {
                String value = command.getValues()[0];
                Environment environment = command.getEngine().getEnvironment();
                // Compares against the current marker so that an unchanged value leaves the
                // environment untouched and, during preload only, is reported as INFO.
                if (!value.equals(environment.getNull())) {
                    environment.setNull(value);
                }
                else if (report) {
                    // Reporting happens only in preload, so the same command does not report twice
                    // when it is later executed.
                    Report.report(command.getEngine(), this.getName(), this.getId(command), Status.INFO, Report.getMessage("Unchanged"));
                }
            }
            else {
                // A null command is a caller error, not an import error, hence an unchecked
                // exception.
                throw new IllegalArgumentException();
            }
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalExecuteCommand(com.calnera.vplm.posimport.Command)
         */
        protected void internalExecuteCommand(Command command) throws ImportException {
            internalPreloadOrExecuteCommand(command, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalPreloadCommand(com.calnera.vplm.posimport.Command)
         */
        protected void internalPreloadCommand(Command command) throws ImportException {
            internalPreloadOrExecuteCommand(command, true);
        }
    }
}
