/*
 * Runs an export to a file, either from the command line through main or from a server-side
 * program call through the public execute, by turning raw arguments into a keyed map and handing
 * it to an ExportEngine. Both entry points first call parseArguments, which validates options,
 * fills defaults and collects the requested objects as Item entries. The command-line path also
 * initializes security, connects a context from the parsed credentials and disconnects it
 * afterwards, while the JPO path reuses the caller's context and only resets its role. The private
 * execute then configures the engine, picks between exporting everything or a list of objects, and
 * aborts any transaction left open.
 */
package com.calnera.vplm.posexport;

import com.lanvebex.vplmsecurity.Initializer;
import com.calnera.jsystem.traces.CATMonitorManager;
import com.calnera.vplm.posimpexp.ImpExp;
import com.calnera.vplm.posimpexp.ImpExpException;
import com.calnera.vplm.posimpexp.ObjectType;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
   <p>
   Class {@code Export} is Java class that manages the execution of
   the export from the command line or from a JPO.
   
   @see com.calnera.vplm.posexport.ExportEngine
 */
public class Export extends ImpExp
{

  /**
   * Command-line switches are compared with equals, so they are case-sensitive; -file and -object
   * each consume the following argument.
   */
  private static final String OPTION_ALL = "-all";
  private static final String OPTION_EXPORTLICENSEASSIGNMENT = "-exportlicenseassignment";
  private static final String OPTION_FILE = "-file";
  private static final String OPTION_OBJECT = "-object";
  /**
   * Completeness modes accepted after '@' in an -object value, matched ignoring case; when there
   * is no suffix the item keeps Mode.DEFAULT.
   */
  private static final String VALUE_MODE_GLOBAL = "global";
  private static final String VALUE_MODE_LOCAL = "local";
  private static final String VALUE_MODE_PARTIAL = "partial";
  /**
   * Object type prefixes of an -object value, matched ignoring case in parseArguments and listed
   * in the extended help.
   */
  private static final String VALUE_OBJECTTYPE_BUSINESSUNIT = "businessunit";
  private static final String VALUE_OBJECTTYPE_COMPANY = "company";
  private static final String VALUE_OBJECTTYPE_CONTEXT = "context";
  private static final String VALUE_OBJECTTYPE_DEPARTMENT = "department";
  private static final String VALUE_OBJECTTYPE_DISCIPLINE = "discipline";
  private static final String VALUE_OBJECTTYPE_PERSON = "person";
  private static final String VALUE_OBJECTTYPE_PROJECT = "project";
  private static final String VALUE_OBJECTTYPE_RESOURCE = "resource";
  private static final String VALUE_OBJECTTYPE_ROLE = "role";
  /**
   * Keys of the parsed argument map shared by parseArguments and both execute methods; other keys
   * such as "user" or "help" appear as literals.
   */
  private static final String PARAMETER_ALL = "all";
  private static final String PARAMETER_EXPORTLICENSEASSIGNMENT = "exportlicenseassignment";
  private static final String PARAMETER_FILE = "file";
  private static final String PARAMETER_OBJECTS = "objects";
  /**
     Executes the export from JPO. <br>
     This method expects the following arguments:
     <ul>
     <li>{@code -object objecttype:objectid}: define the object to export, identified by its 
     type and identifier attribute; it is possible to specify several objects at once
     <li>{@code -all}: request export of all existing objects
     <li>{@code -exportlicenseassignment}: export license information along with 
     security context assignments
     <li>{@code -file exportfile}: set input export file
     </ul>
     Options to set the security context, as explained in section {@link #main(String[])}
     are to be used here, too.
  */
  public void execute(Context context, String[] argv) throws ExportException {
    // Parsed without connection options, so -user, -password, -authenticationfile and -location
    // fall through to the final branch of parseArguments and are rejected as illegal arguments.
    Map args = null;
    try {
      args = parseArguments(argv, false);
    }
    catch( IllegalArgumentException e ) {
      // Only the short usage is printed before the original exception propagates to the caller.
      writeHelp(false);
      throw e;
    }
    if( !((Boolean) args.get("help")).booleanValue() ) {
      // parseArguments fills in a default security context, so after a successful parse this
      // branch runs on every non-help call and the role is always reset.
      if( args.get("security context") != null ) {
        System.out.println("Warning: setting security context manually");
        try {
          // Sets security context using the "ctx::" prefix
          context.resetRole("ctx::" + (String) args.get("security context"));
        }
        catch( MatrixException e ) {
          // The MatrixException is rewrapped with only its message, so its stack trace is not
          // carried along.
          throw new ExecutionException(e.getMessage());
        }
      }
      this.execute(context, args);
    }
    else
      writeHelp(true);
  }
  
