/*
 * Scans every SemanticRelation path in the vplm vault and reports each path whose OutOfScopes
 * attribute text differs in length from its element.order text. The fix step writes a corrected
 * OutOfScopes value back with an MQL mod path command. check reads the paths under a read
 * transaction and passes each mismatch to writeError. writeError builds the corrected value with
 * fixOutOfScopeTable and stores it under the OutOfScopes key, which is the key fix later reads
 * from hashError. Each failure sets the global return code only while it is still zero, so the
 * first failing step's code is kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.calnera.vplm.dataChecker.AdminObjectKind;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCGroup;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule2;
import com.calnera.vplm.dataChecker.IDCWriter;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.PathQuery;
import matrix.db.PathQueryIterator;
import matrix.db.PathWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * <b>TITLE:</b>SR from class Out of Scopes Control
 * <p>
 * Control the consistency between the 'OutOfScopes' attribute and the 'order' of a SR
 *
 */

public class DC_ERR_JAVA_SR_OUTOFSCOPE extends DCRuleIRPC implements IDCRule2 {
	
	/**
	 * Stores the error name, type name and rule values on the base class, then runs the base init.
	 */
	public void init(String column1, String column2, Hashtable column3) throws VPMDataCheckerException {
		super.setErrorName(column1);
		super.setTypeName(column2);
		super.setHashRuleValues(column3);
		super.init();
	}
	
	/**
	 * Returns null; writeError reports under the inherited _errorName field instead.
	 */
	@Override
	public String getErrorName(){
		return null;
	}

	private static final String id = "id";
	
	/**
	 * These select strings also serve as keys in the error hashtable built by writeError.
	 */
	private static final String SRonPath_TYPE = "SemanticRelation";
	private static final String MX_Path_OutOfScopes_ATTR = "OutOfScopes";
	private static final String MX_Path_OutOfScopes_SEL = "attribute["+MX_Path_OutOfScopes_ATTR+"]";
	private static final String MX_Path_ElementOrder  = "element.order";	
	
	private static final String owner_id ="owner.physicalid";
	
	private static final String owner_type ="owner.type"; 
	private static final String owner_name ="owner.name";

	/**
	 * All fields are static constants and the query iterator is local to check, so the lifecycle
	 * hooks have nothing to open or release.
	 */
	public void close(Context context) throws VPMDataCheckerException {
		
	}

	public void startGroup(Context context, DCGroup group)
			throws VPMDataCheckerException {
	}

	public void endGroup(Context context, DCGroup group)
			throws VPMDataCheckerException {
	}

	public void check(Context context, IDCWriter writer)
			throws VPMDataCheckerException {
		PathQueryIterator itopsquery = null;
		PathWithSelect p1 = null;
		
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
			selectStmts.add(id);
			selectStmts.add("type");
			selectStmts.add(MX_Path_OutOfScopes_SEL);
			selectStmts.add(MX_Path_ElementOrder);
			selectStmts.add(owner_id);
			selectStmts.add(owner_type);
			selectStmts.add(owner_name);
			
			
			if (VPMDataChecker._verbose_mode) {
				System.err.println("");
			}
			
			PathQuery pathQuery = new PathQuery();
			pathQuery.setPathType(SRonPath_TYPE);
			pathQuery.setVaultPattern("vplm");
			// Pages through the paths PAGE_SIZE_FOR_ITER at a time, fetching only the selects
			// listed above.
			itopsquery = pathQuery.getIterator(context,selectStmts,PAGE_SIZE_FOR_ITER,new StringList());
			
			while ( itopsquery.hasNext() )
			{	
	
				p1 = itopsquery.next();
				String attrOutOfScopes = p1.getSelectData(MX_Path_OutOfScopes_SEL);
				String elementOrder = p1.getSelectData(MX_Path_ElementOrder);
				// Only lengths are compared, not contents. For example, OutOfScopes "0|0" (3
				// chars) against an order of 5 chars is reported.
				if (attrOutOfScopes.length() != elementOrder.length()){
					writeError(context, writer, p1);
				}
			}
			
			
			// Closing and nulling here stops the finally block from closing the iterator a second
			// time.
			if (itopsquery != null) {
				itopsquery.close();
				itopsquery = null;
			}

		}	
		  
		catch (MatrixException ex) {
			// Any MatrixException, including the one thrown for the failed transaction, is
			// rethrown as a VPMDataCheckerException.
			if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);

