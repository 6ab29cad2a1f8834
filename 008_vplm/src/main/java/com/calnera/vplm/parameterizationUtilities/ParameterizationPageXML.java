package com.calnera.vplm.parameterizationUtilities;

import com.calnera.jsystem.xml.IReader;
import com.calnera.jsystem.xml.IWriter;
import com.calnera.jsystem.xml.NotWellFormedException;
import com.calnera.jsystem.xml.ReaderException;
import com.calnera.jsystem.xml.impl.FactoryImpl;
import com.calnera.vplm.parameterizationUtilities.ParameterizationPageXMLUtilities.FamilyXMLAttrDefinition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.xml.sax.InputSource;

/**
 * This class is used to update pages contents with generated XML contents
 */
public class ParameterizationPageXML {

	/**
	 * Context used to run the MQL commands
	 */
	private Context _context;

	/**
	 * Name of the page handled by this instance
	 */
	private String _pageName;

	/**
	 * Content initialized via the createAttributesXMLContent method
	 */
	private String _Content;

	/**
	 * Content to be used for updates
	 */
	private String _ContentCopy;
	
	//--------------------- XML - XPATH utilities-------------------------------------

	/**
	 * Constant flag used for xml elements
	 */
	private static final String GLOBAL_FLAG = "OOTBParameterization";
	private static final String DOMAIN_FLAG = "Domain";
	private static final String FAMILY_FLAG = "Family";
	private static final String CST_FLAG = "Constant";

	/**
	 * Constant flag used for xml attributes
	 */
	private static final String ID_ATTR = "id";
	private static final String VALUE_ATTR = "value";
	private static final String ITF_ATTR = "interfaceID";

	/**
	 * System dependent separator
	 */
	private static final String SEPARATOR = System.getProperty("line.separator");

	//--------------------- Debugging utilities --------------------------------------

	/**
	 * Trace used for debug output
	 */
	private static final ParameterizationTrace _trace = ParameterizationTrace.get("ParameterizationInfrastructure");

	/**
	 * Trace a debug message prefixed with the class name
	 * @param trace trace message
	 */
	private static void debug(String trace) {
		// Every message carries the class name so lines from classes sharing the category can be
		// told apart.
		_trace.traceText("ParameterizationPageXML::" + trace);
	}

	/**
	 * Constructor; creates the page with an empty content if it does not exist yet
	 */
	public ParameterizationPageXML(Context iContext, String iPage) {
		_context = iContext;
		_pageName = iPage;
		try {
			if (!pageExists()) {
				// The page is created empty so that later pageExists checks find it; failures here
				// are only printed, so the instance is still built.
				MatrixUtilities.executeMQL(_context, "add page $1 content $2 property $3 value $4", _pageName, "", "original name", _pageName);
			}
		} catch (Exception aExc) {
			aExc.printStackTrace();
		}
	}


	/**
	 * Read the XML content of the given page and trace its elements
	 */

	public boolean updateAttributesXMLContent(String iPage, String[] iFamilyList) {
		
		debug("updateAttributesXMLContent::");

		IReader aReader = null;
		// Reads the page named by iPage, but the existence check inside uses this instance's page
		// name, not iPage.
		String aContent = getContentForUpdate(iPage);
		
		debug("updateAttributesXMLContent : content = "+aContent);

		try {

			FactoryImpl aFactoryUpdate = new FactoryImpl();
			ByteArrayInputStream aIStreamUpdate = new ByteArrayInputStream(aContent.getBytes(StandardCharsets.UTF_8));
			java.util.Map<String, java.lang.Object> aMapInUpdate = new HashMap<String, java.lang.Object>();

			aReader = aFactoryUpdate.createReader(new InputSource(aIStreamUpdate), aMapInUpdate);
			
			int aEvent=0;
			
			// 7: end of document, 1: start element
		    while( (aEvent = aReader.next()) != 7)
		    {
		      if(1 == aEvent)
		      {
		    	  final String aLocalName = aReader.getLocalName();
		    	  debug("reader.getLocalName() = "+aLocalName);
		    		  
		      }
		    }

			// Only traces element names; nothing is written back and iFamilyList is not consulted.
			return true;

		} catch (Exception aExc) {
			debug("createXMLContent:: Unable to create reader");
			aExc.printStackTrace();
			return false;
		}
	}

	boolean isFamilyWithinFamilylist(String[] iFamilyList, String iFamilyID) {
		// Always returns false whatever the list holds.
		return false;
	}

	// Copies a start element with its attributes from the reader to the writer
	protected void copyStartElement(String iName, IReader iReaderIn, IWriter iWriterOut)
			throws NotWellFormedException, ReaderException, IOException {
		// Attributes are copied by local name only, so any namespace prefix on them is not carried
		// over.
		iWriterOut.writeStartElement(iName);
		final int aNbOfAttributes = iReaderIn.getAttributeCount();
		for (int i = 0; i < aNbOfAttributes; i++) {
			iWriterOut.writeAttribute(iReaderIn.getAttributeLocalName(i), iReaderIn.getAttributeValue(i));
		}
	}

