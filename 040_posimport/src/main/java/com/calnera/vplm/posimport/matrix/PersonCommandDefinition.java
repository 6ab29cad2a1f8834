package com.calnera.vplm.posimport.matrix;

import com.lanvebex.vplmlicensing.UnauthorizedUserAliasException;
import com.lanvebex.vplmlicensing.UserAliasSupport;
import com.lanvebex.vplmposadminservices.cloud.CloudDirServices;
import com.lanvebex.vplmposadminservices.model.PLMPerson;
import com.calnera.apps.common.Company;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posbusinessmodel.PeopleConstants;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.EngineServices;
import com.calnera.vplm.posimport.util.Report;
import com.calnera.vplm.posmodel.VPLMAdminUtil;
import com.calnera.vplm.posmodel.license.LicenseInfo;
import com.calnera.vplm.posmodel.license.LicenseUserAssignment;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;
import java.util.Vector;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Abstract holder for shared string constants. The command logic lives in the static nested
 * classes below, each of which extends MatrixCommandDefinition directly or through
 * PersonModifierCommandDefinition.
 */
public abstract class PersonCommandDefinition extends ObjectCommandDefinition
{
	/**
	 * Command names given to the superclass constructors. Every child definition lists
	 * COMMAND_PERSON among its parent names, which ties it to the top-level person command.
	 */
	public static final String COMMAND_PERSON = "person";
	public static final String COMMAND_PERSONADMIN = "personadmin";
	public static final String COMMAND_PERSONACTIVATE = "personactivate";
	public static final String COMMAND_PERSONALLCONTEXTS = "personallcontexts";
	public static final String COMMAND_PERSONCONTEXT = "personcontext";
	public static final String COMMAND_PERSONEMAILADDRESS = "personemailaddress";
	public static final String COMMAND_PERSONDEACTIVATE = "persondeactivate";
	public static final String COMMAND_PERSONMEMBERSHIP = "personmembership";
	public static final String COMMAND_PERSONPASSWORD = "personpassword";
	public static final String COMMAND_PERSONPREFERREDCONTEXT = "personpreferredcontext";
	public static final String COMMAND_PERSONACCREDITATION = "personaccreditation";
	
	/**
	 * Keywords passed to the superclass constructors. Where two keywords exist (CONTEXT/CTX,
	 * PREFERREDCONTEXT/PREFCTX, PASSWORD/PWD), both are given to the same definition.
	 */
	public static final String KEYWORD_PERSON = "PERSON";
	public static final String KEYWORD_PERSONADMIN = "ADMIN";
	public static final String KEYWORD_PERSONALLCONTEXTS = "ALL";
	public static final String KEYWORD_PERSONACTIVATE = "ACTIVE";
	public static final String KEYWORD_PERSONCONTEXT_1 = "CONTEXT";
	public static final String KEYWORD_PERSONCONTEXT_2 = "CTX";
	public static final String KEYWORD_PERSONDEACTIVATE = "INACTIVE";
	public static final String KEYWORD_PERSONPREFERREDCONTEXT_1 = "PREFERREDCONTEXT";
	public static final String KEYWORD_PERSONPREFERREDCONTEXT_2 = "PREFCTX";
	public static final String KEYWORD_PERSONMEMBERSHIP = "MEMBER";
	public static final String KEYWORD_PERSONPASSWORD_1 = "PASSWORD";
	public static final String KEYWORD_PERSONPASSWORD_2 = "PWD";
	public static final String KEYWORD_PERSONACCREDITATION = "ACCREDITATION";

	/**
	 * Attribute keys declared through addAttributeDefinition and read back with getValue. These
	 * are keys of the import command, not database attribute names.
	 */
	public static final String ATTRIBUTE_PERSON_ID = "person.id";
	public static final String ATTRIBUTE_PERSON_COMPANYID = "person.companyid";
	public static final String ATTRIBUTE_PERSON_EMAILADDRESS = "person.emailaddress";
	public static final String ATTRIBUTE_PERSONCONTEXT_ID = "person.context.id";
	public static final String ATTRIBUTE_PERSONCONTEXT_PRODUCTSEPARATOR = "person.context.productseparator";
	public static final String ATTRIBUTE_PERSONCONTEXT_PRODUCTS = "person.context.products";
	public static final String ATTRIBUTE_PERSONMEMBERSHIP_ID = "person.membership.id";
	public static final String ATTRIBUTE_PERSONPASSWORD_VALUE = "person.password.value";
	public static final String ATTRIBUTE_PERSONACCREDITATION_NAME = "person.accreditation.value";
	public static final String ATTRIBUTE_PERSON_ALIAS = "person.alias";
	/**
	 * Read by the create/update command, where it is declared with the value list "0" and "40".
	 */
	public static final String ATTRIBUTE_PERSON_CASUALHOUR = "person.casualhour.value";
	
	/**
	 * Database attribute names on the Person object. Distinguished Name holds the user alias when
	 * alias support is active, and Email Address is written by
	 * AddRemovePersonEmailAddressCommandDefinition.
	 */
	public static final String ATTRIBUTE_DISTINGUISHED_NAME = "Distinguished Name";
	public static final String ATTRIBUTE_EMAIL_ADDRESS = "Email Address";
	
	/**
	 * Used when a context command supplies no product separator. For example, products "A,B" then
	 * split into "A" and "B".
	 */
	public static final String VALUE_PERSONCONTEXT_DEFAULTPRODUCTSEPARATOR = ",";

	/**
	 * Top-level PERSON command for the CREATEUPDATE operation. Its parent names are null, so it is
	 * not a child of any other command. It creates the person when no person with the given id
	 * exists and updates the existing one otherwise.
	 */
	public static class CreateUpdatePersonCommandDefinition extends MatrixCommandDefinition
	{
		public CreateUpdatePersonCommandDefinition()
		{
			super(COMMAND_PERSON,new String[] { KEYWORD_PERSON }, new Operation[] { Operation.CREATEUPDATE }, null );
		}

		/**
		 * The person id returned here labels every report line this command writes. It is read
		 * with the three-argument getValue and false, unlike the two-argument call in
		 * internalExecuteCommand.
		 */
		protected String getId( Command command )
		throws ImportException {
			String id = null;

			id = getValue( command, ATTRIBUTE_PERSON_ID, false );

			return id;
		}
		
