/*
 * Groups four lists of contexts, roles, projects and organizations in one object. Its getters and
 * setters work on the lists directly, and its add methods forward to each list's own add method.
 */
package com.calnera.vplm.posws.types;

public class MixedType {

	private ListOfContextType listOfContextType;

	private ListOfRoleType listOfRoleType;

	private ListOfProjectType listOfProjectType;

	private ListOfOrganizationType listOfOrganizationType;

	/**
	 * Creates all four lists empty so the add methods can be called at once.
	 */
	public MixedType() {
		super();
		listOfContextType = new ListOfContextType();
		listOfRoleType = new ListOfRoleType();
		listOfProjectType = new ListOfProjectType();
		listOfOrganizationType = new ListOfOrganizationType();
	}

	/**
	 * Lists are stored as passed, not copied; a null list here makes the matching add method throw
	 * NullPointerException.
	 */
	public MixedType(ListOfContextType listOfContextType,
			ListOfRoleType listOfRoleType,
			ListOfProjectType listOfProjectType,
			ListOfOrganizationType listOfOrganizationType) {
		this.listOfContextType = listOfContextType;
		this.listOfRoleType = listOfRoleType;
		this.listOfProjectType = listOfProjectType;
		this.listOfOrganizationType = listOfOrganizationType;
	}

	/**
	 * Returns the held list itself, so a caller's additions show up in this object.
	 */
	public ListOfContextType getListOfContext() {
		return this.listOfContextType;
	}

	/**
	 * Replaces the reference, so later additions go to the new list and the old one is left as it
	 * was.
	 */
	public void setListOfContext(ListOfContextType listOfContextType) {
		this.listOfContextType = listOfContextType;
	}

	public void addContextToContextList(ContextType contextType) {
		this.listOfContextType.addContextToList(contextType);
	}

	public ListOfRoleType getListOfRole() {
		return this.listOfRoleType;
	}

	public void setListOfRole(ListOfRoleType listOfRoleType) {
		this.listOfRoleType = listOfRoleType;
	}

	public void addRoleToRoleList(RoleType roleType) {
		this.listOfRoleType.addRoleToList(roleType);
	}

	public ListOfProjectType getListOfProject() {
		return this.listOfProjectType;
	}

	public void setListOfProject(ListOfProjectType listOfProjectType) {
		this.listOfProjectType = listOfProjectType;
	}

	public void addProjectToProjectList(ProjectType projectType) {
		this.listOfProjectType.addProjectToList(projectType);
	}

	public ListOfOrganizationType getListOfOrganization() {
		return this.listOfOrganizationType;
	}

	public void setListOfOrganization(
			ListOfOrganizationType listOfOrganizationType) {
		this.listOfOrganizationType = listOfOrganizationType;
	}

	public void addOrganizationToOrganizationList(
			OrganizationType organizationType) {
		this.listOfOrganizationType.addOrganizationToList(organizationType);
	}

}
