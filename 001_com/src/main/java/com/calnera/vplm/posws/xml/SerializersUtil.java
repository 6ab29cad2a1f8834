/*
 * Writes XML for a web-service message straight to a Writer as text, with no document tree.
 * AddNamespacesAndFirstTag must run first: it takes the namespace prefixes from a map of namespace
 * URI to prefix, declares defaults for any that are missing, and writes the root start tag but no
 * end tag for it. Later calls reuse those prefixes. AddElements turns a map into child elements,
 * and AddAddress wraps fields in V_address. The tag writers print the stack trace of a failed
 * write and carry on.
 */
package com.calnera.vplm.posws.xml;

import com.calnera.jsystem.ws.utils.Utils;
import com.calnera.jsystem.ws.widl.Namespace;

import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import matrix.util.StringList;

public class SerializersUtil 
{
	/**
	 * Prefix for the VPLM namespace, used by AddOpenTag, AddCloseTag and plain text elements; it
	 * stays null until AddNamespacesAndFirstTag sets it.
	 */
	public String xs3d;
	/**
	 * Prefix written on each item element that AddElements emits for a StringList value.
	 */
	public String xs3dxml;
	public static String xsi;

	
	/**
	 * A namespace found in the map gets no declaration here. For example, if the map has the VPLM
	 * URI mapped to "v", xs3d becomes "v" and nothing is declared for it; if the URI is absent,
	 * xs3d becomes "xs3dEno" and its xmlns is written.
	 */
	public void AddNamespacesAndFirstTag(Writer writer, String sMethodName, Map namespaceHT)
	{
		final String NSXS3D_Class     	=  "http://www.3ds.com/xsd/3DXML/VPLM";
		final String NSXS3DXML_Class  	= "http://www.3ds.com/xsd/3DXML";
		final String NSWEBSERVICE_Class 	= "urn:com:lanvebex:webservice";
		// These prefixes belong to this instance, so each serialization keeps its own; they give
		// the prefix used by AddOpenTag, AddCloseTag and AddElements.
		xs3d = (String)namespaceHT.get(NSXS3D_Class);
		xs3dxml = (String)namespaceHT.get(NSXS3DXML_Class);
		String xsiXml = (String)namespaceHT.get(Namespace.NS_XSI.getNamespaceURI());
		if(xsiXml ==null)
		{
			xsiXml = "xsi";
		}
		
			try
			{
				 writer.write("<");
                 writer.write(sMethodName);
                //il faut mettre le namespace de notretd
                   if(namespaceHT.get(NSXS3D_Class) ==null)
                   {
                       // This fallback prefix must match the one declared two lines below.
                       xs3d = "xs3dEno";
                       writer.write(" ");
                       writer.write("xmlns:xs3dEno=\"http://www.3ds.com/xsd/3DXML/VPLM\"");
                   }
                   if(namespaceHT.get(NSXS3DXML_Class) ==null)
                   {
                       xs3dxml = "xsdxml";
                       writer.write(" ");
                       writer.write("xmlns:xsdxml=\"http://www.3ds.com/xsd/3DXML\"");
                   }
                   // Declared as the default namespace, so the unprefixed root name falls into it
                   // when the map has no prefix for this URI.
                   if(namespaceHT.get(NSWEBSERVICE_Class) == null)
                   {                       
                       writer.write(" ");
                       writer.write("xmlns=\"urn:com:lanvebex:webservice\"");
                   }
                   // The xsd prefix is declared whatever the map holds.
                   writer.write(" ");
                   writer.write("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
                   writer.write(">");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}
	
	
	
	/**
	 * Here namespace is a prefix, not a URI. A null value gives an empty pair such as
	 * <v:tag></v:tag>.
	 */
	public void AddTag(Writer writer, String namespace,  String tag, String value) 
	{
		try
			{
				writer.write("<");
                writer.write(namespace);
                writer.write(":");
                writer.write(tag);
                writer.write(">");
                if(value!=null)
                    Utils.writeXml(writer, value.toCharArray(), 0, value.length());
				writer.write("</");
                writer.write(namespace);
                writer.write(":");
				writer.write(tag);
                writer.write(">");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Pair each call with AddCloseTag using the same tag.
	 */
	public void AddOpenTag(Writer writer, String tag) 
	{
		try
			{
				writer.write("<");
                writer.write(xs3d);
                writer.write(":");
                writer.write(tag);
                writer.write(">");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}
	
	public void AddCloseTag(Writer writer, String tag) 
	{
		try
			{
				writer.write("</");
                writer.write(xs3d);
                writer.write(":");
                writer.write(tag);
                writer.write(">"); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}


	/**
	 * Writes name="value" pairs and no tag delimiters, so the output only fits inside a start tag
	 * that is still open. Null or empty names are skipped, and pairs follow the map's iteration
	 * order.
	 */
	public void AddAttributes(Writer writer, Map attrHT) 
	{
		Iterator attIt = attrHT.keySet().iterator();
		try
		{
			while(attIt.hasNext())
			{
				String attName = (String)attIt.next();
				if(attName!= null && !attName.equals(""))
				{
					String attValue = (String)attrHT.get(attName);
	                writer.write(" ");
	                writer.write(attName);
	                writer.write("=\"");
	                Utils.writeXml(writer, attValue.toCharArray(), 0, attValue.length());
					writer.write("\"");
				}
 			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	
	
	public void AddElements(Writer writer, Map attrHT) 
	{
		Set keySet = attrHT.keySet();
		Iterator element = keySet.iterator();
		String elementType = "";
		while(element.hasNext())
		{
			String elementName = (String)element.next();
			if(attrHT.get(elementName)!=null)
			{
				elementType = attrHT.get(elementName).getClass().toString();
			}
			// The branch is chosen by matching the class name as text. For example, {"V_tags":
			// StringList[x, y]} gives <v:V_tags><p:item>x</p:item><p:item>y</p:item></v:V_tags>,
			// where p is xs3dxml, while a java.lang.String value becomes a single text element.
			if(elementType.indexOf("StringList") != -1)
			{
				AddOpenTag(writer,elementName);
				if(attrHT.get(elementName) != null)
				{
					StringList SWeights = (StringList)attrHT.get(elementName);
					for(Iterator wIt =SWeights.iterator();wIt.hasNext();)
					{
						String sElement = (String)wIt.next();
						AddTag(writer, xs3dxml, "item", sElement); 
					}
				} 
				AddCloseTag(writer,elementName);
			}
			else if(elementType.indexOf("String") != -1 && attrHT.get(elementName) != null)
			{
				AddTag(writer, xs3d, elementName, (String)attrHT.get(elementName));
			}
			else 
				AddTag(writer, xs3d, elementName, "");
		}
	}

	/**
	 * Each map entry becomes a child element of V_address, and each value must be a String.
	 */
	public void AddAddress(Writer writer, Map addressHT) 
	{
		AddOpenTag(writer, "V_address");
		for(Iterator it = addressHT.keySet().iterator();it.hasNext();)
		{
			String field = (String)it.next();
			String value = (String)addressHT.get(field);
			AddTag(writer, xs3d, field, value);
		}
		AddCloseTag(writer, "V_address");
		
		
	}
	
}
