package com.calnera.vplm.posexport;

/**
 * Exception that cannot normally happen.
 */
public class UnexpectedException extends ExportException {

	/**
	 * Reserved for states the code does not expect to reach; carries only the message.
	 */
	public UnexpectedException() {}

	public UnexpectedException(String message) {
		super(message);
	}

}
