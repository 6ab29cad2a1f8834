// Stand-in for the apps framework's domain object: a business object whose reads and writes go to the kernel stand-in as MQL commands.
package com.calnera.apps.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.calnera.apps.common.Person;
import com.calnera.apps.domain.util.FrameworkException;
import com.calnera.apps.domain.util.MapList;
import com.calnera.apps.domain.util.MqlUtil;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.ExpansionIterator;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.db.RelationshipType;
import matrix.db.RelationshipWithSelect;
import matrix.util.MatrixException;
import matrix.util.Pattern;
import matrix.util.StringList;

public class DomainObject extends BusinessObject implements DomainConstants {

    private static final String[] BASICS = { "id", "type", "name", "revision", "level", "relationship" };

    private String _oid;
    private String _type = "";
    private String _name = "";
    private String _revision = "";
    private String _vault = "";
    private boolean _open = false;

    public DomainObject() {
        super((String) null);
    }

    public DomainObject(String id) {
        super(id);
        _oid = id;
    }

    public DomainObject(BusinessObject object) {
        this(object.getObjectId());
    }

    /**
     * The application argument is ignored and a plain DomainObject always comes back, whereas the
     * framework builds the class registered for the object's type.
     */
    public static DomainObject newInstance(Context context, String id, String application) {
        return new DomainObject(id);
    }

    @Override
    public String getObjectId() {
        return _oid;
    }

    public String getId() {
        return _oid;
    }

    public String getId(Context context) {
        return _oid;
    }

    public static String getAttributeSelect(String attribute) {
        return "attribute[" + attribute + "]";
    }

