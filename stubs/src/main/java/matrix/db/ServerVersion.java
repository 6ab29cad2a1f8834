// Stand-in for the platform's server version: the version as the kernel stand-in answers "version".
package matrix.db;

import matrix.util.MatrixException;

public class ServerVersion {

    public void open(Context context) throws MatrixException {
    }

    public String getVersion(Context context) throws MatrixException {
        return Kernel.execute("version").trim();
    }

    public void close(Context context) throws MatrixException {
    }
}
