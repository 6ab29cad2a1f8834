/*
 * Exposes a team engineering parameter that turns strict locking on or off by keeping a stored
 * expression and several action triggers in step. Reading maps the expression
 * VPLMStrictLocking_Definition, whose value is "true" or "false", to one of two named values.
 * Writing adds or removes the program TypeVTCAllCreateCopyRevisionAction in the emxTriggerManager
 * input of five action triggers (Create, Copy, Revision and MajorRevision on the PLMReference
 * type, Copy on the VPMReference type). Each trigger update also aligns the state of that
 * program's parameter object, and the expression is written last. Methods return 0 on success and
 * 1 when an error was caught and logged.
 */
package com.calnera.vplm.strictlocking.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds only the parameter name and its two values; all other state lives in the database and is
 * read or changed through MQL on each call.
 */
public class TeamEngineeringParameter_StrictLockingOnDefinition implements ITeamEngineeringParameter , IParamAccessor
{
	
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_StrictLockingOnDefinition.class);
	private String _Name;
	/**
	 * Index 0 is the enabled value and index 1 the disabled one; isValidPossibleValue checks
	 * inputs against this array.
	 */
	private String[] _PossibleValues;

	public TeamEngineeringParameter_StrictLockingOnDefinition()
	{	
		_Name = "TeamEngineeringParameter_StrictLockingOnDefinition";
		_PossibleValues = new String[2];
		_PossibleValues[0] = "EnableStrictLockingAbility";
		_PossibleValues[1] = "DisableStrictLockingAbility";
	}

	
	/**
	 * Answers only for this parameter's own name. Any other name, a null name or any failure
	 * inside GetValue gives null, since every exception is logged and swallowed here.
	 */
	public String getValue(Context ctx , String param)
	{
		try
		{		
	    	if (!param.equals(this._Name)) 
	    	{
	            throw new MatrixException("Parameter value " + param + " is not valid");
	        }		
		
			return GetValue(ctx);
		} catch (Exception e) { _log.catching(e);e.printStackTrace();}
		return null;
	}

	
	
	public String GetName() throws Exception { return this._Name;}

	public String[] GetPossibleValues() throws Exception {  return this._PossibleValues; }

	/**
	 * Returns 0 when all five triggers and the expression were updated, and 1 when a checked step
	 * failed.
	 */
	public int SetValue(Context ctx, String paramValue) throws Exception {  return ApplyVPLMStrictLocking(ctx, paramValue); }

	/**
	 * A null context or an expression value other than "true" or "false" makes this return null
	 * rather than throw, because the MatrixException raised for those cases is caught below.
	 */
	public String GetValue(Context ctx) throws Exception
	{
		 String CurrentValue = null;
		 try
		 {			
	        if (ctx == null) { throw new MatrixException("Context is null");}

	        String TriggerExpression = "VPLMStrictLocking_Definition";
            String Mql = "print expression $1 select value dump";
            CurrentValue = MqlUtil.mqlCommand(ctx, Mql, TriggerExpression);
            // Trimmed so that surrounding whitespace does not defeat the exact "true"/"false"
            // comparisons.
            CurrentValue = CurrentValue.trim();
            
            if ("true".equals(CurrentValue)) CurrentValue =  new String("EnableStrictLockingAbility");
            else if ("false".equals(CurrentValue)) CurrentValue =  new String("DisableStrictLockingAbility");
            else throw new MatrixException("ERROR: Unsupported expression value");
            
		 }
		 catch(MatrixException e){_log.catching(e); e.printStackTrace();return null;}
		 
	     return CurrentValue;
	}

	/**
	 * The factory default is strict locking disabled, which removes the program from all five
	 * triggers.
	 */
	public int RestoreFactoryDefault(Context ctx) throws Exception { return ApplyVPLMStrictLocking(ctx, "DisableStrictLockingAbility"); }
	
	/**
	 * Exact, case-sensitive match against the two names. A null value throws NullPointerException,
	 * which escapes ApplyVPLMStrictLocking because only MatrixException is caught there.
	 */
	private boolean isValidPossibleValue(String value){
		boolean isValid = false;
		for (int k=0; k < _PossibleValues.length; k++){
				if (value.equals(_PossibleValues[k])){ isValid = true;}			
		}		
			return isValid ;
	}
	
	/**
	 * Updates the five triggers one at a time and writes the expression only after all of them
	 * returned 0. On the first nonzero result it returns at once, leaving the expression unchanged
	 * and any triggers already updated in their new state.
	 */
	private int ApplyVPLMStrictLocking(Context ctx, String valueToApply) throws Exception
	{	
		int result = 0;
        
		try
		{
			if (ctx == null) {
		    	throw new MatrixException("ERROR: Context is null");
	        }

			//Check if the value is correct
			if (!isValidPossibleValue(valueToApply)){
				throw new MatrixException("Parameter value " + valueToApply + " is not valid");
			}
			
			boolean enableStrictLocking = false;
			
            StringBuffer arguments = new StringBuffer();
            String TriggerExpression = "VPLMStrictLocking_Definition";
            // The literal true or false is appended to this text; only the expression name is
            // passed as the $1 argument.
            String Mql = "modify expression $1 value ";
            String typeToProcess = ""; 
            String triggerType = "";

            arguments.append(Mql);
            
            if ("EnableStrictLockingAbility".equals(valueToApply))
            {
            	arguments.append("true");
            	enableStrictLocking = true; //We add triggers
            }
            else
            {
            	arguments.append("false");
            	enableStrictLocking = false; //We delete triggers
            }
            
            // triggerName is the key searched among the type's immediate triggers (for example
            // "CreateAction:"), while triggerAction is the event passed to modify type.
            String triggerAction = "Create";
            String triggerName = "CreateAction";
            String triggerProgram = "TypeVTCAllCreateCopyRevisionAction";
            String triggerPrograminput = "";
            
            //TypeVTCAllCreateCopyRevisionAction - "CreateAction","Create"   - "TypeVTCAllCreateCopyRevisionAction"

            //TypeVTCAllCreateCopyRevisionAction - "CopyAction","Copy"       - "TypeVTCAllCreateCopyRevisionAction"
            //TypeVTCAllCreateCopyRevisionAction - "RevisionAction","Revision"     - "TypeVTCAllCreateCopyRevisionAction"
            //TypeVTCAllCreateCopyRevisionAction - "MajorRevisionAction","MajorRevision"     - "TypeVTCAllCreateCopyRevisionAction"


            typeToProcess = PropertyUtil.getSchemaProperty(ctx, "type_PLMReference");       
            
            //The strict locking is on the CreateAction on a part !
                    
            result = UpdateActionTrigger(ctx, typeToProcess, triggerName, triggerProgram, triggerAction , (enableStrictLocking)?"AddTrigger":"RemoveTrigger");
        	if (result != 0) return result;
        	
        	//The strict locking is also on the CopyAction on a part !
        	triggerAction = "Copy";
        	triggerName = "CopyAction";
        	triggerProgram = "TypeVTCAllCreateCopyRevisionAction";
        	
            result = UpdateActionTrigger(ctx, typeToProcess, triggerName, triggerProgram, triggerAction , (enableStrictLocking)?"AddTrigger":"RemoveTrigger");
        	if (result != 0) return result;
        	
        	//The strict locking is also on the RevisionAction on a part !
        	triggerAction = "Revision";
        	triggerName = "RevisionAction";
        	triggerProgram = "TypeVTCAllCreateCopyRevisionAction";
        	
            result = UpdateActionTrigger(ctx, typeToProcess, triggerName, triggerProgram, triggerAction , (enableStrictLocking)?"AddTrigger":"RemoveTrigger");
        	if (result != 0) return result;
        	
        	//The strict locking is also on the MajorRevisionAction on a part !
        	triggerAction = "MajorRevision";
        	triggerName = "MajorRevisionAction";
        	triggerProgram = "TypeVTCAllCreateCopyRevisionAction";
        	
            result = UpdateActionTrigger(ctx, typeToProcess, triggerName, triggerProgram, triggerAction , (enableStrictLocking)?"AddTrigger":"RemoveTrigger");
        	if (result != 0) return result;
        	
        	//The strict locking is also on the CopyAction on a VPMReference !
            typeToProcess = PropertyUtil.getSchemaProperty(ctx,"type_VPMReference");       
        	// The VPMReference type gets only the Copy action; Create and both revision actions
        	// are handled on PLMReference alone.
        	triggerAction = "Copy";
        	triggerName = "CopyAction";
        	triggerProgram = "TypeVTCAllCreateCopyRevisionAction";
        	
            result = UpdateActionTrigger(ctx, typeToProcess, triggerName, triggerProgram, triggerAction , (enableStrictLocking)?"AddTrigger":"RemoveTrigger");
        	if (result != 0) return result;
        	
            // Runs last, so the expression reports enabled or disabled only when every trigger
            // change above succeeded.
            MqlUtil.mqlCommand(ctx, arguments.toString(), TriggerExpression);
		}
		catch(MatrixException e){_log.catching(e); e.printStackTrace();return 1;}
		
		result = 0;
		
    	return result;
	}
	
	/**
	 * Adds or removes one program name inside the input of an emxTriggerManager action trigger on
	 * a type, creating or removing the trigger as needed, then aligns the state of the program's
	 * parameter object. Returns 0, or 1 after logging any exception, such as a missing type or a
	 * trigger run by another program.
	 */
	private int UpdateActionTrigger(Context context, 
			                        String stTypeName, 
			                        String stTriggerType, 
			                        String stTriggerProgramName, 
			                        String triggerEvent, 
			                        String argsModification
			                       )
	{
		
	      try
	      {
	        String stMod = "";
	        String stResult = "";
	        
	        // check on schema
	        stResult = MqlUtil.mqlCommand(context, "list type $1", stTypeName);
	        stResult = stResult.trim();
	        // The trimmed output of list type must equal the type name exactly, otherwise the call
	        // fails with 1.
	        if (!stResult.equals(stTypeName))
	          throw new Exception("ERROR: Type " + stTypeName + " does not exist");
	        
	        String opts = "immediatetrigger"; //to get all of them to have the right index later
	        String dmp = "|";
	        stMod = "print type $1 select $2 dump $3";
	        // The parsing below expects entries joined by "|", each shaped key:program(input), for
	        // example "CreateAction:emxTriggerManager(A B)".
	        stResult = MqlUtil.mqlCommand(context, stMod, stTypeName, opts, dmp);
	        stResult = stResult.trim();
	        
	        // what the action called
	        // to manage both cases: Revision and MajorRevision (In addition to Create, Copy)
	        int idx = stResult.indexOf(stTriggerType + ":");
            _log.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> Result = " + stResult);
            _log.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> idx = " + idx);
	        // "RevisionAction:" also matches inside "MajorRevisionAction:". If the five characters
	        // before the hit are "Major", the text is cut after that hit and searched again.
	        // Example:
	        // "MajorRevisionAction:emxTriggerManager(A)|RevisionAction:emxTriggerManager(B)" first
	        // gives idx 5, and the second search finds the plain entry. If only the major entry
	        // exists, the second search gives -1. Only one such skip is made.
	        if(stTriggerType.equalsIgnoreCase("RevisionAction") && idx !=-1){
	        	if(idx!=0 && stResult.substring(idx-5, idx).equalsIgnoreCase("Major")){
	        		stResult = stResult.substring(idx+stTriggerType.length());
		        	idx = stResult.indexOf(stTriggerType + ":");
		            _log.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> Result 2nd = " + stResult);
		            _log.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> idx 2nd= " + idx);
	        		
	        	}else{
	        		_log.debug("AutoPromoteNextMinorRev::UpdateActionTrigger --> continue...");
	        		
	        	}
	        }
	        String stInput = "";
	        if (idx != -1) {
	          // Takes the entry up to its first closing parenthesis; for
	          // "CreateAction:emxTriggerManager(A B)" stAct is "emxTriggerManager" and stInput2 is
	          // "A B".
	          String stTrigger = stResult.substring(idx, stResult.indexOf(")", idx) + 1);
	          int actionIdx = stTrigger.indexOf(":");
	          int actionIdx2 = stTrigger.indexOf("(");
	          int actionIdx3 = stTrigger.indexOf(")");
	          String stAct = stTrigger.substring(actionIdx + 1, actionIdx2);
	          String stInput2 = stTrigger.substring(actionIdx2 + 1, actionIdx3);
	          int cci = stTrigger.indexOf("emxTriggerManager");
	          int cci2 = stTrigger.indexOf(stTriggerProgramName);
	          // An existing trigger whose entry does not mention emxTriggerManager is left
	          // untouched and the call fails with 1.
	          if (cci == -1) {
	            throw new Exception("ERROR: A CreateAction trigger on type " + stTypeName + " already exists: " + stAct + "\nThis trigger program can't be replaced by an \"emxTriggerManager\" program");
	          }
	          
	          // Adding keeps the input unchanged when the program already appears in the entry, so
	          // enabling twice does not duplicate it; otherwise the name is appended after a
	          // space.
	          if ("AddTrigger".equals(argsModification)) {
	            if (cci2 != -1) {
	              stInput = stInput2;
	            } else {
	              stInput = stInput2.concat(" ").concat(stTriggerProgramName);
	            }
	          } else if (cci2 != -1) {
	            // Removal cuts the first occurrence out of the input. Example: "A
	            // TypeVTCAllCreateCopyRevisionAction B" becomes "A " plus " B". A name at position
	            // 0 keeps only the text after it.
	            int cci3 = stInput2.indexOf(stTriggerProgramName);
	            int cci4 = cci3 + stTriggerProgramName.length() - 1;
	            if (cci3 == 0) {
	              stInput = stInput2.substring(cci4 + 1);
	            } else {
	              stInput = stInput2.substring(0, cci3);
	              if (stInput2.length() > cci4) {
	                stInput = stInput.concat(stInput2.substring(cci4 + 1));
	              }
	            } 
	          } else {
	            stInput = stInput2;
	          } 
	        } else if ("AddTrigger".equals(argsModification)) {
	          stInput = stTriggerProgramName;
	        } 
	        
	        stInput = stInput.trim();
	        stMod = "";
	        // A non-empty input rewrites the trigger with emxTriggerManager as its program. An
	        // empty one, for example after removing the only program, removes that event's whole
	        // action trigger.
	        if (!stInput.equals("")) {
	          String modTrigger = "modify type $1 add trigger $2 action $3 input $4";
	          stMod = stMod.concat(modTrigger);
	          MqlUtil.mqlCommand(context, stMod, stTypeName, triggerEvent, "emxTriggerManager", stInput);
	        } else {
	          String modTrigger = "modify type $1 remove trigger $2 $3";
	          stMod = stMod.concat(modTrigger);
	          MqlUtil.mqlCommand(context, stMod, stTypeName, triggerEvent, "action");
	        } 
	        
	        String stModType = "eService Trigger Program Parameters";
	        String stModRev = "-";
	        String stModState = "current";
	        stMod = "print businessobject $1 $2 $3 select $4 dump";
	        // Reads the current state of the eService Trigger Program Parameters object named
	        // after the program, at revision "-".
	        stResult = MqlUtil.mqlCommand(context, stMod, stModType, stTriggerProgramName, stModRev, stModState);
	        stResult = stResult.trim();
	        
	        boolean isState = false;
	        String modTrigger = "";
	        
	        // Removal demotes an Active object and adding promotes an Inactive one; any other
	        // state or combination changes nothing. All five calls from ApplyVPLMStrictLocking
	        // pass the same program name, so each of them checks and may change this same object.
	        if ("Active".equals(stResult)) {
	          if ("RemoveTrigger".equals(argsModification)) {
	            modTrigger = modTrigger.concat("demote ");
	            isState = true;
	          } 
	        } else if ("Inactive".equals(stResult) && 
	          "AddTrigger".equals(argsModification)) {
	          modTrigger = modTrigger.concat("promote ");
	          isState = true;
	        } 
	        
	        if (isState) {
	          modTrigger = modTrigger.concat(" businessobject $1 $2 $3");
	          MqlUtil.mqlCommand(context, modTrigger, stModType, stTriggerProgramName, stModRev);
	        } 
	        
	      } catch(Exception e){_log.catching(e); e.printStackTrace();return 1;}
	      
	      return 0;
	   }
}
