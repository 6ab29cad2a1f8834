package com.calnera.vplm.versioning.service;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.vplm.versioning.model.CommitEntry;
import com.calnera.vplm.versioning.model.CommitReference;
import com.calnera.vplm.versioning.model.Iteration;
import com.calnera.vplm.versioning.model.IterationContent;
import com.calnera.vplm.versioning.model.IterationContentDiff;
import com.calnera.vplm.versioning.model.StagingEntry;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Version control services working on the repository tables.
 *
 */
public class VersionControlServices {
	private static final XLogger LOGGER = XLoggerFactory.getXLogger(VersionControlServices.class);

	private static final String REPOSITORY_TABLENAME = "RepositoryTable";
	private static final String BRANCH_TABLENAME = "IterationTable";
	private static final String ITERATION_TABLENAME = "IterationTable";
	private static final String CONTENT_TABLENAME = "ContentTable";
	private static final String STAGING_TABLENAME = "StagingTable";
	private static final String INTENT_TABLENAME = "IntentTable";

	private static final String MASTER_TABLE = "master";
	private static final String DETAIL_TABLE = "detail";
	private static final String VIEW_TABLE = "view";

	private static final String FIELD_REPONAME = "RepoName";
	private static final String FIELD_CONTENTTYPE = "ContentType";
	private static final String FIELD_BRANCHNAME = "BranchName";
	private static final String FIELD_BRANCHID = "BranchId";
	private static final String FIELD_PARENTCOMMITID = "ParentCommitId";
	private static final String FIELD_PARENTCOMMITIDBIS = "ParentCommitIdBis";
	private static final String FIELD_REPOID = "RepoId";
	private static final String FIELD_ITERATIONID = "IterationId";
	private static final String FIELD_PHYSICALID = "PhysicalId";
	private static final String FIELD_CONTENTID = "ContentId";
	private static final String FIELD_CONTENTCESTAMP = "ContentCEStamp";
	private static final String FIELD_ITERATIONCESTAMP = "IterationCEStamp";
	private static final String FIELD_CROSSCOMMITID = "CrossCommitId";
	private static final String FIELD_COMMENT = "Comment";
	private static final String FIELD_SOURCEBRANCHID = "SourceBranchId";
	private static final String FIELD_INTENT = "Intent";

	private static final String SELECTDATA = "selectdata";
	private static final String ROWUUID = "rowuuid";
	private static final String MROWUUID = "mrowuuid";
	private static final String MASTERROWUUID = "masterrowuuid";
	private static final String JSON = "json";
	private static final String DUMP = "dump";

	private static final String ADD_OPERATION = "add";
	private static final String MOD_OPERATION = "mod";
	private static final String QUERY_OPERATION = "query";
	private static final String DELETE_OPERATION = "del";

	private static final String OR_OPERATOR = " OR ";
	private static final String AND_OPERATOR = " AND ";
	private static final String EQUAL_OPERATOR = "==";
	private static final String LEFT_PARENTHESIS = "(";
	private static final String RIGHT_PARENTHESIS = ")";

	private static final int BATCH_SIZE = 500;
	static final int MATCHLIST_MAX_SIZE = 50;

	private VersionControlServices() {
		// Do nothing
	}

