/*
 * Exposes a two-valued setting backed by the database expression ExtendViewerOnInWork, which it
 * reads and writes through MQL commands on a caller-supplied Context. getValue checks the
 * requested name and then delegates to GetValue, which prints the expression and maps "true" and
 * "false" to the enable and disable strings. SetValue and RestoreFactoryDefault both delegate to
 * ExtendInWorkDataAbility. That method validates the value against the possible-values list,
 * issues a modify command and returns a numeric status code.
 */
package com.calnera.vplm.viewerrights.impl;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.calnera.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TeamEngineeringParameter_ViewerRights implements ITeamEngineeringParameter,IParamAccessor
{
   
  private String _Name = "TeamEngineeringParameter_ViewerRights";  
  /**
   * The first entry is written as expression value true and the second as false; no other string
   * passes isValidPossibleValue.
   */
  private String _PossibleValues[] = {"EnableViewerInWorkDataAbility", "DisableViewerInWorkDataAbility"};
  public static final Logger _trace = LoggerFactory.getLogger( TeamEngineeringParameter_ViewerRights.class );
 
	public TeamEngineeringParameter_ViewerRights()
  {
  }

  /*get value of the parameter method */
  public String getValue(Context ctx, String string) {
    String result = null;
    try{
      // Accepts the short name or the full parameter name; any other name leaves the result null.
      // A null name also yields null, because the NullPointerException it throws is caught below.
      if(string.equals("ViewerRights") || string.equals(_Name))
      {
        result = TeamEngineeringParameter_ViewerRights.this.GetValue(ctx);
      }else{
        //TODO raise exception? 
      }
    }catch (Exception e){
      //TODO raise exception? 
    }
    return result;
  }
  
  /*
   * method that returns the parameter name
   */
  public String GetName() throws Exception
  {
    return _Name;
  }
  
  /* method that returns the list of possible values for the parameter */
  public String[] GetPossibleValues()throws Exception
  {
    return _PossibleValues;
  }
  
  /* method to set the value to the parameter */
  public int SetValue(Context ctx, String value)throws Exception
  {
    int result = 1;
    String value2 = value;

    try
    {
      // Passes on the helper's status unchanged: 0 success, 1 null context, 2 invalid value, 3
      // command reported failure, 4 MatrixException inside the helper. A null value makes
      // isValidPossibleValue throw a NullPointerException, which the MatrixException catch here
      // does not stop.
      result = ExtendInWorkDataAbility(ctx,value2);         
    }
    catch(MatrixException e)
    {
      result = 1;
    }

  return result;
  } 
  
  /* method to get the parameter value */
  public String GetValue(Context ctx) throws Exception
  {
    String result = null;
    if (ctx == null)
    {
      if (_trace.isDebugEnabled()) _trace.debug("ViewerRights::GetValue --> Context is null");
      return result;
    }

    try
    {
      MQLCommand mqlCmd = new MQLCommand();
 
      // The expression name is bound as the $1 argument instead of being concatenated into the
      // command text.
      mqlCmd.executeCommand(ctx,"print expression $1 select value dump",new String []{"ExtendViewerOnInWork"});

      // Output is trimmed before comparison; any output other than exactly true or false, or a
      // MatrixException, leaves the result null.
      if(mqlCmd.getResult().trim().equals("true"))
        result = "EnableViewerInWorkDataAbility";
      else if(mqlCmd.getResult().trim().equals("false"))
        result = "DisableViewerInWorkDataAbility";
        
    } 
    catch (MatrixException e) 
    {
      e.printStackTrace();
    }

    

    return result;
  }

  /* method that restores the factory default value */
  public int RestoreFactoryDefault(Context ctx) throws Exception
  {
    int result = 1;
    // The factory default is the disabled state, so the expression is set to false.
    String value = "DisableViewerInWorkDataAbility"; 
    
    try
    {
      result = ExtendInWorkDataAbility(ctx,value);         
    }
    catch(MatrixException e)
    {
      result = 1;
    }
    
    return result;
  }
  
  /*method to test if the value given to the paramter is part of the possible values */
  private boolean isValidPossibleValue(String value)
  {
    boolean isValid = false;
    
    // Compares against every entry with no early exit, using exact, case-sensitive equals.
    for(int i = 0; i < _PossibleValues.length; i++)
    {
      if(value.equals(_PossibleValues[i]))
        isValid = true;
    }
  
    return isValid;
  }
  
  /* private method used to set/unset the role viewer to the in work state*/
  private int ExtendInWorkDataAbility(Context ctx, String value) throws Exception
  {
    int result = 0;

    if (ctx == null)
    {
      if (_trace.isDebugEnabled()) _trace.debug("ViewerRights::ExtendInWorkDataAbility --> " + value + " : Context is null");
      return 1; 
    }

    if (!isValidPossibleValue(value))
    {
      if (_trace.isDebugEnabled()) _trace.debug("ViewerRights::ExtendInWorkDataAbility --> " + value + " : Parameter value is not valid");
      return 2; 
    }

    try
    {
      MQLCommand mqlCmd = new MQLCommand();
      
      StringBuffer buffer = new StringBuffer();
      
      String strExpr = "ExtendViewerOnInWork";

      buffer.append("modify expression $1 value ");
    
      // Since validation already passed, the else branch is reached only for
      // DisableViewerInWorkDataAbility; for example, "EnableViewerInWorkDataAbility" builds
      // "modify expression $1 value true".
      if ( value.equals("EnableViewerInWorkDataAbility"))
        buffer.append("true");
      else 
        buffer.append("false");

      // A false status is turned into code 3, so callers can tell a rejected command from a thrown
      // MatrixException (code 4).
      boolean status = mqlCmd.executeCommand(ctx,buffer.toString(),new String[] {strExpr});

      if (status)
      {
        if (_trace.isDebugEnabled()) _trace.debug("ViewerRights::ExtendInWorkDataAbility --> " + value + " : successful");
      }
      else
      {
        if (_trace.isDebugEnabled())
        {
          _trace.debug("ViewerRights::ExtendInWorkDataAbility --> " + value + " : failed");
          _trace.debug("ViewerRights::ExtendInWorkDataAbility --> " + value + " : Check user privilege / DB readiness / Licences / ...");
          _trace.debug("ViewerRights::ExtendInWorkDataAbility --> " + value + " : You may relaunch the command");
        }
        result = 3;
      }
    }
    catch(MatrixException e)
    {
      e.printStackTrace();
      if (_trace.isDebugEnabled())
      {
        _trace.debug("ViewerRights::ExtendInWorkDataAbility --> " + value + " : failed");
        _trace.debug("ViewerRights::ExtendInWorkDataAbility --> " + value + " : Check user privilege / DB readiness / Licences / ...");
        _trace.debug("ViewerRights::ExtendInWorkDataAbility --> " + value + " : You may relaunch the command");
      }
      result = 4;
    }
    
    return result;
  }
  

  
}
