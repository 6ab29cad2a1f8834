/*
 * Moves what a source company (by default the one named MyCompany) holds onto the host company,
 * then moves the vaults of any extra companies named on the command line. execute runs a fixed
 * sequence. It gives business objects and relationships the host company as owner, moves person
 * vaults, then employee and member links. It then rewrites preferred security context properties,
 * renames security contexts, sets the company vault and finally demotes the source company. Every
 * step commits after each item and once more at its end, through commit from MigrateBase. The host
 * and source companies are looked up on first use and cached in fields that all steps share.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.common.Company;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posmodel.TclParser;
import com.calnera.vplm.posmodel.VPLMSecurityContext;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipType;
import matrix.db.RelationshipWithSelect;
import matrix.db.Vault;
import matrix.util.StringList;

/**
 * Source-to-host company migration tool, driven by MigrateBase through parseArguments, execute,
 * getBanner and getMarkerName.
 */
public class MigrateCompany extends MigrateBase {
	/**
	 * Default source company name, used until -mycompany or setMyCompanyName replaces it.
	 */
	protected static final String COMPANY_MYCOMPANY = "MyCompany";
	/**
	 * Returned by getMarkerName and also used to name the frame contexts that the object and
	 * relationship queries read through.
	 */
	private static final String MARKER_NAME = "MigrateCompany";
	private static final String STATE_ACTIVE = "Active";

	/**
	 * Filled from the host company on the first getHostCompanyName call and reused afterwards.
	 */
	private String _hostCompanyName = null;
	/**
	 * Opened once by getHostCompany and kept open for all steps.
	 */
	private Company _hostCompany = null;
	/**
	 * Name of the source company; only read when getMyCompany first resolves it, so it must be set
	 * before that call.
	 */
	private String _myCompanyName = COMPANY_MYCOMPANY;
	/**
	 * Opened once by getMyCompany; stays null while the lookup keeps failing, so each call retries
	 * it.
	 */
	private Company _myCompany = null;
	/**
	 * Extra company names whose vaults are migrated after the source company; parseArguments
	 * replaces it with a new list.
	 */
	private Vector _lstCompanyName = null;

	/**
	 * Adds the name of another company whose vaults are migrated.
	 */
	protected void addCompanyName(String name) {
		// Created lazily so names can be added whether or not parseArguments ran first.
		if (_lstCompanyName == null) {
			_lstCompanyName = new Vector();
		}
		_lstCompanyName.add(name);
	}

	@Override
	protected void execute(Context context) throws Exception {
		// A missing source company only gives a warning: myCompany stays null, the source
		// migration is skipped and the extra companies are still processed.
		Company myCompany = null;
		try {
			myCompany = getMyCompany(context);
		} catch (Exception ex) {
			System.out.println("Warning: company " + _myCompanyName + " not found");
		}
		System.out.println("Using host company: " + getHostCompanyName(context));
		if (myCompany != null) {
			// Companies are compared by name; if the source already is the host, there is nothing
			// to move.
			if (!(getHostCompany(context).getInfo(context, "name").equals(myCompany.getInfo(context, "name")))) {
				// Data.
				migrateData(context);
				// Persons.
				migratePersonsVault(context);
				// Member and employee links are moved after the person vaults, and preferred
				// contexts are rewritten before the security contexts themselves are renamed.
				migrateMembers(context);
				migrateEmployees(context);
				migratePreferredSecurityContexts(context);
				// Security context.
				migrateSecurityContexts(context);
				// Admin security contexts come after the ordinary ones; each of the two steps
				// checks on its own whether its target name already exists.
				migrateAdminSecurityContexts(context);
				// Company.
				migrateCompanyVault(context, getHostCompany(context));
				// Demote my company.
				if (myCompany.getInfo(context, "current").equals(STATE_ACTIVE)) {
					// Demotion happens only when the current state is Active, so a rerun on an
					// already demoted company does not demote it again.
					myCompany.demote(context);
				}
			} else {
				System.out.println("Info: " + myCompany.getInfo(context, "name") + " is already set as host company");
				System.out.println("Migration of company " + myCompany.getInfo(context, "name") + " skipped");
			}
		}
		// Other company.
		for (int i = 0; i < _lstCompanyName.size(); i++) {
			// getCompany throws when a name is not found, which ends the loop and leaves the later
			// companies unprocessed.
			Company otherCompany = MigrateCompany.getCompany(context, (String)_lstCompanyName.get(i));
			otherCompany.open(context);
			migratePersonsVault(context, otherCompany);
			migrateCompanyVault(context, otherCompany);
			otherCompany.close(context);
		}
	}

