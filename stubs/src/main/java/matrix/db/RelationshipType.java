// Stand-in for the platform's relationship type: a relationship named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class RelationshipType extends ErrorObject<RelationshipType> {

    private final String _name;

    public RelationshipType(String name) {
        super(name);
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /** print relationship <name> select attribute dump |: its attribute types. */
    public AttributeTypeList getAttributeTypes(Context context, boolean inherited) throws matrix.util.MatrixException {
        return AttributeTypeList.of(Kernel.execute("print relationship " + _name + " select attribute dump |"));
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
