/*
 * Defines two import commands for function groups. FGROUP creates or updates a group keyed by its
 * id, and FUNC adds or removes a function in a group. Both definitions extend
 * UnsupportedPhase2CommandDefinition and only register attributes and derive ids. The FUNC
 * definition passes functiongroup as its last constructor argument, where the FGROUP definition
 * passes null.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class FunctionGroupCommandDefinition
{
	// ------------------------------------------------------------------------------------------
	// IDENTIFIERS
	// ------------------------------------------------------------------------------------------

	public static final String	COMMAND_FUNCTIONGROUP					= "functiongroup";
	public static final String	COMMAND_FUNCTIONGROUPFUNCTION			= "functiongroupfunction";

	public static final String	KEYWORD_FUNCTIONGROUP					= "FGROUP";
	/**
	 * This is the same keyword as the standalone function command, but here it is registered under
	 * the functiongroupfunction command name with ADD and REMOVE instead of CREATEUPDATE.
	 */
	public static final String	KEYWORD_FUNCTIONGROUPFUNCTION			= "FUNC";

	public static final String	ATTRIBUTE_FUNCTIONGROUP_ID								= "functiongroup.id";
	public static final String	ATTRIBUTE_FUNCTIONGROUP_DESCRIPTION						= "functiongroup.description";
	public static final String	ATTRIBUTE_FUNCTIONGROUPFUNCTION_ENTITY					= "functiongroup.function.entity";
	public static final String	ATTRIBUTE_FUNCTIONGROUPFUNCTION_NAME					= "functiongroup.function.name";

	// ------------------------------------------------------------------------------------------
	// COMMAND DEFINITION
	// ------------------------------------------------------------------------------------------

	public static class CreateUpdateFunctionGroupCommandDefinition extends UnsupportedPhase2CommandDefinition
	{
		public CreateUpdateFunctionGroupCommandDefinition() {
			super(COMMAND_FUNCTIONGROUP, new String[] { KEYWORD_FUNCTIONGROUP }, new Operation[] { Operation.CREATEUPDATE }, null);
		}

		@Override
        protected String getId(Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_FUNCTIONGROUP_ID, false);
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_FUNCTIONGROUP_ID, true, null, true);
			addAttributeDefinition(ATTRIBUTE_FUNCTIONGROUP_DESCRIPTION, false, null, true);
		}
	}

	public static class AddRemoveFunctionGroupFunctionCommandDefinition extends UnsupportedPhase2CommandDefinition
	{
		public AddRemoveFunctionGroupFunctionCommandDefinition() {
			// This one definition handles both ADD and REMOVE, and it passes functiongroup as the
			// last argument, where the FGROUP definition passes null.
			super(COMMAND_FUNCTIONGROUPFUNCTION, new String[] { KEYWORD_FUNCTIONGROUPFUNCTION }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_FUNCTIONGROUP });
		}

		@Override
        protected String getId(Command command) throws ImportException {
			// The id is built the same way as for the function command, entity then a dot then
			// name. Entity Part and name Open give Part.Open, so a member line yields the same id
			// as the FUNC line built from that pair.
			StringBuffer id = new StringBuffer();
			id.append(getValue(command, ATTRIBUTE_FUNCTIONGROUPFUNCTION_ENTITY, false));
			id.append(".");
			id.append(getValue(command, ATTRIBUTE_FUNCTIONGROUPFUNCTION_NAME, false));
			return id.toString();
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_FUNCTIONGROUPFUNCTION_ENTITY, true, null, true);
			addAttributeDefinition(ATTRIBUTE_FUNCTIONGROUPFUNCTION_NAME, true, null, true);
		}
	}
}
