// Stand-in for the platform's web-service namespace constants: the XML Schema instance and 3DXML namespaces.
package com.calnera.jsystem.ws.widl;

import javax.xml.XMLConstants;

public class Namespace {

    public static final Namespace NS_XSI = new Namespace("xsi", XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI);
    public static final Namespace NS_3DXML = new Namespace("xsdxml", "http://www.3ds.com/xsd/3DXML");

    private final String _uri;

    public Namespace(String prefix, String uri) {
        _uri = uri;
    }

    public String getNamespaceURI() {
        return _uri;
    }
}
