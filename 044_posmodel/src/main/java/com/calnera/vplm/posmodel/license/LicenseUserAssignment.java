/*
 * Applies a person's product license assignments in the database from a list of license labels
 * held on the object. Callers fill that list through addLicenseParameterIfValid and then call
 * update, add or remove. Each of these reads the person's current products, does its work inside a
 * PrivilegedContext that is pushed before and popped after, and delegates to removeUserProduct,
 * addUserProduct or both. Per-product failures are collected in _lErrorLog instead of being thrown
 * at once, and after the whole pass they are joined with newlines into a single Exception. On
 * premise, a license seat the person is consuming is released before the product is removed; off
 * premise, adding the CSV product also links the person to their user groups.
 */
package com.calnera.vplm.posmodel.license;

import com.lanvebex.i3dx.pno.usersgroup.client.UsersGroupClientServices;
import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.registry.client.RegistryClient;
import com.lanvebex.registry.client.RegistryClientException;
import com.lanvebex.vplmposadminservices.NLSCatalog;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.lanvebex.vplmsecurity.model.PLMPosPerson;
import com.lanvebex.vplmsecurity.model.PLMTraceableObject;
import com.lanvebex.vplmsecurity.util.MQL;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.posmodel.VPLMAdminUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * This class behavior is to add/update/remove a user product assignment
 * from/to a given user
 */
public class LicenseUserAssignment extends PLMTraceableObject
{
    /**
     * Static, so one logger serves every instance; it is handed out by trace().
     */
    private static final Logger _trace = Logger.getLogger("LicenseInfo");
	
    /**
     * Person name, used as an MQL argument and matched against the usernames in license usage
     * entries.
     */
    private String _sPerson     = null;
    /**
     * Wanted license labels. update treats this list as the complete target set, while add and
     * remove treat it as the products to add or to take away.
     */
    private Vector _lLicenses   = new Vector();
    /**
     * Reset at the start of each public update, add or remove call. Holds one message per failed
     * product step, localized when a catalog is given.
     */
    private Vector _lErrorLog   = new Vector();
    
    private boolean _pushedUserAgent = false;
    
    public LicenseUserAssignment(String ipPerson)
    {
        _sPerson = ipPerson;
    }

    /**
     * No pod definition name, either null or empty, means on premise; any non-empty value makes
     * this return false.
     */
    public static boolean isOnPremise(Context ipContext)
        throws Exception
    { 	
    		String sPod = PropertyUtil.getEnvironmentProperty(ipContext,"PodDefinitionName");
    		
    		return (sPod==null || sPod.isEmpty());
    }
       
    /**
     * Accepts only parameter names of the form lic_..._chk, for example lic_ABC_chk, and stores
     * the label rather than the parameter name. A label already in the list is not added again but
     * still returns true. A null name returns false.
     */
    public boolean addLicenseParameterIfValid(String ipParamName, String ipLicenseLabel)
    {
    	  if ((ipParamName != null) && (ipParamName.startsWith("lic_")) && (ipParamName.endsWith("_chk")) ){
    		  if (_lLicenses.contains(ipLicenseLabel) == false) {
    			  _lLicenses.add(ipLicenseLabel);
    		  }
    		  return true;
    	  }
    	  return false;
    }  

    /**
     * Update a user licenses
     */
    public int update(Context ipContext, NLSCatalog ipCatalog)
        throws Exception
    {
        // Passes an empty online instance, so every MQL command below takes its form without
        // onlineinstance.
        return update(ipContext, "", ipCatalog);
    }

