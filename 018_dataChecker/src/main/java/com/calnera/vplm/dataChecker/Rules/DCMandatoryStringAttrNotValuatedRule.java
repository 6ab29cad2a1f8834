/*
 * Finds business objects whose mandatory attribute has an empty value and, in correction mode,
 * writes a value back into such an attribute. initAttrLists walks the dictionary and builds
 * comma-joined lines of the form type,selectable,attributeType,attributeName. check reads those
 * lines, maps each VPLM type to its M1 database type through the class mapping, queries for
 * objects whose selectable is empty, and hands each hit to writeError, which writes one error
 * entry. fix reads TYPE, ATTRIBUTE and VALUE from one error entry, finds the object by physical id
 * and sets the attribute. init must run before check so that the lists are filled.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryAttribute;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryModeler;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * This class is responsible for implementing the detection and fixing
 * methods for mandatory attributes that are not valuated.
 * This class inherits of <B>DCRuleIRPC</B> and 
 * implements the interface <B>IDCRule</B>.
 */
public class DCMandatoryStringAttrNotValuatedRule extends DCRuleIRPC implements IDCRule
{

	/**
	 * Names of every dictionary type seen by initAttrLists. The list is replaced only when that
	 * scan finds at least one type.
	 */
	public List _vplmTypeList=new ArrayList();
	/**
	 * Lines of the form type,selectable,attributeType,attributeName for the attributes that check
	 * tests. check splits each line on commas and skips any line that does not have exactly four
	 * fields.
	 */
	public List _vplmMandatoryAttrList = new ArrayList();
	/**
	 * Same line format as the mandatory list plus a trailing ",mandatory=true|false" field, kept
	 * for every attribute that maps to a non-empty selectable.
	 */
	public List _vplmFullAttrList = new ArrayList();
	
	private static final short NB_OBJECTS = 200;
	

	/**
	 * Stores the name and the type, runs the parent initialisation, then fills the attribute
	 * lists, so initAttrLists reads the inherited dictionary manager only after super.init() has
	 * run.
	 */
	public void init(String name_i, String typeName_i, boolean indexed_i)throws VPMDataCheckerException {
		this.setErrorName(name_i);
		this.setTypeName(typeName_i);
		super.init();
		initAttrLists();
	}
      
	/**
	 * Returns null whatever name was given to init, because that name goes only to setErrorName.
	 */
	public String getErrorName(){
		return null ;
	}


