/*
 * Parses a sequence of organization elements with SAX into a ListOfOrganizationType. An element
 * with a PLM_ExternalID attribute opens a map. Text children (name, address parts, distinguished
 * name, type, parent) are stored under their element names. Item texts are gathered into a string
 * list that Org_Child, Users_Op, Users_Hier or Managers takes over when it ends. The end of
 * Managers builds an OrganizationType from the map and appends it. deserialize resets the shared
 * list, map, flags and string list before each parse and returns the filled list.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.OrganizationType;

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
 * SAX deserializer for a ListOfOrganizationType flux. This one retrieve ListOfOrganizationType structures.
 */

public class ListOfOrganizationTypeDeserializer extends DefaultHandler implements IXmlDeserializer {

	/**
	 * Local names matched by endElement; each is also the key its value gets in the map passed to
	 * OrganizationType.
	 */
	public final static String PLM_ExternalID = "PLM_ExternalID"; 
	/**
	 * This field holds V_name, so the name element is matched and stored under the key V_name.
	 */
	public final static String V_id = "V_name"; 
	public final static String V_address = "V_address"; 
	public final static String V_distinguished_name = "V_distinguished_name"; 
	public final static String Org_Type = "Org_Type"; 
	public final static String Org_Child = "Org_Child"; 
	public final static String Org_Parent = "Org_Parent"; 
	public final static String Users_Op = "Users_Op"; 
	public final static String Users_Hier = "Users_Hier"; 
	public final static String Managers = "Managers"; 	
	public final static String item = "item"; 	
	public final static String Street = "Street"; 	
	public final static String City = "City"; 	
	public final static String State = "State"; 	
	public final static String PostalCode = "PostalCode"; 	
	public final static String Country = "Country"; 	
	public final static String OrganizationType = "OrganizationType";
	
	private SAXReader		_reader;
	/**
	 * Gathers item texts for whichever list element ends next; it is replaced after each list
	 * element so the map keeps distinct lists.
	 */
	private StringList _stringList;
	/**
	 * Text of the current child; each child start opens a new one.
	 */
	private	StringBuffer _buffer;
	/**
	 * Null between organizations; non-null means startElement is inside one.
	 */
	private Map _dico;
	
	/**
	 * Set from the xsi:nil attribute of each element seen while no map is open.
	 */
	private boolean 		_nilOrganization;
	private boolean 		_nilString;
	
	private ListOfOrganizationType	_orgList;
	private OrganizationType _orgType;
	private Locator 		_locator;	
	
	/**
	 * Builds a deserializer by allocating a SAX reader
	 */
	public ListOfOrganizationTypeDeserializer() {
		_reader = new SAXReader();
		_reader.setContentHandler(this);
		_reader.setErrorHandler(this);
		
		// The list is built here and rebuilt by each call to deserialize.
		_orgList = new ListOfOrganizationType();
	}

	/**
	 * Retrieves a ListOfOrganizationType from a XML flux
	 * 
	 * @param p_xmlFlux a Reader on a XML flux
	 * @return ListOfOrganizationType
	 * @throws XmlDeserializationException
	 */
	public Object deserialize(Reader p_xmlFlux) throws XmlDeserializationException {
		
		try {
			_dico = null;
			_nilOrganization= false;
			_nilString = false;
			_stringList = new StringList();
			_orgList = new ListOfOrganizationType();
			// The callbacks fill _orgList during this call.
			_reader.parse(new InputSource(p_xmlFlux));
		} catch (Exception ex) {
			// Callback SAXParseExceptions and reader errors reach the caller wrapped.
			throw new XmlDeserializationException(ex);
		}
    	
   
		return _orgList;
	}

	public void setDocumentLocator(Locator p_locator) {
		_locator = p_locator;
	}

