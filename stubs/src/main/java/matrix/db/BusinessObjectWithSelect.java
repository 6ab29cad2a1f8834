// Stand-in for the platform's business object with select data: the values an API read took from the kernel stand-in's answer.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;

public class BusinessObjectWithSelect extends BusinessObject {

    private final Map<String, StringList> _data = new LinkedHashMap<>();

    public BusinessObjectWithSelect() {
        super(null);
    }

    void addSelectData(String select, String value) {
        _data.computeIfAbsent(select, k -> new StringList()).add(value);
    }

    /** All the values read, by select. */
    Map<String, StringList> data() {
        return _data;
    }

    @Override
    public String getObjectId() {
        String id = super.getObjectId();
        return id != null ? id : getSelectData("id");
    }

    /** The first value of the select, empty when the answer had none. */
    public String getSelectData(String select) {
        StringList values = _data.get(select);
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    public StringList getSelectDataList(String select) {
        StringList values = _data.get(select);
        return values == null ? new StringList() : new StringList(values);
    }

    /** The selects read, in the answer's order. */
    public StringList getSelectKeys() {
        return new StringList(_data.keySet());
    }
}
