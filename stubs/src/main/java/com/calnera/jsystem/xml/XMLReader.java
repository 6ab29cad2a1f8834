// Stand-in for the platform's XML reader: parses a stream into a DOM document with the JDK's parser.
package com.calnera.jsystem.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XMLReader {

    private Document _document;

    public void parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        _document = factory.newDocumentBuilder().parse(in);
    }

    public Document getDocument() {
        return _document;
    }
}
