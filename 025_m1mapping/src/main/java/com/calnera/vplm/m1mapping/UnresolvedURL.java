/*
 * Checked exception whose only state is the message given to its constructor.
 */
package com.calnera.vplm.m1mapping;

public class UnresolvedURL extends Exception {

	private static final long serialVersionUID = 1L;

	public UnresolvedURL(String s) {
		super(s);
	}
}
