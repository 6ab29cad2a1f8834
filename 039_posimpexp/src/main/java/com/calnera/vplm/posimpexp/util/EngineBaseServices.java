package com.calnera.vplm.posimpexp.util;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.pos.resource.interfaces.IPLMxPosAbstractTable;
import com.lanvebex.pos.resource.interfaces.IPLMxPosDiscipline;
import com.lanvebex.pos.resource.interfaces.IPLMxPosEntity;
import com.lanvebex.pos.resource.interfaces.PLMxPosDisciplineServices;
import com.lanvebex.pos.resource.interfaces.PLMxPosFilter;
import com.lanvebex.pos.resource.interfaces.PLMxPosManagerAccess;
import com.calnera.apps.common.BusinessUnit;
import com.calnera.apps.common.Company;
import com.calnera.apps.common.Department;
import com.calnera.apps.common.Organization;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.vplm.posbusinessmodel.BusinessRole;
import com.calnera.vplm.posbusinessmodel.GroupProxy;
import com.calnera.vplm.posbusinessmodel.Project;
import com.calnera.vplm.posbusinessmodel.SecurityContext;
import com.calnera.vplm.posimpexp.ImpExpException;

import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * Static helpers that look up organizations, people, groups, projects, roles, security contexts,
 * disciplines and resource tables by name or id; lookups that find nothing return null, while
 * failures are rethrown as ImpExpException carrying only the original message.
 */
public abstract class EngineBaseServices {
	/** Prefix for security context identifiers. */
	public static final String SECURITYCONTEXT_NAME_PREFIX = "ctx::";
	/** Logger for this class. */
	private static Logger _monitor = Logger.getLogger("EngineServices");

	// Utilities for Organization families
	
	/**
	 * Retrieves the parent company for the specified company.
	 * @param iContext Context.
	 * @param iChild Company whose parent company is being searched.
	 * @return Parent company for the specified company.
	 */
	public static Company getParentCompany(Context iContext, Company iChild) throws ImpExpException {
		// Unchecked cast; if the lookup returns a Company, the cast holds, but a company with no
		// parent yields null here.
		return (Company)getParentOrganization(iContext, iChild);
	}
	
	/**
	 * Retrieves the parent organization for a business unit.
	 * @param iContext Context.
	 * @param iChild Business unit whose parent organization is being searched.
	 * @return Parent organization for the specified business unit.
	 */
	public static Organization getParentOrganization(Context iContext, BusinessUnit iChild) throws ImpExpException {
		// The cast to Organization picks the general overload, which chooses the Division
		// relationship for a business unit.
		return getParentOrganization(iContext, (Organization)iChild);
	}
	
	/**
	 * Retrieves the parent organization for a department.
	 * @param iContext Context.
	 * @param iChild Department whose parent organization is being searched.
	 * @return Parent organization for the specified department.
	 */
	public static Organization getParentOrganization(Context iContext, Department iChild) throws ImpExpException {
		// The cast to Organization picks the general overload, which chooses the Company
		// Department relationship for a department.
		return getParentOrganization(iContext, (Organization)iChild);
	}
	
	/**
	 * Retrieves the parent organization for a business unit, a company or a department.
	 * @param iContext Context.
	 * @param iChild Organization whose parent organization is being searched (must be a business unit, a company or a department).
	 * @return Parent organization for the specified organization, <code>null</code> for a company without parent.
	 */
	public static Organization getParentOrganization(Context iContext, Organization iChild) throws ImpExpException {
		// A null organization raises IllegalArgumentException directly, outside the try block, so
		// it is not wrapped in ImpExpException.
		if (iChild != null) {
			try {
				Organization aParent = null;
				Map aInformation = null;
				// parent relationship definition
				String aRelationship = null;
				// BusinessUnit is tested first; the order decides which relationship is followed
				// if a class matched more than one branch.
				if (BusinessUnit.class.isAssignableFrom(iChild.getClass())) {
					aRelationship = DomainConstants.RELATIONSHIP_DIVISION;
				} else if (Company.class.isAssignableFrom(iChild.getClass())) {
					aRelationship = DomainConstants.RELATIONSHIP_SUBSIDIARY;
				} else if (Department.class.isAssignableFrom(iChild.getClass())) {
					aRelationship = DomainConstants.RELATIONSHIP_COMPANY_DEPARTMENT;
				} else
					throw new IllegalArgumentException("Unmanaged organization type "+iChild.getTypeName());
				// parent search
				StringList aSelectList = new StringList(2);
				aSelectList.addElement(DomainConstants.SELECT_TYPE);
				aSelectList.addElement(DomainConstants.SELECT_ID);
				// The relationship is followed with the boolean set to false, and only type and id
				// are selected, which is all newOrganizationInstance needs.
				if ((aInformation = iChild.getRelatedObject(iContext, aRelationship, false, aSelectList, null)) != null) {
					aParent = newOrganizationInstance(iContext, (String)aInformation.get(DomainConstants.SELECT_TYPE), (String)aInformation.get(DomainConstants.SELECT_ID));
				}
				// not found parent for not company organization is a severe error
				if (aParent == null && !Company.class.isAssignableFrom(iChild.getClass()))
					throw new ImpExpException("Couldn't find parent organization");
				// open found parent
				if (aParent != null)
					aParent.open(iContext);
				// Any exception raised inside the try, including the IllegalArgumentException for
				// an unknown type and the missing-parent ImpExpException, is rewrapped below with
				// its message only.
				return aParent;
			} catch (Exception e) {
				throw new ImpExpException(e.getMessage());
			}
		} else
			throw new IllegalArgumentException("Organization must not be null");
	}
	
