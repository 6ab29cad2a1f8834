package com.calnera.vplm.versioning.service;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.vplm.versioning.model.Iteration;
import com.calnera.vplm.versioning.model.IterationContent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * This class contains MQL service calls linked to the repository
 */
public final class RepositoryServices {

	/* Log */
	private final static XLogger LOGGER = XLoggerFactory.getXLogger(RepositoryServices.class);
	
	/** Database tables */
	private static final String REPOSITORY_TABLENAME = "RepositoryTable";
	private static final String DEPENDENCY_TABLENAME = "DependencyTable";
	private static final String CONTENT_TABLENAME = "ContentTable";
	private static final String ITERATION_TABLENAME = "IterationTable";
	
	/** Database table "IterationTable" specific column values */
	private static final String MASTER_TABLE = "master";
	
	/** Database table fields */
	private static final String FIELD_ITERATIONID = "IterationId";
	private static final String FIELD_PHYSICALID = "PhysicalId";
	private static final String FIELD_CONTENTID = "ContentId";
	private static final String FIELD_REPOID = "RepoId";
	private static final String FIELD_REPONAME = "RepoName";
	private static final String FIELD_REPOFROM = "RepoFrom";
	private static final String FIELD_REPOTO = "RepoTo";
	private static final String FIELD_BRANCHNAME = "BranchName";
	private static final String FIELD_CONTENTCESTAMP = "ContentCEStamp";
	
	/** MQL constants */
	private static final String SELECTDATA = "selectdata";
	private static final String ROWUUID = "rowuuid";
	private static final String JSON = "json";
	private static final String DUMP = "dump";
	private static final String ADD_OPERATION = "add";
	private static final String QUERY_OPERATION = "query";
	private static final String PRINT_OPERATION = "print";
	private static final String DELETE_OPERATION = "del";

	private RepositoryServices() {
		// do nothing
	}

	/**
	 * Checks that a value can be put between quotes in a where clause
	 * 
	 * @param strValue value to check, maybe null
	 * @throws MatrixException if the value contains a quote character
	 */
	private static void checkWhereValue(String strValue) throws MatrixException {
		// A single quote would close the quoted value early and change the meaning of the where
		// clause, so it is rejected before any text is built; null passes through unchanged.
		if (strValue != null && strValue.indexOf('\'') >= 0) {
			throw new MatrixException("Invalid value in where clause: " + strValue);
		}
	}

	/**
	 * Checks that all values can be put between quotes in a where clause
	 * 
	 * @param collectionValues values to check
	 * @throws MatrixException if a value contains a quote character
	 */
	private static void checkWhereValues(Collection<String> collectionValues) throws MatrixException {
		// Stops at the first value containing a quote, so no partial clause is ever sent; an empty
		// collection passes.
		for (String strValue : collectionValues) {
			checkWhereValue(strValue);
		}
	}

	/**
	 * This method adds a dependency between 2 repositories
	 * 
	 * @param context current user session context
	 * @param strRepoFromId 'from' repository ID (the one that has a dependency to the other)
	 * @param strRepoToId 'to' repository ID (the one that is referenced)
	 * @throws MatrixException if the operation fails
	 */
	public static void addRepoDependency(Context context, String strRepoFromId, String strRepoToId) throws MatrixException {
        LOGGER.entry("addRepoDependency: repoFrom={}, repoTo={}", strRepoFromId, strRepoToId);
        // The agent context is pushed inside the try and popped in finally, so the user's own
        // context is restored even when the MQL call throws.
        PLMSecurityManager pecm = new PLMSecurityManager(context);
        try {
        	pecm.pushUserAgentContext(); // Run the following code with Agent context

        	List<String> listParameters = new ArrayList<String>();
        	listParameters.add(DEPENDENCY_TABLENAME);
        	listParameters.add(FIELD_REPOFROM);
        	listParameters.add(strRepoFromId);
        	listParameters.add(FIELD_REPOTO);
        	listParameters.add(strRepoToId);
        	
        	// Five parameters and no where or select give "add flattablerow $1 $2 $3 $4 $5":
        	// table, then field and value pairs for the from and to repositories.
        	String strCommand = ServiceUtils.constructMQLCommand(ADD_OPERATION, listParameters.size(), 0, 0);
        
        	LOGGER.debug("[addContentToIteration] Command: {}; Parameters: {}", strCommand, listParameters);
        	ServiceUtils.runMQLCommand(context, strCommand, listParameters);
        	// LOGGER.exit() also runs in the finally block, so on success the exit is logged
        	// twice.
        	LOGGER.exit();
        } finally {
        	pecm.popUserAgentContext();
            LOGGER.exit();
        }
	}	
	
