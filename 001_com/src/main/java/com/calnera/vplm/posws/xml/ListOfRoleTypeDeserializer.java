package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
import com.calnera.vplm.posws.types.ListOfRoleType;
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

/**
 * SAX handler for a list of roles. An element that has PLM_ExternalID, Accreditation, Solution or
 * Family opens a role, and the closing Role_Child element ends it.
 */
public class ListOfRoleTypeDeserializer extends DefaultHandler implements
																																																								IXmlDeserializer {

	public static final String PLM_ExternalID = "PLM_ExternalID";

	public static final String Accreditation = "Accreditation";

	public static final String Solution = "Solution";

	public static final String Family = "Family";

	public static final String V_id = "V_id";

	public static final String Role_Parent = "Role_Parent";

	public static final String Role_Child = "Role_Child";

	public static final String item = "item";

	// SAX reader
	private SAXReader _reader = new SAXReader();

	private Map _dico;

	/**
	 * Set when xsi:nil is seen on an element, so its properties raise an error.
	 */
	private boolean _nilRole;

	private boolean _nilString;

	private Locator _locator;

	private ListOfRoleType _roleList;

	private RoleType _roleType;

	private StringBuffer _buffer;

	private StringList _stringList;

	public ListOfRoleTypeDeserializer() {
		_reader.setContentHandler(this);
		_reader.setErrorHandler(this);

		// Created here and again at the start of each call to deserialize.
		_roleList = new ListOfRoleType();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calnera.jsystem.ws.IXmlDeserializer#deserialize(java.io.Reader)
	 */
	public Object deserialize(Reader r) throws XmlDeserializationException {
		try {
			_roleList = new ListOfRoleType();
			_dico = null;
			_nilRole = false;
			_nilString = false;
			_stringList = new StringList();
			_reader.parse(new InputSource(r));
		} catch (Exception ex) {
			throw new XmlDeserializationException(ex);
		}

		return _roleList;
	}

	/***************************************************************************
	 * * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#setDocumentLocator(org.xml.sax.Locator)
	 */
	public void setDocumentLocator(Locator locator) {
		_locator = locator;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String,
	 *      java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName,
																		Attributes attributes) throws SAXException {
		// Set the object element
		if (_dico == null) {
			// XSI nil attribute
			if (attributes.getIndex(Namespace.NS_XSI.getNamespaceURI(), "nil") != -1) {
				_nilRole = true;
			} else {
				_nilRole = false;
			}

			// Attributes of Object element:
			// PLM_ExternalID | Accreditation | Solution | Family
			if ((attributes.getValue(PLM_ExternalID) != null)
						|| (attributes.getValue(Accreditation) != null)
						|| (attributes.getValue(Solution) != null)
						|| (attributes.getValue(Family) != null)) {
				// Only these attributes mark a role element. Without them, _dico stays null and
				// the tag is skipped.
				_dico = new HashMap();
				_roleType = new RoleType();

				if ((attributes.getValue(PLM_ExternalID)) != null) {
					_dico.put(PLM_ExternalID, attributes.getValue(PLM_ExternalID));
				}
				if ((attributes.getValue(Solution)) != null) {
					_dico.put(Solution, attributes.getValue((Solution)));
				}
				if ((attributes.getValue(Family)) != null) {
					_dico.put(Family, attributes.getValue(Family));
				}
				if ((attributes.getValue(Accreditation)) != null) {
					_dico.put(Accreditation, attributes.getValue(Accreditation));
				}
			}
		} else {
			// Reset buffer for the properties values
			_buffer = new StringBuffer();

			if (_nilRole) {
				throw new SAXParseException("Items declared in a nil list", _locator);
			}

			// Only Role_Child resets the list. Items are collected into it until it ends.
			if (Role_Child.equals(localName)) {
				// Set the string list
				_stringList = new StringList();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName)
	throws SAXException {
		// The element is a property
		if (V_id.equals(localName)) {
			_dico.put(V_id, _buffer.length() > 0 ? _buffer.toString() : null);

			// Reset buffer
			_nilString = false;
			_buffer = null;
		} else if (item.equals(localName)) {
			// There is no null guard here. An item that ends after _buffer has been cleared throws
			// NullPointerException.
			_stringList.addElement(_buffer.toString());
		}

		// The element is a property
		if (Role_Parent.equals(localName)) {
			_dico.put(Role_Parent, _buffer.length() > 0 ? _buffer.toString() : null);

			// Reset buffer
			_nilString = false;
			_buffer = null;
		}
		// The element is a list of property
		else if (Role_Child.equals(localName)) {
			// Role_Child must be the last property of a role. Its end builds the RoleType and
			// clears _dico.
			_dico.put(Role_Child, _stringList.size() > 0 ? _stringList
						: new StringList());

			// Reset buffer
			_nilString = false;
			_buffer = null;
			// New roleType tag
			_roleType = new RoleType(_dico);
			_roleList.add(_roleType);
			// Set the object element
			_dico = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		String s = new String(ch, start, length);

		// Any non-whitespace text outside a property element causes a parse error.
		if (_buffer == null) {
			if (s.trim().length() == 0) {
				return;
			}
			throw new SAXParseException("Invalid characters " + s + " in string array",
						_locator);
		}

		if (!_nilString) {
			_buffer.append(s);
		}
	}
}
