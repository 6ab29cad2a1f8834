// Stand-in for the platform's cursor over connections with select data: next() moves, obj() is the current one.
package matrix.db;

public class RelationshipWithSelectItr {

    private final RelationshipWithSelectList _list;
    private int _current = -1;

    public RelationshipWithSelectItr(RelationshipWithSelectList list) {
        _list = list;
    }

    public boolean next() {
        return ++_current < _list.size();
    }

    public RelationshipWithSelect obj() {
        return _list.get(_current);
    }
}
