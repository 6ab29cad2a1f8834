/*
 * Output contract that rules report through. The writeError overloads add an optional admin object
 * kind, an optional name-value map, or both. writeGroupStart opens a group that writeGroupEnd
 * closes, and writeComment adds free text.
 */
package com.calnera.vplm.dataChecker;

import java.util.Map;

public interface IDCWriter
{
  public void writeError(String ruleName, String objId, String errMsg)
    throws VPMDataCheckerException;
  /**
   * The map holds attribute names and values. The XML writer skips entries with a null key and
   * writes a null value as empty text.
   */
  public void writeError(String ruleName, String objId, String errMsg, Map<String, String> attributes)
    throws VPMDataCheckerException;
  public void writeError(String ruleName, String objId, String errMsg, AdminObjectKind objKind)
    throws VPMDataCheckerException;
  public void writeError(	String ruleName, String objId, String errMsg,
           AdminObjectKind adminObjKind,					
           Map<String, String> keyValCouples)
    throws VPMDataCheckerException;
  
  public void writeGroupStart(String groupName) throws VPMDataCheckerException;
  public void writeGroupStart(String groupName, Map<String, String> ruleAttParams) throws VPMDataCheckerException;
	public void writeGroupEnd() throws VPMDataCheckerException;
	public void writeComment(String comment) throws VPMDataCheckerException;
}
