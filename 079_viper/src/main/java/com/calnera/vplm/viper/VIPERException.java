package com.calnera.vplm.viper;

/**
 * Runtime exception raised by VIPER
 */
public class VIPERException extends RuntimeException {

	/**
	 * Constructs an VIPERException with the specified detail message.
	 *
	 * @param message the String that contains a detailed message
	 */
	public VIPERException(String message) {
		// Unchecked, so it can be thrown from lambdas and from methods without throws clauses.
		super(message);
	}

}
