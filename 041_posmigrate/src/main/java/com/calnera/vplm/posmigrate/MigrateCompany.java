/*
 * Moves everything owned by an old company (by default the one named MyCompany) over to the host
 * company. It then moves the vaults of that company and of any extra companies named on the
 * command line. parseArguments fills the old-company name and the extra-company list, plus the
 * inherited trace, simulate, force and transaction-size settings. execute then runs the steps in a
 * fixed order: object and relationship ownership, person vaults, members, employees, preferred
 * security contexts, security-context roles, admin security-context roles and the company vault,
 * and finally it demotes the old company. The old and host Company objects are looked up once and
 * cached in fields that every step shares. Each step logs to standard output, commits after every
 * changed item, commits again with true when its loop ends, and with trace on re-reads and prints
 * the result.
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
 * Extends MigrateBase, whose commit, getTrace and setter methods are used here for committing,
 * tracing and the command-line switches.
 */
public class MigrateCompany extends MigrateBase
{
	/**
	 * Default old company name, also quoted in the -mycompany warning.
	 */
	protected static final String COMPANY_MYCOMPANY = "MyCompany";
	/**
	 * Only an old company in this lifecycle state is demoted at the end of execute.
	 */
	private static final String STATE_ACTIVE = "Active";

	/**
	 * Marker name, also used to get the frame context of the queries.
	 */
	private static final String MARKER_NAME = MigrateCompany.class.getSimpleName();

	/**
	 * Company to be made host company.
	 * Cache to avoid re-connecting to database when this information is needed again.
	 */
	private String _hostCompanyName = null;
	/**
	 * Opened once by getHostCompany and kept open for every later step; _hostCompanyName is read
	 * from it on first use.
	 */
	private Company _hostCompany = null;
	/**
	 * Company from which migration is done.
	 */
	private String _myCompanyName = COMPANY_MYCOMPANY;
	/**
	 * Cache to avoid re-connecting to database when this information is needed again.
	 */
	private Company _myCompany = null;

	/**
	 * Specified companies to migrate from.
	 */
	private Vector _lstCompanyName = null;

	/**
	 * constructor.
	 */
	public MigrateCompany()
	{
		super();
	}

	/**
	 * Notify a company must be migrated.
	 * 
	 * @param name
	 */
	protected void addCompanyName(String name)
	{
		// Created lazily, but parseArguments in this class replaces the list with a fresh one, so
		// names added before it runs are dropped.
		if (_lstCompanyName == null)
			_lstCompanyName = new Vector();
		_lstCompanyName.add(name);
	}

	/**
	 * Company migration.
	 * 
	 * @param context
	 * @exception Exception
	 * @see com.calnera.vplm.posmigrate.MigrateBase#execute(matrix.db.Context)
	 */
	protected void execute(Context context) throws Exception
	{
		Company myCompany = null;
		try
		{
			// A missing old company is only a warning: all of its migration steps are skipped, but
			// the listed companies below are still processed.
			myCompany = getMyCompany(context);
		}
		catch (Exception exception)
		{
			System.out.println("Warning: company " + _myCompanyName + " not found");
		}
		System.out.println("Using host company: " + getHostCompanyName(context));
		if (myCompany != null)
		{
			// Names are compared so that a host company given as the old company is left alone.
			// Preferred contexts run before the role renames because they rebuild a
			// VPLMSecurityContext from the old stored name. Admin contexts run after the regular
			// ones, so a name that step has taken is detected and skipped. The old company is
			// demoted only when it is in the Active state, after its vault switch.
			if (!getHostCompany(context).getInfo(context, "name").equals(myCompany.getInfo(context, "name")))
			{
				// migrate objects belonging to MyCompany (update owner organization)
				migrateData(context);

				// change vault of existing persons that have MyCompany as default
				migratePersonsVault(context);
				// migrate members
				migrateMembers(context);

				// migrate employees
				migrateEmployees(context);

				// processing preferred security contexts
				migratePreferredSecurityContexts(context);

				// processing security context roles
				migrateSecurityContexts(context);

				// processing administrator security context roles
				migrateAdminSecurityContexts(context);

				// switch vault
				migrateCompanyVault(context, getHostCompany(context));

				// demote my company
				if (myCompany.getInfo(context, "current").equals(STATE_ACTIVE))
					myCompany.demote(context);
			}
			else
			{
				System.out.println("Info: " + myCompany.getInfo(context, "name") + " is already set as host company");
				System.out.println("Migration of company " + myCompany.getInfo(context, "name") + " skipped");
			}

		}
		// for each specified company, switch its vault
		for (int i = 0; i < _lstCompanyName.size(); i++)
		{
			// getCompany throws when a name matches nothing, which stops the loop for the
			// remaining companies; the names come from the -company options.
			Company company = getCompany(context, (String)_lstCompanyName.get(i));
			// Opened so that getName and getVault in migrateCompanyVault can be read, and closed
			// after both steps.
			company.open(context);
			// migrate existing persons that have this company as default
			migratePersonsVault(context, company);
			// migrate the vault of the company
			migrateCompanyVault(context, company);
			company.close(context);
		}

	}

