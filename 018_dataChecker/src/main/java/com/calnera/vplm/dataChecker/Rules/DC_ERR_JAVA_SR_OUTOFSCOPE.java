/*
 * Finds semantic-relation paths in the vplm vault whose OutOfScopes attribute has the wrong length
 * for the number of elements on the path, and repairs them. check pages through the paths of type
 * SemanticRelation and counts the element.order values n. It expects a status of 2n-1 characters,
 * or 1 when n is 0, and passes each mismatch to writeError. writeError computes a corrected value
 * with fixOutOfScopeTable and records it through the IDCWriter as a PATH error, together with the
 * owner's id, type and name. fix later reads that corrected value back from the error under the
 * key OutOfScopes and writes it onto the path with an MQL mod path command inside a write
 * transaction. Failures set the shared global return code in VPMDataChecker only when it is still
 * 0, so the first code set is the one kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.vplm.dataChecker.AdminObjectKind;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCGroup;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule2;
import com.calnera.vplm.dataChecker.IDCWriter;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Rule built on the DCRuleIRPC base: init stores the error name, type name and rule values there,
 * and the inherited _errorName labels every error this rule writes.
 */
public class DC_ERR_JAVA_SR_OUTOFSCOPE extends DCRuleIRPC implements IDCRule2 {
	public void init(String inErrorName, String inTypeName, Hashtable inHashRuleValues) throws VPMDataCheckerException {
		super.setErrorName(inErrorName);
		super.setTypeName(inTypeName);
		super.setHashRuleValues(inHashRuleValues);
		super.init();
	}

	/**
	 * Returns null instead of the stored name; writeError reads the inherited _errorName field
	 * directly.
	 */
	public String getErrorName() {
		return null;
	}

	/**
	 * close, startGroup and endGroup do nothing; each check call opens and closes its own
	 * iterator, so there is nothing to hold between groups.
	 */
	public void close(Context inContext) throws VPMDataCheckerException {
	}
	public void startGroup(Context inContext, DCGroup inGroup) throws VPMDataCheckerException {
	}
	public void endGroup(Context inContext, DCGroup inGroup) throws VPMDataCheckerException {
	}

	/**
	 * Check all semantic relations on path
	 * 
	 * @param inContext
	 * @param inBWriter
	 * @throws VPMDataCheckerException
	 */

