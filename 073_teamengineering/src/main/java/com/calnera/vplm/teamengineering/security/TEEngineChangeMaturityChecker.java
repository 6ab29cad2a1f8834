/*
 * Decides whether at least one of the checker's users may move each object through a maturity
 * transition, and records which next states or sequences are authorized. executeChecker reads six
 * global expressions into a parameter map and refreshes a per-tenant static cache of
 * PromotionChecks_ pages. For each object and each candidate transition, it builds a two-letter
 * logical key and tests every user through CheckChangeMaturityAccess against per-category role
 * tables. RejectOnRole controls read from those pages can switch off single role branches. The two
 * public wrappers set a mode flag on every object, run executeChecker, and clear the flag in a
 * finally block. getGovernedChildrenNotOnTargetState reuses the same cache to build expand queries
 * and return the governed children.
 */
package com.calnera.vplm.teamengineering.security;

import java.io.ByteArrayInputStream;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * The static maps below are shared by every instance and every thread, and are split per tenant by
 * key. Tenant-keyed values are plain HashMaps mutated in place, so only the outer map is
 * concurrent.
 */
public class TEEngineChangeMaturityChecker extends TEEngineChecker {
	private static final XLogger _log = XLoggerFactory
			.getXLogger("TEEngineChangeMaturityChecker");

	private static final String _empty_str = "";
	private static final String TRUE = "true";
	private static final String FALSE = "false";
	private static final String MX_LOGGED_IN_USER_NAME = "MX_LOGGED_IN_USER_NAME";
	/**
	 * Selected as one extra bus column in both expand queries of
	 * getGovernedChildrenNotOnTargetState, so each child row carries this policy property next to
	 * its id and state.
	 */
	private static final String PROP_NAME = "policy.property[BaselineMappedReleasedState].value";
	/**
	 * executeChecker rejects any target state outside this set. Each member also has a matching
	 * case in the degraded-mode switch that picks a fallback transition key.
	 */
	private static final Set<String> _SupportTargetStates = Stream
			.of("Private", "InWork", "Frozen", "Released", "Obsolete")
			.collect(Collectors.toSet());
	/**
	 * Control names that GetRejectOnRoleCtrl keeps from a properties page. Any other CheckN value
	 * is ignored there. In executeChecker and CheckChangeMaturityAccess they disable the leader,
	 * creator or experimenter branch, or all users at once.
	 */
	private static final Set<String> _RejectOnRolesCtrl = Stream
			.of("RejectOnExperimenter", "RejectOnCreator", "RejectOnLeader",
					"InconditionalReject").collect(Collectors.toSet());
	/**
	 * Maps a credential role to the generic role that is appended to the category to pick a table
	 * in _RoleCrtlMap. A granted role with no entry here ends as a denial. VPLMAdmin is not needed
	 * here because it is accepted before this lookup.
	 */
	private static final Map<String, String> _mapRoleRole = Stream
			.of(new SimpleEntry<>("VPLMProjectAdministrator", "Owner"),
					new SimpleEntry<>("VPLMProjectLeader", "Leader"),
					new SimpleEntry<>("VPLMCreator", "Author"),
					new SimpleEntry<>("VPLMExperimenter", "Contributor"),
					new SimpleEntry<>("3DSRestrictedOwner", "Owner"),
					new SimpleEntry<>("3DSRestrictedLeader", "Leader"),
					new SimpleEntry<>("3DSRestrictedAuthor", "Author"),
					new SimpleEntry<>("3DSRestrictedContributor", "Contributor"))
			.collect(Collectors.toMap(SimpleEntry::getKey, SimpleEntry::getValue));
	/**
	 * Keys are two-letter transitions built from the first letters of the logical from and to
	 * states, so InWork to Frozen is IF. A value is Denied, None, or |-separated tokens that must
	 * all pass. MustOwn requires the user to be the owner. Param1 requires ownership only when
	 * RestrictChangeMaturiyToResponsible is true. Param2 to Param6 fail when their expression
	 * reads false. A missing key counts as denied.
	 */
	private static final Map<String, String> _mapContributor = Stream
			.of(new SimpleEntry<>("PI", "MustOwn"),
					new SimpleEntry<>("PF", "MustOwn"),
					new SimpleEntry<>("PR", "MustOwn|Param2"),
					new SimpleEntry<>("PO", "Denied"),
					new SimpleEntry<>("IP", "MustOwn"),
					new SimpleEntry<>("IF", "Param1"),
					new SimpleEntry<>("IR", "Param1|Param2"),
					new SimpleEntry<>("IO", "Param1"),
					new SimpleEntry<>("FP", "Denied"),
					new SimpleEntry<>("FI", "Param1"),
					new SimpleEntry<>("FR", "Param1|Param2"),
					new SimpleEntry<>("FO", "Param1"),
					new SimpleEntry<>("RP", "MustOwn|Param2|Param5"),
					new SimpleEntry<>("RI", "Param1|Param2|Param5"),
					new SimpleEntry<>("RF", "Param1|Param2|Param5"),
					new SimpleEntry<>("RO", "Denied"),
					new SimpleEntry<>("OP", "Denied"),
					new SimpleEntry<>("OI", "Denied"),
					new SimpleEntry<>("OF", "Denied"),
					new SimpleEntry<>("OR", "Denied"))
			.collect(Collectors.toMap(SimpleEntry::getKey, SimpleEntry::getValue));
	/**
	 * Same layout as the contributor table, with Param3 and Param6 in place of Param2 and Param5.
	 * AllowAuthorToRelease and AllowAuthorToUnrelease therefore govern authors, for example IR
	 * needs Param1 and Param3.
	 */
	private static final Map<String, String> _mapAuthor = Stream
			.of(new SimpleEntry<>("PI", "MustOwn"),
					new SimpleEntry<>("PF", "MustOwn"),
					new SimpleEntry<>("PR", "MustOwn|Param3"),
					new SimpleEntry<>("PO", "Denied"),
					new SimpleEntry<>("IP", "MustOwn"),
					new SimpleEntry<>("IF", "Param1"),
					new SimpleEntry<>("IR", "Param1|Param3"),
					new SimpleEntry<>("IO", "Param1"),
					new SimpleEntry<>("FP", "Denied"),
					new SimpleEntry<>("FI", "Param1"),
					new SimpleEntry<>("FR", "Param1|Param3"),
					new SimpleEntry<>("FO", "Param1"),
					new SimpleEntry<>("RP", "MustOwn|Param3|Param6"),
					new SimpleEntry<>("RI", "Param1|Param3|Param6"),
					new SimpleEntry<>("RF", "Param1|Param3|Param6"),
					new SimpleEntry<>("RO", "Denied"),
					new SimpleEntry<>("OP", "Denied"),
					new SimpleEntry<>("OI", "Denied"),
					new SimpleEntry<>("OF", "Denied"),
					new SimpleEntry<>("OR", "Denied"))
			.collect(Collectors.toMap(SimpleEntry::getKey, SimpleEntry::getValue));
	/**
	 * Leaders must own the object only on transitions that leave the P state (PI, PF, PR, PO).
	 * Every other transition is granted without conditions.
	 */
	private static final Map<String, String> _mapLeader = Stream
			.of(new SimpleEntry<>("PI", "MustOwn"),
					new SimpleEntry<>("PF", "MustOwn"),
					new SimpleEntry<>("PR", "MustOwn"),
					new SimpleEntry<>("PO", "MustOwn"),
					new SimpleEntry<>("IP", "None"),
					new SimpleEntry<>("IF", "None"),
					new SimpleEntry<>("IR", "None"),
					new SimpleEntry<>("IO", "None"),
					new SimpleEntry<>("FP", "None"),
					new SimpleEntry<>("FI", "None"),
					new SimpleEntry<>("FR", "None"),
					new SimpleEntry<>("FO", "None"),
					new SimpleEntry<>("RP", "None"),
					new SimpleEntry<>("RI", "None"),
					new SimpleEntry<>("RF", "None"),
					new SimpleEntry<>("RO", "None"),
					new SimpleEntry<>("OP", "None"),
					new SimpleEntry<>("OI", "None"),
					new SimpleEntry<>("OF", "None"),
					new SimpleEntry<>("OR", "None"))
			.collect(Collectors.toMap(SimpleEntry::getKey, SimpleEntry::getValue));
	/**
	 * Every transition depends on AllowOwnerToChangeAnyMaturityState through Param4. The
	 * exceptions are IR and FR, which are unconditional.
	 */
	private static final Map<String, String> _mapOwner_D = Stream
			.of(new SimpleEntry<>("PI", "Param4"),
					new SimpleEntry<>("PF", "Param4"),
					new SimpleEntry<>("PR", "Param4"),
					new SimpleEntry<>("PO", "Param4"),
					new SimpleEntry<>("IP", "Param4"),
					new SimpleEntry<>("IF", "Param4"),
					new SimpleEntry<>("IR", "None"),
					new SimpleEntry<>("IO", "Param4"),
					new SimpleEntry<>("FP", "Param4"),
					new SimpleEntry<>("FI", "Param4"),
					new SimpleEntry<>("FR", "None"),
					new SimpleEntry<>("FO", "Param4"),
					new SimpleEntry<>("RP", "Param4"),
					new SimpleEntry<>("RI", "Param4"),
					new SimpleEntry<>("RF", "Param4"),
					new SimpleEntry<>("RO", "Param4"),
					new SimpleEntry<>("OP", "Param4"),
					new SimpleEntry<>("OI", "Param4"),
					new SimpleEntry<>("OF", "Param4"),
					new SimpleEntry<>("OR", "Param4"))
			.collect(Collectors.toMap(SimpleEntry::getKey, SimpleEntry::getValue));
	/**
	 * Grants every transition with no condition. It is chosen only when the object is a PLMEntity
	 * kind, the mapped role is Owner and the category is Resource.
	 */
	private static final Map<String, String> _mapOwner_A = Stream
			.of(new SimpleEntry<>("PI", "None"),
					new SimpleEntry<>("PF", "None"),
					new SimpleEntry<>("PR", "None"),
					new SimpleEntry<>("PO", "None"),
					new SimpleEntry<>("IP", "None"),
					new SimpleEntry<>("IF", "None"),
					new SimpleEntry<>("IR", "None"),
					new SimpleEntry<>("IO", "None"),
					new SimpleEntry<>("FP", "None"),
					new SimpleEntry<>("FI", "None"),
					new SimpleEntry<>("FR", "None"),
					new SimpleEntry<>("FO", "None"),
					new SimpleEntry<>("RP", "None"),
					new SimpleEntry<>("RI", "None"),
					new SimpleEntry<>("RF", "None"),
					new SimpleEntry<>("RO", "None"),
					new SimpleEntry<>("OP", "None"),
					new SimpleEntry<>("OI", "None"),
					new SimpleEntry<>("OF", "None"),
					new SimpleEntry<>("OR", "None"))
			.collect(Collectors.toMap(SimpleEntry::getKey, SimpleEntry::getValue));
	/**
	 * Key is "<category>-<role>", for example Evaluation-Author. Combinations absent here, such as
	 * Definition-Contributor or Resource-Author, return null, and CheckChangeMaturityAccess treats
	 * that as a denial.
	 */
	private static final Map<String, Map<String, String>> _RoleCrtlMap = Collections
			.unmodifiableMap(new HashMap<String, Map<String, String>>() {
				{
					put("Evaluation-Contributor", _mapContributor);
					put("Evaluation-Author", _mapAuthor);
					put("Evaluation-Leader", _mapLeader);
					put("Evaluation-Owner", _mapOwner_D);
					put("Definition-Author", _mapAuthor);
					put("Definition-Leader", _mapLeader);
					put("Definition-Owner", _mapOwner_D);
					put("Resource-Leader", _mapLeader);
					put("Resource-Owner", _mapOwner_D);
					put("AdminResource-Owner", _mapOwner_A);
				}
			});
	/**
	 * Interface name to its Discipline property value, empty results included. It is not keyed by
	 * tenant, is created lazily and is never cleared, so a changed property is not re-read while
	 * the process lives.
	 */
	private static ConcurrentHashMap<String, String> _DiscMap = null;
	/**
	 * Per tenant, page suffix to the modified date of the page content last parsed.
	 * initTransCtrlCache compares it with the listing to reload only changed pages.
	 */
	private static ConcurrentHashMap<String, HashMap<String, String>> _ModifiedDates = null;
	/**
	 * Per tenant, page suffix (a type or interface name) to the parsed Properties content of its
	 * PromotionChecks_ page.
	 */
	private static ConcurrentHashMap<String, HashMap<String, Properties>> _PropertiesMap = null;
	/**
	 * Per tenant, a controlled name to the set of other controlled names found related to it by
	 * the pairwise derivative and kindof queries in initTransCtrlCache. getTypeInheritance uses it
	 * to prefer the more specific match.
	 */
	private static ConcurrentHashMap<String, HashMap<String, Set<String>>> _KindOfMap = null;
	/**
	 * Per tenant, user name to the transaction stamp last seen. When the stamp is unchanged,
	 * initTransCtrlCache returns before touching any other cache.
	 */
	private static ConcurrentHashMap<String, HashMap<String, String>> _ceStampMap = null;
	/**
	 * Per tenant, object type or interface name to the controlled name that governs it, with empty
	 * meaning none. It is filled by getTypeInheritance and cleared whenever the controlled list
	 * changes.
	 */
	private static ConcurrentHashMap<String, HashMap<String, String>> _alreadyProcessedMap = null;
	/**
	 * Per tenant, the list of controlled names from the latest page listing. A change in it resets
	 * _KindOfMap and _alreadyProcessedMap for that tenant.
	 */
	private static ConcurrentHashMap<String, List<String>> _CachedCtrlMap = null;
	private static ConcurrentHashMap<String, HashMap<String, String>> _polPropMap = null;
	/**
	 * Policy to a comma list holding it and its base or MajorRev counterpart, used in a matchlist
	 * where clause so children under either variant are found.
	 */
	private static ConcurrentHashMap<String, String> _PLMEntityPolMap = null;

