/*
 * Exposes the on/off setting for the Resource category, kept in the database expression
 * VPLMStrictOrgOwnership_Resource, through the ITeamEngineeringParameter interface. GetValue
 * prints the expression through MQL and maps true or false to the enabled or disabled label in
 * _PossibleValues. SetValue and RestoreFactoryDefault both call ApplyVPLMStrictOrgOwnership, which
 * validates the label and writes true or false with an MQL modify. Index 0 is the enabled label
 * and serves as the factory default. Failures are logged, and the caller sees null from GetValue
 * or 4 from the write path, where 0 means success.
 */
package com.calnera.vplm.strictorgownership.impl;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_StrictOrgOwnershipOnResource implements ITeamEngineeringParameter {

    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_StrictOrgOwnershipOnResource.class);
    private String _Name = "TeamEngineeringParameter_StrictOrgOwnershipOnResource";
    /**
     * The mapping depends on position: index 0 means true and index 1 means false, in both the
     * read and the write.
     */
    private String [] _PossibleValues = { "EnableStrictOrgOwnershipAbility", "DisableStrictOrgOwnershipAbility" };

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
        try {
            if (iContext == null) {
                throw new MatrixException("Context is null");
	    }
            String sOutput = MqlUtil.mqlCommand(iContext,"print expression $1 select value dump", new String[] { "VPLMStrictOrgOwnership_Resource" }).trim();
            if (sOutput.equals("true")) return _PossibleValues[0];
            if (sOutput.equals("false")) return _PossibleValues[1];
            // Output must be exactly true or false after trimming. Anything else, even empty text,
            // is caught and returns null.
            throw new MatrixException("ERROR: Unsupported expression value");
        } catch (MatrixException error) {
            _log.catching(error);
            error.printStackTrace();
            return null;
        }
    }

    public int RestoreFactoryDefault(Context iContext) throws Exception {
        return ApplyVPLMStrictOrgOwnership(iContext,_PossibleValues[0]);
    }

    /**
     * Case-sensitive exact match against both labels. A null value throws NullPointerException,
     * which is not caught by the MatrixException handler in the caller.
     */
    private boolean isValidPossibleValue(String iValue) {
        boolean isValid = false;
        for (int i=0;i<_PossibleValues.length;i++) {
            if (iValue.equals(_PossibleValues[i])) {
                isValid = true;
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
            StringBuffer sModifyCommand = new StringBuffer();
            String expressionName = "VPLMStrictOrgOwnership_Resource";
            sModifyCommand.append("modify expression $1 value ");
            // Any validated value other than index 0 is the disabled label and is written as
            // false.
            if (iParameterValue.equals(_PossibleValues[0])) {
                sModifyCommand.append("true");
            } 
            else {
                sModifyCommand.append("false");
            }
            MqlUtil.mqlCommand(iContext,sModifyCommand.toString(),new String[] { expressionName });
            return 0;
        }
        catch (MatrixException error) {
            _log.catching(error);
            error.printStackTrace();
            return 4;
        }
    }
}
