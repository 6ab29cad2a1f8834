// Stand-in for the platform's XML reader exception: the parser's error.
package com.calnera.jsystem.xml;

public class ReaderException extends Exception {

    public ReaderException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
