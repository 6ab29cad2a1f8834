/*
 * Declares password operations against a matrix Context, where a reset names a user id. Each
 * passes a result code out through an IntHolder and fails with ErrorType.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.holders.IntHolder;

import matrix.db.Context;

public interface IChangePasswordServiceTyped {

	public void changePassword(
			Context context, 
			String oldPasswd, 
			String newPasswd, 
			IntHolder returnCode) throws ErrorType ;
	
	public void resetPassword(
			Context context, 
			String userId, 
			String newPasswd, 
			IntHolder returnCode) throws ErrorType ;
}
