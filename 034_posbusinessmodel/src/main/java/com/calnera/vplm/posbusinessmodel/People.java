/*
 * Manages people-related business objects in the database: it creates them with a uniqueness
 * check, sets validated attributes, and links or unlinks related objects. Lookups go through
 * buildWhereClause, which turns a list of names or ids into matchlist where clauses. getObjectIds
 * runs such a clause to map names to ids, and addObjects, removeObjects and setParentObject use
 * that mapping before connecting, disconnecting or checking for cycles. The parent and child
 * wrappers differ only in the direction flag they pass down. create and addObjects start a
 * transaction only when none is active; otherwise they run inside the caller's transaction.
 */
package com.calnera.vplm.posbusinessmodel;

import com.calnera.apps.domain.DomainConstants;
import com.calnera.apps.domain.DomainObject;
import com.calnera.apps.domain.DomainRelationship;
import com.calnera.apps.domain.util.ContextUtil;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringItr;
import matrix.util.StringList;

/**
 * Subclasses get the static query helpers and the validated setters. The accreditation, solution
 * and family setters compare with the stored value first and skip the write when nothing changes.
 */
public class People extends DomainObject implements PeopleConstants {

	/**
	 * Prefix handed to getRelatedObjects for relationship selects. Result maps carry relationship
	 * values under this prefix plus the select, so RELATIONSHIP_SELECT_KEY + SELECT_ID is the
	 * relationship id that addObjects and removeObjects read back.
	 */
	protected static final String RELATIONSHIP_SELECT_KEY = "_/@|@\\_";

	protected static final String INVALID_ACCREDITATION = "Invalid accreditation: ";
	protected static final String INVALID_SOLUTION = "Invalid solution: ";
	protected static final String NO_SOLUTION_FOR_FAMILY = "The solution needs to be set before the family";
	protected static final String INVALID_FAMILY = "Invalid family: ";
	protected static final String INVALID_VISIBILITY = "Invalid visibility: ";
	protected static final String INVALID_NAME = "Invalid name: ";
	protected static final String NOT_UNIQUE = "Object not unique: ";
	
	protected static final String CIRCULAR = "Circular hierarchy not allowed";

	protected static final String NOT_FOUND = "Object not found: ";

	protected static final String NOT_FOUND_ORG = "Organization not found: ";
	protected static final String NOT_FOUND_ROLE = "Business Role not found: ";
	protected static final String NOT_FOUND_PRJ = "Project not found: ";
	protected static final String NOT_FOUND_CTX = "Security Context not found: ";
	protected static final String TOO_MANY_SKILL = "Too many Business Skills: ";
	protected static final String TOO_MANY_ROLE = "Too many Business Roles: ";
	protected static final String TOO_MANY_ORG = "Too many Organizations: ";
	protected static final String TOO_MANY_PRJ = "Too many Projects: ";
	protected static final String VIOLATION_APPLICABILITY = "Role Applicability violation: ";

	protected static final String SECCTX_EXIST = "Remove related Security Contexts first";
	protected static final String E_NOTIMPL = "Illegal call of method";
	protected static final String VIZ_NOT_LEGAL = "Visibility cannot be lower than parent visibility";
	protected static final String VIZ_NOT_DOWN = "Visibility cannot be downgraded";
	protected static final String CONSECUTIVE_WHITESPACES = "Object name cannot contain consecutive white spaces";

	public static final String ERROR_INVALID_TITLE = "Invalid definition of attribute Title for ";

	protected static final String SLASH = "/";
	protected static final String DOT = ".";
	protected static final String COMMA = ",";
	private static final String LBRACE = "(";
	private static final String RBRACE = ")";
	protected static final String QUOTE = "'";

	/* MQL comparison operators */
	private static final String EQ = " == ";
	protected static final String LIKE = " ~~ ";

	/* Logical operators */
	private static final String ANDOP = " AND ";
	protected static final String OROP = " OR ";

	protected static final String POS = "VPMCentral";

	private static final String FROMREL = "from[";
	private static final String RELTO = "].to";

	private static final String TOREL = "to[";
	private static final String RELFROM = "].from";

	private static final String RBRACKET = "]";

	/*
	 * Maximum number of values in a single matchlist; further values
	 * are put into an additional ORed matchlist
	 */
	private static final int _MAX_VALUES_IN_MATCHLIST_ = 256;

