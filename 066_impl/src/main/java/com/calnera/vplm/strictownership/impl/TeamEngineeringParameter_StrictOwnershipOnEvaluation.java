package com.calnera.vplm.strictownership.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Same contract as the Definition parameter, but this class reads and writes the expression
 * VPLMStrictOwnership_Evaluation.
 */
public class TeamEngineeringParameter_StrictOwnershipOnEvaluation implements ITeamEngineeringParameter, IParamAccessor {

	/**
	 * Logger for Trace
	 */
	public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_StrictOwnershipOnEvaluation.class);

	/**
	 * Name of the parameter
	 */
	private String		_Name			= "TeamEngineeringParameter_StrictOwnershipOnEvaluation";

	/**
	 * Private array of possible values
	 */
	private String[]	_PossibleValues	= { "EnableStrictOwnershipAbility", "DisableStrictOwnershipAbility" };

	/**
	 * To get the value of the parameter(GetValue is generic way). Not a part of the ITeamEngineeringParameter Interface
	 * 
	 * @return The current value of the parameter, or null if the name does not match or reading fails
	 */
	@Override
	public String getValue(Context iContext, String parameterName) {
		String val = null;
		try {
			// Any exception, including a null parameterName, is swallowed here, so a wrong name
			// and a failed read both return null.
			if (parameterName.equals(_Name)) {
				val = GetValue(iContext);
			}
		} catch (Exception exp) {
		}
		return val;
	}

	/**
	 * To get the Name of the parameter
	 * 
	 * @return The name of the parameter
	 */
	public String GetName() throws Exception {
		return _Name;
	}

	/**
	 * To get the list of possible values on the parameter
	 * 
	 * @return The list of possible values
	 */
	public String[] GetPossibleValues() throws Exception {
		// Returns the backing array itself, not a copy, so changes to it alter validation.
		return _PossibleValues;
	}

	/**
	 * To set the value of the parameter
	 * 
	 * @param iValue
	 *            New value of the parameter
	 * @return integer value for success or failure. 0 for success and non-zero for failure
	 */
	public int SetValue(Context iContext, String iValue) throws Exception {
		try {
			return ApplyVPLMStrictOwnership(iContext, iValue);
		}
		catch (MatrixException exp) {
			// Only MatrixException becomes 1; other exceptions propagate to the caller.
			return 1;
		}
	}

	/**
	 * To get the value of the parameter
	 * 
	 * @return The current value of the parameter
	 */
	public String GetValue(Context iContext) throws Exception {
		String result = null;
		if (null == iContext) {
			if (_trace.isDebugEnabled())
				_trace.debug("StrictOwnershipOnEvaluation::GetValue --> Context is null");
			return result;// Context is null
		}
		try {
			MQLCommand cmd = new MQLCommand();
			cmd.executeCommand(iContext, "print expression $1 select value dump",
					new String[] { "VPLMStrictOwnership_Evaluation" });

			// Only an exact "true" or "false" after trim is recognised; any other stored text
			// gives null, as a failed read does.
			if (cmd.getResult().trim().equals("true")) {
				return "EnableStrictOwnershipAbility";
			} else if (cmd.getResult().trim().equals("false")) {
				return "DisableStrictOwnershipAbility";
			} else {
				return result;
			}

		}
		catch (MatrixException exp) {
			exp.printStackTrace();
			return result;
		}

	}

	/**
	 * To apply the FactoryDefault value of the parameter
	 * 
	 * @param iContext
	 *            Context
	 * @return integer value for success or failure. 0 for success and non-zero for failure
	 */
	public int RestoreFactoryDefault(Context iContext) throws Exception {
		try {
			// Disabled is the factory default
			return ApplyVPLMStrictOwnership(iContext, "DisableStrictOwnershipAbility");
		}
		catch (MatrixException exp) {
			return 1;
		}
	}

	/**
	 * Not a part of the ITeamEngineeringParameter Interface. To Check for the value being valid
	 */
	private boolean isValidPossibleValue(String iValue) {
		// Matching is exact and case-sensitive, and a null iValue throws NullPointerException.
		boolean isValidValue = false;
		for (int i = 0; i < _PossibleValues.length; i++) {
			if (iValue.equals(_PossibleValues[i]))
				isValidValue = true;
		}
		return isValidValue;
	}

	/**
	 * Not a part of the ITeamEngineeringParameter Interface. To do the actual setting of the strict ownership expression
	 */
	private int ApplyVPLMStrictOwnership(Context iContext, String iValue) throws Exception {
		if (iContext == null) {
			if (_trace.isDebugEnabled())
				_trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + iValue
						+ " : Context is null");
			return 1;
		}
		// Unknown values are rejected before any MQL is built, so the else branch below can only
		// mean Disable and writes "false".
		if (!isValidPossibleValue(iValue)) {
			if (_trace.isDebugEnabled())
				_trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + iValue
						+ " : Parameter value is not valid");
			// Return codes are 0 for success, 1 for a null context, 2 for an invalid value, 3 for
			// command refused and 4 for MatrixException.
			return 2;
		}
		try {
			MQLCommand cmd = new MQLCommand();
			StringBuffer strBuffer = new StringBuffer();

			String expressionName = "VPLMStrictOwnership_Evaluation";

			strBuffer.append("modify expression $1 value ");
			if (iValue.equals("EnableStrictOwnershipAbility")) {
				strBuffer.append("true");
			} else {
				strBuffer.append("false");
			}
			// A false return from executeCommand gives code 3, while a thrown MatrixException
			// gives code 4.
			if (cmd.executeCommand(iContext, strBuffer.toString(), new String[] { expressionName })) {
				if (_trace.isDebugEnabled())
					_trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + iValue
							+ " : successful");
				return 0;
			} else {
				if (_trace.isDebugEnabled())
					_trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + iValue + " : failed");
				return 3;
			}
		}
		catch (MatrixException exp) {
			exp.printStackTrace();
			if (_trace.isDebugEnabled())
				_trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + iValue + " : failed");
			return 4;
		}
	}
}
