// Stand-in for the security token: user, security context and location, as text user|context|location.
package com.lanvebex.vplmsecurity;

public class PLMSecurityToken {

    private final String _user;
    private final String _securityContext;
    private final String _location;

    public PLMSecurityToken(String user, String securityContext, String location) {
        _user = user;
        _securityContext = securityContext;
        _location = location;
    }

    public String getSecurityContextId() {
        return _securityContext;
    }

    @Override
    public String toString() {
        return _user + "|" + _securityContext + "|" + (_location == null ? "" : _location);
    }

    /** The context's user and role; no location. */
    public PLMSecurityToken(matrix.db.Context context) {
        this(context.getUser(), context.getRole(), null);
    }
}
