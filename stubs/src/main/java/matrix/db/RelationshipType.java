// Stand-in for the platform's relationship type: a relationship named in the kernel stand-in's schema.
package matrix.db;

public class RelationshipType {

    private final String _name;

    public RelationshipType(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }

    /** print relationship <name> select attribute dump |: its attribute types. */
    public AttributeTypeList getAttributeTypes(Context context, boolean inherited) throws matrix.util.MatrixException {
        return AttributeTypeList.of(Kernel.execute("print relationship " + _name + " select attribute dump |"));
    }
}
