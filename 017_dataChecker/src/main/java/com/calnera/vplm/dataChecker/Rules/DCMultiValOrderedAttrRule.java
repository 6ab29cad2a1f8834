/*
 * Detects and repairs multivalued attributes whose values are stored as ranked connections, where
 * the ranks of one instance are expected to run 0, 1, 2 and so on without gaps or repeats. check
 * walks the mapping entries returned by getMultiValuatedAttributes, pages through every instance
 * of each mapped class or relationship type, and passes each instance to the matching
 * analyseIfError overload. analyseIfError writes one error block per faulty instance into the
 * report writer. fix reads such a block back as a DCError, deletes the instance's existing value
 * connections and recreates one connection per rank/value pair inside a single write transaction.
 * All methods report failures through the shared VPMDataChecker global return code, and a code is
 * set only while it is still 0, so the first failure recorded in a run is the one kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.Relationship;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipType;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Stateless apart from the error name, type name and full-check flag kept by the DCRule base
 * class, so one instance can run check and then fix for the same rule.
 */
public class DCMultiValOrderedAttrRule extends DCRule implements IDCRule
{
	/**
	 * Serves as the MQL dump separator passed to the print commands and as the split pattern in
	 * _removeConnectionRetrievedByMqlOrder, so both sides stay in step.
	 */
	private static final String PIPE_SEPARATOR ="|";
	
	/**
	 * Init method: mandatory for the  DataChecker rules.
	 * @param typeName String: the type to check
	 * @param errorName String: the name of the DC rule (error to fix)
	 * @param fullCheck: true if the check must be performed on all the sub-types,
	 * false if only the type must be checked.
	 * @throws VPMDataCheckerException
	 */
		
	public void init(String errorName,String typeName,boolean fullCheck) throws VPMDataCheckerException
	{
		// The three values go into the base class, where check reads the type back through
		// getTypeName.
		super.setErrorName(errorName);
		super.setTypeName(typeName);
		super.setfullCheck(fullCheck);
	}
	
	/**
	 * Returns the name stored in the base class during init.
	 */
	public String getErrorName()
	{
		return _errorName;
	}
	
