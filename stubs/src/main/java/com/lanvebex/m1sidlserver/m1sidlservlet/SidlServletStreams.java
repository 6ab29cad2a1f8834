// Stand-in for the SIDL servlet's stream protocol over real byte streams: an int is 4 bytes big-endian, a string its UTF-8 length as an int (-1: null) and its bytes, raw bytes as they are.
package com.lanvebex.m1sidlserver.m1sidlservlet;

import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlInputStream;
import com.lanvebex.m1sidlserver.m1sidlservlet.itf.CATISidlOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class SidlServletStreams {

    private SidlServletStreams() {
    }

    public static class Input implements CATISidlInputStream {
        private final DataInputStream _in;

        public Input(InputStream in) {
            _in = new DataInputStream(in);
        }

        public void open() {
        }

        public void close() throws IOException {
            _in.close();
        }

        public int available() throws IOException {
            return _in.available();
        }

        public int readInt() throws IOException {
            return _in.readInt();
        }

        public String readString() throws IOException {
            int length = _in.readInt();
            if (length < 0)
                return null;
            byte[] bytes = new byte[length];
            _in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        public int read(byte[] b) throws IOException {
            return _in.read(b);
        }

        public int read(byte[] b, int off, int len) throws IOException {
            return _in.read(b, off, len);
        }
    }

    public static class Output implements CATISidlOutputStream {
        private final DataOutputStream _out;

        public Output(OutputStream out) {
            _out = new DataOutputStream(out);
        }

        public void open() {
        }

        public void close() throws IOException {
            _out.close();
        }

        public void writeInt(int value) throws IOException {
            _out.writeInt(value);
        }

        public void writeString(String value) throws IOException {
            if (value == null) {
                _out.writeInt(-1);
                return;
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            _out.writeInt(bytes.length);
            _out.write(bytes);
        }

        public void write(byte[] b) throws IOException {
            _out.write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            _out.write(b, off, len);
        }
    }
}