	/**
	 * This method deletes the input repository. The procedure includes:
	 * 1. deletion of the corresponding row in the repository database
	 * 2. checkout all the configurations
	 * 3. deletion of all the content elements within all configurations
	 * 
	 * @param context user context
	 * @param strRepoId Repository ID
	 * @throws MatrixException if any operation fails
	 */
	public static void deleteRepository (Context context, String strRepoId) throws MatrixException {
		// Delete repo row
		deleteRepoId(context, strRepoId);
		
		// Checkout all configurations
		List<Iteration> listConfigurations = new ArrayList<Iteration>();
		// Staging entries and iterations are both gathered, so content is removed from every
		// configuration the repository owns, not only from committed iterations.
		List<? extends Iteration> listRepoStagingEntries = VersionControlServices.getRepoStagingEntries(context, strRepoId);
		List<? extends Iteration> listRepoIterations = VersionControlServices.getRepoIterations(context, strRepoId);
		listConfigurations.addAll(listRepoStagingEntries);
		listConfigurations.addAll(listRepoIterations);
		// Checkout fills each configuration with its content; the loop below relies on exist() and
		// getContent() being populated by this call.
		VersionControlServices.checkout(context, listConfigurations);
		
		// Delete content for all configurations
		for (Iteration configuration: listConfigurations) {
			// Configurations that no longer exist or hold no content are skipped, so no delete is
			// issued with an empty content list.
			if (configuration.exist() && !configuration.getContent().isEmpty()) {
				VersionControlServices.deleteContentFromIteration(context, configuration.getIterationId(), configuration.getContent());
			}
		}
	}
	

	/**
	 * This method deletes the input repository row in the database
	 * 
	 * @param context user context
	 * @param strRepoId Repository ID
	 * @throws MatrixException if any operation fails
	 */
	private static void deleteRepoId(Context context, String strRepoId) throws MatrixException {
		List<String> listParameters = new ArrayList<String>();
    	listParameters.add(REPOSITORY_TABLENAME);
    	listParameters.add(strRepoId);
    	
    	// Two parameters give "del flattablerow $1 $2": the table name and the row ID.
    	String strCommand = ServiceUtils.constructMQLCommand(DELETE_OPERATION, listParameters.size(), 0, 0);
    
    	LOGGER.debug("[deleteRepoId] Command: {}; Parameters: {}", strCommand, listParameters);
    	ServiceUtils.runMQLCommand(context, strCommand, listParameters);
	}
	
	/**
	 * This method gets all the repository dependencies from the input repositories IDs, following
	 * the dependencies transitively
	 * 
	 * @param context user context
	 * @param collectionRepoIds Input repositories to check dependencies for
	 * @return map of <RepoId>=[set containing IDs of repositories dependent of key repository]
	 * @throws MatrixException if the operation fails
	 */
	public static Map<String, Set<String>> getAllRepoDependencies (Context context, Collection<String> collectionRepoIds) throws MatrixException {
		Map<String, Set<String>> mapRepoTrees = new HashMap<String, Set<String>>();
		Set<String> setProcessed = new HashSet<String>();
		// Copied so the caller's collection is never changed by the loop below.
		Set<String> setToProcess = new HashSet<String> (collectionRepoIds);
		
		// Breadth-first walk: each round queries only IDs not yet seen. For A depending on B and B
		// on C, rounds query {A}, then {B}, then {C}, and the loop ends when a round finds nothing
		// new, so cycles cannot loop forever.
		while (!setToProcess.isEmpty()) {
			Map<String, Set<String>> mapIterationDependencies = RepositoryServices.getRepoDependencies(context, setToProcess);
			// Repositories without dependencies get no key, because the query only returns rows
			// that exist.
			mapRepoTrees.putAll(mapIterationDependencies);
			Set<String> setNextToProcess = mapIterationDependencies.values().stream().flatMap(set -> set.stream()).collect(Collectors.toSet());
			
			setProcessed.addAll(setToProcess);
			setToProcess.addAll(setNextToProcess);
			// Removing already processed IDs after adding the new ones is what guarantees
			// termination when dependencies form a cycle.
			setToProcess.removeAll(setProcessed);
		}
		
		return mapRepoTrees;
	}

