package com.calnera.vplm.ParameterizationImportExport;

import java.io.InputStream;
import java.io.OutputStream;

import matrix.db.Context;

/**
 * Uses an input stream and an output stream given by the caller
 */
public class ParameterizationXMLImportExportStreams extends ParameterizationXMLImportExportBase {
	
	/**
	 * Input stream to process, taken in entry instead of being read directly from a file
	 */
	private final InputStream _inputStream;
	/**
	 * Output stream to write to, taken in entry instead of being opened on a file
	 */
	private final OutputStream _outputStream;

	/**
	 * Either stream may be null when only one direction is used. The getter then returns null, and
	 * the calling operation stops early.
	 */
	public ParameterizationXMLImportExportStreams(Context context, ParameterizationImportExport parent, InputStream is, OutputStream os) {
		super(context, parent);
		_inputStream = is;
		_outputStream = os;
	}

	@Override
	protected OutputStream getOutputStream() {
		return _outputStream;
	}

	@Override
	protected boolean closeOutputStream(OutputStream outStream) {
		try {
			// This closes the stream that was passed in to the constructor. The caller must not
			// expect it to stay open after generateXML.
			outStream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	protected InputStream getInputStream() {
		return _inputStream;
	}

	@Override
	protected boolean closeInputStream(InputStream inputStream) {
		try {
			// The input stream passed in is closed after readXML, even when parsing failed.
			inputStream.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
}
