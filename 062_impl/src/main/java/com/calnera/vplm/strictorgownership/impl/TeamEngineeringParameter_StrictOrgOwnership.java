/*
 * Reads and writes one on/off setting kept in the database expression VPLMStrictOrgOwnership,
 * behind the ITeamEngineeringParameter interface. GetValue prints the expression through MQL and
 * maps its text, true or false, to one of the two labels in _PossibleValues. SetValue and
 * RestoreFactoryDefault both go through ApplyVPLMStrictOrgOwnership, which checks the label and
 * writes true or false with an MQL modify. The array order carries the meaning: index 0 is the
 * enabled label and the factory default, and index 1 is the disabled one. Failures are logged and
 * reported as null from GetValue and as 4 from the write path, where 0 means success.
 */
package com.calnera.vplm.strictorgownership.impl;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_StrictOrgOwnership implements ITeamEngineeringParameter {

    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_StrictOrgOwnership.class);
    
    private String _Name = "TeamEngineeringParameter_StrictOrgOwnership";
    /**
     * Index 0 maps to the expression value true and index 1 to false, both in GetValue and in
     * ApplyVPLMStrictOrgOwnership, so reordering these entries swaps the meaning.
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
            String sOutput = MqlUtil.mqlCommand(iContext,"print expression $1 select value dump", new String[] { "VPLMStrictOrgOwnership" }).trim();
            if (sOutput.equals("true")) return _PossibleValues[0];
            if (sOutput.equals("false")) return _PossibleValues[1];
            // Output is compared exactly after trimming, so any other text, including an empty
            // result, ends in the catch and a null return.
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
     * Exact, case-sensitive match against either label. A null value throws NullPointerException,
     * which the MatrixException catch in the caller does not handle.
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
            String expressionName = "VPLMStrictOrgOwnership";
            sModifyCommand.append("modify expression $1 value ");
            // A value that passed validation and is not index 0 must be the disabled label, so it
            // becomes false.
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
