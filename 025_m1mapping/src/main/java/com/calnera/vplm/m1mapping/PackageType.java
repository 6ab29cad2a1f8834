/*
 * Wraps a name as an ErrorObject so it can be passed around as a typed value; every call to close,
 * getIcon or open throws a MatrixException.
 */
package com.calnera.vplm.m1mapping;

import matrix.db.Context;
import matrix.db.ErrorObject;
import matrix.util.MatrixException;

public class PackageType extends ErrorObject<PackageType> {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so only classes in this package can create instances.
	 */
	PackageType(String name) {
		super(name);
	}

	public void close(Context context) throws MatrixException {
		throw new MatrixException("not implemented");
	}

	public byte[] getIcon() throws MatrixException {
		throw new MatrixException("not implemented");
	}

	public void open(Context context) throws MatrixException {
		throw new MatrixException("not implemented");
	}
}
