package com.calnera.vplm.posws.types;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is a list of types
 */
public class ListOfPersonType extends ArrayList {

	public ListOfPersonType() {
	}

	/**
	 * <p>
	 * Gets a list of Person objects
	 * </p>
	 * 
	 * @return ListOfPersonType this list of Person objects
	 */
	public ListOfPersonType getListOfPerson() throws IndexOutOfBoundsException {
		// Returns this list itself, not a copy.
		return this;
	}

	/**
	 * <p>
	 * Sets the list of Person type
	 * </p>
	 * 
	 * @param listOfPersonType
	 *            ListOfPersonType : A list of Person objects
	 */
	public void setListOfPerson(ListOfPersonType listOfPersonType)
			throws IndexOutOfBoundsException {
		// Clears before copying, so the result replaces the old contents; passing this list itself
		// leaves it empty.
		this.clear();
		for (Iterator iterator = listOfPersonType.iterator(); iterator
				.hasNext();) {
			Object object = iterator.next();
			this.add(object);
		}
	}

	/**
	 * <p>
	 * Add a Person object to the list
	 * </p>
	 * 
	 * @param personType
	 *            PersonType : A Person object to add to the list
	 */
	public void addPersonToList(PersonType personType) {
		this.add(personType);
	}

	/**
	 * <p>
	 * Remove a Person object to the list
	 * </p>
	 * 
	 * @param personType
	 *            PersonType : A Person object to remove from the list
	 */
	public void rmPersonFromList(PersonType personType) {
		// Removes only the first matching element, if any.
		this.remove(personType);
	}

} // ListOfPersonType()
