package com.calnera.vplm.PLMCoreDataChecker;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule2;
import com.calnera.vplm.dataChecker.IDCWriter;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.util.Hashtable;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * This rule detects objects with distilled representations on their IRPCs 
 * and distilled streams in kernel
 *
 */
public class ERR_OMB_DISTILLED extends DCRule implements IDCRule2
{
    private String _newSDsIRPC;
	private String _newSDKernel;
	private String _oldSDKernel;

    public ERR_OMB_DISTILLED()
    {
    }

    public void init(String errorName, String typeName, Hashtable<String, String> ruleValuesTable) throws VPMDataCheckerException 
    {
		super.init();
        super.setErrorName (errorName);
        super.setTypeName(typeName);
        super._hashRuleValues = ruleValuesTable;
	}
	
	public String getErrorName()
    {
		return super.getErrorName();
    }

    public void check(Context context, IDCWriter writer) throws VPMDataCheckerException 
    {
    	QueryIterator qi = null;
    	BusinessObjectWithSelect oMOSelect = null;
    	StringList selects = new StringList();

		selects.add ("attribute[StreamDescriptors]");	    
		selects.add ("format.file.path");
		selects.add ("physicalid");
		selects.add ("logicalid");
	    selects.add ("majorid");
	    selects.add ("type");

	    try 
	    {
	        Query query = new Query();
	        query.setBusinessObjectType (getTypeName());

	    	startReadTransaction(context);
	        if (false == context.isTransactionActive()) 
	        {
    			context.start(false);
    			if (false == context.isTransactionActive()) 
    			{
    				MatrixException ex = new MatrixException ();
    				ex.addMessage("Cannot connect to server");
    				throw ex;
    			}
	        }

	        if (true == VPMDataChecker.getVerboseMode()) 
	        {
	        	printTime(writer,"PCS: before query.getIterator");
	        }
	        
	        qi = query.getIterator(context, selects, PAGE_SIZE_FOR_ITER);
	        if (true == VPMDataChecker.getVerboseMode()) 
	        {
              	printTime(writer,"PCS: after query.getIterator");
	        }
          
			int itemInError = 0;

	        while (qi.hasNext()) 
	        {	
          		oMOSelect  = qi.next();
	            try
	            {
	            	String fileStrKernel = oMOSelect.getSelectData("format.file.path");
					String sdStrIRPC = oMOSelect.getSelectData("attribute[StreamDescriptors]");
	    			
					if (sdStrIRPC.contains("SDv2(1,'Distilled',")) 
	    			{
	    				String[] fileNamesKernel = fileStrKernel.split("\u0007");	
	    			    String key = "_'Distilled'.1";
	    				boolean isfilenamefound = false;
	    				for (int k = 0 ; k < fileNamesKernel.length ; k++)
	    				{
	    					if (! fileNamesKernel[k].contains(key)) 
	    					{
	    						continue;
	    					}
							_newSDsIRPC = sdStrIRPC.replace( "SDv2(1,'Distilled',", "SDv2(1,'WebFormat',");
							_oldSDKernel = fileNamesKernel[k];
							_newSDKernel = fileNamesKernel[k].replace(key, "_'WebFormat'.1");
	    					
							writeError(context, writer, oMOSelect);
	    					itemInError++;
							isfilenamefound = true;
	    					break;
	    				}
	    				if (!isfilenamefound) 
	    				{
		    				System.out.println("Cannot treat pid " + oMOSelect.getSelectData("physicalid") + " due to an incoherence between IRPC and kernel view (SD distilled present on IRPC attribute but not in kernel)" );
		    			}
	    			}
	            }
	            catch (Exception e) 
	            {
	            	String padmid = oMOSelect.getSelectData("physicalid");
		        	System.out.println("Cannot treat pid " + padmid + " due to an exception");
		        	System.out.println(e.getMessage());
		        	e.printStackTrace(System.out);
	            }
	        }
	        System.out.println("# Number of Items in error: " + itemInError);
	        if (true == VPMDataChecker.getVerboseMode()) 
	        {
	          	printTime(writer,"PCS: after check treatment");
	        }

	        if (qi != null) 
	        {
	        	qi.close();
	        	qi = null;
	        }	        
	        
	    }
	    catch(MatrixException e) 
	    {
			if (0 == VPMDataChecker.getGlobalRc()) 
			{
				VPMDataChecker.setGlobalRc (26);
			}
			e.printStackTrace(System.out);
			throw new VPMDataCheckerException(e.getMessage());
		}
	    catch(VPMDataCheckerException e) 
	    {
			if (0 == VPMDataChecker.getGlobalRc()) 
			{
				VPMDataChecker.setGlobalRc (26);
			}
			throw e;
		}
	    finally 
	    {
	    	if (null != qi) 
	    	{
		    	qi.close();
	    		qi = null;
	    	}
	    }
	}
	
