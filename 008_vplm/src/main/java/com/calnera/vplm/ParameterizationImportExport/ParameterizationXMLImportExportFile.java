/*
 * Ties the base XML import and export to one file path. Each getter opens a new file stream on
 * that path. Each close method closes the stream it is given and reports a failure as false, which
 * the base class only traces. Any exception while opening a stream becomes null.
 */
package com.calnera.vplm.ParameterizationImportExport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

/**
 * Dedicated procedures to deal with input and output file streams
 */
public class ParameterizationXMLImportExportFile extends ParameterizationXMLImportExportBase {

	/**
	 * XML file path
	 */
	private final String _filePath;
	
	public ParameterizationXMLImportExportFile(Context context, ParameterizationImportExport parent, String filePath) {
		super(context, parent);
		_filePath = filePath;
	}

	@Override
	protected OutputStream getOutputStream() {
		try {
			File file = new File(_filePath);
			// Opening for output replaces any existing content of the file. A null from an
			// unreachable path makes generateXML return 1.
			return new FileOutputStream(file);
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
			File file = new File(_filePath);
			return new FileInputStream(file);
		} catch (Exception e) {
			// A missing file gives null here, and readXML then returns an empty array.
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
