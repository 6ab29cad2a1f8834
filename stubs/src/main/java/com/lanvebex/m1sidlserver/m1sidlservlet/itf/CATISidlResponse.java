// Stand-in for the SIDL server's response: its output stream.
package com.lanvebex.m1sidlserver.m1sidlservlet.itf;

public interface CATISidlResponse {

    CATISidlOutputStream getOutputStream();
}
