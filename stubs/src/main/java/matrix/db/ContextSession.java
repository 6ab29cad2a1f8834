// Stand-in for the platform's kernel session of a context: its id, tenant, host and cookies.
package matrix.db;

public class ContextSession {

    private static int _ids = 0;

    private final Context _context;
    private String _id;

    ContextSession(Context context) {
        _context = context;
        synchronized (ContextSession.class) {
            _id = "session" + (++_ids);
        }
    }

    public String getSessionId() {
        return _id;
    }

    void setSessionId(String id) {
        _id = id;
    }

    /** The host of the session: this machine. */
    public String getHost() {
        try {
            return java.net.InetAddress.getLocalHost().getHostName();
        } catch (java.net.UnknownHostException e) {
            return "localhost";
        }
    }

    public String getTenant() {
        return _context.getTenant();
    }

    /** The session's cookies for the file server: none here. */
    public String getCookieString() {
        return "";
    }
}
