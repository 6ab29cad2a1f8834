/*
 * Command-line tool that exports P&O and security objects to a file through ExportEngine. main
 * parses the arguments, including connection options, initializes security with the server,
 * connects, runs the private execute on the resulting Map and disconnects in every case. The
 * public execute does the same for a context that is already connected: it parses without the
 * user, password, authentication file and location options and resets the role first.
 * parseArguments is the only producer of the argument Map. It fills every flag key with a Boolean,
 * so later code can unbox them without null checks, and it rejects missing or conflicting options
 * before any connection or export starts.
 */
package com.calnera.vplm.posexport;

import com.lanvebex.vplmsecurity.Initializer;
import com.calnera.vplm.posimpexp.ImpExp;
import com.calnera.vplm.posimpexp.ImpExpException;
import com.calnera.vplm.posimpexp.ObjectType;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Processes export of P&O and security objects and assignments into an export file,
 * according to specified command line options.
 */
public class Export extends ImpExp {

	// Supported command line options
	private static final String OPTION_ALL                          = "-all";
	/**
	 * Command-line switches recognized by parseArguments; the connection switches such as -user,
	 * -server and -context are matched there as literals instead.
	 */
	private static final String OPTION_EXPORTLICENSEASSIGNMENT	    = "-exportlicenseassignment";
	private static final String OPTION_FILE							= "-file";
	private static final String OPTION_OBJECT                       = "-object";
    private static final String OPTION_EXPORTDATASETUP              = "-exportdatasetup";
	// Supported command line options values amongst each argument
	private static final String VALUE_MODE_GLOBAL                   = "global";
	/**
	 * Mode names accepted after '@' in an -object value, compared ignoring case; when no mode is
	 * given, Mode.DEFAULT is used.
	 */
	private static final String VALUE_MODE_LOCAL                    = "local";
	private static final String VALUE_MODE_PARTIAL                  = "partial";
	/**
	 * Type prefixes accepted before ':' in an -object value, compared ignoring case by
	 * parseArguments and listed in the full help.
	 */
	private static final String VALUE_OBJECTTYPE_BUSINESSUNIT       = "businessunit";
	private static final String VALUE_OBJECTTYPE_COMPANY            = "company";
	private static final String VALUE_OBJECTTYPE_CONTEXT            = "context";
	private static final String VALUE_OBJECTTYPE_DEPARTMENT         = "department";
	private static final String VALUE_OBJECTTYPE_DISCIPLINE         = "discipline";
	private static final String VALUE_OBJECTTYPE_PERSON             = "person";
	private static final String VALUE_OBJECTTYPE_PROJECT            = "project";
	private static final String VALUE_OBJECTTYPE_RESOURCE            = "resource";
	private static final String VALUE_OBJECTTYPE_ROLE               = "role";
	private static final String VALUE_OBJECTTYPE_GROUP              = "group";
	// Supported names for command line options
	private static final String PARAMETER_ALL							= "all";
	/**
	 * Keys of the argument Map that parseArguments builds and both execute methods read.
	 */
	private static final String PARAMETER_EXPORTLICENSEASSIGNMENT   = "exportlicenseassignment";
	private static final String PARAMETER_FILE						= "file";
	private static final String PARAMETER_OBJECTS					= "objects";
    private static final String PARAMETER_EXPORTDATASETUP           = "exportdatasetup";

