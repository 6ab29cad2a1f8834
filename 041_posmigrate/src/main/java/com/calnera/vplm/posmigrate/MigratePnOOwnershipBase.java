package com.calnera.vplm.posmigrate;

import com.calnera.apps.domain.util.PersonUtil;
import com.calnera.vplm.posmodel.VPLMPosUtil;

import java.util.Vector;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.StringList;

/**
 * Base class for batches that are used to migrate P&O data model classes ownership.
 */
public abstract class MigratePnOOwnershipBase extends MigrateBase {
    /**
     * The Organization type.
     */
    protected static final String TYPE_ORGANIZATION = "Organization";

    /**
     * The Person type.
     */
    protected static final String TYPE_PERSON = "Person";

    /**
     * The Project type.
     */
    protected static final String TYPE_PROJECT = "PnOProject";

    /**
     * The Role type.
     */
    protected static final String TYPE_ROLE = "Business Role";

    /**
     * The security context type.
     */
    protected static final String TYPE_SECURITYCONTEXT = "Security Context";

    /**
     * The ownership comment used for P&O only. It is used to differentiate the ownership created by the
     * migration of P&O data from other ownerships.
     */
    protected static final String OWNERSHIP_COMMENT = "P&O";

    /**
     * The value that represents an empty ownership organization.
     */
    public static final String OWNERSHIP_ORGANIZATION_EMPTY = "-";

    /**
     * The value that represents an empty ownership project.
     */
    public static final String OWNERSHIP_PROJECT_EMPTY = "-";

    /**
     * The host company name.
     */
    private String _hostCompanyName = null;

    /**
     * List of P&O organization name patterns.
     */
    private Vector<String> _lstOrganization = null;

    /**
     * List of P&O person name patterns (could be null).
     */
    private Vector<String> _lstPerson = null;

    /**
     * List of P&O project name patterns.
     */
    private Vector<String> _lstProject = null;

    /**
     * List of P&O role name patterns.
     */
    private Vector<String> _lstRole = null;

    /**
     * List of security context name patterns.
     */
    private Vector<String> _lstSecurityContext = null;

    /**
     * Is responsible for migrating the P&O objects ownership: persons, then organizations,
     * projects, roles and security contexts.
     *
     * @param context is the transaction context to be used to access the database.
     *
     * @exception Exception if any error occurs during the migration.
     */
    @Override
    protected void execute(Context context) throws Exception {
        // The host company name must be loaded before any migration, because the organization and
        // person passes compare against it. The object kinds are then processed in a fixed order:
        // persons first, then organizations, projects, roles and security contexts.
        initialize(context);

        // start with persons
        migratePersons(context);

        // then organizations
        migrateOrganizations(context);

        // then projects
        migrateProjects(context);

        // then roles
        migrateRoles(context);

        // then security contexts
        migrateSecurityContexts(context);

    }

    /**
     * Gets the host company name.
     *
     * @return a string.
     */
    protected String getHostCompanyName() {
        return _hostCompanyName;
    }

    /**
     * Initializes the batch.
     *
     * @param context is the context to be used for database access.
     *
     * @exception Exception if the operation fails.
     */
    @SuppressWarnings("nls")
    protected void initialize(Context context) throws Exception {
        // The host company name is read once and reused for every object in the run.
        _hostCompanyName = VPLMPosUtil.getHostCompanyName(context);
    }

    /**
     * Defines the operation to be performed over matching objects.
     */
    protected static abstract class MigrationOperation {
        /**
         * Migrates the specified object.
         *
         * @param context is the context to be used for database access.
         * @param object is the object that should be migrated (ownership).
         *
         * @exception Exception if the operation fails.
         */
        public abstract void migrate(Context context, BusinessObjectWithSelect object) throws Exception;
    }

