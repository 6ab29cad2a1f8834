/*
 * Defines the phase-1 PERSON command and its nested MANAGER and SKILL forms. Create-or-update and
 * delete are deprecated definitions that forward to a replacement PERSON command through
 * internalExecuteReplacementCommand. They pass the same operation, the highest replacement
 * version, no context command name, and the attribute values as a positional array. The manager
 * and skill forms extend UnsupportedPhase1CommandDefinition and are nested under person through
 * their context name. They take their ids from the manager id and skill id and override no
 * internalExecuteCommand.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public abstract class PersonCommandDefinition
{
	public static final String COMMAND_PERSON = "person";
	public static final String COMMAND_PERSONALLCONTEXTS = "personallcontexts";
	public static final String COMMAND_PERSONSKILL = "personskill";
	public static final String COMMAND_PERSONMANAGER = "personmanager";
	public static final String COMMAND_PERSONPROPERTY = "personproperty";
	
	public static final String KEYWORD_PERSON = "PERSON";
	public static final String KEYWORD_PERSONSKILL = "SKILL";
	public static final String KEYWORD_PERSONMANAGER = "MANAGER";
	
	public static final String ATTRIBUTE_PERSON_ADDRESS = "person.address";
	public static final String ATTRIBUTE_PERSON_EMAIL = "person.email";
	public static final String ATTRIBUTE_PERSON_FIRSTNAME = "person.firstname";
	public static final String ATTRIBUTE_PERSON_ID = "person.id";
	public static final String ATTRIBUTE_PERSON_LASTNAME = "person.lastname";
	public static final String ATTRIBUTE_PERSON_PARENTID = "person.parentid";
	public static final String ATTRIBUTE_PERSON_PHONENUMBER = "person.phonenumber";
	public static final String ATTRIBUTE_PERSON_SECURITYLEVEL  = "person.securitylevel";
	public static final String ATTRIBUTE_PERSONMANAGER_ID = "person.manager.id";
	public static final String ATTRIBUTE_PERSONSKILL_ID = "person.skill.id";
	
	/**
	 * The replacement names equal the phase-1 names, so forwarded person commands reuse the PERSON
	 * command name and keyword.
	 */
	public static final String COMMAND_REPLACEMENT_PERSON = COMMAND_PERSON;
	public static final String KEYWORD_REPLACEMENT_PERSON = KEYWORD_PERSON;
	
	public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_ADDRESS = "Address";
	public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_DISTINGUISHEDNAME = "Distinguished Name";
	public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_EMAIL = "Email Address";
	public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_FIRSTNAME = "First Name";
	public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_LASTNAME = "Last Name";
	public static final String VALUE_REPLACEMENT_PERSON_ATTRIBUTE_PHONENUMBER = "Work Phone Number";
	
	public static class CreateUpdatePersonCommandDefinition extends DeprecatedPhase1CommandDefinition
	{
		public CreateUpdatePersonCommandDefinition()
		{
            super
            (
                COMMAND_PERSON,
                new String[] { KEYWORD_PERSON },
                new Operation[] { Operation.CREATEUPDATE },
                null
            );
		}
		
		protected String getId(Command inCommand) throws ImportException
		{
	    	// Create-or-update and delete both take their id from person.id, so a delete refers to
	    	// a person by the same value used to create it.
	    	return getValue(inCommand, ATTRIBUTE_PERSON_ID, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			// Id and parent id pass true as the second argument. The six descriptive attributes
			// pass false there and true as the fourth argument.
			addAttributeDefinition(ATTRIBUTE_PERSON_ID, true, null, false);
			addAttributeDefinition(ATTRIBUTE_PERSON_PARENTID, true, null, false);
			addAttributeDefinition(ATTRIBUTE_PERSON_FIRSTNAME, false, null, true);
			addAttributeDefinition(ATTRIBUTE_PERSON_LASTNAME, false, null, true);
			addAttributeDefinition(ATTRIBUTE_PERSON_PHONENUMBER, false, null, true);
			addAttributeDefinition(ATTRIBUTE_PERSON_ADDRESS, false, null, true);
			addAttributeDefinition(ATTRIBUTE_PERSON_EMAIL, false, null, true);
			addAttributeDefinition(ATTRIBUTE_PERSON_SECURITYLEVEL, false, null, true);
		}
		
		
		protected void internalExecuteCommand(Command inCommand) throws ImportException
		{
			// Seven values are forwarded positionally in the order id, parent id, first name, last
			// name, phone number, address, email. Reordering them changes which value each
			// replacement parameter receives.
			internalExecuteReplacementCommand
			(
				inCommand,
				KEYWORD_REPLACEMENT_PERSON,
				Operation.CREATEUPDATE,
				VERSION_REPLACEMENT_HIGHEST,
                null,
                new String[]
				{
					getValue(inCommand, ATTRIBUTE_PERSON_ID),
					getValue(inCommand, ATTRIBUTE_PERSON_PARENTID),
					getValue(inCommand, ATTRIBUTE_PERSON_FIRSTNAME),
					getValue(inCommand, ATTRIBUTE_PERSON_LASTNAME),
					getValue(inCommand, ATTRIBUTE_PERSON_PHONENUMBER),
					getValue(inCommand, ATTRIBUTE_PERSON_ADDRESS),
					getValue(inCommand, ATTRIBUTE_PERSON_EMAIL)
				}
			);
		}
	}
	
	public static class DeletePersonCommandDefinition extends DeprecatedPhase1CommandDefinition
	{
		public DeletePersonCommandDefinition()
		{
			super(COMMAND_PERSON, new String[] { KEYWORD_PERSON }, new Operation[] { Operation.DELETE }, null);
		}
	
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_PERSON_ID, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_PERSON_ID, true, null, false);
		}
		
		
		protected void internalExecuteCommand(Command inCommand) throws ImportException
		{
			// The delete forwards only the person id, in the same way as the organization delete.
			internalExecuteReplacementCommand
			(
				inCommand,
				KEYWORD_REPLACEMENT_PERSON,
				Operation.DELETE,
				VERSION_REPLACEMENT_HIGHEST,
                null,
                new String[]
				{
					getValue(inCommand, ATTRIBUTE_PERSON_ID)
				}
			);
		}
	}



	
	/**
	 * Unlike the person create and delete forms, this definition overrides no
	 * internalExecuteCommand.
	 */
	public static class AddPersonManagerCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public AddPersonManagerCommandDefinition()
		{
			// Uses the MANAGER keyword that the organization manager definition also uses. The two
			// differ in command name and in context name, which is person here.
			super(COMMAND_PERSONMANAGER, new String[] { KEYWORD_PERSONMANAGER }, new Operation[] { Operation.ADD }, new String[] { COMMAND_PERSON } );
		}
	
		protected String getId(Command inCommand) throws ImportException
		{
	    	// The id is the manager id, so adding the same manager twice under one person yields
	    	// the same id.
	    	return getValue(inCommand, ATTRIBUTE_PERSONMANAGER_ID, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_PERSONMANAGER_ID, true, null, false);
		}
	}
	
	public static class AddRemovePersonSkillCommandDefinition extends UnsupportedPhase1CommandDefinition
	{
		public AddRemovePersonSkillCommandDefinition()
		{
			// One definition covers both add and remove of a skill, with the same single attribute
			// for each operation.
			super(COMMAND_PERSONSKILL, new String[] { KEYWORD_PERSONSKILL }, new Operation[] { Operation.ADD, Operation.REMOVE }, new String[] { COMMAND_PERSON } );
		}
	
		protected String getId(Command inCommand) throws ImportException
		{
	    	// The skill id serves as the id, so each skill under a person is identified by its own
	    	// value.
	    	return getValue(inCommand, ATTRIBUTE_PERSONSKILL_ID, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_PERSONSKILL_ID, true, null, false);
		}
	}
}
