package com.calnera.vplm.poscollaborativespace;

import matrix.util.MatrixException;

/**
 * Class that wraps matrix exception when no business object is found
 */
public class NoBusinessObjectFoundException extends MatrixException
{

	/**
	 * Default Constructor
	 */
	public NoBusinessObjectFoundException()
	{

		super();
	}

	/**
	 * Constructor with parameters
	 * @param message
	 */
	public NoBusinessObjectFoundException(String message)
	{

		// Receives the full Matrix error text, so the object that was not found is only described
		// there.
		super(message);
	}

}