	/**
	 * Throws when the target is blank or unsupported, or when no users or objects are set. Any
	 * admin user ends the call at once, leaving every object's authorized lists as they were.
	 * Otherwise the first error met stops the object loop and is thrown after it. A denial is an
	 * error only in default path mode; the list modes just leave the item out.
	 */
	public void executeChecker(Context context, String targetLogicalState)
			throws Exception {
		// A null or empty tenant is collapsed into one fixed key, so all such contexts share the
		// same cache entries.
		String tenant = context.getTenant();
		if (null == tenant || _empty_str.equals(tenant))
			tenant = "ON_PREMISE_TENANT";
		_log.debug("executeChecker - Tenant = {}", tenant);
		// Validation happens before the admin shortcut, so even an admin call fails with a blank
		// or unsupported target.
		if (_empty_str.equals(targetLogicalState.trim()))
			throw new Exception("ERROR: Undefined logical target state.");
		if (!_SupportTargetStates.contains(targetLogicalState))
			throw new Exception(
					"ERROR: Unsupported target state: " + targetLogicalState);
		if (null == _users || _users.size() == 0)
			throw new Exception(
					"ERROR: No user found for change maturity control");
		if (null == _objects || _objects.size() == 0)
			throw new Exception(
					"ERROR: No object found for change maturity control");
		// One admin among the users is enough; the loop does not stop early, but the outcome is
		// the same.
		boolean isAdmin = false;
		for (TEEngineUsers user : _users.values())
			if (user.isAdmin())
				isAdmin = true;
		_log.debug("executeChecker {} - isAdmin = {}", tenant, isAdmin);
		if (isAdmin)
			return;
		// Holds the six expression values, read once per call, plus StrictOrgOwnership, which is
		// rewritten before each transition. The checks compare against the literal texts true and
		// false only, so an empty or other value passes every Param2 to Param6 test, since only
		// false denies.
		HashMap<String, String> Param = new HashMap<String, String>();
		MQLCommand mqlCmd = new MQLCommand();
		// AllowContributorToRelease
		mqlCmd.executeCommand(context, "print expression $1 select $2 dump",
				new String[] { "AllowContributorToRelease", "value" });
		String Result = mqlCmd.getResult().trim();
		Param.put("AllowContributorToRelease", Result);
		// AllowAuthorToRelease
		mqlCmd.executeCommand(context, "print expression $1 select $2 dump",
				new String[] { "AllowAuthorToRelease", "value" });
		Result = mqlCmd.getResult().trim();
		Param.put("AllowAuthorToRelease", Result);
		// AllowContributorToUnrelease
		mqlCmd.executeCommand(context, "print expression $1 select $2 dump",
				new String[] { "AllowContributorToUnrelease", "value" });
		Result = mqlCmd.getResult().trim();
		Param.put("AllowContributorToUnrelease", Result);
		// AllowAuthorToUnrelease
		mqlCmd.executeCommand(context, "print expression $1 select $2 dump",
				new String[] { "AllowAuthorToUnrelease", "value" });
		Result = mqlCmd.getResult().trim();
		Param.put("AllowAuthorToUnrelease", Result);
		// AllowOwnerToChangeAnyMaturityState
		mqlCmd.executeCommand(context, "print expression $1 select $2 dump",
				new String[] { "AllowOwnerToChangeAnyMaturityState", "value" });
		Result = mqlCmd.getResult().trim();
		Param.put("AllowOwnerToChangeAnyMaturityState", Result);
		// RestrictChangeMaturiyToResponsible
		mqlCmd.executeCommand(context, "print expression $1 select $2 dump",
				new String[] { "RestrictChangeMaturiyToResponsible", "value" });
		Result = mqlCmd.getResult().trim();
		Param.put("RestrictChangeMaturiyToResponsible", Result);
		// Must run before GetRejectOnRoleCtrl, because getTypeInheritance and getCtrlFromPage read
		// the caches it builds and fail or return null when they are not allocated.
		initTransCtrlCache(context, tenant);
		// First error message; once it is non-empty, the loops stop and the text is thrown at the
		// end.
		String result = _empty_str;
		// Cached per call and keyed by policy, although the value is looked up by baseline
		// category. Later objects with the same policy reuse the first category's answer.
		HashMap<String, String> StrictOrgOwnership_BP = new HashMap<String, String>();
		// Outcome per "policy/POV concat|transition" key, kept for this call only, so objects
		// sharing the key are not re-evaluated against every user. The key does not include the
		// physical states or the reject controls of the object type.
		HashMap<String, Boolean> PathAlreadyProcessed = new HashMap<String, Boolean>();
		for (Map.Entry<String, TEEngineObject> object : _objects.entrySet()) {
			if (!result.isEmpty())
				break;
			HashMap<String, String> BOValues = new HashMap<String, String>();
			TEEngineObject TEOObject = object.getValue();
			// Check - NextTargetState
			if (TEOObject.getNextStateChecker()
					&& emptyNextTargetStates(TEOObject)) {
				_log.debug(
						"executeChecker {} - No next target state defined for object {}",
						tenant, object.getKey());
				TEOObject.setAuthorizedNextTargetStates(new ArrayList<String>());
				continue;
			}
			// Check - Sequence Processing
			if (TEOObject.getSequencesChecker()
					&& unsupportedStatesTransition(TEOObject)) {
				_log.debug(
						"executeChecker {} - No sequence (properly) defined for object {}",
						tenant, object.getKey());
				TEOObject.setAuthorizedSequences(new HashMap<>());
				continue;
			}
			List<String> POV = null;
			Map<String, String> mSequences = null;
			// Then according user Cases
			if (TEOObject.getNextStateChecker()) {
				POV = TEOObject.getNextTargetStates();
				TEOObject.setAuthorizedNextTargetStates(new ArrayList<>());
			} else if (TEOObject.getSequencesChecker()) {
				POV = new ArrayList<>();
				mSequences = new HashMap<>();
				for (Map.Entry<String, List<String>> entry : TEOObject
						.getSequences().entrySet()) {
					// A sequence keyed s1 holding [InWork, Frozen] becomes the item
					// "InWork,Frozen", and mSequences maps it back to s1. Two sequences with the
					// same pair collapse into one entry, and the later key wins.
					String str = String.join(",", entry.getValue());
					POV.add(str);
					mSequences.put(str, entry.getKey());
				}
				TEOObject.setAuthorizedSequences(new HashMap<>());
			} else {
				// Default mode needs a path of at least two non-empty states with no two
				// neighbours equal, otherwise the whole call fails.
				if (incompleteStatesPath(TEOObject)) {
					result = "ERROR: undefined or malformed state sequence";
					break;
				}
				POV = TEOObject.getStateSequence();
			}
			String physoid = TEOObject.getSelectables()
					.getSelectData("physicalid");
			String type = TEOObject.getSelectables().getSelectData("type");
			String policy = TEOObject.getSelectables().getSelectData("policy");
			StringList interfaceList = TEOObject.getSelectables()
					.getSelectDataList("interface.name");
			String current = TEOObject.getSelectables().getSelectData("current");
			BOValues.put("type.kindof[PLMEntity]", TEOObject.getSelectables()
					.getSelectData("type.kindof[PLMEntity]"));
			BOValues.put("project", TEOObject.getSelectables().getSelectData("project"));
			BOValues.put("organization",
					TEOObject.getSelectables().getSelectData("organization"));
			BOValues.put("owner", TEOObject.getSelectables().getSelectData("owner"));
			BOValues.put("reservedby",
					TEOObject.getSelectables().getSelectData("reservedby"));
			// The concat value is part of the PathAlreadyProcessed key, so an object without it
			// cannot be evaluated and aborts the call.
			if (null == TEOObject.getConcatPolAndPOV()) {
				result = "ERROR: incomplete object ownership for object "
						+ physoid;
				break;
			}
			_log.debug(
					"executeChecker {} - Proceeding with object {}|{}|{}|{}|{}",
					tenant, physoid, type, TEOObject.getConcatPolAndPOV(),
					TEOObject.getSelectables()
							.getSelectData("type.kindof[PLMEntity]"),
					TEOObject.getSelectables().getSelectData("reservedby"));
			if (null != interfaceList && interfaceList.size() != 0)
				_log.debug("executeChecker {}   --> availble interface: {}",
						tenant, interfaceList.join(","));
			// Collects the POV items granted for this object: state names in next-state mode,
			// "from,to" strings in sequences mode. Default mode never reads it.
			List<String> authorizedStates = new ArrayList<String>();
			int count = 0;
			// count is incremented before use, so in default mode it indexes the next element. For
			// a path [Private, InWork, Frozen], this gives Private to InWork (count 1), InWork to
			// Frozen (count 2), and at count 3, which equals the size, the loop breaks.
			for (String item : POV) {
				String logicalFrom = _empty_str;
				String logicalTo = _empty_str;
				String lastLogFrom = current;
				String nextState = _empty_str;
				count++;
				// From to
				if (TEOObject.getNextStateChecker()) {
					// In next-state mode the from state stays the object's current state for every
					// candidate.
					nextState = item;
				} else if (TEOObject.getSequencesChecker()) {
					// The split assumes exactly one comma, which unsupportedStatesTransition has
					// already guaranteed by requiring two-element sequences.
					String[] strs = item.split(",");
					lastLogFrom = strs[0];
					nextState = strs[1];
				} else {
					if (count >= POV.size())
						break;
					lastLogFrom = item;
					nextState = POV.get(count);
				}
				// The policy entry is expected to exist because setObjects loads one
				// TEEnginePolicy per distinct policy value.
				logicalFrom = _policies.get(policy)
						.getLogicalState(lastLogFrom);
				logicalTo = _policies.get(policy).getLogicalState(nextState);
				String baselineCategory = _policies.get(policy)
						.getBaselineCategory();
				_log.debug(
						"executeChecker {} --> State transition  : '{}'/'{}' to '{}'/'{}'",
						tenant, lastLogFrom, logicalFrom, nextState, logicalTo);
				_log.debug("executeChecker {} --> Category-1        : '{}'",
						tenant, baselineCategory);
				// A null category is replaced only after being logged, so the log still shows the
				// raw value.
				if (null == baselineCategory)
					baselineCategory = "Resource";
				// Conditional check
				String logicalTransition = _empty_str;
				String FTrans = _empty_str;
				// With logical states InWork and Frozen the key is IF. If either logical state is
				// unknown, degraded mode builds the key from the requested target alone, ignoring
				// the object's real states. Target Released gives FR, and Obsolete falls to the
				// default RO.
				if ((null != logicalFrom) && (null != logicalTo)) {
					logicalTransition = logicalFrom.substring(0, 1)
							+ logicalTo.substring(0, 1);
				} else {
					_log.debug("executeChecker {} --> Category-1        : '{}'",
							tenant, baselineCategory);
					_log.debug(
							"executeChecker {} --> No policy properties found. Degraged mode active with TState = '{}'",
							tenant, targetLogicalState);
					// no property found - fallback degraded mode
					switch (targetLogicalState) {
						case "Private" :
							FTrans = "IP";
							break;
						case "InWork" :
							FTrans = "PI";
							break;
						case "Frozen" :
							FTrans = "IF";
							break;
						case "Released" :
							FTrans = "FR";
							break;
						default :
							FTrans = "RO";
							break;
					}
					_log.debug("executeChecker {} --> FTrans = '{}'", tenant,
							FTrans);
				}
				// Degraded mode also forces the Resource category, so the role tables used are
				// Resource-Leader, Resource-Owner or AdminResource-Owner only.
				if (logicalTransition.isEmpty()) {
					baselineCategory = "Resource";
					logicalTransition = FTrans;
				}
				// CheckChangeMaturityAccess reads this cat value to build the _RoleCrtlMap key for
				// each credential.
				BOValues.put("cat", baselineCategory);
				_log.debug("executeChecker {} --> Logical transition: '{}'",
						tenant, logicalTransition);
				_log.debug("executeChecker {} --> Category-2        : '{}'",
						tenant, baselineCategory);
				// In the list modes, a cached grant adds the item and a cached denial adds
				// nothing. In default mode a cached result is skipped without raising the error
				// message again.
				String key = TEOObject.getConcatPolAndPOV() + "|"
						+ logicalTransition;
				_log.debug("executeChecker {} --> Access key        : '{}'",
						tenant, key);
				Boolean alreadyProcessed = PathAlreadyProcessed.get(key);
				if (null != alreadyProcessed) {
					_log.debug(
							"executeChecker {} --> Object {} --> permission already computed",
							tenant, physoid);
					if (alreadyProcessed.booleanValue() == true) {
						if (TEOObject.getNextStateChecker()) {
							authorizedStates.add(item);
						} else if (TEOObject.getSequencesChecker()) {
							authorizedStates.add(item);
						}
					}
					continue;
				}
				Boolean CanPromote = Boolean.FALSE;
				// StrictOrgOwnership management
				String param_StrictOrgOwnership = null;
				// Read once per policy in this call; getStrictOrgOwnershipValueFromPolicy is
				// inherited and receives the category, not the policy name.
				param_StrictOrgOwnership = StrictOrgOwnership_BP.get(policy);
				if (null == param_StrictOrgOwnership) {
					param_StrictOrgOwnership = getStrictOrgOwnershipValueFromPolicy(
							context, baselineCategory);
					StrictOrgOwnership_BP.put(policy, param_StrictOrgOwnership);
				}
				Param.put("StrictOrgOwnership", param_StrictOrgOwnership);
				_log.debug(
						"executeChecker {} --> StrictOrgOwnership: '{}'",
						tenant,
						param_StrictOrgOwnership);
				Set<String> rejectOnRolesCtrls = new HashSet<>();
				// RejectOnRole management
				Map<String, String> rejectOnCtrls = GetRejectOnRoleCtrl(context,
						tenant, type, interfaceList);
				if (null == rejectOnCtrls) { // an error occurred
					result = "Internal error: unable to get RejectOnRole controls for object "
							+ physoid;
					break;
				}
				// apply all controls on role for the current transition
				if (rejectOnCtrls.size() > 0) {
					_log.debug(
							"executeChecker {} --> Declared controls on transition {} to {}",
							tenant, lastLogFrom, nextState);
					for (String skey : rejectOnCtrls.keySet()) {
						// Each key has the form "<from>+<to>%<control>". Only controls whose
						// transition equals the physical from and to states of this step apply.
						// For example, "InWork+Frozen%RejectOnCreator" disables the creator branch
						// only when lastLogFrom is InWork and nextState is Frozen.
						String transition = skey.substring(0, skey.indexOf("%"));
						_log.debug(
								"executeChecker {} --> Transition = {}, Control = {}",
								tenant, transition, rejectOnCtrls.get(skey));
						if (transition.equals(lastLogFrom + "+" + nextState))
							rejectOnRolesCtrls.add(rejectOnCtrls.get(skey));
					}
				}
				// Users are tried in map order and the first one granted ends the search.
				// InconditionalReject denies the transition before any user is tested, so
				// CanPromote stays false.
				for (TEEngineUsers engineUser : _users.values()) {
					// RejectOnRolesCtrl
					if (rejectOnRolesCtrls.contains("InconditionalReject")) {
						_log.debug(
								"executeChecker {} --> InconditionalReject control is set from {} to {}",
								tenant, lastLogFrom, nextState);
						break;
					}
					if (CheckChangeMaturityAccess(context, logicalTransition,
							BOValues, engineUser.getRoles(),
							engineUser.getProjects(),
							engineUser.getOrganizations(), engineUser.getName(),
							Param, rejectOnRolesCtrls)) {
						_log.debug(
								"executeChecker {} --> User {} can change maturity of {} from {} to {}",
								tenant, engineUser.getName(), physoid,
								lastLogFrom, nextState);
						CanPromote = Boolean.TRUE;
						break;
					} else {
						_log.debug(
								"executeChecker {} --> User {} cannot change maturity of {} from {} to {}",
								tenant, engineUser.getName(), physoid,
								lastLogFrom, nextState);
					}
				}
				// Stored before the error handling, so the next object with the same key reuses
				// this outcome.
				PathAlreadyProcessed.put(key, CanPromote);
				if (CanPromote == Boolean.TRUE) {
					_log.debug(
							"executeChecker {} --> All users can change maturity of {} from {} to {}",
							tenant, lastLogFrom, nextState);
					if (TEOObject.getNextStateChecker()) {
						authorizedStates.add(item);
					}
					if (TEOObject.getSequencesChecker()) {
						authorizedStates.add(item);
					}
				} else {
					_log.debug(
							"executeChecker {} --> All users cannot change maturity of {} from {} to {}",
							tenant, lastLogFrom, nextState);
					// Only the default path mode treats a denial as fatal. The list modes leave
					// the item out and carry on with the other candidates.
					if (!TEOObject.getNextStateChecker()
							&& !TEOObject.getSequencesChecker()) {
						result = "ERROR: All users cannot change maturity of "
								+ physoid + " from '" + lastLogFrom + "' to '"
								+ nextState + "'";
						break;
					}
				}
			}
			// The empty list or map set before the loop is replaced only when something was
			// granted, so a fully denied object ends with an empty result rather than null.
			if (TEOObject.getNextStateChecker() && authorizedStates.size() > 0)
				TEOObject.setAuthorizedNextTargetStates(authorizedStates);
			if (TEOObject.getSequencesChecker() && authorizedStates.size() > 0) {
				Map<String, List<String>> mSeq = TEOObject.getSequences();
				Map<String, List<String>> mAuthorizedSeq = new HashMap<>();
				// Each authorized "from,to" string is mapped back to its sequence key, and the
				// original state list is copied under that key.
				for (String state : authorizedStates) {
					String em = mSequences.get(state);
					mAuthorizedSeq.put(em, mSeq.get(em));
				}
				TEOObject.setAuthorizedSequences(mAuthorizedSeq);
			}
		}
		if (!result.isEmpty())
			throw new Exception(result);
	}