  /**
     Executes an export using the specified context and arguments;
     these arguments are similar to those of the command line in parsed form.
     @throws ExportException
  */
  private void execute(Context context, Map args) throws ExportException {
    // Initialize traces from configuration file if set
    String filename = System.getProperty("com.calnera.vplmposexport.tracefile");
    // Traces are redirected only when the JVM property is present; without it this method leaves
    // tracing alone.
    if( filename != null )
      CATMonitorManager.setTraceConfigurationFile(filename);
    // Execute export operation
    try {
      // Create an instance of ExportEngine
      ExportEngine exportEngine;
      exportEngine = new ExportEngine();
      // If version requested, print VPLM release information
      if( ( (Boolean) args.get("version")).booleanValue() ) {
        // -version can stand alone: parseArguments then does not require -file, -all or -object,
        // and with no file the export block below is skipped, so only the version is printed.
        System.out.println("Version" + ": "
                           + exportEngine.getDatabaseVersion(context));
      }
      // Set license support
      exportEngine.setLicenseSupport( ( (Boolean) args.get("withlicense")).booleanValue()
                                     || ( (Boolean) args.get(PARAMETER_EXPORTLICENSEASSIGNMENT)).booleanValue());
      // License support is on if either -withlicense or -exportlicenseassignment was given. The
      // file test covers the -version-only case, where no file was parsed.
      if( args.get(PARAMETER_FILE) != null ) {
        // Execute export of rights
        if( args.get(PARAMETER_ALL) != null || args.get(PARAMETER_OBJECTS) != null ) {
          // Export all objects
          if( ( (Boolean) args.get(PARAMETER_ALL)).booleanValue() ) {
            // -all takes this branch first; parseArguments has already rejected combining it with
            // -object. Parsing defaults -all to FALSE, so the enclosing null test always passes.
            exportEngine.exportAllObjects(context, (String) args.get(PARAMETER_FILE));
          }
          // Export user specified objects
          else if( args.get(PARAMETER_OBJECTS) != null ) {
            // The Vector of Item built during parsing is copied into an array in command-line
            // order.
            exportEngine.exportObjects(context, (Item[]) ((Vector) args.get(PARAMETER_OBJECTS)).toArray(new Item[0]),
                                       (String) args.get(PARAMETER_FILE));
          }
        }
      }
    }
    catch( ImpExpException e ) {
      // The error goes to standard error with its stack trace, then is rethrown as
      // ExecutionException carrying only the message.
      System.err.println(e.getMessage());
      e.printStackTrace();
      throw new ExecutionException(e.getMessage());
    }
    // If transaction is still active (because of exception), abort it
    finally {
      // Runs on success and failure alike, so a transaction the engine left open is aborted; any
      // error from the check or the abort is swallowed so it cannot replace the exception already
      // in flight.
      try {
        if( context.isTransactionActive() )
          context.abort();
      }
      catch( Exception e ) {
        // Nothing to do
      }
    }
  }
  
  /**
     Executes an export from the command line.
  */
  public static void main(String[] argv) throws ExportException {
    // Parse arguments
    Export export = new Export();
    Map args = null;
    try {
      // Parsed with connection options enabled, so -user becomes mandatory unless -help is given.
      args = export.parseArguments(argv, true);
    }
    catch( IllegalArgumentException e ) {
      // Unlike the JPO path, the parse error message is printed before the short usage.
      System.out.println("Error: " + e.getMessage());
      export.writeHelp(false);
      throw e;
    }
    if( !((Boolean) args.get("help")).booleanValue() ) {
      // Initialize security API for the specified server and
      // connect a context with the specified user credential
      Context context = null;
      try {
        // The server value is null when -server was omitted. connect receives the whole map,
        // including password or authentication file and location.
        Initializer.init( (String) args.get("server"));
        context = export.connect(args);
      }
      catch( Exception e ) {
        // A failure while initializing or connecting stops here, before execute, and no disconnect
        // is attempted.
        System.err.println("Error: couldn't create/connect context");
        e.printStackTrace();
        throw new ExecutionException(e.getMessage());
      }
      try {
        // Throwable is caught, so errors and runtime exceptions also surface as
        // ExecutionException; the finally block still disconnects.
        export.execute(context, args);
      }
      catch( Throwable e ) {
        System.err.println(e.getMessage());
        e.printStackTrace();
        throw new ExecutionException(e.getMessage());
      }
      finally {
        try {
          // A disconnect failure is only reported as a warning and does not replace an exception
          // already being thrown.
          export.disconnect(context);
        }
        catch( MatrixException e ) {
          System.err.println("Warning: couldn't disconnect context");
          e.printStackTrace();
        }
      }
    }
    else
      export.writeHelp(true);
    // Reached only after a successful export or after help output, since every failure path above
    // throws first; the exit status here is therefore always zero.
    System.exit(0);
  }
  
