/*
 * Unchecked message-only exception that KoalaEnv throws when KOALAEnv.properties is missing or
 * unreadable.
 */
package com.calnera.vplm.koala.pool;

public class KoalaEnvException extends RuntimeException
{
	/**
	 * Constructeur
	 */
	public KoalaEnvException(String m) 
	{
		super(m);
	}
}
