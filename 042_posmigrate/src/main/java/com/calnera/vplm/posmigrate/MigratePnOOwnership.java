package com.calnera.vplm.posmigrate;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Adds the "P&O" ownership entries to organizations, persons, projects and security contexts.
 * Roles are left untouched. The query only returns objects that still lack such an ownership, so a
 * rerun skips objects already done.
 */
public class MigratePnOOwnership
	extends MigratePnOOwnershipBase
{
	/**
	 * Defines the string marker name used to uniquely identify the migration.
	 */
	private static final String MARKER_NAME = "MigratePnOOwnership";

	/////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////

	public MigratePnOOwnership()
	{
		super();
	}

	/////////////////////////////////////////////////////////////////////
	// Implementation of the abstract methods defined in parent classes
	/////////////////////////////////////////////////////////////////////

	@Override
	protected String getBanner()
	{
		return "Ownership migration batch tool starting...";
	}

	@Override
	protected final String getMarkerName()
	{
		return MARKER_NAME;
	}

	@Override
	protected void migrateOrganizations(final Context iContext, final String iPattern)
		throws Exception
	{
		System.out.println("Migrating organizations...");
		System.out.println("    Using pattern: "+ iPattern);

		// Passing false, true filters on missing P&O ownership only, not on organization or
		// project being set.
		MigratePnOOwnershipBase.migrateObjects(iContext, TYPE_ORGANIZATION, iPattern,
			new StringList(new String[]
			{
				"id", "name", "modified"
			}), false, true, new MigratePnOOwnershipBase.MigrationOperation() {
				// Per-type counter used only in the progress output. It counts objects within one
				// pattern's query and starts again at zero for each pattern.
				private int i = 0;
				@Override
				public void migrate(final Context iContext, final BusinessObjectWithSelect iSelect)
					throws Exception
				{
					System.out.println("    Organization["+ (++i) +"]: "+ iSelect.getSelectData("id"));
					final String organizationId = iSelect.getSelectData("id");
					final String oganizationName = iSelect.getSelectData("name");
					final String modified = iSelect.getSelectData("modified");
					// We add a first primary ownership on the Organization
					// with the Organization's name as organization and without project.
					setObjectOwnership(iContext, organizationId, oganizationName, OWNERSHIP_PROJECT_EMPTY, modified);
					// An organization that is itself the host company gets a single ownership. Any
					// other gets a second one on the host company, so the same entry is never
					// added twice.
					if (!oganizationName.equals(getHostCompanyName())) {
						// We also add the primary ownership on the host company without project.
						setObjectOwnership(iContext, organizationId, getHostCompanyName(), OWNERSHIP_PROJECT_EMPTY, modified);
					}
				}
			});
	}

	@Override
	protected void migratePersons(final Context iContext, final String iPattern)
		throws Exception
	{
		System.out.println("Migrating persons...");
		System.out.println("    Using pattern: "+ iPattern);

		// The person's company is read from the Employee relationship, resolved through the schema
		// property rather than hard-coded.
		final String SELECT_COMPANY_NAME = "to["+ PropertyUtil.getSchemaProperty("relationship_Employee") +"].from.name";

		MigratePnOOwnershipBase.migrateObjects(iContext, TYPE_PERSON, iPattern,
			new StringList(new String[]
			{
				"id", SELECT_COMPANY_NAME, "modified"
			}), false, true, new MigratePnOOwnershipBase.MigrationOperation() {
				private int i = 0;
				@Override
				public void migrate(final Context iContext, final BusinessObjectWithSelect iSelect)
					throws Exception
				{
					System.out.println("    Person["+ (++i) +"]: "+ iSelect.getSelectData("id"));
					final String personId = iSelect.getSelectData("id");
					final String personCompanyName = iSelect.getSelectData(SELECT_COMPANY_NAME);
					// A person with no Employee company gets no ownership at all, and not even the
					// host company entry is added.
					if (   (personCompanyName == null)
						|| (personCompanyName.isEmpty())
					   ) {
						return;
					}
					final String modified = iSelect.getSelectData("modified");
					// We add the first primary ownership on the Person's associated company without project.
					setObjectOwnership(iContext, personId, personCompanyName, OWNERSHIP_PROJECT_EMPTY, modified);
					// Same rule as for organizations: the host company is added only when it
					// differs from the person's own company.
					if (!personCompanyName.equals(getHostCompanyName())) {
						// We add the other primary ownership on the host company without project.
						setObjectOwnership(iContext, personId, getHostCompanyName(), OWNERSHIP_PROJECT_EMPTY, modified);
					}
				}
			});
	}

	@Override
	protected void migrateProjects(final Context iContext, final String iPattern)
		throws Exception
	{
		System.out.println("Migrating projects...");
		System.out.println("    Using pattern: "+ iPattern);

		MigratePnOOwnershipBase.migrateObjects(iContext, TYPE_PROJECT, iPattern,
			new StringList(new String[]
			{
				"id", "name", "modified"
			}), false, true, new MigratePnOOwnershipBase.MigrationOperation() {
				private int i = 0;
				@Override
				public void migrate(final Context iContext, final BusinessObjectWithSelect iSelect)
					throws Exception
				{
					System.out.println("    Project["+ (++i) +"]: "+ iSelect.getSelectData("id"));
					final String projectId = iSelect.getSelectData("id");
					final String projectName = iSelect.getSelectData("name");
					final String modified = iSelect.getSelectData("modified");
					// We add the primary ownership on the Project without organization.
					setObjectOwnership(iContext, projectId, OWNERSHIP_ORGANIZATION_EMPTY, projectName, modified);
				}
			});
	}

	@Override
	protected void migrateRoles(final Context iContext, final String iPattern)
		throws Exception
	{
		// Nothing to do for this type of object
	}

	@Override
	protected void migrateSecurityContexts(final Context iContext, final String iPattern)
		throws Exception
	{
		System.out.println("Migrating security contexts...");
		System.out.println("    Using pattern: "+ iPattern);

		final String SELECT_CONNECTED_ORGANIZATION_NAME = "from[Security Context Organization].to.name";
		final String SELECT_CONNECTED_PROJECT_NAME = "from[Security Context Project].to.name";

		MigratePnOOwnershipBase.migrateObjects(iContext, TYPE_SECURITYCONTEXT, iPattern,
			new StringList(new String[]
			{
				"id", SELECT_CONNECTED_ORGANIZATION_NAME, SELECT_CONNECTED_PROJECT_NAME, "modified"
			}), false, true, new MigratePnOOwnershipBase.MigrationOperation() {
				private int i = 0;
				@Override
				public void migrate(final Context iContext, final BusinessObjectWithSelect iSelect)
					throws Exception
				{
					System.out.println("    Security Context["+ (++i) +"]: "+ iSelect.getSelectData("id"));
					final String securityContextId = iSelect.getSelectData("id");
					final String connectedOrganizationName = iSelect.getSelectData(SELECT_CONNECTED_ORGANIZATION_NAME);
					// A security context needs both a connected organization and a connected
					// project. If either is null or empty it is skipped, because a placeholder is
					// never substituted here.
					if (   (connectedOrganizationName == null)
						|| (connectedOrganizationName.isEmpty())
					   ) {
						return;
					}
					final String connectedProjectName = iSelect.getSelectData(SELECT_CONNECTED_PROJECT_NAME);
					if (   (connectedProjectName == null)
						|| (connectedProjectName.isEmpty())
					   ) {
						return;
					}
					final String modified = iSelect.getSelectData("modified");
					// We add the primary ownership on the SecurityContext with the organization
					// and project connected with the Security Context object.
					setObjectOwnership(iContext, securityContextId, connectedOrganizationName, connectedProjectName, modified);
				}
			});
	}

	/////////////////////////////////////////////////////////////////////
	// Implementation specific methods
	/////////////////////////////////////////////////////////////////////

	/**
	 * Add a new ownership to the object with the {@code iObjectId} identifier
	 * 
	 * @param iContext
	 *            the last valid context
	 * 
	 * @param iObjectId
	 *            contains the object identifier to link
	 * 
	 * @param iOrgName
	 *            contains the target organization name
	 * 
	 * @param iProjectName
	 *            contains the target project name
	 * 
	 * @param iModified
	 *            the date to use to stamp the ownership
	 */
	void setObjectOwnership(final Context iContext, final String iObjectId, final String iOrgName, final String iProjectName, final String iModified)
		throws MatrixException
	{
		// Only the id is checked. A null name or date would go into the MQL text as the word null.
		if (iObjectId != null) {
			final String command =
				  "modify businessobject \""+ iObjectId +"\" add ownership"
				+" \""+ iOrgName + "\" \""+ iProjectName +"\" for"
				+" \""+ OWNERSHIP_COMMENT +"\" modified"
				+" \""+ iModified +"\"";
			MqlUtil.mqlCommand(iContext, command);
		} else {
			throw new IllegalArgumentException("Null parameter iObject");
		}
	}
}
