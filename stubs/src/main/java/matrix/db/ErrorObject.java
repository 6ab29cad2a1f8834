// Stand-in for the platform's named admin object base: holds the name of a schema object.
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

    public abstract void open(Context context) throws MatrixException;

    public abstract void close(Context context) throws MatrixException;

    public abstract byte[] getIcon() throws MatrixException;
}
