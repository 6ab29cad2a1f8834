/*
 * Import error that initialize throws when the base engine's setup fails.
 */
package com.calnera.vplm.posimport;

public class InitializationException extends ImportException {
	public InitializationException() {
		super();
	}

	public InitializationException(String errMsg) {
		super(errMsg);
	}
}//InitializationException
