/*
 * Fills in missing display titles for collaborative spaces, their admin proxies and security
 * contexts, on top of the marker and transaction handling of the migration base. execute runs
 * three passes in a fixed order. Each pass gives an anonymous MigrationOperation to migrateObjects
 * along with a type, a wildcard pattern and the values to select, and that operation writes only
 * where the title or name value is null or blank. Every write goes through start, then
 * commit(iContext, false), so writes are committed in batches of the transaction size, and each
 * pass ends with a forced commit.
 */
package com.calnera.vplm.posmigrate;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posmodel.VPLMAdminUtil;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.StringList;

public class MigrateCollaborativeSpaceTitle extends MigratePnOOwnershipBase {

	// ~ Static fields/initializers ---------------------------------------------

	private static final String MARKER_NAME = "MigrateCollaborativeSpaceTitle";

	/**
	 * Wildcard pattern handed to migrateObjects, so each pass covers every object of its type.
	 */
	private static final String _STAR_ = "*";

	public static final String PROPERTY_TITLE = "Title";
	/**
	 * Select expression for a property's value; the same property name is what setTitles writes on
	 * admin roles.
	 */
	public static final String SELECT_PROPERTY_TITLE = "property[" + PROPERTY_TITLE + "].value";

	private static final String Reference_PLMPosSettingsEnvironmentRef = "PLMPosSettingsEnvironmentRef";

	private static final String Reference_PLMPosProjectResourceMngtRef = "PLMPosProjectResourceMngtRef";

	/**
	 * Select expressions read by the proxy passes: the external ID locates the owning project and
	 * V_Name is the value to fill.
	 */
	private static final String SELECT_ATTR_PLMENT_VNAME = "attribute[PLMEntity.V_Name].value";
	private static final String SELECT_ATTR_PLMENT_PLM_ExternalID = "attribute[PLMEntity.PLM_ExternalID].value";

	// ~ Methods ----------------------------------------------------------------

	/**
	 * Executes migration
	 *
	 * @param iContext
	 *            Context
	 * @throws Exception
	 *             if error
	 */
	@Override
	protected void execute(Context iContext) throws Exception {
		// Project titles are written before the proxy passes read titles through Project, and
		// security contexts come last. A failure in any pass propagates to run, which aborts the
		// open transaction.
		migrateCollaborativeSpaceTitle(iContext);

		migrateAdminProjectProxies(iContext);

		migrateSecurityContextsTitle(iContext);
	}

	/**
	 * Returns migration banner.
	 *
	 * @return banner message
	 */
	@Override
	protected String getBanner() {
		return "Collaborative Space Title migration batch tool starting...";
	}

	/**
	 * Returns migration marker name.
	 *
	 * @return marker name
	 */
	@Override
	protected String getMarkerName() {
		return MARKER_NAME;
	}

	protected void migrateCollaborativeSpaceTitle(Context iContext) throws Exception {
		System.out.println("Migrating Collaborative Spaces Title " + "started");
		System.out.flush();

		String aFinalStatusValue = "done";
		try {

			MigrationOperation iOp = new MigrationOperation() {

				private int projectCounter = 0;

				@Override
				public void migrate(Context iContext, BusinessObjectWithSelect bows) throws Exception {
					// Id, name and title come from the select list given to migrateObjects below;
					// a key that is not in that list cannot be read here.
					String aProjectId = bows.getSelectData("id");
					String aProjectNm = bows.getSelectData("name");
					String aTitle = bows.getSelectData(Project.SELECT_ATTRIBUTE_TITLE);

					// Only blank titles are replaced, so a rerun leaves titles that are already
					// set untouched. Example: name "P1" with title "  " becomes title "P1".
					if (aTitle == null || aTitle.trim().isEmpty()) {
						aTitle = aProjectNm;
						System.out.println("Migrating Projects Title value " + aTitle);
						// Counts only migrated objects, per pass, for the log.
						System.out.println("Migrating Title of Project[" + (++projectCounter) + "]: " + aProjectId);
						setTitles(iContext, aProjectId, aProjectNm, aTitle);
					}
				}

			};

			migrateObjects(iContext, "PnOProject", _STAR_, null,
					new StringList(
							new String[] { "id", "name",
									Project.SELECT_ATTRIBUTE_TITLE }),
					false, false, iOp);
			// Forces the last partial batch to commit; in simulation mode commit does nothing.
			commit(iContext, true);

		} catch (Exception e) {
			aFinalStatusValue = "failed";
			throw e;

		} finally {
			System.out.println("Migrating Collaborative Spaces Title " + aFinalStatusValue);
			System.out.flush();
		}
	}

