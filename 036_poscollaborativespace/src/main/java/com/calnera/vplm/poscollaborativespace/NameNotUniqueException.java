package com.calnera.vplm.poscollaborativespace;

import matrix.util.MatrixException;

/**
 * Class that wraps matrix exception when a name is not unique
 */
public class NameNotUniqueException extends MatrixException 
{

	/**
	 * Default Constructor
	 */
	public NameNotUniqueException()
	{
		// No message is set; callers matching on text get nothing specific.
		super();
	}

	/**
	 * Constructor with parameters
	 * @param message
	 */
	public NameNotUniqueException(String message)
	{
		// Carries the original Matrix message, which still includes the error code.
		super(message);
	}

}
