// Stand-in for the platform's attribute type: an attribute named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class AttributeType extends ErrorObject<AttributeType> {

    public AttributeType(String name) {
        super(name);
    }

    /** The attribute prints as its name, as in a select "attribute[name]". */
    @Override
    public String toString() {
        return getName();
    }

    /** print attribute <name> select <flag> dump, read when asked. */
    private String print(String select) {
        try {
            return Kernel.execute("print attribute " + getName() + " select " + select + " dump").trim();
        } catch (MatrixException e) {
            return "";
        }
    }

    public String getDefaultValue(Context context) throws MatrixException {
        return Kernel.execute("print attribute " + getName() + " select default dump").trim();
    }

    public boolean hasResetOnClone() {
        return "TRUE".equalsIgnoreCase(print("resetonclone"));
    }

    public boolean hasResetOnRevision() {
        return "TRUE".equalsIgnoreCase(print("resetonrevision"));
    }
}