	@Override
	protected String getBanner() {
		// Returned to MigrateBase as the start-up text.
		return "Company migration batch tool starting...";
	}

	/**
	 * Method to get company.
	 * 
	 * @param Context
	 *            context
	 * @param String
	 *            companyName
	 * @return Company company
	 * @exception Exception
	 *                if the company is not found
	 */
	private static Company getCompany(Context context, String companyName) throws Exception {
		// Takes the first match from Company.getCompanies, reading only its id; the returned
		// Company is not opened, so callers open it themselves.
		Company company = null;
		MapList lstCompany = Company.getCompanies(context, companyName, new StringList(DomainConstants.SELECT_ID), null);
		// An empty result means no company has that name, and the lookup fails with an exception
		// instead of returning null.
		if (0 < lstCompany.size()) {
			Map map = (Map)lstCompany.get(0);
			company = new Company((String)map.get(DomainConstants.SELECT_ID));
		} else {
			throw new Exception("Company " + companyName + " not found");
		}
		return company;
	}

	/**
	 * Method to get host company.
	 * 
	 * @param Context
	 *            context
	 * @return Company hostCompany
	 * @exception Exception
	 *                if the operation fails
	 */
	protected Company getHostCompany(Context context) throws Exception {
		// Company.getHostCompany yields the id the Company is built from; the object is opened
		// once and cached.
		if (_hostCompany == null) {
			_hostCompany = new Company(Company.getHostCompany(context));
			_hostCompany.open(context);
		}
		return _hostCompany;
	}

	/**
	 * Method to get host company name.
	 * 
	 * @param Context
	 *            context
	 * @return String hostCompanyName
	 * @exception Exception
	 *                if the operation fails
	 */
	protected String getHostCompanyName(Context context) throws Exception {
		if (_hostCompanyName == null) {
			// Resolving the name may first open the host company via getHostCompany.
			_hostCompanyName = getHostCompany(context).getInfo(context, "name");
		}
		return _hostCompanyName;
	}

	@Override
	protected String getMarkerName() {
		return MARKER_NAME;
	}

	/**
	 * Method to get my company.
	 * 
	 * @param Context
	 *            context
	 * @return Company myCompany
	 * @exception Exception
	 *                if the operation fails
	 */
	protected Company getMyCompany(Context context) throws Exception {
		if (_myCompany == null) {
			// If getCompany throws, the exception propagates and _myCompany stays null.
			_myCompany = getCompany(context, _myCompanyName);
			_myCompany.open(context);
		}
		return _myCompany;
	}

	/**
	 * Method to get my company name.
	 * 
	 * @param Context
	 *            context
	 * @return String myCompanyName
	 * @exception Exception
	 *                if the operation fails
	 */
	protected String getMyCompanyName(Context context) throws Exception {
		// Returns the configured name even when no such company exists; the where clauses and MQL
		// commands use this text directly.
		return _myCompanyName;
	}

