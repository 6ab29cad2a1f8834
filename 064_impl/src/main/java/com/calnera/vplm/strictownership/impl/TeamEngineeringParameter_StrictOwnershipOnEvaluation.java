/*
 * Mirrors the definition-side parameter but targets the MQL expression
 * VPLMStrictOwnership_Evaluation, mapping its "true"/"false" value to
 * EnableStrictOwnershipAbility/DisableStrictOwnershipAbility. Reads go from getValue through
 * GetValue, which prints the expression and translates the trimmed result, or yields null when it
 * cannot. Writes from SetValue and RestoreFactoryDefault go through ApplyVPLMStrictOwnership,
 * which rejects a null context (1) or an unknown label (2) before running modify expression. That
 * step returns 0 on success, 3 when the command reports failure, and 4 when it throws.
 */
package com.calnera.vplm.strictownership.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamEngineeringParameter_StrictOwnershipOnEvaluation implements ITeamEngineeringParameter, IParamAccessor
{
    public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_StrictOwnershipOnEvaluation.class);
    
    /**
     * getValue answers only when asked under exactly this name, and returns null otherwise.
     */
    private String _Name = "TeamEngineeringParameter_StrictOwnershipOnEvaluation";
    /**
     * The accepted labels: the first writes true, the second false. GetPossibleValues returns this
     * same array, not a copy.
     */
    private String[] _PossibleValues = new String[]
            {
                "EnableStrictOwnershipAbility",
                "DisableStrictOwnershipAbility"
            };

    /*
     * Returns the current value when the given name matches this parameter, null otherwise or on error.
     */
    public String getValue(Context context, String name)
    {
        String output = null;
        try
        {
            // A null name raises NullPointerException, caught below and turned into null.
            if (!name.equals(_Name))
                return null;
            // Null from GetValue means a null context, a command error, or a result that is
            // neither true nor false.
            output = GetValue(context);
        }
        catch (Exception exception)
        {
            // Every exception, including one from GetValue, becomes a null result instead of
            // propagating.
            output = null;
        }

        return output;
    }

    public String GetName() throws Exception
    {
        return _Name;
    }

    public String[] GetPossibleValues() throws Exception
    {
        return _PossibleValues;
    }

    /**
     * setValue
     * @param context
     * @param newValue
     * @return 0 : OK
     *         1 : context is null or database error
     *         2 : value is not valid
     *         3 : command failed
     *         4 : command raised an error
     * @throws Exception
     */
    public int SetValue(Context context, String newValue) throws Exception
    {
        // The initial 1 is what a MatrixException escaping ApplyVPLMStrictOwnership reports, the
        // same as a null context.
        int rc = 1;
        try
        {
            // Command errors are caught inside ApplyVPLMStrictOwnership. A null newValue fails
            // with NullPointerException in isValidPossibleValue, which is not a MatrixException
            // and so leaves SetValue as a throw.
            rc = ApplyVPLMStrictOwnership(context, newValue);
        }
        catch (MatrixException matrixexception)
        {
            rc = 1;
        }

        return rc;
    }

    /**
     * getValue Check StrictOwnership mode activation status
     * @param context
     * @return "EnableStrictOwnershipAbility" or "DisableStrictOwnershipAbility", null if unknown
     * @throws Exception
     */
    public String GetValue(Context context) throws Exception
    {
        String sValueToSet = null;

        if (context == null)
        {
            if (_trace.isDebugEnabled())
            {
                _trace.debug("StrictOwnershipOnEvaluation::GetValue --> Context is null");
            }

            return sValueToSet;
        }

        try
        {
            MQLCommand cmd = new MQLCommand();
            String expName = "VPLMStrictOwnership_Evaluation";

            // expName fills the $1 placeholder. The command's boolean result is ignored, and only
            // the returned text decides the value.
            cmd.executeCommand(context, "print expression $1 select value dump", new String[]
                    {
                expName
                    });

            // The comparison is exact after trimming, so "True" or an empty result leaves
            // sValueToSet null.
            if ((cmd.getResult().trim()).equals("true"))
            {
                sValueToSet = "EnableStrictOwnershipAbility";
            }
            else
                if ((cmd.getResult().trim()).equals("false"))
                {
                    sValueToSet = "DisableStrictOwnershipAbility";
                }

        }
        catch (MatrixException e)
        {
            // The error is printed and the method falls through to return null.
            e.printStackTrace();
        }

        return sValueToSet;
    }

    /**
     * Restore default factory parameter => set to "DisableStrictOwnershipAbility"
     * @param context
     * @return same codes as SetValue
     * @throws Exception
     */
    public int RestoreFactoryDefault(Context context) throws Exception
    {
        int rc = 1;
        try
        {
            // Restoring the factory default means writing false, the disabled state.
            rc = ApplyVPLMStrictOwnership(context, "DisableStrictOwnershipAbility");
        }
        catch (MatrixException matrixexception)
        {
            rc = 1;
        }

        return rc;
    }

    // True when the value is one of _PossibleValues
    private boolean isValidPossibleValue(String newValue)
    {
        boolean bIsValid = false;
        // All entries are checked without an early exit, and matching is case-sensitive.
        for (int i = 0; i < _PossibleValues.length; i++)
        {
            if (newValue.equals(_PossibleValues[i]))
            {
                bIsValid = true;
            }
        }
        return bIsValid;
    }

    /**
     * Writes the expression value matching the requested mode.
     * @return 0 : OK, 1 : context is null, 2 : value is not valid,
     *         3 : command failed, 4 : command raised an error
     */
    private int ApplyVPLMStrictOwnership(Context context, String NewValue) throws Exception
    {
        int rc = 1;

        // The context is tested before the label, so a null context wins over an invalid label and
        // yields 1.
        if (context == null)
        {
            if (_trace.isDebugEnabled())
            {
                _trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + NewValue + " : Context is null");
            }

            return rc;
        }

        // Unknown labels are rejected before any command runs, so the expression is never written
        // with anything but true or false.
        if (!isValidPossibleValue(NewValue))
        {
            if (_trace.isDebugEnabled())
            {
                _trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + NewValue + " : Parameter value is not valid");
            }

            return 2;
        }

        try
        {
            MQLCommand cmd = new MQLCommand();

            StringBuffer sb = new StringBuffer();

            String expName = null;

            expName = "VPLMStrictOwnership_Evaluation";

            sb.append("modify expression $1 value ");
            // Only the Enable label writes true. After validation, the else branch can only be the
            // Disable label.
            if (NewValue.equals("EnableStrictOwnershipAbility"))
            {
                sb.append("true");
            }
            else
            {
                sb.append("false");
            }

            // The boolean from executeCommand decides between code 0 and code 3. A MatrixException
            // instead lands in code 4.
            if (cmd.executeCommand(context, sb.toString(), new String[]
                    {
                expName
                    }))
            {
                if (_trace.isDebugEnabled())
                {
                    _trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + NewValue + " : successful");
                }
                rc = 0;
            }
            else
            {
                if (_trace.isDebugEnabled())
                {
                    _trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + NewValue + " : failed");
                    _trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + NewValue
                            + " : Check user privilege / DB readiness / Licences / ...");
                    _trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + NewValue + " : You may relaunch the command");
                }

                rc = 3;
            }
        }
        catch (MatrixException matrixexception)
        {
            // The stack trace is printed unconditionally; the debug lines below appear only when
            // debug is enabled.
            matrixexception.printStackTrace();
            if (_trace.isDebugEnabled())
            {
                _trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + NewValue + " : failed");
                _trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + NewValue
                        + " : Check user privilege / DB readiness / Licences / ...");
                _trace.debug("StrictOwnershipOnEvaluation::ApplyVPLMStrictOwnership --> " + NewValue + " : You may relaunch the command");
            }

            rc = 4;
        }
        return rc;
    }
}
