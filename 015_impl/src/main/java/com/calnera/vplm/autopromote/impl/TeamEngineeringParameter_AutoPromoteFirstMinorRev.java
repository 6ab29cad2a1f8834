/*
 * Exposes the auto-promote-first-minor-revision setting as a two-valued parameter stored in the
 * database expression VPLMAutoPromoteFirstMinorRev as "true" or "false". Reads translate that text
 * into one of the possible values. Writes go through ApplyAutoPromoteFirstMinorRev, which checks
 * the value, switches the trigger parameter objects for the create, copy and major-revision
 * actions, then rewrites the expression, all in one update transaction. Failures are logged or
 * printed and come back as null on read or a nonzero code on write, not thrown.
 */
package com.calnera.vplm.autopromote.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_AutoPromoteFirstMinorRev implements ITeamEngineeringParameter,IParamAccessor  {

	private static final XLogger _log = XLoggerFactory
			.getXLogger(TeamEngineeringParameter_AutoPromoteFirstMinorRev.class);
	private String _Name = "TeamEngineeringParameter_AutoPromoteFirstMinorRev";
	/**
	 * SetValue accepts only these two strings. Index 0, the enabled state, is what
	 * RestoreFactoryDefault applies.
	 */
	private String _PossibleValues[] = { "EnableAutoPromoteFirstMinorRevAbility", "DisableAutoPromoteFirstMinorRevAbility" };

	public String getValue(Context ctx, String attr) {
		try {
			String strAttr;

			// A null attr throws NullPointerException here, and the catch below turns that into a
			// null result as well.
			if (!attr.equals(_Name))
				throw new MatrixException("Parameter value " + attr + " is not valid");

			strAttr = GetValue(ctx); // return the current possible value of the
										// parameter
			return strAttr;
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace();
			return null;
		}
	}

	public String GetName() throws Exception {
		return _Name;
	}

	public String[] GetPossibleValues() throws Exception {
		return _PossibleValues;
	}

	public int SetValue(Context context, String sNewValue) throws Exception {

		return ApplyAutoPromoteFirstMinorRev(context, sNewValue);
	}

	public String GetValue(Context context) throws Exception {
		try {
			String strValue;

			if (context == null)
				throw new MatrixException("Context is null");

			// The output is trimmed so that whitespace around it does not break the exact
			// "true"/"false" comparisons below.
			strValue = MqlUtil.mqlCommand(context, "print expression $1 select value dump", "VPLMAutoPromoteFirstMinorRev").trim();

			if ("true".equals(strValue))
				return "EnableAutoPromoteFirstMinorRevAbility";
			else if ("false".equals(strValue))
				return "DisableAutoPromoteFirstMinorRevAbility";

			// Case of unknown value
			else {
				// Any other text, including empty output, is caught below and returned as null.
				throw new MatrixException("ERROR: Unsupported expression value");
			}
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			return null;
		}
	}

	public int RestoreFactoryDefault(Context context) throws Exception {

		return ApplyAutoPromoteFirstMinorRev(context, "EnableAutoPromoteFirstMinorRevAbility");
	}

	/**
	 * Uses an exact, case-sensitive match. A null value throws NullPointerException, which
	 * ApplyAutoPromoteFirstMinorRev catches and reports as 4.
	 */
	private boolean isValidPossibleValue(String value) {
		boolean bFound = false;
		for (int i = 0; i < _PossibleValues.length; i++) {
			if (value.equals(_PossibleValues[i]))
				bFound = true;
		}
		return bFound;
	}

	// sValue is the new parameter value (one of the possible values)
	private int ApplyAutoPromoteFirstMinorRev(Context context, String sValue) throws Exception {
		// Set only when this method opens the transaction, so only then does it commit or abort.
		// Otherwise the caller's transaction decides.
		boolean bStartTransaction = false;
		try {
			if (context == null)
				throw new MatrixException("ERROR: Context is null");

			if (!isValidPossibleValue(sValue))
				throw new MatrixException("Parameter value " + sValue + " is not valid");

			if (!context.isTransactionActive()) {
				bStartTransaction = true;
				context.start(true);
			}
			// 2 is the update transaction type
			if (context.getTransactionType() != 2)
				throw new MatrixException("Parameter cannot be set / unset. Current transaction type is not UPDATE");

			String sExpCommand = "modify expression $1 value $2";
			String sParamValue = "";
			String sParamName = "VPLMAutoPromoteFirstMinorRev";
			String sTypeName = "", sAttributeName = "", sState = "";

			// Any valid value other than the enable one means disable. For example,
			// "DisableAutoPromoteFirstMinorRevAbility" gives expression "false" and state
			// RemoveTrigger.
			if ("EnableAutoPromoteFirstMinorRevAbility".equals(sValue)) {
				sParamValue = "true";
				sState = "AddTrigger";
			} else {
				sParamValue = "false";
				sState = "RemoveTrigger";
			}

			// must update the triggers as they are impacted :

			sTypeName = "3DX_TypePLMEntityCreateAction";
			// The three triggers are switched before the expression, and a failure on any of them
			// skips the rest. When this method owns the transaction, the abort also undoes
			// triggers already switched.
			int iResult = UpdateActionTrigger(context, sTypeName, sState);
			if (iResult != 0)
				throw new Exception("Create action trigger setup is KO");

			sTypeName = "3DX_TypePLMEntityCopyAction";
			iResult = UpdateActionTrigger(context, sTypeName, sState);
			if (iResult != 0)
				throw new Exception("Copy action trigger setup is KO");

			sTypeName = "3DX_TypePLMEntityMajorRevisionAction";
			iResult = UpdateActionTrigger(context, sTypeName, sState);
			if (iResult != 0)
				throw new Exception("MajorRevision action trigger setup is KO");

			// end trigger setup

			int iInvokeResult = 0;
			// Runs the expression update through the mqlCommand method of TeamSecuritySetup_mxJPO,
			// passing the command and its two arguments. A nonzero result counts as failure.
			iInvokeResult = JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand", new String[] { sExpCommand, sParamName, sParamValue });
			if (0 != iInvokeResult) {
				throw new Exception("ERROR: Unable to update expression " + sParamName);
			}
			if (bStartTransaction == true)
				context.commit();
			return 0;
		} catch (Throwable e) {
			// Every failure, including an invalid value, yields 4. The method returns 0 only when
			// all triggers and the expression were applied.
			e.printStackTrace();
			if (bStartTransaction == true)
				context.abort();
			return 4;
		}
	}

	// utility method to add/remove trigger on impacted action if necessary
	// sState = AddTrigger|RemoveTrigger
	private int UpdateActionTrigger(Context context, String sTypeName, String sState) {

		// Reads the state of the trigger parameter object (type "eService Trigger Program
		// Parameters", name sTypeName, revision "AutoPromote") and moves it only when sState asks
		// for a change. Active with RemoveTrigger is demoted, and Inactive with AddTrigger is
		// promoted. Any other state leaves the object unchanged and still returns 0; only an
		// exception returns 1.
		try {
			String sRelName = "eService Trigger Program Parameters";
			String sAttributeName = "AutoPromote";
			String sCurrentState = "";
			String sCrudeState = "Active";
			String sNewState = "Inactive";
			boolean bUpdateTrigger = false;
			String sCommand = "";
			sCurrentState = MqlUtil.mqlCommand(context, "print businessobject $1 $2 $3 select $4 dump", sRelName, sTypeName, sAttributeName, "current").trim();
			if (sCrudeState.equals(sCurrentState)) {
				// Add Trigger state here
				if ("RemoveTrigger".equals(sState)) {
					sCommand = "demote ";
					bUpdateTrigger = true;
				}

			} else if (sNewState.equals(sCurrentState)) {
				// Remove Trigger state here
				if ("AddTrigger".equals(sState)) {
					sCommand = "promote ";
					bUpdateTrigger = true;
				}
			}
			if (bUpdateTrigger == true) {
				MqlUtil.mqlCommand(context, sCommand.concat(" businessobject $1 $2 $3"), sRelName, sTypeName, sAttributeName);
			}
			return 0;
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace();
			return 1;
		}

	}

}
