package com.calnera.vplm.mqljgenerator;

/**
 * Models a Unique Key.
 * 
 */
class M1UniqueKey extends M1AdminObject {
	/**
	 * Target name SCOPE for this unique key.
	 */
	private final M1ScopeRef target;

	/**
	 * Interface added.
	 */
	private M1Id addedInterface = null;

	/**
	 * Interface removed.
	 */
	private M1Id removedInterface = null;

	/**
	 * Types added.
	 */
	private java.util.List<M1Id> addedTypes = new java.util.ArrayList<M1Id>();

	/**
	 * Types removed.
	 */
	private java.util.List<M1Id> removedTypes = new java.util.ArrayList<M1Id>();

	/**
	 * Attributes added.
	 */
	private java.util.List<M1Id> addedAttributes = new java.util.ArrayList<M1Id>();

	/**
	 * Attributes removed.
	 */
	private java.util.List<M1Id> removedAttributes = new java.util.ArrayList<M1Id>();

	/**
	 * Fields added.
	 */
	private java.util.List<String> addedFields = new java.util.ArrayList<String>();

	/**
	 * Fields removed.
	 */
	private java.util.List<String> removedFields = new java.util.ArrayList<String>();

	/**
	 * Global key.
	 */
	private Boolean isGlobal = null;

	/**
	 * Construct M1 UniqueKey object.
	 */
	M1UniqueKey(MQLGenerator gen, M1Id id, Command type) {
		super(gen, id, type);
		// Each unique key owns its own scope reference, which is prepared along with the key.
		this.target = new M1ScopeRef(gen);
	}

	/**
	 * Access target elements descriptor.
	 */
	M1ScopeRef getTarget() {
		return this.target;
	}

	/**
	 * Set the added Interface.
	 */
	void addInterface(M1Id f) {
		this.addedInterface = f;
	}

	/**
	 * Set the removed Interface.
	 */
	void removeInterface(M1Id f) {
		this.removedInterface = f;
	}

	/**
	 * Get the added Interface.
	 */
	M1Id getAddedInterface() {
		return this.addedInterface;
	}

	/**
	 * Get the removed Interface.
	 */
	M1Id getRemovedInterface() {
		return this.removedInterface;
	}

	/**
	 * Add a Type.
	 */
	void addType(M1Id f) {
		this.addedTypes.add(f);
	}

	/**
	 * Remove a Type.
	 */
	void removeType(M1Id f) {
		this.removedTypes.add(f);
	}

	/**
	 * Get added Types.
	 */
	java.util.List<M1Id> getAddedTypes() {
		return this.addedTypes;
	}

	/**
	 * Get removed Types.
	 */
	java.util.List<M1Id> getRemovedTypes() {
		return this.removedTypes;
	}

	/**
	 * Add an Attribute.
	 */
	void addAttribute(M1Id f) {
		this.addedAttributes.add(f);
	}

	/**
	 * Remove an Attribute.
	 */
	void removeAttribute(M1Id f) {
		this.removedAttributes.add(f);
	}

	/**
	 * Get added Attributes.
	 */
	java.util.List<M1Id> getAddedAttributes() {
		return this.addedAttributes;
	}

	/**
	 * Get removed Attributes.
	 */
	java.util.List<M1Id> getRemovedAttributes() {
		return this.removedAttributes;
	}

	/**
	 * Add a Field.
	 */
	void addField(String f) {
		this.addedFields.add(f);
		if (("minorrevision".equals(f) || "majorrevision".equals(f)) && this.addedFields.contains("minorrevision")
				&& this.addedFields.contains("majorrevision")) {
			// List.remove(Object) drops just the first occurrence, so any duplicate added earlier
			// stays in the list.
			this.addedFields.remove("minorrevision");
			this.addedFields.remove("majorrevision");
			this.addedFields.add("revision");
		}
	}

	/**
	 * Remove a Field.
	 */
	void removeField(String f) {
		this.removedFields.add(f);
		if (("minorrevision".equals(f) || "majorrevision".equals(f)) && this.removedFields.contains("minorrevision")
				&& this.removedFields.contains("majorrevision")) {
			this.removedFields.remove("minorrevision");
			this.removedFields.remove("majorrevision");
			this.removedFields.add("revision");
		}
	}

	/**
	 * Get added Fields.
	 */
	java.util.List<String> getAddedFields() {
		return this.addedFields;
	}

	/**
	 * Get removed Fields.
	 */
	java.util.List<String> getRemovedFields() {
		return this.removedFields;
	}

	/**
	 * Set the Is-Global flag.
	 */
	void setGlobal(boolean i) {
		this.isGlobal = (i ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Get the Is-Global flag.
	 */
	Boolean isGlobal() {
		return this.isGlobal;
	}

	/**
	 * Check consistency
	 */
	@Override
	void prepare() {
		super.prepare();
		// The target scope is pruned along with the attribute lists. Type and field lists are not
		// passed to removeDeletes.
		this.target.prepare();
		this.removeDeletes(this.addedAttributes);
		this.removeDeletes(this.removedAttributes);
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1UniqueKey(this);
	}

}
