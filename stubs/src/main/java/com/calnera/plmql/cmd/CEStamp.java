// Stand-in for the query engine's change event stamp: the stamp text of a change.
package com.calnera.plmql.cmd;

public class CEStamp {

    private final String _value;

    public CEStamp(String value) {
        _value = value;
    }

    @Override
    public String toString() {
        return _value;
    }
}
