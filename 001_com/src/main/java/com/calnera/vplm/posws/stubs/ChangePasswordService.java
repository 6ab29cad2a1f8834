package com.calnera.vplm.posws.stubs;

import com.lanvebex.infra.cloud.CloudOptions;
import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmposadminservices.cloud.CloudDirServices;
import com.lanvebex.vplmposadminservices.cloud.CloudPerson;
import com.lanvebex.vplmposadminservices.security.PasswordManagement;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;
import com.calnera.vplm.posws.types.TypeUtil;

import java.util.Locale;

import matrix.db.Context;

/**
 * The class defines the methods to implement in a web service to change the
 * password of a user in ENOVIA and in the directory
 *
 */

public class ChangePasswordService extends BaseService {

	private static final Logger _trace = Logger.getLogger("PwdWSrv");
	private static void debug(String msg)
	{
		_trace.traceText(msg);
	}

	/**
	 * A failed disconnect is only printed, so cleanup never replaces the status code being
	 * returned.
	 */
	private static void disconnectQuietly(Context c) {
		try {
			c.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ChangePasswordService(Context context) {
		super(context);
	}

	/**
	 * Changes the password of the connected user : in ENOVIA or in the directory
	 * @param login not used
	 * @param oldPassword The old password
	 * @param newPassword The new password
	 * @return 0 if the change was successful, 2 if the new password is not a
	 *         strong password, 3 if the password cannot be changed in the
	 *         directory, 4 if the password cannot be changed in ENOVIA
	 * @throws Exception If a problem occurs during the operation
	 */

	public int changePassword(Object login, String oldPassword, String newPassword) throws Exception {
		debug("changePassword()");

		Object roleAdmin = null;
		Context adminContext = null;
		// Read once, so the finally block and the non-cloud branch below always agree on the mode.
		boolean isCloud = CloudOptions.isCloudMode();


		try {
			// Unlike the other failures this one throws rather than returning a status code.
			adminContext = TypeUtil.addRoleOnContext(getContextFromRequest(), 0);
		} catch (Exception e) {
			debug(e.getMessage());
			throw e;
		}
		try {
			if (isCloud) {
				debug(" | Cloud mode : YES");
				CloudDirServices services = CloudDirServices.getServices(adminContext);

				PasswordManagement pMg = services.getPasswordManagement();

				if (!pMg.isStrongPasswordEnabled()) {
					debug(" |= Strong password activated : NO");
					// The target is the user of the admin context, so only the caller's own
					// password changes. oldPassword is not checked in cloud mode.
					CloudPerson cPerson = new CloudPerson(adminContext.getUser());
					Locale defaultLoc = Locale.FRENCH;
					cPerson.setPassword(services, newPassword, defaultLoc);
					debug(" | Password has been changed in LDAP");

				} else {
					debug(" |= Strong password activated : YES");
					if (!(pMg.checkStrongPassword(newPassword))) {
						debug(" | RETURN(2) : New Password Is not a Strong Password");
						return 2;
					} else {
						debug(" |== New Password Is a Strong Password");
						CloudPerson cPerson = new CloudPerson(adminContext.getUser());
						Locale defaultLoc = Locale.FRENCH;
						cPerson.setPassword(services, newPassword, defaultLoc);
					}
				}
			}
		} catch (Exception e) {
			debug(" | RETURN(3) : New Password Cannot be changed in LDAP");
			e.printStackTrace();
			return 3;
		} finally {
			// In cloud mode the context is disconnected on every path, including the early return
			// of 2.
			if (isCloud)
				disconnectQuietly(adminContext);
		}

		// The context is still connected here, because the finally block above only disconnects in
		// cloud mode.
		if (!isCloud) {
			debug(" | Cloud mode : NO");
			try {
				// The new password is passed twice, once as the value and once as its
				// confirmation.
				adminContext.setPassword(oldPassword, newPassword, newPassword);

				adminContext.disconnect();
				debug(" | Password has been changed in ENOVIA V6");
			} catch (Exception e) {
				debug(" | RETURN(4) : New Password Cannot be changed in ENOVIA V6");
				e.printStackTrace();
				disconnectQuietly(adminContext);
				return 4;
			}
		}
		debug(" | RETURN(0) : Password has been changed");
		return 0;
	}

	/**
	 * Resets the password of a specified user (to the login if no new password
	 * is given)
	 * @param adminPassword not used
	 * @param login The login of the user for which the password must be
	 *            changed.
	 * @param newPassword The new password
	 * @return 0 if the change was successful, 1 if the password cannot be reset
	 *         in ENOVIA, 2 if the new password is not a strong password, 3 if
	 *         the new password cannot be changed in LDAP
	 * @throws Exception
	 */

	public int resetPassword(Object adminPassword, String login, String newPassword) throws Exception {
		
		debug("resetPassword()");

		Object roleAdmin = null;
		Context adminContext = null;
		boolean isCloud = CloudOptions.isCloudMode();


		try {
			adminContext = TypeUtil.addRoleOnContext(getContextFromRequest(), 0);
		} catch (Exception e) {
			debug(e.getMessage());
			throw e;
		}
		try {
			if (isCloud) {
				debug(" | Cloud mode : YES");
				CloudDirServices services = CloudDirServices.getServices(adminContext);

				PasswordManagement pMg = services.getPasswordManagement();

				if (!pMg.isStrongPasswordEnabled()) {
					debug(" |= Strong password activated : NO");
					// Unlike changePassword, this targets the given login rather than the caller.
					CloudPerson cPerson = new CloudPerson(login);
					Locale defaultLoc = Locale.FRENCH;
					cPerson.setPassword(services, newPassword, defaultLoc);
					debug(" | Password has been changed in LDAP");

				} else {
					debug(" |= Strong password activated : YES");
					if (!(pMg.checkStrongPassword(newPassword))) {
						debug(" | RETURN(2) : New Password Is not a Strong Password");
						return 2;
					} else {
						debug(" |== New Password Is a Strong Password");
						CloudPerson cPerson = new CloudPerson(login);
						Locale defaultLoc = Locale.FRENCH;
						cPerson.setPassword(services, newPassword, defaultLoc);
					}
				}
			}
		} catch (Exception e) {
			debug(" | RETURN(3) : New Password Cannot be changed in LDAP");
			e.printStackTrace();
			return 3;
		} finally {
			if (isCloud)
				disconnectQuietly(adminContext);
		}

		if (!isCloud) {
			debug("| Cloud mode : NO");
			try {
				// Only the non-cloud path falls back to the login. In cloud mode a null
				// newPassword goes to setPassword unchanged.
				if (newPassword == null)
					newPassword = login;

				PeopleUtil.changeAdminPersonPassword(adminContext, login, newPassword);
				adminContext.disconnect();
			} catch (Exception e) {
				// Failures here return 1, where changePassword returns 4.
				e.printStackTrace();
				disconnectQuietly(adminContext);
				return 1;
			}
		}
		debug("| RETURN(0) : | Password has been reset");
		return 0;
	}

}