	/**
	 * Per-attribute clause templates keyed by select. Each opens a matchlist whose value list is
	 * empty between the first pair of quotes, followed by a quoted comma as the separator;
	 * buildWhereClause inserts values right after the first quote.
	 */
	private static final Map _init_where_clause_ = new HashMap();
	/**
	 * Used when a matchlist already holds _MAX_VALUES_IN_MATCHLIST_ values. It closes the current
	 * list with its separator and opens an ORed matchlist on the same attribute; the template's
	 * tail then closes that second list.
	 */
	private static final Map _more_where_clause_ = new HashMap();
	static {
		// For values A and B the id template becomes (id matchlist const 'A,B' ','), where the
		// second quoted comma is the separator.
		_init_where_clause_.put(SELECT_ID, LBRACE + "id" + " matchlist const " + QUOTE + QUOTE + " " + QUOTE + ","
				+ QUOTE + RBRACE);
		_more_where_clause_.put(SELECT_ID, QUOTE + " " + QUOTE + "," + QUOTE + OROP + "id matchlist const " + QUOTE);
		/*--------*/
		_init_where_clause_.put(SELECT_NAME, LBRACE + DomainConstants.SELECT_NAME + " matchlist const " + QUOTE + QUOTE + " " + QUOTE + "," + QUOTE
				+ RBRACE);
		_more_where_clause_.put(DomainConstants.SELECT_NAME, QUOTE + " " + QUOTE + "," + QUOTE + OROP + DomainConstants.SELECT_NAME + " matchlist const " + QUOTE);		
		/*--------*/		
		_init_where_clause_.put(SELECT_ATTRIBUTE_TITLE, LBRACE + "attribute[Title]" + " matchlist const " + QUOTE + QUOTE + " " + QUOTE + "," + QUOTE + RBRACE);
		_more_where_clause_.put(SELECT_ATTRIBUTE_TITLE, QUOTE + " " + QUOTE + "," + QUOTE + OROP + "attribute[Title]" + " matchlist const " + QUOTE);
		/*--------*/		
		
	}

	public People(BusinessObject object) {
		super(object);
	}

	public People(String objectId) throws Exception {
		super(objectId);
	}

	public People() {
		super();
	}

	/**
	 * Splits on commas only. Trimming, and dropping blank, "*", comma or quote entries, happen in
	 * buildWhereClause.
	 */
	private static String nameFilterToWhereClause(String nameFilter) {
		return buildWhereClause(SELECT_NAME, new StringList(nameFilter.split(COMMA)));
	}

	/**
	 * Matches each value either as an id or as a name. Both halves are built from the same list
	 * with the same filtering, so either both are empty and the result is "", or both are present
	 * and joined by OR.
	 */
	protected static String buildWhereClause(StringList objects) {
		StringBuilder sb = new StringBuilder(buildWhereClause(SELECT_ID, objects));

		/*
		 * Object may be searched by name or by id, or both.
		 * In this case result objects will be ORed.
		 */
		if (sb.length() > 0)
			sb.append(OROP);
		sb.append(buildWhereClause(SELECT_NAME, objects));

		return sb.toString();
	}

	protected static String buildWhereClause(String attribute, StringList objects) {
		// attribute must be one of the three keys registered in the static block, because the
		// template is read from the map and used directly.
		String lclause = (String) _init_where_clause_.get(attribute);
		int initial_length = lclause.length();
		// position starts just after the opening quote of the value list and moves forward with
		// every insertion, so values keep their input order.
		int position = lclause.indexOf(QUOTE) + 1;

		int counter = 0;
		String value = null;
		String more_clause;
		StringItr stringItr = new StringItr(objects);
		StringBuilder sb = new StringBuilder(lclause);

		while (stringItr.next()) {
			value = stringItr.obj();
			if (value == null)
				continue;

			value = value.trim();
			// A comma would be read as the matchlist separator and a quote would end the literal,
			// so such values are skipped. Blank and "*" values are skipped too, and none of these
			// advance counter.
			if (value.length() == 0 || value.equals("*") || value.indexOf(COMMA) >= 0 || value.indexOf(QUOTE) >= 0)
				continue;

			if (counter > 0) // we are now on the second element of the list and beyond
			{
				// Values 1 to 256 share one matchlist. The 257th value (counter 256) is preceded
				// by more_clause instead of a comma, which starts a second ORed matchlist; the
				// same happens every 256 values.
				if (counter % _MAX_VALUES_IN_MATCHLIST_ == 0) {
					more_clause = (String) _more_where_clause_.get(attribute);
					sb.insert(position, more_clause);
					position += more_clause.length();
				} else {
					sb.insert(position, COMMA);
					++position;
				}
			}
			sb.insert(position, value);
			position += value.length();

			++counter;
		}

		// Nothing was inserted when every value was null or skipped. An empty string is returned
		// so callers can test the length instead of querying with an empty matchlist.
		if (sb.length() == initial_length) {
			lclause = "";
		} else {
			lclause = sb.toString();
		}

		return lclause;
	}

