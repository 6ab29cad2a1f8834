/*
 * Keeps the set of maturity states that allow revision as one boolean expression per state, named
 * after the state plus ExprSuffix, for example "FrozenRevisionable". GetValue reads each state's
 * expression and joins the states set to "true" into a comma-separated list. ApplyParam writes
 * "true" for each listed state and "false" for the rest, and both SetValue and
 * RestoreFactoryDefault use it. The leading empty entry of _PossibleValues is accepted as input
 * meaning no states, and it is skipped when building expression names.
 */
package com.calnera.vplm.evpparameters.impl;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import java.util.Arrays;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_AllowReviseOnMaturityStates implements ITeamEngineeringParameter{

	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_AllowReviseOnMaturityStates.class);
	private String _Name = "TeamEngineeringParameter_AllowReviseOnMaturityStates";
	private String[] _PossibleValues = new String[]{"","Private","Inwork","Frozen","Released","Obsolete"};

	// Expression names are built as State+ExprSuffix
	private String ExprSuffix = "Revisionable";

    public String GetName() throws Exception
    {
        return _Name;
    }

	public String[] GetPossibleValues() throws Exception
	{
		return _PossibleValues;
	}

	public int SetValue(Context context, String paramValue) throws Exception
	{
       return ApplyParam(context, paramValue);
	}

	public String GetValue(Context context) throws Exception
	{
		String param="";
		String operation="value";
		String query="print expression $1 select $2 dump";

		try
		{
             if (context == null)
				throw new MatrixException("Context is null");


            // Starts at 1 to skip the empty entry. The result follows array order: if Inwork and
            // Released are true it is "Inwork,Released", and if all are false it is the empty
            // string.
            for (int i=1;i<_PossibleValues.length;i++)
			{
				String expr=_PossibleValues[i]+ExprSuffix;
				String exprValue=MqlUtil.mqlCommand(context, query, expr, operation).trim();

				// Any value other than exactly "true" or "false" stops the read and makes the
				// method return null.
				if( !"true".equals(exprValue) && !"false".equals(exprValue) )
				{
					throw new MatrixException("ERROR: Unsupported expression value");
            }

				if( "true".equals(exprValue) )
				{
					if( "".equals(param) )
					{
						param=_PossibleValues[i];
					}
					else
					{
						param+=","+_PossibleValues[i];
					}
				}
			 }

			return param;
		}

        catch (MatrixException me)
        {
			_log.catching(me);
            me.printStackTrace();
        }
		return null;
	}

	public int RestoreFactoryDefault(Context context) throws Exception
	{
		// The default turns Inwork, Frozen and Released on and leaves Private and Obsolete off.
		return ApplyParam(context, "Inwork,Frozen,Released");
	}

	/**
	 * Each comma-separated token must be in _PossibleValues. So "" and a duplicate list such as
	 * "Inwork,Inwork" pass, while "Inwork,Closed" fails. A null param throws, which ApplyParam
	 * turns into code 4.
	 */
	private boolean isValidPossibleValue(String param)
	{
		boolean Ok=true;
		String[] params=param.split(",");

		for(int i=0; i< params.length && Ok ;i++)
		{
			Ok=Arrays.asList(_PossibleValues).contains(params[i]);
		}

		return Ok;
	}

	private int ApplyParam(Context context, String param) {
		try {
			if (context == null)
				throw new MatrixException("ERROR: Context is null");

			if (!isValidPossibleValue(param))
				throw new MatrixException("Parameter value " + param + " is not valid");

			String[] params=param.split(",");
			String query="modify expression $1 value $2";
			String expr="";

			// Every state's expression is written, not only the listed ones. A failing write stops
			// the loop, so states handled before it keep their new values.
			for (int i=1;i<_PossibleValues.length;i++)
			{
				expr=_PossibleValues[i]+ExprSuffix;
				String exprValue="";
				// A state's expression is true only if that state was selected
				if (Arrays.asList(params).contains(_PossibleValues[i]) && !"".equals(params[0]))
				{
					// Reached only when the first token is non-empty, so a value starting with a
					// comma, such as ",Inwork", writes false for every state.
					exprValue="true";
				}
				else
				{
					exprValue="false";
				}


				 if (0 != JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand",
						new String[] { query, expr, exprValue })) {
					throw new Exception("ERROR: Unable to update expression " + expr + " with value " + exprValue);
				    }
			     }
		    } catch (Throwable exc) {
			_log.catching(exc);
			exc.printStackTrace();
			return 4;

			}

		return 0;
	}

}
