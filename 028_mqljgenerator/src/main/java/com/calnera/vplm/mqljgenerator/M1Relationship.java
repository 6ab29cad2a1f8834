package com.calnera.vplm.mqljgenerator;

/**
 * Models a Relationship element.
 * 
 */
class M1Relationship extends M1HierarchicalEntity {

	/**
	 * Construct M1relationship object.
	 */
	M1Relationship(MQLGenerator gen, M1Id id, int type) {
		super(gen, id, type);
	}

	/**
	 * The "from" end of this relationship.
	 */
	M1RelationshipEnd from = new M1RelationshipEnd(gen);

	/**
	 * The "to" end of this relationship.
	 */
	M1RelationshipEnd to = new M1RelationshipEnd(gen);

	/**
	 * Is this relationship compositional?
	 */
	private Boolean isCompositional = null;

	/**
	 * 0 means not yet computed, -1 means in progress, and a positive value is final.
	 */
	private int dependencyLevel = 0;

	/**
	 * Set Compositional property.
	 */
	void setCompositional(boolean v) {
		this.isCompositional = v ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Access Compositional property.
	 */
	Boolean isCompositional() {
		return this.isCompositional;
	}

	/**
	 * Return "from" end, always has to-be-re-used elements from Super-entity and
	 * may have additions and deletions.
	 */
	M1RelationshipEnd getFrom() {
		return from;
	}

	/**
	 * Get "to" end, always has to-be-re-used elements from Super-entity and may
	 * have additions and deletions.
	 */
	M1RelationshipEnd getTo() {
		return to;
	}

	/**
	 * Prepare dependencies
	 */

	private void prepareDependencies() {
		if (this.dependencyLevel > 0)
			return;
		// A relationship reached again while still marked -1 means the scope references form a
		// cycle.
		if (this.dependencyLevel == -1) {
			throw new MQLGeneratorException("M1Relationship.prepareDependencies infite loop entered");
		}
		this.dependencyLevel = -1; // infinite loop marker
		int maxDependencyLevel = 0;
		for (java.util.List<M1Id> ids : new java.util.List[] {
				this.from.getAddedRelScopes(),
				this.from.getRemovedRelScopes(), this.to.getAddedRelScopes(),
				this.to.getRemovedRelScopes() }) {
			for (java.util.Iterator i = ids.iterator(); i.hasNext();) {
				M1Id id = (M1Id) i.next();
				// Unlike packages, every scoped id must resolve to a relationship, otherwise this
				// fails.
				M1Relationship rel = (M1Relationship) gen.getM1AdminObject(id);
				rel.prepareDependencies();
				if (rel.dependencyLevel > maxDependencyLevel)
					maxDependencyLevel = rel.dependencyLevel;
			}
		}
		this.dependencyLevel = maxDependencyLevel + 1;
		// also consider the parent's DependencyLevel:
		super.prepareHierarchy();
		int parentDependencyLevel = super.getDependencyLevel();
		if (parentDependencyLevel > this.dependencyLevel)
			this.dependencyLevel = parentDependencyLevel;
	}

	@Override
	int getDependencyLevel() {
		return this.dependencyLevel;
	}

	@Override
	void prepare() {
		super.prepare();
		// Ends are prepared first so deleted ids are pruned from their scope lists before
		// dependencies are walked.
		this.to.prepare();
		this.from.prepare();
		this.prepareDependencies();
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1Relationship(this);
	}

}
