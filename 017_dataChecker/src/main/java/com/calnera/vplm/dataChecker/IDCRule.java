package com.calnera.vplm.dataChecker;

import java.io.BufferedWriter;
import java.util.Hashtable;

import matrix.db.Context;

/**
 * Rule contract that writes its output to a BufferedWriter; IDCRule2 is the variant that writes
 * through IDCWriter.
 */
public interface IDCRule 
{
  public void setHashRuleValues(Hashtable hashruleValues);

  /**
   * Initialize the rule. Give rule name, optionnal rule associated values.
   * 
   * @exception VPMDataCheckerException if the a problem occurred.
   */
  public void init(String name, String ruleId, boolean anyExceptionPushOnGlobalRc) 
    throws VPMDataCheckerException;

  public String getErrorName();
  public void check (Context cntxt, BufferedWriter writer) throws VPMDataCheckerException;

  /**
   * Abstract method that must be implemented by all
   * rule classes. Take the object defined by the error in
   * PLM database and do action to update or delete it.
   * 
   * @param ctx        The context used in PLM database.
   * @param error      The error describing the object to fix.
   * @exception VPMDataCheckerException if a problem occurred 
   */
  public void fix(Context ctx, DCError error) throws VPMDataCheckerException;

  /**
   * The only method after detect+fix calls
   * Perform all actions that must be performed to the
   * rule end its detect and fix operations. For example
   * close and delete temporary file.
   * 
   * @param ctx        The context used in PLM database.
   * 
   * @exception VPMDataCheckerException if the a problem occurred.
   */
  public void close (Context ctx) throws VPMDataCheckerException;
  /**
   * Called around the rules of a group, before the first one and after the last one.
   */
  public void startGroup (Context ctx, DCGroup ruleData) throws VPMDataCheckerException;
  public void endGroup (Context ctx, DCGroup ruleData) throws VPMDataCheckerException;
  
}
