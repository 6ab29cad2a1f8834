/*
 * Finds objects whose V_VersionID attribute holds a 64-character hexadecimal text, reports each
 * one as an error record, and later rewrites the attribute with the decoded characters. check
 * walks every dictionary type, or only the one named by the configured type name, and keeps those
 * mapped as VPLM_CLASS that carry the five link attributes. It queries their objects and treats a
 * source identifier whose decoded bytes end in the characters VPM1 as the sign to decode the
 * object's target identifiers with fromShortIDToPLMID. Each target is loaded by physicalid, and a
 * version value of length 64 makes writeError emit a PLMID/TYPE/ATTRIBUTE/VALUE record. fix reads
 * those keys back from a DCError and sets the attribute inside a write transaction. The global
 * return code is set only while it is still 0, so the first failure code recorded is the one that
 * stays.
 */
package com.calnera.vplm.v5cDataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMDicoServices;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.unicorn.dictionary.IPLMDicoServices;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_ENTITY;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL_ITF;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE;
import com.calnera.vplm.m1mapping.Mapping_VPLM_SIMPLE_MULTIVALUATED;

import java.io.BufferedWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * This rule checks the V_VersionID attribute of the objects targeted by VPM1 objects
 * and fixes the values stored in hexadecimal form.
 */
public class DC_V54VersionIDChecker extends DCRuleIRPC implements IDCRule
{
	public DC_V54VersionIDChecker()
	{
	}
	
	/**
	 * The three setters run before super.init(), and check later reads the type name back through
	 * getTypeName() as its type filter.
	 */
	public void init( String errorType , String typeName , boolean fullCheck ) throws VPMDataCheckerException 
	{
		if ( true == VPMDataChecker.getVerboseMode() )
			System.out.println("Checker init") ;
		
		super.setErrorName(errorType );
		super.setTypeName(typeName );
		super.setfullCheck(fullCheck);
		super.init() ;
	}
	
	/**
	 * Returns null; the verbose trace is its only other effect.
	 */
	public String getErrorName()
	{
		if ( true == VPMDataChecker.getVerboseMode() )
			System.out.println("Checker getErrorName") ;

		return( null ) ;
	}
	
	protected void writeError( Context iContext , BufferedWriter iFile , BusinessObject iO ,
			                   String attrName , String attrValue ) throws VPMDataCheckerException
	{
		// A null writer is a precondition failure: return code 12 is recorded if no code is set
		// yet, and the call throws before any database lookup.
		if (null == iFile)
		{
			if (0 == VPMDataChecker.getGlobalRc()){ VPMDataChecker.setGlobalRc(12); }
			throw( new VPMDataCheckerException( "no file opened for writing" ) ) ;
		}
		try {
			StringList objectSelects = new StringList();
			objectSelects.add("type");
			objectSelects.add("physicalid");
			objectSelects.add("logicalid");
			// One select call reads type, physicalid and logicalid for the single object id, so
			// element 0 is the only entry in the result.
			BusinessObjectWithSelectList objList = BusinessObject.getSelectBusinessObjectData(iContext, new String[]{ iO.getObjectId() }, objectSelects);
            BusinessObjectWithSelect oWithSelect = objList.elementAt(0);
            String typeValue = oWithSelect.getSelectData("type");
			String physicalId = oWithSelect.getSelectData("physicalid");
			String logicalId  = oWithSelect.getSelectData("logicalid");
			
			// The database type is mapped back to its dictionary type; a type named PLMLOGEntity
			// (after normalize, ignoring case) produces no record at all.
			IVPLMCoreDictionaryType vplmDicoType = DCMappingMngt.mapM1Type( typeValue ) ;
			String _vplmType = vplmDicoType.getName(iContext) ;
			if ( true == normalize(_vplmType).equalsIgnoreCase("PLMLOGEntity") )
				return ;
			// The PLMID type is modeler name, a slash, then type name; for example type T in
			// modeler M gives M/T.
			String _typeVPLM = vplmDicoType.getModeler(iContext).getName(iContext)+"/"
					      +vplmDicoType.getName(iContext);
			
			// Empty identifiers skip the record and report nothing unless verbose mode is on, so
			// such objects are never counted as errors.
			if ( physicalId.length() <= 0 || logicalId.length() <= 0 )
			{
				if ( true == VPMDataChecker.getVerboseMode() )
					System.out.println("Physicalid or LogicalID not valuated.... Check the user privileges !!!");
				return ;
			}
			// physicalid fills both the first and last identifier slots, the same shape that
			// fromShortIDToPLMID and PlmIdOf build.
			PLMID newPLMID = new PLMID( _typeVPLM , physicalId , logicalId , physicalId );
			
			// The error counter is bumped before writing, so an IOException during the write still
			// leaves the error counted.
			oneMoreErrorFound() ;
			
			// The record lines go between startWriteError and endWriteError; fix reads the TYPE,
			// ATTRIBUTE and VALUE keys written here back from the parsed error table.
			startWriteError( iFile ) ;
			
			
			iFile.write("    PLMID=\"" + newPLMID.toPLMQLFormat() +  "\"\n" );
			iFile.write("    TYPE=\"" + normalize (_vplmType) + "\"\n");
			iFile.write("    ATTRIBUTE=\"" + normalize (attrName) + "\"\n");
			iFile.write("    VALUE=\"" + attrValue + "\"\n");
			iFile.write("  >\n");
			endWriteError( iFile ) ;
		}
		catch (IOException ioE)
		{
			// Write failures and database failures both map to return code 20 and are rethrown as
			// VPMDataCheckerException with the original message.
			if (0 == VPMDataChecker.getGlobalRc()){ VPMDataChecker.setGlobalRc(20); }
			ioE.printStackTrace( System.err ) ;
			throw(new VPMDataCheckerException( ioE.getMessage())) ;
		}
		catch (MatrixException meE)
		{
			if (0 == VPMDataChecker.getGlobalRc()){ VPMDataChecker.setGlobalRc(20); }
			meE.printStackTrace( System.err ) ;
			throw(new VPMDataCheckerException( meE.getMessage() )) ;
		}
	}
	
