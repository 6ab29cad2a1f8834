// Stand-in for the SIDL server's input stream: protocol ints, strings and raw bytes.
package com.lanvebex.m1sidlserver.m1sidlservlet.itf;

import java.io.IOException;

public interface CATISidlInputStream {

    void open() throws IOException;

    void close() throws IOException;

    int available() throws IOException;

    int readInt() throws IOException;

    String readString() throws IOException;

    int read(byte[] b) throws IOException;

    int read(byte[] b, int off, int len) throws IOException;
}
