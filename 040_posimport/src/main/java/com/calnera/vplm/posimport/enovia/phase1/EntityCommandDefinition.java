/*
 * Groups the phase-1 definitions for ENTITY lines and their nested FILTER lines, all extending
 * UnsupportedPhase1CommandDefinition. The entity definition handles create-or-update and takes its
 * id from the entity name. The two filter definitions share the entityfilter command name and the
 * FILTER keyword. One handles add and the other handles remove, and both give entity as their only
 * context name. Neither filter definition reads an attribute for its id; both return a constant
 * empty string.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public class EntityCommandDefinition
{
	public static final String  COMMAND_ENTITY                   = "entity";
	public static final String  COMMAND_ENTITYFILTER             = "entityfilter";

	public static final String  KEYWORD_ENTITY                   = "ENTITY";
	public static final String  KEYWORD_ENTITYFILTER             = "FILTER";

	public static final String ATTRIBUTE_ENTITY_ALIAS        = "entity.alias";
	public static final String ATTRIBUTE_ENTITY_MASK         = "entity.mask";
	public static final String ATTRIBUTE_ENTITY_NAME         = "entity.name";
	public static final String ATTRIBUTE_ENTITYFILTER_DATAGROUP = "entityfilter.datagroup";
	public static final String ATTRIBUTE_ENTITYFILTER_OPERATION = "entityfilter.operation";

    public static class CreateUpdateEntityCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public CreateUpdateEntityCommandDefinition()
		{
			super(COMMAND_ENTITY, new String[] { KEYWORD_ENTITY }, new Operation[] { Operation.CREATEUPDATE }, null);
		}
		
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_ENTITY_NAME, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			// Name and mask pass true as the second argument and alias passes false. Name and
			// alias pass true as the fourth argument.
			addAttributeDefinition(ATTRIBUTE_ENTITY_NAME, true, null, true);
			addAttributeDefinition(ATTRIBUTE_ENTITY_MASK, true, null, false);
			addAttributeDefinition(ATTRIBUTE_ENTITY_ALIAS, false, null, true);
		}
	}
	
    public static class AddEntityFilterCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public AddEntityFilterCommandDefinition()
		{
			// The remove form below uses the same command name, keyword and context, so the
			// operation is the only difference in what is passed to the superclass.
			super(COMMAND_ENTITYFILTER, new String[] { KEYWORD_ENTITYFILTER }, new Operation[] { Operation.ADD }, new String[] { COMMAND_ENTITY } );
		}
		
		/**
		 * Every filter gets the same empty id, so the id cannot distinguish two filters under one
		 * entity.
		 */
		protected String getId(Command inCommand) throws ImportException
		{
	    	return "";
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			// The add form registers both operation and data group. The remove form registers only
			// operation, and passes true as the fourth argument for it where this form passes
			// false.
			addAttributeDefinition(ATTRIBUTE_ENTITYFILTER_OPERATION, true, null, false);
			addAttributeDefinition(ATTRIBUTE_ENTITYFILTER_DATAGROUP, true, null, true);
		}
	}

    public static class RemoveEntityFilterCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public RemoveEntityFilterCommandDefinition()
		{
			super(COMMAND_ENTITYFILTER, new String[] { KEYWORD_ENTITYFILTER }, new Operation[] { Operation.REMOVE }, new String[] { COMMAND_ENTITY } );
		}
	
		protected String getId(Command inCommand) throws ImportException
		{
	    	return "";
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_ENTITYFILTER_OPERATION, true, null, true);
		}
	}
}
