// Stand-in for the platform's security manager: sends its context switches and admin checks to the kernel stand-in.
package com.lanvebex.vplmsecurity;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class PLMSecurityManager {

    private final Context _context;

    public PLMSecurityManager(Context context) {
        _context = context;
    }

    public void invalidateSecuredCommandCache(Context context) throws MatrixException {
        new MQLCommand().executeCommand(context, "invalidate secured command cache");
    }

    /** Runs the next commands as the platform's own agent user. */
    public void pushUserAgentContext() throws FrameworkException {
        send("push context user $1", "User Agent");
    }

    public void popUserAgentContext() throws FrameworkException {
        send("pop context");
    }

    /** True when the kernel answers TRUE for the user's admin access; a refused read is no access. */
    public boolean checkAdminAccess() {
        return isTrue("print person $1 select isadmin dump", _context.getUser());
    }

    /** True when the current security context is an admin one; a refused read is not. */
    public boolean checkCurrentlyAdmin() {
        return isTrue("print role $1 select isadmin dump", String.valueOf(_context.getRole()));
    }

    public boolean checkCurrentlyAdmin(boolean refresh) {
        return checkCurrentlyAdmin();
    }

    private boolean isTrue(String command, String... args) {
        try {
            return "TRUE".equalsIgnoreCase(query(command, args));
        } catch (FrameworkException e) {
            return false;
        }
    }

    /** Records the person's preferred security context. */
    public void setPreferredSecurityContext(String person, String securityContext) throws FrameworkException {
        send("modify person $1 property $2 value $3", person, "preference_VPLMIntegVPLMContext", securityContext);
    }

    private void send(String command, String... args) throws FrameworkException {
        query(command, args);
    }

    private String query(String command, String... args) throws FrameworkException {
        MQLCommand mql = new MQLCommand();
        try {
            if (!mql.executeCommand(_context, command, args))
                throw new FrameworkException(mql.getError());
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
        return mql.getResult().trim();
    }

    /** Switches the context to the security context (ctx::<id>); the location is the login's, kept by the context. */
    public void setUserContext(String securityContext, String location) throws MatrixException {
        _context.resetRole("ctx::" + securityContext);
    }
}
