// Stand-in for the platform's web-service serializer interface: writes one result as the XML element named.
package com.calnera.jsystem.ws;

import java.io.Writer;
import java.util.Map;

public interface IXmlSerializer {

    /** namespaces maps each namespace URI already declared to its prefix. */
    void serialize(Object obj, String elementName, Map namespaces, Writer writer) throws XmlSerializationException;
}
