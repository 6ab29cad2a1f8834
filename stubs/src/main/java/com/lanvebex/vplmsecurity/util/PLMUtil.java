// Stand-in for the platform's security helpers: splitting and the "ctx::" role name of a security context.
package com.lanvebex.vplmsecurity.util;

import java.util.ArrayList;
import java.util.List;

public class PLMUtil {

    private static final String ROLE_PREFIX = "ctx::";

    /** Splits on the separator taken literally; empty pieces are kept. */
    public static String[] split(String text, String separator) {
        List<String> pieces = new ArrayList<>();
        int start = 0;
        for (int at = text.indexOf(separator); at >= 0; at = text.indexOf(separator, start)) {
            pieces.add(text.substring(start, at));
            start = at + separator.length();
        }
        pieces.add(text.substring(start));
        return pieces.toArray(new String[0]);
    }

    public static String M1RoleToContext(String role) {
        return role.startsWith(ROLE_PREFIX) ? role.substring(ROLE_PREFIX.length()) : role;
    }

    public static String ContextToM1Role(String context) {
        return context == null || context.startsWith(ROLE_PREFIX) ? context : ROLE_PREFIX + context;
    }
}