	/**
	 * Scans each matching class-mapped type for objects marked VPM1, decodes their target
	 * identifiers, checks each target's V_VersionID and writes one error record per 64-character
	 * value, using a read transaction for the query.
	 */
	public void check( Context iContext , BufferedWriter iFile ) throws VPMDataCheckerException 
	{
		// lister les types metiers
		ListIterator listVPLMTypes = this._dicoMgr.getDictionary().getModelers(iContext).listIterator() ;
		// Type names from every modeler are gathered into one raw list first, and the main loop
		// then filters and processes that list.
		List l = new ArrayList() ;
		while ( listVPLMTypes.hasNext() )
		{
			IVPLMCoreDictionaryModeler vplmModeler = (IVPLMCoreDictionaryModeler)listVPLMTypes.next() ;
			ListIterator vplmtypes = vplmModeler.getTypes(iContext).listIterator() ;
	        while ( vplmtypes.hasNext() )
	        {
	        	IVPLMCoreDictionaryType vplmType = (IVPLMCoreDictionaryType) vplmtypes.next() ;
	        	l.add( vplmType.getName(iContext) ) ;
	        }
		}
        
        ListIterator vplmTypes = l.listIterator();
        
        IVPLMCoreDictionary dicoVPLM = _dicoMgr.getDictionary() ;
        
        // The configured type name acts as a filter: a null or one-character value lets every type
        // through, while a longer value must match exactly, so "A" checks all types and "AB" only
        // the type named AB.
        String pattern = getTypeName() ;
    
        // A type is examined only if all five attributes exist and are mapped; V_SourceIdentifier
        // carries the marker and V_TargetIdentifier the list of targets.
        final String vplmAttrName1 = "V_TargetIdentifier"; 
        final String vplmAttrName2 = "V_Context" ; 
        final String vplmAttrName3 = "V_SourceIdentifier" ;
        final String vplmAttrName4 = "V_TargetVersion" ; 
        final String vplmAttrName5 = "V_SourceVersion" ; 
        
        BusinessObjectWithSelectList bosList ;
        bosList = new BusinessObjectWithSelectList();
        while( vplmTypes.hasNext() )
        {
        	String vplmTypeName = vplmTypes.next().toString() ;
        	if ( null == vplmTypeName || vplmTypeName.length() == 0 )
	        	  continue ;

        	
	        if  (   null != pattern 
	        	 && 1 < pattern.length() 
	        	 && false == vplmTypeName.equals( pattern ) ) 
	        	  continue ;
	        // pattern was copied once before the loop, so storing each type name here does not
	        // change the filter for later iterations.
	        setTypeName( vplmTypeName ) ;
	
	        // get Type from VPLM Type Name
	        IVPLMCoreDictionaryType dicoType = dicoVPLM.getType( iContext, vplmTypeName );
	        if ( null == dicoType )
	        {
	        	StringBuffer buf = new StringBuffer("The dictype is null for vplmTypeListItr = " + vplmTypeName);
	        	continue ;
	        }
	        // Get Mapping for type
	        Mapping entityMapping = _mappingManager.getEntityMapping(iContext, dicoType);
	        if ( null == entityMapping )
	        {
	          StringBuffer strBuf = new StringBuffer("The Entity named ");
	          strBuf.append( dicoType.getName(iContext) );
	          strBuf.append(" is not mapped in Matrix Database !!!!");
	          continue ;
	        }
	        int pattern_id;
				
			String selectTypeMatrix   = null;
			String selectMatrixType	  = null ;
			// Only ids 0, 2 and 3 are recognised and any other id skips the type; the relationship
			// cases are then dropped by the VPLM_CLASS test, so only class mappings reach the
			// query.
			pattern_id = entityMapping.getPattern(iContext);
			
	        switch ( pattern_id ) 
	        {
		        case 3: // VPLM_REL_ITF
				  Mapping_VPLM_REL_ITF relitf = (Mapping_VPLM_REL_ITF)entityMapping;
				  selectTypeMatrix = (relitf.getM1Relationship(iContext)).getName();
				  selectMatrixType = "VPLM_REL_ITF" ;
				  relitf.getM1Interface(iContext).getName();
				  break;

				case 2: // VPLM_REL
				  Mapping_VPLM_REL rl = (Mapping_VPLM_REL)entityMapping;
				  selectTypeMatrix = (rl.getM1Relationship(iContext)).getName();
				  selectMatrixType = "VPLM_REL" ;
				  break;
				
				case 0: // VPLM_CLASS
				  Mapping_VPLM_CLASS cm = (Mapping_VPLM_CLASS)entityMapping;
				  selectTypeMatrix = (cm.getM1Type(iContext)).getName();
				  selectMatrixType = "VPLM_CLASS" ;
				  break;
					
				default: continue;
	        }
            if ( selectMatrixType.equals("VPLM_CLASS") == false )
            	    continue ;

            if ( true == VPMDataChecker.getVerboseMode() )
            	  System.out.println("WORKING on Mapping : vplmTypeName " + vplmTypeName );

        	// 1 - composition de la requete
	        IVPLMCoreDictionaryAttribute vplmAttr1 = dicoType.getAttribute( iContext, vplmAttrName1 );
	        // A missing attribute means the type is not one of the link types this rule handles,
	        // and it is skipped.
	        IVPLMCoreDictionaryAttribute vplmAttr2 = dicoType.getAttribute( iContext, vplmAttrName2 );
	        IVPLMCoreDictionaryAttribute vplmAttr3 = dicoType.getAttribute( iContext, vplmAttrName3 );
	        IVPLMCoreDictionaryAttribute vplmAttr4 = dicoType.getAttribute( iContext, vplmAttrName4 );
	        IVPLMCoreDictionaryAttribute vplmAttr5 = dicoType.getAttribute( iContext, vplmAttrName5 );
	        if ( null == vplmAttr1 || null == vplmAttr2 || null == vplmAttr3 || null == vplmAttr4 || null == vplmAttr5 )
	        	  continue ;
	        
	        // The cast assumes the entity mapping found above is a Mapping_VPLM_ENTITY, which
	        // offers the attribute mappings.
	        Mapping_VPLM_ENTITY vplmEntity = (Mapping_VPLM_ENTITY)_mappingManager.getEntityMapping(iContext, dicoType);
	        Mapping attr1Mapping           = vplmEntity.getAttributeMapping( iContext, vplmAttr1 );
	        Mapping attr2Mapping           = vplmEntity.getAttributeMapping( iContext, vplmAttr2 );
	        Mapping attr3Mapping           = vplmEntity.getAttributeMapping( iContext, vplmAttr3 );
	        Mapping attr4Mapping           = vplmEntity.getAttributeMapping( iContext, vplmAttr4 );
	        Mapping attr5Mapping           = vplmEntity.getAttributeMapping( iContext, vplmAttr5 );
	        if ( null == attr1Mapping || null == attr2Mapping || null == attr3Mapping || null == attr4Mapping || null == attr5Mapping )
	        	  continue ;

	        
	        // construct selectables
	        String selectAttVal1 = "from[" + ((Mapping_VPLM_SIMPLE_MULTIVALUATED)attr1Mapping).getM1Relationship(iContext).getName() 
        		  + "].attribute[" + ((Mapping_VPLM_SIMPLE_MULTIVALUATED)attr1Mapping).getM1Attribute(iContext).getName() + "]";
	          
	        // V_TargetIdentifier is multivalued through a relationship, so its selectable takes
	        // the form from[rel].attribute[attr] and is later read as a list; the other four are
	        // plain attribute[attr] selectables, for example relationship R with attribute A gives
	        // from[R].attribute[A].
	        String selectAttVal2 = "attribute[" + ((Mapping_VPLM_SIMPLE)attr2Mapping).getM1Attribute(iContext).getName() + "]";
	          
	        String selectAttVal3 = "attribute[" + ((Mapping_VPLM_SIMPLE)attr3Mapping).getM1Attribute(iContext).getName() + "]";
	          
	        String selectAttVal4 = "attribute[" + ((Mapping_VPLM_SIMPLE)attr4Mapping).getM1Attribute(iContext).getName() + "]";
	        
	        String selectAttVal5 = "attribute[" + ((Mapping_VPLM_SIMPLE)attr5Mapping).getM1Attribute(iContext).getName() + "]";

	        if ( true == VPMDataChecker.getVerboseMode() )
	        {
	        	  System.out.println("selectAttVal1 " + selectAttVal1);
	        	  System.out.println("selectAttVal2 " + selectAttVal2);
	        	  System.out.println("selectAttVal3 " + selectAttVal4);
	        }
	        
	        // Only vaults matching the pattern vplm are searched, and setExpandType(true) also
	        // returns objects of subtypes of the mapped type.
	        String PattType = "vplm" ;
	        
	        Query query = null ;
			QueryIterator itr = null ;
			
			// Target identifiers are collected per type, because this list is rebuilt on each pass
			// of the outer loop.
			List<PLMID> findBoList = new ArrayList<PLMID>() ;
			
			try
			{
				if ( true == VPMDataChecker.getVerboseMode() )
					System.out.println("Starting query ");
				
		    	query = new Query();
		        query.open( iContext );
		    	query.setExpandType( true );
			    
		    	query.setVaultPattern( PattType );
		        query.setBusinessObjectType( selectTypeMatrix );

		        StringList selects = new StringList() ;
		        
		        if ( true == VPMDataChecker.getVerboseMode() )
		        	  System.out.println("Adding attr to select ");
		    
		        selects.add( "id" );
		        selects.add( "physicalid" );
		        selects.add( selectAttVal1 ); // TargetIdentifier
		        selects.add( selectAttVal2 ); // V_Context
		        
		        selects.add( selectAttVal3 ); // V_SourceIdentifier
		        selects.add( selectAttVal4 ); // V_TargetVersion
		        selects.add( selectAttVal5 ); // V_SourceVersion
		        
		        if ( true == VPMDataChecker.getVerboseMode() )
		        	  System.out.println("Starting read transaction ");
		    
		        // If the read transaction is still inactive, one is started directly; if that also
		        // fails, the context is closed and code 22 is set before throwing, and the outer
		        // handler's 26 cannot replace it because codes are only set while zero.
		        startReadTransaction( iContext ) ;
		    	if ( false == iContext.isTransactionActive() )
		    	{
			    	iContext.start( false );
			    	if ( false == iContext.isTransactionActive() )
			    	{
			    		if ( null != iContext || iContext.isConnected() )
			        	{
			        		iContext.closeContext();
			    		}
			    		iContext = null;
			    		
			    		if( 0 == VPMDataChecker.getGlobalRc() )
			    		{
			    			VPMDataChecker.setGlobalRc( 22 ) ;
			    		}
			    		MatrixException me = new MatrixException() ;
			    		me.addMessage("**************************************************************************\n");
			    		me.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
			    		me.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
			    		me.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
			    		me.addMessage("**************************************************************************\n");
			    		me.printStackTrace();
			    		throw me ;
			    	}
		    	}
		    		    	
	        	if ( true == VPMDataChecker.getVerboseMode() )
	        		  System.out.println("Getting iterator ");
		    	
			  	// Rows are fetched in pages of PAGE_SIZE_FOR_ITER through the iterator rather than
			  	// loaded all at once.
			  	itr = query.getIterator( iContext, selects, PAGE_SIZE_FOR_ITER );
			  	
			  	// Iterator use to check string to seq
		        int nbElem = 0 ;
			  	while ( itr.hasNext() )
			  	{
			  		if ( true == VPMDataChecker.getVerboseMode() )
			  			  System.out.println("in loop ...  nbObjects = " + ++nbElem );
	
				   	BusinessObjectWithSelect boSelect = itr.next();
				   	String id         = boSelect.getSelectData( "id" );
				   	String phId       = boSelect.getSelectData( "physicalid" );
				   	// The target identifiers come back as a list with one entry per related value,
				   	// while the other attributes are read as single strings.
				   	StringList targetId  = boSelect.getSelectDataList(selectAttVal1);
				   	boSelect.getSelectData( selectAttVal2 );
				   	String source = boSelect.getSelectData( selectAttVal3 );
				   	String targetVers = boSelect.getSelectData( selectAttVal4 );
				   	String source_ver = boSelect.getSelectData( selectAttVal5 );
				   	if ( true == VPMDataChecker.getVerboseMode() )
				   	{
				   		nbElem++ ;
				   		System.out.println("in loop ...  nbObjects = " + source );
				   	}
				   	
				   	// An object counts as VPM1 only when its source identifier decodes to at least
				   	// four bytes ending in VPM1; null, empty or shorter values leave correctValue
				   	// true and the object is ignored.
				   	boolean correctValue = true ;
	   				String vpm1marker = "";
				   	
	   				// Source text that is not hexadecimal makes StringToSeq throw
	   				// NumberFormatException, which none of these catch blocks handle, so it
	   				// propagates out of check after the finally block runs.
	   				byte [] seq = StringToSeq(source);
				   	// Recuperation du vpm1 marker.
				   	if (null != seq && 4 <= seq.length )
				   	{
				   		// Each of the last four bytes is cast to a char; for example a source
				   		// ending in hex 56504D31 yields the marker VPM1.
				   		vpm1marker = ((char)seq[seq.length-4]) + ""+((char)seq[seq.length-3]) + ""+((char)seq[seq.length-2]) + ""+ ((char)seq[seq.length-1]) ;
						   	
				   		correctValue = false == vpm1marker.equals("VPM1");
				   	}
				   	
				   	if ( correctValue == false )
				   	{
					    if ( true == VPMDataChecker.getVerboseMode() )
				   		{
				   			System.out.println("VPM1 Object found");
				   			System.out.println("id:"+id);
						    System.out.println("physicalid:"+phId);
						    System.out.println("source id:"+source);
						    System.out.println("source version:"+source_ver);
						    System.out.println("targetVersion:"+targetVers);
				   		}
				   		
					    // Every target identifier of a VPM1 object is decoded, and an object with
					    // no related targets adds nothing.
					    int size = targetId.size();
					    if ( true == VPMDataChecker.getVerboseMode() )
						    System.out.println("nb TargetId:"+size);
					    
					    for(int j=0; j < size; j++)
					    {
					    	String objId   = targetId.get(j);
					    	if ( true == VPMDataChecker.getVerboseMode() )
					    		System.out.println("target id:" + objId );
						    
						    // The first six hex characters (three bytes) are dropped before
						    // decoding, so each target string must be at least six characters long
						    // or substring throws.
						    PLMID boPLMID = fromShortIDToPLMID( objId.substring(6) );
						    findBoList.add( boPLMID );
						    if ( true == VPMDataChecker.getVerboseMode() )
							    System.out.println("Object added");
				    	}
					    
				   	}
				}
			  	
	        	// The iterator is closed as soon as the loop ends and set to null, so the finally
	        	// block does not close it a second time.
	        	if ( null != itr )
	        	{
	        		itr.close();
		        	itr  = null ;
	        	}
		      	if ( true == VPMDataChecker.getVerboseMode() )
		      		  System.out.println("QUERY ON PLMID  = " + findBoList.size() );
	
		       	PLMID currId ;
				String currPlmType   ;
				int nbItemFound     = findBoList  == null ?0 : findBoList.size();
				try
				{
			        for ( int cpt = 0 ; cpt < findBoList.size() ; cpt++)
			        {
			        	if ( true  == VPMDataChecker.getVerboseMode() )
			        		  System.out.println("Business Object found for i = " + cpt );
		
			           	String id        = null;
			           	String versionID = null;
			           	BusinessObject bo = null ;
		        		
		        		try
		        		{
			        		currId  = findBoList.get(cpt);
			    	       	currPlmType   = currId.getTypeName();
			    	       	// Identifiers whose PLM type maps onto a relationship are skipped,
			    	       	// since loadObject searches only business objects.
			    	       	if ( true == IPLMDicoServices.isPLMTypeMappedOnRel(iContext, currPlmType) )
			    	       	{
			    	       		if ( true  == VPMDataChecker.getVerboseMode() )
			    		    	{
			    	       			System.out.println("Relationship detected ...");
			    	       			System.out.println("TYPE = " + currPlmType + " ignored");
			    		    	}
			    	       		continue ;
			    	       	}
			    	       	
		        			// recuperation du objet par sa plmId
			    	       	try
			    	       	{
			        			// loadObject returns null when no object of that type has the
			        			// physicalid, and that case is only logged.
			        			bo = loadObject( iContext, currId );
			    	       	}
			    	       	catch ( MatrixException e )
			    	       	{
			    	       		throw e ;
			    	       	}
		        			
		    	       	   	if ( null == bo )
		    	       	   	{
		    	       	  		  if ( true == VPMDataChecker.getVerboseMode() )
		    	       	  	  		System.out.println("NO BO Found for :" + findBoList.get(cpt).toPLMQLFormat() );
		    	       	   	}	
			    	       	else
			    	       	{
			    	       		if ( null != bo )
			    	       		{
			    	       			// PlmIdOf is used here only for the verbose trace, but it
			    	       			// still throws MatrixException if the object has no
			    	       			// physicalid.
			    	       			PLMID currPlmID = PlmIdOf( iContext , bo );
			    	       			
									
			    	       			if ( true == VPMDataChecker.getVerboseMode() )
			    	       				System.out.println("BO Found for :" + currPlmID.toPLMQLFormat() );

			    	       			id   = bo.getObjectId();
								
									String attrVer ;
		
									// The version attribute is read by its full dictionary path
									// instead of through the mapping lookups used for the link
									// attributes.
									attrVer = "VPLMatt/PLMReference/V_VersionID";
								
									if ( true == VPMDataChecker.getVerboseMode() )
					    	       		System.out.println("Business Object found for " + id + " from type " + currPlmType);
								
									versionID = bo.getAttributeValues( iContext, attrVer ).getValue();
				   
									if ( true == VPMDataChecker.getVerboseMode() )
				   						System.out.println("V_VersionID =  " + versionID );
			    	       		}
								
		        				// Only values exactly 64 characters long are treated as
		        				// hexadecimal; null or any other length is accepted as correct.
		        				if ( null == versionID || versionID.length() != 64 )
		        				{
			        				if ( true == VPMDataChecker.getVerboseMode() )
			        				{
				        				System.out.println("OK !!! ");
				        				System.out.println("Value is correct : " + versionID );
			        				}
		        				}
		        				else 
		        				{
		        					// Real Number of char
		    				   		String newValue = new String();
		    	    				// The hex text becomes bytes and each byte is cast to a char,
		    	    				// so 4142 becomes AB; BigInteger drops leading zero bytes and
		    	    				// adds a zero byte when the first byte is 80 or higher, so the
		    	    				// result need not be 32 characters.
		    	    				byte[] seq2 = StringToSeq(versionID);
		    				   		for (int c=0; c < seq2.length; c++)
		    	    							newValue = newValue+((char)seq2[c]);
		    		    				
		    			    		if ( true == VPMDataChecker.getVerboseMode() )
		    			    		{
		    	    				   	System.out.println("old Value = " + versionID );
		    	    				   	System.out.println("new Value = " + newValue );
		    			    		}
		    			    		//Write Error
		    			    		writeError( iContext , iFile , bo , "V_VersionID" , newValue ) ;
		                		}
		        			}
		        		}
	    	       		catch ( ClassCastException c )
	    	       		{
	    	       		   	// A ClassCastException in this loop is printed and turned into an
	    	       		   	// unchecked RuntimeException, which the return-code handlers below do
	    	       		   	// not catch.
	    	       		   	c.printStackTrace(System.err);
	    	       		   	throw(new RuntimeException("This service cannot be used for instance"));
	    	       		}
			        }
				}
			    catch (MatrixException ex)
				{
			   	   	// Database failures while checking the collected targets set code 26 if no
			   	   	// code is set yet; the wrapped exception then reaches the outer
			   	   	// VPMDataCheckerException handler.
			   	   	if( 0 == VPMDataChecker.getGlobalRc() )
			   		{
			   			VPMDataChecker.setGlobalRc( 26 ) ;
			   		}
			   	   	ex.printStackTrace(System.err);
			   	   	throw( new VPMDataCheckerException(ex.getMessage()) );
				}
			}
		    catch (MatrixException ex)
			{
		    	if( 0 == VPMDataChecker.getGlobalRc() )
		    	{
		    		VPMDataChecker.setGlobalRc( 26 ) ;
		       }
		       	ex.printStackTrace(System.err);
		       	throw( new VPMDataCheckerException(ex.getMessage()) );
			}
		    catch (VPMDataCheckerException ex)
			{
		       	// Checker exceptions from writeError or the inner handler pass through unchanged
		       	// once code 26 is recorded, if no code was set yet.
		       	if( 0 == VPMDataChecker.getGlobalRc() )
		    	{
		       		VPMDataChecker.setGlobalRc( 26 ) ;
		    	}
		    	throw( ex ) ;
			}
			finally
			{
				// Cleanup closes the iterator and query and resumes the context on every exit; a
				// failure here replaces any exception already propagating.
				if ( null != itr )
				{
					itr.close();
			       	itr = null;
				}
				try
				{
			    	query.close( iContext ) ;
			    	query = null ;
			    	if ( null != iContext )
			    		  iContext.resume();
				}
				catch (MatrixException ex)
				{
		    	   	if ( 0 == VPMDataChecker.getGlobalRc() )
		    		 {	   
		    			 VPMDataChecker.setGlobalRc( 26 ) ;
		    		 }
		    	   	ex.printStackTrace(System.err);
		    	   	throw( new VPMDataCheckerException( ex.getMessage( ) ) );
				}			
			 }
	    }
    }