    /**
     * Update a user licenses
     */
    public int update(Context ipContext, String OnlineInstance, NLSCatalog ipCatalog)
        throws Exception
    {
        try
        {
            if (isTraceOn()) {
                traceIn(new StringBuffer("LicenseUserAssignment.update(").append(_sPerson).append(")").toString());
            }
            
            // Becomes 1 once any removal or add step completes without throwing, so callers can
            // tell whether anything changed.
            int iValue  = 0;
            _lErrorLog  = new Vector();
            Vector lOldProducts = new Vector();
            // Built before the try, so a constructor failure (no admin privilege) propagates
            // without a pop. Once pushed, the finally block pops it even when the error log is
            // thrown.
            PrivilegedContext privileged = new PrivilegedContext(ipContext);
            privileged.push();
            try
            {
                // Fills lOldProducts with the products the person currently holds for this online
                // instance.
                LicenseInfo.getUserLicenses(ipContext, _sPerson, OnlineInstance, lOldProducts);
                dbgList("Previous list", lOldProducts);
                dbgList("New list", _lLicenses);
                // Removal pass: each current product missing from the wanted list is taken away.
                // Example: current {A,B} and wanted {B,C} removes A here, and addUserProduct then
                // adds C.
                for (int i = 0; i < lOldProducts.size(); i++)
                {
                    String sProduct = (String)lOldProducts.get (i);
                    
                    if ((sProduct == null) || (sProduct.length () <= 0) || _lLicenses.contains(sProduct))
                    {
                    } else {
                        debug("removing: " + sProduct);
                        try
                        {
        		            // On premise, a seat the person holds is released first. The usage
        		            // list is scanned for an entry whose username equals the person, and
        		            // the scan stops at the first match.
        		            if (isOnPremise(ipContext)) {

        						boolean bConsumed = false;
        							List elem = LicenseUtil.getLicenseUsage (ipContext, OnlineInstance, sProduct, null);

        						for (int k = 0; k < elem.size(); k ++) {
        							// Each usage entry is a HashMap read by its "username" key.
        							String sUserName = (String) ((HashMap) elem.get (k)).get ("username");

        							if (sUserName.equals(_sPerson) == true) {
        							    bConsumed = true;
        								break;
        							}
        						}

        						debug(" | consumed=" + bConsumed);

        						if (bConsumed == true) {
        							LicenseUtil.releaseLicenses (ipContext, _sPerson, OnlineInstance, new String[]{sProduct}, null);
        			
        						}
        					}
        						
    		            	  // A non-empty online instance selects the per-instance remove
    		            	  // command. Null or empty removes the product from the person
    		            	  // directly.
    		            	  if (null != OnlineInstance && !OnlineInstance.equals("")) {
    		            		  debug("| OnlineInstance " + OnlineInstance);
    		            		  MQL.execWithArgs(ipContext,"mod person $1 remove onlineinstance $2 product $3", new String[]{_sPerson, OnlineInstance, sProduct});
    		            	  } else {
    		            		  MQL.execWithArgs(ipContext,"mod person $1 remove product $2", new String[]{_sPerson, sProduct});
    		            	  }
                            iValue = 1;
                        }
                        catch (Exception X)
                        {
                            // The failure is logged and the loop moves on to the next product, so
                            // one bad product does not stop the others.
                            if (ipCatalog != null) {
                                String[] substitutions = new String[3];
                                substitutions[0] = _sPerson;
                                substitutions[1] = sProduct;
                                substitutions[2] = X.getMessage ();
                                _lErrorLog.add(ipCatalog.getMessage("ERR_CouldNotRemoveLicenseFromUser", substitutions));
                            }
                            else {
                                _lErrorLog.add(X.getMessage ());
                            }
                        }
                    }
                }
                // Keeps the 1 from the removal pass even when the add pass changes nothing; the
                // add pass runs either way.
                if( iValue == 0 ) {
                    iValue = addUserProduct(ipContext, lOldProducts, ipCatalog, OnlineInstance);
                }
                else {
                    addUserProduct(ipContext, lOldProducts, ipCatalog, OnlineInstance);
                }

                // Raised only after both passes have run; removals and additions that already
                // succeeded stay in place.
                if (_lErrorLog.size() > 0)
                {
                    StringBuffer sBuf = new StringBuffer((String)_lErrorLog.get (0));
                    for (int i = 1; i < _lErrorLog.size (); i ++) {
                        sBuf.append("\n").append(_lErrorLog.get(i));
                    }

                    throw new Exception(sBuf.toString());
                }
                traceOut();
            }
            finally
            {
                // Exceptions from pop are swallowed so they cannot replace the exception or result
                // already on its way out.
                try {
                    if (privileged != null) {
                        privileged.pop();
                    }
                }
                catch (Exception e)
                {}                
            }
            return iValue;
        }
        catch (Exception e)
        {
            // Records the failure in the trace, then rethrows it unchanged.
            traceOut(e.toString());
            throw e;
        }
    }
    /**
     * Add user licenses
     */
    public void add(Context ipContext, NLSCatalog ipCatalog)
        throws Exception
    {
        // Adds the wanted products the person lacks, with no online instance and without removing
        // anything. Unlike the provisioning overload, it returns nothing.
        try
        {
            if (isTraceOn()) {
                traceIn(new StringBuffer("LicenseUserAssignment.update(").append(_sPerson).append(")").toString());
            }
            
            _lErrorLog = new Vector();
    
            Vector lOldProducts = new Vector();
            PrivilegedContext privileged = new PrivilegedContext(ipContext);
            privileged.push();
            try
            {
                // Uses the lookup overload that takes no online instance.
                LicenseInfo.getUserLicenses(ipContext, _sPerson, lOldProducts);
                dbgList("Previous list", lOldProducts);
                dbgList("New list", _lLicenses);
    
                addUserProduct(ipContext, lOldProducts, ipCatalog, "");
           
                if (_lErrorLog.size() > 0)
                {
                    StringBuffer sBuf = new StringBuffer((String)_lErrorLog.get (0));
                    for (int i = 1; i < _lErrorLog.size (); i ++) {
                        sBuf.append("\n").append(_lErrorLog.get(i));
                    }
    
                    throw new Exception(sBuf.toString());
                }
                traceOut();
            }
            finally
            {
                try {
                    if (privileged != null) {
                        privileged.pop();
                    }
                }
                catch (Exception e)
                {}                
            }
        }
        catch (Exception e)
        {
            traceOut(e.toString());
            throw e;
        }
    }

