package com.calnera.vplm.posws.types;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is a list of types
 */
public class ListOfContextType extends ArrayList {

	public ListOfContextType() {
	}

	/**
	 * <p>
	 * Gets a list of Context objects
	 * </p>
	 * 
	 * @return ListOfContextType this list of Context objects
	 */
	public ListOfContextType getListOfContext() {
		// Returns this list itself, not a copy.
		return this;
	}

	/**
	 * <p>
	 * Sets the ListOfContext
	 * </p>
	 * 
	 * @param ListOfContextType
	 *            listOfContextType : A list of context objects
	 */
	public void setListOfContext(ListOfContextType listOfContextType)
			throws IndexOutOfBoundsException {
		// Clearing first makes this a replace, not an append; passing this same list would empty
		// it before copying, leaving it empty.
		this.clear();
		for (Iterator iterator = listOfContextType.iterator(); iterator
				.hasNext();) {
			Object object = iterator.next();
			this.add(object);
		}
	}

	/**
	 * <p>
	 * Add a Context object to the list
	 * </p>
	 * 
	 * @param ContextType
	 *            contextType : A Context object to add to the list
	 */
	public void addContextToList(ContextType contextType) {
		this.add(contextType);
	}

	/**
	 * <p>
	 * Remove a Context object to the list
	 * </p>
	 * 
	 * @param contextType
	 *            ContextType : A Context object to remove from the list
	 */
	public void rmContextFromList(ContextType contextType) {
		this.remove(contextType);
	}

} // ListOfContextType
