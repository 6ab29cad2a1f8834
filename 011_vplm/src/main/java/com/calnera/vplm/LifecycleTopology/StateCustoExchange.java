/*
 * Carries a lifecycle state's settings as a plain bean outside the parameter framework, adding a
 * deployment flag that StateCustoDescription does not declare as a field.
 * copyFromStateCustoDescription fills it from a description, and
 * StateCustoDescription.copyFromExchangeState reads it back.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class StateCustoExchange {
    private String             policy;
    private String             stateSysName;
    private String             stateUserName;
    private boolean             isEnabled;
    private boolean             isCritical;
    private int                 visuOrder;
    /**
     * Set to true by the constructor, so a new exchange counts as deployed until setDeployed or a
     * copy changes it.
     */
    private boolean             isDeployed;

    /**
     * Prefix for every trace line written by debug.
     */
    static private final String className =  "StateCustoExchange";
    static final private ParameterizationTrace _trace =ParameterizationTrace.get("ParamsTrace");

    public StateCustoExchange(){
        isDeployed = true;
    }

    public void setPolicy(String policyName){
        policy = policyName;
    }

    public String getPolicy(){
        return policy;
    }

    public void setStateSysName(String stateName){
        stateSysName = stateName;
    }
    public String getStateSysName(){
        return stateSysName;
    }

    public void setStateUserName(String userName){
        stateUserName = userName;
    }

    public String getStateUserName(){
        return stateUserName ;
    }

    public void setEnabled(boolean enabled){
        isEnabled = enabled;
    }

    public boolean isEnabled(){
        return isEnabled;
    }

    public void setCritical(boolean critical){
        isCritical = critical;
    }

    public boolean  isCritical(){
        return isCritical;
    }

    public int getVisuOrder(){
         return visuOrder;
    }

    public void setVisuOrder(int order){
        visuOrder = order;
    }

    public boolean isDeployed(){
        return isDeployed;
    }

    public void setDeployed(boolean deployed){
        isDeployed = deployed;
    }

    /**
     * Copies every field, including visuOrder; isDeployed comes from the description's inherited
     * isDeployed and overwrites the constructor's default of true.
     */
    public void copyFromStateCustoDescription(StateCustoDescription stateCustoDescription){
        policy = stateCustoDescription.getPolicy();
        stateSysName = stateCustoDescription.getStateSysName();
        stateUserName = stateCustoDescription.getStateUserName();
        isEnabled = stateCustoDescription.isEnabled();
        isCritical = stateCustoDescription.isCritical();
        visuOrder = stateCustoDescription.getVisuOrder();
        isDeployed = stateCustoDescription.isDeployed();
    }

    public void debug(){
        _trace.traceText(className+"::Debugging");
        _trace.traceText(className+"::policy = " + policy);
        _trace.traceText(className+"::stateSysName = " + stateSysName);
        _trace.traceText(className+"::stateUserName = " + stateUserName);
        _trace.traceText(className+"::isEnabled = " + isEnabled);
        _trace.traceText(className+"::isCritical = " + isCritical);
        _trace.traceText(className+"::isDeployed = " + isDeployed);
        _trace.traceText(className+"::visuOrder = " + visuOrder);
    }
}
