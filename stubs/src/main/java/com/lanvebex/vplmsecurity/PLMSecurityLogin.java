// Stand-in for the security login service: the context a user is already logged in with is the main context of the request's HTTP session; any other request has none.
package com.lanvebex.vplmsecurity;

import com.calnera.servlet.Framework;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import matrix.db.Context;

public class PLMSecurityLogin {

    public Context getLoggedInContext(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session == null ? null : Framework.getMainContext(session);
    }

    public Context getLoggedInContext(Object request) {
        return request instanceof HttpServletRequest ? getLoggedInContext((HttpServletRequest) request) : null;
    }
}
