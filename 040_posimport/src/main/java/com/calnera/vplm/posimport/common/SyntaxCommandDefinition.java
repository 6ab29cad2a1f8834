package com.calnera.vplm.posimport.common;

import com.calnera.vplm.posimpexp.Operation;

/**
 * This class defines the abstract base class for all the syntax command definitions.
 *
 */
public abstract class SyntaxCommandDefinition extends CommonCommandDefinition {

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
    public SyntaxCommandDefinition(final String command, final long minvalues, final long maxvalues,
                                      final String[] keywords, final Operation[] operations, final String[] modifiers) {
        // Only passes arguments upward; keywords and operations must be non-null, modifiers may be
        // null.
        super(command, minvalues, maxvalues, keywords, operations, modifiers);
    }
}
