/*
 * Stores named sessions in a table with a master part holding one row per session name and a
 * detail part holding entries that point back to a session's master row id. Session contents are
 * read back through a view part. Each public method builds a parameter list and asks ServiceUtils
 * for an add, query or del command, passing counts of leading parameters, filters and output
 * fields. It then runs the command, and for queries parses the JSON array, reading each row's
 * selectdata object. The three write methods run between pushUserAgentContext and
 * popUserAgentContext, with the pop in a finally block.
 */
package com.calnera.vplm.versioning.service;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.vplm.versioning.model.CommitReference;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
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
 * Set of services related to sessions.
 */
public final class SessionServices {
    private static final XLogger LOGGER = XLoggerFactory.getXLogger(SessionServices.class);
    /**
     * The table and its parts: master rows name sessions, detail rows hold entries linked through
     * masterrowuuid, and the view part is queried when filtering entries by session name together
     * with entry fields.
     */
    private static final String SESSION_TABLENAME = "SessionTable";
    private static final String MASTER_TABLE = "master";
    private static final String DETAIL_TABLE = "detail";
    private static final String VIEW_TABLE = "view";
    private static final String FIELD_SESSIONNAME = "SessionName";
    private static final String FIELD_REPOID = "RepoId";
    private static final String FIELD_BRANCHID = "BranchId";
    private static final String FIELD_ITERATIONREF = "IterationRef";
    /**
     * selectdata is the key under which each response row holds its selected values, and rowuuid
     * is a row's id. json is requested on every query whose response is parsed with JsonReader,
     * while dump appears only in the outputs of add commands.
     */
    private static final String SELECTDATA = "selectdata";
    private static final String ROWUUID = "rowuuid";
    private static final String MROWUUID = "mrowuuid";
    private static final String MASTERROWUUID = "masterrowuuid";
    private static final String JSON = "json";
    private static final String DUMP = "dump";
    private static final String ADD_OPERATION = "add";
    private static final String QUERY_OPERATION = "query";
    private static final String DELETE_OPERATION = "del";

    private SessionServices() {
        // nothing to do
    }

    /**
     * Rejects a value containing a single quote because callers splice the value between single
     * quotes in a filter, where a quote would end the literal early; null passes without error.
     */
    private static void checkNoQuote(final String value, final String method) throws MatrixException {
        if (value != null && value.indexOf('\'') >= 0) {
            throw new MatrixException("[" + method + "] value contains a single quote");
        }
    }

    /**
     * Create a session.
     *
     * @param context     the user's context
     * @param sessionName the session's name
     * @return the session's unique id
     * @throws MatrixException if the operation fails
     */
    public static String createSession(final Context context, final String sessionName) throws MatrixException {
        LOGGER.entry(new Object[]{"createSession: sessionName={}", sessionName});

        // Rejected before the context is pushed, so nothing has to be popped for this error.
        if (sessionName == null || sessionName.isEmpty()) {
            throw new MatrixException("[createBranch] SessionName is null or empty");
        }

        final PLMSecurityManager securityManager = new PLMSecurityManager(context);
        try {
            // Every command below runs under the pushed user agent context until the finally block
            // pops it.
            securityManager.pushUserAgentContext();

            // Leading parameters are the table, the part, then field and value pairs; a session
            // named Weekly gives [SessionTable, master, SessionName, Weekly], four parameters.
            final List<String> params = new ArrayList<>();
            params.add(SESSION_TABLENAME);
            params.add(MASTER_TABLE);
            params.add(FIELD_SESSIONNAME);
            params.add(sessionName);

            final List<String> outputFields = new ArrayList<>();
            outputFields.add(ROWUUID);
            outputFields.add(DUMP);

            // Counts go in the order leading parameters, filters, outputs: here 4, 0 and 2. The
            // outputs are appended only after the size is taken, so they are not counted as
            // leading parameters.
            final String command = ServiceUtils.constructMQLCommand(ADD_OPERATION, params.size() - 0, 0,
                    outputFields.size());
            params.addAll(outputFields);
            LOGGER.debug("[createSession] Command: {}; Parameters: {}", command, params);
            LOGGER.exit();

            // Returns the command's raw response text, which the javadoc describes as the new
            // session id; it is not parsed here.
            return ServiceUtils.runMQLCommand(context, command, params);

        } finally {
            securityManager.popUserAgentContext();
            LOGGER.exit();
        }
    }

