package com.calnera.vplm.koala.pool;

public final class KoalaDaemonPropertiesForTest extends KoalaDaemonProperties 
{
	 /**
	  * Used as the server URI of every connection built from these properties.
	  */
	 public static final String K_KOALA_DEFAULT_URI = "sdam/SidlChunked?cmd=Sidl+Request";
	 
	 //The Daemon port listening
	 private static int K_DAEMON_PORT_LISTEN_DEFAULT = 70000;
	 
	 //The base of the range of ports
	 private static int K_PORT_BASE_DEFAULT = 40100;
	 
	 //The range of ports (10 in this case)
	 private static int K_PORT_RANGE_DEFAULT = 10;
	
	 public KoalaDaemonPropertiesForTest() throws Exception 
	 {
		 super();

		 //Mise a jour de l'uri du serveur
		 setServerURI(K_KOALA_DEFAULT_URI);
		 
		 //Mise a jour de la taille du pool
		 setInitPoolSize(1);
		 //Mise a jour de l'URL du serveur daemon
		 setDaemonURL("toto", "80");
	}
}
