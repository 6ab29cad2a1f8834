// Stand-in for the platform's cloud directory person: there is no cloud directory here, so each call is refused.
package com.lanvebex.vplmposadminservices.model;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PLMPerson {

    private final String _name;

    public PLMPerson(String name) {
        _name = name;
    }

    public void createInCloud(Context context) throws MatrixException {
        throw new MatrixException("No cloud directory to create person " + _name);
    }

    public void changePassword(Context context, String password) throws MatrixException {
        throw new MatrixException("No cloud directory to change the password of " + _name);
    }
}
