package com.calnera.vplm.v5cDataChecker.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectList;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Utility class to manage the PLM ids.
 */
public final class V5CUtils
{
	// Logger
	private final Logger _log = Logger.getLogger("com.calnera.vplm.v5cDataChecker");

	/**
	 * Number of objects fetched per page by the query iterator in getAllMappingObjects.
	 */
	static short PAGE_SIZE_FOR_ITER = 1000;

	// Properties of the rule;
	private Properties _rule_property = null;

	// Singleton instance
	private static V5CUtils _singleton = null;
	
	/**
	 * Access the singleton
	 * @param inProperty_file_base_name  Base name of the property file (without ".properties")
	 * @return the singleton instance
	 * @throws V5C_CheckerException 
	 */
	public static synchronized V5CUtils getSingleton(final String inProperty_file_base_name ) throws V5C_CheckerException
	{
		// Only the first call builds the instance, so the property base name passed to later calls
		// is ignored.
		if (null == _singleton)
		{
			_singleton = new V5CUtils(inProperty_file_base_name);
		}
		return _singleton;
	}

	/**
	 * Constructor
	 * @param inProperty_file_base_name  Base name of the property file (without ".properties")
	 * @throws V5C_CheckerException 
	 */
    private V5CUtils(String inProperty_file_base_name) throws V5C_CheckerException
    {
        _log.entering(this.getClass().getName(),"constructor");

        // Treat the property file
		try
		{
			String property_file_name;
			// A null base name falls back to "V5CUtils.properties".
			if (null == inProperty_file_base_name)
			{
				property_file_name = new String ("V5CUtils.properties");
			}
			else
			{
				property_file_name = inProperty_file_base_name + ".properties";
			}
			_log.fine("Load property " + property_file_name);
			ClassLoader cl = V5CUtils.class.getClassLoader();
			// The file is looked up on the class path of this class, not on the file system.
			InputStream propertyIS = cl.getResourceAsStream(property_file_name);
			// A missing file is only logged; _rule_property stays null and get_rule_property then
			// throws on every call.
			if (null == propertyIS)
			{
				_log.warning("Property file " + property_file_name + " not found in the RTV");
			} else {
				_rule_property = new Properties();
				_rule_property.load(propertyIS);
			}
		} catch (IOException e) {
			_log.severe("Cannot load the property file");
 			_log.throwing(this.getClass().getName(), "Cannot load the property file", e);
			throw new V5C_CheckerException (e.getMessage());
		}

 	   _log.exiting(this.getClass().getName(),"constructor");
    }
    
    /**
     * Access to the rule properties
     * @return the rule properties
     * @throws V5C_CheckerException 
     */
    public Properties get_rule_property() throws V5C_CheckerException
    {
    	// Null here means the property file was not found when the singleton was built.
    	if (null == _rule_property)
    	{
    		_log.severe("Rule property isn't initialized");
    		throw new V5C_CheckerException("Rule property isn't initialized");
    	}
    	return _rule_property;
    }
    
	/**
	 * True when the last four decoded bytes are the ASCII characters "VPM1"; null, empty or
	 * shorter input gives false.
	 */
	public boolean isVPM1Object(String hexString)
	{
		_log.entering(this.getClass().getName(),"isVPM1Object");
		
		boolean isVPMObject = false;
	    // The hex string is decoded through BigInteger, so the byte count can differ from half the
	    // hex length.
	    byte[] bsourceID = StringToSeq(hexString);

	    // Check if it is a VPM1 Object
	    if ((bsourceID != null) && (bsourceID.length >= 4))
	    {
	    	isVPMObject = (((bsourceID[bsourceID.length - 4] == 'V') && 
	    			(bsourceID[bsourceID.length - 3] == 'P') && (bsourceID[bsourceID.length - 2] == 'M') && 
	    			(bsourceID[bsourceID.length - 1] == '1')));
	    }

		_log.exiting(this.getClass().getName(),"isVPM1Object");

		return isVPMObject;
	}

	public  String vpm1DecodedStableID(String enoVPM_stableID) throws UnsupportedEncodingException
	{
		 byte[] bID = StringToSeq(enoVPM_stableID);
		 // Takes bytes 7 to 64 inclusive, 58 bytes. Needs at least 7 decoded bytes; shorter input
		 // makes copyOfRange fail, and a null decode fails here too.
		 return  new String (Arrays.copyOfRange(bID, 7, 65), "ASCII");
	}
	
