package com.calnera.vplm.koala.pool;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Class to manage a pool of Koala server connections. 
 */

public class KoalaConnectionPool implements IKoalaConnectionPool
{
	
	// Connection pool list 
	private Hashtable<KoalaConnection,Boolean>			_connections			= new Hashtable <KoalaConnection,Boolean>();
	
	// Initial pool size
	private	int 			_initPoolSize=0;
	
	// Maximun pool size
	private	int 			_maxPoolSize=0;
	
	// Connector 
    private  IKoalaConnector _connector =null;
	
	
    // Handle to the log
	private final static String PREFIX_MSG="KoalaConnectionPool: ";
	/**
	 * All pool instances log to the shared "KOALATrace" logger.
	 */
	private final XLogger _log = XLoggerFactory.getXLogger("KOALATrace");
	
	/**
	 * A single pool is shared by the whole process; it is created and read only under the class
	 * lock in getInstance.
	 */
	private static IKoalaConnectionPool _instance =null;
	

	/**
	 * Return the single KoalaConnectionPool, creating it on first call
	 * 
	 * @param	config	Koala daemon properties
	 * 
	 */

	synchronized public static IKoalaConnectionPool getInstance(IKoalaDaemonProperties config)
	{
		// A null config on first call returns null and leaves the pool uncreated; after creation,
		// config is ignored.
		if (_instance==null)
		{
			if (config!=null)
				_instance = new KoalaConnectionPool(config);
		}
		
		return _instance; 
	}
	
	private KoalaConnectionPool(IKoalaDaemonProperties config)
	{
		// Max pool size is equal to initial pool size so far
		_maxPoolSize = config.getInitPoolSize();
    	// Max and initial sizes are the same value, both read from the init pool size.
    	_initPoolSize = config.getInitPoolSize();
    	
    	if (config instanceof KoalaDaemonProperties)
    		_connector = new KoalaDaemonConnector (config);
    	else
    		_connector = new KoalaServerConnector (config);
   	
        //Initialize the connection pool		    	
		initializePool();	 
	}
	
	/**
	 * Return a Koala connection from pool
	 * 
	 * @return	A koala server connection
	 */
	
	public KoalaConnection getConnection() throws KoalaConnectionPoolException
	{
		KoalaConnection currentConnection=null;
		
		_log.debug("getConnection");
		
		// Search and mark-in-use run under one lock on the table, so two callers cannot take the
		// same free connection.
		synchronized(_connections)
		{
			// let's try to find one available
			for (Enumeration e = this._connections.keys() ; e.hasMoreElements() ;) 
			{
				currentConnection = (KoalaConnection) e.nextElement();
				// FALSE marks a free connection and TRUE one in use.
				if(_connections.get(currentConnection) == Boolean.FALSE)
				{
					_log.debug("getConnection: connection free:{}", currentConnection.getServerURL(null));
					
					// let's make sure it's still alive
					// if not, let's get rid of it.
					if(!currentConnection.serverIsReady())
					{
						_log.debug("getConnection: connection not available:{}", currentConnection.getServerURL(null));
						// Define a new connection
						_connections.remove(currentConnection);
						
						//Take a new valid connection to server
						currentConnection	=	getNewConnection();
							
					}
					
					// The connection is marked in use before it is returned; releaseConnection
					// sets it back to free.
					_connections.put(currentConnection, Boolean.TRUE);
					return currentConnection;
				}
			}
			
			// Impossible to find a valid free connection, let's make a new one.
			
			// Current connection number smaller that the maximum pool size
			if (_connections.size() <= _maxPoolSize)
			{		
				// Take a new valid connection to server
				currentConnection	=	getNewConnection();
			
				// The connector may return null; then null is returned to the caller and nothing
				// is added to the pool.
				if (currentConnection != null)
					_connections.put(currentConnection, Boolean.TRUE);
				else 
					_log.debug("getConnection: Impossible to get a new connection. Current pool size:{}", _connections.size());
				
				return currentConnection;
			}
			else // Cannot initialize a new one, let's throw an exception
			{	
				// Maximun pool size already reached
				_log.debug("getConnection: Maximun pool size:{} is reached. Current size:{}",_maxPoolSize, _connections.size());
				KoalaConnectionPoolException e = new KoalaConnectionPoolException(PREFIX_MSG+"getConnection: Maximun pool size is reached");
				// Callers tell this case apart from other pool failures by the error code.
				e.setErrorCode(KoalaConnectionPoolException.ErrorCode_Connection_Pool_MaximunPoolSizeIsReached);
				throw e;
			}
		}
	}
	
