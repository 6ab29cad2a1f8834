/*
 * Describes one business object identified by type id, name and revision, with optional policy,
 * state, vault, owner and attribute values that stay null or empty until set. The constructor
 * accepts only an id whose admin type is TYPE. accept routes the object to the visitor's
 * business-object method.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

class M1BusObject extends M1Object {
	private final M1Id type;
	private final String name;
	private final String revision;
	private String owner = null;
	private String policy = null;
	private String state = null;
	private String vault = null;
	private MQLText.TokenType ownerToken = null;
	private final List<Attribute> attributeList = new ArrayList<>();

	/**
	 * Orders by name, then by value, both compared as strings; ("a","10") sorts before ("a","2")
	 * because "1" precedes "2".
	 */
	record Attribute(String name, String value) implements Comparable<Attribute> {
		@Override
		public int compareTo(Attribute b) {
			int r = name.compareTo(b.name);
			if (r == 0)
				r = value.compareTo(b.value);
			return r;
		}

	}

	M1BusObject(MQLGenerator gen, M1Id type, String name, String revision, M1Object.Command cmd) {
		super(gen, cmd);
		this.type = type;
		this.name = name;
		this.revision = revision;
		if (type.getAdminType() != M1Id.AdminType.TYPE)
			throw new MQLGeneratorException("A BusinessObject can only be created on a 'type', not on a '" + type.getAdminTypeName() + "'");
	}

	@Override
	public String toString() {
		return "bus(" + getType() + "," + getName() + "," + getRevision() + ")";
	}

	M1Id getType() {
		return this.type;
	}

	String getName() {
		return this.name;
	}

	String getRevision() {
		return this.revision;
	}

	void setPolicy(String policy) {
		this.policy = policy;
	}

	String getPolicy() {
		return this.policy;
	}

	/**
	 * A plain owner name and an owner token are mutually exclusive; setting one clears the other.
	 */
	void setOwner(String owner) {
		this.owner = owner;
		this.ownerToken = null;
	}

	/**
	 * Only the CREATOR token is accepted; any other token throws, and the current owner is left as
	 * it was.
	 */
	void setOwner(MQLText.TokenType token) {
		if (token == MQLText.TokenType.CREATOR) {
			this.ownerToken = token;
			this.owner = null;
		} else
			throw new MQLGeneratorException("invalid owner " + token);
	}

	String getOwner() {
		return this.owner;
	}

	MQLText.TokenType getOwnerToken() {
		return this.ownerToken;
	}

	void setState(String state) {
		this.state = state;
	}

	String getState() {
		return this.state;
	}

	void setVault(String vault) {
		this.vault = vault;
	}

	String getVault() {
		return this.vault;
	}

	/**
	 * Appends without replacing, so setting the same name twice keeps both entries.
	 */
	void setAttribute(String name, String value) {
		this.attributeList.add(new Attribute(name, value));
	}

	List<Attribute> getAttributeList() {
		return this.attributeList;
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1BusObject(this);
	}

}
