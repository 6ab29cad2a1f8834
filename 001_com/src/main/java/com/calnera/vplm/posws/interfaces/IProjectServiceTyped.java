/*
 * Declares project operations on a matrix Context using ProjectType and PersonType values, and
 * failures come out as ErrorType. Create and update report a code through an IntHolder, and query
 * fills a ListOfProjectTypeHolder.
 */
package com.calnera.vplm.posws.interfaces;

import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posws.holders.ListOfProjectTypeHolder;
import com.calnera.vplm.posws.types.ListOfPersonType;
import com.calnera.vplm.posws.types.ListOfProjectType;
import com.calnera.vplm.posws.types.PersonType;
import com.calnera.vplm.posws.types.ProjectType;

import matrix.db.Context;

public interface IProjectServiceTyped {

	public void createProject(
			Context context, 
			ProjectType newProject, 
			ProjectType parentProject, 
			PersonType projectLeader, 
			IntHolder returnCode) throws ErrorType ;
	
	/**
	 * Takes only the project and its leader, while createProject also names a parent project.
	 */
	public void updateProject(
			Context context, 
			ProjectType newproject, 
			PersonType newprojectLeader, 
			IntHolder returnCode) throws ErrorType ;
	
	/**
	 * Takes project, parent and leader lists plus limitedContentType strings, and the results are
	 * set in retProjects.
	 */
	public void queryProject(
			Context context, 
			ListOfProjectType allProjects, 
			ListOfProjectType parentProjects, 
			ListOfPersonType projectLeaders,
			String[] limitedContentType, 
			ListOfProjectTypeHolder retProjects) throws ErrorType ;
	
}
