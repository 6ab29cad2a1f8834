/*
 * Turns parsed certificate documents into filtered tokens and keeps the supplier certificate as
 * text. parseRequired and parseSupplied walk every token element and read its key, its
 * ruletemplate and its first comment text. They ask OLCPFilter whether the token applies and, if
 * so, add it to the shared OLTPToken as a required or a supplied token. setSupplierContent stores
 * a line-filtered copy of the supplier file, and the two getters hand back what was gathered to
 * the subclass that drives the reading.
 */
package com.calnera.vplm.controllevel.io;

import com.calnera.vplm.controllevel.OLCPBasic;
import com.calnera.vplm.controllevel.OLCPTokenSource;
import com.calnera.vplm.controllevel.OLTPToken;
import com.calnera.vplm.controllevel.certificates.OLCPFilter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OLCPReaderXml
{
	/**
	 * A single store is created by the constructor, and every parse call on this reader adds to
	 * this same instance.
	 */
	private OLTPToken _oltpToken;

	/**
	 * Stays null until setSupplierContent runs, so getSupplierContent returns null when no
	 * supplier file was read.
	 */
	private String _SupplierXml = null; 

	public OLCPReaderXml()
	{
		_oltpToken=new OLTPToken();
		_SupplierXml=null;
	}

	protected void parseRequired(Document doc)
	{
		// Normalizing merges adjacent text nodes, so the first child of a comment element can
		// carry its whole plain text.
		doc.getDocumentElement().normalize();

		if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: Root element " + doc.getDocumentElement().getNodeName());

		// Matches token elements at any depth, in document order.
		NodeList nList = doc.getElementsByTagName("token");

		if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: Information of all token");

		for (int temp = 0; temp < nList.getLength(); temp++) {

			String key =null;
			String ruletemplate = null;
			String comment = null;
			String parameters = null;

			Node nNode = nList.item(temp);

			NamedNodeMap attributes = nNode.getAttributes();

			// Only key and ruletemplate are read and other attributes are ignored. A token lacking
			// one of them keeps null for it.
			for (int i = 0; i < attributes.getLength();i++)
			{
				Attr attr = (Attr) attributes.item(i);
				if(attr.getName().equals("key")){
					if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: attribut name key found value= " + attr.getValue());
					key = attr.getValue();
				}
				else if(attr.getName().equals("ruletemplate")){
					if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: attribut name ruletemplate found value= " + attr.getValue());
					ruletemplate = attr.getValue();
				}
			}

			if (nNode.getNodeType() == Node.ELEMENT_NODE) 
			{

				Element eCommnent = (Element) nNode;
				// Only the first comment element below the token is used, and only the value of
				// its first child. If that child is an element, getNodeValue gives null.
				NodeList cNodes = eCommnent.getElementsByTagName("comment");
				if ( cNodes != null && cNodes.getLength() > 0) {
					// A token without a comment element or comment text keeps a null comment.
					NodeList childs = ((Element)cNodes.item(0)).getChildNodes();
					if ( childs != null && childs.getLength() > 0) {
						comment =  childs.item(0).getNodeValue();
						if (comment != null) {
							if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: attribut name comment found value= " + comment);
						}
					}
				}
			}
			// parameters is never assigned, so every token is built with null parameters. Each
			// isValidated call opens and shuts down its own database context. Any exception while
			// building or filtering drops just that token, and the loop moves on.
			try{
                OLCPTokenSource oLCPTokenSrc = new OLCPTokenSource(key, ruletemplate, parameters, comment);
                if(OLCPFilter.isValidated(oLCPTokenSrc))
                    _oltpToken.setReqToken(oLCPTokenSrc);
                else
                    if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: Token = " + oLCPTokenSrc.getTokenName() + "not activated");

			}catch(Exception e){}
		}
	}


	/**
	 * Same walk as parseRequired, except that validated tokens go to the supplied side of the
	 * store.
	 */
	protected  void parseSupplied(Document doc)
	{
		doc.getDocumentElement().normalize();

		if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: Root element " + doc.getDocumentElement().getNodeName());

		NodeList nList = doc.getElementsByTagName("token");

		if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: Information of all token");

		for (int temp = 0; temp < nList.getLength(); temp++) {

			String key =null;
			String ruletemplate = null;
			String comment = null;
			String parameters = null;

			Node nNode = nList.item(temp);

			NamedNodeMap attributes = nNode.getAttributes();

			for (int i = 0; i < attributes.getLength();i++)
			{
				Attr attr = (Attr) attributes.item(i);
				if(attr.getName().equals("key")){
					if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: attribut name key found value= " + attr.getValue());
					key = attr.getValue();
				}
				else if(attr.getName().equals("ruletemplate")){
					if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: attribut name ruletemplate found value= " + attr.getValue());
					ruletemplate = attr.getValue();
				}
			}

			if (nNode.getNodeType() == Node.ELEMENT_NODE) 
			{

				Element eCommnent = (Element) nNode;
				NodeList cNodes = eCommnent.getElementsByTagName("comment");
				if ( cNodes != null && cNodes.getLength() > 0) {
					NodeList childs = ((Element)cNodes.item(0)).getChildNodes();
					if ( childs != null && childs.getLength() > 0) {
						comment =  childs.item(0).getNodeValue();
						if (comment != null) {
							if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: attribut name comment found value= " + comment);
						}
					}
				}
			}
			try{
                OLCPTokenSource oLCPTokenSrc = new OLCPTokenSource(key, ruletemplate, parameters, comment);
                if(OLCPFilter.isValidated(oLCPTokenSrc))
                    _oltpToken.setSupToken(oLCPTokenSrc);
                else
                    if (OLCPBasic.isTraceActivated()) System.out.println("OLCPFileReaderXml: Token = " + oLCPTokenSrc.getTokenName() + "not activated");
			}
			catch(Exception e){}
		}
	}


	protected void setSupplierContent(BufferedReader bf) throws IOException 
	{
		StringWriter vWriter = new StringWriter();
		String line = null;
		// A line is kept or dropped whole. It is dropped when it is empty or contains "<?xml",
		// "<!-", "<certificate>" or "</certificate>". For example, "<!-- Key exist mode-->" is
		// dropped, while "<token key=\"A\" ruletemplate=\"exist\" >" is kept with a newline
		// appended. Any text sharing a line with one of these markers is dropped with it.
		while ((line = bf.readLine()) != null)
		{ 
			// we filter and remove all XML comment line 
			int xmlIndex = line.indexOf("<?xml");
			int commentDebut = line.indexOf("<!-");                            
			int lineMsgLength  = line.length();    
			// we filter and remove also all <certificate> </certificate> XML  tag 
			int certDebut = line.indexOf("<certificate>");
			int certFin = line.indexOf("</certificate>");
			if(xmlIndex==-1 && commentDebut==-1 && lineMsgLength>0 && certDebut==-1 && certFin==-1){
				vWriter.write(line+"\n");                  
			}                        
		}                

		_SupplierXml =  vWriter.toString();
		// This method closes the reader it was given, so the caller must not use that reader
		// afterwards.
		bf.close();
		vWriter.close();
	}

	protected OLTPToken getTokens()
	{
		return _oltpToken;
	}

	protected String getSupplierContent()
	{
		return _SupplierXml;
	}
}
