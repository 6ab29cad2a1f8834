// Stand-in for the platform's SAX reader: hands on to the JDK's SAX parser, validating against preloaded XSD schemas.
package com.calnera.jsystem.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SAXReader {

    private ErrorHandler _errorHandler;
    private ContentHandler _contentHandler;
    private ValidationType _validationType;
    private final List<Source> _schemas = new ArrayList<>();
    private final java.util.Map<String, Object> _properties = new java.util.LinkedHashMap<>();

    public void setErrorHandler(ErrorHandler handler) {
        _errorHandler = handler;
    }

    public void setContentHandler(ContentHandler handler) {
        _contentHandler = handler;
    }

    public void setValidationType(ValidationType type) {
        _validationType = type;
    }

    /** Each QName binds a namespace (its namespace URI) to the location of its schema (its local part). */
    public void preloadSchemas(QName[] schemas) {
        for (QName schema : schemas) {
            _schemas.add(new StreamSource(schema.getLocalPart()));
        }
    }

    public void parse(InputSource source) throws SAXException, IOException {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        if (_validationType == ValidationType.XSD) {
            factory.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                    .newSchema(_schemas.toArray(new Source[0])));
        }
        XMLReader reader;
        try {
            reader = factory.newSAXParser().getXMLReader();
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        reader.setErrorHandler(_errorHandler);
        reader.setContentHandler(_contentHandler);
        for (java.util.Map.Entry<String, Object> p : _properties.entrySet()) {
            reader.setProperty(p.getKey(), p.getValue());
        }
        reader.parse(source);
    }

    /** A SAX property (e.g. the lexical handler) handed on to the JDK's reader at parse time. */
    public void setProperty(String name, Object value) {
        _properties.put(name, value);
    }
}
