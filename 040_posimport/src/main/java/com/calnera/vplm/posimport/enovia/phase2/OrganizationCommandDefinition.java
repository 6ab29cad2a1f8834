/*
 * Defines the ORG and MANAGER import commands. Creating, updating or deleting an ORG is done by
 * issuing BUSINESSUNIT replacement commands, and the address and distinguished name are then set
 * through ATTRIBUTE modifier replacements. Those two ORG definitions extend
 * DeprecatedPhase2CommandDefinition and override internalExecuteCommand. MANAGER, which names
 * organization as its last constructor argument, extends UnsupportedPhase2CommandDefinition and
 * only registers its id attribute.
 */
package com.calnera.vplm.posimport.enovia.phase2;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.matrix.CompanyCommandDefinition;

public abstract class OrganizationCommandDefinition
{
	// ------------------------------------------------------------------------------------------
	// IDENTIFIERS
	// ------------------------------------------------------------------------------------------

	public static final String			COMMAND_ORGANIZATION		= "organization";

	public static final String			COMMAND_ORGANIZATIONMANAGER	= "organizationmanager";

	public static final String			KEYWORD_ORGANIZATION		= "ORG";

	public static final String			KEYWORD_ORGANIZATIONMANAGER	= "MANAGER";

	public static final String			ATTRIBUTE_ORGANIZATION_DISTINGUISHEDNAME	= "distinguishedname";

	public static final String			ATTRIBUTE_ORGANIZATION_ADDRESS				= "address";

	public static final String			ATTRIBUTE_ORGANIZATION_DESCRIPTION			= "description";

	public static final String			ATTRIBUTE_ORGANIZATION_ID					= "id";

	public static final String			ATTRIBUTE_ORGANIZATION_NAME					= "name";

	public static final String			ATTRIBUTE_ORGANIZATION_PARENTID				= "parentid";

	public static final String			ATTRIBUTE_ORGANIZATION_SECURITYLEVELID		= "securitylevelid";

	public static final String			ATTRIBUTE_ORGANIZATIONMANAGER_ID			= "manager.id";

	/**
	 * This is passed as the target command name of both attribute modifiers.
	 */
	public static final String			COMMAND_REPLACEMENT_ORGANIZATION			= "businessunit";

	public static final String			KEYWORD_REPLACEMENT_OBJECTATTRIBUTE			= "ATTRIBUTE";

	public static final String			KEYWORD_REPLACEMENT_ORGANIZATION			= "BUSINESSUNIT";

	/**
	 * These attribute names go into the ATTRIBUTE modifiers, each paired with the value read from
	 * the ORG line.
	 */
	public static final String			VALUE_REPLACEMENT_ORGANIZATION_ATTRIBUTE_ADDRESS						= "Address";

	public static final String			VALUE_REPLACEMENT_ORGANIZATION_ATTRIBUTE_DISTINGUISHEDNAME						= "Distinguished Name";

	// ------------------------------------------------------------------------------------------
	// COMMANDS DEFINITIONS
	// ------------------------------------------------------------------------------------------

	public static class CreateUpdateOrganizationCommandDefinition extends DeprecatedPhase2CommandDefinition
	{
		public CreateUpdateOrganizationCommandDefinition() {
			super(COMMAND_ORGANIZATION, new String[] { KEYWORD_ORGANIZATION }, new Operation[] { Operation.CREATEUPDATE }, null);
		}

