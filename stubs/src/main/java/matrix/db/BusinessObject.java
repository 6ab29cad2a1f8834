// Stand-in for the platform's business object: an object id whose basics are read through the kernel stand-in.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {

    private String _id;
    private String _type, _name, _revision, _vault;
    private String _description;
    private String _organization;

    public BusinessObject(String id) {
        _id = id;
    }

    public BusinessObject(BusinessObject object) {
        this(object._type, object._name, object._revision, object._vault);
        _id = object.getObjectId();
    }

    public BusinessObject(String type, String name, String revision, String vault) {
        _type = type;
        _name = name;
        _revision = revision;
        _vault = vault;
    }

    public String getObjectId() {
        return _id;
    }

    public String getTypeName(Context context) throws MatrixException {
        return Kernel.execute("print bus " + getObjectId() + " select type dump").trim();
    }

    /** The object in commands: its id, or its type, name and revision. */
    private String ref() {
        String id = getObjectId();
        return id != null && !id.isEmpty() ? id : _type + " " + _name + " " + _revision;
    }

    public boolean exists(Context context) throws MatrixException {
        return "TRUE".equalsIgnoreCase(Kernel.execute("print bus " + ref() + " select exists dump").trim());
    }

    public void create(Context context, CreateParameters params) throws MatrixException {
        Kernel.execute("add bus " + ref() + " vault " + _vault + " policy " + params._policy
                + (params._organization.isEmpty() ? "" : " organization " + params._organization)
                + (params._project.isEmpty() ? "" : " project " + params._project));
    }

    public String getDescription(Context context) throws MatrixException {
        return Kernel.execute("print bus " + ref() + " select description dump").trim();
    }

    /** Kept until update writes it. */
    public void setDescription(Context context, String description) throws MatrixException {
        _description = description;
    }

    public void update(Context context) throws MatrixException {
        if (_organization != null) {
            MQLCommand.exec(context, "modify bus $1 organization $2", new String[] { ref(), _organization });
            _organization = null;
        }
        if (_description != null)
            Kernel.execute("modify bus " + ref() + " description " + _description);
    }

    /** Kept until update writes it. */
    public void setOrganizationOwner(Context context, String organization) throws MatrixException {
        _organization = organization;
    }

    /** add bus <type> <name> <rev> vault <v> policy <p> [<attribute> <value>...] */
    public void create(Context context, String policy, Visuals visuals, AttributeList attributes) throws MatrixException {
        StringBuilder command = new StringBuilder("add bus $1 $2 $3 vault $4 policy $5");
        java.util.List<String> args = new ArrayList<>(List.of(_type, _name, _revision, _vault, policy));
        for (Attribute attribute : attributes) {
            command.append(" $").append(args.size() + 1).append(" $").append(args.size() + 2);
            args.add(attribute.getName());
            args.add(attribute.getValue());
        }
        MQLCommand.exec(context, command.toString(), args.toArray(new String[0]));
    }

    /** The stand-in reads on demand: nothing to open. */
    public void open(Context context) throws MatrixException {
    }

    public void close(Context context) throws MatrixException {
    }

    public String getTypeName() {
        return _type;
    }

    public String getName() {
        return _name;
    }

    public String getRevision() {
        return _revision;
    }

    /** The attributes' values: print bus <object> select attribute[<a>]...; empty when the answer has none. */
    public AttributeList getAttributeValues(Context context, StringList attributes) throws MatrixException {
        StringList selects = new StringList();
        for (String attribute : attributes) {
            selects.add("attribute[" + attribute + "]");
        }
        List<BusinessObjectWithSelect> read = Kernel.objects(Kernel.execute("print bus " + ref() + " select " + String.join(" ", selects)));
        AttributeList values = new AttributeList(attributes.size());
        for (String attribute : attributes) {
            values.add(new Attribute(new AttributeType(attribute), read.isEmpty() ? "" : read.get(0).getSelectData("attribute[" + attribute + "]")));
        }
        return values;
    }

    /** modify bus <object> <attribute> <value> */
    public void setAttributeValue(Context context, String attribute, String value) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1 $2 $3", new String[] { ref(), attribute, value });
    }

    /** modify bus <object> vault <v> */
    public void setVault(Context context, Vault vault) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1 vault $2", new String[] { ref(), vault.getName() });
    }

    public void demote(Context context) throws MatrixException {
        MQLCommand.exec(context, "demote bus $1", new String[] { ref() });
    }

    /** disconnect bus <object> relationship <r> from|to <other> */
    public void disconnect(Context context, RelationshipType relationship, boolean isFrom, BusinessObject other) throws MatrixException {
        MQLCommand.exec(context, "disconnect bus $1 relationship $2 " + (isFrom ? "to" : "from") + " $3",
                new String[] { ref(), relationship.getName(), other.ref() });
    }

    /** Locks the object until the transaction ends; fails when another session holds it. */
    public void lockForUpdate(Context context) throws MatrixException {
        Kernel.execute("lock bus " + ref() + " for update");
    }

    /**
     * Expands the object through the kernel stand-in: "expand bus <id> [to] [from] relationship
     * <r> type <t> recurse to <n> [where <w>] select bus <s...> select rel <s...>". Each object of
     * the answer is one connection: its level, relationship, the far object's selects, and the
     * connection's own selects as "rel.<select>".
     */
    public ExpansionIterator getExpansionIterator(Context context, String relationshipPattern, String typePattern,
            StringList objectSelects, StringList relationshipSelects, boolean getTo, boolean getFrom, short level,
            String objectWhere, String relationshipWhere, short limit, boolean checkHidden, boolean preventDuplicates,
            short pageSize) throws MatrixException {
        String command = "expand bus " + getObjectId() + (getTo ? " to" : "") + (getFrom ? " from" : "")
                + " relationship " + relationshipPattern + " type " + typePattern + " recurse to " + level
                + (objectWhere == null || objectWhere.isEmpty() ? "" : " where " + objectWhere)
                + (relationshipWhere == null || relationshipWhere.isEmpty() ? "" : " relwhere " + relationshipWhere)
                + " select bus " + String.join(" ", objectSelects)
                + " select rel " + String.join(" ", relationshipSelects == null ? new StringList() : relationshipSelects);
        List<RelationshipWithSelect> connections = new ArrayList<>();
        for (BusinessObjectWithSelect row : Kernel.objects(Kernel.execute(command))) {
            BusinessObjectWithSelect target = new BusinessObjectWithSelect();
            BusinessObjectWithSelect connection = new BusinessObjectWithSelect();
            for (Map.Entry<String, StringList> e : row.data().entrySet()) {
                for (String value : e.getValue()) {
                    if (e.getKey().startsWith("rel.")) {
                        connection.addSelectData(e.getKey().substring(4), value);
                    } else {
                        target.addSelectData(e.getKey(), value);
                    }
                }
            }
            connections.add(new RelationshipWithSelect(connection, target));
        }
        return new ExpansionIterator(connections);
    }

    /** delete bus <object>. */
    public void remove(Context context) throws MatrixException {
        MQLCommand.exec(context, "delete bus $1", new String[] {ref()});
    }

    /** connect bus <this> relationship <r> to|from <other> [<attribute> <value>...]. */
    public Relationship connect(Context context, String relationshipName, RelationshipType type, boolean isTo,
            BusinessObject other, AttributeList attributes) throws MatrixException {
        StringBuilder command = new StringBuilder("connect bus $1 relationship $2 " + (isTo ? "to" : "from") + " $3");
        List<String> args = new ArrayList<>(List.of(ref(), type.getName(), other.ref()));
        for (Attribute attribute : attributes == null ? new AttributeList() : attributes) {
            command.append(" $").append(args.size() + 1).append(" $").append(args.size() + 2);
            args.add(attribute.getName());
            args.add(attribute.getValue());
        }
        return new Relationship(MQLCommand.exec(context, command.toString(), args.toArray(new String[0])).trim());
    }

    /** print bus <ids> select <s...>: one object of the answer for each id. */
    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
            StringList selects) throws MatrixException {
        BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
        list.addAll(Kernel.objects(Kernel.execute("print bus " + String.join(",", ids) + " select " + selects.join(" "))));
        return list;
    }

    /** Creates the object with the policy. */
    public void create(Context context, String policy) throws MatrixException {
        MQLCommand.exec(context, "add bus $1 $2 $3 vault $4 policy $5", new String[] {_type, _name, _revision, _vault, policy});
    }

    /** The vault given, else print bus <object> select vault dump. */
    public String getVault() throws MatrixException {
        return _vault != null ? _vault : Kernel.execute("print bus " + ref() + " select vault dump").trim();
    }

    /** print bus <object> select policy dump */
    public Policy getPolicy(Context context) throws MatrixException {
        return getPolicy();
    }

    public Policy getPolicy() throws MatrixException {
        return new Policy(Kernel.execute("print bus " + ref() + " select policy dump").trim());
    }

    /** print bus <object> select <s...> */
    public BusinessObjectWithSelect select(Context context, StringList selects) throws MatrixException {
        List<BusinessObjectWithSelect> read = Kernel.objects(Kernel.execute("print bus " + ref() + " select " + selects.join(" ")));
        return read.isEmpty() ? new BusinessObjectWithSelect() : read.get(0);
    }

    public Attribute getAttributeValues(Context context, String attribute) throws MatrixException {
        return getAttributeValues(context, new StringList(List.of(attribute))).get(0);
    }

    /** modify bus <object> <attribute> <value>... */
    public void setAttributes(Context context, AttributeList attributes) throws MatrixException {
        StringBuilder command = new StringBuilder("modify bus $1");
        List<String> args = new ArrayList<>(List.of(ref()));
        for (Attribute attribute : attributes) {
            command.append(" $").append(args.size() + 1).append(" $").append(args.size() + 2);
            args.add(attribute.getName());
            args.add(attribute.getValue());
        }
        MQLCommand.exec(context, command.toString(), args.toArray(new String[0]));
    }

    /** modify bus <object> majorrevision versionid <v>: the object joins the version family of the id. */
    public void addAsMajorRevision(Context context, String versionId) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1 majorrevision versionid $2", new String[] { ref(), versionId });
    }

    /** modify bus <object> type <t> name <n> revision <r> vault <v> policy <p> */
    public void change(Context context, String type, String name, String revision, String vault, String policy) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1 type $2 name $3 revision $4 vault $5 policy $6",
                new String[] { ref(), type, name, revision, vault, policy });
    }

    /** add bus <type> <name> <rev> vault <v> policy <p> physicalid <id> logicalid <id> versionid <id> majororder <n> [<attribute> <value>...] */
    public void create(Context context, String policy, String revisionSequence, AttributeList attributes, String owner,
            String description, String physicalId, String logicalId, String cloneId, String versionId, int majorOrder,
            int minorOrder, BusinessInterfaceList interfaces) throws MatrixException {
        StringBuilder command = new StringBuilder("add bus $1 $2 $3 vault $4 policy $5 physicalid $6 logicalid $7 versionid $8 majororder $9");
        List<String> args = new ArrayList<>(List.of(_type, _name, _revision, _vault, policy, physicalId, logicalId, versionId, String.valueOf(majorOrder)));
        for (Attribute attribute : attributes) {
            command.append(" $").append(args.size() + 1).append(" $").append(args.size() + 2);
            args.add(attribute.getName());
            args.add(attribute.getValue());
        }
        MQLCommand.exec(context, command.toString(), args.toArray(new String[0]));
    }
}