	/**
	 * Applies one recorded error by writing the VALUE to the ATTRIBUTE of the object whose
	 * physicalid matches the error's PLMID, limited like check to class-mapped types.
	 */
	public void fix( Context iContext , DCError iErr ) throws VPMDataCheckerException 
	{
		Hashtable h = iErr.hashError ;
		// An empty error table leaves nothing to apply, so the method returns before any
		// dictionary or database access.
		if ( true == h.isEmpty() )
			  return ;
		String vplmType       = (String)h.get("TYPE");
		String vplmAttrName   = (String)h.get("ATTRIBUTE");
		String vplmAttrValue  = (String)h.get("VALUE");
	    // The attribute's selectable decides below whether the value is set through the object API
	    // or through an MQL modify command.
	    String vplmAttrSelect = DCMappingMngt.mapVPLMAttrToSelectable( vplmType , vplmAttrName ) ;

		System.out.println("DC_V54VersionIDChecker:fix "
				  + " vplmType="         + vplmType
				  + "  ,attributeValue=" + vplmAttrValue
				  + "  ,selectable="     + vplmAttrSelect
				  ) ;

		// get Type from VPLM Type Name
		IVPLMCoreDictionaryType dicoType = _dicoMgr.getDictionary().getType( iContext, vplmType );
		if ( null == dicoType )
		{
			StringBuffer buf = new StringBuffer("The  dictype  is  null: "
					+ " vplmType=  " + vplmType 
					+ "  ,  attributeName=" + vplmAttrName
					+ "    ,  attributeName=" + vplmAttrName  ) ;
			return ;
		}
		// Get Mapping for type
		Mapping entityMapping = _mappingManager.getEntityMapping(iContext, dicoType);
		if ( null == entityMapping )
		{
			StringBuffer strBuf = new StringBuffer("The  Entity  named  ");
			strBuf.append( dicoType.getName(iContext) );
			strBuf.append("  is  not  mapped  in  Matrix  Database  !!!!");
			return ;
		}

		String selectTypeMatrix   = "" ;
		String selectMatrixType	  = "" ;
		String selectAttrName	  = "" ;

		// The pattern handling mirrors check, so only VPLM_CLASS types are modified and
		// relationship mappings reach the early return.
		switch ( entityMapping.getPattern(iContext) ) 
		{
			case 0: // VPLM_CLASS
				Mapping_VPLM_CLASS cm = (Mapping_VPLM_CLASS)entityMapping;
				selectTypeMatrix      = (cm.getM1Type(iContext)).getName() ;
				selectMatrixType	  = "VPLM_CLASS" ;
				break;

			case 2: // VPLM_REL
				Mapping_VPLM_REL rl = (Mapping_VPLM_REL)entityMapping;
				selectTypeMatrix = (rl.getM1Relationship(iContext)).getName();
				selectMatrixType = "VPLM_REL" ;
				break;

			case 3: // VPLM_REL_ITF
				Mapping_VPLM_REL_ITF relitf = (Mapping_VPLM_REL_ITF)entityMapping;
				selectTypeMatrix = (relitf.getM1Relationship(iContext)).getName() ;
				selectMatrixType = "VPLM_REL_ITF" ;
				relitf.getM1Interface(iContext).getName();
				break;

			default:
	            return ;
		}
		if ( selectMatrixType.equals( "VPLM_CLASS" ) == false )
		{
			return ;
		}

		String exp1 = null ;
        PLMID findId = null ;
        try
        {
		    // An empty formatted selectable ends the fix without a change, though the finally
		    // block still commits and resumes the context because that return sits inside the try.
		    selectAttrName = DCMappingMngt.formatSelectable( vplmAttrSelect ) ;
			if ( selectAttrName.length() == 0 )
			{
				if ( true == VPMDataChecker.getVerboseMode() )
				{
					StringBuffer strBuf = new StringBuffer( "Physicalid  or  Logicalid  not  valuated  for: " )
					.append( " TYPE=  " + vplmType )
					.append( "  ,ATTRIBUTE=  " + vplmAttrName )
					
					;
					
					System.out.println( strBuf.toString() );
				}
				return ;
			}

			// Only the physical identifier of the recorded PLMID is used to find the object, and
			// the write transaction is opened before the query runs.
			findId = new PLMID( iErr.PLMID );
			String pid = findId.getPid() ; 
			exp1 = "physicalid  ==  '"  + pid  + "'" ;
			  
	    	startWriteTransaction( iContext ) ;
	   
			Query query = new Query();
			query.open( iContext );  
			query.setBusinessObjectType( selectTypeMatrix );
			query.setWhereExpression(exp1);

			// The query is closed right after evaluation; if several objects share the physicalid
			// only the first is updated, and if none match nothing changes.
			BusinessObjectList boList = query.evaluate( iContext ) ;
			query.close( iContext ) ;
	         
			if ( false == boList.isEmpty( ) )
			{
				BusinessObject bo= boList.firstElement();	
				bo.open( iContext ) ;
				    
		        boolean ok = true ;
		    	  
		        // The object id, attribute and value are passed as the $1, $2 and $3 parameters
		        // rather than spliced into the command text.
		        String cmdMQL = "mod bus $1 $2 $3" ;
		    	  
		        String objexp     = bo.getObjectId();
		        String mqlAttr    = selectAttrName ;
		        String mqlAttrVal = vplmAttrValue ;
		
		        // Non-basic selectables are set with setAttributeValue; basic ones go through MQL,
		        // where a failed command sets code 23 and clears ok but does not throw.
		        if ( false == DCMappingMngt.isBasicSelectable( vplmAttrSelect ) )
		        {
		              bo.setAttributeValue( iContext , mqlAttr , mqlAttrVal );
		        }
		        else
		        {
		        	MQLCommand mqlc = new MQLCommand() ;
		        	mqlc.open( iContext ) ;
		            if ( false == mqlc.executeCommand( iContext , cmdMQL , new String[] { objexp , mqlAttr , mqlAttrVal } ) )
		        	{
		                mqlc.close( iContext ) ;
	                    if (0 == VPMDataChecker.getGlobalRc()){ VPMDataChecker.setGlobalRc(23); }
	        	        System.err.println("mod  bus  "+objexp+"  "+mqlAttr+"  "+mqlAttrVal+"  has  FAILED");
		        		System.err.println(mqlc.getError().trim());
		        		ok = false ;
		        	}
		        	mqlc.close( iContext ) ;
		        }
		    	  
			    if ( true == VPMDataChecker.getVerboseMode() && true == ok )
			      	 System.err.println("mod  bus  "+objexp+"  "+mqlAttr+"  "+mqlAttrVal);
			}
		}
        catch ( MatrixException e )
        {
	       	// Any database failure sets code 10 if no code is set yet and is rethrown wrapped,
	       	// while the finally block still commits.
	       	if ( 0 == VPMDataChecker.getGlobalRc() )
	    	{ 
	               VPMDataChecker.setGlobalRc( 10 ) ;
	       	}
           	e.printStackTrace( System.err );
    		throw( new VPMDataCheckerException( e.getMessage() ) );
        }
        finally
        {
        	try
            {
                if ( null != iContext ) 
                {
                	// commitWithCheck runs whether or not the update succeeded; a commit failure
                	// sets code 30, and its exception replaces any earlier one.
                	iContext.commitWithCheck() ;
                	
                	iContext.resume();
                }
            }
            catch ( MatrixException eex )
            {
        	   if ( 0 == VPMDataChecker.getGlobalRc() )
               { 
                   VPMDataChecker.setGlobalRc( 30 ) ;
               }
        	   eex.printStackTrace( System.err );
               throw( new VPMDataCheckerException(eex.getMessage()) );
            }
        }
        return ;
	}

