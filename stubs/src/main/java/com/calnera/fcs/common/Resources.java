// Stand-in for the file server's resources: a boolean setting from the system properties, else the default.
package com.calnera.fcs.common;

public class Resources {

    public static boolean get(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
}
