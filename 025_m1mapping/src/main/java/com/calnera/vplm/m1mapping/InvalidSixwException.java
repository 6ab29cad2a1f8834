package com.calnera.vplm.m1mapping;

/**
 * Exception thown when a SIXW string or expression is detected as invalid.
 * This exception may not be caught. it inherits from RuntimeException. 
 */
public class InvalidSixwException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	InvalidSixwException(String arg0) {
		super(arg0);
	}
}
