/*
 * Holds one name string and one value string; both stay null until their setters are called.
 */
package com.calnera.vplm.posws.types;

public class NameValueType {

	private String Name;

	private String Value;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getValue() {
		return Value;
	}

	public void setValue(String value) {
		Value = value;
	}

} // NameValueType
