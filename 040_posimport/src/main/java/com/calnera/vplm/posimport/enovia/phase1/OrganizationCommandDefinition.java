/*
 * Defines the phase-1 ORG and MANAGER commands as deprecated definitions that do their work by
 * forwarding to a replacement command. Each definition registers its attributes and derives its id
 * from either the organization id or the manager id. In internalExecuteCommand it reads its values
 * and passes them to internalExecuteReplacementCommand, together with a replacement keyword, the
 * same operation, the highest replacement version and an optional context command name.
 * Create-or-update and delete are top-level and pass no context, while the manager add sits under
 * organization and passes the replacement organization command name as its context.
 */
package com.calnera.vplm.posimport.enovia.phase1;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ImportException;

public abstract class OrganizationCommandDefinition
{
	public static final String COMMAND_ORGANIZATION = "organization";
	public static final String COMMAND_ORGANIZATIONMANAGER = "organizationmanager";
	
	public static final String KEYWORD_ORGANIZATION = "ORG";
	public static final String KEYWORD_ORGANIZATIONMANAGER = "MANAGER";

	public static final String ATTRIBUTE_ORGANIZATION_ADDRESS = "organization.address";
	public static final String ATTRIBUTE_ORGANIZATION_DESCRIPTION = "organization.description";
	public static final String ATTRIBUTE_ORGANIZATION_ID = "organization.id";
	public static final String ATTRIBUTE_ORGANIZATION_NAME = "organization.name";
	public static final String ATTRIBUTE_ORGANIZATION_PARENTID = "organization.parentid";
	public static final String ATTRIBUTE_ORGANIZATIONMANAGER_ID = "organization.manager.id";

    /**
     * The replacement names equal the phase-1 names, so each forwarded command reuses the same
     * command name and keywords.
     */
    public static final String COMMAND_REPLACEMENT_ORGANIZATION = COMMAND_ORGANIZATION;

    public static final String KEYWORD_REPLACEMENT_ORGANIZATION = KEYWORD_ORGANIZATION;
    public static final String KEYWORD_REPLACEMENT_ORGANIZATIONMANAGER = KEYWORD_ORGANIZATIONMANAGER;
    
    public static final String VALUE_COMPANYNAME_DEFAULT = "Company Name";

    
    public static class CreateUpdateOrganizationCommandDefinition extends DeprecatedPhase1CommandDefinition
	{
		public CreateUpdateOrganizationCommandDefinition()
		{
            super
            (
                COMMAND_ORGANIZATION,
                new String[] { KEYWORD_ORGANIZATION },
                new Operation[] { Operation.CREATEUPDATE },
                null
            );
		}
		
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_ORGANIZATION_ID, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			// Only the id passes true as the second argument. Name, description and address pass
			// true as the fourth argument.
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_ID, true, null, false);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_PARENTID, false, null, false);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_NAME, false, null, true);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_DESCRIPTION, false, null, true);
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_ADDRESS, false, null, true);
		}
		
		
		protected void internalExecuteCommand(Command inCommand) throws ImportException
		{
			// Forwards with no context command name. The five values are passed positionally in
			// the order id, parent id, name, description, address, and reordering them changes
			// which value each replacement parameter receives.
			internalExecuteReplacementCommand
			(
				inCommand,
				KEYWORD_REPLACEMENT_ORGANIZATION,
				Operation.CREATEUPDATE,
				VERSION_REPLACEMENT_HIGHEST,
                null,
                new String[]
				{
					getValue(inCommand, ATTRIBUTE_ORGANIZATION_ID),
					getValue(inCommand, ATTRIBUTE_ORGANIZATION_PARENTID),
					getValue(inCommand, ATTRIBUTE_ORGANIZATION_NAME),
					getValue(inCommand, ATTRIBUTE_ORGANIZATION_DESCRIPTION),
					getValue(inCommand, ATTRIBUTE_ORGANIZATION_ADDRESS)
				}
			);
		}
	}
    
    public static class DeleteOrganizationCommandDefinition extends DeprecatedPhase1CommandDefinition
	{
		public DeleteOrganizationCommandDefinition()
		{
			super(COMMAND_ORGANIZATION, new String[] { KEYWORD_ORGANIZATION }, new Operation[] { Operation.DELETE }, null);
		}
	
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_ORGANIZATION_ID, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_ID, true, null, false);
		}
		
		
		protected void internalExecuteCommand(Command inCommand) throws ImportException
		{
			// Forwards the delete with the id as its single value and, like create-or-update,
			// passes no context command name.
			internalExecuteReplacementCommand
			(
				inCommand,
				KEYWORD_REPLACEMENT_ORGANIZATION,
				Operation.DELETE,
				VERSION_REPLACEMENT_HIGHEST,
                null,
                new String[]
				{
					getValue(inCommand, ATTRIBUTE_ORGANIZATION_ID)
				}
			);
		}
	}
    
    public static class AddOrganizationManagerCommandDefinition extends DeprecatedPhase1CommandDefinition
	{
		public AddOrganizationManagerCommandDefinition()
		{
			// Shares the MANAGER keyword with the person manager definition. The two differ in
			// command name and in context name, which is organization here and person there.
			super(COMMAND_ORGANIZATIONMANAGER, new String[] { KEYWORD_ORGANIZATIONMANAGER }, new Operation[] { Operation.ADD }, new String[] { COMMAND_ORGANIZATION } );
		}
	
		protected String getId(Command inCommand) throws ImportException
		{
	    	return getValue(inCommand, ATTRIBUTE_ORGANIZATIONMANAGER_ID, false);
		}

		protected void internalInitializeAttributeDefinitions() throws ImportException
		{
			addAttributeDefinition(ATTRIBUTE_ORGANIZATIONMANAGER_ID, true, null, false);
		}
		
		
		protected void internalExecuteCommand(Command inCommand) throws ImportException
		{
			// This is the only forwarding call among the organization definitions that passes a
			// non-null context argument, naming the replacement organization command.
			internalExecuteReplacementCommand
			(
				inCommand,
				KEYWORD_REPLACEMENT_ORGANIZATIONMANAGER,
				Operation.ADD,
				VERSION_REPLACEMENT_HIGHEST,
                COMMAND_REPLACEMENT_ORGANIZATION,
                new String[]
				{
					getValue(inCommand, ATTRIBUTE_ORGANIZATIONMANAGER_ID)
				}
			);
		}
	}
}
