/*
 * Drives a command-line checker for PLM database data: main parses the arguments with analyseArgs,
 * which picks one of three usages and an execution mode, then init connects through DBConnect and
 * builds the default rule, report and customization file names, and run executes the detection,
 * correction and report-customization phases through DCDetectEngine and DCCorrectEngine. Settings
 * and results live in static fields that the engines and DCRule can read through static getters:
 * the connected context, the verbose and trace levels, the error and time limits, and the type and
 * relationship name tables. Most failure paths record a numeric code in the global rc only when
 * none is set yet, so the first recorded failure usually decides the exit status that main passes
 * to System.exit. Order matters: the context must be connected before default file names are built
 * from MATRIXINSTALL, and the type and relationship tables must be filled before isBusOrRelObject
 * is called.
 */
package com.calnera.vplm.dataChecker;

import com.lanvebex.vplmsecurity.PLMSecurityManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.MQLCommand;
import matrix.db.Person;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * VPMDataChecker is the main program controller that calls modules (Detect/Correction) 
 * to identify and/or correct data inconsistencies.
 * Arguments are read, a context is created, and both detection/correction are started 
 * according to defined parameters.
 */

/**
 * **************************************************************************
 * 
 *  Suite of three classes is implemented to detect and/or correct bad VPM data:
 *  
 *  - VPMDataChecker                controller and main program
 *  - DCDetectEngine                detection of errors per error tag
 *  - DCCorrectEngine               correction of errors per error tag
 *  
 *  Three usages are proposed:
 *  
 *    Usage 1:  scan and correction in one shot
 *              (-outputfile option is optional)
 *              
 *    Usage 2:  run correction on the results of a previous scan reporting file
 *              (-outputfile option is incompatible)
 *              
 *    Usage 3:  customizes a reporting file
 *              
 *    Usage 4:  Help
 * 
 */
public class VPMDataChecker{

	// full usage
	private static final String _usage = 
			"\nUsage 1:  check or check and repair in one shot\n" 
					+ "VPMDataChecker   -user User -password Password [ -role Role ] -host Host [-v] [-tl [1|2|3]] \n" 
					+ "                 [ -rulefile [ FullRulefileName ] ]\n" 
					+ "                 [ -outputfile [ OutputFileName ] ]\n" 
					+ "                 [ -CustomReportFile [ CustoReportFileName ] ]\n"
					+ "                 [ -mode {Check | CheckAndRepair} ]\n" 
					+ "\nUsage 2:  repair the entities listed into the intput file\n"
					+ "VPMDataChecker   -user User -password Password [ -role Role ] -host Host [-v] [-tl [1|2|3]] \n"
					+ "                 [ -rulefile [ FullRulefileName ] ]\n" 
					+ "                 -inputfile InputFile\n"
					+ "\nUsage 3: customizes a reporting file: each entry of '" + "InputFile' reporting file is completed "
					+ "with a list of\n"
					+ "\t\t  user defined attributes as specified in 'CustoReportFileName'.\n"
					+ "\t\t  Customized reporting file is written in 'OutputFileName'.\n" 
					+ "VPMDataChecker   -user User -password Password [ -role Role ] -host Host [-v] [-tl [1|2|3]] \n"
					+ "                 -CustomReportFile [ CustoReportFileName ]\n" 
					+ "                 -inputfile InputFile\n"
					+ "                 -outputfile [ OutputFileName ]\n" 
					+ "\nUsage 4: Help\n" 
					+ "VPMDataChecker   -h|-help\n" 
					+ "\nOption description:\n"
					+ "\n-user       : Matrix user name to connect to server.\n" 
					+ "              It must be an administrator user with full access on all data\n"
					+ "-password   : Password of the user\n" 
					+ "-role\t\t : role of the user. If not defined, an Admin role of this user will be used.\n"
					+ "-host       : server URL (http://servername:8091/ematrix)\n"
					+ "-outputfile : Reporting file name\n" 
					+ "              For usage 1 and 3 default value is 'DataCheckerDetectedErrors.xml'\n"
					+ "              For usage 3 the option is mandatory.\n" 
					+ "-mode       : Execution mode. Either 'Check' or 'CheckAndRepair'\n"
					+ "              For Usage 1 default mode is 'Check'\n"
					+ "-inputfile  : Reporting XML file coming from a previous execution of the tool.\n"
					+ "              For Usage 2: this option automatically selects a 'Repair' execution mode\n"
					+ "                           where errors contained in this file are repaired\n"
					+ "              For Usage 3: this option is used for report file convertion.\n"
					+ "                           A customized file can be used in order to modify the customized attributes.\n"
					+ "-rulefile   : XML file describing the rules to be applied.\n"
					+ "              A list of error tags concatenated with commas is used to list the rules to apply.\n"
					+ "              Consult the Program Directory to get the syntax of the rule file.\n"
					+ "              Default rule file name is 'DataChecker_Rulefile.xml'\n"
					+ "-customreportfile: Name of the XML file describing the content of detailed report file for each type to be detailed.\n"
					+ "\t\t\t\t\tDefault file name: 'CustomReportFile.xml'. This option is mandatory to activate the report customization.\n"
					+ "-maxerrortocorrect: Maximum number of errors to correct in repair mode.\n"
					+ "-maxtimetocorrect: Maximum correction time in seconds. After this maximum elapsed time the checker will stop.\n"
					+ "-v|V        : Verbose\n"
					+ "-tl|TL      : trace level. Get more traces from tl = 1 to tl = 3. Default value is 1.\n"
					+ "-h | -help  : Display this help.\n";

	// others
	private static final String DEFAULT_OUTPUT_FILE_NAME = "DataCheckerDetectedErrors.xml";
	private static final String DEFAULT_CUSTOM_REPORT_FILE_NAME = "CustomReportFile.xml";
	
	/**
	 * analyseArgs compares these names case-insensitively. Only Check and CheckAndRepair are
	 * accepted from -mode; Repair is never accepted there and is set internally for usage 2.
	 */
	private static final String	MODE_CHECK_AND_REPAIR	= "CheckAndRepair";
	private static final String	MODE_CHECK_ONLY			= "Check";
	private static final String	MODE_REPAIR_ONLY		= "Repair";
	// args
	private String	_user					= null;
	/**
	 * Null means -password was absent. The empty string means -password was given without a value,
	 * and that still counts as present in the password-or-authentication-file check.
	 */
	private String	_password				= null;
	/**
	 * Static, and analyseArgs reads -role only while this is null or empty, so the first -role on
	 * the command line wins. run may later fill it with a security context id.
	 */
	private static String	_role					= null;
	private String	_host					= null;
	/**
	 * When set, DBConnect connects with this file instead of the password, and init first opens
	 * and closes it.
	 */
	private String	_authenticationfile		= null;	
	private String	_outputFileName			= null;
	/**
	 * True whenever -outputfile appears, with or without a value. Usage 3 requires it and usage 2
	 * rejects it.
	 */
	private boolean _isParamOutputFile		= false;
	private String	_mode					= null;
	/**
	 * Set by any -customreportfile, even one without a value. Together with -inputfile and
	 * -outputfile it selects usage 3, and in run it enables the detailed report phase.
	 */
	private boolean	_convertMode			= false;
	private String	_inputFileName			= null;
	private String	_customreportfile		= null;
	/**
	 * Filled in init from ODT_INPUT_DIR and ODT_OUTPUT_DIR. When set, they replace MATRIXINSTALL
	 * as the base directory for default file names, and the scripts subfolder is dropped from the
	 * path.
	 */
	private String	_odtInputDir			= null;
	private String	_odtOutputDir			= null;

	// private members
	protected static Context		_context		= null;
	/**
	 * Filled in run from DCRule.getListRules unless usage 3 is active or the list already holds
	 * rules. The same list is passed to both engines.
	 */
	private ArrayList<DCRule>		_listOfRules	= null;
	/**
	 * Set when -outputfile has no value, so that init builds the default output path.
	 */
	private boolean					_isDefaultOutputFileUsed	= false;
	private boolean 					_isDefaultRuleFileUsed = false;
	/**
	 * Chosen at the end of analyseArgs as 1, 2 or 3. It stays 0 only before that.
	 */
	private int						_usageType		= 0;
	/**
	 * Static so that getTraceLevel can serve other classes. Default 1, set by -tl, and overridden
	 * in main by DC_ODT_TRACES_ON_OFF (0 for OFF, 4 for ON).
	 */
	private static int				_traceLevel		= 1;

