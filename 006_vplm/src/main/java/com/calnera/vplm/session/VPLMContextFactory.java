/*
 * Builds VPLMContext objects through three static overloads that forward their arguments unchanged
 * to VPLMContext constructors, differing only in the dynamics flag and an optional SIDL request.
 */
package com.calnera.vplm.session;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;

import matrix.db.Context;

public class VPLMContextFactory {

	/**
	 * The only overload where the caller chooses with_dynamics.
	 */
	public static VPLMContext create( Context context, 
			                        ClientInfo client_info, 
			                        VPLMTrace vplm_trace, 
			                        VPLMSession vplm_session, 
			                        boolean with_dynamics)
	{
		return new VPLMContext(context, client_info, vplm_trace, vplm_session, with_dynamics);
	}

	public static VPLMContext create( Context context, 
			                        ClientInfo client_info, 
			                        VPLMTrace vplm_trace, 
			                        VPLMSession vplm_session)
	{
		// Dynamics default to off here, so callers needing them must use the boolean overload.
		boolean with_dynamics = false;
		return new VPLMContext(context, client_info, vplm_trace, vplm_session, with_dynamics);
	}

	public static VPLMContext create( Context context, 
			                        ClientInfo client_info, 
			                        VPLMTrace vplm_trace, 
			                        VPLMSession vplm_session,
			                        CATISidlRequest sidlRequest)
	{
		boolean with_dynamics = false;
		// Uses the constructor that also takes the SIDL request; dynamics stay off.
		return new VPLMContext (context, client_info, vplm_trace, vplm_session, sidlRequest, with_dynamics);
	}
}// CLS:VPLMContextFactory
