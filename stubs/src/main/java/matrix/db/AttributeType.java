// Stand-in for the platform's attribute type: an attribute named in the kernel stand-in's schema.
package matrix.db;

public class AttributeType {

    private final String _name;

    public AttributeType(String name) {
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
}
