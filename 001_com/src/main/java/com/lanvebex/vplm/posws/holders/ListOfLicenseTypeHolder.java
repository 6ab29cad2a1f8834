/*
 * Mutable holder for one ListOfLicenseType reference, read and replaced through getValue and
 * setValue.
 */
package com.lanvebex.vplm.posws.holders;

import com.lanvebex.vplm.posws.types.ListOfLicenseType;

public class ListOfLicenseTypeHolder {
	private ListOfLicenseType _value;

	public ListOfLicenseType getValue() {
		return _value;
	}

	public void setValue(ListOfLicenseType value) {
		_value = value;
	}
}
