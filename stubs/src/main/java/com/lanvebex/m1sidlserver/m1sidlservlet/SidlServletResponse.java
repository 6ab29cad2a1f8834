// Stand-in for the SIDL servlet's response: the response body as a SIDL output stream.
package com.lanvebex.m1sidlserver.m1sidlservlet;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlResponse;

import java.io.OutputStream;

public class SidlServletResponse implements CATISidlResponse {

    private final CATISidlOutputStream _out;

    public SidlServletResponse(OutputStream body) {
        _out = new SidlServletStreams.Output(body);
    }

    public CATISidlOutputStream getOutputStream() {
        return _out;
    }
}
