/*
 * Exposes a team engineering parameter that records a set of maturity states (Private, Inwork,
 * Frozen, or a comma-joined combination) in a schema expression, and switches two revision-check
 * triggers on or off to match. Callers see the short state lists in _PossibleValues, while the
 * expression stores the entry at the same index of _PossibleExprValues, so the two arrays must
 * stay parallel and in the same order. SetValue and RestoreFactoryDefault both go through
 * ApplyParam, which updates the triggers through UpdateActionTrigger before it writes the
 * expression. GetValue and getValue read the expression back and translate it.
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

public class TeamEngineeringParameter_AllowReviseIfNoEntityOnMaturityStates implements ITeamEngineeringParameter, IParamAccessor {

    private static final XLogger _log = XLoggerFactory
            .getXLogger(TeamEngineeringParameter_AllowReviseIfNoEntityOnMaturityStates.class);

    private static final String EXPR = "expression_AllowReviseIfNoEntityOnMaturityStates";
    private static final String DEFAULT_VALUE = "";

    private static final String UPDATE_CMD = "modify expression $1 value $2";
    private static final String PRINT_CMD = "print expression $1 select $2 dump";

    private static final String VALUE = "value";


    private static final String EMPTY = "";

    private String _Name = "TeamEngineeringParameter_AllowReviseIfNoEntityOnMaturityStates";

    /**
     * Values accepted from callers. A combination must match one of these strings exactly, so
     * "Private,Inwork" is accepted but "Inwork,Private" is rejected.
     */
    private String[] _PossibleValues =
            new String[] {EMPTY, "Private",  "Inwork", "Frozen", "Private,Inwork",
            "Private,Frozen", "Inwork,Frozen", "Private,Inwork,Frozen"};

    /**
     * Stored expression values: entry i is what _PossibleValues[i] is written as and read back
     * from. For example, index 4 pairs "Private,Inwork" with
     * "BaselineMappedPrivateState,BaselineMappedInWorkState".
     */
    private String[] _PossibleExprValues =
            new String[] {EMPTY, "BaselineMappedPrivateState",  "BaselineMappedInWorkState",
    "BaselineMappedFrozenState", "BaselineMappedPrivateState,BaselineMappedInWorkState",
    "BaselineMappedPrivateState,BaselineMappedFrozenState", "BaselineMappedInWorkState,BaselineMappedFrozenState",
    "BaselineMappedPrivateState,BaselineMappedInWorkState,BaselineMappedFrozenState"};

	/**
	 * A parameter name other than _Name, or a null name, ends in a caught exception and a null
	 * result, and so does any exception out of GetValue.
	 */
	@Override
    public String getValue(Context context, String parameterName) {
		try {
			if( !parameterName.equals(_Name) )
				throw new MatrixException("Parameter value " + parameterName + " is not valid");
			return GetValue(context);
		}
		catch( Exception e )
		{
			_log.catching(e);
			e.printStackTrace();
		}

		return null;
	}

    public String GetName() throws Exception {
        return _Name;
    }

    public String[] GetPossibleValues() throws Exception {
        return _PossibleValues;
    }

    public int SetValue(Context context, String param) throws Exception {
        return ApplyParam(context, param);
    }

    /**
     * Get the parameter value.
     *
     * @return the current value (in case of an error, null is returned instead)
     */

    public String GetValue(Context context) throws Exception {
        String CurrentValue = null;

        try {
            if (context == null)
                throw new MatrixException("Context is null");

            // Looks up the expression name registered under the symbolic EXPR property before
            // querying it.
            String ExprName = PropertyUtil.getSchemaProperty(context, EXPR);

            // The trim matters because the lookup below is an exact string match against
            // _PossibleExprValues.
            CurrentValue = MqlUtil.mqlCommand(context, PRINT_CMD, ExprName, VALUE).trim();

            int Index = isValidPossibleExprValue(CurrentValue);

            // A stored list with its states in another order, or any unlisted text, gives -1 here
            // and makes the method return null.
            if (Index == -1)
                throw new MatrixException("Parameter value " + CurrentValue + " is not valid");

            // Translates by shared index. For example, a stored
            // "BaselineMappedInWorkState,BaselineMappedFrozenState" (index 6) is returned as
            // "Inwork,Frozen".
            CurrentValue = _PossibleValues[Index];
        } catch (MatrixException mxe) {
            // Only MatrixException becomes a null result here; other exceptions propagate, since
            // the method declares throws Exception.
            _log.catching(mxe);
            mxe.printStackTrace();
            CurrentValue = null;
        }

        return CurrentValue;
    }

    /**
     * The default is the empty value, so restoring deactivates both triggers and clears the stored
     * state list.
     */
    public int RestoreFactoryDefault(Context context) throws Exception {
        return ApplyParam(context, DEFAULT_VALUE);
    }

    /**
     * Linear scan that returns the index of an exact match, or -1. A null param throws, and
     * ApplyParam's catch turns that into failure code 4.
     */
    private int isValidPossibleValue(String param) {
        int ValueIndex = -1;

        int Len = _PossibleValues.length;

        for (int i = 0; i < Len; i++) {
            if (param.equals(_PossibleValues[i])) {
                ValueIndex = i;
            }
        }

        return ValueIndex;
    }

    /**
     * The same scan over the stored expression values, used by GetValue to map back to the
     * caller-facing list.
     */
    private int isValidPossibleExprValue(String param) {
        int ValueIndex = -1;

        int Len = _PossibleExprValues.length;

        for (int i = 0; i < Len; i++) {
            if (param.equals(_PossibleExprValues[i])) {
                ValueIndex = i;
            }
        }

        return ValueIndex;
    }

    /**
     * Returns 0 on success and 4 on any failure: a rejected value, a failed trigger update or a
     * failed expression write.
     */
    private int ApplyParam(Context context, String param) {
        try {
            if (context == null)
                throw new MatrixException("ERROR: Context is null");

            int Index = isValidPossibleValue(param);

            if (Index == -1)
                throw new MatrixException("Parameter value " + param + " is not valid");

            String ActionType = null;
            String BindingType = null;
            String Action = null;
            boolean Apply = false;
            // An empty selection deactivates the RejectOnExistingMaturity trigger on both the
            // major-revision and the revision check bindings; any non-empty selection activates it
            // on both.
            if (EMPTY.equals(param)) {
                Apply = false;
                BindingType = "3DX_TypeAllMajorRevisionCheck";
                ActionType = "RemoveTrigger";
                // A nonzero return aborts before the expression is written. If only the second
                // binding fails, the first trigger has already changed while the expression keeps
                // its old value.
                if (UpdateActionTrigger(context, BindingType, ActionType, "RejectOnExistingMaturity") != 0)
                    throw new MatrixException("MajorRevision check trigger setup is KO");
                BindingType = "3DX_TypeAllRevisionCheck";
                if (UpdateActionTrigger(context, BindingType, ActionType, "RejectOnExistingMaturity") != 0)
                    throw new MatrixException("MajorRevision check trigger setup is KO");
            }
            else
            {
                Apply = true;
                ActionType = "AddTrigger";
                BindingType = "3DX_TypeAllMajorRevisionCheck";
                if (UpdateActionTrigger(context, BindingType, ActionType, "RejectOnExistingMaturity") != 0)
                    throw new MatrixException("MajorRevision check trigger setup is KO");
                BindingType = "3DX_TypeAllRevisionCheck";
                if (UpdateActionTrigger(context, BindingType, ActionType, "RejectOnExistingMaturity") != 0)
                    throw new MatrixException("MajorRevision check trigger setup is KO");
            }

            // Reached only after both trigger updates have succeeded.
            String ExprName = PropertyUtil.getSchemaProperty(context, EXPR);

            // The write goes through the mqlCommand method of the TeamSecuritySetup_mxJPO program,
            // and any nonzero return is treated as failure.
            if (0 != JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand", new String[] {UPDATE_CMD, ExprName, _PossibleExprValues[Index]}))
                throw new Exception("ERROR: Unable to update expression " + ExprName + " with value " + _PossibleExprValues[Index]);
        } catch (Throwable exc) {
            _log.catching(exc);
            exc.printStackTrace();
            return 4;
        }
        
        return 0;
    }

    /**
     * Changes the lifecycle state of the trigger parameter object identified by type, name
     * (bindingType) and revision (strTriggerName). An Active object is demoted for RemoveTrigger,
     * and an Inactive one is promoted for AddTrigger. An object already in the requested state, or
     * in any other state, is left alone and still counts as success, so repeated calls change
     * nothing. Returns 1 only when the query or the promote/demote command throws.
     */
    private int UpdateActionTrigger(Context context, String bindingType, String typeAction, String strTriggerName) {
        try {
            String eService_CLASS = "eService Trigger Program Parameters";
            String strMessageStatus = MqlUtil.mqlCommand(context, "print businessobject $1 $2 $3 select $4 dump", eService_CLASS, bindingType, strTriggerName, "current").trim();
            String promotionAction = "";
            boolean compileTrigger = false;
            if ("Active".equals(strMessageStatus)) {
                if ("RemoveTrigger".equals(typeAction)) {
                    promotionAction = "demote ";
                    compileTrigger = true;
                }
            } else if ("Inactive".equals(strMessageStatus)) {
                if ("AddTrigger".equals(typeAction)) {
                    promotionAction = "promote ";
                    compileTrigger = true;
                }
            }

            if (compileTrigger) {
                MqlUtil.mqlCommand(context, promotionAction.concat(" businessobject $1 $2 $3"), eService_CLASS, bindingType, strTriggerName);
            }
        } catch (Exception exc) {
            _log.catching(exc);
            exc.printStackTrace();
            return 1;
        }
        return 0;
    }
}
