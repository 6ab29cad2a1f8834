// Stand-in for the platform's attribute type iterator: next() moves to the next type, obj() is the current one, reset() goes back before the first.
package matrix.db;

public class AttributeTypeItr {

    private final AttributeTypeList _list;
    private int _index = -1;

    public AttributeTypeItr(AttributeTypeList list) {
        _list = list;
    }

    public boolean next() {
        if (_index + 1 >= _list.size())
            return false;
        _index++;
        return true;
    }

    public AttributeType obj() {
        return _list.get(_index);
    }

    public void reset() {
        _index = -1;
    }
}
