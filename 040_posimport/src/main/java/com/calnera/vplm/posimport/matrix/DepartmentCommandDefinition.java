/*
 * Defines the import command for departments. The create/update definition reads an id, a parent
 * organization id and an optional description. It requires the parent organization to exist, then
 * either creates the department under that parent or updates the existing one and moves it when
 * its current parent differs. It reports OK or ERROR through Report, and leaves the resulting
 * department on the command. The delete definition takes its behaviour from the organization
 * delete definition, with the department name, keywords and DELETE operation passed in.
 */
package com.calnera.vplm.posimport.matrix;

import com.calnera.apps.common.Department;
import com.calnera.apps.common.Organization;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.FrameworkUtil;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.EngineServices;
import com.calnera.vplm.posimport.util.Report;

import matrix.db.Context;
import matrix.db.RelationshipType;

/**
 * Abstract class used to define department-related commands.
 * @see OrganizationCommandDefinition
 */
public abstract class DepartmentCommandDefinition extends OrganizationCommandDefinition {
	
	/**
	 * Command identifier.
	 */
	public static final String COMMAND_DEPARTMENT = "department";
	
	/**
	 * Command keyword for CreateUpdate and Delete operations.
	 */
	public static final String KEYWORD_DEPARTMENT_1 = "DEPARTMENT";
	/**
	 * Either keyword selects this command, so an input line may say DEPARTMENT or the shorter
	 * DEPT.
	 */
	public static final String KEYWORD_DEPARTMENT_2 = "DEPT";
	
	/**
	 * Attribute definitions.
	 */
	public static final String ATTRIBUTE_DEPARTMENT_DESCRIPTION = "organization.description";
	/**
	 * These keys use the organization prefix, so department input uses the same attribute names as
	 * organization input.
	 */
	public static final String ATTRIBUTE_DEPARTMENT_ID = "organization.id";
	public static final String ATTRIBUTE_DEPARTMENT_PARENTID = "organization.parentid";
	
	/**
	 * Definition of the department creation/update command.
	 * @see OrganizationCommandDefinition.CreateUpdateOrganizationCommandDefinition
	 */
	public static class CreateUpdateDepartmentCommandDefinition extends OrganizationCommandDefinition.CreateUpdateOrganizationCommandDefinition {
		/**
		 * Creates a new definition.
		 */
		public CreateUpdateDepartmentCommandDefinition() {
			// No other names are passed, so the command is known only by its name and the two
			// keywords.
			super(COMMAND_DEPARTMENT, new String[] {KEYWORD_DEPARTMENT_1, KEYWORD_DEPARTMENT_2},
					new Operation[] {Operation.CREATEUPDATE}, null);
		}

		/**
		 * Initializes command attributes.
		 */
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			// The id and parent id are required and the description is optional; the trailing flag
			// is the same for all three.
			addAttributeDefinition(ATTRIBUTE_DEPARTMENT_ID, true, null, true);
			addAttributeDefinition(ATTRIBUTE_DEPARTMENT_PARENTID, true, null, true);
			addAttributeDefinition(ATTRIBUTE_DEPARTMENT_DESCRIPTION, false, null, true);
		}

