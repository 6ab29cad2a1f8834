// Stand-in for the platform's attribute value: an attribute type and its value.
package matrix.db;

public class Attribute {

    private final AttributeType _type;
    private String _value;

    public Attribute(AttributeType type, String value) {
        _type = type;
        _value = value;
    }

    public String getName() {
        return _type.getName();
    }

    public String getValue() {
        return _value;
    }

    public AttributeType getAttributeType() {
        return _type;
    }

    public void setValue(String value) {
        _value = value;
    }
}