    /**
     * Add user licenses (for provisioning)
     */
    public int add(Context ipContext, NLSCatalog ipCatalog, String OnlineInstance)
        throws Exception
    {
        // Provisioning variant: it only adds, scoped to the given online instance, and returns 1
        // if any add step succeeded.
        int iValue = 0;
        try
        {
            if (isTraceOn()) {
                traceIn(new StringBuffer("LicenseUserAssignment.add(").append(_sPerson).append(")").toString());
            }
            
            _lErrorLog = new Vector();
    
            Vector lOldProducts = new Vector();
            PrivilegedContext privileged = new PrivilegedContext(ipContext);
            privileged.push();
            try
            {
                LicenseInfo.getUserLicenses(ipContext, _sPerson, OnlineInstance, lOldProducts);
                dbgList("Previous list", lOldProducts);
                dbgList("New list", _lLicenses);
    
                iValue = addUserProduct(ipContext, lOldProducts, ipCatalog, OnlineInstance);
           
                if (_lErrorLog.size() > 0)
                {
                    StringBuffer sBuf = new StringBuffer((String)_lErrorLog.get (0));
                    for (int i = 1; i < _lErrorLog.size (); i ++) {
                        sBuf.append("\n").append(_lErrorLog.get(i));
                    }
    
                    throw new Exception(sBuf.toString());
                }
                traceOut();
            }
            finally
            {
                try {
                    if (privileged != null) {
                        privileged.pop();
                    }
                }
                catch (Exception e)
                {}                
            }
        }
        catch (Exception e)
        {
            traceOut(e.toString());
            throw e;
        }
        return iValue;
    }

    /**
     * Remove user licenses (for provisioning)
     */
    public int remove(Context ipContext, NLSCatalog ipCatalog, String OnlineInstance)
        throws Exception
    {
        // Removes only the listed products the person currently holds. Unlike update, products
        // absent from the list are left alone.
        int iValue = 0;
        try
        {
            if (isTraceOn()) {
                traceIn(new StringBuffer("LicenseUserAssignment.remove(").append(_sPerson).append(")").toString());
            }
            
            _lErrorLog = new Vector();
    
            Vector lOldProducts = new Vector();
            PrivilegedContext privileged = new PrivilegedContext(ipContext);
            privileged.push();
            try
            {
                LicenseInfo.getUserLicenses(ipContext, _sPerson, OnlineInstance, lOldProducts);
                dbgList("Previous list", lOldProducts);
                dbgList("New list", _lLicenses);
    
                iValue = removeUserProduct(ipContext, lOldProducts, ipCatalog, OnlineInstance);
           
                if (_lErrorLog.size() > 0)
                {
                    StringBuffer sBuf = new StringBuffer((String)_lErrorLog.get (0));
                    for (int i = 1; i < _lErrorLog.size (); i ++) {
                        sBuf.append("\n").append(_lErrorLog.get(i));
                    }
    
                    throw new Exception(sBuf.toString());
                }
                traceOut();
            }
            finally
            {
                try {
                    if (privileged != null) {
                        privileged.pop();
                    }
                }
                catch (Exception e)
                {}                
            }
        }
        catch (Exception e)
        {
            traceOut(e.toString());
            throw e;
        }
        return iValue;
    }



