/*
 * Runs the CCM merge batch as a dedicated agent user, records its progress in a persistent batch
 * report, and guards against concurrent runs with one shared lock object. After switching user,
 * run creates or updates the report, parses options, then either kills the session named on the
 * lock object or takes that lock and starts the asynchronous merge engine. The lock object's
 * description holds the session id of the run that locked it, which is how a later
 * -kill_locking_session run finds the session to kill. Once the try block is entered, the finally
 * block always stamps the end time, dumps the JSON report, stores the final status, commits and
 * logs a stop audit event.
 */
package com.calnera.vplm.viper.Batch;

import com.lanvebex.i3dx.log.I3DXAuditLog;
import com.calnera.apps.domain.util.FrameworkUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.vplm.batchReport.BatchReport;
import com.calnera.vplm.batchReport.BatchReportManager;
import com.calnera.vplm.mergeAsync.MergingServicesAsync;
import com.calnera.vplm.mergeAsync.itf.CCMReportManager;
import com.calnera.vplm.viper.VIPERException;

import java.io.File;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.Environment;
import matrix.db.MQLCommand;
import matrix.db.Program;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Sets the inherited static global return code to 36 when MATRIXINSTALL is missing and to 10 when
 * the lock cannot be taken, each only if no code was set before.
 */
public class CCMBatch extends VIPERBatch {
	/**
	 * Trace logger; logError also writes to _errorLogger and to standard output.
	 */
	private static final XLogger _logger = XLoggerFactory.getXLogger("CCMTraces");
	private static final XLogger _errorLogger = XLoggerFactory.getXLogger("CCMErrors");

	private String CCMBatchRunningEnvVar = "CCMBatchRunning";

	/** The usage to display. */
	private String _usage = "Usage: VIPER -batch CCM -user username { -password password | -authenticationFile filename } -host host [-outputfile [outputfilename]] [-h|-help|-?]\n";

	// Options
	private static String outputFileParam = "-outputfile";
	/**
	 * All option names are matched case-insensitively and may appear anywhere in the argument
	 * array.
	 */
	private static String noAdminCheckParam = "-noadmincheck";
	private static String killLockingSessionParam = "-kill_locking_session";
	private static String launchTypeParam = "-launchType";

	/** The noAdminCheck flag. */
	private Boolean noAdminCheck = false;
	/** The output file. */
	private String outputFile = null;
	/** The killLockingSession flag. */
	private Boolean killLockingSession = false;
	/**
	 * Integer following -launchType; stays 0 when the option is absent or has no value.
	 */
	private int launchType = 0;

	/**
	 * Last segment of the default report path built under MATRIXINSTALL/scripts.
	 */
	private static final String DEFAULT_CCM_OUTPUT_FILE_NAME = "CCMBatchReport_";

	/**
	 * Shared with the merge engine; it collects the start and end times and the userfact counts
	 * read for the stop audit event.
	 */
	private CCMReportManager _reportManager = null;

	/**
	 * Constructor.
	 *
	 * @throws Exception Handles Batch exceptions.
	 */
	public CCMBatch() throws Exception {
		super();
		_reportManager = new CCMReportManager();
	}

