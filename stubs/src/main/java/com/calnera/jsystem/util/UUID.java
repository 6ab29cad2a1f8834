// Stand-in for the platform's UUID helper: a random UUID from the JDK, as text or as 32 hex digits.
package com.calnera.jsystem.util;

public class UUID {

    public static String getNewUUIDHEXString() {
        return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    public static String getNewUUIDString() {
        return java.util.UUID.randomUUID().toString();
    }
}
