/*
 * Command-line tool that checks its options, connects to the database, verifies the user holds the
 * VPLMAdmin role, runs a merge resolution and streams the result into an output file, then
 * commits. Control runs main → analyseArgs → init (optional authentication file check, DBConnect,
 * default output file lookup) → application check → run, and closeAll always runs last. The
 * connection lives in the static _context, which DBConnect sets and closeAll clears. The static
 * _globalRc becomes the process exit code, and most failures set it only while it is still 0, so
 * the first failure code wins.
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

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class VIPER
{

	/**
	 * Printed for -h/-help and again whenever analyseArgs rejects the arguments.
	 */
	private static final String		_usage							= "\n"
																			+ "Usage 1:  check or check and repair in one shot\n"
																			+ 		    "VIPER     -user User -password Password  -host Host [-v] \n"
																			+ 			"          [ -outputfile [ OutputFileName ] ]\n"
																			+ "Usage 2:  Help\n"
																			+ 			"VIPER     -h|-help\n"
																			+ "\n"
																			+ "Option description:\n"
																			+ "\n"
																			+ "-user       : User name to connect to the DataBase.\n"
																			+ "              It must be an administrator user with full access on all data\n"
																			+ "-password   : Password of the user\n"
							                                                + "-context    : Security context\n"
									 									    + "-host       : URL of the DataBase (http://servername:8091/ematrix).\t\t\t" + 
									 									      "   It must not be used if the web application is inside an application container.\n"
																			+ "-outputfile : Reporting file name\n"
																			+ "              Default value is 'VIPERReport.xml'\n"
																			+ "-v|V        : Verbose\n"
																			+ "-h | -help  : Display this help.\n";

	/**
	 * Only the file name: getDefaultOutputFileName prefixes it with an OS-dependent directory
	 * under MATRIXINSTALL.
	 */
	private static final String		DEFAULT_OUTPUT_FILE_NAME		= "VIPERDetectedErrors.xml";
	private static final XLogger	_logger							= XLoggerFactory.getXLogger("viper");

	private String					_user							= null;
	private String					_password						= null;
	private String                  _securityContext                = null;
	private String					_host							= null;

	private String					_authenticationfile				= null;

	private String					_outputFileName					= null;
	private boolean					_isParamOutputFile				= false;

	/**
	 * Shared by every method: null until DBConnect, and read by init, main and run.
	 */
	private static Context			_context						= null;

	private boolean					_isDefaultOutputFileUsed		= false;

	/**
	 * Reset to false at the start of analyseArgs; when set, progress messages go to the error log
	 * level.
	 */
	static public boolean			_verbose_mode;
	
	static public boolean getVerboseMode()
	{
	    return _verbose_mode;
	}
	
	static public BufferedReader	_inputRuleReader					= null;
	static public String			_inputRuleFileName					= null;

	static private BufferedReader	_inputAuthenticationReader			= null;

	static public List				_vplmTypeList						= new ArrayList();
	static public List				_vplmMandatoryAttrList				= new ArrayList();
	static public List				_vplmFullAttrList					= new ArrayList();
	/**
	 * Process exit code. Most error paths set it only while it is still 0, so the first failure
	 * code is kept; main sets 10 on an exception when no code is set yet.
	 */
	static public int				_globalRc							= 0;

	static public int getGlobalRc()
	{
		return _globalRc;
	}

	/**
	 * Overwrites unconditionally; callers test for 0 first when they want to keep an earlier code.
	 */
	static public void setGlobalRc(final int rc)
	{
		_globalRc = rc;
	}

	/**
	 * Opens and immediately closes the file only to prove it is readable before connecting. A
	 * missing file raises FileNotFoundException, an IOException, so the code becomes 8. A close
	 * failure has already set 7, which then stays.
	 */
	private void checkAuthenticationFile() throws VIPERException
	{
		try
		{
			openAuthenticationFile(_authenticationfile);
			closeAuthenticationFile();
		}
		catch (IOException s)
		{
			if (getGlobalRc() == 0)
				setGlobalRc(8);
			_logger.catching(s);
			throw new VIPERException(s.getMessage());
		}
	}

	/**
	 * openAuthenticationFile : It opens the authentication file
	 * 
	 * @param fileName :
	 *            name of the authentication file
	 *                  
	 * @return nothing 
	 */
	private static void openAuthenticationFile(final String fileName) throws IOException
	{
		try
		{
			_inputAuthenticationReader = new BufferedReader(new FileReader(fileName));
		}
		catch (final IOException ioex)
		{
			_logger.catching(ioex);
			throw ioex;
		}// end try catch
	}// openAuthenticationFile

	/**
	 * closeAuthenticationFile : It closes the authentication file
	 * 
	 * @return nothing 
	 */
	private static void closeAuthenticationFile() throws IOException
	{
		try
		{
			_inputAuthenticationReader.close();
		}
		catch (IOException s)
		{
			if (getGlobalRc() == 0)
				setGlobalRc(7);

			_logger.catching(s);

			throw s;
		}
	}// closeAuthenticationFile

	/**
	 * Returns the default name of the ouput file.
	 * 
	 * @return boolean false : failed to get the default name. true : succeded in
	 *         getting the default name.
	 */
	public boolean getDefaultOutputFileName()
	{
		// Needs a connected _context, so init calls it after DBConnect. Example: MATRIXINSTALL
		// "/opt/m" on a non-Windows host gives "/opt/m/scripts/VIPERDetectedErrors.xml". A
		// MatrixException is only logged: it returns false and sets no code.
		boolean rc = false;

		try
		{
			String install = Environment.getValue(_context, "MATRIXINSTALL");
			if (install != null && install.length() > 0)
			{
				String filesep = File.separator;

				String targetOS = System.getProperty("os.name");
				// Any os.name containing "Windows" selects the bin/winnt directory instead of
				// scripts.
				if (targetOS.indexOf("Windows") > -1)
				{
					_outputFileName = install + filesep + "bin" + filesep + "winnt" + filesep
							+ DEFAULT_OUTPUT_FILE_NAME;
					
				     if( _verbose_mode )
				     {
				         _logger.error( "-outputFileName={}", _outputFileName );
				     }
					rc = true;
				}
				else
				{
					_outputFileName = install + filesep + "scripts" + filesep + DEFAULT_OUTPUT_FILE_NAME;
	                if( _verbose_mode )
	                {
	                    _logger.error( "-outputFileName={}", _outputFileName );
	                }
					rc = true;
				}
			}
			else
			{
				// Code 36 means the variable is missing or empty.
				if (getGlobalRc() == 0)
		 			setGlobalRc(36);
				_logger.error( "MATRIXINSTALL environment variable not found!!!" );
	  			rc = false;

			}
		}
		catch (MatrixException e)
		{
			_logger.catching(e);
		}

		return rc;
	}// getDefaultOutputFileName

	/**
	 * Analyzes the command line arguments.
	 * 
	 * @param args
	 *            : command line arguments
	 * @return false if the usage has been displayed, true otherwise
	 */
	private boolean analyseArgs(String[] args) throws VIPERException
	{
		// The loop stops at the first bad option or help request. Unrecognised arguments are
		// skipped without any message.
		int i;
		boolean areArgumentsOK = true;
		boolean hasToGiveUsage = false;
		_verbose_mode = false;
		for (i = 0; i < args.length && true == areArgumentsOK && false == hasToGiveUsage; i++)
		{
			if (args[i].equalsIgnoreCase("-user"))
			{
				// The pre-increment consumes the value. A next token starting with '-' counts as
				// missing, and i then points at that token without it being parsed.
				if ((++i < args.length) && (args[i].charAt(0) != '-'))
				{
					_user = args[i];
				}
				else
				{
					_logger.error("Missing argument after option -user.");
					areArgumentsOK = false;
				}
			}
			else if (args[i].equalsIgnoreCase("-password"))
			{
				// A -password option without value means an empty password
				if(args.length > i+1 && args[i+1].length() > 0 && args[i+1].charAt(0) != '-')
				{
					// Unlike -user, -password only peeks ahead, so the following option is still
					// parsed: "-password -v" gives an empty password and turns on verbose mode.
					_password = args[i + 1];
					i++;
				}
				else
				{
					_password = "";
				}
			}
		    else if( args[ i ].equalsIgnoreCase( "-context" ) )
		    {
                 if( ( args.length > i + 1 ) && ( args[ i + 1 ].length() > 0 ) && ( args[ i + 1 ].charAt( 0 ) != '-' ) )
                 {
                     // Empty or dash-led values are rejected here. The counter still moves past
                     // the next token in both branches.
                     _securityContext = args[ i + 1 ];
                 }   
                 else
                 {
                     _logger.error( "Missing argument after option -context." );
                     areArgumentsOK = false;                     
                 }
                 // A missing value still consumes the next argument.
                 i++;
		    }
			else if (args[i].equalsIgnoreCase("-authenticationfile"))
			{
				if ((++i < args.length) && (args[i].charAt(0) != '-'))
				{
					_authenticationfile = args[i];
				}
				else
				{
					_logger.error("Missing argument after option -authenticationfile.");
					areArgumentsOK = false;
				}
			}
			else if (args[i].equalsIgnoreCase("-host"))
			{
				if ((++i < args.length) && (args[i].charAt(0) != '-'))
				{
					_host = args[i];
				}
				else
				{
					_logger.error("Missing argument after option -host.");
					areArgumentsOK = false;
				}
			}
			else if (args[i].equalsIgnoreCase("-outputfile"))
			{
				// Even without a value, this makes init ask for the default file, because
				// _isDefaultOutputFileUsed is set.
				_isParamOutputFile = true;
				if ((++i < args.length) && (args[i].charAt(0) != '-'))
				{
					_outputFileName = args[i];
				}
				else
				{
  					_isDefaultOutputFileUsed = true;
					// Undoes the ++i so the token after -outputfile is parsed as an option:
					// "-outputfile -v" still enables verbose mode.
					--i;
					_logger.error("Default outputfile will be used.");
				}
			}
			else if (args[i].equalsIgnoreCase("-v"))
			{
					_verbose_mode = true;
			}
			else if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("-HELP"))
			{
				hasToGiveUsage = true;
			}
		}

		// Help takes priority over validation. Returning false makes main skip init and run, so
		// the exit code stays 0.
		if (true == hasToGiveUsage)
		{
			System.out.print(_usage);
			return false;
		}
		else if (true == areArgumentsOK)
		{
			// Exactly one of -password and -authenticationfile must be given. A valueless
			// -password sets "", which counts as given.
			if (null == _user)
			{
				_logger.error("Argument -user must be defined.");
				areArgumentsOK = false;
			}
			if (null != _password && null != _authenticationfile )
			{
				_logger.error("Arguments -password and -authenticationfile are not compatible.");
				areArgumentsOK = false;
			}
			if (null == _password && null == _authenticationfile )
			{
				_logger.error("Argument -password or -authenticationfile must be used.");
				areArgumentsOK = false;
			}
		}

		if (false == areArgumentsOK)
		{
			System.out.print(_usage);
			if (getGlobalRc() == 0)
				setGlobalRc(33);
			throw new VIPERException("wrong arguments");
		}
		else
			return true;
	}

	/**
	 * Connects to the database.
	 */
	public void DBConnect() throws VIPERException
	{
		try
		{
			// Without -host, the Context is built with an empty URL.
			if (null == _host)
			{
			  if( _verbose_mode )
	            {
	                _logger.error( "  Run without URL" );
	            }
				_context = new Context("");
			}
			else
			{
			  if( _verbose_mode )
	            {
	                _logger.error( "  Run with an URL" );
	            }
				_context = new Context(_host);
			}

			_context.setApplication("VPLM");
			_context.setUser(_user);
			// The authentication file takes priority. analyseArgs has already made sure the
			// password and the file are not both set.
			if (null != _authenticationfile && _authenticationfile.length() > 0)
			{
			  if( _verbose_mode )
	            {
	                _logger.error( "  An authentication file is used" );
	            }
				_context.connect(_authenticationfile);
			}
			else
			{
				_context.setPassword(_password);
				_context.connect();
			}

			// Both an unusable context and a MatrixException while connecting give code 19.
			if (false == _context.checkContext())
			{
				if (getGlobalRc() == 0)
					setGlobalRc(19);
				VIPERException e = new VIPERException("Context not usable");
				_logger.catching(e);
				throw e;
			}
		}
		catch (MatrixException e)
		{
			if (getGlobalRc() == 0)
				setGlobalRc(19);
			_logger.catching(e);
			throw new VIPERException(e.getMessage());
		}
	}

	/** Close all.
	 * @throws VIPERException */
	public void closeAll() throws VIPERException
	{
		try
		{
			// Does nothing when no context exists or it is not connected. Setting _context to null
			// makes a second call do nothing as well.
			if (null != _context && _context.isConnected())
			{
				_context.setApplication("''");
				_context.shutdown();
				;
				_context = null;
			}
		}
		catch (MatrixException e)
		{
		 
			_logger.catching(e);
			throw new VIPERException(e.getMessage());
		}
	}

	/**
	 * Order matters: the file check comes before connecting, and the default output file lookup
	 * needs the connection. A non-VIPER Throwable sets code 9 and is rethrown as a VIPERException,
	 * and main ignores the return value either way.
	 */
	private boolean init() throws VIPERException
	{
		try
		{
			if (null != _authenticationfile && _authenticationfile.length() > 0)
			{
				checkAuthenticationFile();
			}
			
			DBConnect();

			// The default lookup runs when -outputfile had no value or was never given. If the
			// lookup fails, code 40 is set and false is returned.
			if ((true == _isDefaultOutputFileUsed || null == _outputFileName || 0 == _outputFileName.length())
					&& (false == getDefaultOutputFileName()))
			{
				if (getGlobalRc() == 0)
		 			setGlobalRc(40);
				_logger.error( "Default Output file not found!!!" );
	  			return false;

			}

			return true;
		}
		catch (VIPERException e)
		{
			// Rethrown unchanged so the code it already set is not replaced by the generic 9
			// below.
			throw e;
		}

		catch (Throwable e)
		{
		    if (getGlobalRc() == 0)
	 			setGlobalRc(9);
			
			_logger.catching(e);
			throw new VIPERException(e.getMessage());
		}
	}

	private void run() throws VIPERException, MatrixException
	{

		
		// The security context from -context may be null here.
		PLMSecurityManager securityManager = new PLMSecurityManager(_context);
		securityManager.setUserContext(_securityContext,null);
		try
		{
			Person person = new Person(_context.getUser());
	        // Code 75 overwrites any earlier code, unlike most error paths.
	        if( false == person.isAssigned( _context, "VPLMAdmin" ) )
	        {
	            _logger.error("###########################################################");
	            _logger.error("# USER >{}< HAS NO ADMIN RIGTH.", _context.getUser());
	            _logger.error("# AN ADMIN USER MUST HAVE A VPLMAdmin ROLE");
	            _logger.error("# IN ORDER TO ACCESS TO ALL DATA.");
	            _logger.error("###########################################################");
	            setGlobalRc(75);
	            VIPERException e = new VIPERException( "USER HAS NO ADMIN ROLE ACCESS !!!" );
	            _logger.catching( e );

	            throw e;
	        }


	        // Paired with the pop in finally, which runs on every exit from the try, including the
	        // role failure above.
	        securityManager.pushUserAgentContext();
	
			// Opens the transaction. An IOException aborts it, and commit is reached only when the
			// try completes normally. Other exceptions leave it neither committed nor aborted
			// here.
			_context.start(true);
			 
			MergingServices server = new MergingServices(_context,null);

			// Passes a null CE stamp to resolveMerge. The writer's output goes into the output
			// file.
			CEStamp ceStamp = null;
			// Creates or truncates the file. A FileNotFoundException from a bad path is an
			// IOException, so it ends in code 20.
			FileOutputStream baos = new FileOutputStream(_outputFileName);
			PLMDataSetSaveWriter writer = new PLMDataSetSaveWriter(_context, baos);
			SaveCorePLMQL saver = new SaveCorePLMQL(_context, writer);

			server.resolveMerge(ceStamp, new ErrorManager(saver, writer), writer, Boolean.FALSE);
		}
		catch (IOException e)
		{
			setGlobalRc(20);
			VIPERException ee = new VIPERException("Cannot create the writer");
			_logger.catching(ee);
			_context.abort();
			throw ee;
		}
		finally
		{
	        securityManager.popUserAgentContext();
		}
		_context.commit();
	}
	
	
	static public void main(String[] args) throws Exception
	{
		VIPER viper = new VIPER();

		// Exceptions are logged, and the process then exits with their code, or 10 when none is set.
		try
		{
			if (true == viper.analyseArgs(args))
			{
				viper.init();
				// DBConnect set the application to "VPLM". Any other value gives code 21 before
				// run is attempted.
				if(false == _context.getApplication().equals("VPLM"))
				{
					if (getGlobalRc() == 0)
			 			setGlobalRc(21);
					VIPERException e = new VIPERException("Not an ADMIN Context !!!");
					_logger.catching(e);
					throw e;
				}
				viper.run();
			}
		}
		catch (VIPERException e)
		{
			if (getGlobalRc() == 0)
				setGlobalRc(10);
			_logger.catching(e);
		}
		catch (Exception e)
		{
			if (getGlobalRc() == 0)
				setGlobalRc(10);
			_logger.catching(e);
		}
		finally
		{
			// Runs even after help or a failure. A VIPERException thrown from here leaves main
			// before System.exit.
			viper.closeAll();
			_logger.info("VIPER rc={}", getGlobalRc());
		}

		// 0 after success or help; otherwise the first code recorded.
		System.exit(getGlobalRc()); 
	}
}
