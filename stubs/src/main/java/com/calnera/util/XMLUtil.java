// Stand-in for the platform's XML helper: prints <tag attributes>value</tag> lines, the value escaped.
package com.calnera.util;

import java.io.PrintStream;

public class XMLUtil {

    public static void printlnSimpleTagValue(PrintStream out, String tag, String value, String attributes) {
        String escaped = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        out.println("<" + tag + (attributes == null || attributes.isEmpty() ? "" : " " + attributes) + ">" + escaped + "</" + tag + ">");
    }
}
