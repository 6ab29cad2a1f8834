package com.calnera.vplm.dataChecker.Rules;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * DataChecker rule implementation.
 * This rule detects once instantiable Representations that are not directly instantiated
 * and reports them for deletion, along with the status of their BestSoFar.
 */
public class DC_ERR_AGGR_REP_NOINST extends DCRule implements IDCRule {

  /**
   * Private member storing the Representation type name.
   */
  private static final String REP_TYPE = "PLMCoreRepReference";
  /**
   * Private member storing the Instance type name.
   */
  private static final String INST_TYPE = "PLMInstance";
  /**
   * Private Constant for the Vault selection
   */
  private static final String VAULT = "vplm";
  /**
   * Private Attribute selection
   */
  private static final String _PHYSICALID_ = "physicalid";
  /**
   * Private Attribute selection
   */
  private static final String _MAJORID_ = "majorid";
  /**
   * Private Attribute selection
   */
  private static final String _IsBSF_ = "isbestsofar";
  /**
   * Private Attribute selection
   */
  private static final String _MinORDER_ = "minororder";
  /**
   * Private Attribute selection
   */
  private static final String _ATT_IsLastMinor_ = "attribute[PLMReference.V_isLastMinorVersion]";
  /**
   * Private Attribute selection
   */
  private static final String _ATT_IsLastMajor_ = "attribute[PLMReference.V_isLastVersion]";
  /**
   * Private Attribute selection
   */
  private static final String _TO_INST_FROM_MinORDER_ = "to[" + INST_TYPE + "].from." + _MinORDER_;
  /**
   * Action to take
   */
  private static final String _REMOVE_AGGR_REP_NOINST_ = "RemoveAggRepWithNoInst";

  /**
   * Remove Mapping parameter from Rule file
   */
  private static final String PARAM_REMOVE_MAPPING = "RemoveWSMapping";

  /**
   * Action to take in case BSF and last minor and last major.
   */
  private static final String _KEEP_AGGR_REP_BSF_LAST_MINOR_AND_LAST_MAJOR_ = "KeepAggRep_BSF_LastMinor_LastMajor";
  /**
   * Action to take in case BSF and Not a last minor and a last major.
   */
  private static final String _KEEP_AGGR_REP_BSF_NOTLAST_MINOR_AND_LAST_MAJOR_ = "KeepAggRep_BSF_NotLastMinor_LastMajor";
  /**
   * Action to take in case BSF and last minor and Not a last major.
   */
  private static final String _KEEP_AGGR_REP_BSF_LAST_MINOR_AND_NOTLAST_MAJOR_ = "KeepAggRep_BSF_LastMinor_NotLastMajor";
  /**
   * Action to take in case BSF and Not a last minor and Not a last major.
   */
  private static final String _KEEP_AGGR_REP_BSF_NOTLAST_MINOR_AND_NOTLAST_MAJOR_ = "KeepAggRep_BSF_NotLastMinor_NotLastMajor";
  /**
   * Private member storing the Physical id on Rep to be removed
   */
  private Set<String> _removedItems = new HashSet();

  private Set<String> _bsfLastMm       = new HashSet();
  private Set<String> _bsfLastMNotLastm = new HashSet();
  private Set<String> _bsfLastmNotLastM = new HashSet();

  private Set<String> _bsfNotLast = new HashSet();

  /**
   * Represents the number of Representation processed (valid or invalid ones)
   */
  private int _nbRepProcessed = 0;

  /**
   * This is static, so the type name is shared by all instances of this rule and set on each
   * check() call.
   */
  private static String _typeName = "";

  /**
   * Default DC Rule constructor
   */
  public DC_ERR_AGGR_REP_NOINST() {
  }

  /**
   * This method is called to initialize the DC Rule.
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;  INPUT..: . String errorName - Error name
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;   		 . String typeName - type name on which to check
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;   		 . boolean fullCheck - if TRUE, all object of the given type (relL2L not included)
   * <br>&nbsp;&nbsp;&nbsp;&nbsp;                                    		are tested otherwise only modified objects are tested
   * <br>&nbsp;&nbsp;&nbsp;&nbsp; RETURN..: VOID
   * <br>&nbsp;&nbsp;&nbsp;&nbsp; THROW...: VPMDataCheckerException if error occurs
   *
   * @param errorName - Error name
   * @param typeName - type name on which to check
   * @param fullCheck if TRUE, all object of the given type are tested otherwise only modified objects are tested
   * @throws VPMDataCheckerException
   */
  public void init(String errorName, String typeName, boolean fullCheck) throws VPMDataCheckerException {
    super.setErrorName(errorName);
    super.setTypeName(typeName);
    super.setfullCheck(fullCheck);
  }

