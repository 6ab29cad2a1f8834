/*
 * Base class for SIDL stream commands: execute opens the request and response streams, wraps them
 * in tracing stream objects that receive the isScrambling flag, and hands them to mainRun, which
 * brackets the subclass's run with a profiler marker tagged with the session user. OnBrokenPipe
 * rolls back the database transaction of a dropped client by killing it from an anonymous context,
 * unless an environment variable disables this when the class loads. Subclasses can call
 * initRPEValues before their work and cleanRPEValues after it to publish the command name and
 * authoring mode on the context, and FillEventMap builds audit data.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.enoperformanceprobes.pcsprofilermarker.PCSProfilerMarker;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlStreamProcessor;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATSidlException;
import com.lanvebex.vplm.util.PLMStatisticImpl;
import com.lanvebex.vplm.util.itf.CATIPLMStatistic;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.session.VPLMContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class SuperProcessor extends SidlProcessor implements CATISidlStreamProcessor {
	
	public static final XLogger _LOG_            = XLoggerFactory.getXLogger(SuperProcessor.class);
	
	public static final String COMMANDNAME_RPE_VARNAME = "IPMLCommandName";

	protected enum AutoringMode{DEFAULT,IMPORT}
	
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
	
	/**
	 * Read once for the whole class in the static block; it starts as true, so a failure while
	 * reading the environment leaves the kill enabled.
	 */
	private static boolean _isKillOnBrokenPipe = true;
	static {
		try {
			// Only the presence of the variable matters; any value disables the kill.
			if ( Sys.getEnv("MX_NOKILLONBROKENPIPE") != null ) {
				_isKillOnBrokenPipe = false;
				_LOG_.info("KillOnBrokenPipe deactivated. MX_NOKILLONBROKENPIPE env variable is set");
			}else {
				_isKillOnBrokenPipe = true;
			}
		}catch (Exception e) {
			_LOG_.catching(e);
			_LOG_.error("Error static initialization of KillOnBrokenPipe");
		}
	}
	
	public void OnBrokenPipe(CATISidlRequest isir) throws Exception {
		CATIPLMStatistic statistic = null;
		long threadId = Thread.currentThread().getId();
		try {
			// The statistic event is ended in the finally block on every return path, including
			// the early exits below.
			statistic = new PLMStatisticImpl("OnBrokenPipe", this, isir.getSession());
			statistic.beginEvent();
			//	global variable so we can turn off the kill trans
			//	according an environment variable.
			if (false == _isKillOnBrokenPipe) {
				return;
			}
			
			if ( null == isir ) {
				return;
			}
			_LOG_.info("OnBrokenPipe tid="+threadId+" msg=called by SIDL");
			Object httpsvtreq = null;

			//	**************************************************
			//	if we are called by SIDL we must recover mx
			//	transaction and context to perform our
			//	rollback(operation kill trans)
			//	**************************************************
			Context mainContext       = (Context) isir.getDTMObjectInTable("CTX");
			// The request table entry CTX holds the database context of the broken call; without
			// it there is no session to kill.
			if (null == mainContext ) {
				_LOG_.error("OnBrokenPipe tid="+threadId+" msg=Error main context null found in request table");
				return;
			}
			// The kill targets this session ID rather than a context object, which is what lets a
			// separate anonymous context end this session's transaction.
			String         mxSessionID  = mainContext.getSession().getSessionId();
			_LOG_.info("OnBrokenPipe tid="+threadId+" msg=mxSessionId="+mxSessionID);
			if (null == mxSessionID) {
				_LOG_.error("OnBrokenPipe tid="+threadId+" msg=Error mxSessionId is null");
				return;
			}
			
			//use anonymous context to kill transaction
			//which context died  with it.
			Context killTransCtx = ContextUtil.getAnonymousContext();
			if (null !=  killTransCtx) {
				try {
					MQLCommand cmdMQL = new MQLCommand();
					String     resMQL ;
					try {
						// Push before open and close before pop, so the context stack is restored
						// even when the command fails.
						ContextUtil.pushContext(killTransCtx);
						cmdMQL.open(killTransCtx);
						// The $1 placeholder passes the session ID as a bound argument instead of
						// splicing it into the command text.
						cmdMQL.executeCommand(killTransCtx, "kill trans session $1 true", new String[] { mxSessionID } );
						// A non-empty error string means failure; it becomes a MatrixException
						// that is only logged below, so a failed kill is never thrown out of
						// OnBrokenPipe.
						if (cmdMQL.getError().length() == 0) {
							resMQL = cmdMQL.getResult();
							resMQL = resMQL.trim();
						} else {
							throw new MatrixException(cmdMQL.getError().trim());
						}
					}finally {
						cmdMQL.close(killTransCtx);
						ContextUtil.popContext(killTransCtx);
					}
					if (null != resMQL) {
						_LOG_.info("OnBrokenPipe tid="+threadId+" msg=kill trans session true result:"+resMQL);
					}else {
						_LOG_.info("OnBrokenPipe tid="+threadId+" msg=kill trans session true result null");
					}
				}catch (MatrixException me) {
					_LOG_.error("OnBrokenPipe tid={} msg=kill trans session true:{} failed. Error message:{}", threadId, mxSessionID, me.getMessage());
				}
			}else {
				_LOG_.error("OnBrokenPipe tid="+threadId+" msg=Error current context null ");
			}
			
		}finally {
			if(statistic != null)
				statistic.endEvent();
		}
	}

	private static int cmp=0;
	/**
	 * Returns a running number starting at 0 and incremented on each call; synchronized so
	 * concurrent callers never get the same value, and it wraps to negative after
	 * Integer.MAX_VALUE calls.
	 */
	public static synchronized int getProcNbr() {
		return  ( cmp++);
	}
		

	//	opens the SIDL streams of the request and response
	//	and runs the command on their wrapped forms.
	@Override
	public final void execute(VPLMContext vicCtx, CATISidlRequest creq, CATISidlResponse cres) throws Exception {
		CATISidlInputStream ipv6     = creq.getInputStream();
		CATISidlOutputStream outv6    = cres.getOutputStream();
		CATISidlSession session =  creq.getSession();
		try {
			ipv6.open();
			outv6.open();
		// the following method should still be called 
		// for beginning and terminating the events
			sidlStreamTrace sst = new sidlStreamTrace(this.getClass().getName(), vicCtx._Ctx);
			// Input and output share one trace object, so both directions are reported under this
			// class name.
			mainRun(vicCtx, session, new sidlInputStream(ipv6, sst, vicCtx, isScrambling()), new sidlOutputStream(outv6, sst, vicCtx, isScrambling()));
		}catch (CATSidlException catsidlexp){
			_LOG_.catching(catsidlexp);
			throw catsidlexp;
		}catch (Exception sysexp){
			_LOG_.catching(sysexp);
			throw new CATSidlException(sysexp, "SuperProcessor", "SuperProcessor_00001");
		}finally {
			// Each stream is closed in its own try so a failure closing the input still lets the
			// output close; close errors are only logged and never replace the exception from the
			// body.
			try {
				ipv6.close();
			}catch(Exception exxx) {
				_LOG_.catching(exxx);
			}
			try {
				outv6.close();
			}catch(Exception exyyy) {
				_LOG_.catching(exyyy);
			}
		}
	}
	
	public void mainRun(VPLMContext vicCtx, CATISidlSession session, InputStream ipv6, OutputStream outv6) throws Exception {
		String serviceName = getClass().getName();
		// Keeps only the simple class name, e.g.
		// com.calnera.vplm.corecommands.SwitchContextProcessor gives SwitchContextProcessor; for a
		// class with no package lastIndexOf returns -1, so the +1 keeps the whole name.
		serviceName = serviceName.substring(serviceName.lastIndexOf(".") + 1);

		try{
			PCSProfilerMarker.start(serviceName);
			this.run(vicCtx, session, ipv6, outv6);
		}finally{
			// The user attribute is recorded even when run throws, and stays null when there is no
			// context or session.
			String userName = null;
			if(vicCtx != null && vicCtx._VPLMSession != null)
				userName = vicCtx._VPLMSession.get("user");
			PCSProfilerMarker.addStepData(serviceName, PCSProfilerMarker.createStepData().addStrStepAttribute("User", userName));
			PCSProfilerMarker.stop(serviceName);
		}
	}
	
	//	must be implemented:
	//  read the arguments from the input stream,
	//  write the results to the output stream
	public abstract void run(VPLMContext vicCtx, CATISidlSession session, InputStream ipv6, OutputStream outv6) throws Exception;
	
	/**
	 * Return a boolean that indicates if the SIDL streams of the command are scrambled.
	 * @return true
	 */
	public boolean isScrambling() throws Exception { return true; }
	
	
	//	each subclass has a name for software identification
	public String getName() { return "Undefined"; }
	
	// sets the global MQL variable
	//	IPMLCommandName to the command name, and the authoring mode.
	protected final void initRPEValues(Context ematrixContext) throws MatrixException {
		// A null context makes this a no-op, as in cleanRPEValues.
		if ( null == ematrixContext) {
			return;
		}
	    MQLCommand mqlImportCommand = new MQLCommand();
	    // The variable is global to the MQL session, so it stays set until cleanRPEValues unsets
	    // it; getName returns Undefined unless a subclass overrides it.
	    mqlImportCommand.executeCommand(ematrixContext, "set env global $1 $2", new String[] { COMMANDNAME_RPE_VARNAME, getName() } );		       
	    if (mqlImportCommand.getError().length() != 0) {
	    	throw new MatrixException(mqlImportCommand.getError().trim());
	    }
	    // The custom data is only set when the MQL command succeeded, since an error throws first.
	    ematrixContext.setCustomData("authoring_mode", getAuthoringMode());
	}
	
		
	/**
	 * Subclasses override this to report another mode, e.g. AutoringMode.IMPORT.toString().
	 */
	protected String getAuthoringMode(){
		return AutoringMode.DEFAULT.toString();
	}
	
	//	unsets the variable and restores the default authoring mode.
	protected final void cleanRPEValues(Context ematrixContext) throws MatrixException {
		if ( null == ematrixContext) {
			return;
		}
		MQLCommand mqlImportCommand = new MQLCommand();
	    mqlImportCommand.executeCommand(ematrixContext, "unset env global $1", new String[] { COMMANDNAME_RPE_VARNAME } );     		
	    if (mqlImportCommand.getError().length() != 0) {
	    	throw new MatrixException(mqlImportCommand.getError().trim());
	    }
	    // Resets to DEFAULT whatever getAuthoringMode returned at init.
	    ematrixContext.setCustomData("authoring_mode", AutoringMode.DEFAULT.toString());
	}

	//	builds the audit event: the context parameters, the module name
	//	and, on failure, the exception class and message.
	protected Map<String, Object> FillEventMap(Throwable e, String moduleName, Map<String, Object> contextParams) {
		Map<String, Object> eventMap = new HashMap<String, Object>();
		if (contextParams != null) {
			eventMap.putAll(contextParams);
		}
		// The module and exception keys are written after the context parameters, so they
		// overwrite any same-named entries from contextParams.
		eventMap.put("module_name", moduleName);
		// With a null throwable the map holds no exception keys.
		if (e != null) {
			eventMap.put("exception", e.getClass().getName());
			eventMap.put("exception_message", e.getMessage());
		}
		return eventMap;
	}
}
