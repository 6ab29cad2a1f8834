// Stand-in for the SIDL client's chunked output bridge: keeps the request bytes in the given stream and, on flush, posts them to the server URL over HTTP chunked transfer.
package com.lanvebex.m1sidlserver.m1sidlservlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SidlChunkedOutputStreamBridge extends OutputStream {

    private final OutputStream _buffer;
    private final int _chunkSize;
    private URL _serverUrl;
    private String _processorName;
    private HttpURLConnection _connection;

    public SidlChunkedOutputStreamBridge(OutputStream buffer, int chunkSize, int flags, URL serverUrl) {
        _buffer = buffer;
        _chunkSize = chunkSize;
        _serverUrl = serverUrl;
    }

    public void setServerUrl(URL serverUrl) {
        _serverUrl = serverUrl;
    }

    public void setProcessorName(String processorName) {
        _processorName = processorName;
    }

    public void open() {
    }

    @Override
    public void write(int b) throws IOException {
        _buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        _buffer.write(b, off, len);
    }

    /** Sends the request: to the server URL when there is one, else into the given stream. */
    @Override
    public void flush() throws IOException {
        _buffer.flush();
        if (_serverUrl == null || _connection != null || !(_buffer instanceof ByteArrayOutputStream))
            return;
        _connection = (HttpURLConnection) _serverUrl.openConnection();
        _connection.setRequestMethod("POST");
        _connection.setDoOutput(true);
        _connection.setChunkedStreamingMode(Math.min(_chunkSize, 1 << 16));
        _connection.setRequestProperty("Content-Type", "application/octet-stream");
        if (_processorName != null)
            _connection.setRequestProperty("SidlProcessor", _processorName);
        try (OutputStream out = _connection.getOutputStream()) {
            ((ByteArrayOutputStream) _buffer).writeTo(out);
        }
    }

    public HttpURLConnection getConnection() {
        return _connection;
    }
}
