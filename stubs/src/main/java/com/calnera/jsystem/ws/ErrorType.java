// Stand-in for the platform's web-service fault (unchecked): an error code and a message.
package com.calnera.jsystem.ws;

public class ErrorType extends RuntimeException {

    private final int _code;

    public ErrorType(IXmlFault.SoapCode soapCode, int code, String message) {
        super(message);
        _code = code;
    }

    public int getCode() {
        return _code;
    }
}