		/**
		 * Execute command method.
		 */
		protected void internalExecuteCommand(Command command) throws ImportException {
			_monitor.traceEntry("internalExecuteCommand", new Object[] { command });
			if (command != null) {
				// All three values are read before any database access, so the traces below show
				// exactly what the command carried, including null for a missing description.
				String id = getValue(command, ATTRIBUTE_DEPARTMENT_ID);
				String parentId = getValue(command, ATTRIBUTE_DEPARTMENT_PARENTID);
				String description = getValue(command, ATTRIBUTE_DEPARTMENT_DESCRIPTION);
				_monitor.traceText("Id = [" + id + "]");
				_monitor.traceText("Parent id = [" + parentId + "]");
				_monitor.traceText("Description = [" + description + "]");
				// Every database call below uses this engine context, so the work runs in whatever
				// transaction the engine holds.
				Context context = command.getEngine().getContext();
				
				try {
					// The parent is resolved first, because both the create and the move paths
					// below need it; a missing parent stops the command before any department is
					// searched or created.
					Organization parent = EngineServices.searchOrganization(context, parentId);
					if (parent == null) {
						_monitor.traceText("Error: couldn't get parent organization [" + parentId + "]");
						throw new ExecutionException("Couldn't get parent organization " + parentId);
					}
				
					// A null result here selects creation; otherwise the existing department is
					// updated in place.
					Department department = EngineServices.searchDepartment(context, id);
					
					if (department == null) {
						// The parent is opened only long enough to read its vault, so the new
						// department is stored in the same vault as its parent.
						parent.open(context);
						
						String vault = parent.getVault();
						
						parent.close(context);
						// autoRevision builds the new object from the department type, the id as
						// name, the organization policy and the parent's vault; the Department
						// wrapper is then used for all later calls.
						department = new Department(
								FrameworkUtil.autoRevision(context,
										DomainConstants.TYPE_DEPARTMENT, id,
										DomainConstants.POLICY_ORGANIZATION, vault));
						department.promote(context);
						department.open(context);
						
						// The company-department relationship is added with the parent as the
						// other end, which later lets getParentOrganization find this parent.
						department.connect(context, new RelationshipType(DomainConstants.RELATIONSHIP_COMPANY_DEPARTMENT), false, parent);
						if (description != null) {
							department.setDescription(context, description);
						}
						// Title and organization id both take the command id, and the address,
						// fax, name, phone, web site and DUNS attributes are written as empty
						// strings, so a new department starts with those fields blank.
						department.setAttributeValue(context, department.ATTRIBUTE_TITLE, id);
						department.setAttributeValue(context, department.ATTRIBUTE_ADDRESS, "");
						department.setAttributeValue(context, department.ATTRIBUTE_ORGANIZATION_FAX_NUMBER, "");
						department.setAttributeValue(context, department.ATTRIBUTE_ORGANIZATION_ID, id);
						department.setAttributeValue(context, department.ATTRIBUTE_ORGANIZATION_NAME, "");
						department.setAttributeValue(context, department.ATTRIBUTE_ORGANIZATION_PHONE_NUMBER, "");
						department.setAttributeValue(context, department.ATTRIBUTE_WEB_SITE, "");
						department.setAttributeValue(context, department.ATTRIBUTE_DUNS_NUMBER, "");
						department.update(context);
						department.close(context);
						
						// The report runs after update and close, so OK is only reported once
						// every attribute write above has returned without an exception.
						Report.report(command.getEngine(), getName(), getId(command),
								Status.OK, Report.getMessage("Created"));
						
						_monitor.traceExit("internalExecuteCommand",
								department);
					} else {
						// For an existing department, only the description is changed and only
						// when one was given; an absent description leaves the stored one as it
						// is.
						_monitor.traceObject("Department", department);							
						department.open(context);
						if (description != null) {
							department.setDescription(context, description);
						}
						
						department.update(context);					
						department.close(context);
						
						// On conditionne le test en cas où le département est rattaché
						// à une autre organisation
						Organization department_parent = EngineServices.getParentOrganization(context, department);
						
						// The move is made only when the department has a current parent whose
						// name differs from the requested parent id. For example, a department
						// attached to ACME with parentid CORP is disconnected from ACME and
						// connected to CORP. A department with no current parent is not connected
						// here.
						if ((department_parent != null) && (!department_parent.getInfo(context,"name").equals(parentId) ) ){
							department.disconnect(context, new RelationshipType(DomainObject.RELATIONSHIP_COMPANY_DEPARTMENT), false, department_parent);
							department.addFromObjects(context, DomainObject.RELATIONSHIP_COMPANY_DEPARTMENT, parent);
						}
						Report.report(command.getEngine(), getName(), getId(command),
								Status.OK, Report.getMessage("Updated"));
						
						_monitor.traceExit("internalExecuteCommand",
								department);
					}									
					// Both the create and the update paths store the department on the command, so
					// later steps can reach the object this command produced.
					command.setObject(department);
				} catch (Exception e) {
					// Any failure in the try block is traced, reported as ERROR with its message
					// in the /P01 slot, and rethrown as an ExecutionException carrying the same
					// message.
					_monitor.traceText("Error: couldn't create/update department: " + e.getMessage());
					Report.report(command.getEngine(), getName(), getId(command),
							Status.ERROR, Report.getMessage("Could not create or update object: /P01", new String[] { e.getMessage() }));
					_monitor.traceExit("internalExecuteCommand", null);
					throw new ExecutionException(e.getMessage());										
				}
			} else {
				Report.report(command.getEngine(), getName(), getId(command),
						Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
				throw new IllegalArgumentException("Command must not be null");
			}
			
			_monitor.traceExit("internalExecuteCommand", null);
		}
	}

	/**
	 * Definition of the department delete command.
	 * @see OrganizationCommandDefinition.DeleteOrganizationCommandDefinition
	 */
	public static class DeleteDepartmentCommandDefinition extends OrganizationCommandDefinition.DeleteOrganizationCommandDefinition {
		/**
		 * Creates a new command definition.
		 */
		public DeleteDepartmentCommandDefinition() {
			// Uses the same name and keywords as the create/update definition, so an input line is
			// told apart only by its DELETE operation.
			super(COMMAND_DEPARTMENT, new String[] {KEYWORD_DEPARTMENT_1, KEYWORD_DEPARTMENT_2},
					new Operation[] {Operation.DELETE}, null);
		}
	}
}
