// Stand-in for the platform's path type: a path type named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class PathType extends ErrorObject<PathType> {

    private final String _name;

    public PathType(String name) {
        super(name);
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /** A named admin object of the schema generator: there is no kernel object to open here. */
    @Override
    public void open(Context context) throws MatrixException {
        throw new MatrixException("not available here: " + _name);
    }

    @Override
    public void close(Context context) throws MatrixException {
        throw new MatrixException("not available here: " + _name);
    }

    @Override
    public byte[] getIcon() throws MatrixException {
        throw new MatrixException("not available here: " + _name);
    }
}
