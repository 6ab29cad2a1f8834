// Stand-in for the apps servlet framework: the main context is the one kept in the HTTP session, a frame context is a second context of it.
package com.calnera.servlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import matrix.db.Context;
import matrix.util.MatrixException;

public class Framework {

    public static Context getMainContext(HttpSession session) {
        return (Context) session.getAttribute("ematrix.context");
    }

    public static Context getFrameContext(HttpServletRequest request, Object page, String name) throws MatrixException {
        HttpSession session = request.getSession(false);
        Context main = session == null ? null : getMainContext(session);
        return main == null ? null : main.getFrameContext(name);
    }
}
