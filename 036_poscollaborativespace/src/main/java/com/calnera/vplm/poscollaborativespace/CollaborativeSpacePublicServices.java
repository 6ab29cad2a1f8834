/*
 * Creates a collaborative space (a PnOProject object) and its security contexts, and assigns or
 * unassigns people to those contexts, by running parameterized MQL commands through
 * MQLCommand.exec. Security contexts are connected to a PnOProject named after the project, so the
 * space must exist before createSecurityContexts runs. Contexts must exist before a person is
 * assigned. All three context methods build the context name as role.organization.project and must
 * stay in step. Failures surface only as exceptions: MatrixException messages carrying known codes
 * are rethrown as this package's narrower exceptions, and each method returns true on success.
 */
package com.calnera.vplm.poscollaborativespace;

import java.util.Arrays;
import java.util.List;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Class that provide a set of services dedicated to Collaborative Space Management
 * <ul>Collaborative Space can be created
 * <li>with a name (required)
 * <li>with a visibility (csPublic/csProtected/csPrivate) (required)
 * <li>with a solution (csBaseline/csCustomerSpecific)(required)
 * <li>with a family (optional)
 * </ul> 
 * Security Contexts can be created
 * <ul>Security Context can be created
 * <li>depending on the role name (required)
 * <li>depending on the organization (required)
 * <li>depending on the project (required)
 * </ul>
 * Person can be assigned and unassigned
 */
public class CollaborativeSpacePublicServices
{

	/**
	 * createCollaborativeSpace maps these values to the visibility strings "Public", "Protected"
	 * and "Private".
	 */
	public enum csMaturity {csPublic,csProtected,csPrivate};
	/**
	 * createCollaborativeSpace maps csBaseline to "Team" and csCustomerSpecific to "VPM".
	 */
	public enum csSolution {csBaseline,csCustomerSpecific};

	/**
	 * Adds one PnOProject with name projectName and revision "-", and sets visibility, solution
	 * and family. The projectType argument is stored as the family value.
	 */
	public static boolean createCollaborativeSpace(Context context, String projectName, csMaturity maturity, csSolution solution, String projectType) throws NameNotUniqueException, MatrixException
	{
		String solutionAbstract = null;
		switch (solution) {
		case csBaseline:
			solutionAbstract = "Team";
			break;
		case csCustomerSpecific:
			solutionAbstract = "VPM";
			break;
		}

		String scMaturity=null;
		switch (maturity) {
		case csPublic:
			scMaturity = "Public";
			break;
		case csProtected:
			scMaturity = "Protected";
			break;
		case csPrivate:
			scMaturity = "Private";
			break;
		}

		String projectVisibility = scMaturity;
		String projectSolution = solutionAbstract;

		String projectTypeFinal = projectType;
		// A null projectType is replaced by an empty string, so the argument array holds no null.
		if(projectTypeFinal == null)
		{
			projectTypeFinal = "";
		}

		String pnoProjectType		= "PnOProject";
		String pnoProjectPolicy		= "PnOProject";
		String pnoProjectVault		= "eService Production";
		String pnoProjectFamilyName = "PnO Family";
		String pnoProjectVisibility = "PnO Visibility";
		String pnoProjectSolution	= "PnO Solution";
		String projectRevision = "-";

		try{

			// Arguments $6 to $11 form three name/value pairs: PnO Visibility, PnO Solution and
			// PnO Family.
			String mqlCommand = "add bus $1 $2 $3 policy $4 vault $5 $6 $7 $8 $9 $10 $11";
			String args[] = new String[]{pnoProjectType,projectName,projectRevision,pnoProjectPolicy,pnoProjectVault,pnoProjectVisibility,projectVisibility,pnoProjectSolution,projectSolution,pnoProjectFamilyName,projectTypeFinal};

			MQLCommand.exec(context, mqlCommand, args);

		}catch (MatrixException e)
		{
			// 1900005: an object with this type, name and revision already exists
			String error = e.getMessage();
			// Only the duplicate-object code is narrowed to NameNotUniqueException; every other
			// MatrixException is rethrown unchanged.
			if(error.contains("1900005"))
			{
				throw new NameNotUniqueException(error);
			}
			else
			{
				throw e;
			}

		}

		return true;

	}

