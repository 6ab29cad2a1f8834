/*
 * Reads the changelog (transaction history records and their history relationships) of a PLM
 * entity or action and returns the findings as KWE values. GetChangesFromObject lists the actions
 * recorded against an object, GetImplementedItems lists the targets of an action that still load,
 * and GetImplementedItemsFamily builds before/after families for an action. The family path runs
 * from a history query, through queryExtractor reading a flattened changelog view in CompCES
 * batches, then buildFamilylist per batch, then a map merged across batches and keyed by target
 * physical id, into VPMChgEKLImplementedItemFamily objects. The static ignoredTypes list is filled
 * on first use and shared by all calls.
 */
package com.lanvebex.EKLEngine.services.lib;

import com.lanvebex.EKLEngine.common.lib.PLMIDSet;
import com.lanvebex.EKLEngine.openings.lib.PLMEnt;
import com.lanvebex.EKLEngine.openings.lib.VPMChgEKLImplementedItemFamily;
import com.lanvebex.EKLEngine.openings.lib.VPMChgEKLImplementedItemFamilyMember;
import com.lanvebex.knowledge_itfs.IKweDictionary;
import com.lanvebex.knowledge_itfs.IKweList;
import com.lanvebex.knowledge_itfs.IKweType;
import com.lanvebex.knowledge_itfs.IKweValue;
import com.lanvebex.knowledge_itfs.KweEvaluationException;
import com.lanvebex.knowledge_itfs.KweInterfacesServices;
import com.calnera.ipml.util.chooser.ChooserServices;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDicoServices;
import com.calnera.vplm.bindObjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectItr;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Holds only static members, so the logger and the ignoredTypes list are shared by every call in
 * the process.
 */
public class EKLServices {
	  private static final XLogger _log = XLoggerFactory.getXLogger(EKLServices.class);
	  /**
	   * Filled lazily by isTypeIgnoredForFamilies on its first call, while the list is still
	   * empty, and reused unchanged by every later call.
	   */
	  static ArrayList<String> ignoredTypes = new ArrayList<>();
	  
	 // Lists the actions recorded in the changelog for the given object, using SelectDataList
	 public static IKweValue GetChangesFromObject( final Object inputObject ) throws KweEvaluationException	 {
		 PLMIDSet plmidSet = null;

		 
		 // Only a PLMEnt is accepted; any other input, null included, ends in a
		 // KweEvaluationException before any query runs.
		 if(inputObject instanceof PLMEnt)
		 {
			 Context context = ((PLMEnt)inputObject).getContext();
			 plmidSet = new PLMIDSet( context );
			    // Each of the four selects reads an attribute of the record on the to side of a
			    // history relationship; each yields a list, and the four lists are read in
			    // parallel by index below.
			    final String attributePhysicalId = "to[VPLMtyp/TransactionHistoryRecord].attribute[VPLMatt/TransactionHistoryRecord/ACTIONPHYSICALID]";
			    final String attributeLogicalId = "to[VPLMtyp/TransactionHistoryRecord].attribute[VPLMatt/TransactionHistoryRecord/ACTIONLOGICALID]";
			    final String attributeMajorId = "to[VPLMtyp/TransactionHistoryRecord].attribute[VPLMatt/TransactionHistoryRecord/ACTIONMAJORID]";
			    final String attributeType="to[VPLMtyp/TransactionHistoryRecord].attribute[VPLMatt/TransactionHistoryRecord/ACTIONTYPE]";
			    StringList selList = new StringList();
			    
		        selList.add( attributePhysicalId );
		        selList.add( attributeLogicalId );
		        selList.add( attributeType );
		        selList.add( attributeMajorId );

			    
			    StringBuffer whereClause = new StringBuffer();
			    
			     
			    // The where clause compares the relationship's target physical id with the
			    // entity's pid, giving for example
			    // attribute[VPLMatt/ObjectHistoryRecord/TARGETPHYSICALID]==ABC when the pid is
			    // ABC; the pid is appended without quotes.
			    whereClause.append("attribute[VPLMatt/ObjectHistoryRecord/TARGETPHYSICALID]==");

		        QueryIterator itr=null;
			    whereClause.append(((PLMEnt)inputObject).getPLMID().getPid());
	            StringList relSelect=new StringList();
	            relSelect.add("-originated");

			    
			    try
				{
					    // Queries the history relationships whose where clause matches, returning
					    // the four selects with each relationship.
					    RelationshipWithSelectList objList = Relationship.query(context, "VPLMrel/ObjectHistoryRecord",
			                    "*", whereClause.toString(), (short) 0, selList,  relSelect);

					    RelationshipWithSelectItr objItr = new RelationshipWithSelectItr(objList);
				        while (objItr.next()) 
				        {
				            RelationshipWithSelect relWithSel = objItr.obj();
				            StringList valPhysicalId=relWithSel.getSelectDataList(attributePhysicalId);
				            StringList valLogicalId=relWithSel.getSelectDataList(attributeLogicalId);
				            StringList valType=relWithSel.getSelectDataList(attributeType);
				            StringList valMajorId=relWithSel.getSelectDataList(attributeMajorId);
				            
				            // The type list drives the loop, so the other three lists must hold at
				            // least as many entries; each index adds one PLMID built from type,
				            // physical, logical and major id, and an empty type list adds nothing.
				            for (int i=0;i<valType.size();i++)
				            {
				                       		plmidSet.addPLMID(new PLMID(valType.get(i),valPhysicalId.get(i),valLogicalId.get(i),valMajorId.get(i)));
				            }
				        }
				
			}
			catch ( MatrixException ex )
			{
				// A database failure is rethrown unchecked here, so callers see a RuntimeException
				// rather than a KweEvaluationException from this method.
				throw new RuntimeException(ex);
			}
		
			plmidSet.setContext( context );
		 }
		 else
		 {
			 throw new KweEvaluationException("wrong type of input object");
		 }
		 // With no matching history the set stays empty and an empty set value is returned.
		 return plmidSet.getPLMIDSetValue();

		 
	 }
		 