	/**
	 * Check method: mandatory for the DataChecker rules.
	 * The check is based on the "detectSelectList" and  the MultValAttributes obj array filling.
	 * The check is straightforward: iterate on the instances of the type:
	 *      for each instance ,  iterate on the multivalued attributes for this rule
	 *         if any attribute name is valuated and any attribute rank is valuated
	 *              if the list is not in consecutive order then
	 *                  that is an error to report.
	 * 
	 * The error report is generated into the passed bufferedWriter.
	 * @throws VPMDataCheckerException
	 */
	public void check(Context context, BufferedWriter bw) throws VPMDataCheckerException
	{
		// When getNativeMultiValAttServerState is true the rule does no work at all; fix makes the
		// same test, so neither checking nor repairing happens in that state.
		if(true==getNativeMultiValAttServerState()) return;
		if(true==VPMDataChecker.getVerboseMode()) printTime(bw, " start check");
		String vplmType = getTypeName();
		// A null or empty type name becomes the wildcard "*", so getMultiValuatedAttributes is
		// asked for every type instead of failing on an empty pattern.
		if(null==vplmType || 0>=vplmType.length()) vplmType="*";
		boolean flagConnectedType = true;
		StringList detectSelectList = getDetectSelectList();
		// Each element of the returned list is cast to DCMultiValAttributeUtil below, which holds
		// one entity mapping and the name and rank selectables of its multivalued attributes.
		List objWithMultiValAttr = getMultiValuatedAttributes(vplmType, flagConnectedType);
		// A null list is treated as fatal: return code 10 is recorded only if none is set yet, and
		// the run stops with a VPMDataCheckerException that carries both messages.
		if( null==objWithMultiValAttr)
		{
			 if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(10);
			 MatrixException me = new MatrixException();
			 me.addMessage("Data Checker: DCMultiValOrderedAttrRule: check: getMultiValuatedAttributes returns null "+"\n");
			 me.addMessage("Data Checker: vplmType= "+vplmType+"  "+"\n");
			 me.printStackTrace();
			 throw new VPMDataCheckerException(me.getMessage());
		}
		ListIterator objWithMultiValAttrIterator;
		
		if(true==VPMDataChecker.getVerboseMode()) printTime(bw," before objWithMultiValAttr.listIterator()");
		objWithMultiValAttrIterator = objWithMultiValAttr.listIterator();
		if(true==VPMDataChecker.getVerboseMode()) printTime(bw," after  objWithMultiValAttr.listIterator()");

		while (objWithMultiValAttrIterator.hasNext())
		{
		    // Each entry is handled on its own; a failure in the relationship branch is logged and
		    // the loop moves on to the next entry, while a failure in the class branch ends check.
		    DCMultiValAttributeUtil multiVal = (DCMultiValAttributeUtil)objWithMultiValAttrIterator.next();
		    //Get the object name
		    Mapping_VPLM_ENTITY m1m = (Mapping_VPLM_ENTITY)multiVal.getMapping();
		    Mapping_VPLM_CLASS m1cls = null;
		    Mapping_VPLM_REL m1rel = null;
		    String M1typeName =null;
		    String M1type = null;
		    
		    // Pattern 0 is a class mapping and pattern 2 a relationship mapping; any other pattern
		    // skips the entry through continue, so M1type is never null once the branches below
		    // run.
		    switch(m1m.getPattern(context))
			{
			case 0 : //class mapping
						   m1cls = (Mapping_VPLM_CLASS)m1m;
						   M1typeName  = m1cls.getM1Type(context).getName();
						   M1type = "VPLM_CLASS";
						  break;
			case 2 : //relationship mapping
						  m1rel = (Mapping_VPLM_REL)m1m;   
						  M1typeName  = m1rel.getM1Relationship(context).getName(); 
						  M1type = "VPLM_REL";
						  break;
			default: continue;
			}
		    // The shared detect select list is cloned for each entry so the name and rank
		    // selectables added below do not pile up across entries; without the clone, the third
		    // entry would also request the selectables of the first two.
		    StringList clonedAttrList = (StringList)detectSelectList.clone();
		    List attListObj = multiVal.getobjList();
		    ListIterator iterToSelect2 = attListObj.listIterator();
		    
			// The list gets two selectables per multivalued attribute, the value selectable
			// followed by the rank selectable, so one query returns both lists for every attribute
			// of the entry.
			while (iterToSelect2.hasNext())
			{
			     DCMultiValAttributeObj dcMultiValAttributeObj= (DCMultiValAttributeObj)iterToSelect2.next();
			     clonedAttrList.add(dcMultiValAttributeObj.getAttName());
			     clonedAttrList.add(dcMultiValAttributeObj.getAttRank());
			}
			
		    if(M1type.equals("VPLM_CLASS"))
		    {		    	
		    	QueryIterator queryIter=null;
		    	Query extQuery = null;
			    
			    
				try
				{
					extQuery = new Query();
					extQuery.open(context);
					extQuery.setBusinessObjectType(M1typeName);
					extQuery.setVaultPattern("*");
					
					// startReadTransaction may leave no transaction open, so a read transaction is
					// started directly here before the paged query is built.
					startReadTransaction(context);
					
					// If even the direct start fails, the context is shut down and return code 22
					// is recorded; the MatrixException thrown next is caught below, where code 26
					// is not written because 22 is already set.
					if(false==context.isTransactionActive())
					{
						context.start(false);
						if(false==context.isTransactionActive())
						{
							if(null!=context || context.isConnected()) context.shutdown();
							if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(22);
							MatrixException me = new MatrixException();
							me.addMessage("**************************************************************************\n");
							me.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
							me.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
							me.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
							me.addMessage("**************************************************************************\n");
							me.printStackTrace();
							throw me;
						}
					}
					if(true==VPMDataChecker.getVerboseMode()) printTime(bw," before query.getIterator(context, clonedAttrList M1typeName = "+M1typeName);
					// The iterator fetches instances in pages of PAGE_SIZE_FOR_ITER, each row
					// carrying the cloned selectables; analyseIfError also reads type, physicalid,
					// logicalid and id from each row, so those are expected to come through the
					// detect select list.
					queryIter = extQuery.getIterator(context, clonedAttrList,PAGE_SIZE_FOR_ITER);
					if(true==VPMDataChecker.getVerboseMode()) printTime(bw," after  query.getIterator(context, clonedAttrList PAGE_SIZE_FOR_ITER = 6000");
					while(queryIter.hasNext()) {
						
						BusinessObjectWithSelect bow = queryIter.next();
	    				// A fresh iterator over the entry's attributes is needed for every row,
	    				// because a ListIterator cannot be rewound.
	    				ListIterator iterToSelect = attListObj.listIterator();
	    				while (iterToSelect.hasNext())
	    				{
	    					DCMultiValAttributeObj dcMultiValAttributeObj= (DCMultiValAttributeObj)iterToSelect.next();
	    					// The three alternatives together mean that an attribute is analysed
	    					// only when both its value list and its rank list came back non-null;
	    					// an instance with either list missing is skipped without any report.
	    					if( ( (null ==  (bow.getSelectDataList(dcMultiValAttributeObj.getAttName()) )) &&
	    						  (null ==  (bow.getSelectDataList(dcMultiValAttributeObj.getAttRank()) )) ) || 
	    						((null ==  (bow.getSelectDataList(dcMultiValAttributeObj.getAttName()) )) &&
	       						  (null !=  (bow.getSelectDataList(dcMultiValAttributeObj.getAttRank()) )) )  ||
	       						((null != (bow.getSelectDataList(dcMultiValAttributeObj.getAttName()) )) &&
	       							(null ==  (bow.getSelectDataList(dcMultiValAttributeObj.getAttRank())) )) )
	    					{
	    					   continue;
	    					}
	    					else
	    						analyseIfError(context,bw,bow,dcMultiValAttributeObj.getMapping().getVplmSimple(context).getName(context),dcMultiValAttributeObj.getAttName(),dcMultiValAttributeObj.getAttRank());		    					 			  
	    				}			
					}
				}
				catch (MatrixException me)
				{
					 // Matrix failures become code 26 unless an earlier code is set, and are
					 // rethrown so check stops for all remaining entries.
					 if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
					 me.printStackTrace(System.err);
					 throw new VPMDataCheckerException(me.getMessage());
				}
				catch (VPMDataCheckerException ex)
				{
					 if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(26);
					 throw ex;
				}
				finally
				{
					// The iterator is closed whether the loop finished or threw, so its
					// server-side paging resources are released before the next entry opens
					// another query.
					if(null != queryIter)
					{
						queryIter.close();
						queryIter=null;
					}
					extQuery=null;
				}
		    }
		    else
		    if(M1type.equals("VPLM_REL"))
		    {
		    	// Relationship branch: mirrors the class branch but queries relationship instances
		    	// and calls the relationship overload of analyseIfError.
		    	RelationshipQueryIterator relQueryIter=null;
		    	RelationshipQuery relQuery= new RelationshipQuery ();
		    
		    	try
				{
					relQuery.setRelationshipType(M1typeName);
					relQuery.setVaultPattern("*");
					
					// Unlike the class branch, this branch does not verify that a transaction
					// became active before querying.
					startReadTransaction(context);
					
					if(true==VPMDataChecker.getVerboseMode()) printTime(bw," before relQuery.getIterator(context, clonedAttrList, PAGE_SIZE_FOR_ITER)");
					// Uses the same cloned select list, so relationship rows carry the same value
					// and rank selectables as business object rows.
					relQueryIter = relQuery.getIterator(context, clonedAttrList,PAGE_SIZE_FOR_ITER);
					if(true==VPMDataChecker.getVerboseMode()) printTime(bw," after  relQuery.getIterator(context, clonedAttrList, PAGE_SIZE_FOR_ITER)");
					
					while(relQueryIter.hasNext()) {
						
						RelationshipWithSelect rwow = relQueryIter.next();
	    				ListIterator iterToSelect = attListObj.listIterator();
	    				while (iterToSelect.hasNext())
	    				{
	    					DCMultiValAttributeObj dcMultiValAttributeObj= (DCMultiValAttributeObj)iterToSelect.next();
	    					if( ( (null ==  (rwow.getSelectDataList(dcMultiValAttributeObj.getAttName()) )) &&
	    						  (null ==  (rwow.getSelectDataList(dcMultiValAttributeObj.getAttRank()) )) ) || 
	    						((null ==  (rwow.getSelectDataList(dcMultiValAttributeObj.getAttName()) )) &&
	       						  (null !=  (rwow.getSelectDataList(dcMultiValAttributeObj.getAttRank()) )) )  ||
	       						((null != (rwow.getSelectDataList(dcMultiValAttributeObj.getAttName()) )) &&
	       							(null ==  (rwow.getSelectDataList(dcMultiValAttributeObj.getAttRank())) )) )
	    					{
	    					   continue;
	    					}
	    					else
	    						analyseIfError(context,bw,rwow,dcMultiValAttributeObj.getMapping().getVplmSimple(context).getName(context),dcMultiValAttributeObj.getAttName(),dcMultiValAttributeObj.getAttRank());		    					 			  
	    				}			
					}
				}
				catch (Throwable throwable)
				{
					// Every Throwable from this branch, including a VPMDataCheckerException from
					// analyseIfError, is only logged with code 27; check then continues with the
					// next mapping entry instead of stopping.
					if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(27);
					StringBuffer sb = new StringBuffer("Error during multivaluated attribute check on instance \n");
					sb.append(throwable.getMessage());
					sb.append("\n");
					System.err.println(sb.toString());
					throwable.printStackTrace();
				}
				finally
				{
					// Closed in finally for the same reason as the business object iterator above.
					if(null != relQueryIter)
					{
						relQueryIter.close();
						relQueryIter=null;
					}
					 relQuery=null;
				}	
		    }
		}//END while (objWithMultiValAttrIterator.hasNext())
		if(true==VPMDataChecker.getVerboseMode()) printTime(bw, " end check");
		return;
	}//END check
	
