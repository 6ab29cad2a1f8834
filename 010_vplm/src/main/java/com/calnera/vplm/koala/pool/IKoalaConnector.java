package com.calnera.vplm.koala.pool;

import java.util.Vector;

/**
 * Definition for a Koala server connector
 */

public interface IKoalaConnector
{
	
	
	/**
	 * Return a new connection managed by the connector
	 * @return
	 */
	public  KoalaConnection	getConnection();
	
	
	/**
	 * Return the connection table managed by the connector
	 * @return
	 */
	public  Vector 	getConnectionTable();
}
