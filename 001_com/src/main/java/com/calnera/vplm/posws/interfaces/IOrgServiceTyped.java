/*
 * Declares organisation operations on a matrix Context using OrganizationType and PersonType
 * values, and failures come out as ErrorType. Create and update report a code through an
 * IntHolder, while query hands organisations back in a ListOfOrganizationTypeHolder.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posws.holders.ListOfOrganizationTypeHolder;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.PersonType;

import matrix.db.Context;

public interface IOrgServiceTyped {

	public void createOrg(
			Context context, 
			OrganizationType newOrg, 
			OrganizationType parentOrg, 
			PersonType orgManager, 
			IntHolder returnCode) throws ErrorType ;
	
	/**
	 * Takes a new parent organisation, a manager, and two person lists: one to add and one to
	 * remove.
	 */
	public void updateOrg(
			Context context, 
			OrganizationType newOrganization, 
			OrganizationType newParentOrg, 
			ListOfPersonType personsToAdd, 
			ListOfPersonType personsToRemove, 
			PersonType personManager, 
			IntHolder returnCode) throws ErrorType ;
	
	/**
	 * Takes organisation, parent, manager and member arguments plus limitedContentType strings,
	 * and the results are set in retOrgs.
	 */
	public void queryOrg(
			Context context, 
			ListOfOrganizationType allOrgs, 
			ListOfOrganizationType parentOrgs, 
			PersonType orgManager,
			ListOfPersonType orgMembers, 
			String[] limitedContentType, 
			ListOfOrganizationTypeHolder retOrgs) throws ErrorType ;
	
}
