// Stand-in for the platform's UUID helper: a new random id as 32 hex digits, from the JDK.
package com.calnera.jsystem.util;

public class UUID {

    public static String getNewUUIDHEXString() {
        return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
