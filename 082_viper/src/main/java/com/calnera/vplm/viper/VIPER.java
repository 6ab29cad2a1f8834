/*
 * Command-line tool that parses options, connects to a Matrix database as the VPLM application,
 * checks that the user holds the VPLMAdmin role, and then runs a merge resolution inside a
 * transaction, writing detected errors to an output file. Control runs from main through
 * analyseArgs, init (authentication-file check, DBConnect, default output path), an application
 * check and run, and closeAll always runs at the end. The methods share state through static
 * fields: the connection in _context, the verbose flag, and the process exit code in _globalRc.
 * Most failure paths set a code only when none is set yet, so the first specific code is the one
 * printed and passed to System.exit.
 */
package com.calnera.vplm.viper;

import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.plmql.cmd.CEStamp;
import com.calnera.plmql.cmd.ErrorManager;
import com.calnera.plmql.cmd.save.SaveCorePLMQL;
import com.calnera.plmql.cmd.stream.PLMDataSetSaveWriter;
import com.calnera.vplm.merge.MergingServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.Person;
import matrix.util.MatrixException;

public class VIPER
{
   /**
    * Help text. It is printed to standard output when help is requested and to standard error when
    * the arguments are invalid.
    */
   private static final String _usage =
      "\nUsage 1:  check or check and repair in one shot\n" +
      "VIPER     -user User -password Password  -host Host [-v] \n" +
      "          [ -outputfile [ OutputFileName ] ]\n" +
      "Usage 2:  Help\n" +
      "VIPER     -h|-help\n\n" +
      "Option description:\n\n" +
      "-user       : User name to connect to the DataBase.\n" +
      "              It must be an administrator user with full access on all data\n" +
      "-password   : Password of the user\n" +
      "-context    : Security context\n" +
      "-host       : URL of the DataBase (http://servername:8091/ematrix).\t\t\t" +
      "   It must not be used if the web application is inside an application container.\n" +
      "-outputfile : Reporting file name\n" +
      "              Default value is 'VIPERReport.xml'\n" +
      "-v|V        : Verbose\n" +
      "-h | -help  : Display this help.\n";
   
   /**
    * Bare file name that getDefaultOutputFileName appends to a directory under MATRIXINSTALL.
    */
   private static final String DEFAULT_OUTPUT_FILE_NAME = "VIPERDetectedErrors.xml";

   private String  _user = null;
   private String _password = null;
   private String _securityContext = null;
   private String _host = null;
   private String _authenticationfile = null;
   private String _outputFileName = null;
   private boolean _isParamOutputFile = false;
   /**
    * Static so that main can read the connected context directly after init; DBConnect sets it,
    * closeAll sets it back to null, and run and getDefaultOutputFileName require it to be
    * connected.
    */
   private static Context _context = null;
   /**
    * Set when -outputfile is given without a value, so that init replaces any name with the
    * default path.
    */
   private boolean _isDefaultOutputFileUsed = false;
   /**
    * analyseArgs resets this to false before parsing, and it becomes true only when -v is present.
    */
   public static boolean _verbose_mode = false;
   /** get Verbose mode */
   public static boolean getVerboseMode()
   {
      return _verbose_mode;
   }
 
   
   public static BufferedReader _inputRuleReader = null ;
   public static String _inputRuleFileName = null;

   private static BufferedReader _inputAuthenticationReader = null ;

   public static List _vplmTypeList = new ArrayList() ;
   public static List _vplmMandatoryAttrList = new ArrayList() ;
   public static List _vplmFullAttrList = new ArrayList() ;
   
   /**
    * Exit code of the process, with 0 meaning no error recorded; setGlobalRc overwrites it
    * unconditionally, so callers that want to keep an earlier code guard with getGlobalRc() == 0.
    */
   public static int _globalRc = 0;

   /** return Return Code of the loading */
   public static int getGlobalRc()
   {
      return _globalRc;
   }

   /** set Return Code of the loading */
   public static void setGlobalRc(int rc) 
   {
      _globalRc = rc;
   }
   
