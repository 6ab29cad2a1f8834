/*
 * Parses a required and a supplied certificate, each given as an XML string, into DOM documents
 * and passes them to the inherited parseRequired and parseSupplied. The raw supplied text is also
 * kept through setSupplierContent. After read(), results come back through getTokens and
 * getSupplierContent.
 */
package com.calnera.vplm.controllevel.io;

import com.calnera.vplm.controllevel.OLCPException;
import com.calnera.vplm.controllevel.OLTPToken;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Reads the required and supplied certificates from XML strings.
 */
public class OLCPStringReaderXml extends OLCPReaderXml
{
	/**
	 * A null string makes read() skip that certificate without error.
	 */
	private String _supString = null;
	private String _reqString = null;

	public OLCPStringReaderXml(String certifSuppString, String certifReqString)
	{
		_supString = certifSuppString;
		_reqString = certifReqString;
	}

	/**
	 * The required certificate first, then the supplied one; a parse failure throws.
	 */
	public void read() throws OLCPException
	{
		try
		{
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Loading of external general and parameter entities is switched off before the
			// builder is created, so a certificate's entity declarations cannot pull in outside
			// content.
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// One builder serves both parses, one after the other.
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			if (_reqString != null)
				parseRequired(dBuilder.parse(new InputSource(new StringReader(_reqString))));
			if (_supString != null)
			{
				// The supplier text is stored before it is parsed, so it is already set when the
				// parse fails.
				setSupplierContent(new BufferedReader(new StringReader(_supString)));
				parseSupplied(dBuilder.parse(new InputSource(new StringReader(_supString))));
			}
		}catch(Exception e)
		{
			// Every failure is wrapped here, including an unsupported feature in setFeature; only
			// the message of the cause is kept.
			throw new OLCPException("OLCPStringReaderXml: Error detected when parsing certificate:" + e.getMessage());
		}
	}

	public OLTPToken getTokens()
	{
		return super.getTokens();
	}

	public String getSupplierContent()
	{
		return super.getSupplierContent();
	}
}