	/**
	 * Returns a map from name to id for objects of type that match a value by id or by name.
	 * Because names are the keys, two matches sharing a name leave a single entry. The map is
	 * empty for a blank type, an empty list, or when every value was filtered out; values with no
	 * match are simply absent.
	 */
	private static Map getObjectIds(Context context, String type, StringList objects) throws FrameworkException {

		// By default, the resulting map is empty.
		Map result = new HashMap();

		if (type == null || type.length() == 0)
			return result;

		if (objects == null || objects.size() == 0)
			return result;
		
		String whereClause = buildWhereClause(objects);

		if (whereClause == null || whereClause.length() == 0)
			return result;

		StringList fields = new StringList();
		fields.addElement(SELECT_ID);
		fields.addElement(SELECT_NAME);

		// The wildcard name pattern leaves selection entirely to the where clause.
		MapList objectList = getObjects(context, type, DomainConstants.QUERY_WILDCARD, fields, whereClause);

		if (objectList != null && objectList.size() > 0) {
			Map object;
			for (Iterator itrObjectList = objectList.iterator(); itrObjectList.hasNext();) {
				object = (Map) itrObjectList.next();
				if (object != null)
					result.put(object.get(SELECT_NAME), object.get(SELECT_ID));
			}
		}

		return result;
	}

	public String getName(Context context) throws FrameworkException {
		return getInfo(context, SELECT_NAME);
	}

	public String getDescription(Context context) throws FrameworkException {
		return getInfo(context, SELECT_DESCRIPTION);
	}

	protected String getAccreditation(Context context) throws FrameworkException {
		return getAttributeValue(context, ATTRIBUTE_SECURITY_LEVEL);
	}

	protected void setAccreditation(Context context, String accreditation) throws FrameworkException {
		// Both null and "_NONE_" clear the accreditation. Only a non-empty value is checked
		// against the Confidentiality table.
		if (accreditation == null || accreditation.equals("_NONE_"))
			accreditation = "";
		if (!accreditation.isEmpty() && !PeopleUtil.checkTable(context, "Confidentiality", accreditation))
			throw new FrameworkException(INVALID_ACCREDITATION + accreditation);
		String _accreditation = getAccreditation(context);
		if (_accreditation.equals(accreditation))
			return;

		setAttributeValue(context, ATTRIBUTE_SECURITY_LEVEL, accreditation);
	}

	protected String getSolution(Context context) throws FrameworkException {
		return getAttributeValue(context, ATTRIBUTE_SOLUTION);
	}

	protected void setSolution(Context context, String solution) throws FrameworkException {
		// The value is checked against the Solution table before the current solution is read or
		// written.
		if (!PeopleUtil.checkTable(context, "Solution", solution))
			throw new FrameworkException(INVALID_SOLUTION + solution);
		String _solution = getSolution(context);
		if (_solution.equals(solution))
			return;

		setAttributeValue(context, ATTRIBUTE_SOLUTION, solution);
	}

	protected String getFamily(Context context) throws FrameworkException {
		return getAttributeValue(context, ATTRIBUTE_FAMILY);
	}

	protected void setFamily(Context context, String family) throws FrameworkException {
		// The unchanged check runs first, so setting the current family again succeeds even with
		// no solution. Any real change needs a solution already stored and a family that
		// PeopleUtil accepts for it, so setSolution must be called before setFamily.
		String _family = getFamily(context);
		if (_family.equals(family))
			return;

		String solution = getSolution(context);

		if (solution == null || solution.isEmpty())
			throw new FrameworkException(NO_SOLUTION_FOR_FAMILY);
		if (!PeopleUtil.checkFamilyForSolution(context, family, solution))
			throw new FrameworkException(INVALID_FAMILY + family);

		setAttributeValue(context, ATTRIBUTE_FAMILY, family);
	}

