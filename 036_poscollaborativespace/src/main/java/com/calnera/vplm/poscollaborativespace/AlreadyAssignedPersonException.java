package com.calnera.vplm.poscollaborativespace;

import matrix.util.MatrixException;

/**
 * Class that wraps matrix exception when a person/security context connection is already done
 */
public class AlreadyAssignedPersonException extends MatrixException
{

	/**
	 * Default Constructor
	 */
	public AlreadyAssignedPersonException()
	{
		// Built with no message, so anything that inspects getMessage gets whatever
		// MatrixException yields by default.
		super();
	}

	/**
	 * Constructor with parameters
	 * @param message
	 */
	public AlreadyAssignedPersonException(String message)
	{
		super(message);
	}
}
