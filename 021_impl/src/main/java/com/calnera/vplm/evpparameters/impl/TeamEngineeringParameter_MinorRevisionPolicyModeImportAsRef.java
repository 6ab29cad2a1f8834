/*
 * Exposes one on/off setting that is stored as the text value of a database expression, and
 * translates between two user-facing names and the expression text "true" or "false". GetValue
 * handles reads: it resolves the expression's real name from a schema property, prints the
 * expression's value and maps it back to a name. SetValue and RestoreFactoryDefault handle writes,
 * and both go through ApplyParam, which checks the name and sends a modify command through a JPO.
 * The two value arrays are parallel: index 0 pairs the Enable name with "true" and index 1 pairs
 * the Disable name with "false".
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

public class TeamEngineeringParameter_MinorRevisionPolicyModeImportAsRef implements
        ITeamEngineeringParameter, IParamAccessor
{
	// define the logger
	private static final XLogger _log =
		XLoggerFactory.getXLogger(TeamEngineeringParameter_MinorRevisionPolicyModeImportAsRef.class);
	/**
	 * Symbolic key rather than the expression name itself; PropertyUtil.getSchemaProperty resolves
	 * it to the actual name before each print or modify command.
	 */
	private static final String EXPR = "expression_MinorRevisionPolicyModeImportAsRef";
	/**
	 * Must appear in _PossibleValues, or RestoreFactoryDefault returns 4; it sits at index 1, so
	 * restoring writes "false".
	 */
	private static final String DEFAULT_VALUE = "DisableMinorRevisionPolicyModeImportAsRef";
	/**
	 * $1 receives the resolved expression name and $2 the text taken from _PossibleExprValues.
	 */
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";


    /**
     * getValue compares its name argument against this exact string, and any other name yields
     * null.
     */
    private String _Name = "TeamEngineeringParameter_MinorRevisionPolicyModeImportAsRef";
    private String[] _PossibleValues = new String[] {"EnableMinorRevisionPolicyModeImportAsRef", "DisableMinorRevisionPolicyModeImportAsRef"};
    /**
     * Same length and order as _PossibleValues; GetValue and ApplyParam both use one shared index
     * to translate between the arrays.
     */
    private String[] _PossibleExprValues = new String[] {"true", "false"};
    
    public String getValue(Context context, String name) {
        try {
            // A null name throws NullPointerException here, and the catch below turns that into
            // null as well.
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

    /**
     * Returns the field's own array, so a caller that changes its elements changes what this
     * instance accepts and reports.
     */
    public String[] GetPossibleValues() throws Exception {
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
            // Any output other than exactly "true" or "false" after trimming, including an empty
            // result, ends here, and the method returns null.
            if(index==-1) {
            	throw new MatrixException("Parameter value " +result+ " is not valid");
            }
            // Example: the expression prints "true", which gives index 0 and returns
            // "EnableMinorRevisionPolicyModeImportAsRef".
            return _PossibleValues[index];
        } catch (MatrixException e) {
            // LOG message and Exception
        	_log.catching(e);
        	e.printStackTrace();
            // Only MatrixException is caught here; any other exception propagates to the caller.
            return null;
        }
    }

    public int RestoreFactoryDefault(Context context) throws Exception {
        return ApplyParam(context,DEFAULT_VALUE);
    }

    /**
     * Compares case-sensitively against every entry and keeps the last match; the entries are
     * distinct, so at most one matches. A null value throws, and ApplyParam reports that as 4.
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
            cmd = PropertyUtil.getSchemaProperty(context,EXPR);
            // Modify expression to new value
            if(0!=JPO.invokeLocal(context,"TeamSecuritySetup_mxJPO",null,"mqlCommand", new String[] {
                            UPDATE_CMD,
                            cmd,
                            _PossibleExprValues[index] })) {
                   // A nonzero result from the JPO's mqlCommand counts as failure; this exception
                   // is caught below like the others.
                   throw new Exception("ERROR: Unable to update expression " +cmd+ " with value " + _PossibleExprValues[index]); 
            }
            return 0;
        } catch (Throwable ex) {
        	// LOG message and Exception
        	_log.catching(ex);
        	ex.printStackTrace();
            // Catching Throwable means validation errors, lookup errors and JPO failures all
            // become 4, and the cause appears only in the log and the stack trace.
            return 4;
        }
    }
}
