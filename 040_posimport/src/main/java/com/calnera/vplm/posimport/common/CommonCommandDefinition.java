package com.calnera.vplm.posimport.common;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.CommandDefinition;

/**
 * This class defines the abstract base class for all the common command definitions.
 *
 */
public abstract class CommonCommandDefinition extends CommandDefinition {

    /**
     * Creates the command definition.
     *
     * @param command The command.
     * @param minvalues The minimum number of values for the command.
     * @param maxvalues The maximum number of values for the command.
     * @param keywords Keywords of the command. Must be always non-<code>null</code>.
     * @param operations Allowed operations of the command. Must be always non-<code>null</code>.
     * @param modifiers Allowed modifiers of the command. May be <code>null</code>.
     */
    public CommonCommandDefinition(final String command, final long minvalues, final long maxvalues,
                                      final String[] keywords, final Operation[] operations, final String[] modifiers) {
        // Both bounds are passed through unchanged; this layer adds no check that minvalues does
        // not exceed maxvalues.
        super(command, minvalues, maxvalues, keywords, operations, modifiers);
    }

    /**
     * Returns all the definitions.
     *
     * @return The command definitions.
     */
    public static CommandDefinition[] getDefinitions() {
        // A new array with new definition instances is built on every call, so callers may keep or
        // alter the result without affecting later callers. The order here is the order callers
        // receive.
        return new CommandDefinition[] {
            new NullCommandDefinition.CreateUpdateNullCommandDefinition(),
            new SeparatorCommandDefinition.CreateUpdateSeparatorCommandDefinition(),
            new VersionCommandDefinition.CreateUpdateVersionCommandDefinition()
        };
    }
}
