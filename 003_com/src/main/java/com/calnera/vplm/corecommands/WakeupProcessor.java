/*
 * Answers a client wake-up request by reading key=value properties from the request stream, then
 * writing back a status code and, depending on it, the security ticket and the HTTP session id.
 * appExecute calls loadProperties first, and a failure there is only traced, so the reply is still
 * written with an empty property map. The code is 0 without a session id, 1 with one, and 2 when
 * the client also sent a non-empty getsession property.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.plmsecurity.util.ProbeBeginEnd;
import com.lanvebex.vplm.util.PLMStatisticImpl;
import com.lanvebex.vplmsecurity.PLMSecurityLoginSession;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;
import java.util.HashMap;

public class WakeupProcessor extends SpecificProcessor
{

    protected static final Logger _log              = Logger.getLogger(WakeupProcessor.class);

    private static final String _gsSEP                  = "=";

    @Override
    public boolean isLogin() throws Exception
    {
        // pas de réveil si login
        return false;
    }

	/**
     * Récupère chaque property envoyé par le client.
     * @param in
     * @param properties
     * @throws IOException
     * @throws IllegalArgumentException
     */
    private void loadProperties(CATISidlInputStream in, HashMap<String, String> properties) throws IOException, IllegalArgumentException
    {
    	if (in == null)
    	{
    		throw new IllegalArgumentException("no input stream");
    	}
		
		try
		{
			in.open();
	    	// Each entry is preceded by an int, so the loop keeps reading strings while that int
	    	// is positive and stops at the first zero or negative one.
	    	while (in.readInt() > 0)
	    	{
	    		String val = in.readString();
	    		int pos = val.indexOf(_gsSEP);
	    		// Entries without '=' or starting with it are skipped; for example
	    		// "GetSession=yes" is stored under "getsession" with value "yes", and a repeated
	    		// key keeps its last value.
	    		if (pos > 0)
	    		{
	    			String key = val.substring(0,pos);
	    			String value = val.substring(pos+_gsSEP.length());
	    			_log.debug("property[{}] = {}", new Object[]{key, value});
                    properties.put(key.toLowerCase(), value);
	    		}
	    	}
		}
		finally
		{
			// Close errors are swallowed here so that a close failure never replaces an exception
			// thrown by the read loop.
			try
			{
				in.close();
			}
			catch(Exception e)
			{;}
		}
    }

    
    /**
     * renvoi le token et la session.
     */
	@Override
	public void appExecute(VPLMContext session, CATISidlRequest in, CATISidlResponse out) throws Exception
	{
        String sProcessorName = "WakeupProcessor";
        ProcessorTraces traces = ProcessorTraces.getInstance(sProcessorName, session);

    	// lecture des propriétés
    	HashMap<String, String> properties = new HashMap<String, String>();
		try
		{
			traces.traceDebug("load properties");
			loadProperties(in.getInputStream(), properties);
		}
		catch(Exception e)
		{
			traces.traceException("load properties", e);
		}
		// ecriture de la reponse
		CATISidlOutputStream stream = null;
		try
		{
			stream = out.getOutputStream();
			stream.open();
			int code = 0;
			String sessionid = "";
			// Any exception in this block, such as a missing session or property, leaves code at
			// the value reached so far, 0 or 1.
			try
			{
				sessionid = in.getRequest().getSession().getId();
				if (sessionid.length() > 0)
				{
					code = 1;
					// code == 2 si la session est demandée
					if (!properties.get("getsession").isEmpty())
					{
						code = 2;
					}
				}
			}
			catch(Exception e)
			{;}
			// retour le code.
			stream.writeString( new Integer(code).toString() );
			// The reply order is the code, then the ticket for that session id when code is above
			// 0, then the session id itself only at code 2.
			if (code > 0)
			{
			// retour du token
			// get custom probe from thread scope
            ProbeBeginEnd pLogin = PLMStatisticImpl.get();
				String token = PLMSecurityLoginSession.getTicket(sessionid);
				stream.writeString( token );
				// le dump des probes :
				pLogin.put("token" , token);
				if (code >= 2)
				{
					// retour de l'id de session
					stream.writeString(sessionid);
				    pLogin.put("session", sessionid);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.out);
            throw e;
		}
		finally
		{
			try
			{
				stream.close();
			}
			catch(Exception e)
			{;}
		}
	}

}