	/**
	 * Migrate company vauls.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	private void migrateCompanyVault(Context context, Company company) throws Exception {
		// Only a primary vault named vplm is replaced, by the vault named by the schema property
		// vault_eServiceProduction; any other primary vault is kept.
		System.out.println("Migrating vault of company " + company.getName() + "...");
		try {
			if (company.getVault().equals("vplm")) {
				company.setVault(context, new Vault(PropertyUtil.getSchemaProperty("vault_eServiceProduction")));
			}
			// The secondary vaults are set to vplm in every case, including when the primary vault
			// was not changed.
			company.setSecondaryVaults(context, "vplm");
			// A final commit after both vault changes; the finally block prints its message
			// whether or not this succeeds.
			commit(context, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			System.out.println("... done");
		}
	}

	/**
	 * Migrate company data.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	private void migrateData(Context context) throws Exception {
		// Migrate objects
		migrateObjects(context);
		// Migrate relationships
		migrateRelationships(context);
	}

	/**
	 * Migrate employees.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	private void migrateEmployees(Context context) throws Exception {
		// Moves each employee of the source company to the host company, one person per commit.
		System.out.println("Migrating employees...");
		try {
			Company myCompany = getMyCompany(context);
			Company hostCompany = getHostCompany(context);
			// Returns only ids; each person is reopened from its id to read names and links.
			MapList lstPersons = myCompany.getPersons(context, new StringList(DomainConstants.SELECT_ID), "", "");
			System.out.println("Number of person(s): " + lstPersons.size());
			for (int i = 0; i < lstPersons.size(); i++) {
				Map map = (Map)lstPersons.get(i);
				Person person = new Person((String)map.get(DomainConstants.SELECT_ID));
				person.open(context);
				System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "."
					+ person.getRevision());
				// The representative flag is read before the Employee link is removed, and passed
				// on so the host link carries the same flag.
				boolean isRepresentative = person.isRepresentativeFor(context, myCompany.getObjectId());
				// The Employee relationship to the source company is removed before the person is
				// added as employee of the host.
				myCompany.disconnect(context, new RelationshipType(DomainConstants.RELATIONSHIP_EMPLOYEE), true, person);
				hostCompany.addEmployeePerson(context, person.getObjectId(), isRepresentative);
				person.close(context);
				commit(context, false);
			}
			// In trace mode, each moved person is reopened and the name of their current company
			// is printed, as a check after the moves.
			if (getTrace()) {
				System.out.println("Checking employees...");
				for (int i = 0; i < lstPersons.size(); i++) {
					Map map = (Map)lstPersons.get(i);
					Person person = new Person((String)map.get(DomainConstants.SELECT_ID));
					person.open(context);
					System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "."
						+ person.getRevision() + ", company=" + person.getCompany(context).getName());
					person.close(context);
				}
			}
			commit(context, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			System.out.println("... done");
		}
	}

	/**
	 * Migrate members.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	private void migrateMembers(Context context) throws Exception {
		// Moves member links of each person from the source company to the host, one person per
		// commit.
		System.out.println("Migrating members...");
		try {
			Company myCompany = getMyCompany(context);
			Company hostCompany = getHostCompany(context);
			MapList lstPersons = myCompany.getMemberPersons(context, new StringList(DomainConstants.SELECT_ID), "", "");
			System.out.println("Number of person(s): " + lstPersons.size());
			for (int i = 0; i < lstPersons.size(); i++) {
				Map map = (Map)lstPersons.get(i);
				Person person = new Person((String)map.get(DomainConstants.SELECT_ID));
				person.open(context);
				System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "."
					+ person.getRevision());
				// The membership in the source company is removed before the person is added to
				// the host with no roles, so no person is a member of both through this step.
				myCompany.removeMemberPersons(context, new String[] {person.getObjectId()});
				hostCompany.addMemberPerson(context, person.getObjectId(), (String[])null);
				person.close(context);
				commit(context, false);
			}
			if (getTrace()) {
				System.out.println("Checking members...");
				// The check re-queries the host company, so it lists all host members, not only
				// those just moved.
				lstPersons = hostCompany.getMemberPersons(context, new StringList(DomainConstants.SELECT_ID), "", "");
				for (int i = 0; i < lstPersons.size(); i++) {
					Map map = (Map)lstPersons.get(i);
					Person person = new Person((String)map.get(DomainConstants.SELECT_ID));
					person.open(context);
					// Follows Member relationships one level to Company objects and selects only
					// their names.
					MapList lstCompanies = person.getRelatedObjects(context, DomainConstants.RELATIONSHIP_MEMBER,
						"Company", new StringList(DomainConstants.SELECT_NAME), new StringList(), true,
						false, (short)1, "", "");
					// Joins the names with commas, for example HostCo and Other become
					// HostCo,Other.
					String companies = "";
					Iterator it = lstCompanies.iterator();
					while (it.hasNext()) {
						Map mapCompany = (Map)it.next();
						String companyName = (String)mapCompany.get(DomainConstants.SELECT_NAME);
						if (0 < companies.length()) {
							companies += ",";
						}
						companies += companyName;
					}
					System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "."
						+ person.getRevision() + ", companies=" + companies);
					person.close(context);
				}
			}
			commit(context, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			System.out.println("... done");
		}
	}

	/**
	 * Migrate objects.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	private void migrateObjects(Context context) throws Exception {
		// Gives every business object whose altowner1 is the source company name the host company
		// as organization owner.
		System.out.println("Migrating objects...");
		try {
			// Retrieve objects having my company as owner
			String myCompanyName = getMyCompanyName(context);
			String hostCompanyName = getHostCompanyName(context);
			Query query = new Query();
			query.open(context);
			query.setBusinessObjectType("*");
			query.setBusinessObjectName("*");
			query.setBusinessObjectRevision("*");
			query.setOwnerPattern("*");
			query.setVaultPattern("*");
			// All types, names, revisions, owners and vaults are matched, so only the where clause
			// narrows the result; the name is quoted with single quotes.
			query.setWhereExpression("altowner1 == '" + myCompanyName + "'");
			StringList selectedAttributes = new StringList(DomainConstants.SELECT_ID);
			// The iterator reads through this separate frame context while each update and commit
			// goes through the main context.
			Context ctx = context.getFrameContext(MARKER_NAME);
			try {
				ctx.start(false);
				// Results are fetched in pages of 1000, reading only the id.
				QueryIterator it = query.getIterator(ctx, selectedAttributes, (short)1000);
				try {
					while (it.hasNext()) {
						BusinessObjectWithSelect bos = it.next();
						bos.setOrganizationOwner(context, hostCompanyName);
						bos.update(context);
						// One commit after each object; the final commit follows after the query
						// is closed.
						commit(context, false);
					}
				} finally {
					// The iterator is closed first, then the frame context is shut down and the
					// query closed, even when an update throws.
					it.close();
				}
			} finally {
				ctx.shutdown();
				query.close(context);
			}
			commit(context, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			System.out.println("... done");
		}
	}

	/**
	 * Migrate persons vauls.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	private void migratePersonsVault(Context context) throws Exception {
		// Uses the source company, opening it on first use.
		migratePersonsVault(context, getMyCompany(context));
	}

	/**
	 * Migrate persons vauls.
	 * 
	 * @param Context
	 *            context
	 * @param Company
	 *            company
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	private void migratePersonsVault(Context context, Company company) throws Exception {
		System.out.println("Migrating persons vault...");
		try {
			// Only persons whose vault is vplm are listed; the name is selected too, because the
			// MQL command addresses the person by name.
			MapList lstPersons = company.getPersons(context, new StringList(new String[] {
				DomainConstants.SELECT_ID, DomainConstants.SELECT_NAME}), "vault == \"vplm\"");
			System.out.println("Number of person(s): " + lstPersons.size());
			for (int i = 0; i < lstPersons.size(); i++) {
				Map map = (Map)lstPersons.get(i);
				Person person = new Person((String)map.get(DomainConstants.SELECT_ID));
				person.open(context);
				System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "."
					+ person.getRevision());
				person.close(context);
				// The vault is set twice, through Person.setVault and through an MQL modify person
				// command, both to the vault named by vault_eServiceProduction.
				person.setVault(context, new Vault(PropertyUtil.getSchemaProperty("vault_eServiceProduction")));
				MqlUtil.mqlCommand(context, "modify person \""
					+ (String)map.get(DomainConstants.SELECT_NAME) + "\" vault \""
					+ PropertyUtil.getSchemaProperty("vault_eServiceProduction") + "\"");
				person.update(context);
				commit(context, false);
			}
			// The trace check reopens each listed person and prints the vault it now has.
			if (getTrace()) {
				System.out.println("Checking vault...");
				for (int i = 0; i < lstPersons.size(); i++) {
					Map map = (Map)lstPersons.get(i);
					Person person = new Person((String)map.get(DomainConstants.SELECT_ID));
					person.open(context);
					System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "."
						+ person.getRevision() + ", vault=" + person.getVaultName(context));
					person.close(context);
				}
			}
			commit(context, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			System.out.println("... done");
		}
	}

	/**
	 * Migrate preferred security contexts.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	private void migratePreferredSecurityContexts(Context context) throws Exception {
		// Rewrites the preference_VPLMIntegVPLMContext property of each person whose value
		// contains the source company name between dots.
		System.out.println("Migrating preferred security contexts...");
		try {
			String myCompanyName = getMyCompanyName(context);
			String hostCompanyName = getHostCompanyName(context);
			// The MQL list output is requested in tcl form and parsed into one map per person,
			// keyed by the select expressions given in the command.
			MapList lstPersons = TclParser.parse(MqlUtil.mqlCommand(context, "list person * where \"property["
				+ "preference_VPLMIntegVPLMContext" + "].value ~~ '*." + myCompanyName + ".*'\" select "
				+ DomainConstants.SELECT_NAME + " property["
				+ "preference_VPLMIntegVPLMContext" + "].value tcl"));
			for (int i = 0; i < lstPersons.size(); i++) {
				Map map = (Map)lstPersons.get(i);
				String personName = (String)map.get(DomainConstants.SELECT_NAME);
				// This key must match the select expression text in the command above exactly, or
				// the lookup returns null.
				String fn = "property[" + "preference_VPLMIntegVPLMContext" + "].value";
				String securityContextValue = (String)map.get(fn);
				System.out.println("   Person[" + i + "]: " + personName);
				System.out.println("       Security context[" + i + "]: " + securityContextValue);
				// The stored value is prefixed with ctx:: to build the context; for
				// Designer.MyCompany.Standard this gives role Designer and project Standard.
				VPLMSecurityContext securityContext = new VPLMSecurityContext("ctx::" + securityContextValue);
				String roleName = securityContext.getRoleName(context);
				String projectName = securityContext.getProjectName(context);
				// The value is rewritten as role.host.project, for example
				// Designer.HostCo.Standard when the host is HostCo.
				MqlUtil.mqlCommand(context, "modify person \"" + personName + "\" property \""
					+ "preference_VPLMIntegVPLMContext" + "\" value \"" + roleName + "." + hostCompanyName + "."
					+ projectName + "\"");
				commit(context, false);
			}
			if (getTrace()) {
				System.out.println("Checking preferred security contexts...");
				// The check lists persons whose value now contains the host name between dots,
				// which may include persons that were not changed by this step.
				lstPersons = TclParser.parse(MqlUtil.mqlCommand(context, "list person * where \"property["
					+ "preference_VPLMIntegVPLMContext" + "].value ~~ '*." + hostCompanyName + ".*'\" select "
					+ DomainConstants.SELECT_NAME + " property["
					+ "preference_VPLMIntegVPLMContext" + "].value tcl"));
				for (int i = 0; i < lstPersons.size(); i++) {
					Map map = (Map)lstPersons.get(i);
					String personName = (String)map.get(DomainConstants.SELECT_NAME);
					String fn = "property[" + "preference_VPLMIntegVPLMContext" + "].value";
					String securityContextValue = (String)map.get(fn);
					System.out.println("   Person[" + i + "]: " + personName);
					System.out.println("       Security context[" + i + "]: " + securityContextValue);
				}
			}
			commit(context, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			System.out.println("... done");
		}
	}

	/**
	 * Migrate relationships.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	private void migrateRelationships(Context context) throws Exception {
		// Same pattern as migrateObjects, for relationships whose altowner1 is the source company
		// name.
		System.out.println("Migrating relationships...");
		try {
			// Retrieve relationships having my company as owner
			String myCompanyName = getMyCompanyName(context);
			String hostCompanyName = getHostCompanyName(context);
			RelationshipQuery query = new RelationshipQuery();
			query.open(context);
			query.setRelationshipType("*");
			query.setVaultPattern("*");
			query.setWhereExpression("altowner1 == '" + myCompanyName + "'");
			StringList selectedAttributes = new StringList(DomainConstants.SELECT_TYPE);
			// Reads through a separate frame context while updates and commits go through the main
			// context.
			Context ctx = context.getFrameContext(MARKER_NAME);
			try {
				ctx.start(false);
				RelationshipQueryIterator it = query.getIterator(ctx, selectedAttributes, (short)1000);
				try {
					while (it.hasNext()) {
						RelationshipWithSelect rws = it.next();
						// Hands the host company name to setOwnership; the other arguments are
						// passed as false, true, false and null.
						rws.setOwnership(context, false, true, false, null, hostCompanyName, null);
						rws.update(context);
						commit(context, false);
					}
				} finally {
					it.close();
				}
			} finally {
				// Shut down and closed in finally, as in migrateObjects.
				ctx.shutdown();
				query.close(context);
			}
			commit(context, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			System.out.println("... done");
		}
	}

	/**
	 * Migrate Admin security contexts.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	protected void migrateAdminSecurityContexts(Context context) throws Exception {
		// Renames each admin security context of the source company to role.host.project and moves
		// its parent from the source to the host.
		System.out.println("Migrating admin security contexts...");
		try {
			Company myCompany = getMyCompany(context);
			Company hostCompany = getHostCompany(context);
			// The lookup uses the pattern * and selects only names; these names are used as role
			// names in the MQL rename below.
			MapList lstSecurityContexts = VPLMSecurityContext.getSecurityContexts(context, myCompany, "*",
				new StringList(DomainConstants.SELECT_NAME), "");
			System.out.println("Number of admin security context(s): " + lstSecurityContexts.size());
			for (int i = 0; i < lstSecurityContexts.size(); i++) {
				Map map = (Map)lstSecurityContexts.get(i);
				String securityContextName = (String)map.get(DomainConstants.SELECT_NAME);
				System.out.println("   Admin Security context[" + i + "]: " + securityContextName);
				VPLMSecurityContext securityContext = new VPLMSecurityContext(securityContextName);
				securityContext.open(context);
				String roleName = securityContext.getRoleName(context);
				String projectName = securityContext.getProjectName(context);
				// Only role and project are needed, so the context is closed before the rename.
				securityContext.close(context);
				// Rename security context.
				String newSecurityContextName = roleName + "." + hostCompany.getName() + "." + projectName;
				MapList lstExistingSecurityContexts = VPLMSecurityContext.getSecurityContexts(context,
					"ctx::" + newSecurityContextName, new StringList(DomainConstants.SELECT_NAME), "");
				// The context is skipped only when the lookup returns exactly one entry named
				// ctx:: plus the new name; any other result leads to the rename.
				if (lstExistingSecurityContexts != null && (lstExistingSecurityContexts.size() == 1)
					&& ((Map)lstExistingSecurityContexts.get(0)) != null
					&& ((String)((Map)lstExistingSecurityContexts.get(0)).get(DomainConstants.SELECT_NAME))
						.equals("ctx::" + newSecurityContextName)) {
					System.out.println("      Warning: Security context ctx::" + newSecurityContextName
						+ " already exists - skipped");
				} else {
					// One MQL command renames the role, removes the source company as parent and
					// sets role, host company and project as parents.
					MqlUtil.mqlCommand(context, "modify role \"" + securityContextName + "\" name \"ctx::"
						+ newSecurityContextName + "\" remove parent \"" + _myCompanyName + "\" parent \"" + roleName
						+ "\",\"" + hostCompany.getName() + "\",\"" + projectName + "\"");
					// A commit is made only after a rename; skipped contexts add none.
					commit(context, false);
				}
			}
			if (getTrace()) {
				System.out.println("Checking admin security contexts...");
				// The check lists the admin contexts now found under the host company, with the
				// organization each one reports.
				lstSecurityContexts = VPLMSecurityContext.getSecurityContexts(context, hostCompany, "*",
					new StringList(DomainConstants.SELECT_NAME), "");
				for (int i = 0; i < lstSecurityContexts.size(); i++) {
					Map map = (Map)lstSecurityContexts.get(i);
					String securityContextName = (String)map.get(DomainConstants.SELECT_NAME);
					VPLMSecurityContext securityContext = new VPLMSecurityContext(securityContextName);
					securityContext.open(context);
					System.out.println("   Admin Security context[" + i + "]: "
						+ securityContext.getName(context) + ", organization="
						+ securityContext.getOrganizationName(context));
					securityContext.close(context);
				}
			}
			commit(context, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			System.out.println("... done");
		}
	}

	/**
	 * Migrate security contexts.
	 * 
	 * @param Context
	 *            context
	 * @return void
	 * @exception Exception
	 *                if the migration fails
	 */
	protected void migrateSecurityContexts(Context context) throws Exception {
		// Moves each security context linked to the source company through Security Context
		// Organization to the host company and renames it.
		System.out.println("Migrating security contexts...");
		try {
			String myCompanyName = getMyCompanyName(context);
			Company hostCompany = getHostCompany(context);
			String hostCompanyName = getHostCompanyName(context);
			// Selects the context id and the id of its organization connection; the where clause
			// compares the connected organization's name with the source name.
			MapList lstSecurityContexts = SecurityContext.getSecurityContexts(context, "*", new StringList(new String[] {
				DomainConstants.SELECT_ID, "from[Security Context Organization].id"}), "from[Security Context Organization].to.name" + " == \""
					+ myCompanyName + "\"");
			System.out.println("Number of security context(s): " + lstSecurityContexts.size());
			for (int i = 0; i < lstSecurityContexts.size(); i++) {
				Map map = (Map)lstSecurityContexts.get(i);
				String securityContextId = (String)map.get(DomainConstants.SELECT_ID);
				SecurityContext securityContext = new SecurityContext(securityContextId);
				securityContext.open(context);
				String securityContextName = securityContext.getName(context);
				System.out.println("   Security context[" + i + "]: " + securityContextName);
				String roleName = securityContext.getRoleName(context);
				String projectName = securityContext.getProjectName(context);
				// Change connection's organization and rename security
				// context.
				String newSecurityContextName = roleName + "." + hostCompanyName + "." + projectName;
				boolean migrationPerformed = false;
				if (!SecurityContext.doesSecurityContextExists(context, newSecurityContextName)) {
					// Set organization
					securityContext.setOrganizationName(context, hostCompanyName);
					// Modify connection
					MqlUtil.mqlCommand(context, "modify connection \""
						+ (String)map.get("from[Security Context Organization].id") + "\" to \"" + hostCompany.getId(context)
						+ "\"");
					// Rename role
					MqlUtil.mqlCommand(context, "modify role \"" + "ctx::" + securityContextName
						+ "\" name \"" + "ctx::" + newSecurityContextName + "\" remove parent \""
						+ myCompanyName + "\" parent \"" + roleName + "\",\"" + hostCompanyName + "\",\""
						+ projectName + "\"");
					// Update
					securityContext.update(context);
					migrationPerformed = true;
				} else {
					System.out.println("      Warning: Security context " + newSecurityContextName
						+ " already exists - skipped");
				}
				securityContext.close(context);
				// A commit is made only after a migration; contexts that already exist under the
				// new name are skipped without one.
				if (migrationPerformed) {
					commit(context, false);
				}
			}
			if (getTrace()) {
				System.out.println("Checking security contexts...");
				// The check re-queries contexts connected to the host name and prints type, name,
				// revision and organization for each.
				lstSecurityContexts = SecurityContext.getSecurityContexts(context, "*", new StringList(new String[] {
					DomainConstants.SELECT_ID, "from[Security Context Organization].id"}), "from[Security Context Organization].to.name"
					+ " == \"" + hostCompanyName + "\"");
				for (int i = 0; i < lstSecurityContexts.size(); i++) {
					Map map = (Map)lstSecurityContexts.get(i);
					SecurityContext securityContext = new SecurityContext((String)map.get(DomainConstants.SELECT_ID));
					securityContext.open(context);
					System.out.println("   Security context[" + i + "]: " + securityContext.getType(context) + "."
						+ securityContext.getName(context) + "." + securityContext.getRevision() + ", organization="
						+ securityContext.getOrganizationName(context));
					securityContext.close(context);
				}
			}
			commit(context, true);
		} catch (Exception ex) {
			throw ex;
		} finally {
			System.out.println("... done");
		}
	}