	/**
	 * Creates a new instance of organization with given type name and identifier.
	 * Must be either a BusinessUnit, Department or Company.
	 * @param iContext Context.
	 * @param iTypeName Type name of instance to create.
	 * @param iIdentifier Identifier of instance to create.
	 * @return Requested organization.
	 */
	private static Organization newOrganizationInstance(Context iContext, String iTypeName, String iIdentifier) throws ImpExpException {
		// check input
		if (iTypeName != null && iIdentifier != null) {
			// result
			Organization ret = null;
			// new instance
			try {
				// Matching is exact against the three domain type names; a subtype name from the
				// database is rejected as unknown.
				if (iTypeName.equals(DomainConstants.TYPE_BUSINESS_UNIT))
					ret = new BusinessUnit(iIdentifier);
				else if (iTypeName.equals(DomainConstants.TYPE_COMPANY))
					ret = new Company(iIdentifier);
				else if (iTypeName.equals(DomainConstants.TYPE_DEPARTMENT))
					ret = new Department(iIdentifier);
				else
					throw new IllegalArgumentException("Unknown organization type "+iTypeName);
			} catch (Exception e) {
				throw new ImpExpException(e.getMessage());
			}
			// return instance
			return ret;
		} else
			throw new IllegalArgumentException((iTypeName == null ? "Type" : "Identifier")+" must not be null");
	}
	
	/**
	 * Searches for a business unit with given name.
	 * @param iContext Context.
	 * @param iName Name of business unit to search.
	 * @return Requested business unit, <code>null</code> if not found.
	 */
	public static BusinessUnit searchBusinessUnit(Context iContext, String iName) throws ImpExpException {
		try {
			return (BusinessUnit)searchOrganizationWithType(iContext, iName, DomainConstants.TYPE_BUSINESS_UNIT);
		} catch (ClassCastException e) {
			throw new ImpExpException(e.getMessage());
		}
	}
	
	/**
	 * Searches for a company with given name.
	 * @param iContext Context.
	 * @param iName Name of company to search.
	 * @return Requested company, <code>null</code> if not found.
	 */
	public static Company searchCompany(Context iContext, String iName) throws ImpExpException {
		try {
			return (Company)searchOrganizationWithType(iContext, iName, DomainConstants.TYPE_COMPANY);
		} catch (ClassCastException e) {
			throw new ImpExpException(e.getMessage());
		}
	}
	
	/**
	 * Searches for a department with given name.
	 * @param iContext Context.
	 * @param iName Name of department to search.
	 * @return Requested department, <code>null</code> if not found.
	 */
	public static Department searchDepartment(Context iContext, String iName) throws ImpExpException {
		try {
			return (Department)searchOrganizationWithType(iContext, iName, DomainConstants.TYPE_DEPARTMENT);
		} catch (ClassCastException e) {
			throw new ImpExpException(e.getMessage());
		}
	}
	
	/**
	 * Searches for an organization with given name.
	 * @param iContext Context.
	 * @param iName Name of organization to search.
	 * @return Requested organization, <code>null</code> if not found.
	 */
	public static Organization searchOrganization(Context iContext, String iName) throws ImpExpException {
		return searchOrganizationWithType(iContext, iName, null);
	}

