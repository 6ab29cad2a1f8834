// Stand-in for the platform's web-service out-parameter holder of an int.
package com.calnera.jsystem.ws.holders;

public class IntHolder {

    private Integer _value;

    public Integer getValue() {
        return _value;
    }

    public void setValue(Integer value) {
        _value = value;
    }
}
