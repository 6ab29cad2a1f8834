package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlSerializer;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.utils.Utils;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.vplm.posws.types.ListOfNameValueType;
import com.calnera.vplm.posws.types.NameValueType;

import java.io.Writer;
import java.util.Map;

/**
 * Serializer for {@link ListOfNameValueType} list to XML format.
 *
 */
public class ListOfNameValueTypeSerializer implements IXmlSerializer {
   public void serialize(Object p_object, String p_element, Map p_namespaces, Writer p_writer)
      throws XmlSerializationException {
      
	  String ns = "http://www.3ds.com/xsd/3DXML/VPLM";
	  String ns3 = "http://www.3ds.com/xsd/3DXML";
	  String ns1 = "xs3dEno";
	  
	  
      try{
     	 p_writer.write("<");
         p_writer.write(p_element);
         
         // Both namespace declarations are written only when the caller has no prefix for the VPLM
         // namespace.
         if ((String) p_namespaces.get(ns) == null) {
     		p_writer.write(" xmlns:");
            p_writer.write(ns1);
            p_writer.write("=\"");
            p_writer.write(ns);
            p_writer.write("\"");
            p_writer.write(" ");
            p_writer.write("xmlns");
            p_writer.write(":");
            p_writer.write("ns3");
            p_writer.write("=\"" + ns3 +"\"");
         }
         
         if (p_object == null) {      
            // A null list is written as an empty element with xsi:nil, declaring the xsi prefix if
            // the caller has none.
            String prefix = (String) p_namespaces.get(Namespace.NS_XSI.getNamespaceURI());
            if (prefix == null) {
               prefix = "xsi";
               p_writer.write(" xmlns:xsi=\"");
               p_writer.write(Namespace.NS_XSI.getNamespaceURI());
               p_writer.write("\"");
            }
            p_writer.write(" ");
            p_writer.write(prefix);
            p_writer.write(":nil=\"true\"");
         }
         p_writer.write(">");
         
         if (p_object != null) {
    		ListOfNameValueType list = new ListOfNameValueType();
    		list = (ListOfNameValueType) p_object;
    		for(int i= 0; i < list.size(); i++) {
    			p_writer.write("<");  
    			// Entries use the literal prefix ns1, while the declaration above binds xs3dEno
    			// and ns3.
    			p_writer.write("ns1" );
    			p_writer.write(":NameValueType");
      			p_writer.write(">");   
    			// A null entry puts the nil attribute after the start tag's closing bracket.
    			if (((NameValueType) list.get(i)) == null) {      
    	            String prefix = (String) p_namespaces.get(Namespace.NS_XSI.getNamespaceURI());
    	            if (prefix == null) {
    	               prefix = "xsi";
    	               p_writer.write(" xmlns:xsi=\"");
    	               p_writer.write(Namespace.NS_XSI.getNamespaceURI());
    	               p_writer.write("\"");
    	            }
    	            p_writer.write(" ");
    	            p_writer.write(prefix);
    	            p_writer.write(":nil=\"true\"");
    			}else {

        			NameValueType nvt = (NameValueType) list.get(i);
        			String name = nvt.getName();
        			String value = nvt.getValue();
        			//<Name>Inner Diameter</Name>
        			p_writer.write("<ns1:Name>");
        			if (name != null) {
	        			char[] ar = name.toCharArray();
	        			Utils.writeXml(p_writer, ar, 0, ar.length);
        			}
        			p_writer.write("</ns1:Name>");
        			//<Value>10mm</Value>
        			p_writer.write("<ns1:Value>");
        			if (value != null) {
		    			char[] ar = value.toCharArray();
	        			Utils.writeXml(p_writer, ar, 0, ar.length);
        			}
        			p_writer.write("</ns1:Value>");        			
        			p_writer.write("</ns1:NameValueType>");
     			}
    		}
    		
         }
         // The closing tag is always oResult, whatever p_element was.
         p_writer.write("</oResult>");
      }
      catch(Exception e){
    	  // Write failures are printed and swallowed, so the caller gets no
    	  // XmlSerializationException and may keep partial output.
    	  e.printStackTrace();
      }
   }
}
