/*
 * Parse error createCommand throws when a line's first character maps to no known operation.
 */
package com.calnera.vplm.posimport;

public class UnmanagedOperationException extends ParseException {
	public UnmanagedOperationException() {
		super();
	}

	public UnmanagedOperationException(String errMsg) {
		super(errMsg);
	}
}//UnmanagedOperationException