	public void startElement(String p_namespaceURI, String p_localName, String p_qName, Attributes p_attributes)
			throws SAXException {
		
		if (_dico == null) { // OrganizationType	
			// getIndex yields -1 when the namespaced nil attribute is absent.
			_nilOrganization = p_attributes.getIndex(Namespace.NS_XSI.getNamespaceURI(), "nil") != -1;
			if (p_attributes.getValue(PLM_ExternalID) != null) {
				_dico = new HashMap();
				_orgType = new OrganizationType();
				_dico.put(PLM_ExternalID,p_attributes.getValue(PLM_ExternalID));
			}
		}else {
			// List wrappers such as Users_Op also get a buffer, so whitespace between their items
			// is appended rather than rejected.
			_buffer = new StringBuffer();
			if (_nilOrganization) {
				// Reached only for a nil organization that also had PLM_ExternalID; its first
				// child fails the parse.
				throw new SAXParseException("Items declared in a nil list", _locator);
			}
		}
	}

	public void endElement(String p_namespaceUri, String p_localName, String p_qName) throws SAXException {
		if (V_id.equals(p_localName)) {
			// Empty text, e.g. <V_name/>, is stored as null; the same rule holds for each text
			// element below.
			_dico.put(V_id,_buffer.length() > 0 ? _buffer.toString() : null);
			_nilString = false;
			// Among the text elements only V_name clears the buffer; the others leave it open
			// until the next child start replaces it.
			_buffer = null;
		}else if (Street.equals(p_localName)){
			_dico.put(Street,_buffer.length() > 0 ? _buffer.toString() : null);
		}else if (City.equals(p_localName)){
			_dico.put(City,_buffer.length() > 0 ? _buffer.toString() : null);
		}else if (State.equals(p_localName)){
			_dico.put(State,_buffer.length() > 0 ? _buffer.toString() : null);
		}else if (PostalCode.equals(p_localName)){
			_dico.put(PostalCode,_buffer.length() > 0 ? _buffer.toString() : null);
		}else if (Country.equals(p_localName)){
			_dico.put(Country,_buffer.length() > 0 ? _buffer.toString() : null);
		}else if (V_distinguished_name.equals(p_localName)) {
			_dico.put(V_distinguished_name,_buffer.length() > 0 ? _buffer.toString() : null);
		}else if (Org_Type.equals(p_localName)) {
			_dico.put(Org_Type,_buffer.length() > 0 ? _buffer.toString() : null);
		}else if (item.equals(p_localName) && _buffer != null){
			_stringList.addElement(_buffer.toString());
		}else if (Org_Child.equals(p_localName)) {
			// A list element with no items is stored as null; a fresh string list then keeps the
			// items of the next list element apart.
			_dico.put(Org_Child,_stringList.size() > 0 ? _stringList : null);
			_stringList = new StringList();
			_nilString = false;
			_buffer = null;
		}else if (Org_Parent.equals(p_localName)) {
			// Org_Parent is read as one text value, not as a list of items.
			_dico.put(Org_Parent,_buffer.length() > 0 ? _buffer.toString() : null);
		}else if (Users_Op.equals(p_localName)) {
			_dico.put(Users_Op,_stringList.size() > 0 ? _stringList : null);
			_stringList = new StringList();
			_nilString = false;
			_buffer = null;	
		}else if (Users_Hier.equals(p_localName)) {
			_dico.put(Users_Hier,_stringList.size() > 0 ? _stringList : null);
			_stringList = new StringList();
			_nilString = false;
			_buffer = null;	
		}else if (Managers.equals(p_localName)) {
			// Managers is the element that closes an organization, so its list is stored last,
			// just before the map is turned into an entry.
			_dico.put(Managers,_stringList.size() > 0 ? _stringList : null);
			_stringList = new StringList();
			_nilString = false;
			_buffer = null;	
			// Example: two organizations each ending with </Managers> give two entries in document
			// order; an organization without Managers is never added, and the elements after it
			// are read into its map.
			_orgType = new OrganizationType(_dico);
			_orgList.add(_orgType);
			// Clearing the map lets the next element with PLM_ExternalID open a new organization.
			_dico = null;
		}
	}

	public void characters(char[] p_buffer, int p_pos, int p_length) throws SAXException {
		String s = new String(p_buffer, p_pos, p_length);
		if (_buffer == null) {
			// Whitespace with no open buffer is ignored; any other such text fails the parse.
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
