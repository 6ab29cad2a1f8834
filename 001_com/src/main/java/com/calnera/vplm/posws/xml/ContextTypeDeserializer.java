/*
 * Parses one context element from a reader with SAX into a ContextType. The first element carrying
 * a PLM_ExternalID attribute opens a map, and the V_id text and the item texts under Members are
 * collected into that map. deserialize then builds the ContextType from the map. The callbacks
 * share the map, a text buffer and a string list, which deserialize resets before each parse.
 * Child elements are buffered only once the map exists, so the element with PLM_ExternalID must
 * come before them.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
import com.calnera.vplm.posws.types.ContextType;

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

/**
 * SAX deserializer for a ContextType flux. Members are read as an array of string items.
 */
public class ContextTypeDeserializer extends DefaultHandler implements IXmlDeserializer {

	/**
	 * Local names matched by the callbacks; they are also the keys of the map handed to
	 * ContextType.
	 */
	public final static String PLM_ExternalID = "PLM_ExternalID"; 
	public final static String V_id = "V_id"; 
	public final static String Members = "Members"; 
	public final static String item = "item"; 	
	
	
	/**
	 * One reader is kept for the object's life with this instance as handler, so successive
	 * deserialize calls on one instance share these fields.
	 */
	private SAXReader		_reader;
	/**
	 * Item texts of the Members element, in document order.
	 */
	private StringList _stringList;
	/**
	 * Text of the current child element; a new one is opened at each child start, and it is set
	 * back to null when V_id or Members ends.
	 */
	private	StringBuffer _buffer;
	/**
	 * Holds keys PLM_ExternalID, V_id and Members; null until an element with PLM_ExternalID is
	 * seen, which is how startElement tells the root from its children.
	 */
	private Map _dico;
	
	/**
	 * Set when the root carries xsi:nil; a later child element then fails the parse.
	 */
	private boolean 		_nilContext;
	private boolean 		_nilString;
	
	private Locator 		_locator;	
	/**
	 * Builds a deserializer by allocating a SAX reader
	 */
	public ContextTypeDeserializer() {
		// Routing both content events and errors to this object means DefaultHandler's fatalError,
		// which rethrows, ends the parse on malformed XML.
		_reader = new SAXReader();
		_reader.setContentHandler(this);
		_reader.setErrorHandler(this);
	}

	/**
	 * Retrieves a ContextType from a XML flux
	 * 
	 * @param p_xmlFlux a Reader on a XML flux
	 * @return ContextType
	 * @throws XmlDeserializationException
	 */
	public Object deserialize(Reader p_xmlFlux) throws XmlDeserializationException {
		try {
			// Reset per call so a new document starts with no map, flags or items left from the
			// previous one.
			_dico = null;
			_nilContext= false;
			_nilString = false;
			_stringList = new StringList();
			_reader.parse(new InputSource(p_xmlFlux));
		} catch (Exception ex) {
			// Parse errors, including the SAXParseExceptions thrown by the callbacks below, reach
			// the caller wrapped.
			throw new XmlDeserializationException(ex);
		}
		ContextType  contextType = new ContextType();
		
		// A null map means no element had PLM_ExternalID, so the no-argument ContextType is
		// returned.
		if (_dico != null)
			contextType = new ContextType(_dico);
			
		return contextType;
	}

	public void setDocumentLocator(Locator p_locator) {
		_locator = p_locator;
	}

	public void startElement(String p_namespaceURI, String p_localName, String p_qName, Attributes p_attributes)
			throws SAXException {
		
		if (_dico == null) { // ContextType	
			// getIndex returns -1 when the namespaced nil attribute is absent; the flag is only
			// raised here, never cleared during a parse.
			if (p_attributes.getIndex(Namespace.NS_XSI.getNamespaceURI(), "nil") != -1)
				_nilContext = true;
					
			if (p_attributes.getValue(PLM_ExternalID) != null) {
				_dico = new HashMap();
				_dico.put(PLM_ExternalID,p_attributes.getValue(PLM_ExternalID));
			}
		}else {
			// Each child, Members included, gets a fresh buffer; item ends do not clear it, so
			// whitespace after an item lands in that spent buffer and is dropped when the next
			// item starts.
			_buffer = new StringBuffer();
			if (_nilContext) {
				// Reached only when the root had both xsi:nil and PLM_ExternalID; a nil root
				// without the attribute leaves the map null and its children take the root branch.
				throw new SAXParseException("Items declared in a nil list", _locator);
			}
		}

	}

	public void endElement(String p_namespaceUri, String p_localName, String p_qName) throws SAXException {
		if (V_id.equals(p_localName)) {
			// An empty V_id, e.g. <V_id/>, is stored as null rather than an empty string.
			_dico.put(V_id,_buffer.length() > 0 ? _buffer.toString() : null);
			_nilString = false;
			_buffer = null;
		}
		else if (item.equals(p_localName)){
			// Item text is added as read, so an empty item gives an empty string.
			_stringList.addElement(_buffer.toString());
		}else if (Members.equals(p_localName)) {
			// A Members element with no items is stored as null, not as an empty list.
			_dico.put(Members,_stringList.size() > 0 ? _stringList : null);
			_nilString = false;
			_buffer = null;	
		}
	}

	public void characters(char[] p_buffer, int p_pos, int p_length) throws SAXException {
		String s = new String(p_buffer, p_pos, p_length);
		if (_buffer == null) {
			// Text outside a child element, other than whitespace between tags, fails the parse
			// because no buffer exists there.
			if (s.trim().length() == 0) {
				return;
			}
			throw new SAXParseException("Invalid characters " + s + " in string array", _locator);
		}
		if (!_nilString) {
			_buffer.append(s);
		}
	}
}
