// Stand-in for the SIDL server's output stream: protocol ints, strings and raw bytes.
package com.lanvebex.m1sidlserver.m1sidlservlet.itf;

import java.io.IOException;

public interface CATISidlOutputStream {

    void open() throws IOException;

    void close() throws IOException;

    void writeInt(int value) throws IOException;

    void writeString(String value) throws IOException;

    void write(byte[] b) throws IOException;

    void write(byte[] b, int off, int len) throws IOException;
}