  /**
   * This method is called to launch the DC Rule checking job.
   *
   * @param context - user context (no transaction active)
   * @param dcBufWriter - Data Checker report stream
   * @throws VPMDataCheckerException
   */
  public void check(Context context, BufferedWriter dcBufWriter) throws VPMDataCheckerException {
    try {
      // Start read transaction
      startReadTransaction(context);
      // If the read transaction did not start, a second start is attempted. If that also fails,
      // the context is shut down and set to null so that the finally block skips resume().
      if (false == context.isTransactionActive()) {
        // Try to start transaction
        context.start(false);
        if (false == context.isTransactionActive()) {
          // Disconnect.
          if (context != null || context.isConnected()) {
            context.shutdown();
          }
          context = null;
          // The global return code is only set when it is still 0, so the first failure code
          // recorded by any rule is kept.
          if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(22);
          MatrixException ex = new MatrixException();
          ex.addMessage("**************************************************************************\n");
          ex.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
          ex.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
          ex.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
          ex.addMessage("**************************************************************************\n");
          ex.printStackTrace();
          throw ex;
        }
      }

      _typeName=getTypeName();
      checkEverything(context, dcBufWriter);

    } catch (MatrixException ex) {
      if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
      ex.printStackTrace(System.err);
      throw new VPMDataCheckerException(ex.getMessage());
    } catch (VPMDataCheckerException vpmEx) {
      if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
      throw vpmEx;
    } finally {
      try {
        // resume() runs on both success and failure. An exception thrown here replaces any
        // exception already propagating from the try block.
        if (context != null) context.resume();
      } catch (MatrixException ex) {
        if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
        ex.printStackTrace(System.err);
        throw new VPMDataCheckerException(ex.getMessage());
      }
    }
  }

