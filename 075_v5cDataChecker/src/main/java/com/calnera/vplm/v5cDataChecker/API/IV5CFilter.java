package com.calnera.vplm.v5cDataChecker.API;

import com.calnera.vplm.v5cDataChecker.Utils.V5CCoexistenceObjectPair;
import com.calnera.vplm.v5cDataChecker.Utils.V5C_CheckerException;

import java.util.Hashtable;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

/**
 * 
 * Interface that has to be implemented by each V5C Filter 
 * 
 */

public interface IV5CFilter
{
    /**
     * 
     * @return the V5CFilter name
     */
    public String	    getFilterName();
    
    /**
     * Initialization of the V5C Filter 
     * @param vplmobject contains the V6 object to be migrated
     * @throws V5C_CheckerException
     */
    public void	            init(BusinessObjectWithSelect vplmobject)throws V5C_CheckerException;
    
    /**
     * The method retrieves the V5CFilterName returned by the method getFilterName() 
     * in the Modification map. If the values equal you should return true.
     * @throws V5C_CheckerException
     */
    public boolean	    isVPLMObject_to_Migrate()throws V5C_CheckerException;
    
    /**
     * @return the map that contains the modification(s) done by the filter
     * @throws V5C_CheckerException
     */
    public Map<String, String>	    getModifiedAttributeValueList() throws V5C_CheckerException;
    
    /**
     * This method should be empty but if the filter generates temporary objects
     * you may remove them in this method.
     * @throws V5C_CheckerException
     */
    public void	    flush()throws V5C_CheckerException;
    
    /**
     * This method builds the String that will be inserted in the data check file produced by the
     * V5C Data Checker.
     * In order to be able to migrate again the object once all the problems are solved
     * the method will also display the information at "the original format"
     * @param error_name
     * @param objects	: reference to the VPLM objects to be migrated
     * @return a String to be inserted in the data check
     * @throws V5C_CheckerException
     */
    public String	    buildDCError(String error_name,V5CCoexistenceObjectPair objects,String filter_name, Map<String, String> modifications)throws V5C_CheckerException;
    
    /**
     * This method migrates the VPLM object. Previous methods have already checked the validity of the attributes
     * @param ctx
     * @param physicalid : the object physical id used to trace more easily in the logs
     * @param obj : a pointer to the VPLM object to be migrated
     * @param dc_error : a hashtable containing the information related to 
     * 		- the attributes to be modified
     * 		- the action to be performed
     * @throws V5C_CheckerException
     */
    public void	    migrateBusinessObject(Context ctx,String physicalid,BusinessObject obj, Hashtable dc_error)throws V5C_CheckerException;
}
