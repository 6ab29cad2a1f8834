/*
 * Drives an ownership migration over five P&O object types. execute reads the host company name,
 * then runs one loop per type in the fixed order persons, organizations, projects, roles, security
 * contexts. Each loop takes the name patterns that parseArguments collected for its type, falls
 * back to "*" when none were given, and calls the subclass hook once per pattern. Hooks hand
 * migrateObjects a type, a pattern, selectables, two filter flags and a MigrationOperation.
 * migrateObjects queries the objects and calls the operation for each one returned. The host
 * company name is shared state and stays null until initialize has run.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.domain.util.PersonUtil;
import com.calnera.vplm.posmodel.VPLMPosUtil;

import java.util.Vector;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.StringList;

public abstract class MigratePnOOwnershipBase
	extends MigrateBase
{
	/**
	 * Type names passed to the query; the project type is named PnOProject rather than Project.
	 */
	protected static final String TYPE_ORGANIZATION      = "Organization";
	protected static final String TYPE_PERSON            = "Person";
	protected static final String TYPE_PROJECT           = "PnOProject";
	protected static final String TYPE_ROLE              = "Business Role";
	protected static final String TYPE_SECURITYCONTEXT   = "Security Context";

	/**
	 * The ownership comment, used both in the query filter and in the add ownership statement, so
	 * objects already given a P&O ownership can be excluded.
	 */
	protected static final String OWNERSHIP_COMMENT = "P&O";
	/**
	 * Written in place of the organization when an ownership has only a project.
	 */
	public static final String OWNERSHIP_ORGANIZATION_EMPTY = "-";

	/**
	 * Defines the empty string for projects.
	 */
	public static final String OWNERSHIP_PROJECT_EMPTY = "-";

	/////////////////////////////////////////////////////////////////////
	// Main variables
	/////////////////////////////////////////////////////////////////////

	private String _hostCompanyName = null;

	/**
	 * A null list means no matching argument was given; the loops then use a single "*" pattern.
	 */
	private Vector<String> _lstOrganization = null;
	private Vector<String> _lstPerson = null;
	private Vector<String> _lstProject = null;
	private Vector<String> _lstRole = null;
	private Vector<String> _lstSecurityContext = null;

	/////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////

	public MigratePnOOwnershipBase()
	{
		super();
	}

	/////////////////////////////////////////////////////////////////////
	// Implementation of the abstract methods defined in parent classes
	/////////////////////////////////////////////////////////////////////

	@Override
	protected void execute(final Context iContext)
		throws Exception
	{
		// initialize must run first, because the hooks read getHostCompanyName and it is null
		// until then.
		initialize(iContext);
		migratePersons(iContext);
		migrateOrganizations(iContext);
		migrateProjects(iContext);
		migrateRoles(iContext);
		migrateSecurityContexts(iContext);
	}

	protected String getHostCompanyName()
	{
		return _hostCompanyName;
	}

	protected void initialize(final Context iContext)
		throws Exception
	{
		// Read once per run and reused by every hook.
		_hostCompanyName = VPLMPosUtil.getHostCompanyName(iContext);
	}

	/////////////////////////////////////////////////////////////////////
	// Implementation specific methods
	/////////////////////////////////////////////////////////////////////

	/**
	 * Operation applied to each object returned by the migration query.
	 */
	protected abstract static class MigrationOperation
	{
		/**
		 * Called with the caller's context and the current query row, whose values are read with
		 * getSelectData using the same strings passed as selectables.
		 */
		public abstract void migrate(Context iContext, BusinessObjectWithSelect iSelect)
			throws Exception;
    }

	/**
	 * Queries the objects of the given type and name pattern, optionally restricted
	 * to those having an organization or project set and/or lacking a P&O ownership,
	 * and applies the operation to each of them.
	 */
	protected static void migrateObjects(final Context iContext, final String iType, final String iPattern, final StringList iSelectables, final boolean iCondProjOrg, final boolean iCondOwnership, final MigrationOperation iOperation)
		throws Exception
	{
		Query query = new Query();
		query.open(iContext);
		query.setBusinessObjectType(iType);
		query.setBusinessObjectName(iPattern);
		// Every revision, owner and vault matches, so only type, name pattern and the where clause
		// narrow the result.
		query.setBusinessObjectRevision("*");
		query.setOwnerPattern("*");
		query.setVaultPattern("*");
		final StringBuilder sbWhere = new StringBuilder();
		// With only this flag the clause is ((organization != '') || (project != '')), which is
		// what MigratePnOOwnership2 passes.
		if (iCondProjOrg) {
			// The or-conditions are appended in outer brackets. With both flags set they are
			// anded with the ownership term.
			sbWhere.append("((organization != '')").append(" || (project != ''))");
		}
		// Both flags give ((organization != '') || (project != '')) && (not ownership[*|*|P&O] !=
		// ''); neither subclass in this document sets both.
		if (   (iCondProjOrg)
			&& (iCondOwnership)
		   ) {
			sbWhere.append(" && ");
		}
		if (iCondOwnership) {
			// Keeps only objects with no ownership carrying the P&O comment, so
			// MigratePnOOwnership skips objects it has already updated.
			sbWhere.append("(not ownership[*|*|").append(OWNERSHIP_COMMENT).append("] != '')");
		}
		// With both flags false the where expression is never set and every object matching type
		// and pattern is returned.
		if (0 < sbWhere.length()) {
			query.setWhereExpression(sbWhere.toString());
		}
		PersonUtil.setLastQuery(iContext, query);
		// The query runs on a separate frame context, while each operation gets iContext, so the
		// updates go through the caller's context.
		final Context aContext = iContext.getFrameContext("MigratePnOOwnership");
		try {
			aContext.start(false);
			// Results are fetched in pages of 1000 rows with the given selectables.
			QueryIterator queryIterator = query.getIterator(aContext, iSelectables, (short) 1000);
			try {
				BusinessObjectWithSelect select = null;
				while (queryIterator.hasNext())
				{
					select = queryIterator.next();
					// An exception from an operation ends the loop and propagates after the
					// finally blocks run.
					iOperation.migrate(iContext, select);
				}
			} finally {
				// The iterator is closed before the frame context is shut down, and the query is
				// closed even when iteration fails.
				queryIterator.close();
			}
		} finally {
			aContext.shutdown();
			query.close(iContext);
		}
	}

	/**
	 * Migrate the Organization objects matching each configured pattern.
	 */
	protected void migrateOrganizations(final Context iContext)
		throws Exception
	{
		// The default list is stored in the field, so later calls reuse it.
		if (_lstOrganization == null) {
			_lstOrganization = new Vector<>(1);
			_lstOrganization.addElement("*");
		}
		// Patterns run in the order given on the command line, and each runs its own query, so an
		// object matching two patterns is visited twice.
		for (int i = 0; i<_lstOrganization.size(); ++i) {
			final String pattern = _lstOrganization.elementAt(i);

			migrateOrganizations(iContext, pattern);
		}
	}

	protected abstract void migrateOrganizations(final Context iContext, final String iPattern)
		throws Exception;

	/**
	 * Migrate the Person objects matching each configured pattern.
	 */
	protected void migratePersons(final Context iContext)
		throws Exception
	{
		if (_lstPerson == null) {
			_lstPerson = new Vector<>(1);
			_lstPerson.addElement("*");
		}
		for (int i = 0; i<_lstPerson.size(); ++i) {
			final String pattern = _lstPerson.elementAt(i);

			migratePersons(iContext, pattern);
		}
	}

	protected abstract void migratePersons(final Context iContext, final String iPattern)
		throws Exception;

	/**
	 * Migrate the Project objects matching each configured pattern.
	 */
	protected void migrateProjects(final Context iContext)
		throws Exception
	{
		if (_lstProject == null) {
			_lstProject = new Vector<>(1);
			_lstProject.addElement("*");
		}
		for (int i = 0; i<_lstProject.size(); ++i) {
			final String pattern = _lstProject.elementAt(i);

			migrateProjects(iContext, pattern);
		}
	}

	protected abstract void migrateProjects(final Context iContext, final String iPattern)
		throws Exception;

	/**
	 * Migrate the Role objects matching each configured pattern.
	 */
	private void migrateRoles(final Context iContext)
		throws Exception
	{
		// Private, so subclasses cannot override this loop, only the per-pattern hook.
		if (_lstRole == null) {
			_lstRole = new Vector<>(1);
			_lstRole.addElement("*");
		}
		for (int i = 0; i<_lstRole.size(); ++i) {
			final String pattern = _lstRole.elementAt(i);

			migrateRoles(iContext, pattern);
		}
	}

	protected abstract void migrateRoles(final Context iContext, final String iPattern)
		throws Exception;

	/**
	 * Migrate the Security Context objects matching each configured pattern.
	 */
	protected void migrateSecurityContexts(final Context iContext)
		throws Exception
	{
		if (_lstSecurityContext == null) {
			_lstSecurityContext = new Vector<>(1);
			_lstSecurityContext.addElement("*");
		}
		for (int i = 0; i<_lstSecurityContext.size(); ++i) {
			final String pattern = _lstSecurityContext.elementAt(i);

			migrateSecurityContexts(iContext, pattern);
		}
	}

	protected abstract void migrateSecurityContexts(final Context iContext, final String iPattern)
		throws Exception;

	@Override
	protected void parseArguments(final Context iContext, final String iArgs[])
	{
		// Parse specific arguments (if needed)
		for (int i = 0; i < iArgs.length; ++i) {
			// Every type option may be repeated; each value is appended, and the first one
			// replaces the "*" default.
			if (iArgs[i].equals("-organization")) {
				// The value must be the next argument, so a flag given last on the command line
				// fails here.
				if (i + 1 >= iArgs.length) {
					throw new IllegalArgumentException("Value expected for argument "+ iArgs[i]);
				}
				if (_lstOrganization == null) {
					_lstOrganization = new Vector<>();
				}
				_lstOrganization.addElement(iArgs[++i]);
			} else if (iArgs[i].equals("-person")) {
				if (i + 1 >= iArgs.length) {
					throw new IllegalArgumentException("Value expected for argument "+ iArgs[i]);
				}
				if (_lstPerson == null) {
					_lstPerson = new Vector<>();
				}
				_lstPerson.addElement(iArgs[++i]);
			} else if (iArgs[i].equals("-project")) {
				if (i + 1 >= iArgs.length) {
					throw new IllegalArgumentException("Value expected for argument "+ iArgs[i]);
				}
				if (_lstProject == null) {
					_lstProject = new Vector<>();
				}
				_lstProject.addElement(iArgs[++i]);
			} else if (iArgs[i].equals("-role")) {
				if (i + 1 >= iArgs.length) {
					throw new IllegalArgumentException("Value expected for argument "+ iArgs[i]);
				}
				if (_lstRole == null) {
					_lstRole = new Vector<>();
				}
				_lstRole.addElement(iArgs[++i]);
			} else if (   (iArgs[i].equals("-securitycontext"))
			           || (iArgs[i].equals("-sc"))
			          ) {
				if (i + 1 >= iArgs.length) {
					throw new IllegalArgumentException("Value expected for argument "+ iArgs[i]);
				}
				if (_lstSecurityContext == null) {
					_lstSecurityContext = new Vector<>();
				}
				_lstSecurityContext.addElement(iArgs[++i]);
			} else {
				if (iArgs[i].equals("-force")) {
					setIgnoreMarker(true);
				} else if (iArgs[i].equals("-transaction-size")) {
					if (i + 1 >= iArgs.length) {
						throw new IllegalArgumentException("Value expected for argument "+ iArgs[i]);
					}
					// Integer.parseInt throws NumberFormatException when the value is not an
					// integer.
					setTransactionsize(Integer.parseInt(iArgs[++i]));
				} else if (   (iArgs[i].equals("-trace"))
				   || (iArgs[i].equals("-verbose"))
				  ) {
					setTrace(true);
				} else if (   (iArgs[i].equals("-simul"))
					       || (iArgs[i].equals("-simulate"))
					  ) {
					setSimulate(true);
				} else {
					// Any other argument, including a bare value, stops parsing with an exception
					// after printing the usage line.
					System.err.println("Unknown argument "+ iArgs[i]);
					System.out.println("usage: MigratePnOOwnership [-force] [-simulate] [-transaction-size=1000]");
					throw new IllegalArgumentException("Unknown argument "+ iArgs[i]);
				}
			}
		}
	}
}
