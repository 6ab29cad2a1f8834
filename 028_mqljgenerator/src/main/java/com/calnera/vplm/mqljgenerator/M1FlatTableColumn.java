/*
 * Describes one column of a flat table as a fixed set of values: its name, an optional new name, a
 * type, size, default value and default value type, a selectable, a sub-table and a not-null flag.
 * A column built from just a name leaves every other value null. The two enums print in lowercase.
 * A visitor reaches the column through accept.
 */
package com.calnera.vplm.mqljgenerator;

class M1FlatTableColumn extends M1Element {
		
	/**
	 * Each constant prints in lowercase, so INTEGER prints as "integer" and REFERENCE as
	 * "reference".
	 */
	enum Type {
		INTEGER,
		STRING,
		REAL,
		BOOLEAN,
		DATE,
		REFERENCE,
		BINARY,
				
		;
		@Override
		public String toString() {
			return super.toString().toLowerCase();
		}
	};
	
	/**
	 * Marks which part of a master/detail table the column belongs to; prints as "master" or
	 * "detail".
	 */
	enum SubTable {
		MASTER,
		DETAIL,
		
		;
		@Override
		public String toString() {
			return super.toString().toLowerCase();
		}
	};
	
	private final String name;
	private final String newName;
	private final Type type;
	private final Integer size;
	private final String defaultValue;
	private final Type defaultValueType;
	private final String selectable;
	private final SubTable subTable;
	/**
	 * A Boolean rather than a boolean, so null stands for "not given", apart from true and false.
	 */
	private final Boolean notnull;

	M1FlatTableColumn(MQLGenerator gen, String name, String newName, Type type, Integer size, String defaultValue, Type defaultValueType, String selectable, SubTable subTable, Boolean notnull) {
		super(gen);
		this.name = name;
		this.newName = newName;
		this.type = type;
		this.size = size;
		this.defaultValue = defaultValue;
		this.defaultValueType = defaultValueType;
		this.selectable = selectable;
		this.subTable = subTable;
		this.notnull = notnull;
	}
	
	/**
	 * Name-only form: all other values stay null.
	 */
	M1FlatTableColumn(MQLGenerator gen, String name) {
		super(gen);
		this.name = name;
		this.newName = null;
		this.type = null;
		this.size = null;
		this.defaultValue = null;
		this.defaultValueType = null;
		this.selectable = null;
		this.subTable = null;
		this.notnull = null;
	}
	
	@Override protected void checkPropertySupport() {
	}
	
	String getName() { return name; }
	String getNewName() { return newName; }
	Type getType() { return type; }
	String getDefaultValue() { return defaultValue; }
	Type getDefaultValueType() { return defaultValueType; }
	String getSelectable() { return selectable; }
	Integer getSize() { return size; }
	SubTable getSubTable() { return subTable; }
	Boolean getNotNull() { return notnull; }
	
	@Override void accept(M1ElementVisitor visitor) {
		visitor.visit_M1FlatTableColumn(this);
	}
	
	/**
	 * Prints the new name if one is set, otherwise the name; for name "a" and new name "b" this
	 * gives "column(b)".
	 */
	@Override public String toString() {
		return "column(" + (newName != null ? newName : name) + ")";
	}
	
} // end of M1FlatTableColumn
