package com.calnera.vplm.posimport.matrix;

import com.calnera.apps.common.BusinessUnit;
import com.calnera.apps.common.Organization;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.Command;
import com.calnera.vplm.posimport.ExecutionException;
import com.calnera.vplm.posimport.ImportException;
import com.calnera.vplm.posimport.util.EngineServices;
import com.calnera.vplm.posimport.util.Report;

import matrix.db.Context;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;

/**
 * Business unit commands share the "organization.*" attribute keys with company commands, so the
 * same input fields feed both.
 */
public abstract class BusinessUnitCommandDefinition extends OrganizationCommandDefinition {
	/**
	 * Business unit command.
	 */
	static public final String COMMAND_BUSINESSUNIT = "businessunit"; //$NON-NLS-1$
	/**
	 * Business unit keyword.
	 */
	static public final String KEYWORD_BUSINESSUNIT_1 = "BUSINESSUNIT"; //$NON-NLS-1$
	/**
	 * Business unit short keyword.
	 */
	static public final String KEYWORD_BUSINESSUNIT_2 = "BUNIT"; //$NON-NLS-1$
	/**
	 * Create-or-update for business units: an existing unit is updated, a missing one is created
	 * under its parent.
	 */
	static public class CreateUpdateBusinessUnitCommandDefinition extends CreateUpdateOrganizationCommandDefinition {
		public CreateUpdateBusinessUnitCommandDefinition() {
			super(COMMAND_BUSINESSUNIT, new String [] { KEYWORD_BUSINESSUNIT_1, KEYWORD_BUSINESSUNIT_2 }, new Operation [] {Operation.CREATEUPDATE }, null);
		}
		/** {@inheritDoc} */
		@Override
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(
					ATTRIBUTE_BUSINESSUNIT_ID, // attributeId
					true, // mandatory
					null, //defaultValue
					true //isRegularExpression
					);
			// Unlike a company, a business unit must always name a parent organization.
			addAttributeDefinition(
					ATTRIBUTE_BUSINESSUNIT_PARENTID, // attributeId
					true, // mandatory
					null, //defaultValue
					true //isRegularExpression
					);
			addAttributeDefinition(
					ATTRIBUTE_BUSINESSUNIT_DESCRIPTION, // attributeId
					false, // mandatory
					null, //defaultValue
					true //isRegularExpression
					);
		}
		/** {@inheritDoc} */
		@Override
		protected void internalExecuteCommand(Command command) throws ImportException {
			_monitor.traceEntry("internalExecuteCommand", new Object[] {command}); //$NON-NLS-1$
			// A null command is still passed to getId and command.getEngine() in the else branch,
			// so that branch cannot report normally.
			if(command != null) {
				BusinessUnit businessUnit = null;
				// Get attribute values
				String id = getValue(command, ATTRIBUTE_BUSINESSUNIT_ID);
				String parentId = getValue(command, ATTRIBUTE_BUSINESSUNIT_PARENTID);
				String description = getValue(command, ATTRIBUTE_BUSINESSUNIT_DESCRIPTION);
				_monitor.traceText("Id = [" + id + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				_monitor.traceText("Parent id [= " + parentId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				_monitor.traceText("Description [= " + description + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				Context context = command.getEngine().getContext();
				try {
					// Find the parent organization
					Organization parent;
					// The parent is resolved before the unit itself so that a missing parent stops
					// the command before anything is created.
					parent = EngineServices.searchOrganization(context, parentId);
					if(parent == null) {
						// Parent organization not found
						_monitor.traceText("Error: couldn't get parent organization [" + parentId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
						throw new ExecutionException("Couldn't get parent organization " + parentId); //$NON-NLS-1$
					}
					// Try to find the business unit
					businessUnit = EngineServices.searchBusinessUnit(context, id);
					// Check if the business unit exists or not
					if(businessUnit == null) {
						// We need to create the business unit
						businessUnit = parent.addBusinessUnit(context, id, DomainConstants.POLICY_ORGANIZATION);

						// The new unit is promoted before its attributes are set, while still open
						// for edit.
						businessUnit.promote(context);
						businessUnit.open(context);
						if(description != null) {
							businessUnit.setDescription(context, description);
						}

						/**
						 * Attributes that are not set by the import process can create problems.
						 * Similar attributes can be found in organization and BU.
						 * All those attributes are set even if not synchronized.
						 */
						businessUnit.setAttributeValue(context, BusinessUnit.ATTRIBUTE_TITLE, id);
						// Contact fields are set to empty strings rather than left unset; title
						// and organization id both take the imported id.
						businessUnit.setAttributeValue(context, BusinessUnit.ATTRIBUTE_ADDRESS, "");
						businessUnit.setAttributeValue(context, BusinessUnit.ATTRIBUTE_ORGANIZATION_FAX_NUMBER, "");
						businessUnit.setAttributeValue(context, BusinessUnit.ATTRIBUTE_ORGANIZATION_ID, id);
						businessUnit.setAttributeValue(context, BusinessUnit.ATTRIBUTE_ORGANIZATION_NAME, "");
						businessUnit.setAttributeValue(context, BusinessUnit.ATTRIBUTE_ORGANIZATION_PHONE_NUMBER, "");
						businessUnit.setAttributeValue(context, BusinessUnit.ATTRIBUTE_WEB_SITE, "");
						businessUnit.setAttributeValue(context, BusinessUnit.ATTRIBUTE_DUNS_NUMBER, "");

						// update and close must follow open; attribute changes are written only by
						// update.
						businessUnit.update(context);
						businessUnit.close(context);
						// The report and trace exit are followed by another traceExit with null
						// after the try block, so a success traces two exits.
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Created")); //$NON-NLS-1$
						_monitor.traceExit("internalExecuteCommand", businessUnit);
					}
					else {
						_monitor.traceObject("Business unit", businessUnit); //$NON-NLS-1$
						// Update description if required
						businessUnit.open(context);
						if(description != null) {
							businessUnit.setDescription(context, description);
						}
						businessUnit.update(context);
						businessUnit.close(context);
						// Update parent if its different from database's one
						Organization _parent = EngineServices.getParentOrganization(context, businessUnit);
						// The parent link is replaced only when a current parent exists and its
						// name differs from parentId; a unit with no current parent is not
						// connected.
						if (_parent != null && !_parent.getInfo(context, "name").equals(parentId)) { //$NON-NLS-1$
							// The old Division relationship is removed before the new parent is
							// connected, so the unit keeps a single parent.
							businessUnit.disconnect(
									context, 
									new RelationshipType(DomainObject.RELATIONSHIP_DIVISION),
									false,
									_parent);
							businessUnit.addFromObjects(context, DomainObject.RELATIONSHIP_DIVISION, parent);
						}
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Updated")); //$NON-NLS-1$
						_monitor.traceExit("internalExecuteCommand", businessUnit);
					}
					// Return the created or updated object
					command.setObject(businessUnit);
				} catch (MatrixException e) {
					_monitor.traceText("Error: couldn't create/update business unit: " + e.getMessage()); //$NON-NLS-1$
					Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not create or update object: /P01", new String[] { e.getMessage() })); //$NON-NLS-1$
					_monitor.traceExit("internalExecuteCommand", null); //$NON-NLS-1$
					throw new ExecutionException(e.getMessage());
				}
				_monitor.traceExit("internalExecuteCommand", null); //$NON-NLS-1$
			}
			else {
				Report.report(command.getEngine(), getName(), getId(command), Status.ERROR, Report.getMessage("Could not process command: Unexpected error")); //$NON-NLS-1$
				throw new IllegalArgumentException("Command must not be null"); //$NON-NLS-1$
			}
		}
	}
	/**
	 * Deletion behaviour comes entirely from the organization delete definition; only names,
	 * keywords and operation differ.
	 */
	static public class DeleteBusinessUnitCommandDefinition extends DeleteOrganizationCommandDefinition {
		public DeleteBusinessUnitCommandDefinition() {
			super(COMMAND_BUSINESSUNIT, new String [] { KEYWORD_BUSINESSUNIT_1, KEYWORD_BUSINESSUNIT_2 }, new Operation [] {Operation.DELETE }, null);
		}
	}
	/**
	 * Business unit id attribute key.
	 */
	static public final String ATTRIBUTE_BUSINESSUNIT_ID = "organization.id"; //$NON-NLS-1$
	/**
	 * Business unit parent id attribute key.
	 */
	static public final String ATTRIBUTE_BUSINESSUNIT_PARENTID = "organization.parentid"; //$NON-NLS-1$
	/**
	 * Business unit description attribute key.
	 */
	static public final String ATTRIBUTE_BUSINESSUNIT_DESCRIPTION = "organization.description"; //$NON-NLS-1$
}
