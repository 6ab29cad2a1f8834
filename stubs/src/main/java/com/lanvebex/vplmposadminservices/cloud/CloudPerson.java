// Stand-in for the platform's cloud directory person: sets the password and photo through the kernel stand-in.
package com.lanvebex.vplmposadminservices.cloud;

import java.io.IOException;
import java.util.Locale;

import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class CloudPerson {

    private final String _name;

    public CloudPerson(String name) {
        _name = name;
    }

    public void setPassword(CloudDirServices services, String password, Locale locale) throws MatrixException {
        if (!new MQLCommand().executeCommand(services.getContext(), "modify person $1 password $2", _name, password)) {
            throw new MatrixException("password of " + _name + " not changed in the directory");
        }
    }

    public void setPhoto(CloudDirServices services, byte[] photo) throws IOException {
        try {
            new MQLCommand().executeCommand(services.getContext(), "modify person $1 photo $2", _name, photo.length + " bytes");
        } catch (MatrixException e) {
            throw new IOException(e);
        }
    }

    /** Writes the person to the directory; a refusal (for example a person already there) is an IllegalArgumentException. */
    public void save(CloudDirServices services, boolean nameChange, String firstName, String lastName, String email,
            String phone) {
        try {
            if (!new MQLCommand().executeCommand(services.getContext(),
                    "modify person $1 firstname $2 lastname $3 email $4 phone $5", _name, firstName, lastName, email,
                    phone)) {
                throw new IllegalArgumentException("person " + _name + " refused by the directory");
            }
        } catch (MatrixException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
