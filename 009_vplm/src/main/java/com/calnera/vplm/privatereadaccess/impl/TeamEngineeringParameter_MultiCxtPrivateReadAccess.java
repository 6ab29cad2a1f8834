/*
 * Treats the database expression MultiContextualPrivateReadAccess as a two-valued parameter named
 * TeamEngineeringParameter_MultiCxtPrivateReadAccess. GetValue prints the expression and
 * translates "true" or "false" into the enable or disable string. SetValue and
 * RestoreFactoryDefault call ApplyVPLMMultiCxtPrivateReadAccess, which rejects unknown strings and
 * writes "true" or "false" through the TeamSecuritySetup_mxJPO mqlCommand method.
 */
package com.calnera.vplm.privatereadaccess.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_MultiCxtPrivateReadAccess implements ITeamEngineeringParameter, IParamAccessor
{
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_MultiCxtPrivateReadAccess.class);
	
    /**
     * The only name getValue answers to.
     */
    private String _Name = "TeamEngineeringParameter_MultiCxtPrivateReadAccess";
    /**
     * Writes are checked against these exact strings; reads return one of them or null.
     */
    private String _PossibleValues[] = { "EnableMultiCxtPrivateReadAccessAbility", "DisableMultiCxtPrivateReadAccessAbility" };

    /**
     * A name mismatch, a null name or any exception from GetValue is logged and returned as null.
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
	return ApplyVPLMMultiCxtPrivateReadAccess(ctx, value);
    }

    /**
     * A null context, or expression output other than "true" or "false", raises MatrixException,
     * which is caught and returned as null.
     */
    public String GetValue(matrix.db.Context ctx) throws Exception
    {
		try
		{
			if (ctx == null )
				throw new MatrixException("Context is null");
	
			// Trimming keeps leading or trailing whitespace from failing the exact matches that
			// follow.
			String exprValue = MqlUtil.mqlCommand(ctx,"print expression $1 select value dump","MultiContextualPrivateReadAccess").trim();
			
			if (exprValue.equals("true"))
				return "EnableMultiCxtPrivateReadAccessAbility";
			
			if (!exprValue.equals("false"))
				throw new MatrixException("ERROR: Unsupported expression value");
			
			return "DisableMultiCxtPrivateReadAccessAbility";
		}
		catch (MatrixException e)
		{
			_log.catching(e);
			e.printStackTrace();
		    return null;
		}
    }

    /**
     * The default written here is the enable value, so the expression is set to "true".
     */
    public int RestoreFactoryDefault(Context ctx) throws Exception
    {
	return ApplyVPLMMultiCxtPrivateReadAccess(ctx, "EnableMultiCxtPrivateReadAccessAbility");
    }

    /**
     * Exact, case-sensitive comparison against every entry in _PossibleValues.
     */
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
     * Returns 0 on success and 4 on any Throwable, so callers of SetValue see a status code rather
     * than an exception.
     */
    private int ApplyVPLMMultiCxtPrivateReadAccess(Context ctx, String value)
    {
		try
		{
		    if (ctx == null)
			throw new MatrixException("ERROR: Context is null");
	
		    if (!isValidPossibleValue(value))
			throw new MatrixException("Parameter value " + value + " is not valid");
	
		    String mqlCmd = "modify expression $1 value $2";
		    String emptyValue = "";
		    String exprName = "MultiContextualPrivateReadAccess";
		    String exprValue;
		    // Any other string here is the validated disable value, so it becomes "false".
		    if (value.equals("EnableMultiCxtPrivateReadAccessAbility"))
		    	exprValue="true";
		    else
		    	exprValue="false";
	
		    // The JPO method receives the command and its two arguments; a nonzero result aborts
		    // with 4.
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
