/*
 * Switches the StandardTeam role and its project template business object between a public and a
 * protected visibility, using three MQL modifications. The first argument picks the mode, and
 * -user and -password supply the login. A Context is built from environment settings and connected
 * before any command runs. The three commands share that Context and run in a fixed order. The
 * process exits with status 0 only when all three succeed, and with 1 otherwise.
 */
package com.calnera.vplm.standardreadability;

import com.calnera.jsystem.util.Sys;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class StandardReadAbility
{
    public static void main(String args[])
    {
    	String lBusProject = "";
    	String lUser = "";
    	String lPassword = "";

		// At least three arguments are required, and the first must name one of the two modes;
		// anything else prints usage and exits with status 1.
		if ((args.length < 3) || ((!args[0].equals("StandardReadAbility")) && (!args[0].equals("StandardReadUnability"))))
		{
			System.out.println("********************************************");
			System.out.println(args[0]+" : failed");
			System.out.println("   --> Wrong argument value");
			System.out.println("   Usage arguments: -user <user name>");
			System.out.println("                    -password <user password>");
			System.out.println("********************************************");
			System.exit(1);
		}

		// The loop stops one short of the end so args[i+1] always exists; a flag given as the last
		// argument is ignored, and a repeated flag keeps its last value.
		for (int i = 1; i < (args.length-1); i++)
		{
			if (args[i].equals("-user"))
			{
				lUser = args[i+1];
			}
			if (args[i].equals("-password"))
			{
				lPassword = args[i+1];
			}
		}

		// Only the user is checked; a missing password stays empty and is passed to the connection
		// unchanged.
		if (lUser.equals(""))
		{
			System.out.println("********************************************");
			System.out.println(args[0]+" : failed");
			System.out.println("   --> Missing administration User and/or Password");
			System.out.println("   Usage arguments: -user <user name>");
			System.out.println("                    -password <user password>");
			System.out.println("********************************************");
			System.exit(1);
		}


		Context ctx;
		try
		{
			String lServerName = Sys.getEnv("ODTEnoviaServer");
						String lRootURI = Sys.getEnv("ODTEnoviaRootURI");
						String lURI = "";

						if (null == lRootURI || "".equals(lRootURI) )
							lRootURI = "ematrix";

			if ( null != lServerName && !"".equals(lServerName) )
				lURI = "http://"+lServerName+"/"+lRootURI;
			else
				lURI = "localhost";

			ctx = new Context(lURI);
			ctx.setUser(lUser);
			ctx.setPassword(lPassword);
			ctx.connect();

			MQLCommand mql = new MQLCommand();

	 	 	String lRoleName = "StandardTeam";
	 	 	String lPropertyName = "vplm_readAbility";

	 	 	String lBusType = "VPLM Project Template";
	 	 	String lBusName = "StandardTeam";
	 	 	String lBusRevision = "-";
	 	 	String lAttributeName = "Visibility";
			// Placeholders are filled by position from lArgs, lArgs2 and lArgs3, so each array
			// length must match its format: 3, 2 and 5.
			String l_ModifyPropertyFormat = "modify role $1 property $2 value $3";
			String l_ModifyMaturityFormat = "modify role $1 maturity $2";
			String l_ModifyBusinessFormat = "modify bus $1 $2 $3 $4 $5";
			String lArgs[] = new String[3];
			String lArgs2[] = new String[2];
			String lArgs3[] = new String[5];

			// Protected is the default mode; the property and attribute get the capitalized value,
			// while maturity gets the lowercase one.
			String lState = "Protected";
			String lStateAdm = "protected";

			if (args[0] .equals("StandardReadAbility"))
			{
			    lState = "Public";
			    lStateAdm = "public";
			}
			lArgs[0] = lRoleName;
			lArgs[1] = lPropertyName;
			lArgs[2] = lState;

			lArgs2[0] = lRoleName;
			lArgs2[1] = lStateAdm;

			lArgs3[0] = lBusType;
			lArgs3[1] = lBusName;
			lArgs3[2] = lBusRevision;
			lArgs3[3] = lAttributeName;
			lArgs3[4] = lState;

			// The && chain stops at the first command that returns false, so later modifications
			// are skipped but earlier ones stay applied.
			if (mql.executeCommand(ctx, l_ModifyPropertyFormat,lArgs) &&  mql.executeCommand(ctx, l_ModifyMaturityFormat,lArgs2) &&  mql.executeCommand(ctx, l_ModifyBusinessFormat,lArgs3))
			{
				System.out.println("********************************************");
				System.out.println(args[0]+" : successful");
			    System.out.println("********************************************");
			    System.exit(0);
			}else{
				System.out.println("********************************************\n"+
				                 args[0]+" : failed\n"+
								             args[0]+" : Check user privilege /password / DB readiness / Licences / ...\n"+
				                 args[0]+" : You may relaunch the command\n"+
								             "********************************************");
				System .exit(1);
				return;
			}
		} catch (MatrixException e)
		{
			System.out.println("********************************************\n"+
			                 args[0]+" : failed\n"+
							             args[0]+" : Check user privilege /password / DB readiness / Licences / ...\n"+
			                 args[0]+" : You may relaunch the command\n"+
							             "********************************************");
			System.exit(1);
			return;
		}
    }

}
