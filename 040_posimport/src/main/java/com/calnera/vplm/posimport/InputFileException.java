/*
 * Import error the engine throws when the input file cannot be opened or read.
 */
package com.calnera.vplm.posimport;

public class InputFileException extends ImportException {
	public InputFileException() {
		super();
	}

	public InputFileException(String errMsg) {
		super(errMsg);
	}
}//InputFileException
