/*
 * Base for command definitions that are registered but do nothing: executing any of their commands
 * only writes a WARNING report line, and internalExecuteCommand is final so subclasses cannot
 * change this.
 */
package com.calnera.vplm.posimport.matrix;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.Report;

/**
 * An abstract command definition that is not yet implemented.
 */
public abstract class NotYetImplementedMatrixCommandDefinition extends MatrixCommandDefinition
{
	/**
	 * @see MatrixCommandDefinition#MatrixCommandDefinition(String, String[], Operation[], String[])
	 */
	public NotYetImplementedMatrixCommandDefinition(String name, String[] keywords, Operation[] supportedOperations, String[] parentCommandNames)
	{
		super(name, keywords, supportedOperations, parentCommandNames);
	}

	/**
	 * @see com.calnera.vplm.posimport.CommandDefinition#internalExecuteCommand(com.calnera.vplm.posimport.Command)
	 */
	protected final void internalExecuteCommand(Command command) throws ImportException
	{
		// Keyed by getId and reported with the "Command not yet implemented" message; nothing else
		// is read or changed.
		Report.report(command.getEngine(), getName(), getId(command), Status.WARNING, Report.getMessage("Command not yet implemented"));
	}
}
