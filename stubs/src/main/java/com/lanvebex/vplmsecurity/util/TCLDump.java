// Stand-in for the platform's Tcl dump reader: splits a "dump tcl" answer into its top-level Tcl list items.
package com.lanvebex.vplmsecurity.util;

import java.util.ArrayList;
import java.util.List;

public class TCLDump {

    private final List<Element> _elements = new ArrayList<>();

    /** Each top-level item is one element; its value is the item's own list items joined by a space. */
    public TCLDump(String output) {
        for (String item : items(output == null ? "" : output)) {
            _elements.add(new Element(String.join(" ", items(item))));
        }
    }

    /** The element at the index; an empty one past the end, as an empty select dumps. */
    public Element get(int index) {
        return index < _elements.size() ? _elements.get(index) : new Element("");
    }

    private static List<String> items(String list) {
        List<String> items = new ArrayList<>();
        int i = 0, n = list.length();
        while (i < n) {
            if (Character.isWhitespace(list.charAt(i))) {
                i++;
            } else if (list.charAt(i) == '{') {
                int depth = 1, start = ++i;
                for (; i < n && depth > 0; i++) {
                    depth += list.charAt(i) == '{' ? 1 : list.charAt(i) == '}' ? -1 : 0;
                }
                items.add(list.substring(start, Math.max(start, i - 1)));
            } else {
                int start = i;
                while (i < n && !Character.isWhitespace(list.charAt(i))) {
                    i++;
                }
                items.add(list.substring(start, i));
            }
        }
        return items;
    }

    public static class Element {

        private final String _value;

        Element(String value) {
            _value = value;
        }

        public String getValue() {
            return _value;
        }
    }
}
