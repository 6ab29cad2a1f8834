// Stand-in for the platform's string list: a plain list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Keeps strings in an ArrayList, adding element-style accessors, joining, natural-order sorting
 * and a copy whose add, addAll and remove throw while set and clear still work.
 */
public class StringList extends ArrayList<String> implements List<String> {

    public StringList() {
        super();
    }

    public StringList(int capacity) {
        super(capacity);
    }

    public StringList(Collection<String> values) {
        super(values);
    }

    /** A list of the one value. */
    public StringList(String value) {
        super();
        add(value);
    }

    public StringList(String[] values) {
        super(Arrays.asList(values));
    }

    public void addElement(String value) {
        add(value);
    }

    public String getElement(int index) {
        return get(index);
    }

    public String firstElement() {
        return get(0);
    }

    /** A copy that refuses changes. */
    public StringList unmodifiableCopy() {
        StringList copy = new StringList(this) {
            @Override
            public boolean add(String value) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean addAll(Collection<? extends String> values) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean remove(Object value) {
                throw new UnsupportedOperationException();
            }
        };
        return copy;
    }

    public static StringList create(String... values) {
        return new StringList(Arrays.asList(values));
    }

    public String elementAt(int index) {
        return get(index);
    }

    /** Sorts in natural order. */
    public void sort() {
        sort(null);
    }

    public String join(String separator) {
        return String.join(separator, this);
    }

    public boolean removeElement(String value) {
        return remove(value);
    }
}