	/**
	 * Creates one Security Context per role and links it to the Business Role, the organization
	 * and the PnOProject. For example, roles {"Leader","Author"} with organization "Org1" and
	 * project "P1" give Leader.Org1.P1 and Author.Org1.P1. The first failing role stops the loop.
	 */
	public static boolean createSecurityContexts(Context context, String[] rolesNames, String organizationName, String projectName) throws NoBusinessObjectFoundException, NameNotUniqueException, MatrixException
	{
		//Query Organization
		String scOrganizationType = null;
		String scOrganizationRevision = null;

		String organizatonSelectorId = "id";
		String dumpSeparator = "|";
		// The organization is matched by name with any revision. Its real type and revision are
		// then read back so the later connect can address it exactly. If the query returns no
		// lines, both values stay null.
		String organizationQueryString = MQLCommand.exec(context, "temp query bus $1 $2 $3 select $4 dump $5",new String[]{"Organization", organizationName,"*",organizatonSelectorId,dumpSeparator});

		// each result line is dumped as type|name|revision|id; the first non-empty one is used
		String idAndRevision[];
		String scOrganizationResults[] = organizationQueryString.split("\n");
		for (String scOrgaResult : scOrganizationResults) {
			if(!scOrgaResult.isEmpty())
			{
				idAndRevision = scOrgaResult.split("\\|");
				List<String> idAndRevisionList = Arrays.asList(idAndRevision);

				// Index 0 is the type and index 2 is the revision in the dumped
				// type|name|revision|id line.
				scOrganizationType =  idAndRevisionList.get(0);
				scOrganizationRevision =  idAndRevisionList.get(2);
				break;
			}
		}

		String scType 					= "Security Context";
		String scRelationshipOrga		= "Security Context Organization";
		String scRelationshipRole		= "Security Context Role";
		String scRelationshipProject	= "Security Context Project";
		String scPolicy					= "Security Context";
		String scVault					= "eService Production";
		String scRoleType				= "Business Role";

		String scServiceType			= "PnOProject";
		String scRevision				= "-";

		for (String roleName : rolesNames) {

			// This name must match the one built in assignSecurityContextsToPerson and
			// unassignSecurityContextsFromPerson.
			String securityContextName = roleName+"."+organizationName+"."+projectName;

			try{

				//creation security context
				String mqlCommand = "add bus $1 $2 $3 policy $4 vault $5";
				String args[] = new String[]{scType,securityContextName,scRevision,scPolicy,scVault};
				// The context must exist before the three connects below, because they address it
				// by type, name and revision.
				MQLCommand.exec(context, mqlCommand, args);
				
				//connect role
				String mqlConnectCommand = "connect bus $1 $2 $3 relationship $4 to $5 $6 $7";
				String argsConnect[] = new String[]{scType,securityContextName,scRevision,scRelationshipRole,scRoleType,roleName,scRevision};
				MQLCommand.exec(context, mqlConnectCommand, argsConnect);

				//connect organization
				argsConnect = new String[]{scType,securityContextName,scRevision,scRelationshipOrga,scOrganizationType,organizationName,scOrganizationRevision};
				MQLCommand.exec(context, mqlConnectCommand, argsConnect);

				//connect project
				argsConnect = new String[]{scType,securityContextName,scRevision,scRelationshipProject,scServiceType,projectName,scRevision};
				MQLCommand.exec(context, mqlConnectCommand, argsConnect);

			}catch (MatrixException e)
			{
				//NAME NOT UNIQUE
				String error = e.getMessage();
				// The first code is raised when the context already exists. The second is raised
				// when the role, organization or project named in a connect is not found.
				if(error.contains("1900005"))
				{
					throw new NameNotUniqueException(error);
				}
				else if(error.contains("1500029")) //No business Object Found
				{
					throw new NoBusinessObjectFoundException(error);
				}
				// otherwise
				throw e;
			}
		}

		return true;

	}



