/*
 * Turns an XML document describing a project into a ProjectType built from a key/value map.
 * deserialize resets the shared fields and runs a SAX parse with this object as the handler.
 * startElement opens the map when an element carries one of five project attributes and gives
 * every later element a fresh text buffer. endElement stores V_id and Project_Parent as strings,
 * and stores Members, Project_Child and Managers as lists gathered from their item children. Every
 * call shares the same fields, so one instance can parse only one document at a time.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
import com.calnera.vplm.posws.types.ProjectType;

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

public class ProjectTypeDeserializer extends DefaultHandler implements IXmlDeserializer {
    public static final String PLM_ExternalID = "PLM_ExternalID";
    public static final String Accreditation = "Accreditation";
    public static final String Solution = "Solution";
    public static final String Family = "Family";
    public static final String Visibility = "Visibility";
    public static final String V_id = "V_id";    
    public static final String Members = "Members";
    public static final String item = "item";
    public static final String Project_Parent = "Project_Parent";
    public static final String Project_Child = "Project_Child";
    public static final String Managers = "Managers";

    /**
     * Text of the element being read; while it is null, characters accepts only whitespace.
     */
    private StringBuffer _buffer;
    /**
     * Items of the list element being read; each list start replaces it, so lists already in the
     * map are left untouched.
     */
    private StringList _stringList;
    private SAXReader _reader = new SAXReader();
    /**
     * Project fields read so far; a null map at the end of the parse yields an empty ProjectType.
     */
    private Map _dico;
    /**
     * Set from xsi:nil on the project element; it causes the first child element to be rejected.
     */
    private boolean _nilProject;
    private boolean _nilString;
    private Locator _locator;
    
    /**
     * DefaultHandler's error methods apply through this registration: recoverable errors are
     * ignored and fatal ones are thrown.
     */
    public ProjectTypeDeserializer() {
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

        // Every exception from the parse or the handler methods leaves as
        // XmlDeserializationException.
        try {
            // These resets make each document start from a fresh map and a fresh list instead of
            // the previous document's state.
            _dico = null;
            _nilProject = false;
            _nilString = false;
            _stringList = new StringList();            

            _reader.parse(new InputSource(reader));
        } catch (Exception e) {
            throw new XmlDeserializationException(e);
        }
        // The empty result covers documents where no element carried any of the five attributes.
        ProjectType value = new ProjectType();
        if (_dico != null) {
            value = new ProjectType(_dico);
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
        // Until the map exists, each element is examined as the project element.
        if ( _dico == null ) {
            // Project
            String nil = attributes.getValue(Namespace.NS_XSI.getNamespaceURI(), "nil");
            // Presence alone sets the nil flag, whatever the attribute's value.
            if (nil != null) {
                _nilProject = true;
            }
            
            // One of the five unprefixed attributes is enough to open the map, because
            // getValue(String) matches by qualified name.
            if ( (attributes.getValue(PLM_ExternalID) != null) ||
                 (attributes.getValue(Accreditation) != null) ||
                 (attributes.getValue(Solution) != null) ||
                 (attributes.getValue(Family) != null) ||
                 (attributes.getValue(Visibility) != null)
            ) { 
            	_dico = new HashMap();
            	
            	// Only PLM_ExternalID is omitted when absent; the other four default to "". For
            	// example, Family="F1" alone gives Family "F1" and "" for Accreditation, Solution
            	// and Visibility.
            	if (attributes.getValue(PLM_ExternalID) != null) {
            	   _dico.put(PLM_ExternalID, attributes.getValue(PLM_ExternalID));
            	}
            	
            	if (attributes.getValue(Accreditation) != null) {
            	   _dico.put(Accreditation, attributes.getValue(Accreditation));
            	}
            	else {
            		_dico.put(Accreditation, "");
            	}
            	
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
            	
            	if (attributes.getValue(Visibility) != null) {
              	   _dico.put(Visibility, attributes.getValue(Visibility));
              	}
              	else {
              		_dico.put(Visibility, "");
              	}         	
            }
        } else {
            // A fresh buffer per element drops text left by the previous sibling; item elements
            // rely on this to have a buffer at their end.
            _buffer = new StringBuffer();
            if (_nilProject) {
                throw new SAXParseException("Items declared in a nil list", _locator);
            }
            // Members, Project_Child and Managers each begin a new list for the items they
            // contain.
            if(Members.equals(localName)) {
                _stringList = new StringList();
            }
            else if (Project_Child.equals(localName)) {
                _stringList = new StringList();
            }
            else if (Managers.equals(localName)) {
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
        // An empty V_id stores null rather than "", and the buffer is then cleared.
        if (V_id.equals(localName)) { 
            _dico.put(V_id, _buffer.length() > 0 ? _buffer.toString() : null);
            _nilString = false;
            _buffer = null;        	
        }
        else if (item.equals(localName)) {
            // Each item start has just created a buffer, so one is present here; items outside any
            // list element go into the current list.
            _stringList.addElement(_buffer.toString());
        }
        else if (Members.equals(localName)) {
            // The list object is stored directly, or a new empty StringList when no items were
            // read.
            _dico.put(Members, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }
        // Project_Parent begins a second if chain; an element has one local name, so at most one
        // branch across both chains runs.
        if (Project_Parent.equals(localName)) {
            _dico.put(Project_Parent, _buffer.length() > 0 ? _buffer.toString() : null);
            _nilString = false;
            _buffer = null;        	
        }
        else if (Project_Child.equals(localName)) {
            // Project_Child and Managers are stored like Members; clearing the buffer makes later
            // non-whitespace text outside an element fail the parse.
            _dico.put(Project_Child, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }
        else if (Managers.equals(localName)) {
            _dico.put(Managers, (_stringList.size() > 0 ? _stringList : new StringList()));
            _nilString = false;
            _buffer = null;
        }          
    }

    /**
     * @see org.xml.sax.ContentHandler#characters(char[], int, int)
     */
    public void characters(char[] ch, int start, int length) throws SAXException {    
        // One element's text can arrive in several chunks; all of them are appended.
        String s = new String(ch, start, length);
        // If buffer not set,only whitespace characters are authorized
        if (_buffer == null){
            // Indentation between elements, seen while no buffer is open, is dropped.
            if (s.trim().length() == 0) {
                return;
            }
            // Non-whitespace text with no open buffer, such as text right after the project
            // element's start tag, aborts the parse.
            throw new SAXParseException("Invalid characters " + s + " in string array", _locator);
        }
    	if (!_nilString) {
            _buffer.append(s);
        }

    }
}
