/*
 * Defines the MASK import command and two commands that add or remove assignments on a mask.
 * ASSIGN is identified by an assignment id and also carries a type, while PUBLIC carries no
 * attributes. All three definitions extend UnsupportedPhase2CommandDefinition. The two assignment
 * definitions pass mask as the last constructor argument, where the MASK definition passes null,
 * and each definition only registers attributes and derives an id.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class MaskCommandDefinition
{
	// ------------------------------------------------------------------------------------------
	// IDENTIFIERS
	// ------------------------------------------------------------------------------------------

	public static final String			COMMAND_MASK				= "mask";

	public static final String			COMMAND_MASKASSIGNMENT		= "maskassignment";

	public static final String			COMMAND_MASKPUBLICASSIGNMENT	= "maskpublicassignment";

	public static final String			KEYWORD_MASK				= "MASK";

	public static final String			KEYWORD_MASKASSIGNMENT		= "ASSIGN";

	public static final String			KEYWORD_MASKPUBLICASSIGNMENT	= "PUBLIC";

	public static final String			ATTRIBUTE_MASK_DESCRIPTION							= "mask.description";

	public static final String			ATTRIBUTE_MASK_ID									= "mask.id";

	public static final String			ATTRIBUTE_MASKASSIGNMENT_ID							= "mask.assignment.id";

	public static final String			ATTRIBUTE_MASKASSIGNMENT_TYPE						= "mask.assignment.type";

	public static final String			VALUE_MASKASSIGNMENT_TYPE_CONTEXT					= "ctx";

	// ------------------------------------------------------------------------------------------
	// COMMAND DEFINITION
	// ------------------------------------------------------------------------------------------

	public static class CreateUpdateMaskCommandDefinition extends UnsupportedPhase2CommandDefinition
	{
		public CreateUpdateMaskCommandDefinition() {
			super(COMMAND_MASK, new String[] { KEYWORD_MASK }, new Operation[] { Operation.CREATEUPDATE }, null);
		}

		@Override
        protected String getId(Command command) throws ImportException {
			// The mask's id comes straight from mask.id, read with the false flag as in the other
			// getId methods.
			return getValue(command, ATTRIBUTE_MASK_ID, false);
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_MASK_ID, true, null, true);
			addAttributeDefinition(ATTRIBUTE_MASK_DESCRIPTION, false, null, true);
		}
	}

	public static class AddRemoveMaskAssignmentCommandDefinition extends UnsupportedPhase2CommandDefinition
	{
		public AddRemoveMaskAssignmentCommandDefinition() {
			super(COMMAND_MASKASSIGNMENT, new String[] { KEYWORD_MASKASSIGNMENT }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_MASK });
		}

		@Override
        protected String getId(Command command) throws ImportException {
			// The id is the assignment id alone, so the type takes no part in it, and two ASSIGN
			// lines with the same id but different types yield the same id.
			return getValue(command, ATTRIBUTE_MASKASSIGNMENT_ID, false);
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			// Type and id get the same flags, true and then false, while the mask's own attributes
			// end with true.
			addAttributeDefinition(ATTRIBUTE_MASKASSIGNMENT_TYPE, true, null, false);
			addAttributeDefinition(ATTRIBUTE_MASKASSIGNMENT_ID, true, null, false);
		}
	}

	public static class AddRemoveMaskPublicAssignmentCommandDefinition extends UnsupportedPhase2CommandDefinition
	{
		public AddRemoveMaskPublicAssignmentCommandDefinition() {
			// This takes the same last argument and operations as ASSIGN; only the keyword and the
			// command name differ.
			super(COMMAND_MASKPUBLICASSIGNMENT, new String[] { KEYWORD_MASKPUBLICASSIGNMENT }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_MASK });
		}

		@Override
        protected String getId(Command command) throws ImportException {
			// Because the id is constant, two PUBLIC lines cannot be told apart by their id.
			return ""; // the command has no argument
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			// there is no attribute for that command
		}
	}
}
