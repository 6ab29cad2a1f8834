package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;
import com.calnera.vplm.posws.types.ListOfProjectType;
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

/**
 * SAX handler for a list of projects. An element that has PLM_ExternalID, Accreditation, Solution,
 * Family or Visibility opens a project, and the closing Managers element ends it.
 */
public class ListOfProjectTypeDeserializer extends DefaultHandler implements
																																																								IXmlDeserializer {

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

	// SAX reader
	private SAXReader _reader = new SAXReader();

	private Map _dico;

	/**
	 * Set when an element carries xsi:nil and cleared when an element closes outside a project.
	 * Any property element inside the nil element then fails.
	 */
	private boolean _nilProject;

	private boolean _nilString;

	private Locator _locator;

	private ListOfProjectType _projectList;

	private ProjectType _projectType;

	private StringBuffer _buffer;

	private StringList _stringList;

	public ListOfProjectTypeDeserializer() {
		_reader.setContentHandler(this);
		_reader.setErrorHandler(this);

		// Created here and replaced at the start of each deserialize call.
		_projectList = new ListOfProjectType();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.calnera.jsystem.ws.IXmlDeserializer#deserialize(java.io.Reader)
	 */
	public Object deserialize(Reader r) throws XmlDeserializationException {
		try {
			_dico = null;
			_nilProject = false;
			_nilString = false;
			_stringList = new StringList();
			_projectList = new ListOfProjectType();
			// Any failure raised during the parse is wrapped in XmlDeserializationException.
			_reader.parse(new InputSource(r));
		} catch (Exception ex) {
			throw new XmlDeserializationException(ex);
		}

		return _projectList;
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
				_nilProject = true;
			}

			// Attributes of Object element:
			// PLM_ExternalID | Accreditation | Solution| Family |Visibility
			if ((attributes.getValue(PLM_ExternalID) != null)
						|| (attributes.getValue(Accreditation) != null)
						|| (attributes.getValue(Solution) != null)
						|| (attributes.getValue(Family) != null)
						|| (attributes.getValue(Visibility) != null)) {
				// A start tag without one of these attributes does not open a project, and its
				// children are then also treated as candidate project elements.
				_dico = new HashMap();
				_projectType = new ProjectType();

				if ((attributes.getValue(PLM_ExternalID)) != null) {
					_dico.put(PLM_ExternalID, attributes.getValue(PLM_ExternalID));
				}
				if ((attributes.getValue(Accreditation)) != null) {
					_dico.put(Accreditation, attributes.getValue(Accreditation));
				}
				if ((attributes.getValue(Solution)) != null) {
					_dico.put(Solution, attributes.getValue(Solution));
				}
				if ((attributes.getValue(Family)) != null) {
					_dico.put(Family, attributes.getValue(Family));
				}
				if ((attributes.getValue(Visibility)) != null) {
					_dico.put(Visibility, attributes.getValue(Visibility));
				}
			}
		} else {
			// Reset buffer for the properties values
			_buffer = new StringBuffer();

			if (_nilProject) {
				throw new SAXParseException("Items declared in a nil list", _locator);
			}

			// Members, Project_Child and Managers each start a fresh StringList, so items collect
			// only into the list currently open.
			if (Members.equals(localName)) {
				// Set the Members list
				_stringList = new StringList();
			} else if (Project_Child.equals(localName)) {
				// Set the Child list
				_stringList = new StringList();
			}
			// Sets the Managers list
			else if (Managers.equals(localName)) {
				// Set the Managers list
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
		if (_dico == null) {
			_nilProject = false;
		}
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
		// The element is a list of properties
		else if (Members.equals(localName)) {
			_dico.put(Members, _stringList.size() > 0 ? _stringList
						: new StringList());

			// Reset buffer
			_nilString = false;
			_buffer = null;
		}
		// The element is a property
		else if (Project_Parent.equals(localName)) {
			// Project_Parent is a single value. An empty element is stored as null.
			_dico.put(Project_Parent, _buffer.length() > 0 ? _buffer.toString()
						: null);

			// Reset buffer
			_nilString = false;
			_buffer = null;
		}
		// The element is a list of properties
		else if (Project_Child.equals(localName)) {
			_dico.put(Project_Child, _stringList.size() > 0 ? _stringList
						: new StringList());

			// Reset buffer
			_nilString = false;
			_buffer = null;

		}
		// The element is a list of properties
		else if (Managers.equals(localName)) {
			// Managers must come last in a project, because its end creates the ProjectType and
			// resets _dico to null.
			_dico.put(Managers, _stringList.size() > 0 ? _stringList
						: new StringList());

			// Reset buffer
			_nilString = false;
			_buffer = null;
			// New projectType tag
			_projectType = new ProjectType(_dico);
			_projectList.add(_projectType);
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

		// Text outside a property, other than whitespace between elements, is rejected with a parse
		// error.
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
