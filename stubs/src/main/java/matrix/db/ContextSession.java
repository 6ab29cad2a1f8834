// Stand-in for the platform's kernel session of a context: its id, tenant and cookies.
package matrix.db;

public class ContextSession {

    private static int _ids = 0;

    private final Context _context;
    private final String _id;

    ContextSession(Context context) {
        _context = context;
        synchronized (ContextSession.class) {
            _id = "session" + (++_ids);
        }
    }

    public String getSessionId() {
        return _id;
    }

    public String getTenant() {
        return _context.getTenant();
    }

    /** The session's cookies for the file server: none here. */
    public String getCookieString() {
        return "";
    }
}
