package com.calnera.vplm.posimport.common;

import com.calnera.vplm.posimpexp.Environment;
import com.calnera.vplm.posimpexp.ImpExpException;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportEngine;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.InvalidValueException;
import com.calnera.vplm.posimport.util.Report;

/**
 * This class defines the "version" command.
 *
 */
public class VersionCommandDefinition {

    /** Command "version". */
    public static final String COMMAND_VERSION = "version";

    /** Keyword VERSION. */
    public static final String KEYWORD_VERSION = "VERSION";

    /** Attribute "value". */
    public static final String ATTRIBUTE_VERSION_VALUE = "value";

    /** Class for CreateUpdate "version" command. */
    public static class CreateUpdateVersionCommandDefinition extends SyntaxCommandDefinition {
     
        /**
         * Constructor.
         */
        public CreateUpdateVersionCommandDefinition() {
            // Unlike null and separator, no ignore flag is set, so the value is read with the
            // usual null and separator handling.
            super(COMMAND_VERSION, 0, Integer.MAX_VALUE, new String[] { KEYWORD_VERSION }, new Operation[] { Operation.CREATEUPDATE }, null);
        }

        /*
         * (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#getId(com.calnera.vplm.posimport.Command)
         */
        protected String getId(Command command) throws ImportException {
            return this.getValue(command, ATTRIBUTE_VERSION_VALUE, false);
        }

        /* (non-Javadoc)
         * @see com.calnera.vplm.posimport.CommandDefinition#internalInitializeAttributeDefinitions()
         */
        protected void internalInitializeAttributeDefinitions() throws ImportException {
            this.addAttributeDefinition(ATTRIBUTE_VERSION_VALUE, true, null, true);
        }

        /**
         * Common internal method. This method updates the version of the environment and, depending on the
         * 'report' flag, reports the resulting status.
         *
         * @param command The command.
         * @param report Whether to report the status.
         *
         * @throws ImportException if the command has an invalid value (not a valid version) or any other import exception occurs.
         */
        protected void internalPreloadOrExecuteCommand(final Command command, final boolean report) throws ImportException {
            if (command != null) {
                String[] values = command.getValues();
                // Starts from the engine default, so a null value resets the version to the
                // default instead of leaving it as it is.
                int version = ImportEngine.VERSION_DEFAULT;

                // Convert the value to a version number, if present.
                if (values[0] != null) {
                    try {
                        // The returned engine is discarded; the call only fails early with an
                        // exception if the command yields none.
                        command.getEngine();
                        // A value that getVersion rejects becomes an InvalidValueException, thrown
                        // in both preload and execute.
                        version = ImportEngine.getVersion(values[0]);
                    }
                    catch(ImpExpException e) {
                        if (report) {
                            Report.report(command.getEngine(), this.getName(), this.getId(command), Status.ERROR, Report.getMessage("Could not process command: Invalid value \"/P01\" for attribute '/P02'", new String[] { values[0], Report.getAttributeMessage(ATTRIBUTE_VERSION_VALUE) }));
                        }
                        throw new InvalidValueException("Invalid version number " + values[0]);
                    }
                }
                Environment environment = command.getEngine().getEnvironment();
                // OK is reported when the version changes and INFO when it does not, both only
                // during preload.
                if (version != environment.getVersion()) {
                    environment.setVersion(version);
                    if (report) {
                        Report.report(command.getEngine(), this.getName(), this.getId(command), Status.OK, Report.getMessage("Set"));
                    }
                }
                else if (report) {
                    Report.report(command.getEngine(), this.getName(), this.getId(command), Status.INFO, Report.getMessage("Unchanged"));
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
