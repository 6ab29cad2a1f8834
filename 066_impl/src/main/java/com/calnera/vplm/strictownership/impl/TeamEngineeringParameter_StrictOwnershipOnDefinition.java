package com.calnera.vplm.strictownership.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exposes the MQL expression VPLMStrictOwnership_Definition as a two-valued parameter: "true" maps
 * to EnableStrictOwnershipAbility and "false" maps to DisableStrictOwnershipAbility.
 */
public class TeamEngineeringParameter_StrictOwnershipOnDefinition implements ITeamEngineeringParameter, IParamAccessor {

	/**
	 * Logger for Trace
	 */
	public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_StrictOwnershipOnDefinition.class);

	/**
	 * Name of the parameter
	 */
	private String		_Name			= "TeamEngineeringParameter_StrictOwnershipOnDefinition";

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
			// Any exception, including a null parameterName, is swallowed here, so callers only
			// ever see null and cannot tell a name mismatch from a failed read.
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
		// Returns the internal array itself, so a caller that changes it also changes what
		// isValidPossibleValue accepts.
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
			// Only MatrixException is mapped to 1; other exceptions pass up to the caller.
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
				_trace.debug("StrictOwnershipOnDefinition::GetValue --> Context is null");
			return result;// Context is null
		}
		try {
			MQLCommand cmd = new MQLCommand();
			cmd.executeCommand(iContext, "print expression $1 select value dump",
					new String[] { "VPLMStrictOwnership_Definition" });

			// Only an exact "true" or "false" after trim maps to a value; any other stored text
			// returns null, the same result as a read failure.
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
		// Matching is exact and case-sensitive, and a null iValue throws NullPointerException
		// here.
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
				_trace.debug("StrictOwnershipOnDefinition::ApplyVPLMStrictOwnership --> " + iValue
						+ " : Context is null");
			return 1;
		}
		// This check runs before any MQL is built, so the else branch below only ever sees the
		// Disable value and writes "false".
		if (!isValidPossibleValue(iValue)) {
			if (_trace.isDebugEnabled())
				_trace.debug("StrictOwnershipOnDefinition::ApplyVPLMStrictOwnership --> " + iValue
						+ " : Parameter value is not valid");
			// Return codes are 1 for a null context, 2 for a value not in _PossibleValues, 3 for
			// command refused and 4 for MatrixException, with 0 for success.
			return 2;
		}
		try {
			MQLCommand cmd = new MQLCommand();
			StringBuffer strBuffer = new StringBuffer();

			String expressionName = "VPLMStrictOwnership_Definition";

			strBuffer.append("modify expression $1 value ");
			if (iValue.equals("EnableStrictOwnershipAbility")) {
				strBuffer.append("true");
			} else {
				strBuffer.append("false");
			}
			// executeCommand returning false gives code 3 and a thrown MatrixException gives code
			// 4, so callers can tell a refused command from an error.
			if (cmd.executeCommand(iContext, strBuffer.toString(), new String[] { expressionName })) {
				if (_trace.isDebugEnabled())
					_trace.debug("StrictOwnershipOnDefinition::ApplyVPLMStrictOwnership --> " + iValue + " : successful");
				return 0;
			} else {
				if (_trace.isDebugEnabled())
					_trace.debug("StrictOwnershipOnDefinition::ApplyVPLMStrictOwnership --> " + iValue + " : failed");
				return 3;
			}
		}
		catch (MatrixException exp) {
			exp.printStackTrace();
			if (_trace.isDebugEnabled())
				_trace.debug("StrictOwnershipOnDefinition::ApplyVPLMStrictOwnership --> " + iValue + " : failed");
			return 4;
		}
	}
}
