package com.calnera.vplm.posws.types;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is a list of types
 */
public class ListOfProjectType extends ArrayList {

	public ListOfProjectType() {
	}

	/**
	 * <p>
	 * Gets a ListOfProjects object
	 * </p>
	 * 
	 * @return ListOfProjectType this list of Project objects
	 */
	public ListOfProjectType getListOfProject() {
		// Returns this list itself, not a copy.
		return this;
	}

	/**
	 * <p>
	 * Set the list of projects object
	 * </p>
	 * 
	 * @param listOfProjectType
	 */
	public void setListOfProject(ListOfProjectType listOfProjectType)
			throws IndexOutOfBoundsException {
		// Clears before copying; passing this list itself leaves it empty.
		this.clear();
		for (Iterator iterator = listOfProjectType.iterator(); iterator
				.hasNext();) {
			Object object = iterator.next();
			this.add(object);
		}
	}

	/**
	 * <p>
	 * Add a Project object to the list
	 * </p>
	 * 
	 * @param projectType
	 *            : A Project object to add to the list
	 */
	public void addProjectToList(ProjectType projectType) {
		this.add(projectType);
	}

	/**
	 * <p>
	 * Remove a Project object to the list
	 * </p>
	 * 
	 * @param projectType
	 *            : A Project object to remove from the list
	 */
	public void rmProjectFromList(ProjectType projectType) {
		this.remove(projectType);
	}

} // ListOfProjectType
