/*
 * Exposes web-service operations that change the calling user's password or reset a named user's
 * password, reporting a numeric status both as the return value and through an IntHolder. Each
 * operation first takes the Context bound to the current request or, if there is none, builds one
 * from the service key. It then branches on CloudOptions.isCloudMode(): cloud mode writes the
 * password through the directory's password management, checking strength only when strong
 * passwords are enabled, and other modes write it through the Context or PeopleUtil. The
 * IMethodData overloads read the inputs in a fixed order, swallow exceptions from the typed call
 * and write back the holder's status. Once a Context has been obtained, it is disconnected on
 * every return path.
 */
package com.calnera.vplm.posws.stubs;

import com.lanvebex.infra.cloud.CloudOptions;
import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplmposadminservices.cloud.CloudDirServices;
import com.lanvebex.vplmposadminservices.cloud.CloudPerson;
import com.lanvebex.vplmposadminservices.security.PasswordManagement;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyDeserializer;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.vplm.posbusinessmodel.PeopleUtil;
import com.calnera.vplm.posws.interfaces.IChangePasswordService;
import com.calnera.vplm.posws.types.TypeUtil;

import java.util.Locale;

import matrix.db.Context;

/**
 * This class offers a POS service to allow user to change his password
 *
 */

public class ChangePasswordService extends BaseService implements IChangePasswordService {
	public ChangePasswordService() {
	}

	public ChangePasswordService(Context context) {
		super(context);
	}

	/**
	 * One static logger is shared by all instances; debug writes plain text to it.
	 */
	private static final Logger _trace = Logger.getLogger("PwdWSrv");
	private static void debug(String s){
		_trace.traceText(s);
	}

