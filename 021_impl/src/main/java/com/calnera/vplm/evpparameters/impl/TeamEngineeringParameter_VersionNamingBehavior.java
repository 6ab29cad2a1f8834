/*
 * Exposes a team engineering parameter with three version naming values by mapping it onto a
 * revision mode string that a server-side JPO ("TeamSecuritySetup_mxJPO") reads and writes. Reads
 * ask the JPO for the current mode and translate it to one of the possible values. Writes check
 * the value, work out a target mode from the current mode and the requested value, and then set it
 * inside a transaction or save point, after which the secured command cache is invalidated. The
 * "UpgradedFromPrimarySequenceSW" expression is set to true whenever a change leaves one of the
 * two SW modes, and only then can the SW value be chosen again from mode "5" or "2".
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_VersionNamingBehavior implements ITeamEngineeringParameter, IParamAccessor {
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_VersionNamingBehavior.class);

	private static final String _Name = "TeamEngineeringParameter_VersionNamingBehavior";
	/**
	 * Order matters: both GetValue and ApplyParam refer to these values by index, with 0 as the
	 * default, 1 as PrimarySequence and 2 as PrimarySequenceSW.
	 */
	private static final String[] _PossibleValues = new String[] { "Default", "PrimarySequence", "PrimarySequenceSW" };
	private static final String DEFAULT_VALUE = _PossibleValues[0];

	/**
	 * Status codes returned by SetValue and RestoreFactoryDefault; ApplyParam can also return 4
	 * when a MatrixException occurs.
	 */
	private static int S_OK = 0;
	private static int S_ERROR = 1;

	public TeamEngineeringParameter_VersionNamingBehavior() {
	}

	@Override
	public String getValue(Context context, String name) {
		String result = null;

		try {
			if (name.equals(_Name)) {
				result = GetValue(context);
			} else {
				throw new MatrixException("Parameter value " + name + " is not valid");
			}

		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public String GetName() throws Exception {
		return _Name;
	}

	@Override
	public String[] GetPossibleValues() throws Exception {
		return _PossibleValues;
	}

	@Override
	public int SetValue(Context context, String value) throws Exception {
		return ApplyParam(context, value);
	}

	/**
	 * Example: mode "2" gives "Default", "4" gives "PrimarySequence", and "SW_WithMinorCmd" gives
	 * "PrimarySequenceSW". An unrecognised mode or a MatrixException from the JPO call leaves the
	 * result null.
	 */
	@Override
	public String GetValue(Context context) throws Exception {
		String parameterVal = null;

		try {
			if (context == null) {
				throw new MatrixException("Context is null");
			}

			String revMode = GetRevisionModeJPO(context);

			if (revMode.equals("1") || revMode.equals("2") || revMode.equals("5")) {
				parameterVal = _PossibleValues[0];
			} else if (revMode.equals("3")) {
				parameterVal = _PossibleValues[1];
			} else if (revMode.equals("4")) {
				_log.info("mode 4 is active");
				parameterVal = _PossibleValues[1];
			} else if (revMode.equals("SW_WithoutMinorCmd")) {
				_log.info("mode 4 for SOLIDOWRKS is active");
				parameterVal = _PossibleValues[2];
			} else if (revMode.equals("SW_WithMinorCmd")) {
				_log.info("mode 4 for SOLIDOWRKS with commands is active");
				parameterVal = _PossibleValues[2];
			} else {
				_log.error("unknown revision mode " + revMode);
			}
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
		}

		return parameterVal;
	}

	@Override
	public int RestoreFactoryDefault(Context context) throws Exception {
		return ApplyParam(context, DEFAULT_VALUE);
	}

	/**
	 * Returns the matching index or -1; the values are distinct, so at most one index matches.
	 */
	private int isValidPossibleValue(String text) {
		int index = -1;

		for (int i = 0; i < _PossibleValues.length; i++) {
			if (text.equals(_PossibleValues[i])) {
				index = i;
			}
		}

		return index;
	}

	private int ApplyParam(Context context, String value) throws Exception {
		int result = S_OK;

		try {

			if (context == null) {
				throw new MatrixException("ERROR: Context is null");
			}

			if (isValidPossibleValue(value) == -1) {
				throw new MatrixException("Parameter value " + value + " is not valid");
			}

			String currentMode = GetRevisionModeJPO(context);
			// This chain only logs; the mode is actually interpreted by the target table below.
			if (currentMode.equals("1") || currentMode.equals("2") || currentMode.equals("3") || currentMode.equals("5")) {
				// standard modes: nothing to log
			} else if (currentMode.equals("4")) {
				_log.info("mode 4 is active");
			} else if (currentMode.equals("SW_WithoutMinorCmd")) {
				_log.info("mode 4 for SOLIDWORKS is active");
			} else if (currentMode.equals("SW_WithMinorCmd")) {
				_log.info("mode 4 for SOLIDWORKS with commands is active");
			} else {
				_log.error("unknown revision mode " + currentMode);
			}

			_log.info("ApplyParam " + value);
			_log.info("current mode is " + currentMode);

			// Starts as "invalid", so any pair not listed below is rejected with S_ERROR. Examples
			// are mode "1" with "PrimarySequenceSW", and mode "5" with that value when the upgrade
			// flag is false.
			String targetMode = "invalid";

			// "Default" maps "1" and "3" to "1", keeps "2" and "5", maps "4" and
			// "SW_WithoutMinorCmd" to "5", and maps "SW_WithMinorCmd" to "2".
			if (currentMode.equals("1") && value.equals(_PossibleValues[0])) {
				targetMode = "1";
			} else if (currentMode.equals("3") && value.equals(_PossibleValues[0])) {
				targetMode = "1";
			} else if (currentMode.equals("2") && value.equals(_PossibleValues[0])) {
				targetMode = "2";
			} else if (currentMode.equals("5") && value.equals(_PossibleValues[0])) {
				targetMode = "5";
			} else if (currentMode.equals("4") && value.equals(_PossibleValues[0])) {
				targetMode = "5";
			} else if (currentMode.equals("SW_WithoutMinorCmd") && value.equals(_PossibleValues[0])) {
				targetMode = "5";
			} else if (currentMode.equals("SW_WithMinorCmd") && value.equals(_PossibleValues[0])) {
				targetMode = "2";
			} else if (currentMode.equals("1") && value.equals(_PossibleValues[1])) {
				targetMode = "3";
			} else if (currentMode.equals("3") && value.equals(_PossibleValues[1])) {
				targetMode = "3";
			} else if (currentMode.equals("2") && value.equals(_PossibleValues[1])) {
				targetMode = "refused";
			} else if (currentMode.equals("5") && value.equals(_PossibleValues[1])) {
				targetMode = "refused";
			} else if (currentMode.equals("4") && value.equals(_PossibleValues[1])) {
				targetMode = "ignore";
			} else if (currentMode.equals("5") && isUpgradedFromPrimarySequenceSW(context) && value.equals(_PossibleValues[2])) {
				targetMode = "SW_WithoutMinorCmd";
			} else if (currentMode.equals("2") && isUpgradedFromPrimarySequenceSW(context) && value.equals(_PossibleValues[2])) {
				targetMode = "SW_WithMinorCmd";
			} else if (currentMode.equals("SW_WithoutMinorCmd") && value.equals(_PossibleValues[2])) {
				targetMode = "ignore";
			} else if (currentMode.equals("SW_WithMinorCmd") && value.equals(_PossibleValues[2])) {
				targetMode = "ignore";
			}

			_log.info("computed new mode : " + targetMode);
			// "ignore" is tested before the equality check, and both return S_OK without opening a
			// transaction. For example, "3" with "PrimarySequence" gives target "3", which equals
			// the current mode.
			if (targetMode.equals("ignore")) {
				_log.info("target mode is ignored");
				return S_OK;
			} else if (targetMode.isEmpty() || targetMode.equals("refused") || targetMode.equals("error") || targetMode.equals("invalid")) {
				_log.error("invalid computing target mode (" + targetMode + ") from current mode: " + currentMode + " with selected val: " + value);
				return S_ERROR;
			} else if (targetMode.equals(currentMode)) {
				_log.info("target mode is already applied");
				return S_OK;
			}

			// If the caller has no transaction, this method starts an update transaction and owns
			// its commit or abort. Otherwise, a save point named "SetRevisionModeJPO" lets a
			// failure undo only this work while leaving the caller's transaction open.
			boolean transactionActive = context.isTransactionActive();
			if (!transactionActive) {
				context.start(true);
			} else {
				ContextUtil.setSavePoint(context, "SetRevisionModeJPO");
			}

			try {
				// The flag is written in the same transaction or save point as the mode change,
				// before the mode leaves an SW value.
				if (currentMode.equals("SW_WithoutMinorCmd")
					|| currentMode.equals("SW_WithMinorCmd")) {
					setUpgradedFromPrimarySequenceSW(context);
				}

				SetRevisionModeJPO(context, targetMode);

				// refresh the secured commands cache
				new PLMSecurityManager(context).invalidateSecuredCommandCache(context);

				if (!transactionActive) {
					context.commit();
				}

			} catch (Exception e) {
				// Undoes whichever scope was opened above, then rethrows. A MatrixException
				// becomes status 4 in the outer catch, while other exceptions reach the caller of
				// SetValue.
				if (!transactionActive) {
					context.abort();
				} else {
					ContextUtil.abortSavePoint(context, "SetRevisionModeJPO");
				}
				throw e;
			}

			_log.info("changed mode " + currentMode + " to " + targetMode);

		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			result = 4;
		}

		return result;
	}

	static public String GetRevisionModeJPO(Context context) throws MatrixException {
		if (context == null) {
			throw new MatrixException("ERROR: Context is null");
		}

		try {
			// Runs the JPO method "getRevMode" locally with no arguments and expects a String mode
			// back.
			Object result = JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "getRevMode", null, String.class);
			return (String) result;
		} catch (Throwable e) {
			_log.catching(e);
			e.printStackTrace();
			throw new MatrixException("ERROR: JPO invocation failed");
		}
	}

	static public void SetRevisionModeJPO(Context context, String revMode) throws MatrixException {
		if (context == null) {
			throw new MatrixException("ERROR: Context is null");
		}

		try {
			// Passes the target mode as the only argument and treats a nonzero status as failure.
			// That failure is caught by the handler below and rethrown with the same generic
			// message.
			int status = JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "setRevMode", new String[] { revMode });
			if (status != 0) {
				throw new MatrixException("ERROR: JPO execution failed");
			}
		} catch (Throwable e) {
			_log.catching(e);
			e.printStackTrace();
			throw new MatrixException("ERROR: JPO invocation failed");
		}
	}

	/**
	 * Creates the expression with value "true" when listing it returns nothing, then always sets
	 * it to "true". After the call the value is "true" whatever it was before; the printed value
	 * is only logged.
	 */
	static public void setUpgradedFromPrimarySequenceSW(Context context) throws Exception {
		String expressionName = "UpgradedFromPrimarySequenceSW";
		String commandList[] = new String[] { expressionName };

		// check if property exists
		String result = MqlUtil.mqlCommand(context, "list expression $1", commandList);
		if (result.isEmpty()) {
			// if not -> create it
			MqlUtil.mqlCommand(context, "add expression $1 value $2", new String[] { expressionName, "true" });
		}

		// print property value
		String picklistValue = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", new String[] { expressionName, "value" });

		_log.info("UpgradedFromPrimarySequenceSW value is " + picklistValue);

		// set property to true
		MqlUtil.mqlCommand(context, "modify expression $1 value $2", new String[] { expressionName, "true" });
	}

	/**
	 * Returns false when the expression does not exist or its value is anything but "true".
	 */
	static public boolean isUpgradedFromPrimarySequenceSW(Context context) throws Exception {
		String expressionName = "UpgradedFromPrimarySequenceSW";
		String commandList[] = new String[] { expressionName };

		// check if property exists
		String result = MqlUtil.mqlCommand(context, "list expression $1", commandList);
		if (result.isEmpty()) {
			// if not -> not upgraded
			return false;
		}

		// print property value
		String picklistValue = MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", new String[] { expressionName, "value" });

		_log.info("UpgradedFromPrimarySequenceSW value is " + picklistValue);

		// The comparison is exact and case-sensitive, so for example "TRUE" counts as not
		// upgraded.
		if (picklistValue.equals("true")) {
			return true;
		}

		return false;
	}
}
