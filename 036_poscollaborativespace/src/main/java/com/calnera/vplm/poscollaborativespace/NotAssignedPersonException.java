package com.calnera.vplm.poscollaborativespace;

import matrix.util.MatrixException;

/**
 * Class that wraps matrix exception when a person is not assigned
 */
public class NotAssignedPersonException extends MatrixException 
{

	/**
	 * Default Constructor
	 */
	public NotAssignedPersonException()
	{
		// Built with no message, so only the exception type signals the missing assignment.
		super();
	}

	/**
	 * Constructor with parameters
	 * @param message
	 */
	public NotAssignedPersonException(String message)
	{
		// Keeps the raw Matrix message, code included, for callers that log it.
		super(message);
	}

}
