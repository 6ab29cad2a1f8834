/*
 * Exposes one on/off setting that is stored as the text value of a database expression, mapping
 * two user-facing names to the expression text. The mapping is inverted: the Enable name pairs
 * with "false" and the Disable name pairs with "true". Reads go through GetValue, which resolves
 * the expression name from a schema property, prints its value and maps it back. Writes go through
 * SetValue or RestoreFactoryDefault into ApplyParam, which validates the name and issues a modify
 * command through a JPO.
 */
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

public class TeamEngineeringParameter_ReadPrivateContentAsInWorkContent implements
        ITeamEngineeringParameter, IParamAccessor
{
	// define the logger
	private static final XLogger _log =
		XLoggerFactory.getXLogger(TeamEngineeringParameter_ReadPrivateContentAsInWorkContent.class);
	/**
	 * Schema property key; it is resolved to the real expression name on every read and write.
	 */
	private static final String EXPR = "expression_ReadPrivateContentAsInWorkContent";
	/**
	 * Sits at index 0, so RestoreFactoryDefault writes "false" to the expression.
	 */
	private static final String DEFAULT_VALUE = "EnableOnlyOwnerCanSeePrivateStateContent";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";


    private String _Name = "TeamEngineeringParameter_ReadPrivateContentAsInWorkContent";
    private String[] _PossibleValues = new String[] {"EnableOnlyOwnerCanSeePrivateStateContent", "DisableOnlyOwnerCanSeePrivateStateContent"};
    /**
     * Index 0 "false" goes with the Enable name and index 1 "true" with the Disable name;
     * reordering only one of the two arrays would reverse the setting.
     */
    private String[] _PossibleExprValues = new String[] {"false", "true"};
    
    public String getValue(Context context, String name) {
        try {
            // Any name but _Name, including null through NullPointerException, is caught below and
            // produces null.
            if(!name.equals(this._Name)) {
                throw new MatrixException("Parameter value " +name+ " is not valid");
            }
            else {
                return GetValue(context);
            }
        } catch (Exception e) {
            // LOG message and Exception
        	_log.catching(e);
        	e.printStackTrace();
            return null;
        }
    }
    
    public String GetName() throws Exception {
        return this._Name;
    }

    public String[] GetPossibleValues() throws Exception {
        // Returns the field's own array rather than a copy.
        return this._PossibleValues;
    }

    public int SetValue(Context context, String value) throws Exception {
        return ApplyParam(context, value);
    }

    public String GetValue(Context context) throws Exception {
        String cmd = null;
        String result = null;
        try {
            if(context == null) {
                throw new MatrixException("Context is null");
            }
            // Retrieve the expression symbolic name from schema 
            cmd = PropertyUtil.getSchemaProperty(context,EXPR);
            // execute "print expression $1 select $2 dump" command to retrieve parameter value
            result = MqlUtil.mqlCommand(context,PRINT_CMD, new String[] { cmd, VALUE }).trim();
            
            // Check if result is a valid expression value
            int index = isValidPossibleExprValue(result);
            // Only an exact, case-sensitive "false" or "true" after trimming passes; anything
            // else, including empty output, leads to null.
            if(index==-1) {
            	throw new MatrixException("Parameter value " +result+ " is not valid");
            }
            // Example: the expression prints "true", which gives index 1 and returns
            // "DisableOnlyOwnerCanSeePrivateStateContent".
            return _PossibleValues[index];
        } catch (MatrixException e) {
            // LOG message and Exception
        	_log.catching(e);
        	e.printStackTrace();
            // Only MatrixException is caught, so other exceptions leave the method.
            return null;
        }
    }

    public int RestoreFactoryDefault(Context context) throws Exception {
        return ApplyParam(context,DEFAULT_VALUE);
    }

    /**
     * Keeps the last equal entry; the names are distinct, so the result is 0, 1 or -1. A null
     * value throws inside ApplyParam's try block and becomes 4.
     */
    private int isValidPossibleValue(String value) {
        int index = -1;
        for (int ctr=0; ctr < _PossibleValues.length; ctr++) {
            if(value.equals(_PossibleValues[ctr])) {
                index = ctr;
            }
        }
        return index;
    }

    private int isValidPossibleExprValue(String value) {
        int index = -1;
        for (int ctr=0; ctr < _PossibleExprValues.length; ctr++) {
            if(value.equals(_PossibleExprValues[ctr])) {
                index = ctr;
            }
        }
        return index;
    }

    /**
     * Apply the value for the parameter
     * @param context - user context
     * @param value - value to apply
     * @return 0 = OK, 4 = ERROR
     */
    private int ApplyParam(Context context, String value) {
        // Declarations
        String cmd = null;
        try {
            if (context == null) {
              throw new MatrixException("ERROR: Context is null");
            }
            int index = isValidPossibleValue(value);
            if(index==-1) {
                throw new MatrixException("Parameter value " +value+ " is not valid");
            }
            // The name is resolved only after validation, so an invalid value never triggers a
            // schema lookup.
            cmd = PropertyUtil.getSchemaProperty(context,EXPR);
            // Modify expression to new value
            if(0!=JPO.invokeLocal(context,"TeamSecuritySetup_mxJPO",null,"mqlCommand", new String[] {
                            UPDATE_CMD,
                            cmd,
                            _PossibleExprValues[index] })) {
                   // The JPO's mqlCommand signals success with 0; any other result is converted
                   // into this exception and then into 4.
                   throw new Exception("ERROR: Unable to update expression " +cmd+ " with value " + _PossibleExprValues[index]); 
            }
            return 0;
        } catch (Throwable ex) {
        	// LOG message and Exception
        	_log.catching(ex);
        	ex.printStackTrace();
            // Every failure path, whether a null context, an unknown value, a lookup error or a
            // command failure, ends here as 4.
            return 4;
        }
    }
}
