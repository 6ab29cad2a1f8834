// Stand-in for the platform's session context: keeps what it is given and sends its connect and transaction commands to the kernel stand-in.
package matrix.db;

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
    private String _vault = "";
    private Session _session;
    private String _application = null;
    private boolean _connected = false;
    private final java.util.Map<String, String> _customData = new java.util.HashMap<>();

    public Context(String url) {
        _url = url;
    }

    public void setUser(String user) {
        _user = user;
    }

    public String getUser() {
        return _user;
    }

    /** The stand-in checks no password: connect succeeds unless the answers make it fail. */
    public void setPassword(String password) {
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

    public void setVault(String vault) {
        _vault = vault;
    }

    /** The JVM's locale: the stand-in keeps no session language. */
    public java.util.Locale getLocale() {
        return java.util.Locale.getDefault();
    }

    public void connect() throws MatrixException {
        Kernel.execute("connect " + _url + " user " + _user);
        _connected = true;
    }

    public void shutdown() throws MatrixException {
        if (isTransactionActive()) {
            abort();
        }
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
        Kernel.execute("start transaction " + (update ? "update" : "read"));
        _transactionType = update ? TRANSACTION_UPDATE : TRANSACTION_READ;
        _stamp = Integer.toString(++_stamps);
    }

    public void commit() throws MatrixException {
        _transactionType = TRANSACTION_NONE;
        Kernel.execute("commit transaction");
    }

    public void abort() throws MatrixException {
        _transactionType = TRANSACTION_NONE;
        Kernel.execute("abort transaction");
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
        Kernel.execute("set context user " + user + (vault == null || vault.isEmpty() ? "" : " vault " + vault));
        _user = user;
        _vault = vault;
    }

    public Vault getVault() {
        return new Vault(_vault);
    }

    /** The session of this context, its id made when first asked. */
    public Session getSession() {
        if (_session == null) {
            _session = new Session(matrix.util.UUID.getNewUUIDHEXString());
        }
        return _session;
    }

    /** Commits; false when the kernel refuses the commit. */
    public boolean commitWithCheck() {
        try {
            commit();
            return true;
        } catch (MatrixException e) {
            return false;
        }
    }

    @Override
    public void close() throws MatrixException {
        shutdown();
    }

    /** True after connect() until disconnect(). */
    public boolean isConnected() {
        return _connected;
    }

    public void disconnect() throws MatrixException {
        Kernel.execute("disconnect " + _url + " user " + _user);
        _connected = false;
    }

    public String getApplication() {
        return _application;
    }

    public void setApplication(String application) {
        _application = application;
    }

    public String getCustomData(String key) {
        return _customData.get(key);
    }

    public void setCustomData(String key, String value) {
        _customData.put(key, value);
    }

    public void removeFromCustomData(String key) {
        _customData.remove(key);
    }

    /** Kept as the custom data ENOVIA_OnlineInstanceID. */
    public void setOnlineInstanceId(String id) {
        _customData.put("ENOVIA_OnlineInstanceID", id);
    }

    /** Changes the user's own password: set password user <user> (the passwords are not journaled). */
    public void setPassword(String oldPassword, String newPassword, String confirmPassword) throws MatrixException {
        Kernel.execute("set password user " + _user);
    }
}
