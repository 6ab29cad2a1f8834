package com.calnera.vplm.stricttransfer.impl;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamEngineeringParameter_StrictTransfer implements ITeamEngineeringParameter 
{

	public static final Logger			_trace = LoggerFactory.getLogger(TeamEngineeringParameter_StrictTransfer.class);

	private String _Name = "TeamEngineeringParameter_StrictTransfer";
	
	/**
	 * Order and spelling must match the literals compared in GetValue and ApplyVPLMStrictTransfer;
	 * the array is returned directly, so callers can alter it.
	 */
	private String[] _PossibleValues = new String[] 
														
														{
														"EnableStrictTransferAbility",
														"DisableStrictTransferAbility"
														};
	
	/** 
	 * Return the name of the parameter name:
	 * 		TeamEngineeringParameter_StrictTransfer
	 * 		
	 */
	public String GetName() throws Exception
	{
		return _Name;
	}
		
	/**
	 *Return the values that the parameter may take such as :
	 *	      [ "EnableStrictTransferAbility",
	 *   	    "DisableStrictTransferAbility" ]
	 *
	 */
	public String[] GetPossibleValues() throws Exception
	{
		return _PossibleValues;
	}
	/**
	 *Define the value of the parameter in a context
	 *returns a status code value :
	 *   [ 0: Success,
	 *    1: Invalid context,
	 *    2: Invalid parameter Value,
	 *    3: Business operation failed,
	 *    4: Any other technical error , ...]
	 */

	public int SetValue(Context Context,
						String Value) throws Exception
	{
		// Status: see comment above
		int status = 1;
		
		try
		{
			// ApplyVPLMStrictTransfer catches MatrixException itself and returns 4, so this
			// handler only runs if one escapes from elsewhere; other exceptions propagate to the
			// caller.
			status = ApplyVPLMStrictTransfer(Context,Value);
		}
		catch(MatrixException e)
		{
			// A MatrixException reaching here is reported as 1 (invalid context), not 4.
			status = 1;
		}
		return status;
	}
	
	/**
	 *Return the value (a String taken in GetPossibleValues()) 
	 * Returns null if:
     *		- the parameter is not yet initialized but 
     *		  is not mandatory 
	 *  	- The context is not valid
	 */
	public String GetValue(Context Context) throws Exception
	{
		// String to be returned
		
		String value = null;	

		// A null context yields null, the same result as an unrecognized expression value.
		if(Context == null )
		{
			if (_trace.isDebugEnabled()) 
			{
				_trace.debug("StrictTransfer::GetValue --> Context is null");
			}
			return value;
		}
		
		try
		{
			MQLCommand mqlCommand = new MQLCommand();
	    	mqlCommand.executeCommand (Context   ,
					   "print expression $1 select value dump",
					   new String[] { "VPLMTransferByOwner"}); 
	    	
	    	
	    	// The stored expression is inverted relative to the parameter name: "true" maps to
	    	// Disable, "false" to Enable. Any other result, including empty, leaves the value
	    	// null.
	    	if( mqlCommand.getResult().trim().equals("true") )
	    	{
	    		value = "DisableStrictTransferAbility";
	    	}
	    	else if( mqlCommand.getResult().trim().equals("false") )
	    	{
	    		value = "EnableStrictTransferAbility";
	    	}
	    	
		}
		catch(MatrixException e)
		{
			// Read failures are not rethrown; the caller receives null.
			e.printStackTrace();
		}
		return value;
		
	}
	/**
	 *Restore the default value of the parameter
	 *returns a status code value :
	 *   [ 0: Success,
	 *    1: Invalid context,
	 *    2: Invalid parameter Value,
	 *    3: Business operation failed,
	 *    4: Any other technical error , ...]
	 */
	public int RestoreFactoryDefault(Context	Context) throws Exception
	{
		// Status: see comment above
		int status = 1;
		
		try
		{
			// The factory default is Disable, which stores "true" in VPLMTransferByOwner.
			status = ApplyVPLMStrictTransfer(Context,"DisableStrictTransferAbility");
		}
		catch(MatrixException e)
		{
			status = 1;
		}
		return status;
	}
	
	
	
	private boolean isValidPossibleValue(String Value)
	{
		// True when the value is one of the possible values
		 boolean validPossibleValue = false;
		 
		 for(int j = 0 ; j < _PossibleValues.length ; j ++)
		 {
			 // Comparison is case sensitive, and a null Value throws NullPointerException here
			 // instead of yielding status 2.
			 if(Value.equals(_PossibleValues[j]))
			 {
				 validPossibleValue = true;
			 }
		 }

		return validPossibleValue;
	}
	
	/** 
	 * Set the new value for the parameter  
	 */	
	private int ApplyVPLMStrictTransfer(Context Context, String Value) throws Exception
	{
		// Status returned when the context is invalid
		int success = 1;
		// --------------------------------
		// Check context
		// --------------------------------
		// Context OK ?
		// -----------------
		if(Context==null)
		{
			if (_trace.isDebugEnabled()) {
				_trace.debug("StrictTransfer::ApplyVPLMStrictTransfer --> " + Value + " : Context is null");
			}
			// A null context is checked before the value, so a null context with an invalid value
			// still returns 1.
			return success;
		}
		// --------------------------------
		// Check value
		// --------------------------------
		if(!isValidPossibleValue(Value))
		{
			if (_trace.isDebugEnabled()) {
				_trace.debug("StrictTransfer::ApplyVPLMStrictTransfer --> " + Value + " : Parameter value is not valid");
			}
			return 2;
		}
		
		try
		{

			MQLCommand _mqlCommand = new MQLCommand();
			StringBuffer strCommand = new StringBuffer();


			String attribute = new String("VPLMTransferByOwner");


			// --------------------------------
			// Set the value (Boolean)
			// --------------------------------
			strCommand.append("modify expression $1 value ");
			// Inverse of the mapping in GetValue: Disable writes true and Enable writes false, so
			// both methods must change together.
			if(Value.equals("DisableStrictTransferAbility"))
			{
				strCommand.append("true");
			}
			else
			{
				strCommand.append("false");
			}

			// The expression name goes in as the $1 argument, not concatenated into the command
			// text; only the literal true or false is appended.
			boolean commandOk = _mqlCommand.executeCommand(Context, strCommand.toString(),new String[]{attribute});
			
			// --------------------------------
			// Success value
			// --------------------------------
			if(commandOk)
			{
				if (_trace.isDebugEnabled()) {
					_trace.debug("StrictTransfer::ApplyVPLMStrictTransfer --> " + Value + " : successful");
				}

				// 0 only when executeCommand reports success; a false return maps to 3 (business
				// operation failed), an exception to 4.
				return 0;
			}
			else
			{
				if (_trace.isDebugEnabled()) {
					_trace.debug("StrictTransfer::ApplyVPLMStrictTransfer --> " + Value + " : failed");
					_trace.debug("StrictTransfer::ApplyVPLMStrictTransfer --> " + Value + " : Check user privilege / DB readiness / Licences / ...");
					_trace.debug("StrictTransfer::ApplyVPLMStrictTransfer --> " + Value + " : You may relaunch the command");
				}

				return 3;
			}//EO success - Command OK
		}
		catch(MatrixException e)
		{
			e.printStackTrace();
			if (_trace.isDebugEnabled()) {
				_trace.debug("StrictTransfer::ApplyVPLMStrictTransfer --> " + Value + " : failed");
				_trace.debug("StrictTransfer::ApplyVPLMStrictTransfer --> " + Value + " : Check user privilege / DB readiness / Licences / ...");
				_trace.debug("StrictTransfer::ApplyVPLMStrictTransfer --> " + Value + " : You may relaunch the command");

			}
			return 4;
		}
	}

}
