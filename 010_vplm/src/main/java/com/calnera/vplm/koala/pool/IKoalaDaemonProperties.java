package com.calnera.vplm.koala.pool;

import java.net.MalformedURLException;
import java.util.Vector;

import org.slf4j.Logger;

/**
 * Access to the koala properties or daemon properties
 */

public interface IKoalaDaemonProperties
{
	
	  /**
     * Return The URL of the Koala daemon
     */
    public 	String  getDaemonURL();
    
    
    /**
     * Return the name of the machine where the daemon is running
     * @return
     */
    public 	String 	getDaemonHostname();
    
    
    /**
     * Return the port number served by the daemon
     * @return
     */
    public 	String getDaemonListenPort();
    
    /**
     * Return the login account 
     * @return
     */
    public	String	getDaemonUser();	
    
    /**
     * Return the password account 
     * @return
     */
    public	String	getDaemonPwd();	
    
    /**
	 * Return the current initial connection pool size for this 
	 * daemon
	 */
	public int getInitPoolSize();

    
    /**
	 * Set the current initial connection pool size for this 
	 * daemon
	 */
	public void  setInitPoolSize(int poolSize);

    
    /** Set the URL of the Koala daemon 
     * @param hostname Hostname of the daemon machine
     * @param listenPort  Listen port number
     * @throws MalformedURLException Invalid URL
     */
    public 	void  setDaemonURL(String hostname, String listenPort) throws java.net.MalformedURLException;
    
    /**
     * Set the login user account
     * @param user
     */
    public void	setDaemonUser(String user);
    
    /**
     * Set the password user account
     * @param	pwd	password
     */
    public void	setDaemonPwd(String pwd);
    
     
    /**
     * Return the PORT BASE if this information is passed
     * @return -1 when the port base is not found
     */
    public	 int 		getPortBase();

    /**
     * Set the PORT BASE 
     * @param	portBase the new port base
     */
    public	 void 		setPortBase(int portBase);
    
    
    
    /**
     * Return a table of free port services that replace the PORT BASE if this 
     * information is passed
     * @return null when no free port service is passed in parameter
     */
    public	 Vector 	getFreePorts();
    
    /**
     * 	Return the Koala URI not configurated
     * @return
     */
    public	String		getServerURI();
    
    /** 
     * Set the Koala server URI 
     * @param	uri	koala server uri
     */
    public	void		setServerURI(String uri);
    
    /** print informations about the configuration file */
    public void printInfo(Logger LOG);
    
    /**
     * Return true when the option no check is declared
     * @return
     */
    public boolean isNoCheckOptionDeclared();
    
    /**
     * Return the maximum connection allowed when the no check option is declared
     * @return one or more. -1 is optional by default  
     */
    public int getConMax();
    
    /**
	 * Set the maximum number of connections
   	* @param  conMax maximum number of connection
   	*/
  	public void  setConMax(int conMax);
    
}
