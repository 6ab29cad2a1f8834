/*
 * Finds the business objects or relationships of one type that match a configured where clause,
 * and repairs a reported item according to a delete mode. check builds the effective where clause,
 * optionally narrowed by the DC_ODT_TNR environment variable. It then opens a read transaction and
 * walks a paged query, writing one error per hit. fix takes one DCError and resolves its physical
 * id. Inside a write transaction it either runs an MQL attribute modify or re-queries the item by
 * physical id and hands it to inherited delete helpers. The transaction is committed only when the
 * body finished, and failures set the global return code only while it is still zero.
 */
package com.calnera.vplm.dataChecker;

import com.calnera.plmql.cmd.PLMID;

import java.io.BufferedWriter;
import java.util.Hashtable;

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

/**
 * Interface rule driven by an MQL where clause.
 * Detect: business objects or relationships matching the where clause.
 * Fix: depending on the delete mode, modify an attribute (MODIFY_ATT_VALUE)
 * or delete references / instances (DELETE, DELETE_REFERENCES, DELETE_INSTANCES, DELETE_ALL).
 */
public class DCRuleIRPCMQL extends DCRuleIRPC {
    /**
     * Compared case-insensitively in fix; a value other than MODIFY_ATT_VALUE, DELETE,
     * DELETE_REFERENCES, DELETE_INSTANCES or DELETE_ALL makes fix return without doing anything.
     */
    private final String _deleteMode;
    /**
     * Used alone by check, or ANDed after the external ID filter when DC_ODT_TNR is set.
     */
    private final String _detectWhereClause;
    /**
     * Attribute name and value passed to the MQL modify command; only the MODIFY_ATT_VALUE
     * branches of fix read them.
     */
    private final String _attributeToModify;
    private final String _attributeValue;
  
    // external ID selectables used to restrict detection to the DC_ODT_TNR objects
    private static final String EXTID_ATT_PLMENTITY   = "attribute[PLMEntity.PLM_ExternalID]";
    /**
     * The filter ORs this with the entity selectable, so a match on either external ID attribute
     * is enough.
     */
    private static final String EXTID_ATT_PLMINSTANCE = "attribute[PLMInstance.PLM_ExternalID]";
 

    /**
     * Constructor without attribute modification.
     */
    public DCRuleIRPCMQL(final String adminobjectKind, final String m1TypeName, final String where_clause,
    					 final boolean isScope, final String deleteMode,  final Hashtable<String,String> selectableList) {
    	super(adminobjectKind, m1TypeName, selectableList);

    	_detectWhereClause = where_clause;
    	_deleteMode = deleteMode;
    	// Attribute name and value stay empty here; only MODIFY_ATT_VALUE fixes read them.
    	_attributeToModify = "";
    	_attributeValue = "";
    }
    /**
     * Constructor with the attribute and value to set in MODIFY_ATT_VALUE mode.
     */
    public DCRuleIRPCMQL(final String adminobjectKind, final String m1TypeName, final String where_clause,
     final boolean isScope, final String deleteMode, final String attributeToModify, final String attributeValue, 
     final Hashtable<String,String> selectableList){
        super(adminobjectKind, m1TypeName, selectableList);

        _detectWhereClause = where_clause;
        _deleteMode = deleteMode;
        _attributeToModify = attributeToModify;
        _attributeValue = attributeValue;
    }