    /**
     * Decodes a hex-encoded binary identifier: a header holds an endian marker, a version marker,
     * a 4-byte length, a version byte and an item count, and each item holds length-prefixed
     * repository, custom, domain and name strings plus two format-tagged 16-byte ids. The cursor
     * must advance in exactly this order, only the last item's PLMID is returned, and a count of 0
     * returns null.
     */
    private PLMID fromShortIDToPLMID( String _s )
	{
        PLMID   plmid = null ;
	    byte [] seq ;
	    String physicalid = "";
	    String logicalid  = "";
	    
	    char endian_marker;
	    char version_marker;
	    int  len;
	    char actual_version;
	    
	    // current_index is the cursor for every read; the helpers return 0 or an empty string
	    // instead of failing when too few bytes remain, except readCATPLMID_Any for format 0x01.
	    seq = StringToSeq(_s);
	    
	    if ( true == VPMDataChecker.getVerboseMode() )
	    	System.out.println("LENGTH ID = "+seq.length);
	    
	    int current_index = 0;
	    
	    endian_marker = readChar( current_index, seq );
	    current_index++;
	    
	    version_marker = readChar( current_index, seq );
	    current_index++;
	    
	    // Integers are read little-endian; for example bytes 10 00 00 00 give 16.
	    len = readInt( current_index, seq );
	    current_index+=4;
	    
	    actual_version = readChar( current_index, seq );
	    current_index++;
	    
	    int nbSeqItem = readULong( current_index, seq );
	    // The header count always advances the cursor by five bytes, whichever form readULong
	    // found in its first byte.
	    current_index+=5;
	    if ( true == VPMDataChecker.getVerboseMode() )
	    {
	    	System.out.println(" EndianMarker  = "+ (int)endian_marker);
	    	System.out.println(" VersionMarker = "+ (int)version_marker);
	    	System.out.println(" Length        = "+ len);
	    	System.out.println(" Version = "+ Integer.toHexString(actual_version));
	    	System.out.println(" nbItems = "+ nbSeqItem);
	    }
	    
	    int len_byte;
	    String repository ;
	    String custom_str ;
	    String domain_str ;
	    String name_str   ;
	    int nbDepth;
	    for ( int cpt = 0 ; cpt < nbSeqItem ; cpt++)
	    {
	    	if ( true == VPMDataChecker.getVerboseMode() )
	    		System.out.println(" ======= ITEM "+(cpt+1)+"===========");
	    	
	        // repository
	    	len_byte = readInt(current_index,seq);
	    	current_index+=4;
	    	
	    	if ( true == VPMDataChecker.getVerboseMode() )
	    		System.out.println(" LengthRepo    = "+ len_byte);
    
	    	repository = readString( current_index, len_byte, seq );
	    	current_index+=len_byte;
	    	
	    	nbDepth = readULong( current_index, seq );
	    	// The depth field advances the cursor by one byte, unlike the five-byte advance used
	    	// for the header count.
	    	current_index++;

	    	// custom str
	    	len_byte = readInt(current_index,seq);
	    	current_index+=4;
	    	
	    	if ( true == VPMDataChecker.getVerboseMode() )
	    		System.out.println(" LengthCusto    = "+ len_byte);

	    	custom_str = readString( current_index, len_byte, seq );
	    	current_index+=len_byte;
	    	
	    	// domain str
	    	len_byte = readInt(current_index,seq);
	    	current_index+=4;
	    	
	    	if ( true == VPMDataChecker.getVerboseMode() )
	    		System.out.println(" LengthDomain    = "+ len_byte);

	    	domain_str = readString( current_index, len_byte, seq );
	    	current_index+=len_byte;
	    	
	    	// name str
	    	len_byte = readInt(current_index,seq);
	    	current_index+=4;
	    							   
	    	if ( true == VPMDataChecker.getVerboseMode() )
	    		System.out.println(" LengthName    = "+ len_byte);
	

	    	name_str = readString( current_index, len_byte, seq );
	    	current_index+=len_byte;
	    	
	    	char format = readChar( current_index, seq );
	    	current_index++;
	    	
	    	// Physical
	        physicalid = readCATPLMID_Any( format, current_index, seq );
	        // Each id takes 16 bytes after its one-byte format tag, and the cursor moves past them
	        // even when readCATPLMID_Any returned an empty string.
	        current_index+=16;
			
	    	char format2 = readChar( current_index, seq );
	    	current_index++;

	        // Logical
	        logicalid = readCATPLMID_Any( format2, current_index, seq );
	        current_index+=16;

			if ( true == VPMDataChecker.getVerboseMode() )
			{
				System.out.println(" Index =  "+ current_index);
				System.out.println(" Repo    = "+ repository);
				System.out.println(" depth   = "+ nbDepth);
				System.out.println(" Custo   = "+ custom_str);
				System.out.println(" Domain  = "+ domain_str);
				System.out.println(" Name    = "+ name_str);
				System.out.println(" FormatPID     = "+ (int)format);
				System.out.println(" PID     = "+ physicalid);
				System.out.println(" FormatLID     = "+ (int)format2);
				System.out.println(" LID     = "+ logicalid);
			}


			// An item with no logical id reuses the physical id, so both identifier slots of the
			// PLMID are filled.
			if ( logicalid.length() == 0 )
				  logicalid = physicalid ;

			// The type comes from the item's name string with the VPLMtyp/ prefix, so name N gives
			// VPLMtyp/N.
			String _vpltype = "VPLMtyp/"+ name_str;

			// plmid is overwritten on each pass, so with several items the last one wins.
			plmid = new PLMID(_vpltype , physicalid , logicalid , physicalid) ;
	     
	    }

	    return plmid ;
	}

