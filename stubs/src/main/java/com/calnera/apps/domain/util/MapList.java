// Stand-in for the apps framework's map list: the rows of a query, one map of select to value each.
package com.calnera.apps.domain.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class MapList extends ArrayList<Map> {

    public MapList() {
        super();
    }

    public MapList(Collection<? extends Map> rows) {
        super(rows);
    }
}
