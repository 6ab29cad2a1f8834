// Stand-in for the apps framework's department: an organization business object read through the kernel stand-in.
package com.calnera.apps.common;

public class Department extends Organization {

    public Department(String id) {
        super(id);
    }
}