  /**
   * This method is called to check the integrity of all involved PLMCoreRepReference.
   *
   * @param context - user context (no transaction active)
   * @param dcBufWriter - Data Checker report stream
   * @throws MatrixException, VPMDataCheckerException
   */
  private void checkEverything(Context context,
                               BufferedWriter dcBufWriter) throws MatrixException,
                                                                  VPMDataCheckerException {
    String repId = null;
    String isBSF = null;
    String majorId = null;
    String minorderRep = null;
    System.out.println("\nDetecting Once instanciable Reps not directly instanciated...");
    StringList slAgg = new StringList(4);
    // 1. Reps Physicalid
    slAgg.add(_PHYSICALID_);
    // 2. Major id
    slAgg.add(_MAJORID_);
    // 3. BSF ?
    slAgg.add(_IsBSF_);
    // 4. MiNOrder
    slAgg.add(_MinORDER_);

    QueryIterator qitRep = null;

    BusinessObjectWithSelectList objRepBSF = null;

    String xmlTNR = System.getenv("DC_ODT_TNR");
    // The where clause selects Reps marked once-instantiable that have no incoming PLMInstance
    // relationship. "~~" is the case-insensitive match.
    String sWherePartCurrent =   " (attribute[" + REP_TYPE + ".V_isOnceInstantiable]~~TRUE)" + " AND " + "(to[" + INST_TYPE + "]~~FALSE) ";
    String sWhere = "";
    // When DC_ODT_TNR is set, its value is appended directly after the base clause with no
    // separator added. It must therefore supply its own leading " AND ..." to form a valid
    // expression.
    if (null != xmlTNR && xmlTNR.length() > 0) sWhere = sWherePartCurrent + xmlTNR;
    else sWhere = sWherePartCurrent;

    if (true == VPMDataChecker.getVerboseMode()) {
      printTime(dcBufWriter, sWhere);
    }
    Query query = new Query();

    // An empty type name from the rule configuration falls back to PLMCoreRepReference. Any other
    // value replaces it as the queried type.
    if (_typeName.equals("")) {
      query.setBusinessObjectType(REP_TYPE);
    }else{
      query.setBusinessObjectType(_typeName);
    }
    query.setVaultPattern(VAULT);
    query.setWhereExpression(sWhere);
    if (true == VPMDataChecker.getVerboseMode()) {
      printTime(dcBufWriter, "Building initial Query");
    }
    try {
      // Objects are fetched in pages of 6000 through the iterator rather than all at once.
      qitRep = query.getIterator(context, slAgg, PAGE_SIZE_FOR_ITER);

      if (true == VPMDataChecker.getVerboseMode()) {
        printTime(dcBufWriter, "Executing Query");
      }
      while (qitRep.hasNext()) {
        if (true == VPMDataChecker.getVerboseMode()) {
          printTime(dcBufWriter, "Processing Object");
        }

        BusinessObjectWithSelect bo = qitRep.next();
        if (null != bo) {
          // Every non-null object counts as processed, including those later excluded for missing
          // data.
          _nbRepProcessed++;
          repId = bo.getSelectData(_PHYSICALID_);
          if (null != repId) {
            if (true == VPMDataChecker.getVerboseMode()) {
              StringBuffer sb = new StringBuffer("Found Representation with physicalid [");
              sb.append(repId);
              sb.append("]");
              printTime(dcBufWriter, sb.toString());
            }

            isBSF = bo.getSelectData(_IsBSF_);
            majorId = bo.getSelectData(_MAJORID_);
            minorderRep =bo.getSelectData(_MinORDER_);

            // All three values must be present and non-empty. Otherwise the Rep is only logged and
            // excluded, and it still counts in _nbRepProcessed.
            if (null != isBSF && isBSF.length() > 0 && null!=majorId && majorId.length()>0 && null != minorderRep && minorderRep.length()>0) {
              // Any Rep already returned by the query has no incoming PLMInstance (see the where
              // clause). If it is itself the BSF, it is reported for removal at once, without any
              // family lookup.
              if (  Boolean.parseBoolean(isBSF)) {
                if (true == VPMDataChecker.getVerboseMode()) {
                  printTime(dcBufWriter, "Representation is BSF. Delete required.");
                }
                writeError(context, dcBufWriter, _REMOVE_AGGR_REP_NOINST_, repId);
              } else {
                if (true == VPMDataChecker.getVerboseMode()) {
                  printTime(dcBufWriter, "Representation is not BSF. Getting BSF...");
                }
                MQLCommand mqlCommand = new MQLCommand();
                // This is only reached for a non-BSF Rep. Its family is looked up by majorid with
                // the BSF selector to find the version whose instances decide the outcome.
                if (mqlCommand.executeCommand(context, "list family majorid $1 selector $2 dump",
                                              new String[] { majorId, "BSF" })) {
                  // The MQL dump is split on commas, and the third field (index 2) is used as the
                  // BSF object id. Fewer than three fields leads to the "Invalid BSF id" branch,
                  // and the Rep is excluded from the report.
                  String[] allFields = mqlCommand.getResult().trim().split(",");
                  if (allFields != null && allFields.length > 2 && allFields[2] != null) {
                    String repIdBSF = allFields[2];

                    // Now get the instance list
                    slAgg = new StringList(4);
                    slAgg.add(_TO_INST_FROM_MinORDER_);
                    // physicalid
                    slAgg.add(_PHYSICALID_);
                    // attribute[PLMReference.V_isLastVersion]
                    slAgg.add(_ATT_IsLastMajor_);
                    // attribute[PLMReference.V_isLastMinorVersion]
                    slAgg.add(_ATT_IsLastMinor_);

                    objRepBSF = BusinessObject.getSelectBusinessObjectData(context, new String[] { repIdBSF }, slAgg);
                    if (objRepBSF != null && objRepBSF.size() == 1) {
                      BusinessObjectWithSelect objRepBSFWithSelect = objRepBSF.get(0);

                      // get the physical ID of the Representation BSF...
                      String physicalRepIdBSF = objRepBSFWithSelect.getSelectData(_PHYSICALID_);
                      String isBSFLastMajor  = objRepBSFWithSelect.getSelectData(_ATT_IsLastMajor_);
                      String isBSFLastMinor  = objRepBSFWithSelect.getSelectData(_ATT_IsLastMinor_);

                      boolean isLastMinor = false;
                      boolean isLastMajor = false;

                      if (null != physicalRepIdBSF && physicalRepIdBSF.length() > 0 && null != isBSFLastMajor
                          && isBSFLastMajor.length() > 0 && null != isBSFLastMinor && isBSFLastMinor.length() > 0) {

                        // Report the BSF according to its last minor / last major status.
                        isLastMinor = Boolean.parseBoolean(isBSFLastMinor);
                        isLastMajor = Boolean.parseBoolean(isBSFLastMajor);

                        // At most one keep action is written per BSF, chosen from its last-minor
                        // and last-major flags. Any value other than a case-insensitive "true"
                        // parses as false. The keep report is skipped entirely when any of the
                        // three values is missing or empty, but the instance check below still
                        // runs.
                        if (isLastMinor && isLastMajor) {
                          if (true == VPMDataChecker.getVerboseMode()) {
                            printTime(dcBufWriter, "Representation BSF is Last minor and Last Major");
                          }
                          writeError(context, dcBufWriter, _KEEP_AGGR_REP_BSF_LAST_MINOR_AND_LAST_MAJOR_, physicalRepIdBSF);
                        } else {
                          if (isLastMinor && !isLastMajor) {
                            if (true == VPMDataChecker.getVerboseMode()) {
                              printTime(dcBufWriter, "Representation BSF is Last minor and Not Last Major");
                            }
                            writeError(context, dcBufWriter, _KEEP_AGGR_REP_BSF_LAST_MINOR_AND_NOTLAST_MAJOR_, physicalRepIdBSF);
                          } else {
                            if (!isLastMinor && isLastMajor) {
                              if (true == VPMDataChecker.getVerboseMode()) {
                                printTime(dcBufWriter, "Representation BSF is Not Last minor and Last Major");
                              }
                              writeError(context, dcBufWriter, _KEEP_AGGR_REP_BSF_NOTLAST_MINOR_AND_LAST_MAJOR_, physicalRepIdBSF);
                            } else{
                              if (true == VPMDataChecker.getVerboseMode()) {
                                printTime(dcBufWriter, "Representation BSF is Not Last minor and Not Last Major");
                              }
                              writeError(context, dcBufWriter, _KEEP_AGGR_REP_BSF_NOTLAST_MINOR_AND_NOTLAST_MAJOR_, physicalRepIdBSF);
                            }
                          }
                        }
                      }

                      // Element 0 of the select keys is taken to be _TO_INST_FROM_MinORDER_, the
                      // first selectable added. This depends on the key order matching insertion
                      // order. It also depends on the key being returned even when the BSF has no
                      // instances, because elementAt(0) on an empty key list would throw.
                      StringList liMinorder = objRepBSFWithSelect.getSelectDataList(objRepBSFWithSelect.getSelectKeys().elementAt(0));
                      if (liMinorder != null && liMinorder.size() > 0) {
                        int i = 0;
                        boolean noInstances = true;
                        // The loop stops at the first match, so a long instance list is scanned
                        // only until one hit.
                        while (i < liMinorder.size() && noInstances) {
                          String instMinorder = liMinorder.get(i);
                          // The Representation counts as instantiated when any instance pointing
                          // at its BSF has the same minor order as the Representation itself. For
                          // example, Rep minororder "2" against instance minororders {"0","2"}
                          // keeps the Rep. The list {"0","1"} marks it for deletion. The instance
                          // value is trimmed but minorderRep is not.
                          if (instMinorder != null && minorderRep.equals(instMinorder.trim())) {
                            noInstances = false;
                          }
                          i++;
                        }
                        if (noInstances) {
                          System.out.println("Representation is not instantiated. Delete required.");
                          writeError(context, dcBufWriter, _REMOVE_AGGR_REP_NOINST_, repId);
                        } else {
                          System.out.println("Representation is instantiated. Keeping it.");
                        }

                      } else{
                        System.out.println("Representation BSF has no Instance. Delete required.");
                        writeError(context, dcBufWriter, _REMOVE_AGGR_REP_NOINST_, repId);
                      }
                    } else {
                      System.out.println("ERROR: getSelectBusinessObjectData on Rep BSF failed. Excluding it.");
                    }
                  } else {
                    System.out.println("ERROR: Invalid BSF id for Representation [" + repId +
                                       "]. Excluding it. Cause=" + mqlCommand.getResult());
                  }
                } else {
                  System.out.println("ERROR: Cannot get BSF id for Representation [" + repId +
                                     "]. Excluding it. Cause=" + mqlCommand.getError());
                }
              }
            } else {
              System.out.println("ERROR: Cannot get mandatory attributes for Representation [" + repId +
                                 "]: isBSF=" + isBSF + " MID=" + majorId + " minOrder=" + minorderRep +". Excluding it.");
            }
          }
        }

      } // end while
    } finally {
      if (qitRep != null) {
        qitRep.close();
      }
      System.out.println();
      System.out.println("========================================================");
      System.out.println("Number of Representations identified and processed=" + _nbRepProcessed);
      System.out.println("========================================================");
    }
  }

