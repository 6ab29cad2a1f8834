// Stand-in for the platform's select list: a string list of selects.
package matrix.util;

public class SelectList extends StringList {

    public SelectList(int capacity) {
        super(capacity);
    }
}
