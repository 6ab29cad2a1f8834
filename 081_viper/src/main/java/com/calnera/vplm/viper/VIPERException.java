/*
 * Checked exception carrying only a message; VIPER throws it and main catches it.
 */
package com.calnera.vplm.viper;

public class VIPERException extends Exception
{

	public VIPERException(String message)    
	{
		super(message);
	}
}
