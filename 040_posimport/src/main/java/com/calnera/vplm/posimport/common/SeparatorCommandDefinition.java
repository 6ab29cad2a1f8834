package com.calnera.vplm.posimport.common;

import com.calnera.vplm.posimpexp.Environment;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.InvalidValueException;
import com.calnera.vplm.posimport.util.Report;

/**
 * This class defines the "separator" command.
 *
 */
public class SeparatorCommandDefinition {

    /** Command "separator". */
    public static final String COMMAND_SEPARATOR = "separator";

    /** Keyword SEPARATOR. */
    public static final String KEYWORD_SEPARATOR = "SEPARATOR";

    /** Attribute "value". */
    public static final String ATTRIBUTE_SEPARATOR_VALUE = "value";

    /** Class for CreateUpdate "separator" command. */
    public static class CreateUpdateSeparatorCommandDefinition extends SyntaxCommandDefinition {
     
        /**
         * Constructor.
         */
        public CreateUpdateSeparatorCommandDefinition() {
            super(COMMAND_SEPARATOR, 0, Integer.MAX_VALUE, new String[] { KEYWORD_SEPARATOR }, new Operation[] { Operation.CREATEUPDATE }, null);
            // Set so that this command's own value is not split on the separator currently in
            // force; otherwise the new separator character could not be given.
            this.setIgnoreSeparator(true);
        }

        /*
         * (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            return this.getValue(command, ATTRIBUTE_SEPARATOR_VALUE, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            this.addAttributeDefinition(ATTRIBUTE_SEPARATOR_VALUE, true, null, true);
        }

        /**
         * Common internal method. This method updates the separator of the environment and, depending on the
         * 'report' flag, reports an unchanged or invalid value.
         *
         * @param command The command.
         * @param report Whether to report the status.
         *
         * @throws ImportException if the command has an invalid value (not a single character) or any other import exception occurs.
         */
        protected void internalPreloadOrExecuteCommand(final Command command, final boolean report) throws ImportException {
            if (command != null) {
                String[] values = command.getValues();
                // Only a value of exactly one character is accepted. Empty and multi-character
                // values, for example ";;", go to the error branch.
                if (values[0].length() == 1) {
                    char separator = values[0].charAt(0);
                    Environment environment = command.getEngine().getEnvironment();
                    // Equal characters leave the environment unchanged and, only in preload,
                    // report INFO.
                    if (separator != environment.getSeparator()) {
                        environment.setSeparator(separator);
                    }
                    else if (report) {
                        Report.report(command.getEngine(), this.getName(), this.getId(command), Status.INFO, Report.getMessage("Unchanged"));
                    }
                }
                else {
                    // The error is reported only in preload, but the exception is thrown in both
                    // preload and execute, so an invalid separator always stops the command.
                    if (report) {
                        Report.report(command.getEngine(), this.getName(), this.getId(command), Status.ERROR, Report.getMessage("Could not process command: Invalid value \"/P01\" for attribute '/P02'", new String[] { values[0], Report.getAttributeMessage(ATTRIBUTE_SEPARATOR_VALUE) }));
                    }
                    throw new InvalidValueException("Invalid separator character " + values[0]);
                }
            }
            else {
                // A null command is a caller error, signalled unchecked.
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
