/*
 * Connects one out-of-the-box parameter to an ITeamEngineeringParameter, whose class is named by
 * the CLASS_NAME constant and created by reflection on every call. initParameter copies the team
 * engineering value into the parameter's argument, and deployParameter copies the argument back
 * into the team engineering parameter. When the args define both the checked and the unchecked
 * constant, the argument is handled as a checkbox, and those two constant values map to true and
 * false. Both methods return 0 on success and -1 on any failure, including any exception.
 */
package com.calnera.vplm.applicationsIntegrationInfra.impl;

import com.lanvebex.ootbConfiguration.deployment.itf.IOtbParameter;
import com.lanvebex.ootbConfiguration.deployment.itf.IOtbParameterArgs;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class TeamEngineeringParameterMapper
implements IOtbParameter
{
	
	/**
	 * Keys of constants read from IOtbParameterArgs: the implementation class to create, and the
	 * two strings that stand for a checked or an unchecked checkbox.
	 */
	private static final String CLASS_NAME = "className";
	private static final String VALUE_CHECKED = "valueChecked";
	private static final String VALUE_UNCHECKED = "valueUnchecked";
	
	/**
	 * Used when the first argument name is missing, null or blank, so the mapper still reads and
	 * writes a single argument.
	 */
	private static final String DEFAULT_ARGUMENT = "Argument";
	
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationApplicationIntegration");
    private static void debug( String message )
    {
        _trace.traceText("TeamEngineeringParameterMapper::" + message );
    }
	
	/**
	 * Get the argument name to use for this parameter.
	 * The first argument name is used when available, otherwise DEFAULT_ARGUMENT.
	 */
	private String getArgumentName(IOtbParameterArgs defArgs)
	{
		String[] argsName = defArgs.getArgumentsNames();
		// A name of only whitespace counts as missing: {"  "} gives "Argument", while {"Size",
		// "Other"} gives "Size".
		if(argsName.length > 0 && argsName[0] != null && !"".equals(argsName[0].trim()))
			return argsName[0];
		
		return DEFAULT_ARGUMENT;
	}
	
	/**
	 * Determine if the parameter should be treated as a boolean argument.
	 * This is the case when both VALUE_CHECKED and VALUE_UNCHECKED are constants.
	 */
	private boolean isCheckbox(IOtbParameterArgs defArgs)
	{
		String[] constantsNames = defArgs.getConstantsNames();
		if (constantsNames == null)
			return false;
		
		boolean isChecked = false;
		boolean isUnchecked = false;
		for(String constName : constantsNames)
		{
			if (VALUE_CHECKED.equals(constName))
				isChecked = true;
			else if(VALUE_UNCHECKED.equals(constName))
				isUnchecked = true;
		}
		
		// Both constants must be present: an args object with only valueChecked is handled as a
		// plain text argument.
		return isChecked && isUnchecked;
	}
	
	/**
	 * Initialize the ootb parameter with the value of a team engineering one.
	 */
    @Override
    public int initParameter(Context ctx, IOtbParameterArgs defArgs)
    throws MatrixException
    {
    	try
    	{
	    	ITeamEngineeringParameter oParameter;
	    	// A missing or wrong class name, a class without a usable no-arg constructor, or a
	    	// class that does not implement ITeamEngineeringParameter throws here; the catch below
	    	// turns any of these into -1.
	    	oParameter = (ITeamEngineeringParameter) Class.forName(defArgs.getConstant(CLASS_NAME)).newInstance();
	    	if(oParameter == null)
	    	{
	    		return -1;
	    	}
	
	    	String value = oParameter.GetValue(ctx);
	    	if(value == null)
	    	{
	    		return -1;
	    	}
	    	
	    	// In checkbox mode, the team engineering value must equal one of the two constants
	    	// exactly; any other value, such as a different letter case, returns -1 and leaves the
	    	// argument unchanged.
	    	if(isCheckbox(defArgs))
	    	{
    			if(defArgs.getConstant(VALUE_CHECKED).equals(value))
    			{
    				if (defArgs.setChecked(getArgumentName(defArgs), true) == 0)
    					return 0;
    				else
    					return -1;
    			}
    			else if (defArgs.getConstant(VALUE_UNCHECKED).equals(value))
    			{
    				if (defArgs.setChecked(getArgumentName(defArgs), false) == 0)
    					return 0;
    				else
    					return -1;
    			}
    			else
    			{
    				return -1;
    			}
	    	}
	    	else
	    	{
		    	// Non-checkbox values are copied as they are; setArgument must return 0 for the
		    	// call to succeed.
		    	if(defArgs.setArgument(getArgumentName(defArgs), value) != 0)
		    	{
		    		return -1; 
		    	}
	    	}
    	}
    	catch (Exception e)
    	{
    		// Every exception becomes the same -1 failure code, so callers cannot tell a
    		// reflection error from a storage error.
    		e.printStackTrace();
    		return -1;
    	}    	

    	return 0;
    }


	/**
	 * Set the value of the team engineering parameter from the ootb argument.
	 */
    @Override
    public int deployParameter(Context ctx, IOtbParameterArgs defArgs)
    throws MatrixException
    {
    	try
    	{
	    	ITeamEngineeringParameter oParameter;
	    	oParameter = (ITeamEngineeringParameter) Class.forName(defArgs.getConstant(CLASS_NAME)).newInstance();
	    	if(oParameter == null)
	    	{
	    		return -1;
	    	}
	
	    	String value = null;
	    	
	    	// Reverse of the mapping in initParameter: the checkbox state is turned back into the
	    	// constant string it stands for.
	    	if(isCheckbox(defArgs))
	    	{
	    		if(defArgs.isChecked(getArgumentName(defArgs)))
	    			value = defArgs.getConstant(VALUE_CHECKED);
	    		else
	    			value = defArgs.getConstant(VALUE_UNCHECKED);
	    	}
	    	else
	    	{
	    		value = defArgs.getArgument(getArgumentName(defArgs));
	    	}
	
	    	// A missing argument fails before the team engineering parameter is touched.
	    	if(value == null)
	    	{
	    		return -1;
	    	}
	    	
	    	debug("className::deployParameter::Setting " + value + " for " + oParameter.GetName());
	    	// SetValue must return 0, otherwise the deployment reports failure.
	    	if(oParameter.SetValue(ctx, value) != 0)
	    	{
	    		return -1;
	    	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		return -1;
    	}
		return 0;
    }

}
