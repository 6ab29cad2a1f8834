package com.calnera.vplm.koala.pool;

/**
 * Class that defines the Koala server connection. 
 */

public class KoalaConnection 
{

	private int		_listenPort			= 0;
	private String	_hostname				= null;
	private String	_uri 					= null;
	
	private final static String PREFIX_MSG="KoalaConnection: ";
	
	/**
	 * Koala Connection constructor
	 * 
	 * @param	hostname	The hostname of the Koala server
	 * @param	listenPort		The port number of the Koala server
	 * @param	uri		The URI served by the Koala server
	 */
	public KoalaConnection(String hostname, int listenPort,
							String uri) throws KoalaException 
	{
		
		_uri				=	uri;
		_listenPort			= 	listenPort;
		_hostname 			= 	hostname;

		
		// Validates at construction, so a port of zero or less, or a null hostname, fails here
		// rather than at first use.
		urlValidity();
	}
	
	/**
	 * Server connection validity test 
	 * @return	always true
	 */
	public boolean serverIsReady() 
	{
		boolean ready = true;
		
		return ready;
	}

	/**
	 * Return the current Server URL associated to this connection
	 * @return URL
	 */
	
	public String getServerURL(String ersdRandomPrefix) 
	{
		urlValidity();
		StringBuffer urlBuffer = new StringBuffer(KoalaCommonData.K_PROTOCOL_HTTP);
		
		urlBuffer.append(_hostname);
		urlBuffer.append(":");
		urlBuffer.append(_listenPort);
		urlBuffer.append(KoalaCommonData.K_REQUEST_SLASH_SEPARATOR);
		
		// A null or empty prefix adds no path segment.
		if (ersdRandomPrefix!=null && ! ersdRandomPrefix.equals(""))
		{
			urlBuffer.append(ersdRandomPrefix);
			urlBuffer.append(KoalaCommonData.K_REQUEST_SLASH_SEPARATOR);
		}
		urlBuffer.append(this._uri);

		return urlBuffer.toString();
	}
	
	private void urlValidity() throws KoalaException
	{
		
		// Port must be strictly positive.
		if (this._listenPort <=0 )
			throw new KoalaException(PREFIX_MSG+"Invalid listen port value:"+_listenPort);
		
		if (this._hostname == null)
			throw new KoalaException(PREFIX_MSG+"Hostname value is null");
	}
	
}
