/*
 * Builds an XML report of business objects in memory and writes it to a file. init_report must run
 * first: it creates the DOM document with a "v5c_checker_report" root and keeps the error name,
 * and until then the document and root fields are null. Each add_to_report call appends one
 * element for a business object, with one "attribute" child per selected key and value. write then
 * serializes the whole document to a file whose directory comes from the V5CUtils singleton looked
 * up by the stored error name.
 */
package com.calnera.vplm.v5cDataChecker.Utils;

import com.calnera.vplm.dataChecker.VPMDataCheckerException;

import java.io.File;
import java.util.Vector;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class V5CReportMgt {
	private Element       _rootElement  = null;

	private Document _xmlDocument  = null;

	/**
	 * Kept by init_report only so that write can look up the V5CUtils singleton that supplies the
	 * report directory.
	 */
	private String   _errorName    = null;

	private final Logger _log = Logger.getLogger("com.calnera.vplm.v5cDataChecker");

	public void init_report(String errorName) throws V5C_CheckerException {
		_log.entering(getClass().getName(), "init_report");

		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		try {
			DocumentBuilder documentBuilder = documentBuilderFactory
					.newDocumentBuilder();

			_xmlDocument = documentBuilder.newDocument();
			_rootElement = _xmlDocument.createElement("v5c_checker_report");	
			_xmlDocument.appendChild(_rootElement);
		}
		catch(ParserConfigurationException exception) {
			_log.throwing(this.getClass().getName(), "init_report", exception);
			throw new V5C_CheckerException(exception.getMessage()); 
		}
		// Assigned only after the document is built, so a parser configuration failure leaves the
		// previous name in place.
		_errorName = errorName;

		_log.exiting(getClass().getName(), "init_report");
	}


	public void add_to_report(Context context, BusinessObjectWithSelect boWithSelect) {
		_log.entering(getClass().getName(), "add_to_report");

		add_bo_to_report(context, _rootElement, boWithSelect);

		_log.exiting(getClass().getName(), "add_to_report");
	}


	public void write(String extName) throws VPMDataCheckerException,
	V5C_CheckerException {

		try {
			Transformer transformer = null;
			V5CUtils    v5cUtils    = null;

			try {
				v5cUtils = V5CUtils.getSingleton(_errorName);
			}
			catch(V5C_CheckerException exception) {
				_log.severe("Cannot get the V5CUtils singleton");
				_log.throwing(this.getClass().getName(), "Cannot get the V5CUtils singleton", exception);
				// A singleton lookup failure is rethrown as VPMDataCheckerException, while
				// transformer failures below are only printed.
				throw new VPMDataCheckerException( exception.getMessage() );
			}

			transformer = TransformerFactory
					.newInstance().newTransformer();
			DOMSource source = new DOMSource(_xmlDocument);
			// No separator is inserted, so a report path "/out/" with extName "run1" gives
			// "/out/run1_report.xml".
			StreamResult result =  new StreamResult(new File(v5cUtils.getReportPathname() + extName + "_report.xml"));
		
			transformer.transform(source, result);
		} catch (TransformerConfigurationException tce) {
			tce.printStackTrace();
		} catch (TransformerException tfe) {
			tfe.printStackTrace();
		}
	}

	private void add_bo_to_report(Context context, Element elementRoot, BusinessObjectWithSelect boWithSelect) {
		_log.entering(getClass().getName(), "add_bo_to_report");

		// The element name is taken from the type with "_obj" appended and the "VPLMtyp/" prefix
		// removed, so "VPLMtyp/Foo" becomes "Foo_obj".
		String name = boWithSelect.getSelectData("type");

		name += "_obj";

		name = name.replaceAll("VPLMtyp/", "");

		Element XMLBusinessObject = _xmlDocument.createElement(name);
		elementRoot.appendChild(XMLBusinessObject);

		XMLBusinessObject.setAttribute("type", boWithSelect.getSelectData("type"));
		XMLBusinessObject.setAttribute("name", boWithSelect.getSelectData("name"));
		XMLBusinessObject.setAttribute("revision", boWithSelect.getSelectData("revision"));
		XMLBusinessObject.setAttribute("id", boWithSelect.getSelectData("id"));


		// Keys and values are treated as parallel lists, so index j pairs each key with its value,
		// and the loop runs over the key count.
		Vector selectKeys = new Vector(boWithSelect.getSelectKeys());
		Vector selectValues = new Vector(boWithSelect.getSelectValues());
		for(int j = 0 ; j < selectKeys.size() ; ++j) {

			Element attribute = _xmlDocument.createElement("attribute");
			XMLBusinessObject.appendChild(attribute);

			String attrName = (String)selectKeys.get(j);
			String attrVal  = (String)selectValues.get(j);
			// Every character code 7 in a value is written as ';' in the report.
			attrVal         = attrVal.replace((char)7, ';');

			_log.finest("name[" + attrName + "] value[" + attrVal + "]");
			attribute.setAttribute("name", attrName);
			attribute.setAttribute("value", attrVal);
		}
		_log.exiting(getClass().getName(), "add_bo_to_report");
	}

}
