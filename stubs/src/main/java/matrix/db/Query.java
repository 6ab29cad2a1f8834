// Stand-in for the platform's business object query: sends the query to the kernel stand-in and reads its answer as objects.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Query {

    private String _type = "*";
    private String _name = "*";
    private String _revision = "*";
    private String _vault = "*";
    private boolean _expandType = false;
    private String _where = "";

    public void setBusinessObjectType(String type) {
        _type = type;
    }

    public void setBusinessObjectName(String name) {
        _name = name;
    }

    public void setBusinessObjectRevision(String revision) {
        _revision = revision;
    }

    public void setVaultPattern(String vault) {
        _vault = vault;
    }

    public void setExpandType(boolean expandType) {
        _expandType = expandType;
    }

    public void setWhereExpression(String where) {
        _where = where;
    }

    /** The stand-in keeps no query object in the kernel. */
    public void open(Context context) {
    }

    public void close(Context context) throws MatrixException {
    }

    /** The stand-in's queries match any owner. */
    public void setOwnerPattern(String owner) {
    }

    /** The objects of the query, with their selects. */
    public BusinessObjectWithSelectList selectTmp(Context context, StringList selects) throws MatrixException {
        BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
        QueryIterator it = getIterator(context, selects, (short) 0);
        while (it.hasNext()) {
            list.add(it.next());
        }
        return list;
    }

    public QueryIterator getIterator(Context context, StringList selects, short pageSize) throws MatrixException {
        String command = "temp query bus " + _type + " " + _name + " " + _revision + " vault " + _vault
                + (_expandType ? " expandtype" : "") + (_where.isEmpty() ? "" : " where " + _where)
                + " select " + String.join(" ", selects);
        return new QueryIterator(Kernel.objects(Kernel.execute(command)));
    }

    public String getWhereExpression() {
        return _where;
    }

    /** Case sensitivity is the kernel's; nothing to keep here. */
    public void setCaseSensitiveOverride(boolean caseSensitive) {
    }

    /** The query with an order: "orderby <o...>" added to the command. */
    public QueryIterator getIterator(Context context, StringList selects, short pageSize, StringList orderBy)
            throws MatrixException {
        String where = _where;
        if (orderBy != null && !orderBy.isEmpty()) {
            _where = where + (where.isEmpty() ? "" : " ") + "orderby " + String.join(" ", orderBy);
        }
        try {
            return getIterator(context, selects, pageSize);
        } finally {
            _where = where;
        }
    }

    /** The objects found, by id (select id). */
    public BusinessObjectList evaluate(Context context) throws MatrixException {
        BusinessObjectList list = new BusinessObjectList();
        for (BusinessObjectWithSelect bo : getIterator(context, new StringList(java.util.List.of("id")), (short) 0)) {
            list.add(new BusinessObject(bo.getSelectData("id")));
        }
        return list;
    }
}
