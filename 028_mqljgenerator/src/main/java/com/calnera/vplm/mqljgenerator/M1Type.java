/*
 * Hierarchical entity for a type; accept calls the visitor's type handler.
 */
package com.calnera.vplm.mqljgenerator;

/**
 * Models a Type element.
 * 
 */
class M1Type extends M1HierarchicalEntity {

	M1Type(MQLGenerator gen, M1Id id, Command type) {
		super(gen, id, type);
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1Type(this);
	}

}