		@Override
        protected String getId(Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_ORGANIZATION_ID, false);
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			// Id, parentid and securitylevelid are registered with the last flag false, and name,
			// description, address and distinguishedname with true; only id has the second flag
			// true.
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_ID, true, null, false);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_PARENTID, false, null, false);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_NAME, false, null, true);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_DESCRIPTION, false, null, true);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_ADDRESS, false, null, true);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_DISTINGUISHEDNAME, false, null, true);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_SECURITYLEVELID, false, null, false);
		}

		@Override
        protected void internalExecuteCommand(Command command) throws ImportException {
			
			// The BUSINESSUNIT replacement gets three arguments in order: id, parent and
			// description. With id Sales, no parentid and description Sales team, the arguments
			// are Sales, the default company name from CompanyCommandDefinition, and Sales team.
			// The same long value, 2147483647, is passed in every replacement call in this file.
			String parentId = getValue(command, ATTRIBUTE_ORGANIZATION_PARENTID);
			
			// Create the organization with a replacement command
			internalExecuteReplacementCommand(
				command,
				KEYWORD_REPLACEMENT_ORGANIZATION,
				Operation.CREATEUPDATE,
				2147483647L,
				null,
				new String[] { getValue(command, ATTRIBUTE_ORGANIZATION_ID), parentId == null ? CompanyCommandDefinition.GetDefaultCompanyName() : parentId,
						getValue(command, ATTRIBUTE_ORGANIZATION_DESCRIPTION) });
			

			// Set the address using a modifier if it exists
			String address = getValue(command, ATTRIBUTE_ORGANIZATION_ADDRESS);
			// Modifiers are issued only after the BUSINESSUNIT replacement and refer to it by the
			// businessunit command name. A null address skips this step, so no ATTRIBUTE line is
			// issued for it.
			if (address != null)
			{
				internalExecuteModifierReplacementCommand(
					command,
					KEYWORD_REPLACEMENT_OBJECTATTRIBUTE,
					Operation.ADD,
					2147483647L,
					COMMAND_REPLACEMENT_ORGANIZATION,
					new String[] { VALUE_REPLACEMENT_ORGANIZATION_ATTRIBUTE_ADDRESS, address });
			}

			// Set the distinguished name using a modifier if it exists
			String distinguishedname = getValue(command, ATTRIBUTE_ORGANIZATION_DISTINGUISHEDNAME);
			// The distinguished name follows the same pattern and is issued after the address
			// modifier when both are present; each check is independent of the other.
			if (distinguishedname != null)
			{
				internalExecuteModifierReplacementCommand(
					command,
					KEYWORD_REPLACEMENT_OBJECTATTRIBUTE,
					Operation.ADD,
					2147483647L,
					COMMAND_REPLACEMENT_ORGANIZATION,
					new String[] { VALUE_REPLACEMENT_ORGANIZATION_ATTRIBUTE_DISTINGUISHEDNAME, distinguishedname });
			}
		}
	}

	public static class DeleteOrganizationCommandDefinition extends DeprecatedPhase2CommandDefinition
	{
		public DeleteOrganizationCommandDefinition() {
			super(COMMAND_ORGANIZATION, new String[] { KEYWORD_ORGANIZATION }, new Operation[] { Operation.DELETE }, null);
		}

		@Override
        protected String getId(Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_ORGANIZATION_ID, false);
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_ID, true, null, false);
		}

		/**
		 * Delete passes only the id to a BUSINESSUNIT DELETE replacement, with no parent and no
		 * modifiers.
		 */
		@Override
        protected void internalExecuteCommand(Command command) throws ImportException {
			
			// Delete the organization with a replacement command
			internalExecuteReplacementCommand(
				command,
				KEYWORD_REPLACEMENT_ORGANIZATION,
				Operation.DELETE,
				2147483647L,
				null,
				new String[] { getValue(command, ATTRIBUTE_ORGANIZATION_ID) });
		}
	}

	public static class AddOrganizationManagerCommandDefinition extends UnsupportedPhase2CommandDefinition
	{
		public AddOrganizationManagerCommandDefinition() {
			// Only ADD is accepted here, not REMOVE, and organization is given as the last
			// argument, as the add/remove definitions in this package do with their own commands.
			super(COMMAND_ORGANIZATIONMANAGER, new String[] { KEYWORD_ORGANIZATIONMANAGER }, new Operation[] { Operation.ADD }, new String[] { COMMAND_ORGANIZATION });
		}

		@Override
        protected String getId(Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_ORGANIZATIONMANAGER_ID, false);
		}

		@Override
        protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_ORGANIZATIONMANAGER_ID, true, null, false);
		}
	}
}
