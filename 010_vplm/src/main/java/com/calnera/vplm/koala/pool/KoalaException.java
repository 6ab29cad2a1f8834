/*
 * Unchecked message-only exception thrown by the connectors on null properties or a null daemon
 * URL.
 */
package com.calnera.vplm.koala.pool;

public class KoalaException extends RuntimeException
{
	/**
	 * Constructeur
	 */
	public KoalaException(String m) 
	{
		super(m);
	}
}