	/**
	 * Release a Koala connection from pool
	 */
	public void releaseConnection(KoalaConnection currentConnection)
	{
		synchronized(_connections)
		{	
			
			if (currentConnection !=null)
				_log.debug("releaseConnection:{}", currentConnection.getServerURL(null));
			else
				_log.debug("releaseConnection on null connection!!!");
			
			// Connections not created by this pool are ignored, so releasing a foreign connection
			// or null changes nothing.
			if(_connections.containsKey((currentConnection)))
				_connections.put(currentConnection, Boolean.FALSE);
		}
	}

	/**
	 * Remove a Koala connection from pool
	 */
	public void removeConnection(KoalaConnection currentConnection)
	{
		synchronized(_connections)
		{	
			if (currentConnection !=null)
				_log.debug("removeConnection:"+currentConnection.getServerURL(null));
			else
				_log.debug("removeConnection on null connection!!!!");
					
		}		
		// Only connections already in the pool are dropped; others are ignored.
		if( _connections.containsKey((currentConnection)))
		{
			_connections.put(currentConnection, Boolean.FALSE);
			_connections.remove(currentConnection);
			
		}
	}
		
	
	@Override
	public void printInfo (int levelNumber)
	{
		// Level 1 logs at debug, any other value at info.
		if (levelNumber==1)
		{
			_log.debug("KoalaConnectionPool:  status initPoolSize={} maxPoolSize={}",_initPoolSize, _maxPoolSize);
		}
		else
		{		
			_log.info("KoalaConnectionPool:  status initPoolSize={} maxPoolSize={}",_initPoolSize, _maxPoolSize);
		}
	   	  
		synchronized(_connections)
		{	
			int l = 0;
			KoalaConnection currentConnection=null;
		
			for (Enumeration e = this._connections.keys() ; e.hasMoreElements() ;) 
			{
				  l++;
		          currentConnection = (KoalaConnection) e.nextElement();
		          if (currentConnection!=null)
		          {
		        		if (levelNumber==1)
		          		{
		        			_log.debug("KoalaConnectionPool: connection number:{} status:{} url:{}",l,_connections.get(currentConnection),currentConnection.getServerURL(null));
		          		}
		        		else
		        		{
		        			_log.info("KoalaConnectionPool: connection number:{} status:{} url:{}",l,_connections.get(currentConnection),currentConnection.getServerURL(null));
		        		}
		          }
			}
		}
	} 
	
	
	
	@Override
	public String toString()
	{
		StringBuffer strb = new StringBuffer("<koolaConnectionPool>\n");
		// Sizes and the connection list are written only once the shared instance exists;
		// otherwise only the empty root element is produced.
		if (_instance!=null)
		{
			// Connection pool message
			strb.append("<initPoolSize value=\""+ _initPoolSize+"\" />\n");
		    strb.append("<maxPoolSize value=\""+ _maxPoolSize+"\" />\n");
			synchronized(_connections)
			{	
				int l = 0;
				KoalaConnection currentConnection=null;
				strb.append("<koolaConnectionList>\n");
				
				for (Enumeration e = this._connections.keys() ; e.hasMoreElements() ;) 
				{
					  l++;
			          currentConnection = (KoalaConnection) e.nextElement();
			          strb.append("<koolaConnection number=\""+ l+"\" status=\""+_connections.get(currentConnection)+"\" url=\""+currentConnection.getServerURL(null)+"\" />\n");
				}
			}
			strb.append("</koolaConnectionList>\n");
		}
		strb.append("</koolaConnectionPool>\n");
		
		return strb.toString();
	} 

	 	

	/**
	 * Initialize the connection pool from the connector's connection table
	 */

	private void initializePool()
	{
		
		// The connector's pre-built connections go in as free; a null table or null entries just
		// leave the pool smaller.
		Vector connectionTable = _connector.getConnectionTable();
		if (connectionTable !=null)
		{ 
			for (int l=0; l<connectionTable.size(); l++) 
			{
	    		KoalaConnection koalaConnection = (KoalaConnection) connectionTable.get(l);
				if (koalaConnection!=null)
					_connections.put(koalaConnection, Boolean.FALSE);
			}
		} 
		
		_log.debug("initializePool");
	}

	/**
	 * Create a new Koala connection
	 * 
	 * @return	A Koala connection or null
	 */
	
	private KoalaConnection getNewConnection() throws KoalaException
	{
		_log.debug(" getNewConnection");
    	// May return null; getConnection handles that case.
    	return _connector.getConnection();
	}
}
