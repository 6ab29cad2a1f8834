// Stand-in for the platform's relationship type: a relationship named in the kernel stand-in's schema.
package matrix.db;

import matrix.util.MatrixException;

public class RelationshipType extends ErrorObject<RelationshipType> {

    public RelationshipType(String name) {
        super(name);
    }

    /** print relationship <name> select attribute dump |: its attribute types. */
    public AttributeTypeList getAttributeTypes(Context context, boolean inherited) throws matrix.util.MatrixException {
        return AttributeTypeList.of(Kernel.execute("print relationship " + getName() + " select attribute dump |"));
    }
}
