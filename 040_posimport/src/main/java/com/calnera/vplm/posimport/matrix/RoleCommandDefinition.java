/*
 * Defines the import commands that act on business roles. The "role" command creates or updates a
 * role, resolves its parent, and stores the result with command.setObject. The accreditation and
 * applicability commands declare COMMAND_ROLE as their parent command and work on the BusinessRole
 * taken from command.getParentObject(). The delete and ancestor commands only declare attributes
 * and inherit their execution from NotYetImplementedMatrixCommandDefinition and
 * UnsupportedMatrixCommandDefinition. Each executing command reports its outcome through Report
 * and traces through _monitor. A MatrixException or FrameworkException is reported with
 * Status.ERROR and rethrown as an ExecutionException carrying the same message.
 */
package com.calnera.vplm.posimport.matrix;

import com.calnera.apps.common.Organization;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posbusinessmodel.BusinessRole;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.EngineServices;
import com.calnera.vplm.posimport.util.Report;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * The Class RoleCommandDefinition.
 */
public class RoleCommandDefinition extends ObjectCommandDefinition {
	/** Command "role". */
	public static final String COMMAND_ROLE = "role";
	
	/** Command "roleancestor". */
	public static final String COMMAND_ROLEANCESTOR = "roleancestor";

	/** Keyword "ROLE". */
	public static final String KEYWORD_ROLE = "ROLE";

	/** Keyword "ANCESTOR". */
	public static final String KEYWORD_ROLEANCESTOR = "ANCESTOR";

	/** Attribute "role.description". */
	public static final String ATTRIBUTE_ROLE_DESCRIPTION = "role.description";

	/** Attribute "role.id". */
	public static final String ATTRIBUTE_ROLE_ID = "role.id";

	/** Attribute "role.parentid". */
	public static final String ATTRIBUTE_ROLE_PARENTID = "role.parentid";
	
	/** Attribute "roleancestor.parentid". */
	public static final String ATTRIBUTE_ROLEANCESTOR_ID = "roleancestor.parentid";

	/** Attribute "role.solution". */
	public static final String ATTRIBUTE_ROLE_SOLUTION = "role.solution";

	/** Attribute "role.family". */
	public static final String ATTRIBUTE_ROLE_FAMILY = "role.family";

	/** Command "roleaccreditation". */
	public static final String COMMAND_ROLEACCREDITATION = "roleaccreditation";

	/** Keyword "ACCREDITATION". */
	public static final String KEYWORD_ROLEACCREDITATION = "ACCREDITATION";

	/** Attribute "role.accreditation.value". */
	public static final String ATTRIBUTE_ROLE_ACCREDITATION_NAME = "role.accreditation.value";

	/** Command "roleapplicability". */
	public static final String COMMAND_ROLEAPPLICABILITY = "roleapplicability";

	/** Keyword "ORG". */
	public static final String KEYWORD_ROLEAPPLICABILITY = "ORG";

	/** Attribute "role.applicability.org". */
	public static final String ATTRIBUTE_ORGANIZATIONID = "role.applicability.org";
	
	/** Command "allroleapplicability" for removeAll */
	public static final String COMMAND_ALLROLEAPPLICABILITY = "allroleapplicability";

	/** Keyword "ALLORG" . */
	public static final String KEYWORD_ALLROLEAPPLICABILITY = "ALLORG";

	/**
	 * Solution given to a newly created role that has no parent when role.solution is absent or
	 * empty; updates never apply it.
	 */
	public static final String VALUE_ROLE_SOLUTION_DEFAULT = "VPM";

	/**
	 * Create/update Role command
	 *
	 */
	public static class CreateUpdateRoleCommandDefinition extends MatrixCommandDefinition {
		
		/**
		 * Default constructor.
		 */
		public CreateUpdateRoleCommandDefinition() {
			// Registers the "role" command with the ROLE keyword and CREATEUPDATE as its only
			// operation; the null last argument means no parent command, unlike the child commands
			// below, which pass COMMAND_ROLE.
			super(COMMAND_ROLE, new String[] { KEYWORD_ROLE }, new Operation[] {
				Operation.CREATEUPDATE
			}, null);
		}

