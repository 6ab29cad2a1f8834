// Stand-in for the platform's connection: prints connections through the kernel stand-in and reads the answer as select data.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Relationship extends ErrorObject<Relationship> {

    private final String _id;

    public Relationship(String id) {
        super(id);
        _id = id;
    }

    public String getName() {
        return _id;
    }

    public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids, StringList selects)
            throws MatrixException {
        String command = "print connection " + String.join(",", ids) + " select " + selects.join(" ");
        RelationshipWithSelectList list = new RelationshipWithSelectList();
        for (BusinessObjectWithSelect data : Kernel.objects(Kernel.execute(command))) {
            list.add(new RelationshipWithSelect(data));
        }
        return list;
    }

    private String _organization;

    /** Kept until update writes it: the stand-in keeps the organization, when one is given. */
    public void setOwnership(Context context, boolean flag1, boolean flag2, boolean flag3,
            String owner, String organization, String project) throws MatrixException {
        if (organization != null) {
            _organization = organization;
        }
    }

    public void update(Context context) throws MatrixException {
        if (_organization != null) {
            MQLCommand.exec(context, "modify connection $1 organization $2", new String[] { _id, _organization });
            _organization = null;
        }
    }

    /** modify connection <id> <attribute> <value>... */
    public void setAttributes(Context context, AttributeList attributes) throws MatrixException {
        StringBuilder command = new StringBuilder("modify connection $1");
        String[] args = new String[1 + 2 * attributes.size()];
        args[0] = _id;
        int n = 1;
        for (Attribute attribute : attributes) {
            command.append(" $").append(n + 1).append(" $").append(n + 2);
            args[n++] = attribute.getName();
            args[n++] = attribute.getValue();
        }
        MQLCommand.exec(context, command.toString(), args);
    }

    // --- members for the clone/revise engine and versioning services (004) ---

    public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids, StringList selects,
            boolean preventNull) throws MatrixException {
        return getSelectRelationshipData(context, ids, selects);
    }

    public void setUpdateStamp(Context context, String stamp) throws MatrixException {
        MQLCommand.exec(context, "modify connection $1 updatestamp $2", new String[] { _id, stamp });
    }

    /** print connection <id> select attribute: the answer's "attribute[<name>] = <value>" lines. */
    public AttributeList getAttributeValues(Context context, boolean basics) throws MatrixException {
        return Attribute.read(Kernel.execute("print connection " + _id + " select attribute"));
    }

    public String addPath(Context context, String type, Path.Element[] elements, AttributeList attributes, BusinessInterfaceList interfaces)
            throws MatrixException {
        return Path.add(context, "connection", _id, type, elements, attributes, interfaces);
    }

    /** print connection <id> select type dump. */
    public RelationshipType getRelationshipType() throws MatrixException {
        return new RelationshipType(Kernel.execute("print connection " + _id + " select type dump").trim());
    }

    public AttributeList getAttributeValues(Context context, StringList names, boolean basics) throws MatrixException {
        if (names.isEmpty())
            return new AttributeList();
        StringBuilder selects = new StringBuilder();
        for (String name : names)
            selects.append(" attribute[").append(name).append("]");
        return Attribute.read(Kernel.execute("print connection " + _id + " select" + selects));
    }

    /** fixup connection <id>: the kernel settles the connection's ends once it is saved. */
    public void fixup(Context context) throws MatrixException {
        MQLCommand.exec(context, "fixup connection $1", new String[] {_id});
    }

    /** delete connection <id>. */
    public void remove(Context context) throws MatrixException {
        MQLCommand.exec(context, "delete connection $1", new String[] {_id});
    }

    /** query connection type <t> vault <v> where <w> select <s...>. */
    public static RelationshipWithSelectList query(Context context, String type, String vault, String where,
            short limit, StringList selects, StringList orderBy) throws MatrixException {
        RelationshipQuery query = new RelationshipQuery();
        query.setRelationshipType(type);
        query.setVaultPattern(vault);
        query.setWhereExpression(where);
        query._limit = limit;
        RelationshipQueryIterator it = query.getIterator(context, selects, limit, orderBy);
        RelationshipWithSelectList list = new RelationshipWithSelectList();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }
}
