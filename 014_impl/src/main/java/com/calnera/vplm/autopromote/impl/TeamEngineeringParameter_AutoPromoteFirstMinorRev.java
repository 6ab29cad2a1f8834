package com.calnera.vplm.autopromote.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamEngineeringParameter_AutoPromoteFirstMinorRev implements ITeamEngineeringParameter, IParamAccessor {
	
	// initialize trace
	public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_AutoPromoteFirstMinorRev.class);
	
	/**
	 * This name is also the key the parameter is registered and looked up under.
	 */
	private String _Name = "TeamEngineeringParameter_AutoPromoteFirstMinorRev";
	
	/**
	 * These two strings are the only values SetValue accepts; order does not matter to the
	 * validation.
	 */
	private String [] _PossibleValues = {
		"EnableAutoPromoteFirstMinorRevAbility",
		"DisableAutoPromoteFirstMinorRevAbility"	
	};
	
	/**
	 * GetValue
	 * 
	 * @param context
	 * @param name
	 * @return String
	 */
	public String getValue(Context context, String name) {
		String value = null;
		
		try {
			// This parameter is registered using it's name, so we check the param we must treat here
			if (!name.equals(_Name))
				return null;
			
			value = GetValue(context);
			
		} catch (Exception ex) {
			value = null;
		}
		
		return value;
	}
	
	/**
	 * GetName
	 * 
	 * @return String
	 * @throws Exception
	 */
	public String GetName() throws Exception {
		return _Name;
	}
	
	/**
	 * GetPossibleValues
	 * 
	 * @return String[]
	 * @throws Exception
	 */
	public String [] GetPossibleValues() throws Exception {
		// The internal array itself is returned, so a caller changing it also changes which values
		// are accepted.
		return _PossibleValues;
	}
	
	/**
	 * SetValue returns as follows:
	 * 
	 * 0 => everything worked fine
	 * 1 => IN VAIN: An exception or a trigger update error has occured
	 * 2 => IN VAIN: The parameter value is not valid
	 * 3 => IN VAIN: An error occured in ApplyAutoPromoteFirstMinorRev
	 * 4 => IN VAIN: An exception has occured in ApplyAutoPromoteFirstMinorRev
	 * 
	 * @param context
	 * @param value
	 * @return int
	 * @throws Exception
	 */
	public int SetValue(Context context, String value) throws Exception {
		int error = 1;
		String App = "";
		
		try {
			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteFirstMinorRev::SetValue --> IN");
			
			// Push application
			// Backups current application
			App = context.getApplication();
			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteFirstMinorRev::SetValue --> App = " + App);
			
			// If App is already VPLM, we don't need to push it again
			if (!"VPLM".equalsIgnoreCase(App)){
				if (_trace.isDebugEnabled())
					_trace.debug("AutoPromoteFirstMinorRev::SetValue --> Pushing application VPLM");
				context.setApplication("VPLM");
			}
			
			error = this.ApplyAutoPromoteFirstMinorRev(context, value);
			
			// Restores current context to what we received when we got here 
			// -- If App is not VPLM
			if (!"VPLM".equalsIgnoreCase(App)){
				if (_trace.isDebugEnabled())
					_trace.debug("AutoPromoteFirstMinorRev::SetValue --> Pushing original application");
				context.setApplication(App);
			}
			
			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteFirstMinorRev::SetValue --> OUT");
		
		} catch (Exception ex) {
			
			// Restores current context to what we received when we got here 
			// -- If App is not VPLM
			if (!"VPLM".equalsIgnoreCase(App)){
				if (_trace.isDebugEnabled())
					_trace.debug("AutoPromoteFirstMinorRev::SetValue --> Pushing original application");
				context.setApplication(App);
			}
			
			// Any exception, including one from the restore itself, is reported as 1, so callers
			// cannot tell it apart from a failed trigger update.
			error = 1;
		}
		
		return error;
	}
	
	/**
	 * GetValue will return
	 * 
	 * - EnableAutoPromoteFirstMinorRevAbility, if the expression value is true
	 * - DisableAutoPromoteFirstMinorRevAbility, if the expression value is false
	 * - null, otherwise
	 * 
	 * @param context
	 * @return String
	 * @throws Exception
	 */
	public String GetValue(Context context) throws Exception {
		String value = null;		

		if (context == null) {
			if (_trace.isDebugEnabled()) _trace.debug("AutoPromoteFirstMinorRev::GetValue --> Context is null");
			return value;
		}
		
		try {
			// Get the current value of the property 
			MQLCommand command = new MQLCommand ();
			
			String  expression = "VPLMAutoPromoteFirstMinorRev";
			
			// Use $1 => VPLMAutoPromoteFirstMinorRev is a boolean
			String  cmdexpression = "print expression $1 select value dump";
			
			command.executeCommand(context, cmdexpression, new String[] { expression });
			
			// Only an exact "true" or "false" result is mapped; any other output leaves the value
			// null.
			if ("true".equals(command.getResult().trim()))
				value = "EnableAutoPromoteFirstMinorRevAbility";
			else if ("false".equals(command.getResult().trim()))
				value = "DisableAutoPromoteFirstMinorRevAbility";
		} catch (Exception exception) {
			value = null;
			if (_trace.isDebugEnabled()) exception.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * RestoreFactoryDefault returns as follows:
	 * 
	 * 0 => everything worked fine
	 * 1 => IN VAIN: An exception or a trigger update error has occured
	 * 2 => IN VAIN: The parameter value is not valid
	 * 3 => IN VAIN: An error occured in ApplyAutoPromoteFirstMinorRev
	 * 4 => IN VAIN: An exception has occured in ApplyAutoPromoteFirstMinorRev
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	public int RestoreFactoryDefault(Context context) throws Exception {
		int error = 1;
		String App = "";
		
		try {
			
			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteFirstMinorRev::RestoreFactoryDefault --> IN");
			
			
			// Push application
			// Backups current application
			App = context.getApplication();
			// If App is already VPLM, we don't need to push it again
			if (!"VPLM".equalsIgnoreCase(App)){
				if (_trace.isDebugEnabled())
					_trace.debug("AutoPromoteFirstMinorRev::RestoreFactoryDefault --> Pushing application VPLM");
				context.setApplication("VPLM");
			}
			
			// The factory default is the enabled state.
			error = this.ApplyAutoPromoteFirstMinorRev(context,"EnableAutoPromoteFirstMinorRevAbility");
			
			// Restores current context to what we received when we got here 
			// -- If App is not VPLM
			if (!"VPLM".equalsIgnoreCase(App)){
				if (_trace.isDebugEnabled())
					_trace.debug("AutoPromoteFirstMinorRev::RestoreFactoryDefault --> Pushing original application");
				context.setApplication(App);
			}
			
			if (_trace.isDebugEnabled())
				_trace.debug("AutoPromoteFirstMinorRev::RestoreFactoryDefault --> OUT");
		
		} catch (Exception ex) {
			
			// Restores current context to what we received when we got here 
			// -- If App is not VPLM
			if (!"VPLM".equalsIgnoreCase(App)){
				if (_trace.isDebugEnabled())
					_trace.debug("AutoPromoteFirstMinorRev::RestoreFactoryDefault --> Pushing original application");
				context.setApplication(App);
			}
			
			error =  1;
		}
		
		return error;
	}
	
	/**
	 * isValidPossibleValue
	 * 
	 * @param value
	 * @return boolean
	 */
	private boolean isValidPossibleValue(String value) {
		boolean IsValid = false;
		
		// The value must match one of the two accepted names exactly, case included.
		for(int i=0; i<_PossibleValues.length; i++) {
			if (value.equals(_PossibleValues[i]))
				IsValid = true;
		}
		return IsValid;
		
	}

	/**
	 * ApplyAutoPromoteFirstMinorRev returns as follows:
	 * 
	 * 0 => everything worked fine
	 * 1 => IN VAIN: The context is null or a trigger update has failed
	 * 2 => IN VAIN: The parameter value is not valid
	 * 3 => IN VAIN: An error occured
	 * 4 => IN VAIN: An exception has occured
	 * 
	 * @param context
	 * @param value
	 * @return int
	 * @throws Exception
	 */
	private int ApplyAutoPromoteFirstMinorRev(Context context, String value) throws Exception {
		int statusValue = 0;
		String  expression = "";
		
		if (context == null) {
			if (_trace.isDebugEnabled()) _trace.debug("AutoPromoteFirstMinorRev::ApplyAutoPromoteFirstMinorRev --> "+value+" : Context is null");
			statusValue = 1;
			return statusValue;
		}
		
		// value must not be null here, since isValidPossibleValue calls equals on it.
		if (!this.isValidPossibleValue(value)) {
			if (_trace.isDebugEnabled()) _trace.debug("AutoPromoteFirstMinorRev::ApplyAutoPromoteFirstMinorRev --> "+value+" : Parameter value is not valid");
			statusValue = 2;
			return statusValue;
		}
		
		try {
			// Call mql command
			MQLCommand command = new MQLCommand();
			StringBuffer modify = new  StringBuffer ();
			expression = "VPLMAutoPromoteFirstMinorRev";

			// Use $1 => VPLMAutoPromoteFirstMinorRev is a boolean
			modify.append("modify expression $1 value ");
			String  cmdCreate = "";
			String  action = "";
			String  ts1 = "";
			// Enabling installs Create, Copy and MajorRevision triggers on PLMReference and a Copy
			// trigger on VPMReference; disabling removes the same set. Each step stops at the
			// first non-zero status, so earlier changes stay in place when a later one fails.
			if ("EnableAutoPromoteFirstMinorRevAbility".equals(value) ) {
				modify.append("true");
				// on PLMReference : 
				String typePLMReference;
				// With name mapping on, the mapped type name is used; otherwise the name comes
				// from the schema property.
				if (MappingManager.nameMapping()) {
					typePLMReference ="VPLMtyp/PLMReference";
				} else {
					typePLMReference = PropertyUtil.getSchemaProperty(context, "type_PLMReference");
				}
				{
					action = "CreateAction";
					cmdCreate = "3DX_TypePLMEntityCreateAction";
					ts1 = "Create";
					statusValue = this.AddActionTrigger(context,typePLMReference,action,cmdCreate,ts1);
					if (statusValue!=0) return statusValue;
					action = "CopyAction";
					cmdCreate = "3DX_TypePLMEntityCopyAction";
					ts1 = "Copy";
					statusValue = this.AddActionTrigger(context,typePLMReference,action,cmdCreate,ts1) ;
					if (statusValue!=0) return statusValue;
					
					action = "MajorRevisionAction";
					cmdCreate = "3DX_TypePLMEntityMajorRevisionAction";
					ts1 = "MajorRevision";
					statusValue = this.AddActionTrigger(context,typePLMReference,action,cmdCreate,ts1) ;
					if (statusValue!=0) return statusValue;
				}
				
				// on VPMReference : 
				String typeVPMReference ;
				if (MappingManager.nameMapping()) {
					typeVPMReference ="VPLMtyp/VPMReference";
				} else {
					typeVPMReference = PropertyUtil.getSchemaProperty(context, "type_VPMReference");
				}
				
				action = "CopyAction";
				cmdCreate = "3DX_TypePLMEntityCopyAction";
				ts1 = "Copy";
				statusValue = this.AddActionTrigger(context,typeVPMReference,action,cmdCreate,ts1) ;
				if (statusValue!=0) return statusValue;
			}
			else
			{
				modify.append("false");
				// on PLMReference : 
				String typePLMReference;
				if (MappingManager.nameMapping()) {
					typePLMReference ="VPLMtyp/PLMReference";
				} else {
					typePLMReference = PropertyUtil.getSchemaProperty(context, "type_PLMReference");
				}
				{
					action = "CreateAction";
					cmdCreate = "3DX_TypePLMEntityCreateAction";
					ts1 = "Create";
					statusValue = this.RemoveActionTrigger(context,typePLMReference,action,cmdCreate,ts1);
					if (statusValue!=0) return statusValue;
					
					action = "CopyAction";
					cmdCreate = "3DX_TypePLMEntityCopyAction";
					ts1 = "Copy";
					statusValue = this.RemoveActionTrigger(context,typePLMReference,action,cmdCreate,ts1);
					if (statusValue!=0) return statusValue;
					
					action = "MajorRevisionAction";
					cmdCreate = "3DX_TypePLMEntityMajorRevisionAction";
					ts1 = "MajorRevision";
					statusValue = this.RemoveActionTrigger(context,typePLMReference,action,cmdCreate,ts1) ;
					if (statusValue!=0) return statusValue;
				}
				
				// on VPMReference : 
				String typeVPMReference ;
				if (MappingManager.nameMapping()) {
					typeVPMReference = "VPLMtyp/VPMReference";
				} else {
					typeVPMReference = PropertyUtil.getSchemaProperty(context, "type_VPMReference");
				}
				
				action = "CopyAction";
				cmdCreate = "3DX_TypePLMEntityCopyAction";
				ts1 = "Copy";
				statusValue = this.RemoveActionTrigger(context,typeVPMReference,action,cmdCreate,ts1) ;
				if (statusValue!=0) return statusValue;
			}
			// The expression is written only after all triggers were updated, so GetValue can
			// still report the old value when a trigger step failed.
			if (command.executeCommand(context, modify.toString(), new String[] { expression })) {
				
				if (_trace.isDebugEnabled()) _trace.debug("AutoPromoteFirstMinorRev::ApplyAutoPromoteFirstMinorRev --> "+value+" : successful");
				statusValue = 0;
			} else {
				if (_trace.isDebugEnabled()) {
					_trace.debug("AutoPromoteFirstMinorRev::ApplyAutoPromoteFirstMinorRev --> "+value+" : failed");
					_trace.debug("AutoPromoteFirstMinorRev::ApplyAutoPromoteFirstMinorRev --> "+value+command.getError());
				}
				statusValue = 3;
			}

		} catch (Exception ex) {
			
			if (_trace.isDebugEnabled()) {
				_trace.debug("AutoPromoteFirstMinorRev::ApplyAutoPromoteFirstMinorRev --> "+value+" : failed");
				ex.printStackTrace();
			}
			
			statusValue = 4;
		}
		
		return statusValue;
	}
	
	private int AddActionTrigger(Context context, String typeToAddTrigger,String action,String programName,String tsValue) throws Exception {
		try {
			
			return UpdateActionTrigger(context, typeToAddTrigger, action, programName, tsValue , "AddTrigger");
			
		} catch (Exception ex) {
			
			if (_trace.isDebugEnabled()) ex.printStackTrace();

			// Exceptions are folded into status 1, the same code as an ordinary trigger update
			// failure.
			return 1;
		}
	}
	
	private int RemoveActionTrigger(Context context,String typeToRemoveTrigger,String action,String programName,String tsValue) throws Exception {
		try {
			
			return UpdateActionTrigger(context, typeToRemoveTrigger, action, programName, tsValue, "RemoveTrigger");
			
		} catch (Exception ex) {
			
			if (_trace.isDebugEnabled()) ex.printStackTrace();
			
			return 1;
		}
	}
		
	private int UpdateActionTrigger(Context context, String typeToManageTrigger, String action, String programName,String tsValue, String mode) throws Exception {
		try {
			// ================================ DO TYPE TRIGGER ==========================================
			String result = "";
			MQLCommand cmd1 = new MQLCommand();
			
			if (!cmd1.executeCommand(context,"list type $1",new String[] { typeToManageTrigger })) {
				
				if (_trace.isDebugEnabled()) {
					_trace.debug("AutoPromoteFirstMinorRev::UpdateActionTrigger --> ERROR: while listing type "+typeToManageTrigger);
					_trace.debug(cmd1.getError());
				}
				
				return 1;
			}
			
			result = cmd1.getResult().trim();
			
			MQLCommand cmd2 = null;
			// "list type" echoes the name only when the type exists; anything else means the type
			// could not be resolved and nothing is modified.
			if (!result.trim().equals(typeToManageTrigger)) {
				if (_trace.isDebugEnabled()) {
					_trace.debug("AutoPromoteFirstMinorRev::UpdateActionTrigger --> ERROR: Result is: "+cmd1.getResult());
				}
			
				return 1;	
			}
			
			// execute mql print type to get triggers information
			MQLCommand cmd = new MQLCommand();
			if (!cmd.executeCommand(context,"print type $1 select $2 dump $3",new String[] {typeToManageTrigger,"immediatetrigger","|"})) {
				if (_trace.isDebugEnabled()) {
					_trace.debug("AutoPromoteFirstMinorRev::UpdateActionTrigger --> ERROR: while printing type "+typeToManageTrigger);
					_trace.debug(cmd.getError());
				}
				return 1;
			}
			
			String requestFinal = "";
			String requestTrigger = "";
			result = cmd.getResult().trim();
			// The dump lists every immediate trigger of the type joined by "|", each as
			// event:program(input), e.g. "CreateAction:emxTriggerManager(progA progB)"; the search
			// finds the first entry for this event only.
			int positionReq = result.indexOf(action + ":");
	
	
			if (positionReq != -1) // trigger for this action already exists
			{
				// Keeps just this event's entry up to its closing parenthesis, so later entries
				// for other events are not parsed.
				result = result.substring(positionReq, result.indexOf(")", positionReq) + 1);
	
				int posiColon = result.indexOf(":");
				int posiOpenPar = result.indexOf("(");
				int posiClosePar = result.indexOf(")");
	
				String reqResAction = result.substring(posiColon + 1, posiOpenPar);
	
				// The text inside the parentheses is the space-separated list of programs run by
				// the trigger manager for this event.
				String reqRes = result.substring(posiOpenPar + 1, posiClosePar);
				String reqResIA = "";
				
				int indexProg = result.indexOf("emxTriggerManager");
				// This is a plain substring search over the whole entry, so a name that merely
				// contains programName also counts as present.
				int index = result.indexOf(programName);
				
				// Only a trigger already driven by emxTriggerManager can be merged; any other
				// program on this event makes the call give up with 1 rather than overwrite it.
				if (indexProg != -1) {
					if ("AddTrigger".equals(mode)) {
	
						// Adding a program that is already listed keeps the list unchanged, so
						// repeated enabling does not duplicate it.
						if (index != -1)
							requestTrigger = reqRes;
						else
							requestTrigger = reqRes.concat(" ").concat(programName);
					} else {
	
						if (index != -1) {
	
							int indexS = reqRes.indexOf(programName);
							// indexF is the last character of the program name, e.g. "progA progB"
							// minus "progB" gives indexS 6, indexF 10 and leaves "progA ".
							int indexF = indexS + programName.length() - 1;
	
							if (indexS == 0)
								reqResIA = reqRes.substring(indexF + 1);
							else {
								reqResIA = reqRes.substring(0, indexS);
								if (reqRes.length() > indexF)
									reqResIA = reqResIA.concat(reqRes.substring(indexF + 1));
							}
	
							requestTrigger = reqResIA;
						} else
							requestTrigger = reqRes;

					}
				} else {
					if (_trace.isDebugEnabled()) {
						_trace.debug("AutoPromoteFirstMinorRev::UpdateActionTrigger --> ERROR: A CreateAction trigger on type "+typeToManageTrigger+" already exists: "+reqResAction);
						_trace.debug("This trigger program can't be replaced by an \"emxTriggerManager\" program");
					}
					return 1;
				}
	
			} else {
				if ("AddTrigger".equals(mode))
					requestTrigger = programName;
				else
					requestTrigger = "";
			}
	
			// Trimming drops the spaces left by concat or removal, so an emptied list compares
			// equal to "".
			String requestTriggerFinal = requestTrigger.trim();
			
			//  EXEC MODIFY type
			cmd2 = new MQLCommand();
			requestFinal = "";
			// A non-empty list is written back as the trigger input; an empty list removes the
			// action trigger for this event entirely.
			if (!requestTriggerFinal.equals("")) {
				requestFinal = requestFinal.concat("modify type $1 add trigger $2 action $3 input $4");
				if (!cmd2.executeCommand(context,requestFinal,new String[] {typeToManageTrigger, tsValue, "emxTriggerManager", requestTriggerFinal})) {
					if (_trace.isDebugEnabled()) {
						_trace.debug("AutoPromoteFirstMinorRev::UpdateActionTrigger --> ERROR: while updating triggers on type "+typeToManageTrigger);
						_trace.debug(cmd2.getError());
					}
					return 1;
				}
			} else {	

				requestFinal = requestFinal.concat("modify type $1 remove trigger $2 $3");
				if (!cmd2.executeCommand(context,requestFinal,new String[] {typeToManageTrigger, tsValue, "action"})) {
					if (_trace.isDebugEnabled()) {
						_trace.debug("AutoPromoteFirstMinorRev::UpdateActionTrigger --> ERROR: while updating triggers on type "+typeToManageTrigger);
						_trace.debug(cmd2.getError());
					}
					return 1;
				}
			}
			
			// ================================ DO PROGRAM STATE ========================================		
			//1)Check the program state
			MQLCommand cmd4 = new MQLCommand();
			String bus1 = "eService Trigger Program Parameters";
			String bus2 = "AutoPromote";
			String medObject = programName;
			// Each trigger program has a parameters object named after it with revision
			// "AutoPromote"; its current state switches that program on or off in addition to its
			// place in the trigger list.
			if (!cmd4.executeCommand(context,"print businessobject $1 $2 $3 select $4 dump",new String[] {bus1,medObject,bus2,"current"})) {

					if (_trace.isDebugEnabled()) {
						_trace.debug("AutoPromoteFirstMinorRev::UpdateActionTrigger --> ERROR: while printing businessobject \"eService Trigger Program Parameters\" - ");
						_trace.debug(cmd4.getError());
					}
					
					return 1;
				}
			result = "";
			result = cmd4.getResult().trim();
			
			String commandState = "";
			boolean executeState = false;
			// Promote runs only when adding to an Inactive object and demote only when removing
			// from an Active one, so re-applying the same value changes no state.
			if ("Active".equals(result)){
					if ("RemoveTrigger".equals(mode)) {
						commandState = "demote ";
						executeState = true;
				}
			}
			else if ("Inactive".equals(result)){
					if ("AddTrigger".equals(mode)) {
						commandState = "promote ";
						executeState = true;
				}				
			}
			else{
					if (_trace.isDebugEnabled()) {
						_trace.debug("AutoPromoteFirstMinorRev::UpdateActionTrigger --> ERROR: Result is: "+cmd4.getResult());
					}
					return 1;					
			}
			//If necessary we execute promote or demote command
			if (executeState) {
			
				MQLCommand cmd3 = new MQLCommand();
				if (!cmd3.executeCommand(context, commandState.concat(" businessobject $1 $2 $3"), new String[] { bus1, medObject,bus2 }))
				{
						if (_trace.isDebugEnabled()) {
							_trace.debug("AutoPromoteFirstMinorRev::UpdateActionTrigger --> ERROR: while promoting/demoting businessobject \"eService Trigger Program Parameters\" - ");
							_trace.debug(cmd3.getError());
						}
						return 1;
					}
				}
		} catch (Exception ex) {
			
			if (_trace.isDebugEnabled())
				ex.printStackTrace();
	
			return 1;
		}
		return 0;
	}
	
}
