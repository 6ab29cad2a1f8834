/*
 * Runs one PLMQL edit command inside a database transaction. run works out the trigger and history
 * flags from per-command defaults and environment overrides, and applies custom data, transaction
 * parameters and listeners taken from the session's customheader. It then opens the transaction,
 * lets the subclass's parser read the input, and commits or aborts. Failures are routed into the
 * parser's ErrorManager. Custom elements are removed in a finally block, and client tasks are
 * flushed into the error log at the end. Subclasses provide only newEditParser and getName.
 */
package com.calnera.vplm.corecommands;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlRequest;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlSession;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.jsystem.util.Sys;
import com.calnera.plmql.cmd.ErrorManager;
import com.calnera.plmql.cmd.PLMID;
import com.calnera.plmql.cmd.VPLMAbortException;
import com.calnera.plmql.cmd.stream.PLMDataSetWriter;
import com.calnera.plmql.parser.origin.EditParser;
import com.calnera.vplm.session.VPLMContext;
import com.calnera.vplm.session.VPLMSession;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonReaderFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.TransactionListener;
import matrix.db.TransactionParameters;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public abstract class BaseEditProcessor extends BaseProcessor {

	private static final XLogger _LOG_ = XLoggerFactory.getXLogger(BaseEditProcessor.class);


	/**
	 * Column indexes into each Boolean[] row of _defaultValues: 0 is triggers, 1 is history and 2
	 * is always-use-defaults; getValue uses them as its type argument.
	 */
	private static int _TRIGGERS_ = 0;

	private static int _HISTORY_ = 1;

	private static int _ALWAYS_DEFAULT_ = 2;

	private static Boolean _ON_ = Boolean.TRUE;

	private static Boolean _OFF_ = Boolean.FALSE;

	/**
	 * Keyed by the name getProcessor derives, so AutoNameProcessor looks up "AutoName". A
	 * processor missing from the map gets true in every column from getValue: triggers and history
	 * are on, and environment overrides are ignored.
	 */
	private static final Map<String, Boolean[]> _defaultValues;

	// Per processor defaults: { triggers, history, always use defaults }
	static {
		Map<String, Boolean[]> values = new HashMap<>();

		values.put("AutoName", new Boolean[] { _ON_, _ON_, Boolean.FALSE });
		values.put("LockUnlock", new Boolean[] { _ON_, _ON_, Boolean.FALSE });
		values.put("Maturity", new Boolean[] { _ON_, _ON_, Boolean.FALSE });
		values.put("NewVersion", new Boolean[] { _ON_, _ON_, Boolean.FALSE });
		values.put("DeleteReference", new Boolean[] { _ON_, _ON_, Boolean.FALSE });
		values.put("StatelessSave", new Boolean[] { _ON_, _ON_, Boolean.FALSE });
		values.put("CheckEdit", new Boolean[] { _ON_, _ON_, Boolean.FALSE });
		values.put("Clone", new Boolean[] { _ON_, _ON_, Boolean.FALSE });
		values.put("Request", new Boolean[] { _ON_, _ON_, Boolean.FALSE });

		// These commands start with triggers off and history on; because the third column is
		// false, VPM_TRIGGERS=ON can still switch their triggers on.
		values.put("Check", new Boolean[] { _OFF_, _ON_, Boolean.FALSE });
		values.put("ChangeControl", new Boolean[] { _OFF_, _ON_, Boolean.FALSE });
		values.put("Import", new Boolean[] { _OFF_, _ON_, Boolean.FALSE });
		values.put("Refresh", new Boolean[] { _OFF_, _ON_, Boolean.FALSE });
		values.put("Workspace", new Boolean[] { _OFF_, _ON_, Boolean.FALSE });

		// The table is static and shared by all instances, so it is made read-only once the class
		// is initialised.
		_defaultValues = Collections.unmodifiableMap(values);
	}

	/**
	 * Shared by all requests; a null config gives default reader settings. setCustomizedElements
	 * uses it to parse the customheader JSON.
	 */
	private static final JsonReaderFactory JSON_READER_FACTORY = Json.createReaderFactory(null);

	/**
	 * Called once per run through buildEditParser; the parser is then given the context, output
	 * stream and the same TransactionParameters before parse is called.
	 */
	protected abstract EditParser newEditParser(InputStream stream, String encoding);

	/**
	 * These are final and throw because run in this class opens and closes the transaction itself,
	 * so subclasses cannot fall back to the BaseProcessor start/execute/end path.
	 */
	@Override
	protected final void startTransaction(Context context) {
		throw new RuntimeException("Mustn't be called!");
	}

	@Override
	protected final void endTransaction(Context context) {
		throw new RuntimeException("Mustn't be called!");
	}

	@Override
	public final void execute(Context ctx, CATISidlSession session, InputStream is, OutputStream os) {
		throw new RuntimeException("Mustn't be called!");
	}

	/**
	 * Order matters: the session is checked, the flags are computed and the custom elements
	 * applied before ctx.start, so the custom transaction parameters are already in tp when the
	 * transaction opens.
	 */
	@Override
	public void run(VPLMContext context, CATISidlSession session, InputStream is, OutputStream os) throws Exception {
		Context ctx = context._Ctx;
		VPLMSession vplmSession = getSession(context);

		boolean isHistoryON = isVariableActive(_HISTORY_, "VPM_HISTORY");
		boolean isTriggersON = isVariableActive(_TRIGGERS_, "VPM_TRIGGERS");
		// Comes from the keepmodified session value through Boolean.parseBoolean, so only "true"
		// in any letter case enables it.
		boolean keepModified = isKeepModifiedActive(vplmSession);

		TransactionParameters tp = new TransactionParameters();
		tp.setUpdate(true);
		tp.setHistoryOff(!isHistoryON);
		tp.setTriggerOff(!isTriggersON);
		tp.setDNCMD(keepModified);

		Map<String, String> customData = new HashMap<>();
		Map<String, String> customtransactionparams = new HashMap<>();
		Map<TransactionListener, String> customListeners = new HashMap<>();

		// Fills the three maps from the customheader session value; customData and customListeners
		// are kept so the finally block can undo exactly what was applied to the Context.
		setCustomizedElements(context, customData, customtransactionparams, customListeners);
		customtransactionparams.forEach(tp::addData);

		// Import, and StatelessSave subclasses other than Check, do not start a transaction here;
		// CheckProcessor extends StatelessSaveProcessor but still starts one because of the second
		// test.
		boolean isImport = this instanceof ImportProcessor;
		boolean transactionnotneeded = this instanceof StatelessSaveProcessor && !(this instanceof CheckProcessor);
		if (!isImport && !transactionnotneeded) {
			// When the session asks for all triggers off, start runs under the user agent context
			// pushed by PLMSecurityManager; the finally pops it even if start throws.
			if ("TRUE".equalsIgnoreCase(vplmSession.get("alltriggersoff"))) {
				tp.setAllTriggersOff(true);

				PLMSecurityManager securityManager = new PLMSecurityManager(ctx);
				try {
					securityManager.pushUserAgentContext();
					ctx.start(tp);
				} finally {
					securityManager.popUserAgentContext();
				}
			} else {
				tp.setAllTriggersOff(false);
				ctx.start(tp);
			}
		}
		_LOG_.info(
		    "TransactionParameters: Update = {} - Cestamp = {} - HistoryOff = {} - TriggerOff = {} - AllTriggersOff = {} - Data = {}",
		    tp.getUpdate(),
		    tp.getCeStamp(),
		    tp.getHistoryOff(),
		    tp.getTriggerOff(),
		    tp.getAllTriggersOff(),
		    tp.getData()
		);

		// RPE values are set once the transaction is open and cleared only after errors have been
		// processed.
		initRPEValues(ctx);

		CATISidlRequest request = context._request;
		// With no request object, the context is not published to the request table.
		if (null != request) {
			request.setDTMObjectInTable("CTX", ctx);
		}

		EditParser editParser = buildEditParser(is, "UTF8", ctx, os, tp);

		try {
			boolean result = editParser.parse();
			ErrorManager errorManager = editParser.getErrorManager();
			// Commits only when parse returned true and no ErrorManager reports an aborted
			// transaction. A false from commitWithCheck is turned into a MatrixException, which
			// the catch below turns into an abort plus a posted error.
			if (result && (errorManager == null || !errorManager.isTransactionAborted())) {
				if (!ctx.commitWithCheck()) {
					_LOG_.error("BaseEditProcessor: Commit transaction failed");
					throw new MatrixException("Transaction aborted unexpectedly");
				}
			} else {
				ctx.abort();
			}
		} catch (Exception e) {
			_LOG_.error("BaseEditProcessor: Exception detected: {}", e);
			secureTransactionAbort(ctx);
			secureErrorProcess(context, editParser.getErrorManager(), e);
		} finally {
			// Runs on success and on failure, so custom data and listeners registered on the
			// Context do not stay on it after this command.
			removeCustomizedElements(context, customData, customListeners);
		}

		// Errors are processed once the transaction has closed. updateClientTasks refreshes the
		// task list, flushErrorLog receives it, and clearClientTasks empties it so the tasks are
		// not reported twice.
		editParser.processErrors();

		cleanRPEValues(ctx);

		ErrorManager errorManager = editParser.getErrorManager();
		if (errorManager != null) {
			errorManager.cleanUpData();
		}

		if (null != errorManager) {
			ctx.updateClientTasks();
			errorManager.flushErrorLog(ctx.getClientTasks());
			ctx.clearClientTasks();
		}
	}

	/**
	 * init gets the same TransactionParameters that were used to start the transaction.
	 */
	private EditParser buildEditParser(InputStream is, String encoding, Context ctx, OutputStream os, TransactionParameters tp) throws MatrixException {
		EditParser ret = newEditParser(is, encoding);
		ret.init(ctx, os, tp);
		return ret;
	}

	/**
	 * Never throws; any Throwable raised while posting is only logged. A VPLMAbortException is
	 * just logged as already handled. With no ErrorManager nothing is posted. A null message posts
	 * a generic global error, trigger messages post a fatal global error with client task data,
	 * and a reservation cardinality violation posts an error on the blocked record. Every other
	 * message posts a global error.
	 */
	private static void secureErrorProcess(VPLMContext context, ErrorManager em, Throwable e) {
		try {
			Context ctx = context._Ctx;
			if (e instanceof VPLMAbortException)
				_LOG_.info("BaseEditProcessor::secureErrorProcess: a VPLMAbortException is thrown, the corresponding error should be already processed");
			else if (null != em) {
				String msg = e.getMessage();
				if (msg == null) {
					em.PostGlobalError(e);
				} else if (ErrorManager.isTriggerException(msg)) {
					_LOG_.error(msg);
					ctx.updateClientTasks();
					ClientTaskList ctl = ctx.getClientTasks();
					// taskData stays null when there are no client tasks; null tasks are skipped.
					List taskData = null;
					if (ctl != null && !ctl.isEmpty()) {
						taskData = new ArrayList<>();
						for (Iterator it = ctl.iterator(); it.hasNext();) {
							ClientTask ct = (ClientTask) it.next();
							if (null != ct)
								taskData.add(ct.getTaskData());
						}
					}
					
					// Check-trigger messages get the CheckTriggerBlockedEvent key; other trigger
					// failures get TriggerProgramFailed.
					if (ErrorManager.isCheckTriggerException(msg))
						em.PostFatalGlobalError("CheckTriggerBlockedEvent", "PLMServerActionErrors", taskData, msg);
					else {
						em.PostFatalGlobalError("TriggerProgramFailed", "PLMServerActionErrors", taskData, msg);
					}
					ctx.clearClientTasks();
				} else if (msg.contains("relationship cardinality violation") && msg.contains("WSParentReserve")) {
					try {
						PLMID idBlocked = extractPLMIDOfExclusivelyReservedObj(ctx, msg);
						PLMDataSetWriter pdw = em.getWriter();
						pdw.openRecordUpdateForWrite(idBlocked);
						em.PostFatalError("DWS_ObjectIsAlreadyReservedInParentWorkspaceByAnOtherWS", "PLMServerActionErrors", null);
						pdw.closeRecordUpdate();
					} catch (Exception e1) {
						_LOG_.catching(e1);
						_LOG_.error(msg);
						em.PostFatalError("DWS_ObjectIsAlreadyReservedInParentWorkspaceByAnOtherWS", "PLMServerActionErrors", null);
					}
				} else {
					em.PostGlobalError(e);
				}
			}
		} catch (Throwable tt) {
			_LOG_.error("Error during Post: {}", tt);
		}
	}

	/**
	 * Aborts only when a transaction is active, since the failure may come before ctx.start or
	 * after a commit; an abort failure is logged, not thrown.
	 */
	private static void secureTransactionAbort(Context ctx) {
		try {
			if (ctx.isTransactionActive()) {
				ctx.abort();
			}
		} catch (MatrixException abortExc) {
			_LOG_.error("Error while trying to abort : {}", abortExc);
		}
	}

	/**
	 * Fails with IllegalArgumentException before any flag is read or any transaction is touched.
	 */
	private VPLMSession getSession(VPLMContext context) {
		VPLMSession vplmSession = context._VPLMSession;
		if (vplmSession == null) {
			_LOG_.error("BaseEditProcessor::checkSession: VPLM Session is null");
			throw new IllegalArgumentException("VPLM Session is null");
		}

		return vplmSession;
	}

	/**
	 * Example for CheckProcessor, whose defaults are {off, on, false}. VPM_TRIGGERS=on gives true
	 * and "OFF" gives false. Any other value, or no variable, keeps false; an other value is still
	 * logged with the unchanged result.
	 */
	private boolean isVariableActive(int type, String envName) {
		String processor = getProcessor();
		boolean value = getValue(processor, type);
		boolean alwaysDefault = getValue(processor, _ALWAYS_DEFAULT_);

		if (!alwaysDefault) {
			String envValue = Sys.getEnv(envName);
			if (envValue != null) {
				if ("ON".equalsIgnoreCase(envValue)) {
					value = true;
				} else {
					if ("OFF".equalsIgnoreCase(envValue)) {
						value = false;
					}
				}
				_LOG_.info("[INFO VPLM]: VARIABLE {} IS SET TO {}", envName, value ? "ON" : "OFF");
			}
		}

		return value;
	}

	/**
	 * Drops the package and everything from the first "Processor", so
	 * ...corecommands.CheckEditProcessor gives "CheckEdit". It relies on the class name containing
	 * "Processor", and indexOf searches the full qualified name.
	 */
	private String getProcessor() {
		String name = getClass().getName();
		return name.substring(name.lastIndexOf(".") + 1, name.indexOf("Processor"));
	}

	/**
	 * Unknown processors get true for every column.
	 */
	private boolean getValue(String processor, int type) {
		Boolean[] a = _defaultValues.get(processor);
		if (a != null) {
			return a[type];
		}
		return true;
	}

    /**
     * The relationship id starts one character after "VPLMrel/WorkspaceMappingEntry" and ends two
     * characters before the next "to" in the message. The four mapping-entry attributes are then
     * selected for that relationship, the first row is read, and they become a PLMID of type,
     * physical, logical and major ids.
     */
    private static PLMID extractPLMIDOfExclusivelyReservedObj(Context context, String msg) throws MatrixException {
		int indexOfRel = msg.indexOf("VPLMrel/WorkspaceMappingEntry") + "VPLMrel/WorkspaceMappingEntry".length() + 1;
		int indexOf = msg.indexOf("to", indexOfRel);
		String strRelId = msg.substring(indexOfRel, indexOf - 2);

		StringList selects = new StringList();
		selects.addElement("attribute[VPLMatt/WorkspaceMappingEntry/PHYSICALID]");
		selects.addElement("attribute[VPLMatt/WorkspaceMappingEntry/LOGICALID]");
		selects.addElement("attribute[VPLMatt/WorkspaceMappingEntry/MAJORID]");
		selects.addElement("attribute[VPLMatt/WorkspaceMappingEntry/TYPE]");

		RelationshipWithSelect result = Relationship.getSelectRelationshipData(
		    context,
		    new String[] { strRelId },
		    selects
		).get(0);

		String strBlockedPhyId = result.getSelectData("attribute[VPLMatt/WorkspaceMappingEntry/PHYSICALID]");
		String strBlockedLogId = result.getSelectData("attribute[VPLMatt/WorkspaceMappingEntry/LOGICALID]");
		String strBlockedMajId = result.getSelectData("attribute[VPLMatt/WorkspaceMappingEntry/MAJORID]");
		String strBlockedTypId = result.getSelectData("attribute[VPLMatt/WorkspaceMappingEntry/TYPE]");

		return new PLMID(strBlockedTypId, strBlockedPhyId, strBlockedLogId, strBlockedMajId);
	}

	/**
	 * These three methods delegate to the public static methods of CustomElementsManager.
	 */
	private void setCustomizedElements(VPLMContext context, Map<String, String> customData, Map<String, String> customtransactionparams,
	    Map<TransactionListener, String> customListeners)
        throws MatrixException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        CustomElementsManager.setCustomizedElements(context, customData, customtransactionparams, customListeners);
	}

    private static void removeCustomizedElements(VPLMContext context, Map<String, String> customData, Map<TransactionListener, String> customListeners)
        throws Exception {
        CustomElementsManager.removeCustomizedElements(context, customData, customListeners);
    }

    private boolean isKeepModifiedActive(VPLMSession vplmSession) {
        return CustomElementsManager.isKeepModifiedActive(vplmSession);
    }

    /**
     * setCustomizedElements and removeCustomizedElements form a pair around one command and must
     * receive the same customData and customListeners maps.
     */
    public static class CustomElementsManager {
        @SuppressWarnings("java:S4214")
        public static boolean isKeepModifiedActive(VPLMSession vplmSession) {
            // A missing header means false.
            String headerValue = vplmSession.get("keepmodified");
            if (headerValue == null)
                return false;
            return Boolean.parseBoolean(headerValue);
        }

        @SuppressWarnings("java:S4214")
        public static void setCustomizedElements(VPLMContext context, Map<String, String> customData, Map<String, String> customtransactionparams,
            Map<TransactionListener, String> customListeners)
            throws MatrixException, ClassNotFoundException, InstantiationException, IllegalAccessException {

            // Values shorter than four characters are ignored. Anything longer must be a JSON
            // object, or readObject throws and run fails before the transaction starts; each array
            // entry needs string "name" and "value" members.
            String header = context._VPLMSession.get("customheader");
            if (header == null || header.length() < 4)
                return;

            StringReader sr = new StringReader(header);
            try (JsonReader jsonReader = JSON_READER_FACTORY.createReader(sr)) {
                JsonObject jsonRoot = jsonReader.readObject();
                JsonArray customDatas = jsonRoot.getJsonArray("customdata");
                JsonArray customTransactionParameters = jsonRoot.getJsonArray("customtransactionparameters");
                JsonArray customListener = jsonRoot.getJsonArray("customlisteners");

                if (customDatas != null) {
					for (JsonObject customData_ : customDatas.getValuesAs(JsonObject.class)) {
						String k = customData_.getString("name");
						String v = customData_.getString("value");
	
						// A key is pushed to the Context with setCustomData only the first time it
						// appears, but every key stays in the map that removeCustomizedElements
						// later walks.
						String oldV = customData.put(k, v);
						if (oldV != null) {
							_LOG_.warn("Customdata already exists:{} [{}], value [{}] replaced!", k, v, oldV);
						} else {
							_LOG_.debug("Customdata added:{} [{}]", k, v);
							context._Ctx.setCustomData(k, v);
						}
					}
                }

                // Parameters go only into the map, and run copies them into tp; a later entry with
                // the same name overwrites the earlier value.
                if (customTransactionParameters != null) {
					for (JsonObject customTransactionParameter : customTransactionParameters.getValuesAs(JsonObject.class)) {
						String k = customTransactionParameter.getString("name");
						String v = customTransactionParameter.getString("value");
	
						String oldV = customtransactionparams.put(k, v);
						if (oldV != null) {
							_LOG_.warn("transaction parameter already exists:{} [{}], value [{}] replaced!", k, v, oldV);
						} else {
							_LOG_.debug("transaction parameter added:{} [{}]", k, v);
						}
					}
                }

                if (customListener != null) {
                    List<String> listeners = new ArrayList<>();
                    for (JsonObject listener : customListener.getValuesAs(JsonObject.class)) {
                        String name = listener.getString("name");
                        String properties = listener.getString("value");
                        // Names are deduplicated within one header; a repeated name keeps the
                        // first instance and its properties.
                        if (listeners.contains(name)) {
                            _LOG_.warn("Listener {} already registered, ignoring", name);
                            continue;
                        }

                        listeners.add(name);

                        // Loaded through this class's loader without static initialisation.
                        // asSubclass throws ClassCastException for a class that is not a
                        // TransactionListener, and newInstance needs an accessible no-argument
                        // constructor.
                        Class<? extends TransactionListener> listenerClz = Class
                            .forName(name, false, CustomElementsManager.class.getClassLoader())
                            .asSubclass(TransactionListener.class);
                        TransactionListener transactionListener = listenerClz.newInstance();

                        // Kept in the map and registered on the Context, so
                        // removeCustomizedElements can unregister this exact instance.
                        customListeners.put(transactionListener, properties);
                        context._Ctx.registerTransactionListener(transactionListener);
                    }
                }
            }
        }

        /**
         * Undoes setCustomizedElements by removing every custom data key and unregistering each
         * listener. Transaction parameters need no removal because they live only in that run's
         * TransactionParameters.
         */
        public static void removeCustomizedElements(VPLMContext context, Map<String, String> customData, Map<TransactionListener, String> customListeners) throws Exception {
            for (String k : customData.keySet()) {
                context._Ctx.removeFromCustomData(k);
            }
            for (TransactionListener l : customListeners.keySet()) {
                context._Ctx.unregisterTransactionListener(l);
            }
        }
    }
}
