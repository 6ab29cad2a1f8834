/*
 * Keeps a single process-wide pool of KoalaConnection objects mapped to a Boolean status, filled
 * once at construction from a connector's connection table. getInstance builds the instance on the
 * first call with non-null properties. The constructor reads the connection cap, picks a daemon or
 * server connector, and seeds every entry as false. getConnection, releaseConnection and
 * removeConnection share the _currentConNbr counter, which changes only under the lock on the
 * _connections map and only when a cap is configured. toString and printInfo report the map
 * contents and the counters.
 */
package com.calnera.vplm.koala.pool;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/*
 * Pool des connections utilisant KoalaConnector
 * Implement Design Pattern Singleton
 */


public class KoalaConnectionPoolNoCheck implements IKoalaConnectionPool
{
	// Serveurs HTTP avec pool de connections
	private Hashtable<KoalaConnection, Boolean>	_connections = new Hashtable<KoalaConnection, Boolean>();
	//Access a la connection HTTP
	private IKoalaConnector _connector = null;

	/**
	 * Count of connections handed out: getConnection raises it, and releaseConnection or
	 * removeConnection lower it. It moves only while _isMaxConControlled is true.
	 */
	private int _currentConNbr = 0;
	private int _maxConNbr = 0;
	/**
	 * Set in the constructor from getConMax: false when that returns -1, true for any other value,
	 * including 0.
	 */
	private boolean _isMaxConControlled = false;

	//PREFIX
	private static final String PREFIX_MSG = "KoalaConnectionPoolNoCheck: ";

	/**
	 * Returns the shared pool and builds it on the first call that passes non-null properties.
	 * Until then, null properties yield null; once the pool is built the argument is ignored, so
	 * later properties never change it.
	 */
	public static synchronized IKoalaConnectionPool getInstance(IKoalaDaemonProperties KoalaProperties) 
	{
		if ((_instance == null) && (KoalaProperties != null)) 
		{
			_instance = new KoalaConnectionPoolNoCheck(KoalaProperties);
		}

		return _instance;
	}

	//Constructeur
	private KoalaConnectionPoolNoCheck(IKoalaDaemonProperties KoalaProperties) 
	{
		//gestion du nombre de connection maximal
		int maxConNbr = -1;

		//recupere la valeur de la proprietee MAXCON
		maxConNbr = KoalaProperties.getConMax();

		// -1 is the only value that turns the cap off; KoalaDaemonProperties.getConMax returns 0,
		// which keeps the cap on with a maximum of 0.
		if(maxConNbr == -1)
		{
			_isMaxConControlled = false;
		}
		else
		{
			//nombre de connection maximale declaree par la property maxCon
			_isMaxConControlled = true;
			_maxConNbr = maxConNbr;
			_log.debug("constructor nbr of connection must be controlled. maxConNbr value:{}", maxConNbr);
		}

		//affectation de l'attribut interne
		if(KoalaProperties instanceof KoalaDaemonProperties)
		{
			// Daemon properties have no free ports: the daemon starts each connection. Any other
			// properties (the KOALA.properties file) get a KoalaServerConnector over its ports.
			_connector = new KoalaDaemonConnector(KoalaProperties);  
		}
		else
		{
			_connector = new KoalaServerConnector(KoalaProperties);  
		}

		// Must run after _connector is set, since the pool is seeded from the connector's table.
		initializePool();
	}
	
	private void initializePool() 
	{
		Vector ht = _connector.getConnectionTable();
		if(ht != null)
		{
			for(int i=0;i<ht.size();i++)
			{
				KoalaConnection connection = (KoalaConnection)ht.get(i);
				// Hashtable rejects null keys, so null entries from the connector's table are
				// skipped rather than stored.
				if(connection != null)
				{
					_connections.put(connection, new Boolean(false));	
				}
			}
		}
		_log.debug("initializePool");
	}
	
	public KoalaConnection getConnection() throws KoalaConnectionPoolException 
	{
		KoalaConnection connection = null;
		Boolean         status = null;

		if(!_isMaxConControlled)
		{
			_log.debug("getConnection"); 
		}
		else
		{
			_log.debug("getConnection. Number of connection accepted:"+_maxConNbr+". Current number of connection:{}", _currentConNbr); 
		}

		synchronized(_connections) 
		{

			// Each key visited is counted against the cap, and the check lets the counter reach
			// _maxConNbr + 1. With a maximum of 2, four keys and the counter starting at 0, it
			// goes to 1, 2, 3 and the fourth key throws with error code 1. The key returned is the
			// last one visited, or null on an empty map.
			for (Enumeration<KoalaConnection> enumeration = _connections.keys(); enumeration.hasMoreElements();) 
			{				
				connection = enumeration.nextElement();
				status = _connections.get(connection);
				if(_isMaxConControlled)
				{
					//chaque connection parcourue est comptee tant que le maximum n'est pas depasse
					if(_currentConNbr<=_maxConNbr)
					{
						_currentConNbr++;
					}
					else
					{
						_log.debug("getConnection: Maximun connection number accepted:"+_maxConNbr+" is reached. Current number of connection:{}", _currentConNbr);
						KoalaConnectionPoolException koal = new KoalaConnectionPoolException(PREFIX_MSG+"getConnection: "+"Maximun connection size is reached");
						koal.setErrorCode(1);
						throw(koal);
					}
				}
			}
		}// synchronized

		//retourner la connexion
		return connection;
	}

