// Stand-in for the SIDL client's chunked input bridge: reads the response bytes (HTTP has already removed the chunking).
package com.lanvebex.m1sidlserver.m1sidlservlet;

import java.io.FilterInputStream;
import java.io.InputStream;

public class SidlChunkedInputStreamBridge extends FilterInputStream {

    public SidlChunkedInputStreamBridge(InputStream in) {
        super(in);
    }

    public void open() {
    }
}
