/*
 * Declares role operations on a matrix Context, and failures come out as ErrorType. Creation
 * reports a code through an IntHolder.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posws.holders.ListOfRoleTypeHolder;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.RoleType;

import matrix.db.Context;

public interface IRoleServiceTyped {

	public void createRole(
			Context context, 
			RoleType newRole, 
			IntHolder returnCode) throws ErrorType ;
	
	/**
	 * Takes role and context lists plus limitedContentType strings, and the results are set in
	 * retRoles.
	 */
	public void queryRole(
			Context context, 
			ListOfRoleType roleList, 
			ListOfContextType contextList, 
			String[] limitedContentType, 
			ListOfRoleTypeHolder retRoles) throws ErrorType ;

}
