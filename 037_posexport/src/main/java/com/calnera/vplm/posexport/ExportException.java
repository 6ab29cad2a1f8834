package com.calnera.vplm.posexport;

import com.calnera.vplm.posimpexp.ImpExpException;

/**
 * Generic exception related to export process.
 */
public abstract class ExportException extends ImpExpException {

	/**
	 * Abstract base, so each failure is thrown as one of the concrete subclasses.
	 */
	public ExportException() {}

	public ExportException(String message) {
		super(message);
	}

}
