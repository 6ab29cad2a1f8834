package com.calnera.vplm.m1mapping;

/**
 * <p>
 * <b>Java Class for exceptions raised on a duplicated mapping entry</b>
 * <p>
 * This class is a direct extension of RuntimeException
 * 
 *
 */

public class DuplicatedMappingEntryException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/**
	 * Package-private constructor: only classes in this package can raise it, while callers
	 * anywhere may catch it as an unchecked exception.
	 */
	DuplicatedMappingEntryException(String s) {
		super(s);
	}

}
