/*
 * Base for Phase2 commands that no longer do anything except add a warning to the import report.
 * Because internalExecuteCommand is final, subclasses only supply identity, attribute declarations
 * and getId, and getId decides the identifier shown in the warning.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.Report;

/**
 * Base for unsupported phase2 related commands, which behave as a no-op except for a warning in import/export reports.
 */
public abstract class UnsupportedPhase2CommandDefinition extends Phase2CommandDefinition {
    
    //-------------------------------------------------------------
    // CONSTRUCTION/INITIALIZATION
    //-------------------------------------------------------------
    
    public UnsupportedPhase2CommandDefinition(String name, String[] keywords, Operation[] operations, String[] parentCommands) {
        // Arguments pass through unchanged to Phase2CommandDefinition, which adds the Phase2
        // version range.
        super(name, keywords, operations, parentCommands);
    }
    
    //-------------------------------------------------------------
    // EXECUTION
    //-------------------------------------------------------------
    
    protected final void internalExecuteCommand(Command command) throws ImportException {
        // Reports a WARNING entry built from the command's engine, this definition's name and the
        // id from getId, so a getId that throws here keeps the warning from being recorded.
        Report.report(
            command.getEngine(),
            getName(),
            getId(command),
            Status.WARNING,
            Report.getMessage("Command no more supported")
        );
    }
}
