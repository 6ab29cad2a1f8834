// Stand-in for the platform's connection query: sends the query to the kernel stand-in and reads its answer as connections.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class RelationshipQuery {

    private String _type = "*";
    private String _vault = "*";
    private String _where = "";

    /** The stand-in keeps no query object in the kernel. */
    public void open(Context context) {
    }

    public void close(Context context) {
    }

    public void setRelationshipType(String type) {
        _type = type;
    }

    public void setVaultPattern(String vault) {
        _vault = vault;
    }

    public void setWhereExpression(String where) {
        _where = where;
    }

    /** query connection type <t> vault <v> [where <w>] select id <s...>. */
    public RelationshipQueryIterator getIterator(Context context, StringList selects, short pageSize) throws MatrixException {
        String command = "query connection type " + _type + " vault " + _vault
                + (_where.isEmpty() ? "" : " where " + _where) + " select id " + String.join(" ", selects);
        RelationshipQueryIterator it = new RelationshipQueryIterator();
        for (BusinessObjectWithSelect data : Kernel.objects(Kernel.execute(command))) {
            it._connections.add(new RelationshipWithSelect(data));
        }
        return it;
    }
}
