// Stand-in for the platform's string list iterator: walks a StringList, next() then obj().
package matrix.util;

public class StringItr {

    private final java.util.List<String> _list;
    private int _index = -1;

    public StringItr(java.util.List<String> list) {
        _list = list == null ? new StringList() : list;
    }

    /** Moves to the next string; false at the end. */
    public boolean next() {
        return ++_index < _list.size();
    }

    public String obj() {
        return _list.get(_index);
    }
}