	/**
	 * Only format 0x01 is understood: the 16 bytes from current_index become 32 upper-case hex
	 * digits, and any other tag returns an empty string; for 0x01 the array must hold 16 bytes
	 * from current_index or the copy throws.
	 */
	private static String readCATPLMID_Any( char format , int current_index , byte[] seq )
	{
	   	String idCatia       = "";
		switch ( format ) 
		{
			case 0x01:
		    		int len_byte = 16 ;
		    		byte seq_bytes[] = new byte[len_byte];
		    		int ind = 0 ;
		    		
		    		for (int i=current_index; i < current_index+len_byte; i++,ind++)
		    			seq_bytes[ind] = seq[i] ;
		    		idCatia = seqToString(seq_bytes) ;
		    		idCatia = idCatia.toUpperCase();
		    		break;
		}
		return idCatia ;
	}
	
	/**
	 * Parses the text as one base-16 number, and toByteArray gives its minimal two's-complement
	 * bytes, so 0041 gives the single byte 41 and FF gives 00 FF; null or empty text returns null,
	 * and non-hex text throws NumberFormatException.
	 */
	private static byte[] StringToSeq(String str)
	{
		if ( null == str || str.length() == 0 )
			 return null ;
	        BigInteger bi = new BigInteger(str,16);
	        byte b[] = bi.toByteArray();
	        
	        return b;
	}
		
