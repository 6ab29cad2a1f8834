/*
 * Reads and writes a two-valued parameter that turns strict locking on or off. Reading prints the
 * value of an MQL expression and maps "true" or "false" to one of the two value strings. Writing
 * goes through ApplyVPLMStrictLocking, which first adds or removes one type entry in the
 * emxTriggerManager action-trigger input: for four events on PLMReference, then for the copy event
 * on VPMReference. After each trigger change, UpdateActionTrigger promotes or demotes a matching
 * trigger-parameters business object. The expression value is stored only after all five trigger
 * updates return 0. SetValue and RestoreFactoryDefault switch the context application to VPLM
 * around that call and switch it back afterwards, also on exception.
 */
package com.calnera.vplm.strictlocking.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Accessor implementation for StrictLocking on Definition.
 * <br> An emxTriggerManager action trigger is attached to PLMReference (Create, Copy, Revision, MajorRevision)
 * and to VPMReference (Copy)
 *
 * 0 - No error
 * 1 - Unknown error
 * 2 - Parameter value is not valid
 * 3 - The definition expression could not be modified
 * 4 - An exception occurred in ApplyVPLMStrictLocking
 */

public class TeamEngineeringParameter_StrictLockingOnDefinition implements ITeamEngineeringParameter,
                                                                    IParamAccessor
{

	/**
	 * Every trace call and stack-trace print in this class is guarded by isDebugEnabled, so
	 * failures are silent unless debug logging is on; callers see only the returned status codes.
	 */
	public static final Logger _trace = LoggerFactory.getLogger(TeamEngineeringParameter_StrictLockingOnDefinition.class);

	// Parameter attributes
	private String _Name = "TeamEngineeringParameter_StrictLockingOnDefinition";
	/**
	 * The only values ApplyVPLMStrictLocking accepts, matched exactly and case-sensitively by
	 * isValidPossibleValue; GetPossibleValues returns this same array instance.
	 */
	private String[] _PossibleValues ={"EnableStrictLockingAbility",
		"DisableStrictLockingAbility"};

	/**
	 * For IParamAccessor.
	 * Return the value of the specified parameter.
	 * @param _context user context
	 * @param _paramName Design Parameter name
	 * @return the value of the Design parameter
	 */
	public String getValue( Context _context, String _paramName )
	{
		String		res=null;

		try
		{
			// Any other parameter name yields null; a null name throws inside the try and also
			// ends as null.
			if( !_paramName.equals( _Name ) )
			{
				return null;
			}

			 res = GetValue( _context );

		}
		catch(Exception e )
		{
			// Exceptions from GetValue are folded into null, so callers cannot tell a failure from
			// an unknown or unreadable value.
			res=null;
		}

		return res;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	//
	//		Implementation of ITeamEngineeringParameter
	//
	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the name of the Parameter.
	 * @param none
	 * @return the name of the Parameter.
	 * @throws Exception
	 */
	public String GetName() throws Exception
	{
		return _Name;
	}
	/**
	 * Returns the possible values of the Parameter.
	 * @param none
	 * @return an array of all valid parameter values
	 * @throws Exception
	 */
	public String[] GetPossibleValues() throws Exception
	{
		return _PossibleValues;
	}
	/**
	 * Sets Value on Parameter
	 * @param _context user context
	 * @param _aValue New value to set
	 * @return 0 if successful, #err otherwise
	 * @throws Exception
	 */
	public int SetValue( Context _context, String _aValue )	throws Exception
	{
		int 	retStatus=0;
		// Declared before the try so the catch block can test and restore it; it stays empty if
		// getApplication throws.
		String 	currentApp="";

		try
		{

			if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::SetValue --> IN" );

			currentApp = _context.getApplication();
			if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::SetValue --> App = " + currentApp );

			// The comparison ignores case, so "vplm" counts as already being VPLM and no switch
			// happens.
			if( !"VPLM".equalsIgnoreCase(currentApp) )
			{
				if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::SetValue --> Pushing application VPLM" );
				_context.setApplication("VPLM");
			}

			// Passes the 0 to 4 status of ApplyVPLMStrictLocking straight through; most failures
			// inside it are turned into codes rather than exceptions.
			retStatus = ApplyVPLMStrictLocking( _context, _aValue );

			// Repeats the earlier test, so the original application is restored only when it was
			// actually replaced.
			if( !"VPLM".equalsIgnoreCase(currentApp) )
			{
				if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::SetValue --> Pushing original application" );
				_context.setApplication(currentApp);
			}

			if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::SetValue --> OUT" );

		}
		catch( Exception e )
		{
			// Restores the application on the exception path too, so a failed set does not leave
			// the context switched to VPLM.
			if( !"VPLM".equalsIgnoreCase(currentApp) )
			{
				if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::SetValue --> Pushing original application" );
				_context.setApplication(currentApp);
			}

			retStatus=1 ;
		}

		return retStatus;
	}
	/**
	 * Returns the current value of the Parameter.
	 * @param _context user context
	 * @return the value of the Design parameter
	 * @throws Exception
	 */
	public String GetValue( Context _context ) throws Exception
	{
		String result = null;
		String commandResult = null;
		String definitionName = null;
		MQLCommand mql = null;

		// A null context returns null without running MQL.
		if( _context == null )
		{
			if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::GetValue --> Context is null" );
			return result;
		}

		try
		{
			mql= new MQLCommand();
			definitionName = "VPLMStrictLocking_Definition";
			// Reads the raw value of the VPLMStrictLocking_Definition expression; dump keeps the
			// output to the bare value.
			mql.executeCommand( _context,
					"print expression $1 select value dump",
					new String[]{definitionName});

			commandResult  = mql.getResult() ;

			// Trimming removes surrounding whitespace such as a trailing newline; any output other
			// than true or false leaves the result null.
			if( "true".equals(commandResult.trim()) )
			{
				result = "EnableStrictLockingAbility";
			}
			else if( "false".equals(commandResult.trim()) )
			{
				result = "DisableStrictLockingAbility";
			}
		}
		catch( Exception e )
		{
			// Errors are swallowed and the method returns null rather than throwing.
			if( _trace.isDebugEnabled() ) e.printStackTrace();
		}

		return result;
	}
	/**
	 * Implements Restore Factory Default Parameter feature
	 * @param _context user context
	 * @return 0 if successful, #err otherwise
	 * @throws Exception
	 */
	public int RestoreFactoryDefault( Context _context ) throws Exception
	{
		int 	retStatus=0;
		String 	currentApp="";

		try
		{
			if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::RestoreFactoryDefault --> IN" );

			currentApp = _context.getApplication();
			if( !"VPLM".equalsIgnoreCase(currentApp) )
			{
				if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::RestoreFactoryDefault --> Pushing application VPLM" );
				_context.setApplication("VPLM");
			}

			// The factory default is the disabled state, which removes the trigger entries and
			// writes false to the expression.
			retStatus  = ApplyVPLMStrictLocking( _context, "DisableStrictLockingAbility" );

			if( !"VPLM".equalsIgnoreCase(currentApp) )
			{
				if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::RestoreFactoryDefault --> Pushing original application" );
				_context.setApplication(currentApp);
			}

			if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::RestoreFactoryDefault --> OUT" );
		}
		catch( Exception e )
		{
			if( !"VPLM".equalsIgnoreCase(currentApp) )
			{
				if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::RestoreFactoryDefault --> Pushing original application" );
				_context.setApplication(currentApp);
			}
			retStatus=1 ;
		}

		return retStatus;
	}
	///////////////////////////////////////////////////////////////////////////////////////
	//
	//		Private Methods
	//
	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * isValidPossibleValue
	 * Check that value is valid possible value
	 * @param _value Design values
	 * @return true if _value is valid, false otherwise
	 */
	private boolean isValidPossibleValue( String _value )
	{
		boolean valid = false;

		for( int j = 0; j < _PossibleValues.length; j++ )
		{
			// A null value throws here; ApplyVPLMStrictLocking calls this outside its try, so the
			// exception reaches SetValue or RestoreFactoryDefault, which return 1.
			if ( _value.equals( _PossibleValues[j] ) )
				valid = true;
		}

		return valid;
	}
	/**
	 * ApplyVPLMStrictLocking
	 * Make modifications for the current value (_strictLocking)
	 * Set the VPLMStrictLocking_Definition expression
	 * Add or remove the action triggers on PLMReference and VPMReference
	 * @param _context user context
	 * @param _strictLocking Design values
	 * @return 0 if successful, #err otherwise
	 * @throws Exception
	 */
	private int ApplyVPLMStrictLocking( Context _context, String _strictLocking ) throws Exception
	{
		String             definitionName = null;

		// Checked before validation, so a null context returns 1 and is never reported as an
		// invalid value.
		if( _context == null )
		{
			if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::ApplyVPLMStrictLocking --> " + _strictLocking + " : Context is null" );
			return 1;
		}

		if( !isValidPossibleValue( _strictLocking ) )
		{
			if( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::ApplyVPLMStrictLocking --> " + _strictLocking + " : Parameter value is not valid" );
			return 2;
		}

		try
		{
			// initialize general variables for StrictLocking definition
			MQLCommand mqlDefinition = new MQLCommand();
			StringBuffer valueDefinition = new StringBuffer();

			// initialize VPLM variables for StrictLocking presence
			definitionName = "VPLMStrictLocking_Definition";
			// The expression name is bound to $1 when the command runs; the literal true or false
			// is appended below, depending on the branch.
			valueDefinition.append( "modify expression $1 value " );
			int ret=0;


			// Enable path: registers TypeVTCAllCreateCopyRevisionAction in the emxTriggerManager
			// input for Create, Copy, Revision and MajorRevision on PLMReference, then for Copy on
			// VPMReference.
			if( "EnableStrictLockingAbility".equals( _strictLocking ) ) {
				valueDefinition.append("true");

				// Add Create, Copy, Revision and Major Revision trigger to type_PLMReference

				String typeToAdd = "TypeVTCAllCreateCopyRevisionAction";
				String triggerEvent = "";
				String methodName = "";
				String typeName;
				// When name mapping is on, the mapped type name is used as a literal; otherwise
				// the real type name comes from the schema property.
				if (MappingManager.nameMapping()) {
					typeName = "VPLMtyp/PLMReference";
				} else {
					typeName = PropertyUtil.getSchemaProperty(_context,"type_PLMReference");
				}

				triggerEvent = "CreateAction";
				methodName = "Create";
				// Each step returns its nonzero code at once, so earlier trigger changes stay in
				// place and the expression is not modified.
				ret = AddActionTrigger(_context, typeName, triggerEvent , typeToAdd , methodName );
				if (ret != 0)
					return ret;

				triggerEvent = "CopyAction";
				methodName = "Copy";
				ret = AddActionTrigger(_context, typeName, triggerEvent , typeToAdd , methodName );
				if (ret != 0)
					return ret;

				triggerEvent = "RevisionAction";
				methodName = "Revision";
				ret = AddActionTrigger(_context, typeName, triggerEvent , typeToAdd , methodName );
				if (ret != 0)
					return ret;

				triggerEvent = "MajorRevisionAction";
				methodName = "MajorRevision";
				ret = AddActionTrigger(_context, typeName, triggerEvent , typeToAdd , methodName );
				if (ret != 0)
					return ret;

				// Add Copy trigger to type_VPMReference

				if (MappingManager.nameMapping()) {
					typeName = "VPLMtyp/VPMReference";
				} else {
					typeName = PropertyUtil.getSchemaProperty(_context,"type_VPMReference");
				}
				triggerEvent = "CopyAction";
				methodName = "Copy";
				ret = AddActionTrigger(_context, typeName, triggerEvent , typeToAdd , methodName );
				if (ret != 0)
					return ret;
		}
			else
			{
				// Only the disable value reaches this branch, because the value was validated
				// above; it removes the same five entries in the same order.
				valueDefinition.append("false");

				// Remove Create, Copy, Revision and Major Revision trigger from type_PLMReference

				String typeToRemove = "TypeVTCAllCreateCopyRevisionAction";
				String triggerEvent = "";
				String methodName = "";
				String typeName;
				if (MappingManager.nameMapping()) {
					typeName = "VPLMtyp/PLMReference";
				} else {
					typeName = PropertyUtil.getSchemaProperty(_context,"type_PLMReference");
				}

				triggerEvent = "CreateAction";
				methodName = "Create";
				ret = RemoveActionTrigger(_context, typeName, triggerEvent , typeToRemove , methodName );
				if (ret != 0)
					return ret;

				triggerEvent = "CopyAction";
				methodName = "Copy";
				ret = RemoveActionTrigger(_context, typeName, triggerEvent , typeToRemove , methodName );
				if (ret != 0)
					return ret;

				triggerEvent = "RevisionAction";
				methodName = "Revision";
				ret = RemoveActionTrigger(_context, typeName, triggerEvent , typeToRemove , methodName );
				if (ret != 0)
					return ret;

				triggerEvent = "MajorRevisionAction";
				methodName = "MajorRevision";
				ret = RemoveActionTrigger(_context, typeName, triggerEvent , typeToRemove , methodName );
				if (ret != 0)
					return ret;

				// Remove Copy trigger from type_VPMReference

				if (MappingManager.nameMapping()) {
					typeName = "VPLMtyp/VPMReference";
				} else {
					typeName = PropertyUtil.getSchemaProperty(_context,"type_VPMReference");
				}
				triggerEvent = "CopyAction";
				methodName = "Copy";
				ret = RemoveActionTrigger(_context, typeName, triggerEvent , typeToRemove , methodName );
				if (ret != 0)
					return ret;
		}

			// store the new value in the definition expression
			if( mqlDefinition.executeCommand( _context,
					valueDefinition.toString(),
					new String[]{definitionName} )){

				// The expression is written last, so it reports the new state only when every
				// trigger update returned 0.
				if( _trace.isDebugEnabled() )
				{
					String mes = "StrictLockingOnDefinition::ApplyVPLMStrictLocking --> " +
					_strictLocking ;
					mes +=" : successful";
					_trace.debug( mes );
				}

			}
			else{

				if( _trace.isDebugEnabled() )
				{
					String mes = "StrictLockingOnDefinition::ApplyVPLMStrictLocking --> " +
					_strictLocking ;
					mes +=" : failed";
					_trace.debug( mes );
					_trace.debug( "StrictLockingOnDefinition::ApplyVPLMStrictLocking --> " + _strictLocking + mqlDefinition.getError() );
				}

				// Code 3 means the triggers were already changed but the expression could not be
				// modified.
				return 3;
			}
		}
		catch( Exception e )
		{
			if( _trace.isDebugEnabled() )
			{
				String mes = "StrictLockingOnDefinition::ApplyVPLMStrictLocking --> " +
				_strictLocking ;
				mes +=" : failed";
				_trace.debug( mes );
				e.printStackTrace();
			}

			// Any exception in the trigger or expression steps becomes code 4.
			return 4;
		}

		return 0;
	}
	// Add trigger
	private int AddActionTrigger(Context _context, String typeName, String triggerEvent, String typeToAdd, String methodName ) throws Exception
	{
		try{
			// UpdateActionTrigger already catches its own exceptions, so this catch only covers
			// failures outside it; either way the failure code is 1.
			return UpdateActionTrigger( _context, typeName, triggerEvent, typeToAdd, methodName, "AddTrigger" );
		}
		catch( Exception e ) {
			if( _trace.isDebugEnabled() ) e.printStackTrace();
		}

		return 1;
	}
	// Remove trigger (if the trigger is registered)
	private int RemoveActionTrigger(Context _context, String typeName, String triggerEvent, String typeToRemove, String methodName ) throws Exception
	{
		try{

			return UpdateActionTrigger( _context, typeName, triggerEvent, typeToRemove, methodName, "RemoveTrigger" );
		}
		catch( Exception e ) {
			if( _trace.isDebugEnabled() ) e.printStackTrace();
		}

		return 1;
	}
	// Add or remove typeToAddOrRemove in the emxTriggerManager input of the given action trigger,
	// then promote or demote the matching trigger program parameters object
	private int UpdateActionTrigger(Context _context, String typeName, String triggerEvent, String typeToAddOrRemove, String methodName, String operation ) throws Exception
	{
		try
		{

			String inputParam = null;
			String programName = "";
			String programArgs = "";
			String result = "";

			// look for the  typeName
			MQLCommand mql = new MQLCommand();
			// Checks that the type exists before its triggers are read or changed.
			if (!mql.executeCommand(_context,
					"list type $1",
					new String[]{typeName}))
			{
				if ( _trace.isDebugEnabled() )
				{
					_trace.debug("StrictLockingOnDefinition::UpdateActionTrigger --> ERROR: while listing type " + typeName);
					_trace.debug( mql.getError() );
				}
				return 1;
			}


			result = mql.getResult().trim();
			// The listing must echo exactly the requested name; anything else, such as empty
			// output, counts as a missing type.
			if ( !result.trim().equals(typeName) )
			{
				if ( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::UpdateActionTrigger --> ERROR: Result is: " + mql.getResult());
				return 1;
			}

			mql = new MQLCommand();
			// Prints the type's immediate triggers joined by "|", each expected in the form
			// Event:program(args).
			if (!mql.executeCommand(_context,
					"print type $1 select $2 dump $3",
					new String[]{typeName, "immediatetrigger", "|"}))
			{
				if ( _trace.isDebugEnabled() ) _trace.debug("StrictLockingOnDefinition::UpdateActionTrigger --> ERROR: while printing type " + typeName);
				if ( _trace.isDebugEnabled() ) _trace.debug( mql.getError() );
				return 1;
			}


			result = mql.getResult().trim();

			if ( _trace.isDebugEnabled() ) _trace.debug( "AutoPromoteNextMinorRev::UpdateActionTrigger --> Result = " + result );

			// Finds the requested event followed by ":", for example "CopyAction:", in the trigger
			// listing.
			int idx = result.indexOf(triggerEvent + ":");

			if ( _trace.isDebugEnabled() ) _trace.debug( "AutoPromoteNextMinorRev::UpdateActionTrigger --> idx = " + idx );

			// "RevisionAction:" may be the tail of "MajorRevisionAction:", skip it in that case
			if ( triggerEvent.equalsIgnoreCase("RevisionAction") && idx != -1 )
			{
				// Example: in
				// "MajorRevisionAction:emxTriggerManager(X)|RevisionAction:emxTriggerManager(Y)"
				// the first hit is at 5, preceded by "Major", so the text before and including
				// that hit is dropped and the search runs again, finding the plain RevisionAction
				// entry.
				if ( idx != 0 && result.substring( idx-5, idx ).equalsIgnoreCase("Major") )
				{
					result = result.substring( idx+triggerEvent.length() );
					idx = result.indexOf(triggerEvent + ":");
					if ( _trace.isDebugEnabled() ) _trace.debug( "AutoPromoteNextMinorRev::UpdateActionTrigger --> Result 2nd = " + result );
					if ( _trace.isDebugEnabled() ) _trace.debug( "AutoPromoteNextMinorRev::UpdateActionTrigger --> idx 2nd= " + idx );
				}
				else
				{
					if ( _trace.isDebugEnabled() ) _trace.debug( "AutoPromoteNextMinorRev::UpdateActionTrigger --> continue..." );

				}
			}


			if (idx != -1)
			{
				// Takes the text from the event name up to the first ")" after it, for example
				// "CreateAction:emxTriggerManager(TypeA TypeB)".
				String triggerString = result.substring(idx, result.indexOf(")", idx)+1);
				idx = triggerString.indexOf(":");
				int idxOpen = triggerString.indexOf("(");
				int idxClose = triggerString.indexOf(")");

				// With the example above, programName is "emxTriggerManager" and programArgs is
				// "TypeA TypeB".
				programName = triggerString.substring(idx+1, idxOpen);
				programArgs = triggerString.substring(idxOpen+1, idxClose);

				idx = triggerString.indexOf("emxTriggerManager");

				// This is a plain substring search over the whole trigger text, not a match on
				// separate words.
				int idxType = triggerString.indexOf(typeToAddOrRemove);

				// An existing trigger that runs any program other than emxTriggerManager is left
				// untouched and the update fails with 1.
				if ( idx == -1 )
				{
					if ( _trace.isDebugEnabled() )
					{
						_trace.debug("StrictLockingOnDefinition::UpdateActionTrigger --> ERROR: A CreateAction trigger on type " + typeName + " already exists: " + programName);
						_trace.debug("This trigger program can't be replaced by an \"emxTriggerManager\" program");
					}

					return 1;
				}

				if( "AddTrigger".equals( operation ) )
				{
					// Adding is idempotent: if the type is already listed the input is unchanged;
					// otherwise it is appended after a space, so "TypeA" becomes "TypeA
					// TypeVTCAllCreateCopyRevisionAction".
					if ( idxType != -1 )
						inputParam = programArgs;
					else
						inputParam = programArgs.concat( " " ).concat( typeToAddOrRemove );
				}
				else
				{
					if ( idxType != -1 )
					{
						// Cuts out the first occurrence: from "TypeA X TypeB", removing X leaves
						// "TypeA " plus " TypeB"; only the outer spaces are trimmed later.
						int index = programArgs.indexOf( typeToAddOrRemove );
						int typeLength = typeToAddOrRemove.length();
						if ( index == 0 )
							inputParam = programArgs.substring( index+typeLength );
						else
						{
							inputParam = programArgs.substring( 0, index );
							if ( programArgs.length() > index + typeLength - 1 )
								inputParam = inputParam.concat( programArgs.substring( index+typeLength ) );
						}
					}
					else
						inputParam = programArgs;

				}

			}
			else{
				// With no trigger on this event, adding creates an input of only the new type, and
				// removing produces an empty input, which leads to the remove command below.
				if( "AddTrigger".equals( operation ) )
					inputParam = typeToAddOrRemove;
				else
					inputParam = "";
			}

			// trim input parameters
			inputParam = inputParam.trim();

			String command = "";
			mql = new MQLCommand();
			// A non-empty input registers an emxTriggerManager action trigger for the method with
			// that input; an empty input means no types remain, so the action trigger for the
			// method is removed.
			if ( !inputParam.equals("") )
			{
				if (!mql.executeCommand(_context,
						command.concat( "modify type $1 add trigger $2 action $3 input $4" ),
						new String[]{typeName, methodName, "emxTriggerManager", inputParam}))
				{
					if ( _trace.isDebugEnabled() )
					{
						_trace.debug("StrictLockingOnDefinition::UpdateActionTrigger --> ERROR: while updating triggers on type " + typeName);
						_trace.debug( mql.getError() );
					}

					return 1;
				}
			}
			else
			{
				if (!mql.executeCommand(_context,
						command.concat( "modify type $1 remove trigger $2 $3" ),
						new String[]{typeName, methodName, "action"}))
				{
					if ( _trace.isDebugEnabled() )
					{
						_trace.debug("StrictLockingOnDefinition::UpdateActionTrigger --> ERROR: while updating triggers on type " + typeName);
						_trace.debug( mql.getError() );
					}

					return 1;
				}
			}

			//check the status of trigger program object
			boolean promoteBO = false;

			// The trigger-parameters object is looked up by these three values, with the type
			// being updated as the middle one and "-" as the third.
			String boName = "eService Trigger Program Parameters";
			String boRev = "-";
			mql = new MQLCommand();
			if (!mql.executeCommand(_context,
					"print businessobject $1 $2 $3 select $4 dump",
					new String[]{boName, typeToAddOrRemove, boRev, "current"}))
			{
				if ( _trace.isDebugEnabled() )
				{
					_trace.debug("StrictLockingOnDefinition::UpdateActionTrigger --> ERROR: while printing businessobject \"eService Trigger Program Parameters\" - ");
					_trace.debug( mql.getError() );
				}
				return 1;
			}


			result = mql.getResult().trim();
			command = "";
			// Active with remove leads to a demote, and Inactive with add leads to a promote.
			// Active with add and Inactive with remove need no change. Any other state returns 1
			// after the type trigger has already been modified.
			if ( "Active".equals(result) )
			{
				if( "RemoveTrigger".equals( operation ) )
				{
					command = "demote ";
					promoteBO = true;
				}
			}
			else
			{
				if ( "Inactive".equals(result) )
				{
					if( "AddTrigger".equals( operation ) )
					{
						command = "promote ";
						promoteBO = true;
					}
				}
				else
				{
					if ( _trace.isDebugEnabled() ) _trace.debug( "StrictLockingOnDefinition::UpdateActionTrigger --> ERROR: Result is: " + mql.getResult());
					return 1;
				}
			}

			// if necessary promote or demote businessobject
			if ( promoteBO )
			{
				mql = new MQLCommand();
				// The lifecycle command is built from the chosen verb and bound to the same three
				// values used in the lookup above.
				if (!mql.executeCommand(_context,
						command.concat(" businessobject $1 $2 $3"),
						new String[]{boName, typeToAddOrRemove, boRev}))
				{
					if ( _trace.isDebugEnabled() )
					{
						_trace.debug("StrictLockingOnDefinition::UpdateActionTrigger --> ERROR: while promoting/demoting businessobject \"eService Trigger Program Parameters\" - ");
						_trace.debug( mql.getError() );
					}
					return 1;
				}
			}

		}
		catch( Exception e )
		{
			if( _trace.isDebugEnabled() )
				e.printStackTrace();

			return 1;
		}

		// Reached only when the type check, trigger update, state read and any promote or demote
		// all succeeded.
		return 0;

	}
}
