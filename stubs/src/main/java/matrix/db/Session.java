// Stand-in for the platform's server session: the id of one context's session.
package matrix.db;

public class Session {

    private final String _id;

    Session(String id) {
        _id = id;
    }

    public String getSessionId() {
        return _id;
    }
}
