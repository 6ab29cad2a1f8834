/*
 * Holds the attributes and triggers that an entity change adds or removes. The add and remove
 * methods fill the lists, and the getters return those same lists, so callers can see and change
 * them directly.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

abstract class M1Entity extends M1AdminObject {

	M1Entity(MQLGenerator gen, M1Id id, Command command) {
		super(gen, id, command);
	}

	void addAttribute(M1Id id) {
		_addedAttributes.add(id);
	}
	void removeAttribute(M1Id id) {
		_removedAttributes.add(id);
	}
	void addTrigger(M1Trigger trigger) {
		_addedTriggers.add(trigger);
	}
	void removeTrigger(M1Trigger trigger) {
		_removedTriggers.add(trigger);
	}

	List<M1Id> getAddedAttributes() {
		return _addedAttributes;
	}
	List<M1Id> getRemovedAttributes() {
		return _removedAttributes;
	}
	List<M1Trigger> getAddedTriggers() {
		return _addedTriggers;
	}
	List<M1Trigger> getRemovedTriggers() {
		return _removedTriggers;
	}

	@Override
	void prepare() {
		// After the base preparation, only the two attribute lists are passed to removeDeletes;
		// the trigger lists stay as collected.
		super.prepare();
		removeDeletes(_addedAttributes);
		removeDeletes(_removedAttributes);
	}

	@Override
	void accept(M1ElementVisitor v) {
		v.visit_M1Entity(this);
	}

	// ----------------------------------------------------------------------------------

	private List<M1Id> _addedAttributes = new ArrayList<M1Id>();
	private List<M1Id> _removedAttributes = new ArrayList<M1Id>();
	private List<M1Trigger> _addedTriggers = new ArrayList<M1Trigger>();
	private List<M1Trigger> _removedTriggers = new ArrayList<M1Trigger>();
}