	/**
	 * The name is used as the query's name pattern with an empty where clause, and any result
	 * counts as existing. A null or empty name returns false without querying.
	 */
	protected static boolean doesObjectExists(Context context, String type, String name) throws FrameworkException {
		if (name == null || name.length() == 0)
			return false;

		StringList select = new StringList();
		select.addElement(SELECT_ID);

		MapList objectList = getObjects(context, type, name, select, "");
		if (objectList == null || objectList.size() <= 0)
			return false;

		return true;
	}

	/**
	 * Returns without creating anything when type or policy is empty. An empty name throws, and so
	 * does a name already used within type; the uniqueness check runs before the policy check.
	 */
	protected void create(Context context, String type, String name, String policy, String vault, Map attributes)
			throws FrameworkException {
		if (type == null || type.length() == 0)
			return;

		if (name == null || name.length() == 0)
			throw new FrameworkException(INVALID_NAME + name);

		// check if name already exists within a specified type
		if (doesObjectExists(context, type, name))
			throw new FrameworkException(NOT_UNIQUE + name);

		if (policy == null || policy.length() == 0)
			return;

		if (vault == null || vault.length() == 0) {
			vault = VAULT;
		}

		boolean bStartedTransaction = false;

		try {

			/*
			 * Begin transaction
			 */
			if (!ContextUtil.isTransactionActive(context)) {
				// Only a transaction started here is committed or aborted here. Inside a caller's
				// transaction the caller keeps control, and failures still surface as
				// FrameworkException.
				bStartedTransaction = true;
			}

			if (bStartedTransaction) {
				ContextUtil.startTransaction(context, true);
			}

			createObject(context, type, name, null, policy, vault);

			if (attributes == null)
				attributes = new HashMap();
			// The originator defaults to the context user. When a map is passed in, this entry is
			// written into the caller's map.
			if (!attributes.containsKey(ATTRIBUTE_ORIGINATOR))
				attributes.put(ATTRIBUTE_ORIGINATOR, context.getUser());
			setAttributeValues(context, attributes);

			if (bStartedTransaction) {
				/*
				 * Commit the transaction if it started in this method
				 */
				ContextUtil.commitTransaction(context);
			}

		} catch (Exception e) {
			if (bStartedTransaction) {
				/*
				 * Abort the transaction if it started in this method
				 */
				ContextUtil.abortTransaction(context);
			}
			// Every exception, including a FrameworkException from the calls above, is wrapped in
			// a new FrameworkException after any abort.
			throw new FrameworkException(e);
		}
	}

	/**
	 * Returns null for a blank type. SELECT_ID is added to the select list when it is absent, so
	 * each result map carries an id.
	 */
	protected static MapList getObjects(Context context, String type, String name, StringList fields, String whereClause)
			throws FrameworkException {

		if (type == null || type.length() == 0) {

			return null;
		}

		StringList select;

		if (fields == null) {
			select = new StringList();
		} else {
			select = new StringList(fields);
		}

		if (select.size() == 0 || !select.contains(SELECT_ID)) {
			select.addElement(SELECT_ID);
		}

		return findObjects(context, type, name, DomainConstants.QUERY_WILDCARD, DomainConstants.QUERY_WILDCARD,
				DomainConstants.QUERY_WILDCARD, whereClause, null, true,  select, (short)0, "*", "");
		}

