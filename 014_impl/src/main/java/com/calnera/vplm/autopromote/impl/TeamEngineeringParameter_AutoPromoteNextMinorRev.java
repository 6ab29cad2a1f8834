package com.calnera.vplm.autopromote.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One possible implementation of the <B>ITeamEngineeringParameter</B> interface
 * This example adds/removes a trigger action on Revision to automatically
 * promote next minor revision.
 * 
 */
public class TeamEngineeringParameter_AutoPromoteNextMinorRev implements
		ITeamEngineeringParameter, IParamAccessor {

	/**
	 * Logger
	 */
	public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_AutoPromoteNextMinorRev.class);

	/**
	 * Name of the parameter
	 */
	private String _Name = "TeamEngineeringParameter_AutoPromoteNextMinorRev";

	/**
	 * Possible value of the parameter
	 */
	private String[] _PossibleValues = { "EnableAutoPromoteNextMinorRevAbility",
			"DisableAutoPromoteNextMinorRevAbility" };

	/**
	 * Get the value of the custom parameter if the given name is the name of
	 * this parameter
	 * 
	 * @param context
	 *            <b>matrix.db.Context</b>
	 * @param s
	 *            the name of the requested parameter
	 * @return the parameter value, or <b>null</b> if the name does not match or
	 *         an error occurs
	 */
	public String getValue(Context context, String s) {
		try {
			// A null name throws NullPointerException, which is swallowed, so this returns null
			// just as it does for a foreign name.
			if (!s.equals(_Name)) {
				return null;
			}

			return GetValue(context);
		} catch (Exception e) {

		}
		return null;

	}

	/**
	 * Get the name of the custom parameter
	 * 
	 * @exception java.lang.Exception
	 * 
	 * @see com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter#GetName()
	 */
	public String GetName() throws Exception {
		return _Name;
	}

	/**
	 * Get the possible vlue of the custom parameter
	 * 
	 * @exception java.lang.Exception
	 * 
	 * @see com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter#GetPossibleValues()
	 */
	public String[] GetPossibleValues() throws Exception {
		return _PossibleValues;
	}

	/**
	 * Set the value of the custom parameter
	 * 
	 * @param context
	 *            <b>matrix.db.Context</b> IN the context (user and vault is
	 *            might only read). The application is probably set to VPLM but
	 *            we better have to make sure about it
	 * @param value
	 *            <b>String</b> IN the value set to this parameter (part of the
	 *            possible ones or will return an error).
	 * @exception java.lang.Exception
	 * 
	 * @see com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter#SetValue(matrix.db.Context, java.lang.String)
	 */
	public int SetValue(Context context, String value) throws Exception {
		// if an error occurs we shall return "1"
		// "0" for OK and "2" for"Parameter value out of range"
		String strOldApplication = "";
		try {
			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteNextMinorRev::SetValue --> IN");

			// Save the current application
			strOldApplication = context.getApplication();

			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteNextMinorRev::SetValue --> App = "
						+ strOldApplication);

			// Switch to the VPLM application
			if (!"VPLM".equalsIgnoreCase(strOldApplication)) {
				if (_trace.isDebugEnabled())
					_trace
							.debug("AutoPromoteNextMinorRev::SetValue --> Pushing application VPLM");
				// The MQL commands below run with the VPLM application set, and the caller's
				// application is restored on both the success and exception paths.
				context.setApplication("VPLM");
			}

			// invoke the method to apply the parameter value
			int iReturn = ApplyAutoPromoteNextMinorRev(context, value);

			// restore the inital application
			if (!"VPLM".equalsIgnoreCase(strOldApplication)) {
				if (_trace.isDebugEnabled())
					_trace
							.debug("AutoPromoteNextMinorRev::SetValue --> Pushing original application");
				context.setApplication(strOldApplication);
			}

			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteNextMinorRev::SetValue --> OUT");

			return iReturn;

		} catch (Exception e) {
			// restore the inital application
			if (!"VPLM".equalsIgnoreCase(strOldApplication)) {
				if (_trace.isDebugEnabled())
					_trace
							.debug("AutoPromoteNextMinorRev::SetValue --> Pushing original application");
				context.setApplication(strOldApplication);
			}

			return 1;
		}
	}

	/**
	 * Get the parameter value
	 * 
	 * @param context
	 *            <b>matrix.db.Context</b> IN the context (user and vault is
	 *            might only read). The application is probably set to VPLM but
	 *            we better have to make sure about it
	 * @exception java.lang.Exception
	 * 
	 * @see com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter#GetValue(matrix.db.Context)
	 */
	public String GetValue(Context context) throws Exception {
		String retValue = null;
		if (context == null) {
			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteNextMinorRev::GetValue --> Context is null");
			return retValue;
		}

		try {

			MQLCommand cmd = new MQLCommand();

			// read the value of the expression holding this parameter
			cmd
					.executeCommand(context,
							"print expression $1 select value dump",
							new String[] { "VPLMAutoPromoteNextMinorRev" });

			// Only "true" or "false" map to a value. Any other result, or a failed command, yields
			// null.
			if ("true".equals(cmd.getResult().trim())) {
				retValue = "EnableAutoPromoteNextMinorRevAbility";
			} else if ("false".equals(cmd.getResult().trim())) {
				retValue = "DisableAutoPromoteNextMinorRevAbility";
			}

		} catch (Exception e) {
			if (_trace.isDebugEnabled())
				e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * Restore the parameter value to its default value
	 * 
	 * @param context
	 *            <b>matrix.db.Context</b> IN the context (user and vault is
	 *            might only read). The application is probably set to VPLM but
	 *            we better have to make sure about it
	 * @exception java.lang.Exception
	 * 
	 * @see com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter#RestoreFactoryDefault(matrix.db.Context)
	 */
	public int RestoreFactoryDefault(Context context) throws Exception {

		// if an error occurs we shall return "1"
		// "0" for OK and "2" for"Parameter value out of range"
		String strOldApplication = "";
		try {
			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteNextMinorRev::RestoreFactoryDefault --> IN");

			// Save the current application
			strOldApplication = context.getApplication();

			// Switch to the VPLM application
			if (!"VPLM".equalsIgnoreCase(strOldApplication)) {
				if (_trace.isDebugEnabled())
					_trace
							.debug("AutoPromoteNextMinorRev::RestoreFactoryDefault --> Pushing application VPLM");
				context.setApplication("VPLM");
			}

			// invoke the method to apply the parameter value : Enable
			// AutoPromoteNextMinorRev is the first of the possible values
			int iReturn = ApplyAutoPromoteNextMinorRev(context,
					"EnableAutoPromoteNextMinorRevAbility");

			// restore the initial application
			if (!"VPLM".equalsIgnoreCase(strOldApplication)) {
				if (_trace.isDebugEnabled())
					_trace
							.debug("AutoPromoteNextMinorRev::RestoreFactoryDefault --> Pushing original application");
				context.setApplication(strOldApplication);
			}

			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteNextMinorRev::RestoreFactoryDefault --> OUT");

			return iReturn;

		} catch (Exception e) {
			// restore the initial application
			if (!"VPLM".equalsIgnoreCase(strOldApplication)) {
				if (_trace.isDebugEnabled())
					_trace
							.debug("AutoPromoteNextMinorRev::RestoreFactoryDefault --> Pushing original application");
				context.setApplication(strOldApplication);
			}
			return 1;
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// Internal Methods
	// ////////////////////////////////////////////////////////////////////////////////
	/**
	 * Check if the input value is a valid possible value for the parameter
	 * 
	 * @param s
	 *            the input string to parse
	 * @return <b>true</b> if is a valid possible value
	 */
	private boolean isValidPossibleValue(String s) {
		boolean bReturn = false;
		for (int i = 0; i < _PossibleValues.length; i++) {
			// The loop does not stop at the first match. A null argument throws
			// NullPointerException, which the caller's catch turns into 4.
			if (s.equals(_PossibleValues[i])) {
				bReturn = true;
			}
		}
		return bReturn;
	}

	private int ApplyAutoPromoteNextMinorRev(Context context, String newValue)
			throws Exception {
		if (context == null) {
			if (_trace.isDebugEnabled())
				_trace
						.debug("AutoPromoteNextMinorRev::ApplyAutoPromoteNextMinorRev --> "
								+ newValue + " : Context is null");
			return 1;
		}

		// first check if the input value is a valid possible value
		if (!isValidPossibleValue(newValue)) {
			if (_trace.isDebugEnabled())
				_trace
						.debug("AutoPromoteNextMinorRev::ApplyAutoPromoteNextMinorRev --> "
								+ newValue + " : Parameter value is not valid");
			return 2;
		}
		// now do the modification
		try {
			MQLCommand cmd = new MQLCommand();
			StringBuffer sb = new StringBuffer();
			String strEName = "VPLMAutoPromoteNextMinorRev";
			sb.append("modify expression $1 value ");
			int iReturn = 0;

			// with name mapping the physical type name is required;
			// the only case where we manipulate physical name
			String sEvent = "RevisionAction";
			String sInstProgram = "3DX_TypePLMEntityRevisionAction";
			String sIPEvent = "Revision";
			String sType;
			// With name mapping active, the physical type name is used directly instead of the
			// schema property lookup.
			boolean nameMapping = MappingManager.nameMapping();
			if (nameMapping) {
				sType = "VPLMtyp/PLMReference";
			} else {
				sType = PropertyUtil.getSchemaProperty(context,
						"type_PLMReference");
			}

			// The trigger is updated before the expression is modified. If the trigger update
			// fails, the expression keeps its old value, and GetValue reports that old value.
			if ("EnableAutoPromoteNextMinorRevAbility".equals(newValue)) {
				sb.append("true");

				// Add Trigger action
				iReturn = AddActionTrigger(context, sType, sEvent,
						sInstProgram, sIPEvent);
				if (iReturn != 0) {
					return iReturn;
				}

			} else {
				sb.append("false");

				// Remove Trigger action
				iReturn = RemoveActionTrigger(context, sType, sEvent,
						sInstProgram, sIPEvent);
				if (iReturn != 0) {
					return iReturn;
				}

			}
			// Returns 0 on success, 3 when the expression update fails, and 4 on an exception.
			// Codes 1 and 2 come from the checks above or from the trigger update.
			if (cmd.executeCommand(context, sb.toString(),
					new String[] { strEName })) {
				if (_trace.isDebugEnabled())
					_trace
							.debug("AutoPromoteNextMinorRev::ApplyAutoPromoteNextMinorRev --> "
									+ newValue + " : successful");
				return 0;
			} else {
				if (_trace.isDebugEnabled()) {
					_trace
							.debug("AutoPromoteNextMinorRev::ApplyAutoPromoteNextMinorRev --> "
									+ newValue + " : failed");
					_trace
							.debug("AutoPromoteNextMinorRev::ApplyAutoPromoteNextMinorRev --> "
									+ newValue + cmd.getError());
				}
				return 3;
			}

		} catch (Exception e) {
			if (_trace.isDebugEnabled()) {
				_trace
						.debug("AutoPromoteNextMinorRev::ApplyAutoPromoteNextMinorRev --> "
								+ newValue + " : failed");
				e.printStackTrace();
			}
			return 4;
		}
	}

	private int AddActionTrigger(Context context, String type, String sEvent,
			String sInstProgram, String sIPEvent) throws Exception {

		int iReturn = 0;
		try {
			// Any exception from the update is reported as code 1, the same as an MQL failure.
			iReturn = UpdateActionTrigger(context, type, sEvent, sInstProgram,
					sIPEvent, "AddTrigger");
		} catch (Exception e) {
			if (_trace.isDebugEnabled()) {
				e.printStackTrace();
			}
			iReturn = 1;
		}

		return iReturn;
	}

	private int RemoveActionTrigger(Context context, String type,
			String sEvent, String sInstProgram, String sIPEvent)
			throws Exception {
		int iReturn = 0;
		try {
			iReturn = UpdateActionTrigger(context, type, sEvent, sInstProgram,
					sIPEvent, "RemoveTrigger");
		} catch (Exception e) {
			if (_trace.isDebugEnabled()) {
				e.printStackTrace();
			}
			iReturn = 1;
		}
		return iReturn;
	}

	private int UpdateActionTrigger(Context context, String type,
			String sEvent, String sInstProgram, String sIPEvent,
			String operation) throws Exception {
		int iReturn = 0;
		try {

			// check if the type exists in this vault
			MQLCommand cmd = new MQLCommand();
			if (!cmd.executeCommand(context, "list type $1",
					new String[] { type })) {
				if (_trace.isDebugEnabled()) {
					_trace
							.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> ERROR: while listing type "
									+ type);
					_trace.debug(cmd.getError());
				}
				return 1;
			}
			// "list type" echoes the name only when the type exists, so a mismatch means the type
			// is absent in this vault.
			if (!cmd.getResult().trim().equals(type)) {
				if (_trace.isDebugEnabled())
					_trace
							.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> ERROR: Result is: "
									+ cmd.getResult());
				return 1;
			}

			// check if there are other action triggers on this type
			cmd = new MQLCommand();
			// Immediate triggers are dumped "|"-separated so the event entry can be located by
			// text search.
			if (!cmd.executeCommand(context, "print type $1 select $2 dump $3",
					new String[] { type, "immediatetrigger", "|" })) {
				if (_trace.isDebugEnabled()) {
					_trace
							.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> ERROR: while printing type "
									+ type);
					_trace.debug(cmd.getError());
				}
				return 1;
			}

			int idx = -1;
			String sResult = "";
			String sTrigger = "";

			sResult = cmd.getResult().trim();
			idx = sResult.indexOf(sEvent + ":");

			if (_trace.isDebugEnabled()) {
				_trace
						.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> Result = "
								+ sResult);
				_trace
						.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> idx = "
								+ idx);
			}

			// if major action is already existing, we need action under minor
			// event
			if (sEvent.equalsIgnoreCase("RevisionAction")) {
				if (idx != -1) {
					// A preceding "Major" means this match is MajorRevisionAction, so the scan
					// restarts past it to find the bare RevisionAction entry. The idx != 0 test
					// avoids a negative start, but a match at index 1 to 4 would still make
					// substring(idx - 5, idx) throw, and the outer catch then returns 1.
					if (idx != 0 && sResult.substring(idx - 5, idx).equalsIgnoreCase("Major")) {
						sResult = sResult.substring(idx + sEvent.length());
						idx = sResult.indexOf(sEvent + ":");

						if (_trace.isDebugEnabled()) {
							_trace
									.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> Result 2nd = "
											+ sResult);
							_trace
									.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> idx 2nd= "
											+ idx);
						}
					} else {
						if (_trace.isDebugEnabled()) {
							_trace
									.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> continue...");
						}
					}
				}
			}


			if (idx != -1) {
				// The trigger entry spans from the event name to the first closing parenthesis
				// after it, e.g. "RevisionAction:emxTriggerManager(A B)". If no ")" follows,
				// indexOf returns -1 and substring throws, which the outer catch turns into 1.
				sTrigger = sResult.substring(idx, sResult.indexOf(")", idx) + 1);

				int i = sTrigger.indexOf(":");
				int j = sTrigger.indexOf("(");
				int k = sTrigger.indexOf(")");

				// The text between ":" and "(" is the action program and the text inside the
				// parentheses is its space-separated input list.
				String sActionProgram = sTrigger.substring(i + 1, j);
				String sActionInput = sTrigger.substring(j + 1, k);

				int iEmxTriggerManager = sTrigger.indexOf("emxTriggerManager");
				int iSInstProgram = sTrigger.indexOf(sInstProgram);
				// a CreateAction trigger already exists on this type
				if (iEmxTriggerManager == -1) {
					if (_trace.isDebugEnabled()) {
						_trace
								.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> ERROR: A CreateAction trigger on type "
										+ type
										+ " already exists: "
										+ sActionProgram);
						_trace
								.debug("This trigger program can't be replaced by an \"emxTriggerManager\" program");
					}
					return 1;
				}
				// an "emxTriggerManager" trigger exists for this type, upate it
				else {
					// in case we now have to add a trigger to an existing one
					if ("AddTrigger".equals(operation)) {
						// check if the sInstProgram has not been already added
						if (iSInstProgram != -1) {
							// The program is already in the input list, so adding it again is a
							// no-op and avoids a duplicate entry.
							sTrigger = sActionInput;
						} else {
							// For example, input "ProgA" becomes "ProgA
							// 3DX_TypePLMEntityRevisionAction".
							sTrigger = sActionInput.concat(" ").concat(
									sInstProgram);
						}
					}
					// in case we have to remove a trigger from an existing one
					else {
						if (iSInstProgram != -1) {

							// iEnd is the index of the last character of the program name. For
							// example, with input "ProgA 3DX_TypePLMEntityRevisionAction", idx is
							// 6 and iEnd is 38.
							idx = sActionInput.indexOf(sInstProgram);
							int iEnd = idx + sInstProgram.length() - 1;

							// Only the first occurrence is cut out. The spaces around it are kept
							// here and removed by the trim below.
							if (idx == 0) {
								sTrigger = sActionInput
										.substring(iEnd + 1);
							} else {
								sTrigger = sActionInput.substring(0, idx);
								if (sActionInput.length() > iEnd) {
									sTrigger = sTrigger.concat(sActionInput
											.substring(iEnd + 1));
								}
							}

						} else {
							sTrigger = sActionInput;
						}
					}
				}

			} else {
				if ("AddTrigger".equals(operation)) {
					sTrigger = sInstProgram;
				} else {
					sTrigger = "";
				}
			}

			// remove surrounding blanks from the trigger programs list
			sTrigger = sTrigger.trim();

			cmd = new MQLCommand();
			StringBuffer strbuff = new StringBuffer();

			strbuff
					.append("modify type $1 add trigger $2 action $3 input $4");
			// A non-empty list rewrites the action trigger with emxTriggerManager. An empty list
			// removes the action trigger from the type entirely.
			if (!sTrigger.equals("")) {
				if (!cmd.executeCommand(context, strbuff.toString(),
						new String[] { type, sEvent, "emxTriggerManager",
								sTrigger })) {

					if (_trace.isDebugEnabled()) {
						_trace
								.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> ERROR: while updating triggers on type "
										+ type);
						_trace.debug(cmd.getError());
					}
					return 1;
				}
			}
			// we have to delete the emxTriggerManager programs when inactive
			else {
				if (!cmd.executeCommand(context, "modify type $1 remove trigger $2 $3",
						new String[] { type, sEvent, "action" })) {

					if (_trace.isDebugEnabled()) {
						_trace
								.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> ERROR: while updating triggers on type "
										+ type);
						_trace.debug(cmd.getError());
					}
					return 1;
				}
			}

			// These are the parameters to be set in the businessobject
			// these will be used at run-time to check if the action trigger is
			// active or inactive
			cmd = new MQLCommand();
			String state = "";
			String objectType = "eService Trigger Program Parameters";
			String objectName = sInstProgram;
			String objectRevision = "AutoPromote";

			if (!cmd
					.executeCommand(context,
							"print businessobject $1 $2 $3 select $4 dump",
							new String[] { objectType, objectName,
									objectRevision, "current" })) {
				if (_trace.isDebugEnabled()) {
					_trace
							.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> ERROR: while printing businessobject "
									+ "\""
									+ objectType
									+ "\""
									+ " - ");
					_trace.debug(cmd.getError());
				}
				return 1;
			}

			state = cmd.getResult().trim();
			String promoteDemote = "";
			boolean promoteDemoteFlag = false;
			// The object is promoted or demoted only when its state differs from the requested
			// operation, so repeated calls leave it unchanged.
			if ("Active".equals(state)) {
				if ("RemoveTrigger".equals(operation)) {
					promoteDemote = "demote ";
					promoteDemoteFlag = true;
				}
			} else if ("Inactive".equals(state)) {
				if ("AddTrigger".equals(operation)) {
					promoteDemote = "promote ";
					promoteDemoteFlag = true;
				}
			} else {
				if (_trace.isDebugEnabled())
					_trace
							.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> ERROR: Result is: "
									+ cmd.getResult());
				return 1;
			}

			if (promoteDemoteFlag) {
				cmd = new MQLCommand();
				// The command becomes e.g. "promote  businessobject ..." with a double space.
				if (!cmd.executeCommand(context, promoteDemote
						.concat(" businessobject $1 $2 $3"), new String[] {
						objectType, objectName, objectRevision })) {
					if (_trace.isDebugEnabled()) {
						_trace
								.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> ERROR: while promoting/demoting "
										+ "businessobject " + "\""
										+ objectType + "\" - ");
						_trace.debug(cmd.getError());
					}
					return 1;
				}
			}
		} catch (Exception e) {
			if (_trace.isDebugEnabled())
				e.printStackTrace();
			iReturn = 1;
		}

		return iReturn;

	}
}