  /**
     Parses the specified command line arguments and returns
     the corresponding parsed form. If some arguments
     are unknown or are defined in conflict, the method throws 
     an {@code IllegalArgumentException}.
  */
  private Map parseArguments(String[] argv, boolean withConnection) {
    if( argv != null ) {
      // Every known key is seeded with null. A null value later means "not given yet", which is
      // how each single-use option detects a repeat.
      Map args = new HashMap();
      // Defined parameters
      if( withConnection )
        args.put("user", null);
      if( withConnection )
        args.put("password", null);
      args.put("security context", null);
      if( withConnection )
        args.put("server", null);
      if( withConnection )
        args.put("location", null);
      args.put(PARAMETER_ALL, null);
      args.put(PARAMETER_OBJECTS, null);
      args.put(PARAMETER_FILE, null);
      args.put("version", null);
      args.put("withlicense", null);
      args.put(PARAMETER_EXPORTLICENSEASSIGNMENT, null);
      args.put("help", null);
      for( int i = 0; i < argv.length; i++ ) {
        // Each value-taking branch needs its key still unset and a following argument. A repeated
        // option, or one that is the last element of argv, matches nothing else and reaches the
        // final branch, which throws IllegalArgumentException.
        if( withConnection && argv[i].equals("-user") && args.get("user") == null && i + 1 < argv.length ) {
          args.put("user", argv[++i]);
        }
        else if( withConnection && argv[i].equals("-password") && args.get("password") == null
                 && args.get("authentication file") == null && i + 1 < argv.length ) {
          // -password and -authenticationfile exclude each other: once either is set, the other no
          // longer matches and is rejected.
          args.put("password", argv[++i]);
        }
        else if( withConnection && argv[i].equals("-authenticationfile")
                 && args.get("authentication file") == null && args.get("password") == null && i + 1 < argv.length ) {
          args.put("authentication file", argv[++i]);
        }
        else if( argv[i].equals("-context") && args.get("security context") == null && i + 1 < argv.length ) {
          args.put("security context", argv[++i]);
        }
        else if( argv[i].equals("-server") && args.get("server") == null && i + 1 < argv.length ) {
          // -server is matched even when withConnection is false; on the JPO path the value is
          // stored, but nothing reads it there.
          args.put("server", argv[++i]);
        }
        else if( withConnection && argv[i].equals("-location") && args.get("location") == null && i + 1 < argv.length ) {
          args.put("location", argv[++i]);
        }
        else if( argv[i].equals(OPTION_FILE) && args.get(PARAMETER_FILE) == null && i + 1 < argv.length ) {
          args.put(PARAMETER_FILE, argv[++i]);
        }
        else if( argv[i].equals(OPTION_ALL) ) {
          // -all takes no value and has no repeat check, so giving it twice is accepted.
          args.put(PARAMETER_ALL, Boolean.TRUE);
        }
        else if( argv[i].equals(OPTION_OBJECT) && i + 1 < argv.length ) {
          // Object is given as type:id[@mode]
          int index = argv[++i].indexOf(":", 0);
          // A missing colon (index -1) or an empty type before it (index 0) is rejected.
          if( 0 >= index )
            throw new IllegalArgumentException("Illegal argument " + argv[i]);
          ObjectType objectType = null;
          // Get object type string
          String type = argv[i].substring(0, index);
          if( type.equalsIgnoreCase(VALUE_OBJECTTYPE_BUSINESSUNIT) )
            objectType = ObjectType.BUSINESSUNIT;
          else if( type.equalsIgnoreCase(VALUE_OBJECTTYPE_COMPANY) )
            objectType = ObjectType.COMPANY;
          else if( type.equalsIgnoreCase(VALUE_OBJECTTYPE_CONTEXT) )
            objectType = ObjectType.CONTEXT;
          else if( type.equalsIgnoreCase(VALUE_OBJECTTYPE_DEPARTMENT) )
            objectType = ObjectType.DEPARTMENT;
          else if( type.equalsIgnoreCase(VALUE_OBJECTTYPE_PERSON) )
            objectType = ObjectType.PERSON;
          else if( type.equalsIgnoreCase(VALUE_OBJECTTYPE_PROJECT) )
            objectType = ObjectType.PROJECT;
          else if( type.equalsIgnoreCase(VALUE_OBJECTTYPE_ROLE) )
            objectType = ObjectType.ROLE;
          else if( type.equalsIgnoreCase(VALUE_OBJECTTYPE_DISCIPLINE) )
            objectType = ObjectType.DISCIPLINE;
          else if( type.equalsIgnoreCase(VALUE_OBJECTTYPE_RESOURCE) )
            objectType = ObjectType.RESOURCE;
          else
            throw new IllegalArgumentException("Illegal argument " + argv[i]);
          // Get object id and optional completeness mode after '@'
          int index2 = argv[i].indexOf("@", type.length() + 1);
          String id = null;
          // For "person:jdoe@global" the colon is at 6, so the search for '@' starts at 7 and
          // finds 11, giving id "jdoe" and mode "global". For "role:Admin" there is no '@', index2
          // becomes the length, and the whole rest is the id.
          if( index2 < 0 ) {
            index2 = argv[i].length();
          }
          id = argv[i].substring(type.length() + 1, index2);
          Mode kindOfCompleteness = Mode.DEFAULT;
          // Text after '@' must name one of the three modes; an empty suffix, as in
          // "person:jdoe@", matches none and is rejected.
          if( index2 < argv[i].length() ) {
            String mode = argv[i].substring(index2 + 1, argv[i].length());
            if( mode.equalsIgnoreCase(VALUE_MODE_GLOBAL) )
              kindOfCompleteness = Mode.GLOBAL;
            else if( mode.equalsIgnoreCase(VALUE_MODE_LOCAL) )
              kindOfCompleteness = Mode.LOCAL;
            else if( mode.equalsIgnoreCase(VALUE_MODE_PARTIAL) )
              kindOfCompleteness = Mode.PARTIAL;
            else
              throw new IllegalArgumentException("Illegal argument " + argv[i]);
          }
          // Add identified object
          if( args.get(PARAMETER_OBJECTS) == null )
            args.put(PARAMETER_OBJECTS, new Vector());
          ((Vector) args.get(PARAMETER_OBJECTS)).addElement(new Item(objectType, id, kindOfCompleteness));
        }
        else if( argv[i].equals("-withlicense") && args.get("withlicense") == null ) {
          // As with -exportlicenseassignment below, a second occurrence fails the null test and
          // ends up rejected in the final branch.
          args.put("withlicense", Boolean.TRUE);
        }
        else if( argv[i].equals(OPTION_EXPORTLICENSEASSIGNMENT) && args.get(PARAMETER_EXPORTLICENSEASSIGNMENT) == null ) {
          args.put(PARAMETER_EXPORTLICENSEASSIGNMENT, Boolean.TRUE);
        }
        else if( ( !argv[i].equals("-version") && !argv[i].equals("-v") ) || args.get("version") != null ) {
          // Reached by any argument not matched above. -version/-v and -help/-h are each accepted
          // once; anything else, including a repeat of either, throws.
          if( ( !argv[i].equals("-help") && !argv[i].equals("-h") ) || args.get("help") != null )
            throw new IllegalArgumentException("Illegal argument " + argv[i]);
          else {
            args.put("help", Boolean.TRUE);
          }
        }
        else {
          args.put("version", Boolean.TRUE);
        }
      }
      // Set default values
      if( args.get("security context") == null )
        args.put("security context", "VPLMAdmin.Company Name.Default");
      // After these defaults, all, withlicense, exportlicenseassignment, version and help always
      // hold non-null Booleans, which the unchecked casts in both execute methods and main rely
      // on. file, objects and the connection values may stay null.
      if( args.get(PARAMETER_ALL) == null )
        args.put(PARAMETER_ALL, Boolean.FALSE);
      if( args.get("withlicense") == null )
        args.put("withlicense", Boolean.FALSE);
      if( args.get(PARAMETER_EXPORTLICENSEASSIGNMENT) == null )
        args.put(PARAMETER_EXPORTLICENSEASSIGNMENT, Boolean.FALSE);
      // Pick default value for -version
      if( args.get("version") == null )
        args.put("version", Boolean.FALSE);
      // Pick default value for -help
      if( args.get("help") == null )
        args.put("help", Boolean.FALSE);
      // Test existence of mandatory parameters
      if( !((Boolean) args.get("help")).booleanValue() ) {
        // With -help nothing is mandatory. Otherwise a connected run needs -user, and -file plus
        // either -all or -object are required unless -version was given. For example, "-v" alone
        // passes from a JPO, but from main it still needs -user.
        if( ( withConnection && args.get("user") == null ) || ( args.get(PARAMETER_FILE) == null && !((Boolean) args.get("version")).booleanValue() )
            || ( !((Boolean) args.get(PARAMETER_ALL)).booleanValue() && args.get(PARAMETER_OBJECTS) == null && !((Boolean) args.get("version")).booleanValue() ) )
          throw new IllegalArgumentException("Missing mandatory argument");
      }
      // Test for use of both -all and -object
      if( ( (Boolean) args.get(PARAMETER_ALL)).booleanValue() && args.get(PARAMETER_OBJECTS) != null )
        throw new IllegalArgumentException("Incompatible arguments");
      // The -all/-object conflict check above runs even with -help, so that combination is
      // rejected before any help is shown.
      return args;
    }
    else
      throw new IllegalArgumentException("Arguments must not be null");
  }
  
