/*
 * Clears the primary organization and project fields of organizations, persons, projects, roles
 * and security contexts, writing each object's original modified date back. Each per-type method
 * calls migrateObjects with checkPrimaryOwnership true and checkOwnership false, so only objects
 * with a non-empty organization or project are visited. Organizations are further limited to the
 * organization policy. Each row goes to resetObjectPrimaryOwnership, which issues one modify
 * command for each field that is set. The old values are erased, so a second run finds nothing
 * left to clear.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.util.MqlUtil;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class MigratePnOOwnership2 extends MigratePnOOwnershipBase {
    private static final String MARKER_NAME = "MigratePnOOwnership2";

    @Override
    protected String getBanner() {
        return "Ownership migration 2 batch tool starting...";
    }

    @Override
    protected final String getMarkerName() {
        return MARKER_NAME;
    }

    @Override
    protected void migrateOrganizations(Context context, String pattern) throws Exception {
        System.out.println("Migrating organizations...");
        System.out.println("    Using pattern: " + pattern);

        // The caller clause is combined with the primary-ownership filter as "(((organization !=
        // '') || (project != ''))) && (policy == const '...')", so only objects under the
        // organization policy are visited.
        migrateObjects(context, DomainConstants.TYPE_ORGANIZATION, pattern,
                "policy == const '" + DomainConstants.POLICY_ORGANIZATION + "'", new StringList(new String[] { DomainConstants.SELECT_ID,
                        "organization", "project", DomainConstants.SELECT_MODIFIED }), true, false, new MigrationOperation() {
            // The counter is per anonymous instance, so it restarts for each name pattern.
            private int _count = 0;

            public void migrate(Context context, BusinessObjectWithSelect object) throws Exception {
                System.out.println("    Organization[" + ++_count + "]: " + object.getSelectData(DomainConstants.SELECT_ID));

                String id = object.getSelectData(DomainConstants.SELECT_ID);
                String modified = object.getSelectData(DomainConstants.SELECT_MODIFIED);

                // Each flag is true when the selected value is non-empty; for example,
                // organization "X" with an empty project clears only the organization.
                resetObjectPrimaryOwnership(context, id, !object.getSelectData("organization").equals(""),
                        !object.getSelectData("project").equals(""), modified);
            }
        });
    }

    @Override
    protected void migratePersons(Context context, String pattern) throws Exception {
        System.out.println("Migrating persons...");
        System.out.println("    Using pattern: " + pattern);

        // With no caller clause, the where expression is the primary-ownership filter alone.
        migrateObjects(context, TYPE_PERSON, pattern, "", new StringList(new String[] { DomainConstants.SELECT_ID, "organization", "project",
                DomainConstants.SELECT_MODIFIED }), true, false, new MigrationOperation() {
            private int _count = 0;

            public void migrate(Context context, BusinessObjectWithSelect object) throws Exception {
                System.out.println("    Person[" + ++_count + "]: " + object.getSelectData(DomainConstants.SELECT_ID));

                String id = object.getSelectData(DomainConstants.SELECT_ID);
                String modified = object.getSelectData(DomainConstants.SELECT_MODIFIED);

                resetObjectPrimaryOwnership(context, id, !object.getSelectData("organization").equals(""),
                        !object.getSelectData("project").equals(""), modified);
            }
        });
    }

    @Override
    protected void migrateProjects(Context context, String pattern) throws Exception {
        System.out.println("Migrating projects...");
        System.out.println("    Using pattern: " + pattern);

        migrateObjects(context, TYPE_PROJECT, pattern, "", new StringList(new String[] { DomainConstants.SELECT_ID, DomainConstants.SELECT_NAME, "organization",
                "project", DomainConstants.SELECT_MODIFIED }), true, false, new MigrationOperation() {
            private int _count = 0;

            public void migrate(Context context, BusinessObjectWithSelect object) throws Exception {
                System.out.println("    Project[" + ++_count + "]: " + object.getSelectData(DomainConstants.SELECT_ID));

                String id = object.getSelectData(DomainConstants.SELECT_ID);
                String modified = object.getSelectData(DomainConstants.SELECT_MODIFIED);

                resetObjectPrimaryOwnership(context, id, !object.getSelectData("organization").equals(""),
                        !object.getSelectData("project").equals(""), modified);
            }
        });
    }

    @Override
    protected void migrateRoles(Context context, String pattern) throws Exception {
        System.out.println("Migrating roles...");
        System.out.println("    Using pattern: " + pattern);

        // Roles are cleared here, whereas MigratePnOOwnership leaves migrateRoles empty.
        migrateObjects(context, TYPE_ROLE, pattern, "", new StringList(new String[] { DomainConstants.SELECT_ID, "organization", "project",
                DomainConstants.SELECT_MODIFIED }), true, false, new MigrationOperation() {
            private int _count = 0;

            public void migrate(Context context, BusinessObjectWithSelect object) throws Exception {
                System.out.println("    Role[" + ++_count + "]: " + object.getSelectData(DomainConstants.SELECT_ID));

                String id = object.getSelectData(DomainConstants.SELECT_ID);
                String modified = object.getSelectData(DomainConstants.SELECT_MODIFIED);

                resetObjectPrimaryOwnership(context, id, !object.getSelectData("organization").equals(""),
                        !object.getSelectData("project").equals(""), modified);
            }
        });
    }

    @Override
    protected void migrateSecurityContexts(Context context, String pattern) throws Exception {
        System.out.println("Migrating security contexts...");
        System.out.println("    Using pattern: " + pattern);

        // Security contexts are judged by their own primary organization and project fields, not
        // by the relationships MigratePnOOwnership follows.
        migrateObjects(context, TYPE_SECURITYCONTEXT, pattern, "", new StringList(new String[] { DomainConstants.SELECT_ID, "organization",
                "project", DomainConstants.SELECT_MODIFIED }), true, false, new MigrationOperation() {
            private int _count = 0;

            public void migrate(Context context, BusinessObjectWithSelect object) throws Exception {
                System.out.println("    Security Context[" + ++_count + "]: " + object.getSelectData(DomainConstants.SELECT_ID));

                String id = object.getSelectData(DomainConstants.SELECT_ID);
                String modified = object.getSelectData(DomainConstants.SELECT_MODIFIED);

                resetObjectPrimaryOwnership(context, id, !object.getSelectData("organization").equals(""),
                        !object.getSelectData("project").equals(""), modified);
            }
        });
    }

    /**
     * Resets the specified object's primary ownership. Note that doing this
     * will not be reversible (the previous primary ownership information
     * will be completely erased from database).
     *
     * @param context is the context to be used for database access.
     * @param objectId is the id of the object.
     * @param hasOrganization true if the object has an organization ownership.
     * @param hasProject true if the object has a project ownership.
     * @param modified is the original "modified" date.
     *
     * @exception MatrixException if the operation fails.
     */
    @SuppressWarnings("nls")
    private void resetObjectPrimaryOwnership(Context context, String objectId, boolean hasOrganization, boolean hasProject, String modified) throws MatrixException {
        // Only objectId is checked for null.
        if (objectId == null)
            throw new IllegalArgumentException("Null parameter iObject");

        // With both flags false there is nothing to clear, so no command is issued.
        if (!hasOrganization && !hasProject)
            return;

        String organization = hasOrganization ? " organization \"\"" : "";
        String project = hasProject ? " project \"\"" : "";

        // The field is cleared by setting it to an empty value, and the original modified date is
        // passed back so it is kept.
        if (hasOrganization)
            MqlUtil.mqlCommand(context, "modify businessobject $1 organization $2 modified $3", new String[] { objectId, "", modified });

        // When both fields are set, two separate commands run, organization first, each carrying
        // the same modified date.
        if (hasProject)
            MqlUtil.mqlCommand(context, "modify businessobject $1 project $2 modified $3", new String[] { objectId, "", modified });
    }

}
