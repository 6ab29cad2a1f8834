/*
 * Defines the MODE import command, a create/update command whose single attribute, value, is both
 * its only registered attribute and its id. The definition extends
 * UnsupportedPhase2CommandDefinition and supplies only the attribute registration and the id.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class ModeCommandDefinition
{
	// ------------------------------------------------------------------------------------------
	// IDENTIFIERS
	// ------------------------------------------------------------------------------------------

	public static final String			COMMAND_MODE				= "mode";

	public static final String			KEYWORD_MODE				= "MODE";

	/**
	 * Unlike the dotted names of the function and mask commands, this attribute name has no
	 * command prefix.
	 */
	public static final String			ATTRIBUTE_MODE_VALUE				= "value";

	// ------------------------------------------------------------------------------------------
	// COMMAND DEFINITION
	// ------------------------------------------------------------------------------------------

	public static class CreateUpdateModeCommandDefinition extends UnsupportedPhase2CommandDefinition
	{
		public CreateUpdateModeCommandDefinition() {
			super(COMMAND_MODE, new String[] { KEYWORD_MODE }, new Operation[] { Operation.CREATEUPDATE }, null);
		}

		@Override
        protected String getId(Command command) throws ImportException {
			// For example, a MODE line with value X gets the id X.
			return getValue(command, ATTRIBUTE_MODE_VALUE, false);
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_MODE_VALUE, true, null, false);
		}
	}
}
