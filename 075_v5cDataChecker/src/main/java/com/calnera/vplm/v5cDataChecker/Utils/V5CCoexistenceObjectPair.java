package com.calnera.vplm.v5cDataChecker.Utils;

import matrix.db.BusinessObjectWithSelect;

/**
 * Holds a mapping object together with the V6 object it refers to. Both are null until their
 * setters are called.
 */
public class V5CCoexistenceObjectPair {
	
	private BusinessObjectWithSelect _mappingObject=null;
	private BusinessObjectWithSelect _v6Object=null;
	
	
	/**
	 * @return the _mappingObject
	 */
	public BusinessObjectWithSelect get_mappingObject() {
		return _mappingObject;
	}
	/**
	 * @param mappingObject the _mappingObject to set
	 */
	public void set_mappingObject(BusinessObjectWithSelect mappingObject) {
		_mappingObject = mappingObject;
	}
	/**
	 * @return the _v6Object
	 */
	public BusinessObjectWithSelect get_v6Object() {
		return _v6Object;
	}
	/**
	 * @param object the _v6Object to set
	 */
	public void set_v6Object(BusinessObjectWithSelect object) {
		_v6Object = object;
	}
	
	
	
}