	protected void migrateSecurityContextsTitle(Context iContext) throws Exception {
		System.out.println("Migrating Security Contexts Title " + "started");
		System.out.flush();

		String aFinalStatusValue = "done";
		try {
			MigrationOperation iOp = new MigrationOperation() {

				private int ctxCounter = 0;

				@Override
				public void migrate(Context iContext, BusinessObjectWithSelect bows) throws Exception {
					String aCtxId = bows.getSelectData("id");
					String aCtxName = bows.getSelectData("name");
					String aTitle = bows.getSelectData(Project.SELECT_ATTRIBUTE_TITLE);

					if (aTitle == null || aTitle.trim().isEmpty()) {
						aTitle = aCtxName;

						System.out.println("Migrating Security Contexts Title value " + aTitle);
						System.out.println("Migrating Title of Security Context[" + (++ctxCounter) + "]: " + aCtxId);
						// Security context roles are named "ctx::<name>"
						aCtxName = "ctx::" + aCtxName;
						setTitles(iContext, aCtxId, aCtxName, aTitle);
					}
				}

			};

			migrateObjects(iContext, "Security Context", _STAR_, null,
					new StringList(new String[] { "id", "name",
							SecurityContext.SELECT_ATTRIBUTE_TITLE }),
					false, false, iOp);

			commit(iContext, true);

		} catch (Exception e) {
			aFinalStatusValue = "failed";
			throw e;

		} finally {
			System.out.println("Migrating Security Contexts Title " + aFinalStatusValue);
			System.out.flush();
		}
	}

	protected void migrateAdminProjectProxies(Context iContext) throws Exception {
		System.out.println("Migrating Amin Project Proxy PLMEntity.V_Name " + "started");
		System.out.flush();

		String aFinalStatusValue = "done";
		try {

			MigrationOperation iOp = new MigrationOperation() {

				private int proxyRescRefCounter = 0;

				@Override
				public void migrate(Context iContext, BusinessObjectWithSelect bows) throws Exception {
					String aProxyId = bows.getSelectData("id");
					String aCollabSpacePlmExtId = bows.getSelectData(SELECT_ATTR_PLMENT_PLM_ExternalID);
					String aProxyVName_Val = bows.getSelectData(SELECT_ATTR_PLMENT_VNAME);

					// Only proxies with a blank V_Name are touched, and only when a project
					// matches their external ID; proxies with no matching project are skipped
					// quietly.
					if (aProxyVName_Val == null || aProxyVName_Val.trim().isEmpty()) {

						String aTitle = "";
						if (Project.doesProjectExists(iContext, aCollabSpacePlmExtId)) {
							Project aPrjct = Project.getProject(iContext, aCollabSpacePlmExtId);
							if (aPrjct != null) {
								aPrjct.open(iContext);
								aTitle = aPrjct.getProjectTitle(iContext);

								System.out.println("PROX 1 Projects Title value " + aTitle);
								System.out.println("Migrating PLMEntity.V_NAME of "
								                   + Reference_PLMPosProjectResourceMngtRef + "[" + (++proxyRescRefCounter) + "]: "
								                   + aProxyId);
								// setProxyVName rejects an empty title, so a matched project whose
								// title is empty makes this throw and ends the pass.
								setProxyVName(iContext, aProxyId, aTitle);

								aPrjct.close(iContext);
							}
						}
					}
				}

			};

			migrateObjects(iContext, Reference_PLMPosProjectResourceMngtRef, _STAR_, null,
					new StringList(new String[] { "id",
							SELECT_ATTR_PLMENT_PLM_ExternalID, SELECT_ATTR_PLMENT_VNAME }),
					false, false, iOp);


			// Same logic as the first proxy pass, applied to the settings-environment reference
			// type, with its own counter.
			iOp = new MigrationOperation() {

				private int proxyEnvRefCounter = 0;

				@Override
				public void migrate(Context iContext, BusinessObjectWithSelect bows) throws Exception {
					String aProxyId = bows.getSelectData("id");
					String aCollabSpacePlmExtId = bows.getSelectData(SELECT_ATTR_PLMENT_PLM_ExternalID);
					String aProxyVName_Val = bows.getSelectData(SELECT_ATTR_PLMENT_VNAME);

					if (aProxyVName_Val == null || aProxyVName_Val.trim().isEmpty()) {

						String aTitle = "";
						if (Project.doesProjectExists(iContext, aCollabSpacePlmExtId)) {
							Project aPrjct = Project.getProject(iContext, aCollabSpacePlmExtId);
							if (aPrjct != null) {
								aPrjct.open(iContext);
								aTitle = aPrjct.getProjectTitle(iContext);

								System.out.println("PROX 2 Projects Title value " + aTitle);
								System.out.println("Migrating PLMEntity.V_NAME of "
								                   + Reference_PLMPosSettingsEnvironmentRef + "[" + (++proxyEnvRefCounter) + "]: "
								                   + aProxyId);
								setProxyVName(iContext, aProxyId, aTitle);

								aPrjct.close(iContext);
							}
						}
					}
				}

			};


			migrateObjects(iContext, Reference_PLMPosSettingsEnvironmentRef, _STAR_, null,
					new StringList(new String[] { "id",
							SELECT_ATTR_PLMENT_PLM_ExternalID, SELECT_ATTR_PLMENT_VNAME }),
					false, false, iOp);

			// A single forced commit covers both proxy passes.
			commit(iContext, true);

		} catch (Exception e) {
			aFinalStatusValue = "failed";
			throw e;

		} finally {
			System.out.println("Migrating Amin Project Proxy PLMEntity.V_Name " + aFinalStatusValue);
			System.out.flush();
		}
	}


