package com.calnera.vplm.posbusinessmodel;

import com.lanvebex.infra.cloud.CloudOptions;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.List;
import matrix.util.MatrixException;
import matrix.util.StringItr;
import matrix.util.StringList;

public class GroupProxy extends People {
	protected static final String INVALID_GROUP_DEFINITION_URI = "The Group Definition URI is invalid";

	protected static final String INVALID_GROUP_DEFINITION = "The Group Definition is invalid";

	protected static final String NOT_GROUP_FOUND = "Group is not found for provided Group URI: ";

	protected static final String FAILED_GROUP_INSTANTIATION = "Failure in Group instantiation for provided Group URI: ";

	protected static final String FAILED_GROUP_DEF_RETRIEVAL = "Failure in Group information retrieval";

	protected static final String NO_GROUP_URIS_FOUND = "No Group URIs specified.";

	protected static final String PERSON_NOT_FOUND = "Non existing Person";

	protected static final String CONTEXT_POP_FAILED = "Context popping failed";
	
	protected static final String INVALID_PNOPROJECT = "PnOProject is not valid";

	public static String SELECT_INDIRECT_SECURITY_CONTEXT = "from[" + RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT + "].to.name";

	public static String ATTR_GROUP_URI = "attribute[" + ATTRIBUTE_GROUP_URI + "]";

	public static String SELECT_ATTR_GROUP_URI = ATTR_GROUP_URI;

	public static String BAD_CHARACTERS_IN_URI = "['\"\\\\]";

	public static String RESOURCE_URI_TEMPLATE = "<" + "uuid" + ":%1>";

	private static final Map _init_where_clause_ = new HashMap();

	private static final Map _more_where_clause_ = new HashMap();

	// Initial "matchlist" clause per selectable, and the continuation used once a matchlist is full
	static {
		// The initial clause holds an empty value list between the two single quotes;
		// buildWhereClause inserts values right after the first quote. Each template must keep
		// exactly one quote before the list, or the insertion index lands in the wrong place.
		_init_where_clause_.put(SELECT_ATTR_GROUP_URI, "(" + ATTR_GROUP_URI + " matchlist const '' ',')");
		// Inserted once a list holds _MAX_VALUES_IN_MATCHLIST_ values: it closes the current list
		// with its separator argument, then opens a new OR'ed matchlist whose values follow the
		// trailing quote. With 300 values the result is one list of 256 and one of 44.
		_more_where_clause_.put(SELECT_ATTR_GROUP_URI, "' ',' OR " + ATTR_GROUP_URI + " matchlist const '");
		_init_where_clause_.put(SELECT_INDIRECT_SECURITY_CONTEXT,
				"(" + SELECT_INDIRECT_SECURITY_CONTEXT + " matchlist const '' ',')");
		_more_where_clause_.put(SELECT_INDIRECT_SECURITY_CONTEXT,
				"' ',' OR " + SELECT_INDIRECT_SECURITY_CONTEXT + " matchlist const '");
	}

	/**
	 * Default constructor
	 */
	public GroupProxy() {
	}

	/**
	 * Constructor, the object will be set from the Business Object.
	 *
	 * @param obj
	 */
	public GroupProxy(BusinessObject obj) {
		super(obj);
	}

	/**
	 * Constructor with parameter
	 *
	 * @param objectId
	 * @exception Exception
	 */
	public GroupProxy(String objectId) throws Exception {
		super(objectId);
	}

	/**
	 * Returns the Group Proxy type in cloud mode, otherwise the Group type.
	 */
	public static String getGroupTypeBasedOnEnv() {
		String ss_group = PeopleConstants.TYPE_GROUP;
		int i = 0;
		// i is always 0, so only the cloud mode check decides the type.
		if (i == 0) {
			if (CloudOptions.isCloudMode()){
				ss_group = PeopleConstants.TYPE_GROUP_PROXY;
			}

		}

		return ss_group;
	}

	private static final int _MAX_VALUES_IN_MATCHLIST_ = 256;

