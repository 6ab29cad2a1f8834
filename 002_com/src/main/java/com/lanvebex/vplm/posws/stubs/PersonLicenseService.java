/*
 * Exposes web-service operations that read and change the licenses assigned to users. Each typed
 * method takes the Context bound to the request, or builds one from the service key, with role
 * argument 2. It then works through LicenseInfo, LicenseUtil or LicenseUserAssignment and
 * disconnects the Context in a finally block. The IMethodData overloads read parameters in a fixed
 * order, call the typed method and write back the holder's value. Tracing at level 1 brackets each
 * call with braces and indentation through traceIn and traceOut. ErrorType faults are rethrown;
 * other exceptions in the two read methods are only traced, and the holder is left unset.
 */
package com.lanvebex.vplm.posws.stubs;

import com.lanvebex.plmsecurity.util.Logger;
import com.lanvebex.vplm.posws.holders.ListOfLicenseTypeHolder;
import com.lanvebex.vplm.posws.interfaces.IPersonLicenseService;
import com.lanvebex.vplm.posws.types.LicenseType;
import com.lanvebex.vplm.posws.types.ListOfLicenseType;
import com.lanvebex.vplm.posws.xml.ListOfLicenseTypeDeserializer;
import com.lanvebex.vplmposadminservices.NLSCatalog;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyDeserializer;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.jsystem.ws.holders.IntHolder;
import com.calnera.jsystem.ws.holders.StringArrayHolder;
import com.calnera.vplm.posmodel.license.LicenseInfo;
import com.calnera.vplm.posmodel.license.LicenseUserAssignment;
import com.calnera.vplm.posws.stubs.BaseService;
import com.calnera.vplm.posws.types.TypeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import matrix.db.Context;
import matrix.util.LicenseUtil;

/**
 * This class offers a POS service to get and update user licenses
 *
 */

public class PersonLicenseService extends BaseService implements IPersonLicenseService {
	public PersonLicenseService() {
	}

	public PersonLicenseService(Context ctx) {
		super(ctx);
	}

	private static final Logger _trace = Logger.getLogger("LicenseWSrv");
	/**
	 * Passed unchanged as the parameter key with every license name given to
	 * addLicenseParameterIfValid; ERR_CATALOG names the NLSCatalog handed to update, add and
	 * remove.
	 */
	private static final String VALID_PARAMETER = "lic_xxx_chk";
	private static final String ERR_CATALOG = "myMenu";

	protected void debug(String s) {_trace.traceText(s);}
	protected void debug(String s, Throwable e) {_trace.traceException(s,e);}
	/**
	 * Opens a brace and indents only when level-1 tracing is on; every public method pairs it with
	 * traceOut in its finally block so the indentation is undone.
	 */
	protected void traceIn(String s) {
		if (null != _trace && _trace.isTracing(1)) {
			_trace.traceText(s);
			_trace.traceText("{");
			_trace.traceIndent();
		}
	}
	protected void traceOut() { traceOut(null);}
	/**
	 * A null string closes with a bare brace; otherwise the string follows the brace.
	 */
	protected void traceOut(String string) {
		if (null != _trace && _trace.isTracing(1)) {
			_trace.traceUnindent();
			if(string == null)
				_trace.traceText("}");
			else
				_trace.traceText("} " + string);
		}
	}

	/**
	 * Callers test this before building trace strings, so the StringBuffer work is skipped when
	 * tracing is off.
	 */
	protected boolean isTraceOn(){
		return _trace.isTracing(1);
	}

