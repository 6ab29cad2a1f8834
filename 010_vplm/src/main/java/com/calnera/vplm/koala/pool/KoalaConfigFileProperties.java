package com.calnera.vplm.koala.pool;

import com.calnera.jsystem.util.IntUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Properties;
import java.util.Vector;

import org.slf4j.Logger;

/**
 * get config file properties used to access to a Koala Server.
 */

public class KoalaConfigFileProperties extends Properties implements IKoalaDaemonProperties
{
	/**
	 * Needed because Properties is Serializable.
	 */
	private final static long serialVersionUID = 1L;
	
	private String  _daemonURL=null;
	private String	_daemonHostName=null;
	private String  _daemonListenPort=null;
	private String  _daemonUser=null;
	private String	_daemonPwd=null;
	private	String	_serverURI=null;
	private String  _serverPortBase=null;
	/**
	 * Defaults to one connection; the constructor overrides it from KoalaPoolSize only when the
	 * reroute option is off.
	 */
	private	int		_initialNumberOfConnection=1; 
	/**
	 * Stays 1 unless the reroute option is on, where it is set from KoalaConnectionMax.
	 */
	private	int		_maxNumberOfConnection=1;
	private	boolean _isNoCheckOptionDeclared=false;
	
	private static final String PREFIX_MSG="KoalaConfigFileProperties: ";
	

	
	// Default uri served by the KOALA daemon 
	public final static String K_KOALA_DEFAULT_URI		= "sdam/SidlChunked?cmd=Sidl+Request";
	
	// Generic Properties file used by according to the environment
	public final	static	String KOALA_Properties_FileName = "KOALA.properties";
	
	// properties name in the KOALA properties 
	private final   static	String Prop_Name_KoalaHostName = "KoalaHostName";
	private final   static	String Prop_Name_KoalaPortListen = "KoalaPortListen";
	private final   static	String Prop_Name_KoalaPoolSize = "KoalaPoolSize";
	private final   static	String Prop_Name_KoalaPortBase = "KoalaPortBase";
	private final   static	String Prop_Name_KoalaMonitorURL = "KoalaMonitorURL";
	private final   static	String Prop_Name_KoalaNoCheck = "KoalaReroute";
	private final   static	String Prop_Name_KoalaConMax = "KoalaConMax";
	
	//Name of the KOALAEnv environment
	public final static	String	Prop_Env_FileName = "/KOALAEnv.properties";
	
	//Property in environment pointer to the configuration path
	public final static	 String	Prop_Env_KOALAConfPath = "KoalaConfPath";
	public final	static String Prop_Env_KOALAEnvProperty = "KoalaConfPath";
	public final	static String Prop_Env_KoalaIndexControleFile = "KoalaIndexControleFile";
	