   /**
    * Opens and closes the file only to prove it can be read before connecting. An open failure is
    * printed inside openAuthenticationFile and rethrown, so it reaches this catch.
    */
   private void checkAuthenticationFile() throws VIPERException
   {
      try
      {
          openAuthenticationFile(_authenticationfile);
          closeAuthenticationFile();
      }
      catch( IOException e )
      {
         // Records code 8 only when no earlier code exists. A failure while closing is absorbed
         // inside closeAuthenticationFile, so only an open failure reaches this point.
         if (getGlobalRc() == 0)
         {
            setGlobalRc(8);
         }         
         e.printStackTrace(System.err);
         throw new VIPERException( e.getMessage());
      }
   }
   
   // Open the authentication file 
   private static void openAuthenticationFile(String fileName) throws IOException 
   {
      try 
      {
         // The reader is kept in a static field because closeAuthenticationFile closes it there;
         // the close therefore has to follow a successful open.
         _inputAuthenticationReader = new BufferedReader(new FileReader(fileName) ) ;
      } 
      catch( IOException e ) 
      {
         e.printStackTrace(System.err);
          e.getMessage();
          throw e;
      }
  }
   
   // Close the authentication file 
   private static void closeAuthenticationFile() throws IOException 
   {
      try 
      {
         // A close failure is not rethrown; it only records code 7 when no code is set yet.
         _inputAuthenticationReader.close() ;
      } 
      catch ( IOException e ) 
      { 
          if (getGlobalRc() == 0)
          {
             setGlobalRc(7);
          }
          e.printStackTrace(System.err);        
          e.getMessage();
      }
   }
  
   /**
    * Resolves the default report path from MATRIXINSTALL, read through the connected context, so
    * it must run after DBConnect. For example, with MATRIXINSTALL set to M, Windows gives
    * M/bin/winnt/VIPERDetectedErrors.xml and any other OS gives M/scripts/VIPERDetectedErrors.xml,
    * using the platform separator. It returns true only when _outputFileName was set.
    */
   public boolean getDefaultOutputFileName()
   {
      boolean bRc = false;
      try
      {
         String matrixInstall = Environment.getValue( _context, "MATRIXINSTALL");
         // A missing or empty value records code 36 when none is set and returns false; init then
         // reacts to the false.
         if (matrixInstall == null || matrixInstall.length() <= 0)
         {
            if (getGlobalRc() == 0)
            {
               setGlobalRc( 36 );
            }
            System.err.println( "MATRIXINSTALL environment variable not found!!!" );
            return bRc;
         }
         // Detection matches the substring "Windows" in os.name, and every other OS name takes the
         // UNIX layout.
         if (System.getProperty("os.name").indexOf("Windows") > -1)
         {
            _outputFileName = matrixInstall + File.separator + "bin" +
                              File.separator + "winnt" + File.separator +
                              DEFAULT_OUTPUT_FILE_NAME;
            if (_verbose_mode)
            {
               System.err.println( "-outputFileName=" + _outputFileName);      
            }
            bRc = true;
         }
         else // UNIX
         {
            _outputFileName = matrixInstall + File.separator + "scripts" +
                              File.separator + DEFAULT_OUTPUT_FILE_NAME;
            if (_verbose_mode)
            {
               System.err.println( "-outputFileName=" + _outputFileName);      
            }
            bRc = true;
         }
      }
      catch( MatrixException e )
      {
         // A MatrixException leaves bRc false without setting a code here, so init later records
         // code 40.
         e.printStackTrace(System.err);  
          e.getMessage();
      }
      return bRc;
   }

