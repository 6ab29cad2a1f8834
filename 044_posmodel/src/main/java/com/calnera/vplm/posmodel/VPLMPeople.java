package com.calnera.vplm.posmodel;

import com.calnera.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Base of the admin-role objects (projects, roles, security contexts): one admin role known by its
 * name, which also serves as its id.
 */
public abstract class VPLMPeople extends VPLMAdminUtil {

	/** <code>_name</code> Name of the admin role */
	protected String _name = null;

	/**
	 * This form leaves _name null, so open throws for as long as _name stays null.
	 */
	public VPLMPeople() {
		super();
	}

	public VPLMPeople(String name) throws Exception {
		super();
		if (name == null) {
			throw new IllegalArgumentException(ILLROLE);
		}
		_name = name;
	}

	public String getName() {
		return _name;
	}

	/**
	 * The context is not used. The stored name is returned as is.
	 */
	public String getName(Context context) {
		return _name;
	}

	/**
	 * Opens the admin role given at construction time: fails when no role of that name exists.
	 */
	public void open(Context context) throws MatrixException {
		if (_name == null) {
			throw new IllegalArgumentException(ILLROLE);
		}
		// Only existence is checked. Nothing is loaded or kept, so a name that passes here may
		// still be gone by a later read.
		if (!doesAdminRoleExists(context, _name)) {
			throw new MatrixException(NOROLE + ": " + _name);
		}
	}

	/** Nothing is held open between calls: each read goes to the database. */
	public void close(Context context) {
	}

	/** The solution of this admin role. */
	public String getSolution(Context context) throws FrameworkException {
		return getSolution(context, _name);
	}
}
