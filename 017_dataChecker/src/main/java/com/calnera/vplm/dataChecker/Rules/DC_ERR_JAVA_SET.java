/*
 * Finds automatically created sets whose TTL has expired, and deletes a reported set in fix. check
 * lists sets named autoset* (autoset_ODT* when DC_ODT_SET is set) for all users, with name,
 * origination date, owner and TTL property, one comma-separated line per set. A four-field line is
 * reported when creation time plus TTL seconds is already past, or when any of its fields is
 * empty. Every MQL call goes through mqlExecute under a pushed user-agent context. Any failure
 * sets global code 10 if no code is set yet.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.dataChecker.AdminObjectKind;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule2;
import com.calnera.vplm.dataChecker.IDCWriter;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.util.Hashtable;
import java.util.Scanner;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;

/**
 * @brief 
 * error on automatically created sets whose TTL has expired; the fix deletes them
 *
 * 
 */

public class DC_ERR_JAVA_SET extends DCRule implements IDCRule2 
{
	/**
	 * Serves as both the dump separator and the split token, so a line that splits into anything
	 * other than four fields is skipped.
	 */
	static final String SEP = ",";
	/**
	 * The oid table is not read; only the names are stored before base initialisation.
	 */
	public void init(String errorName, String typeName,Hashtable oid) throws VPMDataCheckerException {
		super.setErrorName(errorName);
		super.setTypeName(typeName);
	    super.init();
    }

