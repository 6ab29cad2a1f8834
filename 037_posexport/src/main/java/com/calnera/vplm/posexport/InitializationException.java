/*
 * Export exception carrying an optional message up to ExportException.
 */
package com.calnera.vplm.posexport;

/**
 * Initialisation exception.
 */
public class InitializationException extends ExportException {

	public InitializationException() {}

	public InitializationException(String message) {
		super(message);
	}

}
