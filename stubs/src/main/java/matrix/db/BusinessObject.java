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

    public BusinessObject(String id) {
        _id = id;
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
        return _id != null ? _id : _type + " " + _name + " " + _revision;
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
        Kernel.execute("modify bus " + ref() + " description " + _description);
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

    /** modify bus <object> <attribute> <value>... */
    public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
        StringBuilder command = new StringBuilder("modify bus " + target());
        for (Attribute attribute : attributes) {
            command.append(" ").append(attribute.getName()).append(" ").append(attribute.getValue());
        }
        Kernel.execute(command.toString());
    }

    /** connect bus <from> relationship <r> to <to>: this object is the from end when isFrom. */
    public void connect(Context context, RelationshipType relationship, boolean isFrom, BusinessObject other)
            throws MatrixException {
        Kernel.execute("connect bus " + (isFrom ? target() : other.target()) + " relationship " + relationship.getName()
                + " to " + (isFrom ? other.target() : target()));
    }

    /** disconnect bus <from> relationship <r> to <to>: this object is the from end when isFrom. */
    public void disconnect(Context context, RelationshipType relationship, boolean isFrom, BusinessObject other)
            throws MatrixException {
        Kernel.execute("disconnect bus " + (isFrom ? target() : other.target()) + " relationship " + relationship.getName()
                + " to " + (isFrom ? other.target() : target()));
    }

    /** The object in the added commands: its id as a subclass keeps it, else its type, name and revision. */
    private String target() {
        return getObjectId() != null ? getObjectId() : ref();
    }
}