	/**
	 * Links this object to one parent of relatedType, named or identified by relatedName, after
	 * rejecting self-links and cycles. Returns null for a blank relName or relatedType. With a
	 * blank relatedName no lookup or cycle check runs, and a null id is passed to
	 * setRelatedObject.
	 */
	protected DomainRelationship setParentObject(Context context, String relName, String relatedType, String relatedName)
		throws FrameworkException
	{
		if (relName == null || relName.length() == 0)
			return null;
		
		if (relatedType == null || relatedType.length() == 0)
			return null;
		
		// step 1:
		// Within the specified type, find object id that corresponds to the
		// specified name
		String id = null;

		if (relatedName != null && relatedName.length() > 0) {

			// an object cannot be its own parent
			if (relatedName.equals(getInfo(context, SELECT_NAME)) || relatedName.equals(getInfo(context, SELECT_ID)))
				throw new FrameworkException(CIRCULAR);

			Map nameIdMap = getObjectIds(context, relatedType, new StringList(relatedName));
			// Exactly one name entry is required; none or several throws NOT_FOUND. Because
			// relatedName is matched both as an id and as a name, it can hit two different
			// objects.
			if (nameIdMap != null && nameIdMap.size() == 1) {
				Map.Entry entry = (Map.Entry) nameIdMap.entrySet().iterator().next();
				id = (String) entry.getValue();

			} else {
				throw new FrameworkException(NOT_FOUND + relatedName);
			}
		}

		// step 2:
		// Check if circular object hierarchy would be created if the parent
		// is added
		if (id != null) {

			// Expands this object's children through relName with level 0, filtered on the
			// candidate parent's id. A hit means the candidate already sits below this object, so
			// linking it as parent would close a loop.
			MapList objectList = getChildObjects(context, this, relName, relatedType, DomainConstants.QUERY_WILDCARD, 0, null,
					buildWhereClause(SELECT_ID, new StringList(id)));

			if (objectList != null && objectList.size() > 0) {
				throw new FrameworkException(CIRCULAR);
			}
		}

		// step 3:
		// create the relationship between this object and the object with id
		return setRelatedObject(context, relName, false, id);
	}

	/**
	 * Connects baseObj to each object of objectType named or identified in objects, reusing links
	 * that already exist. Returns name mapped to DomainRelationship for the resolved objects. It
	 * throws only when nothing resolves; values that resolve to nothing are dropped silently.
	 * forward goes both to the lookup of existing links and to connect, so both use the same
	 * direction.
	 */
	private static Map addObjects(Context context, DomainObject baseObj, String relType, boolean forward, String objectType, StringList objects,
			Map attributes) throws FrameworkException {

		if (baseObj == null)
			return null;
		
		// openObject runs before the argument checks, so it happens even when the method then
		// returns null.
		baseObj.openObject(context);

		if (relType == null || relType.length() == 0)
			return null;

		if (objectType == null || objectType.length() == 0)
			return null;

		if (objects == null || objects.size() == 0)
			return null;
		
		// Within the specified objectType, find an object id that corresponds to the specified name
		Map idMap = getObjectIds(context, objectType, objects);

		if (idMap == null || idMap.size() <= 0)
			throw new FrameworkException(NOT_FOUND + objects.toString());

		// The reverse map lets results keyed by object id be written back under the name keys of
		// idMap.
		Map idToNameMap = new HashMap();

		StringList objectIds = new StringList(); 
		for (Iterator itrIdMap = idMap.entrySet().iterator(); itrIdMap.hasNext();) {
			Map.Entry entry = (Map.Entry) itrIdMap.next();
			objectIds.add((String) entry.getValue());
			idToNameMap.put(entry.getValue(), entry.getKey());
		}

		String whereClause = buildWhereClause(SELECT_ID, objectIds);

		// Get already connected objects
		MapList list = baseObj.getRelatedObjects(context, relType, objectType, new StringList(SELECT_ID), new StringList(
				SELECT_ID), !forward, forward, (short)1, whereClause, "", (short)0, false,
				true, (short)1000, null, null, null, RELATIONSHIP_SELECT_KEY);

		if (list != null && list.size() > 0) {
			for (Iterator itrList = list.iterator(); itrList.hasNext();) {
				Map relatedObj = (Map) itrList.next();
				if (relatedObj != null) {
					String relatedObjId = (String) relatedObj.get(SELECT_ID);

					// Already connected objects leave objectIds, so connect only creates missing
					// links. Their idMap entry becomes the existing relationship.
					objectIds.remove(relatedObjId);

					String relId = (String) relatedObj.get(RELATIONSHIP_SELECT_KEY + SELECT_ID);
					idMap.put(idToNameMap.get(relatedObjId), DomainRelationship.newInstance(context, relId, POS));
				}
			}
		}

		boolean bStartedTransaction = false;

		try {

			/*
			 * Begin transaction
			 */
			if (!ContextUtil.isTransactionActive(context)) {
				bStartedTransaction = true;
			}

			if (bStartedTransaction) {
				ContextUtil.startTransaction(context, true);
			}

			/* Connect with relationship objects from objectIds */
			Map relationMap = DomainRelationship.connect(context, baseObj, relType, forward, objectIds.toArray(new String[0]));

			// relationMap keys are connected object ids and its values are relationship ids, as
			// the lookups through idToNameMap assume.
			if (relationMap != null && relationMap.size() > 0) {
				for (Iterator itrRelMap = relationMap.entrySet().iterator(); itrRelMap.hasNext();) {
					Map.Entry entry = (Map.Entry) itrRelMap.next();
					// attributes are written on the newly connected object whose id is the key.
					// Objects that were already linked do not get them.
					if (attributes != null) {
						DomainObject obj = DomainObject.newInstance(context, (String) entry.getKey(), POS);
						obj.setAttributeValues(context, attributes);
					}
					idMap.put(idToNameMap.get(entry.getKey()), DomainRelationship.newInstance(context, (String) entry.getValue(), POS));
				}
			}

			if (bStartedTransaction) {
				/*
				 * Commit the transaction if it started in this method
				 */
				ContextUtil.commitTransaction(context);
			}

		} catch (Exception e) {
			if (bStartedTransaction) {
				/*
				 * Abort the transaction if it started in this method
				 */
				ContextUtil.abortTransaction(context);
			}
			throw new FrameworkException(e);
		}

		return idMap;
	}

