// Stand-in for the file server's exception.
package com.calnera.vplm.fcs;

public class FCSException extends Exception {

    public FCSException(String message) {
        super(message);
    }
}