	/**
	 * This method gets the repositories that depend on each input repository ID
	 * <br>Important: Repositories that are not present in the collection IS NOT RETURNED.
	 * 
	 * @param context user context
	 * @param collectionRepoIds Repository Ids
	 * @return map of <RepoId>=[set containing IDs of repositories dependent of key repository]
	 * @throws MatrixException if the operation fails
	 */
	public static Map<String, Set<String>> getRepoDependencies(Context context, Collection<String> collectionRepoIds) throws MatrixException {
        LOGGER.entry("getRepoDependencies: nbEntries={}", collectionRepoIds.size());
        // Validation runs before the clause is assembled, so a quote in any ID aborts the whole
        // query.
        checkWhereValues(collectionRepoIds);
		
 		List<String> listParameters = new ArrayList<String>();
    	listParameters.add(DEPENDENCY_TABLENAME);

		// Matchlist for the where clause on the input repo IDs
    	StringBuilder sbWhere = new StringBuilder( "[(" + ServiceUtils.fieldToColumn(FIELD_REPOFROM) + " matchlist ");
    	StringJoiner stringJoiner = new StringJoiner(",", "'", "'");
    	collectionRepoIds.forEach(stringJoiner::add);
    	sbWhere.append(stringJoiner);
    	// Result reads like "[(column[RepoFrom] matchlist 'id1,id2' ',')]": the values are joined
    	// into one quoted list and the trailing ',' is the matchlist separator.
    	sbWhere.append(" ',')]");
    	
    	// Selects
    	List<String> listSelects = new ArrayList<String>();
    	listSelects.add(ServiceUtils.fieldToColumn(FIELD_REPOFROM));
    	listSelects.add(ServiceUtils.fieldToColumn(FIELD_REPOTO));
		listSelects.add(JSON);
    	
    	// The command string is built from the count of the table parameter alone, before the
    	// where clause and selects are appended, so the placeholders are $1 for the table, $2 for
    	// the where clause and $3 to $5 for the selects.
    	String strCommand = ServiceUtils.constructMQLCommand(QUERY_OPERATION, listParameters.size(), 1, listSelects.size());
    	listParameters.add(sbWhere.toString());
    	listParameters.addAll(listSelects);
    
    	LOGGER.debug("[getRepoDependencies] Command: {}; Parameters: {}", strCommand, listParameters);
    	String strResult = ServiceUtils.runMQLCommand(context, strCommand, listParameters);
		
	    try (JsonReader jsonReader = Json.createReader(new StringReader(strResult))) {
			Map<String, Set<String>> mapResult = jsonReader.readArray()
					.stream()
					.map(JsonObject.class::cast)
					.map(object -> object.getJsonObject(SELECTDATA))
					.collect(Collectors.groupingBy(object -> object.getString(ServiceUtils.fieldToColumn(FIELD_REPOFROM)),
												   Collectors.mapping(object -> object.getString(ServiceUtils.fieldToColumn(FIELD_REPOTO)),
						   						   Collectors.toSet())));
			
	        LOGGER.exit();
			return mapResult != null ? mapResult : new HashMap<>();
	    }
	}
	
	/**
	 * Get the names for all the input repositories IDs
	 * <br>Important: Repositories that are not present in the collection IS NOT RETURNED.
	 * 
	 * @param context user context
	 * @param collectionRepoIds Input repositories IDs
	 * @return map of <RepoId>=<repoName>
	 * @throws MatrixException if the operation fails
	 */
	public static Map<String, String> getRepoNames(Context context, Collection<String> collectionRepoIds) throws MatrixException {
		// Empty input returns without querying, since an empty matchlist would be sent as an empty
		// quoted list.
		if (collectionRepoIds == null || collectionRepoIds.isEmpty()) {
			return new HashMap<String, String>();
		}
		
        LOGGER.entry("getRepoNames: nbEntries={}", collectionRepoIds.size());
        checkWhereValues(collectionRepoIds);
		
 		List<String> listParameters = new ArrayList<String>();
    	listParameters.add(REPOSITORY_TABLENAME);

		// Matchlist for the where clause on the input repo IDs
    	StringBuilder sbWhere = new StringBuilder( "[(" + ServiceUtils.fieldToColumn(ROWUUID) + " matchlist ");
    	StringJoiner stringJoiner = new StringJoiner(",", "'", "'");
    	collectionRepoIds.forEach(stringJoiner::add);
    	sbWhere.append(stringJoiner);
    	sbWhere.append(" ',')]");
    	
    	// Selects
    	List<String> listSelects = new ArrayList<String>();
    	listSelects.add(ROWUUID);
    	listSelects.add(ServiceUtils.fieldToColumn(FIELD_REPONAME));
		listSelects.add(JSON);
    	
    	String strCommand = ServiceUtils.constructMQLCommand(QUERY_OPERATION, listParameters.size(), 1, listSelects.size());
    	listParameters.add(sbWhere.toString());
    	listParameters.addAll(listSelects);
    
    	LOGGER.debug("[getRepoNames] Command: {}; Parameters: {}", strCommand, listParameters);
    	String strResult = ServiceUtils.runMQLCommand(context, strCommand, listParameters);
		
	    try (JsonReader jsonReader = Json.createReader(new StringReader(strResult))) {
			Map<String, String> mapResult = jsonReader.readArray()
					.stream()
					.map(JsonObject.class::cast)
					.map(object -> object.getJsonObject(SELECTDATA))
					.collect(Collectors.toMap(object -> object.getString(ROWUUID),
												   	  object -> object.getString(ServiceUtils.fieldToColumn(FIELD_REPONAME))));
			
	        LOGGER.exit();
			return mapResult != null ? mapResult : new HashMap<>();
	    }
	}
	