	/**
	 * Returns an empty string, not null, when fewer than len_byte bytes remain; otherwise it
	 * decodes the bytes one char per byte.
	 */
	private static String readString( int current_index , int len_byte , byte[] seq )
	{
		String str = "";
	
		if( seq.length >= current_index+len_byte )
			str = arr2String(seq,current_index,len_byte);
		
		return str;
	}
	
	/**
	 * The byte is sign-extended by the cast, so byte 80 becomes char FF80; an index past the end
	 * returns char 0.
	 */
	private static char readChar( int current_index , byte[] seq )
	{
		char ret_val = 0;
		
		if( seq.length > current_index )
			 ret_val = (char)seq[current_index] ;
		
		return ret_val;
	}
	
	/**
	 * Four bytes must remain from current_index, otherwise the result is 0.
	 */
	private static int readInt( int current_index , byte[] seq )
	{
		int ret_val = 0;
		
		if( seq.length >= current_index+4 )
			ret_val = arr2int(seq,current_index) ;
		
		return ret_val;
	}

	
	/**
	 * Reads a variable-width unsigned count: if bit 80 of the first byte is set, the value is its
	 * low seven bits (85 gives 5); otherwise bits 08, 10, 20 and 40 select which of the next four
	 * bytes fill result bytes 0 to 3. For example 18 2C 01 gives 2C + 01·256 = 300, and five bytes
	 * must remain even for the one-byte form, or 0 is returned.
	 */
	private static int readULong( int current_index , byte[] seq )
	{
		int ret_val = 0;
		
		if( seq.length >= current_index+5 )
		{
			byte currByte = seq[current_index] ;
			byte data[]   = new byte[4] ;

			data[3] = 0 ;
			data[2] = 0 ;
			data[1] = 0 ;
			data[0] = 0 ;
		
			if ( ( currByte & 0x80) != 0 )
			{
				data[0] = (byte)(currByte & (byte)0x7F) ;
			}	
			else 
			{
				if ( ( currByte & 0x08 ) != 0 )
					data[0] = seq[current_index+1] ;
				if ( ( currByte & 0x10 ) != 0 )
					data[1] = seq[current_index+2] ;
				if ( ( currByte & 0x20 ) != 0 )
					data[2] = seq[current_index+3] ;
				if ( ( currByte & 0x40 ) != 0 )
					data[3] = seq[current_index+4] ;
			}
		
			ret_val = arr2int(data,0);

		}
		
		return ret_val ;
	}
	
