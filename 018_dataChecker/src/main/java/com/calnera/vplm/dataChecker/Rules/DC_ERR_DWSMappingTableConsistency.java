/*
 * Checks that workspace reference objects, their mapping tables and the mapping rows tying
 * entities to a workspace agree with each other, and can later delete the rows or tables it
 * flagged. check opens a read transaction and reads an optional workspaceid parameter. With the
 * parameter it checks one workspace's rows. Without it, checkEverything lists every workspace
 * object, matches each mapping table's name against that list, then checks each workspace in turn.
 * Each problem becomes one error record carrying an ActionToTake value, through writeError, which
 * skips ids already written. fix is later called once per record and deletes the connection or
 * business object the action names.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.workspacequery.WorkspaceMappingQuery;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Rule plugged into the checker through DCRule/IDCRule: check writes error records to the report,
 * and fix receives them back one DCError at a time.
 */
public class DC_ERR_DWSMappingTableConsistency
extends DCRule
implements IDCRule
{
  private static final String DWS_BO_TYPE = "ENOWSP_WorkspaceRef";
  private static final String DWS_MappingTable_TYPE = "VPLMtyp/WorkspaceMappingTable";
  private static final String VAULT = "vplm";

  /**
   * Key looked up in the rule's parameter table by check; when it is missing or the table is
   * empty, all workspaces are checked.
   */
  private static final String PARAM_WSID = "workspaceid";

  /**
   * ActionToTake values written into error records; fix compares against the same literal text for
   * the first four, while the two unreferenced actions are not matched there, so fix deletes
   * nothing for them.
   */
  private static final String _REMOVE_MAPPING_TABLE_UNEXISTING_DWS_ = "RemoveMappingTable_UnExistingDWS";
  private static final String _REMOVE_MAPPING_TABLE_ROW_EMPTY_ = "RemoveMappingTable_Row_Empty";
  private static final String _REMOVE_MAPPING_TABLE_ROW_DOUBLON_ = "RemoveMappingTable_Row_Doublon";

  private static final String _REMOVE_MAPPING_TABLE_ROW_UNEXISTING_OBJECT_ = "RemoveMappingTable_Row_UnExistingObject";
  private static final String _UNREFERENCED_BUSINESSOBJECT_ = "UnReferencedBOInTable";
  private static final String _UNREFERENCED_CONNECTION_ = "UnReferencedRELInTable";

  
  /**
   * matches() requires the whole string to be exactly 32 hex characters, so a 36-character dashed
   * UUID or an id with surrounding spaces is rejected.
   */
  private static Pattern UUID_PATTERN =
      Pattern.compile("[A-Fa-f0-9]{32}");

  /**
   * Physicalids already written as errors; created lazily in writeError and cleared at the end of
   * each checkWorkspace, so ids written by checkMappingTablesVsDWS stay until the first workspace
   * check finishes.
   */
  private Set<String> _removedItems;

  private static final short NB_OBJECTS = 200;
	
  /**
   * Stores the rule name, entity type and full-check flag in the base class for later use by the
   * checker.
   */
  public void init(String ruleName, String entity, boolean bDelete)
		  throws VPMDataCheckerException {
    super.setErrorName(ruleName);
    super.setTypeName(entity);
    super.setfullCheck(bDelete);
  }

  public String getErrorName() { return null; }

  /**
   * Pages through every object of the workspace type in the vault and collects its physicalid;
   * objects or ids that come back null are skipped, and an empty list is returned when none exist.
   */
  @SuppressWarnings("rawtypes")
  private List<String> getAllWorkspaceIds(Context iCtx)
  throws MatrixException {
    System.out.println("\nDetecting DWS...");

    StringList dwsSelects = new StringList(1);
    
    dwsSelects.add("physicalid");
      	
    String typePattern = DWS_BO_TYPE; 
    String vaultPattern = VAULT; 
      		  	 
    short objectsPerWindowPage = PAGE_SIZE_FOR_ITER;
    Query foundDWS = null;
    QueryIterator dwsIterator = null;
    List dwsIds = new ArrayList();
      
    foundDWS = new Query();
    foundDWS.setBusinessObjectType(typePattern);
    foundDWS.setVaultPattern(vaultPattern);
    
    dwsIterator =
      foundDWS.getIterator(iCtx, dwsSelects, objectsPerWindowPage);
    while (dwsIterator.hasNext()) {
  	  BusinessObjectWithSelect dwsObject =
  			  dwsIterator.next();
  	  if (null != dwsObject) {
  		  String wsid = dwsObject.getSelectData("physicalid");
  		  if (null != wsid) {
  			  dwsIds.add(wsid);
  			  System.out.println("Found DWS with workspaceid=" + wsid);
  		  }
  	  }
    }
    // Releases the server-side iterator; this runs only when the loop finishes without an
    // exception.
    if (null != dwsIterator) {
  	  dwsIterator.close();
  	  dwsIterator = null;
  	  foundDWS = null;
    }
      
    return dwsIds;
  }


  /**
   * A mapping table's name holds the id of the workspace it belongs to; any table whose name is
   * not in dwsIds gets a removal error keyed by the table's own physicalid. myList starts as a
   * copy of dwsIds and loses each workspace that a table names, so what remains afterwards only
   * produces warnings, not error records.
   */
  @SuppressWarnings("rawtypes")
  private void checkMappingTablesVsDWS(Context iCtx,
                                       List<String> dwsIds,
                                       BufferedWriter writer)
    throws MatrixException, VPMDataCheckerException {
    System.out.println("\nChecking the presence of Mapping Table for these DWS...");
    List<String> myList = new ArrayList<String>(dwsIds);

    StringList mappingTableSelects = new StringList(2);
    
    mappingTableSelects.add("physicalid");
    mappingTableSelects.add("name");
      	
    String typePattern = DWS_MappingTable_TYPE; 
    String vaultPattern = VAULT; 
    Query foundMappingTables = null;
    QueryIterator mappingTableIterator = null;

    foundMappingTables = new Query();
    foundMappingTables.setBusinessObjectType(typePattern);
    foundMappingTables.setBusinessObjectRevision("");
    foundMappingTables.setVaultPattern(vaultPattern);
    foundMappingTables.setExpandType(false);
    short objectsPerWindowPage = PAGE_SIZE_FOR_ITER;
    try {	   
      mappingTableIterator =
        foundMappingTables.getIterator(iCtx, mappingTableSelects, objectsPerWindowPage);
      while (mappingTableIterator.hasNext()) {
    	  BusinessObjectWithSelect mappingTableObject =
    			  mappingTableIterator.next();
    	  if (null != mappingTableObject) {
              String physicalid =
                  mappingTableObject.getSelectData("physicalid");
    		  String workspaceId =
    		  		 mappingTableObject.getSelectData("name"); 
    		  if (null != workspaceId) {
        		System.out.print("Found a Mapping Table referencing DWS with workspaceid=" +
        				workspaceId + " Table id=" + physicalid);
    			  // If two tables name the same existing workspace, both print OK and the second
    			  // remove is a no-op, since the id is already gone from myList.
    			  if (!dwsIds.contains(workspaceId)) {
    				   System.out.println("\tERROR: No such DWS exists");
    				   writeError(iCtx, writer, _REMOVE_MAPPING_TABLE_UNEXISTING_DWS_, physicalid);
              } else {
            	  System.out.println("\tOK. This DWS exists");
            	  myList.remove(workspaceId);
  			  }
   		  }
    	  }
      }
    } finally {
      if (null != mappingTableIterator) {
    	  mappingTableIterator.close();
    	  mappingTableIterator = null;
    	  foundMappingTables = null;
      }
    }

    if (myList.size() > 0) {
        Iterator<String> it = myList.iterator();
        while (it.hasNext()) {
            System.out.println("WARNING: The DWS with workspaceid=" + it.next() +
            " has no Mapping Table...");
        }
    }
  }

  
  /**
   * Writes one error block: start marker, a PLMID built by repeating the physicalid in all four
   * fields, the ActionToTake value and the end marker. A second call with the same id only logs.
   * An IOException is swallowed after setting the global return code to 20, unless an earlier
   * failure already set a code.
   */
  private void writeError(Context context, BufferedWriter writer,
                          String iAction, String plmid)
  throws VPMDataCheckerException {
	  try {
		  if (_removedItems == null) {
			  _removedItems = new HashSet<String>();
		  }

		  if (!_removedItems.contains(plmid)) {
			  _removedItems.add(plmid);
			  startWriteError2(writer);
			  PLMID my = new PLMID(plmid, plmid, plmid, plmid);
			  writer.write("\tPLMID=\"" + my.toPLMQLFormat() + "\"\t>\n");
			  writeErrorVal(writer, "ActionToTake", iAction);
			  endWriteError(writer);
		  } else {
			  System.out.println("Entity with physicalid=" + plmid + " already handled...");
		  }
	  }
	  catch (IOException __IoE)
	  {
		  if(0 == VPMDataChecker.getGlobalRc())
		  {
			  VPMDataChecker.setGlobalRc(20);
		  }
		  __IoE.printStackTrace(System.err);
	  }
  }



  /**
   * Loads all mapping rows of one workspace's table and every business object and connection
   * tagged with that workspace id. It then flags empty rows, duplicate rows, rows pointing at
   * missing entities in statuses 1 to 3, and tagged entities that no row references.
   */
  @SuppressWarnings("rawtypes")
  private void checkWorkspace(Context iCtx,
                              BufferedWriter writer,
                              String iWId)
    throws VPMDataCheckerException, MatrixException
  {
	// Validating first keeps ids that are not 32 hex characters out of the quoted where clauses
	// built below.
	if (!UUID_PATTERN.matcher(iWId).matches()) {
		System.out.println(iWId + " is not a valid workspaceid...");
		return;
	}
	  
	System.out.println("\nChecking the integrity of Mapping Table for DWS with workspaceid=" + iWId);

      StringList mappingSelectList = new StringList();

      String attribute_wsId = null;
      String attribute_status = null;
      String physicalid_mapping = null;

      
      // The PHYSICALID attribute holds the physicalid of the entity a row maps, STATUS holds a
      // numeric state, and originated.generic is used to decide which duplicate row to keep.
      mappingSelectList.add("attribute[VPLMatt/WorkspaceMappingEntry/PHYSICALID]");
      mappingSelectList.add("attribute[VPLMatt/WorkspaceMappingEntry/STATUS]");
      mappingSelectList.add("physicalid");
      mappingSelectList.add("originated.generic");
	  
      // Selects the mapping table whose name equals the workspace id, e.g. ( name ==
      // '0123...ABCD').
      StringBuffer mappingTableWhereClause = new StringBuffer();
      mappingTableWhereClause.append("( ");
      mappingTableWhereClause.append("name == '");
      mappingTableWhereClause.append(iWId);
      mappingTableWhereClause.append("')");

      RelationshipWithSelectList mappingRows =
              new WorkspaceMappingQuery().
                      getMappingRelationships(iCtx,
                                              mappingTableWhereClause,
                                              mappingSelectList);
      
      // An empty table is not an error by itself; the check goes on because entities tagged with
      // this workspace would then have no row.
      if (null == mappingRows || mappingRows.size() == 0) {
    	  System.out.println("\tOK ! The Mapping Table is Empty. Let's see if it has consequences...)");
      }
      
      
      
      // Detection of entities whose workspaceid does not have any Mapping Row
	  StringList selects = new StringList(1);
	  selects.add("physicalid");
     
	  // Keyed by physicalid; the value's runtime type, business object or relationship, later
	  // decides which unreferenced action is written.
	  Map objectsThatShouldBeReferencedInTable = new HashMap();
     
	  Query query = new Query();
	  query.setVaultPattern(VAULT);  
     
     
	  String where = "attribute[PLMEntity.workspaceid] == '" + iWId + "'"; 
	  query.setWhereExpression(where);
	  query.setExpandType(false);

	  QueryIterator qiter = query.getIterator(iCtx, selects, (short) 0); 
  
	  try {	    
		  while (qiter.hasNext()) {
			  BusinessObjectWithSelect busObj = qiter.next();
			  objectsThatShouldBeReferencedInTable.put(busObj.getSelectData("physicalid"), busObj);
		  }
	  } finally {
		  qiter.close();
		  query.close(iCtx);
	  }
	  
	  // Connections carry the workspace id in a different attribute, so they need their own query;
	  // their entries go into the same map as the business objects.
	  RelationshipQuery query2 = new RelationshipQuery();
	  where = "attribute[PLMInstance.workspaceid] == '" + iWId + "'";
      query2.setVaultPattern(VAULT);
      query2.setWhereExpression(where);
      RelationshipQueryIterator qiter2 = query2.getIterator(iCtx, selects, (short) 0);
      try {
          while (qiter2.hasNext()) {
        	  RelationshipWithSelect busObj = qiter2.next();
        	  objectsThatShouldBeReferencedInTable.put(busObj.getSelectData("physicalid"), busObj);
          }
      } finally {
          qiter2.close();
          query2.close(iCtx);
      }
      
     
      // Maps each referenced entity physicalid to the single row kept for it, which is the
      // earliest-originated row seen so far.
      Map updatedMapping = new HashMap();

      // Parsing and checking the mapping table
      int nbOfMappingRows = (null == mappingRows) ? 0 : mappingRows.size();
      for (int ieme = 0; ieme < nbOfMappingRows; ieme++) {
    	  RelationshipWithSelect mappingInfo = mappingRows.get(ieme);
    		physicalid_mapping = mappingInfo.getSelectData("physicalid");
    		System.out.print("Checking Mapping Table row with Id = " +
    				physicalid_mapping + ":\t");
    		attribute_wsId = mappingInfo.getSelectData("attribute[VPLMatt/WorkspaceMappingEntry/PHYSICALID]");
    		// Empty rows are flagged and skipped, so they never enter updatedMapping and cannot
    		// count as a reference.
    		if (null == attribute_wsId || attribute_wsId.length() == 0) {
    		  System.out.println("ERROR: Mapping Table Row is empty");
    		  writeError(iCtx, writer, _REMOVE_MAPPING_TABLE_ROW_EMPTY_, physicalid_mapping);
    		  continue;
    		}
    		RelationshipWithSelect doublon =
    		  (RelationshipWithSelect) updatedMapping.get(attribute_wsId);
    		// Duplicate rows for one entity keep the older one: if the stored row was created at
    		// 10:00 and this one at 09:00, after() is true, this row replaces it and the stored
    		// row is flagged. With equal dates after() is false, so the newer-seen row is flagged.
    		if (null != doublon) {
    		  Date originatedDoublon =
    			  DateFormatUtil.parseGeneric(doublon.getSelectData("originated.generic"));
    		  Date originatedMapping =
    			  DateFormatUtil.parseGeneric(mappingInfo.getSelectData("originated.generic"));
    		  String physicalid_Doublon = doublon.getSelectData("physicalid");
    	      if (originatedDoublon.after(originatedMapping)) {
    	  		updatedMapping.put(attribute_wsId, mappingInfo);
    	        System.out.println("ERROR: Mapping Table Row with id=" +
    	        		physicalid_Doublon + " is a doubloon of " + physicalid_mapping);
    	        writeError(iCtx, writer, _REMOVE_MAPPING_TABLE_ROW_DOUBLON_, physicalid_Doublon);
    	      } else {
    	          System.out.println("ERROR: Mapping Table Row is a doubloon of Row with id=" +
    	        		physicalid_Doublon);
    	          writeError(iCtx, writer, _REMOVE_MAPPING_TABLE_ROW_DOUBLON_, physicalid_mapping);
    	      }
    		} else {
    		  updatedMapping.put(attribute_wsId, mappingInfo);
    		  // Reached only for the first valid row of an entity that is not among the tagged
    		  // business objects or connections found above.
    		  if (null == objectsThatShouldBeReferencedInTable.get(attribute_wsId)) {
        		attribute_status = mappingInfo.getSelectData("attribute[VPLMatt/WorkspaceMappingEntry/STATUS]");
        		// The -42 sentinel matches none of the statuses tested below, so an unparsable
        		// status is printed as invalid and then as OK, with no error record written.
        		int statusAsInt = -42;
        		try {
        		  statusAsInt = Integer.parseInt(attribute_status);
        		} catch (NumberFormatException e) {
        		  System.out.print("ERROR: Mapping Table Row has an invalid status\t");
        		}
        		  
        		// EMPTY, NEW or MODIFIED rows must point to an existing entity
        		if (2 == statusAsInt ||
        			3 == statusAsInt ||
        			1 == statusAsInt) {
        		  System.out.println("ERROR: Mapping Table Row references an object that does not exist " +
        			"(status=" + convertStatus(statusAsInt) + ")");
        		  writeError(iCtx, writer, _REMOVE_MAPPING_TABLE_ROW_UNEXISTING_OBJECT_, physicalid_mapping);
        		} else {
  			      // Statuses 4, 5 and 6 (DELETED, EVENT, ZOMBIE) may point to a missing entity
  			      // without being reported.
  			      System.out.println(" OK !");
        		}
    		  } else {
   			    System.out.println(" OK !");
    		  }
    		}
      }
      // The keys here are entity physicalids, not workspace ids; each tagged entity with no kept
      // row gets an unreferenced error matching its kind.
      Iterator<?> it = objectsThatShouldBeReferencedInTable.keySet().iterator();
      while (it.hasNext()) {
    	  String workspaceId = (String) it.next(); 
        if (null == (RelationshipWithSelect) updatedMapping.get(workspaceId)) {
          if (objectsThatShouldBeReferencedInTable.get(workspaceId) instanceof BusinessObjectWithSelect) {
        	  writeError(iCtx, writer, _UNREFERENCED_BUSINESSOBJECT_, workspaceId);
          } else {
            writeError(iCtx, writer, _UNREFERENCED_CONNECTION_, workspaceId);
          }
        }
      }
      // Clearing lets the next workspace checked by checkEverything report its own ids even if
      // they were already written.
      if (null != _removedItems) {
    	  _removedItems.clear();
      }
  }

  
  /**
   * Entry point: needs an active transaction and gives up with global code 22 when none can be
   * started. Matrix errors become VPMDataCheckerException with code 26, and the context is resumed
   * in finally whatever the outcome.
   */
  @SuppressWarnings("rawtypes")
  public void check(Context iCtx, BufferedWriter writer)
  throws VPMDataCheckerException {
	  try {
		  startReadTransaction(iCtx);
		  
		  if (false == iCtx.isTransactionActive()) {
			  iCtx.start(false);
			  if (false == iCtx.isTransactionActive()) {
				  if (null != iCtx || iCtx.isConnected()) {
					  iCtx.shutdown();
				  }
				  iCtx = null;
				  if (0 == VPMDataChecker.getGlobalRc()) {
					  VPMDataChecker.setGlobalRc(22);
				  }
				  MatrixException __Me = new MatrixException();
				  __Me.addMessage("**************************************************************************\n");
				  __Me.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
				  __Me.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
				  __Me.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
				  __Me.addMessage("**************************************************************************\n");
				  __Me.printStackTrace();
				  throw __Me;
			  }
		  }

		  String workspaceId = null;
		  // Rule parameters come from the base class; only the workspaceid entry is read.
		  Hashtable parameters = getHashRuleValues();
		  if (null != parameters && !parameters.isEmpty()) {
			  workspaceId = (String) parameters.get(PARAM_WSID);
		  }
			  
		  if (null != workspaceId) {
			  checkWorkspace(iCtx, writer, workspaceId);
		  } else {
		  	  checkEverything(iCtx, writer);
		  }
	  }
	  catch (MatrixException __Me)
	  {
		  if(0 == VPMDataChecker.getGlobalRc()) {
			  VPMDataChecker.setGlobalRc(26);
		  }
		  __Me.printStackTrace(System.err);
		  throw new VPMDataCheckerException(__Me.getMessage());
	  }
	  catch(VPMDataCheckerException __VdE)
	  {
		  if(0 == VPMDataChecker.getGlobalRc()) {
			  VPMDataChecker.setGlobalRc(26);
		  }
		  throw __VdE;
	  }
	  finally
	  {
		  try {
			  if (null != iCtx) {
				  iCtx.resume();
			  }
		  } catch (MatrixException __Me) {
			  if(0 == VPMDataChecker.getGlobalRc()) {
				  VPMDataChecker.setGlobalRc(26);
			  }
			  __Me.printStackTrace(System.err);
			  throw new VPMDataCheckerException(__Me.getMessage());
		  }
	  }
  }

  

  /**
   * Order matters: the workspace list is built first, because both the table-name check and the
   * per-workspace row checks iterate over it. Tables naming missing workspaces are only flagged
   * for deletion and their rows are not checked.
   */
  @SuppressWarnings("rawtypes")
  private void checkEverything(Context iCtx, BufferedWriter writer)
  throws MatrixException, VPMDataCheckerException {
	  
      List dwsIds = getAllWorkspaceIds(iCtx);
      System.out.println("Nb Workspaces to check = " + dwsIds.size());
      checkMappingTablesVsDWS(iCtx, dwsIds, writer);
      
      Iterator iter = dwsIds.iterator();
      while (iter.hasNext()) {
          checkWorkspace(iCtx, writer, (String) iter.next());
      }
  }
  
  
  /**
   * Reads ActionToTake from the error. The three row actions delete a connection and the
   * missing-workspace action deletes a business object, using the pid parsed from the record's
   * PLMID; any other action does nothing.
   */
  public void fix(Context iCtx, DCError iError)
  throws VPMDataCheckerException
  {
	  try {
		  PLMID     plmid 	 =	new PLMID(iError.PLMID);
		  
		  Hashtable hashError = iError.hashError;
		  // Returning here skips the MQL work, but the finally block below still runs.
		  if(true == hashError.isEmpty()) {
			  return;
		  }
		  
		  String action = (String)hashError.get("ActionToTake");
		  if (null == action || action.isEmpty()) {
			  return;
		  }
		  
		  startWriteTransaction(iCtx);
		  
		  MQLCommand mql_cmd = new MQLCommand();
		  mql_cmd.open(iCtx);
		  
          String objectTypeToDelete = null;
          boolean needDeletion = true;
		  
		  if ("RemoveMappingTable_Row_Empty".equals(action) ||
			  "RemoveMappingTable_Row_Doublon".equals(action) ||
			  "RemoveMappingTable_Row_UnExistingObject".equals(action)) {
			  // Physicalid=Relationship ID
			  objectTypeToDelete = "connection";
		  } else if ("RemoveMappingTable_UnExistingDWS".equals(action)) {
			  // Physicalid=Business Object Id
			  objectTypeToDelete = "businessobject";
		  } else {
			  needDeletion = false;
		  }
		  
		  if (needDeletion) {
			  // The id is passed as the $1 argument of executeCommand rather than being
			  // concatenated into the command text.
			  String command = "delete " + objectTypeToDelete + " $1";
			  boolean bst = mql_cmd.executeCommand(iCtx, command,
					  new String[]{plmid.getPid()});
			  // A failed delete is logged and sets code 23 but is not thrown, so the transaction
			  // is still committed in finally.
			  if(false == bst || mql_cmd.getError().length() != 0) {
				  if (0 == VPMDataChecker.getGlobalRc()) {
					  VPMDataChecker.setGlobalRc(23);
				  }
				  System.err.println("delete " + objectTypeToDelete + " " + plmid.getPid() + " has FAILED");
				  System.err.println(mql_cmd.getError().trim());
			  } else {
				  if (true == VPMDataChecker.getVerboseMode()) {
					  System.out.println("delete " + objectTypeToDelete + " " + plmid.getPid());
				  }
			  }
			  // The MQL session is closed only when a delete was attempted.
			  mql_cmd.close(iCtx);
		  }
	  }
	  catch (MatrixException __Me) {
		  __Me.printStackTrace(System.err);
		  if (0 == VPMDataChecker.getGlobalRc()) {
			  VPMDataChecker.setGlobalRc(17);
		  }
		  throw new VPMDataCheckerException(__Me.getMessage());
	  } finally {
		  try {
			  if (null != iCtx) {
				  iCtx.commitWithCheck();
				  iCtx.resume();
			  }
		  } catch (MatrixException __Me) {
			  __Me.printStackTrace(System.err);
			  if (0 == VPMDataChecker.getGlobalRc()) {
				  VPMDataChecker.setGlobalRc(18);
			  }
			  throw new VPMDataCheckerException(__Me.getMessage());
		  }
	  }
  }
  
  /**
   * Turns a row status number into a label used only in log messages; check reaches it only with
   * 1, 2 or 3, and any value outside 1 to 6 reads UNKNOWN.
   */
  private static String convertStatus(int status) {
	  switch (status) {
	  case 1:
		  return "EMPTY";
	  case 2:
		  return "NEW";
	  case 3:
		  return "MODIFIED";
	  case 4:
		  return "DELETED";
	  case 5:
		  return "EVENT";
	  case 6:
		  return "ZOMBIE";
	  default:
		  return "UNKNOWN";
	  }
  }


}
