/*
 * Export exception that Export throws, carrying only a message, for connection, role-reset and
 * engine failures.
 */
package com.calnera.vplm.posexport;

/**
 * Exception without further knowledge.
 */
public class ExecutionException extends ExportException {

	public ExecutionException() {}

	public ExecutionException(String message) {
		super(message);
	}
    
}
