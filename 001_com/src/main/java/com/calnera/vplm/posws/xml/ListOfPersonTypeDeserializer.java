/*
 * Turns an XML list of persons into a ListOfPersonType by handling the SAX callbacks of a
 * SAXReader that is bound to this instance. deserialize resets the shared fields and starts the
 * parse. startElement opens a person when an element carries any of five person attributes, and
 * from then on gives each nested element a fresh text buffer. characters fills that buffer, and
 * endElement copies the buffer or the current string list into the _dico map under the element's
 * name. Closing List_Org turns the map into a PersonType, appends it to the result and clears
 * _dico, so the next element with person attributes starts a new person.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.PersonType;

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

public class ListOfPersonTypeDeserializer extends DefaultHandler implements
																																																								IXmlDeserializer {
	/**
	 * Element names are compared with localName in endElement, while attributes are looked up
	 * through Attributes.getValue(String), which matches the qualified name.
	 */
	public static final String PLM_ExternalID = "PLM_ExternalID";

	public static final String V_first_name = "V_first_name";

	public static final String V_last_name = "V_last_name";

	public static final String V_email = "V_email";

	public static final String V_address = "V_address";

	public static final String Street = "Street";

	public static final String City = "City";

	public static final String State = "State";

	public static final String PostalCode = "PostalCode";

	public static final String Country = "Country";

	public static final String V_phone = "V_phone";

	public static final String V_distinguished_name = "V_distinguished_name";

	public static final String V_photo = "V_photo";

	public static final String Org_id = "Org_id";

	public static final String Ctx_id = "Ctx_id";

	public static final String List_Org = "List_Org";

	public static final String Accreditation = "Accreditation";

	public static final String IsActive = "IsActive";

	public static final String Password = "Password";

	public static final String item = "item";

	public static final String Work_Phone_Number = "Work_Phone_Number";

	// SAX reader
	private SAXReader _reader = new SAXReader();

	/**
	 * Property values of the person being read, keyed by the constants above. It is non-null only
	 * between a person's start tag and the end of its List_Org, and that state selects the branch
	 * taken in startElement.
	 */
	private Map _dico;

	/**
	 * Set when the last element read outside a person carries xsi:nil, so a property element
	 * inside it raises an error.
	 */
	private boolean _nilPerson;

	private boolean _nilString;

	/**
	 * Kept so that the SAXParseException raised by the handlers reports where in the input the
	 * error was found.
	 */
	private Locator _locator;

	private ListOfPersonType _personList;

	private PersonType _personType;

	/**
	 * Null outside a property, which is how characters tells stray text from property text.
	 */
	private StringBuffer _buffer;

	/**
	 * List being filled by item elements; Ctx_id and List_Org each start a new one.
	 */
	private StringList _stringList;

	/**
	 * One reader is bound to this instance and all parse state lives in fields, so concurrent
	 * deserialize calls on one instance would share that state.
	 */
	public ListOfPersonTypeDeserializer() {
		_reader.setContentHandler(this);
		_reader.setErrorHandler(this);

		// The list is created here and again at the start of each deserialize call.
		_personList = new ListOfPersonType();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calnera.jsystem.ws.IXmlDeserializer#deserialize(java.io.Reader)
	 */
	public Object deserialize(Reader r) throws XmlDeserializationException {
		// Per-parse state is reset here, including _personList.
		try {
			// The reset is needed because the instance is reused. After a parse that failed
			// midway, _dico could still be non-null, and the next document's first element would
			// then be handled as a property.
			_personList = new ListOfPersonType();
			_dico = null;
			_nilPerson = false;
			_nilString = false;
			_stringList = new StringList();
			_reader.parse(new InputSource(r));
		} catch (Exception ex) {
			// Exceptions raised by the handlers, such as the SAXParseException for text outside a
			// property, also end up wrapped here.
			throw new XmlDeserializationException(ex);
		}

		// Walk the parsed persons (no per-item processing)
		for (PersonType person : (Iterable<PersonType>) _personList) {
		}

		// The list is empty if no element carried any of the person attributes.
		return _personList;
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
			_nilPerson = attributes.getIndex(Namespace.NS_XSI.getNamespaceURI(), "nil") != -1;

			// Attributes of Object element:
			if ((attributes.getValue(PLM_ExternalID) != null)
						|| (attributes.getValue(IsActive) != null)
						|| (attributes.getValue(Password) != null)
						|| (attributes.getValue(Accreditation) != null)
						|| (attributes.getValue(Work_Phone_Number) != null)) {
				// A person is recognised only by its attributes. For example, <PersonType
				// PLM_ExternalID="p1"> starts one, while an enclosing element without any of the
				// five attributes is passed over.
				_dico = new HashMap();
				_personType = new PersonType();

				if ((attributes.getValue(PLM_ExternalID)) != null) {
					_dico.put(PLM_ExternalID, attributes.getValue(PLM_ExternalID));
				}
				if ((attributes.getValue(IsActive)) != null) {
					_dico.put(IsActive, attributes.getValue(IsActive));
				}
				if ((attributes.getValue(Password)) != null) {
					_dico.put(Password, attributes.getValue(Password));
				}
				if ((attributes.getValue(Accreditation)) != null) {
					_dico.put(Accreditation, attributes.getValue(Accreditation));
				}
				if ((attributes.getValue(Work_Phone_Number)) != null) {
					_dico.put(Work_Phone_Number, attributes.getValue(Work_Phone_Number));
				}
			}
		} else {
			// Reset buffer for the properties values
			_buffer = new StringBuffer();

			// Buffer reset comes first, but any element nested in a person that was flagged nil
			// fails here before any value is read.
			if (_nilPerson) {
				throw new SAXParseException("Items declared in a nil list", _locator);
			}

			// A fresh list per container keeps the Ctx_id items apart from the List_Org items of
			// the same person.
			if (Ctx_id.equals(localName)) {
				// Set the Context list
				_stringList = new StringList();
			} else if (List_Org.equals(localName)) {
				// Set the Organization List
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
		if (V_first_name.equals(localName)) {
			// Empty text is stored as null. For example, <V_first_name/> stores null, and
			// <V_first_name>Ann</V_first_name> stores "Ann". Nulling the buffer makes any
			// non-blank text after this element fail in characters.
			_dico.put(V_first_name, _buffer.length() > 0 ? _buffer.toString()
						: null);

			// Reset buffer
			_nilString = false;
			_buffer = null;
		} else if (V_last_name.equals(localName)) {
			_dico.put(V_last_name, _buffer.length() > 0 ? _buffer.toString() : null);

			// Reset buffer
			_nilString = false;
			_buffer = null;
		} else if (V_email.equals(localName)) {
			_dico.put(V_email, _buffer.length() > 0 ? _buffer.toString() : null);

			// Reset buffer
			_nilString = false;
			_buffer = null;
		} else if (V_address.equals(localName)) {
			// Address container: its parts are stored individually
		} // Address parts and other properties
		else if (Street.equals(localName)) {
			// The address parts leave the buffer set, so whitespace after them is appended to it.
			// That text is dropped when the next startElement replaces the buffer. V_address
			// itself stores nothing.
			_dico.put(Street, _buffer.length() > 0 ? _buffer.toString() : null);
		} else if (City.equals(localName)) {
			_dico.put(City, _buffer.length() > 0 ? _buffer.toString() : null);
		} else if (State.equals(localName)) {
			_dico.put(State, _buffer.length() > 0 ? _buffer.toString() : null);
		} else if (PostalCode.equals(localName)) {
			_dico.put(PostalCode, _buffer.length() > 0 ? _buffer.toString() : null);
		} else if (Country.equals(localName)) {
			_dico.put(Country, _buffer.length() > 0 ? _buffer.toString() : null);
		} else if (V_phone.equals(localName)) {
			_dico.put(V_phone, _buffer.length() > 0 ? _buffer.toString() : null);
		} else if (V_distinguished_name.equals(localName)) {
			_dico.put(V_distinguished_name,
						_buffer.length() > 0 ? _buffer.toString() : null);
		} else if (V_photo.equals(localName)) {
			_dico.put(V_photo, _buffer.length() > 0 ? _buffer.toString() : null);
		} else if (item.equals(localName) && _buffer != null) {
			// Each item's start tag created a new buffer, so each entry holds only its own text;
			// an empty item adds "" rather than null.
			_stringList.addElement(_buffer.toString());
		} else if (Org_id.equals(localName)) {
			_dico.put(Org_id, _buffer.length() > 0 ? _buffer.toString() : null);
		}
		// The element is a list of properties
		else if (Ctx_id.equals(localName)) {
			// The list object itself is stored. The next Ctx_id or List_Org start assigns a new
			// list, so the stored one is not refilled.
			_dico.put(Ctx_id, _stringList.size() > 0 ? _stringList : new StringList());

			// Reset buffer
			_nilString = false;
			_buffer = null;
		} else if (List_Org.equals(localName)) {
			_dico.put(List_Org, _stringList.size() > 0 ? _stringList : new StringList());

			// Reset buffer
			_nilString = false;
			_buffer = null;
			// New personType tag
			_personType = new PersonType(_dico);
			// A person is complete only when List_Org closes, so every other property must come
			// before it.
			_personList.add(_personType);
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

		// Whitespace outside properties is ignored; other text there is rejected.
		if (_buffer == null) {
			// Whitespace between elements arrives here with no buffer open and is ignored.
			if (s.trim().length() == 0) {
				return;
			}
			throw new SAXParseException("Invalid characters " + s + " in string array",
						_locator);
		}

		if (!_nilString) {
			// A parser may split one text node over several calls; appending joins the pieces.
			_buffer.append(s);
		}
	}
}