    /**
     * Migrates all business objects, of the specified type and name pattern, that match the specified cumulated
     * where clause.
     *
     * @param context is the context to be used for database access.
     * @param type is the type of the target objects.
     * @param pattern is a name pattern.
     * @param whereClause CUMULATED (select) where clause expression.
     * @param list is the list of fields to be retrieved.
     * @param checkPrimaryOwnership will only retain objects that have a primary ownership set (organization or project).
     * @param checkOwnership will only retain objects that do not have any ownership matching the P&O comment ("P&O").
     * @param operation is the operation to be performed over the candidate objects.
     *
     * @exception Exception if the operation fails.
     */
    @SuppressWarnings("nls")
    protected static void migrateObjects(Context context, String type, String pattern, String whereClause, StringList list, boolean checkPrimaryOwnership, boolean checkOwnership,
            MigrationOperation operation) throws Exception {
        // Revision, owner and vault are all wildcards, so only the type, the name pattern and the
        // where clause narrow the query.
        Query query = new Query();
        query.open(context);
        query.setBusinessObjectType(type);
        query.setBusinessObjectName(pattern);
        query.setBusinessObjectRevision("*");
        query.setOwnerPattern("*");
        query.setVaultPattern("*");

        StringBuilder where = new StringBuilder();
        // The opening parenthesis is only added when there is both a caller clause and an
        // ownership filter, and it is closed before "&&". For example, with both checks on the
        // result is "(((organization != '') || (project != '')) && (not ownership[*|*|P&O] != ''))
        // && (clause)".
        if (whereClause != null && 0 < whereClause.length() && (checkPrimaryOwnership || checkOwnership))
            where.append("(");

        if (checkPrimaryOwnership)
            where.append("((organization != '') || (project != ''))");

        // When both checks are requested they are joined with AND, so an object is retained only if
        // it matches both filters.
        if (checkPrimaryOwnership && (checkOwnership))
            where.append(" && ");

        // "not ownership[*|*|P&O] != ''" selects objects that have no ownership whose comment is
        // OWNERSHIP_COMMENT.
        if (checkOwnership)
            where.append("(not ownership[*|*|" + MigratePnOOwnershipBase.OWNERSHIP_COMMENT + "] != '')");

        if (whereClause != null && 0 < whereClause.length()) {
            if (checkPrimaryOwnership || checkOwnership)
                where.append(") && (");

            where.append(whereClause);

            if (checkPrimaryOwnership || checkOwnership)
                where.append(")");
        }

        // With no clause at all, the query returns every object of the given type and name
        // pattern.
        if (0 < where.length())
            query.setWhereExpression(where.toString());

        PersonUtil.setLastQuery(context, query);
        // Reading is done in a separate frame context started with start(false), while each
        // migrate call writes through the caller's context.
        Context queryContext = context.getFrameContext("MigratePnOOwnership"); //$NON-NLS-1$
        try {
            queryContext.start(false);
            // Objects are fetched in pages of 1000 and carry only the selectables in list.
            QueryIterator reader = query.getIterator(queryContext, list, (short) 1000);
            try {
                while (reader.hasNext()) {
                    operation.migrate(context, reader.next());
                }
            }
            finally {
                // The finally blocks release the reader, then the frame context, then the query,
                // even when migrate throws.
                reader.close();
            }
        }
        finally {
            queryContext.shutdown();
            query.close(context);
        }
    }

    /**
     * Migrates all <code>Organization</code> objects that match the name patterns
     * specified with the command-line.
     *
     * @param context is the context to be used for database access.
     *
     * @exception Exception if the operation fails.
     */
    protected void migrateOrganizations(Context context) throws Exception {
        // Without any -organization option the list defaults to "*", which matches every
        // organization. The list is created once and reused on later calls.
        if (_lstOrganization == null) {
            _lstOrganization = new Vector<String>(1);
            _lstOrganization.addElement("*"); //$NON-NLS-1$
        }

        for (int i = 0; i < _lstOrganization.size(); ++i)
            migrateOrganizations(context, _lstOrganization.elementAt(i));
    }

    /**
     * Migrates all <code>Organization</code> objects that match the specified organization name pattern.
     *
     * @param context is the context to be used for database access.
     * @param pattern is a name pattern.
     *
     * @exception Exception if the operation fails.
     */
    protected abstract void migrateOrganizations(Context context, String pattern) throws Exception;

    /**
     * Migrates all <code>Person</code> objects that match the name patterns
     * specified with the command-line.
     *
     * @param context is the context to be used for database access.
     *
     * @exception Exception if the operation fails.
     */
    protected void migratePersons(Context context) throws Exception {
        // Without any -person option the list defaults to "*", which matches every person.
        if (_lstPerson == null) {
            _lstPerson = new Vector<String>(1);
            _lstPerson.addElement("*"); //$NON-NLS-1$
        }

        for (int i = 0; i < _lstPerson.size(); ++i)
            migratePersons(context, _lstPerson.elementAt(i));
    }

    /**
     * Migrates all <code>Person</code> objects that match the specified name pattern.
     *
     * @param context is the context to be used for database access.
     * @param pattern is a name pattern.
     *
     * @exception Exception if the operation fails.
     */
    protected abstract void migratePersons(Context context, String pattern) throws Exception;

    /**
     * Migrates all <code>Project</code> objects that match the name patterns
     * specified with the command-line.
     *
     * @param context is the context to be used for database access.
     *
     * @exception Exception if the operation fails.
     */
    protected void migrateProjects(Context context) throws Exception {
        // Without any -project option the list defaults to "*", which matches every project.
        if (_lstProject == null) {
            _lstProject = new Vector<String>(1);
            _lstProject.addElement("*"); //$NON-NLS-1$
        }

        for (int i = 0; i < _lstProject.size(); ++i)
            migrateProjects(context, _lstProject.elementAt(i));
    }

    /**
     * Migrates all <code>Project</code> objects that match the specified name pattern.
     *
     * @param context is the context to be used for database access.
     * @param pattern is a name pattern.
     *
     * @exception Exception if the operation fails.
     */
    protected abstract void migrateProjects(Context context, String pattern) throws Exception;

