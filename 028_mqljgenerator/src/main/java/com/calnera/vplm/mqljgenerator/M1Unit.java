/*
 * Holds one unit's name, optional new name, label, default flag, multiplier and offset, plus three
 * lists of property changes. The scalar fields are fixed in the constructor. The lists only grow
 * through addProperty, modifyProperty and removeProperty. A visitor reached through accept reads
 * everything back through the getters.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;

/**
 * Models a unit object.
 * 
 */
class M1Unit extends M1Element implements java.lang.Comparable<M1Unit> {

	private final String name;

	private final java.util.List<M1Property> addedProperties = new ArrayList<M1Property>();

	private final java.util.List<M1Property> modifiedProperties = new ArrayList<M1Property>();

	private final java.util.List<M1Property> removedProperties = new ArrayList<M1Property>();

	private final String label;

	private final Boolean isDefault;

	private final String multiplier;

	private final String offset;

	private final String newName;

	/**
	 * Any of newName, label, isDefault, multiplier and offset may be null; the two-argument
	 * constructor passes null for all five.
	 */
	M1Unit(MQLGenerator gen, String name, String newName,  String label, Boolean isDefault,String multiplier,String offset)
	{
		super(gen);
		this.name = name;
		this.label = label;
		this.isDefault = isDefault;
		this.multiplier = multiplier;
		this.offset = offset;
		this.newName=newName;
	}
	M1Unit(MQLGenerator gen, String name)
	{
		this(gen, name, null, null, null, null, null);
	}

	/**
	 * This get units name.
	 */
	String getName() {
		return this.name;
	}
	String getLabel() {
		return this.label;
	}

	String getNewName() {
		return this.newName;
	}


	Boolean getIsDefault() {
		return this.isDefault;
	}
	String getMultiplier() {
		return this.multiplier;
	}
	String getOffset() {
		return this.offset;
	}
	void addProperty(M1Property prop) {
		this.addedProperties.add(prop);
	}


	void modifyProperty(M1Property propn) {
		this.modifiedProperties.add(propn);
	}

	void removeProperty(M1Property prop) {
		this.removedProperties.add(prop);
	}


	java.util.List<M1Property> getAddedProperties() {
		return this.addedProperties;
	}


	java.util.List<M1Property> getModifiedProperties() {
		return this.modifiedProperties;
	}

	/**
	 * Returns the list filled by removeProperty, exposed under the name "deleted".
	 */
	java.util.List<M1Property> getDeletedProperties() {
		return this.removedProperties;
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1Unit(this);
	}
	@Override
	public String toString() {
		// Prefers the new name when set, so a unit named a with new name b prints unit(b).
		return "unit(" + (newName != null ? newName : name) + ")";
	}

	/**
	 * Comparable interface.
	 */
	public int compareTo(M1Unit o) {
		// Orders by the original name only, ignoring newName, so renames do not change sort order;
		// a null name here throws NullPointerException.
		return this.name.compareTo(o.name);
	}

}
