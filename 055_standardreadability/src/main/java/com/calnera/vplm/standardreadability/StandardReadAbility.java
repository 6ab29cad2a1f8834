/*
 * Switches a standard team role and a project template object between public and protected read
 * access in the database. The mode comes from the first argument: StandardReadAbility or
 * StandardReadUnability. The single entry point checks the arguments, connects with the supplied
 * credentials and runs three MQL modifications in one transaction. It then prints the outcome on
 * standard output. If a specific launcher class is on the call stack, the transaction is aborted
 * and a status code is returned (0 success, 1 failure); otherwise the run commits and exits the
 * JVM.
 */
package com.calnera.vplm.standardreadability;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.jsystem.util.Sys;

import matrix.db.Context;
import matrix.util.MatrixException;

public class StandardReadAbility {

    public static int main(String[] inputArgs) {
        boolean isODTlaunch = false;
        String usrName = "";
        String usrPassw = "";
        String sLogIn = "";
        int retour = 1;

        Context context = null;
        try {
            // When the launcher class is found, the method must not call System.exit and rolls the
            // changes back instead of committing them.
            for (StackTraceElement trace : Thread.currentThread().getStackTrace()) {
                if (trace.getClassName().equals("com.calnera.vplm.stdreadability.StandardReadAbility_ODT")) {
                    isODTlaunch = true;
                    break;
                }
            }
            // Fewer than three arguments or an unknown mode fails here, before any connection is
            // opened.
            if (inputArgs.length < 3 ||
                    (!inputArgs[0].equals("StandardReadAbility") && !inputArgs[0].equals("StandardReadUnability"))) {
                sLogIn = "********************************************\n";
                sLogIn += inputArgs[0] + " : failed\n";
                sLogIn += "   --> Wrong argument value\n";
                sLogIn += "   Usage arguments: -user <user name>\n";
                sLogIn += "                    -password <user password>\n";
                sLogIn += "********************************************\n";

                throw (new MatrixException(sLogIn));
            }
            boolean adminSet = true;
            // The loop stops one short of the end so each flag can read the value after it. For
            // example, with {mode, -user, admin, -password, pw}, ind 1 sets the user to admin and
            // ind 3 sets the password to pw; a trailing flag with no value is ignored.
            for (int ind = 1; ind < inputArgs.length - 1; ind++) {
                if (inputArgs[ind].equals("-user")) {
                    usrName = inputArgs[ind + 1];
                }
                if (inputArgs[ind].equals("-password")) {
                    usrPassw = inputArgs[ind + 1];
                }
            }
            // Also rejects "-user -password ...", where the password flag itself would be taken as
            // the user name. The password may stay empty.
            if (usrName.equals("") || usrName.equals("-password")) {
                sLogIn = "********************************************\n";
                sLogIn += inputArgs[0] + " : failed\n";
                sLogIn += "   --> Missing administration User and/or Password\n";
                sLogIn += "   Usage arguments: -user <user name>\n";
                sLogIn += "                    -password <user password>\n";
                sLogIn += "********************************************\n";

                throw (new MatrixException(sLogIn));
            }
            String ODTEnoviaServer = Sys.getEnv("ODTEnoviaServer");
            String ODTEnoviaRootURI = Sys.getEnv("ODTEnoviaRootURI");

            if (null == ODTEnoviaRootURI || "".equals(ODTEnoviaRootURI)) {
                ODTEnoviaRootURI = "ematrix";
            }
            String serverURL = "localhost";
            if (null != ODTEnoviaServer && !"".equals(ODTEnoviaServer)) {
                serverURL = "http://" + ODTEnoviaServer + "/" + ODTEnoviaRootURI;
            }
            context = new Context(serverURL);
            context.setUser(usrName);
            context.setPassword(usrPassw);
            context.connect();
            // start(true) opens an update transaction, so the three commands below are committed
            // or rolled back together.
            context.start(true);

            String teamName = "StandardTeam";
            String standardPropertyName = "vplm_readAbility";
            String projectName = "VPLM Project Template";
            String projectTeam = "StandardTeam";
            String projectVisibility = "Visibility";
            // MQL commands
            String mqlModRolAttr = "modify role $1 property $2 value $3";
            String mqlModRolMatu = "modify role $1 maturity $2";
            String mqlModBusRol = "modify bus $1 $2 $3 $4 $5";

            String propertyValue = "";
            String maturityValue = "";
            // Only StandardReadAbility can reach the else branch, since the mode was validated
            // above.
            if (inputArgs[0].equals("StandardReadUnability")) {
                propertyValue = "Protected";
                maturityValue = "protected";
            } else { // default modifications in public state
                propertyValue = "Public";
                maturityValue = "public";
            }
            MqlUtil.mqlCommand(context, mqlModRolAttr, new String[] { teamName, standardPropertyName, propertyValue });
            MqlUtil.mqlCommand(context, mqlModRolMatu, new String[] { teamName, maturityValue });
            // Sets the Visibility attribute of the object identified by type, name and revision
            // "-" to the same Public/Protected value written to the role property.
            MqlUtil.mqlCommand(context, mqlModBusRol, new String[] { projectName, projectTeam, "-", projectVisibility,
                    propertyValue });

            System.out.println("********************************************");
            System.out.println(inputArgs[0] + " : successful");
            System.out.println("********************************************");
            // The status is set before the commit so that a launched run returns 0; a standalone
            // run exits with 0 just below.
            retour = 0;
            if (!isODTlaunch) {
                context.commit();
                System.exit(0);
            } else {
                context.abort();
            }
        } catch (Exception e) {
            // An empty sLogIn means the failure came from the connection or an MQL command rather
            // than from the argument checks, so a generic hint is printed instead of the usage
            // text.
            if ("".equals(sLogIn)) {
                System.out.println("********************************************");
                System.out.println(inputArgs[0] + " : failed");
                System.out.println(
                        inputArgs[0] + " : Check user privilege /password / DB readiness / Licences / ...");
                System.out.println(inputArgs[0] + " : You may relaunch the command");
                System.out.println("********************************************");
            } else {
                System.out.println(sLogIn);
            }

        } finally {
            try {
                // Rolls back a transaction still open after an exception, so no partial
                // modification is kept.
                if (context != null && context.isTransactionActive())
                    context.abort();
                if (!isODTlaunch)
                    System.exit(retour);
            } catch (MatrixException f) {
                if (!isODTlaunch)
                    System.exit(retour);
            }
            // Only launched runs get here, because standalone runs exit the JVM above; the result
            // is 0 on success and 1 on any failure.
            return retour;
        }
    }
}
