// Stand-in for the query engine's simple attribute: a dictionary attribute's name, values and kernel select.
package com.calnera.plmql.cmd;

public class SimpleAttribute {

    private final String _name, _value, _oldValue, _select;

    public SimpleAttribute(String name, String value, String oldValue, String select) {
        _name = name;
        _value = value;
        _oldValue = oldValue;
        _select = select;
    }

    public String getName() {
        return _name;
    }

    public String getSelect() {
        return _select;
    }
}
