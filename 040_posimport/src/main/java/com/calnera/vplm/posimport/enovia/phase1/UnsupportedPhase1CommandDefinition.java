/*
 * Turns a phase 1 definition into one that no longer runs: execution only records a warning for
 * the command.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.Report;

public abstract class UnsupportedPhase1CommandDefinition extends
        Phase1CommandDefinition {
    public UnsupportedPhase1CommandDefinition(String name, String[] keywords,
            Operation[] operations, String[] previous) {
        super(name, keywords, operations, previous);
    }

    /**
     * Final, so subclasses cannot change this behaviour; it reports through the command's engine
     * using the definition's name and the subclass's getId result, with status WARNING.
     */
    @Override
    final protected void internalExecuteCommand(Command command)
            throws ImportException {
        Report.report(command.getEngine(), getName(), getId(command),
                Status.WARNING, Report.getMessage("Command no more supported"));
    }
}
