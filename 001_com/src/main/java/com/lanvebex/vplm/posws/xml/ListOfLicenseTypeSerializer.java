/*
 * Writes a ListOfLicenseType as XML under the given root tag. SerializersUtil writes the opening
 * tag and namespaces. Each license becomes a prefixed LicenseType element carrying its attributes
 * and child elements, while a null entry writes an xsi:nil attribute. Exceptions are printed
 * rather than thrown, so the method always returns normally.
 */
package com.lanvebex.vplm.posws.xml;

import com.lanvebex.vplm.posws.types.LicenseType;
import com.lanvebex.vplm.posws.types.ListOfLicenseType;
import com.calnera.jsystem.ws.IXmlSerializer;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.vplm.posws.xml.SerializersUtil;

import java.io.Writer;
import java.util.Map;

/**
 * Class to serialise ListOfLicenseType
 * 
 */
public class ListOfLicenseTypeSerializer implements IXmlSerializer
{

  /**
   * Default constructor.
   */
  public ListOfLicenseTypeSerializer()
  {
  }


  public void serialize(Object inObject, String inRootTag, Map inNsToPrefix, Writer inWriter) throws XmlSerializationException
  {
    SerializersUtil su = new SerializersUtil();

    try
      {
      // Write opening tag and namespaces

      su.AddNamespacesAndFirstTag(inWriter, inRootTag, inNsToPrefix);

      if (inObject != null)
	 {
	 ListOfLicenseType licList = new ListOfLicenseType();
	   licList = (ListOfLicenseType) inObject;
	   String xsi = null;

  for (int i=0; i< licList.size(); i++)
  {
      // Serialize null item if needed
      if ((LicenseType) licList.get(i) == null)
       { // just nil

    	  // The xsi prefix is declared inline once per document, kept in a local variable.
    	  if (xsi == null)
          {
        	  // The xsi namespace is declared only with the first null entry. For a list of two
        	  // nulls, the first entry writes xmlns:xsi and xsi:nil, and the second writes only
        	  // xsi:nil.
        	  xsi = "xsi";
        	  inWriter.write(" xmlns:xsi=\"");
        	  inWriter.write(Namespace.NS_XSI.getNamespaceURI());
        	  inWriter.write("\"");
          }
        	   inWriter.write(" ");
        	   inWriter.write(xsi);
        	   inWriter.write(":nil=\"true\"");
    	 
       }
      else
       {
        // An exception while writing one license is printed and the loop goes on, so later
        // licenses are still written.
        try
	    {
    	  LicenseType lic = (LicenseType) licList.get(i);
    	  Map liclementsNames = lic.getLicenseXMLElementsNames();
    	  Map licAttributsNames = lic.getLicenseXMLAttributesNames(); 
	     System.out.println(liclementsNames);
 	     inWriter.write("<");
 	     inWriter.write(su.xs3d);
 	     inWriter.write(":LicenseType");
		 inWriter.write(" ");
	     su.AddAttributes(inWriter, licAttributsNames);
	     inWriter.write(">");
	     su.AddElements(inWriter, liclementsNames);
	    
	     su.AddCloseTag(inWriter, "LicenseType");// closes the LicenseType element
          
	    }
        catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
       }
     }
	 }

      // This is also reached when inObject is null, which gives a root element with no children.
      inWriter.write("</");
      inWriter.write(inRootTag);
      inWriter.write(">");

      }
    catch (Exception e)
      {
    	e.printStackTrace();
      }
  }

}
