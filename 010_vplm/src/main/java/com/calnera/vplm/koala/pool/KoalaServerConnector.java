/*
 * Builds one KoalaConnection per free port at construction, all on the daemon hostname with the
 * configured server URI. Every getConnectionTable call returns that same Vector, and getConnection
 * returns null.
 */
package com.calnera.vplm.koala.pool;

import java.util.Vector;

/*
 * Gere les connections puissants sur les serveurs Koala
 */

public class KoalaServerConnector implements IKoalaConnector 
{
	//Valeurs statiques pour le positionnement des args de la ligne de command
	public static String TAG_SERVLET_NAME_START="/sdam/SrvFactory";    
	public static String TAG_SERVLET_ACTION_NAME="Cmd";
	public static String TAG_SERVLET_ACTION_Value_Start="start";
	public static String SDAMCHILD_IPARAM_COM_ListenPort="-sdamport"; 
	public static String SDAMCHILD_IPARAM_PROCESS_Ident="-sdamid";
	public static String SDAMCHILD_IPARAM_SESSIONID="-sessionid";
	public static String SDAMCHILD_IPARAM_PROCESS_TimeOut="-tos";    
	public static int    TimeOutDefaultValue=3000000;
	public static String REMOTE_IPARAM_USER_NAME="-username";

	//Prefixe de traces
	private static final String PREFIX_MSG = "KoalaDaemonConnector";
	//Constructeur
	public KoalaServerConnector(IKoalaDaemonProperties KoalaProperties) throws KoalaException 
	{
		if(KoalaProperties == null)
		{
			throw new KoalaException("KoalaDaemonConnectorDaemon "+"Koala environment is null ");  
		}

		_daemonProp = KoalaProperties;

		//liste de connections
		String hostname = _daemonProp.getDaemonHostname();

		// getFreePorts must return a non-null Vector of Integer entries; KoalaDaemonProperties
		// throws UnsupportedOperationException here.
		Vector  portTable = _daemonProp.getFreePorts();
		KoalaConnection connection=null;


		for(int i=0;i<portTable.size();i++)
		{
			Integer port = (Integer)portTable.get(i);
			connection = new KoalaConnection(hostname, port.intValue(),_daemonProp.getServerURI());
			_ht.addElement(connection);
		}
	}
	public Vector getConnectionTable() 
	{
		//liste de connections
		return _ht;
	}




	public KoalaConnection getConnection() 
	{
		//pas d'implementation appliquer
		return null;
	}

	/**
	 * Filled once in the constructor and returned as is, not copied, so the pool reads these same
	 * connection objects.
	 */
	Vector _ht = new Vector();
	private IKoalaDaemonProperties _daemonProp = null;

}
