// Stand-in for the platform's XML writer: writes the document through the JDK's StAX writer.
package com.calnera.jsystem.xml;

import java.io.IOException;

public interface IWriter {

    void writeStartDocument(boolean standalone) throws NotWellFormedException, IOException;

    void writeDocumentType(String name, String publicId, String systemId, String internalSubset)
            throws NotWellFormedException, IOException;

    /** Writes the text as it is, unescaped. */
    void writeRawXml(String xml) throws NotWellFormedException, IOException;

    void writeStartElement(String name) throws NotWellFormedException, IOException;

    void writeAttribute(String name, String value) throws NotWellFormedException, IOException;

    void writeCharacters(String text) throws NotWellFormedException, IOException;

    void writeComment(String text) throws NotWellFormedException, IOException;

    void writeEndElement() throws NotWellFormedException, IOException;

    void writeEndDocument() throws NotWellFormedException, IOException;
}
