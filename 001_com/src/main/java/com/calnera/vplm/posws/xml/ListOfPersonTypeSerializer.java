/*
 * Writes a ListOfPersonType as XML to a writer. The outer element is opened through
 * SerializersUtil, the entries follow in list order, and the element named by elementName is
 * closed at the end. A non-null entry becomes a PersonType element built from the maps the entry
 * supplies, while a null entry writes only an xsi:nil attribute.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlSerializer;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.PersonType;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Class ListOfPersonTypeSerializer. This class serializes a ListOfPersonType
 * object as Xml to a writer.
 */
public class ListOfPersonTypeSerializer implements IXmlSerializer {

	public ListOfPersonTypeSerializer() {
		super();
	}

	public void serialize(Object obj, String elementName, Map namespaces,
					Writer wr) throws XmlSerializationException {

		SerializersUtil serUtils = new SerializersUtil();

		try {

			// Set the xmlns
			serUtils.AddNamespacesAndFirstTag(wr, elementName, namespaces);

			// A null list yields only the opening and closing of the outer element.
			if (obj != null) {
				ListOfPersonType listOfPerson = new ListOfPersonType();
				listOfPerson = (ListOfPersonType) obj;
				String xsi = null;
				for (int j = 0; j != listOfPerson.size(); j++) {
					PersonType pt = (PersonType) listOfPerson.get(j);

					if (pt == null) {
						// The xsi prefix is kept in a local variable, so it is declared once per
						// document.
						if (xsi == null) {
							// Within one call, the xsi namespace is declared before the first null
							// entry's nil attribute and not repeated for later ones.
							xsi = "xsi";
							wr.write(" xmlns:" + xsi + "=\"");
							wr.write(Namespace.NS_XSI.getNamespaceURI());
							wr.write("\"");
						}
						wr.write(" " + xsi + ":nil=\"true\"");
					} else {
						try {
							// PersonType
							pt = (PersonType) listOfPerson.get(j);

							Map personElement = pt.getPersonXMLElementsNames();
							Map personAttributes = pt.getPersonXMLAttributesNames();
							Map personAddressAttributes = pt.getPersonAddressAttributesName();

							wr.write("<");
							wr.write(serUtils.xs3d + ":PersonType");
							serUtils.AddAttributes(wr, personAttributes);
							// IsActive is mapped as follows: "Active" becomes "true", any other
							// value becomes "false", and a missing value leaves IsActive="".
							wr.write(" IsActive=\"");

							String sIsActive = pt.getAttributeValue("IsActive");

							if (sIsActive != null) {
								if (sIsActive.equals("Active")) {
									wr.write("true");
								} else {
									wr.write("false");
								}
							}

							wr.write("\"");
							wr.write(">");

							// Elements
							serUtils.AddElements(wr, personElement);

							// Address Attributes
							serUtils.AddAddress(wr, personAddressAttributes);

							serUtils.AddCloseTag(wr, "PersonType");
						} catch (Exception ex) {
							// A failure while writing a person is wrapped here, which stops the
							// loop, so the entries after it are not written.
							throw new XmlSerializationException(ex);
						}
					}
				}
			}

			wr.write("</");
			wr.write(elementName);
			wr.write(">");
		} catch (IOException ex) {
			throw new XmlSerializationException(ex);
		}
	}
}
