// Stand-in for the platform's business object: an object id whose basics are read through the kernel stand-in.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessObject {

    private String _id;

    public BusinessObject(String id) {
        _id = id;
    }

    public String getObjectId() {
        return _id;
    }

    public String getTypeName(Context context) throws MatrixException {
        return Kernel.execute("print bus " + getObjectId() + " select type dump").trim();
    }

    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
            matrix.util.StringList selects) throws MatrixException {
        BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
        for (BusinessObjectWithSelect bo : QueryParams.getParams().setIds(java.util.Arrays.asList(ids)).setSelectStatements(selects).exec(context))
            list.add(bo);
        return list;
    }
}
