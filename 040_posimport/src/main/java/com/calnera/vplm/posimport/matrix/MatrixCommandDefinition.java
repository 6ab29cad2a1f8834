/*
 * Base class for the Matrix import command definitions. It fixes the supported version range
 * passed to CommandDefinition, from 204 upward with no upper limit. It gives default answers for
 * the attribute hooks that subclasses may override, and builds the full list of Matrix command
 * definitions. A subclass supplies its name, keywords, operations and parent command names through
 * the constructor. Its execution logic is implemented in subclasses such as the group definitions.
 */
package com.calnera.vplm.posimport.matrix;

import com.calnera.vplm.posimpexp.Operation;
import com.calnera.vplm.posimport.CommandDefinition;

import java.lang.reflect.Method;

import matrix.util.MatrixException;

/**
 * An abstract command definition for Matrix commands.
 */
public abstract class MatrixCommandDefinition extends CommandDefinition
{
	/**
	 * Lowest supported Matrix version.
	 */
	public static final int VERSION_MATRIX_LOWEST = 204;
	
	/**
	 * Highest supported Matrix version.
	 */
	public static final int VERSION_MATRIX_HIGHEST = Integer.MAX_VALUE;

	/**
	 * Creates a new matrix command definition object of given name, keywords and supported operations.
	 * 
	 * @param aName
	 *            the new command name
	 * @param aKeywords
	 *            the new command keywords
	 * @param anOperations
	 *            the new command operations
	 * @param parentCommandNames 
	 * 			  the names of the parent commands
	 */	
	public MatrixCommandDefinition(String aName, String[] aKeywords, Operation[] anOperations, String[] parentCommandNames)
	{
		// Every subclass gets the same range, VERSION_MATRIX_LOWEST to VERSION_MATRIX_HIGHEST;
		// Integer.MAX_VALUE as the top bound means any version of 204 or above is accepted.
		super(aName, VERSION_MATRIX_LOWEST, VERSION_MATRIX_HIGHEST, aKeywords, anOperations, parentCommandNames);
	}

	/**
	 * Returns the attributes not managed by this definition; none by default.
	 */
	public String[] getUnmanagedAttributes()
	{
		// A new empty array is returned on each call, so a caller can change it without affecting
		// other callers; CreateUpdateGroupCommandDefinition overrides this with four group
		// attributes.
		return new String[0];
	}

	/**
	 * Returns the specific attributes of this definition; none by default.
	 */
	public String[] getSpecificAttributes()
	{
		// No subclass in this document overrides this, so these definitions report no specific
		// attributes.
		return new String[0];
	}

	/**
	 * Get the method handling the given specific attribute.
	 * @return the method, or null if there is none
	 */ 
	public Method getSpecificAttributeMethod(String attributeName) throws MatrixException
	{
		// The attribute name is ignored and null is returned. The MatrixException in the signature
		// lets an override throw from its own lookup.
		return null;
	}

