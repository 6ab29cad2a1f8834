/*
 * Queries the database for business objects and relationships whose external ID contains the text
 * held in the DC_ODT_TNR environment variable, reports each one found as a rule error, and on fix
 * deletes the reported item. check first calls initAttrLists, which reads the core dictionary into
 * the type list and attribute lists held in the public fields, then walks that type list, resolves
 * each type's mapping and runs one business-object or relationship query per type. Each hit goes
 * through one of the two writeError overloads, which pass the error name, physicalid, type and
 * object kind to the writer. fix takes such an error back, opens a write transaction, removes
 * references or instances through inherited helpers and commits; for business objects it also runs
 * createDeleteBos twice. Failures are recorded in the global return code of VPMDataChecker, and
 * every call in this class sets it only while it is still zero, so the first nonzero code is kept.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.vplm.dataChecker.AdminObjectKind;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule2;
import com.calnera.vplm.dataChecker.IDCWriter;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.RelationshipQuery;
import matrix.db.RelationshipQueryIterator;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DC_ERR_JAVA_CUSTOM_01 extends DCRuleIRPC implements IDCRule2 {

	/**
	 * Names of the dictionary types found by the last initAttrLists run that found at least one;
	 * check walks this list, and it stays the initial empty list if the dictionary yields no type.
	 */
	public List _vplmTypeList=new ArrayList();
	/**
	 * Entries of the form type,selectable,attributeType,attributeName for mandatory String
	 * attributes and for the PHYSICALID, LOGICALID and V_project attributes; within this class the
	 * list is only filled and printed in verbose mode.
	 */
	public List _vplmMandatoryAttrList=new ArrayList();
	/**
	 * Same four-part entries for every attribute that maps to a selectable, each followed by a
	 * mandatory=true or mandatory=false flag.
	 */
	public List _vplmFullAttrList=new ArrayList();

	/**
	 * Select that follows the incoming C_Owner relationship to the id of the semantic relation
	 * owning the object; fix requests it so that deleteReferencesFromBWS receives the owners.
	 */
	public static final String ATTR_SR = "to[VPLMrel/VPMSemanticRelation/C_Owner].from.id";
	/**
	 * Goes one hop further than ATTR_SR: from each owning semantic relation along its outgoing
	 * C_PathElements relationships to the ids of the objects they point to.
	 */
	public static final String ATTR_PE = "to[VPLMrel/VPMSemanticRelation/C_Owner].from.from[VPLMrel/VPMSemanticRelation/C_PathElements].to.id";

	// Parameters
	private static final String BO_EXTID_ATT = "attribute[PLMEntity.PLM_ExternalID]";
	/**
	 * External-ID attribute of relationship instances, matched in the VPLM_REL branch of check
	 * just as BO_EXTID_ATT is matched for business objects.
	 */
	private static final String CO_EXTID_ATT = "attribute[PLMInstance.PLM_ExternalID]";
	/**
	 * Page size for the relationship iterator in check; the business-object queries use the
	 * inherited PAGE_SIZE_FOR_ITER instead.
	 */
	private static final short NB_OBJECTS = 200;



	/**
	 * Stores the error name, type name and parameter table in the base class and runs the base
	 * init, then prints the rule-file parameters and the command-line parameters to standard
	 * output. Keys and values are cast to String, so a non-String entry in either table fails with
	 * ClassCastException.
	 */
	public void init(String errorName, String typeName ,Hashtable hashTab) throws VPMDataCheckerException{
		super.setErrorName(errorName);
		super.setTypeName(typeName);
		super.setHashRuleValues(hashTab);
		super.init();

		/** Display the parameters from the rule configuration file */
		if( null != hashTab && hashTab.size() > 0 )
		{
			Iterator iterTab = hashTab.entrySet().iterator();
			Map.Entry entry=null;
			while( iterTab.hasNext() )
			{
				entry = (Map.Entry) iterTab.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				System.out.println("init: RULE FILE PARAMETERS: <VAL NAME=\""+ key + "\">" + value + "</VAL>\n");
			}
			System.out.flush();
		}
		else
			System.out.println("init: hashTab is empty or null.");
		
		/** Display the parameters from the command line. */
		Hashtable hashtabParameters = VPMDataChecker.getHashtabParameters();
		if( null != hashtabParameters && hashtabParameters.size() > 0 ){
			Iterator iterTab = hashtabParameters.entrySet().iterator();
			Map.Entry entry=null;
			while( iterTab.hasNext() )
			{
				entry = (Map.Entry) iterTab.next();
				String key = (String)entry.getKey();
				String value = (String)entry.getValue();
				System.out.println("init: command line PARAMETERS: OPTION=\"" + key + "\" is =>" + value + "<=");
			}
			System.out.flush();
		}
		else
			System.out.println("init: command line PARAMETERS:  NONE.");

	}

	public String getErrorName(){
		return null;
	}

	/**
	 * Builds the lists by walking each modeler, each of its types and each type attribute; an
	 * attribute is kept only when DCMappingMngt maps it to a non-empty selectable. Example: a
	 * mandatory String attribute A of type T mapped to attribute[T.A] gives
	 * T,attribute[T.A],String,A in the mandatory list and T,attribute[T.A],String,A,mandatory=true
	 * in the full list.
	 */
	public void initAttrLists(Context ctx,IDCWriter writer) throws VPMDataCheckerException{

		ListIterator iterModelers = _dicoMgr.getDictionary().getModelers( VPMDataChecker.getCtx() ).listIterator();
		List list = new ArrayList();
		List typeList=new ArrayList();
		List fullVplmAttrList = new ArrayList();
		while( iterModelers.hasNext() )
		{
			IVPLMCoreDictionaryModeler modeler = (IVPLMCoreDictionaryModeler)iterModelers.next();
			ListIterator iterTypes = modeler.getTypes( VPMDataChecker.getCtx() ).listIterator();
			while( iterTypes.hasNext() )
			{
				IVPLMCoreDictionaryType type = (IVPLMCoreDictionaryType)iterTypes.next();
				// Every type is recorded, including a type none of whose attributes maps to a
				// selectable.
				typeList.add(type.getName( VPMDataChecker.getCtx()));
				String attrName = "";
				Iterator iterAttrs = type.getAttributes( VPMDataChecker.getCtx() ).iterator();
				while( iterAttrs.hasNext() )
				{
					IVPLMCoreDictionaryAttribute attr = (IVPLMCoreDictionaryAttribute)iterAttrs.next();
					String dotName = "";
					dotName = DCMappingMngt.mapVPLMAttrToSelectable(
							type.getName( VPMDataChecker.getCtx()),
							attr.getName( VPMDataChecker.getCtx()));
					if( null != dotName && dotName.length() > 0 )
					{
						// An attribute enters the mandatory list when it is mandatory and its
						// attribute type is exactly String, or when its name equals PHYSICALID,
						// LOGICALID or V_project ignoring case, whatever its mandatory flag or
						// type.
						if( ( attr.isMandatory( VPMDataChecker.getCtx()) == true
								&& attr.getAttributeType( VPMDataChecker.getCtx()).compareTo("String") == 0 ) ||
								( 0 == attr.getName( VPMDataChecker.getCtx()).compareToIgnoreCase("PHYSICALID" ) ||
										0 == attr.getName( VPMDataChecker.getCtx()).compareToIgnoreCase("LOGICALID" ) ||
										0 == attr.getName( VPMDataChecker.getCtx()).compareToIgnoreCase("V_project" )
										)
										)
						{
							list.add( type.getName( VPMDataChecker.getCtx()) + "," +
									dotName + "," +
									attr.getAttributeType( VPMDataChecker.getCtx()) + "," +
									attr.getName( VPMDataChecker.getCtx()));

						}
						fullVplmAttrList.add(type.getName( VPMDataChecker.getCtx()) + "," +
								dotName + "," +
								attr.getAttributeType( VPMDataChecker.getCtx()) + "," +
								attr.getName( VPMDataChecker.getCtx()) + ",mandatory=" +
								attr.isMandatory( VPMDataChecker.getCtx()));
					}
				}
			}
		}
		// Each field is replaced only when its new list is non-empty, so an empty dictionary
		// result keeps the lists of the previous call, or the initial empty lists.
		if (!(0  >= typeList.size()))

			setVplmTypeList(typeList);

		if (!(0 >= fullVplmAttrList.size()))

			setFullVplmAttrList(fullVplmAttrList);

		if (!(0 >= list.size()))

			setVplmMandatoryAttrList(list);

		/** Verbose mode output */
		if( (true == VPMDataChecker.getVerboseMode()) ){
			// In verbose mode each mandatory entry goes to the writer through printTime, and each
			// full entry goes both to standard output and to the writer.
			StringBuffer mandatoryTraceBuffer=null;
			StringBuffer fullAttributeBuffer=null;
			ListIterator iter = list.listIterator();
			while( iter.hasNext() ){
				mandatoryTraceBuffer = new StringBuffer("MANDATORY ATTRIBUTE: ");
				mandatoryTraceBuffer.append( iter.next().toString());	
				printTime(writer, mandatoryTraceBuffer.toString(), 2);
			}
			iter =  fullVplmAttrList.listIterator();
			while( iter.hasNext() ){
				String fullAttr = iter.next().toString();
				fullAttributeBuffer = new StringBuffer("FULL ATTRIBUTE: ");
				fullAttributeBuffer.append( fullAttr );
				System.out.println("FULL ATTRIBUTE: "+fullAttr);	
				printTime(writer, fullAttributeBuffer.toString(), 2);
			}
		}
	}

	/**
	 * Runs the detection for every type in the rebuilt type list. When DC_ODT_TNR is unset or
	 * empty the loop still walks the types but queries nothing, so no error is reported.
	 */
	public void check(Context ctx, IDCWriter writer) throws VPMDataCheckerException{

		if( (true == VPMDataChecker.getVerboseMode()) )
			printTime(writer, "DC_ERR_JAVA_CUSTOM_01 entry",3);

		// initAttrLists runs on each call before the type list is read, so the loop below walks
		// the list it has just filled.
		initAttrLists(ctx,writer); //populate attribute list for checking mandatory attributes

		ListIterator vplmTypeListItr = getVplmTypeList().listIterator();
		IVPLMCoreDictionary dictionary = _dicoMgr.getDictionary();
		String vplmStrObj = "", typeNameFromLst= "";
		// type is added to the detection selects so that writeError can read it; writeError also
		// reads physicalid, which is not added here.
		StringList detectSelectList = getDetectSelectList();
		detectSelectList.add( "type" );
		String env = System.getenv("DC_ODT_TNR");
		String universalTypeNAme=getTypeName();

		while(vplmTypeListItr.hasNext()){
			vplmStrObj = vplmTypeListItr.next().toString();
			// String.matches must match the whole name, so only the type named exactly
			// PLMLOGEntity is skipped. Next, when the rule's type name is longer than one
			// character, every other type is skipped too; a one-character name counts as no
			// filter.
			if( null!=vplmStrObj && vplmStrObj.length() > 0 && true == vplmStrObj.matches("PLMLOGEntity") )
				continue;
			/* If 'type' parameter is defined in rule file and has value */
			if( null!=universalTypeNAme && 1 < universalTypeNAme.length() && false == vplmStrObj.equals(universalTypeNAme) )
				continue; // next iteration, not the one we want
			
			// The verbose trace below prints whereExpr before either branch assigns it, so that
			// trace always shows an empty clause.
			String whereExpr="";
			
			if (null!=env && env.length() > 0){
				// Overwrites the rule's type name with the type being examined; the filter above
				// uses universalTypeNAme, read before the loop, so the overwrite does not change
				// which types pass.
				setTypeName(vplmStrObj);
				// A type absent from the dictionary, or one with no mapping in the database, is
				// skipped without any output.
				IVPLMCoreDictionaryType dictype = dictionary.getType(VPMDataChecker.getCtx(),vplmStrObj);	
				if(dictype==null){
					StringBuffer buffer= new StringBuffer();
					buffer.append("The dictype is null for vplmTypeListItr = "+vplmStrObj);
					continue;
				}
				Mapping entity = _mappingManager.getEntityMapping(VPMDataChecker.getCtx(), dictype); // get the mapping of the dictionary type
				if(entity==null){
					StringBuffer buffer= new StringBuffer();
					buffer.append("The Entity named ");
					buffer.append(dictype.getName(VPMDataChecker.getCtx()));
					buffer.append(" is not mapped in Matrix Database !!!!");
					continue;
				}

				/** Verbose mode output */
				if( (true == VPMDataChecker.getVerboseMode()) && 1 == (VPMDataChecker.getTraceLevel() >= 2 ? 1 : 0) ){
					StringBuffer verbuf = new StringBuffer("DC_ERR_JAVA_CUSTOM_01: vplmTymeName =>");
					verbuf.append( vplmStrObj );
					verbuf.append("<=");
					printTime(writer, verbuf.toString());
				}

				String M1typeName = "";
				String ruleKind = "";
				// Pattern 0 is handled as a class mapping, queried as business objects of its M1
				// type, and pattern 2 as a relationship mapping, queried as relationships of its
				// M1 relationship type; any other pattern skips the type.
				switch( entity.getPattern(VPMDataChecker.getCtx()) ){
				case 0 :
					Mapping_VPLM_CLASS mBO_VPLM = (Mapping_VPLM_CLASS)(Object)entity;
					M1typeName = mBO_VPLM.getM1Type(VPMDataChecker.getCtx()).getName();
					ruleKind="VPLM_CLASS";
					break;
				case 2 :
					Mapping_VPLM_REL mBO_REL = (Mapping_VPLM_REL)(Object)entity;
					M1typeName = mBO_REL.getM1Relationship(VPMDataChecker.getCtx()).getName();
					ruleKind="VPLM_REL";
					break;
				default:
					continue;
				}

				/** Verbose mode output */
				if( (true == VPMDataChecker.getVerboseMode())  ){
					StringBuffer verbuf = new StringBuffer("M1typeName =>");
					verbuf.append( M1typeName );
					verbuf.append("<=  whereClause=>");
					verbuf.append( whereExpr );
					verbuf.append("<=");
					printTime(writer, verbuf.toString());
				}

				if (ruleKind.equals("VPLM_CLASS") ){
					StringBuffer errBuf = null;
					Query query = null;
					QueryIterator qiter = null;
					try{
						// The pattern puts a star on each side of the variable's value, so the
						// query selects objects whose PLMEntity external ID contains it anywhere.
						// Example: with DC_ODT_TNR set to TNR the clause reads (
						// attribute[PLMEntity.PLM_ExternalID] ~~ '*TNR*' ).
						whereExpr = " ( " + BO_EXTID_ATT + " ~~  '*" + env + "*' )  " ;
						query = new Query();
						query.setBusinessObjectType( M1typeName );
						query.setWhereExpression( whereExpr );

						// If no transaction is active after startReadTransaction, one more start
						// is tried. If that fails too, the context is shut down, code 22 is
						// recorded, and the MatrixException thrown here reaches the catch below,
						// where the code stays 22 and the error is rethrown as
						// VPMDataCheckerException.
						startReadTransaction(ctx);
						if( false == ctx.isTransactionActive() ){
							ctx.start(false);
							if( false == ctx.isTransactionActive()){
								/** We cannot open a transaction, something is wrong in server parameters */
								if (null != ctx || ctx.isConnected()) {
									ctx.shutdown();
								}
								// ctx is a parameter, so clearing it affects only this method's
								// own reference.
								ctx = null;

								if (0 == VPMDataChecker.getGlobalRc() )
									VPMDataChecker.setGlobalRc(22);
								MatrixException ex = new MatrixException();
								ex.addMessage( "**************************************************************************\n" ); 
								ex.addMessage( "****** WARNING: Application server resources may be too low!!       ******\n" );
								ex.addMessage( "****** WARNING: It is impossible to start a new transaction.        ******\n" );
								ex.addMessage( "****** WARNING: Try to increase application server init parameters. ******\n" );
								ex.addMessage( "**************************************************************************\n" );
								ex.printStackTrace();
								throw ex;
							}
						}

						if( (true == VPMDataChecker.getVerboseMode()) )
							printTime(writer, "Check: before query.getIterator");
						/** Verbose mode output */
						if( (true == VPMDataChecker.getVerboseMode())  )
							printTime(writer, whereExpr);
						qiter = query.getIterator( ctx, detectSelectList, PAGE_SIZE_FOR_ITER );
						if( (true == VPMDataChecker.getVerboseMode()) )
							printTime(writer, "Check: after query.getIterator");
						// The where clause does all the selection, so every object the iterator
						// returns is reported.
						while( qiter.hasNext() ){
							BusinessObjectWithSelect boWsel = qiter.next();
							writeError( ctx, writer, boWsel );
						}
						// After this normal close the field is null, so the close in finally runs
						// only when an exception left the iterator open.
						if( null != qiter ){
							qiter.close();
							qiter = null;
						}
					}catch ( MatrixException me ){

						// A failure in this branch records code 26 and aborts the whole check, so
						// the remaining types are not examined.
						if (0 == VPMDataChecker.getGlobalRc())
							VPMDataChecker.setGlobalRc(26);
						me.printStackTrace(System.out);
						throw new VPMDataCheckerException( me.getMessage() );	
					}catch( VPMDataCheckerException ve ){

						if (0 == VPMDataChecker.getGlobalRc())
							VPMDataChecker.setGlobalRc(26);
						throw ve;	
					}finally{
						if( null != qiter){
							qiter.close();
							qiter = null;
						}
						query=null;
					}                                // ENDTRY

				}else if  (ruleKind.equals ("VPLM_REL") ){
					StringList relSelect = new StringList();
					RelationshipQueryIterator relIter = null;
					StringBuffer errBuf = null;
					RelationshipQuery relQuery = new RelationshipQuery();
					try{
						// Same contains-match as the business-object branch, applied to the
						// PLMInstance external ID of relationships.
						whereExpr = " ( " + CO_EXTID_ATT + " ~~  '*" + env + "*' )  ";
						relQuery.setRelationshipType( M1typeName );
						relQuery.setWhereExpression( whereExpr );
						relQuery.setVaultPattern( "*" ); //ensure that we have all vaults in the scope of this query
						// Unlike the business-object branch, no second start or active-transaction
						// test follows here.
						startReadTransaction(ctx);

						/** Verbose mode output */
						if( (true == VPMDataChecker.getVerboseMode()) )
							printTime(writer, "Check: before relQuery.getIterator");
						/** Verbose mode output */
						if( (true == VPMDataChecker.getVerboseMode()) )
							printTime(writer, whereExpr);
						// NB_OBJECTS sets the page size for this iterator, and relSelect is passed
						// empty.
						relIter = relQuery.getIterator( ctx, detectSelectList, NB_OBJECTS, relSelect );
						if( (true == VPMDataChecker.getVerboseMode()) )
							printTime(writer, "Check: after relQuery.getIterator");
						while( relIter.hasNext() ){
							RelationshipWithSelect relWSel = relIter.next();
							writeError( ctx, writer, relWSel );
						}
						if( null != relIter ){
							relIter.close();
							relIter = null;
						}
					}catch( Throwable t ){	
						if (0 == VPMDataChecker.getGlobalRc())
							VPMDataChecker.setGlobalRc(27);
						errBuf = new StringBuffer("Error during mandatory attribute check\n" );
						errBuf.append( t.getMessage() );
						errBuf.append( "\n" );
						System.err.println( errBuf.toString() );
						t.printStackTrace();
					}finally{
						if( null != relIter ){
							relIter.close(); 
							relIter = null;
						}
					}
				}
			}
		}
	}

	/**
	 * Reports one business object under the rule's _errorName, using its type and physicalid
	 * selects as the error's type and object id, with kind TYPE. A writer failure records code 20
	 * and any other exception, such as a failing select read, records 53; both are printed and
	 * swallowed, so the caller's loop continues with the next object.
	 */
	protected void writeError( Context ctx, IDCWriter writer, BusinessObjectWithSelect boWsel )
	throws VPMDataCheckerException{

		try{
			StringBuffer buf = new StringBuffer();
			AdminObjectKind aok = AdminObjectKind.TYPE;
			String errName = _errorName;
			String type = boWsel.getSelectData("type");
			String physId = boWsel.getSelectData("physicalid");
			/** Verbose mode output */
			if( (true == VPMDataChecker.getVerboseMode()) && 1 == (VPMDataChecker.getTraceLevel() >= 2 ? 1 : 0) ){
				StringBuffer verbuf = new StringBuffer("writeError BO: errorName=>");
				verbuf.append( errName );
				verbuf.append(" <= typeName=>");
				verbuf.append(type ); 
				verbuf.append("<= objectId =>");
				verbuf.append(physId); 
				verbuf.append("<= AdminObjectKind=>" + aok );
				System.err.println(verbuf.toString());
				System.err.flush();
			}
			try {
				writer.writeError(errName, physId, type, aok);
			}
			catch( VPMDataCheckerException exce ){
				/** Set the global return code */
				if (0 == VPMDataChecker.getGlobalRc())
					VPMDataChecker.setGlobalRc(20);
				exce.printStackTrace(System.err);
				/** Verbose mode output */
				if( (true == VPMDataChecker.getVerboseMode()) )
					System.out.println("DC_ERR_JAVA_CUSTOM_01: writeError for BOws setGlobalRc = 20");
			}
		}catch( Exception e ){
			/** Set the global return code */
			if (0 == VPMDataChecker.getGlobalRc())
				VPMDataChecker.setGlobalRc(53);
			e.printStackTrace(System.err);
			/** Verbose mode output */
			if( (true == VPMDataChecker.getVerboseMode()) )
				System.out.println("DC_ERR_JAVA_CUSTOM_01: writeError for BOws setGlobalRc = 53");
		}
	}

	/**
	 * Relationship counterpart of the method above: reports with kind RELATIONSHIP and records the
	 * same codes, 20 for a writer failure and 53 for any other exception.
	 */
	protected void writeError( Context ctx, IDCWriter writer, RelationshipWithSelect relWSel )
	throws VPMDataCheckerException{

		try{
			StringBuffer buf = new StringBuffer();
			AdminObjectKind aok = AdminObjectKind.RELATIONSHIP;
			String errName = _errorName;
			String type = relWSel.getSelectData("type");
			String physId = relWSel.getSelectData("physicalid");
			/** Verbose mode output */
			if( (true == VPMDataChecker.getVerboseMode()) && 1 == (VPMDataChecker.getTraceLevel() >= 2 ? 1 : 0) ){
				StringBuffer verbuf = new StringBuffer("writeError RELATIONSHIP: errorName=>");
				verbuf.append( errName );
				verbuf.append(" <= typeName=>");
				verbuf.append(type ); 
				verbuf.append("<= objectId =>");
				verbuf.append(physId); 
				verbuf.append("<= AdminObjectKind=>" + aok );
				System.err.println(verbuf.toString());
				System.err.flush();
			}
			try {
				writer.writeError(errName, physId, type, aok);
			}
			catch( VPMDataCheckerException exce ){
				/** Set the global return code */
				if (0 == VPMDataChecker.getGlobalRc())
					VPMDataChecker.setGlobalRc(20);
				exce.printStackTrace(System.err);
				/** Verbose mode output */
				if( (true == VPMDataChecker.getVerboseMode()) )
					System.out.println("DC_ERR_JAVA_CUSTOM_01: writeError for ROws setGlobalRc = 20");
			}
		}catch( Exception e ){
			/** Set the global return code */
			if (0 == VPMDataChecker.getGlobalRc())
				VPMDataChecker.setGlobalRc(53);
			e.printStackTrace(System.err);
			/** Verbose mode output */
			if( (true == VPMDataChecker.getVerboseMode()) )
				System.out.println("DC_ERR_JAVA_CUSTOM_01: writeError for ROws setGlobalRc = 53");
		}
	}


	/**
	 * Deletes what one reported error points at. An object id that is null or not exactly 32
	 * characters long, or a kind other than TYPE or RELATIONSHIP, makes the method print a message
	 * and return without touching the database.
	 */
	public void fix( Context ctx, DCError error ) throws VPMDataCheckerException
	{
		/** Verbose mode output */
		if( (true == VPMDataChecker.getVerboseMode()) )
		{
			System.out.println("DC_ERR_JAVA_CUSTOM_01: fix entry.");
		}

		// check input params
		String physId = error.objectId;
		String type = error.type;
		String name = error.Name;
		AdminObjectKind aok = error.adminobjectKind;

		if( null == physId || physId.length() != 32 )
		{
			System.out.println("DC_ERR_JAVA_CUSTOM_01: fix: invalid physivalid.");
			System.out.flush();
			return;
		}

		if( !aok.equals(AdminObjectKind.TYPE) && !aok.equals(AdminObjectKind.RELATIONSHIP) )
		{
			System.out.println("DC_ERR_JAVA_CUSTOM_01: fix: invalid admin object kind." + aok.toString());
			System.out.flush();
			return;
		}

		QueryIterator qiter = null;
		RelationshipQueryIterator relIter = null;
		try
		{
			// One write transaction covers the query and the deletions; the finally block commits
			// it whether or not they succeed.
			startWriteTransaction( ctx );

			if( aok.equals(AdminObjectKind.TYPE) ){

				// The clause selects the object whose physicalid is the reported id, and setting
				// the reported type restricts the query to that type.
				String whereExp = "physicalid == '" + physId + "'";
				String specifyId = null;
				Query query = new Query();
				query.setBusinessObjectType( type );
				query.setWhereExpression( whereExp );
				StringList objectSelect = new StringList();
				objectSelect.add( "id" );
				// The two owner selects give deleteReferencesFromBWS the semantic relations owning
				// the object and the targets of their path elements.
				objectSelect.add(ATTR_SR);
				objectSelect.add(ATTR_PE);

				qiter = query.getIterator( ctx, objectSelect, PAGE_SIZE_FOR_ITER );
				while( qiter.hasNext() ){
					BusinessObjectWithSelect boWsel = qiter.next();
					deleteReferencesFromBWS(ctx, boWsel);
				}

				qiter.close();
				qiter = null;

				// The first call deletes any objects named Name_A_id or Name_B_id at revision
				// ---.000 and creates a fresh pair; the second call finds that pair and deletes it
				// without creating, so when both succeed no such object remains.
				createDeleteBos(ctx, error, type, true);

				createDeleteBos(ctx, error, type, false);


			}else if( aok.equals(AdminObjectKind.RELATIONSHIP) ){

				// Same physicalid match as above, run as a relationship query; each relationship
				// found goes to deleteInstancesFromRWS.
				String whereExp = "physicalid == '" + physId + "'";
				String specifyId = null;
				RelationshipQuery query = new RelationshipQuery();
				query.setRelationshipType( type );
				query.setWhereExpression( whereExp );
				StringList objectSelect = new StringList();
				objectSelect.add( "id" );

				relIter = query.getIterator( ctx, objectSelect, PAGE_SIZE_FOR_ITER );
				while( relIter.hasNext() )
				{
					RelationshipWithSelect relWS = relIter.next();
					deleteInstancesFromRWS(ctx, relWS);
				}

				relIter.close();
				relIter = null;

			}
		}
		catch( MatrixException e )
		{
			// A query or deletion failure closes any open iterator, records code 17 and rethrows.
			// The finally block still commits, and if that commit fails, its exception replaces
			// this one while the return code stays 17.
			e.printStackTrace(System.err);
			if( null != qiter )
			{
				qiter.close();
				qiter = null;
			}
			if( null != relIter )
			{
				relIter.close();
				relIter = null;
			}
			// set global rc
			if (0 == VPMDataChecker.getGlobalRc())
				VPMDataChecker.setGlobalRc(17);
			throw new VPMDataCheckerException( e.getMessage() );
		}
		finally
		{
			try
			{
				if( null != qiter )
				{
					qiter.close();
					qiter = null;
				}
				if( null != relIter )
				{
					relIter.close();
					relIter = null;
				}
				// commit the transaction
				if( null != ctx ) ctx.commitWithCheck();
			}
			catch( MatrixException exc )
			{
				exc.printStackTrace(System.err);
				// set global rc
				if (0 == VPMDataChecker.getGlobalRc())
					VPMDataChecker.setGlobalRc(18);
				throw new VPMDataCheckerException( exc.getMessage() );
			}
		}

	}

	/**
	 * Deletes every business object of typeBusName named error.Name_A_objectId or
	 * error.Name_B_objectId at revision ---.000 and commits. When createOrNot is true it then
	 * creates both again, passing vplm to the constructor and VPLM_SMB to create. Example: Name N
	 * and objectId abc give the names N_A_abc and N_B_abc.
	 */
	public void createDeleteBos(Context ctx, DCError error, String typeBusName, boolean createOrNot) throws VPMDataCheckerException
	{
		String nameA=error.Name+"_A_"+ error.objectId;
		String nameB=error.Name+"_B_"+ error.objectId;

		// start a write transaction
		startWriteTransaction( ctx );

		try
		{
			String whereExpBO = "(name=='" + nameA +"' OR " + "name=='" + nameB + "') AND (revision=='---.000')";

			String specifyIdBo = null;
			Query queryBo = new Query();
			queryBo.setBusinessObjectType( typeBusName );
			queryBo.setWhereExpression( whereExpBO );
			StringList objectSelectBo = new StringList();
			objectSelectBo.add( "id" );
			// Each row's id select is read as a list, and every id in it is removed; a row without
			// ids is skipped.
			QueryIterator qiterBo = queryBo.getIterator( ctx, objectSelectBo, PAGE_SIZE_FOR_ITER );
			while( qiterBo.hasNext() )
			{
				BusinessObjectWithSelect boWsel = qiterBo.next();
				objectSelectBo = boWsel.getSelectDataList("id");
				if( (objectSelectBo   == null) || (objectSelectBo.isEmpty()) )
					continue;
				Iterator itBos = objectSelectBo.iterator();
				while(itBos.hasNext())
				{
					String busId = (String)itBos.next();
					BusinessObject bo1 = new BusinessObject(busId);
					if( VPMDataChecker.getVerboseMode() )
						System.err.println("Deleting bus :" + busId);
					bo1.remove(ctx);
				}
			}
			qiterBo.close();
			qiterBo = null;

			// commit the deletions
			if( null != ctx ) ctx.commitWithCheck();

			// The deletions are committed before creation, so the new pair is made in a separate
			// write transaction that the finally block commits.
			if( true == createOrNot )
			{
				// start a write transaction
				startWriteTransaction( ctx );

				// Create the two business objects
				BusinessObject busA = new BusinessObject(typeBusName, nameA, "---.000", "vplm");
				BusinessObject busB = new BusinessObject(typeBusName, nameB, "---.000", "vplm");
				busA.create(ctx, "VPLM_SMB");
				busB.create(ctx, "VPLM_SMB");

			}
		}
		catch( MatrixException e2 )
		{
			// A failure records code 18 and is rethrown; the finally block still commits whatever
			// the open transaction holds.
			e2.printStackTrace(System.err);
			// set global rc
			if (0 == VPMDataChecker.getGlobalRc())
				VPMDataChecker.setGlobalRc(18);
			throw new VPMDataCheckerException( e2.getMessage() );

		}
		finally
		{
			try
			{
				// commit the transaction
				if( null != ctx ) ctx.commitWithCheck();

			}
			catch( MatrixException e2 )
			{
				e2.printStackTrace(System.err);
				// set global rc
				if (0 == VPMDataChecker.getGlobalRc())
					VPMDataChecker.setGlobalRc(18);
				throw new VPMDataCheckerException( e2.getMessage() );
			}
		}
	}

	/**
	 * Stores the caller's list reference without copying it, so later changes the caller makes to
	 * that list show through in check.
	 */
	public void setVplmTypeList(List _vplmTypeList) {
		this._vplmTypeList = _vplmTypeList;
	}

	/**
	 * @return the _vplmTypeList
	 */
	public List getVplmTypeList() {
		return _vplmTypeList;
	}

	/**
	 * Stores the reference as given, as the other setters do.
	 */
	public void setVplmMandatoryAttrList(List list) {
		this._vplmMandatoryAttrList = list;
	}

	/**
	 * @return the _vplmMandatoryAttrList
	 */
	public List getVplmMandatoryAttrList() {
		return _vplmMandatoryAttrList;
	}

	public void setFullVplmAttrList(List vplmAttrAllTypes) {
		this._vplmFullAttrList = vplmAttrAllTypes;
	}

	/**
	 * @return the _vplmFullAttrList
	 */
	public List getFullVplmAttrList() {
		return _vplmFullAttrList;
	}
}
