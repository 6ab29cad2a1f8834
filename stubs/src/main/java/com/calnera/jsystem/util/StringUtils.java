// Stand-in for the platform's string helper: hands on to java.util.regex.
package com.calnera.jsystem.util;

public class StringUtils {

    public static String replaceAll(String text, String regex, String replacement) {
        return text.replaceAll(regex, replacement);
    }
}
