/*
 * Runs one data-checker rule: it resolves a configured dictionary type to its database mapping,
 * deletes flagged business objects or relationships, and writes one error record for each flagged
 * object or relationship. init() caches the dictionary and mapping managers in static fields
 * shared by every instance. It also sets _typeName, _M1typeName, _adminobjectKind and the
 * identifier-set names. initIDSetLists() turns those names into selectables. The two writeError
 * overloads emit PLMID, TYPE, ownership and identifier-set lines. Values that match xmlNotCompat
 * are written under a BINARYVALUEOF_ prefix and gathered into a trailing XML comment. Each failure
 * sets the global return code only while it is still 0, so the first code recorded is kept.
 */
package com.calnera.vplm.dataChecker;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryIdentifierSet;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.lanvebex.vplmcoredictionaryinterfaces.VPLMCoreDictionaryFactory;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;
import com.calnera.vplm.m1mapping.Mapping_VPLM_REL;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectItr;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectItr;
import matrix.db.RelationshipWithSelectList;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Data checker rule for the Instantiation Reference Point Checker.
 */
public class DCRuleIRPC extends DCRule {


 /**
  * deleteReferencesFromBWS reads this select key and removes every id it returns. These are the
  * objects reached over V_Owner port relationships from the checked object.
  */
 public static final String ATTR_PRT = "from[VPLMrel/PLMPort/V_Owner].to.id";
 public static final String ATTR_CNX = "from[VPLMrel/PLMConnection/V_Owner].to.id";
 /**
  * getDetectSelectList adds both external-ID selectables. The relationship writeError reads the
  * PLMInstance one as a fallback key when its type has no identifier-set attributes.
  */
 private static final String EXTID_ATT_PLMENTITY = "attribute[PLMEntity.PLM_ExternalID]";
 private static final String EXTID_ATT_PLMINSTANCE = "attribute[PLMInstance.PLM_ExternalID]";

 /**
  * Static, so all rule instances share one factory. init fetches it again, together with
  * _mappingManager, whenever either of the two is still null.
  */
 public static VPLMCoreDictionaryFactory _dicoMgr = null;


 public static MappingManager _mappingManager = null;

 /**
   * m1 mapping pattern
   */
 public int _typeMapPattern;

  /**
   *list of identifier set attributes names
   */
  public ArrayList _idSetAttrNameList = null;
  /**
   * Filled only by initIDSetLists. It stays null until that method runs with a concrete type.
   */
  public ArrayList _idSetSelectable = null;

  /**
   * return a StringList with all the Properties you need to detect errors
   */
  public StringList getDetectSelectList () throws VPMDataCheckerException {
    // The base list is extended, not replaced. writeError relies on logicalid and majorid being
    // selected: when either comes back empty, no record is written.
    StringList selectList = super.getDetectSelectList ();

    /**
     * Add LogicalID and MajorId 
     *
     */
    selectList.addElement("logicalid") ;
    selectList.addElement("majorid") ;

    /** 
     * Add the PLM_ExternalID attributes
     */
	selectList.addElement(EXTID_ATT_PLMENTITY);
	selectList.addElement(EXTID_ATT_PLMINSTANCE);

    return selectList;
  }// end of getDetectSelectList ();
  

  /**
   * Initialisation du rule
   */
   public void initIDSetLists () throws VPMDataCheckerException {    
		      
		// The method returns early only when the type is null or "*". After init has run, neither
		// case can occur, because init replaces both with PLMEntity.
		String typeName = _typeName;
		     
		if (null == typeName ||
	            true == typeName.equals("*")) { 
           return;
        }

        // A new list is built on each call, so repeated calls do not pile up selectables.
        _idSetSelectable = new ArrayList();

        // This replaces the list object that init may have filled from the dictionary identifier
        // set. Calling this after init therefore discards init's additions.
        _idSetAttrNameList = DCMappingMngt.getIDSetAttrNameList(typeName);

		/**
		 * conversion 
		 * from dictionary attr name
		 * to vplm selectable name
		 */
        if (false == _idSetAttrNameList.isEmpty() ) {
            
			String  idSetAttrName = null;
            Iterator it = _idSetAttrNameList.iterator();

            while (it.hasNext() )  {

                idSetAttrName = (String)it.next();

      	        String selname =
                DCMappingMngt.mapVPLMAttrToSelectable(typeName, idSetAttrName);

                // Attributes with no mapped selectable are dropped, so this list can be shorter
                // than _idSetAttrNameList and is not index-aligned with it.
                if (null != selname ) {
              	  _idSetSelectable.add(selname);
                }
            }
        }
		
    return;
  }// initIDSetLists()

