/*
 * Command-line entry that takes a user, password, action, path and an optional "nodeploy" word. It
 * opens a context with the admin role and runs an export, or an import that is then deployed,
 * through ParameterizationImportExport. It prints the outcome and the collected logs, closes the
 * context and exits with status 0.
 */
package com.calnera.vplm.parameterizationBatchUtility;

import com.calnera.vplm.ParameterizationImportExport.ParameterizationImportExport;
import com.calnera.vplm.parameterizationUtilities.MatrixUtilities;

import matrix.db.Context;

public class ParameterizationBatchUtility
{
	private static final String BATCH_NAME = "TeamParamServices";
	
	private static final String DEFAULT_VAULT = "vplm";
	private static final String DEFAULT_APPLICATION = "VPLM";
	private static final String ADMIN_ROLE = "VPLMAdmin";
	private static final String IMPORT_FLAG = "import";
	private static final String EXPORT_FLAG = "export";
	private static final String NODEPLOY_FLAG = "nodeploy";
	
	private static void print(String str)
	{
		System.out.println(str);
	}
	
	private static void print()
	{
		print("");
	}
	
	public static void main(String args[])
	{
		ArgumentsParser ap;
		// Parsing fails before any connection is made. "-h" prints usage only; any other parse
		// error prints ERROR and then the usage.
		try {
			ap = new ArgumentsParser(args);
		} catch (Exception e) {
			if ("print usage".equals(e.getMessage()))
				ArgumentsParser.printUsage();
			else {
				print("ERROR");
				ArgumentsParser.printUsage();
			}
			return;
		}
		
		Context context = MatrixUtilities.getNewContext(DEFAULT_VAULT, DEFAULT_APPLICATION, ap.getUser(), ap.getPassword(), ADMIN_ROLE);
		if (context == null) {
			print("Not able to connect");
			return;
		}
		
		String[] logs = new String[0];
		if (EXPORT_FLAG.equals(ap.getAction())) {
			ParameterizationImportExport paramImpExp = new ParameterizationImportExport(context);

			// Export counts as successful only when exportParam returns 2.
			if (paramImpExp.exportParam(context, ap.getPath(), true) == 2)
					print("Export OK");
			else
				print("Error occured during export");
				
			// Logs are fetched after the action whether it succeeded or failed.
			logs = paramImpExp.getLogs(-100);
		}
		else if (IMPORT_FLAG.equals(ap.getAction())) {
			ParameterizationImportExport paramImpExp = new ParameterizationImportExport(context);
			// Import success is a return of 2 from importParam, but deploy success is a return of
			// 0. Deploy runs only after a successful store and when nodeploy was not given.
			if (paramImpExp.importParam(context, ap.getPath()) != 2) {
				print("Error occured during import - store");
			} else {
				print("Import - store OK");
				if (! ap.getNoDeployFlag())
					if (paramImpExp.deploy() == 0)
						print("Import - deploy OK");
					else
						print("Error occured during import - deploy");
			}
			
			logs = paramImpExp.getLogs(-100);
		} else
			print("Error : unknown action specified");
			
		// For an unknown action, logs stays empty, so only this blank line follows the error.
		print();
		for (String str : logs)
			print(str);
		

		// Failures while closing are ignored, and the process exits with 0 whatever the outcome.
		try {
			context.close();
		} catch (Exception e) {}
		System.exit(0);
	}
	
	public static class ArgumentsParser 
	{
		private final String _user;
		private final String _password;
		private final String _action;
		private final String _path;
		private final boolean _noDeployFlag;

		public static void printUsage()
		{
			print("usage: TeamParamServices <user> <password> <action(import/export)> <path> [<nodeploy>]");
		} 
		
		/**
		 * "-h" is checked before the argument count, so "-h" alone still prints usage. Fewer than
		 * four arguments throw.
		 */
		public ArgumentsParser(String[] args) throws ArgumentsParserException
		{
			if (args.length > 0 && "-h".equals(args[0]))
				throw new ArgumentsParserException("print usage");
			if (args.length < 4)
				throw new ArgumentsParserException("error 1");
			if (args.length > 3) {
				_user = args[0];
				_password = args[1];
				_action = args[2];
				_path = args[3];
				// Only an exact "nodeploy" as the fifth argument sets the flag. Any further
				// arguments are ignored.
				_noDeployFlag = (args.length > 4 && NODEPLOY_FLAG.equals(args[4]));
			} else
				throw new ArgumentsParserException("error 2");
				
			print("Action    : "+_action);
			print("User      : "+_user);
			print("Password  : "+"********");
			print("File      : "+_path);
			print("No-Deploy : "+_noDeployFlag);
		}
		
		public String getUser() {return _user;}
		public String getPassword() {return _password;}
		public String getAction() {return _action;}
		public String getPath() {return _path;}
		public boolean getNoDeployFlag() {return _noDeployFlag;}
		
	} 
	
	/**
	 * main tells the help request apart from real errors by the exact message "print usage".
	 */
	public static class ArgumentsParserException extends Exception 
	{
		public ArgumentsParserException(String string) {
			super(string);
		}
	}
}
