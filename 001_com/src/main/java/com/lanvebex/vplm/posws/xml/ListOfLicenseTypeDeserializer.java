package com.lanvebex.vplm.posws.xml;

import com.lanvebex.vplm.posws.types.LicenseType;
import com.lanvebex.vplm.posws.types.ListOfLicenseType;
import com.calnera.jsystem.ws.IXmlDeserializer;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.jsystem.xml.SAXReader;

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
 * SAX handler that turns a list of license elements into a ListOfLicenseType. Each element with a
 * Name attribute opens one license, and the Assigned_Users end tag closes it.
 */
public class ListOfLicenseTypeDeserializer extends DefaultHandler implements IXmlDeserializer
{

  /**
   * Map markup
   */
  public static final String Name = "Name";
  public static final String Grant_Date = "Grant_Date";
  public static final String Assigned_Users = "Assigned_Users";
  public static final String item = "item";

  /**
   * Text of the child element being read. It is null outside a license, and characters() rejects
   * text other than whitespace while it is null.
   */
  private StringBuffer _buffer;
  /**
   * Fields of the license being read. It is null between licenses, which is how startElement tells
   * a new license from a child element.
   */
  private Map _dico;
  private boolean _nilString, _nilLicense;
  private ListOfLicenseType _licList;
  private LicenseType _licType;
  private StringList _stringList;
  private Locator _locator;
  /**
   * One reader per instance. The constructor registers this handler on it, so an instance must not
   * parse two documents at once.
   */
  private SAXReader _reader = new SAXReader();


  /**
   * Resets the per-document state and parses. Any failure, including a SAXParseException raised
   * here, becomes an XmlDeserializationException.
   */
  public Object deserialize(Reader inReader) throws XmlDeserializationException 
  {
    try
      {

      _dico = null;
      _nilLicense = _nilString = false;
      // Item values collect in this list; it is created again for each parse and each license.
      _stringList = new StringList();
      _licList = new ListOfLicenseType();

      InputSource inputSource = new InputSource(inReader);
      _reader.parse(inputSource);
      }
   catch(Exception e)
      {
      throw new XmlDeserializationException(e);
      }
     // Each call returns a new list.
     return _licList;
  }



  public ListOfLicenseTypeDeserializer()
  {
    _reader.setContentHandler(this);
    _reader.setErrorHandler(this);
    _licList = new ListOfLicenseType() ;
  }

  public void setDocumentLocator(Locator inLocator)
  {
    _locator = inLocator;
  }

  /**
   * Manage the start of an xml structure, differenciate a map from its items
   */
  public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException
  {
		System.out.println("localName " + localName);
		System.out.println("qName " + qName);
		System.out.println(atts.getValue(Name));
		System.out.println(atts);
		// A <map> has to be found if hash is null
	    if (_dico == null)
	      {
	    	System.out.println("_dico is null");
	    	// An xsi:nil attribute on an element outside a license marks it as nil. A child element
	    	// of it is then rejected.
	    	_nilLicense = atts.getIndex(Namespace.NS_XSI.getNamespaceURI(), "nil") != -1;
	    	System.out.println("atts.getValue(Name = " + atts.getValue(Name));
	    	// Elements without a Name attribute are skipped while no license is open.
	    	if (atts.getValue(Name) != null)
	    	{
		    	System.out.println("atts.getValueName not null");
			    _dico = new HashMap();
			    // A new LicenseType is started for each element carrying a Name attribute
			    _licType = new LicenseType();
			    _dico.put(Name, atts.getValue(Name));
	
			    System.out.println("dico :" + _dico);
	    	}
	      }
	  else
	      {
		// Child of the map : Initialize the new buffer to receive characters
	    _buffer = new StringBuffer();

	    if (_nilLicense)
	      {
	    	throw new SAXParseException("Items declared in a nil list", _locator);
	      }
      }
  }

  /**
   * Once the map is ended, create the result and add it to upper structure
   */
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
	  System.out.println(_dico);
	 if (Grant_Date.equals(localName))
      {

		 System.out.println(_dico);
		 System.out.println(_buffer.toString());
      // An empty Grant_Date is stored as null, not as "".
      _dico.put(Grant_Date, _buffer.length() > 0 ? _buffer.toString() : null);
      }
    else if(item.equals(localName) && _buffer != null)	{
    	_stringList.addElement(_buffer.toString());
    }
    else if (Assigned_Users.equals(localName))
      {
      // When no items were read, Assigned_Users is stored as null, not as an empty list.
      _dico.put(Assigned_Users, _stringList.size()>0 ? _stringList : null);
      _nilString = false;
      _buffer = null;
      // The LicenseType is built from the collected map. Clearing _dico afterwards lets the next
      // Name element start a new license.
      _licType = new LicenseType(_dico);
      _licList.add(_licType);
      _dico = null;
      _stringList = new StringList();
      
     }
  }

  /**
   * Buffer characters for possible text values
   */
  public void characters(char[] inCharacters, int inBeginOffset, int inEndOffset) throws SAXException
  {
    // The third argument is used as a character count, as SAX passes it, not as an end offset.
    String value = new String(inCharacters, inBeginOffset, inEndOffset);
    if (_buffer == null)
      {
      if (value.trim().length() == 0)
        {
        return;
        }
      throw new SAXParseException("Invalid characters " + value + " in string array", _locator);
      }
    // Text is dropped while _nilString is set, but the buffer still has to exist.
    if (!_nilString)
      {
      _buffer.append(value);
      }
  }

}