	/**
	 * Detect all objects which have a missing mandatory attribute value. 
	 *
	 * @param context [in] The ENOVIA context used
	 * @param writer [in] The object used to write in the output file.
	 * @exception VPMDataCheckerException
	 */
	public void check (Context context, BufferedWriter writer) throws VPMDataCheckerException 
	{	

   
		// A missing writer stops the check. The global return code becomes 12 only if no earlier
		// error has already set one.
		if ( null == writer ) 
		{
			if ( 0 == VPMDataChecker.getGlobalRc() ) 
			{
				VPMDataChecker.setGlobalRc(12);
			}
			throw new VPMDataCheckerException ("no file opened for writing");
		}

		if ( true == VPMDataChecker.getVerboseMode() ) 
		{
			printTime(writer," start check");
		}
		
		// This is the list filled by initAttrLists. If that scan found no mandatory attributes the
		// list is empty and the loop below does nothing.
		List vplmMandatoryAttrList = getVplmMandatoryAttrList();
		if ( true == VPMDataChecker.getVerboseMode() ) 
		{
			printTime(writer," end getVplmMandatoryAttrList");
		}
		ListIterator vplmMandatoryAttrListItr = vplmMandatoryAttrList.listIterator();
		if ( true == VPMDataChecker.getVerboseMode() ) 
		{
			printTime(writer," end vplmMandatoryAttrList.listIterator");
		}
		IVPLMCoreDictionary dicoTmp = _dicoMgr.getDictionary();
		String m1TypeName = "";
		String vplmTypeName = "";
		// The same select list is used for every query. writeError expects type, physicalid,
		// logicalid and majorid among the selected values of each result.
		StringList select = getDetectSelectList();

				// A non-empty DC_ODT_TNR environment variable switches the loop to the narrowed
				// test mode handled below.
				String swDCTestMode_TNR = System.getenv("DC_ODT_TNR");

		if ( true == VPMDataChecker.getVerboseMode() ) 
		{
			printTime(writer," before while vplmMandatoryAttrListItr loop");
		}
		while( vplmMandatoryAttrListItr.hasNext() )
		{
			// each line is: type,selectable,attribute type,attribute name
			String[] vplmMandatoryAttrLine = vplmMandatoryAttrListItr.next().toString().split(",");
			
			// Lines that do not split into exactly four fields are ignored, so an attribute name
			// containing a comma would never be checked.
			if ( vplmMandatoryAttrLine.length != 4 ) 
			{							
					continue;
			}
			vplmTypeName=vplmMandatoryAttrLine[0].toString();
			
			if ( null == vplmTypeName || vplmTypeName.length() == 0 ) 
			{
				continue;
			}
				String ATTRIBUTE_SELECTABLE = vplmMandatoryAttrLine[1].toString();  // Corresponding PLM attribute
				String VPLM_ATTR_NAME=vplmMandatoryAttrLine[3].toString();  // Corresponding PLM attribute
				String stringValOnly = vplmMandatoryAttrLine[2].toString();
				String truncated = "";

				if ( 0 < stringValOnly.indexOf("String")  && 0 < stringValOnly.indexOf("Date") && 0 < stringValOnly.indexOf("Binary")) {
					continue;
				}

		// Matches objects whose selectable is empty, because not (x != '') holds exactly when x
		// equals ''. For a selectable S the clause reads ( not (S != '' )).
		String whereClause = "( not (" + ATTRIBUTE_SELECTABLE + " != '' ))";


		// In test mode only the V_PlantCode attribute of ENOSAM2_Part is checked, and only on
		// objects whose name starts with the variable's value. Every other line is skipped. With
		// DC_ODT_TNR=abc the clause becomes ( name ~= 'abc*') AND (not (S !='' )).
		if ( null != swDCTestMode_TNR && swDCTestMode_TNR.length() > 0) 
				{

					// only handle the "V_PlantCode" attribute of "ENOSAM2_Part" objects
					if ( true == VPLM_ATTR_NAME.matches("V_PlantCode") && true == vplmTypeName.matches("ENOSAM2_Part") ) 
					{

						// we only want to handle objects referencing "this" design
						whereClause = "( name ~=  '" + swDCTestMode_TNR + "*') AND  (not (" + ATTRIBUTE_SELECTABLE + " !='' ))";
					}
					else
					{
						// just loop round again
						continue;
					}
				}

		if ( true == VPMDataChecker.getVerboseMode() ) 
		{
			printTime(writer, "whereClause=>" + whereClause + "<=");
		}


		// The type name is overwritten for each line that gets this far, so after the loop it
		// holds the last such type.
		setTypeName(vplmTypeName);

		// A type unknown to the dictionary, or a type with no entity mapping, is skipped without
		// output, and the loop goes on with the next line.
		IVPLMCoreDictionaryType dicoType = dicoTmp.getType(VPMDataChecker.getCtx(),vplmTypeName);
			
		if(dicoType == null )
		{
			StringBuffer msg = new StringBuffer("The dictype is null for vplmTypeListItr = ");
			msg.append(vplmTypeName);
			continue;
		}

		Mapping mapping = _mappingManager.getEntityMapping(VPMDataChecker.getCtx(),dicoType);
		if( mapping == null )
		{
			StringBuffer msg = new StringBuffer("The Entity named ");
			msg.append(dicoType.getName(VPMDataChecker.getCtx()));
			msg.append(" is not mapped in Matrix Database !!!!");
			continue;
		}
		
		// Only pattern 0, the class mapping, is handled. Any other pattern value falls out of the
		// switch, so the line produces no query.
		int mapping_pattern = mapping.getPattern(VPMDataChecker.getCtx());
		switch ( mapping_pattern ) 
		{
			case 0 :			// class mapping pattern
				// The query filters on the M1 type name, not on the VPLM type name from the list
				// line.
				m1TypeName = ((Mapping_VPLM_CLASS)mapping).getM1Type(VPMDataChecker.getCtx()).getName();
				if ("VPLM_CLASS".equals("VPLM_CLASS"))
				{

					QueryIterator itr = null;
					Query query = null;
					
					try {
							
							query = new Query();
							query.setBusinessObjectType(m1TypeName);
							
							query.setWhereExpression(whereClause);


					if ( true == VPMDataChecker.getVerboseMode() ) 
					{
						System.err.println("M1typeName =" + m1TypeName + "  whereClause=" + whereClause + " ,vplmAttributeName=" + VPLM_ATTR_NAME);
					}
					// A read transaction is started. If none is active afterwards, one more start
					// is tried. If that also fails, the context is shut down, return code 22 is
					// recorded if none is set, and a MatrixException with a resources warning is
					// thrown. The catch below wraps that exception.
					startReadTransaction(context);

					if ( false == context.isTransactionActive() ) 
					{				
						context.start(false);
						if ( true == VPMDataChecker.getVerboseMode() ) 
						{
							printTime(writer,"context.start(false) BIS",3);
						}
						if ( false == context.isTransactionActive() ) 
						{
							if ( (null != context) || ( context.isConnected() )) 
							{
								context.shutdown();
							}
							// Nulling the local context stops the finally block from calling
							// resume on a context that has been shut down.
							context = null;
							if ( 0 == VPMDataChecker.getGlobalRc() )
							{
								VPMDataChecker.setGlobalRc(22);
							}
							MatrixException tmp = new MatrixException();
							tmp.addMessage("**************************************************************************\n");
							tmp.addMessage("****** WARNING: Application server resources may be too low!!       ******\n");
							tmp.addMessage("****** WARNING: It is impossible to start a new transaction.        ******\n");
							tmp.addMessage("****** WARNING: Try to increase application server init parameters. ******\n");
							tmp.addMessage("**************************************************************************\n");
							tmp.printStackTrace();
							throw(tmp);
						}
					}


					if ( true == VPMDataChecker.getVerboseMode() ) 
					{
						printTime(writer," before queryIterator = query.getIterator");
					}

					// Results come back in pages of PAGE_SIZE_FOR_ITER objects. Each result row
					// goes to writeError with the attribute name from the list line.
					itr = query.getIterator(context,select,PAGE_SIZE_FOR_ITER);	
					if ( true == VPMDataChecker.getVerboseMode() ) 
					{
						printTime(writer," after  queryIterator = query.getIterator");
					}
				
									

					while( itr.hasNext() ) 
					{
						if ( true == VPMDataChecker.getVerboseMode() ) 
						{
							printTime(writer," into  while(queryIterator.hasNext())",2);
						}
						this.writeError(context,writer
							,(itr.next())
							, VPLM_ATTR_NAME
							);

					}
					// Close Iterator
					if( itr != null )
					{
						// Closing the iterator here and nulling the reference keeps the finally
						// block from closing it a second time.
						itr.close();
						itr = null;
					}
					}
					catch( MatrixException e ) 
					{
    					// A database error records return code 26 if none is set and is rethrown
    					// as VPMDataCheckerException. That ends the whole check, not just the
    					// current line.
    					if ( 0 == VPMDataChecker.getGlobalRc() ) 
    					{
    						VPMDataChecker.setGlobalRc(26);
    					}
						e.printStackTrace(System.err);
						throw( new VPMDataCheckerException(e.getMessage()));
					}
					catch(VPMDataCheckerException e)
					{
						// Errors raised while writing entries also record 26 if none is set, then
						// propagate unchanged.
						if (0 == VPMDataChecker.getGlobalRc())
							VPMDataChecker.setGlobalRc(26);
						throw(e);
					}
					finally
					{
						// Runs on success and on failure. It closes a still-open iterator and
						// calls resume on the context. A MatrixException here also records 26, and
						// because it is thrown from finally it replaces any exception already in
						// flight.
						try
						{
							if( itr != null )
							{
								itr.close();
								itr = null;
							}
							if (null  != context) 
							{
								context.resume();
							}
						}
						catch( MatrixException e ) 
						{
    						if ( 0 == VPMDataChecker.getGlobalRc() ) 
    						{
    							VPMDataChecker.setGlobalRc(26);
    						}
							e.printStackTrace(System.err);
							throw( new VPMDataCheckerException(e.getMessage()));
						}
					}
				}
				break;
		}
		}

		if ( true == VPMDataChecker.getVerboseMode() ) 
		{
			printTime(writer," end check");
		}
	}
	
