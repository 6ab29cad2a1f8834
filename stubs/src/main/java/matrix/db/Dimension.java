// Stand-in for the platform's dimension: a dimension named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class Dimension extends ErrorObject<Dimension> {

    private final String _name;

    public Dimension(String name, Vault vault) {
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
