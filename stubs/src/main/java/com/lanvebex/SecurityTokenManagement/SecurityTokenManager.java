// Stand-in for the platform's security token manager: gives a context without a user the user logged in the HTTP session.
package com.lanvebex.SecurityTokenManagement;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import matrix.db.Context;

public class SecurityTokenManager {

    public void completeContextIfNecessary(Context context, boolean useSecurityLocation, HttpSession session,
            HttpServletRequest request) {
        if (context == null || session == null || !context.getUser().isEmpty())
            return;
        Object user = session.getAttribute("ematrix.user");
        if (user != null)
            context.setUser(user.toString());
    }
}
