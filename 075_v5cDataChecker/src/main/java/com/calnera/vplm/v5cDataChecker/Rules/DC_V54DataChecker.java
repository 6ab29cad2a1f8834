/*
 * Detects VPLM objects that a configurable filter says must be migrated, and later applies that
 * migration to one object. The error name given to init is passed to the parent, and check and fix
 * key the V5CUtils singleton (the rule property file and query helpers) on the inherited
 * _errorName. check opens a read transaction and finds mapping objects and their coexistence
 * pairs. It creates the filter class named by V5CFilter_Class and, for each pair, calls init,
 * isVPLMObject_to_Migrate, then flush; every object to migrate gets a DCError line in the writer
 * and a report entry. fix reads the physical id from a DCError, migrates that object in a write
 * transaction, and then commits or aborts it.
 */
package com.calnera.vplm.v5cDataChecker.Rules;

import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRuleIRPC;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.v5cDataChecker.API.IV5CFilter;
import com.calnera.vplm.v5cDataChecker.Utils.V5CCoexistenceObjectPair;
import com.calnera.vplm.v5cDataChecker.Utils.V5CReportMgt;
import com.calnera.vplm.v5cDataChecker.Utils.V5CUtils;
import com.calnera.vplm.v5cDataChecker.Utils.V5C_CheckerException;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * @description The supporting class of the rule DC_V54DataChecker
 * 
 */
public class DC_V54DataChecker extends DCRuleIRPC implements IDCRule{
	
 /**
  * Logger shared with the rest of the package. fix compares its level by equality, so it needs
  * this logger's own level to be set.
  */
 private final Logger _log = Logger.getLogger("com.calnera.vplm.v5cDataChecker");

 /**
  * Stores the error name, type name and full-check flag in the parent before its init runs; check
  * and fix rely on the error name stored here.
  */
 public void init(String errorName, String typeName, boolean deepCheck)
         throws VPMDataCheckerException
 {
         this._log.entering(getClass().getName(), "init");
         this._log.fine("errorName[" + errorName + "], typeName[" + typeName + "], fullCheck[" + deepCheck + "]");
         super.setErrorName(errorName);
         super.setTypeName(typeName);
         super.setfullCheck(deepCheck);
         super.init();
         this._log.exiting(getClass().getName(), "init");
 }
 
 @Override
 public String getErrorName() {
 	// The name returned here goes into each DCError that check builds.
 	this._log.fine("getErrorName ["+super.getErrorName()+"]");
 	return super.getErrorName();
 }

