/*
 * Abstract grouping under ImportException for the keyword, value and operation parse errors.
 */
package com.calnera.vplm.posimport;

public abstract class ParseException extends ImportException {
	public ParseException() {
		super();
	}

	public ParseException(String errMsg) {
		super(errMsg);
	}
}//ParseException