	/**
	 * Get the repository's name for a given repo ID
	 * 
	 * @param context user session
	 * @param strRepoId repository ID
	 * @return repo name
	 * @throws MatrixException if the operation fails, or couldn't find the repo by its ID
	 */
	public static String getRepoName(Context context, String strRepoId) throws MatrixException {
        LOGGER.entry("getRepoName: repoId={}", strRepoId);

		Map<String, String> mapRepoNames = getRepoNames(context, Arrays.asList(strRepoId));
		// The key check also covers a result that holds other IDs but not the requested one.
		if (mapRepoNames.isEmpty() || !mapRepoNames.containsKey(strRepoId)) {
			throw new MatrixException("Couldn't find the repoId=" + strRepoId);
		}
		
		LOGGER.exit();
		return mapRepoNames.get(strRepoId);
	}

	/**
	 * Get the branch name for a given iteration ID
	 * 
	 * @param context user context
	 * @param strBranchId Branch ID
	 * @return Branch name
	 * @throws MatrixException if anything goes wrong
	 */
	public static String getBranchName(Context context, String strBranchId) throws MatrixException {
		LOGGER.entry("getBranchName: branchId={}", strBranchId);
		
		if (strBranchId == null || strBranchId.isEmpty()) {
			throw new MatrixException("[getBranchName] branchId is null or empty");
		}
		
		List<String> listParameters = new ArrayList<String>();
    	listParameters.add(ITERATION_TABLENAME);
    	listParameters.add(strBranchId);
    	// The print command takes the iteration table, the row ID and the master table value as
    	// three positional parameters before the selects.
    	listParameters.add(MASTER_TABLE);
    	
    	List<String> listSelects = new ArrayList<String>();
    	listSelects.add(ServiceUtils.fieldToColumn(FIELD_BRANCHNAME));
		listSelects.add(DUMP);
    	
		String strCommand = ServiceUtils.constructMQLCommand(PRINT_OPERATION, listParameters.size(), 0, listSelects.size());
		listParameters.addAll(listSelects);
		
		LOGGER.debug("[getBranchName] Command: {}; Parameters: {}", strCommand, listParameters);
		LOGGER.exit();
		// The dump output of the single select is returned as is, trimmed by runMQLCommand.
		return ServiceUtils.runMQLCommand(context, strCommand, listParameters);
	}	

