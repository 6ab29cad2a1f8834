package com.calnera.vplm.posimport.matrix;

import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.EngineServices;
import com.calnera.vplm.posimport.util.Report;

import matrix.db.Context;

/**
 * This class provides a base command definition for all Matrix organization
 * commands definitions.
 * 
 * 
 */
public abstract class OrganizationCommandDefinition extends ObjectCommandDefinition {

	/*
	 * Common organization commands XML tags.
	 */
	public static final String	COMMAND_BUSINESSUNIT					= "businessunit";

	/**
	 * These constants redeclare inherited ones with identical values. They hide the inherited
	 * fields, so both resolve to the same tag strings.
	 */
	public static final String	COMMAND_COMPANY							= "company";

	public static final String	COMMAND_DEPARTMENT						= "department";

	public static final String	COMMAND_ORGANIZATION					= "organization";

	public static final String	COMMAND_ORGANIZATIONMEMBER				= "member";

	public static final String	COMMAND_ORGANIZATIONTITLE				= "title";

	/*
	 * Common organization commands keywords.
	 */

	public static final String	KEYWORD_ORGANIZATIONMEMBER				= "MEMBER";

	/*
	 * Common organization commands attributes.
	 */

	public static final String	ATTRIBUTE_ORGANIZATION_DESCRIPTION		= "organization.description";

	/**
	 * The organization ids are dotted attribute names. Their prefix keeps them apart from the
	 * generic "name" and "value" attributes.
	 */
	public static final String	ATTRIBUTE_ORGANIZATION_ID				= "organization.id";

	public static final String	ATTRIBUTE_ORGANIZATION_PARENTID			= "organization.parentid";

	public static final String	ATTRIBUTE_ORGANIZATIONMEMBER_ID			= "organization.member.id";

	/** 
	 * The root class for creating or modifying organizations.
	 */
	public static abstract class CreateUpdateOrganizationCommandDefinition extends MatrixCommandDefinition {
		
		/**
		 * Creates a new command definition.
		 * @param name command XML definition tag
		 * @param keywords XML leader keywords
		 * @param operations XML ADD or REMOVE operations
		 * @param parents XML parents names
		 */
		public CreateUpdateOrganizationCommandDefinition(String name, String[] keywords, Operation[] operations, String[] parents) {
			super(name, keywords, operations, parents);
		}

		/**
		 * Returns organization business ID value.
		 * @param command command data
		 * @return organization business ID value
		 * @throws ImportException if execution failed for some reason
		 */
		protected String getId(Command command) throws ImportException {
			// Create and update commands are identified in reports by the organization id
			// attribute.
			return getValue(command, ATTRIBUTE_ORGANIZATION_ID, false);
		}		
	}

	/**
	 * This class handles the add and remove title categories commands for organizations.
	 */
	public static class OrganizationTitleCommandDefinition extends
			MatrixCommandDefinition {

		/**
		 * Creates a new command definition.
		 */
		public OrganizationTitleCommandDefinition() {
			// Titles reuse the generic ATTRIBUTE keyword but only appear under an organization
			// parent. Both ADD and REMOVE map to this one definition.
			super(COMMAND_ORGANIZATIONTITLE, new String[]{KEYWORD_OBJECTATTRIBUTE}, new Operation[]{Operation.ADD, Operation.REMOVE}, new String[]{COMMAND_ORGANIZATION});
		}

		/**
		 * Returns organization title value.
		 * @param command command data
		 * @return organization title value
		 * @throws ImportException if execution failed for some reason
		 */
		protected String getId(Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_OBJECTATTRIBUTE_NAME, false);
		}

		/**
		 * {@inheritDoc}
		 */
		protected void internalInitializeAttributeDefinitions()
				throws ImportException {
			// Name and value are still declared, so title commands are parsed and validated even
			// though execution does nothing.
			addAttributeDefinition(ATTRIBUTE_OBJECTATTRIBUTE_NAME, true, null, true);
			addAttributeDefinition(ATTRIBUTE_OBJECTATTRIBUTE_VALUE, true, null, true);
		}

