// Stand-in for the platform's business type: a business type named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessType {

    private final String _name;

    public BusinessType(String name, Vault vault) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /** print type <name> select attribute dump |: its attribute types. */
    public AttributeTypeList getAttributeTypes(Context context, boolean inherited) throws MatrixException {
        return AttributeTypeList.of(Kernel.execute("print type " + _name + " select attribute dump |"));
    }
}