   /**
    * Returns false only when help was requested, returns true for usable arguments, and throws
    * after recording code 33 when they are invalid. Option names are matched case-insensitively,
    * and unrecognised arguments are skipped by the shared increment at the bottom of the loop.
    */
   private boolean analyseArgs( String[] args )
   throws VIPERException
   {
      boolean isArgsValid = true;
      boolean isHelpRequired = false;
      int i = 0;
    
      // Set main function to default value
      _verbose_mode = false;

      while( isArgsValid && !isHelpRequired && i < args.length )
      {
         if( args[i].equalsIgnoreCase("-user") )
         {
            i++;
            // A value is accepted only if another argument exists and does not begin with '-', so
            // "-user -host h" reports the missing user instead of taking "-host" as the user name.
            if( i < args.length && args[i].charAt(0) != '-' )
               _user = args[i];
            else
            {
               System.err.println( "\nMissing argument after option -user."  );          
               isArgsValid = false;
            }
         }
         else if( args[i].equalsIgnoreCase("-password") )
         {
            // A missing value is not an error here: "-password -host h" sets an empty password and
            // leaves "-host" to be read on the next pass, and the empty string still counts as a
            // given password in the later checks.
            if( args.length > i+1
                && args[i+1].length() > 0 && args[i+1].charAt(0) != '-' )
            {
               _password = args[i+1];
               i++;
            }
            else
            {
               _password = "";
            }
         }
         else if( args[i].equalsIgnoreCase("-context") )
         {
            if( args.length > i+1
                && args[i+1].length() > 0 && args[i+1].charAt(0) != '-' )
            {
               _securityContext = args[i+1];
            }
            else
            {
               System.err.println("\nMissing argument after option -context."  );
               isArgsValid = false;
            }
            // The index advances here whether or not a value was found; on failure the loop stops
            // anyway because isArgsValid is false.
            i++;
         }         
         else if( args[i].equalsIgnoreCase("-authenticationfile") )
         {
            i++;
            if( i < args.length && args[i].charAt(0) != '-' )
               _authenticationfile = args[i];
            else
            {
               System.err.println( "\nMissing argument after option -authenticationfile."  );          
               isArgsValid = false;
            }
         }         
         else if( args[i].equalsIgnoreCase("-host") )
         {
            i++;
            if( i < args.length && args[i].charAt(0) != '-' )
               _host = args[i];
            else
            {
               System.err.println( "\nMissing argument after option -host."  );
               isArgsValid = false;
            }
         }
         else if( args[i].equalsIgnoreCase("-outputfile") )
         {
            _isParamOutputFile = true;
            i++;
            if( i < args.length && args[i].charAt(0) != '-' )
               _outputFileName = args[i];
            else
            {
               _isDefaultOutputFileUsed = true;
               // Steps back so that the loop's shared increment lands on the next option. For
               // example, "-outputfile -v" still enables verbose mode and marks the default file
               // for use.
               i--;
               System.err.println( "\nDefault outputfile will be used." );
            }
         }
         else if( args[i].equalsIgnoreCase("-v") )
         {
            _verbose_mode = true;
         }
         else if( args[i].equalsIgnoreCase("-h")
                  || args[i].equalsIgnoreCase("-HELP") )
            isHelpRequired = true;
         // Single advance for every branch; branches that consume a value have already moved i
         // onto that value.
         i++;
      }
    
      // check for '-h' flag to know if the help must be displayed
      if( isHelpRequired )
      {
         // Returning false makes main skip init and run, so no connection is opened and the exit
         // code stays at its current value.
         System.out.print(_usage);
         return false;
      }

      if( isArgsValid )
      {
         // These checks run only after parsing succeeded: a user is required, and exactly one of a
         // password and an authentication file must be given.
         if( null == _user )
         {
            System.err.println( "\nArgument -user must be defined." );
            isArgsValid = false;
         }

         if( null != _password && null != _authenticationfile )
         {
            System.err.println( "\nArguments -password and -authenticationfile are not compatible." );
            isArgsValid = false;
         }
 
         if( null == _password &&
             null == _authenticationfile )
         {
            System.err.println( "\nArgument -password or -authenticationfile must be used." );
            isArgsValid = false;
         }
      }

      if( !isArgsValid )
      {
         System.err.print(_usage);
         if (getGlobalRc() == 0)
         {
            // Code 33 is recorded only when no earlier code exists, and the exception then reaches
            // main's handler.
            setGlobalRc( 33 );
         }
         throw new VIPERException("wrong arguments");      
      }
      
      return true;
   }

