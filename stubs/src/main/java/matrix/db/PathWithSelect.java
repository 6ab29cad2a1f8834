// Stand-in for the platform's path with select data: the values a read took (a path query's among them) from the kernel stand-in's answer.
package matrix.db;

import matrix.util.StringList;

public class PathWithSelect extends Path {

    private final BusinessObjectWithSelect _data;

    PathWithSelect(BusinessObjectWithSelect data) {
        super(data.getSelectData("id"));
        _data = data;
    }

    public String getSelectData(String select) {
        return _data.getSelectData(select);
    }

    public StringList getSelectDataList(String select) {
        return _data.getSelectDataList(select);
    }
}