	/**
	 * Escapes the characters matched by <code>BAD_CHARACTERS_IN_URI</code>
	 * (single quote, double quote and backslash) by inserting a backslash in front of
	 * each occurrence.
	 *
	 * For example : <br>
	 * 1.- Original URI : <code>'</code><br>
	 * 2.- Result : <code>\'</code><br>
	 *
	 * @param theURIs list of URIs.
	 *
	 * @return updated list of URIs or <code>null</code> in case of errors.
	 */
	private static StringList escapingTheURIs(StringList theURIs) {
		Matcher matcher;
		String URI;
		Pattern pattern;
		StringBuffer insert;

		StringList result = new StringList();

		for (Iterator uriItr = theURIs.iterator(); uriItr.hasNext(); ) {
			URI = (String) uriItr.next();
			// loop through "theURIs" and add a backslash in front of each ' and "
			insert = new StringBuffer(URI);

			pattern = Pattern.compile(BAD_CHARACTERS_IN_URI);
			matcher = pattern.matcher(URI);
			if (matcher != null) {
				int replaced = 0;
				while(matcher.find()) {
					int length = matcher.start();
					if (length < 0) break;
					// Each earlier backslash shifts the positions in the buffer by one, so the
					// match offset in the original string is corrected by the count inserted so
					// far. For a'b"c, the matches at 1 and 3 become inserts at 1 and 4, giving
					// a\'b\"c.
					insert.insert(length + replaced, "\\");
					replaced++;
				}
			}
			result.addElement(insert.toString());
		}

		// The loop adds exactly one entry per input, so the sizes always match and null is not
		// returned here. A null element in theURIs throws in the StringBuffer constructor.
		return ((theURIs.size() == result.size()) ? result : null);
	}

	/**
	 * Build a " matchlist const " clause to query objects by the selectable
	 * <code>selectURI</code>.
	 *
	 * The URIs are escaped if the SELECT_ATTR_GROUP_URI expression is used.
	 *
	 * @param selectURI MQL selectable expression, one of:<br>
	 * <code>SELECT_ATTR_GROUP_URI, SELECT_INDIRECT_SECURITY_CONTEXT</code>
	 * @param theURIs the list of values to match against <code>selectURI</code>
	 * @return The " matchlist const " clause or <code>empty</code> if no value was added
	 */
	public static String buildWhereClause(String selectURI, StringList theURIs) {
		StringBuilder clause;

		// Only Group URIs are escaped; security context names are inserted as given. If escaping
		// fails, the unescaped list is used.
		if (  selectURI.equals(SELECT_ATTR_GROUP_URI) ) {
			StringList escaped = escapingTheURIs(theURIs);
			if (escaped != null) theURIs = escaped;
		}

		String initClause=(String)_init_where_clause_.get(selectURI);
		int length=initClause.length();
		// Points just after the first single quote, where the empty value list begins. Every later
		// insertion moves this index forward by the length inserted.
		int index=initClause.indexOf("'")+1; //place just after the single quote
		clause=new StringBuilder(initClause);

		//next values are added after that places
		int count = 0;

		String val;
		String insert;

		for (StringItr valItr = new StringItr(theURIs); valItr.next();) {
			val = valItr.obj();

			if (val != null) {
				val = val.trim();
				//ignore empty, wild card and values containing the separator
				if (val.length() != 0 && !val.equals("*")) {
					// A value containing a comma would be split by the ',' separator of the
					// matchlist, so it is skipped rather than matched as two values.
					if (val.indexOf(",") < 0) {
						if (count>0) {
							// Every 256th value starts a new matchlist instead of adding a comma,
							// so no single list holds more than _MAX_VALUES_IN_MATCHLIST_ values.
							if ((count % _MAX_VALUES_IN_MATCHLIST_) == 0) {
								insert=(String)_more_where_clause_.get(selectURI);
								clause.insert(index,insert);
								index+=insert.length();
							} else {
								//if not first need to add value separator
								clause.insert(index,",");
								index+=1;
							}
						}
						clause.insert(index, val);
						index+=val.length();
						count++;
					}
				}
			}
		}

		// If nothing was inserted, the clause still equals the template, so an empty string is
		// returned instead of a clause that matches nothing. Callers then pass "" as the where
		// clause.
		return (clause.length() == length) ? "" : clause.toString();

	}