  /**
   * Protected no-argument constructor. Fields stay at their defaults until init and initIDSetLists
   * run.
   */
  protected DCRuleIRPC() {
	super();
  }
  
  /**
   * All three arguments go to the DCRule constructor unchanged. Everything specific to this rule
   * is set up later, in init.
   */
  public DCRuleIRPC(String aCheckerName, String ruleName, Hashtable ht) {
    super(aCheckerName, ruleName, ht);
  }
  
  /**
   * Initialize the rule from the dictionary and the M1 mapping.
   */
  public void init () throws VPMDataCheckerException {
	
    IVPLMCoreDictionaryType type = null;
    Mapping entityMap = null;
    
    // Every RuntimeException raised in this block surfaces as the generic VPMDataCheckerException
    // built below. This includes the unmapped-entity one and a failed mapping cast, so the
    // specific message text is lost.
    try {
      /**
       * Initialize the Dictionary Manager.
       */
      DCMappingMngt.init();
      
      /**
       * Initialize others DCRule attributes.
       */
      super.init();
      
      /**
       * Initialize factory and mapping manager singleton.
       */
      if (null == _dicoMgr  || null == _mappingManager ) {  
         
         // Both managers are re-read if either is null, which keeps the pair consistent.
         _dicoMgr = DCMappingMngt.getDicoMgr(); 
         _mappingManager = DCMappingMngt.getMappingMgr();
       
      }

      VPLMCoreDictionaryFactory dicoMgr = null;
      IVPLMCoreDictionary dicoMap = null;
      MappingManager mappingMgr = null;
      
      /**
       * Get the singleton 
       */
      dicoMgr  = _dicoMgr;
      
      /**
       * Get the dictionary
       */
      dicoMap = dicoMgr.getDictionary ();

	  // If no type name is specified, default to PLMEntity.
	  if ( null == _typeName ||
     	   true == _typeName.equals("*") ) {
	  
	      // The wildcard and the null type both fall back to the root entity type, PLMEntity.
	      _typeName = "PLMEntity";
	  }

      type = dicoMap.getType(VPMDataChecker.getCtx(),_typeName);
      
      /**
       * Get the singleton 
       */
      mappingMgr = _mappingManager;      
		    
      entityMap = 		      	      	 
		      	 mappingMgr.getEntityMapping(VPMDataChecker.getCtx(),type); 
		      	 
       // The type exists in the dictionary but has no database mapping. Return code 10 is set only
       // if no earlier failure set a code.
       if (null == entityMap) {
		         StringBuffer message = new StringBuffer("The Entity named ");
		         message.append(type.getName(VPMDataChecker.getCtx()));
		         message.append(" is not mapped in Matrix Database !!!!");
		         if(VPMDataChecker.getGlobalRc() == 0) {
					VPMDataChecker.setGlobalRc(10);
				 } 
				 
				 throw new RuntimeException(message.toString());				 
		       }


       /*
       Call the getIdentifierSet (t) method to retrieve 
       the modeler attributes considered as a set of business identifier.
       */
	  IVPLMCoreDictionaryIdentifierSet idSet =
        type.getIdentifierSet (VPMDataChecker.getCtx ()) ;
	  
	  // The dictionary identifier-set names are appended, not assigned. A second init on the same
	  // instance therefore adds the same names again.
	  if (null != idSet) {

        if (null == _idSetAttrNameList) {
           _idSetAttrNameList = new ArrayList();
        }
        _idSetAttrNameList.addAll(idSet.getAttributesNames
                                  (VPMDataChecker.getCtx ()));
      }
	  /**
		 * Get M1 mapping pattern 
		 */
        	      	 
		_typeMapPattern = entityMap.getPattern(VPMDataChecker.getCtx());
		      	      
		// Pattern 0 is read as a class mapping and gives a type name; pattern 2 is read as a
		// relationship mapping and gives a relationship name. Any other pattern leaves _M1typeName
		// and _adminobjectKind as they were.
		switch (_typeMapPattern) {
			      	    
			case 0 : // class mapping
			Mapping_VPLM_CLASS classMap = (Mapping_VPLM_CLASS) entityMap;
			_M1typeName = classMap.getM1Type(VPMDataChecker.getCtx()).getName();				
			_adminobjectKind = AdminObjectKind.TYPE;
			break;
			      		    
			case 2 : // relationship mapping
			Mapping_VPLM_REL relMap = (Mapping_VPLM_REL) entityMap;
			_M1typeName = relMap.getM1Relationship(VPMDataChecker.getCtx()).getName();
			_adminobjectKind = AdminObjectKind.RELATIONSHIP;
			break;

			default :
			break;
		} //switch (_typeMapPattern)


    }	catch (RuntimeException msx) {
		  // Only the first failure code is kept. For example, a code of 17 already set by a
		  // deletion stays 17 here.
		  if(VPMDataChecker.getGlobalRc() == 0) {
			VPMDataChecker.setGlobalRc(10);
		  } 
							
      throw new VPMDataCheckerException("DCRule.init : dictionary error. "
                                        + "Type " + _typeName + " may be " 
                                        + "undeclared in metadata.");					                                        
    }	
  }//end init()


  	 	  
  /**
   * Inquiry on the identifier set.
   */
  public ArrayList getIDSetAttrNameList() {

    // Returns the live field, not a copy. It is null if neither init nor initIDSetLists has
    // created it.
    return _idSetAttrNameList;
  }