    /**
     * Adds an entry in the session table.
     *
     * @param context         the user's context
     * @param sessionId       the session id, normally the row id of the session master table
     * @param commitReference the commit/snapshot reference that will be added to the session
     * @return the id of the newly added entry in the session table
     * @throws MatrixException if the operation fails
     */
    public static String addEntryToSession(final Context context, final String sessionId,
                                           final CommitReference commitReference) throws MatrixException {

        LOGGER.entry(new Object[]{"addEntryToSession: sessionId={}, commitReference={}", sessionId, commitReference});

        // sessionId becomes the masterrowuuid link of the new detail row, so it is expected to be
        // a master row id such as one returned by createSession or a key of getSessions.
        if (sessionId == null || sessionId.isEmpty()) {
            throw new MatrixException("[addEntryToSession] SessionId is null or empty");
        }

        final PLMSecurityManager securityManager = new PLMSecurityManager(context);
        try {
            securityManager.pushUserAgentContext();

            // Ten leading parameters: table, detail part, then four field/value pairs, the first
            // linking the entry to its master session row.
            final List<String> params = new ArrayList<>();
            params.add(SESSION_TABLENAME);
            params.add(DETAIL_TABLE);
            params.add(MASTERROWUUID);
            params.add(sessionId);
            params.add(FIELD_REPOID);
            params.add(commitReference.getRepoId());
            params.add(FIELD_BRANCHID);
            params.add(commitReference.getBranchId());
            params.add(FIELD_ITERATIONREF);
            params.add(commitReference.getIterationReference());

            final List<String> outputFields = new ArrayList<>();
            outputFields.add(ROWUUID);
            outputFields.add(DUMP);

            final String command = ServiceUtils.constructMQLCommand(ADD_OPERATION, params.size() - 0, 0,
                    outputFields.size());
            params.addAll(outputFields);
            LOGGER.debug("[addEntryToSession] Command: {}; Parameters: {}", command, params);
            LOGGER.exit();

            return ServiceUtils.runMQLCommand(context, command, params);
        } finally {
            securityManager.popUserAgentContext();
            LOGGER.exit();
        }

    }

    /**
     * Delete an entry from the session.
     *
     * @param context    the user's context
     * @param sessionId  the session name
     * @param repoId the repository identifier
     * @throws MatrixException if the operation fails
     */
    public static void deleteEntryFromSession(final Context context, final String sessionId, String repoId) throws MatrixException {
        final PLMSecurityManager securityManager = new PLMSecurityManager(context);
        try {
            securityManager.pushUserAgentContext();
            // Finds the view rows matching both the session and the repo id; sessionId is used as
            // the session name in that lookup's filter. An empty result runs no delete.
            final List<String> entryIds = getSessionEntryIdFromRepoId(context, sessionId, repoId);
            for (final String entryId : entryIds) {
                // One del command per entry, with table, row id and detail part and no filters or
                // outputs; if a delete throws, rows deleted earlier in the loop stay deleted.
                final List<String> params = new ArrayList<>();
                params.add(SESSION_TABLENAME);
                params.add(entryId);
                params.add(DETAIL_TABLE);

                final String command = ServiceUtils.constructMQLCommand(DELETE_OPERATION, params.size() - 0, 0, 0);
                LOGGER.debug("[deleteEntryFromSession] Command: {}; Parameters: {}", command, params);
                ServiceUtils.runMQLCommand(context, command, params);
            }
        } finally {
            securityManager.popUserAgentContext();
            LOGGER.exit();
        }
    }

