/*
 * Base for MQL output targets: it orders schema definitions and walks them as a sequence of
 * start/end callbacks and write calls that subclasses turn into output. write(Collection, header)
 * sorts a copy with this class's compare, then calls start, writes each definition that has MQL
 * orders (startSchemaDefinition, each order, endSchemaDefinition) and finally calls end. Nesting
 * counters record whether the current order is commented or postponed, and subclasses query them
 * through commentMode and postponeMode.
 */
package com.calnera.vplm.mqljgenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

abstract class MQLWriter implements Comparator<SchemaDefinition> {

	protected abstract void start(MQLText header) throws IOException;

	protected abstract void end() throws IOException;

	protected abstract void startSchemaDefinition(SchemaDefinition schemaDefinition)
			throws IOException;

	protected abstract void endSchemaDefinition(SchemaDefinition schemaDefinition)
			throws IOException;

	protected abstract void startMqlOrder(MQLOrder mqlOrder) throws IOException;

	protected abstract void endMqlOrder(MQLOrder mqlOrder) throws IOException;

	protected abstract void write(String str) throws IOException;

	protected abstract void write(M1Id m1Id, int flag) throws IOException;

	protected abstract void write(MQLText.TokenType token) throws IOException;

	protected abstract void processNotification(MQLText.TokenType token, M1Id m1Id, Object infoParam)
			throws IOException;

	protected final MQLGenerator gen;

	MQLWriter(MQLGenerator gen) {
		this.gen = gen;
	}

	/**
	 * The caller's collection stays unsorted; the copy is ordered by compare, which throws if two
	 * definitions tie on every key.
	 */
	void write(Collection<SchemaDefinition> schemaDefinitions, MQLText header) throws IOException {
		// Make a copy of the collection to sort it
		List<SchemaDefinition> schemaDefinitionList = new ArrayList<>(schemaDefinitions);
		Collections.sort(schemaDefinitionList, this);
		start(header);
		for (SchemaDefinition schemaDefinition : schemaDefinitionList) {
			write(schemaDefinition);
		}
		end();
	}

	/**
	 * A definition with no orders triggers no callbacks at all.
	 */
	void write(SchemaDefinition schemaDefinition) throws IOException {
		List<MQLOrder> mqlOrders = schemaDefinition.getMQLOrders();
		if (mqlOrders.isEmpty())
			return;
		startSchemaDefinition(schemaDefinition);
		for (MQLOrder mqlOrder : mqlOrders)
			write(mqlOrder);
		endSchemaDefinition(schemaDefinition);
	}

	void write(MQLOrder mqlOrder) throws IOException {
		boolean commentMode = mqlOrder.isCommented();
		boolean postponeMode = mqlOrder.isPostponed();
		// The finally block undoes both pushes even when a write throws, keeping the counters
		// balanced for the orders that follow; the escape prefix is written after startMqlOrder
		// and before the order's elements.
		try {
			if (commentMode)
				pushCommentMode();
			if (postponeMode)
				pushPostponeMode();
			startMqlOrder(mqlOrder);
			if (mqlOrder.needEscape())
				write("escape ");
			for (MQLText.Elem elem : mqlOrder.getElemList())
				write(elem);
			endMqlOrder(mqlOrder);
		}
		finally {
			if (commentMode)
				popCommentMode();
			if (postponeMode)
				popPostponeMode();
		}
	}

	void write(MQLText mqlText) throws IOException {
		for (MQLText.Elem elem : mqlText.getElemList())
			write(elem);
	}

	/**
	 * Identifiers and strings go to their own overloads, the two notification kinds go to
	 * processNotification with their extra parameter, and every other element type is written as a
	 * token.
	 */
	void write(MQLText.Elem elem) throws IOException {
		switch (elem.type) {
			case M1ID:
				write(elem.m1Id, elem.flags);
				break;
			case STRING:
				write(elem.string);
				break;
			case OWNER_CHANGE_NOTIFICATION:
			case NAME_CHANGE_NOTIFICATION:
				processNotification(elem.type, elem.m1Id, elem.infoParam);
				break;
			default:
				write(elem.type);
		}
	}

	/**
	 * A count instead of a flag, so nested pushes keep the mode on until each of them has been
	 * popped.
	 */
	private int commentedNb = 0;

	void pushCommentMode() {
		commentedNb++;
	}

	void popCommentMode() {
		commentedNb--;
	}

	boolean commentMode() {
		return commentedNb > 0;
	}

	private int postponedNb = 0;

	void pushPostponeMode() {
		postponedNb++;
	}

	void popPostponeMode() {
		postponedNb--;
	}

	boolean postponeMode() {
		return postponedNb > 0;
	}

	/**
	 * Adds rank before modifies, and modifies before deletes; any other command throws.
	 */
	private int commandRank(M1Object.Command command) {
		switch (command) {
			case ADD:
				return 0;
			case MODIFY:
				return 1;
			case DELETE:
				return 2;
			default:
				throw new MQLGeneratorException("Unexpected command " + command);
		}
	}

	/**
	 * Attributes whose getOwner is null rank 2, ahead of types; all other attributes rank 7, right
	 * after interfaces.
	 */
	private int adminTypeRank(M1AdminObject adminObject) {
		switch (adminObject.getM1Id().getAdminType()) {
			case PACKAGE:
				return 0;
			case DIMENSION:
				return 1;
			case ATTRIBUTE:
				return ((M1Attribute) adminObject).getOwner() == null ? 2 : 7;
			case TYPE:
				return 3;
			case RELATIONSHIP:
				return 4;
			case PATHTYPE:
				return 5;
			case INTERFACE:
				return 6;
			case INDEX:
				return 8;
			case UNIQUEKEY:
				return 9;
			case FLATTABLETYPE:
				return 10;
			default:
				throw new MQLGeneratorException("Unexpected admin type "
						+ adminObject.getM1Id().getAdminTypeName());
		}
	}

	/**
	 * Keys in order: admin type rank, command rank, dependency level, then name.
	 */
	public int compare(SchemaDefinition schemaDefinition1, SchemaDefinition schemaDefinition2) {
		// Sort SchemaDefinitions by admin type and then by M1Object commands (add, modify then delete)
		M1AdminObject adminObject1 = schemaDefinition1.getMainM1Object();
		M1AdminObject adminObject2 = schemaDefinition2.getMainM1Object();
		int rank1 = adminTypeRank(adminObject1);
		int rank2 = adminTypeRank(adminObject2);
		if (rank1 != rank2)
			return rank1 < rank2 ? -1 : 1;
		M1Object.Command command1 = adminObject1.getCommand();
		M1Object.Command command2 = adminObject2.getCommand();
		if (command1 != command2)
			return commandRank(command1) < commandRank(command2) ? -1 : 1;
		// Within one command, lower dependency levels come first except for DELETE: with deleted
		// types at levels 1 and 2, reverse is -1, so compare returns 1 and the level 2 type is
		// written first.
		int reverse = command1 == M1Object.Command.DELETE ? -1 : 1;
		int level1 = adminObject1.getDependencyLevel();
		int level2 = adminObject2.getDependencyLevel();
		if (level1 != level2)
			return level1 < level2 ? -reverse : reverse;
		// When this name comparison also ties, nothing else separates the two definitions, so
		// compare throws instead of returning 0.
		int ret = adminObject1.getM1Id().getName(1).compareTo(
				adminObject2.getM1Id().getName(1));
		if (ret != 0)
			return ret;
		
		throw new MQLGeneratorException("MQLWriterFile.compare");
	}
}