	/**
	 * Reports one object. It maps the object's M1 type back to a VPLM type and skips PLMLOGEntity
	 * instances and objects that lack any of the three ids. Otherwise it writes one entry with
	 * PLMID, TYPE, ATTRIBUTE and an empty VALUE, and counts it through oneMoreErrorFound.
	 */
	protected void writeError( Context context	
										,BufferedWriter writer
										, BusinessObjectWithSelect info
										, String vplmAttributeName
								)throws VPMDataCheckerException 
	{
		try 
		{
	
			String m1Type = info.getSelectData("type")          ;
			
			String pid = info.getSelectData("physicalid")    ;
			String logicalid  = info.getSelectData("logicalid")  ;
			String majorid  = info.getSelectData("majorid")  ;

			// The reported type is derived from the object's own M1 type read from the database,
			// not from the list line that produced the query.
			IVPLMCoreDictionaryType dicoType = DCMappingMngt.mapM1Type(m1Type);
			String vplmType = dicoType.getName(VPMDataChecker.getCtx());

			// Do not check PLMLOGEntity instances... 
			String nsVplmType =normalize(vplmType);
			// The comparison is made on the normalized name and ignores case.
			if ( true == nsVplmType.equalsIgnoreCase("PLMLOGEntity") ) 
			{
				return; // skip output of PLMLOGEntity
			}

			// fullType joins the modeler name and the type name with "/", for example "M/T" for
			// modeler M and type T, and becomes the first part of the PLMID.
			String fullType = dicoType.getModeler(VPMDataChecker.getCtx()).getName(VPMDataChecker.getCtx()) + 
													"/" + 
													 dicoType.getName(VPMDataChecker.getCtx());

			// If physicalid, logicalid or majorid is empty, no PLMID can be built. The object is
			// then skipped without counting an error, and the verbose message points to user
			// privileges.
			if ( 0>=pid.length() ||
					 0>=logicalid.length() || 
				 0>=majorid.length() 

				) {
					if ( true == VPMDataChecker.getVerboseMode() ) 
					{
						System.out.println("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!" );
					}
					return;


			}
	
			PLMID plmId = new PLMID(fullType,pid,logicalid,majorid);

	  
	
			// write the entry to the output file
			if ( true == VPMDataChecker.getVerboseMode() ) 
			{
				printTime(writer," writeError before writer.write",2);
			}
			// The leading space and the start and end calls frame each entry. VALUE is written
			// empty here, while fix takes the VALUE of an error entry as the value to set.
			writer.write(" ");
			oneMoreErrorFound();
			startWriteError(writer);
			writer.write("    PLMID=\"" + plmId.toPLMQLFormat() + "\"\n");
			writer.write("    TYPE=\"" + normalize(vplmType) + "\"\n");
			writer.write("    ATTRIBUTE=\"" + normalize(vplmAttributeName) + "\"\n");
			writer.write("    VALUE=\"" +  "\"\n");
			writer.write("  >\n");
			endWriteError(writer);
			if ( true == VPMDataChecker.getVerboseMode() ) 
			{
				printTime(writer," writeError after endWriteError",2);
			}
		}
		catch( IOException e) 
		{
			// A write failure records return code 20 if none is set and is rethrown with the
			// IOException as its cause.
			if ( 0 == VPMDataChecker.getGlobalRc() ) 
			{
				VPMDataChecker.setGlobalRc(20);
			}
			e.printStackTrace(System.err);
			throw ( new VPMDataCheckerException("DCMandatoryStringAttrNotValuatedRule: writeError: setGlobalRc(20)",e));
		}
	}

