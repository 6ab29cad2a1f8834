// Stand-in for the platform's web-service out-parameter holder of a string array.
package com.calnera.jsystem.ws.holders;

public class StringArrayHolder {

    private String[] _value;

    public String[] getValue() {
        return _value;
    }

    public void setValue(String[] value) {
        _value = value;
    }
}
