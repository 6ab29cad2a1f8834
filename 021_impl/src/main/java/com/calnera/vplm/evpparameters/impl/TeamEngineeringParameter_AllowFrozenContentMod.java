package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Implementation class of the teamengineeringparameter - Allow modification of frozen content.
 */
public class TeamEngineeringParameter_AllowFrozenContentMod implements ITeamEngineeringParameter, IParamAccessor
{
    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_AllowFrozenContentMod.class);
    /**
     * Key resolved through PropertyUtil.getSchemaProperty into the actual expression name before
     * any command uses it.
     */
    private static final String EXPR = "expression_AllowFrozenContentMod";
    /**
     * Default enables modification, that is it writes "true"; must stay one of _PossibleValues.
     */
    private static final String DEFAULT_VALUE = "EnableAllowFrozenContentMod";
    private static final String UPDATE_CMD = "modify expression $1 value $2";
    private static final String PRINT_CMD = "print expression $1 select $2 dump";
    private static final String VALUE = "value";

    private String _Name = "TeamEngineeringParameter_AllowFrozenContentMod";
    /**
     * Index 0 maps to "true" and index 1 to "false" in _PossibleExprValues; both arrays must keep
     * that order.
     */
    private String[] _PossibleValues =
        { "EnableAllowFrozenContentMod",
          "DisableAllowFrozenContentMod" };
    private String[] _PossibleExprValues =
        { "true",
          "false" };

    /**
     * Gets the value of the given parameter for the given context.
     *
     * @param context the eMatrix <code>Context</code> object.
     * @param paramName the parameter name
     */
    public String getValue(Context context, String paramName)
    {
        try
        {
            // A null paramName throws NullPointerException, which the catch below turns into a
            // null return.
            if (!paramName.equals(_Name))
                throw new MatrixException("Parameter value " + paramName + " is not valid");

            // Any failure inside GetValue also yields null, so null covers both a wrong name and
            // an unreadable expression.
            return GetValue(context);

        } catch (Exception e) {
            _log.catching(e);
        	e.printStackTrace();
        }

        return null;
    }

    /** 
     * Return the name for the IParam that implements the given interface.
     * 
     * @return   the interface name.
     */     
    public String GetName() throws Exception
    {
        return _Name;
    }
    
    /** 
     * Get the possible values allowed for the given IParam.
     * 
     * @return   all possible values for the IParam.
     */     
    public String [] GetPossibleValues() throws Exception
    {
        return _PossibleValues;
    }
  
    /** 
     * Set the value for a IParam.
     * 
     * @return   error code, 0 if everything went ok.
     */     
    public int SetValue(Context context, String paramValue) throws Exception
    {
        return ApplyParam(context, paramValue);
    }
  
    /** 
     * Get the value set for a IParam.
     * 
     * @return   value set for the IParam.
     */     
    public String GetValue(Context context) throws Exception
    {
        try
        {
            if (context == null)
                throw new MatrixException("Context is null");

            String exprName = PropertyUtil.getSchemaProperty(context, EXPR);

            // print expr
            String st = MqlUtil.mqlCommand(context, PRINT_CMD, new String[] {exprName, VALUE}).trim();

            // get value
            int index = isValidPossibleExprValue(st);
            // Output is trimmed first; only exactly "true" or "false" is accepted.
            if (index == -1)
                throw new MatrixException("Parameter value " + st + " is not valid");

            // Example: "true" is at index 0, so this returns "EnableAllowFrozenContentMod".
            return _PossibleValues[index];

        } catch (MatrixException me) {
            _log.catching(me);
        	me.printStackTrace();
        }

        // Reached only after a MatrixException; other exceptions propagate to the caller.
        return null;
    }
  
    /** 
     * Set factory default value for a IParam.
     * 
     * @return error code, 0 if everything went ok.
     */     
    public int RestoreFactoryDefault(Context context) throws Exception
    {
        return ApplyParam(context, DEFAULT_VALUE);
    }
    
    /** 
     * Private method, check if the param value is a valid value.
     * 
     * @param paramValue Possible param value
     * @return -1 if not a valid param value otherwise index of param value
     */      
    private int isValidPossibleValue(String paramValue)
    {
        int index = -1;
        // No break, so the last match wins; with distinct entries that is the only match.
        for (int j = 0; j < _PossibleValues.length; j++)
        {
            if (paramValue.equals(_PossibleValues[j]))
                index = j;
        }
        
        return index;
    }    

    /** 
     * Private method, check assigned expr value is valid.
     * 
     * @param exprValue Possible expr value
     * @return -1 if not a valid expr value otherwise index of expr value
     */      
    private int isValidPossibleExprValue(String exprValue)
    {
        int index = -1;
        for (int j = 0; j < _PossibleExprValues.length; j++)
        {
            if (exprValue.equals(_PossibleExprValues[j]))
                index = j;
        }

        return index;
    }    

    /** 
     * Private method, apply the parameter on a specific context.
     * 
     * @param context Matrix database context
     * @param paramValue parameter value
     * @return error code, 0 if everything went ok.
     */   
    private int ApplyParam(Context context, String paramValue)
    {
        try
        {
            if (context == null)
                throw new MatrixException("ERROR: Context is null");
     
            // A null paramValue throws NullPointerException here, which the Throwable catch turns
            // into return code 4.
            int index = isValidPossibleValue(paramValue);
            if (index == -1)
                throw new MatrixException("Parameter value " + paramValue + " is not valid");

            // update expression

            String expr = PropertyUtil.getSchemaProperty(context, EXPR);
            String exprFin = _PossibleExprValues[index];

            // The write goes through the TeamSecuritySetup JPO, whose integer result is treated as
            // success only when 0.
            if (0 != (JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand",
                    new String[] { UPDATE_CMD, expr, exprFin })))
                throw new Exception("ERROR: Unable to update expression " + expr + " with value " + exprFin);

        } catch (Throwable e)
        {
        	_log.catching(e);
        	e.printStackTrace();
            // Every failure, including bad input and a null context, maps to the single code 4.
            return 4;
        }

        return 0;
    }
   
}