	/**
	 * Combines four bytes from offset into a little-endian int, masking each with FF to undo sign
	 * extension; byte 3 lands in the sign bit, so FF FF FF FF yields -1.
	 */
	private static int arr2int( byte[] bytes, int offset)
	{
		int[] n = new int[4];

		byte b[] = new byte [4] ;
		int index = 0 ;
		for ( int i=offset; i < offset+4 ; i++, index++)
			b[index] = bytes[i];
		
		n[0] = b[0] & 0xFF;
		n[1] = b[1] & 0xFF;
		n[2] = b[2] & 0xFF;
		n[3] = b[3] & 0xFF;
		return (n[0] << 0) | (n[1] << 8) | (n[2] << 16)	| (n[3] << 24);
	}

	
	/**
	 * Copies nb bytes and decodes them with the ISO-8859-1 charset alias 8859_1; any failure is
	 * printed and null is returned.
	 */
	private static String arr2String( byte[] bytes , int offset , int nb )
	{
	    int index = 0 ;
	    byte b[] = new byte [nb] ;
		for ( int i=offset; i < offset+nb; i++, index++)
			b[index] = bytes[i];
		
	    String valeur = null;
	    try
	    {
	        valeur = new String( b,"8859_1" );
	    }
	    catch ( Throwable t )
	    {
	         t.printStackTrace();
	    }
	    
	    return valeur;
	}
	
