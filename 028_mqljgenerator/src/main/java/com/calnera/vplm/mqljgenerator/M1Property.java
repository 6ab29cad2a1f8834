package com.calnera.vplm.mqljgenerator;

/**
 * Models a Property element.
 * 
 */
class M1Property extends M1Element implements java.lang.Comparable<M1Property> {
	private final String name;

	private final String value;
	
	/**
	 * Null when the property has no target admin object, as with the two-argument constructor.
	 */
	private final M1Id toAdminObject;

	M1Property(MQLGenerator gen, String name, String value) {
		this(gen, name, value, null);
	}

	/**
	 * Construct M1Property object.
	 */
	M1Property(MQLGenerator gen, String name, String value, M1Id toAdminObject) {
		super(gen);
		this.name = name;
		this.value = value;
		this.toAdminObject = toAdminObject;
	}

	/**
	 * Get property name.
	 */
	String getName() {
		return name;
	}

	/**
	 * Get property value.
	 */
	String getValue() {
		return value;
	}

	/**
	 * Get to Admin Object (if VPM-persistent).
	 */
	M1Id getToAdminObject() {
		return toAdminObject;
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1Property(this);
	}

	/**
	 * Comparable interface.
	 */
	public int compareTo(M1Property o) {
		// Orders by name only, so two properties with equal names and different values compare as
		// equal. A null name throws here.
		return (this.name).compareTo(o.name);
	}

}
