/*
 * Command-line entry that switches the "experimenter release data ability" setting on or off. It
 * checks the command name and the -user/-password options, then connects a Context to a URL built
 * from environment variables. It opens an update transaction and passes the matching value to
 * TeamEngineeringParameter_ExperimentRights.SetValue. When run standalone it commits and ends the
 * JVM with the result code. When the ODT wrapper class is on the call stack it aborts and returns
 * the code instead.
 */
package com.calnera.vplm.experimentrights;

import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.experimentrights.impl.TeamEngineeringParameter_ExperimentRights;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ExperimentRights {

  /**
   * @param args command name followed by -user and -password options
   * @return : 0 success
   *           non-zero failure
   */
  public static int main(String[] args) {
    // Starts as failure so any exception before SetValue yields 1; only the wrapper success path
    // sets it to 0.
    int returnValue = 1 ;
    // Becomes 1 only when the wrapper class is on the stack; later steps use it to choose between
    // commit plus System.exit and abort plus return.
    int bodFlag = 0 ;
    // Filled only by the argument checks; the catch block uses its emptiness to pick between this
    // message and a generic one.
    String strMessage = "";
    Context context = null ;
    
    try {

      String strNewValue = "" ;
      String strUserName = "" ;
      String strPassword = "" ;
      
      StackTraceElement[] sTrace = Thread.currentThread().getStackTrace();
      
      // When invoked from the ODT wrapper, neither commit nor exit the JVM
      for(int i = 0; i < sTrace.length; i++)
      {
        if ((sTrace[i].getClassName()).equals("com.calnera.vplm.exprights.ExperimentRights_ODT"))
        {
          bodFlag = 1 ;
          break;
        }
      }

      // Requires the command name plus at least one option and its value, and the command must be
      // one of the two supported names.
      if (args.length < 3 || (!args[0].equals("ExperimentReleaseDataAbility") && !args[0].equals("ExperimentReleaseDataUnability")))
      {
        strMessage  = "********************************************\n" ;
        strMessage += args[0] + " : failed\n";
        strMessage += "   --> Wrong argument value\n";
        strMessage += "   Usage arguments: -user <user name>\n";
        strMessage += "                    -password <user password>\n";
        strMessage += "********************************************\n" ;
        
        throw new MatrixException(strMessage);
      }
      
      // Stops one short of the end so args[i+1] is always in range; a repeated option keeps its
      // last value. For {cmd,-user,admin,-password,pw}, i=1 sets user=admin and i=3 sets
      // password=pw.
      for(int i=1; i<args.length-1; i++)
      {
        if(args[i].equals("-user"))
          strUserName = args[i+1];
        if(args[i].equals("-password"))
          strPassword = args[i+1];
      }

      // The "-password" test catches "-user -password pw", where no name follows -user.
      if (strUserName.equals("") || strUserName.equals("-password"))
      {
        strMessage  = "********************************************\n" ;
        strMessage += args[0] + " : failed\n";
        strMessage += "   --> Missing administration User and/or Password\n";
        strMessage += "   Usage arguments: -user <user name>\n";
        strMessage += "                    -password <user password>\n";
        strMessage += "********************************************\n" ;
          
        throw new MatrixException(strMessage);
      }
        
      String strEnoviaSrvName = Sys.getEnv("ODTEnoviaServer");
      String strEnoviaRootURI = Sys.getEnv("ODTEnoviaRootURI");
      String strSecurityContext = "";

      if(null == strEnoviaRootURI || "".equals(strEnoviaRootURI))
        strEnoviaRootURI = "ematrix";

      String strEnoviaURL = "localhost";
      if(null != strEnoviaSrvName && !"".equals(strEnoviaSrvName))
        strEnoviaURL = "http://"+strEnoviaSrvName+"/"+strEnoviaRootURI;

      context = new Context(strEnoviaURL);
      context.setUser(strUserName);
      context.setPassword(strPassword);
      context.connect();
      
      // Starts an update transaction so the MQL modify can be committed or rolled back.
      context.start(true);

      // The argument check already limits args[0] to the two names, so anything other than the
      // ability command means disable.
      strNewValue = "DisableExperimenterReleaseDataAbility" ;
      if(args[0].equals("ExperimentReleaseDataAbility"))
          strNewValue = "EnableExperimenterReleaseDataAbility" ;
        
      TeamEngineeringParameter_ExperimentRights paramAccessor = new TeamEngineeringParameter_ExperimentRights() ;
      // SetValue returns 0 on success and 4 when the accessor caught a MatrixException.
      returnValue = paramAccessor.SetValue(context,strNewValue) ;
            
      // An empty message makes the catch block print the generic failure text.
      if (returnValue != 0)
        throw new MatrixException("");
      
      // No issue
      System.out.println("*************************************************");
      System.out.println(args[0] + " : successful");
      System.out.println("*************************************************");
      // System.exit does not return, so the abort below runs only on the wrapper path.
      if (bodFlag == 0)
      {
        context.commit();
        System.exit(0);
      }
      // On the wrapper path the change is rolled back and 0 is returned as success.
      context.abort();
      returnValue = 0 ;
    }
    catch (Exception ex)
    {
      if ("".equals(strMessage))
      {
        System.out.println("********************************************");
        System.out.println(args[0] + " : failed");
        System.out.println(args[0] + " : Check user privilege /password / DB readiness / Licences / ...");
        System.out.println(args[0] + " : You may relaunch the command");
        System.out.println("********************************************");
      }
      else
       System.out.println(strMessage);
    }
    finally 
    {
      try
      {
        // Rolls back a transaction left open when a failure happens after start.
        if (context != null && context.isTransactionActive())
        {
          context.abort();
        }
        // The exit or return code is 1 for early failures and 4 for accessor failures.
        if (bodFlag == 0)
          System.exit(returnValue);
        return returnValue;
      }
      catch (MatrixException matrixexception)
      {
        // If the abort itself throws, the same exit-or-return choice is still made.
        if (bodFlag == 0)
          System.exit(returnValue);
        return returnValue;
      }
    }
  }
}
