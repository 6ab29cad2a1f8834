// Stand-in for the platform's business interface: a business interface named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessInterface extends ErrorObject<BusinessInterface> {

    public BusinessInterface(String name, Vault vault) {
        super(name);
    }

    /** print interface <name> select attribute dump |: its attribute types. */
    public AttributeTypeList getAttributeTypes(Context context) throws MatrixException {
        return AttributeTypeList.of(Kernel.execute("print interface " + getName() + " select attribute dump |"));
    }
}
