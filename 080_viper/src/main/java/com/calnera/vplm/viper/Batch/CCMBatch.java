package com.calnera.vplm.viper.Batch;

import com.calnera.vplm.mergeAsync.MergingServicesAsync;
import com.calnera.vplm.mergeAsync.itf.CCMReportManager;
import com.calnera.vplm.viper.VIPERException;

import java.io.File;
import java.time.Instant;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.Environment;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * CCM batch: guards against concurrent runs with a locked business object, optionally checks
 * business admin rights, then resolves merges. A report is dumped at JVM shutdown.
 */
public class CCMBatch extends VIPERBatch {

	private final static XLogger _logger = XLoggerFactory.getXLogger("CCMTraces");
	private final static XLogger _errorLogger = XLoggerFactory.getXLogger("CCMErrors");

	private String CCMBatchRunningEnvVar = "CCMBatchRunning";


	/** The Batch Usage */
	private String _usage  = "Usage: VIPER -batch CCM -user username { -password password | -authenticationFile filename } -host host [-outputfile [outputfilename]] [-h|-help|-?]\n";

	private static String outputFileParam = "-outputfile";
    private static String noAdminCheckParam = "-noadmincheck";

	/* Output FileName */
	private String outputFile = null;
	private Boolean noAdminCheck = false;	

	/* Default Output FileName */
	private static final String DEFAULT_CCM_OUTPUT_FILE_NAME = "CCMBatchReport_";

	// Manages the report stats
	private CCMReportManager _reportManager = null;

	/**
	 * Constructor.
	 */
	public CCMBatch()
			throws Exception {

		super();
		// Initialize the report manager
		_reportManager = new CCMReportManager();
	}

