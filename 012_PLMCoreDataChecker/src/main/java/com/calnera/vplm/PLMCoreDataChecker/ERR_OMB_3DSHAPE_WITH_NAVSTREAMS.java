/*
 * Scans every business object of the configured type and rebuilds its kernel and IRPC stream
 * descriptor lists through PLMCoreDataCheckerCommons. It flags an object when its kernel holds a
 * descriptor whose format is 4 or 6. For each flagged object, check() fills the shared _diagnosis
 * and _errorCodes fields, then calls writeError, which copies them into an error record. fix()
 * always refuses, so repair is left to the companion _FIX rule.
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
 * This rule checks if a 3DShape has nav streams in its kernel stream descriptors
 *
 */
public class ERR_OMB_3DSHAPE_WITH_NAVSTREAMS extends DCRule implements IDCRule2
{
    
    public ERR_OMB_3DSHAPE_WITH_NAVSTREAMS () 
    {
    }


	public void init(String errorName, String typeName, Hashtable<String, String> ruleValuesTable) throws VPMDataCheckerException {
		//default behaviour. Do not remove
		super.init();
        super.setErrorName(errorName);
        super.setTypeName(typeName);
        super._hashRuleValues = ruleValuesTable;
	}
	
	public String getErrorName(){
		//default behaviour. Do not remove
		return super.getErrorName();
	}
	
