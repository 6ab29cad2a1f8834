// Stand-in for the platform's XML helper: prints a <tag attribute="value"/> line, the value escaped.
package com.calnera.util;

import java.io.PrintStream;

public class XMLUtil {

    public static void printlnSimpleTagValue(PrintStream out, String tag, String attribute, String value) {
        String escaped = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        out.println("<" + tag + " " + attribute + "=\"" + escaped + "\"/>");
    }
}
