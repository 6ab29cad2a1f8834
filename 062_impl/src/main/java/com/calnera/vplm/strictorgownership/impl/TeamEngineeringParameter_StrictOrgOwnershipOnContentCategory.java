/*
 * Maps a comma-separated list of category names onto four boolean database expressions, each named
 * VPLMStrictOrgOwnership_ followed by an entry of _PossibleValues from index 1 on. GetValue prints
 * every expression through MQL and joins the names whose value is true.
 * ApplyVPLMStrictOrgOwnership, reached from SetValue and RestoreFactoryDefault, validates the list
 * and then writes true or false to all four expressions, so each write replaces the whole
 * selection. The empty string at index 0 lets an empty input pass validation and stand for no
 * category. Read failures return null, write failures return 4, and success returns 0.
 */
package com.calnera.vplm.strictorgownership.impl;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import java.util.Arrays;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_StrictOrgOwnershipOnContentCategory implements ITeamEngineeringParameter {

    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_StrictOrgOwnershipOnContentCategory.class);
    
    private String _Name = "TeamEngineeringParameter_StrictOrgOwnershipOnContentCategory";
    private String [] _PossibleValues = { "", "Definition", "Evaluation", "Resource", "Management" };
    //  Index  =   0   =   1          =   2         =   3     =   4

    public String GetName() throws Exception {
        return _Name;
    }

    public String [] GetPossibleValues() throws Exception {
        return _PossibleValues;
    }
    
    public int SetValue(Context iContext, String iValue) throws Exception {
        return ApplyVPLMStrictOrgOwnership(iContext,iValue);
    }

    public String GetValue(Context iContext) throws Exception {

        String sCR   = "";
        String sOutput = "";
        String sCommand = "print expression $1 select $2 dump";
        String sObject = "value";
        try {
            if (iContext == null) {
                throw new MatrixException("Context is null");
            }
            else {
                // Starts at 1 so the empty entry never becomes an expression name.
                for (int i=1;i<_PossibleValues.length; i++) {
                    String sExpr_i =  "VPLMStrictOrgOwnership_" + _PossibleValues[i];
                    sOutput = MqlUtil.mqlCommand(iContext,sCommand, new String[] {sExpr_i , sObject });
                    sOutput = sOutput.trim();
                    // Example: if Definition is true, Evaluation false, Resource true and
                    // Management false, the result is Definition,Resource. If all four are false,
                    // the result is the empty string, not null.
                    if ("true".equals(sOutput) || "false".equals(sOutput)) {
                        if ("true".equals(sOutput)) {
                            if ("".equals (sCR)){
                                sCR = _PossibleValues[i];
                            }
                            else {
                                sCR = sCR + "," + _PossibleValues[i];
                            }
                        }
                    }
                    else {
                        // One unexpected value aborts the whole read and discards the names
                        // already collected.
                        throw new MatrixException("ERROR: Unsupported expression value" );
                    }
                }
            }
            //Return the comma separated value of the  expressions set as true.        
            return sCR;
        } catch (MatrixException error) {
            _log.catching(error);
            error.printStackTrace();
            return null;
        }
    }

    public int RestoreFactoryDefault(Context iContext) throws Exception {
        // The default enables all four categories: Definition,Evaluation,Resource,Management.
        return ApplyVPLMStrictOrgOwnership(iContext,_PossibleValues[1] +"," + _PossibleValues[2] +"," + _PossibleValues[3]  +"," + _PossibleValues[4]);
    }

    /**
     * Each comma-separated part must equal an entry of _PossibleValues exactly. Because of the
     * empty entry, an empty input and empty middle parts, as in Definition,,Resource, are
     * accepted. String.split drops trailing empty parts, so Definition, reads as Definition.
     */
    private boolean isValidPossibleValue(String iValue) {
        boolean isValid = true;
        String [] tempValues = iValue.split (",");
        
        for (int i=0; i<tempValues.length; i++) {
            
            // here will be true only if contained by _PossibleValues[].
            if (! Arrays.asList(_PossibleValues).contains(tempValues[i]) ) { 
               isValid = false;
               break;
            }
        }
        return isValid;
    }

    private int ApplyVPLMStrictOrgOwnership (Context iContext, String iParameterValue) {
        try {
            if (iContext == null) {
                throw new MatrixException("ERROR: Context is null");
            }
            if (!isValidPossibleValue(iParameterValue)) {
                throw new MatrixException("Parameter value " + iParameterValue + " is not valid");
            }
            //in this case, _param will be an array containing each requested category.
            String _param [] = iParameterValue.split (",");

            String sCommand = "modify expression $1 value $2";
            String strngReturnedStatus = "";
            String sExpr_i = "";
            
            for (int i=1;i<_PossibleValues.length; i++) {
                sExpr_i =  "VPLMStrictOrgOwnership_" + _PossibleValues[i];
                // A category is set true only if it is listed and the first part is non-empty. So
                // both an empty input and a list starting with an empty part, such as ,Definition,
                // set all four to false. Example: Evaluation,Management writes false, true, false,
                // true for Definition, Evaluation, Resource and Management.
                if (Arrays.asList(_param).contains(_PossibleValues[i]) && !"".equals(_param[0])) {
                    strngReturnedStatus = "true";
                }
                else {
                    strngReturnedStatus = "false";
                }
                // A non-zero return stops the loop, and expressions already written in this pass
                // keep their new values.
                int rtn = JPO.invokeLocal(iContext, "TeamSecuritySetup_mxJPO", null, "mqlCommand", new String[] { 
                        sCommand, sExpr_i, strngReturnedStatus });
                if ( 0 != rtn ) {
                    throw new Exception("ERROR: Unable to update expression " + sExpr_i + " with value " + strngReturnedStatus );
                }
            }

            return 0;
        }    
        catch (Throwable error) {
            _log.catching(error);
            error.printStackTrace();
            return 4;
        }
    }
}
