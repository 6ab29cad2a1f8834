/*
 * Models a path type as a hierarchical entity with from and to relationship ends and an optional
 * owner, preparing both ends after the inherited preparation.
 */
package com.calnera.vplm.mqljgenerator;

class M1PathType extends M1HierarchicalEntity {

    M1PathType(MQLGenerator generator, M1Id id, M1Object.Command command) {
        super(generator, id, command);
    }

    M1RelationshipEnd from = new M1RelationshipEnd(gen);
    M1RelationshipEnd to = new M1RelationshipEnd(gen);

    private M1Id owner = null;
    private boolean ownerUpdated = false;

    M1RelationshipEnd getFrom() { return from; }
    M1RelationshipEnd getTo() { return to; }

    void setOwner(M1Id owner) {
	// The flag is set even when owner is null, so clearing an owner still counts as an update.
	this.ownerUpdated = true;
	this.owner = owner;
    }
    boolean isOwnerUpdated() { return ownerUpdated; }
    M1Id getOwner() { return owner; }

    // === Preparation ===

    @Override
    void prepare() {
        super.prepare();
        to.prepare();
        from.prepare();
    }

    // ===

    @Override
    void accept(M1ElementVisitor visitor) {
        visitor.visit_M1PathType(this);
    }
}
