// Stand-in for the query engine's change-event stamp: the stamp text an object carries; a new one is empty.
package com.calnera.plmql.cmd;

public class CEStamp {

    private final String _stamp;

    public CEStamp() {
        this("");
    }

    public CEStamp(String stamp) {
        _stamp = stamp;
    }

    @Override
    public String toString() {
        return _stamp;
    }
}
