/*
 * Records an index change: an optional unique flag, null when unset, plus the attribute ids added
 * to or removed from the index.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

class M1Index extends M1AdminObject {

	M1Index(MQLGenerator gen, M1Id id, Command command) {
		super(gen, id, command);
	}

	void setUnique(boolean b) {
		_unique = b ? Boolean.TRUE : Boolean.FALSE;
	}
	Boolean isUnique() {
		return _unique;
	}

	void addAttribute(M1Id id) {
		_addedAttributes.add(id);
	}
	void removeAttribute(M1Id id) {
		_removedAttributes.add(id);
	}

	List<M1Id> getAddedAttributes() {
		return _addedAttributes;
	}
	List<M1Id> getRemovedAttributes() {
		return _removedAttributes;
	}

	@Override
	void prepare() {
		// After the base preparation both attribute lists are passed to removeDeletes, as M1Entity
		// does.
		super.prepare();
		removeDeletes(_addedAttributes);
		removeDeletes(_removedAttributes);
	}

	@Override
	void accept(M1ElementVisitor v) {
		v.visit_M1Index(this);
	}

	// ----------------------------------------------------------------------------------

	private Boolean _unique = null;
	private List<M1Id> _addedAttributes = new ArrayList<M1Id>();
	private List<M1Id> _removedAttributes = new ArrayList<M1Id>();

}