	/**
	 * Disconnects every relType relationship between baseObj and the objects named or identified
	 * in objects. It throws when nothing resolves, ignores resolved objects that are not
	 * connected, and returns quietly when none are connected. Unlike addObjects, it starts no
	 * transaction of its own.
	 */
	private static void removeObjects(Context context, DomainObject baseObj, String relType, boolean forward, String objectType,
			StringList objects) throws FrameworkException {

		if (baseObj == null)
			return;
		
		baseObj.openObject(context);

		if (relType == null || relType.length() == 0)
			return;

		if (objectType == null || objectType.length() == 0)
			return;

		if (objects == null || objects.size() == 0)
			return;

		// Within the specified objectType, get object ids that corresponds to the specified names
		Map idMap = getObjectIds(context, objectType, objects);

		if (idMap == null || idMap.size() <= 0)
			throw new FrameworkException(NOT_FOUND + objects.toString());

		// Get connected objects
		StringList objectIds = new StringList(); 
		for (Iterator itrIdMap = idMap.entrySet().iterator(); itrIdMap.hasNext();) {
			Map.Entry entry = (Map.Entry) itrIdMap.next();
			objectIds.add((String) entry.getValue());
		}

		String whereClause = buildWhereClause(SELECT_ID, objectIds);
		
		StringList selects = new StringList();
		selects.add(SELECT_ID);		

		MapList list = baseObj.getRelatedObjects(context, relType, objectType, new StringList(), selects, !forward, forward, (short)1, whereClause, "", (short)0, false,
				true, (short)1000, null, null, null, RELATIONSHIP_SELECT_KEY);

		if (list == null || list.size() <= 0)
			return;

		List relObjectIds = new ArrayList(list.size());
		for (Iterator itrList = list.iterator(); itrList.hasNext();) {
			Map relatedObj = (Map) itrList.next();
			if (relatedObj != null) {
				relObjectIds.add(relatedObj.get(RELATIONSHIP_SELECT_KEY + SELECT_ID));
			}
		}

		DomainRelationship.disconnect(context, (String[]) relObjectIds.toArray(new String[0]));
	}