	public void getUserLicense(ServiceKey token, String userName, String[] nameSpecialArg0, StringArrayHolder retValCtxt) throws ErrorType{
		if (isTraceOn()) traceIn(new StringBuffer("getUserLicense(").append(userName).append(")").toString());
		Context plmCtxt= null;

		// Stays null rather than empty when the user has no licenses: zero found gives null, three
		// found gives a three-element array in list order.
		String[] salons;
		try {
			// Create the PLM context from the security token
			try {
				// A request-bound Context gets role argument 2 added; otherwise one is built from
				// the token.
				plmCtxt= getContextFromRequest();
				if (plmCtxt==null)
					plmCtxt = TypeUtil.createContextFromPLMKey( token, 2);
				else 
					plmCtxt = TypeUtil.addRoleOnContext(plmCtxt, 2);

			} catch (Exception e) {
				// Context failures become a CLIENT fault with code 1 carrying the cause's message;
				// the outer catch traces and rethrows it.
				throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
			}

			// Get the Licenses of the user
			Vector aLicenseList = new Vector();
			// Fills aLicenseList in place; its elements are cast to String below.
			LicenseInfo.getUserLicenses(plmCtxt, userName, aLicenseList);
			
			
			int nb = aLicenseList.size();
			
			if (nb > 0)
			{
				salons = new String[nb];
				for (int i = 0; i < nb; i++)
				{
					String aLicence = (String)aLicenseList.get(i);
					salons[i] = aLicence;
					if (isTraceOn()) debug("| license: " + aLicence);
				}	
			}
			else
			{
				salons=null;
			}
			// Set response
			retValCtxt.setValue(salons);

		} catch (ErrorType e) {
			_trace.traceException("", e);
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Other exceptions are traced only, so the holder keeps whatever value it had.
			_trace.traceException("", e);

			e.printStackTrace();
		} finally {
			// Disconnect errors are ignored so cleanup cannot mask the outcome; traceOut closes
			// the brace opened by traceIn.
			try {if (plmCtxt !=null)plmCtxt.disconnect();} catch (Exception e) {}
			if (isTraceOn()) traceOut();
		}
	}

