/*
 * Declares a named parameter with a set of possible values, whose current value is read, set and
 * restored to a default through a database Context.
 */
package com.calnera.vplm.teamengineeringparameter.itf;

import matrix.db.Context;

public abstract interface ITeamEngineeringParameter
{
  public abstract String GetName()
    throws Exception;

  public abstract String[] GetPossibleValues()
    throws Exception;

  public abstract int SetValue(Context paramContext, String strValue)
    throws Exception;

  public abstract String GetValue(Context paramContext)
    throws Exception;

  public abstract int RestoreFactoryDefault(Context paramContext)
    throws Exception;
}
