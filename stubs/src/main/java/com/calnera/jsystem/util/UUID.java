// Stand-in for the platform's UUID helper: a random UUID from the JDK.
package com.calnera.jsystem.util;

public class UUID {

    public static String getNewUUIDString() {
        return java.util.UUID.randomUUID().toString();
    }
}
