// Stand-in for the platform's web-service deserialization error.
package com.calnera.jsystem.ws;

public class XmlDeserializationException extends Exception {

    public XmlDeserializationException(Throwable cause) {
        super(cause);
    }
}
