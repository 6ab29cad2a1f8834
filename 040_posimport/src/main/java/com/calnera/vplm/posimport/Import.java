/*
 * Turns command-line style arguments into a map of named parameters with defaults, then either
 * prints usage help or runs a P&O and Security data import through an ImportEngine built on a
 * default Catalog. main is the standalone path: it parses with user options allowed, initialises
 * against the optional server, connects a context, runs the import, disconnects and exits. The
 * public execute(ctx, args) path reuses a caller's context instead: it parses without user,
 * password, authentication file or location options, switches application, vault and role for the
 * run and puts them back afterwards. Both paths meet in the private execute(ctx, Map), which reads
 * the map keys that parseArguments fills.
 */
package com.calnera.vplm.posimport;

import com.lanvebex.vplmsecurity.Initializer;
import com.calnera.vplm.posimpexp.ImpExp;
import com.calnera.vplm.posimpexp.ImpExpException;

import java.util.HashMap;
import java.util.Map;

/**
 * <B>Command line administrative import tool for VPLM P&O and Security data.</B>
 */
public class Import extends ImpExp
{
   /**
    * Option spellings, compared with exact, case-sensitive equals against each argument in
    * parseArguments.
    */
   private static final String OPTION_ABORTONERROR = "-abort-on-error";
   private static final String OPTION_FILE = "-file";
   /**
    * This and -ignore-errors both store TRUE under the ignore-errors key, while -abort-on-error
    * stores FALSE; only the first of the three given is accepted.
    */
   private static final String OPTION_NOABORTONERROR = "-no-abort-on-error";
   private static final String OPTION_IGNOREERRORS = "-ignore-errors";
   private static final String OPTION_NOEXECUTE = "-no-execute";
   private static final String OPTION_REPORTFILE = "-report";
   private static final String OPTION_TRANSACTIONSIZE = "-transaction-size";
   private static final String OPTION_TRANSACTIONMODE = "-transaction-mode";
   private static final String OPTION_SIMULATE = "-simulate";
   private static final String OPTION_SYNTAXHELP = "-syntax";
   private static final String OPTION_NOSYNCHRO = "-no-synchro";
   
   /**
    * Only these three words are accepted after -transaction-mode; they map to
    * TransactionMode.GLOBAL, INTERMEDIATE and LOCAL.
    */
   private static final String VALUE_TRANSACTIONSIZE_GLOBAL = "global";
   private static final String VALUE_TRANSACTIONSIZE_INTERMEDIATE = "intermediate";
   private static final String VALUE_TRANSACTIONSIZE_LOCAL = "local";
   
