// Stand-in for the platform's server environment: reads a variable through the kernel stand-in.
package matrix.db;

import matrix.util.MatrixException;

public class Environment {

    public static String getValue(Context context, String name) throws MatrixException {
        return Kernel.execute("get env " + name).trim();
    }
}
