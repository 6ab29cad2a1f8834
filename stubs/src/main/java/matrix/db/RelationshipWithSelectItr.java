// Stand-in for the platform's iterator over connections read with selects.
package matrix.db;

import java.util.Iterator;

public class RelationshipWithSelectItr {

    private final Iterator<RelationshipWithSelect> _it;
    private RelationshipWithSelect _current;

    public RelationshipWithSelectItr(RelationshipWithSelectList list) {
        _it = list.iterator();
    }

    public boolean next() {
        _current = _it.hasNext() ? _it.next() : null;
        return _current != null;
    }

    public RelationshipWithSelect obj() {
        return _current;
    }
}
