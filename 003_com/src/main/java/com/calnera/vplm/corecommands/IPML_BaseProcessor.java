/*
 * Shared run path for IPML stream processors. It loads RPE values into the context, requires a
 * VPLM session, checks its user and clientId with ClientSessionUtil, and only then calls the
 * subclass execute. RPE values are cleaned in finally, whatever the outcome.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.lanvebex.vplmlicensing.ClientSessionUtil;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMSession;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class IPML_BaseProcessor extends SuperProcessor implements CATISidlStreamProcessor{
	private static final XLogger _logger = XLoggerFactory.getXLogger(IPML_BaseProcessor.class);
	
	public abstract void execute(Context ctx, CATISidlSession session, InputStream is, OutputStream os) throws Exception;
	
	public void run(VPLMContext session, CATISidlSession sidlSession, InputStream is, OutputStream os) throws Exception{
	    
		try{
			initRPEValues(session._Ctx);
			VPLMSession vplmSession = session._VPLMSession;
			if(vplmSession==null) throw new IllegalArgumentException("VPLM Session is null");
			String user = vplmSession.get ("user");		    
			String clientId = vplmSession.get("clientId");
			ClientSessionUtil.check(session._Ctx, user, clientId);
			try{
				execute(session._Ctx, sidlSession, is, os);
			}catch(Throwable t){
				_logger.catching(t);
				// Failures from execute are logged here, and any that are not a CATSidlException
				// are logged again by the outer handler before being rethrown.
				throw t;
			}        
		}catch(CATSidlException ce){
			throw ce;
		}catch(Exception e){
			_logger.catching(e);
			throw e;
		}finally{
			cleanRPEValues(session._Ctx);
		}
	}

}
