package com.calnera.vplm.mqljgenerator;

/**
 * Models a Scope Reference: To-be-scoped elements.
 * 
 */
class M1ScopeRef extends M1Element {

	/**
	 * Has Type-All scope?
	 */
	private Boolean hasTypeAllScope = null;

	/**
	 * Has Relationship-All scope?
	 */
	private Boolean hasRelAllScope = null;

	private Boolean hasPathAllScope = null;

	private java.util.List<M1Id> addedPathScopes = new java.util.ArrayList<M1Id>();

	private java.util.List<M1Id> removedPathScopes = new java.util.ArrayList<M1Id>();

	/**
	 * Types to be added to the re-used scope.
	 */
	private java.util.List<M1Id> addedTypeScopes = new java.util.ArrayList<M1Id>();

	/**
	 * Types to be removed from the re-used scope.
	 */
	private java.util.List<M1Id> removedTypeScopes = new java.util.ArrayList<M1Id>();

	/**
	 * Relationships to be added to the re-used scope.
	 */
	private java.util.List<M1Id> addedRelScopes = new java.util.ArrayList<M1Id>();

	/**
	 * Relationships to be removed from the re-used scope.
	 */
	private java.util.List<M1Id> removedRelScopes = new java.util.ArrayList<M1Id>();

	/**
	 * Construct M1 ScopeRef object.
	 */
	M1ScopeRef(MQLGenerator gen) {
		super(gen);
	}

	/**
	 * Is nothing set on this scope reference?
	 */
	boolean isEmpty() {
		return (this.hasTypeAllScope == null && this.hasRelAllScope == null && this.addedTypeScopes.size() == 0
				&& this.removedTypeScopes.size() == 0 && this.addedRelScopes.size() == 0
				&& this.removedRelScopes.size() == 0 && this.hasPathAllScope == null
				&& this.addedPathScopes.size() == 0 && this.removedPathScopes.size() == 0);
	}

	/**
	 * Set Type-All-Scope.
	 */
	void setTypeAllScope(boolean isAllScoped) {
		this.hasTypeAllScope = (isAllScoped ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Is Type-All scope ?
	 */
	Boolean hasTypeAllScope() {
		return this.hasTypeAllScope;
	}

	/**
	 * Set Relationship-All-Scope.
	 */
	void setRelAllScope(boolean isAllScoped) {
		this.hasRelAllScope = (isAllScoped ? Boolean.TRUE : Boolean.FALSE);
	}

	/**
	 * Is Relationship-All scope ?
	 */
	Boolean hasRelAllScope() {
		return this.hasRelAllScope;
	}

	/**
	 * Add a Type.
	 */
	void addTypeScope(M1Id typeId) {
		this.addedTypeScopes.add(typeId);
	}

	/**
	 * Remove a Type.
	 */
	void removeTypeScope(M1Id typeId) {
		this.removedTypeScopes.add(typeId);
	}

	/**
	 * Add a Relationship.
	 */
	void addRelScope(M1Id relId) {
		this.addedRelScopes.add(relId);
	}

	/**
	 * Remove a Relationship.
	 */
	void removeRelScope(M1Id relId) {
		this.removedRelScopes.add(relId);
	}

	/**
	 * Get scoped Types to be added.
	 */
	void setPathAllScope(boolean isAllScoped) {
		this.hasPathAllScope = (isAllScoped ? Boolean.TRUE : Boolean.FALSE);
	}

	Boolean hasPathAllScope() {
		return this.hasPathAllScope;
	}

	void addPathScope(M1Id pathId) {
		this.addedPathScopes.add(pathId);
	}

	void removePathScope(M1Id pathId) {
		this.removedPathScopes.add(pathId);
	}

	java.util.List<M1Id> getAddedPathScopes() {
		return this.addedPathScopes;
	}

	java.util.List<M1Id> getRemovedPathScopes() {
		return this.removedPathScopes;
	}

	java.util.List<M1Id> getAddedTypeScopes() {
		return this.addedTypeScopes;
	}

	/**
	 * Get scoped Types to be removed.
	 */
	java.util.List<M1Id> getRemovedTypeScopes() {
		return this.removedTypeScopes;
	}

	/**
	 * Get scoped Relationships to be added.
	 */
	java.util.List<M1Id> getAddedRelScopes() {
		return this.addedRelScopes;
	}

	/**
	 * Get scoped Relationships to be removed.
	 */
	java.util.List<M1Id> getRemovedRelScopes() {
		return this.removedRelScopes;
	}

	/**
	 * Check containment.
	 */
	@Override
	void prepare() {
		super.prepare();
		this.removeDeletes(this.addedTypeScopes);
		this.removeDeletes(this.removedTypeScopes);
		this.removeDeletes(this.addedRelScopes);
		this.removeDeletes(this.removedRelScopes);
		this.removeDeletes(this.addedPathScopes);
		this.removeDeletes(this.removedPathScopes);
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1ScopeRef(this);
	}

}
