// Stand-in for the platform's string helpers: literal replacement through the JDK.
package com.calnera.jsystem.util;

public class StringUtils {

    /** Every occurrence of the text replaced, taken literally. */
    public static String replaceAll(String string, String text, String replacement) {
        return string == null ? null : string.replace(text, replacement);
    }
}
