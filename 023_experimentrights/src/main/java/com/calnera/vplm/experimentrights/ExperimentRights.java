/*
 * Reads a mode word plus -user and -password from the command line and builds a server URL from
 * environment variables. It then connects a Matrix context and asks
 * TeamEngineeringParameter_ExperimentRights.SetValue to switch the experimenter release-data
 * setting on or off. The process exit code carries the result: 1 for bad arguments or a connection
 * MatrixException, otherwise the status SetValue returns, where 0 means success.
 */
package com.calnera.vplm.experimentrights;

import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.experimentrights.impl.TeamEngineeringParameter_ExperimentRights;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Command line entry point enabling or disabling the experimenter release data ability
 * 
 */
public class ExperimentRights
{
	public static void main(String[] args) throws Exception {
		/*****************************************************************************************
		 * 0/create TeamEngineeringParameter_ExperimentRights
		 *****************************************************************************************/
		TeamEngineeringParameter_ExperimentRights Implementation = new TeamEngineeringParameter_ExperimentRights();
		/************************************************************************************
		 * 2/Check args which are :
		 *                -command to launch mode : ExperimentReleaseDataAbility / ExperimentReleaseDataUnability
		 *                -user <user name>       : user name
		 *                -password <user password> : user password
		 ************************************************************************************/							
		String User="";
		String Password="";
		// The mode word must come first and be one of the two accepted words, and at least three
		// arguments are needed; otherwise the run stops with exit code 1.
		if (args.length<3 || (!args[0].equals("ExperimentReleaseDataAbility") && !args[0].equals("ExperimentReleaseDataUnability")) ) {
			System.out.println("********************************************");
			System.out.println(args[0]+" : failed");
			System.out.println("   --> Wrong argument value");
			System.out.println("   Usage arguments: -user <user name>");
			System.out.println("                    -password <user password>");
			System.out.println("********************************************");
		 	System.exit(1);
		}
		else {
			// The loop stops one short of the end so args[i+1] is always in range, and a flag in
			// last position is ignored. Example: [ExperimentReleaseDataAbility, -user, admin,
			// -password, pw] has length 5, so i runs from 1 to 3, setting User at i=1 and Password
			// at i=3; a repeated flag keeps the later value.
			for (int i=1; i < args.length-1; i++) {
				if (args[i].equals("-user")) {
					User = args[i+1];
				}
				if (args[i].equals("-password")) {
					Password = args[i+1];
				}							
				
			}
			// Only the user is required; a missing -password leaves Password empty and it is sent
			// as is.
			if (User.equals("")) {
				System.out.println("********************************************");
				System.out.println(args[0]+" : failed");
				System.out.println("   --> Missing administration User and/or Password");
				System.out.println("   Usage arguments: -user <user name>");
				System.out.println("                    -password <user password>");
				System.out.println("********************************************");
			 	System.exit(1);												
			}
		}

		try {
			/*****************************************************************************************
			 * 3/Get server name and web root URI
			 *****************************************************************************************/
			String serverName = Sys.getEnv("ODTEnoviaServer");
			String rootUri = Sys.getEnv("ODTEnoviaRootURI");

			String URL = "localhost";
			if (null == rootUri || "".equals(rootUri)) {
				rootUri = "ematrix";
			}

			if (null != serverName && !"".equals(serverName)) {
				URL = "http://" + serverName + "/" + rootUri;					
			}

			/*****************************************************************************************
			 * 4/create context
			 *****************************************************************************************/
			Context	ctx = new Context(URL);
			ctx.setUser(User);
			ctx.setPassword(Password);
			// The context must be connected before SetValue runs its MQL; a connection failure
			// raises MatrixException and lands in the catch below.
			ctx.connect();						
			
			int status = 0;							
			// The earlier argument check only admits the two mode words, so any mode other than
			// the Ability one is the Unability one and maps to the Disable value.
			String EnableDisableExperimenterReleaseDataAbility = "DisableExperimenterReleaseDataAbility";
			if (args[0].equals("ExperimentReleaseDataAbility")) {
				EnableDisableExperimenterReleaseDataAbility = "EnableExperimenterReleaseDataAbility";
			}

			/************************************************************************************
			 * 5/Launch Experiment Right creation
			 ************************************************************************************/
			status = Implementation.SetValue(ctx, EnableDisableExperimenterReleaseDataAbility);
			if (status==0) {
				System.out.println("*************************************************");
				System.out.println(args[0]+" : successful");
				System.out.println("*************************************************");																						
			} else {
				System.out.println("*************************************************");
				System.out.println(args[0]+" : failed. Returned code:"+status);
				System.out.println(args[0]+" : Check user privilege / password / DB readiness / Licences / ...");
				System.out.println(args[0]+" : You may relaunch the command");
				System.out.println("*************************************************");							
			}
			// The SetValue status becomes the process exit code, so scripts can tell success (0)
			// from each nonzero failure code.
			System.exit(status);						
		} catch (MatrixException e) {
			System.out.println("********************************************");
			System.out.println(args[0]+" : failed");
			System.out.println(args[0]+" : Check user privilege / password / DB readiness / Licences / ...");
			System.out.println(args[0]+" : You may relaunch the command");
			System.out.println("********************************************");
		 	System.exit(1);
		}	// catch (MatrixException e)
	} // public static void main(String[] args)	
	
}
