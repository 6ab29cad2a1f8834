// Stand-in for the platform's connection with select data: the values a read took from the kernel stand-in's answer.
package matrix.db;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class RelationshipWithSelect extends Relationship {

    private final BusinessObjectWithSelect _data;
    private BusinessObjectWithSelect _target;

    RelationshipWithSelect(BusinessObjectWithSelect data) {
        super(data.getSelectData("id"));
        _data = data;
    }

    /** A connection of an expansion: its own selects (rel.<select> in the answer), level, type and far object. */
    RelationshipWithSelect(BusinessObjectWithSelect data, BusinessObjectWithSelect target) {
        this(data);
        _target = target;
    }

    public int getLevel() {
        return Integer.parseInt(_target.getSelectData("level"));
    }

    public String getTypeName() {
        return _target.getSelectData("relationship");
    }

    public BusinessObjectWithSelect getTarget() {
        return _target;
    }

    public String getSelectData(String select) {
        return _data.getSelectData(select);
    }

    public StringList getSelectDataList(String select) {
        return _data.getSelectDataList(select);
    }

    /** Read by id, else by the physical id read. */
    @Override
    public AttributeList getAttributeValues(Context context, boolean basics) throws MatrixException {
        String id = getName().isEmpty() ? getSelectData("physicalid") : getName();
        return Attribute.read(Kernel.execute("print connection " + id + " select attribute"));
    }

    /** A select of the connection's far end, answered as "to.<select>". */
    public String getTargetSelectData(String select) {
        return _data.getSelectData("to." + select);
    }
}