	/**
	 * This method searches the mapping objects declared by the properties file, runs the configured filter on their
	 * coexistence objects and writes an error to the writer for each object to migrate
	 * 
	 * @param context
	 *            a valid matrix context
	 * @param writer
	 *            the writer to fill using the mapping object
	 */
	public void check(Context context, BufferedWriter writer)
			throws VPMDataCheckerException {
		this._log.entering(getClass().getName(), "check");
        // The elapsed time is logged only when check returns normally; any thrown exception skips
        // it.
        long l = System.currentTimeMillis();
        V5CUtils __v5cutils = null;
        try {
 			// A V5C_CheckerException is rethrown as VPMDataCheckerException with the same message,
 			// so callers of this rule only ever see the data checker exception type.
 			__v5cutils = V5CUtils.getSingleton(super._errorName);
 		} catch (V5C_CheckerException V5CCEX) {
        	this._log.severe("Cannot get the V5CUtils singleton");
        	this._log.throwing(this.getClass().getName(), "Cannot get the V5CUtils singleton", V5CCEX);
         	throw new VPMDataCheckerException(V5CCEX.getMessage()); 
 		}
        String filterClass = null;
        try {
            // A missing or empty V5CFilter_Class stops check before any report is set up or any
            // transaction is opened.
            filterClass = __v5cutils.get_rule_property().getProperty("V5CFilter_Class");
            if (null == filterClass || filterClass.isEmpty()) {
         	   this._log.severe("No filtering class define in the property file");
                throw new VPMDataCheckerException("No filtering class define in the property file");
            }
 		} catch (V5C_CheckerException v5ccexce) {
 			this._log.severe("No filtering class define in the property file");
 			this._log.throwing(this.getClass().getName(), "No filtering class define in the property file", v5ccexce);
         	throw new VPMDataCheckerException(v5ccexce.getMessage());
 		}
 		try {
 			// The report is set up for this error name and written at the end, even when no
 			// mapping object is found.
 			V5CReportMgt reportMgt = new V5CReportMgt();
 			reportMgt.init_report(super._errorName);
 			String mapping_context = __v5cutils.get_rule_property().getProperty("Mapping_Context");
 		 	String source_provider = __v5cutils.get_rule_property().getProperty("Source_Provider");
 		 	List<String> v6Typelists = null;
 		 	String keyTypeProperty = __v5cutils.get_rule_property().getProperty("VPLMObjects_Types");
 		 	// VPLMObjects_Types is a semicolon-separated list, for example "A;B" gives [A, B]. A
 		 	// missing or empty key leaves the list null, and it is passed on as null.
 		 	if (null != keyTypeProperty && keyTypeProperty.length() > 0)
 		 		v6Typelists = Arrays.asList(keyTypeProperty.split(";"));
 			String mqlFilter = __v5cutils.get_rule_property().getProperty("MQL_Filter");
 			// The mapping and coexistence queries below run inside this read transaction.
 			startReadTransaction(context);
 			this._log.fine("Search for mapping objects comming from ["+source_provider+"] with the mapping context ["+mapping_context+"]");
            // Mapping objects are selected by source provider, mapping context and this rule's
            // type name.
            List listMappingObjects = __v5cutils.getAllMappingObjects(context, source_provider, mapping_context, this.getTypeName());
            if (listMappingObjects.size() > 0) {
	            // Each pair links a mapping object to its V6 object. The type list and the MQL
	            // filter, either of which may be null, narrow down the pairs.
	            List<V5CCoexistenceObjectPair> listCEXObjectPairsToMigrate = __v5cutils.getAllCoexistenceObjectsFromMapping(	context, listMappingObjects, v6Typelists, mqlFilter);
	            Class<?> cls = null;
	            IV5CFilter filterToUse = null;
	            try {
	        		// The filter is built by reflection through its no-argument constructor, and
	        		// only when mapping objects exist. Any failure, such as an unknown class or
	        		// one that does not implement IV5CFilter, is rethrown as
	        		// VPMDataCheckerException.
	        		cls = Class.forName(filterClass);
		        	if (cls != null)
		        		filterToUse = (IV5CFilter) cls.newInstance();
			        if (filterToUse == null) {
			        	throw new VPMDataCheckerException("Class " + filterClass + " has not been instanciated");
			        }    	 	          
	            } catch (Exception e) {
    	         	this._log.severe("Class " + filterClass + " has not been instanciated");
    	         	this._log.throwing(this.getClass().getName(), "Class " + filterClass + " has not been instanciated", e);
                 	throw new VPMDataCheckerException(e.getMessage());
	            }				
	            String filterName = filterToUse.getFilterName();
	            this._log.fine("Used filter name :"+filterName);
	            // This logs the list of pairs, not its size.
	            this._log.fine("Number of objects to migrate="+listCEXObjectPairsToMigrate);
	            for (int i=0; i < listCEXObjectPairsToMigrate.size(); i++) {
	            	// One filter instance is reused for every pair: init loads the V6 object, and
	            	// flush runs after each one, whether or not it was migrated, before the next
	            	// init.
	            	filterToUse.init(listCEXObjectPairsToMigrate.get(i).get_v6Object());
	            	// With V5C_RenameObject this is true only when the name, with its pattern
	            	// suffixes stripped and the version id appended, differs from the current
	            	// name; the attribute map read next is filled in that case.
	            	if (filterToUse.isVPLMObject_to_Migrate()) {
	            		Map m = filterToUse.getModifiedAttributeValueList();
				        // The filter formats the whole DCError text from the error name, the pair,
				        // the filter name and the modified attributes; it is written to the writer
				        // unchanged.
				        String toWriteInDCError = filterToUse.buildDCError(	getErrorName(), listCEXObjectPairsToMigrate.get(i), filterName, m);	
				        this._log.fine("Added error \n" + toWriteInDCError);
				        try {
							writer.write(toWriteInDCError);
						} catch (IOException e) {
			    	         this._log.severe("Cannot write the DCError in the writer");
			    	         this._log.throwing(this.getClass().getName(), "Cannot write the DCError in the writer", e);
			    	         throw new VPMDataCheckerException(e.getMessage()); 
						}
	            		// The mapping object and the V6 object are reported only after their error
	            		// text has been written.
	            		reportMgt.add_to_report(context, listCEXObjectPairsToMigrate.get(i).get_mappingObject());
	            		reportMgt.add_to_report(context, listCEXObjectPairsToMigrate.get(i).get_v6Object());
	            	}
	            	filterToUse.flush();
	            }
            }
            else {
            	this._log.warning("No mapping object found corresponding to the query");
            }
            reportMgt.write("DC_V54DataChecker");
 		} catch (V5C_CheckerException V5CCEX) {
        	// A V5C_CheckerException from the report, the queries or the filter ends the check
        	// here, so the report is not written.
        	this._log.severe("Check process failed");
        	this._log.throwing(getClass().getName(), "Check process failed", V5CCEX);
         	throw new VPMDataCheckerException(V5CCEX.getMessage());       	
 		}
        l = System.currentTimeMillis() - l;
        this._log.fine("Method execution time: " + l + "ms");
        this._log.exiting(this.getClass().getName(), "check");
	}

