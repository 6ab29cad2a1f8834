/*
 * Exposes the auto-promote-next-minor-revision setting as a two-valued parameter stored in the
 * database expression VPLMAutoPromoteNextMinorRev as "true" or "false". Reads translate that text
 * into a possible value. Writes validate the value, switch the revision action's trigger parameter
 * object on or off, then rewrite the expression, inside one update transaction. Errors come back
 * as null on read and 4 on write instead of being thrown.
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

public class TeamEngineeringParameter_AutoPromoteNextMinorRev implements ITeamEngineeringParameter,IParamAccessor  {

	private static final XLogger _log = XLoggerFactory
			.getXLogger(TeamEngineeringParameter_AutoPromoteNextMinorRev.class);
	private String _Name = "TeamEngineeringParameter_AutoPromoteNextMinorRev";
	/**
	 * isValidPossibleValue accepts only these two strings. Index 0, the enabled state, is what
	 * RestoreFactoryDefault applies.
	 */
	private String _PossibleValues[] = { "EnableAutoPromoteNextMinorRevAbility", "DisableAutoPromoteNextMinorRevAbility" };

	public String getValue(Context ctx, String attr) {
		try {
			String strAttr;

			// Any attr other than this parameter's own name, including null, gives a null result
			// through the catch below.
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

		return ApplyAutoPromoteNextMinorRev(context, sNewValue);
	}

	public String GetValue(Context context) throws Exception {
		try {
			String strValue;

			if (context == null)
				throw new MatrixException("Context is null");

			// The output is trimmed so that surrounding whitespace does not break the exact
			// matches. Text other than "true" or "false" is returned as null.
			strValue = MqlUtil.mqlCommand(context, "print expression $1 select value dump", "VPLMAutoPromoteNextMinorRev").trim();

			if ("true".equals(strValue))
				return "EnableAutoPromoteNextMinorRevAbility";
			else if ("false".equals(strValue))
				return "DisableAutoPromoteNextMinorRevAbility";

			// Case of unknown value
			else {
				throw new MatrixException("ERROR: Unsupported expression value");
			}
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			return null;
		}
	}

	public int RestoreFactoryDefault(Context context) throws Exception {
		return ApplyAutoPromoteNextMinorRev(context, "EnableAutoPromoteNextMinorRevAbility");
	}

	private boolean isValidPossibleValue(String value) {
		boolean bFound = false;
		for (int i = 0; i < _PossibleValues.length; i++) {
			if (value.equals(_PossibleValues[i]))
				bFound = true;
		}
		return bFound;
	}

	// sValue is the new parameter value (one of the possible values)
	private int ApplyAutoPromoteNextMinorRev(Context context, String sValue) throws Exception {
		// True only when this method opened the transaction, so only then does it commit or abort.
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
			String sParamName = "VPLMAutoPromoteNextMinorRev";

			// Only this one action's trigger parameter object is switched for this setting.
			String sTypeName = "3DX_TypePLMEntityRevisionAction", sState = "";

			if ("EnableAutoPromoteNextMinorRevAbility".equals(sValue)) {
				sParamValue = "true";
				sState = "AddTrigger";
			} else {
				sParamValue = "false";
				sState = "RemoveTrigger";
			}

			// must update the triggers as they are impacted :

			String sRelName = "eService Trigger Program Parameters";
			String sAttributeName = "AutoPromote";
			String sCurrentState = "";
			String sCrudeState = "Active";
			String sNewState = "Inactive";
			boolean bUpdateTrigger = false;
			String sCommand = "";
			// Reads the object's current state. An Active object is demoted for RemoveTrigger and
			// an Inactive one is promoted for AddTrigger; for example, enabling while Inactive
			// issues promote. Any other state, or one that already matches, sends no command.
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
			// end trigger setup

			int iInvokeResult = 0;
			// Updates the expression through the mqlCommand method of TeamSecuritySetup_mxJPO,
			// where a nonzero result means failure. Because this runs after the trigger change,
			// the abort below, when this method owns the transaction, undoes that change too.
			iInvokeResult = JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand", new String[] { sExpCommand, sParamName, sParamValue });
			if (0 != iInvokeResult) {
				throw new Exception("ERROR: Unable to update expression " + sParamName);
			}
			if (bStartTransaction == true)
				context.commit();
			return 0;
		} catch (Throwable e) {
			// Any Throwable, including an invalid value, ends here with code 4; success returns 0.
			e.printStackTrace();
			if (bStartTransaction == true)
				context.abort();
			return 4;
		}
	}

}
