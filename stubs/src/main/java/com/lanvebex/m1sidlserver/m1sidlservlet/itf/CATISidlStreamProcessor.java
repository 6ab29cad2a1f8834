// Stand-in for the SIDL server's processor interface: the servlet calls execute with the request and its response.
package com.lanvebex.m1sidlserver.m1sidlservlet.itf;

public interface CATISidlStreamProcessor {

    void execute(CATISidlRequest request, CATISidlResponse response) throws Exception;

    void OnBrokenPipe(CATISidlRequest request) throws Exception;
}