	@Override
	protected void parseArguments(Context context, String[] args) throws Exception {
		// Starts a new list on each call. Options that take a value move i past it; for example,
		// -mycompany Acme -company B -trace sets the source to Acme, lists B and turns trace on.
		_lstCompanyName = new Vector();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-mycompany")) {
				i++;
				// A value option given as the last argument has nothing after it and fails with
				// IllegalArgumentException.
				if (i < args.length) {
					_myCompanyName = args[i];
					System.out.println("Warning: using company " + _myCompanyName + " instead of "
						+ COMPANY_MYCOMPANY);
				} else {
					throw new IllegalArgumentException("Value expected for argument " + "-mycompany");
				}
			} else if (args[i].equals("-company")) {
				i++;
				if (i < args.length) {
					_lstCompanyName.add(args[i]);
				} else {
					throw new IllegalArgumentException("Value expected for argument " + "-company");
				}
			} else if (args[i].equals("-force")) {
				setIgnoreMarker(true);
			} else if (args[i].equals("-transaction-size")) {
				i++;
				if (i < args.length) {
					// Integer.parseInt throws NumberFormatException for a value that is not a
					// number.
					setTransactionsize(Integer.parseInt(args[i]));
				} else {
					throw new IllegalArgumentException("Value expected for argument "
						+ "-transaction-size");
				}
			} else if (args[i].equals("-trace")
				|| args[i].equals("-verbose")) {
				setTrace(true);
			} else if (args[i].equals("-simul")
				|| args[i].equals("-simulate")) {
				setSimulate(true);
			} else {
				// Any unrecognised argument prints the usage text and stops parsing with an
				// exception.
				System.err.println("Unknown argument " + args[i]);
				System.out.println("usage: MigrateCompany [[" + "-company" + " name]...] ["
					+ "-simulate" + "] [" + "-transaction-size" + "=1000]");
				throw new IllegalArgumentException("Unknown argument " + args[i]);
			}
		}
	}

	/**
	 * Method to set my company name.
	 * 
	 * @param String
	 *            name
	 * @return void
	 * @exception Exception
	 *                if the operation fails
	 */
	protected void setMyCompanyName(String name) throws Exception {
		// Only has an effect if called before the first getMyCompany, which caches the company it
		// resolves.
		_myCompanyName = name;
	}
}
