/*
 * Adds an extra ownership entry tagged with OWNERSHIP_COMMENT to persons, organizations, projects
 * and security contexts, keeping each object's modified date. The inherited execute calls each
 * per-type method once per name pattern. Each method builds a MigrationOperation and passes it to
 * migrateObjects with checkOwnership set, so only objects without a P&O-tagged ownership are
 * visited and a rerun skips objects already tagged. Organizations and persons get their own
 * company plus the host company, projects get their project name, and security contexts get the
 * organization and project they link to. Roles get nothing, and every write goes through
 * setObjectOwnership.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class MigratePnOOwnership extends MigratePnOOwnershipBase {
    private static final String MARKER_NAME = "MigratePnOOwnership";

    @Override
    protected String getBanner() {
        return "Ownership migration batch tool starting...";
    }

    @Override
    protected final String getMarkerName() {
        return MARKER_NAME;
    }

    @Override
    protected void migrateOrganizations(Context context, String pattern) throws Exception {
        System.out.println("Migrating organizations...");
        System.out.println("    Using pattern: " + pattern);

        // An empty caller clause with checkPrimaryOwnership false and checkOwnership true makes
        // the query filter "(not ownership[*|*|P&O] != '')" alone.
        migrateObjects(context, TYPE_ORGANIZATION, pattern, "", new StringList(new String[] { DomainConstants.SELECT_ID, DomainConstants.SELECT_NAME, DomainConstants.SELECT_MODIFIED }), false, true,
                new MigrationOperation() {
                    // The counter lives in this anonymous instance, so numbering restarts at 1 for
                    // each name pattern.
                    private int _count = 0;

                    // Writes go through the caller's context passed here, not through the frame
                    // context that migrateObjects iterates the query in.
                    public void migrate(Context context, BusinessObjectWithSelect object) throws Exception {
                        System.out.println("    Organization[" + ++_count + "]: " + object.getSelectData(DomainConstants.SELECT_ID));

                        String id = object.getSelectData(DomainConstants.SELECT_ID);
                        String name = object.getSelectData(DomainConstants.SELECT_NAME);
                        String modified = object.getSelectData(DomainConstants.SELECT_MODIFIED);

                        // First entry: the organization owns itself, with "-" as the empty
                        // project.
                        setObjectOwnership(context, id, name, OWNERSHIP_PROJECT_EMPTY, modified);

                        // The host-company entry is added only for other organizations; for the
                        // host company itself it would duplicate the entry just added.
                        if (!name.equals(getHostCompanyName()))
                            setObjectOwnership(context, id, getHostCompanyName(), OWNERSHIP_PROJECT_EMPTY, modified);
                    }
                });
    }

    @Override
    protected void migratePersons(Context context, String pattern) throws Exception {
        System.out.println("Migrating persons...");
        System.out.println("    Using pattern: " + pattern);

        // Reads the name of the object at the from end of the Employee relationship pointing at
        // this person; the relationship name is resolved through the schema property.
        final String companyNameSelectable = "to[" + PropertyUtil.getSchemaProperty("relationship_Employee") + "].from.name";

        migrateObjects(context, TYPE_PERSON, pattern, "", new StringList(new String[] { DomainConstants.SELECT_ID, companyNameSelectable, DomainConstants.SELECT_MODIFIED }), false, true, new MigrationOperation() {
            private int _count = 0;

            public void migrate(Context context, BusinessObjectWithSelect object) throws Exception {
                System.out.println("    Person[" + ++_count + "]: " + object.getSelectData(DomainConstants.SELECT_ID));

                String id = object.getSelectData(DomainConstants.SELECT_ID);
                String company = object.getSelectData(companyNameSelectable);

                // Persons with no employer are skipped, and nothing is added to them.
                if (company == null || company.isEmpty())
                    return;

                String modified = object.getSelectData(DomainConstants.SELECT_MODIFIED);

                // Same scheme as for organizations. Example: employer "OrgA" and host "HostOrg"
                // give two entries, (OrgA, -) and (HostOrg, -); an employee of HostOrg gets only
                // one.
                setObjectOwnership(context, id, company, OWNERSHIP_PROJECT_EMPTY, modified);

                if (!company.equals(getHostCompanyName()))
                    setObjectOwnership(context, id, getHostCompanyName(), OWNERSHIP_PROJECT_EMPTY, modified);
            }
        });
    }

    @Override
    protected void migrateProjects(Context context, String pattern) throws Exception {
        System.out.println("Migrating projects...");
        System.out.println("    Using pattern: " + pattern);

        migrateObjects(context, TYPE_PROJECT, pattern, "", new StringList(new String[] { DomainConstants.SELECT_ID, DomainConstants.SELECT_NAME, DomainConstants.SELECT_MODIFIED }), false, true,
                new MigrationOperation() {
                    private int _count = 0;

                    public void migrate(Context context, BusinessObjectWithSelect object) throws Exception {
                        System.out.println("    Project[" + ++_count + "]: " + object.getSelectData(DomainConstants.SELECT_ID));

                        String id = object.getSelectData(DomainConstants.SELECT_ID);
                        String name = object.getSelectData(DomainConstants.SELECT_NAME);
                        String modified = object.getSelectData(DomainConstants.SELECT_MODIFIED);

                        // Projects get "-" as the empty organization and their own name as the
                        // project.
                        setObjectOwnership(context, id, OWNERSHIP_ORGANIZATION_EMPTY, name, modified);
                    }
                });
    }

    /**
     * No ownership is added to roles; the base loop still calls this once per role pattern.
     */
    @Override
    protected void migrateRoles(Context context, String pattern) throws Exception {
    }

    @Override
    protected void migrateSecurityContexts(Context context, String pattern) throws Exception {
        System.out.println("Migrating security contexts...");
        System.out.println("    Using pattern: " + pattern);

        // The organization and project names are read across the Security Context Organization and
        // Security Context Project relationships, which are named literally here rather than
        // through schema properties.
        migrateObjects(context, TYPE_SECURITYCONTEXT, pattern, "", new StringList(new String[] { DomainConstants.SELECT_ID, "from[Security Context Organization].to.name",
                "from[Security Context Project].to.name", DomainConstants.SELECT_MODIFIED }), false, true, new MigrationOperation() {
            private int _count = 0;

            public void migrate(Context context, BusinessObjectWithSelect object) throws Exception {
                System.out.println("    Security Context[" + ++_count + "]: " + object.getSelectData(DomainConstants.SELECT_ID));

                String id = object.getSelectData(DomainConstants.SELECT_ID);
                String organization = object.getSelectData("from[Security Context Organization].to.name");

                // A security context needs both an organization and a project; if either is
                // missing it is skipped without change.
                if (organization == null || organization.isEmpty())
                    return;

                String project = object.getSelectData("from[Security Context Project].to.name");

                if (project == null || project.isEmpty())
                    return;

                String modified = object.getSelectData(DomainConstants.SELECT_MODIFIED);

                // Unlike organizations and persons, no host-company entry is added here.
                setObjectOwnership(context, id, organization, project, modified);
            }
        });
    }

    /**
     * Sets the ownership of the specified object.
     *
     * @param context is the context to be used for database access.
     * @param objectId is the id of the object.
     * @param organization is the organization (should be "-" if none, i.e not null !!!).
     * @param project is the project (should be "-" if none, i.e not null !!!).
     * @param modified is the original "modified" date.
     *
     * @exception MatrixException if the operation fails.
     */
    void setObjectOwnership(Context context, String objectId, String organization, String project, String modified) throws MatrixException {
        // Only objectId is validated; the caller must supply "-" placeholders for an absent
        // organization or project.
        if (objectId == null)
            throw new IllegalArgumentException("Null parameter iObject");

        // mql modify businessobject <id> add ownership <organization> <project> for <comment> modified <modified>
        // the comment is used to differentiate the ownerships created by the migration of P&O from the others
        MqlUtil.mqlCommand(context, "modify businessobject $1 add ownership $2 $3 for $4 modified $5", new String[] { objectId, organization, project, OWNERSHIP_COMMENT, modified });
    }

}