	/**
	 * Retrieves the Group Title.
	 *
	 * @param context
	 *            Matrix Context.
	 * @return The Group Title
	 * @throws FrameworkException
	 */
	public String getGroupTitle(Context context) throws FrameworkException {
		return getAttributeValue(context, ATTRIBUTE_TITLE);
	}

	/**
	 * Sets the Group Title.
	 *
	 * @param context
	 *            Matrix Context.
	 * @param groupTitle
	 *            New Group Title. If <code>null</code> is passed, the Group
	 *            Title is set to empty string
	 * @throws FrameworkException
	 */
	public void setGroupTitle(Context context, String groupTitle)
			throws FrameworkException {
		if (groupTitle == null) {
			groupTitle = "";
		}

		setAttributeValue(context, ATTRIBUTE_TITLE, groupTitle);
	}

	/**
	 * Retrieves the Group Description.
	 *
	 * @param context
	 *            Matrix Context.
	 * @return The Group Description
	 * @throws FrameworkException
	 */
	public String getGroupDescription(Context context)
			throws FrameworkException {
		return getDescription(context);
	}

	/**
	 * Sets the Group Description.
	 *
	 * @param context
	 *            Matrix Context.
	 * @param groupDescription
	 *            New Group Description. If <code>null</code> is passed, the
	 *            Group Description is set to empty string
	 * @throws FrameworkException
	 */
	public void setGroupDescription(Context context, String groupDescription)
			throws FrameworkException {
		if (groupDescription == null) {
			groupDescription = "";
		}

		setDescription(context, groupDescription);
	}

	/**
	 * Retrieves the Group URI.
	 *
	 * @param context
	 *            Matrix Context.
	 * @return The Group URI
	 * @throws FrameworkException
	 */
	public String getGroupUri(Context context) throws FrameworkException {
		return getAttributeValue(context, ATTRIBUTE_GROUP_URI);
	}

	/**
	 * Retrieves the Group CESTAMP.
	 *
	 * @param context
	 *            Matrix Context.
	 * @return The Group CESTAMP
	 * @throws FrameworkException
	 */
	public String getGroupCESTAMP(Context context) throws FrameworkException {
		return getAttributeValue(context, ATTRIBUTE_GROUP_CESTAMP);
	}

	/**
	 * Sets the Group CESTAMP.
	 *
	 * @param context
	 *            Matrix Context.
	 * @param groupCESTAMP
	 *            New Group CESTAMP. If <code>null</code> is passed,the Group
	 *            CESTAMP is set to empty string
	 * @throws FrameworkException
	 */
	public void setGroupCESTAMP(Context context, String groupCESTAMP)
			throws FrameworkException {
		if (groupCESTAMP == null) {
			groupCESTAMP = "";
		}

		setAttributeValue(context, ATTRIBUTE_GROUP_CESTAMP, groupCESTAMP);
	}

