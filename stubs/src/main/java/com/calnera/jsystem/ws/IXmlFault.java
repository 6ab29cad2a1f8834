// Stand-in for the platform's SOAP fault description: the fault codes.
package com.calnera.jsystem.ws;

public interface IXmlFault {

    enum SoapCode { CLIENT, SERVER }
}