  /**
   * This method is called to fix all errors reported by <i>checkEverything()</i> method.
   * <p>
   *     The fix deletes the Representation and, if the rule parameter requests it,
   *     its workspace mapping connections. The transaction is committed at the end.
   * </p>
   *
   * @param context - user context (no transaction active at IN)
   * @param error - DC error to fix
   * @throws VPMDataCheckerException
   */
  public void fix(Context context,
                  DCError error) throws VPMDataCheckerException {
    try {
      try {
        PLMID plmid = new PLMID(error.PLMID);
        Hashtable hError = error.hashError;
        // An error with no values or no ActionToTake is skipped before any transaction is started.
        // The finally block still commits and resumes the context.
        if (true == hError.isEmpty()) {
          // Shunt execution
          return;
        }
        String action = (String)hError.get("ActionToTake");
        if (null == action || true == action.isEmpty()) {
          // Shunt execution
          return;
        }
        startWriteTransaction(context);
        MQLCommand mqlCommand = new MQLCommand();
        mqlCommand.open(context);

        // The workspace mapping connections are deleted only when the rule parameter
        // RemoveWSMapping is "true", ignoring case.
        Hashtable config = getHashRuleValues();
        boolean removeMapping = false;
        if(null != config && config.isEmpty() == false) {
          String mapping = (String) config.get(PARAM_REMOVE_MAPPING);
          if ("true".equalsIgnoreCase(mapping)) {
            removeMapping = true;
          }
        }

        // Only the removal action triggers changes. The keep actions written by checkEverything()
        // are report-only, and fix() simply commits an empty write transaction for them.
        if (_REMOVE_AGGR_REP_NOINST_.equals(action)) {
          // Physical delete
          if (!mqlCommand.executeCommand(context, "delete bus $1", new String[] { plmid.getPid() }) || mqlCommand.getError().length() > 0) {
            if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(23);
            System.err.println("delete bus " + plmid.getPid() + " has FAILED");
            System.err.println(mqlCommand.getError().trim());
          }else{
            if (true == VPMDataChecker.getVerboseMode()) {
              System.out.println("delete bus " + plmid.getPid());
            }
          }
          if(removeMapping) {
            // get connection(s) for the mapping
            Set<String> mappingPid = getMappingPid(context, plmid.getPid());
            for(String mapPid:mappingPid) {
              if (!mqlCommand.executeCommand(context, "delete connection $1", new String[]{mapPid}) || mqlCommand.getError().length() > 0) {
                if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(23);
                System.err.println("delete connection " + mapPid + " has FAILED");
                System.err.println(mqlCommand.getError().trim());
              } else {
                if (true == VPMDataChecker.getVerboseMode()) {
                  System.out.println("delete connection " + mapPid);
                }
              }
            }
          }
          // The MQL command is only closed on the removal path. On the keep paths the command
          // opened above stays open.
          mqlCommand.close(context);
        }

      } catch (MatrixException error2Exception) {
        error2Exception.printStackTrace(System.err);
        if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(17);
        throw new VPMDataCheckerException(error2Exception.getMessage());
      }

    } finally {
      try {
        if (null != context) {
          // The commit happens in finally, so anything already deleted is committed even if a
          // later step threw a MatrixException.
          context.commitWithCheck();
          context.resume();
        }
      } catch (MatrixException commitException) {
        commitException.printStackTrace(System.err);
        if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(18);
        throw new VPMDataCheckerException(commitException.getMessage());
      }
    }
  }