   /**
    * Keys of the parameter map built by parseArguments; other keys such as "help", "version",
    * "user" and "withlicense" are written as literals.
    */
   private static final String PARAMETER_IGNOREERRORS = "ignore error";
   private static final String PARAMETER_FILE = "file";
   private static final String PARAMETER_NOEXECUTE = "no execute";
   private static final String PARAMETER_REPORTFILE = "report";
   private static final String PARAMETER_TRANSACTIONSIZE = "transaction size";
   private static final String PARAMETER_TRANSACTIONMODE = "transaction mode";
   private static final String PARAMETER_SIMULATE = "simulate";
   private static final String PARAMETER_SYNTAXHELP = "syntax";
   private static final String PARAMETER_NOSYNCHRO = "no synchro";

/**
 * Entry point for a caller that already holds a context; the user, password, authentication file
 * and location options are rejected here as illegal arguments.
 */
public void execute(matrix.db.Context ctx, String args[]) throws ImportException {
   Map parameters = null;
   try {
      parameters = parseArguments(args,false);
   }
   catch (IllegalArgumentException e) {
      // Bad arguments print the short usage and rethrow the same unchecked exception, so the
      // caller still sees the parse error.
      writeHelp(false,false);
      throw e;
   }

   String previousApplication = null;
   String previousVault = null;
   String previousRole = null;
   // After parsing, "help" always holds a Boolean, so this unboxing cannot meet null.
   if (!(((Boolean)parameters.get("help")).booleanValue())) {
      try {
         // Each previous value is read just before its switch, so the catch below only restores
         // settings that were actually captured.
         previousApplication = ctx.getApplication();
         ctx.setApplication("VPLM");

         previousVault = ctx.getVault().getName();
         ctx.setVault("vplm");

         previousRole = ctx.getRole();
         // parseArguments always fills a security context, falling back to "VPLMAdmin.Company
         // Name.Default", so this branch runs on every call: the warning prints and the role is
         // reset even without -context.
         if (parameters.get("security context") != null) {
            System.out.println("Warning: setting security context manually");
            ctx.resetRole("ctx::"+(String)parameters.get("security context"));
         }
      }
      catch (matrix.util.MatrixException e) {
         // Whatever was already switched is put back before the error is reported.
         try {
            // The null checks skip settings that were never captured, for instance when
            // getApplication itself failed.
            if (previousApplication != null) ctx.setApplication(previousApplication);
            if (previousVault != null) ctx.setVault(previousVault);
            if (previousRole != null) ctx.resetRole(previousRole);
         }
         catch (matrix.util.MatrixException e2) {
            // Ignore error
         }
         // Only the message of the original MatrixException is carried into the new exception.
         throw new ExecutionException(e.getMessage());
      }
      
      try {
         execute(ctx, parameters);
      }
      finally {
         try {
            // Runs whether the import succeeds or throws; all three restores share one try, so if
            // one call fails the later ones are skipped and the error is swallowed.
            ctx.setApplication(previousApplication);
            ctx.setVault(previousVault);
            ctx.resetRole(previousRole);
         }
         catch (matrix.util.MatrixException e) {
            // Ignore error
         }
      }
   }
   else {
      // The help path never switches the context, so nothing needs restoring.
      writeHelp(true,((Boolean)parameters.get(PARAMETER_SYNTAXHELP)).booleanValue());
   }
}

/**
 * Runs the import described by the parsed parameters: prints the database version when requested,
 * then configures the import engine and imports the given file, if any.
 */
private void execute(matrix.db.Context ctx, Map parameters) throws ImportException {
   // Shared by both entry points; it assumes a context already set up by the caller and a map that
   // parseArguments has completed with defaults.
   try {
      // A fresh catalog with the default definitions is built on every run, so no definitions
      // carry over between calls.
      Catalog cat = new Catalog();
      cat.addDefaultDefinitions();
      ImportEngine importEngine = new ImportEngine(cat);
      // The version is printed before any import; with -version and no -file the run prints the
      // version and does nothing else.
      if (((Boolean)parameters.get("version")).booleanValue()) {
         System.out.println("Version: "+importEngine.getDatabaseVersion(ctx));
      }
      if (parameters.get(PARAMETER_FILE) != null) {
         // Mode and size are always passed together, including the default size when the mode is
         // global or local.
         importEngine.setTransactionMode((TransactionMode)parameters.get(PARAMETER_TRANSACTIONMODE),((Integer)parameters.get(PARAMETER_TRANSACTIONSIZE)).intValue());
         importEngine.setSimulate(((Boolean)parameters.get(PARAMETER_SIMULATE)).booleanValue());
         // The map stores the negative flags "no execute" and "no synchro", so both are inverted
         // before they reach the engine.
         importEngine.setExecute(!(((Boolean)parameters.get(PARAMETER_NOEXECUTE)).booleanValue()));
         importEngine.setIgnoreErrors(((Boolean)parameters.get(PARAMETER_IGNOREERRORS)).booleanValue());
         // The report path is optional; the engine is left with its own setting when -report is
         // absent.
         if (parameters.get(PARAMETER_REPORTFILE) != null) importEngine.setReportFilePath((String)parameters.get(PARAMETER_REPORTFILE));
         importEngine.setLicenseSupport(((Boolean)parameters.get("withlicense")).booleanValue());
         importEngine.setSynchro(!((Boolean)parameters.get(PARAMETER_NOSYNCHRO)).booleanValue());
         importEngine.importFile(ctx,(String)parameters.get(PARAMETER_FILE));
      }
   }
   catch (ImpExpException e) {
      // The message and stack trace go to standard error before the engine's exception is replaced
      // by an ExecutionException carrying only the message.
      System.err.println(e.getMessage());
      e.printStackTrace();
      throw new ExecutionException(e.getMessage());
   }
}

/**
 * Standalone entry point; it calls the private execute with the map directly, so the application,
 * vault and role switching done by the public overload does not happen here.
 */
public static void main(String args[]) throws ImportException {
   Import importer = new Import();
   Map parameters = null;
   try {
      // With fromMain true, -user becomes mandatory unless help is requested.
      parameters = importer.parseArguments(args,true);
   }
   catch (IllegalArgumentException e) {
      importer.writeHelp(false,false);
      throw e;
   }
   if (!(((Boolean)parameters.get("help")).booleanValue())) {
      matrix.db.Context ctx = null;
      try {
         // The server value is null when -server was not given; Initializer.init receives it as
         // is.
         Initializer.init((String)parameters.get("server"));
         ctx = importer.connect(parameters);
      }
      catch (Exception e) {
         System.err.println("Error: couldn't create/connect context");
         e.printStackTrace();
         throw new ExecutionException(e.getMessage());
      }
      try {
         importer.execute(ctx,parameters);
      }
      catch (Throwable t) {
          System.err.println(t.getMessage());
          t.printStackTrace();
          throw new ExecutionException(t.getMessage());
      }
      finally {
         try {
            // Runs after success or failure; a disconnect failure only prints a warning and does
            // not replace an exception already being thrown.
            importer.disconnect(ctx);
         }
         catch (matrix.util.MatrixException e) {
            System.err.println("Warning: couldn't disconnect context");
            e.printStackTrace();
         }
      }
   }
   else {
      importer.writeHelp(true,((Boolean)parameters.get(PARAMETER_SYNTAXHELP)).booleanValue());
   }
   // Reached only when no exception escaped; a failed run leaves main by the thrown exception
   // instead of exit status 0.
   System.exit(0);
}

/**
 * Every known key is first put with null, and each option is accepted only while its key is still
 * null, so a repeated option fails that check and falls through to the final else, which throws;
 * "-file a -file b" fails with "Illegal argument -file".
 */
private Map parseArguments(String arguments[], boolean fromMain) {
   if (arguments != null) {
      HashMap parameters = new HashMap();
      if (fromMain) parameters.put("user",null);
      if (fromMain) parameters.put("password",null);
      parameters.put("security context",null);
      if (fromMain) parameters.put("server",null);
      if (fromMain) parameters.put("location",null);
      parameters.put(PARAMETER_FILE,null);
      parameters.put(PARAMETER_NOEXECUTE,null);
      parameters.put(PARAMETER_TRANSACTIONMODE,null);
      parameters.put(PARAMETER_TRANSACTIONSIZE,null);
      parameters.put(PARAMETER_SIMULATE,null);
      parameters.put(PARAMETER_IGNOREERRORS,null);
      parameters.put(PARAMETER_REPORTFILE,null);
      parameters.put("withlicense",null);
      parameters.put("help",null);
      parameters.put(PARAMETER_SYNTAXHELP,null);
      parameters.put("version",null);
      parameters.put("withlicense",null);
      parameters.put(PARAMETER_NOSYNCHRO,null);

      int i = 0;
      // Options that take a value also require i+1 < length, so a value option given as the last
      // argument falls through to the exception as well.
      while (i < arguments.length) {
         // The user, password, authentication file and location options are matched only when
         // fromMain is true; otherwise they are reported as illegal.
         if (fromMain && arguments[i].equals("-user") && parameters.get("user") == null && i+1 < arguments.length)
            parameters.put("user",arguments[++i]);
         else if (fromMain && arguments[i].equals("-password") && parameters.get("password") == null &&
                  parameters.get("authentication file") == null && i+1 < arguments.length)
            parameters.put("password",arguments[++i]);
         else if (fromMain && arguments[i].equals("-authenticationfile") && parameters.get("authentication file") == null &&
                  parameters.get("password") == null && i+1 < arguments.length)
            parameters.put("authentication file",arguments[++i]);
         else if (arguments[i].equals("-context") && parameters.get("security context") == null &&
                  i+1 < arguments.length)
            parameters.put("security context",arguments[++i]);
         else if (arguments[i].equals("-server") && parameters.get("server") == null &&
                  i+1 < arguments.length)
            parameters.put("server",arguments[++i]);
         else if (fromMain && arguments[i].equals("-location") && parameters.get("location") == null &&
                  i+1 < arguments.length)
            parameters.put("location",arguments[++i]);
         else if (arguments[i].equals(Import.OPTION_FILE) && parameters.get(PARAMETER_FILE) == null && i+1 < arguments.length)
            parameters.put(PARAMETER_FILE,arguments[++i]);
         else if (arguments[i].equals(Import.OPTION_NOEXECUTE) && parameters.get(PARAMETER_NOEXECUTE) == null)
            parameters.put(PARAMETER_NOEXECUTE,Boolean.TRUE);
         else if (arguments[i].equals(Import.OPTION_TRANSACTIONMODE) && parameters.get(PARAMETER_TRANSACTIONMODE) == null &&
                  i+1 < arguments.length && (arguments[i+1].equals(Import.VALUE_TRANSACTIONSIZE_GLOBAL) ||
                                             arguments[i+1].equals(Import.VALUE_TRANSACTIONSIZE_INTERMEDIATE) ||
                                             arguments[i+1].equals(Import.VALUE_TRANSACTIONSIZE_LOCAL)))
            parameters.put(PARAMETER_TRANSACTIONMODE, (arguments[++i]).equals(Import.VALUE_TRANSACTIONSIZE_GLOBAL) ? TransactionMode.GLOBAL :
                                                      ((arguments[i]).equals(Import.VALUE_TRANSACTIONSIZE_INTERMEDIATE) ? TransactionMode.INTERMEDIATE : TransactionMode.LOCAL));
         else if (arguments[i].equals(Import.OPTION_TRANSACTIONSIZE) && parameters.get(PARAMETER_TRANSACTIONSIZE) == null &&
                  i+1 < arguments.length)
            parameters.put(PARAMETER_TRANSACTIONSIZE, new Integer(arguments[++i]));
         else if (arguments[i].equals(Import.OPTION_SIMULATE) && parameters.get(PARAMETER_SIMULATE) == null)
            parameters.put(PARAMETER_SIMULATE,Boolean.TRUE);
         else if ((arguments[i].equals(Import.OPTION_ABORTONERROR) && parameters.get(PARAMETER_IGNOREERRORS) == null))
            parameters.put(PARAMETER_IGNOREERRORS,Boolean.FALSE);
         else if ((arguments[i].equals(Import.OPTION_NOABORTONERROR) || arguments[i].equals(Import.OPTION_IGNOREERRORS)) && parameters.get(PARAMETER_IGNOREERRORS) == null)
            parameters.put(PARAMETER_IGNOREERRORS,Boolean.TRUE);
         else if (arguments[i].equals(Import.OPTION_REPORTFILE) && parameters.get(PARAMETER_REPORTFILE) == null &&
                  i+1 < arguments.length)
            parameters.put(PARAMETER_REPORTFILE,arguments[++i]);
         else if (arguments[i].equals("-withlicense") && parameters.get("withlicense") == null)
            parameters.put("withlicense",Boolean.TRUE);
         else if ((arguments[i].equals("-v") || arguments[i].equals("-version")) && parameters.get("version") == null)
            parameters.put("version",Boolean.TRUE);
         else if ((arguments[i].equals("-help") || arguments[i].equals("-h")) && parameters.get("help") == null)
            parameters.put("help",Boolean.TRUE);
         else if (arguments[i].equals(Import.OPTION_SYNTAXHELP) && parameters.get(PARAMETER_SYNTAXHELP) == null)
            parameters.put(PARAMETER_SYNTAXHELP,Boolean.TRUE);
         else if (arguments[i].equals(Import.OPTION_NOSYNCHRO) && parameters.get(Import.PARAMETER_NOSYNCHRO) == null)
        	 parameters.put(Import.PARAMETER_NOSYNCHRO,Boolean.TRUE); 
         else
            throw new IllegalArgumentException("Illegal argument "+arguments[i]);
         // Options with a value have already advanced i once with ++i, so this increment moves
         // past the value; "-file x.txt" consumes two slots.
         i++;
      }

      // Defaults are filled only after the loop, so the null checks inside the loop still work as
      // "not yet seen" markers.
      if (parameters.get("security context") == null) parameters.put("security context","VPLMAdmin.Company Name.Default");
      if (parameters.get(PARAMETER_NOEXECUTE) == null) parameters.put(PARAMETER_NOEXECUTE,Boolean.FALSE);
      if (parameters.get(PARAMETER_TRANSACTIONMODE) == null) parameters.put(PARAMETER_TRANSACTIONMODE,ImportEngine.TRANSACTIONMODE_DEFAULT);
      // An unparsable -transaction-size value makes new Integer throw NumberFormatException, a
      // subclass of IllegalArgumentException, so callers treat it like any other bad argument.
      if (parameters.get(Import.PARAMETER_TRANSACTIONSIZE) == null) parameters.put(Import.PARAMETER_TRANSACTIONSIZE,new Integer(ImportEngine.TRANSACTIONSIZE_DEFAULT));
      if (parameters.get(PARAMETER_SIMULATE) == null) parameters.put(PARAMETER_SIMULATE,Boolean.FALSE);
      if (parameters.get(PARAMETER_IGNOREERRORS) == null) parameters.put(PARAMETER_IGNOREERRORS,Boolean.FALSE);
      if (parameters.get("withlicense") == null) parameters.put("withlicense",Boolean.FALSE);
      if (parameters.get("version") == null) parameters.put("version",Boolean.FALSE);
      if (parameters.get("help") == null) parameters.put("help",Boolean.FALSE);
      if (parameters.get(PARAMETER_SYNTAXHELP) == null) parameters.put(PARAMETER_SYNTAXHELP,Boolean.FALSE);
      if (parameters.get(Import.PARAMETER_NOSYNCHRO) == null) parameters.put(Import.PARAMETER_NOSYNCHRO,Boolean.FALSE);
      // Unless help was asked for, a file or -version is required, and main also needs -user; for
      // example "-user admin -version" passes from main, while "-simulate" alone fails in both
      // paths.
      if (!((Boolean)parameters.get("help")).booleanValue() && ((fromMain && parameters.get("user") == null) || (parameters.get(PARAMETER_FILE) == null && !((Boolean)parameters.get("version")).booleanValue()))) {
         throw new IllegalArgumentException("Missing mandatory argument");
      }
      return(parameters);
   }
   else throw new IllegalArgumentException("Arguments must not be null");
}

/**
 * The usage block always prints; detailed help adds option descriptions. The "size=50" and default
 * context shown are literal text, not read from ImportEngine.TRANSACTIONSIZE_DEFAULT or
 * parseArguments.
 */
private void writeHelp(boolean detailed, boolean importDetailsHelp) {
   System.out.println("VPLM P&O and Security import administration tool");
   System.out.println("");
   System.out.println("usage: VPLMPosImport [-v|-version] [-h [-syntax]]");
   System.out.println("                     [-server url]");
   System.out.println("                     [-user userid {-password password|-authenticationfile file}]");
   System.out.println("                     [-context contextid]");
   System.out.println("                     -file importfile");
   System.out.println("                     [-transaction-mode {global|intermediate|local}]");
   System.out.println("                     [-transaction-size size=50]");
   System.out.println("                     [-ignore-errors] [-report reportfile]");
   if (detailed) {
      System.out.println("");
      System.out.println("Help options");
      System.out.println("-v, -version");
      System.out.println("      Print installed software release version");
      System.out.println("-h    Print this help");
      System.out.println("-syntax");
      System.out.println("      Print help on P&O and Security import file syntax");
      System.out.println("");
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
      System.out.println("Import options");
      System.out.println("-file importfile");
      System.out.println("      Set input import file; use option -syntax to obtain more information");
      System.out.println("      on import syntax.");
      System.out.println("-transaction-mode");
      System.out.println("      Indicates how modifications should be commited to the database.");
      System.out.println("      Possible values are:");
      System.out.println("        global: changes are commited once at the end of execution,");
      System.out.println("        intermediate: changes are commited every Nth command, as specified");
      System.out.println("            by option -transaction-size,");
      System.out.println("        local (all changes are commited individually.");
      System.out.println("-transaction-size");
      System.out.println("      Indicates the size of transaction when -transaction-mode is set to");
      System.out.println("      intermediate. The default size is 50.");
      System.out.println("-ignore-errors");
      System.out.println("      Continue execution even when errors are encountered; default behavior");
      System.out.println("      is to stop the execution when an error occurs.");
      System.out.println("      This option replaces -no-abort-on-error, which can still be used.");
      System.out.println("-report reportfile");
      System.out.println("      Set output report file, in which is written the execution status of");
      System.out.println("      the import commands.");
   }
}

}
