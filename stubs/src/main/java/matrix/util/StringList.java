// Stand-in for the platform's string list: a plain list of strings.
package matrix.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class StringList extends ArrayList<String> {

    public StringList() {
        super();
    }

    public StringList(int capacity) {
        super(capacity);
    }

    public StringList(Collection<String> values) {
        super(values);
    }

    public static StringList create(String... values) {
        return new StringList(Arrays.asList(values));
    }

    public String join(String separator) {
        return String.join(separator, this);
    }

    public void addElement(String value) {
        add(value);
    }

    public String elementAt(int index) {
        return get(index);
    }
}
