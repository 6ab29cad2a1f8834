// Stand-in for the platform's system helper: reads the process environment.
package com.calnera.jsystem.util;

public class Sys {

    public static String getEnv(String name) {
        return System.getenv(name);
    }
}