  /**
     Writes help on standard output.
  */
  private void writeHelp(boolean extended) {
    // Short description
    System.out.println("VPLM P&O and Security export administration tool");
    System.out.println("");
    // General usage
    System.out.println("usage: VPLMPosExport [-v|-version] [-h]");
    System.out.println("                     [-server hostname:portnumber]");
    System.out.println("                     [-user userid -password password] [-context contextid]");
    System.out.println("                     {-object objecttype:objectid...|-all}");
    System.out.println("                     [-exportlicenseassignment]");
    System.out.println("                     -file exportfile");
    // If extended help, write detailed help
    if( extended ) {
      System.out.println("");
      // Help options
      System.out.println("Help options");
      System.out.println("-v, -version");
      System.out.println("      Print installed software release version");
      System.out.println("-h    Print this help");
      System.out.println("");
      // Connectivity options
      System.out.println("Connectivity options");
      System.out.println("-server url");
      System.out.println("      URL of the VPLM server, e.g. http://mycomputer:80/enovia");
      System.out.println("-user userid");
      System.out.println("      Connect to the VPLM server using the specified P&O user id; this");
      System.out.println("      parameter doesn't need to be specified when invoking the program from JPO;");
      System.out.println("      user must be either granted system privileges, or assigned command");
      System.out.println("      vplm::Administration.");
      System.out.println("-password password");
      System.out.println("      Connect to the VPLM server using the specified password;");
      System.out.println("      this parameter is useless when invoking the program from JPO.");
      System.out.println("-context contextid");
      System.out.println("      Connect to the VPLM server using the specified security context;");
      System.out.println("      default behavior is to use context VPLMAdmin.Company Name.Default");
      System.out.println("-location type/name");
      System.out.println("      Location of the user (for use with dedicated Central applications only)");
      System.out.println("");
      // Export options
      System.out.println("Export options");
      // Option names and object type names come from the same constants that parseArguments
      // matches, so this listing and the parser use the same strings.
      System.out.println(OPTION_FILE + " exportfile");
      System.out.println("      Set input export file.");
      System.out.println(OPTION_OBJECT + " objecttype:objectid");
      System.out.println("      Set object to export, identified by its type and identifier attribute;");
      System.out.println("      it is possible to specify several objects at once.");
      System.out.println("      Available object types are as follows:");
      System.out.println("          " + VALUE_OBJECTTYPE_BUSINESSUNIT);
      System.out.println("          " + VALUE_OBJECTTYPE_COMPANY);
      System.out.println("          " + VALUE_OBJECTTYPE_CONTEXT);
      System.out.println("          " + VALUE_OBJECTTYPE_DEPARTMENT);
      System.out.println("          " + VALUE_OBJECTTYPE_DISCIPLINE);
      System.out.println("          " + VALUE_OBJECTTYPE_PERSON);
      System.out.println("          " + VALUE_OBJECTTYPE_PROJECT);
      System.out.println("          " + VALUE_OBJECTTYPE_RESOURCE);
      System.out.println("          " + VALUE_OBJECTTYPE_ROLE);
      System.out.println(OPTION_ALL);
      System.out.println("      Request export of all existing objects.");
      System.out.println(OPTION_EXPORTLICENSEASSIGNMENT);
      System.out.println("      Export license information along with security context assignments.");
    }
  }
  
}
