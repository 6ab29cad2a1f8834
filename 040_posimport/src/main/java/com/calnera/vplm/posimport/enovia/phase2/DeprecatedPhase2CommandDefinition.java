package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.DeprecatedCommand;
import com.calnera.vplm.posimport.ImportEngine;

/**
 * An abstract base class for deprecated phase 2 commands.
 * Commands created by this definition are DeprecatedCommand instances.
 */
public abstract class DeprecatedPhase2CommandDefinition
extends Phase2CommandDefinition
{
    //----------
    // Constants
    //----------

    /**
     * The version passed to replacement commands.
     */
    public static final long VERSION_REPLACEMENT_HIGHEST    = 0x7FFFFFFF;

    //---------------
    // Initialization
    //---------------

    /**
     * Constructs the base command with the given command hierarchy
     * position and settings.
     *
     * @param name          The name of this command definition.
     * @param keywords      The keywords supported by this command
     *                      definition.
     * @param operations    The operations supported by this command
     *                      definition.
     * @param parents       The parent commands for this command, if
     *                      any.
     */
    public DeprecatedPhase2CommandDefinition(String name,
                                             String[] keywords,
                                             Operation[] operations,
                                             String[] parents)
    {
        super(name, keywords, operations, parents);
    }

    //------------------------------
    // Command creation and execution
    //------------------------------

    /**
     * Creates a new deprecated command for the given data.
     *
     * @param engine        The engine that will execute the command.
     * @param command       The command passed on to the new command.
     * @param operation     The operation for the command.
     * @param attributeValues
     *                      The values for the command's attributes.
     * @return              A command with the given data.
     */
    @Override
    protected Command internalCreateCommand(ImportEngine engine,
                                            Command command,
                                            Operation operation,
                                            String[] attributeValues)
    {
        // Every command built by these definitions is a DeprecatedCommand that carries this
        // definition, so execution dispatches back to the subclass.
        return new DeprecatedCommand(engine, this, command, operation, attributeValues);
    }
}
