/*
 * Collects the commands a menu change adds, modifies or removes, each in its own list kept in call
 * order. The getters return those same lists rather than copies.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

class M1Menu extends M1AdminObjectWithSettings {

	M1Menu(MQLGenerator gen, M1Id id, Command command) {
		super(gen, id, command);
	}

	void addCommand(M1Command command) {
		_addedCommands.add(command);
	}

	void modifyCommand(M1Command command) {
		_modifiedCommands.add(command);
	}

	void removeCommand(M1Command command) {
		_removedCommands.add(command);
	}

	List<M1Command> getAddedCommands() {
		return _addedCommands;
	}

	List<M1Command> getModifiedCommands() {
		return _modifiedCommands;
	}

	/**
	 * Returns the list that removeCommand fills.
	 */
	List<M1Command> getDeletedCommands() {
		return _removedCommands;
	}

	@Override
	void accept(M1ElementVisitor v) {
		v.visit_M1Menu(this);
	}

	// ----------------------------------------------------------------------------------

	private List<M1Command> _addedCommands = new ArrayList<M1Command>();
	private List<M1Command> _modifiedCommands = new ArrayList<M1Command>();
	private List<M1Command> _removedCommands = new ArrayList<M1Command>();
}
