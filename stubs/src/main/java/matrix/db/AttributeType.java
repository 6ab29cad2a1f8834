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

    /** Nothing to read ahead: the flags and the default are printed when asked. */
    @Override
    public void open(Context context) throws MatrixException {
    }

    @Override
    public void close(Context context) throws MatrixException {
    }

    @Override
    public byte[] getIcon() throws MatrixException {
        throw new MatrixException("not available here: " + _name);
    }

    /** print attribute <name> select <flag> dump, read when asked. */
    private String print(String select) {
        try {
            return Kernel.execute("print attribute " + _name + " select " + select + " dump").trim();
        } catch (MatrixException e) {
            return "";
        }
    }

    public String getDefaultValue(Context context) throws MatrixException {
        return Kernel.execute("print attribute " + _name + " select default dump").trim();
    }

    public boolean hasResetOnClone() {
        return "TRUE".equalsIgnoreCase(print("resetonclone"));
    }

    public boolean hasResetOnRevision() {
        return "TRUE".equalsIgnoreCase(print("resetonrevision"));
    }
}