	/**
	 * Sets the next-state flag on every object and runs executeChecker with Released only to pass
	 * its target validation. That value also sets the degraded-mode fallback to FR. The finally
	 * block clears the flag even when the check throws, then logs the next and authorized states
	 * of each object.
	 */
	public void executeCheckerOnNextTargetStates(Context context)
			throws Exception {
		if (null == _objects || _objects.size() == 0)
			throw new Exception(
					"ERROR: No object found for change maturity control");
		String tenant = context.getTenant();
		if (null == tenant || _empty_str.equals(tenant))
			tenant = "ON_PREMISE_TENANT";
		_log.debug("executeCheckerOnNextTargetStates - Tenant = {}", tenant);
		for (Map.Entry<String, TEEngineObject> object : _objects.entrySet()) {
			TEEngineObject TEOObject = object.getValue();
			TEOObject.setNextStateChecker(true);
		}
		try {
			executeChecker(context, "Released");
		} finally {
			for (Map.Entry<String, TEEngineObject> object : _objects
					.entrySet()) {
				TEEngineObject TEOObject = object.getValue();
				TEOObject.setNextStateChecker(false);
				// Display authorized next target states
				String physoid = TEOObject.getSelectables()
						.getSelectData("physicalid");
				String current = TEOObject.getSelectables()
						.getSelectData("current");
				_log.debug("executeCheckerOnNextTargetStates {} " //$NON-NLS-1$
						+ "**************************************************************************************************************", //$NON-NLS-1$
						tenant);
				_log.debug(
						"executeCheckerOnNextTargetStates {} --> Current state of object {} is {}", //$NON-NLS-1$
						tenant, physoid, current);
				_log.debug(
						"executeCheckerOnNextTargetStates {}     --> Next target states are '{}'", //$NON-NLS-1$
						tenant, TEOObject.getNextTargetStates());
				_log.debug(
						"executeCheckerOnNextTargetStates {}     --> Authorized next target states are '{}'", //$NON-NLS-1$
						tenant, TEOObject.getAuthorizedNextTargetStates());
			}
		}
	}