	/**
	 * Retrieve all mapping BOs of the given VPLM type
	 * @param in_V6Context - Current input context
	 * @param in_sourceFormat - The source format to look for
	 * @param in_contextname - Name of the context
	 * @param in_VPLMTypeName - Type name of the BO Matching objects
	 * @return the mapping objects of the VPM1 sources
	 * @throws V5C_CheckerException 
	 */
	public List<BusinessObjectWithSelect> getAllMappingObjects( matrix.db.Context in_V6Context, String in_sourceFormat, String in_contextname, String in_VPLMTypeName) throws V5C_CheckerException
	{
		_log.entering(this.getClass().getName(),"getAllMappingObjects");

		List<BusinessObjectWithSelect> returned_vector = new ArrayList<BusinessObjectWithSelect>();

		// An empty where expression leaves the query unfiltered on context name.
		String where_expr = "";
		if (null != in_contextname)
		{
			where_expr = "attribute[VPLMatt/CATMpgReference/V_ContextName]=='" + in_contextname +"'";
		}
		
		V5CDictionaryMgt dct = V5CDictionaryMgt.getSingleton();
		// The query runs on the type mapped from the VPLM type name, selecting that type's
		// dictionary attributes.
		String query_type = dct.getM1TypeName(in_V6Context, in_VPLMTypeName);
		StringList busSelectExpList = dct.getAttributesForVPLMTypeName(in_V6Context, in_VPLMTypeName);
		_log.fine("List of selectables for the mapping table :" + busSelectExpList);

		QueryIterator queryIterator = null;
		Query bo_query = new Query();
		try
	    {
			bo_query.open(in_V6Context);
			bo_query.setBusinessObjectType(query_type);
			bo_query.setWhereExpression( where_expr );

			_log.fine("Launch the query");
			queryIterator = bo_query.getIterator(in_V6Context, busSelectExpList, PAGE_SIZE_FOR_ITER);

			while (queryIterator.hasNext())
			{
				BusinessObjectWithSelect object_1 = queryIterator.next();
				String dcm_object_id = object_1.getSelectData("id");
				String sourceIdentifier = object_1.getSelectData("attribute[VPLMatt/CATMpgReference/V_SourceIdentifier]");

				// A null result means the identifier is not a supported VPM1 stable id; such
				// objects are skipped.
				List<String> decoded_source_identifier = parseSourceIdentifier(sourceIdentifier);

				// Only keep the mapping objects of decoded VPM1 sources
				if (  in_sourceFormat.equals("VPM1") &&  (null != decoded_source_identifier) )
				{
					_log.fine("Decoded source identifier " + decoded_source_identifier);

					_log.fine("Mapping object of VPM1 Object found");
					_log.fine("- id [" + dcm_object_id + "]");
					_log.fine("- converted sourceId [" + decoded_source_identifier.get(1) + "]");
					_log.finest("- type [" + object_1.getSelectData("type") + "]");
					_log.finest("- name [" + object_1.getSelectData("name") + "]");
					_log.finest("- revision [" + object_1.getSelectData("revision") + "]");

					returned_vector.add(object_1);
				} else {
					_log.fine("Stable Id not treated");
				}
			}

			if (queryIterator != null)
		    {
				queryIterator.close();
		        queryIterator = null;
		    }
	    } catch (MatrixException me) {
	    	_log.severe("Error during the query");
	    	_log.throwing(this.getClass().getName(), "getAllMappingObjects", me);
	    	throw new V5C_CheckerException (me.getMessage());
	    }
			finally
	    {
			if (null != queryIterator)
	        {
				queryIterator.close();
				queryIterator = null;
	        }
			try
			{	        
			// The query and iterator are closed on every path, including after an exception.
			bo_query.close(in_V6Context);
			bo_query = null;
			// The context is resumed after the query is closed, whether or not the query
			// succeeded.
			if (null != in_V6Context)
	        {
				in_V6Context.resume();
	        }
			}
			catch (MatrixException me)
			{
		    	_log.throwing(this.getClass().getName(), "getAllMappingObjects", me);
		    	throw new V5C_CheckerException (me.getMessage());
			}
	    }    
 		_log.exiting(this.getClass().getName(),"getObjectsToCheck");
		return returned_vector;
	}
	
		
	/**
	 * Method parsing the "V_TargetIdentifier" namespaces of the list of mapping objects, and deduce the physicalid 
	 * of the V6 targets.
	 * Check that the V6 target are of the "in_VPLMTypeName" types.
	 * Then selects the attributes of the expected VPLM type on the V6 targets.
	 * Returns a List of V5CCoexistenceObjectPair 
	 * @param in_v6Context - V6 context
	 * @param in_mapping_objects - List of Mapping objects - Each objects contains several attributes
	 * @param in_VPLMTypeName - List of VPLMTypes to export. Set to NULL to export all mapping objects 
	 * @param in_mql_filter - mql_filter of the object to migrate do not meet this filter. Set to null to have no filter
	 * @return Returned list of objects to write
	 * @throws V5C_CheckerException 
	 */
	public List<V5CCoexistenceObjectPair> getAllCoexistenceObjectsFromMapping (	matrix.db.Context in_v6Context, 
																					List<BusinessObjectWithSelect> in_mapping_objects, 
																					List<String> in_VPLMTypeName,
																					String in_mql_filter) throws V5C_CheckerException
	{
		final String PHYSICALID_ATTR = "physicalid";
		
		_log.entering(this.getClass().getName(),"getAllCoexistenceObjectsFromMapping");
		List<V5CCoexistenceObjectPair> returned_pair_list = new ArrayList<V5CCoexistenceObjectPair>();
		
		_log.fine("Search for the V6 target objects");
		if (null != in_VPLMTypeName)
		{
			_log.fine("Filering types " + in_VPLMTypeName);
		}
		// Map associating the v6 target physicalid from the mapping object
		HashMap<String, BusinessObjectWithSelect> v6TargetPhysicalIdFromMapping = getTargetPhysicalIdFromMapping(in_v6Context, in_mapping_objects);
		List<String> physicalIdNoType = new ArrayList<String>();
		Map<String, List<String>> physicalIdLists = new HashMap<String, List<String>>();

		try
		{
			// Collect the physical ids of the V6 targets
			String[] physicalIds = new String[v6TargetPhysicalIdFromMapping.size()];
			v6TargetPhysicalIdFromMapping.keySet().toArray(physicalIds);
			
			StringList physicalSelect = new StringList();
			physicalSelect.addElement(PHYSICALID_ATTR);
			physicalSelect.addElement("majorid");
			physicalSelect.addElement("logicalid");
			physicalSelect.addElement("type");
			physicalSelect.addElement("name");
			physicalSelect.addElement("revision");

			// The select result is read back by index against physicalIds, so each entry is taken
			// to match the id at the same position.
			BusinessObjectWithSelectList realIdRequest = matrix.db.BusinessObject.getSelectBusinessObjectData(in_v6Context, physicalIds, physicalSelect);

			// Check that some V6 objects were found
			if (false != realIdRequest.isEmpty())
			{
				_log.severe("No V6 object found for the input physical id [" + v6TargetPhysicalIdFromMapping.keySet() + "]");
				throw new V5C_CheckerException("No V6 object found for the input physical id [" + v6TargetPhysicalIdFromMapping.keySet() + "]");
			}

			// Sort the found objects by type
			for(int realIdBWSIter = 0; realIdBWSIter < realIdRequest.size(); realIdBWSIter++)
			{
				BusinessObjectWithSelect realIdBWS = realIdRequest.get(realIdBWSIter);

				String vplmid = realIdBWS.getSelectData(PHYSICALID_ATTR);
				String logical = realIdBWS.getSelectData("logicalid");
				String major = realIdBWS.getSelectData("majorid");
				String type = realIdBWS.getSelectData("type");
				_log.finer ("getPLMIdsFromPhysical BO PLMId[" + realIdBWSIter + "] type[" + type + "] physical[" + vplmid + "] Logical[" + logical + "] major[" + major + "]");

				// Objects missing any of type, physicalid, logicalid or majorid are set aside and
				// only reported in a warning.
				if ((null == type) || (null == vplmid) || (null == logical) || (null == major)
						|| (0 == type.length())|| (0 == vplmid.length()) || (0 == logical.length()) || (0 == major.length()))
				{
					// Store the physical ID to treat it later
					physicalIdNoType.add(physicalIds[realIdBWSIter]);
				} else {
					// Filter Vault and PC
					if ((null != in_VPLMTypeName) && (in_VPLMTypeName.size() > 0) && !(in_VPLMTypeName.contains(type)))
					{
						_log.finer ("Type [" + type + "] filtered by the Property file");
					} else {
						// Filter object not meeting the where clause
						boolean keep_object = true;
						if (null != in_mql_filter)
						{
							_log.fine ("Add the mql filter to narrow the results");
							// The filter is ANDed with a match on this one physical id, so the
							// query returns the object only if it meets the filter. Example:
							// filter "current=='A'" gives "( current=='A') and (physicalid  ==
							// '<id>')".
							String local_where_clause = "( " + in_mql_filter + ") and (" + PHYSICALID_ATTR +  "  ==  '" + vplmid + "')";
							_log.fine( "Used where clause :" + local_where_clause);
							Query bo_query = null;
							try
							{
								bo_query = new Query();
								bo_query.open(in_v6Context);
								bo_query.setBusinessObjectType(type);
								bo_query.setWhereExpression(local_where_clause);
								BusinessObjectList objectList = bo_query.evaluate(in_v6Context);
								if (true == objectList.isEmpty())
								{
									_log.fine ("The object does not correspond to the query filter ==> Do not migrate it");
									keep_object = false;
								} else {
									if (1 == objectList.size())
									{
										_log.fine ("One object correspond to the query filter ==> Migration is required");
									}
								}
							} catch (MatrixException me)
							{
								_log.severe("The query fails with an exception");
								_log.throwing(_log.getName(), "DC_V54BreakVersionID.is_Object_2_Migrate", me);
								throw me;
							}
							finally
							{
								if (null != bo_query)
								{
									bo_query.close(in_v6Context);
								}
							}
						}
		
						if (keep_object)
						{
							// Groups the kept physical ids by V6 type so each type is selected
							// once with its own attribute list.
							if (! physicalIdLists.containsKey(type))
							{
								_log.finer ("New VPLM type [" + type + "] found");
								List<String> newList = new ArrayList<String>();
								_log.finer ("Add physicalid [" + vplmid + "] to the list");			
								newList.add(vplmid);
								physicalIdLists.put(type, newList);
							} else {
								_log.finer ("Add physicalid [" + vplmid + "] to the existing list");
								physicalIdLists.get(type).add(vplmid);
							}
						}
					}
				}
				realIdBWS.close(in_v6Context);
			} // END FOR
			if (physicalIdNoType.size() != 0)
			{
				_log.warning("Some of the physicalids have not been found");
			}
		} // End try
	    catch (MatrixException me) {
	        _log.severe("Error during the query");
	        _log.throwing(this.getClass().getName(), "getAllMappingObjects", me);
	        throw new V5C_CheckerException (me.getMessage());
	    }

		// Add the V6 selectables from the VPLMType in the Dictionary table
		V5CDictionaryMgt dct = V5CDictionaryMgt.getSingleton();

		// For each type:physicalid couple ....
		for (Map.Entry<String,List<String>> entry : physicalIdLists.entrySet()) 
		{
			String actual_vplm_type = entry.getKey();
			List<String> allphysicalids = entry.getValue();
			
			_log.finer("VPLM type [" + actual_vplm_type + "] associated to physical ids " + allphysicalids );

			// The V6 type is mapped back to its VPLM type name to get the attributes to select.
			StringList attributes = dct.getAttributesForVPLMTypeName(in_v6Context, dct.getVPLMTypeName(actual_vplm_type));
			String [] physicalIds = new String[allphysicalids.size()];
			allphysicalids.toArray(physicalIds);

			try
			{
				_log.finer("selectables list : [" + attributes + "]");
				BusinessObjectWithSelectList v6SelectedObjectsRequest = matrix.db.BusinessObject.getSelectBusinessObjectData(in_v6Context, physicalIds, attributes);

				// Check that some V6 objects were found
				if (false == v6SelectedObjectsRequest.isEmpty())
				{
					// Pair each V6 object with its mapping object
					for(int realIdBWSIter = 0; realIdBWSIter < v6SelectedObjectsRequest.size(); realIdBWSIter++)
					{
						BusinessObjectWithSelect selectedBWS = v6SelectedObjectsRequest.get(realIdBWSIter);

						String select_physical_id = selectedBWS.getSelectData(PHYSICALID_ATTR);
						
						_log.finer ("Treated physicalid [" + select_physical_id + "]");
						// Lookup uses the physicalid read back from V6; an id not in the map is
						// logged and gives no pair.
						BusinessObjectWithSelect mapping_object = v6TargetPhysicalIdFromMapping.get(select_physical_id);
						if (null == mapping_object)
						{
							_log.severe ("No mapping object found for physical id [" + select_physical_id + "]");
						} else {
							_log.finer ("Add the coexistence Pair objects");
							V5CCoexistenceObjectPair coexistence_object_pair = new V5CCoexistenceObjectPair();
							coexistence_object_pair.set_mappingObject(mapping_object);
							coexistence_object_pair.set_v6Object(selectedBWS);
							returned_pair_list.add(coexistence_object_pair);
							selectedBWS.close(in_v6Context);
						}
					}
				} else {
					_log.severe("No V6 object found for the input physical id [" + v6TargetPhysicalIdFromMapping.keySet() + "]");
					throw new V5C_CheckerException("No V6 object found for the input physical id [" + v6TargetPhysicalIdFromMapping.keySet() + "]");
				}
			} // END TRY
			catch (MatrixException me) {
				_log.severe("Error during the query on V6 objects");
				_log.throwing(this.getClass().getName(), "getAllMappingObjects", me);
				throw new V5C_CheckerException (me.getMessage());
			}
		} // END COUNTING VPLMtypes
		
		_log.exiting(this.getClass().getName(),"getAllCoexistenceObjectsFromMapping");

		return returned_pair_list;
	}

	
	/**
	 * Return the directory path of the report
	 * @return the directory path, ending with the file separator
	 * @throws V5C_CheckerException
	 */
	public String getReportPathname() throws V5C_CheckerException
	{
		_log.entering(this.getClass().getName(),"getReportPathname");
		
		final String REPORT_PATH = "V54DataChecker_Report_Path";

    	// get_rule_property throws if the property file was not loaded.
    	String report_path = get_rule_property().getProperty(REPORT_PATH);
    	
    	// If path name is not defined, take a default path name
    	if ((null == report_path) || (report_path.isEmpty()))
    	{
    		report_path = System.getenv("ADL_ODT_OUT");
        	if ((null == report_path) || (report_path.isEmpty()))
        	{
        		report_path = System.getenv("CATTemp");
        		if ((null == report_path) || (report_path.isEmpty()))
        		{
        			report_path = System.getProperty("java.io.tmpdir");
        		}
        	}
    	}
    	
    	// Path is this pathname followed by the file separator
		String write_path = report_path + System.getProperty("file.separator");
		
		_log.fine("Write the report in directory :" + write_path);
		
		_log.exiting(this.getClass().getName(),"getReportPathname");
		
		return write_path;
	}
	
