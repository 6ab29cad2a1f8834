/*
 * Finds PLMReference objects that wrongly claim to be the last version of their version family,
 * and clears that flag. check opens a read transaction and hands over to checkFamilies.
 * checkFamilies queries the vplm vault for objects with a versionid, sorted by versionid and then
 * majororder, and splits the sorted stream into runs of equal versionid. Each run goes to
 * checkLastVersionIsUnique, which writes a PLMID error line for every member except the last whose
 * V_isLastVersion is true. fix turns such a PLMID back into a physical id, sets the attribute to
 * false with an MQL mod bus command, then commits and resumes.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Check that for each Family, there is only 1 object which corresponds to last
 * version 
 * Error generated; for this Family, each object that « has last version » 
 * except the best one.
 * fix : set « has last version » to false
 * 
 */


public class DC_ERR_UniqueLastVersion extends DCRule implements IDCRule {
	
	private static final String VAULT="vplm";
	private static final String BO_TYPE = "PLMReference";	
	/**
	 * Used only to narrow the query to an external-ID prefix when DC_ODT_TNR is set.
	 */
	private static final String BO_EXTID_ATT="attribute[PLMEntity.PLM_ExternalID]";
	private static final String ISLASTVERSION_ATT="PLMReference.V_isLastVersion";
	/**
	 * Selectable form of the last-version flag. checkLastVersionIsUnique compares its value with
	 * true, ignoring case.
	 */
	private static final String ISLASTVERSION_ATT_SELECT="attribute["+ISLASTVERSION_ATT+"]";
	private String				 _outputFileName = null;
	
	
	/**
	 * Initializes the rule.
	 * 
	 * @param errorName
	 *            error identifier
	 * @param type
	 *            error type
	 * @param fullCheck
	 *            full check
	 */
	public void init(String errorName, String type, boolean fullCheck) throws VPMDataCheckerException {
		// transfer parameters to super
		super.setErrorName( errorName );
		super.setTypeName( type );
		super.setfullCheck( fullCheck );
	}

	/*
	 * getErrorName *
	 * 
	 * Always returns null.
	 * 
	 * @return null.
	 */
	public String getErrorName() {
		return null;
	}

    	
	public void check(Context inContext, BufferedWriter inBWriter) throws VPMDataCheckerException {

		try {
			startReadTransaction( inContext );
			// If no read transaction is active, one more read-only start is tried. If that also
			// fails, the context is shut down and nulled so the finally block skips resume, and
			// code 22 is raised.
			if( false == inContext.isTransactionActive() ) {
				inContext.start(false);
				if( false == inContext.isTransactionActive() ) {
					if( null != inContext || inContext.isConnected() ) {
						inContext.shutdown();
					}
					inContext = null;
					if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 22 ); }
					MatrixException noTransactionEx = new MatrixException();
					noTransactionEx.addMessage("**************************************************************************\n");
					noTransactionEx.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
					noTransactionEx.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
					noTransactionEx.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
					noTransactionEx.addMessage("**************************************************************************\n");
					noTransactionEx.printStackTrace();
					throw noTransactionEx;
				}
			}

