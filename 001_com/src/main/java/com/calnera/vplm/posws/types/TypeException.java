package com.calnera.vplm.posws.types;

/**
 * Thrown when an attribute key is not supported by a type class.
 */

public class TypeException extends Exception
{
	/**
	 * Creates an TypeException instance.
	 *
	 */
	public TypeException()
	{
		// Thrown by the type classes when an attribute name is not one of their supported keys.
		super();
	}

	/**
	 * Creates an TypeException instance.
	 *
	 * @param msg expresses the origins of the exception
	 */
	public TypeException(String msg)
	{
		super(msg);
	}

	/**
	 * Creates an TypeException instance.
	 *
	 * @param msg expresses the origins of the exception
	 * @param cause of the exception
	 */
	public TypeException(String msg,Throwable cause)
	{
		super(msg,cause);
	}


}
