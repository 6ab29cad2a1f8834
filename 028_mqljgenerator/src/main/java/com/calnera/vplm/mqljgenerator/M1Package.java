package com.calnera.vplm.mqljgenerator;

/**
 * Models a Package element.
 * 
 */
class M1Package extends M1AdminObject {
	private java.util.List<M1Id> addedUsedPackages = new java.util.ArrayList<M1Id>();

	private java.util.List<M1Id> removedUsedPackages = new java.util.ArrayList<M1Id>();
	
	private java.util.List<M1Id> addedMembers = new java.util.ArrayList<M1Id>();

	private java.util.List<M1Id> removedMembers = new java.util.ArrayList<M1Id>();
	
	/**
	 * Null means the flag was never set, which is distinct from an explicit false.
	 */
	private Boolean isCustom = null;
	
	/**
	 * 0 means not yet computed, -1 means computation is in progress, and a positive value is the
	 * final level.
	 */
	private int dependencyLevel = 0;
	
	/**
	 * Construct M1Package object.
	 */
	M1Package(MQLGenerator gen, M1Id id, int type) {
		super(gen, id, type);
	}

	/**
	 * Add to-be-used Package.
	 */
	void addUsedPackage(M1Id used) {
		this.addedUsedPackages.add(used);
	}

	/**
	 * Add to-be-removed from used Package.
	 */
	void removeUsedPackage(M1Id used) {
		this.removedUsedPackages.add(used);
	}

	/**
	 * Get added Used Packages
	 */
	java.util.List<M1Id> getAddedUsedPackages() {
		return addedUsedPackages;
	}

	/**
	 * Get removed Used Packages
	 */
	java.util.List<M1Id> getRemovedUsedPackages() {
		return removedUsedPackages;
	}

	void addMember(M1Id member) {
		this.addedMembers.add(member);
	}
	
	void removeMember(M1Id member) {
		this.removedMembers.add(member);
	}

	/**
	 * Get added Members
	 */
	java.util.List<M1Id> getAddedMembers() {
		return addedMembers;
	}

	/**
	 * Get removed Members
	 */
	java.util.List<M1Id> getRemovedMembers() {
		return removedMembers;
	}

	/**
	 * Set Custom Package flag.
	 */
	void setCustom(boolean v) {
		this.isCustom = (v?Boolean.TRUE:Boolean.FALSE);
	}
	
	/**
	 * Get Custom Package flag.
	 */
	Boolean isCustom() {
		return this.isCustom;
	}

	/**
	 * Level is one more than the highest level among used packages, so a package with no
	 * resolvable used packages gets 1. Example: using packages at levels 1 and 3 gives 4.
	 */
	private void prepareDependencies() {
		if (this.dependencyLevel > 0)
			return;
		// Reaching a package still marked -1 means the used-package graph has a cycle back to it.
		if (this.dependencyLevel == -1) {
			throw new MQLGeneratorException(this + " : M1Package.prepareDependencies infite loop entered");
		}
		this.dependencyLevel = -1; // infinite loop marker
		int maxDependencyLevel = 0;
		// consider DependencyLevel only for the Used Packages, and not the Members added/removed.
		for (java.util.List<M1Id> ids : new java.util.List[] { this.getAddedUsedPackages(),
				this.getRemovedUsedPackages() }) {
			for (java.util.Iterator i = ids.iterator(); i.hasNext();) {
				M1Id id = (M1Id) i.next();
				// Ids that the generator does not resolve to an admin object are skipped and do
				// not raise the level.
				M1Package pckg = (M1Package) gen.getM1AdminObject(id);
				if (pckg != null) {
					pckg.prepareDependencies();
					if (pckg.dependencyLevel > maxDependencyLevel)
						maxDependencyLevel = pckg.dependencyLevel;
				}
			}
		}
		this.dependencyLevel = maxDependencyLevel + 1;
	}

	@Override
	int getDependencyLevel() {
		return this.dependencyLevel;
	}

	@Override
	void prepare() {
		super.prepare();
		// Runs after the superclass preparation so the level is computed once per package; later
		// calls return early.
		this.prepareDependencies();
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1Package(this);
	}

}