    /**
     * Remove the user licenses
     */
    public void remove(Context ipContext, NLSCatalog ipCatalog)
        throws Exception
    {
        // Same steps as the provisioning remove, but the lookup and removal use no online
        // instance.
        try
        {
            if (isTraceOn()) {
                traceIn(new StringBuffer("LicenseUserAssignment.remove(").append(_sPerson).append(")").toString());
            }
            
            _lErrorLog = new Vector();
    
            Vector lOldProducts = new Vector();
            PrivilegedContext privileged = new PrivilegedContext(ipContext);
            privileged.push();
            try
            {
                LicenseInfo.getUserLicenses(ipContext, _sPerson, lOldProducts);
                dbgList("Previous list", lOldProducts);
                dbgList("New list", _lLicenses);
    
                removeUserProduct(ipContext, lOldProducts, ipCatalog, "");
           
                if (_lErrorLog.size() > 0)
                {
                    StringBuffer sBuf = new StringBuffer((String)_lErrorLog.get (0));
                    for (int i = 1; i < _lErrorLog.size (); i ++) {
                        sBuf.append("\n").append(_lErrorLog.get(i));
                    }
    
                    throw new Exception(sBuf.toString());
                }
                traceOut();
            }
            finally
            {
                try {
                    if (privileged != null) {
                        privileged.pop();
                    }
                }
                catch (Exception e)
                {}                
            }
        }
        catch (Exception e)
        {
            traceOut(e.toString());
            throw e;
        }
    }
    

    /**
     * remove user product
     */
    private int removeUserProduct(Context ipContext, Vector lOldProducts, NLSCatalog ipCatalog, String OnlineInstance)
    {
        // Walks the wanted list, not the current one. A listed product is removed only if
        // lOldProducts contains it, so listed products the person does not hold are skipped
        // silently.
        int iValue = 0;
        for (int i = 0; i < _lLicenses.size(); i++)
        {
            String sProduct = (String)_lLicenses.get (i);
            if ((sProduct == null) || (sProduct.length () <= 0) || !lOldProducts.contains(sProduct))
            {
            } else {
                debug("removing: " + sProduct);
                try
                {
					if (isOnPremise(ipContext)) {
							boolean bConsumed = false;
	
							List elem = null;
							
								// The usage lookup here, and the release below, each choose their
								// overload by whether OnlineInstance is null; an empty string
								// counts as non-null.
								if (null == OnlineInstance) {
									elem = LicenseUtil.getLicenseUsage (ipContext, OnlineInstance, sProduct, null);
								} else {
								    elem = LicenseUtil.getLicenseUsage (ipContext, sProduct, null);
	        					}

						for (int k = 0; k < elem.size(); k ++) {
							String sUserName = (String) ((HashMap) elem.get (k)).get ("username");

							if (sUserName.equals(_sPerson) == true) {
							    bConsumed = true;
								break;
							}
						}

						debug(" | consumed=" + bConsumed);

						if (bConsumed == true) {
	    				    if (null == OnlineInstance) {
	    					    LicenseUtil.releaseLicenses (ipContext, _sPerson, new String[]{sProduct}, null);
		    			    } else {
			    				LicenseUtil.releaseLicenses (ipContext, _sPerson, OnlineInstance, new String[]{sProduct}, null);	
				    		}
						}
					}
                	
		            // Unlike the null checks above, this test treats null and the empty string
		            // alike.
		            if (null != OnlineInstance && !OnlineInstance.equals("")) {
		            	debug("| OnlineInstance " + OnlineInstance);
		            	MQL.execWithArgs(ipContext,"mod person $1 remove onlineinstance $2 product $3", new String[]{_sPerson, OnlineInstance, sProduct});
		            } else {
		            	MQL.execWithArgs(ipContext,"mod person $1 remove product $2", new String[]{_sPerson, sProduct});
		            }
                    // Set only after the MQL removal returns, so a product whose release or
                    // removal threw does not count.
                    iValue = 1;
                }
                catch (Exception X)
                {
                    if (ipCatalog != null) {
                        String[] substitutions = new String[3];
                        substitutions[0] = _sPerson;
                        substitutions[1] = sProduct;
                        substitutions[2] = X.getMessage ();
                        _lErrorLog.add(ipCatalog.getMessage("ERR_CouldNotRemoveLicenseFromUser", substitutions));
                    }
                    else {
                        _lErrorLog.add(X.getMessage ());
                    }
                }
            }
        }

        return iValue;    }    
    
