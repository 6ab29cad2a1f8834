/*
 * Finds business objects or relationships of the rule's dictionary type whose description is
 * empty, reports each one, and can later write the reported expected value into that description.
 * check resolves the type through the dictionary and the mapping manager. Mapping pattern 0 runs a
 * business-object query and pattern 2 a relationship query; both can be narrowed by the DC_ODT_TNR
 * environment variable. Each hit goes to the matching writeError overload, which records the
 * external ID as ExpectedValue. fix takes a DCError's PLMID and expected value and runs an MQL
 * modify inside a write transaction that it commits and resumes. Return codes go through
 * VPMDataChecker.setGlobalRc only while the global code is still 0, so the first failure's code is
 * the one kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;

import java.io.BufferedWriter;
import java.io.IOException;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class  DC_ERR_JAVA_CUSTOM_02
  extends DCRuleIRPC implements IDCRule {

  /**
   * Selectable for the entity external ID: used in the business-object where clause and read back
   * in the entity writeError.
   */
  private static final  String BO_EXTID_ATT = "attribute[PLMEntity.PLM_ExternalID]" ;
  /**
   * Relationship counterpart of BO_EXTID_ATT, used in the relationship where clause and read in
   * the relationship writeError.
   */
  private static final  String CO_EXTID_ATT = "attribute[PLMInstance.PLM_ExternalID]" ;

  /**
   * Select form of the relationship description attribute, used only inside where clauses.
   */
  private static final  String CO_DESC_ATT = "attribute[PLMInstance.V_description]" ;
  /**
   * Bare attribute name of the same description, passed to "mod connection" in fix, where the
   * attribute[...] select syntax is not used.
   */
  private static final  String CO_DESC_NAME = "PLMInstance.V_description";

  /**
   * Page size given to the relationship iterator; the business-object branch uses
   * PAGE_SIZE_FOR_ITER instead.
   */
  private static final short NB_OBJECTS = 200;

  public
  DC_ERR_JAVA_CUSTOM_02() {
    super();
  }

  /**
   * Stores the error and type names before super.init(), so the base initialisation runs with both
   * already set.
   */
  public void
  init( String errorNameIn, String vplmTypeNameIn, boolean isExternal )
  throws VPMDataCheckerException
  {
    super.setErrorName(errorNameIn);
    super.setTypeName(vplmTypeNameIn);
    super.init();
  }

  public String getErrorName()
  {
    return null;
  }

  /**
   * Runs one query for the configured type and reports every hit through writeError; the query
   * kind follows the entity mapping pattern.
   */
  public void
  check( Context ctx, BufferedWriter log)
  throws VPMDataCheckerException {

    if( true == VPMDataChecker.getVerboseMode()) {
      printTime(log, " start check");
    }

    // An empty or null type name is only logged here; the dictionary lookup further down decides
    // whether the check goes on.
    String vplmTymeName = getTypeName() ;
    if( null == vplmTymeName ||
        vplmTymeName.length() <= 0) {
      printTime(log, " vplmTymeName null or empty.");
    }

    IVPLMCoreDictionary dico = this._dicoMgr.getDictionary();
    IVPLMCoreDictionaryType dicoType = null;
    String  m1TypeName  = "";
    String  m1TypeQuery = "";

    // writeError reads type, physicalid, logicalid, majorid, organization, project, owner and the
    // external ID from each hit, so those values come through this select list.
    StringList  detectSelectList = this.getDetectSelectList();

    // A missing variable becomes "" so the isEmpty tests below choose the unfiltered query. For
    // example, DC_ODT_TNR=ABC adds a "~~ '*ABC*'" match on the external ID.
    String tnr_odt_name = System.getenv("DC_ODT_TNR");
    if (null==tnr_odt_name){
        tnr_odt_name = "";
    }
    if( true == VPMDataChecker.getVerboseMode()) {
      StringBuffer st = new StringBuffer("check: tnr_odt_name=>");
      st.append(tnr_odt_name);
      st.append("<=");
      printTime(log, st.toString(),3);
    }

    // DC_ERR_JAVA_CUSTOM_02 : Description empty for ODTs
    String ruleTypeNameToApply = getTypeName();
    if( true == VPMDataChecker.getVerboseMode()) {
      StringBuffer st = new StringBuffer("check: ruleTypeNameToApply=>");
      st.append(ruleTypeNameToApply);
      st.append("<=");
      printTime(log, st.toString());
    }

    if( true == VPMDataChecker.getVerboseMode()) {
      StringBuffer st = new StringBuffer("check: vplmTymeName=>");
      st.append(vplmTymeName);
      st.append("<=");
      printTime(log, st.toString(),3);
    }

    String sys_tnr_odt_query_predicat  = "";

    // Stores the same name back, as the trailing note says, so later calls to getTypeName see the
    // type that was checked.
    this.setTypeName( vplmTymeName ); // <vplmTymeName> is the <ruleTypeNameToApply>

    //Dictionnary WS Type
    dicoType  = dico.getType(VPMDataChecker.getCtx(), vplmTymeName );
    if( dicoType == null )         {
      StringBuffer st = new StringBuffer("The dictype is null for vplmTymeName = " + vplmTymeName);
      System.err.println(st);
      return;
    }

    Mapping              entityMapping       = null;
    String               mappingPattern      = "";

    // An unmapped entity also ends the check quietly: the message is built but never printed.
    entityMapping = this._mappingManager.getEntityMapping( VPMDataChecker.getCtx(), dicoType);
    if( null == entityMapping ) {
      StringBuffer st = new StringBuffer("The Entity named ");
      st.append(dicoType.getName(VPMDataChecker.getCtx()));
      st.append(" is not mapped in Matrix Database !!!!");
      return;
    }
    // Pattern 0 gives an M1 business type name and pattern 2 an M1 relationship name; that name
    // becomes the query's type. Any other pattern returns without querying.
    switch( entityMapping.getPattern(VPMDataChecker.getCtx()) ) { // full delegation
      case 0 :
        mappingPattern  = "VPLM_CLASS";
        Mapping_VPLM_CLASS   mappingClass =(Mapping_VPLM_CLASS)entityMapping;
        m1TypeName = mappingClass.getM1Type(VPMDataChecker.getCtx()).getName();
        break;

      case 2 :         // Relation entity management
        mappingPattern = "VPLM_REL";
        Mapping_VPLM_REL     mappingRel = (Mapping_VPLM_REL)entityMapping;
        m1TypeName = mappingRel.getM1Relationship(VPMDataChecker.getCtx()).getName();
        break;

     default :
       return;
    } // end of switch

    if (mappingPattern.equals("VPLM_CLASS") ){
      QueryIterator relIt = null;
      Query query = null;

      String query_string = "";
      try {

        {
          // Without the filter the clause is " description == '' ", a test on the basic
          // description field. With the filter it also demands an external ID containing the given
          // text.
          if (tnr_odt_name.isEmpty()) {
            query_string = " description == '' ";
          }else{
            query_string = " ( "+ BO_EXTID_ATT + " ~~  '*" +tnr_odt_name +"*' ) AND (description == '') ";
          }
          if( true == VPMDataChecker.getVerboseMode()) {
            printTime(log, query_string);
          }

          if( true == VPMDataChecker.getVerboseMode()) {
            printTime(log, m1TypeName);
          }

          query = new Query();
          query.setBusinessObjectType(m1TypeName);
          query.setWhereExpression(query_string);  
          
          // The transaction check after startReadTransaction retries with a read-only
          // ctx.start(false). If that also fails, the context is shut down, the code becomes 22
          // and a MatrixException is thrown. The catch below then leaves 22 in place because the
          // code is no longer 0, and finally skips resume because ctx is now null.
          startReadTransaction(ctx);
           
          if( false == ctx.isTransactionActive() ) {
            ctx.start(false);

            if (false == ctx.isTransactionActive() ) {
              if (null != ctx || ctx.isConnected()){
                ctx.shutdown();
              }
              ctx = null;

              if( 0 == VPMDataChecker.getGlobalRc() ) {
                VPMDataChecker.setGlobalRc(22);
              }
              MatrixException me = new MatrixException();
              me.addMessage("**************************************************************************\n");
              me.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
              me.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
              me.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
              me.addMessage("**************************************************************************\n");
              me.printStackTrace();
              throw me;
            }
          }

          if( true == VPMDataChecker.getVerboseMode()) {
            printTime(log, "check: before query.getIterator", 3);
          }
          // Pages through the matches with the detect selects; each one goes to the
          // BusinessObjectWithSelect overload of writeError.
          relIt = query.getIterator(ctx, detectSelectList, PAGE_SIZE_FOR_ITER);
          if( true == VPMDataChecker.getVerboseMode()) {
            printTime(log, "check: after  query.getIterator", 3);
          }

          BusinessObjectWithSelect busObjectWithSelectItr = null;
          while( relIt.hasNext() ) {
            busObjectWithSelectItr = relIt.next();
            this.writeError(ctx, log, busObjectWithSelectItr);
          }

          // Closing and nulling here keeps the finally block from closing the iterator a second
          // time.
          if( relIt != null ) {
            relIt.close();
            relIt = null;
          }


        }
      } // end of try
      catch (MatrixException e) {
        // A query failure records 26 unless an earlier code is set, then is rethrown as a
        // VPMDataCheckerException so the caller sees it.
        if( 0 == VPMDataChecker.getGlobalRc() ) {
          VPMDataChecker.setGlobalRc(26);
        }
        e.printStackTrace(System.err);
        throw new VPMDataCheckerException(e.getMessage());
      }
      catch (VPMDataCheckerException e) {
        if( 0 == VPMDataChecker.getGlobalRc() ) {
          VPMDataChecker.setGlobalRc(26);
        }
        throw e;
      }
      finally {
        // Runs on success and on failure: it closes any open iterator and resumes the context so
        // the transaction is released.
        if( null != relIt) {
          relIt.close();relIt= null;
        }

        try {
          if( null != ctx ) {
            ctx.resume();
          }
        } catch (MatrixException me) {
          if( 0 == VPMDataChecker.getGlobalRc() ) {
            VPMDataChecker.setGlobalRc(26);
          }
          me.printStackTrace(System.err);
          throw new VPMDataCheckerException(me.getMessage());
        }
      }

    } else if (mappingPattern.equals("VPLM_REL") ){
      RelationshipQueryIterator relIt = null;
      Query                     query = null;
      // Fill the Query with the required parameters
      RelationshipQuery relQuery = new RelationshipQuery();

      String query_string = null;
      StringList iteratorValues = new StringList();

      try {
        {
          if (tnr_odt_name.isEmpty()) {
            // With no ODT filter this tests CO_DESC_ATT, the attribute fix() writes for
            // relationships.
            query_string = " " + CO_DESC_ATT + " == '' ";
          }else{
            // The relationship filter tests the PLMInstance external ID and description
            // attributes, not the business-object ones.
            query_string = " ( "+ CO_EXTID_ATT + " ~~  '*" +tnr_odt_name +"*' )  AND ( " + CO_DESC_ATT + " == '')";
          }

          if( true == VPMDataChecker.getVerboseMode()) {
            printTime(log, query_string);
          }

          if( true == VPMDataChecker.getVerboseMode()) {
            printTime(log, m1TypeName);
          }

          relQuery.setRelationshipType(m1TypeName);
          relQuery.setWhereExpression(query_string);
          // "*" matches relationships in every vault.
          relQuery.setVaultPattern("*");
          startReadTransaction(ctx);

          // NB_OBJECTS (200) hits per page; each hit goes to the RelationshipWithSelect overload
          // of writeError.
          relIt = relQuery.getIterator(ctx, detectSelectList, NB_OBJECTS , iteratorValues);
          RelationshipWithSelect busObjectWithSelectIn = null;

          while( relIt.hasNext() ) {
            busObjectWithSelectIn = relIt.next();
            this.writeError(ctx, log, busObjectWithSelectIn);
          }

          if( relIt != null ) {
            relIt.close();
            relIt =null;
          }
        }
      }
      catch( Throwable  e) {
        if( 0 == VPMDataChecker.getGlobalRc() ) {
          VPMDataChecker.setGlobalRc(27);
        }
        e.printStackTrace();
      }
      finally {
        if( null != relIt) {
          relIt.close();relIt= null;
        }

        // Resumes the context after the relationship query, whether it succeeded or not; a failure
        // here records 26 and is thrown.
        try {
          if( null != ctx ) {
            ctx.resume();
          }
        } catch (MatrixException me) {
          if( 0 == VPMDataChecker.getGlobalRc() ) {
            VPMDataChecker.setGlobalRc(26);
          }
          me.printStackTrace(System.err);
          throw new VPMDataCheckerException(me.getMessage());
        }
      }
    }


    if( true == VPMDataChecker.getVerboseMode()) {
      printTime(log, " end check");
    }
  }

  /**
   * Writes one report record for a business-object hit. A null log records 12 and throws before
   * anything is read.
   */
  @Override
  protected void
  writeError( Context ctx, BufferedWriter log, BusinessObjectWithSelect busObjectWithSelectIn )
  throws VPMDataCheckerException{ // for PLMEntity
    //startWriteError()/ endWriteError() is placed just before writing  to file
    if( null == log ) {
      if( 0 == VPMDataChecker.getGlobalRc() ) {
        VPMDataChecker.setGlobalRc(12);
      }
      throw new VPMDataCheckerException("no file opened for writing");
    }

    // Every field starts as "" and is then replaced by the selected value.
    String sType="",sPhysicalID="",sLogicalID="",sMajorID="", sPlmExternalID="",
           sV_Owner="",sOranization="",sProject="";
    try
    {
      sType             = busObjectWithSelectIn.getSelectData("type");
      sPhysicalID       = busObjectWithSelectIn.getSelectData("physicalid");
      sLogicalID        = busObjectWithSelectIn.getSelectData("logicalid");
      sMajorID          = busObjectWithSelectIn.getSelectData("majorid");
      sOranization      = busObjectWithSelectIn.getSelectData("organization");
      sProject          = busObjectWithSelectIn.getSelectData("project");
      sV_Owner          = busObjectWithSelectIn.getSelectData("owner");
      sPlmExternalID    = busObjectWithSelectIn.getSelectData(BO_EXTID_ATT);

      if( true == VPMDataChecker.getVerboseMode()) {
        StringBuffer st = new StringBuffer("writeError: sPlmExternalID=>");
        st.append(sPlmExternalID);
        st.append("<=");
        printTime(log, st.toString(), 3);
      }

      // Maps the M1 type back to its dictionary type. With modeler "M" and type "T",
      // sScTypeModeler is "M/T", which is the type part of the PLMID.
      IVPLMCoreDictionaryType dictype = DCMappingMngt.mapM1Type(sType);
      String  sScType      = dictype.getName(VPMDataChecker.getCtx());

      // add modeler name in front of the type
      String sScTypeModeler = dictype.getModeler(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx())+"/"+dictype.getName(VPMDataChecker.getCtx());

      // A record is written, and the error counted, only when all three identifiers are non-empty;
      // otherwise only a note goes to the log.
      if( 0 < sPhysicalID.length() && 
          0 < sLogicalID.length() && 
          0 < sMajorID.length() ) {

          PLMID    ws  = new PLMID(sScTypeModeler, sPhysicalID, sLogicalID, sMajorID);
          
          // The counter is raised before the record is written, so an IOException during writing
          // still leaves the error counted.
          this.oneMoreErrorFound();

          this.startWriteError(log);
          // Record layout: ExpectedValue (the external ID), PLMID, TYPE, then the optional fields,
          // closed by "\t>". fix reads ExpectedValue back as the value to store.
          log.write("\tExpectedValue=\"");
          log.write(normalize(sPlmExternalID));
          log.write("\"\n");

          log.write("\tPLMID=\"" + ws.toPLMQLFormat() + "\"\n");

          log.write("\tTYPE=\"" + normalize(sScType) + "\"\n");

          // Optional fields are left out entirely when they are null or empty, not written as
          // empty quotes.
          if (null != sPlmExternalID && sPlmExternalID.length() > 0) {
            log.write("\tPLM_ExternalID=\"" + normalize(sPlmExternalID) + "\"\n");
          }

          if (null != sV_Owner && sV_Owner.length() > 0) {
            log.write("\tV_Owner=\"" + normalize(sV_Owner) + "\"\n");
          }
          if (null != sOranization && sOranization.length() > 0) {
            log.write("\tV_organization=\"" + normalize(sOranization) + "\"\n");
          }
          if (null != sProject && sProject.length() > 0) {
            log.write("\tV_project=\"" + normalize(sProject) + "\"\n");
          }

          log.write("\t>\n");

          this.endWriteError(log);
      }
      else {
    	  printTime(log, "Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
      }

    }
    catch (IOException e)  {
      if( 0 == VPMDataChecker.getGlobalRc() ) {
        VPMDataChecker.setGlobalRc(20);
      }
      e.printStackTrace(System.err);
      throw new VPMDataCheckerException(e.getMessage());
    }
  }

  /**
   * Relationship version of the record writer. It differs in using mapM1Rel, the PLMInstance
   * external ID, and reporting missing identifiers only on stdout in verbose mode.
   */
  @Override
  protected void
  writeError( Context ctx, BufferedWriter log, RelationshipWithSelect busObjectWithSelectIn )
  throws VPMDataCheckerException{ // for PLMInstance
    //startWriteError()/ endWriteError() is placed just before writing  to file
    if( null == log ) {
      if( 0 == VPMDataChecker.getGlobalRc() ) {
        VPMDataChecker.setGlobalRc(12);
      }
      throw new VPMDataCheckerException("no file opened for writing");
    }

    String sType="",sPhysicalID="",sLogicalID="",sMajorID="", sPlmExternalID="",
           sV_Owner="",sOranization="",sProject="";
    try
    {
      sType             = busObjectWithSelectIn.getSelectData("type");
      sPhysicalID       = busObjectWithSelectIn.getSelectData("physicalid");
      sLogicalID        = busObjectWithSelectIn.getSelectData("logicalid");
      sMajorID          = busObjectWithSelectIn.getSelectData("majorid");
      sOranization      = busObjectWithSelectIn.getSelectData("organization");
      sProject          = busObjectWithSelectIn.getSelectData("project");
      sV_Owner          = busObjectWithSelectIn.getSelectData("owner");
      sPlmExternalID    = busObjectWithSelectIn.getSelectData(CO_EXTID_ATT);

      PLMID    ws  = null;
      String   sScType  = null;

      // Relationship M1 names are mapped through mapM1Rel, since mapM1Type applies to business
      // types.
      IVPLMCoreDictionaryType dictype = DCMappingMngt.mapM1Rel(sType);
      sScType  = dictype.getName(VPMDataChecker.getCtx());


      String sScTypeModeler = dictype.getModeler(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx())+"/"+dictype.getName(VPMDataChecker.getCtx());

      // Same rule as for entities: a record needs a physical, a logical and a major ID.
      if( 0 < sPhysicalID.length() && 
          0 < sLogicalID.length() && 
          0 < sMajorID.length() ) {
          ws  = new PLMID(sScTypeModeler, sPhysicalID, sLogicalID, sMajorID);

          this.oneMoreErrorFound();

          this.startWriteError(log);
          log.write("\tExpectedValue=\"");
          log.write(normalize(sPlmExternalID));
          log.write("\"\n");

          log.write("\tPLMID=\"" + ws.toPLMQLFormat() + "\"\n");

          log.write("\tTYPE=\"" + normalize(sScType) + "\"\n");

          if (null != sPlmExternalID && sPlmExternalID.length() > 0) {
            log.write("\tPLM_ExternalID=\"" + normalize(sPlmExternalID) + "\"\n");
          }

          if (null != sV_Owner && sV_Owner.length() > 0) {
            log.write("\tV_Owner=\"" + normalize(sV_Owner) + "\"\n");
          }
          if (null != sOranization && sOranization.length() > 0) {
            log.write("\tV_organization=\"" + normalize(sOranization) + "\"\n");
          }
          if (null != sProject && sProject.length() > 0) {
            log.write("\tV_project=\"" + normalize(sProject) + "\"\n");
          }

          log.write("\t>\n");

          this.endWriteError(log);
      }
      else {
        // Here the note about missing identifiers is not written to the log and appears only in
        // verbose mode.
        if( true == VPMDataChecker.getVerboseMode()) {
          System.out.println("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
        }
      }

    }
    catch (IOException e)  {
      if( 0 == VPMDataChecker.getGlobalRc() ) {
        VPMDataChecker.setGlobalRc(20);
      }
      e.printStackTrace(System.err);
      throw new VPMDataCheckerException(e.getMessage());
    }
  }


  /**
   * Writes the error's expected value into the description of the object named by its PLMID. A
   * null or empty expected value does nothing.
   */
  public void
  fix(Context ctx, DCError errorIn)
  throws VPMDataCheckerException {

    // The physical ID from this PLMID (getPid) is the MQL target below.
    PLMID    wsid = new PLMID(errorIn.PLMID);

    String foValue = errorIn.getExpectedValue();

    if( null != foValue && 
        false == foValue.isEmpty()) {

      IVPLMCoreDictionary dico = this._dicoMgr.getDictionary();
      IVPLMCoreDictionaryType dicoType = null;

      // Uses the single type set through init, so fix must run on the same rule instance
      // configuration as check.
      String vplmTypeListItr =  this.getTypeName();// normaly no loop on types

      dicoType  = dico.getType(VPMDataChecker.getCtx(), vplmTypeListItr);
      // A missing dictionary type or mapping returns without changing anything and without setting
      // a return code.
      if (dicoType == null)
      {
         StringBuffer st = new StringBuffer("The dictype is null for vplmTypeListItr = " + vplmTypeListItr);
         return;
      }

      Mapping mapping = null;
      String mappingPattern = null;
      
      mapping = this._mappingManager.getEntityMapping(VPMDataChecker.getCtx(), dicoType);

      if (null == mapping)
      {
         StringBuffer st = new StringBuffer("The Entity named ");
         st.append(dicoType.getName(VPMDataChecker.getCtx()));
         st.append(" is not mapped in Matrix Database !!!!");
         return;
      }

      // Repeats check's pattern choice so the fix targets a business object for pattern 0 and a
      // connection for pattern 2.
      switch (mapping.getPattern(VPMDataChecker.getCtx()))
      {
        case 0 :
          {
            mappingPattern  = "VPLM_CLASS"; //<=> IPLMEntity
            break;
          }
        case 2 :
          {
            mappingPattern  = "VPLM_REL";
            break;
          }
       default :
         return;
      }

        if (mappingPattern.equals("VPLM_CLASS") )
        {
          // Business objects keep this value in the basic description field, the field the entity
          // query tests.
          String       attrName      = "description";

          try {
            {
              // The write transaction is opened before the command; finally commits it on every
              // path, including after a MatrixException.
              startWriteTransaction( ctx );
              String busObjStr =wsid.getPid(); 

              matrix.db.MQLCommand cmd = new matrix.db.MQLCommand();
              cmd.open(ctx);

              // Values go in as $1..$3 parameters: physical ID P and value V give "mod bus P
              // description V". Success needs a true return and empty error text; otherwise 23 is
              // recorded and the MQL error is printed, but no exception is raised.
              if(  cmd.executeCommand(ctx, "mod bus $1 $2 $3 ", new String[]{busObjStr, attrName, foValue}) && 
                   0 == cmd.getError().length()) {
        
                if( true == VPMDataChecker.getVerboseMode()) {
                  System.err.println("mod bus " + busObjStr + 
                                     " " + attrName +" " +
                                     foValue );
                }
              }
              else{ // rc=!0 or error detected
                 
                if( 0 == VPMDataChecker.getGlobalRc() ) {
                  VPMDataChecker.setGlobalRc(23);
                }
                System.err.println("mod bus " + busObjStr + 
                                   " " + attrName +" " +
                                   foValue + " has FAILED" );
                System.err.println(cmd.getError().trim());
              }  // end of if-else mod bus

              cmd.close(ctx);

            }
          }
          catch (MatrixException e)
          {
            e.printStackTrace(System.err);
            if( 0 == VPMDataChecker.getGlobalRc() ) {
              VPMDataChecker.setGlobalRc(17);
            }
            throw new VPMDataCheckerException(e.getMessage());
          }
          finally
          {
            // commitWithCheck comes before resume; a failure in either records 18 and replaces any
            // exception already in flight.
            try  {
              if( null != ctx ) {
                ctx.commitWithCheck();
                ctx.resume();
              }
            } catch (MatrixException e) {
              e.printStackTrace(System.err);
              if( 0 == VPMDataChecker.getGlobalRc() ) {
                VPMDataChecker.setGlobalRc(18);
              }
              throw new VPMDataCheckerException(e.getMessage());
            }
          }
        } //  if (mappingPattern.equals("VPLM_CLASS")
        else if (mappingPattern.equals("VPLM_REL") )
        {
          // Relationships store the value in the PLMInstance description attribute, which the
          // relationship query tests.
          String       attrName      = CO_DESC_NAME;

          try {
            {
            startWriteTransaction( ctx );

            String busObjStr =wsid.getPid();
            matrix.db.MQLCommand cmd = new matrix.db.MQLCommand();
            cmd.open(ctx);

            // Same parameter binding, with "mod connection" applied to the connection's physical
            // ID.
            if(  cmd.executeCommand(ctx, "mod connection $1 $2 $3 ", new String[]{busObjStr, attrName, foValue}) && 
                 0 == cmd.getError().length()) {

              if( true == VPMDataChecker.getVerboseMode()) {
                System.err.println("mod connection " + busObjStr + 
                                   " " + attrName +" " +
                                   foValue );
              }
            }
            else{ // rc=!0 or error detected
              if( 0 == VPMDataChecker.getGlobalRc() ) {
                VPMDataChecker.setGlobalRc(23);
              }
              System.err.println("mod connection " + busObjStr + 
                                 " " + attrName +" " +
                                 foValue + " has FAILED" );
              System.err.println(cmd.getError().trim());
            }  // end of if-else mod connection

            cmd.close(ctx);        
            }
          }
          catch (MatrixException e)
          {
            e.printStackTrace(System.err);
            if( 0 == VPMDataChecker.getGlobalRc() ) {
              VPMDataChecker.setGlobalRc(17);
            }
            throw new VPMDataCheckerException(e.getMessage());
          }
          finally
          {
            // Same commit-then-resume order as the business-object branch, with 18 recorded on
            // failure.
            try  {
              if( null != ctx ) {
                ctx.commitWithCheck();
                ctx.resume();
              }
            } catch (MatrixException e) {
            	e.printStackTrace(System.err);
              if( 0 == VPMDataChecker.getGlobalRc() ) {
                VPMDataChecker.setGlobalRc(18);
              }
              throw new VPMDataCheckerException(e.getMessage());
            }
          }
        }
        // end of rule
    } // end of if expected value not empty

  } // end of fix
}