	/**
	 * Checks that the ranks of a multivaluated attribute read on a business object
	 * are 0,1,2... in sequence, and reports the object into the writer otherwise.
	 * @throws VPMDataCheckerException
	 */
	
	protected void analyseIfError(Context context,BufferedWriter bw,BusinessObjectWithSelect bownew,String vplmAttName,String vplmAttValueName,String vplmAttRankName) throws VPMDataCheckerException
	{
 		
 		// A null writer is a hard failure, code 12, since a detected error could not be reported.
 		if (null == bw)
		{
		    if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(12);
		    throw new VPMDataCheckerException("no file opened for writing");
		}

		try
		{
		    String pid = null;
		    String lid=null;
		    StringList rankSl=null;
		    StringList  multiValuatedSl=null;
		    String  typeName = null;

		    // type, physicalid and logicalid come from the selects made by check; the value and
		    // rank lists are the ones already found non-null in check.
		    typeName = bownew.getSelectData( "type");
		    pid = bownew.getSelectData( "physicalid" );
		    lid = bownew.getSelectData("logicalid");
		    multiValuatedSl=bownew.getSelectDataList(vplmAttValueName);
		    rankSl = bownew.getSelectDataList(vplmAttRankName);

		    String m1TypeName = typeName;
		    // The stored type is mapped back to its dictionary type; a stored type without a
		    // mapping is skipped silently with no report.
		    IVPLMCoreDictionaryType argType = DCMappingMngt.mapM1Type(typeName);
		    if (null == argType )
			{
		    	return;   	
		    }
		    else typeName = argType.getName(context);
		    
		    // Instances whose dictionary type normalizes to PLMLOGEntity, compared without regard
		    // to case, are never checked.
		    if(true == normalize(typeName).equalsIgnoreCase("PLMLOGEntity"))
		    	return;

		    // The type written in the PLMID has the form modeler/type, built from the dictionary
		    // type found above.
		    String modeler = argType.getModeler(context).getName(context);
		    String vplmType = modeler+"/"+argType.getName(context);
			
			// Without both physical and logical ids no PLMID can be built, so the instance is
			// skipped; in verbose mode a message points at missing read rights.
			if (0< pid.length() && 0< lid.length())
			{	
				  // Two empty lists mean the attribute holds no values, which is not an error;
				  // lists of unequal length are only warned about on stderr and never written to
				  // the report.
				  if(0>=multiValuatedSl.size() && 0>=rankSl.size())
				   {
					  return;
				   }
				  else if(multiValuatedSl.size()  != rankSl.size())
				   {
					  	System.err.println("###########################################################################");
					   	System.err.println("## WARNING: Number of attributes values does not match the number of ranks !!! ");
						System.err.println("## bus typeName="+m1TypeName);
						System.err.println("## id          ="+bownew.getSelectData("id"));
						System.err.println("###########################################################################");
						return;
				   }
				   else
				   {
					   boolean analyseError = false;
					   //Scan the Trie;
					   ArrayListTrie trie = new ArrayListTrie() ;
					   //insert that attribute value into the trie.
					   if(false==analyseError)
					   {
						   // Each rank string is parsed as an int; a non-numeric rank throws
						   // NumberFormatException, which reaches the outer catch as code 53 and
						   // leaves the instance unreported.
						   for (int i=0;i<rankSl.size();i++)
						   {
							   trie.inserer(Integer.parseInt(rankSl.get(i)));
						   }
						  
						   // The value at position i must equal i. Ranks giving the values 0, 1, 2
						   // pass; values 0, 2 fail at i = 1 because 2 is not 1, and values 0, 0
						   // fail at i = 1 as well, so both holes and repeats are found.
						   for(int i=0;i<trie.size();i++)
						   {
							   Integer intValue = trie.get(i);
							   // A negative value is flagged as soon as it is met, before the
							   // position test, and stops the scan at once.
							   if(intValue<0)
							   {
								   if(true==VPMDataChecker.getVerboseMode())
								   {
									   trie.afficher();
									   System.err.println("  Invalid rank value: "+intValue+"  object id = "+bownew.getSelectData("id"));
							 	   }
								   analyseError=true;
								   break;
							 
							   }
							  
							   try
							   {
								   // The first mismatch is enough to report the instance, so the
								   // loop breaks instead of collecting every faulty position.
								   if(i!=intValue.intValue())
								   {
									   if(true==VPMDataChecker.getVerboseMode())
									   {
										   trie.afficher();
										   System.err.println("  for i= " +i + "    Rank = " +intValue+" id = "+bownew.getSelectData("id"));
									   }
									   analyseError=true;
									   break;
								   }
							   }
							   catch (Error er)
							   {
						    	   // An Error raised during the comparison becomes code 41 and a
						    	   // VPMDataCheckerException.
						    	   if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(41);
						    	   er.printStackTrace(System.err);
								   throw new VPMDataCheckerException(er.getMessage());			    				
					       	   }
						  }
					   }//END if(false==analyseError)
					  // No report is written unless a faulty rank was found; a correct sequence
					  // returns quietly through the else below.
					  if(true==analyseError) 
					  {
						  if(true==VPMDataChecker.getVerboseMode()) 
						  {
								  printTime(bw, " analyseIfError BO error found");
						  }
						  try
						  {
							  	// oneMoreErrorFound is called before anything else is written
							  	// about the instance, so the counter grows even if a later write
							  	// fails.
							  	bw.write(" ");
							  	PLMID plmid = null;

							  	
							    // The physical id is passed twice, in the second and fourth
							    // positions, alongside the modeler/type string and the logical id.
							    plmid = new PLMID(vplmType,pid,lid,pid);
							    oneMoreErrorFound();
									    
								startWriteError(bw);

							    // Writes the PLMID, the database id, the normalized dictionary
							    // type and the normalized attribute name as quoted fields between
							    // startWriteError and endWriteError; fix later reads these back
							    // from the DCError, in particular TYPE, ATTRIBUTE and the ranked
							    // values.
							    bw.write("\t"+"PLMID=\"" + plmid.toPLMQLFormat() + "\"\n");
							    bw.write("\t"+"MX_ID=\"" +  bownew.getSelectData("id") + "\"\n" );
							    bw.write("\t"+"TYPE=\"" +  normalize(typeName) + "\"\n" );
							    bw.write("\t"+"ATTRIBUTE=\"" +  normalize(vplmAttName) +  "\" >\n" );
							    
						    	// Values and ranks are paired by position; the size test above
						    	// guarantees equal lengths, so one MULTIVALUE element is written
						    	// per pair, for example RANK_VALUE 0 with its value, then 1, and
						    	// so on.
						    	ListIterator myiterator1 = multiValuatedSl.listIterator();
						    	ListIterator myiterator2 = rankSl.listIterator();
						    
						    	while (myiterator1.hasNext ())
						    	{
						    	    String attValue = (String)myiterator1.next();
						    	    String rankValue = (String)myiterator2.next();
						    	    bw.write("\t\t"+"<MULTIVALUE ");
						    	    bw.write(" RANK_VALUE=\""+ normalize(rankValue) +"\" >");
						    	    bw.write(normalize(attValue));
						    	    bw.write("</MULTIVALUE>\n");						    	    
						    	}//end while
						   									    
							    endWriteError(bw);
							    bw.flush();
						   }
						   catch (IOException ioe)
				    	   {
				    		   // A write failure records code 20 but does not stop the check;
				    		   // later instances still try to write.
				    		   if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(20);
				    		   ioe.printStackTrace(System.err);
				    		   if(true==VPMDataChecker.getVerboseMode()) printTime(bw, " analyseIfError: IOException: writeError for BOws setGlobalRc = 20");
				    	   }
			           } //END if(true==analyseError)
					  else return;
				   }//END ELSE if( 0==multiValuatedSl.size() && 0==rankSl.size()..
				}//END  if (0< pid.length() && 0< lid.length())
				else
				{
					if(true==VPMDataChecker.getVerboseMode()) System.out.println("Physicalid or LogicalID not valuated.... Check the user privileges !!!");
					return;
				}
			}
			catch (Exception exbm)
			{
				// Any other exception, such as a failed rank parse or a dictionary lookup error,
				// is logged with code 53 and the check moves on to the next attribute.
				if( VPMDataChecker.getGlobalRc() == 0) VPMDataChecker.setGlobalRc(53);
				exbm.printStackTrace(System.err);
				if(true==VPMDataChecker.getVerboseMode()) printTime(bw, " analyseIfError: writeError for BOws setGlobalRc = 55");
			}
			if(true==VPMDataChecker.getVerboseMode()) printTime(bw, " analyseIfError BO end");
			return;

	}
	
	
	
