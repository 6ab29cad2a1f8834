// Stand-in for the platform's web-service deserializer interface: turns one parameter's XML into an object.
package com.calnera.jsystem.ws;

import java.io.Reader;

public interface IXmlDeserializer {

    Object deserialize(Reader reader) throws XmlDeserializationException;
}
