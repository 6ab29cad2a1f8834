/*
 * Holds the requested changes to one attribute definition as optional fields, which the generator
 * fills through the setters and visitors such as M1ElementVisitor_OfficiallySupportedChecker read
 * through the getters. A null field means the property was not specified. Value ranges and rules
 * are only collected in add, modify and remove lists. accept routes the object to the visitor's
 * attribute method.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

class M1Attribute extends M1AdminObject {
	enum Type {
		INTEGER, STRING, REAL, BOOLEAN, DATE, BINARY;

		@Override
		public String toString() {
			// Lowercases the constant name, so INTEGER prints as "integer", for example in the
			// type-mismatch message of setDefaultValue.
			return super.toString().toLowerCase();
		}
	}

	enum DimensionOperation {
		ADD, MODIFY, REMOVE
	};

	private Type type = null;
	private String defaultValue = null;
	/**
	 * Type the default value was written in; the checker validates the default's format against
	 * this field, not against type.
	 */
	private Type defaultValueType = null;
	private Boolean hasDefault = null;
	private Integer maxLength = null;
	private Boolean multiLine = null;
	private Boolean multiValue = null;
	private Boolean resetOnCloning = null;
	private Boolean resetOnNewVersion = null;
	final private List<M1ValueRange> addedValueRanges = new ArrayList<M1ValueRange>();
	final private List<M1ValueRange> removedValueRanges = new ArrayList<M1ValueRange>();
	private M1Id dimension = null;
	private DimensionOperation dimensionOperation = null;
	private M1Id owner = null;
	private boolean ownerUpdated = false; // >> we need this to know if owner has been updated to null
	/**
	 * Fixed at construction and reported by _isApplyingDeleteMandatory; the three-argument
	 * constructor passes false.
	 */
	final private boolean isApplyingDeleteMandatory;

	private final List<M1Id> addedRules = new ArrayList<M1Id>();
	private final List<M1Id> modifiedRules = new ArrayList<M1Id>();
	private final List<M1Id> removedRules = new ArrayList<M1Id>();

	@Override
	protected boolean _isApplyingDeleteMandatory() {
		return isApplyingDeleteMandatory;
	}

	M1Attribute(MQLGenerator gen, final M1Id id, final Command cmd, boolean isApplyingDeleteMandatory) {
		super(gen, id, cmd);
		this.isApplyingDeleteMandatory = isApplyingDeleteMandatory;
	}

	M1Attribute(MQLGenerator gen, final M1Id id, final Command cmd) {
		this(gen, id, cmd, false);
	}

	void setType(Type type) {
		this.type = type;
	}

	Type getType() {
		return this.type;
	}

	/**
	 * Both fields are assigned before the check, so they stay set even when the exception is
	 * thrown. The check passes while type is still null: setType(INTEGER) followed by a STRING
	 * default throws, but the reverse call order does not.
	 */
	void setDefaultValue(final String defaultValue, final Type type) {
		this.defaultValue = defaultValue;
		this.defaultValueType = type;
		if (this.type != null && this.type != type) {
			throw new MQLGeneratorException(toString() + " : type (" + this.type + ") and default value type (" + type + ") cannot be different");
		}
	}

	String getDefaultValue() {
		return this.defaultValue;
	}

	Type getDefaultValueType() {
		return this.defaultValueType;
	}

	void setHasDefault(final boolean value) {
		// Stores the shared Boolean constants rather than new instances, so the checker's identity
		// comparisons (== Boolean.TRUE, == Boolean.FALSE) hold.
		this.hasDefault = value ? Boolean.TRUE : Boolean.FALSE;
	}

	Boolean getHasDefault() {
		return this.hasDefault;
	}

	void setMaxLength(final int maxLength) {
		this.maxLength = Integer.valueOf(maxLength);
	}

	Integer getMaxLength() {
		return this.maxLength;
	}

	void setResetOnCloning(boolean value) {
		this.resetOnCloning = value ? Boolean.TRUE : Boolean.FALSE;
	}

	Boolean getResetOnCloning() {
		return this.resetOnCloning;
	}

	void setResetOnNewVersion(boolean value) {
		this.resetOnNewVersion = value ? Boolean.TRUE : Boolean.FALSE;
	}

	Boolean getResetOnNewVersion() {
		return this.resetOnNewVersion;
	}

	void setMultiValue(boolean value) {
		this.multiValue = value ? Boolean.TRUE : Boolean.FALSE;
	}

	Boolean getMultiValue() {
		return this.multiValue;
	}

	void setMultiLine(boolean value) {
		this.multiLine = value ? Boolean.TRUE : Boolean.FALSE;
	}

	Boolean getMultiLine() {
		return this.multiLine;
	}

	// No checking here. The checker is "M1ElementVisitor_OfficiallySupportedChecker"
	void addValueRange(M1ValueRange range) {
		this.addedValueRanges.add(range);
	}

	// No checking here. The checker is "M1ElementVisitor_OfficiallySupportedChecker"
	void removeValueRange(M1ValueRange range) {
		this.removedValueRanges.add(range);
	}

	List<M1ValueRange> getAddedValueRanges() {
		return this.addedValueRanges;
	}

	List<M1ValueRange> getRemovedValueRanges() {
		return this.removedValueRanges;
	}

	/**
	 * Dimension and operation are always set together; passing null for both clears them.
	 */
	void setDimension(final M1Id dimension, final DimensionOperation dimensionOperation) {
		this.dimension = dimension;
		this.dimensionOperation = dimensionOperation;
	}

	DimensionOperation getDimensionOperation() {
		return this.dimensionOperation;
	}

	M1Id getDimension() {
		return this.dimension;
	}

	/**
	 * Sets the updated flag even when owner is null, so isOwnerUpdated tells a cleared owner from
	 * one never touched.
	 */
	void setOwner(final M1Id owner) {
		this.ownerUpdated = true;
		this.owner = owner;
	}

	boolean isOwnerUpdated() {
		return this.ownerUpdated;
	}

	M1Id getOwner() {
		return this.owner;
	}

	/**
	 * Rules are only recorded; duplicates are kept, and one rule may appear in several lists.
	 */
	void addRule(final M1Id rule) {
		this.addedRules.add(rule);
	}

	void modifyRule(final M1Id rule) {
		this.modifiedRules.add(rule);
	}

	void removeRule(final M1Id rule) {
		this.removedRules.add(rule);
	}

	List<M1Id> getAddedRules() {
		return this.addedRules;
	}

	List<M1Id> getModifiedRules() {
		return this.modifiedRules;
	}

	/**
	 * Returns the live list filled by removeRule, so changes made by the caller affect this
	 * attribute.
	 */
	List<M1Id> getDeletedRules() {
		return this.removedRules;
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1Attribute(this);
	}
}
