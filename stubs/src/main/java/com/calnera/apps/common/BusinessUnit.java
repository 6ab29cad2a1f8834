// Stand-in for the apps framework's business unit: an organization business object read through the kernel stand-in.
package com.calnera.apps.common;

public class BusinessUnit extends Organization {

    public BusinessUnit() {
        super();
    }

    public BusinessUnit(String id) {
        super(id);
    }
}
