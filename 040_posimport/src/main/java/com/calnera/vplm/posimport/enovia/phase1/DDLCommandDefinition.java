/*
 * Declares the phase-1 import command for DDL lines: a single create-or-update definition under
 * the DDL keyword, with one attribute that also supplies the command id.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class DDLCommandDefinition
{
	public static final String COMMAND_DDL = "ddl";
	
	public static final String KEYWORD_DDL = "DDL";

	public static final String ATTRIBUTE_DDL_VALUE = "ddl.value";

    public static class CreateUpdateDDLCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public CreateUpdateDDLCommandDefinition()
		{
			super(COMMAND_DDL, new String[] { KEYWORD_DDL }, new Operation[] { Operation.CREATEUPDATE }, null);
		}
		
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_DDL_VALUE, false);
		}

		/**
		 * This is the only attribute registered, so it is both the sole input of a DDL command and
		 * the source of the id returned by getId.
		 */
		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_DDL_VALUE, true, null, false);
		}
	}
}
