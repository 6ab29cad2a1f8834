package com.calnera.vplm.posws.holders;

import com.calnera.vplm.posws.types.ListOfNameValueType;

/*
 * This class is used to store a reference on a ListOfNameValueType object.
 * 
 */

public class ListOfNameValueTypeHolder {

	/**
	 * Null until setValue is called. getValue returns the last reference set, not a copy.
	 */
	private ListOfNameValueType _value;

	// getValue
	public ListOfNameValueType getValue() {
		return _value;
	}

	// setValue
	public void setValue(ListOfNameValueType value) {
		_value = value;
	}

}
