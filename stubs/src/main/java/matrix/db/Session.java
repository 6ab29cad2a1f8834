// Stand-in for the platform's server session: the id of one context's session and its cookies.
package matrix.db;

public class Session {

    private final String _id;

    Session(String id) {
        _id = id;
    }

    public String getSessionId() {
        return _id;
    }

    /** The session's cookies for the file server: none here. */
    public String getCookieString() {
        return "";
    }

    /** The host of the session: this machine. */
    public String getHost() {
        try {
            return java.net.InetAddress.getLocalHost().getHostName();
        } catch (java.net.UnknownHostException e) {
            return "localhost";
        }
    }
}
