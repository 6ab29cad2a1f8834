/*
 * Finds PLMReference business objects in the vplm vault whose V_VersionID attribute differs from
 * their basic versionid, writes one report entry per object, and can later copy the reported
 * versionid back into the attribute. check opens a read transaction, builds and runs the query,
 * and hands each hit to writeError, which emits an XML-like entry between startWriteError and
 * endWriteError. fix reads an entry's PLMID and VALUE back and applies an MQL modify inside a
 * write transaction. Every error path sets the shared global return code only when it is still
 * zero, so the first recorded code is kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.MappingManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

// **************************************************************************** //
/** class DC_ERR_JAVA_VERSIONID_ATB_BASIC
 *
 * Class describing errors detected when the V_VersionID attribute of a
 * PLMReference differs from its basic versionid.
 *
 */
// **************************************************************************** //
public class DC_ERR_JAVA_VERSIONID_ATB_BASIC extends DCRuleIRPC implements IDCRule {

	// ***************************************************************** //
	// CONSTANTS 
	// ***************************************************************** //

	private static final String BO_TYPE               = MappingManager.nameMapping() ? "VPLMtyp/PLMReference"                   : "PLMReference" ;
	/**
	 * The attribute name depends on whether name mapping is active; with mapping off it is
	 * "PLMReference.V_VersionID".
	 */
	private static final String BO_VERSIONID_ATT      = MappingManager.nameMapping() ? "VPLMatt/PLMReference/V_VersionID"       : "PLMReference.V_VersionID" ; 
	/**
	 * Select expression for the attribute value, e.g. "attribute[PLMReference.V_VersionID]"
	 * without mapping; it is used both in the where clause and when reading each result.
	 */
	private static final String BO_VERSIONID_ATT_SEL  = "attribute[" + BO_VERSIONID_ATT + "]"; 
	/**
	 * Basic selectable that the attribute is compared against in the query and whose value is
	 * written as VALUE in the report.
	 */
	private static final String BO_VERSIONID_BASIC    = "versionid" ; 

	private static final short NB_OBJECTS         = 200 ;

	
	// ***************************************************************** //
	// METHODS
	// ***************************************************************** //
	
	// ----------------------------------------------------------------- //
	// Initialisation of the rule 
	// ----------------------------------------------------------------- //

	public void 
	init (String name, String tnr, boolean isInterActive) throws VPMDataCheckerException
	{

		// Initialise _errorName and _typeName
		super.setErrorName (name);
		// The tnr argument is stored as the type name; the name filter used by check comes from
		// the environment instead.
		super.setTypeName (tnr);
		
		// Initialise Rule IDC_RULE
		super.init ();
	}


	public String
	getErrorName ()
	{ 
		return null; 
	}


	// ----------------------------------------------------------------- //
	// Detect the references whose V_VersionID differs from versionid 
	// ----------------------------------------------------------------- //

