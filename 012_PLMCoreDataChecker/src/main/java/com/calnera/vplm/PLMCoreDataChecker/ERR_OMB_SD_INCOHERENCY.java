/*
 * Checks every object of the configured type for mismatches between two stream-descriptor sets
 * that PLMCoreDataCheckerCommons builds from the same query row. Going by the diagnosis texts,
 * fcSDS holds the streams pointed to by metadata and ombSDS the streams present in FCS. check
 * fills the per-object fields _currentErrorCanBeFixed, _diagnosis and _errorCodes, then calls
 * writeError, which copies them into the error attributes, so the two steps must run for the same
 * object in that order. Error codes 1 and 2 mark an object as not repairable; code 3 is left for
 * the _FIX rule.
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
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * This rule detect FileStreams incoherency between FCS and metadata stored on port connection
 * The result will be fixed by a subsequent rule : ERR_OMB_SD_INCOHERENCY_FIX.
 *
 */
public class ERR_OMB_SD_INCOHERENCY extends DCRule implements IDCRule2
{
	/**
	 * Reset to true for each object and cleared by any code 1 or 2 finding; writeError turns it
	 * into the RepIsFixable attribute.
	 */
	private boolean _currentErrorCanBeFixed;
	
	/**
	 * Unlike the missing-descriptor rule, this variant takes a table of rule values, stored in the
	 * base class, instead of a full-check flag.
	 */
	public void init (String errorName_p, String typeName_p, Hashtable<String, String> hashRuleValues_p) throws VPMDataCheckerException {
		super.init();
		super.setErrorName(errorName_p);
		super.setTypeName(typeName_p);
		super._hashRuleValues = hashRuleValues_p;
	}
	   
    public  String getErrorName() {
    	return super.getErrorName();
    }
    
	public void check(Context context, IDCWriter output_p) throws VPMDataCheckerException {
		/*
		 * Query on all objects of the rule type
		 * and comparison of their stream descriptors
		 */
		QueryIterator qiResult = null;
		BusinessObjectWithSelect busQueried = null;
		StringList resultSelects = null;
		
		resultSelects = new StringList();
		resultSelects.add("type");
		resultSelects.add("PLMEntity.PLM_ExternalID");
		resultSelects.add("owner");
		resultSelects.add("organization");
		resultSelects.add("project");
		resultSelects.add("physicalid");
		resultSelects.add("logicalid");
		resultSelects.add("majorid");
		resultSelects.add("attribute[StreamDescriptors]");
		// Added beyond the missing-descriptor selects; the whole row, including the file paths, is
		// handed to BuildKernelAndIRPCSDFromQuery.
		resultSelects.add("format.file.path");
		
		
		try {
			Query bq = new Query();
			
			// No where clause here, so objects without files are also fetched and compared.
			bq.setBusinessObjectType(getTypeName());
			
            this.startReadTransaction(context);
            
            
            if (false == context.isTransactionActive()) {
                context.start(false);
                if (false == context.isTransactionActive()) {
                    MatrixException mx_e = new MatrixException();
                    mx_e.addMessage("Cannot connect to server");
                    throw mx_e;    
                }
            }
            
            if(true == VPMDataChecker.getVerboseMode()) {
                printTime(output_p,"PCS: before query.getIterator");
            }

            qiResult = bq.getIterator(context,
                    				  resultSelects,
                    				  PAGE_SIZE_FOR_ITER);

    	    if(true == VPMDataChecker.getVerboseMode()) {
                printTime(output_p,"PCS: after query.getIterator");
            }

    	    
    	    int countError = 0;
    	    
    		while(qiResult.hasNext()) {
    			busQueried = qiResult.next();

    			// A failure on one object is printed and the loop continues with the next row
    			// instead of aborting the whole check.
    			try {
    				
    				// For each PID, build both stream descriptor sets
    				// and compare their keys
    				ArrayList<StreamDescriptor> fcSDS;
        			ArrayList<StreamDescriptor> ombSDS;
        			ArrayList<String> ombStreamNames;
           			fcSDS = new ArrayList<StreamDescriptor> ();
           			ombSDS = new ArrayList<StreamDescriptor> ();
           			ombStreamNames = new ArrayList<String> ();



           			// ombStreamNames is filled alongside ombSDS; the loop below reads it with the
           			// same index i, so both lists must stay aligned.
           			PLMCoreDataCheckerCommons.BuildKernelAndIRPCSDFromQuery(busQueried, fcSDS, ombSDS, new ArrayList<String> (), ombStreamNames);
           			
           			// 0. Browse fcSDS set and check if found ombSDS include it
           			boolean missingFile = false;
           			// The three fields are reset for each object so findings from the previous row
           			// never leak into this one.
           			_currentErrorCanBeFixed = true;
           			_diagnosis = "";
           			_errorCodes = "";
           			
           			// Pass 0 matches each metadata descriptor against the FCS set by key with a
           			// nested scan; each unmatched one adds a code 1 entry and makes the object
           			// unrepairable.
           			for (int i = 0; i < fcSDS.size(); i++) {
           				StreamDescriptor fcSD = fcSDS.get(i);
           				boolean found = false;
           				for (int j = 0; j < ombSDS.size(); j++) {
           					if (PLMCoreDataCheckerCommons.AreSDKeysEquals(fcSD, ombSDS.get(j))) {
           						found = true;
           						break;
           					}
           				}
           				if (!found) {
           					_currentErrorCanBeFixed = false;
               				missingFile = true;
               				String shell = fcSD.toString();
               				_diagnosis += "File stream is not present in FCS but is pointed by metadata on RepReference. This stream is not recoverable. Has it been deleted manually ? concerned SD : " + shell + "\n";
               				// Produces records such as 1(format,role,fileName);#; that the _FIX
               				// rule splits and parses back.
               				_errorCodes += "1("+fcSD.getFormat()+","+fcSD.getRole()+","+fcSD.getFileName()+");#;";
           				}
           			}
           			// Pass 1 runs only when the sizes differ or pass 0 missed something; for
           			// example fc {A,B} against omb {A,B} skips to the next object, while fc {A}
           			// against omb {A,C} checks C and records code 2 or 3.
           			if (fcSDS.size() != ombSDS.size() || missingFile) {
           				// 1. Browse ombSDS set and check if found fcSDS include it
           				for (int i = 0; i < ombSDS.size(); i++) {
           					StreamDescriptor ombSD = ombSDS.get(i);
           					boolean found = false;
           					for (int j = 0; j < fcSDS.size(); j++) {
           						if (PLMCoreDataCheckerCommons.AreSDKeysEquals(ombSD, fcSDS.get(j))) {
           							found = true;
           							break;
           						}
           					}
           					if (!found) {
           						// Format "1" is treated as authoring: such unmatched streams get
           						// code 2 and block automatic repair, any other format gets code 3.
           						if (!ombSD.getFormat().equals("1")) {
           							_diagnosis += "Non authoring file stream is present in FCS but is not pointed by RepReference metadata. Applying a fix script will solve this. Contact support for more details. Concerned stream : " + ombStreamNames.get(i) + ".\n";
           							_errorCodes += "3("+ombSD.getFormat()+","+ombSD.getRole()+","+ombSD.getFileName()+");#;";
           						} else {
           							// Authoring streams are not fixed automatically
           							_currentErrorCanBeFixed = false;
           							_diagnosis += "Authoring file stream is present in FCS but is not pointed by RepReference metadata. Considering the Authoring aspect of the stream it cannot be fixed automatically by this script. Concerned stream : " + ombStreamNames.get(i) + ". Contact support.\n";
           							_errorCodes += "2("+ombSD.getFormat()+","+ombSD.getRole()+","+ombSD.getFileName()+");#;";
           						}
           					}
           				}
           			} else {
           				// No error case.
           				continue;
           			}
               			

           			
           			// Reached only when at least one pass found a problem; writeError reads the
           			// fields set just above.
           			writeError(context, output_p, busQueried);
           			countError++;
    			}
    			catch (Exception e) {
    				// Keeps the treatment of the remaining pids going
    				System.out.println("Cannot treat pid " + busQueried.getSelectData("physicalid") + " due to an exception");
    				System.out.println(e.getMessage());
    				e.printStackTrace(System.out);
    			}
    		}
  
    		// Counts only objects for which writeError was called, not objects skipped after an
    		// exception.
    		System.out.println("# Number of Items in error: "+countError);
    		
    	    if(true == VPMDataChecker.getVerboseMode()) {
                printTime(output_p,"PCS: after check treatment");
            }
    	    
    				
    		if (null != qiResult) {
                qiResult.close();
                qiResult = null;
            }
    	
	    } // try
        catch (MatrixException ex) {
            if (0 == VPMDataChecker.getGlobalRc()) {
                VPMDataChecker.setGlobalRc(26);
            }

            ex.printStackTrace(System.out);
            throw new VPMDataCheckerException(ex.getMessage());
        }
        catch (VPMDataCheckerException ex) {
            if (0 == VPMDataChecker.getGlobalRc()) {
                VPMDataChecker.setGlobalRc(26);
            }
            throw ex;
        }
        finally { // Close the iterator
            if (null != qiResult) {
                qiResult.close();
                qiResult = null;
            }
            busQueried = null;
        }
	}
	
