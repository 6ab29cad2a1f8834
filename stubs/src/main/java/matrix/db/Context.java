// Stand-in for the platform's session context: keeps what it is given and sends its connect and transaction commands to the kernel stand-in.
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;

public class Context implements AutoCloseable {

    /** Transaction types as getTransactionType answers them (2: update). */
    private static final int TRANSACTION_NONE = 0;
    private static final int TRANSACTION_READ = 1;
    private static final int TRANSACTION_UPDATE = 2;

    private static int _stamps = 0;

    private final String _url;
    private String _user = "";
    private String _role = "";
    private String _tenant = "";
    private int _transactionType = TRANSACTION_NONE;
    private String _stamp = "";
    private String _password = "";
    private String _application;
    private String _vault;
    private boolean _connected = false;
    private final Map<String, String> _customData = new HashMap<>();
    private final List<TransactionListener> _listeners = new ArrayList<>();
    private ClientTaskList _clientTasks = new ClientTaskList();
    private final ContextSession _session = new ContextSession(this);

    public Context(String url) {
        _url = url;
    }

    /** A context for a server name on a host; an empty host is the local server. */
    public Context(String serverName, String host) {
        this(host == null || host.isEmpty() ? serverName : host + serverName);
    }

    public void setUser(String user) {
        _user = user;
    }

    public String getUser() {
        return _user;
    }

    /** The stand-in checks no password: connect succeeds unless the answers make it fail. */
    public void setPassword(String password) {
        _password = password;
    }

    public String getPassword() {
        return _password;
    }

    public void setApplication(String application) {
        _application = application;
    }

    public String getApplication() {
        return _application;
    }

    public void setVault(String vault) {
        _vault = vault;
    }

    /**
     * These three setters keep nothing in this stub, unlike the platform's context, which records
     * the values for the session.
     */
    public void setIPAddress(String address) {
    }

    public void setClientHost(String host) {
    }

    public void setMACAddress(String address) {
    }

    public boolean isConnected() {
        return _connected;
    }

    /** 0: the password is valid; the kernel's answer to "print password status" otherwise. */
    public int getPasswordStatus() throws MatrixException {
        String status = Kernel.execute("print person " + _user + " select password status dump").trim();
        return status.isEmpty() ? 0 : Integer.parseInt(status);
    }

    public ContextSession getSession() {
        return _session;
    }

    public void setCustomData(String name, String value) {
        _customData.put(name, value);
    }

    public void removeFromCustomData(String name) {
        _customData.remove(name);
    }

    public void registerTransactionListener(TransactionListener listener) {
        _listeners.add(listener);
    }

    public void unregisterTransactionListener(TransactionListener listener) {
        _listeners.remove(listener);
    }

    /** The kernel's notices of this context are kept apart from other contexts'. */
    public void setPrivateClientTaskList() {
        _clientTasks = new ClientTaskList();
    }

    /** Fetches the notices the kernel raised in this context. */
    public void updateClientTasks() throws MatrixException {
        for (String line : Kernel.execute("print context notices").split("\n"))
            if (!line.isBlank())
                _clientTasks.add(new ClientTask(line));
    }

    public ClientTaskList getClientTasks() {
        return _clientTasks;
    }

    public void clearClientTasks() {
        _clientTasks.clear();
    }

    public void setRole(String role) {
        _role = role;
    }

    /** Switches the role of the session: set context role <role>. */
    public void resetRole(String role) throws MatrixException {
        Kernel.execute("set context role " + role);
        _role = role;
    }

    /** The role as ctx::role.organization.project. */
    public String getRole() {
        return _role;
    }

    public void setTenant(String tenant) {
        _tenant = tenant;
    }

    public String getTenant() {
        return _tenant;
    }

    /** The JVM's locale: the stand-in keeps no session language. */
    public java.util.Locale getLocale() {
        return java.util.Locale.getDefault();
    }

    public void connect() throws MatrixException {
        Kernel.execute("connect " + _url + " user " + _user);
        _connected = true;
    }

    public void disconnect() throws MatrixException {
        shutdown();
        Kernel.execute("disconnect");
        _connected = false;
    }

    /** True on a tenant's context (a tenant was given). */
    public boolean isTenant() {
        return !_tenant.isEmpty();
    }

    public void shutdown() throws MatrixException {
        if (isTransactionActive()) {
            abort();
        }
        _connected = false;
    }

    /** A second context of the same user, for work committed apart from this one's transaction. */
    public Context getFrameContext(String name) throws MatrixException {
        Context frame = new Context(_url);
        frame._user = _user;
        frame._role = _role;
        frame._tenant = _tenant;
        return frame;
    }

    public void start(boolean update) throws MatrixException {
        start(update, "");
    }