  /**
   * get the mapping pid of the given object
   * @param context
   * @param partID
   * @return pid of the mapping
   * @throws VPMDataCheckerException
   * @throws MatrixException
   */
  private Set<String> getMappingPid(Context context, String partID) throws VPMDataCheckerException, MatrixException {
    Set<String> result = new HashSet<>();
    StringList slAgg = new StringList();
    slAgg.add(_PHYSICALID_);
    RelationshipQuery relQuery = new RelationshipQuery();
    // The mapping entries are matched by the physical id stored in their attribute, which is
    // compared as a quoted string.
    String whereClause = "attribute[VPLMatt/WorkspaceMappingEntry/PHYSICALID] == '" + partID + "'";
    relQuery.setVaultPattern(VAULT);
    relQuery.setWhereExpression(whereClause);
    relQuery.setRelationshipType("VPLMrel/WorkspaceMappingEntry");
    // The page size passed to the iterator here is 0, unlike the 6000 used in checkEverything().
    RelationshipQueryIterator qitr = relQuery.getIterator(context,slAgg,(short)0);
    try {
      while (qitr.hasNext()) {
        RelationshipWithSelect relWithSel = qitr.next();
        String pid = relWithSel.getSelectData(_PHYSICALID_);
        // A set is used, so duplicate connection ids are collapsed before deletion.
        result.add(pid);
      }
    } catch (MatrixException error1Exception) {
      error1Exception.printStackTrace(System.err);
      if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(17);
      throw new VPMDataCheckerException(error1Exception.getMessage());
    } finally {
      qitr.close();
      relQuery.close(context);
    }
    return result;
  }

