// Stand-in for the query engine's expand filter: the attribute filter (a where-clause tree) of an expand request.
package com.calnera.plmql.cmd;

public class FilterHolder {

    private final ExpNode _attrFilter;

    public FilterHolder(ExpNode attrFilter) {
        _attrFilter = attrFilter;
    }

    public ExpNode getAttrFilter() {
        return _attrFilter;
    }
}