  /**
   *  Connects to the context.
   */
   public void DBConnect()
   throws VIPERException
   {
      try 
      {
         //  If the URL is defined we use it, else we run locally on the database
         if( _host == null )
         {
            if (_verbose_mode)
            {
               System.err.println( "  Run without URL" );
            }
            // Without -host the context is created with an empty URL, which the comment above
            // treats as running locally on the database.
            _context = new Context( "" );
         }
         else
         {
            if (_verbose_mode)
            {
               System.err.println( "  Run with an URL" );
            }       
            _context = new Context( _host );
         }
         // Connect as the VPLM application
         _context.setApplication( "VPLM" );
      	// The application name set just above is what main later compares against "VPLM" after
      	// init.
      	_context.setUser(_user);
 
         // When an authentication file is given, its path is passed to connect and no password is
         // set. Otherwise the password from -password is used, which may be empty.
         if (null != _authenticationfile && 0 < _authenticationfile.length())
         {
            if (_verbose_mode)
            {
               System.err.println( "  An authentication file is used");
            }
            _context.connect(_authenticationfile);
         }
         else
         {
            _context.setPassword(_password);
            _context.connect();
         }
         // A connection that succeeded but fails checkContext is treated like a connection error
         // and records code 19.
         if( false == _context.checkContext() )
         {
            if (getGlobalRc() == 0)
            {
               setGlobalRc( 19 );
            }        
            VIPERException e = new VIPERException( "Context not usable" );
            e.printStackTrace(System.err);                           
            throw e;
         }
      } 
      catch( MatrixException e )
      {
         if (getGlobalRc() == 0)
         {
            setGlobalRc( 19 );
         }
         e.printStackTrace(System.err);   
         throw new VIPERException( e.getMessage());
      }
   }

   public void closeAll()
   throws VIPERException
   {
      try
      {
         if( null != _context )
         {
            // Shuts down only a connected context and then clears the field, so a second call, or
            // a call made after analyseArgs failed, does nothing.
            if( _context.isConnected() )
            {
               _context.setApplication("''");
               _context.shutdown();
               _context=null;
            }
         }
      } 
      catch( MatrixException e )
      {
          e.printStackTrace(System.err);               
          throw new VIPERException( e.getMessage());
      }
   }

   /**
    * Order matters here: the authentication file is checked before connecting so that an
    * unreadable file fails first, and the default output path is resolved after DBConnect because
    * it reads the environment through the context. Returns false, with code 40, only when a
    * default path is needed and cannot be found.
    */
   private boolean init()
   throws VIPERException
   {
      try 
      {
         if (null != _authenticationfile && 0 < _authenticationfile.length())
         {
            checkAuthenticationFile();
         }
         DBConnect() ;
 
         // The default is used when -outputfile had no value, or when no usable name exists. For
         // example, if -outputfile was never given the name is null, so the default is resolved.
         if (_isDefaultOutputFileUsed == true || 
             !(null != _outputFileName && _outputFileName.length() > 0))
         {
            if (false == this.getDefaultOutputFileName())
            {
               if (getGlobalRc() == 0)
               {
                  setGlobalRc(40);
               }
               System.err.println("Default Output file not found!!!");
               return false;
            }
         }
      }
      catch (VIPERException e)
      {
         // VIPERException is rethrown unchanged so the code already set by the failing step is
         // kept; any other throwable records code 9 instead.
         throw e;
      }
      catch (Throwable ex)
      {
         if (getGlobalRc() == 0)
         {
            setGlobalRc(9);
         }
         ex.printStackTrace(System.err);
         throw new VIPERException( ex.getMessage());
      }
      
      return true;
   }

