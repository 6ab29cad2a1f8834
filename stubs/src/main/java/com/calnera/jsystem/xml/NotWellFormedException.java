// Stand-in for the platform's XML well-formedness exception: a document the writer or reader refuses.
package com.calnera.jsystem.xml;

public class NotWellFormedException extends ReaderException {

    public NotWellFormedException(Throwable cause) {
        super(cause);
    }
}
