// Stand-in for the platform's attribute type: an attribute named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class AttributeType extends ErrorObject<AttributeType> {

    private final String _name;

    public AttributeType(String name) {
        super(name);
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /** The attribute prints as its name, as in a select "attribute[name]". */
    @Override
    public String toString() {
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
