/*
 * Export exception carrying an optional message up to ExportException.
 */
package com.calnera.vplm.posexport;

/**
 * Output file exception.
 */
public class OutputFileException extends ExportException {

	public OutputFileException() {}

	public OutputFileException(String message) {
		super(message);
	}

}
