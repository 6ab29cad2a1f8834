/*
 * Type-safe enumeration of three transaction modes compared by reference; the private constructor
 * limits instances to these constants.
 */
package com.calnera.vplm.posimport;

public final class TransactionMode {
	public static final TransactionMode LOCAL = new TransactionMode();
	public static final TransactionMode INTERMEDIATE = new TransactionMode();
	public static final TransactionMode GLOBAL = new TransactionMode();

	private TransactionMode() {
	}
}//TransactionMode