		/**
		 * Lists Distinguished Name and the PeopleConstants casual-hour attribute.
		 * internalExecuteCommand writes the alias and the casual hour itself, in both the create
		 * and the update path.
		 */
		public String[] getUnmanagedAttributes()
		{
			String[] result = new String[2];
			result[0] = ATTRIBUTE_DISTINGUISHED_NAME;
			result[1] = PeopleConstants.ATTRIBUTE_CASUAL_HOUR;
			
			return result;
		}

		/**
		 * Email Address is the one specific attribute; getSpecificAttributeMethod supplies the
		 * method that applies it.
		 */
		public String[] getSpecificAttributes()
		{
			String[] result = new String[1];
			result[0] = ATTRIBUTE_EMAIL_ADDRESS;

			return result;
		}
		
		/**
		 * Looks up the method that applies a specific attribute by reflection. For Email Address
		 * it returns internalExecuteCommand(Command) of
		 * AddRemovePersonEmailAddressCommandDefinition. Class.getMethod only finds public methods,
		 * which is why that method is declared public there. Any other name throws
		 * IllegalArgumentException, so getSpecificAttributes and this method must be kept in step.
		 */
		public Method getSpecificAttributeMethod(
			String inAttributeName )
		throws MatrixException
		{
			Method result = null;

			if ( inAttributeName.equals( ATTRIBUTE_EMAIL_ADDRESS ) )
			{
				try
				{
					result = AddRemovePersonEmailAddressCommandDefinition.class.getMethod( "internalExecuteCommand", new Class[] { Command.class } );
				}
				catch ( NoSuchMethodException e )
				{
					// Converts the reflection failure into MatrixException, the only checked
					// exception this method declares.
					throw new MatrixException( e.getMessage() );
				}
			}
			else
			{
				throw new IllegalArgumentException( "Unexpected attribute name: "+inAttributeName );
			}

			return result;
		}

		/**
		 * Declares id and company id with true as the second argument, and alias and casual hour
		 * with false. Casual hour is the only attribute in this file with a value list ("0", "40")
		 * and the only one with false as the last flag.
		 */
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition( ATTRIBUTE_PERSON_ID, true, (String[]) null, true );
			addAttributeDefinition( ATTRIBUTE_PERSON_COMPANYID, true, (String[]) null, true );
			addAttributeDefinition( ATTRIBUTE_PERSON_ALIAS, false, (String[]) null, true );
			addAttributeDefinition( ATTRIBUTE_PERSON_CASUALHOUR, false, new String[]{"0","40"}, false );
		}

