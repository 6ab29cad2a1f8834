/*
 * Reads and writes the strict-locking setting held in the database expression
 * VPLMStrictLocking_Definition, mapping its "true"/"false" value to the two named parameter
 * values. Reads run an MQL print command and translate the trimmed result. Writes validate the
 * value, ensure an update transaction, then invoke the mqlCommand method of
 * TeamSecuritySetup_mxJPO with the modify command. Writes report 0 on success and 4 on any
 * failure, while reads report failure as null.
 */
package com.calnera.vplm.strictlocking.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_StrictLockingOnDefinition implements ITeamEngineeringParameter,IParamAccessor
{

	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_StrictLockingOnDefinition.class);
	private String _Name = "TeamEngineeringParameter_StrictLockingOnDefinition";
	/**
	 * Values are matched by exact, case-sensitive equals, so any other spelling is rejected.
	 */
	private String[] _PossibleValues = {"EnableStrictLockingAbility", "DisableStrictLockingAbility"};

	@Override
	public String getValue(Context i_context, String i_Name)
	{
		try
		{
			// A null name throws NullPointerException, which the catch below turns into a null
			// result rather than an exception.
			if(i_Name.equals(_Name) == false)
			{
				throw new MatrixException("Parameter value " + i_Name + " is not valid");
			}
			return GetValue(i_context);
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

	public int SetValue(Context i_Context, String i_Value) throws Exception
	{
		return ApplyVPLMStrictLocking(i_Context, i_Value);
	}

	public String GetValue(Context i_Context) throws Exception
	{
		try
		{
			if(i_Context == null) 
			{
				throw new MatrixException("Context is null");
			}
			// Trimming removes surrounding whitespace from the dump so the exact comparisons below
			// can match.
			String v_ExpressionValue = MqlUtil.mqlCommand(i_Context,
					"print expression $1 select value dump",
					new String[] { "VPLMStrictLocking_Definition" }).trim(); 

			if("true".equals(v_ExpressionValue))
			{
				return "EnableStrictLockingAbility";
			}
			if("false".equals(v_ExpressionValue))
			{
				return "DisableStrictLockingAbility";
			}
			// Any other value, such as an empty result, is logged and yields null.
			throw new MatrixException("ERROR: Unsupported expression value");
		}
		catch(MatrixException ex)
		{
			_log.catching(ex);
			ex.printStackTrace();    		
		}
		return null;
	}


	public int RestoreFactoryDefault(Context i_Context) throws Exception
	{
		// The factory default is the disabled state, written through the same path, so this also
		// returns 0 or 4.
		return ApplyVPLMStrictLocking(i_Context, "DisableStrictLockingAbility");
	}

	private boolean isValidPossibleValue(String i_ValueToCheck)
	{
		boolean isValid = false;
		// A null value throws NullPointerException here, which the caller's catch turns into the
		// result 4.
		for(int i = 0; i<_PossibleValues.length; i++)
		{
			if(i_ValueToCheck.equals(_PossibleValues[i]) == true)
			{
				isValid = true;
			}
		}
		return isValid;
	}

	private int ApplyVPLMStrictLocking(Context i_Context, String i_Value) throws Exception 
	{
		int v_TransactionStart = 0;
		try 
		{
			if(i_Context == null) 
			{
				throw new MatrixException("ERROR: Context is null");
			}
			if(isValidPossibleValue(i_Value) == false)
			{
				throw new MatrixException("Parameter value " + i_Value + " is not valid");
			}
			// The flag records that this method owns the transaction, so only a transaction it
			// opened is committed or aborted.
			if(true != i_Context.isTransactionActive())
			{
				v_TransactionStart = 1;
				i_Context.start(true);
			}

			// 2 is the UPDATE transaction type
			if(i_Context.getTransactionType() != 2) 
			{
				throw new MatrixException("Parameter cannot be set / unset. Current transaction type is not UPDATE");
			}


			String v_Command = "modify expression $1 value $2";
			String v_Arg1 = "";
			String v_Arg2 = "VPLMStrictLocking_Definition";				    		
			String v_Arg3;
			if("EnableStrictLockingAbility".equals(i_Value))
			{
				v_Arg3 = "true";
			}
			else
			{
				v_Arg3 = "false";
			}
			// The command comes first, then the values for $1 (expression name) and $2 ("true" or
			// "false").
			String [] v_Args = new String [] {v_Command, v_Arg2, v_Arg3};

			//Set expression 
			if (0 != JPO.invokeLocal(i_Context,"TeamSecuritySetup_mxJPO",null,"mqlCommand",v_Args)) 
			{
				// A nonzero result from the JPO call counts as failure and is thrown so the abort
				// path runs.
				throw new Exception("ERROR: Unable to update expression " + v_Arg2); 
			}

			if (v_TransactionStart == 1) 
			{
				i_Context.commit();
			}

			return 0;
		} catch (Throwable v_EX) 
		{
			// Every failure, including validation, ends here: an owned transaction is aborted, but
			// a caller's transaction stays open.
			v_EX.printStackTrace();
			if (v_TransactionStart == 1) 
			{
				i_Context.abort();
			}
			return 4;
		}
	}
}
