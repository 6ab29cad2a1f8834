// Stand-in for the apps framework's string helper: splitting on a separator.
package com.calnera.apps.domain.util;

import matrix.util.StringList;

public class StringUtil {

    public static StringList split(String text, String separator) {
        StringList pieces = new StringList();
        for (String piece : text.split(java.util.regex.Pattern.quote(separator))) {
            pieces.add(piece.trim());
        }
        return pieces;
    }
}