    /**
     * Runs inside a read transaction. A failure on one object is logged and skipped, so the scan
     * goes on; only a MatrixException or VPMDataCheckerException outside the per-object try ends
     * the run.
     */
    public void check(Context context, IDCWriter writer) throws VPMDataCheckerException {

        
        QueryIterator qi = null;
        BusinessObjectWithSelect oMOSelect = null;
        StringList selects = new StringList();
        
		selects.add("type");
		selects.add("PLMEntity.PLM_ExternalID");
	    selects.add("attribute[StreamDescriptors]");	    
	    selects.add("format.file.path");
	    selects.add("physicalid");
	    selects.add("logicalid");
	    selects.add("majorid");
	    
	    try {
	        
	        Query query = new Query();
	        query.setBusinessObjectType(getTypeName());

	    	startReadTransaction (context);
	        // If startReadTransaction left no transaction active, one more start is tried. A
	        // second failure becomes a MatrixException and so sets global return code 26.
	        if (false == context.isTransactionActive()) {
    			context.start(false);
    			if (false == context.isTransactionActive()) {
    				MatrixException ex = new MatrixException (); 
    				ex.addMessage ("Cannot connect to server");
    				throw ex;
    			}
	        }

	        if (true == VPMDataChecker.getVerboseMode()) {
	        	printTime (writer, "PCS: before query.getIterator");
	        }
	        qi = query.getIterator(context, selects, PAGE_SIZE_FOR_ITER);

	        if (true == VPMDataChecker.getVerboseMode()) {
              	printTime (writer, "PCS: after query.getIterator");
	        }
          
			int itemInError = 0;

	        while (qi.hasNext()) {
				
          		oMOSelect  = qi.next();
          		
	            try {
	            	// La rgle est excutee pour chaque objet
		            ArrayList tableauKernelSD = new ArrayList();
		            ArrayList tableauIRPCSD = new ArrayList();
		            ArrayList tableauVPLMSD = new ArrayList();
					ArrayList tableauTranslatedVPLMSD = new ArrayList();
			  
 		       		PLMCoreDataCheckerCommons.BuildKernelAndIRPCSDFromQuery(oMOSelect, tableauKernelSD, tableauIRPCSD, tableauVPLMSD, tableauTranslatedVPLMSD);
					
		       		boolean isItemInError = false;
					// Reset for each object, because these fields would otherwise carry the
					// previous row's text into writeError.
					_diagnosis = "";
					_errorCodes = "";
					ArrayList<Integer> navsIndicesFound = new ArrayList<Integer>();
		       		
		       		for (int i = 0 ; i < tableauKernelSD.size() ; i++ ) {
		       			StreamDescriptor kernelSD = (StreamDescriptor) tableauKernelSD.get(i);
		       			
		       			String strKernelSDFormat = kernelSD.getFormat();
		       			// A descriptor of format 4 or 6 is marked for deletion with code 0, and
		       			// every other index is remembered. For kernel formats [1, 4, 2] on
		       			// descriptors A, B, C, the codes become 0(B);#;1(A);#;1(C);#;, with
		       			// deletions first and then keeps in kernel order.
		       			if (strKernelSDFormat.equals(new String("4")) || strKernelSDFormat.equals(new String("6"))) {
		       				isItemInError = true;
			       			String sdStr = kernelSD.toString();
		       				_diagnosis += "Nav Stream has been detected on 3DShape. It should be deleted " + sdStr + "\n";
		       				_errorCodes += "0(" + sdStr + ");#;";
		       			} else {
				    		navsIndicesFound.add(i);
		       			} 

		       		}
					
					// Keep entries are written only for objects in error, so the fix rule receives
					// every descriptor to retain alongside those to drop.
					if (isItemInError) {
						// Adding SDs to keep in errorCodes
			       		for (int j = 0 ; j < navsIndicesFound.size() ; j++) {
			       			String sdStr = ((StreamDescriptor) tableauKernelSD.get(navsIndicesFound.get(j))).toString();
		       				// the 1 indicates that the stream descriptor should be kept
		       				_errorCodes += "1(" + sdStr + ");#;";
			       		}
		       		}

		       		// Each IRPC descriptor must match some kernel descriptor by key. A missing
		       		// match is only printed; it never marks the object in error or changes the
		       		// record.
		       		boolean foundt = false;
		       		for (int i = 0 ; i < tableauIRPCSD.size() ; i++ ) {
		       			StreamDescriptor irpcSD = (StreamDescriptor) tableauIRPCSD.get(i);
		       			foundt = false;
		       			for (int k = 0 ; k < tableauKernelSD.size() ; k++) {
		       				StreamDescriptor tmpKernelSD = (StreamDescriptor) tableauKernelSD.get(k);
		       				if (PLMCoreDataCheckerCommons.AreSDKeysEquals(irpcSD, tmpKernelSD)) 
		       				{
			       				foundt = true;
			       				break;
		       				}
		       			}
		       			if (!foundt) {
		       				System.out.println("Incoherence dedected on " + oMOSelect.getSelectData("physicalid") + 
				    		" : File stream is not present in FCS but is pointed by metadata on RepReference. This stream is not recoverable. Has it been deleted manually ? Contact Support");
		       			}
		       		}
		       		
		       		if (isItemInError) {
		       		    writeError (context, writer, oMOSelect);
						itemInError++;
		       		}

	            }
	            catch (Exception e) {
	            	// The physicalid is read again here to name the object that failed, and the
	            	// loop moves on to the next row.
	            	String padmid = oMOSelect.getSelectData("physicalid");
		        	System.out.println("Cannot treat pid " + padmid + " due to an exception");
		        	System.out.println(e.getMessage());
		        	e.printStackTrace(System.out);
	            }
	        }
	        
	        System.out.println("# Number of Items in error: " + itemInError);
	        if (true == VPMDataChecker.getVerboseMode()) {
	          	printTime (writer, "PCS: after check treatment");
	        }

	        // The iterator is closed here and again in finally; setting it to null stops finally
	        // from closing it a second time.
	        if (qi != null) {
	        	qi.close();
	        	qi = null;
	        }	        
	        
	    }
	    catch(MatrixException e) {
			// Only the first failure sets the global return code, so a code already set by an
			// earlier rule is kept.
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc (26);
			}
			e.printStackTrace(System.out);
			throw new VPMDataCheckerException (e.getMessage());
		}
	    catch(VPMDataCheckerException e) {
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc (26);
			}
			throw e;
		} 
	    finally {
	    	if (null != qi) {
		    	qi.close();
	    		qi = null;
	    	}
	    }
	}

	/**
	 * Always throws; repair is done by ERR_OMB_3DSHAPE_WITH_NAVSTREAMS_FIX from the errors file
	 * that check() produces.
	 */
	public void fix(Context context, DCError dcError) throws VPMDataCheckerException {
		// This Rule cannot be applied for a Fix/Repair. Use it in "Check" mode only
		throw new VPMDataCheckerException("# ERROR # This Rule cannot be applied for a Fix/Repair. Use it in Check mode, "
							+ "then if errors are detected : make a backup, use ERR_OMB_3DSHAPE_WITH_NAVSTREAMS_FIX rule with errors file, "
							+ "check you can manipulate concerned objects and restore backup if any issue is related to this fix");
	}
	
	/**
	 * writeError in xml format
	 */
    protected void writeError (Context context, 
    						  IDCWriter writer, 
    						  BusinessObjectWithSelect oMOSelect) throws VPMDataCheckerException {
    	try {

    		// Names the error after the companion _FIX rule, whose fix() reads the ErrorCodes
    		// entry put below.
    		String errorName = getErrorName () +"_FIX";

    		String type = oMOSelect.getSelectData("type");
    		PLMID plmidItem=new PLMID(type,oMOSelect.getSelectData("physicalid"), oMOSelect.getSelectData("logicalid"),oMOSelect.getSelectData("majorid"));

			String triggerTypepid =  oMOSelect.getSelectData("type");
            
			Map<String, String> leafError = new Hashtable<String, String>();		
			leafError.put("PLM_ExternalID", oMOSelect.getSelectData("PLMEntity.PLM_ExternalID"));
			leafError.put("Diagnosis", _diagnosis);
			leafError.put("ErrorCodes", _errorCodes);
                        
            writer.writeError(errorName, plmidItem.toPLMQLFormat(), triggerTypepid, (Map)leafError);
            
        }
        catch (VPMDataCheckerException e) {
			// A writer failure sets code 20 if none is set and is swallowed, so check() still
			// counts the object as in error.
			if (0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc (20);
			}
        	e.printStackTrace(System.err);
        }

    }

	/**
	 * Per-object buffers shared between check() and writeError. They hold only one object's text,
	 * so writeError must run before the next row resets them.
	 */
	private String _diagnosis = "";
	private String _errorCodes = "";
}
