/*
 * Import error subtype directly under ImportException rather than ParseException, carrying an
 * optional message.
 */
package com.calnera.vplm.posimport;

public class UnauthorizedValueException extends ImportException {
	public UnauthorizedValueException() {
		super();
	}

	public UnauthorizedValueException(String errMsg) {
		super(errMsg);
	}
}//UnauthorizedValueException
