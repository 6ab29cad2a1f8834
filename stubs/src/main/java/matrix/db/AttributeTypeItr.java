// Stand-in for the platform's iterator over attribute types.
package matrix.db;

import java.util.Iterator;

public class AttributeTypeItr {

    private final Iterator<AttributeType> _it;
    private AttributeType _current;

    public AttributeTypeItr(AttributeTypeList list) {
        _it = list.iterator();
    }

    public boolean next() {
        _current = _it.hasNext() ? _it.next() : null;
        return _current != null;
    }

    public AttributeType obj() {
        return _current;
    }
}