	public void check(Context iContext, IDCWriter iWrtBuf)
			throws VPMDataCheckerException {
		Scanner br = null;
		if ( true == VPMDataChecker.getVerboseMode()){
			printTime(iWrtBuf, "DC_ERR_JAVA_SET: check  entry");
		}
		try {

			String sets = "autoset";
			if (Sys.getEnv("DC_ODT_SET") != null) { 
				sets += "_ODT";
			}

	
			// With DC_ODT_SET unset this is "list set user * autoset* select name originated user
			// property[TTL].value dump ,".
			String mqlCommand = "list set user * " + sets + "* select name originated user property[TTL].value dump " + SEP;		
			String result = mqlExecute(iContext, mqlCommand, iWrtBuf);
			if(result.length() > 0)
			{
				br = new Scanner(result);
				while (br.hasNextLine()){
					boolean exit_loop = false;
					String line = br.nextLine();
					if(null != line)
					{
						String[] arr = line.split(SEP);
						// A line must split into exactly four fields, in the order name, date,
						// user, TTL.
						if ( arr.length == 4 ) {
							String setName = arr[0];
							String setDate = arr[1];
							String setUser = arr[2];
							String sTTL = arr[3];
							if ( null != setName && false == setName.isEmpty()  && null != setDate && false == setDate.isEmpty() && null != setUser && false == setUser.isEmpty() && null != sTTL && false == sTTL.isEmpty() ) {
								// An unparseable date or, below, a non-numeric TTL reaches the
								// generic catch and aborts the whole check with code 10.
								java.util.Date dtCreation = DateFormatUtil.initDateFormat(iContext).parse(setDate);
								if ( null != dtCreation ) {
									long ttl = Long.parseLong(sTTL);
									// TTL is in seconds: a TTL of 3600 gives an expiry 3,600,000
									// ms after creation.
									java.util.Date dtExpiration = new java.util.Date((dtCreation.getTime() + (ttl * 1000)));
									// current time
									java.util.Date dtCurrentTime = new java.util.Date( System.currentTimeMillis() );
									// fix reads the set name from objectId and the user from type,
									// so these arguments must keep the order that fills those
									// fields.
									if ( dtCurrentTime.after(dtExpiration) )
										iWrtBuf.writeError(_errorName, setName, setUser, AdminObjectKind.SET);
								}
							} else {
								// A four-field line with an empty field is reported anyway, using
								// its name and user.
								exit_loop = true;
							}
						}
						if ( true == exit_loop && arr.length >= 3 ) {
							String setName = arr[0];
							String setUser = arr[2];
							iWrtBuf.writeError(_errorName, setName, setUser, AdminObjectKind.SET);
						}
					}
				}
			} else {
				if ( true == VPMDataChecker.getVerboseMode()){
					printTime(iWrtBuf, "No sets find to clean");
				}
			}
		} catch (MatrixException e) {
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(10);
	        }
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}catch (VPMDataCheckerException e){
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(10);
	        }
			throw e;
		} catch (Exception e) {
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(10);
	        }
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		} finally {
			if ( br != null ) {
				// The scanner is closed on both success and failure.
				br.close();
			}
		}
	}

	@Override
	public void fix(Context iContext, DCError iDcError) throws VPMDataCheckerException {
		try {
			if ( true == VPMDataChecker.getVerboseMode()){
				System.out.println("DC_ERR_JAVA_SET:Fix :entry.");
				System.out.flush();
			}
			if ( null == iDcError )
			{
				// A null error, or an empty set name or user, is logged and skipped without
				// deleting anything.
				System.err.println("Input null");
				return;
			}
			String setname = iDcError.objectId;
			String setuser = iDcError.type;
			if ( null == setname || setname.isEmpty() )
			{
				System.err.println("fix: Set Name null or empty ");
				return;
			}
			if ( null == setuser || setuser.isEmpty())
			{
				System.err.println("fix: Set user null or empty ");
				return;
			}
			// Name and user are passed as $1 and $2; the null writer turns off verbose logging for
			// this call.
			String mqlCommand = "delete set $1 user $2";
			mqlExecute(iContext, mqlCommand, new String[] {setname, setuser}, null);
		} catch (MatrixException e) {
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(10);
	        }
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}catch (VPMDataCheckerException e){
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(10);
	        }
			throw e;
		} catch (Exception e) {
			if ( 0 == VPMDataChecker.getGlobalRc()) {
	        	VPMDataChecker.setGlobalRc(10);
	        }
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
		
	
	}

	private String mqlExecute(Context ctx , String mql) throws Exception {
		return mqlExecute(ctx, mql, null);
	}
	private String mqlExecute(Context ctx , String mql, IDCWriter iWrtBuf) throws Exception {
		return mqlExecute(ctx, mql, null, iWrtBuf);
	}
	/**
	 * All overloads end here; a null args array runs the command text as it is.
	 */
	private String mqlExecute(Context ctx , String mql, String[] args, IDCWriter iWrtBuf) throws Exception {
		if ( true == VPMDataChecker.getVerboseMode() && null != iWrtBuf ){
			printTime(iWrtBuf, "MQLExecute command: "+ "\"" + mql+ "\"");
		}
		PLMSecurityManager PsM = null;
	     
		try {
			MQLCommand mqlCommand;
			mqlCommand = new MQLCommand();
			mqlCommand.open(ctx);
	        
			// run the command as user agent
			PsM = new PLMSecurityManager(ctx);
			
			
			// The command runs under the user-agent context, which finally pops even when the
			// command fails.
			PsM.pushUserAgentContext();
			if (null == args) {
				mqlCommand.executeCommand(ctx, mql);
			} else {
				mqlCommand.executeCommand(ctx, mql, args);
			}

			// Any error text is raised as a MatrixException, which skips close() and returns
			// nothing.
			if (mqlCommand.getError().length() != 0)
				throw new MatrixException(mqlCommand.getError().trim());
			mqlCommand.close(ctx);
			// The result is trimmed; an empty result tells check that no sets matched.
			String result =  mqlCommand.getResult().trim();
			if ( true == VPMDataChecker.getVerboseMode() ){
				if ( result.length() > 0 && null != iWrtBuf ){
					printTime(iWrtBuf, "MQLExecute result OK");
				}
			}
			return result;
		}
		finally{
			PsM.popUserAgentContext();
		}

	}

}
