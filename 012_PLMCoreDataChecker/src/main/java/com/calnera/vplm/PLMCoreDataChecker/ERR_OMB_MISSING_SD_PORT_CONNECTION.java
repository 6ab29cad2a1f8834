/*
 * Reports every business object of the configured type that has a file attached but an empty
 * StreamDescriptors attribute. init stores the error name, type and full-check flag in the DCRule
 * base, and check later reads the type back through getTypeName. check opens a read transaction,
 * pages through a query and passes each offending row to writeError, which writes one error block
 * tagged with this rule's name plus "_FIX". That tag lets the error file be replayed in repair
 * mode by the companion rule; fix here always throws.
 */
package com.calnera.vplm.PLMCoreDataChecker;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.IOException;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * This rule detects Rep refs and Reps with missing SD
 * (The result will then be fixed by ERR_OMB_MISSING_SD_PORT_CONNECTION_FIX)
 *
 */
public class ERR_OMB_MISSING_SD_PORT_CONNECTION extends DCRule implements IDCRule
{
	
	/**
	 * Must run before check, because check builds its query from the type name stored here.
	 */
	public void init (String errorName_p,String typeName_p, boolean fullCheck_p) throws VPMDataCheckerException
    {
        super.init();
        super.setErrorName(errorName_p);
        super.setTypeName(typeName_p);
        super.setfullCheck(fullCheck_p);
    }
   
    public  String getErrorName()
    {
    	return super.getErrorName();
    }
    
	public void check(Context context, BufferedWriter output_p)
			throws VPMDataCheckerException 
	{
		/*
		 * Query on objects having files
		 * an error is written when attribute[StreamDescriptors] is empty
		 */
		QueryIterator	qiResult	= null;
		BusinessObjectWithSelect	search		= null;
		StringList resultSelects = null;
		
		// Every key that check or writeError later reads with getSelectData has to be listed here,
		// or the iterator rows will not carry it.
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
		
		try
        {
			Query bq = new Query();
			
			bq.setBusinessObjectType(getTypeName());
			// Limits the scan to objects whose format reports a file, so objects without files are
			// never examined by this rule.
			bq.setWhereExpression("format.hasfile ~~ TRUE");
			
            // If the base helper leaves no transaction active, a non-update transaction is started
            // directly; if that also fails, the MatrixException thrown below reaches the catch
            // that sets return code 26.
            this.startReadTransaction(context);
            
            
            if (false == context.isTransactionActive())
            {
                context.start(false);
                if (false == context.isTransactionActive())
                {
                    MatrixException mx_e = new MatrixException();
                    mx_e.addMessage("Cannot connect to server");
                    throw mx_e;    
                }
            }
            
            if(true == VPMDataChecker.getVerboseMode()) {
                printTime(output_p,"PCS: before query.getIterator");
            }
            

            
            // Rows are fetched in pages of PAGE_SIZE_FOR_ITER through the iterator, which is why
            // it must be closed on every exit path.
            qiResult = bq.getIterator(context,
                    				  resultSelects,
                    				  PAGE_SIZE_FOR_ITER);


    	    if(true == VPMDataChecker.getVerboseMode()) {
                printTime(output_p,"PCS: after query.getIterator");
            }

    	    
    	    int countError = 0;
    	    
    		while( qiResult.hasNext() )
    		{
    			search = qiResult.next();
    			
    			// Only an empty string counts as a missing descriptor; any non-empty value,
    			// whatever its content, is accepted.
    			if(search.getSelectData("attribute[StreamDescriptors]").equals(""))
    			{
    				// writeError swallows write failures, so the object is still counted below
    				// even when its block could not be written.
    				writeError(context, output_p, search);
    				countError++;
    				// countError is local and only printed, while oneMoreErrorFound records the
    				// error in the base rule's own tally.
    				oneMoreErrorFound();
    			}
    		}
  
    	    
    		System.out.println("# Number of Items : "+countError);
    		
    	    if(true == VPMDataChecker.getVerboseMode())
            {
                printTime(output_p,"PCS: after check treatment");
            }
    	    
    				
    		// Nulling the iterator after closing it makes the finally block skip a second close on
    		// the normal path.
    		if (null != qiResult)
            {
                qiResult.close();
                qiResult = null;
            }
    	
	    } // try
        catch (MatrixException ex)
        {
            // Code 26 is stored only when no earlier step has set a return code, so the first
            // recorded failure wins.
            if (0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(26);
            }

            ex.printStackTrace(System.out);
            throw new VPMDataCheckerException(ex.getMessage());
        }
        catch (VPMDataCheckerException ex)
        {
            if (0 == VPMDataChecker.getGlobalRc())
            {
                VPMDataChecker.setGlobalRc(26);
            }
            throw ex;
        }
        finally
        { // Close the iterator
            if (null != qiResult)
            {
                qiResult.close();
                qiResult = null;
            }
            search		= null;
        }
		
	}



	
	/**
	 * Always throws: detection and repair are split, and repair must go through the _FIX rule with
	 * the error file this rule writes.
	 */
	public void fix(Context context, DCError error_p)
	throws VPMDataCheckerException 
	{
		throw new VPMDataCheckerException("# ERROR # This Rule cannot be applied for a Fix/Repair. Use it in Check mode, then if errors are detected : make a backup, use ERR_OMB_MISSING_SD_PORT_CONNECTION_FIX rule with errors file, check you can manipulate concerned objects and restore backup if any issue is related to this fix");
	}
    
	
	
	/**
	 * Writes one error block whose PLMID is built from type, physicalid, logicalid and majorid in
	 * PLMQL format; an IOException sets return code 20 (if unset) and is swallowed so the scan
	 * goes on.
	 */
	protected void writeError(Context context, BufferedWriter output_p, BusinessObjectWithSelect search) 
	throws VPMDataCheckerException {
		try
		{
			startWriteError2(output_p, getErrorName()+"_FIX");
			
			output_p.write("\tPLMID=\""+new PLMID(	search.getSelectData("type"),
											search.getSelectData("physicalid"),
											search.getSelectData("logicalid"),
											search.getSelectData("majorid")).toPLMQLFormat()+"\"\n");
			output_p.write("\tTYPE=\""+search.getSelectData("type")+"\"\n");
			output_p.write("\tADMINOBJECTKIND=\"TYPE\"\n");
			output_p.write("\tPLM_ExternalID=\""+search.getSelectData("PLMEntity.PLM_ExternalID")+"\"\n");
			output_p.write("\tOwner=\""+ search.getSelectData("owner")+"\"\n");
			output_p.write("\tOrganization=\"" + search.getSelectData("organization") + "\"\n");
			output_p.write("\tProject=\"" + search.getSelectData("project") + "\"\n");
			output_p.write("\t>\n");


			endWriteError2(output_p);
		} catch (IOException ex) {
			if(0 == VPMDataChecker.getGlobalRc()) {
				VPMDataChecker.setGlobalRc(20);
			}
			ex.printStackTrace(System.err);
		}
	}


}
