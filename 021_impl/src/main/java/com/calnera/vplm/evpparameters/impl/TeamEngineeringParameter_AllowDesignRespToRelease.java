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
 * Implementation class of the teamengineeringparameter - Allow design responsible to release parameter.
 */
public class TeamEngineeringParameter_AllowDesignRespToRelease implements ITeamEngineeringParameter, IParamAccessor
{
    /**
     * The two lists below must stay in step: the same index picks the parameter value and the
     * expression value.
     */
    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_AllowDesignRespToRelease.class);
    // those expressions are controlled under the same param and should always have the same value
    private static final String[] EXPR = 
    { "expression_AllowAuthorToRelease", "expression_AllowContributorToRelease"
    };
    /**
     * Only written when the expression named by EXPR3 reads "true"; otherwise these keep their own
     * values.
     */
    private static final String[] EXPR2 = 
    { "expression_AllowAuthorToUnrelease", "expression_AllowContributorToUnrelease"
    };
    /**
     * Read on every apply, so a change to it takes effect on the next SetValue without reloading
     * this class.
     */
    private static final String EXPR3 = "expression_KeepRelAndUnrelExprSynch";
    /**
     * Must be one of _PossibleValues, or RestoreFactoryDefault fails validation and returns 4.
     */
    private static final String DEFAULT_VALUE = "DisableAllowDesignRespToRelease";
    private static final String UPDATE_CMD = "modify expression $1 value $2";
    private static final String PRINT_CMD = "print expression $1 select $2 dump";
    private static final String VALUE = "value";
    private static final String TRUE = "true";

    private String _Name = "TeamEngineeringParameter_AllowDesignRespToRelease";
    /**
     * Index 0 maps to "true" and index 1 to "false" in _PossibleExprValues; reordering either
     * array swaps the meaning.
     */
    private String[] _PossibleValues =
        { "EnableAllowDesignRespToRelease",
          "DisableAllowDesignRespToRelease" };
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
            // Throws NullPointerException on a null paramName, which the catch below turns into a
            // null return.
            if (!paramName.equals(_Name))
                throw new MatrixException("Parameter value " + paramName + " is not valid");

            // Any failure inside GetValue already yields null, so callers see null both for a
            // wrong name and for an unreadable expression.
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

            // Only the first expression is read; it stands for the whole set since ApplyParam
            // writes the same value to all of them.
            String exprName = PropertyUtil.getSchemaProperty(context, EXPR[0]);

            // print expr[0]
            String st = MqlUtil.mqlCommand(context, PRINT_CMD, new String[] {exprName, VALUE}).trim();

            // get value
            int index = isValidPossibleExprValue(st);
            // Output is trimmed first; any case or spelling other than exactly "true" or "false"
            // is rejected here.
            if (index == -1)
                throw new MatrixException("Parameter value " + st + " is not valid");

            // Example: "false" is at index 1, so this returns "DisableAllowDesignRespToRelease".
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

            // update expressions

            for (String element : EXPR)
            {
                String expr = PropertyUtil.getSchemaProperty(context, element);
                String exprFin = _PossibleExprValues[index];

                // A non-zero return aborts the loop, so expressions updated before it keep the new
                // value.
                if (0 != (JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand",
                        new String[] { UPDATE_CMD, expr, exprFin})))
                    throw new Exception("ERROR: Unable to update expression " + expr + " with value " + exprFin);
            }

            // update 2nd set if they are to keep equal to first set

            String expr1 = PropertyUtil.getSchemaProperty(context, EXPR3);

            // Compared with "true" exactly after trimming; any other output, including "false",
            // leaves the second set untouched.
            String result = MqlUtil.mqlCommand(context, PRINT_CMD, new String[] {expr1, VALUE}).trim();

            // The first set has already been written at this point, so a failure below returns 4
            // with a partial update.
            if (TRUE.equals(result))
            {
                for (String element : EXPR2)
                {
                    String expr = PropertyUtil.getSchemaProperty(context, element);
                    String exprFin = _PossibleExprValues[index];

                    if (0 != (JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand",
                            new String[] { UPDATE_CMD, expr, exprFin })))
                        throw new Exception("ERROR: Unable to update expression " + expr + " with value " + exprFin);
                }
            }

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
