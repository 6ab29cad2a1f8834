/*
 * Holds the phase-1 definitions for MASK lines, all extending UnsupportedPhase1CommandDefinition.
 * Create-or-update and delete act on a mask keyed by its name. Two nested forms, ASSIGN and
 * PUBLIC, each accept both add and remove, and each gives mask as its only context name. The
 * assignment form takes its id from the assignment id attribute and restricts its type attribute
 * with a one-element value array. The public form registers no attributes and returns a constant
 * empty id.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class MaskCommandDefinition
{
	public static final String COMMAND_MASK = "mask";
	public static final String COMMAND_MASKASSIGNMENT = "maskassignment";
	public static final String COMMAND_MASKPUBLICASSIGNMENT = "maskpublicassignment";
	
	public static final String KEYWORD_MASK = "MASK";
	public static final String KEYWORD_MASKASSIGNMENT = "ASSIGN";
	public static final String KEYWORD_MASKPUBLICASSIGNMENT = "PUBLIC";

	public static final String ATTRIBUTE_MASK_CONTEXTID = "mask.contextid";
	public static final String ATTRIBUTE_MASK_DESCRIPTION = "mask.description";
	public static final String ATTRIBUTE_MASK_NAME = "mask.name";
	public static final String ATTRIBUTE_MASKASSIGNMENT_ID = "mask.assignment.id";
	public static final String ATTRIBUTE_MASKASSIGNMENT_TYPE = "mask.assignment.type";

	/**
	 * Used as the one-element value array for the assignment type attribute. It is the only
	 * non-null third argument passed to addAttributeDefinition among the mask definitions.
	 */
	public static final String VALUE_MASKASSIGNMENT_TYPE_CONTEXT = "ctx";

    public static class CreateUpdateMaskCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public CreateUpdateMaskCommandDefinition()
		{
			super(COMMAND_MASK, new String[] { KEYWORD_MASK }, new Operation[] { Operation.CREATEUPDATE }, null);
		}
		
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_MASK_NAME, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			// Name, context id and description all pass true as the fourth argument, but only name
			// passes true as the second.
			addAttributeDefinition(ATTRIBUTE_MASK_NAME, true, null, true);
			addAttributeDefinition(ATTRIBUTE_MASK_CONTEXTID, false, null, true);
			addAttributeDefinition(ATTRIBUTE_MASK_DESCRIPTION, false, null, true);
		}
	}
	
    public static class DeleteMaskCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public DeleteMaskCommandDefinition()
		{
			super(COMMAND_MASK, new String[] { KEYWORD_MASK }, new Operation[] { Operation.DELETE }, null);
		}
	
		/**
		 * Create-or-update and delete both build their id from mask.name.
		 */
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_MASK_NAME, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_MASK_NAME, true, null, true);
		}
	}

    public static class AddRemoveMaskAssignmentCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public AddRemoveMaskAssignmentCommandDefinition()
		{
			// A single definition covers both add and remove, with the same two attributes for
			// each operation.
			super(COMMAND_MASKASSIGNMENT, new String[] { KEYWORD_MASKASSIGNMENT }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_MASK } );
		}
	
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_MASKASSIGNMENT_ID, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			// Type is registered before id and is the only attribute here with a value array.
			addAttributeDefinition(ATTRIBUTE_MASKASSIGNMENT_TYPE, true, new String[] { VALUE_MASKASSIGNMENT_TYPE_CONTEXT }, false);
			addAttributeDefinition(ATTRIBUTE_MASKASSIGNMENT_ID, true, null, false);
		}
	}

    public static class AddRemoveMaskPublicAssignmentCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public AddRemoveMaskPublicAssignmentCommandDefinition()
		{
			super(COMMAND_MASKPUBLICASSIGNMENT, new String[] { KEYWORD_MASKPUBLICASSIGNMENT }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_MASK } );
		}
	
		/**
		 * Every public assignment under a mask gets the same empty id.
		 */
		protected String getId(Command inCommand) throws ImportException
		{
	    	return "";
		}

		/**
		 * Intentionally registers no attribute definitions for the public form.
		 */
		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
		}
	}
}