	/** Constructor 
	 * @throws KoalaEnvException 
	 * @throws KoalaException */
	public KoalaConfigFileProperties()  throws KoalaEnvException, KoalaException
	{
		// KoalaEnv must be built first so getKoalaPropertiesPath below has a value to return.
		new KoalaEnv(this);
    	String koalaDir = KoalaEnv.getKoalaPropertiesPath();
    	// A missing or empty path is fatal: no properties file can be loaded without it.
    	if ((koalaDir==null) || (koalaDir.equals("")))
    		throw new KoalaException(PREFIX_MSG+" The property: "+ KoalaConfigFileProperties.Prop_Env_KOALAEnvProperty +" is not found in "+ KoalaConfigFileProperties.Prop_Env_FileName +" file");
 
    	
    	if (koalaDir!=null)
    	{
	    	// Loaded into this object itself, so getProperty below reads the file's entries.
	    	LoadPropOfKOALAProperties(koalaDir);	    	
    	}
		 
    	setServerURI(K_KOALA_DEFAULT_URI);
    	
	    //Set current default connection 
    	try
    	{
    	  String hostname = getProperty(Prop_Name_KoalaHostName,null);
   	      // A missing listen port gives "0".
   	      String listenPort = getProperty(Prop_Name_KoalaPortListen,"0");
    	  setDaemonURL(hostname,listenPort);
    	}
    	catch(java.net.MalformedURLException e)
    	{
    		throw new KoalaException(PREFIX_MSG+" Invalid KOALA Daemon URL. KOALA hostname: "+ _daemonHostName+ " KOALA Listen Port "+_daemonListenPort+"\n message:"+e.getMessage());
    	}
      
       // KoalaReroute equal to "1", in any case, turns the reroute mode on; any other value or
       // none leaves it off.
       String isNoCheckString = getProperty(Prop_Name_KoalaNoCheck,"0");
       int conMax=0;
       
    
	   if ((isNoCheckString !=null) && (isNoCheckString.equalsIgnoreCase("1")))
	   {
			   // the multiple connections is compute by the server it but the connector or pool connector
			   // create one connection onlyby server
			   _isNoCheckOptionDeclared=true;
	  		   
			   String conMaxString = getProperty(Prop_Name_KoalaConMax,"0");
			   // Integer.decode accepts decimal, hex (0x) and octal (leading 0); a value it cannot
			   // parse throws NumberFormatException out of the constructor.
			   conMax= Integer.decode(conMaxString).intValue();

			   // De facto no limit because the connector or conexion pool create one connection by server
			   if ((conMaxString!=null) && (conMax<=0))
			   {
					 // Zero or a negative KoalaConMax is stored as -1, meaning no limit.
					 setConMax(-1);
			   }
			   else 
			   {
					setConMax(conMax);              				
			   }

			   String portBaseString = getProperty(Prop_Name_KoalaPortBase,"0");
			   if (portBaseString !=null)
			   {
					// Port base defaults to 0 when KoalaPortBase is absent.
					setPortBase(Integer.decode(portBaseString).intValue());
			   }
	   }
	   else
	   {
	    	   _isNoCheckOptionDeclared=false;
	    	   // Pool size defaults to 1 when KoalaPoolSize is absent.
	    	   String poolSize = getProperty(Prop_Name_KoalaPoolSize, "1");
	    	   if (poolSize !=null)   
               setInitPoolSize( Integer.decode(poolSize).intValue());
    
    
	    	   // Create a pool of server
	    	   String  portIDStr = null;
	    	   portIDStr = getProperty(Prop_Name_KoalaPortBase, "0");
	    	   if (portIDStr !=null)
		       {
	    		   setPortBase(Integer.decode(portIDStr).intValue());
		       }
	    	   
	    	}
    	
   
	}
	
	/**
     * Return the hostname KOALA server is running
     * @return	the current hostname
     */

    public String getDaemonHostname() 
    {
		return _daemonHostName;
	}

	/**
     * Return The port the KOALA server is listen to
     * @return	the listen port
     */
    public String getDaemonListenPort() 
    {
		return _daemonListenPort;
	}

    
    /**
     * Return The Password used to authenticate a user 
     */
    public String getDaemonPwd() 
    {
		return _daemonPwd;
	}

    /**
     * Return The URL of the Koala daemon
     */
    public String	getDaemonURL() 
    {
		return _daemonURL;
	}

    
    /**
     * Return The login form used to authenticate a user 
     */
    public String getDaemonUser() 
    {
		return _daemonUser;
	}

    
    /**
	 * Return the URI served by Koala
	 */
	public String getServerURI() 
    {
		return _serverURI;
	}

    
  
    
     /**
     * Set the password of the Koala daemon
     * @param pwd new password
     */
    public void setDaemonPwd(String pwd) 
    {
		_daemonPwd = pwd;
	}

    
    /**
     * Set the Koala Server URL
     * @param hostName Hostname of the Koala daemon machine
     * @param listenPort  Listen port of the Koala daemon
     */
    public void  setDaemonURL (String hostName, String listenPort) throws MalformedURLException
    {
    	if (hostName!=null)
    		_daemonHostName=hostName;
    	StringBuffer	st = new StringBuffer();
    	st.append("http://"+hostName+":"+listenPort);
    	_daemonURL =st.toString();	
    }
     
    /**
     * Set the Koala server URI
     * <P>
     * @param 	uri New URI value
     * <P>
     */
	public void setServerURI(String uri) 
    {
		_serverURI = uri;
	}

	/**
	 * Set the login form used to authenticate a user
	 * <P>
	 * @param 	user 	user account name 	
	 */
     public void setDaemonUser(String user) 
     {
		_daemonUser = user;
	}
  
