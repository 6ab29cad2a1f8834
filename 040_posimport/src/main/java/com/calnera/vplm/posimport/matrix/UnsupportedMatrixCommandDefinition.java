package com.calnera.vplm.posimport.matrix;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.Report;

/**
 * Unsupported command: only reports a warning when executed.
 *
 */
public abstract class UnsupportedMatrixCommandDefinition extends MatrixCommandDefinition {
	
	/**
	 * Constructor. 
	 * @param name the name
	 * @param keywords  keywords
	 * @param operations operations
	 * @param parentCommands parent commands
	 */
	public UnsupportedMatrixCommandDefinition(String name, String[] keywords, Operation[] operations, String[] parentCommands) {
		// Subclasses keep their name, keywords, operations and parent commands so that legacy
		// input still parses.
		super(name, keywords, operations, parentCommands);
	}

	@Override
	protected final void internalExecuteCommand(Command command) throws ImportException {
		Report.report(command.getEngine(), getName(), getId(command), Status.WARNING, Report.getMessage("Command no more supported"));
	}
}