	/**
	 * This method runs VIPERBatch.
	 *
	 * @throws Exception Handles all exceptions.
	 */
	@Override
	public void run(Context context, String[] args) throws Exception {

		// A failure to start a transaction is only logged, so later calls run with whatever
		// transaction state the context has.
		try {
			if (!context.isTransactionActive()) {
				context.start(true);
			}
		} catch (Exception ex) {
			_logger.info("Cannot start given context");
		}

		// Runs outside the try, so if the user switch fails no report is written and no audit
		// event is logged; everything after it runs as the agent user.
		pushCobotContext(context);

		Instant processStartTime = Instant.now();
		// 1 means success and 2 means failure; the report starts at 0, the running state, until
		// the finally block overwrites it.
		int StatusCode = 1;
		String StatusMessage = "";
		// The same fixed identifier is used for the existence check below, so every run updates
		// one report record.
		final BatchReport currentBatchReport = new BatchReport("780102030405060708090A0B0C0DEEFF", "CCM",
				_reportManager.getBatchVersion(), processStartTime, 0, context.getUser());
		// set status in running
		currentBatchReport.executionStatus(0, "");
		Map<String, Object> auditEventParameters = new HashMap<>();

		try {
			_reportManager.setBatchStartTime(processStartTime);
			// An existing report is refreshed in place; otherwise the transaction is aborted and
			// restarted so the report is created in a fresh transaction.
			if (BatchReportManager.isExisting(context, "780102030405060708090A0B0C0DEEFF")) {
				// update the report
				_logger.debug("  Updating CCM log");
				currentBatchReport.writeData(_reportManager.jsonReportBuilder());
				BatchReportManager.update(context, currentBatchReport);
			} else {
				_logger.info("  First run Creating CCM log");
				try {
					context.abort();
				} catch (Exception e) {
					_logger.info("context already aborted");
				}

				try {
					if (!context.isTransactionActive()) {
						context.start(true);
					}
				} catch (Exception e) {
					_logger.info("cannot start context");
				}

				currentBatchReport.writeData(_reportManager.jsonReportBuilder());
				// first run, create a new report
				BatchReportManager.create(context, currentBatchReport);

			}

			// The report is committed before any merge work so its running state is stored even if
			// the batch later fails; a new transaction is started for the work that follows.
			boolean commit = context.commitWithCheck();
			// commit
			if (!commit) {
				throw new VIPERException("Unable to commit report");
			} else {
				context.start(true);
			}

			// The same map is reused for the stop event, so that event carries this session id as
			// well.
			auditEventParameters.put("framecontext_id", context.getSession().getSessionId());
			I3DXAuditLog.logEvent("CCMBatch_Start", auditEventParameters);

			// parse input parameters
			if (!parseInputParams(args)) {
				// Returning here still runs the finally block, so a help request is recorded with
				// status 1.
				return;
			}

			// Construct output filename
			setOutpuFile(context);

			// Fetched before the branch because both the kill and the lock paths need it.
			BusinessObject lockObject = getOrCreateAdminObject(context);

			// In kill mode no merge runs and the lock is not taken.
			if (killLockingSession) {
				safeUnlock(context, lockObject);
			} else {

				_logger.info("Report filename: {}", _reportManager.getOutputfile());

				// lock CCMBatch
				acquireCCMBatchLock(context, lockObject);

				// Launch the merge engine
				new MergingServicesAsync(context, null, _reportManager, currentBatchReport).resolveMerge(context);

			}
		} catch (VIPERException e) {
			// Status and message are recorded before rethrowing so the finally block stores the
			// failure in the report.
			StatusCode = 2;
			StatusMessage = e.getMessage();
			_logger.catching(e);
			logError(e.getMessage());
			throw e;
		} catch (Exception e) {
			StatusCode = 2;
			StatusMessage = e.getMessage();
			_logger.catching(e);
			logError(e.getMessage());
			throw e;
		} finally {
			// A failed step may leave no active transaction, and the report update below needs
			// one.
			if (!context.isTransactionActive()) {
				context.start(true);
			}
			Instant processEndTime = Instant.now();
			_reportManager.setBatchEndTime(processEndTime);
			_logger.info("Batch procesing ended on {}", processEndTime.toString());
			_reportManager.dumpJSONReport();
			currentBatchReport.setEndDate(processEndTime);

			// A 0 here is reported as 1, so the stored status is never left at the running state.
			if (StatusCode == 0) {
				StatusCode = 1;
			}
			// set execution status
			currentBatchReport.executionStatus(StatusCode, StatusMessage);
			BatchReportManager.update(context, currentBatchReport);

			// commit
			context.commit();

			// The message is added only for failures; unprocessed counts sum invalid and
			// manual-handling userfacts.
			auditEventParameters.put("execution_status", StatusCode);
			if (StatusCode != 1) {
				auditEventParameters.put("execution_message", StatusMessage);
			}
			auditEventParameters.put("processed_userfact", _reportManager.get_Nb_Userfacts_DONE());
			auditEventParameters.put("unprocessed_userfact",
					_reportManager.get_Nb_Userfacts_Invalid() + _reportManager.get_Nb_Userfacts_ManualHandling());
			auditEventParameters.put("volumetry", currentBatchReport.getVolumetry());
			I3DXAuditLog.logEvent("CCMBatch_Stop", auditEventParameters);
		}
	}

	/**
	 * This method parses the parameters passed which are not specific to app_infra
	 *
	 * @throws VIPERException Handles all exceptions.
	 */
	private Boolean parseInputParams(String[] args) throws VIPERException {
		// With no arguments the defaults are kept and true is returned. Help takes priority over
		// every other option, and returning false makes run stop before the output file and lock
		// steps.
		_logger.info("Checking input parameters START ...");

		if (args.length > 0) {
			if (isHelpRequested(args)) {
				_logger.info("Checking input parameters END.");
				_logger.info("VIPER CCM Batch " + _usage);
				System.out.print("VIPER CCM Batch " + _usage);
				return false;
			}

			this.noAdminCheck = getNoAdminCheck(args);
			this.outputFile = getOutputFile(args);
			killLockingSession = getKillLockingSession(args);
			launchType = getLaunchType(args);

		}

		_logger.info("Checking input parameters END.");

		return true;
	}