    /** Reads the type, name, revision and vault: print bus <id> select type name revision vault dump |. */
    public void open(Context context) throws MatrixException {
        String[] basics = (MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 $4 $5 dump $6", _oid, "type", "name",
                "revision", "vault", "|").trim() + "|||").split("\\|", -1);
        _type = basics[0];
        _name = basics[1];
        _revision = basics[2];
        _vault = basics[3];
        _open = true;
    }

    public void close(Context context) throws MatrixException {
        _open = false;
    }

    public boolean isOpen() {
        return _open;
    }

    /** Opens the object when it is not open; true when this call opened it. */
    public boolean openObject(Context context) throws FrameworkException {
        if (_open) {
            return false;
        }
        try {
            open(context);
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
        return true;
    }

    public void closeObject(Context context, boolean opened) throws FrameworkException {
        if (opened) {
            _open = false;
        }
    }

    public String getName() {
        return _name;
    }

    public String getTypeName() {
        return _type;
    }

    public String getRevision() {
        return _revision;
    }

    public String getVault() {
        return _vault;
    }

    /** The first value of the select: print bus <id> select <s> dump. */
    public String getInfo(Context context, String select) throws FrameworkException {
        StringList values = getInfoList(context, select);
        return values.isEmpty() ? "" : values.get(0);
    }

    /** The values of the select, one answer line each. */
    public StringList getInfoList(Context context, String select) throws FrameworkException {
        String answer = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", _oid, select);
        StringList values = new StringList();
        for (String line : answer.split("\n")) {
            if (!line.isEmpty()) {
                values.add(line);
            }
        }
        return values;
    }

    public Map getInfo(Context context, StringList selects) throws FrameworkException {
        try {
            return toMap(select(context, selects), selects, null);
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
    }

    /** print bus <id> select <s...>, read as select = value lines. */
    public BusinessObjectWithSelect select(Context context, StringList selects) throws MatrixException {
        List<String> ids = new ArrayList<>();
        ids.add(_oid);
        QueryIterator it = QueryParams.getParams().setIds(ids).setSelectStatements(selects).exec(context);
        return it.hasNext() ? it.next() : new BusinessObjectWithSelect();
    }

    public String getAttributeValue(Context context, String attribute) throws FrameworkException {
        return getInfo(context, getAttributeSelect(attribute));
    }

    public void setAttributeValue(Context context, String attribute, String value) throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify bus $1 $2 $3", _oid, attribute, value);
    }

    /** One modify bus command with each attribute and its value. */
    public void setAttributeValues(Context context, Map attributes) throws FrameworkException {
        if (attributes == null || attributes.isEmpty()) {
            return;
        }
        StringBuilder command = new StringBuilder("modify bus $1");
        List<String> args = new ArrayList<>();
        args.add(_oid);
        for (Object o : attributes.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            command.append(" $").append(args.size() + 1).append(" $").append(args.size() + 2);
            args.add(String.valueOf(e.getKey()));
            args.add(String.valueOf(e.getValue()));
        }
        MqlUtil.mqlCommand(context, command.toString(), args.toArray(new String[0]));
    }

    public void setName(Context context, String name) throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify bus $1 name $2", _oid, name);
        _name = name;
    }

    public void setDescription(Context context, String description) throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify bus $1 description $2", _oid, description);
    }

    public void setOwner(Context context, String owner) throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify bus $1 owner $2", _oid, owner);
    }

    public Person getOwner(Context context) throws FrameworkException {
        return Person.getPerson(context, getInfo(context, SELECT_OWNER));
    }

    /** True when the kernel grants the access (access mask bit as a number). */
    public boolean checkAccess(Context context, short access) throws MatrixException {
        return "TRUE".equalsIgnoreCase(getInfo(context, "current.access[" + access + "]"));
    }

    /** The image holder of the object (to[Image Holder].from.id); null when none. */
    public Image getImageObject(Context context) throws FrameworkException {
        String id = getInfo(context, "to[" + TYPE_IMAGE_HOLDER + "].from.id");
        return id.isEmpty() ? null : new Image(id);
    }

    /** add bus <type> <name> <rev> policy <p> vault <v> select id dump: the answer is the new id. */
    public void createObject(Context context, String type, String name, String revision, String policy, String vault)
            throws FrameworkException {
        _oid = MqlUtil.mqlCommand(context, "add bus $1 $2 $3 policy $4 vault $5 select $6 dump", type, name,
                revision == null ? "-" : revision, policy, vault, "id").trim();
        _type = type;
        _name = name;
        _revision = revision == null ? "-" : revision;
        _vault = vault;
    }

    public void deleteObject(Context context) throws FrameworkException {
        MqlUtil.mqlCommand(context, "delete bus $1", _oid);
    }

    /** Connects this object to the object of the id, through the relationship. */
    public void addRelatedObject(Context context, RelationshipType relationship, boolean isFrom, String id)
            throws MatrixException {
        DomainRelationship.connect(context, isFrom ? _oid : id, relationship.getName(), isFrom ? id : _oid);
    }

    /**
     * Makes the object of the id the one related object through the relationship: connections
     * already there are removed first; a null id only removes them.
     */
    public DomainRelationship setRelatedObject(Context context, String relationship, boolean isFrom, String id)
            throws FrameworkException {
        String side = isFrom ? "from[" : "to[";
        StringList existing = getInfoList(context, side + relationship + "].id");
        DomainRelationship.disconnect(context, existing.toArray(new String[0]));
        if (id == null) {
            return null;
        }
        return DomainRelationship.connect(context, isFrom ? _oid : id, relationship, isFrom ? id : _oid);
    }

    /**
     * The includeType, includeRelationship and postPatterns arguments are ignored here, so every
     * expanded connection lands in the result; the framework uses them to filter which objects are
     * kept.
     */
    public MapList getRelatedObjects(Context context, String relationshipPattern, String typePattern,
            StringList objectSelects, StringList relationshipSelects, boolean getTo, boolean getFrom, short level,
            String objectWhere, String relationshipWhere, short limit, boolean checkHidden, boolean preventDuplicates,
            short pageSize, Pattern includeType, Pattern includeRelationship, Map postPatterns, String relationshipKey)
            throws FrameworkException {
        MapList rows = new MapList();
        try {
            ExpansionIterator it = getExpansionIterator(context, relationshipPattern, typePattern, objectSelects,
                    relationshipSelects, getTo, getFrom, level, objectWhere, relationshipWhere, limit, checkHidden,
                    preventDuplicates, pageSize);
            while (it.hasNext()) {
                RelationshipWithSelect connection = it.next();
                Map row = toMap(connection.getTarget(), objectSelects, null);
                if (relationshipSelects != null) {
                    String key = relationshipKey == null ? "" : relationshipKey;
                    for (String select : relationshipSelects) {
                        StringList values = connection.getSelectDataList(select);
                        if (!values.isEmpty()) {
                            row.put(key + select, values.size() == 1 ? values.get(0) : values);
                        }
                    }
                }
                rows.add(row);
            }
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
        return rows;
    }

    public MapList getRelatedObjects(Context context, String relationshipPattern, String typePattern,
            StringList objectSelects, StringList relationshipSelects, boolean getTo, boolean getFrom, short level,
            String objectWhere, String relationshipWhere) throws FrameworkException {
        return getRelatedObjects(context, relationshipPattern, typePattern, objectSelects, relationshipSelects, getTo,
                getFrom, level, objectWhere, relationshipWhere, (short) 0, false, false, (short) 0, null, null, null, null);
    }

    /** The type's name: print bus <id> select type dump. */
    public String getType(Context context) throws FrameworkException {
        return getInfo(context, SELECT_TYPE);
    }

    public static MapList findObjects(Context context, String type, String vault, String where, StringList selects)
            throws FrameworkException {
        return findObjects(context, type, QUERY_WILDCARD, QUERY_WILDCARD, QUERY_WILDCARD, vault, where, true, selects);
    }

    public static MapList findObjects(Context context, String type, String name, String revision, String owner,
            String vault, String where, boolean expandType, StringList selects) throws FrameworkException {
        return findObjects(context, type, name, revision, owner, vault, where, null, expandType, selects, (short) 0,
                null, null);
    }

    /** temp query bus through the kernel stand-in; the owner pattern, when one is given, joins the where clause. */
    public static MapList findObjects(Context context, String type, String name, String revision, String owner,
            String vault, String where, String queryName, boolean expandType, StringList selects, short limit,
            String searchFormat, String searchText) throws FrameworkException {
        Query query = new Query();
        query.setBusinessObjectType(type);
        query.setBusinessObjectName(name == null ? QUERY_WILDCARD : name);
        query.setBusinessObjectRevision(revision == null ? QUERY_WILDCARD : revision);
        query.setVaultPattern(vault == null ? QUERY_WILDCARD : vault);
        query.setExpandType(expandType);
        String clause = where == null ? "" : where;
        if (owner != null && !owner.isEmpty() && !QUERY_WILDCARD.equals(owner)) {
            clause = (clause.isEmpty() ? "" : "(" + clause + ") && ") + "owner ~~ '" + owner + "'";
        }
        query.setWhereExpression(clause);
        MapList rows = new MapList();
        try {
            QueryIterator it = query.getIterator(context, selects, (short) 0);
            while (it.hasNext() && (limit <= 0 || rows.size() < limit)) {
                rows.add(toMap(it.next(), selects, null));
            }
        } catch (MatrixException e) {
            throw new FrameworkException(e);
        }
        return rows;
    }

    /** The requested selects (and the basic ones) that the read answered: one String, or a StringList of several. */
    private static Map toMap(BusinessObjectWithSelect data, StringList selects, Map into) {
        Map row = into == null ? new HashMap() : into;
        List<String> keys = new ArrayList<>(List.of(BASICS));
        if (selects != null) {
            keys.addAll(selects);
        }
        for (Iterator<String> it = keys.iterator(); it.hasNext();) {
            String select = it.next();
            StringList values = data.getSelectDataList(select);
            if (!values.isEmpty()) {
                row.put(select, values.size() == 1 ? values.get(0) : values);
            }
        }
        return row;
    }

    /** The one object related through the relationship (this object its from end when isFrom); null when none. */
    public Map getRelatedObject(Context context, String relationship, boolean isFrom, StringList objectSelects,
            StringList relationshipSelects) throws FrameworkException {
        MapList rows = getRelatedObjects(context, relationship, QUERY_WILDCARD, objectSelects, relationshipSelects,
                !isFrom, isFrom, (short) 1, "", "");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The attributes of the object: print bus <id> select attribute, read as attribute[name] = value lines. */
    public matrix.db.AttributeList getAttributeValues(Context context, boolean withHidden) throws FrameworkException {
        matrix.db.AttributeList attributes = new matrix.db.AttributeList(0);
        for (String line : MqlUtil.mqlCommand(context, "print bus $1 select $2", _oid, "attribute").split("\n")) {
            int eq = line.indexOf(" = ");
            if (line.startsWith("attribute[") && eq > 0) {
                String name = line.substring("attribute[".length(), line.lastIndexOf(']', eq));
                attributes.add(new matrix.db.Attribute(new matrix.db.AttributeType(name), line.substring(eq + 3)));
            }
        }
        return attributes;
    }

    public static DomainObject getObject(Context context, String id) throws FrameworkException {
        return new DomainObject(id);
    }

    /** Connects this object (from side) to the object given (to side). */
    public DomainRelationship addToObjects(Context context, String relationship, DomainObject to)
            throws FrameworkException {
        return DomainRelationship.connect(context, _oid, relationship, to.getObjectId());
    }

    /** promote bus <id> */
    public void promote(Context context) throws FrameworkException {
        MqlUtil.mqlCommand(context, "promote bus $1", _oid);
    }

    /** demote bus <id> */
    public void demote(Context context) throws FrameworkException {
        MqlUtil.mqlCommand(context, "demote bus $1", _oid);
    }

    /** Connects the object given (from side) to this one (to side). */
    public DomainRelationship addFromObjects(Context context, String relationship, DomainObject from)
            throws FrameworkException {
        return DomainRelationship.connect(context, from.getObjectId(), relationship, _oid);
    }

    /** Creates the object of the type named by the class (Company, Business Unit, ...): its id kept. */
    public void create(Context context, String name, String policy, String vault) throws FrameworkException {
        createObject(context, getClass().getSimpleName().replaceAll("(?<=[a-z])(?=[A-Z])", " "), name, "-", policy,
                vault);
    }

    public void setState(Context context, String state) throws FrameworkException {
        MqlUtil.mqlCommand(context, "modify bus $1 current $2", _oid, state);
    }

    /**
     * postRelationshipPattern and postTypePattern are dropped here, so no post filtering happens,
     * unlike the framework, where they narrow the returned objects.
     */
    public MapList getRelatedObjects(Context context, String relationshipPattern, String typePattern, boolean getTo,
            boolean getFrom, int level, StringList objectSelects, StringList relationshipSelects, String objectWhere,
            String relationshipWhere, String postRelationshipPattern, String postTypePattern, Map postPatterns)
            throws FrameworkException {
        return getRelatedObjects(context, relationshipPattern, typePattern, objectSelects, relationshipSelects, getTo,
                getFrom, (short) level, objectWhere, relationshipWhere, (short) 0, false, false, (short) 0, null, null,
                postPatterns, null);
    }
}
