package com.calnera.vplm.versioning.service;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.IntStream;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Set of utility method for the versioning service
 */
public final class ServiceUtils {

	/** Static values */
	private static final String WHERE_CLAUSE = " where";
	private static final String SELECT_CLAUSE = " select";
	
	/**
	 * Maximum number of values put in a single matchlist run
	 */
	private static final int MATCHLIST_MAX_SIZE = 500;
	
	/** Constant */
	private static final String SELECTDATA = "selectdata";
	
	private ServiceUtils() {
		// do nothing
	}

	/**
	 * This method builds the MQL command syntax on flat table rows, with numbered "$N" placeholders
	 * for the parameters, the where clause and the selects.
	 * 
	 * @param strBaseCommand Base command (eg: add, del, query, print)
	 * @param nbParams Parameter count on the command (before the WHERE clause)
	 * @param nbWhere Where parameter count
	 * @param nbSelect Select parameter count
	 * @return The build MQL command
	 */
	public static String constructMQLCommand(String strBaseCommand, int nbParams, 
													 int nbWhere, 
													 int nbSelect) {
		StringBuilder sbCommand = new StringBuilder(strBaseCommand);
		sbCommand.append(" flattablerow");
		// Placeholders are numbered continuously across parameters, where and select. For 1
		// parameter, 1 where and 3 selects the result is "query flattablerow $1 where $2 select $3
		// $4 $5".
		IntStream.range(0, nbParams).forEach(index -> sbCommand.append(" $" + (index + 1)));
		
		// Where clause
		if (nbWhere > 0) {
			sbCommand.append(WHERE_CLAUSE);
			IntStream.range(0, nbWhere).forEach(index -> sbCommand.append(" $" + (nbParams + index + 1)));
		}
		
		// Select clause
		if (nbSelect > 0) {
			sbCommand.append(SELECT_CLAUSE);
			IntStream.range(0, nbSelect).forEach(index -> sbCommand.append(" $" + (nbParams + nbWhere + index + 1)));			
		}
		
		return sbCommand.toString();
	}

	/**
	 * This method runs an MQL command. The result string is trimmed and cannot be null, the potential exception
	 * is handled on the caller side.
	 * 
	 * @param context current user session context
	 * @param strCommand MQL command to run
	 * @param listParameters List of parameters for the command
	 * @return the resulting string
	 * @throws MatrixException if the operation fails
	 */
	public static String runMQLCommand(Context context, String strCommand, List<String> listParameters) throws MatrixException {
		MQLCommand mql = new MQLCommand();
		mql.executeCommand(context, strCommand, listParameters);
		// Errors are reported through getError rather than thrown, so a non-empty error text is
		// turned into a MatrixException here.
		if (mql.getError().length() != 0) {
			throw new MatrixException(mql.getError());
		}
		// Trimming lets callers parse the JSON or return a dump value without leading or trailing
		// whitespace.
		return mql.getResult().trim();
	}
	
	/**
	 * Build a matchlist where clause from the input field and values
	 * 
	 * @param strFieldName Input field name
	 * @param collectionValues matchlist values
	 * @return where clause MQL string
	 */
	public static String constructMatchlistClause(String strFieldName, Collection<String> collectionValues) {
		StringBuilder sbWhere = new StringBuilder( "[(" + strFieldName + " matchlist ");
		StringJoiner stringJoiner = new StringJoiner(",", "'", "'");
		for (String strValue : collectionValues) {
			// Same quote rule as the where value checks, but reported as an unchecked exception.
			if (strValue != null && strValue.indexOf('\'') >= 0) {
				throw new IllegalArgumentException("Invalid matchlist value: " + strValue);
			}
			stringJoiner.add(strValue);
		}
		sbWhere.append(stringJoiner);
		sbWhere.append(" ',')]");
		return sbWhere.toString();
	}
	