    private void start(boolean update, String options) throws MatrixException {
        Kernel.execute("start transaction " + (update ? "update" : "read") + options);
        _transactionType = update ? TRANSACTION_UPDATE : TRANSACTION_READ;
        _stamp = Integer.toString(++_stamps);
    }

    /**
     * Starts a transaction as the parameters say: start transaction update|read [historyoff]
     * [triggeroff] [alltriggersoff] [keepmodified] [cestamp <s>] [data <name> <value>]...
     */
    public void start(TransactionParameters parameters) throws MatrixException {
        StringBuilder options = new StringBuilder();
        options.append(parameters.getHistoryOff() ? " historyoff" : "").append(parameters.getTriggerOff() ? " triggeroff" : "")
                .append(parameters.getAllTriggersOff() ? " alltriggersoff" : "").append(parameters._dncmd ? " keepmodified" : "")
                .append(parameters.getCeStamp() != null ? " cestamp " + parameters.getCeStamp() : "");
        parameters.getData().forEach((name, value) -> options.append(" data ").append(name).append(' ').append(value));
        start(parameters.getUpdate(), options.toString());
    }

    public void commit() throws MatrixException {
        _transactionType = TRANSACTION_NONE;
        Kernel.execute("commit transaction");
        for (TransactionListener listener : new ArrayList<>(_listeners))
            listener.onCommit(this);
    }

    /** Commits; false when the kernel refuses the commit (the transaction is then aborted). */
    public boolean commitWithCheck() throws MatrixException {
        try {
            commit();
            return true;
        } catch (MatrixException e) {
            _transactionType = TRANSACTION_NONE;
            return false;
        }
    }

    public void abort() throws MatrixException {
        _transactionType = TRANSACTION_NONE;
        Kernel.execute("abort transaction");
        for (TransactionListener listener : new ArrayList<>(_listeners))
            listener.onAbort(this);
    }

    public boolean isTransactionActive() {
        return _transactionType != TRANSACTION_NONE;
    }

    public int getTransactionType() {
        return _transactionType;
    }

    /** The stamp of the current transaction. */
    public String getCEStamp() {
        return _stamp;
    }

    /** Connects with the credentials of an authentication file. */
    public void connect(String authenticationFile) throws MatrixException {
        Kernel.execute("connect " + _url + " user " + _user + " authentication " + authenticationFile);
        _connected = true;
    }

    /** True when the kernel answers for this context. */
    public boolean checkContext() {
        try {
            Kernel.execute("print context");
            return true;
        } catch (MatrixException e) {
            return false;
        }
    }

    /** Switches this context to another user and vault. */
    public void resetContext(String user, String password, String vault) throws MatrixException {
        // The password is ignored in this stub, unlike the platform's context, which checks it
        // before switching the user.
        Kernel.execute("set context user " + user + (vault == null || vault.isEmpty() ? "" : " vault " + vault));
        _user = user;
        _vault = vault;
    }

    public void resetContext(String user, String password, String vault, String application) throws MatrixException {
        resetContext(user, password, vault);
        _application = application;
    }

    public void closeContext() throws MatrixException {
        shutdown();
    }

    public Vault getVault() {
        return new Vault(_vault);
    }

    @Override
    public void close() throws MatrixException {
        shutdown();
    }

    /** The server's time as the kernel answers it. */
    public String getServerTime() throws MatrixException {
        return Kernel.execute("print system time").trim();
    }

    /** Transaction states as getTransactionInfo answers them. */
    public enum TransactionType { TRANSACTION_TYPE_INACTIVE, TRANSACTION_TYPE_READ, TRANSACTION_TYPE_UPDATE, TRANSACTION_TYPE_ABORTING }

    public TransactionType getTransactionInfo() {
        return _transactionType == TRANSACTION_UPDATE ? TransactionType.TRANSACTION_TYPE_UPDATE
                : _transactionType == TRANSACTION_READ ? TransactionType.TRANSACTION_TYPE_READ
                : TransactionType.TRANSACTION_TYPE_INACTIVE;
    }

    /** The stand-in's session never times out: nothing to resume. */
    public void resume() throws MatrixException {
    }

    /** The session id the connect asks for. */
    public void setSessionId(String id) {
        _session.setSessionId(id);
    }

    public String getCustomData(String key) {
        return _customData.get(key);
    }

    /** Kept as the custom data OnlineInstanceID. */
    public void setOnlineInstanceId(String id) {
        _customData.put("OnlineInstanceID", id);
    }

    /** Changes the user's own password: set password user <user> old <old password> (the new one is not journaled). */
    public void setPassword(String oldPassword, String newPassword, String confirmPassword) throws MatrixException {
        // newPassword and confirmPassword are ignored in this stub, so no password changes here,
        // unlike the platform's context, which sets the new password.
        Kernel.execute("set password user " + _user + " old " + oldPassword);
    }
}