	/**
	 * This method gets the content info of all elements in all iterations from the input repository
	 * 
	 * @param context user context
	 * @param strRepoId Repository ID
	 * @return map of <IterationId, <list of content elements info> >
	 * @throws MatrixException if anything goes wrong
	 */
	public static Map<String, List<IterationContent>> getRepositoryContent (Context context, String strRepoId) throws MatrixException {
        LOGGER.entry("getRepositoryContent");
		
		// Only committed iterations are queried; staging entries are not included here.
		Set<String> setIterationIds = VersionControlServices.getRepoIterations(context, strRepoId).stream()
																								   .map(entry -> entry.getIterationId())
																								   .collect(Collectors.toSet());

 		List<String> listParameters = new ArrayList<String>();
    	listParameters.add(CONTENT_TABLENAME);

		// Matchlist for the where clause on the iterations
    	checkWhereValues(setIterationIds);
    	StringBuilder sbWhere = new StringBuilder( "[(" + ServiceUtils.fieldToColumn(FIELD_ITERATIONID) + " matchlist ");
    	StringJoiner stringJoiner = new StringJoiner(",", "'", "'");
    	setIterationIds.forEach(stringJoiner::add);
    	sbWhere.append(stringJoiner);
    	sbWhere.append(" ',')]");
    	
    	// Selects
    	List<String> listSelects = new ArrayList<String>();
    	listSelects.add(ServiceUtils.fieldToColumn(FIELD_ITERATIONID));
    	listSelects.add(ServiceUtils.fieldToColumn(FIELD_PHYSICALID));
    	listSelects.add(ServiceUtils.fieldToColumn(FIELD_CONTENTID));
    	listSelects.add(ServiceUtils.fieldToColumn(FIELD_CONTENTCESTAMP));
		listSelects.add(JSON);
    	
    	String strCommand = ServiceUtils.constructMQLCommand(QUERY_OPERATION, listParameters.size(), 1, listSelects.size());
    	listParameters.add(sbWhere.toString());
    	listParameters.addAll(listSelects);
    
    	LOGGER.debug("[getRepositoryContent] Command: {}; Parameters: {}", strCommand, listParameters);
    	String strResult = ServiceUtils.runMQLCommand(context, strCommand, listParameters);
		
	    try (JsonReader jsonReader = Json.createReader(new StringReader(strResult))) {
			Map<String, List<IterationContent>> mapResult = jsonReader.readArray()
					.stream()
					.map(JsonObject.class::cast)
					.map(object -> object.getJsonObject(SELECTDATA))
					.collect(Collectors.groupingBy(object -> object.getString(ServiceUtils.fieldToColumn(FIELD_ITERATIONID)),
						   Collectors.mapping(object -> new IterationContent(object.getString(ServiceUtils.fieldToColumn(FIELD_PHYSICALID)),
								   										   object.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTID)),
								   										   object.getString(ServiceUtils.fieldToColumn(FIELD_CONTENTCESTAMP))),
								   										   Collectors.toList())));
			
	        LOGGER.exit();
			return mapResult != null ? mapResult : new HashMap<>();
	    }
	}
	
  	/**
	 * Get the iteration IDs for all the repositories using the same branch name
	 * <br>Important: Repositories that are not present in the collection IS NOT RETURNED.
	 * 
	 * @param context user context
	 * @param collectionRepoIds Repository IDs, cannot be null
	 * @param strBranchName Branch type to match (maybe null)
	 * @return map of <RepoId=branchId>
	 * @throws MatrixException if anything goes wrong
	 */
	public static Map<String, String> getBranchIds (Context context, Collection<String> collectionRepoIds, String strBranchName) throws MatrixException {
 		List<String> listParameters = new ArrayList<String>();
    	listParameters.add(ITERATION_TABLENAME);
    	listParameters.add(MASTER_TABLE);

		// Matchlist for the where clause on the input repo IDs
    	checkWhereValue(strBranchName);
    	checkWhereValues(collectionRepoIds);
    	// With a null branch name the clause compares against the text "null", since string
    	// concatenation turns null into that word.
    	StringBuilder sbWhere = new StringBuilder( "[(" + ServiceUtils.fieldToColumn(FIELD_BRANCHNAME) + "==const'" + strBranchName + "')");
    	sbWhere.append(" && (" + ServiceUtils.fieldToColumn(FIELD_REPOID) + " matchlist ");
    	StringJoiner stringJoiner = new StringJoiner(",", "'", "'");
    	collectionRepoIds.stream().forEach(stringJoiner::add);
		sbWhere.append(stringJoiner);
		sbWhere.append(" ',')]");
    	
    	// Selects
    	List<String> listSelects = new ArrayList<String>();
    	listSelects.add(ServiceUtils.fieldToColumn(FIELD_REPOID));
    	listSelects.add(ROWUUID);
		listSelects.add(JSON);
    	
    	String strCommand = ServiceUtils.constructMQLCommand(QUERY_OPERATION, listParameters.size(), 1, listSelects.size());
    	listParameters.add(sbWhere.toString());
    	listParameters.addAll(listSelects);
    
    	LOGGER.debug("[getBranchIds] Command: {}; Parameters: {}", strCommand, listParameters);
    	String strResult = ServiceUtils.runMQLCommand(context, strCommand, listParameters);
		
	    try (JsonReader jsonReader = Json.createReader(new StringReader(strResult))) {
			Map<String, String> mapResult = jsonReader.readArray()
					.stream()
					.map(JsonObject.class::cast)
					.map(object -> object.getJsonObject(SELECTDATA))
					.collect(Collectors.toMap(object -> object.getString(ServiceUtils.fieldToColumn(FIELD_REPOID)),
											  object -> object.getString(ROWUUID)));			

	        LOGGER.exit();
			return mapResult != null ? mapResult : new HashMap<>();
	    }
	}
}