	/**
	 * Retrieve the Busines Object using its physical ID (CATPLMID)
	 * @param in_v6Context - V6 context
	 * @param in_physical_id - Physical ID
	 * @return The corresponding object
	 * @throws V5C_CheckerException 
	 */
	public BusinessObject retrieveBOfromPhysicalID(matrix.db.Context in_v6Context, String in_physical_id) throws V5C_CheckerException
	{
		_log.entering(this.getClass().getName(),"retrieveBOfromPhysicalID");
		
		BusinessObject returned_BO = null;
		// The query sets no type, so it matches any type with this physical id.
		String l_mql_physical_key_filter = "physicalid  ==  '" + in_physical_id + "'";
		try
		{
			BusinessObjectList objectList = null;
			Query bo_query = new Query();
			bo_query.open(in_v6Context);
			bo_query.setWhereExpression(l_mql_physical_key_filter);
			objectList = bo_query.evaluate(in_v6Context);
			// No match throws; more than one match returns null.
			if (true == objectList.isEmpty())
			{
				_log.severe ("No object does correspond to the query with physicalid=" + in_physical_id);
				throw new V5C_CheckerException ("No object does correspond to the query with physicalid=" + in_physical_id);
			} else {
				if (1 == objectList.size())
				{
					returned_BO = objectList.firstElement();
				}
			}
			// The query is closed only on the successful path.
			bo_query.close(in_v6Context);
		} catch (MatrixException me)
		{
			_log.severe("The query fails with an exception");
			_log.throwing( this.getClass().getName(), "The query fails with an exception", me);
			throw new V5C_CheckerException (me.getMessage());
		}
		
		_log.exiting(this.getClass().getName(),"retrieveBOfromPhysicalID");

		return returned_BO;
	}
	
