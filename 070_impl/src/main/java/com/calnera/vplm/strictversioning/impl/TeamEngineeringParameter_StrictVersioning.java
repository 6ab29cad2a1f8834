/*
 * Exposes a two-valued on/off setting stored in the VPLMStrictVersioning expression, which it
 * reads and writes through MQL commands. GetValue maps the expression's "true" or "false" text to
 * one of the two possible value names. SetValue and RestoreFactoryDefault both go through
 * ApplyStrictVersioning, which checks the name, writes true or false and opens its own transaction
 * when none is active. On failure GetValue returns null and the setters return 4. The setters
 * return 0 on success.
 */
package com.calnera.vplm.strictversioning.impl;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_StrictVersioning implements ITeamEngineeringParameter
{

	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_StrictVersioning.class);
	private String _Name  = "TeamEngineeringParameter_StrictVersioning";
	/**
	 * Index 0 means the expression is true and index 1 means false, and isValidPossibleValue
	 * accepts only these two strings.
	 */
	private String []_PossibleValues = {"EnableStrictVersioningAbility", "DisableStrictVersioningAbility"};
	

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
	public int SetValue(Context inContext, String inValue) throws Exception
	{
		return ApplyStrictVersioning(inContext, inValue);
	}

	@Override
	public String GetValue(Context inContext) throws Exception
	{
		try
		{
			if (inContext == null)
				throw new MatrixException ("Context is null");

			String aCmd = "print expression $1 select value dump";
			String sValue = MqlUtil.mqlCommand(inContext, aCmd, new String[]{"VPLMStrictVersioning"}).trim();
			
			// The comparison is exact and case-sensitive, so any text other than "true" or
			// "false", such as "TRUE", takes the error branch and GetValue returns null.
			if (sValue.equals("true"))
				return "EnableStrictVersioningAbility";
			else if (sValue.equals("false"))
				return "DisableStrictVersioningAbility";
			else
				throw new MatrixException ("ERROR: Unsupported expression value");
		}
		catch (MatrixException e)
		{
			_log.catching(e);   
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public int RestoreFactoryDefault(Context inContext) throws Exception
	{
		// The factory default is off, which writes false to the expression.
		return ApplyStrictVersioning(inContext, "DisableStrictVersioningAbility");
	}
	
	private boolean isValidPossibleValue(String inValue)
	{
		boolean aRet = false;
		for (int i=0; i<_PossibleValues.length; i++)
		{
			// A null inValue throws here, and ApplyStrictVersioning turns that into return code 4.
			if (inValue.equals(_PossibleValues[i]))
				aRet = true;
		}
		return aRet;
	}
	
	private int ApplyStrictVersioning(Context inContext, String inValue) throws Exception
	{
		int aRet = 0;
		boolean doCommitByItself = false;
		try
		{
			if (inContext == null)
				throw new MatrixException ("ERROR: Context is null");
			
			if (!isValidPossibleValue(inValue))
				throw new MatrixException("Parameter value " + inValue + " is not valid");
			
			// A caller's active transaction is reused and left for that caller to finish, so
			// commit and abort run only for a transaction started here.
			if (!inContext.isTransactionActive())
			{
				doCommitByItself = true;
				inContext.start(true);
			}
			
			// 2 is the update transaction type
			if (inContext.getTransactionType() != 2)
				throw new MatrixException("Parameter cannot be set / unset. Current transaction type is not UPDATE");
			
			StringBuffer aCmd = new StringBuffer();
			String eName = "VPLMStrictVersioning";
			aCmd.append("modify expression $1 value ");
			// Any other valid value writes false.
			if ("EnableStrictVersioningAbility".equals(inValue))
				aCmd.append("true");
			else
				aCmd.append("false");

			MqlUtil.mqlCommand(inContext, aCmd.toString(), new String[]{eName});
			
			if (doCommitByItself)
				inContext.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			aRet = 4;
			if (doCommitByItself)
				inContext.abort();
		}
		return aRet;
	}

}
