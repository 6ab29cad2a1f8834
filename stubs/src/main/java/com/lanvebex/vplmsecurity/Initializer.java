// Stand-in for the security initializer: an anonymous context is a context of no user on the local server, connected through the kernel stand-in.
package com.lanvebex.vplmsecurity;

import matrix.db.Context;
import matrix.util.MatrixException;

public class Initializer {

    public static Context getAnonymousContext(String host) throws MatrixException {
        Context context = new Context(":bos", host);
        context.connect();
        return context;
    }

    public static void init(Context context, Object settings) {
    }
}