	/**
	 * Decode the Enovia VPM V1 source identifier
	 * @param in_sourceIdentifier the source identifier to decode
	 * @return List of strings : List{CATDCIMpgTypeProviderIdentifier, StableID, Provider_name}
	 * @throws V5C_CheckerException 
	 */
	public List<String> parseSourceIdentifier(String in_sourceIdentifier) throws V5C_CheckerException
	{
		_log.entering(this.getClass().getName(),"parseSourceIdentifier");
		
		List<String> decoded_list = null;
		
		_log.finest("Input Source Identifier [" +  in_sourceIdentifier + "]");
		// A null or empty identifier decodes to null and the method returns null without logging
		// failure details.
		byte[] bsourceID = StringToSeq(in_sourceIdentifier);

		// Check the identifier could be decoded
		if (null == bsourceID)
		{
			_log.warning("Invalid source identifier");
			return null;
		}
		try {
			
			// Extract CATDCIMpgTypeProviderIdentifier
			_log.finest("Retrieve the CATDCIMpgTypeProviderIdentifier");
			// Layout: bytes 0-2 "PRO", byte 3 stable id size, stable id from byte 7, then a size
			// byte and the provider name 4 bytes later. Example: size 40 gives stable id bytes
			// 7-46, name size at 47, name at 51-54 for "VPM1".
			String CATDCIMpgTypeProviderIdentifier = new String(bsourceID, 0, 3, "ASCII");
			if (CATDCIMpgTypeProviderIdentifier.equals("PRO"))
			{
				_log.finest("CATDCIMpgTypeProviderIdentifier = " + CATDCIMpgTypeProviderIdentifier);
		
				// Read the Stable ID
				byte downward_StableID_size = bsourceID[3];
				
				byte[] bytes_stableID = Arrays.copyOfRange(bsourceID, 7, 7 + downward_StableID_size);

				// Read the provider name
				byte provider_name_size =  bsourceID[ 7 + downward_StableID_size];
				_log.finest("Provider name size " + provider_name_size);
				byte[] bytes_provider_name = Arrays.copyOfRange(bsourceID, 7+downward_StableID_size + 4,  7+downward_StableID_size + 4 + provider_name_size);
				String provider_name = new String (bytes_provider_name, 0, bytes_provider_name.length, "ASCII");
				_log.finest("Provider name " + provider_name);

				// Must be ENOVIAvpm
				if (provider_name.equals("VPM1"))
				{
					_log.finest("An ENOVIAvpm stable Id is treated");
					// Stable ids shorter than 40 bytes give a null result.
					if (bytes_stableID.length < 40)
					{
		    			_log.warning ("The size of the of the stable Id is too small (<40) " + bytes_stableID.length);
					} else {
						// Read the first 3 characters to define the nature of the object
						String prefix_stableId = new String (bytes_stableID, 0, 3, "ASCII");
						_log.finest("Prefix :" + prefix_stableId);
						if (isPureAscii(prefix_stableId))
						{
							_log.finest("Stable ID size " + downward_StableID_size);
							// A "V6@" prefix gives a null result.
							if (prefix_stableId.equals("V6@"))
							{
								_log.warning("Stable Id created from a downward of a non supported object ==> do not treat it"); // VPLM object created from a vpm downward, but from a non supported object type
							} else {
			    	    		// The Stable ID must be ASCII
			    	    		String oEnoviavpm_stableID = new String (bytes_stableID, 0, bytes_stableID.length, "ASCII");
			    	    		_log.finest("Stable ID " + oEnoviavpm_stableID);
			    	    		// A non-ASCII stable id gives a null result.
			    	    		if (!isPureAscii(oEnoviavpm_stableID))
			    	    		{
			        				_log.severe("The StableID isn't ASCII ==> Unsupported value");
			    	    		} else {
			    	        		// Now define the value to return ...
			    	    			decoded_list = new ArrayList<String>();
			    	    			decoded_list.add(CATDCIMpgTypeProviderIdentifier); // First return parameter
			    	    			decoded_list.add(oEnoviavpm_stableID);	// Second return parameter
			    	    			decoded_list.add(provider_name); // Third return parameter
			    	    		}
							}
						} else {
		    				_log.severe("The prefix of the StableID isn't ASCII ==> Unsupported value");
						}
					}
		    	} else {
		    		_log.severe("Unsupported provider stableId to decode " + provider_name);
		    	}
			} else {
				_log.severe("Not treated CATDCIMpgTypeProviderIdentifier " + CATDCIMpgTypeProviderIdentifier);
			}
		} catch (java.io.UnsupportedEncodingException exception_off_unsupported_encoding)
		{ 
			_log.severe ("UnsupportedEncodingException Wrong SourceIdentifier format");
			_log.throwing(this.getClass().getName(), "UnsupportedEncodingException Wrong SourceIdentifier format", exception_off_unsupported_encoding);
			throw new V5C_CheckerException ("UnsupportedEncodingException Wrong SourceIdentifier format\n" + exception_off_unsupported_encoding.getMessage());
		}
		_log.exiting(this.getClass().getName(),"parseSourceIdentifier");
		return decoded_list;
	}

