/*
 * Holds the identifiers of the FUNC import command and a nested definition that registers its
 * attributes and derives its id. The definition extends UnsupportedPhase2CommandDefinition. It
 * passes the superclass the command name, its one keyword and the single CREATEUPDATE operation,
 * and adds no execution step of its own.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class FunctionCommandDefinition
{
	// ------------------------------------------------------------------------------------------
	// IDENTIFIERS
	// ------------------------------------------------------------------------------------------

	public static final String	COMMAND_FUNCTION	= "function";

	/**
	 * This keyword is read from the import input, and FunctionGroupCommandDefinition uses the same
	 * FUNC keyword for its functiongroupfunction command.
	 */
	public static final String	KEYWORD_FUNCTION	= "FUNC";

	public static final String	ATTRIBUTE_FUNCTION_ENTITY									= "function.entity";
	public static final String	ATTRIBUTE_FUNCTION_NAME										= "function.name";
	public static final String	ATTRIBUTE_FUNCTION_ACCESSRIGHT								= "function.accessright";
	public static final String	ATTRIBUTE_FUNCTION_CONDITIONREQUIRED						= "function.conditionrequired";
	public static final String	ATTRIBUTE_FUNCTION_USERFUNCTION								= "function.userfunction";

	/**
	 * These are the access-right values for function.accessright, and all four are passed in the
	 * value list registered for that attribute.
	 */
	public static final String	VALUE_FUNCTION_ACCESSRIGHT_NEUTRAL							= "Neutral";
	public static final String	VALUE_FUNCTION_ACCESSRIGHT_READ								= "Read";
	public static final String	VALUE_FUNCTION_ACCESSRIGHT_WRITE							= "Write";
	public static final String	VALUE_FUNCTION_ACCESSRIGHT_DELETE							= "Delete";

	public static final String	VALUE_FUNCTION_CONDITIONREQUIRED_YES						= "Y";

	public static final String	VALUE_FUNCTION_CONDITIONREQUIRED_NO							= "N";

	public static final String	VALUE_FUNCTION_USERFUNCTION_YES								= "Y";

	public static final String	VALUE_FUNCTION_USERFUNCTION_NO								= "N";

	// ------------------------------------------------------------------------------------------
	// COMMAND DEFINITION
	// ------------------------------------------------------------------------------------------

	public static class CreateUpdateFunctionCommandDefinition extends UnsupportedPhase2CommandDefinition
	{
		public CreateUpdateFunctionCommandDefinition() {
			// The last argument is null here, whereas the add/remove definitions in this package
			// pass the name of another command in that position.
			super(COMMAND_FUNCTION, new String[] { KEYWORD_FUNCTION }, new Operation[] { Operation.CREATEUPDATE }, null);
		}

		@Override
        protected String getId(Command command) throws ImportException {
			// The id is the entity and the name joined by a dot, so entity Part with name Open
			// gives Part.Open, and two FUNC lines with the same pair get the same id.
			StringBuffer id = new StringBuffer();
			id.append(getValue(command, ATTRIBUTE_FUNCTION_ENTITY, false));
			id.append(".");
			id.append(getValue(command, ATTRIBUTE_FUNCTION_NAME, false));
			return id.toString();
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			// Entity and name, which together form the id, are the only attributes registered with
			// the second flag true, and both are given null instead of a value list.
			addAttributeDefinition(ATTRIBUTE_FUNCTION_ENTITY, true, null, true);
			addAttributeDefinition(ATTRIBUTE_FUNCTION_NAME, true, null, true);
			addAttributeDefinition(ATTRIBUTE_FUNCTION_ACCESSRIGHT, false, new String[] { VALUE_FUNCTION_ACCESSRIGHT_NEUTRAL, VALUE_FUNCTION_ACCESSRIGHT_READ, VALUE_FUNCTION_ACCESSRIGHT_WRITE,
					VALUE_FUNCTION_ACCESSRIGHT_DELETE }, false);
			addAttributeDefinition(ATTRIBUTE_FUNCTION_CONDITIONREQUIRED, false, new String[] { VALUE_FUNCTION_CONDITIONREQUIRED_NO, VALUE_FUNCTION_CONDITIONREQUIRED_YES }, true);
			addAttributeDefinition(ATTRIBUTE_FUNCTION_USERFUNCTION, false, new String[] { VALUE_FUNCTION_USERFUNCTION_NO, VALUE_FUNCTION_USERFUNCTION_YES }, false);
		}
	}
}
