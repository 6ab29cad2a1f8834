/*
 * Reads and writes the MQL expression "ExtendExpOnReleased", mapping its "true"/"false" value to
 * the two named settings. SetValue and RestoreFactoryDefault both go through
 * ExtendReleaseDataAbility, which checks the value against _PossibleValues before running "modify
 * expression". getValue checks the parameter name and then GetValue, which prints the expression.
 * MatrixExceptions are logged and turned into null or the code 4 rather than rethrown.
 */
package com.calnera.vplm.experimentrights.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_ExperimentRights implements
    ITeamEngineeringParameter, IParamAccessor
{

  private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_ExperimentRights.class);

  private String _Name          = "TeamEngineeringParameter_ExperimentRights";
  /**
   * These are the only values ExtendReleaseDataAbility accepts; the first is also the factory
   * default.
   */
  private String _PossibleValues[]  = { "EnableExperimenterReleaseDataAbility" , "DisableExperimenterReleaseDataAbility" };

  public String getValue(Context context, String name)
  {
    try
    {
      // The name must equal _Name exactly; a mismatch, or any exception from GetValue, gives null
      // through the catch below.
      if (!(name.equals(_Name)))
        throw new MatrixException("Parameter value "+name+" is not valid");
      return GetValue(context);
    }
    catch (Exception ex)
    {
      _log.catching(ex);
      ex.printStackTrace();
      return null;
    }
  }
  
  public String GetName() throws Exception
  {
    return _Name;
  }

  public String[] GetPossibleValues() throws Exception
  {
    return _PossibleValues;
  }

  public int SetValue(Context context, String sValue) throws Exception
  {
    return ExtendReleaseDataAbility(context,sValue);
  }

  public String GetValue(Context context) throws Exception
  {
    try
    {
      if (context == null)
        throw new MatrixException("Context is null");
      String expressionName   = "ExtendExpOnReleased";
      // $1 is bound to the expression name from the array argument; "dump" prints just the
      // selected value.
      String command          = "print expression $1 select value dump";      
      // Trimming removes surrounding whitespace so the exact comparisons below can match.
      String value            = MqlUtil.mqlCommand(context, command, new String[]{expressionName}).trim();
      String returnValue      = "";
      
      // Only exactly "true" or "false" map to a setting; any other value is an error and leads to
      // null.
      if (value.equals("true"))
        returnValue = "EnableExperimenterReleaseDataAbility";
      else if (value.equals("false"))
        returnValue = "DisableExperimenterReleaseDataAbility";
      else
        throw new MatrixException("ERROR: Unsupported expression value");
      return returnValue;
    }
    catch (MatrixException matrixexception)
    {
      _log.catching(matrixexception);
      matrixexception.printStackTrace();
      return null;
    }
  }

  public int RestoreFactoryDefault(Context context) throws Exception
  {
    // The factory default is the enabled setting.
    return ExtendReleaseDataAbility(context,"EnableExperimenterReleaseDataAbility");
  }

  private boolean isValidPossibleValue(String value)
  {
    boolean isValid = false;
    // The match is exact and case-sensitive; value must be non-null.
    for (int i = 0; i < _PossibleValues.length; i++)
      if (value.equals(_PossibleValues[i]))
        isValid = true;
    return isValid;
  }

  private int ExtendReleaseDataAbility(Context context,String sValue)
  {
    try
    {
      if (context == null)
        throw new MatrixException("ERROR: Context is null");
      if (!isValidPossibleValue(sValue))
        throw new MatrixException("Parameter value "+sValue+" is not valid");

      StringBuffer commandValue = new StringBuffer();
      String expressionName   = "ExtendExpOnReleased";

      commandValue.append("modify expression $1 value ");

      // Validation above leaves only the two allowed values, so the else branch means disable.
      if (sValue.equals("EnableExperimenterReleaseDataAbility"))
      {
        commandValue.append("true");
      }
      else
      {
        commandValue.append("false");
      }
      // The MQL output is not used; success means no MatrixException was thrown.
      MqlUtil.mqlCommand(context, commandValue.toString(), new String[]{expressionName});
      return 0;
    }
    catch (MatrixException e)
    {
      _log.catching(e);
      e.printStackTrace();
      // 4 is the failure code the command-line entry receives as its return value.
      return 4;
    }
  }
}
