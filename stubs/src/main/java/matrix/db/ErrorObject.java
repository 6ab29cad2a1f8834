// Stand-in for the platform's named admin object base: holds the name of a schema object; the stand-in reads on demand, so there is nothing to open, and no icons.
package matrix.db;

import matrix.util.MatrixException;

public abstract class ErrorObject<T> {

    private final String _name;

    protected ErrorObject(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    public void open(Context context) throws MatrixException {
    }

    public void close(Context context) throws MatrixException {
    }

    public byte[] getIcon() throws MatrixException {
        return new byte[0];
    }
}
