package com.calnera.vplm.mqljgenerator;

/**
 * Models a Setting element (name and value) of an admin object with settings.
 */
class M1Setting extends M1Element {
	private final String name;

	private final String value;

	/**
	 * Name and value are fixed at construction and cannot be changed.
	 */
	M1Setting(MQLGenerator gen, String name, String value) {
		super(gen);
		this.name = name;
		this.value = value;
	}

	/**
	 * Get setting name.
	 */
	String getName() {
		return name;
	}

	/**
	 * Get setting value.
	 */
	String getValue() {
		return value;
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		// The visitor picks its Setting handler through this call.
		visitor.visit_M1Setting(this);
	}
}
