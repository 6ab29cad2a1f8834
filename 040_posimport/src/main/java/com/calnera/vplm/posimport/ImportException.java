/*
 * Abstract base for the import module's checked errors, extending the import/export exception.
 */
package com.calnera.vplm.posimport;

import com.calnera.vplm.posimpexp.ImpExpException;

public abstract class ImportException extends ImpExpException {
	public ImportException() {
		super();
	}

	public ImportException(String errMsg) {
		super(errMsg);
	}
}//ImportException
