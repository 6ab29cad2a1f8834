/*
 * Runs the predefined change-maturity control over the objects stored through setObjects, and
 * throws on the first problem it meets. Each object's state sequence is validated first. Then each
 * consecutive pair of states is passed to a promotion or demotion check routine through a local
 * JPO call. Each object needs setIsPromoted called before this runs.
 */
package com.calnera.vplm.teamengineering.security;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The <code>TEEngineChangeMaturityPredefinedCtrl</code> class contains predefined control for changing maturity of engineering objects
 */

public class TEEngineChangeMaturityPredefinedCtrl extends TEEngineChecker {
	private static final XLogger _log                = XLoggerFactory.getXLogger("TEEngineChangeMaturityPredefinedCtrl");
	private static final String  _empty_str          = "";

	public void executeCtrl( Context context ) throws Exception {

		// The tenant is only logged, and an absent or empty one is shown as ON_PREMISE_TENANT.
		String context_tenant = context.getTenant();
		if (null == context_tenant || _empty_str.equals(context_tenant)) {
			context_tenant = "ON_PREMISE_TENANT";
		}
		
		_log.debug("executeCtrl - Tenant = {}", context_tenant );
		
		if (null == _objects || _objects.size() == 0)
	    	throw new Exception("ERROR: No object found for change maturity control");
		
		_log.debug("executeCtrl - _objects.size() = {}", _objects.size() );

		new JPO();
		String msg = _empty_str;
		Iterator it = _objects.entrySet().iterator();
		// A non-empty msg ends the object loop, and every error path also breaks out directly.
		while (it.hasNext() && msg.isEmpty()) {
			Map.Entry pairs = (Map.Entry) it.next();
			TEEngineObject obj = (TEEngineObject) pairs.getValue();
			// For example [A] or [A, A] is rejected before any check is invoked.
			if (incompleteStatesPath(obj)) {
				msg = "ERROR: Undefined or malformed states sequence";
				break;
			}
			List<String> states = obj.getStateSequence();
			
			// idx points at the successor of st: for [A, B, C] the pairs A→B and B→C are checked,
			// then at C idx reaches 3 and the loop breaks.
			int idx = 0;
			for (String st : states) {
				String target_maturity = _empty_str;
				String result_maturity = _empty_str;
				
				idx++;
				if (idx < states.size()) {
					String from = st;
					String to   = states.get(idx);
					
					String id      = obj.getSelectables().getSelectData( TEEngineSelectables.ID_SELECTABLE );
					String type    = obj.getSelectables().getSelectData( TEEngineSelectables.TYPE_SELECTABLE );
					String policy  = obj.getSelectables().getSelectData( TEEngineSelectables.POLICY_SELECTABLE );
					String kindOf  = obj.getSelectables().getSelectData( TEEngineSelectables.KINDOF_PLMENTITY_SELECTABLE );
					String mibPol  = obj.getSelectables().getSelectData( TEEngineSelectables.MIB_SELECTABLE );
					String physici = obj.getSelectables().getSelectData( TEEngineSelectables.PHYSICALID_SELECTABLE );

					_log.debug("executeCtrl - ctrl on {} / {} -> {} / {} / {} / {} / {}", id, from, to, type, policy, kindOf, physici, mibPol);
					
					// An object whose MIB selectable reads TRUE has no check run.
					if (! "TRUE".equals(mibPol)) {
						try {
							String method = "MainEntryPromotionChecks";
							// isPromoted throws when setIsPromoted was never called, and that
							// message becomes the control's error below.
							if (! obj.isPromoted())
								method = "MainEntryDemotionChecks";
							
							String args[] = new String[] {id, from, to, type, policy, kindOf, physici};
							
							// a non-zero return code means the checks failed
							if ( Integer.valueOf(JPO.invokeLocal(context, "VTCPredefinedPromotionChecks_mxJPO", null, method, args)).hashCode() != 0 )
								throw new Exception("ERROR: change maturity control did not pass");
							
						} catch (Throwable th) {
							// Any failure, including a failed check result, becomes the message
							// and stops the pair loop.
							msg = th.getMessage();
							break;
						}
					}
				} else
					break;
			}
		}
		_log.debug("executeCtrl - Msg = {}", msg);
		if (!msg.isEmpty())
			throw new Exception(msg);
	}

	/**
	 * Returns true for a null or single-state sequence, or one with a null, empty or repeated
	 * adjacent state.
	 */
	private boolean incompleteStatesPath(TEEngineObject obj) {
		boolean retVal = false;
		List<String> states = obj.getStateSequence();
		if (null == states || states.size() < 2)
			retVal = true;
		else {
			for (int i = 1; i < states.size(); i++) {
				String pre = states.get(i - 1);
				String post = states.get(i);
				if (null == pre || pre.isEmpty() || null == post || post.isEmpty() || post.equals(pre)) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
}
