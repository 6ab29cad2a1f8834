package com.calnera.vplm.koala.pool;

/**
 * Factory to get a single access to the connection pool according
 * the two mode reroute or no reroutemode.
 */
public class KoalaConnectionPoolFactory 
{
	// A connection parameter class implementation 
	synchronized public static IKoalaConnectionPool getInstance(IKoalaDaemonProperties config)
	{
		// Choose the instance pool according to the mode reroute or not reroute
		if (config !=null)
		{
			// Reroute mode gets its own pool class; each branch returns that class's single
			// instance.
			if (config.isNoCheckOptionDeclared())
			{
				return KoalaConnectionPoolNoCheck.getInstance(config);
			}
			else
			{
				return KoalaConnectionPool.getInstance(config);
			}
		}
		
		// A null config returns no pool rather than throwing.
		return null;
	}
	
	
}
