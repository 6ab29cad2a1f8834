package com.calnera.vplm.posmodel;

/**
 * Raised by {@link TclParser} when MQL <code>tcl</code> output is not a well-formed list. It is
 * not a MatrixException: callers catch both apart (or in one multi-catch).
 */
public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only a message. No cause is chained.
	 */
	public ParseException(String message) {
		super(message);
	}
}