	/**
	 * Treats the V_TargetIdentifier Attribute of the input mapping objects,
	 * after dumping each of them in the log.
	 * @param in_v6Context  - Current context
	 * @param in_vector - Mapping objects to treat
	 * @return Map associating the V6 physical id to its mapping object
 	*/
	private HashMap<String, BusinessObjectWithSelect> getTargetPhysicalIdFromMapping(matrix.db.Context in_v6Context, List<BusinessObjectWithSelect> in_vector)	throws V5C_CheckerException
	{
		_log.entering(this.getClass().getName(),"getTargetPhysicalIdFromMapping");

		HashMap<String, BusinessObjectWithSelect> returned_map = new HashMap<String, BusinessObjectWithSelect>();

		if (null == in_vector )
		{
			throw new V5C_CheckerException("Null inuput mapping object list");
		}
		
		// Scan the objects treated
		for( int i = 0; i < in_vector.size(); i++)
		{
			// Dumping only logs at FINER level and does not change the object.
			dumpBOinLog(in_v6Context, in_vector.get(i));

			// Retrieve the attribute V_TargetIdentifier attached to this object
			String v_target_ident = (in_vector.get(i)).getSelectData("attribute[VPLMatt/CATMpgReference/V_TargetIdentifier]");

			// The key may be null or empty; a null key is still stored in the map.
			String vplm_physicalID = fromTargetIDToPhysical(v_target_ident);
			if (null == vplm_physicalID)
			{
				_log.warning("Cannot find physicalId for target id [" + v_target_ident + "]");
			}
			_log.finer("Add V6 physicalId[" + vplm_physicalID + "]");
			// Two mapping objects with the same target id keep only the later one.
			returned_map.put(vplm_physicalID,in_vector.get(i));
		}
		
		_log.exiting(this.getClass().getName(),"getTargetPhysicalIdFromMapping");

		return returned_map;
	}

		
	/**
	 * Dump the objects
	 * - Type
	 * - name
	 * - revision
	 * - id
	 * - All Selectables
	 * @param in_v6Context
	 * @param in_BO - Bo to dump
 	*/
	private void dumpBOinLog(matrix.db.Context in_v6Context, BusinessObjectWithSelect in_BO )
	{
		_log.entering(this.getClass().getName(),"getTargetPhysicalIdFromMapping");

		// dump type, name only
		_log.finer( "type [" + in_BO.getSelectData("type") + "]");
		_log.finer( "name [" + in_BO.getSelectData("name") + "]");
		_log.finer( "revision [" + in_BO.getSelectData("revision") + "]");
		_log.finer( "id [" + in_BO.getSelectData("id") + "]");

		Vector<String> selectables = new Vector<String>(in_BO.getSelectKeys());
		Vector<String> values = new Vector<String>(in_BO.getSelectValues());
		for (int i = 0; i < selectables.size(); i++)
		{
			String namespace = selectables.get(i);
			// Character 7 separates multiple values in a select value; it is shown as ';' for
			// readability.
			String value = values.get(i).replace((char)7, ';');
			_log.finer("name[" + namespace + "] value[" + value + "]");
		}
		
		_log.exiting(this.getClass().getName(),"getTargetPhysicalIdFromMapping");

		return;
	}
		
