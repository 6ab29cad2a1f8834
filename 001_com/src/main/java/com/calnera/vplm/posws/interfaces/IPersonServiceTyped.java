/*
 * Declares person operations on a matrix Context using PersonType, context and organisation
 * values, and failures come out as ErrorType. Create and update report a code through an
 * IntHolder, and query hands people back in a ListOfPersonTypeHolder.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posws.holders.ListOfPersonTypeHolder;
import com.calnera.vplm.posws.types.ListOfContextType;
import com.calnera.vplm.posws.types.ListOfOrganizationType;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.OrganizationType;
import com.calnera.vplm.posws.types.PersonType;

import matrix.db.Context;

public interface IPersonServiceTyped {

	/**
	 * Takes the new person with lists of granted contexts and organisations, plus a default
	 * organisation.
	 */
	public void createPerson(
			Context context, 
			PersonType newPerson, 
			ListOfContextType grantedContexts, 
			ListOfOrganizationType grantedOrgs, 
			OrganizationType defaultOrg, 
			IntHolder returnCode) throws ErrorType ;
	
	/**
	 * Takes contexts to add and to remove but only organisations to add, with no list for
	 * organisations to remove.
	 */
	public void updatePerson(
			Context context, 
			PersonType person, 
			ListOfContextType contextToAdd, 
			ListOfContextType contextToRemove, 
			ListOfOrganizationType orgToAdd, 
			IntHolder returnCode) throws ErrorType ;
	
	/**
	 * Takes a person list, context and organisation lists, a default organisation and
	 * limitedContentType strings, and the results are set in retPersons.
	 */
	public void queryPerson(
			Context context,
			ListOfPersonType personList,
			ListOfContextType contextFilter,
			ListOfOrganizationType orgFilter,
			OrganizationType defaultOrgFilter,
			String[] limitedContentType,
			ListOfPersonTypeHolder retPersons) throws ErrorType ;
	
}
