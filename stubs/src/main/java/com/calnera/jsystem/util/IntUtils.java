// Stand-in for the platform's number helper.
package com.calnera.jsystem.util;

public class IntUtils {

    public static Long valueOf(long value) {
        return Long.valueOf(value);
    }
}
