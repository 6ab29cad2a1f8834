// Stand-in for the platform's list of attribute values.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {

    public AttributeList(int capacity) {
        super(capacity);
    }

    public void addElement(Attribute attribute) {
        add(attribute);
    }

    public AttributeList() {
    }

    public java.util.List<Attribute> getTypedList() {
        return this;
    }

    public Attribute elementAt(int index) {
        return get(index);
    }
}
