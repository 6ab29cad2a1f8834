// Stand-in for the query engine's parsed query: the types selected from by alias, and the attributes selected.
package com.calnera.plmql.cmd.query;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryParsedData {

    /** A type the query selects from. */
    public static class Entity {

        private final String _name;

        Entity(String name) {
            _name = name;
        }

        public String getName() {
            return _name;
        }
    }

    private final Map<String, Entity> _entities = new LinkedHashMap<>();
    private final List<QueryAttribute> _selects;

    /** fromTypes: alias to type ("PLMPosProject/PLMPosProjectRef"), in the order of the query. */
    public QueryParsedData(Map<String, String> fromTypes, List<QueryAttribute> selects) {
        fromTypes.forEach((alias, type) -> _entities.put(alias, new Entity(type)));
        _selects = selects;
    }

    public Iterator getAliasIterator() {
        return _entities.keySet().iterator();
    }

    public Entity getEntityFromAlias(String alias) {
        return _entities.get(alias);
    }

    public ArrayList getSelectListCopy() {
        return new ArrayList(_selects);
    }
}
