/*
 * Runs a line-oriented import: each line of a file that is neither blank nor starting with "//" is
 * split into an operation character, an uppercased keyword and values, turned into a Command
 * through the catalog, preloaded and queued. Queued commands run in batches whose size and commit
 * points depend on the transaction mode. Before each batch runs, the environment is rolled back to
 * a copy taken at the batch's start, so execution sees the state that preloading saw. Lines whose
 * definition has a parent attach to the latest top-level command. initialize must run first
 * because it creates the queue, report and synchro sets; importFile drives the sequence and always
 * saves, synchronizes, writes the report and resets at the end.
 */
package com.calnera.vplm.posimport;

import com.calnera.apps.domain.util.MqlUtil;
import com.calnera.apps.domain.util.PropertyUtil;
import com.calnera.jsystem.util.StringUtils;
import com.calnera.jsystem.util.Sys;
import com.calnera.vplm.posimpexp.Environment;
import com.calnera.vplm.posimpexp.ImpExpEngine;
import com.calnera.vplm.posimpexp.ImpExpException;
import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimpexp.UnknownOperationException;
import com.calnera.vplm.posimpexp.util.Status;
import com.calnera.vplm.posimport.util.Report;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.MatrixException;

public class ImportEngine extends ImpExpEngine {
	public static final boolean IGNOREERRORS_DEFAULT = false;
	public static final int TRANSACTIONSIZE_DEFAULT = 50;
	/**
	 * By default, commands are executed and committed in batches of 50 (see executeCommands and
	 * save).
	 */
	public static final TransactionMode TRANSACTIONMODE_DEFAULT = TransactionMode.INTERMEDIATE;

	/**
	 * Source of command definitions; never null once constructed.
	 */
	private Catalog _catalog = null;
	private boolean _isExecute = false;
	private boolean _isIgnoreErrors = false;
	private TransactionMode _transactionMode = TRANSACTIONMODE_DEFAULT;
	private int _maxTransactionSize = TRANSACTIONSIZE_DEFAULT;
	/**
	 * When execution is disabled or this is true, save2 never commits and aborts any open
	 * transaction.
	 */
	protected boolean _isSimulate = false;
	/**
	 * Copy of the environment taken at the start of the pending batch; executeCommands restores it
	 * before running the batch, then refreshes it at the current read position.
	 */
	private Environment _backupEnvironment = null;
	/**
	 * Commands preloaded but not yet executed, kept in file order.
	 */
	private LinkedList _lstCommand = null;
	/**
	 * Latest command without a parent; later lines whose definition has a parent become its
	 * children.
	 */
	private Command _currentCommand = null;
	/**
	 * Report messages indexed by line number, each slot holding newline-joined messages or null.
	 */
	private Vector _report = null;
	/**
	 * Ids queued during the open transaction; moved to _finalSynchroQueue on commit and dropped on
	 * abort, so only committed ids are synchronized.
	 */
	private Set<String> _synchroQueue = null;
	private Set<String> _finalSynchroQueue = null;
	private boolean _isSynchro = false;

	/**
	 * Rejects a null catalog with IllegalArgumentException, tracing the exit before throwing.
	 */
	public ImportEngine(Catalog catalog) {
		super();

		getMonitor().traceEntry("ImportEngine", new Object[]{catalog});

		if (null != catalog)
			_catalog = catalog;
		else {//catalog null
			getMonitor().traceExit("ImportEngine", (Object)null);
			throw new IllegalArgumentException("Catalog must not be null");
		}

		getMonitor().traceExit("ImportEngine", (Object)this);
	}

