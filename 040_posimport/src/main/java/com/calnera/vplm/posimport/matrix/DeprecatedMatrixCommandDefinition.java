package com.calnera.vplm.posimport.matrix;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.DeprecatedCommand;
import com.calnera.vplm.posimport.ImportEngine;

/**
 * Abstract class used to define deprecated commands.
 * @see MatrixCommandDefinition
 */
public abstract class DeprecatedMatrixCommandDefinition extends MatrixCommandDefinition {
    
	/**
	 * Utility constant value used for version replacement.
	 */
    public static final long VERSION_REPLACEMENT_HIGHEST = 2147483647;

    /**
     * Creates a new command definition.
     * @param name command name.
     * @param keywords possible keywords for this command.
     * @param operations possible operations for this command.
     * @param otherNames other names.
     */
    public DeprecatedMatrixCommandDefinition(String name, String[] keywords, Operation[] operations, String[] otherNames) {
        // Name, keywords, operations and other names are passed on unchanged; only the type of
        // command created differs.
        super(name, keywords, operations, otherNames);
    }

    /*
     * Creates a deprecated command for this definition.
     */
    protected Command internalCreateCommand(ImportEngine engine, Command raw,
                                            Operation operation, String[] keywords) {
        // Every command built from a subclass of this definition is a DeprecatedCommand wrapping
        // the raw command.
        return new DeprecatedCommand(engine, this, raw, operation, keywords);
    }
}
