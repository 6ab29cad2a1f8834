/*
 * Collects the changes planned for a flat table type. Column changes go into four lists: added,
 * modified, removed and renamed. Index changes go into three lists: added, modified and removed.
 * Each mutator appends to its list, so entries keep their call order and repeats are not filtered
 * out. Each getter returns the live list, not a copy. Two flags, master-detail and add-only, stay
 * null until their setter is called. A visitor reaches the type through accept.
 */
package com.calnera.vplm.mqljgenerator;

import java.util.ArrayList;
import java.util.List;

class M1FlatTableType extends M1AdminObject {
	
	private final List<M1FlatTableColumn> addedColumns    = new ArrayList<M1FlatTableColumn>();
	private final List<M1FlatTableColumn> modifiedColumns = new ArrayList<M1FlatTableColumn>();
	private final List<M1FlatTableColumn> removedColumns  = new ArrayList<M1FlatTableColumn>();
	private final List<M1FlatTableColumn> renamedColumns  = new ArrayList<M1FlatTableColumn>();
	
	private final List<M1FlatTableIndex> addedIndexes    = new ArrayList<M1FlatTableIndex>();
	private final List<M1FlatTableIndex> modifiedIndexes = new ArrayList<M1FlatTableIndex>();
	private final List<M1FlatTableIndex> removedIndexes  = new ArrayList<M1FlatTableIndex>();
	
	/**
	 * Both flags use three states: null means never set, and the setters store only TRUE or FALSE.
	 */
	private Boolean isMasterDetail = null;
	private Boolean isAddOnly = null;

	M1FlatTableType(MQLGenerator gen, M1Id m1, Command command) {
		super(gen, m1, command);
	}
	
	void setMasterDetail(boolean b) {
		// Stores the shared Boolean constants instead of boxing the value, so the field holds
		// exactly TRUE or FALSE.
		isMasterDetail = b ? Boolean.TRUE : Boolean.FALSE;
	}
		
	Boolean isMasterDetail() {
		return isMasterDetail;
	}
	
	void setAddOnly(boolean b) {
		isAddOnly = b ? Boolean.TRUE : Boolean.FALSE;
	}
		
	Boolean isAddOnly() {
		return isAddOnly;
	}

	void addColumn(M1FlatTableColumn column) {
		addedColumns.add(column);
	}
	
	void modifyColumn(M1FlatTableColumn column) {
		modifiedColumns.add(column);
	}
		
	void removeColumn(M1FlatTableColumn column) {
		removedColumns.add(column);
	}

	void renameColumn(M1FlatTableColumn column) {
		renamedColumns.add(column);
	}

	List<M1FlatTableColumn> getRenamedColumns() {
		return renamedColumns;
	}

	List<M1FlatTableColumn> getAddedColumns() {
		return addedColumns;
	}

	List<M1FlatTableColumn> getModifiedColumns() {
		return modifiedColumns;
	}

	/**
	 * Returns the list that removeColumn fills.
	 */
	List<M1FlatTableColumn> getDeletedColumns() {
		return removedColumns;
	}
	
	void addIndex(M1FlatTableIndex index) {
		addedIndexes.add(index);
	}
		
	void modifyIndex(M1FlatTableIndex index) {
		modifiedIndexes.add(index);
	}
	
	void removeIndex(M1FlatTableIndex index) {
		removedIndexes.add(index);
	}

	List<M1FlatTableIndex> getAddedIndexes() {
		return addedIndexes;
	}

	List<M1FlatTableIndex> getModifiedIndexes() {
		return modifiedIndexes;
	}

	/**
	 * Returns the list that removeIndex fills.
	 */
	List<M1FlatTableIndex> getDeletedIndexes() {
		return removedIndexes;
	}
		
	@Override void accept(M1ElementVisitor visitor) { visitor.visit_M1FlatTableType(this); }
	
} // end of M1FlatTableType
