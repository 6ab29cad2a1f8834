// Stand-in for the SIDL server's request: its session, input stream, servlet request and a table of objects for the request's life.
package com.lanvebex.m1sidlserver.m1sidlservlet.itf;

import jakarta.servlet.http.HttpServletRequest;

public interface CATISidlRequest {

    CATISidlSession getSession();

    CATISidlInputStream getInputStream();

    HttpServletRequest getRequest();

    void setDTMObjectInTable(String key, Object value);

    Object getDTMObjectInTable(String key);
}
