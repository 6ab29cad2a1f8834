/*
 * Reads and writes one MQL global expression, OrganizationPublicAccess, and maps its
 * "true"/"false" value to one of two parameter value strings. getValue checks the requested name
 * and then calls GetValue, which prints the expression and translates the output. SetValue and
 * RestoreFactoryDefault both go through ApplyVPLMStrictExtPubAccess, which checks the context and
 * the value before running "modify expression". Results come back as integer codes. The only
 * shared state is the fixed name and value array.
 */
package com.calnera.vplm.strictextpubaccess.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <B>TeamEngineeringParameter_StrictExtPubAccess</B> implements IParamAccessor for managing "OrganizationPublicAccess" MCS Global Expression.<br>
 * <ul>
 * <li>EnableOrganizationPublicAccessAbility : OrganizationPublicAccess expression is set to true.</li>
 * <li>DisableOrganizationPublicAccessAbility : OrganizationPublicAccess expression is set to false.</li>
 * </ul>
 * 
 */
public class TeamEngineeringParameter_StrictExtPubAccess implements ITeamEngineeringParameter, IParamAccessor {
	
	/**
	 * Every debug call below is guarded by isDebugEnabled, so the message strings are only
	 * concatenated when debug logging is on.
	 */
	public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_StrictExtPubAccess.class);
	
	/**
	 * GetName returns this name and getValue compares against it, so a request for any other name
	 * gets null.
	 */
	private String _Name = "TeamEngineeringParameter_StrictExtPubAccess";
	/**
	 * Only the first entry writes "true" in ApplyVPLMStrictExtPubAccess; any other accepted value
	 * writes "false".
	 */
	private String[] _PossibleValues = { "EnableOrganizationPublicAccessAbility",
			"DisableOrganizationPublicAccessAbility" };

	public String getValue(Context context, String paramName) {
		String _paramValue = null;
		try {
			// A null paramName throws NullPointerException here, and the empty catch turns it,
			// like any exception from GetValue, into a null result.
			if (paramName.equals(_Name)) {
				_paramValue = this.GetValue(context);
			}
		} catch (Exception e) {
		}
		return _paramValue;
	}
	
	public String GetName() throws Exception {
		return _Name;
	}
	
	public String[] GetPossibleValues() throws Exception {
		return _PossibleValues;
	}
	
	/**
	 * Apply or don't apply strict compliance of external public access wrt/ the
	 * configured mode
	 * 
	 * @return 0 on success, 1 on failure, 2 for an invalid value, 3 if the
	 *         command failed, 4 on internal error
	 */
	public int SetValue(Context ctx, String configuredParameter) throws Exception {
		// On a MatrixException the caller gets 1, the same code as a null context. Other
		// exceptions propagate because only MatrixException is caught.
		int rc = 1;
		try {
			rc = ApplyVPLMStrictExtPubAccess(ctx, configuredParameter);
		}
		catch (MatrixException e) {
			rc = 1;
		}
		return rc;
	}
	
	/**
	 * Retrieves the current strict compliance parameter value.
	 * 
	 * @return "EnableOrganizationPublicAccessAbility" or :
	 *         "DisableOrganizationPublicAccessAbility" or null if unknown.
	 */
	public String GetValue(Context ctx) throws Exception {
		String rc = null;
		// With no context, no command runs and the value is reported as unknown (null).
		if (ctx == null) {
			if(_trace.isDebugEnabled()) {
				_trace.debug("StrictExtPubAccess::GetValue --> Context is null");
			}
			return rc;
		}
		try {
			MQLCommand command = new MQLCommand();
			// get OrganizationPublicAccess expression value
			command.executeCommand(ctx, "print expression $1 select value dump",
					new String[] { "OrganizationPublicAccess" });
			String value = command.getResult();
			// Trimming makes output such as "true\n" map to EnableOrganizationPublicAccessAbility.
			// Any other text leaves rc null.
			if (value.trim().equals("true"))
				rc = "EnableOrganizationPublicAccessAbility";
			else if (value.trim().equals("false"))
				rc = "DisableOrganizationPublicAccessAbility";
		}
		catch (MatrixException e) {
			// A failed command also yields null, so callers cannot tell a failure apart from an
			// unrecognised value.
			e.printStackTrace();
		}
		return rc;
	}
	
	/**
	 * Restore the default mode "DisableOrganizationPublicAccessAbility".
	 */
	public int RestoreFactoryDefault(Context ctx) throws Exception {
		int rc = 1;
		try {
			// The factory default writes "false" to the expression.
			rc = ApplyVPLMStrictExtPubAccess(ctx, "DisableOrganizationPublicAccessAbility");
		}
		catch (MatrixException e) {
			rc = 1;
		}
		return rc;
	}
	
	private boolean isValidPossibleValue(String paramValue) {
		boolean isPossible = false;
		for (int i = 0; i < _PossibleValues.length; i++) {
			// The loop does not stop at the first match. A null paramValue throws here, and that
			// exception escapes SetValue because it is not a MatrixException.
			if (paramValue.equals(_PossibleValues[i])) {
				isPossible = true;
			}
		}
		return isPossible;
	}
	
	/**
	 * Apply the configured value.
	 * 
	 * @return 0 on success, 1 if the context is null, 2 for an invalid value,
	 *         3 if the command failed, 4 on internal error
	 */
	private int ApplyVPLMStrictExtPubAccess(Context ctx,
			String configuredParamValue) throws Exception {
		// This initial value of 1 is only returned on the null-context path. Every later path sets
		// 0, 2, 3 or 4.
		int rc = 1;
		if (ctx == null) {
			if(_trace.isDebugEnabled()) {
				_trace.debug("StrictExtPubAccess::ApplyVPLMStrictExtPubAccess --> " + configuredParamValue + " : Context is null");
			}
			return rc;
		}
		boolean isPossibleParamValue = isValidPossibleValue(configuredParamValue);
		if(isPossibleParamValue == false) {
			if(_trace.isDebugEnabled()) {
				_trace.debug("StrictExtPubAccess::ApplyVPLMStrictExtPubAccess --> " + configuredParamValue + " : Parameter value is not valid");
			}
			rc = 2;
			return rc;
		}
		try {
			MQLCommand command = new MQLCommand();
			StringBuffer sb = new StringBuffer();
			String aExpressionName = "OrganizationPublicAccess";
			// set OrganizationPublicAccess expression value			
			sb.append("modify expression $1 value ");
			if(configuredParamValue.equals("EnableOrganizationPublicAccessAbility")) {
				sb.append("true");
			}
			else {
				sb.append("false");
			}
			// executeCommand reports failure through its boolean result, which maps to 3. A thrown
			// MatrixException is handled separately below and maps to 4.
			boolean success = command.executeCommand(ctx, sb.toString(), new String[] { aExpressionName });
			if (success) {
				rc = 0;
				if(_trace.isDebugEnabled()) {
					_trace.debug("StrictExtPubAccess::ApplyVPLMStrictExtPubAccess --> " + configuredParamValue + " : successful");
				}
			}
			else {
				rc = 3;
				if(_trace.isDebugEnabled()) {
					_trace.debug("StrictExtPubAccess::ApplyVPLMStrictExtPubAccess --> " + configuredParamValue + " : failed");
					_trace.debug("StrictExtPubAccess::ApplyVPLMStrictExtPubAccess --> " + configuredParamValue + " : Check user privilege / DB readiness / Licences / ...");
					_trace.debug("StrictExtPubAccess::ApplyVPLMStrictExtPubAccess --> " + configuredParamValue + " : You may relaunch the command");
				}
			}
		}
		catch (MatrixException e) {
			rc = 4;
			e.printStackTrace();
			if(_trace.isDebugEnabled()) {
				_trace.debug("StrictExtPubAccess::ApplyVPLMStrictExtPubAccess --> " + configuredParamValue + " : failed");
				_trace.debug("StrictExtPubAccess::ApplyVPLMStrictExtPubAccess --> " + configuredParamValue + " : Check user privilege / DB readiness / Licences / ...");
				_trace.debug("StrictExtPubAccess::ApplyVPLMStrictExtPubAccess --> " + configuredParamValue + " : You may relaunch the command");
			}
		}
		return rc;
	}
}
