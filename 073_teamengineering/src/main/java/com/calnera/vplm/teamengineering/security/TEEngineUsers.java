/*
 * Builds the share credentials of one person: a name, an administrator flag, and three lists of
 * role, project and organization kept in step, all read through MQL in the constructor. The name
 * CurrentLoginUser resolves to the session user, whose credentials depend on the context role and
 * the MultiContextualAuthoringAbility expression. Any other name gets every direct and indirect
 * assignment. Administrators get no credentials at all. The getters hand out the lists themselves,
 * which the share checker reads by position.
 */
package com.calnera.vplm.teamengineering.security;

import java.util.LinkedList;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TEEngineUsers {
	private static final XLogger _log = XLoggerFactory.getXLogger(TEEngineUsers.class.getSimpleName());

	private static final String MX_LOGGED_IN_USER_NAME = "MX_LOGGED_IN_USER_NAME";
	private static final String _false = "false";
	private static final String _TRUE = "TRUE";

	private String _tenant = "";
	private String _name = null;
	private boolean _isAdmin = false;
	private LinkedList<String> _roles = new LinkedList<String>();
	private LinkedList<String> _projects = new LinkedList<String>();
	private LinkedList<String> _organizations = new LinkedList<String>();

	public TEEngineUsers(final Context context, String name) throws Exception {
		MQLCommand mql = new MQLCommand();

		_tenant = context.getTenant();
		// The tenant is kept only for log messages.
		if (null == _tenant || "".equals(_tenant))
			_tenant = "ON_PREMISE_TENANT";
		_log.debug("TEEngineUsers {} - name = {}", _tenant, name);

		/*
		 * Determine the user name
		 */
		String inputName = name;

		// CurrentLoginUser is a marker, not a person name. When the session runs as User Agent
		// (any case), the person is taken from the global MX_LOGGED_IN_USER_NAME environment
		// variable instead.
		if ("CurrentLoginUser".equals(inputName)) {
			String AgentUser = context.getUser();
			if ("User Agent".equalsIgnoreCase(AgentUser)) {
				final String[] listemEnv = new String[1];
				listemEnv[0] = MX_LOGGED_IN_USER_NAME;
				mql.executeCommand(context, "get env global $1", listemEnv);
				AgentUser = mql.getResult().trim();
			}
			name = AgentUser;
		}
		_name = name;
		_log.debug("TEEngineUsers {} - _name = {}", _tenant, _name);

		/*
		 * Is user an admin
		 */
		setIsAdmin(context, name);
		_log.debug("TEEngineUsers {} - _isAdmin = {}", _tenant, _isAdmin);

		/*
		 * Define role, project, organization
		 */
		if (! _isAdmin) {
			/*
			 * Get the user credentials
			 */
			if ("CurrentLoginUser".equals(inputName)) {
				// The role is expected as ctx::role.organization.project. For example,
				// "ctx::VPLMCreator.OrgA.ProjX" gives role VPLMCreator, org OrgA and project
				// ProjX. Any other count of dot-separated parts throws, so a part containing a dot
				// fails.
				final String[] tmp = context.getRole().replaceAll("ctx::", "").split("\\.");
				if (tmp.length != 3)
					throw new Exception("ERROR: Unexpected format for credential " + context.getRole());
				_log.debug("TEEngineUsers {} - Current ctx role = {}", _tenant, tmp[0]);
				_log.debug("TEEngineUsers {} - Current ctx org  = {}", _tenant, tmp[1]);
				_log.debug("TEEngineUsers {} - Current ctx cs   = {}", _tenant, tmp[2]);

				boolean CheckCurrentCxUsr = true;
				// Set when the current role is one of the two owner-type roles.
				boolean onlyOwnerCred = false;
				if ("VPLMProjectAdministrator".equals(tmp[0]) || "3DSRestrictedOwner".equals(tmp[0]))
					onlyOwnerCred = true;

				mql.executeCommand(context, "print expression $1 select $2 dump",
						new String[] { "MultiContextualAuthoringAbility", "value" });
				final String multiContextual = mql.getResult().trim();
				_log.debug("TEEngineUsers {} - MultiContextualAuthoringAbility = {}", _tenant, multiContextual);
				// With multi-context authoring (any value but "false") and a non-VPLMAdmin role,
				// all assignments are loaded through the filter. Otherwise a non-owner current
				// role, including VPLMAdmin, keeps only the current credential. An owner-type role
				// instead loads only owner-type assignments.
				if (!_false.equals(multiContextual) && !"VPLMAdmin".equals(tmp[0])) {
					setUsualUserCredentials(context, name, CheckCurrentCxUsr, onlyOwnerCred);
				} else if (!onlyOwnerCred) {
					_roles.add(tmp[0]);
					_projects.add(tmp[2]);
					_organizations.add(tmp[1]);
				} else {
					setUsualUserCredentials(context, name, false, onlyOwnerCred);
				}

			} else {
				/*
				 * Get all user credentials
				 */
				setAllUserCredentials(context, name);
			}
		}
	}

	/**
	 * @return User name
	 */
	public String getName() {
		// An empty name is reported as null, which CheckShareAccess treats as an error and answers
		// with false.
		if (null == _name || _name.isEmpty()) {
			return null;
		}
		return _name;
	}

	/**
	 * @return Array of role
	 */
	public LinkedList<String> getRoles() {
		// Returns the field itself, so changes made by a caller change this user's credentials.
		return _roles;
	}

	/**
	 * @return Array of project
	 */
	public LinkedList<String> getProjects() {
		return _projects;
	}

	/**
	 * @return Array of organization
	 */
	public LinkedList<String> getOrganizations() {
		return _organizations;
	}

	/**
	 * @return true if user is admin
	 */
	public boolean isAdmin() {
		return _isAdmin;
	}

	/**
	 * Set value _isAdmin
	 */
	private void setIsAdmin(final Context Context, final String name) throws Exception {
		/*
		 * Is it an administrator
		 */
		final MQLCommand cmd = new MQLCommand();
		// Only the exact uppercase TRUE from the system select marks an administrator.
		cmd.executeCommand(Context, "print person $1 select $2 dump", new String[] { name, "system" });
		if (_TRUE.equals(cmd.getResult().trim()))
			_isAdmin = true;

		_log.debug("setIsAdmin {} - _isAdmin = {}", _tenant, _isAdmin);
	}

	/**
	 * Set value _roles, _projects, _organizations
	 * 
	 */
	private void setAllUserCredentials(final Context Context, final String name) throws Exception {

		final MQLCommand mqlCommandCxCr = new MQLCommand();
		String ResCxCr = "";

		/*
		 * ctx selectables
		 */
		mqlCommandCxCr.executeCommand(Context, "print person $1 select $2 $3 $4 dump $5",
				new String[] { name, "assignment[ctx::*].role", "assignment[ctx::*].project", "assignment[ctx::*].org", "," });
		// The parsing expects all roles, then all projects, then all organizations, so n
		// assignments give 3n fields, and assignment i sits at i, i+n and i+2n. For example,
		// "R1,R2,P1,P2,O1,O2" gives n=2, pairing R1 with P1 and O1.
		ResCxCr = mqlCommandCxCr.getResult().trim();
		if (null != ResCxCr && !ResCxCr.isEmpty()) {
			String[] ResContext = ResCxCr.split(",");
			// Integer division ignores any fields left over beyond a multiple of three.
			int nbCxOrCr = ResContext.length / 3;
			for (int itjp = 0; itjp < nbCxOrCr; itjp++) {
				_log.debug("setAllUserCredentials {} - direct ctx::{}.{}.{}", _tenant, ResContext[itjp].trim(),
						ResContext[itjp + nbCxOrCr * 2].trim(), ResContext[itjp + nbCxOrCr].trim());
				_roles.add(ResContext[itjp].trim());
				_projects.add(ResContext[itjp + nbCxOrCr].trim());
				_organizations.add(ResContext[itjp + nbCxOrCr * 2].trim());
			}
		}

		/*
		 * Indirect role assignment selectables
		 */
		mqlCommandCxCr.executeCommand(Context, "print person $1 select $2 $3 $4 dump $5",
				new String[] { name, "assignment.roleassignment.role", "assignment.roleassignment.project",
						"assignment.roleassignment.org", "," });
		// Indirect assignments are appended after the direct ones; a credential found by both
		// passes appears twice.
		ResCxCr = mqlCommandCxCr.getResult().trim();
		if (null != ResCxCr && !ResCxCr.isEmpty()) {
			String[] ResContext = ResCxCr.split(",");
			int nbCxOrCr = ResContext.length / 3;
			for (int itjp = 0; itjp < nbCxOrCr; itjp++) {
				_log.debug("setAllUserCredentials {} - indirect ctx::{}.{}.{}", _tenant, ResContext[itjp].trim(),
						ResContext[itjp + nbCxOrCr * 2].trim(), ResContext[itjp + nbCxOrCr].trim());
				_roles.add(ResContext[itjp].trim());
				_projects.add(ResContext[itjp + nbCxOrCr].trim());
				_organizations.add(ResContext[itjp + nbCxOrCr * 2].trim());
			}
		}
	}

	/**
	 * Set the roles kept according to the flags; VPLMAdmin credentials are never kept.
	 * onlyOwnerCred alone => only owner credentials are kept
	 * CheckCurrentCxUsr alone => only non owner credentials are kept
	 * 
	 */
	private void setUsualUserCredentials(final Context Context, final String name, final boolean CheckCurrentCxUsr,
			final boolean onlyOwnerCred) throws Exception {

		_log.debug("setUsualUserCredentials {} - name    = {}", _tenant, name);
		_log.debug("setUsualUserCredentials {} - keepDgn = {}", _tenant, CheckCurrentCxUsr);
		_log.debug("setUsualUserCredentials {} - keepLA  = {}", _tenant, onlyOwnerCred);

		final MQLCommand mqlCommandUsr = new MQLCommand();
		String ResCxUsr = "";
		/*
		 * Select Context
		 */
		mqlCommandUsr.executeCommand(Context, "print person $1 select $2 $3 $4 dump $5",
				new String[] { name, "assignment[ctx::*].role", "assignment[ctx::*].project", "assignment[ctx::*].org", "," });
		ResCxUsr = mqlCommandUsr.getResult().trim();
		if (null != ResCxUsr && !ResCxUsr.isEmpty()) {
			String[] ResContext = ResCxUsr.split(",");
			int nbCxOrCr = ResContext.length / 3;
			for (int itjp = 0; itjp < nbCxOrCr; itjp++) {
				_log.debug("setUsualUserCredentials {} - direct ctx::{}.{}.{}", _tenant, ResContext[itjp].trim(),
						ResContext[itjp + nbCxOrCr * 2].trim(), ResContext[itjp + nbCxOrCr].trim());
				if ("VPLMAdmin".equals(ResContext[itjp].trim())) {
					continue;
				}
				// When both flags are set, every remaining role is kept. When neither is set,
				// nothing is kept. The single-flag cases follow the method comment.
				if ((CheckCurrentCxUsr && onlyOwnerCred) || (onlyOwnerCred && ("VPLMProjectAdministrator"
						.equals(ResContext[itjp].trim()) || "3DSRestrictedOwner".equals(ResContext[itjp].trim())))
						|| (CheckCurrentCxUsr && !("VPLMProjectAdministrator".equals(ResContext[itjp].trim())
								|| "3DSRestrictedOwner".equals(ResContext[itjp].trim())))) {
					_log.debug("setUsualUserCredentials {} - kept direct ctx::{}.{}.{}", _tenant,
							ResContext[itjp].trim(), ResContext[itjp + nbCxOrCr * 2].trim(),
							ResContext[itjp + nbCxOrCr].trim());
					// The three lists are appended together so that index i always describes one
					// credential.
					_roles.add(ResContext[itjp].trim());
					_projects.add(ResContext[itjp + nbCxOrCr].trim());
					_organizations.add(ResContext[itjp + nbCxOrCr * 2].trim());
				}
			}
		}

		/*
		 * Select indirect role assignments
		 */
		mqlCommandUsr.executeCommand(Context, "print person $1 select $2 $3 $4 dump $5", new String[] { name,
				"assignment.roleassignment.role", "assignment.roleassignment.project", "assignment.roleassignment.org", "," });
		ResCxUsr = mqlCommandUsr.getResult().trim();
		if (null != ResCxUsr && !ResCxUsr.isEmpty()) {
			String[] ResContext = ResCxUsr.split(",");
			int nbCxOrCr = ResContext.length / 3;
			for (int itjp = 0; itjp < nbCxOrCr; itjp++) {
				_log.debug("setUsualUserCredentials {} - indirect ctx::{}.{}.{}", _tenant, ResContext[itjp].trim(),
						ResContext[itjp + nbCxOrCr * 2].trim(), ResContext[itjp + nbCxOrCr].trim());
				if ("VPLMAdmin".equals(ResContext[itjp].trim())) {
					continue;
				}
				// Same filter as for direct assignments, so both passes keep the same kinds of
				// roles.
				if ((CheckCurrentCxUsr && onlyOwnerCred) || (onlyOwnerCred && ("VPLMProjectAdministrator"
						.equals(ResContext[itjp].trim()) || "3DSRestrictedOwner".equals(ResContext[itjp].trim())))
						|| (CheckCurrentCxUsr && !("VPLMProjectAdministrator".equals(ResContext[itjp].trim())
								|| "3DSRestrictedOwner".equals(ResContext[itjp].trim())))) {
					_log.debug("setUsualUserCredentials {} - kept indirect ctx::{}.{}.{}", _tenant,
							ResContext[itjp].trim(), ResContext[itjp + nbCxOrCr * 2].trim(),
							ResContext[itjp + nbCxOrCr].trim());
					_roles.add(ResContext[itjp].trim());
					_projects.add(ResContext[itjp + nbCxOrCr].trim());
					_organizations.add(ResContext[itjp + nbCxOrCr * 2].trim());
				}
			}
		}
	}
}
