/*
 * Defines the phase-1 create-or-update command for MODE lines. It has a single attribute that also
 * serves as the command id.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

 public class ModeCommandDefinition
{
	public static final String  COMMAND_MODE                   = "mode";
	

	public static final String  KEYWORD_MODE                   = "MODE";
	

	/**
	 * Unlike the other phase-1 attribute names, this one has no command prefix, so it is
	 * registered and read under the bare name value.
	 */
	public static final String ATTRIBUTE_MODE_VALUE        = "value";
	

     public static class CreateUpdateModeCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public CreateUpdateModeCommandDefinition()
		{
			super(COMMAND_MODE, new String[] { KEYWORD_MODE }, new Operation[] { Operation.CREATEUPDATE }, null);
		}
		
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_MODE_VALUE, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_MODE_VALUE, true, null, false);
		}
	}
	

 }
