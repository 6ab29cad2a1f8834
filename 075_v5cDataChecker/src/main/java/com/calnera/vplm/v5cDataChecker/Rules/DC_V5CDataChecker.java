/*
 * Finds coexistence objects whose VPLM side still needs attributes migrated, and migrates one
 * flagged object on request. check loads the rule properties from the V5CUtils singleton selected
 * by the error name, searches the mapping objects and their coexistence pairs, and runs each
 * pair's V6 object through a filter class loaded by reflection from the V5CFilter_Class property.
 * Each flagged object becomes one error written to the caller's writer, and both objects of its
 * pair go into a report. fix takes one such error, reads its CUSTOM_ERROR entry, and lets the same
 * filter migrate the object inside a write transaction. check and fix both rely on the error name
 * and type name that init stores in the superclass.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class DC_V5CDataChecker extends DCRuleIRPC implements IDCRule {
	/**
	 * Same logger name as in V5CDictionaryMgt, so one logging setting controls both classes; fix
	 * reads this logger's own level to decide whether to dump error contents.
	 */
	private final Logger _log = Logger.getLogger("com.calnera.vplm.v5cDataChecker");

	public DC_V5CDataChecker() {
		super();
	}

	/****************************************************************************
	 * 
	 * init Method init
	 * 
	 * @param sErrorName
	 *            String
	 * @param sTypeName
	 *            String
	 * @param i_fullCheck
	 *            boolean
	 * @throws VPMDataCheckerException
	 *             VPMDataCheckerException
	 */
	public void init(String sErrorName, String sTypeName, boolean i_fullCheck)
			throws VPMDataCheckerException {
		_log.entering(this.getClass().getName(), "init");
		_log.fine("errorName[" + sErrorName + "], typeName[" + sTypeName
				+ "], fullCheck[" + i_fullCheck + "]");
		// The three values are stored before super.init() runs; check later reads the error name
		// and type name back through the superclass.
		super.setErrorName(sErrorName);
		super.setTypeName(sTypeName);
		super.setfullCheck(i_fullCheck);
		super.init();
		_log.exiting(this.getClass().getName(), "init");
	}

	/****************************************************************************
	 * 
	 * getErrorName Method getErrorName
	 * 
	 * @return String
	 */
	public String getErrorName() {
		_log.fine("getErrorName [" + super.getErrorName() + "]");
		return super.getErrorName();
	}

	/****************************************************************************
	 * 
	 * check Method check
	 * 
	 * @param context
	 *            Context
	 * @param bw
	 *            BufferedWriter
	 * @throws VPMDataCheckerException
	 *             VPMDataCheckerException
	 */
	public void check(Context context, BufferedWriter bw)
			throws VPMDataCheckerException {
		_log.entering(this.getClass().getName(), "check");

		// Instantiate the start time.
		long startTime = System.currentTimeMillis();


		V5CUtils v5cutils = null;
		try
		{
			// The utilities instance is looked up by error name; its checked exception is rethrown
			// as VPMDataCheckerException, the only exception type this method declares.
			v5cutils = V5CUtils.getSingleton(super._errorName);
		}catch(V5C_CheckerException e)
		{
			_log.severe("Cannot get the V5CUtils singleton");
			_log.throwing(this.getClass().getName(), "Cannot get the V5CUtils singleton", e);
			throw new VPMDataCheckerException(e.getMessage());
		}				

		// Retrieve the V6 class that will filter the object.
		//=================================================

		String className = null;

		try
		{
			// A missing or empty V5CFilter_Class stops the check before the report, transaction or
			// search starts; that VPMDataCheckerException is not caught by the
			// V5C_CheckerException handler below and leaves the method directly.
			className = v5cutils.get_rule_property().getProperty("V5CFilter_Class");
			if(null == className || className.isEmpty())
			{
				_log.severe("No filtering class define in the property file");
				throw new VPMDataCheckerException("No filtering class define in the property file");
			}

		}
		catch(V5C_CheckerException e)
		{
			_log.severe("No filtering class define in the property file");
			_log.throwing(this.getClass().getName(), "No filtering class define in the property file", e);
			throw new VPMDataCheckerException(e.getMessage());			
		}

		
		try
		{
			// The report starts under the error name but is written only after the loop finishes,
			// so any exception while checking objects leaves it unwritten.
			V5CReportMgt v5cReport = new V5CReportMgt();
			v5cReport.init_report(super._errorName);
			
			//Get properties parameters...
			//===========================
			String mappingContext = v5cutils.get_rule_property().getProperty("Mapping_Context");
			String sourceSystem = v5cutils.get_rule_property().getProperty("Source_Provider");
			String v6SupportedTypesAsString = v5cutils.get_rule_property().getProperty("VPLMObjects_Types");
			List<String> v6SupportedTypesAsList = null;
			// The types property is a semicolon list, e.g. "A;B" gives [A, B]; a missing or empty
			// value leaves the list null, and the search receives null.
			if(null != v6SupportedTypesAsString && v6SupportedTypesAsString.length()>0)
			{
				String[] splittedValues = v6SupportedTypesAsString.split(";");
				v6SupportedTypesAsList = Arrays.asList(splittedValues);
			}
			// MQL_Filter is passed to the search as read, null included.
			String additionalMQLQuery = v5cutils.get_rule_property().getProperty("MQL_Filter");

			//=================================
			// Start a read transaction
			// ========================
			startReadTransaction(context);
			
			// Search all coexistence objects for the right source system, the type and the additional MQL query
			// ==================================================================================================
			_log.fine("Search for mapping objects comming from [" + sourceSystem + "] with the mapping context [" + mappingContext + "]");
			// Mapping objects are found first by source system, mapping context and this rule's
			// type name; they are then turned into coexistence pairs limited by the type list and
			// the MQL filter.
			List<V5CCoexistenceObjectPair> vpmObjects = v5cutils.getAllCoexistenceObjectsFromMapping(context, v5cutils.getAllMappingObjects(context, sourceSystem, mappingContext, getTypeName()), v6SupportedTypesAsList, additionalMQLQuery);

			
			// Load the v6 class used to check the objects
			// ===========================================
			IV5CFilter v5cDataFilter=null;
			try
			{
				// The class needs a public no-argument constructor. Any failure here, including a
				// ClassCastException when the class does not implement IV5CFilter and the
				// exception thrown just below, is rethrown with the cause's message.
				Class<?> classObject = Class.forName(className);
				if(classObject != null)
				{
					v5cDataFilter = (IV5CFilter) classObject.newInstance();				
				}
				
				if(v5cDataFilter == null)
				{
					throw new VPMDataCheckerException("Class "+className+" has not been instanciated");
				}			


			}
			catch(Exception e)
			{
				_log.severe("Class "+className+" has not been instanciated");
				_log.throwing(this.getClass().getName(), "Class "+className+" has not been instanciated", e);
				throw new VPMDataCheckerException(e.getMessage());			
			}

			String v5cDataFilterName = v5cDataFilter.getFilterName();
			_log.fine("Used filter name :"+v5cDataFilterName);


			//Check all coexistence objects to verify if some attributes needed to be migrated.
			//=================================================================================
			_log.fine("Number of coexistence objects found="+vpmObjects.size());
			// One filter instance serves every pair: init loads the V6 object, and flush ends each
			// pass whether or not the object was flagged.
			for(int i=0;i< vpmObjects.size(); i++)
			{
				v5cDataFilter.init(vpmObjects.get(i).get_v6Object());
				if(v5cDataFilter.isVPLMObject_to_Migrate())
				{
					Map<String, String> attributesToMigrate = v5cDataFilter.getModifiedAttributeValueList();

					// The error text combines this rule's error name, the pair, the filter name
					// and the attribute map, and goes to the writer unchanged; fix later reads its
					// CUSTOM_ERROR data back.
					String error = v5cDataFilter.buildDCError(getErrorName(), vpmObjects.get(i), v5cDataFilterName, attributesToMigrate);
					_log.fine("Added error \n"+error);
					try
					{
						// A write failure ends the whole check at this object, and the report is
						// not written.
						bw.write(error);							
					} catch(IOException e)
					{
						_log.severe("Cannot write the DCError in the writer");
						_log.throwing(this.getClass().getName(), "Cannot write the DCError in the writer", e);
						throw new VPMDataCheckerException(e.getMessage());							
					}
					
					// Generate the report file
					//=========================
					v5cReport.add_to_report(context, vpmObjects.get(i).get_mappingObject());
					v5cReport.add_to_report(context, vpmObjects.get(i).get_v6Object());									
				}				
				v5cDataFilter.flush();

									
			}
			
			// Write the report file
			// =====================
			v5cReport.write("DC_V5CDataChecker");															
			
		}
		catch(V5C_CheckerException e)
		{
			// Any V5C_CheckerException from the property reads, the search, the filter calls or
			// the report ends the check here, and the timing below is not logged.
			_log.severe("Check process failed");
			_log.throwing(this.getClass().getName(), "Check process failed", e);
			throw new VPMDataCheckerException(e.getMessage());			
		}

		// Instantiate the end time.
		long endTime = System.currentTimeMillis();

		// Elapsed wall-clock time, e.g. a start at 1000 ms and an end at 1450 ms logs 450ms.
		_log.fine("Method execution time: " + (endTime - startTime) + "ms");
		_log.exiting(this.getClass().getName(), "check");
	}

	/****************************************************************************
	 * 
	 * fix Method fix
	 * 
	 * @param context
	 *            Context
	 * @param errorInfo
	 *            DCError
	 * @throws VPMDataCheckerException
	 *             VPMDataCheckerException
	 */
	public void fix(Context context, DCError errorInfo)
			throws VPMDataCheckerException {
		// Migrates one object described by a DCError inside a write transaction. The transaction
		// is committed in finally when the migration completed, or aborted when it failed, unless
		// the V5CDataChecker_NO_COMMIT environment variable is set.
		_log.entering(this.getClass().getName(), "fix");

		// Instantiate the start time.
		long startTime = System.currentTimeMillis();
		_log.fine("Error name "+errorInfo.Name);
		
		// hashError is checked first because both the dump below and the CUSTOM_ERROR lookup read
		// it.
		if(null==errorInfo.hashError)
		{
			_log.severe("DCError doesn't contains the required information (hashError is null)");					
			throw new VPMDataCheckerException("DCError doesn't contains the required information (hashError is null)");						
		}

		
		// The dump runs only when this logger's level is set to exactly FINER. FINEST, or a level
		// inherited from a parent (getLevel() returns null), skips it.
		if (this._log.getLevel() == Level.FINER)
		{
			
			Enumeration<String> errors = errorInfo.hashError.keys();
			while (errors.hasMoreElements()) {
				_log
						.finer("============================================");
				String key = errors.nextElement();
				// Every value in hashError is cast to Map<String, String>; any other value type
				// throws ClassCastException while dumping.
				Map<String, String> data = (Map<String, String>) errorInfo.hashError.get(key);
				_log.finer("Information key:" + key);
				_log.finer("Information detail size=" + data.size());

				Set<Map.Entry<String, String>> set = data.entrySet();
				for (Map.Entry<String, String> me : set) {
					String skey = me.getKey();
					String svalue = me.getValue();
					_log.finer("Attribute:" + skey + " value:" + svalue);
				}
				_log
						.finer("============================================");

			}
		}		


		V5CUtils v5cutils=null;
		try
		{
			// Same singleton lookup and property check as in check, so fix fails the same way when
			// V5CFilter_Class is missing.
			v5cutils = V5CUtils.getSingleton(super._errorName);
		}catch(V5C_CheckerException e)
		{
			_log.severe("Cannot get the V5CUtils singleton");
			_log.throwing(this.getClass().getName(), "Cannot get the V5CUtils singleton", e);
			throw new VPMDataCheckerException(e.getMessage());
		}				

		// Retrieve the V6 class that will filter the object.
		//=================================================
		String className = null;
		try
		{
			className = v5cutils.get_rule_property().getProperty("V5CFilter_Class");
			if(null == className || className.isEmpty())
			{
				_log.severe("No filtering class define in the property file");
				throw new VPMDataCheckerException("No filtering class define in the property file");
			}

		}
		catch(V5C_CheckerException e)
		{
			_log.severe("No filtering class define in the property file");
			_log.throwing(this.getClass().getName(), "No filtering class define in the property file", e);
			throw new VPMDataCheckerException(e.getMessage());			
		}

		// Load the v6 class that will filter the object.
		//===============================================
		IV5CFilter v5cDataFilter=null;
		try
		{
			// The filter is created before CUSTOM_ERROR is validated, so a bad class name fails
			// even for an error that is also malformed.
			Class<?> classObject = Class.forName(className);			
			if(classObject != null)
			{
				v5cDataFilter = (IV5CFilter) classObject.newInstance();				
			}
			
			if(v5cDataFilter == null)
			{
				throw new VPMDataCheckerException("Class "+className+" has not been instanciated");
			}			
		}
		catch(Exception e)
		{
			_log.severe("Class "+className+" has not been instanciated");
			_log.throwing(this.getClass().getName(), "Class "+className+" has not been instanciated", e);
			throw new VPMDataCheckerException(e.getMessage());			
		}		
		
		// Retrieve the Custom information
		//================================
		Map<String,String> informationDetailRetrieved = (Map<String,String>) errorInfo.hashError.get("CUSTOM_ERROR");
		// CUSTOM_ERROR must carry physicalid, V5CFilter and vplmtype; each missing key throws
		// before any transaction is opened.
		if(null==informationDetailRetrieved)
		{
			_log.severe("DCError doesn't contains the required information (CUSTOM_ERROR information not found)");					
			throw new VPMDataCheckerException("DCError doesn't contains the required information (CUSTOM_ERROR information not found)");			
		}
		
		// Retrieve the physical id
		//=========================
		String vplmPhysicalID = informationDetailRetrieved.get("physicalid");
		if(null==vplmPhysicalID)
		{
			_log.severe("DCError doesn't contains the required information (physicalid not declared in CUSTOM_ERROR information not found)");					
			throw new VPMDataCheckerException("DCError doesn't contains the required information (physicalid not declared in CUSTOM_ERROR information not found)");			
		}

		// Retrieve the Class name used to find the additional attributes
		//===============================================================
		String v5cFilterName = informationDetailRetrieved.get("V5CFilter");
		// This value is only checked for presence and logged. The filter that runs is the class
		// named in the property file, not the one recorded in the error.
		if(null==v5cFilterName)
		{
			_log.severe("DCError doesn't contains the required information (V5CFilter not declared in CUSTOM_ERROR information not found)");					
			throw new VPMDataCheckerException("DCError doesn't contains the required information (V5CFilter not declared in CUSTOM_ERROR information not found)");			
		}
		
		// Retrieve the vplm type.
		//========================
		String vplmType = informationDetailRetrieved.get("vplmtype");
		if(null==vplmType)
		{
			_log.severe("DCError doesn't contains the required information (vplmtype not declared in CUSTOM_ERROR information not found)");					
			throw new VPMDataCheckerException("DCError doesn't contains the required information (vplmtype not declared in CUSTOM_ERROR information not found)");			
		}

		_log.fine("Treat the object of type "+vplmType+" with "+"physicalid"+":"+vplmPhysicalID+" against the filter "+v5cFilterName);
		// Read by the finally block to choose between commit and abort.
		boolean migrated = false;
				
		try
		{
			// Start the transaction
			//=====================
			startWriteTransaction(context);
			
			// Retrieve the object in V6
			//=========================
			BusinessObject vplmObject = v5cutils.retrieveBOfromPhysicalID(context, vplmPhysicalID);
			
			// Now we can call the filter.																	
			//============================
			v5cDataFilter.migrateBusinessObject(context, vplmType, vplmObject, errorInfo.hashError);
			// Reached only when retrieval and migration both returned normally, which is the only
			// case the finally block commits.
			migrated = true;
					
		}
		catch(V5C_CheckerException e)
		{
			// Only V5C_CheckerException is caught here. Other exceptions pass through, and the
			// finally block still closes the transaction first.
			_log.severe("Cannot retrieve the BusinessObject from the physicalID "+vplmPhysicalID);					
			_log.throwing(this.getClass().getName(), "Cannot retrieve the BusinessObject from the physicalID "+vplmPhysicalID, e);							
			throw new VPMDataCheckerException(e.getMessage());
		
		}
		finally
		{
			_log.fine("Close the transaction");
			try
			{
				// The finally block also runs when retrieval or migration throws; with the
				// variable unset, work done before a failure is then aborted. The variable only
				// needs to exist; any value, even empty, turns the commit off.
				if (System.getenv("V5CDataChecker_NO_COMMIT") != null) {
					_log
							.severe("============= V5CDataChecker_NO_COMMIT activated ==============");
				} else if (null != context && !migrated) {
					_log.fine("Abort the transaction");
					// Abort and commit are each followed by resume on the same context.
					context.abort();
					context.resume();
				} else if (null != context) {
					_log.fine("Commit the transaction with check");					
					context.commitWithCheck();
					context.resume();
				}			
				
			} catch (MatrixException me) {
				// Return code 30 is set only while the global code is still 0, so an earlier
				// non-zero code is kept. A MatrixException thrown in finally replaces any
				// exception already leaving the try block.
				if (0 == VPMDataChecker.getGlobalRc()) {
					VPMDataChecker.setGlobalRc(30);
				}
				_log.throwing(_log.getName(),
						"DC_V54BreakVersionID.fix", me);
				throw new VPMDataCheckerException(me.getMessage());
			} 
			
		}

		// Instantiate the end time.
		long endTime = System.currentTimeMillis();

		// Logged only on success, since every failure path above throws.
		_log.fine("Method execution time: " + (endTime - startTime) + "ms");

		_log.exiting(this.getClass().getName(), "fix");
	}

}