    /**
     * Migrates all <code>Role</code> objects that match the name patterns
     * specified with the command-line.
     *
     * @param context is the context to be used for database access.
     *
     * @exception Exception if the operation fails.
     */
    private void migrateRoles(Context context) throws Exception {
        // Without any -role option the list defaults to "*", which matches every role.
        if (_lstRole == null) {
            _lstRole = new Vector<String>(1);
            _lstRole.addElement("*"); //$NON-NLS-1$
        }

        for (int i = 0; i < _lstRole.size(); ++i)
            migrateRoles(context, _lstRole.elementAt(i));
    }

    /**
     * Migrates all <code>Role</code> objects that match the specified name pattern.
     *
     * @param context is the context to be used for database access.
     * @param pattern is a name pattern.
     *
     * @exception Exception if the operation fails.
     */
    protected abstract void migrateRoles(Context context, String pattern) throws Exception;

    /**
     * Migrates all <code>Security Context</code> objects that match the name patterns
     * specified with the command-line.
     *
     * @param context is the context to be used for database access.
     *
     * @exception Exception if the operation fails.
     */
    protected void migrateSecurityContexts(Context context) throws Exception {
        // Without any -securitycontext or -sc option the list defaults to "*", which matches every
        // security context.
        if (_lstSecurityContext == null) {
            _lstSecurityContext = new Vector<String>(1);
            _lstSecurityContext.addElement("*"); //$NON-NLS-1$
        }

        for (int i = 0; i < _lstSecurityContext.size(); ++i)
            migrateSecurityContexts(context, _lstSecurityContext.elementAt(i));
    }

    /**
     * Migrates all <code>Security Context</code> objects that match the specified name pattern.
     *
     * @param context is the context to be used for database access.
     * @param pattern is a name pattern.
     *
     * @exception Exception if the operation fails.
     */
    protected abstract void migrateSecurityContexts(Context context, String pattern) throws Exception;

    /**
     * Parses the arguments sent to the batch and handles them accordingly.
     *
     * @param context is the context to be used for database access.
     * @param args are the command-line arguments.
     */
    @SuppressWarnings("nls")
    @Override
    protected void parseArguments(Context context, String[] args) {
        for (int i = 0; i < args.length; ++i) {
            if (args[i].equals("-organization")) {
                if (i + 1 >= args.length)
                    throw new IllegalArgumentException("Value expected for argument " + args[i]);

                // Repeated options add to the list, and each pattern runs its own query. An object
                // that matches several patterns is queried once per pattern, and the where filter
                // skips it if an earlier pattern already migrated it.
                if (_lstOrganization == null)
                    _lstOrganization = new Vector<String>();

                _lstOrganization.addElement(args[++i]);
            } else if (args[i].equals("-person")) {
                if (i + 1 >= args.length)
                    throw new IllegalArgumentException("Value expected for argument " + args[i]);

                if (_lstPerson == null)
                    _lstPerson = new Vector<String>();

                _lstPerson.addElement(args[++i]);
            } else if (args[i].equals("-project")) {
                if (i + 1 >= args.length)
                    throw new IllegalArgumentException("Value expected for argument " + args[i]);

                if (_lstProject == null)
                    _lstProject = new Vector<String>();

                _lstProject.addElement(args[++i]);
            } else if (args[i].equals("-role")) {
                if (i + 1 >= args.length)
                    throw new IllegalArgumentException("Value expected for argument " + args[i]);

                if (_lstRole == null)
                    _lstRole = new Vector<String>();

                _lstRole.addElement(args[++i]);
            } else if (args[i].equals("-securitycontext") || args[i].equals("-sc")) {
                if (i + 1 >= args.length)
                    throw new IllegalArgumentException("Value expected for argument " + args[i]);

                if (_lstSecurityContext == null)
                    _lstSecurityContext = new Vector<String>();

                _lstSecurityContext.addElement(args[++i]);
            } else if (args[i].equals("-force"))
                setIgnoreMarker(true);
            else if (args[i].equals("-transaction-size")) {
                if (i + 1 >= args.length)
                    throw new IllegalArgumentException("Value expected for argument " + args[i]);
                // A value that is not numeric makes parseInt throw NumberFormatException, which
                // stops the batch.
                setTransactionsize(Integer.parseInt(args[++i]));
            }
            else if (args[i].equals("-trace") || args[i].equals("-verbose"))
                setTrace(true);
            else if (args[i].equals("-simul") || args[i].equals("-simulate"))
                setSimulate(true);
            else {
                // Any unrecognised option aborts the batch before initialization and migration.
                System.err.println("Unknown argument " + args[i]); //$NON-NLS-1$

                System.out.println("usage: MigratePnOOwnership [-force] [-simulate] [-transaction-size 1000]"); //$NON-NLS-1$
                throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
    }

}