	/**
	 * Parses one trimmed, non-comment line into a Command. In the first space-delimited word, the
	 * first character gives the operation and the rest, uppercased, gives the keyword. For
	 * example, "aFoo x;y" with separator ";" yields the operation for "a", keyword "FOO" and
	 * values ["x","y"]. A first word shorter than two characters is rejected with
	 * InvalidKeywordException.
	 */
	private Command createCommand(String strCommand) throws ImportException {
		getMonitor().traceEntry("createCommand", new Object[]{strCommand});

		//true while an error would not yet have been reported
		boolean isUnexpected = true;
		try {
			String command = strCommand;

			StringTokenizer st = new StringTokenizer(command, " ");
			String keyword = st.nextToken();
			if (2 <= keyword.length()) {//OK

				// Keeps everything after the keyword, including its leading space, as the raw
				// value text.
				command = command.substring(keyword.length(), command.length());

				Command cmd = null;

				//get operation type
				Operation operation = null;
				try {
					operation = Operation.getOperation(keyword.substring(0, 1));
					getMonitor().traceText("Operation = [" + operation + "]");
				} catch (UnknownOperationException e) {
					//error: unmanaged operation
					getMonitor().traceText("Error: unmanaged operation [" + keyword.substring(0, 1) + "]");
					Report.report(this, "", "",
						Status.ERROR, 
						Report.getMessage("Could not process command: /P01", new String[]{e.getMessage()}));
					isUnexpected = false;
					getMonitor().traceExit("createCommand", e);
					throw new UnmanagedOperationException(e.getMessage());
				}//catch

				//get keyword
				keyword = keyword.substring(1, keyword.length()).toUpperCase();
				getMonitor().traceText("Keyword = [" + keyword + "]");
				CommandDefinition definition = null;
				String finalKeyword = keyword;

				//get parent keyword
				String parentKeyword = null;
				// The definition lookup also takes the current top-level command's name, so one
				// keyword may resolve differently under different parents. Only definitions with a
				// parent receive the current command as parent when the command is created.
				if (null != _currentCommand)
					parentKeyword = _currentCommand.getName();

				//get command definition
				try {
					definition =
						_catalog.getDefinition(finalKeyword, operation, getEnvironment().getVersion(), parentKeyword);
				} catch (NoDefinitionFoundException e) {
					//error: no command definition
					getMonitor().traceText("Error: couldn't get definition");
					Report.report(this, "", "",
						Status.ERROR, 
						Report.getMessage("Could not process command: /P01", new String[]{e.getMessage()}));
					isUnexpected = false;
					getMonitor().traceExit("createCommand", e);
					throw e;
				}//catch

				//get values
				boolean ignoreSeparator = definition.isIgnoreSeparator();
				LinkedList lst = new LinkedList();
				// A keyword with nothing after it produces an empty value array.
				if (0 < command.length()) {//value found

					// Splits on the environment separator and trims spaces around each piece.
					// Empty pieces are kept, so "a;;b" gives three values and "x;" gives "x" plus
					// an empty last value.
					if (!ignoreSeparator) {//get separated values

						int posE = -1;
						do {
							int posB = posE + 1;
							posE = command.indexOf(getEnvironment().getSeparator(), posB);
							if (0 > posE)//last value
								posE = command.length();

							String value = command.substring(posB, posE);

							//trim begin
							int i = 0;
							for (; value.startsWith(" ", i); i++);
							value = value.substring(i);

							//trim end
							while (value.endsWith(" "))
								value = value.substring(0, value.length() - 1);

							getMonitor().traceText("Value[" + (lst.size() + 1) + "] = [" + value + "]");
							lst.add(value);

							// Stops once the piece ending at the end of the line has been added.
							if (command.length() <= posE)
								break;

						} while (true);

					} else {//get full remaining string as value
						// Definitions that ignore the separator receive the whole remainder,
						// trimmed, as one value.
						int i = 0;
						for (; command.startsWith(" ", i); i++);
						String value = command.substring(i);

						//trim end
						while (value.endsWith(" "))
							value = value.substring(0, value.length() - 1);
						getMonitor().traceText("Value[" + (lst.size() + 1) + "] = [" + value + "]");
						lst.add(value);
					}//else
				}//if

				//create string array from the list of values
				String values[] = new String[lst.size()];
				lst.toArray(values);

				//errors raised from now on are not reported here
				isUnexpected = false;

				//create command
				cmd =
					definition.createCommand(
						this, 
						definition.hasParent() ? _currentCommand : null, 
						operation, 
						values);

				getMonitor().traceExit("createCommand", cmd);
				return cmd;
			} else {//error: invalid keyword
				getMonitor().traceText("Error: invalid word length");
				Report.report(this, "", "", 
					Status.ERROR,
					Report.getMessage("Could not process command: Invalid keyword /P01", new String[]{keyword}));
				isUnexpected = false;
				getMonitor().traceExit("createCommand", null);
				throw new InvalidKeywordException("Invalid keyword " + keyword);
			}
		} catch (ImportException e) {
			// Errors not yet reported above get one generic report before being rethrown.
			if (isUnexpected)
				Report.report(this, "", "", Status.ERROR, "Could not process command: Unexpected error");
			throw e;
		}//catch
	}//createCommand

