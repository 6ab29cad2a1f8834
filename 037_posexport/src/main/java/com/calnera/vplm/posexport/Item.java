package com.calnera.vplm.posexport;

import com.calnera.vplm.posimpexp.ObjectType;

/**
 * Container for the parameters (object type, object identifier, and export mode) of an item to export.
 */
public class Item {

	/**
	 * All three fields are set once in the constructor and are never null afterwards.
	 */
	private ObjectType _objectType	= null;	// Type of the object to export
	private String _objectId 			= null;	// Unique identifier of the object to export
	private Mode _mode 					= null;	// Mode to use while exporting referenced objects of the object to export

	/**
	 * Unique constructor.
	 */
	public Item(ObjectType objectType, String objectId, Mode mode) {
		// Any null argument is rejected so later callers can use the getters without null checks.
		if ((objectType != null) &&
			(objectId != null) &&
			(mode != null)) {
			_objectType = objectType;
			_objectId = objectId;
			_mode = mode;
		} else {
			throw new IllegalArgumentException("Object type & identifier and export mode must not be null");
		}
	}

	/**
	 * Gets the export mode.
	 */
	public Mode getMode() {
		return _mode;
	}

	/**
	 * Gets the object identifier.
	 */
	public String getObjectId() {
		return _objectId;
	}

	/**
	 * Gets the object type.
	 */
	public ObjectType getObjectType() {
		return _objectType;
	}

}