	/**
	 * Initializes repository, branch, and staging entry.
	 * 
	 * @param context
	 *            The current context
	 * @param repoName
	 *            The name of the repository
	 * @param contentType
	 *            The type of the repository
	 * @param branchName
	 *            The name of the first branch (composed with the name of the
	 *            repository)
	 * @return The staging entry of the first branch, may throw an exception if
	 *         the creation of the three entries fail (all in a single
	 *         transaction)
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	public static StagingEntry initRepository(Context context, String repoName, String contentType, String branchName)
			throws MatrixException {
		LOGGER.entry("initRepository: branchName={} , repoName={}", branchName, repoName);

		PLMSecurityManager securityManager = new PLMSecurityManager(context);

		try {
			securityManager.pushUserAgentContext(); // bypass plmctx

			// Create repository
			final String repoId = createRepository(context, repoName, contentType);

			// Then create the first branch
			final String masterId = createBranch(context, branchName, repoId);

			// Finally, create the default staging entry for that branch
			createStagingEntry(context, masterId, repoId, null, null);

			return new StagingEntry(masterId, repoId);
		} finally {
			securityManager.popUserAgentContext();
			LOGGER.exit();
		}
	}

	/**
	 * Populates the list of contents associated to a list of iterations.
	 * 
	 * @param context
	 *            The current context
	 * @param collection
	 *            The collection of staging and commit entries
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	public static void checkout(Context context, final Collection<? extends Iteration> collection)
			throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(collection)) {
			return;
		}

		LOGGER.entry("checkout: nbEntries={}", collection.size());

		// Determine what we have to retrieve in the staging table as opposed to the
		// commit table
		final Set<StagingEntry> stagingEntries = collection.stream().filter(iteration -> iteration instanceof StagingEntry)
				.map(StagingEntry.class::cast).collect(Collectors.toSet());
		final Set<CommitEntry> commitEntries = collection.stream().filter(iteration -> iteration instanceof CommitEntry)
				.map(CommitEntry.class::cast).collect(Collectors.toSet());

		// Update the staging and commit elements
		getStagingEntriesContent(context, stagingEntries);
		getCommitEntriesContent(context, commitEntries);

		// Find the contents of the existing iterations; iterations not in the
		// database are discarded
		final Map<String, Iteration> iterationsMap = collection.stream().filter(Iteration::exist)
				.collect(Collectors.toMap(Iteration::getIterationId, Function.identity()));

		Map<String, List<IterationContent>> iterationsContent = getContentFromIteration(context, iterationsMap.keySet());

		iterationsContent.keySet().stream().map(iterationsMap::get).filter(Objects::nonNull)
				.forEach(iteration -> iteration.setContent(iterationsContent.get(iteration.getIterationId())));

		LOGGER.exit();
	}

	/**
	 * Checkin a list of staging entry.
	 * 
	 * @param context
	 *            The current context.
	 * @param collection
	 *            The collection of staging entries to checkin
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	public static void checkin(Context context, Collection<StagingEntry> collection) throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(collection)) {
			return;
		}

		LOGGER.entry("checkin: nbEntries={}", collection.size());

		PLMSecurityManager securityManager = new PLMSecurityManager(context);

		try {
			securityManager.pushUserAgentContext(); // bypass plmctx

			getStagingEntriesContent(context, collection);

			for (final StagingEntry entry : collection) {
				if (!entry.exist()) {
					continue;
				}

				final String iterationId = entry.getIterationId();

				// Update the cestamp of the current iteration
				String newCestamp = UUID.getNewUUIDHEXString();

				// Add the new contents
				final List<IterationContent> addedContent = entry.getAddedContent();
				if (!ServiceUtils.isNullOrEmpty(addedContent)) {
					addContentToIteration(context, entry.getRepoId(), iterationId, addedContent);
				}

				// Update the modified contents
				final List<IterationContent> updatedContent = entry.getUpdatedContent();
				if (!ServiceUtils.isNullOrEmpty(updatedContent)) {
					updateContentOfIteration(context, iterationId, updatedContent);
				}

				// Delete the removed contents
				final List<IterationContent> deletedContent = entry.getDeletedContent();
				if (!ServiceUtils.isNullOrEmpty(deletedContent)) {
					deleteContentFromIteration(context, iterationId, deletedContent);
				}

				// Update staging entry with new cestamp
				entry.setCestamp(newCestamp);
				modifyStagingEntry(context, iterationId, null, newCestamp);

				// Reset change entries
				entry.resetChangeEntries();
			}
		} finally {
			securityManager.popUserAgentContext();
			LOGGER.exit();
		}
	}

	/**
	 * Commits a list of staging entry.
	 * <p>
	 * {@link StagingEntry#getParentCommitId()} is updated to the new commit id
	 * 
	 * @param context
	 *            The current context.
	 * @param collection
	 *            The collection of staging entries to commit.
	 * @param comment
	 *            The comment to associate to this commit.
	 * @throws MatrixException
	 *             Thrown in case of an issue.
	 */
	public static void commit(Context context, Collection<StagingEntry> collection, String comment)
			throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(collection)) {
			return;
		}

		LOGGER.entry("commit: nbEntries={}, comment={}", collection.size(), comment);

		PLMSecurityManager securityManager = new PLMSecurityManager(context);

		try {
			securityManager.pushUserAgentContext(); // bypass plmctx

			final String crossCommitId = UUID.getNewUUIDHEXString();

			getStagingEntriesContent(context, collection);

			for (final StagingEntry entry : collection) {
				final String iterationId = entry.getIterationId();

				if (ServiceUtils.isNullOrEmpty(iterationId)) {
					continue;
				}

				final String commidId = commitStagingEntry(context, entry.getBranchId(), crossCommitId,
						entry.getParentCommitId(), null, comment, entry.getCestamp());
				entry.setParentCommitId(commidId);

				// Update where to go next based on the id of the actual commit
				modifyStagingEntry(context, iterationId, commidId, null);
			}
		} finally {
			securityManager.popUserAgentContext();
			LOGGER.exit();
		}
	}

	/**
	 * Creates a new staging entry as a branch of a previous iteration.
	 * 
	 * @param context
	 *            The current context.
	 * @param sourceIteration
	 *            The iteration to branch off.
	 * @param targetBranchName
	 *            The name of the branch to create.
	 * @param intent
	 *            The intent for the current branch.
	 * @return The staging entry of the new branch, may throw an exception if the
	 *         message fails to be processed.
	 * @throws MatrixException
	 *             Thrown in case of an issue.
	 */
	public static StagingEntry branch(Context context, Iteration sourceIteration, String targetBranchName, String intent)
			throws MatrixException {
		LOGGER.entry("branch: sourceIeration={}, targetBranchName={}, intent={}", sourceIteration, targetBranchName,
				intent);

		PLMSecurityManager securityManager = new PLMSecurityManager(context);

		try {
			securityManager.pushUserAgentContext(); // bypass plmctx

			// First step, create the new branch
			final String targetBranchId = createBranch(context, targetBranchName, sourceIteration.getRepoId());

			// Then create a staging entry pointing towards the commit entry we select for
			// the branch (and avoid losing that link)
			final String newIterationId = createStagingEntry(context, targetBranchId, sourceIteration.getRepoId(),
					sourceIteration.getIterationId(), sourceIteration.getCestamp());

			// Record the source of the new branch
			addBranchingIntent(context, targetBranchId, sourceIteration.getBranchId(), intent);

			return new StagingEntry(newIterationId, targetBranchId, sourceIteration.getRepoId(),
					sourceIteration.getIterationId());
		} finally {
			securityManager.popUserAgentContext();
			LOGGER.exit();
		}
	}

	/**
	 * Merge source iteration into the target iteration.
	 * <p>
	 * This will effectively commit the staging entry.
	 * 
	 * @param context
	 *            The current context.
	 * @param target
	 *            The iteration to merge into
	 * @param source
	 *            The iteration to merge from
	 * @param comment
	 *            The comment associated to the commit
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	public static void merge(Context context, StagingEntry target, CommitEntry source, String comment)
			throws MatrixException {
		LOGGER.entry("merge: targetIteration={}, sourceIteration={}, comment={}", target, source, comment);

		if (target == null || source == null) {
			return;
		}

		PLMSecurityManager securityManager = new PLMSecurityManager(context);

		try {
			securityManager.pushUserAgentContext(); // bypass plmctx

			// Generate a cross commit id
			final String crossCommitId = UUID.getNewUUIDHEXString();

			// First step -> commit the staging entry (take care of the first commit)
			getStagingEntriesContent(context, Collections.singleton(target));

			final String iterationId = target.getIterationId();

			if (ServiceUtils.isNullOrEmpty(iterationId)) {
				return;
			}

			// Generate the commit entry for that iteration (TargetCommitId, SourceCommitId,
			// CrossCommitId, )
			final String commitId = commitStagingEntry(context, target.getBranchId(), crossCommitId,
					target.getParentCommitId(), source.getIterationId(), comment, target.getCestamp());
			target.setParentCommitId(commitId);

			// Update the detailed structure of the target to mark the most recent commit
			modifyStagingEntry(context, iterationId, commitId, null);
		} finally {
			securityManager.popUserAgentContext();
			LOGGER.exit();
		}
	}

	/**
	 * Compare two iterations.
	 * 
	 * @param context
	 *            current context.
	 * @param sourceIteration
	 *            Left part of the comparison.
	 * @param targetIteration
	 *            Right part of the comparison.
	 * @return The result of the comparison.
	 * @throws MatrixException
	 *             in case of issue.
	 */
	public static List<IterationContentDiff> compare(Context context, final Iteration sourceIteration,
			final Iteration targetIteration) throws MatrixException {
		// Input validation
		if (sourceIteration == null || targetIteration == null) {
			throw new MatrixException("[compare] Invalid input entries: sourceIteration=" + sourceIteration
					+ ", targetIteration=" + targetIteration);
		}

		if (!sourceIteration.getRepoId().equals(targetIteration.getRepoId())) {
			throw new MatrixException("[compare] Source and target iterations belong to different Repositories."
					+ " Source=" + sourceIteration.getRepoId() + ", target=" + targetIteration.getRepoId());
		}

		// Update the content of iterations
		checkout(context, Arrays.asList(sourceIteration, targetIteration));

		// Find the common parent iteration of these two iterations
		// Retrieve all commit entries for this repo
		final List<CommitEntry> commitEntries = getRepoIterations(context, sourceIteration.getRepoId());
		final Map<String, CommitEntry> mappedIterations = commitEntries.stream()
				.filter((CommitEntry iteration) -> iteration.getCommitId() != null)
				.collect(Collectors.toMap(CommitEntry::getCommitId, Function.identity()));

		// Navigate the tree from the source to the root
		final List<String> sourceParentsCommitIds = getParentIterations(sourceIteration, mappedIterations);
		final String parentCommitId = getParentIterations(targetIteration, mappedIterations).stream()
				.filter(sourceParentsCommitIds::contains).findFirst().orElse(null);

		final CommitEntry parentIteration = mappedIterations.get(parentCommitId);

		if (ServiceUtils.isNullOrEmpty(parentCommitId) || parentIteration == null) {
			throw new MatrixException("[compare] Could not find a common parent of the two iterations");
		}

		checkout(context, Arrays.asList(parentIteration));

		// Generate matching pairs
		Map<String, IterationContent> sourceContentIdMap = sourceIteration.getContent().stream()
				.collect(Collectors.toMap(IterationContent::getContentId, Function.identity()));
		Map<String, IterationContent> targetContentIdMap = targetIteration.getContent().stream()
				.collect(Collectors.toMap(IterationContent::getContentId, Function.identity()));
		Map<String, IterationContent> parentContentIdMap = parentIteration.getContent().stream()
				.collect(Collectors.toMap(IterationContent::getContentId, Function.identity()));

		final Set<String> workingSet = new HashSet<>();
		workingSet.addAll(sourceContentIdMap.keySet());
		workingSet.addAll(targetContentIdMap.keySet());

		return workingSet.stream()
				.map(contentId -> new IterationContentDiff(contentId, sourceContentIdMap.get(contentId),
						targetContentIdMap.get(contentId), parentContentIdMap.get(contentId)))
				.collect(Collectors.toList());
	}

	/**
	 * Generates the list of repository with their respective names.
	 * 
	 * @param context
	 *            The current context
	 * @return A map (repositoryId - repositoryName)
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	public static Map<String, String> getRepositories(Context context) throws MatrixException {
		LOGGER.entry("getRepositories");

		final List<String> parameters = new ArrayList<>();
		parameters.add(REPOSITORY_TABLENAME);

		// Build the list of selectables to request
		final List<String> selectables = new ArrayList<>();
		selectables.add(ServiceUtils.fieldToColumn(FIELD_REPONAME));
		selectables.add(ROWUUID);
		selectables.add(JSON);

		// Generate the command for the table query
		String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, parameters.size(), 0, selectables.size());
		parameters.addAll(selectables);

		LOGGER.debug("[getRepositories] Command: {}; Parameters: {}", command, parameters);

		// Run the MQL command and parse the result
		final String mqlResult = ServiceUtils.runMQLCommand(context, command, parameters);
		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			Map<String, String> mappedRepositories = jsonReader.readArray().stream().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA)).collect(Collectors.toMap(
							entry -> entry.getString(ROWUUID), entry -> entry.getString(ServiceUtils.fieldToColumn(FIELD_REPONAME))));

			LOGGER.exit();

			return mappedRepositories != null ? mappedRepositories : new HashMap<>();
		}
	}

	/**
	 * Query table to find the pair (physicalid;contentid) for each of the given
	 * physicalId
	 * 
	 * @deprecated Should be replaced by a more generic mechanism
	 * 
	 * @param context
	 *            The current context
	 * @param physicalIds
	 *            The collection of physicalIds to search for
	 * @return A mapping between the physicalids and contentids. If a physical id is
	 *         missing, it means that it cannot be found
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	@Deprecated
	public static Map<String, String> getContentIdsFromPids(Context context, final Collection<String> physicalIds)
			throws MatrixException {
		final int nbEntries = physicalIds.size();
		final Map<String, String> result = new HashMap<>();

		for (int index = 0; index < nbEntries; index += BATCH_SIZE) {
			int high = Math.min(index + BATCH_SIZE, nbEntries);
			final Map<String, String> map = getContentIdsFromPidsSingleBatch(context,
					physicalIds.stream().skip(index).limit(high - index).collect(Collectors.toList()), null);

			result.putAll(map);
		}

		return result;
	}

	/**
	 * Query table to find the pair (physicalid;contentid) for each of the given
	 * physicalId and that belong to one of the given iteration
	 * 
	 * @deprecated Should be replaced by a more generic mechanism
	 * 
	 * @param context
	 *            The current context
	 * @param physicalIds
	 *            The collection of physicalIds to search for
	 * @param iterations
	 *            The iteration in which we want to search for the physicalIds
	 *            (contents are unique in the repo and may be stored in different
	 *            directories)
	 * @return A mapping between the physicalids and contentids. If a physical id is
	 *         missing, it means that it cannot be found
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	@Deprecated
	public static Map<String, String> getContentIdsFromPidsAndFilter(Context context, Collection<String> physicalIds,
			Collection<Iteration> iterations) throws MatrixException {
		// Generate the list of iteration ids
		// Beware of the size of this list!!!
		final String iterationFilter = iterations.stream().map(Iteration::getIterationId)
				.collect(Collectors.joining(",",
						ServiceUtils.fieldToColumn(FIELD_ITERATIONID) + " matchlist '",
						"' ','"));

		final int nbEntries = physicalIds.size();
		final Map<String, String> result = new HashMap<>();

		for (int index = 0; index < nbEntries; index += BATCH_SIZE) {
			int high = Math.min(index + BATCH_SIZE, nbEntries);
			final Collection<String> batch = physicalIds.stream().skip(index).limit(high - index)
					.collect(Collectors.toList());
			final Map<String, String> map = getContentIdsFromPidsSingleBatch(context, batch, iterationFilter);

			result.putAll(map);
		}

		return result;
	}

	/**
	 * Query table to find the pair (physicalid;contentid) for each of the given
	 * physicalId and that belong to the given iteration
	 * 
	 * @deprecated Should be replaced by a more generic mechanism
	 * 
	 * @param context
	 *            The current context
	 * @param physicalIds
	 *            The collection of physicalIds to search for
	 * @param iterationFilter
	 *            The filter related to the iterations (contents are unique in
	 *            the repo and may be stored in different iterations), may be null
	 * @return A mapping between the physicalids and contentids. If a physical id is
	 *         missing, it means that it cannot be found
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	@Deprecated
	private static Map<String, String> getContentIdsFromPidsSingleBatch(Context context, Collection<String> physicalIds,
			String iterationFilter) throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(physicalIds)) {
			return new HashMap<>();
		}

		LOGGER.entry("getContentIdsFromPids: physicalIds={}", physicalIds.size());

		final List<String> parameters = new ArrayList<>();
		parameters.add(CONTENT_TABLENAME);

		// Build the list of selectables to request
		final List<String> selectables = Arrays.asList(ServiceUtils.fieldToColumn(FIELD_PHYSICALID),
				ServiceUtils.fieldToColumn(FIELD_CONTENTID), JSON);

		// Build the where clause
		final String physicalFilter = ServiceUtils.constructMatchlistClause(ServiceUtils.fieldToColumn(FIELD_PHYSICALID), physicalIds);
		String finalClause;

		if (iterationFilter != null) {
			final StringBuilder clause = new StringBuilder();
			clause.append(LEFT_PARENTHESIS).append(physicalFilter).append(RIGHT_PARENTHESIS).append(" AND (");
			clause.append(iterationFilter).append(RIGHT_PARENTHESIS);

			finalClause = clause.toString();
		} else {
			finalClause = physicalFilter;
		}

		// Generate the command for the table query
		String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, parameters.size(), 1, selectables.size());
		parameters.add(finalClause);
		parameters.addAll(selectables);

		LOGGER.debug("[getContentIdsFromPids] Command: {}; Parameters: {}", command, parameters);

		// Run the MQL command and parse the result
		final String mqlResult = ServiceUtils.runMQLCommand(context, command, parameters);
		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			final Map<String, String> map = jsonReader.readArray().stream().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA))
					.collect(Collectors.toMap(
							entry -> entry.getString(
									ServiceUtils.fieldToColumn(FIELD_PHYSICALID)), entry -> entry.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTID)), //
					(valueC1, valueC2) -> valueC1)); // Keep the first value of a duplicated physical id

			LOGGER.exit();

			return map != null ? map : Collections.emptyMap();
		}
	}

	/**
	 * Generates the list of blades for a set of iterations
	 * 
	 * @param context
	 *            The current context
	 * @param commitReferences
	 *            The list of commit references
	 * @return The mapping between the provided references and indentified iterations
	 * @throws MatrixException
	 *             Thrown is case of an issue
	 */
	public static Map<CommitReference, Iteration> getIterationsFromCommitReference(Context context,
			final Collection<CommitReference> commitReferences) throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(commitReferences)) {
			return new HashMap<>();
		}

		LOGGER.entry("getIterationsFromCommitReference: commitRefs={}", commitReferences.size());

		final Map<CommitReference, Iteration> result = new HashMap<>();

		// Preprocess the CommitReference values into different set
		final Map<CommitReference.CommitReferenceType, List<CommitReference>> rawMappedReferences = commitReferences.stream()
				.collect(Collectors.groupingBy(CommitReference::getType));

		// 1. Process staging references (nothing to retrieve, invalid references flags
		// are constructed within the object)
		final List<CommitReference> stagingReferences = rawMappedReferences.get(CommitReference.CommitReferenceType.STAGING);
		if (!ServiceUtils.isNullOrEmpty(stagingReferences)) {
			stagingReferences.stream().forEach((CommitReference cRef) -> {
				final Iteration iteration = result.put(cRef, cRef.getIteration());
			});
		}

		// 2. Process commit id references
		final List<CommitReference> commitIdReferences = rawMappedReferences.get(CommitReference.CommitReferenceType.COMMITID);
		if (!ServiceUtils.isNullOrEmpty(commitIdReferences)) {
			commitIdReferences.stream().forEach((CommitReference cRef) -> {
				final Iteration iteration = result.put(cRef, cRef.getIteration());
			});
		}

		// 3. Process HEAD references
		final List<CommitReference> headReferences = rawMappedReferences.get(CommitReference.CommitReferenceType.HEAD);
		if (!ServiceUtils.isNullOrEmpty(headReferences)) {
			// Generate temporary entries for these HEADs and populate their state from the
			// database
			final Map<StagingEntry, CommitReference> intermediaryEntries = new HashMap<>();
			headReferences.stream().forEach((CommitReference cRef) -> {
				final CommitReference hRef = intermediaryEntries.put(cRef.getIterationAsStaging(), cRef);
			});

			getStagingEntriesContent(context, intermediaryEntries.keySet());

			// Update the parent commit ids in the head references
			intermediaryEntries.entrySet().stream().forEach(
					entry -> entry.getValue().setIterationId(entry.getKey().getParentCommitId()));

			headReferences.stream().forEach((CommitReference cRef) -> {
				final Iteration iteration = result.put(cRef, cRef.getIteration());
			});
		}

		// 4. Tags are not supported
		final List<CommitReference> tagReferences = rawMappedReferences.get(CommitReference.CommitReferenceType.TAG);
		if (!ServiceUtils.isNullOrEmpty(tagReferences)) {
			LOGGER.warn("getIterationsFromCommitReference: Unable to process tagged iterations");
		}

		LOGGER.exit();

		return result;
	}

	/**
	 * Generates the blade from a single CommitReference element
	 * 
	 * @param context
	 *            The current context
	 * @param reference
	 *            The CommitReference object we want to process
	 * @return The corresponding iteration
	 * @throws MatrixException
	 *             If no iteration could be built
	 */
	public static Iteration getIterationFromCommitReference(Context context, final CommitReference reference)
			throws MatrixException {
		final List<CommitReference> references = new ArrayList<>();
		references.add(reference);

		final Map<CommitReference, Iteration> map = getIterationsFromCommitReference(context, references);

		if (map == null || map.size() != 1) {
			throw new MatrixException("[getIterationFromCommitReference] Couldn't find the corresponding iteration");
		}

		return map.get(reference);
	}

	/**
	 * Creates a new repository entry in the database.
	 * 
	 * @param context
	 *            The current context
	 * @param repoName
	 *            The name of the repository
	 * @param contentType
	 *            The type of the repository
	 * @return The generated the repository ID
	 * @throws MatrixException
	 *             Thrown in case of an issue the new id
	 */
	private static String createRepository(Context context, final String repoName, final String contentType)
			throws MatrixException {
		LOGGER.entry("createRepository: repoName={} , contentType={}", repoName, contentType);

		// Input validation
		if (ServiceUtils.isNullOrEmpty(repoName)) {
			throw new MatrixException("[createRepository] RepoName is null or empty");
		}

		final List<String> parameters = new ArrayList<>();
		parameters.add(REPOSITORY_TABLENAME);
		parameters.add(FIELD_REPONAME);
		parameters.add(repoName);

		if (!ServiceUtils.isNullOrEmpty(contentType)) {
			parameters.add(FIELD_CONTENTTYPE);
			parameters.add(contentType);
		}

		// Build the list of selectables to request
		final List<String> selectables = new ArrayList<>();
		selectables.add(ROWUUID);
		selectables.add(DUMP);

		// Generate the command for the table query
		String command = ServiceUtils.constructMQLCommand(ADD_OPERATION, parameters.size(), 0, selectables.size());
		parameters.addAll(selectables);

		LOGGER.debug("[createRepository] Command: {}; Parameters: {}", command, parameters);

		LOGGER.exit();

		return ServiceUtils.runMQLCommand(context, command, parameters);
	}

	/**
	 * Creates a new branch for the repository.
	 * 
	 * @param context
	 *            The current context
	 * @param branchName
	 *            The name of the branch
	 * @param repoId
	 *            The repository id for that branch
	 * @return The created branch id
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	private static String createBranch(Context context, final String branchName, final String repoId)
			throws MatrixException {
		LOGGER.entry("createBranch: branchName={} , repoId={}", branchName, repoId);

		// Input validation
		if (ServiceUtils.isNullOrEmpty(branchName) || !ServiceUtils.isValidUUID(repoId)) {
			throw new MatrixException(
					"[createBranch] Invalid input entries: branchName=" + branchName + ", repoId=" + repoId);
		}

		final List<String> parameters = new ArrayList<>();
		parameters.add(ITERATION_TABLENAME);
		parameters.add(MASTER_TABLE);
		parameters.add(FIELD_BRANCHNAME);
		parameters.add(branchName);
		parameters.add(FIELD_REPOID);
		parameters.add(repoId);

		final List<String> selectables = new ArrayList<>();
		selectables.add(ROWUUID);
		selectables.add(DUMP);

		String command = ServiceUtils.constructMQLCommand(ADD_OPERATION, parameters.size(), 0, selectables.size());
		parameters.addAll(selectables);

		LOGGER.debug("[createBranch] Command: {}; Parameters: {}", command, parameters);

		LOGGER.exit();

		return ServiceUtils.runMQLCommand(context, command, parameters);
	}

	/**
	 * Creates a new entry in the staging table
	 * 
	 * @param context
	 *            The current context
	 * @param branchId
	 *            The specific branch id
	 * @param repoId
	 *            The id of the repository the iteration belongs to
	 * @param parentCommitId
	 *            The current commit id of the head of the branch (for future
	 *            cestamp check)
	 * @param cestamp
	 *            The cestamp associated with this staging iteration. If null or
	 *            empty a new one will be generated
	 * @return The id of the generated entry
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	private static String createStagingEntry(Context context, final String branchId, final String repoId,
			final String parentCommitId, final String cestamp) throws MatrixException {
		LOGGER.entry("createStagingEntry: branchId={}, branchId={}, parentCommidId={}", branchId, parentCommitId);

		// Input data validation
		if (!ServiceUtils.isValidUUID(branchId) || !ServiceUtils.isValidUUID(repoId)) {
			throw new MatrixException(
					"[createStagingEntry] Invalid input entries: branchId=" + branchId + ", repoId=" + repoId);
		}

		final List<String> parameters = new ArrayList<>();
		parameters.add(STAGING_TABLENAME);
		parameters.add(FIELD_BRANCHID);
		parameters.add(branchId);
		parameters.add(FIELD_REPOID);
		parameters.add(repoId);

		final String stagingCestamp = ServiceUtils.isNullOrEmpty(cestamp) ? UUID.getNewUUIDHEXString() : cestamp;
		parameters.add(FIELD_ITERATIONCESTAMP);
		parameters.add(stagingCestamp);

		if (!ServiceUtils.isNullOrEmpty(parentCommitId)) {
			parameters.add(FIELD_PARENTCOMMITID);
			parameters.add(parentCommitId);
		}

		final List<String> selectables = new ArrayList<>();
		selectables.add(ROWUUID);
		selectables.add(DUMP);

		String command = ServiceUtils.constructMQLCommand(ADD_OPERATION, parameters.size(), 0, selectables.size());
		parameters.addAll(selectables);

		LOGGER.debug("[createStagingEntry] Command: {}; Parameters: {}", command, parameters);

		LOGGER.exit();

		return ServiceUtils.runMQLCommand(context, command, parameters);
	}

	/**
	 * Populates the given staging entries from the staging table. Entries not
	 * found in the table are left unchanged.
	 * 
	 * @param context
	 *            The current context.
	 * @param entries
	 *            The staging entries to populate.
	 */
	private static void getStagingEntriesContent(Context context, final Collection<StagingEntry> entries)
			throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(entries)) {
			return;
		}

		// WA for the limitation of 500 of the query
		final int nbEntries = entries.size();
		for (int index = 0; index < nbEntries; index += BATCH_SIZE) {
			int high = index + BATCH_SIZE;
			if (high >= nbEntries) {
				high = nbEntries;
			}

			getStagingEntriesContentBatch(context, entries.stream().skip(index).limit(high - index).collect(
					Collectors.toList()));
		}
	}

	/*
	 * Batch of 500 size (limitation enforced by the tables) of
	 * getStagingEntriesContent
	 */
	private static void getStagingEntriesContentBatch(Context context, final Collection<StagingEntry> entries)
			throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(entries)) {
			return;
		}

		LOGGER.entry("getStagingEntriesContent: nbEntries={}", entries.size());

		final Map<String, StagingEntry> mappedStaginEntries = entries.stream()
				.collect(Collectors.toMap(StagingEntry::getBranchId, Function.identity()));

		// Build the command parameters
		final List<String> parameters = new ArrayList<>();
		parameters.add(STAGING_TABLENAME);

		// Generate list of selectables to request
		final List<String> selectables = Arrays.asList(ROWUUID, ServiceUtils.fieldToColumn(FIELD_BRANCHID),
				ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID), ServiceUtils.fieldToColumn(FIELD_ITERATIONCESTAMP), JSON);

		// Generate the matchlist clause
		final String clause = ServiceUtils.constructMatchlistClause(
				ServiceUtils.fieldToColumn(FIELD_BRANCHID), mappedStaginEntries.keySet());

		final String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, parameters.size(), 1, selectables.size());

		parameters.add(clause);
		parameters.addAll(selectables);

		LOGGER.debug("[getStagingEntriesContent] Command: {}; Parameters: {}", command, parameters);

		final String mqlResult = ServiceUtils.runMQLCommand(context, command, parameters);
		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			// Here we assume that if we don't retrieve a value in the database, then this
			// is just a node with no previous commit. And if the user asked for a checkout
			// of this staging entry, it means that he intends to create a branch,
			// without any commit on the current one. This is why the line stands as follow,
			// because we only want to update entries that are present in the table
			jsonReader.readArray().stream().map(JsonObject.class::cast).map(entry -> entry.getJsonObject(SELECTDATA))
					.forEach((JsonObject entry) -> mappedStaginEntries.get(entry.getString(ServiceUtils.fieldToColumn(
							FIELD_BRANCHID))).update(entry.getString(ROWUUID), entry.getString(ServiceUtils.fieldToColumn(
									FIELD_PARENTCOMMITID)), //
									entry.getString(ServiceUtils.fieldToColumn(FIELD_ITERATIONCESTAMP))));
		}

		LOGGER.exit();
	}

	/**
	 * Generates the collection of contents for the given repository iterations.
	 *
	 * @param context
	 *            The current context
	 * @param iterationIds
	 *            The collection of iteration id.
	 * @return A map of iteration id to the contents of that iteration. May be
	 *         empty if nothing is found.
	 * @throws MatrixException
	 *             Thrown in case of an issue.
	 */
	private static Map<String, List<IterationContent>> getContentFromIteration(Context context,
			Set<String> iterationIds) throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(iterationIds)) {
			return new HashMap<>();
		}

		Map<String, List<IterationContent>> result = new HashMap<>();

		// WA for the limitation of 500 of the query
		final int nbEntries = iterationIds.size();
		for (int index = 0; index < nbEntries; index += BATCH_SIZE) {
			int high = index + BATCH_SIZE;
			if (high >= nbEntries) {
				high = nbEntries;
			}

			result.putAll(getContentFromIterationBatch(context, iterationIds
					.stream()
					.skip(index)
					.limit(high - index)
					.collect(
							Collectors.toSet())));
		}

		return result;
	}

	/*
	 * Batch of 500 size (limitation enforced by the tables) of getContentFromIteration
	 */
	private static Map<String, List<IterationContent>> getContentFromIterationBatch(Context context,
	Set<String> iterationIds) throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(iterationIds)) {
			return new HashMap<>();
		}

		LOGGER.entry("getContentFromIteration: nbEntries={}", iterationIds.size());

		// Build the command parameters
		final List<String> parameters = new ArrayList<>();
		parameters.add(CONTENT_TABLENAME);

		// Generate list of selectables to request
		final List<String> selectables = Arrays.asList(
				ServiceUtils.fieldToColumn(FIELD_ITERATIONID),
				ServiceUtils.fieldToColumn(FIELD_PHYSICALID),
				ServiceUtils.fieldToColumn(FIELD_CONTENTID),
				ServiceUtils.fieldToColumn(FIELD_CONTENTCESTAMP),
				JSON);

		// Generate the matchlist clause
		final String clause = ServiceUtils.constructMatchlistClause(ServiceUtils.fieldToColumn(FIELD_ITERATIONID), iterationIds);
		final String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, parameters.size(), 1, selectables.size());

		parameters.add(clause);
		parameters.addAll(selectables);

		LOGGER.debug("[getContentFromIteration] Command: {}; Parameters: {}", command, parameters);

		String mqlResult = ServiceUtils.runMQLCommand(context, command, parameters);
		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			Map<String, List<IterationContent>> map = jsonReader
					.readArray()
					.stream()
					.map(JsonObject.class::cast)
					.map(jObj -> jObj.getJsonObject(SELECTDATA))
					.collect(
							Collectors.groupingBy(
									jObj -> jObj.getString(ServiceUtils.fieldToColumn(FIELD_ITERATIONID)),
									Collectors.mapping(
											jObj -> new IterationContent(
													jObj.getString(ServiceUtils.fieldToColumn(FIELD_PHYSICALID)),
													jObj.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTID)),
													jObj.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTCESTAMP))),
											Collectors.toList())));

			LOGGER.exit();

			return map != null ? map : new HashMap<>();
		}
	}

	/**
	 * Finalizes a commit entry in the repository.
	 * 
	 * @param context
	 *            The current context
	 * @param branchId
	 *            The branch id of that iteration
	 * @param crossCommitId
	 *            The a numerical id grouping several commits (in case of one
	 *            commit, it returns the current commit id)
	 * @param parentCommitId
	 *            Current head of the branch
	 * @param parentCommitIdBis
	 *            Second head of the commit (for instance, used in the case of the
	 *            merge of a branch)
	 * @param comment
	 *            The comment for this commit.
	 * @param cestamp
	 *            The cestamp associated with the use to commit
	 * @return The id of the new commit
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	private static String commitStagingEntry(Context context, final String branchId, final String crossCommitId,
			final String parentCommitId, final String parentCommitIdBis, final String comment, final String cestamp)
					throws MatrixException {
		LOGGER.entry(
				"commitStagingEntry: branchId={}, crossCommitId={}, parentCommitId={}, parentCommitIdBis={}, comment={}, cestamp={}",
				branchId, crossCommitId, parentCommitId, parentCommitIdBis, comment, cestamp);

		// Input data validation
		if (!ServiceUtils.isValidUUID(branchId)) {
			throw new MatrixException(
					"[commitStagingEntry] Invalid input entries: branchId=" + branchId);
		}

		final List<String> parameters = new ArrayList<>();
		parameters.add(ITERATION_TABLENAME);
		parameters.add(DETAIL_TABLE);
		parameters.add(MASTERROWUUID);
		parameters.add(branchId);
		parameters.add(FIELD_CROSSCOMMITID);
		parameters.add(crossCommitId);

		if (!ServiceUtils.isNullOrEmpty(parentCommitId)) {
			parameters.add(FIELD_PARENTCOMMITID);
			parameters.add(parentCommitId);
		}
		if (!ServiceUtils.isNullOrEmpty(parentCommitIdBis)) {
			parameters.add(FIELD_PARENTCOMMITIDBIS);
			parameters.add(parentCommitIdBis);
		}
		if (!ServiceUtils.isNullOrEmpty(comment)) {
			parameters.add(FIELD_COMMENT);
			parameters.add(comment);
		}
		if (!ServiceUtils.isNullOrEmpty(cestamp)) {
			parameters.add(FIELD_ITERATIONCESTAMP);
			parameters.add(cestamp);
		}

		final List<String> selectables = new ArrayList<>();
		selectables.add(ROWUUID);
		selectables.add(DUMP);

		String command = ServiceUtils.constructMQLCommand(ADD_OPERATION, parameters.size(), 0, selectables.size());
		parameters.addAll(selectables);

		LOGGER.debug("[commitStagingEntry] Command: {}; Parameters: {}", command, parameters);

		LOGGER.exit();

		return ServiceUtils.runMQLCommand(context, command, parameters);
	}

	/**
	 * Updates the most recent iteration in the staging table of the given branch.
	 * 
	 * @param context
	 *            The current context
	 * @param iterationId
	 *            The current iteration id
	 * @param parentCommitId
	 *            The new parent commit id, ignored if null or empty
	 * @param cestamp
	 *            The cestamp associated with the user, ignored if null or empty
	 * @throws MatrixException
	 *             Thrown in case of an issue.
	 */
	private static void modifyStagingEntry(Context context, final String iterationId, final String parentCommitId,
			final String cestamp) throws MatrixException {
		LOGGER.entry("modifyStagingEntry: iterationId={}, parentCommitId={}, cestamp={}", iterationId, parentCommitId,
				cestamp);

		// Input data validation
		if (!ServiceUtils.isValidUUID(iterationId)) {
			throw new MatrixException(
					"[modifyStagingEntry] Invalid input entries: iterationId=" + iterationId);
		}

		final List<String> parameters = new ArrayList<>();
		parameters.add(STAGING_TABLENAME);
		parameters.add(iterationId);

		if (parentCommitId != null && !parentCommitId.isEmpty()) {
			parameters.add(FIELD_PARENTCOMMITID);
			parameters.add(parentCommitId);
		}

		if (cestamp != null && !cestamp.isEmpty()) {
			parameters.add(FIELD_ITERATIONCESTAMP);
			parameters.add(cestamp);
		}

		String command = ServiceUtils.constructMQLCommand(MOD_OPERATION, parameters.size(), 0, 0);

		LOGGER.debug("[modifyStagingEntry] Command: {}; Parameters: {}", command, parameters);

		ServiceUtils.runMQLCommand(context, command, parameters);

		LOGGER.exit();
	}

	/**
	 * Adds content to an iteration
	 * 
	 * @param context
	 *            The current context
	 * @param repoId
	 *            The repository of the iteration
	 * @param iterationId
	 *            The iteration of the content
	 * @param content
	 *            The content to add
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	public static void addContentToIteration(Context context, final String repoId, final String iterationId,
			Collection<IterationContent> content) throws MatrixException {
		// Input data validation
		if (!ServiceUtils.isValidUUID(iterationId) || ServiceUtils.isNullOrEmpty(content)) {
			throw new MatrixException(
					"[addContentToIteration] Invalid input entries: iterationId=" + iterationId + ", content="
							+ content);
		}

		LOGGER.entry("addContentToIteration: iterationId={}, nbEntries={}", iterationId, content.size());

		// Generate a map for all pid/cid values of the collection
		final Map<String, String> pidCidMap = content.stream().collect(Collectors
				.toMap(IterationContent::getPhysicalId, IterationContent::getContentId));

		// Execute a query to retrieve the content id of each one of these values (if
		// some are already present in the database)
		for (Map.Entry<String, String> entry : getContentIdsFromPids(context, pidCidMap.keySet()).entrySet()) {
			final String inputValue = pidCidMap.get(entry.getKey());

			// A physical id already stored with a different content id is an error
			if (!entry.getValue().equals(inputValue)) {
				throw new MatrixException("[addContentToIteration] The physicalid " + entry.getKey()
						+ " already exists with a different contentId. InputConentId=" + inputValue + ", dbContentId="
						+ entry.getValue());
			}
		}

		// Afterwards process the update on the contents
		for (final IterationContent value : content) {
			addContentToIteration(context, repoId, iterationId, value.getPhysicalId(), value.getContentId(), value.getCestamp());
		}

		LOGGER.exit();
	}

	/**
	 * Generates the individual entry in the table for a content and an iteration.
	 * 
	 * @param context
	 *            The current context
	 * @param repoId
	 *            The repository of the iteration
	 * @param iterationId
	 *            The iteration Id the content is in.
	 * @param physicalId
	 *            The pid of the content.
	 * @param contentId
	 *            The content of the content.
	 * @param cestamp
	 *            The cestamp to use for this particular content. If null or empty,
	 *            a new one will be generated.
	 */
	private static void addContentToIteration(Context context, final String repoId, final String iterationId, final String physicalId,
			final String contentId, final String cestamp) throws MatrixException {
		LOGGER.entry("addContentToIteration: iterationId={}, pid={}, contentid={}, cestamp={}", iterationId, physicalId,
				contentId, cestamp);

		final List<String> parameters = new ArrayList<>();
		parameters.add(CONTENT_TABLENAME);
		parameters.add(FIELD_REPOID);
		parameters.add(repoId);
		parameters.add(FIELD_ITERATIONID);
		parameters.add(iterationId);
		parameters.add(FIELD_PHYSICALID);
		parameters.add(physicalId);
		parameters.add(FIELD_CONTENTID);
		parameters.add(contentId);

		String cestampValue = ServiceUtils.isNullOrEmpty(cestamp) ? UUID.getNewUUIDHEXString() : cestamp;
		parameters.add(FIELD_CONTENTCESTAMP);
		parameters.add(cestampValue);

		String command = ServiceUtils.constructMQLCommand(ADD_OPERATION, parameters.size(), 0, 0);

		LOGGER.debug("[addContentToIteration] Command: {}; Parameters: {}", command, parameters);

		ServiceUtils.runMQLCommand(context, command, parameters);

		LOGGER.exit();
	}

	/**
	 * Removes content from an iteration
	 * 
	 * @param context
	 *            The current context
	 * @param iterationId
	 *            The iteration of the content
	 * @param content
	 *            The content to delete
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	public static void deleteContentFromIteration(Context context, final String iterationId,
			Collection<IterationContent> content) throws MatrixException {
		// Input data validation
		if (!ServiceUtils.isValidUUID(iterationId) || ServiceUtils.isNullOrEmpty(content)) {
			throw new MatrixException(
					"[deleteContentFromIteration] Invalid input entries: iterationId=" + iterationId + ", content="
							+ content);
		}

		LOGGER.entry("deleteContentFromIteration: iterationId={}, nbEntries={}", iterationId, content.size());

		// Retrieve the row uuids of these contents
		for (final String rowuuid : getRowuuiddFromContent(context, iterationId, content)) {
			// Generate the delete commands
			final List<String> parameters = new ArrayList<>();
			parameters.add(CONTENT_TABLENAME);
			parameters.add(rowuuid);

			String command = ServiceUtils.constructMQLCommand(DELETE_OPERATION, parameters.size(), 0, 0);

			LOGGER.debug("[deleteContentFromIteration] Command: {}; Parameters: {}", command, parameters);

			ServiceUtils.runMQLCommand(context, command, parameters);
		}

		LOGGER.exit();
	}

	/**
	 * Updates content of an iteration
	 * 
	 * @param context
	 *            The current context
	 * @param iterationId
	 *            The iteration of the content
	 * @param content
	 *            The content to update
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	private static void updateContentOfIteration(Context context, final String iterationId,
			Collection<IterationContent> content) throws MatrixException {
		// Input data validation
		if (!ServiceUtils.isValidUUID(iterationId) || ServiceUtils.isNullOrEmpty(content)) {
			throw new MatrixException(
					"[updateContentOfIteration] Invalid input entries: iterationId=" + iterationId + ", content="
							+ content);
		}

		LOGGER.entry("updateContentOfIteration: iterationId={}, nbEntries={}", iterationId, content.size());

		// Retrieve the row uuids of these contents
		final List<String> rowuuid = getRowuuiddFromContent(context, iterationId, content);

		// Give all updated contents the same new cestamp
		final String cestamp = UUID.getNewUUIDHEXString();
		for (final String uuid : rowuuid) {
			// Generate the modify commands
			final List<String> parameters = new ArrayList<>();
			parameters.add(CONTENT_TABLENAME);
			parameters.add(uuid);
			parameters.add(FIELD_CONTENTCESTAMP);
			parameters.add(cestamp);

			String command = ServiceUtils.constructMQLCommand(MOD_OPERATION, parameters.size(), 0, 0);

			LOGGER.debug("[updateContentOfIteration] Command: {}; Parameters: {}", command, parameters);

			ServiceUtils.runMQLCommand(context, command, parameters);
		}

		LOGGER.exit();
	}

	/**
	 * Generates the rowuuid for a list of content (identified by their PIDs)
	 * 
	 * @param context
	 *            The current context
	 * @param iterationId
	 *            The iteration id the content belongs to
	 * @param content
	 *            A collection of content
	 * @return The corresponding row uuid associated to these entries
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	private static List<String> getRowuuiddFromContent(Context context, String iterationId,
			Collection<IterationContent> content) throws MatrixException {

		// WA for the limitation of 500 of the query
		final int nbEntries = content.size();
		final List<String> result = new ArrayList<>();

		for (int index = 0; index < nbEntries; index += BATCH_SIZE) {
			int high = index + BATCH_SIZE;
			if (high >= nbEntries) {
				high = nbEntries;
			}

			result.addAll(getRowuuiddFromContentBatch(context, iterationId, content
					.stream()
					.skip(index)
					.limit(high - index)
					.collect(
							Collectors.toList())));
		}

		return result;
	}

	/*
	 * Batch of 500 size (limitation enforced by the tables) of
	 * getRowuuiddFromContent
	 */
	private static List<String> getRowuuiddFromContentBatch(Context context,
	final String iterationId, Collection<IterationContent> content) throws MatrixException {
		LOGGER.entry("getRowuuiddFromContent: iterationId={}, content={}", iterationId, content.size());

		final List<String> parameters = new ArrayList<>();
		parameters.add(CONTENT_TABLENAME);

		final StringBuilder clause = new StringBuilder();
		clause.append(LEFT_PARENTHESIS).append(
				ServiceUtils.fieldToColumn(FIELD_ITERATIONID) + EQUAL_OPERATOR + "'" + iterationId + "'")
				.append(RIGHT_PARENTHESIS).append(" && ");
		clause.append(LEFT_PARENTHESIS).append(ServiceUtils.fieldToColumn(FIELD_PHYSICALID)).append(" matchlist ");

		final StringJoiner physicalIds = new StringJoiner(",", "'", "'");
		content.stream().map(IterationContent::getPhysicalId).forEach(physicalIds::add);
		clause.append(physicalIds).append(" ',')");

		// Build the list of selectables to request
		final List<String> selectables = new ArrayList<>();
		selectables.add(ROWUUID);
		selectables.add(JSON);

		// Generate the command for the table query
		String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, parameters.size(), 1, selectables.size());
		parameters.add(clause.toString());
		parameters.addAll(selectables);

		LOGGER.debug("[getRowuuiddFromContent] Command: {}; Parameters: {}", command, parameters);

		final String mqlResult = ServiceUtils.runMQLCommand(context, command, parameters);
		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			final List<String> result = jsonReader.readArray().stream().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA)).map(entry -> entry.getString(ROWUUID))
					.collect(Collectors.toList());

			LOGGER.exit();

			return result != null ? result : new ArrayList<>();
		}
	}

	/**
	 * Add intent informations for a branch and its source.
	 * 
	 * @param context
	 *            The current context
	 * @param branchIdromCopy
	 *            The id of the newly created branch
	 * @param branchIdToCopy
	 *            The id of the original branch (or its source)
	 * @param intent
	 *            The intent string associated.
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	private static void addBranchingIntent(Context context, final String branchIdromCopy, final String branchIdToCopy,
			final String intent) throws MatrixException {
		LOGGER.entry("addBranchingIntent: branchId={}, sourceBranchId={}, intent={}", branchIdromCopy, branchIdToCopy,
				intent);

		// Input data validation
		if (!ServiceUtils.isValidUUID(branchIdromCopy) || !ServiceUtils.isValidUUID(branchIdToCopy) || ServiceUtils.isNullOrEmpty(intent)) {
			throw new MatrixException(
					"[addBranchingIntent] Invalid input entries: branchId=" + branchIdromCopy + ", sourceBranchId="
							+ branchIdToCopy + ", intent=" + intent);
		}

		// Generate the command
		final List<String> parameters = new ArrayList<>();
		parameters.add(INTENT_TABLENAME);
		parameters.add(FIELD_BRANCHID);
		parameters.add(branchIdromCopy);
		parameters.add(FIELD_SOURCEBRANCHID);
		parameters.add(branchIdToCopy);
		parameters.add(FIELD_INTENT);
		parameters.add(intent);

		final String command = ServiceUtils.constructMQLCommand(ADD_OPERATION, parameters.size(), 0, 0);
		LOGGER.debug("[addBranchingIntent] Command: {}; Parameters: {}", command, parameters);
		ServiceUtils.runMQLCommand(context, command, parameters);

		LOGGER.exit();
	}

	/**
	 * Generates the list of iteration id parents (root iteration included).
	 * 
	 * @param iteration
	 *            The iteration for which we want the hierarchy
	 * @param mappedIterations
	 *            The map of iterations in the repo
	 * @return The list of root iterations
	 */
	private static List<String> getParentIterations(Iteration iteration,
			final Map<String, CommitEntry> mappedIterations) {
		// Get the list of parent iterationIds
		final List<String> result = new ArrayList<>();

		// Prepare for navigation
		result.add(iteration.getIterationId());
		String parentCommitId = iteration.getParentCommitId();
		String parentCommitIdBis = (iteration instanceof CommitEntry) ? ((CommitEntry) iteration).getParentCommitIdBis()
				: null;

		while (!ServiceUtils.isNullOrEmpty(parentCommitId)) {
			// Store the new node
			result.add(parentCommitId);

			// In the case of a merge
			if (!ServiceUtils.isNullOrEmpty(parentCommitIdBis)) {
				result.add(parentCommitIdBis);
			}

			// Move to the next one (depending if we found the entry or not)
			final CommitEntry parent = mappedIterations.get(parentCommitId);
			parentCommitId = (parent != null) ? parent.getParentCommitId() : null;
			parentCommitIdBis = (parent != null) ? parent.getParentCommitIdBis() : null;
		}

		return result;
	}

	/*********************************************************************************************
	 * Here we are using the Iteration View to make mechanism more explicit than
	 * working with the detailed table ********
	 ***********************************************************************************************************/

	/**
	 * Lists the commit entries of a repository.
	 * <p>
	 * 
	 * @param context
	 *            current context
	 * @param repoId
	 *            database id of the repository
	 * @return collection of iterations with basic data.
	 * @throws MatrixException
	 *             in case of issue.
	 */
	public static List<CommitEntry> getRepoIterations(Context context, String repoId) throws MatrixException {
		LOGGER.entry("getRepoIterations: repoId={}", repoId);

		// Input validation
		if (!ServiceUtils.isValidUUID(repoId)) {
			throw new MatrixException("[getRepoIterations] RepoId is null or empty");
		}

		final List<String> parameters = new ArrayList<>();
		parameters.add(ITERATION_TABLENAME);
		parameters.add(VIEW_TABLE);

		final String repoFilter = ServiceUtils.fieldToColumn(FIELD_REPOID)  + EQUAL_OPERATOR + repoId;

		final List<String> selectables = new ArrayList<>();
		selectables.add(ROWUUID);
		selectables.add(ServiceUtils.fieldToColumn(MROWUUID));
		selectables.add(ServiceUtils.fieldToColumn(FIELD_COMMENT));
		selectables.add(ServiceUtils.fieldToColumn(FIELD_CROSSCOMMITID));
		selectables.add(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID));
		selectables.add(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITIDBIS));
		selectables.add(JSON);

		String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, parameters.size(), 1, selectables.size());
		parameters.add(repoFilter);
		parameters.addAll(selectables);

		LOGGER.debug("[getRepoIterations] Command: {}; Parameters: {}", command, parameters);

		// Retrieve the iteration info from the store
		final String mqlResult = ServiceUtils.runMQLCommand(context, command, parameters);
		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			final List<CommitEntry> result = jsonReader.readArray().stream().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA)).map(entry -> {
						return new CommitEntry(entry.getString(ROWUUID), entry.getString(ServiceUtils.fieldToColumn(MROWUUID)), repoId, // repo id is not in db
								entry.getString(ServiceUtils.fieldToColumn(FIELD_CROSSCOMMITID)),
								entry.getString(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID)),
								entry.getString(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITIDBIS)),
								entry.getString(ServiceUtils.fieldToColumn(FIELD_COMMENT)));
					}).collect(Collectors.toList());

			LOGGER.exit();

			return result != null ? result : new ArrayList<>();
		}
	}

	/**
	 * Lists the staging entries of a repository.
	 * <p>
	 * 
	 * @param context
	 *            current context
	 * @param repoId
	 *            database id of the repository
	 * @return collection of staging entries with basic data.
	 * @throws MatrixException
	 *             in case of issue.
	 */
	public static List<StagingEntry> getRepoStagingEntries(Context context, String repoId) throws MatrixException {
		LOGGER.entry("getRepoStagingEntries: repoId={}", repoId);

		if (repoId == null || repoId.isEmpty()) {
			throw new MatrixException("[getRepoStagingEntries] RepoId is null or empty");
		}

		final List<String> parameters = new ArrayList<>();
		parameters.add(STAGING_TABLENAME);

		final String repoFilter = ServiceUtils.fieldToColumn(FIELD_REPOID) + EQUAL_OPERATOR + repoId;

		final List<String> selectables = new ArrayList<>();
		selectables.add(ServiceUtils.fieldToColumn(FIELD_BRANCHID));
		selectables.add(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID));
		selectables.add(JSON);

		String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, parameters.size(), 1, selectables.size());
		parameters.add(repoFilter);
		parameters.addAll(selectables);

		LOGGER.debug("[getRepoIterations] Command: {}; Parameters: {}", command, parameters);

		// Retrieve the iteration info from the store
		final String mqlResult = ServiceUtils.runMQLCommand(context, command, parameters);
		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			final List<StagingEntry> result = jsonReader.readArray().stream().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA)).map(entry -> {
						return new StagingEntry(entry.getString(ServiceUtils.fieldToColumn(FIELD_BRANCHID)), repoId, // repo id is not in db
								entry.getString(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID)));
					}).collect(Collectors.toList());

			LOGGER.exit();

			return result != null ? result : new ArrayList<>();
		}
	}

	/**
	 * Generates metadata about a list of commit entries.
	 * 
	 * @param context
	 *            The current context
	 * @param collection
	 *            The collection of commit entries
	 * @throws MatrixException
	 *             Thrown in case of an issue
	 */
	public static void getCommitEntriesContent(Context context, Collection<CommitEntry> collection)
			throws MatrixException {
		if (ServiceUtils.isNullOrEmpty(collection)) {
			return;
		}

		LOGGER.entry("getCommitEntriesContent: nbEntries={}", collection.size());

		final Map<String, CommitEntry> mappedCommitEntries = collection.stream()
				.collect(Collectors.toMap(CommitEntry::getCommitId, Function.identity()));

		// Build the command parameters
		final List<String> parameters = new ArrayList<>();
		parameters.add(ITERATION_TABLENAME);
		parameters.add(DETAIL_TABLE);

		// Generate list of selectables to request
		final List<String> selectables = Arrays.asList(
				ServiceUtils.fieldToColumn(ROWUUID),
				ServiceUtils.fieldToColumn(FIELD_COMMENT),
				ServiceUtils.fieldToColumn(FIELD_CROSSCOMMITID),
				ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID),
				ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITIDBIS),
				ServiceUtils.fieldToColumn(FIELD_ITERATIONCESTAMP),
				JSON);

		// Generate the matchlist clause
		final String clause = ServiceUtils.constructMatchlistClause(
				ServiceUtils.fieldToColumn(ROWUUID), mappedCommitEntries.keySet());

		final String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, parameters.size(), 1, selectables.size());

		parameters.add(clause);
		parameters.addAll(selectables);

		LOGGER.debug("[getCommitEntriesContent] Command: {}; Parameters: {}", command, parameters);

		final String mqlResult = ServiceUtils.runMQLCommand(context, command, parameters);
		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			jsonReader.readArray().stream().map(JsonObject.class::cast).map(entry -> entry.getJsonObject(SELECTDATA))
					.forEach((JsonObject entry) -> {
						// Converting to an object for better understanding
						final CommitEntry commitEntry = mappedCommitEntries
								.get(entry.getString(ServiceUtils.fieldToColumn(ROWUUID)));
						commitEntry.setComment(entry.getString(ServiceUtils.fieldToColumn(FIELD_COMMENT)));
						commitEntry.setCrossCommitId(entry.getString(ServiceUtils.fieldToColumn(FIELD_CROSSCOMMITID)));
						commitEntry.setParentCommitId(entry.getString(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID)));
						commitEntry.setParentCommitIdBis(entry.getString(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITIDBIS)));
						commitEntry.setCestamp(entry.getString(ServiceUtils.fieldToColumn(FIELD_ITERATIONCESTAMP)));
					});
		}

		LOGGER.exit();
	}

	/**
	 * Helper class to return atomic value when returning ContentId and RepoId
	 */
	public static class ContentIdAndRepoId {
		String _cid, _rid;

		public ContentIdAndRepoId(String cid, String rid) {
			_cid = cid;
			_rid = rid;
		}

		public String getContentId() {
			return _cid;
		}

		public String getRepoId() {
			return _rid;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || this.getClass() != obj.getClass()) {
				return false;
			}
			ContentIdAndRepoId my = (ContentIdAndRepoId) obj;

			return my._cid.equals(_cid) && my._rid.equals(_rid);
		}

		@Override
		public int hashCode() {
			return _cid.hashCode() + _rid.hashCode();
		}

	}

	/**
	 * Helper class to return atomic value when returning PhysicalId and RepoId
	 */
	public static class PhysicalIdAndRepoId {
		String _pid, _rid;

		public PhysicalIdAndRepoId(String pid, String rid) {
			_pid = pid;
			_rid = rid;
		}

		public String getPhysicalId() {
			return _pid;
		}

		public String getRepoId() {
			return _rid;
		}
	}

	/**
	 * Helper class to return atomic value when returning PhysicalId and
	 * IterationId
	 */
	public static class PhysicalIdAndIterationId {
		String _pid, _iterid;

		public PhysicalIdAndIterationId(String pid, String iterid) {
			_pid = pid;
			_iterid = iterid;
		}

		public String getPhysicalId() {
			return _pid;
		}

		public String getIterationId() {
			return _iterid;
		}
	}

	/**
	 * Helper class to return atomic value when returning ContentId and IterationId
	 */
	public static class ContentIdAndIterationId {
		String _cid, _iterid;

		public ContentIdAndIterationId(String cid, String iterid) {
			_cid = cid;
			_iterid = iterid;
		}

		public String getContentId() {
			return _cid;
		}

		public String getIterationId() {
			return _iterid;
		}
	}

	/**
	 * Retrieves the repository id of a content based on its physical id.
	 * 
	 * @deprecated Should be replaced by a more generic mechanism
	 */
	@Deprecated
	public static Optional<String> getRepoIdFromPID(Context context, final String physicalId) throws MatrixException {
		// High coupling with IterationId
		// A better solution could be to store in table the repoid and deduce iterid
		// from this one.
		final String mqlResult = ServiceUtils.runMQLCommand(context, "query flattablerow $1 where $2 limit $3 select $4 json",
				Arrays.asList(CONTENT_TABLENAME,
						ServiceUtils.fieldToColumn(FIELD_PHYSICALID) + EQUAL_OPERATOR + "'" + physicalId + "'", "1",
						ServiceUtils.fieldToColumn(FIELD_ITERATIONID)));

		Optional<String> iterId;

		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			iterId = jsonReader.readArray().stream().findAny().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA)).map(entry -> entry.getString(ServiceUtils.fieldToColumn(FIELD_ITERATIONID)));
		}

		if (!iterId.isPresent()) {
			return Optional.empty();
		}

		// The iteration id may come from a commit entry or from a staging entry, and
		// the field identifying the repository differs between them
		final Optional<String> optResult = getRepoIdFromIterationId(context, iterId.get());

		return optResult.isPresent() ? optResult : getRepoIdFromStagingIterationId(context, iterId.get());
	}

	/**
	 * Maps each physical id to its content id and repository id.
	 */
	public static Map<String, ContentIdAndRepoId> getContentIdsAndRepoIdsFromPhysicalids(
	Context context, Collection<String> physicalIds) throws MatrixException {

		final HashMap<String, ContentIdAndRepoId> mapping = new HashMap<>(physicalIds.size());

		// Function to retrieve the query parameters
		Function<String, List<String>> queryBuilder = whereClause -> Arrays.asList(CONTENT_TABLENAME, // Table to query
				whereClause, // Where clause
				ServiceUtils.fieldToColumn(FIELD_PHYSICALID), ServiceUtils.fieldToColumn(FIELD_CONTENTID),
				ServiceUtils.fieldToColumn(FIELD_REPOID));

		// Consumer to process the result of the query
		Consumer<JsonObject> jsonExtracter = jObj -> mapping.put(jObj.getString(ServiceUtils.fieldToColumn(FIELD_PHYSICALID)),
				new VersionControlServices.ContentIdAndRepoId(jObj.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTID)),
						jObj.getString(ServiceUtils.fieldToColumn(FIELD_REPOID))));

		// Launch the query
		ServiceUtils.splitMatchlistRun(context, "query flattablerow $1 where $2 select $3 $4 $5 json",
				ServiceUtils.fieldToColumn(FIELD_PHYSICALID), physicalIds, queryBuilder, jsonExtracter);

		return mapping;
	}

	/**
	 * @deprecated Should be replaced by a more generic mechanism
	 */
	@Deprecated
	public static Map<String, String> getRepoIdsFromPIDs(Context context, Collection<String> physicalIds)
			throws MatrixException {

		final HashMap<String, String> mapping = new HashMap<>(physicalIds.size());

		// Function to retrieve the query parameters
		Function<String, List<String>> queryBuilder = whereClause -> Arrays.asList(CONTENT_TABLENAME, // Table to query
				whereClause, // Where clause
				ServiceUtils.fieldToColumn(FIELD_PHYSICALID), ServiceUtils.fieldToColumn(FIELD_REPOID));

		// Consumer to process the result of the query
		Consumer<JsonObject> jsonExtracter = jObj -> mapping.put(jObj.getString(ServiceUtils.fieldToColumn(FIELD_PHYSICALID)),
				jObj.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)));

		// Launch the query
		ServiceUtils.splitMatchlistRun(context, "query flattablerow $1 where $2 select $3 $4 json",
				ServiceUtils.fieldToColumn(FIELD_PHYSICALID), physicalIds, queryBuilder, jsonExtracter);

		return mapping;
	}

	/**
	 * @deprecated Should be replaced by a more generic mechanism
	 */
	@Deprecated
	public static Map<String, String> getRepoIdsFromCIDs(Context context, Collection<String> contentIds)
			throws MatrixException {

		final HashMap<String, String> mapping = new HashMap<>(contentIds.size());

		// Function to retrieve the query parameters
		Function<String, List<String>> queryBuilder = whereClause -> Arrays.asList(CONTENT_TABLENAME, // Table to query
				whereClause, // Where clause
				ServiceUtils.fieldToColumn(FIELD_CONTENTID), ServiceUtils.fieldToColumn(FIELD_REPOID));

		// Consumer to process the result of the query
		Consumer<JsonObject> jsonExtracter = jObj -> mapping.put(jObj.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTID)),
				jObj.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)));

		// Launch the query
		ServiceUtils.splitMatchlistRun(context, "query flattablerow $1 where $2 select $3 $4 json",
				ServiceUtils.fieldToColumn(FIELD_CONTENTID), contentIds, queryBuilder, jsonExtracter);

		return mapping;
	}

	/**
	 * Retrieves the repository id of a committed iteration.
	 */
	private static Optional<String> getRepoIdFromIterationId(Context context, final String iterationId)
			throws MatrixException {
		final String mqlResult = ServiceUtils.runMQLCommand(context, "query flattablerow $1 view where $2 limit $3 select $4 json",
				Arrays.asList(ITERATION_TABLENAME,
						ServiceUtils.fieldToColumn(ROWUUID) + EQUAL_OPERATOR + "'" + iterationId + "'", "1",
						ServiceUtils.fieldToColumn(FIELD_REPOID)));

		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			return jsonReader.readArray().stream().findAny().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA))
					.map(entry -> entry.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)));
		}
	}

	/**
	 * Retrieves the repository id of a staging iteration.
	 */
	private static Optional<String> getRepoIdFromStagingIterationId(Context context, final String iterationId)
			throws MatrixException {
		final String mqlResult = ServiceUtils.runMQLCommand(context, "query flattablerow $1 where $2 limit $3 select $4 json",
				Arrays.asList(STAGING_TABLENAME,
						ServiceUtils.fieldToColumn(ROWUUID) + EQUAL_OPERATOR + "'" + iterationId + "'", "1",
						ServiceUtils.fieldToColumn(FIELD_REPOID)));

		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			return jsonReader.readArray().stream().findAny().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA))
					.map(entry -> entry.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)));
		}
	}

	/**
	 * Maps each branch name of a repository to its branch id.
	 */
	public static Map<String, String> getBranchesFromRepoId(Context context, final String repoId)
			throws MatrixException {
		final String mqlResult = ServiceUtils.runMQLCommand(context, "query flattablerow $1 master where $2 select $3 $4 json",
				Arrays.asList(ITERATION_TABLENAME,
						ServiceUtils.fieldToColumn(FIELD_REPOID) + EQUAL_OPERATOR + "'" + repoId + "'",
						ServiceUtils.fieldToColumn(ROWUUID), ServiceUtils.fieldToColumn(FIELD_BRANCHNAME)));

		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			return jsonReader.readArray().stream().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA))
					.collect(Collectors.toMap(entry -> entry.getString(ServiceUtils.fieldToColumn(FIELD_BRANCHNAME)),
							entry -> entry.getString(ServiceUtils.fieldToColumn(ROWUUID))));
		}
	}

	/**
	 * Maps each branch id to its staging iteration id and parent commit id.
	 */
	public static Map<String, String[]> getStagingHeadIdsFromBranchIds(Context context, Collection<String> branchIds)
			throws MatrixException {

		final HashMap<String, String[]> mapping = new HashMap<>(branchIds.size());

		// Function to retrieve the query parameters
		Function<String, List<String>> queryBuilder = whereClause -> Arrays.asList(STAGING_TABLENAME, // Table to query
				whereClause, // Where clause
				ServiceUtils.fieldToColumn(ROWUUID), ServiceUtils.fieldToColumn(FIELD_BRANCHID),
				ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID));

		// Consumer to process the result of the query
		Consumer<JsonObject> jsonExtracter = jObj -> mapping.put(jObj.getString(ServiceUtils.fieldToColumn(FIELD_BRANCHID)),
				new String[] { jObj.getString(ServiceUtils.fieldToColumn(ROWUUID)),
						jObj.getString(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID)) });

		// Launch the query
		ServiceUtils.splitMatchlistRun(context, "query flattablerow $1 where $2 select $3 $4 $5 json",
				ServiceUtils.fieldToColumn(FIELD_BRANCHID), branchIds, queryBuilder, jsonExtracter);

		return mapping;
	}

	/**
	 * Maps each repository id to the id of its branch with the given name.
	 */
	public static Map<String, String> getBranchIds(Context context, Collection<String> repoIds, final String branchName)
			throws MatrixException {

		final HashMap<String, String> mapping = new HashMap<>(repoIds.size());

		// Function to retrieve the query parameters
		Function<String, List<String>> queryBuilder = whereClause -> Arrays.asList(ITERATION_TABLENAME, // Table to query
				whereClause + AND_OPERATOR + ServiceUtils.fieldToColumn(FIELD_BRANCHNAME) + EQUAL_OPERATOR + "'"
						+ branchName + "'", // Where clause
				ServiceUtils.fieldToColumn(ROWUUID), ServiceUtils.fieldToColumn(FIELD_REPOID));

		// Consumer to process the result of the query
		Consumer<JsonObject> jsonExtracter = jObj -> mapping.put(jObj.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)),
				jObj.getString(ServiceUtils.fieldToColumn(ROWUUID)));

		// Launch the query
		ServiceUtils.splitMatchlistRun(context, "query flattablerow $1 master where $2 select $3 $4 json",
				ServiceUtils.fieldToColumn(FIELD_REPOID), repoIds, queryBuilder, jsonExtracter);

		return mapping;
	}

	/**
	 * Maps each repository id to the head commit id of its branch with the given
	 * name.
	 */
	public static Map<String, String> getHeadCommitIds(Context context, Collection<String> repoIds,
			final String branchName) throws MatrixException {

		final HashMap<String, String> mapping = new HashMap<>(repoIds.size());

		// Function to retrieve the query parameters
		Function<String, List<String>> queryBuilder = whereClause -> Arrays.asList(ITERATION_TABLENAME, // Table to query
				whereClause + AND_OPERATOR + ServiceUtils.fieldToColumn(FIELD_BRANCHNAME) + EQUAL_OPERATOR + "'"
						+ branchName + "'", // Where clause
				ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID), ServiceUtils.fieldToColumn(FIELD_REPOID));

		// Consumer to process the result of the query
		Consumer<JsonObject> jsonExtracter = jObj -> mapping.put(jObj.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)),
				jObj.getString(ServiceUtils.fieldToColumn(FIELD_PARENTCOMMITID)));

		// Launch the query
		ServiceUtils.splitMatchlistRun(context, "query flattablerow $1 master where $2 select $3 $4 json",
				ServiceUtils.fieldToColumn(FIELD_REPOID), repoIds, queryBuilder, jsonExtracter);

		return mapping;
	}

	/**
	 * Maps each content id to all the physical ids that reference it.
	 */
	public static Map<String, Collection<String>> getPhysicalIdsFromContentids(Context context,
			Collection<String> contentIds) throws MatrixException {

		final HashMap<String, Collection<String>> mapping = new HashMap<>(contentIds.size());

		// Function to retrieve the query parameters
		Function<String, List<String>> queryBuilder = whereClause -> Arrays.asList(CONTENT_TABLENAME, // Table to query
				whereClause, // Where clause
				ServiceUtils.fieldToColumn(FIELD_PHYSICALID), ServiceUtils.fieldToColumn(FIELD_CONTENTID));

		// Consumer to process the result of the query
		Consumer<JsonObject> jsonExtracter = jObj -> {
			final String contentId = jObj.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTID));
			Collection<String> physicalIds = mapping.get(contentId);
			if (physicalIds == null) {
				physicalIds = new ArrayList<>();
				mapping.put(contentId, physicalIds);
			}
			physicalIds.add(jObj.getString(ServiceUtils.fieldToColumn(FIELD_PHYSICALID)));
		};

		// Launch the query
		ServiceUtils.splitMatchlistRun(context, "query flattablerow $1 where $2 select $3 $4 json",
				ServiceUtils.fieldToColumn(FIELD_CONTENTID), contentIds, queryBuilder, jsonExtracter);

		return mapping;
	}

	/**
	 * Maps each content id to a physical id found in one of the given iterations.
	 */
	public static Map<String, String> getPhysicalIdFromContentids(Context context, Collection<String> contentIds,
			Collection<String> iterationIds) throws MatrixException {

		final HashMap<String, String> mapping = new HashMap<>(contentIds.size());

		// Generate the list of iteration ids
		final String iterationFilter = iterationIds.stream()
				.collect(Collectors.joining(",",
						ServiceUtils.fieldToColumn(FIELD_ITERATIONID) + " matchlist '",
						"' ','"));

		// Function to retrieve the query parameters
		Function<String, List<String>> queryBuilder = whereClause -> Arrays.asList(CONTENT_TABLENAME, // Table to query
				whereClause + AND_OPERATOR + iterationFilter, // Where clause
				ServiceUtils.fieldToColumn(FIELD_PHYSICALID), ServiceUtils.fieldToColumn(FIELD_CONTENTID));

		// Consumer to process the result of the query
		Consumer<JsonObject> jsonExtracter = jObj -> mapping.put(jObj.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTID)),
				jObj.getString(ServiceUtils.fieldToColumn(FIELD_PHYSICALID)));

		// Launch the query
		ServiceUtils.splitMatchlistRun(context, "query flattablerow $1 where $2 select $3 $4 json",
				ServiceUtils.fieldToColumn(FIELD_CONTENTID), contentIds, queryBuilder, jsonExtracter);

		return mapping;
	}

	/**
	 * Returns the physical ids of the given pairs that exist in their iteration.
	 */
	public static Set<String> filterPhysicalidWithIterationIds(Context context,
			Collection<PhysicalIdAndIterationId> pairs) throws MatrixException {
		final String command = "query flattablerow $1 where $2  select $3 json";
		final Iterator<PhysicalIdAndIterationId> iterator = pairs.iterator();
		final HashSet<String> result = new HashSet<>(pairs.size());

		while (iterator.hasNext()) {
			// Build a where clause of at most 250 pairs
			final StringBuilder clause = new StringBuilder();
			for (int index = 0; iterator.hasNext() && index < 250; index++) {
				if (index > 0) {
					clause.append(OR_OPERATOR);
				}
				final PhysicalIdAndIterationId pair = iterator.next();
				clause.append(LEFT_PARENTHESIS);
				clause.append(ServiceUtils.fieldToColumn(FIELD_PHYSICALID)).append(EQUAL_OPERATOR).append(pair._pid);
				clause.append(AND_OPERATOR);
				clause.append(ServiceUtils.fieldToColumn(FIELD_ITERATIONID)).append(EQUAL_OPERATOR).append(pair._iterid);
				clause.append(RIGHT_PARENTHESIS);
			}

			final String mqlResult = ServiceUtils.runMQLCommand(context, command,
					Arrays.asList(CONTENT_TABLENAME, clause.toString(), ServiceUtils.fieldToColumn(FIELD_PHYSICALID)));
			try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
				jsonReader.readArray().getValuesAs(JsonObject.class).stream()
						.map(entry -> entry.getJsonObject(SELECTDATA))
						.forEach(entry -> result.add(entry.getString(ServiceUtils.fieldToColumn(FIELD_PHYSICALID))));
			}
		}

		return result;
	}

	/**
	 * Maps the content ids of the given pairs to their physical id in each of
	 * their iterations.
	 */
	public static Map<String, Map<String, String>> getPhysicalIdsFromContentIdsAndIterationIds(Context context,
			Collection<ContentIdAndIterationId> pairs) throws MatrixException {
		final String command = "query flattablerow $1 where $2 select $3 $4 $5 json";
		final Iterator<ContentIdAndIterationId> iterator = pairs.iterator();
		final HashMap<String, Map<String, String>> mapping = new HashMap<>(pairs.size());

		while (iterator.hasNext()) {
			// Build a where clause of at most 250 pairs
			final StringBuilder clause = new StringBuilder();
			for (int index = 0; iterator.hasNext() && index < 250; index++) {
				if (index > 0) {
					clause.append(OR_OPERATOR);
				}
				final ContentIdAndIterationId pair = iterator.next();
				clause.append(LEFT_PARENTHESIS);
				clause.append(ServiceUtils.fieldToColumn(FIELD_CONTENTID)).append(EQUAL_OPERATOR).append(pair._cid);
				clause.append(AND_OPERATOR);
				clause.append(ServiceUtils.fieldToColumn(FIELD_ITERATIONID)).append(EQUAL_OPERATOR).append(pair._iterid);
				clause.append(RIGHT_PARENTHESIS);
			}

			final String mqlResult = ServiceUtils.runMQLCommand(context, command,
					Arrays.asList(CONTENT_TABLENAME, clause.toString(), ServiceUtils.fieldToColumn(FIELD_PHYSICALID),
							ServiceUtils.fieldToColumn(FIELD_CONTENTID), ServiceUtils.fieldToColumn(FIELD_ITERATIONID)));
			try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
				jsonReader.readArray().getValuesAs(JsonObject.class).stream()
						.map(entry -> entry.getJsonObject(SELECTDATA))
						.forEach(entry -> mapping.computeIfAbsent(entry.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTID)), k -> new HashMap<>())
								.put(entry.getString(ServiceUtils.fieldToColumn(FIELD_ITERATIONID)),
										entry.getString(ServiceUtils.fieldToColumn(FIELD_PHYSICALID))));
			}
		}

		return mapping;
	}

	/**
	 * Builds an iteration from its id, looking first in the staging table and
	 * then in the committed iterations.
	 */
	public static Optional<Iteration> buildIterationFromIterationId(Context context, final String iterationId)
			throws MatrixException {
		final String mqlResult = ServiceUtils.runMQLCommand(context,
				"query flattablerow $1 where $2 limit $3 select $4 $5 json",
				Arrays.asList(STAGING_TABLENAME,
						ServiceUtils.fieldToColumn(ROWUUID) + EQUAL_OPERATOR + "'" + iterationId + "'", "1",
						ServiceUtils.fieldToColumn(FIELD_REPOID), ServiceUtils.fieldToColumn(FIELD_BRANCHID)));

		Optional<Iteration> iteration;

		try (JsonReader jsonReader = Json.createReader(new StringReader(mqlResult))) {
			iteration = jsonReader.readArray().stream().findAny().map(JsonObject.class::cast)
					.map(entry -> entry.getJsonObject(SELECTDATA))
					.<Iteration>map(entry -> new StagingEntry(
							entry.getString(ServiceUtils.fieldToColumn(FIELD_BRANCHID), null),
							entry.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)), null));
		}

		if (!iteration.isPresent()) {
			// Not a staging iteration, look for a committed one
			final String viewResult = ServiceUtils.runMQLCommand(context,
					"query flattablerow $1 view where $2 limit $3 select $4 $5 json",
					Arrays.asList(ITERATION_TABLENAME,
							ServiceUtils.fieldToColumn(ROWUUID) + EQUAL_OPERATOR + "'" + iterationId + "'", "1",
							ServiceUtils.fieldToColumn(FIELD_REPOID), ServiceUtils.fieldToColumn(MROWUUID)));

			try (JsonReader jsonReader = Json.createReader(new StringReader(viewResult))) {
				iteration = jsonReader.readArray().stream().findAny().map(JsonObject.class::cast)
						.map(entry -> entry.getJsonObject(SELECTDATA))
						.<Iteration>map(entry -> new CommitEntry(iterationId,
								entry.getString(ServiceUtils.fieldToColumn(MROWUUID)),
								entry.getString(ServiceUtils.fieldToColumn(FIELD_REPOID))));
			}
		}

		return iteration;
	}
}
