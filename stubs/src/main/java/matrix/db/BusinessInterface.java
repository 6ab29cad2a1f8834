// Stand-in for the platform's business interface: a business interface named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessInterface extends ErrorObject<BusinessInterface> {

    private final String _name;

    public BusinessInterface(String name, Vault vault) {
        super(name);
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /** print interface <name> select attribute dump |: its attribute types. */
    public AttributeTypeList getAttributeTypes(Context context) throws MatrixException {
        return AttributeTypeList.of(Kernel.execute("print interface " + _name + " select attribute dump |"));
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