   /**
   *  Checks that the user has the VPLMAdmin role, then resolves the merges
   *  within a transaction.
   */
   private void run()
   throws VIPERException, MatrixException
   {
      // The security manager is bound to the connected context and uses the value of -context,
      // which stays null if that option was absent.
      PLMSecurityManager sm = new PLMSecurityManager(_context);
      sm.setUserContext( _securityContext );
      try 
      {
          Person PersonObj = new Person(_context.getUser());
          boolean userAuthorized = PersonObj.isAssigned(_context, "VPLMAdmin"); 
          if (userAuthorized == false)
          {  
        	  System.err.println( "###########################################################");
        	  System.err.println( "# USER >" + _context.getUser() + "< HAS NO ADMIN RIGTH.");
        	  System.err.println( "# AN ADMIN USER MUST HAVE A VPLMAdmin ROLE");
        	  System.err.println( "# IN ORDER TO ACCESS TO ALL DATA.");
        	  System.err.println( "###########################################################");
        	  // Unlike most paths, this overwrites any earlier code with 75.
        	  setGlobalRc(75);
        	  VIPERException e = new VIPERException("USER HAS NO ADMIN ROLE ACCESS !!!");
        	  e.printStackTrace(System.err);
        	  throw e;
          }
         
         sm.pushUserAgentContext();
         
         // Opens the transaction that the commit after the try block ends; the IOException handler
         // aborts it.
         _context.start(true);
         MergingServices mergingServices = new MergingServices( _context , null );
         CEStamp ceStamp= new CEStamp();
         // The writer stores its output, the detected errors, in the output file.
         FileOutputStream output = new FileOutputStream( _outputFileName );
         PLMDataSetSaveWriter plmDataSetSaveWriter = new PLMDataSetSaveWriter( output );
         SaveCorePLMQL saveCorePLMQL = new SaveCorePLMQL( _context, plmDataSetSaveWriter );
         ErrorManager errorManager = new ErrorManager( saveCorePLMQL , plmDataSetSaveWriter ) ;
       
         // All three collaborators share the same writer, so both the saved data and the errors
         // reported by the ErrorManager go to the one output file.
         mergingServices.resolveMerge( ceStamp, errorManager, plmDataSetSaveWriter, Boolean.FALSE );
      }
      catch( IOException e )
      {
          setGlobalRc(20);
          VIPERException sysOutEx = new VIPERException("Cannot create the writer");
          sysOutEx.printStackTrace(System.err);
          _context.abort();
          throw sysOutEx;      
      }   
      finally
      {
          // Runs on every exit from the try block, including the role-check failure and the
          // IOException path.
          sm.popUserAgentContext();
      }
      // Reached only when the try block completes without an exception, so a failed run is never
      // committed.
      _context.commit();   
   }
   
   public static void main( String[] args )
   throws Exception
   {
      // Create executable instance and analyse args.
      VIPER viper = null;
      try
      {
         viper = new VIPER();
      
         //Parse arguments
         if( true == viper.analyseArgs( args ) )
         {
            // The boolean result of init is ignored; init throws when the connection fails.
            viper.init();
            // Security check
            if (false == _context.getApplication().equals("VPLM"))
            {
               if (getGlobalRc() == 0)
               {
                  setGlobalRc(21);
               }
               VIPERException e = new VIPERException( "Not an ADMIN Context !!!" );
               e.printStackTrace(System.err);
               throw e;
            }
            viper.run();
         }
      }   
      catch( VIPERException e )
      {
         // Code 10 is set only when no earlier, more specific code was set.
         if (getGlobalRc() == 0)
         {
            setGlobalRc(10);
         }
         e.printStackTrace(System.err);
      }
      catch (Exception e)
      {
         // Any other exception, including a MatrixException thrown from run, is handled the same
         // way as a VIPERException: code 10 is recorded only if no code was set.
         if (getGlobalRc() == 0)
         {
            setGlobalRc(10);
         }
         e.printStackTrace(System.err);
      }
      finally
      {
         // Closes the connection whatever happened above; viper is assigned before any step that
         // can throw, so the call is made on a created instance.
         viper.closeAll();
         System.out.println("VIPER rc=" + getGlobalRc());
      }
      // The exit status is the global code, so a successful run exits with 0.
      System.exit( getGlobalRc() );
   }
}