	/**
	 * Accepts -help, -h or -? in any case and at any position.
	 */
	private boolean isHelpRequested(String[] args) {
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
	 * Presence of the option alone turns kill mode on; it takes no value.
	 */
	private Boolean getKillLockingSession(String[] args) {

		for (int i = 0; i < args.length; i++) {
			if (killLockingSessionParam.equalsIgnoreCase(args[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the argument after the option, so {"-launchType","3"} gives 3. If the option is
	 * last, 0 is returned; a non-numeric value throws NumberFormatException, which run records as
	 * status 2.
	 */
	private int getLaunchType(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (launchTypeParam.equalsIgnoreCase(args[i])) {
				// the launch type is the value following the option
				if (i < args.length - 1) {
					return Integer.parseInt(args[i + 1]);
				}
				break;
			}
		}

		return 0;
	}

	private Boolean getNoAdminCheck(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (noAdminCheckParam.equalsIgnoreCase(args[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the argument after the option; {"-outputfile","r.json"} gives "r.json", while a
	 * trailing "-outputfile" gives null, which setOutpuFile replaces with the default.
	 */
	private String getOutputFile(String[] args) {
		String result = null;
		for (int i = 0; i < args.length; i++) {
			if (outputFileParam.equalsIgnoreCase(args[i])) {
				if ((i < args.length - 1) && (args[i + 1] != null)) {
					result = args[i + 1];
				}
				break;
			}
		}

		return result;
	}

	/**
	 * Sets the report output file, using the default name when none was given.
	 *
	 * @param context the eMatrix <code>Context</code> object
	 */
	public void setOutpuFile(Context context) {

		// getDefaultOutputFileName assigns the outputFile field directly; its boolean result is
		// ignored, so on failure the null or empty name is passed on unchanged.
		if (outputFile == null || outputFile.length() == 0) {
			getDefaultOutputFileName(context);
		}

		_reportManager.setOutputfile(outputFile);
	}

	/**
	 * Gets the default outputFile.
	 *
	 * @param context the eMatrix <code>Context</code> object
	 * @return boolean
	 */
	public boolean getDefaultOutputFileName(Context context) {
		try {
			// Read through the context from the server environment, not from the local process.
			String matrixInstall = Environment.getValue(context, "MATRIXINSTALL");
			if ((matrixInstall == null) || (matrixInstall.length() <= 0)) {
				// Any earlier return code is kept; 36 is set only if none was set before.
				if (getGlobalRc() == 0)
					setGlobalRc(36);
				_logger.info("MATRIXINSTALL environment variable not found!!!");
				return false;
			} else {
				String osname = System.getProperty("os.name");

				// Both branches give the same path, e.g. MATRIXINSTALL=/opt/app on Unix gives
				// /opt/app/scripts/CCMBatchReport_.
				if (osname.indexOf("Windows") > -1) {
					outputFile = matrixInstall + File.separator + "scripts" + File.separator + DEFAULT_CCM_OUTPUT_FILE_NAME;
				} else {
					outputFile = matrixInstall + File.separator + "scripts" + File.separator
							+ DEFAULT_CCM_OUTPUT_FILE_NAME;
				}
				_logger.info("-outputFileName=" + outputFile);
			}
		} catch (MatrixException ex) {
			// On a lookup failure the trace goes to standard error and outputFile keeps its
			// previous value.
			ex.printStackTrace(System.err);
			ex.getMessage();
			return false;
		}
		return true;
	}

	/**
	 * lock to avoid concurrent instances of the CCM batch
	 */
	private void acquireCCMBatchLock(Context ctx, BusinessObject lockObject)
			throws MatrixException, TimeoutException, ExecutionException, InterruptedException, VIPERException {
		// acquire safe lock
		CompletableFuture<Void> future = CompletableFuture.runAsync(() -> safeLock(ctx, lockObject));

		// safeLock runs on another thread; lockForUpdate there blocks while another session holds
		// the lock, so a timeout after 10 seconds is taken to mean another instance is running.
		// Exceptions from safeLock arrive wrapped in ExecutionException and propagate to run.
		try {

			future.get(10, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			future.cancel(true);
			logError("CCM Batch instance is already running\n");
			if (getGlobalRc() == 0)
				setGlobalRc(10);
			// Return code 10 is set only if no earlier code exists.
			throw new VIPERException("CCM Batch instance is already running.");
		}
	}

	/**
	 * The lock object has a fixed type, name, revision, vault and policy, so every run resolves
	 * the same object. If it is missing it is created through a separate frame context whose
	 * transaction is committed and closed at once, so it exists apart from the caller's
	 * transaction; organization and project are cleared only for this create.
	 */
	private BusinessObject getOrCreateAdminObject(Context ctx) throws MatrixException {
		CreateParameters createParams = CreateParameters.getParams();
		createParams.setType("VIPERLockItem");
		createParams.setName("VIPER_CCMBatchRunning");
		createParams.setRevision("---");
		createParams.setVault("vplm");
		createParams.setPolicy("VIPERLockPolicy");
		createParams.setMajorOrder(0);

		BusinessObject lockObject = createParams.get();

		if (!lockObject.exists(ctx)) {
			Context superUserctx = ctx.getFrameContext("CCMBatchLockCreate");
			superUserctx.start(true);
			createParams.setOrganization("");
			createParams.setProject("");
			lockObject.create(superUserctx, createParams);
			superUserctx.commit();
			superUserctx.close();
		}
		return lockObject;
	}

	/**
	 * The session id is written to the description and committed in a separate frame context
	 * first, so another run can read it while this one is still waiting for the lock. The lock
	 * itself is then taken on the caller's context. MatrixException is rethrown as the unchecked
	 * VIPERException because the runAsync lambda cannot throw checked exceptions.
	 */
	private void safeLock(Context ctx, BusinessObject lockObject) {
		try {
			String currentSessionId = ctx.getSession().getSessionId();
			Context superUserctx = ctx.getFrameContext("CCMBatchLockCreate");
			superUserctx.start(true);
			lockObject.setDescription(superUserctx, currentSessionId);
			lockObject.update(superUserctx);
			superUserctx.commit();
			superUserctx.close();
			_logger.info("starting session {}", currentSessionId);
			lockObject.lockForUpdate(ctx);
		} catch (MatrixException e) {
			throw new VIPERException(e.getMessage());
		}
	}

	/**
	 * Reads the holder's session id from the lock object's description and passes it as $1 to the
	 * MQL kill command. Any MQL error text, and any other exception, ends up as a MatrixException
	 * that run records as status 2.
	 */
	private void safeUnlock(Context ctx, BusinessObject lockObject) throws MatrixException {
		String currentSessionId = lockObject.getDescription(ctx);
		String sessionId = ctx.getSession().getSessionId();
		_logger.info("Current Session is {}", sessionId);
		_logger.info("Killing session {}", currentSessionId);
		try {
			MQLCommand mql = new MQLCommand();
			String killCMD = "kill trans session $1 true";
			mql.executeCommand(ctx, killCMD, new String[] { currentSessionId });
			if (mql.getError().length() != 0) {
				throw new MatrixException(mql.getError().trim());
			}
			if (null != mql.getResult().trim()) {
				_logger.info("Successfully Killed session {}", currentSessionId);
				System.out.print("Successfully Killed session " + currentSessionId);
			} else {
				_logger.info("Cannot kill session {}", currentSessionId);
				System.out.print("Cannot kill session " + currentSessionId);
			}
		} catch (Exception e) {
			throw new MatrixException(e);
		}
		_logger.info("Killing session {}", currentSessionId);
	}

	/**
	 * This method logs the specified error sting in error log
	 *
	 * @param errorStr error to be logged
	 */
	public void logError(String errorStr) {
		// Writes to the trace log, the error log and standard output, so batch callers see the
		// message on the console.
		_logger.error(errorStr);
		_errorLogger.error(errorStr);
		System.out.print(errorStr);
	}

	/**
	 * This method logs the specified error sting and args in error log
	 *
	 * @param errorStr  error to be logged
	 * @param errorArgs arguments for the error string
	 */
	public void logError(String errorStr, String errorArgs) {
		// Both loggers format the arguments into the message, but standard output receives only
		// the unformatted message string.
		_logger.error(errorStr, errorArgs);
		_errorLogger.error(errorStr, errorArgs);
		System.out.print(errorStr);
	}

	/**
	 * Opens the emxcommonSessionInfo program, reads its code and applies FrameworkUtil.decrypt
	 * twice to get the password; any failure becomes a VIPERException.
	 */
	private static String getSuperUserPassword(Context ctx) throws VIPERException {
		String password = null;
		try {
			Program userTokenJPO = new Program("emxcommonSessionInfo", false, false, false, false);

			userTokenJPO.open(ctx);
			String code = userTokenJPO.getCode(ctx);
			userTokenJPO.close(ctx);

			code = FrameworkUtil.decrypt(code);
			password = FrameworkUtil.decrypt(code);
		} catch (Exception e) {
			throw new VIPERException("Cannot get cobot user context");
		}

		return password;
	}

	/**
	 * Resets the context to the user named by the person_UserAgentCCM schema property, keeping the
	 * current vault. Any failure, including a failed password lookup, is reported only as a
	 * generic VIPERException.
	 */
	public static void pushCobotContext(Context ctx) throws VIPERException {
		try {
			String vault = ctx.getVault().getName();
			ctx.resetContext(PropertyUtil.getSchemaProperty(ctx, "person_UserAgentCCM"), getSuperUserPassword(ctx),
					vault);
		} catch (Exception e) {
			throw new VIPERException("Cannot switch to cobot user context");
		}
	}
}
