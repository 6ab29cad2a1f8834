package com.calnera.vplm.privatereadaccess.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Allow to access private objects contained in several containers
 */

public class TeamEngineeringParameter_MultiCxtPrivateReadAccess implements ITeamEngineeringParameter, IParamAccessor

{
	/**
	 * One logger per class; getValue, GetValue and the apply step all report caught exceptions
	 * through it.
	 */
	private static final XLogger _log = XLoggerFactory
	.getXLogger(TeamEngineeringParameter_MultiCxtPrivateReadAccess.class);

	/**
	 * technical name of the "_Parameter_".
	 */
	private String _Name = "TeamEngineeringParameter_MultiCxtPrivateReadAccess"; //$NON-NLS-1$

	/**
	 * possible value of the "_Parameter_".
	 */
	private String[] _PossibleValues = { "EnableMultiCxtPrivateReadAccessAbility", //$NON-NLS-1$
			"DisableMultiCxtPrivateReadAccessAbility" //$NON-NLS-1$
	};

	/**
	 * Returns the value of the parameter, based on the value in the ENOVIA
	 * database.
	 * 
	 * @param context
	 *            the user context.
	 * @param sDbName
	 *            name of the parameter, must match the technical name.
	 * @return the parameter data, null if exception.
	 */
	public String getValue(Context context, String sDbName)
	{
		try
		{
			// A null sDbName throws NullPointerException here, which the catch below turns into a
			// null result like any other failure.
			if (sDbName.equals(_Name))
			{
				return GetValue(context);
			}
			// Any name other than _Name ends up as null for the caller, never as a value of
			// another parameter.
			throw new MatrixException("Parameter value " + sDbName
					+ " is not valid"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e)
		{
			// Every exception is caught here, so this method never throws; null is the only
			// failure signal.
			_log.catching(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the ASCII name of the parameter.
	 * 
	 * @return the name
	 */
	public String GetName() throws Exception
	{

		return _Name;
	}

	/**
	 * get all possible values supported by the parameter.
	 * 
	 * @return an array of two possible values : enabled and disabled.
	 */
	public String[] GetPossibleValues() throws Exception
	{
		// The same array is returned each time, so changes a caller makes to it also change what
		// isValidPossibleValue accepts.
		return _PossibleValues;
	}

	/**
	 * to set the value of the parameter in the ENOVIA database.
	 * 
	 * @param context
	 *            the user context.
	 * @param sVal
	 *            value, one of the possible values.
	 * @return 0 if ok and! 0 in case of error.
	 * 
	 */
	public int SetValue(Context context, String sVal) throws Exception
	{
		// Returns 0 on success and 4 on any MatrixException; see the apply method below.
		return ApplyVPLMMultiCxtPrivateReadAccess(context, sVal);
	}

	/**
	 * to get the value of the parameter, based on the value in the ENOVIA
	 * database.
	 * 
	 * @param context
	 *            object corresponding to the user context.
	 * @return the enabled/disabled value, if any, otherwise return null.
	 */
	public String GetValue(Context context) throws Exception
	{
		try
		{
			if (context == null) {
				throw new MatrixException("Context is null");
			}

			StringBuffer cmd = new StringBuffer();
			// The read and write paths must use this same expression name, or a value that was set
			// would not be the one read back.
			String sExpName = "MultiContextualPrivateReadAccess"; //$NON-NLS-1$
			cmd.append("print expression $1 select value dump"); //$NON-NLS-1$
			// The output is trimmed so trailing whitespace or a newline does not prevent an exact
			// match with "true" or "false".
			String sValue = MqlUtil.mqlCommand(context, cmd.toString(),
					new String[] { sExpName }).trim();

			if (sValue.equals("true")) //$NON-NLS-1$
			{
				return "EnableMultiCxtPrivateReadAccessAbility"; //$NON-NLS-1$
			}
			else if (sValue.equals("false")) //$NON-NLS-1$
			{
				return "DisableMultiCxtPrivateReadAccessAbility"; //$NON-NLS-1$
			}
			else
			{
				// Any other stored text, including an empty result, is treated as unsupported and
				// yields null rather than a guessed state.
				throw new MatrixException("ERROR: Unsupported expression value");
			}
		} catch (MatrixException e)
		{
			_log.catching(e);
			e.printStackTrace();
		}
		// Only MatrixException is caught; other exceptions propagate to the caller through the
		// throws clause.
		return null;
	}

	/**
	 * restores the default value of the parameter, which is enabled.
	 * 
	 * @param context
	 *            the user context.
	 * @return 0 if ok, and! 0 in case of error.
	 * 
	 */
	public int RestoreFactoryDefault(Context context) throws Exception
	{
		// The factory default is enabled, which stores "true" in the expression.
		return ApplyVPLMMultiCxtPrivateReadAccess(context, "EnableMultiCxtPrivateReadAccessAbility"); //$NON-NLS-1$
	}

	/**
	 * check the validity of the value to set.
	 * 
	 * @param sVal
	 *            string to compare with the possible values.
	 * @return true if ok, and false in other case.
	 */
	private boolean isValidPossibleValue(String sVal)
	{
		boolean isValid = false;
		for (int i = 0; i < _PossibleValues.length; i++)
		{
			// Matching is exact and case-sensitive, and a null sVal throws NullPointerException
			// instead of returning false.
			if (sVal.equals(_PossibleValues[i]))
				isValid = true;
		}
		return isValid;
	}

	/**
	 * 
	 * @param context
	 *            object corresponding to the user context.
	 * @param sVal
	 *            value to set as regards the supported values.
	 * @return 0 if ok, 4 in case of error.
	 */
	private int ApplyVPLMMultiCxtPrivateReadAccess(Context context, String sVal)
	{
		try
		{
			if (context == null) {
				throw new MatrixException("ERROR: Context is null");
			}

			// Validation runs before any command is built, so a rejected value never causes a
			// database write.
			if (!isValidPossibleValue(sVal)) {
				throw new MatrixException("Parameter value " + sVal + " is not valid");
			}
			StringBuffer cmd = new StringBuffer();
			String sExpName = "MultiContextualPrivateReadAccess"; //$NON-NLS-1$

			cmd.append("modify expression $1 value "); //$NON-NLS-1$
			// Only the enable value maps to "true"; any other value can only be the disable value
			// at this point, because of the check above.
			if (sVal.equals("EnableMultiCxtPrivateReadAccessAbility")) //$NON-NLS-1$
			{
				cmd.append("true"); //$NON-NLS-1$
			}
			else
			{
				cmd.append("false"); //$NON-NLS-1$
			}

			MqlUtil.mqlCommand(context, cmd.toString(), new String[] { sExpName });
		} catch (MatrixException e)
		{
			_log.catching(e);
			e.printStackTrace();
			// 4 is this class's single error code; callers cannot tell a null context, a bad value
			// and an MQL failure apart.
			return 4;
		}

		return 0;
	}
}
