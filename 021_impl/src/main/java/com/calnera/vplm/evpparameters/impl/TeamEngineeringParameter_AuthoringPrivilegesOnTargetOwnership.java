/*
 * Maps the team engineering parameter for authoring privileges on target ownership onto a boolean
 * schema expression: EnableAuthoringPrivilegesOnTargetOwnership is stored as "true" and
 * DisableAuthoringPrivilegesOnTargetOwnership as "false". SetValue and RestoreFactoryDefault write
 * through ApplyParam. GetValue reads the expression and converts it back by matching position in
 * the two parallel arrays, and getValue serves it only for this parameter's own name. Write
 * failures return code 4, and read failures that raise a MatrixException return null.
 */
package com.calnera.vplm.evpparameters.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_AuthoringPrivilegesOnTargetOwnership implements ITeamEngineeringParameter, IParamAccessor {

  private static final XLogger _log = XLoggerFactory
      .getXLogger(TeamEngineeringParameter_AuthoringPrivilegesOnTargetOwnership.class);

  private static final String EXPR = "expression_AuthoringPrivilegesOnTargetOwnership";
  private static final String DEFAULT_VALUE = "DisableAuthoringPrivilegesOnTargetOwnership";

  private static final String UPDATE_CMD = "modify expression $1 value $2";
  private static final String PRINT_CMD = "print expression $1 select $2 dump";

  private static final String VALUE = "value";

  private String _Name = "TeamEngineeringParameter_AuthoringPrivilegesOnTargetOwnership";

  /**
   * Kept index-aligned with _PossibleExprValues: position 0 is enable/"true" and position 1 is
   * disable/"false".
   */
  private String[] _PossibleValues =
      new String[] { "EnableAuthoringPrivilegesOnTargetOwnership", "DisableAuthoringPrivilegesOnTargetOwnership" };

  private String[] _PossibleExprValues =
      new String[] { "true", "false" };

  /**
   * Any name other than _Name, including null, raises an exception that is caught here, as is
   * anything thrown by GetValue, and the result is then null.
   */
  @Override
  public String getValue(Context context, String parameterName) {
    try
    {
      if (!parameterName.equals(_Name))
        throw new MatrixException("Parameter value " + parameterName + " is not valid");
      return GetValue(context);
    }
    catch (Exception e)
    {
      _log.catching(e);
      e.printStackTrace();
    }

    return null;
  }

  public String GetName() throws Exception {
    return _Name;
  }

  public String[] GetPossibleValues() throws Exception {
    return _PossibleValues;
  }

  public int SetValue(Context context, String param) throws Exception {
    return ApplyParam(context, param);
  }

  /**
   * Get the parameter value.
   * 
   * @return the current value (in case of an error, null is returned instead)
   */

  public String GetValue(Context context) throws Exception {
    String CurrentValue = null;

    try
    {
      if (context == null)
        throw new MatrixException("Context is null");

      String ExprName = PropertyUtil.getSchemaProperty(context, EXPR);

      // The trim lets surrounding whitespace in the printed value still match. Matching is
      // otherwise exact, so "True" is not accepted.
      CurrentValue = MqlUtil.mqlCommand(context, PRINT_CMD, ExprName, VALUE).trim();

      int Index = isValidPossibleExprValue(CurrentValue);

      // Unrecognised stored text leads here, and the catch below turns it into a null result.
      if (Index == -1)
        throw new MatrixException("Parameter value " + CurrentValue + " is not valid");

      // For example, a stored "false" at index 1 becomes
      // "DisableAuthoringPrivilegesOnTargetOwnership".
      CurrentValue = _PossibleValues[Index];
    }
    catch (MatrixException mxe)
    {
      _log.catching(mxe);
      mxe.printStackTrace();
      CurrentValue = null;
    }

    return CurrentValue;
  }

  public int RestoreFactoryDefault(Context context) throws Exception {
    // Restoring the default disables the option by writing "false".
    return ApplyParam(context, DEFAULT_VALUE);
  }

  private int isValidPossibleValue(String param) {
    int ValueIndex = -1;

    int Len = _PossibleValues.length;

    for (int i = 0; i < Len; i++)
    {
      if (param.equals(_PossibleValues[i]))
      {
        ValueIndex = i;
      }
    }

    return ValueIndex;
  }

  /**
   * Used only by GetValue to locate the stored value in _PossibleExprValues. Returns -1 when
   * nothing matches.
   */
  private int isValidPossibleExprValue(String param) {
    int ValueIndex = -1;

    int Len = _PossibleExprValues.length;

    for (int i = 0; i < Len; i++)
    {
      if (param.equals(_PossibleExprValues[i]))
      {
        ValueIndex = i;
      }
    }

    return ValueIndex;
  }

  /**
   * Validates the context and value first, so a rejected value never reaches the expression. The
   * paired boolean is then written through the mqlCommand method of TeamSecuritySetup_mxJPO.
   * Returns 0 on success and 4 on any Throwable, including a nonzero return from that program.
   */
  private int ApplyParam(Context context, String param) {
    try
    {
      if (context == null)
        throw new MatrixException("ERROR: Context is null");

      int Index = isValidPossibleValue(param);

      if (Index == -1)
        throw new MatrixException("Parameter value " + param + " is not valid");

      String ExprName = PropertyUtil.getSchemaProperty(context, EXPR);

      if (0 != JPO.invokeLocal(context, "TeamSecuritySetup_mxJPO", null, "mqlCommand", new String[] { UPDATE_CMD, ExprName, _PossibleExprValues[Index] }))
        throw new Exception("ERROR: Unable to update expression " + ExprName + " with value " + _PossibleExprValues[Index]);
    }
    catch (Throwable exc)
    {
      _log.catching(exc);
      exc.printStackTrace();
      return 4;
    }

    return 0;
  }

}
