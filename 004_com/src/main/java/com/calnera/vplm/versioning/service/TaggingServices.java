/*
 * Records snapshots as rows of a tag table, each row holding a tag name, repository id, branch id
 * and commit id, and reads them back by tag name or by repository. createSnapshot resolves each
 * repository's branch id, then the iteration for the given reference, and adds one tag row per
 * resolved iteration through addIterationTag. The query methods build a filter, run it through
 * ServiceUtils and turn each row's selectdata object into CommitReference or Tag values. Tag names
 * used in filters go through quoteFilterValue, which rejects any single quote.
 */
package com.calnera.vplm.versioning.service;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.vplm.versioning.model.CommitReference;
import com.calnera.vplm.versioning.model.Iteration;
import com.calnera.vplm.versioning.model.Tag;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Set of services related to tagging.
 */
public final class TaggingServices {
    private static final XLogger LOGGER = XLoggerFactory.getXLogger(TaggingServices.class);

    private static final String TAG_TABLENAME = "TagTable";

    /**
     * Column names of the tag table; originated is selected with a .generic suffix and must be
     * read back under that same suffixed key.
     */
    private static final String FIELD_TAGNAME = "TagName";
    private static final String FIELD_REPOID = "RepoId";
    private static final String FIELD_BRANCHID = "BranchId";
    private static final String FIELD_COMMITID = "CommitId";
    private static final String FIELD_ORIGINATED = "originated";

    private static final String SELECTDATA = "selectdata";
    private static final String ROWUUID = "rowuuid";
    private static final String JSON = "json";

    private static final String ADD_OPERATION = "add";
    private static final String QUERY_OPERATION = "query";

    private TaggingServices() {
        // nothing to do
    }

    /**
     * Create a snapshot with the given snapshot name.
     * @param ctx the user's context
     * @param snapshotName the snapshot name
     * @param iterationReference the iteration reference
     * @param branchName the branch name to snapshot
     * @param repoIds the list of repository id to snapshot
     * @throws MatrixException if the operation fails
     */
    public static void createSnapshot(final Context ctx, final String snapshotName,
            final String iterationReference, final String branchName, final Collection<String> repoIds)
            throws MatrixException {

        // An empty repoIds collection returns at once, before the snapshot name is checked, so
        // nothing is written and an empty name raises no error in that case.
        if (ServiceUtils.isNullOrEmpty(repoIds)) {
            return;
        }

        if (ServiceUtils.isNullOrEmpty(snapshotName)) {
            throw new MatrixException("[createSnapshot] snapshotName is null or empty");
        }

        final PLMSecurityManager securityManager = new PLMSecurityManager(ctx);
        try {
            securityManager.pushUserAgentContext();

            final List<CommitReference> commitReferences = new ArrayList<>();

            // Each map key is used as the repo id and each value as the branch id of a
            // CommitReference, and all references share the same iteration reference.
            final Map<String, String> branchIds = RepositoryServices.getBranchIds(ctx, repoIds, branchName);
            for (final Map.Entry<String, String> branchEntry : branchIds.entrySet()) {
                commitReferences.add(new CommitReference(branchEntry.getKey(), branchEntry.getValue(), iterationReference));
            }

            // Only the values of the returned map are used. Each Iteration supplies the repo,
            // branch and iteration id for one tag row, so a reference absent from the map gets no
            // tag.
            final Map<CommitReference, Iteration> iterations = VersionControlServices.getIterationsFromCommitReference(ctx, commitReferences);
            for (final Iteration iteration : iterations.values()) {
                final String repoId = iteration.getRepoId();
                final String brId = iteration.getBranchId();
                final String iterationId = iteration.getIterationId();

                // Each row is added by its own command; if one throws, rows already added remain
                // and the finally block still pops the context.
                addIterationTag(ctx, snapshotName, repoId, brId, iterationId);
            }

        } finally {
            securityManager.popUserAgentContext();
            LOGGER.exit();
        }
    }

