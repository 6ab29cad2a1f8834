package com.calnera.vplm.mqljgenerator;

/**
 * Ordered by column name only, so two indexes on the same column compare as equal whatever their
 * indexing.
 */
class M1FlatTableIndex extends M1Element implements Comparable<M1FlatTableIndex> {
	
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
	
	private final String columnName;
	private final Indexing indexing;
	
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

	@Override public int compareTo(M1FlatTableIndex other) {
		return this.columnName.compareTo(other.columnName);
	}
	
} // end of M1FlatTableIndex
