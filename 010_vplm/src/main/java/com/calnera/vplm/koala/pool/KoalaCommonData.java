package com.calnera.vplm.koala.pool;

/**
 * Common variable across the servlet
 */

public class KoalaCommonData
{
	
	// protocol used to connect the koala server
	public final static String K_PROTOCOL_HTTP		= "http://";
	
	// slash request separator
	public final static String K_REQUEST_SLASH_SEPARATOR		= "/";
	
	// default hostname 
	public final static String K_DEFAULT_HOSTNAME		= "localhost";
}