	/**
	 * 
	 * @see com.calnera.vplm.posmigrate.MigrateBase#getBanner()
	 */
	protected String getBanner()
	{
		return "Company migration batch tool starting...";
	}

	/**
	 * Utility to get a company object.
	 * 
	 * @param context
	 * @param name
	 * @return
	 * @throws Exception
	 */
	private static Company getCompany(Context context, String name) throws Exception
	{
		// Only the id is selected, and the first match is used even when several companies match
		// the name.
		StringList selectable = new StringList(1);
		selectable.addElement("id");
		MapList lstCompany = Company.getCompanies(context, name, selectable, null);

		if (0 < lstCompany.size())
		{
			Map mapCompany = lstCompany.get(0);
			return new Company((String)mapCompany.get("id"));
		}
		// Reached when the lookup returns no rows, e.g. for a mistyped -mycompany value.
		throw new Exception("Company " + name + " not found");
	}
	/**
	 * Get the new owner of all migrated objects.
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	protected Company getHostCompany(Context context) throws Exception
	{
		// The host is resolved and opened on the first call only; later calls, including
		// getHostCompanyName, reuse the open object.
		if (_hostCompany == null)
		{
			_hostCompany = new Company(Company.getHostCompany(context));
			_hostCompany.open(context);
		}
		return _hostCompany;
	}
	/**
	 * Get the name of host company.
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	protected String getHostCompanyName(Context context) throws Exception
	{
		if (_hostCompanyName == null)
		{
			_hostCompanyName = getHostCompany(context).getInfo(context, "name");
		}
		return _hostCompanyName;
	}

	/**
	 * Utility to recognize a marker.
	 * 
	 * @return
	 */
	protected String getMarkerName()
	{
		// Returns this class's simple name; MigrateCompany2 overrides it with its own.
		return MARKER_NAME;
	}
	/**
	 * Get the old owner of migrated objects.
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	protected Company getMyCompany(Context context) throws Exception
	{
		// Cached only after a successful lookup, so after a failure any later call looks up the
		// company and throws again.
		if (_myCompany == null)
		{
			_myCompany = getCompany(context, _myCompanyName);
			_myCompany.open(context);
		}
		return _myCompany;
	}
	/**
	 * Get the name of the old owner of migrated objects.
	 * 
	 * @param context
	 * @return
	 * @throws Exception
	 */
	protected String getMyCompanyName(Context context) throws Exception
	{
		// Returns the configured name without touching the database, so it works even when the
		// company is missing; the context argument is not read.
		return _myCompanyName;
	}

	/**
	 * Switching to a new vault for a company.
	 * 
	 * @param context
	 * @param company
	 * @throws Exception
	 */