	/**
	 * Creates the Group
	 *
	 * @param context Matrix Context.
	 * @param defaultUri Group URI used if none is given in attributesMap
	 * @param defaultName Not used
	 * @param defaultVault Vault value; if empty the default vault is used
	 * @param attributesMap  Map of attribute name and attribute value
	 * In the map we have to pass owner(who is going to own group) info as attribute.
	 * @throws FrameworkException
	 */
	public void create(Context context, String defaultUri,
			String defaultName, String defaultVault, Map attributesMap)
					throws FrameworkException {

		String type = getGroupTypeBasedOnEnv();
		String groupUri = "";
		if (attributesMap != null) {
			if(attributesMap.containsKey(ATTRIBUTE_GROUP_URI)){
				groupUri = (String) attributesMap.get(ATTRIBUTE_GROUP_URI);
			}
		}
		if (groupUri == null || groupUri.isEmpty()) {
			groupUri = defaultUri;
		}

		// Group proxies need an explicit URI from the map or defaultUri. Plain groups fall back to
		// a generated "<uuid:...>" URI.
		if (type.equals(PeopleConstants.TYPE_GROUP_PROXY)) {
			if (groupUri == null || groupUri.isEmpty()) {
				throw new FrameworkException(INVALID_GROUP_DEFINITION_URI);
			}
		}
		if (groupUri == null || groupUri.isEmpty()) {
			// A lower-case random UUID replaces %1. The result already has angle brackets, so
			// getRDFCompatibleGroupURI keeps it unchanged.
			groupUri = RESOURCE_URI_TEMPLATE.replace("%1",UUID.randomUUID().toString().toLowerCase(Locale.ENGLISH));
		}

		String owner = null;

		// Verifying Group owner
		if(type.equals(PeopleConstants.TYPE_GROUP_PROXY)){
			if(attributesMap == null){
				throw new FrameworkException(INVALID_GROUP_DEFINITION);
			}
			//1. Check owner specified or not
			owner = (String) attributesMap.get("owner");
			if(owner == null || owner.isEmpty()){
				throw new FrameworkException(INVALID_GROUP_DEFINITION);
			}
		} else if(type.equals(PeopleConstants.TYPE_GROUP)){
			// For any other type, owner stays null and the owner is still set with that value.
			owner = context.getUser();
		}

		// The owner is set separately, it is not an attribute
		if (attributesMap != null && attributesMap.containsKey("owner")) {
			attributesMap.remove("owner");
		}

		boolean newTransaction = false;
		String vault = defaultVault;
		String policy = PeopleConstants.POLICY_GROUP_PROXY;
		String name = null;

		if ((vault == null) || (vault.length() == 0)) {
			vault = VAULT;
		}

		// Get RDF Compatible URI, throws if a URI is malformed.
		StringList uriList = new StringList();
		uriList.add(groupUri);
		uriList = getRDFCompatibleGroupURI(uriList);
		groupUri = uriList.firstElement();

		// Fill the attributes
		Map attributes = new HashMap();

		if (attributesMap != null) {
			attributes.putAll(attributesMap);
		}
		attributes.put(ATTRIBUTE_GROUP_URI, groupUri);

		// Check for existence of the group
		if (doesGroupExist(context, groupUri)) {
			throw new FrameworkException("Object not unique: " + groupUri);
		}

		// Create the group
		PLMSecurityManager plmSecurityManager = new PLMSecurityManager(context);

		try {

			// Creation, attribute setting and the owner change all run under the user agent
			// context. The finally block pops it even when creation fails.
			plmSecurityManager.pushUserAgentContext();

			try {
				// A transaction is started and committed here only if the caller has none.
				// Otherwise the caller's transaction is left to commit or abort.
				if (ContextUtil.isTransactionActive(context) == false) {
					newTransaction = true;
				}

				if (newTransaction == true) {
					ContextUtil.startTransaction(context, true);
				}

				createObject(context, type, name, null, policy, vault);

				setAttributeValues(context, attributes);

				if (newTransaction) {
					ContextUtil.commitTransaction(context);
				}

			} catch (Exception ex) {
				if (newTransaction) {
					ContextUtil.abortTransaction(context);
				}

				throw new FrameworkException(ex);
			}

			//Modify Group to set owner info.
			String busId = getId(context);
			// The owner is set after the transaction commits, so a failure here leaves the group
			// created with its default owner.
			MqlUtil.mqlCommand(context, false, "modify bus $1 owner \"$2\"", false, busId, owner);
		} catch (MatrixException ex) {
			throw new FrameworkException(ex);
		} finally {
			try {
				plmSecurityManager.popUserAgentContext();
			} catch (MatrixException ex) {
				// A failed pop replaces any exception already in flight from the try block.
				throw new FrameworkException(CONTEXT_POP_FAILED);
			}
		}
	}

