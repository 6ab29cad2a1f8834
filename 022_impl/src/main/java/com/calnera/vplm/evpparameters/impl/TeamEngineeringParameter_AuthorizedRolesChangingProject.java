/*
 * Exposes one team engineering setting, which roles may change a project, as six named levels, and
 * stores it in a schema expression as a comma-separated role list. GetValue reads that expression
 * through MQL and maps it back to a level by position in two parallel arrays. SetValue and
 * RestoreFactoryDefault check a level, write its role list, then recompute the shared
 * transfer-by-owner expression from this expression and two sibling expressions. The string-based
 * getValue entry point checks the parameter name before it delegates to GetValue.
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_AuthorizedRolesChangingProject implements ITeamEngineeringParameter, IParamAccessor
{
    
    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_AuthorizedRolesChangingProject.class);

    //Constants
    private static final String EXPR = "expression_AuthorizedRolesChangingProject";
    /**
     * The widest level, at index 5, which maps to all six roles.
     */
    private static final String DEFAULT_VALUE = "Administrator_Owner_Leader_Author_Contributor_Reader";
    /**
     * mqlCommand fills $1 and $2 in order from its extra arguments: first the resolved expression
     * name, then the value.
     */
    private static final String UPDATE_CMD = "modify expression $1 value $2";
    private static final String PRINT_CMD = "print expression $1 select $2 dump";
    private static final String VALUE = "value";

    private String _Name = "TeamEngineeringParameter_AuthorizedRolesChangingProject";
    /**
     * Runs parallel to _PossibleExprValues, so the level at index i is stored as the role list at
     * index i, with each extra word adding one role; both arrays must keep the same length and
     * order.
     */
    private String  _PossibleValues[] = { "Administrator", "Administrator_Owner", "Administrator_Owner_Leader", "Administrator_Owner_Leader_Author", "Administrator_Owner_Leader_Author_Contributor", "Administrator_Owner_Leader_Author_Contributor_Reader" };
    private String _PossibleExprValues[] = { "role_VPLMAdmin", "role_VPLMAdmin,role_VPLMProjectAdministrator", "role_VPLMAdmin,role_VPLMProjectAdministrator,role_VPLMProjectLeader", "role_VPLMAdmin,role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator", "role_VPLMAdmin,role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter", "role_VPLMAdmin,role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter,role_VPLMViewer" };
    
    /**
     * Returns null after logging when paramname differs from _Name, when paramname is null (the
     * NullPointerException is caught here), or when GetValue returns null.
     */
    public String getValue(Context ctx,String paramname)
    {
        try {

            if(! paramname.equals( _Name ))
                throw new MatrixException("Parameter value " + paramname + " is not valid");

            return GetValue(ctx);
        }
        catch(Exception e)
        {
            _log.catching(e);
            e.printStackTrace();
            return null;
        }
    }

    public String GetName() throws Exception 
    {
        return _Name;  

    }  
     
      
    
    public String[] GetPossibleValues() throws Exception 
    {  
        // Returns the field itself, not a copy.
        return _PossibleValues;  
    }  
    
    public int SetValue(Context c, String paramValue) throws Exception 
    {        
        int results = ApplyParam(c, paramValue);
            
        //returns 0 if ok; returns 4 if any error occurs 
        return results;
    }  
    
    /**
     * Only MatrixException is turned into null here; any other exception from the MQL or property
     * calls reaches the caller.
     */
    public String GetValue(Context c) throws Exception 
    {  
        try {

            if(c == null)
                throw new MatrixException("Context is null");

            //get current value (based on possible expression values)
            String exprName = PropertyUtil.getSchemaProperty(c,EXPR);

            // The value is trimmed so that surrounding whitespace in the printed output does not
            // break the exact match below.
            String exprValue = MqlUtil.mqlCommand(c,PRINT_CMD,exprName,VALUE).trim();

            // Example: a stored value of role_VPLMAdmin,role_VPLMProjectAdministrator matches
            // index 1 and yields Administrator_Owner; a list with any other roles or order matches
            // nothing and ends in null.
            int iPossibleExprValue = isValidPossibleExprValue(exprValue);

            if(iPossibleExprValue == -1)
                throw new MatrixException("Parameter value " + exprValue + " is not valid");

            return _PossibleValues[iPossibleExprValue];

        }
        catch(MatrixException me)
        {
            _log.catching(me);
            me.printStackTrace();
            return null;
        }
    

    }

    
    public int RestoreFactoryDefault(Context c) throws Exception 
    {
        return ApplyParam(c, DEFAULT_VALUE );
    }
    
    private int isValidPossibleValue(String strValue)
    {
        int iValueIndex = -1;

        // Scans every entry and keeps the last match, or -1 when none match; a null strValue
        // throws NullPointerException, which ApplyParam does not catch.
        for(int i=0; i<_PossibleValues.length; i++)
        {
            if( strValue.equals(_PossibleValues[i]) )
            iValueIndex = i;
        }

        return iValueIndex;
    }

    private int isValidPossibleExprValue(String strExprValue)
    {
        int iValueIndex = -1;

        for(int i=0; i<_PossibleExprValues.length; i++)
        {
            if( strExprValue.equals(_PossibleExprValues[i]) )
            iValueIndex = i;
        }

        return iValueIndex;
    }
    
    private int ApplyParam(Context cx, String strParamValue)
    {
        try{
            
            if(cx == null)
                throw new MatrixException("ERROR: Context is null");

            //check if value is valid
            int iPossibleValue = isValidPossibleValue(strParamValue); 

            if(iPossibleValue == -1 )
                throw new MatrixException("Parameter value " + strParamValue + " is not valid");

            //set expression value
            String exprName = PropertyUtil.getSchemaProperty(cx, EXPR);
            
            // The expression is written before the three reads below, so the new value counts
            // toward the flag; a failure after this point returns 4 with the expression already
            // changed.
            MqlUtil.mqlCommand(cx,UPDATE_CMD,exprName,_PossibleExprValues[iPossibleValue]);

            //set associated flag, providing parameters are set to Leader or greater
            String respLeaderValue = getExprVal(cx, "expression_AuthorizedRolesChangingResponsible");
            String orgLeaderValue = getExprVal(cx, "expression_AuthorizedRolesChangingOrganization");
            // The read of this parameter's own expression returns the value just written.
            String projLeaderValue = getExprVal(cx, "expression_AuthorizedRolesChangingProject");

            String setTransferExpr = "";

            // Levels at index 2 and above contain role_VPLMProjectLeader, so the flag is true once
            // any of the three settings is Administrator_Owner_Leader or wider; all three at
            // Administrator_Owner give false.
            if( respLeaderValue.indexOf("role_VPLMProjectLeader") != -1 ||
                orgLeaderValue.indexOf("role_VPLMProjectLeader") != -1  ||
                projLeaderValue.indexOf("role_VPLMProjectLeader") != -1 )
            { setTransferExpr = "true"; }
            else
              { setTransferExpr = "false"; }

            String exprTransName = PropertyUtil.getSchemaProperty(cx, "expression_VPLMTransferByOwner");
            
            MqlUtil.mqlCommand(cx,UPDATE_CMD,exprTransName,setTransferExpr);
        }
        catch(MatrixException e) 
        {
            // Any MatrixException becomes 4, and SetValue passes that code on unchanged.
            _log.catching(e);
            e.printStackTrace();
            
            //ERROR
            return 4;
        }
        
        //SUCCESS
        return 0;
    }
    
    /**
     * Resolves a symbolic expression name, prints the expression's value and trims it; a
     * MatrixException is thrown to the caller rather than logged.
     */
    protected final String getExprVal(Context cx, String exprShortName) throws MatrixException
    {
        return 
            MqlUtil.mqlCommand(cx,PRINT_CMD,PropertyUtil.getSchemaProperty(cx, exprShortName),VALUE).trim();
    }
    
  
}