		/**
		 * {@inheritDoc}
		 */
		public void internalExecuteCommand(Command command)
				throws ImportException
		{
			_monitor.traceEntry("internalExecuteCommand", new Object[]{command});
			if (command != null) {
				
				// titles are not supported on organizations, only report the command
				Report.report(command.getEngine(),
						getName(),
						getId(command),
						Status.OK, Report.getMessage("Command execution disabled"));
				_monitor.traceExit("internalExecuteCommand", null);	
			} else {
				_monitor.traceExit("internalExecuteCommand", null);
				throw new IllegalArgumentException("Command must not be null");
			}
		}
	}

	/** 
	 * The root class for deleting organizations.
	 */
	protected static abstract class DeleteOrganizationCommandDefinition extends
			NotYetImplementedMatrixCommandDefinition
	{

		/**
		 * Creates a new command definition.
		 * @param name command XML definition tag
		 * @param keywords XML leader keywords
		 * @param operations XML ADD or REMOVE operations
		 * @param parents XML parents names
		 */
		public DeleteOrganizationCommandDefinition(String name,	String[] keywords, Operation[] operations, String[] parents) {
			// Deletion inherits its behaviour from NotYetImplementedMatrixCommandDefinition. Only
			// the id handling is defined here.
			super(name, keywords, operations, parents);
		}
		
		/**
		 * Returns organization business ID value.
		 * @param command command data
		 * @return organization business ID value
		 * @throws ImportException if execution failed for some reason
		 */
		protected String getId(Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_ORGANIZATION_ID, false);
		}		

		/**
		 * {@inheritDoc}
		 */
		protected void internalInitializeAttributeDefinitions()
				throws ImportException {
			// The organization id is declared so that delete commands still validate their input.
			addAttributeDefinition(ATTRIBUTE_ORGANIZATION_ID, true, null, true);
		}
	}

	/** 
	 * This class handles the add and remove person commands for organizations.
	 */
	public static class AddRemoveOrganizationMemberCommandDefinition extends
			MatrixCommandDefinition {
		
		/**
		 * Creates a new command definition.
		 */
		public AddRemoveOrganizationMemberCommandDefinition() {
			// One definition serves both ADD and REMOVE. The operation is read from the command at
			// execution time.
			super(COMMAND_ORGANIZATIONMEMBER, new String[]{KEYWORD_ORGANIZATIONMEMBER}, new Operation[]{Operation.ADD, Operation.REMOVE}, new String[]{COMMAND_BUSINESSUNIT, COMMAND_DEPARTMENT, COMMAND_COMPANY});
		}

		/**
		 * Returns organization person value.
		 * @param command command data
		 * @return organization person value
		 * @throws ImportException if execution failed for some reason
		 */
		protected String getId(Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_ORGANIZATIONMEMBER_ID, false);
		}
				
		/**
		 * {@inheritDoc}
		 */
		protected void internalInitializeAttributeDefinitions()
				throws ImportException {
			addAttributeDefinition(ATTRIBUTE_ORGANIZATIONMEMBER_ID, true, null, true);
		}

		/**
		 * {@inheritDoc}
		 */
		protected void internalExecuteCommand(Command command)
				throws ImportException
		{
			_monitor.traceEntry("internalExecuteCommand", new Object[]{command});
			if (command != null) {

				// retrieve parameters
				String personId = getValue(command, ATTRIBUTE_ORGANIZATIONMEMBER_ID);
				_monitor.traceText("Person id = [" + personId + "]");

				// retrieve context
				Context context = command.getEngine().getContext();
				// The operation is captured before the try block, so the error handler can choose
				// between the add and remove messages.
				Operation operation = command.getOperation();

				// handle add and remove commands
				try {

					// get DS person from id
					Person person = EngineServices.searchPerson(context, personId);
					if (person == null) {
						_monitor.traceText("Error: couldn't get person [" + personId + "]");
						throw new ExecutionException("Couldn't get person " + personId);
					}
					_monitor.traceObject("Person", person);					

					// get parent organization
					Organization parentOrganization = (Organization) command.getParentObject();
					if (parentOrganization == null) {
						throw new ExecutionException("Couldn't get parent command object");
					}
					_monitor.traceObject("Organization", parentOrganization);
					
					// get person member
					// executes the expand business objects to get connected objects
					MapList members = parentOrganization.getMemberPersons(context, null, "id==" + person.getId(), null);
				
					if (operation == Operation.ADD) {
						
						// Adding an existing member is a no-op reported as OK, so re-running the
						// same import is harmless.
						if (members.size() == 0) {
							parentOrganization.addMemberPerson(context, person.getId(), (String []) null);
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
						} else {
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value already added"));
						}
					} else {
						
						// Removing a person who is not a member is likewise reported as OK without
						// change.
						if (members.size() > 0) {
							parentOrganization.removeMemberPersons(context, new String [] { person.getId() });
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
						} else {
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Unchanged - value not found"));
						}
					}
				} catch (FrameworkException e) {
				
					_monitor.traceText("Error: couldn't add/remove member: " + e.getMessage());
					// Only FrameworkException is reported here. The wording follows the captured
					// operation, with every non-ADD operation treated as a removal.
					Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage(operation == Operation.ADD ? "Could not add item: /P01" : "Could not remove item: /P01", new String[]{e.getMessage()}));
					_monitor.traceExit("internalExecuteCommand", null);
					// The failure is rethrown as an ExecutionException after reporting, so this
					// command stops.
					throw new ExecutionException(e.getMessage());
				}
				_monitor.traceExit("internalExecuteCommand", null);
			} else {
				Report.report(command.getEngine(),
						getName(),
						getId(command),
						Status.ERROR,
						Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		}
	}
}