	/**
	 * Only opened and closed again by checkAuthenticationFile. Nothing in this class reads lines
	 * from it.
	 */
	private static BufferedReader	_inputAuthenticationReader		= null;

	/**
	 * getXmlVerboseMode.
	 * 
	 * @return boolean.
	 */
	public static boolean getXmlVerboseMode() {
		return _xml_verbose_mode;
	}

	/**
	 * getVerboseMode.
	 * 
	 * @return boolean.
	 */
	public static boolean getVerboseMode() {
		return _verbose_mode;
	}

	/**
	 * getTraceLevel.
	 * 
	 * @return int.
	 */
	public static int getTraceLevel() {
		return _traceLevel;
	}

	/**
	 * Shared through getInputRuleReader. It is usable only between openRuleReader and
	 * closeRuleReader.
	 */
	public static BufferedReader	_inputRuleReader		= null;
	/**
	 * Set by a -rulefile value or by getDefaultRuleFileName. openRuleReader opens it as UTF-8.
	 */
	public static String			_inputRuleFileName		= null;
	/**
	 * Becomes the process exit status in main. 0 means no code was recorded; run turns a detection
	 * result of 1 into a warning that it restores at the end.
	 */
	public static int				_globalRc				= 0;

	/**
	 * -v or -x turns this on, while _xml_verbose_mode is turned on only by -x. analyseArgs resets
	 * both to false before scanning.
	 */
	public static boolean			_verbose_mode;
	public static boolean			_xml_verbose_mode;

	/**
	 * Type names are stored as keys with a placeholder value "1" by setBOHashtable.
	 * isBusOrRelObject checks membership here.
	 */
	public static Hashtable			_hashBO					= new Hashtable();
	/**
	 * Relationship names are stored as keys with a placeholder value "1" by setROHashtable.
	 * isBusOrRelObject checks membership here.
	 */
	public static Hashtable			_hashRO					= new Hashtable();
	/**
	 * Maps every dash option on the command line to its following value, or to an empty string.
	 * main fills it after analyseArgs succeeds.
	 */
	public static Hashtable<String,String>			_hashParameters				= new Hashtable<String,String>();

	/**
	 * -1 means no limit was given. When either option has no value, analyseArgs prints that all
	 * errors will be corrected.
	 */
	public static long				_maxerrortocorrect		= -1L;
	public static long				_maxtimetocorrect		= -1L;

	/**
	 * getMaxErrorToCorrect.
	 * 
	 * @return long.
	 */
	public static long getMaxErrorToCorrect() {
		return _maxerrortocorrect;
	}

	/**
	 * getMaxTimeToCorrect.
	 * 
	 * @return long, in milliseconds.
	 */
	public static long getMaxTimeToCorrect() {
		// Converts the seconds given by -maxtimetocorrect to milliseconds: 90 becomes 90000. The
		// unset value -1 comes back as -1000, which is still negative.
		return _maxtimetocorrect * 1000L;
	}

	/**
	 * Only ever set to true in this class; nothing here clears it again.
	 */
	public static boolean _maxtimereached = false;

	/**
	 * setMaxTimeReached.
	 * 
	 */
	public static void setMaxTimeReached() {
		_maxtimereached = true;
	}

	/**
	 * getMaxTimeReached.
	 * 
	 * @return boolean.
	 */
	public static boolean getMaxTimeReached() {
		return _maxtimereached;
	}

	/**
	 * Package-visible start stamp in milliseconds, or 0 after resetStartProcessTime.
	 */
	static long	_startProcessTime	= 0L;

	/**
	 * setStartProcessTime.
	 * 
	 */
	public static void setStartProcessTime() {
		_startProcessTime = System.currentTimeMillis();
	}

	/**
	 * resetStartProcessTime.
	 * 
	 */
	public static void resetStartProcessTime() {
		_startProcessTime = 0L;
	}

	/**
	 * getStartProcessTime.
	 * 
	 * @return long.
	 */
	public static long getStartProcessTime() {
		return _startProcessTime;
	}

	/**
	 * getGlobalRc.
	 * 
	 * @return int.
	 */
	public static int getGlobalRc() {
		return _globalRc;
	}

	/**
	 * setGlobalRc.
	 * 
	 * @param rc
	 *        int.
	 */
	public static void setGlobalRc(int rc) {
		_globalRc = rc;
	}

