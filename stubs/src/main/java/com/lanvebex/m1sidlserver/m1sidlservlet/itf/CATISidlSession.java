// Stand-in for the SIDL server's session: attributes kept over the client's requests.
package com.lanvebex.m1sidlserver.m1sidlservlet.itf;

public interface CATISidlSession {

    Object getAttribute(String name);

    void setAttribute(String name, Object value);

    void removeAttribute(String name);

    String getId();

    /** Refuses a user other than the one of the client's certificate, when there is one. */
    void CheckX509UserName(String user) throws Exception;
}
