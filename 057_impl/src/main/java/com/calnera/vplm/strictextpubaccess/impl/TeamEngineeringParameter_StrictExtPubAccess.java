/*
 * Stores a two-valued team engineering parameter as the boolean database expression
 * OrganizationPublicAccess. Reads run an MQL print on that expression and map "true" or "false" to
 * the Enable or Disable value name. Writes validate the name, map it back to "true" or "false",
 * and hand a modify command to the TeamSecuritySetup_mxJPO program through JPO.invokeLocal.
 * Failures are logged and turned into null for reads or return code 4 for writes, not thrown.
 */
package com.calnera.vplm.strictextpubaccess.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_StrictExtPubAccess implements ITeamEngineeringParameter,IParamAccessor
{

	private final static XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_StrictExtPubAccess.class);

	private String _Name="TeamEngineeringParameter_StrictExtPubAccess";
	/**
	 * Only these two names are accepted when setting; the first maps to expression value true and
	 * the second to false.
	 */
	private String _PossibleValues[]={"EnableOrganizationPublicAccessAbility","DisableOrganizationPublicAccessAbility"};


	//Constructor
	public TeamEngineeringParameter_StrictExtPubAccess()	{}

	//************************************************************************
	// IParamAccessor interface implementation
	//************************************************************************

	/**
	 * Retrieves the value of the parameter.
	 * @param context   User's context
	 * @param paramName Text that identifies the parameter
	 * @return the parameter value as string
	 */
	public String getValue(Context context, String paramName)
	{
		try {
	         // A null paramName throws here too, and is caught below, so the caller gets null.
	         if(!paramName.equals(_Name))
	        	 throw new MatrixException("Parameter value " + paramName + " is not valid");
	         // GetValue can itself return null when the stored expression holds neither true nor
	         // false.
	         return GetValue(context);
		}
		catch (Exception e)
		{
			_log.catching(e);
			e.printStackTrace();
			return null;
		}
	}


	//************************************************************************
	// ITeamEngineeringParameter interface implementation
	//************************************************************************
	public String GetName() throws Exception
	{
		return _Name;
	}

	public String[] GetPossibleValues() throws Exception
	{
		return _PossibleValues;
	}

	public int SetValue(Context context ,String theValue) throws Exception
	{
		return ApplyVPLMStrictExtPubAccess(context , theValue);
	}

	public String GetValue(Context context) throws Exception
	{
		try {


			 if (context == null )
				 throw new MatrixException("Context is null");

	         // $1 is filled from Params[0], so the expression name is passed as a separate
	         // argument rather than joined into the command text.
	         String MqlCommand = "print expression $1 select value dump";
	         String Params[] = new String[1];
	         Params[0] = "OrganizationPublicAccess";
	         String ValueStr = MqlUtil.mqlCommand(context, MqlCommand,Params);
	         // Whitespace around the printed value is removed so the exact equals checks below can
	         // match.
	         ValueStr = ValueStr.trim();
	         // This initial value is replaced in each branch that does not throw.
	         String Result = "EnableOrganizationPublicAccessAbility";

	         // Any other value, for example an empty result, throws and is turned into a null
	         // return by the catch below.
	         if ( ValueStr.equals("true") )
	        	 Result = "EnableOrganizationPublicAccessAbility";
	         else if ( ValueStr.equals("false") )
	         	 Result = "DisableOrganizationPublicAccessAbility";
	         else
	        	 throw new MatrixException("ERROR: Unsupported expression value");

	         return Result;
		}

		catch (MatrixException e)
		{
			// Only MatrixException is caught here; other exceptions from the MQL call propagate to
			// the caller.
			_log.catching(e);
			e.printStackTrace();
			return null;
		}
	}

	public int RestoreFactoryDefault(Context context) throws Exception
	{
 		// The factory default is Enable, which writes true to the expression.
 		return ApplyVPLMStrictExtPubAccess(context,"EnableOrganizationPublicAccessAbility");
	}

	//********************************************************************
	// Private functions
	//********************************************************************

	private boolean isValidPossibleValue(String theValue)
	{
		boolean Result = false;
		// The loop does not stop at a match; the result is the same either way.
		for (int i=0;i<_PossibleValues.length;i++)
		{
			if (theValue.equals(_PossibleValues[i]))
			{
				Result = true;
			}
		}
		return Result;
	}


	private int ApplyVPLMStrictExtPubAccess( Context context, String theParam )
	{
	    try
	    {

			 if (context == null )
				 throw new MatrixException("ERROR: Context is null");

		     if ( ! isValidPossibleValue(theParam) )
		    	 throw new MatrixException("Parameter value " + theParam + " is not valid");

		     String MqlCommand = "modify expression $1 value $2";
		     String ValueStr = "";

		     String ExpressionName = "OrganizationPublicAccess";
		     // Validation has already run, so only the Disable value reaches the else branch.
		     if ( theParam.equals("EnableOrganizationPublicAccessAbility") )
		    	 ValueStr = "true";
		     else
		    	 ValueStr = "false";


		     String SetCommand = "mqlCommand";
		     String S[] = new String[3];
		     S[0] = MqlCommand;
		     S[1] = ExpressionName;
		     S[2] = ValueStr;



		     // S holds the command template followed by its two substitutions, expression name
		     // then value; any nonzero return code is treated as failure.
		     int RC = JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null , SetCommand, S);
		     if ( 0 != RC)
		     {
		    	 String Msg = "ERROR: Unable to update expression " + ExpressionName;
		    	 throw new Exception(Msg);
		     }



			 return 0;
		}
	    catch (Throwable e)
		{
			// Throwable is caught so that any failure, including invalid input, comes back as 4
			// while success returns 0.
			_log.catching(e);
			e.printStackTrace();
			return 4;
		}

	}

}