	public void releaseConnection(KoalaConnection connection) 
	{
		if(connection != null)	
		{
			if(!_isMaxConControlled)
			{
				_log.debug("releaseConnection:{}", connection.getServerURL(null));
			}
			else
			{
				_log.debug("releaseConnection:{} Number of connection accepted:{} Current number of connection:{}", 
						new Object[]{connection.getServerURL(null),_maxConNbr,_currentConNbr});
			}
		}
		else
		{
			_log.debug("releaseConnection on null connection!!!");
		}

		if(_isMaxConControlled && connection != null)
		{
			synchronized (_connections) 
			{
				// Only connections that are keys of the pool lower the counter, so releasing an
				// unknown connection leaves it as is.
				if (  _connections.containsKey(connection) ) 
				{
					_currentConNbr--;
				}

			}// synchronized
		}
	}

	public void removeConnection(KoalaConnection connection)
	{     
		if(connection != null)	
		{
			if(!_isMaxConControlled)
			{
				_log.debug("removeConnection:{}", connection.getServerURL(null));
			}
			else
			{
				_log.debug("removeConnection:{} Number of connection accepted:{} Current number of connection:{}", 
						new Object[]{connection.getServerURL(null),_maxConNbr,_currentConNbr});
			}
		}
		else
		{
			_log.debug("releaseConnection on null connection!!!");
		}

		// Same bookkeeping as releaseConnection, and the entry is also taken out of the map.
		if(connection != null)
		{
			synchronized (_connections) 
			{
				// The counter is lowered and the entry removed together under the lock, so later
				// getConnection calls neither visit nor count this connection; an unknown
				// connection changes nothing.
				if (  _connections.containsKey(connection) ) 
				{
					if(_isMaxConControlled)
					{
						_currentConNbr--;
					}
					_connections.remove(connection);
				}

			}// synchronized
		}

	}

	/**
	 * Logs one line per entry with its 1-based position, status and URL, at debug level when level
	 * is 1 and at info level otherwise.
	 */
	public void printInfo(int level)
	{
		int i=0;

		synchronized(_connections) 
		{
			Boolean status = null;
			KoalaConnection connection = null;

			for (Enumeration<KoalaConnection> enumeration = _connections.keys(); enumeration.hasMoreElements();) 
			{
				i++;
				connection = enumeration.nextElement();
				if(connection != null)
				{
					if(level==1)
					{
						_log.debug(PREFIX_MSG+"connection number:{} status:{} url:{}", new Object[]{i,_connections.get(connection),connection.getServerURL(null)});
					}
					else
					{
						_log.info(PREFIX_MSG+"connection number:{} status:{} url:{}", new Object[]{i,_connections.get(connection),connection.getServerURL(null)});
					}
				}
			}
		}
	}

	/**
	 * Information sur l'etat des connections
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<koolaConnectionPool>\n");
		 
		// _instance is static and is set only once the constructor returns, so before that the
		// output is just the empty koolaConnectionPool element.
		if( _instance != null )
		{
			//Proprietes
			buf.append("<maxConNbr value=\"" + _maxConNbr + "\" />\n" );
			buf.append("<currentConNbr value=\"" + _currentConNbr + "\" />\n" );
			buf.append("<isMaxConNbrControlActivated value=\"" + _isMaxConControlled + "\" />\n" );	
			synchronized(_connections) 
			{
				Boolean status = null;
				KoalaConnection connection = null;
				int i=0;

				buf.append("<koolaConnectionList>\n");
		
				for (Enumeration<KoalaConnection> enumeration = _connections.keys(); enumeration.hasMoreElements();) 
				{
					i++;
					connection = enumeration.nextElement();
					buf.append("<koolaConnection number=\""+i+"\" status=\""+  _connections.get(connection) +"\" url=\""+ connection.getServerURL(null) +"\" />\n" );
				}

				buf.append("</koolaConnectionList>\n" );
			}
		}
		
		buf.append("</koolaConnectionPool>\n");
 		return buf.toString();
	}
	//Instance statique logger
	private final XLogger _log = XLoggerFactory.getXLogger(getClass());

	//une seule instance
	private static IKoalaConnectionPool _instance = null;
}
