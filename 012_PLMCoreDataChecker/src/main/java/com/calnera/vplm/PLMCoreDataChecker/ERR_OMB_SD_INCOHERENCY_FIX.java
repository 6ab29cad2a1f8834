/*
 * Repair-mode counterpart of the incoherency check: it reads an error entry's ErrorCodes
 * attribute, splits it into records and parses each one back into format, role and optional file
 * name. Only code 3 records lead to an action, a single MQL delete of the named file in a
 * non-authoring format; codes 1 and 2 are only reported. A malformed record is skipped on its own,
 * a rejected delete sets return code 23 and processing continues, while a database exception sets
 * 17 and aborts the remaining records of that entry.
 */
package com.calnera.vplm.PLMCoreDataChecker;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule2;
import com.calnera.vplm.dataChecker.IDCWriter;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.util.Hashtable;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Fix the problem detected by ERR_OMB_SD_INCOHERENCY rule
 * It deletes the non authoring files present in FCS but not pointed by metadata (error code 3).
 * The other error codes are only reported.
 *
 */
public class ERR_OMB_SD_INCOHERENCY_FIX extends DCRule implements IDCRule2 {

	public void init(String errorName_p, String typeName_p, Hashtable<String, String> hashRuleValues_p) throws VPMDataCheckerException {
        super.init();
        super.setErrorName(errorName_p);
        super.setTypeName(typeName_p);
        super._hashRuleValues = hashRuleValues_p;
        
        System.out.println("MYINIT !" + errorName_p);
    }
   
    public  String getErrorName() {
        return super.getErrorName();
    }
    
	public void check(Context context, IDCWriter output_p) throws VPMDataCheckerException {
		throw new VPMDataCheckerException("# ERROR # This Rule cannot be applied for a Check. If you have the errors xml file to fix, ensure a backup has been made. Then use this rule in Repair mode with xml errors file as input.");
	}
    
	public void fix(Context context, DCError error_p) throws VPMDataCheckerException {
		// A null entry is silently ignored.
		if (error_p == null)
			return;
		PLMID plmidObject = new PLMID(error_p.PLMID);
		Hashtable hashtableError = error_p.getHashtableError();
		System.out.println("FIXING " + plmidObject + " " + (String)hashtableError.get("PLM_ExternalID"));
		String pid = plmidObject.getPid();
		String errorCodes = (String)hashtableError.get("ErrorCodes");
		// Empty pieces produced by the split are skipped by the check just below.
		String[] errorCodeArray = errorCodes.split(";#;");
		for (int i = 0; i < errorCodeArray.length; i++) {
			if (errorCodeArray[i] == null || errorCodeArray[i].isEmpty()) continue;
			String errCode = errorCodeArray[i];
			String streamFile = "";
			String format = "";
			String role = "";
			String pn = "";
			int javaSuperFix = -1;
			
			try {
				// The code is the first character only; a non-digit throws NumberFormatException,
				// which the catch below turns into skipping the record.
				javaSuperFix = Integer.parseInt(errCode.substring(0, 1));
				if (javaSuperFix < 1 || javaSuperFix > 3) throw new VPMDataCheckerException("ErrorCode unknown" + errCode.charAt(0));
				if (errCode.charAt(1) != '(' || errCode.charAt(errCode.length()-1) != ')') throw new VPMDataCheckerException("error code SD key not in parenthesis");
				
				// Example: "3(2,'r',f.x)" stops here after the first comma with format "2" and idx
				// 4 pointing at the role.
				int idx = 2;
				while(idx < errCode.length()-2) {
					if (errCode.charAt(idx++) == ',') {
						format = errCode.substring(2, idx-1);
						break;
					}
				}
				// Format is empty when no comma appears before the last two characters.
				if (format.isEmpty() || idx == errCode.length()-1) throw new VPMDataCheckerException("Empty format");
				
				int roleStart = idx;
				while (idx < errCode.length()-1) {
					if (errCode.charAt(idx) == ',') {
						role = errCode.substring(roleStart, idx);
						// pn stays empty when the comma sits right before the closing parenthesis,
						// as in "3(2,'r',)".
						if (idx < errCode.length()-2)
							pn = errCode.substring(idx+1, errCode.length()-1);
						break;
					}
					idx++;
				}
				// An empty role (no second comma) or one not wrapped in single quotes rejects the
				// record.
				if (role.length() < 2 || role.charAt(0) != '\'' || role.charAt(role.length()-1) != '\'') {
					throw new VPMDataCheckerException("Role not well formated");
				}
				// Continuing the example, this gives pid_'r'.2=f.x as the file name passed to the
				// delete.
				streamFile = pid + "_" + role + "." + format;
				if (!pn.isEmpty()) {
					streamFile += "=" + pn;
				}
				System.out.println("Unmarshall : format #" + format + "#  role #" + role + "#  pn #" + pn + "#");
			}
			catch(Exception e) {
				System.err.println(e.getMessage() + ". Bad formatting of error code, skipping it. " + errCode);
				continue;
			}
			if (javaSuperFix == 3) {
				// Non authoring stream not pointed by metadata : delete its file
				try {
					assert(javaSuperFix == 3);
					// Even with code 3, format "1" is refused, so authoring files are never
					// deleted here.
					if (format.equals("1")) throw new VPMDataCheckerException("Forbidden delete on authoring format");
					MQLCommand mql = new MQLCommand();
					// pid, format and file name go in as $1, $2 and $3; success needs a true
					// return and an empty error text.
					if((mql.executeCommand(context, "delete bus $1 format $2 file $3", new String[]{pid, format, streamFile}))&&(mql.getError().length() == 0)) {
						if(true == VPMDataChecker.getVerboseMode()) {
							System.out.println("delete bus " + pid + " format " + format + " file " + streamFile);
						} 
					}
					else {
						if(0 == VPMDataChecker.getGlobalRc()) {
							VPMDataChecker.setGlobalRc(23);
						}
			    		System.err.println("\"delete bus " + pid + " format " + format + " file " + streamFile + "\" has FAILED");
			    		System.err.println(mql.getError().trim());
					}
				}
				catch (MatrixException ex) {
					ex.printStackTrace(System.err);
					if(0 == VPMDataChecker.getGlobalRc()) {
						VPMDataChecker.setGlobalRc(17);
					}
					// Unlike a rejected delete, a MatrixException stops processing of the
					// remaining records for this entry.
					throw new VPMDataCheckerException(ex.getMessage());
				}
			}
			else {
				// Codes 1 and 2 are printed and left for manual handling.
				System.err.println("Error of " + error_p.PLMID + " cannot be fixed. See error manifest (.xml) for more details." );
			}
		} // for all error codes
	} // Fix
}
