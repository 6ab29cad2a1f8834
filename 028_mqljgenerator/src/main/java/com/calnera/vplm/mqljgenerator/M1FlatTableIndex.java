/*
 * Models an index on a flat table in two forms. The first form covers one column and has an
 * Indexing kind. The second form is a named index with a unique flag, an optional sub-table and a
 * list of columns that addColumn fills in call order. Indexes sort by column name through
 * compareTo. A visitor reaches the index through accept.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

class M1FlatTableIndex extends M1Element implements Comparable<M1FlatTableIndex> {
	
	/**
	 * Prints in lowercase: "unique", "notunique" or "none".
	 */
	enum Indexing {
		UNIQUE,
		NOTUNIQUE,
		NONE,

		;
		@Override
		public String toString() {
			return super.toString().toLowerCase();
		}
	};
	
	enum SubTable {
		MASTER,
		DETAIL,

		;
		@Override
		public String toString() {
			return super.toString().toLowerCase();
		}
	};

	private final String columnName;
	private final Indexing indexing;
	private String name;
	private Boolean unique;
	private SubTable subTable;
	/**
	 * Filled only through addColumn, in call order, with duplicates kept; the getter returns this
	 * same list, not a copy.
	 */
	private final List<M1FlatTableColumn> addedColumns = new ArrayList<M1FlatTableColumn>();

	/**
	 * A named index on the columns added to it; unique only when Boolean.TRUE, subTable only for
	 * master/detail tables.
	 */
	M1FlatTableIndex(MQLGenerator gen, String name, Boolean unique, SubTable subTable) {
		// Chains to the column form with nulls, because the final fields columnName and indexing
		// must be set exactly once on every constructor path.
		this(gen, (String) null, (Indexing) null);
		this.name = name;
		this.unique = unique;
		this.subTable = subTable;
	}

	void addColumn(M1FlatTableColumn column) { addedColumns.add(column); }
	List<M1FlatTableColumn> getAddedColumns() { return addedColumns; }
	String getName() { return name; }
	Boolean getUnique() { return unique; }
	SubTable getSubTable() { return subTable; }
	
	M1FlatTableIndex(MQLGenerator gen, String columnName, Indexing indexing) {
		super(gen);
		this.columnName = columnName;
		this.indexing = indexing;
	}
	
	
		
	String getColumnName() { return columnName; }
	Indexing getIndexing() { return indexing; }
	
	@Override public String toString() {
		return "flattableindex(" + columnName + ")";
	}
	
	@Override void accept(M1ElementVisitor visitor) {
		visitor.visit_M1FlatTableIndex(this);
	}

	/**
	 * Orders by column name using String's lexicographic order, so "a_col" sorts before "b_col".
	 */
	@Override public int compareTo(M1FlatTableIndex other) {
		return this.columnName.compareTo(other.columnName);
	}
	
} // end of M1FlatTableIndex
