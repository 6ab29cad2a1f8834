/*
 * Turns an XML document describing a role into a RoleType built from a key/value map. deserialize
 * resets the shared fields and runs a SAX parse with this object as the handler. startElement
 * opens the map when an element carries one of four role attributes, then gives each later element
 * a fresh buffer. endElement stores V_id and Role_Parent as text and Role_Child as a list of its
 * item values. Every call shares these fields, so one instance can parse only one document at a
 * time.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
import com.calnera.vplm.posws.types.RoleType;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import matrix.util.StringList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class RoleTypeDeserializer extends DefaultHandler implements IXmlDeserializer {
	
	public static final String PLM_ExternalID = "PLM_ExternalID";
	public static final String Solution = "Solution";
	public static final String Family = "Family";
	public static final String V_id = "V_id";
	public static final String Role_Parent = "Role_Parent";
	public static final String Role_Child = "Role_Child";
	public static final String item = "item";
	public static final String Accreditation = "Accreditation";
	 
	/**
	 * Text of the element being read; null means only whitespace may appear.
	 */
	private StringBuffer _buffer;
	private SAXReader _reader = new SAXReader();
	/**
	 * Items of the Role_Child element; a new list is created at each Role_Child start.
	 */
	private StringList _stringList;
	/**
	 * Role fields read so far; when it is still null after the parse, deserialize returns an empty
	 * RoleType.
	 */
	private Map _dico;
	/**
	 * Set from xsi:nil on the role element; once the map exists, any child element is then
	 * rejected.
	 */
	private boolean _nilRole;
	private boolean _nilString;
	private Locator _locator;
	    
    /**
     * Acting as error handler through DefaultHandler, this object ignores recoverable errors and
     * throws fatal ones.
     */
    public RoleTypeDeserializer() {
        _reader.setContentHandler(this);
        _reader.setErrorHandler(this);
    }
    
    /**
     * Deserializes a XML document
     * 
     * @param reader
     *            the reader
     * @exception XmlDeserializationException
     *                XML is invalid
     */
    public Object deserialize(Reader reader) throws XmlDeserializationException {

    	// Parser and handler exceptions of any kind are wrapped in XmlDeserializationException.
    	try {
            // Clearing state from the previous call lets the next document's root be detected
            // again.
            _dico = null;
            _nilRole = false;
            _nilString = false;
            _stringList = new StringList();            

            _reader.parse(new InputSource(reader));
        } catch (Exception e) {
            throw new XmlDeserializationException(e);
        }
        // The empty result covers documents in which no element carried any of the four
        // attributes.
        RoleType value = new RoleType();
        if (_dico != null) {
            value = new RoleType(_dico);
        }
        
        return value;
        
    }
    
    /**
     * Receive an object for locating the origin of SAX document events.
     * 
     * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
     */
    public void setDocumentLocator(Locator locator) {
        _locator = locator;
    }
    
    /**
     * Receive notification of the start of an element.
     * 
     * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    	// While the map is null, each element is examined as the role element.
    	if ( _dico == null ) {
            // Role
            String nil = attributes.getValue(Namespace.NS_XSI.getNamespaceURI(), "nil");
            // Only the presence of xsi:nil is checked, so its value does not matter.
            if (nil != null) {
                _nilRole = true;
            }
            
            // Attributes are looked up by unprefixed qualified name, and any one of the four is
            // enough to open the map.
            if ( (attributes.getValue(PLM_ExternalID) != null) ||
                (attributes.getValue(Solution) != null) ||
                (attributes.getValue(Family) != null) ||
                (attributes.getValue(Accreditation) != null)
           ) { 
           	_dico = new HashMap();
           	
           	if (attributes.getValue(PLM_ExternalID) != null) {
           	   _dico.put(PLM_ExternalID, attributes.getValue(PLM_ExternalID));
           	}
           	
           	// Absent Solution, Family and Accreditation become "", while an absent PLM_ExternalID
           	// leaves no key at all.
           	if (attributes.getValue(Solution) != null) {
          	  _dico.put(Solution, attributes.getValue(Solution));
          	}
          	else {
          		_dico.put(Solution, "");
          	}
           	
           	if (attributes.getValue(Family) != null) {
           	   _dico.put(Family, attributes.getValue(Family));
           	}
           	else {
           		_dico.put(Family, "");
           	}
           	
           	if (attributes.getValue(Accreditation) != null) {
           	   _dico.put(Accreditation, attributes.getValue(Accreditation));
           	}
           	else {
           		_dico.put(Accreditation, "");
           	}
           }
   } else {
       // Each child gets a new buffer, so sibling text does not mix; items rely on this buffer
       // existing at their end.
       _buffer = new StringBuffer();
       if (_nilRole) {
           throw new SAXParseException("Items declared in a nil list", _locator);
       }
       // Only Role_Child collects items, so it alone resets the list.
       if(Role_Child.equals(localName)) {
           _stringList = new StringList();
       }
   }
        
    }
    
    /**
     * Receive notification of the end of an element.
     * 
     * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
    	// An empty V_id is stored as null, and the buffer is cleared afterwards.
    	if (V_id.equals(localName)) {
            _dico.put(V_id, _buffer.length() > 0 ? _buffer.toString() : null);
            _nilString = false;
            _buffer = null;        	
        }
        else if (item.equals(localName)) {
            // The item start has just created a buffer, so the item text can be added directly.
            _stringList.addElement(_buffer.toString());
        }
        // Role_Parent starts a second if chain; since a name matches at most one branch, this has
        // the same effect as one chain.
        if (Role_Parent.equals(localName)) {
            _dico.put(Role_Parent, _buffer.length() > 0 ? _buffer.toString() : null);
            _nilString = false;
            _buffer = null;
        }
        else if(Role_Child.equals(localName)) {
            // The list object is stored as it is; when no items were read, a new empty StringList
            // is stored instead.
            _dico.put(Role_Child, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }
    }

    /**
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length) throws SAXException {    
        // Chunks of one element's text are concatenated in the order they arrive.
        String s = new String(ch, start, length);
        // If buffer not set,only whitespace characters are authorized
        if (_buffer == null){
            if (s.trim().length() == 0) {
                return;
            }
            // Non-whitespace text while no buffer is open ends the parse with an error that
            // carries the locator's position.
            throw new SAXParseException("Invalid characters " + s + " in string array", _locator);
        }
    	if (!_nilString) {
            _buffer.append(s);
        }

    }
}
