/*
 * Decides, for each object in the inherited _objects map, whether any of the users in _users may
 * share it, and records the answer with setCanShareAccess. executeChecker takes a shortcut when
 * any user is an administrator. Otherwise it reads two server settings through MQL, derives the
 * set of authorized roles, and walks the objects, caching results per policy and per access key.
 * For each uncached key it tries each user's credentials through CheckShareAccess until one
 * succeeds. After the walk, one exception carrying the last collected message is thrown if any
 * object was incomplete or could not be shared.
 */
package com.calnera.vplm.teamengineering.security;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TEEngineShareChecker extends TEEngineChecker {
	private static final XLogger _log = XLoggerFactory.getXLogger(TEEngineShareChecker.class.getSimpleName());

	private static final String GLOBAL_TENANT = "ON_PREMISE_TENANT";
	private static final String _empty_str = "";

	/**
	 * Requires non-empty _users and _objects. A null or empty tenant is replaced by GLOBAL_TENANT,
	 * and the tenant is used only in log messages here.
	 */
	public void executeChecker(final Context Context) throws Exception {
		String _tenant = Context.getTenant();
		if (null == _tenant || _empty_str.equals(_tenant))
			_tenant = GLOBAL_TENANT;
		_log.debug("executeChecker - Tenant = {}", _tenant);

		if (null == _users || _users.size() == 0)
			throw new Exception("ERROR: No user found for share control");
		if (null == _objects || _objects.size() == 0)
			throw new Exception("ERROR: No object found for share control");

		// A single administrator among the users is enough for the shortcut below.
		boolean isAdmin = false;
		for (TEEngineUsers user : _users.values()) {
			if (user.isAdmin())
				isAdmin = true;
		}
		_log.debug("executeChecker {} - isAdmin = {}", _tenant, isAdmin);

		if (isAdmin) {
			// An administrator can share every object
		    for (Map.Entry<String, TEEngineObject> entry : _objects.entrySet())
		    	entry.getValue().setCanShareAccess(true);
		    // This path returns without raising the summary exception, even for objects whose
		    // ConcatPolAndPOV is null.
		    return;
		}

		// If an exception interrupts the object loop below, objects not yet reached keep this
		// false value.
		for (Map.Entry<String, TEEngineObject> entry : _objects.entrySet())
			entry.getValue().setCanShareAccess(false);

		HashMap<String, String> Param = new HashMap<String, String>();
		// Retrieve the expression RestrictShareToResponsible
		MQLCommand mql = new MQLCommand();
		mql.executeCommand(Context, "print expr $1 select $2 dump",
				new String[] { "RestrictShareToResponsible", "value" });
		// Only the exact text "false" lifts the owner requirement in the Creator and Experimenter
		// tiers; any other value, including an empty one, keeps it.
		Param.put("RestrictShareToResponsible", mql.getResult().trim());

		// Retrieve the roles allowed on the manage access command
		mql.executeCommand(Context,
			"print command $1 select $2 dump",
			new String[]{"vplm::ENOVIA_Ownership_ManageAccess", "user"});
		// An empty command result gives a set holding only the empty string, which matches no
		// branch below, so VPLMAdmin stays the only authorized role.
		Set<String> CmdRoles = Stream.of(mql.getResult().trim().split(",")).collect(Collectors.toSet());
		Set<String> AuthorizedRoles = new HashSet<>();
		AuthorizedRoles.add("VPLMAdmin");
		// The lowest role on the command decides how far authorization reaches: each branch adds
		// that role and every role above it. For example, users "VPLMCreator,VPLMProjectLeader"
		// skip the Viewer and Experimenter branches and yield VPLMAdmin, VPLMProjectAdministrator,
		// VPLMProjectLeader and VPLMCreator.
		if (CmdRoles.contains("VPLMViewer")) {
			AuthorizedRoles.add("VPLMProjectAdministrator");
			AuthorizedRoles.add("VPLMProjectLeader");
			AuthorizedRoles.add("VPLMCreator");
			AuthorizedRoles.add("VPLMExperimenter");
			AuthorizedRoles.add("VPLMViewer");
		} else if (CmdRoles.contains("VPLMExperimenter")) {
			AuthorizedRoles.add("VPLMProjectAdministrator");
			AuthorizedRoles.add("VPLMProjectLeader");
			AuthorizedRoles.add("VPLMCreator");
			AuthorizedRoles.add("VPLMExperimenter");
		} else if (CmdRoles.contains("VPLMCreator")) {
			AuthorizedRoles.add("VPLMProjectAdministrator");
			AuthorizedRoles.add("VPLMProjectLeader");
			AuthorizedRoles.add("VPLMCreator");
		} else if (CmdRoles.contains("VPLMProjectLeader")) {
			AuthorizedRoles.add("VPLMProjectAdministrator");
			AuthorizedRoles.add("VPLMProjectLeader");
		} else if (CmdRoles.contains("VPLMProjectAdministrator")) {
			AuthorizedRoles.add("VPLMProjectAdministrator");
		}
		_log.debug("executeChecker {} --> CmdRoles       = '{}'",
				_tenant, CmdRoles.stream().map(Object::toString).collect(Collectors.joining(",")));
		_log.debug("executeChecker {} --> AutorizedRoles = '{}'",
				_tenant, AuthorizedRoles.stream().map(Object::toString).collect(Collectors.joining(",")));

		// Becomes non-empty once any object is incomplete or unshareable. The last message written
		// is the one thrown at the end.
		String globalMsg = _empty_str;
		// policyLevelValues caches StrictOrgOwnership per policy name. permLevelValues caches the
		// decision per access key, so later objects with the same key reuse the first object's
		// result without their own owner, project or organization being checked.
		HashMap<String, String> policyLevelValues = new HashMap<>();
		HashMap<String, Boolean> permLevelValues = new HashMap<String, Boolean>();
		for (Map.Entry<String, TEEngineObject> entry : _objects.entrySet()) {
			Boolean TenOBJShareResult = false;
			HashMap<String, String> BOValues = new HashMap<String, String>();
			TEEngineObject currentObject = entry.getValue();
			// Retrieve BusID
			String busId = currentObject.getSelectables().getSelectData("physicalid");
			// Retrieve Type
			String type = currentObject.getSelectables().getSelectData("type");
			String policy = currentObject.getSelectables().getSelectData("policy");
			BOValues.put("type.kindof[PLMEntity]", currentObject.getSelectables().getSelectData("type.kindof[PLMEntity]"));
			BOValues.put("project", currentObject.getSelectables().getSelectData("project"));
			BOValues.put("organization", currentObject.getSelectables().getSelectData("organization"));
			BOValues.put("owner", currentObject.getSelectables().getSelectData("owner"));
			BOValues.put("reservedby", currentObject.getSelectables().getSelectData("reservedby"));

			// An object without a policy/ownership key stays false and makes the whole run fail.
			if (null == currentObject.getConcatPolAndPOV()) {
				globalMsg = "Unable to determine share access: incomplete object ownership.";
				_log.debug("executeChecker {} --> Unable to determine share access: incomplete object ownership for {}", _tenant, busId);
			} else {
				_log.debug("executeChecker {} - Proceeding with object {}|{}|{}|{}|{}",
						_tenant, busId, type, currentObject.getConcatPolAndPOV(),
						currentObject.getSelectables().getSelectData("type.kindof[PLMEntity]"),
						currentObject.getSelectables().getSelectData("reservedby"));

				// The baseline category selects which tiers in CheckShareAccess can apply. A
				// missing category becomes Resource, which, apart from the uncategorized
				// ProjectAdministrator tier, only the ProjectLeader tier accepts.
				String pCategory = _policies.get(policy).getBaselineCategory();
				_log.debug("executeChecker {} --> Category-1 : '{}'", _tenant, pCategory);
				if (null == pCategory) {
					pCategory = "Resource";
				}
				BOValues.put("cat", pCategory);
				_log.debug("executeChecker {} --> Category-2 : '{}'", _tenant, pCategory);

				String Acc_key = currentObject.getConcatPolAndPOV();
				_log.debug("executeChecker {} --> Access key : '{}'", _tenant, Acc_key);

				// On a cache hit the user loop is skipped and globalMsg is left alone; a cached
				// false already set it when it was first computed.
				TenOBJShareResult = permLevelValues.get(Acc_key);
				if (null == TenOBJShareResult) {
					TenOBJShareResult = false;
					String policylevel_check = policyLevelValues.get(policy);
					if (null == policylevel_check) {
						policylevel_check = getStrictOrgOwnershipValueFromPolicy(Context, pCategory);
						policyLevelValues.put(policy, policylevel_check);
					}
					// Param is shared by all objects, so this value must be refreshed before each
					// evaluation runs.
					Param.put("StrictOrgOwnership", policylevel_check);
					_log.debug("executeChecker {} --> StrictOrgOwnership: '{}'", _tenant, policylevel_check);

					// Users are tried in map order, and the first one that can share ends the
					// search. The result is false only when none of them can.
					for (TEEngineUsers currentUser : _users.values()) {
						TenOBJShareResult = CheckShareAccess(Context, BOValues, currentUser.getRoles(), currentUser.getProjects(),
								currentUser.getOrganizations(), currentUser.getName(), Param, AuthorizedRoles);
						if (TenOBJShareResult) {
							_log.debug("executeChecker {} --> User {} can share {}", _tenant, currentUser.getName(), busId);
							break;
						} else {
							_log.debug("executeChecker {} --> User {} cannot share {}", _tenant, currentUser.getName(), busId);
						}
					}
					permLevelValues.put(Acc_key, TenOBJShareResult);
					if (!TenOBJShareResult) {
						globalMsg = "At least one object cannot be shared.";
					}
				} else {
					_log.debug("executeChecker {} --> Object {} --> permission already computed.", _tenant, busId);
				}
			}
			// Incomplete objects arrive here with false, because the result starts false and only
			// the else branch changes it.
			currentObject.setCanShareAccess(TenOBJShareResult);
		}
		_log.debug("executeChecker {} --> GlobalMsg : {}", _tenant, globalMsg);

		if (! globalMsg.isEmpty()) {
			throw new Exception(globalMsg);
		}
	}

	/**
	 * Walks the credentials by index, so AllCrRol, AllCrPrj and AllCrOrg must be aligned and of
	 * equal length; the first qualifying credential stops the loop. Any exception, such as the one
	 * for a null user name or one from a null project, organization or owner value, is logged and
	 * answered with false instead of being propagated.
	 */
	private boolean CheckShareAccess(final Context Context, final HashMap<String, String> BOValues, final LinkedList<String> AllCrRol,
			final LinkedList<String> AllCrPrj, final LinkedList<String> AllCrOrg, final String UsrName, final HashMap<String, String> Param, final Set<String> AuthorizedRoles) throws Exception {

		try {
			if (UsrName == null) {
				throw new Exception("ERROR: no user id found");
			}

			boolean CanShare = false;
			int nbCrd = AllCrRol.size();

			/*
			 * Check CR share access
			 */
			for (int cmpt = 0; cmpt < nbCrd && !CanShare; cmpt++) {
				_log.debug(
						"CheckShareAccess --> ****************************************************************************");
				_log.debug("CheckShareAccess --> BOValues.get(PROJECT_SELECTABLE)          : '{}'", BOValues.get("project"));
				_log.debug("CheckShareAccess --> BOValues.get(ORGANIZATION_SELECTABLE)     : '{}'", BOValues.get("organization"));
				_log.debug("CheckShareAccess --> BOValues.get(RESERVED_BY_SELECTABLE)      : '{}'", BOValues.get("reservedby"));
				_log.debug("CheckShareAccess --> BOValues.get(KINDOF_PLMENTITY_SELECTABLE) : '{}'", BOValues.get("type.kindof[PLMEntity]"));
				_log.debug("CheckShareAccess --> BOValues.get(OWNER_SELECTABLE)            : '{}'", BOValues.get("owner"));
				_log.debug("CheckShareAccess --> AllCrRol.get({})                          : '{}'", cmpt, AllCrRol.get(cmpt));
				_log.debug("CheckShareAccess --> AllCrPrj.get({})                          : '{}'", cmpt, AllCrPrj.get(cmpt));
				_log.debug("CheckShareAccess --> AllCrOrg.get({})                          : '{}'", cmpt, AllCrOrg.get(cmpt));
				_log.debug("CheckShareAccess --> UsrName                                   : '{}'", UsrName);
				_log.debug("CheckShareAccess --> Param.get(StrictOrgOwnership)             : '{}'", Param.get("StrictOrgOwnership"));

				// VPLMAdmin grants sharing whatever the object's project, category or the
				// authorized set. Every other role first needs its credential project to equal the
				// object's project.
				if ("VPLMAdmin".equals(AllCrRol.get(cmpt))) {
					CanShare = true;
				} else if (BOValues.get("project").equals(AllCrPrj.get(cmpt))) {
					// Tiers are tried from ProjectAdministrator down to Viewer, each only if its
					// role is in AuthorizedRoles. This tier has no category or owner condition;
					// 3DSRestrictedOwner also needs the credential organization to match the
					// object's.
					if (AuthorizedRoles.contains("VPLMProjectAdministrator")
							&& (("VPLMProjectAdministrator".equals(AllCrRol.get(cmpt))
							|| (("3DSRestrictedOwner".equals(AllCrRol.get(cmpt)))
							&& (BOValues.get("organization").equals(AllCrOrg.get(cmpt)))))
									)) {
						CanShare = true;
					} else if (AuthorizedRoles.contains("VPLMProjectLeader") && (("Resource".equals(BOValues.get("cat"))
							|| "Definition".equals(BOValues.get("cat")) || "Evaluation".equals(BOValues.get("cat"))
							|| "Management".equals(BOValues.get("cat")))
							&& (("VPLMProjectLeader".equals(AllCrRol.get(cmpt)) && (("true".equals(Param.get("StrictOrgOwnership"))
									&& (BOValues.get("organization").equals(AllCrOrg.get(cmpt))))
									|| "false".equals(Param.get("StrictOrgOwnership"))))
									|| (("3DSRestrictedLeader".equals(AllCrRol.get(cmpt)))
									&& (BOValues.get("organization").equals(AllCrOrg.get(cmpt))))))) {
						// Leader tier: category must be Resource, Definition, Evaluation or
						// Management. VPLMProjectLeader needs a matching organization when
						// StrictOrgOwnership is "true", passes when it is "false" and fails on any
						// other value. 3DSRestrictedLeader always needs a matching organization.
						CanShare = true;
					} else if (AuthorizedRoles.contains("VPLMCreator") && (("Definition".equals(BOValues.get("cat"))
							|| "Evaluation".equals(BOValues.get("cat")) || "Management".equals(BOValues.get("cat"))) &&
							((BOValues.get("owner").equals(UsrName) || "false".equals(Param.get("RestrictShareToResponsible"))) &&
									(("VPLMCreator".equals(AllCrRol.get(cmpt))
											&& (("true".equals(Param.get("StrictOrgOwnership"))
											&& (BOValues.get("organization").equals(AllCrOrg.get(cmpt))))
											|| ("false".equals(Param.get("StrictOrgOwnership")))))

											|| ("3DSRestrictedAuthor".equals(AllCrRol.get(cmpt)))
											&& (BOValues.get("organization").equals(AllCrOrg.get(cmpt))))))) {
						// Creator tier: Definition, Evaluation or Management only. The owner must
						// be the user unless RestrictShareToResponsible is "false"; for example,
						// owner u1, user u2 and "true" fail even with VPLMCreator. Then the same
						// strict rule applies, and 3DSRestrictedAuthor always needs a matching
						// organization.
						CanShare = true;
					} else if (AuthorizedRoles.contains("VPLMExperimenter")
							&& (("Evaluation".equals(BOValues.get("cat")) || "Management".equals(BOValues.get("cat")))
									&& ((BOValues.get("owner").equals(UsrName) || "false".equals(Param.get("RestrictShareToResponsible"))) && (("VPLMExperimenter"
											.equals(AllCrRol.get(cmpt))
											&& (("true".equals(Param.get("StrictOrgOwnership"))
													&& (BOValues.get("organization").equals(AllCrOrg.get(cmpt))))
													|| "false".equals(Param.get("StrictOrgOwnership"))))

											|| (("3DSRestrictedContributor".equals(AllCrRol.get(cmpt)))
													&& (BOValues.get("organization").equals(AllCrOrg.get(cmpt))))
									)))) {
						// Experimenter tier: Evaluation or Management only, with the same owner
						// rule and strict rule. 3DSRestrictedContributor needs a matching
						// organization.
						CanShare = true;

					} else if (AuthorizedRoles.contains("VPLMViewer")
							&& (("Management".equals(BOValues.get("cat"))) &&
									((BOValues.get("owner").equals(UsrName)) &&
											(("VPLMViewer".equals(AllCrRol.get(cmpt))
													&& (("true".equals(Param.get("StrictOrgOwnership"))
													&& (BOValues.get("organization").equals(AllCrOrg.get(cmpt))))
													|| "false".equals(Param.get("StrictOrgOwnership"))))

													|| ("3DSRestrictedReader".equals(AllCrRol.get(cmpt)))
													&& (BOValues.get("organization").equals(AllCrOrg.get(cmpt))))))) {
						// Viewer tier: Management only. The owner must be the user whatever
						// RestrictShareToResponsible says, and 3DSRestrictedReader needs a
						// matching organization.
						CanShare = true;
					}
					_log.debug("CheckShareAccess --> CanShare                                  : '{}'", CanShare);
				}
			}
			return CanShare;
		} catch (final Exception e) {
			_log.catching(e);
			e.printStackTrace(System.out);
		}
		return false;
	}
}
