// Stand-in for the apps framework's map list: the rows of a query, one map of select to value each.
package com.calnera.apps.domain.util;

import java.util.ArrayList;
import java.util.Map;

public class MapList extends ArrayList<Map> {

    public MapList() {
        super();
    }

    /** Sorts the rows on the key's value: dir "descending" reverses, type "integer" compares numbers. */
    public void sort(String key, String dir, String type) {
        java.util.Comparator<Map> byKey = "integer".equals(type)
                ? java.util.Comparator.comparingLong(m -> Long.parseLong(String.valueOf(m.get(key))))
                : java.util.Comparator.comparing(m -> String.valueOf(m.get(key)));
        sort("descending".equals(dir) ? byKey.reversed() : byKey);
    }
}
