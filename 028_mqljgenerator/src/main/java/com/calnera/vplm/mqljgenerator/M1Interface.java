/*
 * Makes an interface a hierarchical entity with a scope target, which is created with the
 * generator at construction and prepared after the inherited preparation.
 */
package com.calnera.vplm.mqljgenerator;

class M1Interface extends M1HierarchicalEntity {

	M1Interface(MQLGenerator gen, M1Id id, Command command) {
		super(gen, id, command);
		_target = new M1ScopeRef(gen);
	}

	M1ScopeRef getTarget() {
		return _target;
	}

	@Override
	void prepare() {
		super.prepare();
		_target.prepare();
	}

	@Override
	void accept(M1ElementVisitor v) {
		v.visit_M1Interface(this);
	}

	// ---------------------------------------------------------------------------------

	private final M1ScopeRef _target;
}