	public void fix(Context context, DCError error_p) throws VPMDataCheckerException {
		throw new VPMDataCheckerException("# ERROR # This Rule cannot be applied for a Fix/Repair. Use it in Check mode, then if errors are detected : make a backup, use ERR_OMB_SD_INCOHERENCY_FIX rule with errors file, check you can manipulate concerned objects and restore backup if any issue is related to this fix");
	}
    
	
	
	/**
	 * Sends one error entry through the IDCWriter under this rule's name plus "_FIX"; RepIsFixable
	 * is "YES" only when no code 1 or 2 was found for the object.
	 */
	protected void writeError(Context context, IDCWriter output_p, BusinessObjectWithSelect search) throws VPMDataCheckerException {
		try {
			String fixName = getErrorName() + "_FIX";
			PLMID plmidObject = new PLMID(search.getSelectData("type"), search.getSelectData("physicalid"), search.getSelectData("logicalid"), search.getSelectData("majorid"));
			String type = search.getSelectData("type");
			Map hashAttributes = new Hashtable();
			
			hashAttributes.put("PLM_ExternalID", search.getSelectData("PLMEntity.PLM_ExternalID"));
			hashAttributes.put("Owner", search.getSelectData("owner"));
			hashAttributes.put("Organization", search.getSelectData("organization"));
			hashAttributes.put("Project", search.getSelectData("project"));
			hashAttributes.put("RepIsFixable", _currentErrorCanBeFixed ? "YES" : "NO");
			hashAttributes.put("Diagnosis", _diagnosis);
			hashAttributes.put("ErrorCodes", _errorCodes);
		
			output_p.writeError(fixName, plmidObject.toPLMQLFormat(), type, hashAttributes);
		} catch (VPMDataCheckerException ex) {
			// A writer failure sets return code 20 if unset and is swallowed, so the check
			// continues with later objects.
			if(0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(20);
			}
			ex.printStackTrace(System.err);
		}
	}

	// errorCode format : <code No>(Format,Role,FileName);#;
	private String _diagnosis = "";
	/**
	 * Accumulates one record per finding for the current object, each ending in ";#;", the
	 * separator the _FIX rule splits on.
	 */
	private String _errorCodes = "";
}
