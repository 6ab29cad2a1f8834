// Stand-in for the platform's connection: prints connections through the kernel stand-in and reads the answer as select data.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Relationship {

    private final String _id;

    public Relationship(String id) {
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
        RelationshipQueryIterator it = query.getIterator(context, selects, limit, orderBy);
        RelationshipWithSelectList list = new RelationshipWithSelectList();
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }
}
