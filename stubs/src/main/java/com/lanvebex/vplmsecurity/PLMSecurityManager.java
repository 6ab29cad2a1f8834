// Stand-in for the platform's security manager: sends its context switches and admin checks to the kernel stand-in.
package com.lanvebex.vplmsecurity;

import matrix.util.StringList;
import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.MQLCommand;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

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

    /** The user's security contexts (answer: ids separated by |), the preferred one first. */
    public StringList getSecurityContextIdsWithPreferred() {
        StringList ids = split(secure("print person $1 select assignment dump |", _context.getUser()));
        String preferred = secure("print person $1 select property[preferredcredentials].value dump", _context.getUser());
        if (!preferred.isEmpty()) {
            ids.remove(preferred);
            ids.add(0, preferred);
        }
        return ids;
    }

    /** The user's locations (answer: names separated by |, a country as country:name), the preferred one first. */
    public PLMSecurityLocationList getLocationsWithPreferred() {
        PLMSecurityLocationList locations = new PLMSecurityLocationList();
        for (String name : split(secure("print person $1 select location dump |", _context.getUser())))
            locations.add(name.startsWith("country:") ? new PLMSecurityLocation(name.substring(8), true)
                    : new PLMSecurityLocation(name, false));
        return locations;
    }

    /** Sets the security context ("" for the preferred one) on the context; refused by the kernel: SecurityException. */
    public PLMSecurityToken setUserContext(String securityContext) {
        return setUserContext(securityContext, null);
    }

    public PLMSecurityToken setUserContext(String securityContext, String location) {
        String role = securityContext;
        if (role == null || role.isEmpty()) {
            StringList ids = getSecurityContextIdsWithPreferred();
            if (ids.isEmpty())
                throw new SecurityException("no security context for " + _context.getUser());
            role = ids.get(0);
        }
        secure("set context role $1", role);
        _context.setRole(role);
        return new PLMSecurityToken(_context.getUser(), role, location);
    }

    /** Switches the security context and writes the new token to the stream. */
    public void switchContext(String securityContext, CATISidlOutputStream out) throws IOException {
        out.writeString(setUserContext(securityContext).toString());
    }

    /** Writes the security environment of a token, as the kernel answers it, to the stream. */
    public void loadSecurityEnv(String token, OutputStream out, Map<String, String> options) throws IOException {
        out.write(secure("print security env $1", token).getBytes(StandardCharsets.UTF_8));
    }

    private String secure(String command, String... args) {
        try {
            return query(command, args);
        } catch (FrameworkException e) {
            throw new SecurityException(e.getMessage());
        }
    }

    private static StringList split(String answer) {
        StringList values = new StringList();
        for (String value : answer.split("\\|"))
            if (!value.isBlank())
                values.add(value.trim());
        return values;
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

    /** The person's security contexts (role.organization.project), from its ctx:: assignments. */
    public StringList getSecurityContextIds() throws FrameworkException {
        StringList ids = new StringList();
        for (String assignment : query("print person $1 select assignment dump $2", _context.getUser(), "|").split("\\|")) {
            if (assignment.startsWith("ctx::")) {
                ids.add(assignment.substring(5));
            }
        }
        return ids;
    }

    /** True when the person holds a VPLMAdmin security context. */
    public boolean checkAdminRole(String person, boolean refresh) {
        try {
            for (String id : getSecurityContextIds()) {
                if (id.startsWith("VPLMAdmin.")) {
                    return true;
                }
            }
        } catch (FrameworkException e) {
        }
        return false;
    }
}
