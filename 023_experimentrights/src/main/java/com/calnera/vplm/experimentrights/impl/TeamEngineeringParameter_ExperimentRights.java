/*
 * Exposes the ExtendExpOnReleased database expression as a two-valued team engineering parameter:
 * "EnableExperimenterReleaseDataAbility" stands for true and
 * "DisableExperimenterReleaseDataAbility" for false. Reads go through getValue or GetValue, which
 * run a print expression MQL command and map its text back to a value name. Writes go through
 * SetValue or RestoreFactoryDefault, which both delegate to ExtendReleaseDataAbility; it checks
 * the value against the possible values and runs a modify expression command. Every call needs a
 * connected Context from the caller, and no state is kept between calls beyond the fixed name and
 * value list.
 */
package com.calnera.vplm.experimentrights.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*##################################################################*/
// Description: Experiment Rights Externalization via TeamEngineeringParameter
//         
public class TeamEngineeringParameter_ExperimentRights implements ITeamEngineeringParameter,IParamAccessor
{
	public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_ExperimentRights.class);	
	/**
	 * getValue answers only when asked for exactly this name.
	 */
	private String  _Name = "TeamEngineeringParameter_ExperimentRights";
	/**
	 * Both isValidPossibleValue and GetPossibleValues use this array, and GetPossibleValues hands
	 * out this same instance.
	 */
	private String  PossibleValues[] = { "EnableExperimenterReleaseDataAbility" , "DisableExperimenterReleaseDataAbility"};  

	// return value :
	//  - null : if in input Name in not this parameter, or on error
	//  - otherwise the current parameter value as returned by GetValue
	public String getValue(Context ctx, String Name)
	{  
		String Result = null;		
		try
		{
			// A null Name throws here and is caught below, so it yields null like any other
			// unknown name.
			if (!Name.equals(_Name)) {
				Result = null;
			} 
			else {
				Result = GetValue(ctx);
			}
		}
		catch (Exception _EX)
		{			
			// Any failure, including one from GetValue, is reported as null rather than thrown.
			Result = null;
		}		
		return Result;	 	
	}
	
	/*#####################################################################*/
	// Name of the Parameter
	/*#####################################################################*/
	public String GetName() throws Exception {
		return _Name;
	}
	
	/*#####################################################################*/
	// PossibleValues
	/*#####################################################################*/
	public String[] GetPossibleValues() throws Exception {
		return PossibleValues;
	}

	/*#####################################################################*/
	// SetValue
	// 
	// return value:
	//         0: EnableExperimenterReleaseDataAbility host option set successfully
	//      >= 1: Unable to get database access. Check user privilege / password / DB readiness / Licencies / ...
	/*#####################################################################*/
	public int SetValue(Context ctx, String Value) throws Exception {
		int status = 0;
		try {
			// Status codes from ExtendReleaseDataAbility pass through unchanged; a MatrixException
			// escaping it is mapped to 1, the same code as a null context.
			status = ExtendReleaseDataAbility(ctx, Value);			
		}
		catch (MatrixException _EX)
		{ status = 1; }
		return status;
	}
	
	// GetValue : reads the ExtendExpOnReleased expression; null if context is null or value is neither true nor false
	public String GetValue(Context ctx) throws Exception {
		String Value = null;
		if (ctx==null) {
			if (_trace.isDebugEnabled()) {
				_trace.debug("ExperimentRights::GetValue --> Context is null");
			}
		} else {
			try
			{
				MQLCommand mqlc = new MQLCommand();
				// $1 is bound to the expression name given in sArgs, so the name is passed as an
				// argument instead of being spliced into the command text.
				String MQL = "print expression $1 select value dump";
				String[] sArgs = new String[1];
				sArgs[0] = "ExtendExpOnReleased";
				mqlc.executeCommand(ctx, MQL, sArgs);
				String Result = mqlc.getResult();
				// Trimming drops surrounding whitespace from the dump output; any text other than
				// true or false leaves Value null.
				if (Result.trim().equals("true")) {
					Value = "EnableExperimenterReleaseDataAbility";
				} else if (Result.trim().equals("false")) {
					Value = "DisableExperimenterReleaseDataAbility";
				}
			}
			catch (MatrixException _EX)
			{ _EX.printStackTrace();}
		}
		return Value;
	}
	
	/*#####################################################################*/
	// RestoreFactoryDefault
	// 
	// return value:
	//         0: EnableExperimenterReleaseDataAbility host option reset successfully
	//      >= 1: Unable to get database access. Check user privilege / password / DB readiness / Licencies / ...
	/*#####################################################################*/
	public int RestoreFactoryDefault(Context ctx) throws Exception {
		int status = 0;
		// The factory default is the enabled state, that is, expression value true.
		String Value = "EnableExperimenterReleaseDataAbility";
		try {
			status = ExtendReleaseDataAbility(ctx, Value);			
		}
		catch (MatrixException _EX)
		{ status = 1;}
		return status;
	} // public int RestoreFactoryDefault(Context ctx)
	
	/*#####################################################################*/
	// check value in TEPparameter value is valid
	/*#####################################################################*/
	private boolean isValidPossibleValue(String Value) {
		boolean validvalue = false;
		for (int i=0;i<PossibleValues.length;i++) {
			// Matching is exact and case-sensitive, and the loop runs through the whole array even
			// after a hit.
			if (Value.equals( PossibleValues[i] )) validvalue = true;
		}			
		return validvalue;
	}	
	
	/*#####################################################################*/
	// Extend Experiment Release Data Ability
	//  return value: 0: successful
	//                1: context is null
	//                2: parameter value not applicable
	//                3: modify expression command failure
	//                5: MatrixException while modifying the expression
	//  
	/*#####################################################################*/
	private int ExtendReleaseDataAbility(Context ctx, String Value) throws Exception {
		int returnValue = 0;
		
		/**************************************************************************************
		 * 1/check context                                                                  
		 **************************************************************************************/
		if (ctx==null) {
			if (_trace.isDebugEnabled()) {
				_trace.debug("ExperimentRights::ExtendReleaseDataAbility --> "+Value+" : Context is null");				
			}
			return 1;
		}

		/**************************************************************************************
		 * 2/check value for ExtendExpOnReleased expression                                                                  
		 **************************************************************************************/
		if (!isValidPossibleValue(Value)) {
			if (_trace.isDebugEnabled()) {
				_trace.debug("ExperimentRights::ExtendReleaseDataAbility --> "+Value+" : Parameter value is not valid");
			}
			return 2;			
		}
				
		/**************************************************************************************
		 * 3/Update ExtendExpOnReleased expression according parameter value                                                                  
		 **************************************************************************************/
		try
		{
			MQLCommand mqlc = new MQLCommand();
			StringBuffer strbufMQL1 = new StringBuffer();
			String exName = "ExtendExpOnReleased";
			strbufMQL1.append("modify expression $1 ");
			strbufMQL1.append("value ");
			// After validation, any value other than the Enable one is the Disable one, so the
			// command is either "modify expression $1 value true" or "modify expression $1 value
			// false".
			if (Value.equals("EnableExperimenterReleaseDataAbility")) {
				strbufMQL1.append("true");
			} else {
				strbufMQL1.append("false");
			}
			
			// A false return from executeCommand is reported as 3; a thrown MatrixException goes
			// to the catch below and is reported as 5.
			boolean Result1 = mqlc.executeCommand(ctx, strbufMQL1.toString(), new String[]{exName});
			
			if (Result1==true) {
				if (_trace.isDebugEnabled()) {
					_trace.debug("ExperimentRights::ExtendReleaseDataAbility --> "+Value+" : successful (1/2)");
				}
			} else {
				if (_trace.isDebugEnabled()) {
					_trace.debug("ExperimentRights::ExtendReleaseDataAbility --> "+Value+" : failed (1/2)");
					_trace.debug("ExperimentRights::ExtendReleaseDataAbility --> "+Value+" : Check user privilege / DB readiness / Licences / ...");
					_trace.debug("ExperimentRights::ExtendReleaseDataAbility --> "+Value+" : You may relaunch the command");
				}
				
				return 3;
			}	
		}
		catch (MatrixException _EX)
		{
			_EX.printStackTrace();			
			if (_trace.isDebugEnabled()) {
				_trace.debug("ExperimentRights::ExtendReleaseDataAbility --> "+Value+" : failed");
				_trace.debug("ExperimentRights::ExtendReleaseDataAbility --> "+Value+" : Check user privilege / DB readiness / Licences / ...");
				_trace.debug("ExperimentRights::ExtendReleaseDataAbility --> "+Value+" : You may relaunch the command");
			}

			return 5;
		}

		// Reached only after a successful modify, so 0 is returned.
		return returnValue;
	}
}