	/**
	 * Uses specified command line arguments to process export of P&O and security objects.
	 * These arguments are the same as the ones accepted by the main.
	 * Specified context is assumed to be already connected.
	 * Exceptions are thrown if something goes wrong during the execution.
	 */
	public void execute(Context context, String[] args) throws ExportException {
		// Variable containing arguments parsed by the parseArguments method
		Map arguments = null;
		// Parses without the main-only options, so -user, -password, -authenticationfile and
		// -location given here fall through to an illegal argument error.
		try {
			arguments = parseArguments(args, false);
		} catch (IllegalArgumentException illegalArgumentException) {
			// Prints only the short usage, then rethrows the unchecked exception to the caller
			// unchanged.
			writeHelp(false);
			throw illegalArgumentException;
		}
		// If user requested for help, print it and halt program execution
		if(((Boolean) arguments.get("help")).booleanValue() == false) {
			// If user specified security context on the command line, reset it
			if (arguments.get("security context") != null) {
				// parseArguments always supplies a security context, defaulting to
				// VPLMAdmin.Company Name.Default, so on this path the role is reset on every call
				// that is not for help. For example, when -context is absent the role becomes
				// ctx::VPLMAdmin.Company Name.Default.
				System.out.println("Warning: setting security context manually");
				try {
					context.resetRole("ctx::" + ((String) arguments.get("security context")));
				} catch (MatrixException matrixException) {
					// A failing role reset is reported as an ExecutionException carrying only the
					// MatrixException message, and no export is attempted.
					throw new ExecutionException(matrixException.getMessage());
				}
			}
			// Delegates to the Map overload. main also calls that overload directly, so the role
			// reset above happens only for callers that pass their own context.
			execute(context, arguments);
		} else {
			writeHelp(true);
		}
	}

