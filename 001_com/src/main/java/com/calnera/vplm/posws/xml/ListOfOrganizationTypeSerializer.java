package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.IXmlSerializer;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.widl.Namespace;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.OrganizationType;

import java.io.Writer;
import java.util.Map;

/**
 * Serializer for {@link ListOfOrganizationType} list to XML format.
 *
 */
public class ListOfOrganizationTypeSerializer implements IXmlSerializer {
   public void serialize(Object p_object, String p_element, Map p_namespaces, Writer p_writer)
      throws XmlSerializationException {
      

	  SerializersUtil tools = new SerializersUtil();
	  
      try{
     	//add namespaces and first tag 
     	tools.AddNamespacesAndFirstTag(p_writer, p_element, p_namespaces);
     	
        if (p_object != null) {
        	ListOfOrganizationType list = new ListOfOrganizationType();
    		list = (ListOfOrganizationType) p_object;
    		String xsi = null;
    		for(int i= 0; i < list.size(); i++) {
    			if (((OrganizationType) list.get(i)) == null) {      
    				
    				// The xsi prefix is kept in a local variable, so it is declared once per
    				// document.
    				if (xsi == null) {
	    			 { xsi = "xsi"; 
	    			 	p_writer.write(" xmlns:xsi=\"");
	    			 	p_writer.write(Namespace.NS_XSI.getNamespaceURI());
	    			 	p_writer.write("\"");
	    			 }
	    			}
					// For a null entry only a nil attribute is written, with no element of its
					// own.
					p_writer.write(" ");
					p_writer.write(xsi);
					p_writer.write(":nil=\"true\"");
    			}else {
    				OrganizationType orgType = null;
    				// Errors in one organization are printed and skipped, leaving partial markup
    				// and letting the loop go on.
    				try{
    					orgType = (OrganizationType) list.get(i);
    					Map  orgXMLElementsNames= orgType.getOrgXMLElementsNames();
    					Map orgXMLAttributesNames = orgType.getOrgXMLAttributesNames();
    					Map orgAddressAttributesName = orgType.getOrgAddressAttributesName();
    	
	    	        	p_writer.write("<");
	    	            p_writer.write(tools.xs3d);
	    	            p_writer.write(":OrganizationType");
	
	
	    	            p_writer.write(" ");
	    	            //add all attributes of elements comes from xml if exist
	    	            tools.AddAttributes(p_writer, orgXMLAttributesNames);
	    	            p_writer.write(">");
	    	            
	    	          //add all elements comes from xml if exist
	    	            tools.AddElements(p_writer, orgXMLElementsNames);
	    	         
	    	          //add address if exist
	    	            tools.AddAddress(p_writer, orgAddressAttributesName);
	    	                // Address output comes after the elements and just before the closing
	    	                // tag.
	    	                tools.AddCloseTag(p_writer, "OrganizationType");
	    	        	}catch(Exception e) {
	    					e.printStackTrace();
	    				}
				}
    		}
         }
        // The closing tag is built from p_element.
        p_writer.write("</");
        p_writer.write(p_element);
        p_writer.write(">");
         
      }
      catch(Exception e){
    	  e.printStackTrace();
    	  throw new XmlSerializationException(e);
      }
   }
}
