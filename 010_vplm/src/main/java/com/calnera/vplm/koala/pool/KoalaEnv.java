package com.calnera.vplm.koala.pool;

import com.calnera.jsystem.util.Sys;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 *	gere les proprietes du Daemon
 */
public class KoalaEnv extends Properties
{
	/**
	 * Analyse de la variable d environnement permettant de declarer le
	 * chemin ou le fichier KOALA.properties se trouve.
	 * Si la variable d environnement n est pas trouvee, utilisation de la property
	 * /KOALAEnv.properties positionnee dans le JAR
	 * 
	 * @param prop proprietes du Daemon
	 */
	public KoalaEnv(IKoalaDaemonProperties prop) throws KoalaEnvException
	{		
		//nom de la property
		String propName = "KoalaConfPath";

		// Stored in a static field, so the latest constructed KoalaEnv decides what printInfo
		// reports.
		_DaemonProperties = prop;

		//debut de l'initialisation
		_initStatus = true;
		
		//recuperer le chemin d'un repertoire de fichier
		String propValue = Sys.getEnvEx(propName);

		//test pour savoir si la variable d environnement ou la property n'existent pas
		if(propValue == null)
		{
			_initType = init_JAR;
	     
			//Mise a jour de l'instance statique de logging
			_logger.debug("KoalaEnv: Environment variable or property name: {}  not found", propName);
		
			//Utilisation de la property /KoalaEnv.properties pour rechercher le repertoire des fichiers Koala.properties
			URL url = getClass().getResource("/KOALAEnv.properties"); 
			
			if ( null == url) 
			{
				// The resource is required when the environment variable is absent.
				throw new KoalaEnvException("KoalaEnv:  The property: /KOALAEnv.properties is not found ");
			}

			_koalaEnvURL = url.toString();
	     
			//recuperation du contenu de la property
			String stringPathKoalaEnv = getKOALAPropertiesDir();

			// The result points to the KOALA.properties file inside the configured directory, e.g.
			// "/opt/koala" gives "/opt/koala/KOALA.properties" with "/" as separator.
			if(stringPathKoalaEnv != null)
			{
				StringBuffer buf = new StringBuffer();
				buf.append(stringPathKoalaEnv);
				buf.append(System.getProperty("file.separator")+"KOALA.properties");
				_koalaPropDir = buf.toString();
			}
		}
		else
		{    
			//la variable d'environnement est trouvee
			_initType = init_VAR;
			
			String stringPathKoalaEnv = propValue;

			if(stringPathKoalaEnv != null)
			{
				StringBuffer buf = new StringBuffer();
				buf.append(stringPathKoalaEnv);
				buf.append(System.getProperty("file.separator")+"KOALA.properties");
				_koalaPropDir = buf.toString();
							
				//Mise a jour de l'instance statique de logging
				_logger.debug("KoalaEnv: Environment variable or property name:{} found value= {}",propName, _koalaPropDir);
			}
		}
	}
	public static String getKoalaPropertiesPath()
	{
		return _koalaPropDir;
	}
	
	public boolean getStatusOfInit()
	{
		return _initStatus;
	}
	
	private String getKOALAPropertiesDir() throws KoalaEnvException
	{
		int buffLen = 0;
		byte[] buff = null;
		String content = null;

		//recherche du contenu de la property KOALAEnv.properties
		InputStream propertieStream = getClass().getResourceAsStream("/KOALAEnv.properties");

		//comportement si le fichier KOALAEnv.properties n est pas trouve
		if(propertieStream == null) throw new KoalaEnvException("KoalaEnv:  Load properties file:/KOALAEnv.properties Not found\n");

		try
		{
			DataInputStream readedData = new DataInputStream(propertieStream);
			// available() is taken as the full resource length, so the whole file is read in one
			// buffer.
			buffLen = readedData.available();
			buff = new byte[buffLen];
			readedData.readFully(buff);
			readedData.close();
			// Uses the platform default charset.
			content = new String(buff);
			//analyse de la chaine contenu dans le fichier
			StringTokenizer st = new StringTokenizer(content,"=");
			//un token contient KOALAEnv
			String envKey = st.nextToken();
			//un token contient le repertoire des fichiers Koala.properties
			String token = st.nextToken();
			return token.trim();
		}
		catch(IOException e) 
		{ 
			_logger.catching(e);
			throw new KoalaEnvException("KoalaEnv:  Load properties file:/KOALAEnv.properties Error\n"+e.getMessage());
		}
		finally
		{
        	// The stream is closed again here; this also covers the case where reading fails
        	// before the first close.
        	try
        	{
        		if ( propertieStream != null )
        		{
        			propertieStream.close();
        			propertieStream = null;
        		}
        	}
        	catch( IOException exp) {}
		}
	}
	
	/**
	 * Information sur la gestion de l'environnement
	 */
	public static String printInfo()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<env>\n");
		buf.append("<koalaInitStatus value=\"" + _initStatus + "\" />\n" );
		buf.append("<koalaInitType value=\"" + _initType + "\" />\n" );
		if(_koalaEnvURL != null)
		{
			buf.append("<koalaEnvPath value=\"" + _koalaEnvURL + "\" />\n" );
		}
		else
		{
			buf.append("<koalaEnvPath value=\"" + null + "\" />\n" );
		}

		if(_koalaPropDir != null)
		{
			buf.append("<koalaPropertiesPath value=\"" + _koalaPropDir + "\" />\n" );
		}
		else
		{
			buf.append("<koalaPropertiesPath value=\"null\" />\n" );
		}
		buf.append("</env>\n");
		
		if(_DaemonProperties != null)
		{
			//Proprietes
			buf.append("<propertiesList>\n");
			
			buf.append("<property name=\"poolSize\" value=\"" + _DaemonProperties.getInitPoolSize() + "\" />\n" );
			buf.append("<property name=\"portBase\" value=\"" + _DaemonProperties.getPortBase() + "\" />\n" );
			buf.append("<property name=\"hostName\" value=\"" + _DaemonProperties.getDaemonHostname() + "\" />\n" );
			buf.append("<property name=\"ReRoute\" value=\"" + _DaemonProperties.isNoCheckOptionDeclared() + "\" />\n" );
			buf.append("<property name=\"maxCon\" value=\"" + _DaemonProperties.getConMax() + "\" />\n" );
			
			buf.append("</propertiesList>\n");
		}
		return buf.toString();
	}
	
	//Instance statique LOGGING
	private static final XLogger _logger			= XLoggerFactory.getXLogger("KOALATrace");
	private static final String	 PREFIX_MSG		= "KoalaEnv: ";

	//Chemin d'un repertoire situe sur un DISK dans lequel se trouve le fichier KOALA.properties
	private static String _koalaPropDir = null;
	
	//Chemin d'un repertoire situe dans un JAR dans lequel se trouve le fichier KOALAEnv.properties
	private static String _koalaEnvURL = null;	

	//constante informant de l'initialisation
	private static boolean _initStatus = false;
	/**
	 * 0 until a constructor runs, then init_JAR (1) or init_VAR (2).
	 */
	private static int	   _initType = 0;
	//utilisation d'une variable d'environnement CLEF Valeur s'avere positive
	private static final int	   init_VAR = 2;
	//utilisation de la PROPERTIES KOALAEnv.properties pour rechercher le repertoire des fichiers KOALA.properties
	private static final int	   init_JAR = 1;

	private static IKoalaDaemonProperties	_DaemonProperties = null;

}
