package com.calnera.vplm.v5cDataChecker.Utils;

/**
 * Exception thrown by the V54DataChecker
 */
public class V5C_CheckerException extends Exception {

	/**
	 * Fixed version id for serialization of this exception.
	 */
	private static final long serialVersionUID = 1L;
	
	public V5C_CheckerException (String s)
	{
		super (s);
	}
}