	public void fix(Context context, DCError dcError) throws VPMDataCheckerException
	{
		if (dcError == null) 
		{
			return;
		}

		PLMID plmidItem = new PLMID (dcError.PLMID);
		String pid = plmidItem.getPid();
		Hashtable hashtableError = dcError.getHashtableError();

		System.out.println("FIXING " + plmidItem + " " + (String) hashtableError.get("PLM_ExternalID"));
		String newSDsIRPC = (String)hashtableError.get("newSDsIRPC");
		String newSDKernel = (String)hashtableError.get("newSDKernel");
		String oldSDKernel = (String)hashtableError.get("oldSDKernel");
		System.out.println(newSDsIRPC + " ## " + newSDKernel + " ## " + oldSDKernel);

  		try
  		{
			MQLCommand cmd = new MQLCommand();
			
			// fix metadata on IRPC
  	  		boolean res1 = cmd.executeCommand(context, "mod bus $1 $2 $3" ,new String[] {pid, "StreamDescriptors", newSDsIRPC});
  	  	
  	  		// fix file name in kernel 
  	  		boolean res2 = cmd.executeCommand(context, "mod bus $1 rename format 1 file $2 $3" , new String[] {pid, oldSDKernel, newSDKernel});

  			if (! res1 || ! res2 || cmd.getError().length() != 0) 
  			{
  				if (0 == VPMDataChecker.getGlobalRc()) {
  					VPMDataChecker.setGlobalRc (23);
  				}
  				if (! res1)
  				{
  					System.err.println("\"mod bus " + pid + " StreamDescriptors " + newSDsIRPC + "\" has FAILED");
  				}
  				else if (! res2)
  				{
  					System.err.println("\"mod bus " + pid + " rename format 1 file " + oldSDKernel + " " + newSDKernel + "\" has FAILED");
  				}
  				System.err.println(cmd.getError().trim());
  			}
  			else if (true == VPMDataChecker.getVerboseMode())
  			{
  				System.err.println("\"mod bus " +pid +" StreamDescriptors " + newSDsIRPC);
  				System.err.println("\"mod bus " +pid +" rename format 1 file " + oldSDKernel + " " + newSDKernel);
  			}
  		} 
  		catch (MatrixException e)
  		{
			e.printStackTrace(System.err);
			if (0 == VPMDataChecker.getGlobalRc())
			{
				VPMDataChecker.setGlobalRc (17);
			}
			VPMDataCheckerException pvpmde = new VPMDataCheckerException(e.getMessage());
			throw pvpmde;
		}
	}

    /**
     * writeError in xml format
     */

    protected void writeError(Context context,
							  IDCWriter writer,
							  BusinessObjectWithSelect oMOSelect) 
		throws VPMDataCheckerException
    {
    	try 
    	{
       		String errorName = getErrorName();
    		String type = oMOSelect.getSelectData("type");

       		PLMID plmidItem = new PLMID (    type,
    				oMOSelect.getSelectData("physicalid"),
    				oMOSelect.getSelectData("logicalid"),
    				oMOSelect.getSelectData("majorid"));
			
			Map<String, String> leafError = new Hashtable<String, String>();		
			leafError.put("newSDsIRPC", _newSDsIRPC);
			leafError.put("newSDKernel", _newSDKernel);
			leafError.put("oldSDKernel", _oldSDKernel);
                        
            writer.writeError (errorName, plmidItem.toPLMQLFormat(), type, (Map)leafError);
        }
        catch (VPMDataCheckerException e)
        {
			if (0 == VPMDataChecker.getGlobalRc())
			{
				VPMDataChecker.setGlobalRc (20);
			}
        	e.printStackTrace(System.err);
        }
    }
}