	/**
	 * Convert a string such as "myString" to a proper MQL value "column[myString]"
	 * 
	 * @param strColumnName returned column
	 * @return the input String wrapped in a column expression, or null if the input is null
	 */
	public static String fieldToColumn(String strColumnName) {
		return (strColumnName != null ? "column[" + strColumnName + "]" : strColumnName);
	}

	/**
	 * Use this method when null strings as the same as empty strings
	 * 
	 * @param str input string, maybe null or empty
	 * @return true if the input string is empty or null
	 */
	public static boolean isNullOrEmpty(String str) {
		return (str == null || str.isEmpty());
	}

	/**
	 * Use this method when null collections as the same as empty collections
	 * 
	 * @param collection input collection, maybe null or empty
	 * @return true if the input collection is empty or null
	 */
	public static boolean isNullOrEmpty(Collection<?> collection) {
		return (collection == null || collection.isEmpty());
	}
	
	/**
	 * Simple check to make sure a string is in the UUID format
	 * 
	 * @param strValue input string
	 * @return true if the id is an UUID
	 */
	public static  boolean isValidUUID(String strValue) {
		// Only the length is checked; any 32-character string passes.
		return (!isNullOrEmpty(strValue) && strValue.length() == 32);
	}

    /**
	 * This method splits large queries in runs using MATCHLIST_MAX_SIZE as limit.
	 * 
	 * @param context user context
	 * @param strCommand Command to be run
	 * @param strRequestClause Matchlist request clause
	 * @param collectionInputs Inputs to be handled
	 * @param functionParameterBuilder Builds the parameters for the command call
	 * @param consumerResultHandler Parses the result of the command to handle specific behavior (eg parsing, output store...)
	 * @throws MatrixException if any operation fails
	 */
    public static void splitMatchlistRun (Context context, String strCommand, 
										  String strRequestClause,
								  		  Collection<String> collectionInputs,
								  		  Function<String, List<String>> functionParameterBuilder, 
								  		  Consumer<JsonObject> consumerResultHandler) throws MatrixException {
    	Iterator<String> iteratorInputs = collectionInputs.iterator();
    	
    	// Each outer pass runs one command, so 1200 inputs give three runs of 500, 500 and 200
    	// values.
    	while (iteratorInputs.hasNext()) {
        	StringBuilder sbBuilderParams = new StringBuilder();
        	sbBuilderParams.append(strRequestClause);
        	sbBuilderParams.append(" matchlist '");
        	boolean isFirst = true;
        	
        	// Take at most MATCHLIST_MAX_SIZE inputs in each run
        	for (int i = 0; (i < MATCHLIST_MAX_SIZE) && iteratorInputs.hasNext(); i++) {
        		if (isFirst) {
        			isFirst = false;
        		} else {
        			sbBuilderParams.append(',');
        		}
        		String strInput = iteratorInputs.next();
        		// The value is checked before being appended, so a rejected run never reaches the
        		// database; earlier runs have already been executed by then.
        		if (strInput != null && strInput.indexOf('\'') >= 0) {
        			throw new MatrixException("Invalid matchlist value: " + strInput);
        		}
        		sbBuilderParams.append(strInput);
        	}
        	// Closes the quoted value list and adds ',' as the matchlist separator, giving "clause
        	// matchlist 'a,b' ','".
        	sbBuilderParams.append("' ','");
        	
        	// The caller places the finished clause among its parameters, which must line up with
        	// the placeholders in strCommand.
        	List<String> listParameters = functionParameterBuilder.apply(sbBuilderParams.toString());
        	String strResult = ServiceUtils.runMQLCommand(context, strCommand, listParameters);

            try (JsonReader jsonReader = Json.createReader(new StringReader(strResult))) {
            	jsonReader.readArray()
    					.stream()
    					.map(JsonObject.class::cast)
    					.map(object -> object.getJsonObject(SELECTDATA))
    					.forEach(consumerResultHandler);
            }
		 }
    }
}