	public void updateUserLicense(ServiceKey token, String userName, String[] salons, IntHolder retVal) throws ErrorType{
		if (isTraceOn()) traceIn(new StringBuffer("updateUserLicense(").append(userName).append(")").toString());
		Context plmCtxt=null;

		try {
			// Preset to 0, so when context creation or update throws, the holder still reads 0
			// while the fault is raised.
			retVal.setValue(new Integer(0));// prepare a return code
			try {
				plmCtxt= getContextFromRequest();
				if (plmCtxt==null)
					plmCtxt = TypeUtil.createContextFromPLMKey( token, 2);
				else 
					plmCtxt = TypeUtil.addRoleOnContext(plmCtxt, 2);
			} catch (Exception e) {
				throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
			}
			
			// salons and each element must be non-null, since length and indexOf are used without
			// checks.
			int nb = salons.length;
			debug("Licenses to update: " + nb);
			
			String aSalon;
			LicenseUserAssignment aLUA = new LicenseUserAssignment(userName);
				
			for(int i = 0; i < nb; i++)
			{
				// License names containing a dash are traced as custom
				aSalon = salons[i];
				
				// The dash only changes the trace label, and only at position 1 or later: "AB-1"
				// is traced as custom, "-X" as a plain name.
				int findPosArea = aSalon.indexOf('-');
				if (findPosArea > 0) {
					if (isTraceOn()) debug("| license[" + i + "]: " + aSalon +  " (custom)");
				}
				else
				{
					if (isTraceOn()) debug("| license[" + i + "]: " + aSalon);
				}
		
				// Every name is offered to the assignment; whether it is kept is decided inside
				// addLicenseParameterIfValid.
				aLUA.addLicenseParameterIfValid(VALID_PARAMETER, aSalon); 		
				
				 
			}
			

			// Messages are looked up in the JVM's default locale.
			NLSCatalog nlsCatalog = new NLSCatalog(ERR_CATALOG,Locale.getDefault());
			
			try {
				// Applies the collected names; its integer result becomes the status returned to
				// the client.
				int result = aLUA.update(plmCtxt, nlsCatalog);

				debug("returns: " + result);
				retVal.setValue(new Integer(result));
				
				
			}catch (Exception e) {
				// Wrapped as a CLIENT fault with code 1; the status keeps its preset 0.
				throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
			}			

		} catch (ErrorType e) {
			_trace.traceException("", e);
			e.printStackTrace();
			throw e;
		} finally {
			try {if (plmCtxt !=null)plmCtxt.disconnect();} catch (Exception e) {}
			if (isTraceOn()) traceOut();}
	}
	public void getUserLicensesInContext(ServiceKey token, String strLicenseContext,ListOfLicenseType listLicence, String[] nameSpecialArg1,ListOfLicenseTypeHolder retVal) throws ErrorType{

		if (isTraceOn()) traceIn(new StringBuffer("getUserLicencesInContext(").append(")").toString());
		Context plmCtxt= null;

		try {
			// Create the PLM context from the security token
			try {
				plmCtxt= getContextFromRequest();
				if (plmCtxt==null)
					plmCtxt = TypeUtil.createContextFromPLMKey( token, 2);
				else 
					plmCtxt = TypeUtil.addRoleOnContext(plmCtxt, 2);

			} catch (Exception e) {
				throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
			}

			// Get the Licenses of the user

			// Create return object
			ListOfLicenseType listToReturn = new ListOfLicenseType();

			//Reading the data from the request object
			Iterator iterator = listLicence.iterator();
			String userName;
			String licenseName;

			// userLicenses gathers license names across every queried user and is never cleared;
			// licenseUsage gathers usage maps read by their "licname", "username" and "grantdate"
			// keys.
			Vector userLicenses =new Vector();
			Vector licenseUsage =new Vector();

			Map usageRaw;
			HashMap licenseUserMap = new HashMap();

			//Getting the users and licenses criteria from the product
			matrix.util.StringList userList =new matrix.util.StringList();
			matrix.util.StringList licenseList =new matrix.util.StringList();

			// A real license name adds the name to licenseList and its users to userList; a null,
			// empty or "*" name adds only its users.
			while(iterator.hasNext()){
				LicenseType aGrantedLicense = (LicenseType)iterator.next();
				licenseName = aGrantedLicense.getAttributeValue("Name");
				matrix.util.StringList users = aGrantedLicense.getAssignedUsersList();

				if(null != licenseName && !licenseName.equals("") && !licenseName.equals("*")){
					//Querying on a specific licence
					licenseUserMap.put(licenseName, users);
					licenseList.addElement(licenseName);
					if(null != users && users.size()>0)
						userList.addAll((matrix.util.List) users);

				}else{
					// In this branch users must be non-null, unlike the named branch, which checks
					// for null.
					if(users.size() > 0){
						userList.addAll((matrix.util.List) users);    		
					}
				}
			}

			// No users: usage is fetched per named license, giving an empty result when no names
			// were given. Users and no names: each user's usage is filtered by their licenses.
			// Users and names together: nothing is queried and the list returned is empty.
			if(userList.isEmpty())
			{
				debug("There is no Users in the query criteria");
				if(licenseList.size() == 1)
				{//Querying on one licence only
					debug(" | License to query : "+licenseList.get(0));
					// The single-license branch makes the same call as one pass of the loop below.
					licenseUsage.addAll(LicenseUtil.getLicenseUsage(plmCtxt, strLicenseContext, licenseList.get(0), null));
				}
				if(licenseList.size() > 1)
				{//Multiple querying of licenses
					for(int index = 0; index<licenseList.size(); index++) {
						debug("Licenses to query : "+licenseList.get(index));
						licenseUsage.addAll(LicenseUtil.getLicenseUsage(plmCtxt, strLicenseContext, licenseList.get(index), null));
					}
				}
			}
			else 
			{//Querying License on a specific user
				debug("The query will be performed on user name");
				if(licenseList.size() == 0)
				{

					//Managing the case where user list is not null and no license name is provided
					for(int usrNameIndex = 0; usrNameIndex<userList.size(); usrNameIndex++)
					{
						debug(" | Users To query : "+userList.get(usrNameIndex));
						userName = userList.get(usrNameIndex);
						// Appends this user's license names to the shared userLicenses vector.
						LicenseInfo.getUserLicenses(plmCtxt, userName, userLicenses);
						java.util.List ll = LicenseUtil.getUserLicenseUsage(plmCtxt, userName, strLicenseContext, null);
						for (int index = 0; index < ll.size(); index++)
						{
							usageRaw = (Map) ll.get(index);
							// Only usage rows whose "licname" appears in userLicenses are kept.
							if (userLicenses.contains((String) usageRaw.get("licname")))
								licenseUsage.add(usageRaw);
						}
					}
				}
			}


			// Each usage row becomes one LicenseType with a single user, so a license used by
			// three users yields three entries.
			for(int index=0;index<licenseUsage.size();index++){
				Map aLineEntry = (Map)licenseUsage.get(index);
				matrix.util.StringList aUserList = new matrix.util.StringList();
				aUserList.addElement((String)aLineEntry.get("username"));

				listToReturn.addLicenseToList(new LicenseType((String)aLineEntry.get("licname"),(Date)aLineEntry.get("grantdate"),aUserList));

			}
			// Set the result in the return
			retVal.setValue(listToReturn);
		} catch (ErrorType e) {
			_trace.traceException("", e);
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Traced only; retVal is not set on this path.
			_trace.traceException("", e);

			e.printStackTrace();
		} finally {
			try {if (plmCtxt !=null)plmCtxt.disconnect();} catch (Exception e) {}
			if (isTraceOn()) traceOut();
		}
	}
	public void updateUserLicensesInContext(ServiceKey plmKey, String strLicenseContext, String[] listOfUsers,String[] listOfLicenseToAdd, String[] listOfLicenseToRemove, IntHolder returnVal) throws ErrorType{


		if (isTraceOn()) traceIn(new StringBuffer("updateUserLicensesInContext(").append(")").toString());
		//declaration
		Context plmCtxt = null;

		try {
			// Each add and remove call overwrites this, so the status returned is the last remove
			// result of the last user; an empty listOfUsers returns 0.
			returnVal.setValue(new Integer(0));// prepare a return code
			try {
				plmCtxt= getContextFromRequest();
				if (plmCtxt==null)
					plmCtxt = TypeUtil.createContextFromPLMKey( plmKey, 2);
				else 
					plmCtxt = TypeUtil.addRoleOnContext(plmCtxt, 2);
			} catch (Exception e) {
				throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
			}

			/*
			  * Iterate over the users list  
			  * Calling ADD followed by Remove
			  */
			String userName;
			// listOfUsers, listOfLicenseToAdd and listOfLicenseToRemove must all be non-null,
			// since their lengths are read without checks.
			int nbUserInList = listOfUsers.length;
			
			NLSCatalog nlsCatalog = new NLSCatalog(ERR_CATALOG,Locale.getDefault());
			
			for(int uIndex=0;uIndex<nbUserInList;uIndex++)
			{
				userName = listOfUsers[uIndex];
				// A fresh assignment per user keeps one user's license names from reaching the
				// next.
				LicenseUserAssignment aLUA = new LicenseUserAssignment(userName);

				int nbLicenseToAdd = listOfLicenseToAdd.length;

				// Add
				String aSalon;

				for(int i = 0; i < nbLicenseToAdd; i++)
				{
					// License names containing a dash are traced as custom
					aSalon = listOfLicenseToAdd[i];

					int findPosArea = aSalon.indexOf('-');
					if (findPosArea > 0) {
						if (isTraceOn()) debug("| license[" + i + "]: " + aSalon +  " (custom)");
					}
					else
					{
						if (isTraceOn()) debug("| license[" + i + "]: " + aSalon);
					}

					aLUA.addLicenseParameterIfValid(VALID_PARAMETER, aSalon); 		
				}

				//Add Licences
				try {
					// Any failure ends the whole user loop with a CLIENT fault with code 1.
					int result = aLUA.add(plmCtxt, nlsCatalog,strLicenseContext);

					debug("returns: " + result);
					returnVal.setValue(new Integer(result));


				}catch (Exception e) {
					throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
				}


				// Remove
				int nbLicenseToRemove = listOfLicenseToRemove.length;

				// Remove
				for(int i = 0; i < nbLicenseToRemove; i++)
				{
					// License names containing a dash are traced as custom
					aSalon = listOfLicenseToRemove[i];

					int findPosArea = aSalon.indexOf('-');
					if (findPosArea > 0) {
						if (isTraceOn()) debug("| license[" + i + "]: " + aSalon +  " (custom)");
					}
					else
					{
						if (isTraceOn()) debug("| license[" + i + "]: " + aSalon);
					}

					// Remove names go into the same assignment object that took the add names
					// before add was called.
					aLUA.addLicenseParameterIfValid(VALID_PARAMETER, aSalon); 		
				}

				//Remove licences 
				try {

					// The remove result replaces the add result in returnVal.
					int res = aLUA.remove(plmCtxt, nlsCatalog,strLicenseContext);

					debug("returns: " + res);
					returnVal.setValue(new Integer(res));


				}catch (Exception e) {
					throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
				}





			}




		} catch (ErrorType e) {
			_trace.traceException("", e);
			e.printStackTrace();
			throw e;
		} finally {
			try {if (plmCtxt !=null)plmCtxt.disconnect();} catch (Exception e) {}
			if (isTraceOn()) traceOut();}
	}

