// Stand-in for the platform's web-service key reader: the key element's attributes (qualified names, xmlns and xsi ones left out) are its credentials; none: no key; JDK DOM parsing.
package com.calnera.infra.ws.keymgt.v2;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;

import java.io.Reader;
import java.util.Hashtable;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;

public class ServiceKeyDeserializer implements IXmlDeserializer {

    public Object deserialize(Reader reader) throws XmlDeserializationException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element key = factory.newDocumentBuilder().parse(new InputSource(reader)).getDocumentElement();
            Hashtable<String, String> credentials = new Hashtable<>();
            NamedNodeMap attributes = key.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = attributes.item(i).getNodeName();
                String uri = attributes.item(i).getNamespaceURI();
                if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(uri) && !XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI.equals(uri)) {
                    credentials.put(name, attributes.item(i).getNodeValue());
                }
            }
            return credentials.isEmpty() ? null : new ServiceKey(credentials);
        } catch (Exception e) {
            throw new XmlDeserializationException(e);
        }
    }
}
