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

	/**
	 * Writes the opening tag and namespaces, one PersonType element per entry, then the closing
	 * tag for elementName.
	 */
	public void serialize(Object obj, String elementName, Map namespaces,
					Writer wr) throws XmlSerializationException {

		SerializersUtil serUtils = new SerializersUtil();

		try {

			// Set the xmlns
			serUtils.AddNamespacesAndFirstTag(wr, elementName, namespaces);

			if (obj != null) {
				ListOfPersonType listOfPerson = new ListOfPersonType();
				listOfPerson = (ListOfPersonType) obj;
				for (int j = 0; j != listOfPerson.size(); j++) {
					PersonType pt = (PersonType) listOfPerson.get(j);

					if (pt == null) {
						// The xsi prefix is declared only once, through static state in
						// SerializersUtil, so its value is shared by every serializer in the
						// process.
						if (SerializersUtil.xsi == null) {
							SerializersUtil.xsi = "xsi";
							wr.write(" xmlns:" + SerializersUtil.xsi + "=\"");
							wr.write(Namespace.NS_XSI.getNamespaceURI());
							wr.write("\"");
						}
						// The nil attribute is written without an open element of its own, so it
						// lands inside whatever tag is currently being written.
						wr.write(" " + SerializersUtil.xsi + ":nil=\"true\"");
					} else {
						try {
							// PersonType
							pt = (PersonType) listOfPerson.get(j);

							Map personElement = pt.getPersonXMLElementsNames();
							Map personAttributes = pt.getPersonXMLAttributesNames();
							Map personAddressAttributes = pt.getPersonAddressAttributesName();

							wr.write("<");
							wr.write(SerializersUtil.xs3d + ":PersonType");
							serUtils.AddAttributes(wr, personAttributes);
							// IsActive is written as "true" only when the value is exactly
							// "Active", and as "false" for any other non-null value. When the
							// value is null it is written as the empty string.
							wr.write(" IsActive=\"");

							String sIsActive = (String) pt.getAttributeValue("IsActive");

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
							ex.printStackTrace();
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
