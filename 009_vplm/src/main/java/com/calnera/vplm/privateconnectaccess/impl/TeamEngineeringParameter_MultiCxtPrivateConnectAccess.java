/*
 * Maps the database expression MultiContextualPrivateApplicability to a named parameter whose
 * value is either the enable or the disable string. GetValue reads the expression with a print
 * command and turns "true" or "false" into one of those strings. SetValue and
 * RestoreFactoryDefault hand off to ApplyVPLMMultiCxtPrivateConnectAccess. That method validates
 * the string against _PossibleValues and writes the matching boolean through a JPO call.
 */
package com.calnera.vplm.privateconnectaccess.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_MultiCxtPrivateConnectAccess implements ITeamEngineeringParameter, IParamAccessor
{
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_MultiCxtPrivateConnectAccess.class);

    /**
     * getValue serves only this exact name.
     */
    private String _Name = "TeamEngineeringParameter_MultiCxtPrivateConnectAccess";
    /**
     * isValidPossibleValue accepts only these two strings.
     */
    private String _PossibleValues[] = { "EnableMultiCxtPrivateConnectAccessAbility", "DisableMultiCxtPrivateConnectAccessAbility" };

    /**
     * Any exception, including the one a null name causes, is logged and turned into null.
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

    @Override
    public String GetName() throws Exception
    {
	return _Name;
    }

    @Override
    public String[] GetPossibleValues() throws Exception
    {
	return _PossibleValues;
    }

    @Override
    public int SetValue(matrix.db.Context ctx, String value) throws Exception
    {
	return ApplyVPLMMultiCxtPrivateConnectAccess(ctx, value);
    }

    /**
     * Only MatrixException is caught here; other exceptions reach the caller, though getValue
     * catches them.
     */
    @Override
    public String GetValue(matrix.db.Context ctx) throws Exception
    {
		try
		{
			if (ctx == null )
				throw new MatrixException("Context is null");
	
			// The print output is trimmed before being compared exactly against "true" and
			// "false".
			String exprValue = MqlUtil.mqlCommand(ctx,"print expression $1 select value dump","MultiContextualPrivateApplicability").trim();
	
			if (exprValue.equals("true"))
				return "EnableMultiCxtPrivateConnectAccessAbility";
	
			// Any other output, for example an empty result, is treated as an error and gives
			// null.
			if (!exprValue.equals("false"))
				throw new MatrixException("ERROR: Unsupported expression value");
	
			return "DisableMultiCxtPrivateConnectAccessAbility";
		}
		catch (MatrixException e)
		{
            _log.catching(e);
			e.printStackTrace();
		    return null;
		}
    }

    /**
     * Restoring the defaults enables the ability, so the expression becomes "true".
     */
    @Override
    public int RestoreFactoryDefault(Context ctx) throws Exception
    {
	return ApplyVPLMMultiCxtPrivateConnectAccess(ctx, "EnableMultiCxtPrivateConnectAccessAbility");
    }

    /**
     * A null value makes equals throw; the caller's Throwable catch turns that into result 4.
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
     * Status result: 0 when the expression was updated, 4 when anything failed. For example, "Foo"
     * fails validation, is logged and returns 4 without touching the database.
     */
    private int ApplyVPLMMultiCxtPrivateConnectAccess(Context ctx, String value)
    {
		try
		{
		    if (ctx == null)
			    throw new MatrixException("ERROR: Context is null");
	
		    if (!isValidPossibleValue(value))
				throw new MatrixException("Parameter value " + value + " is not valid");
	
		    String mqlCmd = "modify expression $1 value $2";
		    String emptyValue = "";
		    String exprName = "MultiContextualPrivateApplicability";
		    String exprValue;
		    // For example, "DisableMultiCxtPrivateConnectAccessAbility" passes validation and
		    // leads to "false".
		    if (value.equals("EnableMultiCxtPrivateConnectAccessAbility"))
		    	exprValue="true";
		    else
		    	exprValue="false";
	
		    // A nonzero return from the JPO method is turned into an exception, so it also ends as
		    // 4.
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
