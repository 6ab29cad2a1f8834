/*
 * Extends an entity with optional abstract, composed and low-object-count settings and a
 * supertype. Once prepare has run, it derives a hierarchy depth that serves as its dependency
 * level.
 */
package com.calnera.vplm.mqljgenerator;

abstract class M1HierarchicalEntity extends M1Entity {

	M1HierarchicalEntity(MQLGenerator gen, M1Id id, Command command) {
		super(gen, id, command);
	}

	/**
	 * Null in these Boolean fields means the setting was not given; the setters only ever store
	 * TRUE or FALSE.
	 */
	void setAbstract(boolean b) {
		_abstract = b ? Boolean.TRUE : Boolean.FALSE;
	}
	Boolean isAbstract() {
		return _abstract;
	}
	void setComposed(Trilean t) {
		_composed = t;
	}
	Trilean isComposed() {
		return _composed;
	}
	void setLowObjectCount(boolean b) {
		_lowObjectCount = b ? Boolean.TRUE : Boolean.FALSE;
	}
	Boolean isLowObjectCount() {
		return _lowObjectCount;
	}
	/**
	 * Any call marks the supertype as updated, even with null, and the support checker treats that
	 * as a supertype change on modify.
	 */
	void setSuperEntity(M1Id id) {
		_superUpdated = true;
		_superEntity = id;
	}
	boolean isSuperEntityUpdated() {
		return _superUpdated;
	}
	M1Id getSuperEntity() {
		return _superEntity;
	}

	/**
	 * Computes the depth recursively and caches it: an entity whose supertype lookup returns null
	 * gets 1, otherwise its supertype's depth plus 1. So A with no supertype gets 1, B under A
	 * gets 2, and C under B gets 3. The lookup result is cast, so the supertype must be
	 * hierarchical.
	 */
	protected void prepareHierarchy() {
		if (_hierarchyDepth > 0) return;
		final M1HierarchicalEntity superEntity = (M1HierarchicalEntity)gen.getM1AdminObject(getSuperEntity());
		if (superEntity != null) {
			superEntity.prepareHierarchy();
			_hierarchyDepth = superEntity._hierarchyDepth + 1;
		} else {
			_hierarchyDepth = 1;
		}
	}

	@Override
	int getDependencyLevel() {
		return _hierarchyDepth;
	}

	@Override
	void prepare() {
		super.prepare();
		prepareHierarchy();
	}

	@Override
	void accept(M1ElementVisitor v) {
		v.visit_M1HierarchicalEntity(this);
	}

	// ---------------------------------------------------------------------------

	private Boolean _abstract = null;
	private Trilean _composed = null;
	private Boolean _lowObjectCount = null;
	private M1Id _superEntity = null;
	private boolean _superUpdated = false;

	private int _hierarchyDepth = 0;
}
