/*
 * Holds daemon settings in plain fields set by callers: host, listen port and the URL derived from
 * them, user, password, server URI and pool sizes. Only setDaemonURL derives a value. The
 * port-base, free-port and connection-cap members are fixed stubs, so the pool pairs these
 * properties with KoalaDaemonConnector.
 */
package com.calnera.vplm.koala.pool;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.slf4j.Logger;

//Xcepted si mauvais parametres
//hostname
//port
public class KoalaDaemonProperties implements IKoalaDaemonProperties {

	public KoalaDaemonProperties() 
	{
	}
	public String getDaemonHostname() 
	{
		return _daemonHostName;
	}
	public String getDaemonListenPort() 
	{
		return _daemonListenPort;
	}
	public String getDaemonPwd() 
	{
		return _daemonPwd;
	}
	public String getDaemonURL() 
	{
		return _daemonURL;
	}
	public String getDaemonUser() 
	{
		return _daemonUser;
	}
	public String getServerURI() 
	{
		return _serverURI;
	}
	public void setDaemonPwd(String daemonPwd) 
	{
		_daemonPwd = daemonPwd;
	}
	public void setDaemonURL(String daemonHostName, String daemonListenPort) throws MalformedURLException 
	{
		if(daemonHostName != null)
			_daemonHostName = daemonHostName;
		if(daemonListenPort != null)
			_daemonListenPort = new Integer(daemonListenPort).toString();

		//construction de l'url sdam
		URL url = new URL("http",daemonHostName,Integer.parseInt(daemonListenPort),"");

		_daemonURL = url.toExternalForm();
	}
	public void setDaemonUser(String daemonUser) 
	{
		_daemonUser = daemonUser;
	}
	public void setServerURI(String serverURI) 
	{
		_serverURI = serverURI;
	}
	public void printInfo(Logger log) 
	{
		log.info("{}Daemon url:{}",PREFIX_MSG,_daemonURL);
		log.info("{}Daemon hostname:{}",PREFIX_MSG,_daemonHostName);
		log.info("{}Daemon listen port:{}",PREFIX_MSG,_daemonListenPort);
		log.info("{}Server uri:{}",PREFIX_MSG,_serverURI);
		log.info("{}Initial Pool Size:{}",PREFIX_MSG,_initialNumberOfConnection);
		log.info("{}Max Pool Size:{}",PREFIX_MSG,_maxNumberOfConnection);
	}
	public int getInitPoolSize() {
		return _initialNumberOfConnection;
	}
	public void setInitPoolSize(int poolSize) {
		_initialNumberOfConnection = poolSize;

	}
	public int getPortBase() {
		throw new UnsupportedOperationException();
	}
	public void setPortBase(int portBase) {
		
	}
	public Vector getFreePorts() {
		
		throw new UnsupportedOperationException();
	}
	
	public boolean isNoCheckOptionDeclared()
	{
		return false ; 
	}
	/**
	 * Returns 0, not -1, so a pool built on these properties counts connections against a maximum
	 * of 0.
	 */
	public int getConMax() {
		return 0;
	}
	
	public void setConMax(int maxCon) {
	
		
	}
	//Modeles d'url
	private String _daemonHostName = null;
	private String _daemonListenPort = null;	
	private String _daemonUser = null;
	private String _daemonPwd = null;
	private String _serverURI = null;
	/**
	 * Number of connections KoalaDaemonConnector.getConnectionTable requests, one HTTP start call
	 * each.
	 */
	private int _initialNumberOfConnection = 1;
	/**
	 * Only reported by printInfo.
	 */
	private int _maxNumberOfConnection = 1;

	//URL Daemon
	private String _daemonURL = null;

	//gestion du prefixe de message
	private static final String PREFIX_MSG = "KoalaDaemonProperties: ";	
	
}
