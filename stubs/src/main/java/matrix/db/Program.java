// Stand-in for the platform's program object: reads its code through the kernel stand-in.
package matrix.db;

import matrix.util.MatrixException;

public class Program {

    private final String _name;

    public Program(String name, boolean isMQL, boolean hasDownloadFile, boolean pipedServer, boolean isPooled) {
        _name = name;
    }

    public void open(Context context) {
    }

    public void close(Context context) {
    }

    public String getCode(Context context) throws MatrixException {
        return Kernel.execute("print program " + _name + " select code dump").trim();
    }
}
