// Stand-in for the platform's system helper: reads the process environment.
package com.calnera.jsystem.util;

public class Sys {

    public static String getEnv(String name) {
        return System.getenv(name);
    }

    /** The environment variable, else the system property of the same name. */
    public static String getEnvEx(String name) {
        String value = System.getenv(name);
        return value != null ? value : System.getProperty(name);
    }
}