	/**
	 * Same pattern as the next-state wrapper, but with the sequences flag. Results land in each
	 * object's authorized sequences, which are logged in the finally block.
	 */
	public void executeCheckerSequences(Context context) throws Exception {
		if (null == _objects || _objects.size() == 0)
			throw new Exception(
					"ERROR: No object found for change maturity control");
		String tenant = context.getTenant();
		if (null == tenant || _empty_str.equals(tenant))
			tenant = "ON_PREMISE_TENANT";
		_log.debug("executeCheckerSequences - Tenant = {}", tenant);
		for (Map.Entry<String, TEEngineObject> object : _objects.entrySet()) {
			TEEngineObject TEOObject = object.getValue();
			TEOObject.setSequencesChecker(true);
		}
		try {
			executeChecker(context, "Released");
		} finally {
			for (Map.Entry<String, TEEngineObject> object : _objects
					.entrySet()) {
				TEEngineObject TEOObject = object.getValue();
				TEOObject.setSequencesChecker(false);
				// Display authorized sequences
				String physoid = TEOObject.getSelectables()
						.getSelectData("physicalid");
				String current = TEOObject.getSelectables()
						.getSelectData("current");
				_log.debug("executeCheckerSequences {} " //$NON-NLS-1$
						+ "**************************************************************************************************************", //$NON-NLS-1$
						tenant);
				_log.debug(
						"executeCheckerSequences {} --> Current state of object {} is {}", //$NON-NLS-1$
						tenant, physoid, current);
				_log.debug("executeCheckerSequences {}     --> Sequences are '{}'", //$NON-NLS-1$
						tenant, TEOObject.getSequences());
				_log.debug("executeCheckerSequences {}     --> Authorized sequences are '{}'", //$NON-NLS-1$
						tenant, TEOObject.getAuthorizedSequences());
			}
		}
	}

	// Checks whether one of the user's credentials allows the logical transition
	private boolean CheckChangeMaturityAccess(Context context,
			String Transition, HashMap<String, String> BOValues,
			LinkedList<String> AllCrRol, LinkedList<String> AllCrPrj,
			LinkedList<String> AllCrOrg, String UsrName,
			HashMap<String, String> Param, Set<String> rejectOnRolesCtrls)
			throws Exception {
		// Each index i of the three parallel lists is one credential: role, project and
		// organization; the lists are assumed to be of equal length. The first stage grants on
		// role, project, reservation and organization. The second stage then checks the role table
		// entry for the transition, and the loop stops at the first credential that passes both.
		boolean CanPromote = false;
		try {
			// A missing user name throws into the catch below and so counts as a denial rather
			// than an error.
			if (null == UsrName)
				throw new Exception("ERROR: no user id found");
			for (int i = 0; i < AllCrRol.size(); i++) {
				if (CanPromote == true)
					break;
				_log.debug(
						"CheckChangeMaturityAccess --> ****************************************************************************");
				_log.debug(
						"CheckChangeMaturityAccess --> BOValues.get(PROJECT_SELECTABLE)          : '{}'",
						BOValues.get("project"));
				_log.debug(
						"CheckChangeMaturityAccess --> BOValues.get(ORGANIZATION_SELECTABLE)     : '{}'",
						BOValues.get("organization"));
				_log.debug(
						"CheckChangeMaturityAccess --> BOValues.get(RESERVED_BY_SELECTABLE)      : '{}'",
						BOValues.get("reservedby"));
				_log.debug(
						"CheckChangeMaturityAccess --> BOValues.get(KINDOF_PLMENTITY_SELECTABLE) : '{}'",
						BOValues.get("type.kindof[PLMEntity]"));
				_log.debug(
						"CheckChangeMaturityAccess --> BOValues.get(OWNER_SELECTABLE)            : '{}'",
						BOValues.get("owner"));
				_log.debug(
						"CheckChangeMaturityAccess --> AllCrRol.get({})                          : '{}'",
						i, AllCrRol.get(i));
				_log.debug(
						"CheckChangeMaturityAccess --> AllCrPrj.get({})                          : '{}'",
						i, AllCrPrj.get(i));
				_log.debug(
						"CheckChangeMaturityAccess --> AllCrOrg.get({})                          : '{}'",
						i, AllCrOrg.get(i));
				_log.debug(
						"CheckChangeMaturityAccess --> UsrName                                   : '{}'",
						UsrName);
				_log.debug(
						"CheckChangeMaturityAccess --> Param.get(StrictOrgOwnership)             : '{}'",
						Param.get("StrictOrgOwnership"));
				// VPLMAdmin grants at once, skipping the project, reservation and table checks,
				// and the next iteration ends the loop.
				if ("VPLMAdmin".equals(AllCrRol.get(i))) {
					CanPromote = true;
					continue;
				}
				// A credential is considered only if its project equals the object's project and
				// the object is unreserved (empty reservedby) or reserved by this user.
				if (BOValues.get("project").equals(AllCrPrj.get(i))
						&& ("".equals(BOValues.get("reservedby"))
								|| UsrName.equals(BOValues.get("reservedby")))) {
					// Owner-type roles skip the reject controls. For the VPLM leader, creator and
					// experimenter roles, StrictOrgOwnership true requires the organization to
					// match, false accepts any, and any other value denies. The 3DSRestricted
					// variants always require a matching organization.
					if ("VPLMProjectAdministrator".equals(AllCrRol.get(i))
							|| ("3DSRestrictedOwner".equals(AllCrRol.get(i))
									&& BOValues.get("organization")
											.equals(AllCrOrg.get(i)))) {
						CanPromote = true;
					} else if (!rejectOnRolesCtrls.contains("RejectOnLeader")
							&& (("VPLMProjectLeader".equals(AllCrRol.get(i))
									&& ((TRUE.equals(
											Param.get("StrictOrgOwnership"))
											&& BOValues.get("organization")
													.equals(AllCrOrg.get(i)))
											|| FALSE.equals(Param.get(
													"StrictOrgOwnership"))))
									|| ("3DSRestrictedLeader"
											.equals(AllCrRol.get(i))
											&& BOValues.get("organization")
													.equals(AllCrOrg.get(i))))) {
						CanPromote = true;
					} else if (!rejectOnRolesCtrls.contains("RejectOnCreator")
							&& (("VPLMCreator".equals(AllCrRol.get(i))
									&& ((TRUE.equals(
											Param.get("StrictOrgOwnership"))
											&& BOValues.get("organization")
													.equals(AllCrOrg.get(i)))
											|| FALSE.equals(Param.get(
													"StrictOrgOwnership"))))
									|| ("3DSRestrictedAuthor"
											.equals(AllCrRol.get(i))
											&& BOValues.get("organization")
													.equals(AllCrOrg.get(i))))) {
						CanPromote = true;
					} else if (!rejectOnRolesCtrls
							.contains("RejectOnExperimenter")
							&& (("VPLMExperimenter".equals(AllCrRol.get(i))
									&& ((TRUE.equals(
											Param.get("StrictOrgOwnership"))
											&& BOValues.get("organization")
													.equals(AllCrOrg.get(i)))
											|| FALSE.equals(Param.get(
													"StrictOrgOwnership"))))
									|| ("3DSRestrictedContributor"
											.equals(AllCrRol.get(i))
											&& BOValues.get("organization")
													.equals(AllCrOrg.get(i))))) {
						CanPromote = true;
					}
					_log.debug("CheckChangeMaturityAccess --> CanPromote(1): '{}'",
							CanPromote);
					// Second stage: the granted role must also allow this transition in the table
					// chosen by category and mapped role.
					if (CanPromote == true) {
						String Role = _mapRoleRole.get(AllCrRol.get(i));
						_log.debug(
								"CheckChangeMaturityAccess --> Mapped Role: '{}'",
								Role);
						if (null == Role) {
							CanPromote = false;
						} else {
							String FullRole = BOValues.get("cat");
							_log.debug(
									"CheckChangeMaturityAccess --> Category                                 : '{}'",
									FullRole);
							_log.debug(
									"CheckChangeMaturityAccess --> BOValues.get(KINDOF_PLMENTITY_SELECTABLE): '{}'",
									BOValues.get("type.kindof[PLMEntity]"));
							// The kindof value is compared with upper-case TRUE, so only that
							// exact spelling switches an Owner on a Resource object to the
							// AdminResource table.
							if (TRUE.toUpperCase().equals(
									BOValues.get("type.kindof[PLMEntity]"))
									&& "Owner".equals(Role)
									&& "Resource".equals(FullRole)) {
								FullRole = "AdminResource";
							}
							// A VPLMCreator on a Definition object gives Definition-Author, which
							// selects _mapAuthor.
							FullRole = FullRole + "-" + Role;
							Map<String, String> transMap = _RoleCrtlMap
									.get(FullRole);
							if (null == transMap) {
								CanPromote = false;
							} else {
								String ctrl = transMap.get(Transition);
								_log.debug(
										"CheckChangeMaturityAccess --> Transition                               : '{}'",
										Transition);
								_log.debug(
										"CheckChangeMaturityAccess --> Ctrl                                     : '{}'",
										ctrl);
								// A transition missing from the table counts like Denied.
								if (null != ctrl && !"Denied".equals(ctrl)) {
									if ("None".equals(ctrl))
										CanPromote = true;
									// rest of the string to decode
									else {
										// All tokens must pass: a failing known token sets false
										// and stops the loop. An unknown token sets false without
										// stopping, so a later passing token does not turn it back
										// to true. For contributor PR, MustOwn|Param2 needs the
										// user to be owner and AllowContributorToRelease not equal
										// to false.
										String[] ctrls = ctrl.split("\\|");
										for (String sCtrl : ctrls) {
											_log.debug(
													"CheckChangeMaturityAccess --> sCtrl     : '{}'",
													sCtrl);
											if ("MustOwn".equals(sCtrl)) {
												_log.debug(
														"CheckChangeMaturityAccess --> BOValues.get(own)                        : '{}'",
														BOValues.get("owner"));
												_log.debug(
														"CheckChangeMaturityAccess --> UsrName                                  : '{}'",
														UsrName);
												if (!BOValues.get("owner")
														.equals(UsrName)) {
													CanPromote = false;
													break;
												}
											} else if ("Param1".equals(sCtrl)) {
												_log.debug(
														"CheckChangeMaturityAccess --> BOValues.get(own)                            : '{}'",
														BOValues.get("owner"));
												_log.debug(
														"CheckChangeMaturityAccess --> UsrName                                      : '{}'",
														UsrName);
												_log.debug(
														"CheckChangeMaturityAccess --> Param.get(RestrictChangeMaturiyToResponsible): '{}'",
														Param.get(
																"RestrictChangeMaturiyToResponsible"));
												if (TRUE.equals(
														Param.get(
																"RestrictChangeMaturiyToResponsible"))
														&& !BOValues.get("owner")
																.equals(
																		UsrName)) {
													CanPromote = false;
													break;
												}
											} else if ("Param2".equals(sCtrl)) {
												_log.debug(
														"CheckChangeMaturityAccess --> Param.get(AllowContributorToRelease): '{}'",
														Param.get("AllowContributorToRelease"));
												if (FALSE.equals(Param.get(
														"AllowContributorToRelease"))) {
													CanPromote = false;
													break;
												}
											} else if ("Param3".equals(sCtrl)) {
												_log.debug(
														"CheckChangeMaturityAccess --> Param.get(AllowAuthorToRelease): '{}'",
														Param.get("AllowAuthorToRelease"));
												if (FALSE.equals(Param.get(
														"AllowAuthorToRelease"))) {
													CanPromote = false;
													break;
												}
											} else if ("Param4".equals(sCtrl)) {
												_log.debug(
														"CheckChangeMaturityAccess --> Param.get(AllowOwnerToChangeAnyMaturityState): '{}'",
														Param.get("AllowOwnerToChangeAnyMaturityState"));
												if (FALSE.equals(Param.get(
														"AllowOwnerToChangeAnyMaturityState"))) {
													CanPromote = false;
													break;
												}
											} else if ("Param5".equals(sCtrl)) {
												_log.debug(
														"CheckChangeMaturityAccess --> Param.get(AllowContributorToUnrelease): '{}'",
														Param.get("AllowContributorToUnrelease"));
												if (FALSE.equals(Param.get(
														"AllowContributorToUnrelease"))) {
													CanPromote = false;
													break;
												}
											} else if ("Param6".equals(sCtrl)) {
												_log.debug(
														"CheckChangeMaturityAccess --> Param.get(AllowAuthorToUnrelease): '{}'",
														Param.get("AllowAuthorToUnrelease"));
												if (FALSE.equals(Param.get(
														"AllowAuthorToUnrelease"))) {
													CanPromote = false;
													break;
												}
											} else {
												CanPromote = false;
											}
										}
									}
								} else {
									CanPromote = false;
								}
							}
						}
						_log.debug("CheckChangeMaturityAccess --> CanPromote(2): '{}'",
								CanPromote);
					}
				}
			}
			_log.debug("CheckChangeMaturityAccess --> CanPromote: '{}'",
					CanPromote);
			return CanPromote;
		} catch (Exception e) {
			// Any exception, such as a null project or owner in BOValues, is logged and reported
			// as a denial for this user.
			_log.catching(e);
			e.printStackTrace(System.out);
			return false;
		}
	}