	public void 
	check (Context ctx, BufferedWriter bf)  throws VPMDataCheckerException
	{
		QueryIterator objects = null ;
		
		String  where_expr    = null ;

		// Optional name pattern taken from the environment; when it is unset or empty the query
		// covers every PLMReference in the vault.
		String tnr = System.getenv("DC_ODT_TNR");
		
		try {

			// ----------------------------------------------------------------- //
			// 1 - Transaction initialisation
			// ----------------------------------------------------------------- //

			startReadTransaction (ctx);

			// If the read transaction did not become active, one more start is tried; if that also
			// fails, the context is dropped, code 22 is recorded when no code is set yet, and the
			// warning is thrown as a MatrixException so the catch below converts it.
			if (false == ctx.isTransactionActive()) {
				ctx.start (false);
				if (false == ctx.isTransactionActive()) {
					if (null != ctx || ctx.isConnected()) {
						ctx.shutdown ();
					}
					ctx = null ;
					if (0 == VPMDataChecker.getGlobalRc ()) {
						VPMDataChecker.setGlobalRc (22);
					}
					MatrixException me = new MatrixException ();
					me.addMessage ("**************************************************************************\n");
					me.addMessage ("****** WARNING: Application server resources may be too low!!       ******\n");
					me.addMessage ("****** WARNING: It is impossible to start a new transaction.        ******\n");
					me.addMessage ("****** WARNING: Try to increase application server init parameters. ******\n");
					me.addMessage ("**************************************************************************\n");
					me.printStackTrace ();
					throw me ;
				}
			}

			// ----------------------------------------------------------------- //
			// 2 - Query's construction and traversal of objects found
			// ----------------------------------------------------------------- //

			StringList sl = new StringList () ;
			// Selectables fetched with each object: physicalid, logicalid, majorid and type build
			// the PLMID in the report, and versionid supplies the value to report.
			sl.add ("physicalid");
			sl.add ("logicalid");
			sl.add ("majorid");
			sl.add ("type");
			sl.add (BO_VERSIONID_BASIC);

			if (VPMDataChecker._verbose_mode) {
				System.err.println ("");
			}

			Query query = new Query ();
			query.setBusinessObjectType (BO_TYPE);
			query.setVaultPattern ("vplm") ;
			where_expr = null ;
			if (null != tnr && tnr.length() > 0) {
				// With tnr "ABC*" and no mapping this yields "name ~= ABC* and
				// attribute[PLMReference.V_VersionID] != versionid", so the database does the
				// comparison and only mismatching objects are returned.
				where_expr = "name ~= " + tnr + " and "  + BO_VERSIONID_ATT_SEL + " != " + BO_VERSIONID_BASIC;
			}
			else {
				where_expr = BO_VERSIONID_ATT_SEL + " != " + BO_VERSIONID_BASIC ; 
			}

			query.setWhereExpression (where_expr);

			System.out.println("Type = " +  BO_TYPE);
			System.out.println("Where = " +  where_expr);
			System.out.println("Vault = vplm");

			// Results are read through an iterator that fetches them in pages of 6000 rather than
			// loading all of them at once.
			objects = query.getIterator (ctx, sl, (short) 6000);

			while (objects.hasNext()) {

				BusinessObjectWithSelect objVpmReference = (BusinessObjectWithSelect) objects.next();
				
				// Writing of pathology in report file

				writeError (ctx, bf, objVpmReference);
						
			} // End .. While (objects.hasNext())

			// Closed here on success; the finally block closes it on error paths, and setting it
			// to null stops that block from closing it a second time.
			if (null != objects) {
				objects.close () ;
				objects = null ;
			}
		}
		catch (MatrixException e) { 
			// Query and transaction failures record code 26 when no earlier code exists and are
			// rethrown as the checker's own exception type.
			if (0 == VPMDataChecker.getGlobalRc ()) {
				VPMDataChecker.setGlobalRc (26);
			}
			e.printStackTrace (System.err);
			throw (new VPMDataCheckerException (e.getMessage()));
		}
		catch (VPMDataCheckerException e) { 
			if (0 == VPMDataChecker.getGlobalRc ()) {
				VPMDataChecker.setGlobalRc (26);
			}
			throw e ;
		}
		finally {

			if (null != objects) {
				objects.close () ;
				objects = null ;
			}

			try {
				if (null != ctx) {
					// Resume runs on both success and failure, so the transaction state is
					// released even when the loop throws.
					ctx.resume ();
				}
			}
			catch (MatrixException e) { 
				if (0 == VPMDataChecker.getGlobalRc ()) {
					VPMDataChecker.setGlobalRc (26);
				}
				e.printStackTrace (System.err);
				throw new VPMDataCheckerException (e.getMessage());
			}

		} // End .. Try/finally
	}

	
	
	// ----------------------------------------------------------------- //
	// Write information when a reference with a wrong version id is found. 
	// ----------------------------------------------------------------- //

