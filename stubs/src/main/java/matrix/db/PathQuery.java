// Stand-in for the platform's path query: sends the query to the kernel stand-in and reads its answer as paths.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class PathQuery {

    /** Paths that contain one of the given elements. */
    public static final int CONTAINS = 1;

    private String _type = "*";
    private String _where = "";
    private String _vault = "*";
    private String _criterion = "";

    public void setPathType(String type) {
        _type = type;
    }

    public void setVaultPattern(String vault) {
        _vault = vault;
    }

    public void setWhereExpression(String where) {
        _where = where;
    }

    public void setCriterion(int criterion, StringList elements) {
        _criterion = (criterion == CONTAINS ? " containsany " : " contains ") + String.join(",", elements);
    }

    /** "query path type <t> [containsany <ids>] [where <w>] select <s...>": one object of the answer a path. */
    public PathQueryIterator getIterator(Context context, StringList selects, short pageSize, StringList orderBy)
            throws MatrixException {
        String command = "query path type " + _type + " vault " + _vault + _criterion + (_where.isEmpty() ? "" : " where " + _where)
                + " select " + String.join(" ", selects);
        List<PathWithSelect> paths = new ArrayList<>();
        for (BusinessObjectWithSelect data : Kernel.objects(Kernel.execute(command))) {
            paths.add(new PathWithSelect(data));
        }
        return new PathQueryIterator(paths);
    }

    public PathQueryIterator getIterator(Context context, StringList selects, short pageSize, StringList orderBy,
            boolean sort) throws MatrixException {
        return getIterator(context, selects, pageSize, orderBy);
    }

    public void close(Context context) {
    }
}