	/**
	 * Returns transition-and-control keys mapped to control names from the page governing the
	 * object. The discipline extension's page is tried first, then the type's page. The result is
	 * empty when no page or NbrOfChecks exists, and null when resolution fails or a check entry is
	 * malformed.
	 */
	private Map<String, String> GetRejectOnRoleCtrl(Context context,
			String tenant, String BOType, StringList interfaceList)
			throws Exception {
		Map<String, String> Controls = new HashMap<String, String>();
		try {
			Properties properties = null;
			String keyValue = _empty_str;
			String typOrExtHoldingTC = _empty_str;
			String TypExt = _empty_str;
			// Only an interface whose Discipline property is true counts as a typing extension;
			// otherwise TypExt stays empty and the type path is used.
			if (null != interfaceList)
				TypExt = getBOTypingExtension(context, interfaceList);
			_log.debug("MainEntryPromotionChecks {} - TypExt = {}", tenant, TypExt);
			if (!_empty_str.equals(TypExt)) {
				typOrExtHoldingTC = getTypeInheritance(context, TypExt, tenant,
						"interface");
				if (null == typOrExtHoldingTC) {
					_log.debug(
							"MainEntryPromotionChecks {} - Error while getting getTypeInheritance from extension",
							tenant);
					return null;
				}
				_log.debug(
						"MainEntryPromotionChecks {} - TypOrExtHoldingTC from interface = {}",
						tenant, typOrExtHoldingTC);
				properties = getCtrlFromPage(context, typOrExtHoldingTC,
						tenant);
			}
			// Also reached when an extension exists but its governing name has no page, so the
			// type's page is the fallback.
			if (null == properties) {
				_log.debug(
						"MainEntryPromotionChecks {} - Properties from interface is null",
						tenant);
				typOrExtHoldingTC = getTypeInheritance(context, BOType, tenant,
						"type");
				if (null == typOrExtHoldingTC) {
					_log.debug(
							"MainEntryPromotionChecks {} - Error while getting getTypeInheritance from type",
							tenant);
					return null;
				}
				_log.debug(
						"MainEntryPromotionChecks {} - TypOrExtHoldingTC from type = {}",
						tenant, typOrExtHoldingTC);
				properties = getCtrlFromPage(context, typOrExtHoldingTC,
						tenant);
				if (null == properties) {
					_log.debug(
							"MainEntryPromotionChecks {} - Properties from type is null",
							tenant);
				}
			}
			if (null != properties) {
				String tag = "NbrOfChecks";
				// The page is expected to hold NbrOfChecks=N, and for each i from 1 to N a Checki
				// and a Transitioni of the form from+to, with an optional Demotei.
				keyValue = getKeyValueFromFile(properties, tag);
				if (!_empty_str.equals(keyValue)) {
					// A non-numeric NbrOfChecks throws here and is caught below, giving null and
					// an internal error in executeChecker.
					int iChecks = Integer.valueOf(keyValue);
					_log.debug(
							"MainEntryPromotionChecks {} - {} = {}\niChecks = {}",
							tenant, tag, keyValue, iChecks);
					boolean ToExit = false;
					for (int i = 1; i <= iChecks; i++) {
						String j = Integer.toString(i);
						tag = "Check" + j;
						keyValue = getKeyValueFromFile(properties, tag);
						String tagTr = "Transition" + j;
						String keyValueTr = getKeyValueFromFile(properties, tagTr);
						String tagDemote = "Demote" + j;
						String keyValueDemote = getKeyValueFromFile(properties,
								tagDemote);
						// A missing Check or Transition entry stops the loop and throws, so one
						// malformed entry discards every control on the page.
						if (_empty_str.equals(keyValue)
								|| _empty_str.equals(keyValueTr)) {
							_log.debug(
									"MainEntryPromotionChecks {} - Error while retrieving check tags",
									tenant);
							ToExit = true;
							break;
						}
						_log.debug(
								"MainEntryPromotionChecks {} - Control name = {}",
								tenant, keyValue);
						if (_RejectOnRolesCtrl.contains(keyValue)) {
							String transition = keyValueTr;
							if (_empty_str.equals(keyValueTr)) {
								transition = "ANY";
							} else {
								int iTs = keyValueTr.indexOf("+");
								if (iTs == -1) {
									_log.debug(
											"MainEntryPromotionChecks {} - Error while decomposing transition states",
											tenant);
									ToExit = true;
									break;
								}
								String tS = keyValueTr.substring(0, iTs);
								String dS = keyValueTr.substring(iTs + 1);
								// Demote true reverses the pair: Transition InWork+Frozen is
								// stored as Frozen+InWork, matching a step from Frozen to InWork.
								if (TRUE.equalsIgnoreCase(keyValueDemote))
									transition = dS + "+" + tS;
							}
							// The control name is part of the key, so two different controls on
							// one transition are both kept, while a repeated control on the same
							// transition collapses into one.
							Controls.put(transition + "%" + keyValue, keyValue);
						}
					}
					if (ToExit)
						throw new Exception("Internal error - GetRejectOnRoleCtrl");
					else
						return Controls;
				}
			}
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace(System.out);
			return null;
		}
		return Controls;
	}

