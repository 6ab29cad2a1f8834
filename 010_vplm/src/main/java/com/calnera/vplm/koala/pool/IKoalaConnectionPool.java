package com.calnera.vplm.koala.pool;

/**
 * Interface for a Koala server pool class
 */

public interface IKoalaConnectionPool
{	
	/** 
	 * Return a connection to the Koala server
	 * @return
	 * @throws KoalaConnectionPoolException
	 */
	public KoalaConnection getConnection() throws KoalaConnectionPoolException;
	
	/** 
	 * Release the connection to the pool
	 * @param connection
	 */
	public void releaseConnection(KoalaConnection connection); 
	
	/** 
	 * Delete the current connection in pool
	 * @param currentConnection the connection 
	 */
	public void removeConnection(KoalaConnection currentConnection);
	
	 /**
      * Print URL information about the initial connexion pool
      * @param levelNumber 1 = debug level
      */
    public void printInfo (int levelNumber);
	
	/**
	 * Return the KOALA server parameter and server URL currently used and 
	 * the URL that can be accessed 
	 * as a XML entity
	 * @return
	 */
	public  String	toString();
}