  /**
   * Private method that writes an error into the DC report
   *
   * @param context - user context
   * @param DCFileOutputStream - Data Checker report stream
   * @param action - action to take
   * @param repPhysicalId - Representation PhysicalId
   * @throws VPMDataCheckerException
   */
  private void writeError(Context context, BufferedWriter DCFileOutputStream, String action, String repPhysicalId) throws VPMDataCheckerException {
    try {
      // Each action has its own set of already reported ids. A BSF shared by several non-BSF
      // Representations is reported once per action. An id is suppressed only when it was
      // already reported with the same action.
      if ((_REMOVE_AGGR_REP_NOINST_.equals(action) && !_removedItems.contains(repPhysicalId)) ||
          (_KEEP_AGGR_REP_BSF_LAST_MINOR_AND_LAST_MAJOR_.equals(action) && !_bsfLastMm.contains(repPhysicalId)) ||
          (_KEEP_AGGR_REP_BSF_LAST_MINOR_AND_NOTLAST_MAJOR_.equals(action) && !_bsfLastmNotLastM.contains(repPhysicalId))||
          (_KEEP_AGGR_REP_BSF_NOTLAST_MINOR_AND_LAST_MAJOR_.equals(action) && !_bsfLastMNotLastm.contains(repPhysicalId))||
          (_KEEP_AGGR_REP_BSF_NOTLAST_MINOR_AND_NOTLAST_MAJOR_.equals(action) && !_bsfNotLast.contains(repPhysicalId)))
         { 
        // The id is recorded in the set matching its action, so a Representation first written
        // with a keep action is still reported if it later comes up for removal.
        if (_REMOVE_AGGR_REP_NOINST_.equals(action)) _removedItems.add(repPhysicalId);
        else if (_KEEP_AGGR_REP_BSF_LAST_MINOR_AND_LAST_MAJOR_.equals(action)) _bsfLastMm.add(repPhysicalId);
        else if (_KEEP_AGGR_REP_BSF_LAST_MINOR_AND_NOTLAST_MAJOR_.equals(action)) _bsfLastmNotLastM.add(repPhysicalId);
        else if (_KEEP_AGGR_REP_BSF_NOTLAST_MINOR_AND_LAST_MAJOR_.equals(action)) _bsfLastMNotLastm.add(repPhysicalId);
        else _bsfNotLast.add(repPhysicalId);
        DCRule.oneMoreErrorFound();
        startWriteError2(DCFileOutputStream);
        // The same physical id fills all four PLMID fields. fix() only reads the pid back through
        // getPid().
        PLMID plmid = new PLMID(repPhysicalId, repPhysicalId, repPhysicalId, repPhysicalId);
        DCFileOutputStream.write("\tPLMID=\"" + plmid.toPLMQLFormat() + "\"\t>\n");
        writeErrorVal(DCFileOutputStream, "ActionToTake", action);
        endWriteError(DCFileOutputStream);
      } else {
        System.out.println("Entity with physicalid=" + repPhysicalId + " already handled...");
      }
    } catch (IOException ex) {
      if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(20);
      ex.printStackTrace(System.err);
    }
  }
}