	/**
	 * Searches for an organization with given type and name.
	 * @param iContext Context.
	 * @param iName Name of organization to search.
	 * @param iTypeName Type name of organization to search.
	 * @return Requested organization, <code>null</code> if not found.
	 */
	private static Organization searchOrganizationWithType(Context iContext, String iName, String iTypeName) throws ImpExpException {
		_monitor.traceEntry("searchOrganization", new Object[] {iName});
		// result
		Organization ret = null;
		// search
		try {
			StringList aSelectList = new StringList(2);
			aSelectList.addElement(DomainConstants.SELECT_TYPE);
			aSelectList.addElement(DomainConstants.SELECT_ID);
			// With no type the where clause is null, so every organization type matches; only the
			// first hit is used when several share the name.
			MapList aList = Organization.getOrganizations(iContext, iName, aSelectList, (iTypeName == null ? null : "type == '"+iTypeName+"'"));
			if (0 < aList.size()) {
				Map aInformation = aList.get(0);
				ret = newOrganizationInstance(iContext, (String)aInformation.get(DomainConstants.SELECT_TYPE), (String)aInformation.get(DomainConstants.SELECT_ID));
				// Opened here so that callers receive an object ready for attribute reads; a null
				// type or id in the result ends up as ImpExpException.
				ret.open(iContext);
			}
		} catch (Exception e) {
			_monitor.traceText("Error: couldn't find organization: "+e.getMessage());
			_monitor.traceExit("searchOrganization", null);
			throw new ImpExpException(e.getMessage());
		}
		// trace exit
		_monitor.traceExit("searchOrganization", ret);
		// return
		return ret;
	}
	
	/**
	 * Searches for a person with given name.
	 * @param iContext Context.
	 * @param iName Name of person to search.
	 * @return Requested person, <code>null</code> if not found.
	 */
	public static Person searchPerson(Context iContext, String iName) throws ImpExpException {
		_monitor.traceEntry("searchPerson", new Object[] {iName});
		// result
		Person ret = null;
		// search
		try {
			// A FrameworkException is taken to mean the person is not found and gives null rather
			// than an error.
			ret = Person.getPerson(iContext, iName);
		} catch (FrameworkException e) {
			_monitor.traceText("Info: caught exception: "+e.getMessage());
			ret = null;
		}
		// trace
		_monitor.traceExit("searchPerson", ret);
		// return
		return ret;
	}
	
	/**
	 * Searches for a group with given name.
	 * @param iContext Context.
	 * @param iName Name of group to search.
	 * @return Requested group, <code>null</code> if not found.
	 */
	public static GroupProxy searchGroup(Context iContext, String iName) throws ImpExpException {
		_monitor.traceEntry("searchGroup", new Object[] {iName});
		// result
		GroupProxy ret = null;
		// search
		try {
			// As for persons, a FrameworkException gives null; this method traces no exit.
			ret = GroupProxy.getGroup(iContext, iName);
		} catch (FrameworkException e) {
			_monitor.traceText("Info: caught exception: "+e.getMessage());
			ret = null;
		}
		// return
		return ret;
	}
	
	/**
	 * Searches for a project with given name.
	 * @param iContext Context.
	 * @param iName Name of project to search.
	 * @return Requested project, <code>null</code> if not found.
	 */
	public static Project searchProject(Context iContext, String iName) throws ImpExpException {
		_monitor.traceEntry("searchProject", new Object[] {iName});
		try {
			// result
			Project ret = null;
			// search criteria
			StringList aSelectList = new StringList(1);
			aSelectList.addElement(DomainConstants.SELECT_ID);
			// A null name throws NullPointerException here, which is wrapped as ImpExpException.
			String aIdentifier = new String(iName);
			// escape backslashes first, then quotes, for the escaped where clause
			aIdentifier = aIdentifier.replace("\\", "\\\\").replace("'", "\\'");
			// The name pattern "*" matches all projects, and the exact match is left to the
			// escaped where clause.
			MapList aList = Project.getProjects(iContext, "*", aSelectList, "escape name == const '"+aIdentifier+"'");
			if (0 < aList.size()) {
				Map aInformation = aList.get(0);
				ret = new Project((String)aInformation.get(DomainConstants.SELECT_ID));
				ret.open(iContext);
			}
			// trace exit
			_monitor.traceExit("getProject", ret);
			// return
			return ret;
		} catch (Exception e) {
			_monitor.traceText("Error: couldn't find project: "+e.getMessage());
			_monitor.traceExit("searchProject", null);
			throw new ImpExpException(e.getMessage());
		}
	}
	
	/**
	 * Searches for a role with given name.
	 * @param iContext Context.
	 * @param iName Name of role to search.
	 * @return Requested role, <code>null</code> if not found.
	 */
	public static BusinessRole searchRole(Context iContext, String iName) throws ImpExpException {
		_monitor.traceEntry("searchRole", new Object[] {iName});
		try {
			// result
			BusinessRole ret = null;
			// search criteria
			StringList aSelectList = new StringList(1);
			aSelectList.addElement(DomainConstants.SELECT_ID);
			// The name is passed through as a pattern with no escaping, so the first of several
			// matches wins.
			MapList aList = BusinessRole.getRoles(iContext, iName, aSelectList, null);
			if (0 < aList.size()) {
				Map aInformation = aList.get(0);
				ret = new BusinessRole((String)aInformation.get(DomainConstants.SELECT_ID));
				ret.open(iContext);
			}
			// trace exit
			_monitor.traceExit("searchRole", ret);
			// return
			return ret;
		} catch (Exception e) {
			_monitor.traceText("Error: couldn't find role: "+e.getMessage());
			_monitor.traceExit("searchRole", null);
			throw new ImpExpException(e.getMessage());
		}
	}
	
