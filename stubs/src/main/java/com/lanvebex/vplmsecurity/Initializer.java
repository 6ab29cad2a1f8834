// Stand-in for the platform's security initializer: keeps the server a standalone program connects to (the kernel stand-in has no server to prepare).
package com.lanvebex.vplmsecurity;

public class Initializer {

    private static String _server;

    public static void init(String server) {
        _server = server;
    }
}