    /**
     * Add user product
     */
    private int addUserProduct(Context ipContext, Vector lOldProducts, NLSCatalog ipCatalog, String OnlineInstance)
    {
        // Returns 1 when at least one custom product creation or person assignment succeeded, else
        // 0. In both loops, a wanted product that is null, empty or already held is skipped.
        int iValue = 0;
        // create the license into DB
        TreeMap cLicenseList = new TreeMap();
        
        for (int i = 0; i < _lLicenses.size(); i++)
        {
            String sProduct = (String)_lLicenses.get (i);
            if ((sProduct == null) || (sProduct.length () <= 0) || lOldProducts.contains(sProduct)) {
            } else {
                // Each product to add gets a LicenseInfo keyed by its label, and the TreeMap keeps
                // a single entry per label before the status update.
                cLicenseList.put(sProduct, new LicenseInfo(sProduct, sProduct,false, true));                
            }
        }

        LicenseInfo.updateLicensesStatus(ipContext, cLicenseList);
        // add the assignment

        String sCasualHour = "";
        // Reads the person's casual hour attribute. A MatrixException leaves the value empty,
        // which turns into 0 below.
        try {
        	sCasualHour = MQL.execWithArgs (ipContext, "print bus $1 $2 $3 select $4 dump $5", new String[]{"Person", _sPerson, "-", LicenseInfo.SELECT_CASUAL_HOUR, "|"});
        } catch (MatrixException e) {
        	// ignore
        }
        
        // Strips one trailing newline from the dump output.
        if (sCasualHour.endsWith ("\n") == true) {
        	sCasualHour = sCasualHour.substring (0, sCasualHour.length () - 1);
        }
        
        // An empty result becomes 0. The parse after this throws NumberFormatException for any
        // other non-numeric text; nothing here catches it, so no product is assigned and the
        // exception leaves the method.
        if (sCasualHour.isEmpty () == true) {
        	sCasualHour = "0";
        }
                                 
        // fails on a non-numeric casual hour value
        Integer.parseInt (sCasualHour);

        // Declared licenses, loaded lazily the first time a custom product appears. If the
        // declared set comes back empty, it is reloaded for every later custom product.
        TreeMap lCustoms = new TreeMap();
        
        for (int i = 0; i < _lLicenses.size(); i++)
        {
            String sProduct = (String)_lLicenses.get (i);
            if ((sProduct == null) || (sProduct.length () <= 0) || lOldProducts.contains(sProduct)) {
            } else {
                // A hyphen after the first character marks a custom configuration, for example
                // ABC-1. One not yet declared is created as a product first, and the assignment
                // below is still attempted even when that creation fails.
                if (sProduct.indexOf("-") > 0) {
                	if (lCustoms.size () == 0) {
                		LicenseInfo.getDeclaredLicenses(ipContext, lCustoms, null);
                	}
                	
                	if (lCustoms.get (sProduct) == null) {
	                    debug("creating: " + sProduct + " (custom)");
	                    try
	                    {
	                        // if it is a custom config then create its config object
	                        MQL.execWithArgs(ipContext,"add product $1", new String[]{sProduct});
	                        iValue = 1;
	                    }
	                    catch (Exception X)
	                    {
	                        if (ipCatalog != null) {
	                            String[] substitutions = new String[2];
	                            substitutions[0] = sProduct;
	                            substitutions[1] = X.getMessage ();
	                            _lErrorLog.add(ipCatalog.getMessage("ERR_CouldNotCreateCustomConfig", substitutions));
	                        }
	                        else {
	                            _lErrorLog.add(X.getMessage ());
	                        }
	                    }
                	}
                }


                debug("adding  : " + sProduct);
                try
                {
                    LicenseInfo licenseInfo = (LicenseInfo)cLicenseList.get (sProduct);
		            // The single casual hour read above is used for every product added in this
		            // call.
		            if (null != OnlineInstance && !OnlineInstance.equals("")) {
		                debug("| OnlineInstance " + OnlineInstance);
		    		    MQL.execWithArgs(ipContext,"mod person $1 add onlineinstance $2 casualhour $3 product $4", new String[]{_sPerson, OnlineInstance, sCasualHour, sProduct});
        		  	} else {
			    		MQL.execWithArgs(ipContext,"mod person $1 add casualhour $2 product $3", new String[]{_sPerson, sCasualHour, sProduct});	
			        }

                    // CSV license must be accompanied by adding to a group
                    if (sProduct.equals("CSV")) {
                    	// Group linking runs only for CSV, after its assignment command has
                    	// succeeded. On premise it returns at once.
                    	addUserGroups(ipContext);
                    }
                    
                    iValue = 1;
                }
                catch (Exception X)
                {
                    // As in the removal passes, the failure is logged and the remaining products
                    // are still processed.
                    if (ipCatalog != null) {
                        String[] substitutions = new String[3];
                        substitutions[0] = _sPerson;
                        substitutions[1] = sProduct;
                        substitutions[2] = X.getMessage ();
                        _lErrorLog.add(ipCatalog.getMessage("ERR_CouldNotAddLicenseToUser", substitutions));
                    }
                    else {
                        _lErrorLog.add(X.getMessage ());
                    }
                }
            }
        }

        return iValue;
    }       


