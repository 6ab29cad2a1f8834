package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlSerializer;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.vplm.posws.types.ListOfProjectType;
import com.calnera.vplm.posws.types.ProjectType;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Class ListOfProjectTypeSerializer. This class serializes a ListOfProjectType
 * object as Xml to a writer.
 */
public class ListOfProjectTypeSerializer implements IXmlSerializer {
	public ListOfProjectTypeSerializer() {
		super();
	}

	public void serialize(Object obj, String elementName, Map namespaces,
					Writer wr) throws XmlSerializationException {

		// The opening tag is written outside the try block, so an IOException there is not wrapped
		// in XmlSerializationException.
		SerializersUtil serUtils = new SerializersUtil();

		// Set the xmlns
		serUtils.AddNamespacesAndFirstTag(wr, elementName, namespaces);

		try {
			if (obj != null) {
				ListOfProjectType listOfProject = new ListOfProjectType();
				listOfProject = (ListOfProjectType) obj;
				for (int j = 0; j != listOfProject.size(); j++) {

					// ProjectType
					wr.write("<");
					// The tag is opened before the null check, so a null entry yields a nil
					// element that is self-terminated with "/>".
					wr.write(serUtils.xs3d + ":ProjectType");
					ProjectType pjt = (ProjectType) listOfProject.get(j);

					if (pjt == null) {
						// The declaration is repeated on each null entry, and the prefix is
						// hard-coded as "xsi".
						wr.write(" xmlns:xsi=\"");
						wr.write(Namespace.NS_XSI.getNamespaceURI());
						wr.write("\"");
						wr.write(" xsi" + ":nil=\"true\"");
						wr.write("/>");
					} else {
						try {
							pjt = (ProjectType) listOfProject.get(j);

							Map pjtElement = pjt.getProjectXMLElementsNames();
							Map pjtAttributes = pjt.getProjectXMLAttributesNames();

							// Attributes
							serUtils.AddAttributes(wr, pjtAttributes);

							wr.write(">");

							// Elements
							serUtils.AddElements(wr, pjtElement);

							serUtils.AddCloseTag(wr, "ProjectType");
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