	private void migrateCompanyVault(Context context, Company company) throws Exception
	{
		System.out.println("Migrating vault of company " + company.getName() + "...");

		try
		{
			// A company stored in the vault named vplm is moved to the vault named by the
			// vault_eServiceProduction schema property; any other primary vault is left in place.
			if (company.getVault().equals("vplm"))
				company.setVault(context, new Vault(PropertyUtil.getSchemaProperty("vault_eServiceProduction")));

			// vplm becomes the secondary vault whether or not the primary vault changed.
			company.setSecondaryVaults(context, "vplm");
			commit(context, true);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// Printed on success and on failure alike, since the rethrown exception passes through
			// finally.
			System.out.println("... done");
		}
	}

	/**
	 * Update owner organization of all migrated objects.
	 * 
	 * @param context
	 * @throws Exception
	 */

	private void migrateData(Context context) throws Exception
	{
		// Objects first, then relationships; both are selected by an altowner1 value equal to the
		// old company name.
		migrateObjects(context);
		migrateRelationships(context);
	}

	/**
	 * Migrating employees of a company
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void migrateEmployees(Context context) throws Exception
	{
		System.out.println("Migrating employees...");

		try
		{
			Company myCompany = getMyCompany(context);
			Company newCompany = getHostCompany(context);

			// get all the persons of this company
			StringList selectable = new StringList(1);
			selectable.addElement("id");
			// The person list is read from the old company with empty where clauses before any
			// person is moved, so the disconnections below do not change what the loop visits.
			MapList lstPerson = myCompany.getPersons(context, selectable, "", "");
			System.out.println("Number of person(s): " + lstPerson.size());
			for (int i = 0; i < lstPerson.size(); i++)
			{
				Map mapPerson = lstPerson.get(i);
				Person person = new Person((String)mapPerson.get("id"));
				person.open(context);
				System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "." + person.getRevision());

				// set new company
				boolean isRepresentative = person.isRepresentativeFor(context, myCompany.getObjectId());
				// The representative flag was read before this disconnect, while the person was
				// still linked to the old company, and addEmployeePerson passes it on to the host
				// company.
				myCompany.disconnect(context, new RelationshipType(DomainConstants.RELATIONSHIP_EMPLOYEE), true, person);
				newCompany.addEmployeePerson(context, person.getObjectId(), isRepresentative);

				person.close(context);
				// One commit per person, followed by the final commit(context, true) after the
				// loop.
				commit(context, false);
			}

			// compare employees
			if (getTrace())
			{
				System.out.println("Checking employees...");
				// Re-reads each person from the original id list and prints the company that
				// getCompany now reports, e.g. HostCo after a successful move.
				for (int i = 0; i < lstPerson.size(); i++)
				{
					Map mapPerson = lstPerson.get(i);
					Person person = new Person((String)mapPerson.get("id"));
					person.open(context);
					System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "." + person.getRevision() + ", company="
							+ person.getCompany(context).getName());
					person.close(context);
				}
			}
			commit(context, true);

		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			System.out.println("... done");
		}
	}
	/**
	 * Migrating members of a company
	 * 
	 * @param context
	 * @throws Exception
	 */

