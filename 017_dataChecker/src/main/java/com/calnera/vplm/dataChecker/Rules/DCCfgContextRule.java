package com.calnera.vplm.dataChecker.Rules;

import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;

import matrix.db.Context;

/**
 * DCCfgContextRule verifies that complex objects is well warned by ConfigurationContext 
 * ie The complex object is warned by attribute VPLMatt/PLMReference/V_hasConfigContext when
 * these objects contain in turn other complex objects 
 *    
 */


public class DCCfgContextRule extends DCRule implements IDCRule
{
    /**
     * hasCfgCtx attribute specifies that a complex object is warned by a config context
     * or it warns an atomic object
     */
    private final static String HASCFGCTX_ATT_NAME = "VPLMatt/PLMReference/V_hasConfigContext";
    
    /**
     * Unlike the other fields this name is neither final nor referenced anywhere in this class.
     */
    private static String _M1typeName = "";
    
    /* Where condtions to identify complex objects warned by attribute with FALSE value   */
    final private static String _detectWhereClause1 =  " (attribute["+HASCFGCTX_ATT_NAME+ "] != 'TRUE') "
            +  "AND (from[VPLMrel/PLMConnection/V_Owner] == 'TRUE' and from[VPLMrel/PLMConnection/V_Owner].to.type match 'VPLMtyp/VPMCfgContext')"; 

    /* Where condtions to identify complex objects warned by attribute with TRUE value */
    final private static String _detectWhereClause2 =   " (attribute["+HASCFGCTX_ATT_NAME+ "] != 'FALSE')"
            + "AND (from[VPLMrel/PLMConnection/V_Owner] == 'True' AND  (not(from[VPLMrel/PLMConnection/V_Owner].to.type match 'VPLMtyp/VPMCfgContext')))"; 
    
    /**
     * Catches objects whose attribute is not FALSE while their V_Owner flag is False, meaning they
     * own nothing.
     */
    final private static String _detectWhereClause3 =   " (attribute["+HASCFGCTX_ATT_NAME+ "] != 'FALSE')"
            + "AND ((from[VPLMrel/PLMConnection/V_Owner] == 'False'))"; 
    
   
    public DCCfgContextRule() {}

    /* methods init and getErrorName */
    
    public void init (String error, String type, boolean fullCheckOption) throws VPMDataCheckerException
    {
        super.setErrorName (error);
        super.setTypeName (type);
        super.setfullCheck(fullCheckOption);
    }

    /**
     * Always returns null; the name given to init is held by DCRule and is not returned here.
     */
    public String getErrorName ()
    {
        return null;
    }

    /**
     * Empty body: no query is run and nothing is written, so no errors are ever counted for this
     * rule.
     */
    public void check(Context connection, BufferedWriter writer) throws VPMDataCheckerException
    {
    }
    
    /**
     * Empty body: an error routed to this rule leaves the database unchanged.
     */
    public void fix(Context connection, DCError dcError) throws VPMDataCheckerException
    {
    }

    
}