    // trace
    protected Logger trace()
    {
        // Returns the shared static logger.
        return _trace;
    }
    
    // dump a list into the trace log
    private void dbgList(String ipTitle, Vector ipList)
    {
        // Returns early so the list is not walked when tracing is off. Items are cast to String,
        // so the lists must hold only strings.
        if (!isTraceOn()) {
        	return;
        }
                
        traceIn(ipTitle);
        if (ipList.size() == 0) {
            debug("INFO: list is empty");
        }
        for (String sItem : (Vector<String>) ipList) {
            debug(sItem);
        }
        traceOut();
    }
    
    // pushes the user agent context unless the user is system admin
    class PrivilegedContext
    {
        /**
         * A system admin gets no security manager, which turns push and pop into no-ops. If the
         * person lookup throws MatrixException, the user is treated as not a system admin and is
         * checked below. Any other user must pass checkAdminAccess or checkCurrentlyAdmin(true),
         * otherwise IllegalAccessException is thrown.
         */
        public PrivilegedContext(Context ipContext)
            throws IllegalAccessException
        {
            boolean bAdminPrivilege = true;
            try
            {
                PLMPosPerson u = new PLMPosPerson(ipContext, ipContext.getUser());
                if (u.isSystemAdmin())
                {
                    bAdminPrivilege = false;
                    debug("PrivilegedContext => system admin");
                }
            }
            catch (MatrixException matExp) {

            } 
            
            
            // retrieve Security Context
            _scm = null;
            if (bAdminPrivilege)
            {            
            	_scm = new PLMSecurityManager(ipContext);
                if (!_scm.checkAdminAccess() && !_scm.checkCurrentlyAdmin(true))
                {
                    debug("PrivilegedContext => *** not admin user");
                    throw new IllegalAccessException("User has no Administration privilege"); 
                }
                debug("PrivilegedContext => admin role");
            }
        } 
 
        /**
         * _pushed makes a repeated push a no-op and lets pop undo only a push that actually
         * happened.
         */
        public void push() throws MatrixException {
            if (_scm != null && !_pushed) {
                _scm.pushUserAgentContext();
                _pushed = true;
            }
        }
        
