/*
 * Runs a named batch program from the command line. Arguments are split into launcher options
 * (batch name, credentials, host) and pass-through batch arguments. A database context is opened
 * with those options, the chosen batch runs on it, and the context is closed before the process
 * exits with a return code. The static fields are shared state: viperParameters must be filled
 * before DBConnect reads it, context lives from DBConnect until closeAll, and RC collects the exit
 * code, which a batch's own nonzero code can replace at the end.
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
	private static final XLogger _logger = XLoggerFactory.getXLogger("viper");

	private static Context context = null;
	private static String batchParam = "-batch";
	private static String userParam = "-user";
	private static String passwordParam = "-password";
	private static String securityContextParam = "-securityContext";
	private static String authenticationFileParam = "-authenticationFile";
	private static String hostParam = "-host";
	private static String _usage = "Usage: VIPER -batch batch_name [-arg_name [arg_value]...] [-h|-help|-?]\n";

	private static VIPERBatch batchPGM = null;
	private static Map<String, String> viperParameters = new HashMap<>();
	/**
	 * Process exit code, where 0 means success. The catch blocks, checkAuthenticationFile and
	 * DBConnect only set it while it is still 0, so an earlier failure code is kept.
	 */
	private static int RC = 0;

	/**
	 * Main method of VIPER.
	 * 
	 * @param args
	 *            the command-line arguments
	 * @throws Exception
	 * @throws IOException
	 */
	public static void main(String[] args) throws Exception, IOException {

		try {
			String[] batchArgs = extractViperParametersAndReturnBatchParameters(Arrays.asList(args));

			// check if batch provided
			String batch = viperParameters.get(batchParam);
			// An absent or empty -batch value prints help with rc 0 if -h, -help or -? appears
			// anywhere in the raw arguments. Otherwise it is an error with rc 33.
			if (null == batch || 0 >= batch.length()) {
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

			} else {

				// establish DB connection
				DBConnect();

				// launch batch
				switch (batch) {
					case "CCM":
						batchPGM = new CCMBatch();
						break;
					default:
						_logger.error("[Error] Unknown batch program : " + batch + "\n");
						System.out.print("[Error] Unknown batch program : " + batch + "\n");
						_logger.error("VIPER Infra " + _usage);
						System.out.print("VIPER Infra " + _usage);
						RC = 10;
						break;

				}
				// batchPGM stays null for an unknown batch, so nothing runs and rc stays 10.
				if (null != batchPGM) {
					batchPGM.run(context, batchArgs);
				}

			}

		} catch (VIPERException ex) {
			// Keeps a code already set, such as 8 or 19 from DBConnect, and falls back to 10
			// otherwise.
			if (RC == 0)
				RC = 10;
			_logger.catching(ex);
		} catch (Exception e) {
			if (RC == 0)
				RC = 10;
			_logger.catching(e);
		} finally {
			closeAll();
			// A nonzero code held by the batch framework replaces VIPER's own code, but only when
			// a batch object was created.
			if (null != batchPGM && 0 != VIPERBatch.getGlobalRc()) {
				RC = VIPERBatch.getGlobalRc();
			}

			_logger.info("VIPER rc={}", RC);
		}
		System.exit(RC);
		return;

	}

	private static String[] extractViperParametersAndReturnBatchParameters(List<String> args) {
		List<String> batchArgs = new ArrayList<>();
		Set<String> viperArgNames = new HashSet<>();
		viperArgNames.add(batchParam);
		viperArgNames.add(userParam);
		viperArgNames.add(passwordParam);
		viperArgNames.add(securityContextParam);
		viperArgNames.add(authenticationFileParam);
		viperArgNames.add(hostParam);

		int argSize = 0;

		for (int i = 0; i < args.size(); i++) {
			String arg = args.get(i);
			// Each launcher option takes the next argument as its value, and a repeated option
			// keeps its last value. An option given as the final argument makes args.get(++i)
			// throw, which main turns into rc 10.
			if (viperArgNames.contains(arg)) {
				String value = args.get(++i);
				viperParameters.put(arg, value);
			} else {
				argSize++;
				// All other arguments, including help flags, go to the batch in their original
				// order. For example, -batch CCM -x 1 -user u yields [-x, 1].
				batchArgs.add(arg);
			}
		}

		return batchArgs.toArray(new String[argSize]);
	}

	private static void checkAuthenticationFile() throws VIPERException {
		try {
			// The file is opened and closed at once only to prove it can be read before the
			// connection uses it. A failure sets rc 8 if no code is set yet.
			BufferedReader authenticationFileReader = new BufferedReader(
					new FileReader(viperParameters.get(authenticationFileParam)));
			authenticationFileReader.close();
		} catch (IOException ioe) {
			if (getGlobalRc() == 0)
				setGlobalRc(8);
			_logger.catching(ioe);
			throw new VIPERException(ioe.getMessage());
		}
	}

	private static boolean isHelpRequested(String[] args) {
		boolean isHelpRequested = false;

		for (int i = 0; i < args.length; i++) {
			if ("-help".equalsIgnoreCase(args[i]) || "-h".equalsIgnoreCase(args[i])
					|| "-?".equalsIgnoreCase(args[i])) {
				isHelpRequested = true;
				break;
			}
		}

		return isHelpRequested;
	}

	/**
	 * Database connection method
	 * 
	 * @throws Exception
	 */
	public static void DBConnect() throws Exception {

		String user = viperParameters.get(userParam);
		String password = viperParameters.get(passwordParam);
		String securityContext = viperParameters.get(securityContextParam);
		String authenticationFile = viperParameters.get(authenticationFileParam);
		String host = viperParameters.get(hostParam);

		// Connection of the ematrix context
		context = new Context(host);
		context.setUser(user);

		String role = PLMUtil.ContextToM1Role(securityContext);
		context.setRole(role);

		// A non-empty authentication file takes precedence, and the -password value is then
		// ignored.
		if (null != authenticationFile && authenticationFile.length() > 0) {
			checkAuthenticationFile();
			context.connect(authenticationFile);
		} else {
			context.setPassword(password);
			context.connect();
		}

		// A connected but unusable context gives rc 19 unless an earlier code exists.
		if (false == context.checkContext()) {
			if (getGlobalRc() == 0)
				setGlobalRc(19);
			VIPERException e = new VIPERException("Context not usable");
			_logger.catching(e);
			throw e;
		}

		// Starts a transaction on the context, which closeAll aborts if it is still active at
		// shutdown.
		context.start(true);
	}

	public static void closeAll() throws VIPERException {
		try {
			// Does nothing when no context was created, and resetting context to null makes a
			// second call do nothing.
			if (null != context) {
				if (context.isTransactionActive()) {
					context.abort();
				}
				context.shutdown();
				context = null;
			}
		} catch (MatrixException e1) {
			_logger.catching(e1);
			throw new VIPERException(e1.getMessage());
		}
	}

	public static int getGlobalRc() {
		return RC;
	}

	public static void setGlobalRc(int globalRc) {
		RC = globalRc;
	}

}