	/**
	 * Get all Matrix command definitions.
	 * @return Matrix command definitions
	 */
	public static CommandDefinition[] getDefinitions() 
	{
		// Builds new instances on every call, so each caller gets its own set of definitions.
		// Several entries share one command name and are told apart by their operations, as with
		// the create/update and delete definitions for Group. The group entries are listed near
		// the end, after the discipline, accreditation, corporate and role applicability entries.
		return new CommandDefinition[] 
		          {  
				      new BusinessUnitCommandDefinition.CreateUpdateBusinessUnitCommandDefinition(),
				      new BusinessUnitCommandDefinition.DeleteBusinessUnitCommandDefinition(),
					  new CompanyCommandDefinition.CreateUpdateCompanyCommandDefinition(), 
					  new CompanyCommandDefinition.DeleteCompanyCommandDefinition(), 
					  new ContextCommandDefinition.AddRemoveContextPersonCommandDefinition(),
					  new ContextCommandDefinition.CreateUpdateContextCommandDefinition(), 
					  new ContextCommandDefinition.DeleteContextCommandDefinition(),
                      new ContextCommandDefinition.RemoveAllContextPersonsCommandDefinition(), 
			          new DepartmentCommandDefinition.CreateUpdateDepartmentCommandDefinition(),
			          new DepartmentCommandDefinition.DeleteDepartmentCommandDefinition(),
					  new ObjectCommandDefinition.AddObjectAttributeCommandDefinition(),
					  new ObjectCommandDefinition.RemoveObjectAttributeCommandDefinition(),
					  new ObjectCommandDefinition.RenameObjectCommandDefinition(),
					  new OrganizationCommandDefinition.AddRemoveOrganizationMemberCommandDefinition(), 
					  new PersonCommandDefinition.AddPersonActiveCommandDefinition(),
					  new PersonCommandDefinition.AddPersonInactiveCommandDefinition(),
					  new PersonCommandDefinition.AddPersonPasswordCommandDefinition(),
					  new PersonCommandDefinition.AddPersonPreferredContextCommandDefinition(),
					  new PersonCommandDefinition.AddRemovePersonAdminCommandDefinition(),
					  new PersonCommandDefinition.AddRemovePersonContextCommandDefinition(),
					  new PersonCommandDefinition.AddRemovePersonMembershipCommandDefinition(), 
					  new PersonCommandDefinition.CreateUpdatePersonCommandDefinition(), 
					  new PersonCommandDefinition.DeletePersonCommandDefinition(), 
					  new PersonCommandDefinition.RemoveAllPersonContextsCommandDefinition(),
					  new ProjectCommandDefinition.CreateUpdateProjectCommandDefinition(),
					  new ProjectCommandDefinition.DeleteProjectCommandDefinition(), 
					  new ResourceCommandDefinition.CreateUpdateResourceCommandDefinition(),
					  new ResourceCommandDefinition.AddObjectAttributeCommandDefinition(),
					  new ResourceCommandDefinition.RemoveObjectAttributeCommandDefinition(),
					  new ResourceCommandDefinition.DeleteResourceCommandDefinition(), 
					  new RoleCommandDefinition.AddRemoveRoleAncestorCommandDefinition(),
					  new RoleCommandDefinition.CreateUpdateRoleCommandDefinition(),
					  new RoleCommandDefinition.DeleteRoleCommandDefinition(), 
					  // Discipline
					  new ProjectCommandDefinition.AddRemoveProjectDisciplineCommandDefinition(),
					  new DisciplineCommandDefinition.CreateUpdateDisciplineCommandDefinition(),
					  new DisciplineCommandDefinition.DeleteDisciplineCommandDefinition(), 
					  // Accreditation
					  new ProjectCommandDefinition.AddProjectAccreditationCommandDefinition(), 
					  new PersonCommandDefinition.AddPersonAccreditationCommandDefinition(), 
					  new RoleCommandDefinition.AddRoleAccreditationCommandDefinition(),
					  new ProjectCommandDefinition.AddProjectVisibilityCommandDefinition(), 
					  new ProjectCommandDefinition.AddProjectResourceCommandDefinition(), 
					  new ProjectCommandDefinition.RemoveProjectResourceCommandDefinition(), 
					  new CorporateCommandDefinition.AddCorporateResourceCommandDefinition(), 
					  new CorporateCommandDefinition.RemoveCorporateResourceCommandDefinition(), 
					  new CorporateCommandDefinition.UpdateCorporateCommandDefinition(),
					  new RoleCommandDefinition.AddRemoveRoleApplicabilityCommandDefinition(), 
					  new RoleCommandDefinition.RemoveAllRoleApplicabilityCommandDefinition(), 
	                  new GroupCommandDefinition.CreateUpdateGroupCommandDefinition(), 
	                  new GroupCommandDefinition.DeleteGroupCommandDefinition(), 
	                  new GroupCommandDefinition.AddRemoveGroupContextCommandDefinition(),
	                  new GroupCommandDefinition.AddRemoveGroupMemberCommandDefinition(), 
	                  new ProjectCommandDefinition.AddProjectTitleCommandDefinition() 
			};
	}
}
