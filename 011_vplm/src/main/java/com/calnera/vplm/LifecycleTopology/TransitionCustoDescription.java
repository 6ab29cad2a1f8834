/*
 * Describes one transition of a lifecycle policy as a parameter object, keyed by policy, source
 * state and target state. Its name is stored as one composite string "internal::user" built by
 * getFormattedTransitionName and split again by getTransitionInternalName and
 * getTransitionUserName. The same eight slots flow through getArgumentsLabels, getArguments and
 * setArguments, and setArguments reparses slot 0 into the composite form.
 * copyFromTransitionExchange and TransitionCustoExchange.copyFromTransitionCustoDesc move data
 * between this class and its exchange bean. isConflictual and both isItSameTransition overloads
 * match only on the key and ignore the name.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.ParameterizationInfrastructure.IXPParameter;
import com.calnera.vplm.ParameterizationInfrastructure.XPParameterBase;
import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class TransitionCustoDescription extends XPParameterBase {

    /**
     * Composite "internal::user" string, e.g. "Promote::Promote to review"; it stays null after
     * the no-argument constructor until something sets it.
     */
    private String transitionName;
    private String sourceStateName;
    private String targetStateName;
    private String policy;
    private boolean isCritical;
    /**
     * Kept as text rather than a boolean, defaulting to "false", and passed through the argument
     * slots unchanged.
     */
    private String isForbidden;
    private String approveRoles;
    private String rejectRoles;

    static final private ParameterizationTrace _trace =ParameterizationTrace.get("ParamsTrace");
    /**
     * Delimiter between the internal and user parts of transitionName; setArguments and
     * getFormattedTransitionName use the same literal "::".
     */
    static private final String Separator = "::";

    public TransitionCustoDescription(){
        isForbidden = "false";
        approveRoles = "";
        rejectRoles = "";
    }

    /**
     * The name is stored as given, without going through getFormattedTransitionName, so it holds
     * no separator unless the caller included one.
     */
    public TransitionCustoDescription(String transitionName, String policy, String stateSource, String stateDestination, boolean isCritical){
        this.transitionName = transitionName;
        sourceStateName = stateSource;
        targetStateName = stateDestination;
        this.policy = policy;
        this.isCritical = isCritical;
        isForbidden = "false";
        approveRoles = "";
        rejectRoles = "";
    }

    /**
     * Both parts must be non-null, since getFormattedTransitionName trims them.
     */
    public void setTransitionName(String internalName, String userName){
        transitionName = getFormattedTransitionName(internalName,userName);
    }

    public String getTransitionName(){
        return transitionName;
    }

    public void setSourceStateName(String sourceState){
        sourceStateName = sourceState;
    }

    public String getSourceStateName(){
        return sourceStateName;
    }

    public void setTargetStateName(String targetState){
        targetStateName = targetState;
    }

    public String getTargetStateName(){
        return targetStateName;
    }

    public void setPolicy(String policy){
        this.policy = policy;
    }

    public String getPolicy(){
        return policy;
    }

    public boolean isCritical(){
        return isCritical;
    }

    public void setCritical(boolean isCritical){
        this.isCritical = isCritical;
    }

    public String isForbidden(){
        return isForbidden;
    }

    public void setForbidden(String forbidden){
        isForbidden = forbidden;
    }

    /**
     * Returns the text after the first separator, e.g. "Promote::Promote to review" gives "Promote
     * to review"; a name with no separator is returned whole. transitionName must already be set.
     */
    public String getTransitionUserName(){
        String userName = "";
        int idx = transitionName.indexOf(Separator);
        if (idx >= 0){
            int start = idx+2;
            userName = transitionName.substring(start);
        } else {
            userName = transitionName;
        }
        return userName;
    }

    /**
     * Returns the text before the first separator, "Promote" in the same example, or the whole
     * name when there is no separator.
     */
    public String getTransitionInternalName(){
        String internalname = "";
        int idx = transitionName.indexOf(Separator);
        if (idx >= 0){
            int start = 0;
            internalname = transitionName.substring(start,idx);
        } else {
            internalname = transitionName;
        }
        return internalname;
    }

    /**
     * Eight labels in the same slot order as getArguments and setArguments; approve and reject
     * carry the role strings.
     */
    public String[] getArgumentsLabels(){
        String[] args = new String[8];
        args[0] = "transitionName";
        args[1] = "sourceStateName";
        args[2] = "targetStateName";
        args[3] = "policy";
        args[4] = "isCritical";
        args[5] = "isForbidden";
        args[6] = "approve";
        args[7] = "reject";
        return args;
    }

    public String[] getArguments(){
        String[] args = new String[8];
        args[0] = transitionName;
        args[1] = sourceStateName;
        args[2] = targetStateName;
        args[3] = policy;
        args[4] = String.valueOf(isCritical);
        args[5] = isForbidden;
        args[6] =  approveRoles;
        args[7] = rejectRoles;
        return args;
    }

    /**
     * Needs at least eight slots; slot 0 is normalised to the composite form before the other
     * slots are copied as they are.
     */
    public int setArguments(String[] args){
        if(args[0].equals(""))
            setTransitionName("", "");

        else if(args[0].indexOf("::") >= 0){

            // String.split drops trailing empty pieces, so "A::" yields one piece and becomes
            // "A::A", while "::B" yields "" and "B" and becomes "B::B".
            String[] st = args[0].split("::");
            switch (st.length) {
            case 1:
                setTransitionName(st[0], "");
                break;
            case 2:
                setTransitionName(st[0], st[1]);
                break;
            // Three or more pieces, as in "A::B::C", keep the raw text, so
            // getTransitionInternalName then returns "A" and getTransitionUserName returns "B::C".
            default:
                transitionName = args[0];
                break;
            }
        } else{
            // A plain name such as "Promote" becomes "Promote::Promote".
            setTransitionName(args[0], "");
        }

        sourceStateName = args[1];
        targetStateName = args[2];
        policy = args[3];
        // Only "true" in any case gives true; isForbidden below is copied as text without parsing.
        isCritical = Boolean.parseBoolean(args[4]);
        isForbidden = args[5];
        approveRoles = args[6];
        rejectRoles = args[7];
        return 0;
    }

    /**
     * Both inputs are trimmed, so both must be non-null, and the case is chosen by which part is
     * empty. "Promote" with "Promote to review" gives "Promote::Promote to review", and "Promote"
     * alone gives "Promote::Promote". "Send back" alone gives "Sendback::Send back", with the
     * spaces removed to form the internal part. Two empty parts give "".
     */
    public String getFormattedTransitionName(String inTransitionName , String inTransitionNLS){
        String retTransitionName = "";

        inTransitionName = inTransitionName.trim();
        inTransitionNLS = inTransitionNLS.trim();

        _trace.traceText("TransitionCustoDescription::copyFromTransitionExchange::transName:transitionNLSLen" + inTransitionName +":"+inTransitionNLS);

        int transitionLen = inTransitionName.length();

        int transitionNLSLen = inTransitionNLS.length();
        _trace.traceText("TransitionCustoDescription::copyFromTransitionExchange::transitionLen:transitionNLSLen" + transitionLen +":"+ transitionNLSLen);

        if(transitionLen > 0 && transitionNLSLen > 0){
            retTransitionName = inTransitionName + "::" + inTransitionNLS;
            _trace.traceText("TransitionCustoDescription::copyFromTransitionExchange::if(transitionLen > 0 && transitionNLSLen > 0)"+retTransitionName);

        } else if(transitionLen > 0 && transitionNLSLen == 0){
            retTransitionName = inTransitionName + "::" + inTransitionName;
            _trace.traceText("TransitionCustoDescription::copyFromTransitionExchange::if(transitionLen > 0 && transitionNLSLen == 0)"+retTransitionName);

        }else if(transitionLen == 0 && transitionNLSLen > 0){
            retTransitionName = inTransitionNLS.replaceAll(" ", "") + "::" + inTransitionNLS;
            _trace.traceText("TransitionCustoDescription::copyFromTransitionExchange::if(transitionLen == 0 && transitionNLSLen > 0)"+retTransitionName);
        }else{
            retTransitionName = "";
            _trace.traceText("TransitionCustoDescription::copyFromTransitionExchange::both equal to zero " + retTransitionName);
        }

        return retTransitionName;
    }

    /**
     * The exchange's transition name has already lost its spaces in that bean's setter, and its
     * NLS name supplies the user part. Roles are reset to empty, and isForbidden keeps its current
     * value.
     */
    public void copyFromTransitionExchange(TransitionCustoExchange transitionIn ){
        String transitionNLS = "";
        String transName = transitionIn.getTransitionName();
        transitionNLS = transitionIn.getTransitionNLSName();

        transitionName = getFormattedTransitionName(transName, transitionNLS);

        sourceStateName = transitionIn.getSourceStateName();
        targetStateName = transitionIn.getTargetStateName();
        policy = transitionIn.getPolicy();
        isCritical = transitionIn.isCritical();
        approveRoles = "";
        rejectRoles = "";
    }

    public void debug(){
        _trace.traceText("TransitionCustoDescription::Debugging");

        _trace.traceText("TransitionCustoDescription::policy = " + policy);
        _trace.traceText("TransitionCustoDescription::transitionName = " + transitionName);
        _trace.traceText("TransitionCustoDescription::sourceStateName = " + sourceStateName);
        _trace.traceText("TransitionCustoDescription::targetStateName = " + targetStateName);
        _trace.traceText("TransitionCustoDescription::isCritical = " + isCritical);
        _trace.traceText("TransitionCustoDescription::isForbidden = " + isForbidden);
        _trace.traceText("TransitionCustoDescription::approveRoles = " + approveRoles);
        _trace.traceText("TransitionCustoDescription::rejectRoles = " + rejectRoles);
    }

    /**
     * Judges a conflict on policy, source and target, ignoring case, after a class-name check that
     * guards the casts. Two transitions with different names but the same endpoints still clash.
     */
    public boolean isConflictual(IXPParameter other) {
        if (other == null)
            return false;
        if (this.getClass().getName().equals(other.getClass().getName()) == false)
            return false;

        if ( (this.policy.equalsIgnoreCase(((TransitionCustoDescription) other).getPolicy())) &&
                sourceStateName.equalsIgnoreCase(((TransitionCustoDescription) other).getSourceStateName()) &&
                targetStateName.equalsIgnoreCase(((TransitionCustoDescription) other).getTargetStateName())){
            return true;
        } else
            return false;
    }


    public String getApproveRoles(){
        return approveRoles;
    }


    public String getRejectRoles(){
        return rejectRoles;
    }

    public void setRejectRoles(String role){
        rejectRoles = role;
    }


    public void setApproveRoles(String role){
        approveRoles = role;
    }

    public static String getSeparator(){
        return Separator;
    }

    /**
     * Uses the same key test as isConflictual, without the class check, for an exchange bean; the
     * argument's policy and state names must be non-null because equalsIgnoreCase is called on
     * them.
     */
    public boolean isItSameTransition(TransitionCustoExchange transition){
        if(transition.getPolicy().equalsIgnoreCase(policy)&&
                transition.getSourceStateName().equalsIgnoreCase(sourceStateName)&&
                transition.getTargetStateName().equalsIgnoreCase(targetStateName))
            return true;
        else
            return false;
    }

    /**
     * Overload for a description, comparing the same policy, source and target triple.
     */
    public boolean isItSameTransition(TransitionCustoDescription transition){
        if(transition.getPolicy().equalsIgnoreCase(policy)&&
                transition.getSourceStateName().equalsIgnoreCase(sourceStateName)&&
                transition.getTargetStateName().equalsIgnoreCase(targetStateName))
            return true;
        else
            return false;
    }

}