	/**
	 * Runs one queued command with the environment line number set to the command's own line, so
	 * its reports point at the source line. On failure, the current command is cleared before
	 * rethrowing. On success, the command becomes current if it has no parent, and LOCAL mode
	 * commits after every command.
	 */
	private void executeCommand(Command cmd) throws ImportException {
		getMonitor().traceEntry("executeCommand", new Object[]{cmd});

		if (null != cmd) {//cmd not null

			getEnvironment().setLineNumber(cmd.getLineNumber());

			//execute command
			try {
				cmd.execute();
			} catch (ImportException e) {
				//error: command execution failed
				getMonitor().traceText("Error: couldn't execute command");
				resetCurrentCommand();
				getMonitor().traceExit("executeCommand", e);
				throw e;
			}//catch

			//set current command
			setCurrentCommand(cmd);

			if (TransactionMode.LOCAL == _transactionMode)
				save(false);

			getMonitor().traceExit("executeCommand", (Object)null);
		} else {//cmd null
			getMonitor().traceText("Error: null command");
			Report.report(this, "", "", Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
			getMonitor().traceExit("executeCommand", (Object)null);
			throw new IllegalArgumentException("Command must not be null");
		}//else
	}//executeCommand

	/**
	 * Runs the queued batch on the final flush or, outside GLOBAL mode, once the queue holds at
	 * least _maxTransactionSize commands; otherwise it only traces. For example, with size 50 in
	 * INTERMEDIATE mode, the 50th preloaded command triggers execution of all 50 and a commit. Any
	 * remainder runs in the final call, which in GLOBAL mode is the whole file.
	 */
	private void executeCommands(boolean isLastElement) throws ImportException {
		getMonitor().traceEntry("executeCommands", new Object[]{new Boolean(isLastElement)});

		if ((isLastElement)
				|| (TransactionMode.GLOBAL != _transactionMode) && (_maxTransactionSize <= _lstCommand.size())) {
			//last element || not in global mode && transaction size reached => execute and save changes

			int currentLine = getEnvironment().getLineNumber();

			//set execution environment
			if (null != _backupEnvironment)
				setEnvironment(new Environment(_backupEnvironment));

			//preload execution
			executePreload();

			if (1 <= _lstCommand.size()) {//commands in the list

				//set command list parent as current command
				Command parent = ((Command)_lstCommand.getFirst()).getParent();
				if (null != parent)
					setCurrentCommand(parent);
			}//if

			for (int i = 0; i < _lstCommand.size(); i++) {//foreach command in the list

				//execute command
				try {
					executeCommand((Command)_lstCommand.get(i));
				} catch (ImportException e) {
					//error: error during command execution
					getMonitor().traceText("Error: " + e.getMessage());

					//stop command execution
					if (!_isIgnoreErrors) {//errors not ignored: abort and stop

						//abort transaction
						try {
							// Unless errors are ignored, the whole open transaction is aborted and
							// the error rethrown; an abort failure is only traced. With errors
							// ignored, the failing command is skipped and the remaining ones still
							// run.
							getContext().abort();
							getMonitor().traceText("Transaction aborted");
						} catch (MatrixException f) {
							getMonitor().traceText("Error: " + f.getMessage());
						}

						getMonitor().traceExit("executeCommands", e);
						throw e;
					}//if

				}//catch
			}//for

			// INTERMEDIATE commits each full batch here; the last batch is committed by
			// importFile's closing save(true).
			if (TransactionMode.INTERMEDIATE == _transactionMode && !isLastElement)
				save(false);

			// Executing restored the older backup environment, whose line number lags behind the
			// reader, so the read position saved earlier is put back and becomes the next batch's
			// starting point.
			getEnvironment().setLineNumber(currentLine);
			if (null != _backupEnvironment)
				_backupEnvironment = new Environment(getEnvironment());

			_lstCommand.clear();

		} else//transaction size not reached
			getMonitor().traceText(
				"Info: command execution skipped ([" 
					+ _lstCommand.size()
					+ "]/["
					+ _maxTransactionSize
					+ "]"); 

		getMonitor().traceExit("executeCommands", (Object)null);
	}//executeCommands

	/**
	 * Empty hook that subclasses may override to act on the queued batch just before it executes.
	 */
	protected void executePreload() throws ImportException {
		getMonitor().traceEntry("executePreload", (Object[])null);

		getMonitor().traceExit("executeCommands", (Object)null);
	}

	public Catalog getCatalog() {
		return _catalog;
	}

	/**
	 * The vault name comes from a schema property lookup rather than a fixed string.
	 */
	public String getVault() throws ImportException {
		return PropertyUtil.getSchemaProperty("vault_eServiceProduction");
	}

	/**
	 * Order: initialize, open the reader, start a transaction, then for each line increment the
	 * line number, parse, preload and possibly run a batch, and finally flush the rest. The
	 * finally block runs even after errors: it saves, clears the global running flag, synchronizes
	 * committed ids, writes the report and resets the engine.
	 */
	public void importFile(Context context, String filename) throws ImportException {
		getMonitor().traceEntry("importFile", new Object[]{context, filename});

		try {
			initialize(context);
		} catch (ImportException ie) {
			//error: initialization failed
			getMonitor().traceText("Error: couldn't initialize engine");
			Report.report(this, "", "",
				Status.ERROR, 
				Report.getMessage("Could not initialize engine: /P01", new String[]{ie.getMessage()}));
			getMonitor().traceExit("importFile", ie);
			throw ie;
		}

		BufferedReader br = null;
		try {

			//read file
			String useDefaultEncodingViaMQL = Sys.getEnvEx("VPLMPosImportUseDefaultEncoding");
	        // Any non-empty value of this environment variable switches to the platform default
	        // encoding; otherwise the file is read as UTF-8.
	        if(useDefaultEncodingViaMQL != null && !useDefaultEncodingViaMQL.equals("")){
	        	br = new BufferedReader(new FileReader(filename));
	        }else{
	            br = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF8"));
	        }
		} catch (IOException e) {
			//error: couldn't open file
			getMonitor().traceText("Error: couldn't open file");
			Report.report(this, "", "",
				Status.ERROR, 
				Report.getMessage("Could not open import file", new String[]{e.getMessage()}));
			// An open failure occurs outside the main try, so this path does its own cleanup: it
			// clears the running flag, writes the report, then resets even if writing fails.
			try {
				MqlUtil.mqlCommand(context, "unset env global $1", new String[]{"VPLMPOSIMPORT_RUNNING"});
			} catch (Exception f) {}
			try {
				writeReport();
			} finally {
				reset();
			}
			getMonitor().traceExit("importFile", e);
			throw new InputFileException(e.getMessage());
		}
		try {
			try {

				//Start transaction
				getContext().start(true); //start transaction
				getMonitor().traceText("==> Transaction started");
			} catch (MatrixException e) {
				//error: couldn't start transaction
				getMonitor().traceText("Error: " + e.getMessage());
				Report.report(this, "", "", Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
				getMonitor().traceExit("importFile", e);
				throw new ExecutionException(e.getMessage());
			}

			//execute all commands
			try {
				for (String line; null != (line = br.readLine());) {//for each line in the file

					//process the line
					try {
						getEnvironment().incrementLineNumber();

						getMonitor().traceText(
							"Command line["
								+ getEnvironment().getLineNumber()
								+ "] = ["
								+ line
								+ "]");
						processLine(line);

						//execute command
						executeCommands(false);
					} catch (ImportException e) {
						//error: error during line processing

						if (!_isIgnoreErrors) {
							// With errors ignored a bad line is skipped; otherwise the error
							// leaves the loop and the finally block still saves and reports.
							getMonitor().traceExit("importFile", (Object)null);
							throw e;
						}

					}//catch
				}
			} catch (IOException ie) {
				//error: couldn't read file
				getMonitor().traceText("Error: couldn't read file");
				Report.report(this, "", "",
					Status.ERROR, 
					Report.getMessage("Could not read import file", new String[]{ie.getMessage()}));
				getMonitor().traceExit("importFile", ie);
				throw new InputFileException(ie.getMessage());
			}//catch

			try {
				br.close();
			} catch (IOException e) {
				getMonitor().traceText("Warning: couldn't close file");
				Report.report(this, "", "",
					Status.WARNING, 
					Report.getMessage("Could not close import file: /P01", new String[]{e.getMessage()}));
			}

			//execute last commands if necessary
			executeCommands(true);
		} finally {//finally

			// save(true) commits or aborts according to the transaction type and starts no new
			// transaction.
			save(true);

			//synchro
			try {
				MqlUtil.mqlCommand(context, "unset env global $1", new String[]{"VPLMPOSIMPORT_RUNNING"});

				// Each id in the final set is passed to a static synchronize(Context, String)
				// method found by reflection; any failure is reported without being rethrown.
				if (this.isSynchro() && null != _finalSynchroQueue) {
					Class clazz = Class.forName("com.lanvebex.i3dx.appsservices.synchro.UserSynchro");
					if (null != clazz) {
						Method m = clazz.getMethod("synchronize", new Class[]{Context.class, String.class});
						if (null != m) {
							getMonitor().traceText("Info: User Synchro starting...");
							Iterator it = _finalSynchroQueue.iterator();
							while (it.hasNext())
								m.invoke(null, context, it.next());
							_finalSynchroQueue.clear();
							getMonitor().traceText("Info: User Synchro ended");
						}
					}
				}//if
			} catch (Exception e) {
				getMonitor().traceText("Error: couldn't synchronize users: " + e.getMessage());
				Report.report(this, "", "", Status.ERROR, Report.getMessage("Could not process command: Unexpected error"));
			}//catch

			//write report
			writeReport();

			//reset engine
			reset();
		}//finally
		getMonitor().traceExit("importFile", (Object)null);
	}//importFile

	/**
	 * Marks the import as running through a global MQL environment variable, ignoring failures,
	 * then initializes the base engine. It snapshots the environment as the first batch's backup
	 * and creates fresh queue, report and synchro sets. It adds a report warning when synchro or
	 * execution is disabled, or when simulating.
	 */
	@Override
	protected void initialize(Context context) throws ImportException {
		getMonitor().traceEntry("initialize", new Object[]{context});

		try {

			//Set env variable
			try {
				MqlUtil.mqlCommand(context, "set env global $1 $2", new String[]{"VPLMPOSIMPORT_RUNNING", "true"});
			} catch (Exception e) {}

			super.initialize(context);

			_backupEnvironment = new Environment(getEnvironment());
			resetCurrentCommand();

			_lstCommand = new LinkedList();
			_report = new Vector();
			_synchroQueue = new HashSet<String>();
			_finalSynchroQueue = new HashSet<String>();

			if (!_isSynchro) {
				getMonitor().traceText("Warning: synchro disabled");
				Report.report(this, "", "", Status.WARNING, Report.getMessage("Synchro execution disabled"));
			}

			if (!_isExecute) {
				getMonitor().traceText("Warning: command execution disabled");
				Report.report(this, "", "", Status.WARNING, Report.getMessage("Command execution disabled"));
			} else if (_isSimulate) {
				getMonitor().traceText("Warning: simulation enabled");
				Report.report(this, "", "", Status.WARNING, Report.getMessage("Simulation mode enabled"));
			}
		} catch (ImpExpException e) {
			// Base-engine failures are rethrown as InitializationException.
			getMonitor().traceText("Error: couldn't initialize engine: " + e.getMessage());
			getMonitor().traceExit("initialize", (Object)null);
			throw new InitializationException(e.getMessage());
		}//catch
		getMonitor().traceExit("importFile", (Object)null);
	}//initialize

	public boolean isExecute() {
		return _isExecute;
	}

	/**
	 * Queues the command only if preload succeeds. The command then becomes current if it has no
	 * parent, so following child lines attach to it while parsing, even before it executes.
	 */
	private void preloadCommand(Command cmd) throws ImportException {
		getMonitor().traceEntry("preloadCommand", new Object[]{cmd});

		if (null != cmd) {//cmd not null

			//preload command
			try {
				cmd.preload();

				//add command to list
				_lstCommand.add(cmd);
			} catch (ImportException e) {
				//error: command preloading failed
				getMonitor().traceText("Error: couldn't preload command");
				getMonitor().traceExit("preloadCommand", e);
				throw e;
			}//catch

			//set current command
			setCurrentCommand(cmd);

			getMonitor().traceExit("preloadCommand", (Object)null);
		} else {//cmd null
			getMonitor().traceText("Error: null command");
			getMonitor().traceExit("preloadCommand", (Object)null);
			throw new IllegalArgumentException("Command must not be null");
		}//else
	}//preloadCommand

	/**
	 * Turns tabs into spaces, removes carriage returns and strips leading spaces. The line is then
	 * skipped if empty or starting with "//". Anything else, even a single "/", goes to
	 * createCommand, where "/" fails as a too-short keyword.
	 */
	private void processLine(String command) throws ImportException {
		getMonitor().traceEntry("processLine", new Object[]{command});

		//correct line
		command = StringUtils.replaceAll(command, "\t", " ");
		command = StringUtils.replaceAll(command, "\r", "");

		//trim begin
		int i = 0;
		for (; command.startsWith(" ", i); i++); //skip spaces
		command = command.substring(i, command.length());

		if (0 < command.length() && (command.length() < "//".length() || !command.substring(0, "//".length()).equals("//"))) {//not empty line or comment line

			preloadCommand(createCommand(command));

		} else
			getMonitor().traceText("Info: empty/comment line - ignored");

		getMonitor().traceExit("processLine", (Object)null);
	}//processLine

	public void report(int lineNumber, String msg) {

		int size = _report.size();
		if (size < (lineNumber + 1))//set report size
			if (size == 0)
				_report.setSize(Math.max(25, lineNumber + 1));
			else
				_report.setSize(Math.max(size * 2, lineNumber + 1));

		StringBuffer sb = new StringBuffer("");

		sb.append(((null != _report.elementAt(lineNumber)) ? _report.elementAt(lineNumber) : ""));

		if (0 < sb.length())
			sb.append("\n");
		sb.append(msg);

		_report.setElementAt(sb.toString(), lineNumber);
	}//report

	/**
	 * Drops the queue, report and backup environment and resets the base engine; writeReport must
	 * run first because the report vector is discarded here.
	 */
	@Override
	protected void reset() {
		getMonitor().traceEntry("reset", (Object[])null);

		resetCurrentCommand();

		_lstCommand.clear();
		_lstCommand = null;

		_report.removeAllElements();
		_report = null;

		_backupEnvironment = null;
		super.reset();

		getMonitor().traceExit("reset", (Object)null);
	}//reset

	private void resetCurrentCommand() {
		_currentCommand = null;
	}

	/**
	 * Commits or aborts based on the transaction type, but only when executing and not simulating.
	 * Otherwise any active transaction is aborted, so simulated or disabled runs never persist
	 * changes. After a non-final commit or abort, a new transaction is started for the next batch;
	 * other transaction types are only traced.
	 */
	private void save2(boolean isFinal) throws ImportException {
		getMonitor().traceEntry("save", (Object[])null);

		if (_isExecute && !_isSimulate)
			try {
				int type = getContext().getTransactionType();

				//type 2: commit the transaction, type 3: abort it
				if (2 == type || 3 == type) {
					if (2 == type) {
						//commit changes
						getContext().commit();
						getMonitor().traceText("==> Transaction commited");

						// Committed ids are promoted to the final set, while an abort below
						// discards the pending ones.
						if (null != _finalSynchroQueue && null != _synchroQueue) {
							_finalSynchroQueue.addAll(_synchroQueue);
							_synchroQueue.clear();
						}

						Report.report(this, "", "", Status.OK, Report.getMessage("Changes saved"));
					} else if (3 == type) {
						//abort changes
						getContext().abort();
						getMonitor().traceText("==> Transaction aborted");

						if (null != _synchroQueue)
							_synchroQueue.clear();
						Report.report(this, "", "", Status.WARNING, Report.getMessage("Changes not saved"));
					}

					if (!isFinal) {
						//start new transaction
						getContext().start(true);
						getMonitor().traceText("==> Transaction started");
					}//if
				} else//other transaction type: nothing committed
					getMonitor().traceText("==> Transaction not commited - type: " + new Integer(getContext().getTransactionType()).toString());
			} catch (MatrixException e) {
				//error: couldn't open or close transaction
				getMonitor().traceText("Error: " + e.getMessage());
				Report.report(this, "", "", Status.ERROR, Report.getMessage("Could not save changes", new String[]{e.getMessage()}));
				getMonitor().traceExit("save", (Object)null);
				throw new ExecutionException(e.getMessage());
			}
		else {//no save
			getMonitor().traceText("Warning: save skipped");
			try {
				if (getContext().isTransactionActive()) {
					getMonitor().traceText("==> Transaction still active (type: " + new Integer(getContext().getTransactionType()) + ")");
					getContext().abort();
					getMonitor().traceText("==> Transaction aborted");

				}//if

			} catch (Exception e) {
				getMonitor().traceText("Error: " + e.getMessage());

			}//catch
		}//else
		getMonitor().traceExit("save", (Object)null);
	}//save

	/**
	 * GLOBAL mode saves only on the final call, while INTERMEDIATE and LOCAL save on every call.
	 */
	private void save(boolean isFinal) throws ImportException {
		getMonitor().traceEntry("save", new Object[]{new Boolean(isFinal)});

		//last element || intermediate mode || local mode
		if (isFinal || TransactionMode.INTERMEDIATE == _transactionMode || TransactionMode.LOCAL == _transactionMode)
			save2(isFinal);

		getMonitor().traceExit("save", (Object)null);
	}//save

	public void setIgnoreErrors(boolean isIgnoreErrors) {
		_isIgnoreErrors = isIgnoreErrors;
	}

	/**
	 * Only commands without a parent become current; passing a child keeps the current top-level
	 * command.
	 */
	private void setCurrentCommand(Command cmd) {
		getMonitor().traceEntry("setCurrentCommand", new Object[]{cmd});

		if (null != cmd) {
			if (null == cmd.getParent()) {
				resetCurrentCommand();
				getMonitor().traceText("Current command set");
				_currentCommand = cmd;
			}
			getMonitor().traceExit("setCurrentCommand", (Object)null);
		} else {
			getMonitor().traceText("Error: null command");
			getMonitor().traceExit("setCurrentCommand", (Object)null);
			throw new IllegalArgumentException("Command must not be null");
		}//else
	}

	public void setExecute(boolean isExecute) {
		getMonitor().traceEntry("setExecute", new Object[]{new Boolean(isExecute)});

		_isExecute = isExecute;

		getMonitor().traceExit("setExecute", (Object)null);
	}

	/**
	 * INTERMEDIATE takes the size only if positive, otherwise keeping the previous one. LOCAL
	 * forces size 1, so each command runs and commits alone. GLOBAL leaves the size unchanged, and
	 * executeCommands ignores it in that mode.
	 */
	public void setTransactionMode(TransactionMode mode, int maxTransactionSize) {
		getMonitor().traceEntry("setTransactionMode", new Object[]{mode, new Integer(maxTransactionSize)});

		_transactionMode = mode;
		if (TransactionMode.INTERMEDIATE == mode && 0 < maxTransactionSize)
			_maxTransactionSize = maxTransactionSize;
		else if (TransactionMode.LOCAL == mode) {
			if (1 != maxTransactionSize)
				getMonitor().traceText("Warning: transaction size ignored");
			_maxTransactionSize = 1;
		}
		getMonitor().traceExit("setTransactionMode", (Object)null);
	}

	public void setSimulate(boolean isSimulate) {
		getMonitor().traceEntry("setSimulate", new Object[]{new Boolean(isSimulate)});

		_isSimulate = isSimulate;

		getMonitor().traceExit("setSimulate", (Object)null);
	}

	/**
	 * Writes non-empty slots in line-number order and does nothing when no report exists, that is
	 * before initialize or after reset; report-file errors become ExecutionException.
	 */
	private void writeReport() throws ImportException {
		if (null != _report) {
			try {
				openReportFile();
				for (int i = 0; i < _report.size(); i++) {
					String msg = (String)_report.elementAt(i);
					if (null != msg && 0 < msg.length())
						writeReportLine(msg);
				}
				closeReportFile();
			} catch (ImpExpException e) {
				throw new ExecutionException(e.getMessage());
			}
		}
	}//writeReport

	/**
	 * Ignored until initialize creates the queue; duplicates collapse, and an id is synchronized
	 * only if the current transaction later commits.
	 */
	public void addPersonToSynchroQueue(String _id) {
		if (_synchroQueue != null) {
			_synchroQueue.add(_id);
		}
	}

	public void setSynchro(boolean _isSynchro) {
		getMonitor().traceEntry("setSynchro", new Object[]{new Boolean(_isSynchro)});

		this._isSynchro = _isSynchro;

		getMonitor().traceExit("setSynchro", (Object)null);
	}

	public boolean isSynchro() {
		return _isSynchro;
	}

} //ImportEngine