		/**
		 * Finds the company (when a company id is given), then looks up the person by id.
		 * Depending on the result it runs the create branch or the update branch. Both branches
		 * end by storing the Person on the command and queuing its id on the engine. A
		 * MatrixException from any step becomes an ERROR report plus ExecutionException.
		 */
		protected void internalExecuteCommand(Command command)
		throws ImportException {
			_monitor.traceEntry("internalExecuteCommand",new Object[]{command});

			if ( command != null ) {
				String id = getValue( command, ATTRIBUTE_PERSON_ID );
				String companyId = getValue( command, ATTRIBUTE_PERSON_COMPANYID );
				String alias     = getValue( command, ATTRIBUTE_PERSON_ALIAS );
				String casualHour = getValue(command,ATTRIBUTE_PERSON_CASUALHOUR);
				
				// A missing or empty casual hour is normalized to "0". The create branch then
				// skips writing it, and the update branch compares the stored value against "0",
				// which resets a person back to "0" when the column is left blank.
				if(casualHour == null || casualHour.isEmpty())
					casualHour = "0";
				
				_monitor.traceText( "Id = ["+id+"]" );
				_monitor.traceText( "Company id = ["+companyId+"]" );
				_monitor.traceText( "Alias = ["+alias+"]");
                _monitor.traceText( "Casual hour = ["+casualHour+"]");

				Context context = command.getEngine().getContext();
				try {
					Company companyObject = null;

					// The company is looked up only when a company id was supplied. If the id
					// names no company, the command stops with an ExecutionException before the
					// person lookup.
					if ( companyId != null ) {
						companyObject = EngineServices.searchCompany( context, companyId );
						if ( companyObject == null ) {
							_monitor.traceText( "Error: couldn't get company ["+companyId+"]" );
							throw new ExecutionException( "Couldn't get company "+companyId );
						}
					}

					// A null result selects the create branch; a found Person selects the update
					// branch.
					Person personObject = EngineServices.searchPerson( context, id );

					if ( personObject == null ) {
						// Before creating, the new alias is checked with null for the current id
						// and the current alias, since the person does not exist yet. A rejected
						// alias stops the command before anything is created.
						if ( UserAliasSupport.isActive() && alias != null ) {
							_monitor.traceText( "User alias support active" );
							try {
								UserAliasSupport.checkPersonAlias(
										context,
										id,
										alias,
										null,
										null );
							}
							catch ( UnauthorizedUserAliasException uuae ) {
								_monitor.traceText( "Error: unauthorized user alias: "+uuae.getMessage() );
								throw new ExecutionException( "Unauthorized user alias "+alias );
							}
						}

						// In cloud directory mode, the person is created in the cloud before any
						// local object is made.
						if ( CloudDirServices.isActive() ) {
							_monitor.traceText( "Cloud mode active" );
							PLMPerson plmPerson = new PLMPerson( id );
							plmPerson.createInCloud( context );
						}
						

						// The company's vault is used for both the admin person and the business
						// object. companyObject is assigned only when a company id was supplied,
						// so this branch depends on the company id being present.
						String vault = companyObject.getVault();
						
						// The admin person is created before the business object of the same name.
						PeopleUtil.createAdminPerson( context, id, vault );
						
						// The business object gets the schema type resolved from "type_Person",
						// the person id as its name, revision "-" and the person policy. It is
						// created in the company vault and connected to companyObject through the
						// relationship resolved from "relationship_Employee".
						personObject = new Person();
						String generic    = PropertyUtil.getSchemaProperty( "type_Person" );
						String  policy     = DomainConstants.POLICY_PERSON;
						String  relationship = PropertyUtil.getSchemaProperty( "relationship_Employee" );
						
						personObject.createAndConnect(
							context,
							generic,
							id,
							"-",
							policy,
							vault,
							relationship,
							companyObject,
							true );
						// The person is made the owner of its own object and promoted once. The
						// object is then opened so the attribute writes below can run before
						// close.
						personObject.setOwner( context, id );
						personObject.promote( context );
						personObject.open(context);

						// The standard contact attributes are set explicitly to empty strings on
						// creation.
						personObject.setAttributeValue( context, Person.ATTRIBUTE_ADDRESS, "" );
						personObject.setAttributeValue( context, Person.ATTRIBUTE_FAX_NUMBER, "" );
						personObject.setAttributeValue( context, Person.ATTRIBUTE_FIRST_NAME, "" );
						personObject.setAttributeValue( context, Person.ATTRIBUTE_HOME_PHONE_NUMBER, "" );
						personObject.setAttributeValue( context, Person.ATTRIBUTE_LAST_NAME, "" );
						personObject.setAttributeValue( context, Person.ATTRIBUTE_MIDDLE_NAME, "" );
						personObject.setAttributeValue( context, Person.ATTRIBUTE_PAGER_NUMBER, "" );
						personObject.setAttributeValue( context, Person.ATTRIBUTE_WORK_PHONE_NUMBER, "" );
						personObject.setAttributeValue( context, Person.ATTRIBUTE_WEB_SITE, "" );
						
						// The alias is written to Distinguished Name only when alias support is
						// active and an alias was given.
						if ( UserAliasSupport.isActive() && alias != null ) {
							personObject.setAttributeValue( context, ATTRIBUTE_DISTINGUISHED_NAME, alias );
						}
						// Only a non-default casual hour is written. For example, "40" is stored,
						// while "0" leaves the attribute at whatever value creation gave it.
						if(!casualHour.equals("0"))
							personObject.setAttributeValue(context,  LicenseInfo.ATTRIBUTE_CASUAL_HOUR, casualHour);

						personObject.close( context );

						// Reports Created under the person id from getId.
						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Created" ) );
					}

					
					else {
						// Update branch: reactivate if needed, move the person to another company
						// if needed, change the alias, then sync the casual hour.
						_monitor.traceObject( "Person", personObject );
						// A person in the Inactive state is promoted, so re-importing a
						// deactivated person also reactivates it. This is the reverse of the
						// demote in AddPersonInactiveCommandDefinition.
						if ( personObject.getInfo( context, "current" ).equals( "Inactive" ) ) {
							personObject.promote( context );
						}
						// The current employer's name is compared with the supplied company id.
						// When they differ, the person is removed from the old company's employees
						// and added to companyObject's, in that order.
						Company company = personObject.getCompany(
								context );
						if ( !companyId.equals( company.getName() ) ) {
							company.removeEmployeePersons(
									context,
									new String[] { personObject.getId() } );
							companyObject.addEmployeePerson( context, personObject.getId(), false );
						}

						// The alias is re-checked and rewritten only when it differs from the
						// stored Distinguished Name. This time the person's own id and current
						// alias are passed, so the check can take the existing alias into account.
						if ( UserAliasSupport.isActive() && alias != null ) {
							_monitor.traceText( "User alias support active" );
							String currentAlias = personObject.getAttributeValue( context, ATTRIBUTE_DISTINGUISHED_NAME );
							try {
								if ( !alias.equals( currentAlias ) ) {
									UserAliasSupport.checkPersonAlias(
											context,
											id,
											alias,
											id,
											currentAlias );
									personObject.setAttributeValue(
											context,
											ATTRIBUTE_DISTINGUISHED_NAME,
											alias );
								}
							}
							catch ( UnauthorizedUserAliasException uuae ) {
								_monitor.traceText( "Error: unauthorized user alias: "+uuae.getMessage() );
								throw new ExecutionException( "Unauthorized user alias "+alias );
							}
						}
						
						// The casual hour is rewritten whenever it differs from the stored value.
						// For example, a stored "40" with a blank column becomes "0", because
						// blank was normalized to "0" earlier.
						String currentCH = personObject.getAttributeValue( context, LicenseInfo.ATTRIBUTE_CASUAL_HOUR );
						if ( !currentCH.equals( casualHour ) ) {
							personObject.setAttributeValue(
									context,
									LicenseInfo.ATTRIBUTE_CASUAL_HOUR,
									casualHour );
						}
						
						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Updated" ) );
					}
					// Storing the Person here is what lets child commands such as password or
					// context reach it through getParentObject.
					command.setObject( personObject );
					
					// The person id is queued on the engine after both a create and an update.
					command.getEngine().addPersonToSynchroQueue(id);
					
				}
				catch ( MatrixException me ) {
					_monitor.traceText( "Error: couldn't create/update person: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not create or update object: /P01", new String[]{me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				_monitor.traceExit( "internalExecuteCommand", null );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}
	



	/**
	 * Top-level PERSON command for the DELETE operation, with no parent names.
	 */
	public static class DeletePersonCommandDefinition extends MatrixCommandDefinition
	{
		public DeletePersonCommandDefinition()
		{
			super(
					COMMAND_PERSON,
					new String[] { KEYWORD_PERSON },
					new Operation[] { Operation.DELETE },
					null );
		}

		/**
		 * Reports are labelled with the person id, as in the create/update command.
		 */
		protected String getId( Command command )
		throws ImportException {
			String id = null;

			id = getValue( command, ATTRIBUTE_PERSON_ID, false );

			return id;
		}
		
		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
			addAttributeDefinition( ATTRIBUTE_PERSON_ID, true, (String[]) null, true );
		}

		/**
		 * Requires an existing person and throws ExecutionException when the id is not found. It
		 * then removes the business object and the admin person.
		 */
		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand", new Object[]{command});

			if ( command != null ) {
				String id = getValue( command, ATTRIBUTE_PERSON_ID );
				_monitor.traceText( "Id = ["+id+"]" );

				Context context = command.getEngine().getContext();
				try {
					Person personObject = EngineServices.searchPerson( context, id );
					if ( personObject == null ) {
						_monitor.traceText( "Error: couldn't find person ["+id+"]" );
						throw new ExecutionException( "Couldn't find person "+id );
					}
					_monitor.traceObject( "Person", personObject );
					
					// The business object is deleted first, then the admin person. If the first
					// delete fails, the second is not attempted.
					try {
						personObject.deleteObject( context );
						PeopleUtil.deleteAdminPerson( context, id );
					}
					catch ( Exception me7 ) {
						throw new MatrixException( me7.getMessage() );
					}

					Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Deleted" ) );
					// The deleted Person is still set on the command, so child commands can see
					// it.
					command.setObject( personObject );
				}
				catch ( MatrixException me ) {
					_monitor.traceText( "Error: couldn't delete person: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not delete object: /P01", new String[]{me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				_monitor.traceExit( "internalExecuteCommand", null );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}

	/**
	 * Abstract base that only forwards its four constructor arguments. The membership and email
	 * definitions name COMMAND_PERSON as parent too, but extend MatrixCommandDefinition directly.
	 */
	public abstract static class PersonModifierCommandDefinition extends MatrixCommandDefinition
	{
		public PersonModifierCommandDefinition(
				String name,
				String[] keywords,
				Operation[] operations,
				String[] parentNames )
		{
			super(name, keywords, operations, parentNames );
		}
	}

	/**
	 * Child of the person command that sets the password, under keywords PASSWORD or PWD with ADD
	 * only. setBeginVersion passes 205L to the superclass.
	 */
	public static class AddPersonPasswordCommandDefinition extends PersonModifierCommandDefinition
	{
		public AddPersonPasswordCommandDefinition() {
			super(
					COMMAND_PERSONPASSWORD,
					new String[] { KEYWORD_PERSONPASSWORD_1,  KEYWORD_PERSONPASSWORD_2},
					new Operation[] { Operation.ADD },
					new String[] { COMMAND_PERSON } );
			setBeginVersion( 205L );
		}

		/**
		 * Returns an empty string, so report lines for this command carry no identifier and never
		 * include the password value.
		 */
		protected String getId( Command command )
		throws ImportException {
			String id = "";

			return id;
		}

		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
			// The password is declared with false as the second argument, unlike the id attributes
			// of other commands.
			addAttributeDefinition( ATTRIBUTE_PERSONPASSWORD_VALUE, false, (String[]) null, true );
		}

		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand",new Object[]{command});

			if ( command != null ) {
				String password = getValue( command, ATTRIBUTE_PERSONPASSWORD_VALUE );
				// The password is never traced; a fixed mask is logged instead.
				_monitor.traceText( "Password = [********]" );

				Context context = command.getEngine().getContext();
				// The Person comes from the enclosing person command. If it is null, the command
				// throws ExecutionException without writing a report.
				Person personObject = (Person)command.getParentObject();

				if ( personObject != null ) {
					_monitor.traceObject( "Person", personObject );
					try {
						// In cloud mode the password is changed through a PLMPerson looked up by
						// name, and a null password is passed as is. Otherwise setPassword
						// receives "" in place of null, along with the flag true.
						if ( CloudDirServices.isActive() ) {
							_monitor.traceText( "Cloud mode active" );
							PLMPerson plmPerson = new PLMPerson(
									personObject.getName() );
							plmPerson.changePassword(
									context,
									password );
						}
						else {
							personObject.setPassword(
									context,
									(password!=null)?password:"",
									true );
						}

						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Set" ) );
					}
					catch ( MatrixException me ) {
						_monitor.traceText( "Error: couldn't set password: "+me.getMessage() );
						Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: /P01", new String[]{me.getMessage() }) );
						_monitor.traceExit( "internalExecuteCommand", null );
						throw new ExecutionException( me.getMessage() );
					}
				}
				else {
					throw new ExecutionException( "Couldn't get parent command object" );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}

	/**
	 * Child of the person command that adds the person to, or removes them from, the organization
	 * named by person.membership.id. The organization id is also the report identifier.
	 */
	public static class AddRemovePersonMembershipCommandDefinition extends MatrixCommandDefinition
	{
		public AddRemovePersonMembershipCommandDefinition()
		{
			super(
					COMMAND_PERSONMEMBERSHIP,
					new String[] { KEYWORD_PERSONMEMBERSHIP },
					new Operation[] { Operation.ADD, Operation.REMOVE },
					new String[] { COMMAND_PERSON } );
		}

		protected String getId( Command command )
		throws ImportException {
			String id = null;

			id = getValue( command, ATTRIBUTE_PERSONMEMBERSHIP_ID, false );

			return id;
		}
		
		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
			addAttributeDefinition( ATTRIBUTE_PERSONMEMBERSHIP_ID, true, (String[]) null, true );
		}

		/**
		 * Looks up the organization, tests whether the parent person is already a member, and then
		 * adds or removes the membership only when that changes it. Both no-op cases are still
		 * reported with OK status.
		 */
		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand",new Object[]{command});

			if ( command != null ) {
				String id = getValue( command, ATTRIBUTE_PERSONMEMBERSHIP_ID );
				_monitor.traceText( "Organization id = ["+id+"]" );

				Context context = command.getEngine().getContext();
				Operation op = command.getOperation();

				try {
					Organization organizationObject =
						EngineServices.searchOrganization( context, id );
					// An unknown organization id throws ExecutionException before the membership
					// test.
					if ( organizationObject == null ) {
						_monitor.traceText( "Error: couldn't get parent organization ["+id+"]" );
						throw new ExecutionException( "Couldn't get parent organization "+id );
					}
					_monitor.traceObject( "Organization", organizationObject );

					// The parent Person is used without a null check; its object id drives the
					// membership query and the add/remove calls.
					Person personObject = (Person)command.getParentObject();
					_monitor.traceObject( "Person", personObject );

					// Membership is tested by listing the organization's member persons filtered
					// by "id==" plus the person's object id. An empty list means not a member. For
					// example, ADD on a person who is already a member reports "Unchanged - value
					// already added".
					MapList members = organizationObject.getMemberPersons( context, null, "id=="+personObject.getId(), null );
					if ( op == Operation.ADD ) {
						if ( members.size() == 0 ) {
							organizationObject.addMemberPerson( context, personObject.getId(),(String[]) null );

							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Added" ) );
						}
						else {
							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Unchanged - value already added" ) );
						}
					}
					else {
						// REMOVE acts only when the filtered list is non-empty; otherwise it
						// reports "Unchanged - value not found".
						if ( 0 < members.size() ) {
							organizationObject.removeMemberPersons( context, new String[]{ personObject.getId() } );

							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Removed" ) );
						}
						else {
							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Unchanged - value not found" ) );
						}
					}
				}
				catch ( FrameworkException me ) {
					_monitor.traceText( "Error: couldn't add/remove member: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( (op == Operation.ADD) ? "Could not add item: /P01" : "Could not remove item: /P01", new String[]{me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}

	/**
	 * Child of the person command that assigns the person to, or unassigns them from, a security
	 * context. It optionally grants or revokes product licenses listed in person.context.products.
	 */
	public static class AddRemovePersonContextCommandDefinition extends PersonModifierCommandDefinition
	{
		public AddRemovePersonContextCommandDefinition()
		{
			super(
					COMMAND_PERSONCONTEXT,
					new String[] { KEYWORD_PERSONCONTEXT_1,  KEYWORD_PERSONCONTEXT_2},
					new Operation[] { Operation.ADD, Operation.REMOVE },
					new String[] { COMMAND_PERSON } );
		}

		/**
		 * The security context id is the report identifier.
		 */
		protected String getId( Command command )
		throws ImportException {
			String id = null;

			id = getValue( command, ATTRIBUTE_PERSONCONTEXT_ID, false );

			return id;
		}
		
		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
			// Only the context id is declared with true as the second argument; the separator and
			// the product list are declared with false.
			addAttributeDefinition( ATTRIBUTE_PERSONCONTEXT_ID, true, (String[]) null, true );
			addAttributeDefinition( ATTRIBUTE_PERSONCONTEXT_PRODUCTSEPARATOR, false, (String[]) null, true );
			addAttributeDefinition( ATTRIBUTE_PERSONCONTEXT_PRODUCTS, false, (String[]) null, true );
		}

		/**
		 * Resolves the security context and checks the person's current assignment. ADD assigns
		 * the person and then licenses any listed products. REMOVE unassigns the person and, when
		 * the engine has license support, revokes either the listed products or all licenses once
		 * no context remains.
		 */
		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand",new Object[]{ command} );

			if ( command != null ) {
				String id = getValue( command, ATTRIBUTE_PERSONCONTEXT_ID );
				String productSeparator =
					getValue( command, ATTRIBUTE_PERSONCONTEXT_PRODUCTSEPARATOR );
				String products =
					getValue( command, ATTRIBUTE_PERSONCONTEXT_PRODUCTS );
				_monitor.traceText( "Context id = ["+id+"]" );

				// A missing separator falls back to ",". For example, products "A;B" with
				// separator ";" give "A" and "B", while without a separator "A,B" gives "A" and
				// "B".
				if ( productSeparator == null )
					productSeparator = VALUE_PERSONCONTEXT_DEFAULTPRODUCTSEPARATOR;
				if ( productSeparator != null ) {
					_monitor.traceText( "Product separator = ["+productSeparator+"]" );
				}
				if ( products != null ) {
					_monitor.traceText( "Products = ["+products+"]" );
				}

				Context context = command.getEngine().getContext();
				Operation op = command.getOperation();

				try {
					// An unknown context id throws ExecutionException before any assignment
					// change.
					SecurityContext securityContextObject = EngineServices.searchSecurityContext( context, id );
					_monitor.traceObject( "Security context", securityContextObject );
					
					if ( securityContextObject == null ) {
						_monitor.traceText( "Error: couldn't get security context ["+id+"]" );
						throw new ExecutionException( "Couldn't get security context "+id );
					
					}

					Person personObject = (Person)command.getParentObject();
					_monitor.traceObject( "Person", personObject );

					// Assignment is tested by listing the context's assignments for the person's
					// name. An empty list means the person is not assigned.
					MapList personList =
						securityContextObject.getPersonAssignments( context, personObject.getName(), null, null );
					if ( op == Operation.ADD ) {
						if ( personList.size() == 0 ) {
							// assignPersons takes a StringList, so the single person name is
							// wrapped in a list of capacity one.
							StringList personNames = new StringList( 1 );
							personNames.addElement( personObject.getName() );
							securityContextObject.assignPersons( context, personNames );

							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Added" ) );

							// Products are licensed only right after a new assignment, and
							// regardless of the engine's license support flag. Each split product
							// is offered to addLicenseParameterIfValid and logged at INFO, and a
							// single lua.add call applies them all.
							if ( (productSeparator != null) && (products != null) ) {
								StringList productList = VPLMAdminUtil.split( products, productSeparator );
								LicenseUserAssignment lua = new LicenseUserAssignment( personObject.getName() );
								for ( int i = 0; i < productList.size(); i++ ) {
									String product = productList.get( i );
									lua.addLicenseParameterIfValid( "lic_xxx_chk", product );
									Report.report( command.getEngine(), getName(), getId( command ), Status.INFO, Report.getMessage("Adding product: /P01", new String[]{product }) );
								}
								try {
									lua.add( context, null );

									Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage("Product(s) added") );

								}
								catch ( Exception e1 ) {
									_monitor.traceText( "Error: couldn't add products" );
									Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not add product(s): /P01", new String[]{e1.getMessage() }) );
									throw new ExecutionException( "Couldn't add product(s): "+e1.getMessage() );
								}
							}
						}
						else {
							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Unchanged - value already added" ) );
						}
					}
					else {
						// REMOVE unassigns only when the person is currently assigned; otherwise
						// it reports "Unchanged - value not found".
						if ( 0 < personList.size() ) {
							StringList personNames = new StringList( 1 );
							personNames.addElement( personObject.getName() );
							securityContextObject.unassignPersons( context, personNames );
							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Removed" ) );

							// All license revocation on REMOVE depends on the engine's license
							// support flag.
							if ( command.getEngine().getLicenseSupport() ) {
								// With an explicit product list, only those products are revoked,
								// one lua.remove call covering all of them.
								if ( (productSeparator != null) && (products != null) ) {
									StringList productList = VPLMAdminUtil.split( products, productSeparator );
									LicenseUserAssignment lua = new LicenseUserAssignment( personObject.getName() );
									for ( int i = 0; i < productList.size(); i++ ) {
										String product = productList.get( i );
										lua.addLicenseParameterIfValid( "lic_xxx_chk", product );
										Report.report( command.getEngine(), getName(), getId( command ), Status.INFO, Report.getMessage("Removing product: /P01", new String[]{product }) );
									}
									try {
										lua.remove( context, null );
										Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage("Product(s) removed") );

									}
									catch ( Exception e1 ) {
										_monitor.traceText( "Error: couldn't remove products" );
										Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not remove product(s): /P01", new String[]{e1.getMessage() }) );
										throw new ExecutionException( "Couldn't remove product(s): "+e1.getMessage() );
									}
								}
								else {
									// Without a product list, licenses are revoked only when the
									// person has no security context left. For example, removing
									// context X from a person who also has Y keeps all licenses,
									// while removing the last context revokes every license the
									// person holds.
									StringList selects = new StringList( 1 );
									selects.addElement( "id" );
									MapList securityContexts =
										SecurityContext.getSecurityContexts( context, personObject, "*", selects, null );
									if ( securityContexts.size() == 0 ) {
										Vector products2 = new Vector();
										LicenseInfo.getUserLicenses( context, personObject.getName(), products2 );
										// Sorting case-insensitively fixes the order of the INFO
										// lines. For example, "abc" comes before "ABD".
										Collections.sort( products2, String.CASE_INSENSITIVE_ORDER );
										LicenseUserAssignment lua = new LicenseUserAssignment( personObject.getName() );
										for ( int i = 0; i < products2.size(); i++ ) {
											String product = (String)products2.get( i );
											lua.addLicenseParameterIfValid( "lic_xxx_chk", product );
											Report.report( command.getEngine(), getName(), getId( command ), Status.INFO, Report.getMessage( "Removing product: /P01", new String[]{product }) );
										}
										try {
											lua.remove( context, null );
											Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage("Product(s) removed") );

										}
										catch ( Exception e1 ) {
											_monitor.traceText( "Error: couldn't remove products" );
											Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not remove product(s): /P01", new String[]{e1.getMessage() }) );
											throw new ExecutionException( "Couldn't remove product(s): "+e1.getMessage() );
										}
									}
								}
							}
						}
						else {
							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Unchanged - value not found" ) );
						}
					}
				}
				catch ( FrameworkException me ) {
					_monitor.traceText( "Error: couldn't assign/unassign person: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( (op == Operation.ADD) ? "Could not add item: /P01" : "Could not remove item: /P01", new String[] { me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}

	/**
	 * Child of the person command, keyword ALL with REMOVE only, that strips every security
	 * context from the person and then, with license support, every license.
	 */
	public static class RemoveAllPersonContextsCommandDefinition extends PersonModifierCommandDefinition
	{
		public RemoveAllPersonContextsCommandDefinition()
		{
			super(
					COMMAND_PERSONALLCONTEXTS,
					new String[] { KEYWORD_PERSONALLCONTEXTS },
					new Operation[] { Operation.REMOVE },
					new String[] { COMMAND_PERSON } );
		}

		/**
		 * Returns an empty identifier, since the command targets no single context.
		 */
		protected String getId( Command command )
		throws ImportException {
			String id = "";

			return id;
		}

		/**
		 * Takes no attributes; the parent Person is its only input.
		 */
		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
		}

		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand",new Object[]{command});

			if ( command != null ) {
				Context context = command.getEngine().getContext();

				try {
					Person personObject = (Person)command.getParentObject();
					_monitor.traceObject( "Person", personObject );

					// Selecting only "name" for every context matching "*" gives the list of
					// context names to remove.
					StringList selects = new StringList( 1 );
					selects.addElement( "name" );
					MapList securityContexts =
						SecurityContext.getSecurityContexts( context, personObject, "*", selects, null );
					// A person with no contexts gets "Unchanged - value not found", and licenses
					// are then left untouched.
					if ( 0 < securityContexts.size() ) {
						StringList securityContextNameList = new StringList(
									securityContexts.size() );
						for ( int i = 0; i < securityContexts.size(); i++ ) {
							// Each row is a map keyed by the select; its "name" value is collected
							// for the single removal call.
							securityContextNameList.add( (String)securityContexts.get( i ).get( "name" ) );
						}
						// All contexts are removed in one call, before any license is touched.
						SecurityContext.removeSecurityContexts(
								context,
								personObject,
								securityContextNameList );

						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Removed" ) );

						// With license support on, every license the person holds is fetched,
						// sorted case-insensitively and revoked in one lua.remove call. A failure
						// reports ERROR and throws after the contexts are already gone.
						if ( command.getEngine().getLicenseSupport() ) {
							Vector products = new Vector();
							LicenseInfo.getUserLicenses( context, personObject.getName(), products );
							Collections.sort( products, String.CASE_INSENSITIVE_ORDER );
							LicenseUserAssignment lua = new LicenseUserAssignment( personObject.getName() );
							for ( int i = 0; i < products.size(); i++ ) {
								String product = (String)products.get( i );
								lua.addLicenseParameterIfValid( "lic_xxx_chk", product );
								Report.report( command.getEngine(), getName(), getId( command ), Status.INFO, Report.getMessage( "Removing product: /P01", new String[]{product }) );
							}
							try {
								lua.remove( context, null );
								Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage("Product(s) removed") );

							}
							catch ( Exception e ) {
								_monitor.traceText( "Error: couldn't remove products" );
								Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not remove product(s): /P01", new String[]{e.getMessage() }) );
								throw new ExecutionException( "Couldn't remove product(s): "+e.getMessage() );
							}
						}
					}
					else {
						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Unchanged - value not found" ) );
					}
				}
				catch ( FrameworkException me ) {
					_monitor.traceText( "Error: couldn't add/remove member: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not remove item: /P01", new String[]{me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				_monitor.traceExit( "internalExecuteCommand", null );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}

	/**
	 * Child of the person command, keywords PREFERREDCONTEXT or PREFCTX with ADD only, that sets
	 * the person's preferred security context.
	 */
	public static class AddPersonPreferredContextCommandDefinition extends PersonModifierCommandDefinition
	{
		public AddPersonPreferredContextCommandDefinition()
		{
			super(
					COMMAND_PERSONPREFERREDCONTEXT,
					new String[] { KEYWORD_PERSONPREFERREDCONTEXT_1, KEYWORD_PERSONPREFERREDCONTEXT_2 },
					new Operation[] { Operation.ADD },
					new String[] { COMMAND_PERSON } );
		}

		/**
		 * The context id is the report identifier.
		 */
		protected String getId( Command command )
		throws ImportException {
			String id = null;

			id = getValue( command, ATTRIBUTE_PERSONCONTEXT_ID, false );

			return id;
		}
		
		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
			addAttributeDefinition( ATTRIBUTE_PERSONCONTEXT_ID, true, (String[]) null, true );
		}

		/**
		 * Reads the person's current preferred security context by name and writes the new one
		 * only when it differs.
		 */
		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand",new Object[]{command});

			if ( command != null ) {
				String id = getValue( command, ATTRIBUTE_PERSONCONTEXT_ID );
				_monitor.traceText( "Context id = ["+id+"]" );

				Context context = command.getEngine().getContext();
				Operation op = command.getOperation();
				try {
					Person personObject = (Person)command.getParentObject();
					_monitor.traceObject( "Person", personObject );

					String preferredContextId = SecurityContext.getPreferredSecurityContext( context, personObject.getName() );
	
					// The stored preferred context is compared with the requested id. For example,
					// a stored "A" with a requested "B" sets "B" and reports Added, while "B"
					// again reports Unchanged at INFO level.
					if ( !preferredContextId.equals( id ) ) {
						_monitor.traceText( "Preferred security context = [" + preferredContextId + "]" );
						SecurityContext.setPreferredSecurityContext( context, personObject.getName(), id );

						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Added" ) );
					}
					else {
						Report.report( command.getEngine(), getName(), getId( command ), Status.INFO, Report.getMessage( "Unchanged - value already added" ) );
					}

				}
				catch ( FrameworkException me ) {
					_monitor.traceText( "Error: couldn't set preferred security context: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not add item: /P01", new String[]{me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}

	/**
	 * Child of the person command, keyword ACTIVE with ADD only, that reactivates a person.
	 * setBeginVersion passes 206L to the superclass.
	 */
	public static class AddPersonActiveCommandDefinition extends PersonModifierCommandDefinition
	{
		public AddPersonActiveCommandDefinition() {
			super(
					COMMAND_PERSONACTIVATE,
					new String[] { KEYWORD_PERSONACTIVATE },
					new Operation[] { Operation.ADD },
					new String[] { COMMAND_PERSON } );
			setBeginVersion( 206L );
		}

		/**
		 * Returns an empty identifier; the state change needs no attribute.
		 */
		protected String getId( Command command )
		throws ImportException {
			String id = "";

			return id;
		}

		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
		}

		/**
		 * Promotes only from the exact state name "Inactive". Any other current state, such as
		 * "Active", is reported as Unchanged.
		 */
		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand",new Object[]{command});

			if ( command != null ) {
				Context context = command.getEngine().getContext();

				try {
					Person personObject = (Person)command.getParentObject();
					_monitor.traceObject( "Person", personObject );

					String currentState = personObject.getInfo( context, "current" );
					if ( currentState.equals( "Inactive" ) ) {
						personObject.promote( context );
						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Activated" ) );
					}
					else {
						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Unchanged" ) );
					}
				}
				catch ( MatrixException me ) {
					_monitor.traceText( "Error: couldn't activate person: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not activate object: /P01", new String[]{me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				_monitor.traceExit( "internalExecuteCommand", null );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}

	/**
	 * Child of the person command, keyword INACTIVE with ADD only, that deactivates a person. It
	 * mirrors the ACTIVE command.
	 */
	public static class AddPersonInactiveCommandDefinition extends PersonModifierCommandDefinition
	{
		public AddPersonInactiveCommandDefinition() {
			super(
					COMMAND_PERSONDEACTIVATE,
					new String[] { KEYWORD_PERSONDEACTIVATE },
					new Operation[] { Operation.ADD },
					new String[] { COMMAND_PERSON } );
			setBeginVersion( 206L );
		}

		protected String getId( Command command )
		throws ImportException {
			String id = "";

			return id;
		}

		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
		}

		/**
		 * Demotes only from the exact state name "Active". For example, a person already
		 * "Inactive" is reported as Unchanged.
		 */
		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand", new Object[]{command});

			if ( command != null ) {
				Context context = command.getEngine().getContext();

				try {
					Person personObject = (Person)command.getParentObject();
					_monitor.traceObject( "Person", personObject );
					String currentState = personObject.getInfo( context, "current" );
					if ( currentState.equals( "Active" ) ) {
						personObject.demote( context );
						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Deactivated" ) );
					}
					else {
						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Unchanged" ) );
					}
				}
				catch ( MatrixException me ) {
					_monitor.traceText( "Error: couldn't deactivate person: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not deactivate object: /P01", new String[]{me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				_monitor.traceExit( "internalExecuteCommand", null );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}

	/**
	 * Child of the person command, keyword ADMIN, that grants the administrator flag on ADD and
	 * revokes it on REMOVE.
	 */
	public static class AddRemovePersonAdminCommandDefinition extends PersonModifierCommandDefinition
	{
		public AddRemovePersonAdminCommandDefinition() {
			super(
					COMMAND_PERSONADMIN,
					new String[] { KEYWORD_PERSONADMIN },
					new Operation[] { Operation.ADD, Operation.REMOVE },
					new String[] { COMMAND_PERSON } );
			setBeginVersion( 206L );
		}

		protected String getId( Command command )
		throws ImportException {
			String id = "";

			return id;
		}

		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
		}

		/**
		 * Reads the person's name from the parent and checks the current flag, so each operation
		 * changes state only when needed. The no-op case is reported Unchanged at INFO level.
		 */
		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand", new Object[]{command});

			if ( command != null ) {
				Context context = command.getEngine().getContext();
				Operation op = command.getOperation();

				try {
					Person personObject = (Person)command.getParentObject();
					_monitor.traceObject( "Person", personObject );
					String personName = personObject.getName();

					// ADD sets the flag only for a person who is not yet an administrator; REMOVE
					// unsets it only for one who is.
					if ( op == Operation.ADD ) {
						if ( !PeopleUtil.isAdministratorPerson( context, personName ) ) {
							PeopleUtil.setAdministratorPerson( context, personName );
							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Updated" ) );
						}
						else {
							Report.report( command.getEngine(), getName(), getId( command ), Status.INFO, Report.getMessage( "Unchanged" ) );
						}
					}
					else {
						if ( PeopleUtil.isAdministratorPerson( context, personName ) ) {
							PeopleUtil.unsetAdministratorPerson( context, personObject.getName() );
							Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Updated" ) );
						}
						else {
							Report.report( command.getEngine(), getName(), getId( command ), Status.INFO, Report.getMessage( "Unchanged" ) );
						}
					}
				}
				catch ( FrameworkException me ) {
					_monitor.traceText( "Error: couldn't update person: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error", new String[]{me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				_monitor.traceExit( "internalExecuteCommand", null );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}

	/**
	 * Child of the person command, keyword ACCREDITATION with ADD only, that sets the person's
	 * accreditation. setBeginVersion passes 209L to the superclass.
	 */
	public static class AddPersonAccreditationCommandDefinition extends PersonModifierCommandDefinition
	{
		public AddPersonAccreditationCommandDefinition() {
			super(
					COMMAND_PERSONACCREDITATION,
					new String[] { KEYWORD_PERSONACCREDITATION },
					new Operation[] { Operation.ADD },
					new String[] { COMMAND_PERSON } );
		setBeginVersion( 209L );
		}
		/**
		 * The accreditation value read from person.accreditation.value is the report identifier.
		 */
		protected String getId( Command command )
		throws ImportException {
			String id = null;

			id = getValue( command, ATTRIBUTE_PERSONACCREDITATION_NAME, false );

			return id;
		}

		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
			addAttributeDefinition( ATTRIBUTE_PERSONACCREDITATION_NAME, true, (String[]) null, true );
		}

		/**
		 * Compares the stored accreditation with the requested one and writes only when they
		 * differ.
		 */
		protected void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand", new Object[]{command});

			if ( command != null ) {
				String accreditation = getValue( command, ATTRIBUTE_PERSONACCREDITATION_NAME );
				_monitor.traceText( "Accreditation Name = ["+accreditation+"]" );

				Context context = command.getEngine().getContext();

				try {
					Person personObject = (Person)command.getParentObject();
					_monitor.traceObject( "Person", personObject );
					// A null stored accreditation always triggers a write. For example, stored
					// "L1" with a requested "L2" writes "L2", while a requested "L1" reports
					// Unchanged at INFO level.
					String currentAccreditation = PeopleUtil.getPersonAccreditation( context, personObject );
					if ( currentAccreditation == null
							|| !currentAccreditation.equals( accreditation ) ) {
						PeopleUtil.setPersonAccreditation( context, personObject, accreditation );
						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Added" ) );
					}
					else {
						Report.report( command.getEngine(), getName(), getId( command ), Status.INFO, Report.getMessage( "Unchanged - value already added" ) );
					}
				}
				catch ( FrameworkException me ) {
					_monitor.traceText( "Error: couldn't set accreditation: "+me.getMessage() );
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not add item: /P01", new String[]{me.getMessage() }) );
					_monitor.traceExit( "internalExecuteCommand", null );
					throw new ExecutionException( me.getMessage() );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}
	/**
	 * Child of the person command, keyword "ATTRIBUTE" with ADD and REMOVE, that writes the Email
	 * Address attribute. The create/update command also reaches its executor by reflection through
	 * getSpecificAttributeMethod.
	 */
	public static class AddRemovePersonEmailAddressCommandDefinition extends MatrixCommandDefinition
	{
		public AddRemovePersonEmailAddressCommandDefinition()
		{
			super(
					COMMAND_PERSONEMAILADDRESS,
					new String[] { "ATTRIBUTE" },
					new Operation[] { Operation.ADD, Operation.REMOVE },
					new String[] { COMMAND_PERSON } );
		}

		/**
		 * The attribute name read from "name" serves as the report identifier, for example "Email
		 * Address".
		 */
		protected String getId( Command command )
		throws ImportException {
			String id = "";

			id = getValue( command, "name", false );

			return id;
		}

		protected void internalInitializeAttributeDefinitions()
		throws ImportException {
			// Both the attribute name and its value are declared with the same flags.
			addAttributeDefinition( "name", true, (String[]) null, true );
			addAttributeDefinition( "value", true, (String[]) null, true );
		}

		/**
		 * Declared public so Class.getMethod in the create/update command can find it. The
		 * operation is not consulted: ADD and REMOVE both write the given value and report Added.
		 */
		public void internalExecuteCommand( Command command )
		throws ImportException {
			_monitor.traceEntry( "internalExecuteCommand", new Object[]{command});

			if ( command != null ) {

				String attribute = getValue( command, "name" );
				String value = getValue( command, "value" );
				_monitor.traceText( "Attribute name = ["+attribute+"]" );
				_monitor.traceText( "Value          = ["+value+"]" );

				// Only the Email Address attribute is accepted. Any other name writes an ERROR
				// report and throws IllegalArgumentException.
				if ( attribute.equals( ATTRIBUTE_EMAIL_ADDRESS ) ) {
					Context context = command.getEngine().getContext();

					try {
						MatrixCommandDefinition definition = (MatrixCommandDefinition)command.getParent().getDefinition();

						// A missing parent Person throws ExecutionException before any write.
						Person personObject = (Person)command.getParentObject();
						if ( personObject == null ) {
							throw new ExecutionException( "Couldn't get parent command object" );
						}
						_monitor.traceObject( "Person", personObject );

						// The value is written through a one-element AttributeList built from the
						// Email Address attribute type.
						AttributeList attributes = new AttributeList( 1 );
						attributes.addElement( new Attribute( 
								new AttributeType( ATTRIBUTE_EMAIL_ADDRESS ), value ) );
						personObject.setAttributeValues( 
								context, 
								attributes );

						// After the write, admin mail is switched to match the value. A non-empty
						// address enables it, and an empty value such as "" disables it.
						if ( 0 < value.length() ) {
							PeopleUtil.enableAdminPersonMail( context, personObject.getName() );
						}
						else {
							PeopleUtil.disableAdminPersonMail( context, personObject.getName() );
						}

						Report.report( command.getEngine(), getName(), getId( command ), Status.OK, Report.getMessage( "Added" ) );
					}
					catch ( MatrixException me ) {
						_monitor.traceText( "Error: couldn't add attribute value: "+me.getMessage() );
						Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not add item: /P01", new String[]{me.getMessage() }) );
						_monitor.traceExit( "internalExecuteCommand", null );
						throw new ExecutionException( me.getMessage() );
					}
				}
				else {
					Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
					throw new IllegalArgumentException( "Attribute should be "+ATTRIBUTE_EMAIL_ADDRESS );
				}
			}
			else {
				Report.report( command.getEngine(), getName(), getId( command ), Status.ERROR, Report.getMessage( "Could not process command: Unexpected error" ) );
				throw new IllegalArgumentException( "Command must not be null" );
			}

			_monitor.traceExit( "internalExecuteCommand", null );
		}
	}
}
