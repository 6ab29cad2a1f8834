package com.calnera.vplm.dataChecker.Rules;

import com.calnera.vplm.dataChecker.DCError;
import com.calnera.vplm.dataChecker.DCRule;
import com.calnera.vplm.dataChecker.IDCRule;
import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.BufferedWriter;

import matrix.db.Context;

/**
 * DCCfgInstRule verifies that every Configured Functional Reference, Configured Functional Link, as well as Configured Physical Instance are referencing working set objects
 */
public class DCCfgInstRule extends DCRule implements IDCRule
{

    /**
     * Empty body: an error routed to this rule leaves the database unchanged.
     */
    public void fix(Context connection, DCError dcError) throws VPMDataCheckerException
    {
    }
    
    public void init (String error, String type, boolean fullCheckOption) throws VPMDataCheckerException
    {
        super.setErrorName (error);
        super.setTypeName (type);
        super.setfullCheck(fullCheckOption);
    }


    /**
     * Empty body: no instance is examined and nothing is written to the report.
     */
    public void check(Context connection, BufferedWriter writer) throws VPMDataCheckerException
    {
    }

    /**
     * Always returns null; the name given to init is held by DCRule and is not returned here.
     */
    public String getErrorName ()
    {
        return null;
    }

}