	/**
	 * Connects Person personName (revision "-") to each role's security context through Assigned
	 * Security Context. Codes 1500306 and 1500643 both become AlreadyAssignedPersonException, and
	 * 1500029 becomes NoBusinessObjectFoundException.
	 */
	public static boolean assignSecurityContextsToPerson(Context context, String personName, String[] rolesNames, String organizationName, String projectName) throws AlreadyAssignedPersonException, NoBusinessObjectFoundException, MatrixException
	{

		// The global flag VPLMPOSIMPORT_RUNNING is set before any connect. It is cleared both in
		// the error handler and after the loop.
		MQLCommand.exec(context, "set env global $1 $2",new String[]{"VPLMPOSIMPORT_RUNNING","true"});
		try{
			for (String roleName : rolesNames) {

				String securityContextName = roleName+"."+organizationName+"."+projectName;

				String scType 					= "Person";
				String scRevision				= "-";
				String scRelationship			= "Assigned Security Context";
				String scSCType					= "Security Context";


				//connect security context
				String mqlConnectCommand = "connect bus $1 $2 $3 relationship $4 to $5 $6 $7";
				String argsConnect[] = new String[]{scType,personName,scRevision,scRelationship,scSCType,securityContextName,scRevision};

				MQLCommand.exec(context, mqlConnectCommand, argsConnect);

			}
		}
		catch (MatrixException e)
		{		
			// The flag is unset before the error is mapped, so it is not left set when the
			// exception propagates.
			MQLCommand.exec(context, "unset env global $1",new String[]{"VPLMPOSIMPORT_RUNNING"});
			String error = e.getMessage();
			if(error.contains("1500306"))
				throw new AlreadyAssignedPersonException(error);
			else if(error.contains("1500643"))
				throw new AlreadyAssignedPersonException(error);
			else if(error.contains("1500029")) //No business Object Found
				throw new NoBusinessObjectFoundException(error);
			// else
			throw e;

		}
		MQLCommand.exec(context, "unset env global $1",new String[]{"VPLMPOSIMPORT_RUNNING"});
		return true;

	}




	/**
	 * Mirrors the assign method with disconnect. Code 1500219 becomes NotAssignedPersonException,
	 * and 1500029 becomes NoBusinessObjectFoundException. A failure on one role leaves the earlier
	 * roles disconnected.
	 */
	public static boolean unassignSecurityContextsFromPerson(Context context, String personName, String[] rolesNames, String organizationName, String projectName) throws NotAssignedPersonException, NoBusinessObjectFoundException, MatrixException
	{

		MQLCommand.exec(context, "set env global $1 $2",new String[]{"VPLMPOSIMPORT_RUNNING","true"});
		try{
			for (String roleName : rolesNames) {

				String securityContextName = roleName+"."+organizationName+"."+projectName;

				String scType 					= "Person";
				String scRevision				= "-";
				String scRelationship			= "Assigned Security Context";
				String scSCType					= "Security Context";
				//disconnect security context

				String mqlDisconnectCommand = "disconnect bus $1 $2 $3 relationship $4 to $5 $6 $7";
				String argsDisconnect[] = new String[]{scType,personName,scRevision,scRelationship,scSCType,securityContextName,scRevision};

				MQLCommand.exec(context, mqlDisconnectCommand, argsDisconnect);

			}
		}
		catch (MatrixException e)
		{
			// This unset has the same purpose as in the assign method: the flag is cleared before
			// any exception leaves.
			MQLCommand.exec(context, "unset env global $1",new String[]{"VPLMPOSIMPORT_RUNNING"});
			String error = e.getMessage();
			if(error.contains("1500219"))
				throw new NotAssignedPersonException(error);
			else if(error.contains("1500029")) //No business Object Found
				throw new NoBusinessObjectFoundException(error);
			// else
			throw e;

		}

		MQLCommand.exec(context, "unset env global $1",new String[]{"VPLMPOSIMPORT_RUNNING"});
		return true;
	}
}
