/*
 * Command-line entry point that splits the arguments into its own connection options and the
 * arguments passed on to a batch, connects to the database and runs the batch chosen by -batch,
 * where "CCM" is the only name accepted. Connection options are stored in the static
 * viperParameters map by extractViperParametersAndReturnBatchParameters, so that call must come
 * before DBConnect, which reads them back. The return code lives in the static RC field, read and
 * written through getGlobalRc and setGlobalRc. Whatever happens, main closes the context in its
 * finally block and then exits the JVM with RC.
 */
package com.calnera.vplm.viper;

import com.lanvebex.vplmsecurity.util.PLMUtil;
import com.calnera.vplm.viper.Batch.CCMBatch;
import com.calnera.vplm.viper.Batch.VIPERBatch;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class VIPER {

    private final static XLogger _logger = XLoggerFactory.getXLogger("viper");

    /** The Matrix Database Context. */
    private static Context context = null;

    /** Command line Parameters for Batch */
    private static String batchParam = "-batch";
    private static String userParam = "-user";
    private static String passwordParam = "-password";
    private static String securityContextParam = "-securityContext";
    private static String authenticationFileParam = "-authenticationfile";
    private static String hostParam = "-host";

    /** The Batch Usage */
    private static String _usage  = "Usage: VIPER -batch batch_name [-arg_name [arg_value]...] [-h|-help|-?]\n";

    /* Runner */
    private static VIPERBatch batchPGM = null;

    /**
     * Keys are the option strings exactly as typed, because the set lookup is case-sensitive:
     * "-User bob" is not treated as a connection option and goes to the batch instead.
     */
    private static Map<String, String> viperParameters = new HashMap<String, String>();

    /* Return code */
    private static int RC = 0;

    /**
     * @param args arguments to VIPER program.
     * @throws Exception
     */
    public static void main(String[] args) throws Exception,  IOException {
        try {
            String[] batchArgs = extractViperParametersAndReturnBatchParameters(Arrays.asList(args));

            String batchName = viperParameters.get(batchParam);
            if (batchName != null && batchName.length() > 0) {
                // Connecting happens only after a batch name is found, so the help and
                // missing-batch paths never touch the database.
                DBConnect();
                switch (batchName) {
                case "CCM":
                    batchPGM = new CCMBatch();
                    batchPGM.run(context, batchArgs);
                    break;
                default:
                    _logger.error("[Error] Unknown batch program : " + batchName + "\n");
                    System.out.print("[Error] Unknown batch program : " + batchName + "\n");                    
                    _logger.error("VIPER Infra " + _usage);
                    System.out.print("VIPER Infra " + _usage);                    
                    RC = 10;
                }
            } else {
                // Help is checked only when -batch is absent; with -batch present, "-h" is passed
                // through to the batch, and CCMBatch prints its own usage for it.
                if (isHelpRequested(args)) {
                    _logger.info("VIPER Infra " + _usage);
                    System.out.print("VIPER Infra " + _usage);
                } else {
                    _logger.error("[Error] Missing -batch parameter.\n");
                    System.out.print("[Error] Missing -batch parameter.\n");                    
                    _logger.error("VIPER Infra " + _usage);
                    System.out.print("VIPER Infra " + _usage);
                    RC = 33;
                    
                }
            }
        } catch (VIPERException ce) {
            // A code already set, for example 19 from DBConnect or 8 from checkAuthenticationFile,
            // is kept; only a still-zero RC becomes 10.
            if (RC == 0)
                RC = 10;
            _logger.catching(ce);
        } catch (Exception e) {
            if (RC == 0)
                RC = 10;
            _logger.catching(e);
        } finally {
            // Runs on every path, so an open transaction is aborted and the session shut down
            // before System.exit.
            closeAll();
            if (batchPGM != null && VIPERBatch.getGlobalRc() != 0) {
                // Once a batch was created, its non-zero global rc overrides the local codes set in
                // the catch blocks above.
                RC = VIPERBatch.getGlobalRc();
            }
            _logger.info("VIPER rc={}", RC);
        }
        System.exit(RC);
    }

    private static String[] extractViperParametersAndReturnBatchParameters(List<String> args) {

        List<String> batchArgsList = new ArrayList<>();
        Set<String> viperArgs = new HashSet<>();

        viperArgs.add(batchParam);
        viperArgs.add(userParam);
        viperArgs.add(passwordParam);
        viperArgs.add(securityContextParam);
        viperArgs.add(authenticationFileParam);
        viperArgs.add(hostParam);

        int numViperArgs = 0;

        int iter = 0;
        // Each recognised option consumes the following argument as its value. If such an option
        // is the last argument, args.get throws IndexOutOfBoundsException, which main catches and
        // turns into RC 10.
        while (iter < args.size()) {
            String ithArg = args.get(iter);
            if (viperArgs.contains(ithArg)) {
                iter++;
                String parameterValue = args.get(iter);
                viperParameters.put(ithArg, parameterValue);
            } else {
                numViperArgs++;
                batchArgsList.add(ithArg);
            }
            iter++;
        }
        // numViperArgs counts the arguments that go to the batch, so the array is sized exactly.
        // Example: "-batch CCM -user u -outputfile f" stores -batch=CCM and -user=u, and returns
        // ["-outputfile", "f"].
        return batchArgsList.toArray(new String[numViperArgs]);
    }

    /*
     * Checks if authentication file is available and readable.
     * It does not check file contents.
     */
    private static void checkAuthenticationFile() throws VIPERException {
        try {
            // The file is opened only to prove it exists and is readable, then closed at once. Any
            // IOException becomes RC 8, unless a code is already set, and a VIPERException.
            BufferedReader  reader = new BufferedReader(new FileReader(viperParameters.get(authenticationFileParam)));
            reader.close();
        } catch (IOException ioe) {
            if (getGlobalRc() == 0)
                setGlobalRc(8);
            _logger.catching(ioe);
            throw new VIPERException(ioe.getMessage());
        }
    }

    private static boolean isHelpRequested(String[] args) {

        boolean ret = false;
        for (int i = 0; i < args.length; i++) {
            if ("-help".equalsIgnoreCase(args[i]) || "-h".equalsIgnoreCase(args[i]) || "-?".equalsIgnoreCase(args[i])) {
                ret = true;
                break;
            }
        }
        return ret;
    } /* isHelpRequested() */

    /**
     * Main VIPER Database Connect method
     * @throws Exception
     */
    public static void DBConnect() throws Exception {

        String user = viperParameters.get(userParam);
        String password = viperParameters.get(passwordParam);
        String securityContext = viperParameters.get(securityContextParam);
        String authenticationFile = viperParameters.get(authenticationFileParam);
        String host = viperParameters.get(hostParam);


        context = new Context(host);
        context.setUser(user);

        String role = PLMUtil.ContextToM1Role(securityContext);
        context.setRole(role);

        // A non-empty authentication file takes precedence, and in that case the -password value
        // is ignored.
        if (null != authenticationFile && authenticationFile.length() > 0) {

            checkAuthenticationFile();
            context.connect(authenticationFile);

        } else {
            context.setPassword(password);
            context.connect();
        }

        // A context that connected but fails checkContext is rejected with RC 19 before any batch
        // work starts.
        if ( false == context.checkContext() ) {
            if (getGlobalRc() == 0)
                setGlobalRc(19);
            VIPERException ve = new VIPERException("Context not usable");
            _logger.catching(ve);
            throw ve;
        }
        // Starts a transaction on the context; closeAll later aborts it, so work left uncommitted
        // in it is rolled back.
        context.start(true);        
    }

    /**
     * Terminates the VIPER framework by terminating the MetaData Database
     * connection.
     *
     * @throws VIPERException Indicates the exceptional condition
     */
    public static void closeAll() throws VIPERException {
        try {
            if (null != context) {
                // Abort comes before shutdown so the transaction opened in DBConnect is closed
                // first. Setting context to null makes a second call do nothing.
                context.abort();
                context.shutdown();
                context = null;
            }
        } catch (MatrixException me) {
            _logger.catching(me);
            throw new VIPERException(me.getMessage());
        }

    }

    /**
     * Returns the process-wide code that main passes to System.exit.
     */
    public static int getGlobalRc() {
        return RC;
    }
    
    public static void setGlobalRc(int RC_) {
        RC = RC_;
    }    

}