    /**
     * Load the session based on the session name.
     *
     * @param context     the user's context
     * @param sessionName the session name
     * @return the list of branches
     * @throws MatrixException if the operation fails
     */
    public static List<CommitReference> loadSession(final Context context, final String sessionName)
            throws MatrixException {

        LOGGER.entry(new Object[]{"loadSession: sessionName={}", sessionName});

        if (sessionName == null || sessionName.isEmpty()) {
            throw new MatrixException("[loadSession] sessionName is null or empty");
        }

        final List<String> params = new ArrayList<>();

        params.add(SESSION_TABLENAME);
        params.add(VIEW_TABLE);
        // Checked before the name is placed between quotes in the filter, so a name such as it's
        // throws here.
        checkNoQuote(sessionName, "loadSession");
        final String filter = ServiceUtils.fieldToColumn(FIELD_SESSIONNAME) + "=='" + sessionName + "'";

        final List<String> outputFields = new ArrayList<>();
        outputFields.add(ROWUUID);
        outputFields.add(ServiceUtils.fieldToColumn(MROWUUID));
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_REPOID));
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_BRANCHID));
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_ITERATIONREF));
        outputFields.add(JSON);

        // Counts 2, 1 and 6: table and part, one filter, six outputs. The filter is appended
        // before the outputs so the list order matches the count order.
        final String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, params.size() - 0, 1,
                outputFields.size());
        params.add(filter);
        params.addAll(outputFields);
        LOGGER.debug("[loadSession] Command: {}; Parameters: {}", command, params);

        final String response = ServiceUtils.runMQLCommand(context, command, params);
        try (final JsonReader jsonReader = Json.createReader(new StringReader(response))) {

            // Each array element is a row object whose selectdata holds the selected columns under
            // the same fieldToColumn keys used in the select list; getString throws if a row lacks
            // one of them. The iteration reference fills the third CommitReference slot.
            final List<CommitReference> linkedBranches = jsonReader.readArray()
                    .stream()
                    .map(JsonObject.class::cast)
                    .map(jsonObject -> jsonObject.getJsonObject(SELECTDATA))
                    .map(jsonObj -> new CommitReference(jsonObj.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)),
                            jsonObj.getString(ServiceUtils.fieldToColumn(FIELD_BRANCHID)),
                            jsonObj.getString(ServiceUtils.fieldToColumn(FIELD_ITERATIONREF))))
                    .collect(Collectors.toList());

            LOGGER.exit();
            return linkedBranches != null ? linkedBranches : new ArrayList<>();
        }
    }

    /**
     * Get the existing sessions.
     *
     * @param context the user's context
     * @return the map containing the sessions' mapped with their unique ids
     * @throws MatrixException if the operation fails
     */
    public static Map<String, String> getSessions(final Context context) throws MatrixException {

        LOGGER.entry(new Object[]{"getSessions"});

        final List<String> params = new ArrayList<>();
        params.add(SESSION_TABLENAME);
        params.add(MASTER_TABLE);

        final List<String> outputFields = new ArrayList<>();
        outputFields.add(ServiceUtils.fieldToColumn(FIELD_SESSIONNAME));
        outputFields.add(ROWUUID);
        outputFields.add(JSON);

        // No filter, so every master row is returned.
        final String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, params.size() - 0, 0,
                outputFields.size());
        params.addAll(outputFields);
        LOGGER.debug("[getSessions] Command: {}; Parameters: {}", command, params);

        final String response = ServiceUtils.runMQLCommand(context, command, params);
        try (final JsonReader jsonReader = Json.createReader(new StringReader(response))) {

            // Keys are row ids and values are session names, so two sessions with the same name
            // stay separate, while two rows sharing a row id would make Collectors.toMap throw
            // IllegalStateException.
            final Map<String, String> sessionsMap = jsonReader.readArray()
                    .stream()
                    .map(JsonObject.class::cast)
                    .map(jsonObject -> jsonObject.getJsonObject(SELECTDATA))
                    .collect(Collectors.toMap(jsonObj -> jsonObj.getString(ROWUUID),
                            jsonObj -> jsonObj.getString(ServiceUtils.fieldToColumn(FIELD_SESSIONNAME))));

            LOGGER.exit();
            return sessionsMap != null ? sessionsMap : new HashMap<>();
        }
    }

    /**
     * Gets the session id of the given session name.
     *
     * @param context     the user's context
     * @param sessionName the session's name
     * @return the session's id
     * @throws MatrixException if the operation fails
     */
    public static String getSessionIdFromName(final Context context, final String sessionName)
            throws MatrixException {

        LOGGER.entry(new Object[]{"getSessionIdFromName: sessionName={}", sessionName});

        if (sessionName == null || sessionName.isEmpty()) {
            throw new MatrixException("[getSessionIdFromName] sessionName is null or empty");
        }

        final List<String> params = new ArrayList<>();
        params.add(SESSION_TABLENAME);
        params.add(MASTER_TABLE);

        // Builds SessionName=='name', with the column name taken from fieldToColumn.
        final StringBuilder filter = new StringBuilder();
        filter.append(ServiceUtils.fieldToColumn(FIELD_SESSIONNAME));
        filter.append("=='");
        checkNoQuote(sessionName, "getSessionIdFromName");
        filter.append(sessionName);
        filter.append('\'');

        // One filter and no outputs; the raw response string is returned without parsing.
        final String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, params.size() - 0, 1, 0);
        params.add(filter.toString());
        LOGGER.debug("[getSessionIdFromName] Command: {}; Parameters: {}", command, params);
        LOGGER.exit();

        return ServiceUtils.runMQLCommand(context, command, params);
    }

    /**
     * Lists the row ids of view rows matching both a session name and a repo id, for use by
     * deleteEntryFromSession's delete loop.
     */
    private static List<String> getSessionEntryIdFromRepoId(Context context, String sessionName, String repoId) throws MatrixException {
        LOGGER.entry(new Object[]{"getSessionEntryIdFromRepoId: sessionName={}", sessionName});

        if (sessionName == null || sessionName.isEmpty()) {
            throw new MatrixException("[getSessionEntryIdFromRepoId] sessionName is null or empty");
        }

        final List<String> params = new ArrayList<>();

        params.add(SESSION_TABLENAME);
        params.add(VIEW_TABLE);
        final StringBuilder filter = new StringBuilder();

        checkNoQuote(sessionName, "getSessionEntryIdFromRepoId");
        checkNoQuote(repoId, "getSessionEntryIdFromRepoId");
        // The filter takes the shape [(SessionName=='s') && (RepoId=='r')], with each column name
        // from fieldToColumn.
        filter.append('[');
        filter.append('(');
        filter.append(ServiceUtils.fieldToColumn(FIELD_SESSIONNAME) + "=='" + sessionName + "'");
        filter.append(')');
        filter.append(" && ");
        filter.append('(');
        filter.append(ServiceUtils.fieldToColumn(FIELD_REPOID) + "=='" + repoId + "'");
        filter.append(')');
        filter.append(']');

        final List<String> outputFields = new ArrayList<>();
        outputFields.add(ROWUUID);
        outputFields.add(JSON);

        final String command = ServiceUtils.constructMQLCommand(QUERY_OPERATION, params.size() - 0, 1,
                outputFields.size());
        params.add(filter.toString());
        params.addAll(outputFields);
        LOGGER.debug("[getSessionEntryIdFromRepoId] Command: {}; Parameters: {}", command, params);

        final String response = ServiceUtils.runMQLCommand(context, command, params);
        try (final JsonReader jsonReader = Json.createReader(new StringReader(response))) {
            // Yields an empty list when nothing matches, so the caller's delete loop does nothing.
            final List<String> entryIds = jsonReader.readArray()
                    .stream()
                    .map(JsonObject.class::cast)
                    .map(jsonObject -> jsonObject.getJsonObject(SELECTDATA))
                    .map(jsonObj -> jsonObj.getString(ROWUUID))
                    .collect(Collectors.toList());

            LOGGER.exit();
            return entryIds != null ? entryIds : new ArrayList<>();
        }
    }
}
