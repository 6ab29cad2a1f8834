/*
 * Reads and writes one team-engineering parameter that is stored as a property on two policies.
 * Writes check the public value and translate it to its stored form. They then run a modify-policy
 * MQL command through the TeamSecuritySetup_mxJPO JPO for each policy in turn. Reads print the
 * property from the first policy only and translate the result back. SetValue and
 * RestoreFactoryDefault both go through ApplyParam, which returns 0 on success and 4 on any
 * failure.
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_VersionBranchGeneratorMode implements ITeamEngineeringParameter, IParamAccessor {

    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_VersionBranchGeneratorMode.class);

    /**
     * Writes update both policies, while reads consult only the first entry.
     */
    private static final String[]           POLICIES                                    = new String[] {
            "VPLM_SMB_Definition",
            "VPLM_SMB_Definition_MajorRev" };
    private static final String             PROP_NAME                                   = "IPML.VersionBranchGeneratorMode";
    /**
     * The $1, $2 and $3 placeholders are filled in order from the argument array passed with each
     * template.
     */
    private static final String             PRINT_POL                                   = "print policy $1 select $2 dump";
    private static final String             MOD_POL                                     = "modify policy $1 property $2 value $3";
    private static final String             POL_PROP                                    = "property["
            + PROP_NAME + "].value";
    private static final String _Name = "TeamEngineeringParameter_VersionBranchGeneratorMode";
    private static final String[] _PossibleValues = new String[] {"Default","PrimarySequence","BranchPrimarySequence","BranchPrimary"};
    /**
     * Default and PrimarySequence are stored in a different form (an empty string and SW_VALUE),
     * while BranchPrimarySequence and BranchPrimary are stored verbatim.
     */
    private static final String DEFAULT_VALUE = _PossibleValues[0];
    private static final String TMP_VALUE = _PossibleValues[1];

    private static final String EMPTY_STR = "";
    private static final String SW_VALUE       = "PrimarySequenceSW";


    /**
     * A wrong name is thrown and caught here, so the caller gets null, the same as for any other
     * failure.
     */
    public String getValue(Context ctx, String name) {
        String value = null;
        try {
            if(!name.equals(_Name)) {
                throw new MatrixException ("Parameter value "+name+" is not valid");
            }
            value = GetValue(ctx);
        } catch (Exception e) {
            _log.catching(e);e.printStackTrace();
        }
        return value;
    }

    @Override
    public String GetName() throws Exception {
        return _Name;
    }
    @Override
    public String[] GetPossibleValues() throws Exception {
        return _PossibleValues;
    }
    @Override
    public int SetValue(Context ctx, String val) throws Exception {
        return ApplyParam(ctx,val);
    }
    @Override
    public String GetValue(Context ctx) throws Exception{
        String ret = null;
        try{
            if (ctx==null){
                throw new MatrixException("Context is null");
            }
            // The dump output is trimmed so that a property with no value compares equal to
            // EMPTY_STR.
            ret = MqlUtil.mqlCommand(ctx, PRINT_POL, new String[]{POLICIES[0], POL_PROP}).trim();
            // For example, an empty stored value gives "Default", "PrimarySequenceSW" gives
            // "PrimarySequence", and "BranchPrimary" is returned unchanged.
            if(EMPTY_STR.equals(ret)){
                ret = DEFAULT_VALUE;
            }else if(SW_VALUE.equals(ret)) {
                ret=TMP_VALUE;
            }

        }
        catch (MatrixException e) {
            _log.catching(e);e.printStackTrace();
            // Only a MatrixException becomes null here, and other exceptions propagate to the
            // caller.
            ret = null;
        }
        return ret;
    }
    @Override
    public int RestoreFactoryDefault(Context ctx) throws Exception {
        return ApplyParam(ctx,DEFAULT_VALUE);
    }

    /**
     * Returns the position of val in _PossibleValues, or -1 when it matches none of them.
     */
    private int isValidPossibleValue(String val){
        int index = -1;
        int i;
        for( i=0;i<_PossibleValues.length;i++){
            if(val.equals(_PossibleValues[i]))
                index=i;
        }
        return index;
    }

    private int ApplyParam(Context ctx, String val)  {

        try {
            if (ctx==null){
                throw new MatrixException("ERROR: Context is null");
            }
            int i;
            // Validation runs before translation, so callers must pass public values and a stored
            // form such as "PrimarySequenceSW" is rejected.
            if(isValidPossibleValue(val)==-1){
                throw new MatrixException ("Parameter value "+val+" is not valid");
            }
            if(DEFAULT_VALUE.equals(val)){
                val=EMPTY_STR;
            } else if(TMP_VALUE.equals(val)){
                val=SW_VALUE;
            }

            // Stops at the first policy whose command returns nonzero, and policies already
            // modified keep the new value.
            for(i=0;i<POLICIES.length;i++){
                if (0!=JPO.invokeLocal(ctx,"TeamSecuritySetup_mxJPO",null,"mqlCommand",new String[]{MOD_POL,POLICIES[i],PROP_NAME,val}))
                {
                    throw new Exception("ERROR: Unable to update policy " + POLICIES[i]
                            + " on property " + PROP_NAME + " with value " + val);
                }
            }

        }
        catch (Throwable e) {
            _log.catching(e);e.printStackTrace();
            // Every Throwable, including a null context or an invalid value, maps to return code
            // 4.
            return 4;
        }
        return 0;
    }
}
