// Stand-in for the apps framework's exception: a kernel exception raised by the framework's utilities.
package com.calnera.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException {

    public FrameworkException() {
        super("");
    }

    public FrameworkException(String message) {
        super(message);
    }

    public FrameworkException(Throwable cause) {
        super(cause);
    }
}
