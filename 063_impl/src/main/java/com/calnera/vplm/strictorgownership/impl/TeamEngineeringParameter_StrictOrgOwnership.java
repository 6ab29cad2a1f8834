package com.calnera.vplm.strictorgownership.impl;

import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Team engineering parameter enabling or disabling the strict organization ownership
 * [default Enable], stored in the VPLMStrictOrgOwnership expression
 */
public class TeamEngineeringParameter_StrictOrgOwnership implements ITeamEngineeringParameter {

    /**
     * logger instance
     */
    public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_StrictOrgOwnership.class);

    /****************************************************************************************/
    /*     Global variable declaration    ****************************************************/
    /****************************************************************************************/

    /**
     * name of the current team engineering parameter
     */
    private String _Name = "TeamEngineeringParameter_StrictOrgOwnership";

    /**
     * array of all possible values of the current team engineering parameter
     */
    private String[] _PossibleValues = {"EnableStrictOrgOwnershipAbility", "DisableStrictOrgOwnershipAbility"};

    /****************************************************************************************/
    /*     Inherited methods    *********************************************************/
    /****************************************************************************************/

    /**
     * Get the name of the current parameter
     *
     * @return String team engineering parameter name
     */
    @Override
    public String GetName() throws Exception {
        return _Name;
    }

    /**
     * Get List all possible values of the current parameter
     *
     * @return array of possible value names
     */
    @Override
    public String[] GetPossibleValues() throws Exception {
        // This returns the internal array itself, and index 0 is the enabled value that
        // RestoreFactoryDefault and the write logic depend on, so its order must not change.
        return _PossibleValues;
    }

    /**
     * Set the value of the current parameter
     * <p>
     * The possible values are:
     * <p>
     * 0 : Successful
     * 1 : Context is invalid
     * 2 : String value is invalid
     * 3 : Technical issues in DB
     * 4 : Exception raised while running the command
     *
     * @param aContext : the context of the request
     * @param anValue  : string value to be set
     * @return Int the success of the request set Parameter
     */
    @Override
    public int SetValue(Context aContext, String anValue) throws Exception {
        int _return = 0;
        try {
            // Set the VPLMStrictOrgOwnership expression in DB
            _return = ApplyVPLMStrictOrgOwnership(aContext, anValue);
        } catch (MatrixException e) {
            // Codes 1 to 4 from ApplyVPLMStrictOrgOwnership pass through unchanged. A
            // MatrixException reaching this point is also reported as 1, the same code as a null
            // context.
            _return = 1;
        }
        return _return;
    }

    /**
     * Get the value of the current parameter
     *
     * @param aContext : the context of the request
     * @return String the choosen value of the parameter
     */
    @Override
    public String GetValue(Context aContext) throws Exception {
        // This method returns null, rather than a code, when the context is null or the read
        // fails.
        String _return = null;
        if (aContext != null) {
            try {
                // Read the VPLMStrictOrgOwnership expression from DB
                MQLCommand mqlcommand = new MQLCommand();
                mqlcommand.executeCommand(aContext, "print expression $1 select value dump", new String[]{"VPLMStrictOrgOwnership"});
                // The dump output is trimmed before comparing because the printed value can carry
                // trailing whitespace or a newline. Any result other than exactly "true" or
                // "false" leaves the return value null, as does a MatrixException, so callers must
                // handle null as "unknown".
                if (mqlcommand.getResult().trim().equals("true"))
                    _return = _PossibleValues[0];
                else if (mqlcommand.getResult().trim().equals("false"))
                    _return = _PossibleValues[1];
            } catch (MatrixException e) {
                e.printStackTrace();
            }
        } else if (_trace.isDebugEnabled()) {
            _trace.debug("StrictOrgOwnership::GetValue --> Context is null");
        }
        return _return;
    }

    /**
     * Restore the parameter value to the default one
     *
     * @param aContext : the context of the request
     * @return Int the success of the request RestoreFactoryDefault
     */
    @Override
    public int RestoreFactoryDefault(Context aContext) throws Exception {
        // Set the VPLMStrictOrgOwnership expression in DB
        int _return = 0;
        try {
            // The factory default is the first possible value, so restoring writes "true" to the
            // expression.
            _return = ApplyVPLMStrictOrgOwnership(aContext, _PossibleValues[0]);
        } catch (MatrixException e) {
            _return = 1;
        }
        return _return;

    }

    /****************************************************************************************/
    /*     Utility methods    ***********************************************************/
    /****************************************************************************************/

    /**
     * Check the validity of the new parameter value according to the different possible values
     *
     * @param anNewValue : to be checked if valid
     * @return boolean true if enter new parameter value is valid, false else
     */
    private boolean isValidPossibleValue(String anNewValue) {
        boolean _return = false;
        // check all possible values for the current parameter
        for (int i = 0; i < this._PossibleValues.length; i++) {
            // The loop does not stop at the first match; the result only depends on whether any
            // entry is equal.
            if (anNewValue.equals(_PossibleValues[i]))
                _return = true;
        }
        return _return;
    }

    /**
     * Define the strict mode of the strict organization ownership
     *
     * @param aContext           : the context of the request
     * @param aStrictOwnerSetting : the new strict mode to set in the database
     * @return Int the success of the request ApplyVPLMStrictOrgOwnership
     */
    private int ApplyVPLMStrictOrgOwnership(Context aContext, String aStrictOwnerSetting) throws Exception {
        int _return = 0;

        // A null context is rejected before validation, so it always yields code 1 even when the
        // value is also invalid.
        if (aContext == null) {
            if (_trace.isDebugEnabled())
                _trace.debug("StrictOrgOwnership::ApplyVPLMStrictOrgOwnership --> Context is null");
            return 1;
        }
        // The setting must match one of _PossibleValues exactly, case included; anything else
        // returns code 2 without touching the database.
        if (isValidPossibleValue(aStrictOwnerSetting)) {
            try {
                MQLCommand lCommand = new MQLCommand();

                StringBuffer lStringBuff = new StringBuffer();
                // The expression name is passed as the $1 argument instead of being concatenated
                // into the command text.
                String nlsName = "VPLMStrictOrgOwnership";
                lStringBuff.append("modify expression $1 value ");
                // Only the first possible value writes "true"; every other value that passed
                // validation writes "false", so the expression always holds one of these two
                // literals after a successful call.
                if (aStrictOwnerSetting.equals(_PossibleValues[0]))//$NON-NLS-1$
                    lStringBuff.append("true"); //$NON-NLS-1$
                else
                    lStringBuff.append("false"); //$NON-NLS-1$
                // executeCommand returning false maps to code 3, while a MatrixException thrown by
                // the command is caught below and maps to code 4, so callers can tell a refused
                // command from one that raised.
                _return = lCommand.executeCommand(aContext, lStringBuff.toString(), new String[]{nlsName}) ? 0
                        : 3;
                if (_return == 0) {
                    if (_trace.isDebugEnabled())
                        _trace.debug("StrictOrgOwnership::ApplyVPLMStrictOrgOwnership --> " + aStrictOwnerSetting
                                + " : successful");
                } else {
                    if (_trace.isDebugEnabled()) {
                        _trace.debug("StrictOrgOwnership::ApplyVPLMStrictOrgOwnership --> " + aStrictOwnerSetting
                                + " : failed");
                        _trace.debug("StrictOrgOwnership::ApplyVPLMStrictOrgOwnership --> " + aStrictOwnerSetting
                                + " : Check user privilege / DB readiness / Licences / ...");
                        _trace.debug("StrictOrgOwnership::ApplyVPLMStrictOrgOwnership --> "
                                + aStrictOwnerSetting + " : You may relaunch the command");
                    }
                }
            } catch (MatrixException e) {
                // The stack trace is printed whether or not debug logging is enabled. The debug
                // lines below only add hints for the operator.
                e.printStackTrace();
                _return = 4;
                if (_trace.isDebugEnabled()) {
                    _trace.debug("StrictOrgOwnership::ApplyVPLMStrictOrgOwnership --> " + aStrictOwnerSetting
                            + " : failed");
                    _trace.debug("StrictOrgOwnership::ApplyVPLMStrictOrgOwnership --> " + aStrictOwnerSetting
                            + " : Check user privilege / DB readiness / Licences / ...");
                    _trace.debug("StrictOrgOwnership::ApplyVPLMStrictOrgOwnership --> " + aStrictOwnerSetting
                            + " : You may relaunch the command");
                }
            }
        } else {
            if (_trace.isDebugEnabled())
                _trace.debug("StrictOrgOwnership::ApplyVPLMStrictOrgOwnership --> Parameter value is not valid");
            _return = 2;
        }
        return _return;
    }
}
