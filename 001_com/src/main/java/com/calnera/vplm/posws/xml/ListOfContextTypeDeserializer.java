/*
 * Parses a sequence of context elements with SAX into a ListOfContextType. An element with a
 * PLM_ExternalID attribute opens a map, and its V_id text and item texts are collected into that
 * map. When its Members element ends, the map becomes a ContextType and is appended to the list.
 * The map is then cleared so that the next element with the attribute starts a new entry.
 * deserialize resets the shared list, map, flags and string list before each parse and returns the
 * list the callbacks filled; only the end of a Members element adds an entry.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;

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
 * SAX deserializer for a ListOfContextType flux. Each ContextType is completed when its Members element ends.
 */
public class ListOfContextTypeDeserializer extends DefaultHandler implements IXmlDeserializer {

	/**
	 * Local names matched by the callbacks; they are also the map keys given to ContextType.
	 */
	public final static String PLM_ExternalID = "PLM_ExternalID"; 
	public final static String V_id = "V_id"; 
	public final static String Members = "Members"; 
	public final static String item = "item"; 	
	
	
	private SAXReader		_reader;
	private StringList _stringList;
	private	StringBuffer _buffer;
	private Map _dico;
	
	private boolean 		_nilContext;
	private boolean 		_nilString;
	
	/**
	 * Result list, appended to by endElement and returned by deserialize.
	 */
	private ListOfContextType    _ctxList;
	/**
	 * Replaced by the ContextType built from the map when Members ends.
	 */
	private ContextType		_ctxType;
	private Locator 		_locator;	
	/**
	 * Builds a deserializer by allocating a SAX reader
	 */
	public ListOfContextTypeDeserializer() {
		_reader = new SAXReader();
		_reader.setContentHandler(this);
		_reader.setErrorHandler(this);
		_ctxList = new ListOfContextType();
	}

	/**
	 * Retrieves a ListOfContextType from a XML flux
	 * 
	 * @param p_xmlFlux a Reader on a XML flux
	 * @return ListOfContextType
	 * @throws XmlDeserializationException
	 */
	public Object deserialize(Reader p_xmlFlux) throws XmlDeserializationException {
		try {
			// Each call starts from a fresh result list.
			_ctxList = new ListOfContextType();
			_dico = null;
			_nilContext= false;
			_nilString = false;
			_stringList = new StringList();
			// The callbacks run inside this call, so the list is complete when parse returns.
			_reader.parse(new InputSource(p_xmlFlux));
		} catch (Exception ex) {
			// Reader errors and callback SAXParseExceptions alike surface as
			// XmlDeserializationException.
			throw new XmlDeserializationException(ex);
		}
		
		for(ContextType	ctxType : (Iterable<ContextType>) _ctxList) {
		
		}
			
		return _ctxList;
	}

	public void setDocumentLocator(Locator p_locator) {
		_locator = p_locator;
	}

	public void startElement(String p_namespaceURI, String p_localName, String p_qName, Attributes p_attributes)
			throws SAXException {
		
		if (_dico == null) { // ContextType	
			// Recomputed for each element met while no map is open, so xsi:nil on a wrapper or on
			// an earlier context does not carry over to a later context.
			_nilContext = p_attributes.getIndex(Namespace.NS_XSI.getNamespaceURI(), "nil") != -1;
					
			if (p_attributes.getValue(PLM_ExternalID) != null) {
				_dico = new HashMap();
				_ctxType = new ContextType();
				_dico.put(PLM_ExternalID,p_attributes.getValue(PLM_ExternalID));
			}
		}else {
			// Any element inside an open context, Members and item included, gets a fresh buffer;
			// a nil context fails at its first child.
			_buffer = new StringBuffer();
			if (_nilContext) {
				throw new SAXParseException("Items declared in a nil list", _locator);
			}
		}

	}

	public void endElement(String p_namespaceUri, String p_localName, String p_qName) throws SAXException {
		if (V_id.equals(p_localName)) {
			// Empty V_id text is stored as null.
			_dico.put(V_id,_buffer.length() > 0 ? _buffer.toString() : null);
			_nilString = false;
			_buffer = null;
		}
		else if (item.equals(p_localName) && _buffer != null){
			_stringList.addElement(_buffer.toString());
		}else if (Members.equals(p_localName)) {
			// Members with no items is stored as a new empty list, never null.
			_dico.put(Members,_stringList.size() > 0 ? _stringList : new StringList());
			_nilString = false;
			_buffer = null;	
			// Example: two contexts, each ending with </Members>, yield a list of two ContextTypes
			// in document order.
			_ctxType = new ContextType(_dico);
			_ctxList.add(_ctxType);
			// Clearing the map lets the next PLM_ExternalID element open a new context; the string
			// list is replaced because the stored map still refers to the old one.
			_dico = null;
			_stringList = new StringList();
		}
	}

	public void characters(char[] p_buffer, int p_pos, int p_length) throws SAXException {
		String s = new String(p_buffer, p_pos, p_length);
		// Whitespace between tags reaches here with no buffer and is ignored; other text fails the parse.
		if (_buffer == null) {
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