	/**
	 * Searches for a security context with given name.
	 * @param iContext Context.
	 * @param iName Name of security context to search.
	 * @return Requested security context, <code>null</code> if not found.
	 */
	public static SecurityContext searchSecurityContext(Context iContext, String iName) throws ImpExpException {
		_monitor.traceEntry("searchSecurityContext", new Object[] {iName});
		try {
			// result
			SecurityContext ret = null;
			// search criteria
			StringList aSelectList = new StringList(1);
			aSelectList.addElement(DomainConstants.SELECT_ID);
			// The name is used as given; callers decide whether it carries
			// SECURITYCONTEXT_NAME_PREFIX.
			MapList aList = SecurityContext.getSecurityContexts(iContext, iName, aSelectList, null);
			if (0 < aList.size()) {
				Map aInformation = aList.get(0);
				ret = new SecurityContext((String)aInformation.get(DomainConstants.SELECT_ID));
				ret.open(iContext);
			}
			// trace exit
			_monitor.traceExit("searchSecurityContext", ret);
			// return
			return ret;
		} catch (Exception e) {
			_monitor.traceText("Error: couldn't get security context: "+e.getMessage());
			_monitor.traceExit("searchSecurityContext", null);
			throw new ImpExpException(e.getMessage());
		}
	}

	/**
	 * Searches for a root discipline with given path.
	 * @param iContext Context.
	 * @param iPath Path of discipline to search.
	 * @return Requested Discipline, <code>null</code> if not found.
	 */
	public static IPLMxPosDiscipline searchRootDiscipline(Context iContext, String iPath) throws ImpExpException {
		_monitor.traceEntry("searchRootDiscipline", new Object[] {iPath});
		try {
			// result
			IPLMxPosDiscipline ret = null;
			// search criteria
			IPLMxPosDiscipline[] aList = PLMxPosDisciplineServices.getRootDisciplines(iContext, iPath);
			if (aList != null && 0 < aList.length) {
				ret = aList[0];
			}
			// trace exit
			_monitor.traceExit("searchRootDiscipline", ret);
			// return
			return ret;
		} catch (Exception e) {
			_monitor.traceText("Error: couldn't get discipline: "+e.getMessage());
			_monitor.traceExit("searchRootDiscipline", null);
			throw new ImpExpException(e.getMessage());
		}
	}

	/**
	 * Searches for a discipline with given path.
	 * @param iContext Context.
	 * @param iPath Path of discipline to search.
	 * @return Requested Discipline, <code>null</code> if not found.
	 */
	public static IPLMxPosDiscipline searchDiscipline(Context iContext, String iPath) throws ImpExpException {
		_monitor.traceEntry("searchDiscipline", new Object[] {iPath});
		try {
			// result
			IPLMxPosDiscipline ret = null;
			// search criteria
			IPLMxPosDiscipline[] aList = PLMxPosDisciplineServices.getAllDisciplines(iContext, iPath);
			if (aList != null && 0 < aList.length) {
				ret = aList[0];
			}
			// trace exit
			_monitor.traceExit("searchDiscipline", ret);
			// return
			return ret;
		} catch (Exception e) {
			_monitor.traceText("Error: couldn't get discipline: "+e.getMessage());
			_monitor.traceExit("searchDiscipline", null);
			throw new ImpExpException(e.getMessage());
		}
	}

	/**
	 * Searches for a resource table with given id.
	 * @param iContext Context.
	 * @param iId Id of resource table to search.
	 * @return Resource with specified id.
	 * @throws ImpExpException if no single matching resource is found.
	 */
	public static IPLMxPosAbstractTable searchTable(Context iContext, String iId) throws ImpExpException {
		_monitor.traceEntry("searchTable", new Object[] {iId});
		try {
			// result
			IPLMxPosAbstractTable ret = null;
			// search criteria
			PLMxPosFilter aFilter = new PLMxPosFilter();
			aFilter.setPLMIdentifier(iId);
			IPLMxPosEntity[] aList = PLMxPosManagerAccess.getResourceManager().search(iContext, aFilter);
			// Unlike the other searches, zero or several hits are an error here rather than null;
			// a non-table entity fails the cast and is wrapped too.
			if (aList != null && 1 == aList.length) {
				ret = (IPLMxPosAbstractTable)aList[0];
			} else
				throw new Exception("searchTable failed");
			// trace exit
			_monitor.traceExit("searchTable", ret);
			// return
			return ret;
		} catch (Exception e) {
			_monitor.traceText("Error: couldn't get resource table: "+e.getMessage());
			_monitor.traceExit("searchTable", null);
			throw new ImpExpException(e.getMessage());
		}
	}
}
