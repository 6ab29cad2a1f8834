// Stand-in for the platform's web-service fault (unchecked): a SOAP code, an error code and a message.
package com.calnera.jsystem.ws;

public class ErrorType extends RuntimeException {

    private final IXmlFault.SoapCode _soapCode;
    private final int _code;

    public ErrorType(IXmlFault.SoapCode soapCode, int code, String message) {
        super(message);
        _soapCode = soapCode;
        _code = code;
    }

    public IXmlFault.SoapCode getSoapCode() {
        return _soapCode;
    }

    public int getCode() {
        return _code;
    }
}