     /**
      * Renders bytes as lower-case two-digit hex: adding 256 maps a negative byte to 128–255 (two
      * digits) and a non-negative one to 256–383 (three digits, the first dropped). So -1 gives
      * ff, and 10 gives 266, hex 10a, which is kept as 0a.
      */
     public static String seqToString(byte[] b)
		{
			int i;
			StringBuffer s=new StringBuffer();
			for(i=0;i<b.length;i++)
			{
			int x = b[i] + 256;
			String ch=Integer.toHexString(x);
			if (ch.length()==1)
			ch="0"+ch;
			if (ch.length()==3)
			{
			s.append(ch.substring(1,3));
			}
			else
			{
			s.append(ch);
			}

			}
			return  s.toString();
		}
     
	
	/**
	 * Finds a business object of the PLMID's type by physicalid and opens it, returning null when
	 * none matches; the query is closed whether or not evaluation throws.
	 */
	private BusinessObject loadObject( Context iContext, PLMID iId) throws MatrixException
	{
		String exp1 = "physicalid  ==  '"  + iId.getPid() + "'";
		BusinessObject bo = null ;
		Query query = null ;
		query = new Query();
		query.open( iContext );
		try
		{
			query.setBusinessObjectType( iId.getTypeName() );
			query.setWhereExpression( exp1 );
			BusinessObjectList boList = query.evaluate(iContext);
			if ( false == boList.isEmpty( ) )
			{
				bo = boList.firstElement();
				bo.open( iContext );	
			}
		}
		finally
		{
			query.close( iContext );
		}
		return ( bo );
	}
	
	/**
	 * Builds a PLMID from the object's selected type, physicalid and logicalid, converting the
	 * database type to its PLM type; an empty physicalid throws MatrixException instead of
	 * producing a partial id.
	 */
	public static final PLMID PlmIdOf(Context c, BusinessObject bo) throws MatrixException
	{
			PLMID myPLM; 
	       	StringList selectattr = new StringList();
	       	selectattr.add( "type" );
	    	selectattr.add( "physicalid" ) ;
	    	selectattr.add( "logicalid" ) ;
	       	BusinessObjectWithSelectList bosList = BusinessObject.getSelectBusinessObjectData(c, new String[]{ bo.getObjectId() }, selectattr) ;
	       	BusinessObjectWithSelect oWithSelect = bosList.elementAt(0);
	       		       	
	    	String typeValue = oWithSelect.getSelectData("type");
	  		String tmpplmid = oWithSelect.getSelectData("physicalid");
	  		String tmpplmtime = oWithSelect.getSelectData("logicalid");

			if (null == tmpplmid || tmpplmid.length()==0)
				throw new MatrixException("PlmIdOf ErrorCode:4000036 (formerly thrown by BusinessObject.getSelectBusinessObjectData)");
			
	  		myPLM = new PLMID(PLMDicoServices.M1Type2PLMType(typeValue),tmpplmid,tmpplmtime, tmpplmid);
	  		
	  		return myPLM;
	}

}
