// Stand-in for the query engine's simple attribute: built from a dictionary attribute's name, values and kernel select; nothing here reads them.
package com.calnera.plmql.cmd;

public class SimpleAttribute {

    public SimpleAttribute(String name, String value, String oldValue, String select) {
    }
}
