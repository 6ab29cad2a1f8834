// Stand-in for the platform's web-service serialization error.
package com.calnera.jsystem.ws;

public class XmlSerializationException extends Exception {

    public XmlSerializationException(Throwable cause) {
        super(cause);
    }
}
