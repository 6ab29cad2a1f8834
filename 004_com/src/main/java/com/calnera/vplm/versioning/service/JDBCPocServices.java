/*
 * Looks up versioning data in relational tables over JDBC, sharing one static connection. Each
 * lookup splits its input ids into batches and builds one parameterized SELECT per batch. It hands
 * each SELECT to execSelect together with a row consumer, and that consumer fills a result map
 * captured by the lambda. execSelect binds the parameters in the collection's iteration order to
 * placeholders 1..n, so every caller adds values in the same order as the "?" marks it appends.
 * The Context arguments are not read by these lookups.
 */
package com.calnera.vplm.versioning.service;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class JDBCPocServices {

	private final static String REPOSITORY_TABLENAME="fxRepositoryTable";
	private final static String BRANCH_TABLENAME="fxIterationTable";
	private final static String ITERATION_TABLENAME="fxIterationTable";
	private final static String CONTENT_TABLENAME="fxContentTable";
	private final static String STAGING_TABLENAME="fxStagingTable";
	private final static String INTENT_TABLENAME="fxIntentTable";
	
	private final static String MASTER_TABLE="M";
	private final static String DETAIL_TABLE="D";
	private final static String VIEW_TABLE="view";
	
	private final static String FIELD_REPONAME="fxRepoName";
	private final static String FIELD_CONTENTTYPE="fxContentType";
	private final static String FIELD_BRANCHNAME="fxBranchName";
	private final static String FIELD_BRANCHID="fxBranchId";
	private final static String FIELD_PARENTCOMMITID="fxParentCommitId";
	private final static String FIELD_PARENTCOMMITIDBIS="fxParentCommitIdBis";	
	private final static String FIELD_REPOID="fxRepoId";
	private final static String FIELD_ITERATIONID="fxIterationId";
	private final static String FIELD_PHYSICALID="fxPhysicalId";
	private final static String FIELD_CONTENTID="fxContentId";
	private final static String FIELD_CONTENTCESTAMP="fxContentCEStamp";
	private final static String FIELD_ITERATIONCESTAMP="fxIterationCEStamp";
	private final static String FIELD_CROSSCOMMITID="fxCrossCommitId";
	private final static String FIELD_COMMENT="fxComment";	
	private final static String FIELD_SOURCEBRANCHID="fxSourceBranchId";
	private final static String FIELD_INTENT="fxIntent";

	private final static String SELECTDATA="selectdata";
	private final static String ROWUUID="fxrowuuid";
	private final static String MROWUUID="fxmrowuuid";
	private final static String MASTERROWUUID="fxmasterrowuuid";
	private final static String JSON="json";
	private final static String DUMP="dump";	
	private final static String ADD_OPERATION = "add";
	private final static String MOD_OPERATION = "mod";
	private final static String QUERY_OPERATION = "query";
	private final static String DELETE_OPERATION = "del";
	private final static String OR_OPERATOR = " OR ";
	private final static String AND_OPERATOR = " AND ";
	private final static String EQUAL_OPERATOR = "=";
	private final static String LEFT_PARENTHESIS = "(";
	private final static String RIGHT_PARENTHESIS = ")";
	/**
	 * Caps the bind values sent in one statement. For example, 450 repo ids run as batches of 200,
	 * 200 and 50.
	 */
	private static final int INLIST_MAX_SIZE = 200;

    /**
     * One static connection is shared by all callers and threads. It is never closed here, and it
     * is reopened when it is no longer valid.
     */
    private static Connection connection = null;

	/**
	 * Each connection setting is read once, when the class loads, from a system property. The
	 * given default is used when that property is absent.
	 */
	private static String conString=System.getProperty("vplm.versioning.jdbc.url", "jdbc:oracle:thin:@db-host.example:1521:E4ALL");
	private static String dbUser=System.getProperty("vplm.versioning.jdbc.user", "<DB_USER>");
	private static String dbPass=System.getProperty("vplm.versioning.jdbc.password", "<DB_PASSWORD>");
	private static String driver = System.getProperty("vplm.versioning.jdbc.driver", "oracle.jdbc.driver.OracleDriver");
		
	
  private static final XLogger LOGGER = XLoggerFactory.getXLogger(JDBCPocServices.class);

  /**
   * Returns the cached connection while isValid(0) reports it usable; a zero timeout means the
   * check has no time limit. Otherwise it loads the driver class and opens a new connection, which
   * replaces the static field. Both SQL and class-loading failures are wrapped in MatrixException.
   */
  public static Connection getJDBCConnection() throws MatrixException {
	  try {
		  if (connection != null && connection.isValid(0)) {
			  return connection;
		  }
	      Class.forName(driver);
	      connection =  DriverManager.getConnection(conString, dbUser, dbPass);
	      return connection;
	    }catch(SQLException | ClassNotFoundException cfe) {
	    	throw new MatrixException(cfe);
	    }
  }
  
  
  /**
   * Find map of branchId/stagingId from repoIds and branch's name
   * @param ctx
   * @param repoIds collection of repoIds
   * @param branch the branch's name
   * @return an hash keyed with requested repoId and map the list fxRowUUId of stagingId Table
   * @throws MatrixException
   */
  public static Map<String,String[]> getHeadIdStagingIdBranchIdFromRepoIdsAndBranchName(Context ctx, Collection<String> repoIds,String branch) throws MatrixException {
		// Keyed by repo id. If several rows share a repo id, the row read last overwrites the
		// others.
		HashMap<String,String[]> resultMap =new HashMap<>(repoIds.size());
		Iterator<String> repoIdsIt = repoIds.iterator();
		Connection cnx = JDBCPocServices.getJDBCConnection();
		// %s is replaced by the batch's placeholder list. The branch name is bound first because
		// its "?" comes before the in-list.
		final String sqlToPerform = "select t0.fxRepoId, t1.fxrowuuid, t1.fxParentCommitId, t1.fxBranchId from fxIterationTableM t0,fxStagingTable t1 where   t0.fxBranchName=? and t0.fxRepoId in (%s) and t0.fxrowuuid=t1.fxBranchId";
		ConsumerSqlException<ResultSet> consumer = rs -> {
			// The array holds, in order, the staging row uuid, the parent commit id and the branch
			// id.
			resultMap.put(rs.getString(1), new String[]{rs.getString(2),rs.getString(3), rs.getString(4)});
		};
		while(repoIdsIt.hasNext()) {
			StringBuffer buffer = new StringBuffer();
			Collection<String> params = new ArrayList<>(INLIST_MAX_SIZE);
			// The branch name is added again at the head of every batch, so each statement binds 1
			// + up to 200 values.
			params.add(branch);
			int cpt=0;
			while(repoIdsIt.hasNext() && cpt<INLIST_MAX_SIZE) {
				final String current = repoIdsIt.next();
				params.add(current);
				buffer.append("?,");
				cpt++;
			}
			// Drops the trailing comma, turning "?,?,?," into "?,?,?". A batch only starts when
			// the iterator has another id, so the buffer is never empty here.
			buffer.setLength(buffer.length()-1);
			execSelect(cnx,String.format(sqlToPerform, buffer).toString(), params,consumer);
		}
				
		return resultMap;
	}
  
  
  /**
   * Get map of content id and repo id from ContentTable 
   * @param ctx the matrix context
   * @param phycalIds the collection of physicalIds to search
   * @return Map<physicalId, ContentIdAndRepoId>
   * @throws MatrixException
   */
  public static  Map<String,VersionControlServices.ContentIdAndRepoId> getContentIdsAndRepoIdsFromPhysicalids(Context ctx, Collection<String> phycalIds) throws MatrixException{
		// Keyed by physical id. When distinct rows give several content/repo pairs for one
		// physical id, the last row read wins.
		HashMap<String,VersionControlServices.ContentIdAndRepoId> resultMap =new HashMap<>(phycalIds.size());
		Iterator<String> physicalIdsIt = phycalIds.iterator();
		Connection cnx = JDBCPocServices.getJDBCConnection();
		ConsumerSqlException<ResultSet> consumer = rs -> {		
			resultMap.put(rs.getString(3),new VersionControlServices.ContentIdAndRepoId(rs.getString(1), rs.getString(2)));
		};		
		while(physicalIdsIt.hasNext()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("select distinct fxContentId,fxRepoId,fxPhysicalId from fxContentTable where fxPhysicalId in (");
			int cpt=0;
			Collection<String> params = new ArrayList<>(INLIST_MAX_SIZE);
			while(physicalIdsIt.hasNext() && cpt<INLIST_MAX_SIZE) {
				final String phyId = physicalIdsIt.next();
				params.add(phyId);
				buffer.append("?,");
				cpt++;
			}
			// Removes the final comma before the list is closed with ")".
			buffer.setLength(buffer.length()-1);
			buffer.append(")");
			execSelect(cnx, buffer.toString(),params, consumer);
		}
				
		return resultMap;
  }

  
  public static Map<String,Map<String,String>> getPhysicalIdsFromContentIdsAndIterationIds(Context ctx, Collection<VersionControlServices.ContentIdAndIterationId> contentIdsAndIterationIds) throws MatrixException{
		Connection cnx = JDBCPocServices.getJDBCConnection();
		Iterator<VersionControlServices.ContentIdAndIterationId> itContentIdsAndIterationIds = contentIdsAndIterationIds.iterator();
		// The outer map is keyed by content id and the inner map by iteration id, with the
		// physical id as the value.
		HashMap<String, Map<String,String>> resultMap = new HashMap<>(contentIdsAndIterationIds.size());
		while(itContentIdsAndIterationIds.hasNext()) {
			StringBuilder sb = new StringBuilder();
			sb.append(" select fxPhysicalId,fxContentId,fxIterationId ");
			sb.append("from").append(" ").append(CONTENT_TABLENAME).append(" ").append("where ");
			List<String> parametersValues = new ArrayList<>();
			int cpt=0;
			// Each pair uses two bind values, so stopping at half the cap keeps a statement at 200
			// binds or fewer. For example, 250 pairs run as 100, 100 and 50.
			while(itContentIdsAndIterationIds.hasNext() &&cpt<INLIST_MAX_SIZE/2){
				// Groups after the first are joined with OR, giving "(fxContentId=? AND
				// fxIterationId=?) OR (...)".
				if (cpt>0) {
					sb.append(OR_OPERATOR);
				}
				final VersionControlServices.ContentIdAndIterationId current = itContentIdsAndIterationIds.next();
				sb.append(LEFT_PARENTHESIS);
				sb.append(FIELD_CONTENTID).append(EQUAL_OPERATOR).append("?");
				parametersValues.add(current.getContentId());
				sb.append(AND_OPERATOR);
				sb.append(FIELD_ITERATIONID).append(EQUAL_OPERATOR).append("?");
				parametersValues.add(current.getIterationId());
				sb.append(RIGHT_PARENTHESIS);
				cpt++;
			}
			ConsumerSqlException<ResultSet> consumer = rs -> {		
				// Keyed by content id, then by iteration id, so the same content id in
				// different iterations keeps each physical id.
				resultMap.computeIfAbsent(rs.getString(2), k -> new HashMap<>()).put(rs.getString(3),rs.getString(1));
			};		
			// A fresh builder and parameter list are made for each batch, while all batches write
			// into the same resultMap.
			execSelect(cnx, sb.toString(),parametersValues,consumer);
		}
		return resultMap;
  }
  
/**
 * Binds every parameter as a string and runs the query, calling the consumer once per row in
 * result order. It then logs the elapsed milliseconds and the row count at debug level. Any
 * SQLException, including one thrown by the consumer, is logged with the SQL text and rethrown
 * wrapped in MatrixException.
 */
public static  void execSelect(Connection cnx, String sqlStr, Collection<String> params, ConsumerSqlException<ResultSet> consumer) throws MatrixException{
	  Long time = System.currentTimeMillis();
	  LOGGER.debug("SQL: " + sqlStr);
	  try (PreparedStatement ps = cnx.prepareStatement(sqlStr)) {
	    int paramIdx=1;
	    for(String param:params) {
	    	ps.setString(paramIdx, param);
	    	LOGGER.debug("SQL: ?="+ param);    	
	    	paramIdx++;
	    }
	    ResultSet rs = null;
	    // Hints to the driver to fetch 200 rows per round trip.
	    ps.setFetchSize(200);
	    rs = ps.executeQuery();
	
	    int count =0;
	    while (rs.next()) {
	      consumer.accept(rs);
	      count++;
	    }
	    // The statement is closed on success and on failure; closing it also closes the ResultSet.
	    ps.close();
	    time = System.currentTimeMillis() - time;
	    LOGGER.debug("SQL: select --> ({},{})", time, count);
	  } catch (SQLException sqle) {
		LOGGER.error("SQL FAILED" + sqlStr);
	    throw new MatrixException(sqle); 
	  }
  }
  
  
  /**
   * Lets row lambdas call ResultSet getters that throw SQLException, which execSelect then catches
   * and wraps.
   */
  @FunctionalInterface
  public static interface ConsumerSqlException<T> {
      void accept(T t) throws SQLException;
  }
}