	/**
	 * Expands baseObj through relType down to level and returns row maps holding object selects
	 * plus relationship selects under the caller's field names. Returns null for a null baseObj, a
	 * blank relType or objectType, or a negative level.
	 */
	private static MapList getObjects(Context context, DomainObject baseObj, String relType, boolean forward, String objectType,
			String namePattern, int level, StringList fields, String whereClause) throws FrameworkException {

		if (baseObj == null)
			return null;
		
		baseObj.openObject(context);

		if (relType == null || relType.length() == 0)
			return null;

		if (objectType == null || objectType.length() == 0)
			return null;

		if (level < 0) 
			return null;
		
		StringList objectFields = new StringList();
		StringList relationshipFields = new StringList();
		Map relationshipFields_To_objectFields = new HashMap();

		if (fields != null) {
			StringItr si = new StringItr(fields);
			while (si.next()) {
				String field = si.obj();

				/* ---
				 *
				 * Select clause may have been directed to
				 * related-to or related-from attribute of the relationship
				 */
				if (field.startsWith(FROMREL) || field.startsWith(TOREL)) {
					// tail starts at the first closing bracket. For example,
					// "to[Member].attribute[Role]" gives "].attribute[Role]".
					String tail = field.substring(field.indexOf(RBRACKET));

					if (RBRACKET.equals(tail) || tail.startsWith(RELFROM) || tail.startsWith(RELTO)) {
						/* Selects of the related object itself stay object selects */
						objectFields.addElement(field);
					} else {
						// Dropping "]." leaves "attribute[Role]", which is requested as a
						// relationship select. Its result key RELATIONSHIP_SELECT_KEY +
						// "attribute[Role]" is mapped back to "to[Member].attribute[Role]".
						String _field = tail.substring(2);
						relationshipFields.addElement(_field);
						relationshipFields_To_objectFields.put(RELATIONSHIP_SELECT_KEY + _field, field);
					}

				} else {
					objectFields.addElement(field);
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		if (whereClause != null && whereClause.trim().length() > 0) {
			// The caller's clause is parenthesized so that any OR inside it cannot bind with the
			// ANDed name filter.
			sb.append(LBRACE).append(whereClause).append(RBRACE);
		}

		// A list such as "A, B" becomes a name matchlist ANDed onto the clause. A blank or
		// wildcard pattern adds no name filter.
		if (namePattern != null && namePattern.trim().length() > 0 && !namePattern.trim().equals(DomainConstants.QUERY_WILDCARD)) {
			String s = nameFilterToWhereClause(namePattern);
			if (s != null && !s.isEmpty()) {
				if (sb.length() > 0)
					sb.append(ANDOP);
				sb.append(s);
			}
		}

		// level is narrowed to short for the expansion call.
		MapList list = baseObj.getRelatedObjects(context, relType, objectType, objectFields, relationshipFields, !forward, forward, (short)level,
				sb.toString(),"", (short)0, false, true, (short)1000, null, null, null, RELATIONSHIP_SELECT_KEY);

		if (relationshipFields_To_objectFields.size() > 0 && list != null && list.size() > 0) {
			Set entrySet = relationshipFields_To_objectFields.entrySet();
			Map map;
			for (Iterator itrList = list.iterator(); itrList.hasNext();) {
				map = (Map) itrList.next();
				for (Iterator itrEntry = entrySet.iterator(); itrEntry.hasNext();) {
					Map.Entry entry = (Map.Entry) itrEntry.next();
					/* put(new, remove(old))*/
					map.put(entry.getValue(), map.remove(entry.getKey()));
				}
			}
		}

		return list;
	}

	/**
	 * The false direction flag makes baseObj the child end of the link; no attributes are passed.
	 */
	protected static Map addParentObjects(Context context, DomainObject baseObj, String relType, String objectType, StringList objects)
			throws FrameworkException {

		return addObjects(context, baseObj, relType, false, objectType, objects, null);
	}

	protected static void removeParentObjects(Context context, DomainObject baseObj, String relType, String objectType,
			StringList objects) throws FrameworkException {
		removeObjects(context, baseObj, relType, false, objectType, objects);
	}

	protected static MapList getParentObjects(Context context, DomainObject baseObj, String relType, String objectType,
			String namePattern, int level, StringList fields, String whereClause) throws FrameworkException {

		return getObjects(context, baseObj, relType, false, objectType, namePattern, level, fields, whereClause);
	}

	/**
	 * The true direction flag makes the listed objects children of baseObj. attributes are applied
	 * only to newly connected objects.
	 */
	protected static Map addChildObjects(Context context, DomainObject baseObj, String relType, String objectType, StringList objects,
			Map attributes) throws FrameworkException {

		return addObjects(context, baseObj, relType, true, objectType, objects, attributes);
	}

	protected static void removeChildObjects(Context context, DomainObject baseObj, String relType, String objectType, StringList objects)
			throws FrameworkException {

		removeObjects(context, baseObj, relType, true, objectType, objects);
	}

	protected static MapList getChildObjects(Context context, DomainObject baseObj, String relType, String objectType,
			String namePattern, int level, StringList fields, String whereClause) throws FrameworkException {

		return getObjects(context, baseObj, relType, true, objectType, namePattern, level, fields, whereClause);
	}

}
