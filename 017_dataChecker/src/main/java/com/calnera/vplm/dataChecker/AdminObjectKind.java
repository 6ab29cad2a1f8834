package com.calnera.vplm.dataChecker;

/**
 * Kind of an admin object
 *
 */
public enum AdminObjectKind
{
	/**
	 * UNDEFINED is the default kind a DCError keeps when it is built from a PLMID rather than from
	 * an admin object.
	 */
	UNDEFINED,
	TYPE,
	RELATIONSHIP,	
	SET,	
	PATH	;

}
