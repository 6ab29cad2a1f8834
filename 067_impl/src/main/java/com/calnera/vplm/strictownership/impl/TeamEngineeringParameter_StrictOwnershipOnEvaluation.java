package com.calnera.vplm.strictownership.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Strict Ownership on Evaluation option
 */
public class TeamEngineeringParameter_StrictOwnershipOnEvaluation implements ITeamEngineeringParameter, IParamAccessor {

    /**
     * Logger for both the read and write paths; every failure below is logged here and not
     * rethrown to the caller.
     */
    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_StrictOwnershipOnEvaluation.class);

    private String _Name = "TeamEngineeringParameter_StrictOwnershipOnEvaluation";
    private String[] _PossibleValues = new String[] { "EnableStrictOwnershipAbility",
            "DisableStrictOwnershipAbility" };

    /** 
     * returns value of specified parameter
     * @param _context
     * @param _paramName Name of parameter to get value
     * @return the value as string on success, null otherwise
     */
    public String getValue(Context _context, String _paramName) {

        // Stays null when the name check or the read fails, so null is the only failure signal
        // from this method.
        String value = null;

        try {
            // check parameter name is valid
            if (!_paramName.equals(this._Name)) {
                // Exact, case-sensitive match against _Name is required; any other name yields
                // null, not a thrown error.
                throw new MatrixException("Parameter value " + _paramName + " is not valid");
            }

            value = GetValue(_context);

        } catch (Exception ex) {

            _log.catching(ex);
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * returns parameter name
     * @return Name of parameter
     */
    public String GetName() throws Exception {
        return this._Name;
    }

    /**
     * returns possible values of parameter
     * @return List of possible values
     */
    public String[] GetPossibleValues() throws Exception {
        // Returns the same array used by isValidPossibleValue, so a caller that edits it changes
        // which values SetValue accepts.
        return this._PossibleValues;
    }

    /** 
     * sets value of parameter
     * @param _context 
     * @param _value New value
     * @return 0 on success, other otherwise
     */
    public int SetValue(Context _context, String _value) throws Exception {
        // Returns 0 on success and 1 on any failure, including a null or unknown value.
        return this.ApplyVPLMStrictOwnership(_context, _value);
    }

    /**
     * gets value of parameter
     * @param _context
     * @return Actual Value
     */
    public String GetValue(Context _context) throws Exception {

        String value = null;
        try {
            if (_context == null) {
                throw new MatrixException("Context is null");
            }

            // Must name the same expression that ApplyVPLMStrictOwnership modifies; the output is
            // trimmed so trailing whitespace or a newline does not break the comparison.
            String expVal = MqlUtil.mqlCommand(_context, "print expression $1 select value dump",
                    new String[] { "VPLMStrictOwnership_Evaluation" }).trim();

            // Only the exact strings "true" and "false" are mapped; any other stored value makes
            // this method return null.
            if (expVal.equals("true")) {
                value = "EnableStrictOwnershipAbility";
            } else if (expVal.equals("false")) {
                value = "DisableStrictOwnershipAbility";
            } else {
                throw new MatrixException("ERROR: Unsupported expression value");
            }
        } catch (MatrixException ex) {

            _log.catching(ex);
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * sets parameter to factory default value
     * @param _context
     * @return 0 on success, other otherwise
     */
    public int RestoreFactoryDefault(Context _context) throws Exception {

        // Factory default is "DisableStrictOwnershipAbility", which writes "false" to the
        // expression.
        return this.ApplyVPLMStrictOwnership(_context, "DisableStrictOwnershipAbility");
    }

    /**
     * Check if it's a valid possible value
     * @param _value New value
     * @return true if value is one of the possible values
     */
    private boolean isValidPossibleValue(String _value) {

        boolean isValid = false;

        for (int i = 0; i < this._PossibleValues.length; i++) {

            // Case-sensitive; a null _value throws here, and the caller's catch turns that into
            // return code 1.
            if (_value.equals(this._PossibleValues[i])) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * applies the current VPLMStrictOwnership
     * @param _context
     * @param _value Setting for the actual VPLMStrictOwnership (EnableStrictOwnershipAbility or DisableStrictOwnershipAbility)
     * @return 0 on success, 1 otherwise
     */
    private int ApplyVPLMStrictOwnership(Context _context, String _value) {

        int RetValue = 0;
        try {
            if (_context == null) {
                throw new MatrixException("ERROR: Context is null");
            }

            // Check value is a possible value
            if (!isValidPossibleValue(_value)) {
                throw new MatrixException("Parameter value " + _value + " is not valid");
            }
            String mqlExpression = "modify expression $1 value $2";
            String mqlformat = "";
            String expressionName = "VPLMStrictOwnership_Evaluation";

            String applyValue;
            if (_value.equals("EnableStrictOwnershipAbility")) {
                applyValue = "true";
            } else {
                applyValue = "false";
            }

            // The command template and its two arguments go to the "mqlCommand" method of
            // TeamSecuritySetup_mxJPO; its result is expected to be an Integer where 0 means
            // success.
            Object results = JPO.invokeLocal(_context, "TeamSecuritySetup_mxJPO", null, "mqlCommand",
                    new String[] { mqlExpression, expressionName, applyValue });

            if (0 != ((Integer) results).intValue()) {
                throw new Exception("ERROR: Unable to update expression " + expressionName);
            }
        } catch (Throwable ex) {

            _log.catching(ex);
            ex.printStackTrace();
            RetValue = 1;
        }
        return RetValue;
    }

}
