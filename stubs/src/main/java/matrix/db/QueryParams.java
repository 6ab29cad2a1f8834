// Stand-in for the platform's select query by ids: sends the print of the objects to the kernel stand-in and reads its answer as objects.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;

public class QueryParams {

    private List<String> _ids = new ArrayList<>();
    private List<String> _selects = new ArrayList<>();

    public static QueryParams getParams() {
        return new QueryParams();
    }

    public QueryParams setIds(List<String> ids) {
        _ids = ids;
        return this;
    }

    public QueryParams setSelectStatements(List<String> selects) {
        _selects = selects;
        return this;
    }

    public QueryIterator exec(Context context) throws MatrixException {
        String command = "print bus " + String.join(",", _ids) + " select " + String.join(" ", _selects);
        return new QueryIterator(Kernel.objects(Kernel.execute(command)));
    }
}
