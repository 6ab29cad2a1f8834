package com.calnera.vplm.posws.types;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is a list of types
 */
public class ListOfOrganizationType extends ArrayList {

	public ListOfOrganizationType() {
	}

	/**
	 * <p>
	 * Gets a list of Organization objects
	 * </p>
	 * 
	 * @return ListOfOrganizationType this list of Organization objects
	 */
	public ListOfOrganizationType getListOfOrganization()
			throws IndexOutOfBoundsException {
		// Returns this list itself, not a copy.
		return this;
	}

	/**
	 * <p>
	 * Sets the list of Organization type
	 * </p>
	 * 
	 * @param listOfOrganizationType
	 *            ListOfOrganizationType : A list of Organization objects
	 */
	public void setListOfOrganizationType(
			ListOfOrganizationType listOfOrganizationType)
			throws IndexOutOfBoundsException {
		// Clears before copying, so this replaces the contents; passing this list itself leaves it
		// empty. The copy is shallow, sharing the same element objects.
		this.clear();
		for (Iterator iterator = listOfOrganizationType.iterator(); iterator
				.hasNext();) {
			Object object = iterator.next();
			this.add(object);
		}
	}

	/**
	 * <p>
	 * Add a Organization object to the list
	 * </p>
	 * 
	 * @param organizationType
	 *            OrganizationType : An Organization object to add to the list
	 */
	public void addOrganizationToList(OrganizationType organizationType) {
		this.add(organizationType);
	}

	/**
	 * <p>
	 * Remove a Organization object to the list
	 * </p>
	 * 
	 * @param organizationType
	 *            OrganizationType : An Organization object to remove from the
	 *            list
	 */
	public void rmOrganizationFromList(OrganizationType organizationType) {
		// Removes only the first match, and only if it is the same object, as no equals override
		// is shown for OrganizationType.
		this.remove(organizationType);
	}

} // ListOfOrganizationType()