	/**
	 * Checks that the ranks of a multivaluated attribute read on a relationship
	 * are 0,1,2... in sequence, and reports the relationship into the writer otherwise.
	 * @throws VPMDataCheckerException
	 */
	
	protected void analyseIfError(Context context,BufferedWriter bw,RelationshipWithSelect rownew,String vplmAttName,String vplmAttValueName,String vplmAttRankName) throws VPMDataCheckerException
	{
		// Same contract as the business object overload, including code 12 when no writer is open.
		if (null == bw)
		{
		    if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(12);
		    throw new VPMDataCheckerException("no file opened for writing");
		}

		try
		{
		    String pid = null;
		    String lid = null;
		    StringList rankSl = null;
		    StringList  multiValuatedSl = null;
		    String  typeName = null;

		    // Reads the same fields from a relationship row; the dictionary type comes from the
		    // relationship mapping instead of the type mapping.
		    typeName = rownew.getSelectData( "type");
		    pid = rownew.getSelectData( "physicalid" );
		    lid = rownew.getSelectData("logicalid");
		    multiValuatedSl=rownew.getSelectDataList(vplmAttValueName);
		    rankSl=rownew.getSelectDataList(vplmAttRankName);
		    RelationshipWithSelect  bow_M1multiValuatedAttribute = null;
		    
		    String m1TypeName = typeName;
		    // A relationship type without a dictionary mapping is skipped without a report.
		    IVPLMCoreDictionaryType argType = DCMappingMngt.mapM1Rel(typeName);
		    if (null == argType ) return;   	
		    else typeName = argType.getName(context);
		    
		    if(true == normalize(typeName).equalsIgnoreCase("PLMLOGEntity"))
		    	return;


		    String modeler = argType.getModeler(context).getName(context);
		    String vplmType = modeler+"/"+argType.getName(context);
		    // The same rules hold as for business objects: missing ids skip, two empty lists pass,
		    // unequal lengths only warn.
		    if ( 0< pid.length() && 0< lid.length())	
			{		
			      if(0>=multiValuatedSl.size() && 0>=rankSl.size())
				   {
					  return;
				   }
				  else if(multiValuatedSl.size()  != rankSl.size())
				   {
					  System.err.println("###########################################################################");
					  System.err.println("## WARNING: Number of attributes values does not match the number of ranks !!! ");
					  System.err.println("## rel typeName="+m1TypeName);
					  System.err.println("## id          ="+rownew.getSelectData("id"));
					  System.err.println("###########################################################################");
					  return;
				   }
				   else
				   {
					   boolean analyseError = false;
					   
					   //Scan the Trie;
					   ArrayListTrie trie = new ArrayListTrie() ;
					   //insert that attribute value into the trie.
					   if(false==analyseError)
					   {
						   for (int i=0;i<rankSl.size();i++)
						   {
							   // Ranks are parsed the same way, so a non-numeric rank ends in code
							   // 53 through the outer catch.
							   trie.inserer(Integer.parseInt(rankSl.get(i)));
						   }
						  
						   // Position test as in the business object overload: the value at
						   // position i must be i, and a negative value or a mismatch ends the
						   // scan with an error.
						   for(int i=0;i<rankSl.size();i++)
						   {
							   Integer intValue = trie.get(i);
							   if(intValue<0)
							   {
								   if(true==VPMDataChecker.getVerboseMode())
								   {
									   trie.afficher();
									   System.err.println("  Invalid rank value: "+intValue+"  object id = "+rownew.getSelectData("id"));
							 	   }
								   analyseError=true;
								   break;
							 
							   }
							  
							   try
							   {
								   if(i!=intValue.intValue())
								   {
									   if(true==VPMDataChecker.getVerboseMode())
									   {
										   trie.afficher();
										   System.err.println("  for i= " +i + "    Rank = " +intValue+" id = "+rownew.getSelectData("id"));
									   }
									   analyseError=true;
									   break;
								   }
							   }
							   catch (Error er)
							   {
						    	   if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(41);
						    	   er.printStackTrace(System.err);
								   throw new VPMDataCheckerException(er.getMessage());			    				
					       	   }
						  }
					   }//END if(false==analyseError)
					   if(true==analyseError) 
					   {
						   // The report block has the same layout as for business objects, so fix
						   // can parse both the same way.
						   if(true==VPMDataChecker.getVerboseMode()) printTime(bw, " analyseIfError RO error found");
						  
						  try
						  {
							  	bw.write(" ");
							  	PLMID plmid = null;

							  	
							    // The PLMID is built with the physical id in both the second and
							    // fourth positions, as for business objects.
							    plmid = new PLMID(vplmType,pid,lid,pid);
							    oneMoreErrorFound();
									    
								startWriteError(bw);

							    bw.write("\t"+"PLMID=\"" + plmid.toPLMQLFormat() + "\"\n");
							    bw.write("\t"+"MX_ID=\"" + rownew.getSelectData("id") + "\"\n" );
							    bw.write("\t"+"TYPE=\"" +  normalize(typeName) + "\"\n" );
							    bw.write("\t"+"ATTRIBUTE=\"" +  normalize(vplmAttName) +  "\" >\n" );
							    
						    	ListIterator myiterator1 = multiValuatedSl.listIterator();
						    	ListIterator myiterator2 = rankSl.listIterator();
						    
						    	// Pairing stops when either list runs out; the size test above
						    	// already makes the lengths equal.
						    	while (myiterator1.hasNext () && myiterator2.hasNext ())
						    	{
						    	    String attValue = (String)myiterator1.next();
						    	    String rankValue = (String)myiterator2.next();
						    	    bw.write("\t\t"+"<MULTIVALUE ");
						    	    bw.write(" RANK_VALUE=\""+ normalize(rankValue) +"\" >");
						    	    bw.write(normalize(attValue));
						    	    bw.write("</MULTIVALUE>\n");						    	    
						    	}//END while
						   									    
							    endWriteError(bw);
							    bw.flush();
						   }
						   catch (IOException ioe)
				    	   {
				    		   if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(20);
				    		   ioe.printStackTrace(System.err);
				    		   if(true==VPMDataChecker.getVerboseMode()) printTime(bw, " analyseIfError: IOException: writeError for ROws setGlobalRc = 20");
				    	   }
			           } //END if(true==analyseError)
					   else return;
				   }//END ELSE if( 0==multiValuatedSl.size() && 0==rankSl.size()..
				}//END  if (0< pid.length() && 0< lid.length())
				else
				{
					if(true==VPMDataChecker.getVerboseMode()) System.out.println("Physicalid or LogicalID not valuated.... Check the user privileges !!!");
					return;
				}
			}
			catch (Exception exbm)
			{
				// Unexpected exceptions are logged with code 53 and do not stop the calling check.
				if( VPMDataChecker.getGlobalRc() == 0) VPMDataChecker.setGlobalRc(53);
				exbm.printStackTrace(System.err);
				if(true==VPMDataChecker.getVerboseMode()) printTime(bw, " analyseIfError: Exception: writeError for ROws setGlobalRc = 55");
			}
			if(true==VPMDataChecker.getVerboseMode()) printTime(bw, " analyseIfError RO end");
			return;

	}
	
