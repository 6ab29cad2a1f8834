/*
 * Gets the streams for the base XML import and export from UIStreamUtilities, by context and file
 * name. Any exception while getting a stream becomes null, and a failed close becomes false.
 */
package com.calnera.vplm.ParameterizationImportExport;

import com.calnera.vplm.parameterizationUtilities.UIStreamUtilities;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

/**
 * Manage streams for the UI
 */
public class ParameterizationXMLImportExportUI extends ParameterizationXMLImportExportBase {

	/**
	 * mql context to process xml file
	 */
	private final Context _context;
	/**
	 * XML file name
	 */
	private final String _name;

	public ParameterizationXMLImportExportUI(Context context, ParameterizationImportExport parent, String fileName) {
		super(context, parent);
		// The base class keeps its context private, so this class holds its own reference to pass
		// to UIStreamUtilities.
		_context = context;
		_name = fileName;
	}

	@Override
	protected OutputStream getOutputStream() {
		try {
			// A null result here makes generateXML return 1 without writing anything.
			return UIStreamUtilities.getOutputStream(_context, _name);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected boolean closeOutputStream(OutputStream outStream) {
		try {
			outStream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected InputStream getInputStream() {
		try {
			// A null result makes readXML return an empty array rather than null.
			return UIStreamUtilities.getInputStream(_context, _name);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected boolean closeInputStream(InputStream inputStream) {
		try {
			inputStream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