	/** 
     * This method is call when -correct option is set to "true".
     * It sets the attribute of the error entry to the value of the error entry.
     * @param context [IN] : The enovia context object used
     * @param error [IN] : The object which contains  the error entry  information.
     * @see com.calnera.vplm.dataChecker.DCError
	 * @exception VPMDataCheckerException
	 */
	public void fix (Context context, DCError error) throws VPMDataCheckerException 
	{
		// An error entry with no fields is ignored.
		Hashtable hashError = error.hashError;
		if (true == hashError.isEmpty())
			return;

		String vplmTypeName = (String )hashError.get("TYPE");
		String VPLM_ATTR_NAME = (String )hashError.get("ATTRIBUTE");
		String VPLM_ATTR_VALUE = (String ) hashError.get("VALUE");
		
		// The selectable is recomputed from TYPE and ATTRIBUTE, so fix works from the error entry
		// alone and not from the lists built by initAttrLists.
		String ATTRIBUTE_SELECTABLE =DCMappingMngt.mapVPLMAttrToSelectable(vplmTypeName ,VPLM_ATTR_NAME);	
		String whereClause="";

		IVPLMCoreDictionary dicoTmp = _dicoMgr.getDictionary();

		IVPLMCoreDictionaryType dicoType = dicoTmp.getType(VPMDataChecker.getCtx(),vplmTypeName);
				
		// An unknown type or an unmapped entity ends fix with no change and no output.
		if(dicoType == null )
		{
			StringBuffer msg = new StringBuffer("The dictype is null: vplmType= " + vplmTypeName + " , attributeName=" + VPLM_ATTR_NAME + "  , attributeName=" + VPLM_ATTR_NAME);
			return;
		}
	
		Mapping mapping = _mappingManager.getEntityMapping(VPMDataChecker.getCtx(),dicoType);
		if( mapping == null )
		{
			StringBuffer msg = new StringBuffer("The Entity named ");
			msg.append(dicoType.getName(VPMDataChecker.getCtx()));
			msg.append(" is not mapped in Matrix Database !!!!");
			return;
		}
		
		String m1TypeName = "";
		// As in check, only class mapping pattern 0 is handled. Any other pattern leaves the
		// object untouched.
		int mapping_pattern = mapping.getPattern(VPMDataChecker.getCtx());
		
		switch ( mapping_pattern ) 
		{
			case 0 :			// class mapping pattern
				
				m1TypeName = ((Mapping_VPLM_CLASS)mapping).getM1Type(VPMDataChecker.getCtx()).getName();
				if ("VPLM_CLASS".equals("VPLM_CLASS"))
				{
		
					try
					{
						// formatSelectable turns the selectable into the name passed to
						// setAttributeValue or to mod bus. An empty result ends fix without
						// changing anything.
						String value = DCMappingMngt.formatSelectable(ATTRIBUTE_SELECTABLE);
						if (value.length() == 0) 	// PhysicalID or LogicalId is not valuated 
													// => impossible to check BIS
						{
							if ( true == VPMDataChecker.getVerboseMode() ) 
							{
								System.out.println("Physicalid or Logicalid not valuated for: TYPE= " + vplmTypeName + " ,ATTRIBUTE= " +  VPLM_ATTR_NAME);
							}
							return;
						}

						MQLCommand cmd = null;
						// Only the physical id from the entry's PLMID is used to find the object,
						// and only within the mapped M1 type.
						PLMID plmid = new PLMID(error.PLMID);

						whereClause = "physicalid == '" + plmid.getPid() + "'";
						if ( ( true == VPMDataChecker.getVerboseMode() ) 
						&& (VPMDataChecker.getTraceLevel() > 1)
						) 
						{
							System.out.println("DCAttrNoValueRule:fix whereExp=" + whereClause);
						}
						// The write transaction is started before the query. commitWithCheck in
						// the finally block runs whether or not an object was found or changed.
						startWriteTransaction(context);
				
						BusinessObjectList results = null;
					
						Query query = new Query();
						query.setBusinessObjectType(m1TypeName);
						query.setWhereExpression(whereClause);


						results = query.evaluate(context);
					
						// When no object matches, nothing is changed. When several objects match,
						// only the first is modified.
						if ( false == results.isEmpty() ) 
						{
							BusinessObject busobj = results.firstElement();
							busobj.open(context);
							String oid = busobj.getObjectId();
							boolean isModOK = true;

							// Non-basic selectables are set as attributes through the business
							// object. Basic ones go through an MQL mod bus command, with the
							// object id, the formatted name and the value bound to $1, $2 and $3.
							if ( false == DCMappingMngt.isBasicSelectable(ATTRIBUTE_SELECTABLE)) 
							{								
								busobj.setAttributeValue(context, value, VPLM_ATTR_VALUE);
							}
							else 
							{
			  					cmd = new MQLCommand();
			  		  			cmd.open(context);

			  		  			String[] args = new String[3];
			  		  			args[0] = oid;
			  		  			args[1] = value;
	      						args[2] = VPLM_ATTR_VALUE;
	

								// A false result or any error text counts as failure. Return code
								// 23 is recorded if none is set and the failed command is printed,
								// but fix still returns normally.
								if ( true != cmd.executeCommand(context,"mod bus $1 $2 $3 ",args) || cmd.getError().length() != 0) 
								{
			  						cmd.close(context);
			  						isModOK = false;
			  						if ( 0 == VPMDataChecker.getGlobalRc() ) 
			  						{
			  							VPMDataChecker.setGlobalRc(23);
			  						}
			  						System.err.println("mod bus " + oid 
		  										+ " " + value
		  										+ " " + VPLM_ATTR_VALUE
		  										+ " has FAILED");
			  						System.err.println(cmd.getError().trim());
			  					}
			  				  cmd.close(context);
							}
	  		  				if ( ( true  == VPMDataChecker.getVerboseMode() ) 
	  				  		   && ( true == isModOK ) ) 
	  		  				{
  		  						System.err.println("mod bus " + oid 
  		  										+ " " + value
	  				  								+ " " + VPLM_ATTR_VALUE);
	  		  				}
						}	  			
					}
					catch (MatrixException e ) 
					{
    					// Database errors record return code 10 if none is set. A failing commit
    					// records 30, and because it is thrown from finally it replaces any
    					// earlier exception.
    					if ( 0 == VPMDataChecker.getGlobalRc() ) 
    					{
    						VPMDataChecker.setGlobalRc(10);
    					}
						e.printStackTrace(System.err);
						throw( new VPMDataCheckerException(e.getMessage()));
					}
					finally
					{
						try
						{
							if( null  != context )
							{
								context.commitWithCheck();
							}
						}
						catch( MatrixException e ) 
						{
    						if ( 0 == VPMDataChecker.getGlobalRc() ) 
    						{
    							VPMDataChecker.setGlobalRc(30);
    						}
							e.printStackTrace(System.err);
							throw( new VPMDataCheckerException(e.getMessage()));
						}
						
					}
				}
				break;
		}

	}

  
/** 
   * This method initialises the list of vplm types, the list of mandatory
   * attributes to check and the full list of mapped attributes.
	 * @exception VPMDataCheckerException
   */