			// checkFamilies does all the reading and error writing. Its MatrixException and
			// VPMDataCheckerException get code 26 here when no code is set yet.
			checkFamilies( inContext, inBWriter );
		} catch (MatrixException mqlex) {
			if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 26 ); }
			mqlex.printStackTrace(System.err);
			throw new VPMDataCheckerException(mqlex.getMessage());
		} catch (VPMDataCheckerException ex) {
			if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 26 ); }
			throw ex;
		} finally {
			try {
				if( null != inContext ) {
					inContext.resume();
				}
			} catch (MatrixException e) {
				if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 26 ); }
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			}
		}
	}


	public void fix(Context inContext, DCError inError) throws VPMDataCheckerException {
		

		try {

			// inError.PLMID is parsed back into a PLMID, and only its physical id is used to
			// address the object.
			PLMID plmid = new PLMID(inError.PLMID);
				String oid = plmid.getPid();
				
				// mod bus <pid> PLMReference.V_isLastVersion false ;
				String mqlExec = "mod bus "+oid+" "+ISLASTVERSION_ATT+" false ;";				
				startWriteTransaction( inContext );
				MQLCommand mqlCommand       = new MQLCommand();
				mqlCommand.open( inContext );
				boolean executeCommand = mqlCommand.executeCommand( inContext, "mod bus $1 $2 false ;", new String[] { oid, ISLASTVERSION_ATT } );
				String error = mqlCommand.getError();

				// Verify the result
				if (executeCommand && error.length() == 0) {
					if( true == VPMDataChecker.getVerboseMode()) {
						System.out.println(mqlExec);
					}
				}
				else {
					// A failed command sets code 23 and is only logged, not thrown.
					if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 23 ); }
					System.err.println(mqlExec + " has FAILED" );
					System.err.println( error.trim() );
				}
				mqlCommand.close( inContext );

		} catch (MatrixException e1) {
			e1.printStackTrace(System.err);
			if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 17 ); }
			throw new VPMDataCheckerException(e1.getMessage());
		} finally {
			try {
				if( null != inContext ) {
					// Commit and then resume run on every exit, including after a failed command.
					// A failure here throws with code 18.
					inContext.commitWithCheck();
					inContext.resume();
				}
			} catch (MatrixException e2) {
				e2.printStackTrace(System.err);
				if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 18 ); }
				throw new VPMDataCheckerException(e2.getMessage());
			}
		}	
		
	}
	
	
	

	/**
	 * Query for all Business Objects Type PLMReference in VAULT sorted on VERSIONID attribute
	 * Create an array list with each versions family
	 * - check the isLastversion attribute is unique
	 */

	public void checkFamilies(  Context inContext, BufferedWriter inBWriter ) throws MatrixException, VPMDataCheckerException {
		
		QueryIterator boItr = null;
		 PrintStream out = System.out;
		 try {

	         Query query = new Query();
	         query.setBusinessObjectType( BO_TYPE );
	         query.setVaultPattern( VAULT );
	         query.setWhereExpression( "versionid != \"\"" );

	         String external_id = System.getenv("DC_ODT_TNR");
	         // When DC_ODT_TNR is set and non-empty, it replaces the where clause, so only objects
	         // whose external ID begins with its value are checked.
	         if( null != external_id && external_id.length() > 0 ) {
	        	 // When DC_ODT_TNR is set, this where clause is added to the versionid filter.
	        	 query.setWhereExpression( "versionid != \"\" && ( "+BO_EXTID_ATT+" ~~  '"+external_id+"*' )  ");
	         }

	         StringList selectables = new StringList();
	         selectables.add( "id" );
	         selectables.add( "physicalid" );
	         selectables.add( "logicalid" );
	         selectables.add( "majorid" );
	         selectables.add( "type" );
	         selectables.add( "versionid" );
	         selectables.add( "majororder" );
	         selectables.add( "minororder" );
	         selectables.add( ISLASTVERSION_ATT_SELECT );


	         // Ascending majororder puts the highest major version of each family last.
	         // checkLastVersionIsUnique treats that object as the one allowed to be last version.
	         StringList orderBy = new StringList();
	         orderBy.add( "+versionid" );
	         orderBy.add( "+majororder" );
	         	         
	         int pageSize = 100;
	         
	        
	         int NB_SIGNATURES_PER_CMD = 1;

	         int nbTreatedInst = 0 ;
	         int familyIdx = 0;
	         out.print("Starting query\n");	         
	         boItr = query.getIterator(  inContext, selectables, (short)pageSize, orderBy );
	         out.print("End of query\n");

	         
	         ArrayList<BusinessObjectWithSelect> aBoWsLst = new ArrayList<BusinessObjectWithSelect>();
	         String currentVaid = "";

	         // The inner loop reads the iterator to its end, so for a non-empty result the outer
	         // body runs once, and its first object opens the first family.
	         while (boItr.hasNext()) {
	        	 // start a new family
	        	 aBoWsLst.clear();
	        	 BusinessObjectWithSelect boWs = boItr.next();
	        	 currentVaid= boWs.getSelectData("versionid");
	        	 nbTreatedInst++;
	        	 aBoWsLst.add(boWs); // for first instance
	        	 familyIdx=0;
				 // Trace for versionids A, A, B: both A objects are collected, B triggers the
				 // check of [A, A] and starts [B], and the end of input then checks [B].
				 while (boItr.hasNext()) {
		        	boWs = boItr.next();
		        	nbTreatedInst++;
		        	String newVaid = boWs.getSelectData("versionid");
		        	if( newVaid.equals(currentVaid)) { // same family
		        		aBoWsLst.add(boWs);
		        		familyIdx++;
		        	} else {	 
		        		// we pass to next family, check the previous one
		        		
		        		this.checkLastVersionIsUnique(aBoWsLst, inBWriter);
		        		
		        		aBoWsLst.clear();
		        		// and initiate the new one
	        			currentVaid= newVaid;
	        			aBoWsLst.add(boWs); // for first instance found of new family	        			
	        			familyIdx=0;   

		        	}
				 }//end for each instance
        		// check last family family for this query
        		if( !boItr.hasNext()) {
	    			this.checkLastVersionIsUnique(aBoWsLst, inBWriter);
        		}
	         }

	         boItr.close();
	         
	         // Commit and end the query
	         inContext.commit();
	         out.print("### object treated : "+nbTreatedInst+"\n");
	         out.flush();
	         if( out != System.out) {
		   	     out.close();
	         }

	         
		     } catch (Exception ex) {
		         // Any failure, including an IOException from writing an error, closes the
		         // iterator, aborts the transaction and is rethrown as VPMDataCheckerException.
		         if (boItr != null)
		         {
		        	 boItr.close();
		         }
		         
		         inContext.abort();
		         ex.printStackTrace();
		         throw new VPMDataCheckerException(ex.getMessage());
		     }
		 }

	
	
	/**
	 * @param aBoWsLst
	 * @throws IOException 
	 * @throws VPMDataCheckerException 
	 */
	void checkLastVersionIsUnique(
			ArrayList<BusinessObjectWithSelect> aBoWsLst, BufferedWriter inBWriter) throws VPMDataCheckerException, IOException {
		
		// The loop stops before the last element, so a family's last object is never reported.
		// With majororders 1, 2, 3 flagged true, false, true, only the object at majororder 1 is
		// reported. A one-object family reports nothing.
		for( int i=0; i< aBoWsLst.size()-1;i++) {
			BusinessObjectWithSelect boWs = aBoWsLst.get(i);
			if( boWs != null) {
				String islastVersion = boWs.getSelectData(ISLASTVERSION_ATT_SELECT);
				if( islastVersion.equalsIgnoreCase("true")) {
			        
					// startWriteError2 and endWriteError wrap the PLMID line. The PLMID built from
					// type, physicalid, logicalid and majorid is the value that fix parses back.
					startWriteError2( inBWriter );
					PLMID outPLMID = new PLMID(boWs.getSelectData("type"),
							boWs.getSelectData("physicalid"), 
							boWs.getSelectData("logicalid"),
							boWs.getSelectData("majorid"));
					inBWriter.write("\tPLMID=\"" + outPLMID + "\"\t" + ">\n");
					endWriteError( inBWriter );
				}
			}
			
		}

	}


	
}