	/**
	 * Decode the binary target identifier and return the physical ID it holds
	 * @param str - Input ExternalID string
	 * @return The corresponding physical ID
	 * @throws V5C_CheckerException 
	 */
	private String fromTargetIDToPhysical(String str) throws V5C_CheckerException
    {
		// Stays null if the identifier holds no entity; otherwise holds the id read from the last
		// entity.
		String result = null;
        
        // Treat TargetIdentifier
        if (str.isEmpty())
        {
        	// Invalid external ID ==> raised an error
			throw new V5C_CheckerException ("TargetIdentifier is empty");

        } 

        // Drops the first 6 hex characters, i.e. 3 bytes, before decoding. Needs at least 6
        // characters.
        str = str.substring(6);
        if (null == str)
        {
           // Invalid external ID ==> raised an error
			throw new V5C_CheckerException ("Short ID is null");
        } else {
            
        	int position = 0;
            
            byte[] byteBuffer = StringToSeq(str);

        	readChar( position, byteBuffer); // Spec tag
        	position++;
        	readChar( position, byteBuffer); // Version tag
        	position++;
        	readInt( position, byteBuffer); // Version
        	position = position + 4;

        	readChar( position, byteBuffer); // Serialized structure tag
        	position++;
        	// The count is a variable-format value, but the header always advances by the full 5
        	// bytes it may use.
        	int plmSerStructNumEntities = readULong( position, byteBuffer);
        	// Read integer
        	position = position + 5;
        	
    		// Per entity: name, 1-byte data type, type name, parameter name and value, each string
    		// preceded by a 4-byte little-endian length.
    		for (int i=0; i < plmSerStructNumEntities; i++)
            {
        		int nameLen = readInt( position, byteBuffer); // String length of the name
        		position = position + 4;
        		readString( position, nameLen, byteBuffer); // Name
        		position = position + nameLen;
        	            	
        		int uniqueType = readULong(position, byteBuffer); // dataType
        		position = position + 1;

        		int typeNameLen = readInt( position, byteBuffer);
        		position = position + 4;
        		readString( position, typeNameLen, byteBuffer);  // Type name
        		position = position + typeNameLen;
            	
        		int paramNameLen = readInt( position, byteBuffer);
        		position = position + 4;
        		readString( position, paramNameLen, byteBuffer); // Parameter name
        		position = position + paramNameLen;
        		
        		int uniqueTypeValueLen = readInt( position, byteBuffer);
        		position = position + 4;
        		readString( position, uniqueTypeValueLen, byteBuffer); // Type value
        		position = position + uniqueTypeValueLen;
            	
            	// Data type 4 carries one extra byte before the id tag.
            	if( uniqueType == 4)
            	{
                    // Skip the extra character of this data type
                		readChar(position, byteBuffer);
                		position++;
            	}
            	
            	char plmIDBinaryCharTag = readChar(position, byteBuffer);
            	position++;
            	
            	result = readCATPLMID_Any( plmIDBinaryCharTag, position, byteBuffer);
            	// Each id is 16 bytes.
            	position+=16; // Skip the 16 bytes of the physical ID
            }
        }
		return result;
    }
	
