// Stand-in for the platform's security initializer: keeps the server a standalone program connects to; an anonymous context is a context of no user on the local server, connected through the kernel stand-in.
package com.lanvebex.vplmsecurity;

import matrix.db.Context;
import matrix.util.MatrixException;

public class Initializer {

    private static String _server;

    public static Context getAnonymousContext(String host) throws MatrixException {
        Context context = new Context(":bos", host);
        context.connect();
        return context;
    }

    public static void init(Context context, Object settings) {
    }

    public static void init(String server) {
        _server = server;
    }
}
