/*
 * Exposes the database expression MultiContextualAuthoringAbility as a named parameter with two
 * allowed values. Reads go through GetValue, which prints the expression and maps "true" or
 * "false" to the enable or disable value. Writes from SetValue and RestoreFactoryDefault both go
 * through ApplyVPLMMultiCxtModifyAccess, which checks the value and then runs the modify command
 * through a JPO call.
 */
package com.calnera.vplm.modifyaccess.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_MultiCxtModifyAccess implements ITeamEngineeringParameter, IParamAccessor
{
    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_MultiCxtModifyAccess.class);

    /**
     * getValue compares the requested name to this exact string; any other name gives null.
     */
    private String _Name = "TeamEngineeringParameter_MultiCxtModifyAccess";
    /**
     * These are the only strings that writes accept.
     */
    private String _PossibleValues[] = { "EnableMultiCxtModifyAccessAbility", "DisableMultiCxtModifyAccessAbility" };

    /**
     * Returns null on a name mismatch, on a null name (equals throws and the catch handles it) or
     * on any exception from GetValue, so a null result hides which of these happened.
     */
    @Override
    public String getValue(Context ctx, String name)
    {
		try
		{
		    if (!name.equals(_Name))
			throw new MatrixException("Parameter value " + name + " is not valid");

		    return GetValue(ctx);
		}
		catch (Exception e)
		{
            _log.catching(e);
			e.printStackTrace();
		    return null;
		}
    }

    public String GetName() throws Exception
    {
	return _Name;
    }

    public String[] GetPossibleValues() throws Exception
    {
	return _PossibleValues;
    }

    public int SetValue(matrix.db.Context ctx, String value) throws Exception
    {
	return ApplyVPLMMultiCxtModifyAccess(ctx, value);
    }

    /**
     * Only MatrixException is turned into null here; any other exception goes up to the caller.
     */
    public String GetValue(matrix.db.Context ctx) throws Exception
    {
		try
		{
			if (ctx == null )
			    throw new MatrixException("Context is null");
	
			// The output is trimmed so that surrounding whitespace does not break the exact
			// comparisons below.
			String exprValue = MqlUtil.mqlCommand(ctx,"print expression $1 select value dump","MultiContextualAuthoringAbility").trim();
			
			if (exprValue.equals("true"))
				return "EnableMultiCxtModifyAccessAbility";
			
			// Any output other than exactly "true" or "false", such as "TRUE" or an empty string,
			// ends up as a null result.
			if (!exprValue.equals("false"))
				throw new MatrixException("ERROR: Unsupported expression value");
			
			return "DisableMultiCxtModifyAccessAbility";
		}
		catch (MatrixException e)
		{
            _log.catching(e);
			e.printStackTrace();
		    return null;
		}
    }

    /**
     * The factory default is the enable value, so the expression is written as "true".
     */
    public int RestoreFactoryDefault(Context ctx) throws Exception
    {
	return ApplyVPLMMultiCxtModifyAccess(ctx, "EnableMultiCxtModifyAccessAbility");
    }

    private boolean isValidPossibleValue(String value)
    {
	boolean valueExists = false;

	for (int i = 0; i < _PossibleValues.length; i++)
	{
	    if (value.equals(_PossibleValues[i]))
		valueExists = true;
	}
	return valueExists;
    }

    /**
     * Returns 0 on success and 4 on any failure, including a null context, a rejected value, a
     * null value (NullPointerException in isValidPossibleValue) or a nonzero JPO result; nothing
     * is thrown.
     */
    private int ApplyVPLMMultiCxtModifyAccess(Context ctx, String value)
    {
		try
		{
		    if (ctx == null)
			    throw new MatrixException("ERROR: Context is null");
	
		    if (!isValidPossibleValue(value))
			throw new MatrixException("Parameter value " + value + " is not valid");
	
		    String mqlCmd = "modify expression $1 value $2";
		    String emptyValue = "";
		    String exprName = "MultiContextualAuthoringAbility";
		    String exprValue;
		    // Validation has already passed, so anything that is not the enable value is the
		    // disable value and maps to "false".
		    if (value.equals("EnableMultiCxtModifyAccessAbility"))
		    	exprValue="true";
		    else
		    	exprValue="false";
	
		    // The command and its two arguments go to the mqlCommand method of
		    // TeamSecuritySetup_mxJPO, and any nonzero return counts as a failure.
		    if (0 != JPO.invokeLocal(ctx, "TeamSecuritySetup_mxJPO", null, "mqlCommand", new String[]
			{ mqlCmd, exprName, exprValue }))
		    {
			throw new Exception("ERROR: Unable to update expression " + exprName);
	
		    }
		    return 0;
		}
		catch (Throwable e)
		{
			_log.catching(e);
			e.printStackTrace();
			return 4;
		}
    }
}
