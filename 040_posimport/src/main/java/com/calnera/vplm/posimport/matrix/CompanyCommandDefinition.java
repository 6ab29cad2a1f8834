package com.calnera.vplm.posimport.matrix;

import com.calnera.apps.common.Company;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.PropertyUtil;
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
 * This class contains company command definitions.
 */
public abstract class CompanyCommandDefinition extends OrganizationCommandDefinition {
	/**
	 * Company command.
	 */
	static public final String COMMAND_COMPANY = "company"; //$NON-NLS-1$
	/**
	 * Company keyword.
	 */
	static public final String KEYWORD_COMPANY_1 = "COMPANY"; //$NON-NLS-1$
	/**
	 * Company short keyword.
	 */
	static public final String KEYWORD_COMPANY_2 = "COMP"; //$NON-NLS-1$
	/**
	 * Create-or-update for companies; unlike business units the parent company is optional.
	 */
	static public class CreateUpdateCompanyCommandDefinition extends CreateUpdateOrganizationCommandDefinition {
		public CreateUpdateCompanyCommandDefinition() {
			super(COMMAND_COMPANY, new String [] { KEYWORD_COMPANY_1, KEYWORD_COMPANY_2 }, new Operation [] {Operation.CREATEUPDATE }, null);
		}
		/** {@inheritDoc} */
		@Override
		protected void internalInitializeAttributeDefinitions() throws ImportException {
			addAttributeDefinition(
					ATTRIBUTE_COMPANY_ID, // attributeId
					true, // mandatory
					null, //defaultValue
					true //isRegularExpression
					);
			// The parent id is optional, so a company may be top-level.
			addAttributeDefinition(
					ATTRIBUTE_COMPANY_PARENTID, // attributeId
					false, // mandatory
					null, //defaultValue
					true //isRegularExpression
					);
			addAttributeDefinition(
					ATTRIBUTE_COMPANY_DESCRIPTION, // attributeId
					false, // mandatory
					null, //defaultValue
					true //isRegularExpression
			);
		}
		/** {@inheritDoc} */
		@Override
		protected void internalExecuteCommand(Command command) throws ImportException {
			_monitor.traceEntry("internalExecuteCommand", new Object[] {command}); //$NON-NLS-1$
			if(command != null) {
				Company company = null;
				// Get attribute values
				String id = getValue(command, ATTRIBUTE_COMPANY_ID);
				String parentId = getValue(command, ATTRIBUTE_COMPANY_PARENTID);
				String description = getValue(command, ATTRIBUTE_COMPANY_DESCRIPTION);
				_monitor.traceText("Id = [" + id + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				_monitor.traceText("Parent id = [" + parentId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				_monitor.traceText("Description = [" + description + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				Context context = command.getEngine().getContext();
				try {
					// Find the parent company
					Company parent = null;
					// The parent is looked up only when a parent id is given; a given but unknown
					// parent fails the command before any change.
					if (parentId != null) {
						parent = EngineServices.searchCompany(context, parentId);
						if(parent == null) {
							// Parent company not found
							_monitor.traceText("Error: couldn't get parent company [" + parentId + "]"); //$NON-NLS-1$ //$NON-NLS-2$
							throw new ExecutionException("Couldn't get parent company " + parentId); //$NON-NLS-1$
						}
					}
					// Try to find the company
					company = EngineServices.searchCompany(context, id);
					// Check if the company exists or not
					if(company == null) {
						// We need to create the company
						company = new Company();
						// The company is created in the engine's vault; the "vplm" vault is added
						// afterwards as a secondary vault.
						company.create(context, id, DomainConstants.POLICY_ORGANIZATION, command.getEngine().getVault());

						company.promote(context);
						company.open(context);
						if(description != null) {
							company.setDescription(context, description);
						}

						/**
						 * Attributes that are not set by the import process can create problems.
						 * Similar attributes can be found in organization and BU.
						 * All those attributes are set even if not synchronized.
						 */
						company.setAttributeValue(context, Company.ATTRIBUTE_TITLE, id);
						// Contact fields are set to empty strings rather than left unset; title
						// and organization id both take the imported id.
						company.setAttributeValue(context, Company.ATTRIBUTE_ADDRESS, "");
						company.setAttributeValue(context, Company.ATTRIBUTE_ORGANIZATION_FAX_NUMBER, "");
						company.setAttributeValue(context, Company.ATTRIBUTE_ORGANIZATION_ID, id);
						company.setAttributeValue(context, Company.ATTRIBUTE_ORGANIZATION_NAME, "");
						company.setAttributeValue(context, Company.ATTRIBUTE_ORGANIZATION_PHONE_NUMBER, "");
						company.setAttributeValue(context, Company.ATTRIBUTE_WEB_SITE, "");
						company.setAttributeValue(context, Company.ATTRIBUTE_DUNS_NUMBER, "");

						company.update(context);
						company.close(context);

						// Add company to vplm secondary vault
						company.setSecondaryVaults(context, VALUE_COMPANY_SECONDARYVAULT);

						// Update parent if it was defined
						if (parent != null) {
							// The subsidiary link is made from the parent side using the new
							// company's object id.
							parent.addSubsidiaries(context, new String [] { company.getInfo(context, "id") }); //$NON-NLS-1$
						}
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Created")); //$NON-NLS-1$
						_monitor.traceExit("internalExecuteCommand", company);
					}
					else {
						_monitor.traceObject("Company", company); //$NON-NLS-1$
						// Update description if required
						company.open(context);
						if(description != null) {
							company.setDescription(context, description);
						}
						company.update(context);
						company.close(context);
						// Add company to vplm secondary vault if necessary
						if (!company.getVault().equals(VALUE_COMPANY_SECONDARYVAULT)) {
							boolean vplmFound = false;
							// Secondary vaults are handled as a comma-separated list, e.g. "a,b"
							// becomes "a,b,vplm"; entries are compared exactly, without trimming.
							String secondaryVault = company.getSecondaryVaults(context);
							if (secondaryVault != null) {
								String[] vaults = secondaryVault.split(","); //$NON-NLS-1$
								for (int i = 0; i < vaults.length; i++) {
									if (vaults[i].equals(VALUE_COMPANY_SECONDARYVAULT)) {
										vplmFound = true;
										break;
									}
								}
							}
							// "vplm" is appended only when absent, so repeated imports do not
							// duplicate it.
							if (!vplmFound) {
								if (secondaryVault != null) {
									company.setSecondaryVaults(
											context, 
											(new StringBuilder(secondaryVault))
													.append(",") //$NON-NLS-1$
													.append(VALUE_COMPANY_SECONDARYVAULT)
													.toString());
								}
								else {
									company.setSecondaryVaults(context, VALUE_COMPANY_SECONDARYVAULT);
								}
							}
						}

						// Update parent if it was defined
						Company _parent = EngineServices.getParentCompany(context, company);
						if (parent != null && _parent == null) {
							company.addFromObjects(context, DomainObject.RELATIONSHIP_SUBSIDIARY, parent);
						}
						else if (parent != null && _parent != null && !_parent.getInfo(context, "name").equals(parentId)) { //$NON-NLS-1$
							company.disconnect(
									context, 
									new RelationshipType(DomainObject.RELATIONSHIP_SUBSIDIARY),
									false,
									_parent);
							company.addFromObjects(context, DomainObject.RELATIONSHIP_SUBSIDIARY, parent);
						}
						else if (parent == null && _parent != null) {
							company.disconnect(
									context, 
									new RelationshipType(DomainObject.RELATIONSHIP_SUBSIDIARY),
									false,
									_parent);
						}
						Report.report(command.getEngine(), getName(), getId(command), Status.OK, Report.getMessage("Updated")); //$NON-NLS-1$
						_monitor.traceExit("internalExecuteCommand", company);
					}
					// Return the created or updated object
					command.setObject(company);
				} catch (Exception e) {
					_monitor.traceText("Error: couldn't create/update company: " + e.getMessage()); //$NON-NLS-1$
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
	static public class DeleteCompanyCommandDefinition extends DeleteOrganizationCommandDefinition {
		public DeleteCompanyCommandDefinition() {
			super(COMMAND_COMPANY, new String [] { KEYWORD_COMPANY_1, KEYWORD_COMPANY_2 }, new Operation [] {Operation.DELETE }, null);
		}
	}
	/**
	 * Company id attribute key.
	 */
	static public final String ATTRIBUTE_COMPANY_ID = "organization.id"; //$NON-NLS-1$
	/**
	 * Company parent id attribute key.
	 */
	static public final String ATTRIBUTE_COMPANY_PARENTID = "organization.parentid"; //$NON-NLS-1$
	/**
	 * Company description attribute key.
	 */
	static public final String ATTRIBUTE_COMPANY_DESCRIPTION = "organization.description"; //$NON-NLS-1$
	/**
	 * Name of the vault every imported company is expected to belong to, as primary or secondary
	 * vault.
	 */
	private static final String VALUE_COMPANY_SECONDARYVAULT = "vplm"; //$NON-NLS-1$
	/**
	 * Gets the default company name.
	 * @return {@link String} The default company name.
	 */
	static public String GetDefaultCompanyName() {
		// The system property, when set, overrides the schema property value for the default
		// company name.
		return System.getProperty("com.calnera.vplm.posimport.companyname.default", PropertyUtil.getSchemaProperty("role_CompanyName")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
