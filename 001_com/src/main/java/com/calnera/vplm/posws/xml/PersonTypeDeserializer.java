/*
 * Turns an XML document describing a person into a PersonType built from a key/value map.
 * deserialize resets the shared fields and runs a SAX parse with this object as the handler. The
 * map is opened on the first element that carries any of six person attributes. After that, each
 * child element gets a fresh text buffer, filled by characters and stored by endElement under the
 * element's name. Item elements are collected into the list of the enclosing Ctx_id or List_Org
 * element. All calls share these fields, so one instance can parse only one document at a time.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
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

public class PersonTypeDeserializer extends DefaultHandler implements IXmlDeserializer {
    public static final String PLM_ExternalID = "PLM_ExternalID";
    public static final String V_first_name = "V_first_name";
    public static final String V_last_name = "V_last_name";
    public static final String V_email = "V_email";
    public static final String MailAdrType = "MailAdrType";    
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
    public static final String item = "item";    
    public static final String IsActive = "IsActive";
    public static final String Preferences = "Preferences";
    public static final String Password = "Password";
    public static final String Accreditation = "Accreditation";
    public static final String Work_Phone_Number = "Work_Phone_Number";

    /**
     * Text of the element being read; null means only whitespace may appear, as enforced in
     * characters.
     */
    private StringBuffer _buffer;
    private SAXReader _reader = new SAXReader();
    /**
     * Person fields read so far; it stays null until an element with one of the six attributes
     * starts, and a null map at the end yields an empty PersonType.
     */
    private Map _dico;
    /**
     * Set from xsi:nil on the person element; once the map exists, any child element is then
     * rejected.
     */
    private boolean _nilPerson;
    private boolean _nilString;
    private Locator _locator;
    /**
     * Items of the Ctx_id or List_Org element being read; replaced at each list start so a stored
     * list is not changed afterwards.
     */
    private StringList _stringList;
    
    /**
     * Registering this as error handler means DefaultHandler ignores recoverable parse errors and
     * throws fatal ones.
     */
    public PersonTypeDeserializer() {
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

        // Parse failures and handler exceptions, including runtime ones from endElement, are all
        // wrapped in XmlDeserializationException.
        try {
            // Fields from the previous call must be cleared; otherwise the root check in
            // startElement would be skipped and the old map reused.
            _dico = null;
            _nilPerson = false;
            _nilString = false;
            _stringList = new StringList();            

            _reader.parse(new InputSource(reader));
        } catch (Exception e) {
            throw new XmlDeserializationException(e);
        }
        // The empty result covers documents in which no element carried any of the six attributes.
        PersonType value = new PersonType();
        if (_dico != null) {
            value = new PersonType(_dico);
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
        // While no map exists, every element is examined as the person element, not only the
        // document root.
        if ( _dico == null ) {
            // Person
            String nil = attributes.getValue(Namespace.NS_XSI.getNamespaceURI(), "nil");
            // Only the presence of xsi:nil is tested, so any value, including "false", sets the
            // flag.
            if (nil != null) {
                _nilPerson = true;
            }
            
            // Any one of the six attributes is enough to open the map; getValue(String) matches by
            // qualified name, so the attributes must be unprefixed.
            if ( (attributes.getValue(PLM_ExternalID) != null) ||
                 (attributes.getValue(IsActive) != null) ||
                 (attributes.getValue(Preferences) != null) ||
                 (attributes.getValue(Password) != null) ||
                 (attributes.getValue(Accreditation) != null) ||
                 (attributes.getValue(Work_Phone_Number) != null)
            ) { 
            	_dico = new HashMap();
            	
            	// PLM_ExternalID is the only attribute left out of the map when absent. For
            	// example, IsActive="true" alone gives IsActive "true", the other four keys "",
            	// and no PLM_ExternalID key.
            	if (attributes.getValue(PLM_ExternalID) != null) {
            	   _dico.put(PLM_ExternalID, attributes.getValue(PLM_ExternalID));
            	}
            	
            	if (attributes.getValue(IsActive) != null) {
            	   _dico.put(IsActive, attributes.getValue(IsActive));
            	}
            	else {
            		// Absent attributes become "" rather than null, so PersonType receives all
            		// five keys whenever the map exists.
            		_dico.put(IsActive, "");
            	}
            	
            	if (attributes.getValue(Preferences) != null) {
            	   _dico.put(Preferences, attributes.getValue(Preferences));
            	}
            	else {
            		_dico.put(Preferences, "");
            	}
            	
            	if (attributes.getValue(Password) != null) {
            	   _dico.put(Password, attributes.getValue(Password));
            	}
            	else {
            		_dico.put(Password, "");
            	}
            	
            	if (attributes.getValue(Accreditation) != null) {
            	   _dico.put(Accreditation, attributes.getValue(Accreditation));
            	}
            	else {
            		_dico.put(Accreditation, "");
            	}
            	
            	if (attributes.getValue(Work_Phone_Number) != null) {
             	   _dico.put(Work_Phone_Number, attributes.getValue(Work_Phone_Number));
             	}
             	else {
             		_dico.put(Work_Phone_Number, "");
             	}
            }
        } else {
            // Each child starts a new buffer, which drops text from the previous sibling; wrappers
            // such as V_address get one too and lose it at the next start.
            _buffer = new StringBuffer();
            if (_nilPerson) {
                throw new SAXParseException("Items declared in a nil list", _locator);
            }
            // Ctx_id and List_Org each start a new list, so their item elements are kept apart.
            if(Ctx_id.equals(localName)) {
                _stringList = new StringList();
            }
            else if (List_Org.equals(localName)) {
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
        // Text fields store "" for empty content instead of null: <V_email/> stores V_email→"".
        if (V_first_name.equals(localName)) { // First name
            _dico.put(V_first_name, _buffer.length() > 0 ? _buffer.toString() : "");
            _nilString = false;
            // The name and e-mail fields clear the buffer after storing it, so stray
            // non-whitespace text after them makes the parse fail.
            _buffer = null;
        }
        else if (V_last_name.equals(localName)) { // Last name
            _dico.put(V_last_name, _buffer.length() > 0 ? _buffer.toString() : "");
            _nilString = false;
            _buffer = null;
        }
        else if (V_email.equals(localName)) { // E-mail
            _dico.put(V_email, _buffer.length() > 0 ? _buffer.toString() : "");
            _nilString = false;
            _buffer = null;
        }
        else if (V_address.equals(localName)) { // V_address
    }
        else if (Street.equals(localName)) { // Street
            // The address, phone, photo and distinguished-name fields keep their buffer, so
            // whitespace after them is appended harmlessly until the next element start replaces
            // it.
            _dico.put(Street, _buffer.length() > 0 ? _buffer.toString() : "");
        }
        else if (City.equals(localName)) { // City
            _dico.put(City, _buffer.length() > 0 ? _buffer.toString() : "");
        }
        else if (State.equals(localName)) { // State
            _dico.put(State, _buffer.length() > 0 ? _buffer.toString() : "");
        }
        else if (PostalCode.equals(localName)) { // PostalCode
            _dico.put(PostalCode, _buffer.length() > 0 ? _buffer.toString() : "");
        }
        else if (Country.equals(localName)) { // Country
            _dico.put(Country, _buffer.length() > 0 ? _buffer.toString() : "");
        }
        else if (V_phone.equals(localName)) { // Phone
            _dico.put(V_phone, _buffer.length() > 0 ? _buffer.toString() : "");
        }
        else if (V_distinguished_name.equals(localName)) { // V_distinguished_name
            _dico.put(V_distinguished_name, _buffer.length() > 0 ? _buffer.toString() : "");
        }
        else if (V_photo.equals(localName)) { // V_photo
            _dico.put(V_photo, _buffer.length() > 0 ? _buffer.toString() : "");
        }
        else if (item.equals(localName)) {
            // Each item's text joins the current list; the guard skips the item when no buffer is
            // open.
            if (_buffer != null) {
                _stringList.addElement(_buffer.toString());
            }   
        } 
        else if (Org_id.equals(localName)){
        	// Org_id is a single string, unlike List_Org, which is collected from items.
        	_dico.put(Org_id, _buffer.length() > 0 ? _buffer.toString() : "");
        }
        else if (Ctx_id.equals(localName)) { // Ctx_id
            // The collected list object itself goes into the map; an empty list is stored as a new
            // empty StringList.
            _dico.put(Ctx_id, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }
        else if (List_Org.equals(localName)) { // List_Org
            // List_Org is stored the same way as Ctx_id, and the next list start creates a new
            // list, so this one stays unchanged.
            _dico.put(List_Org, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }    
        
    }

    /**
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length) throws SAXException {    
        // Text may arrive in several chunks per element; they are concatenated in order.
        String s = new String(ch, start, length);
        // If buffer not set,only whitespace characters are authorized
        if (_buffer == null){
            // Whitespace between elements, seen while no buffer is open, is skipped.
            if (s.trim().length() == 0) {
                return;
            }
            // Non-whitespace text while no buffer is open, for example directly inside the person
            // element before its first child, ends the parse with an error.
            throw new SAXParseException("Invalid characters " + s + " in string array", _locator);
        }
    	if (!_nilString) {
            _buffer.append(s);
        }

    }
}