	 // Fix method: rebuilds the ranked values of the multivaluated attribute from the error description.
    
	public void fix(Context context,DCError err) throws VPMDataCheckerException
	{
		// Nothing is repaired when getNativeMultiValAttServerState is true, matching check.
		if(true==getNativeMultiValAttServerState()) return;
		Hashtable ht = err.hashError;
		if (ht.isEmpty())
			return;
		// The parsed error supplies TYPE, ATTRIBUTE and RANKED_ATTRIBUTES, and the PLMID text of
		// the DCError is parsed to recover the physical id that fix works on.
		String vplmType = (String)ht.get("TYPE");
			
		
		String vplmMultiValuatedAttribute = (String)ht.get("ATTRIBUTE");
		PLMID plmid =  new PLMID(err.PLMID );
		String pid = plmid.getPid();
		
		// RANKED_ATTRIBUTES alternates rank and value, as the connection loops below also read
		// them, with rank at even positions and value at the following odd position.
		StringList rankArray = (StringList)ht.get("RANKED_ATTRIBUTES");
		StringList rankedValuesList = new StringList();
		// The extra i++ inside the loop skips each value, so only ranks are collected; for
		// ["1","b","0","a"] the list becomes ["1","0"]. An empty rank stops the fix with a warning
		// and nothing changed.
		for(int i=0;  i<rankArray.size();i++)
		{
			if( ( null !=  rankArray.get(i)) && ( 0< (rankArray.get(i).toString()).length() ))
			{
				rankedValuesList.addElement(rankArray.get(i));
				i++;
			}
			else
			{
				System.out.println("WARNING: RANK ATTRIBUTE NOT VALUATED!!");
		   		System.out.println("WARNING: ATTRIBUTE NAME = "+vplmMultiValuatedAttribute);
		   		System.out.println("WARNING: PLMID = "+pid);
		   		StringBuffer sb = new StringBuffer("WARNING: RANK ATTRIBUTE NOT VALUATED!! ATTRIBUTE NAME = "+vplmMultiValuatedAttribute+" , PLMID = "+pid);
		   		return;
			}		
		}
	    // With no ranks there is nothing to rebuild, so the instance is left as it is.
	    if(null==rankedValuesList ||  0>=rankedValuesList.size()) //the array is empty or null
	    {
	    	if((true==VPMDataChecker.getVerboseMode()) && 2< VPMDataChecker.getTraceLevel())
			{
				System.out.println("fix: (null==rankedValuesList || 0>=rankedValuesList.size()): return.");
			}
			return;
	    }
	    else
	    {
	    	//sort the attSl;
	    	Collections.sort(rankedValuesList, new Comparator<Object>() {
	    		// Ranks are compared as numbers, so "9" sorts before "10", which a string sort
	    		// would reverse; a non-numeric rank throws NumberFormatException out of fix, since
	    		// the sort is outside the try below.
	    		public int compare(Object a, Object b) {
	    			return Integer.valueOf(Integer.parseInt(a.toString())).compareTo(Integer.valueOf(Integer.parseInt(b.toString())));
	    		}
	    	});
	    	//check that there is no hole and no double value.
	    	try
	    	{
		    	// After sorting, the value at position i must be i; ["1","0"] sorts to 0, 1 and
		    	// passes, while 0, 2 or 0, 0 fail at i = 1, so such data is left untouched and
		    	// only warned about.
		    	for(int i=0; i<rankedValuesList.size();i++)
				{
		    		if(i!=Integer.parseInt(rankedValuesList.get(i).toString()))
					{
		    		   	System.out.println("WARNING: RANK ATTRIBUTE NOT PROPERLY VALUATED !");
		    		   	System.out.println("WARNING: AT LEAST ONE HOLE OR DOUBLE VALUE INTO THE RANK LIST FOUND!");
		    		   	System.out.println("WARNING: ATTRIBUTE NAME = "+vplmMultiValuatedAttribute);
		    		   	System.out.println("WARNING: PLMID = "+pid);
		    		   	StringBuffer sb = new StringBuffer("WARNING: RANK ATTRIBUTE NOT PROPERLY VALUATED ! ATTRIBUTE NAME = "+vplmMultiValuatedAttribute+" AT LEAST ONE HOLE INTO THE RANK LIST FOUND! , PLMID = "+pid);
		    		   	return;
					}
				}
			}
			catch (Error er)
			{
    	   		if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(41);
    	   		er.printStackTrace(System.err);
				throw new VPMDataCheckerException(er.getMessage());			    				
      	   	}
	    	
	    	
			
	    	// Mapping data is initialized before mapVPLMAttrToSelectable is called; the formatted
	    	// selectable is used below as the attribute type name of each value.
	    	DCMappingMngt.init();
	    	String s = DCMappingMngt.mapVPLMAttrToSelectable(vplmType, vplmMultiValuatedAttribute);
			String formatSelectableForMql = DCMappingMngt.formatSelectable(s);
			
			// A type missing from the dictionary or an entity without a mapping ends the fix
			// without changes; the messages built there are not printed.
			IVPLMCoreDictionaryType type = DCMappingMngt.getDicoMgr().getDictionary().getType(context, vplmType);
			if (type==null)
			   {
					StringBuffer msgWriter = new  StringBuffer ("The dictype is null: vplmType= "+vplmType+" , attributeName="+vplmMultiValuatedAttribute+"  , attributeName="+vplmMultiValuatedAttribute);
					return;
			   }
			// The mapping pattern decides how the values are stored: 0 as connections on a
			// business object, 2 as connections on a connection; any other pattern returns without
			// changes.
			Mapping m = DCMappingMngt.getMappingMgr().getEntityMapping(context, type);
			if (m==null)
			{
				StringBuffer msgWriter = new StringBuffer("The Entity named ");
				msgWriter.append(type.getName(context));
				msgWriter.append(" is not mapped in Matrix Database !!!!");
				return;
			}
			String attName = "";
			String attPartialName = "";
			String M1typeName =null;
			String M1type = null;
			boolean fixDone = false;
			Mapping_VPLM_CLASS m1cls = null;
			Mapping_VPLM_REL m1rel = null;
			switch(m.getPattern(context))
			{
			case 0 : //class mapping
							m1cls = (Mapping_VPLM_CLASS)m;
							M1typeName = m1cls.getM1Type(context).getName();
							M1type="VPLM_CLASS";
							break;
			case 2 : //relationship mapping
							m1rel = (Mapping_VPLM_REL)m;
							M1typeName = m1rel.getM1Relationship(context).getName();
							M1type="VPLM_REL";
							break;
			default: return;
			}
			

			if (M1type.equals("VPLM_CLASS"))
			{
		    	try
			   	{	
		    		// relName is the relationship type that holds one connection per value.
		    		String relName = DCMappingMngt.mapVPLMAttrToM1RelName(vplmType, vplmMultiValuatedAttribute);
		    		
		    		// The old connections are removed and the new ones created in a single write
		    		// transaction, committed in finally once every step succeeded.
		    		startWriteTransaction(context);
		    		//remove the connections retrieved by the MQL order
		    		StringBuffer sbr = new StringBuffer("from[");
		    		sbr.append(relName);
		    		sbr.append("].id");
		    		// The MQL print returns the ids of every relName connection leaving the
		    		// object, joined by the pipe separator, and the helper removes each of them.
		    		String[] argListr = {pid,sbr.toString() , PIPE_SEPARATOR };
		    		String cmdr = "print bus   $1  select $2 dump $3  ";
		    		_removeConnectionRetrievedByMqlOrder(context, cmdr, argListr);

		    		// New connections go from the object to itself, each carrying a rank attribute
		    		// and a value attribute.
		    		BusinessObject mybusM1 = new BusinessObject(pid);
		    		RelationshipType relType =  new RelationshipType(relName);

		    		List rankArrayMyConnectList = (List)ht.get("RANKED_ATTRIBUTES");
		    		AttributeList myAttlist = null;
						
		    		// The rank goes into the attribute named by Mapping.SYS_ATT_RANK and the value
		    		// into the attribute derived from the selectable.
		    		AttributeType rankAttributeType = new AttributeType(Mapping.SYS_ATT_RANK);
		    		AttributeType standardAttributeType = new AttributeType(formatSelectableForMql);
						
		    		// Walks the pairs two at a time: with four entries, i takes 0 and 2, giving
		    		// pairs (0,1) and (2,3); a trailing entry without a partner is not used.
		    		for (int i = 0; i < rankArrayMyConnectList.size()-1; i=i+2)
		    		{
		    			myAttlist = new AttributeList();
		    			
		    			if(true==VPMDataChecker.getVerboseMode()) System.err.println("RANK =>"+rankArrayMyConnectList.get(i)+"< "+formatSelectableForMql+" =>"+rankArrayMyConnectList.get(i+1)+"<");
		    			myAttlist.addElement( new Attribute( rankAttributeType,rankArrayMyConnectList.get(i).toString() )  );
		    			myAttlist.addElement( new Attribute( standardAttributeType, rankArrayMyConnectList.get(i+1).toString() )  );
		    			// One connection is created per pair, in the order the pairs were stored,
		    			// not the sorted rank order.
		    			mybusM1.connect(context,null,relType,true,mybusM1,myAttlist);
		    		}
		    		// Set only after every removal and creation succeeded; the finally block
		    		// commits only when this flag is true.
		    		fixDone = true;
			   	}
		    	catch (MatrixException me)
		    	{
		    		// A Matrix failure while removing or creating records code 10 and is rethrown
		    		// after finally has aborted the transaction.
		    		if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(10);
		    		me.printStackTrace(System.err);
		    		throw new VPMDataCheckerException(me.getMessage());
		    	}
		    	finally
		    	{
		    		// Committing or aborting here means no partial rebuild survives: if creation
		    		// fails midway, the removed connections come back on abort.
		    		try
		    		{
		    			// The commit runs in finally only when every step succeeded; otherwise
		    			// whatever was already removed or created is rolled back.
		    			if(null!=context && fixDone)context.commitWithCheck();
		    			else if(null!=context)context.abort();
		    		}
		    		catch (MatrixException me)
				    {
				    	// A failed commit or abort records code 30 and is thrown from finally,
				    	// replacing any exception already in flight.
				    	if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(30);
				    	me.printStackTrace(System.err);
				    	throw new VPMDataCheckerException(me.getMessage());
				    }
		    	}
			}//END if (M1type.equals("VPLM_CLASS"))
			else
			if (M1type.equals("VPLM_REL"))
			{

				DCMappingMngt.mapM1Rel(M1typeName);
	    				
		    	// For relationship mappings the values hang off the connection itself, so existing
		    	// ones are found through frommid.
		    	String relName = DCMappingMngt.mapVPLMAttrToM1RelName(vplmType, vplmMultiValuatedAttribute);
		    	
		    	try
			   	{	
			    	// As in the class branch, removal and recreation share one write transaction,
			    	// committed only if fixDone is set.
			    	startWriteTransaction(context);
	    			int itemAdded=0;

	    			//remove the connections retrieved by the MQL order
		    		StringBuffer sbrel = new StringBuffer("frommid[");
		    		sbrel.append(relName);
		    		sbrel.append("].id");
		    		
		    		// print connection dumps the ids of every relName connection whose from end is
		    		// this connection, joined by pipes.
		    		String[] argList = {pid,sbrel.toString() , PIPE_SEPARATOR };
		    		String cmd2 = "temp query bus $1  $2  $3 where $4 select $5 dump $6";
		    		String cmd = "print connection  $1  select $2 dump $3  ";
		    		_removeConnectionRetrievedByMqlOrder(context,cmd, argList);
		    		
			    	List rankArrayMyConnectList = (List)ht.get("RANKED_ATTRIBUTES");
		    		AttributeList myAttlist = null;
		    		AttributeType rankAttributeType = new AttributeType(Mapping.SYS_ATT_RANK);
		    		AttributeType standardAttributeType = new AttributeType(formatSelectableForMql);
						
		    		// Pairs are read two at a time as in the class branch, rank at i and value at
		    		// i + 1.
		    		for (int i = 0; i < rankArrayMyConnectList.size(); i=i+2)
		    		{
		    			myAttlist = new AttributeList();
		    			myAttlist.addElement( new Attribute( rankAttributeType,rankArrayMyConnectList.get(i).toString() )  );
		    			myAttlist.addElement( new Attribute( standardAttributeType, rankArrayMyConnectList.get(i+1).toString() )  );
		    			
		    			MQLCommand mqlCommand = null;
		    			
		    			
		    			// The list was just filled with two attributes, so this block runs once
		    			// per pair.
		    			if (myAttlist != null && myAttlist.size() > 0)
		    			{
		    				StringBuffer args = new StringBuffer();
		    				String cmd3 = "add connection $1 fromrel $2 torel $3 ";
							// Arguments three and four point both ends of the new connection at
							// the repaired connection; the last four slots are filled below with
							// the rank name and value, then the value attribute name and value.
							String[] argList3 = {relName,pid,pid,"", "", "", ""};
		    				args.append(cmd3);
		    				argList3[3] = myAttlist.get(0).getName();
		    				// Each $n placeholder is quoted so attribute names or values
		    				// containing spaces stay single arguments.
		    				args.append(" '$" + new Integer(4).toString() + "' ");
		    				
			    			argList3[4] = myAttlist.get(0).getValue();
		    				args.append(" '$" + new Integer(5).toString() + "' ");
		    				argList3[5] = myAttlist.get(1).getName();
		    				args.append(" '$" + new Integer(6).toString() + "' ");
		    				argList3[6] = myAttlist.get(1).getValue();
		    				args.append(" '$" + new Integer(7).toString() + "' ");
		    				
		    				if(true==VPMDataChecker.getVerboseMode()) System.err.println("RANK =>"+rankArrayMyConnectList.get(i)+"< "+formatSelectableForMql+" =>"+rankArrayMyConnectList.get(i+1)+"<");
		    				mqlCommand = new MQLCommand();
		    				mqlCommand.open(context);
		    				 if(true==VPMDataChecker.getVerboseMode())
		    				 {
		    					 System.err.println("mqlcmd ="+args.toString());
		    					 for(int ind=0;ind<argList3.length;ind++)
		    					 {
		    						 System.err.println("argList2["+ind+"] ="+argList3[ind].toString());		    								 
		    					 }
		    				 }
		    				 // A failed add is turned into a MatrixException, so the catch below
		    				 // sets return code 117 and finally aborts the transaction.
		    				 if (false == mqlCommand.executeCommand(context,args.toString(), argList3))
		    				 {
		    					 // A failed add is turned into a MatrixException, so the catch
		    					 // below sets return code 117. The transaction is then aborted in finally.
		    					 throw new MatrixException( mqlCommand.getError().trim() );
		    				 }
		    			     // The command is closed only after a successful add; on failure it is
		    			     // left to the exception path.
		    			     mqlCommand.close(context);
		    			     itemAdded=1;
		    			}
		    		}
		    		// itemAdded only drives this verbose message; it is set once any connection
		    		// was added.
		    		if( true==VPMDataChecker.getVerboseMode() && 1==itemAdded){ System.err.println("Instance "+pid+" ok. Multivaluated attributes corrected.");}
		    		fixDone = true;

			    }
			    catch(MatrixException ex)
		        {
		        	ex.printStackTrace(System.err);
		        	// Failures while removing or adding record code 117 and are rethrown after
		        	// finally has aborted.
		        	if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(117);
		        	throw new VPMDataCheckerException(ex.getMessage());
		        }
		        finally
		        {
		        	try
			    	{
		        		// Commit happens only if every add succeeded; otherwise abort restores the
		        		// removed connections.
		        		if(null!=context && fixDone)context.commitWithCheck();
		        		else if(null!=context)context.abort();
			    	}
			    	catch (MatrixException me)
		        	{
		        		me.printStackTrace(System.err);
		        		// A failed commit or abort records code 18 and is thrown from finally.
		        		if( 0==VPMDataChecker.getGlobalRc()) VPMDataChecker.setGlobalRc(18);
		        		throw new VPMDataCheckerException(me.getMessage());
		        	}
		        }
			}//END if (M1type.equals("VPLM_REL")) 
			return;
		}//END else
	}
	
