/*
 * Error the catalog lookup raises when no definition matches; createCommand reports it and
 * rethrows it.
 */
package com.calnera.vplm.posimport;

public class NoDefinitionFoundException extends ImportException {
	public NoDefinitionFoundException() {
		super();
	}

	public NoDefinitionFoundException(String errMsg) {
		super(errMsg);
	}
}//NoDefinitionFoundException
