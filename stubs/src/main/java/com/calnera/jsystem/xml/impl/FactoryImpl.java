// Stand-in for the platform's XML reader and writer factory: hands on to the JDK's StAX reader and writer.
package com.calnera.jsystem.xml.impl;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.InputSource;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.IWriter;
import com.calnera.jsystem.xml.NotWellFormedException;
import com.calnera.jsystem.xml.ReaderException;

public class FactoryImpl {

    public IReader createReader(InputSource source, Map<String, Object> options) throws ReaderException {
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try {
            return new StreamReader(source.getCharacterStream() != null
                    ? factory.createXMLStreamReader(source.getCharacterStream())
                    : factory.createXMLStreamReader(source.getByteStream()));
        } catch (XMLStreamException e) {
            throw new NotWellFormedException(e);
        }
    }

    public Writer createOutputSource(OutputStream out) {
        return new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    public IWriter createWriter(Writer out, Map<String, Object> options) throws NotWellFormedException {
        try {
            return new StreamWriter(out, XMLOutputFactory.newFactory().createXMLStreamWriter(out));
        } catch (XMLStreamException e) {
            throw new NotWellFormedException(e);
        }
    }

    /** The StAX event as the platform numbers it. */
    private static int event(int staxEvent) {
        switch (staxEvent) {
        case XMLStreamConstants.START_ELEMENT:
            return IReader.START_ELEMENT;
        case XMLStreamConstants.END_ELEMENT:
            return IReader.END_ELEMENT;
        case XMLStreamConstants.CHARACTERS:
        case XMLStreamConstants.CDATA:
        case XMLStreamConstants.SPACE:
            return IReader.CHARACTERS;
        case XMLStreamConstants.END_DOCUMENT:
            return IReader.END_DOCUMENT;
        default:
            return 0;
        }
    }

    private static class StreamReader implements IReader {
        private final XMLStreamReader _r;
        /** Elements open at the current event, the current start element included. */
        private int _depth = 0;

        StreamReader(XMLStreamReader r) {
            _r = r;
        }

        public int next() throws ReaderException {
            try {
                if (!_r.hasNext()) {
                    return END_DOCUMENT;
                }
                int e = _r.next();
                if (e == XMLStreamConstants.START_ELEMENT) {
                    _depth++;
                } else if (e == XMLStreamConstants.END_ELEMENT) {
                    _depth--;
                }
                return event(e);
            } catch (XMLStreamException e) {
                throw new NotWellFormedException(e);
            }
        }

        public int current() {
            return event(_r.getEventType());
        }

        public String getLocalName() {
            return _r.getLocalName();
        }

        public String getText() {
            return _r.getText();
        }

        public int getAttributeCount() {
            return _r.getAttributeCount();
        }

        public String getAttributeLocalName(int index) {
            return _r.getAttributeLocalName(index);
        }

        public String getAttributeValue(int index) {
            return _r.getAttributeValue(index);
        }

        public IReader subtree() {
            StreamReader whole = this;
            int outside = _depth - 1;
            return new StreamReader(_r) {
                private boolean _started = false;
                private boolean _ended = false;

                @Override
                public int next() throws ReaderException {
                    if (!_started) {
                        _started = true;
                        return whole.current();
                    }
                    if (_ended || (_r.getEventType() == XMLStreamConstants.END_ELEMENT && whole._depth == outside)) {
                        _ended = true;
                        return END_DOCUMENT;
                    }
                    return whole.next();
                }

                @Override
                public int current() {
                    return _ended ? END_DOCUMENT : whole.current();
                }

                @Override
                public IReader subtree() {
                    return whole.subtree();
                }
            };
        }
    }

    private static class StreamWriter implements IWriter {
        private final Writer _out;
        private final XMLStreamWriter _w;

        StreamWriter(Writer out, XMLStreamWriter w) {
            _out = out;
            _w = w;
        }

        public void writeStartDocument(boolean standalone) throws IOException {
            _out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"" + (standalone ? " standalone=\"yes\"" : "") + "?>");
        }

        public void writeDocumentType(String name, String publicId, String systemId, String internalSubset)
                throws NotWellFormedException {
            String external = systemId == null ? ""
                    : publicId == null ? " SYSTEM \"" + systemId + "\"" : " PUBLIC \"" + publicId + "\" \"" + systemId + "\"";
            String subset = internalSubset == null ? "" : " [" + internalSubset + "]";
            try {
                _w.writeDTD("<!DOCTYPE " + name + external + subset + ">");
            } catch (XMLStreamException e) {
                throw new NotWellFormedException(e);
            }
        }

        public void writeRawXml(String xml) throws NotWellFormedException, IOException {
            try {
                _w.flush();
            } catch (XMLStreamException e) {
                throw new NotWellFormedException(e);
            }
            _out.write(xml);
        }

        public void writeStartElement(String name) throws NotWellFormedException {
            try {
                _w.writeStartElement(name);
            } catch (XMLStreamException e) {
                throw new NotWellFormedException(e);
            }
        }

        public void writeAttribute(String name, String value) throws NotWellFormedException {
            try {
                _w.writeAttribute(name, value);
            } catch (XMLStreamException e) {
                throw new NotWellFormedException(e);
            }
        }

        public void writeCharacters(String text) throws NotWellFormedException {
            try {
                _w.writeCharacters(text);
            } catch (XMLStreamException e) {
                throw new NotWellFormedException(e);
            }
        }

        public void writeComment(String text) throws NotWellFormedException {
            try {
                _w.writeComment(text);
            } catch (XMLStreamException e) {
                throw new NotWellFormedException(e);
            }
        }

        public void writeEndElement() throws NotWellFormedException {
            try {
                _w.writeEndElement();
            } catch (XMLStreamException e) {
                throw new NotWellFormedException(e);
            }
        }

        public void writeEndDocument() throws NotWellFormedException, IOException {
            try {
                _w.writeEndDocument();
                _w.flush();
            } catch (XMLStreamException e) {
                throw new NotWellFormedException(e);
            }
            _out.flush();
        }
    }
}
