// Stand-in for the platform's web-service runtime call data: the request's operation element parsed with the JDK's DOM (each child element one input, in order; arrays as item children or a SOAP-encoded arrayType); outputs written as <return> elements of the response, complex values by the serializer of their type (package ...xml, <Type>Serializer).
package com.calnera.jsystem.ws;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.calnera.jsystem.ws.utils.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class MethodData implements IMethodData {

    private static final String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
    /** The VPLM types' namespace, which serializers write as the prefix ns1 without declaring it. */
    private static final String VPLM_TYPES = "http://www.3ds.com/xsd/3DXML/VPLM";

    private final String _operation;
    private final List<Element> _inputs = new ArrayList<>();
    private final StringWriter _outputs = new StringWriter();
    private int _next = 0;

    public MethodData(String request) throws XmlDeserializationException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element operation = factory.newDocumentBuilder().parse(new InputSource(new StringReader(request)))
                    .getDocumentElement();
            _operation = operation.getLocalName();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    _inputs.add((Element) n);
                }
            }
        } catch (Exception e) {
            throw new XmlDeserializationException(e);
        }
    }

    private Element next() {
        return _next < _inputs.size() ? _inputs.get(_next++) : null;
    }

    private static boolean isNil(Element e) {
        return "true".equals(e.getAttributeNS(XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "nil"));
    }

    public Object readNextInputParam(IXmlDeserializer deserializer) throws XmlDeserializationException {
        Element e = next();
        if (e == null) {
            return null;
        }
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter xml = new StringWriter();
            t.transform(new DOMSource(e), new StreamResult(xml));
            return deserializer.deserialize(new StringReader(xml.toString()));
        } catch (XmlDeserializationException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new XmlDeserializationException(ex);
        }
    }

    /** Text of a simple element; a String[] of the child elements' texts when it has any or is a SOAP-encoded array. */
    public Object readNextInputParam() throws XmlDeserializationException {
        Element e = next();
        if (e == null || isNil(e)) {
            return null;
        }
        List<String> items = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                items.add(n.getTextContent());
            }
        }
        boolean array = !items.isEmpty() || e.hasAttributeNS(SOAP_ENCODING, "arrayType");
        return array ? items.toArray(new String[0]) : e.getTextContent();
    }

    public void writeNextOutputParam(Object value) throws XmlSerializationException {
        try {
            if (value == null) {
                _outputs.write("<return xsi:nil=\"true\"/>");
            } else if (value instanceof String[]) {
                _outputs.write("<return>");
                for (String item : (String[]) value) {
                    _outputs.write("<item>");
                    Utils.writeXml(_outputs, item.toCharArray(), 0, item.length());
                    _outputs.write("</item>");
                }
                _outputs.write("</return>");
            } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                String text = value.toString();
                _outputs.write("<return>");
                Utils.writeXml(_outputs, text.toCharArray(), 0, text.length());
                _outputs.write("</return>");
            } else {
                String type = value.getClass().getName().replace(".types.", ".xml.") + "Serializer";
                IXmlSerializer serializer = (IXmlSerializer) Class.forName(type).getDeclaredConstructor().newInstance();
                serializer.serialize(value, "return", new HashMap(), _outputs);
            }
        } catch (XmlSerializationException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlSerializationException(e);
        }
    }

    /** The response: <operation>Response with the outputs written so far. */
    public String getResponse() {
        return "<" + _operation + "Response xmlns:xsi=\"" + XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI + "\" xmlns:ns1=\""
                + VPLM_TYPES + "\">" + _outputs
                + "</" + _operation + "Response>";
    }
}
