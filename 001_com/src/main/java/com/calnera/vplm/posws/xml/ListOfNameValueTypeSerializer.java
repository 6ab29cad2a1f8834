/*
 * Writes a ListOfNameValueType as XML under the element name p_element. It writes an opening tag,
 * then one NameValueType child per entry with Name and Value children, then the matching closing
 * tag. p_namespaces maps namespace URIs to prefixes the caller has already declared. When ns has
 * no prefix there, the opening tag declares it with the fixed prefix ns1 alongside a second
 * namespace. A null list or a null entry gets an xsi:nil attribute, declaring the xsi prefix when
 * the map lacks it. Any write failure is rethrown as XmlSerializationException.
 */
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
      
	  // ns is the namespace looked up in p_namespaces, ns3 a second namespace declared beside it,
	  // and ns1 the prefix used for ns when the caller has none.
	  String ns = "http://www.3ds.com/xsd/3DXML/VPLM";
	  String ns3 = "http://www.3ds.com/xsd/3DXML";
	  String ns1 = "xs3dEno";
	  
	  
      try{
     	 p_writer.write("<");
         p_writer.write(p_element);
         
         // Both declarations go into the opening tag only when the caller has no prefix for ns;
         // the second binds the literal prefix ns3.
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
         
         // A null list gives an element with only the nil attribute, e.g. <E xmlns:xsi=...
         // xsi:nil="true"></E> when the caller has no xsi prefix.
         if (p_object == null) {      
            // A caller prefix for the XML Schema instance namespace is reused; otherwise xsi is
            // declared on this element.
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
    		// The fallback to ns1 happens exactly when the opening tag declared ns1, so the prefix
    		// written on each entry is bound in both cases.
    		String nsPrefix = (String) p_namespaces.get(ns);
    		if (nsPrefix == null) {
    			nsPrefix = ns1;
    		}
    		// Entries are written in index order, null entries included.
    		for(int i= 0; i < list.size(); i++) {
    			p_writer.write("<");  
    			// Entries use the prefix bound to the VPLM namespace.
    			p_writer.write(nsPrefix);
    			p_writer.write(":NameValueType");
    			// A null entry is written as an empty element with the nil attribute.
    			if (((NameValueType) list.get(i)) == null) {      
    	            // The lookup is repeated for each null entry, so without a caller prefix each
    	            // nil entry carries its own xmlns:xsi declaration.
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
    	            p_writer.write("/>");
    			}else {
    			p_writer.write(">");

        			NameValueType nvt = (NameValueType) list.get(i);
        			String name = nvt.getName();
        			String value = nvt.getValue();
        			//<Name>Inner Diameter</Name>
        			p_writer.write("<" + nsPrefix + ":Name>");
        			// A null name or value leaves its element empty rather than omitting it, e.g.
        			// <p:Name></p:Name>.
        			if (name != null) {
	        			char[] ar = name.toCharArray();
	        			Utils.writeXml(p_writer, ar, 0, ar.length);
        			}
        			p_writer.write("</" + nsPrefix + ":Name>");
        			//<Value>10mm</Value>
        			p_writer.write("<" + nsPrefix + ":Value>");
        			if (value != null) {
		    			// Value characters go through Utils.writeXml, as the name does, rather
		    			// than straight to the writer.
		    			char[] ar = value.toCharArray();
	        			Utils.writeXml(p_writer, ar, 0, ar.length);
        			}
        			p_writer.write("</" + nsPrefix + ":Value>");
        			// Each non-null entry is closed only after both its Name and Value are
        			// written.
        			p_writer.write("</" + nsPrefix + ":NameValueType>");
     			}
    		}
    		
         }
         // The closing tag matches p_element.
         p_writer.write("</");
         p_writer.write(p_element);
         p_writer.write(">");
      }
      catch(Exception e){
    	  // Write failures are printed and reach the caller as an
    	  // XmlSerializationException.
    	  e.printStackTrace();
    	  throw new XmlSerializationException(e);
      }
   }
}
