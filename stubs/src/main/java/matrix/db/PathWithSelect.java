// Stand-in for the platform's path with select data: the values a path query took from the kernel stand-in's answer.
package matrix.db;

import matrix.util.StringList;

public class PathWithSelect {

    private final BusinessObjectWithSelect _data;

    PathWithSelect(BusinessObjectWithSelect data) {
        _data = data;
    }

    public String getSelectData(String select) {
        return _data.getSelectData(select);
    }

    public StringList getSelectDataList(String select) {
        return _data.getSelectDataList(select);
    }
}
