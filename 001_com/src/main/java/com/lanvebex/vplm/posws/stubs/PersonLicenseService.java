/*
 * Serves license lookups and license assignment changes for users. Each service method gets a
 * context from the current request and adds a role to it. It then calls LicenseInfo, LicenseUtil
 * or LicenseUserAssignment, and disconnects the context in a finally block. Tracing goes through
 * one static logger: traceIn opens an indented block, and traceOut, always called from finally,
 * closes it. Results come back as a plain array, a count, or a ListOfLicenseType built from usage
 * maps keyed by licname, username and grantdate. Exceptions are traced, printed and rethrown
 * unchanged.
 */
package com.lanvebex.vplm.posws.stubs;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplm.posws.types.LicenseType;
import com.lanvebex.vplm.posws.types.ListOfLicenseType;
import com.lanvebex.vplmposadminservices.NLSCatalog;
import com.calnera.vplm.posmodel.license.LicenseInfo;
import com.calnera.vplm.posmodel.license.LicenseUserAssignment;
import com.calnera.vplm.posws.stubs.BaseService;
import com.calnera.vplm.posws.types.TypeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.LicenseUtil;
import matrix.util.StringList;

public class PersonLicenseService extends BaseService {

	private static final Logger _trace = Logger.getLogger("LicenseWSrv");

	/**
	 * Parameter name passed with every license to addLicenseParameterIfValid, in both the
	 * single-update and the add/remove paths.
	 */
	private static final String VALID_PARAMETER = "lic_xxx_chk";
	// NLS catalog used for error messages
	private static final String ERR_CATALOG = "myMenu";

	// Constructor
	public PersonLicenseService(Context ctx) {
		super(ctx);
	}

	// ******************************************
	// ****** TRACE METHODS *********************
	// ******************************************

	protected void debug(String message) {
		_trace.traceText(message);
	}

	protected void debug(String message, Throwable ex) {
		_trace.traceException(message, ex);
	}

	/**
	 * Writes the message and an opening brace, then indents later trace lines; it does nothing
	 * unless level 1 tracing is on.
	 */
	protected void traceIn(String msg) {
		if ((_trace != null) && _trace.isTracing(1)) {
			_trace.traceText(msg);
			_trace.traceText("{");
			_trace.traceIndent();
		}
	}

	protected void traceOut() {
		traceOut(null);
	}

	/**
	 * Undoes the indent from traceIn and writes a closing brace with the optional message. Service
	 * methods call it even when they skipped traceIn, and it stays balanced because both check the
	 * same tracing level.
	 */
	protected void traceOut(String msg) {
		if ((_trace != null) && _trace.isTracing(1)) {
			_trace.traceUnindent();
			if (msg == null)
				_trace.traceText("}");
			else
				_trace.traceText("} " + msg);
		}
	}

	protected boolean isTraceOn() {
		return _trace.isTracing(1);
	}

	// ******************************************
	// ****** WebService methods ****************
	// ******************************************

	// @title getUserLicense
	// @param psLogin USER ID
	// @return return PLM license array
	public String[] getUserLicense(Object param, String psLogin,
			String[] tmpArray) throws Exception {

		if (isTraceOn()) {
			traceIn(new StringBuffer("getUserLicense(").append(psLogin).append(
					")").toString());
		}

		// Declared outside the try so the finally block can disconnect whatever context was
		// obtained, even if adding the role or a query fails.
		Context ctx = null;

		try {
			// Get context
			try {
				ctx = getContextFromRequest();
				// add role
				ctx = TypeUtil.addRoleOnContext(ctx, 2);
			} catch (Exception exc) {
				throw exc;
			}
			// Compute method
			String[] results = null;
			Vector licenses = new Vector();

			// getUserLicenses fills the vector with license names, and each element is cast to
			// String below.
			LicenseInfo.getUserLicenses(ctx, psLogin, licenses);

			int size = licenses.size();
			// With no licenses results stays null, so callers get null rather than an empty array.
			if (size > 0) {
				results = new String[size];
				for (int i = 0; i < size; i++) {
					results[i] = (String) licenses.get(i);
					if (isTraceOn())
						debug("| license: " + results[i]);
				}
			}

			return results;

		} catch (Exception ex) {
			_trace.traceException("", ex);
			ex.printStackTrace();
			throw ex;
		} finally {
			// Disconnect errors are swallowed so they cannot replace the result or the exception
			// from the try block.
			if (ctx != null) {
				try {
					ctx.disconnect();
				} catch (Exception e) {
				}
			}

			traceOut();
		}
	}