  /**
   * Inquiry on the identifier set to selectables
   */
  public ArrayList getIDSetSelectable() {
	  
	// Returns the live field. It is null when initIDSetLists has not run or returned early.
	return _idSetSelectable;
  }

  
  /**
   * Delete incorrect references and business object.
   */
  public void deleteReferencesFromBWS (Context ctx, BusinessObjectWithSelect bws)
      throws VPMDataCheckerException {

		BusinessObject bo  = null;

    try {

      // The removal order is: objects found through port ownership, then objects found through
      // connection ownership, then the checked object itself by its own id.
      StringList prt = bws.getSelectDataList(ATTR_PRT);
      
		 if (null != prt && 
			 true == !prt.isEmpty())        {
			 
			 if( VPMDataChecker.getVerboseMode() &&
           			 VPMDataChecker.getTraceLevel() > 1)  {
				 System.out.println("deleteReferencesFromBWS: prt != null");
           		 	}

        		for (java.util.Iterator i = prt.iterator(); i.hasNext();) { 
        			String psid = (String)i.next();
        			// A handle is built from the id string alone. The removal call below is what
        			// reaches the database.
        			bo = new BusinessObject (psid);
        			if( VPMDataChecker.getVerboseMode()) 
				System.out.println("Removing Port :" + psid);
				bo.remove (ctx);
        		}
       }

      // Connection-owned objects are handled exactly like ports, using the second ownership
      // selectable.
      StringList cnx = bws.getSelectDataList(ATTR_CNX);

       if (null != cnx &&
		 true == !cnx.isEmpty())        {		  	

		  if( VPMDataChecker.getVerboseMode() &&
           		 VPMDataChecker.getTraceLevel() > 1)  {
			System.out.println("deleteReferencesFromBWS: cnx != null");
           	  }

		  
		 for (java.util.Iterator i = cnx.iterator(); i.hasNext();) { 
        		String csid = (String)i.next();
        		bo = new BusinessObject (csid);
        		if( VPMDataChecker.getVerboseMode()) 
			System.out.println("Removing Cnx :" + csid);
			bo.remove (ctx);
			
        		}
      	  }

      // The "id" select data holds the checked object's own id, so this loop removes the object
      // after the objects it owns.
      StringList sid = bws.getSelectDataList("id");
      
       if (null != sid &&
           true == !sid.isEmpty())        {		  
	     
             if( VPMDataChecker.getVerboseMode() &&
           		 	VPMDataChecker.getTraceLevel() > 1)  {
			System.out.println("deleteReferencesFromBWS: sid != null");
           				          }

	       for (java.util.Iterator i = sid.iterator(); i.hasNext();) { 
        		String psid = (String)i.next();
        		bo = new BusinessObject (psid);
			if( VPMDataChecker.getVerboseMode()) 
				System.out.println("Deleting bus :" + psid);
        		bo.remove (ctx);
        		}
      	   }
      }              
                
		catch (MatrixException msx)
	     {
	      // A MatrixException stops the sequence at the failing removal. Removals already done
	      // stay in place, and the error is rethrown with return code 17.
	      msx.printStackTrace(System.err);
		  if(VPMDataChecker.getGlobalRc() == 0) {
			VPMDataChecker.setGlobalRc(17);
		  } 
	      throw new VPMDataCheckerException(msx.getMessage());
    }

  }
     

