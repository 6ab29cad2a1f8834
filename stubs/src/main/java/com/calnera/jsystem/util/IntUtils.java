// Stand-in for the platform's number helper.
package com.calnera.jsystem.util;

public class IntUtils {

    public static Integer valueOf(int value) {
        return Integer.valueOf(value);
    }
}
