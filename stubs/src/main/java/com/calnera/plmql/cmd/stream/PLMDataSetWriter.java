// Stand-in for the query engine's response writer: writes records and errors to the response stream as XML lines.
package com.calnera.plmql.cmd.stream;

import com.calnera.plmql.cmd.CEStamp;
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

    /** A record of the command named (the engine's declares the kernel's errors too). */
    public void openRecordForWrite(PLMID id, String command) throws IOException, matrix.util.MatrixException {
        write("<record id=\"" + id.toPLMQLFormat() + "\" cmd=\"" + command + "\">");
    }

    public void openBlockForWrite() throws IOException {
        write("<block>");
    }

    public void closeBlock() throws IOException {
        write("</block>");
    }

    public void openPathForWrite() throws IOException {
        write("<path>");
    }

    public void closePath() throws IOException {
        write("</path>");
    }

    public void openRecordForWrite() throws IOException {
        write("<record>");
    }

    public void closeRecord() throws IOException {
        write("</record>");
    }

    /** The record's own id. */
    public void writePLMIDtag(PLMID id) throws IOException {
        write("<id>" + escape(id.toPLMQLFormat()) + "</id>");
    }

    public void openAttributesForWrite() throws IOException {
        write("<attributes>");
    }

    public void closeAttributes() throws IOException {
        write("</attributes>");
    }

    /** A value's content follows on its own lines, up to closeValue. */
    public void openValueForWrite(String name) throws IOException {
        write(name.isEmpty() ? "<value>" : "<value name=\"" + escape(name) + "\">");
    }

    public void closeValue() throws IOException {
        write("</value>");
    }

    public void writePLMID(PLMID id) throws IOException {
        write(escape(id.toPLMQLFormat()));
    }

    public void writeAttribute(String name, String value) throws IOException {
        write("<attribute name=\"" + escape(name) + "\">" + escape(value == null ? "" : value) + "</attribute>");
    }

    public void writeCEStampAttr(CEStamp stamp) throws IOException {
        writeAttribute("CESTAMP", stamp.toString());
    }

    public void openGlobalReport(String status, String severity, String key, String catalog) throws IOException {
        write("<globalreport" + report(status, severity, key, catalog) + ">");
    }

    public void closeGlobalReport() throws IOException {
        write("</globalreport>");
    }

    public void writeDiagnostic(String message) throws IOException {
        write("<diagnostic><![CDATA[" + message + "]]></diagnostic>");
    }

    public void flush() throws IOException {
        _out.flush();
    }

    protected static String report(String status, String severity, String key, String catalog) {
        return " status=\"" + status + "\" severity=\"" + severity + "\""
                + (key == null ? "" : " key=\"" + catalog + "." + key + "\"");
    }

    protected static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