	/**
	 * Rebuilds or refreshes the per-tenant page caches. Exceptions are logged and swallowed,
	 * leaving the caches as they were, so later lookups may return null.
	 */
	private void initTransCtrlCache(Context context, String tenant) {
		try {
			_log.debug("initTransCtrlCache - Tenant = {}", tenant);
			boolean Init = false;
			// Get list of properties
			MQLCommand mqlCmd = new MQLCommand();
			String result = null;
			String[] lines = null;
			String[] line = null;
			if (null == _ceStampMap) {
				_log.debug("initTransCtrlCache {} - _ceStampMap is null",
						tenant);
				_ceStampMap = new ConcurrentHashMap<>();
			}
			// Inside a transaction, a user whose stamp matches the one cached skips all page
			// checks for that transaction. The User Agent account is replaced by the logged-in
			// user name from the environment, so each real user is tracked separately.
			if (context.isTransactionActive()) {
				String TransID = context.getCEStamp();
				String UserID = context.getUser();
				if ("User Agent".equalsIgnoreCase(UserID)) {
					mqlCmd.executeCommand(context, "get env global $1",
							new String[]{MX_LOGGED_IN_USER_NAME});
					UserID = mqlCmd.getResult().trim();
				}
				_log.debug("initTransCtrlCache {} - user        = {}", tenant,
						UserID);
				_log.debug("initTransCtrlCache {} - UserCestamp = {}", tenant,
						TransID);
				HashMap<String, String> HM = _ceStampMap.get(tenant);
				if (null == HM) {
					_log.debug("initTransCtrlCache {} - ceStampMap is null",
							tenant);
					HM = new HashMap<>();
					HM.put(UserID, TransID);
					_ceStampMap.put(tenant, HM);
				} else {
					String CachedUser = HM.get(UserID);
					if (null != CachedUser && CachedUser.equals(TransID)) {
						_log.debug(
								"initTransCtrlCache {} - CachedUser = {}",
								tenant, CachedUser);
						_log.debug(
								"initTransCtrlCache {} - Identical ceStampMap - existing transaction",
								tenant);
						return;
					} else {
						_log.debug(
								"initTransCtrlCache {} - Non identical ceStampMap - new transaction",
								tenant);
						HM.put(UserID, TransID);
					}
				}
			}
			_log.debug("initTransCtrlCache {} - Need to init cache ?", tenant);
			// If any one of these caches is missing, all five are reallocated for every tenant,
			// and Init forces the new tenant maps to be stored below.
			if (null == _ModifiedDates || null == _PropertiesMap
					|| null == _CachedCtrlMap || null == _KindOfMap
					|| null == _alreadyProcessedMap) {
				_log.debug("initTransCtrlCache {} - --> yes", tenant);
				_log.debug("initTransCtrlCache {} - Allocate modified dates map...",
						tenant);
				_ModifiedDates = new ConcurrentHashMap<>();
				_log.debug("initTransCtrlCache {} - Allocate properties map...",
						tenant);
				_PropertiesMap = new ConcurrentHashMap<>();
				_log.debug("initTransCtrlCache {} - Allocate controls map...",
						tenant);
				_CachedCtrlMap = new ConcurrentHashMap<>();
				_KindOfMap = new ConcurrentHashMap<>();
				_alreadyProcessedMap = new ConcurrentHashMap<>();
				Init = true;
			} else {
				_log.debug("initTransCtrlCache {} - --> no", tenant);
			}
			_log.debug("initTransCtrlCache {} - Exist stored controls ?",
					tenant);
			// Each output line is expected to read "<page name>,<modified date>".
			mqlCmd.executeCommand(context,
					"list page $1 select $2 $3 dump",
					new String[]{"PromotionChecks_*", "name", "modified"});
			result = mqlCmd.getResult();
			lines = result.split("\\n");
			// With no pages, the tenant's controlled list and derived caches are dropped, so later
			// type resolution returns empty and no controls apply. Dates and parsed properties are
			// kept.
			if ((lines.length == 1) && (("".equals(lines[0])))) {
				_log.debug("initTransCtrlCache {} - --> no", tenant);
				_CachedCtrlMap.remove(tenant);
				_KindOfMap.remove(tenant);
				_alreadyProcessedMap.remove(tenant);
				return;
			}
			_log.debug("initTransCtrlCache {} - --> yes", tenant);
			_log.debug("initTransCtrlCache {} - Exist modified dates map ?",
					tenant);
			// Exist modified dates map ?
			HashMap<String, String> HM = _ModifiedDates.get(tenant);
			if (null == HM) {
				_log.debug("initTransCtrlCache {} - --> no", tenant);
				HM = new HashMap<>();
				Init = true;
			} else {
				_log.debug("initTransCtrlCache {} - --> yes", tenant);
			}
			_log.debug("initTransCtrlCache {} - Exist properties map ?",
					tenant);
			// Exist properties map ?
			HashMap<String, Properties> HM2 = _PropertiesMap.get(tenant);
			if (null == HM2) {
				_log.debug("initTransCtrlCache {} - --> no", tenant);
				HM2 = new HashMap<>();
				Init = true;
			} else {
				_log.debug("initTransCtrlCache {} - --> yes", tenant);
			}
			_log.debug("initTransCtrlCache {} - Check verify each stored controls...",
					tenant);
			// iterate over list of properties retrieved
			String[] listOfTypes = new String[lines.length];
			String[] modifiedDate = new String[lines.length];
			for (int i = 0; i < lines.length; i++) {
				line = Arrays.stream(lines[i].split(",")).toArray(String[]::new);
				// The page name PromotionChecks_Foo.properties gives the controlled name Foo.
				listOfTypes[i] = line[0].replaceFirst("PromotionChecks_", "")
						.replace(".properties", "");
				modifiedDate[i] = line[1];
				_log.debug(
						"initTransCtrlCache {} - Control on type ({}) / Last modified date ({})",
						tenant, listOfTypes[i], modifiedDate[i]);
				// type processing
				String ModDate = HM.get(listOfTypes[i]);
				_log.debug("initTransCtrlCache {} - *** Need to read the stored control ?",
						tenant);
				// A page is parsed again when its date is unknown or differs. Properties.load
				// reads the bytes as ISO-8859-1, while getBytes uses the platform charset.
				if ((null == ModDate) || (!ModDate.equals(modifiedDate[i]))) {
					_log.debug("initTransCtrlCache {} - *** --> yes",
							tenant);
					Properties prop = new Properties();
					mqlCmd.executeCommand(context,
							"print page $1 select content dump",
							new String[]{line[0]});
					result = mqlCmd.getResult().trim();
					prop.load(new ByteArrayInputStream(result.getBytes()));
					HM2.put(listOfTypes[i], prop);
					HM.put(listOfTypes[i], modifiedDate[i]);
				} else {
					_log.debug("initTransCtrlCache {} - *** --> no",
							tenant);
				}
			}
			// When the maps already existed, they were updated in place, so storing them is only
			// needed for new ones.
			if (Init) {
				_log.debug(
						"initTransCtrlCache {} - Init modified dates and properties maps cache",
						tenant);
				_ModifiedDates.put(tenant, HM);
				_PropertiesMap.put(tenant, HM2);
			}
			List<String> listOfTypesL = Arrays.asList(listOfTypes);
			_log.debug("initTransCtrlCache {} - Reset control map cache ?", tenant);
			boolean reseted = false;
			List<String> hl = _CachedCtrlMap.get(tenant);
			if (null != hl) {
				// Any change in the set or count of controlled names forces the kindof relations
				// and type resolutions to be recomputed.
				if (hl.containsAll(listOfTypesL)
						&& (hl.size() == listOfTypesL.size())) {
					_log.debug("initTransCtrlCache {} - --> no", tenant);
				} else {
					_log.debug("initTransCtrlCache {} - --> yes", tenant);
					_CachedCtrlMap.remove(tenant);
					_CachedCtrlMap.put(tenant, listOfTypesL);
					_KindOfMap.remove(tenant);
					_alreadyProcessedMap.remove(tenant);
					reseted = true;
				}
			} else {
				_log.debug("initTransCtrlCache {} - --> yes", tenant);
				_CachedCtrlMap.put(tenant, listOfTypesL);
				_KindOfMap.remove(tenant);
				_alreadyProcessedMap.remove(tenant);
				reseted = true;
			}
			HashMap<String, Set<String>> kindofs = _KindOfMap.get(tenant);
			if (reseted) {
				_log.debug("initTransCtrlCache {} - Search for kindof and derivative for each type holding a transition control...",
						tenant);
				HashMap<String, Set<String>> kindofMap = new HashMap<>();
				// Each pair (i, k) with i before k is queried once. The query returns
				// "derivative,kindof" of the type at i against the name at k, and the results are
				// recorded in both directions.
				for (int i = 0; i < listOfTypes.length; i++) {
					String type = listOfTypes[i];
					boolean isAdminType = true;
					_log.debug("initTransCtrlCache {} - Analyzing type {} ...",
							tenant, type);
					for (int k = i + 1; k < listOfTypes.length; k++) {
						_log.debug("initTransCtrlCache {} - ...against {}", tenant,
								listOfTypes[k]);
						String derivative = "derivative[" + listOfTypes[k] + "]";
						String kindof = "kindof[" + listOfTypes[k] + "]";
						result = _empty_str;
						// Each name is first queried as a type. The first empty answer switches it
						// to interface queries for the rest of its pairs, so an interface name
						// never goes back to type queries.
						if (isAdminType) {
							mqlCmd.executeCommand(context,
									"list type $1 select $2 $3 dump", new String[]{type,
											derivative, kindof});
							result = mqlCmd.getResult().trim();
							if (_empty_str.equals(result))
								isAdminType = false;
						}
						if (!isAdminType) {
							mqlCmd.executeCommand(context,
									"list interface $1 select $2 $3 dump",
									new String[]{type, derivative, kindof});
							result = mqlCmd.getResult().trim();
						}
						_log.debug("initTransCtrlCache {} - --> temp qry {}", tenant, result);
						if (!_empty_str.equals(result)) {
							line = Arrays.stream(result.split(","))
									.toArray(String[]::new);
							if (TRUE.equalsIgnoreCase(line[0])) {
								Set<String> s = kindofMap.get(listOfTypes[k]);
								if (null == s)
									s = new HashSet<>();
								s.add(type);
								kindofMap.put(listOfTypes[k], s);
								_log.debug(
										"initTransCtrlCache {} - --> is derivative of {}",
										tenant, type);
							}
							if (TRUE.equalsIgnoreCase(line[1])) {
								Set<String> s = kindofMap.get(type);
								if (null == s)
									s = new HashSet<>();
								s.add(listOfTypes[k]);
								kindofMap.put(type, s);
								_log.debug("initTransCtrlCache {} - --> is kindof {}",
										tenant, type);
							}
						}
					}
				}
				_KindOfMap.put(tenant, kindofMap);
			}
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Returns the first interface, in list order, whose Discipline property is true ignoring case,
	 * or empty when none is. Each lookup result, empty ones included, is cached in _DiscMap for
	 * later calls.
	 */
	private String getBOTypingExtension(Context context,
			StringList interfaceList) {
		try {
			MQLCommand mqlCmd = new MQLCommand();
			if (null == interfaceList)
				return _empty_str;
			if (_log.isDebugEnabled()) {
				_log.debug("getBOTypingExtension - Interfaces:");
				for (Iterator<String> i = interfaceList.iterator(); i
						.hasNext();) {
					String Extension = i.next();
					_log.debug("getBOTypingExtension   -> {}", Extension);
				}
			}
			if (null == _DiscMap)
				_DiscMap = new ConcurrentHashMap<>();
			String BOTypExt = _empty_str;
			_log.debug("getBOTypingExtension - Any extension ?");
			_log.debug("getBOTypingExtension - --> yes");
			for (int i = 0; i < interfaceList.size()
					&& _empty_str.equals(BOTypExt); i++) {
				String result = _DiscMap.get(interfaceList.get(i));
				if (null == result) {
					mqlCmd.executeCommand(context,
							"print interface $1 select $2 dump",
							new String[]{interfaceList.get(i),
									"property[Discipline].value"});
					result = mqlCmd.getResult().trim();
					_DiscMap.put(interfaceList.get(i), result);
				}
				_log.debug("getBOTypingExtension - {} --> {}",
						interfaceList.get(i), result);
				if (TRUE.equalsIgnoreCase(result))
					BOTypExt = interfaceList.get(i);
			}
			_log.debug("getBOTypingExtension - BOTypExt = {}", BOTypExt);
			return BOTypExt;
		}catch (Exception e) {
			_log.catching(e);
			return _empty_str; 
		}		
	}

	/**
	 * Finds which controlled name governs BOType, given as a type or interface by admin. The
	 * result is cached per tenant; empty means no controlled name applies, and null means the
	 * caches were not initialized or a query failed.
	 */
	private String getTypeInheritance(Context context, String BOType,
			String tenant, String admin) {
		String typOrExtHoldingTC = _empty_str;
		try {
			MQLCommand mqlCmdz = new MQLCommand();
			_log.debug("getTypeInheritance {} - ObjType   = {}", tenant, BOType);
			_log.debug("getTypeInheritance {} - AdminType = {}", tenant, admin);
			if (null == _CachedCtrlMap)
				throw new Exception("ERROR: Cache wrongly initialized.");
			if (null == _alreadyProcessedMap)
				throw new Exception("ERROR: Cache wrongly initialized.");
			HashMap<String, String> HM = _alreadyProcessedMap.get(tenant);
			if (null == HM) {
				_log.debug("getTypeInheritance {} - alreadyProcessedMap is null",
						tenant);
				HM = new HashMap<>();
			}
			typOrExtHoldingTC = HM.get(BOType);
			if (null == typOrExtHoldingTC) {
				_log.debug("getTypeInheritance {} - TypOrExtHoldingTC is null",
						tenant);
				List<String> listOfTypes = _CachedCtrlMap.get(tenant);
				if (null != listOfTypes) {
					_log.debug("getTypeInheritance {} - Caches controls from map",
							tenant);
					HashMap<String, Set<String>> kindofHM = _KindOfMap.get(tenant);
					if (null == kindofHM)
						throw new Exception("ERROR: Cache wrongly initialized.");
					String[] result = null;
					String[] pcolType = listOfTypes.toArray(new String[0]);
					// With controlled names A and B, the query is "print type $1 select $2 $3
					// dump" with arguments BOType, kindof[A] and kindof[B]. The comma-separated
					// answer is aligned by index with pcolType.
					String query = "print " + admin + " $1 select";
					String[] obj = new String[pcolType.length + 1];
					obj[0] = BOType;
					for (int i = 0; i < pcolType.length; i++) {
						query = query + " $" + Integer.toString(i + 2);
						obj[i + 1] = "kindof[" + pcolType[i] + "]";
					}
					query = query + " dump";
					mqlCmdz.executeCommand(context, query, obj);
					result = mqlCmdz.getResult().trim().split(",");
					typOrExtHoldingTC = _empty_str;
					for (int i = 0; i < result.length; i++) {
						// The first true match is taken, then replaced by a later true name whose
						// kindof set contains the current choice. If A and B both match and
						// _KindOfMap[B] holds A, B wins.
						if (TRUE.equalsIgnoreCase(result[i])) {
							if (_empty_str.equals(typOrExtHoldingTC))
								typOrExtHoldingTC = pcolType[i];
							Set<String> inheritanceS = kindofHM.get(pcolType[i]);
							if (null != inheritanceS
									&& inheritanceS.contains(typOrExtHoldingTC))
								typOrExtHoldingTC = pcolType[i];
						}
					}
				} else {
					typOrExtHoldingTC = _empty_str;
				}
				_log.debug("getTypeInheritance {} - Caching type mapping beetween {} and {}",
						tenant, BOType, typOrExtHoldingTC);
				HM.put(BOType, typOrExtHoldingTC);
				_alreadyProcessedMap.put(tenant, HM);
			} else {
				_log.debug("getTypeInheritance {} - TypOrExtHoldingTC from map", tenant);
			}
			_log.debug("getTypeInheritance {} - {} is controled by transition checks set on type {}", tenant,
					BOType, typOrExtHoldingTC);
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace(System.out);
			return null;
		}
		return typOrExtHoldingTC;
	}

	/**
	 * Pure cache lookup with no query. It returns null when the tenant has no map or the name has
	 * no page, which includes the empty name returned for uncontrolled types.
	 */
	private Properties getCtrlFromPage(Context context,
			String typOrExtHoldingTC, String tenant) {
		try {
			_log.debug("getCtrlFromPage {} - TypOrExtHoldingTC = {}", tenant, typOrExtHoldingTC);
			if (null == _PropertiesMap)
				throw new Exception("ERROR: Cache wrongly initialized.");
			HashMap<String, Properties> HM = _PropertiesMap.get(tenant);
			if (null != HM) {
				_log.debug("getCtrlFromPage {} - Properties found", tenant);
				return HM.get(typOrExtHoldingTC);
			} else {
				return null;
			}
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace(System.out);
			return null;
		}
	}

	/**
	 * Treats a missing key, an empty value or a value equal to its own key name as absent, and
	 * returns empty for all three.
	 */
	private String getKeyValueFromFile(Properties prop, String attrName) {
		try {
			_log.debug("getKeyValueFromFile - key      = {}", attrName);
			String keyValue = prop.getProperty(attrName);
			_log.debug("getKeyValueFromFile - keyValue = {}", keyValue);
			if (null == keyValue || keyValue.equals(attrName)
					|| keyValue.equals(""))
				return _empty_str;
			else
				return keyValue;
		} catch (Exception e) {
			_log.catching(e);
			return _empty_str;
		}
	}

	/**
	 * Replaces the object map, then loads each distinct policy into _policies once. It throws only
	 * when an object fails all three shape checks together; objects without a policy are skipped.
	 */
	@Override
	public void setObjects(Context context,
			Map<String, TEEngineObject> objects) throws Exception {
		_objects = objects;
		for (Map.Entry<String, TEEngineObject> object : _objects.entrySet()) {
			TEEngineObject TEOObject = object.getValue();
			if (incompleteStatesPath(TEOObject)
					&& emptyNextTargetStates(TEOObject)
					&& unsupportedStatesTransition(TEOObject))
				throw new Exception(
						"ERROR: Undefined or malformed states sequence");
			if (object.getValue().getSelectables().getSelectData("policy") == null)
				continue;
			if (_policies.get(object.getValue().getSelectables()
					.getSelectData("policy")) != null)
				continue;
			_policies.put(
					object.getValue().getSelectables().getSelectData("policy"),
					new TEEnginePolicy(context, object.getValue()
							.getSelectables().getSelectData("policy")));
		}
	}

	/**
	 * True when the path is null, has fewer than two states, or any neighbouring pair has an empty
	 * state or repeats. [InWork, Frozen] gives false, [InWork, InWork] gives true.
	 */
	private boolean incompleteStatesPath(TEEngineObject object) {
		boolean incr = true;
		List<String> states = object.getStateSequence();
		if (null != states && states.size() >= 2) {
			for (int i = 1; i < states.size(); i++) {
				String x = states.get(i - 1);
				String y = states.get(i);
				if (null == x || x.isEmpty() || null == y || y.isEmpty()
						|| y.equals(x)) {
					incr = true;
					break;
				} else {
					incr = false;
				}
			}
		}
		return incr;
	}

	/**
	 * Only the first element is checked, so a list starting with a non-empty state counts as
	 * filled whatever follows.
	 */
	private boolean emptyNextTargetStates(TEEngineObject object) {
		List<String> states = object.getNextTargetStates();
		if (null != states && states.size() >= 1
				&& !_empty_str.equals(states.get(0)))
			return false;
		return true;
	}

	/**
	 * True when there are no sequences or any entry is null, not exactly two states, or has an
	 * empty or repeated state. A single bad entry marks the whole map unsupported.
	 */
	private boolean unsupportedStatesTransition(TEEngineObject object) {
		Map<String, List<String>> sequences = object.getSequences();
		if (null != sequences && sequences.size() >= 1) {
			boolean v = false;
			for (Map.Entry<String, List<String>> entry : sequences.entrySet()) {
				List<String> l = entry.getValue();
				if (null == l) {
					v = true;
					continue;
				}
				if (l.size() != 2) {
					v = true;
					continue;
				}
				String x = l.get(0);
				String y = l.get(1);
				if (null == x || x.isEmpty() || null == y || y.isEmpty()
						|| y.equals(x)) {
					v = true;
					break;
				}
			}
			return v;
		} else {
			return true;
		}
	}

	/**
	 * Returns the children of governingObject found by three expands, fetched with the caller's
	 * selectables plus enriched ones. It returns an empty list when no page controls the object,
	 * and null on any failure. When stateLessThan is given, the children are limited to the types
	 * named by matching checks.
	 */
	public List<BusinessObject> getGovernedChildrenNotOnTargetState(Context context,
			BusinessObject governingObject, List<String> stateLessThan, List<String> selectables) throws Exception {
		if (governingObject == null) throw new Exception("Business Object is null");
		List<BusinessObject> governedChildrens = new ArrayList<BusinessObject>();
		Set<String> childrenIDs = new HashSet<String>();
		try {
			_log.debug("--> TEEngineChangeMaturityChecker::getGovernedChildrenNotOnTargetState"); //$NON-NLS-1$
			String tenant = context.getTenant();
			if (null == tenant || _empty_str.equals(tenant))
				tenant = "ON_PREMISE_TENANT";
			// Refreshes the caches first, because getTypeInheritance and getCtrlFromPage below
			// read them.
			initTransCtrlCache(context, tenant);
			// Retrieve properties regarding to data of input object
			String objID = governingObject.getObjectId();
			String BOType = governingObject.getTypeName(context);
			Properties properties = null;
			String admin = _empty_str;
			String typOrExtHoldingTC = _empty_str;
			// The extension path is tried first. admin records whether the governing name is an
			// interface or a type, and is reused as the prefix in the where clauses.
			String TypExt = getBOTypingExtension(context, objID);
			if (!_empty_str.equals(TypExt)) {
				admin = "interface";
				typOrExtHoldingTC = getTypeInheritance(context, TypExt, tenant, admin);
				if (null == typOrExtHoldingTC) {
					_log.debug("getGovernedChildrenNotOnTargetState {} - " + //$NON-NLS-1$
							"Error while getting getTypeInheritance from extension", tenant); //$NON-NLS-1$
					return null;
				}
				_log.debug("getGovernedChildrenNotOnTargetState {} - " + //$NON-NLS-1$
						"TypOrExtHoldingTC from interface = {}", tenant, typOrExtHoldingTC); //$NON-NLS-1$
				properties = getCtrlFromPage(context, typOrExtHoldingTC, tenant);
			}
			if (null == properties) {
				_log.debug("getGovernedChildrenNotOnTargetState {} - " + //$NON-NLS-1$
						"Properties from interface is null", tenant); //$NON-NLS-1$
				admin = "type";
				typOrExtHoldingTC = getTypeInheritance(context, BOType, tenant, admin);
				if (null == typOrExtHoldingTC) {
					_log.debug("getGovernedChildrenNotOnTargetState {} - " + //$NON-NLS-1$
							"Error while getting getTypeInheritance from type", tenant); //$NON-NLS-1$
					return null;
				}
				_log.debug("getGovernedChildrenNotOnTargetState {} - " + //$NON-NLS-1$
						"TypOrExtHoldingTC from type = {}", tenant, typOrExtHoldingTC); //$NON-NLS-1$
				properties = getCtrlFromPage(context, typOrExtHoldingTC, tenant);
				if (null == properties) {
					_log.debug("getGovernedChildrenNotOnTargetState {} - " + //$NON-NLS-1$
							"Properties from type is null", tenant); //$NON-NLS-1$
					// An object with no controlling page has no governed children to check, so an
					// empty list is returned rather than null.
					return governedChildrens;
				}
			}
			// Get children type and build custom filter
			Set<String> setOfChild = new HashSet<>();
			boolean isFilteredOnChild;
			// With a state list, child types come from checks whose transition appears in it. An
			// empty set, or one containing ALL, turns the child filter off.
			if (stateLessThan == null) {
				isFilteredOnChild = false;
				_log.debug("getGovernedChildrenNotOnTargetState {} - no filter on Childs", tenant); //$NON-NLS-1$
			} else {
				// Get children by transition
				Map<String, List<String>> mTransition2ChildFiltered = getChildTypesByTransition(context, tenant, properties, stateLessThan);
				for (List<String> list: mTransition2ChildFiltered.values()) setOfChild.addAll(list);
				isFilteredOnChild = !setOfChild.isEmpty() && !setOfChild.contains("ALL"); //$NON-NLS-1$
				_log.debug("getGovernedChildrenNotOnTargetState {} - is filteredOnChild = {}", tenant, isFilteredOnChild); //$NON-NLS-1$
			}
			// Conditioned by the context
			String policy_select = "policy"; //$NON-NLS-1$
			String project_select = "project"; //$NON-NLS-1$
			String isPLMEntity_select = "type.kindof"; //$NON-NLS-1$
			String posSeparator = "|"; //$NON-NLS-1$
			// The answer must split into exactly policy, project and kindof on the | separator;
			// any other shape throws, and the catch returns null.
			String query = "print bus $1 select $2 $3 $4 dump $5"; //$NON-NLS-1$
			MQLCommand mqlCmd = new MQLCommand();
			mqlCmd.executeCommand(context, query, new String[] { objID, policy_select, project_select, isPLMEntity_select, posSeparator });  
			String[] pol_and_val = mqlCmd.getResult().trim().split("\\|");  //$NON-NLS-1$
			if (pol_and_val.length != 3) throw new Exception("Internal ERROR"); //$NON-NLS-1$
			String policy_value = pol_and_val[0].trim();
			String project_value = pol_and_val[1].trim();
			String isPLMEntity_value = pol_and_val[2].trim();
			_log.debug("getGovernedChildrenNotOnTargetState {} - Policy  = {}", tenant, policy_value); //$NON-NLS-1$
			_log.debug("getGovernedChildrenNotOnTargetState {} - Project = {}", tenant, project_value); //$NON-NLS-1$
			_log.debug("getGovernedChildrenNotOnTargetState {} - KindOf  = {}", tenant, isPLMEntity_value); //$NON-NLS-1$
			// IRPC policy mapping ?
			if (null == _PLMEntityPolMap) {
				_log.debug("getGovernedChildrenNotOnTargetState {} - Init IRPC policy mapping...", tenant); //$NON-NLS-1$
				_PLMEntityPolMap = new ConcurrentHashMap<>();
				_PLMEntityPolMap.put("VPLM_SMB_Definition", "VPLM_SMB_Definition,VPLM_SMB_Definition_MajorRev"); //$NON-NLS-1$
				_PLMEntityPolMap.put("VPLM_SMB_Definition_Document", "VPLM_SMB_Definition_Document,VPLM_SMB_Definition_Document_MajorRev"); //$NON-NLS-1$
				_PLMEntityPolMap.put("VPLM_SMB_Evaluation", "VPLM_SMB_Evaluation,VPLM_SMB_Evaluation_MajorRev"); //$NON-NLS-1$
				_PLMEntityPolMap.put("VPLM_SMB_Resource", "VPLM_SMB_Resource,VPLM_SMB_Resource_MajorRev"); //$NON-NLS-1$
				_PLMEntityPolMap.put("VPLM_SMB_Definition_MajorRev", "VPLM_SMB_Definition,VPLM_SMB_Definition_MajorRev"); //$NON-NLS-1$
				_PLMEntityPolMap.put("VPLM_SMB_Definition_Document_MajorRev", "VPLM_SMB_Definition_Document,VPLM_SMB_Definition_Document_MajorRev"); //$NON-NLS-1$
				_PLMEntityPolMap.put("VPLM_SMB_Evaluation_MajorRev", "VPLM_SMB_Evaluation,VPLM_SMB_Evaluation_MajorRev"); //$NON-NLS-1$
				_PLMEntityPolMap.put("VPLM_SMB_Resource_MajorRev", "VPLM_SMB_Resource,VPLM_SMB_Resource_MajorRev"); //$NON-NLS-1$
			}
			String mappedPolicy = _PLMEntityPolMap.get(policy_value);
			if (null == mappedPolicy) mappedPolicy = policy_value;
			_log.debug("getGovernedChildrenNotOnTargetState {} - Computed Policy  = {}", tenant, mappedPolicy); //$NON-NLS-1$
			String state_select = "current"; //$NON-NLS-1$
			String physoid_select = "physicalid"; //$NON-NLS-1$
			String ismandatory_select = "attribute[LPAbstractRepReference.V_isMandatory].value"; //$NON-NLS-1$
			String expand_query = "expand bus $1 recurse to 1 from select bus $2 $3 $4 $5 where $6 select rel where $7 dump $8"; //$NON-NLS-1$
			String expanded_id = _empty_str;
			String expanded_state = _empty_str;
			String retVal = "\\n"; //$NON-NLS-1$
			String WhereCl = _empty_str;
			// For child names {A, B} and admin type, the clause is "(type.kindof[A] == TRUE  ||
			// type.kindof[B] == TRUE ) && policy matchlist '<policies>' ',' && id != <objID>".
			if (!_empty_str.equals(admin) && isFilteredOnChild) {
		        WhereCl = "("; //$NON-NLS-1$
		        // Empty names are skipped in the loop, so they are left out of iterSize too, which
		        // keeps a trailing || out of the clause.
		        int iterSize = setOfChild.size() - (setOfChild.contains(_empty_str) ? 1 : 0);
		        int i = 0;
				for (String child: setOfChild) {
					if (child.isEmpty()) continue;
					WhereCl += admin + ".kindof[" + child + "] == TRUE ";
	                i++;
	                if (i != iterSize) WhereCl += " || "; //$NON-NLS-1$
				}
				WhereCl += ") && policy matchlist '" + mappedPolicy + "' ',' && " +  //$NON-NLS-1$
					"id != " + objID; //$NON-NLS-1$
			} else WhereCl = "policy matchlist '" + mappedPolicy + "' ',' && " +  //$NON-NLS-1$
						"id != " + objID; //$NON-NLS-1$
			_log.debug("getGovernedChildrenNotOnTargetState {} - WhereCl  = {}", tenant, WhereCl); //$NON-NLS-1$
			// Non-PLMEntity objects follow every relationship except Derived and EBOM History;
			// PLMEntity objects follow only PLMInstance kinds.
			String WhereClRel = "type.kindof == 'PLMInstance'"; //$NON-NLS-1$
			if (!"PLMEntity".equals(isPLMEntity_value)) WhereClRel = "type != Derived && type != 'EBOM History'"; //$NON-NLS-1$ $NON-NLS-2$
			_log.debug("getGovernedChildrenNotOnTargetState {} - WhereClRel  = {}", tenant, WhereClRel); //$NON-NLS-1$
			mqlCmd.executeCommand(context, expand_query, new String[] { objID, physoid_select, state_select, PROP_NAME, ismandatory_select, WhereCl, WhereClRel, posSeparator });  
			String resultCmd = mqlCmd.getResult().trim();
			String[] resultCmdL = resultCmd.split(retVal);
			if (!resultCmd.isEmpty()) {
				// The seventh |-separated field of each row is collected as a child id and later
				// passed to setIds. The set removes duplicates across the three expands.
				Arrays.asList(resultCmdL).stream().forEach(x -> {
					childrenIDs.add(x.split("\\|")[6]);
				});
			}
			_log.debug("getGovernedChildrenNotOnTargetState {} - ResultCmd1  = {}", tenant, resultCmd); //$NON-NLS-1$
			// 2nd expand
			String expand_query2 = "expand bus $1 recurse to 1 from select bus $2 $3 $4 where $5 select rel where $6 dump $7"; //$NON-NLS-1$
			String WhereCl2 = _empty_str;
			if (!_empty_str.equals(admin) && isFilteredOnChild) {
		        WhereCl2 = "("; //$NON-NLS-1$
		        int iterSize2 = setOfChild.size();
		        int j = 0;
				for (String child: setOfChild) {
					WhereCl2 += admin + ".kindof[" + child + "] == TRUE ";
	                j++;
	                if (j != iterSize2) WhereCl2 += " || "; //$NON-NLS-1$
				}
				WhereCl2 += ") && id != " + objID; //$NON-NLS-1$
			} else WhereCl2 = "id != " + objID; //$NON-NLS-1$
			_log.debug("getGovernedChildrenNotOnTargetState {} - WhereCl  = {}", tenant, WhereCl2); //$NON-NLS-1$
			String WhereClRel2 = "type.kindof == 'SpecificationDocument' || type.kindof == "  //$NON-NLS-1$
							   + "'ProposedSolution' || type.kindof == 'MustBeMadeFrom'";  //$NON-NLS-1$
			_log.debug("getGovernedChildrenNotOnTargetState {} - WhereClRel  = {}", tenant, WhereClRel2); //$NON-NLS-1$
			mqlCmd.executeCommand(context, expand_query2, new String[] { objID, physoid_select, state_select, PROP_NAME, WhereCl2, WhereClRel2, posSeparator });  
			String resultCmd2 = mqlCmd.getResult().trim();
			_log.debug("getGovernedChildrenNotOnTargetState {} - ResultCmd2  = {}", tenant, resultCmd2); //$NON-NLS-1$
			String[] resultCmd2L = resultCmd2.split(retVal);
			if (!resultCmd2.isEmpty()) {
				Arrays.asList(resultCmd2L).stream().forEach(x -> {
					childrenIDs.add(x.split("\\|")[6]);
				});
			}
			// Check if document connected via PLMDocConnection
			if ("PLMEntity".equals(isPLMEntity_value) && (!isFilteredOnChild || setOfChild.contains("Document"))) { //$NON-NLS-1$
				_log.debug("getGovernedChildrenNotOnTargetState {} - Additional check on PLMDocConnection SR", tenant); //$NON-NLS-1$
				String SR_path = "paths[SemanticRelation].path.element[0].physicalid"; //$NON-NLS-1$
				String whereClause = "type == PLMDocConnection";  //$NON-NLS-1$
				mqlCmd.executeCommand(context, "expand bus $1 recurse to 1 from select bus $2 where $3 dump $4", new String[] { objID, SR_path, whereClause, posSeparator });     //$NON-NLS-1$    
				String resultPLMDoc = mqlCmd.getResult().trim();  
				_log.debug("getGovernedChildrenNotOnTargetState {} - Expand on  PLMDocConnection: \n{}", tenant, resultPLMDoc); //$NON-NLS-1$
				if (resultPLMDoc.length() == 0 || "".equals(resultPLMDoc)) { //$NON-NLS-1$
					_log.debug("getGovernedChildrenNotOnTargetState {} - No PLMDocConnection found", tenant); //$NON-NLS-1$
				} else {
					String[] resultPLMDocL = resultPLMDoc.split(retVal);
					for(int j=0; j<resultPLMDocL.length; j++) {
						String[] data = resultPLMDocL[j].split("\\|");  //$NON-NLS-1$
						// Rows that do not split into exactly seven fields are ignored, so a short
						// row adds nothing instead of throwing.
						if (data.length == 7) {
							childrenIDs.add(data[6].trim());
							_log.debug("getGovernedChildrenNotOnTargetState {} - Found doc id[{}] = {}", tenant, j, data[6].trim()); //$NON-NLS-1$
						}
					}
				}
			}
			// END OF ADDITIONAL CHECK
			// Enrich selectables
			StringList enrichedSelectables = new StringList(selectables);
			enrichSelectablesForObjects(context, enrichedSelectables); 
			// Extract states
			QueryIterator extractCmd = QueryParams.getParams()
				.setIds(new StringList(childrenIDs.stream().collect(Collectors.toList())))
				.setSelectStatements(enrichedSelectables).exec(context);
			_log.debug("getGovernedChildrenNotOnTargetState {} - selectable data retrieved", tenant); //$NON-NLS-1$
			for(Iterator<?> i = extractCmd.iterator(); i.hasNext();) {
				BusinessObjectWithSelect bossel = (BusinessObjectWithSelect) i.next();
				governedChildrens.add(bossel);
			}
			extractCmd.close();
			_log.debug("<-- TEEngineChangeMaturityChecker::getGovernedChildrenNotOnTargetState"); //$NON-NLS-1$
			return governedChildrens;
		} catch (Exception e) {
			_log.catching(e);
			return null;
		}
	}

	/**
	 * Reads the object's interface names as one comma-separated answer and delegates to the list
	 * overload. Any failure yields an empty string, so the caller falls back to the type path.
	 */
	private String getBOTypingExtension(Context context, String objID) {
		try {
			_log.debug("getBOTypingExtension - ObjID = {}", objID); //$NON-NLS-1$
			MQLCommand mqlCmd = new MQLCommand();
			mqlCmd.executeCommand(context, "print bus $1 select $2 dump", new String[] { objID, "interface.name" });  //$NON-NLS-1$ $NON-NLS-2$
			return getBOTypingExtension(context, StringList.create(mqlCmd.getResult().trim().split(","))); //$NON-NLS-1$
		}catch (Exception e) {
			_log.catching(e);
			return _empty_str; 
		}		
	}

	/**
	 * Maps each transition listed in stateLessThan to the child types its checks name. A
	 * RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState check returns at once with ALL, which
	 * disables child filtering. A missing Check or Transition entry throws.
	 */
	public Map<String, List<String>> getChildTypesByTransition(Context context, String tenant, Properties properties, List<String> stateLessThan) throws Exception {
		Map<String, List<String>> TypeByTransition = new HashMap<String, List<String>>();
		if (null != properties) {
			String tag = "NbrOfChecks"; //$NON-NLS-1$
			String keyValue = getKeyValueFromFile(properties, tag);
			if (!_empty_str.equals(keyValue)) {
				int iChecks = Integer.valueOf(keyValue);
				_log.debug("getChildTypesByTransition {} - {} = {}\niChecks = {}", tenant, tag, keyValue, iChecks); //$NON-NLS-1$
				boolean ToExit = false;
				for (int i = 1; i <= iChecks; i++) {
					String j = Integer.toString(i);
					tag = "Check" + j;
					keyValue = getKeyValueFromFile(properties, tag);
					String tagTr = "Transition" + j; //$NON-NLS-1$
					String keyValueTr = getKeyValueFromFile(properties, tagTr);
					if (_empty_str.equals(keyValue) || 
							_empty_str.equals(keyValueTr)) {
						_log.debug("getChildTypesByTransition {} - Error while retrieving check tags", tenant); //$NON-NLS-1$
						ToExit = true;
						break;
					}
					_log.debug("getChildTypesByTransition {} - Control name = {}", tenant, keyValue); //$NON-NLS-1$
					// Transitions are compared verbatim with the Transition entries, so
					// stateLessThan must use the same from+to text.
					if (stateLessThan.contains(keyValueTr)) {
						TypeByTransition.putIfAbsent(keyValueTr, new ArrayList<String>());
						if ("RejectIfAnyOfTheCommonlyGovernedChildNotOnTargetState".equals(keyValue)) { //$NON-NLS-1$
							_log.debug("getChildTypesByTransition {} - no filters", tenant); //$NON-NLS-1$
							TypeByTransition.get(keyValueTr).add("ALL"); //$NON-NLS-1$
							return TypeByTransition;
						}
						if ("RejectIfAnyOfTheCommonlyGovernedStructuredChildNotOnTargetState".equals(keyValue)) { //$NON-NLS-1$
							// A missing ChildType entry adds an empty name; the first where clause
							// skips it, and it does not switch filtering off.
							String rtnValue = getKeyValueFromFile(properties, "ChildType" + j); //$NON-NLS-1$
							TypeByTransition.get(keyValueTr).add(rtnValue);
						}
					}
				} 
 				// Reached only when a Check or Transition entry is missing before the loop ended;
 				// the message reuses the RejectOnRole wording.
 				if (ToExit)
					throw new Exception("Internal error - GetRejectOnRoleCtrl"); //$NON-NLS-1$
			}
		}
		return TypeByTransition;
	}

}
