/*
 * Clears the organization and project values of Person, Organization, project, Business Role and
 * Security Context objects. Each per-pattern hook asks migrateObjects for objects whose
 * organization or project is non-empty, selecting both values. It passes an anonymous operation
 * that turns those values into reset flags for resetObjectPrimaryOwnership. That method issues one
 * MQL modify statement per object, clearing only the fields that were set and stamping the
 * modified date read from the same object. The base class calls the hooks in the order persons,
 * organizations, projects, roles, security contexts.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.domain.util.MqlUtil;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class MigratePnOOwnership2
	extends MigratePnOOwnershipBase
{
	/**
	 * Defines the string marker name used to uniquely identify the migration.
	 */
	private static final String MARKER_NAME = "MigratePnOOwnership2";

	/////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////

	public MigratePnOOwnership2()
	{
		super();
	}

	/////////////////////////////////////////////////////////////////////
	// Implementation of the abstract methods defined in parent classes
	/////////////////////////////////////////////////////////////////////

	@Override
	protected String getBanner()
	{
		return "Ownership migration 2 batch tool starting...";
	}

	/**
	 * Final, so subclasses keep this marker, which differs from the one returned by
	 * MigratePnOOwnership.
	 */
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

		// The flags true, false filter on a non-empty organization or project and skip the P&O
		// ownership test, so an object cleared by this pass no longer matches on a rerun.
		MigratePnOOwnershipBase.migrateObjects(iContext, TYPE_ORGANIZATION, iPattern,
			new StringList(new String[]
			{
				"id", "organization", "project", "modified"
			}), true, false, new MigratePnOOwnershipBase.MigrationOperation() {
				// The counter belongs to this anonymous instance, and a new instance is built for
				// each pattern, so numbering restarts at 1 for every pattern.
				private int i = 0;
				@Override
				public void migrate(final Context iContext, final BusinessObjectWithSelect iSelect)
					throws Exception
				{
					System.out.println("    Organization["+ (++i) +"]: "+ iSelect.getSelectData("id"));
					final String organizationId = iSelect.getSelectData("id");
					final String modified = iSelect.getSelectData("modified");
					// Each flag is true when the selected value is not the empty string; for
					// example, organization set and project empty resets only the organization.
					resetObjectPrimaryOwnership(iContext, organizationId, !iSelect.getSelectData("organization").equals(""), !iSelect.getSelectData("project").equals(""), modified);
				}
			});
	}

	@Override
	protected void migratePersons(final Context iContext, final String iPattern)
		throws Exception
	{
		System.out.println("Migrating persons...");
		System.out.println("    Using pattern: "+ iPattern);

		MigratePnOOwnershipBase.migrateObjects(iContext, TYPE_PERSON, iPattern,
			new StringList(new String[]
			{
				"id", "organization", "project", "modified"
			}), true, false, new MigratePnOOwnershipBase.MigrationOperation() {
				private int i = 0;
				@Override
				public void migrate(final Context iContext, final BusinessObjectWithSelect iSelect)
					throws Exception
				{
					System.out.println("    Person["+ (++i) +"]: "+ iSelect.getSelectData("id"));
					final String personId = iSelect.getSelectData("id");
					final String modified = iSelect.getSelectData("modified");
					// Same flag derivation as for organizations: a non-empty selected value means
					// that field is cleared.
					resetObjectPrimaryOwnership(iContext, personId, !iSelect.getSelectData("organization").equals(""), !iSelect.getSelectData("project").equals(""), modified);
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
				"id", "name", "organization", "project", "modified"
			}), true, false, new MigratePnOOwnershipBase.MigrationOperation() {
				private int i = 0;
				@Override
				public void migrate(final Context iContext, final BusinessObjectWithSelect iSelect)
					throws Exception
				{
					System.out.println("    Project["+ (++i) +"]: "+ iSelect.getSelectData("id"));
					final String projectId = iSelect.getSelectData("id");
					final String modified = iSelect.getSelectData("modified");
					// The selected name is not passed on; only the organization and project values
					// decide what is reset.
					resetObjectPrimaryOwnership(iContext, projectId, !iSelect.getSelectData("organization").equals(""), !iSelect.getSelectData("project").equals(""), modified);
				}
			});
	}

	@Override
	protected void migrateRoles(final Context iContext, final String iPattern)
		throws Exception
	{
		System.out.println("Migrating roles...");
		System.out.println("    Using pattern: "+ iPattern);

		// Unlike MigratePnOOwnership, which does nothing for roles, this pass also clears Business
		// Role objects.
		MigratePnOOwnershipBase.migrateObjects(iContext, TYPE_ROLE, iPattern,
			new StringList(new String[]
			{
				"id", "organization", "project", "modified"
			}), true, false, new MigratePnOOwnershipBase.MigrationOperation() {
				private int i = 0;
				@Override
				public void migrate(final Context iContext, final BusinessObjectWithSelect iSelect)
					throws Exception
				{
					System.out.println("    Role["+ (++i) +"]: "+ iSelect.getSelectData("id"));
					final String roleId = iSelect.getSelectData("id");
					final String modified = iSelect.getSelectData("modified");
					resetObjectPrimaryOwnership(iContext, roleId, !iSelect.getSelectData("organization").equals(""), !iSelect.getSelectData("project").equals(""), modified);
				}
			});
	}

	@Override
	protected void migrateSecurityContexts(final Context iContext, final String iPattern)
		throws Exception
	{
		System.out.println("Migrating security contexts...");
		System.out.println("    Using pattern: "+ iPattern);

		MigratePnOOwnershipBase.migrateObjects(iContext, TYPE_SECURITYCONTEXT, iPattern,
			new StringList(new String[]
			{
				"id", "organization", "project", "modified"
			}), true, false, new MigratePnOOwnershipBase.MigrationOperation() {
				private int i = 0;
				@Override
				public void migrate(final Context iContext, final BusinessObjectWithSelect iSelect)
					throws Exception
				{
					System.out.println("    Security Context["+ (++i) +"]: "+ iSelect.getSelectData("id"));
					final String securityContextId = iSelect.getSelectData("id");
					final String modified = iSelect.getSelectData("modified");
					// Security contexts are reset whatever objects they are connected to; only
					// their own organization and project values are read.
					resetObjectPrimaryOwnership(iContext, securityContextId, !iSelect.getSelectData("organization").equals(""), !iSelect.getSelectData("project").equals(""), modified);
				}
			});
	}

	/////////////////////////////////////////////////////////////////////
	// Implementation specific methods
	/////////////////////////////////////////////////////////////////////

	/**
	 * Reset the primary ownership on the object designated by parameter.
	 * This operation is done by resetting the organization and project
	 * of the target object, i.e., of the object having the identifier
	 * {@code iObjectId}.
	 * 
	 * @param iContext
	 *            the last valid context
	 * 
	 * @param iObjectId
	 *            contains the object to operate on
	 * 
	 * @param iResetOrganization
	 *            when true, indicates that the organization must be reset
	 * 
	 * @param iResetProject
	 *            when true, indicates that the project must be reset
	 * 
	 * @param iModified
	 *            the date to use to stamp the ownership
	 * 
	 * @throws IllegalArgumentException
	 *             when the object identifier is null
	 * 
	 * @throws MatrixException
	 *             when an error occurs while executing
	 *             the MQL Modify BusinessObject statement
	 */
	private void resetObjectPrimaryOwnership(final Context iContext, final String iObjectId, final boolean iResetOrganization, final boolean iResetProject, final String iModified)
		throws MatrixException
	{
		// A null id is rejected before any command is built, so no statement ever names a null
		// object.
		if (iObjectId != null) {
			// With both flags false no statement is sent and the object is left untouched.
			if (   (iResetOrganization)
				|| (iResetProject)
			   ) {
				final String modifyBusinessObjectResetOrganization = (iResetOrganization) ? " organization \"\"" : "";
				final String modifyBusinessObjectResetProject = (iResetProject) ? " project \"\"" : "";
				// With only the organization flag set this yields modify businessobject "<id>"
				// organization "" modified "<date>"; each clause is added only for a flag that is
				// true, and the modified clause is always appended.
				final String command = "modify businessobject \""+ iObjectId +"\""+ modifyBusinessObjectResetOrganization + modifyBusinessObjectResetProject +" modified \""+ iModified +"\"";
				MqlUtil.mqlCommand(iContext, command);
			}
		} else {
			// The message names iObject although the parameter is iObjectId.
			throw new IllegalArgumentException("Null parameter iObject");
		}
	}
}