	public void initAttrLists() throws VPMDataCheckerException{
		/*
		Mode d'emploi pour rechercher tous les objets pour un type donné ou un type abstrait
		*/

		IVPLMCoreDictionary _dico;
		List modelerList ;
		List typeList ;
		List attrList ;

		// Walks every modeler, every type of each modeler and every attribute of each type,
		// building both lists in one pass.
		_dico = _dicoMgr.getDictionary();
		modelerList = _dico.getModelers(VPMDataChecker.getCtx());
		IVPLMCoreDictionaryModeler modeler = null;
		IVPLMCoreDictionaryType type = null;
		IVPLMCoreDictionaryAttribute attr = null;

		boolean noBasicMappingMode = false;

        // In no-basic-mapping mode the id and project attributes are matched by the names
        // physicalid, logicalid and project, otherwise by PHYSICALID, LOGICALID and V_project. The
        // comparison ignores case, so both spellings of each id name match the same attributes.
        noBasicMappingMode = _dico.isNoBasicMappingMode();
		
		 /*
		  * Begin
		   * Boucle magique pour récupérer toutes les instances des modeles et des objets
		   */
		ListIterator iter = modelerList.listIterator();
		List typeNames = new ArrayList();

		List mandParts = new ArrayList(); 

		List fullAttrList = new ArrayList(); 

		while(iter.hasNext())
		{
			modeler = (IVPLMCoreDictionaryModeler)iter.next();
			typeList = modeler.getTypes(VPMDataChecker.getCtx());

			ListIterator itr = typeList.listIterator();
			while(itr.hasNext())
			{
				type = (IVPLMCoreDictionaryType)itr.next();

				// Every type name is kept, including types that have no mapped attributes.
				typeNames.add(type.getName(VPMDataChecker.getCtx()));

				attrList = type.getAttributes(VPMDataChecker.getCtx());

				ListIterator i =  attrList.listIterator();

				while ( i.hasNext() ) {
						attr = (IVPLMCoreDictionaryAttribute) i.next();
						String ATTRIBUTE_SELECTABLE = "";

					ATTRIBUTE_SELECTABLE =DCMappingMngt.mapVPLMAttrToSelectable(type.getName(VPMDataChecker.getCtx()),attr.getName(VPMDataChecker.getCtx()));	
	

							// Attributes with a null or empty selectable have no database
							// counterpart, so they go into neither list.
							if (null != ATTRIBUTE_SELECTABLE &&  ATTRIBUTE_SELECTABLE.length() > 0) {
								

								// An attribute is checked if it is mandatory and its attribute
								// type is exactly "String". It is also checked if it is one of the
								// id or project attributes, whatever its type or mandatory flag.
								// For type T, selectable S, type String and name N the line is
								// "T,S,String,N".
								if ( 
										(true==attr.isMandatory(VPMDataChecker.getCtx()) && attr.getAttributeType(VPMDataChecker.getCtx()).compareTo("String") == 0)
										||  0 == attr.getName(VPMDataChecker.getCtx()).compareToIgnoreCase(noBasicMappingMode ? "physicalid" : "PHYSICALID" ) 
										||  0 == attr.getName(VPMDataChecker.getCtx()).compareToIgnoreCase(noBasicMappingMode ? "logicalid" : "LOGICALID" ) 
										||  0 == attr.getName(VPMDataChecker.getCtx()).compareToIgnoreCase(noBasicMappingMode ? "project" : "V_project" ) 
										) 
								{
									mandParts.add(type.getName(VPMDataChecker.getCtx())+","+ATTRIBUTE_SELECTABLE+","+attr.getAttributeType(VPMDataChecker.getCtx())+","+attr.getName(VPMDataChecker.getCtx()));
							
								}
								// Every mapped attribute is recorded here, for example
								// "T,S,String,N,mandatory=true".
								fullAttrList.add(type.getName(VPMDataChecker.getCtx())+","+ATTRIBUTE_SELECTABLE+","+attr.getAttributeType(VPMDataChecker.getCtx())+","+attr.getName(VPMDataChecker.getCtx())+",mandatory="+attr.isMandatory(VPMDataChecker.getCtx()));
							}	
					}
			 }
		}    	

				// Each list is replaced only when it is non-empty, so a scan that finds nothing
				// leaves the earlier list, or the initial empty list, in place.
				if ( 0 < typeNames.size() ) 
				{
					setVplmTypeList( typeNames );
				}


				if ( 0 < fullAttrList.size() ) 
				{
					setFullVplmAttrList( fullAttrList );
				}

				if ( 0 < mandParts.size() ) 
				{
					setVplmMandatoryAttrList( mandParts );
				}
	
		// At verbose mode with a trace level above 2, both lists are printed with one line per
		// entry.
		if ( ( true == VPMDataChecker.getVerboseMode() ) && (VPMDataChecker.getTraceLevel() > 2) ) 
		{
			ListIterator mandatoryAttributeItr =  mandParts.listIterator();

			while (mandatoryAttributeItr.hasNext()) {

					StringBuffer msg = new StringBuffer("MANDATORY ATTRIBUTE: "); 
					
					msg.append(mandatoryAttributeItr.next().toString());
	  		  		System.out.println(msg.toString() );
  			}

			ListIterator attributeItr=  fullAttrList.listIterator();
			while (attributeItr.hasNext()) {

					StringBuffer msg = new StringBuffer("FULL ATTRIBUTE: "); 
					msg.append(attributeItr.next().toString());

	  		  		System.out.println(msg.toString() );
  			}

		}

	}




	/** 
	   * Set vplm type list, contains concrete type for attributes detection.
	   * @param type_i a list of vplm type.
	   */
	public void setVplmTypeList(List type_i){
		// The list is stored by reference, so later changes the caller makes to it are seen by
		// check.
		_vplmTypeList = type_i;
	}
	
	public List getVplmTypeList(){
		return _vplmTypeList;
	}

	public void setVplmMandatoryAttrList(List type_i){
		_vplmMandatoryAttrList = type_i;
	}
	
	/**
	 * Returns the stored list itself; check iterates it directly, so it should not be modified
	 * during a check.
	 */
	public List getVplmMandatoryAttrList(){
		return _vplmMandatoryAttrList;
	}


	public void setFullVplmAttrList(List type_i){
		_vplmFullAttrList = type_i;
	}
	
	public List getFullVplmAttrList(){
		return _vplmFullAttrList;
	}

}