  public void deleteInstancesFromRWS (Context ctx, 
                                      RelationshipWithSelect rws)
      throws VPMDataCheckerException {
    

		Relationship rel  = null;

    try {

      // A relationship has no owned ports or connections here, so only its own id is removed.
      StringList sid = rws.getSelectDataList("id");
      
       if (null != sid &&
           true == !sid.isEmpty())        {		  
	     
	       for (java.util.Iterator i = sid.iterator(); i.hasNext();) { 
        		String psid = (String)i.next();
        		// A handle is built from the id string alone, and each id is removed in turn.
        		rel = new Relationship (psid);
        		if( VPMDataChecker.getVerboseMode()) 
			System.out.println("Deleting relationship :" + psid);
			rel.remove (ctx);
        		}
      	   }
    
	}
	catch (MatrixException msx)
     {
      
      // Failure handling matches the business-object deletion: the stack is printed, code 17 is
      // set if none is set yet, and the error is rethrown.
      msx.printStackTrace(System.err);	
	  if(VPMDataChecker.getGlobalRc() == 0) {
		VPMDataChecker.setGlobalRc(17);
	  }     
      throw new VPMDataCheckerException(msx.getMessage());
    }

  }
  

  

  /**
   * Build the error identity description.
   * Build the error description.
   */
  protected void writeError(Context ctx, 
			    BufferedWriter bw,
			    BusinessObjectWithSelect bws,
			    String expectedValue, // Expected value for xml export format
			    boolean buildValidSyntax) throws VPMDataCheckerException {

	try {
              // Every value comes from the caller's select data, so the caller's select list must
              // include these keys, for example those added by getDetectSelectList.
              String type = bws.getSelectData("type");
              String physicalID =  bws.getSelectData("physicalid");
		
			  if(true == VPMDataChecker.getVerboseMode())
				printTime(bw," start DCRuleIRPC.writeError for BO pid=" + physicalID,3);

              String lid =  bws.getSelectData("logicalid");
              String mid =  bws.getSelectData("majorid");
              String vOrganization = bws.getSelectData("organization");
              String vProject = bws.getSelectData("project");
              String vOwner = bws.getSelectData("owner");

              // An empty physical, logical or major id means no record is written and no error is
              // counted.
              if ( 0 == physicalID.length() ||
	                   0 == lid.length()
	                   ||
	                   0 == mid.length()
	                  ) {

	                if ( true == VPMDataChecker.getVerboseMode()) 
                                printTime(bw,"Physicalid, LogicalID or MajorID "
	                                       + "not valuated.... Check the user "
	                                       + "privileges !!!",1);
					
			                return;
		     }

		// The database type is mapped back to its dictionary type. An unmapped type returns
		// silently, apart from an optional trace.
		IVPLMCoreDictionaryType dicoType = DCMappingMngt.mapM1Type(type);
		if (null == dicoType) {
					if(true == VPMDataChecker.getVerboseMode())
						printTime(bw,"DCRuleIRPC.writeError for BO: No mapping found "
			 					   + "for type "
			 					   + type) ;

			return;
		}
			 
		String finalTypeName = dicoType.getName(VPMDataChecker.getCtx());

		// Objects of these two dictionary types are skipped entirely. They never reach
		// oneMoreErrorFound, so they are not counted.
		if(true == normalize(finalTypeName).equalsIgnoreCase("PLMLOGEntity")) {

		     return;
	    }
	    if(true == normalize(finalTypeName).equalsIgnoreCase("PLMDerivedObjRepresentation"))  {

		     return;
	    }

           // The modeler and type form the PLMID prefix. For example, modeler "M" with type "T"
           // gives "M/T".
           String dicoModelerName =
                 dicoType.getModeler(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx());
           String modelerAndType = dicoModelerName + "/" + dicoType.getName(VPMDataChecker.getCtx());

           PLMID plmid = new PLMID (modelerAndType,
                                    physicalID,
                                    lid,
                                    mid);

           /* write the error into the file */
           try {
                  bw.write(" ");
				  StringBuffer binaryNotCompatComments = new StringBuffer();
                  // The shared comment buffer is cleared before values are collected, so notes
                  // from a previous record cannot leak into this one.
                  setXMLCompatibleComment("");

				  // When buildValidSyntax is false, the start and end wrappers are skipped and
				  // only the attribute lines are written.
				  if (buildValidSyntax) {
                    startWriteError(bw);
                   }
				   // The error is counted before any attribute is written, so an IOException later
				   // on still leaves it counted.
				   oneMoreErrorFound();
			       
                   // Expected Value
			       if ( null != expectedValue &&
					expectedValue.isEmpty() == false) {
				   
					  // ExpectedValue is written only when the caller passes a non-empty value.
					  bw.write("\tExpectedValue=" + "\"") ;
					  bw.write(expectedValue) ;					  
					  bw.write("\"\n") ;

			       }

			       // PLMID
					bw.write("\tPLMID=" + "\"" + plmid.toPLMQLFormat() + "\"\n") ;
					bw.write("\tTYPE=" + "\"" + normalize(finalTypeName) + "\"\n") ;

					// Owner, organization and project lines are each omitted when their value is
					// null or empty.
					if(null != vOwner && 
					vOwner.length() > 0 ) {

					bw.write("\tV_Owner=" + "\"" + normalize(vOwner) + "\"\n") ;
					} 

					if(null != vOrganization && 
					vOrganization.length() > 0 ) {

					bw.write("\tV_organization=" + "\"" 
							 + normalize(vOrganization) + "\"\n") ;
					} 

					if(null != vProject && 				
					vProject.length() > 0 ) {

					bw.write("\tV_project=" + "\"" + normalize(vProject) + "\"\n") ;
					} 
					
					// Identifier Set
    			                StringList idSetSelectables = new StringList();
			                StringList idSetNames = new StringList();

					String selectname = null;
					
					// The names are copied from DCMappingMngt for the object's own dictionary
					// type, finalTypeName. This can differ from the rule's _typeName, so
					// _idSetSelectable is not used here.
					ArrayList idSet = new ArrayList(DCMappingMngt.getIDSetAttrNameList(finalTypeName));
				  
				if (false == idSet.isEmpty() ) {

					// conversion 
					// from dictionary attr name
					// to vplm selectable name
					
					String  idSetAttrName = null;
			        Iterator it0 = idSet.iterator();
					
					while (it0.hasNext() )  {
						
						idSetAttrName = (String)it0.next();

						selectname = DCMappingMngt.mapVPLMAttrToSelectable(finalTypeName, 
				              idSetAttrName);

						// Names and selectables are added in pairs, keeping both lists
						// index-aligned for the paired walk below.
						if (null != selectname ) {
							idSetSelectables.addElement(selectname);
							idSetNames.addElement(idSetAttrName);
						}
					}

					BusinessObjectWithSelectList busList = null;
					// A separate query fetches only the identifier selectables, for this single
					// object id.
					busList = BusinessObject.getSelectBusinessObjectData(ctx,
							new String[] { bws.getObjectId() }, idSetSelectables);

					BusinessObjectWithSelectItr bwsSetItr =
							new BusinessObjectWithSelectItr(busList);
                    BusinessObjectWithSelect bwsSet = null;

					// Nothing is written when no attribute had a selectable or the query returned
					// no row.
					if (false == idSetNames.isEmpty() && bwsSetItr.next()) {

							bwsSet = bwsSetItr.obj();
					        
							String propValue = null;
			        
							String selKey = null;
							String attrName = null;

							Iterator it1 = idSetNames.iterator();
							Iterator it2 = idSetSelectables.iterator();
							
							// Both iterators advance together. The alignment from the mapping loop
							// ties each value to its attribute name.
							while (it1.hasNext() && it2.hasNext())  {
							  
								attrName = (String)it1.next();
								selKey = (String)it2.next()	;			  
								propValue = bwsSet.getSelectData(selKey);

							    // A matching value is written through getXMLCompatibleString under
							    // BINARYVALUEOF_<name>. For example, attribute "N" becomes
							    // BINARYVALUEOF_N="…". Its explanatory comment is gathered for the
							    // trailer.
							    if (propValue != null && xmlNotCompat.matcher(propValue).find()) {	
										//xml not compatible data format.
										StringBuffer binaryValue = new StringBuffer("\tBINARYVALUEOF_");
										binaryValue.append(attrName);
										binaryValue.append("=\"");
										binaryValue.append(getXMLCompatibleString(propValue,attrName)) ;
										binaryValue.append("\"\n") ;
										bw.write(binaryValue.toString());

										binaryNotCompatComments.append ("\t\n"
										+ getXMLCompatibleComment());
								} else {
									bw.write ("\t" + attrName + 
												"=" + "\"" + normalize(propValue) + "\"\n");	
								}
									
							}							
					} 		

				}
					
					// The attribute block is closed before any gathered binary-value notes are
					// emitted as a single XML comment.
					bw.write ("\t>\n") ;

					if (binaryNotCompatComments.length() > 0 ) {

					  StringBuffer comment = new StringBuffer("\t<!-- ");
					  comment.append (binaryNotCompatComments);
					  comment.append ("\t-->");
					  bw.write (comment.toString());
					  // The shared comment is reset after use, so the next record starts clean.
					  setXMLCompatibleComment("");
					}
					

                if (buildValidSyntax) {
                    endWriteError(bw);
                  }

                // The writer is flushed per record, so records written so far reach the file even
                // if a later one fails.
                bw.flush();
		                }
		                catch (IOException excep) {
		
					// Write failures set code 20 if no code is set yet and are not rethrown, so
					// the method still returns normally.
					if(0 == VPMDataChecker.getGlobalRc()) { 
						VPMDataChecker.setGlobalRc(20);
					} 

						excep.printStackTrace(System.err);
						if(true == VPMDataChecker.getVerboseMode())
						printTime(bw," DCRuleIRPC.writeError for BO setGlobalRc = 20") ;
				      
		                }
				      
			} catch(Exception exce) {

			  // Any other exception, for example from the dictionary or the database, is swallowed
			  // after setting code 54.
			  if(VPMDataChecker.getGlobalRc() == 0) {
					VPMDataChecker.setGlobalRc(54);
			  }      
			
			  exce.printStackTrace(System.err);

			  if(true == VPMDataChecker.getVerboseMode())
				printTime(bw," DCRuleIRPC.writeError for BO setGlobalRc = 54") ;

		    }	
			// This end trace runs after a caught exception but not after the early returns above.
			if(true == VPMDataChecker.getVerboseMode())
				printTime(bw," end DCRuleIRPC.writeError for BO",3);	
	} //end WriteError for BO 
		  
			
	


