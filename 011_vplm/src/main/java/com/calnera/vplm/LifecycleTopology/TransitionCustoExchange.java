/*
 * Carries a transition's data as a plain bean, holding the internal name and the user-facing NLS
 * name in separate fields rather than as one composite string. copyFromTransitionCustoDesc splits
 * a description's composite name into these two fields, and
 * TransitionCustoDescription.copyFromTransitionExchange joins them again. So "Sendback::Send back"
 * round-trips through transitionName "Sendback" and NLS name "Send back".
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class TransitionCustoExchange {
    private String transitionName;
    /**
     * Defaults to empty so that getFormattedTransitionName, which trims it, gets a non-null value
     * when no NLS name was set.
     */
    private String transitionNLSName = "";
    private String policy;
    private String sourceStateName;
    private String targetStateName;
    private boolean isCritical;
    /**
     * The constructor leaves this at Java's default of false, whereas StateCustoExchange starts as
     * deployed.
     */
    private boolean isDeployed;
    private String approveRoles;

    static private final String className =  "TransitionCustoExchange";
    static final private ParameterizationTrace _trace =ParameterizationTrace.get("ParamsTrace");

    public TransitionCustoExchange(){
        approveRoles = "";
    }

    /**
     * All spaces are removed, so "Send back" is stored as "Sendback"; a null argument leaves the
     * current name unchanged.
     */
    public void setTransitionName(String transName){
    	if(transName != null){
    		transitionName = transName.replaceAll(" ", "");
    	}
    }

    public String getTransitionName(){
        return transitionName;
    }

    public void setPolicy(String policyName){
        policy = policyName;
    }

    public String getPolicy(){
        return policy;
    }

    public void setSourceStateName(String sourceName){
        sourceStateName = sourceName;
    }

    public String getSourceStateName(){
        return sourceStateName;
    }

    public void setTargetStateName(String targetName){
        targetStateName = targetName;
    }

    public String getTargetStateName(){
        return targetStateName;
    }

    public void setCritical(boolean critical){
        isCritical = critical;
    }

    public boolean  isCritical(){
        return isCritical;
    }

    public void setApproveRoles(String role){
        approveRoles = role;
    }

    public String getApproveRoles(){
        return approveRoles;
    }

    public boolean isDeployed(){
        return isDeployed;
    }

    public void setDeployed(boolean deployed){
        isDeployed = deployed;
    }

    /**
     * The internal part goes through setTransitionName and loses its spaces, while the user part
     * is stored as is. approveRoles is not copied and keeps its value, and isDeployed comes from
     * the description's inherited isDeployed.
     */
    public void copyFromTransitionCustoDesc(TransitionCustoDescription transCustoDesc){
        policy = transCustoDesc.getPolicy();
        setTransitionName (transCustoDesc.getTransitionInternalName());
        transitionNLSName =  transCustoDesc.getTransitionUserName();

        sourceStateName = transCustoDesc.getSourceStateName();
        targetStateName = transCustoDesc.getTargetStateName();
        isCritical = transCustoDesc.isCritical();
        isDeployed = transCustoDesc.isDeployed();
    }

    public String getTransitionNLSName(){
       return transitionNLSName;
    }

    public void setTransitionNLSName(String transNLSName){
       transitionNLSName = transNLSName;
    }

    /**
     * Matches on policy, source and target, ignoring case; the argument's three fields must be
     * non-null.
     */
    public boolean isItSameTransition(TransitionCustoDescription transition){
        if(transition.getPolicy().equalsIgnoreCase(policy) &&
                transition.getSourceStateName().equalsIgnoreCase(sourceStateName) &&
                transition.getTargetStateName().equalsIgnoreCase(targetStateName))
            return true;
        else
            return false;
    }

    public void debug(){
       _trace.traceText(className+"::Debugging");
       _trace.traceText(className+"::policy = " + policy);
       _trace.traceText(className+"::transitionName = " + transitionName);
       _trace.traceText(className+"::transitionNLS = " + transitionNLSName);
       _trace.traceText(className+"::sourceStateName = " + sourceStateName);
       _trace.traceText(className+"::targetStateName = " + targetStateName);
       _trace.traceText(className+"::isCritical = " + isCritical);
       _trace.traceText(className+"::isDeployed = " + isDeployed);
    }
}
