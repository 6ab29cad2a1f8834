// Stand-in for the platform's list of connections with select data.
package matrix.db;

import java.util.Vector;

public class RelationshipWithSelectList extends Vector<RelationshipWithSelect> {

    public RelationshipWithSelect getElement(int index) {
        return get(index);
    }

    public java.util.List<RelationshipWithSelect> getTypedList() {
        return this;
    }
}