	/**
	 * updates the list of product licenses held on the PLM Server for the user
	 * specified
	 */
	// @title updateUserLicense
	// @param strUserName
	// @param licenseName
	// @return return number of license updated
	public int updateUserLicense(Object ticket, String strUserName,
			String[] licenseName) throws Exception {

		if (isTraceOn()) {
			traceIn(new StringBuffer("updateUserLicense(").append(strUserName)
					.append(")").toString());
		}

		Context ctx = null;
		int ret;
		try {
			// Get context
			try {
				ctx = getContextFromRequest();
				// add role
				ctx = TypeUtil.addRoleOnContext(ctx, 2);
			} catch (Exception exc) {
				throw exc;
			}
			// Compute method

			debug("Licenses to update: " + licenseName.length);
			// Collects license parameters for one user; update applies them and its return value
			// is the count handed back to the caller.
			LicenseUserAssignment usr = new LicenseUserAssignment(strUserName);

			String strCurLicense;
			for (int i = 0; i < licenseName.length; i++) {
				strCurLicense = licenseName[i];
				// Only the trace text differs. A hyphen after the first character, as in ABC-X
				// where indexOf gives 3, marks the license as custom, while -ABC (index 0) or ABC
				// is logged plainly; every name is still passed on.
				if (strCurLicense.indexOf('-') > 0) {
					if (isTraceOn())
						debug("| license[" + i + "]: "
								+ strCurLicense + " (custom)");
				} else {
					if (isTraceOn())
						debug("| license[" + i + "]: "
								+ strCurLicense);
				}
				usr.addLicenseParameterIfValid(VALID_PARAMETER, strCurLicense);
			}
			// Error messages come from this catalog in the server's default locale, not the
			// caller's.
			NLSCatalog catalog = new NLSCatalog(ERR_CATALOG, Locale.getDefault());
			ret = usr.update(ctx, catalog);
			debug("returns: " + ret);

		} catch (Exception ex) {
			_trace.traceException("", ex);
			ex.printStackTrace();
			throw ex;
		} finally {
			if (ctx != null) {
				try {
					ctx.disconnect();
				} catch (Exception e) {
				}
			}

			traceOut();
		}

		return ret;
	}

	public ListOfLicenseType getUserLicensesInContext(Object containerType,String containerId, ListOfLicenseType criteria, 
			String[] extraCriteria) throws Exception {
		if (isTraceOn())
			traceIn(new StringBuffer("getUserLicencesInContext(").append(")")
					.toString());
		Context ctx = null;
		try {

			try {
				ctx = getContextFromRequest();
				// add role
				ctx = TypeUtil.addRoleOnContext(ctx, 2);
			} catch (Exception exc) {
				throw exc;
			}
			ListOfLicenseType Result = new ListOfLicenseType();
			LicenseType CurrentElement;
			// criteria must not be null, and each element is cast to LicenseType.
			Iterator i = criteria.iterator();
			Vector LicensesToQuery = new Vector();
			Vector LicensesUsage = new Vector();
			Map AllLicenses = new HashMap();
			StringList AllLicensesQueryCriteria = new StringList();
			StringList AllUsersQueryCriteria = new StringList();

			// Extraction of the query criteria
			String CurrentLicense;
			StringList CurrentUserList;
			while (i.hasNext()) {
				CurrentElement = (LicenseType) i.next();
				CurrentLicense = (String) CurrentElement
						.getAttributeValue(CurrentElement.Name);
				CurrentUserList = CurrentElement.getAssignedUsersList();

				// A blank name or the wildcard * adds no license filter, but its assigned users
				// still join the user criteria.
				if (null != CurrentLicense && !CurrentLicense.equals("")
						&& !CurrentLicense.equals("*")) {
					AllLicenses.put(CurrentLicense, CurrentUserList);
					AllLicensesQueryCriteria.addElement(CurrentLicense);
					if (null != CurrentUserList && CurrentUserList.size() > 0)
						AllUsersQueryCriteria.addAll(CurrentUserList);
				} else {
					if (null != CurrentUserList && CurrentUserList.size() > 0)
						AllUsersQueryCriteria.addAll(CurrentUserList);
				}

			}

			// Only two combinations query anything: licenses without users, and users without
			// licenses. With both given, or neither, LicensesUsage stays empty and an empty list
			// is returned.
			if (AllUsersQueryCriteria.isEmpty()) {
				debug("There is no Users in the query criteria");

				// The one-license and many-license branches make the same getLicenseUsage call for
				// each license, with a null last argument, and add every returned usage map.
				if (AllLicensesQueryCriteria.size() == 1) {
					debug(" | License to query : "
							+ (String) AllLicensesQueryCriteria.get(0));
					// Query for all licenses
					LicensesUsage.addAll(LicenseUtil.getLicenseUsage(ctx,
							containerId, (String) AllLicensesQueryCriteria
									.get(0), null));
				}

				if (AllLicensesQueryCriteria.size() > 1) {
					for (int q = 0; q < AllLicensesQueryCriteria.size(); q++) {
						debug("Licenses to query : "
								+ (String) AllLicensesQueryCriteria.get(q));
						LicensesUsage
								.addAll(LicenseUtil.getLicenseUsage(ctx,
										containerId,
										(String) AllLicensesQueryCriteria
												.get(q), null));
					}
				}
			} else {
				debug("The query will be performed on user name");

				if (AllLicensesQueryCriteria.size() == 0) {
					// Query on user
					for (int nx = 0; nx < AllUsersQueryCriteria.size(); nx++) {
						debug(" | Users To query : "
								+ (String) AllUsersQueryCriteria.get(nx));
						// getUserLicenses appends to LicensesToQuery, which is created once before
						// the loop, so for the second user it holds the licenses of both users; a
						// usage row is kept when its licname is among them.
						LicenseInfo.getUserLicenses(ctx, (String) AllUsersQueryCriteria.get(nx), LicensesToQuery);
						List currentUser = LicenseUtil.getUserLicenseUsage(ctx, (String) AllUsersQueryCriteria.get(nx), containerId, null);
						Map temp;
						for ( int m = 0; m <currentUser.size(); m++){
							temp = (Map) currentUser.get(m);						
							if ( LicensesToQuery.contains((String)temp.get("licname")))
								LicensesUsage.add(temp);
						} 
					}
				}
			}

			// Each usage map becomes its own LicenseType with a one-user list, so two users
			// holding license A yield two entries rather than one entry with both users.
			for (int nz = 0; nz < LicensesUsage.size(); nz++) {
				Map temp = (Map) LicensesUsage.get(nz);
				StringList tempSL = new StringList();
				tempSL.add((String) temp.get("username"));
				Result.addLicenseToList(new LicenseType((String) temp.get("licname"),(Date) temp.get("grantdate"), tempSL));
			}

			return Result;
		} catch (Exception ex) {
			_trace.traceException("", ex);
			ex.printStackTrace();
			throw ex;
		} finally {
			if (ctx != null) {
				try {
					ctx.disconnect();
				} catch (Exception e) {
				}
			}

			traceOut();
		}
	}

