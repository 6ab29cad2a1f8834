// Stand-in for the query engine's query attribute: an alias and an attribute path ("V_InstanceOf.PLMID"), named by its first step.
package com.calnera.plmql.cmd.query;

public class QueryAttribute {

    private final String _alias;
    private final String _detailedName;

    public QueryAttribute(String alias, String detailedName) {
        _alias = alias;
        _detailedName = detailedName;
    }

    public String getAlias() {
        return _alias;
    }

    public String getName() {
        int dot = _detailedName.indexOf('.');
        return dot < 0 ? _detailedName : _detailedName.substring(0, dot);
    }

    public String getDetailedName() {
        return _detailedName;
    }
}
