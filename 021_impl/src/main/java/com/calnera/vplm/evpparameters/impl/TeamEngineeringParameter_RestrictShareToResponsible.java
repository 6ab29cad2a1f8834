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
 * Parameter to restrict share to owner.
 *
 */
public class TeamEngineeringParameter_RestrictShareToResponsible implements ITeamEngineeringParameter, IParamAccessor
{
	// define the logger
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_RestrictShareToResponsible.class);
	private static final String EXPR = "expression_RestrictShareToResponsible";
	/**
	 * Must match an entry of _PossibleValues exactly, otherwise the factory reset fails with code
	 * 4.
	 */
	private static final String DEFAULT_VALUE = "EnableRestrictShareToResponsible";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";
	
    private String _Name = "TeamEngineeringParameter_RestrictShareToResponsible";
    private String[] _PossibleValues = new String[] {"EnableRestrictShareToResponsible", "DisableRestrictShareToResponsible"};
    /**
     * Index-aligned with _PossibleValues, so Enable is stored as "true"; swapping the entries
     * inverts the setting.
     */
    private String[] _PossibleExprValues = new String[] {"true", "false"};
    
    /**
     * returns the value
     * @param name - name of the parameter which is always : TeamEngineeringParameter_RestrictShareToResponsible
     * @param context - user context
     * @return value - enabled or disabled
     */
    public String getValue(Context context, String name) {
        try {
            // A null name raises NullPointerException, which the catch turns into null.
            if(!name.equals(_Name)) {
                throw new MatrixException("Parameter value " +name+ " is not valid");
            }
            else {
                return GetValue(context);
            }
        } catch (Exception e) {
            _log.catching(e);
        	e.printStackTrace();
            return null;
        }
    }
    
    /**
     * returns the name of the parameter
     * @return TeamEngineeringParameter_RestrictShareToResponsible
     * @exception Exception
     */
    public String GetName() throws Exception {
        return _Name;
    }
    /**
     * returns the possible values for this parameters
     * @return enabled or disabled
     * @exception Exception
     */
    public String[] GetPossibleValues() throws Exception {
        return _PossibleValues;
    }
    /**
     * apply the value
     * @param context - user context
     * @param value - value to apply
     * @return 0 = OK, 4 = ERROR
     */
    public int SetValue(Context context, String value) throws Exception {
        return ApplyParam(context, value);
    }
    /**
     * returns the value of the parameter
     * @param context - user context
     * @return value - enabled or disabled
     * @exception Exception
     */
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
            if(index==-1) {
            	throw new MatrixException("Parameter value " +result+ " is not valid");
            }
            // Index mapping back to the user value: "false" gives
            // "DisableRestrictShareToResponsible".
            return _PossibleValues[index];
        } catch (MatrixException e) {
        	_log.catching(e);
        	e.printStackTrace();
            return null;
        }
    }
    /**
     * restore parameter to default value (enabled or disabled)
     * @param context - user context
     * @exception Exception
     */
    public int RestoreFactoryDefault(Context context) throws Exception {
        return ApplyParam(context,DEFAULT_VALUE);
    }
    /**
     * check user value is a possible value
     * @param value - value to test
     * @return index - position of the possible value or -1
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
    /**
     * check value is a possible expression value
     * @param value - value to test
     * @return index - position of the possible value or -1
     */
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
     * Modify expression to the value to apply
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
            // A null value fails inside the lookup and is reported as code 4.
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
                   throw new Exception("ERROR: Unable to update expression " +cmd+ " with value " + _PossibleExprValues[index]); 
            }
            return 0;
        } catch (Throwable ex) {
        	_log.catching(ex);
        	ex.printStackTrace();
            return 4;
        }
    }
}