	/**
	 * Build the attribute definition XML content and save it to the page
	 */
	public boolean createAttributesXMLContent(FamilyXMLAttrDefinition[] iFamilyList) {
		
		debug("createXMLContent::Inside");
		
		ByteArrayOutputStream aOStreamCreate = new ByteArrayOutputStream();
		IWriter aWriter = null;

		try {

			FactoryImpl aFactoryCreate = new FactoryImpl();
			java.util.Map<String, java.lang.Object> aMapOutCreate = new HashMap<String, java.lang.Object>();

			aWriter = aFactoryCreate.createWriter(aFactoryCreate.createOutputSource(aOStreamCreate), aMapOutCreate);

		} catch (Exception aExc) {
			debug("createXMLContent:: Unable to create writer");
			aExc.printStackTrace();
			return false;
		}

		try {
			
			// Layout is root, one Domain with id "AttributeDef", then one Family per entry holding
			// four Constant children (appType, package, interfaceID, type), with line separators
			// between elements.
			aWriter.writeStartDocument(false);
			aWriter.writeRawXml(SEPARATOR);
			aWriter.writeStartElement(GLOBAL_FLAG);
			aWriter.writeCharacters(SEPARATOR);
			aWriter.writeStartElement(DOMAIN_FLAG);
			aWriter.writeAttribute(ID_ATTR, "AttributeDef");
			aWriter.writeCharacters(SEPARATOR);
			
			// An empty array still yields the root and Domain elements; a null array throws here
			// and returns false.
			for(int i=0;i<iFamilyList.length;i++)
			{

				aWriter.writeStartElement(FAMILY_FLAG);
				aWriter.writeAttribute(ID_ATTR, iFamilyList[i].getFamilyID());
				aWriter.writeAttribute("regSuite", iFamilyList[i].getRegSuite());
				aWriter.writeAttribute("collabApps", iFamilyList[i].getCollabApps());
				aWriter.writeAttribute("nlsKey", iFamilyList[i].getNlsKey());
				aWriter.writeCharacters(SEPARATOR);
	
				aWriter.writeStartElement(CST_FLAG);
				aWriter.writeAttribute(ID_ATTR, "appType");
				aWriter.writeAttribute(VALUE_ATTR, iFamilyList[i].getAppType());
				aWriter.writeEndElement();
				aWriter.writeCharacters(SEPARATOR);
				
				aWriter.writeStartElement(CST_FLAG);
				aWriter.writeAttribute(ID_ATTR, "package");
				aWriter.writeAttribute(VALUE_ATTR, iFamilyList[i].getPackageID());
				aWriter.writeEndElement();
				aWriter.writeCharacters(SEPARATOR);
			
				aWriter.writeStartElement(CST_FLAG);
				aWriter.writeAttribute(ID_ATTR, ITF_ATTR);
				aWriter.writeAttribute(VALUE_ATTR, iFamilyList[i].getInterfaceID());
				aWriter.writeEndElement();
				aWriter.writeCharacters(SEPARATOR);
	
				aWriter.writeStartElement(CST_FLAG);
				aWriter.writeAttribute(ID_ATTR, "type");
				aWriter.writeAttribute(VALUE_ATTR, iFamilyList[i].getTypeID());
				aWriter.writeEndElement();
				aWriter.writeCharacters(SEPARATOR);
				
				aWriter.writeEndElement();
				aWriter.writeCharacters(SEPARATOR);
			}
			
			// Closes Domain and then the root; the order must mirror the two start elements above.
			aWriter.writeEndElement();
			aWriter.writeEndElement();
			aWriter.writeEndDocument();
			
		} catch (Exception aExc) {
			debug("createXMLContent::Problem in xml format generating");
			aExc.printStackTrace();
			return false;
		}
		// Closing a ByteArrayOutputStream has no effect, but the content is only kept if this
		// succeeds.
		try {
			aOStreamCreate.close();
		} catch (Exception aExc2) {
			return false;
		}
		_Content = new String(aOStreamCreate.toByteArray(), StandardCharsets.UTF_8);

		debug("createXMLContent::_Content = "+_Content);
		
		// The save result is returned, so false is reported when the page update fails.
		return savePage();
	}

	public String getContentForUpdate(String iPage){
		String aContent = "";
		try {
			if (pageExists()) {
				// Returns the raw MQL output for iPage; an empty string means the page was missing
				// or the query failed.
				aContent = MatrixUtilities.executeMQL(_context, "print page $1 select content dump $2", iPage, "|");
			}
		} catch (Exception aExc) {
			aExc.printStackTrace();
		}
		return aContent;
	}
	
	/**
	 * Check whether the page exists
	 */
	public final boolean pageExists() {
		String aListPage = MatrixUtilities.executeMQL(_context, "list page $1", _pageName);
		// The listing is trimmed and compared to the page name exactly, so a pattern match on
		// other pages does not count as existing.
		return null != aListPage && _pageName.equals(aListPage.trim());
	}

	/**
	 * Save the current content to the page, creating it if needed
	 */
	public boolean savePage() {

		try {
			// The command's own status is returned, so a failed page update gives false.
			MQLCommand aCommand = new MQLCommand();
			if (pageExists()) {
				// Writes _Content, which stays null until createAttributesXMLContent has run.
				return aCommand.executeCommand(_context, "mod page $1 content $2 property $3 value $4", _pageName, _Content, "original name", _pageName);
			} else {
				return aCommand.executeCommand(_context, "add page $1 content $2 property $3 value $4", _pageName, _Content, "original name", _pageName);
			}
		} catch (Exception aExc) {
			aExc.printStackTrace();
			return false;
		}
	}

	/**
	 * Delete page
	 */
	public void deletePage() {
		if (pageExists())
			MatrixUtilities.executeMQL(_context, "del page $1", _pageName);
	}

	/**
	 * Simple access to the generated XML content
	 */
	public String getContent() {
		return _Content;
	}
}