    /**
     * @param plmIDBinaryCharTag
     * @param pos
     * @param byteBuffer
     * @return the physical ID in upper-case hexadecimal, empty if the tag is not supported
     */
    private String readCATPLMID_Any( char plmIDBinaryCharTag, int pos, byte[] byteBuffer)
    {
    	String physical_id = "";
        int arrpos = 0;
        // Only tag 1 is decoded; any other tag gives an empty string.
        switch(plmIDBinaryCharTag)
        {		
        case 1:
        	// Read the 16 bytes of the physical ID
        	byte[] plmVPLM = new byte[16];
        	for( int i=pos; i < pos + 16; i++)
        	{
        		plmVPLM[arrpos] = byteBuffer[i];
        		arrpos++;
        	}

        	// Example: 16 bytes give a 32-character upper-case hex id.
        	physical_id = seqToString( plmVPLM).toUpperCase();
        	break;
        default:
        	break;
        }
        return physical_id;
    }

    /**
     * @return the bytes of the hexadecimal string, null if it is empty
    */
    private byte[] StringToSeq(String str)
    {
        if ((str == null) || (str.length() == 0))
        {
            return null;
        } else {
            // Throws NumberFormatException on non-hex input. toByteArray drops leading zero bytes
            // and adds a leading 00 byte when the top bit is set, so absolute offsets depend on
            // the value.
            BigInteger bigInt = new BigInteger(str, 16);
            return bigInt.toByteArray();
        }
    }

