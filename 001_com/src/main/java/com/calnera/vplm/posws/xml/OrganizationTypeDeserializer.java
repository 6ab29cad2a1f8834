/*
 * Turns an XML document describing an organization into an OrganizationType built from a key/value
 * map. deserialize resets the shared fields and runs a SAX parse with this object as the handler.
 * In that parse, startElement opens the map on the first element carrying a PLM_ExternalID
 * attribute, and after that gives each child element a fresh text buffer. characters fills the
 * buffer, and endElement copies the buffer text or the collected item list into the map under the
 * element's name. Every call shares these fields, so one instance can parse only one document at a
 * time.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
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

public class OrganizationTypeDeserializer extends DefaultHandler implements IXmlDeserializer {
    public static final String PLM_ExternalID = "PLM_ExternalID";
    /**
     * The constant named V_id holds "V_name", so the element matched and the map key written are
     * both V_name.
     */
    public static final String V_id = "V_name"; 
    public static final String V_address = "V_address";
    public static final String V_distinguished_name = "V_distinguished_name";
    public static final String Org_Type = "Org_Type";
    public static final String Org_Child = "Org_Child";
    public static final String Org_Parent = "Org_Parent";
    public static final String Users_Op = "Users_Op";
    public static final String Users_Hier = "Users_Hier";
    public static final String Managers = "Managers";
    public static final String item = "item";
    public static final String Street = "Street";
    public static final String City = "City";
    public static final String State = "State";
    public static final String PostalCode = "PostalCode";
    public static final String Country = "Country";
    
    /**
     * Text of the element being read; null means no text is expected, and characters then accepts
     * only whitespace.
     */
    private StringBuffer _buffer;
    /**
     * Items of the list element being read; it is replaced rather than cleared at each list start,
     * so a list already put into the map does not change when later items arrive.
     */
    private StringList _stringList;
    private SAXReader _reader = new SAXReader();
    /**
     * Field values for OrganizationType; it stays null until an element with PLM_ExternalID is
     * seen, and a null map at the end makes deserialize return an empty OrganizationType.
     */
    private Map _dico;
    /**
     * Set from xsi:nil on the organization element; once the map exists, any child element is then
     * rejected.
     */
    private boolean _nilOrganization;
    /**
     * characters appends text only while this is false; endElement sets it back to false after
     * V_id and after each list.
     */
    private boolean _nilString;
    private Locator _locator;

    String _xs3dUri; // URI of the 3DXML namespace

    /**
     * This object is both content and error handler, so DefaultHandler's error methods apply:
     * recoverable parse errors are ignored and fatal ones are thrown.
     */
    public OrganizationTypeDeserializer() {
        _reader.setContentHandler(this);
        _reader.setErrorHandler(this);
    }

    /**
     * Deserializes a XML document
     * 
     *@param reader
     *            the reader
     *@exception XmlDeserializationException
     *                XML is invalid
     */
    public Object deserialize(Reader reader) throws XmlDeserializationException {

        // Any exception raised during the parse is wrapped in XmlDeserializationException. This
        // covers the SAXParseExceptions thrown by the handler methods and runtime exceptions from
        // endElement.
        try {
            // The fields keep their values from the previous call. Without this reset, a second
            // document would skip root detection and write into the first document's map.
            _dico = null;
            _nilOrganization = false;
            _nilString = false;
            _stringList = new StringList();

            _xs3dUri = (System.getProperty("catwsinfrabasetst") == null ? Namespace.NS_3DXML.getNamespaceURI()
                : "urn:com:lanvebex:catwsinfrabasetst:xsd");
            _reader.parse(new InputSource(reader));
        } catch (Exception e) {
            throw new XmlDeserializationException(e);
        }
        // The empty result covers documents where no element carried PLM_ExternalID, for example a
        // bare nil organization element.
        OrganizationType value = new OrganizationType();
        if (_dico != null) {
            value = new OrganizationType(_dico);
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
        // While no map exists, each element is examined as the organization element, so the
        // children of a root without PLM_ExternalID are checked too.
        if ( _dico == null ) {
            // Organization
            String nil = attributes.getValue(Namespace.NS_XSI.getNamespaceURI(), "nil");
            // Only the presence of xsi:nil is tested, so xsi:nil="false" also sets the flag.
            if (nil != null) {
                _nilOrganization = true;
            }
            // getValue(String) looks the attribute up by qualified name, so PLM_ExternalID must be
            // written without a prefix to be found.
            if ( attributes.getValue(PLM_ExternalID) != null ) { 
            	_dico = new HashMap();
            	_dico.put(PLM_ExternalID, attributes.getValue(PLM_ExternalID));
            }
        } else {
            // A fresh buffer per child stops text from the previous sibling from leaking in.
            // Wrapper elements such as V_address and the list elements also get one, which the
            // next start replaces.
            _buffer = new StringBuffer();
            if (_nilOrganization) {
                throw new SAXParseException("Items declared in a nil list", _locator);
            }
            // Each of the four list elements starts a new list, so the items that follow are
            // collected for that element only.
            if(Org_Child.equals(localName)) {
                _stringList = new StringList();
            }
            else if(Users_Op.equals(localName)) {
                _stringList = new StringList();
            }
            else if(Users_Hier.equals(localName)) {
                _stringList = new StringList();
            }
            else if(Managers.equals(localName)) {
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
        // Text fields store the buffer, or null when it is empty: <City></City> stores City→null
        // and <City>Lyon</City> stores "Lyon". Names not listed here, including the organization
        // element itself, change nothing.
        if (V_id.equals(localName)) { // V_id
            _dico.put(V_id, _buffer.length() > 0 ? _buffer.toString() : null);
            // Clearing the buffer after V_id means non-whitespace text placed between V_id and the
            // next element makes the parse fail.
            _nilString = false;
            _buffer = null;        	
        }
        else if (V_address.equals(localName)) { // V_address
    }
        else if (Street.equals(localName)) { // Street
            // The address parts keep their buffer after storing it; any whitespace that follows is
            // appended to the finished buffer and discarded at the next element start.
            _dico.put(Street, _buffer.length() > 0 ? _buffer.toString() : null);
        }
        else if (City.equals(localName)) { // City
            _dico.put(City, _buffer.length() > 0 ? _buffer.toString() : null);
        }
        else if (State.equals(localName)) { // State
            _dico.put(State, _buffer.length() > 0 ? _buffer.toString() : null);
        }
        else if (PostalCode.equals(localName)) { // PostalCode
            _dico.put(PostalCode, _buffer.length() > 0 ? _buffer.toString() : null);
        }
        else if (Country.equals(localName)) { // Country
            _dico.put(Country, _buffer.length() > 0 ? _buffer.toString() : null);
        }
        else if (V_distinguished_name.equals(localName)) { // V_distinguished_name
            _dico.put(V_distinguished_name, _buffer.length() > 0 ? _buffer.toString() : null);
        }
        else if (Org_Type.equals(localName)) { // Org_Type
            _dico.put(Org_Type, _buffer.length() > 0 ? _buffer.toString() : null);
        }
        else if (item.equals(localName)) {
            // Each item adds its text to the current list. An item outside any list element goes
            // into whichever list is current: the one from the last list start, or the one from
            // deserialize.
            if (_buffer != null) {
                _stringList.addElement(_buffer.toString());
            }   
        }
        else if (Org_Child.equals(localName)) { // Org_Child
            // The list object itself is stored; the next list start creates a new one, so this
            // stored list keeps only its own items.
            _dico.put(Org_Child, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }
        else if (Org_Parent.equals(localName)) { // Org_Parent
            // Org_Parent is a single value, read like the text fields and not as a list.
            _dico.put(Org_Parent, _buffer.length() > 0 ? _buffer.toString() : null);
        }
        else if (Users_Op.equals(localName)) { // Users_Op
            _dico.put(Users_Op, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }
        else if (Users_Hier.equals(localName)) { // Users_Hier
            _dico.put(Users_Hier, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }
        else if (Managers.equals(localName)) { // Managers
            _dico.put(Managers, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }    
        
    }

    /**
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length) throws SAXException {    
        // The parser may split one element's text across several calls, so chunks are appended and
        // not assigned.
        String s = new String(ch, start, length);
        // If buffer not set,only whitespace characters are authorized
        if (_buffer == null){
            // Indentation between elements arrives while no buffer is open and is ignored here.
            if (s.trim().length() == 0) {
                return;
            }
            // Non-whitespace outside a buffer, such as text placed directly in the organization
            // element before its first child, aborts the parse.
            throw new SAXParseException("Invalid characters " + s + " in string array", _locator);
        }
    	if (!_nilString) {
            _buffer.append(s);
        }

    }
}
