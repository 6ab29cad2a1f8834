/*
 * Import error subtype directly under ImportException, holding only an optional message.
 */
package com.calnera.vplm.posimport;

public class MissingValueException extends ImportException {
	public MissingValueException() {
		super();
	}

	public MissingValueException(String errMsg) {
		super(errMsg);
	}
}//MissingValueException
