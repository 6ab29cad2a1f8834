/*
 * Holds the customization of one lifecycle state of a policy as a parameter object. It is
 * exchanged with the parameter framework as two parallel nine-slot string arrays: labels from
 * getArgumentsLabels and values from getArguments, which setArguments reads back in the same slot
 * order. isConflictual treats two descriptions as colliding when they name the same state of the
 * same policy, ignoring case. copyFromExchangeState loads one from a StateCustoExchange, and
 * StateCustoExchange.copyFromStateCustoDescription copies it back out, so the two classes carry
 * the same state data in both directions.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class StateCustoDescription extends XPParameterBase {
    private String policy; //the policy this topology is about
    private String stateSysName;
    private String stateUserName;
    private int visuOrder;
    private boolean isEnabled = true;
    private boolean isCritical = false;
    private String NLSKey; //exact value of a NLSKEY for the state name in its NLS DB
    /**
     * Because of these empty-string defaults, slots 7 and 8 of getArguments are non-null unless a
     * setter or setArguments stores null there.
     */
    private String approveRoles = "";
    private String complementaryNLSKeys = "";

    static final private ParameterizationTrace _trace =ParameterizationTrace.get("ParamsTrace");

    public StateCustoDescription(){
    	super();
    }

    /**
     * The isInitial flag is stored as isCritical, so an initial state is marked critical;
     * visuOrder stays 0 and the user name and NLS key stay null.
     */
    StateCustoDescription(String stateName, String policy, boolean isInitial){
        stateSysName = stateName;
        this.policy = policy;
        isEnabled = true;
        isCritical = isInitial;
    }

    StateCustoDescription(String stateSysName, String stateUserName, String policy, boolean isEnabled, boolean isCritical){
        this.stateSysName = stateSysName;
        this.policy = policy;
        this. stateUserName = stateUserName;
        this.isEnabled = isEnabled;
        this.isCritical = isCritical;
    }

    /**
     * Slot order here must match getArguments and setArguments; slot 8 is labelled approve and
     * carries approveRoles.
     */
    public String[] getArgumentsLabels(){
        String[] args = new String[9];
        args[0] = "policy";
        args[1] = "stateSysName";
        args[2] = "stateUserName";
        args[3] = "visuOrder";
        args[4] = "isEnabled";
        args[5] = "isCritical";
        args[6] = "NLSKey";
        args[7] = "complementaryNLSKeys";
        args[8] = "approve";
        return args;
    }

    public String[] getArguments(){
        String[] args = new String[9];
        args[0] = policy;
        args[1] = stateSysName;
        args[2] = stateUserName ;
        // Numbers and flags are turned into text, for example visuOrder 3 gives "3" and isEnabled
        // true gives "true".
        args[3] = String.valueOf(visuOrder);
        args[4] = String.valueOf(isEnabled);
        args[5] = String.valueOf(isCritical);
        args[6] = NLSKey ;
        args[7] = complementaryNLSKeys;
        args[8] = approveRoles;
        return args;
    }

    /**
     * Expects at least nine slots in the getArguments order. Integer.parseInt throws
     * NumberFormatException on a non-numeric slot 3, and fields assigned before that slot are
     * already overwritten when it throws. Boolean.parseBoolean yields false for anything but
     * "true" in any case, so "yes" disables the state. Returns 0 whenever it does not throw.
     */
    public int setArguments(String[] args){
        this.policy = args[0];
        this.stateSysName = args[1];
        this.stateUserName = args[2];
        this.visuOrder = Integer.parseInt(args[3]);
        this.isEnabled = Boolean.parseBoolean(args[4]);
        this.isCritical = Boolean.parseBoolean(args[5]);
        this.NLSKey = args[6];
        this.complementaryNLSKeys = args[7];
        this.approveRoles = args[8];
        return 0;
    }

    public void setStateSysName(String stateName){
        stateSysName = stateName;
    }

    public String getStateSysName(){
        return stateSysName;
    }

    public int getVisuOrder(){
        return visuOrder;
    }

    public void setVisuOrder(int visuOrder){
        this.visuOrder = visuOrder;
    }

    public boolean isEnabled(){
        return isEnabled;
    }

    public void setEnabled(boolean enabled){
        this.isEnabled = enabled;
    }


    public String getPolicy() {
        return policy;
    }

    public String getStateUserName(){
        return stateUserName;
    }

    public void setStateUserName(String userName){
        stateUserName = userName;
    }

    public void setPolicy(String policyName){
        policy = policyName;
    }

    /**
     * A conflict needs the same runtime class and equal policy and stateSysName ignoring case,
     * e.g. policy "Doc" with state "FROZEN" clashes with "doc" and "Frozen"; the class-name check
     * guards the casts below.
     */
    public boolean isConflictual(IXPParameter other) {
        if (other == null)
            return false;
        if (this.getClass().getName().equals(other.getClass().getName()) == false)
            return false;

        if ( (this.policy.equalsIgnoreCase(((StateCustoDescription) other).getPolicy())) &&
             stateSysName.equalsIgnoreCase(((StateCustoDescription) other).getStateSysName())){
            return true;
        } else
            return false;
    }

    public void setCritical(boolean critical){
        this.isCritical = critical;
    }

    public boolean isCritical(){
        return isCritical;
    }

    public void setNLSKey(String NLSKey){
        this.NLSKey = NLSKey;
    }

    public String getNLSKey(){
        return NLSKey;
    }

    public void setComplementaryNLSKeys(String complementaryNLSKeys){
        this.complementaryNLSKeys = complementaryNLSKeys;
    }

    public String getComplementaryNLSKeys(){
        return complementaryNLSKeys;
    }


    public String getApproveRoles(){
        return approveRoles;
    }

    public void setApproveRoles(String role){
        approveRoles = role;
    }

    /**
     * visuOrder comes from the argument, not from the exchange object; approveRoles is cleared
     * while NLSKey and complementaryNLSKeys keep their current values.
     */
    public void copyFromExchangeState(StateCustoExchange stateIn, int visuOrder){
        policy =  stateIn.getPolicy();
        stateSysName = stateIn.getStateSysName();
        stateUserName = stateIn.getStateUserName();
        isEnabled =  stateIn.isEnabled();
        isCritical =  stateIn.isCritical();
        this.visuOrder = visuOrder;
        approveRoles = "";
    }

    /**
     * Writes to the shared ParamsTrace channel; visuOrder, complementaryNLSKeys and approveRoles
     * are not printed.
     */
    public void debug(){
        _trace.traceText("Debugging, Instance is :");
       _trace.traceText("policy = " + policy);
       _trace.traceText("stateSysName = " + stateSysName);
       _trace.traceText("stateUserName = " + stateUserName);
       _trace.traceText("isEnabled = " + isEnabled);
       _trace.traceText("isCritical = " + isCritical);
       _trace.traceText("NLSKey = " + NLSKey);
    }
}
