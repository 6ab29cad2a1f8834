/*
 * Switches the security context of the user's session: appExecute reads key=value properties from
 * the request stream, completes the database context taken from the session attribute
 * ematrix.context if needed, then asks the security manager to switch to the securitycontext value
 * and write its reply to the response stream. Property read errors are only logged, so the switch
 * still runs with whatever was read, possibly a null context name.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.SecurityTokenManagement.SecurityTokenManager;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.vplm.session.VPLMContext;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.util.HashMap;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The <b>SwitchContextProcessor</b> class for switching B&Ps context of user session.
 */
public class SwitchContextProcessor extends SpecificProcessor {

private static final XLogger _logger = XLoggerFactory.getXLogger(SwitchContextProcessor.class);
	
	private static final String _gsSEP = "=";
	
	/**
	 * Reads records while the leading int is positive; each string is split at its first =, with
	 * the key lowercased so a key sent as SecurityContext is found as securitycontext. For example
	 * Ctx=A=B gives key ctx and value A=B; strings with no = or starting with = are skipped, and a
	 * later duplicate key replaces the earlier one.
	 */
	private void loadProperties(CATISidlInputStream p_ipProps, HashMap<String,String> p_hmProps) 
		throws IOException,IllegalArgumentException{
	
		if(p_ipProps == null)
			throw new IllegalArgumentException("no input stream");
		
		try{
			p_ipProps.open();
			String sRead = null;
			int offset = 0; 
			while (p_ipProps.readInt() > 0){
				sRead = p_ipProps.readString();
			
				offset = sRead.indexOf(_gsSEP);
				if(offset > 0)
					p_hmProps.put(sRead.substring(0, offset).toLowerCase(), sRead.substring(offset + 1));	
			}
				
		}finally{
			// The stream is closed even after a read error and close errors are swallowed, so the
			// read exception reaches appExecute.
			try{
				p_ipProps.close();
			}catch(Exception e){}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.calnera.vplm.corecommands.SpecificProcessor#appExecute(com.calnera.vplm.session.VPLMContext, com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest, com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse)
	 */
	@Override
	public void appExecute(VPLMContext m1c, CATISidlRequest p_request, CATISidlResponse p_response) throws Exception {
		
		//get environnement properties
		HashMap<String, String> hmEnv = new HashMap<String, String>();
		try{
			loadProperties(p_request.getInputStream(), hmEnv);
		}catch(Exception e){
			_logger.catching(e);
		}	
		
		CATISidlOutputStream osIS = null;
		try{
			osIS = p_response.getOutputStream();
			osIS.open();
			
			String sSecurityContext = hmEnv.get("securitycontext");
			//to manage security token related to the context
			Context mxCtx = (Context)p_request.getSession().getAttribute("ematrix.context");
			SecurityTokenManager manager = new SecurityTokenManager();
			HttpServletRequest request = p_request.getRequest();
			boolean bUseSL = false;
			
			manager.completeContextIfNecessary(mxCtx, bUseSL, request.getSession(),request);
			
			PLMSecurityManager SecurityMgr = new PLMSecurityManager(mxCtx);
			SecurityMgr.switchContext(sSecurityContext, osIS);
			
		}catch(Exception e){
			_logger.catching(e);
			// Unlike property loading errors, failures once the output stream is open are rethrown
			// to the caller.
			throw e;
		}finally{
			try{
				if(osIS != null)
					osIS.close();
			}catch(Exception e1){}
		}	
	}

	/* (non-Javadoc)
	 * @see com.calnera.vplm.corecommands.SpecificProcessor#avoidFrameContext()
	 */
	@Override
	public boolean avoidFrameContext() { return true; }
}