	/**
     * Print the KOALA server parameter currently used 
     * @param LOG dedicated trace 
     */
    @Deprecated
    public void printInfo(Logger LOG)
    	{
    		String strTraceOut = KoalaEnv.printInfo();
			if(strTraceOut!=null){
				LOG.info(strTraceOut);
			}
    
    	}
    
    /**
	 * Return the current initial connection pool size for this 
	 * daemon
	 */
	public int getInitPoolSize() 
	{
		return _initialNumberOfConnection;
	}
	
	  /**
	 * Set the current initial connection pool size for this 
	 * daemon
	 */
	public void  setInitPoolSize(int poolSize) 
	{
		_initialNumberOfConnection =  poolSize;
	}
	  
	
	
	  /**
	 * Return the PORT BASE
	 */
	public	 int 		getPortBase()
	{
		// -1 means no port base has been set.
		int portBase = -1;
		if (_serverPortBase!=null)
			portBase = Integer.parseInt (_serverPortBase);
		return portBase;
	}
	
    /**
     * Set the PORT BASE 
     * @param	portBase the new port base
     */
    public	 void 		setPortBase(int portBase)
    {
    	_serverPortBase = String.valueOf(portBase);
    }
    
    
    /**
     * Return a table of free port services that replace the PORT BASE
     * @return null when no free port service is passed in parameter
     */
    public	 Vector 	getFreePorts()
    {
    	Vector vector = null;  
    	if (_serverPortBase==null)
    		return  null;
    	
    	
    	// Ports are consecutive from the base, one per initial connection. Example: base 5000 with
    	// pool size 3 gives 5000, 5001, 5002.
    	int     portBase=Integer.parseInt (_serverPortBase);
    	// A pool size of zero or less gives an empty vector, not null.
    	int     poolSize = _initialNumberOfConnection;
    	vector = new Vector();
    	for (int l=portBase; l < portBase+poolSize; l++)
		{
    			vector.addElement(IntUtils.valueOf(l));	
		}
    	
    
    	return vector;
    }
	
	
	/** 
	 * Return the monitoring URL of the 3DIndexController monitoring 
	 * a set of index granules
	 * @return
	 */
	public String	get3DIdxCtlrMonitoringURL()
	{
		// Null when KoalaMonitorURL is absent from the file.
		return this.getProperty(Prop_Name_KoalaMonitorURL);
	}
	
	/**
	 * Return the 3DIndexCrlt file that contains the granule list
	 */
	public String	getIndexControleFile()
	{
		return this.getProperty(Prop_Env_KoalaIndexControleFile);
	}
	
	
 	
    /**
     * Load properties file used by the KOALA Controler class.
     * @param koalaDir path of the properties file
     */
    private void LoadPropOfKOALAProperties(String koalaDir) throws KoalaException
    {
    	InputStream  _in = null;
    	try
    	{
    		_in  = new FileInputStream (new File(koalaDir));	        
       		// The path is a file path, not a directory; a read failure becomes a KoalaException.
       		load(_in);
       		
    	}
    	catch (IOException e) 
    	{
     		throw new KoalaException(PREFIX_MSG+ " Load properties file:"+koalaDir + " Error\n"+e.getMessage());
    	 } 
    	finally
    	{
    	    // The stream is closed on every path; a failure while closing is dropped so it cannot
    	    // hide the load error.
    	    try 
            {
    	        if (_in != null) 
    	        {
                	_in.close();
    	        }
    	    } 
    	    catch (IOException e) 
    	    {
    	    	// close failure is ignored
    	    } 
    	}
    }

    /**
     * Return true when the option no check is declared
     * @return
     */
    public boolean isNoCheckOptionDeclared()
    {
    	return _isNoCheckOptionDeclared;
    }
	
    /**
     * Return the maximum connection allowed when the no check option is declared
     * @return one or more. -1 is optional by default  
     */
    public int getConMax()
    {
    	return _maxNumberOfConnection;
    }
    
	
	/**
	 * Set the maximum number of connections
  	* @param  conMax maximum number of connection
  	*/
 	public void  setConMax(int conMax) 
 	{
 		_maxNumberOfConnection =  conMax;
 	}
 	 
 
}
