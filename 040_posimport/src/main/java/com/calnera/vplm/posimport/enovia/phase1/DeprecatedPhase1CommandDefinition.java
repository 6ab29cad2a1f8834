/*
 * Base class for phase-1 command definitions whose commands are built as DeprecatedCommand
 * objects. Subclasses pass their name, keywords, operations and context names straight through to
 * Phase1CommandDefinition.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.DeprecatedCommand;
import com.calnera.vplm.posimport.ImportEngine;

public abstract class DeprecatedPhase1CommandDefinition extends Phase1CommandDefinition
{
    /**
     * Passed as the version argument in every internalExecuteReplacementCommand call made by the
     * organization and person definitions.
     */
    public static final long VERSION_REPLACEMENT_HIGHEST = 203;

    public DeprecatedPhase1CommandDefinition(String inName, String[] inKeywords, Operation[] inOperations, String[] inContextNames)
    {
        super(inName, inKeywords, inOperations, inContextNames);
    }

    /**
     * Each command created here is a DeprecatedCommand that receives the engine, this definition,
     * the context command, the operation and the raw parameters.
     */
    protected Command internalCreateCommand(ImportEngine inImportEngine,
                                            Command inContextCommand,
                                            Operation inOperation,
                                            String[] inParams)
    {
        return new DeprecatedCommand(inImportEngine, this, inContextCommand, inOperation, inParams);
    }
}
