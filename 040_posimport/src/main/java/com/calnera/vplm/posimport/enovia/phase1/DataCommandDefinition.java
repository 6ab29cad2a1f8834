/*
 * Defines the phase-1 create-or-update command for DATA lines. It registers four attribute
 * definitions and takes the command id from the name attribute. Name and type pass true as the
 * second argument of addAttributeDefinition, while description and usage pass false.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class DataCommandDefinition
{
	public static final String COMMAND_DATA = "data";
	
	public static final String KEYWORD_DATA = "DATA";

	public static final String ATTRIBUTE_DATA_NAME = "data.name";
	public static final String ATTRIBUTE_DATA_TYPE = "data.type";
	public static final String ATTRIBUTE_DATA_DESCRIPTION = "data.description";
	public static final String ATTRIBUTE_DATA_USAGE = "data.usage";

    public static class CreateUpdateDataCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public CreateUpdateDataCommandDefinition()
		{
			super(COMMAND_DATA, new String[] { KEYWORD_DATA }, new Operation[] { Operation.CREATEUPDATE }, null);
		}
		
		/**
		 * The id comes from data.name, so two DATA commands with the same name produce the same
		 * id.
		 */
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_DATA_NAME, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			// Only the name attribute passes true as the fourth argument; the other three pass
			// false.
			addAttributeDefinition(ATTRIBUTE_DATA_NAME, true, null, true);
			addAttributeDefinition(ATTRIBUTE_DATA_TYPE, true, null, false);
			addAttributeDefinition(ATTRIBUTE_DATA_DESCRIPTION, false, null, false);
			addAttributeDefinition(ATTRIBUTE_DATA_USAGE, false, null, false);
		}
	}
}