	/**
	 * Reads key, user name and a string array in that order, and writes back the holder's array,
	 * which is null when the user has no licenses.
	 */
	public void getUserLicense(IMethodData methodData) throws XmlDeserializationException, XmlSerializationException {
		ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
		String userName = (String) methodData.readNextInputParam();
		String[] special = (String[]) methodData.readNextInputParam();
		StringArrayHolder retVal = new StringArrayHolder();
		getUserLicense(plmKey, userName, special, retVal);
		methodData.writeNextOutputParam(retVal.getValue());
	}

	/**
	 * Reads key, user name and the license names, then writes the status set by updateUserLicense.
	 */
	public void updateUserLicense(IMethodData methodData) throws XmlDeserializationException, XmlSerializationException {
		ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
		String userName = (String) methodData.readNextInputParam();
		String[] salons = (String[]) methodData.readNextInputParam();
		IntHolder retVal = new IntHolder();
		updateUserLicense(plmKey, userName, salons, retVal);
		methodData.writeNextOutputParam(retVal.getValue());
	}

	/**
	 * The license list needs its own deserializer; the inputs are key, license context, license
	 * list and a string array.
	 */
	public void getUserLicensesInContext(IMethodData methodData) throws XmlDeserializationException, XmlSerializationException {
		ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
		String licenseContext = (String) methodData.readNextInputParam();
		ListOfLicenseType licenses = (ListOfLicenseType) methodData.readNextInputParam(new ListOfLicenseTypeDeserializer());
		String[] special = (String[]) methodData.readNextInputParam();
		ListOfLicenseTypeHolder retVal = new ListOfLicenseTypeHolder();
		getUserLicensesInContext(plmKey, licenseContext, licenses, special, retVal);
		methodData.writeNextOutputParam(retVal.getValue());
	}

	/**
	 * Reads five inputs in order: key, license context, users, licenses to add and licenses to
	 * remove.
	 */
	public void updateUserLicensesInContext(IMethodData methodData) throws XmlDeserializationException, XmlSerializationException {
		ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
		String licenseContext = (String) methodData.readNextInputParam();
		String[] users = (String[]) methodData.readNextInputParam();
		String[] toAdd = (String[]) methodData.readNextInputParam();
		String[] toRemove = (String[]) methodData.readNextInputParam();
		IntHolder retVal = new IntHolder();
		updateUserLicensesInContext(plmKey, licenseContext, users, toAdd, toRemove, retVal);
		methodData.writeNextOutputParam(retVal.getValue());
	}
}
