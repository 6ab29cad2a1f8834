/*
 * Parse error subtype carrying only an optional message; no other state or behaviour.
 */
package com.calnera.vplm.posimport;

public class InvalidValueException extends ParseException {
	public InvalidValueException() {
		super();
	}

	public InvalidValueException(String errMsg) {
		super(errMsg);
	}
}//InvalidValueException