 /**
  * Finds the targets recorded under an action: it queries the transaction history records whose
  * action physical id is the input's pid, collects one PLMID per target, and keeps only the PLMIDs
  * whose objects can be loaded. contextObject must be a matrix Context.
  */
 public static IKweValue GetImplementedItems(
	        final Object contextObject,final Object inputObject) throws KweEvaluationException {
	    try {
	      _log.entry();
	      //we look at the changelog if the object has been changed for ECA
	      List objToVaultList = new ArrayList();
	      // Receives only the PLMIDs whose objects loaded, while objToVaultList holds every
	      // candidate in query order so the two can be matched by index.
	      PLMIDSet objectAffectedbyECA = new PLMIDSet();


	      // This failure, like every other in the method, including database errors wrapped as
	      // RuntimeException below, reaches the outer catch and is rethrown as a
	      // KweEvaluationException carrying the exception text.
	      if (contextObject == null) {
	        throw new KweEvaluationException("Context is null");
	      }

	      Context context = (Context)contextObject;

	      _log.debug("query changelog");

	      Query qry = new Query();
	    
	      final String attributePhysicalId = "to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETPHYSICALID]";
	      final String attributeLogicalId = "to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETLOGICALID]";
          final String attributeMajorId = "to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETMAJORID]";
          final String attributeType="to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETTYPE]";
	      StringList selectClause = new StringList();
	      selectClause.add( attributePhysicalId );
	      selectClause.add( attributeLogicalId );
	      selectClause.add( attributeType );
	      selectClause.add( attributeMajorId );
	      _log.debug("select clause : {}",selectClause);

	      // The vault pattern comes from ChooserServices for TransactionHistoryRecord, and the
	      // business object type limits the query to VPLMtyp/TransactionHistoryRecord records.
	      qry.setVaultPattern( ChooserServices.getQueryVaults( context, "TransactionHistoryRecord" ) );
	      qry.setBusinessObjectType("VPLMtyp/TransactionHistoryRecord");
	      StringBuffer whereClause = new StringBuffer();
          // Completed with the input's pid, e.g.
          // attribute[VPLMatt/TransactionHistoryRecord/ACTIONPHYSICALID]==ABC; a non-PLMEnt input
          // throws before the query is opened.
          whereClause.append("attribute[VPLMatt/TransactionHistoryRecord/ACTIONPHYSICALID]==");
          Object physicalId=null;
          if(inputObject instanceof PLMEnt)
          {
        	  whereClause.append(((PLMEnt)inputObject).getPLMID().getPid());
          }
          else
          {
	    	  throw new KweEvaluationException("wrong type of input object");
          }
	      _log.debug("where clause : {}",whereClause);
	      qry.setWhereExpression(whereClause.toString());
	      QueryIterator itr=null;
	      try {
	    	  
	        // Opens an iterator that returns each record with the four selects gathered across its
	        // ObjectHistoryRecord relationships; both the iterator and the query are closed in
	        // finally whatever happens.
	        itr = qry.getIterator(context, selectClause, (short)0);
	        while(itr.hasNext()) {
	          BusinessObjectWithSelect bows = itr.next();

	          // A record whose target type select returns null is skipped; otherwise the four
	          // lists are read in parallel, one index per history relationship.
	          StringList type = bows.getSelectDataList(attributeType);
	          //nothing selected
	          if (type == null ) {
	            continue;
	          }
	          else
	          {
	        	  
	        	StringList valphysicalId = bows.getSelectDataList(attributePhysicalId);
	            StringList valLogicalId = bows.getSelectDataList(attributeLogicalId);
	            StringList valMajorId = bows.getSelectDataList(attributeMajorId);
	            //we get the object list with vault
	                
	            for ( int i = 0 ; i < type.size() ; i++ ) {
	              // Each index gives one candidate target PLMID; the type list bounds the loop, so
	              // the other lists must be at least as long.
	              objToVaultList.add(new PLMID(
	                       type.get(i),
	                       valphysicalId.get(i),
	                       valLogicalId.get(i),
	                       valMajorId.get(i)));
	            }

	          }
	        }
	        
	        // The loaded array is read slot by slot against objToVaultList, and a null slot is
	        // treated as not loaded, so that PLMID is left out. Example: three candidates loading
	        // as object, null, object keep the first and third.
	        if ( objToVaultList.size() > 0 ) {
	        	  Object[] aLoadedObject = bindObjects.loadListOfObjects( context, objToVaultList );
	              int iNbObjects = objToVaultList.size();
	        	  for ( int i = 0 ; i < iNbObjects ; i++ ){
	        		  if(aLoadedObject[i] != null)
	        			  objectAffectedbyECA.addPLMID((PLMID)objToVaultList.get(i));
	        	 }
	        }
	      } catch (MatrixException ex) {
	        throw new RuntimeException(ex);
	      } finally {
	        // The iterator is closed before the query; a failure closing the query is rethrown
	        // unchecked and then wrapped by the outer catch.
	        if ( itr != null ) itr.close();
	        try {
	          qry.close(context);
	        } catch (MatrixException ex) {
	          throw new RuntimeException(ex);
	        }
	      }
		  
	      _log.exit();
	      return objectAffectedbyECA.getPLMIDSetValue();
	    } catch (Exception ex) {
	      ex.printStackTrace();
	      throw new KweEvaluationException(ex.toString());
	    }

	  }
/**
 * Builds the implemented item families of an action: it prepares the same history query as
 * GetImplementedItems, hands it to queryExtractor, and wraps the returned families in a new KWE
 * List value. pAnalyzeOnly makes queryExtractor clear members whose objects no longer load.
 */
public static IKweValue GetImplementedItemsFamily(
        final Object contextObject,final Object inputObject,boolean pAnalyzeOnly) throws KweEvaluationException{
  try {
    _log.entry();
    //we look at the changelog if the object has been changed for ECA
    List<VPMChgEKLImplementedItemFamily> implementedItemFamilyResult=new ArrayList<>();
    KweInterfacesServices.getKweDictionary().findType(contextObject, "KweImplementedItemFamily" );
    
    if (contextObject == null) 
    {
      throw new KweEvaluationException("Context is null");
    }

    // contextObject must be a matrix Context; any other type fails this cast and surfaces as a
    // KweEvaluationException from the outer catch.
    Context context = (Context)contextObject;

    _log.debug("User Context : {}",context.getUser());

    _log.debug("Role Context: {}",context.getRole());

    _log.debug("Application Context: {}",context.getApplication());

    _log.debug("query changelog");

    Query qry = new Query();
  
    // Nine selects are prepared, reading target, derived-from, owner, stream data and user fact
    // values through the ObjectHistoryRecord relationship; the user fact is read from the
    // relationship's from end.
    final String attributePhysicalId = "to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETPHYSICALID]";
    final String attributeLogicalId = "to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETLOGICALID]";
    final String attributeMajorId = "to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETMAJORID]";
    final String attributeType="to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/TARGETTYPE]";
    final String attributederivedFromPhysicalId="to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/DerivedFromPHYSICALID]";
    final String attributederivedFromType="to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/DerivedFromTYPE]";
    final String attributeownerPhysicalId="to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/OWNERPHYSICALID]";
    final String attributeV_TargetData="to[VPLMrel/ObjectHistoryRecord].attribute[VPLMatt/ObjectHistoryRecord/V_DataAsStream]";
    final String attributeV_UserFact="to[VPLMrel/ObjectHistoryRecord].from.attribute[VPLMatt/UserFact/UserFactName]";
    StringList selectClause = new StringList();
    selectClause.add( attributePhysicalId );
    selectClause.add( attributeLogicalId );
    selectClause.add( attributeType);
    selectClause.add( attributeMajorId);
    selectClause.add(attributederivedFromPhysicalId);
    selectClause.add(attributederivedFromType);
    selectClause.add(attributeownerPhysicalId);
    selectClause.add(attributeV_TargetData);
    selectClause.add(attributeV_UserFact);
    _log.debug("select clause : {}",selectClause);

    qry.setVaultPattern( ChooserServices.getQueryVaults( context, "TransactionHistoryRecord" ) );
    qry.setBusinessObjectType("VPLMtyp/TransactionHistoryRecord");
    StringBuffer whereClause = new StringBuffer();
        // The where expression must keep exactly this prefix followed by the pid, because
        // queryExtractor cuts the prefix off by its length to recover the pid for its view
        // criterion.
        whereClause.append("attribute[VPLMatt/TransactionHistoryRecord/ACTIONPHYSICALID]==");
        Object physicalId=null;
        if(inputObject instanceof PLMEnt)
        {
      	  whereClause.append(((PLMEnt)inputObject).getPLMID().getPid());
        }
        else
        {
    	  throw new KweEvaluationException("wrong type of input object");
        }
    _log.debug("where clause : {}",whereClause);
    qry.setWhereExpression(whereClause.toString());
    // queryExtractor only reads the where expression of the query; the query is still closed here
    // in finally, and a failure to close is rethrown unchecked and then wrapped by the outer
    // catch.
    try
    {    	  
    	implementedItemFamilyResult=queryExtractor(context,qry,selectClause,pAnalyzeOnly);
    }
    finally 
    {
        try 
        {
          qry.close(context);
        } 
        catch (MatrixException ex) 
        {
          throw new RuntimeException(ex);
        }
    }
    
    // An empty KWE List value is created through the dictionary; its instance value is the list
    // the families are inserted into.
    IKweValue EKLResult =  KweInterfacesServices.getKweDictionary().findType(context, "List" ).createValue( contextObject, null );
	    
 
    IKweList EKLResultList = (IKweList) EKLResult.instanceValue();
    if ( EKLResultList != null ) 
    {	
        // KWE list positions start at 1, so family i-1 of the Java list goes to position i, e.g.
        // three families go to positions 1, 2 and 3. A null instance list skips insertion and the
        // value is returned empty.
        for (int i = 1; i < (implementedItemFamilyResult.size() + 1); i++)
        {
            
         	int j=0;
      		// Each family is cast to IKweValue; any refused insert aborts the whole call with a
      		// KweEvaluationException.
      		if ( !EKLResultList.InsertItem( i, (IKweValue) implementedItemFamilyResult.get(i - 1)))
      		{
      			throw new KweEvaluationException( "Failed to InsertItem in EKLResultList" );
      		}
         
        }
    }
          
    _log.exit();
    return EKLResult;
  } 
  catch (Exception ex) 
  {
    ex.printStackTrace();
    throw new KweEvaluationException(ex.toString());
  }
}


/**
 * Runs the changelog view for the action and turns its rows into families. Rows are grouped by
 * consecutive CompCES value; each group is passed to buildFamilylist, its families are reconciled
 * with those of earlier groups in loadedEKLFamilyPerBatch, and the merged map is finally converted
 * into VPMChgEKLImplementedItemFamily objects with before and after members.
 */
private static List<VPMChgEKLImplementedItemFamily> queryExtractor(Context context,Query yQuery,StringList yquerySelectionColumns,boolean pAnalyzeOnly) throws KweEvaluationException
	{
		//blob contains the physical ID 
		//blob2 contains the logical ID 
		//blob3 contains the major ID 
		//blob4 contains the type 
		String nodeBlob = FlattableChangelogServices.TARGETPHYSID ;;
		// Each view column is named column[<name>] with the name taken from
		// FlattableChangelogServices; nodeBlob is reused as scratch for each name in turn.
		String columnBlob = "column[" + nodeBlob + "]";
		nodeBlob = FlattableChangelogServices.TARGETLOGID ;
		String columnBlob2 = "column[" + nodeBlob + "]";
		nodeBlob = FlattableChangelogServices.TARGETMAJID ;
		String columnBlob3 = "column[" + nodeBlob + "]";
		nodeBlob = FlattableChangelogServices.TARGETTYPE ;
		String columnBlob4 = "column[" + nodeBlob + "]";
		nodeBlob = FlattableChangelogServices.DERIVEDFROMPHYSID;
		String columnBlob5 ="column[" + nodeBlob + "]";
		nodeBlob = FlattableChangelogServices.OWNERPHYSICALID;
		String columnBlob6 = "column[" + nodeBlob + "]";
		nodeBlob = FlattableChangelogServices.OPERATIONBLOB;
		String columnBlob7 = "column[" + nodeBlob + "]";
		nodeBlob = FlattableChangelogServices.USERFACT;
		String columnBlob8 = "column[" + nodeBlob + "]";
		// CompCES supplies the batch key read in the loop below.
		final String columnBlobCompCES="column[CompCES]";
		final String columnBlobDate="column[modified]";
		final String columnBlobOrder="column[order]";
		
		// This is the column list passed to queryView, and rows come back as maps read by these
		// same column strings.
		List blobList = new ArrayList();
		blobList.add(columnBlob);
		blobList.add(columnBlob2);
		blobList.add(columnBlob3);
		blobList.add(columnBlob4);
		blobList.add(columnBlob5);
		blobList.add(columnBlob6);
		blobList.add(columnBlob7);
		blobList.add(columnBlob8);
		blobList.add(columnBlobCompCES);
		blobList.add(columnBlobDate);
		blobList.add(columnBlobOrder);
		// These lists run in parallel: index k of each describes the k-th row of the current CES
		// batch. They are cleared and reseeded after every batch.
		List PLMIDPhysicalIDList = new ArrayList();
		List PLMIDTypeList = new ArrayList();
		List PLMIDLogicalIDList = new ArrayList();
		List PLMIDMajorIDList = new ArrayList();
		List PLMIDList = new ArrayList();
		List PLMIDAncestorPhysicalIDList = new ArrayList();
		List PLMIDOwnerPhysicalIDList = new ArrayList();
		List PLMIDV_TargetDataPhysicalIDList = new ArrayList();
		List PLMIDOperationList = new ArrayList();
		List PLMID_DerivedFromPhysicalIDList=new ArrayList();
		List PLMID_V_UserFactList=new ArrayList();
		List<VPMChgEKLImplementedItemFamily> implementedItemFamilyResult=new ArrayList<>();
		// Families merged across all batches so far, keyed by target physical id; this map is the
		// source of the final result.
		HashMap<String,FamilyObject> loadedEKLFamilyPerBatch=new HashMap<>();
		// Filled by buildFamilylist across all batches with PLMIDs of split and replace instances
		// keyed by physical id; read later to find the before item of ConfiguredDelete and other
		// families.
		HashMap<String,PLMID> PLMIDsMappedByPhysicalID=new HashMap<>();

		try
		{
			String viewCriteria="";
			String str1 = yQuery.getWhereExpression();
			String attributePhysicalId = "attribute[VPLMatt/TransactionHistoryRecord/ACTIONPHYSICALID]==";
			// The pid is recovered by dropping the fixed prefix by length, so a where expression
			// ending in ==ABC gives column[ActionPhysicalId]==ABC. A where expression no longer
			// than the prefix gives column[ActionPhysicalId]==''.
			if (attributePhysicalId.length() >= str1.length())
			{
				viewCriteria = "column[ActionPhysicalId]==''";
			} 
			else 
			{
				String str2 = str1.substring(attributePhysicalId.length());
				viewCriteria = "column[ActionPhysicalId]==" + str2;
			}
			// The view result must not be null, as iterator() is called on it directly, and its
			// elements are read as HashMap rows.
			Iterator viewIterator = FlattableChangelogServices.queryView(context, viewCriteria, blobList).iterator();
			// populateForLastCES asks for one extra loop round without reading a row, so a CES
			// that appears only in the last row still gets its own batch.
			boolean populateForLastCES = false;
			int counter=0;
			String CESbefore=null;
			HashMap iteratorResults=null;
			HashMap mapToReturn=null;

			// A row with the same CES as the previous one joins the batch and, if rows remain, the
			// loop continues; otherwise the batch is processed, the lists cleared and seeded with
			// the current row. Example with CES values A, A, B: rows 1 and 2 form batch A, row 3
			// closes it and seeds batch B, and the extra round processes B.
			for (; ((viewIterator != null) && (viewIterator.hasNext())) || (populateForLastCES); )
			{
				counter++;
				_log.debug(viewIterator.toString());
				// on the extra round for the last CES, the last row has already been read
				if (!populateForLastCES) 
				{
					iteratorResults = (HashMap)viewIterator.next();
				}
				// A row without a CompCES value makes CES.equals below throw, and the call fails
				// with a KweEvaluationException.
				String currentPLMIDType=(String)iteratorResults.get(columnBlob4);
				String CES=(String)iteratorResults.get(columnBlobCompCES);

				// The first row starts the first batch, so it always matches CESbefore.
				if(counter==1) 
				{
					CESbefore=CES;
				}
				// On the extra round the current row was already seeded into the lists, so it is
				// not added a second time.
				if(CES.equals(CESbefore) && populateForLastCES==false) 
				{
					// The ancestor and derived-from lists both read columnBlob5, so
					// buildFamilylist receives the same values in plmIDAncestor and
					// plmIDDerivedFrom.
					PLMIDAncestorPhysicalIDList.add(iteratorResults.get(columnBlob5));
					PLMIDOwnerPhysicalIDList.add(iteratorResults.get(columnBlob6));
					PLMIDPhysicalIDList.add((String)iteratorResults.get(columnBlob));
					PLMIDTypeList.add(currentPLMIDType);
					PLMIDLogicalIDList.add((String)iteratorResults.get(columnBlob2));
					PLMIDMajorIDList.add((String)iteratorResults.get(columnBlob3)); 
					
					PLMID pl = new PLMID(currentPLMIDType, (String)iteratorResults.get(columnBlob), (String)iteratorResults.get(columnBlob2), (String)iteratorResults.get(columnBlob3));
					
					
					PLMIDList.add(pl);
					PLMIDOperationList.add(iteratorResults.get(columnBlob7));
					PLMID_DerivedFromPhysicalIDList.add(iteratorResults.get(columnBlob5));
					PLMID_V_UserFactList.add(iteratorResults.get(columnBlob8));
				}
			
				// Stay in the batch while the CES is unchanged and rows remain; a CES change, the
				// last row or the extra round fall through to batch processing.
				if(((viewIterator.hasNext()) && (CES.equals(CESbefore)) && (populateForLastCES==false)))
				{
					continue;
				}

				_log.debug(PLMIDPhysicalIDList.toString());
				_log.debug(PLMIDTypeList.toString());
				_log.debug(PLMIDLogicalIDList.toString());
				_log.debug(PLMIDAncestorPhysicalIDList.toString());
				_log.debug(PLMIDOwnerPhysicalIDList.toString());
				_log.debug(PLMID_DerivedFromPhysicalIDList.toString());
				_log.debug(PLMIDOperationList.toString());
				_log.debug(PLMID_V_UserFactList.toString());
				// build family object CES per CES
				mapToReturn = buildFamilylist(context, PLMIDsMappedByPhysicalID,PLMIDPhysicalIDList, PLMIDTypeList, PLMIDLogicalIDList, PLMIDAncestorPhysicalIDList,PLMIDOwnerPhysicalIDList, PLMID_DerivedFromPhysicalIDList,PLMIDOperationList,PLMID_V_UserFactList,PLMIDList);
				_log.debug("Size is  : {}",mapToReturn.size());
					
				// First pass over the new batch: a ConfiguredReplace becomes EvolveInstance and
				// absorbs an ancestor family of the same batch by taking over its ancestor id; a
				// Replace absorbs its ancestor family from this batch or, failing that, from the
				// merged map. Absorbed keys are collected and removed only after the loop, so the
				// map is not changed while being iterated.
				if(!mapToReturn.isEmpty())
				{
						Iterator iter = mapToReturn.keySet().iterator();
						String key;
						ArrayList keysToRemove = new ArrayList();
						while(iter.hasNext())
						{
							key=(String)iter.next();
							FamilyObject currentFamilyObject = (FamilyObject)mapToReturn.get(key);
							_log.debug("Operation : {}    ,    {}",key,currentFamilyObject.getMainOperation());
							if(currentFamilyObject != null && currentFamilyObject.getMainOperation().equals("ConfiguredReplace")){
								FamilyObject cfUpdate = (FamilyObject)mapToReturn.get(currentFamilyObject.getAncestorID());
								currentFamilyObject.setMainOperation("EvolveInstance");
								if(cfUpdate != null){
									
									keysToRemove.add(currentFamilyObject.getAncestorID());
									currentFamilyObject.setAncestor(cfUpdate.getAncestorID());
								}
							}
							else if(currentFamilyObject != null && currentFamilyObject.getMainOperation().equals("Replace")){
								_log.debug("Seeing if we can remove former replace from map - ancestor :  {}",currentFamilyObject.getAncestorID());
								FamilyObject formerFamily=(FamilyObject) mapToReturn.get(currentFamilyObject.getAncestorID());
								//check if in precedent batch
                                if(formerFamily==null)
                                {
                                	formerFamily=loadedEKLFamilyPerBatch.get(currentFamilyObject.getAncestorID());
                                }
								// Without _hasCreate the replaced family is dropped and its
								// ancestor is inherited, so C replacing B replacing A ends as C
								// with ancestor A. With _hasCreate the replaced family is dropped
								// and its main operation, e.g. Create, is inherited while the
								// ancestor id stays unchanged.
								if(formerFamily != null && !formerFamily._hasCreate)
								{
									_log.debug("Replace - Removing ancestor from map");
									keysToRemove.add(currentFamilyObject.getAncestorID());
									currentFamilyObject.setAncestor(formerFamily.getAncestorID());
								}
								else if(formerFamily != null && formerFamily._hasCreate)
					    		{
									_log.debug("Replace - Removing ancestor from map and updating replace to {}",formerFamily.getMainOperation());
									keysToRemove.add(currentFamilyObject.getAncestorID());
									if(formerFamily.getMainOperation() !=null)
						            {
										currentFamilyObject.setMainOperation(formerFamily.getMainOperation());
						            }
									else
						            {
										_log.debug("Replace - Failed to update main operation");
						            }
					    		}

							}
						}
						Iterator iterKeysToRemove = keysToRemove.iterator();
						while(iterKeysToRemove.hasNext()){
							String keyTmp = (String)iterKeysToRemove.next();
							_log.debug("Removing {}",keyTmp);
							// A key is tried in the batch map first and only then in the merged
							// map, so an ancestor absorbed from an earlier batch is removed from
							// there.
							if(mapToReturn.remove(keyTmp) != null){
								_log.debug("Removed successfuly");
							} 
							else if(loadedEKLFamilyPerBatch.remove(keyTmp) != null)
							{
								_log.debug("Removed successfuly from global map");
							}
							_log.debug("Size of map is  : {}",mapToReturn.size());
						}
				}
				
				// The first batch is copied as is while the merged map is empty; later batches are
				// reconciled key by key against the families already merged.
				if(loadedEKLFamilyPerBatch.isEmpty())
				{

					loadedEKLFamilyPerBatch.putAll(mapToReturn);
				}
				else
				{
					Iterator loadedEKLFamilyPerBatchIter = mapToReturn.keySet().iterator();
					while(loadedEKLFamilyPerBatchIter.hasNext())
					{
						String key=(String)loadedEKLFamilyPerBatchIter.next();
						
						FamilyObject eklFamilyObjectToAdd=(FamilyObject)mapToReturn.get(key);
						String eklFamilyObjectOperation=eklFamilyObjectToAdd.getMainOperation(); 
						
						//previous family exists with same id
						if(loadedEKLFamilyPerBatch.containsKey(key))
						{
							// The old family is kept and at most adjusted, except when an old
							// Modify meets any other operation; the branches below are tested in
							// order, so Delete with Create is caught before the plain Delete rule.
							FamilyObject oldEklFamilyObject=loadedEKLFamilyPerBatch.get(key);
							String oldEklFamilyObjectOperation=oldEklFamilyObject.getMainOperation();
							
							// we don't need to do anything, as nothing has changed
							if(eklFamilyObjectOperation.equalsIgnoreCase(oldEklFamilyObjectOperation))
							{
								continue;

							}
							else if (eklFamilyObjectOperation.equalsIgnoreCase("Delete") && oldEklFamilyObjectOperation.equalsIgnoreCase("Create") || eklFamilyObjectOperation.equalsIgnoreCase("Create") && oldEklFamilyObjectOperation.equalsIgnoreCase("Delete"))
							{
								// Create and Delete in either order give the family both flags,
								// which makes result building skip it: an item created and deleted
								// within the action leaves no family. Example: old Create, new
								// Delete.
								oldEklFamilyObject._hasCreate=true;
								oldEklFamilyObject._hasDelete=true;
							}
							else if (eklFamilyObjectOperation.equalsIgnoreCase("Delete") )
							{
								// A later Delete over any other operation turns the family into a
								// Delete while keeping its PLMIDs and ancestor.
								oldEklFamilyObject.setMainOperation(eklFamilyObjectOperation);
								oldEklFamilyObject._hasDelete=true;
							}
							else if(eklFamilyObjectOperation.equalsIgnoreCase("Cut") && oldEklFamilyObjectOperation.startsWith("Add") || eklFamilyObjectOperation.startsWith("Add") && oldEklFamilyObjectOperation.equalsIgnoreCase("Cut"))
							{
								// Cut paired with any operation starting with Add, in either
								// order, cancels out through both flags.
								oldEklFamilyObject._hasCreate=true;
								oldEklFamilyObject._hasDelete=true;
							}
							else if((!eklFamilyObjectOperation.equalsIgnoreCase("Modify")) && oldEklFamilyObjectOperation.equalsIgnoreCase("Modify"))
							{
								// eklFamilyObject operation is NOT modify, but old family is modify, so it replaces the old one
								loadedEKLFamilyPerBatch.remove(key);
								loadedEKLFamilyPerBatch.put(key, eklFamilyObjectToAdd);
							}
							else
							{
								// Any other pair, e.g. old Create and new Modify, keeps the old
								// family unchanged.
								continue;
							}
							
						}
						else
						{

							// A target seen for the first time is added as is.
							loadedEKLFamilyPerBatch.put(key, eklFamilyObjectToAdd);
						}
					}
				}
				{
						// Second pass over the whole merged map: each Replace absorbs an ancestor
						// family still present, now across batches. Unlike the first pass the
						// ancestor id is inherited in both cases, and with _hasCreate the main
						// operation as well. Keys are collected first and removed afterwards.
						Iterator iterLoadedKeys = loadedEKLFamilyPerBatch.keySet().iterator();
						String keyFamily;
						ArrayList<String> loadedkeysToRemove=new ArrayList<>();
						
						
						while(iterLoadedKeys.hasNext())
						{
							keyFamily=(String) iterLoadedKeys.next();
							FamilyObject familyObjectToCheck=loadedEKLFamilyPerBatch.get(keyFamily);
							// REPLACE case , we preprocess in order to remove deleted instance
							if(familyObjectToCheck.getMainOperation().equals("Replace"))
							{

								_log.debug("Family {}",familyObjectToCheck.getPLMIDAfter().getPid());
								_log.debug("  -> Seeing if we can remove former replace from map [part 2] - ancestor :  {}",familyObjectToCheck.getAncestorID());
								FamilyObject formerFamily=loadedEKLFamilyPerBatch.get(familyObjectToCheck.getAncestorID());
								if(formerFamily != null && !formerFamily._hasCreate)
								{
									loadedkeysToRemove.add(familyObjectToCheck.getAncestorID());
									familyObjectToCheck.setAncestor(formerFamily.getAncestorID());
								}
								else if(formerFamily != null && formerFamily._hasCreate)
					    		{
									_log.debug("Hiding replace");
									loadedkeysToRemove.add(familyObjectToCheck.getAncestorID());
									familyObjectToCheck.setAncestor(formerFamily.getAncestorID());

									if(formerFamily.getMainOperation() !=null)
						            {
										familyObjectToCheck.setMainOperation(formerFamily.getMainOperation());
						            }
					    		}
							}
						}
						// We remove all "suppressed" family from the list
						Iterator iterLoadedKeysToRemove = loadedkeysToRemove.iterator();
						while(iterLoadedKeysToRemove.hasNext())
						{
							String keyTmp = (String)iterLoadedKeysToRemove.next();
							// Null or empty ancestor ids are never removed from the merged map.
							if(keyTmp==null || keyTmp.isEmpty())
							{
								continue;
							}
							if(loadedEKLFamilyPerBatch.remove(keyTmp) != null)
							{
								_log.debug("Removed one family from map due to multiple replace");
							} 
							else
							{
								_log.debug("FAILED to Remove one family from map due to multiple replace");
							}
							_log.debug("End of Remove");

						}
				}
					
				//We can now reset all "lists" used as inputs for batch processing
				 PLMIDPhysicalIDList.clear();
				 PLMIDTypeList.clear();
				 PLMIDLogicalIDList.clear();
				 PLMIDMajorIDList.clear();
				 PLMIDList.clear();
				 PLMIDAncestorPhysicalIDList.clear();
				 PLMIDOwnerPhysicalIDList.clear();;
				 PLMIDV_TargetDataPhysicalIDList.clear();;
				 PLMIDOperationList.clear();
				 PLMID_DerivedFromPhysicalIDList.clear();
				 PLMID_V_UserFactList.clear();

				 // The current row opens the next CES, so it seeds the cleared lists; after the
				 // final batch this seed is never processed, which leaves the lists holding just
				 // the last view row once the loop ends.
				 PLMIDAncestorPhysicalIDList.add(iteratorResults.get(columnBlob5));
				 PLMIDOwnerPhysicalIDList.add(iteratorResults.get(columnBlob6));
				 PLMIDPhysicalIDList.add((String)iteratorResults.get(columnBlob));
				 PLMIDTypeList.add(iteratorResults.get(columnBlob4));
				 PLMIDLogicalIDList.add((String)iteratorResults.get(columnBlob2));
				 PLMIDMajorIDList.add((String)iteratorResults.get(columnBlob3)); 
				 // The seeded PLMID is built from the values just added at index 0 of the lists.
				 PLMID pl = new PLMID((String)iteratorResults.get(columnBlob4), (String)PLMIDPhysicalIDList.get(0), (String)PLMIDLogicalIDList.get(0), (String)PLMIDMajorIDList.get(0));
				 PLMIDList.add(pl);
				 PLMIDOperationList.add(iteratorResults.get(columnBlob7));
				 PLMID_DerivedFromPhysicalIDList.add(iteratorResults.get(columnBlob5));
				 PLMID_V_UserFactList.add(iteratorResults.get(columnBlob8));

				// if populateForLastCES is set to true, then we know that this is the last CES, so we need a second round 
				if(populateForLastCES)
				{
					// Ends the extra round, so the loop condition now fails and the loop stops.
					populateForLastCES=false;
				}
				else
				{
					// An extra round is needed only when no row remains and the current row opened
					// a new CES; a last row sharing the old CES was already processed in this
					// batch.
					populateForLastCES=!viewIterator.hasNext() && !CES.equals(CESbefore);
				}
				// CESbefore now names the CES of the batch just seeded.
				CESbefore=CES;

			}

			// Filled only when pAnalyzeOnly is set, grouping before and after members by PLMID so
			// that those whose objects no longer load can be cleared at the end.
			HashMap<PLMID,List<VPMChgEKLImplementedItemFamilyMember>> memberToRemove=new HashMap<>();
			IKweDictionary kweDictionary = KweInterfacesServices.getKweDictionary();
			IKweType implItemFamilyType = kweDictionary.findType(context, "KweImplementedItemFamily");
			IKweType implItemFamilyMemberType = kweDictionary.findType(context, "KweImplementedItemFamilyMember");

			//Building the resulting families
			Iterator iterPrevEKLFamily = loadedEKLFamilyPerBatch.keySet().iterator();
			// Each merged family yields at most one result family; families carrying both
			// _hasCreate and _hasDelete are dropped.
			while (iterPrevEKLFamily.hasNext())
			{
				String key = (String)iterPrevEKLFamily.next();
				FamilyObject eklfamilyChecking = loadedEKLFamilyPerBatch.get(key);
				_log.debug(" Building New Family");
				
				if(eklfamilyChecking._hasCreate && eklfamilyChecking._hasDelete)
				{
					_log.debug("Create - Delete found, ignoring");
					continue;
				}
				else {
					String eklFamilyObjectOperation=eklfamilyChecking.getMainOperation();

					VPMChgEKLImplementedItemFamily tmpFamily=new VPMChgEKLImplementedItemFamily(implItemFamilyType);
					VPMChgEKLImplementedItemFamilyMember before=new VPMChgEKLImplementedItemFamilyMember(implItemFamilyMemberType);
					VPMChgEKLImplementedItemFamilyMember after=new VPMChgEKLImplementedItemFamilyMember(implItemFamilyMemberType);
					PLMIDSet beforeTmp;
					// Create and Add families have no before item and the target as after;
					// computePLMIDSetFromPLMID returns null for a null or empty PLMID, so such a
					// member then holds a null set.
					if( (eklFamilyObjectOperation.equalsIgnoreCase("Create") ) || (eklFamilyObjectOperation.equalsIgnoreCase("Add"))  )
					{
						tmpFamily.setMainOperation(eklFamilyObjectOperation);
						PLMIDSet afterTmp=computePLMIDSetFromPLMID(context, eklfamilyChecking.getPLMIDAfter());
						before.setPLMID(null);
						after.setPLMID(afterTmp);
						tmpFamily.setBeforeECA(before);
						tmpFamily.setAfterECA(after);
						implementedItemFamilyResult.add(tmpFamily);
					}
					// in case of contextualized delete only the before item is returned
					else if(eklFamilyObjectOperation.equalsIgnoreCase("ConfiguredDelete"))
					{
						tmpFamily.setMainOperation(eklFamilyObjectOperation);
						// The before item is the PLMID recorded for the ancestor id during split
						// or replace handling; when none was recorded only debug lines are written
						// and the before set is null.
						PLMID beforeTmpPLMID=PLMIDsMappedByPhysicalID.get(eklfamilyChecking.getAncestorID());
						if(beforeTmpPLMID==null)
						{
							_log.debug("Error : Before ConfigDelete has NOT been FOUND");
							_log.debug("Ancestor : {}",eklfamilyChecking.getAncestorID());
							if(eklfamilyChecking.getPLMIDAfter()!=null)
							{
								_log.debug("PLMID : {}",eklfamilyChecking.getPLMIDAfter());
							}
						}
						beforeTmp=computePLMIDSetFromPLMID(context, beforeTmpPLMID);
						before.setPLMID(beforeTmp);
						after.setPLMID(null);
						
						tmpFamily.setBeforeECA(before);
						tmpFamily.setAfterECA(after);
						implementedItemFamilyResult.add(tmpFamily);
					}
					else if(eklFamilyObjectOperation.equalsIgnoreCase("Delete") || eklFamilyObjectOperation.equalsIgnoreCase("Cut"))
					{
						tmpFamily.setMainOperation(eklFamilyObjectOperation);
						before.setPLMID(null);
						after.setPLMID(null);

						tmpFamily.setBeforeECA(before);
						tmpFamily.setAfterECA(after);
						implementedItemFamilyResult.add(tmpFamily);
					}
					else 
					{
						tmpFamily.setMainOperation(eklFamilyObjectOperation);
						// Every other operation, such as Modify, Replace, the version and
						// evolution kinds or EvolveInstance, starts from an empty PLMIDSet as
						// before, which stays in place when nothing below replaces it, as for a
						// Replace without a usable ancestor.
						beforeTmp=new PLMIDSet();
												
						// getFirstBefore follows the ancestor chain in the merged map; when it
						// ends on a family still in the map, a Create there means no before item,
						// and any other operation gives that family's before PLMID.
						String ancestorID=getFirstBefore(loadedEKLFamilyPerBatch, eklfamilyChecking.getAncestorID());
						if (ancestorID!=null && loadedEKLFamilyPerBatch.get(ancestorID)!=null) 
						{
							if(loadedEKLFamilyPerBatch.get(ancestorID).getMainOperation().equalsIgnoreCase("Create"))
							{
										beforeTmp=null;
							}

							else
							{
								beforeTmp=computePLMIDSetFromPLMID(context, loadedEKLFamilyPerBatch.get(ancestorID).getPLMIDBefore());

							}
						}
						else
						{
							// A Modify without a usable ancestor uses its own target as before, so
							// before and after name the same object.
							if(eklfamilyChecking.getMainOperation().equalsIgnoreCase("Modify")){
							
								beforeTmp=computePLMIDSetFromPLMID(context, eklfamilyChecking.getPLMIDAfter());
							}
							else
							{
								// If no before , we have to check in the current batch and in the memory Map if we have a before
								//first find index of ancestor
								if(eklFamilyObjectOperation.equalsIgnoreCase("Replace"))
								{
									_log.debug("Replace -> No need to update the before PLMID as it does not exist anymore (deleted instance)");
								}
								else 
								{
									// PLMIDPhysicalIDList now holds only the row seeded after the
									// final batch, so this finds the ancestor only when it is that
									// last view row; otherwise the PLMID map filled by
									// buildFamilylist is tried, and failing both the before set is
									// null.
									int index=PLMIDPhysicalIDList.indexOf(ancestorID);
									if(index!=-1)
									{

										beforeTmp=computePLMIDSetFromPLMID(context,(PLMID)PLMIDList.get(index));
									}
									else if(PLMIDsMappedByPhysicalID.get(ancestorID)!=null)
									{
										beforeTmp=computePLMIDSetFromPLMID(context,PLMIDsMappedByPhysicalID.get(ancestorID));
									}
									else
									{
										beforeTmp=null; 
									}
									
								}
							}
						}
						
						before.setPLMID(beforeTmp);
						PLMIDSet afterTmp=computePLMIDSetFromPLMID(context,eklfamilyChecking.getPLMIDAfter());
						after.setPLMID(afterTmp);
						tmpFamily.setBeforeECA(before);
						tmpFamily.setAfterECA(after);
						implementedItemFamilyResult.add(tmpFamily);
						}
					// we keep the members in memory in order 
					// to clear the ones whose object no longer exists
					if(pAnalyzeOnly)
					{
						_log.debug("Registering {}",eklFamilyObjectOperation);
						// Both members are registered under their PLMID only in analyze mode.
						addMembersToMap(memberToRemove, before, after);
					}
				}

			}
			if(pAnalyzeOnly)
			{
				// Runs once after all families are built, so a single load call checks every
				// registered PLMID.
				removeNonExistingPLMIDSFromFamilies(context,memberToRemove);
			}
		
			
			return implementedItemFamilyResult;
		}
		catch (Exception ex) 
		  {
		    // Every failure inside, such as a missing CES value or a failing dictionary lookup, is
		    // printed and rethrown as a KweEvaluationException carrying the exception text.
		    ex.printStackTrace();
		    throw new KweEvaluationException(ex.toString());
		  }
	}


