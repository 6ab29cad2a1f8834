/*
 * Exposes a four-valued auto-reserve setting (None, Reference, Instance or Both) that is stored as
 * the lifecycle states of trigger-parameter business objects rather than in an expression.
 * GetValue reads the current state of the reference-create and instance-create objects and
 * combines the two states into a label. SetValue and RestoreFactoryDefault check the label, read
 * the same two states, and then promote or demote objects so that each side ends Active or
 * Inactive as the label requires. In every branch, ApplyParam moves the four reference objects
 * (create, copy, major revision, minor revision) together, based only on the reference-create
 * object's state.
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_AutoReserveOnDefinition implements ITeamEngineeringParameter, IParamAccessor
{  
    
    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_AutoReserveOnDefinition.class);
    
    //Constants
    private static final String EXPR = "expression_AuthorizedRolesChangingProject";
    private static final String DEFAULT_VALUE = "None";
    private static final String PROMOTE_CMD = "promote bus $1 $2 $3";
    private static final String DEMOTE_CMD = "demote bus $1 $2 $3";
    /**
     * $1 to $3 are the object's type, name and revision, and $4 is the selectable; the result is
     * trimmed and compared with ACTIVE and INACTIVE.
     */
    private static final String PRINT_CMD = "print bus $1 $2 $3 select $4 dump";
    private static final String TRIGGER_TYPE = "eService Trigger Program Parameters";
    private static final String TRIGGER_NAME_INS_CREATE = "3DX_TypePLMInstanceCreateAction";
    private static final String TRIGGER_NAME_REF_CREATE = "3DX_TypePLMEntityCreateAction";
    private static final String TRIGGER_NAME_REF_COPY = "3DX_TypePLMEntityCopyAction";
    private static final String TRIGGER_NAME_REF_MAJREV = "3DX_TypePLMEntityMajorRevisionAction";
    private static final String TRIGGER_NAME_REF_MINREV = "3DX_TypePLMEntityRevisionAction";
    /**
     * The revision shared by every trigger object addressed in this class.
     */
    private static final String TRIGGER_REV_AR = "AutoReserve";
    private static final String ATTR_CURRENT = "current";
    private static final String ACTIVE = "Active";
    private static final String INACTIVE = "Inactive";
    
    private String _Name = "TeamEngineeringParameter_AutoReserveOnDefinition";
    /**
     * Only membership matters here: GetValue and ApplyParam compare the label strings directly,
     * never the index.
     */
    private String  _PossibleValues[] = { "None", "Reference", "Instance", "Both" };
    
    /**
     * Returns null after logging when paramname is not this parameter's name, when it is null, or
     * when GetValue fails.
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
        // Hands back the field itself, not a copy.
        return _PossibleValues;  
    }  
    
    public int SetValue(Context c, String paramValue) throws Exception 
    {        
        int results = ApplyParam(c, paramValue);
            
        //returns 0 if ok; returns 4 if any error occurs 
        return results;
    }  
    
    public String GetValue(Context c) throws Exception 
    {  
        // Stays empty when either state is something other than Active or Inactive, so the method
        // can return an empty string instead of a label.
        String strRetValue = "";
        
        try {

            if(c == null)
                throw new MatrixException("Context is null");

            // Only the reference-create object stands for the reference side; the copy and
            // revision objects are never read here.
            String refValue = MqlUtil.mqlCommand(c, PRINT_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR, ATTR_CURRENT).trim();
            String insValue = MqlUtil.mqlCommand(c, PRINT_CMD, TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR, ATTR_CURRENT).trim();

            // Example: reference Active with instance Inactive yields Reference, and both Inactive
            // yields None.
            if( ACTIVE.equals(refValue) && ACTIVE.equals(insValue) ) strRetValue = "Both";
            else if( ACTIVE.equals(refValue) && INACTIVE.equals(insValue) ) strRetValue = "Reference";
            else if( INACTIVE.equals(refValue) && ACTIVE.equals(insValue) ) strRetValue = "Instance";
            else if( INACTIVE.equals(refValue) && INACTIVE.equals(insValue) ) strRetValue = "None";
                 
            return strRetValue;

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

        for(int i=0; i<_PossibleValues.length; i++)
        {
            // Keeps the last matching index, or -1 when nothing matches; a null strValue throws
            // NullPointerException, which is not caught in ApplyParam.
            if( strValue.equals(_PossibleValues[i]) )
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

            if( iPossibleValue == -1 )
                throw new MatrixException("Parameter value " + strParamValue + " is not valid");

            //check current values
            String refValue = MqlUtil.mqlCommand(cx, PRINT_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR, ATTR_CURRENT).trim();
            String insValue = MqlUtil.mqlCommand(cx, PRINT_CMD, TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR, ATTR_CURRENT).trim();

            //apply value
            if( "Reference".equals(strParamValue) )
            {
                // The copy and revision objects are promoted based on the create object's state
                // alone.
                if( INACTIVE.equals(refValue) )
                {
                    MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_COPY, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_MAJREV, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_MINREV, TRIGGER_REV_AR);
                }
                // Example: going from Both to Reference skips the four promotes and demotes only
                // the instance-create object, after which GetValue reports Reference.
                if( ACTIVE.equals(insValue) ) MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR);
            }
            if( "Instance".equals(strParamValue) )
            {
                // If the reference state is neither Active nor Inactive, no block moves the
                // reference objects.
                if( ACTIVE.equals(refValue) )
                {
                    MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_COPY, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_MAJREV, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_MINREV, TRIGGER_REV_AR);
                }
                // Instance needs the reference side off and the instance side on, so it mirrors
                // the Reference block.
                if( INACTIVE.equals(insValue) ) MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR);
            }
            if( "Both".equals(strParamValue) )
            {
                if( INACTIVE.equals(refValue) )
                {
                    MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_COPY, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_MAJREV, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_MINREV, TRIGGER_REV_AR);
                }
                // Both only promotes, so objects that are already Active are left alone.
                if( INACTIVE.equals(insValue) ) MqlUtil.mqlCommand(cx, PROMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR);
            }
            // None is also DEFAULT_VALUE, so RestoreFactoryDefault demotes whichever side is
            // currently Active.
            if( "None".equals(strParamValue) )
            {
                if( ACTIVE.equals(refValue) )
                {
                    MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_CREATE, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_COPY, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_MAJREV, TRIGGER_REV_AR);
                    MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_REF_MINREV, TRIGGER_REV_AR);
                }
                if( ACTIVE.equals(insValue) ) MqlUtil.mqlCommand(cx, DEMOTE_CMD, TRIGGER_TYPE, TRIGGER_NAME_INS_CREATE, TRIGGER_REV_AR);
            }
        }
        catch(MatrixException e) 
        {
            // A failed command returns 4 with any promotes or demotes that already ran left in
            // place.
            _log.catching(e);
            e.printStackTrace();
            
            //ERROR
            return 4;
        }
        
        //SUCCESS
        return 0;
    }
      
      
}