	public void check(Context inContext, IDCWriter inBWriter) throws VPMDataCheckerException {
		PathQueryIterator rPathQueryItr	= null;
		PathQuery rPathQuery			= null;
		StringList rIDSelects			= null;

		try {
			// The path query needs an active transaction. If startReadTransaction leaves none, one
			// more read-only start is tried before giving up with code 22 and a MatrixException,
			// which the catch below rethrows as VPMDataCheckerException.
			startReadTransaction(inContext);
			if( false == inContext.isTransactionActive() ) {
				inContext.start(false);
				if( false == inContext.isTransactionActive() ) {
					if( null != inContext || inContext.isConnected() ) {
						inContext.shutdown();
					}
					// Setting the context to null makes the finally block skip resume on a context
					// that has just been shut down.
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

			// ***************************************************************
			// Search all semantic relation paths
			// ***************************************************************

			rIDSelects = new StringList();
			// Every selectable listed here is read back from each PathWithSelect: the status and
			// element list drive the length test, and the id, type and owner fields go into the
			// error record.
			rIDSelects.add(id);
			rIDSelects.add("type");
			rIDSelects.add(MX_Path_OutOfScopes_SEL);
			rIDSelects.add(MX_Path_ElementOrder);
			rIDSelects.add(owner_id);
			rIDSelects.add(owner_type);
			rIDSelects.add(owner_name);

			if( VPMDataChecker._verbose_mode ) {
				System.err.println("");
			}

			rPathQuery = new PathQuery();
			rPathQuery.setPathType( SRonPath_TYPE );
			rPathQuery.setVaultPattern( "vplm" );

			// Paths are fetched in pages of 6000; the last argument is an empty StringList.
			rPathQueryItr = rPathQuery.getIterator(inContext, rIDSelects, (short) 6000, new StringList());
			while (rPathQueryItr.hasNext()) {
				PathWithSelect rCurPathSel = (PathWithSelect) rPathQueryItr.next();
				String aCsvOutOfScopeStatus = rCurPathSel.getSelectData(MX_Path_OutOfScopes_SEL);

				// For n = 3 elements the expected status is 2*3-1 = 5 characters, for example
				// 0|1|0: one digit per element with separators between them.
				int nb_knots_l = rCurPathSel.getSelectDataList(MX_Path_ElementOrder).size();
				int outofscope_sz = 1;
				if( nb_knots_l != 0 ) {
					outofscope_sz = 2 * nb_knots_l - 1;
				}

				// a path with n knots must carry 2n-1 characters of out-of-scope status
				if( outofscope_sz != aCsvOutOfScopeStatus.length() ) {
					writeError(inContext, inBWriter, rCurPathSel);
				}
			}

			// Closed here on success and set to null, so the finally block, which closes it on the
			// exception paths, does not close it a second time.
			if (rPathQueryItr != null) {
				rPathQueryItr.close();
				rPathQueryItr = null;
			}
		} catch (MatrixException mqlex) {
			// Query failures set code 26 when no code is set yet and are rethrown as
			// VPMDataCheckerException, which the caller sees.
			if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 26 ); }
			mqlex.printStackTrace(System.err);
			throw new VPMDataCheckerException(mqlex.getMessage());
		} catch (VPMDataCheckerException ex) {
			if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 26 ); }
			throw ex;
		} finally {
			if (rPathQueryItr != null) {
				rPathQueryItr.close();
				rPathQueryItr = null;
			}
			try {
				if (inContext != null) {
					// resume runs on every exit from check. If it fails, the exception thrown here
					// replaces any exception already leaving the method.
					inContext.resume();
				}
			} catch (MatrixException e) {
				if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 26 ); }
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			}
		}
	}

	static final private String id							= "id";
	static final private String SRonPath_TYPE				= "SemanticRelation";

	static final private String MX_Path_OutOfScopes_ATTR	= "OutOfScopes";
	/**
	 * Selectable form attribute[OutOfScopes]. The bare name is the key that writeError stores and
	 * fix reads.
	 */
	static final private String MX_Path_OutOfScopes_SEL		= "attribute[" + MX_Path_OutOfScopes_ATTR + "]";
	static final private String MX_Path_ElementOrder		= "element.order";

	/**
	 * These three strings serve both as selectables and as keys in the error's key/value map.
	 */
	static final private String owner_id					= "owner.physicalid"; 
	static final private String owner_type					= "owner.type"; 
	static final private String owner_name					= "owner.name";

	/**
	 * Builds one PATH error for a path that failed the length test. The expected length is
	 * recomputed from element.order exactly as check does it. The OutOfScopes value stored is the
	 * corrected string from fixOutOfScopeTable, not the value currently on the path.
	 */
	protected void writeError(Context inContext, IDCWriter inBWriter, PathWithSelect inPathWithSelection) throws VPMDataCheckerException {
		if( null == inBWriter ) {
			// A missing writer cannot be handled path by path, so it sets code 12 and throws,
			// which ends check.
			if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 12 ); }
			throw new VPMDataCheckerException("no file opened for writing");
		}

		try {
			String this_id			= inPathWithSelection.getSelectData(id);
			String this_type		= inPathWithSelection.getSelectData("type");
			String this_outofscope	= inPathWithSelection.getSelectData(MX_Path_OutOfScopes_SEL);

			String this_owner_id	= inPathWithSelection.getSelectData(owner_id); 
			String this_owner_type	= inPathWithSelection.getSelectData(owner_type); 
			String this_owner_name	= inPathWithSelection.getSelectData(owner_name);

			// compute nb of knots on path from element.order
			String element_order			= MX_Path_ElementOrder;
			int nb_knots_l					= inPathWithSelection.getSelectDataList(element_order).size();

			// compute outofscope_sz and fix out of scope status if needed. 
			int outofscope_sz	= 1;
			if( nb_knots_l != 0 ) {
				outofscope_sz = 2 * nb_knots_l - 1;
			}

			Map<String, String> kvp = new Hashtable<String, String>();
			// Example: a path with 3 elements and status 0|1 gets the stored value 0|1|1; a path
			// with 2 elements and status 0|0|0|0 gets 0|0|0.
			kvp.put(MX_Path_OutOfScopes_ATTR, fixOutOfScopeTable(this_outofscope, outofscope_sz) );

			kvp.put(owner_id, this_owner_id);
			kvp.put(owner_type, this_owner_type);
			kvp.put(owner_name, this_owner_name);

			inBWriter.writeError(_errorName, this_id, this_type, AdminObjectKind.PATH, kvp);
		} catch( VPMDataCheckerException ex ){
			// A writer failure is only logged with code 20 and not rethrown, so check carries on
			// with the next path.
			if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 20 ); }
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Returns a status string sized to outofscope_sz. A size of 1 with the value 1 becomes 0. A
	 * shorter string is padded with |d, where d is 1 if the string already holds a 1, else 2 if it
	 * holds a 2, else 0; an empty string gets 0 first. A longer string is cut to its first
	 * outofscope_sz characters. Any other value is returned unchanged, such as a lone 2 for size
	 * 1.
	 */
	static String fixOutOfScopeTable(String inOutOfScopeValue, int outofscope_sz ) {
		String fix_out_of_scope_value = inOutOfScopeValue;

		if( outofscope_sz == 1 && inOutOfScopeValue.equals("1") ) { 
			fix_out_of_scope_value = "0";
		} else {
			if( fix_out_of_scope_value.length() < outofscope_sz ) {
				StringBuilder scopes_sb = new StringBuilder(fix_out_of_scope_value);
				// Trace: 0|1 with size 5 contains a 1, so it becomes 0|1|1 and stops at length 5;
				// an empty string with size 3 becomes 0 and then 0|0.
				do {
					if( scopes_sb.length() == 0  ) {
						scopes_sb.append("0");
					} else {
						if( scopes_sb.indexOf("1") >= 0 ) {
							scopes_sb.append("|1");
						} else {
							if( scopes_sb.indexOf("2") >= 0 ) {
								scopes_sb.append("|2");
							} else {
								scopes_sb.append("|0");
							}
						}
					}
				} while( scopes_sb.length() < outofscope_sz );
				fix_out_of_scope_value = scopes_sb.toString();
			} else {
				if( fix_out_of_scope_value.length() > outofscope_sz ) {						
					// Example: 0|0|0|0 with size 3 is cut to 0|0.
					fix_out_of_scope_value=fix_out_of_scope_value.substring(0,outofscope_sz);
				}
			}
		}
		return fix_out_of_scope_value;
	}

	/**
	 * Applies the correction recorded by writeError: it reads OutOfScopes from the error's hash
	 * and sets that value on the path whose id is inError.objectId.
	 */
	public void fix(Context inContext, DCError inError) throws VPMDataCheckerException {
		System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH entry ");
		System.out.flush();

		try {			
			Hashtable attributesAndValues = inError.hashError;
			// The early return still passes through the finally block, so commitWithCheck runs
			// even when nothing was written.
			if( true == attributesAndValues.isEmpty() ) {  
				if( true == VPMDataChecker.getVerboseMode()) {
					System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH: error.hashError is empty.");
					System.out.flush();
				}
				return;
			}

			// ====================================================================================================
			// dump the error's key/value pairs in verbose mode
			for (Iterator iterator = attributesAndValues.entrySet().iterator(); iterator.hasNext();) {
				Map.Entry  kvp = (Map.Entry)iterator.next();
				String key = (String)kvp.getKey();
				String value = (String)kvp.getValue();

				if( true == VPMDataChecker.getVerboseMode()) {
					System.err.println( "fix_SRonPATH HASH: key=>"+ key + "<=>" + "  value=>" + value + "<=");
					System.err.flush();
				}
			}

			// ====================================================================================================
			// Get the fixed "OutOfScopes" value computed at check time.
			String OUT_OF_SCOPE = (String)attributesAndValues.get("OutOfScopes");


			// A null or empty value skips the write, since there is no value to set.
			if( null != OUT_OF_SCOPE && !OUT_OF_SCOPE.isEmpty() ) {
				if( true == VPMDataChecker.getVerboseMode()) {
					if( null == inError.objectId || inError.objectId.isEmpty() ) {
						System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH error.objectid empty ornull.");
					} else {
						System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH error.objectid="+ inError.objectId );
					}
				}

				if( true == VPMDataChecker.getVerboseMode()) {
					System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH: OutOfScopes =>" + OUT_OF_SCOPE + "<=");
				}

				// ====================================================================================================
				// Write the fixed value on the path
				startWriteTransaction(inContext);
				MQLCommand mqlCommand       = new MQLCommand();
				mqlCommand.open( inContext );

				// mod path <id> OutOfScopes <value>
				String mqlExec3 = "mod path $1 $2 $3 ";				
				// The path id, attribute name and value are bound to $1, $2 and $3 from this
				// array, not spliced into the command text.
				String queryParams3[] = new String[] { inError.objectId, "OutOfScopes", OUT_OF_SCOPE };
				boolean executeCommand3 = mqlCommand.executeCommand( inContext, mqlExec3, queryParams3);
				String error3 = mqlCommand.getError();
				// Success needs both a true result and an empty error text. A failure sets code 23
				// and is only logged, so fix still returns normally.
				if (executeCommand3 && error3.length() == 0) {
					if( true == VPMDataChecker.getVerboseMode()) {
						System.out.println("mod path " + queryParams3[0] + " " + queryParams3[1] + " " + queryParams3[2] + " run OK");
					}
				} else {
					if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 23 ); }
					System.err.println("mod path " + queryParams3[0] + " " + queryParams3[1] + " " + queryParams3[2] + " has FAILED" );
					System.err.println( error3.trim() );
					System.err.flush();
				}
				mqlCommand.close( inContext );
			}
		} catch (MatrixException e1) {
			e1.printStackTrace(System.err);
			if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 17 ); }
			throw new VPMDataCheckerException(e1.getMessage());
		} finally {
			try {
				if( null != inContext ) {
					// Commits on every exit from fix. A commit failure throws with code 18.
					inContext.commitWithCheck();
					System.out.println( "mod bus COMMITED" );
					System.out.flush();
				}
			} catch (MatrixException e2) {
				e2.printStackTrace(System.err);
				if( 0 == VPMDataChecker.getGlobalRc() ) { VPMDataChecker.setGlobalRc( 18 ); }
				throw new VPMDataCheckerException(e2.getMessage());
			}
		}
	}


}
