// Stand-in for the platform's business object: an object id whose basics are read through the kernel stand-in.
package matrix.db;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject extends ErrorObject<BusinessObject> {

    private String _id;
    private String _type, _name, _revision, _vault;
    private String _description;
    private String _organization;

    public BusinessObject(String id) {
        super(null);
        _id = id;
    }

    public BusinessObject(BusinessObject object) {
        this(object._type, object._name, object._revision, object._vault);
        _id = object.getObjectId();
    }

    public BusinessObject(String type, String name, String revision, String vault) {
        super(name);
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

    public String getTypeName() {
        return _type != null ? _type : basic("type");
    }

    public String getName() {
        return _name;
    }

    public String getRevision() {
        return _revision != null ? _revision : basic("revision");
    }

    /** An object known by its id only: print bus <id> select <basic> dump (null when the kernel fails). */
    private String basic(String select) {
        try {
            return getObjectId() == null ? null : Kernel.execute("print bus " + getObjectId() + " select " + select + " dump").trim();
        } catch (MatrixException e) {
            return null;
        }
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
        // This stub ignores limit, checkHidden, preventDuplicates and pageSize, unlike the
        // platform's expansion, which caps, filters and pages its results.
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

    // --- members for the clone/revise engine and versioning services (004) ---

    public String getObjectId(Context context) throws MatrixException {
        return getObjectId();
    }

    /** An object named by one select of this object (owner). */
    private BusinessObject named(String select) throws MatrixException {
        return new BusinessObject(null, Kernel.execute("print bus " + ref() + " select " + select + " dump").trim(), null, null);
    }

    public BusinessObject getOwner(Context context) throws MatrixException {
        return named("owner");
    }

    public Policy getPolicy(Context context) throws MatrixException {
        return new Policy(Kernel.execute("print bus " + ref() + " select policy dump").trim());
    }

    public void setPolicy(Context context, Policy policy) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1 policy $2", new String[] { ref(), policy.getName() });
    }

    public String getModified(Context context) throws MatrixException {
        return Kernel.execute("print bus " + ref() + " select modified dump").trim();
    }

    public void current(Context context, String state) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1 current $2", new String[] { ref(), state });
    }

    public void setUpdateStamp(Context context, String stamp) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1 updatestamp $2", new String[] { ref(), stamp });
    }

    public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1" + Attribute.arguments(attributes, 2), Attribute.values(ref(), attributes));
    }

    public void addBusinessInterface(Context context, BusinessInterface businessInterface) throws MatrixException {
        MQLCommand.exec(context, "modify bus $1 add interface $2", new String[] { ref(), businessInterface.getName() });
    }

    /** revise bus <id> [to <target>]: the new revision's id from the answer. */
    public BusinessObject revise(Context context, String revision, BusinessObject target, boolean copyFiles, boolean copyPaths,
            boolean minor) throws MatrixException {
        // This stub ignores target, copyFiles, copyPaths and minor, unlike the platform's revise,
        // which copies the files to the new revision when copyFiles is set.
        String id = MQLCommand.exec(context, "revise bus $1" + (revision == null ? "" : " revision $2"),
                revision == null ? new String[] { ref() } : new String[] { ref(), revision }).trim();
        return new BusinessObject(id);
    }

    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
            matrix.util.StringList selects, boolean preventNull) throws MatrixException {
        return getSelectBusinessObjectData(context, ids, selects);
    }

    /** The input of a clone or revision: the object's physical id and its parameters. */
    public static class CloneReviseInput {
        final String _pid;
        final CloneParameters _parameters;
        final ComposeeProperty _composee;

        public CloneReviseInput(String pid, CloneParameters parameters) {
            this(pid, parameters, null);
        }

        public CloneReviseInput(String pid, CloneParameters parameters, ComposeeProperty composee) {
            _pid = pid;
            _parameters = parameters;
            _composee = composee;
        }
    }

    /** clone bus <pid> <parameters>: the answer's "B<source> B<target>" lines, else B<pid> to the id answered. */
    public static java.util.Map<String, String> clone(Context context, CloneReviseInput input) throws MatrixException {
        return cloneOrRevise(context, "clone", input);
    }

    public static java.util.Map<String, String> revise(Context context, CloneReviseInput input) throws MatrixException {
        return cloneOrRevise(context, "revise", input);
    }

    private static java.util.Map<String, String> cloneOrRevise(Context context, String verb, CloneReviseInput input) throws MatrixException {
        List<String> args = new ArrayList<>();
        args.add(input._pid);
        String command = verb + " bus $1" + input._parameters.arguments(args)
                + (input._composee == null ? "" : " composee " + input._composee);
        String answer = MQLCommand.exec(context, command, args.toArray(new String[0])).trim();
        java.util.Map<String, String> result = new java.util.LinkedHashMap<>();
        for (String line : answer.split("\n")) {
            String[] pair = line.trim().split("\\s+");
            if (pair.length == 2)
                result.put(pair[0], pair[1]);
        }
        if (result.isEmpty())
            result.put("B" + input._pid, "B" + (answer.isEmpty() ? matrix.util.UUID.getNewUUIDHEXString() : answer));
        return result;
    }

    /** connect bus <from> relationship <type> to <to> ... with the given ids: the new connection. */
    public Relationship connect(Context context, String unused, RelationshipType type, boolean from, BusinessObject to,
            BusinessInterfaceList interfaces, AttributeList attributes, String owner, String organization, String project,
            String pid, String lid, String mid) throws MatrixException {
        List<String> args = new ArrayList<>(java.util.Arrays.asList(ref(), type.getName(), to.ref(), pid, lid, mid));
        StringBuilder command = new StringBuilder("connect bus $1 relationship $2 " + (from ? "to" : "from") + " $3 physicalid $4 logicalid $5 majorid $6");
        String[][] options = { { "owner", owner }, { "organization", organization }, { "project", project } };
        for (String[] option : options)
            if (option[1] != null) {
                args.add(option[1]);
                command.append(" ").append(option[0]).append(" $").append(args.size());
            }
        for (BusinessInterface i : interfaces) {
            args.add(i.getName());
            command.append(" interface $").append(args.size());
        }
        command.append(Attribute.arguments(attributes, args.size() + 1));
        args.addAll(java.util.Arrays.asList(Attribute.values(null, attributes)).subList(1, 1 + 2 * attributes.size()));
        MQLCommand.exec(context, command.toString(), args.toArray(new String[0]));
        return new Relationship(pid);
    }

    /** add path type <type> owner bus <id> element ...: the new path's id. */
    public String addPath(Context context, String type, Path.Element[] elements, AttributeList attributes, BusinessInterfaceList interfaces)
            throws MatrixException {
        return Path.add(context, "bus", ref(), type, elements, attributes, interfaces);
    }

    public BusinessType getBusinessType(Context context) throws MatrixException {
        return new BusinessType(_type != null ? _type : getTypeName(context), null);
    }

    /** print bus <id> select attribute[<name>]...: the values of the attributes named. */
    public AttributeList getAttributeValues(Context context, StringList names, boolean basics) throws MatrixException {
        if (names.isEmpty())
            return new AttributeList();
        StringBuilder selects = new StringBuilder();
        for (String name : names)
            selects.append(" attribute[").append(name).append("]");
        return Attribute.read(Kernel.execute("print bus " + ref() + " select" + selects));
    }

    /** Creates the object with the policy. */
    public void create(Context context, String policy) throws MatrixException {
        MQLCommand.exec(context, "add bus $1 $2 $3 vault $4 policy $5", new String[] {_type, _name, _revision, _vault, policy});
    }

    /** connect bus <from> relationship <r> to <to>: this object is the from end when isFrom. */
    public void connect(Context context, RelationshipType relationship, boolean isFrom, BusinessObject other)
            throws MatrixException {
        Kernel.execute("connect bus " + (isFrom ? target() : other.target()) + " relationship " + relationship.getName()
                + " to " + (isFrom ? other.target() : target()));
    }

    /** The object in the added commands: its id as a subclass keeps it, else its type, name and revision. */
    private String target() {
        return getObjectId() != null ? getObjectId() : ref();
    }

    /** The vault given, else print bus <object> select vault dump. */
    public String getVault() throws MatrixException {
        return _vault != null ? _vault : Kernel.execute("print bus " + ref() + " select vault dump").trim();
    }

    /** print bus <object> select policy dump */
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

    /**
     * add bus <type> <name> <rev> vault <v> policy <p> physicalid <id> logicalid <id> cloneid <id> versionid <id>
     * majororder <n> minororder <n> [owner <o>] [description <d>] [<attribute> <value>...]
     */
    public void create(Context context, String policy, String revisionSequence, AttributeList attributes, String owner,
            String description, String physicalId, String logicalId, String cloneId, String versionId, int majorOrder,
            int minorOrder, BusinessInterfaceList interfaces) throws MatrixException {
        StringBuilder command = new StringBuilder("add bus $1 $2 $3 vault $4 policy $5 physicalid $6 logicalid $7 cloneid $8 versionid $9 majororder $10 minororder $11");
        List<String> args = new ArrayList<>(List.of(_type, _name, _revision, _vault, policy, physicalId, logicalId, cloneId, versionId,
                String.valueOf(majorOrder), String.valueOf(minorOrder)));
        if (owner != null) {
            args.add(owner);
            command.append(" owner $").append(args.size());
        }
        if (description != null) {
            args.add(description);
            command.append(" description $").append(args.size());
        }
        for (Attribute attribute : attributes) {
            command.append(" $").append(args.size() + 1).append(" $").append(args.size() + 2);
            args.add(attribute.getName());
            args.add(attribute.getValue());
        }
        MQLCommand.exec(context, command.toString(), args.toArray(new String[0]));
    }
}
