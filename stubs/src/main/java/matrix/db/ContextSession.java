// Stand-in for the platform's kernel session of a context: its id and tenant.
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
}