    /**
     * @param s
     * @return String
     */
    public String seqToString(byte[] s)
        {
            StringBuffer buff = new StringBuffer();
            int i;
            String test;
            for(i = 0; i < s.length; i++)
            {
                // Adding 256 gives 128-255 for negative bytes and 256-383 for the rest, so two or
                // three hex digits. Example: 0x0A gives "10a", trimmed to "0a"; -1 gives "ff".
                test = Integer.toHexString(s[i] + 256);
                if( test.length()==1)
                {
                	test = '0' + test;
                	
                }
                // Three digits carry a leading "1" that is dropped; the length-1 branch is never
                // reached.
                if (test.length() == 3)
                	buff.append(test.substring(1, 3));
                else
                	buff.append(test);
            }
            return buff.toString();
        }

    /**
     * @param pos
     * @param strLen
     * @param byteBuffer
     * @return String
     */
    private String readString(int pos, int strLen, byte[] byteBuffer)
    {
        String str = "";
        // A string running past the buffer end is returned empty.
        if( byteBuffer.length >= pos+strLen)
        {
            str = arr2String( byteBuffer, pos, strLen);
        }
        return str;
    }

    /**
     * @return char
     */
    private char readChar(int pos, byte[] byteBuffer)
    {
    	char returnedData = 0;    	
    	if( byteBuffer.length >= pos)
    		returnedData = (char)byteBuffer[pos];
        return returnedData;

    }

    /**
     * @return the little-endian integer at the position, 0 if the buffer is too short
     */
    private int readInt(int pos, byte[] byteBuffer)
    {
        int data = 0;
        // Four bytes must remain; otherwise 0 is returned.
        if (byteBuffer.length >= pos + 4)
        {
            data = arr2int( byteBuffer, pos);
        }
        return data;
    }

    /**
     * @param pos
     * @param byteBuffer
     * @return the decoded value, 0 if the buffer is too short
     */
    private int readULong(int pos, byte[] byteBuffer)
    {
    	/**
    	 * Read the first byte.
    	 * If its high bit is set, the value is held in its 7 low bits.
    	 * Otherwise bits 3 to 6 tell which of the 4 following bytes hold data.
    	 */
        int data = 0;
        // Needs 5 bytes from pos even when the value uses fewer.
        if( byteBuffer.length >= pos+5)
        {
        	// Read the first byte of the buffer
        	byte firstByte = byteBuffer[pos];
        	
        	byte[] byteRead = new byte[4];
        	byteRead[3] = 0; // Initialize the full 4 byte array table
        	byteRead[2] = 0;
        	byteRead[1] = 0;
        	byteRead[0] = 0;
    			
        	// If the high bit of the first byte is set
        	if ((firstByte & 0x80) != 0)
        	{
        		byteRead[0] = (byte) (firstByte & 0x7f);
        	} else {
            	if ((firstByte & 8) != 0)
            	{
        			byteRead[0] = byteBuffer[pos + 1]; // First data byte
            	}
            	
            	if ((firstByte & 16) != 0)
            	{
            		byteRead[1] = byteBuffer[pos + 2]; // Second data byte
            	}

            	if ((firstByte & 32) != 0)
            	{
            		byteRead[2] = byteBuffer[pos + 3]; // Third data byte
            	}

            	if ((firstByte & 64) != 0)
            	{
            		byteRead[3] = byteBuffer[pos + 4]; // Fourth data byte
            	}
        	}

        	// Now build the integer
            data = arr2int( byteRead, 0);
	    }
        return (data);
    }

    /**
     * @param bytes
     * @param offset
     * @return int
     */
    private int arr2int( byte[] bytes, int offset)
    {
        int res = 0;
        int index=0;
        byte[] ar = new byte[4];
        for(int i=offset; i < offset + 4; i++)
        {
            ar[index] = bytes[i];
            index++;
        }

        // Little-endian: bytes 01 02 00 00 give 0x0201 = 513. The long shift is truncated back to
        // int.
        for(int i=0;i < 32; i+=8)
        {
            res |= (long)(ar[i/8] & 0xff) << i;
        }
        return res;
    }

    /**
     * @param bytes
     * @param offset
     * @param len
     * @return String
     */
    private String arr2String( byte[] bytes, int offset, int len)
    {
        String str = null;
        int index=0;
        byte[] ar = new byte[len];
        for(int i=offset; i < offset + len; i++)
        {
            ar[index] = bytes[i];
            index++;
        }

        try {
        	// ISO-8859-1 maps each byte to one char; a failure is printed and null is returned.
        	str = new String( ar, "8859_1");
        } catch(Throwable et) {
            et.printStackTrace();
        }

        return str;
    }
    
	
	/**
	 * Check that the string only holds ASCII characters
	 * @param s
	 * @return true if the string can be encoded in US-ASCII
	 */
	static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();
	/**
	 * Shared static encoder; true only if every character of s is US-ASCII.
	 */
	public static boolean isPureAscii(String s) {
	  return asciiEncoder.canEncode(s);
	}
}
