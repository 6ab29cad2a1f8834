/*
 * Handles the GetSecurityEnv command. run loads named parameters from the request stream and
 * checks that operation is PLMGetSecurityEnv. It then passes the security token, every parameter
 * and the response stream to the security manager, which writes the reply. RPE values are set up
 * first and cleaned in finally, so cleanup also runs when loading, the check or the manager fails.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.vplm.session.VPLMContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;

public class GetSecurityEnvProcessor extends SuperProcessor {
	
	public GetSecurityEnvProcessor() throws Exception{ }
	
	@Override
	public void run(VPLMContext vplm, CATISidlSession session, InputStream in, OutputStream out) throws Exception {
		// Initialize all RPE Values
		try{
			initRPEValues(vplm._Ctx);
			LogonParmMgt lpm = new LogonParmMgt();
			lpm.load(in);
			
			//To print input parameters
			ProcessorTraces Traces = null;
			if (ProcessorTraces._isActive) {
				Traces = ProcessorTraces.getInstance("GetSecurityEnvProcessor", vplm);
				Enumeration enumTable = lpm.propertyNames();
				StringBuffer sb = new StringBuffer("Arguments input: ");
				while (enumTable.hasMoreElements()) {
					String inputKey = (String) enumTable.nextElement();
					// The pwd parameter is kept out of the debug trace; every other value is
					// traced as key=value.
					if (!inputKey.equals("pwd"))
						sb.append(inputKey + "=" + lpm.getProperty(inputKey) + " ");
				}
				sb.append("");

				if (Traces!=null) Traces.traceDebug(sb.toString());
			}
			//End print IP
			
			String    operation = lpm.getProperty("operation");
			
			// Any other operation fails with IllegalStateException, after which the finally block
			// still cleans up.
			if (operation.equals("PLMGetSecurityEnv"))
			{
				if (Traces!=null) Traces.traceDebug("In PLMGetSecurityEnv block");			
				
				String securityToken = lpm.getProperty("securityToken");
				HashMap<String, String> map = new HashMap();
				
				// The map receives every parameter, pwd and securityToken included.
				Enumeration enumTable = lpm.propertyNames();
				while(enumTable.hasMoreElements()){
					String inputKey = (String)enumTable.nextElement();
					map.put(inputKey, lpm.getProperty(inputKey));
				}
				
				executeGetSecurityEnv(vplm, securityToken, out, session, map);
				
				if (Traces!=null) Traces.traceDebug("Ended PLMGetSecurityEnv block");		
			}
			else
				throw new IllegalStateException("Unknown Cmd:"+operation+"Received");
		}
		finally { 
			cleanRPEValues(vplm._Ctx);
		}
	}

	
	private void executeGetSecurityEnv(VPLMContext ctx, String securityToken, OutputStream out, CATISidlSession session, HashMap<String, String> map) throws IOException {
		PLMSecurityManager mgr = null;
		try {
		
			mgr = new PLMSecurityManager(ctx._Ctx);
		
			mgr.loadSecurityEnv(securityToken, out, map);
		
		}catch (SecurityException _Exc) {
			_Exc.printStackTrace(System.err);
			// A SecurityException is wrapped with one message parameter that holds its message.
			CATSidlException pe = new CATSidlException(_Exc, "PLMProcessorLogon", "PLMProcessorPLMSecurityManager_00001");
			pe.setNbParam(1,1);
			pe.setMessageParam(1,1,_Exc.getMessage());
			throw pe;
		}
	}

	@Override
	public boolean isScrambling() throws Exception{
		return false;
	}

	@Override
	public String getName() {
		return "GetSecurityEnv";
	}
}
