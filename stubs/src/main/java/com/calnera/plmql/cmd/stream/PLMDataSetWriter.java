// Stand-in for the query engine's response writer: writes records and errors to the response stream as XML lines.
package com.calnera.plmql.cmd.stream;

import com.calnera.plmql.cmd.PLMID;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PLMDataSetWriter {

    private final OutputStream _out;

    public PLMDataSetWriter(OutputStream out) {
        _out = out;
    }

    public void openRecordUpdateForWrite(PLMID id) throws IOException {
        write("<record id=\"" + id.toPLMQLFormat() + "\">");
    }

    public void closeRecordUpdate() throws IOException {
        write("</record>");
    }

    public void write(String line) throws IOException {
        _out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
    }

    public void openRecordForWrite(PLMID id) throws IOException {
        openRecordUpdateForWrite(id);
    }

    /** A record of the command named. */
    public void openRecordForWrite(PLMID id, String command) throws IOException {
        write("<record id=\"" + id.toPLMQLFormat() + "\" cmd=\"" + command + "\">");
    }

    public void closeRecord() throws IOException {
        closeRecordUpdate();
    }
}