	public int updateUserLicensesInContext(Object containerType,String containerId, String[] alUserNames,
			String[] alLicensesToAdd, String[] alLicensesToRemove)
			throws Exception {
		if (isTraceOn())
			traceIn(new StringBuffer("updateUserLicensesInContext(").append(
					")").toString());

		Context ctx = null;
		try {
			// Get context
			try {
				ctx = getContextFromRequest();
				// add role
				ctx = TypeUtil.addRoleOnContext(ctx, 2);
			} catch (Exception exc) {
				throw exc;
			}

			// ret is overwritten by add and then remove for each user and is only traced; the
			// method returns 0 whenever it completes.
			int ret = 0;
			NLSCatalog catalog = new NLSCatalog(ERR_CATALOG, Locale.getDefault());

			// Each user gets one LicenseUserAssignment. The licenses to add are collected and
			// added within containerId, then the remove list is collected on the same object
			// before remove is called.
			for (int i = 0; i < alUserNames.length; i++) {
				LicenseUserAssignment addLicenses = new LicenseUserAssignment(
						alUserNames[i]);

				String currentLicense;
				for (int j = 0; j < alLicensesToAdd.length; j++) {
					currentLicense = alLicensesToAdd[j];
					if (currentLicense.indexOf('-') > 0) {
						if (isTraceOn())
							debug("| license["
									+ j + "]: " + currentLicense
									+ " (custom)");
					} else {
						if (isTraceOn())
							debug("| license["
									+ j + "]: " + currentLicense);
					}
					addLicenses.addLicenseParameterIfValid(VALID_PARAMETER,
							currentLicense);
				}

				ret = addLicenses.add(ctx, catalog, containerId);
				debug("returns: " + ret);

				for (int x = 0; x < alLicensesToRemove.length; x++) {
					currentLicense = alLicensesToRemove[x];
					if (currentLicense.indexOf('-') > 0) {
						if (isTraceOn())
							debug("| license["
									+ x + "]: " + currentLicense
									+ " (custom)");
					} else {
						if (isTraceOn())
							debug("| license["
									+ x + "]: " + currentLicense);
					}
					addLicenses.addLicenseParameterIfValid(VALID_PARAMETER,
							currentLicense);
				}

				ret = addLicenses.remove(ctx, catalog, containerId);
				debug("returns: " + ret);
			}
		} catch (Exception ex) {
			_trace.traceException("", ex);
			ex.printStackTrace();
			throw ex;
		} finally {
			if (ctx != null) {
				try {
					ctx.disconnect();
				} catch (Exception e) {
				}
			}

			traceOut();
		}
		return 0;
	}

}