	/**
	 * @description Retrieves the business object from the physical id stored in the error, migrates it with the
	 *              configured filter and commits the transaction
	 * @parameter Context corresponding the user who is declared at the login.
	 * @parameter DCError which contains for each business object the attribute name, the requested attribute value, and the current
	 *            attribute value
	 */
	public void fix(Context context, DCError error) throws VPMDataCheckerException {
		// Flow: validate the DCError content, instantiate the configured filter, open a write
		// transaction, migrate the object found by physical id, then commit in the finally block
		// only when migration succeeded, otherwise abort it in the finally block.
		this._log.entering(getClass().getName(), "fix");
        // Timing covers validation, migration and transaction close, and is logged only on
        // success.
        long l = System.currentTimeMillis();		
        this._log.fine("Error name " +error.Name);
        // hashError maps each information key to a map of attribute names to values; without it
        // nothing can be migrated.
        if (null == error.hashError) {
       	    this._log.severe("DCError doesn't contains the required information (hashError is null)");
            throw new VPMDataCheckerException("DCError doesn't contains the required information (hashError is null)");
        }
        // getLevel returns null when the level is only inherited, and FINE or FINEST do not match,
        // so the dump appears only when this logger's own level is FINER.
        if (this._log.getLevel() == Level.FINER) {
	        Enumeration hashErrorEnumeration = error.hashError.keys();
	        while(hashErrorEnumeration.hasMoreElements()) {
	        	this._log.finer("============================================");
	        	String infoKey = (String) hashErrorEnumeration.nextElement();
	        	// Every value in hashError is cast to a String-to-String map for the dump.
	        	Map<String,String> infoDetails = (Map<String,String>)error.hashError.get(infoKey);
	        	this._log.finer("Information key:"+infoKey);
	        	this._log.finer("Information detail size="+infoDetails.size());
	        	Iterator iT = infoDetails.entrySet().iterator();
	        	while(iT.hasNext()) {
	        		Map.Entry mapEntry = (Map.Entry) iT.next();
            		String key = (String)mapEntry.getKey();               
            		String value = (String) mapEntry.getValue();
            		this._log.finer("Attribute:"+key+" value:"+value);
	        	}
	        	this._log.finer("============================================");
	        }
        }
 		V5CUtils __v5cutils = null;
 		try {
 			// This is the same singleton lookup as in check, keyed on the same error name, so both
 			// read the same property file.
 			__v5cutils = V5CUtils.getSingleton(super._errorName);
		} catch (V5C_CheckerException V5CCEX) {
        	this._log.severe("Cannot get the V5CUtils singleton");
        	this._log.throwing(this.getClass().getName(), "Cannot get the V5CUtils singleton", V5CCEX);
         	throw new VPMDataCheckerException(V5CCEX.getMessage());
		}
        String filterClass = null;
 		try {
            filterClass = __v5cutils.get_rule_property().getProperty("V5CFilter_Class");
            if (null == filterClass || filterClass.isEmpty()) {
         	   this._log.severe("No filtering class define in the property file");
                throw new VPMDataCheckerException("No filtering class define in the property file");
            }
 		} catch (V5C_CheckerException v5ccexce) {
 			this._log.severe("No filtering class define in the property file");
 			this._log.throwing(this.getClass().getName(), "No filtering class define in the property file", v5ccexce);
         	throw new VPMDataCheckerException(v5ccexce.getMessage());
 		}
        Class<?> cls = null;
        IV5CFilter filterToUse = null;
        try {
    		// The filter that runs is the one named in the property file. The V5CFilter value in
    		// the error is only checked for presence and logged.
    		cls = Class.forName(filterClass);
        	if (cls != null)
        		filterToUse = (IV5CFilter) cls.newInstance();
	        if (filterToUse == null) {
	        	throw new VPMDataCheckerException("Class " + filterClass + " has not been instanciated");
	        }    	 	          
        } catch (Exception e) {
         	this._log.severe("Class " + filterClass + " has not been instanciated");
         	this._log.throwing(this.getClass().getName(), "Class " + filterClass + " has not been instanciated", e);
         	throw new VPMDataCheckerException(e.getMessage());
        }        
		// CUSTOM_ERROR must carry physicalid, V5CFilter and vplmtype. Each missing entry stops fix
		// before any write transaction is opened.
		Map v5cMap = (Map) error.hashError.get("CUSTOM_ERROR");
		if (null == v5cMap) {
     	    this._log.severe("DCError doesn't contains the required information (CUSTOM_ERROR information not found)");
            throw new VPMDataCheckerException("DCError doesn't contains the required information (CUSTOM_ERROR information not found)");
		}
		String physicalIdAttName = "physicalid";
		String physicalId = (String) v5cMap.get(physicalIdAttName);
		// the physical ID must be declared otherwise we cannot retreive the VPM business object
        if (null == physicalId) {
       	    this._log.severe("DCError doesn't contains the required information (physicalid not declared in CUSTOM_ERROR information not found)");
            throw new VPMDataCheckerException("DCError doesn't contains the required information (physicalid not declared in CUSTOM_ERROR information not found)");
        }
		String V5CFilterAttName = "V5CFilter";
		String v5cFilter = (String) v5cMap.get(V5CFilterAttName);
		// the v5cFilter must be declared otherwise we cannot make a treatmeant at this DataChecker level
        if (null == v5cFilter) {
       	    this._log.severe("DCError doesn't contains the required information (V5CFilter not declared in CUSTOM_ERROR information not found)");
            throw new VPMDataCheckerException("DCError doesn't contains the required information (V5CFilter not declared in CUSTOM_ERROR information not found)");
        }
        String vplmAttName = "vplmtype";
		// The VPLM type is passed unchanged to the filter's migrateBusinessObject.
		String vplmType = (String) v5cMap.get(vplmAttName);
		// the vplm type must be declared otherwise we cannot make a treatmeant at this DataChecker level
        if (null == vplmType) {
       	    this._log.severe("DCError doesn't contains the required information (vplmtype not declared in CUSTOM_ERROR information not found)");
            throw new VPMDataCheckerException("DCError doesn't contains the required information (vplmtype not declared in CUSTOM_ERROR information not found)");
        }
		this._log.fine("Treat the object of type "		           
				+ vplmType
		        + " with " + physicalIdAttName + ":"
		        + physicalId
		        + " against the filter "
		        + v5cFilter);
        
		// This flag decides commit or abort in the finally block. It becomes true only after
		// migrateBusinessObject returns normally.
		boolean migrated = false;
		try {
		    // Exceptions from retrieval and migration are rethrown, and the finally block below
		    // then aborts the transaction instead of committing it.
		    startWriteTransaction(context);
			// The business object is found by its physical id, and the whole hashError is passed
			// along so the filter can read the requested attribute values.
			filterToUse.migrateBusinessObject(context, vplmType, __v5cutils.retrieveBOfromPhysicalID(context, physicalId), error.hashError);
			migrated = true;
		} catch (V5C_CheckerException v5ccexce) {
			this._log.severe("Cannot retrieve the BusinessObject from the physicalID "+physicalId);
			this._log.throwing(this.getClass().getName(),"Cannot retrieve the BusinessObject from the physicalID "+physicalId,v5ccexce);
         	throw new VPMDataCheckerException(v5ccexce.getMessage());
		} finally {
           this._log.fine("Close the transaction");
           try {
   			// When V5CDataChecker_NO_COMMIT is set to any value, even an empty one, neither abort
   			// nor commit is called, and only a severe message is logged.
   			if (System.getenv("V5CDataChecker_NO_COMMIT") != null) {
				this._log
						.severe("============= V5CDataChecker_NO_COMMIT activated ==============");
			} else if (null != context && !migrated) {
				this._log.fine("Abort the transaction");
				context.abort();
				context.resume();
			} else if (null != context) {
				this._log.fine("Commit the transaction with check");
                // Reached only after a successful migration, with a non-null context and no
                // NO_COMMIT variable set.
                context.commitWithCheck();
                context.resume();
			}  
           } catch (MatrixException Mexce) {
               // The global return code becomes 30 only if it is still 0, so an earlier failure
               // code is kept. An exception thrown from this finally block replaces any exception
               // already leaving the try block.
               if (0 == VPMDataChecker.getGlobalRc()) {
                   VPMDataChecker.setGlobalRc(30);
               }
               this._log.throwing(this._log.getName(),"DC_V54BreakVersionID.fix", Mexce);
               throw new VPMDataCheckerException(Mexce.getMessage());
           }
		}
        // Reached only when the transaction was closed without a MatrixException.
        l = System.currentTimeMillis() - l;
        this._log.fine("Method execution time: " + l + "ms");
        this._log.exiting(getClass().getName(), "fix");
	}
}
