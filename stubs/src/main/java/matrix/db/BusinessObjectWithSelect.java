// Stand-in for the platform's business object with select data: the values an API read took from the kernel stand-in's answer.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObjectWithSelect extends BusinessObject {

    private final Map<String, StringList> _data = new LinkedHashMap<>();

    public BusinessObjectWithSelect() {
        super((String) null);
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

    @Override
    public String getTypeName() {
        return getSelectData("type");
    }

    @Override
    public String getName() {
        return getSelectData("name");
    }

    @Override
    public String getRevision() {
        return getSelectData("revision");
    }

    /** The values the read took when it selected all the attributes, else read through the kernel. */
    @Override
    public AttributeList getAttributeValues(Context context, StringList attributes) throws MatrixException {
        AttributeList values = new AttributeList(attributes.size());
        for (String attribute : attributes) {
            StringList read = _data.get("attribute[" + attribute + "]");
            if (read == null) {
                return super.getAttributeValues(context, attributes);
            }
            values.add(new Attribute(new AttributeType(attribute), read.isEmpty() ? "" : read.get(0)));
        }
        return values;
    }

    public StringList getSelectDataList(String select) {
        StringList values = _data.get(select);
        return values == null ? new StringList() : new StringList(values);
    }

    /** The "attribute[<name>]" values read. */
    public AttributeList getAttributeValues(Context context, boolean basics) throws MatrixException {
        AttributeList list = new AttributeList();
        for (Map.Entry<String, StringList> e : _data.entrySet())
            if (e.getKey().startsWith("attribute[") && e.getKey().endsWith("]"))
                list.add(new Attribute(new AttributeType(e.getKey().substring(10, e.getKey().length() - 1)), e.getValue().get(0)));
        return list;
    }

    /** The named attributes among those read. */
    public AttributeList getAttributes(Context context, StringList names, boolean basics) throws MatrixException {
        AttributeList list = new AttributeList();
        for (Attribute a : getAttributeValues(context, basics))
            if (names.contains(a.getName()))
                list.add(a);
        return list;
    }

    @Override
    public String getModified(Context context) throws MatrixException {
        return _data.containsKey("modified") ? getSelectData("modified") : super.getModified(context);
    }

    /** The "interface" values read. */
    public BusinessInterfaceList getBusinessInterfaces(Context context, boolean inherited) throws MatrixException {
        BusinessInterfaceList list = new BusinessInterfaceList();
        for (String name : getSelectDataList("interface"))
            list.add(new BusinessInterface(name, new Vault("")));
        return list;
    }

    public String getObjectId(Context context) {
        return getObjectId();
    }

    /** The selects read, in the answer's order. */
    public StringList getSelectKeys() {
        return new StringList(_data.keySet());
    }

    /** The values of the selects, in the order of getSelectKeys; several values joined by character 7. */
    public StringList getSelectValues() {
        StringList values = new StringList();
        for (StringList v : _data.values())
            values.add(String.join(String.valueOf((char) 7), v));
        return values;
    }
}