	/**
	 * Core method of the execute process.
	 */
	private void execute(Context context, Map arguments) throws ExportException {
		// A new ExportEngine is created on each call, so the license and data setup settings below
		// apply only to this run.
		try {
			// Create import/export engine that will perform the actual job
			ExportEngine exportEngine = new ExportEngine();
			// Print version if requested
			if (((Boolean) arguments.get("version")).booleanValue() == true) {
				// The version is printed before any export. With -version and no -file it is the
				// only output, because the export guard below needs a file.
				System.out.println("Version: " + exportEngine.getDatabaseVersion(context));
			} 
			// License data is included when either -withlicense or -exportlicenseassignment was
			// given, and data setup support follows -exportdatasetup alone.
			exportEngine.setLicenseSupport(
				((Boolean) arguments.get("withlicense")).booleanValue() ||
				((Boolean) arguments.get(PARAMETER_EXPORTLICENSEASSIGNMENT)).booleanValue());
			 exportEngine.setDataSetupSupport(
			     ((Boolean) arguments.get(PARAMETER_EXPORTDATASETUP)).booleanValue());
			// Check input parameters to start processing
			if ((arguments.get(PARAMETER_FILE) != null) &&
				((arguments.get(PARAMETER_ALL) != null) ||
				 (arguments.get(PARAMETER_OBJECTS) != null) ||
                 (arguments.get(PARAMETER_EXPORTDATASETUP) != null))) {
				// parseArguments stores Booleans for all and exportdatasetup, so the enclosing
				// guard in effect only requires a file. The branches are tried in the order all,
				// objects, data setup. -all and -object never both reach here, but
				// -exportdatasetup combined with -object exports the listed objects in
				// command-line order and only switches on data setup support.
				if (((Boolean) arguments.get(PARAMETER_ALL)).booleanValue() == true) {
					// Request export of all objects
					exportEngine.exportAllObjects(context, (String) arguments.get(PARAMETER_FILE));
				} else if (arguments.get(PARAMETER_OBJECTS) != null) {
					// Request export of a list of objects
					exportEngine.exportObjects(
						context,
						(Item[]) ((Vector) arguments.get(PARAMETER_OBJECTS)).toArray(new Item[0]),
						(String) arguments.get(PARAMETER_FILE)
					);
                } else if (((Boolean) arguments.get(PARAMETER_EXPORTDATASETUP)).booleanValue() == true) {
                    // Data setup export passes a single project Item in GLOBAL mode whose
                    // identifier is a wildcard built from the optional system property
                    // com.calnera.vplmposexport.searchpattern: the value abc gives *abc*, and no
                    // property gives *.
                    String searchPattern = System.getProperty("com.calnera.vplmposexport.searchpattern");
                    String temp;
                    if (searchPattern != null) {
                        temp = "*" + searchPattern + "*";
                    } else {
                        temp = "*";
                    }
					// Request export of all projects matching the search pattern
					exportEngine.exportObjects(
						context,
						new Item[] { new Item(ObjectType.PROJECT, temp, Mode.GLOBAL) },
						(String) arguments.get(PARAMETER_FILE));
				}
			}
		} catch (ImpExpException impExpException) {
			// Engine failures are logged to standard error with their stack trace and rethrown as
			// an ExecutionException holding only the message. Because ExportException extends
			// ImpExpException, this also covers any ExportException.
			System.err.println(impExpException.getMessage());
			impExpException.printStackTrace();
			throw new ExecutionException(impExpException.getMessage());
		} finally {
			// Guarantee it will not stay active in any case
			try {
				// Runs after both success and failure, so an export stopped midway leaves no
				// transaction open. Any exception from the check or the abort is swallowed so that
				// it cannot replace the original outcome.
				if (context.isTransactionActive() == true) {
					context.abort();
				}
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Method to start this program.
	 */
	public static void main(String[] args) throws ExportException {
		Export exporter = new Export();
		// Variable containing arguments parsed by the parseArguments method
		Map arguments = null;
		try {
			// Parses with the main-only connection options allowed; -user is then mandatory unless
			// help is requested.
			arguments = exporter.parseArguments(args, true);
		} catch (IllegalArgumentException illegalArgumentException) {
			// On bad arguments the message and the short usage are printed before any connection
			// is attempted, and the exception leaves main.
			System.out.println("Error: " + illegalArgumentException.getMessage());
			exporter.writeHelp(false);
			throw illegalArgumentException;
		}
		// If user requested for help, print it and halt program execution
		if (((Boolean) arguments.get("help")).booleanValue() == false) {
			Context context = null;
			try {
				// Security initialization receives the -server value, which is null when the
				// option is absent, and then the parsed Map is used to connect. A failure in
				// either step becomes an ExecutionException.
				Initializer.init((String) arguments.get("server"));
				// Connect user to the specified server
				context = exporter.connect(arguments);
			} catch (Exception exception) {
				System.err.println("Error: couldn't create/connect context");
				exception.printStackTrace();
				throw new ExecutionException(exception.getMessage());
			}
			// Calls the Map overload directly, so the role reset done by the String[] overload is
			// skipped; the security context stays in the Map that connect already received. Any
			// Throwable, checked or not, is wrapped into an ExecutionException.
			try {
				// Call execute method
				exporter.execute(context, arguments);
			} catch (Throwable throwable) {
				System.err.println(throwable.getMessage());
				throwable.printStackTrace();
				throw new ExecutionException(throwable.getMessage());
			} finally {
				// Disconnect runs whether execute succeeded or threw. A disconnect failure is only
				// reported as a warning and does not replace an exception already in flight.
				try {
					// Disconnect whatever happened
					exporter.disconnect(context);
				} catch (MatrixException exception) {
					System.err.println("Warning: couldn't disconnect context");
					exception.printStackTrace();
				}
			}
		} else {
			exporter.writeHelp(true);
		}
		// Reached only after a successful run or after help output; every failure path above
		// throws before this line.
		System.exit(0);
	}
	
	/**
	 * Parses arguments and returns specified options by storing them in a Map.
	 */
	private Map parseArguments(String[] args, boolean forMainProgram) {
		// A null array is rejected in the final else. Otherwise each known key is seeded with null
		// so that the first-use checks below can tell whether an option was already seen. The
		// connection keys are seeded only for main.
		if (args != null) {
			// Initialize Map containing command line arguments
			Map arguments = new HashMap();
			// Initialize important arguments with default values
			if (forMainProgram == true) {
				arguments.put("user", null);
			}
			if (forMainProgram == true) {
				arguments.put("password", null);
			}
			arguments.put("security context", null);
			if (forMainProgram == true) {
				arguments.put("server", null);
			}
			if (forMainProgram == true) {
				arguments.put("location", null);
			}
			arguments.put(PARAMETER_ALL, null);
			arguments.put(PARAMETER_OBJECTS, null);
			arguments.put(PARAMETER_FILE, null);
			arguments.put("version", null);
			arguments.put("withlicense", null);
			arguments.put(PARAMETER_EXPORTLICENSEASSIGNMENT, null);
			arguments.put(PARAMETER_EXPORTDATASETUP, null);
			arguments.put("help", null);
			// Get elements of the string array
			for (int i = 0; i < args.length; i++) {
				// An option that takes a value is accepted only while its key is still null and a
				// following argument exists. A repeated option, or one at the end of args, falls
				// through every branch to the final illegal argument error; for example, -file a
				// -file b fails on the second -file.
				if ((forMainProgram == true) &&
					(args[i].equals("-user") == true) &&
					(arguments.get("user") == null) &&
					(i + 1 < args.length)) {
					arguments.put("user", args[++i]);
				} else if (
					(forMainProgram == true) &&
					(args[i].equals("-password") == true) &&
					(arguments.get("password") == null) &&
					(arguments.get("authentication file") == null) &&
					(i + 1 < args.length)) {
					// -password and -authenticationfile exclude each other: whichever appears
					// second fails its branch and ends as an illegal argument.
					arguments.put("password", args[++i]);
				} else if (
					(forMainProgram == true) &&
					(args[i].equals("-authenticationfile") == true) &&
					(arguments.get("authentication file") == null) &&
					(arguments.get("password") == null) &&
					(i + 1 < args.length)) {
					arguments.put("authentication file", args[++i]);
				} else if (
					(args[i].equals("-context") == true) &&
					(arguments.get("security context") == null) &&
					(i + 1 < args.length)) {
					arguments.put("security context", args[++i]);
				} else if (
					(args[i].equals("-server") == true) &&
					(arguments.get("server") == null) &&
					(i + 1 < args.length)) {
					// -server and -context are accepted on both paths, unlike the other connection
					// options.
					arguments.put("server", args[++i]);
				} else if (
					(forMainProgram == true) &&
					(args[i].equals("-location") == true) &&
					(arguments.get("location") == null) &&
					(i + 1 < args.length)) {
					arguments.put("location", args[++i]);
				} else if (
					(args[i].equals(OPTION_FILE) == true) &&
					(arguments.get(PARAMETER_FILE) == null) &&
					(i + 1 < args.length)) {
					arguments.put(PARAMETER_FILE, args[++i]);
				} else if (args[i].equals(OPTION_ALL) == true) {
					// -all has no first-use check, so repeating it is allowed.
					arguments.put(PARAMETER_ALL, Boolean.TRUE);
				} else if (
					(args[i].equals(OPTION_OBJECT) == true) &&
					(i + 1 < args.length)) {
					// Search the colon character within current string
					int separator = 0;
					// The colon must exist and must not be the first character. project:P1 passes,
					// while :P1 or P1 is rejected below as missing a type.
					if ((separator = args[++i].indexOf(":", 0)) > 0) {
						// Determine type of the object
						ObjectType objectType = null;
						String objectTypeValue = args[i].substring(0, separator);
						if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_BUSINESSUNIT)) {
							objectType = ObjectType.BUSINESSUNIT;
						} else if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_COMPANY)) {
							objectType = ObjectType.COMPANY;
						} else if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_CONTEXT)) {
							objectType = ObjectType.CONTEXT;
						} else if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_DEPARTMENT)) {
							objectType = ObjectType.DEPARTMENT;
						} else if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_PERSON)) {
							objectType = ObjectType.PERSON;
						} else if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_PROJECT)) {
							objectType = ObjectType.PROJECT;
						} else if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_ROLE)) {
							objectType = ObjectType.ROLE;
						} else if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_DISCIPLINE)) {
							objectType = ObjectType.DISCIPLINE;
						} else if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_RESOURCE)) {
							objectType = ObjectType.RESOURCE;
						} else if (objectTypeValue.equalsIgnoreCase(VALUE_OBJECTTYPE_GROUP)) {
							objectType = ObjectType.GROUP;
						} else {
							// Not an expected value
							throw new IllegalArgumentException("Illegal argument " + args[i]);
						}
						// Search the optional at-character within current string
						int at;
						// The '@' is searched for only after the colon. Without it, at is set to
						// the string end, so the identifier runs to the end and the mode stays
						// DEFAULT, which is GLOBAL. For example, project:P1@local gives identifier
						// P1 and mode LOCAL.
						if ((at = args[i].indexOf("@", objectTypeValue.length() + 1)) < 0) {
							at = args[i].length();
						}
						// Extract object identifier, and handle the special case of person objects
						String objectId = args[i].substring(objectTypeValue.length() + 1, at);
						// Determine mode of the object
						Mode mode = Mode.DEFAULT;
						if (at < args[i].length()) {
							// Extract mode name string
							String modeValue = args[i].substring(at + 1, args[i].length());
							if (modeValue.equalsIgnoreCase(VALUE_MODE_GLOBAL) == true) {
								mode = Mode.GLOBAL;
							} else if (modeValue.equalsIgnoreCase(VALUE_MODE_LOCAL) == true) {
								mode = Mode.LOCAL;
							} else if (modeValue.equalsIgnoreCase(VALUE_MODE_PARTIAL) == true) {
								mode = Mode.PARTIAL;
							} else if (objectType == ObjectType.PERSON) {
								// This is no mode, we assume it is the person's name
								objectId = args[i].substring(objectTypeValue.length() + 1,
															 args[i].length() );
							} else {
								// Not an expected mode name string
								throw new IllegalArgumentException("Illegal argument " + args[i]);
							}
						}
						// Current Item was correctly parsed: store it in the arguments Map
						if (arguments.get(PARAMETER_OBJECTS) == null) {
							// The Vector is created only on the first -object, so
							// PARAMETER_OBJECTS stays null when no object was given; the checks
							// below and execute rely on that.
							arguments.put(PARAMETER_OBJECTS, new Vector());
						}
						((Vector) arguments.get(PARAMETER_OBJECTS)).addElement(new Item(objectType, objectId, mode));
					} else {
						// Command line argument didn't include type of the object
						throw new IllegalArgumentException("Illegal argument " + args[i]);
					}
				} else if ((args[i].equals("-withlicense") == true) &&
					       (arguments.get("withlicense") == null)) {
					// Flag options are accepted once, and a second occurrence is an illegal
					// argument.
					arguments.put("withlicense", Boolean.TRUE);
				} else if ((args[i].equals(OPTION_EXPORTLICENSEASSIGNMENT) == true) &&
					       (arguments.get(PARAMETER_EXPORTLICENSEASSIGNMENT) == null)) {
					arguments.put(PARAMETER_EXPORTLICENSEASSIGNMENT, Boolean.TRUE);
				} else if ((args[i].equals(OPTION_EXPORTDATASETUP) == true) &&
				           (arguments.get(PARAMETER_EXPORTDATASETUP) == null)) {
				    arguments.put(PARAMETER_EXPORTDATASETUP, Boolean.TRUE);
				} else if (((args[i].equals("-v") == true) ||
						    (args[i].equals("-version")) == true) &&
						   (arguments.get("version") == null)) {
					// -v and -version share one key, so giving both is rejected like a repeat; the
					// same holds for -h and -help.
					arguments.put("version", Boolean.TRUE);
				} else if (
					((args[i].equals("-help") == true) ||
					 (args[i].equals("-h")) == true) &&
					(arguments.get("help") == null)) {
					arguments.put("help", Boolean.TRUE);
				} else {
					// Unrecognized option
					throw new IllegalArgumentException("Illegal argument " + args[i]);
				}
			}
			// Use default values when required
			if (arguments.get("security context") == null) {
				// These defaults turn every flag into a non-null Boolean, which lets both execute
				// methods unbox them directly.
				arguments.put("security context", "VPLMAdmin.Company Name.Default");
			}
			if (arguments.get(PARAMETER_ALL) == null) {
				arguments.put(PARAMETER_ALL, Boolean.FALSE);
			}
			if (arguments.get("withlicense") == null) {
				arguments.put("withlicense", Boolean.FALSE);
			}
			if (arguments.get(PARAMETER_EXPORTLICENSEASSIGNMENT) == null) {
				arguments.put(PARAMETER_EXPORTLICENSEASSIGNMENT, Boolean.FALSE);
			}
			if (arguments.get(PARAMETER_EXPORTDATASETUP) == null) {
                arguments.put(PARAMETER_EXPORTDATASETUP, Boolean.FALSE);
            }
			if (arguments.get("version") == null) {
				arguments.put("version", Boolean.FALSE);
			}
			if (arguments.get("help") == null) {
				arguments.put("help", Boolean.FALSE);
			}
			// Make sure either help has been requested, or all mandatory arguments have been specified
			if ((((Boolean) arguments.get("help")).booleanValue() == false) &&
				(((forMainProgram == true) && (arguments.get("user") == null)) ||
				 (((arguments.get(PARAMETER_FILE) == null) &&
				   (((Boolean) arguments.get("version")).booleanValue() == false)) ||
				  (((((Boolean) arguments.get(PARAMETER_ALL)).booleanValue() == false) &&
					(arguments.get(PARAMETER_OBJECTS) == null) &&
                    (((Boolean) arguments.get(PARAMETER_EXPORTDATASETUP)).booleanValue() == false)) &&
					(((Boolean) arguments.get("version")).booleanValue() == false))))) {
				// Unless help was requested, the arguments are incomplete in three cases: main
				// lacks -user, neither -file nor -version is given, or none of -all, -object and
				// -exportdatasetup is given without -version. For example, -user u -version passes
				// and only prints the version, while -user u -file f fails.
				throw new IllegalArgumentException("Missing mandatory argument");
			} else if ((((Boolean) arguments.get(PARAMETER_ALL)).booleanValue() == true) &&
					   (arguments.get(PARAMETER_OBJECTS) != null)) {
				// Checked even when help is requested, because this branch is reached whenever the
				// first test is false: -h -all -object project:P1 is still rejected as
				// incompatible.
				throw new IllegalArgumentException("Incompatible arguments");
			}
			return arguments;
		} else {
			throw new IllegalArgumentException("Arguments must not be null");
		}
	}

	/**
	 * Writes the usage, followed by the whole help when requested.
	 */
	private void writeHelp(boolean allArguments) {
		// Always prints the short usage to standard output. The detailed option list follows only
		// when allArguments is true, as for -h, while parse errors get the short form.
		System.out.println("VPLM P&O and Security export administration tool");
		System.out.println("");
		System.out.println("usage: VPLMPosExport [-v|-version] [-h]");
		System.out.println("                     [-server hostname:portnumber]");
		System.out.println("                     [-user userid -password password] [-context contextid]");
		System.out.println("                     {-object objecttype:objectid...|-all}");
		System.out.println("                     [-exportlicenseassignment]");
		System.out.println("                     -file exportfile");
		if (allArguments == true) {
			System.out.println("");
			System.out.println("Help options");
			System.out.println("-v, -version");
			System.out.println("      Print installed software release version");
			System.out.println("-h    Print this help");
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
			System.out.println("Export options");
			System.out.println("-file exportfile");
            System.out.println("      Set input export file.");
			System.out.println("-object objecttype:objectid");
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
			System.out.println("          " + VALUE_OBJECTTYPE_GROUP);
			System.out.println("-all");
			System.out.println("      Request export of all existing objects.");
			System.out.println("-exportlicenseassignment");
			System.out.println("      Export license information along with security context assignments.");
		}
	}
}
