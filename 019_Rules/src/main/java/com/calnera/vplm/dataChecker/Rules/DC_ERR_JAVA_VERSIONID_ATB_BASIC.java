/*
 * Finds PLMReference objects in the vplm vault whose V_VersionID attribute differs from their
 * basic versionid, and writes one error block per object. The fix step copies the reported
 * versionid back into the attribute with an MQL mod bus command. check pushes the comparison into
 * the query's where clause and can narrow it by name through the DC_ODT_TNR environment variable.
 * writeError records the basic value under VALUE and identifies the object by a PLMID. fix
 * rebuilds a PLMID from the error and uses its physical id as the target. Each failure sets the
 * global return code only while it is still zero.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * <b>Description:</b><br>
 * <p>
 * 	VERSIONID ATTRIBUT EXISTS AND IS INITIALIZED <br><br>
 * 		- incoherence between attributes and basic <br> 
 * <br>
 */
public class DC_ERR_JAVA_VERSIONID_ATB_BASIC extends DCRuleIRPC implements IDCRule {
    
    private static final String BO_TYPE 				= "PLMReference";
	/**
	 * The bare attribute name is what mod bus changes; the select form below is what the where
	 * clause compares.
	 */
	private static final String BO_VERSIONID_ATT 		= "PLMReference.V_VersionID";
	private static final String BO_VERSIONID_ATT_SEL 	= "attribute[PLMReference.V_VersionID]";
	private static final String BO_VERSIONID_BASIC 	= "versionid";
	
	private static final short NB_OBJECTS = 200;
    
    
    
    /**
     * init
     * @param errorName <code>java.lang.String</code>
     * @param typeName <code>java.lang.String</code>
     * @param bstageORAll <code>boolean</code>
     * @exception <code>VPMDataCheckerException</code>
     */
    public void init(String errorName, String typeName, boolean bstageORAll)
        throws VPMDataCheckerException {
        // Stores the error and type names on the base class before running the base init.
        super.setErrorName(errorName);
        super.setTypeName(typeName);
        super.init();
    }


    /**
     * getErrorName
     * @return <code>java.lang.String</code>
     */
    public String getErrorName(){
        return null;
    }