	/**
	 * Must run inside the caller's write transaction, so the removals here are undone if a later
	 * step of fix fails and the transaction is aborted.
	 */
	private void _removeConnectionRetrievedByMqlOrder(Context context, String cmd, String[] argList)throws MatrixException
	{
 		//remove the connections whose ids are returned by the MQL order
 		MQLCommand mqlcmd = new MQLCommand();
 		// The command is run with positional arguments bound to $1, $2 and $3 in the caller's
 		// command string.
 		mqlcmd.open(context);
 			    		
 		// On failure the command is closed first, then its trimmed error text is raised as a
 		// MatrixException for the caller to handle.
 		if(false == mqlcmd.executeCommand(context,cmd, argList))
 		{
 			mqlcmd.close(context);
 			throw new MatrixException(mqlcmd.getError().trim());
 		}
 		// The pipe is escaped because split takes a regular expression, where a bare pipe would
 		// mean alternation and split between every character.
 		String [] idRelArray = mqlcmd.getResult().trim().split("\\"+PIPE_SEPARATOR);
 		mqlcmd.close(context);
 		// An object with no such connections yields an empty result, which splits to one empty
 		// string; the length test below skips it, so nothing is removed.
 		for(int rci=0;rci<idRelArray.length;rci++)
 		{
 			// Each non-empty id is opened as a Relationship and removed, one server call per id.
 			if(idRelArray[rci].length()>0)
 			{
 				Relationship relationship = new Relationship(idRelArray[rci]);
 				relationship.remove(context);
 			}	 			
 		}
 		return;
	}//END _removeConnectionRetrievedByMqlOrder
}
