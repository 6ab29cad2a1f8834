package com.calnera.vplm.posws.types;

import java.util.ArrayList;
import java.util.Iterator;

public class ListOfNameValueType extends ArrayList {

	public ListOfNameValueType() {
	}

	/**
	 * <p>
	 * Returns the list of NameValue object.
	 * </p>
	 * 
	 * @return ListOfNameValueType this list of Name Value pairs
	 */
	public ListOfNameValueType getListNameValueType() {
		// Returns this list itself, not a copy.
		return this;
	}

	/**
	 * <p>
	 * Sets the list of NameValue type
	 * </p>
	 * 
	 * @param listOfNameValueType
	 *            ListOfNameValueType : the list of name value type to be set to
	 *            this list
	 */
	public void setListOfNameValueType(ListOfNameValueType listOfNameValueType)
			throws IndexOutOfBoundsException {
		// Clears before copying, so the result replaces the old contents; passing this list itself
		// leaves it empty.
		this.clear();
		for (Iterator iterator = listOfNameValueType.iterator(); iterator
				.hasNext();) {
			Object object = iterator.next();
			this.add(object);
		}
	}

	/**
	 * <p>
	 * Add an object of type NameValue to the list
	 * </p>
	 * 
	 * @param nameValueType
	 *            : A Name Value object to add to the list
	 */
	public void addNameValueToList(NameValueType nameValueType) {
		this.add(nameValueType);
	}

	/**
	 * <p>
	 * Remove a NameValue object from the list
	 * </p>
	 * 
	 * @param nameValueType
	 *            : A Name Value object to remove from this list
	 */
	public void rmNameValueFromList(NameValueType nameValueType) {
		// Removes the first element equal to the argument; NameValueType does not override equals,
		// so this matches by identity.
		this.remove(nameValueType);
	}

} // ListOfNameValueType
