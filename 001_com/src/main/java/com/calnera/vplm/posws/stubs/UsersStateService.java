/*
 * Changes and reports the state of Person objects by name for a web service. The IMethodData entry
 * points read a service key, a list of user names and, for changeUsersState, a state string, in
 * that order. They make sure a context exists and write the integer result of the matching typed
 * method back. The typed methods look up each name with DomainObject.findObjects, selecting only
 * current, and then demote or promote the Person or just count the matches. Any failure other than
 * output serialization reaches the client as a SOAP client fault with code 1.
 */
package com.calnera.vplm.posws.stubs;

import com.calnera.apps.common.Person;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.util.MapList;
import com.calnera.infra.ws.keymgt.v2.ServiceKey;
import com.calnera.infra.ws.keymgt.v2.ServiceKeyDeserializer;
import com.calnera.jsystem.ws.ErrorType;
import com.calnera.jsystem.ws.IMethodData;
import com.calnera.jsystem.ws.IXmlFault;
import com.calnera.jsystem.ws.XmlDeserializationException;
import com.calnera.jsystem.ws.XmlSerializationException;
import com.calnera.vplm.posws.interfaces.IUsersStateService;
import com.calnera.vplm.posws.types.ListOfNameValueType;
import com.calnera.vplm.posws.types.NameValueType;
import com.calnera.vplm.posws.types.TypeUtil;

import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

public class UsersStateService extends BaseService implements IUsersStateService {
	/**
	 * Vault pattern passed to every Person lookup, so persons in any vault are searched.
	 */
	private static final java.lang.String Vault = "*";

	public UsersStateService() {
	}

	public UsersStateService(Context c) {
		super(c);
	}

	// web service call: the context comes from the service key when the runtime gave none
	private void contextFromKey(ServiceKey plmKey) {
		try {
			if (_context == null)
				_context = TypeUtil.createContextFromPLMKey(plmKey, 0);
		} catch (Exception e) {
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		}
	}

	public void changeUsersState(IMethodData methodData) throws XmlDeserializationException, XmlSerializationException {
		// Parameters are read in sequence, so the key, the user names and the state must arrive in
		// this order.
		ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
		String[] userNames = (String[]) methodData.readNextInputParam();
		String state = (String) methodData.readNextInputParam();
		contextFromKey(plmKey);
		try {
			// The state string is parsed inside the try, so a non-numeric value such as "on" also
			// ends as a client fault; serialization errors pass through unchanged.
			methodData.writeNextOutputParam(new Integer(changeUsersState(plmKey, userNames, Integer.valueOf(state))));
		} catch (XmlSerializationException e) {
			throw e;
		} catch (Exception e) {
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		}
	}

	public void areActive(IMethodData methodData) throws XmlDeserializationException, XmlSerializationException {
		ServiceKey plmKey = (ServiceKey) methodData.readNextInputParam(new ServiceKeyDeserializer());
		String[] userNames = (String[]) methodData.readNextInputParam();
		contextFromKey(plmKey);
		try {
			methodData.writeNextOutputParam(new Integer(areActive(plmKey, userNames)));
		} catch (XmlSerializationException e) {
			throw e;
		} catch (Exception e) {
			throw new ErrorType(IXmlFault.SoapCode.CLIENT, 1, e.getMessage());
		}
	}

    /**
     * State 0 demotes persons found as Active; any other value promotes persons found as Inactive.
     * Returns how many were changed. An exception stops the loop and is thrown to the caller.
     */
    public int changeUsersState(Object context, String[] userNames, Integer state) throws Exception{
        
        Context MyContext = null;
        int users = 0;

        try{
            // A failure getting the context is thrown unchanged, before any person is looked up.
            MyContext = TypeUtil.addRoleOnContext(getContextFromRequest(), 0);
        } catch (Exception e) {
        	throw e;
        }

        StringList selectable = new StringList();
        selectable.addElement("current");
        try {

            // state 0 deactivates active users, any other value activates inactive users
            if (state.intValue() == 0) {
                for (int i = 0; i < userNames.length; i++) {
                    MapList persons = DomainObject.findObjects(MyContext, "Person", userNames[i], Vault, "*", "*", "", true, selectable);

                    // Only the first match's current state is checked, and a name with no match is
                    // skipped without counting; for example, names a (Active) and b (Inactive)
                    // with state 0 demote a and return 1.
                    if (!persons.isEmpty() && persons.get(0).get("current").equals("Active")) {
                        users += 1;
                        Person p = Person.getPerson(MyContext, userNames[i]);
                        p.demote(MyContext);
                    }
                }
            } else {

                for (int i = 0; i < userNames.length; i++) {
                    MapList persons = DomainObject.findObjects(MyContext, "Person", userNames[i], Vault, "*", "*", "", true, selectable);
                    // The same as above in reverse: only persons whose first match is Inactive are
                    // promoted and counted.
                    if (!persons.isEmpty() && persons.get(0).get("current").equals("Inactive")) {
                        users += 1;
                        Person p = Person.getPerson(MyContext, userNames[i]);
                        p.promote(MyContext);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return users;
    }

    /**
     * Returns only the number of names that matched a Person, whatever their state; the collected
     * name/state pairs are not returned. An exception is thrown to the caller.
     */
    public int areActive(Object context, String[] userNames) throws Exception {

        Context MyContext = null;

        ListOfNameValueType listOfNameValue = new ListOfNameValueType();
        NameValueType tmpNameValue = new NameValueType();

        try{
            MyContext = TypeUtil.addRoleOnContext(getContextFromRequest(), 0);
        } catch (Exception e) {
        	throw e;
        }

        try {

            StringList selectable = new StringList();
            selectable.addElement("current");

            for (int i = 0; i < userNames.length; i++) {
                MapList persons = DomainObject.findObjects(MyContext, "Person", userNames[i], Vault, "*", "*", "", true, selectable);
                if (!persons.isEmpty()) {
                    String state = (String) persons.get(0).get("current");
                    tmpNameValue = new NameValueType();
                    tmpNameValue.setName(userNames[i]);
                    tmpNameValue.setValue(state);
                    listOfNameValue.addNameValueToList(tmpNameValue);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

        // Counts the names that had at least one match, whatever their state; for example, three
        // names of which one is unknown give 2.
        return listOfNameValue.size();

    }
}
