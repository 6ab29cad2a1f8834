/*
 * Repair-mode counterpart of the missing-descriptor check: for each error entry it deletes all
 * files in format 1 of the object named by the entry's PLMID. fix opens a write transaction, runs
 * one parameterized MQL delete and, in its finally block, commits and resumes the context whenever
 * a context was given. A rejected delete is reported through return code 23 and standard error
 * without throwing, so the run moves on to the next entry; check always throws.
 */
package com.calnera.vplm.PLMCoreDataChecker;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Fix the problem detected by ERR_OMB_MISSING_SD_PORT_CONNECTION rule
 * It deletes all the files of format 1 of the concerned object.
 *
 */
public class ERR_OMB_MISSING_SD_PORT_CONNECTION_FIX extends DCRule implements IDCRule
{
	

	public void init(String errorName_p,String typeName_p, boolean fullCheck_p) throws VPMDataCheckerException
    {
        super.init();
        super.setErrorName(errorName_p);
        super.setTypeName(typeName_p);
        super.setfullCheck(fullCheck_p);
        
        System.out.println("MYINIT !" + errorName_p);

    }
   
    public  String getErrorName()
    {
        return super.getErrorName();
    }
    
	public void check(Context context, BufferedWriter output_p)
	throws VPMDataCheckerException 
	{
		throw new VPMDataCheckerException("# ERROR # This Rule cannot be applied for a Check. If you have the errors xml file to fix, ensure a backup has been made. Then use this rule in Repair mode with xml errors file as input.");

	}
    
	
	public void fix(Context context, DCError error_p) throws VPMDataCheckerException {

		try
		{				
			// The PLMID string is the PLMQL form written by the check rule's writeError; getPid
			// extracts the physical id used as the delete target.
			PLMID plmidObject = new PLMID(error_p.PLMID);
			this.startWriteTransaction(context);


			MQLCommand mql = new MQLCommand();
			
			// Success needs both a true return and an empty error text; the physical id is passed
			// as the $1 parameter instead of being spliced into the command.
			if((mql.executeCommand(context, "delete bus $1 format 1 file  all", new String[]{plmidObject.getPid()}))&&(mql.getError().length() == 0))
			{
				if(true == VPMDataChecker.getVerboseMode())
				{
					System.out.println("delete bus " + plmidObject.getPid() + " file all");
				}
			}
			else
			{
				if(0 == VPMDataChecker.getGlobalRc())
				{
					// The return code is set only if still zero, and the method returns normally
					// so later entries are still processed.
					VPMDataChecker.setGlobalRc(23);
				}
	    		System.err.println("\"delete bus "+plmidObject.getPid()+" file all\" has FAILED");
	    		System.err.println(mql.getError().trim());
			}
		}
		catch (MatrixException ex)
		{
			ex.printStackTrace(System.err);
			if(0 == VPMDataChecker.getGlobalRc()) {
				// Code 17 marks a database exception during the delete; the finally block still
				// commits before the wrapped exception leaves.
				VPMDataChecker.setGlobalRc(17);
			}
			throw new VPMDataCheckerException(ex.getMessage());
		}
		finally {
			try {
				if(null != context) {
					// The commit runs even after a failed delete; if it fails, code 18 is set and
					// the exception thrown from this finally replaces any exception from the try.
					context.commitWithCheck();
					context.resume();
				}
			}
			catch (MatrixException ex2) {
				ex2.printStackTrace(System.err);
				if(0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(18);
				}
				throw new VPMDataCheckerException(ex2.getMessage());
			}
		}
	}
	
}
