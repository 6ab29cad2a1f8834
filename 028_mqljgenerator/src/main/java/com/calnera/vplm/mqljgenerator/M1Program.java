/*
 * Admin object for a program; accept calls the visitor's program handler.
 */
package com.calnera.vplm.mqljgenerator;

/**
 * Models a Program element.
 * 
 */
class M1Program extends M1AdminObject {

	M1Program(MQLGenerator gen, M1Id id, Command type) {
		super(gen, id, type);
	}

	@Override
	void accept(M1ElementVisitor visitor) {
		visitor.visit_M1Program(this);
	}

}
