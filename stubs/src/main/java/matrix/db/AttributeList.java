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

    public Attribute elementAt(int index) {
        return get(index);
    }

    public AttributeList() {
    }
}