	/**
	 * Verify if the target type is in the ignored list
	 * @return true if ignored
	 */
	private static boolean isTypeIgnoredForFamilies(Context context, String pTargetType)
	{
		// Stays false, meaning the type is kept, when the dictionary check throws.
		boolean isIgnored = false;

		// Instantiate types  
		if (ignoredTypes.size() == 0)
		{

		      // Runs only while the static list is empty, in practice on the first call; later
		      // calls reuse the filled list.
		      ignoredTypes.add("PLMCfgEffectivity");
		      ignoredTypes.add("PLMCfgContext");
		      ignoredTypes.add("PLMCfgStaticMapping");
		      ignoredTypes.add("PLMCfgInstanceEffectivity");
		      ignoredTypes.add("VPMCfgEffectivity");
		      ignoredTypes.add("VPMCfgApplicability");
		      ignoredTypes.add("VPMCfgContext");
		      ignoredTypes.add("VPMCfgInstanceConfiguration");
		      ignoredTypes.add("PLMChgAttachment");
		      ignoredTypes.add("PLMChgMAO");
		      ignoredTypes.add("PLMChgNamedEff");
		      ignoredTypes.add("PLMChgPeer");
		      ignoredTypes.add("PLMChgProductInput");
		      ignoredTypes.add("PLMChgTaskInput");
		      ignoredTypes.add("PLMChgFamilyInput");
		      ignoredTypes.add("PLMCfgNamedEffectivity");
		      ignoredTypes.add("PLMDesignAction");
		      ignoredTypes.add("PLMMaintenanceAction");
		      ignoredTypes.add("PLMManufacturingAction");
		      ignoredTypes.add("PLMSignoffAction");  
		      ignoredTypes.add("PLMDocumentationAction");  
		      ignoredTypes.add("PLMTaskAction");  
		      ignoredTypes.add("PLMDesignChildAction");
		      ignoredTypes.add("PLMMaintChildAction");
		      ignoredTypes.add("PLMMfgChildAction");
		      ignoredTypes.add("PLMSignoffChildAction");
		      ignoredTypes.add("PLMDocChildAction");
		      //general filtering of target types for KNOWLEDGE
		      ignoredTypes.add("ENOCLG_KeywordInstance");
		      ignoredTypes.add("ENOCLG_ClassInstance");
		      ignoredTypes.add("ENOCLG_KeywordValueRepInstance");
		      ignoredTypes.add("ENOCLG_KeywordValueRepresentation");
		      ignoredTypes.add("ENOCLG_KeywordReference");
		      ignoredTypes.add("ENOCLG_Item");
		      
		      //Filter for synchro related target types
		      ignoredTypes.add("PLMBOMSyncRequest");
		      ignoredTypes.add("PLMBOMSyncInput");
		      //Filter for folder addition in the result 
		      ignoredTypes.add("ENOFLD_FolderInstance");
		      ignoredTypes.add("ENOFLD_FolderConnection");
		      //Filter the component family proxied part
		      ignoredTypes.add("CATComponentsFamilyProxyToElement");
		      ignoredTypes.add("CATComponentsFamilyRepresentation");
		      ignoredTypes.add("PLMDocConnection");
		      //Filter private representation
	 
		      ignoredTypes.add("LPPrivateRepReference");
		      ignoredTypes.add("LPPrivateRepInstance");
		      
		      //Filtering all Delmia related types
			  ignoredTypes.add("DELFmiProcessPrerequisitePort");
			  ignoredTypes.add("PLMDELPPRProcessCnx");
			  ignoredTypes.add("PLMDELPPRSystemCnx");
			  ignoredTypes.add("PLMWspFavoriteConnection");
			  ignoredTypes.add("PLMWspSpecUnderWspRef");
			  ignoredTypes.add("DELFmiProcessImplementCnx");
			  ignoredTypes.add("DELFmiProcessPrecedencePort");
			  ignoredTypes.add("DELFmiProcessPrecedenceCnx");
			  ignoredTypes.add("DELFmiProcessPrereqMaterializationCnx");
			  ignoredTypes.add("DELFmiProcessPrerequisiteCnx");
			  ignoredTypes.add("DELFmiProcessPrerequisiteCnxCust");
			  ignoredTypes.add("DELFmiProcessPrerequisitePort");
			  ignoredTypes.add("DELFmiProcessExpositionCnx");
			  ignoredTypes.add("DELLmiCandidateResourcesCnx");
			  ignoredTypes.add("DELLmiDetailedMaterialPathCnx");
			  ignoredTypes.add("DELLmiDocRepReference");
			  ignoredTypes.add("DELLmiImplCnx");
			  ignoredTypes.add("DELLmiMaterialPathCnx");
			  ignoredTypes.add("DELLmiProdSystemExposedOpPort");
			  ignoredTypes.add("DELLmiProdSystemIOPort");
			  ignoredTypes.add("DELLmiTimeConstraintCnx");
			}
		
		
		try
		{
			// The whole list is passed to IPLMDicoServices.isAKindOf in one call; any exception is
			// printed and the type counts as not ignored.
			isIgnored = IPLMDicoServices.isAKindOf(context, pTargetType, ignoredTypes);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return isIgnored;
		
	}
	/**
	 * Build a list of families, keyed by target physical id
	 * @param context
	 * @param PLMIDsMappedByPhysicalID
	 * @param plmIDTargetPID
	 * @param plmIDTargetType
	 * @param plmIDTargetLID
	 * @param plmIDAncestor
	 * @param plmIDOwner
	 * @param plmIDDerivedFrom
	 * @param yOperation
	 * @param yUserFact
	 * @param plmIDTarget
	 * @throws KweEvaluationException
	 */
	private static HashMap<String,FamilyObject>  buildFamilylist(Context context,HashMap<String,PLMID> PLMIDsMappedByPhysicalID,List<String> plmIDTargetPID , List<String> plmIDTargetType, List<String> plmIDTargetLID,List<String> plmIDAncestor,List<String> plmIDOwner, List<String> plmIDDerivedFrom , List<String> yOperation,List<String> yUserFact,List<PLMID> plmIDTarget) throws KweEvaluationException
	{
		
		// Split mode: if any row of the batch has user fact SPLIT, in any case, rows are first
		// screened by the split rules below. A null user fact makes equalsIgnoreCase throw and
		// fails the whole batch.
		boolean abortBuildFamilylist=false;
		for (int i=0;i<yUserFact.size();i++)
        {
               if(yUserFact.get(i).equalsIgnoreCase("SPLIT"))
               {
                     abortBuildFamilylist=true;
               }
        }
		
		try 
		{
			_log.entry();
			VPMChgEKLImplementedItemFamilyMember before=null;
			// Keyed by target physical id, so a later row for the same id overwrites or updates
			// the family of an earlier row.
			HashMap<String,FamilyObject> familyList=new HashMap<>();
			for(int i=0;i<plmIDTargetPID.size();i++)
			{
				String mainOperation=null;
				// A row whose type is ignored produces no family and, in split mode, records
				// nothing in the PLMID map.
				if(isTypeIgnoredForFamilies(context, plmIDTargetType.get(i)))
				{
					continue;
				}
				// operation is the row's user fact and operationLow the lower-cased changelog
				// operation; all lists are indexed in parallel, so i names the same row in each.
				String operation= yUserFact.get(i);
				String operationLow=yOperation.get(i).toLowerCase();
				// In split mode a row is handled here and then skipped for the normal rules,
				// unless it has a MODIFY fact, an operation other than Delete and no ancestor id.
				// Example: SPLIT with Create is handled here; MODIFY with Update and an empty
				// ancestor goes on to the normal rules.
				if(abortBuildFamilylist && 
                     (!operation.equalsIgnoreCase("MODIFY") || ("Delete").toLowerCase().equals(operationLow) ||
                     (plmIDAncestor.get(i)!=null && !plmIDAncestor.get(i).isEmpty())))
			       {

		              // A SPLIT on an instance records its PLMID by physical id: on Update only
		              // the mapping is kept; on Create a new EvolveInstance family is made, or an
		              // existing family for the same target becomes a ConfiguredDelete with no
		              // after item.
		              if (yUserFact.get(i).equalsIgnoreCase("SPLIT") && IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreInstance"))
		              {
		            		  
		            	  _log.debug("Adding PLMID to the map : {}",plmIDTarget.get(i));
		                     if (("Update").toLowerCase().equalsIgnoreCase(yOperation.get(i)))
               				{
		                           _log.debug("Continuing");
		                           // Case on existing instance
				                   // Map is populated, in order to update "before" family objects
		                           // based upon the instance physical id
		                           PLMIDsMappedByPhysicalID.put(plmIDTarget.get(i).getPid(), plmIDTarget.get(i));

               				}
		            		 // Add on existing instance on current subassy (config)
		            		 else if (("Create").toLowerCase().equalsIgnoreCase(yOperation.get(i)))
		                     {

		                        PLMIDsMappedByPhysicalID.put(plmIDTarget.get(i).getPid(), plmIDTarget.get(i));
		                        _log.debug("EvolveInstance");
			            		// We create the evolveinstance option in the case AfterPID does not exist already
		    		            if(familyList.get(plmIDTargetPID.get(i))==null)
			            		{
									_log.debug("EvolveInstance -> New Family");

									FamilyObject eklFamilyObject=new FamilyObject();
							            		_log.debug("Adding Family - {}",plmIDTargetPID.get(i));

					            	  eklFamilyObject.setPLMIDBefore(null);
					            	  eklFamilyObject.setPLMIDAfter(plmIDTarget.get(i));
					            	  eklFamilyObject.setMainOperation("EvolveInstance");
					            	  eklFamilyObject.setAncestor(plmIDAncestor.get(i));
					            		familyList.put(plmIDTargetPID.get(i), eklFamilyObject);
			            		}
		                        else
	                        	{
									_log.debug("EvolveInstance -> For Config Delete !");
	                        		FamilyObject eklFamilyObject=familyList.get(plmIDTargetPID.get(i));

								            	  eklFamilyObject.setAncestor(plmIDAncestor.get(i));
								            	  eklFamilyObject.setMainOperation("ConfiguredDelete");
								            	  eklFamilyObject.setPLMIDAfter(null);
				            		
	                        	}
		                           
		                    }
		            	  
		              }
		            //the object has been deleted
		            else if (yUserFact.get(i).equalsIgnoreCase("MODIFY") && IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreInstance"))
			            {
		            	 	// A MODIFY fact with Delete on an instance turns an existing family of
		            	 	// the same target into ConfiguredDelete, or else makes a Cut family
		            	 	// whose before item is the target and whose ancestor is the
		            	 	// derived-from id.
		            	 	if (("Delete").toLowerCase().equalsIgnoreCase(yOperation.get(i)))
		            	 	{
		            			if(familyList.containsKey(plmIDTargetPID.get(i)))
	                			{
									_log.debug("ConfiguredDelete -> Set Main Operation");
	                				FamilyObject eklFamilyObject=familyList.get(plmIDTargetPID.get(i));
	                				eklFamilyObject.setMainOperation("ConfiguredDelete");
	                				
	                			}
		            			else
		            			{
									_log.debug("ConfiguredDelete / Cut (if not configured) ");
			                    	FamilyObject eklFamilyObject=new FamilyObject();
			            			eklFamilyObject.setPLMIDBefore(plmIDTarget.get(i));
			            			eklFamilyObject.setPLMIDAfter(null);
			            			eklFamilyObject.setMainOperation("Cut");
			            			eklFamilyObject.setAncestor(plmIDDerivedFrom.get(i));
			            			familyList.put(plmIDTargetPID.get(i), eklFamilyObject);
			            			
		            			}
		            			
		            	 	}
			            	
			            }
		              //in the case of the split mode, we are not avoiding the contextual replace
			            else if (yUserFact.get(i).equalsIgnoreCase("REPLACE") && IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreInstance") ){
	                        // A REPLACE fact with Create on an instance records its PLMID; a new
	                        // target also gets a ConfiguredReplace family, which the caller's
	                        // first pass turns into EvolveInstance.
	                        if(("Create").toLowerCase().equalsIgnoreCase(yOperation.get(i)))
	                        {
			            		if(familyList.containsKey(plmIDTargetPID.get(i)))
	                			{
									_log.debug("EvolveInstance(Replace)");
			                     PLMIDsMappedByPhysicalID.put(plmIDTarget.get(i).getPid(), plmIDTarget.get(i));


	                				
	                			}
			            			else
			                		{
			                			PLMIDsMappedByPhysicalID.put(plmIDTarget.get(i).getPid(), plmIDTarget.get(i));

										_log.debug("EvolveInstance(Replace)");
											FamilyObject eklFamilyObject=new FamilyObject();										
							            	eklFamilyObject.setPLMIDAfter(plmIDTarget.get(i));
							            	eklFamilyObject.setPLMIDBefore(null);
							            	eklFamilyObject.setMainOperation("ConfiguredReplace");
							            	eklFamilyObject.setAncestor(plmIDAncestor.get(i));
							       			familyList.put(plmIDTargetPID.get(i), eklFamilyObject);
			                		}
	                        }
			              }
		              // Rows reaching this point in split mode never use the normal rules below,
		              // even when none of the split branches matched.
		              continue;
			          
		        }
				
				//we treat the "Create" case for all objects
				if(("Create").toLowerCase().equals(operationLow) && !operation.equalsIgnoreCase("REPLACE") )
				{
					// Without a derived-from id, a created reference is a Create and a created
					// instance, port or connection an Add; any other type gets no operation and no
					// family. A null derived-from id makes isEmpty throw.
					if(plmIDDerivedFrom.get(i).isEmpty())
			    	{
						if(IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreReference"))
						{
                                  
			    			mainOperation="Create";
						}
						else if(IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreInstance") 
							|| IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMPort")
							|| IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMConnection"))
						{ 
                            mainOperation="Add";
						}
			    		
			    	}
					else // there is an ancestor leading to an evolution case
			    	{
						String ancestorPhysicalID=plmIDDerivedFrom.get(i);
						// The derived-from object must itself be a row of this batch, since its
						// changelog operation sets the evolution kind; when it is absent
						// mainOperation stays null and no family is made.
						int ancestorPosition=plmIDTargetPID.indexOf(ancestorPhysicalID);
						//Check if ancestor is targeted here 
						int hasAncestor=plmIDTargetPID.indexOf(ancestorPhysicalID);
	                    if(hasAncestor >= 0)
	                    {
							if(IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreReference"))
							{
                                String operationTmp=yOperation.get(ancestorPosition);
								// For references an ancestor NewVersion gives NewMajorVersion,
								// NewMinorVersion gives NewMinorVersion, and Clone gives
								// NewEvolution when ancestor and target share a logical id, else
								// Create; other ancestor operations leave no family.
								if(("NewVersion").toLowerCase().equalsIgnoreCase(operationTmp))
								{
                                           mainOperation="NewMajorVersion";

								} 
								else if(("NewMinorVersion").equalsIgnoreCase(operationTmp))
								{
									   mainOperation="NewMinorVersion";
								}
								else if(("Clone").toLowerCase().equalsIgnoreCase(operationTmp))
								{
									// new version of clone from existing doc
									if (plmIDTargetLID.get(plmIDTargetPID.indexOf(plmIDDerivedFrom.get(i))).equalsIgnoreCase(plmIDTargetLID.get(i)))
									{
										mainOperation="NewEvolution";
									}
                                         else
											{
												mainOperation="Create";
											}
								}
							}
							else if(IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreInstance") 
								|| IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMPort")
								|| IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMConnection")){
                                 // Instances, ports and connections map the same way with Add
                                 // prefixes: AddForNewMajorVersion, AddForNewMinorVersion, and for
                                 // Clone AddForNewEvolution on a shared logical id or plain Add
                                 // otherwise.
                                 String operationTmp=yOperation.get(plmIDTargetPID.indexOf(plmIDDerivedFrom.get(i)));
								if(("NewVersion").toLowerCase().equalsIgnoreCase(operationTmp))
								{
									mainOperation="AddForNewMajorVersion";

								} 
								else if(("NewMinorVersion").equalsIgnoreCase(operationTmp))
								{
									 mainOperation="AddForNewMinorVersion";
								}
								else if(("Clone").equalsIgnoreCase(operationTmp))
								{
											// new version of clone from existing doc
											if  (plmIDTargetLID.get(plmIDTargetPID.indexOf(plmIDDerivedFrom.get(i))).equalsIgnoreCase(plmIDTargetLID.get(i)))
											{
                                                    mainOperation="AddForNewEvolution";
											}
												else
												{
                                                      mainOperation="Add";
												}
								}
							}
	                    }
			    	}
		    	}
				else if(("Delete").toLowerCase().equals(operationLow) && !operation.equalsIgnoreCase("REPLACE") )
	            {

					// A deleted reference becomes Delete and a deleted instance, port or
					// connection a Cut; REPLACE rows are kept out of both the create and delete
					// rules.
					if(IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreReference"))
					{
		               mainOperation="Delete";

					}
		            else if(IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreInstance")
		            	|| IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMPort")
		            	|| IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMConnection")){
		               mainOperation="Cut";
		            }
	            }
				else if(("Update").equalsIgnoreCase(operationLow) || ("Lock").equalsIgnoreCase(operationLow) || ("UnLock").equalsIgnoreCase(operationLow) || ("TransferOwnership").equalsIgnoreCase(operationLow) || ("ChangeStatus").equalsIgnoreCase(operationLow) || ("Modified under Correction").equalsIgnoreCase(operationLow))
				{
					// Lookup is keyed by the target physical id, so it matches a family created
					// earlier in the same batch.
					if(familyList.isEmpty() || !familyList.containsKey(plmIDTargetPID.get(i)) || !familyList.get(plmIDTargetPID.get(i)).getMainOperation().equalsIgnoreCase("Create")){

						// An update-like operation (Update, Lock, UnLock, TransferOwnership,
						// ChangeStatus or Modified under Correction, in any case) is a Modify
						// unless the same target already has a Create family in this batch; then
						// it restates Create for a reference or Add for an instance, port or
						// connection, so the creation is not overwritten by a Modify.
						mainOperation="Modify";
					}
					else{
						if(IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreReference")){
								mainOperation="Create";
						}
						else if(IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMCoreInstance") 
							|| IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMPort")
							|| IPLMDicoServices.isAKindOf(context, plmIDTargetType.get(i), "PLMCORE/PLMConnection")){
								mainOperation="Add";
							}
					}

					
				} 
				else if(("Create").toLowerCase().equals(operationLow) && yUserFact.get(i).equalsIgnoreCase("REPLACE")) 
	            {
	            	// A Create under a REPLACE fact marks the new target of a replace.
	            	mainOperation="Replace";
	            }
	            
	            // Rows that matched no rule leave mainOperation null and add no family.
	            if ( mainOperation != null && !mainOperation.isEmpty() )
		        {
		        	String targetID=plmIDTargetPID.get(i);
		        	
		        	if(mainOperation.equalsIgnoreCase("Delete") || mainOperation.equalsIgnoreCase("Cut") )
						{
		        		_log.debug("Delete & Cut");
							// Delete and Cut families carry no PLMIDs and are flagged _hasDelete
							// so merging can cancel them against a Create or Add of the same
							// target.
							FamilyObject eklFamilyObject=new FamilyObject();

							eklFamilyObject.setPLMIDBefore(null);
							eklFamilyObject.setPLMIDAfter(null);
							eklFamilyObject.setMainOperation(mainOperation);
							eklFamilyObject.setAncestor(plmIDDerivedFrom.get(i));
							eklFamilyObject._hasDelete=true;
							familyList.put(targetID, eklFamilyObject);

						}
		        	else if (mainOperation.equalsIgnoreCase("Replace"))
        			{
	            		//we need to store the replace too
        				_log.debug("Replace");
						// A Replace keeps the new target as after; its ancestor id lets the caller
						// find and absorb the replaced family.
						FamilyObject eklFamilyObject=new FamilyObject();

						eklFamilyObject.setPLMIDBefore(null);
						eklFamilyObject.setPLMIDAfter(plmIDTarget.get(i));
						eklFamilyObject.setMainOperation(mainOperation);
						eklFamilyObject.setAncestor(plmIDAncestor.get(i));
						_log.debug(" Replace ancestor is : {}",plmIDAncestor.get(i));
						familyList.put(plmIDTargetPID.get(i), eklFamilyObject);	            		

					}
	      		    else if(mainOperation.equalsIgnoreCase("Modify"))
				    {
						_log.debug("Modify");
	       			    // A Modify uses the target as both its before and after item.
	       			    FamilyObject eklFamilyObject=new FamilyObject();

		            		eklFamilyObject.setPLMIDBefore(plmIDTarget.get(i));
		            		eklFamilyObject.setPLMIDAfter(plmIDTarget.get(i));
		            		eklFamilyObject.setMainOperation(mainOperation);
		            		eklFamilyObject.setAncestor(plmIDDerivedFrom.get(i));
		       			familyList.put(plmIDTargetPID.get(i), eklFamilyObject);
			        }
	      		    else
			        {  
						_log.debug(mainOperation);
	       			    // The remaining operations, Create, Add and the version or evolution
	       			    // kinds, keep the target as after. Add operations get an empty ancestor
	       			    // id, which getFirstBefore treats as the start of a chain; the others take
	       			    // the ancestor id, or the derived-from id when it is null.
	       			    FamilyObject eklFamilyObject=new FamilyObject();

		            		eklFamilyObject.setPLMIDBefore(null);
		            		eklFamilyObject.setPLMIDAfter(plmIDTarget.get(i));
		            		eklFamilyObject.setMainOperation(mainOperation);
		            		if(!mainOperation.startsWith("Add"))
		            		{
		            			if(plmIDAncestor.get(i)!=null)
			            		{
									eklFamilyObject.setAncestor(plmIDAncestor.get(i));

			            		}
			            		else
			            		{
									eklFamilyObject.setAncestor(plmIDDerivedFrom.get(i));

			            		}
		            		}
		            		else{
		            			eklFamilyObject.setAncestor(new String());
		            		}
		            		// _hasCreate is set for an exact Create and for every operation
		            		// starting with Add, so a later Delete or Cut on the same target
		            		// cancels the family.
		            		if(mainOperation.startsWith("Add") || mainOperation.equals("Create")){
		            			eklFamilyObject._hasCreate=true;
		            		}
		       			familyList.put(plmIDTargetPID.get(i), eklFamilyObject);
			        	}
		        	}
			}
			
			_log.exit();
			return familyList;
		} 
		catch (Exception ex) 
		  {
		    ex.printStackTrace();
		    throw new KweEvaluationException(ex.toString());
		  }
	}


	
/**
 * Walks the ancestor chain in the merged family map from previousID and returns the id whose
 * family gives the before item, or null when there is none. An id absent from the map is returned
 * as is; reaching a Create family gives null. Example: family B has ancestor A, and A has an empty
 * ancestor and is not Create, so a call with B recurses to A and returns A. previousID must not be
 * null.
 */
private static String getFirstBefore(HashMap<String,FamilyObject> familyList,String previousID) throws KweEvaluationException
	{
		if(familyList.isEmpty() || previousID.isEmpty()) 
		{
			return null;
		} 
		else if(familyList.get(previousID)!=null)
		{
			String ancestorID=familyList.get(previousID).getAncestorID();
			// An empty ancestor id marks the start of the chain, so previousID itself is returned;
			// a null or unknown ancestor id falls through to the last branch and gives null.
			if(ancestorID!=null && ancestorID.isEmpty()) 
			{
				return previousID;
			}
			else if(familyList.get(ancestorID)!=null)
			{
				if(familyList.get(ancestorID).getMainOperation().equalsIgnoreCase("Create"))
				{
					return null;
				}
				else
				{
					return getFirstBefore(familyList, ancestorID);

				}
			}
			else
			{
				//in case of a new component, ancestor is retrieved from the family stored in the previous batch
				return null;
			}
		}
		else
		{
		    return previousID;
		}
	}

/**
 * Loads every PLMID registered by addMembersToMap in one call, drops from the map those whose
 * object loaded, and marks each member of the PLMIDs left over as deleted. A failure while loading
 * is printed and the method returns without marking any member.
 */
private static void removeNonExistingPLMIDSFromFamilies( Context context, HashMap<PLMID,List<VPMChgEKLImplementedItemFamilyMember>> memberToRemove)
	 {
	    // remove PLMID that doesn't exists
	 	List plmidsToValidate = new ArrayList<>(memberToRemove.keySet());
		 
		 try{
			// The loaded array is read index by index against plmidsToValidate, so slot k must
			// belong to the k-th PLMID; k runs from 0 to length-1.
			Object aLoadedObject[] = bindObjects.loadListOfObjects( context, plmidsToValidate );
			int iNbObjects = aLoadedObject.length - 1;
			for( int k = 0; iNbObjects >= k; k++) 
			{ 
			    if(aLoadedObject[k] != null)
	            {
	              //Here we are supposed to remove all PLMID that exist
				  PLMID currentPLMID = (PLMID)plmidsToValidate.get(k);
				  if(currentPLMID == null) throw new Exception("Unable to convert to PLMID");
				  else
				  {
					// After this loop the map holds only the PLMIDs whose object did not load.
					memberToRemove.remove(currentPLMID);
				  }
	            }
			}
		} catch (Exception e) 
		 {
			e.printStackTrace();
			return;
		}
		Iterator itPLMIDmapper = memberToRemove.entrySet().iterator();
	    while (itPLMIDmapper.hasNext()) 
	    {
	        Map.Entry pairs = (Map.Entry)itPLMIDmapper.next();

	        // Each member listed under a missing PLMID is changed in place; these are the same
	        // member objects the caller passed to setBeforeECA and setAfterECA.
	        List<VPMChgEKLImplementedItemFamilyMember> membersForPLMID =  (List<VPMChgEKLImplementedItemFamilyMember>)pairs.getValue();
			for(VPMChgEKLImplementedItemFamilyMember currentMember : membersForPLMID)
			{
					_log.debug("Removing because not existing : {}",currentMember.getPLMID().getPLMIDSetAsInputFormat());
					// we put null instead of the plmidset. So we can remove it if not needed later
					currentMember.setPLMID(null);
					currentMember.setObjectExistedButHasBeenDeleted(true);
			}
	    }
	 }

/**
 * Registers a family's before and after members under a PLMID rebuilt from their PLMIDSet input
 * string, skipping null members, null sets and empty strings. Members whose rebuilt PLMIDs are
 * equal share one list, so one missing object clears every member naming it.
 */
private static void addMembersToMap( HashMap<PLMID ,List<VPMChgEKLImplementedItemFamilyMember>> memberToRemove , VPMChgEKLImplementedItemFamilyMember iBefore, VPMChgEKLImplementedItemFamilyMember iAfter)
	 {
		if(iBefore != null && iBefore.getPLMID() != null && !iBefore.getPLMID().getPLMIDSetAsInputFormat().isEmpty() )
		{ 
			_log.debug(iBefore.getPLMID().getPLMIDSetAsInputFormat());
			PLMID currentPLMID = new PLMID(iBefore.getPLMID().getPLMIDSetAsInputFormat()); 
			List<VPMChgEKLImplementedItemFamilyMember> membersForPLMID =  memberToRemove.get(currentPLMID);
			if(membersForPLMID != null)
			{
				membersForPLMID.add(iBefore);
			}
			else
			{
				membersForPLMID = new ArrayList<>();
				membersForPLMID.add(iBefore);
				memberToRemove.put(currentPLMID, membersForPLMID);
			}
		}
		
		if(iAfter != null && iAfter.getPLMID() != null && !iAfter.getPLMID().getPLMIDSetAsInputFormat().isEmpty() )
		{
			_log.debug(iAfter.getPLMID().getPLMIDSetAsInputFormat());
			PLMID currentPLMID = new PLMID(iAfter.getPLMID().getPLMIDSetAsInputFormat()); 
				
			List<VPMChgEKLImplementedItemFamilyMember> membersForPLMID =  memberToRemove.get(currentPLMID);
			if(membersForPLMID != null)
			{
					membersForPLMID.add(iAfter);
			}
			else
			{
					membersForPLMID = new ArrayList<>();
					membersForPLMID.add(iAfter);
					memberToRemove.put(currentPLMID, membersForPLMID);
			}
		}
	 }

/**
 * Transform a PLMID to a PLMIDSet
 * @param context
 * @param iPLMID
 * @return PLMIDSet
 */
  private static PLMIDSet computePLMIDSetFromPLMID(Context context, PLMID iPLMID)
  {
		// A null PLMID and one with an empty PLMQL form both give null instead of a set, which
		// callers store as a missing before or after item.
		if(iPLMID == null)
		{
				_log.debug(" ISSUE FOUND #1, RETURNING NULL PLMIDSET  ");

				return null;
		}
		
		if(iPLMID.toPLMQLFormat().isEmpty())
		{           
					_log.debug(" ISSUE FOUND #2, RETURNING NULL PLMIDSET  ");
					return null;
		}
		
        // The set is created with the context and holds exactly the one PLMID.
        PLMIDSet currentPLMIDSet = new PLMIDSet(context); 
		
        currentPLMIDSet.addPLMID(iPLMID);
			
		return currentPLMIDSet;

  }
// Family class
private static class FamilyObject
	{
		/**
		 * One family per target physical id: the PLMIDs before and after the change, the main
		 * operation name and the physical id of the family it derives from. The fields are
		 * package-visible, and the enclosing class sets the two flags directly.
		 */
		PLMID _plmidBefore; // plmid before
		PLMID _plmidAfter; // plmid after
		/**
		 * Holds operation names such as Create, Add, Modify, Replace, Delete, Cut, EvolveInstance
		 * or ConfiguredDelete.
		 */
		String _mainOperation;// main operation ID
		/**
		 * Empty for Add families, which ends an ancestor walk; may be null when the view supplies
		 * no value.
		 */
		String _ancestorID; // physical id of ancestor
		// boolean used to keep trace
		// if the family contains an evolution
		// delete case for SCI
		// when replacing instances
		boolean _hasCreate;  
		boolean _hasDelete;

		PLMID getPLMIDBefore()
		{
			return _plmidBefore;
		}
		PLMID getPLMIDAfter()
		{
			return _plmidAfter;
		}
		String getMainOperation()
		{
			return _mainOperation;
		}
		String getAncestorID()
		{
			return _ancestorID;
		}
		void setPLMIDBefore(PLMID iPLMIDBefore)
		{
			_plmidBefore = iPLMIDBefore;
		}
		void setPLMIDAfter(PLMID iPLMIDAfter)
		{
			_plmidAfter = iPLMIDAfter;
		}
		void setMainOperation(String iMainOperation)
		{
			_mainOperation = iMainOperation;
		}
		void setAncestor(String iAncestorID)
		{
			_ancestorID = iAncestorID;
		}
	}
}
