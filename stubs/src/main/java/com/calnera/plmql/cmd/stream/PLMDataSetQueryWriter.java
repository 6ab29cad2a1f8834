// Stand-in for the query engine's query response writer: query records, their attributes and local reports as XML lines.
package com.calnera.plmql.cmd.stream;

import java.io.IOException;
import java.io.OutputStream;

public class PLMDataSetQueryWriter extends PLMDataSetWriter {

    /** header: the stream begins with a "<dataset>" line. */
    public PLMDataSetQueryWriter(OutputStream out, boolean header) throws IOException {
        super(out);
        if (header)
            write("<dataset>");
    }

    public void openLocalReport(String status, String severity, String key, String catalog) throws IOException {
        write("<report" + report(status, severity, key, catalog) + ">");
    }

    public void closeLocalReport() throws IOException {
        write("</report>");
    }

    /** An object without streams. */
    public void writeVoidStreamDesc() throws IOException {
        write("<attribute name=\"V_StreamDescriptors\"/>");
    }

    /** The value follows on its own lines, up to closeAttribute. */
    public void writeAttributeName(String name) throws IOException {
        write("<attribute name=\"" + escape(name) + "\">");
    }

    public void closeAttribute() throws IOException {
        write("</attribute>");
    }
}
