// Stand-in for the platform's REST service base: connects the caller's context through the kernel stand-in.
package com.lanvebex.platform.restServices;

import java.util.Objects;

import jakarta.servlet.http.HttpServletRequest;

import matrix.db.Context;
import matrix.util.MatrixException;

public class RestService {

    /**
     * A context of the user the servlet container authenticated, on the request's server. The
     * platform's sign-in and security contexts are not rebuilt: the flag is not read.
     */
    public Context getAuthenticatedContext(HttpServletRequest request, boolean isSCMandatory) throws MatrixException {
        Context context = new Context(request.getServerName());
        context.setUser(Objects.toString(request.getRemoteUser(), ""));
        context.connect();
        return context;
    }
}
