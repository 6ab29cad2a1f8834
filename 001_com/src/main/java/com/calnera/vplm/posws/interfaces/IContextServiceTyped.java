/*
 * Declares context operations against a matrix Context, expressed with ContextType,
 * OrganizationType, ProjectType and RoleType values, and failures come out as ErrorType. Both
 * methods return void, so results leave through holder arguments.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posws.holders.MixedTypeHolder;
import com.calnera.vplm.posws.types.ContextType;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfProjectType;
import com.calnera.vplm.posws.types.ListOfRoleType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.ProjectType;
import com.calnera.vplm.posws.types.RoleType;

import matrix.db.Context;

public interface IContextServiceTyped {

	/**
	 * Takes one current context with an organisation, a project and a role, and reports a code
	 * through returnCode.
	 */
	public void createContext(
			Context context, 
			ContextType currentContext, 
			OrganizationType organisation, 
			ProjectType project, 
			RoleType role, 
			IntHolder returnCode) throws ErrorType ;
	
	/**
	 * Takes lists of contexts, organisations, projects and roles plus contentType strings, and the
	 * result is set in retContexts.
	 */
	public void queryContext(
			Context context, 
			ListOfContextType currentContexts, 
			ListOfOrganizationType organisations, 
			ListOfProjectType projects,
			ListOfRoleType roles, 
			String[] contentType, 
			MixedTypeHolder retContexts) throws ErrorType ;
}
