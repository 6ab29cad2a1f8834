package com.calnera.vplm.teamengineering.security;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.StringList;

/**
 * The <code>TEEngineChecker</code> class acts as a base class for all security checker classes
 */

public class TEEngineChecker {
    private static final String MX_LOGGED_IN_USER_NAME = "MX_LOGGED_IN_USER_NAME";
	private static final String _empty_str  = "";
	private static final String PRINT_CMD  = "print expression $1 select $2 dump";
	private static final String VALUE = "value";
	
	protected Map<String, TEEngineObject>  _objects  = null;
	protected Map<String, TEEnginePolicy>  _policies = new HashMap<String, TEEnginePolicy>();
	protected Map<String, TEEngineUsers>   _users    = new HashMap<String, TEEngineUsers>();
	
	/**
	 * Set plugin objects
	 * 
	 * @param context the Matrix <code>Context</code> object
	 * @param objects the Map of TEEngineObject objects to to be checked
	 */
	public void setObjects( Context context, Map<String, TEEngineObject> objects) throws Exception {
		
		// The map is kept by reference. A null map throws NullPointerException on the next line.
		_objects = objects;
		
		// get the object from the map
		Iterator it = _objects.entrySet().iterator();
		
		while (it.hasNext()) {
			 Map.Entry pairs = (Map.Entry)it.next();
			 TEEngineObject obj = (TEEngineObject) pairs.getValue();
			
			 // add the policies if they don't exist
			 if (obj.getSelectables().getSelectData( TEEngineSelectables.POLICY_SELECTABLE ) != null)
				 if (_policies.get( obj.getSelectables().getSelectData( TEEngineSelectables.POLICY_SELECTABLE )) == null)
					 _policies.put( obj.getSelectables().getSelectData( TEEngineSelectables.POLICY_SELECTABLE ), new TEEnginePolicy( context, obj.getSelectables().getSelectData( TEEngineSelectables.POLICY_SELECTABLE )));
		}
	}
	
	/**
	 * return plugin objects
	 * 
	 */
	public Map<String, TEEngineObject> getObjects() throws Exception {
		return _objects;
	}
	
	/**
	 * Set plugin users list
	 * 
	 * @param context the Matrix <code>Context</code> object
	 * @param user    the <code>String</code> user name to be added to the map of users
	 */
	public void setUsers( Context context, List<String> user ) throws Exception {

		// Replaces the user map on every call. Duplicate names in the list produce a single entry.
		_users.clear();
		
		Iterator it = user.iterator();
		while (it.hasNext()) {
			String u = (String) it.next();
			if (_users.get(u) == null)
				_users.put(u, new TEEngineUsers( context, u ));
		}
	}

	/**
	 * Set Active User from context. associates with "CurrentLoginUser".
	 * 
	 * @param context the Matrix <code>Context</code> object
	 */
	public void setActiveUser( Context context ) throws Exception {

		_users.clear();
		
		// For "User Agent" the real user is read from the global environment variable, so checks
		// apply to the logged-in person.
		String activeUser = context.getUser();
		if ("User Agent".equalsIgnoreCase(activeUser)) {
            MQLCommand mqlCmd = new MQLCommand();
            mqlCmd.executeCommand(context, "get env global $1", new String[] {MX_LOGGED_IN_USER_NAME});
            activeUser = mqlCmd.getResult().trim();
        }
		
		// The map key is the resolved user name. The TEEngineUsers entry, however, is always built
		// from the name "CurrentLoginUser".
		if (_users.get(activeUser) == null)
			_users.put(activeUser, new TEEngineUsers( context, "CurrentLoginUser" ));
	}
	
	/**
	 * Set an enriched list of selectables for Objects
	 * 
	 * @param context    the Matrix <code>Context</code> object
	 * @param selectables the <code>StringList</code> of user-defined selectables
	 */
	public void enrichSelectablesForObjects( Context context, StringList selectables) {
		
		// Adding selectables to a null list fills a new local list that the caller never sees.
		// Only a non-null list passed in is changed.
		if (selectables == null)
			selectables = new StringList();
		
		// The selectables added below are the ones other classes read through getSelectData. Each
		// is appended only when it is absent.
		if (! selectables.contains( TEEngineSelectables.PHYSICALID_SELECTABLE ))
			selectables.add(TEEngineSelectables.PHYSICALID_SELECTABLE);

		if (! selectables.contains( TEEngineSelectables.ID_SELECTABLE ))
			selectables.add(TEEngineSelectables.ID_SELECTABLE);

		if (! selectables.contains( TEEngineSelectables.TYPE_SELECTABLE ))
			selectables.add(TEEngineSelectables.TYPE_SELECTABLE);

		if (! selectables.contains( TEEngineSelectables.OWNER_SELECTABLE ))
			selectables.add(TEEngineSelectables.OWNER_SELECTABLE);

		if (! selectables.contains( TEEngineSelectables.PROJECT_SELECTABLE ))
			selectables.add(TEEngineSelectables.PROJECT_SELECTABLE);

		if (! selectables.contains( TEEngineSelectables.ORGANIZATION_SELECTABLE ))
			selectables.add(TEEngineSelectables.ORGANIZATION_SELECTABLE);

		if (! selectables.contains( TEEngineSelectables.KINDOF_PLMENTITY_SELECTABLE ))
			selectables.add(TEEngineSelectables.KINDOF_PLMENTITY_SELECTABLE);
		
		if (! selectables.contains( TEEngineSelectables.RESERVED_BY_SELECTABLE ))
			selectables.add(TEEngineSelectables.RESERVED_BY_SELECTABLE);

		if (! selectables.contains( TEEngineSelectables.POLICY_SELECTABLE ))
			selectables.add(TEEngineSelectables.POLICY_SELECTABLE);
		
		if (! selectables.contains( TEEngineSelectables.INTERFACE_NAME_SELECTABLE ))
			selectables.add(TEEngineSelectables.INTERFACE_NAME_SELECTABLE);
		
		if (! selectables.contains( TEEngineSelectables.CURRENT_SELECTABLE ))
			selectables.add(TEEngineSelectables.CURRENT_SELECTABLE);
		
		if (! selectables.contains( TEEngineSelectables.MIB_SELECTABLE ))
			selectables.add(TEEngineSelectables.MIB_SELECTABLE);
	}
	
	/**
	 * Get VPLMStrictOrgOwnership attribute value from Policies
	 * 
	 * @param context    the Matrix <code>Context</code> object
	 * @param interfaceName  the <code>String</code> associated with collaboration type (PLMCoreRepReference, Resource, AdminResource)
	 */
	public String getStrictOrgOwnershipValueFromPolicy( Context context, String interfaceName) 
			throws Exception {
		
		String result = "";
		
		try {
			String forcedCumulMode = "VPLMStrictOrgOwnership";
			// An empty name reads the plain expression. For example, "Resource" reads
			// "VPLMStrictOrgOwnership_Resource", and "AdminResource" reads the same expression. A
			// null interfaceName passes this test and produces the suffix "null".
			if (! _empty_str.equals(interfaceName)) {
				if ("AdminResource".equals(interfaceName))
					interfaceName = "Resource";
				forcedCumulMode = "VPLMStrictOrgOwnership_" + interfaceName;
			}

			MQLCommand mqlCmd = new MQLCommand();
			mqlCmd.executeCommand(context, PRINT_CMD, new String[] {forcedCumulMode, VALUE});
			result = mqlCmd.getResult().trim();
		} catch (Exception e) {
			// Any MQL failure reports "true", so a missing expression behaves as strict ownership.
			result = "true";
		}
		
		return result;
	}
}
