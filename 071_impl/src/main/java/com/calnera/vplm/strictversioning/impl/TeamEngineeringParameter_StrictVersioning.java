/*
 * Reads and switches a strict-versioning flag held in the VPLMStrictVersioning database
 * expression, using MQL commands run under the caller's Context. SetValue and
 * RestoreFactoryDefault both go through ApplyStrictVersioning, which checks the context and token,
 * then writes "true" or "false" into the expression. GetValue reads the expression back and maps
 * its text to one of the two tokens. Integer results are status codes, where 0 means success.
 */
package com.calnera.vplm.strictversioning.impl;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Team engineering parameter that switches strict versioning on or off
 * through the VPLMStrictVersioning expression.
 */
public class TeamEngineeringParameter_StrictVersioning implements ITeamEngineeringParameter
{


    public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_StrictVersioning.class);    
    private String _Name = "TeamEngineeringParameter_StrictVersioning";	
    /**
     * The only tokens accepted. GetPossibleValues returns this array itself, not a copy, so a
     * caller that writes into it changes what isValidPossibleValue accepts.
     */
    private String[] _PossibleValues = { "EnableStrictVersioningAbility", "DisableStrictVersioningAbility" };
    
    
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
    public int SetValue(Context context, String ParamValue) throws Exception
    {
	try
	{
	    // A MatrixException that escapes ApplyStrictVersioning becomes 1, the same code used for a
	    // null context.
	    return ApplyStrictVersioning(context, ParamValue);
	}
	catch (MatrixException e)
	{
	    return 1;
	}
    }

    @Override
    public String GetValue(Context context) throws Exception
    {
	String ParamValue = null;
	if (context == null)
	{
	    if (_trace.isDebugEnabled())
		_trace.debug("StrictVersioning::GetValue --> Context is null");
	    return ParamValue;
	}

	try
	{
	    MQLCommand MQLCommand = new MQLCommand();
	    
	    // $1 is bound to the expression name passed in the argument array, not spliced into the
	    // command text.
	    String cmd = "print expression $1 select value dump";
	    String ExpressionName = "VPLMStrictVersioning";
	    
	    MQLCommand.executeCommand(context, cmd, new String[] { ExpressionName });

	    // Only trimmed output that exactly and case-sensitively equals "true" or "false" maps to a
	    // token. Any other output, as well as a null context or a MatrixException, gives null.
	    if (MQLCommand.getResult().trim().equals("true"))
		return "EnableStrictVersioningAbility";
	    else if (MQLCommand.getResult().trim().equals("false"))
		return "DisableStrictVersioningAbility";
	    else
		return ParamValue;
	}
	catch (MatrixException e)
	{
	    e.printStackTrace();
	    return ParamValue;
	}
    }

    @Override
    public int RestoreFactoryDefault(Context context) throws Exception
    {
	try
	{
	    // The factory default is the disable token, so the expression is set to "false".
	    return ApplyStrictVersioning(context, "DisableStrictVersioningAbility");
	}
	catch (MatrixException e)
	{
	    return 1;
	}
    }

    //
    //
    // INTERNAL METHODS
    //
    //
    /**
     * Check if the given value is one of the _PossibleValues
     */
    private boolean isValidPossibleValue(String ParamToken)
    {
	boolean bResult = false;

	// The comparison is exact and case-sensitive, and the loop does not stop at the first match. A
	// null token throws NullPointerException, and SetValue does not catch that.
	for (int i = 0; i < _PossibleValues.length; i++)
	    if (ParamToken.equals(_PossibleValues[i]))
		bResult = true;

	return bResult;
    }

    /**
     * Genericly apply the StrictVersioning
     * 
     * @return 0 on success, 1 null context, 2 invalid value, 3 command failed, 4 command exception
     */
    private int ApplyStrictVersioning(Context context, String ParamValue) throws Exception
    {
	if (context == null)
	{
	    if (_trace.isDebugEnabled())
		_trace.debug("StrictVersioning::ApplyStrictVersioning --> " + ParamValue + " : Context is null");
	    return 1;
	}

	if (!isValidPossibleValue(ParamValue))
	{
	    if (_trace.isDebugEnabled())
		_trace.debug("StrictVersioning::ApplyStrictVersioning --> " + ParamValue + " : Parameter value is not valid");

	    return 2;
	}

	try
	{
	    MQLCommand MQLCommand = new MQLCommand();

	    StringBuffer cmd = new StringBuffer();
	    String ExpressionName = "VPLMStrictVersioning";
	    
	    // Only the value is appended as literal text. The name is still bound through $1.
	    cmd.append("modify expression $1 value ");

	    // Any validated token other than the enable token writes "false".
	    if (ParamValue.equals("EnableStrictVersioningAbility"))
	    {
		cmd.append("true");
	    } 
	    else
	    {
		cmd.append("false");
	    }

	    // A false result from executeCommand gives 3, while a thrown MatrixException gives 4
	    // below.
	    if (MQLCommand.executeCommand(context, cmd.toString(), new String[] { ExpressionName }))
	    {
		if (_trace.isDebugEnabled())
		    _trace.debug("StrictVersioning::ApplyStrictVersioning --> " + ParamValue + " : successful");

		return 0;
	    } 
	    else
	    {
		if (_trace.isDebugEnabled())
		{
		    _trace.debug("StrictVersioning::ApplyStrictVersioning --> " + ParamValue + " : failed");
		    _trace.debug("StrictVersioning::ApplyStrictVersioning --> " + ParamValue + " : Check user privilege / DB readiness / Licences / ...");
		    _trace.debug("StrictVersioning::ApplyStrictVersioning --> " + ParamValue + " : You may relaunch the command");
		}

		return 3;
	    } 
	}
	catch (MatrixException e)
	{
	    e.printStackTrace();
	    
	    if (_trace.isDebugEnabled())
	    {
		_trace.debug("StrictVersioning::ApplyStrictVersioning --> " + ParamValue + " : failed");
		_trace.debug("StrictVersioning::ApplyStrictVersioning --> " + ParamValue + " : Check user privilege / DB readiness / Licences / ...");
		_trace.debug("StrictVersioning::ApplyStrictVersioning --> " + ParamValue + " : You may relaunch the command");
	    }
	    return 4;
	}
    }

}
