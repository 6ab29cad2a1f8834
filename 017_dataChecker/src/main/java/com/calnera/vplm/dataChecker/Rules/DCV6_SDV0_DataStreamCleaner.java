/*
 * Detects and repairs business objects whose stream descriptor attribute holds both an SDV0 and an
 * SDv2 entry with the same index. check queries the matching objects and passes each attribute
 * value to analyseSD, which drops descriptors repeated with the same format, role and file name.
 * writeError then writes one report block for each changed object. fix later takes a report entry,
 * finds the object by its physical id and overwrites the attribute with the NEW_SD_VALUE recorded
 * there. Failures set the shared global return code only while it is still zero, so the first code
 * recorded wins.
 */
package com.calnera.vplm.dataChecker.Rules;

import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionary;
import com.lanvebex.vplmcoredictionaryinterfaces.IVPLMCoreDictionaryType;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.StreamDescriptor;
import com.calnera.util.ActiveFeatures;
import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCMappingMngt;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataChecker;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;
import com.calnera.vplm.m1mapping.Mapping;
import com.calnera.vplm.m1mapping.MappingManager;
import com.calnera.vplm.m1mapping.Mapping_VPLM_CLASS;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DCV6_SDV0_DataStreamCleaner extends DCRule implements IDCRule{

	/**
	 * The attribute name gets the VPLMsys/ prefix when MappingManager.nameMapping() is true;
	 * ATT_STREAM_DESC wraps the same name as a select expression for queries.
	 */
	private static final String STREAM_DESC =  MappingManager.nameMapping()? "VPLMsys/StreamDescriptors"
			: "StreamDescriptors";
	private static final String ATT_STREAM_DESC =  "attribute["+STREAM_DESC +"]";	
	
	@SuppressWarnings("deprecation")
	@Override
	public void init(String errorName, String envName,boolean fixMode) throws VPMDataCheckerException {
		super.setErrorName(errorName);
		// The type name stored here is what fix reads back through getTypeName to look up the
		// dictionary type; fixMode is passed on to setfullCheck.
		super.setTypeName(envName);
		super.setfullCheck(fixMode);		
	}
	
	//-------------------------------------------------------------------------------

	/**
	 * Analyse attribute STREAM DESCRIPTOR
	 * to find stream descriptors with the same format, role and file name
	 * 
	 * @exception VPMDataCheckerException
	 */
	protected StringList analyseSD(String streamdescrvalue) throws VPMDataCheckerException{
		
		StringList list= new StringList();
		String correctvalue="";
		String accumulatedsd="";
		String multipleparse="";
		String sdwithdoubles="";
		String tostart=streamdescrvalue;
		// Descriptors are colon separated; a value with no colon gives one token and an empty
		// list, which check skips because it needs exactly two elements.
		String [] sdtokens = streamdescrvalue.split(":");
		
		if (sdtokens.length <=1)
			return list;
		
		// Each descriptor is compared only with those after it, so in a group of equal descriptors
		// every member but the last is removed; for A:B:A2:A3 all alike, A and A2 go and A3 stays.
		for (int i=0; i<sdtokens.length-1; i++){
			String current_sd_str = sdtokens[i];
			
			for (int j=i+1; j<sdtokens.length; j++){
				
				String next_sd_str = sdtokens[j];
				StreamDescriptor current_sd= new StreamDescriptor();
				current_sd = StreamDescriptor.parse(current_sd_str);
				StreamDescriptor next_sd= new StreamDescriptor();
				next_sd = StreamDescriptor.parse(next_sd_str);
				
				// same file name in StreamDescriptor
				if ((current_sd.getFormat() == next_sd.getFormat()) &&
						(0 == current_sd.getRole().compareToIgnoreCase(
								next_sd.getRole() )) && (0 == current_sd.getFileName().compareToIgnoreCase(
								next_sd.getFileName() )) ) 
				{
					int length_before=0;
					int index=0;
					// index of double SD
					index =tostart.indexOf(current_sd_str);
					
					// length_before marks the end of the duplicate, and everything after it is
					// kept; a duplicate at index 0 keeps nothing before it, leaving a leading
					// colon for the startsWith check below to strip.
					length_before=index + current_sd_str.length();
					
					// The duplicate and the colon before it are dropped from the value kept.
					// For "A:B:A2" where A duplicates A2, the kept value becomes ":B:A2", then
					// "B:A2" once the leading colon goes.
					if ((index!=-1) && (current_sd_str.length() > 0))
						tostart =tostart.substring(0, index > 0 ? index - 1 : 0) + tostart.substring(length_before);

					// Removed descriptors are joined with a trailing colon, which is trimmed once
					// the loop ends.
					sdwithdoubles += current_sd_str + ":";

					// Leaving at the first match removes and records each outer descriptor at most
					// once.
					break;
				}
			}
		}
			
		if (0 < sdwithdoubles.length())
			multipleparse = sdwithdoubles.substring(0,sdwithdoubles.length()-1);
		
		if (true==tostart.startsWith(":")) {
			tostart = tostart.substring(1,tostart.length());
			
		}

		// From here the list holds exactly two entries, the cleaned value first and the joined
		// removed descriptors second, in the order check reads them.
		list.addElement(tostart);
		list.addElement(multipleparse);
			
		return list;
	}	

	//-------------------------------------------------------------------------------

    /**
     * Write in the Default report file
     * 
     * @exception VPMDataCheckerException
     */ 
	protected void writeError(Context context, BufferedWriter brWriter,
			BusinessObjectWithSelect busSelect, String old_sd_value,
			String new_sd_value,String doublesd_name) throws VPMDataCheckerException {
		
		// A missing writer is fatal: code 12 is recorded if no code is set yet and the exception
		// propagates, unlike the failures below, which are only logged.
		if (null == brWriter) {
            if (0 == VPMDataChecker.getGlobalRc())
            	VPMDataChecker.setGlobalRc(12);
            throw new VPMDataCheckerException("no file opened for writing");
		}

		try {
			
			String type = busSelect.getSelectData("type");
			String physicalid = busSelect.getSelectData("physicalid");
			String logicalid = busSelect.getSelectData("logicalid");
			String majorid = null;

			// Without the minor/major feature the physical id also serves as the major id,
			// matching check, which selects majorid only when that feature is on.
			if (ActiveFeatures.isMINORMAJOR)
				majorid = busSelect.getSelectData("majorid");
			else
				majorid = busSelect.getSelectData("physicalid");

			IVPLMCoreDictionaryType m1Type = DCMappingMngt.mapM1Type(type);
			String dicoType = m1Type.getName();

			// PLMLOGEntity objects are not reported
			String _dicoType= normalize (dicoType);
			// Objects whose dictionary type is PLMLOGEntity get no report entry and are not
			// counted.
			if (true == _dicoType.equalsIgnoreCase("PLMLOGEntity"))
			{
				return;
			}			
				
			String _dicoModeler = m1Type.getModeler().getName();

			// Build the PLMID type
			String syennaType  = _dicoModeler + "/" + m1Type.getName();

			// An object with any empty id cannot be identified in the report, so it is skipped; in
			// verbose mode the message points to user privileges.
			if ((physicalid.length() <= 0) || (logicalid.length() <= 0) || (majorid.length() <= 0)) 
			{
				if( true == VPMDataChecker.getVerboseMode() )
				{
					System.out.println ("Physicalid, LogicalID or MajorID not valuated.... Check the user privileges !!!");
				}
				return;
			}
			
			PLMID plmid  = new PLMID(syennaType, physicalid, logicalid, majorid);

			try {
				// The error counter goes up before the block is written, so a write failure after
				// this point still counts the error.
				brWriter.write(" ");
				oneMoreErrorFound();
				startWriteError(brWriter);
				
				brWriter.write("\tPLMID=\"" + plmid.toPLMQLFormat() + "\"\n");
				brWriter.write("\tTYPE=\"" + normalize (dicoType) + "\"\n");
				brWriter.write("\tATTRIBUTE=\"" + normalize (STREAM_DESC) + "\"\n");
				brWriter.write("\tOLD_SD_VALUE=\"" + normalize(old_sd_value) + "\"\n");
				// fix later reads NEW_SD_VALUE from the parsed error record as the value to store.
				brWriter.write("\tNEW_SD_VALUE=\"" + normalize(new_sd_value) + "\"\n");
				brWriter.write("\t>\n");
				
				endWriteError(brWriter);
				brWriter.flush();
			} catch (IOException e) {
				// A write failure records code 20 and is not rethrown, so check goes on with the
				// next object.
				if (0 == VPMDataChecker.getGlobalRc())
		            	VPMDataChecker.setGlobalRc( 20); 
				
				e.printStackTrace(java.lang.System.err);
				 
				
				if( true == VPMDataChecker.getVerboseMode() )
				{
					System.err.println("DCV6_SDV0_DataStreamCleaner: writeError for BOws setGlobalRc = 20");
				}
				
			}
		} catch (Exception e) {
			// Any other exception records code 54 and is likewise swallowed after its stack trace
			// is printed.
			if (VPMDataChecker.getGlobalRc() == 0)
				VPMDataChecker.setGlobalRc(54); 						
			
			e.printStackTrace(System.err);
			
			if( true == VPMDataChecker.getVerboseMode() )
			{
				System.out.println("DCRule: writeError for RO setGlobalRc = 54");
			}
			
		}
	}

	//-------------------------------------------------------------------------------

    /**
     * Check some StreamDescriptors attributes 
	 * 
     * @exception VPMDataCheckerException
     */	
	@Override
	public void check(Context context, BufferedWriter br) throws VPMDataCheckerException 
	{
		// -------------------------------
		// SDV0 and SDv2 in StreamDescr are inconsistents
		// -------------------------------

		String where = " ( attribute["+ STREAM_DESC +"] ~~ '*SDV0(*' ) AND ( attribute["+ STREAM_DESC +"] ~~ '*SDv2(*' )";

		// A non-empty DC_ODT_TNR environment variable narrows the query to objects whose name
		// contains its value.
		String TNR_name= System.getenv("DC_ODT_TNR");
		if ( (TNR_name!=null) && (TNR_name.length()>0) )
		{
			String where_tnr_name = " name ~~ '*"+TNR_name+"*' AND ";
			where = where_tnr_name + where;
		}
		
		if (null == getM1TypeName())
			init();

		QueryIterator itr_m1_bo = null;
		BusinessObjectWithSelect busSelect = null;

		try {
			startReadTransaction(context);
			initIDSetLists();			
			Query query = new Query();
			query.setBusinessObjectType(getM1TypeName());
			StringList select_string_list = getDetectSelectList();

			// The detect select list is extended with every field writeError reads from each
			// result.
			select_string_list.add("physicalid");
			select_string_list.add("logicalid");
			if (ActiveFeatures.isMINORMAJOR)
				select_string_list.add("majorid");
			select_string_list.add(ATT_STREAM_DESC);
			select_string_list.add("type");

			query.setWhereExpression(where);
			startReadTransaction(context);					
			itr_m1_bo = query.getIterator(context, select_string_list, (short) 6000);

			while (itr_m1_bo.hasNext()) {
				busSelect = itr_m1_bo.next();
				int case_ok=0;

				String old_sd_value="";
				String new_sd_value="";
				
				String streamDesc = busSelect.getSelectData(ATT_STREAM_DESC);

				// Objects with an empty or missing attribute are skipped.
				if ((null==streamDesc) || (0==streamDesc.length()))
					continue;				
				
				// look for an SDV0 and an SDv2 with the same index
				if (streamDesc.indexOf("SDV0(1,")>=0)
					if (streamDesc.indexOf("SDv2(1,")>=0)
						case_ok=1;
				
				if (0==case_ok)
					if (streamDesc.indexOf("SDV0(2,")>=0)
						if (streamDesc.indexOf("SDv2(2,")>=0)
							case_ok=1;
				
				if (0==case_ok)
					if (streamDesc.indexOf("SDV0(3,")>=0)
						if (streamDesc.indexOf("SDv2(3,")>=0)
							case_ok=1;
				
				if (0==case_ok)
					if (streamDesc.indexOf("SDV0(4,")>=0)
						if (streamDesc.indexOf("SDv2(4,")>=0)
							case_ok=1;

				if (0==case_ok)
					if (streamDesc.indexOf("SDV0(5,")>=0)
						if (streamDesc.indexOf("SDv2(5,")>=0)
							case_ok=1;

				if (0==case_ok)
					if (streamDesc.indexOf("SDV0(6,")>=0)
						if (streamDesc.indexOf("SDv2(6,")>=0)
							case_ok=1;

				if (0==case_ok)
					if (streamDesc.indexOf("SDV0(7,")>=0)
						if (streamDesc.indexOf("SDv2(7,")>=0)
							case_ok=1;

				if (0==case_ok)
					if (streamDesc.indexOf("SDV0(8,")>=0)
						if (streamDesc.indexOf("SDv2(8,")>=0)
							case_ok=1;

				if (0==case_ok)
					if (streamDesc.indexOf("SDV0(9,")>=0)
						if (streamDesc.indexOf("SDv2(9,")>=0)
							case_ok=1;
				
				if (0==case_ok)
					continue;

				old_sd_value=streamDesc;
				
				StringList sdlist = analyseSD (streamDesc);

				if (null != sdlist && 0 < sdlist.size()) {
					Iterator i = sdlist.iterator();

					String correctvalue ="";
					String sd_name = "";

					// Only a two-element result is used; a value without colons gives an empty
					// list and no report.
					if (2 == sdlist.size()) {
						correctvalue = (String) i.next();
						sd_name = (String) i.next();

						// Both parts must be non-empty, so an object with no repeated descriptor
						// is never reported.
						if (null != correctvalue && 0 < correctvalue.length() && null != sd_name && 0 < sd_name.length()){

							new_sd_value = correctvalue;

							// A difference only in letter case is not reported either.
							if (true != old_sd_value.equalsIgnoreCase(new_sd_value))
							{
								// one error per object, named after the first double SD
								String sd_names[] = sd_name.split(":");
								// The whole cleaned value is reported once, and the first removed
								// descriptor is passed as the name.
								if (0 < sd_names.length)
								{
									String sd_name_i = sd_names[0];
									writeError(context, br, busSelect, old_sd_value, new_sd_value,sd_name_i);											
								}
							}
						}
					}
				}
			}

			// The iterator is closed and set to null here so that the finally block does not close
			// it again.
			if (itr_m1_bo != null) {
			 itr_m1_bo.close();
			 itr_m1_bo = null;
			}
		} catch (MatrixException e) {
			// A database failure records code 25 and aborts the whole check by rethrowing.
			if (0 == VPMDataChecker.getGlobalRc())
            	VPMDataChecker.setGlobalRc(25); 
			
			e.printStackTrace(System.err);
			
			throw new VPMDataCheckerException(e.getMessage());
		} finally {
			if (itr_m1_bo != null) {
				itr_m1_bo.close();
				itr_m1_bo = null;
			}
		}
	}

	//-------------------------------------------------------------------------------
    /**
     * Repair the PLM DB
     * 
     * @exception VPMDataCheckerException
     */
	@Override
	public void fix(Context context, DCError error) throws VPMDataCheckerException {

	    Hashtable hashtableError = error.getHashtableError();
		// An empty error record or one without a new value makes fix do nothing.
		if (true == hashtableError.isEmpty() || null == hashtableError.get("NEW_SD_VALUE"))
			return;
		
		// Get The SD new value on line
		String sd_newvalue = (String) hashtableError.get("NEW_SD_VALUE");

		// The report's PLMID supplies the physical id used to find the object again.
		PLMID plmid = new PLMID(error.PLMID);
		String PLOIDType = plmid.getTypeName();

		IVPLMCoreDictionary dicoMgr = _dicoMgr.getDictionary();
		String diconame = "";
		String dicoModeler = "";

		// The dictionary type comes from the type name given to init, not from the PLMID; when it
		// is unknown or unmapped, fix returns without writing and without setting a return code.
		String vplmTypeListItr = getTypeName();

		IVPLMCoreDictionaryType dicoType = dicoMgr.getType(vplmTypeListItr);
		if( dicoType == null )
		{
			StringBuffer msg = new StringBuffer("The dictype is null for vplmTypeListItr = " + vplmTypeListItr);
			return;
		}

		Mapping entity = _mappingManager.getEntityMapping(dicoType);

		if (entity == null) {
			StringBuffer sb = new StringBuffer("The Entity named ");
			sb.append(dicoType.getName());
			sb.append(" is not mapped in Matrix Database !!!!");
			return;
		}

		// Only mapping pattern 0 is handled; every other pattern leaves the object unchanged.
		switch (entity.getPattern()) {

		case 0:
		{
			// The mapping's M1 type limits the query below to that type.
			String typeName = ((Mapping_VPLM_CLASS)entity).getM1Type().getName();

			if (false == "VPLM_CLASS".equals("VPLM_CLASS"))
				break;
			
			QueryIterator queryIter_M1_BusObj = null;
			BusinessObjectWithSelect busSelect = null;
			String select_id = "id";

			try {
				startWriteTransaction(context);

				String where = "physicalid" + " == '" + plmid.getPid() + "'";
				String query = null;
				String olali = null;

				Query isquery = new Query();
				isquery.setBusinessObjectType(typeName);
				isquery.setWhereExpression(where);

				StringList select_string_list = new StringList();
				select_string_list.add("physicalid");
				select_string_list.add("logicalid");

				if (ActiveFeatures.isMINORMAJOR)
					select_string_list.add("majorid");

				select_string_list.add(ATT_STREAM_DESC);
				select_string_list.add("type");

				// The object id is selected so that each match can be opened and written directly.
				select_string_list.add(select_id);
				queryIter_M1_BusObj = (QueryIterator) isquery.getIterator(context,
						select_string_list, (short) 6000);

				while (queryIter_M1_BusObj.hasNext()) {
					busSelect = (BusinessObjectWithSelect) queryIter_M1_BusObj.next();

					StringList idList = busSelect.getSelectDataList(select_id);

					if (null != idList && !idList.isEmpty()) {
						Iterator i = idList.iterator();
						while (i.hasNext()) {
							String id_next = (String) i.next();

							BusinessObject _bo = new BusinessObject(id_next);
							_bo.open(context);
							String realName = _bo.getObjectId();
							// The attribute is replaced whole with the reported value, not edited.
							_bo.setAttributeValue(context, STREAM_DESC, sd_newvalue);

							if( true == VPMDataChecker.getVerboseMode() )
							{
								System.out.println("mod bus " + realName
									+ " " +STREAM_DESC
									+ " " + sd_newvalue);
							}
						}
					}
				}

				queryIter_M1_BusObj.close();
				queryIter_M1_BusObj = null;

			} catch (MatrixException e) {
				e.printStackTrace(System.err);
				
				if (queryIter_M1_BusObj != null) {
					queryIter_M1_BusObj.close();
					queryIter_M1_BusObj = null;
				}
				// A failure while reading or writing records code 17 and is rethrown once the
				// iterator is closed.
				if (0 == VPMDataChecker.getGlobalRc())
	            	VPMDataChecker.setGlobalRc(17); 

				throw new VPMDataCheckerException(e.getMessage());
			} finally {
				// The finally block commits whenever a context exists, even after the catch above
				// has rethrown; a failed commit records code 18, and its exception replaces any
				// earlier one.
				try {
					if (null != context) {
						if (queryIter_M1_BusObj != null)

						{
							queryIter_M1_BusObj.close();
							queryIter_M1_BusObj = null;
						}

						context.commitWithCheck();
					}
				} catch (MatrixException e) {
					e.printStackTrace(System.err);
					if (0 == VPMDataChecker.getGlobalRc())
		            	VPMDataChecker.setGlobalRc( 18); 
					throw new VPMDataCheckerException(e.getMessage());
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns null whatever name init was given.
	 */
	@Override
	public String getErrorName() {
		return null;
	}	
}