	/**
	 * openRuleReader.
	 * <p>
	 * Open rule reader.
	 * </p>
	 * 
	 * @throws VPMDataCheckerException
	 *         .
	 */
	public static void openRuleReader() throws VPMDataCheckerException {

		try {
			// Any open failure, including a missing file or an unsupported charset, records rc 20
			// if no code exists yet. It is then rethrown as a VPMDataCheckerException carrying the
			// original message.
			_inputRuleReader = new BufferedReader(new InputStreamReader(new FileInputStream(_inputRuleFileName), "UTF8"));
		} catch (IOException e) {
			if (getGlobalRc() == 0)
				setGlobalRc(20);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
	}

	/**
	 * closeRuleReader.
	 * <p>
	 * Close rule reader.
	 * </p>
	 * 
	 * @throws VPMDataCheckerException
	 *         .
	 */
	public static void closeRuleReader() throws VPMDataCheckerException {
		try {
			// Precondition: openRuleReader has succeeded earlier. A close failure records rc 20 if
			// no code exists yet and is rethrown.
			_inputRuleReader.close();
		} catch (IOException e) {
			if (getGlobalRc() == 0)
				setGlobalRc(20);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
	}

	/**
	 * checkAuthenticationFile.
	 * <p>
	 * Check existence of connect string file
	 * </p>
	 * 
	 * @throws VPMDataCheckerException
	 *         .
	 */
	private void checkAuthenticationFile() throws VPMDataCheckerException {
		try {
			// Opens and immediately closes the file only to test it before DBConnect hands the
			// file name to the context. An IOException reaching this catch records rc 8 if no code
			// exists yet.
			openAuthenticationFile(_authenticationfile);
			closeAuthenticationFile();
		} catch (IOException e) {
			if (getGlobalRc() == 0)
				setGlobalRc(8);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
	}

	/**
	 * openAuthenticationFile.
	 * <p>
	 * Open authentication reader.
	 * </p>
	 * 
	 * @param fileName
	 *        String.
	 * @throws IOException
	 *         .
	 */
	private static void openAuthenticationFile(String fileName) throws IOException {

		try {
			// Open errors are printed and swallowed here. The reader keeps its previous value and
			// the caller sees no exception.
			_inputAuthenticationReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF8"));
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}

	}

	/**
	 * closeAuthenticationFile.
	 * <p>
	 * Close authentication reader.
	 * </p>
	 * 
	 * @throws IOException
	 *         .
	 */
	private static void closeAuthenticationFile() throws IOException {
		try {
			// Close errors are printed and record rc 7 if no code exists yet, but they are not
			// rethrown.
			_inputAuthenticationReader.close();
		} catch (IOException e) {
			if (getGlobalRc() == 0)
				setGlobalRc(7);
			e.printStackTrace(System.err);
		}
	}

	/**
	 * getInputRuleReader.
	 * <p>
	 * Get input rule reader.
	 * </p>
	 * 
	 * @return BufferedReader.
	 */
	public static BufferedReader getInputRuleReader() {
		return _inputRuleReader;
	}

	/**
	 * getCtx.
	 * <p>
	 * Get context.
	 * </p>
	 * 
	 * @return Context.
	 */
	public static Context getCtx() {
		return _context;
	}

	/**
	 * getDefaultOutputFileName.
	 * <p>
	 * get default ouput file location
	 * </p>
	 * 
	 * @return boolean.
	 */
	public boolean getDefaultOutputFileName() {

		boolean result = false;
		try {

			// The base directory is MATRIXINSTALL, read through the connected _context, so
			// DBConnect must have run first. ODT_OUTPUT_DIR, when init found it set, replaces it.
			String odtEnvPath = Environment.getValue(_context, "MATRIXINSTALL");
			if (null != _odtOutputDir)
				odtEnvPath= _odtOutputDir;
			// A missing or empty base directory leaves _outputFileName unchanged, records rc 36 if
			// no code exists yet, and returns false so that init stops.
			if (null != odtEnvPath && 0 < odtEnvPath.length()) {
				String envFilePath;
				// MATRIXINSTALL must still be non-empty to reach this branch. On Windows without
				// ODT_OUTPUT_DIR, the name is built on the literal "%~dp0" prefix. Elsewhere, with
				// MATRIXINSTALL /opt/m, it becomes /opt/m/scripts/DataCheckerDetectedErrors.xml.
				if (System.getProperty("os.name").indexOf("Windows") > -1) {
					if (null == _odtOutputDir)
						_outputFileName = "%~dp0" + File.separator + DEFAULT_OUTPUT_FILE_NAME;
					else
						_outputFileName = odtEnvPath + File.separator + DEFAULT_OUTPUT_FILE_NAME;
					if (getVerboseMode())
						System.out.println("-outputFileName="	+ _outputFileName);

				} else {
					if (null == _odtOutputDir)
						envFilePath = odtEnvPath + File.separator + "scripts" + File.separator;
					else
						envFilePath = odtEnvPath + File.separator;
					_outputFileName = envFilePath + DEFAULT_OUTPUT_FILE_NAME;
					if (getVerboseMode())
						System.out.println("-outputFileName="	+ _outputFileName);

				}
				result = true;
			} else {
				if (getGlobalRc() == 0)
					setGlobalRc(36);
				System.err.println("MATRIXINSTALL environment variable not found!!!");

			}
		} catch (MatrixException e) {
			// A MatrixException from the environment lookup is only printed. The result stays
			// false and no rc is recorded.
			e.printStackTrace(System.err);
		}
		return result;
	}

	/**
	 * getDefaultCustomReportFileName.
	 * <p>
	 * get default custom report file name
	 * </p>
	 * 
	 * @return boolean.
	 */
	public boolean getDefaultCustomReportFileName() {

		boolean result = false;
		try {

			// Builds the default name the same way as getDefaultOutputFileName, but with
			// ODT_INPUT_DIR as the override and CustomReportFile.xml as the file name. A missing
			// base also records rc 36.
			String odtEnvPath = Environment.getValue(_context, "MATRIXINSTALL");
			if (null != _odtInputDir)
				odtEnvPath= _odtInputDir;
			if (null != odtEnvPath && 0 < odtEnvPath.length()) {
				String envFilePath;
				if (System.getProperty("os.name").indexOf("Windows") > -1) {
					if (null == _odtInputDir)
						_customreportfile = "%~dp0" + File.separator + DEFAULT_CUSTOM_REPORT_FILE_NAME;
					else
						_customreportfile = odtEnvPath + File.separator + DEFAULT_CUSTOM_REPORT_FILE_NAME;
					if (getVerboseMode())
						System.out.println("-customreportfile="	+ _customreportfile);

				} else {
					if (null == _odtInputDir)
						envFilePath = odtEnvPath + File.separator + "scripts" + File.separator;
					else
						envFilePath = odtEnvPath + File.separator;
					_customreportfile = envFilePath + DEFAULT_CUSTOM_REPORT_FILE_NAME;
					if (getVerboseMode())
						System.out.println("-customreportfile="	+ _customreportfile);

				}
				result = true;
			} else {
				if (getGlobalRc() == 0)
					setGlobalRc(36);
				System.err.println("MATRIXINSTALL environment variable not found!!!");

			}
		} catch (MatrixException e) {
			e.printStackTrace(System.err);
		}
		return result;
	}


	/**
	 * getDefaultRuleFileName.
	 * <p>
	 * get default rule file name
	 * </p>
	 * 
	 * @return boolean.
	 */
	public boolean getDefaultRuleFileName() {

		boolean result = false;
		try {

			// Builds the default name the same way, with ODT_INPUT_DIR as the override. Example
			// without it on a non-Windows host: MATRIXINSTALL /opt/m gives
			// /opt/m/scripts/DataChecker_Rulefile.xml.
			String odtEnvPath = Environment.getValue(_context, "MATRIXINSTALL");
			if (null != _odtInputDir)
				odtEnvPath= _odtInputDir;
			if (null != odtEnvPath && 0 < odtEnvPath.length()) {
				String envFilePath;
				if (System.getProperty("os.name").indexOf("Windows") > -1) {
					if (null == _odtInputDir)
						_inputRuleFileName = "%~dp0" + File.separator + "DataChecker_Rulefile.xml";
					else
						_inputRuleFileName = odtEnvPath + File.separator + "DataChecker_Rulefile.xml";
					if (getVerboseMode())
						System.out.println("-inputRuleFileName="+ _inputRuleFileName);

				} else {
					if (null == _odtInputDir)
						envFilePath = odtEnvPath + File.separator + "scripts" + File.separator;
					else
						envFilePath = odtEnvPath + File.separator;
					_inputRuleFileName = envFilePath + "DataChecker_Rulefile.xml";
					if (getVerboseMode())
						System.out.println(	"-inputRuleFileName="	+ _inputRuleFileName);

				}
				result = true;
			} else {
				if (getGlobalRc() == 0)
					setGlobalRc(36);
				System.err.println("MATRIXINSTALL environment variable not found!!!");

			}
		} catch (MatrixException e) {
			e.printStackTrace(System.err);
		}
		return result;
	}

	/**
	 * setHashtabParameters.
	 * <p>
	 * Store each option with its value (or an empty value) in the parameters table.
	 * </p>
	 * 
	 * @param args String[].
	 */
	protected static void setHashtabParameters(String[] args) {
		// Pairs each dash option with the next argument when that argument is non-empty and does
		// not start with a dash, then skips that value. Example: {-user, u1, -v, -tl, 2} gives
		// -user=u1, -v="", -tl=2. Arguments that neither start with a dash nor are consumed as
		// values are ignored. A repeated option keeps its last value, and keys keep their original
		// case.
		for (int i = 0; i < args.length; i++) {

			// Empty arguments are skipped entirely, so they never become keys or values.
			if (args[i].length()>0) 
			{
				if (i + 1 < args.length) {
					if (args[i].charAt(0) == '-' && ( args[i+1].length()>0 && args[i+1].charAt(0) != '-' ) ) 
					{
						_hashParameters.put(args[i], args[i+1]);

						if (getVerboseMode()) System.err.println("setHashtabParameters: args["	+ i + "] =>"
								+ args[i] + "< value=>" + (("-password".equals(args[i]))?"***":args[i+1]) + "<=");
						
						i++;
					}else if (args[i].charAt(0) == '-') {
						_hashParameters.put(args[i], "");
						if (getVerboseMode()) System.err.println("setHashtabParameters: args["	+ i + "] =>"
								+ args[i] + "< value=><");
					}

				} else {
					if (args[i].charAt(0) == '-') {
						_hashParameters.put(args[i], "");
						if (getVerboseMode()) System.err.println("setHashtabParameters: last args["	+ i + "] =>"
								+ args[i] + "< value=><");
					}

				}
			}

		}
		if (getVerboseMode()) System.err.println("setHashtabParameters: args.length="	+ args.length);
	}

	/**
	 * getHashtabParameters.
	 * 
	 * @return Hashtable<String, String>.
	 */
	public static Hashtable<String, String> getHashtabParameters() {
		return _hashParameters;
	}

	/**
	 * analyseArgs.
	 * <p>
	 * check validity of expected arguments
	 * </p>
	 * 
	 * @param args String[].
	 * @return boolean.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	private boolean analyseArgs(String[] args) throws VPMDataCheckerException
	{

		// ok drops to 0 on the first error and helpRequested to 1 on -h. Either one ends the scan
		// loop early.
		int ok = 1;
		int helpRequested = 0;
		_verbose_mode = false;
		_xml_verbose_mode = false;

		// Options match case-insensitively. Unknown arguments and stray values fall through every
		// branch and are ignored.
		for (int i = 0; i < args.length && 1 == ok && 0 == helpRequested; i++)
		{ 
			if (args[i].equalsIgnoreCase("-user")) 
			{ 
				i++; 
				// A following argument that starts with a dash is treated as a missing value, so
				// -user cannot name a user beginning with '-'.
				if (i < args.length && args[i].charAt(0) != '-') 
				{ 
					_user = args[i];	
				}
				else { System.err.println("\nMissing argument after option -user."); ok = 0; }
			}

			else if (args[i].equalsIgnoreCase("-password"))
			{
				// -password may come without a value. _password then becomes the empty string,
				// which still satisfies the password-or-authentication-file check after the loop.
				if  (  args.length > i + 1 
						&& (  (  args[i+1].length() > 0) && (  ( args[i+1].charAt(0) != '-' ) ) ) ) 
				{
					_password = args[i+1]; i++;
				}
				else 
				{
					_password = "";
				}
			} 
			
			
			else if (args[i].equalsIgnoreCase("-role") && (null == _role || _role.isEmpty()))
			{
				// the role may be made of several words
				_role = "";
				// Collects every following argument up to the next dash option, joined with
				// spaces: "-role a b -v" gives "a b". A second -role does not enter this branch
				// while a role is set, so it and its words are ignored.
				while (   args.length > i + 1 
						&& args[i+1].length() > 0 
						&& args[i+1].charAt(0) != '-')				
				{
					_role += args[i+1]+" "; 
					i++;
					if(args.length == i+1)
						break;
				}

				// Removes the trailing space added after the last word. With no words the role
				// stays empty, which run treats as no role given.
				_role = _role.trim();
				
			} 
			
			
			else if (args[i].equalsIgnoreCase("-authenticationfile")) 
			{ 
				i++; 
				if (i < args.length && args[i].charAt(0) != '-') 
				{ 
					_authenticationfile = args[i]; 
				}
				else { System.err.println("\nMissing argument after option -authenticationfile."); ok = 0; }
			}

			else if (args[i].equalsIgnoreCase("-host")) 
			{ 
				i++; 
				if (i < args.length && args[i].charAt(0) != '-') 
				{
					_host = args[i]; 
				}
				else {  System.err.println("\nMissing argument after option -host."); ok = 0; }
			} 
			else if (args[i].equalsIgnoreCase("-outputfile"))
			{ 
				// Recorded before the value is examined, so the usage 2 and 3 checks see that
				// -outputfile appeared even without a value.
				_isParamOutputFile = true;
				i++; 
				if (i < args.length && args[i].charAt(0) != '-') 
				{ 
					_outputFileName = args[i];
				} 
				else 
				{   // use default output file
					_isDefaultOutputFileUsed = true;
					// Undoes the look-ahead so that the next option is parsed by the following
					// iteration instead of being skipped.
					i--;
					System.err.println("\nDefault outputfile will be used.");
				}
			} 

			else if (args[i].equalsIgnoreCase("-mode")) 
			{ 
				i++; 
				if (i < args.length && args[i].charAt(0) != '-') 
				{ 
					_mode = args[i]; 
					// Any other value is an error. Repair cannot be requested here; it is only
					// forced for usage 2.
					if (!_mode.equalsIgnoreCase(MODE_CHECK_ONLY) 
							&& !_mode.equalsIgnoreCase(MODE_CHECK_AND_REPAIR)) 
					{ 
						System.err.println("\nWrong mode " + _mode + " specified after option -mode."); 
						ok = 0; 
					} 
				} 
				else 
				{
					System.err.println("\nMissing argument after option -mode."); 
					ok = 0;	
				}
			} 

			else if (args[i].equalsIgnoreCase("-inputfile")) { i++; if (i < args.length && args[i].charAt(0) != '-') { _inputFileName = args[i];
			} else { System.err.println("\nMissing argument after option -input."); ok = 0; } }

			else if (args[i].equalsIgnoreCase("-rulefile")) { 
				// Without a value, init builds the default rule file name. Usage 3 rejects this
				// option whether or not it has a value.
				i++;
				if (i < args.length && args[i].charAt(0) != '-')
					{
					_inputRuleFileName = args[i];	
					}
				else 
					{
					_isDefaultRuleFileUsed = true;// use default input rule file
					// Undoes the look-ahead so that the next option is still parsed.
					i--;
					System.err.println("\nDefault rule file will be used.");
					}
				} 

			else if (args[i].equalsIgnoreCase("-customreportfile"))
			{ 
				// Set even when no file name follows. init then builds the default custom report
				// file name for usages 1 and 3.
				_convertMode = true; 
				i++;
				if (i < args.length && args[i].charAt(0) != '-') 
				{
					_customreportfile = args[i];
					} 
				else 
				{ // use default custom report file
					i--;
					System.err.println("\nDefault customreportfile will be used.");
					
					} 
				} 

			else if (args[i].equalsIgnoreCase("-maxerrortocorrect"))
			{ 
				i++;
				if (i < args.length && args[i].charAt(0) != '-') 
				{ 
					// A non-numeric value throws NumberFormatException. It is not caught here, so
					// main records rc 10.
					_maxerrortocorrect = Long.parseLong(args[i]); 
					} 
				else 
				{
					// Undoes the look-ahead; the limit stays at -1.
					i--;
					System.err.println("\n-maxerrortocorrect not valuated. All errors will be corrected.");
					
					} 
				}


			else if (args[i].equalsIgnoreCase("-maxtimetocorrect"))
			{ 
				i++;
				if (i < args.length && args[i].charAt(0) != '-') 
				{ 
					// The value is in seconds; getMaxTimeToCorrect converts it to milliseconds.
					_maxtimetocorrect = Long.parseLong(args[i]);
					} 
				else 
				{
					i--;
					System.err.println("\n-maxtimetocorrect not valuated. All errors will be corrected.");
					
					}
				} 
			
			else if (args[i].equalsIgnoreCase("-tl"))
			{ 
				i++; 
				if (i < args.length && args[i].charAt(0) != '-') 
				{ 
					// Any integer is accepted. The traces in this class test > 1, > 2 and > 3, so
					// only a level of 4 or more shows all of them.
					_traceLevel = Integer.parseInt(args[i]); 
				} 
				else 
				{   // use default trace level
					_traceLevel = 1;
					i--;
					System.err.println("\nDefault trace level will be used.");
				} 
			} 

			else if (args[i].equalsIgnoreCase("-x")) 
			{ 
				// -x turns on both verbose flags, while -v turns on only the plain one.
				_xml_verbose_mode = true; 
				_verbose_mode = true; 
			} 
			
			else if (args[i].equalsIgnoreCase("-v"))
			{
				_verbose_mode = true;
			} 
			else if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-HELP"))
			{
				// Help stops the scan; the usage text is printed below only when no -inputfile was
				// seen before it.
				helpRequested = 1;
			}
		}// end for

		// usage choice
		if (null != _inputFileName && true == _convertMode && true == _isParamOutputFile) { _usageType = 3; }
		else if (null != _inputFileName)	{ _usageType = 2;}
		else { if (1 == helpRequested) { System.out.print(_usage); return false; } _usageType = 1; }

		// Usage is 3 when -inputfile, -customreportfile and -outputfile all appeared, 2 when only
		// -inputfile did, and 1 otherwise. The consistency checks below run only if the scan found
		// no error.
		if (1 == ok) {
			if (null == _user) { System.err.println("\nArgument -user must be defined."); ok = 0; }
			if (null == _host) { System.err.println("\nArgument -host must be defined."); ok = 0; }
			// Exactly one of password and authentication file is required, and a -password without
			// a value counts as given.
			if (null != _password && null != _authenticationfile ) { System.err.println("\nArguments -password and -authenticationfile are not compatible."); ok = 0; }
			if (null == _password && null == _authenticationfile ) { System.err.println("\nArgument -password or -authenticationfile must be used."); ok = 0; }


			// Usage 3 only converts a report, so -mode and -rulefile are forbidden. The mode is
			// left null, which makes run skip detection and correction.
			if (3 == _usageType)
			{
				if (null == _customreportfile ) System.err.println("\nDefault custom report file will be used.");
				if (null != _mode ) { System.err.println("\nUSAGE 3:Argument -mode must not be defined."); ok = 0; }
				if (true == _isDefaultRuleFileUsed || null != _inputRuleFileName) {System.err.println("\nUSAGE 3:Argument -rulefile must not be defined."); ok = 0;}

				_convertMode = true;
				_mode = null;
			}
			else if (2 == _usageType)
			{
				// Usage 2 repairs from an existing report, so output file, custom report and
				// explicit mode are all refused. The mode is forced to Repair.
				if ((null != _outputFileName) || (true == _isDefaultOutputFileUsed))
				{
					System.err.println("\nUSAGE 2: Arguments -outputfile and -inputfile must not be defined together."); ok = 0;
				}
				if (true == _convertMode){System.err.println("\nUSAGE 2: Argument -CustomReportFile must not be used."); ok = 0;}
				if (true == _isParamOutputFile){System.err.println("\nUSAGE 2: Argument -outputfile must not be used."); ok = 0;}
				if (null != _mode) { 
					System.err.println("\nUSAGE 2: Arguments -mode check or checkAndrepair and -inputfile must not be defined together."); ok = 0; }
				_mode = MODE_REPAIR_ONLY;
			}
			else if (1 == _usageType) {if (null == _mode) { _mode = MODE_CHECK_ONLY; }  }
		}
		// Any error prints the usage text, records rc 33 if no code exists yet, and throws. False
		// is returned only for help.
		if (0 == ok) { System.err.print(_usage); if (getGlobalRc() == 0)	setGlobalRc(33);
		throw new VPMDataCheckerException("wrong arguments");}

		return true;
	}

	/**
	 * DBConnect.
	 * <p>
	 * PLM database connection
	 * </p>
	 * 
	 * @throws VPMDataCheckerException
	 *         .
	 */
	public void DBConnect() throws VPMDataCheckerException {

		// Connects with the authentication file when one was given, otherwise with the password.
		// The context is kept in the static _context that getCtx, init and run use afterwards.
		try {
			if (getVerboseMode() && getTraceLevel() > 1) {
				System.out.println("DBConnect entry");
			}
			_context = new Context(_host);
			_context.setUser(_user);
			if(null !=_authenticationfile&& _authenticationfile.length()>0){
				_context.connect(_authenticationfile);
			}
			else
			{
				_context.setPassword(_password);
				_context.connect();
			}

			if (getVerboseMode() && getTraceLevel() > 1) {
				System.out.println("DBConnect before false == _context.checkContext()");
			}

			// A context that connects but fails checkContext is handled like a connection failure
			// and records rc 19.
			if (false == _context.checkContext()) {
				if (getGlobalRc() == 0)
					setGlobalRc(19);
				VPMDataCheckerException e = new VPMDataCheckerException("Context not usable");
				e.printStackTrace(System.err);
				throw e;
			} 
			else {
				if (getVerboseMode() && getTraceLevel() > 1) {
					System.out.println("DBConnect after  false == _context.checkContext()");
				}
			}

		} catch (MatrixException e) {
			// Connection errors from the platform library also record rc 19 if no code exists yet,
			// and are rethrown with their message.
			if (getGlobalRc() == 0)
				setGlobalRc(19);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
		if (getVerboseMode() && getTraceLevel() > 1) {
			System.out.println("DBConnect end");
		}
	}

	/**
	 * closeAll.
	 * 
	 * @throws VPMDataCheckerException
	 *         .
	 */
	public void closeAll() throws VPMDataCheckerException {
		try {

			// Only a connected context is shut down. A null or disconnected one is left as it is,
			// so main's finally can call this even when connecting failed.
			if (null != _context && true == _context.isConnected()) {
				_context.shutdown();
				_context = null;
			}
		} catch (MatrixException e) {
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e.getMessage());
		}
	}

	/**
	 * millisToShortDHMS.
	 * 
	 * @param millis long.
	 * @return String.
	 */
	public static String millisToShortDHMS(long millis) {
		String duration = "";
		if (getTraceLevel() > 3) {
			System.err.println("*** entry millisToShortDHMS  duration=>" + millis + "<");
			System.err.flush();
		}
		// Each unit is the total in that unit minus the larger units already counted. Example
		// 3,723,000 ms: 0 days, 1 hour, 62 - 60 = 2 minutes, 3723 - 3720 = 3 seconds.
		long days = TimeUnit.MILLISECONDS.toDays(millis);
		long hours = TimeUnit.MILLISECONDS.toHours(millis)- TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millis));
		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis)- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis)- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));

		// Below 10000 ms the raw value is shown, such as "9500 ms". 3,723,000 ms shows as
		// 01:02:03, and 90,061,000 ms shows as 1d01:01:01.
		if(millis < 10000L)
			duration = Long.toString(millis) +" ms";
		else if (0 == days)
			duration = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		else
			duration = String.format("%dd%02d:%02d:%02d", days, hours, minutes, seconds);
		if (getTraceLevel() > 3) {
			System.err.println("*** exit millisToShortDHMS  duration=>" + millis	+ "<");
			System.err.flush();
		}
		return duration;
	}

	/**
	 * setROHashtable.
	 * <p>
	 * Fill the table of relationship names.
	 * </p>
	 * 
	 * @param ctx Context.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	protected void setROHashtable( Context ctx	) throws VPMDataCheckerException {

		// Runs the MQL command "list relationship *" through a fresh MQLCommand on the given
		// context. Each output line is one relationship name. Error text or a false result becomes
		// a MatrixException, which records rc 23 and is wrapped.
		MQLCommand oMQLCommand =new MQLCommand();
		String resultBuff = null;
		int kk1 = 0;

		try {
			oMQLCommand.open(ctx);
			boolean lResult = oMQLCommand.executeCommand(ctx, "list $1 $2",new String[] {"relationship","*"});


			if (oMQLCommand.getError().length() != 0 || false == lResult) {
				throw new MatrixException(oMQLCommand.getError().trim());
			}
			resultBuff = oMQLCommand.getResult().trim();

			// Blank lines are skipped, and a repeated name simply overwrites the same key.
			String[] ids = resultBuff.split("\n");
			oMQLCommand.close(ctx);
			for ( kk1 = 0; kk1 < ids.length; kk1++) {
				if ( null != ids[kk1] && 0 < ids[kk1].length() ) { 
					_hashRO.put(ids[kk1], "1");
					if ( getVerboseMode() && getTraceLevel() > 3 )
						System.err.println("setROHashtable "+ids[kk1]);
				}
			}
		} catch (MatrixException e) {
			e.printStackTrace(System.err);
			if (0 == getGlobalRc())
				setGlobalRc(23);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e);
		}

		return;
	}


	/**
	 * setBOHashtable.
	 * <p>
	 * Fill the table of type names.
	 * </p>
	 * 
	 * @param ctx Context.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	protected void setBOHashtable( Context ctx	) throws VPMDataCheckerException {

		// Works like setROHashtable with "list type *" and fills _hashBO. isBusOrRelObject needs
		// both tables filled.
		MQLCommand oMQLCommand =new MQLCommand();
		String resultBuff = null;
		int kk1 = 0;

		try {
			oMQLCommand.open(ctx);

			boolean lResult = oMQLCommand.executeCommand(ctx, "list $1 $2",new String[] {"type","*"});


			if (oMQLCommand.getError().length() != 0 || false == lResult) {
				throw new MatrixException(oMQLCommand.getError().trim());
			}
			resultBuff = oMQLCommand.getResult().trim();

			String[] ids = resultBuff.split("\n");
			oMQLCommand.close(ctx);
			for ( kk1 = 0; kk1 < ids.length; kk1++) {
				if ( null != ids[kk1] && 0 < ids[kk1].length() ) { 
					_hashBO.put(ids[kk1], "1");
					if ( getVerboseMode() && getTraceLevel() > 3 )
						System.err.println("setBOHashtable "+ids[kk1]);
				}
			}
		} catch (MatrixException e) {
			e.printStackTrace(System.err);
			if (0 == getGlobalRc())
				setGlobalRc(23);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e);
		}

		return;
	}

	/**
	 * getObjectTypeByPID.
	 * <p>
	 * Get the type of a business object, connection or path from its id.
	 * </p>
	 * 
	 * @param ctx Context.
	 * @param id String.
	 * @return String, empty if the object kind is unknown.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	protected static String getObjectTypeByPID(Context ctx, String id) throws VPMDataCheckerException	{
		// Probes the id as a business object, then a connection, then a path, each probe with its
		// own MQL command. The first match decides which print command fetches the type. An id of
		// no known kind returns the empty string without raising.
		String result = "";
		MQLCommand oMQLCommand =new MQLCommand();
		String resultBuff = null;

		try {
			oMQLCommand.open(ctx);

			boolean lResult;
			if ( true == isBOadminObject(ctx, id) )
				lResult = oMQLCommand.executeCommand(ctx, "print bus  $1 select type  dump $2 ",new String[] {id,"|"});
			else if ( true == isROadminObject(ctx, id) )
				lResult = oMQLCommand.executeCommand(ctx, "print connection  $1 select type  dump $2 ",new String[] {id,"|"});
			else if ( true == isPOadminObject(ctx, id) )
				lResult = oMQLCommand.executeCommand(ctx, "print path  $1 select type  dump $2 ",new String[] {id,"|"});
			else {
				System.err.println("getObjectTypeByPID: object is not a TYPE or RELATIONSHIP or a PATH admin object kind: objectId=>" + id  +  "<=");
				System.err.flush();
				oMQLCommand.close(ctx);
				return result;
			}

			if (oMQLCommand.getError().length() != 0 || false == lResult) {
				throw new MatrixException(oMQLCommand.getError().trim());
			}
			resultBuff = oMQLCommand.getResult().trim();

			// The dump separator is '|', so the first field is the type. split takes a regular
			// expression, where a bare | would mean alternation, hence the escape.
			String[] ids = resultBuff.split("\\|");
			if ( getVerboseMode() && getTraceLevel() > 2 )
				System.err.println("getObjectTypeByPID: ids[0]=" + ids[0]);
			oMQLCommand.close(ctx);
			// An empty first field leaves the result as the empty string.
			if ( null != ids[0] && 0 < ids[0].length() ) {
				result = ids[0];
			}
		} catch (MatrixException e) {
			e.printStackTrace(System.err);
			if (0 == getGlobalRc())
				setGlobalRc(23);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e);
		}
		if ( getVerboseMode() && getTraceLevel() > 2 ) System.err.println("getObjectTypeByPID: type=" + result);
		return result;
	}

	/**
	 * isBOadminObject.
	 * <p>
	 * Tell whether the id is the one of a business object.
	 * </p>
	 * 
	 * @param ctx Context.
	 * @param id String.
	 * @return boolean.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	protected static boolean isBOadminObject(Context ctx, String id) throws VPMDataCheckerException	{
		MQLCommand oMQLCommand =new MQLCommand();
		boolean result = false;

		try {
			oMQLCommand.open(ctx);

			// Any MQL error text or false result from "select exists" only means the id is not a
			// business object. Only a thrown MatrixException records rc 23 and raises.
			boolean lResult = oMQLCommand.executeCommand(ctx, "print bus  $1 select exists dump $2 ",new String[] {id,"|"});
			if (oMQLCommand.getError().length() != 0 || false == lResult) {
				// an error only means the id is not a business object
				oMQLCommand.close(ctx);
				return result;
			}
			oMQLCommand.close(ctx);
			result = true; 
		} catch (MatrixException e) {
			if (0 == getGlobalRc())
				setGlobalRc(23);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e);
		}

		return result;
	}

	/**
	 * isROadminObject.
	 * <p>
	 * Tell whether the id is the one of a connection.
	 * </p>
	 * 
	 * @param ctx Context.
	 * @param id String.
	 * @return boolean.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	protected static boolean isROadminObject(Context ctx, String id) throws VPMDataCheckerException {

		MQLCommand oMQLCommand =new MQLCommand();
		boolean result = false;

		try {
			oMQLCommand.open(ctx);

			// Any error text from printing the connection means the id is not a connection, and is
			// not an error here.
			boolean lResult = oMQLCommand.executeCommand(ctx, "print connection  $1 ",new String[] {id});

			if (oMQLCommand.getError().length() != 0 || false == lResult) {
				oMQLCommand.close(ctx);
				return result; // not Admin object detected !!!
			}
			oMQLCommand.close(ctx);
			result = true; 
		} catch (MatrixException e) {
			if (0 == getGlobalRc())
				setGlobalRc(23);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e);
		}

		return result;
	}

	/**
	 * isPOadminObject.
	 * <p>
	 * Tell whether the id is the one of a path.
	 * </p>
	 * 
	 * @param ctx Context.
	 * @param id String.
	 * @return boolean.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	protected static boolean isPOadminObject(Context ctx, String id) throws VPMDataCheckerException {

		MQLCommand oMQLCommand =new MQLCommand();
		boolean result = false;

		try {
			oMQLCommand.open(ctx);

			// Any error text from printing the path means the id is not a path, and is not an
			// error here.
			boolean lResult = oMQLCommand.executeCommand(ctx, "print path  $1 ",new String[] {id});

			if (oMQLCommand.getError().length() != 0 || false == lResult) {
				oMQLCommand.close(ctx);
				return result; // not Admin object detected !!!
			}
			oMQLCommand.close(ctx);
			result = true; 
		} catch (MatrixException e) {
			if (0 == getGlobalRc())
				setGlobalRc(23);
			e.printStackTrace(System.err);
			throw new VPMDataCheckerException(e);
		}

		return result;
	}

	/**
	 * isBusOrRelObject.
	 * <p>
	 * Tell whether a name is a type (true) or a relationship (false).
	 * </p>
	 * 
	 * @param ctx Context.
	 * @param typeOrRelationship String.
	 * @return boolean.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	public static boolean isBusOrRelObject( Context ctx, String typeOrRelationship ) throws VPMDataCheckerException
	{
		// Answers from the tables that setBOHashtable and setROHashtable filled, without querying
		// the context. A name only in _hashBO gives true and a name only in _hashRO gives false. A
		// name in both or in neither records rc 80 if no code exists yet and throws.
		boolean busOK = _hashBO.containsKey(typeOrRelationship);
		boolean relOK = _hashRO.containsKey(typeOrRelationship);

		if(       true == busOK && true == relOK){
			if (0 == getGlobalRc())
				setGlobalRc(80);
			System.err.println("isBusObject typeOrRelationship " + typeOrRelationship +" is  a BO AND a RELATIONSHIP !!");
			System.err.flush();
			throw new VPMDataCheckerException("isBusObject typeOrRelationship " + typeOrRelationship  +" is  a BO AND a RELATIONSHIP !!");
		}
		else if(       false == busOK && false == relOK){
			if (0 == getGlobalRc())
				setGlobalRc(80);
			System.err.println("isBusObject typeOrRelationship " + typeOrRelationship +" is not BO AND not a RELATIONSHIP !!");
			System.err.flush();
			throw new VPMDataCheckerException("isBusObject typeOrRelationship " + typeOrRelationship  +" is not BO AND not a RELATIONSHIP !!");			
		}
		else if( true == busOK && false == relOK )
			return true;
		else if( false == busOK && true == relOK )
			return false;
		return false;
	}	

	/**
	 * isBusObjectByObjectId.
	 * <p>
	 * Tell whether the id is the one of a business object.
	 * </p>
	 * 
	 * @param ctx Context.
	 * @param objectId String.
	 * @return boolean.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	public static boolean isBusObjectByObjectId( Context ctx, String objectId  ) throws VPMDataCheckerException	{

		// The do/while runs once. Its break skips ok = 1, so ok is 1 only when the probe
		// succeeded; probe exceptions record rc 23 if no code exists yet and are rethrown.
		int ok = 0;
		try {
			do {
				// get the BO plm kind

				if( false == isBOadminObject(ctx, objectId) )
					break;
				ok = 1;
				break;
			}while (0 < ok); // multiple break
		} catch (VPMDataCheckerException e) {
			if (0 == getGlobalRc())
				setGlobalRc(23);
			e.printStackTrace(System.err);
			throw e;
		}
		if (0 == ok) {  return false; }

		return true;
	}


	/**
	 * isRelationshipObjectByObjectId.
	 * <p>
	 * Tell whether the id is the one of a connection.
	 * </p>
	 * 
	 * @param ctx Context.
	 * @param objectId String.
	 * @return boolean.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	public static boolean isRelationshipObjectByObjectId( Context ctx, String objectId  ) throws VPMDataCheckerException	{

		// Same single-pass pattern as isBusObjectByObjectId, using the connection probe.
		int ok = 0;
		try {
			do {
				// get the RO plm kind

				if( false == isROadminObject(ctx, objectId) )
					break;
				ok = 1;
				break;
			}while (0 < ok); // multiple break
		} catch (VPMDataCheckerException e) {
			if (0 == getGlobalRc())
				setGlobalRc(23);
			e.printStackTrace(System.err);
			throw e;
		}
		if (0 == ok) {  return false; }

		return true;
	}


	/**
	 * isPathObjectByObjectId.
	 * <p>
	 * Tell whether the id is the one of a path.
	 * </p>
	 * 
	 * @param ctx Context.
	 * @param objectId String.
	 * @return boolean.
	 * @throws VPMDataCheckerException
	 *         .
	 */
	public static boolean isPathObjectByObjectId( Context ctx, String objectId  ) throws VPMDataCheckerException	{

		// Same single-pass pattern as isBusObjectByObjectId, using the path probe.
		int ok = 0;
		try {
			do {
				// get the PO plm kind

				if( false == isPOadminObject(ctx, objectId) )
					break;
				ok = 1;
				break;
			}while (0 < ok); // multiple break
		} catch (VPMDataCheckerException e) {
			if (0 == getGlobalRc())
				setGlobalRc(23);
			e.printStackTrace(System.err);
			throw e;
		}
		if (0 == ok) {  return false; }

		return true;
	}

	/**
	 * Prepares everything run needs, in this order: checks the authentication file, connects,
	 * reads ODT_INPUT_DIR and ODT_OUTPUT_DIR, builds the default rule, output and custom report
	 * file names, then loads the rules. It returns false after recording a code when a default
	 * name cannot be built. VPMDataCheckerException passes through, and any other Throwable
	 * records rc 9 and returns false.
	 */
	private boolean init() throws VPMDataCheckerException
	{

		if (getVerboseMode() && getTraceLevel() > 1) {
			System.out.println("VPMDataChecker:init: start");
		}
		try {

			if(null !=_authenticationfile&& _authenticationfile.length()>0){
				checkAuthenticationFile();
			}

			// Must come before the default-name lookups, which read MATRIXINSTALL through
			// _context.
			DBConnect();

			// Read before any default name is built, because these directories override
			// MATRIXINSTALL in those lookups.
			_odtInputDir= System.getenv("ODT_INPUT_DIR");	
			_odtOutputDir= System.getenv("ODT_OUTPUT_DIR");	

			if (3 != _usageType)
			{
				if (getVerboseMode() && getTraceLevel() > 1) {
					System.out.println("init: (3 != _usageType)");
				}

				// Usage 3 loads no rules and needs no rule file. Otherwise the default path is
				// built when no usable -rulefile value was given; failure records rc 37, unless
				// the lookup already recorded 36.
				if ((null == _inputRuleFileName || _inputRuleFileName.length() <= 0 || true == _isDefaultRuleFileUsed)
						&& false == getDefaultRuleFileName() ) {
					if (getGlobalRc() == 0)
						setGlobalRc(37);
					System.err.println("Default rule file not found!!!");
					return false;
				}
			}

			// The default output name is built only when the command line gave no output name, and
			// either the mode is Check or CheckAndRepair or there is no mode with convert mode on
			// (usage 3). In usage 2 the mode is Repair, so no output name is built.
			if ((true == _isDefaultOutputFileUsed) || (null == _outputFileName)|| (_outputFileName.length() <= 0)	)
			{
				if (getVerboseMode() && getTraceLevel() > 1) {
					System.out.println("init: step 2");
				}

				if ( ( null == _mode && true == _convertMode )
						|| (null != _mode
						&& (    true == _mode.equalsIgnoreCase(MODE_CHECK_ONLY)
						|| true == _mode.equalsIgnoreCase(MODE_CHECK_AND_REPAIR)))) 
				{
					if (getVerboseMode() && getTraceLevel() > 1)	{
						System.out.println("init: step 3");	}

					if ( false == getDefaultOutputFileName() ) {
						if (getGlobalRc() == 0)
							setGlobalRc(40);
						System.err.println("Default Output file not found!!!");
						return false;
					}
				}
			}
			// For usages 1 and 3 without a custom report file name, the default is built. In usage
			// 1 this happens even without -customreportfile, but run generates the report only
			// when convert mode is on.
			if   (null == _customreportfile && (1 == _usageType || 3 == _usageType))
			{
				if (getVerboseMode() && getTraceLevel() > 1) {
					System.out.println("init: step 4");
				}

				if ( false == getDefaultCustomReportFileName() ) 
				{
					if (getGlobalRc() == 0)
						setGlobalRc(39);
					System.err.println("Default Custom Report file not found!!!");
					return false;
				}
			}

			if (3 != _usageType)
			{
				if (getVerboseMode() && getTraceLevel() > 1) {
					System.out.println("init: step DCRule.initRules");
				}
				// Loads the rules for usages 1 and 2; run later fetches them with
				// DCRule.getListRules.
				DCRule.initRules();
			}
		} catch(VPMDataCheckerException e){throw e;}
		catch (Throwable e) {
			// Any other Throwable records rc 9 if no code exists yet, and false makes main skip
			// run.
			if (getGlobalRc() == 0)
				setGlobalRc(9);
			e.printStackTrace(System.err);
			return false;
		}

		if (getVerboseMode() && getTraceLevel() > 1) {
			System.out.println("VPMDataChecker:init: end");
		}
		return true;
	}

	/**
	 * Checks the user's admin rights and picks a role. Then, inside a pushed user agent context,
	 * it runs detection, correction and report customization as the mode and convert flag select.
	 * Finally it prints the elapsed time of each phase that ran.
	 */
	private void run() throws VPMDataCheckerException, MatrixException, Exception {
		
		long startTime;
		boolean warningexist = false;
		String detectionElapsedTime = "";
		String correctionElapsedTime = "";
		String allReportElapsedTime = "";

		PLMSecurityManager scmICX = new PLMSecurityManager(_context);

		boolean adminright = false;
		Person person;
		try{			
			// Reads the system admin flag of the connected user; such a user skips both the role
			// check and the role search below.
			person = new Person(_context.getUser());		
			person.open(_context);
			adminright = person.isSystemAdmin();
			person.close(_context);

			// A user who is neither system admin nor passes checkAdminRole stops with rc 75. That
			// code is set unconditionally and overwrites any earlier one.
			if( !adminright && !scmICX.checkAdminRole(_context.getUser(),false) ) {
				System.err.println("###########################################################");
				System.err.println("# USER ROLE "+_context.getUser()+" HAS NO ADMIN RIGTH.");
				System.err.println("# AN ADMIN USER MUST HAVE A VPLMAdmin ROLE");
				System.err.println("# IN ORDER TO ACCESS TO ALL DATA.");
				System.err.println("###########################################################");
				System.err.flush();

				setGlobalRc(75);

				VPMDataCheckerException e = new VPMDataCheckerException("USER HAS NO ADMIN ROLE ACCESS !!!");
				e.printStackTrace(System.err);
				throw e;
			}

			//No role from the command line, try to find a VPLMAdmin role
			if( false == adminright && ( null == _role || true == _role.isEmpty() ) )
			{
				// Reached only for a non-system-admin user with no -role. The first security
				// context id containing "VPLMAdmin." in iteration order becomes the role. If none
				// is found, rc 76 is set unconditionally and the method throws.
				StringList securityContextList = scmICX.getSecurityContextIds();

				String securityContextName;
				boolean adminRoleFound = false;

				Iterator iter = securityContextList.iterator();

				while(iter.hasNext()) {
					// Once a match is stored, the next pass breaks out, so later ids are never
					// examined.
					if( adminRoleFound )
						break;
					securityContextName = (String)iter.next();
					if(securityContextName != null  && securityContextName.contains("VPLMAdmin.") ) {
						//Use the first occurence of any VPLMAdmin.* role it finds
						adminRoleFound=true;
						_role = securityContextName;
					}				
				}	
				if( adminRoleFound == false)
				{				
					System.err.println("###########################################################");
					System.err.println("# NO ADMIN RIGTH FOUND FOR USER "+_context.getUser()+" .");
					System.err.println("# AN ADMIN USER MUST HAVE A VPLMAdmin ROLE");
					System.err.println("# IN ORDER TO ACCESS TO ALL DATA AND RUN THE DATA CHECKER.");
					System.err.println("###########################################################");
					setGlobalRc(76);

					VPMDataCheckerException e = new VPMDataCheckerException("NO ADMIN ROLE FOUND FOR THIS USER !!!");
					e.printStackTrace(System.err);
					throw e;
				}		
			} 
			if(getVerboseMode()) 
				System.out.println("before setting role : " + _role);
			// A system admin who gave no -role reaches this call with a null or empty role.
			scmICX.setUserContext(_role, null);
			if(getVerboseMode()) 
				System.out.println("role used : " + _role);		
			try{
				// Everything until the finally runs inside the pushed user agent context. The
				// finally pops it even on failure, so push and pop stay paired.
				scmICX.pushUserAgentContext();
				if(getVerboseMode()) System.out.println("scm started. ");
				// Rules are fetched at most once, and never for usage 3. The empty branch keeps
				// the current list.
				if ( 3 == _usageType || (null != _listOfRules && false == _listOfRules.isEmpty()))
				{
				}
				else
					_listOfRules = DCRule.getListRules();
				// Both name tables are filled before any engine starts, so isBusOrRelObject can
				// answer during the phases.
				setBOHashtable(_context);  
				setROHashtable(_context);  

				// Detection runs for Check or CheckAndRepair when an output name exists, and
				// writes its report to _outputFileName. Usage 3 has a null mode and skips this.
				if  ( null != _mode && (   _mode.equalsIgnoreCase(MODE_CHECK_ONLY)
						|| _mode.equalsIgnoreCase(MODE_CHECK_AND_REPAIR) ) && null != _outputFileName )
				{
					startTime = System.currentTimeMillis();
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())   + " Starting detection phase.");
					System.out.flush();		
					DCDetectEngine detectEngine =  new DCDetectEngine();			
					detectEngine.run( _context, _outputFileName, _listOfRules);
			detectionElapsedTime = millisToShortDHMS(System.currentTimeMillis() - startTime);
			System.out.println("*** "+DCRule.simpleFormat.format(new Date())   + " End of detection phase. Elapsed Time = " + detectionElapsedTime);
			System.out.flush();

			// An rc of exactly 1 after detection is remembered as a warning and restored at the
			// end if the rc is 0 by then.
			if (getGlobalRc() == 1) {
				warningexist = true;
			}
				}
				if (   null != _mode && ( _mode.equalsIgnoreCase(MODE_CHECK_AND_REPAIR) 
						|| _mode.equalsIgnoreCase(MODE_REPAIR_ONLY )	) )
				{
					// In CheckAndRepair, correction reads the report that detection just wrote; in
					// usage 2 it reads the -inputfile report.
					if (  null == _inputFileName && null != _outputFileName )
						_inputFileName = _outputFileName;
					startTime = System.currentTimeMillis();
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())   + " Starting correction phase.");
					System.out.flush();		
					DCCorrectEngine correctEngine =  new DCCorrectEngine();
					correctEngine.run( _context, _inputFileName, _listOfRules);
			correctionElapsedTime = millisToShortDHMS(System.currentTimeMillis() - startTime);
			System.out.println("*** "+DCRule.simpleFormat.format(new Date())   + " End of correction phase. Elapsed Time = " + correctionElapsedTime);
			System.out.flush();
				}
				// Report customization runs when convert mode is on and a custom report name
				// exists. With an input file whose name differs from the output name, ignoring
				// case, both names are passed, input first; otherwise only the output name is
				// passed.
				if (  null != _customreportfile  && true == _convertMode )
				{
					DCCorrectEngine correctEngine =  new DCCorrectEngine();
					startTime = System.currentTimeMillis();
					System.out.println("*** "+DCRule.simpleFormat.format(new Date())   + " Starting detailed report file generation.");
					System.out.flush();		
					if (null != _inputFileName && false == _inputFileName.equalsIgnoreCase(_outputFileName))
					{
						//Additionnal report generation from _inputFileName and _outputFileName
						correctEngine.detailReporting( _context,_inputFileName, _outputFileName,_customreportfile);
					}
					else
					{
						//Simple report generation from _outputFileName
						correctEngine.detailReporting( _context, _outputFileName,_customreportfile);
					}
			allReportElapsedTime = millisToShortDHMS(System.currentTimeMillis() - startTime);
			System.out.println("*** "+DCRule.simpleFormat.format(new Date())   + " End of detailed report file generation. Elapsed Time = " + allReportElapsedTime);
			System.out.flush();
				}
				// Reached only when every phase returned normally; an exception skips closing the
				// rules list.
				DCRule.closeListRules(_context);
			} finally {
				scmICX.popUserAgentContext();
				if(getVerboseMode()) {
					System.out.println("scm stoped. ");
					System.out.flush();
				}
			}
		}catch(SecurityException e){
			// A SecurityException records rc 77 if no code exists yet. Both handlers rethrow, so
			// main still records its own code and closes the context.
			e.printStackTrace(System.err);
			if (getGlobalRc() == 0)
				setGlobalRc(77);
			throw e;
		}catch(Exception e){
			e.printStackTrace(System.err);
			throw e;
		}
		//Print elapsed time summary by phase
		if (false == detectionElapsedTime.isEmpty())
			System.out.println("*** Elapsed time for detection phase : "	+ detectionElapsedTime);
		if (false == correctionElapsedTime.isEmpty())
			System.out.println("*** Elapsed time for correction phase : "	+ correctionElapsedTime);
		if (false == allReportElapsedTime.isEmpty())
			System.out.println("*** Elapsed time for report generation phase : "	+ allReportElapsedTime);
		// The detection warning becomes rc 1 only if no other code was recorded by then.
		if (warningexist == true && 0 == getGlobalRc())
			setGlobalRc(1);	

	}

	/**
	 * Calls analyseArgs, setHashtabParameters, the trace override, init and run, in that order.
	 * closeAll always runs in the finally, and the process exits with the global rc, which is 0
	 * when nothing recorded a code.
	 */
	public static void main(String[] args) throws Exception
	{
		VPMDataChecker main_prg =  new VPMDataChecker();
		try {

			if ( true == main_prg.analyseArgs(args ) ) {

				// Called only after analyseArgs accepted the arguments, so its verbose traces
				// follow the -v or -x setting already parsed.
				setHashtabParameters(args);

				//Add ability to Turn On or OFF Datachecker security traces with 
				//new environment variable	
				String lenov_var = System.getenv("DC_ODT_TRACES_ON_OFF");
				// DC_ODT_TRACES_ON_OFF, compared case-insensitively, overrides -v and -tl: OFF
				// sets verbose off and trace level 0, ON sets verbose on and level 4. Any other
				// value, and the XML verbose flag, are left unchanged.
				if (null != lenov_var)
				{
					if (!lenov_var.isEmpty())
					{

						if (lenov_var.equalsIgnoreCase("OFF")){
							System.err.println("***** Datachecker traces turned OFF. *****");
							_verbose_mode = false;
							_traceLevel = 0;
						}
						else if (lenov_var.equalsIgnoreCase("ON"))  {
							System.err.println("***** Datachecker full traces turned ON. *****");
							_verbose_mode = true;
							_traceLevel = 4;
						}
					}
				}
				// run starts only when init succeeded; a false init keeps the rc that init
				// recorded.
				if (main_prg.init())
					main_prg.run();
			}

		} catch (Throwable e) {

			// Any failure without a recorded code, such as a number parse error in analyseArgs,
			// ends with rc 10.
			if (getGlobalRc() == 0)
				setGlobalRc(10);
			e.printStackTrace(System.err);
		} finally {
			main_prg.closeAll();
		}

		System.out.println("DataChecker rc="+getGlobalRc());
		// The exit status is the global rc, so scripts can tell which step failed first.
		System.exit(getGlobalRc());
	}
}