	private void migrateMembers(Context context) throws Exception
	{
		System.out.println("Migrating members...");
		try
		{
			Company myCompany = getMyCompany(context);
			Company newCompany = getHostCompany(context);

			// get all the member persons of this company
			StringList selectable = new StringList(1);
			selectable.addElement("id");
			MapList lstPerson = myCompany.getMemberPersons(context, selectable, "", "");
			System.out.println("Number of person(s): " + lstPerson.size());
			for (int i = 0; i < lstPerson.size(); i++)
			{
				Map mapPerson = lstPerson.get(i);
				Person person = new Person((String)mapPerson.get("id"));
				person.open(context);
				System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "." + person.getRevision());

				// set new company
				myCompany.removeMemberPersons(context, new String[] { person.getObjectId() });
				// The person leaves the old company's members before being added to the host
				// company's members with a null String[] argument.
				newCompany.addMemberPerson(context, person.getObjectId(), (String[])null);

				person.close(context);
				commit(context, false);
			}

			// check members
			if (getTrace())
			{
				System.out.println("Checking members...");
				// The check lists the host company's members, not the original list, so persons
				// who were already members there are shown too.
				lstPerson = newCompany.getMemberPersons(context, selectable, "", "");
				for (int i = 0; i < lstPerson.size(); i++)
				{
					Map mapPerson = lstPerson.get(i);
					Person person = new Person((String)mapPerson.get("id"));
					person.open(context);
					// For each member, fetches the names of the Company objects one level away
					// over the Member relationship.
					MapList lstCompany = person.getRelatedObjects(context, DomainConstants.RELATIONSHIP_MEMBER, "Company", new StringList(
							new String[] { "name" }), new StringList(), true, false, (short)1, "", "");

					String strNames = "";
					for (Iterator iterator = lstCompany.iterator(); iterator.hasNext();)
					{
						Map mapCompany = (Map)iterator.next();
						String name = (String)mapCompany.get("name");

						// Joins the names with commas, e.g. companies A and B give A,B; a person
						// with none prints an empty list.
						if (0 < strNames.length())
							strNames += ",";
						strNames += name;

					}
					System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "." + person.getRevision() + ", companies="
							+ strNames);
					person.close(context);
				}
			}
			commit(context, true);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			System.out.println("... done");
		}
	}

	/**
	 * Updating ownership of business objects. Specific to company migration.
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void migrateObjects(Context context) throws Exception
	{
		System.out.println("Migrating objects...");
		try
		{
			String myCompanyName = getMyCompanyName(context);
			String hostCompanyName = getHostCompanyName(context);

			Query query = new Query();
			query.open(context);
			query.setBusinessObjectType("*");
			query.setBusinessObjectName("*");
			query.setBusinessObjectRevision("*");
			query.setOwnerPattern("*");
			query.setVaultPattern("*");
			// Every type, name, revision, owner and vault is matched, and only the where clause
			// narrows the result, e.g. altowner1 == 'MyCompany'.
			query.setWhereExpression("altowner1 == '" + myCompanyName + "'");

			StringList busSelects = new StringList(1);
			busSelects.addElement("id");

			// The query reads through a frame context keyed by the marker name, while each update
			// goes through the caller's context. The finally blocks close the iterator, shut that
			// context down and close the query even if an update fails.
			Context authorizedContext = context.getFrameContext(MARKER_NAME);
			try
			{
				authorizedContext.start(false);

				// Results are fetched in pages of 1000 with only the id selected.
				QueryIterator queryItr = query.getIterator(authorizedContext, busSelects, (short)1000);

				try
				{
					while (queryItr.hasNext())
					{
						BusinessObjectWithSelect object = queryItr.next();

						// The organization owner becomes the host company name, and each object is
						// updated and committed on its own.
						object.setOrganizationOwner(context, hostCompanyName);
						object.update(context);

						commit(context, false);
					}
				}
				finally
				{
					queryItr.close();
				}
			}
			finally
			{
				authorizedContext.shutdown();
				query.close(context);
			}

			commit(context, true);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			System.out.println("... done");
		}
	}
	/**
	 * Specific to vault change.
	 * 
	 * @param context
	 * @throws Exception
	 */

	private void migratePersonsVault(Context context) throws Exception
	{
		Company myCompany = getMyCompany(context);

		migratePersonsVault(context, myCompany);
	}
	/**
	 * Specific to vault change.
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void migratePersonsVault(Context context, Company company) throws Exception
	{
		System.out.println("Migrating persons vault...");
		try
		{
			// get all the persons of this company
			StringList selectable = new StringList(2);
			selectable.addElement("id");
			selectable.addElement("name");
			// Selects only persons of the given company whose vault is vplm, so a second run finds
			// none of the persons already moved.
			MapList lstPerson = company.getPersons(context, selectable, "vault == \"vplm\"");
			System.out.println("Number of person(s): " + lstPerson.size());
			for (int i = 0; i < lstPerson.size(); i++)
			{
				Map mapPerson = lstPerson.get(i);
				Person person = new Person((String)mapPerson.get("id"));
				// The person is opened only to print its type, name and revision, and closed
				// before the vault change.
				person.open(context);
				System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "." + person.getRevision());
				person.close(context);

				// change vault
				person.setVault(context, new Vault(PropertyUtil.getSchemaProperty("vault_eServiceProduction")));
				// Besides setVault on the business object, the person admin object of the same
				// name gets the same vault through MQL; both use the vault_eServiceProduction
				// schema property.
				MqlUtil.mqlCommand(context, "modify person $1 vault $2", new String[] { (String)mapPerson.get("name"),
						PropertyUtil.getSchemaProperty("vault_eServiceProduction") });
				person.update(context);
				commit(context, false);
			}

			// check vaults
			if (getTrace())
			{
				System.out.println("Checking vault...");
				for (int i = 0; i < lstPerson.size(); i++)
				{
					Map mapPerson = lstPerson.get(i);
					Person person = new Person((String)mapPerson.get("id"));
					person.open(context);
					System.out.println("   Person[" + i + "]: " + person.getTypeName() + "." + person.getName() + "." + person.getRevision() + ", vault="
							+ person.getVaultName(context));
					person.close(context);
				}
			}
			commit(context, true);

		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			System.out.println("... done");
		}
	}
	/**
	 * Updating preferred security contexts of persons. Specific to company migration.
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void migratePreferredSecurityContexts(Context context) throws Exception
	{
		System.out.println("Migrating preferred security contexts...");
		try
		{
			String myCompanyName = getMyCompanyName(context);
			String hostCompanyName = getHostCompanyName(context);

			// Finds persons whose preferred context contains the old company between dots, e.g.
			// Designer.MyCompany.Standard. The list command returns tcl text, which TclParser
			// turns into one map per person keyed by the select names.
			String strWhere = "property[preference_VPLMIntegVPLMContext].value ~~'*." + myCompanyName + ".*'";
			String strBusSelects = MqlUtil.mqlCommand(context, "list person $1 where $2 select $3 $4 tcl", new String[] { "*",
					strWhere, "name", "property[preference_VPLMIntegVPLMContext].value" });
			MapList lstSecCtx = TclParser.parse(strBusSelects);
			for (int i = 0; i < lstSecCtx.size(); i++)
			{
				Map map = lstSecCtx.get(i);

				String strPersonName = (String)(map.get("name"));

				String strSecCtxName = (String)map.get("property[preference_VPLMIntegVPLMContext].value");
				System.out.println("   Person[" + i + "]: " + strPersonName);
				System.out.println("       Security context[" + i + "]: " + strSecCtxName);

				// The stored value carries no ctx:: prefix, so the prefix is added to build the
				// context whose role and project are read.
				VPLMSecurityContext secCtx = new VPLMSecurityContext("ctx::" + strSecCtxName);
				String strRoleName = secCtx.getRoleName(context);
				String strProjectName = secCtx.getProjectName(context);

				String mqlCommand = "modify person $1 property $2 value $3";
				// Rebuilds the value as role.host.project, e.g. Designer.MyCompany.Standard
				// becomes Designer.HostCo.Standard.
				String newSecCtxName = strRoleName + "." + hostCompanyName + "." + strProjectName;
				String[] args = { strPersonName, "preference_VPLMIntegVPLMContext", newSecCtxName };
				MqlUtil.mqlCommand(context, mqlCommand, args);
				commit(context, false);
			}

			// check preferred security contexts
			if (getTrace())
			{
				System.out.println("Checking preferred security contexts...");
				// The trace check lists persons whose value now contains the host company name
				// between dots.
				strWhere = "property[preference_VPLMIntegVPLMContext].value ~~ '*." + hostCompanyName + ".*'";
				strBusSelects = MqlUtil.mqlCommand(context, "list person $1 where $2 select $3 $4 tcl", new String[] { "*",
						strWhere, "name", "property[preference_VPLMIntegVPLMContext].value" });
				lstSecCtx = TclParser.parse(strBusSelects);
				for (int i = 0; i < lstSecCtx.size(); i++)
				{
					Map map = lstSecCtx.get(i);
					System.out.println("   Person[" + i + "]: " + (String)(map.get("name")));
					System.out.println("       Security context[" + i + "]: "
							+ (String)map.get("property[preference_VPLMIntegVPLMContext].value"));

				}
			}
			commit(context, true);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			System.out.println("... done");
		}
	}
	/**
	 * Updating ownership of relationships. Specific to company migration.
	 * 
	 * @param context
	 * @throws Exception
	 */
	private void migrateRelationships(Context context) throws Exception
	{
		System.out.println("Migrating relationships...");
		try
		{
			String myCompanyName = getMyCompanyName(context);
			String hostCompanyName = getHostCompanyName(context);

			RelationshipQuery query = new RelationshipQuery();
			query.open(context);
			query.setRelationshipType("*");
			query.setVaultPattern("*");
			// As in migrateObjects, relationships of every type in every vault are selected by
			// altowner1.
			query.setWhereExpression("altowner1 == '" + myCompanyName + "'");

			StringList relSelects = new StringList(1);
			relSelects.addElement("type");

			Context authorizedContext = context.getFrameContext(MARKER_NAME);
			try
			{
				authorizedContext.start(false);

				// Only the type is selected, and results come in pages of 1000.
				RelationshipQueryIterator queryItr = query.getIterator(authorizedContext, relSelects, (short)1000);
				try
				{
					while (queryItr.hasNext())
					{
						RelationshipWithSelect relationship = queryItr.next();
						// The host company name is passed to setOwnership, and each relationship
						// is updated and committed on its own, as objects are.
						relationship.setOwnership(context, false, true, false, null, hostCompanyName, null);
						relationship.update(context);

						commit(context, false);
					}
				}
				finally
				{
					queryItr.close();
				}
			}
			finally
			{
				authorizedContext.shutdown();
				query.close(context);
			}
			commit(context, true);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			System.out.println("... done");

		}
	}

	/**
	 * @param context
	 * @throws Exception
	 */
	protected void migrateAdminSecurityContexts(Context context) throws Exception
	{
		System.out.println("Migrating admin security contexts...");
		try
		{

			Company myCompany = getMyCompany(context);
			Company hostCompany = getHostCompany(context);

			// get all the admin security contexts of this company
			StringList selectable = new StringList("name");
			// Reads the old company's admin contexts through VPLMSecurityContext, selecting only
			// the name.
			MapList lstAdminSecCtx = VPLMSecurityContext.getSecurityContexts(context, myCompany, "*", selectable, "");

			System.out.println("Number of admin security context(s): " + lstAdminSecCtx.size());
			for (int i = 0; i < lstAdminSecCtx.size(); i++)
			{
				Map mapAdminSecCtx = lstAdminSecCtx.get(i);
				String adminSecCtxName = (String)mapAdminSecCtx.get("name");
				System.out.println("   Admin Security context[" + i + "]: " + adminSecCtxName);
				VPLMSecurityContext vplmAdminSecCtx = new VPLMSecurityContext(adminSecCtxName);
				vplmAdminSecCtx.open(context);

				String strRoleName = vplmAdminSecCtx.getRoleName(context);
				String strProjectName = vplmAdminSecCtx.getProjectName(context);

				vplmAdminSecCtx.close(context);

				// The new name is role.host.project, using the name of the open host Company
				// object.
				String newAdminSecCtxName = strRoleName + "." + hostCompany.getName() + "." + strProjectName;

				// Looks up ctx:: plus the new name. The context is skipped only when exactly one
				// row comes back with exactly that name, so zero or several rows lead to the
				// rename.
				MapList lstExistingSecCtx = VPLMSecurityContext.getSecurityContexts(context, "ctx::" + newAdminSecCtxName, selectable, "");
				Map ctxData = null;
				if ((lstExistingSecCtx != null) && (lstExistingSecCtx.size() == 1) && ((ctxData = lstExistingSecCtx.get(0)) != null)
						&& ((String)ctxData.get("name")).equals("ctx::" + newAdminSecCtxName))
				{

					System.out.println("      Warning: Security context ctx::" + newAdminSecCtxName + " already exists - skipped");
				}
				else
				{
					// Renames the role and swaps the old company parent for role, host company and
					// project parents. The listed name is passed as returned, while the new name
					// gets the ctx:: prefix.
					MqlUtil.mqlCommand(context, "modify role $1 name $2 remove parent $3 parent $4,$5,$6", new String[] { adminSecCtxName,
							"ctx::" + newAdminSecCtxName, _myCompanyName, strRoleName, hostCompany.getName(), strProjectName });
					commit(context, false);
				}
			}

			// compare admin security contexts
			if (getTrace())
			{
				System.out.println("Checking admin security contexts...");
				// The trace check lists the host company's admin contexts with their organization.
				lstAdminSecCtx = VPLMSecurityContext.getSecurityContexts(context, hostCompany, "*", selectable, "");

				for (int i = 0; i < lstAdminSecCtx.size(); i++)
				{
					Map mapAdminSecCtx = lstAdminSecCtx.get(i);
					String adminSecCtxName = (String)mapAdminSecCtx.get("name");
					VPLMSecurityContext vplmAdminSecCtx = new VPLMSecurityContext(adminSecCtxName);
					vplmAdminSecCtx.open(context);
					System.out.println("   Admin Security context[" + i + "]: " + vplmAdminSecCtx.getName(context) + ", organization="
							+ vplmAdminSecCtx.getOrganizationName(context));
					vplmAdminSecCtx.close(context);
				}
			}
			commit(context, true);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			System.out.println("... done");
		}
	}

	/**
	 * @param context
	 * @throws Exception
	 */
	protected void migrateSecurityContexts(Context context) throws Exception
	{
		System.out.println("Migrating security contexts...");
		try
		{

			String myCompanyName = getMyCompanyName(context);
			Company hostCompany = getHostCompany(context);
			String hostCompanyName = getHostCompanyName(context);
			// get all the security contexts of this company
			StringList objectSelects = new StringList(2);
			objectSelects.addElement("id");
			// The id of the Security Context Organization connection is selected so that it can
			// later be pointed at the host company.
			objectSelects.addElement("from[Security Context Organization].id");
			// Keeps only contexts whose Security Context Organization connection leads to an
			// object named like the old company.
			final String strWhere = "from[Security Context Organization].to.name == \"" + myCompanyName + "\"";
			MapList lstSecCtx = SecurityContext.getSecurityContexts(context, "*", objectSelects, strWhere);
			System.out.println("Number of security context(s): " + lstSecCtx.size());
			for (int i = 0; i < lstSecCtx.size(); i++)
			{
				Map mapSecCtx = lstSecCtx.get(i);
				String secCtxId = (String)(mapSecCtx.get("id"));
				SecurityContext secCtx = new SecurityContext(secCtxId);
				secCtx.open(context);
				String oldSecCtxName = secCtx.getName(context);
				System.out.println("   Security context[" + i + "]: " + oldSecCtxName);

				String strRoleName = secCtx.getRoleName(context);
				String strProjectName = secCtx.getProjectName(context);

				// E.g. role Designer and project Standard give Designer.HostCo.Standard.
				String newSecCtxName = strRoleName + "." + hostCompanyName + "." + strProjectName;

				boolean bFlag = false;
				// A context is changed only when the new name is free; otherwise it stays under
				// the old company and a warning is printed.
				if (!SecurityContext.doesSecurityContextExists(context, newSecCtxName))
				{
					// Three changes move the context together: its organization name, its
					// organization connection re-pointed to the host company's id, and its ctx::
					// role renamed and reparented. update then saves the object.
					secCtx.setOrganizationName(context, hostCompanyName);

					MqlUtil.mqlCommand(context, "modify connection $1 to $2", new String[] { (String)mapSecCtx
							.get("from[Security Context Organization].id"), hostCompany.getId(context) });

					MqlUtil.mqlCommand(context, "modify role $1 name $2 remove parent $3 parent $4,$5,$6", new String[] { "ctx::" + oldSecCtxName,
							"ctx::" + newSecCtxName, myCompanyName, strRoleName, hostCompanyName, strProjectName });

					secCtx.update(context);
					bFlag = true;
				}
				else
					System.out.println("      Warning: Security context " + newSecCtxName + " already exists - skipped");

				secCtx.close(context);

				// Commits only when something changed, so skipped contexts add no commit.
				if (bFlag)
					commit(context, false);
			}

			// compare security contexts
			if (getTrace())
			{
				System.out.println("Checking security contexts...");

				// The trace check lists contexts now connected to the host company, with type,
				// name, revision and organization.
				final String strWhereCheck = "from[Security Context Organization].to.name == \"" + hostCompanyName + "\"";
				lstSecCtx = SecurityContext.getSecurityContexts(context, "*", objectSelects, strWhereCheck);

				for (int i = 0; i < lstSecCtx.size(); i++)
				{
					Map mapSecCtx = lstSecCtx.get(i);
					SecurityContext secCtx = new SecurityContext((String)mapSecCtx.get("id"));

					secCtx.open(context);
					System.out.println("   Security context[" + i + "]: " + secCtx.getType(context) + "." + secCtx.getName(context) + "."
							+ secCtx.getRevision() + ", organization=" + secCtx.getOrganizationName(context));

					secCtx.close(context);

				}
			}
			commit(context, true);
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			System.out.println("... done");
		}
	}

	/**
	 * parse command-line arguments.
	 * 
	 * @param context
	 * @param args
	 * @throws Exception
	 */
	protected void parseArguments(Context context, String[] args) throws Exception
	{
		// Starts a fresh company list on every call, and -company may be repeated, e.g. -company A
		// -company B yields the list A, B.
		_lstCompanyName = new Vector();
		for (int i = 0; i < args.length; i++)
		{
			if (args[i].equals("-mycompany"))
			{
				if ((i + 1) < args.length)
				{
					// ++i consumes the value, so the loop resumes after it; a value option given
					// as the last argument throws instead.
					_myCompanyName = args[++i];
					System.out.println("Warning: using company " + _myCompanyName + " instead of " + COMPANY_MYCOMPANY);
				}
				else
					throw new IllegalArgumentException("Value expected for argument -mycompany");
			}
			else
				if (args[i].equals("-company"))
				{
					if ((i + 1) < args.length)
					{
						_lstCompanyName.add(args[++i]);
					}
					else
						throw new IllegalArgumentException("Value expected for argument -company");
				}
				else
					if (args[i].equals("-force"))
					{
						setIgnoreMarker(true);
					}
					else
						if (args[i].equals("-transaction-size"))
						{
							// Integer.parseInt throws NumberFormatException for a non-numeric
							// size.
							if ((i + 1) < args.length)
								setTransactionsize(Integer.parseInt(args[++i]));
							else
								throw new IllegalArgumentException("Value expected for argument -transaction-size");
						}
						else
							if (args[i].equals("-trace") || args[i].equals("-verbose"))
							{
								// -trace and -verbose are synonyms, as are -simul and -simulate.
								setTrace(true);
							}
							else
								if (args[i].equals("-simul") || args[i].equals("-simulate"))
								{
									setSimulate(true);
								}
								else
								{
									// Any other argument prints a usage line and aborts with
									// IllegalArgumentException.
									System.err.println("Unknown argument " + args[i]);
									System.out
											.println("usage: MigrateCompany [[-company name]...] [-simulate] [-transaction-size 1000]");
									throw new IllegalArgumentException("Unknown argument " + args[i]);
								}
		}
	}

	/**
	 * Set the company from which migration is done.
	 * 
	 * @param name
	 * @throws Exception
	 */
	protected void setMyCompanyName(String name) throws Exception
	{
		// Only the name is replaced; a company that getMyCompany has already cached stays in use.
		this._myCompanyName = name;
	}

}
