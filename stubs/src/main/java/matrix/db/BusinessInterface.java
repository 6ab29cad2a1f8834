// Stand-in for the platform's business interface: a business interface named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessInterface {

    private final String _name;

    public BusinessInterface(String name, Vault vault) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /** print interface <name> select attribute dump |: its attribute types. */
    public AttributeTypeList getAttributeTypes(Context context) throws MatrixException {
        return AttributeTypeList.of(Kernel.execute("print interface " + _name + " select attribute dump |"));
    }
}
