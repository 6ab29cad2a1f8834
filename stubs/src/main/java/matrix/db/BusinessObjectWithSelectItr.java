// Stand-in for the platform's cursor over business objects with select data: next() moves, obj() is the current one.
package matrix.db;

public class BusinessObjectWithSelectItr {

    private final BusinessObjectWithSelectList _list;
    private int _current = -1;

    public BusinessObjectWithSelectItr(BusinessObjectWithSelectList list) {
        _list = list;
    }

    public boolean next() {
        return ++_current < _list.size();
    }

    public BusinessObjectWithSelect obj() {
        return _list.get(_current);
    }
}