			ex.printStackTrace(System.err);
			throw new VPMDataCheckerException(ex.getMessage());
		}
		catch (VPMDataCheckerException devp)
		{
			if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
			throw devp;
			
		}
  		finally {
			
  			if (null != itopsquery) {itopsquery.close(); itopsquery= null;}
  			
  			try {
				// The context is skipped when the failed-transaction branch nulled it. A resume
				// failure thrown here replaces any exception already in flight.
				if ( null != context ) context.resume();
			} catch (MatrixException mxExc) {
				if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
				mxExc.printStackTrace(System.err);
                throw new VPMDataCheckerException(mxExc.getMessage());
			}
  			
         }

	}

	
	protected void writeError(Context context,
			IDCWriter writer, PathWithSelect path) throws VPMDataCheckerException {
		// A missing writer is fatal: it sets return code 12 and aborts the whole check.
		if (null == writer) {
			if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(12);
			throw new VPMDataCheckerException("no file opened for writing");
		}

		try {
			
			
			String idSR = path.getSelectData(id);
			String SRtype = path.getSelectData("type");
			
			String OutOfScope = path.getSelectData(MX_Path_OutOfScopes_SEL);
			String ElementOrder = path.getSelectData(MX_Path_ElementOrder);
			
			String id_owner = path.getSelectData(owner_id);
			String type_owner = path.getSelectData(owner_type);
			String name_owner = path.getSelectData(owner_name);
			
			Hashtable<String, String> infos = new Hashtable<String, String>();
			// The stored value is the corrected table, not the current one, so fix can apply it
			// as-is.
			OutOfScope = fixOutOfScopeTable(OutOfScope, ElementOrder.length());
			infos.put(MX_Path_OutOfScopes_ATTR, OutOfScope);
			infos.put(owner_id, id_owner);
			infos.put(owner_type, type_owner);
			infos.put(owner_name,name_owner);

			writer.writeError(_errorName, idSR, SRtype, AdminObjectKind.PATH, infos);

		}
		catch (VPMDataCheckerException devp) {
			if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(20);
			devp.printStackTrace(System.err);
		}
	}
	
	
	
	// Pads or truncates the OutOfScopes table so that it has the length of the element order
	static String fixOutOfScopeTable(String te,int lgelt)
	{
		// Worked cases: te "1" with lgelt 1 becomes "0". "1" with lgelt 5 grows to "1|1" and then
		// "1|1|1". An empty te with lgelt 3 becomes "0" and then "0|0". "0|1|2" with lgelt 3 is
		// cut to "0|1". Padding repeats "|1" if any 1 is present, else "|2" if any 2 is present,
		// else "|0".
		String result = te;
		if (lgelt==1 && te.equals("1"))
				result ="0";
		else if (result.length() < lgelt)
		{
			StringBuilder sb = new StringBuilder(result);
			while (sb.length() < lgelt)
			{
				if (sb.length()==0){
				sb.append("0");
				}
				else if (sb.indexOf("1") >= 0){
					sb.append("|1");
				}
				else if (sb.indexOf("2") >= 0){
					sb.append("|2");
				}
				else{
					sb.append("|0");
				}
			}
		result = sb.toString();
		}
		else if (result.length() > lgelt){
			result=result.substring(0, lgelt);
		}
		
		return result;
	}
	

	public void fix(Context context, DCError error)
	throws VPMDataCheckerException {
		System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH entry ");
		System.out.flush();


	try {
		Hashtable hashError = error.hashError;
		
		if (true == hashError.isEmpty() ) {
			if (true == VPMDataChecker.getVerboseMode())
			{
				System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH: error.hashError is empty.");
				System.out.flush();
			}
			return;

		}
		//Display hash 
		Set<Map.Entry<String, String>> set = hashError.entrySet();
		Iterator<Map.Entry<String, String>> it = set.iterator() ;
		while(it.hasNext()){
	      Map.Entry<String, String> me = it.next();
	      String key = me.getKey();
	      String value =  me.getValue();
	      if (true == VPMDataChecker.getVerboseMode())
		  {
			System.err.println("fix_SRonPATH HASH: key=>"+ key + "<="+"  value=>" + value+"<=");
			System.err.flush();
	      }			
		}
		String id_tmp = null;
		// This holds the corrected table that writeError stored. Without it there is nothing to
		// write, so the method returns.
		id_tmp = (String)hashError.get(MX_Path_OutOfScopes_ATTR);
		if (id_tmp == null || id_tmp.isEmpty() ) {
			return;
		}
		
		if (true == VPMDataChecker.getVerboseMode())
		{
			if (error.objectId == null ||
				error.objectId.isEmpty() ){
				System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH error.objectid empty ornull.");
			}
			else{
				System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH error.objectid="+ error.objectId);
			}
			System.out.println("DC_ERR_JAVA_SR_OUTOFSCOPE: fix_SRonPATH: "+MX_Path_OutOfScopes_ATTR +" =>"+ id_tmp+"<=");
			
		}

	      MQLCommand mql = null;

			// The write transaction is opened only after both early-return checks pass.
			startWriteTransaction(context);
		 mql = new MQLCommand();
	      mql.open(context);

	      //mod path $1 $2 $3
		  String [] tabCmd = new String[]{
				  error.objectId,	      MX_Path_OutOfScopes_ATTR, id_tmp
				  };

		  // The placeholders take the path id, the attribute name and the new value from tabCmd,
		  // in that order.
		  String command_string = "mod path $1 $2 $3 ";

	      boolean expr = mql.executeCommand(context,command_string,tabCmd);

	        // Success needs both a true return and empty error text. A failure sets code 23 but
	        // throws nothing, so the commit below still runs.
	        if(expr==true &&
	           mql.getError().length() == 0){
				if (true == VPMDataChecker.getVerboseMode())
	           {
				System.out.println("mod path " + error.objectId + " " +
										MX_Path_OutOfScopes_ATTR + " " +
										id_tmp + " run OK");
	                }
	           }
	      else {
			if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(23);

	           System.err.println("mod path " + error.objectId + " " +
					MX_Path_OutOfScopes_ATTR + " " +
					id_tmp + " has FAILED");
	           System.err.println(mql.getError().trim());
	          System.err.flush();
	           }


	      mql.close(context);
	      mql = null;
	      return;
		}
		catch (MatrixException ex) {
			ex.printStackTrace(System.err);
			if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(17);
			throw new VPMDataCheckerException(ex.getMessage());
		}
		finally {
			// This commit runs on every exit from the try, including the early returns above. A
			// commit failure sets code 18 and is rethrown.
			try {
				if ( null != context ) {
					context.commitWithCheck();
					System.out.println("mod bus COMMITED");
					System.out.flush();
				}
			} catch (MatrixException mxExc) {
				mxExc.printStackTrace(System.err);
				if (0 == VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(18);
				throw new VPMDataCheckerException(mxExc.getMessage());
			}
		}
	}

}