	/**
	 * Errors from disconnecting are printed and dropped, so cleanup in a finally block or an error
	 * path never replaces the status already chosen.
	 */
	private static void disconnectQuietly(Context c) {
		try {
			c.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * return values:
	 *  0 means password is changed
	 *  1 means an internal error
	 *  2 means password is not a "strong password"
	 *  3 means the password cannot be updated in LDAP (CLOUD ONLY)
	 *  4 means the password cannot be updated in ENOVIA V6 (NON CLOUD)
	 */
	public int changePassword(ServiceKey plmKey, String oldPwd ,
			String newPwd, IntHolder retVal) throws ErrorType {
		debug("changePassword()");

		Context aContext = null;

		// Read once, so the cloud block, its finally clause and the non-cloud block all branch on
		// the same value.
		boolean isCloudMode = CloudOptions.isCloudMode();


		try {
			// A Context already bound to the request is reused with role argument 0 added; without
			// one, a Context is built from plmKey with the same argument.
			Context plmCtxt= getContextFromRequest();
			if (plmCtxt==null)
				plmCtxt = TypeUtil.createContextFromPLMKey( plmKey, 0);
			else 
				plmCtxt = TypeUtil.addRoleOnContext(plmCtxt, 0);
			aContext = plmCtxt;
		} catch (Exception e) {
			// Status 1 is stored before the fault is thrown because the IMethodData overload
			// catches the ErrorType and still serialises the holder's value.
			retVal.setValue(new Integer(1));
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		}

		//Si on est en Cloud:
		//	- On fait vérifier que le mot de passe respecte sa politique avec les méthodes LDAP
		//	- Si oui on met à jour le mot de passe dans LDAP
		try 
		{
			if(isCloudMode)
			{
				debug(" | Cloud mode : YES");
				CloudDirServices aServices = CloudDirServices.getServices(aContext);
				PasswordManagement aPM = aServices.getPasswordManagement();
				// With strong passwords off, newPwd is written unchecked; oldPwd plays no part
				// anywhere in cloud mode.
				if(!aPM.isStrongPasswordEnabled())
				{
					debug(" |= Strong password activated : NO");
					// The directory entry is chosen from the Context's user, so only the caller's
					// own password changes; Locale.FRENCH is passed as the message locale.
					CloudPerson aPerson = new CloudPerson(aContext.getUser());
					aPerson.setPassword(aServices, newPwd,Locale.FRENCH);
					debug(" | Password has been changed in LDAP");
				}
				else
				{
					debug(" |= Strong password activated : YES");
					if(!aPM.checkStrongPassword(newPwd))
					{
						debug(" | RETURN(2) : New Password Is not a Strong Password");
						retVal.setValue(new Integer(2));
						// Returning inside the try still runs the finally clause, so the Context
						// is disconnected on this path too.
						return 2;
					}
					else
					{
						debug(" |== New Password Is a Strong Password");
						CloudPerson aPerson = new CloudPerson(aContext.getUser());
						aPerson.setPassword(aServices, newPwd,Locale.FRENCH);
					}
				}
			}
		} catch (Exception e) {
			// Any exception in the cloud block, including from getServices, maps to status 3.
			debug(" | RETURN(3) : New Password Cannot be changed in LDAP");
			retVal.setValue(new Integer(3));
			e.printStackTrace();
			return 3;
		} finally {
			// Only cloud mode disconnects here, because the non-cloud block below still needs the
			// open Context.
			if (isCloudMode)
				disconnectQuietly(aContext);
		}

		//Si on est en non Cloud
		if(!isCloudMode)
		{
			debug(" | Cloud mode : NO");
			
			try {
				// newPwd is passed twice, as the new value and as its confirmation, together with
				// oldPwd.
				aContext.setPassword(oldPwd, newPwd, newPwd);
				aContext.disconnect();
				debug(" | Password has been changed in ENOVIA V6");
				
			} catch (Exception e) {
				debug(" | RETURN(4) : New Password Cannot be changed in ENOVIA V6");
				retVal.setValue(new Integer(4));
				e.printStackTrace();
				// The Context is closed on failure too, with close errors ignored, before status 4
				// is returned.
				disconnectQuietly(aContext);
				return 4;
			}
		}
		debug(" | RETURN(0) : Password has been changed");
		// Reached only when no branch returned early.
		retVal.setValue(new Integer(0));
		return 0;
	}
	/**
	 * Reads key, old password and new password in that order; any exception from the typed call is
	 * printed and dropped, so the client only ever receives the holder's status.
	 */
	@Override
	public void changePassword(IMethodData methodData) throws XmlDeserializationException,
	XmlSerializationException, ErrorType {
		ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
		String oldPwd = (String) methodData.readNextInputParam();
		String newPwd = (String) methodData.readNextInputParam();
		IntHolder  retVal = new IntHolder();
		try {
			changePassword(plmKey, oldPwd, newPwd, retVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		methodData.writeNextOutputParam(retVal.getValue());
	}	

	/**
	 * return values:
	 *  0 means password is changed
	 *  1 means an internal error
	 *  2 means password is not a "strong password"
	 *  3 means the password cannot be updated in LDAP (CLOUD ONLY)
	 *  4 means the password cannot be updated in ENOVIA V6 (NON CLOUD)
	 */

	//Resetting the pass for the user
	public int resetPassword(ServiceKey plmKey, String userName ,	String newPwd, IntHolder retVal) throws ErrorType {
		// Unlike changePassword, the target is userName rather than the Context's user, and no old
		// password is needed.
		debug("resetPassword()");
		Context aContext = null;

		boolean isCloudMode = CloudOptions.isCloudMode();

		try {
			Context plmCtxt= getContextFromRequest();
			if (plmCtxt==null)
				plmCtxt = TypeUtil.createContextFromPLMKey( plmKey, 0);
			else 
				plmCtxt = TypeUtil.addRoleOnContext(plmCtxt, 0);
			aContext = plmCtxt;
		} catch (Exception e) {
			retVal.setValue(new Integer(1));
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		}
		try 
		{
			if(isCloudMode)
			{
				debug(" | Cloud mode : YES");
				CloudDirServices aServices = CloudDirServices.getServices(aContext);
				PasswordManagement aPM = aServices.getPasswordManagement();
				if(!aPM.isStrongPasswordEnabled())
				{
					debug(" |= Strong password activated : NO");
					// The entry of the named user is changed, not the caller's.
					CloudPerson aPerson = new CloudPerson(userName);
					aPerson.setPassword(aServices, newPwd,Locale.FRENCH);

					debug(" | Password has been changed in LDAP");
				}
				else
				{
					debug(" |= Strong password activated : YES");
					if(!aPM.checkStrongPassword(newPwd))
					{
						debug(" | RETURN(2) : New Password Is not a Strong Password");
						retVal.setValue(new Integer(2));
						return 2;
					}
					else
					{
						debug(" |== New Password Is a Strong Password");
						CloudPerson aPerson = new CloudPerson(userName);
						aPerson.setPassword(aServices, newPwd,Locale.FRENCH);
					}
				}
			}
		} catch (Exception e) {
			debug(" | RETURN(3) : New Password Cannot be changed in LDAP");	
			retVal.setValue(new Integer(3));
			e.printStackTrace();
			return 3;
		} finally {
			if (isCloudMode)
				disconnectQuietly(aContext);
		}

		//Si on est en non Cloud
		if(!isCloudMode) {
			debug("| Cloud mode : NO");
			try {

				// A null newPwd makes the user's name the new password, e.g. resetting "u1" with
				// null sets "u1".
				String userPass = newPwd;
				if (userPass == null) userPass = userName;
				PeopleUtil.changeAdminPersonPassword(aContext, userName, userPass);
				aContext.disconnect();
			} catch (Exception e) {
				// Failures here report status 1, not the 4 that changePassword uses for this
				// branch.
				retVal.setValue(new Integer(1));
				e.printStackTrace();
				disconnectQuietly(aContext);
				return 1;
			}
		}
		debug("| RETURN(0) : | Password has been reset");
		retVal.setValue(new Integer(0));
		return 0;
	}



	/**
	 * Reads key, user name and new password in that order, and serialises the holder's status
	 * whatever the typed call throws.
	 */
	@Override
	public void resetPassword(IMethodData methodData) throws XmlDeserializationException,
	XmlSerializationException, ErrorType {
		ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
		String userName = (String) methodData.readNextInputParam();
		String newPwd = (String) methodData.readNextInputParam();
		IntHolder  retVal = new IntHolder();
		try {
			resetPassword(plmKey, userName, newPwd, retVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		methodData.writeNextOutputParam(retVal.getValue());
	}

}