		@Override
		public String[] getUnmanagedAttributes() {
			// Family and solution are written only when a role is created without a parent, and
			// never on update; the security level is never written here.
			return new String[] {
			  BusinessRole.ATTRIBUTE_SECURITY_LEVEL, 
			  BusinessRole.ATTRIBUTE_FAMILY, 
			  BusinessRole.ATTRIBUTE_SOLUTION
			};
		}

		@Override
		protected String getId(final Command command) throws ImportException {
			// This identifier is passed to every Report call for this command, so the report lines
			// name the role being processed.
			return getValue(command, ATTRIBUTE_ROLE_ID, false);
		}

		@Override
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			// role.id is the only attribute passed true as the second argument; the parent id,
			// description, solution and family all pass false.
			addAttributeDefinition(ATTRIBUTE_ROLE_ID, true, null, true);
			addAttributeDefinition(ATTRIBUTE_ROLE_PARENTID, false, null, true);
			addAttributeDefinition(ATTRIBUTE_ROLE_DESCRIPTION, false, null, true);
			addAttributeDefinition(ATTRIBUTE_ROLE_SOLUTION, false, null, true);
			addAttributeDefinition(ATTRIBUTE_ROLE_FAMILY, false, null, true);
		}

		@Override
		protected void internalExecuteCommand(final Command command) throws ImportException {
			_monitor.traceEntry("internalExecuteCommand", new Object[] {
				command
			});
			if(command != null) {
				BusinessRole role;
				String roleName = getValue(command, ATTRIBUTE_ROLE_ID);
				String parentRoleName = getValue(command, ATTRIBUTE_ROLE_PARENTID);
				String description = getValue(command, ATTRIBUTE_ROLE_DESCRIPTION);
				_monitor.traceText("Id = [" + roleName + "]");
				_monitor.traceText("Parent id [= " + parentRoleName + "]");
				_monitor.traceText("Description [= " + description + "]");
				Context context = command.getEngine().getContext();
				try {
					BusinessRole parentRole = null;
					// The parent is resolved before the role itself, so a missing parent stops the
					// command before any role is created or changed.
					if(parentRoleName != null) {
						parentRole = EngineServices.searchRole(context, parentRoleName);
						if(parentRole == null) {
							_monitor.traceText("Error: couldn't get parent role [" + parentRoleName + "]");
							throw new ExecutionException("Couldn't get parent role " + parentRoleName);
						}
					}
					// Looking the role up by name decides the branch: null leads to creation, any
					// other result leads to an update of the existing role.
					role = EngineServices.searchRole(context, roleName);
					if(role == null) {
						// The dot check runs only on creation. "A.B" is rejected when new, but an
						// existing role with a dot in its name still goes through the update
						// branch.
						if(roleName.indexOf(".") > -1) {
							 _monitor.traceText("Error: Name ["+roleName+"] contains invalid character");
							 throw new ExecutionException("Name "+roleName+" contains invalid character");
						}
						role = new BusinessRole();
						// A role with a parent is created in the parent's vault, otherwise in the
						// engine's vault. The policy name comes from the schema property.
						role.create(context, roleName, PropertyUtil.getSchemaProperty(context, BusinessRole.POLICY_BUSINESS_ROLE), 
								parentRole != null ? parentRole.getVault() : command.getEngine().getVault(), null);
						// Every setter call sits between open and update/close, and the same order
						// is kept in the update branch.
						role.open(context);
						// When a parent is set, solution and family from the input are ignored.
						// For a root role, solution falls back to "VPM" when it is null or "", and
						// family is set only when it is non-empty.
						if(parentRole != null) {
							role.setParentRole(context, parentRoleName);
						} else {
							String solution = getValue(command, ATTRIBUTE_ROLE_SOLUTION);
							if(solution != null && solution.length() > 0) {
								role.setSolution(context, solution);
							} else {
								role.setSolution(context, VALUE_ROLE_SOLUTION_DEFAULT);
							}
							String family = getValue(command, ATTRIBUTE_ROLE_FAMILY);
							if(family != null && family.length() > 0) {
								role.setFamily(context, family);
							}
						}
						// Only a null description is skipped; an empty string is still written.
						// The update branch follows the same rule.
						if(description != null) {
							role.setDescription(context, description);
						}
						role.update(context);
						role.close(context);
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Created"));	
						_monitor.traceExit("internalExecuteCommand", role);
					} else {
						// Updates touch only the description and the parent; solution and family
						// in the input have no effect on an existing role.
						_monitor.traceObject("Role", role);
						role.open(context);
						if(description != null) {
							role.setDescription(context, description);
						}

						// The parent is reassigned only when presence differs or the names differ.
						// For example, current "X" with input "Y" calls setParentRole("Y").
						// Current "X" with no parent in the input calls setParentRole with a null
						// name, because parentRoleName is null exactly when parentRole is.
						BusinessRole tmpParentRole = role.getParentRole(context);
						if ( ((parentRole == null) && (tmpParentRole != null)) ||
							((parentRole != null) && (tmpParentRole == null)) ||
							(((tmpParentRole != null) && (parentRole != null)) &&
									(! tmpParentRole.getInfo(context, "name").equals(parentRoleName)))) {
							role.setParentRole(context, parentRoleName);
						}
						role.update(context);
					
						role.close(context);
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Updated"));	
						_monitor.traceExit("internalExecuteCommand", role);
					}
					// The role is stored on the command in both the create and the update branch.
					command.setObject(role);				
				} catch (MatrixException e) {
					// The error report includes the matrix message, and the ExecutionException
					// thrown next carries the same text.
					_monitor.traceText("Error: couldn't create/update role: " + e.getMessage());
					Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not create or update object: /P01", new String[] {
						e.getMessage()
					}));	
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());					
				}
				_monitor.traceExit("internalExecuteCommand", null);
			} else {
				Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		}
	}

	/**
	 * Command for deleting a role.
	 */
	public static class DeleteRoleCommandDefinition extends NotYetImplementedMatrixCommandDefinition {
		
		/**
		 * Default constructor.
		 */
		public DeleteRoleCommandDefinition() {
			// Shares the "role" name and ROLE keyword with the create/update command, told apart
			// by the DELETE operation; only role.id is declared for it.
			super(COMMAND_ROLE, new String[] { KEYWORD_ROLE }, new Operation[] {
				Operation.DELETE
			}, null);
		}

		@Override
		protected String getId(final Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_ROLE_ID, false);
		}

		@Override
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_ROLE_ID, true, null, true);
		}

	}


	/**
	 * Command for adding/removing a role ancestor.
	 */
	public static class AddRemoveRoleAncestorCommandDefinition extends UnsupportedMatrixCommandDefinition {
		
		/**
		 * Default constructor.
		 */
		public AddRemoveRoleAncestorCommandDefinition() {
			// Accepts ADD and REMOVE under a role, but as an UnsupportedMatrixCommandDefinition
			// its execution only reports a "Command no more supported" warning. The attribute is
			// still declared so that getId can name it in that report.
			super(COMMAND_ROLEANCESTOR, new String[] { KEYWORD_ROLEANCESTOR }, new Operation[] {
				Operation.ADD, Operation.REMOVE
			}, new String[] { COMMAND_ROLE });
		}

		@Override
		protected String getId(final Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_ROLEANCESTOR_ID, false);
		}

		@Override
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_ROLEANCESTOR_ID, true, null, true);
		}

	}


	/**
	 * Command for adding a role Accreditation.
	 *
	 */
	public static class AddRoleAccreditationCommandDefinition extends MatrixCommandDefinition {
		
		/**
		 * Default constructor.
		 */
		public AddRoleAccreditationCommandDefinition() {
			super(COMMAND_ROLEACCREDITATION, new String[] { KEYWORD_ROLEACCREDITATION }, new Operation[] {
				Operation.ADD
			}, new String[] { COMMAND_ROLE });
			setBeginVersion(209L);
		}

		@Override
		protected String getId(final Command command) throws ImportException {
			// The accreditation value itself serves as the command's identifier in reports.
			return getValue(command, ATTRIBUTE_ROLE_ACCREDITATION_NAME, false);
		}

		@Override
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_ROLE_ACCREDITATION_NAME, true, null, true);
		}

		@Override
		protected void internalExecuteCommand(final Command command) throws ImportException {
			_monitor.traceEntry("internalExecuteCommand", new Object[] {
				command
			});
			if(command != null) {
				String accreditationName = getValue(command, ATTRIBUTE_ROLE_ACCREDITATION_NAME);
				_monitor.traceText("Accreditation Name = [" + accreditationName + "]");
				Context context = command.getEngine().getContext();
				try {
					// The accreditation is a single value on the role, not a list, so adding
					// replaces any value already there.
					BusinessRole parentObject = (BusinessRole) command.getParentObject();
					_monitor.traceObject("Role", parentObject);
					String currentAccreditation = parentObject.getAccreditation(context);
					// Three cases apply. An empty or null current value is set and reported OK
					// "Added". An equal value is left alone with INFO. A different value is
					// overwritten: current "Gold" with input "Silver" calls
					// setAccreditation("Silver") and still reports "Added".
					if((currentAccreditation != null) && (currentAccreditation.length() > 0)) {
						if(currentAccreditation.equals(accreditationName)) {
							Report.report(command.getEngine(), getName(), getId(command), Status.INFO, Report.getMessage("Unchanged - value already added"));
						} else {
							parentObject.setAccreditation(context, accreditationName);
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
						}
					} else {
						parentObject.setAccreditation(context, accreditationName);
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
					}
				} catch (FrameworkException e) {
					_monitor.traceText("Error: couldn't set accreditation: " + e.getMessage());
					Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not add item: /P01", new String[] {
						e.getMessage()
					}));
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());					
				}
				_monitor.traceExit("internalExecuteCommand", null);
			} else {
				Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		}

	}

	
	
	
	/**
	 * Command for adding/removing a role applicability.
	 */
	public static class AddRemoveRoleApplicabilityCommandDefinition extends MatrixCommandDefinition {
		
		/**
		 * Default constructor.
		 */
		public AddRemoveRoleApplicabilityCommandDefinition() {
			super(COMMAND_ROLEAPPLICABILITY, new String[] { KEYWORD_ROLEAPPLICABILITY }, new Operation[] {
				Operation.ADD, Operation.REMOVE
			}, new String[] { COMMAND_ROLE });
			setBeginVersion(212L);
		}

		@Override
		protected String getId(final Command command) throws ImportException {
			return getValue(command, ATTRIBUTE_ORGANIZATIONID, false);
		}

		@Override
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(ATTRIBUTE_ORGANIZATIONID, true, null, true);
		}

		@Override
		protected void internalExecuteCommand(final Command command) throws ImportException {
			_monitor.traceEntry("internalExecuteCommand", new Object[] {
				command
			});
			if(command != null) {
				String organizationId = getValue(command, ATTRIBUTE_ORGANIZATIONID);
				_monitor.traceText("Organization id = [" + organizationId + "]");
				Context context = command.getEngine().getContext();
				// The operation is read before the try block so the catch block can choose between
				// the add and the remove error message.
				Operation operation = command.getOperation();
				try {
					// The organization must exist before the role is queried; an unknown id stops
					// the command with an ExecutionException and no report.
					Organization organization = EngineServices.searchOrganization(context, organizationId);
					if(organization == null) {
						_monitor.traceText("Error: couldn't find organization [" + organizationId + "]");
						throw new ExecutionException("Couldn't find organization " + organizationId);
					}
					_monitor.traceObject("Organization", organization);
					BusinessRole parentObject = (BusinessRole) command.getParentObject();
					if(parentObject == null) {
						throw new ExecutionException("Couldn't get parent command object");
					}
					_monitor.traceObject("BusinessRole", parentObject);
					// if add : check before that applicability is not already added
					MapList applicableOrganizations = parentObject.getApplicableOrganizations(context, organizationId, new StringList("name"), null); 
					// ADD adds only when the lookup is empty, otherwise it warns. REMOVE removes
					// only when the lookup is non-empty, otherwise it warns. A duplicate add
					// therefore gives WARNING here, while a duplicate accreditation gives INFO.
					if(operation == Operation.ADD) {
						if((applicableOrganizations == null) || (applicableOrganizations.size() == 0)) {					
							parentObject.addApplicableOrganizations(context, new StringList(organizationId));
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Added"));
						} else {// already added
							Report.report(command.getEngine(), getName(), getId(command), Status.WARNING, Report.getMessage("Unchanged - value already added")); 
						}
					} else { // remove
						// if remove : check before that applicability exists before removing
						if((applicableOrganizations == null) || (applicableOrganizations.size() == 0)) {
							Report.report(command.getEngine(), getName(), getId(command), Status.WARNING, Report.getMessage("Unchanged - value not found"));	
						} else { // already added
							parentObject.removeApplicableOrganizations(context, new StringList(organizationId));
							Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
						}
					}
				} catch (FrameworkException e) {
					_monitor.traceText("Error: couldn't add/remove organization: " + e.getMessage());
					// The ADD operation gets the add message; any other operation gets the remove
					// message.
					Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage(operation == Operation.ADD ? "Could not add item: /P01" : "Could not remove item: /P01", new String[] {
						e.getMessage()
					}));
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());					
				}
				_monitor.traceExit("internalExecuteCommand", null);
			} else {
				Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
		}	
	}
	
	
	/**
	 * Command for removing all role applicability.
	 * ALLORG
	 *
	 */
	public static class RemoveAllRoleApplicabilityCommandDefinition extends MatrixCommandDefinition {
		/**
		 * Default constructor.
		 */
		public RemoveAllRoleApplicabilityCommandDefinition() {
			// Accepts only REMOVE, under a role, with the ALLORG keyword.
			super(COMMAND_ALLROLEAPPLICABILITY, new String[] { KEYWORD_ALLROLEAPPLICABILITY }, new Operation[] {
				Operation.REMOVE
			}, new String[] { COMMAND_ROLE });
			setBeginVersion(212L);
		}

		@Override
		protected String getId(final Command command) throws ImportException {
			// There is no attribute to identify this command, so its reports carry an empty
			// identifier.
			return "";
		}

		/**
		 * No attributes are declared; the keyword alone triggers removal of every applicability.
		 */
		@Override
		protected void internalInitializeAttributeDefinitions() throws ImportException {

		}

		@Override
		protected void internalExecuteCommand(Command command) throws ImportException {
			_monitor.traceEntry("internalExecuteCommand", new Object[] {
				command
			});
			if(command != null) { 
				Context context = command.getEngine().getContext();
				try {
					BusinessRole parentObject = (BusinessRole) command.getParentObject();
					_monitor.traceObject("BusinessRole", parentObject);
					// "*" fetches all organizations applicable to the role, each row holding its
					// "name" select.
					MapList applicableOrganizations = parentObject.getApplicableOrganizations(context, "*", new StringList("name"), null); 
					// With nothing applicable, the role is left untouched and a WARNING
					// "Unchanged" is reported.
					if(applicableOrganizations.size() > 0) {
						StringList organizationNames = new StringList(applicableOrganizations.size());
						for (int i = 0; i < applicableOrganizations.size(); i++) {
							// The names are collected and removed in a single call. For example,
							// rows for A and B give the list ["A","B"].
							organizationNames.add((String) applicableOrganizations.get(i).get("name"));	
						}
						
						parentObject.removeApplicableOrganizations(context, organizationNames);
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Removed"));
					}
					else {
						Report.report(command.getEngine(), getName(), getId(command), Status.WARNING, Report.getMessage("Unchanged"));	
					}
				} catch (FrameworkException e) {
					_monitor.traceText("Error: couldn't remove organization: " + e.getMessage());
					// Unlike the add/remove command, this command has no add case, so the remove
					// message is always used.
					Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not remove item: /P01", new String[] {
						e.getMessage()
					}));
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());					
				}
				_monitor.traceExit("internalExecuteCommand", null);
			} else {
				Report.report(command.getEngine(), 
						getName(), 
						getId(command), 
						Status.ERROR, 
						Report.getMessage("Could not process command: Unexpected error"));
				_monitor.traceExit("internalExecuteCommand", null);
				throw new IllegalArgumentException("Command must not be null");
			}	
		}
	}
}
