/*
 * Checks that the RDFUri unique key on the RDF resource type exists and is enabled, reports the
 * MQL commands that would repair it, and runs those commands in fix. check opens a read
 * transaction and asks for the key's enabled flag; if that query fails, it asks whether the type
 * exists. Each finding goes through writeError as a record whose VALUE holds the command text,
 * which fix later reads back and executes in a write transaction, committing in finally. Any value
 * of the DC_ODT_UK environment variable switches both key and type names to their _ODT forms.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.UUID;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * @brief Checks that the RDFUri unique key on the RDFResource type exists and is enabled.
 * Reading RDFResource->RDFUri can fail if the unique key is missing or not enabled.
 * 
 */
public class DC_ERR_JAVA_RDFURIUK extends DCRule implements IDCRule 
{
	
	/**
	 * Stores the error name, type name and full-check flag in the base class; check itself reads
	 * none of them.
	 */
	public void init(String errorName, String typeName, boolean fullCheck) throws VPMDataCheckerException {
		super.setErrorName(errorName);
		super.setTypeName(typeName);
		super.setfullCheck(fullCheck);
    }
	
	public String getErrorName(){
		return null;
	}
	
	@Override
	public void check(Context ctx, BufferedWriter wrt)
			throws VPMDataCheckerException {
		try {
			startReadTransaction(ctx);
			// If startReadTransaction left no active transaction, start(false) is tried once more;
			// if that also fails, the rule gives up with the resources warning. Code 22 is kept
			// over the 26 set by the catch below, because every setter here only writes while the
			// global code is still 0.
			if ( false == ctx.isTransactionActive()) {
				// ctx has been 'shutdown' should now be terminated
				ctx.start(false);
				if ( false == ctx.isTransactionActive()) {
					// resources are too low
					if ( null != ctx || ctx.isConnected()) {
						ctx.shutdown();
					}
					// Nulling the context makes finally skip resume().
					ctx = null;
					if ( 0 == VPMDataChecker.getGlobalRc()) {
				    	VPMDataChecker.setGlobalRc(22);
					}
					MatrixException exc = new MatrixException();
					exc.addMessage("**************************************************************************\n");
					exc.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
					exc.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
					exc.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
					exc.addMessage("**************************************************************************\n");
					exc.printStackTrace();
		    		throw exc;
    	    	}
    	    }
			
			if ( VPMDataChecker._verbose_mode ) {
				System.err.println("");
			}
			
			// search existing UK
			String ukName = "RDFUriUK";
			// Only the variable's presence counts, so the key name becomes "RDFUriUK_ODT".
			if (  Sys.getEnv("DC_ODT_UK") != null ) {
				ukName += "_ODT"; 
			}
			MQLCommand mql = new MQLCommand();
			mql.open(ctx);
			// A true return means the key exists and the dumped result is its enabled flag. Only
			// output starting with "FALSE" is reported; any other output that does not start with
			// "TRUE" reports nothing.
			if (true == mql.executeCommand(ctx, "print uniquekey $1 select $2 dump", 
							               new String[] {ukName, "enabled"})) {
				String ukStatus = mql.getResult().trim();
				mql.close(ctx);
				if (!ukStatus.startsWith("TRUE"))
					 if (ukStatus.startsWith("FALSE") ) {
						 writeError(ctx, wrt, "enable uniquekey " + ukName );
					 }
			}
			else {
				//Does RDFResource type exist?
				MQLCommand mqlType = new MQLCommand();
				mqlType.open(ctx);
				// Reaching here means the key could not be printed, which is treated as missing;
				// it is reported only if the type itself can be printed.
				String mqlCmdStr = "print type $1 select $2 dump";
				String typeName = "RDFResource";
				if (  Sys.getEnv("DC_ODT_UK") != null ) {
					typeName += "_ODT"; 
				}				
				if (true == mqlType.executeCommand(ctx, mqlCmdStr, new String[] {typeName, "name"})) {
					String typeName4OutPutFile = mqlType.getResult().trim();
					mqlType.close(ctx);
					// A failed type query, or a name not starting with the type name, reports
					// nothing.
					if (typeName4OutPutFile.startsWith(typeName)) {
						// type exists but the UK is missing: report the commands creating and enabling it
						mqlCmdStr = "add uniquekey " + ukName + " type " + typeName + " attribute RDFUri ;";
						// With DC_ODT_UK unset, VALUE becomes "add uniquekey RDFUriUK type
						// RDFResource attribute RDFUri ;enable uniquekey RDFUriUK;", which fix
						// splits at the first semicolon.
						mqlCmdStr += "enable uniquekey " + ukName + ";";
						writeError(ctx, wrt, mqlCmdStr);
					} 
				}
			}
		} catch (MatrixException e) {
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(26);
	        }
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}catch (VPMDataCheckerException e){
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(26);
	        }
			throw e;
		} finally {
			try {
				// resume() runs after success and after errors alike.
				if ( null != ctx ) {
					ctx.resume();
				}
			} catch (MatrixException e) {
				if ( 0 == VPMDataChecker.getGlobalRc()) {
		        	VPMDataChecker.setGlobalRc(26);
		        }
				e.printStackTrace(System.err);
				throw new VPMDataCheckerException(e.getMessage());
			}
		}
	}
	
	/**
	 * Write the error in the report file
	 * @param ctx
	 * @param wrt
	 * @param cmdErr is a command error to write instead of an object Id
	 * @throws VPMDataCheckerException
	 */
	protected void writeError(Context ctx, BufferedWriter wrt, String cmdErr) throws VPMDataCheckerException{
		// A report needs an open writer; without one, code 12 is set and the check fails.
		if (null==wrt){
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(12);
	        }
			throw new VPMDataCheckerException("no file opened for writing");
		}
		try {
			wrt.write(" ");
			// The error is counted before its record is written, so the count includes a record
			// whose write later fails.
			oneMoreErrorFound();
			startWriteError2(wrt);
			// we really need to write a uuid as we are dealing with an UK
			UUID uuid = UUID.randomUUID();
			// A random UUID such as 123e4567-e89b-... becomes 123E4567E89B..., 32 hex characters
			// used as both OBJECTID and ATTRIBUTE.
			String uuidStr = uuid.toString().replaceAll("-","").toUpperCase();
			wrt.write("\t\tTYPE=\"RDFUriUK\"\n");
			wrt.write("\t\tOBJECTID=\"" + uuidStr + "\"\n");
			wrt.write("\t\tATTRIBUTE=\""+ uuidStr + "\"\n");
			// fix reads this VALUE back as the commands to execute.
			wrt.write("\t\tVALUE=\"" + cmdErr + "\"\n");
			wrt.write("\t\tADMINOBJECTKIND=\"TYPE\"" + "\t>\n");

			endWriteError(wrt);
		} catch (IOException e) {
			// Write failures set code 20 and are swallowed, so check carries on without the
			// record.
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(20);
	        }
			e.printStackTrace(System.err);
		}
	}

	@Override
	public void fix(Context ctx, DCError err) throws VPMDataCheckerException {
		try {
			// The VALUE key read here must match the key written by writeError.
			Hashtable dcErr = err.hashError;
			// pre checks
			if ( true == dcErr.isEmpty()) {
				// An empty error returns before any command runs.
				return;
			}
			String action = (String)dcErr.get("VALUE");
			if ( null != action && ( false == action.isEmpty() ) ) {
				// value not null and not empty string
				startWriteTransaction(ctx);
				MQLCommand mql = new MQLCommand();
				mql.open(ctx);
				// run each mql command
				int sep_pos = action.indexOf(";");
				// With a semicolon, the text before the first one runs first, and the rest,
				// trailing semicolon included, runs only if the first succeeded. A false return or
				// any error text counts as failure; it sets code 23 and is logged but not thrown,
				// so finally still commits.
				if ( sep_pos > 0 ) {
					// sub commands
					if ( false == mql.executeCommand(ctx, action.substring(0, sep_pos)) 
							|| ( 0 != mql.getError().length() ) ) {
						if ( 0 == VPMDataChecker.getGlobalRc()) {
				        	VPMDataChecker.setGlobalRc(23);
				        }
						System.err.println(action.substring(0, sep_pos - 1) + " has FAILED");
						System.err.println(mql.getError().trim());
					} else {
						// trying on the next mql command
						if ( false == mql.executeCommand(ctx, action.substring(sep_pos + 1)) 
								|| ( 0 != mql.getError().length() ) ) {
							if ( 0 == VPMDataChecker.getGlobalRc()) {
					        	VPMDataChecker.setGlobalRc(23);
					        }
							System.err.println(action.substring(sep_pos + 1) + " has FAILED");
							System.err.println(mql.getError().trim());
						}
					}
				} else {
					// only 1 mql command
					if ( false == mql.executeCommand(ctx, action) 
							|| ( 0 != mql.getError().length() ) ) {
						if ( 0 == VPMDataChecker.getGlobalRc()) {
				        	VPMDataChecker.setGlobalRc(23);
				        }
						System.err.println(action + " has FAILED");
						System.err.println(mql.getError().trim());
					}
				}
				// Is skipped when a MatrixException is thrown above.
				mql.close(ctx);
			}
		} catch (MatrixException e) {
			e.printStackTrace(System.err);
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(17);
	        }
			throw new VPMDataCheckerException(e.getMessage());
		} finally {
			try {
				if ( null != ctx ) {
					// Commits and resumes even after failed commands; a commit failure sets code
					// 18.
					ctx.commitWithCheck();
					ctx.resume();
				}
			}catch (MatrixException e) {
				e.printStackTrace(System.err);
				if ( 0 == VPMDataChecker.getGlobalRc()) {
		        	VPMDataChecker.setGlobalRc(18);
		        }
				throw new VPMDataCheckerException(e.getMessage());
			}
		}
	}
}
