/*
 * Exposes strict transfer as a two-value team engineering parameter, stored inverted in the
 * boolean MQL expression VPLMTransferByOwner. GetValue prints the expression and maps true or
 * false back to a value name. SetValue and RestoreFactoryDefault both go through
 * ApplyVPLMStrictTransfer, which checks the name and writes the opposite boolean. A
 * MatrixException is logged and turned into a null value or a status of 1.
 */
package com.calnera.vplm.stricttransfer.impl;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_StrictTransfer implements ITeamEngineeringParameter {
	
	private static final XLogger _log = XLoggerFactory.getXLogger (TeamEngineeringParameter_StrictTransfer.class);

    private String _Name = "TeamEngineeringParameter_StrictTransfer";
    private String[] _PossibleValues = { "EnableStrictTransferAbility", "DisableStrictTransferAbility" };

    public String GetName() throws Exception
    {
        return _Name;
    }

    public String[] GetPossibleValues() throws Exception
    {
        return _PossibleValues;
    }

    public int SetValue(Context context, String value) throws Exception
    {
        return ApplyVPLMStrictTransfer(context, value);
    }

 public String GetValue(Context context) throws Exception
 {
 	try
 	{
	     if(context == null)
	     {
                 throw new MatrixException("Context is null");
             }
	
	     // The expression name fills $1, and trim drops surrounding whitespace so the exact
	     // comparisons below can match.
	     String result = MqlUtil.mqlCommand(context, "print expression $1 select value dump", new String[] {"VPLMTransferByOwner"});
	     result = result.trim();
	
	     // Transfer by owner enabled means strict transfer is disabled
	     if(result.equals("true"))
	     {
	        return "DisableStrictTransferAbility";
	     }
	     if(result.equals("false"))
	     {
	        return "EnableStrictTransferAbility";
	     }
                 // Any other text, including an empty result, ends here and is caught below, so
                 // the caller gets null.
                 throw new MatrixException("ERROR: Unsupported expression value");
 	}
 	catch(MatrixException e)
 	{
 		_log.catching(e);
 		e.printStackTrace();
 		return null;
		}
	}

    public int RestoreFactoryDefault(Context context) throws Exception
    {
        // The factory default writes true, which turns transfer by owner on and strict transfer
        // off.
        return ApplyVPLMStrictTransfer(context, "DisableStrictTransferAbility");
    }

    private boolean isValidPossibleValue(String value)
    {
        boolean valid = false;

        for (int i=0;i<_PossibleValues.length;i++)
        {
            // The match is exact and case-sensitive. A null value throws NullPointerException,
            // which the MatrixException handler does not catch.
            if (value.equals(_PossibleValues[i]))
                valid = true;
        }    
        return valid;
    }

    private int ApplyVPLMStrictTransfer(Context context, String value)
    {
	try
	{
	        if(context == null)
	        {
	            throw new MatrixException("ERROR: Context is null");
	        }

	        if(!isValidPossibleValue(value))
	        {
	            throw new MatrixException("Parameter value "+value+" is not valid");
	        }

	        StringBuffer buffer = new StringBuffer();
	        String expressionName = "VPLMTransferByOwner";

	        buffer.append("modify expression $1 value ");
	        // The check above leaves only the two names, so the else branch means
	        // EnableStrictTransferAbility.
	        if(value.equals("DisableStrictTransferAbility"))
	        {
	            buffer.append("true");
	        }
	        else
	        {
	            buffer.append("false");
	        }

                 MqlUtil.mqlCommand(context, buffer.toString(), new String[] {expressionName});    
	        return 0;
	
	}
	catch(MatrixException e)
	{
		_log.catching(e);
		e.printStackTrace();
		// A null context or an unknown value also ends here as 1.
		return 1;
		}
	}
};