        public void pop() throws MatrixException {
            if (_scm != null && _pushed) {
                _scm.popUserAgentContext();
                _pushed = false;
            }
        }
        
        /**
         * Null for a system admin; otherwise the manager that owns the user agent context push and
         * pop.
         */
        PLMSecurityManager  _scm;
        boolean             _pushed = false;
    }
    
    /**
     * Off premise only: looks up the person's unique id, fetches their group URIs from the
     * UsersGroup service, and connects the person to each matching Group Proxy they do not already
     * belong to. Every error goes to the debug trace and is swallowed, so a failure here never
     * fails the CSV assignment.
     */
    private void addUserGroups(Context ipContext) throws Exception {
    	String userUUID = "";
        
		try {
			if (isOnPremise(ipContext)) {
				return;			
			}
			String dbResponse = MqlUtil.mqlCommand(ipContext, "temp query bus $1 $2 $3 select $4 dump $5", new String[]{"Person", _sPerson, "-", "attribute[PersonUniqueID].value", "|"});
	        
	        debug("answer from DB: " + dbResponse);
	        // The dump fields are type, name, revision and the unique id. With fewer than four
	        // fields the method ends; an empty id falls back to the person name in field 1.
	        StringList userInfo = VPLMAdminUtil.split(dbResponse, "|");
	                
	        if (userInfo.size()>3) {
	                userUUID = userInfo.getElement(3);
	                if (userUUID.isEmpty()) {
	                        userUUID = userInfo.getElement(1);
	                }
	        } else {
	        	return;
	        }
	        String ugUrl = "";
	        
	        try {
            	RegistryClient regClient = RegistryClient.getInstance();
            	regClient.setUrl(System.getenv("REGISTRY_URL"));
            	ugUrl = regClient.getServicesByPlatformNoAuth(ipContext.getTenant(), "UsersGroup").getServiceUrl(ipContext.getTenant(), "UsersGroup");				
			} catch (RegistryClientException e) {
				ugUrl = "https://" + ipContext.getTenant().toLowerCase() + System.getenv("USERSGROUP_URL");
			}

			List<String> dbGroups = Arrays.asList(UsersGroupClientServices.getUserUIDGroups(ugUrl, ipContext.getTenant(),userUUID));
		
			debug("answer from UG: " + dbGroups);
			
			// Each group is handled in its own try, so one failing group does not stop the rest.
			dbGroups.forEach(g -> {
				try {					
					boolean isConnected = false;
					String grpName = null;
					debug("searching for: " + g);
					
					// Finds the Group Proxy whose Group URI equals g and lists the names at the
					// far end of its Group Member relationships.
					String grpResponse = MqlUtil.mqlCommand(ipContext, "temp query bus $1 $2 $3 where $4 select $5 dump $6", new String[]{ "Group Proxy", "*" , "-", "attribute[Group URI] == '"+g+"'", "from[Group Member].to.name", "|"});			
					debug("answer from DB: " + grpResponse);
					
					StringList ret = VPLMAdminUtil.split(grpResponse, "|");
					
					// Field 1 is the proxy name and fields from 3 onward are member names. A proxy
					// with no members dumps only three fields, so grpName stays null and the
					// person is not connected to it.
					if (ret.size()>3) {
					
						grpName = ret.getElement(1);
						debug("grpName: " + grpName);
						for(int i=3; i<ret.size(); i++) {
							String componentName = ret.getElement(i);
							if (componentName.equals(_sPerson)) {
								isConnected=true;
								break;
							}					
						}					
					}			
					
					// Connects only when a proxy was found and the person was not among its
					// members, which avoids creating a second Group Member relationship.
					if (grpName != null && !isConnected) {
						debug("connecting user to group");
						MQL.execWithArgs(ipContext, "connect bus $1 $2 $3 to $4 $5 $6 relationship $7", new String[]{ "Group Proxy", grpName , "-", "Person", _sPerson, "-", "Group Member"});
					} else {
						debug("no connection needed");
					}
				} catch (Exception ex) {
					debug("Error adding user "+_sPerson+" to one of their groups: " + ex.getMessage());														
				}
			});
		} catch (Exception ex) {
			debug("Error adding user "+_sPerson+" to one of their groups: " + ex.getMessage());
		}
		
    }
}
