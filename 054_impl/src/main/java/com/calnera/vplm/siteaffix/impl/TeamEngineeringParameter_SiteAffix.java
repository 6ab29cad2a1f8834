/*
 * Reads and writes a team site affix kept in the database expression VPLMTeamSiteAffix, behind a
 * named-parameter accessor and a parameter interface. GetValue prints the expression; if it holds
 * "TBD" or "InterfixNotSpecified", it opens a separate frame context to fill in a value and
 * commits it. Every write, including the reset to "TBD", goes through SetTeamSiteAffix, which runs
 * an MQL modify through a JPO and returns 0 on success or 4 on any failure.
 */
package com.calnera.vplm.siteaffix.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.FrameworkUtil;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import java.util.Random;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_SiteAffix implements ITeamEngineeringParameter,IParamAccessor{

	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_SiteAffix.class);

	private String _Name = "TeamEngineeringParameter_SiteAffix";
	/**
	 * Never assigned here, so GetPossibleValues returns null.
	 */
	private String[] _PossibleValues = null;
	
	public String getValue(final Context ctx, final String name ) {
		
		try {

			// Only the name held in _Name is accepted; any other name, or any failure inside
			// GetValue, is logged and yields null.
			if(!name.equals(_Name))
				throw new MatrixException("Parameter value "+ name +" is not valid");

			return GetValue(ctx);

		} catch (Exception e) {
            _log.catching(e);
            e.printStackTrace();
		}
		return null;
	}

	public String GetName() throws Exception {

		return _Name;
	}

	public String[] GetPossibleValues() throws Exception {

		return _PossibleValues;
	}

	public int SetValue(Context ctx, String value) throws Exception {

		return SetTeamSiteAffix(ctx,value);
	}

	public String GetValue(Context ctx) throws Exception {	

		Context frameCtx = null;
		try {

			if (ctx == null)
				throw new MatrixException("Context is null");
			
			String slValue ="";
			
			slValue = MqlUtil.mqlCommand(ctx, "print expression $1 select value dump", new String[] { "VPLMTeamSiteAffix" }).trim();
			// Affix not yet initialized: derive it from the tenant (cloud) or generate one (on premise)
			if (slValue.equals("TBD") || slValue.equals("InterfixNotSpecified")) {
				
				// The update runs in its own frame context, started and committed apart from the
				// caller's context and shut down in the finally block.
				frameCtx = ctx.getFrameContext("TeamSiteAffix");
				if(frameCtx == null) {
					throw new MatrixException("Frame context is null");
				}
				frameCtx.start(true);
				
				if(!FrameworkUtil.isOnPremise(frameCtx)) {
					slValue = frameCtx.getTenant();
					SetTeamSiteAffix(frameCtx,slValue);				
				}
				else {
					// On premise, "TBD" is returned unchanged; only "InterfixNotSpecified" gets a
					// random value from 0 to 99999999, stored as its decimal string.
					if(slValue.equals("InterfixNotSpecified")) {
						slValue = Integer.toString(new Random().nextInt(100000000));
						SetTeamSiteAffix(frameCtx,slValue);	
					}
				}
				
				frameCtx.commit();
			}

			return slValue;
			
		} catch (MatrixException e) {
            _log.catching(e);
            e.printStackTrace();
		} finally {
			if(frameCtx != null) {
				System.out.println("GetValue - frameCtx.shutdown ");
				frameCtx.shutdown();
			}
		}
		return null;
	}

	public int RestoreFactoryDefault(Context ctx) throws Exception {

		 return SetTeamSiteAffix(ctx,"TBD");
	}
	
	private int SetTeamSiteAffix(Context ctx, String value) throws Exception {

		try {

			if (ctx == null)
				throw new MatrixException("ERROR: Context is null");

			String slExpr = "VPLMTeamSiteAffix";
			// A nonzero result from the JPO call becomes an exception, which the catch below turns
			// into return code 4.
			if(0 != JPO.invokeLocal(ctx,"TeamSecuritySetup_mxJPO", null,"mqlCommand",new String[] { "modify expression $1 value $2", slExpr, value })) {
				throw new Exception("ERROR: Unable to update expression "+slExpr +" with value "+value);
			}
			
			return 0;

		} catch (Throwable e) {
            _log.catching(e);
            e.printStackTrace();
		}
		return 4;
	}
	
}
