package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlSerializer;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.RoleType;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Class ListOfRoleTypeSerializer. This class serializes a ListOfRoleType
 * object as Xml to a writer.
 */
public class ListOfRoleTypeSerializer implements IXmlSerializer {
	public ListOfRoleTypeSerializer() {
		super();
	}

	/**
	 * Writes the opening tag and namespaces, one RoleType element per entry, then the closing tag.
	 */
	public void serialize(Object obj, String elementName, Map namespaces,
					Writer wr) throws XmlSerializationException {

		SerializersUtil serUtils = new SerializersUtil();

		try {
			// Set the xmlns
			serUtils.AddNamespacesAndFirstTag(wr, elementName, namespaces);

			if (obj != null) {
				ListOfRoleType listOfRole = new ListOfRoleType();
				listOfRole = (ListOfRoleType) obj;
				for (int j = 0; j != listOfRole.size(); j++) {

					// RoleType
					wr.write("<");
					// The tag is opened before the null check, so a null entry yields a
					// self-closed nil element.
					wr.write(serUtils.xs3d + ":RoleType");
					RoleType rlt = (RoleType) listOfRole.get(j);

					if (rlt == null) {
						// Declares the xsi prefix on the element and records it in static
						// SerializersUtil state that is shared with the other serializers.
						if (SerializersUtil.xsi == null) {
							SerializersUtil.xsi = "xsi";
						}
						wr.write(" xmlns:xsi=\"");
						wr.write(Namespace.NS_XSI.getNamespaceURI());
						wr.write("\"");
						wr.write(" xsi:nil=\"true\"");
						wr.write("/>");
					} else {
						try {
							rlt = (RoleType) listOfRole.get(j);

							Map roleElement = rlt.getRoleXMLElementsNames();
							Map roleAttributes = rlt.getRoleXMLAttributesNames();

							// Attributes
							serUtils.AddAttributes(wr, roleAttributes);

							wr.write(">");

							// Elements
							serUtils.AddElements(wr, roleElement);

							serUtils.AddCloseTag(wr, "RoleType");
						} catch (Exception ex) {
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
