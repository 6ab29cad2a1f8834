package com.calnera.vplm.posws.types;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is a list of types
 */
public class ListOfRoleType extends ArrayList {

	public ListOfRoleType() {
	}

	/**
	 * <p>
	 * Gets the list of Role objects
	 * </p>
	 * 
	 * @return ListOfRoleType this list of roles
	 */
	public ListOfRoleType getListOfRole() {
		// Returns this list itself, not a copy.
		return this;
	}

	/**
	 * <p>
	 * Sets the list of Roles
	 * </p>
	 * 
	 * @param listOfRoleType
	 *            : the list of roles to set to the current List
	 */
	public void setListOfRole(ListOfRoleType listOfRoleType)
			throws IndexOutOfBoundsException {
		// Clears before copying; passing this list itself leaves it empty.
		this.clear();
		for (Iterator iterator = listOfRoleType.iterator(); iterator.hasNext();) {
			Object object = iterator.next();
			this.add(object);
		}
	}

	/**
	 * <p>
	 * Add a Role object to the list
	 * </p>
	 * 
	 * @param roleType
	 *            RoleType : A Role object to add to the list
	 */
	public void addRoleToList(RoleType roleType) {
		this.add(roleType);
	}

	/**
	 * <p>
	 * Remove a Role object from the list
	 * </p>
	 * 
	 * @param roleType
	 *            RoleType : A Role object to remove from this list
	 */
	public void rmRoleFromList(RoleType roleType) {
		this.remove(roleType);
	}

} // ListOfRoleType