 protected void writeError(Context ctx, 
			    BufferedWriter bw,
			    RelationshipWithSelect rws) throws VPMDataCheckerException {


    //
    // Build the error identity description.
    // Build the error description.
    //
				
	try {

              String type = rws.getSelectData("type");
              String physicalID =  rws.getSelectData("physicalid"); 
              String lid =  rws.getSelectData("logicalid");
              String mid =  rws.getSelectData("majorid");
              String vOrganization = rws.getSelectData("organization");
              String vProject = rws.getSelectData("project");
              String vOwner = rws.getSelectData("owner");
			  // Read up front, because it becomes the key line when the relationship type has no
			  // identifier-set attributes.
			  String extId =  rws.getSelectData(EXTID_ATT_PLMINSTANCE) ;  

  	   // The relationship type is mapped to the dictionary first. An unmapped type returns before
  	   // the ids are even checked.
  	   IVPLMCoreDictionaryType dicoType =
                 		           	DCMappingMngt.mapM1Rel(type);
		if (null == dicoType) {
		
			if(true == VPMDataChecker.getVerboseMode())
		           printTime(bw,"DCRuleIRPC.writeError for RELATIONSHIP: No mapping found "
				   	+ "for type "
					+ type) ;
				   					
			return;
		}
			 
		String tmptype = dicoType.getName(VPMDataChecker.getCtx());

		String dicoModelerName =
		    		dicoType.getModeler(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx()) ;
                 		  String modelerAndType = 
		     	dicoModelerName + "/" + dicoType.getName(VPMDataChecker.getCtx());

              // As in the object overload, an empty id means no record and no count. Here the
              // trace goes to standard output.
              if ( 0 == physicalID.length() ||
	                   0 == lid.length()
	                   ||
	                   0 == mid.length()
	                  ) {

	                if ( true == VPMDataChecker.getVerboseMode()) 
                                System.out.println("Physicalid or LogicalID "
	                                       + "not valuated.... Check the user "
	                                       + "privileges !!!");
					
			                return;
		     }

                 		PLMID plmid = new PLMID (modelerAndType,
		                    	                  physicalID,
		                    	                  lid,
		                    	                  physicalID);
				    
		    
		    try {
				bw.write(" ");
				StringBuffer binaryNotCompatComments = new StringBuffer();
                                setXMLCompatibleComment("");
				// Unlike the object overload, the start and end wrappers are always written, and
				// there is no ExpectedValue line.
				startWriteError(bw);
			        oneMoreErrorFound();

                               bw.write("\tPLMID=" + "\"" + plmid.toPLMQLFormat() + "\"\n") ;
				bw.write("\tTYPE=" + "\"" + normalize(tmptype) + "\"\n") ;

			if(null != vOwner && 
							vOwner.length() > 0 ) {

							bw.write("\tV_Owner=" + "\"" + normalize(vOwner) + "\"\n") ;
						} 

						if(null != vOrganization && 
							vOrganization.length() > 0 ) {

							bw.write("\tV_organization=" + "\"" 
							+ normalize(vOrganization) + "\"\n") ;
						} 

						if(null != vProject && 				
							vProject.length() > 0 ) {

							bw.write("\tV_project=" + "\"" + normalize(vProject) + "\"\n") ;
							
						} 
	    
			    // Internal identifier set attributes : 
			    // Creates on the fly the selectable.
					// Identifier Set
    			        StringList idSetSelectables = new StringList();
				        StringList idSetNames = new StringList();
    					String selectname = null;
					
				        // The names come from the relationship's own dictionary type, tmptype, not
				        // the rule's type.
				        ArrayList idSet = new ArrayList(DCMappingMngt.getIDSetAttrNameList(tmptype));
					        
						// When the name list is empty, the else branch below writes PLM_ExternalID
						// instead, omitted if empty. A non-empty name list whose attributes all
						// lack selectables writes no key line at all.
						if (false == idSet.isEmpty() ) {
						
						// conversion 
						// from dictionary attr name
						// to vplm selectable name
					
						String  idSetAttrName = null;
						Iterator it0 = idSet.iterator();
					
						while (it0.hasNext() )  {
						
							idSetAttrName = (String)it0.next();

							selectname = DCMappingMngt.mapVPLMAttrToSelectable(tmptype, idSetAttrName);

							if (null != selectname ) {
								idSetSelectables.addElement(selectname);
								idSetNames.addElement(idSetAttrName);
							}
						}

						RelationshipWithSelectList relList = null;
						// The identifier values are fetched again by the relationship id found
						// through getSelectData("id").
						relList = Relationship.getSelectRelationshipData(ctx,
								new String[] { rws.getSelectData("id")}, idSetSelectables);

						RelationshipWithSelectItr relSetItr = new RelationshipWithSelectItr(relList);
						RelationshipWithSelect relSet = null;

						// Values are written only if some attribute had a selectable and the query
						// returned a row.
						if (false == idSetNames.isEmpty() && relSetItr.next()) {

							relSet = relSetItr.obj();

							String propValue = null;
			        
							String selKey = null;
							String attrName = null;

							Iterator it1 = idSetNames.iterator();
							Iterator it2 = idSetSelectables.iterator();

							while (it1.hasNext() && it2.hasNext()) {
								attrName = (String)it1.next();
								selKey = (String)it2.next()	;			  
								propValue = relSet.getSelectData(selKey);

				                               // The same binary encoding is used as for objects:
				                               // BINARYVALUEOF_<name> plus a gathered comment.
				                               if (propValue != null && xmlNotCompat.matcher(propValue).find()) {

									        //xml not compatible data format.
									       StringBuffer binaryValue = new StringBuffer("\tBINARYVALUEOF_");
									       binaryValue.append(attrName);
									       binaryValue.append("=\"");
									       binaryValue.append(getXMLCompatibleString(propValue,attrName)) ;
									       binaryValue.append("\"\n") ;
									       bw.write(binaryValue.toString());

									       binaryNotCompatComments.append ("\t\n"
									       + getXMLCompatibleComment());
									   } else { 
										    bw.write ("\t" + attrName + 
												"=" + "\"" + normalize(propValue) + "\"\n");	
									   }								
									
								} // while
						}
					} else {
						
						// Key attribute : PLM_ExternalID
										if (null != extId && 
											0 !=extId.length()) {
											// The external ID gets the same treatment, with the
											// fixed name PLM_ExternalID in both the line and the
											// comment lookup.
											if (xmlNotCompat.matcher(extId).find()) {
																				
												StringBuffer binaryValue = new StringBuffer("\tBINARYVALUEOF_");
												binaryValue.append("PLM_ExternalID");
												binaryValue.append("=\"");
												binaryValue.append(getXMLCompatibleString(extId,"PLM_ExternalID")) ;
												binaryValue.append("\"\n") ;
												bw.write(binaryValue.toString());
			
												binaryNotCompatComments.append ("\t\n"
												+ getXMLCompatibleComment());
												
											} else {
			
												bw.write("\tPLM_ExternalID=" + "\"" + normalize(extId) + "\"\n") ;
										}
									}
                                        }
										
		                // The block is closed, then any gathered notes are written and the shared
		                // comment is cleared.
		                bw.write("\t>\n") ;
		
		    		if (binaryNotCompatComments.length() > 0 ) {
					StringBuffer comment = new StringBuffer("\t<!-- ");
					comment.append (binaryNotCompatComments);
					comment.append ("\t-->");
					bw.write (comment.toString());
					setXMLCompatibleComment("");
			    	}

              // The end wrapper and the flush complete each relationship record, just as for
              // objects.
              endWriteError(bw);
		      bw.flush();
		    }
		    catch (IOException excep) {
				
		    // A write failure sets code 20 if unset and is not rethrown.
		    if(0 == VPMDataChecker.getGlobalRc()) { 
		      	VPMDataChecker.setGlobalRc(20);
		    } 

			excep.printStackTrace(System.err);
			if(true == VPMDataChecker.getVerboseMode())
				System.out.println("DCRuleIRPC.writeError for RELATIONSHIP setGlobalRc = 20") ;

		     }
	      } catch(Exception exce) {

		// Code 53 here, unlike 54 in the object overload, shows which writer failed first.
		if(VPMDataChecker.getGlobalRc() == 0) {
		   VPMDataChecker.setGlobalRc(53);
		} 

		exce.printStackTrace(System.err);
		if(true == VPMDataChecker.getVerboseMode())
			System.err.println("DCRuleIRPC.writeError for RELATIONSHIP setGlobalRc = 53") ;
	      }
	} //end WriteError for Relationship

}// end of class DCRuleIRPC