    /**
     * check
     * @param context <code>matrix.db.Context</code>
     * @param writer  <code>BufferedWriter</code>
     * @exception <code>VPMDataCheckerException</code>
     */
    public void check(Context context, BufferedWriter writer)
        throws VPMDataCheckerException {

        QueryIterator bo_revisions_list = null;
        BusinessObjectWithSelect bows = null;
        
        // Get name filter, if it exists
        String strNameFilter = System.getenv("DC_ODT_TNR");

        try {
        	startReadTransaction(context);
            // Verify if transaction has been really started
            if ( false == context.isTransactionActive() ) {
                context.start(false);
                if ( false == context.isTransactionActive() ) {
                    if ( (null != context) || (true == context.isConnected()) )
                        context.shutdown();
                    context = null;
                    
                    if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(22);

                    MatrixException mxexc = new MatrixException();
                    mxexc.addMessage("**************************************************************************\n");                
                    mxexc.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
                    mxexc.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
                    mxexc.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
                    mxexc.addMessage("**************************************************************************\n");                
                    mxexc.printStackTrace();
                    throw mxexc;
                }
            }

            StringList selectStmts = new StringList();
		selectStmts.add("physicalid");
		selectStmts.add("logicalid");
		selectStmts.add("majorid");
		selectStmts.add("type");
		selectStmts.add("versionid");

            if (VPMDataChecker._verbose_mode) 
               System.err.println("");
                
            Query bos = new Query();
            bos.setBusinessObjectType(BO_TYPE);
            bos.setVaultPattern("vplm");
            
            String strWhereClause = null;
            
            // For example, DC_ODT_TNR=ABC* gives "name ~= ABC* and
            // attribute[PLMReference.V_VersionID] != versionid". The value is inserted unquoted.
            if (null != strNameFilter && strNameFilter.length() > 0) {
                strWhereClause = "name ~= " + strNameFilter + " and " + 
                        				BO_VERSIONID_ATT_SEL + " != " + BO_VERSIONID_BASIC;
            }
            else {
                strWhereClause = BO_VERSIONID_ATT_SEL + " != " + BO_VERSIONID_BASIC;
            }
            
            bos.setWhereExpression(strWhereClause);

            System.out.println("Type = " + BO_TYPE);
            System.out.println("Where = " + strWhereClause);
            System.out.println("Vault = vplm");
            
            // The server applies the where clause, so no comparison is needed in the loop.
            bo_revisions_list = bos.getIterator(context, selectStmts, PAGE_SIZE_FOR_ITER);

            // Every object returned by the query is an error.
            while (bo_revisions_list.hasNext()) {
                bows = bo_revisions_list.next();
                writeError(context, writer, bows);
            }

            // Closing and nulling here keeps the finally block from closing the iterator again.
            if (bo_revisions_list != null) {
                bo_revisions_list.close();
                bo_revisions_list = null;  
            }
 
        } catch (MatrixException mxExc) {
            if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
            
            mxExc.printStackTrace(System.err);
            throw new VPMDataCheckerException(mxExc.getMessage());
        } catch (VPMDataCheckerException devp) {
            if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);            
            throw devp;
        } finally {
            if (null != bo_revisions_list) {
            	bo_revisions_list.close();
            	bo_revisions_list = null;
            }
            
            try { 
                // Resume runs after both success and failure. A resume failure thrown here
                // replaces any exception already in flight.
                if ( null != context ) context.resume();
            } catch (MatrixException mxExc) {
                if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
                mxExc.printStackTrace(System.err);
                throw new VPMDataCheckerException(mxExc.getMessage());
            }
        }//finally
    }//check


    /**
     * writeError
     * @param context <code>matrix.db.Context</code>
     * @param writer <code>BufferedWriter</code>
     * @param elem <code>BusinessObjectWithSelect</code>
     * @exception <code>com.calnera.vplm.dataChecker.VPMDataCheckerException</code>
     */
    protected void writeError(Context context, BufferedWriter writer,
            BusinessObjectWithSelect elem) throws VPMDataCheckerException {
        // A missing writer sets code 12 and aborts the check.
        if (null == writer) {
            if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(12);
            throw new VPMDataCheckerException("no file opened for writing");
        }

        try {
            String s_type = elem.getSelectData("type");
            String s_name = elem.getSelectData("name");
            String s_revi = elem.getSelectData("revision");
            
            String s_phyid = elem.getSelectData("physicalid");
            String s_logid = elem.getSelectData("logicalid");
            String s_majid = elem.getSelectData("majorid");
            
            String s_attValue = elem.getSelectData(BO_VERSIONID_ATT_SEL);
            String s_basicValue = elem.getSelectData(BO_VERSIONID_BASIC);

            //entete
            writer.write(" ");

            // The error counter is bumped before the block is written, so it counts blocks started
            // even if a later write fails.
            oneMoreErrorFound();
            //identification
            startWriteError(writer);

            //logical id
            PLMID plmid = new PLMID(s_type, s_phyid, s_logid, s_majid);
            writer.write("\tPLMID=\"" + plmid.toPLMQLFormat() + "\"\n");

            //others
            writer.write("\tTYPE=\"" + normalize(s_type) + "\"\n");

            // VALUE holds the basic versionid, which is the value fix writes into the attribute.
            writer.write("\tATTRIBUTE=\"" + BO_VERSIONID_BASIC + "\"\n");
            writer.write("\tVALUE=\"" + normalize(s_basicValue) + "\"\n");
            writer.write("\t>\n");

            endWriteError(writer);


        } catch (IOException ioExc) {
            if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(20);
            ioExc.printStackTrace(System.err);
        }
    }


    public void fix(Context context, DCError error)
            throws VPMDataCheckerException {
        try {
            
            // The physical id of this PLMID names the object that mod bus changes.
            PLMID id = new PLMID(error.PLMID);            

  		  Hashtable hashError = error.hashError;
            
            if (true == hashError.isEmpty() ) {
                return;
            }

            // With no reported value there is nothing to copy, so the method returns before
            // opening a write transaction.
            String versionid = (String)hashError.get("VALUE");
            
            if (null == versionid || versionid.isEmpty() ) {
                return;
            }

            startWriteTransaction(context);
            
            MQLCommand mql = new MQLCommand();
            mql.open(context);
            
            //mod bus $1 $2 $3
            String [] tabCmd = new String[]{
                    id.getPid(), BO_VERSIONID_ATT, versionid
            };
            // The placeholders take the physical id, the attribute name and the versionid from
            // tabCmd, in that order.
            String command_string = "mod bus $1 $2 $3 ";
            
            boolean expr = mql.executeCommand(context, command_string, tabCmd);
            // Success needs a true return and empty error text. A failure sets code 23 without
            // throwing, so the commit still happens.
            if(expr==true && mql.getError().length() == 0) {
                if (true == VPMDataChecker.getVerboseMode()) {
                    System.out.println("mod bus " + id.getPid() + " " +
                            											BO_VERSIONID_ATT + " " +
                            											versionid);
                }
            } else {
    			if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(23);

    			System.err.println("mod bus " + id.getPid() + " " +
                        							BO_VERSIONID_ATT + " " +
                        							versionid + " has FAILED");
                System.err.println(mql.getError().trim());
            }
            
            mql.close(context);
            mql = null;
        }
        catch (MatrixException mxExc) {
            mxExc.printStackTrace(System.err);
            if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(17);
            throw new VPMDataCheckerException(mxExc.getMessage());
        }
        finally {
            // Commit and resume run on every exit from the try, including the early returns. A
            // failure sets code 18 and is rethrown.
            try {				
                if ( null != context ) {
                	context.commitWithCheck();
                    context.resume();
                }
            } catch (MatrixException mxExc) {
                mxExc.printStackTrace(System.err);
                if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(18);
                throw new VPMDataCheckerException(mxExc.getMessage());
            }
        }
    }

}//DC_ERR_JAVA_VERSIONID_ATB_BASIC