	/**
	 * Writes the Title attribute on the object and, when an admin role with the given name exists,
	 * sets the same value as that role's Title property. Both writes fall in the same transaction
	 * slot and count as one operation toward the batch size.
	 */
	private void setTitles(Context iContext, final String iObjectId, final String iRoleCtxName, String iTitle) throws Exception {
		if ((iObjectId == null) || (iRoleCtxName == null)) {
			throw new IllegalArgumentException("Null parameter iObject");
		}

		// Opens a transaction only when none is active and simulation is off; the outer one from
		// run is normally still open.
		start(iContext);
		MqlUtil.mqlCommand(iContext, "modify bus $1 Title $2",
				new String[] { iObjectId, iTitle });

		if (VPLMAdminUtil.doesAdminRoleExists(iContext,iRoleCtxName)) {
			MqlUtil.mqlCommand(iContext, "modify role $1 property $2 value $3",
					new String[] { iRoleCtxName, PROPERTY_TITLE, iTitle });
		}
		// Counts one operation. With the default size of 1000, the 1000th call commits and then
		// restarts the transaction, so a failure rolls back at most the current batch.
		commit(iContext, false);
	}

	private void setProxyVName(Context iContext, final String iObjectId, String iTitle) throws Exception {
		// A null id, a null title or an empty title is rejected before any transaction or write.
		if ((iObjectId == null) || (iTitle == null) || (iTitle.isEmpty())) {
			throw new IllegalArgumentException("Null parameter iObject");
		}

		start(iContext);

		// The attribute name is passed as a parameter, like the id and the value, rather than
		// being placed in the command text.
		MqlUtil.mqlCommand(iContext, "modify bus $1 $2 $3",
				new String[] { iObjectId, "PLMEntity.V_Name", iTitle });

		commit(iContext, false);
	}

	/**
	 * Hooks of the ownership base left empty; this tool's writes come only from execute's three
	 * passes.
	 */
	@Override
	protected void migrateSecurityContexts(Context iContext, String iType) throws Exception {
	}

	@Override
	protected void migrateOrganizations(Context iContext, String iType) throws Exception {
	}

	@Override
	protected void migrateRoles(Context iContext, String iType) throws Exception {
	}

	@Override
	protected void migratePersons(Context iContext, String iType) throws Exception {

	}

	@Override
	protected void migrateProjects(Context iContext, String iType) throws Exception {
	}

	@Override
	protected void parseArguments(Context iContext, String[] iArgumentsArray) {
		// Arguments are matched exactly; -transaction-size takes its value from the next argument.
		for (int i = 0; i < iArgumentsArray.length; i++) {
			// -force makes run continue even when the marker already says FINISHED.
			if (iArgumentsArray[i].equals("-force")) {
				setIgnoreMarker(true);
			} else if (iArgumentsArray[i].equals("-transaction-size")) {
				if ((i + 1) < iArgumentsArray.length) {
					// Consumes the next argument as the size. Example: "-transaction-size 500"
					// sets 500 and skips "500". A non-numeric value throws NumberFormatException
					// from parseInt.
					setTransactionsize(Integer.parseInt(iArgumentsArray[++i]));
				} else {
					throw new IllegalArgumentException("Value expected for argument " + iArgumentsArray[i]);
				}
			} else if (iArgumentsArray[i].equals("-trace") || iArgumentsArray[i].equals("-verbose")) {
				setTrace(true);
			} else if (iArgumentsArray[i].equals("-simul") || iArgumentsArray[i].equals("-simulate")) {
				setSimulate(true);
			} else {
				// Any other argument prints the usage and throws before run changes the
				// application or opens a transaction.
				System.err.println("Unknown argument " + iArgumentsArray[i]);
				System.out.println("usage: MigrateCollaborativeSpaceTitle [-force] [-simulate] [-transaction-size 1000]");
				throw new IllegalArgumentException("Unknown argument " + iArgumentsArray[i]);
			}
		}
	}

}
