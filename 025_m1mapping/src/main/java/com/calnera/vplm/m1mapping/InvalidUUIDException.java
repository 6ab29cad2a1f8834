package com.calnera.vplm.m1mapping;

/**
 * Exception signalling an invalid vplm id. <br> 
 * This exception may not be caught. it inherits from RuntimeException. 
 */
public class InvalidUUIDException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	InvalidUUIDException(String arg0) {
		super(arg0);
	}
}