	/**
	 * add Shutdown Hook for CCM Batch
	 */
	private void addShutdownHook() throws Exception {

		// The hook runs at System.exit, after run has returned, so the dumped report includes the
		// batch end time set in run's finally block.
		Thread thread = new Thread(() -> {

			try {
				// Dump Report to disk.
				_reportManager.dumpJSONReport();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// Add shutdown hook to dump report to disk.
		Runtime.getRuntime().addShutdownHook(thread);
	}

	/**
	 * Check if user is a business admin or not
	 */
	private void checkAdminAccess(Context context) throws MatrixException, VIPERException {

        if(!noAdminCheck) {
        	_logger.info("Checking Business role rights START ...");

        	Boolean isAdminRole = true;
        	String userName = context.getUser();
        	MQLCommand mqlCommand = new MQLCommand();
        	// The result is expected to be "TRUE" or "FALSE". Boolean.valueOf yields false for
        	// anything else, which is treated as non-admin.
        	if (!mqlCommand.executeCommand(context, "print person $1 select business dump",new String[]{userName})) {
        		MatrixException me = new MatrixException("Checking if user is a Business Admin failed: " + mqlCommand.getError());
        		logError(me.getMessage());
        		// The rc is only set when none is set yet, so the first failure's code wins. 21
        		// means the admin check failed.
        		if (getGlobalRc() == 0)
        			setGlobalRc(21);        
        		_logger.catching(me);
        		throw me;
        	}
        	isAdminRole = Boolean.valueOf(mqlCommand.getResult().trim());
        	if (!isAdminRole) {
        		logError("[Error] User does not have Business Admin role: " + mqlCommand.getError() + "\n");
        		if (getGlobalRc() == 0)
        			setGlobalRc(21);        
        		VIPERException ve = new VIPERException("User has no business admin role access.");
        		_logger.catching(ve);
        		throw ve;
        	}
        	_logger.info("Checking Business role rights END.");
        }
	}

	/**
	 * run main CCM business logic
	 */
	@Override
	public void run(Context context, String[] args) throws Exception {

		try {

			// The start time is recorded before parsing, so even a help-only run or a failed run
			// produces start and end times.
			_reportManager.setBatchStartTime(Instant.now());
			// Parse Input Params
			if (parseInputParams(args)) {

				// Set output file
				setOutpuFile(context);

				// Get Singleton instance of business object
				BusinessObject boLock = getOrCreateAdminObject(context);

				/** 
				 * Add Shutdown Hook to dump a report when batch terminates
				 */
				addShutdownHook();
                
				// Try to lock it
				acquireCCMBatchLock(context,boLock);

				// Check if user is an admin
				checkAdminAccess(context);            

				// Resolve state "Merge"
				MergingServicesAsync mergingServices = new MergingServicesAsync(context, null, _reportManager);
				mergingServices.resolveMerge(context);
			}

		} catch (VIPERException ve) {
			_logger.catching(ve);
			logError(ve.getMessage());
			throw ve;
		} catch (Exception exce) {
			_logger.catching(exce);
			logError(exce.getMessage());
			throw exce;
		} finally {
			_reportManager.setBatchEndTime(Instant.now());
		}
	}


	/**
	 * Check the Batch input Parameters
	 */
	private Boolean parseInputParams(String[] params) throws VIPERException {

		_logger.info("Checking input parameters START ...");
		
		boolean ret = true;
		// With no arguments, noAdminCheck keeps its default of false, so the admin check runs.
		if (params.length > 0) {
			// Check for help request
			if (isHelpRequested(params)) {
				ret = false;
				_logger.info("Checking input parameters END.");
				_logger.info("VIPER CCM Batch " + _usage);
				System.out.print("VIPER CCM Batch " + _usage);
				return ret;
			}
			this.noAdminCheck = getNoAdminCheck(params);
			this.outputFile = getOutputFile(params);
		}
		_logger.info("Checking input parameters END.");
		return ret;
	}


	/*
	 * It looks in control args array passed to method for "-help"  "-h"  "-?"
	 * strings. If one of these strings present in args array method returns true.
	 * If not present, method returns false.
	 */
	private boolean isHelpRequested(String[] args) {
		boolean ret = false;
		for (int i = 0; i < args.length; i++) {
			if ("-help".equalsIgnoreCase(args[i]) || "-h".equalsIgnoreCase(args[i]) || "-?".equalsIgnoreCase(args[i])) {
				ret = true;
				break;
			}
		}
		return ret;
	} /* isHelpRequested() */

	/* Return whether the no admin check flag is present. */
	private Boolean getNoAdminCheck(String[] param) {
		for (int i = 0; i < param.length; i++) {
			if (noAdminCheckParam.equalsIgnoreCase(param[i])) {
				return true;
			}
		}
		return false;
	}

	/* Return the outputFile. */
	private String getOutputFile(String[] param) {
		String outputFile = null;
		for (int i = 0; i < param.length; i++) {
			if (outputFileParam.equalsIgnoreCase(param[i])) {
				// Next param is directory and file
				if (i < param.length - 1 && param[i + 1] != null)
					outputFile = param[i+1];
				break;
			}
		}
		return outputFile;
	}

	/**
	 * Sets the report output file, falling back to the default name.
	 */
	public void setOutpuFile(Context context) {
		if (outputFile == null || outputFile.length() == 0) {
			getDefaultOutputFileName(context);
		}
		_reportManager.setOutputfile(outputFile);
	}

	/**
	 * Builds the default output file name from MATRIXINSTALL.
	 */
	public boolean getDefaultOutputFileName(Context context) {
		boolean ret = true;
		try {
			// Get $MATRIXINSTALL
			String strMxInstall = Environment.getValue(context, "MATRIXINSTALL");
			// 36 marks an unset MATRIXINSTALL. outputFile then stays null and is passed on as is.
			if (strMxInstall == null || strMxInstall.length() <= 0) {
				if (getGlobalRc() == 0)
					setGlobalRc(36);
				_logger.info("MATRIXINSTALL environment variable not found!!!");
				ret = false;
			} else {
				// Adapt filename to Operating system
				String nodeName = System.getProperty("os.name");

				if (nodeName.indexOf("Windows") > -1) {
					outputFile = strMxInstall + File.separator  + "scripts" + File.separator + DEFAULT_CCM_OUTPUT_FILE_NAME;
					_logger.info("-outputFileName=" + outputFile);
				} else {
					outputFile = strMxInstall + File.separator  + "scripts" + File.separator + DEFAULT_CCM_OUTPUT_FILE_NAME;
					_logger.info("-outputFileName=" + outputFile);
				}
			}
		} catch (matrix.util.MatrixException matrixExcep) {
			matrixExcep.printStackTrace(System.err);
			matrixExcep.getMessage();
			ret = false;
		}
		return ret;
	}

	/**
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	private void acquireCCMBatchLock(
			Context context,
			BusinessObject boLock)
					throws MatrixException, TimeoutException, ExecutionException, InterruptedException, VIPERException {

		// lockForUpdate can block while another instance holds the lock, so it runs off-thread,
		// and waiting longer than 10 seconds is taken to mean another batch is running. The
		// blocked task is not cancelled.
		CompletableFuture<Void> lockUpdateBOAsync = CompletableFuture.runAsync(() -> safeLock(context, boLock));

		try {
			// Errors thrown in safeLock reach the caller here wrapped in an ExecutionException.
			lockUpdateBOAsync.get(10, TimeUnit.SECONDS);
		} catch(TimeoutException exc) {
			logError("CCM Batch instance is already running\n");
			if (getGlobalRc() == 0)
				setGlobalRc(10);
			throw new VIPERException("CCM Batch instance is already running.");
		}
	}

	/**
	 * create BO if not exists under MQL of administration object
	 * @param context
	 * @throws MatrixException
	 */
	private BusinessObject getOrCreateAdminObject(Context context) throws MatrixException {

		/* Create Parameters */
		CreateParameters parameters = CreateParameters.getParams();
		parameters.setName("VIPER_CCMBatchRunning");

		parameters.setType("VPLMDataMigration");
		parameters.setRevision("---");
		parameters.setVault("vplm");
		parameters.setPolicy("VPLMDataMigration_Policy");
		parameters.setMajorOrder(0);

		/* Create the instance */
		matrix.db.BusinessObject boLock = parameters.get();
		// The object is created only once, in its own committed frame transaction, so it persists
		// even when the main context later aborts.
		if ( ! boLock.exists(context) ) {
			Context psContextFrame=context.getFrameContext("CCMBatchLockCreate");
			psContextFrame.start(true);
			parameters.setOrganization("");
			parameters.setProject("");
			boLock.create(psContextFrame,parameters);
			psContextFrame.commit();
			psContextFrame.close();
		}
		return boLock;
	}

	/**
	 * Writes the session id into the lock BO and locks it for update
	 * @param context
	 */
	private void safeLock(Context context ,BusinessObject boLock) {

		try {

			String threadId = context.getSession().getSessionId();

			/* Acquire a lock on the BO to prevent several instances of the batch program to run at the same time.*/
			/* Write session id in description of the BO */
			final Context psContextUpdate = context.getFrameContext("CCMBatchLockCreate");
			psContextUpdate.start(true);
			boLock.setDescription(psContextUpdate,threadId);
			boLock.update(psContextUpdate);
			psContextUpdate.commit();
			psContextUpdate.close();

			/* Lock BO for update */
			_logger.info("starting session {}" , threadId);
			// The lock is taken on the main context, so it is held until closeAll aborts and shuts
			// that context down.
			boLock.lockForUpdate(context);
		} catch(MatrixException  me) {
			// Wrapped so the lambda can rethrow it, which requires VIPERException to be unchecked.
			throw new VIPERException(me.getMessage());
		}
	}

	/**
	 * Each message is written three times: to the trace log, to the error log and to stdout.
	 */
	public void logError(String errMsg) {
		_logger.error(errMsg);
		_errorLogger.error(errMsg);
		System.out.print(errMsg);
	}

	public void logError(String errMsg, String CCMObjName) {
		_logger.error(errMsg, CCMObjName);
		_errorLogger.error(errMsg, CCMObjName);
		System.out.print(errMsg);
	}

}
