/*
 * Reads and sets a freeze flag stored as the fStatus property on a named MQL command object. The
 * flag marks a server parameter as editable or frozen. GetServerFreezeStatusDB prints that
 * property and maps it to a status code. SetServerFreezeStatusDB checks that status first and
 * writes fStatus=1 only while the parameter is still editable, so this class can freeze a
 * parameter but never unfreeze it. Both are instance methods that report failures as return codes
 * and trace progress to the ParamsTrace channel.
 */
package com.calnera.vplm.FreezeServerParamsSMB;

import com.calnera.vplm.parameterizationUtilities.ParameterizationTrace;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class FreezeServerParamsSMB
  {
    /**
     * Status codes returned by both methods; S_SUCCESS and E_INTERNAL_ERROR have the same values
     * as the matching constants in ParameterizationImportExport.
     */
    public static final int S_EDITABLE = 0;
    public static final int S_FROZEN = 1;
    public static final int S_SUCCESS = 2;
    public static final int E_INTERNAL_ERROR = 11;
    
    private static final String _ClassName = "FreezeServerParamsSMB";
    private static final ParameterizationTrace _trace =
      ParameterizationTrace.get("ParamsTrace");

    private static void debug(String iText)
    {
        _trace.traceText(iText);
    }
    
    
// This has one input 
// string for the command obj
// the return is a status code : S_EDITABLE, S_FROZEN or E_INTERNAL_ERROR
    public int GetServerFreezeStatusDB(Context iContext , String iServerParamName)
    {
      debug("FreezeServerParamsSMB Inside GetServerFreezeStatusDB command " + iServerParamName) ;                              
      // The placeholders are bound in order to the command name, the select expression for the
      // fStatus property value and the dump separator, so the result holds only the property
      // value.
      String command = "print command $1 select $2 dump $3";
      MQLCommand mqlProg = new MQLCommand();
      try
      {
        mqlProg.executeCommand(iContext, command, new String[] {iServerParamName, "property[fStatus].value", "|"});
      }      
      catch (MatrixException mxExc)
      {
        mxExc.printStackTrace();
        return E_INTERNAL_ERROR;
      }
      debug("FreezeServerParamsSMB For " + iServerParamName + ", the command result is :" + mqlProg.getResult()) ;                        
      // An empty result or an error means the object does not exist
      if((mqlProg.getResult().length() == 0) || (mqlProg.getResult().indexOf("Error") != -1))
      {
          debug("GetServerFreezeStatusDB : " + iServerParamName + "non existant object") ;                                                          
          return E_INTERNAL_ERROR;
      }
      else
      {
        // Only a value of exactly 0, ignoring surrounding whitespace, counts as editable; any
        // other non-empty value, such as 1 or an unexpected string, is reported as frozen.
        if(mqlProg.getResult().trim().equalsIgnoreCase("0"))
        {
            debug("GetServerFreezeStatusDB : " + iServerParamName + " is editable") ;                                                                    
            return S_EDITABLE;
        }
        else
        {
          debug("GetServerFreezeStatusDB : " + iServerParamName + " is frozen");                                                                    
          return S_FROZEN;
        }
      }
    }
         
    /* This has one input 
     string for the command obj
     the return is a status code : S_SUCCESS, S_FROZEN or E_INTERNAL_ERROR
     */
    public int SetServerFreezeStatusDB( Context iContext, String iServerParamName)
      {
        debug("FreezeServerParamsSMB Inside SetServerFreezeStatusDB "+ iServerParamName) ;                        
        String command;    
        MQLCommand mqlProg = new MQLCommand();
        // Any status other than S_EDITABLE takes the frozen branch, so an E_INTERNAL_ERROR from
        // the lookup, for example for a missing command object, reaches the caller as S_FROZEN.
        if(GetServerFreezeStatusDB(iContext, iServerParamName)== S_EDITABLE)
        {     
          debug("SetServerFreezeStatusDB : " + iServerParamName +" Editable, go for the modif") ;                                                  
          command = "mod command $1 property $2 value $3";
          try
          {
              // A false return from executeCommand without an exception is treated like the
              // exception: E_INTERNAL_ERROR, with nothing retried.
              if(mqlProg.executeCommand(iContext, command, new String[] {iServerParamName, "fStatus", "1"}))
                {
                  debug("SetServerFreezeStatusDB : " + iServerParamName + "Freeze OK") ;                                                                                
                  return S_SUCCESS;
                }
              else
                {                  
                  debug("SetServerFreezeStatusDB : " + iServerParamName + " Problem, SetFreeze KO") ;                                                                                
                  return E_INTERNAL_ERROR;
                }
            }
          catch (MatrixException mxExc)
            {
              mxExc.printStackTrace();
              return E_INTERNAL_ERROR;
            }
        }
        else
        {
          debug("SetServerFreezeStatusDB " + iServerParamName + " : Frozen") ;                                                                                          
          return S_FROZEN;
        }
      }  
  };
