/*
 * Declares getRoles, which takes a matrix Context, hands roles back as strings in a
 * StringArrayHolder and fails with ErrorType.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.holders.StringArrayHolder;

import matrix.db.Context;

public interface IGetRolesServiceTyped {

	public void getRoles(Context context, StringArrayHolder roleList) throws ErrorType ;
	
}
