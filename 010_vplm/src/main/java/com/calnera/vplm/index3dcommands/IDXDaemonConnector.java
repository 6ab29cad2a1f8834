package com.calnera.vplm.index3dcommands;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class IDXDaemonConnector {
	private String _daemonHost = null;
	private String _daemonPort = null;
	
	public IDXDaemonConnector(String daemonHost, String daemonPort) {
		_daemonHost = daemonHost;
		_daemonPort = daemonPort;
	}
	
	/**
	 * Sends a command to the SDAM daemon server factory.
	 * @param cmd command sent to the daemon
	 * @param sdamPort value passed as -sdamport
	 * @param sdamId value passed as -sdamid
	 * @param tos value passed as -tos
	 * @param username value passed as -username
	 * @param sessionId value passed as -sessionid
	 * @return an empty Hashtable, or null when the request could not be sent
	 */
	public Hashtable startServer(String cmd, String sdamPort, String sdamId, String tos, String username, String sessionId){
		// Parameter values go into the query string as given, with no URL encoding, so a value
		// holding '&', '=' or a space changes the request.
		StringBuffer url = new StringBuffer("http://" + _daemonHost + ":" + _daemonPort);
		url.append("/sdam/SrvFactory");
		
		url.append("?");
		url.append("Cmd=" + cmd);
		url.append("&-sdamport=" + sdamPort);
		url.append("&-sdamid=" + sdamId);
		url.append("&-sessionid=" + sessionId);
		url.append("&-tos=" + tos);
		url.append("&-username=" + username);
		
		URL theURL = null;
		HttpURLConnection urlConnection = null;
		
		try {
			theURL = new URL(url.toString());
			urlConnection = (HttpURLConnection)theURL.openConnection();
			urlConnection.setRequestMethod("GET"); // GET method
			urlConnection.setDoOutput(true);
			// The response status is read so the request is sent, but its value is not checked, so
			// the method cannot tell whether the daemon accepted the command.
			urlConnection.connect();
			urlConnection.getResponseCode();
									
		}
		catch (MalformedURLException mue) { 
			return null;
		} 
		catch (IOException ioe) { 
			return null;
		}
		return new Hashtable();
	}
	
}
