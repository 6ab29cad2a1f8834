// Stand-in for the platform's application initializer: nothing to load here; records that it ran.
package com.calnera.vplm;

public class Initializer {

    private static boolean _initialized = false;

    public static synchronized void init() {
        _initialized = true;
    }
}