	/**
	 * Deletes the Group
	 *
	 * @param context  Matrix Context.
	 *
	 * @throws FrameworkException
	 */
	public void delete(Context context) throws FrameworkException {

		try {
			deleteObject(context);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}

	/**
	 * Checks if a Group object with the provided Group URI exists
	 *
	 * @param context Matrix Context.
	 * @param groupUri  Group URI
	 *
	 * @return  true if a group exists, otherwise it returns false
	 *
	 * @throws FrameworkException
	 */
	public static boolean doesGroupExist(Context context, String groupUri)
			throws FrameworkException {
		boolean exists = false;

		MapList groupObjects = null;
		if ((groupUri != null) && (groupUri.length() != 0)) {
			// Get RDF Compatible URI, throws if a URI is malformed.
			StringList uriList = new StringList();
			uriList.addElement(groupUri);
			uriList = getRDFCompatibleGroupURI(uriList);

			// Build where clause Group URI
			String where = buildWhereClause(SELECT_ATTR_GROUP_URI, uriList);
			// Escaping adds backslashes, so the query must be prefixed with "escape" for them to
			// be read as escapes and not as literal characters.
			if (GroupProxy.isEscapeEnabledExpression(where))
				where = "escape " + where;
			if (!where.isEmpty())
				groupObjects = getGroups(context, new StringList("id"), where);

			if ((groupObjects != null) && (groupObjects.size() > 0)) {
				exists = true;
			}
		}

		return exists;
	}

	/**
	 * Retrieves the Group object with the provided Group URI
	 *
	 * @param context
	 *            Matrix Context.
	 * @param groupUri
	 *            Group URI
	 *
	 * @return GroupProxy object of retrieved the matching Group object.
	 *
	 * @throws FrameworkException
	 */
	public static GroupProxy getGroup(Context context, String groupUri)
			throws FrameworkException {
		GroupProxy group = null;
		if (groupUri != null && !groupUri.isEmpty()) {

			// Get RDF Compatible URI, throws if a URI is malformed.
			StringList uriList = new StringList();
			uriList.addElement(groupUri);
			uriList = getRDFCompatibleGroupURI(uriList);

			// Build where clause Group URI
			String where = buildWhereClause(SELECT_ATTR_GROUP_URI, uriList);
			if (GroupProxy.isEscapeEnabledExpression(where))
				where = "escape " + where;

			// Get one and only one Group that matches GroupURI
			MapList groupObjects = where.isEmpty() ? null : getGroups(context, new StringList("id"), where);
			// Zero or several matches are both reported as not found, so a URI held by more than
			// one group never resolves to a group.
			if (groupObjects != null && groupObjects.size() == 1) {

				Map groupObject = groupObjects.get(0);
				if (groupObject == null) {
					throw new FrameworkException(NOT_GROUP_FOUND + groupUri);
				}
				String obj_id = (String) groupObject.get("id");

				try {
					group = new GroupProxy(obj_id);
				} catch (Exception ex) {
					throw new FrameworkException(FAILED_GROUP_INSTANTIATION + groupUri);
				}

				if (group != null){
					group.openObject(context);
				}
			} else {
				throw new FrameworkException(NOT_GROUP_FOUND + groupUri);
			}

		}

		return group;
	}

	/**
	 * Retrieves the Groups based on provided Where Clause (optional).
	 *
	 * @param context
	 *            Matrix Context.
	 * @param selects
	 *            List of selectable expressions for the Group objects
	 * @param where
	 *            Where clause (optional), if <code>null</code>, no where clause
	 *            will be used
	 *
	 * @return valid Group objects MapList matching the where clause else returns null.
	 *
	 * @throws FrameworkException
	 */
	public static MapList getGroups(Context context, StringList selects,
			String where) throws FrameworkException {
		String type = GroupProxy.getGroupTypeBasedOnEnv();
		return getObjects(context, type, null, selects, where);
	}

	/**
	 * Get the Security Contexts assigned to a group.
	 *
	 * @param context Matrix Context.
	 * @param where Where clause for Security Contexts (optional), if
	 *            <code>null</code>, no where clause will be used
	 * @param selects List of selectables for Security Context objects
	 * @param relWhere String which contains expression for rel attributes
	 *            (optional)
	 * @return assigned Security contexts
	 * @throws FrameworkException
	 */
	public MapList getAssignedSecurityContexts(Context context, String where,
			StringList selects, String relWhere) throws FrameworkException {
		MapList assignedSC = getChildObjects(context, this,
				RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT,
				TYPE_SECURITY_CONTEXT, where, 1, selects, relWhere);
		return assignedSC;
	}

	/**
	 * Assigns the provided Security Contexts to a group.
	 *
	 * @param context Matrix Context.
	 * @param securityContextIds List of ids of Security Contexts
	 *
	 * @throws FrameworkException
	 */
	public void assignSecurityContexts(Context context,
			StringList securityContextIds) throws FrameworkException {

		addChildObjects(context, this,
				RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT,
				TYPE_SECURITY_CONTEXT, securityContextIds, null);
	}

	/**
	 * Unassigns the provided Security Contexts from a group.
	 *
	 * @param context Matrix Context.
	 * @param securityContextIds List of ids of Security Contexts
	 *
	 * @throws FrameworkException
	 */
	public void unassignSecurityContexts(Context context,
			StringList securityContextIds) throws FrameworkException {

		removeChildObjects(context, this,
				RELATIONSHIP_GROUP_ASSIGNED_SECURITY_CONTEXT,
				TYPE_SECURITY_CONTEXT, securityContextIds);
	}

	/**
	 * Retrieves the Persons who are members of the group.
	 *
	 * @param context Matrix Context.
	 * @param where Where clause for Group Members (optional), if
	 *            <code>null</code>, no where clause will be used
	 * @param selects List of selectables for Group Members object
	 * @param relWhere String which contains expression for rel attributes
	 *            (optional)
	 *
	 * @return Member Persons of Group
	 *
	 * @throws FrameworkException
	 */
	public MapList getGroupMembers(Context context, String where,
			StringList selects, String relWhere) throws FrameworkException {
		MapList memberPersons = getChildObjects(context, this,
				RELATIONSHIP_GROUP_MEMBER, TYPE_PERSON, where, 1, selects,
				relWhere);
		return memberPersons;
	}

	/**
	 * Assigns the provided Persons to a group.
	 *
	 * @param context Matrix Context.
	 * @param memberIds List of ids of Persons
	 *
	 * @throws FrameworkException
	 */
	public void addGroupMembers(Context context, StringList memberIds)
			throws FrameworkException {
		addChildObjects(context, this, RELATIONSHIP_GROUP_MEMBER, TYPE_PERSON,
				memberIds, null);
	}

	/**
	 * Unassigns the provided Persons from a group.
	 *
	 * @param context Matrix Context.
	 * @param memberIds List of ids of Persons
	 *
	 * @throws FrameworkException
	 */
	public void removeGroupMembers(Context context, StringList memberIds)
			throws FrameworkException {
		removeChildObjects(context, this, RELATIONSHIP_GROUP_MEMBER,
				TYPE_PERSON, memberIds);
	}

	/**
	 *  Check if the where clause includes the escaping
	 *	character.
	 *
	 *  @param where clause
	 *
	 *  @return true, if where contains escaping character
	 */
	public static boolean isEscapeEnabledExpression(String where) {
		// Any backslash counts, whether escapeURIs added it or it was already in the input.
		if (where != null && !where.isEmpty() && (where.indexOf("\\") >= 0)) {
			return true;
		}

		return false;
	}


	/**
	 * Add the specified Person as a member to a group.
	 *
	 * @param context Matrix Context.
	 * @param person Person
	 * @param groupUris List of Group URIs
	 * @throws FrameworkException
	 */
	public static void addPersonToGroups(Context context, Person person,
			StringList groupUris) throws FrameworkException {
		String groupType = getGroupTypeBasedOnEnv();
		if (groupUris == null || groupUris.size() == 0) {
			throw new FrameworkException(NO_GROUP_URIS_FOUND);
		}

		// Get RDF Compatible URI, throws if a URI is malformed.
		groupUris = getRDFCompatibleGroupURI(groupUris);

		//Check if Person exists or not.
		boolean personFound = ((person != null) && (Person.doesPersonExists(context, person.getInfo(context,"name"))));

		if (!personFound) {
			throw new FrameworkException(PERSON_NOT_FOUND);
		}

		StringList busSelect = new StringList("name");
		String where = buildWhereClause(SELECT_ATTR_GROUP_URI, groupUris);
		if (GroupProxy.isEscapeEnabledExpression(where)){
			where = "escape " + where;
		}
		MapList groupUrisList = getGroups(context, busSelect, where);
		busSelect.clear();

		String groupName;
		Map groupData;

		// URIs that match no group are silently ignored. Only a null row or a missing name is
		// treated as an error.
		if (!where.isEmpty() && groupUrisList != null && groupUrisList.size() > 0) {
			for (Iterator groupItr = groupUrisList.iterator(); groupItr
					.hasNext();) {
				groupData = (Map) groupItr.next();
				if (groupData != null) {
					groupName = (String) groupData.get("name");
				} else {
					throw new FrameworkException(NOT_GROUP_FOUND);
				}

				if (groupName != null && !groupName.isEmpty()) {
					// Duplicate group names are dropped, so each group gets one membership change
					// even when several URIs match it.
					if (!busSelect.contains(groupName)) {
						busSelect.add((String) groupData.get("name"));
					}
				} else {
					throw new FrameworkException(FAILED_GROUP_DEF_RETRIEVAL);
				}
			}
		}

		if (busSelect != null && busSelect.size() > 0) {
			addParentObjects(context, person, RELATIONSHIP_GROUP_MEMBER, groupType, busSelect);
		}

	}

	/**
	 * Remove the specified Person as a member from a group.
	 *
	 * @param context Matrix Context.
	 * @param person Person
	 * @param groupUris List of Group URIs
	 * @throws FrameworkException
	 */

	public static void removePersonFromGroups(Context context, Person person,
			StringList groupUris) throws FrameworkException {
		String groupType = getGroupTypeBasedOnEnv();
		if (groupUris == null || groupUris.size() == 0) {
			throw new FrameworkException(NO_GROUP_URIS_FOUND);
		}

		// Get RDF Compatible URI, throws if a URI is malformed.
		groupUris = getRDFCompatibleGroupURI(groupUris);

		//Check if Person exists or not.
		boolean personFound = ((person != null) && (Person.doesPersonExists(context, person.getInfo(context,"name"))));

		if (!personFound) {
			throw new FrameworkException(PERSON_NOT_FOUND);
		}

		StringList busSelect = new StringList("name");
		String where = buildWhereClause(SELECT_ATTR_GROUP_URI, groupUris);
		if (GroupProxy.isEscapeEnabledExpression(where)){
			where = "escape " + where;
		}
		MapList groupUrisList = getGroups(context, busSelect, where);
		busSelect.clear();

		String groupName;
		Map groupData;

		if (!where.isEmpty() && groupUrisList != null && groupUrisList.size() > 0) {
			for (Iterator groupItr = groupUrisList.iterator(); groupItr
					.hasNext();) {
				groupData = (Map) groupItr.next();
				if (groupData != null) {
					groupName = (String) groupData.get("name");
				} else {
					throw new FrameworkException(NOT_GROUP_FOUND);
				}

				// Same matching and deduplication rules as addPersonToGroups; URIs with no
				// matching group are ignored.
				if (groupName != null && !groupName.isEmpty()) {
					if (!busSelect.contains(groupName)) {
						busSelect.add((String) groupData.get("name"));
					}
				} else {
					throw new FrameworkException(FAILED_GROUP_DEF_RETRIEVAL);
				}
			}
		}

		if (busSelect != null && busSelect.size() > 0) {
			removeParentObjects(context, person, RELATIONSHIP_GROUP_MEMBER, groupType, busSelect);
		}
	}

	/**
	 * Retrieves the groups object of which specified person is a member
	 *
	 * @param context Matrix Context.
	 * @param person Person
	 * @param selects List of selectables for Group objects
	 * @param relWhere String which contains expression for rel attributes
	 *            (optional)
	 *
	 * @return Group objects of which specified person is a member
	 *
	 * @throws FrameworkException
	 */
	public static MapList getGroupsForPerson(Context context, Person person,
			StringList selects, String relWhere) throws FrameworkException {
		String groupType = getGroupTypeBasedOnEnv();
		String groupUriSelect = ATTR_GROUP_URI;
		MapList groupList = new MapList();
		boolean refresh = true;
		String whereExpression = null;
		StringList busSelect = new StringList();

		//Check if Person exists or not.
		boolean personFound = ((person != null) && (Person.doesPersonExists(context, person.getInfo(context,"name"))));

		if (!personFound) {
			throw new FrameworkException(PERSON_NOT_FOUND);
		}

		if (selects != null && selects.size() > 0) {
			busSelect.addAll((List) selects);
		}

		// "id" is always selected because deduplication relies on it, and the URI is always
		// selected so callers can read it. Both stay in the returned maps even if the caller did
		// not ask for them.
		if (!busSelect.contains("id")) {
			busSelect.addElement("id");
		}

		if (!busSelect.contains(groupUriSelect)) {
			busSelect.addElement(groupUriSelect);
		}

		MapList groupUrisList = getParentObjects(context, person, RELATIONSHIP_GROUP_MEMBER,
				groupType, whereExpression, refresh ? 1 : 0, busSelect, relWhere);

		if (groupUrisList != null && groupUrisList.size() > 0) {
			String id;
			Map busData;
			busSelect.clear();
			for (Iterator busItr = groupUrisList.iterator(); busItr.hasNext();) {
				busData = (Map) busItr.next();
				if (busData == null)
					continue;

				id = (String) busData.get("id");

				// Rows with no id, and repeated ids, for example from several membership
				// relationships, are left out. Only the first row per group is kept.
				if (id != null && !id.isEmpty() && !busSelect.contains(id)) {
					busSelect.add(id);
					groupList.add(busData);
				}
			}
		}

		return groupList;
	}


	/**
	 * Process the RDF Compatible URIs.
	 *
	 * @param topLevelGroupUris
	 *            List of Group URIs
	 * @return StringList of RDF Compatible URIs
	 * @throws FrameworkException
	 */
	public static StringList getRDFCompatibleGroupURI(StringList topLevelGroupUris)throws FrameworkException {
		StringList outputRDFGroupsURI = new StringList();
		String topLevelGroupUri = null;

		for (Iterator uriItr = topLevelGroupUris.iterator(); uriItr.hasNext();) {
			topLevelGroupUri = (String) uriItr.next();

			//add "<" and ">" in URIs
			StringBuffer rdfGroupUri = new StringBuffer("<");

			// A URI is kept as is when it already has both brackets, and wrapped when it has
			// neither. A URI with only one bracket is dropped, which makes the size check below
			// throw. For example, "g1" becomes "<g1>", and "<g1" is rejected.
			if (topLevelGroupUri.startsWith("<") && topLevelGroupUri.endsWith(">")) {
				outputRDFGroupsURI.add(topLevelGroupUri);
			} else if (!topLevelGroupUri.startsWith("<") && !topLevelGroupUri.endsWith(">")) {
				rdfGroupUri.append(topLevelGroupUri).append(">");
				outputRDFGroupsURI.add(rdfGroupUri.toString());
			}
		}

		// Throws for any half-bracketed URI so callers never query with a partly converted list.
		if (topLevelGroupUris.size() != outputRDFGroupsURI.size()) {
			throw new FrameworkException("Failed to process group URIs into RDF format");
		}
		return outputRDFGroupsURI;
	}

}