    /**
     * Gets a snapshot based on the snapshot name.
     * @param ctx the user's context
     * @param snapshotName the snapshot name to query
     * @return a list of commit references that is linked to the given snapshot name
     * @throws MatrixException if the operation fails
     */
    public static List<CommitReference> getSnapshot(final Context ctx, final String snapshotName) throws MatrixException {
        LOGGER.entry(new Object[]{"getSnapshot: snapshotName={}", snapshotName});

        if (ServiceUtils.isNullOrEmpty(snapshotName)) {
            throw new MatrixException("[getSnapshot] snapshotName is null or empty");
        }

        final List<String> params = new ArrayList<>();

        params.add(TAG_TABLENAME);

        // For the name v1 the filter is TagName=='v1', with the column name from fieldToColumn.
        final String filter = ServiceUtils.fieldToColumn(FIELD_TAGNAME) + "==" + quoteFilterValue(snapshotName);

        final List<String> outputFields = new ArrayList<>();
        outputFields.add(ROWUUID);
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_REPOID));
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_BRANCHID));
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_COMMITID));
        outputFields.add(JSON);

        // Counts 1, 1 and 5: the table, then the filter, then the outputs, which are appended
        // afterwards in that order.
        final String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, params.size() - 0, 1, outputFields.size());
        params.add(filter);
        params.addAll(outputFields);
        LOGGER.debug("[getSnapshot] Command: {}; Parameters: {}", command, params);

        final String response = ServiceUtils.runMQLCommand(ctx, command, params);
        try (final JsonReader jsonReader = Json.createReader(new StringReader(response))) {
            // The commit id fills the third CommitReference slot, the same slot loadSession fills
            // with an iteration reference.
            final List<CommitReference> commitReferences = jsonReader.readArray()
                .stream()
                .map(JsonObject.class::cast)
                .map(jsonObject -> jsonObject.getJsonObject(SELECTDATA))
                .map(jsonObject -> new CommitReference(jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)),
                        jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_BRANCHID)),
                        jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_COMMITID))))
                .collect(Collectors.toList());

            LOGGER.exit();
            return commitReferences != null ? commitReferences : new ArrayList<>();
        }
    }

    /**
     * Returns the snapshot tags.
     * @param ctx the user's context
     * @param repoId the repo id
     * @return the list of tag
     * @throws MatrixException if the operation fails
     */
    public static List<Tag> getRepoSnapshots(final Context ctx, final String repoId) throws MatrixException {
        LOGGER.entry(new Object[]{"getRepoSnapshots: snapshotName={}", repoId});

        // The id must pass isValidUUID because it goes into the filter without quotes, unlike tag
        // names.
        if (!ServiceUtils.isValidUUID(repoId)) {
            throw new MatrixException("[getRepoSnapshots] Invalid input entries: repoId=" + repoId);
        }

        final List<String> params = new ArrayList<>();

        params.add(TAG_TABLENAME);

        final String filter = ServiceUtils.fieldToColumn(FIELD_REPOID) + "==" + repoId;

        final List<String> outputFields = new ArrayList<>();
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_TAGNAME));
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_BRANCHID));
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_COMMITID));
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_ORIGINATED) + ".generic");
        outputFields.add(JSON);

        final String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, params.size() - 0, 1, outputFields.size());
        params.add(filter);
        params.addAll(outputFields);
        LOGGER.debug("[getRepoSnapshots] Command: {}; Parameters: {}", command, params);

        final String response = ServiceUtils.runMQLCommand(ctx, command, params);
        try (final JsonReader jsonReader = Json.createReader(new StringReader(response))) {
            final List<Tag> tags = new ArrayList<>();

            final List<JsonObject> selectData = jsonReader.readArray()
                .stream()
                .map(JsonObject.class::cast)
                .map(jsonObject -> jsonObject.getJsonObject(SELECTDATA))
                .collect(Collectors.toList());

            for(final JsonObject jsonObject : selectData) {
                // The repo id comes from the argument rather than the row, since the filter
                // already fixes it.
                final Tag tag = new Tag(jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_TAGNAME)),
                        repoId,
                        jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_BRANCHID)),
                        jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_COMMITID)),
                        jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_ORIGINATED) + ".generic"));

                tags.add(tag);
            }

            LOGGER.exit();
            return tags;
        }
    }

    /**
     * Wraps a value in single quotes for a filter literal and throws on any embedded quote, so v1
     * becomes 'v1' while v'1 is rejected.
     */
    private static String quoteFilterValue(final String value) throws MatrixException {
        if (value != null && value.indexOf('\'') >= 0) {
            throw new MatrixException("Invalid snapshot name: " + value);
        }
        return "'" + value + "'";
    }

    private static void addIterationTag(final Context ctx, final String tagName, final String repoId,
            final String branchId, final String iterationId) throws MatrixException {

        final List<String> params = new ArrayList<>();

        params.add(TAG_TABLENAME);

        params.add(FIELD_TAGNAME);
        params.add(tagName);
        params.add(FIELD_REPOID);
        params.add(repoId);
        params.add(FIELD_BRANCHID);
        params.add(branchId);
        params.add(FIELD_COMMITID);
        params.add(iterationId);

        // Nine leading parameters (table plus four field/value pairs), no filter and no outputs;
        // the response is discarded.
        final String command = ServiceUtils.constructMQLCommand(ADD_OPERATION, params.size(), 0, 0);
        LOGGER.debug("[addIterationTag] Command: {}; Parameters: {}", command, params);
        LOGGER.exit();
        ServiceUtils.runMQLCommand(ctx, command, params);
    }

    /**
     * Gets the tags with the given name for the given repositories, keyed by repository id.
     * The repositories are queried in batches of 50.
     */
    public static Map<String, Tag> getTags(final Context ctx, final Collection<String> repoIds,
            final String snapshotName) throws MatrixException {

        // Sized to the number of repositories, since the map keeps at most one tag per repository.
        final Map<String, Tag> tags = new HashMap<>(repoIds.size());

        // Fixed command with six placeholders: $1 is the table, $2 the filter, and $3 to $6 the
        // selected columns, while json is literal text.
        final String query = "query flattablerow $1 master where $2 select $3 $4 $5 $6 json";

        final Iterator<String> repoIdsIterator = repoIds.iterator();
        while (repoIdsIterator.hasNext()) {

            final StringBuilder filter = new StringBuilder();

            filter.append(ServiceUtils.fieldToColumn(FIELD_REPOID));
            filter.append(" matchlist '");
            int cnt = 0;
            boolean first = true;
            // Takes at most 50 ids per query, so 120 ids make the outer loop run three times with
            // 50, 50 and 20 ids. The first flag puts commas only between ids.
            while (cnt < 50 && repoIdsIterator.hasNext()) {
                if (first) {
                    first = false;
                } else {
                    filter.append(',');
                }
                filter.append(repoIdsIterator.next());
                ++cnt;
            }
            // Closes the quoted id list, gives ',' as the matchlist separator, then adds the tag
            // name condition.
            filter.append("' ',' AND ").append(ServiceUtils.fieldToColumn(FIELD_TAGNAME));
            // quoteFilterValue runs for each batch, so a name containing a quote throws on the
            // first batch before any query runs.
            filter.append("==").append(quoteFilterValue(snapshotName));

            final String response = ServiceUtils.runMQLCommand(ctx, query, Arrays.asList(TAG_TABLENAME,
                    filter.toString(),
                    ServiceUtils.fieldToColumn(FIELD_REPOID),
                    ServiceUtils.fieldToColumn(FIELD_BRANCHID),
                    ServiceUtils.fieldToColumn(FIELD_COMMITID),
                    ServiceUtils.fieldToColumn(FIELD_ORIGINATED) + ".generic"));

            try (final JsonReader jsonReader = Json.createReader(new StringReader(response))) {
                final List<JsonObject> selectDatas = jsonReader.readArray()
                    .stream()
                    .map(o -> ((JsonObject) o).getJsonObject(SELECTDATA))
                    .collect(Collectors.toList());

                for (final JsonObject jsonObject : selectDatas) {
                    final String key = jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_REPOID));
                    final Tag value = new Tag(snapshotName, key,
                            jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_BRANCHID)),
                            jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_COMMITID)),
                            jsonObject.getString(ServiceUtils.fieldToColumn(FIELD_ORIGINATED) + ".generic"));

                    // Keyed by repo id, so when several rows share a repo id the last one read
                    // replaces the others.
                    tags.put(key, value);
                }

            }
        }
        // An empty collection skips the loop and returns an empty map.
        return tags;
    }
}
