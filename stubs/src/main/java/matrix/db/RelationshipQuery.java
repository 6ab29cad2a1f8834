// Stand-in for the platform's connection query: sends the query to the kernel stand-in and reads its answer as connections.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class RelationshipQuery {

    private String _type = "*";
    private String _vault = "*";
    private String _where = "";
    /** The most connections Relationship.query asks for; 0: no limit. */
    short _limit = 0;

    public void setRelationshipType(String type) {
        _type = type;
    }

    public void setVaultPattern(String vault) {
        _vault = vault;
    }

    public void setWhereExpression(String where) {
        _where = where;
    }

    /**
     * "query connection type <t> vault <v> [where <w>] [orderby <s...>] [limit <n>] select <s...>": one
     * object of the answer a connection.
     */
    public RelationshipQueryIterator getIterator(Context context, StringList selects, short pageSize)
            throws MatrixException {
        return getIterator(context, selects, pageSize, new StringList());
    }

    public RelationshipQueryIterator getIterator(Context context, StringList selects, short pageSize,
            StringList orderBy) throws MatrixException {
        String command = "query connection type " + _type + " vault " + _vault
                + (_where == null || _where.isEmpty() ? "" : " where " + _where)
                + (orderBy.isEmpty() ? "" : " orderby " + String.join(" ", orderBy)) + (_limit > 0 ? " limit " + _limit : "")
                + " select " + String.join(" ", selects);
        RelationshipWithSelectList list = new RelationshipWithSelectList();
        for (BusinessObjectWithSelect data : Kernel.objects(Kernel.execute(command))) {
            list.add(new RelationshipWithSelect(data));
        }
        return new RelationshipQueryIterator(list);
    }

    public void open(Context context) {
    }

    public void close(Context context) {
    }
}
