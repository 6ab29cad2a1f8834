// Stand-in for the platform's web-service helpers: writes text escaped for XML.
package com.calnera.jsystem.ws.utils;

import java.io.IOException;
import java.io.Writer;

public class Utils {

    public static void writeXml(Writer writer, char[] text, int start, int length) throws IOException {
        for (int i = start; i < start + length; i++) {
            char c = text[i];
            switch (c) {
                case '<': writer.write("&lt;"); break;
                case '>': writer.write("&gt;"); break;
                case '&': writer.write("&amp;"); break;
                case '"': writer.write("&quot;"); break;
                case '\'': writer.write("&apos;"); break;
                default: writer.write(c);
            }
        }
    }
}
