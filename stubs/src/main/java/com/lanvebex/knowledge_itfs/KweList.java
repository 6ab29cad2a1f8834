// Stand-in for the knowledge engine's list value: a Java list of values, positions from 1.
package com.lanvebex.knowledge_itfs;

import java.util.ArrayList;

public class KweList extends ArrayList<IKweValue> implements IKweList, IKweValue {

    /** Inserts at position (1 is the first); false when the position is past the end. */
    public boolean InsertItem(int position, IKweValue value) {
        if (position < 1 || position > size() + 1)
            return false;
        add(position - 1, value);
        return true;
    }

    public Object instanceValue() {
        return this;
    }
}
