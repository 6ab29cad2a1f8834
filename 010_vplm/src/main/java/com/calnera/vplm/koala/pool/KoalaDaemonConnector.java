package com.calnera.vplm.koala.pool;

import com.calnera.jsystem.xml.XMLReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Gere le connecteur a un daemon LISTEN
 */

public class KoalaDaemonConnector implements IKoalaConnector 
{
	//Valeurs statiques pour le positionnement des args de la ligne de command
	public static String TAG_SERVLET_NAME_START="/sdam/SrvFactory";    
	/**
	 * These names and values form the query string of the start request sent to the daemon.
	 */
	public static String TAG_SERVLET_ACTION_NAME="Cmd";
	public static String TAG_SERVLET_ACTION_Value_Start="start";
	public static String SDAMCHILD_IPARAM_COM_ListenPort="-sdamport"; 
	public static String SDAMCHILD_IPARAM_PROCESS_Ident="-sdamid";
	public static String SDAMCHILD_IPARAM_SESSIONID="-sessionid";
	public static String SDAMCHILD_IPARAM_PROCESS_TimeOut="-tos";    
	/**
	 * Sent as the -tos value on every start request.
	 */
	public static int    TimeOutDefaultValue=3000000;
	public static String REMOTE_IPARAM_USER_NAME="-username";

	//PREFIX MESSAGE
	private static final String PREFIX_MSG = "KoalaDaemonConnector";

	//TRC
	private static final XLogger _LOG_ = XLoggerFactory.getXLogger("KOALATrace");


	//Constructeur
	public KoalaDaemonConnector(IKoalaDaemonProperties KoalaProperties) throws KoalaException 
	{
		if(KoalaProperties == null)
		{
			throw new KoalaException("KoalaDaemonConnectorDaemon "+"Koala environment is null ");  
		}

		_daemonProp = KoalaProperties;
	}

	public Vector getConnectionTable() 
	{
		KoalaConnection connection=null;
		Vector ht = new Vector();

		// One start request per initial pool slot; a failed request adds null, which the pool
		// skips.
		for(int i = 0; i < _daemonProp.getInitPoolSize(); i++)
		{
			connection= getConnection();
			ht.addElement(connection);
		}
		return ht;
	}

	/**
	 * Retourner une connection
	 * @return une connection RFC
	 */
	public KoalaConnection getConnection()
	{
		KoalaConnection connection=null;
		String daemonURL = _daemonProp.getDaemonURL();

		// Thrown outside the try, so a missing URL reaches the caller, while network and parse
		// errors below are logged and give null.
		if(daemonURL == null)throw new KoalaException("KoalaDaemonConnectorDaemon "+"Koala url is null ");  

		String daemonHostName = _daemonProp.getDaemonHostname();

		try 
		{
			//construction de l'url
			StringBuffer buf= new StringBuffer();
			buf.append(daemonURL);
			buf.append(TAG_SERVLET_NAME_START);
			buf.append("?");
			buf.append(TAG_SERVLET_ACTION_NAME);
			buf.append("=");
			buf.append(TAG_SERVLET_ACTION_Value_Start);
			buf.append("&");
			buf.append(SDAMCHILD_IPARAM_PROCESS_TimeOut);
			buf.append("=");
			buf.append(TimeOutDefaultValue);
			buf.append("&");

			//passage unique du user
			buf.append(REMOTE_IPARAM_USER_NAME);
			buf.append("=");
			// Every request sends the same fixed user name.
			String user = "demo"; //todo recuperer le login user
			buf.append(user);

			HttpURLConnection httpp = null;

			URL url = new URL(buf.toString());

			// Open a connection on the URL.
			httpp = (HttpURLConnection) url.openConnection();

			// Set the GET method...
			httpp.setRequestMethod("GET");

			// Output is enabled though the method is GET and nothing is written to the body.
			httpp.setDoOutput(true);

			//connection
			httpp.connect();

			//lecture de la reponse contenant le port sur lequel coute le process Koala
			connection = AnalyseDaemonResponse(httpp.getInputStream());
		} 
		catch (MalformedURLException e)
		{
			_LOG_.catching(e);
		}
		catch(KoalaException e)
		{
			_LOG_.catching(e);
		} 
		catch (IOException e) 
		{
			_LOG_.catching(e);
		} 

		return connection;
	} 

	/**
	 * Expects document > any node > operation > result with a port attribute; the first result
	 * element found ends the search.
	 */
	private KoalaConnection AnalyseDaemonResponse(InputStream response)
	{
		KoalaConnection connection=null;
		NodeList nodeListDoc;
		Node ndDoc;
		NodeList nodeListop;
		Node ndop;
		NodeList nodeListres;
		Node ndres;
		Node attr=null;
		int count=0; 
		int port=0;

		try
		{
			//parser le flux de donnees XML
			XMLReader parser = new XMLReader();
			parser.parse(response);

			//lecture du document XML
			nodeListDoc = parser.getDocument().getChildNodes();

			//boucle sur les entites du document
			for(int i1 = 0; i1 < nodeListDoc.getLength();i1++)
			{
				/* Lecture du Doc
				 * recuperation des elements fils
				 */

				ndDoc = nodeListDoc.item(i1);
				nodeListop=ndDoc.getChildNodes();

				//boucle sur les operations
				for(int op = 0; op < nodeListop.getLength();op++)
				{
					ndop=nodeListop.item(op);

					//lecture des resultats de la commande externe executee
					if(ndop.getNodeName().equalsIgnoreCase("operation") )
					{
						nodeListres=ndop.getChildNodes();

						//boucle sur les resultats de la commande executee
						for(int res = 0; res < nodeListres.getLength();res++)
						{
							ndres=nodeListres.item(res);

							//lecture des donnees relatives au resultats de l'execution de la commande
							if(ndres.getNodeName().equalsIgnoreCase("result")) 
							{
								attr=ndres.getAttributes().getNamedItem("port");
								if(attr != null)
								{
									String value = attr.getNodeValue();
									if(value != null)
									{
										// A non-numeric value throws and is swallowed below,
										// returning null.
										port =new Integer(value).intValue();
									}
								}
								// Built even when the port attribute is missing, with port 0; the
								// following log line then dereferences the null attr, and that
								// exception is swallowed too, so null is returned.
								connection = new KoalaConnection(_daemonProp.getDaemonHostname(), 
										port, _daemonProp.getServerURI()); 
								_LOG_.info("{}port:{} value:{}",PREFIX_MSG,attr.getNodeName(),attr.getNodeValue());

								return connection;

							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			//reponse non reconnue : la connection courante est retournee
		}

		return connection;
	}

	private IKoalaDaemonProperties _daemonProp = null;

}
