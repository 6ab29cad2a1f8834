/*
 * Repairs objects flagged by ERR_OMB_3DSHAPE_WITH_NAVSTREAMS by reading the ErrorCodes entry of
 * each recorded error. fix() splits that entry into descriptors marked 1 (keep) or 0 (delete) and
 * rewrites the StreamDescriptors attribute with only the kept ones. It then deletes the file
 * behind each dropped descriptor. check() always throws, so the rule runs only in repair mode from
 * an errors file.
 */
package com.calnera.vplm.PLMCoreDataChecker;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.StreamDescriptor;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule2;
import com.calnera.vplm.dataChecker.IDCWriter;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.util.ArrayList;
import java.util.Hashtable;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Fix for ERR_OMB_3DSHAPE_WITH_NAVSTREAMS
 *
 */
public class ERR_OMB_3DSHAPE_WITH_NAVSTREAMS_FIX extends DCRule implements IDCRule2 {

	public void init (String errorName, String typeName, Hashtable<String, String> ruleValuesTable) throws VPMDataCheckerException {
		//default behaviour. Do not remove
		super.init();
        super.setErrorName(errorName);
        super.setTypeName(typeName);
        super._hashRuleValues = ruleValuesTable;
        System.out.println("MYINIT !" + errorName);
	}

	public String getErrorName () {
		//default behaviour. Do not remove
		return super.getErrorName();
	}

	public void check (Context context, IDCWriter writer) throws VPMDataCheckerException {
		throw new VPMDataCheckerException("# ERROR # This Rule cannot be applied for a Check. If you have the errors xml file to fix, ensure a backup has been made. "
							+ "Then use this rule in Repair mode with xml errors file as input.");
	}

	/**
	 * A null error is ignored. Badly formed entries are skipped with a message rather than
	 * aborting the fix, so the attribute is rewritten from whichever entries parsed.
	 */
	public void fix (Context context, DCError dcError) throws VPMDataCheckerException {
		if (dcError == null) {
			return;
		}
		
		PLMID plmidItem = new PLMID (dcError.PLMID);
		String pid = plmidItem.getPid();
		Hashtable hashtableError = dcError.getHashtableError();
		System.out.println("FIXING " + plmidItem + " " + ((String) hashtableError.get("PLM_ExternalID")));

		ArrayList kernelSDsToKeep = new ArrayList();
		ArrayList kernelSDsToDelete = new ArrayList();
		
		// Entries look like 1(sd) or 0(sd); the empty piece left by the trailing separator is
		// skipped below.
		String[]  sdsToFix  = ((String) hashtableError.get("ErrorCodes")).split(";#;");
				
		for (int i = 0 ; i < sdsToFix.length ; i++) {
			if ( sdsToFix[i]  == null	|| sdsToFix[i].isEmpty() ) {
				continue;
			}
												
			String sdToFixStr = sdsToFix[i];
			
			StreamDescriptor sd = null;
			int shouldBeKept = -1;
			
			try {
		    	// A non-digit first character, or an entry shorter than two characters, throws
		    	// inside this try and lands in the skip branch. The same happens through the
		    	// explicit checks for a digit other than 0 or 1 and for missing parentheses.
		    	shouldBeKept = Integer.parseInt(sdToFixStr.substring(0,1));
		    	if ((shouldBeKept < 0 || shouldBeKept > 1)) {
		    		VPMDataCheckerException exc = new VPMDataCheckerException ("ErrorCode unknown"+sdToFixStr.charAt(0));
		    		throw exc;		    			
		    	}
		        if ((sdToFixStr.charAt(1) != '(' || sdToFixStr.charAt(sdToFixStr.length() - 1) != ')')) {
		    		VPMDataCheckerException exc = new VPMDataCheckerException ("error code SD key not in parenthesis");
		    		throw exc;
		        }

				sd = StreamDescriptor.parse(sdToFixStr.substring(2, sdToFixStr.length() - 1));
				if (shouldBeKept == 1) {
					kernelSDsToKeep.add(sd);
				} else {
					kernelSDsToDelete.add(sd);
				}
			} catch (Exception e) {
				System.err.println(e.getMessage() + ". Bad formatting of error code, skipping it. " + sdToFixStr);
			}
		}
				
		try {
			MQLCommand cmd = new MQLCommand();
			String SDsString = new String();

			// Kept descriptors are joined with ':'; if there are no keep entries, the attribute is
			// set to an empty string.
			for (int j = 0 ; j < kernelSDsToKeep.size() ; j++) {
				if (j != 0) {
					SDsString += ":";
				}
				StreamDescriptor sd = (StreamDescriptor)kernelSDsToKeep.get(j);
				SDsString += sd.toString();
  			} 
  			boolean res = cmd.executeCommand(context, "mod bus $1 $2 $3" , new String[] {pid, "StreamDescriptors" , SDsString});
			// A non-empty error text counts as failure even when the command returns true. On
			// failure the method returns, so no file is deleted unless the attribute update
			// succeeded.
			if (!res || cmd.getError().length() != 0) {
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc (23);
				}
				System.err.println("\"mod bus " + pid + " StreamDescriptors " + SDsString + "\" has FAILED");
				System.err.println(cmd.getError().trim());
				return;
			} else if (true == VPMDataChecker.getVerboseMode()) {
                System.out.println("mod bus " + pid + " StreamDescriptors " + SDsString);
			}
			
			String fileName;
			String format;
			String streamRepName;
			String fileStr;
			
			for (int i = 0 ; i < kernelSDsToDelete.size() ; i++) {
		    	StreamDescriptor toDelete = (StreamDescriptor)kernelSDsToDelete.get(i);
		    	format = toDelete.getFormat();
		    	streamRepName = toDelete.getRole();
		    	fileName = toDelete.getFileName();
		    	// The file argument is pid_role.format, plus =fileName when the descriptor names a
		    	// file. For example, pid P, role R, format 4 and file f give P_R.4=f.
		    	fileStr = pid + "_" + streamRepName + "." + format;
		    	
		    	if (!fileName.isEmpty()) {
		    		fileStr += "=" + fileName; 
		    	}
		    	
				cmd = new MQLCommand();
  	  			res = cmd.executeCommand(context, "delete bus $1 format $2 file $3" , new String[] {pid, format, fileStr});
  				
  				// A failed delete sets code 23 if no code is set yet, and the loop continues with
  				// the next descriptor.
  				if (!res || cmd.getError().length() != 0) {
	  				if (0 == VPMDataChecker.getGlobalRc()) {
	  					VPMDataChecker.setGlobalRc (23);
	  				}
  					System.err.println("\"delete bus " + pid + " format " + format + " file " + fileStr + "\" has FAILED");
  					System.err.println(cmd.getError().trim());
  				} else if (true == VPMDataChecker.getVerboseMode()) {
                    System.out.println("delete bus " + pid + " format " + format + " file " + fileStr);
      			}
			}

  		} catch (MatrixException e) {
   			// Matrix errors set code 17 if no earlier code exists and are rethrown as
   			// VPMDataCheckerException, which skips any deletes still pending.
   			e.printStackTrace(System.err);
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc (17);
			}
			VPMDataCheckerException pvpmde = new VPMDataCheckerException ( e.getMessage());
			throw pvpmde;
		}
	}
}