    /**
     * Detects the bo or rel using the where clause and writes an error for each one found.
     *
     */
     public void check(final Context context, final BufferedWriter bw) throws VPMDataCheckerException {

         // optional filter on the external ID, taken from DC_ODT_TNR
        final String tnr_odt_name = System.getenv("DC_ODT_TNR");
        if(true == VPMDataChecker.getVerboseMode()){
            printTime(bw,"DCRuleIRPCMQL check: tnr_odt_name=>"+ tnr_odt_name+"<");
        }

        String where_clause = "";
        // An unset or empty variable keeps the detect clause unchanged. With DC_ODT_TNR=ABC the
        // result is " ( (attribute[PLMInstance.PLM_ExternalID] ~~  '*ABC*') ||
        // (attribute[PLMEntity.PLM_ExternalID] ~~  '*ABC*') ) AND (<detect clause>)". The
        // parentheses around the detect clause stop its own OR terms from binding with the filter.
        if(null != tnr_odt_name && tnr_odt_name.length()>0){

            where_clause = " ( (" 
                            + EXTID_ATT_PLMINSTANCE      
                            + " ~~  '*"
                            + tnr_odt_name 
                            +  "*')"
                            + " || ("
                            + EXTID_ATT_PLMENTITY
                            + " ~~  '*"
                            + tnr_odt_name 
                            +  "*') )"
                            + " "
                            + "AND"
                            + " ("
                            + _detectWhereClause
                            +")";
        }else{
            where_clause = this._detectWhereClause;
        }

        if(true == VPMDataChecker.getVerboseMode()){
            printTime(bw,"DCRuleIRPCMQL check: whereClause=>"+where_clause+"<");
            printTime(bw,"DCRuleIRPCMQL check: this.getAdminObjectKind()=>"+ getAdminObjectKind()+"<");
            printTime(bw,"DCRuleIRPCMQL check: getM1TypeName()=>"+ getM1TypeName()+"<");
        }
        // Dispatch on the admin object kind. PATH and UNDEFINED print a message and return without
        // an error or return code; any other kind does nothing.
        if (this._adminobjectKind.equals(AdminObjectKind.TYPE)) { 
            QueryIterator boI = null;
             try { 

                // The read transaction is opened before the query, and initIDSetLists runs once
                // per check before any writeError call.
                startReadTransaction(context);
                initIDSetLists();
                final Query query = new Query();
                query.setBusinessObjectType(getM1TypeName());
                query.setWhereExpression(where_clause);
               
                if(true == VPMDataChecker.getVerboseMode()){
                    printTime(bw,"DCRuleIRPCMQL check: before BO getIterator", 2);
                }
                // The iterator fetches PAGE_SIZE_FOR_ITER rows per page with the inherited detect
                // select list, so results are streamed rather than loaded at once.
                boI = query.getIterator(context, getDetectSelectList(), PAGE_SIZE_FOR_ITER);
                
                if(true == VPMDataChecker.getVerboseMode()){
                    printTime(bw,"DCRuleIRPCMQL check: after  BO getIterator", 2);
                }
                while (boI.hasNext()) {
                    final BusinessObjectWithSelect boWS = boI.next();

                    if (true == VPMDataChecker.getVerboseMode()){
                        System.out.println("DCRuleIRPCMQL check: check BO id= "+boWS.getSelectData("id"));
                        System.out.flush();
                    }
                    // One error is written for each matching object; an empty result writes
                    // nothing.
                    writeError(context, bw, boWS);
                }
           } catch (final MatrixException e) {
            	e.printStackTrace(System.err);
                if (0 == VPMDataChecker.getGlobalRc()) {
                    VPMDataChecker.setGlobalRc(15);
                }
                throw new VPMDataCheckerException("DCRuleIRPCMQL: check setGlobalRc = 15", e);
            } catch (final VPMDataCheckerException e) {
                throw e;
            } 
            finally {
                if (null != boI) {
                  boI.close();
                }
            }
        	
        } else if ( this._adminobjectKind.equals(AdminObjectKind.RELATIONSHIP)) {
            RelationshipQueryIterator relQueryIter = null;
            try {
                startReadTransaction(context);
                initIDSetLists();
                
                // Same flow as the business object branch, but with a relationship query
                // restricted to the relationship type.
                final RelationshipQuery query = new RelationshipQuery();
                query.setRelationshipType(getM1TypeName());
                query.setWhereExpression(where_clause);

                final StringList selectList = getDetectSelectList();
                if(true == VPMDataChecker.getVerboseMode()){
                    System.out.println("DCRuleIRPCMQL check: before Relationship getIterator");
                    System.out.flush();
                }
                relQueryIter = query.getIterator(context, selectList, PAGE_SIZE_FOR_ITER);
              
                if(true == VPMDataChecker.getVerboseMode()){
                    System.out.println("DCRuleIRPCMQL check:  after Relationship getIterator");
                    System.out.flush();
                }
                while (relQueryIter.hasNext()) {
                    final RelationshipWithSelect relWithSelect = relQueryIter.next();
                    	if (true == VPMDataChecker.getVerboseMode()){
                            System.out.println("DCRuleIRPCMQL check: check RELATIONSHIP id= "+relWithSelect.getSelectData("id"));
                            System.out.flush();
                        }
                        writeError(context, bw, relWithSelect);
                    }
            } catch (final MatrixException e) {
            	e.printStackTrace(System.err);
                if (0 == VPMDataChecker.getGlobalRc()) {
                    VPMDataChecker.setGlobalRc(16);
                }
                throw new VPMDataCheckerException("DCRuleIRPCMQL: check: setGlobalRc(16)", e);
            } catch (final VPMDataCheckerException e) {
                e.printStackTrace();
                throw e;
            } finally {
                if (null != relQueryIter) {
                    relQueryIter.close();
                }
            }

        } else if (this._adminobjectKind.equals(AdminObjectKind.PATH)) {
        	System.err.println("DCRuleIRPCMQL:  check: PATH admin object kind not yet supported!");
            return;
        }
        else if(this._adminobjectKind.equals(AdminObjectKind.UNDEFINED)){ 
            System.err.println("DCRuleIRPCMQL:  check: UNDEFINED admin object kind not yet supported!");
            return;
        }
    }
    /**
     * Fixes the business object or relationship according to the delete mode.
     */
    public void fix(final Context context, final DCError dcError) throws VPMDataCheckerException {
    	// to return with no error if no fix
    	if (false == this._deleteMode.equalsIgnoreCase("DELETE_REFERENCES") 		// no fix
    			            && false == this._deleteMode.equalsIgnoreCase("MODIFY_ATT_VALUE")
    			            && false == this._deleteMode.equalsIgnoreCase("DELETE_ALL")
    			            && false == this._deleteMode.equalsIgnoreCase("DELETE")
    			            && false ==this._deleteMode.equalsIgnoreCase("DELETE_INSTANCES")) {
    		  return;
    	}
     	if(true == VPMDataChecker.getVerboseMode() && VPMDataChecker.getTraceLevel()>2){
    		System.out.println("DCRuleIRPCMQL:fix start.");
    	} 
        // The PLMID text from the error is parsed once; its getPid value is the physical id used
        // by every branch below.
        final PLMID plmid = new PLMID(dcError.PLMID);
        QueryIterator boi = null;
        RelationshipQueryIterator reli = null;
        // Stays true until the last statement of the try block, and the finally block uses it to
        // choose between abort and commit.
        boolean failed = true;


        try {
            startWriteTransaction(context);
            if (this._adminobjectKind.equals(AdminObjectKind.TYPE)) {    	// DT = TYPE

                if (true == this._deleteMode.equalsIgnoreCase("MODIFY_ATT_VALUE")) {  

                	startWriteTransaction(context);
                	final MQLCommand mql = new MQLCommand();
                	mql.open(context);
                	// The command substitutes physical id, attribute name and value for $1, $2 and
                	// $3. A false return or any non-empty error text counts as failure. That
                	// failure sets code 23 and logs but does not throw, so failed still becomes
                	// false and the transaction is committed.
                	if ( mql.executeCommand(context, "mod bus $1 $2 $3 ",
                		                    new String[]{plmid.getPid(), this._attributeToModify, this._attributeValue}) == false
                		|| mql.getError().length() != 0) {
                		if( 0 == VPMDataChecker.getGlobalRc()){
                			VPMDataChecker.setGlobalRc(23);
                		}
                		System.out.println("ATTRIBUTE: mod bus " + plmid.getPid() + " >" +this._attributeToModify+ "<  >"+this._attributeValue + "< has FAILED");
                		System.err.println(mql.getError().trim());

                	} 
                	else{
                		if(true == VPMDataChecker.getVerboseMode()){
                			System.out.println("ATTRIBUTE: mod bus " + plmid.getPid() + " >" +this._attributeToModify+ "<  >"+this._attributeValue + "<");
                		}
                	}
                	mql.close(context);
                }
                else {      // for  _deleteMode.equalsIgnoreCase("DELETE") , DELETE_REFERENCES, etc 

                    // The physical id is quoted into an exact match; for a pid A1B2 the clause is
                    // physicalid == 'A1B2'. No type is set on the query.
                    final String wc = "physicalid == \'" + plmid.getPid() + "\'";   

                    final Query query = new Query();
                    query.setWhereExpression(wc);

                    final StringList selectList = new StringList();
                    selectList.add("id");
                    // Besides the id, each result carries the targets of the V_Owner port and
                    // connection relationships, available to deleteReferencesFromBWS.
                    selectList.add("from[VPLMrel/PLMPort/V_Owner].to.id");
                    selectList.add("from[VPLMrel/PLMConnection/V_Owner].to.id");
                    boi = query.getIterator(context, selectList, PAGE_SIZE_FOR_ITER);

                    while (boi.hasNext()) {
                        final BusinessObjectWithSelect boWS = boi.next();

                        // DELETE_INSTANCES does not match here, so for a type rule the query runs
                        // but nothing is deleted.
                        if (true ==  this._deleteMode.equalsIgnoreCase("DELETE")
                            || true ==  this._deleteMode.equalsIgnoreCase("DELETE_REFERENCES")
                            || true ==  this._deleteMode.equalsIgnoreCase("DELETE_ALL")) {     // delete a business object
                                deleteReferencesFromBWS(context, boWS);
                        }
                    }
                    // Closed and nulled inside the try so the catch and finally blocks do not
                    // close it a second time.
                    boi.close();
                    boi = null;
                }
            } else if (this._adminobjectKind.equals(AdminObjectKind.RELATIONSHIP)) {   // DT = RELATIONSHIP

            	if (true == this._deleteMode.equalsIgnoreCase("MODIFY_ATT_VALUE")) {

            		startWriteTransaction(context);
            		final MQLCommand mql = new MQLCommand();
            		mql.open(context);
            		// Same parameter substitution and failure handling as the business object
            		// modify, using the connection command instead.
            		if ( mql.executeCommand(context, "mod connection $1 $2 $3 ",
            				new String[]{plmid.getPid(), this._attributeToModify, this._attributeValue}) == false
            				|| mql.getError().length() != 0) {
            			if( 0 == VPMDataChecker.getGlobalRc()){
            				VPMDataChecker.setGlobalRc(23);
            			}
            			System.out.println("mod connection " + plmid.getPid() + " >" +this._attributeToModify+ "<  >"+this._attributeValue + "< has FAILED");
            			System.err.println(mql.getError().trim());    
            		} 
            		else{
            			if(true == VPMDataChecker.getVerboseMode()){
            				System.out.println("ATTRIBUTE: mod connection " + plmid.getPid() + " >" +this._attributeToModify+ "<  >"+this._attributeValue + "<");
            			}
            		}
            		mql.close(context);
            	}
            	else{
            		// Relationships are looked up by the same exact physical id match, selecting
            		// only the id.
            		final String wc = "physicalid == \'" + plmid.getPid() + "\'";

            		final RelationshipQuery query = new RelationshipQuery();
            		query.setWhereExpression(wc);

            		final StringList selectList = new StringList();
            		selectList.add("id");
            		reli = query.getIterator(context, selectList, PAGE_SIZE_FOR_ITER);

            		while (reli.hasNext()) {
            			final RelationshipWithSelect relWithSelect = reli.next();

            			// DELETE_REFERENCES does not match here, so for a relationship rule it
            			// leaves the data unchanged.
            			if (true == this._deleteMode.equalsIgnoreCase("DELETE")
            					|| true ==  this._deleteMode.equalsIgnoreCase("DELETE_INSTANCES")
            					|| true ==  this._deleteMode.equalsIgnoreCase("DELETE_ALL")   ) {     // delete instance end point from connections
            				deleteInstancesFromRWS(context, relWithSelect);
                       }
            		}
            		reli.close();
            		reli = null;
            	}
            }
            // Reached only when no exception left the try block, including after a failed MQL
            // modify.
            failed = false;
        } 
        catch (final MatrixException matrixException) {
        	matrixException.printStackTrace(System.err);

        	if ( boi != null ) { 
        		boi.close(); 
        		boi = null; 
        	} 
        	if ( reli != null ) { 
        		reli.close(); 
        		reli = null; 
        	}
            if (0 == VPMDataChecker.getGlobalRc()) {
                VPMDataChecker.setGlobalRc(17);
             }
            throw new VPMDataCheckerException(matrixException.getMessage());
        } finally {
            try {
                // With a null context, neither the iterators are closed nor the transaction ended.
                if (null != context) {

                    if ( boi != null ) { 
                    	boi.close(); 
                    	boi = null; 
                    } 
                    if ( reli != null ) { 
                    	reli.close(); 
                    	reli = null; 
                    }
                    // The transaction is aborted when the fix did not complete and committed otherwise;
                    // a failure there sets return code 18 if still zero and throws, replacing any
                    // exception already in flight.
                    if (failed) {
                        context.abort();
                    } else {
                        context.commitWithCheck();
                    }
                }
            } catch (final MatrixException e) {
            	e.printStackTrace(System.err);
            	if (0 == VPMDataChecker.getGlobalRc()) {
            		VPMDataChecker.setGlobalRc(18);
            	}
                throw new VPMDataCheckerException(e.getMessage());
            }
        }

    }
}
