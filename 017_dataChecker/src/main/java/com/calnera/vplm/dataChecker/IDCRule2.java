package com.calnera.vplm.dataChecker;

import java.util.Hashtable;

import matrix.db.Context;

/**
 * Interface of a datachecker rule. Define methods that must be implemented for
 * each specific rule.
 */
public interface IDCRule2
{

    /**
     * Initialize the rule with specific parameters.
     * 
     * @param name
     *        Name of the rule. (InstanceName)
     * @param ruleId
     *        Rule Id. (TenetName)
     * @param hashRuleValues
     *        HashTable that contains the admin object information of the rule.
     * @throws VPMDataCheckerException
     *         if a problem occurred in initialization.
     */
    public void init(final String name, final String ruleId, final Hashtable<String, String> hashRuleValues) 
        throws VPMDataCheckerException;

    /**
     * Returns the admin object name of the rule. (InstanceName)
     * 
     * @return admin object name of the rule.
     */
    public String getErrorName();

    /**
     * Check the rule on database and write result in outputs.
     * 
     * @param ctx
     *        The context used in PLM database.
     * @param boutputs
     *        Messages of the rule are written in outputs.
     * @throws VPMDataCheckerException
     *         if a problem occurred during checking.
     */
    public void check(final Context ctx, final IDCWriter boutputs)
        throws VPMDataCheckerException;
    
    /**
     * Fix the problem found. This fix is Rule dependant.
     * 
     * @param ctx
     *        The context used in PLM database.
     * @param obj
     *        The error describing the object to fix
     * @throws VPMDataCheckerException
     *         if a problem occurred during fixing.
     */
	public void fix(final Context ctx, final DCError obj) throws VPMDataCheckerException;

    /**
     * The only method after detect+fix calls Perform all actions that must be
     * performed to the rule end its detect and fix operations.
     * 
     * @param ctx
     *        The context used in PLM database.
     * @throws VPMDataCheckerException
     *         if a problem occurred
     */
    public void close(final Context ctx) throws VPMDataCheckerException;

    /**
     * Called before the first process of a rule from a group.
     * 
     * @param ctx
     *        The context used in PLM database.
     * @throws VPMDataCheckerException
     *         if a problem occurred.
     */
    public void startGroup(final Context ctx, DCGroup ruleData)
            throws VPMDataCheckerException;

    /**
     * Called after the last process of a rule from a group.
     * 
     * @param ctx
     *        The context used in PLM database.
     * @throws VPMDataCheckerException
     *         if a problem occurred.
     */
    public void endGroup(final Context ctx, DCGroup ruleData)
        throws VPMDataCheckerException;
}
