package com.calnera.vplm.teamengineering.security;

import matrix.db.Context;
import matrix.db.MQLCommand;

/**
 * The <code>TEEnginePolicy</code> defines the basic structure of the policy and includes
 * baseline mapping properties
 */

public class TEEnginePolicy {

	private static String PRIVATE  = "Private";
	private static String INWORK   = "InWork";
	private static String FROZEN   = "Frozen";
	private static String RELEASED = "Released";
	private static String OBSOLETE = "Obsolete";

	private String _policyBaselineCategory;
	private String _policyBaselineMappedPrivateState;
	private String _policyBaselineMappedInWorkState;
	private String _policyBaselineMappedFrozenState;
	private String _policyBaselineMappedReleasedState;
	private String _policyBaselineMappedObsoleteState;
	
	/**
	 * <code>TEEnginePolicy</code> default public constructor
	 * 
	 * @param context    the Matrix <code>Context</code> object
	 * @param policyName the <code>String</code> policy name 
	 */
	public TEEnginePolicy(Context context, String policyName) throws Exception {

		MQLCommand mqlCmd = new MQLCommand();
		
		mqlCmd.executeCommand(context, "print policy $1 select $2 dump", new String[]{policyName, "property[BaselineContentCategory].value"});
		_policyBaselineCategory = mqlCmd.getResult().trim();
		// When the category property is missing, the category is derived from state access. The
		// result may still be empty.
		if (_policyBaselineCategory.isEmpty()) {
			// try using the current policy state / user for BaselineContentCategory
			// where property is not yet defined
			_policyBaselineCategory = getCategoryFromUserAccess (context, policyName);
		}

		mqlCmd.executeCommand(context, "print policy $1 select $2 dump", new String[]{policyName, "property[BaselineMappedPrivateState].value"});
		_policyBaselineMappedPrivateState = mqlCmd.getResult().trim();

		mqlCmd.executeCommand(context, "print policy $1 select $2 dump", new String[]{policyName, "property[BaselineMappedInWorkState].value"});
		_policyBaselineMappedInWorkState = mqlCmd.getResult().trim();

		mqlCmd.executeCommand(context, "print policy $1 select $2 dump", new String[]{policyName, "property[BaselineMappedFrozenState].value"});
		_policyBaselineMappedFrozenState = mqlCmd.getResult().trim();

		mqlCmd.executeCommand(context, "print policy $1 select $2 dump", new String[]{policyName, "property[BaselineMappedReleasedState].value"});
		_policyBaselineMappedReleasedState = mqlCmd.getResult().trim();

		mqlCmd.executeCommand(context, "print policy $1 select $2 dump", new String[]{policyName, "property[BaselineMappedObsoleteState].value"});
		_policyBaselineMappedObsoleteState = mqlCmd.getResult().trim();
	}
	
	/**
	 * Get Baseline Content Category associated with a policy
	 * 
	 * @return   a <code>String</code> object
	 */
	public String getBaselineCategory() {
		// Every getter maps an empty property to null, so callers test for null only.
		if (null != _policyBaselineCategory && ! _policyBaselineCategory.isEmpty())
			return _policyBaselineCategory;
		else
			return null;
	}
	
	/**
	 * Get Private state associated with a policy
	 * 
	 * @return   a <code>String</code> object
	 */
	public String getPrivateState() {
		if (null != _policyBaselineMappedPrivateState && ! _policyBaselineMappedPrivateState.isEmpty())
			return _policyBaselineMappedPrivateState;
		else
			return null;
	}
	
	/**
	 * Get InWork state associated with a policy
	 * 
	 * @return   a <code>String</code> object
	 */
	public String getInWorkState() {
		if (null != _policyBaselineMappedInWorkState && ! _policyBaselineMappedInWorkState.isEmpty())
			return _policyBaselineMappedInWorkState;
		else
			return null;
	}
	
	/**
	 * Get Frozen state associated with a policy
	 * 
	 * @return   a <code>String</code> object
	 */
	public String getFrozenState() {
		if (null != _policyBaselineMappedFrozenState && ! _policyBaselineMappedFrozenState.isEmpty())
			return _policyBaselineMappedFrozenState;
		else
			return null;
	}
	
	/**
	 * Get Released state associated with a policy
	 * 
	 * @return   a <code>String</code> object
	 */
	public String getReleasedState() {
		if (null != _policyBaselineMappedReleasedState && ! _policyBaselineMappedReleasedState.isEmpty())
			return _policyBaselineMappedReleasedState;
		else
			return null;
	}
	
	/**
	 * Get Obsolete state associated with a policy
	 * 
	 * @return   a <code>String</code> object
	 */
	public String getObsoleteState() {
		if (null != _policyBaselineMappedObsoleteState && ! _policyBaselineMappedObsoleteState.isEmpty())
			return _policyBaselineMappedObsoleteState;
		else
			return null;
	}
	
	/**
	 * Get logical state 
	 * 
	 * @return   a <code>String</code> object define at State Machine level
	 */
	public String getLogicalState( String realState) {

		// The checks run in the order Private to Obsolete. If two properties map to the same real
		// state, the later match wins. An unmapped state returns null.
		String logicState = null;
		if (null != this.getPrivateState() && this.getPrivateState().equals(realState))
			logicState  = PRIVATE;
		if (null != this.getInWorkState() && this.getInWorkState().equals(realState))
			logicState  = INWORK;
		if (null != this.getFrozenState() && this.getFrozenState().equals(realState))
			logicState  = FROZEN;
		if (null != this.getReleasedState() && this.getReleasedState().equals(realState))
			logicState  = RELEASED;
		if (null != this.getObsoleteState() && this.getObsoleteState().equals(realState))
			logicState  = OBSOLETE;

		return logicState;
	}
	
	/**
	 * Get category for old policies (still using VPLM default states)
	 * 
	 * @param context    the Matrix <code>Context</code> object
	 * @param policyName the <code>String</code> policy name 
	 */
	private String getCategoryFromUserAccess(Context context, String policyName) throws Exception {
		String retVal = "";
		String searchString = "create";
		MQLCommand mqlCmd = new MQLCommand();
		
		mqlCmd.executeCommand(context, "print policy $1 select $2 dump", new String[]{policyName, "state.user[VPLMExperimenter].access"});
		String val = mqlCmd.getResult().trim();
		// This is a substring match on the dumped access of all states, so any access text that
		// contains "create" matches. VPLMExperimenter is tested first, and a match there gives
		// "Evaluation" even if VPLMCreator also matches.
		if (val.indexOf(searchString) != -1)
			retVal  = "Evaluation";
		else {
			mqlCmd.executeCommand(context, "print policy $1 select $2 dump", new String[]{policyName, "state.user[VPLMCreator].access"});
			val = mqlCmd.getResult().trim();
			if (val.indexOf(searchString) != -1)
				retVal  = "Definition";
		}
		
		// Returns an empty string when neither role has create access in any state.
		return retVal;
	}
}
