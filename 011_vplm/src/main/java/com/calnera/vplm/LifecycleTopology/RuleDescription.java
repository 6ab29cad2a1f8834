/*
 * Holds one rule's ID, applicative type list and NLS label and tooltip keys, and can write some of
 * them to the ParamsTrace channel.
 */
package com.calnera.vplm.LifecycleTopology;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

public class RuleDescription
{
    private String ruleID;
    private String applicativeTypeList;
    private String ruleNLSKey;
    private String ruleNLSTooltipKey;

    private static final String className = RuleDescription.class.getSimpleName();
    private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParamsTrace");

    public void setRuleID(String ruleID) {
        this.ruleID = ruleID;
    }

    public String getRuleID() {
        return ruleID;
    }

    public void setRuleNLSKey(String ruleNLSKey) {
        this.ruleNLSKey = ruleNLSKey;
    }

    public String getRuleNLSKey() {
        return ruleNLSKey;
    }

    /**
     * @param applicativeTypeList The applicativeTypeList to set.
     */
    public void setApplicativeTypeList(String applicativeTypeList) {
        this.applicativeTypeList = applicativeTypeList;
    }

    public String getApplicativeTypeList() {
        return applicativeTypeList;
    }

    public void setRuleNLSTooltipKey(String ruleNLSTooltipKey) {
        this.ruleNLSTooltipKey = ruleNLSTooltipKey;
    }

    public String getRuleNLSTooltipKey() {
        return ruleNLSTooltipKey;
    }

    /**
     * Traces the rule ID, the NLS key and the applicative type list, the last labelled
     * "Debugging"; the tooltip key is not traced, and each line carries the class name prefix.
     */
    public void debug()
    {
        _trace.traceText(className + "::" + "Rule = " + getRuleID());
        _trace.traceText(className + "::" + "RuleNLSKey = " + getRuleNLSKey());
        _trace.traceText(className + "::" + "Debugging = " + getApplicativeTypeList());
    }
}
