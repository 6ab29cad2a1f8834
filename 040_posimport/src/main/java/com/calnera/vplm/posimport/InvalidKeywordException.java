/*
 * Parse error raised when a line's first word is shorter than two characters.
 */
package com.calnera.vplm.posimport;

public class InvalidKeywordException extends ParseException {
	public InvalidKeywordException() {
		super();
	}

	public InvalidKeywordException(String errMsg) {
		super(errMsg);
	}
}//InvalidKeywordException
