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

    /** " $n $n+1" per attribute from the first number given. */
    static String arguments(AttributeList attributes, int first) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < attributes.size(); i++)
            text.append(" $").append(first + 2 * i).append(" $").append(first + 2 * i + 1);
        return text.toString();
    }

    /** The head argument, then each attribute's name and value. */
    static String[] values(String head, AttributeList attributes) {
        String[] args = new String[1 + 2 * attributes.size()];
        args[0] = head;
        int n = 1;
        for (Attribute attribute : attributes) {
            args[n++] = attribute.getName();
            args[n++] = attribute.getValue();
        }
        return args;
    }

    /** The "attribute[<name>] = <value>" lines of an answer. */
    static AttributeList read(String answer) {
        AttributeList list = new AttributeList();
        for (BusinessObjectWithSelect data : Kernel.objects(answer))
            for (java.util.Map.Entry<String, matrix.util.StringList> e : data.data().entrySet())
                if (e.getKey().startsWith("attribute[") && e.getKey().endsWith("]"))
                    list.add(new Attribute(new AttributeType(e.getKey().substring(10, e.getKey().length() - 1)), e.getValue().get(0)));
        return list;
    }

    public boolean hasResetOnClone() {
        return _type.hasResetOnClone();
    }

    public boolean hasResetOnRevision() {
        return _type.hasResetOnRevision();
    }

    public void setValue(String value) {
        _value = value;
    }
}