	@Override
	protected void 
	writeError (Context ctx, BufferedWriter bf, BusinessObjectWithSelect objVpmReference) throws VPMDataCheckerException
	{

		// Without an open report writer nothing can be recorded, so code 12 is set and the check
		// stops with an exception.
		if (null == bf) {
			if (0 == VPMDataChecker.getGlobalRc ()) {
				VPMDataChecker.setGlobalRc (12);
			}
			throw (new VPMDataCheckerException ("no file opened for writing"));
		}

		try {

			String type     = objVpmReference.getSelectData("type");
			String name     = objVpmReference.getSelectData("name");
			String revision = objVpmReference.getSelectData("revision");
			String pid      = objVpmReference.getSelectData("physicalid");
			String lid      = objVpmReference.getSelectData("logicalid");
			String mid      = objVpmReference.getSelectData("majorid");
			String attVal1  = objVpmReference.getSelectData(BO_VERSIONID_ATT_SEL);
			String attVal2  = objVpmReference.getSelectData(BO_VERSIONID_BASIC);
									
			bf.write (" ") ;
			// The error counter is raised before the entry is written, so an object still counts
			// if writing its entry fails.
			oneMoreErrorFound();

			//  Start building XML tag for this pathology 
			//-------------------------------------------------------------------------------------------------------------------
			startWriteError (bf);
	
			// The PLMID written here is what fix later parses to find the object's physical id.
			PLMID pl = new PLMID (type, pid, lid, mid);
			bf.write("\tPLMID=\"" + pl.toPLMQLFormat() + "\"\n");

			bf.write("\tTYPE=\"" + normalize (type) + "\"\n") ;
			bf.write("\tATTRIBUTE=\""+ BO_VERSIONID_BASIC +"\"\n");
			// VALUE holds the basic versionid, which is the value fix later writes into
			// V_VersionID.
			bf.write("\tVALUE=\"" + normalize (attVal2) + "\"\n") ;
			
			bf.write("\t>\n") ;

			// Close building of XML tag for this pathology 
			//-------------------------------------------------------------------------------------------------------------------
			endWriteError (bf) ;
		}
		catch (IOException e) { 
			// Write failures record code 20 and are not rethrown, so the scan goes on with the
			// next object.
			if (0 == VPMDataChecker.getGlobalRc ()) {
				VPMDataChecker.setGlobalRc (20);
			}
			e.printStackTrace (System.err);
		}

	}
	
	// ----------------------------------------------------------------- //
	// Fix error detected 
	// ----------------------------------------------------------------- //

	public void fix (Context ctx, DCError error)  throws VPMDataCheckerException {

		try {

			PLMID plmid = new PLMID(error.PLMID);
			Hashtable hashError         = error.hashError;
			
			// Entries with no recorded fields, or with a null or empty VALUE, are passed over
			// without opening a write transaction.
			if (false == hashError.isEmpty()) {
				// Retrieve the version id value
				String VersionID = (String) hashError.get("VALUE");

				if (null != VersionID && false == VersionID.isEmpty()) {
					startWriteTransaction (ctx);
					MQLCommand mqlCommand = new MQLCommand () ;
					mqlCommand.open (ctx) ;

					// The parameterized MQL "mod bus $1 $2 $3" sets the attribute on the object
					// addressed by its physical id; a false result or any error text counts as
					// failure, which records code 23 and logs the command but does not throw.
					if (false == mqlCommand.executeCommand (ctx, "mod bus $1 $2 $3 ", new String[] {plmid.getPid(), BO_VERSIONID_ATT, VersionID}) || mqlCommand.getError().length () != 0) {
						if (0 == VPMDataChecker.getGlobalRc ()) {
							VPMDataChecker.setGlobalRc (23);
						}
						System.err.println ("mod bus " + plmid.getPid() + " " + BO_VERSIONID_ATT + " " + VersionID + " has FAILED");		
						System.err.println (mqlCommand.getError ().trim()) ;
					} else if (true == VPMDataChecker.getVerboseMode ()) {
						System.out.println("mod bus " + plmid.getPid() + " " + BO_VERSIONID_ATT + " " + VersionID);
					}
					mqlCommand.close (ctx) ;
				}

			}
		}
		catch (MatrixException e) { 
			e.printStackTrace (System.err);
			// A database failure while modifying records code 17 when none is set and is rethrown
			// as the checker's exception.
			if (0 == VPMDataChecker.getGlobalRc ()) {
				VPMDataChecker.setGlobalRc (17);
			}
			throw (new VPMDataCheckerException (e.getMessage()));
		}
		finally {
			try {

				// ----------------------------------------------------------------- //
				// Commit and unlock transaction 
				// ----------------------------------------------------------------- //
				if (null != ctx) {
					// Commit and resume run in the finally block after the modify attempt; if
					// either throws, code 18 is recorded when none is set and a checker exception
					// is raised.
					ctx.commitWithCheck () ;
					ctx.resume () ;
				}
			}
			catch (MatrixException e) { 
				e.printStackTrace (System.err);
				if (0 == VPMDataChecker.getGlobalRc ()) {
					VPMDataChecker.setGlobalRc (18);
				}
				throw (new VPMDataCheckerException (e.getMessage()));
			}

		} // End .. try - finally 


	}
	
}
